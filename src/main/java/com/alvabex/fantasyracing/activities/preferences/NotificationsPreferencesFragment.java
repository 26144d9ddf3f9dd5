/*
 * Displays the notifications preference screen, inflated from its XML resource under the root key
 * given by the host activity.
 */
package com.alvabex.fantasyracing.activities.preferences;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.alvabex.fantasyracing.R;

/**
 * Fragment p de réglage des notifications
 *
 */
public class NotificationsPreferencesFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.notifications_preferences, rootKey);
    }
}
