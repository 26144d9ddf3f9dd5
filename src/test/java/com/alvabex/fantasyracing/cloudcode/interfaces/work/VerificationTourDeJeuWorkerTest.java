/*
 * Tests the background worker VerificationTourDeJeuWorker by running it through WorkManager
 * against the local Parse server that the ServeurParseRule rule provides. Before each test,
 * preparer empties ObjectBox and installs a WorkManagerImpl whose executors run every task on the
 * calling thread. Because of that, lancerWorker can enqueue a request, idle the main looper, and
 * read the final state at once. The first test seeds two started games where only one has Zoe as
 * the active player, and expects one notification. The second test expects a failed run and an
 * error notification.
 */
package com.alvabex.fantasyracing.cloudcode.interfaces.work;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import androidx.preference.PreferenceManager;
import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.ServeurParseRule;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.parse.ParseUser;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class VerificationTourDeJeuWorkerTest {

    @Rule
    public final ServeurParseRule serveurParse = new ServeurParseRule();

    /**
     * Robolectric's application; the same Context is used for preferences, WorkManager and the
     * shadowed NotificationManager.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void preparer() {
        // The setup is a package-visible static taking any Context, so it does not depend on this
        // instance.
        preparer(app);
    }

    /**
     * An empty store, and WorkManager running its work on the calling thread, with a database in
     * memory, in the app's process (Robolectric's ApplicationInfo names none).
     */
    static void preparer(Context app) {
        try {
            // ObjectBox needs its native library. A LinkageError when it cannot load makes Assume
            // skip the test instead of failing it.
            ObjectBox.get().removeAllObjects();
        } catch (LinkageError e) {
            Assume.assumeNoException("ObjectBox native library", e);
        }
        // Each Runnable runs inline, so work is finished by the time the enqueuing call and the
        // looper idle return.
        Executor direct = Runnable::run;
        Configuration configuration = new Configuration.Builder().setExecutor(direct).setTaskExecutor(direct)
                .setDefaultProcessName(app.getPackageName()).build();
        // setDelegate replaces the instance that WorkManager.getInstance returns, so the worker
        // under test runs on this configuration.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration, new WorkManagerTaskExecutor(direct), true));
        // Runs whatever WorkManager's setup posted to the main looper before a test enqueues
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chaquePartieOuCEstAuJoueurDeJouerEstNotifiee() throws Exception {
        String idZoe = serveurParse.serveur.createUser("Zoe", "Motdepasse1", null, 0);
        String idBob = serveurParse.serveur.createUser("Bob", "Motdepasse1", null, 0);
        // In Bob's game "Course du soir" Zoe is the active player; in Zoe's game "Course de Bob"
        // Bob is.
        serveurParse.serveur.putObject("StickyPartie", partieEnCours("Course du soir", idBob, idZoe, idZoe));
        serveurParse.serveur.putObject("StickyPartie", partieEnCours("Course de Bob", idZoe, idBob, idBob));
        // The worker checks the games of the user logged in here.
        ParseUser.logIn("Zoe", "Motdepasse1");

        assertEquals(WorkInfo.State.SUCCEEDED, lancerWorker());

        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Only "Course du soir" has Zoe's id as joueurActif, so exactly one notification is
        // expected.
        assertEquals(1, notifications.size());
        assertEquals("À toi de jouer !", notifications.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("C'est ton tour dans la partie « Course du soir ».", notifications.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(3, notifications.get(0).actions.length);
    }

    @Test
    public void uneReponseEnErreurEchoueEtLeSignaleSiDemande() throws Exception {
        serveurParse.serveur.createUser("Zoe", "Motdepasse1", null, 0);
        // The versions set on the server lead the worker to the FAILED state asserted below.
        serveurParse.serveur.setVersions(100000, 0);
        // commit is synchronous, so the preference asking for the error report is stored before
        // the worker reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.preference_worker_verif_joueur_notif_key), true).commit();
        ParseUser.logIn("Zoe", "Motdepasse1");

        assertEquals(WorkInfo.State.FAILED, lancerWorker());

        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals(app.getString(R.string.notification_worker_verif_joueur_actif_corps_ko),
                notifications.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /**
     * Enqueues one run and idles the main looper so posted work completes. The WorkInfo future is
     * then already resolved, and its state is the outcome.
     */
    private WorkInfo.State lancerWorker() throws Exception {
        OneTimeWorkRequest requete = OneTimeWorkRequest.from(VerificationTourDeJeuWorker.class);
        WorkManager.getInstance(app).enqueue(requete);
        shadowOf(Looper.getMainLooper()).idle();
        return WorkManager.getInstance(app).getWorkInfoById(requete.getId()).get().getState();
    }

    /**
     * Builds a started game as stored on the server. The creator is also the first entry of
     * listeJoueurs, and joueirActif is a plain user id rather than a pointer.
     */
    private static JsonObject partieEnCours(String nom, String idCreateur, String idAutre, String idJoueurActif) {
        JsonArray joueurs = new JsonArray();
        joueurs.add(pointeur(idCreateur));
        joueurs.add(pointeur(idAutre));
        JsonObject partie = new JsonObject();
        partie.addProperty("nomPartie", nom);
        partie.add("createurPartie", pointeur(idCreateur));
        partie.add("listeJoueurs", joueurs);
        partie.addProperty("partieADemarre", true);
        partie.addProperty("joueurActif", idJoueurActif);
        return partie;
    }

    /**
     * Parse's JSON pointer to a _User object, the form used for createurPartie and the players
     * list.
     */
    private static JsonObject pointeur(String idUtilisateur) {
        JsonObject pointeur = new JsonObject();
        pointeur.addProperty("__type", "Pointer");
        pointeur.addProperty("className", "_User");
        pointeur.addProperty("objectId", idUtilisateur);
        return pointeur;
    }
}
