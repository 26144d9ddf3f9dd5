package com.alvabex.fantasyracing.moteurgraphique.jeu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.core.util.Pair;

import com.alvabex.fantasyracing.moteurdejeu.MoteurDeJeuManager;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils.TypeSprites;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSpriteAvecHTML;
import com.jalnoza.justweengine.drawable.Sprite.BaseSub;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The game screen as its tests drive it (NATIVE graphics, w400dp-h800dp-mdpi): started with the
 * intent its caller gives, loaded and then drawn frame by frame as its loop thread does, touched
 * as a player touches it.
 */
public class EcranDeJeu {

    public final ActivityController<MoteurGraphique> controleur;
    public final MoteurGraphique mg;
    final Bitmap ecran = Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888);
    private long derniereImage;
    private boolean quitte;

    /** Started and loaded; the frames then come from image(). */
    public EcranDeJeu(Intent intent) {
        controleur = Robolectric.buildActivity(MoteurGraphique.class, intent).setup();
        mg = controleur.get();
        // What the loop thread runs first.
        mg.load();
    }

    /** Frames until the game is shown and played. */
    public void attendreLaPartie() {
        attendre(() -> mg.gestionnairePhaseChargement.getPhaseActuelle() == GestionnairePhaseChargement.PhasePartieEnCours.Jeu);
    }

    /** Frames until the dice track is up and the player may tap. */
    public void attendreLeLanceurDeDes() {
        attendre(() -> mg.lanceurDes.isIhmEstVisible() && mg.isActionUtilisateurPermise());
    }

    /** Whether a tap of the player is taken now (no animation or server exchange running). */
    public boolean actionPermise() {
        return mg.isActionUtilisateurPermise();
    }

    /** The lines the informative console shows, joined with newlines. */
    public String console() {
        StringBuilder lignes = new StringBuilder();
        for (SSpriteAvecHTML console : affiches(SSpriteAvecHTML.class, TypeSprites.ConsoleInformative)) {
            for (Pair<String, Boolean> ligne : console.getListeTexte()) {
                lignes.append(ligne.first).append('\n');
            }
        }
        return lignes.toString();
    }

    /** Leaves the screen and waits for the engine thread to end. */
    public void quitter() {
        if (quitte) {
            return;
        }
        quitte = true;
        controleur.pause().stop().destroy();
        attendre(() -> !MoteurDeJeuManager.getInstance().threadMoteurDeJeuEnVie());
    }

    /**
     * One frame as the loop thread makes it, after the main looper has handled the messages of
     * the engine thread.
     */
    public void image() {
        // The loop thread's pace at the engine's default 40 frames a second: the animations count
        // their steps from the frame rate they measure.
        long attente = derniereImage + 25 - System.currentTimeMillis();
        if (attente > 0) {
            try {
                Thread.sleep(attente);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        derniereImage = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idle();
        mg.updateFrame();
        mg.drawFrame(new Canvas(ecran));
    }

    public void images(int nombre) {
        for (int i = 0; i < nombre; i++) {
            image();
        }
    }

    /** Frames until the condition holds, for up to 10 s. */
    public void attendre(BooleanSupplier condition) {
        long fin = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("attente trop longue", System.currentTimeMillis() < fin);
            image();
        }
    }

    /**
     * A tap as the player makes it: down and up at one point, then the double-tap delay after
     * which the gesture detector confirms the single tap.
     */
    public void toucher(float x, float y) {
        long debut = SystemClock.uptimeMillis();
        mg.dispatchTouchEvent(MotionEvent.obtain(debut, debut, MotionEvent.ACTION_DOWN, x, y, 0));
        mg.dispatchTouchEvent(MotionEvent.obtain(debut, debut + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        images(3);
    }

    /** A drag of one finger from (x, y) by (dx, dy), in ten moves. */
    public void glisser(float x, float y, float dx, float dy) {
        long debut = SystemClock.uptimeMillis();
        mg.dispatchTouchEvent(MotionEvent.obtain(debut, debut, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            mg.dispatchTouchEvent(MotionEvent.obtain(debut, debut + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
            image();
        }
        mg.dispatchTouchEvent(MotionEvent.obtain(debut, debut + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        images(3);
    }

    /** The sprites of these types that are alive and shown. */
    @SafeVarargs
    public final <T extends BaseSub> List<T> affiches(Class<T> classe, TypeSprites... types) {
        List<T> resultat = new ArrayList<>();
        for (BaseSub sub : mg.getSpriteGroup()) {
            for (TypeSprites type : types) {
                if (sub.getIdentifier() == type.getSpriteGroupIdentifier() && sub.getAlive() && sub.getDisplayed() && classe.isInstance(sub)) {
                    resultat.add(classe.cast(sub));
                }
            }
        }
        return resultat;
    }
}
