/*
 * Base for objects that react to a user click at a point: they share the engine reference set in
 * init and a check of whether interaction is currently allowed, and subclasses return a
 * ResultatClic from clic.
 */
package com.alvabex.fantasyracing.moteurgraphique.utils.interaction;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.jeu.TypeInteraction;
import com.alvabex.fantasyracing.moteurgraphique.utils.InteractionCloudManager;

/**
 * Objet qui va effectuer une intéraction avec l'utilisateur (action de clic)
 */
public abstract class Interacteur {

    protected MoteurGraphique moteurGraphique;

    protected TypeInteraction typeInteraction;

    protected void init(MoteurGraphique moteurGraphique)
    {
        this.moteurGraphique = moteurGraphique;
    }


    public MoteurGraphique getMoteurGraphique() {
        return moteurGraphique;
    }

    public int getVersionMoteurDeJeu() {
        return moteurGraphique.getVersionMoteurDeJeu();
    }

    protected boolean interactionAutorisee(InteractionCloudManager enLigneManager)
    {
        boolean ret = true;

        // Only local interactions pass; for an online game, no server link may be in progress and
        // the server connection must be nominal, while an offline game skips the server
        // conditions.
        ret = ret && typeInteraction == TypeInteraction.Locale;
        ret = ret && (!moteurGraphique.isPartieCouranteEstEnLigne() ||
                      (!enLigneManager.liaisonServeurEnCours() && moteurGraphique.connexionServeurNominale()));

        return ret;
    }

    public abstract ResultatClic clic(SPoint point);
}
