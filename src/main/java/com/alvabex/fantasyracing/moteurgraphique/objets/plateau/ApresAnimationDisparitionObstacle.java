/*
 * Callback for an obstacle's disappearance animation: it tells the sprite manager the obstacle is
 * gone once the sprite has shrunk to zero scale.
 */
package com.alvabex.fantasyracing.moteurgraphique.objets.plateau;

import com.alvabex.fantasyracing.moteurgraphique.sprites.SpriteSurPlateau;
import com.jalnoza.justweengine.anim.DoAfterAnimation;

public final class ApresAnimationDisparitionObstacle implements DoAfterAnimation {

    private SpriteSurPlateau sprite;
    private GestionnaireSpritesObjets gestionnaireSpritesObjets;


    public ApresAnimationDisparitionObstacle(SpriteSurPlateau s, GestionnaireSpritesObjets g){
        this.sprite=s;
        this.gestionnaireSpritesObjets=g;
    }

    @Override
    public void afterAnimation() {
        // The test is <= 0, so a scale that steps past zero, such as -0.1, still ends the
        // disappearance.
        if (sprite.getScale().x<=0){
            gestionnaireSpritesObjets.surAnimationDisparitionObstacleTerminee(sprite);
        }
    }
}
