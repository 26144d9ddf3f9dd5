package com.jalnoza.justweengine.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.renderscript.Float2;

import androidx.preference.PreferenceManager;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils.TypeSprites;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite.CoucheAffichage;
import com.jalnoza.justweengine.anim.FrameAnimation;
import com.jalnoza.justweengine.anim.MoveAnimation;
import com.jalnoza.justweengine.drawable.Sprite.BaseSub;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * The engine as the game screen drives it: MoteurGraphique's own onCreate/init and sprite
 * factories, with the game hooks that need a loaded game (load, update, drawAfterSprite,
 * collision) replaced by recorders.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleEngineTest {

    /**
     * The game screen without a game: the engine's calls to its hooks are counted and recorded.
     */
    public static class MoteurSansPartie extends MoteurGraphique {
        final AtomicInteger nbLoad = new AtomicInteger();
        final AtomicInteger nbUpdate = new AtomicInteger();
        /** Each collision told: the sprite and its offender at that moment. */
        final List<BaseSub[]> collisions = new CopyOnWriteArrayList<>();
        /** What the game does on a collision, if anything. */
        Consumer<BaseSub> regleCollision;

        @Override
        public void load() {
            nbLoad.incrementAndGet();
        }

        @Override
        public void update() {
            nbUpdate.incrementAndGet();
        }

        @Override
        protected void drawAfterSprite() {
        }

        @Override
        public void collision(BaseSub sub) {
            collisions.add(new BaseSub[]{sub, sub.getOffender()});
            if (regleCollision != null) {
                regleCollision.accept(sub);
            }
        }
    }

    /**
     * Keeps the bitmaps the engine asks it to draw: source rect in the texture, box on screen.
     */
    static class CanvasTemoin extends Canvas {
        final List<Bitmap> bitmaps = new ArrayList<>();
        final List<Rect> sources = new ArrayList<>();
        final List<RectF> boites = new ArrayList<>();

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
            bitmaps.add(bitmap);
            sources.add(src == null ? null : new Rect(src));
            boites.add(new RectF(dst));
        }
    }

    static MoteurSansPartie creerMoteur() {
        // The game's sprites are made with their stored objects: the store's native library
        // (x86-64 only) must load.
        try {
            ObjectBox.get();
        } catch (LinkageError e) {
            Assume.assumeNoException("ObjectBox native library", e);
        }
        // A fixed frame rate (40 FPS): the recommended one is read from the stored perfs.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.preference_perfs_fps_key), "3").commit();
        return Robolectric.buildActivity(MoteurSansPartie.class).create().get();
    }

    /** A sprite as the game makes it: texture from its asset, then creerStickySSprite. */
    static SSprite creerSprite(MoteurGraphique moteur, TypeSprites type, CoucheAffichage couche) {
        GameTexture texture = new GameTexture(moteur);
        assertTrue(texture.loadFromAsset("images/" + type.getImgAssociee()));
        return moteur.creerStickySSprite(-1, FrameType.COMMON, type, texture, couche);
    }

    private MoteurSansPartie moteur;

    @Before
    public void setUp() {
        moteur = creerMoteur();
    }

    @Test
    public void laBoucleDuMoteurChargePuisDeplaceLeSpriteJusquALaCible() throws Exception {
        SSprite boule = creerSprite(moteur, TypeSprites.BouleDeFeuSurPlateau, CoucheAffichage.MilieurHaut);
        boule.setPosition(0, 0);
        boule.addAnimation(new MoveAnimation(0, 305, new Float2(0, 10)));

        moteur.surfaceCreated(null);
        long fin = System.currentTimeMillis() + 10_000;
        while (boule.isAnimating() && System.currentTimeMillis() < fin) {
            Thread.sleep(20);
        }
        moteur.surfaceDestroyed(null);
        int nbUpdate = moteur.nbUpdate.get();

        assertEquals(1, moteur.nbLoad.get());
        assertFalse(boule.isAnimating());
        assertEquals(305f, boule.getPosition().y, 0f);
        assertTrue(nbUpdate >= 31);
        Thread.sleep(100);
        assertEquals("the loop stops with the surface", nbUpdate, moteur.nbUpdate.get());
    }

    @Test
    public void unSpriteEstDessineParCoucheDeplaceEtAnimeImageParImage() throws Exception {
        // The destination flag, as SelectionneurCases builds it, moving as SelectionneurChemin's.
        SSprite drapeau = creerSprite(moteur, TypeSprites.DirectionMvtCible, CoucheAffichage.HautBas);
        int intervalle = TypeSprites.DirectionMvtCible.getDureeAnimMs() / TypeSprites.DirectionMvtCible.getNbFramesTotal();
        drapeau.addAnimation(new FrameAnimation(0, TypeSprites.DirectionMvtCible.getNbFramesTotal() - 1, 1, intervalle, true));
        drapeau.setPosition(50, 400);
        drapeau.addAnimation(new MoveAnimation(50, 300, new Float2(0, 20)));
        // Added after it, on a lower layer: drawn first once the group is ordered.
        SSprite herbe = creerSprite(moteur, TypeSprites.SurbrillanceCase, CoucheAffichage.BasBas);
        moteur.ordonnerLesSpritesParCoucheDAffichage();
        moteur.load();

        CanvasTemoin canvas = new CanvasTemoin();
        moteur.drawFrame(canvas);
        assertSame(herbe.getTexture().getBitmap(), canvas.bitmaps.get(0));
        assertSame(drapeau.getTexture().getBitmap(), canvas.bitmaps.get(1));
        assertEquals(new Rect(0, 0, 100, 100), canvas.sources.get(1));
        assertEquals(new RectF(50, 400, 150, 500), canvas.boites.get(1));

        Thread.sleep(intervalle);
        moteur.updateFrame();
        canvas = new CanvasTemoin();
        moteur.drawFrame(canvas);
        assertEquals(new Rect(100, 0, 200, 100), canvas.sources.get(1));
        assertEquals(new RectF(50, 380, 150, 480), canvas.boites.get(1));

        Thread.sleep(intervalle);
        moteur.updateFrame();
        canvas = new CanvasTemoin();
        moteur.drawFrame(canvas);
        assertEquals("the loop starts again", new Rect(0, 0, 100, 100), canvas.sources.get(1));
        assertEquals(new RectF(50, 360, 150, 460), canvas.boites.get(1));
        assertEquals(2, moteur.nbUpdate.get());
    }

    @Test
    public void deuxSpritesQuiSeRencontrentEnSontAvertisChacun() {
        // A thrown fire ball (64 x 64) flying at a wall (80 x 80), both collidable as the game sets them.
        SSprite boule = creerSprite(moteur, TypeSprites.BouleDeFeuSurPlateau, CoucheAffichage.MilieurHaut);
        SSprite mur = creerSprite(moteur, TypeSprites.ObstacleMur, CoucheAffichage.BasHaut);
        boule.setCollidable(true);
        mur.setCollidable(true);
        boule.setPosition(0, 0);
        mur.setPosition(200, 0);
        boule.addAnimation(new MoveAnimation(200, 0, new Float2(50, 0)));

        moteur.updateFrame();
        moteur.updateFrame();
        assertTrue(moteur.collisions.isEmpty());

        moteur.updateFrame();
        assertEquals(2, moteur.collisions.size());
        assertSame(boule, moteur.collisions.get(0)[0]);
        assertSame(mur, moteur.collisions.get(0)[1]);
        assertSame(mur, moteur.collisions.get(1)[0]);
        assertSame(boule, moteur.collisions.get(1)[1]);
    }
}
