package com.alvabex.fantasyracing.moteurgraphique.sprites;

import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;

/**
 * A button drawn with one sprite per state, stacked at the same place: off (available, not
 * selected), on (selected) and disabled. Only the sprite of the current state is displayed; a
 * button without a disabled sprite shows nothing while disabled.
 */
public class SpritesBouton {

    private SSprite spriteOff;
    private SSprite spriteOn;
    private SSprite spriteDesactive;

    private boolean actif = true;
    private boolean selectionne = false;

    public SpritesBouton(SSprite spriteOff, SSprite spriteOn, SSprite spriteDesactive) {
        this.spriteOff = spriteOff;
        this.spriteOn = spriteOn;
        this.spriteDesactive = spriteDesactive;
    }

    public void activer() {
        actif = true;
        afficherEtat();
    }

    /** A disabled button also loses its selection. */
    public void desactiver() {
        actif = false;
        selectionne = false;
        afficherEtat();
    }

    public void selectionner() {
        selectionne = true;
        afficherEtat();
    }

    public void deselectionner() {
        selectionne = false;
        afficherEtat();
    }

    public boolean isActif() {
        return actif;
    }

    public boolean isSelectionne() {
        return selectionne;
    }

    /** Hides the three sprites; the next state change shows the button again. */
    public void masquerBouton() {
        spriteOff.setDisplayed(false);
        spriteOn.setDisplayed(false);
        if (spriteDesactive != null) {
            spriteDesactive.setDisplayed(false);
        }
    }

    /** End of game: the sprites are hidden and handed back to the engine. */
    public void finDePartie() {
        masquerBouton();
        spriteOff.setAlive(false);
        spriteOn.setAlive(false);
        if (spriteDesactive != null) {
            spriteDesactive.setAlive(false);
        }
    }

    private void afficherEtat() {
        spriteOff.setDisplayed(actif && !selectionne);
        spriteOn.setDisplayed(actif && selectionne);
        if (spriteDesactive != null) {
            spriteDesactive.setDisplayed(!actif);
        }
    }
}
