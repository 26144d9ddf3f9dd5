package com.jalnoza.justweengine.anim;

/**
 * Told once when a non-looping FrameAnimation passes its last (or first) frame.
 */
public interface FrameAnimationListener {

    /**
     * @param animId the id given by FrameAnimation.setAnimId, or FrameAnimation.NO_ID
     */
    void onAnimationEnded(int animId);
}
