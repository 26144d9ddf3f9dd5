package com.alvabex.fantasyracing.moteurgraphique.jeu.selectiongraphique;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;

/**
 * Told by MoteurGraphique when the player, team or obstacle whose details are shown changes, so
 * every element of the screen can highlight the same one.
 */
public interface SelectionGraphiqueListener {

    void surSelectionJoueur(long idJoueur);

    void surDeselectionJoueur();

    void surSelectionEquipe(long idEquipe);

    void surDeselectionEquipe();

    void surSelectionObstacle(long idObstacle, SPoint positionObstacle);

    void surDeselectionObstacle();
}
