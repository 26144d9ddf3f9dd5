/*
 * Holds a replay step for a delay chosen from the replay-speed preference. While the delay runs,
 * isTemporisationRejeuEnCours returns true. declencherTemporisation sets the flag and schedules a
 * one-shot timer task. When the task fires on the Timer's thread, it clears the flag and cancels
 * its own Timer.
 */
package com.alvabex.fantasyracing.moteurgraphique.jeu;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.alvabex.fantasyracing.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class TemporisationReplayUtilitaire {

    /**
     * Delays in milliseconds, as passed to Timer.schedule, before the step's processing time is
     * added.
     */
    private static final int DUREE_TEMP_REJEU_LONGUE  = 2100;
    private static final int DUREE_TEMP_REJEU_NORMALE = 1300;
    private static final int DUREE_TEMP_REJEU_RAPIDE  = 500;

    /**
     * volatile because the flag is cleared on the Timer thread and read from other threads.
     */
    private volatile boolean temporisationRejeuEnCours = false;

    private WeakReference<MoteurGraphique> plateauDeJeu;
    private Timer timerTemporisationRejeu;

    public TemporisationReplayUtilitaire(MoteurGraphique moteurGraphique) {
        this.plateauDeJeu = new WeakReference<>(moteurGraphique);
    }

    public boolean isTemporisationRejeuEnCours() {
        return temporisationRejeuEnCours;
    }


    public void declencherTemporisation(int tempsTraitementDuStep) {
        temporisationRejeuEnCours = true;
        timerTemporisationRejeu = new Timer();

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(plateauDeJeu.get());
        String vitesseAnimationReplay = sharedPrefs.getString(plateauDeJeu.get().getResources().getString(R.string.preference_vitessereplay_key), "1");
        // A preference value that is not a number makes Integer.valueOf throw
        // NumberFormatException.
        int intVitesseAnimationReplay = Integer.valueOf(vitesseAnimationReplay);

        // The normal duration is the default for any value matching neither the slow index nor the
        // fast index. For example, with tempsTraitementDuStep 200 the delay is 1500 ms normal,
        // 2300 ms slow or 700 ms fast.
        int duree = DUREE_TEMP_REJEU_NORMALE;
        if (intVitesseAnimationReplay == Integer.valueOf(plateauDeJeu.get().getResources().getString(R.string.preference_vitessereplay_lente_index))) {
            duree = DUREE_TEMP_REJEU_LONGUE;
        } else if (intVitesseAnimationReplay == Integer.valueOf(plateauDeJeu.get().getResources().getString(R.string.preference_vitessereplay_rapide_index))) {
            duree = DUREE_TEMP_REJEU_RAPIDE;
        }

        // Déclenchement du timer
        timerTemporisationRejeu.schedule(new TacheFinTemporisationRejeu(), duree + tempsTraitementDuStep );
    }

    private class TacheFinTemporisationRejeu extends TimerTask {

        /**
         * Captures the Timer current when the task is created, so run cancels the Timer that
         * scheduled it.
         */
        private final Timer timer = timerTemporisationRejeu;

        @Override
        public void run() {
            temporisationRejeuEnCours = false;
            // Cancelling ends this one-shot Timer's background thread once the task has run.
            timer.cancel();
            timerTemporisationRejeu = null;
        }
    }
}
