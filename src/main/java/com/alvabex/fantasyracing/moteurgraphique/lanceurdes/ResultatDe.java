/*
 * Holds the outcome of one die: its type, an optional modifier, the current result, the original
 * result and a list of technical results passed to the modifier. Integer.MAX_VALUE is used as the
 * "not rolled yet" value, so setPremierResultat only takes effect once. declencherModificateur
 * replaces the current result with the modified one. resetResultatOrigine restores the original,
 * and simulerModificateur computes the modified value without changing anything. Instances sort by
 * their current result.
 */
package com.alvabex.fantasyracing.moteurgraphique.lanceurdes;

import com.alvabex.fantasyracing.interfacesMoteurs.des.ModificateurDes;
import com.alvabex.fantasyracing.interfacesMoteurs.des.TypeDes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ResultatDe implements Comparable<ResultatDe>{

    /**
     * Sentinel meaning no result has been set; unResultatAEtePositionne and setPremierResultat
     * both test against it.
     */
    private static final int RESULTAT_AVANT_LANCER = Integer.MAX_VALUE;

    TypeDes typeDes;

    ModificateurDes modificateurDes;

    int resultat;

    int resultatOrigine;

    boolean resultatEstModifie;

    List<Integer> resultatsTechniques;

    public ResultatDe(TypeDes typeDes, ModificateurDes modificateurDes){
        super();
        this.typeDes = typeDes;
        this.modificateurDes = modificateurDes;
        resultat = RESULTAT_AVANT_LANCER;
        resultatOrigine = RESULTAT_AVANT_LANCER;
        resultatEstModifie = false;
        resultatsTechniques = new ArrayList<>();
    }

    /**
     * Builds an already-rolled die with no modifier; the technical results are copied into a new
     * list rather than kept as the caller's list.
     */
    public ResultatDe(TypeDes typeDes, int premierResultat, List<Integer> resultatsTechniques){
        super();
        this.typeDes = typeDes;
        modificateurDes = null;
        resultat = premierResultat;
        resultatOrigine = premierResultat;
        resultatEstModifie = false;
        this.resultatsTechniques = new ArrayList<>();
        this.resultatsTechniques.addAll(resultatsTechniques);
    }

    public TypeDes getTypeDes() {
        return typeDes;
    }

    public int getResultat() {
        return resultat;
    }

    public int getResultatOrigine() {
        return resultatOrigine;
    }

    public boolean isResultatEstModifie() {
        return resultatEstModifie;
    }


    /**
     * Ignored once a result exists, so a second roll cannot overwrite the first; the technical
     * results are appended only on that first call.
     */
    public void setPremierResultat(int premierResultat, List<Integer> resultatsTechniques) {

        if (this.resultat == RESULTAT_AVANT_LANCER){
            this.resultat = premierResultat;
            resultatOrigine = premierResultat;
            this.resultatsTechniques.addAll(resultatsTechniques);
        }
    }

    /**
     * Read-only view over the internal list, so it also shows any values added to that list later.
     */
    public List<Integer> getResultatsTechniques() {
        return Collections.unmodifiableList(resultatsTechniques);
    }

    public boolean unResultatAEtePositionne() {
        return resultat != RESULTAT_AVANT_LANCER;
    }

    /**
     * Does nothing without a modifier. resultatOrigine is left untouched so that
     * resetResultatOrigine can undo the change.
     */
    public void declencherModificateur() {
        if (null != modificateurDes) {
            resultat = modificateurDes.resultatModifie(typeDes, resultatsTechniques);
            resultatEstModifie = true;
        }

    }

    /**
     * Same computation as declencherModificateur but with no side effects; without a modifier it
     * returns the original result.
     */
    public int simulerModificateur() {
        if (null != modificateurDes) {
            return modificateurDes.resultatModifie(typeDes, resultatsTechniques);
        }
        return resultatOrigine;
    }

    public void resetResultatOrigine(){

        resultat = resultatOrigine;
        resultatEstModifie = false;
    }

    @Override
    public String toString(){

        StringBuilder sBuilder = new StringBuilder("");

        sBuilder.append("ResultatDe : type ").append(typeDes)
        .append(", res orig : ").append(resultatOrigine)
        .append(", res : ").append(resultat).append(", est modif ? : ").append(resultatEstModifie)
        .append(", modif : ");

        if (modificateurDes != null){
            sBuilder.append(modificateurDes.getClass().getName());
        } else {
            sBuilder.append("null");
        }

        return sBuilder.toString();
    }


    /**
     * Orders dice by ascending current result, so a modified die sorts by its modified value and a
     * die not yet rolled (MAX_VALUE) sorts last.
     */
    @Override
    public int compareTo(ResultatDe another) {

        int monResultat = getResultat();
        int autreResultat = another.getResultat();

        if      (monResultat > autreResultat)    {return 1;}
        else if (monResultat < autreResultat) {return -1;}
        else                                     {return 0;}
    }
}
