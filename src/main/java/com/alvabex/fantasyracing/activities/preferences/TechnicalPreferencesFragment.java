package com.alvabex.fantasyracing.activities.preferences;

import android.os.Bundle;
import android.text.Html;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.moteurgraphique.perfs.PerformancesMoteur;
import com.jalnoza.justweengine.info.UIdefaultData;

/**
 * Fragment pour page de réglage techniques de Fantasy
 *
 */
public class TechnicalPreferencesFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.technical_preferences, rootKey);

        //ajout d'une informaton concernant le calcul du FPS optimum :
        Preference pref = findPreference(getResources().getString(R.string.preference_perfs_fps_key));
        // Zero means no recommended value, so the summary without a number is shown.
        int valeurFPS = PerformancesMoteur.calculerValeurFPSRecommandee();
        if (valeurFPS == 0) {
            pref.setSummary(getResources().getString(R.string.preference_perfs_fps_details_ss_valeur_recommande));
        } else {
            // The recommended value fills the format string, e.g. 30 gives that number in the
            // summary.
            pref.setSummary(String.format(getResources().getString(R.string.preference_perfs_fps_details), valeurFPS));
        }


        //suppression de l'option tenir compte du notch si l'écran n'en a pas

        if(!UIdefaultData.screenHasNotch) {
            // Only removed from its parent group when the screen has no notch, so that option
            // never shows.
            Preference prefNottch = findPreference(getResources().getString(R.string.preference_startundernotch_key));
            prefNottch.getParent().removePreference(prefNottch);
        }

        //résumé au format HTML (attention, setSummary compte comme des details)
        Preference prefEchancrure = this.findPreference(this.getResources().getString(R.string.preference_perfs_cutout_key));
        // This HTML summary replaces any summary the XML gives for the cutout option.
        prefEchancrure.setSummary(Html.fromHtml(getString(R.string.preference_perfs_cutout_details), Html.FROM_HTML_MODE_COMPACT));
    }
}
