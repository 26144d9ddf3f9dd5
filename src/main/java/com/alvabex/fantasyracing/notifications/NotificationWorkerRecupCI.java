/*
 * Builds two notifications for a background worker: one when a run starts, and one with its
 * outcome. Success shows counts of players, and failure shows a fixed message. Neither has a tap
 * target, and both use the worker group and a specific icon.
 */
package com.alvabex.fantasyracing.notifications;

import android.app.PendingIntent;

import com.alvabex.fantasyracing.R;

public class NotificationWorkerRecupCI extends NotificationBase {

    public NotificationWorkerRecupCI(boolean success, int nbJoueursActifs, int nbJoueursICalModifie) {
        super(context.getString(R.string.CHANNEL_WORKER_RECUP_CI_ID));

        titreNotif = context.getResources().getString(R.string.notification_worker_recup_CI_titre);

        if (success) {
            // The arguments are passed as modified count first, then active count. For example, 3
            // and 10 fill the template's first and second placeholders in that order.
            corpsNotif = String.format(context.getResources().getString(R.string.notification_worker_recup_CI_corps_ok),nbJoueursICalModifie, nbJoueursActifs);
        } else {
            corpsNotif = context.getResources().getString(R.string.notification_worker_recup_CI_corps_ko);
        }

        icon = R.mipmap.ic_notif_palentivision;
    }

    /**
     * This constructor is the "run started" notice, with fixed title and body strings.
     */
    public NotificationWorkerRecupCI() {
        super(context.getString(R.string.CHANNEL_WORKER_RECUP_CI_ID));

        titreNotif = context.getResources().getString(R.string.notification_worker_recup_CI_debut_titre);
        corpsNotif = context.getResources().getString(R.string.notification_worker_recup_CI_debut_corps);

        icon = R.mipmap.ic_notif_palentivision;
    }

    @Override
    protected String getNotificationGroup() {
        return GestionnaireNotifications.GROUPE_NOTIF_WORKER;
    }

    @Override
    protected PendingIntent getPendingIntent() {
        // No tap target is supplied for either variant.
        return null;
    }

}
