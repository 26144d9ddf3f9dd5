package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties;

import android.content.Context;

import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;

import java.util.List;
import java.util.Objects;

/**
 * A team score whose total is recomputed by calculScore on every read.
 */
public abstract class AbstractScoreEquipe implements Comparable<AbstractScoreEquipe> {

    /**
     * One player's contribution under one sub-score category.
     */
    static class SousScore {
        long idJoueur;
        String nomJoueur;
        int nbIterations;
        int score;

        public SousScore(long idJoueur, String nomJoueur, int nbIterations, int score){
            this.idJoueur = idJoueur;
            this.nomJoueur = nomJoueur;
            this.nbIterations = nbIterations;
            this.score = score;

        }
        /**
         * Updates the entry in place. The player id and name keep their values from creation.
         */
        void maj(int nbIterations, int score){
            this.nbIterations = nbIterations;
            this.score = score;
        }
        /**
         * Identity is the player id only. A set therefore holds one entry per player, and maj
         * changes the score without changing equality.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SousScore sousScore = (SousScore) o;
            return idJoueur == sousScore.idJoueur;
        }

        @Override
        public int hashCode() {
            return Objects.hash(idJoueur);
        }
    }

    int idEquipe;
    int score = 0;//Pas set
    int posDernierJoueurPremierTourDeJeu;

    public AbstractScoreEquipe(int id){
        idEquipe = id;
    }
    public final void setPosDernierJoueurPremierTourDeJeu(int p){
        posDernierJoueurPremierTourDeJeu = p;
    }
    @Deprecated
    public int getSousScore(SousScoreJoueur sous) {
        return 0;
    }
    @Deprecated
    public long getIdJoueurSousScore(SousScoreJoueur sous){
        return 0;
    }
    @Deprecated
    public String getNomJoueurSousScore(SousScoreJoueur sous){
        return "";
    }
    @Deprecated
    public int getNbIteratrionsSousScore(SousScoreJoueur sous){
        return 0;
    }
    public abstract List<SousScore> getListeSousScore(SousScoreJoueur sous);
    // A override pour utiliser String.format("%1$s %2$d...",arg1,arg2...)
    public abstract List<String> detailsScoreEquipe(Context context, StickyPartie partie, int idEquipe);
    public final int getResIdSousScore(SousScoreJoueur sous){
        return sous.getResIdEquipe();
    }

    public abstract int getTotalSousScore(SousScoreJoueur sous);

    protected abstract int calculScore();

    /**
     * Une équipe ne peut pas avoir plusieurs cases remportées par un même joueur, donc le couple
     * (sous,idJoueur) est utilisé comme une clef.
     * @param sous
     * @param idJoueur
     * @param nomJoueur
     * @param nbIterations
     * @param score
     *
     * Si le sous score (sous,idJoueur) n'existe pas encore dans l'équipe, ce score sera ajouté.
     * Sinon, le score existant est mis à jour avec ce nouveau score.
     */
    public abstract void ajouterSousScore(SousScoreJoueur sous, long idJoueur, String nomJoueur, int nbIterations, int score);

    // Vrai si au moins un sous score de l'équipe est non nul
    public final boolean detailsScoreExistent(){
        // Any non-zero total counts, negative totals included.
        for (SousScoreJoueur sous : SousScoreJoueur.values()) {
            if (getTotalSousScore(sous) != 0) return true;
        }
        return false;
    }

    public final int getIdEquipe(){
        return idEquipe;
    }

    /**
     * Not cached: calculScore runs on each call.
     */
    public final int getScore(){
        return calculScore();
    }

    /**
     * Two teams of the same class are equal when their scores match, whatever their idEquipe.
     * Because the score is recomputed, equality and hash change as sub-scores change, so teams
     * must not sit in hash-based collections while scores move.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AbstractScoreEquipe that = (AbstractScoreEquipe) o;
        return getScore() == that.getScore();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getScore());
    }
}
