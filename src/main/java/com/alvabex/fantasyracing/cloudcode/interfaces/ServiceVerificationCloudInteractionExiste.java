/*
 * Asks the Parse cloud function interactionPourPartieExiste whether a game interaction stored
 * locally as a CloudInteraction also exists on the server, and reports the answer by local
 * broadcast. The launcher passes the game id, player id, interaction timestamp and local
 * interaction id through extras keyed by the public constants, then calls enqueueWork.
 * onHandleWork first loads the interaction from the local box. Only when it is found does it
 * signal a server exchange, make the call and broadcast
 * INTENT_SERV_VERIF_CI_EXISTE_ACTION_RESULTAT. That broadcast carries a status, the error code
 * and, when the server holds the interaction, its object id and server timestamp. When the
 * interaction is not found locally, the job only logs.
 */
package com.alvabex.fantasyracing.cloudcode.interfaces;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.cloudcode.parse.tableutils.ParseUtils;
import com.alvabex.fantasyracing.interfacesMoteurs.broadcast.BroadcastMsgInfos;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;

/**
 * Ce service permet de verifier qu'une CloudInteraction existe en base.
 */
public class ServiceVerificationCloudInteractionExiste extends JobIntentService {

    /**
     * Tag passed to StickyApp.logLocalEtFirebase; every message here also carries the "GestInco -
     * " prefix.
     */
    private static final String LOG_TAG = "ServiceVerificationCloudInteractionExiste";
    // parametres du service
    public static final String INTENT_SERV_VERIF_CI_EXISTE_PARAM_ID_PARTIE        = ServiceVerificationCloudInteractionExiste.class.getName() + "_ID_PARTIE";
    /**
     * The interaction id is the local box id, read as a long; the timestamp and player id are
     * forwarded to the cloud to identify the interaction there.
     */
    public static final String INTENT_SERV_VERIF_CI_EXISTE_PARAM_ID_CI            = ServiceVerificationCloudInteractionExiste.class.getName() + "_ID_INTERACTION";
    public static final String INTENT_SERV_VERIF_CI_EXISTE_PARAM_TIMESTAMP_CI     = ServiceVerificationCloudInteractionExiste.class.getName() + "_TIMESTAMP_CI";
    public static final String INTENT_SERV_VERIF_CI_EXISTE_PARAM_ID_JOUEUR_CI     = ServiceVerificationCloudInteractionExiste.class.getName() + "_ID_JOUEUR_CI";

    // Broadcast de l'action.
    public static final String INTENT_SERV_VERIF_CI_EXISTE_ACTION_RESULTAT = ServiceVerificationCloudInteractionExiste.class.getName() + "_ACTION_RESULTAT";
    // extras pour la remontée d'infos formatées du Cloud (état et messages en cas d'erreur ou de succès).
    public static final String INTENT_SERV_VERIF_CI_EXISTE_ACTION_RESULTAT_EXTRA_STATUS          = ServiceVerificationCloudInteractionExiste.class.getName() + "_EXTRA_STATUS";
    /**
     * Set only when status is true; receivers should test the status extra first, because the
     * error paths leave this extra absent.
     */
    public static final String INTENT_SERV_VERIF_CI_EXISTE_ACTION_RESULTAT_EXTRA_EXISTE          = ServiceVerificationCloudInteractionExiste.class.getName() + "_EXTRA_EXISTE";
    /**
     * Holds the server's error code, or -1 when the call itself threw a ParseException.
     */
    public static final String INTENT_SERV_VERIF_CI_EXISTE_ACTION_RESULTAT_EXTRA_CODE_ERREUR      = ServiceVerificationCloudInteractionExiste.class.getName() + "_CODE_ERREUR";
    // extras pour le retour du contenu de l'interaction.
    public static final String INTENT_SERV_VERIF_CI_EXISTE_ACTION_RESULTAT_EXTRA_OBJECTID         = ServiceVerificationCloudInteractionExiste.class.getName() + "_EXTRA_OBJECTID";
    /**
     * The object id and this timestamp are filled only when the server reports that the
     * interaction exists.
     */
    public static final String INTENT_SERV_VERIF_CI_EXISTE_ACTION_RESULTAT_EXTRA_TIMESTAMP_SERVEUR = ServiceVerificationCloudInteractionExiste.class.getName() + "_EXTRA_TIMESTAMP_SERVEUR";

    // vars pour debug
    private static int   debug_nbParseTimeoutException1    = 0;
    private static int   debug_simuTempsReponse            = 5000;


    /**
     * Queues the intent under the job id registered in StickyApp.JobIds for this service, so its
     * requests run one after another.
     */
    public static void enqueueWork(Context ctxt, Intent i) {
        enqueueWork(ctxt, ServiceVerificationCloudInteractionExiste.class, StickyApp.JobIds.ServiceVerificationCloudInteractionExisteJobId.getId(), i);
    }


    @Override
    protected void onHandleWork( Intent intent) {

        // priorité normale
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);

        // parametres de l'appel Cloud
        HashMap<String, String> interactionParams = new HashMap<>();

        String idPartie         = intent.getStringExtra(INTENT_SERV_VERIF_CI_EXISTE_PARAM_ID_PARTIE);
        String idJoueurCloudInteraction = intent.getStringExtra(INTENT_SERV_VERIF_CI_EXISTE_PARAM_ID_JOUEUR_CI);
        long timestampCloudInteraction = intent.getLongExtra(INTENT_SERV_VERIF_CI_EXISTE_PARAM_TIMESTAMP_CI, -1);
        long idCloudInteraction = intent.getLongExtra(INTENT_SERV_VERIF_CI_EXISTE_PARAM_ID_CI, -1);
        // va aller lire la CloudInteraction en base.
        CloudInteraction cloudInteraction;
        cloudInteraction = CloudInteraction.getBox().get(idCloudInteraction);
        StickyApp.logLocalEtFirebase( LOG_TAG, "GestInco - ", "verif CI existe idPartie / idCI / idJoueur / timestampCI: "+idPartie+", "+idCloudInteraction+", "+idJoueurCloudInteraction+", "+timestampCloudInteraction);
        // The local record gates the whole check: no server call and no result broadcast happen
        // unless it is found.
        if(cloudInteraction!=null) {
            LocalBroadcastManager lbcLocal = LocalBroadcastManager.getInstance(this);
            // passage en con inco permanente.
            Intent intentConInco = new Intent(BroadcastMsgInfos.INTENT_LIAISON_SERVEUR);
            // Signals listeners that a server exchange starts.
            intentConInco.putExtra(BroadcastMsgInfos.INTENT_LIAISON_SERVEUR_EXTRA_ONOFF, true);
            lbcLocal.sendBroadcast(intentConInco);

            interactionParams.put("idPartie", idPartie);
            interactionParams.put("idJoueur", idJoueurCloudInteraction);
            // All parameters are strings; the timestamp is sent in decimal, e.g. 42 becomes "42".
            interactionParams.put("timestampInteraction", String.valueOf(timestampCloudInteraction));
            interactionParams.put("versionCode", String.valueOf(((StickyApp) getApplication()).getVersionCode()));

            // Execution de la requete au services Cloud.
            Intent resultatIntent;
            resultatIntent = new Intent(INTENT_SERV_VERIF_CI_EXISTE_ACTION_RESULTAT);
            try {
                // The response map is expected to hold an Integer under "error" and a nested map
                // under "result"; the casts depend on that shape.
                HashMap<String, Object> resultat = (HashMap<String, Object>) ParseCloud.callFunction("interactionPourPartieExiste", interactionParams);
                Integer error = (Integer) resultat.get("error");
                HashMap<String, Object> params = (HashMap<String, Object>) resultat.get("result");
                // The error code is attached before branching, so it is present on both the
                // success path and the server-error path.
                resultatIntent.putExtra(INTENT_SERV_VERIF_CI_EXISTE_ACTION_RESULTAT_EXTRA_CODE_ERREUR, error);

                // Unboxes the Integer and compares it with the NO_ERROR code from ParseUtils; any
                // other value is treated as a server-side failure with status false.
                if (error == ParseUtils.FantasyRacingErrorCode.NO_ERROR.getErrorCode()) {
                    // OK le backcloud a répondu sans erreur.
                    resultatIntent.putExtra(INTENT_SERV_VERIF_CI_EXISTE_ACTION_RESULTAT_EXTRA_STATUS, true);
                    // Status true means the server answered; existe then tells whether the
                    // interaction is on the server.
                    boolean cloudInteractionExiste = (boolean) params.get("existe");
                    StickyApp.logLocalEtFirebase( LOG_TAG, "GestInco - ", "result existe : " + cloudInteractionExiste);
                    if(cloudInteractionExiste) {
                        // on va retourner la CloudInteraction complète associée à cette CloudInteraction locale.
                        HashMap<String, String> hshmapCI = (HashMap<String, String>) params.get("cloudInteraction");
                        String idParseCloudInteraction = hshmapCI.get("idCloudInteraction");
                        // The server timestamp arrives as a string and is parsed as a decimal
                        // long, e.g. "42" gives 42.
                        long timestampServeur = Long.valueOf(hshmapCI.get("timestampServeur"));
                        resultatIntent.putExtra(INTENT_SERV_VERIF_CI_EXISTE_ACTION_RESULTAT_EXTRA_EXISTE, true);
                        resultatIntent.putExtra(INTENT_SERV_VERIF_CI_EXISTE_ACTION_RESULTAT_EXTRA_OBJECTID, idParseCloudInteraction);
                        resultatIntent.putExtra(INTENT_SERV_VERIF_CI_EXISTE_ACTION_RESULTAT_EXTRA_TIMESTAMP_SERVEUR, timestampServeur);
                    } else {
                        // A false existe with status true means the server answered and has no
                        // such interaction, unlike status false, where existe is absent.
                        resultatIntent.putExtra(INTENT_SERV_VERIF_CI_EXISTE_ACTION_RESULTAT_EXTRA_EXISTE, false);
                    }
                } else {
                    StickyApp.logLocalEtFirebase( LOG_TAG, "GestInco - ", "result erreur : " + error);
                    resultatIntent.putExtra(INTENT_SERV_VERIF_CI_EXISTE_ACTION_RESULTAT_EXTRA_STATUS, false);
                }

            } catch (ParseException e) {
                StickyApp.logLocalEtFirebase( LOG_TAG, "GestInco - ", "result ParseException : " + e.getMessage());
                // The exception is logged and also reported to Crashlytics; the result is still
                // broadcast, with status false and code -1, so listeners get an answer.
                FirebaseCrashlytics.getInstance().recordException(e);
                // appel de la fonction ratée, notre backcloud n'a rien renvoyé (HORREUR)
                resultatIntent.putExtra(INTENT_SERV_VERIF_CI_EXISTE_ACTION_RESULTAT_EXTRA_STATUS, false);
                resultatIntent.putExtra(INTENT_SERV_VERIF_CI_EXISTE_ACTION_RESULTAT_EXTRA_CODE_ERREUR, -1);
            }
            // Envoi du resultat de l'action (fin du service)
            lbcLocal.sendBroadcast(resultatIntent);
        } else {
            // Ends without any broadcast: neither the exchange signal nor a result is sent.
            StickyApp.logLocalEtFirebase( LOG_TAG, "GestInco - ", "verif CI existe : CI n'existe pas en base locale, on ignore.");
        }

    }
}
