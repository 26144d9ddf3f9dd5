/*
 * Shows the background preferences and, while visible, listens to the default SharedPreferences.
 * Changing either of two worker settings then calls StickyApp.gererEtatWorkerVerifJoueurActif. The
 * listener is registered in onStart and removed in onStop, so changes made while the fragment is
 * stopped are not handled here.
 */
package com.alvabex.fantasyracing.activities.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;

/**
 * Fragment p réglant l'activation des workers d'android chargés de vérifier
 * que le tour de jeu est au joueur local.
 *
 */
public class BackgroundPreferencesFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Null until onCreatePreferences resolves them from string resources;
     * onSharedPreferenceChanged compares the changed key against them.
     */
    String prefWorkerVerifTourDeJeuKey = null;
    String prefWorkerVerifTourDeJeuBatterieFaibleKey = null;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.background_preferences, rootKey);

        prefWorkerVerifTourDeJeuKey = getResources().getString(R.string.preference_worker_verif_joueur_activer_key);
        prefWorkerVerifTourDeJeuBatterieFaibleKey = getResources().getString(R.string.preference_worker_verif_joueur_batterie_faible_key);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getContext() != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            // Registered here and paired with the unregister call in onStop, so the listener never
            // outlives the visible fragment.
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getContext() != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        //mettre à jour l'état du worker selon la préférence :
        if (key.equals(prefWorkerVerifTourDeJeuKey)) {
            // The activation key passes false and the low-battery key passes true as second
            // argument; changes to any other key are ignored.
            StickyApp.gererEtatWorkerVerifJoueurActif(getContext(), false);

        } else if (key.equals(prefWorkerVerifTourDeJeuBatterieFaibleKey)) {
            StickyApp.gererEtatWorkerVerifJoueurActif(getContext(), true);

        }
    }
}
