/*
 * Robolectric tests for the two action buttons on the your-turn notification. Each test posts the
 * notification through GestionnaireNotifications, taps a button by sending that action's
 * PendingIntent, and then checks two things: that the notification manager shadow now holds
 * nothing, and the flags on the stored NotificationTourDeJeu. Each test then asks for the same
 * notification again to show that the stored flags keep it from being posted. ObjectBox is emptied
 * before each test so that stockee cannot find an entity left by another test.
 */
package com.alvabex.fantasyracing.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The "Plus tard" and "Jamais" buttons of the your-turn notification.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsBroadcastReceiverTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private NotificationManager notificationManager;

    @Before
    public void preparer() {
        try {
            ObjectBox.get().removeAllObjects();
        } catch (LinkageError e) {
            // If the ObjectBox native library cannot load, the assumption fails and the test is
            // skipped rather than failed.
            Assume.assumeNoException("ObjectBox native library", e);
        }
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void plusTardMasqueLaNotificationEtLaRetarde() throws Exception {
        GestionnaireNotifications.getInstance().notifierJoueurPourPartie("partieRetardee", "Course du soir", 0);
        // The tap must come after the notification has been posted, because appuyer reads the
        // actions from the posted notification.
        appuyer("partieRetardee", "Plus tard");

        assertEquals(0, shadowOf(notificationManager).size());
        // stockee finds the entity that the first notify call stored, and the tap's receiver then
        // updated it.
        NotificationTourDeJeu stockee = stockee("partieRetardee");
        assertTrue(stockee.temporairementMasquee);
        assertFalse(stockee.ignoree);

        // The next check within 3 hours does not bring it back.
        GestionnaireNotifications.getInstance().notifierJoueurPourPartie("partieRetardee", "Course du soir", 0);
        // The call is identical to the first one, so the empty manager comes only from the
        // temporarily-hidden flag set by the tap.
        assertEquals(0, shadowOf(notificationManager).size());
    }

    @Test
    public void jamaisIgnoreLaPartiePourToujours() throws Exception {
        GestionnaireNotifications.getInstance().notifierJoueurPourPartie("partieIgnoree", "Course du soir", 0);
        appuyer("partieIgnoree", "Jamais");

        assertEquals(0, shadowOf(notificationManager).size());
        assertTrue(stockee("partieIgnoree").ignoree);

        GestionnaireNotifications.getInstance().notifierJoueurPourPartie("partieIgnoree", "Course du soir", 0);
        // The ignored flag blocks a repeat request exactly as the temporary hide did in the other
        // test.
        assertEquals(0, shadowOf(notificationManager).size());
    }

    /** Taps the button of that title on the game's notification. */
    private void appuyer(String idPartie, String titreBouton) throws Exception {
        // The notification is looked up by the game id's hashCode, the id under which it is
        // expected to be posted.
        Notification notification = shadowOf(notificationManager).getNotification(idPartie.hashCode());
        for (Notification.Action action : notification.actions) {
            // contentEquals compares by characters, so the title matches whether the action stores
            // it as a String or as another CharSequence.
            if (titreBouton.contentEquals(action.title)) {
                action.actionIntent.send();
            }
        }
        // Sending the intent only queues the broadcast, so the main looper is drained to run the
        // receiver before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NotificationTourDeJeu stockee(String idPartie) {
        // This scans every stored entity and returns the first one whose game id matches.
        for (NotificationTourDeJeu notification : NotificationTourDeJeu.getBox().getAll()) {
            if (notification.getObjIdPartie().equals(idPartie)) {
                return notification;
            }
        }
        throw new AssertionError("no NotificationTourDeJeu for " + idPartie);
    }
}
