/*
 * Drives the Preferences activity and its preference fragments under Robolectric. Each test works
 * through whatever fragment currently sits in R.id.fragment_preferences and drains the main looper
 * after each click so fragment transactions complete. WorkManager is swapped for a synchronous
 * in-memory instance before each test, which lets the background-check switch be verified through
 * the unique work's states right after each click. One test also recreates the activity to check
 * that the open sub-screen and its back stack survive.
 */
package com.alvabex.fantasyracing.activities.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.cloudcode.interfaces.work.VerificationTourDeJeuWorker;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Before
    public void preparer() {
        // WorkManager runs its work on the calling thread, with a database in memory.
        Executor direct = Runnable::run;
        Configuration configuration = new Configuration.Builder().setExecutor(direct).setTaskExecutor(direct).build();
        // The delegate replaces the process-wide WorkManager instance that the app code and
        // etats() both obtain; the last argument makes its database live in memory, so each test
        // starts with no work.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(), configuration,
                new WorkManagerTaskExecutor(direct), true));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chaqueEntreeOuvreSonSousEcran() {
        try {
            ObjectBox.get();
        } catch (LinkageError e) {
            // The technical sub-screen reads ObjectBox, so a host without its native library skips
            // the test instead of failing it.
            Assume.assumeNoException("ObjectBox native library (the technical screen reads it)", e);
        }
        Preferences preferences = Robolectric.buildActivity(Preferences.class).setup().get();
        // Each pair is a preference key on the root screen and the simple class name of the
        // fragment it must open.
        String[][] entrees = {
                {"gamePreferencesFragment", "GamePreferencesFragment"},
                {"contextualWindowPreferencesFragment", "ContextualWindowPreferencesFragment"},
                {"replayPreferencesFragment", "ReplayPreferencesFragment"},
                {"notificationsPreferencesFragment", "NotificationsPreferencesFragment"},
                {"backgroundPreferencesFragment", "BackgroundPreferencesFragment"},
                {"technicalPreferencesFragment", "TechnicalPreferencesFragment"},
                {"accessibilityPreferencesFragment", "AccessibilityPreferencesFragment"}};
        for (String[] entree : entrees) {
            // The root is fetched again on each pass because the pop at the end of the previous
            // pass has swapped it back in.
            PreferenceFragmentCompat racine = ecran(preferences);
            assertTrue(racine instanceof PreferencesFragment);
            racine.findPreference(entree[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            PreferenceFragmentCompat sousEcran = ecran(preferences);
            assertEquals(entree[1], sousEcran.getClass().getSimpleName());
            // A sub-screen that inflated an empty or wrong XML would show no preferences, so at
            // least one is required.
            assertTrue(sousEcran.getPreferenceScreen().getPreferenceCount() > 0);
            // The immediate pop returns to the root synchronously, before the next entry is
            // clicked.
            preferences.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Test
    public void lInterrupteurDeVerificationReplanifieOuAnnuleLeWorker() throws Exception {
        Preferences preferences = Robolectric.buildActivity(Preferences.class).setup().get();
        ecran(preferences).findPreference("backgroundPreferencesFragment").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat arrierePlan = ecran(preferences);
        Preference verification = arrierePlan.findPreference(preferences.getString(R.string.preference_worker_verif_joueur_activer_key));
        Preference batterie = arrierePlan.findPreference(preferences.getString(R.string.preference_worker_verif_joueur_batterie_faible_key));

        // The switch starts on, so this first click turns it off, as the stored false shows, and
        // no check may be scheduled.
        verification.performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(preferences).getBoolean(verification.getKey(), true));
        assertTrue(etats().isEmpty());

        // Turning it back on schedules exactly one check under the unique work name.
        verification.performClick();
        List<WorkInfo> planifie = etats();
        assertEquals(1, planifie.size());
        assertEquals(WorkInfo.State.ENQUEUED, planifie.get(0).getState());

        // A changed battery setting replaces the scheduled check.
        batterie.performClick();
        List<WorkInfo> remplace = etats();
        // The newest entry is compared by id against the first one, so a change that left the old
        // request in place would fail.
        assertEquals(WorkInfo.State.ENQUEUED, remplace.get(remplace.size() - 1).getState());
        assertNotEquals(planifie.get(0).getId(), remplace.get(remplace.size() - 1).getId());

        verification.performClick();
        // Turning the switch off cancels every request kept under the name, including the one that
        // was replaced.
        for (WorkInfo info : etats()) {
            assertEquals(WorkInfo.State.CANCELLED, info.getState());
        }
    }

    @Test
    public void unSousEcranResteAfficheQuandLActiviteEstRecreee() {
        // The controller is kept because recreate() runs through it and get() then returns the new
        // activity.
        ActivityController<Preferences> controleur = Robolectric.buildActivity(Preferences.class).setup();
        ecran(controleur.get()).findPreference("replayPreferencesFragment").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // As a rotation does.
        controleur.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        Preferences preferences = controleur.get();
        assertEquals("ReplayPreferencesFragment", ecran(preferences).getClass().getSimpleName());
        preferences.getSupportFragmentManager().popBackStackImmediate();
        // Popping the restored sub-screen leads back to the root, which shows the back stack was
        // restored along with it.
        assertTrue(ecran(preferences) instanceof PreferencesFragment);
    }

    /**
     * The cast holds because every screen the app puts in this container is a
     * PreferenceFragmentCompat.
     */
    private static PreferenceFragmentCompat ecran(Preferences preferences) {
        Fragment fragment = preferences.getSupportFragmentManager().findFragmentById(R.id.fragment_preferences);
        return (PreferenceFragmentCompat) fragment;
    }

    private static List<WorkInfo> etats() throws Exception {
        // get() blocks on the future, but with the direct executors the result is already there.
        return WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosForUniqueWork(VerificationTourDeJeuWorker.WORK_NAME).get();
    }
}
