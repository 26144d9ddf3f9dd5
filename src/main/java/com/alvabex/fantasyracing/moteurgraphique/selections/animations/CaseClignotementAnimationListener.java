package com.alvabex.fantasyracing.moteurgraphique.selections.animations;

import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.jalnoza.justweengine.anim.DoAfterAnimation;

import java.lang.ref.WeakReference;

/**
 * Keeps a selectable cell blinking: each time its blink animation ends, the next half is set in
 * its place, fading out from full opacity or back in from transparent.
 */
public final class CaseClignotementAnimationListener implements DoAfterAnimation {

    private final WeakReference<SSprite> sprite;

    public CaseClignotementAnimationListener(SSprite sprite) {
        this.sprite = new WeakReference<>(sprite);
    }

    @Override
    public void afterAnimation() {
        SSprite spriteCase = sprite.get();
        if (spriteCase != null) {
            if (spriteCase.getAlpha() >= 255) {
                spriteCase.addfixedAnimation(CaseClignotementAnimation.NOM_ANIM, new CaseClignotementAnimation(-1));
            } else if (spriteCase.getAlpha() <= 0) {
                spriteCase.addfixedAnimation(CaseClignotementAnimation.NOM_ANIM, new CaseClignotementAnimation());
            }
        }
    }
}
