package com.jalnoza.justweengine.anim;

/**
 * Called by a sprite each time one of its animations (running or fixed) comes to its end. It stays
 * set until it is replaced or set to null.
 */
public interface DoAfterAnimation {

    void afterAnimation();
}
