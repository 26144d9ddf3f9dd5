package com.alvabex.fantasyracing.moteurgraphique.jeu.interfaces;

/**
 * Told when a player's sticky has finished moving on the board.
 */
public interface TourDeJeuListener {

    void surFinDeDeplacementJoueur(long idJoueur);
}
