/*
 * Displays the replay preference screen, inflated from its XML resource under the root key given
 * by the host activity.
 */
package com.alvabex.fantasyracing.activities.preferences;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.alvabex.fantasyracing.R;

/**
 * Fragment p de préférences réglant les replays
 *
 */
public class ReplayPreferencesFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.replay_preferences, rootKey);
    }
}
