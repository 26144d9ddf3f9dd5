package com.jalnoza.justweengine.anim;

import android.renderscript.Float2;

/**
 * Scales the sprite from one value to another by speed per call (a magnitude), whatever scale the
 * sprite was given in between: the current value is kept here, in from. When it reaches to, the
 * animation ends, or with loop it goes back to initFrom and forth again without end.
 */
public class ZoomAnimation extends BaseAnim {

    /**
     * Current scale; starts at the first value.
     */
    protected float from;
    /**
     * Scale to reach.
     */
    protected float to;
    protected float initFrom;
    protected float initTo;
    protected float speed;
    protected boolean loop = false;

    /**
     * True while a looping zoom goes back toward initFrom.
     */
    private boolean backward = false;

    public ZoomAnimation(float from, float to, float speed) {
        this.from = from;
        this.to = to;
        this.initFrom = from;
        this.initTo = to;
        this.speed = speed;
        this.animating = true;
        this.animType = AnimType.ZOOM;
    }

    /**
     * Sets both axes of the scale it is given and returns it.
     */
    @Override
    public Float2 adjustScale(Float2 pScale) {
        float target = backward ? initFrom : to;
        float step = Math.abs(speed);
        if (from < target) {
            from = Math.min(from + step, target);
        } else {
            from = Math.max(from - step, target);
        }

        if (from == target) {
            if (loop) {
                backward = !backward;
            } else {
                this.animating = false;
            }
        }

        pScale.x = from;
        pScale.y = from;
        return pScale;
    }
}
