package com.alvabex.fantasyracing.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Gère le broadcast de quand l'utilisateur appui sur un bouton dans une notification
 */
public class NotificationsBroadcastReceiver extends BroadcastReceiver {

    /**
     * This action string and ACTION_RETARDER are compared to the incoming intent action in
     * onReceive, so a notification button must carry exactly one of these values.
     */
    public static final String ACTION_IGNORER = "com.alvabex.stickyapp.notificationtourdejeu.IGNORER";
    public static final String ACTION_RETARDER = "com.alvabex.stickyapp.notificationtourdejeu.RETARDER";

    public static final String EXTRA_ID_NOTIFICATION = "idNotif";
    public static final String EXTRA_OBJID_PARTIE = "objIdPartie";
    public static final String EXTRA_NOM_PARTIE = "nomPartie";

    /**
     * NEW_TASK is required to start an activity from a receiver's context, which has no task of
     * its own. CLEAR_TOP with SINGLE_TOP reuses an instance already on top.
     */
    public static final int FLAGS_LAUNCH_ACTIVITY = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP|
            Intent.FLAG_ACTIVITY_NEW_TASK;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String idPartie = intent.getStringExtra(EXTRA_OBJID_PARTIE);

        // Whichever action arrives, the notification for this game is hidden below, including for
        // unrecognised actions.
        if (action.equals(ACTION_IGNORER)) {

            // le joueur ne veut plus être notifié de cette partie
            GestionnaireNotifications.getInstance().ignorerNotifJoueurPourPartie(idPartie);
        }
        else if (action.equals(ACTION_RETARDER)) {

            // le joueur veut être notifié de cette partie plus tard
            GestionnaireNotifications.getInstance().retarderNotifJoueurPourPartie(idPartie);
        }

        // Enlever cette notification il ne veut plus s'en occuper !
        GestionnaireNotifications.getInstance().masquerNotifJoueurPourPartie(idPartie);

    }
}
