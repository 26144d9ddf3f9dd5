/*
 * Runs RecupererCloudInteractionsWorker twice against the test Parse server to show that
 * interactions are fetched only once. The test stores a started game and two interactions from the
 * opponent directly on the server, switches on the result notification and logs in as the active
 * player. The first run must store both interactions and post one notification, and the second run
 * finds nothing new, stores nothing more and posts nothing. Each run enqueues a fresh one-time
 * request and reads its final state after the main looper is drained.
 */
package com.alvabex.fantasyracing.cloudcode.interfaces.work;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import androidx.preference.PreferenceManager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.ServeurParseRule;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecupererCloudInteractionsWorkerTest {

    @Rule
    public final ServeurParseRule serveurParse = new ServeurParseRule();

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void preparer() {
        // The WorkManager setup from VerificationTourDeJeuWorkerTest is reused so the worker can
        // be run from this test.
        VerificationTourDeJeuWorkerTest.preparer(app);
    }

    @Test
    public void lesCoupsDesAdversairesSontRecuperesUneSeuleFois() throws Exception {
        String idZoe = serveurParse.serveur.createUser("Zoe", "Motdepasse1", null, 0);
        String idBob = serveurParse.serveur.createUser("Bob", "Motdepasse1", null, 0);
        JsonArray joueurs = new JsonArray();
        joueurs.add(pointeur("_User", idBob));
        joueurs.add(pointeur("_User", idZoe));
        JsonObject partie = new JsonObject();
        partie.addProperty("nomPartie", "Course du soir");
        partie.add("createurPartie", pointeur("_User", idBob));
        partie.add("listeJoueurs", joueurs);
        partie.addProperty("partieADemarre", true);
        // Bob is listed first and index 1 makes Zoe the active player, so the opponent's moves are
        // the ones waiting for her.
        partie.addProperty("indexJoueurActif", 1);
        String idPartie = serveurParse.serveur.putObject("StickyPartie", partie);
        // Two interactions from Bob with indexes 1 and 2, client timestamps 1000 and 2000 and
        // server timestamps 5000 and 10000, each a distinct move.
        for (int i = 1; i <= 2; i++) {
            JsonObject coup = new JsonObject();
            coup.add("idJoueur", pointeur("_User", idBob));
            coup.add("idPartie", pointeur("StickyPartie", idPartie));
            coup.addProperty("typeInteraction", 1);
            coup.addProperty("interaction", "coup" + i);
            coup.addProperty("jsonDonneesAssociees", "{}");
            coup.addProperty("timestamp", 1000L * i);
            coup.addProperty("idLocalSurSmartphone", i);
            coup.addProperty("index", i);
            coup.addProperty("timestampServeur", 5000L * i);
            serveurParse.serveur.putObject("CloudInteraction", coup);
        }
        // commit() writes at once, so the worker reads the notification setting as on.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.preference_worker_recup_CIs_notif_key), true).commit();
        // The worker fetches as the logged-in user, so logging in as Zoe makes it fetch her
        // opponent's moves.
        ParseUser.logIn("Zoe", "Motdepasse1");
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        assertEquals(WorkInfo.State.SUCCEEDED, lancerWorker());

        assertEquals(2, CloudInteraction.getBox().getAll().size());
        List<Notification> notifications = shadowOf(notificationManager).getAllNotifications();
        assertEquals(1, notifications.size());
        // The expected text is the success string formatted with 2 and 1, where 2 is the number of
        // interactions just stored.
        assertEquals(String.format(app.getString(R.string.notification_worker_recup_CI_corps_ok), 2, 1),
                notifications.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Nothing new on the server: nothing is stored twice and nothing is reported.
        notificationManager.cancelAll();
        assertEquals(WorkInfo.State.SUCCEEDED, lancerWorker());
        assertEquals(2, CloudInteraction.getBox().getAll().size());
        assertEquals(0, shadowOf(notificationManager).size());
    }

    private WorkInfo.State lancerWorker() throws Exception {
        OneTimeWorkRequest requete = OneTimeWorkRequest.from(RecupererCloudInteractionsWorker.class);
        WorkManager.getInstance(app).enqueue(requete);
        // Draining the main looper lets the enqueued work finish before its state is read.
        shadowOf(Looper.getMainLooper()).idle();
        return WorkManager.getInstance(app).getWorkInfoById(requete.getId()).get().getState();
    }

    /**
     * Builds the JSON object Parse uses for a pointer to another object, given its class and
     * object id.
     */
    private static JsonObject pointeur(String classe, String id) {
        JsonObject pointeur = new JsonObject();
        pointeur.addProperty("__type", "Pointer");
        pointeur.addProperty("className", classe);
        pointeur.addProperty("objectId", id);
        return pointeur;
    }
}
