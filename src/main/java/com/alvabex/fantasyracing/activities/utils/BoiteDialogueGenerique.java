/*
 * Shows a dialog inside the ConstraintLayout given to the constructor by switching its child views
 * between VISIBLE and GONE, without opening a window of its own. The constructor looks up each
 * child view once, makes the close button hide the whole layout, and makes the background absorb
 * clicks. Each afficherBoiteDialogue overload fills the title and details, then picks one of two
 * modes: a close button alone, or YES/NO buttons with the close button hidden. Listeners set on
 * the YES/NO buttons stay in place between calls until another overload replaces them.
 */
package com.alvabex.fantasyracing.activities.utils;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alvabex.fantasyracing.R;

/**
 * Permet de faire apparaître une boite de dialogue générique (titre, détails, texte de Bob, boutons)
 * à l'intérieur du layout passé au constructeur.
 */
public class BoiteDialogueGenerique {

    //VUES
    ConstraintLayout clMenuPopup;
    ConstraintLayout clClosePopup;
    ConstraintLayout clBackground;
    ConstraintLayout clBob;
    ConstraintLayout clYesButton;
    ConstraintLayout clNoButton;
    TextView tvBob;
    private final TextView tvTitre;
    private final TextView tvDetails;

    /**
     * Listener des boutons NON des boites de dialogue quand on ne passe pas d'OnClickListener
     * au moment de l'appel de la méthode afficherBoiteDialogue().
     */
    private final View.OnClickListener defaultCloseListener = new View.OnClickListener() {
        // Used by the single-listener overload so that NON closes the popup the same way
        // masquerBoiteDialogue does.
        @Override
        public void onClick(View v) {
            clMenuPopup.setVisibility(View.GONE);
        }
    };

    //CONSTRUCTEUR
    public BoiteDialogueGenerique(ConstraintLayout clMenuPopup) {

        //Initialisations des vues
        this.clMenuPopup = clMenuPopup;
        // Each id must exist inside clMenuPopup; otherwise findViewById returns null and the first
        // call that touches that view throws NullPointerException.
        clClosePopup = clMenuPopup.findViewById(R.id.menupopup_generique_cl_fermer);
        clBackground = clMenuPopup.findViewById(R.id.bd_generique_background);
        clBob = clMenuPopup.findViewById(R.id.menupopup_generique_cl_bob);
        clYesButton = clMenuPopup.findViewById(R.id.menupopup_generique_cl_oui);
        clNoButton = clMenuPopup.findViewById(R.id.menupopup_generique_cl_non);
        tvTitre = clMenuPopup.findViewById(R.id.menupopup_generique_title);
        tvDetails = clMenuPopup.findViewById(R.id.menupopup_generique_content);
        tvBob = clMenuPopup.findViewById(R.id.menupopup_generique_tv_bob);

        // The close button is visible only in the informative mode set by the three-argument
        // overload.
        clClosePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clMenuPopup.setVisibility(View.GONE);
            }
        });

        // Intercepte les clics sur le fond pour qu'ils ne traversent pas la boite de dialogue
        clBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { }
        });

    }

    /**
     * Only the root is hidden; child visibility, texts and button listeners stay as they were
     * until the next afficherBoiteDialogue resets them.
     */
    public void masquerBoiteDialogue(){
        clMenuPopup.setVisibility(View.GONE);
    }

    /**
     * Informative mode: YES/NO are hidden, so the close button is the only way out. A null
     * texteBob hides Bob's area, while an empty string still shows it with no text.
     */
    public void afficherBoiteDialogue(String titre, String details, String texteBob){
        clMenuPopup.setVisibility(View.VISIBLE);
        tvTitre.setText(titre);
        tvDetails.setText(details);
        clYesButton.setVisibility(View.GONE);
        clNoButton.setVisibility(View.GONE);
        clClosePopup.setVisibility(View.VISIBLE);
        // When Bob's area is hidden, tvBob keeps the text from an earlier call.
        if (texteBob == null) {
            clBob.setVisibility(View.GONE);
        } else {
            clBob.setVisibility(View.VISIBLE);
            tvBob.setText(texteBob);
        }
    }

    /**
     * Confirmation mode: the close button is hidden, and neither listener hides the popup by
     * itself. A listener that should close the dialog has to call masquerBoiteDialogue.
     */
    public void afficherBoiteDialogue(String titre, String details, String texteBob, View.OnClickListener listenerOui, View.OnClickListener listenerNon){
        clMenuPopup.setVisibility(View.VISIBLE);
        tvTitre.setText(titre);
        tvDetails.setText(details);
        clYesButton.setVisibility(View.VISIBLE);
        clYesButton.setOnClickListener(listenerOui);
        clNoButton.setVisibility(View.VISIBLE);
        clNoButton.setOnClickListener(listenerNon);
        clClosePopup.setVisibility(View.GONE);
        if (texteBob == null) {
            clBob.setVisibility(View.GONE);
        } else {
            clBob.setVisibility(View.VISIBLE);
            tvBob.setText(texteBob);
        }
    }

    /**
     * Same as the five-argument overload, except that NON gets defaultCloseListener, so pressing
     * it only hides the popup.
     */
    public void afficherBoiteDialogue(String titre, String details, String texteBob, View.OnClickListener listenerOui){
        clMenuPopup.setVisibility(View.VISIBLE);
        tvTitre.setText(titre);
        tvDetails.setText(details);
        clYesButton.setVisibility(View.VISIBLE);
        clYesButton.setOnClickListener(listenerOui);
        clNoButton.setVisibility(View.VISIBLE);
        clNoButton.setOnClickListener(defaultCloseListener);
        clClosePopup.setVisibility(View.GONE);
        if (texteBob == null) {
            clBob.setVisibility(View.GONE);
        } else {
            clBob.setVisibility(View.VISIBLE);
            tvBob.setText(texteBob);
        }
    }
}
