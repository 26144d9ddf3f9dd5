/*
 * Callback for a gift's disappearance animation: it tells the sprite manager the gift is gone once
 * the sprite has shrunk to zero scale.
 */
package com.alvabex.fantasyracing.moteurgraphique.objets.plateau;

import com.alvabex.fantasyracing.moteurgraphique.sprites.SpriteSurPlateau;
import com.jalnoza.justweengine.anim.DoAfterAnimation;

public final class ApresAnimationDisparitionCadeau implements DoAfterAnimation {

    private SpriteSurPlateau sprite;
    private GestionnaireSpritesObjets gestionnaireSpritesObjets;


    public ApresAnimationDisparitionCadeau(SpriteSurPlateau sprite, GestionnaireSpritesObjets g){
        this.sprite = sprite;
        this.gestionnaireSpritesObjets = g;
    }

    @Override
    public void afterAnimation() {
        // A zero or negative x scale ends the disappearance; a scale of 0.2 does nothing.
        if (sprite.getScale().x<=0){
            gestionnaireSpritesObjets.surAnimationDisparitionCadeauTerminee(sprite);
        }
    }
}
