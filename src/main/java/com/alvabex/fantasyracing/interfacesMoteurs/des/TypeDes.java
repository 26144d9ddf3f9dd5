/*
 * Describes each kind of die the game rolls: its value range, how many dice are summed, whether a
 * special face is shown before the roll, and, for parameterised dice, one string resource per
 * outcome. The constructors derive the face counts that animation and result-to-face mapping rely
 * on. afficherDetailsFaceDeDansConsole uses the per-face resources to log an outcome.
 * typeDesDepuisJSON turns a stored name back into a constant.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.des;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;

import java.util.Arrays;
import java.util.List;

public enum TypeDes {

    /**
     * Arguments are max value, stored name, number of dice, max malus, max bonus and whether a
     * special face precedes the roll; here the min is 1, so D3 gets 3 faces.
     */
    D3(        3,                   "D3",       1, 0, 0, false),
    D6(        6,                   "D6",       1, 0, 0, false),
    /**
     * The range 2 to 7 gives 6 technical faces; the stored name is not the constant name.
     */
    D6BIERE(   2, 7,                "D6BIER",   1, 0, 0, false),
    D10(       10,                  "D10",      1, 0, 0, false),
    /**
     * Two six-sided dice give 2*6 - (2-1) = 11 distinct sums (2 to 12), and the special face
     * brings nombresDeFacesTotal to 12.
     */
    DKDO(      6,                   "DKDO",     2, 0, 0, true),
    /**
     * Parameterised: the 1 to 100 range is kept, but the face count is fixed to 3, one per
     * resource in the list, in that order.
     */
    DCOMBAT(   1, 100, 3,           "DCOMBAT",  1, 0, 0, true,
            Arrays.asList(R.string.de_combat_defaite,
                    R.string.de_combat_victoire_simple,
                    R.string.de_combat_victoire_ecrasante)),
    DVOL(      1, 100, 2,           "DVOL",     1, 0, 0, true,
            Arrays.asList(R.string.de_vol_echec,
                    R.string.de_vol_reussite)),
    /**
     * The range 2 to 5 gives 4 faces, and the special face makes the total 5.
     */
    DRAPIDE(   2, 5,                "DRAPID",   1, 0, 0, true);


    int valeurMax;
    int valeurMin;
    String nom;
    int nbDes;
    int malusMax;
    int bonusMax;
    boolean faceSpecialeAvantLancer;
    int nombreFacesDesTechniques;
    int nombreFaces;
    boolean parametrable;


    public int getValeurMax() { return valeurMax; }
    public int getValeurMin() { return valeurMin; }
    public String getNom() { return nom; }
    public int getNbDes() { return nbDes; }
    public boolean isFaceSpecialeAvantLancer() { return faceSpecialeAvantLancer; }
    public int getMalusMax() { return malusMax; }
    public int getBonusMax() { return bonusMax; }


    // Pour les D typique (D6 etc) (sauf des bierres)
    TypeDes(int valMax, String nom, int nbDes, int malusMax, int bonusMax, boolean faceSpeciale) {
        this.valeurMax = valMax;
        this.valeurMin = 1;
        this.nom = nom;
        this.nbDes = nbDes;
        this.malusMax = malusMax;
        this.bonusMax = bonusMax;
        this.faceSpecialeAvantLancer = faceSpeciale;

        nombreFacesDesTechniques = getValeurMax() - getValeurMin() + 1;
        // Counts the distinct sums of nbDes dice as nbDes*faces - (nbDes-1), then widens it by
        // bonus and malus; for one die this is just the face count.
        nombreFaces = getNbDes() * nombreFacesDesTechniques - (nbDes-1) + bonusMax + malusMax;
        parametrable = false;
        resIdResumeFace = null;
    }

    // Quand la valeurMin des D techniques n'est pas 1 (D6 biere)
    TypeDes(int valMin, int valMax, String nom, int nbDes, int malusMax, int bonusMax, boolean faceSpeciale) {
        this.valeurMax = valMax;
        this.valeurMin = valMin;
        this.nom = nom;
        this.nbDes = nbDes;
        this.malusMax = malusMax;
        this.bonusMax = bonusMax;
        this.faceSpecialeAvantLancer = faceSpeciale;

        nombreFacesDesTechniques = getValeurMax() - getValeurMin() + 1;
        nombreFaces = getNbDes() * nombreFacesDesTechniques - (nbDes-1) + bonusMax + malusMax;
        parametrable = false;
        resIdResumeFace = null;
    }

    // Pour les D paramètrables (combat et vol)
    TypeDes(int valMin, int valMax, int nbFaces, String nom, int nbDes, int malusMax, int bonusMax, boolean faceSpeciale, List<Integer> resIdResumeFace) {
        this.valeurMax = valMax;
        this.valeurMin = valMin;
        this.nom = nom;
        this.nbDes = nbDes;
        this.malusMax = malusMax;
        this.bonusMax = bonusMax;
        this.faceSpecialeAvantLancer = faceSpeciale;

        // The face count is taken as given instead of from the value range, so it matches the
        // resource list size.
        nombreFacesDesTechniques = nbFaces;
        nombreFaces = nbFaces;
        parametrable = true;
        this.resIdResumeFace = resIdResumeFace;
    }

    /**
     * Subtracts (valeurMin-1) and nbDes from the rolled value to get a zero-based face index, e.g.
     * D6 roll 4 gives 3, D6BIERE roll 2 gives 0, DKDO sum 12 gives 10.
     */
    public int indexFacePourResultat(int value) {
        return value - (getValeurMin() - 1) - getNbDes();
    }
    public int nombreFacesDesTechniques() { return nombreFacesDesTechniques; }
    /**
     * Adds one face when a special face is shown before the roll, so this total can exceed
     * nombresDeFacesPourAnimation by one.
     */
    public int nombresDeFacesTotal() {
        int res = nombreFaces;
        if (faceSpecialeAvantLancer) {
            res++;
        }
        return res;
    }
    public int nombresDeFacesPourAnimation() {
        return nombreFaces;
    }

    public boolean isParametrable() { return parametrable; }

    List<Integer> resIdResumeFace;
    /**
     * Returns null for types built without a list; otherwise index must lie within the list, 0 to
     * 2 for DCOMBAT and 0 to 1 for DVOL.
     */
    Integer getResIdResumeFace(int index) {
        if (resIdResumeFace != null) return resIdResumeFace.get(index);
        else return null;
    }

    public static void afficherDetailsFaceDeDansConsole(MoteurGraphique moteurGraphique, TypeDes typeDes, int indexFace) {
        if (typeDes.isParametrable()) {
            // For parameterised dice the face index is replaced by what the current dice settings
            // return, and that value then indexes the resource list.
            indexFace = moteurGraphique.getParametrageDes().facePourResultat(typeDes, indexFace);
        }
        // Non-parameterised dice have no list, so nothing is logged for them.
        if (typeDes.getResIdResumeFace(indexFace) != null) {
            String msg = moteurGraphique.getResources().getString(typeDes.getResIdResumeFace(indexFace));
            moteurGraphique.logDansConsoleInformative(msg, false);
        }
    }

    /**
     * Compares stored names, which for D6BIERE and DRAPIDE differ from the constant names, so
     * valueOf cannot stand in; unknown names return null and a null name throws
     * NullPointerException.
     */
    public static TypeDes typeDesDepuisJSON(String nomDe) {

        if (nomDe.equals(TypeDes.D3.getNom())) return TypeDes.D3;
        if (nomDe.equals(TypeDes.D6.getNom())) return TypeDes.D6;
        if (nomDe.equals(TypeDes.D10.getNom())) return TypeDes.D10;
        if (nomDe.equals(TypeDes.DKDO.getNom())) return TypeDes.DKDO;
        if (nomDe.equals(TypeDes.DCOMBAT.getNom())) return TypeDes.DCOMBAT;
        if (nomDe.equals(TypeDes.D6BIERE.getNom())) return TypeDes.D6BIERE;
        if (nomDe.equals(TypeDes.DVOL.getNom())) return TypeDes.DVOL;
        if (nomDe.equals(TypeDes.DRAPIDE.getNom())) return TypeDes.DRAPIDE;
        return null;
    }

}
