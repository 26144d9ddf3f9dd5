/*
 * Holds the settings a player picks while creating a game, each field starting from a default and
 * changed through plain setters. The scalar settings sit beside four per-slot lists of MutableInt,
 * so a caller can change one slot in place through the list a getter returns. TypePartie ties each
 * game kind to a stable id, a label resource and a team size. fromId and fromInfo turn a stored
 * id, or a one-versus-one flag plus a team size, back into a kind. getResIdDureeMaxtour turns the
 * chosen duration into its label resource.
 */
package com.alvabex.fantasyracing.activities.cloud.gestionparties.creerrejoindrepartie;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.cloudcode.localdata.InfosPlateauPerso;

import java.util.ArrayList;
import java.util.List;

public class InfosCreationPartie {

    private static final String LOG_TAG = "InfosCreationPartie";

    /**
     * Each list gets one entry per slot, so indexes 0 to 3 can be read and set at once without
     * adding entries; persos and roles start at 0, while special rules and scrolls start at -1.
     */
    public InfosCreationPartie() {
        // Quatre emplacements : le nombre maximal de joueurs par équipe parmi les types de partie.
        for (int i=0 ; i<4 ; i++) {
            listeIdsPersosSelectionnes.add(new MutableInt(0));
            listeIdsRolesSelectionnes.add(new MutableInt(0));
            listeIdsReglesSpeSelectionnees.add(new MutableInt(-1));
            listeIdsParcheminsSelectionnes.add(new MutableInt(-1));
        }
    }

    /**
     * Builds debug text from the scalar fields, showing only the custom board's name, or "null"
     * when none is set, then the current int of every entry in each slot list in turn.
     */
    @Override
    public String toString() {
        String res = "InfosCreationPartie{" +
                "nomPartie=" + nomPartie +
                "typePartie=" + typePartie +
                ", typePlateau=" + typePlateau +
                ", infosPlateauPerso=" + (infosPlateauPerso==null ? "null" : infosPlateauPerso.getNom()) +
                ", nbTours=" + nbTours +
                ", freqRepopObjet=" + freqRepopObjet +
                ", toursRepopObj='" + toursRepopObj + '\'' +
                ", nbJoueursMin=" + nbJoueursMin +
                ", nbJoueursMax=" + nbJoueursMax +
                ", dureeMaxTempsDeJeu=" + dureeMaxTempsDeJeu +
                ", idObj1=" + idObj1 +
                ", idObj2=" + idObj2;
        res += ", listeIdsPersosSelectionnes=";
        for (MutableInt i : listeIdsPersosSelectionnes) {
            res +=  i.intValue + ", ";
        }
        res += ", listeIdsRolesSelectionnes=";
        for (MutableInt i : listeIdsRolesSelectionnes) {
            res +=  i.intValue + ", ";
        }
        res += ", listeIdsReglesSpeSelectionnees=";
        for (MutableInt i : listeIdsReglesSpeSelectionnees) {
            res +=  i.intValue + ", ";
        }
        res += ", listeIdsParcheminsSelectionnes=";
        for (MutableInt i : listeIdsParcheminsSelectionnes) {
            res +=  i.intValue + ", ";
        }
        res += "'}\n\n";
        return res;
    }

    private String nomPartie = "";
    private TypePartie typePartie = TypePartie.ChacunPourSoi;
    private TypePlateau typePlateau = TypePlateau.Aleatoire;
    private InfosPlateauPerso infosPlateauPerso = null;
    private int nbTours = 5;
    private int freqRepopObjet = 2;
    private String toursRepopObj = null;
    private int nbJoueursMin = 12;
    private int nbJoueursMax = 20;
    /**
     * Integer.MAX_VALUE matches no case in getResIdDureeMaxtour, so the default maps to the
     * undefined-duration label.
     */
    private int dureeMaxTempsDeJeu = Integer.MAX_VALUE; // Sans limitation de temps
    private int idObj1 = 0;
    private int idObj2 = 0;

    /**
     * The entries are MutableInt rather than Integer so a slot's value can change without
     * replacing the entry; the getters return these live lists, not copies.
     */
    private List<MutableInt> listeIdsRolesSelectionnes = new ArrayList<>();
    private List<MutableInt> listeIdsPersosSelectionnes = new ArrayList<>();
    private List<MutableInt> listeIdsReglesSpeSelectionnees = new ArrayList<>();
    private List<MutableInt> listeIdsParcheminsSelectionnes = new ArrayList<>();

    public String getNomPartie() {
        return nomPartie;
    }

    public void setNomPartie(String nomPartie) {
        this.nomPartie = nomPartie;
    }

    public TypePartie getTypePartie() {
        return typePartie;
    }

    public void setTypePartie(TypePartie typePartie) {
        this.typePartie = typePartie;
    }

    public TypePlateau getTypePlateau() {
        return typePlateau;
    }

    public void setTypePlateau(TypePlateau typePlateau) {
        this.typePlateau = typePlateau;
    }

    public InfosPlateauPerso getInfosPlateauPerso() {
        return infosPlateauPerso;
    }

    public void setInfosPlateauPerso(InfosPlateauPerso infosPlateauPerso) {
        this.infosPlateauPerso = infosPlateauPerso;
    }

    public int getNbTours() {
        return nbTours;
    }

    public void setNbTours(int nbTours) {
        this.nbTours = nbTours;
    }

    public int getFreqRepopObjet() {
        return freqRepopObjet;
    }

    public void setFreqRepopObjet(int freqRepopObjet) {
        this.freqRepopObjet = freqRepopObjet;
    }

    public String getToursRepopObj() {
        return toursRepopObj;
    }

    public void setToursRepopObj(String toursRepopObj) {
        this.toursRepopObj = toursRepopObj;
    }

    public int getNbJoueursMin() {
        return nbJoueursMin;
    }

    public void setNbJoueursMin(int nbJoueursMin) {
        this.nbJoueursMin = nbJoueursMin;
    }

    public int getNbJoueursMax() {
        return nbJoueursMax;
    }

    public void setNbJoueursMax(int nbJoueursMax) {
        this.nbJoueursMax = nbJoueursMax;
    }

    public int getDureeMaxTempsDeJeu() {
        return dureeMaxTempsDeJeu;
    }

    public void setDureeMaxTempsDeJeu(int dureeMaxTempsDeJeu) {
        this.dureeMaxTempsDeJeu = dureeMaxTempsDeJeu;
    }

    public int getIdObj1() {
        return idObj1;
    }

    public void setIdObj1(int idObj1) {
        this.idObj1 = idObj1;
    }

    public int getIdObj2() {
        return idObj2;
    }

    public void setIdObj2(int idObj2) {
        this.idObj2 = idObj2;
    }

    /**
     * The roles list has no setter, so it stays the list built in the constructor and changes only
     * through its entries.
     */
    public List<MutableInt> getListeIdsRolesSelectionnes() {
        return listeIdsRolesSelectionnes;
    }

    public List<MutableInt> getListeIdsPersosSelectionnes() {
        return listeIdsPersosSelectionnes;
    }

    /**
     * Swaps in the given list as is, so its size decides how many slots callers and toString see
     * from then on.
     */
    public void setListeIdsPersosSelectionnes(List<MutableInt> listeIdsPersosSelectionnes) {
        this.listeIdsPersosSelectionnes = listeIdsPersosSelectionnes;
    }

    public List<MutableInt> getListeIdsReglesSpeSelectionnees() {
        return listeIdsReglesSpeSelectionnees;
    }

    public void setListeIdsReglesSpeSelectionnees(List<MutableInt> listeIdsReglesSpeSelectionnees) {
        this.listeIdsReglesSpeSelectionnees = listeIdsReglesSpeSelectionnees;
    }

    public List<MutableInt> getListeIdsParcheminsSelectionnes() {
        return listeIdsParcheminsSelectionnes;
    }

    public void setListeIdsParcheminsSelectionnes(List<MutableInt> listeIdsParcheminsSelectionnes) {
        this.listeIdsParcheminsSelectionnes = listeIdsParcheminsSelectionnes;
    }

    /**
     * Finds the label by exact match on milliseconds: 2700000 ms is 45 minutes and gives the 45m
     * label. Any value not listed, such as 2000000 or the default Integer.MAX_VALUE, gives the
     * undefined label.
     */
    public int getResIdDureeMaxtour() {

        // Durées en millisecondes
        switch (dureeMaxTempsDeJeu) {
            case 900000 : return R.string.act_creer_partie_duree_max_15m;
            case 1800000 : return R.string.act_creer_partie_duree_max_30m;
            case 2700000 : return R.string.act_creer_partie_duree_max_45m;
            case 3600000 : return R.string.act_creer_partie_duree_max_1h;
            case 10800000 : return R.string.act_creer_partie_duree_max_3h;
            case 21600000 : return R.string.act_creer_partie_duree_max_6h;
            default : return R.string.act_creer_partie_duree_max_undef;
        }
    }

    /**
     * Each kind carries a numeric id that InfosPartieARejoindre writes to a Parcel, plus a label
     * resource and a team size; the ids 0 to 5 follow declaration order.
     */
    public enum TypePartie {

        ChacunPourSoi(0, R.string.act_creer_partie_type_partie_cps, 1),
        Equipe2Joueurs(1, R.string.act_creer_partie_type_partie_eq_2_joueurs, 2),
        Equipe3Joueurs(2, R.string.act_creer_partie_type_partie_eq_3_joueurs, 3),
        Equipe4Joueurs(3, R.string.act_creer_partie_type_partie_eq_4_joueurs, 4),
        /**
         * The one-versus-one kinds reuse team sizes 3 and 4, so team size alone cannot tell them
         * from Equipe3Joueurs and Equipe4Joueurs; fromInfo needs the extra flag.
         */
        UnContreUn3Persos(4, R.string.act_creer_partie_type_partie_1v1_3persos, 3),
        UnContreUn4Persos(5, R.string.act_creer_partie_type_partie_1v1_4persos, 4);

        int id;
        int resId;
        int nbJoueursParEquipe;

        TypePartie(int id, int resId, int nbJoueursParEquipe) {
            this.id = id;
            this.resId = resId;
            this.nbJoueursParEquipe = nbJoueursParEquipe;
        }

        /**
         * Chooses the branch from the flag, then matches the team size. Any combination with no
         * constant, such as (true, 2) or (false, 5), falls through to null, so callers must handle
         * null.
         */
        public static InfosCreationPartie.TypePartie fromInfo(boolean uneContreUn, int nbJoueursParEquipe) {
            if (uneContreUn) {
                if (nbJoueursParEquipe == 3) {
                    return InfosCreationPartie.TypePartie.UnContreUn3Persos;
                } else if (nbJoueursParEquipe == 4) {
                    return InfosCreationPartie.TypePartie.UnContreUn4Persos;
                }
            } else {
                if (nbJoueursParEquipe == 1) {
                    return InfosCreationPartie.TypePartie.ChacunPourSoi;
                } else if (nbJoueursParEquipe == 2) {
                    return InfosCreationPartie.TypePartie.Equipe2Joueurs;
                } else if (nbJoueursParEquipe == 3) {
                    return InfosCreationPartie.TypePartie.Equipe3Joueurs;
                } else if (nbJoueursParEquipe == 4) {
                    return InfosCreationPartie.TypePartie.Equipe4Joueurs;
                }
            }
            return null;
        }

        /**
         * Reverses the id field: fromId(k.id) gives back k for each constant. Unlike fromInfo, an
         * unknown id throws a RuntimeException instead of returning null.
         */
        static public TypePartie fromId(int id) {
            switch(id) {
                case 0 : return TypePartie.ChacunPourSoi;
                case 1 : return TypePartie.Equipe2Joueurs;
                case 2 : return TypePartie.Equipe3Joueurs;
                case 3 : return TypePartie.Equipe4Joueurs;
                case 4 : return UnContreUn3Persos;
                case 5 : return UnContreUn4Persos;
                default : throw new RuntimeException("TypePartie::fromId, id inconnu : " + id);
            }
        }
    }

    /**
     * Holds only a label resource and has no numeric id, so unlike TypePartie it cannot be rebuilt
     * from a stored number.
     */
    enum TypePlateau {

        Aleatoire(R.string.act_creer_partie_type_plateau_alea),
        Personnalise(R.string.act_creer_partie_type_plateau_perso_avec_nom);

        int resId;

        TypePlateau(int resId) {
            this.resId = resId;
        }
    }

    /**
     * intValue is package-visible and toString reads it directly, so the getter and setter are not
     * the only way to reach it.
     */
    static final class MutableInt {

        int intValue;

        public MutableInt(int intValue) {
            this.intValue = intValue;
        }

        public int getIntValue() {
            return intValue;
        }

        public void setIntValue(int intValue) {
            this.intValue = intValue;
        }
    }
}
