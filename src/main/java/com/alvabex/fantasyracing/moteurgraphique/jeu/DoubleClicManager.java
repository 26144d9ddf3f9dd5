/*
 * Routes a double tap to the stickies, then the contextual console, then the informative console,
 * and stops at the first one that consumes it. Nothing is done once the engine is finishing.
 */
package com.alvabex.fantasyracing.moteurgraphique.jeu;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;

public class DoubleClicManager {

    MoteurGraphique moteurGraphique;
    SPoint clickedPoint;
    boolean clicSurCaseSelecBloqueClicJoueur;

    public DoubleClicManager(MoteurGraphique moteurGraphique, SPoint clickedPoint, boolean clicSurCaseSelecBloqueClicJoueur) {
        this.moteurGraphique = moteurGraphique;
        this.clicSurCaseSelecBloqueClicJoueur = clicSurCaseSelecBloqueClicJoueur;
        this.clickedPoint = clickedPoint;
    }

    public void onDoubleClic() {

        if(!moteurGraphique.isFinishing()) {
            // Unlike a single tap, the stickies are asked first here.
            boolean clicConsomme = moteurGraphique.gestionnaireStickys.doubleClic(clickedPoint);
            if(!clicConsomme) {
                clicConsomme = moteurGraphique.consoleContextuelle.doubleClic(clickedPoint);

            }

            if(!clicConsomme) {

                clicConsomme = moteurGraphique.consoleInformative.doubleClic(clickedPoint);
            }

        }
    }

}
