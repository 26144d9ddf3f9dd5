/*
 * Asks the Parse cloud function notifierJoueurTourDeJeu to notify a player of a game, on a
 * JobIntentService worker thread, and reports the outcome by local broadcast. A launcher fills an
 * Intent with extras keyed by the public constants and hands it to enqueueWork. onHandleWork then
 * reads the extras into a string map and makes the call. On success it can also clear the
 * server-wait state of the matching locally stored StickyPartie. The work is bracketed by two
 * INTENT_LIAISON_SERVEUR broadcasts, on before the call and off after the result broadcast, so
 * listeners know a server exchange is in progress.
 */
package com.alvabex.fantasyracing.cloudcode.interfaces;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.interfacesMoteurs.broadcast.BroadcastMsgInfos;
import com.alvabex.fantasyracing.moteurdejeu.StickyMoteur;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Ce service permet de publier une notification à un joueur d'une partie
 */
public class ServicePublicationNotificationJoueur extends JobIntentService {

    /**
     * Caps the attempts of the loop below; at 1 the cloud call is made once, and a failure is
     * reported at once without retry.
     */
    private static final int    NB_TENTATIVES_MAX_POST                               = 1;
    // parametres du service (partagé avec lanceur du service)
    public static final  String INTENT_SERV_PUBLI_NOTIF_JOUEUR_PARAM_ID_JOUEUR       = ServicePublicationNotificationJoueur.class.getName() + "_ID_JOUEUR";
    /**
     * Every extra key is the class name plus a suffix, so the launcher must use these constants
     * rather than literal strings.
     */
    public static final  String INTENT_SERV_PUBLI_NOTIF_JOUEUR_PARAM_ID_PARTIE       = ServicePublicationNotificationJoueur.class.getName() + "_ID_PARTIE";
    public static final  String INTENT_SERV_PUBLI_NOTIF_JOUEUR_PARAM_ID_LOCAL_PARTIE = ServicePublicationNotificationJoueur.class.getName() + "_ID_LOCAL_PARTIE";
    /**
     * When this extra is true, a successful call also resets the local StickyPartie named by the
     * local id extra; when absent it defaults to false.
     */
    public static final  String INTENT_SERV_PUBLI_NOTIF_JOUEUR_PARAM_MAJ_PARTIE       = ServicePublicationNotificationJoueur.class.getName() + "_MAJ_PARTIE"; // fait la mise a jour de la partie ?
    public static final  String INTENT_SERV_PUBLI_NOTIF_JOUEUR_PARAM_NOTIF_MOTEUR_DE_JEU       = ServicePublicationNotificationJoueur.class.getName() + "_NOTIF_MOTEUR_DE_JEU";
    /**
     * A missing index is sent to the cloud as "-1".
     */
    public static final  String INTENT_SERV_PUBLI_NOTIF_JOUEUR_PARAM_INDEX_JOUEUR_ACTIF       = ServicePublicationNotificationJoueur.class.getName() + "_INDEX_JOUEUR_ACTIF";

    // parametres de retour du service (ne pas changer la constante)
    public static final String INTENT_SERV_PUBLI_NOTIF_ACTION_RESULTAT           = ServicePublicationNotificationJoueur.class.getName() + "_ACTION_RESULTAT";
    // extra indiquant le succès de la publication
    public static final String INTENT_SERV_PUBLI_NOTIF_ACTION_RESULTAT_EXTRA_PUBLICATION = ServicePublicationInteraction.class.getName() + "_EXTRA_PUBLICATION";

    // Compteur pour debug des exceptions.
    static int DEBUG_EXCEPTION = 0;


    /**
     * Queues the intent under the job id registered in StickyApp.JobIds, so all requests for this
     * service share one job id and JobIntentService runs them one after another.
     */
    public static void enqueueWork(Context ctxt, Intent i) {
        enqueueWork(ctxt, ServicePublicationNotificationJoueur.class, StickyApp.JobIds.ServicePublicationNotificationJoueurJobId.getId(), i);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        String idParseJoueur = null;
        String idParsePartie = null;

        // priorité basse pour le thread du service
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        LocalBroadcastManager lbcLocal = LocalBroadcastManager.getInstance(this);
        // passage en con inco permanente.
        Intent intentConInco;
        // Signals listeners that a server exchange starts; the matching off signal is sent after
        // the result broadcast.
        intentConInco = new Intent(BroadcastMsgInfos.INTENT_LIAISON_SERVEUR);
        intentConInco.putExtra(BroadcastMsgInfos.INTENT_LIAISON_SERVEUR_EXTRA_ONOFF, true);
        lbcLocal.sendBroadcast(intentConInco);

        HashMap<String, String> interactionParams = new HashMap<>();
        Boolean miseAJourPartie = false;
        long idLocalPartie = -1L;
        Boolean notifMoteurDeJeu;

        // recup parametres de l'intent et de la StickyPartie locale
        idParseJoueur = intent.getStringExtra(INTENT_SERV_PUBLI_NOTIF_JOUEUR_PARAM_ID_JOUEUR);
        idParsePartie = intent.getStringExtra(INTENT_SERV_PUBLI_NOTIF_JOUEUR_PARAM_ID_PARTIE);
        // -1 marks a missing local id; the id is only used when the update flag is set.
        idLocalPartie = intent.getLongExtra(INTENT_SERV_PUBLI_NOTIF_JOUEUR_PARAM_ID_LOCAL_PARTIE, -1);
        miseAJourPartie = intent.getBooleanExtra(INTENT_SERV_PUBLI_NOTIF_JOUEUR_PARAM_MAJ_PARTIE, false);
        int indexJoueurActif = intent.getIntExtra(INTENT_SERV_PUBLI_NOTIF_JOUEUR_PARAM_INDEX_JOUEUR_ACTIF, -1);

        notifMoteurDeJeu = intent.getBooleanExtra(INTENT_SERV_PUBLI_NOTIF_JOUEUR_PARAM_NOTIF_MOTEUR_DE_JEU, false);

        // Offset in whole hours, truncated toward zero by integer division: UTC+5:30 gives
        // 19800000 ms / 3600000 = 5, and UTC-3:30 gives -3.
        int timeZone = TimeZone.getDefault().getOffset(new Date().getTime())/(60*60*1000);

        // Every value is sent as a string; the Boolean becomes "true" or "false" and the int
        // becomes its decimal form.
        interactionParams.put("versionCode", String.valueOf(((StickyApp) getApplication()).getVersionCode()));
        interactionParams.put("idJoueur", idParseJoueur);
        interactionParams.put("idPartie", idParsePartie);
        interactionParams.put("notifMDJ", notifMoteurDeJeu.toString());
        interactionParams.put("indexJoueurActif", String.valueOf(indexJoueurActif));
        interactionParams.put("timeZone", String.valueOf(timeZone));

        // Execution de la requete au services Cloud.
        Intent resultatIntent;
        resultatIntent = new Intent(INTENT_SERV_PUBLI_NOTIF_ACTION_RESULTAT);
        int nbTentativesPost = 0;
        boolean successPost = false;
        // With a cap of 1 the body runs exactly once: success ends the loop through successPost,
        // and a ParseException raises the counter to the cap.
        while (!successPost && (nbTentativesPost < NB_TENTATIVES_MAX_POST)) {
            try {
                ParseCloud.callFunction("notifierJoueurTourDeJeu", interactionParams);
                // succes d'envoi de l'interaction
                successPost = true;
                resultatIntent.putExtra(INTENT_SERV_PUBLI_NOTIF_ACTION_RESULTAT_EXTRA_PUBLICATION, true);
                // The local update happens only after the cloud call returned without exception,
                // so a failed notification leaves the game's waiting state unchanged.
                if(miseAJourPartie) {
                    // remet en attente serveur terminée dans la StickyPartie locale
                    // entity à mettre à jour
                    StickyPartie uneStickyPartie = StickyPartie.getStickyPartie(idLocalPartie);
                    // Loads the game by its local id, clears its waiting state, then writes it
                    // back with put so the change is persisted.
                    uneStickyPartie.setAttenteServeurCourante(StickyMoteur.AttenteRetourServeur.PasEnAttente);
                    // enregistrement en base avec ces même updates
                    StickyPartie.getBox().put(uneStickyPartie);
                }
                successPost = true;
            } catch (ParseException e) {
                nbTentativesPost ++;
                // The false flag is set only on the last allowed attempt; with a higher cap,
                // earlier failures would retry without touching the result intent.
                if(nbTentativesPost == NB_TENTATIVES_MAX_POST) {
                    resultatIntent.putExtra(INTENT_SERV_PUBLI_NOTIF_ACTION_RESULTAT_EXTRA_PUBLICATION, false);
                }
            }
        }

        // Envoi du resultat de l'action (fin du service) ---------------------
        lbcLocal.sendBroadcast(resultatIntent);

        // passage en con inco suspendue.
        intentConInco = new Intent(BroadcastMsgInfos.INTENT_LIAISON_SERVEUR);
        // Sent after the result broadcast, closing the exchange opened at the start of the job.
        intentConInco.putExtra(BroadcastMsgInfos.INTENT_LIAISON_SERVEUR_EXTRA_ONOFF, false);
        lbcLocal.sendBroadcast(intentConInco);
    }
}
