/*
 * Shows and hides a loading AlertDialog with a details text. DialogBuilderUtil builds it with the
 * caller's cancelable flag and cancel listener. Display and hide each record a Crashlytics custom
 * key holding the current epoch milliseconds. A true disable flag skips the display and reduces
 * hiding to clearing the reference.
 */
package com.alvabex.fantasyracing.activities.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvabex.fantasyracing.R;

import java.util.Calendar;

public class BoiteDialogueChargementAvecDetails {

    /**
     * Set by afficherBDChargement and reset to null by masquerBDChargement; dismiss leaves it set.
     */
    private AlertDialog alertDialogChargement;

    public BoiteDialogueChargementAvecDetails() {
    }

    public void afficherBDChargement(Context context, String detailsChargement, boolean bdChargementDesactivee, boolean isCancelable, DialogInterface.OnCancelListener onCancelListener) {
        if (!bdChargementDesactivee) {
            // The cancelable flag and the listener go to the builder, so back or outside taps
            // cancel the dialog only when isCancelable is true. When that happens,
            // onCancelListener runs, but the reference here stays set.
            alertDialogChargement = DialogBuilderUtil.creerBoiteDialogueChargementAvecDetails(context, isCancelable, onCancelListener).show();
            TextView tvInfosChargement = alertDialogChargement.findViewById(R.id.tv_bd_chargement_details);
            tvInfosChargement.setText(detailsChargement);
            FirebaseCrashlytics.getInstance().setCustomKey("LPEL_alertdialog_det_aff", Calendar.getInstance().getTimeInMillis());
        }
    }

    public void masquerBDChargement(boolean bdChargementDesactivee) {
        FirebaseCrashlytics.getInstance().setCustomKey("LPEL_alertdialog_det_mas", Calendar.getInstance().getTimeInMillis());
        if (!bdChargementDesactivee) {
            if (alertDialogChargement != null) {
                alertDialogChargement.dismiss();
            }
        }
        // Reset even when the display was disabled, so a later dismiss does nothing.
        alertDialogChargement = null;
    }

    public void dismiss() {
        if (alertDialogChargement != null)
            alertDialogChargement.dismiss();
    }
}
