package com.alvabex.fantasyracing.moteurgraphique.utils.animations.interfaces;

/**
 * Told when a movement animation of a sprite has ended.
 */
public interface SpriteAnimationMouvementTermineListener {

    void surMouvementTermine();
}
