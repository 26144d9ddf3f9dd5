/*
 * Shows a player's detailed points in an AlertDialog built by
 * DialogBuilderUtil.createBoiteDialoguePointsJoueur, with the given adapter filling the list.
 * alertDialogDetailsPoints doubles as the "on screen" flag: afficherBoiteDialogue builds a dialog
 * only while it is null. The OK button and masquerBoiteDialogue both clear it, so the next
 * afficherBoiteDialogue can show a new dialog.
 */
package com.alvabex.fantasyracing.activities.utils;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.activities.cloud.social.AdapterPointsJoueur;

/**
 * Permet de faire apparaÃ®tre une boite de dialogue pour afficher le dÃ©tail des points d'un joueur.
 */
public class BoiteDialoguePointsJoueur {

    private TextView tvTitre;
    private RecyclerView rvListeParties;
    private AlertDialog alertDialogDetailsPoints;
    private AdapterPointsJoueur detailPointsJoueur;
    private AppCompatActivity context;

    /**
     * Routing OK through masquerBoiteDialogue clears alertDialogDetailsPoints; if it stayed set,
     * every later afficherBoiteDialogue would do nothing.
     */
    private DialogInterface.OnClickListener clickListenerOk = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            masquerBoiteDialogue();
        }
    };

    public BoiteDialoguePointsJoueur(AppCompatActivity context) {
        this.context = context;
    }

    public void masquerBoiteDialogue() {

        // Posting to the UI thread lets any thread call this. The reference is cleared even when
        // the activity is finishing, which is when the dismiss is skipped.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!context.isFinishing() && (alertDialogDetailsPoints != null)) {
                    alertDialogDetailsPoints.dismiss();
                }
                alertDialogDetailsPoints = null;
            }
        });

    }

    public void afficherBoiteDialogue(AdapterPointsJoueur detailPointsJoueur) {

        // Si dÃ©jÃ  Ã  l'Ã©cran, on n'intervient pas
        if (alertDialogDetailsPoints == null) {

            // on mÃ©morise le dÃ©tail
            this.detailPointsJoueur = detailPointsJoueur;

            // Initialisation de l'Ã©lÃ©ment
            AlertDialog.Builder alertBuilder = DialogBuilderUtil.createBoiteDialoguePointsJoueur(context, context.getResources().getString(R.string.ok), clickListenerOk);
            // The dialog's views exist only once show() has built its content, so the lookups
            // below must come after it.
            alertDialogDetailsPoints = alertBuilder.show();
            tvTitre = alertDialogDetailsPoints.findViewById(R.id.bd_points_joueur_titre);
            rvListeParties = alertDialogDetailsPoints.findViewById(R.id.bd_points_joueur_recyclerview);

            // Renseignement du titre
            String titre = String.format(context.getResources().getString(R.string.adapter_classement_titre_popup_detail_score), detailPointsJoueur.getNomJoueur());
            tvTitre.setText(titre);

            // Affectation des points dÃ©taillÃ©s des parties Ã  la liste
            rvListeParties.setAdapter(detailPointsJoueur);
            // Without a layout manager the RecyclerView lays out no rows; LinearLayoutManager
            // stacks the games vertically.
            rvListeParties.setLayoutManager(new LinearLayoutManager(context));
        }
    }
}
