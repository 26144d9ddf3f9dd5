package com.jalnoza.justweengine.anim;

import android.renderscript.Float2;

/**
 * Moves the sprite toward (toX, toY). Velocity components are steps per call taken as magnitudes:
 * the direction comes from where the target lies. An axis with a zero step stays where it is. The
 * last step is shortened so the target is reached exactly, and the animation then ends.
 */
public class MoveAnimation extends BaseAnim {

    private float toX;
    private float toY;
    private Float2 velocity;

    public MoveAnimation(float toX, float toY, Float2 velocity) {
        this.toX = toX;
        this.toY = toY;
        this.velocity = velocity;
        this.animating = true;
        this.animType = AnimType.POSITION;
    }

    @Override
    public Float2 adjustPosition(Float2 pPosition) {
        pPosition.x = approach(pPosition.x, toX, Math.abs(velocity.x));
        pPosition.y = approach(pPosition.y, toY, Math.abs(velocity.y));

        if ((velocity.x == 0 || pPosition.x == toX) && (velocity.y == 0 || pPosition.y == toY)) {
            this.animating = false;
        }
        return pPosition;
    }

    private static float approach(float value, float target, float step) {
        if (value < target) {
            return Math.min(value + step, target);
        }
        return Math.max(value - step, target);
    }
}
