package com.alvabex.fantasyracing.moteurgraphique.jeu;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;

/**
 * Dispatches one queued long press to the stickies, which log the score details of the pressed
 * player or team in the informative console.
 */
public class LongClicManager {

    MoteurGraphique moteurGraphique;
    SPoint clickedPoint;
    boolean clicSurCaseSelecBloqueClicJoueur;

    public LongClicManager(MoteurGraphique moteurGraphique, SPoint clickedPoint, boolean clicSurCaseSelecBloqueClicJoueur) {
        this.moteurGraphique = moteurGraphique;
        this.clicSurCaseSelecBloqueClicJoueur = clicSurCaseSelecBloqueClicJoueur;
        this.clickedPoint = clickedPoint;
    }

    public void onLongClic() {

        // Long presses are dropped once the engine is finishing.
        if(!moteurGraphique.isFinishing()) {
            moteurGraphique.gestionnaireStickys.clicLong(clickedPoint);
        }
    }

}
