package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage;

/**
 * Frames of one animation of a character's sprite sheet, as registered by
 * PersoAnimDetails.addAnimationDetails: first and last frame, whether the animation plays back
 * to its first frame once finished, and the delay between two frames in milliseconds.
 */
public class PersoUniqueAnimInfo {

    private final int indexPremFrame;
    private final int indexDernFrame;
    private final boolean rewind;
    private final int frameDelay;

    public PersoUniqueAnimInfo(int indexPremFrame, int indexDernFrame, boolean rewind, int frameDelay) {
        this.indexPremFrame = indexPremFrame;
        this.indexDernFrame = indexDernFrame;
        this.rewind = rewind;
        this.frameDelay = frameDelay;
    }

    public int getIndexPremFrame() {
        return indexPremFrame;
    }

    public int getIndexDernFrame() {
        return indexDernFrame;
    }

    public boolean isRewind() {
        return rewind;
    }

    public int getFrameDelay() {
        return frameDelay;
    }
}
