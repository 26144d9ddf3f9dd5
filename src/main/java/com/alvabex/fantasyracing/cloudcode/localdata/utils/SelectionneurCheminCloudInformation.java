/*
 * Maps the path selector's remote interactions and JSON field names to the key strings used in
 * cloud data, picking between a long legacy spelling and a short one from the engine version code.
 * Every lookup compares the version code with V20's id: at or below it gives the long key, above
 * it the short key. The nested enum also tags each interaction as intermediate or final, and
 * resolves a received key back to its interaction. Because each pair's two spellings differ, a key
 * written under one scheme is not found when resolved with a version code of the other.
 */
package com.alvabex.fantasyracing.cloudcode.localdata.utils;

import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction.TypeCloudInteraction;

import static com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu.VersionsMoteur.V20;

public class SelectionneurCheminCloudInformation {

    /**
     * Each constant carries both key spellings and the TypeCloudInteraction that says whether it
     * continues or ends the exchange: a click on a cell is intermediate, while the validation
     * click ends it.
     */
    public enum SelectionneurCheminInteractionsDistante {
        ClicSurCasePourChemin("ClicSurCasePourChemin", "ClcCaseChm", TypeCloudInteraction.InteractionIntermediaire),
        ClicPourValidationChemin("ClicPourValidationChemin", "ClcVldCaseChm", TypeCloudInteraction.FinDInteraction);

        private final String jsonDataKey;
        private final String newJsonDataKey;
        private final TypeCloudInteraction typeCloudInteraction;


        SelectionneurCheminInteractionsDistante(String key, String newKey, TypeCloudInteraction typeCloud){
            jsonDataKey = key;
            newJsonDataKey = newKey;
            typeCloudInteraction = typeCloud;
        }

        /**
         * With a version code equal to V20's id, ClicSurCasePourChemin yields
         * ClicSurCasePourChemin; with that id plus one, it yields ClcCaseChm.
         */
        public String getJsonDataKey(int versionCode) {
            if (versionCode <= V20.getId()) {
                return jsonDataKey;
            } else {
                return newJsonDataKey;
            }
        }

        public TypeCloudInteraction getTypeCloudInteraction() {
            return typeCloudInteraction;
        }

        /**
         * Scans the constants in declaration order and returns the first whose key for that
         * version equals jsonKey, or null when none does. For example, ClcVldCaseChm under a
         * version above V20 gives ClicPourValidationChemin, but under V20 or below it gives null.
         * A null jsonKey also gives null, since equals is called on the enum's key.
         */
        public static SelectionneurCheminInteractionsDistante estUneInteractionSelectionneurChemin(String jsonKey, int versionMoteur){
            for (SelectionneurCheminInteractionsDistante interaction : SelectionneurCheminInteractionsDistante.values()) {
                if (interaction.getJsonDataKey(versionMoteur).equals(jsonKey))
                    return interaction;
            }

            return null;
        }
    }

    private static final String NEW_JSON_KEY_CHEMIN_SELETIONNE = "chmSelec";
    private static final String JSON_KEY_CHEMIN_SELETIONNE = "cheminSelectionne";

    private static final String NEW_JSON_KEY_ETAT_DE_LA_SELECTION = "etaSelec";
    private static final String JSON_KEY_ETAT_DE_LA_SELECTION = "etatDeLaSelection";

    private static final String NEW_JSON_KEY_DERNIERE_CASE_CLIQUEE = "dernCsClic";
    private static final String JSON_KEY_DERNIERE_CASE_CLIQUEE = "derniereCaseCliquee";

    private static final String NEW_JSON_KEY_CLIC_LONG_SUR_CASE = "clcLgCase";
    private static final String JSON_KEY_CLIC_LONG_SUR_CASE = "clicLongSurCase";

    /**
     * The four key getters below use the same V20 cut-off as the enum, so data for one engine
     * version uses a single naming scheme throughout.
     */
    public static String getJsonKeyCheminSelectionne(int versionCode) {
        if (versionCode <= V20.getId()) {
            return JSON_KEY_CHEMIN_SELETIONNE;
        } else {
            return NEW_JSON_KEY_CHEMIN_SELETIONNE;
        }
    }

    public static String getJsonKeyEtatDeLaSelection(int versionCode) {
        if (versionCode <= V20.getId()) {
            return JSON_KEY_ETAT_DE_LA_SELECTION;
        } else {
            return NEW_JSON_KEY_ETAT_DE_LA_SELECTION;
        }
    }

    public static String getJsonKeyDerniereCaseCliquee(int versionCode) {
        if (versionCode <= V20.getId()) {
            return JSON_KEY_DERNIERE_CASE_CLIQUEE;
        } else {
            return NEW_JSON_KEY_DERNIERE_CASE_CLIQUEE;
        }
    }

    public static String getJsonKeyClicLongSurCase(int versionCode) {
        if (versionCode <= V20.getId()) {
            return JSON_KEY_CLIC_LONG_SUR_CASE;
        } else {
            return NEW_JSON_KEY_CLIC_LONG_SUR_CASE;
        }
    }
}
