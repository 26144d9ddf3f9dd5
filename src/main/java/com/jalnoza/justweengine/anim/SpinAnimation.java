package com.jalnoza.justweengine.anim;

/**
 * Turns the sprite by velocity radians per call until one full turn (2 pi) is done, so it ends
 * where it started. A negative velocity turns the other way.
 */
public class SpinAnimation extends BaseAnim {

    private static final float FULL_TURN = (float) (2 * Math.PI);

    private float velocity;

    /**
     * Angle turned so far, signed.
     */
    private float turned = 0;

    public SpinAnimation(float velocity) {
        this.velocity = velocity;
        this.animating = true;
        this.animType = AnimType.ROTATION;
    }

    /**
     * Changes the step of the next calls; the angle already turned still counts toward the turn.
     */
    public void updateVelocity(float velocity) {
        this.velocity = velocity;
    }

    @Override
    public float adjustRotation(float pAngle) {
        float step = this.velocity;
        // The last step is shortened so the total is exactly one turn.
        if (Math.abs(turned + step) >= FULL_TURN) {
            step = Math.signum(step) * FULL_TURN - turned;
            this.animating = false;
        }
        turned += step;
        return pAngle + step;
    }
}
