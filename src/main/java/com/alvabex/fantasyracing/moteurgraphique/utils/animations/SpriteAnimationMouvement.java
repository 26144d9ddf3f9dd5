/*
 * Drives a sprite's movement or teleportation one frame at a time, for a caller that calls
 * animer() or animerTeleportation() once per frame and applies what it returns. The constructors
 * turn a duration and an fps value into a frame count, and from it into a per-frame step: a pixel
 * step for movement, or a scale fraction for teleportation. init then fills in the state both
 * kinds share. Distances are stored already divided by the zoom factor, and updateFacteurZoom
 * rescales them mid-animation. When the remaining distance or scale runs out, the listener's
 * surMouvementTermine is called, and a static counter numbers each animation created.
 */
package com.alvabex.fantasyracing.moteurgraphique.utils.animations;

import android.renderscript.Float2;
import android.util.Log;

import androidx.core.util.Pair;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvementHorizontal;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvementVertical;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.TypeMouvement;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.perfs.PerformancesMoteur;
import com.alvabex.fantasyracing.moteurgraphique.utils.animations.interfaces.SpriteAnimationMouvementTermineListener;

import java.util.Calendar;

/**
 * Classe d'animation de mouvement de sprite sur laquelle un listener est appelé une fois l'animation terminée,
 * lequel permet ainsi de lancer la remise à zéro de l'animation lorsqu'elle est terminée.
 */
public class SpriteAnimationMouvement {

    //--------------------------------------------------------------------------------------------------------------------------
    // Constantes
    //--------------------------------------------------------------------------------------------------------------------------

    private static final String LOG_TAG = "SpriteAnimationMouvement";

    // Vitesses de mouvement
    public enum VitesseDeplacementSrite {
        // Temps de déplacement d'une case
        VitesseDeplacementSticky(350),
        VitesseDeplacementObjet(250),
        VitesseTeleportation(250);

        private int vitesse;

        private VitesseDeplacementSrite(int vitesse) {
            this.vitesse = vitesse;
        }

        /**
         * The raw per-constant value is passed through
         * MoteurGraphique.calculerDureeAnimationBaseMs; both constructors divide the result by
         * 1000 and multiply by fps, treating it as a duration in milliseconds.
         */
        public int getVitesse() {
            return MoteurGraphique.calculerDureeAnimationBaseMs(vitesse);
        }
    }

    // Instanciation d'un ID statique afin de déterminer l'ordre d'appel des animations
    private static int idAnim = 0;


    //--------------------------------------------------------------------------------------------------------------------------
    // Paramètres d'anim
    //--------------------------------------------------------------------------------------------------------------------------

    // Commun
    private long timestampStart;
    /**
     * Zoom factor that the distances and speed are currently expressed in; init divides the
     * requested move by it, and updateFacteurZoom rescales everything when it changes.
     */
    protected float facteurZoom;
    public int idCurrentAnim;
    private boolean animationEnCours;
    private SpriteAnimationMouvementTermineListener spriteAnimationMouvementTermineListener;
    private boolean interruptible;
    /**
     * Per-frame step at the current zoom: vitesseAnimationFZ1 divided by facteurZoom and
     * truncated, so a step of 10 at zoom 1 becomes 5 at zoom 2 and 6 at zoom 1.5.
     */
    protected int vitesseAnimation;
    /**
     * Per-frame step at zoom 1, set once in the movement constructor as
     * MoteurGraphique.HAUTEUR_CASE divided by the frame count; the teleportation constructor
     * leaves it at 0.
     */
    private int vitesseAnimationFZ1;

    // Mouvement
    private TypeMouvement typeAnimation;
    /**
     * Signed distance still to move on each axis, already divided by the zoom. animer brings it
     * toward 0, and the move ends when both axes reach 0. The updates keep it equal to
     * distanceInitiale minus dejaAnime on the same axis.
     */
    protected int mvtEnX;         //en PC
    protected int mvtEnY;         //en PC
    /**
     * Total distance of the move; updateFacteurZoom recomputes it as dejaAnime plus the remaining
     * mvt.
     */
    protected int distanceInitialeEnX; //en PC
    protected int distanceInitialeEnY; //en PC
    /**
     * Signed distance already moved; nonzero means that axis has started.
     */
    private int dejaAnimeX;           //en PC
    private int dejaAnimeY;           //en PC

    // Anim téléportation
    private float vitesseAnimationTeleportation;
    private boolean animDeTeleportation;
    private PhaseTeleportation phaseTeleportation;
    /**
     * Current teleport scale of the sprite: it starts at 1 for Disparition and at 0 for
     * Reapparition, and moves by one step per call.
     */
    private float facteurZoomTeleportation;
    /**
     * Amount of scale change done so far, counted from 0 up to 1 in both phases; what remains is 1
     * minus this value.
     */
    private float facteurZoomTeleportationDejaAnime;
    /**
     * Unzoomed sprite size, used to turn the teleport scale into a size reduction.
     */
    private int largeurSprite;
    private int hauteurSprite;

    //--------------------------------------------------------------------------------------------------------------------------
    // Initialisation de l'animation
    //--------------------------------------------------------------------------------------------------------------------------

    /**
     * Constructeur
     */
    public SpriteAnimationMouvement(int mouvementEnPcX, int mouvementEnPcY, float facteurZoom, int fps,
                                    VitesseDeplacementSrite vitesseAnimation, TypeMouvement typeAnimation,
                                    SpriteAnimationMouvementTermineListener spriteAnimationMouvementTermineListener) {

        // Evaluation du nombre d'image
        int nbrImagesAnim = Math.round(vitesseAnimation.getVitesse() / 1000f * fps);

        // Protection
        if (nbrImagesAnim == 0) {
            // If the given fps is too low to round to at least one frame, the frame count is taken
            // again with the engine's recommended fps, or 20 if that is 0. For example, a 250 ms
            // duration at 60 fps rounds to 15 frames.
            int fpsRecommandees = PerformancesMoteur.calculerValeurFPSRecommandee();
            if (fpsRecommandees == 0) {
                fpsRecommandees = 20;
            }
            nbrImagesAnim = Math.round(vitesseAnimation.getVitesse() / 1000f * fpsRecommandees);
        }

        // Evaluation de la vitesse en fonction du nombre d'image
        vitesseAnimationFZ1 = MoteurGraphique.HAUTEUR_CASE / nbrImagesAnim;

        // vitesseAnimationFZ1 is truncated by integer division. If the cell height were 100, 15
        // frames would give a step of 6, and a one-cell move would take 17 frames, the last one
        // moving 4.
        StickyApp.log(LOG_TAG + " DEBUG_SPRITES", "MoteurGraphique - ", "SpriteAnimMvt - fps " + fps + " vitesse " + vitesseAnimation.getVitesse() + " : nbImgs " + nbrImagesAnim + " => vitesseFZ1 : " + vitesseAnimationFZ1, false);

        // Movement animations are always created interruptible; init divides the requested move by
        // the zoom factor.
        init(mouvementEnPcX, mouvementEnPcY, null, facteurZoom, typeAnimation, spriteAnimationMouvementTermineListener, true);
    }

    /**
     * Constructeur
     */
    public SpriteAnimationMouvement(PhaseTeleportation phaseTeleportation, int largeur, int hauteur, float facteurZoom, int fps,
                                    SpriteAnimationMouvementTermineListener spriteAnimationMouvementTermineListener) {
        // Evaluation du nombre d'image
        int nbrImagesAnim = Math.round(VitesseDeplacementSrite.VitesseTeleportation.getVitesse() / 1000f * fps);

        // Protection
        if (nbrImagesAnim == 0) {
            // Same fallback as the movement constructor, applied to the teleportation duration.
            int fpsRecommandees = PerformancesMoteur.calculerValeurFPSRecommandee();
            if (fpsRecommandees == 0) {
                fpsRecommandees = 20;
            }
            nbrImagesAnim = Math.round(VitesseDeplacementSrite.VitesseTeleportation.getVitesse() / 1000f * fpsRecommandees);
        }

        // Kept so animerTeleportation can compute how much of the sprite's size has been removed.
        this.largeurSprite = largeur;
        this.hauteurSprite = hauteur;

        // Evaluation de la vitesse en fonction du nombre d'image
        vitesseAnimationTeleportation = (float) (1.0 / nbrImagesAnim);

        StickyApp.log(LOG_TAG, "MoteurGraphique - ", "SpriteAnimMvt - téléportation - fps " + fps + " vitesse " + vitesseAnimationTeleportation + " - nbImgs " + nbrImagesAnim + " - phase " + phaseTeleportation, false);

        // A non-null phase sends init down the teleportation branch, so the move is 0 on both axes
        // and no movement type is set.
        init(0, 0, phaseTeleportation, facteurZoom, null, spriteAnimationMouvementTermineListener, true);
    }

    /**
     * Initialisation
     *
     * @param mvtEnX                                  déplacement horizontal
     * @param mvtEnY                                  déplacement vertical
     * @param phaseTeleportation                      phase =tp au départ, =apparition à l'arrivée. =null si déplacemet normal.
     * @param facteurZoom                             le facteur de zoom
     * @param typeAnimation                           type de mouvement.
     *                                                Peut être null si phaseTeleportation != null.
     * @param spriteAnimationMouvementTermineListener le listener appelé à la fin de l'animation
     * @param interruptible                           Indique si l'animation peut être interrompue
     */
    private void init(int mvtEnX, int mvtEnY, PhaseTeleportation phaseTeleportation, float facteurZoom,
                      TypeMouvement typeAnimation, SpriteAnimationMouvementTermineListener spriteAnimationMouvementTermineListener, boolean interruptible) {
        // Instanciation des mouvements
        if (phaseTeleportation == null) {
            // Division by the zoom truncates toward zero, so a move of 101 at zoom 2 is stored as
            // 50.
            this.mvtEnX = (int) (mvtEnX / facteurZoom);
            this.mvtEnY = (int) (mvtEnY / facteurZoom);
            animDeTeleportation = false;
            this.phaseTeleportation = null;
            distanceInitialeEnY = this.mvtEnY;
            distanceInitialeEnX = this.mvtEnX;
            dejaAnimeX = 0;
            dejaAnimeY = 0;
            vitesseAnimation = (int) (vitesseAnimationFZ1 / facteurZoom); // vitesse calculée en fonction du fz avec lequel le moteur a été initialisé
            StickyApp.log(LOG_TAG, "MoteurGraphique - ", "SpriteAnimMvt - vitesseFZ : " + vitesseAnimation + " mvt max : " + Math.max(mvtEnX, mvtEnY), false);
        } else {
            // animation de téléportation
            this.mvtEnX = 0;
            this.mvtEnY = 0;
            animDeTeleportation = true;
            this.phaseTeleportation = phaseTeleportation;
            facteurZoomTeleportationDejaAnime = 0f;
            // Disparition scales from 1 down to 0 and Reapparition from 0 up to 1, while
            // facteurZoomTeleportationDejaAnime counts progress upward in both cases.
            switch (phaseTeleportation) {
                case Disparition:
                    this.facteurZoomTeleportation = 1;
                    break;
                case Reapparition:
                    this.facteurZoomTeleportation = 0;
                    break;
            }
        }

        // Initialisations diverses
        animationEnCours = true;
        this.facteurZoom = facteurZoom;
        this.spriteAnimationMouvementTermineListener = spriteAnimationMouvementTermineListener;
        this.typeAnimation = typeAnimation;
        this.interruptible = interruptible;

        // ID et timestamps
        idCurrentAnim = idAnim++; // pour le déboggage
        // Start time, used only to log the duration when the animation ends or is forced to end.
        timestampStart = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Returns the zoom-1 step, signed by the direction of the remaining X move, or 0 once X has
     * nothing left; the vertical version below works the same way on Y.
     */
    public int recupererVitesseHorizontaleFZ1Signee() {
        return mvtEnX > 0 ? vitesseAnimationFZ1 : mvtEnX < 0 ? (-1) * vitesseAnimationFZ1 : 0;
    }

    public int recupererVitesseVerticaleFZ1Signee() {
        return mvtEnY > 0 ? vitesseAnimationFZ1 : mvtEnY < 0 ? (-1) * vitesseAnimationFZ1 : 0;
    }

    /**
     * Direction is read from the remaining signed distance, so null is returned whenever that axis
     * has nothing left, including after it has finished.
     */
    public DirectionMouvementVertical getDirectionVerticaleAnimation() {
        return mvtEnY > 0 ? DirectionMouvementVertical.VersLeBas : mvtEnY < 0 ? DirectionMouvementVertical.VersLeHaut : null;
    }

    public DirectionMouvementHorizontal getDirectionHorizontaleAnimation() {
        return mvtEnX > 0 ? DirectionMouvementHorizontal.VersLaDroite : mvtEnX < 0 ? DirectionMouvementHorizontal.VersLaGauche : null;
    }

    public void updateFacteurZoom(float facteurZoomActualise) {
        if (facteurZoomActualise != facteurZoom) {
            Log.d("anim", "update fz : from " + facteurZoom + " to " + facteurZoomActualise);
            // Remaining and already-moved distances are divided by the zoom ratio and truncated;
            // the initial distance is their sum. Going from zoom 1 to 2 turns a remaining 101 into 50.
            float rapport = facteurZoomActualise / facteurZoom;
            mvtEnX = (int) (mvtEnX / rapport);
            mvtEnY = (int) (mvtEnY / rapport);
            dejaAnimeX = (int) (dejaAnimeX / rapport);
            dejaAnimeY = (int) (dejaAnimeY / rapport);
            facteurZoom = facteurZoomActualise;
            // The speed below is computed again from the zoom-1 value rather than scaled, so
            // repeated zoom changes don't pile up its rounding; rebuilding the totals keeps the
            // remaining distance equal to mvt.
            distanceInitialeEnX = dejaAnimeX + mvtEnX;
            distanceInitialeEnY = dejaAnimeY + mvtEnY;
            vitesseAnimation = (int) (vitesseAnimationFZ1 / facteurZoomActualise);
            Log.d("anim", "Rapport : " + rapport + ". Nv mv : " + mvtEnX + ", " + mvtEnY);
            Log.d("anim", "nv vitesse : " + vitesseAnimation);
        }
    }

    /**
     * Both remaining-distance getters give the same value as mvtEnY and mvtEnX, since every update
     * keeps total minus done equal to the remaining field.
     */
    public int recupererDistanceRestanteAAnimerEnY() {
        return distanceInitialeEnY - dejaAnimeY;
    }

    public int recupererDistanceRestanteAAnimerEnX() {
        return distanceInitialeEnX - dejaAnimeX;
    }

    public boolean isAnimDeTeleportation() {
        return animDeTeleportation;
    }

    /**
     * Advances the teleport scale by one frame and returns the signed scale change for this frame
     * paired with the width and height removed so far; it throws for a movement animation.
     */
    public Pair<Float, Float2> animerTeleportation() {
        boolean teleportationTerminee = false;

        if (!animDeTeleportation) {
            throw new RuntimeException(LOG_TAG + " : appel de animerTeleportation() sur une animation qui n'est pas de téléportation");
        }

        float step = 0f;
        // Remaining is measured before the step, so completion is seen only on the call after the
        // scale reaches its end. At speed 0.2, the Disparition scale goes to about 0.8, 0.6, 0.4,
        // 0.2 and 0, and a sixth call with step 0 fires the listener.
        float difFzRestantAAnimer = Math.abs(1f - facteurZoomTeleportationDejaAnime);
        switch (phaseTeleportation) {
            case Disparition:
                step = -1 * Math.min(vitesseAnimationTeleportation, difFzRestantAAnimer);
                facteurZoomTeleportationDejaAnime -= step;
                facteurZoomTeleportation += step;
                StickyApp.log(LOG_TAG, "MoteurGraphique - ", "animTeleportation Disparition, reste : " + difFzRestantAAnimer + ", step : " + step + ", fzDejaAnime : " + facteurZoomTeleportationDejaAnime + ", fzTeleportation : " + facteurZoomTeleportation, false);
                if (difFzRestantAAnimer <= 0) {
                    teleportationTerminee = true;
                }
                break;
            case Reapparition:
                step = Math.min(vitesseAnimationTeleportation, difFzRestantAAnimer);
                facteurZoomTeleportationDejaAnime += step;
                facteurZoomTeleportation += step;
                StickyApp.log(LOG_TAG, "MoteurGraphique - ", "animTeleportation Reapparition, reste : " + difFzRestantAAnimer + ", step : " + step + ", fzDejaAnime : " + facteurZoomTeleportationDejaAnime + ", fzTeleportation : " + facteurZoomTeleportation, false);
                if (difFzRestantAAnimer <= 0) {
                    teleportationTerminee = true;
                }
                break;
        }

        // Size lost relative to full scale, divided by the zoom: a 100-pixel width at teleport
        // scale 0.8 and zoom 1 gives 20.
        float nvLargeurSprite = ((largeurSprite - (largeurSprite * facteurZoomTeleportation)) / facteurZoom);
        float nvHauteurSprite = ((hauteurSprite - (hauteurSprite * facteurZoomTeleportation)) / facteurZoom);

        // Appel du listener de fin d'animation
        if (teleportationTerminee) {
            // The listener is notified inside this call, before the final pair is returned to the
            // caller.
            animationEnCours = false;
            spriteAnimationMouvementTermineListener.surMouvementTermine();
            long timestampEndAnim = Calendar.getInstance().getTimeInMillis();
            StickyApp.log(LOG_TAG, "MoteurGraphique - ", "animTeleportation - durée anim : " + (timestampEndAnim - timestampStart) + " ms", false);
        }

        return new Pair<Float, Float2>(step, new Float2(nvLargeurSprite, nvHauteurSprite));
    }

    /**
     * Returns this frame's displacement, already scaled for the zoom, and updates the remaining
     * and done distances; it throws for a teleportation animation.
     */
    public SPoint animer() {
        if (animDeTeleportation) {
            throw new RuntimeException(LOG_TAG + " : appel de animer() sur une animation qui est de téléportation");
        }

        SPoint deplacement = new SPoint();

        int distanceRestanteAAnimerEnY = recupererDistanceRestanteAAnimerEnY();
        int distanceRestanteAAnimerEnX = recupererDistanceRestanteAAnimerEnX();

        // Partie d'anim commune => applicable à tous les types d'anim
        if (mvtEnX != 0 && (typeAnimation == TypeMouvement.DeplacementsSimultanes
                || typeAnimation == TypeMouvement.DeplacementX
                || typeAnimation == TypeMouvement.DeplacementXPuisY
                || (mvtEnY == 0 && typeAnimation == TypeMouvement.DeplacementYPuisX)
        )) {
            // X moves when it has distance left and the type allows it now: always for
            // simultaneous and X-only moves, first for X-then-Y, and for Y-then-X only once Y is
            // done. Each step is capped by vitesseAnimation, so 50 left at speed 20 gives steps
            // 20, 20 and 10.
            if (mvtEnX > 0) {
                int pasDeplacement = Math.min(distanceRestanteAAnimerEnX, vitesseAnimation);
                dejaAnimeX += pasDeplacement;
                mvtEnX -= pasDeplacement;
                deplacement.setX(pasDeplacement);
            } else {
                // Moves toward negative X use the same cap mirrored: max(-50, -20) gives -20.
                int pasDeplacement = Math.max(distanceRestanteAAnimerEnX, -vitesseAnimation);
                dejaAnimeX += pasDeplacement;
                mvtEnX -= pasDeplacement;
                deplacement.setX(pasDeplacement);
            }
        }

        // Because the X block runs first, in an X-then-Y move the last X step and the first Y step
        // happen in the same call, while in a Y-then-X move X starts only on the call after Y
        // ends.
        if (mvtEnY != 0 && (typeAnimation == TypeMouvement.DeplacementsSimultanes
                || typeAnimation == TypeMouvement.DeplacementY
                || typeAnimation == TypeMouvement.DeplacementYPuisX
                || (mvtEnX == 0 && typeAnimation == TypeMouvement.DeplacementXPuisY)
        )) {
            if (mvtEnY > 0) {
                int pasDeplacement = Math.min(distanceRestanteAAnimerEnY, vitesseAnimation);
                dejaAnimeY += pasDeplacement;
                mvtEnY -= pasDeplacement;
                deplacement.setY(pasDeplacement);
            } else {
                int pasDeplacement = Math.max(distanceRestanteAAnimerEnY, -vitesseAnimation);
                dejaAnimeY += pasDeplacement;
                mvtEnY -= pasDeplacement;
                deplacement.setY(pasDeplacement);
            }
        }

        // Fin de l'animation
        if (mvtEnX == 0 && mvtEnY == 0) {
            // The listener is notified in the same call that makes the last step, before the
            // displacement is returned.
            animationEnCours = false;
            spriteAnimationMouvementTermineListener.surMouvementTermine();
            long timestampEndAnim = Calendar.getInstance().getTimeInMillis();
            StickyApp.log(LOG_TAG, "MoteurGraphique - ", "SpriteAnimMvt - durée anim : " + (timestampEndAnim - timestampStart) + " ms", false);
        }

        return deplacement;
    }

    /**
     * Ends the animation at once without moving the remaining distance. Both constructors set
     * interruptible to true, and mvtEnX and mvtEnY keep their values, so animationTermineeEnX and
     * animationTermineeEnY can still report false afterwards.
     */
    public void forcerFinAnimation() {
        if (interruptible) {
            animationEnCours = false;
            spriteAnimationMouvementTermineListener.surMouvementTermine();
            long timestampEndAnim = Calendar.getInstance().getTimeInMillis();
            StickyApp.log(LOG_TAG, "MoteurGraphique - ", "SpriteAnimMvt - (forcer fin) durée anim : " + (timestampEndAnim - timestampStart) + " ms", false);
        }
    }

    /**
     * @return true si l'animation est en cours
     */
    public boolean isAnimationEnCours() {
        return animationEnCours;
    }

    public int getDejaAnimeX() {
        return dejaAnimeX;
    }

    public int getDejaAnimeY() {
        return dejaAnimeY;
    }

    /**
     * Started means something has already moved on that axis, so an axis with no move never counts
     * as started.
     */
    public boolean animationDemareeEnX() {
        return (dejaAnimeX != 0);
    }

    public boolean animationDemareeEnY() {
        return (dejaAnimeY != 0);
    }

    /**
     * Finished on an axis means no distance is left there, which holds from the start for an axis
     * with no move.
     */
    public boolean animationTermineeEnX() {
        return (mvtEnX == 0);
    }

    public boolean animationTermineeEnY() {
        return (mvtEnY == 0);
    }

    /**
     * Disparition shrinks the sprite's scale from 1 to 0, and Reapparition grows it from 0 to 1.
     */
    public enum PhaseTeleportation {
        Disparition, Reapparition;
    }
}
