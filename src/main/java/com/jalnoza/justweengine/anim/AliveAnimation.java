/*
 * Limits an element's life: adjustAlive returns the incoming flag unchanged until the GameTimer's
 * stopWatch reports liftTime has elapsed, then returns false.
 */
package com.jalnoza.justweengine.anim;

import com.jalnoza.justweengine.engine.GameTimer;

public class AliveAnimation extends BaseAnim {

    private int liftTime;
    private GameTimer timer;

    public AliveAnimation(int lifeTime) {
        this.liftTime = lifeTime;
        this.timer = new GameTimer();
        this.animating = true;
        this.animType = AnimType.ALIVE;
    }

    @Override
    public boolean adjustAlive(boolean pIsAlive) {
        // A lifetime of zero or less disables expiry entirely.
        if(this.liftTime > 0){
            if(this.timer.stopWatch(this.liftTime)){
                //Ended;
                pIsAlive = false;
            }
        }

        return pIsAlive;
    }
}
