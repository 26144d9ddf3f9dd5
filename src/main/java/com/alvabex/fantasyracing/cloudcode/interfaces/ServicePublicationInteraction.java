/*
 * Background job that publishes one locally stored cloud interaction to the server through a Parse
 * cloud function and reports the outcome by local broadcast. It reloads the interaction from the
 * local box by id, skips it if it is gone, and calls the server only when the stored copy is not
 * yet marked as posted. Around the call it sends on/off broadcasts for the server link and the
 * keep-alive flag. On success it saves the server object id and timestamp back into the box. Each
 * attempt is also recorded in StickyPartieDebugInfo.
 */
package com.alvabex.fantasyracing.cloudcode.interfaces;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.cloudcode.parse.tableutils.ParseUtils;
import com.alvabex.fantasyracing.interfacesMoteurs.broadcast.BroadcastMsgInfos;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartieDebugInfo;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;

/**
 * Work arrives through enqueueWork, and onHandleWork runs once per enqueued Intent on the worker
 * thread.
 */
public class ServicePublicationInteraction extends JobIntentService {

    private static final String LOG_TAG = ServicePublicationInteraction.class.getSimpleName();

    public static final String PARCELABLE_INTERACTION_KEY = "CloudInteraction";
    public static final String EXTRA_BUNDLE_KEY = "CloudInteractionBundle";

    /**
     * Action and extras of the result broadcast. Receivers get the interaction name and id,
     * whether publication succeeded, an error code, and the server object id when it is known.
     */
    public static final String INTENT_SERV_PUBL_INTERAC_ACTION_RESULTAT =       ServicePublicationInteraction.class.getName() + "_ACTION_RESULTAT";
    public static final String  INTENT_SERV_PUBL_INTERAC_ACTION_RESULTAT_EXTRA_INTERACTION_NAME =    ServicePublicationInteraction.class.getName() + "_EXTRA_INTERACTION_NAME";
    public static final String  INTENT_SERV_PUBL_INTERAC_ACTION_RESULTAT_EXTRA_INTERACTION_ID =    ServicePublicationInteraction.class.getName() + "_EXTRA_INTERACTION_ID";
    public static final String  INTENT_SERV_PUBL_INTERAC_ACTION_RESULTAT_EXTRA_INTERACTION_OBJECT_ID =    ServicePublicationInteraction.class.getName() + "_EXTRA_INTERACTION_OBJECT_ID";
    public static final String  INTENT_SERV_PUBL_INTERAC_ACTION_RESULTAT_EXTRA_PUBLICATION =    ServicePublicationInteraction.class.getName() + "_EXTRA_PUBLICATION";
    public static final String  INTENT_SERV_PUBL_INTERAC_ACTION_RESULTAT_EXTRA_CODE_ERREUR =    ServicePublicationInteraction.class.getName() + "_CODE_ERREUR";

    private static int debug_nbParseTimeoutException1 = 0;
    private static int debug_nbOk_avanttimeoutException1 = 0;
    private static int debug_nbParseTimeoutException2 = 0;
    private static int debug_nbOk_avanttimeoutException2 = 0;

    /**
     * A tool function to enqueue async work of this IntentService. Internally calls
     * {@link #enqueueWork(Context, Class, int, Intent)}
     *
     * @param context App context.
     * @param work    The new work to be enqueued.
     */
    public static void enqueueWork(Context context, Intent work) {
        // All work for this service is enqueued under the single job id from StickyApp.JobIds, as
        // JobIntentService requires one id per service class.
        enqueueWork(context,
                ServicePublicationInteraction.class,
                StickyApp.JobIds.ServicePublicationInteractionJobId.getId(),
                work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Sets the worker thread to default priority for the rest of the job, including the
        // blocking network call.
        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);

        //Récupération de l'interaction à publier
        CloudInteraction interactionRecue = intent.getParcelableExtra(EXTRA_BUNDLE_KEY);
        // The Intent carries a parcelled copy that can be stale, so the stored copy is fetched by
        // id. That stored copy decides whether the item still exists and whether it was already
        // posted.
        CloudInteraction interactionSurTelephone = CloudInteraction.getBox().get(interactionRecue.getId());

        // If the interaction was removed from the box after being enqueued, the job only logs and
        // sends no broadcast at all.
        if(interactionSurTelephone != null) {
            StickyApp.logLocalEtFirebase(LOG_TAG, "CloudInteraction - ", "Demande publication CI, id :  " + interactionRecue.getId() + ", nom : " + interactionRecue.getNomInteraction() + ", time : " + interactionRecue.getTimestamp() + ", données : " + interactionRecue.getJsonDonneesAssociees().getJson());

            boolean postOk = true;
            String messageErreurPublication = "null";
            boolean dejaPostee = false;
            // codeErreur stays 0 unless the server returns a code, so the debug record shows 0
            // both for an already-posted item and for a ParseException, even though the broadcast
            // reports -1 in the latter case.
            int codeErreur = 0;

            //Post à la table
            String idJoueur = interactionRecue.getIdJoueur();
            String idPartieSticky =  interactionRecue.getStickyPartieOnlineId();
            int typeInteraction = interactionRecue.getTypeInteraction().getId();
            String nomInteraction = interactionRecue.getNomInteraction();
            String jsonDonnees = interactionRecue.getJsonDonneesAssociees().getJson();
            long timeStamp = interactionRecue.getTimestamp();
            long uniqueId = interactionRecue.getId();
            long indexPartieJoueur = interactionRecue.getIndex();
            long versionCodeCI = interactionRecue.getVersionCode();
            boolean estUneInteractionAutomatique = interactionRecue.getEstUneInteractionAutomatique();

            //Création du HashMap contenant les paramètres qui seront envoyés dans le serveur
            HashMap<String, Object> params = new HashMap<>();
            params.put("idJoueur", idJoueur);
            params.put("idPartie", idPartieSticky);
            params.put("typeInteraction", typeInteraction);
            params.put("interaction", nomInteraction);
            params.put("jsonDonneesAssociees", jsonDonnees);
            params.put("timestamp", timeStamp);
            params.put("idLocalSurSmartphone", uniqueId);
            params.put("index", indexPartieJoueur);
            params.put("versionCode", versionCodeCI);
            params.put("estUneInteractionAutomatique", estUneInteractionAutomatique);
            params.put("versionCode", ((StickyApp)ServicePublicationInteraction.this.getApplication()).getVersionCode());

            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);

            Intent intentLiaisonServeur = new Intent(BroadcastMsgInfos.INTENT_LIAISON_SERVEUR);
            Intent intentNePasTuer = new Intent(BroadcastMsgInfos.INTENT_NE_PAS_TUER_LAPP);

            intentLiaisonServeur.putExtra(BroadcastMsgInfos.INTENT_LIAISON_SERVEUR_EXTRA_ONOFF, true);
            intentNePasTuer.putExtra(BroadcastMsgInfos.INTENT_NE_PAS_TUER_LAPP_EXTRA_ONOFF, true);

            // The link-on and keep-alive-on signals go out before any network work, so listeners
            // know a publication is in progress. The matching keep-alive-off is sent at the end on
            // every path that reaches this point.
            localBroadcastManager.sendBroadcast(intentLiaisonServeur);
            localBroadcastManager.sendBroadcast(intentNePasTuer);

            Intent intentResultat = new Intent(INTENT_SERV_PUBL_INTERAC_ACTION_RESULTAT);
            intentResultat.putExtra(INTENT_SERV_PUBL_INTERAC_ACTION_RESULTAT_EXTRA_INTERACTION_NAME, interactionRecue.getNomInteraction());
            intentResultat.putExtra(INTENT_SERV_PUBL_INTERAC_ACTION_RESULTAT_EXTRA_INTERACTION_ID, interactionRecue.getId());

            //Post ou pas post sur online selon 'aEtePoste'
            String objectId = "";

            // Only the stored copy's posted flag is checked. A job enqueued twice for the same id
            // therefore calls the server once, provided the first run completed and saved the
            // flag.
            if(!interactionSurTelephone.getaEtePostee()) {
                StickyApp.logLocalEtFirebase(LOG_TAG, "CloudInteraction - ", "    -- CITest postée ? false, on poste");

                try {
                    // The "post started" flag is persisted before the blocking call. The box then
                    // shows that an attempt began even if the call never returns.
                    interactionRecue.setPostDebute(true);
                    CloudInteraction.getBox().put(interactionRecue);

                    // callFunction blocks until the server answers. The response must hold an
                    // Integer under "error" and a map under "result". If either is missing or of
                    // another type, the cast or unboxing throws an exception that the
                    // ParseException handler does not catch.
                    HashMap<String, Object> resultat = ParseCloud.<HashMap<String, Object>>callFunction("ajouterInteraction", params);
                    codeErreur = (Integer) resultat.get("error");
                    resultat = (HashMap<String, Object>) resultat.get("result");
                    intentResultat.putExtra(INTENT_SERV_PUBL_INTERAC_ACTION_RESULTAT_EXTRA_CODE_ERREUR, codeErreur);

                    // A server-side error code counts as a failed post. The interaction stays
                    // unposted in the box, so a later job will try again.
                    if (codeErreur != ParseUtils.FantasyRacingErrorCode.NO_ERROR.getErrorCode()) {
                        postOk = false;
                        intentResultat.putExtra(INTENT_SERV_PUBL_INTERAC_ACTION_RESULTAT_EXTRA_PUBLICATION, postOk);
                    } else {
                        objectId = (String) resultat.get("objectId");

                        //Succes de la publication : on remet le champ 'aEtePoste' à true
                        String objectIdError = (String) resultat.get("objectIdError");
                        // The cast requires the server to send a Long. The posted flag, object id
                        // and server timestamp are saved together in one put.
                        long timestampServeur = (long) resultat.get("timestampServeur");
                        interactionRecue.setaEtePostee();
                        interactionRecue.setObjectId(objectId);
                        interactionRecue.setTimestampServeur(timestampServeur);
                        postOk = true;
                        CloudInteraction.getBox().put(interactionRecue);

                        // When interactionCree is false, the server reports a duplicate post and
                        // returns objectIdError. Locally the post is still treated as a success
                        // and marked posted, and the duplicate is only logged and reported to
                        // Crashlytics.
                        boolean interactionCree = (boolean) resultat.get("interactionCree");
                        if(!interactionCree) {
                            StickyApp.logLocalEtFirebase(LOG_TAG, "Services - ", "Tentative de post d'une CI en double. Insérée en table d'erreur, objId : " + objectIdError);
                            FirebaseCrashlytics.getInstance().recordException(new Throwable("Tentative de post d'une CI en double. Insérée en table d'erreur, objId : " + objectIdError));
                        }

                        intentResultat.putExtra(INTENT_SERV_PUBL_INTERAC_ACTION_RESULTAT_EXTRA_INTERACTION_OBJECT_ID, objectId);
                        intentResultat.putExtra(INTENT_SERV_PUBL_INTERAC_ACTION_RESULTAT_EXTRA_PUBLICATION, postOk);
                    }
                } catch (ParseException e) {
                    Log.d(LOG_TAG, "Publication KO : " + e.getMessage());
                    e.printStackTrace();
                    messageErreurPublication = e.getCode() + " " + e.getMessage();
                    postOk = false;
                    intentResultat.putExtra(INTENT_SERV_PUBL_INTERAC_ACTION_RESULTAT_EXTRA_PUBLICATION, false);
                    intentResultat.putExtra(INTENT_SERV_PUBL_INTERAC_ACTION_RESULTAT_EXTRA_CODE_ERREUR, -1);
                }
            } else {
                StickyApp.logLocalEtFirebase(LOG_TAG, "CloudInteraction - ", "    -- CITest postée ? true, on ne poste pas");
                intentResultat.putExtra(INTENT_SERV_PUBL_INTERAC_ACTION_RESULTAT_EXTRA_INTERACTION_OBJECT_ID, interactionSurTelephone.getObjectId());
                intentResultat.putExtra(INTENT_SERV_PUBL_INTERAC_ACTION_RESULTAT_EXTRA_PUBLICATION, true);
                intentResultat.putExtra(INTENT_SERV_PUBL_INTERAC_ACTION_RESULTAT_EXTRA_CODE_ERREUR, ParseUtils.FantasyRacingErrorCode.NO_ERROR.getErrorCode());
                dejaPostee = true;
                postOk = true;
            }

            StickyPartieDebugInfo.addInfosPublicationCI(idJoueur, idPartieSticky, objectId, typeInteraction, nomInteraction, jsonDonnees, timeStamp, uniqueId, indexPartieJoueur, versionCodeCI, estUneInteractionAutomatique, postOk, dejaPostee, messageErreurPublication, codeErreur);

            localBroadcastManager.sendBroadcast(intentResultat);

            // The link-off signal is sent only when publication succeeded or was already done.
            // After a failure, no link-off is sent from this job.
            if (postOk) {
                Intent intentLiaisonServeurFermeture = new Intent(BroadcastMsgInfos.INTENT_LIAISON_SERVEUR);
                intentLiaisonServeurFermeture.putExtra(BroadcastMsgInfos.INTENT_LIAISON_SERVEUR_EXTRA_ONOFF, false);
                localBroadcastManager.sendBroadcast(intentLiaisonServeurFermeture);
            }

            // Keep-alive off is sent whatever the outcome, balancing the keep-alive on sent
            // earlier.
            Intent intentNePasTuerFin = new Intent(BroadcastMsgInfos.INTENT_NE_PAS_TUER_LAPP);
            intentNePasTuerFin.putExtra(BroadcastMsgInfos.INTENT_NE_PAS_TUER_LAPP_EXTRA_ONOFF, false);
            localBroadcastManager.sendBroadcast(intentNePasTuerFin);
        } else {
            // This log line reads only the parcelled copy, because the stored one is null.
            StickyApp.logLocalEtFirebase(LOG_TAG, "CloudInteraction - ", "Demande publication CI, mais CI en base locale NULLE ! On ignore (id :  " + interactionRecue.getId() + ", nom : " + interactionRecue.getNomInteraction() + ", time : " + interactionRecue.getTimestamp() + ", données : " + interactionRecue.getJsonDonneesAssociees().getJson() + ")");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
