/*
 * Publishes the player's choices on the action-choice screen as cloud interactions and reacts to
 * the outcome. Each poster method first records the chosen action and the pending interaction kind
 * in two shared fields. It then builds a JSON payload whose keys depend on the engine version and
 * hands a CloudInteraction to the inherited posting logic. When the publication broadcast arrives,
 * the pending kind decides whether the interaction is marked played or prepared for saving, and
 * the screen is told of success or failure. When a stored interaction is found out of step with
 * local state, it is decoded and either replayed or played directly.
 */
package com.alvabex.fantasyracing.moteurgraphique.choixaction;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.decodeursjson.choixaction.ChoixActionDecodeurJson;
import com.alvabex.fantasyracing.cloudcode.decodeursjson.choixaction.ChoixActionInfosDecodeesJson;
import com.alvabex.fantasyracing.cloudcode.gestionincoherences.GestionnaireIncoherenceCloudInteractionLocale;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.cloudcode.localdata.JsonString;
import com.alvabex.fantasyracing.cloudcode.localdata.utils.ChoixActionCloudInformation;
import com.alvabex.fantasyracing.cloudcode.localdata.utils.SelectionneurCasesCloudInformation;
import com.alvabex.fantasyracing.cloudcode.localdata.utils.SelectionneurObjetCloudInformation;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.utils.InteractionCloudManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of one publication at a time: a post fills the two pending fields, and the
 * broadcast callback reads them and clears the chosen action. A second post before the broadcast
 * would overwrite what the first one set.
 */
public class AfficheurChoixActionCloudManager extends InteractionCloudManager {

    /**
     * Tag passed to every log call in the inconsistency check, so its entries can be told apart
     * from other screens' logs.
     */
    private static final String LOG_TAG = "AfficheurChoixActionCloudManager";

    /**
     * The screen this manager works for. It supplies the engine version, the player's object id,
     * the graphics engine and the selection state that is written into or restored from JSON.
     */
    AfficheurChoixAction afficheurChoixAction;

    /**
     * Kind of interaction last posted or being restored. It picks the branch in
     * surReceptionBroadcastPublicationInteraction and gives the name returned by
     * getNomInteractionEnAttenteDePublication.
     */
    ChoixActionCloudInformation.ChoixActionInteractionsDistante interactionEnAttenteDePublication;
    /**
     * Action behind the pending interaction. It is handed back to the screen on success or failure
     * and set to null once the broadcast has been handled.
     */
    ChoixActionCloudInformation.ChoixActionDisponibles choixActionEnPublication;

    /**
     * The graphics engine is taken from the screen itself, so the base class and this manager
     * always work on the same engine.
     */
    public AfficheurChoixActionCloudManager(AfficheurChoixAction afficheurChoixAction) {
        super(afficheurChoixAction.getMoteurGraphique());
        this.afficheurChoixAction = afficheurChoixAction;
    }

   /**
    * Posts a plain click on one of the action buttons. NeRienFaire gets its own interaction kind,
    * while Piece, Mouvement and Objet all share the delegation kind. The chosen action travels
    * only in the JSON value.
    */
   void posterInteractionClicSurAction(ChoixActionCloudInformation.ChoixActionDisponibles actionChoisie){


        // Stored before posting because the broadcast callback hands this action back to the
        // screen if publication fails.
        choixActionEnPublication = actionChoisie;

        String jsonClicSurActionSimple = ecrireJsonClicSurAction(actionChoisie);

        JsonString jsonClicSurAction = new JsonString();
        // The key/value pair is wrapped in braces to form a full object. For example, the result
        // is {"<clickKey>":"<actionName>"}, with both names taken from the current engine version.
        jsonClicSurAction.setJson("{" + jsonClicSurActionSimple + "}");

        switch (actionChoisie) {

            // Any value not listed below falls to default and leaves the previous pending kind in
            // place.
            case NeRienFaire:
                interactionEnAttenteDePublication = ChoixActionCloudInformation.ChoixActionInteractionsDistante.ClicSurActionNeRienFaire;
                break;

            case Piece:
            case Mouvement:
            case Objet:
                interactionEnAttenteDePublication = ChoixActionCloudInformation.ChoixActionInteractionsDistante.ClicSurActionDeDelegation;
                break;

            default:
                break;
        }

        // Kept in the inherited field so the base class knows which data key is awaiting
        // publication. The same key is passed to the CloudInteraction just below.
        jsonDataKeyInteractionEnAttenteDePublication =
                interactionEnAttenteDePublication.getJsonDataKey(afficheurChoixAction.getVersionMoteurDeJeu());

       // The interaction is tied to the current online game and to this player. Its type and data
       // key both come from the pending interaction kind.
       CloudInteraction nouvelleInteraction = new CloudInteraction(afficheurChoixAction.getMoteurGraphique()
                                                                                       .getIdPartieCouranteEnLigne(),
                                                                   afficheurChoixAction.objectIdJoueur,
                                                                   interactionEnAttenteDePublication
                                                                                    .getTypeCloudInteraction(),
                                                                   interactionEnAttenteDePublication
                                                                                    .getJsonDataKey(afficheurChoixAction.getVersionMoteurDeJeu()),
                                                                   jsonClicSurAction
                                                                   );

        posterCloudInteraction(nouvelleInteraction);

    }

     /**
      * Posts the validation of a non-object action, and also of an object when it is replayed
      * automatically. No owner or character index is supplied here, so null and 0 are written if
      * an object is still marked for publication.
      */
     void posterInteractionClicPourValidationAction(ChoixActionCloudInformation.ChoixActionDisponibles actionChoisie,
                                                           boolean estUneInteractionAutomatique){

        choixActionEnPublication = actionChoisie;

        // Passing a null String to StringBuilder.append writes the text null. So with an object
        // pending, the payload carries "idProp":"null" and "indexPers":"0".
        String jsonClicSurAction = ecrireJsonClicPourValidactionAction(actionChoisie, null, 0);
        JsonString json = new JsonString();
        json.setJson("{" + jsonClicSurAction + "}");

        interactionEnAttenteDePublication = ChoixActionCloudInformation.ChoixActionInteractionsDistante.ClicPourValidationAction;

        jsonDataKeyInteractionEnAttenteDePublication =
                interactionEnAttenteDePublication.getJsonDataKey(afficheurChoixAction.getVersionMoteurDeJeu());

        CloudInteraction nouvelleInteraction = new CloudInteraction(afficheurChoixAction.getMoteurGraphique()
                                                                                        .getIdPartieCouranteEnLigne(),
                                                                    afficheurChoixAction.objectIdJoueur,
                                                                    interactionEnAttenteDePublication
                                                                                    .getTypeCloudInteraction(),
                                                                    interactionEnAttenteDePublication
                                                                                    .getJsonDataKey(afficheurChoixAction.getVersionMoteurDeJeu()),
                                                                    json);

        // The automatic flag is set on the interaction itself, which keeps player clicks apart
        // from automatic plays.
        nouvelleInteraction.setEstUneInteractionAutomatique(estUneInteractionAutomatique);

        posterCloudInteraction(nouvelleInteraction);
    }

    /**
     * Validates an object action and records the owner of the selected piece's object and the
     * character index. The action is forced to Objet whatever the screen last chose.
     */
    void posterInteractionClicPourValidationActionObjet(String idProprietairePieceObjetSelectionne,
                                                        int indexPerso, boolean estUneInteractionAutomatique){

        choixActionEnPublication = ChoixActionCloudInformation.ChoixActionDisponibles.Objet;

        // The object itself is not a parameter. It is read from the screen's objetEnPublication
        // inside the JSON writer, so that field must be set before this call.
        String jsonClicSurAction = ecrireJsonClicPourValidactionAction(choixActionEnPublication,
                                                                            idProprietairePieceObjetSelectionne,
                                                                            indexPerso);
        JsonString json = new JsonString();
        json.setJson("{" + jsonClicSurAction + "}");

        interactionEnAttenteDePublication = ChoixActionCloudInformation.ChoixActionInteractionsDistante.ClicPourValidationAction;

        jsonDataKeyInteractionEnAttenteDePublication =
                interactionEnAttenteDePublication.getJsonDataKey(afficheurChoixAction.getVersionMoteurDeJeu());

        CloudInteraction nouvelleInteraction = new CloudInteraction(afficheurChoixAction.getMoteurGraphique()
                                                                                        .getIdPartieCouranteEnLigne(),
                                                                    afficheurChoixAction.objectIdJoueur,
                                                                    interactionEnAttenteDePublication
                                                                                    .getTypeCloudInteraction(),
                                                                    interactionEnAttenteDePublication
                                                                                    .getJsonDataKey(afficheurChoixAction.getVersionMoteurDeJeu()),
                                                                    json);

        nouvelleInteraction.setEstUneInteractionAutomatique(estUneInteractionAutomatique);

        posterCloudInteraction(nouvelleInteraction);
    }

    /**
     * Returns a bare "key":"value" pair without braces. Each caller wraps it, so it can be placed
     * at the top level of the payload.
     */
    private String ecrireJsonClicSurAction(ChoixActionCloudInformation.ChoixActionDisponibles actionChoisie){

        return "\"" + ChoixActionCloudInformation.getJsonKeyClicSurAction(afficheurChoixAction.getVersionMoteurDeJeu())
                        + "\":\"" + actionChoisie.getJsonNomAction(afficheurChoixAction.getVersionMoteurDeJeu()) +"\"";
    }

    /**
     * Builds "validationKey":{...} with three entries: the action name, the preselected object and
     * the preselected square. All values are written as JSON strings, numbers and the
     * missing-value marker included.
     */
    private String ecrireJsonClicPourValidactionAction(ChoixActionCloudInformation.ChoixActionDisponibles actionChoisie,
                                                              String idProprietairePieceObjetSelectionne, int indexPerso){

        StringBuilder builder = new StringBuilder();

        // The outer key is the validation interaction's own data key, so the decoder finds the
        // nested object under the same name as the interaction.
        builder.append("\"").append(ChoixActionCloudInformation.ChoixActionInteractionsDistante.ClicPourValidationAction
                                                               .getJsonDataKey(afficheurChoixAction.getVersionMoteurDeJeu()))
                            .append("\":")
                .append("{");

        // The trailing comma is always needed, because the object entry always follows.
        builder.append("\"").append(ChoixActionCloudInformation.getJsonKeyClicSurAction(afficheurChoixAction.getVersionMoteurDeJeu()))
                    .append("\":")
                    .append("\"")
                        .append(actionChoisie.getJsonNomAction(afficheurChoixAction.getVersionMoteurDeJeu()))
                    .append("\",");

        builder.append("\"").append(ChoixActionCloudInformation.getJsonKeyObjetPreselectionne(afficheurChoixAction.getVersionMoteurDeJeu()))
                    .append("\":\"");

                // A missing object is written as the string "null", followed by the opening quote
                // of the square key. When an object is present, its key plus idProp and indexPers
                // are written instead, and they end the same way.
                if(afficheurChoixAction.objetEnPublication == null){
                    builder.append("null\",\"");
                }else{
                    // The character index is quoted, so it is sent as text. For example, an index
                    // of 2 becomes "indexPers":"2".
                    builder.append(afficheurChoixAction.objetEnPublication.getJsonDataKey())
                                                                          .append("\",\"")

                                    .append("idProp")
                                    .append("\":\"")
                                    .append(idProprietairePieceObjetSelectionne)
                                    .append("\",\"")

                                    .append("indexPers")
                                    .append("\":\"")
                                    .append(indexPerso)
                                    .append("\",\"");
                }

                // The opening quote of this key was already written by whichever object branch ran
                // above.
                builder.append(ChoixActionCloudInformation.getJsonKeyCasePreselectionnee(afficheurChoixAction.getVersionMoteurDeJeu()))
                    .append("\":\"");

                    // Coordinates are joined as "x,y". A square at x 3 and y 5 gives "3,5", and no
                    // selected square gives "null".
                    CaseSelectionnableInformations caseSel = afficheurChoixAction.caseSelectionnee;

                    if(caseSel == null){
                        builder.append("null\"");
                    }else{
                        builder.append(caseSel.getCoordonneesCase().getX())
                               .append(",")
                               .append(caseSel.getCoordonneesCase().getY())
                               .append("\"");
                    }

        // Closes only the nested object. The caller adds the outer braces, so the full payload is
        // {"validationKey":{...}}.
        builder.append("}");

        return builder.toString();
    }

    /**
     * Reads the action from a click payload using this engine version's key names. It is the
     * counterpart of ecrireJsonClicSurAction.
     */
    public ChoixActionInfosDecodeesJson decoderJsonClicSurAction(JSONObject jsonObject) throws JSONException {
        return ChoixActionDecodeurJson.decoderJsonClicSurAction(jsonObject, afficheurChoixAction.getVersionMoteurDeJeu());
    }

    /**
     * Reads action, object and square from a validation payload using this engine version's keys.
     * It is the counterpart of ecrireJsonClicPourValidactionAction.
     */
    public ChoixActionInfosDecodeesJson decoderJsonClicPourValidationAction(JSONObject jsonObject) throws JSONException {
        return ChoixActionDecodeurJson.decoderJsonClicPourValidationAction(jsonObject, afficheurChoixAction.getVersionMoteurDeJeu());
    }

    @Override
    protected String getNomInteractionEnAttenteDePublication() {
        // Returns the enum constant name, not the version-dependent JSON data key used when
        // posting.
        return interactionEnAttenteDePublication.name();
    }

    @Override
    protected void surReceptionBroadcastPublicationInteraction(String nomAction, long scId,
                                                               boolean succes, String CI_ObjectId) {
        // The branch follows what this manager last posted or restored, not the nomAction
        // parameter.
        switch (interactionEnAttenteDePublication){

            case ClicSurActionNeRienFaire:
            case ClicSurActionDeDelegation:

                // A click only needs to be marked as played once published. The screen then moves
                // on to the next step for the chosen button.
                if(succes) {
                    majAEteJoueeCloudInteraction(CI_ObjectId);
                    afficheurChoixAction.interactionClicSurActionPostee();
                }else{
                    afficheurChoixAction
                            .surErreurDePublication(choixActionEnPublication);
                }

                break;

            case ClicPourValidationAction:

                // A validation is prepared for saving instead of only marked played. The action is
                // passed back so the screen knows which action was confirmed.
                if(succes) {
                    preparerCloudInteractionPourSauvegarde(afficheurChoixAction.getMoteurGraphique(), CI_ObjectId);
                    afficheurChoixAction
                            .interactionClicPourValidationActionPostee(choixActionEnPublication);
                }else{
                    afficheurChoixAction
                            .surErreurDePublication(choixActionEnPublication);
                }

                break;

            default:
                break;

        }

        // Cleared after every broadcast, successful or not, so a later broadcast cannot reuse this
        // action.
        choixActionEnPublication = null;
    }

    @Override
    protected void surResolutionIncoherence(GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence typeIncoherence) {

    }

    /**
     * Returns true when no inconsistency is found, or when a stored click was played directly. It
     * returns false after any other handling. It throws when the stored interaction belongs to no
     * screen that can be active given the preselected button.
     */
    @Override
    protected boolean verifierEtCorrigerCIEnIncoherence(MoteurGraphique moteurGraphique) {

        boolean resultat = true;

        StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - GestInco - ",
                                     "AfficheurChoixAction : init, verif des incohérences");

        // Checking must come first, because recupererCIEnIncoherence is only called once an
        // inconsistency other than Aucune has been found.
        GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence typeIncoherence = verifierCoherenceInteractions();
        
        if(typeIncoherence != GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence.Aucune){

            // The stored interaction is matched against the three kinds this screen can post. If
            // it is not one of them, the preselected button decides which selector should own it.
            CloudInteraction ci = recupererCIEnIncoherence();

            StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - GestInco - ",
                                         "CI en incohérence : " + ci.getNomInteraction());

            //  On regarde si c'est une interaction d'AfficheurChoixAction qui est en cause
            ChoixActionCloudInformation.ChoixActionInteractionsDistante choixActionInteraction = ChoixActionCloudInformation.ChoixActionInteractionsDistante.estUneInteractionChoixAction(
                                                                                                    ci.getNomInteraction(), afficheurChoixAction.getVersionMoteurDeJeu());

            //  Si oui, on résout
            if(choixActionInteraction != null) {

                //  incohérence de type 1 : la CI a bien été enregistrée mais on ne l'a pas encore jouée
                //  on rejoue le comportement d'origine
                if (typeIncoherence ==  GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence.Type1) {

                    StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - GestInco - ",
                                                 "incohérence type 1, lct procédure résolution...");

                    // Restores the pending kind and, below, the chosen action, button index and
                    // selection. This gives the same state a fresh post would have left behind for
                    // this stored interaction.
                    interactionEnAttenteDePublication = choixActionInteraction;

                    try {

                        //  Clic sur une action
                        JSONObject jsonObjet = new JSONObject(ci.getJsonDonneesAssociees().getJson());

                        // Button indexes used throughout are 1 for Objet, 2 for Piece, 3 for
                        // Mouvement and 4 for NeRienFaire. NeRienFaire is recognised by the
                        // interaction name alone, without decoding its JSON.
                        if(ci.getNomInteraction().equals(ChoixActionCloudInformation.ChoixActionInteractionsDistante.ClicSurActionNeRienFaire
                                                                    .getJsonDataKey(afficheurChoixAction.getVersionMoteurDeJeu()))){

                            afficheurChoixAction.partieEnLigne_indexBoutonAppuye = 4;
                            choixActionEnPublication = ChoixActionCloudInformation.ChoixActionDisponibles.NeRienFaire;

                        }else if(ci.getNomInteraction().equals(ChoixActionCloudInformation.ChoixActionInteractionsDistante.ClicSurActionDeDelegation
                                                                          .getJsonDataKey(afficheurChoixAction.getVersionMoteurDeJeu()))){

                            // A delegation click shares one interaction name across three actions,
                            // so the action must be decoded from the payload.
                            ChoixActionInfosDecodeesJson infosJson = decoderJsonClicSurAction(jsonObjet);

                            switch (infosJson.getActionDecodee()){

                                case Objet:

                                    afficheurChoixAction.partieEnLigne_indexBoutonAppuye = 1;
                                    choixActionEnPublication = ChoixActionCloudInformation.ChoixActionDisponibles.Objet;

                                    break;
                                case Piece:

                                    afficheurChoixAction.partieEnLigne_indexBoutonAppuye = 2;
                                    choixActionEnPublication = ChoixActionCloudInformation.ChoixActionDisponibles.Piece;

                                    break;
                                case Mouvement:

                                    afficheurChoixAction.partieEnLigne_indexBoutonAppuye = 3;
                                    choixActionEnPublication = ChoixActionCloudInformation.ChoixActionDisponibles.Mouvement;

                                    break;
                            }

                        }else if(ci.getNomInteraction().equals(ChoixActionCloudInformation.ChoixActionInteractionsDistante.ClicPourValidationAction
                                                                        .getJsonDataKey(afficheurChoixAction.getVersionMoteurDeJeu()))){

                            // Validation payloads carry the selection. It is put back on the
                            // screen: the object for Objet, the matching square for Piece or
                            // Mouvement.
                            ChoixActionInfosDecodeesJson infosJson = decoderJsonClicPourValidationAction(jsonObjet);

                            switch (infosJson.getActionDecodee()){

                                case Objet:

                                    afficheurChoixAction.objetEnPublication = infosJson.getObjetSelectionne();
                                    choixActionEnPublication = ChoixActionCloudInformation.ChoixActionDisponibles.Objet;

                                    break;
                                case Piece:
                                case Mouvement:

                                    CaseSelectionnableInformations caseSelectionnableInfos = null;
                                    List<CaseSelectionnableInformations> listeIdsCase;

                                    // Piece squares come from the passive-object list and
                                    // Mouvement squares from the movement list. Both are loaded by
                                    // id from the same store.
                                    if(infosJson.getActionDecodee().equals(ChoixActionCloudInformation.ChoixActionDisponibles.Piece)){
                                        choixActionEnPublication = ChoixActionCloudInformation.ChoixActionDisponibles.Piece;
                                        listeIdsCase = CaseSelectionnableInformations.getBox()
                                                            .get(afficheurChoixAction
                                                                            .choixPourAction
                                                                            .listeIdsCaseSelectionnablePourUtilisationObjetPassif);
                                    }else{
                                        choixActionEnPublication = ChoixActionCloudInformation.ChoixActionDisponibles.Mouvement;
                                        listeIdsCase = CaseSelectionnableInformations.getBox()
                                                            .get(afficheurChoixAction
                                                                            .choixPourAction
                                                                            .listeIdsCaseSelectionnablePourActionDeplacement);
                                    }

                                    // Linear search on coordinates. If no square matches,
                                    // caseSelectionnee is set to null rather than keeping an older
                                    // value.
                                    for (CaseSelectionnableInformations caseSel : listeIdsCase) {

                                        if (caseSel.getCoordonneesCase().equals(infosJson.getCaseSelectionnee())) {
                                            caseSelectionnableInfos = caseSel;
                                            break;
                                        }
                                    }

                                    afficheurChoixAction.caseSelectionnee = caseSelectionnableInfos;

                                    break;
                                case NeRienFaire:
                                    choixActionEnPublication = ChoixActionCloudInformation.ChoixActionDisponibles.NeRienFaire;
                                    break;
                            }

                        }

                        // Reached only when decoding succeeded. On a JSONException the trace is
                        // printed, this call is skipped and false is returned.
                        lancerResolutionIncoherenceType1();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                //  incohérence de type 2 : on joue l'interaction et on la marque comme jouée
                else if (typeIncoherence ==  GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence.Type2) {

                    // Unlike type 1, nothing is republished here. The stored interaction is
                    // replayed on the screen and its state is updated locally.
                    StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - GestInco - ",
                                                 "incohérence type 2, on joue l'interaction");

                    //  Clic sur une action
                    if(ci.getNomInteraction().equals(ChoixActionCloudInformation.ChoixActionInteractionsDistante.ClicSurActionNeRienFaire
                                                                 .getJsonDataKey(afficheurChoixAction.getVersionMoteurDeJeu()))
                       || ci.getNomInteraction().equals(ChoixActionCloudInformation.ChoixActionInteractionsDistante.ClicSurActionDeDelegation
                                                                    .getJsonDataKey(afficheurChoixAction.getVersionMoteurDeJeu()))) {

                        try {

                            JSONObject jsonObjet = new JSONObject(ci.getJsonDonneesAssociees().getJson());

                            ChoixActionInfosDecodeesJson infosJson = decoderJsonClicSurAction(jsonObjet);

                            // The decoded action sets the button index with the same mapping as in
                            // type 1, including 4 for NeRienFaire.
                            switch (infosJson.getActionDecodee()){
                                case Objet:
                                    afficheurChoixAction.partieEnLigne_indexBoutonAppuye = 1;
                                    break;
                                case Piece:
                                    afficheurChoixAction.partieEnLigne_indexBoutonAppuye = 2;
                                    break;
                                case Mouvement:
                                    afficheurChoixAction.partieEnLigne_indexBoutonAppuye = 3;
                                    break;
                                case NeRienFaire:
                                    afficheurChoixAction.partieEnLigne_indexBoutonAppuye = 4;
                                    break;
                            }

                            // The screen is notified before the interaction is marked played and
                            // stored.
                            afficheurChoixAction.interactionClicSurActionPostee();

                            ci.setaEteJouee();

                            CloudInteraction.getBox().put(ci);

                            // This is the only inconsistent case that returns true. Every other
                            // path ends with resultat set to false.
                            return resultat;

                        } catch (JSONException e) {

                            throw new RuntimeException("AfficheurChoixAction : erreur rejeu CI locale incoherente type 2 : " + e.getMessage());
                        }

                    }

                    //  Clic pour validation action
                    else if(ci.getNomInteraction().equals(ChoixActionCloudInformation.ChoixActionInteractionsDistante.ClicPourValidationAction
                                                                     .getJsonDataKey(afficheurChoixAction.getVersionMoteurDeJeu()))){

                        try {

                            // on la passe en sauvegardée
                            ci.setaEteJouee();
                            // The interaction is marked played and handed to the engine for saving
                            // before its JSON is decoded. A decoding failure therefore throws
                            // after that change has been made.
                            moteurGraphique.mettreCloudInteractionEnSauvegarde(ci);

                            JSONObject jsonObjet = new JSONObject(ci.getJsonDonneesAssociees().getJson());

                            ChoixActionInfosDecodeesJson infosJson = decoderJsonClicPourValidationAction(jsonObjet);

                            ChoixActionCloudInformation.ChoixActionDisponibles actionDecodee = null;

                            // Converts the decoded action into the ChoixActionDisponibles value
                            // the screen expects. A value not listed leaves it null.
                            switch (infosJson.getActionDecodee()){
                                case Objet:
                                    actionDecodee = ChoixActionCloudInformation.ChoixActionDisponibles.Objet;
                                    break;
                                case Piece:
                                    actionDecodee = ChoixActionCloudInformation.ChoixActionDisponibles.Piece;
                                    break;
                                case Mouvement:
                                    actionDecodee = ChoixActionCloudInformation.ChoixActionDisponibles.Mouvement;
                                    break;
                                case NeRienFaire:
                                    actionDecodee = ChoixActionCloudInformation.ChoixActionDisponibles.NeRienFaire;
                                    break;
                            }

                            afficheurChoixAction.interactionClicPourValidationActionPostee(actionDecodee);

                        } catch (JSONException e) {

                            throw new RuntimeException("AfficheurChoixAction : erreur rejeu CI locale incoherente type 2 : " + e.getMessage());
                        }

                    }
                }

            }else if(afficheurChoixAction.indexBoutonActuellementPreselectionne == 3
                   || afficheurChoixAction.indexBoutonActuellementPreselectionne == 2){

                SelectionneurCasesCloudInformation.SelectionneurCasesInteractionsDistante interactionSelectionneurCases =
                        SelectionneurCasesCloudInformation.SelectionneurCasesInteractionsDistante.estUneInteractionSelectionneurCases(
                                ci.getNomInteraction(), afficheurChoixAction.getVersionMoteurDeJeu());

                if(interactionSelectionneurCases == null){

                    throw new RuntimeException("AfficheurChoixAction : verifierEtCorrigerCIEnIncoherence CI incoherente " +
                                               "récupérée ne concerne le pas : "
                                               + ci.getNomInteraction()
                                               + " / "
                                               + ci.getObjectId());
                }

            }else if(afficheurChoixAction.indexBoutonActuellementPreselectionne == 1){

                SelectionneurObjetCloudInformation.SelectionneurObjetInteractionsDistante interactionSelectionneurObjet =
                        SelectionneurObjetCloudInformation.SelectionneurObjetInteractionsDistante.estUneInteractionChoixObjet(
                                ci.getNomInteraction(), afficheurChoixAction.getVersionMoteurDeJeu());

                if(interactionSelectionneurObjet == null){

                    throw new RuntimeException("AfficheurChoixAction : verifierEtCorrigerCIEnIncoherence CI incoherente " +
                            "récupérée ne concerne le pas : "
                            + ci.getNomInteraction()
                            + " / "
                            + ci.getObjectId());
                }

            }else{

                // With any other preselected button, an interaction that is not this screen's
                // cannot belong to any sub-screen, so processing stops.
                throw new RuntimeException("AfficheurChoixAction : verifierEtCorrigerCIEnIncoherence CI incoherente " +
                                            "récupérée ne concerne le pas : "
                                            + ci.getNomInteraction()
                                            + " / "
                                            + ci.getObjectId());
            }

            // Set after any handled inconsistency except the type 2 click, which has already
            // returned true.
            resultat = false;
        }

        return resultat;
    }
}
