package com.alvabex.fantasyracing.moteurgraphique.utils.animations;

import android.renderscript.Float2;

import com.jalnoza.justweengine.anim.ZoomAnimation;
import com.jalnoza.justweengine.drawable.Sprite.BaseSprite;

/**
 * SZoomAnim est un ZoomAnim centré horizontalement
 */
public class SZoomAnimationCentrageHorizontal extends ZoomAnimation {
	
	private BaseSprite sprite;
	private int widthSripte;

	/**
	 * @param scaleFrom from scale
	 * @param scaleTo to scale
	 * @param fps zoom velocity
	 */
	public SZoomAnimationCentrageHorizontal(float scaleFrom, float scaleTo, float fps, BaseSprite sprite) {
		super(scaleFrom, scaleTo, fps);
		this.sprite = sprite;
		// The width is read once here, so the centring ignores any later change to the sprite's
		// width.
		widthSripte = sprite.getWidth();
	}
	
	/**
	 * Wraps the parent's scale step and moves the sprite so its horizontal centre stays where it
	 * was. y is left unchanged.
	 */
	@Override
	public Float2 adjustScale(Float2 scale) {
		// on stocke l'échelle précédente
		Float2 precedenteEchelle = new Float2(scale.x, scale.y);

		// maj de l'échelle
		Float2 echelleEtapeSuivante = super.adjustScale(scale);

		// calcul de la largeur supprimée / ajoutée - positif quand l'échelle est à la baisse
		float dw = (precedenteEchelle.x * widthSripte) - (echelleEtapeSuivante.x * widthSripte);
		float oldX = sprite.getPosition().x;
		float oldY = sprite.getPosition().y;

		// pour x : on décale de la moitié de la variation de largeur
		sprite.setPosition(oldX + (dw/2.0f),oldY);
		return echelleEtapeSuivante;
	}
}
