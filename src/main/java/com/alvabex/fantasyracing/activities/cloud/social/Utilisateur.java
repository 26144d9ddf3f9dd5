/*
 * Carries a player's identity, scores, ranking and championship figures, read through Lombok
 * getters, with -1 stored in fields the chosen constructor does not supply. Championship figures
 * arrive later through setInfosChampionnat, and the two delta methods compare current values
 * against previous ones.
 */
package com.alvabex.fantasyracing.activities.cloud.social;

import lombok.Getter;

public class Utilisateur {

    @Getter
    private String idJoueur;

    @Getter
    private String nom;

    @Getter
    private Number score;

    @Getter
    private Number scorePrecedent;

    @Getter
    private Number scoreMax;

    @Getter
    private Number classement;

    @Getter
    private Number classementPrecedent;

    @Getter
    private Number tourCourant;

    @Getter
    private Number nbVictoires;

    @Getter
    private Number nbPremMoities;

    @Getter
    private Number nbParties;

    @Getter
    private Number mediane80;

    public Utilisateur(String idJoueur, String nomUtilisateur, Number mediane80, Number scoreCourant, Number scorePrecedent, Number scoreMax, Number classement, Number classementPrecedent) {
        this.idJoueur = idJoueur;
        this.nom = nomUtilisateur;
        this.mediane80 = mediane80;
        this.score = scoreCourant;
        this.scorePrecedent = scorePrecedent;
        this.scoreMax = scoreMax;
        this.classement = classement;
        this.classementPrecedent = classementPrecedent;
        // The championship counters start at -1 here, but nbParties is not assigned and stays null
        // until setInfosChampionnat runs.
        this.tourCourant = -1;
        this.nbVictoires = -1;
        this.nbPremMoities = -1;
    }

    /**
     * classement, tourCourant, nbVictoires, nbPremMoities and nbParties stay null after this
     * constructor, so getDeltaClassement needs setInfosChampionnat to run first.
     */
    public Utilisateur(String idJoueur, String nomUtilisateur, Number score) {
        this.idJoueur = idJoueur;
        this.nom = nomUtilisateur;
        this.mediane80 = -1;
        this.score = score;
        this.scorePrecedent = -1;
        this.scoreMax = -1;
        this.classementPrecedent = -1;
    }

    public void setInfosChampionnat(Number classement, Number tourCourant, Number nbVictoires, Number nbPremMoities, Number nbParties) {
        this.classement = classement;
        this.tourCourant = tourCourant;
        this.nbVictoires = nbVictoires;
        this.nbPremMoities = nbPremMoities;
        this.nbParties = nbParties;
    }

    /**
     * Example: a score of 120 with scorePrecedent 100 gives 20; after the short constructor
     * scorePrecedent is -1, so a score of 50 gives 51.
     */
    public int getDeltaScore() {
        return score.intValue() - scorePrecedent.intValue();
    }

    /**
     * Subtracts in the opposite order to getDeltaScore, so a move from rank 5 to rank 3 gives 2:
     * the result is positive when the rank number dropped.
     */
    public int getDeltaClassement() {
        return classementPrecedent.intValue() - classement.intValue();
    }

}
