/*
 * Robolectric tests that deliver push payloads the way the Parse push service does, by
 * broadcasting JSON under "com.parse.Data", and then check which notifications the app posts. They
 * cover how each idNotif type becomes its own title and text, how preferences switch off the game
 * notifications, and how a "data" push is acknowledged by raising nbNotifsRecues on the logged-in
 * user on the test Parse server. They also check that a data push sent while logged out still
 * posts its notification, and that a payload without idNotif becomes an ordinary Parse
 * notification. Before each test, ObjectBox is emptied and NotificationBase is pointed at this
 * test's application.
 */
package com.alvabex.fantasyracing.notifications;

import static com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud.attendre;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.ServeurParseRule;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParseNotificationReceiverTest {

    @Rule
    public final ServeurParseRule serveurParse = new ServeurParseRule();

    private final Context app = RuntimeEnvironment.getApplication();
    private NotificationManager notificationManager;

    @Before
    public void preparer() {
        try {
            ObjectBox.get().removeAllObjects();
        } catch (LinkageError e) {
            Assume.assumeNoException("ObjectBox native library", e);
        }
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notifications keep the first app of the process (one per test here): they read
        // this test's preferences.
        NotificationBase.context = app;
    }

    @Test
    public void chaqueTypeDePushDevientSaNotification() throws Exception {
        // Each push has its own objIdPartie, so the five notifications get distinct ids and none
        // replaces another.
        recevoir(push("TourDeJeu", "p1").put("nomPartie", "Course du soir").put("versionForceReset", 0));
        recevoir(push("NouvellePartie", "p2").put("nomJoueur", "Bob"));
        recevoir(push("PartiePreteNonComplete", "p3").put("nomPartie", "Course de Bob"));
        // The empty name is meant to show up as the partie_sans_nom string in the text, as the
        // assertion below expects.
        recevoir(push("PartiePreteComplete", "p4").put("nomPartie", ""));
        recevoir(push("FinDePartie", "p5").put("nomPartie", "Grande finale").put("versionForceReset", 0));

        List<String> textes = new ArrayList<>();
        for (Notification notification : shadowOf(notificationManager).getAllNotifications()) {
            textes.add(notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // Five entries means one posted notification for each push.
        assertEquals(5, textes.size());
        assertTrue(textes.contains("À toi de jouer ! / C'est ton tour dans la partie « Course du soir »."));
        assertTrue(textes.contains("Nouvelle partie / Bob a créé une nouvelle partie. Rejoins-la vite !"));
        assertTrue(textes.contains("Partie prête à démarrer / La partie « Course de Bob » a atteint son nombre minimum de joueurs : elle peut démarrer."));
        assertTrue(textes.contains("Partie prête à démarrer / La partie « " + app.getString(R.string.partie_sans_nom) + " » est complète : elle peut démarrer."));
        assertTrue(textes.contains("Partie terminée / La partie « Grande finale » est terminée. Viens voir le classement !"));
        // Only the game-over notification is checked for buttons, and it must carry exactly two
        // actions.
        assertEquals(2, shadowOf(notificationManager).getNotification("p5".hashCode()).actions.length);
    }

    @Test
    public void lesPreferencesCoupentLesNotificationsDeParties() throws Exception {
        // commit writes synchronously, so the three switches are off before any push arrives.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.preference_notification_partie_ouverte_key), false)
                .putBoolean(app.getString(R.string.preference_notification_partie_prete_key), false)
                .putBoolean(app.getString(R.string.preference_notification_partie_terminee_key), false).commit();

        recevoir(push("NouvellePartie", "p2").put("nomJoueur", "Bob"));
        recevoir(push("PartiePreteComplete", "p4").put("nomPartie", "Course de Bob"));
        recevoir(push("FinDePartie", "p5").put("nomPartie", "Grande finale").put("versionForceReset", 0));

        // None of the three game notifications gets through once its preference is off.
        assertEquals(0, shadowOf(notificationManager).size());
    }

    @Test
    public void unPushDeDonneesEstAcquitteAuServeur() throws Exception {
        // createUser returns the new object id, which is used later to read nbNotifsRecues from
        // the server.
        String id = serveurParse.serveur.createUser("Zoe", "Motdepasse1", null, 0);
        ParseUser.logIn("Zoe", "Motdepasse1");

        // put replaces the "notification" typeMsg that push set, so this payload takes the
        // data-push path.
        recevoir(push("NouvellePartie", "p2").put("nomJoueur", "Bob").put("typeMsg", "data"));

        assertEquals(1, shadowOf(notificationManager).size());
        // The acknowledgement reaches the server asynchronously, so attendre polls until the field
        // appears before its value is checked.
        attendre(() -> serveurParse.serveur.getObject("_User", id).has("nbNotifsRecues"));
        assertEquals(1, serveurParse.serveur.getObject("_User", id).get("nbNotifsRecues").getAsInt());
    }

    @Test
    public void unPushDeDonneesApresDeconnexionNeFaitPasTomberLApp() throws Exception {
        // With no current user, the acknowledgement has no user to update.
        ParseUser.logOut();

        recevoir(push("NouvellePartie", "p2").put("nomJoueur", "Bob").put("typeMsg", "data"));
        // The acknowledgement is tried once the installation id is known: let that callback run.
        Task<String> idInstallation = FirebaseInstallations.getInstance().getId();
        attendre(idInstallation::isComplete);

        // The notification is posted even though no acknowledgement can be made.
        assertEquals(1, shadowOf(notificationManager).size());
    }

    @Test
    public void unPushSansIdNotifEstUneNotificationParseOrdinaire() throws Exception {
        recevoir(new JSONObject().put("title", "Fantasy Racing").put("alert", "La saison 2 commence !"));

        // get(0) is enough because this single push should produce a single notification.
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("La saison 2 commence !", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    private static JSONObject push(String idNotif, String objIdPartie) throws Exception {
        // Every payload starts as a "notification" push for one game, and callers add the fields
        // that each type needs.
        return new JSONObject().put("idNotif", idNotif).put("typeMsg", "notification").put("objIdPartie", objIdPartie);
    }

    /** Delivers a push as the Parse push service does, to the receivers of the manifest. */
    private void recevoir(JSONObject donnees) {
        // setPackage keeps the broadcast inside this app, so it goes only to its own manifest
        // receivers.
        Intent intent = new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName());
        intent.putExtra("com.parse.Data", donnees.toString());
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery, so the main looper is idled to run the receivers
        // before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
