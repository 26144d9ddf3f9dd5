package com.alvabex.fantasyracing.moteurdejeu.exceptions;

/**
 * Thrown by MoteurDeJeu.ajouterJoueur when a player is added to a game whose first turn has
 * already begun.
 */
public class PartieADemarreeException extends Exception {

    public PartieADemarreeException() {
        super("La partie a déjà démarré : aucun joueur ne peut plus y être ajouté.");
    }
}
