/*
 * Builds a notification saying an online game is ready to start and sends taps to the online games
 * list. The constructor fills the titreNotif and corpsNotif fields inherited from
 * NotificationBase, using the base class's static context. That context is already used in the
 * super call, so it must be set before any instance is created. The base class then calls the
 * overrides here for the tap target, the group and whether showing is allowed.
 */
package com.alvabex.fantasyracing.notifications;

import android.app.PendingIntent;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.listepartiesenligne.ListePartiesEnLigne;
import com.alvabex.fantasyracing.activities.utils.UserInputValidator;

public class NotificationPartiePreteADemarrer extends NotificationBase {

    private static final String LOG_TAG = "NotificationNouvellePartie";


    public NotificationPartiePreteADemarrer(String objIdPartie, String nomPartie, boolean nbMaxJoueurs) {
        super(context.getString(R.string.CHANNEL_PARTIE_NON_DEMARREES_ID), objIdPartie);

        titreNotif = context.getResources().getString(R.string.notification_partie_prete_a_demarrer_titre);
        String nomPartieAffiche;
        // A null name would throw here. An empty name gets the generic "no name" string, and any
        // other name is stored escaped and decoded for display.
        if (nomPartie.isEmpty()) {
            nomPartieAffiche = context.getResources().getString(R.string.partie_sans_nom);
        } else {
            nomPartieAffiche = UserInputValidator.decodeEscapedUserInput(nomPartie);
        }
        // false picks the minimum-players template and true picks the maximum-players one. Both
        // templates take the display name as their only format argument.
        if (!nbMaxJoueurs) {
            corpsNotif = String.format(context.getResources().getString(R.string.notification_partie_prete_a_demarrer_corps_nb_min_joueurs), nomPartieAffiche);
        } else {
            corpsNotif = String.format(context.getResources().getString(R.string.notification_partie_prete_a_demarrer_corps_nb_max_joueurs), nomPartieAffiche);
        }

        StickyApp.log(LOG_TAG,"Notifications - ", "Création NotificationNouvellePartie créée pour partie " + nomPartieAffiche,false);
    }

    @Override
    protected PendingIntent getPendingIntent() {
        int idPartie = idPartieGenere;

        Intent intent = new Intent(context, ListePartiesEnLigne.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // A new intent has no extras, so this only makes sure the list activity is handed no game
        // to start.
        intent.removeExtra(ListePartiesEnLigne.INTENT_EXTRA_DEMARRER_PARTIE);

        // The request code idPartieGenere gives each game its own PendingIntent.
        // FLAG_CANCEL_CURRENT drops an earlier one for the same game before creating this one.
        return PendingIntent.getActivity(context, idPartie, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    protected String getNotificationGroup() {
        return GestionnaireNotifications.GROUPE_NOTIF_PARTIES_NON_DEMARRES;
    }

    @Override
    protected boolean affichagePossible() {
        // The default of true means the notification is shown until the user turns this preference
        // off.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getResources().getString(R.string.preference_notification_partie_prete_key),true);
    }
}
