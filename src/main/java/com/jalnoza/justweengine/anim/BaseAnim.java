package com.jalnoza.justweengine.anim;

import android.renderscript.Float2;

/**
 * Base of every animation. The sprite calls the adjust method that matches animType once per step
 * while animating is true; each subclass overrides that method and clears animating when it ends.
 * The other adjust methods hand their value back unchanged.
 */
public abstract class BaseAnim {

    public boolean animating;

    public AnimType animType;

    public boolean adjustAlive(boolean pIsAlive) {
        return pIsAlive;
    }

    public int adjustAlpha(int pAlpha) {
        return pAlpha;
    }

    public int adjustFrame(int pFrame) {
        return pFrame;
    }

    public Float2 adjustPosition(Float2 pPosition) {
        return pPosition;
    }

    public float adjustRotation(float pAngle) {
        return pAngle;
    }

    public Float2 adjustScale(Float2 pScale) {
        return pScale;
    }
}
