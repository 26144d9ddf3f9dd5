/*
 * Tracks a game's loading as a one-way state machine: game engine loading, then graphics engine
 * loading, then play. Play is reached either directly or after a wait for leftover graphics
 * actions. Each setter moves forward from exactly one phase and throws a RuntimeException
 * otherwise, so calling one twice or out of order fails. Every change is logged.
 */
package com.alvabex.fantasyracing.moteurgraphique.jeu;

import android.util.Log;

public class GestionnairePhaseChargement {

    private static final String LOG_TAG = GestionnairePhaseChargement.class.getSimpleName();

    public static enum PhasePartieEnCours {
        ChargementMoteurDeJeu,                        // Chargement de l'état du jeu
        ChargementMoteurGraphique,                    // Chargement du moteur graphique
        EnAttenteFinChargementMoteurGraphique,        // Attente fin actions restantes sur le moteur graphique
        Jeu                                            // Phase de jeu
    }

    /**
     * Every instance starts in ChargementMoteurDeJeu.
     */
    PhasePartieEnCours phaseActuelle = PhasePartieEnCours.ChargementMoteurDeJeu;

    public GestionnairePhaseChargement() {
        Log.d(LOG_TAG, "Construction, phase courante "+ phaseActuelle);
    }


    public void setChargementMoteurDeJeuTermine() {
        if(phaseActuelle != PhasePartieEnCours.ChargementMoteurDeJeu) {
            throw new RuntimeException("GestionnairePhaseChargement : setChargementMoteurDeJeuTermine mais état actuel incohérent : "+ phaseActuelle);
        }
        phaseActuelle = PhasePartieEnCours.ChargementMoteurGraphique;
        Log.d(LOG_TAG, "Evol Phase courante "+ phaseActuelle);
    }

    public void setChargementMoteurGraphiqueTermine() {
        if(phaseActuelle != PhasePartieEnCours.ChargementMoteurGraphique) {
            throw new RuntimeException("GestionnairePhaseChargement : setChargementMoteurGraphiqueTermine mais état actuel incohérent : "+ phaseActuelle);
        }
        phaseActuelle = PhasePartieEnCours.Jeu;
        Log.d(LOG_TAG, "Evol Phase courante "+ phaseActuelle);
    }

    /**
     * Used instead of setChargementMoteurGraphiqueTermine when graphics actions remain;
     * setActionsResiduellesTerminees must then follow to reach Jeu.
     */
    public void setChargementMoteurGraphiqueTermineAvecActionsResiduelles() {
        if(phaseActuelle != PhasePartieEnCours.ChargementMoteurGraphique) {
            throw new RuntimeException("GestionnairePhaseChargement : setChargementMoteurGraphiqueTermineAvecActionsResiduelles mais état actuel incohérent : "+ phaseActuelle);
        }
        phaseActuelle = PhasePartieEnCours.EnAttenteFinChargementMoteurGraphique;
        Log.d(LOG_TAG, "Evol Phase courante "+ phaseActuelle);
    }

    public void setActionsResiduellesTerminees() {
        if(phaseActuelle != PhasePartieEnCours.EnAttenteFinChargementMoteurGraphique) {
            throw new RuntimeException("GestionnairePhaseChargement : setActionsResiduellesTerminees mais état actuel incohérent : "+ phaseActuelle);
        }
        phaseActuelle = PhasePartieEnCours.Jeu;
        Log.d(LOG_TAG, "Evol Phase courante "+ phaseActuelle);
    }

    public PhasePartieEnCours getPhaseActuelle() {
        return this.phaseActuelle;
    }

    /**
     * True in all three phases before Jeu, including the wait for leftover actions.
     */
    public boolean estEnPhaseDeChargement() {
        return (phaseActuelle != PhasePartieEnCours.Jeu);
    }

}
