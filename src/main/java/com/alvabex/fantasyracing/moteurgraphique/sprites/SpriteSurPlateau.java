/*
 * Places a sprite on the game board and moves it there: each call to calculerPositionALEcran
 * converts the sprite's board cell into a screen position, using a centering offset, optional
 * manual offsets, background scroll and zoom, and then adds the offsets of any movement animation
 * in progress. A move starts in setPositionSurPlateau, which builds the animation and records the
 * target cell; positionSurPlateau keeps the origin cell until the animation calls
 * surMouvementTermine, which commits the target and notifies the listener. When the zoom crosses
 * 1.2 or 2.7, the sprite switches between size-specific textures and frame rectangles. A separate
 * spin animation blocks collisions until it stops.
 */
package com.alvabex.fantasyracing.moteurgraphique.sprites;

import android.graphics.Color;
import android.graphics.Rect;
import android.renderscript.Float2;
import android.util.Log;

import androidx.core.util.Pair;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.Personnage;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.Personnage.SPRITE_SIZE;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvementHorizontal;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvementVertical;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.TypeMouvement;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.sprites.interfaces.SpriteBaseDeplacementTermine;
import com.alvabex.fantasyracing.moteurgraphique.utils.ConversionsCoordonnesUtil;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSpriteAvecTexte;
import com.alvabex.fantasyracing.moteurgraphique.utils.animations.SpriteAnimationChoc;
import com.alvabex.fantasyracing.moteurgraphique.utils.animations.SpriteAnimationMouvement;
import com.alvabex.fantasyracing.moteurgraphique.utils.animations.interfaces.SpriteAnimationMouvementTermineListener;
import com.jalnoza.justweengine.anim.DoAfterAnimation;
import com.jalnoza.justweengine.anim.SpinAnimation;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;
import com.jalnoza.justweengine.engine.GameTexture;
import com.jalnoza.justweengine.info.UIdefaultData;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The sprite is its own movement-end listener, so every animation built here reports back through
 * surMouvementTermine.
 */
public class SpriteSurPlateau extends SSpriteAvecTexte implements SpriteAnimationMouvementTermineListener {

    /**
     * Derapage builds the same animation as DeplacementNormal, and Choc builds a
     * SpriteAnimationChoc.
     */
    public enum TypeAnimationDeplacement {
          DeplacementNormal
        , Choc
        , Teleportation
        , Derapage
                        }

    /**
     * Each method that needs the engine checks get() for null first; when the engine is gone,
     * positioning and moves do nothing, and computeCurrentSize falls back to XSMALL.
     */
    WeakReference<MoteurGraphique> moteurGraphique;
    /**
     * Offset that centers one frame inside a cell: (cell size − sheet size / frame count) / 2. For
     * example, a 64-pixel cell and a 128-pixel sheet of 4 frames give (64 − 32) / 2 = 16, using
     * integer division.
     */
    private SPoint deltaPourCentrerDsCase = new SPoint(0, 0);
    /**
     * Manual offsets, divided by the zoom factor when applied; setting one zeroes the centering
     * offset on the same axis.
     */
    private int deltaX = 0;
    private int deltaY = 0;

    /**
     * Origin cell during a move; it changes only in surMouvementTermine or teleporter, so screen
     * positions are always computed from here plus the animation offsets.
     */
    SPoint positionSurPlateau;
    SPoint positionSurPlateauCible; // la case cible du déplacement en cours

    /**
     * Textures per size, and the frame rectangles for each size filled by addRectSize; both must
     * hold entries for a size before that size is selected.
     */
    Map<Personnage.SPRITE_SIZE, GameTexture> textures;
    Map<Personnage.SPRITE_SIZE, LinkedList<Rect>> texturesRects = new HashMap<>();

    /**
     * Sizes flagged true hide the sprite; a missing entry means visible.
     */
    Map<Personnage.SPRITE_SIZE, Boolean> invisibleOnSize = new HashMap<>();
    /**
     * Null until the first move; each move replaces it.
     */
    SpriteAnimationMouvement spriteAnimationMouvement;
    /**
     * Called without a null check when a move ends.
     */
    SpriteBaseDeplacementTermine listenerFinDeplacement;

    // si le sprite a été visible puis sort de l'écran durant l'animation, celle-ci est terminée de force
    private boolean spriteAEteVisibleDurantAnimation;

    /**
     * Last zoom for which textures were checked; updateTexturesIfNeeded compares against it to
     * detect threshold crossings.
     */
    protected float facteurZoomCourant;
    /**
     * Running scale that the teleport animation adds increments to; starts at 1.
     */
    protected float echelleAnimation; // utilisée pour la téléportation

    private static final String ANIMATION_CHOC_SUR_PLACE = "chocSurPlace";

    /**
     * Computes the centering offset, sets up a centered, unwrapped black label under the sprite
     * with an empty text, a minimum width equal to the sheet width and engine-driven zoom, and
     * records the current zoom so the first texture check only reacts to a later change.
     */
    public SpriteSurPlateau(final long id, MoteurGraphique moteurGraphique, FrameType frameType, SpritesUtils.TypeSprites typeSprites) {
        super(id, moteurGraphique, frameType, typeSprites, moteurGraphique.getCanvas());

        this.moteurGraphique = new WeakReference<>(moteurGraphique);
        positionSurPlateau = new SPoint(0,0);
        positionSurPlateauCible = new SPoint(0,0);

        // sprite dispose de nbFrameX (sur l'axe x) et nbFrameY
        deltaPourCentrerDsCase.setX((MoteurGraphique.LARGEUR_CASE - typeSprites.getLargeur()/typeSprites.getNbFrameX()) / 2);
        deltaPourCentrerDsCase.setY((MoteurGraphique.HAUTEUR_CASE - typeSprites.getHauteur()/typeSprites.getNbFrameY()) / 2);
        alignementTexte = TextAlign.CENTER;
        alignementVertical = VerticalAlign.UNDER_SPRITE;
        ajouterTexteAAfficher("");
        setTextColor(Color.BLACK);
        setCouperTexteSurPlusieursLigne(false);
        setLargeurMinPixels(typeSprites.largeur);
        setSensibleAuZoom(TypeZoom.MoteurGraphique);
        echelleAnimation = 1f;
        facteurZoomCourant = moteurGraphique.getFacteurZoom();
    }

    /**
     * Same setup as the other constructor, but it shows the given label and goes through the
     * alignment setters.
     */
    public SpriteSurPlateau(final long id, MoteurGraphique moteurGraphique, FrameType frameType, SpritesUtils.TypeSprites typeSprites, final String texteAAfficher) {
        super(id, moteurGraphique, frameType, typeSprites, moteurGraphique.getCanvas());

        this.moteurGraphique = new WeakReference<>(moteurGraphique);
        positionSurPlateau = new SPoint(0,0);
        positionSurPlateauCible = new SPoint(0,0);

        // sprite dispose de nbFrameX (sur l'axe x) et nbFrameY
        deltaPourCentrerDsCase.setX((MoteurGraphique.LARGEUR_CASE - typeSprites.getLargeur()/typeSprites.getNbFrameX()) / 2);
        deltaPourCentrerDsCase.setY((MoteurGraphique.HAUTEUR_CASE - typeSprites.getHauteur()/typeSprites.getNbFrameY()) / 2);

        setAlignementTexte(alignementTexte = TextAlign.CENTER);
        setAlignementVertical(VerticalAlign.UNDER_SPRITE);
        ajouterTexteAAfficher(texteAAfficher);
        setTextColor(Color.BLACK);
        setCouperTexteSurPlusieursLigne(false);
        setLargeurMinPixels(typeSprites.largeur);
        setSensibleAuZoom(TypeZoom.MoteurGraphique);
        echelleAnimation = 1f;
        facteurZoomCourant = moteurGraphique.getFacteurZoom();
}

    /**
     * Installs the texture map, then right away selects the texture and frame rectangles for the
     * current zoom; computeCurrentSize reads this map, so it must be set before any
     * getTextureSprite call.
     */
    public void setTextures(Map<Personnage.SPRITE_SIZE, GameTexture>textures) {
        this.textures = textures;
        setTexture(getTextureSprite(true, computeCurrentSize()));
    }

    // ajoute un rect de frame pour la taille donnée
    public void addRectSize(Personnage.SPRITE_SIZE sprite_size, Rect rect) {
        LinkedList<Rect> rects;
        if (texturesRects.containsKey(sprite_size)) {
            rects = texturesRects.get(sprite_size);
        } else {
            rects = new LinkedList<>();
            texturesRects.put(sprite_size, rects);
        }
        rects.add(rect);
    }

    /**
     * Takes effect only when updateTexturesIfNeeded next detects a threshold crossing, not
     * immediately.
     */
    public void setInvisibleOnSize(Personnage.SPRITE_SIZE sprite_size, boolean invisible) {
        invisibleOnSize.put(sprite_size, invisible);
    }

    /**
     * Explicit offsets replace centering on both axes; resetDeltaXY restores the centering.
     */
    public void setDeltaXY(int deltaX, int deltaY) {
        this.deltaX = deltaX;
        this.deltaY = deltaY;
        deltaPourCentrerDsCase.setX(0);
        deltaPourCentrerDsCase.setY(0);
    }
    public void setDeltaX(int deltaX) {
        this.deltaX = deltaX;
        deltaPourCentrerDsCase.setX(0);
    }
    public void setDeltaY(int deltaY) {
        this.deltaY = deltaY;
        deltaPourCentrerDsCase.setY(0);
    }
    /**
     * Recomputes the same centering as the constructors and clears the manual offsets.
     */
    public void resetDeltaXY() {
        deltaPourCentrerDsCase.setX((MoteurGraphique.LARGEUR_CASE - typeSprites.getLargeur()/typeSprites.getNbFrameX()) / 2);
        deltaPourCentrerDsCase.setY((MoteurGraphique.HAUTEUR_CASE - typeSprites.getHauteur()/typeSprites.getNbFrameY()) / 2);
        deltaX = 0;
        deltaY = 0;
    }

    public SPoint getPositionSurPlateau() {
        return positionSurPlateau;
    }

    /**
     * Null when no animation is running, for either axis.
     */
    public DirectionMouvementHorizontal getDirectionMouvementHorizontal() {
        if (spriteAnimationMouvement != null && spriteAnimationMouvement.isAnimationEnCours()) {
            return spriteAnimationMouvement.getDirectionHorizontaleAnimation();
        }
        return null;
    }
    public DirectionMouvementVertical getDirectionMouvementVertical() {
        if (spriteAnimationMouvement != null && spriteAnimationMouvement.isAnimationEnCours()) {
            return spriteAnimationMouvement.getDirectionVerticaleAnimation();
        }
        return null;
    }

    /**
     * Counts a sprite as visible when any part overlaps the screen, measured with the full sheet
     * size rather than one frame. For example, x = −50 with a 64-wide sheet gives −50 + 64 = 14 ≥
     * 0, so it is visible horizontally.
     */
    public boolean estVisibleALecran() {
        float x = getPosition().x;
        float y = getPosition().y;
        Log.d("animMvtObj", "lancerAnimIntermediaire estVisible calculé sur valeurs " + x + ", " + y);
        boolean visibleX = x + typeSprites.getLargeur() >= 0 && x < UIdefaultData.screenWidth;
        boolean visibleY = (y + typeSprites.getHauteur() >= 0) && (y < UIdefaultData.screenHeightWithoutStatusBar);
        return visibleX && visibleY;
    }

    /**
     * Places the sprite on its origin cell with no animation offsets. The manual offset shrinks
     * with zoom: deltaX 10 at zoom 2 adds 5 pixels.
     */
    private void calculerPositionStatiqueALEcran(int xScroll, int yScroll, float facteurZoom) {
        if (moteurGraphique.get() != null) {
            Log.d("sprite", "setPos, xScroll, yScroll = " + xScroll + ", " + yScroll + " et fz = " + facteurZoom);
            Log.d("sprite", "position du sprite sur le plateau : " + positionSurPlateau.getX() + ", " + positionSurPlateau.getY());

            SPoint coordonneesEcran = ConversionsCoordonnesUtil.coordonneesPlateauVersCoordonneesEcran(positionSurPlateau, deltaPourCentrerDsCase,
                    new SPoint(xScroll, yScroll), moteurGraphique.get().getAgrandissementRectSrcPlatFZ1(), facteurZoom);
            setPosition((int) (coordonneesEcran.getX() + deltaX / facteurZoom), (int) (coordonneesEcran.getY() + deltaY / facteurZoom));

            Log.d("sprite", "position statique calculée : " + (int) (coordonneesEcran.getX() + deltaX / facteurZoom) + ", " + (int) (coordonneesEcran.getY() + deltaY / facteurZoom));
            Log.d("sprite", "---");
        }
    }

    /**
     * Signed step at zoom 1 for the next frame, capped so it never goes past the remaining
     * distance. For example, speed 8 with 5 pixels left returns 5; with 20 left it returns 8.
     * Returns 0 when nothing is animating.
     */
    public int recupererProchainStepAnimationEnX_FZ1() {
        if (spriteAnimationMouvement != null && spriteAnimationMouvement.isAnimationEnCours()) {
            int vitesseHorizontaleFZ1Signee = spriteAnimationMouvement.recupererVitesseHorizontaleFZ1Signee();
            return Math.abs(vitesseHorizontaleFZ1Signee) > Math.abs(spriteAnimationMouvement.recupererDistanceRestanteAAnimerEnX())
                    ? spriteAnimationMouvement.recupererDistanceRestanteAAnimerEnX()
                    : vitesseHorizontaleFZ1Signee;
        } else {
            return 0;
        }
    }

    /**
     * Vertical counterpart of the horizontal step, with the same capping.
     */
    public int recupererProchainStepAnimationEnY_FZ1() {
        if (spriteAnimationMouvement != null && spriteAnimationMouvement.isAnimationEnCours()) {
            int vitesseVerticaleFZ1Signee = spriteAnimationMouvement.recupererVitesseVerticaleFZ1Signee();
            return Math.abs(vitesseVerticaleFZ1Signee) > Math.abs(spriteAnimationMouvement.recupererDistanceRestanteAAnimerEnY())
                    ? spriteAnimationMouvement.recupererDistanceRestanteAAnimerEnY()
                    : vitesseVerticaleFZ1Signee;
        } else {
            return 0;
        }
    }


    // xScroll & yScoll = scroll du background
    public void calculerPositionALEcran(int xScroll, int yScroll, float facteurZoom) {
        calculerPositionALEcran(xScroll, yScroll, facteurZoom, false);
    }

    /**
     * Chooses by zoom: below 1.2 it takes NORMAL, below 2.7 it takes SMALL, and otherwise XSMALL.
     * A missing texture falls through to the next smaller size: at zoom 1.0 with no NORMAL
     * texture, SMALL is chosen. XSMALL is returned without checking that it exists.
     */
    private SPRITE_SIZE computeCurrentSize() {
        MoteurGraphique moteurGraphique = this.moteurGraphique.get();
        if (moteurGraphique != null && moteurGraphique.getFacteurZoom() < 1.2f && textures.get(SPRITE_SIZE.NORMAL) != null) {
            return SPRITE_SIZE.NORMAL;
        } else if (moteurGraphique != null && moteurGraphique.getFacteurZoom() < 2.7f && textures.get(SPRITE_SIZE.SMALL) != null) {
            return SPRITE_SIZE.SMALL;
        } else {
            return SPRITE_SIZE.XSMALL;
        }
    }

    /**
     * When setRects is true, the frame rectangle list is replaced with the rectangles of the
     * chosen size. The returned texture is null if the map lacks that size.
     */
    public GameTexture getTextureSprite(boolean setRects) {
        if (setRects) {
            clearRectFrameList();
        }
        SPRITE_SIZE size = computeCurrentSize();
        if (setRects) {
            addRectFrameList(texturesRects.get(size));
        }
        return textures.get(size);
    }

    /**
     * Same as the other variant but with a size given by the caller, bypassing the zoom rule.
     */
    public GameTexture getTextureSprite(boolean setRects, SPRITE_SIZE sprite_size) {
        if (setRects) {
            clearRectFrameList();
        }
        if (setRects) {
            addRectFrameList(texturesRects.get(sprite_size));
        }
        return textures.get(sprite_size);
    }

    /**
     * Switches textures only when the zoom crosses a threshold in either direction. For example,
     * 1.1 to 1.3 crosses 1.2 and triggers a switch, while 1.3 to 2.0 crosses nothing and only
     * records the new zoom. A hidden size leaves the previous texture in place.
     */
    public void updateTexturesIfNeeded(float facteurZoom) {
        if (textures != null && facteurZoom != facteurZoomCourant) {
            if (( facteurZoom < 1.2f && facteurZoomCourant >= 1.2f)
                    || (facteurZoom >= 1.2f && facteurZoomCourant < 1.2f)
                    || ( facteurZoom < 2.7f && facteurZoomCourant >= 2.7f)
                    || (facteurZoom >= 2.7f && facteurZoomCourant < 2.7f)) {
                // mise à jour
                SPRITE_SIZE size = computeCurrentSize();
                // Boolean may be null when the size was never flagged, so it is checked before
                // unboxing.
                Boolean invisible = invisibleOnSize.get(size);
                if (invisible != null && invisible) {
                    setS_hidden(true);
                } else {
                    setS_hidden(false);
                    setTexture(getTextureSprite(true, size));
                }
            }
            // Recorded after every change, so the next crossing is measured from this zoom.
            facteurZoomCourant = facteurZoom;
        }
    }

    // journaliser : permet de tracer les logs
    public void calculerPositionALEcran(int xScroll, int yScroll, float facteurZoom, boolean journaliser) {
        if (moteurGraphique.get() != null) {
            if (journaliser) {
                StickyApp.log(MoteurGraphique.LOG_TAG, "MoteurGraphique - ", "calculerPositionALEcran - xScroll, yScroll = " + xScroll + ", " + yScroll + " et fz = " + facteurZoom, false);
                StickyApp.log(MoteurGraphique.LOG_TAG, "MoteurGraphique - ", "calculerPositionALEcran - position du sprite sur le plateau : " + positionSurPlateau.getX() + ", " + positionSurPlateau.getY(), false);
            }

            updateTexturesIfNeeded(facteurZoom);

            SPoint coordonneesEcran = ConversionsCoordonnesUtil.coordonneesPlateauVersCoordonneesEcran(positionSurPlateau, deltaPourCentrerDsCase,
                    new SPoint(xScroll, yScroll), moteurGraphique.get().getAgrandissementRectSrcPlatFZ1(), facteurZoom);
            int positionFinaleXSurEcran = (int) (coordonneesEcran.getX() + deltaX/facteurZoom);
            int positionFinaleYSurEcran = (int) (coordonneesEcran.getY() + deltaY/facteurZoom);

            // si animation en cours
            if (spriteAnimationMouvement != null && spriteAnimationMouvement.isAnimationEnCours()) {
                // Keeps the animation's step sizes consistent with the new zoom before advancing
                // it.
                spriteAnimationMouvement.updateFacteurZoom(facteurZoom);
                if (!spriteAnimationMouvement.isAnimDeTeleportation()) {
                    // on ajoute le décalage par rapport à la case d'origine
                    positionFinaleXSurEcran += spriteAnimationMouvement.getDejaAnimeX();
                    positionFinaleYSurEcran += spriteAnimationMouvement.getDejaAnimeY();

                    // puis on ajoute le décalage lié à l'animation
                    SPoint deltapourAnim = spriteAnimationMouvement.animer();
                    positionFinaleXSurEcran += deltapourAnim.getX();
                    positionFinaleYSurEcran += deltapourAnim.getY();

                    // estVisibleALecran reads the position set on the previous call, because
                    // setPosition for this call comes later. A sprite that started off-screen
                    // keeps animating until it has been seen once.
                    if (!estVisibleALecran()) {
                        if (spriteAEteVisibleDurantAnimation && spriteAnimationMouvement.isAnimationEnCours()) {
                            spriteAnimationMouvement.forcerFinAnimation();
                        }
                    } else {
                        spriteAEteVisibleDurantAnimation = true;
                    }
                } else {
                    // first is a scale increment added to echelleAnimation, and second is a
                    // positional offset, of which half is applied.
                    Pair<Float, Float2> tailleEtPosAnim = spriteAnimationMouvement.animerTeleportation();
                    echelleAnimation = echelleAnimation + tailleEtPosAnim.first;

                    if (!spriteAnimationMouvement.isAnimationEnCours()) {
                        // taille arrondie en fin d'animation
                        echelleAnimation = Math.round(echelleAnimation);
                    }

                    // Compound assignment of a float into an int truncates: 100 + 3.5 gives 103.
                    positionFinaleXSurEcran += tailleEtPosAnim.second.x/2;
                    positionFinaleYSurEcran += tailleEtPosAnim.second.y/2;
                }
            }
            setPosition(positionFinaleXSurEcran, positionFinaleYSurEcran);
            if (journaliser) {
                StickyApp.log(MoteurGraphique.LOG_TAG, "MoteurGraphique - ", "calculerPositionALEcran - position calculée : " + positionFinaleXSurEcran + ", " + positionFinaleYSurEcran, false);
                StickyApp.log(MoteurGraphique.LOG_TAG, "MoteurGraphique - ", "calculerPositionALEcran - -- fin calcul --", false);
            }
        }
    }

    public float getEchelleAnimation() {
        return echelleAnimation;
    }

    public void setEchelleAnimation(float echelleAnimation) {
        this.echelleAnimation = echelleAnimation;
    }

    /**
     * Moves the sprite instantly without an animation or listener call; the screen follows on the
     * next positioning call.
     */
    public void teleporter(SPoint cible) {
        positionSurPlateau.setX(cible.getX());
        positionSurPlateau.setY(cible.getY());
    }

    /**
     * Distances are in pixels at zoom 1: moving from cell (2,3) to (3,3) with 64-pixel cells gives
     * deltaX 64 and deltaY 0. The previous animation and listener are discarded. The static
     * placement comes before the visibility snapshot so that the snapshot reflects the origin
     * cell.
     */
    private void setPositionSurPlateau(final SPoint cible, final float facteurZoom, final SpriteBaseDeplacementTermine listenerFinDeplacement, TypeMouvement typeMouvement, SpriteAnimationMouvement.VitesseDeplacementSrite vitesseDeplacement, TypeAnimationDeplacement typeAnimationDeplacement, SpriteAnimationMouvement.PhaseTeleportation phaseTeleportation) {
        MoteurGraphique moteurGraphique = this.moteurGraphique.get();
        if (moteurGraphique != null) {
            int deltaXEnCase = (cible.getX() - positionSurPlateau.getX())*MoteurGraphique.LARGEUR_CASE;
            int deltaYEnCase = (cible.getY() - positionSurPlateau.getY())*MoteurGraphique.HAUTEUR_CASE;

            // Reset first, so an unmatched case leaves no animation rather than the previous one.
            spriteAnimationMouvement = null;
            switch (typeAnimationDeplacement) {
                case Teleportation:
                    // The teleport animation is sized from the sprite dimensions and ignores the
                    // cell distance, typeMouvement and vitesseDeplacement.
                    spriteAnimationMouvement = new SpriteAnimationMouvement(phaseTeleportation, s_width, s_height, facteurZoom, moteurGraphique.getCurrentFrameRate(), SpriteSurPlateau.this);
                    break;
                case Choc:
                    // The sprite is passed both as the animated sprite and as the end listener.
                    spriteAnimationMouvement = new SpriteAnimationChoc(this, deltaXEnCase, deltaYEnCase, facteurZoom, moteurGraphique.getCurrentFrameRate(), vitesseDeplacement, this);
                    break;
                case Derapage:
                case DeplacementNormal:
                    spriteAnimationMouvement = new SpriteAnimationMouvement(deltaXEnCase, deltaYEnCase, facteurZoom, moteurGraphique.getCurrentFrameRate(), vitesseDeplacement, typeMouvement, this);
                    break;
                default:
                    break;
            }

            calculerPositionStatiqueALEcran(moteurGraphique.getReadOnlyBgScroll().getX(), moteurGraphique.getReadOnlyBgScroll().getY(), facteurZoom);

            spriteAEteVisibleDurantAnimation = estVisibleALecran();
            positionSurPlateauCible.setX(cible.getX());
            positionSurPlateauCible.setY(cible.getY());
            this.listenerFinDeplacement = listenerFinDeplacement;
        }
    }

    /**
     * The phase argument is used only when typeAnimationDeplacement is Teleportation.
     */
    public void setPositionSurPlateau(final SPoint cible, final float facteurZoom, final SpriteBaseDeplacementTermine listenerFinDeplacement, TypeMouvement typeMouvement, SpriteAnimationMouvement.VitesseDeplacementSrite vitesseDeplacement, TypeAnimationDeplacement typeAnimationDeplacement) {
        setPositionSurPlateau(cible, facteurZoom, listenerFinDeplacement, typeMouvement, vitesseDeplacement, typeAnimationDeplacement, SpriteAnimationMouvement.PhaseTeleportation.Disparition); // valeur par défaut, utilisée seulement pour une téléportation
    }

    /**
     * Always teleports; typeMouvement and vitesseDeplacement are not used by the teleport
     * animation.
     */
    public void setPositionSurPlateau(final SPoint cible, final float facteurZoom, final SpriteBaseDeplacementTermine listenerFinDeplacement, TypeMouvement typeMouvement, SpriteAnimationMouvement.VitesseDeplacementSrite vitesseDeplacement, SpriteAnimationMouvement.PhaseTeleportation phaseTeleportation) {
        setPositionSurPlateau(cible, facteurZoom, listenerFinDeplacement, typeMouvement, vitesseDeplacement, TypeAnimationDeplacement.Teleportation, phaseTeleportation);
    }

    /**
     * Starts a spin under a fixed key and disables collision; afterAnimation turns collision back
     * on once the spin stops.
     */
    public void declencherAnimationChocSurPlace() {
        addfixedAnimation(ANIMATION_CHOC_SUR_PLACE, new SpinAnimation(0.31415927f));
        setCollidable(false);
        setAfterAnimation(afterAnimation);
    }

    @Override
    public void draw() {
        // gestion animation choc sur place
        fixedAnimation(ANIMATION_CHOC_SUR_PLACE);
        super.draw();
    }

    /**
     * Stays installed while the spin is still animating, and removes itself only after restoring
     * collision; if no spin is registered, it does nothing.
     */
    DoAfterAnimation afterAnimation = new DoAfterAnimation() {
        @Override
        public void afterAnimation() {
            // une fois l'animation de choc sur place terminée, on réactive la collision du SpriteSurPlateau
            SpinAnimation anim = (SpinAnimation) getFixedAnimation(ANIMATION_CHOC_SUR_PLACE);
            if (anim != null) {
                if (!anim.animating) {
                    setCollidable(true);
                    setAfterAnimation(null);
                }
            }
        }
    };

    /**
     * Defaults to a normal move.
     */
    public void setPositionSurPlateau(final SPoint cible, final float facteurZoom, final SpriteBaseDeplacementTermine listenerFinDeplacement, TypeMouvement typeMouvement, SpriteAnimationMouvement.VitesseDeplacementSrite vitesseDeplacement) {
        setPositionSurPlateau(cible, facteurZoom, listenerFinDeplacement, typeMouvement, vitesseDeplacement, TypeAnimationDeplacement.DeplacementNormal);
    }

    public void setPositionSurPlateau(final SPoint cible, final float facteurZoom, final SpriteBaseDeplacementTermine listenerFinDeplacement, TypeMouvement typeMouvement) {
        // Defaults to the VitesseDeplacementSticky speed.
        setPositionSurPlateau(cible, facteurZoom, listenerFinDeplacement, typeMouvement, SpriteAnimationMouvement.VitesseDeplacementSrite.VitesseDeplacementSticky);
    }

    public SPoint getPositionSPoint() {
        // Truncates the float screen position to whole pixels.
        return new SPoint((int)getPosition().x, (int)getPosition().y);
    }

    @Override
    public void surMouvementTermine() {
        positionSurPlateau.setX(positionSurPlateauCible.getX());
        positionSurPlateau.setY(positionSurPlateauCible.getY());
        listenerFinDeplacement.surDeplacementTermine();
    }

    /**
     * True only between the start and the end of the horizontal part, independent of the vertical
     * axis.
     */
    public boolean mouvementHorizontalEnCours() {
        return spriteAnimationMouvement != null && !spriteAnimationMouvement.animationTermineeEnX() && spriteAnimationMouvement.animationDemareeEnX();
    }

    public boolean mouvementVerticalEnCours() {
        return spriteAnimationMouvement != null && !spriteAnimationMouvement.animationTermineeEnY() && spriteAnimationMouvement.animationDemareeEnY();
    }

    /**
     * Unlike the axis checks, this relies only on the animation's running flag.
     */
    public boolean animationEnCours() {
        return spriteAnimationMouvement != null && spriteAnimationMouvement.isAnimationEnCours();
    }

}
