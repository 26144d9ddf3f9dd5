/*
 * Holds the string constants used to read the Championnat class on the Parse backend and to call
 * four championship cloud functions. They are grouped as the class name, the column names, and
 * then, for each function, its name, its argument keys and its result keys. Nothing is computed
 * here. The values are the literal keys placed in requests or looked up in replies, so changing a
 * value changes what is sent or read, while renaming a Java constant changes nothing on the wire.
 */
package com.alvabex.fantasyracing.cloudcode.parse.tableutils;

public class ChampionnatParseDataKey {

    /**
     * Classe
     */
    public static final String PARSE_CLASS_NAME = "Championnat";

    /**
     * Propriétés
     */
    public static final String PARSE_PROPERTY_COEF_BONUS_XP = "coefBonusXP";
    /**
     * PARSE_PROPERTY_NOM shares its string with the result keys for nom, and the date and termine
     * columns likewise match result keys below; they are separate constants, so editing one leaves
     * the other unchanged.
     */
    public static final String PARSE_PROPERTY_NOM = "nom";
    public static final String PARSE_PROPERTY_PUBLIC = "public";
    public static final String PARSE_PROPERTY_DATE_DEBUT = "dateDebut";
    public static final String PARSE_PROPERTY_DATE_FIN = "dateFin";
    public static final String PARSE_PROPERTY_LISTE_JOUEURS_EN_ATTENTE = "listeJoueursEnAttentePartie";
    public static final String PARSE_PROPERTY_LISTE_JOUEURS = "listeJoueurs";
    public static final String PARSE_PROPERTY_DEBUTE = "debute";
    public static final String PARSE_PROPERTY_TERMINE = "termine";
    public static final String PARSE_PROPERTY_CLASSEMENT = "classement";

    /**
     * Paramètre de la cloud function ajouterJoueurAChampionnat : arguments et réponse
     */
    public static final String PARSE_CHP_F_AJOUTER_JOUEUR_A_CHAMPIONNAT = "ajouterJoueurAChampionnat";

    /**
     * idJoueur is the player argument key for three of the functions here and is also a key in the
     * ranking result.
     */
    public static final String PARSE_CHP_ARG_AJOUTER_JOUEUR_A_CHAMPIONNAT_OBJID_JOUEUR = "idJoueur";

    /**
     * The value is the abbreviated jsonRegSpe, not the constant's wording, so that short form is
     * the key actually sent.
     */
    public static final String PARSE_CHP_ARG_AJOUTER_JOUEUR_A_CHAMPIONNAT_JSON_REGLE_SPE = "jsonRegSpe";

    public static final String PARSE_CHP_ARG_AJOUTER_JOUEUR_A_CHAMPIONNAT_ID_PERSO = "idPersonnage";

    /**
     * idChampionnat names the championship both when adding a player and when fetching the
     * ranking.
     */
    public static final String PARSE_CHP_ARG_AJOUTER_JOUEUR_A_CHAMPIONNAT_OBJID_CHAMP = "idChampionnat";

    /**
     * Paramètre de la cloud function recupererChampionnatsDuJoueur : arguments et réponse
     */
    public static final String PARSE_CHP_F_RECUPERER_CHAMP_DU_JOUEUR = "recupererChampionnatsDuJoueur";

    public static final String PARSE_CHP_ARG_RECUPERER_CHAMP_DU_JOUEUR_ARG_OBJID_JOUEUR = "idJoueur";

    /**
     * The details key differs between the two listing functions: detailsChampionnats here and
     * detailsChamp for open championships, so each reply must be read with its own constant.
     */
    public static final String PARSE_CHP_RES_RECUPERER_CHAMP_DU_JOUEUR_DETAILS = "detailsChampionnats";
    /**
     * objectId is the standard Parse field name for an object's identifier.
     */
    public static final String PARSE_CHP_RES_RECUPERER_CHAMP_DU_JOUEUR_OBJID = "objectId";
    public static final String PARSE_CHP_RES_RECUPERER_CHAMP_DU_JOUEUR_NOM = "nom";
    /**
     * The started flag in this result is aDebute, while the class column defined above is debute.
     */
    public static final String PARSE_CHP_RES_RECUPERER_CHAMP_DU_JOUEUR_A_DEBUTE = "aDebute";
    public static final String PARSE_CHP_RES_RECUPERER_CHAMP_DU_JOUEUR_TERMINE = "termine";
    public static final String PARSE_CHP_RES_RECUPERER_CHAMP_DU_JOUEUR_DATE_DEBUT = "dateDebut";
    public static final String PARSE_CHP_RES_RECUPERER_CHAMP_DU_JOUEUR_DATE_FIN = "dateFin";
    public static final String PARSE_CHP_RES_RECUPERER_CHAMP_DU_JOUEUR_NB_JOUEURS = "nbJoueurs";
    public static final String PARSE_CHP_RES_RECUPERER_CHAMP_DU_JOUEUR_VAINQUEUR_ID = "vainqueurId";
    public static final String PARSE_CHP_RES_RECUPERER_CHAMP_DU_JOUEUR_VAINQUEUR_NAME = "vainqueurName";
    public static final String PARSE_CHP_RES_RECUPERER_CHAMP_DU_JOUEUR_POS_JOUEUR = "posJoueur";

    /**
     * Paramètre de la cloud function recupererChampionnatsOuvertsALInscription : arguments et réponse
     */
    public static final String PARSE_CHP_F_RECUPERER_CHAMP_OUVERTS = "recupererChampionnatsOuvertsALInscription";

    public static final String PARSE_CHP_ARG_RECUPERER_CHAMP_OUVERTS_ARG_OBJID_JOUEUR = "idJoueur";

    public static final String PARSE_CHP_RES_RECUPERER_CHAMP_OUVERTS_DETAILS = "detailsChamp";
    public static final String PARSE_CHP_RES_RECUPERER_CHAMP_OUVERTS_OBJID = "objectId";
    public static final String PARSE_CHP_RES_RECUPERER_CHAMP_OUVERTS_NOM = "nom";
    public static final String PARSE_CHP_RES_RECUPERER_CHAMP_OUVERTS_DATE_DEBUT = "dateDebut";
    public static final String PARSE_CHP_RES_RECUPERER_CHAMP_OUVERTS_NB_JOUEURS = "nbJoueurs";
    public static final String PARSE_CHP_RES_RECUPERER_CHAMP_OUVERTS_DATE_FIN = "dateFin";


    /**
     * Paramètre de la cloud function recupererClassementChampionnat : arguments et réponse
     */
    public static final String PARSE_CHP_F_RECUPERER_CLASSEMENT_CHAMPIONNAT = "recupererClassementChampionnat";

    public static final String PARSE_CHP_ARG_RECUPERER_CLASSEMENT_CHAMPIONNAT_OBJID_CHAMP = "idChampionnat";
    public static final String PARSE_CHP_ARG_RECUPERER_CLASSEMENT_CHAMPIONNAT_PAGE = "page";

    /**
     * classement is both the Championnat column name and this function's ranking result key.
     */
    public static final String PARSE_CHP_RES_RECUPERER_CLASSEMENT_CHAMPIONNAT_CLASSEMENT = "classement";
    public static final String PARSE_CHP_RES_RECUPERER_CLASSEMENT_CHAMPIONNAT_ID_JOUEUR = "idJoueur";
    public static final String PARSE_CHP_RES_RECUPERER_CLASSEMENT_CHAMPIONNAT_NOM_JOUEUR = "nomJoueur";
    public static final String PARSE_CHP_RES_RECUPERER_CLASSEMENT_CHAMPIONNAT_SCORE = "score";
    public static final String PARSE_CHP_RES_RECUPERER_CLASSEMENT_CHAMPIONNAT_NB_VICTOIRES = "nbVictoires";
    public static final String PARSE_CHP_RES_RECUPERER_CLASSEMENT_CHAMPIONNAT_NB_PREM_MOITIES = "nbPremMoities";
    /**
     * Several values here are shorter than their constant names, for example nbParties for
     * NB_PARTIES_JOUEES and nbPremMoities for NB_PREM_MOITIES, so match server output against the
     * value, not the name.
     */
    public static final String PARSE_CHP_RES_RECUPERER_CLASSEMENT_CHAMPIONNAT_NB_PARTIES_JOUEES = "nbParties";
    public static final String PARSE_CHP_RES_RECUPERER_CLASSEMENT_CHAMPIONNAT_RESTE_DES_JOUEURS = "resteDesJoueurs";
    public static final String PARSE_CHP_RES_RECUPERER_CLASSEMENT_CHAMPIONNAT_INTERVALLE_RECUP = "intervalleRecupJoueurs";
    public static final String PARSE_CHP_RES_RECUPERER_CLASSEMENT_CHAMPIONNAT_TOUR_COURANT = "tourCourant";
    /**
     * The last key's value is nbJoueursRecuperes, which differs from both INTERVALLE_RECUP's
     * intervalleRecupJoueurs and the nbJoueurs key used by the listing functions.
     */
    public static final String PARSE_CHP_RES_RECUPERER_CLASSEMENT_CHAMPIONNAT_NB_JOUEURS_RECUP = "nbJoueursRecuperes";

}
