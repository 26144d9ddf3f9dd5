package com.alvabex.fantasyracing.interfacesMoteurs.des;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;

/**
 * Snapshot of the current turn that the game engine hands to the top menus: active player, turn
 * number, number of turns of the game and phase of the turn.
 */
public class InfosTourCourant {

    public enum InfoPhaseTour {
        PhaseDeDeplacement,
        PhaseDeDerapage,
        PhaseDAction,
        HorsPhase
    }

    private final Joueur joueurActif;
    private final int numTourCourant;
    private final int nbtoursPartie;
    private final InfoPhaseTour phaseCourante;

    public InfosTourCourant(Joueur joueurActif, int numTourCourant, int nbtoursPartie, InfoPhaseTour phaseCourante) {
        this.joueurActif = joueurActif;
        this.numTourCourant = numTourCourant;
        this.nbtoursPartie = nbtoursPartie;
        this.phaseCourante = phaseCourante;
    }

    public Joueur getJoueurActif() {
        return joueurActif;
    }

    public int getNumTourCourant() {
        return numTourCourant;
    }

    public int getNbtoursPartie() {
        return nbtoursPartie;
    }

    public InfoPhaseTour getPhaseCourante() {
        return phaseCourante;
    }

    /**
     * Turn counter as shown in the top menu, for example "2/5". Before the first turn the
     * counter shows 0.
     */
    public String printCompteurTour() {
        return numTourCourant + "/" + nbtoursPartie;
    }
}
