/*
 * Displays the accessibility preference screen, inflated from its XML resource under the root key
 * given by the host activity.
 */
package com.alvabex.fantasyracing.activities.preferences;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.alvabex.fantasyracing.R;

/**
 * Fragment pour page de préférences réglant l'accessibilité
 *
 */
public class AccessibilityPreferencesFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.accessibility_preferences, rootKey);
    }
}
