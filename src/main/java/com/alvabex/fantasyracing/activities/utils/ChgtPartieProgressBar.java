package com.alvabex.fantasyracing.activities.utils;

import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alvabex.fantasyracing.R;

import java.util.Random;

/**
 * Permet de faire apparaÃ®tre une boite de dialogue qui sert
 * Ã  indiquer que des donnÃ©es sont en cours d'actualisation
 */
public class ChgtPartieProgressBar {

    /**
     * Each loading step maps to the string resource shown under the progress bar.
     */
    public enum TexteChargement {
        DemarrageDeLaPartie(R.string.bonus_malus_objs_malus2_resume_1),
        CreationDuPlateau(R.string.bonus_malus_objs_malus1_resume_2),
        ConnexionAuServeur(R.string.bonus_malus_objs_malus1_resume_1),
        RecuperationDesDonnees(R.string.channel_parties_terminees_description),
        InitialisationDesDonnes(R.string.bt_not_enabled_leaving);

        int resId;

        TexteChargement(int resId) {
            this.resId = resId;
        }

        public int getResId() {
            return resId;
        }
    }

    private TextView tvInfosChargement;
    private ProgressBar pbRecupDonnees;
    private AlertDialog alertDialogChargement;
    private AppCompatActivity context;

    public ChgtPartieProgressBar(AppCompatActivity context) {
        this.context = context;
    }

    /**
     * Must follow afficherProgressBar, the only place pbRecupDonnees is assigned. The second
     * argument animates the change.
     */
    public void majAvancement(int pctAvancement) {

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pbRecupDonnees.setProgress(pctAvancement, true);
            }
        });


    }

    /**
     * Same precondition as majAvancement: tvInfosChargement is set only by afficherProgressBar.
     */
    public void majTexteChargement(TexteChargement texteChargement) {

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvInfosChargement.setText(texteChargement.getResId());
            }
        });


    }

    /**
     * Reflects the field only. After masquerProgressBar it stays true until the posted task has
     * run.
     */
    public boolean progressBarEstAffichee() {
        return !(alertDialogChargement == null);
    }

    public void masquerProgressBar() {

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips dismiss while the activity is finishing. The field is cleared anyway, so
                // the next afficherProgressBar builds a new dialog.
                if (!context.isFinishing() && (alertDialogChargement != null)) {
                    alertDialogChargement.dismiss();
                }
                alertDialogChargement = null;
            }
        });

    }

    /**
     * Unlike the other methods, this one runs on the calling thread, so it must be called from the
     * UI thread. A second call while the dialog is shown changes nothing, not even the text.
     */
    public void afficherProgressBar(TexteChargement chargement) {

        // Si dÃ©jÃ  Ã  l'Ã©cran, on n'intervient pas
        if (alertDialogChargement == null) {

            // Initialisation de l'Ã©lÃ©ment
            AlertDialog.Builder alertBuilder = DialogBuilderUtil.creerBoiteDialogueChargementPartie(context);
            alertDialogChargement = alertBuilder.show();
            tvInfosChargement = alertDialogChargement.findViewById(R.id.snackbar_action);
            tvInfosChargement.setText(chargement.getResId());
            TextView tvProgression = alertDialogChargement.findViewById(R.id.snap);
            pbRecupDonnees = alertDialogChargement.findViewById(R.id.autoComplete);

            // Affichage d'un texte tiré au hasard avec un pourcentage aléatoire
            String patternAttente = context.getResources().getString(R.string.bottom_sheet_behavior);
            Random random = new Random();
            // nextInt(8) yields 0 to 7, one value per case below. nextInt(100) + 1 yields 1 to
            // 100.
            int indexHasard = random.nextInt(8);
            int pourcentage = random.nextInt(100) + 1;
            // Stays empty only if the bound above grows past the cases in the switch.
            String texteDetail = "";

            switch (indexHasard) {
                case 0:
                    texteDetail = context.getResources().getString(R.string.regle_spe_vit_pour_cogner_details);
                    break;
                case 1:
                    texteDetail = context.getResources().getString(R.string.fin_de_partie);
                    break;
                case 2:
                    texteDetail = context.getResources().getString(R.string.erreur_betakey_deja_utilisee);
                    break;
                case 3:
                    texteDetail = context.getResources().getString(R.string.erreur_mdp_oublie_email_invalide);
                    break;
                case 4:
                    texteDetail = context.getResources().getString(R.string.firebase_database_url);
                    break;
                case 5:
                    texteDetail = context.getResources().getString(R.string.adapter_classement_titre_popup_detail_score_points_initiaux);
                    break;
                case 6:
                    texteDetail = context.getResources().getString(R.string.contexte_details_util_pieces_singulier);
                    break;
                case 7:
                    texteDetail = context.getResources().getString(R.string.regle_spe_vit_pour_cogner_resume_2);
                    break;
            }

            // The pattern receives the percentage as first argument and the chosen text as second,
            // for example 42 and one of the eight strings.
            tvProgression.setText(String.format(patternAttente, pourcentage, texteDetail));
        }

    }

}
