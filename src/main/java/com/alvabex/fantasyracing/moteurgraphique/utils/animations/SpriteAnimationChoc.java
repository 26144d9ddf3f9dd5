package com.alvabex.fantasyracing.moteurgraphique.utils.animations;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.TypeMouvement;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpriteSurPlateau;
import com.alvabex.fantasyracing.moteurgraphique.utils.animations.interfaces.SpriteAnimationMouvementTermineListener;
import com.jalnoza.justweengine.anim.AnimType;
import com.jalnoza.justweengine.anim.BaseAnim;
import com.jalnoza.justweengine.anim.SpinAnimation;

/**
 * Classe d'animation de choc de deux sprites sur laquelle un listener est appelé une fois l'animation terminée,
 * lequel permet ainsi de lancer la remise à zéro de l'animation lorsqu'elle est terminée.
 */
public final class SpriteAnimationChoc extends SpriteAnimationMouvement {

    SpinAnimation spinAnimation;
    SpriteSurPlateau sprite;

    //--------------------------------------------------------------------------------------------------------------------------
    // Initialisation de l'animation
    //--------------------------------------------------------------------------------------------------------------------------

    /**
     * Constructeur
     * <p/>
     * La rotation effectue un tour complet sur la durée du déplacement.
     */
    public SpriteAnimationChoc(SpriteSurPlateau sprite, int mouvementEnPcX, int mouvementEnPcY, float facteurZoom, int fps,
                               SpriteAnimationMouvement.VitesseDeplacementSrite vitesseAnimation,
                               SpriteAnimationMouvementTermineListener spriteAnimationMouvementTermineListener) {
        super(mouvementEnPcX, mouvementEnPcY, facteurZoom, fps, vitesseAnimation, TypeMouvement.DeplacementsSimultanes, spriteAnimationMouvementTermineListener);
        // Duration in frames, using integer division: a 210-pixel move at 20 pixels per frame
        // gives 10 frames.
        float duree = Math.max(Math.abs(mvtEnX), Math.abs(mvtEnY)) / this.vitesseAnimation;
        // Angular step per frame, chosen so one full turn (2π) spans the whole move. 10 frames
        // gives about 0.63 rad per frame.
        spinAnimation = new SpinAnimation((float) (2 * Math.PI / duree));
        spinAnimation.animType = AnimType.ROTATION;
        this.sprite = sprite;
        // The "ROTATION" key must be the same one read back in animer().
        sprite.addfixedAnimation("ROTATION", spinAnimation);
    }


    //--------------------------------------------------------------------------------------------------------------------------
    // Redéfinitions
    //--------------------------------------------------------------------------------------------------------------------------

    @Override
    public void updateFacteurZoom(float facteurZoomActualise) {
        if (facteurZoomActualise != facteurZoom) {
            // The parent rescales first, so the distances and speed read below are already
            // updated. The full initial distance is used, not the remaining one.
            super.updateFacteurZoom(facteurZoomActualise);
            float duree = (float) (Math.max(Math.abs(distanceInitialeEnX), Math.abs(distanceInitialeEnY)) / this.vitesseAnimation);
            float vitesse = (float) ((2 * Math.PI) / duree);
            spinAnimation.updateVelocity(vitesse);
        }
    }

    @Override
    public SPoint animer() {
        // application de la rotation tant qu'elle est en cours
        if (((BaseAnim) sprite.getFixedAnimation("ROTATION")).animating) {
            // Rotation is applied before the move step, so it still runs on the frame where the
            // parent signals the end.
            sprite.fixedAnimation("ROTATION");
        }

        return super.animer();
    }
}
