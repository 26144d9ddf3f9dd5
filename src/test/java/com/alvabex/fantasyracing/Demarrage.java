/*
 * Launches one activity of the app under Robolectric, with the Parse server rule running for the
 * test, prints the texts its window shows and saves a PNG of the screen. The activity is found by
 * matching the "activite" system property against the class names the manifest declares.
 * Robolectric never creates a SurfaceView's surface, so for a MoteurGraphique screen the test
 * calls load() and updateFrame() itself. It then has drawFrame() paint the engine's frame over the
 * window picture, in the same bitmap.
 */
package com.alvabex.fantasyracing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the app in its host, Robolectric, with the stand-in server (ServeurParseRule).
 * mvn -B test -Dtest=Demarrage -Dactivite=AccueilV2 (or MoteurGraphique, Echoppe, ...).
 * It prints the visible texts of the screen and writes target/ecran-ACTIVITY.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-mdpi")
public class Demarrage {

    @Rule
    public final ServeurParseRule serveurParse = new ServeurParseRule();

    @Test
    public void demarrer() throws Exception {
        // The activity's simple class name is read with -Dactivite, and AccueilV2 is used when it
        // is unset.
        String nom = System.getProperty("activite", "AccueilV2");
        Class<? extends Activity> classe = null;
        // If several declared activities end with "." + nom, the last one listed wins; if none
        // does, classe stays null.
        for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (info.name.endsWith("." + nom)) {
                classe = Class.forName(info.name).asSubclass(Activity.class);
            }
        }
        ActivityController<? extends Activity> controleur = Robolectric.buildActivity(classe).setup();
        Activity activite = controleur.get();
        // Advancing the main looper's clock by three seconds runs the UI tasks posted with delays
        // up to that, so they can change the screen before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View racine = activite.getWindow().getDecorView();
        System.out.println("== " + classe.getSimpleName());
        imprimerTextes(racine);
        // Bitmap.createBitmap rejects a zero width or height, so an unmeasured root view still
        // gets a 1x1 bitmap.
        Bitmap image = Bitmap.createBitmap(Math.max(racine.getWidth(), 1), Math.max(racine.getHeight(), 1), Bitmap.Config.ARGB_8888);
        racine.draw(new Canvas(image));
        if (activite instanceof MoteurGraphique) {
            // The engine draws on its surface, which Robolectric never creates: its loop's first
            // run (load) and frames are run here until the local game waits for the dice.
            MoteurGraphique moteurGraphique = (MoteurGraphique) activite;
            moteurGraphique.load();
            long fin = System.currentTimeMillis() + 10_000;
            // i grows only on frames where the dice launcher's UI is visible, so the loop ends
            // after 30 such frames or 10 seconds of wall time. Each pass runs the UI tasks, then
            // one game update.
            for (int i = 0; i < 30 && System.currentTimeMillis() < fin; i += moteurGraphique.getLanceurDes().isIhmEstVisible() ? 1 : 0) {
                shadowOf(Looper.getMainLooper()).idle();
                moteurGraphique.updateFrame();
                Thread.sleep(10);
            }
            moteurGraphique.drawFrame(new Canvas(image));
        }
        File fichier = new File("target/ecran-" + nom + ".png");
        try (FileOutputStream sortie = new FileOutputStream(fichier)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, sortie);
        }
        System.out.println("== " + fichier.getAbsolutePath());
        controleur.pause().stop().destroy();
    }

    /**
     * Walks the view tree depth first, in child order. It prints each non-empty TextView text and
     * skips any invisible or gone view, with all its children.
     */
    private static void imprimerTextes(View vue) {
        if (vue.getVisibility() != View.VISIBLE) {
            return;
        }
        if (vue instanceof TextView && ((TextView) vue).getText().length() > 0) {
            System.out.println(((TextView) vue).getText());
        }
        if (vue instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vue).getChildCount(); i++) {
                imprimerTextes(((ViewGroup) vue).getChildAt(i));
            }
        }
    }
}
