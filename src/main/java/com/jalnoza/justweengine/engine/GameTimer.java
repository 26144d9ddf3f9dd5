package com.jalnoza.justweengine.engine;

/**
 * Wall-clock stopwatch started at construction.
 */
public class GameTimer {

    private long start = System.currentTimeMillis();

    /**
     * @return true once at least ms milliseconds have passed since the start or the last true,
     * and then starts counting again from now
     */
    public boolean stopWatch(int ms) {
        long now = System.currentTimeMillis();
        if (now - start >= ms) {
            start = now;
            return true;
        }
        return false;
    }
}
