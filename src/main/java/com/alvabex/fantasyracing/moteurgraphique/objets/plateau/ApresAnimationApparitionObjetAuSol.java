/*
 * Callback for an object's appearance on the ground: once the sprite's horizontal scale reaches
 * the given maximum, it passes the sprite and its board position to the sprite manager, then
 * detaches itself.
 */
package com.alvabex.fantasyracing.moteurgraphique.objets.plateau;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpriteSurPlateau;
import com.jalnoza.justweengine.anim.DoAfterAnimation;

public final class ApresAnimationApparitionObjetAuSol implements DoAfterAnimation {

    private SpriteSurPlateau sprite;
    private float zommMax;
    private GestionnaireSpritesObjets gestionnaireSpritesObjets;
    private SPoint positionSurPlateau;

    public ApresAnimationApparitionObjetAuSol(SpriteSurPlateau s, SPoint position, float zoom, GestionnaireSpritesObjets g){
        this.sprite=s;
        this.positionSurPlateau=position;
        this.zommMax=zoom;
        this.gestionnaireSpritesObjets=g;

    }

    @Override
    public void afterAnimation() {
        if (sprite.getScale().x >= zommMax){
            gestionnaireSpritesObjets.surAnimationApparitionObjetTerminee(sprite,positionSurPlateau);
            // Clearing the sprite's callback after notifying keeps this instance from reporting
            // the same appearance again.
            sprite.setAfterAnimation(null);
        }
    }
}
