/*
 * Shared builder for app notifications. Subclasses fill in the channel, title, body and icon, and
 * supply a group, an optional tap intent, optional action buttons and a display condition through
 * overridable hooks. afficher assembles these with NotificationCompat and posts the result under
 * an id taken from the game id's hash, so a later notification for the same game replaces the
 * earlier one. The static context must be set through initialize before any notification is built
 * or shown.
 */
package com.alvabex.fantasyracing.notifications;

import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.alvabex.fantasyracing.R;

import java.util.List;

public abstract class NotificationBase
{
    private static final String LOG_TAG = NotificationBase.class.getSimpleName();


    /**
     * Set by the first initialize call; later calls keep that first context.
     */
    static Context context = null;

    int idPartieGenere;
    String channelId;
    String objIdPartie;
    String titreNotif;
    String corpsNotif;

    int icon;

    public class Action {

        /**
         * Button description copied field by field into builder.addAction by afficher.
         */
        int icon;
        CharSequence titre;
        PendingIntent pendingIntent;

        public Action(int icon, CharSequence titre, PendingIntent pendingIntent) {

            this.icon = icon;
            this.titre = titre;
            this.pendingIntent = pendingIntent;
        }
    }

    public static void initialize(Context contexte)
    {
        if (context == null)
            context = contexte;
    }


    public NotificationBase(String channelId) {
        this.channelId = channelId;
        this.objIdPartie = "";
        // With no game id, every notification built through this constructor gets the same id, so
        // each one replaces the last one shown this way.
        this.idPartieGenere = objIdPartie.hashCode();

        icon = R.mipmap.ic_notif_d6;
    }

    public NotificationBase(String channelId, String objIdPartie)
    {
        this.channelId = channelId;
        this.objIdPartie = objIdPartie;
        this.idPartieGenere = objIdPartie.hashCode();

        icon = R.mipmap.ic_notif_d6;
    }

    public void afficher()
    {
        // Subclasses can veto display here, for example through a user preference; when they do,
        // nothing is built or posted.
        if(affichagePossible())
        {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context,channelId)
                    .setSmallIcon(icon)
                    .setContentTitle(titreNotif)
                    .setContentText(corpsNotif)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                    .setGroup(getNotificationGroup());

            // A null tap intent leaves the notification with no content action.
            if(getPendingIntent() != null)
                builder.setContentIntent(getPendingIntent());


            // The default hook returns null, which means no buttons; otherwise buttons are added
            // in list order.
            if(listeActions() != null)
            {
                for(Action action : listeActions())
                {
                    builder.addAction(action.icon, action.titre, action.pendingIntent);
                }
            }

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.notify(idPartieGenere, builder.build());
        }

    }

    protected abstract PendingIntent getPendingIntent();

    protected abstract String getNotificationGroup();

    /**
     * Default rule: always shown; subclasses override it to check preferences or the game being
     * played.
     */
    protected boolean affichagePossible()
    {
        return true;
    }

    protected List<Action> listeActions(){

        return null;
    }
}
