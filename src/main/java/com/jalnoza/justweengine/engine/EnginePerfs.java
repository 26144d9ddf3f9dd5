package com.jalnoza.justweengine.engine;

/**
 * Frames the engine has drawn since it started, and the average time each took to draw.
 */
public class EnginePerfs {

    private long nbFrames = 0;
    private double totalDrawTimeMs = 0;

    /**
     * Counts one more drawn frame.
     */
    public synchronized void addFrame(float drawTimeMs) {
        nbFrames++;
        totalDrawTimeMs += drawTimeMs;
    }

    public synchronized long getNbFrames() {
        return nbFrames;
    }

    /**
     * @return milliseconds per drawn frame, 0 before the first one
     */
    public synchronized float getDrawTimeAverage() {
        return nbFrames == 0 ? 0 : (float) (totalDrawTimeMs / nbFrames);
    }
}
