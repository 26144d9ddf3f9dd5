/*
 * Builds a worker notification whose body says whether a check succeeded or failed. It uses the
 * same channel as NotificationWorkerRecupCI, the worker group, the same icon, and no tap target.
 */
package com.alvabex.fantasyracing.notifications;

import android.app.PendingIntent;

import com.alvabex.fantasyracing.R;

public class NotificationWorkerVerifTourDeJeu extends NotificationBase {

    public NotificationWorkerVerifTourDeJeu(boolean success) {
        // This shares the CHANNEL_WORKER_RECUP_CI_ID channel with NotificationWorkerRecupCI, so a
        // user setting on that channel applies to both.
        super(context.getString(R.string.CHANNEL_WORKER_RECUP_CI_ID));

        titreNotif = context.getResources().getString(R.string.notification_worker_verif_joueur_actif_titre);

        if (success) {
            corpsNotif = context.getResources().getString(R.string.notification_worker_verif_joueur_actif_corps_ok);
        } else {
            corpsNotif = context.getResources().getString(R.string.notification_worker_verif_joueur_actif_corps_ko);
        }

        icon = R.mipmap.ic_notif_palentivision;
    }

    @Override
    protected String getNotificationGroup() {
        return GestionnaireNotifications.GROUPE_NOTIF_WORKER;
    }

    @Override
    protected PendingIntent getPendingIntent() {
        // No PendingIntent is given for a tap.
        return null;
    }
}
