/*
 * Drives a non-cancelable loading dialog shown while a game starts: a step label, a progress bar
 * and a randomly chosen waiting message. afficherProgressBar must run first and on the UI thread,
 * because it calls show() directly and sets tvInfosChargement and pbRecupDonnees, which the update
 * methods use. majAvancement, majTexteChargement and masquerProgressBar post their work to the UI
 * thread, so a background task can call them. A non-null alertDialogChargement marks the dialog as
 * shown, and masquerProgressBar clears it.
 */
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
     * Each loading step carries a string resource id that is passed straight to
     * TextView.setText(int).
     */
    public enum TexteChargement {
        DemarrageDeLaPartie(R.string.chargement_demarrage_partie),
        CreationDuPlateau(R.string.chargement_creation_du_plateau),
        ConnexionAuServeur(R.string.chargement_connexion_serveur),
        RecuperationDesDonnees(R.string.chargement_recup_donnees_partie),
        InitialisationDesDonnes(R.string.chargement_init_partie);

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
     * Called before afficherProgressBar, the posted runnable throws NullPointerException on the UI
     * thread because pbRecupDonnees is still null.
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
     * masquerProgressBar clears the field inside a posted runnable, so a background caller can
     * still get true right after asking to hide, until that runnable has run.
     */
    public boolean progressBarEstAffichee() {
        return !(alertDialogChargement == null);
    }

    public void masquerProgressBar() {

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!context.isFinishing() && (alertDialogChargement != null)) {
                    alertDialogChargement.dismiss();
                }
                alertDialogChargement = null;
            }
        });

    }

    /**
     * While a dialog is already held, the call is ignored along with its chargement;
     * majTexteChargement is the way to change the step text then.
     */
    public void afficherProgressBar(TexteChargement chargement) {

        // Si dÃ©jÃ  Ã  l'Ã©cran, on n'intervient pas
        if (alertDialogChargement == null) {

            // Initialisation de l'Ã©lÃ©ment
            AlertDialog.Builder alertBuilder = DialogBuilderUtil.creerBoiteDialogueChargementPartie(context);
            alertDialogChargement = alertBuilder.show();
            tvInfosChargement = alertDialogChargement.findViewById(R.id.menupopup_chgt_partie_content);
            tvInfosChargement.setText(chargement.getResId());
            // Kept local because this text is written only once, here.
            TextView tvProgression = alertDialogChargement.findViewById(R.id.menupopup_chgt_partie_tv_nepastuerlapp);
            pbRecupDonnees = alertDialogChargement.findViewById(R.id.menupopup_chgt_partie_pb);

            // Affichage d'un temps restant tiré au hasard : nombre et unité aléatoires
            String patternAttente = context.getResources().getString(R.string.chargement_info_icone_ne_pas_tuer_l_app);
            Random random = new Random();
            // nextInt(8) yields 0 to 7, one per case of the switch, so texteDetail always receives
            // a unit. nextInt(100) + 1 ranges from 1 to 100; for example draws of 0 and 0 give 1
            // with the secondes string.
            int indexHasard = random.nextInt(8);
            int pourcentage = random.nextInt(100) + 1;
            String texteDetail = "";

            switch (indexHasard) {
                case 0:
                    texteDetail = context.getResources().getString(R.string.secondes);
                    break;
                case 1:
                    texteDetail = context.getResources().getString(R.string.minutes);
                    break;
                case 2:
                    texteDetail = context.getResources().getString(R.string.heures);
                    break;
                case 3:
                    texteDetail = context.getResources().getString(R.string.jours);
                    break;
                case 4:
                    texteDetail = context.getResources().getString(R.string.mois);
                    break;
                case 5:
                    texteDetail = context.getResources().getString(R.string.annee);
                    break;
                case 6:
                    texteDetail = context.getResources().getString(R.string.decenies);
                    break;
                case 7:
                    texteDetail = context.getResources().getString(R.string.siecle);
                    break;
            }

            // The pattern receives the number as first argument and the chosen time unit as
            // second, for example 42 and the jours string.
            tvProgression.setText(String.format(patternAttente, pourcentage, texteDetail));
        }

    }

}
