package com.alvabex.fantasyracing.cloudcode.localdata.utils;

import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu;

/**
 * Classe contenant les méthodes statiques permettant d'extraire les différentes données nécessaires à la reconstruction d'une interaction utilisant le choix d'actions
 *
 */
public class ChoixActionCloudInformation {
    final private static String JSON_KEY_CLIC_SUR_ACTION = "ClicSurAction";
    final private static String JSON_KEY_OBJET_PRESELETIONNE = "ObjetPreselectionne";
    final private static String JSON_KEY_CASE_PRESELETIONNEE = "CasePreselectionnee";

    // Clés abrégées utilisées au-delà de la version 2.0 du moteur de jeu
    final private static String NEW_JSON_KEY_CLIC_SUR_ACTION = "ClcSAct";
    final private static String NEW_JSON_KEY_OBJET_PRESELETIONNE = "ObjPres";
    final private static String NEW_JSON_KEY_CASE_PRESELETIONNEE = "CasPres";

    /**
     * Any version id up to and including V20 gets the long key, and any higher id gets the
     * abbreviated one. Every getter and enum in these classes uses this same threshold. Data must
     * therefore be read with the engine version it was written with, or the keys will not be
     * found.
     */
    public static String getJsonKeyClicSurAction(int versionMoteur) {
        if (versionMoteur <= VersionsMoteurDeJeu.VersionsMoteur.V20.getId()) {
            return JSON_KEY_CLIC_SUR_ACTION;
        }
        return NEW_JSON_KEY_CLIC_SUR_ACTION;
    }

    public static String getJsonKeyObjetPreselectionne(int versionMoteur) {
        if (versionMoteur <= VersionsMoteurDeJeu.VersionsMoteur.V20.getId()) {
            return JSON_KEY_OBJET_PRESELETIONNE;
        }
        return NEW_JSON_KEY_OBJET_PRESELETIONNE;
    }

    public static String getJsonKeyCasePreselectionnee(int versionMoteur) {
        if (versionMoteur <= VersionsMoteurDeJeu.VersionsMoteur.V20.getId()) {
            return JSON_KEY_CASE_PRESELETIONNEE;
        }
        return NEW_JSON_KEY_CASE_PRESELETIONNEE;
    }

    /**
     * Enum modélisant le type d'actions disponibles dans les interactions de choix d'action
     */
    public enum ChoixActionDisponibles {
     /**
      * The first string is written for engines up to V20 and the second above it. Renaming either
      * one stops data already stored in that format from matching.
      */
     NeRienFaire("NeRienFaire", "NRF"),
     Mouvement("Mouvement", "Mvt"),
     Piece("Piece", "Pce"),
     Objet("Objet", "Obj");

     // Valeurs de retour de l'enum dans les JsonData lors des interactions distantes
     // En format long lorsque le moteur de jeu est en version <= 2.0, abrégées au-delà
     String nomAction;
     String newNomAction;

     ChoixActionDisponibles (String nomAction, String newNomAction) {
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
     * Maps each remote click key to the kind of cloud interaction it produces. Only
     * ClicPourValidationAction ends the interaction.
     */
    public enum ChoixActionInteractionsDistante {
        // Valeurs de retour de l'enum dans les JsonData lors des interactions distantes
        // En format long lorsque le moteur de jeu est en version <= 2.0, abrégées au-delà
        ClicSurActionNeRienFaire("ClicSurActionNeRienFaire", "CSANRF", CloudInteraction.TypeCloudInteraction.InteractionIntermediaire),
        ClicSurActionDeDelegation("ClicSurActionDeDelegation", "CSADD", CloudInteraction.TypeCloudInteraction.InteractionDeDelegation),
        ClicPourValidationAction("ClicPourValidationAction", "CPVA", CloudInteraction.TypeCloudInteraction.FinDInteraction);

        private String jsonDataKey;
        private final String newJsonDataKey;
        private CloudInteraction.TypeCloudInteraction typeCloudInteraction;

        ChoixActionInteractionsDistante(String jsonDataKey, String newJsonDataKey, CloudInteraction.TypeCloudInteraction typeCloudInteraction) {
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
         * Returns the constant whose key for this version equals jsonDataKey, or null when none
         * does. Null is returned for a key from another interaction family, for a null key, and
         * for a key in the other format. For example, "ClicSurActionNeRienFaire" with a version
         * above V20 gives null, because only "CSANRF" is compared there.
         */
        public static ChoixActionInteractionsDistante estUneInteractionChoixAction(String jsonDataKey, int versionMoteur) {
            for(ChoixActionInteractionsDistante interaction : ChoixActionInteractionsDistante.values())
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
