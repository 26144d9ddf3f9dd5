/*
 * Provides the JSON key names for recording and replaying tile-selector interactions. Each
 * accessor returns the long key when the engine version is at or below V20's id and the
 * abbreviated key otherwise. The enum maps each remote action to its two keys and its
 * TypeCloudInteraction, and offers a reverse lookup from a key read in JsonData back to the
 * action.
 */
package com.alvabex.fantasyracing.cloudcode.localdata.utils;

import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu;

/**
 * Classe contenant les méthodes statiques permettant d'extraire les différentes données nécessaires à la reconstruction d'une interaction utilisant le selectionneur de cases
 *
 */
public class SelectionneurCasesCloudInformation {
    final private static String JSON_KEY_ETAT_DE_LA_SELECTION = "etatDeLaSelection";
    /**
     * Spelled with an uppercase S. Keys are compared exactly, so this spelling must be kept as it
     * is.
     */
    final private static String JSON_KEY_CASE_PRESELETIONNEE = "casePreSelectionnee";
    final private static String JSON_KEY_CASE_POUR_CHEMIN = "casePourChemin";
    final private static String JSON_KEY_INDEX_CHEMIN = "indexChemin";

    // Clés abrégées utilisées au-delà de la version 2.0 du moteur de jeu
    final private static String NEW_JSON_KEY_ETAT_DE_LA_SELECTION = "etaSelec";
    final private static String NEW_JSON_KEY_CASE_PRESELETIONNEE = "csePresel";
    final private static String NEW_JSON_KEY_CASE_POUR_CHEMIN = "cseChm";
    final private static String NEW_JSON_KEY_INDEX_CHEMIN = "indChm";

    /**
     * Boundary: at V20's id the <= test still returns "etatDeLaSelection"; only strictly higher
     * versions get "etaSelec".
     */
    public static String getJsonKeyEtatDeLaSelection(int versionMoteur) {
        if (versionMoteur <= VersionsMoteurDeJeu.VersionsMoteur.V20.getId()) {
            return JSON_KEY_ETAT_DE_LA_SELECTION;
        }
        return NEW_JSON_KEY_ETAT_DE_LA_SELECTION;
    }

    public static String getJsonKeyCasePreselectionnee(int versionMoteur) {
        if (versionMoteur <= VersionsMoteurDeJeu.VersionsMoteur.V20.getId()) {
            return JSON_KEY_CASE_PRESELETIONNEE;
        }
        return NEW_JSON_KEY_CASE_PRESELETIONNEE;
    }

    public static String getJsonKeyCasePourChemin(int versionMoteur) {
        if (versionMoteur <= VersionsMoteurDeJeu.VersionsMoteur.V20.getId()) {
            return JSON_KEY_CASE_POUR_CHEMIN;
        }
        return NEW_JSON_KEY_CASE_POUR_CHEMIN;
    }

    public static String getJsonKeyIndexChemin(int versionMoteur) {
        if (versionMoteur <= VersionsMoteurDeJeu.VersionsMoteur.V20.getId()) {
            return JSON_KEY_INDEX_CHEMIN;
        }
        return NEW_JSON_KEY_INDEX_CHEMIN;
    }

    /**
     * In this enum only ClicPourValidationCase maps to FinDInteraction; ClicSurCase is recorded as
     * an intermediate step.
     */
    public enum SelectionneurCasesInteractionsDistante {
        // Valeurs de retour de l'enum dans les JsonData lors des interactions distantes
        // En format long lorsque le moteur de jeu est en version <= 2.0, abrégées au-delà
        ClicSurCase("ClicSurCase", "ClcCase", CloudInteraction.TypeCloudInteraction.InteractionIntermediaire),
        ClicPourValidationCase("ClicPourValidationCase", "ClcVldCase", CloudInteraction.TypeCloudInteraction.FinDInteraction);

        private final String jsonDataKey;
        private final String newJsonDataKey;
        private CloudInteraction.TypeCloudInteraction typeCloudInteraction;

        SelectionneurCasesInteractionsDistante(String jsonDataKey, String newJsonDataKey, CloudInteraction.TypeCloudInteraction typeCloudInteraction) {
            this.jsonDataKey = jsonDataKey;
            this.newJsonDataKey = newJsonDataKey;
            this.typeCloudInteraction = typeCloudInteraction;
        }

        /**
         * For example, ClicSurCase gives "ClicSurCase" up to V20's id and "ClcCase" beyond it.
         */
        public String getJsonDataKey(int versionMoteur) {
            if (versionMoteur <= VersionsMoteurDeJeu.VersionsMoteur.V20.getId()) {
                return jsonDataKey;
            }

            return newJsonDataKey;
        }

        public CloudInteraction.TypeCloudInteraction getTypeCloudInteraction() {
            return typeCloudInteraction;
        }

        /**
         * Scans the constants in declaration order and returns the first whose key for the given
         * version equals jsonDataKey, or null when none matches. A key in the other format, such
         * as "ClcVldCase" with a version at or below V20, is not recognised. A null key returns
         * null instead of throwing.
         */
        public static SelectionneurCasesInteractionsDistante estUneInteractionSelectionneurCases(String jsonDataKey, int versionMoteur) {
            for(SelectionneurCasesInteractionsDistante interaction : SelectionneurCasesInteractionsDistante.values())
            {
                if(interaction.getJsonDataKey(versionMoteur).equals(jsonDataKey))
                {
                    return interaction;
                }
            }
            return null;
        }
    }
}
