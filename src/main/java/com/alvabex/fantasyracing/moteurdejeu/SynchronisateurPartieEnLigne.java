/*
 * Rebuilds an online race's local game state by replaying, through the game engine, the remote
 * interactions stored in the local ObjectBox database. synchroniserPartieEnLigne loads the
 * unplayed remote interactions of the current game and optionally trims the newest ones. It then
 * marks which ones must actually be replayed and walks them in server-timestamp order. For each
 * replayed interaction, jouerPartieJusquaInteraction steps the engine until a step asks the player
 * for input. A handler chosen by the kind of request (dice, cell, action, horn, path) then feeds
 * the decoded choice back to the engine. Every step produced is collected in the returned
 * ResultatsStepJeuSynchroPartie, and a step still waiting on the final interaction is left in
 * resultatPostSynchronisation. The handlers read the shared listeCloudInteractionAJouer and
 * indexInteraction fields, so they are only meaningful while the main loop is running.
 */
package com.alvabex.fantasyracing.moteurdejeu;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.decodeursjson.choixaction.ChoixActionDecodeurJson;
import com.alvabex.fantasyracing.cloudcode.decodeursjson.choixaction.ChoixActionInfosDecodeesJson;
import com.alvabex.fantasyracing.cloudcode.decodeursjson.choixklaxon.ChoixKlaxonDecodeurJson;
import com.alvabex.fantasyracing.cloudcode.decodeursjson.choixklaxon.ChoixKlaxonInfosDecodeesJson;
import com.alvabex.fantasyracing.cloudcode.decodeursjson.lanceurdes.LanceurDesDecodeurJson;
import com.alvabex.fantasyracing.cloudcode.decodeursjson.lanceurdes.LanceurDesInfosDecodeesJson;
import com.alvabex.fantasyracing.cloudcode.decodeursjson.selectionneurcases.SelectionneurCasesDecodeurJson;
import com.alvabex.fantasyracing.cloudcode.decodeursjson.selectionneurcases.SelectionneurCasesInfosDecodees;
import com.alvabex.fantasyracing.cloudcode.decodeursjson.selectionneurchemin.SelectionneurCheminDecodeurJson;
import com.alvabex.fantasyracing.cloudcode.decodeursjson.selectionneurchemin.SelectionneurCheminInfosDecodees;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction_;
import com.alvabex.fantasyracing.cloudcode.localdata.utils.ChoixActionCloudInformation;
import com.alvabex.fantasyracing.cloudcode.localdata.utils.ChoixKlaxonCloudInformation;
import com.alvabex.fantasyracing.cloudcode.localdata.utils.LanceurDesCloudInformation;
import com.alvabex.fantasyracing.cloudcode.localdata.utils.SelectionneurCasesCloudInformation;
import com.alvabex.fantasyracing.cloudcode.localdata.utils.SelectionneurCheminCloudInformation;
import com.alvabex.fantasyracing.cloudcode.localdata.utils.SelectionneurObjetCloudInformation;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatsStepJeuSynchroPartie;

import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one engine reference plus per-run state. A new run overwrites the list, index and
 * post-sync result, while the boolean flags below keep whatever earlier runs on the same instance
 * set.
 */
public class SynchronisateurPartieEnLigne {
    private static final String LOG_TAG = "SynchronisateurPartieEnLigne";

    /**
     * Every replayed choice and every simulated end-of-animation callback goes through this
     * engine. Its current game's onlineId also scopes all database queries here.
     */
    StickyMoteur stickyMoteur;
    /**
     * Interactions to replay, in ascending server timestamp once loaded. The list is replaced at
     * the start of each run and may be narrowed to a prefix by the trimming helpers.
     */
    List<CloudInteraction> listeCloudInteractionAJouer = new ArrayList<>();
    /**
     * Reset to null at the start of each run and set only by handlers that require their
     * interaction to be the last one. If it is already non-null when another synchronization
     * interaction comes up, the main loop throws.
     */
    ResultatStepJeu resultatPostSynchronisation; // si un StepJeu a été calculé après la dernière interaction Online, il est contenu dans cette variable afin d'être joué par le moteur de jeu.
    /**
     * Position of the interaction being replayed. The action handler reads it to look ahead in the
     * list and to check whether the current interaction is the last one.
     */
    int indexInteraction;

    /**
     * Each flag turns true once the matching handler has actually applied a decoded choice to the
     * engine. They are only read to build the summary log at the end of synchroniserPartieEnLigne.
     */
    boolean interactionLancerDeDesJouee = false;
    boolean interactionSelectionCaseJouee = false;
    boolean interactionSelectionCheminJouee = false;
    boolean interactionChoixActionPieceJouee = false;
    boolean interactionChoixActionMvtJouee = false;
    boolean interactionChoixActionObjJouee = false;
    boolean interactionChoixActionDormirJouee = false;
    boolean interactionChoixKlaxonUtiliseJouee = false;
    boolean interactionChoixKlaxonNonUtiliseJouee = false;

    /**
     * Set when jouerPartieJusquaInteraction simulates the graphical engine's end-of-animation
     * callback of that kind. They too are only used for the final summary log.
     */
    boolean retourMGDepCameraJoue = false;
    boolean retourMGDepJoueurJoue = false;
    boolean retourMGDepObjetJoue = false;
    boolean retourMGChocsSurCasesJoues = false;

    /**
     * Package-private; the engine passes itself in so replayed choices can be pushed back into it.
     */
    SynchronisateurPartieEnLigne(StickyMoteur stickyMoteur){
        this.stickyMoteur = stickyMoteur;
    }

    /**
     * Decides which interactions are replayed through the engine and which are only marked as
     * played, then persists the whole list. Every FinDInteraction and the last element are
     * synchronization interactions, and every other element is reset to false. The latest
     * InteractionDeDelegation with no FinDInteraction after it is also promoted. Example:
     * [Intermediaire, Delegation, Intermediaire] gives false, true, true. [Delegation, Fin,
     * Intermediaire] gives false, true, true because the Fin follows the delegation. An empty list
     * sets nothing and stores nothing.
     */
    private void calculerInteractionsDeSynchronisation(List<CloudInteraction> listeInteractions) {
        CloudInteraction derniereCIType3 = null;
        // True once a FinDInteraction has been seen after the latest delegation. It is cleared
        // again whenever a newer delegation appears.
        boolean finDInteractionDansCirApres = false;
        for (int i = 0; i < listeInteractions.size(); i++) {
            CloudInteraction cloudInteractionCourante = listeInteractions.get(i);

            // Both a FinDInteraction and the list's last element always become synchronization
            // interactions, whatever their type.
            if (cloudInteractionCourante.getTypeInteraction() == CloudInteraction.TypeCloudInteraction.FinDInteraction
                    || (i == listeInteractions.size() - 1)) {
                // une CI de fin d'interaction ou la dernière CI de la liste est toujours de synchronisation
                cloudInteractionCourante.setInteractionDeSynchronisation(true);
                // Only a Fin that comes after at least one delegation cancels that delegation's
                // promotion. A Fin before any delegation leaves the flag untouched.
                if (cloudInteractionCourante.getTypeInteraction() == CloudInteraction.TypeCloudInteraction.FinDInteraction
                        && derniereCIType3 != null) {
                    finDInteractionDansCirApres = true;
                }

            } else {
                // Writes false explicitly, so a value persisted by an earlier run is overwritten
                // when the list is stored below.
                cloudInteractionCourante.setInteractionDeSynchronisation(false);
            }

            // Checked after the first branch, so a delegation that is also the last element is
            // both marked and remembered here. Any Fin seen before it no longer counts.
            if (cloudInteractionCourante.getTypeInteraction() == CloudInteraction.TypeCloudInteraction.InteractionDeDelegation) {
                // si trouve une 3 après une 3(sans Fin après cette 3) alors ça ne sera pas la dernière
                finDInteractionDansCirApres = false;
                derniereCIType3 = cloudInteractionCourante;
            }

        }

        // la dernière CI de délégation qui n'est suivie d'aucune fin d'interaction devient de synchronisation
        if (derniereCIType3 != null && !finDInteractionDansCirApres) {
            // Promotes the remembered delegation only when no Fin followed it. A delegation that
            // was the last element is already true, so this changes nothing for it.
            derniereCIType3.setInteractionDeSynchronisation(true);
        }

        // Stores every element in one batch, so the synchronization flags computed above are saved
        // along with the entities.
        CloudInteraction.getBox().put(listeInteractions);
    }

    /**
     * Cuts the list just before the 11th FinDInteraction counted from the newest end, so the last
     * stretch of the game is left unreplayed. Example: with 50 entries, if the 11th Fin from the
     * end is the 20th entry visited backwards, it sits at index 50 - 20 = 30. The result is
     * subList(0, 30): indices 0 to 29 are kept, and that Fin and everything after it are dropped.
     * With fewer than 11 Fins, or when that Fin is the very first entry, nothing is kept.
     */
    private void supprimerDernieresCI() {
        // Reversed in place so that counting starts from the newest interaction.
        Collections.reverse(listeCloudInteractionAJouer);
        int nbFinsDInteraction = 0;
        int nbCIparcourues = 0;
        int indexFinalDecoupage = 0;
        for (CloudInteraction cloudInteractionCourante : listeCloudInteractionAJouer){
            nbCIparcourues++;
            if (cloudInteractionCourante.getTypeInteraction() == CloudInteraction.TypeCloudInteraction.FinDInteraction){
                nbFinsDInteraction++;
                // The scan stops at the 11th end-of-interaction found, and the cut index is
                // converted back to the original ascending order.
                if (nbFinsDInteraction == 11){
                    indexFinalDecoupage = (listeCloudInteractionAJouer.size() - nbCIparcourues);
                    break;
                }
            }
        }

        // Restores ascending order before slicing, so that subList keeps the oldest entries.
        Collections.reverse(listeCloudInteractionAJouer);

        // The logged number is the count of end-of-interaction entries met during the backward
        // scan, at most 11.
        StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", "supp dern CI pour replay, nb supp : " + nbFinsDInteraction);
        // indexFinalDecoupage stays 0 both when the 11th Fin is never found and when it is the
        // first entry; either way the list is emptied.
        if (indexFinalDecoupage > 0){
            listeCloudInteractionAJouer = listeCloudInteractionAJouer.subList(0, indexFinalDecoupage);
        }
        else {
            // on a pas trouvé la 11e fin d'interaction : on vide la liste.
            listeCloudInteractionAJouer.clear();
        }
    }


    /**
     * Replays a path choice against a step that offers cells selectable by path. A cursor click is
     * only accepted as the final interaction and leaves the step pending for the engine. A
     * validation decodes the chosen path, checks that its final cell is one of the step's
     * selectable cells, hands the path to the engine and clears the path request from the step.
     * Any name that is not a path-selector interaction, or a path failing the check, throws.
     */
    private void jouerInteractionSelectionChemin(CloudInteraction cloudInteraction, ResultatStepJeu resultatStepJeupostSynchro, boolean cloudInteractionEstLaDerniere){
        // Interaction names are matched against the engine version, so the same stored name may
        // map differently depending on stickyMoteur.getVersionMoteur(); null means no match.
        SelectionneurCheminCloudInformation.SelectionneurCheminInteractionsDistante action = SelectionneurCheminCloudInformation.SelectionneurCheminInteractionsDistante.estUneInteractionSelectionneurChemin(
                cloudInteraction.getNomInteraction(), stickyMoteur.getVersionMoteur());
        if (action != null){

            StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", "CI : " + action + " pour phase d'action");

            switch (action){
                /**
                 * Chaque déplacement de curseur à chaque fois qu'on selectionne une case pour le chemin
                 */
                case ClicSurCasePourChemin:
                    //unité : dernière CI
                    if (!cloudInteractionEstLaDerniere){
                        // A cursor move has no lasting effect on the game, so it is only
                        // meaningful as the very last interaction, where it restores the pending
                        // selection.
                        throw new RuntimeException("CI n'est pas la dernière : " + cloudInteraction.getObjectId() + " : " + cloudInteraction.getNomInteraction());
                    }

                    // The step becomes the post-sync result that the engine shows again, tied to
                    // this interaction's local database id.
                    resultatPostSynchronisation = resultatStepJeupostSynchro;
                    resultatStepJeupostSynchro.idCloudInteractionDonneesAssociees = cloudInteraction.getId();
                    break;

                /**
                 * Clic sur le bouton "valider le chemin"
                 */
                case ClicPourValidationChemin:
                    try {
                        // The JSON payload carries the whole path chosen by the remote player.
                        // Parsing errors are turned into a RuntimeException below.
                        SelectionneurCheminInfosDecodees infoSelectionneurCheminDecodees = SelectionneurCheminDecodeurJson.decoderJsonEtatDeLaSelection(new JSONObject(cloudInteraction.getJsonDonneesAssociees().getJson()), stickyMoteur.getVersionMoteur());

                        // la dernière case du chemin doit faire partie des cases sélectionnables
                        boolean caseChoisiContenuDansLaListeServeur = false;
                        SPoint dernierePoint = null;
                        // An empty decoded path leaves the check false and so ends in the
                        // invalid-path exception.
                        if (infoSelectionneurCheminDecodees.getListeCasesChemin().size() > 0){
                            dernierePoint = infoSelectionneurCheminDecodees.getListeCasesChemin().get(infoSelectionneurCheminDecodees.getListeCasesChemin().size() - 1);
                            // Only the last cell of the path is compared, using SPoint.equals,
                            // against the cells the locally computed step allows.
                            for (SPoint caseComparee : resultatStepJeupostSynchro.getCasesSelectionnablesParChemin()) {
                                if (caseComparee.equals(dernierePoint)) {
                                    caseChoisiContenuDansLaListeServeur = true;
                                    break;
                                }
                            }
                        }


                        // Only a path ending on an allowed cell is pushed to the engine; otherwise
                        // local and remote states have diverged.
                        if (caseChoisiContenuDansLaListeServeur) {
                            // on force la mise à jour du chemin du joueur a jouer.
                            stickyMoteur.surResultatSelectionChemin(infoSelectionneurCheminDecodees.getListeCasesChemin());

                            interactionSelectionCheminJouee = true;
                        } else {
                            // Builds a diagnostic with the decoded path, the allowed cells and the
                            // interaction's objectId. It is logged both locally and to Firebase
                            // before throwing.
                            StringBuilder sb1 = new StringBuilder();
                            sb1.append("SPEL : chemin invalide. ");
                            sb1.append("infoJson : ");
                            for (SPoint caseJson : infoSelectionneurCheminDecodees.getListeCasesChemin()){
                                sb1.append(caseJson.toStringLight()).append(" ");
                            }
                            sb1.append(" et LCC : ");
                            for (SPoint casePermanente : resultatStepJeupostSynchro.getCasesSelectionnablesParChemin()) {
                                sb1.append(casePermanente.toStringLight()).append(" ");
                            }
                            sb1.append(" cloudInteraction : ").append(cloudInteraction.getObjectId());

                            StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", sb1.toString());
                            throw new RuntimeException("syncroniserPartieEnLigne: chemin invalide null. " + sb1.toString());
                        }

                        // **************************************************************
                        // même principe que sur SelectionneurCases
                        resultatStepJeupostSynchro.supprimerDemandeSelectionChemin();
                        // **************************************************************

                    }
                    catch (JSONException e){
                        // Carries the raw JSON in the exception message, so a bad payload can be
                        // identified from the crash report.
                        throw new RuntimeException("synchroniserPartieEnLigne, ClicPourValidationCase erreur decodage json : " + cloudInteraction.getJsonDonneesAssociees().getJson() + "(" + e.getMessage() + ")");
                    }
                    break;
            }

        }
        else{
            // Reached when the pending step expects a path choice but the interaction is something
            // else, meaning the replay has diverged.
            throw new RuntimeException("synchroniserPartieEnLigne : interaction courante à jouer " + cloudInteraction.getNomInteraction() + " (objId : " + cloudInteraction.getObjectId() + ") ne matche pas avec l'interaction du sélectionneur cases en attente.");
        }

    }

    /**
     * Replays a horn choice. A preselection click is only accepted as the final interaction and
     * keeps the step pending. A validation decodes the choice, forwards true or false to the
     * engine and clears the horn request on the step. A name that does not match a horn
     * interaction leaves everything unchanged and throws nothing.
     */
    private void jouerInteractionChoixKlaxon(CloudInteraction cloudInteraction, ResultatStepJeu resultatStepJeupostSynchro, boolean cloudInteractionEstLaDerniere){
        ChoixKlaxonCloudInformation.ChoixKlaxonInteractionsDistante action = ChoixKlaxonCloudInformation.ChoixKlaxonInteractionsDistante.estUneInteractionChoixKlaxon(
                cloudInteraction.getNomInteraction(), stickyMoteur.getVersionMoteur());
        if (action != null){

            StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", "CI : " + action + " pour choix klaxon");

            switch (action) {

                case ClicPreselection:

                    //unité : dernière CI
                    if (!cloudInteractionEstLaDerniere) {
                        throw new RuntimeException("CI n'est pas la dernière : " + cloudInteraction.getObjectId() + " : " + cloudInteraction.getNomInteraction());
                    }

                    resultatPostSynchronisation = resultatStepJeupostSynchro;
                    resultatStepJeupostSynchro.idCloudInteractionDonneesAssociees = cloudInteraction.getId();
                    break;

                case ClicPourValidationChoixKlaxon:
                    try {
                        // The validation payload is decoded with decoderJsonClicPreselection, and
                        // the decoded choice decides which branch below runs.
                        ChoixKlaxonInfosDecodeesJson infoKlaxonDecodees = ChoixKlaxonDecodeurJson.decoderJsonClicPreselection(new JSONObject(cloudInteraction.getJsonDonneesAssociees().getJson()), stickyMoteur.getVersionMoteur());

                        // Utiliser forwards true and NePasUtiliser forwards false. Any other value
                        // forwards nothing but still clears the request.
                        switch (infoKlaxonDecodees.getChoixUtilisationKlaxon()) {
                            case Utiliser:
                                stickyMoteur.surChoixUtilisationKlaxon(true);
                                interactionChoixKlaxonUtiliseJouee = true;
                                break;
                            case NePasUtiliser:
                                stickyMoteur.surChoixUtilisationKlaxon(false);
                                interactionChoixKlaxonNonUtiliseJouee = true;
                                break;
                        }
                        // Clears the horn request, so the step no longer asks for a horn choice
                        // once the replayed answer has been applied.
                        resultatStepJeupostSynchro.resetChoixKlaxon();
                    }
                    catch (JSONException e) {
                        throw new RuntimeException("synchroniserPartieEnLigne, ClicPourValidationChoixKlaxon erreur decodage json : " + cloudInteraction.getJsonDonneesAssociees().getJson() + "(" + e.getMessage() + ")");
                    }
                    break;
            }

        }

    }

    /**
     * Replays an action-phase interaction. A delegation click is linked to the step unless a later
     * validation, delegation or do-nothing click follows. A do-nothing click must be last. A
     * validation decodes the action and applies a move, an object, a piece or a do-nothing to the
     * engine. Names outside the action chooser are checked against the cell selector and the
     * object selector, which the action phase can open, and anything else throws.
     */
    private void jouerInteractionChoixDAction(CloudInteraction cloudInteraction, ResultatStepJeu resultatStepJeupostSynchro, boolean cloudInteractionEstLaDerniere){
        ChoixActionCloudInformation.ChoixActionInteractionsDistante action = ChoixActionCloudInformation.ChoixActionInteractionsDistante.estUneInteractionChoixAction(
                cloudInteraction.getNomInteraction(), stickyMoteur.getVersionMoteur());

        if (action != null){

            StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", "CI : " + action);

            switch (action){
                /**
                 * Si aucune validation, délégation ou action "ne rien faire" ne suit, on associe cette interaction au résultat.
                 */
                case ClicSurActionDeDelegation:

                    // il faut vérifier si une action suivante est un valider ou un déléguer.
                    boolean actionDormirSuiviePasUneValidationOuUneDelegation = false;
                    // Looks ahead from the next interaction to the end of the list. Example: with
                    // [ClicSurActionDeDelegation, ClicSurCase] nothing later matches, so the
                    // delegation click's id is linked to the step. With
                    // [ClicSurActionDeDelegation, ClicPourValidationAction] it is not linked.
                    for (int i=indexInteraction+1 ; i< listeCloudInteractionAJouer.size(); i++){
                        if (listeCloudInteractionAJouer.get(i).getNomInteraction().equals(ChoixActionCloudInformation.ChoixActionInteractionsDistante.ClicPourValidationAction.getJsonDataKey(stickyMoteur.getVersionMoteur()))
                                || listeCloudInteractionAJouer.get(i).getNomInteraction().equals(ChoixActionCloudInformation.ChoixActionInteractionsDistante.ClicSurActionDeDelegation.getJsonDataKey(stickyMoteur.getVersionMoteur()))
                                || listeCloudInteractionAJouer.get(i).getNomInteraction().equals(ChoixActionCloudInformation.ChoixActionInteractionsDistante.ClicSurActionNeRienFaire.getJsonDataKey(stickyMoteur.getVersionMoteur()))) {
                            actionDormirSuiviePasUneValidationOuUneDelegation = true;
                            break;
                        }
                    }

                    // Only the association id is set here. The step is not made the post-sync
                    // result, because the following interaction decides what happens next.
                    if (!actionDormirSuiviePasUneValidationOuUneDelegation){
                        resultatStepJeupostSynchro.idCloudInteractionDonneesAssociees = cloudInteraction.getId();
                    }
                    break;

                /**
                 * On réinitialise 'resultatPostSynchronisation' pour indiquer la dernière information calculée.
                 */
                case ClicSurActionNeRienFaire:
                    //unité : dernière CI
                    if (!cloudInteractionEstLaDerniere){
                        // Choosing "do nothing" without validating is only restored when it is the
                        // final interaction.
                        throw new RuntimeException("CI n'est pas la dernière : " + cloudInteraction.getObjectId() + " : " + cloudInteraction.getNomInteraction());
                    }
                    resultatPostSynchronisation = resultatStepJeupostSynchro;
                    resultatStepJeupostSynchro.idCloudInteractionDonneesAssociees = cloudInteraction.getId();
                    break;

                /**
                 * Le clic pour valider une action : on rejoue directement l'action décodée.
                 */
                case ClicPourValidationAction:

                    try {
                        // The decoded action selects one of four branches. Every branch that
                        // completes ends with the step's choixPourAction set to null.
                        ChoixActionInfosDecodeesJson infoActionDecodees = ChoixActionDecodeurJson.decoderJsonClicPourValidationAction(new JSONObject(cloudInteraction.getJsonDonneesAssociees().getJson()), stickyMoteur.getVersionMoteur());

                        switch (infoActionDecodees.getActionDecodee()){

                            case Mouvement:

                                // Shared by the Mouvement and Piece branches. It holds the stored
                                // candidate whose coordinates equal the decoded cell.
                                CaseSelectionnableInformations caseSelectionnee = null;
                                // **************************************************************
                                // reconstitution de la case
                                List<CaseSelectionnableInformations> casesSelectionnablesMvtAuMoinsUn = CaseSelectionnableInformations.getBox().get(resultatStepJeupostSynchro.choixPourAction.listeIdsCaseSelectionnablePourActionDeplacement);
                                for (CaseSelectionnableInformations caseCourante : casesSelectionnablesMvtAuMoinsUn){
                                    // Coordinates are compared against the decoded cell. The first
                                    // matching candidate wins and gets its first allowed movement
                                    // selected; an empty movement list would raise
                                    // IndexOutOfBoundsException here.
                                    if (caseCourante.getCoordonneesCase().equals(infoActionDecodees.getCaseSelectionnee())){
                                        //meme principe que pour SelectionneurCases
                                        caseCourante.setMouvementSelectionne(caseCourante.getListeMouvementsAutorises().get(0));
                                        caseSelectionnee = caseCourante;
                                        break;
                                    }
                                }

                                // **************************************************************

                                if (caseSelectionnee != null){
                                    // The engine receives the stored candidate itself, with its
                                    // movement already selected.
                                    stickyMoteur.surActionDeplacement(caseSelectionnee);
                                }
                                else{
                                    StringBuilder sb1 = new StringBuilder();
                                    for (CaseSelectionnableInformations caseCourante : casesSelectionnablesMvtAuMoinsUn){
                                        sb1.append(caseCourante.getCoordonneesCase().toStringLight()).append(" - ");
                                    }

                                    // Lists every candidate's coordinates next to the wanted cell,
                                    // to show why no candidate matched.
                                    throw new RuntimeException("SynchroPartieEnLigne::jouerInteractionChoixDAction (Mvt) caseSelectionnee nulle. On cherchait " + infoActionDecodees.getCaseSelectionnee().toStringLight() + " et on a : " + sb1.toString());
                                }

                                interactionChoixActionMvtJouee = true;
                                break;

                            case Objet:
                                // -1 means "no owner found". Any real owner id found below
                                // replaces it.
                                Long proprietaireObjet = -1L;
                                List<Long> idsDesObjetsUtilisables = resultatStepJeupostSynchro.choixPourAction.listeIdsObjetsUtilisables;

                                String objProprietaireDecode = infoActionDecodees.getObjIdProprietaire();
                                int indexProprietaireDecode = infoActionDecodees.getIndexProprietaireObjet();

                                // Each usable object is loaded by id. Only objects whose type
                                // equals the decoded object are considered.
                                for(Long idObjetCourant : idsDesObjetsUtilisables) {
                                    Objet objetCourant = Objet.getBox().get(idObjetCourant);
                                    if (objetCourant.getTypeObjet().equals(infoActionDecodees.getObjetSelectionne())) {
                                        // In a solo game the first object of the right type is
                                        // used. In a team game the owner objectId must also match,
                                        // and the character index must match unless the decoded
                                        // index is -1. Example: decoded owner "A" with index -1
                                        // accepts the object of any character of owner "A".
                                        if (!stickyMoteur.partieEstEnEquipe()
                                            || (objProprietaireDecode.equals(objetCourant.getObjIdProprietaire())
                                                && (indexProprietaireDecode == -1 || indexProprietaireDecode == objetCourant.getIndexPersonnageProprietaire()))){
                                            proprietaireObjet = objetCourant.getProprietaireId();
                                            break;
                                        }
                                    }
                                }
                                // No usable object matched the decoded type and owner, so the
                                // replay cannot go on.
                                if (proprietaireObjet == -1L){
                                    throw new RuntimeException("synchroniserPartieEnLigne, ClicPourValidationAction objet mais propriétaire introuvable ");
                                }
                                else {
                                    // The engine receives the object type together with the owner
                                    // id found above.
                                    stickyMoteur.surActionObjetActif(infoActionDecodees.getObjetSelectionne(), proprietaireObjet);
                                    interactionChoixActionObjJouee = true;
                                }
                                break;

                            case Piece:
                                // Same reconstruction as for Mouvement, but over the cells
                                // recorded for passive object use.
                                caseSelectionnee = null;
                                // **************************************************************
                                // reconstitution de la case
                                List<CaseSelectionnableInformations> casesSelectionnablespiece = CaseSelectionnableInformations.getBox().get(resultatStepJeupostSynchro.choixPourAction.listeIdsCaseSelectionnablePourUtilisationObjetPassif);
                                for (CaseSelectionnableInformations caseCourante : casesSelectionnablespiece){
                                    if (caseCourante.getCoordonneesCase().equals(infoActionDecodees.getCaseSelectionnee())){
                                        //meme principe que pour SelectionneurCases

                                        caseCourante.setMouvementSelectionne(caseCourante.getListeMouvementsAutorises().get(0));
                                        caseSelectionnee = caseCourante;
                                        break;
                                    }
                                }

                                // **************************************************************

                                if (caseSelectionnee != null){
                                    // The engine applies the piece action on the matched cell,
                                    // with its first allowed movement selected.
                                    stickyMoteur.surActionPiece(caseSelectionnee);
                                }
                                else{
                                    StringBuilder sb1 = new StringBuilder();
                                    for (CaseSelectionnableInformations caseCourante : casesSelectionnablespiece){
                                        sb1.append(caseCourante.getCoordonneesCase().toStringLight()).append(" - ");
                                    }
                                    throw new RuntimeException("SynchroPartieEnLigne::jouerInteractionChoixDAction (Pièce) caseSelectionnee nulle. On cherchait " + infoActionDecodees.getCaseSelectionnee().toStringLight() + " et on a : " + sb1.toString());
                                }
                                interactionChoixActionPieceJouee = true;

                                break;

                            case NeRienFaire:

                                // No payload data is needed; the engine is only told the player
                                // chose to do nothing.
                                stickyMoteur.surActionNeRienFaire();

                                interactionChoixActionDormirJouee = true;
                                break;
                        }

                        // il n'y a que ça à faire ici
                        resultatStepJeupostSynchro.choixPourAction = null;

                    }
                    catch (JSONException e) {
                        // Same conversion of a JSON error as in the other handlers, with the raw
                        // payload kept in the message.
                        throw new RuntimeException("synchroniserPartieEnLigne, ClicPourValidationAction erreur decodage json : " + cloudInteraction.getJsonDonneesAssociees().getJson() + "(" + e.getMessage() + ")");
                    }

                    break;

            }
        }
        else {

            // l'interaction peut venir du sélectionneur de cases ou du sélectionneur d'objet

            SelectionneurCasesCloudInformation.SelectionneurCasesInteractionsDistante actionSelectionneCases = SelectionneurCasesCloudInformation.SelectionneurCasesInteractionsDistante.estUneInteractionSelectionneurCases(
                    cloudInteraction.getNomInteraction(), stickyMoteur.getVersionMoteur());
            // Both lookups use the same interaction name and engine version. The cell selector is
            // tried first, and the object selector only when the name is not a cell-selector
            // interaction.
            SelectionneurObjetCloudInformation.SelectionneurObjetInteractionsDistante actionSelectionneObjet = SelectionneurObjetCloudInformation.SelectionneurObjetInteractionsDistante.estUneInteractionChoixObjet(
                    cloudInteraction.getNomInteraction(), stickyMoteur.getVersionMoteur());
            // Only ClicSurCase from the cell selector is accepted during the action phase; any
            // other cell-selector interaction throws.
            if (actionSelectionneCases != null) {
                StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", "CI : " + actionSelectionneCases + " pour phase d'action");
                if (actionSelectionneCases == SelectionneurCasesCloudInformation.SelectionneurCasesInteractionsDistante.ClicSurCase) {

                    // Same last-interaction rule as elsewhere, checked through indexInteraction
                    // instead of the boolean parameter.
                    if (indexInteraction != listeCloudInteractionAJouer.size() - 1){
                        //unité : dernière CI
                        throw new RuntimeException("CI n'est pas la dernière : " + cloudInteraction.getObjectId() + " : " + cloudInteraction.getNomInteraction());
                    }

                    // This interaction's id goes into
                    // idCloudInteractionDeDelegationDonneesAssociees, a different field from the
                    // one the other handlers fill.
                    resultatPostSynchronisation = resultatStepJeupostSynchro;
                    resultatStepJeupostSynchro.idCloudInteractionDeDelegationDonneesAssociees = cloudInteraction.getId();

                    // à défaut, on associe la dernière interaction de délégation jouée
                    CloudInteraction.TypeCloudInteractionConverter convertisseur = new CloudInteraction.TypeCloudInteractionConverter();
                    // An id of 0 means no interaction has been linked yet, for instance by an
                    // earlier delegation click. The most recently played delegation interaction of
                    // this game is then looked up instead.
                    if (resultatPostSynchronisation.idCloudInteractionDonneesAssociees == 0){
                        // Same game, type InteractionDeDelegation, already played, ordered by
                        // server timestamp descending. findFirst keeps the newest.
                        CloudInteraction dernieredelegation = CloudInteraction.getBox().query().equal(CloudInteraction_.stickyPartieOnlineId, stickyMoteur.stickyPartieCourante.onlineId, QueryBuilder.StringOrder.CASE_SENSITIVE)
                                .equal(CloudInteraction_.typeInteraction, convertisseur.convertToDatabaseValue(CloudInteraction.TypeCloudInteraction.InteractionDeDelegation).intValue())
                                .equal(CloudInteraction_.aEteJouee, true)
                                .orderDesc(CloudInteraction_.timestampServeur)
                                .build().findFirst();

                        resultatPostSynchronisation.idCloudInteractionDonneesAssociees = dernieredelegation.getId();
                    }
                }
                else {
                    throw new RuntimeException("synchroniserPartieEnLigne : interaction courante à jouer " + cloudInteraction.getNomInteraction() + " (objId : " + cloudInteraction.getObjectId() + ") ne matche pas avec l'interaction du sélectionneur de case (via le sélectionneur d'action) en attente.");
                }

            }
            else if(actionSelectionneObjet != null) {
                StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", "CI : " + actionSelectionneObjet + " pour phase d'action");
                // Choosing an object and pressing the back button are restored the same way: both
                // must be last and keep the step pending.
                if (actionSelectionneObjet == SelectionneurObjetCloudInformation.SelectionneurObjetInteractionsDistante.ClicSurObjet
                    || actionSelectionneObjet == SelectionneurObjetCloudInformation.SelectionneurObjetInteractionsDistante.ClicBoutonRetour) {

                    if (indexInteraction != listeCloudInteractionAJouer.size() - 1){
                        //unité : dernière CI
                        throw new RuntimeException("CI n'est pas la dernière : " + cloudInteraction.getObjectId() + " : " + cloudInteraction.getNomInteraction());
                    }

                    resultatPostSynchronisation = resultatStepJeupostSynchro;
                    // As in the cell branch, this fills the delegation association field. The data
                    // association falls back to the newest played delegation if it is unset.
                    resultatStepJeupostSynchro.idCloudInteractionDeDelegationDonneesAssociees = cloudInteraction.getId();

                    // à défaut, on associe la dernière interaction de délégation jouée
                    CloudInteraction.TypeCloudInteractionConverter convertisseur = new CloudInteraction.TypeCloudInteractionConverter();
                    if (resultatPostSynchronisation.idCloudInteractionDonneesAssociees == 0){
                        CloudInteraction dernieredelegation = CloudInteraction.getBox().query().equal(CloudInteraction_.stickyPartieOnlineId, stickyMoteur.stickyPartieCourante.onlineId, QueryBuilder.StringOrder.CASE_SENSITIVE)
                                .equal(CloudInteraction_.typeInteraction, convertisseur.convertToDatabaseValue(CloudInteraction.TypeCloudInteraction.InteractionDeDelegation).intValue())
                                .equal(CloudInteraction_.aEteJouee, true)
                                .orderDesc(CloudInteraction_.timestampServeur)
                                .build().findFirst();

                        resultatPostSynchronisation.idCloudInteractionDonneesAssociees = dernieredelegation.getId();
                    }
                }
                else {
                    throw new RuntimeException("synchroniserPartieEnLigne : interaction courante à jouer " + cloudInteraction.getNomInteraction() + " (objId : " + cloudInteraction.getObjectId() + ") ne matche pas avec l'interaction du sélectionneur d'objet (via le sélectionneur d'action en attente.");

                }
            }
            else{
                // The name matches neither the action chooser, the cell selector nor the object
                // selector, so the replay has diverged.
                throw new RuntimeException("synchroniserPartieEnLigne : interaction courante à jouer " + cloudInteraction.getNomInteraction() + " (objId : " + cloudInteraction.getObjectId() + ") ne matche pas avec l'interaction du sélectionneur d'objet (via le sélectionneur d'action en attente.");
            }


        }
    }


    /**
     * Replays a cell choice against a step that asks for cell selection. A cursor click must be
     * last and keeps the step pending. A validation decodes the preselected cell, finds it among
     * the requested cells, picks the movement for destination cells and hands the cell to the
     * engine before removing the request. Unmatched names and cells throw.
     */
    private void jouerInteractionSelectionDeCase(CloudInteraction cloudInteraction, ResultatStepJeu resultatStepJeupostSynchro, boolean cloudInteractionEstLaDerniere){
        SelectionneurCasesCloudInformation.SelectionneurCasesInteractionsDistante action = SelectionneurCasesCloudInformation.SelectionneurCasesInteractionsDistante.estUneInteractionSelectionneurCases(
                cloudInteraction.getNomInteraction(), stickyMoteur.getVersionMoteur());
        if (action != null){

            StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", "CI : " + action);

            switch (action) {
                /**
                 * Chaque déplacement de curseur
                 */
                case ClicSurCase:
                    //unité : dernière CI
                    if (!cloudInteractionEstLaDerniere){
                        throw new RuntimeException("CI n'est pas la dernière : " + cloudInteraction.getObjectId() + " : " + cloudInteraction.getNomInteraction());
                    }

                    resultatPostSynchronisation = resultatStepJeupostSynchro;
                    // Links this cursor click to the step so that its stored data can be used when
                    // the step is shown again.
                    resultatStepJeupostSynchro.idCloudInteractionDonneesAssociees = cloudInteraction.getId();
                    break;

                /**
                 * Le clic pour valider une case.
                 */
                case ClicPourValidationCase:

                    try {
                        // Decodes the preselected cell, the optional cell used for the path
                        // choice, and the path index.
                        SelectionneurCasesInfosDecodees infoSelectionneurCasesDecodees = SelectionneurCasesDecodeurJson.decoderJsonClicPourValidationCase(new JSONObject(cloudInteraction.getJsonDonneesAssociees().getJson()), stickyMoteur.getVersionMoteur());

                        // on regarde si la case sélectionnée est parmi les cases sélectionnables.
                        boolean caseChoisiContenuDansLaListeServeur = false;
                        CaseSelectionnableInformations caseSelectionnee = null;
                        // Only filled when no requested cell matches, to build the exception
                        // message.
                        StringBuilder sb = new StringBuilder();
                        // Coordinates are compared with equals, and the first requested cell at
                        // the decoded coordinates is taken.
                        for (CaseSelectionnableInformations caseComparee : resultatStepJeupostSynchro.getDemanderSelectionCases()){
                            if (caseComparee.getCoordonneesCase().equals(infoSelectionneurCasesDecodees.getCasePreselectionnee())){
                                // Only movement destinations need a movement chosen. The decoded
                                // path index selects it; for example, index 1 picks the second
                                // allowed movement. Other selection types are passed on as stored.
                                if (caseComparee.getTypeSelection() == CaseSelectionnableInformations.TypeSelection.DestinationMouvement){
                                    caseComparee.setMouvementSelectionne(caseComparee.getListeMouvementsAutorises().get(infoSelectionneurCasesDecodees.getIndexChemin()));

                                }

                                caseSelectionnee = caseComparee;
                                caseChoisiContenuDansLaListeServeur = true;
                                break;
                            }

                        }

                        // Only a cell the local step actually offered is applied; otherwise local
                        // and remote states disagree.
                        if (caseChoisiContenuDansLaListeServeur) {
                            // on force la mise à jour de la case a jouer.
                            stickyMoteur.surResultatSelectionCase(caseSelectionnee);
                            interactionSelectionCaseJouee = true;
                        } else {

                            // Each decoded cell is printed as "null" when absent, so the
                            // diagnostic itself cannot fail on missing data.
                            sb.append("SPEL : CS null. ");
                            sb.append("infoJson : ");
                            sb.append(infoSelectionneurCasesDecodees.getCasePreselectionnee()==null ? "null" : infoSelectionneurCasesDecodees.getCasePreselectionnee().toStringLight()).append(", ");
                            sb.append(infoSelectionneurCasesDecodees.getCasePourChoixChemin()==null ? "null" : infoSelectionneurCasesDecodees.getCasePourChoixChemin().toStringLight()).append(", ");
                            sb.append(infoSelectionneurCasesDecodees.getIndexChemin());
                            sb.append(" et LCS : ");
                            for (CaseSelectionnableInformations casePermanente : resultatStepJeupostSynchro.getDemanderSelectionCases()) {
                                sb.append(casePermanente.getCoordonneesCase().toStringLight()).append(", ");
                            }
                            sb.append(" cloudInteraction : ").append(cloudInteraction.getObjectId());

                            StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", sb.toString());
                            throw new RuntimeException("syncroniserPartieEnLigne: caseSelectionnee null. " + sb.toString());
                        }

                        // **************************************************************
                        // suppression de la demande de case
                        resultatStepJeupostSynchro.supprimerDemandeSelectionCases();
                        // **************************************************************


                    }
                    catch (JSONException e){
                        // The message names ClicPourValidationCase and includes the raw payload
                        // that failed to parse.
                        throw new RuntimeException("synchroniserPartieEnLigne, ClicPourValidationCase erreur decodage json : " + cloudInteraction.getJsonDonneesAssociees().getJson() + "(" + e.getMessage() + ")");
                    }
                    break;

            }

        }
        else{
            throw new RuntimeException("synchroniserPartieEnLigne : interaction courante à jouer " + cloudInteraction.getNomInteraction() + " (objId : " + cloudInteraction.getObjectId() + ") ne matche pas avec l'interaction du sélectionneur cases en attente.");
        }

    }

    /**
     * Replays a dice interaction. Launch, modifier and single-die clicks are intermediate states
     * that must be the last interaction and keep the step pending. Finishing the roll decodes the
     * dice results, gives them to the engine and removes the dice request from the step. An
     * unknown name throws.
     */
    private void jouerInteractionLancerDeDes(CloudInteraction cloudInteraction, ResultatStepJeu resultatStepJeupostSynchro, boolean cloudInteractionEstLaDerniere) {
        LanceurDesCloudInformation.LanceurDesInteractionsDistante action = LanceurDesCloudInformation.LanceurDesInteractionsDistante.estUneInteractionLanceurDes(
                cloudInteraction.getNomInteraction(), stickyMoteur.getVersionMoteur());

        if (action != null){

            StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", "CI : " + action);

            switch (action){
                // Three different clicks share one treatment, because none of them fixes the final
                // result of the roll.
                case ClicPourLancerLesDes:
                case ClicActivationModificateurs:
                case ClicSurResultatDUnDe:
                    //unité : dernière CI
                    if (!cloudInteractionEstLaDerniere){
                        throw new RuntimeException("CI n'est pas la dernière : " + cloudInteraction.getObjectId() + " : " + cloudInteraction.getNomInteraction());
                    }

                    resultatPostSynchronisation = resultatStepJeupostSynchro;
                    resultatStepJeupostSynchro.idCloudInteractionDonneesAssociees = cloudInteraction.getId();

                    StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", "derniere CI");
                    break;


                case ClicPourTerminerLeLancer:

                    try {
                        // The final roll state is decoded from the payload, so the engine takes
                        // the remote results instead of rolling its own.
                        LanceurDesInfosDecodeesJson infoLanceurDesDecodees = LanceurDesDecodeurJson.decoderJsonEtatDuLancer(new JSONObject(cloudInteraction.getJsonDonneesAssociees().getJson()), stickyMoteur.getVersionMoteur());
                        // The decoded values are handed to the engine as the outcome of this roll.
                        stickyMoteur.surResultatDes(infoLanceurDesDecodees.getResultatsDesDes());
                        interactionLancerDeDesJouee = true;

                        // équivalent de supprimerLesDes
                        resultatStepJeupostSynchro.supprimerDesALancer();


                    }
                    catch (JSONException e) {
                        throw new RuntimeException("synchroniserPartieEnLigne, ClicPourTerminerLeLancer erreur decodage json : " + cloudInteraction.getJsonDonneesAssociees().getJson() + "(" + e.getMessage() + ")");
                    }

                    break;

            }
        }
        else{
            throw new RuntimeException("synchroniserPartieEnLigne : interaction courante à jouer " + cloudInteraction.getNomInteraction() + " (objId : " + cloudInteraction.getObjectId() + ") ne matche pas avec l'interaction du lanceur dés en attente.");
        }
    }

    /**
     * Steps the engine until it produces a step that asks the player for input, and returns that
     * step. Every non-null step is appended to the caller's result list, in order. A step waiting
     * for a camera move, a player move, an object move or an impact animation gets its
     * end-of-animation callback called at once, so the engine moves on without any rendering. A
     * null step is not recorded, and the loop calls jouerStep again.
     */
    private ResultatStepJeu jouerPartieJusquaInteraction(ResultatsStepJeuSynchroPartie listeResultatsAAppliquerPourSynchro){
        ResultatStepJeu resultatStepJeuCourant;
        ResultatStepJeu resultatStepJeuEnAttente = null;
        // Only a step requesting player interaction ends the loop, so the returned value is never
        // null.
        while (resultatStepJeuEnAttente == null) {
            resultatStepJeuCourant = stickyMoteur.jouerStep();

            StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", "jouerStep() #1, resultatStepJeuCourant : " + (resultatStepJeuCourant == null ? "null" : resultatStepJeuCourant.toString()));
            StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", "  - raisonAttenteRetourMoteurGraphique : " + stickyMoteur.stickyPartieCourante.getRaisonAttenteRetourMoteurGraphique());

            if (resultatStepJeuCourant != null) {
                listeResultatsAAppliquerPourSynchro.add(resultatStepJeuCourant);
                StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", "  - ajout à listeResultatsAAppliquerPourSynchro");

                // The interaction check comes first. A step that both asks for input and carries
                // animations stops the loop without any animation callback being called.
                if (resultatStepJeuCourant.demandeInteractionAuJoueur()) {
                    StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", "  - RSJ avec interaction : fin du déroulé, on va jouer l'interaction");
                    resultatStepJeuEnAttente = resultatStepJeuCourant; // --> on gère les cas plus bas
                }
                else if (resultatStepJeuCourant.centrerCameraSurSticky != null) {
                    StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", "  - RSJ avec centrerCameraSurSticky : surFinDeDeplacementCamera()");
                    stickyMoteur.surFinDeDeplacementCamera();
                    retourMGDepCameraJoue = true;

                } else if (resultatStepJeuCourant.deplacerSticky != null) {
                    StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", "  - RSJ avec deplacerSticky : surFinDeDeplacementJoueur()");

                    stickyMoteur.surFinDeDeplacementJoueur();
                    retourMGDepJoueurJoue = true;
                }
                else if (resultatStepJeuCourant.objetAAnimerSurChemin != null) {
                    StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", "  - RSJ avec objetAAnimerSurChemin : surFinDeDeplacementObjet()");
                    stickyMoteur.surFinDeDeplacementObjet();
                    retourMGDepObjetJoue = true;
                }
                else if (resultatStepJeuCourant.getChocsSurCases() != null
                        && !resultatStepJeuCourant.getChocsSurCases().isEmpty()
                        && stickyMoteur.getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V58.getId()
                        && resultatStepJeuCourant.isMoteurDeJeuEnAttenteDeNotifFinAnimChoc()) {
                    StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", "  - RSJ avec chocsSurCases : surFinAnimationChocs()");
                    stickyMoteur.surFinAnimationChocs();
                    retourMGChocsSurCasesJoues = true;
                }
                else if (resultatStepJeuCourant.ajouterObjetAuSol != null) {
                    StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", "  - RSJ avec ajouterObjetAuSol : RAS");
                } else if (resultatStepJeuCourant.cadeauxAAjouterAuSol != null) {
                    StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", "  - RSJ avec cadeauxAAjouterAuSol : RAS");
                }
            }
        }

        // The step that asks for input; the caller dispatches it to a handler based on the kind of
        // request it carries.
        return resultatStepJeuEnAttente;
    }

    /**
     * Méthode principale de la classe, qui synchronise la partie en ligne.
     * Elle lit à partir de l'interaction la plus ancienne qui n'a pas été jouée à ce jour,
     * rejoue chaque interaction de synchronisation et renvoie les résultats de step à appliquer.
     */
    ResultatsStepJeuSynchroPartie synchroniserPartieEnLigne(boolean synchroEnArrierePlan){
        // le staking des résultats du jeu que l'on va jouer pour synchroniser le game plan côté client.
        ResultatsStepJeuSynchroPartie listeResultatsAAppliquerPourSynchro = new ResultatsStepJeuSynchroPartie();
        // The step whose pending request the current synchronization interaction answers. It is
        // kept across iterations so that one delegation can be followed by a reuse of the same
        // step.
        ResultatStepJeu dernierRSJPostSync = null;

        // réinitialisation des informations calculées à partir de la synchro qui seront à transmettre au sticky moteur.
        resultatPostSynchronisation = null;

        // Logged locally and to Firebase with whether this run loads interactions in the
        // background.
        StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", "Début synchroniserPartieEnLigne(), jouerEnBackground : " + synchroEnArrierePlan);

        // r.a.a.z.
        listeCloudInteractionAJouer = new ArrayList<>();

        // ajout des interactions une par une. On lit tout simplmeent jusqu'à la fin des cloudInteractions
        if (synchroEnArrierePlan){
            // Only in background mode is the list loaded: unplayed interactions of the current
            // game with remote origin, oldest server timestamp first. Otherwise the list stays
            // empty and only the fallback below can fill it.
            listeCloudInteractionAJouer = CloudInteraction.getBox().query()
                .equal(CloudInteraction_.stickyPartieOnlineId, stickyMoteur.stickyPartieCourante.onlineId, QueryBuilder.StringOrder.CASE_SENSITIVE)
                .equal(CloudInteraction_.aEteJouee, false)
                .equal(CloudInteraction_.origineInteraction, CloudInteraction.OrigineCloudInteraction.Distante.getId())//on vérifie que 'origine Interation' = distant (par sécurité)
                .order(CloudInteraction_.timestampServeur) // croissant
                .build().find();

            // The graphical engine serves as the Android Context for the default shared
            // preferences. The replay-direct-change preference defaults to false.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(stickyMoteur.getMoteurGraphique());
            boolean replayChangementDirect = sharedPref.getBoolean(stickyMoteur.getMoteurGraphique().getResources().getString(R.string.preference_replaychgtdirect_key), false);
            if (replayChangementDirect) {
                // Trimming happens before the synchronization flags are computed, so the last
                // remaining entry is still treated as a synchronization interaction.
                supprimerDernieresCI();
            }

            // Marks and stores which loaded interactions are actually replayed through the engine.
            calculerInteractionsDeSynchronisation(listeCloudInteractionAJouer);

        }
        // From here on both modes share the same flow.
        StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", "Nb de CI à jouer : " + this.listeCloudInteractionAJouer.size());

        // Before replaying, records the five most recently played interactions in Crashlytics, so
        // a crash during the replay comes with recent context.
        logFirebase5DernieresCIPourDEBUG();
        // The Crashlytics key value combines the current time in milliseconds with the number of
        // interactions to replay.
        FirebaseCrashlytics.getInstance().setCustomKey("synchroPEL_nb_interajouer", String.valueOf(Calendar.getInstance().getTimeInMillis()) + " - " + String.valueOf(listeCloudInteractionAJouer.size()));
        Log.d(LOG_TAG + " SYNC_PEL", "synchroniserPartieEnLigne : " + this.listeCloudInteractionAJouer.size() + " interaction a jouer");

        // With nothing new to replay, the newest played interaction of this game is played again
        // if it is intermediate or a delegation. That rebuilds the pending state it left, for
        // example a cursor position or an open chooser.
        if (listeCloudInteractionAJouer.size() == 0){
            // s'il y a 0 interaction à jouer, on rejoue la dernière interaction jouée si elle est intermédiaire ou de délégation.
            CloudInteraction dernierCloudInteraction = (CloudInteraction) CloudInteraction.getBox().query().equal(CloudInteraction_.stickyPartieOnlineId, stickyMoteur.stickyPartieCourante.onlineId, QueryBuilder.StringOrder.CASE_SENSITIVE)
                    .equal(CloudInteraction_.aEteJouee, true)
                    .order(CloudInteraction_.timestampServeur, QueryBuilder.DESCENDING)
                    .build().findFirst();
            // A game with no played interaction at all leaves the list empty, and the loop below
            // does nothing.
            if (dernierCloudInteraction != null){
                StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", "listeCIAjouer vide, dernierInteraction : " + dernierCloudInteraction.getObjectId() + " : " + dernierCloudInteraction.getNomInteraction());

                if ((dernierCloudInteraction.getTypeInteraction() == CloudInteraction.TypeCloudInteraction.InteractionIntermediaire)
                        || (dernierCloudInteraction.getTypeInteraction() == CloudInteraction.TypeCloudInteraction.InteractionDeDelegation)){

                    StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", "derniereInteraction ajoutée à listeCloudInteractionAJouer");

                    listeCloudInteractionAJouer.add(dernierCloudInteraction);
                    // The flag is set only in memory here, so that the loop replays this
                    // interaction instead of just marking it as played.
                    dernierCloudInteraction.setInteractionDeSynchronisation(true);
                }
            }
        }

        //pour le debug de performance
        long msTempsFinIter = Calendar.getInstance().getTimeInMillis();
        // Both timestamps start equal, so the first iteration logs 0 ms.
        long msTempsDebutIter = msTempsFinIter;

        // Shared with the handlers, which use it to look ahead and to check for the last
        // interaction.
        indexInteraction = 0;
        // True right after a delegation interaction, so that the next synchronization interaction
        // answers the same step without stepping the engine.
        boolean appliquerDernierRSJPostSync = false;
        // Cycles over Crashlytics slots 0 to 4 so that only the five latest interactions are kept
        // there.
        int nbInteractionCrashlytics = 0;

        // The list size is read at each turn, but nothing inside the loop changes the list.
        while (indexInteraction < listeCloudInteractionAJouer.size()) {
            // Checked before each interaction; interactions left after the interruption stay
            // unplayed and are picked up by a later run.
            if(stickyMoteur.partieInterrompueParUtilisateur) {
                // la partie a été interrompue par l'utilisateur, on ne continue pas le chargement
                StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", "Partie interrompue par l'utilisateur : on stoppe le chargement");
                break;
            }

            //pour le debug de performance
            Log.d("SYNC_PEL JOL_PERF", "inter " + indexInteraction + " : " + (msTempsFinIter - msTempsDebutIter) + " ms");
            // Start time of this iteration, used by the performance log of the next one.
            msTempsDebutIter = Calendar.getInstance().getTimeInMillis();

            // The last-interaction flag below is what most handlers use to accept intermediate
            // clicks.
            CloudInteraction cloudInteractionCourante = listeCloudInteractionAJouer.get(indexInteraction);
            boolean cloudInteractionEstLaDerniere = false;
            if (indexInteraction == listeCloudInteractionAJouer.size() - 1){
                cloudInteractionEstLaDerniere = true;
            }


            Log.d(LOG_TAG + " SYNC_PEL", "interaction " + cloudInteractionCourante.getObjectId() + " (" + cloudInteractionCourante.getNomInteraction() + ")");
            StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", " >> Début traitement CI " + cloudInteractionCourante.getObjectId() + " : " + cloudInteractionCourante.getNomInteraction() + " << ");

            // Description written to the rotating Crashlytics slot: objectId, name and the game's
            // online id.
            StringBuilder sb1 = new StringBuilder();
            sb1.append(cloudInteractionCourante.getObjectId()).append(" - ").append(cloudInteractionCourante.getNomInteraction()).append(" - idP : ").append(cloudInteractionCourante.getStickyPartieOnlineId());
            // Slot index wraps after 4. Example: the 7th interaction handled writes slot 1, and
            // lastIndex records 1 with the time.
            if (nbInteractionCrashlytics == 5) {
                nbInteractionCrashlytics = 0;
            }
            FirebaseCrashlytics.getInstance().setCustomKey("synchroPEL_interjouee_" + nbInteractionCrashlytics, String.valueOf(Calendar.getInstance().getTimeInMillis()) + " - " + sb1.toString());
            FirebaseCrashlytics.getInstance().setCustomKey("synchroPEL_interjouee_lastIndex", String.valueOf(Calendar.getInstance().getTimeInMillis()) + " - " + nbInteractionCrashlytics);
            nbInteractionCrashlytics++;

            // A non-synchronization interaction does not step the engine; it is only marked as
            // played and stored at once.
            if (!cloudInteractionCourante.getInteractionDeSynchronisation()){
                cloudInteractionCourante.setaEteJouee();
                CloudInteraction.getBox().put(cloudInteractionCourante);
                Log.d(LOG_TAG + " SYNC_PEL", "  --> interaction n'est pas de synchronisation. Mise a 'eteJouee' et ignoree");
                StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", "CI n'est pas de synchronisation : on ignore.");
            }
            else {

                StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", "CI est de synchronisation : on joue.");

                // un step calculé ne doit l'être que pour la dernière interaction.
                if (this.resultatPostSynchronisation != null){
                    // Handlers set resultatPostSynchronisation only for the final interaction, so
                    // a non-null value here means an earlier interaction was taken as the last
                    // one.
                    throw new RuntimeException("synchroniserPartieEnLigne : un resultatstepjeu a été calculé pour une interaction qui n'est pas la derniere : " + this.resultatPostSynchronisation.toString() + " et interaction courante : " + cloudInteractionCourante.getNomInteraction());
                }

                // on avance, sauf après une CI de délégation où on réutilise le dernier RSJ calculé
                if (!appliquerDernierRSJPostSync) {
                    // Normal path: step the engine up to the next player request and collect every
                    // step produced on the way.
                    dernierRSJPostSync = jouerPartieJusquaInteraction(listeResultatsAAppliquerPourSynchro);
                }
                else {
                    // Reusing the delegation's step is only allowed when the following
                    // synchronization interaction is the final one. Example: [..., Delegation,
                    // Intermediaire] passes; a longer tail throws.
                    if (indexInteraction != listeCloudInteractionAJouer.size() - 1) {
                        throw new RuntimeException("synchroniserPartieEnLigne : la CI " + cloudInteractionCourante.getObjectId() + ", " + cloudInteractionCourante.getNomInteraction() + " est marquée 'apresCIType3' mais n'est pas la dernière : index " + indexInteraction + " / " + (listeCloudInteractionAJouer.size() - 1));
                    }
                    // The reused step may only be answered by an intermediate interaction, such as
                    // a cell or object cursor click.
                    if (cloudInteractionCourante.getTypeInteraction() != CloudInteraction.TypeCloudInteraction.InteractionIntermediaire) {
                        throw new RuntimeException("synchroniserPartieEnLigne : la CI " + cloudInteractionCourante.getObjectId() + ", " + cloudInteractionCourante.getNomInteraction() + " est marquée 'apresCIType3' mais n'est pas de type 1");
                    }
                    // The reuse lasts for one interaction only.
                    appliquerDernierRSJPostSync = false;
                }

                // The first matching request wins: dice, then cells, then action choice, then
                // horn, then path. A step matching none of them calls no handler, but the
                // interaction is still marked as played.
                if (dernierRSJPostSync.desALancer != null) {
                    StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", "** LANCER DE DES **");

                    jouerInteractionLancerDeDes(cloudInteractionCourante, dernierRSJPostSync, cloudInteractionEstLaDerniere);

                } else if (dernierRSJPostSync.auMoinsUneCaseSelectionnable()) {
                    StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", "** SELECTION DE CASE **");

                    jouerInteractionSelectionDeCase(cloudInteractionCourante, dernierRSJPostSync, cloudInteractionEstLaDerniere);

                } else if (dernierRSJPostSync.choixPourAction != null) {
                    StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", "** CHOIX D'ACTION **");

                    jouerInteractionChoixDAction(cloudInteractionCourante, dernierRSJPostSync, cloudInteractionEstLaDerniere);

                } else if (dernierRSJPostSync.isChoixPourKlaxon()) {
                    StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", "** CHOIX DE KLAXON **");

                    jouerInteractionChoixKlaxon(cloudInteractionCourante, dernierRSJPostSync, cloudInteractionEstLaDerniere);

                } else if (dernierRSJPostSync.getCasesSelectionnablesParChemin() != null) {
                    StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", "** SELECTION DE CHEMIN **");

                    jouerInteractionSelectionChemin(cloudInteractionCourante, dernierRSJPostSync, cloudInteractionEstLaDerniere);

                }

                // Marked as played only once its handler returned without throwing.
                cloudInteractionCourante.setaEteJouee();

                // End-of-interaction entries are handed to the engine's pending-save data and
                // stored with it instead of being put in the box here.
                if (cloudInteractionCourante.getTypeInteraction() == CloudInteraction.TypeCloudInteraction.FinDInteraction){
                    // sauvegardée avec les autres données à sauvegarder
                    stickyMoteur.donneesASauvegarder.setCloudInteraction(cloudInteractionCourante);
                }
                else {
                    CloudInteraction.getBox().put(cloudInteractionCourante);
                }

                // après une CI de délégation, la prochaine CI de synchronisation réutilise le dernier RSJ calculé
                appliquerDernierRSJPostSync = cloudInteractionCourante.getTypeInteraction().equals(CloudInteraction.TypeCloudInteraction.InteractionDeDelegation);

                //pour le debug de performance
                msTempsFinIter = Calendar.getInstance().getTimeInMillis();
            }
            // Logged for both synchronization and non-synchronization interactions.
            StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", " >> Fin traitement CI <<");
            StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", "");

            // Advances even after an ignored interaction, so every loaded entry is visited once
            // unless the user interrupts.
            indexInteraction++;
        }

        // Summary of which kinds of choices and simulated callbacks were applied, built from the
        // instance flags.
        StringBuilder sb = new StringBuilder();
        sb.append("CI dés jouée : ").append(interactionLancerDeDesJouee).append(" ; ");
        sb.append("CI sel. chemin jouée : ").append(interactionSelectionCheminJouee).append(" ; ");
        sb.append("CI sél. case jouée : ").append(interactionSelectionCaseJouee).append(" ; ");
        sb.append("CI action dep jouée : ").append(interactionChoixActionMvtJouee).append(" ; ");
        sb.append("CI action obj jouée : ").append(interactionChoixActionObjJouee).append(" ; ");
        sb.append("CI action pièce jouée : ").append(interactionChoixActionPieceJouee).append(" ; ");
        sb.append("CI action dormir jouée : ").append(interactionChoixActionDormirJouee).append(" ; ");
        sb.append("CI util klaxon OUI jouée : ").append(interactionChoixKlaxonUtiliseJouee).append(" ; ");
        sb.append("CI util klaxon NON jouée : ").append(interactionChoixKlaxonNonUtiliseJouee).append(" ; ");
        sb.append("retour MG dép. caméra joué : ").append(retourMGDepCameraJoue).append(" ; ");
        sb.append("retour MG dép. joueur joué : ").append(retourMGDepJoueurJoue).append(" ; ");
        sb.append("retour MG dép. obj joué : ").append(retourMGDepObjetJoue);
        // Appended right after the object-move flag, at the end of the same summary string.
        sb.append("retour MG chocs sur cases joué : ").append(retourMGChocsSurCasesJoues);

        // Sent both to the local log and to Firebase.
        StickyApp.logLocalEtFirebase(LOG_TAG, "SynchroPEL - ", sb.toString());

        // Only the list of steps produced is returned; a step still waiting on the final
        // interaction stays in resultatPostSynchronisation for the engine to read.
        return listeResultatsAAppliquerPourSynchro;
    }

    // ****************************************************************************************
    // DEBUG
    // ****************************************************************************************
    private void logFirebase5DernieresCIPourDEBUG() {
        // Newest five played interactions of the current game by server timestamp: find(0, 5) uses
        // offset 0 and a limit of 5.
        List<CloudInteraction> listeCIPourDebug = CloudInteraction.getBox().query().equal(CloudInteraction_.stickyPartieOnlineId, stickyMoteur.stickyPartieCourante.onlineId, QueryBuilder.StringOrder.CASE_SENSITIVE)
                .equal(CloudInteraction_.aEteJouee, true)
                .orderDesc(CloudInteraction_.timestampServeur)
                .build().find(0, 5);
        // One Crashlytics key per interaction, indexed from 0 (newest) up to at most 4.
        for (int ii=0 ; ii<listeCIPourDebug.size() ; ii++){
            FirebaseCrashlytics.getInstance().setCustomKey("derniereCIJouee_" + ii, String.valueOf(Calendar.getInstance().getTimeInMillis()) + " - " + listeCIPourDebug.get(ii).getObjectId() + " : " + listeCIPourDebug.get(ii).getNomInteraction());
        }
    }

    /**
     * Narrows the replay list so that it ends with the interaction whose objectId equals s,
     * inclusive. Example: a match at index 3 keeps 4 entries. When s is empty, the list is empty
     * or no entry matches, the list is left as it was.
     */
    private void arreterChargementSurCIPourDEBUG(String s) {
        // tronque la liste des CI à jouer après la CI d'objectId donné
        if(!s.equals("")) {
            // The scan stops at the first matching objectId.
            if (listeCloudInteractionAJouer.size() > 0) {
                boolean trouve = false;
                int indexTrouve = 0;
                for (int indexCorrige = 0; indexCorrige < listeCloudInteractionAJouer.size(); indexCorrige++) {
                    if (listeCloudInteractionAJouer.get(indexCorrige).getObjectId().equals(s)) {
                        indexTrouve = indexCorrige;
                        trouve = true;
                        break;
                    }
                }
                if (trouve) {
                    // Keeps the match and everything before it, from index 0 to indexTrouve.
                    listeCloudInteractionAJouer = listeCloudInteractionAJouer.subList(0, indexTrouve + 1);
                }
            }
        }
    }

}
