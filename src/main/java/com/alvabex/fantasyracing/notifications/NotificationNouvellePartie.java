/*
 * Notification announcing a newly opened online game. Its body names the first connected player,
 * or is a fixed balancing message when that player is the reserved balancing name. Tapping opens
 * the online games list and asks it to show games open for registration, and display depends only
 * on the matching user preference.
 */
package com.alvabex.fantasyracing.notifications;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.listepartiesenligne.ListePartiesEnLigne;
import com.alvabex.fantasyracing.activities.utils.UserInputValidator;

public class NotificationNouvellePartie extends NotificationBase
{

    private static final String LOG_TAG = NotificationNouvellePartie.class.getSimpleName();

    /**
     * Reserved player name; when it matches, the body uses the balancing text and no player name.
     */
    private static final String NOM_JOUEUR_PARTIE_EQUILIBRAGE = "__equilibrage__";

    public NotificationNouvellePartie(String objIdPartie, String nomJoueurPremierConnecte)
    {
        // Reads the static context from NotificationBase, so initialize must have been called
        // before this constructor runs.
        super(context.getString(R.string.CHANNEL_PARTIE_NON_DEMARREES_ID),objIdPartie);

        this.titreNotif = context.getResources().getString(R.string.notification_nouvelle_partie_titre);


        // Compared against the raw name before any decoding; only non-reserved names are decoded.
        if(NOM_JOUEUR_PARTIE_EQUILIBRAGE.equals(nomJoueurPremierConnecte))
        {
            this.corpsNotif = context.getResources().getString(R.string.notification_nouvelle_partie_equilibrage_corps);
        }
        else
        {
            nomJoueurPremierConnecte = UserInputValidator.decodeEscapedUserInput(nomJoueurPremierConnecte);

            this.corpsNotif = String.format(context.getResources().getString(R.string.notification_nouvelle_partie_corps),nomJoueurPremierConnecte);

        }

        icon = R.mipmap.ic_notif_debut_course;


        StickyApp.log(LOG_TAG, "Notifications - " ,"Création NotificationNouvellePartie créée par joueur " + nomJoueurPremierConnecte,false);

    }

    @Override
    protected PendingIntent getPendingIntent() {

        // The request code is the game-id hash, so each game gets its own PendingIntent;
        // FLAG_CANCEL_CURRENT replaces an earlier one for the same game with this intent.
        int requestCode = idPartieGenere;

        Intent notificationIntent = new Intent(context, ListePartiesEnLigne.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.removeExtra(ListePartiesEnLigne.INTENT_EXTRA_DEMARRER_PARTIE);
        notificationIntent.putExtra(ListePartiesEnLigne.INTENT_EXTRA_INIT_PARTIES_OUVERTES_A_LINSCRIPTION,true);

        return PendingIntent.getActivity(context,
                requestCode,
                notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    protected String getNotificationGroup()
    {
        return GestionnaireNotifications.GROUPE_NOTIF_PARTIES_NON_DEMARRES;
    }

    protected boolean affichagePossible()
    {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true when the preference was never set.
        return sharedPrefs.getBoolean(context.getResources().getString(R.string.preference_notification_partie_ouverte_key), true);
    }

}
