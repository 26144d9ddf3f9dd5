/*
 * Shows the ranking of one online game in a popup that is part of the activity layout. Each
 * display stores the game details, makes the popup visible, sets the title to the game name and
 * fills a RecyclerView with an AdapterClassementUtilisateurPartie built from those details. The
 * close area hides the popup. The background only swallows taps.
 */
package com.alvabex.fantasyracing.activities.utils;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.listepartiesenligne.DetailsPartieEnLigne;
import com.alvabex.fantasyracing.activities.cloud.social.AdapterClassementUtilisateurPartie;

public class BoiteDialogueClassementPartie {

    private final AppCompatActivity context;
    /**
     * Holds the game last passed to afficherBoiteDialogue; afficherClassementPartie reads it, so
     * it must be set first.
     */
    private DetailsPartieEnLigne detailsPartieEnLigne;
    ConstraintLayout clMenuPopup;
    ConstraintLayout clClosePopup;
    ConstraintLayout clBackground;
    private TextView tvTitre;
    private RecyclerView rvClassement;

    public BoiteDialogueClassementPartie(AppCompatActivity context, ConstraintLayout clMenuPopup) {
        this.context = context;
        this.clMenuPopup = clMenuPopup;

        this.clClosePopup = clMenuPopup.findViewById(R.id.menupopup_detailspartie_close);
        this.clBackground = clMenuPopup.findViewById(R.id.bd_clsst_partie_background);

        this.tvTitre = clMenuPopup.findViewById(R.id.bd_clsst_partie_titre);
        this.rvClassement = clMenuPopup.findViewById(R.id.menupopup_clsstpartie_rv);

        clClosePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clMenuPopup.setVisibility(View.GONE);
            }
        });
        // Giving the background a listener makes it clickable, so taps inside the popup are
        // consumed instead of reaching views behind it or closing it.
        clBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ne doit rien faire
            }
        });
    }

    /**
     * Stores the details before filling the list, because afficherClassementPartie reads the field
     * rather than a parameter.
     */
    public void afficherBoiteDialogue(final DetailsPartieEnLigne detailsPartieEnLigne) {
        this.detailsPartieEnLigne = detailsPartieEnLigne;

        clMenuPopup.setVisibility(View.VISIBLE);
        afficherClassementPartie();
    }

    private void afficherClassementPartie() {
        tvTitre.setText(detailsPartieEnLigne.getNomPartie());

        AdapterClassementUtilisateurPartie partie = new AdapterClassementUtilisateurPartie(detailsPartieEnLigne, context);

        // A new layout manager and adapter replace the previous ones on each display, so no list
        // state carries over from one game to the next.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        rvClassement.setLayoutManager(layoutManager);
        rvClassement.setAdapter(partie);
    }
}
