/*
 * Declares the scrolls the app knows, binding each numeric id to its name, description and image
 * resources and to three optional fields: regleSpeBonus, objetBonus and regleSpeNecessaire. The
 * shop iterates over values() to pick out the scrolls present in the server's result and calls
 * getFromId to turn a stored id back into its constant. The ids are converted to strings to match
 * keys in the server's result and in the cached owned-scrolls JSON.
 */
package com.alvabex.fantasyracing.activities.cloud.achats;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ReglesSpeciales;

import java.util.Arrays;
import java.util.List;

public enum InfosParchemins {
    /**
     * Ids run from 1 to 9 in declaration order; they must stay unique because getFromId returns
     * the first constant whose id matches.
     */
    ParcheminBucolique(1,
                       R.string.parchemin_bucolique_nom,
                       R.string.parchemin_bucolique_nom_html,
                       R.string.parchemin_bucolique_nom_et_nb_html,
                       R.string.parchemin_bucolique_desc,
                       R.drawable.parchemin_bucolique,
                       null,
                       Objet.TypeObjet.Etoile,
                       null),
    ParcheminDesPleutres(2,
                         R.string.parchemin_des_pleutres_nom,
                         R.string.parchemin_des_pleutres_nom_html,
                         R.string.parchemin_des_pleutres_nom_et_nb_html,
                         R.string.parchemin_des_pleutres_desc,
                         R.drawable.parchemin_des_pleutres,
                         null,
                         Objet.TypeObjet.Klaxon,
                         null),
    ParcheminPointu(3,
                    R.string.parchemin_pointu_nom,
                    R.string.parchemin_pointu_nom_html,
                    R.string.parchemin_pointu_nom_et_nb_html,
                    R.string.parchemin_pointu_desc,
                    R.drawable.parchemin_pointu,
                    null,
                    Objet.TypeObjet.CarapaceVerte,
                    null),
    /**
     * First constant with regleSpeBonus set and objetBonus null, the reverse of the three before
     * it.
     */
    ParcheminCerebral(4,
                      R.string.parchemin_cerebral_nom,
                      R.string.parchemin_cerebral_nom_html,
                      R.string.parchemin_cerebral_nom_et_nb_html,
                      R.string.parchemin_cerebral_desc,
                      R.drawable.parchemin_cerebral,
                      ReglesSpeciales.CapacitesCerebrales,
                      null,
                      null),
    ParcheminDIngenierie(5,
                         R.string.parchemin_dingenierie_nom,
                         R.string.parchemin_dingenierie_nom_html,
                         R.string.parchemin_dingenierie_nom_et_nb_html,
                         R.string.parchemin_dingenierie_desc,
                         R.drawable.parchemin_dingenierie,
                         ReglesSpeciales.PiegesADoubleDetente,
                         null,
                         null),
    /**
     * ParcheminDeTriche leaves all three optional fields null, so code reading them must handle a
     * scroll with none set.
     */
    ParcheminDeTriche(6,
                      R.string.parchemin_de_triche_nom,
                      R.string.parchemin_de_triche_nom_html,
                      R.string.parchemin_de_triche_nom_et_nb_html,
                      R.string.parchemin_de_triche_desc,
                      R.drawable.parchemin_de_triche,
                      null,
                      null,
                      null),
    ParcheminDAerodynamisme(7,
                            R.string.parchemin_aerodynamique_nom,
                            R.string.parchemin_aerodynamique_nom_html,
                            R.string.parchemin_aerodynamique_nom_et_nb_html,
                            R.string.parchemin_aerodynamique_desc,
                            R.drawable.parchemin_aerodynamique,
                            ReglesSpeciales.MaitriseDeLAerodynamisme,
                            null,
                            null),
    ParcheminDInvestissement(8,
                             R.string.parchemin_d_investissement_nom,
                             R.string.parchemin_d_investissement_nom_html,
                             R.string.parchemin_d_investissement_nom_et_nb_html,
                             R.string.parchemin_d_investissement_desc,
                             R.drawable.parchemin_investissement,
                             null,
                             Objet.TypeObjet.Piece,
                             null),
    /**
     * Only constant with a non-null regleSpeNecessaire: a fixed-size list of two rules built by
     * Arrays.asList.
     */
    ParcheminABoire(9,
                    R.string.parchemin_a_boire_nom,
                    R.string.parchemin_a_boire_nom_html,
                    R.string.parchemin_a_boire_nom_et_nb_html,
                    R.string.parchemin_a_boire_desc,
                    R.drawable.parchemin_a_boire,
                    null,
                    Objet.TypeObjet.PotionDeRechargeMagique,
                    Arrays.asList(ReglesSpeciales.PorteurDeBaguetteDeFeu, ReglesSpeciales.PorteurDeBaguetteDeTp));

    /**
     * Compared in getFromId and turned into a string by String.valueOf to look up server result
     * keys and cached owned-scroll entries.
     */
    private final int id;
    /**
     * String resource ids; Echoppe resolves resIdNom and resIdDesc with getResources().getString,
     * and passes resIdImage to DetailsParchemin.
     */
    private final int resIdNom;
    private final int resIdNomHtml;
    private final int resIdNomEtNbHtml;
    private final int resIdDesc;
    private final int resIdImage;
    /**
     * Null for six of the nine constants; only ParcheminCerebral, ParcheminDIngenierie and
     * ParcheminDAerodynamisme set it.
     */
    private final ReglesSpeciales regleSpeBonus;
    /**
     * Set for five constants and null for ParcheminCerebral, ParcheminDIngenierie,
     * ParcheminDeTriche and ParcheminDAerodynamisme.
     */
    private final Objet.TypeObjet objetBonus;
    /**
     * Null for every constant except ParcheminABoire.
     */
    private final List<ReglesSpeciales> regleSpeNecessaire;

    InfosParchemins(int id, int resIdNom, int resIdNomHtml, int resIdNomEtNbHtml, int resIdDesc, int resIdImage, ReglesSpeciales regleSpeBonus, Objet.TypeObjet objetBonus, List<ReglesSpeciales> regleSpeNecessaire) {
        this.id = id;
        this.resIdNom = resIdNom;
        this.resIdNomHtml = resIdNomHtml;
        this.resIdNomEtNbHtml = resIdNomEtNbHtml;
        this.resIdDesc = resIdDesc;
        this.resIdImage = resIdImage;
        this.regleSpeBonus = regleSpeBonus;
        this.objetBonus = objetBonus;
        this.regleSpeNecessaire = regleSpeNecessaire;
    }

    public int getId() {
        return id;
    }

    public int getResIdNom() {
        return resIdNom;
    }

    public int getResIdNomHtml() {
        return resIdNomHtml;
    }

    public int getResIdNomEtNbHtml() {
        return resIdNomEtNbHtml;
    }

    public int getResIdDesc() {
        return resIdDesc;
    }

    public int getResIdImage() {
        return resIdImage;
    }

    public ReglesSpeciales getRegleSpeBonus() {
        return regleSpeBonus;
    }

    public Objet.TypeObjet getObjetBonus() {
        return objetBonus;
    }

    /**
     * Returns the stored list itself, not a copy; for ParcheminABoire it is the Arrays.asList
     * list, which rejects adds and removes.
     */
    public List<ReglesSpeciales> getRegleSpeNecessaire() {
        return regleSpeNecessaire;
    }

    /**
     * Linear scan over all constants; returns null for any id that no constant declares, such as 0
     * or 10.
     */
    public static InfosParchemins getFromId(int idRecherche) {
        for(InfosParchemins parchemin : InfosParchemins.values()) {
            if(parchemin.getId() == idRecherche) {
                return parchemin;
            }
        }
        return null;
    }
}
