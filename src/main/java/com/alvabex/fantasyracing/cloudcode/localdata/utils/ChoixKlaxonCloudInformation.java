package com.alvabex.fantasyracing.cloudcode.localdata.utils;

import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu;

/**
 * Classe contenant les méthodes statiques permettant d'extraire les différentes données nécessaires à la reconstruction d'une interaction utilisant le choix d'utilisation d'un klaxon
 *
 */
public class ChoixKlaxonCloudInformation {
    final private static String JSON_KEY_CLIC_SUR_KLAXON = "ClicSurKlaxon";

    // Clé abrégée utilisée au-delà de la version 2.0 du moteur de jeu
    final private static String NEW_JSON_KEY_CLIC_SUR_KLAXON = "ClcBouc";

    /**
     * Same V20 threshold as the other getters: the long key up to V20, the abbreviated one above
     * it.
     */
    public static String getJsonKeyClicSurKlaxon(int versionMoteur) {
        if (versionMoteur <= VersionsMoteurDeJeu.VersionsMoteur.V20.getId()) {
            return JSON_KEY_CLIC_SUR_KLAXON;
        }
        return NEW_JSON_KEY_CLIC_SUR_KLAXON;
    }

    /**
     * Enum modélisant le type de choix de l'utilisation d'un klaxon disponibles dans les interactions de choix d'utilisation d'un klaxon
     */
    public enum ChoixKlaxonDisponibles {
        /**
         * The first string is written for engines up to V20 and the second above it. Both must
         * stay unchanged for stored data to keep matching.
         */
        Utiliser("Utiliser", "Util"),
        NePasUtiliser("NePasUtiliser", "PasUtil");

        // Valeurs de retour de l'enum dans les JsonData lors des interactions distantes
        // En format long lorsque le moteur de jeu est en version <= 2.0, abrégées au-delà
        String nomAction;
        String newNomAction;

        ChoixKlaxonDisponibles (String nomAction, String newNomAction) {
            this.nomAction = nomAction;
            this.newNomAction = newNomAction;
        }

        public String getJsonNomAction(int versionMoteur) {
            if (versionMoteur <= VersionsMoteurDeJeu.VersionsMoteur.V20.getId()) {
                return nomAction;
            }

            return newNomAction;
        }
    }

    /**
     * Selecting a klaxon choice is an intermediate step. Only ClicPourValidationChoixKlaxon ends
     * the interaction.
     */
    public enum ChoixKlaxonInteractionsDistante {
        // Valeurs de retour de l'enum dans les JsonData lors des interactions distantes
        // En format long lorsque le moteur de jeu est en version <= 2.0, abrégées au-delà
        ClicPreselection("ClicPreselection", "ClcPres", CloudInteraction.TypeCloudInteraction.InteractionIntermediaire),
        ClicPourValidationChoixKlaxon("ClicPourValidationChoixKlaxon", "ClcValidBouc", CloudInteraction.TypeCloudInteraction.FinDInteraction);

        private String jsonDataKey;
        private String newJsonDataKey;
        private CloudInteraction.TypeCloudInteraction typeCloudInteraction;

        ChoixKlaxonInteractionsDistante(String jsonDataKey, String newJsonDataKey, CloudInteraction.TypeCloudInteraction typeCloudInteraction) {
            this.jsonDataKey = jsonDataKey;
            this.newJsonDataKey = newJsonDataKey;
            this.typeCloudInteraction = typeCloudInteraction;
        }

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
         * Returns null when no key matches for this version, including for a null key or a key in
         * the other format. The long and abbreviated names are never compared against each other.
         */
        public static ChoixKlaxonInteractionsDistante estUneInteractionChoixKlaxon(String jsonDataKey, int versionMoteur) {
            for(ChoixKlaxonInteractionsDistante interaction : ChoixKlaxonInteractionsDistante.values())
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
