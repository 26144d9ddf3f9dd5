/*
 * Sets up the engine's alpha animation with a fixed range from 255 to 0 and a step of 10, which
 * the optional speed factor multiplies.
 */
package com.alvabex.fantasyracing.moteurgraphique.selections.animations;

import com.jalnoza.justweengine.anim.AlphaAnimation;

public final class CaseClignotementAnimation extends AlphaAnimation
{

    public static final String NOM_ANIM = CaseClignotementAnimation.class.getSimpleName();

    private static final int ALPHA_ANIM_MAX = 255;
    private static final int ALPHA_ANIM_MIN = 0;

    public static final int ALPHA_ANIM_STEP = 10;

    public CaseClignotementAnimation()
    {
        super(ALPHA_ANIM_MAX, ALPHA_ANIM_MIN, ALPHA_ANIM_STEP);
    }

    public CaseClignotementAnimation(int vitesse)
    {
        // A speed of 3 gives a step of 30; the alpha range stays the same.
        super(ALPHA_ANIM_MAX, ALPHA_ANIM_MIN, ALPHA_ANIM_STEP * vitesse);
    }
}
