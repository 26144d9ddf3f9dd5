/*
 * Callback for a gift's appearance animation: when the sprite's horizontal scale has reached the
 * given maximum, it reports the finished appearance and its animation type to the sprite manager.
 */
package com.alvabex.fantasyracing.moteurgraphique.objets.plateau;

import com.alvabex.fantasyracing.moteurgraphique.sprites.SpriteSurPlateau;
import com.jalnoza.justweengine.anim.DoAfterAnimation;

public final class ApresAnimationApparitionCadeau implements DoAfterAnimation {

    private SpriteSurPlateau sprite;
    private float zommMax;
    private GestionnaireSpritesObjets gestionnaireSpritesObjets;
    private GestionnaireSpritesObjets.AnimationsGestionnaireObjets typeAnimation;

    public ApresAnimationApparitionCadeau(SpriteSurPlateau sprite, float zommMax, GestionnaireSpritesObjets g, GestionnaireSpritesObjets.AnimationsGestionnaireObjets typeAnimation) {
        this.sprite = sprite;
        this.zommMax = zommMax;
        this.gestionnaireSpritesObjets = g;
        this.typeAnimation = typeAnimation;
    }

    @Override
    public void afterAnimation() {
        // Only the x scale is compared, with >=, so overshooting counts too: with a maximum of
        // 1.5, a scale of 1.2 does nothing and 1.6 notifies.
        if (sprite.getScale().x>= zommMax)
            gestionnaireSpritesObjets.surAnimationApparitionCadeauTerminee(sprite,typeAnimation);
    }
}
