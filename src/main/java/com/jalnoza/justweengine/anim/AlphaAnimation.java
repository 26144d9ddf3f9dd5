/*
 * Steps an alpha value by a fixed amount on each call, clamping it to minAlpha..maxAlpha and
 * ending the animation when a bound is hit.
 */
package com.jalnoza.justweengine.anim;

public class AlphaAnimation extends BaseAnim {

    private int maxAlpha;

    private int minAlpha;

    private int changeAlpha;

    public AlphaAnimation(int perFrameAlpha) {

        // The step's sign sets the direction.
        this(255, 0, perFrameAlpha);
    }

    public AlphaAnimation(int fromAlpha, int toAlpha, int perFrameAlpha) {
        this.maxAlpha = fromAlpha;
        this.minAlpha = toAlpha;
        this.changeAlpha = perFrameAlpha;
        this.animType = AnimType.ALPHA;
        this.animating = true;
    }

    @Override
    public int adjustAlpha(int pAlpha) {
        int destAlpha = pAlpha + this.changeAlpha;

        // Example: alpha 10 with step -25 gives -15, which is clamped to 0 and stops the
        // animation.
        if(destAlpha < minAlpha) {
            destAlpha = minAlpha;
            this.animating = false;
        }

        if(destAlpha > maxAlpha) {
            destAlpha = maxAlpha;
            this.animating = false;
        }

        return destAlpha;
    }
}
