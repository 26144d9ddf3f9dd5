/*
 * Draws and animates the top-bar block for the active player: a character icon, a turn-phase icon,
 * a name sign and a ranking bubble. The constructor builds the four sprites and places them at
 * fractions of the top menu's size. realTimeUpdate runs every frame: it moves the sprites along
 * any running vertical slide, detects a change of active player and sets the phase frame, while
 * occasionalUpdate refreshes the name, the rank and the bubble colour less often. A change of
 * player slides the block up out of view, then ApresDisparition swaps in the new player and slides
 * it back down, and ApresApparition ends the change. Selection events from
 * SelectionGraphiqueListener drive a zoom on the character icon.
 */
package com.alvabex.fantasyracing.moteurgraphique.menusuperieur;

import android.graphics.Color;
import android.renderscript.Float2;

import com.alvabex.fantasyracing.interfacesMoteurs.des.InfosTourCourant;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.jeu.selectiongraphique.SelectionGraphiqueListener;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSpriteAvecTexte;
import com.alvabex.fantasyracing.moteurgraphique.utils.SpritePathUtils;
import com.alvabex.fantasyracing.moteurgraphique.utils.animations.SMoveAnimationVerticaleParIntervalle;
import com.alvabex.fantasyracing.moteurgraphique.utils.animations.SZoomAnimationCentree;
import com.jalnoza.justweengine.anim.AnimType;
import com.jalnoza.justweengine.anim.DoAfterAnimationV2;
import com.jalnoza.justweengine.drawable.Sprite.BaseSprite;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;
import com.jalnoza.justweengine.engine.GameTexture;
import com.jalnoza.justweengine.utils.tools.DisplayUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MenuJoueurActif implements SelectionGraphiqueListener
{
    MoteurGraphique moteurGraphique;

    /**
     * Current vertical offset of the whole block during a slide; realTimeUpdate feeds it to
     * adjustPosition and stores the result each frame, and each slide start resets it.
     */
    Float2 deltaYAnimVerticale = null;
    /**
     * Non-null only while a slide is running or waiting for its end callback; realTimeUpdate skips
     * all slide work when it is null.
     */
    SMoveAnimationVerticaleParIntervalle animationVerticale = null;
    ApresApparition apresApparition;
    /**
     * Set when the slide-out ends with no active player, so the slide-in is started later by
     * realTimeUpdate once a player exists.
     */
    private boolean apparitionJoueurEnAttenteJoueurActif;
    ApresDisparition apresDisparition;
    ApresMvtBas apresMvtBas;
    /**
     * Records a selection received while no player was active, so realTimeUpdate can apply it when
     * a player appears.
     */
    private boolean selectionJoueurMaisJoueurActifNull = false;

    /**
     * End-of-slide-in callback: once the animation stops, it clears the change flag and the slide,
     * then re-applies the zoom if the new active player is the selected one, which
     * selectionnerJoueur refused to do during the change.
     */
    private class ApresApparition implements DoAfterAnimationV2
    {
        @Override
        public boolean afterAnimation(BaseSprite baseSprite, boolean animating)
        {
            boolean devenirInactif = false;
            // While the slide still runs, nothing changes and false is returned, so the caller
            // keeps polling each frame.
            if(!animating)
            {
                changementJoueurActifEnCours = false;
                animationVerticale = null;
                apresApparition = null;
                // Si sélectionné => sélectionner
                if(joueurActif != null && idJoueurSelectionne == joueurActif.getId())
                {
                    selectionnerJoueur();
                }
                devenirInactif = true;
            }
            return devenirInactif;
        }
    }

    /**
     * End-of-slide-out callback: once the block is out of view it starts the slide-in for the new
     * player, or parks the request in apparitionJoueurEnAttenteJoueurActif when there is none.
     */
    private class ApresDisparition implements DoAfterAnimationV2
    {
        @Override
        public boolean afterAnimation(BaseSprite baseSprite, boolean animating)
        {
            if(!animating)
            {
                if(joueurActif != null)
                {
                    declencherAnimationApparitionJoueurActif();
                }
                else
                {
                    apparitionJoueurEnAttenteJoueurActif = true;
                }
            }
            return false;
        }
    }

    /**
     * End-of-downward-move callback: when that move stops it starts an upward slide over the menu
     * height plus a fifth of it, hands over to ApresDisparition and restarts the offset at zero.
     */
    private class ApresMvtBas implements DoAfterAnimationV2
    {
        @Override
        public boolean afterAnimation(BaseSprite baseSprite, boolean animating)
        {
            if(!animating)
            {
                float velocity = vitessePourAnimApparitionDisparition(moteurGraphique.getCurrentFrameRate());
                // Distance example: hauteurMenuHaut 200 gives 200 + round(40) = 240 px, at the
                // same per-frame speed as a normal slide-out, with negative speed meaning upward.
                animationVerticale = new SMoveAnimationVerticaleParIntervalle(hauteurMenuHaut + Math.round(hauteurMenuHaut / 5.0f), (int)-velocity);
                apresMvtBas = null;
                apresDisparition = new ApresDisparition();
                deltaYAnimVerticale = new Float2(0, 0);
            }
            return false;
        }
    }

    // region ################ DATA ################
    private final int nbJoueurs;

    BandeauSuperieur bandeauSuperieur;

    // region ### SPRITE ICONE PERSO JOUEUR ACTIF ###
    private final SSprite spriteIconeJoueurActif;
    /**
     * Height of the top menu in px; it is both the slide distance and the base for every vertical
     * position and font size here.
     */
    int hauteurMenuHaut;
    private final int posXSpriteIcJoueurActif;
    private int posYSpriteIcJoueurActif;
    /**
     * Textures of character icons already loaded, keyed by icon type, so a player who becomes
     * active again reuses the texture instead of loading the asset twice.
     */
    private final Map<SpritesUtils.TypeSprites, GameTexture> mapTexturesIconesJoueurs;
    /**
     * Slide speeds in px per frame cached by frame rate, filled by
     * vitessePourAnimApparitionDisparition.
     */
    private final Map<Integer, Float> mapFPSVitesseAnimDispSprite;
    /**
     * Zoom speeds per frame cached by frame rate, filled by selectionnerJoueur.
     */
    private final Map<Integer, Float> mapFpsVitesseAnimSelection;
    // endregion

    // region ### SPRITE ICONE PHASES DU TOUR ###
    private final SSprite spriteIconePhasesDuTour;
    private final int posXSpriteIcPhasesDuTour;
    private int posYSpritesPhasesDuTour;
    // endregion

    // region ### SPRITE ICONE PANCARTE ###
    private final SSpriteAvecTexte spriteIconePancarte;
    private final int posXSpritePancarte;
    private int posYSpritePancarte;
    // endregion

    // region ### SPRITE ICONE BULLE CLASSEMENT ###
    private final SSpriteAvecTexte spriteIconeBulleClassement;
    /**
     * The three bubble backgrounds are loaded once in the constructor and only swapped by
     * occasionalUpdate according to the rank third.
     */
    private final GameTexture textureFondRouge;
    private final GameTexture textureFondVert;
    private final GameTexture textureFondBleu;
    private final int posXSpriteBulleClassement;
    private int posYSpriteBulleClassement;
    // endregion

    private Joueur joueurActif;
    private boolean changementJoueurActifEnCours;
    /**
     * Player whose name and rank are shown; it only becomes joueurActif when the slide-in starts,
     * so the old player's data stays visible while the block slides out.
     */
    private Joueur joueurDontOnAfficheLesInfos;
    /**
     * Id of the selected player, or -1 when none is selected.
     */
    private long idJoueurSelectionne = -1L;
    // endregion

    // region ################ CONSTANTES ################
    // region ### JOUEUR ACTIF ###
    private final static float PCT_LARGEUR_IC_JOUEUR_ACTIF = 0.1125f;
    /**
     * Positions are fractions of the menu width (X) or height (Y); for example a menu 1000 px wide
     * puts the icon at round(255.5) = 256 px.
     */
    private final static float POS_X_SPRITE_IC_JOUEUR_ACTIF = 0.2555f;
    private final static float POS_Y_SPRITE_IC_JOUEUR_ACTIF = 0.2883f;
    // endregion

    // region ### PHASE DU TOUR ###
    private final static float PCT_LARGEUR_IC_PHASES_DU_TOUR = 0.166f;
    private final static float RAPPORT_HAUTEUR_LARGEUR_IC_PHASES_DU_TOUR = 0.50f;
    private final static float POS_X_SPRITE_PHASES_DU_TOUR = 0.233f;
    private final static float POS_Y_SPRITE_PHASES_DU_TOUR = -0.027f;
    // endregion

    // region ### PANCARTE AVEC NOM DU JOUEUR ###
    private final static float PCT_LARGEUR_IC_PANCARTE = 0.1597f;
    private final static float RAPPORT_HAUTEUR_LARGEUR_IC_PANCARTE = 0.5479f;
    private final static float POS_X_SPRITE_IC_PANCARTE = 0.2306f;
    private final static float POS_Y_SPRITE_IC_PANCARTE = 0.6516f;
    // endregion

    // region ### BULLE AVEC CLASSEMENT JOUEUR ACTIF ###
    private final static float PCT_LARGEUR_IC_BULLE_CLSST = 0.0757f;
    private final static float RAPPORT_HAUTEUR_LARGEUR_IC_BULLE_CLSST = 0.9931f;
    private final static float POS_X_SPRITE_IC_BULLE_CLSST = 0.275f;
    private final static float POS_Y_SPRITE_IC_BULLE_CLSST = 0.141f;
    // endregion

    // region ### ANIMATIONS ###
    private final static float RAPPORT_HAUTEUR_LARGEUR_IC_FOND_NB_TOURS = 1.00f;
    /**
     * Length of a full slide in or out; vitessePourAnimApparitionDisparition turns it into a
     * per-frame speed.
     */
    private final static int DUREE_ANIM_APP_DISP_SPRITE_MS = 500;
    // endregion
    // endregion

    public MenuJoueurActif(MoteurGraphique moteurGraphique, BandeauSuperieur bandeauSuperieur)
    {
        this.moteurGraphique = moteurGraphique;
        // Registers for selection events before any sprite exists, so the listener methods must
        // cope with the sprites' state at that time.
        moteurGraphique.enregistrerListenerSelectionGraphique(this);
        // Player count read once; occasionalUpdate splits the ranking into thirds with it.
        nbJoueurs = moteurGraphique.recupererListeJoueurs().size();
        this.bandeauSuperieur = bandeauSuperieur;
        int largeurMenuHaut = bandeauSuperieur.getLargeurMenuBase();
        hauteurMenuHaut = bandeauSuperieur.getHauteurMenu();

        mapTexturesIconesJoueurs = new HashMap<>();
        mapFpsVitesseAnimSelection = new HashMap<>();
        mapFPSVitesseAnimDispSprite = new HashMap<>();
        changementJoueurActifEnCours = false;
        // The starting player may be null; each sprite below is then created hidden, and the block
        // appears through the normal change path.
        joueurActif = moteurGraphique.getJoueurActif();
        joueurDontOnAfficheLesInfos = joueurActif;

        // region ### INIT SPRITE ICONE JOUEUR ACTIF ###
        int dimIcJoueurActif = Math.round(PCT_LARGEUR_IC_JOUEUR_ACTIF * largeurMenuHaut);
        posXSpriteIcJoueurActif = Math.round(POS_X_SPRITE_IC_JOUEUR_ACTIF * largeurMenuHaut);
        posYSpriteIcJoueurActif = Math.round(POS_Y_SPRITE_IC_JOUEUR_ACTIF * hauteurMenuHaut);
        GameTexture textureIconeJoueurActif = null;
        if(joueurActif != null)
        {
            SpritesUtils.TypeSprites typeSpriteIconeJoueurActif = SpritesUtils.iconePersonnageDepuisIdPersonnage(
                    joueurActif.getPersonnage().getId()
            );
            textureIconeJoueurActif = new GameTexture(moteurGraphique);
            // A failed asset load is passed to fatalError; the texture is still cached and used
            // afterwards.
            if (!textureIconeJoueurActif.loadFromAsset("images/" + SpritePathUtils.computeImgPath(typeSpriteIconeJoueurActif))){
                moteurGraphique.fatalError("Error loading sprite");
            }
            mapTexturesIconesJoueurs.put(typeSpriteIconeJoueurActif, textureIconeJoueurActif);
        }
        spriteIconeJoueurActif = moteurGraphique.creerStickySSprite(
            -1,
            dimIcJoueurActif, dimIcJoueurActif,
            FrameType.COMMON,
            SpritesUtils.TypeSprites.AbstractIconeJoueur,
            textureIconeJoueurActif,
            SSprite.CoucheAffichage.ElementIHMHaut
        );
        spriteIconeJoueurActif.setPosition(posXSpriteIcJoueurActif, posYSpriteIcJoueurActif);
        // Without an active player there is no texture, so the icon is hidden instead of drawn
        // empty.
        if(textureIconeJoueurActif == null)
        {
            spriteIconeJoueurActif.setDisplayed(false);
        }
        // endregion

        // region ### INIT ICONE PHASES DU TOUR ###
        int largeurSpritePhasesDuTour = Math.round(PCT_LARGEUR_IC_PHASES_DU_TOUR * largeurMenuHaut);
        float hauteurspritePhasesDuTourFlottant = RAPPORT_HAUTEUR_LARGEUR_IC_PHASES_DU_TOUR * (float)largeurSpritePhasesDuTour;
        int hauteurSpritePhasesDuTour = Math.round(hauteurspritePhasesDuTourFlottant);
        posXSpriteIcPhasesDuTour = Math.round(POS_X_SPRITE_PHASES_DU_TOUR * largeurMenuHaut);
        posYSpritesPhasesDuTour = Math.round(POS_Y_SPRITE_PHASES_DU_TOUR * hauteurMenuHaut);
        GameTexture texturePhasesDuTour = new GameTexture(moteurGraphique);
        if (!texturePhasesDuTour.loadFromAsset("images/" + SpritesUtils.TypeSprites.IconePhasesTour.getImgAssociee())){
            moteurGraphique.fatalError("Error loading sprite");
        }
        spriteIconePhasesDuTour = moteurGraphique.creerStickySSprite(
            -1,
            largeurSpritePhasesDuTour, hauteurSpritePhasesDuTour,
            FrameType.COMMON,
            SpritesUtils.TypeSprites.IconePhasesTour,
            texturePhasesDuTour,
            SSprite.CoucheAffichage.ElementIHMHaut
        );
        spriteIconePhasesDuTour.setPosition(posXSpriteIcPhasesDuTour, posYSpritesPhasesDuTour);
        // Starting frame only; realTimeUpdate replaces it every frame with the frame of the
        // current phase.
        spriteIconePhasesDuTour.setFrame(3);
        if(joueurActif == null)
        {
            spriteIconePhasesDuTour.setDisplayed(false);
        }
        // endregion

        // region ### INIT ICONE PANCARTE ###
        int largeurSpritePancarte = Math.round(PCT_LARGEUR_IC_PANCARTE * largeurMenuHaut);
        float hauteurSpritePancarteFlottant = RAPPORT_HAUTEUR_LARGEUR_IC_PANCARTE * (float)largeurSpritePancarte;
        int hauteurSpritePancarte = Math.round(hauteurSpritePancarteFlottant);
        posXSpritePancarte = Math.round(POS_X_SPRITE_IC_PANCARTE * largeurMenuHaut);
        posYSpritePancarte = Math.round(POS_Y_SPRITE_IC_PANCARTE * hauteurMenuHaut);
        // Taille de police commune à la pancarte et à la bulle de classement
        int fontSizeTexteMenuHaut = Math.round(hauteurMenuHaut * 0.12f);
        int deltaYTextePancarte = Math.round(hauteurMenuHaut * 0.02f);
        GameTexture texturePancarteJoueurActif = new GameTexture(moteurGraphique);
        if (!texturePancarteJoueurActif.loadFromAsset("images/" + SpritesUtils.TypeSprites.PancarteJoueurActifMenuHaut.getImgAssociee())){
            moteurGraphique.fatalError("Error loading sprite");
        }
        spriteIconePancarte = moteurGraphique.creerSSpriteAvecTexte(
            -1,
            largeurSpritePancarte, hauteurSpritePancarte,
            FrameType.COMMON,
            SpritesUtils.TypeSprites.PancarteJoueurActifMenuHaut,
            texturePancarteJoueurActif,
            SSprite.CoucheAffichage.ElementIHMHautBas
        );
        spriteIconePancarte.setPosition(posXSpritePancarte, posYSpritePancarte);
        // A 2-degree tilt about the sprite's own centre, set through the two rotation-centre calls
        // that follow.
        spriteIconePancarte.setRotationAngle(2.0f);
        spriteIconePancarte.setRotationCenterX(largeurSpritePancarte / 2.0f);
        spriteIconePancarte.setRotationCenterY(hauteurSpritePancarte / 2.0f);
        spriteIconePancarte.setTypeface(bandeauSuperieur.getFaceHelgoland());
        spriteIconePancarte.setTextSize((int) DisplayUtils.px2sp(moteurGraphique, (float) fontSizeTexteMenuHaut));
        spriteIconePancarte.setAlignementVertical(SSpriteAvecTexte.VerticalAlign.MIDDLE_SINGLELINETEXT);
        spriteIconePancarte.setAlignementTexte(SSpriteAvecTexte.TextAlign.CENTER);
        spriteIconePancarte.setCouperTexteSurPlusieursLigne(false);
        // The name stays on one line and is cut to fit, as line wrapping is turned off just above.
        spriteIconePancarte.setTronquerTexte(true, 0.56f);
        spriteIconePancarte.setTextColor(Color.BLACK);
        // Negative margin shifts the text within the sign: 200 px of menu height gives round(4.0)
        // = 4, applied as -4.
        spriteIconePancarte.setDeltaMarginTopBottom(-deltaYTextePancarte);
        if(joueurActif != null)
        {
            spriteIconePancarte.ajouterTexteAAfficher(String.valueOf(joueurActif.getNom()));
        }
        else
        {
            spriteIconePancarte.setDisplayed(false);
        }
        // endregion

        // region ### INIT ICONE BULLE CLASSEMENT ###
        textureFondBleu = new GameTexture(moteurGraphique);
        if (!textureFondBleu.loadFromAsset("images/" + SpritesUtils.TypeSprites.BulleClassementBleuMenuHaut.getImgAssociee()))
        {
            moteurGraphique.fatalError("Error loading sprite");
        }
        textureFondRouge = new GameTexture(moteurGraphique);
        if (!textureFondRouge.loadFromAsset("images/" + SpritesUtils.TypeSprites.BulleClassementRougeMenuHaut.getImgAssociee()))
        {
            moteurGraphique.fatalError("Error loading sprite");
        }
        textureFondVert = new GameTexture(moteurGraphique);
        if (!textureFondVert.loadFromAsset("images/" + SpritesUtils.TypeSprites.BulleClassementVertMenuHaut.getImgAssociee()))
        {
            moteurGraphique.fatalError("Error loading sprite");
        }

        // 1000 px gives a width of round(75.7) = 76 and a height of round(0.9931 * 76) =
        // round(75.48) = 75.
        int largeurSpriteClassementJoueurActif = Math.round(PCT_LARGEUR_IC_BULLE_CLSST * largeurMenuHaut);
        float hauteurSpriteClassementJoueurActifFlottant = RAPPORT_HAUTEUR_LARGEUR_IC_BULLE_CLSST * largeurSpriteClassementJoueurActif;
        int hauteurSpriteClassementJoueurActif = Math.round(hauteurSpriteClassementJoueurActifFlottant);
        posXSpriteBulleClassement = Math.round(POS_X_SPRITE_IC_BULLE_CLSST * largeurMenuHaut);
        posYSpriteBulleClassement = Math.round(POS_Y_SPRITE_IC_BULLE_CLSST * hauteurMenuHaut);
        int deltaYTexteClassementJoueurActif = -Math.round(hauteurMenuHaut * 0.05f);
        // Created on the blue background; occasionalUpdate then picks among green, blue and red.
        spriteIconeBulleClassement = moteurGraphique.creerSSpriteAvecTexte(
            -1,
            largeurSpriteClassementJoueurActif, hauteurSpriteClassementJoueurActif,
            FrameType.COMMON,
            SpritesUtils.TypeSprites.BulleClassementBleuMenuHaut,
            textureFondBleu,
            SSprite.CoucheAffichage.ElementIHMHautHaut
        );
        spriteIconeBulleClassement.setPosition(posXSpriteBulleClassement, posYSpriteBulleClassement);
        spriteIconeBulleClassement.setTypeface(bandeauSuperieur.getFacePixelDigivolve());
        spriteIconeBulleClassement.setTextSize((int) DisplayUtils.px2sp(moteurGraphique, (float) fontSizeTexteMenuHaut));
        spriteIconeBulleClassement.setAlignementVertical(SSpriteAvecTexte.VerticalAlign.MIDDLE_SINGLELINETEXT);
        spriteIconeBulleClassement.setAlignementTexte(SSpriteAvecTexte.TextAlign.CENTER);
        spriteIconeBulleClassement.setCouperTexteSurPlusieursLigne(false);
        spriteIconeBulleClassement.setTronquerTexte(true, 0.98f);
        spriteIconeBulleClassement.setTextColor(Color.BLACK);
        spriteIconeBulleClassement.setDeltaMarginTopBottom(deltaYTexteClassementJoueurActif);
        if(joueurActif != null)
        {
            // At start the bubble shows the player's score; the first occasionalUpdate replaces it
            // with the rank.
            spriteIconeBulleClassement.ajouterTexteAAfficher(String.valueOf(joueurActif.getScore()));
        }
        else
        {
            spriteIconeBulleClassement.setDisplayed(false);
        }
        // endregion
    }

    /**
     * Shifts the stored base Y of all four sprites, not just their current position, so running
     * and later slides, which add their offset to these bases, keep the shift.
     */
    public void setDeltaYMenu(int deltaY)
    {
        posYSpriteIcJoueurActif += deltaY;
        posYSpritesPhasesDuTour += deltaY;
        posYSpriteBulleClassement += deltaY;
        posYSpritePancarte += deltaY;
        this.spriteIconePhasesDuTour.setPosition(posXSpriteIcPhasesDuTour, posYSpritesPhasesDuTour);
        this.spriteIconeJoueurActif.setPosition(posXSpriteIcJoueurActif, posYSpriteIcJoueurActif);
        this.spriteIconePancarte.setPosition(posXSpritePancarte, posYSpritePancarte);
        this.spriteIconeBulleClassement.setPosition(posXSpriteBulleClassement, posYSpriteBulleClassement);
    }

    /**
     * Marks each sprite as no longer alive; the menu must not be used after this.
     */
    public void nettoyerLesSprites()
    {
        spriteIconeJoueurActif.setAlive(false);
        spriteIconePhasesDuTour.setAlive(false);
        spriteIconePancarte.setAlive(false);
        spriteIconeBulleClassement.setAlive(false);
        spriteIconeBulleClassement.setAlive(false);
    }

    /**
     * Per-frame step. The order matters: the slide offset is applied first, then its end callbacks
     * may replace the slide or end the change, and only then is a new active player looked for.
     */
    public void realTimeUpdate()
    {
        // Animation verticale joueur actif
        if(animationVerticale != null)
        {
            // adjustPosition advances the offset by one frame; a slide-out starts at 0 and moves
            // up, a slide-in starts at -hauteurMenuHaut and moves down.
            deltaYAnimVerticale = ((SMoveAnimationVerticaleParIntervalle)animationVerticale).adjustPosition(deltaYAnimVerticale);
            spriteIconePancarte.setPositionY(posYSpritePancarte + deltaYAnimVerticale.y);
            spriteIconeBulleClassement.setPositionY(posYSpriteBulleClassement + deltaYAnimVerticale.y);
            spriteIconeJoueurActif.setPositionY(posYSpriteIcJoueurActif + deltaYAnimVerticale.y);
            spriteIconePhasesDuTour.setPositionY(posYSpritesPhasesDuTour + deltaYAnimVerticale.y);
            if(apresMvtBas != null)
            {
                // Each callback re-reads this.animationVerticale, so if an earlier callback in
                // this frame replaced the slide, the later one tests the replacement's animating
                // flag, not the finished one.
                apresMvtBas.afterAnimation(null, ((SMoveAnimationVerticaleParIntervalle)this.animationVerticale).animating);
            }
            if(apresDisparition != null)
            {
                apresDisparition.afterAnimation(null, ((SMoveAnimationVerticaleParIntervalle)this.animationVerticale).animating);
            }
            if(apresApparition != null)
            {
                apresApparition.afterAnimation(null, ((SMoveAnimationVerticaleParIntervalle)this.animationVerticale).animating);
            }
        }

        // Modification si changement joueur actif
        InfosTourCourant infosTourCourant = this.moteurGraphique.getInfosTourCourant();
        // Looking for a new player is suspended during a change, so a second change during a slide
        // waits until ApresApparition clears the flag.
        if(!changementJoueurActifEnCours)
        {
            // Kept to compare with the new player and to test whether the player leaving was the
            // selected one.
            Joueur joueurActifAvant = joueurActif;
             joueurActif = infosTourCourant.getJoueurActif();
            // A selection made while no player was active is applied as soon as one appears, if
            // the selected id is the new player's.
            if(joueurActif != null && selectionJoueurMaisJoueurActifNull)
            {
                selectionJoueurMaisJoueurActifNull = false;
                if(idJoueurSelectionne == joueurActif.getId())
                {
                    selectionnerJoueur();
                }
            }
            // First branch: a slide-in that was waiting for a player now starts, without going
            // through another slide-out.
            if(joueurActif != null && apparitionJoueurEnAttenteJoueurActif)
            {
                apparitionJoueurEnAttenteJoueurActif = false;
                declencherAnimationApparitionJoueurActif();
            }
            else if(joueurActif == null && joueurActifAvant != null) // Plus de joueur actif
            {
                deselectionnerJoueur();
            }
            else if(joueurActif != null && joueurActifAvant != joueurActif)
            {
                if(joueurActifAvant != null && idJoueurSelectionne == joueurActifAvant.getId())
                {
                    deselectionnerJoueur();
                }
                declencherChangementJoueurActif();
            }
        }

        // Mise à jour phase du tour
        int indexFrame = SpritesUtils.indexFramePhaseDuTour(infosTourCourant.getPhaseCourante());
        spriteIconePhasesDuTour.setFrame(indexFrame);
    }

    /**
     * Refreshes the name in upper case, the rank text and the bubble colour for the displayed
     * player; it does nothing while none is displayed.
     */
    public void occasionalUpdate()
    {
        if(joueurDontOnAfficheLesInfos != null)
        {
            int classement = moteurGraphique.getClassementJoueur(joueurDontOnAfficheLesInfos.getId());
            spriteIconePancarte.resetAndSetText(joueurDontOnAfficheLesInfos.getNom().toUpperCase(Locale.ROOT));
            spriteIconeBulleClassement.resetAndSetText(
                String.valueOf(
                    classement
                )
            );
            // 3 cas : premier tiers du classement, tiers du milieu, dernier tiers
            if(classement <= Math.floor(nbJoueurs / 3.0f))
            {
                spriteIconeBulleClassement.setTexture(textureFondVert);
            }
            else if(classement >= Math.floor((nbJoueurs * 2) / 3.0f) + 1)
            {
                spriteIconeBulleClassement.setTexture(textureFondRouge);
            }
            else
            {
                spriteIconeBulleClassement.setTexture(textureFondBleu);
            }
        }
    }

    /**
     * Starts the slide-out: the change flag stops the detection in realTimeUpdate, and negative
     * speed moves the block up by the menu height from offset 0.
     */
    private void declencherChangementJoueurActif()
    {
        changementJoueurActifEnCours = true;
        float velocity = vitessePourAnimApparitionDisparition(moteurGraphique.getCurrentFrameRate());
        animationVerticale = new SMoveAnimationVerticaleParIntervalle(hauteurMenuHaut, (int)-velocity);
        apresDisparition = new ApresDisparition();
        deltaYAnimVerticale = new Float2(0, 0);
    }

    /**
     * Starts the slide-in: the displayed player becomes the active one, the icon texture is
     * fetched from the cache or loaded, and all four sprites are shown again, including those
     * hidden at start.
     */
    private void declencherAnimationApparitionJoueurActif()
    {
        SpritesUtils.TypeSprites newType = SpritesUtils.iconePersonnageDepuisIdPersonnage(
            (joueurDontOnAfficheLesInfos = joueurActif).getPersonnage().getId()
        );
        if(!mapTexturesIconesJoueurs.containsKey(newType))
        {
            GameTexture textureJoueurActif = new GameTexture(moteurGraphique);
            if (!textureJoueurActif.loadFromAsset("images/" + SpritePathUtils.computeImgPath(newType))){
                moteurGraphique.fatalError("Error loading sprite");
            }
            mapTexturesIconesJoueurs.put(newType, textureJoueurActif);
        }
        spriteIconeJoueurActif.setTexture(mapTexturesIconesJoueurs.get(newType));
        spriteIconeJoueurActif.setDisplayed(true);
        spriteIconePhasesDuTour.setDisplayed(true);
        spriteIconePancarte.setDisplayed(true);
        spriteIconeBulleClassement.setDisplayed(true);
        float velocity = vitessePourAnimApparitionDisparition(moteurGraphique.getCurrentFrameRate());
        animationVerticale = new SMoveAnimationVerticaleParIntervalle(hauteurMenuHaut, (int)velocity);
        // The block starts one menu height above its base and moves down with positive speed back
        // to offset 0.
        deltaYAnimVerticale = new Float2(0, -hauteurMenuHaut);
        // Removes the slide-out callback so it is not called again with this new slide.
        apresDisparition = null;
        apresApparition = new ApresApparition();
        // Another ApresApparition instance is also attached to the icon sprite's own animation
        // hook, apart from the one polled by realTimeUpdate.
        spriteIconeJoueurActif.setAfterAnimationV2(new ApresApparition());
    }

    /**
     * Per-frame speed from the frame rate: 200 px at 60 FPS takes 60 * 500 / 1000 = 30 frames, so
     * about 6.67 px per frame; callers cast it to int, which gives 6.
     */
    private float vitessePourAnimApparitionDisparition(int currentFPS)
    {
        // v = distance (en px) / temps (en frames)
        // temps en frames = fréquence FPS (en frame par sec) * DUREE_ANIM_APP_DISP_SPRITE_MS / 1000
        float velocity;
        if(mapFPSVitesseAnimDispSprite.containsKey(currentFPS))
        {
            velocity = mapFPSVitesseAnimDispSprite.get(currentFPS);
        }
        else
        {
            velocity = (hauteurMenuHaut * 1) / ((currentFPS * DUREE_ANIM_APP_DISP_SPRITE_MS) / 1000.0f);
            mapFPSVitesseAnimDispSprite.put(
                    currentFPS,
                    velocity
            );
        }
        return velocity;
    }

    /**
     * Returns true, after asking the engine to show the active player's contextual info, only when
     * a player is active and the point falls inside one of the four sprites; otherwise the click
     * is left to others.
     */
    public boolean clic(SPoint point)
    {
        if(
                joueurActif == null ||
                !(
                    spriteIconeJoueurActif.contientPoint(point) ||
                    spriteIconePancarte.contientPoint(point) ||
                    spriteIconeBulleClassement.contientPoint(point) ||
                    spriteIconePhasesDuTour.contientPoint(point)
                )
        )
        {
            return false;
        }
        else
        {
            moteurGraphique.afficherInfoscontextuellesJoueur(joueurActif.getId(), true);
            return true;
        }
    }

    /**
     * Clears the selection id as well as the zoom; removing the zoom restores scale 1 and the base
     * position, which the centred zoom may have moved.
     */
    @Override
    public void surDeselectionJoueur()
    {
        idJoueurSelectionne = -1;
        spriteIconeJoueurActif.clearAnimation(AnimType.ZOOM);
        spriteIconeJoueurActif.setScale(1.0f);
        spriteIconeJoueurActif.setPosition(posXSpriteIcJoueurActif, posYSpriteIcJoueurActif);
    }

    @Override
    public void surSelectionJoueur(long idJoueur)
    {
        idJoueurSelectionne = idJoueur;
        if(joueurActif == null)
        {
            selectionJoueurMaisJoueurActifNull = true;
        }
        if(joueurActif != null && joueurActif.getId() == idJoueur)
        {
            selectionnerJoueur();
        }
        else
        {
            deselectionnerJoueur();
        }
    }

    /**
     * Removes only the zoom and keeps idJoueurSelectionne, so the selection can come back when
     * that player is active again.
     */
    private void deselectionnerJoueur()
    {
        spriteIconeJoueurActif.clearAnimation(AnimType.ZOOM);
        spriteIconeJoueurActif.setScale(1.0f);
        spriteIconeJoueurActif.setPosition(posXSpriteIcJoueurActif, posYSpriteIcJoueurActif);
    }

    /**
     * Ignored while a change is in progress, since the icon is sliding; ApresApparition calls it
     * again at the end if the selection still matches.
     */
    private void selectionnerJoueur()
    {
        if(!changementJoueurActifEnCours)
        {
            // Resets any previous zoom first, so repeated selections do not stack animations.
            spriteIconeJoueurActif.clearAnimation(AnimType.ZOOM);
            spriteIconeJoueurActif.setScale(1.0f);
            spriteIconeJoueurActif.setPosition(posXSpriteIcJoueurActif, posYSpriteIcJoueurActif);

            // Animation pour que sprite fasse la taille souhaitée avant la fin de l'animation
            float velocity;
            float maxSize = 1.15f;
            int duree = 400; // ms
            int currentFPS = moteurGraphique.getCurrentFrameRate();
            if(mapFpsVitesseAnimSelection.containsKey(currentFPS))
            {
                velocity = mapFpsVitesseAnimSelection.get(currentFPS);
            }
            else
            {
                // v = amplitude du zoom / nombre de frames de l'animation
                velocity = 0.15f / Math.round(currentFPS * duree / 1000.0f);
                mapFpsVitesseAnimSelection.put(
                        currentFPS,
                        velocity
                );
            }
            spriteIconeJoueurActif.addAnimation(
                new SZoomAnimationCentree(
                    1, maxSize,
                    velocity,
                    spriteIconeJoueurActif,
                    true
                )
            );
        }
    }

    /**
     * Team and obstacle selections do not change this menu, so these listener methods are empty.
     */
    @Override
    public void surSelectionEquipe(long idEquipe)
    {

    }

    @Override
    public void surDeselectionEquipe()
    {

    }

    @Override
    public void surSelectionObstacle(long idObstacle, SPoint point)
    {

    }

    @Override
    public void surDeselectionObstacle()
    {

    }

}
