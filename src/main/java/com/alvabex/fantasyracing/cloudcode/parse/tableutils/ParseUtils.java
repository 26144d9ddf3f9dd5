package com.alvabex.fantasyracing.cloudcode.parse.tableutils;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.parse.ParseException;

import java.net.URI;

/**
 * Settings of the Parse server, read from the string resources of settings.xml, and the codes that
 * the cloud functions and the Parse server answer with.
 */
public class ParseUtils {

    public static String getApplicationId() {
        return StickyApp.getContexte().getString(R.string.parse_application_id);
    }

    public static String getClientKey() {
        return StickyApp.getContexte().getString(R.string.parse_client_key);
    }

    /**
     * Base URL of the REST calls, ending with "/".
     */
    public static String getHttpServerUrl() {
        return StickyApp.getContexte().getString(R.string.parse_server_url);
    }

    public static String getWssServerUrl() {
        return StickyApp.getContexte().getString(R.string.parse_live_query_url);
    }

    /**
     * Host and port of the REST server, for the logs.
     */
    public static String getServerName() {
        return URI.create(getHttpServerUrl()).getAuthority();
    }

    /**
     * Tags the cloud function calls whose outcome comes back through CallbackCloudFunction.
     */
    public enum CloudFunction {
        RecupererCloudInteractions
    }

    /**
     * Value of the "error" key in the answers of the cloud functions. The server uses the same
     * table; -1 stays free for the client's own "no answer".
     */
    public enum FantasyRacingErrorCode {
        NO_ERROR(0),
        ERREUR_INDETERMINEE(1),
        COMMON_ERROR_APP_PAS_A_JOUR(2),
        BETA_KEY_ALREADY_USED(10),
        BETA_KEY_WRONG_BETA_KEY(11),
        JOUEUR_ERREUR_JOUEUR_NEXISTE_PAS(20),
        JOUEUR_ERREUR_PAS_ASSEZ_DOR(21),
        JOUEUR_ERREUR_PAS_DE_POINT_SAUVEGARDE(22),
        PARCHEMIN_ERREUR_PARCHEMIN_NEXISTE_PAS(30),
        PARCHEMIN_ERREUR_PARCHEMIN_NON_DISPO(31),
        PARCHEMIN_ERREUR_AUCUN_DISPO(32),
        PLATEAU_PERSO_N_EXISTE_PAS(40),
        STICKY_PARTIE_ERREUR_PLATEAU_PERSO_NEXSITE_PAS(41),
        STICKY_PARTIE_ERREUR_PARTIE_NEXISTE_PAS(50),
        STICKY_PARTIE_ERREUR_PARTIE_N_A_PAS_DEMARRE(51),
        STICKY_PARTIE_ERREUR_PARTIE_DEJA_DEMARRE(52),
        STICKY_PARTIE_ERREUR_PARTIE_INTERROMPUE(53),
        STICKY_PARTIE_ERREUR_PARTIE_DEJA_SAUVEGARDEE(54),
        STICKY_PARTIE_ERREUR_NB_JOUEURS_MAX(55),
        STICKY_PARTIE_ERREUR_NB_JOUEURS_INSUFFISANT(56),
        STICKY_PARTIE_ERREUR_NB_JOUEURS_NON_COMPATIBLE(57),
        STICKY_PARTIE_ERREUR_JOUEUR_DEJA_DS_PARTIE(58),
        STICKY_PARTIE_ERREUR_INSCRIPTIONS_FERMEES(59),
        STICKY_PARTIE_ERREUR_INSCRIPTION_MAUVAIS_TYPE_DE_PARTIE(60),
        STICKY_PARTIE_ERREUR_JOUEUR_NE_POSSEDE_PAS_PARCHEMIN(61),
        STICKY_PARTIE_ERREUR_TOUR_DE_JEU_JOUEUR_PAS_ASSEZ_RAPIDE(62),
        STICKY_PARTIE_ERREUR_INFOS_DE_CREATION_INCORRECTES(63);

        private final int errorCode;

        FantasyRacingErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    /**
     * Codes of the Parse server errors (ParseException.getCode()) that the account screens tell
     * apart.
     */
    public enum Back4AppErrorCode {
        INVALID_USERNAME_PASSWORD(ParseException.OBJECT_NOT_FOUND),
        INVALID_EMAIL_ADDRESS(ParseException.INVALID_EMAIL_ADDRESS),
        ACCOUNT_ALREADY_EXISTS_FOR_THIS_EMAIL(ParseException.EMAIL_TAKEN);

        private final int errorCode;

        Back4AppErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }
}
