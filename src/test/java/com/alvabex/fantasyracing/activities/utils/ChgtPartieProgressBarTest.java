/*
 * Shows the loading dialog of ChgtPartieProgressBar over a bare activity and reads the newest
 * dialog's two text views. It checks the step label for the board-creation step and that the
 * warning line carries an estimated time left, written as a number followed by a unit word.
 */
package com.alvabex.fantasyracing.activities.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alvabex.fantasyracing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChgtPartieProgressBarTest {

    @Test
    public void laBoiteDeChargementAfficheSonEtapeEtUnTempsRestantEstime() {
        AppCompatActivity activite = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new ChgtPartieProgressBar(activite).afficherProgressBar(ChgtPartieProgressBar.TexteChargement.CreationDuPlateau);

        Dialog boite = ShadowDialog.getLatestDialog();
        assertEquals("Création du plateau…", ((TextView) boite.findViewById(R.id.menupopup_chgt_partie_content)).getText().toString());
        String tempsRestant = ((TextView) boite.findViewById(R.id.menupopup_chgt_partie_tv_nepastuerlapp)).getText().toString();
        // The unit is matched as \p{L}+ instead of a fixed word, so any unit the estimate picks,
        // accented letters included, passes as long as a number comes before it.
        assertTrue(tempsRestant, tempsRestant.matches("Ne ferme pas l'application pendant le chargement ! Temps restant estimé : \\d+ \\p{L}+ \\(environ\\)\\."));
    }
}
