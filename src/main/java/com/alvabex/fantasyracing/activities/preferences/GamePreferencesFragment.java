package com.alvabex.fantasyracing.activities.preferences;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.alvabex.fantasyracing.R;

/**
 * Fragment pour page de préférences concernant le réglage du jeu.
 *
 */
public class GamePreferencesFragment extends PreferenceFragmentCompat {
    /**
     * Loads the game settings screen from XML; rootKey lets a nested screen start there.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.game_preferences, rootKey);
    }
}
