/*
 * Publishes each step of an online dice roll as a cloud interaction and replays it locally once
 * the cloud answers or when a stored interaction is found out of step. Each poster method first
 * builds a hand-written JSON payload from the roller's state. It then records which interaction is
 * pending and passes it to the inherited posting code. The publication callback switches on that
 * pending interaction to run the matching roller action, using click data saved at posting time.
 * The decoder methods copy received JSON back into the roller and its launch identifier, and the
 * incoherence check rebuilds or replays an unfinished interaction at start-up.
 */
package com.alvabex.fantasyracing.moteurgraphique.lanceurdes;

import androidx.core.util.Pair;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.decodeursjson.lanceurdes.LanceurDesDecodeurJson;
import com.alvabex.fantasyracing.cloudcode.decodeursjson.lanceurdes.LanceurDesInfosDecodeesJson;
import com.alvabex.fantasyracing.cloudcode.gestionincoherences.GestionnaireIncoherenceCloudInteractionLocale;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.cloudcode.localdata.JsonString;
import com.alvabex.fantasyracing.cloudcode.localdata.utils.LanceurDesCloudInformation;
import com.alvabex.fantasyracing.interfacesMoteurs.des.DecodeurMapResultatsUtil;
import com.alvabex.fantasyracing.interfacesMoteurs.des.IdentifiantLancerDes;
import com.alvabex.fantasyracing.interfacesMoteurs.des.TypeDes;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.utils.InteractionCloudManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import static com.alvabex.fantasyracing.cloudcode.localdata.utils.LanceurDesCloudInformation.LanceurDesInteractionsDistante.ClicActivationModificateurs;
import static com.alvabex.fantasyracing.cloudcode.localdata.utils.LanceurDesCloudInformation.LanceurDesInteractionsDistante.ClicPourLancerLesDes;
import static com.alvabex.fantasyracing.cloudcode.localdata.utils.LanceurDesCloudInformation.LanceurDesInteractionsDistante.ClicPourTerminerLeLancer;
import static com.alvabex.fantasyracing.cloudcode.localdata.utils.LanceurDesCloudInformation.LanceurDesInteractionsDistante.ClicSurResultatDUnDe;

/**
 * Cloud side of one dice roller: it reads and writes the roller's package-visible fields directly
 * and keeps the one interaction currently awaiting publication.
 */
class LanceurDesCloudManager extends InteractionCloudManager {

    private static final String LOG_TAG = "LanceurDesCloudManager";
    /**
     * Roller whose state is serialized and whose actions are replayed; set once in the
     * constructor.
     */
    private LanceurDes lanceurDes;
    /**
     * Raw rolled values per die type, written with the launch click and turned into the first
     * roller state; it is cleared in the publication callback whether or not the post succeeded.
     */
    Map<TypeDes, ArrayList<Integer>> mapResultsIntermediairesPourPartieEnLigne = new HashMap<>();
    /**
     * Selects the branch run by the publication callback and the name given by
     * getNomInteractionEnAttenteDePublication; each poster method overwrites it before posting.
     */
    private LanceurDesCloudInformation.LanceurDesInteractionsDistante interactionEnAttenteDePublication;
    /**
     * Sprite, point and modifier count below are stored when a result click is posted, or rebuilt
     * from stored JSON, so the success callback can replay the same click.
     */
    private SpritesDes spritesDesClique;
    private SPoint pointClique;
    private int nbModifUtilisesOrigine;

    /**
     * The roller's graphics engine is handed to the parent manager, which does the posting and
     * incoherence handling.
     */
    LanceurDesCloudManager(LanceurDes lanceurDes) {
        super(lanceurDes.getMoteurGraphique());
        this.lanceurDes = lanceurDes;
    }

    /**
     * Posts the click that launches the dice, carrying both the raw values and the opening roller
     * state.
     */
    void posterInteractionClicDuLancer() {

        // Results must be generated before the two JSON fragments are written, since both
        // fragments read the intermediate map.
        lanceurDes.genererResultatsDesDes();
        String sClicDesDes = ecrireJsonClicPourLancerLesDes();
        String sEtatLanceur = ecrireJsonPremierEtatDuLancer();
        JsonString jsonDonneesAssocieesInteraction = new JsonString();
        // Each writer returns a bare "key":{...} member, so the fragments are joined with a comma
        // and wrapped in braces to form one JSON object.
        jsonDonneesAssocieesInteraction.setJson("{" + sClicDesDes + ", " + sEtatLanceur + "}");
        // Recorded before posting so the callback knows to finish the launch animation or report
        // the failure.
        interactionEnAttenteDePublication = ClicPourLancerLesDes;
        jsonDataKeyInteractionEnAttenteDePublication = interactionEnAttenteDePublication.getJsonDataKey(
                lanceurDes.getVersionMoteurDeJeu());
        // The interaction name is the versioned data key, the same key the incoherence check later
        // compares stored names against.
        CloudInteraction cloudInteraction = new CloudInteraction(
                lanceurDes.getMoteurGraphique().getIdPartieCouranteEnLigne(),
                lanceurDes.objectIdJoueur,
                interactionEnAttenteDePublication.getTypeCloudInteraction(),
                interactionEnAttenteDePublication
                        .getJsonDataKey(lanceurDes.getVersionMoteurDeJeu()),
                jsonDonneesAssocieesInteraction);
        posterCloudInteraction(cloudInteraction);
    }

    /**
     * Posts the activation of modifiers as a full roller state with the activation flag forced to
     * true and no die toggled; the trailing 1 only tags the state's "dgb" entries.
     */
    void posterInteractionActiverModificateurs() {
        String sClicModificateurs = ecrireJsonEtatDuLancer(
                LanceurDesCloudInformation.getJsonKeyEtatDuLancer(lanceurDes.getVersionMoteurDeJeu()),
                true, null,null, null, 1);
        JsonString jsonDonneesAssocieesInteraction = new JsonString();
        jsonDonneesAssocieesInteraction.setJson("{" + sClicModificateurs + "}");
        interactionEnAttenteDePublication = ClicActivationModificateurs;
        jsonDataKeyInteractionEnAttenteDePublication = interactionEnAttenteDePublication.
                getJsonDataKey(lanceurDes.getVersionMoteurDeJeu());
        CloudInteraction cloudInteraction = new CloudInteraction(
                lanceurDes.getMoteurGraphique().getIdPartieCouranteEnLigne(),
                lanceurDes.objectIdJoueur,
                interactionEnAttenteDePublication.getTypeCloudInteraction(),
                interactionEnAttenteDePublication
                        .getJsonDataKey(lanceurDes.getVersionMoteurDeJeu()),
                jsonDonneesAssocieesInteraction);
        posterCloudInteraction(cloudInteraction);
    }

    /**
     * Only indexDesDuType, the die's position among dice of its type, is used to pick the toggled
     * die; resultatNaturelDe is what gets written as the die's result.
     */
    void posterInteractionClicSurResultatDUnDe(SpritesDes spritesDesClique, SPoint pointClique,
                                               int indexDesDuType, int nbModifUtilisesOrigine,
                                               TypeDes typeDes, int indexSpriteDesClique, int resultatFinalDe,
                                               int resultatNaturelDe, boolean resultatEstModifie,
                                               List<Integer> resTechDe) {

        // Kept in fields because the cloud answer arrives later in
        // surReceptionBroadcastPublicationInteraction, which replays the click with them.
        this.spritesDesClique = spritesDesClique;
        this.pointClique = pointClique;
        this.nbModifUtilisesOrigine = nbModifUtilisesOrigine;

        String sClicSurRes = ecrireJsonClicSurResultatDUnDe(typeDes, indexDesDuType, indexSpriteDesClique,
                resultatNaturelDe, resTechDe, resultatEstModifie, pointClique);
        // The state written here already shows the clicked die's modifier flag flipped, so the
        // cloud records the outcome of the click; 3 tags the "dgb" entries.
        String sEtatLDes = ecrireJsonEtatDuLancer(LanceurDesCloudInformation.
                        getJsonKeyEtatDuLancer(lanceurDes.getVersionMoteurDeJeu()),
                true, typeDes, resultatNaturelDe, indexDesDuType, 3);
        JsonString jsonDonneesAssocieesInteraction = new JsonString();
        jsonDonneesAssocieesInteraction.setJson("{" + sClicSurRes + ", " + sEtatLDes + "}");

        interactionEnAttenteDePublication = ClicSurResultatDUnDe;
        jsonDataKeyInteractionEnAttenteDePublication = interactionEnAttenteDePublication.
                getJsonDataKey(lanceurDes.getVersionMoteurDeJeu());
        CloudInteraction cloudInteraction = new CloudInteraction(
                lanceurDes.getMoteurGraphique().getIdPartieCouranteEnLigne(),
                lanceurDes.objectIdJoueur,
                interactionEnAttenteDePublication.getTypeCloudInteraction(),
                interactionEnAttenteDePublication
                        .getJsonDataKey(lanceurDes.getVersionMoteurDeJeu()),
                jsonDonneesAssocieesInteraction);
        posterCloudInteraction(cloudInteraction);
    }

    /**
     * Validation from a player action, posted with the automatic flag false.
     */
    void posterInteractionManuelleValidationDuLancer() {
        posterInteractionValidationDuLancer(false);
    }

    /**
     * Same validation, but flagged as automatic on the posted interaction.
     */
    void posterInteractionAutomatiqueValidationDuLancer() {
        posterInteractionValidationDuLancer(true);
    }

    /**
     * Writes the state with the roller's current activation flag and no toggled die; 2 tags the
     * "dgb" entries.
     */
    private void posterInteractionValidationDuLancer(boolean validationAutomatique) {
        String sEtatLDes = ecrireJsonEtatDuLancer(LanceurDesCloudInformation.
                        getJsonKeyEtatDuLancer(lanceurDes.getVersionMoteurDeJeu()),
                lanceurDes.modificateursActives, null, null, null, 2);

        JsonString jsonDonneesAssocieesInteraction = new JsonString();
        jsonDonneesAssocieesInteraction.setJson("{" + sEtatLDes + "}");
        interactionEnAttenteDePublication = ClicPourTerminerLeLancer;
        jsonDataKeyInteractionEnAttenteDePublication = interactionEnAttenteDePublication.
                getJsonDataKey(lanceurDes.getVersionMoteurDeJeu());
        CloudInteraction cloudInteraction = new CloudInteraction(
                lanceurDes.getMoteurGraphique().getIdPartieCouranteEnLigne(),
                lanceurDes.objectIdJoueur,
                ClicPourTerminerLeLancer.getTypeCloudInteraction(),
                interactionEnAttenteDePublication
                        .getJsonDataKey(lanceurDes.getVersionMoteurDeJeu()),
                jsonDonneesAssocieesInteraction);
        cloudInteraction.setEstUneInteractionAutomatique(validationAutomatique);
        posterCloudInteraction(cloudInteraction);
    }

    /**
     * Builds "key":{"de0":{type, values},"de1":...}, one entry per die type rather than per die,
     * with the raw values joined by commas into one string.
     */
    private String ecrireJsonClicPourLancerLesDes() {
        StringBuilder sb = new StringBuilder();
        sb.append("\"");
        sb.append(ClicPourLancerLesDes.getJsonDataKey(lanceurDes.getVersionMoteurDeJeu()));
        sb.append("\":{");
        int i = 0;
        // Entry numbers follow the map's iteration order, which a HashMap does not fix, so
        // decoders must not rely on their order.
        for (TypeDes s : mapResultsIntermediairesPourPartieEnLigne.keySet()) {
            ArrayList<Integer> listeIntermediaireRes =
                    mapResultsIntermediairesPourPartieEnLigne.get(s);
            sb.append("\"");
            sb.append("de");
            sb.append(i);
            sb.append("\":{\"");
            sb.append(LanceurDesCloudInformation.getJsonKeyTypeDe(lanceurDes.getVersionMoteurDeJeu()));
            sb.append("\":\"");
            sb.append(s.getNom());
            sb.append("\",\"");
            sb.append(LanceurDesCloudInformation.getJsonKeyResDes(lanceurDes.getVersionMoteurDeJeu()));
            sb.append("\":\"");
            for (Integer iLaunch :
                    listeIntermediaireRes) {
                sb.append(iLaunch);
                sb.append(",");
            }
            // Drops the comma after the last value; the list is expected to hold at least one
            // value.
            sb.deleteCharAt(sb.length() - 1);
            sb.append("\"},");
            i++;
        }
        // Drops the comma after the last type entry; the map is expected to hold at least one
        // type, otherwise the opening brace would be removed instead. Example: a single type with
        // values 3 and 5 gives "key":{"de0":{"typeKey":"name","resKey":"3,5"}}.
        sb.deleteCharAt(sb.length() - 1);
        sb.append("}");
        return sb.toString();
    }

    /**
     * Writes the clicked die as one flat object whose values are all strings;
     * recalculerAttributsAvantPostInteraction reads back the type, point, result and modified flag
     * from this shape.
     */
    private String ecrireJsonClicSurResultatDUnDe(TypeDes s, int index, int indexSpriteDeSelec,
                                                  int resultatFinalDe,
                                                  List<Integer> resTechDe,
                                                  boolean modifActive, SPoint pClic) {
        StringBuilder sb = new StringBuilder();
        sb.append("\"");
        sb.append(ClicSurResultatDUnDe.getJsonDataKey(lanceurDes.getVersionMoteurDeJeu()));
        sb.append("\":{");
        sb.append("\"");
        sb.append(LanceurDesCloudInformation.getJsonKeyTypeDe(lanceurDes.getVersionMoteurDeJeu()));
        sb.append("\":\"");
        sb.append(s.getNom());
        sb.append("\",\"");
        sb.append(LanceurDesCloudInformation.getJsonKeyIndexDe(lanceurDes.getVersionMoteurDeJeu()));
        sb.append("\":\"");
        sb.append(index);
        sb.append("\",\"");
        sb.append(LanceurDesCloudInformation.getJsonKeyPtClique(lanceurDes.getVersionMoteurDeJeu()));
        sb.append("\":\"");
        // The point is stored as "x,y", for example "120,48", which
        // recalculerAttributsAvantPostInteraction splits on the comma.
        sb.append(pClic.getX() + "," + pClic.getY());
        sb.append("\",\"");
        sb.append(LanceurDesCloudInformation.getJsonKeySpriteDeClique(lanceurDes.getVersionMoteurDeJeu()));
        sb.append("\":\"");
        sb.append(indexSpriteDeSelec);
        sb.append("\",\"");
        sb.append(LanceurDesCloudInformation.getJsonKeyResDes(lanceurDes.getVersionMoteurDeJeu()));
        sb.append("\":\"");
        String sRes = Integer.toString(resultatFinalDe);
        sb.append(sRes);
        sb.append("\",\"");

        sb.append(LanceurDesCloudInformation.getJsonKeyResTechDes(lanceurDes.getVersionMoteurDeJeu()));
        sb.append("\":\"");

        for (Integer iLaunch :
                resTechDe) {
            sb.append(iLaunch);
            sb.append(",");
        }
        // Removes the comma after the last technical value; resTechDe is expected to be non-empty.
        sb.deleteCharAt(sb.length() - 1);

        sb.append("\",\"");
        sb.append(LanceurDesCloudInformation.getJsonKeyDeEtaitModifie(lanceurDes.getVersionMoteurDeJeu()));
        sb.append("\":\"");
        // The boolean is written as the quoted text "true" or "false" and parsed back with
        // Boolean.valueOf.
        sb.append(modifActive);
        sb.append("\"");

        sb.append("}");
        return sb.toString();
    }

    /**
     * Decodes a launch click and adds every decoded result to the roller's launch identifier,
     * which is then stored through its box so the results persist.
     */
    void decoderJsonClicPourLancerLesDes(JSONObject jsonMessage) throws JSONException {

        IdentifiantLancerDes identifiantLancerDes = lanceurDes.recupererIdentifiantLancerDes();
        StringBuilder sb = new StringBuilder("CI ClicPourLancerLesDes, dec : ");
        LanceurDesInfosDecodeesJson lanceurDesInfosDecodeesJson =
                LanceurDesDecodeurJson.decoderJsonClicPourLancerLesDes(
                        jsonMessage, lanceurDes.getVersionMoteurDeJeu());

        // The StringBuilder only collects a log line; the identifier update inside the loop is the
        // actual effect.
        for (TypeDes t : lanceurDesInfosDecodeesJson.getResultatsDesDes().keySet()) {
            sb.append("typeDe ").append(t);
            for (ResultatDe r :
                    lanceurDesInfosDecodeesJson.getResultatsDesDes().get(t)) {
                sb.append("res ").append(r.getResultat());
                sb.append("(mod ? ");
                sb.append(r.isResultatEstModifie());
                sb.append(") ");
                identifiantLancerDes.ajouterResultatDes(t, r.getResultat(),
                        r.getResultatsTechniques());
            }
        }
        StickyApp.logLocalEtFirebase(LOG_TAG, "DecoJson - ", sb.toString());
        IdentifiantLancerDes.getBox().put(identifiantLancerDes);
    }

    /**
     * Copies a decoded roller state into the roller: flags, modifier counts, current modifier,
     * dice to roll and results, then feeds the results to the launch identifier.
     */
    void decoderJsonEtatDuLancer(JSONObject jsonMessage) throws JSONException {

        IdentifiantLancerDes identifiantLancerDes = lanceurDes.recupererIdentifiantLancerDes();
        StringBuilder sb = new StringBuilder("CI EtatDuLancer, dec : ");
        LanceurDesInfosDecodeesJson lanceurDesInfosDecodeesJson =
                LanceurDesDecodeurJson.decoderJsonEtatDuLancer(jsonMessage, lanceurDes.getVersionMoteurDeJeu());
        lanceurDes.modificateursActives = lanceurDesInfosDecodeesJson.isModificateursActives();
        sb.append("mod act ? ").append(lanceurDes.modificateursActives);

        lanceurDes.phasePresentationDuResultat = lanceurDesInfosDecodeesJson.isPhasePresentationDuResultat();
        sb.append(", phase pres ? ").append(lanceurDes.phasePresentationDuResultat);

        lanceurDes.nbModificateursDisponibles = lanceurDesInfosDecodeesJson.getNbModificateursDisponibles() ;
        sb.append(", nbModifsDispo : ").append(lanceurDes.nbModificateursDisponibles);

        lanceurDes.nbModificateursUtilises = lanceurDesInfosDecodeesJson.getNbModificateursUtilises();
        sb.append(", nbModifsUtil : ").append(lanceurDes.nbModificateursUtilises);

        lanceurDes.modificateurDesLancerCourant = lanceurDesInfosDecodeesJson.getModificateurDuLancer();
        sb.append(", mod des : ").append(lanceurDes.modificateurDesLancerCourant);

        sb.append(", des du lancer :");
        // putAll replaces entries for decoded types but leaves entries for other types already in
        // the map.
        lanceurDes.desDuLancer.putAll(lanceurDesInfosDecodeesJson.getMapDesALancer());
        for (TypeDes t :
                lanceurDes.desDuLancer.keySet()) {
            sb.append(" typeDes : ").append(t).append(" nb : ").append(lanceurDes.desDuLancer.get(t));
        }

        sb.append(", liste res :");
        lanceurDes.resultatsDesDes.putAll(lanceurDesInfosDecodeesJson.getResultatsDesDes());
        for (TypeDes s :
                lanceurDes.resultatsDesDes.keySet()) {
            sb.append(" typeDes : ").append(s);
            for (ResultatDe r :
                    lanceurDes.resultatsDesDes.get(s)) {
                sb.append(r.getResultat()).append(" (mod ? ").append(r.isResultatEstModifie());
                sb.append(") ");
            }
        }
        StickyApp.logLocalEtFirebase(LOG_TAG, "DecoJson - ", sb.toString());
        // Results are added from the decoded data, not from the merged map, so entries kept from
        // before are not added to the identifier again.
        for (TypeDes t :
                lanceurDesInfosDecodeesJson.getResultatsDesDes().keySet()) {
            for (ResultatDe r :
                    lanceurDesInfosDecodeesJson.getResultatsDesDes().get(t)) {
                identifiantLancerDes.ajouterResultatDes(t, r.getResultat(),
                        r.getResultatsTechniques());
            }
        }
    }

    /**
     * Serializes the whole roller as "cleJson":{"de0":{...},...,flags}. When typeDeModifie is
     * given, the modifier flag of one die is written flipped. `from` is copied only into each
     * die's "dgb" entry. With null typeDeModifie, the null indexDe and resultatDe are never
     * unboxed, because the null test comes first in the condition.
     */
    private String ecrireJsonEtatDuLancer(String cleJson, boolean modificateurActive,
                                          TypeDes typeDeModifie, Integer resultatDe,
                                          Integer indexDe, int from) {

        StringBuilder sb = new StringBuilder();
        sb.append("\"");
        sb.append(cleJson);
        sb.append("\":{");
        // iDe numbers every die across all types; iTypeDe counts only dice of the modified type
        // and gives each one's position within that type, starting at 0.
        boolean typeModifieTrouve = false;
        int iDe = 0;
        int iTypeDe = 0;
        for (TypeDes s : lanceurDes.resultatsDesDes.keySet()) {
            for (ResultatDe resDe :
                    lanceurDes.resultatsDesDes.get(s)) {
                sb.append("\"");
                sb.append("de");
                sb.append(iDe);
                sb.append("\":{\"");
                sb.append(LanceurDesCloudInformation.getJsonKeyTypeDe(lanceurDes.getVersionMoteurDeJeu()));
                sb.append("\":\"");
                sb.append(s.getNom());
                sb.append("\",\"");
                sb.append(LanceurDesCloudInformation.getJsonKeyResNaturel(lanceurDes.getVersionMoteurDeJeu()));
                sb.append("\":\"");
                sb.append(resDe.resultatOrigine);
                sb.append("\",\"");
                sb.append(LanceurDesCloudInformation.getJsonKeyResTechDes(lanceurDes.getVersionMoteurDeJeu()));
                sb.append("\":\"");
                for (Integer iLaunch :
                        resDe.getResultatsTechniques()) {
                    sb.append(iLaunch);
                    sb.append(",");
                }
                sb.deleteCharAt(sb.length() - 1);
                sb.append("\",\"");
                sb.append(LanceurDesCloudInformation.getJsonKeyModifUtilise(lanceurDes.getVersionMoteurDeJeu()));
                sb.append("\":\"");
                // Example: three dice of the modified type with results 2, 4, 4, indexDe 1 and
                // resultatDe 4. The first die has position 0 and is skipped. The second has
                // position 1 and result 4, so it is flipped. typeModifieTrouve then stops any
                // further flip.
                boolean modificateurUtilise = resDe.resultatEstModifie;
                // Only the first die matching the modified type, index and result is toggled
                if (!typeModifieTrouve &&
                        typeDeModifie != null && typeDeModifie.equals(resDe.getTypeDes()) &&
                        indexDe == iTypeDe && resDe.getResultat() == resultatDe) {
                    modificateurUtilise = !modificateurUtilise;
                    typeModifieTrouve = true;
                }
                sb.append(modificateurUtilise);
                sb.append("\",");
                sb.append("\"");
                // Each die also gets a "dgb" object holding the caller's code, the stored flag and
                // the written flag; it uses single quotes, unlike the rest of the payload.
                sb.append("dgb");
                sb.append("\":");
                sb.append("{'from':").append(from).append(", 'resDe.resEstMod':");
                sb.append(resDe.resultatEstModifie);
                sb.append(", 'resEstMod': ");
                sb.append(modificateurUtilise);
                sb.append(",'typeDeModifie':'");
                sb.append(typeDeModifie == null ? "null" : "not null");
                sb.append("'}");
                sb.append("},");
                iDe++;
                // Incremented after the check, so the die just written keeps its position for the
                // comparison above.
                if (typeDeModifie != null && s.equals(typeDeModifie)) {
                    iTypeDe++;
                }
            }
        }
        // The last die entry ends with a comma, which is valid here because the flag members
        // always follow.
        sb.append("\"");
        sb.append(LanceurDesCloudInformation.getJsonKeyModifActive(lanceurDes.getVersionMoteurDeJeu()));
        sb.append("\":\"");
        sb.append(modificateurActive);
        sb.append("\",");

        sb.append("\"");
        sb.append(LanceurDesCloudInformation.getJsonKeyTypeModif(lanceurDes.getVersionMoteurDeJeu()));
        sb.append("\":\"");
        // With a current modifier, its id and extra id are written under two keys; without one,
        // the type key gets -1 and the extra key is left out.
        if (lanceurDes.modificateurDesLancerCourant != null) {
            sb.append(lanceurDes.modificateurDesLancerCourant.getId());
            sb.append("\",\"");
            sb.append(LanceurDesCloudInformation.getJsonKeyExtraModif(lanceurDes.getVersionMoteurDeJeu()));
            sb.append("\":\"");
            sb.append(lanceurDes.modificateurDesLancerCourant.getIdExtra());
        } else sb.append(-1);
        sb.append("\",");
        sb.append("\"");
        sb.append(LanceurDesCloudInformation.getJsonKeyNbModif(lanceurDes.getVersionMoteurDeJeu()));
        sb.append("\":\"");
        // Only the available-modifier count is written; the used count is not part of this
        // payload.
        sb.append(lanceurDes.nbModificateursDisponibles);

        sb.append("\",");
        sb.append("\"");
        sb.append(LanceurDesCloudInformation.getJsonKeyPhasePresResultat(lanceurDes.getVersionMoteurDeJeu()));
        sb.append("\":\"");
        sb.append(lanceurDes.phasePresentationDuResultat);

        sb.append("\"}");
        return sb.toString();
    }

    /**
     * Opening state sent with the launch click: dice come from the raw values rather than from the
     * roller's results, every modifier flag is "false" and the presentation phase is always
     * "true".
     */
    private String ecrireJsonPremierEtatDuLancer() {

        StringBuilder sb = new StringBuilder();
        sb.append("\"");
        sb.append(LanceurDesCloudInformation.getJsonKeyEtatDuLancer(lanceurDes.getVersionMoteurDeJeu()));
        sb.append("\":{");
        int iDe = 0;
        // DecodeurMapResultatsUtil turns a type's raw value list into result objects, so each type
        // can give several dice entries here.
        for (TypeDes s : mapResultsIntermediairesPourPartieEnLigne.keySet()) {
            for (ResultatDe resDe :
                    DecodeurMapResultatsUtil.decoderMapResultats(s,
                            mapResultsIntermediairesPourPartieEnLigne.get(s))) {
                sb.append("\"");
                sb.append("de");
                sb.append(iDe);
                sb.append("\":{\"");
                sb.append(LanceurDesCloudInformation.getJsonKeyTypeDe(lanceurDes.getVersionMoteurDeJeu()));
                sb.append("\":\"");
                sb.append(s.getNom());
                sb.append("\",\"");
                sb.append(LanceurDesCloudInformation.getJsonKeyResNaturel(lanceurDes.getVersionMoteurDeJeu()));
                sb.append("\":\"");
                sb.append(resDe.getResultatOrigine());
                sb.append("\",\"");
                sb.append(LanceurDesCloudInformation.getJsonKeyResTechDes(lanceurDes.getVersionMoteurDeJeu()));
                sb.append("\":\"");
                for (Integer iLaunch :
                        resDe.getResultatsTechniques()) {
                    sb.append(iLaunch);
                    sb.append(",");
                }
                // Removes the comma after the last technical value of this die.
                sb.deleteCharAt(sb.length() - 1);
                sb.append("\",\"");
                sb.append(LanceurDesCloudInformation.getJsonKeyModifUtilise(lanceurDes.getVersionMoteurDeJeu()));
                sb.append("\":\"");
                sb.append(false);
                sb.append("\"},");
                iDe++;
            }
        }
        sb.append("\"");
        sb.append(LanceurDesCloudInformation.getJsonKeyModifActive(lanceurDes.getVersionMoteurDeJeu()));
        sb.append("\":\"");
        // Unlike the dice flags, the activation flag comes from the roller's current value.
        sb.append(lanceurDes.modificateursActives);
        sb.append("\",");

        sb.append("\"");
        sb.append(LanceurDesCloudInformation.getJsonKeyTypeModif(lanceurDes.getVersionMoteurDeJeu()));
        sb.append("\":\"");
        if (lanceurDes.modificateurDesLancerCourant != null) {
            sb.append(lanceurDes.modificateurDesLancerCourant.getId());
            sb.append("\",\"");
            sb.append(LanceurDesCloudInformation.getJsonKeyExtraModif(lanceurDes.getVersionMoteurDeJeu()));
            sb.append("\":\"");
            sb.append(lanceurDes.modificateurDesLancerCourant.getIdExtra());
        } else sb.append(-1);
        sb.append("\",");
        sb.append("\"");
        sb.append(LanceurDesCloudInformation.getJsonKeyNbModif(lanceurDes.getVersionMoteurDeJeu()));
        sb.append("\":\"");
        sb.append(lanceurDes.nbModificateursDisponibles);
        sb.append("\",");
        sb.append("\"");
        sb.append(LanceurDesCloudInformation.getJsonKeyPhasePresResultat(lanceurDes.getVersionMoteurDeJeu()));
        sb.append("\":\"");
        sb.append(true);
        sb.append("\"}");
        return sb.toString();
    }

    @Override
    protected String getNomInteractionEnAttenteDePublication() {
        // Name of the pending interaction; it throws if nothing has been posted or re-armed yet.
        return interactionEnAttenteDePublication.name();
    }

    @Override
    protected void surReceptionBroadcastPublicationInteraction(String messageErreur,
                                                               long temps, boolean succesPostInteraction,
                                                               String idCi) {
        // Runs the roller action that the just-published interaction stands for; on success the
        // cloud interaction is also marked as played, or prepared for saving at the end of the
        // roll.
        switch (interactionEnAttenteDePublication) {
            case ClicPourLancerLesDes:
                // Cleared before the success test, so a failed launch also discards the raw
                // values.
                mapResultsIntermediairesPourPartieEnLigne.clear();
                if (succesPostInteraction) {

                    // The launch animation is kept on screen for about a second after sending.
                    // Example: 300 ms elapsed gives a 700 ms delay; 950 ms elapsed is not under
                    // 900, so the animation ends at once.
                    long checkTimeApresPublication = Calendar.getInstance().getTimeInMillis();
                    long tempsEcoule = checkTimeApresPublication - timestampEnvoiInteraction;
                    majAEteJoueeCloudInteraction(idCi);
                    final long DUREE_SPINNER_MIN = 900;
                    if (tempsEcoule < DUREE_SPINNER_MIN) {
                        // The Timer task runs on the Timer's own thread, not the caller's.
                        Timer timer = new Timer();
                        long tempsARetarderAnim = 1000 - tempsEcoule;
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // The delayed task checks partieTerminee because the game may have
                                // ended while it waited.
                                if (!partieTerminee) {
                                    lanceurDes.terminerAnimationLancer(true,true);
                                }
                            }
                        }, tempsARetarderAnim);
                    } else {
                        lanceurDes.terminerAnimationLancer(true, true);
                    }
                    // Returns so the failure call below only runs when the launch was not
                    // published.
                    return;
                }
                lanceurDes.terminerAnimationLancerSurErreurPublicaton();
                break;
            case ClicActivationModificateurs:
                if (succesPostInteraction) {
                    // The true argument is the same value the start-up check passes when the
                    // interaction's origin is local.
                    lanceurDes.activerModificateurs(true);
                    majAEteJoueeCloudInteraction(idCi);
                } else lanceurDes.afficherErreurPublication();
                break;
            case ClicSurResultatDUnDe:
                if (succesPostInteraction) {
                    // Replays the click with the sprite, point and modifier count saved when it
                    // was posted or rebuilt from stored JSON.
                    lanceurDes.clicSurSpriteDesPourModifierResultat(spritesDesClique,
                            pointClique, nbModifUtilisesOrigine);
                    majAEteJoueeCloudInteraction(idCi);
                } else lanceurDes.afficherErreurPublication();
                break;
            case ClicPourTerminerLeLancer:
                if (succesPostInteraction) {
                    lanceurDes.demarrerAnimationSlideOut();
                    // The final validation is handed over for saving rather than only marked as
                    // played.
                    preparerCloudInteractionPourSauvegarde(lanceurDes.getMoteurGraphique(),
                            idCi);
                } else {
                    lanceurDes.afficherErreurPublication();
                }
                break;
        }
    }

    @Override
    protected void surResolutionIncoherence(GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence typeIncoherence) {
        // on n'a besoin d'action post résolution des incohérence pour la publication
        // de la cloudinteraction, donc on fait rien.
    }

    /**
     * Returns true only when no incoherence is found, letting initialization go on. Otherwise it
     * rebuilds or replays the stored interaction and returns false. For Type1 it re-arms the
     * interaction and hands it to the parent's resolution. For Type2 it plays the interaction
     * locally and marks it played.
     */
    @Override
    protected boolean verifierEtCorrigerCIEnIncoherence(MoteurGraphique moteurGraphique) {
        boolean poursuivreInitApresResolutionIncoherence = false;
        GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence typeIncoherence;
        StickyApp.logLocalEtFirebase(LOG_TAG, "GestInco - ",
                "LanceurDes : init, verif des incohérences");
        // The parent's check decides the incoherence type; Aucune means local and cloud
        // interactions agree.
        if ((typeIncoherence =
                verifierCoherenceInteractions()) != GestionnaireIncoherenceCloudInteractionLocale.
                TypeIncoherence.Aucune) {
            JSONObject jsonObject;
            CloudInteraction ciIncoherente =
                    recupererCIEnIncoherence();
            StickyApp.logLocalEtFirebase(LOG_TAG, "GestInco - ",
                    "CI en incohérence : " + ciIncoherente.getNomInteraction());
            LanceurDesCloudInformation.LanceurDesInteractionsDistante interactionDistanteIncoherente;
            // A null result means the stored interaction does not belong to the dice roller, and
            // nothing is done for it.
            if ((interactionDistanteIncoherente =
                    LanceurDesCloudInformation.LanceurDesInteractionsDistante
                            .estUneInteractionLanceurDes(ciIncoherente.getNomInteraction(),
                                    lanceurDes.getVersionMoteurDeJeu())) != null) {
                if (typeIncoherence == GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence.Type1) {
                    StickyApp.logLocalEtFirebase(LOG_TAG, "GestInco - ",
                            "incohérence type 1, lct procédure résolution...");
                    // Re-armed so the publication callback takes the right branch once the parent
                    // resolves the incoherence.
                    interactionEnAttenteDePublication = interactionDistanteIncoherente;
                    try {
                        jsonObject = new JSONObject(ciIncoherente.getJsonDonneesAssociees().getJson());
                        if (ciIncoherente.getNomInteraction().equals(ClicPourLancerLesDes.getJsonDataKey(lanceurDes.getVersionMoteurDeJeu()))) {
                            // A pending launch restarts its animation and restores the state
                            // written with the launch click.
                            lanceurDes.demarrerAnimationLancer();
                            decoderJsonEtatDuLancer(jsonObject);
                        } else if (ciIncoherente.getNomInteraction().equals(
                                ClicActivationModificateurs.getJsonDataKey(lanceurDes.getVersionMoteurDeJeu())
                        )) {

                        } else if (ciIncoherente.getNomInteraction().equals(
                                ClicSurResultatDUnDe.getJsonDataKey(lanceurDes.getVersionMoteurDeJeu())
                        )) {
                            // Only the nested result-click object is passed, matching the shape
                            // written by ecrireJsonClicSurResultatDUnDe.
                            recalculerAttributsAvantPostInteraction(jsonObject.getJSONObject(
                                    ClicSurResultatDUnDe.getJsonDataKey(lanceurDes.getVersionMoteurDeJeu())
                            ));
                        }
                        // Activation and final validation reach this call with no local
                        // preparation.
                        lancerResolutionIncoherenceType1();
                    } catch (JSONException e) {
                        // A stored payload that fails to parse stops initialization with an
                        // unchecked exception.
                        throw new RuntimeException("LanceurDesCLoudManager::verifierEtCorrigerCIEnIncoherence() - Type1 : erreur décodage json " + e.getMessage());
                    }
                } else if (typeIncoherence == GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence.Type2) {
                    StickyApp.logLocalEtFirebase(LOG_TAG, "GestInco - ",
                            "incohérence type 2, on joue l'interaction");
                    // Type2 plays the interaction locally; each branch then marks it played and
                    // stores it, except the final validation, which goes to the engine's save
                    // step.
                    if (ciIncoherente.getNomInteraction().equals(ClicPourLancerLesDes.getJsonDataKey(lanceurDes.getVersionMoteurDeJeu()))) {
                        // The second argument is true only when the interaction came from this
                        // device.
                        lanceurDes.terminerAnimationLancer(true,
                                ciIncoherente.getOrigineInteraction()
                                        .equals(CloudInteraction.OrigineCloudInteraction.Locale));
                        ciIncoherente.setaEteJouee();
                        CloudInteraction.getBox().put(ciIncoherente);

                    } else if (ciIncoherente.getNomInteraction().equals(ClicActivationModificateurs
                            .getJsonDataKey(lanceurDes.getVersionMoteurDeJeu()))) {
                        lanceurDes.activerModificateurs(
                                ciIncoherente.getOrigineInteraction().equals(CloudInteraction
                                        .OrigineCloudInteraction.Locale));
                        ciIncoherente.setaEteJouee();
                        CloudInteraction.getBox().put(ciIncoherente);
                    } else if (ciIncoherente.getNomInteraction().equals(
                            ClicSurResultatDUnDe.getJsonDataKey(lanceurDes.getVersionMoteurDeJeu())
                    )) {
                        try {
                            jsonObject = new JSONObject(ciIncoherente.getJsonDonneesAssociees().getJson());
                            // The saved click fields are rebuilt from the stored JSON before the
                            // click is replayed below.
                            recalculerAttributsAvantPostInteraction(jsonObject.getJSONObject(
                                    ClicSurResultatDUnDe.getJsonDataKey(lanceurDes.getVersionMoteurDeJeu())
                            ));
                        } catch (JSONException e) {
                            throw new RuntimeException("LanceurDesCLoudManager::verifierEtCorrigerCIEnIncoherence() - Type 2 : erreur décodage json " + e.getMessage());
                        }
                        lanceurDes.clicSurSpriteDesPourModifierResultat(spritesDesClique,
                                pointClique, nbModifUtilisesOrigine);
                        ciIncoherente.setaEteJouee();
                        CloudInteraction.getBox().put(ciIncoherente);
                    } else if (ciIncoherente.getNomInteraction().equals(
                            ClicPourTerminerLeLancer.getJsonDataKey(lanceurDes.getVersionMoteurDeJeu())
                    )) {
                        // Marked as played before being handed to the engine for saving, then the
                        // roller slides out.
                        ciIncoherente.setaEteJouee();
                        moteurGraphique.mettreCloudInteractionEnSauvegarde(ciIncoherente);
                        lanceurDes.demarrerAnimationSlideOut();
                    }
                }
            }
        } else {
            poursuivreInitApresResolutionIncoherence = true;
        }
        return poursuivreInitApresResolutionIncoherence;
    }

    /**
     * Rebuilds the saved click fields from a stored result-click object: the point, the first
     * sprite whose die matches the stored result, modified flag and type, and the roller's current
     * used-modifier count.
     */
    private void recalculerAttributsAvantPostInteraction(JSONObject jsonObject) throws JSONException {

        TypeDes typeDe = TypeDes.typeDesDepuisJSON(jsonObject.getString(
                LanceurDesCloudInformation.getJsonKeyTypeDe(lanceurDes.getVersionMoteurDeJeu())));
        String coord = jsonObject.getString(
                LanceurDesCloudInformation.getJsonKeyPtClique(lanceurDes.getVersionMoteurDeJeu()));
        // Parses the "x,y" text; a value without a comma throws ArrayIndexOutOfBoundsException.
        pointClique = new SPoint(
                Integer.parseInt(coord.split(",")[0]),
                Integer.parseInt(coord.split(",")[1])
        );
        String strRes = jsonObject.getString(LanceurDesCloudInformation.getJsonKeyResDes(lanceurDes.getVersionMoteurDeJeu()));
        // Integer.valueOf throws NumberFormatException on non-numeric text, which is not a
        // JSONException.
        int res = Integer.valueOf(strRes);
        String strBool = jsonObject.getString(LanceurDesCloudInformation.getJsonKeyDeEtaitModifie(lanceurDes.getVersionMoteurDeJeu()));
        Boolean estModifie = Boolean.valueOf(strBool);

        StringBuilder sb = new StringBuilder();
        sb.append("Rec CI ClicSurResultatDUnDe : ");
        sb.append("type ");
        sb.append(typeDe);
        sb.append(", res ").append(strRes);
        sb.append(", deEtaitMod ").append(strBool);
        StickyApp.logLocalEtFirebase(LOG_TAG, "GestInco - ", sb.toString());
        // Stops at the first match; if no sprite matches, spritesDesClique keeps its previous
        // value.
        for (Pair<SpritesDes, ?> p : lanceurDes.listeAssocSpritesTypeDe) {
            SpritesDes sprite = p.first;
            ResultatDe resultatDe = sprite.getResultatDe();
            if (resultatDe.getResultat() == res
                    && resultatDe.isResultatEstModifie() == estModifie
                    && resultatDe.getTypeDes() == typeDe) {
                spritesDesClique = sprite;
                break;
            }
        }

        // Taken from the roller as it is now, not from the stored JSON.
        nbModifUtilisesOrigine = lanceurDes.nbModificateursUtilises;
    }
}
