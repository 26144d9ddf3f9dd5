package com.alvabex.fantasyracing.activities.preferences;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.alvabex.fantasyracing.R;

/**
 * Activité permettant d'afficher l'interface de réglage de Fantasy Racing.
 * <p>
 * Les préférences sont définies dans le dossier /res/xml du projet android.
 * <p>
 * L'activité utilise un seul écran de préférence
 * (PreferencesFragment) qui attend des interactions et qui affiche ensuite
 * des écrans de préférence.
 */
public final class Preferences extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        // The root screen fills the container; sub-screens replace it through
        // onPreferenceStartFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_preferences, new PreferencesFragment())
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onPreferenceStartFragment(@NonNull PreferenceFragmentCompat caller, @NonNull Preference pref) {
        // Instanciate the new Fragment
        final Bundle args = pref.getExtras();
        // The fragment class comes by name from the preference's fragment attribute in the XML.
        final Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(
                getClassLoader(),
                pref.getFragment());
        // The preference extras become the fragment's arguments.
        fragment.setArguments(args);
        fragment.setTargetFragment(caller, 0);
        // Replace the existing Fragment with the new Fragment
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_preferences, fragment).addToBackStack(null).commit();
        // Returning true tells the preference library the activity has handled the navigation.
        return true;
    }

}
