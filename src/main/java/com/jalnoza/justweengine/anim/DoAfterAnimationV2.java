package com.jalnoza.justweengine.anim;

import com.jalnoza.justweengine.drawable.Sprite.BaseSprite;

/**
 * Called by a sprite after each step of its animations, with whether they are still animating.
 * Returning true detaches the callback from the sprite.
 */
public interface DoAfterAnimationV2 {

    boolean afterAnimation(BaseSprite sprite, boolean animating);
}
