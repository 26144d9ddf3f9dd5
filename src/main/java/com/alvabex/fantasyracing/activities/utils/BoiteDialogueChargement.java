/*
 * Shows and hides a loading AlertDialog that DialogBuilderUtil builds, with a message in its text
 * view. The dialog reference doubles as the shown flag. Each display and each hide records a
 * Crashlytics custom key holding the current epoch milliseconds. When the disable flag is true,
 * display does nothing and hide only clears the reference.
 */
package com.alvabex.fantasyracing.activities.utils;

import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvabex.fantasyracing.R;

import java.util.Calendar;

public class BoiteDialogueChargement {

    /**
     * Non-null from a display until the next masquerBDChargement call; boiteDialogueEstAffichee
     * reads it as the shown flag.
     */
    private AlertDialog alertDialogChargement;

    public BoiteDialogueChargement() {
    }

    public boolean boiteDialogueEstAffichee() {
        return alertDialogChargement != null;
    }

    public void afficherBDChargement(Context context, String infosChargement, boolean bdChargementDesactivee) {
        if (!bdChargementDesactivee) {
            alertDialogChargement = DialogBuilderUtil.creerBoiteDialogueChargement(context).show();
            // The lookup is done on the dialog returned by show(), since the dialog's content
            // views are set up when it is shown.
            TextView tvInfosChargement = alertDialogChargement.findViewById(R.id.tv_bd_chargement);
            tvInfosChargement.setText(infosChargement);
            FirebaseCrashlytics.getInstance().setCustomKey("LPEL_alertdialog_aff", Calendar.getInstance().getTimeInMillis());
        }
    }

    public void masquerBDChargement(boolean bdChargementDesactivee) {
        FirebaseCrashlytics.getInstance().setCustomKey("LPEL_alertdialog_mas", Calendar.getInstance().getTimeInMillis());
        if (!bdChargementDesactivee) {
            if (alertDialogChargement != null) {
                alertDialogChargement.dismiss();
            }
        }
        // Cleared even when disabled or already null, so boiteDialogueEstAffichee returns false
        // after any hide.
        alertDialogChargement = null;
    }

    /**
     * Closes the dialog but keeps the reference, so boiteDialogueEstAffichee still returns true
     * after this call.
     */
    public void dismiss() {
        if (alertDialogChargement != null)
            alertDialogChargement.dismiss();
    }
}
