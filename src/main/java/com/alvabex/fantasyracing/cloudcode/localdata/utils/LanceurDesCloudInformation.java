/*
 * Supplies the JSON key names used to record and replay dice-launcher interactions. Each accessor
 * returns a long key when the engine version is at or below V20's id and an abbreviated key for
 * any later version. The sprite enum gives each clicked sprite a fixed integer id and can map that
 * id back. The interaction enum pairs each remote action with its two keys and its
 * TypeCloudInteraction, and offers a reverse lookup from a key read in JsonData back to the
 * action.
 */
package com.alvabex.fantasyracing.cloudcode.localdata.utils;

import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu;

public class LanceurDesCloudInformation {
    private static final String JSON_KEY_EXTRA_MODIFICATEUR = "extraModificateur";
    private static final String JSON_KEY_RESULTATS_DES = "resultatsDes";
    private static final String JSON_KEY_RESULTATS_TECHNIQUES_DES = "resultatsTechniques";
    /**
     * Public and with no abbreviated twin, so this key is the same for every engine version and
     * can be read directly instead of through a version-aware accessor.
     */
    public static final String JSON_KEY_DE = "de";
    private static final String JSON_KEY_TYPE_DE = "typeDe";
    private static final String JSON_KEY_DE_ETAIT_MODIFIE = "deEtaitModifie";
    /**
     * Also public and unversioned, unlike the private keys, which must be fetched through their
     * accessor.
     */
    public static final String JSON_KEY_DEBUG = "dgb";
    private static final String JSON_KEY_SPRITE_DE_CLIQUE = "spriteDeClique";
    private static final String JSON_KEY_POINT_CLIQUE = "pointClique";
    private static final String JSON_KEY_RESULTAT_NATUREL = "resultatNaturel";
    private static final String JSON_KEY_TYPE_MODIFICATEUR = "typeModificateur";
    private static final String JSON_KEY_NB_MODIFICATEURS = "nbModificateurs";
    private static final String JSON_KEY_MODIFICATEUR_UTILISE = "modificateurUtilise";
    private static final String JSON_KEY_MODIFICATEUR_ACTIVE = "modificateurActive";
    private static final String JSON_KEY_ETAT_DU_LANCER = "etatDuLancer";
    private static final String JSON_KEY_PHASE_PRESENTATION_RESULTAT = "phasePresentationDuResultat";

    // Clés abrégées utilisées au-delà de la version 2.0 du moteur de jeu
    private static final String NEW_JSON_KEY_EXTRA_MODIFICATEUR = "extMod";
    private static final String NEW_JSON_KEY_RESULTATS_DES = "resD";
    private static final String NEW_JSON_KEY_RESULTATS_TECHNIQUES_DES = "resTech";
    private static final String NEW_JSON_KEY_TYPE_DE = "typD";
    /**
     * Has no long-form counterpart, so getJsonKeyIndexDe returns it even for versions at or below
     * V20.
     */
    private static final String NEW_JSON_KEY_INDEX_DE = "indD";
    private static final String NEW_JSON_KEY_DE_ETAIT_MODIFIE = "DetaiMod";
    private static final String NEW_JSON_KEY_SPRITE_DE_CLIQUE = "sprDClic";
    private static final String NEW_JSON_KEY_POINT_CLIQUE = "ptClc";
    private static final String NEW_JSON_KEY_RESULTAT_NATUREL = "resNat";
    private static final String NEW_JSON_KEY_TYPE_MODIFICATEUR= "typMod";
    private static final String NEW_JSON_KEY_NB_MODIFICATEURS= "nbMod";
    private static final String NEW_JSON_KEY_MODIFICATEUR_UTILISE= "modUtl";
    private static final String NEW_JSON_KEY_MODIFICATEUR_ACTIVE= "modAct";
    private static final String NEW_JSON_KEY_ETAT_DU_LANCER = "etaLnc";
    private static final String NEW_JSON_KEY_PHASE_PRESENTATION_RESULTAT = "phsPrsRes";

    /**
     * Boundary example: when versionMoteur equals V20's id, the <= test holds and "etatDuLancer"
     * is returned; one version above returns "etaLnc". Every accessor below follows the same rule,
     * so a new field needs both constants and one accessor of this shape.
     */
    public static String getJsonKeyEtatDuLancer(int versionMoteur) {
        if (versionMoteur <= VersionsMoteurDeJeu.VersionsMoteur.V20.getId()) {
            return JSON_KEY_ETAT_DU_LANCER;
        }
        return NEW_JSON_KEY_ETAT_DU_LANCER;
    }

    public static String getJsonKeyTypeDe(int versionMoteur) {
        if (versionMoteur <= VersionsMoteurDeJeu.VersionsMoteur.V20.getId()) {
            return JSON_KEY_TYPE_DE;
        }
        return NEW_JSON_KEY_TYPE_DE;
    }

    public static String getJsonKeyPtClique(int versionMoteur) {
        if (versionMoteur <= VersionsMoteurDeJeu.VersionsMoteur.V20.getId()) {
            return JSON_KEY_POINT_CLIQUE;
        }
        return NEW_JSON_KEY_POINT_CLIQUE;
    }

    public static String getJsonKeyResDes(int versionMoteur) {
        if (versionMoteur <= VersionsMoteurDeJeu.VersionsMoteur.V20.getId()) {
            return JSON_KEY_RESULTATS_DES;
        }
        return NEW_JSON_KEY_RESULTATS_DES;
    }

    /**
     * Technical results use a key separate from resultatsDes in both formats ("resTech" versus
     * "resD"), so the two sets of results are read from different fields.
     */
    public static String getJsonKeyResTechDes(int versionMoteur) {
        if (versionMoteur <= VersionsMoteurDeJeu.VersionsMoteur.V20.getId()) {
            return JSON_KEY_RESULTATS_TECHNIQUES_DES;
        }
        return NEW_JSON_KEY_RESULTATS_TECHNIQUES_DES;
    }

    public static String getJsonKeyDeEtaitModifie(int versionMoteur) {
        if (versionMoteur <= VersionsMoteurDeJeu.VersionsMoteur.V20.getId()) {
            return JSON_KEY_DE_ETAIT_MODIFIE;
        }
        return NEW_JSON_KEY_DE_ETAIT_MODIFIE;
    }

    public static String getJsonKeySpriteDeClique(int versionMoteur) {
        if (versionMoteur <= VersionsMoteurDeJeu.VersionsMoteur.V20.getId()) {
            return JSON_KEY_SPRITE_DE_CLIQUE;
        }
        return NEW_JSON_KEY_SPRITE_DE_CLIQUE;
    }

    public static String getJsonKeyResNaturel(int versionMoteur) {
        if (versionMoteur <= VersionsMoteurDeJeu.VersionsMoteur.V20.getId()) {
            return JSON_KEY_RESULTAT_NATUREL;
        }
        return NEW_JSON_KEY_RESULTAT_NATUREL;
    }

    public static String getJsonKeyTypeModif(int versionMoteur) {
        if (versionMoteur <= VersionsMoteurDeJeu.VersionsMoteur.V20.getId()) {
            return JSON_KEY_TYPE_MODIFICATEUR;
        }
        return NEW_JSON_KEY_TYPE_MODIFICATEUR;
    }

    public static String getJsonKeyExtraModif(int versionMoteur) {
        if (versionMoteur <= VersionsMoteurDeJeu.VersionsMoteur.V20.getId()) {
            return JSON_KEY_EXTRA_MODIFICATEUR;
        }
        return NEW_JSON_KEY_EXTRA_MODIFICATEUR;
    }

    public static String getJsonKeyNbModif(int versionMoteur) {
        if (versionMoteur <= VersionsMoteurDeJeu.VersionsMoteur.V20.getId()) {
            return JSON_KEY_NB_MODIFICATEURS;
        }
        return NEW_JSON_KEY_NB_MODIFICATEURS;
    }

    public static String getJsonKeyModifUtilise(int versionMoteur) {
        if (versionMoteur <= VersionsMoteurDeJeu.VersionsMoteur.V20.getId()) {
            return JSON_KEY_MODIFICATEUR_UTILISE;
        }
        return NEW_JSON_KEY_MODIFICATEUR_UTILISE;
    }

    public static String getJsonKeyModifActive(int versionMoteur) {
        if (versionMoteur <= VersionsMoteurDeJeu.VersionsMoteur.V20.getId()) {
            return JSON_KEY_MODIFICATEUR_ACTIVE;
        }
        return NEW_JSON_KEY_MODIFICATEUR_ACTIVE;
    }

    public static String getJsonKeyPhasePresResultat(int versionMoteur) {
        if (versionMoteur <= VersionsMoteurDeJeu.VersionsMoteur.V20.getId()) {
            return JSON_KEY_PHASE_PRESENTATION_RESULTAT;
        }
        return NEW_JSON_KEY_PHASE_PRESENTATION_RESULTAT;
    }

    /**
     * The parameter is never read, so data tied to a version at or below V20 still uses "indD"
     * here.
     */
    public static String getJsonKeyIndexDe(int versionMoteur) {
        // Même clé quelle que soit la version du moteur
        return NEW_JSON_KEY_INDEX_DE;
    }

    /**
     * Enum modélisant le type de sprite à utiliser lorsque le joueur clique sur le lanceur de dés
     */
    public enum LanceurDesSpriteDeClique {
        /**
         * fromId repeats this same 0 to 6 mapping in its switch. Changing an id here without
         * changing the switch would make fromId(getId()) return a different constant or null.
         */
        SpriteResultatDe(0),
        SpriteResultatDeAbandonne(1),
        SpriteResultatDeModifiable(2),
        SpriteResultatDeModifiablePreselectionne(3),
        SpriteFlecheIndicationModification(4),
        SpriteFlecheIndicationModificationDesactive(5),
        SpriteFlecheIndicationModificationPreselectionne(6);

        final int id;
        LanceurDesSpriteDeClique(int id) { this.id = id; }
        public int getId() { return id; }

        /**
         * Inverse of getId. Any id outside 0 to 6, such as 7 or -1, falls through the switch and
         * returns null, which callers must handle.
         */
        public static LanceurDesSpriteDeClique fromId(int id) {
            switch (id) {
                case 0: return SpriteResultatDe;
                case 1: return SpriteResultatDeAbandonne;
                case 2: return SpriteResultatDeModifiable;
                case 3: return SpriteResultatDeModifiablePreselectionne;
                case 4: return SpriteFlecheIndicationModification;
                case 5: return SpriteFlecheIndicationModificationDesactive;
                case 6: return SpriteFlecheIndicationModificationPreselectionne;
            }

            return null;
        }
    }

    /**
     * Each constant holds its long key, its abbreviated key and the kind of cloud interaction it
     * produces. Three constants are intermediate steps, and ClicPourTerminerLeLancer is the only
     * one mapped to FinDInteraction.
     */
    public enum LanceurDesInteractionsDistante {
        // Valeurs de retour de l'enum dans les JsonData lors des interactions distantes
        // En format long lorsque le moteur de jeu est en version <= 2.0, abrégées au-delà
        ClicPourLancerLesDes("ClicPourLancerLesDes", "CPLLD", CloudInteraction.TypeCloudInteraction.InteractionIntermediaire),
        ClicActivationModificateurs("ClicActivationModificateurs", "CAM", CloudInteraction.TypeCloudInteraction.InteractionIntermediaire),
        ClicSurResultatDUnDe("ClicSurResultatDUnDe", "CSRDD", CloudInteraction.TypeCloudInteraction.InteractionIntermediaire),
        ClicPourTerminerLeLancer("ClicPourTerminerLeLancer", "CPTLL", CloudInteraction.TypeCloudInteraction.FinDInteraction);

        private final String jsonDataKey;
        private final String newJsonDataKey;
        private CloudInteraction.TypeCloudInteraction typeCloudInteraction;

        LanceurDesInteractionsDistante(String jsonDataKey, String newJsonDataKey, CloudInteraction.TypeCloudInteraction typeCloudInteraction) {
            this.jsonDataKey = jsonDataKey;
            this.newJsonDataKey = newJsonDataKey;
            this.typeCloudInteraction = typeCloudInteraction;
        }

        /**
         * Uses the same version rule as the key accessors. For example,
         * ClicActivationModificateurs gives "ClicActivationModificateurs" at or below V20's id and
         * "CAM" above it.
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
         * Checks the constants in declaration order, comparing each one's key for the given
         * version with equals, and returns the first match. A key in the other format does not
         * match: "CPLLD" with a version at or below V20 returns null. A null jsonDataKey also
         * returns null, because equals(null) is false rather than throwing.
         */
        public static LanceurDesInteractionsDistante estUneInteractionLanceurDes(String jsonDataKey, int versionMoteur) {
            for(LanceurDesInteractionsDistante interaction : LanceurDesInteractionsDistante.values())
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
