package com.alvabex.fantasyracing.activities.preferences;

import android.os.Bundle;
import android.text.Html;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.alvabex.fantasyracing.R;

/**
 * Fragment pour page de préférences réglant la fenêtre contextuelle.
 *
 */
public class ContextualWindowPreferencesFragment extends PreferenceFragmentCompat {
    /**
     * Loads the contextual window screen, then replaces one summary with HTML text.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.contextual_window_preferences, rootKey);

        //résumé au format HTML (attention, setSummary compte comme des details)
        Preference prefSwitchAuto = this.findPreference(this.getResources().getString(R.string.preference_fen_contextuelle_switch_joueur_auto_key));
        // A summary set here replaces any summary from the XML; FROM_HTML_MODE_COMPACT needs API
        // 24.
        prefSwitchAuto.setSummary(Html.fromHtml(getString(R.string.preference_fen_contextuelle_switch_joueur_auto_details), Html.FROM_HTML_MODE_COMPACT));

    }
}
