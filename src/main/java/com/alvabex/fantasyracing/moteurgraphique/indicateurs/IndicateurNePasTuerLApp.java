/*
 * Shows a warning sprite just above the server-link indicator and keeps it visible for at least
 * 200 ms after each show. The constructor sizes the sprite from the screen width and the image's
 * proportions, places it from the link indicator's position, and creates it hidden.
 * afficherIndicateur shows it and cancels any pending hide. masquerIndicateur hides it at once or,
 * if it was shown too recently, starts a Timer whose task raises a volatile flag that the next
 * update turns into the hide. Otherwise each update follows the link indicator's current position.
 */
package com.alvabex.fantasyracing.moteurgraphique.indicateurs;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;
import com.jalnoza.justweengine.engine.GameTexture;
import com.jalnoza.justweengine.info.UIdefaultData;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class IndicateurNePasTuerLApp {
    final public static String LOG_TAG = IndicateurNePasTuerLApp.class.getName();
    private static final float LARGEUR_SPRITE_FOND_INDICATEUR_PCT = 0.1f;
    private static final int MARGIN_BOTTOM_DP = 5;
    /**
     * Minimum visible time in milliseconds; a hide request that arrives earlier is deferred for
     * the remaining time.
     */
    private static final long TPS_MINIMAL_AFFICHAGE = 200L;

    SSprite spriteAttention;

    private Timer timerMasquageIndicateur;
    /**
     * Written by the timer thread in TacheMasquageElt and read by update on the game loop, hence
     * volatile.
     */
    private volatile boolean masquerLesSpritesProchainUpdate;
    private long timestampAffichage;
    private int abcsisseAffichageSprite;
    private int ordonneeAffichageSprite;

    private final IndicateurLiaisonServeur indicateurLiaisonServeur;

    private final int largeurSprite;
    private final int hauteurSprite;
    private final int marginBottomPx;

    private WeakReference<MoteurGraphique> plateauDeJeu;

    public IndicateurNePasTuerLApp(MoteurGraphique plateauDeJeu, IndicateurLiaisonServeur indicateurLiaisonServeur) {
        this.plateauDeJeu = new WeakReference<>(plateauDeJeu);
        this.indicateurLiaisonServeur = indicateurLiaisonServeur;

        // Height divided by width of the sprite type; the multiply and divide by 100 cancel out in
        // float arithmetic, so a type 100 high and 200 wide gives 0.5.
        float hauteurRatioLargeur = ((float)(SpritesUtils.TypeSprites.IndicateurNePasTuerLApp.getHauteur()*100)/SpritesUtils.TypeSprites.IndicateurNePasTuerLApp.getLargeur())/100;
        // A tenth of the screen width, e.g. 108 px on a 1080 px screen, giving a height of 54 px
        // at ratio 0.5.
        this.largeurSprite = (int) (UIdefaultData.screenWidth * LARGEUR_SPRITE_FOND_INDICATEUR_PCT);
        this.hauteurSprite = (int) (this.largeurSprite * hauteurRatioLargeur);
        // 5 dp converted to pixels, e.g. 15 px at density 3.
        this.marginBottomPx = (int) (MARGIN_BOTTOM_DP * UIdefaultData.density);

        // The position must exist before creerLesSprites, which places the new sprite at it.
        this.calculerPositionSpriteIndictaur();
        creerLesSprites();
    }

    /**
     * Vertical space the sprite takes above the link indicator: sprite height plus bottom margin.
     */
    public int getHauteurMax() {
        return hauteurSprite + this.marginBottomPx;
    }

    private void calculerPositionSpriteIndictaur() {
        // Puts the sprite's bottom edge one margin above the link indicator's y.
        this.ordonneeAffichageSprite = (int) (indicateurLiaisonServeur.getPositionIndicateur().y - this.hauteurSprite - marginBottomPx);
        // Centres on the indicator background: with a 120 px background and a 108 px sprite, x is
        // the indicator's x plus round(60 - 54) = 6.
        this.abcsisseAffichageSprite = (int) (indicateurLiaisonServeur.getPositionIndicateur().x + Math.round((indicateurLiaisonServeur.largeurSpriteFondIndicateur / 2f) - (this.largeurSprite / 2f)));
    }


    public void finDePartie() {
        spriteAttention.setAlive(false);
        spriteAttention = null;
    }

    private void creerLesSprites() {
        GameTexture texture = new GameTexture(plateauDeJeu.get());

        // A texture that fails to load is reported through the engine's fatalError.
        if(!texture.loadFromAsset("images/"+ SpritesUtils.TypeSprites.IndicateurNePasTuerLApp.getImgAssociee())) {
            plateauDeJeu.get().fatalError("Error loading sprite");
        }
        spriteAttention = plateauDeJeu.get().creerSSpriteAvecTexte(-1L, largeurSprite, hauteurSprite, FrameType.COMMON, SpritesUtils.TypeSprites.IndicateurNePasTuerLApp, texture, SSprite.CoucheAffichage.ElementIHMMilieu);
        spriteAttention.setPosition(abcsisseAffichageSprite, ordonneeAffichageSprite);
        spriteAttention.setDisplayed(false);
    }

    public void afficherIndicateur() {
        if(spriteAttention != null) {
            if(!spriteAttention.getDisplayed()) {
                spriteAttention.setDisplayed(true);
            }
        } else {
            // A null sprite, as left by finDePartie, is logged and sent to Crashlytics instead of
            // being shown.
            StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "IndicateurNePasTuerLApp::afficherIndicateur() spriteAttention null. this : "+this);
            FirebaseCrashlytics.getInstance().recordException(new Throwable("IndicateurNePasTuerLApp::afficherIndicateur() spriteAttention null. Cf Firebase log."));
        }
        // Records the show time and drops any deferred hide, so an earlier hide request cannot
        // undo this show.
        this.timestampAffichage = Calendar.getInstance().getTimeInMillis();
        if(timerMasquageIndicateur != null) {
            this.timerMasquageIndicateur.cancel();
            this.timerMasquageIndicateur = null;
        }
        this.masquerLesSpritesProchainUpdate = false;
    }

    public void masquerIndicateur() {
        long tpsEcoule = Calendar.getInstance().getTimeInMillis() - timestampAffichage;
        // Example: if the sprite is shown at t and a hide is requested at t+50 ms, the timer fires
        // 150 ms later; at exactly 200 ms the delay is 0.
        if(tpsEcoule > TPS_MINIMAL_AFFICHAGE) {
            this.spriteAttention.setDisplayed(false);
        } else {
            if(timerMasquageIndicateur != null) {
                timerMasquageIndicateur.cancel();
            }
            // Must be assigned before the task is built, because TacheMasquageElt captures this
            // field when it is constructed.
            timerMasquageIndicateur = new Timer();
            timerMasquageIndicateur.schedule(new TacheMasquageElt(), TPS_MINIMAL_AFFICHAGE - tpsEcoule);
        }
    }

    public void masquerIndicateurImmediatement() {
        this.spriteAttention.setDisplayed(false);
        if(timerMasquageIndicateur != null) {
            this.timerMasquageIndicateur.cancel();
            this.timerMasquageIndicateur = null;
        }
    }

    public void update() {
        if(masquerLesSpritesProchainUpdate) {
            // 2 update d'écart pour le positionnement et le masquage.
            this.masquerLesSpritesProchainUpdate = false;
            spriteAttention.setDisplayed(false);
        } else {
            this.calculerPositionSpriteIndictaur();
            spriteAttention.setPosition(this.abcsisseAffichageSprite, this.ordonneeAffichageSprite);
        }
    }

    private class TacheMasquageElt extends TimerTask {
        /**
         * Captured at construction so that run cancels the Timer that scheduled this task, ending
         * its thread, even if the field has since been replaced.
         */
        private final Timer timerAssocie = IndicateurNePasTuerLApp.this.timerMasquageIndicateur;
        @Override
        public void run() {
            // 2 update d'écart pour le positionnement et le masquage.
            IndicateurNePasTuerLApp.this.masquerLesSpritesProchainUpdate = true;
            timerAssocie.cancel();
        }
    }
}
