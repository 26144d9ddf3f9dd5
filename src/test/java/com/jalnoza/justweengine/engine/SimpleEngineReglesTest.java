/*
 * Robolectric tests of engine rules, using the MoteurSansPartie engine built by SimpleEngineTest.
 * Frames are driven by hand with updateFrame and drawFrame into a recording canvas. The tests
 * check when end-of-animation callbacks fire, that a fixed animation advances only when called,
 * which sprite pairs are recorded in moteur.collisions, and how a dead sprite leaves the group and
 * is reused by the next creation of its type. setUp builds a fresh engine for each test, so
 * sprites, collisions and the recycle group never carry over between tests.
 */
package com.jalnoza.justweengine.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.renderscript.Float2;

import com.alvabex.fantasyracing.moteurgraphique.selections.animations.CaseClignotementAnimation;
import com.alvabex.fantasyracing.moteurgraphique.selections.animations.CaseClignotementAnimationListener;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils.TypeSprites;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite.CoucheAffichage;
import com.alvabex.fantasyracing.moteurgraphique.utils.animations.AlphaAnimApresDisparitionSSprite;
import com.jalnoza.justweengine.anim.AlphaAnimation;
import com.jalnoza.justweengine.anim.AnimType;
import com.jalnoza.justweengine.anim.DoAfterAnimation;
import com.jalnoza.justweengine.anim.MoveAnimation;
import com.jalnoza.justweengine.engine.SimpleEngineTest.CanvasTemoin;
import com.jalnoza.justweengine.engine.SimpleEngineTest.MoteurSansPartie;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The engine's rules that the game screen rests on: end-of-animation callbacks, fixed animations,
 * who is told of a collision, and the recycling of dead sprites.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleEngineReglesTest {

    private MoteurSansPartie moteur;

    @Before
    public void setUp() {
        moteur = SimpleEngineTest.creerMoteur();
    }

    private SSprite sprite(TypeSprites type, CoucheAffichage couche) {
        // Sprites are created through the engine so that it can hand back a recycled sprite, which
        // the last test depends on.
        return SimpleEngineTest.creerSprite(moteur, type, couche);
    }

    private CanvasTemoin dessiner() {
        CanvasTemoin canvas = new CanvasTemoin();
        // drawFrame records what it draws in bitmaps, so its size counts the sprites drawn in that
        // frame.
        moteur.drawFrame(canvas);
        return canvas;
    }

    @Test
    public void leRappelDeFinEstAppeleUneFoisParAnimationTerminee() {
        // The die of SpritesDes: slides up 100 px in 10 frames while fading out by 25 a frame
        // (11 frames), then AlphaAnimApresDisparitionSSprite hides it once transparent.
        SSprite de = sprite(TypeSprites.ObstacleMur, CoucheAffichage.ElementIHMHaut);
        de.setPosition(0, 500);
        AtomicInteger nbRappels = new AtomicInteger();
        DoAfterAnimation disparition = new AlphaAnimApresDisparitionSSprite(de, true);
        de.setAfterAnimation(() -> {
            nbRappels.incrementAndGet();
            disparition.afterAnimation();
        });
        // Moving from y 500 to 400 at 10 per frame ends after exactly 10 frames.
        de.addAnimation(new MoveAnimation(0, 400, new Float2(0, 10)));
        // After 10 frames the alpha is 255 − 250 = 5, so the fade is still running when the move
        // finishes.
        de.addAnimation(new AlphaAnimation(-25));

        for (int i = 0; i < 10; i++) {
            moteur.updateFrame();
        }
        // Only the move has ended so far, so the shared callback has run once.
        assertEquals(1, nbRappels.get());
        assertEquals(400f, de.getPosition().y, 0f);
        assertTrue("still fading", de.getDisplayed());

        moteur.updateFrame();
        // On frame 11 the alpha reaches its end, which triggers the second callback and the hide.
        assertEquals(2, nbRappels.get());
        assertFalse(de.getDisplayed());
        // The hidden sprite's alpha is back to 255 once it disappears.
        assertEquals(255, de.getAlpha());

        for (int i = 0; i < 5; i++) {
            moteur.updateFrame();
        }
        // With both animations finished, five more frames bring no further callback.
        assertEquals(2, nbRappels.get());
        // A hidden sprite is not drawn, and it is the only sprite this engine has.
        assertTrue(dessiner().bitmaps.isEmpty());
    }

    @Test
    public void uneAnimationFixeNAvanceQueSurDemandeEtLaCaseClignote() {
        // A selectable cell as SelectionneurCases sets it: blink as a fixed animation, its
        // listener starting the other half each time one ends.
        SSprite caseSelectionnable = sprite(TypeSprites.SurbrillanceCase, CoucheAffichage.HautHaut);
        // The animation is registered by name as a fixed animation, which updateFrame does not
        // advance.
        caseSelectionnable.addfixedAnimation(CaseClignotementAnimation.NOM_ANIM, new CaseClignotementAnimation());
        caseSelectionnable.setAfterAnimation(new CaseClignotementAnimationListener(caseSelectionnable));

        moteur.updateFrame();
        moteur.updateFrame();
        // Two engine frames leave the alpha untouched, which shows the blink does not run on its
        // own.
        assertEquals(255, caseSelectionnable.getAlpha());

        // At full opacity the fade-in ends at once; the fade-out takes 26 steps of 10.
        for (int i = 0; i < 27; i++) {
            // The first call ends the fade-in at once, and the listener starts the fade-out, which
            // the remaining 26 calls take down to 0.
            caseSelectionnable.fixedAnimation(CaseClignotementAnimation.NOM_ANIM);
        }
        assertEquals(0, caseSelectionnable.getAlpha());
        // The listener switched to a fade-in when the fade-out ended, and 26 more calls bring it
        // back to 255.
        for (int i = 0; i < 26; i++) {
            caseSelectionnable.fixedAnimation(CaseClignotementAnimation.NOM_ANIM);
        }
        assertEquals(255, caseSelectionnable.getAlpha());
    }

    @Test
    public void seulsLesSpritesAffichesEtCollisionnablesSontAvertis() {
        SSprite boule = sprite(TypeSprites.BouleDeFeuSurPlateau, CoucheAffichage.MilieurHaut);
        SSprite murCache = sprite(TypeSprites.ObstacleMur, CoucheAffichage.BasHaut);
        SSprite decor = sprite(TypeSprites.ObstacleMur, CoucheAffichage.BasHaut);
        SSprite mur = sprite(TypeSprites.ObstacleMur, CoucheAffichage.BasHaut);
        // All four sprites overlap at the origin, so only the flags decide which pairs collide.
        for (SSprite s : new SSprite[]{boule, murCache, decor, mur}) {
            s.setPosition(0, 0);
        }
        boule.setCollidable(true);
        murCache.setCollidable(true);
        // murCache is collidable but hidden, decor is not collidable, and mur is both shown and
        // collidable.
        murCache.setDisplayed(false);
        mur.setCollidable(true);
        // MoteurGraphique's wall rule: the wall hit by a thrown object stops being collidable.
        moteur.regleCollision = sub -> {
            if (SpritesUtils.estUnObjetEnMouvement(sub) && sub.getOffender().getIdentifier() == TypeSprites.ObstacleMur.getSpriteGroupIdentifier()) {
                sub.getOffender().setCollidable(false);
            }
        };

        moteur.updateFrame();
        moteur.updateFrame();

        // Two frames give a single record, and it holds boule and mur in that order.
        assertEquals(1, moteur.collisions.size());
        assertSame(boule, moteur.collisions.get(0)[0]);
        assertSame(mur, moteur.collisions.get(0)[1]);
    }

    @Test
    public void unSpriteMortNEstPlusDessineEtResservitALaCreationSuivante() {
        SSprite vivant = sprite(TypeSprites.SurbrillanceCase, CoucheAffichage.HautHaut);
        SSprite mort = sprite(TypeSprites.ObstacleMur, CoucheAffichage.BasHaut);
        mort.setPosition(0, 0);
        mort.addAnimation(new MoveAnimation(0, 100, new Float2(0, 10)));
        // The pending move and the lowered alpha give the reuse test state that recycling must
        // clear.
        mort.setAlpha(40);

        mort.setAlive(false);
        // The dead sprite is skipped by drawing immediately, before any update has removed it.
        assertEquals("not drawn from its death on", 1, dessiner().bitmaps.size());
        moteur.updateFrame();
        assertFalse(moteur.getSpriteGroup().contains(mort));
        // The update removes the sprite before its move runs, so its y stays at 0.
        assertEquals(0f, mort.getPosition().y, 0f);
        // The removed sprite is now the only entry in the recycle group for the wall type.
        assertEquals(1, moteur.getTypeSizeFromRecycleGroup(TypeSprites.ObstacleMur.getSpriteGroupIdentifier()));
        assertEquals(1, dessiner().bitmaps.size());

        SSprite nouveau = sprite(TypeSprites.ObstacleMur, CoucheAffichage.BasHaut);
        // Creating another wall returns the recycled instance instead of a new object.
        assertSame(mort, nouveau);
        assertTrue(nouveau.getAlive());
        // Reuse clears the old position animation, restores full alpha and makes the sprite alive
        // again.
        assertFalse(nouveau.hasAnimation(AnimType.POSITION));
        assertEquals(255, nouveau.getAlpha());
        // The recycle group for the wall type is empty again once its sprite is reused.
        assertEquals(0, moteur.getTypeSizeFromRecycleGroup(TypeSprites.ObstacleMur.getSpriteGroupIdentifier()));
        assertEquals(2, dessiner().bitmaps.size());
        assertTrue(moteur.getSpriteGroup().contains(vivant));
    }
}
