package com.alvabex.fantasyracing.moteurgraphique.utils.animations.interfaces;

/**
 * Told when a sprite moved along a path has reached its end.
 */
public interface AnimationMouvementSpriteSurCheminListener {

    void surAnimationMouvementSpriteSurCheminTerminee();
}
