/*
 * Moves a position by a fixed offset at a set speed per axis. deltaX and deltaY hold the distance
 * still to travel; each call moves each axis by its velocity, or by whatever remains when that is
 * smaller. The animation stops once both axes are done.
 */
package com.jalnoza.justweengine.anim;

import android.renderscript.Float2;

import com.jalnoza.justweengine.drawable.Sprite.BaseSub;

public class MoveIndependantAnimation extends BaseAnim {

    /**
     * Components are used as magnitudes: the sign of the remaining delta, not of the velocity,
     * decides the direction.
     */
    private Float2 velocity; //Speed per frame.
    private float deltaX;
    private float deltaY;
    BaseSub sprite;
    float fromX;

    public MoveIndependantAnimation(BaseSub pSprite, float fromX, float fromY, float toX, float toY, Float2 velocity) {
        deltaX = toX - fromX;
        deltaY = toY - fromY;
        this.velocity = velocity;
        sprite = pSprite;
        this.fromX = fromX;
        this.animating = true;
        this.animType = AnimType.INDEPENDANT_POSITION;
    }

    @Override
    public Float2 adjustPosition(Float2 pPosition) {
        if(deltaX != 0){
            if(deltaX > 0){
                // Example: deltaX 10 with velocity.x 4 moves 4, then 4, then the remaining 2,
                // reaching zero after three calls.
                if(deltaX > velocity.x) {
                    pPosition.x += velocity.x;
                    deltaX -= velocity.x;
                }
                else{
                    pPosition.x += deltaX;
                    deltaX = 0;
                }
            }
            else {
                // For negative deltas the velocity is subtracted, e.g. deltaX -5 with velocity 3
                // moves -3 (delta -2), then -2 (delta 0).
                if(deltaX < -velocity.x) {
                    pPosition.x -= velocity.x;
                    deltaX += velocity.x;
                }
                else{
                    pPosition.x += deltaX;
                    deltaX = 0;
                }
            }
        }

        if(deltaY != 0){
            if(deltaY > 0){
                if(deltaY > velocity.y) {
                    pPosition.y += velocity.y;
                    deltaY -= velocity.y;
                }
                else{
                    pPosition.y += deltaY;
                    deltaY = 0;
                }
            }
            else {
                if(deltaY < -velocity.y) {
                    pPosition.y -= velocity.y;
                    deltaY += velocity.y;
                }
                else{
                    pPosition.y += deltaY;
                    deltaY = 0;
                }
            }
        }

        // An axis whose velocity is zero counts as finished, so the animation can end while that
        // axis still has distance left.
        if(velocity.x == 0 || deltaX == 0){
            if(velocity.y == 0 || deltaY == 0){
                this.animating = false;
            }
        }

        return pPosition;
    }
}
