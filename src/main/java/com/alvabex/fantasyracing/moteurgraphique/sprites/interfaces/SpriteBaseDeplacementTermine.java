package com.alvabex.fantasyracing.moteurgraphique.sprites.interfaces;

/**
 * Told when a sprite of the board has reached the cell it was moved to.
 */
public interface SpriteBaseDeplacementTermine {

    void surDeplacementTermine();
}
