package com.alvabex.fantasyracing.moteurgraphique.utils.animations.interfaces;

/**
 * Told of each step of a moving interface element, to move along with it.
 */
public interface AnimationEnCoursListener {

    void surMouvementSprite(float deltaX, float deltaY);
}
