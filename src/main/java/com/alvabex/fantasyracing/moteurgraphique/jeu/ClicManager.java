/*
 * Routes one single tap, already in board-local coordinates, through a fixed chain of handlers.
 * Each handler is tried only while no earlier one has consumed the tap. The informative console,
 * the contextual console and the top banner come first. The action, horn, dice and
 * object-selection overlays, then board cells and paths, are tried only when user actions are
 * permitted. Stickies, object sprites and the ranking indicator close the chain. Nothing is done
 * once the engine is finishing.
 */
package com.alvabex.fantasyracing.moteurgraphique.jeu;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.moteurgraphique.utils.interaction.ResultatClic;

public class ClicManager {

    MoteurGraphique moteurGraphique;
    SPoint clickedPoint;
    boolean clicSurCaseSelecBloqueClicJoueur;

    public ClicManager(MoteurGraphique moteurGraphique, SPoint clickedPoint, boolean clicSurCaseSelecBloqueClicJoueur) {
        this.moteurGraphique = moteurGraphique;
        this.clicSurCaseSelecBloqueClicJoueur = clicSurCaseSelecBloqueClicJoueur;
        this.clickedPoint = clickedPoint;
    }

    public void onClic() {

        if(!moteurGraphique.isFinishing()) {

            ResultatClic resultat;

            boolean clicConsomme = moteurGraphique.consoleInformative.clic(clickedPoint);

            if(!clicConsomme) {
                clicConsomme = moteurGraphique.consoleContextuelle.clic(clickedPoint);
            }


            if(!clicConsomme) {
                clicConsomme = moteurGraphique.bandeauSuperieur.clic(clickedPoint);
            }

            // The action chooser also receives taps while an object selection is in progress, even
            // if its panel is hidden.
            if(moteurGraphique.isActionUtilisateurPermise() && !clicConsomme && (moteurGraphique.afficheurChoixAction.isIhmEstVisible() || moteurGraphique.afficheurChoixAction.isSelectionObjetEnCours())) {
                clicConsomme = moteurGraphique.afficheurChoixAction.clic(clickedPoint).isConsomme();
            }

            if(moteurGraphique.isActionUtilisateurPermise() && !clicConsomme && moteurGraphique.afficheurChoixKlaxon.isIhmEstVisible()) {
                clicConsomme = moteurGraphique.afficheurChoixKlaxon.clic(clickedPoint).isConsomme();
            }
            if(moteurGraphique.isActionUtilisateurPermise() && !clicConsomme && moteurGraphique.lanceurDes.isIhmEstVisible()) {
                clicConsomme = moteurGraphique.lanceurDes.clic(clickedPoint).isConsomme();
            }

            if(moteurGraphique.isActionUtilisateurPermise() && !clicConsomme && moteurGraphique.selectionneurObjets.isSelectionEnCours()) {
                clicConsomme = moteurGraphique.selectionneurObjets.clic(clickedPoint).isConsomme();
            }


            if (moteurGraphique.isActionUtilisateurPermise() && !clicConsomme) {

                SPoint caseSurLequelLeJoueurAClique = moteurGraphique.trouverCaseCliquee(clickedPoint.getX(), clickedPoint.getY());

                if (caseSurLequelLeJoueurAClique != null) {

                    resultat = moteurGraphique.selectionneurCases.clic(caseSurLequelLeJoueurAClique);

                } else {
                    // A tap outside every cell becomes a non-consumed result, so the path selector
                    // still gets it.
                    resultat = new ResultatClic(false);
                }

                clicConsomme = resultat.isConsomme();

                resultat.isInfoContextuelleAffichee();

                if (!clicConsomme) {
                    resultat = moteurGraphique.selectionneurChemin.clic(clickedPoint);
                    clicConsomme = resultat.isConsomme();
                    resultat.isInfoContextuelleAffichee();
                }
            }


            // Clic non consommé, ou clic sur case sélectionnée non bloquant : on vérifie les stickys puis les sprites objets
            if (!clicConsomme || !clicSurCaseSelecBloqueClicJoueur) {
                // When clicSurCaseSelecBloqueClicJoueur is false, even a consumed tap reaches
                // stickies and object sprites, which are told whether it was consumed; a tap taken
                // by a sticky skips the object sprites.
                boolean clicSticky = moteurGraphique.gestionnaireStickys.clic(clickedPoint, clicConsomme);
                clicConsomme |= clicSticky;
                if(!clicSticky) {
                    clicConsomme |= moteurGraphique.gestionnaireSpritesObjets.clic(clickedPoint, clicConsomme);
                }
            }

            if(!clicConsomme) {
                // The ranking indicator only sees taps that every earlier handler left.
                moteurGraphique.indicateurClassement.clic(clickedPoint);
            }
        }
    }


}
