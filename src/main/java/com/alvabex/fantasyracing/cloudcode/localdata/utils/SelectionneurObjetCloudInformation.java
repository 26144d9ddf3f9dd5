/*
 * Gives the object selector's remote interactions their JSON keys, long up to engine version V20
 * and short after it, along with whether each one continues or ends the exchange;
 * estUneInteractionChoixObjet maps a received key back to its constant.
 */
package com.alvabex.fantasyracing.cloudcode.localdata.utils;

import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction.TypeCloudInteraction;

import static com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu.VersionsMoteur.V20;

public class SelectionneurObjetCloudInformation {

    public enum SelectionneurObjetInteractionsDistante {
        ClicSurObjet("ClicSurObjet", "ClcObj", TypeCloudInteraction.InteractionIntermediaire),
        ClicPourValiderObjet("ClicPourValiderObjet", "ClcVldObj", TypeCloudInteraction.FinDInteraction),
        /**
         * The return-button keys name the object selector explicitly, as
         * ClicBoutonRetourSelecObjet and ClcBtRetSelObj, so unlike the other two constants,
         * neither key equals the constant's own name.
         */
        ClicBoutonRetour("ClicBoutonRetourSelecObjet", "ClcBtRetSelObj", TypeCloudInteraction.InteractionIntermediaire);

        private final String jsonDataKey;
        private final String newJsonDataKey;
        private TypeCloudInteraction typeCloudInteraction;

        SelectionneurObjetInteractionsDistante(String key, String newKey, TypeCloudInteraction typeCloud) {
            jsonDataKey = key;
            newJsonDataKey = newKey;
            typeCloudInteraction = typeCloud;
        }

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
         * Returns the first constant whose key for versionCode equals jsonKey, or null when none
         * matches; of the three, only the validation click ends the interaction.
         */
        public static SelectionneurObjetInteractionsDistante estUneInteractionChoixObjet(String jsonKey, int versionCode){
            for (SelectionneurObjetInteractionsDistante interaction : SelectionneurObjetInteractionsDistante.values()) {
                if (interaction.getJsonDataKey(versionCode).equals(jsonKey))
                    return interaction;
            }

            return null;
        }
    }


}
