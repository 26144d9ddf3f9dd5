package com.alvabex.fantasyracing.activities.preferences;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.alvabex.fantasyracing.R;

/**
 * Fragment de la page racine des préférences
 *
 */
public class PreferencesFragment extends PreferenceFragmentCompat {
    /**
     * Loads the root screen from XML; its entries open the sub-screens through Preferences.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.root_preferences, rootKey);
    }
}
