/*
 * Drives a loading panel that is part of the activity layout and is shown or hidden through its
 * visibility. The constructor looks up the progress bar and both texts inside clMenuPopup once.
 * Progress, stage text and hiding are posted with runOnUiThread, so background loading code can
 * call them. afficherProgressBar and progressBarEstAffichee touch the views directly on the
 * caller's thread. TexteChargement maps each loading stage to the string resource shown for it.
 */
package com.alvabex.fantasyracing.activities.utils;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alvabex.fantasyracing.R;

import java.util.Random;

public class BoiteDialogueChargementPartie {

    private final ProgressBar pbRecupDonnees;
    private final TextView tvInfosChargement;
    private final TextView tvNePasTuerLApp;
    private final AppCompatActivity context;
    ConstraintLayout clMenuPopup;
    ConstraintLayout clBackground;

    public BoiteDialogueChargementPartie(AppCompatActivity context, ConstraintLayout clMenuPopup) {
        this.context = context;
        this.clMenuPopup = clMenuPopup;

        this.clBackground = clMenuPopup.findViewById(R.id.bd_chgt_background);

        this.pbRecupDonnees = clMenuPopup.findViewById(R.id.menupopup_chgt_partie_pb);
        this.tvInfosChargement = clMenuPopup.findViewById(R.id.menupopup_chgt_partie_content);
        this.tvNePasTuerLApp = clMenuPopup.findViewById(R.id.menupopup_chgt_partie_tv_nepastuerlapp);
    }

    /**
     * The value goes unchanged to the ProgressBar, which clamps it to its own min..max range, and
     * the change is animated.
     */
    public void majAvancement(final int pctAvancement) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pbRecupDonnees.setProgress(pctAvancement, true);
            }
        });
    }

    public void majTexteChargement(final TexteChargement texteChargement) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvInfosChargement.setText(texteChargement.getResId());
            }
        });
    }

    /**
     * When called off the UI thread, a masquerProgressBar whose Runnable has not run yet still
     * reads as visible here.
     */
    public boolean progressBarEstAffichee() {
        return clMenuPopup.getVisibility() == View.VISIBLE;
    }

    public void masquerProgressBar() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clMenuPopup.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sets visibility and text with no runOnUiThread, so callers must already be on the UI thread.
     */
    public void afficherProgressBar(TexteChargement texteChargement) {
        this.clMenuPopup.setVisibility(View.VISIBLE);
        tvInfosChargement.setText(texteChargement.getResId());
        String ne_pas_tuer_l_app = context.getResources().getString(R.string.chargement_info_icone_ne_pas_tuer_l_app);
        String uniteTemps = "";
        Random rand = new Random();
        // nextInt(8) gives 0..7, one per case below, so uniteTemps is always replaced.
        // nextInt(100) + 2 gives 2..101. For example, idUnite 3 and tempsEstime 42 format the
        // message with 42 and the jours string.
        int idUnite = rand.nextInt(8);
        int tempsEstime = rand.nextInt(100) + 2;

        switch (idUnite) {
            case 0:
                //secondes
                uniteTemps = context.getResources().getString(R.string.secondes);
                break;
            case 1:
                //minutes
                uniteTemps = context.getResources().getString(R.string.minutes);
                break;
            case 2:
                //heures
                uniteTemps = context.getResources().getString(R.string.heures);
                break;
            case 3:
                //jours
                uniteTemps = context.getResources().getString(R.string.jours);
                break;
            case 4:
                //mois
                uniteTemps = context.getResources().getString(R.string.mois);
                break;
            case 5:
                //annees
                uniteTemps = context.getResources().getString(R.string.annee);
                break;
            case 6:
                //decennie
                uniteTemps = context.getResources().getString(R.string.decenies);
                break;
            case 7:
                //siecle
                uniteTemps = context.getResources().getString(R.string.siecle);
                break;
        }

        // The arguments are passed as an int, then a String, so the resource's format specifiers
        // must accept that order and those types.
        ne_pas_tuer_l_app = String.format(ne_pas_tuer_l_app, tempsEstime, uniteTemps);
        tvNePasTuerLApp.setText(ne_pas_tuer_l_app);
    }

    /**
     * Each constant carries a string resource id. majTexteChargement and afficherProgressBar pass
     * getResId straight to setText.
     */
    public enum TexteChargement {
        DemarrageDeLaPartie (R.string.chargement_demarrage_partie),
        CreationDuPlateau (R.string.chargement_creation_du_plateau),
        ConnexionAuServeur (R.string.chargement_connexion_serveur),
        RecuperationDesDonnees (R.string.chargement_recup_donnees_partie),
        InitialisationDesDonnes (R.string.chargement_init_partie);

        final int resId;

        TexteChargement(int resId) {
            this.resId = resId;
        }

        public int getResId() {
            return resId;
        }
    }
}
