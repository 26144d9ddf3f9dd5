/*
 * Shows a small on-screen badge with a spinning icon and a text line while data is being sent to
 * the server, and places it above the informative console and beside the contextual console.
 * afficherIndicateur shows the badge and registers for console events. The console callbacks add
 * named move animations, and update advances those animations and the spin once per frame. Two
 * java.util.Timer tasks run on their own threads and only set flags under this object's monitor.
 * update then applies those flags: it switches to a "taking unusually long" text after two seconds
 * and hides the badge once a 300 ms minimum display time has passed.
 */
package com.alvabex.fantasyracing.moteurgraphique.indicateurs;

import android.graphics.Color;
import android.renderscript.Float2;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle.ListenerAppDispConsoleContextuelle;
import com.alvabex.fantasyracing.moteurgraphique.consoleinformative.ListenerAppDispConsoleInformative;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.utils.EtatAffichageElementIHM;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSpriteAvecTexte;
import com.alvabex.fantasyracing.moteurgraphique.utils.animations.NeverEndingSpinAnimation;
import com.alvabex.fantasyracing.moteurgraphique.utils.animations.interfaces.AnimationEnCoursListener;
import com.jalnoza.justweengine.anim.MoveAnimation;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;
import com.jalnoza.justweengine.engine.GameTexture;
import com.jalnoza.justweengine.info.UIdefaultData;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class IndicateurLiaisonServeur implements AnimationEnCoursListener, ListenerAppDispConsoleInformative, ListenerAppDispConsoleContextuelle {

    public static final String LOG_TAG = IndicateurLiaisonServeur.class.getCanonicalName();

    /**
     * Names that key the fixed animations added by the show and console callbacks, advanced each
     * frame in update and cleared in masquer.
     */
    private static final String ROTATION_ANIM_NAME = "rotation";
    private static final String MOVE_HORIZ_ANIM_NAME = "moveHoriz";
    private static final String MOVE_VERT_ANIM_NAME = "moveVert";

    /**
     * Background sprite that carries the status text; its width follows the text, and finDePartie
     * sets it to null.
     */
    SSpriteAvecTexte spriteFondIndicateur;
    /**
     * Spinning icon drawn inside the background, kept spriteIndicateurMarginLeftInPX to the right
     * of it and spriteIndicateurMarginTopInPX below its top.
     */
    SSprite spriteIndicateur;
    /**
     * Held weakly so the indicator does not keep the engine alive; several methods check get() for
     * null before using it.
     */
    private WeakReference<MoteurGraphique> plateauDeJeu;

    /**
     * Static buffer whose content is added to the error log when afficherIndicateur finds the
     * background sprite null.
     */
    private static StringBuilder debugLog = new StringBuilder("");

    // Dimensions and coordonnees Xy telle qu'elles sont affichées.
    int largeurSpriteFondIndicateur;
    private int hauteurSpriteFondIndicateur;

    int xSpriteFondIndicateurCentre = 0;                // ...si la console est effacée
    int xSpriteFondIndicateurAlignDroite = 0;           // ...si la console est affichée
    int ordonneeAffichageSpriteFondIndicateurHaut;
    /**
     * Bottom-edge layout: the top value sits above the informative console, the bottom value sits
     * just above the screen's lower margin. Both are updated by surMouvementSprite.
     */
    int ordonneeAffichageSpriteFondIndicateurBas;       // Position haute si la console informative est affichée, basse sinon
    // Dimensions de l'indicateur.
    private static final float RAPPORT_HAUTEUR_SPRITE_INDICATEUR_SPRITE_FOND_PCT = 0.5F;
    private static final float LARGEUR_SPRITE_FOND_INDICATEUR_PCT = 0.5F;
    /**
     * Offset of the icon from the background's top-left corner. It is set in creerLesSprites and
     * applied everywhere the icon is placed.
     */
    int spriteIndicateurMarginTopInPX;
    int spriteIndicateurMarginLeftInPX;
    private static final int MARGIN_BOTTOM_DP = 10;
    private static final int TEXTE_IMG_MARGIN_DP = 15;      // dp
    private int textImageMarginInPX;
    private static final int TEXTE_PADDING_DROITE_DP = 15;      // dp
    private int textPaddingRight;
    private int marginRight;                   // Margin à droite de l'indicateur lorsque la console contextuelle est affichée.

    private static final long TPS_MAJ_MSG_AFFICHAGE = 2000;                 // Ms
    private static final long TPS_MINIMAL_AFFICHAGE = 300;                  // Ms
    /**
     * Time in milliseconds of the last afficherIndicateur call. masquerIndicateur measures the
     * minimum display time from it.
     */
    private long timestampAffichage;
    /**
     * True while the long-delay text replaces the default text, so the next afficherIndicateur
     * restores the default text.
     */
    private boolean texteAEteMaj;
    /**
     * Set by the TacheModificationMsg timer thread and read by update, so the text change runs on
     * the thread that calls update.
     */
    private boolean majMessageDifficulteConnexion;
    private Timer timerModificationMsg;                 // Timer au bout duquel l'indication de communication anormalement longue doit être affichée.

    /**
     * Pending delayed hide. It is cancelled by afficherIndicateur, so showing again within the
     * delay keeps the badge visible.
     */
    private Timer timerMasquageIndications;
    /**
     * Set by the TacheMasquageElt timer thread. update reads it and hides the sprites on its own
     * thread.
     */
    private boolean masquerLesSpritesProchainUpdate;

    public IndicateurLiaisonServeur(MoteurGraphique plateauDeJeu) {
        // The height ratio works out to image height divided by width, for example 100/200 = 0.5.
        // With a 1080 px screen the width is 540 and the height is 270.
        this.plateauDeJeu = new WeakReference<>(plateauDeJeu);

        // Calcul de la hauteur $spriteFondIndicateur en conservant les proportions de l'image originale.
        float ratioHauteurLargeur = ((float) (SpritesUtils.TypeSprites.IndicateurLiaisonServeurBackground.getHauteur() * 100)
                / SpritesUtils.TypeSprites.IndicateurLiaisonServeurBackground.getLargeur()) / 100;
        this.largeurSpriteFondIndicateur = Math.round(UIdefaultData.screenWidth * LARGEUR_SPRITE_FOND_INDICATEUR_PCT);
        this.hauteurSpriteFondIndicateur = Math.round(largeurSpriteFondIndicateur * ratioHauteurLargeur);
        // Example: screen height 1920, badge 270, console 300, density 3 gives a top ordinate of
        // 1920-270-300-30 = 1320 and a bottom ordinate of 1620.
        this.ordonneeAffichageSpriteFondIndicateurHaut = (UIdefaultData.screenHeightWithoutStatusBar)
                - hauteurSpriteFondIndicateur
                - plateauDeJeu.getConsoleInformative().getHauteurSpriteConsoleInformative()
                - (int) (UIdefaultData.density * MARGIN_BOTTOM_DP);
        this.ordonneeAffichageSpriteFondIndicateurBas = (UIdefaultData.screenHeightWithoutStatusBar)
                - hauteurSpriteFondIndicateur
                - (int) (UIdefaultData.density * MARGIN_BOTTOM_DP);
        // On ne tient pas compte de la hauteur de la console contextuelle.

        this.marginRight = Math.round(UIdefaultData.screenWidth * 0.01759F);

        // Sprites are created after the sizes and ordinates above because creerLesSprites places
        // them with those values.
        creerLesSprites();

        // Enregistrement pour suivre les mouvements de la console informative.
        plateauDeJeu.getConsoleInformative().enregistrerListener(this);
    }

    /**
     * Space the badge takes above the bottom edge: background height plus the 10 dp bottom margin
     * converted to pixels.
     */
    public int getHauteurMax(){
        // Hauteur et margin bottom en PX
        return hauteurSpriteFondIndicateur + (int) (UIdefaultData.density * MARGIN_BOTTOM_DP);
    }

    /**
     * Kills both sprites and drops the references. afficherIndicateur later sees the null
     * background and only logs an error.
     */
    public void finDePartie(){
        this.spriteFondIndicateur.setAlive(false);
        this.spriteIndicateur.setAlive(false);
        this.spriteFondIndicateur = null;
        this.spriteIndicateur = null;
    }

    /**
     * Builds the background and icon sprites and styles the text. It computes the icon offsets and
     * leaves both sprites hidden until afficherIndicateur runs.
     */
    private void creerLesSprites(){

        // Half of the icon image height. It is used for the text's left margin and for centring
        // the icon vertically in the background.
        int moitieHauteurSpriteIndicateur = (int) (SpritesUtils.TypeSprites.IndicateurLiaisonServeur.getHauteur() * RAPPORT_HAUTEUR_SPRITE_INDICATEUR_SPRITE_FOND_PCT);

        GameTexture textureFond = new GameTexture(this.plateauDeJeu.get());
        // A texture that fails to load is reported through the engine's fatalError.
        if (!textureFond.loadFromAsset("images/" + SpritesUtils.TypeSprites.IndicateurLiaisonServeurBackground.getImgAssociee())) {
            this.plateauDeJeu.get().fatalError("Error loading sprite");
        }
        this.spriteFondIndicateur = this.plateauDeJeu.get().creerSSpriteAvecTexte(
                -1,
                largeurSpriteFondIndicateur,
                hauteurSpriteFondIndicateur,
                FrameType.COMMON,
                SpritesUtils.TypeSprites.IndicateurLiaisonServeurBackground,
                textureFond,
                SSprite.CoucheAffichage.ElementIHMBas);
        if (this.plateauDeJeu.get() != null) {
            if (this.plateauDeJeu.get().getConsoleInformative().getEtatAffichageElementIHM() == EtatAffichageElementIHM.Affiche)
                this.spriteFondIndicateur.setPosition(xSpriteFondIndicateurCentre, ordonneeAffichageSpriteFondIndicateurHaut);
            else
                this.spriteFondIndicateur.setPosition(xSpriteFondIndicateurCentre, ordonneeAffichageSpriteFondIndicateurBas);
        }

        this.spriteFondIndicateur.setTextColor(Color.BLACK);
        this.textImageMarginInPX = (int) (TEXTE_IMG_MARGIN_DP * UIdefaultData.density);
        this.textPaddingRight = (int) (TEXTE_PADDING_DROITE_DP * UIdefaultData.density);
        this.spriteFondIndicateur.setCouperTexteSurPlusieursLigne(false);
        // Text starts after the icon area: 15 dp plus half the icon height, so it does not overlap
        // the spinner.
        this.spriteFondIndicateur.setDefaultMarginLeftInPX(textImageMarginInPX + moitieHauteurSpriteIndicateur);
        this.spriteFondIndicateur.setDefaultMarginBottom(7);

        // Initialisation du texte.
        this.spriteFondIndicateur.resetAndSetText(this.plateauDeJeu.get().getResources().getString(R.string.envoi_des_donnees));
        this.spriteFondIndicateur.setTextSize(13);
        this.spriteFondIndicateur.setAlignementVertical(SSpriteAvecTexte.VerticalAlign.MIDDLE_SINGLELINETEXT);

        GameTexture textureIndicateur = new GameTexture(this.plateauDeJeu.get());
        if (!textureIndicateur.loadFromAsset("images/" + SpritesUtils.TypeSprites.IndicateurLiaisonServeur.getImgAssociee())) {
            this.plateauDeJeu.get().fatalError("Error loading sprite");
        }
        this.spriteIndicateur = this.plateauDeJeu.get().creerStickySSprite(
                -1,
                FrameType.SIMPLE,
                SpritesUtils.TypeSprites.IndicateurLiaisonServeur,
                textureIndicateur,
                SSprite.CoucheAffichage.ElementIHMBas);
        // 0.5 squared, so the icon is drawn at a quarter of its image size.
        this.spriteIndicateur.setScale((float) Math.pow(RAPPORT_HAUTEUR_SPRITE_INDICATEUR_SPRITE_FOND_PCT, 2));

        this.spriteIndicateurMarginLeftInPX = (int) (10 * UIdefaultData.density);
        // Centres the icon vertically. For example, a 270 px background and a half-height of 50
        // give round(220/2) = 110. The division is integer division before round.
        this.spriteIndicateurMarginTopInPX = Math.round((hauteurSpriteFondIndicateur - moitieHauteurSpriteIndicateur) / 2);

        // Placed at x 0 here because xSpriteFondIndicateurCentre is only computed by the
        // majTexteIndicateur call just below. afficherIndicateur repositions the sprites before
        // showing them.
        positionnerSpriteIndicateur();
        majTexteIndicateur(this.plateauDeJeu.get().getResources().getString(R.string.envoi_des_donnees));

        // Masquage
        this.spriteFondIndicateur.setDisplayed(false);
        this.spriteIndicateur.setDisplayed(false);
    }

    protected Float2 getPositionIndicateur() {
        return this.spriteFondIndicateur.getPosition();
    }

    /**
     * Called as the informative console moves. Both stored ordinates shift by deltaY, and the
     * compound += casts back to int, so fractional deltas are truncated on each call. Both sprites
     * go to the centred x.
     */
    @Override
    public void surMouvementSprite(float deltaX, float deltaY) {
        // Les sprites bougent avec la console informative.
        this.ordonneeAffichageSpriteFondIndicateurHaut += deltaY;
        this.ordonneeAffichageSpriteFondIndicateurBas += deltaY;
        this.spriteFondIndicateur.setPosition(xSpriteFondIndicateurCentre, this.spriteFondIndicateur.getPosition().y + deltaY);
        this.spriteIndicateur.setPosition(xSpriteFondIndicateurCentre + spriteIndicateurMarginLeftInPX, this.spriteFondIndicateur.getPosition().y + spriteIndicateurMarginTopInPX);
    }

    /**
     * Shows the badge and resets its timers. The monitor is shared with the hide methods and with
     * both timer tasks, so flags and timer fields change one thread at a time. Each call restarts
     * the minimum-display clock and the two-second long-delay timer.
     */
    public synchronized void afficherIndicateur() {

        // Enregistrement pour se décaller en même temps que la console informative, et la console contextuelle.
        if (this.plateauDeJeu != null && this.plateauDeJeu.get() != null) {
            // Registration happens on each show and is undone in masquer, so console movements
            // only shift the badge while it is displayed.
            this.plateauDeJeu.get().getConsoleInformative().enregistrerListenerMvtConsoleInformative(this);
            this.plateauDeJeu.get().getConsoleContextuelle().enregistrerListenerAppDispConsole(this);
        }

        // Initialisation/Réintialisation de la position des sprites en fonction de la position des consoles.
        if (this.spriteFondIndicateur != null) {
            positionnerSpriteIndicateur();
        }

        // Réintialisation du texte de l'indicateur de liaison internet.
        if (this.texteAEteMaj && this.spriteFondIndicateur != null) {
            this.texteAEteMaj = false;
            majTexteIndicateur(this.plateauDeJeu.get().getResources().getString(R.string.envoi_des_donnees));
        }

        if (this.spriteFondIndicateur != null) {
            // The spin animation and the vertical placement are applied only when going from
            // hidden to shown. Repeated calls while visible only refresh the timers and the text.
            if (this.spriteFondIndicateur.getDisplayed() == false) {
                this.spriteFondIndicateur.setDisplayed(true);
                this.spriteIndicateur.setDisplayed(true);

                this.spriteIndicateur.addfixedAnimation(ROTATION_ANIM_NAME, new NeverEndingSpinAnimation(0.12f));

                // Décallage des sprites selon l'éventuel affichage de la console informative.
                if (this.plateauDeJeu.get().getConsoleInformative().getEtatAffichageElementIHM() == EtatAffichageElementIHM.Affiche) {
                    this.spriteFondIndicateur.setPositionY(ordonneeAffichageSpriteFondIndicateurHaut);
                    this.spriteIndicateur.setPositionY(ordonneeAffichageSpriteFondIndicateurHaut + spriteIndicateurMarginTopInPX);
                } else {
                    this.spriteFondIndicateur.setPositionY(ordonneeAffichageSpriteFondIndicateurBas);
                    this.spriteIndicateur.setPositionY(ordonneeAffichageSpriteFondIndicateurBas + spriteIndicateurMarginTopInPX);
                }
            }
        } else {
            StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "IndicateurLiaisonServeur::afficherIndicateur() spriteFondIndicateur null. this : " + this);
            StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", IndicateurLiaisonServeur.debugLog.toString());
            FirebaseCrashlytics.getInstance().recordException(new Throwable("IndicateurLiaisonServeur::afficherIndicateur() spriteFondIndicateur null. Cf Firebase log."));
        }

        // Masquage avec un délai minimal
        this.timestampAffichage = Calendar.getInstance().getTimeInMillis();
        if (timerMasquageIndications != null) {
            timerMasquageIndications.cancel();
            timerMasquageIndications = null;
        }
        this.masquerLesSpritesProchainUpdate = false;

        // Modification du message indiquant une difficulté de connexion au-delà d'un laps de temps.
        if (this.timerModificationMsg != null) {
            this.timerModificationMsg.cancel();
        }
        // The new Timer must be stored before TacheModificationMsg is constructed, because the
        // task captures the field's current value. Reversing the order would make the task compare
        // against the old timer and never set the flag.
        this.timerModificationMsg = new Timer();
        this.timerModificationMsg.schedule(new TacheModificationMsg(), TPS_MAJ_MSG_AFFICHAGE);
    }

    /**
     * Hides the badge now if it has been shown for more than 300 ms, or schedules the hide. For
     * example, a hide 100 ms after showing is delayed by the remaining 200 ms. Exactly 300 ms
     * takes the scheduled path with a zero delay.
     */
    public synchronized void masquerIndicateur() {
        long timestampCourant = Calendar.getInstance().getTimeInMillis();
        // Au cas où timerModificationMsg aurait été initialisé, la réalisation de ce timer doit être annulée (vu que l'on masque les sprites).
        if (timerModificationMsg != null) {
            timerModificationMsg.cancel();
            timerModificationMsg = null;
        }
        if ((timestampCourant - this.timestampAffichage) > TPS_MINIMAL_AFFICHAGE) {
            masquer();
        } else {
            // Stored before TacheMasquageElt is built so the task captures this timer. A later
            // show or hide that replaces the field makes the task's identity check fail, and the
            // stale task does nothing.
            this.timerMasquageIndications = new Timer();
            this.timerMasquageIndications.schedule(new TacheMasquageElt(), TPS_MINIMAL_AFFICHAGE - (timestampCourant - this.timestampAffichage));
        }
    }

    /**
     * Hides at once, ignoring the minimum display time, and cancels both pending timers so no late
     * flag reappears.
     */
    public synchronized void masquerIndicateurImmediatement() {
        // Au cas où timerModificationMsg aurait été initialisé, la réalisation de ce timer doit être annulée (vu que l'on masque les sprites).
        if (timerModificationMsg != null) {
            timerModificationMsg.cancel();
            timerModificationMsg = null;
        }

        masquer();

        if (timerModificationMsg != null) {
            timerModificationMsg.cancel();
            timerModificationMsg = null;
        }
        if (timerMasquageIndications != null) {
            timerMasquageIndications.cancel();
            timerMasquageIndications = null;
        }
    }

    /**
     * Unregisters from both consoles, hides both sprites and removes the icon's running and
     * rotation animations. It touches the sprites directly, so its callers reach it through the
     * synchronized methods or through update.
     */
    private void masquer() {
        // Désenregistrement pour empêcher les consoles de le bouger.
        if (this.plateauDeJeu != null && this.plateauDeJeu.get() != null) {
            this.plateauDeJeu.get().getConsoleInformative().supprimerListenerMvtConsoleInformative(this);
            this.plateauDeJeu.get().getConsoleContextuelle().supprimerListenerAppDispConsole(this);
        }
        // Masquage
        this.spriteFondIndicateur.setDisplayed(false);
        this.spriteIndicateur.setDisplayed(false);
        this.spriteIndicateur.clearAllAnimation();
        this.spriteIndicateur.clearFixedAnimation(ROTATION_ANIM_NAME);
    }

    /**
     * Per-frame step. It applies a pending hide first; otherwise it applies a pending long-delay
     * text. It then recomputes the resting position from the consoles' states and advances the
     * spin and move animations by name.
     */
    public synchronized void update(){

        if (this.masquerLesSpritesProchainUpdate) {
            this.masquerLesSpritesProchainUpdate = false;
            this.masquer();
        }
        else {
            // Setting texteAEteMaj lets the next afficherIndicateur switch the text back to the
            // default message.
            if (this.majMessageDifficulteConnexion) {
                this.majMessageDifficulteConnexion = false;
                this.texteAEteMaj = true;
                majTexteIndicateur(this.plateauDeJeu.get().getResources().getString(R.string.envoi_des_donnees_anormalement_long));
            }
        }

        // Recalcule de la position des sprites, pour conserver les marges, en cas d'apparition de la console.
        positionnerSpriteIndicateur();

        this.spriteIndicateur.fixedAnimation(ROTATION_ANIM_NAME);
        this.spriteIndicateur.fixedAnimation(MOVE_HORIZ_ANIM_NAME);
        this.spriteIndicateur.fixedAnimation(MOVE_VERT_ANIM_NAME);
        this.spriteFondIndicateur.fixedAnimation(MOVE_HORIZ_ANIM_NAME);
        this.spriteFondIndicateur.fixedAnimation(MOVE_VERT_ANIM_NAME);
    }

    /**
     * Replaces the text and resizes the background to fit it with the right padding. It then
     * recomputes both horizontal positions, since they depend on the new width.
     */
    private void majTexteIndicateur(String str) {
        if (this.plateauDeJeu.get() != null) {
            this.spriteFondIndicateur.resetAndSetText(str);
        }
        // Width and x values are recomputed even when the engine reference is gone, using whatever
        // text the sprite holds.
        this.largeurSpriteFondIndicateur = this.spriteFondIndicateur.ajusterLargeurSpriteAuTexte(textPaddingRight);
        this.xSpriteFondIndicateurCentre = this.spriteFondIndicateur.centrerHorizontalement();
        this.xSpriteFondIndicateurAlignDroite = this.spriteFondIndicateur.alignerADroite() - marginRight;
    }

    /**
     * Resting position: the bottom ordinate by default, the top one when the informative console
     * is shown; the centred x by default, the right-aligned x when the contextual console is
     * shown. The icon keeps its fixed offsets inside the background.
     */
    private void positionnerSpriteIndicateur() {
        int ordonneeAppliquee = this.ordonneeAffichageSpriteFondIndicateurBas;
        int abscisseAppliquee = this.xSpriteFondIndicateurCentre;
        if (this.plateauDeJeu.get().getConsoleInformative().getEtatAffichageElementIHM() == EtatAffichageElementIHM.Affiche)
            ordonneeAppliquee = this.ordonneeAffichageSpriteFondIndicateurHaut;
        if (this.plateauDeJeu.get().getConsoleContextuelle().getEtatAffichageElementIHM() == EtatAffichageElementIHM.Affiche)
            abscisseAppliquee = this.xSpriteFondIndicateurAlignDroite;
        this.spriteFondIndicateur.setPosition(abscisseAppliquee, ordonneeAppliquee);
        this.spriteIndicateur.setPosition(abscisseAppliquee + spriteIndicateurMarginLeftInPX, ordonneeAppliquee + spriteIndicateurMarginTopInPX);
    }

    /**
     * Slides both sprites horizontally towards the right-aligned x. The step is the distance
     * divided by the frame count of about a fifth of a second; for example, at 60 frames 300 px
     * gives 300/12 = 25.
     */
    @Override
    public void surApparitionConsoleContextuelle() {
        int nbFrames = this.plateauDeJeu.get().getCurrentFrameRate();
        // The (int) cast truncates the distance before it is divided.
        float abs = (int) Math.abs(this.spriteFondIndicateur.getPosition().x - this.xSpriteFondIndicateurAlignDroite);
        float vector = abs / Math.round((nbFrames * 0.2F));

        MoveAnimation deplacementHoriz = new MoveAnimation(
                this.xSpriteFondIndicateurAlignDroite,
                this.spriteFondIndicateur.getPosition().y,
                new Float2(vector, 0));
        this.spriteFondIndicateur.addfixedAnimation(MOVE_HORIZ_ANIM_NAME, deplacementHoriz);

        MoveAnimation deplacementHoriz2 = new MoveAnimation(
                this.xSpriteFondIndicateurAlignDroite + spriteIndicateurMarginLeftInPX,
                this.spriteIndicateur.getPosition().y,
                new Float2(vector, 0));
        this.spriteIndicateur.addfixedAnimation(MOVE_HORIZ_ANIM_NAME, deplacementHoriz2);
    }

    /**
     * Same computation as the appearance case but towards the centred x, for example 120 px at 30
     * frames giving 120/6 = 20.
     */
    @Override
    public void surDisparitionConsoleContextuelle() {
        int nbFrames = this.plateauDeJeu.get().getCurrentFrameRate();
        float abs = (int) Math.abs(this.spriteFondIndicateur.getPosition().x - this.xSpriteFondIndicateurCentre);
        float vector = abs / Math.round((nbFrames * 0.2F));

        MoveAnimation deplacementHoriz = new MoveAnimation(
                this.xSpriteFondIndicateurCentre,
                this.spriteFondIndicateur.getPosition().y,
                new Float2(vector, 0));
        this.spriteFondIndicateur.addfixedAnimation(MOVE_HORIZ_ANIM_NAME, deplacementHoriz);

        MoveAnimation deplacementHoriz2 = new MoveAnimation(
                this.xSpriteFondIndicateurCentre + spriteIndicateurMarginLeftInPX,
                this.spriteIndicateur.getPosition().y,
                new Float2(vector, 0));
        this.spriteIndicateur.addfixedAnimation(MOVE_HORIZ_ANIM_NAME, deplacementHoriz2);
    }

    /**
     * Starts a vertical slide of both sprites to the bottom ordinate when the informative console
     * begins to hide, keeping the icon's top offset.
     */
    @Override
    public void surDebutDisparitionConsole() {
        int nbFrames = this.plateauDeJeu.get().getCurrentFrameRate();
        float abs = (int) Math.abs(this.spriteFondIndicateur.getPosition().y - this.ordonneeAffichageSpriteFondIndicateurBas);
        float vector = abs / Math.round((nbFrames * 0.2F));

        MoveAnimation deplacementVert = new MoveAnimation(
                this.spriteFondIndicateur.getPosition().x,
                this.ordonneeAffichageSpriteFondIndicateurBas,
                new Float2(0, vector));
        this.spriteFondIndicateur.addfixedAnimation(MOVE_VERT_ANIM_NAME, deplacementVert);

        MoveAnimation deplacementVert2 = new MoveAnimation(
                this.spriteIndicateur.getPosition().x,
                this.ordonneeAffichageSpriteFondIndicateurBas + spriteIndicateurMarginTopInPX,
                new Float2(0, vector));
        this.spriteIndicateur.addfixedAnimation(MOVE_VERT_ANIM_NAME, deplacementVert2);
    }

    /**
     * Starts a vertical slide to the top ordinate when the informative console begins to show.
     * Unlike the other callbacks, it first checks that the engine is still reachable.
     */
    @Override
    public void surDebutApparitionConsole() {
        if (this.plateauDeJeu != null && this.plateauDeJeu.get() != null) {
            int nbFrames = this.plateauDeJeu.get().getCurrentFrameRate();
            float abs = (int) Math.abs(this.spriteFondIndicateur.getPosition().y - this.ordonneeAffichageSpriteFondIndicateurHaut);
            float vector = abs / Math.round((nbFrames * 0.2F));

            MoveAnimation deplacementVert = new MoveAnimation(
                    this.spriteFondIndicateur.getPosition().x,
                    this.ordonneeAffichageSpriteFondIndicateurHaut,
                    new Float2(0, vector));
            this.spriteFondIndicateur.addfixedAnimation(MOVE_VERT_ANIM_NAME, deplacementVert);

            MoveAnimation deplacementVert2 = new MoveAnimation(
                    this.spriteIndicateur.getPosition().x,
                    this.ordonneeAffichageSpriteFondIndicateurHaut + spriteIndicateurMarginTopInPX,
                    new Float2(0, vector));
            this.spriteIndicateur.addfixedAnimation(MOVE_VERT_ANIM_NAME, deplacementVert2);
        }
    }

    /**
     * Nothing to do at the end of the console movement, since update already recomputes the
     * resting position each frame.
     */
    @Override
    public void surFinApparitionConsole() {

    }

    @Override
    public void surFinDisparitionConsole() {
    }

    /**
     * Fires once, two seconds after afficherIndicateur. It cancels its own Timer so that Timer's
     * thread ends, and it sets the long-delay flag only if no newer timer has replaced it.
     */
    private class TacheModificationMsg extends TimerTask {
        private final Timer timerAssocie = IndicateurLiaisonServeur.this.timerModificationMsg;
        @Override
        public void run() {
            timerAssocie.cancel();
            synchronized (IndicateurLiaisonServeur.this) {
                if (IndicateurLiaisonServeur.this.timerModificationMsg == timerAssocie) {
                    IndicateurLiaisonServeur.this.majMessageDifficulteConnexion = true;
                    IndicateurLiaisonServeur.this.timerModificationMsg = null;
                }
            }
        }
    }

    /**
     * Fires when the minimum display time runs out. It sets the hide flag for update only if this
     * timer is still the current hide timer, then cancels itself so its Timer's thread ends.
     */
    private class TacheMasquageElt extends TimerTask {
        private final Timer timerAssocie = IndicateurLiaisonServeur.this.timerMasquageIndications;
        @Override
        public void run() {
            timerAssocie.cancel();
            synchronized (IndicateurLiaisonServeur.this) {
                if (IndicateurLiaisonServeur.this.timerMasquageIndications == timerAssocie) {
                    IndicateurLiaisonServeur.this.masquerLesSpritesProchainUpdate = true;
                    IndicateurLiaisonServeur.this.timerMasquageIndications = null;
                }
            }
        }

    }
}
