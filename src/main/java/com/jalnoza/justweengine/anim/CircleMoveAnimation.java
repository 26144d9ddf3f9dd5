/*
 * Moves a position around a circle. Each call advances the angle by velocity radians and places
 * the point on the circle at that angle; the animation never stops itself.
 */
package com.jalnoza.justweengine.anim;

import android.graphics.Point;
import android.renderscript.Float2;

public class CircleMoveAnimation extends BaseAnim {

    private Point center;
    private int radius;
    private double angle;


    private float velocity;

    public CircleMoveAnimation(int centerX, int centerY, int radius, double radian, float velocity) {
        this.animating = true;
        this.animType = AnimType.POSITION;
        this.center = new Point(centerX, centerY);
        this.radius = radius;
        this.angle = radian;
        this.velocity = velocity;
    }

    @Override
    public Float2 adjustPosition(Float2 pPosition) {

        this.angle += this.velocity;

        // Results are truncated to whole numbers, e.g. center (100,100), radius 50, angle 0 gives
        // (150,100).
        pPosition.x = (int) (center.x + (float) (radius * Math.cos(angle)));
        pPosition.y = (int) (center.y + (float) (radius * Math.sin(angle)));

        return pPosition;
    }


}
