/*
 * Keeps one persisted "your turn" record per game in an ObjectBox box and decides, on each
 * afficher() call, whether to post it to the system. It skips the post when the user chose
 * "ignore", during a three-hour delay after "delay", and when the game is the one currently
 * running in the game engine. initialize() must run first, because the constructor formats the
 * title and body from the static templates it loads. ignorer() and retarder() change the flags and
 * save the record. masquer() and afficherNotification() cancel and post the system notification
 * under the same id, idPartieGenere.
 */
package com.alvabex.fantasyracing.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.listepartiesenligne.ListePartiesEnLigne;
import com.alvabex.fantasyracing.activities.utils.UserInputValidator;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;
import com.alvabex.fantasyracing.moteurdejeu.MoteurDeJeuManager;

import io.objectbox.Box;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.util.Calendar;
import java.util.Objects;

@Entity
public class NotificationTourDeJeu {

    private static final String LOG_TAG = NotificationTourDeJeu.class.getSimpleName();

    /**
     * 3 × 60 × 60 × 1000 = 10,800,000 ms, which is the three-hour delay window.
     */
    static final long DUREE_MASQUAGE = 3 * 60 * 60 * 1000;

    /**
     * These statics are shared by every instance and are filled once by initialize().
     */
    private static Context context;
    private static String CHANNEL_ID;
    private static String TITRE_NOTIF;
    private static String CORPS_NOTIF;

    @Id
    long id;

    /**
     * This is objIdPartie.hashCode(). It is both the system notification id and the only field
     * compared by equals/hashCode.
     */
    int idPartieGenere;
    String objIdPartie;
    String nomPartie;

    /**
     * This value is only passed on as an extra in the intents that open the game list.
     */
    int versionForceReset;

    String titreNotif;

    String corpsNotif;

    long timestampAffichage;
    /**
     * This marks when retarder() was last called. The delay ends once DUREE_MASQUAGE has elapsed
     * from it.
     */
    long timestampNotifRetardee;

    boolean temporairementMasquee;
    /**
     * The constructor sets this to false and ignorer() sets it to true. Nothing in this class
     * resets it afterwards.
     */
    boolean ignoree;

    /**
     * The box is built lazily by getBox() and shared by all instances.
     */
    private static Box<NotificationTourDeJeu> notificationTourDeJeuBox;

    /**
     * This no-argument constructor lets ObjectBox rebuild records it reads from the store.
     */
    public NotificationTourDeJeu() {
    }

    /**
     * TITRE_NOTIF and CORPS_NOTIF must already be set by initialize(). The game name is decoded
     * once here and formatted into both texts.
     */
    public NotificationTourDeJeu(String objIdPartie, String nomPartie, int versionForceReset) {
        this.objIdPartie = objIdPartie;
        this.versionForceReset = versionForceReset;

        idPartieGenere = objIdPartie.hashCode();
        this.nomPartie = nomPartie;

        temporairementMasquee = false;
        ignoree = false;

        String nomPartieDecode = UserInputValidator.decodeEscapedUserInput(nomPartie);
        this.titreNotif = String.format(TITRE_NOTIF,nomPartieDecode);
        this.corpsNotif = String.format(CORPS_NOTIF,nomPartieDecode);

        // id is still 0 at this point, so put() stores a new record and writes the assigned id
        // back into this object.
        getBox().put(this);

        StickyApp.log(LOG_TAG,"Notifications - ", "Création NotificationTourDeJeu pour partie " + nomPartieDecode,false);
    }

    public static void initialize(Context context, String channel_id) {
        // Only the first call takes effect. Later calls leave the channel, the templates and the
        // context unchanged.
        if (CHANNEL_ID == null) {
            CHANNEL_ID = channel_id;
            TITRE_NOTIF = context.getResources().getString(R.string.notification_a_toi_de_jouer_titre);
            CORPS_NOTIF = context.getResources().getString(R.string.notification_a_toi_de_jouer_1_partie);
            NotificationTourDeJeu.context = context;
        }
    }

    private static void creerBox() {
        notificationTourDeJeuBox = ObjectBox.get().boxFor(NotificationTourDeJeu.class);
    }

    /**
     * ObjectBox.get() must already be ready the first time this runs.
     */
    public static Box<NotificationTourDeJeu> getBox() {
        if (notificationTourDeJeuBox == null) {
            creerBox();
        }
        return notificationTourDeJeuBox;
    }

    public long getId() {
        return id;
    }

    public String getObjIdPartie() {
        return objIdPartie;
    }

    /**
     * The record is not ignored, and it is either not delayed or its delay has run out. Example:
     * retarder() is called at T, afficher() at T+2h posts nothing, and afficher() at T+3h posts
     * the notification and clears the delay.
     */
    public void afficher() {
        // Gestion affichage notification
        long timeNow = Calendar.getInstance().getTimeInMillis();
        boolean affichage = false;
        boolean modificationNotif = false;
        if (!ignoree) {
            if (!temporairementMasquee) {
                StickyApp.log(LOG_TAG,"Notifications - ", "NotificationTourDeJeu pour partie " + nomPartie + " est affichée",false);
                affichage = true;
            }
            else {
                // With timestampNotifRetardee = 1,000,000, the notification shows again from
                // 1,000,000 + 10,800,000 = 11,800,000 ms.
                if (timeNow >= timestampNotifRetardee + DUREE_MASQUAGE) {
                    StickyApp.log(LOG_TAG,"Notifications - ", "NotificationTourDeJeu pour partie " + nomPartie + " n'est plus retardée",false);
                    affichage = true;
                    temporairementMasquee = false;
                    modificationNotif = true;
                }
            }
        } else {
            StickyApp.log(LOG_TAG,"Notifications - ", "NotificationTourDeJeu pour partie " + nomPartie + " est ignorée",false);
        }

        StickyApp.log(LOG_TAG,"Notifications - ", "Demande d'affichage de la notification pour partie " + nomPartie + ", affichage : " + affichage,false);
        if (affichage) {
            // Pas d'affichage de la notif si la partie est en cours de jeu
            String objIdThreadActuel = MoteurDeJeuManager.getInstance().recupererObjIdThreadActuel();
            // Here a cleared delay is still saved, because modificationNotif was already set to
            // true, even though nothing is posted.
            if (objIdThreadActuel != null && objIdThreadActuel.equals(objIdPartie)) {
                StickyApp.log(LOG_TAG,"Notifications - ", "NotificationTourDeJeu pour partie " + nomPartie + " est n'est pas affichée car partie en cours de jeu",false);
            } else {
                timestampAffichage = timeNow;
                afficherNotification(context);
                modificationNotif = true;
            }
        }

        // The record is saved only when the delay flag was cleared or timestampAffichage changed,
        // which avoids writing to the store on every call.
        if (modificationNotif) {
            getBox().put(this);
        }
    }

    public void ignorer() {
        StickyApp.log(LOG_TAG,"Notifications - ", "NotificationTourDeJeu pour partie " + nomPartie + " devient ignorée.",false);
        ignoree = true;
        getBox().put(this);
    }

    public void retarder() {
        StickyApp.log(LOG_TAG,"Notifications - ", "NotificationTourDeJeu pour partie " + nomPartie + " devient retardée",false);
        temporairementMasquee = true;
        timestampNotifRetardee = Calendar.getInstance().getTimeInMillis();
        getBox().put(this);
    }

    /**
     * Only the system notification is removed. The persisted flags are left as they are and
     * nothing is saved.
     */
    public void masquer() {
        StickyApp.log(LOG_TAG,"Notifications - ", "NotificationTourDeJeu pour partie " + nomPartie + " est masquée",false);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(idPartieGenere);
    }

    private void afficherNotification(Context context) {
        // Each record gets four consecutive request codes, idNotif to idNotif + 3, so the four
        // PendingIntents of different records don't replace each other. For example, id 5 gives
        // 20, 21, 22 and 23.
        int idNotif = (int) (id * 4);

        // PIR pour jouer
        Intent intent = new Intent(context, ListePartiesEnLigne.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The content tap carries the game under the MODE_INVERSE extra and explicitly carries no
        // start or replay extra.
        intent.removeExtra(ListePartiesEnLigne.INTENT_EXTRA_DEMARRER_PARTIE);
        intent.removeExtra(ListePartiesEnLigne.INTENT_EXTRA_DEMARRER_PARTIE_MODE_REPLAY);
        intent.putExtra(ListePartiesEnLigne.INTENT_EXTRA_DEMARRER_PARTIE_MODE_INVERSE, objIdPartie);
        intent.putExtra(ListePartiesEnLigne.INTENT_EXTRA_NOM_PARTIE_A_DEMARRER, nomPartie);
        intent.putExtra(ListePartiesEnLigne.INTENT_EXTRA_VERSION_FORCE_RESET, versionForceReset);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, idNotif, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // PIR pour quand on veut retarder la notif
        Intent intentRetard = new Intent(context, NotificationsBroadcastReceiver.class);
        // Both broadcast actions carry the game's id and name, so the receiver can find the game
        // they apply to.
        intentRetard.setAction("com.alvabex.stickyapp.notificationtourdejeu.RETARDER");
        intentRetard.putExtra("objIdPartie", objIdPartie);
        intentRetard.putExtra("nomPartie", nomPartie);

        // FLAG_UPDATE_CURRENT keeps the existing PendingIntent for this request code and refreshes
        // its extras.
        PendingIntent pendingIntentRetard = PendingIntent.getBroadcast(context, idNotif + 1, intentRetard, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // PIR pour quand on veut ignorer la notification
        Intent intentIgnorer = new Intent(context, NotificationsBroadcastReceiver.class);
        intentIgnorer.setAction("com.alvabex.stickyapp.notificationtourdejeu.IGNORER");
        intentIgnorer.putExtra("objIdPartie", objIdPartie);
        intentIgnorer.putExtra("nomPartie", nomPartie);

        PendingIntent pendingIntentIgnorer = PendingIntent.getBroadcast(context, idNotif + 2, intentIgnorer, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // PIR pour quand on clique sur la notif pour jouer
        Intent intentJouer = new Intent(context, ListePartiesEnLigne.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intentJouer.putExtra(ListePartiesEnLigne.INTENT_EXTRA_DEMARRER_PARTIE, objIdPartie);
        intentJouer.putExtra(ListePartiesEnLigne.INTENT_EXTRA_NOM_PARTIE_A_DEMARRER, nomPartie);
        intentJouer.putExtra(ListePartiesEnLigne.INTENT_EXTRA_VERSION_FORCE_RESET, versionForceReset);
        // The "play" action is the reverse of the content tap: it carries the game under the start
        // extra and has no inverse or replay extra.
        intentJouer.removeExtra(ListePartiesEnLigne.INTENT_EXTRA_DEMARRER_PARTIE_MODE_INVERSE);
        intentJouer.removeExtra(ListePartiesEnLigne.INTENT_EXTRA_DEMARRER_PARTIE_MODE_REPLAY);

        // This extra is the system notification id, idPartieGenere, and not the request code
        // idNotif + 3.
        intentJouer.putExtra("idNotif", idPartieGenere);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // The activity's parent chain is placed under the list activity, so back navigation after
        // the tap follows that chain.
        stackBuilder.addNextIntentWithParentStack(intentJouer);

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pendingIntentJouer = stackBuilder.getPendingIntent(idNotif + 3, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_notif_d6)
                .setContentTitle(titreNotif)
                .setContentText(corpsNotif)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setGroup(GestionnaireNotifications.GROUPE_NOTIF_TOUR_DE_JEU)
                .addAction(R.mipmap.ic_notif_d6, context.getResources().getString(R.string.notification_a_toi_de_jouer_action_jouer), pendingIntentJouer)
                .addAction(R.mipmap.ic_notif_d6, context.getResources().getString(R.string.notification_a_toi_de_jouer_action_retarder), pendingIntentRetard)
                .addAction(R.mipmap.ic_notif_d6, context.getResources().getString(R.string.notification_a_toi_de_jouer_action_jamais), pendingIntentIgnorer);

        // On envoie la notification
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // Posting under idPartieGenere replaces any earlier notification for the same game.
        // masquer() cancels with this same id.
        notificationManager.notify(idPartieGenere, mBuilder.build());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NotificationTourDeJeu that = (NotificationTourDeJeu) o;
        // Two records for the same game are equal whatever their database id or flags, and
        // hashCode hashes the same single field to stay consistent with this.
        return idPartieGenere == that.idPartieGenere;
    }

    @Override
    public int hashCode() {
        return Objects.hash(idPartieGenere);
    }
}
