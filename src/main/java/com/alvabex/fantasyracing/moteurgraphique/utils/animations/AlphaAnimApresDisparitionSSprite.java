package com.alvabex.fantasyracing.moteurgraphique.utils.animations;

import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.jalnoza.justweengine.anim.DoAfterAnimation;

import java.lang.ref.WeakReference;

/**
 * permet de rendre un sprite invisible une fois que son alpha est à 0
 */
public final class AlphaAnimApresDisparitionSSprite implements DoAfterAnimation {

    /**
     * sprite concerné
     */
    WeakReference<SSprite> spriteDe;
    /**
     * si vrai, l'alpha est remis à 255 en fin de traitement
     */
    boolean resetAlpha;

    public AlphaAnimApresDisparitionSSprite(SSprite spriteDe, boolean resetAlpha) {
        // A weak reference, so this callback does not keep the sprite reachable after it is gone
        // from the scene.
        this.spriteDe = new WeakReference<>(spriteDe);
        this.resetAlpha = resetAlpha;
    }

    /**
     * traitement
     */
    @Override
    public void afterAnimation() {

        // Does nothing if the sprite has been collected, and only hides it when alpha is exactly
        // 0; any other final alpha leaves it displayed.
        if (spriteDe.get() != null && spriteDe.get().getAlpha() == 0) {
            spriteDe.get().setDisplayed(false);

            if (resetAlpha) {
                // The alpha is restored only after hiding, so the sprite is opaque the next time
                // it is displayed.
                spriteDe.get().setAlpha(255);
            }
        }
    }
}
