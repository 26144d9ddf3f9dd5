package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties;

/**
 * Points given for each occurrence of the sub-scores whose value is not a plain constant of
 * SousScoreJoueur.getCoefSousScoreJoueur: a lap of the track, a fight won and an encrottage.
 */
public enum CoefsSousScoreJoueur {
    CoefTourDePiste(50),
    CoefVictoireCombat(3),
    CoefEncrottage(1);

    final int coef;

    CoefsSousScoreJoueur(int coef) {
        this.coef = coef;
    }

    /**
     * The argument is the one SousScoreJoueur.getCoefSousScoreJoueur receives; the coefficients
     * are the same for every value of it.
     */
    public int getCoef(int nbIterations) {
        return coef;
    }
}
