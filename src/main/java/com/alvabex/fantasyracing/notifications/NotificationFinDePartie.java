/*
 * End-of-game notification with two action buttons, replay and ranking, and no tap action of its
 * own. Both buttons open ListePartiesEnLigne with flags that reuse an existing instance, carry the
 * game id and the notification id, and are wrapped through TaskStackBuilder with distinct request
 * codes. Display is skipped while the current game thread belongs to this game, or when the
 * matching preference is off.
 */
package com.alvabex.fantasyracing.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.TaskStackBuilder;
import androidx.preference.PreferenceManager;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.listepartiesenligne.ListePartiesEnLigne;
import com.alvabex.fantasyracing.activities.utils.UserInputValidator;
import com.alvabex.fantasyracing.moteurdejeu.MoteurDeJeuManager;

import java.util.ArrayList;
import java.util.List;

public class NotificationFinDePartie extends NotificationBase {

    private static final String LOG_TAG = NotificationFinDePartie.class.getSimpleName();

    /**
     * Own copy of the game id, read by affichagePossible; it hides the base field of the same
     * name.
     */
    private final String objIdPartie;

    private List<Action> actionsAssociees;


    public NotificationFinDePartie(Context context, String objIdPartie, String nomPartie, int version) {
        super(context.getString(R.string.CHANNEL_PARTIE_TERMINEES_ID), objIdPartie);

        this.titreNotif = context.getResources().getString(R.string.notification_partie_terminee_titre);

        this.objIdPartie = objIdPartie;

        // Replaces the default icon set by the base constructor.
        icon = R.mipmap.ic_notif_fin_course;

        String nomPartieEffectif;

        // An empty name falls back to the localized unnamed-game label; any other name is escaped
        // user input and is decoded before being shown.
        if (nomPartie.isEmpty())
            nomPartieEffectif= context.getResources().getString(R.string.partie_sans_nom);
        else
            nomPartieEffectif = UserInputValidator.decodeEscapedUserInput(nomPartie);


        this.corpsNotif = String.format(context.getResources().getString(R.string.notification_partie_terminee_corps), nomPartieEffectif);

        StickyApp.log(LOG_TAG, "Notifications - " ,"Création NotificationFinDePartie créée pour partie " + nomPartieEffectif,false);

        //pending intent pour affichage dans ListePartiesEnLigne : Classement de la partie
        Intent notificationIntentVoirClassement = new Intent(context, ListePartiesEnLigne.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The ranking intent sets only the ranking extra and explicitly removes the start,
        // reverse-mode and replay extras.
        notificationIntentVoirClassement.putExtra(ListePartiesEnLigne.INTENT_EXTRA_VOIR_CLASSEMENT_PARTIE,objIdPartie);
        notificationIntentVoirClassement.removeExtra(ListePartiesEnLigne.INTENT_EXTRA_DEMARRER_PARTIE_MODE_INVERSE);
        notificationIntentVoirClassement.removeExtra(ListePartiesEnLigne.INTENT_EXTRA_DEMARRER_PARTIE);
        notificationIntentVoirClassement.removeExtra(ListePartiesEnLigne.INTENT_EXTRA_DEMARRER_PARTIE_MODE_REPLAY);
        // Carries the same id that the notification is posted under.
        notificationIntentVoirClassement.putExtra("idNotif",idPartieGenere);

        TaskStackBuilder stackBuilderClassement = TaskStackBuilder.create(context);
        stackBuilderClassement.addNextIntentWithParentStack(notificationIntentVoirClassement);
        // Request code idPartieGenere here and idPartieGenere + 1 for replay keep the two
        // PendingIntents of one game distinct; FLAG_ONE_SHOT lets each be used only once.
        PendingIntent pendingIntentClassement = stackBuilderClassement.getPendingIntent(idPartieGenere, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Action actionVoirClassement = new Action(R.mipmap.ic_notif_fin_course,context.getResources().getString(R.string.notification_partie_terminee_action_voir_classement),pendingIntentClassement);

        // LIEN vers ListePartiesEnLigne : Vue replay de la partie
        Intent notificationIntentVoirReplay = new Intent(context, ListePartiesEnLigne.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntentVoirReplay.putExtra(ListePartiesEnLigne.INTENT_EXTRA_DEMARRER_PARTIE_MODE_REPLAY,objIdPartie); //partie à lancer en mode replay
        // The replay intent also carries the display name resolved above and the version passed to
        // the constructor.
        notificationIntentVoirReplay.putExtra(ListePartiesEnLigne.INTENT_EXTRA_NOM_PARTIE_A_DEMARRER,nomPartieEffectif); //nom de la partie à replayer à passer aussi
        notificationIntentVoirReplay.putExtra(ListePartiesEnLigne.INTENT_EXTRA_VERSION_FORCE_RESET,version);
        notificationIntentVoirReplay.removeExtra(ListePartiesEnLigne.INTENT_EXTRA_DEMARRER_PARTIE_MODE_INVERSE);
        notificationIntentVoirReplay.removeExtra(ListePartiesEnLigne.INTENT_EXTRA_DEMARRER_PARTIE);

        notificationIntentVoirReplay.putExtra("idNotif",idPartieGenere);


        TaskStackBuilder stackBuilderReplay = TaskStackBuilder.create(context);
        stackBuilderReplay.addNextIntentWithParentStack(notificationIntentVoirReplay);
        PendingIntent pendingIntentReplay = stackBuilderReplay.getPendingIntent(idPartieGenere + 1, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Action actionVoirReplay = new Action(R.mipmap.ic_notif_fin_course,context.getResources().getString(R.string.notification_partie_terminee_action_replay),pendingIntentReplay);

        actionsAssociees = new ArrayList<>();

        // Insertion order sets the button order: replay first, then ranking.
        actionsAssociees.add(actionVoirReplay);
        actionsAssociees.add(actionVoirClassement);

    }

    @Override
    protected PendingIntent getPendingIntent() {

        // No tap action: the notification is used only through its buttons.
        return null;
    }

    protected String getNotificationGroup()
    {
        return GestionnaireNotifications.GROUPE_NOTIF_PARTIES_TERMINEES;
    }

    protected boolean affichagePossible()
    {
        //pas d'affichage de notif si on est actuellement à jouer dans la partie
        MoteurDeJeuManager moteurDeJeuManager = MoteurDeJeuManager.getInstance();

        boolean affichageNotif = true;

        // With a game thread active, display is refused only if that thread's id equals this
        // game's; with none active, display stays allowed.
        if(moteurDeJeuManager.recupererObjIdThreadActuel() != null)
            affichageNotif = ! moteurDeJeuManager.recupererObjIdThreadActuel().equals(objIdPartie);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference defaults to true when never set, so these notifications show unless the
        // user turns them off.
        affichageNotif = affichageNotif && sharedPrefs.getBoolean(context.getResources().getString(R.string.preference_notification_partie_terminee_key), true);

        return affichageNotif;
    }

    protected List<Action> listeActions(){

        return this.actionsAssociees;
    }
}
