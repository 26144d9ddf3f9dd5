/*
 * Tests that starting the app sets up its services: five notification channels, Firebase, the
 * Parse news push channel and the queued turn-check work. It then moves the home screen to the
 * background and back. In the foreground one network callback is registered. In the background the
 * callback is gone and the fetch of opponents' moves is queued hourly. Back in the foreground that
 * fetch is cancelled. The Parse server rule runs for the whole test.
 */
package com.alvabex.fantasyracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.alvabex.fantasyracing.activities.accueil.AccueilV2;
import com.alvabex.fantasyracing.cloudcode.interfaces.work.RecupererCloudInteractionsWorker;
import com.alvabex.fantasyracing.cloudcode.interfaces.work.VerificationTourDeJeuWorker;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;
import com.google.firebase.FirebaseApp;
import com.parse.ParseInstallation;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The app's start (StickyApp.onCreate) and its trips between foreground and background.
 */
@RunWith(RobolectricTestRunner.class)
public class StickyAppTest {

    @Rule
    public final ServeurParseRule serveurParse = new ServeurParseRule();

    @Test
    public void leDemarrageMetEnPlaceLesServicesDeLApp() throws Exception {
        // When ObjectBox's native library cannot load, the LinkageError is caught and the test is
        // skipped through Assume, not failed.
        try {
            ObjectBox.get();
        } catch (LinkageError e) {
            Assume.assumeNoException("ObjectBox native library", e);
        }
        Context app = RuntimeEnvironment.getApplication();

        List<String> canaux = new ArrayList<>();
        // The shadow yields the channels as plain Objects, so each is cast to NotificationChannel
        // to read its id.
        for (Object canal : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannels()) {
            canaux.add(((NotificationChannel) canal).getId());
        }
        assertEquals(5, canaux.size());
        assertTrue(canaux.contains(app.getString(R.string.CHANNEL_ID)));
        assertNotNull(FirebaseApp.getInstance());
        assertTrue(ParseInstallation.getCurrentInstallation().getList("channels").contains(StickyApp.PUSH_NOTIFICATION_NEWS_CHANNEL));
        assertEquals(WorkInfo.State.ENQUEUED, etat(VerificationTourDeJeuWorker.WORK_NAME));

        // Foreground: the launcher shows, the network is watched.
        ActivityController<AccueilV2> accueil = Robolectric.buildActivity(AccueilV2.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // While the home screen is in the foreground, exactly one network callback must be
        // registered.
        assertEquals(1, shadowOf(connectivityManager).getNetworkCallbacks().size());

        // Background: the opponents' moves are fetched every hour (the default frequency).
        accueil.pause().stop();
        // Advancing the looper one second lets UI tasks posted with a delay after stop() run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, shadowOf(connectivityManager).getNetworkCallbacks().size());
        assertEquals(WorkInfo.State.ENQUEUED, etat(RecupererCloudInteractionsWorker.WORK_NAME));
        WorkInfo recuperation = WorkManager.getInstance(app).getWorkInfosForUniqueWork(RecupererCloudInteractionsWorker.WORK_NAME).get().get(0);
        // The interval is read from WorkManager's database with supplyAsync, so the query runs on
        // a pool thread, and get() waits for it. Hourly means 60 minutes, or 3,600,000 ms.
        assertEquals(TimeUnit.MINUTES.toMillis(60), (long) CompletableFuture.supplyAsync(() -> WorkManagerImpl.getInstance(app)
                .getWorkDatabase().workSpecDao().getWorkSpec(recuperation.getId().toString()).intervalDuration).get());

        // Foreground again: the fetch is left to the screens.
        accueil.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WorkInfo.State.CANCELLED, etat(RecupererCloudInteractionsWorker.WORK_NAME));
    }

    /**
     * A unique work name can map to several WorkInfos, and the last one in the list is taken. An
     * empty list makes infos.get(-1) throw.
     */
    private static WorkInfo.State etat(String nomTravail) throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork(nomTravail).get();
        return infos.get(infos.size() - 1).getState();
    }
}
