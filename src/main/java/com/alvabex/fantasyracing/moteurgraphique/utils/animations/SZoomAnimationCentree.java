package com.alvabex.fantasyracing.moteurgraphique.utils.animations;

import android.renderscript.Float2;

import com.jalnoza.justweengine.anim.ZoomAnimation;
import com.jalnoza.justweengine.drawable.Sprite.BaseSprite;

/**
 * ZoomAnimation centrée sur le sprite. En cas de changement de facteur de zoom en cours d'animation, ceci permet de corriger la position du sprite.
 */
public class SZoomAnimationCentree extends ZoomAnimation {

    /**
     * Size is captured once here; later changes to the sprite's size do not affect the recentring
     * in adjustScale().
     */
    private int widthSripte;
    private int heightSprite;
    private BaseSprite sprite;

    public SZoomAnimationCentree(float valeurA, float valeurB, float speed, BaseSprite sprite) {
        super(valeurA, valeurB, speed);
        this.sprite = sprite;
        widthSripte = sprite.getWidth();
        heightSprite = sprite.getHeight();
    }

    public SZoomAnimationCentree(float valeurA, float valeurB, float speed, BaseSprite sprite, boolean loop) {
        super(valeurA, valeurB, speed);
        this.sprite = sprite;
        widthSripte = sprite.getWidth();
        heightSprite = sprite.getHeight();
        this.loop = loop;
    }

    /*
     * Appelé lors d'un changement de la cible du zoom en cours d'animation => permet de corriger à tout moment
     */
    public void updateFromToSpeed(float valeurA, float valeurB, float speed) {

        float valeurAZUsee;
        float valeurBZUsee;
        // conserve le sens du zoom (croissant ou décroissant)
        if (initFrom < initTo) {
            valeurAZUsee = Math.min(valeurA, valeurB);
            valeurBZUsee = Math.max(valeurA, valeurB);
        } else {
            valeurAZUsee = Math.max(valeurA, valeurB);
            valeurBZUsee = Math.min(valeurA, valeurB);
        }

        // modif des valeurs à mettre à jour

        float nv_fromToInitRapportFrom = initFrom != 0 ? valeurAZUsee / initFrom : 1f;
        // Ratios are taken against the old bounds, so they must be computed before initFrom and
        // initTo are overwritten below. For example, bounds 1 to 2 becoming 1 to 4 leave from
        // unchanged and double to.
        from = (from) * nv_fromToInitRapportFrom;

        float nv_fromToInitRapportTo = valeurBZUsee / initTo;
        to = (to) * nv_fromToInitRapportTo;

        initFrom = valeurAZUsee;
        initTo = valeurBZUsee;

        this.speed = speed;
    }

    /**
     * Calculates the adjusted scale
     *
     * @param scale - the scale
     * @return the adjusted scale
     */
    @Override
    public Float2 adjustScale(Float2 scale) {
        // Copy of the incoming scale, taken before the parent computes the new one, so the size
        // change can be measured.
        Float2 scaleImportation = new Float2(scale.x, scale.y);
        Float2 scaleFinal = super.adjustScale(scale);

        // recentrage du sprite selon la variation de taille
        float diffX = (scaleImportation.x * widthSripte) - (scaleFinal.x * widthSripte);
        float diffY = (scaleImportation.y * heightSprite) - (scaleFinal.y * heightSprite);
        // Shifting by half the size change keeps the sprite's centre fixed. Width 100 going from
        // scale 1 to 1.2 gives diffX -20, so x moves by -10.
        float nvX = sprite.getPosition().x + (diffX / 2);
        float nvY = sprite.getPosition().y + (diffY / 2);
        sprite.setPosition(nvX, nvY);

        return scaleFinal;
    }
}
