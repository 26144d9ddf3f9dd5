/*
 * Keeps pools of reusable board sprites that play one-shot shock animations (big shock, small
 * shock, five contamination variants, lightning), plus a full-screen storm background. The
 * constructor loads every texture and pre-builds the pools. afficherChocSurCase takes the first
 * hidden sprite of the pool for the requested type, creating and appending one when all are busy,
 * then places it on a board cell and shows it. calculerPositionDesSpritesALEcran must then run
 * each frame to project the displayed sprites onto the screen and drive their animation. When an
 * animation ends without being stopped, ApresAnimChoc hides and rewinds the sprite, may notify the
 * engine that an awaited shock is over, and hides the storm once no lightning sprite remains
 * displayed.
 */
package com.alvabex.fantasyracing.moteurgraphique.chocs;

import com.alvabex.fantasyracing.interfacesMoteurs.chocs.TypeAnimationChoc;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpriteSurPlateau;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.jalnoza.justweengine.anim.BaseAnim;
import com.jalnoza.justweengine.anim.DoAfterAnimationV2;
import com.jalnoza.justweengine.anim.FrameAnimation;
import com.jalnoza.justweengine.drawable.Sprite.BaseSprite;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;
import com.jalnoza.justweengine.engine.GameTexture;
import com.jalnoza.justweengine.info.UIdefaultData;

import java.util.ArrayList;
import java.util.List;

public class GestionnaireSpritesAnimationChocs {
    /**
     * Engine used to load textures, create sprites, read the scroll and zoom, and receive
     * surAnimationChocTerminee once an awaited shock has finished.
     */
    private final MoteurGraphique moteurGraphique;
    /**
     * Set when a caller asks the engine to wait for a shock. It is shared by every pool, so the
     * first shock animation of any type that ends unstopped after it is set clears it and sends
     * the single notification, whichever sprite that is.
     */
    boolean moteurGraphiqueEnAttente;

    /**
     * One pool per animation kind, and a sprite counts as free exactly when it is not displayed.
     * Pools only grow, because afficherChocSurCase appends when none is free and nothing here
     * removes a sprite.
     */
    private final List<SpriteSurPlateau> listeSpritesAnimGrosChocs, listeSpritesAnimPetitsChocs, listeSpritesAnimPestiferation,
            listeSpritesAnimPestiferationHaut, listeSpritesAnimPestiferationBas, listeSpritesAnimPestiferationDroite,
            listeSpritesAnimPestiferationGauche, listeSpritesAnimFoudre;
    /**
     * One texture per kind, loaded once in the constructor and shared by every sprite of the
     * matching pool, including sprites added to a pool later.
     */
    GameTexture textureGrosChoc, texturePetitChoc,
            textureExplosionPestiferation, textureExplosionPestiferationHaut, textureExplosionPestiferationBas,
            textureExplosionPestiferationDroite, textureExplosionPestiferationGauche,
            textureFoudroiement, textureFondOrage;
    /**
     * Sticky sprite that covers the whole screen, shown only while lightning plays; it is placed
     * at 0,0 once and never projected through the board scroll or zoom.
     */
    SSprite spriteFondOrage;

    /**
     * Single key under which every sprite stores its frame animation. Adding, playing and
     * rewinding in ApresAnimChoc all look the animation up by this key, so they must keep using
     * the same value.
     */
    private static final String ID_ANIM_CHOC = "CHOC";

    /**
     * nombreChocs sizes the first pools: with nombreChocs = 4 there are 9 big-shock and 9
     * small-shock sprites and 3 lightning sprites. With nombreChocs of 1 or less the lightning
     * loop runs zero times, so that pool starts empty and fills on demand. Each contamination pool
     * always starts with 2 sprites.
     */
    public GestionnaireSpritesAnimationChocs(MoteurGraphique moteurGraphique, int nombreChocs) {
        this.moteurGraphique = moteurGraphique;
        listeSpritesAnimGrosChocs = new ArrayList<>();
        listeSpritesAnimPetitsChocs = new ArrayList<>();
        listeSpritesAnimPestiferation = new ArrayList<>();
        listeSpritesAnimPestiferationHaut = new ArrayList<>();
        listeSpritesAnimPestiferationBas = new ArrayList<>();
        listeSpritesAnimPestiferationDroite = new ArrayList<>();
        listeSpritesAnimPestiferationGauche = new ArrayList<>();
        listeSpritesAnimFoudre = new ArrayList<>();


        // Each texture loads from "images/" plus the file of its sprite type. On failure
        // moteurGraphique.fatalError is called, and the constructor itself carries on to its next
        // statement rather than returning.
        textureGrosChoc = new GameTexture(moteurGraphique);
        if (!textureGrosChoc.loadFromAsset("images/" + SpritesUtils.TypeSprites.AnimationChoc.getImgAssociee())) {
            moteurGraphique.fatalError("Error loading sprite");
        }
        texturePetitChoc = new GameTexture(moteurGraphique);
        if (!texturePetitChoc.loadFromAsset("images/" + SpritesUtils.TypeSprites.AnimationPetitChoc.getImgAssociee())) {
            moteurGraphique.fatalError("Error loading sprite");
        }
        textureExplosionPestiferation = new GameTexture(moteurGraphique);
        if (!textureExplosionPestiferation.loadFromAsset("images/" + SpritesUtils.TypeSprites.AnimationPestiferation.getImgAssociee())) {
            moteurGraphique.fatalError("Error loading sprite");
        }
        textureExplosionPestiferationHaut = new GameTexture(moteurGraphique);
        if (!textureExplosionPestiferationHaut.loadFromAsset("images/" + SpritesUtils.TypeSprites.AnimationPestiferationHaut.getImgAssociee())) {
            moteurGraphique.fatalError("Error loading sprite");
        }
        textureExplosionPestiferationBas = new GameTexture(moteurGraphique);
        if (!textureExplosionPestiferationBas.loadFromAsset("images/" + SpritesUtils.TypeSprites.AnimationPestiferationBas.getImgAssociee())) {
            moteurGraphique.fatalError("Error loading sprite");
        }
        textureExplosionPestiferationDroite = new GameTexture(moteurGraphique);
        if (!textureExplosionPestiferationDroite.loadFromAsset("images/" + SpritesUtils.TypeSprites.AnimationPestiferationDroite.getImgAssociee())) {
            moteurGraphique.fatalError("Error loading sprite");
        }
        textureExplosionPestiferationGauche = new GameTexture(moteurGraphique);
        if (!textureExplosionPestiferationGauche.loadFromAsset("images/" + SpritesUtils.TypeSprites.AnimationPestiferationGauche.getImgAssociee())) {
            moteurGraphique.fatalError("Error loading sprite");
        }
        textureFoudroiement = new GameTexture(moteurGraphique);
        if (!textureFoudroiement.loadFromAsset("images/" + SpritesUtils.TypeSprites.AnimationFoudre.getImgAssociee())) {
            moteurGraphique.fatalError("Error loading sprite");
        }
        textureFondOrage = new GameTexture(moteurGraphique);
        if (!textureFondOrage.loadFromAsset("images/" + SpritesUtils.TypeSprites.AnimationOrage.getImgAssociee())) {
            moteurGraphique.fatalError("Error loading sprite");
        }

        // Sized to the screen from UIdefaultData and drawn on layer MilieurIntermediaire_M1, while
        // every shock sprite below uses MilieurHaut.
        spriteFondOrage = moteurGraphique.creerStickySSprite(-1L, UIdefaultData.screenWidth, UIdefaultData.screenHeight, FrameType.COMMON, SpritesUtils.TypeSprites.AnimationOrage, textureFondOrage, SSprite.CoucheAffichage.MilieurIntermediaire_M1);
        spriteFondOrage.setPosition(0, 0);
        spriteFondOrage.setDisplayed(false);
        // The per-frame delay is the total duration divided by the frame count in integer
        // milliseconds: 1000 ms over 8 frames gives 125 ms per frame, and 1000 ms over 12 frames
        // gives 83 ms, dropping the remainder. Every sprite built below uses the same formula with
        // its own type.
        spriteFondOrage.addfixedAnimation(ID_ANIM_CHOC, new FrameAnimation(0, SpritesUtils.TypeSprites.AnimationOrage.getNbFramesTotal() - 1, 1, SpritesUtils.TypeSprites.AnimationOrage.getDureeAnimMs() / SpritesUtils.TypeSprites.AnimationOrage.getNbFramesTotal(), false));


        // Sprites are built hidden in advance, so the first shocks reuse them instead of creating
        // sprites in the middle of a game.
        for (int i = 0; i < nombreChocs + 5; i++) {
            SpriteSurPlateau spriteSurPlateauAnimation = moteurGraphique.creerSpriteSurPlateau(-1L, FrameType.COMMON, SpritesUtils.TypeSprites.AnimationChoc, textureGrosChoc, SSprite.CoucheAffichage.MilieurHaut);
            spriteSurPlateauAnimation.setDisplayed(false);
            spriteSurPlateauAnimation.addfixedAnimation(ID_ANIM_CHOC, new FrameAnimation(0, SpritesUtils.TypeSprites.AnimationChoc.getNbFramesTotal() - 1, 1, SpritesUtils.TypeSprites.AnimationChoc.getDureeAnimMs() / SpritesUtils.TypeSprites.AnimationChoc.getNbFramesTotal(), false));
            listeSpritesAnimGrosChocs.add(spriteSurPlateauAnimation);

            SpriteSurPlateau spriteSurPlateauPetitChoc = moteurGraphique.creerSpriteSurPlateau(-1L, FrameType.COMMON, SpritesUtils.TypeSprites.AnimationPetitChoc, texturePetitChoc, SSprite.CoucheAffichage.MilieurHaut);
            spriteSurPlateauPetitChoc.setDisplayed(false);
            spriteSurPlateauPetitChoc.addfixedAnimation(ID_ANIM_CHOC, new FrameAnimation(0, SpritesUtils.TypeSprites.AnimationPetitChoc.getNbFramesTotal() - 1, 1, SpritesUtils.TypeSprites.AnimationPetitChoc.getDureeAnimMs() / SpritesUtils.TypeSprites.AnimationPetitChoc.getNbFramesTotal(), false));
            listeSpritesAnimPetitsChocs.add(spriteSurPlateauPetitChoc);
        }

        // Gives nombreChocs - 1 lightning sprites, and none when nombreChocs is 1 or less.
        for (int i = 0; i < nombreChocs - 1; i++) {
            SpriteSurPlateau spriteSurPlateauAnimationFoudre = moteurGraphique.creerSpriteSurPlateau(-1L, FrameType.COMMON, SpritesUtils.TypeSprites.AnimationFoudre, textureFoudroiement, SSprite.CoucheAffichage.MilieurHaut);
            spriteSurPlateauAnimationFoudre.setDisplayed(false);
            spriteSurPlateauAnimationFoudre.addfixedAnimation(ID_ANIM_CHOC, new FrameAnimation(0, SpritesUtils.TypeSprites.AnimationFoudre.getNbFramesTotal() - 1, 1, SpritesUtils.TypeSprites.AnimationFoudre.getDureeAnimMs() / SpritesUtils.TypeSprites.AnimationFoudre.getNbFramesTotal(), false));
            listeSpritesAnimFoudre.add(spriteSurPlateauAnimationFoudre);
        }


        // Each pass adds one sprite to each of the five contamination pools, so every pool starts
        // with 2.
        for (int i = 0; i < 2; i++) {
            SpriteSurPlateau spriteSurPlateauAnimationPestiferation = moteurGraphique.creerSpriteSurPlateau(-1L, FrameType.COMMON, SpritesUtils.TypeSprites.AnimationPestiferation, textureExplosionPestiferation, SSprite.CoucheAffichage.MilieurHaut);
            spriteSurPlateauAnimationPestiferation.setDisplayed(false);
            spriteSurPlateauAnimationPestiferation.addfixedAnimation(ID_ANIM_CHOC, new FrameAnimation(0, SpritesUtils.TypeSprites.AnimationPestiferation.getNbFramesTotal() - 1, 1, SpritesUtils.TypeSprites.AnimationPestiferation.getDureeAnimMs() / SpritesUtils.TypeSprites.AnimationPestiferation.getNbFramesTotal(), false));
            listeSpritesAnimPestiferation.add(spriteSurPlateauAnimationPestiferation);

            SpriteSurPlateau spriteSurPlateauAnimationPestiferationHaut = moteurGraphique.creerSpriteSurPlateau(-1L, FrameType.COMMON, SpritesUtils.TypeSprites.AnimationPestiferationHaut, textureExplosionPestiferationHaut, SSprite.CoucheAffichage.MilieurHaut);
            spriteSurPlateauAnimationPestiferationHaut.setDisplayed(false);
            spriteSurPlateauAnimationPestiferationHaut.addfixedAnimation(ID_ANIM_CHOC, new FrameAnimation(0, SpritesUtils.TypeSprites.AnimationPestiferationHaut.getNbFramesTotal() - 1, 1, SpritesUtils.TypeSprites.AnimationPestiferationHaut.getDureeAnimMs() / SpritesUtils.TypeSprites.AnimationPestiferationHaut.getNbFramesTotal(), false));
            listeSpritesAnimPestiferationHaut.add(spriteSurPlateauAnimationPestiferationHaut);

            SpriteSurPlateau spriteSurPlateauAnimationPestiferationBas = moteurGraphique.creerSpriteSurPlateau(-1L, FrameType.COMMON, SpritesUtils.TypeSprites.AnimationPestiferationBas, textureExplosionPestiferationBas, SSprite.CoucheAffichage.MilieurHaut);
            spriteSurPlateauAnimationPestiferationBas.setDisplayed(false);
            spriteSurPlateauAnimationPestiferationBas.addfixedAnimation(ID_ANIM_CHOC, new FrameAnimation(0, SpritesUtils.TypeSprites.AnimationPestiferationBas.getNbFramesTotal() - 1, 1, SpritesUtils.TypeSprites.AnimationPestiferationBas.getDureeAnimMs() / SpritesUtils.TypeSprites.AnimationPestiferationBas.getNbFramesTotal(), false));
            listeSpritesAnimPestiferationBas.add(spriteSurPlateauAnimationPestiferationBas);

            SpriteSurPlateau spriteSurPlateauAnimationPestiferationDroite = moteurGraphique.creerSpriteSurPlateau(-1L, FrameType.COMMON, SpritesUtils.TypeSprites.AnimationPestiferationDroite, textureExplosionPestiferationDroite, SSprite.CoucheAffichage.MilieurHaut);
            spriteSurPlateauAnimationPestiferationDroite.setDisplayed(false);
            spriteSurPlateauAnimationPestiferationDroite.addfixedAnimation(ID_ANIM_CHOC, new FrameAnimation(0, SpritesUtils.TypeSprites.AnimationPestiferationDroite.getNbFramesTotal() - 1, 1, SpritesUtils.TypeSprites.AnimationPestiferationDroite.getDureeAnimMs() / SpritesUtils.TypeSprites.AnimationPestiferationDroite.getNbFramesTotal(), false));
            listeSpritesAnimPestiferationDroite.add(spriteSurPlateauAnimationPestiferationDroite);

            SpriteSurPlateau spriteSurPlateauAnimationPestiferationGauche = moteurGraphique.creerSpriteSurPlateau(-1L, FrameType.COMMON, SpritesUtils.TypeSprites.AnimationPestiferationGauche, textureExplosionPestiferationGauche, SSprite.CoucheAffichage.MilieurHaut);
            spriteSurPlateauAnimationPestiferationGauche.setDisplayed(false);
            spriteSurPlateauAnimationPestiferationGauche.addfixedAnimation(ID_ANIM_CHOC, new FrameAnimation(0, SpritesUtils.TypeSprites.AnimationPestiferationGauche.getNbFramesTotal() - 1, 1, SpritesUtils.TypeSprites.AnimationPestiferationGauche.getDureeAnimMs() / SpritesUtils.TypeSprites.AnimationPestiferationGauche.getNbFramesTotal(), false));
            listeSpritesAnimPestiferationGauche.add(spriteSurPlateauAnimationPestiferationGauche);
        }
    }

    /**
     * Shorthand for a big shock that does not make the engine wait.
     */
    public void afficherChocSurCase(SPoint caseChoc) {
        afficherChocSurCase(caseChoc, TypeAnimationChoc.Choc, false);
    }

    /**
     * Picks the pool, texture and sprite type that match typeAnimationChoc, reuses or creates a
     * sprite, moves it onto caseChoc and shows it. The animation itself only advances when
     * calculerPositionDesSpritesALEcran is called.
     */
    public void afficherChocSurCase(SPoint caseChoc, TypeAnimationChoc typeAnimationChoc, boolean moteurGraphiqueEnAttente) {
        // OR-ing rather than assigning keeps a wait requested earlier and not yet answered: a
        // later call with false leaves the flag true.
        this.moteurGraphiqueEnAttente |= moteurGraphiqueEnAttente;
        List<SpriteSurPlateau> listeSprite;
        GameTexture gameTexture;
        SpritesUtils.TypeSprites typeSprite;
        // First sprite of the pool that is not currently displayed, or null if all are busy
        SpriteSurPlateau spriteTrouve = null;
        // The default branch repeats the Choc branch, so any other enum value shows a big shock.
        switch (typeAnimationChoc) {
            case Choc:
                listeSprite = listeSpritesAnimGrosChocs;
                for (SpriteSurPlateau sprite : listeSprite) {
                    if(!sprite.getDisplayed()) {
                        spriteTrouve = sprite;
                        break;
                    }
                }
                gameTexture = textureGrosChoc;
                typeSprite = SpritesUtils.TypeSprites.AnimationChoc;
                break;
            case Pestiferation:
                listeSprite = listeSpritesAnimPestiferation;
                for (SpriteSurPlateau sprite : listeSprite) {
                    if(!sprite.getDisplayed()) {
                        spriteTrouve = sprite;
                        break;
                    }
                }
                gameTexture = textureExplosionPestiferation;
                typeSprite = SpritesUtils.TypeSprites.AnimationPestiferation;
                break;
            case PestiferationHaut:
                listeSprite = listeSpritesAnimPestiferationHaut;
                for (SpriteSurPlateau sprite : listeSprite) {
                    if(!sprite.getDisplayed()) {
                        spriteTrouve = sprite;
                        break;
                    }
                }
                gameTexture = textureExplosionPestiferationHaut;
                typeSprite = SpritesUtils.TypeSprites.AnimationPestiferationHaut;
                break;
            case PestiferationBas:
                listeSprite = listeSpritesAnimPestiferationBas;
                for (SpriteSurPlateau sprite : listeSprite) {
                    if(!sprite.getDisplayed()) {
                        spriteTrouve = sprite;
                        break;
                    }
                }
                gameTexture = textureExplosionPestiferationBas;
                typeSprite = SpritesUtils.TypeSprites.AnimationPestiferationBas;
                break;
            case PestiferationGauche:
                listeSprite = listeSpritesAnimPestiferationGauche;
                for (SpriteSurPlateau sprite : listeSprite) {
                    if(!sprite.getDisplayed()) {
                        spriteTrouve = sprite;
                        break;
                    }
                }
                gameTexture = textureExplosionPestiferationGauche;
                typeSprite = SpritesUtils.TypeSprites.AnimationPestiferationGauche;
                break;
            case PestiferationDroite:
                listeSprite = listeSpritesAnimPestiferationDroite;
                for (SpriteSurPlateau sprite : listeSprite) {
                    if(!sprite.getDisplayed()) {
                        spriteTrouve = sprite;
                        break;
                    }
                }
                gameTexture = textureExplosionPestiferationDroite;
                typeSprite = SpritesUtils.TypeSprites.AnimationPestiferationDroite;
                break;
            case Foudroiement:
                listeSprite = listeSpritesAnimFoudre;
                for (SpriteSurPlateau sprite : listeSprite) {
                    if(!sprite.getDisplayed()) {
                        spriteTrouve = sprite;
                        break;
                    }
                }
                gameTexture = textureFoudroiement;
                typeSprite = SpritesUtils.TypeSprites.AnimationFoudre;
                // Shown for lightning only. ApresAnimChoc hides it when a shock animation ends
                // unstopped and no lightning sprite is still displayed.
                spriteFondOrage.setDisplayed(true);
                break;
            default:
                listeSprite = listeSpritesAnimGrosChocs;
                for (SpriteSurPlateau sprite : listeSprite) {
                    if(!sprite.getDisplayed()) {
                        spriteTrouve = sprite;
                        break;
                    }
                }
                gameTexture = textureGrosChoc;
                typeSprite = SpritesUtils.TypeSprites.AnimationChoc;
                break;
        }
        // When every sprite in the pool is displayed, a new one is built with the same texture and
        // animation and appended. Later calls can then reuse it, and the per-frame loop picks it
        // up. It is not hidden first because it is shown just below.
        if (spriteTrouve == null) {
            spriteTrouve = moteurGraphique.creerSpriteSurPlateau(-1L, FrameType.COMMON, typeSprite, gameTexture, SSprite.CoucheAffichage.MilieurHaut);
            spriteTrouve.addfixedAnimation(ID_ANIM_CHOC, new FrameAnimation(0, typeSprite.getNbFramesTotal() - 1, 1, typeSprite.getDureeAnimMs() / typeSprite.getNbFramesTotal(), false));
            listeSprite.add(spriteTrouve);
        }
        // Only the board cell is set here. Its screen position is computed on the next
        // calculerPositionDesSpritesALEcran.
        spriteTrouve.teleporter(caseChoc);
        spriteTrouve.setDisplayed(true);
        // A new callback is attached on every call, so the sprite is hidden and rewound again
        // after this run of the animation.
        spriteTrouve.setAfterAnimationV2(new ApresAnimChoc());
    }

    /**
     * Called once per frame. Hidden sprites are skipped, so only shocks in progress cost anything,
     * and each displayed one is moved, scaled and animated.
     */
    public void calculerPositionDesSpritesALEcran() {
        // The scroll is read once and the same value is used for every sprite of this frame.
        SPoint bgScroll = moteurGraphique.getReadOnlyBgScroll();
        for (SpriteSurPlateau spriteSurPlateau : listeSpritesAnimGrosChocs) {
            if (spriteSurPlateau.getDisplayed()) {
                spriteSurPlateau.calculerPositionALEcran(bgScroll.getX(), bgScroll.getY(), moteurGraphique.getFacteurZoom());
                // The sprite's own scale is divided by the zoom factor: an echelle of 1.0 with a
                // zoom of 2.0 gives a scale of 0.5, and the same echelle with a zoom of 0.5 gives
                // 2.0.
                spriteSurPlateau.setScale(spriteSurPlateau.getEchelleAnimation() / moteurGraphique.getFacteurZoom());
                // Drives the animation stored under ID_ANIM_CHOC for this frame; its end is what
                // triggers ApresAnimChoc.
                spriteSurPlateau.fixedAnimation(ID_ANIM_CHOC);
            }
        }
        for (SpriteSurPlateau spriteSurPlateau : listeSpritesAnimFoudre) {
            if (spriteSurPlateau.getDisplayed()) {
                spriteSurPlateau.calculerPositionALEcran(bgScroll.getX(), bgScroll.getY(), moteurGraphique.getFacteurZoom());
                spriteSurPlateau.setScale(spriteSurPlateau.getEchelleAnimation() / moteurGraphique.getFacteurZoom());
                spriteSurPlateau.fixedAnimation(ID_ANIM_CHOC);
            }
        }
        for (SpriteSurPlateau spriteSurPlateau : listeSpritesAnimPetitsChocs) {
            if (spriteSurPlateau.getDisplayed()) {
                spriteSurPlateau.calculerPositionALEcran(bgScroll.getX(), bgScroll.getY(), moteurGraphique.getFacteurZoom());
                spriteSurPlateau.setScale(spriteSurPlateau.getEchelleAnimation() / moteurGraphique.getFacteurZoom());
                spriteSurPlateau.fixedAnimation(ID_ANIM_CHOC);
            }
        }
        for (SpriteSurPlateau spriteSurPlateau : listeSpritesAnimPestiferation) {
            if (spriteSurPlateau.getDisplayed()) {
                spriteSurPlateau.calculerPositionALEcran(bgScroll.getX(), bgScroll.getY(), moteurGraphique.getFacteurZoom());
                spriteSurPlateau.setScale(spriteSurPlateau.getEchelleAnimation() / moteurGraphique.getFacteurZoom());
                spriteSurPlateau.fixedAnimation(ID_ANIM_CHOC);
            }
        }
        for (SpriteSurPlateau spriteSurPlateau : listeSpritesAnimPestiferationHaut) {
            if (spriteSurPlateau.getDisplayed()) {
                spriteSurPlateau.calculerPositionALEcran(bgScroll.getX(), bgScroll.getY(), moteurGraphique.getFacteurZoom());
                spriteSurPlateau.setScale(spriteSurPlateau.getEchelleAnimation() / moteurGraphique.getFacteurZoom());
                spriteSurPlateau.fixedAnimation(ID_ANIM_CHOC);
            }
        }
        for (SpriteSurPlateau spriteSurPlateau : listeSpritesAnimPestiferationBas) {
            if (spriteSurPlateau.getDisplayed()) {
                spriteSurPlateau.calculerPositionALEcran(bgScroll.getX(), bgScroll.getY(), moteurGraphique.getFacteurZoom());
                spriteSurPlateau.setScale(spriteSurPlateau.getEchelleAnimation() / moteurGraphique.getFacteurZoom());
                spriteSurPlateau.fixedAnimation(ID_ANIM_CHOC);
            }
        }
        for (SpriteSurPlateau spriteSurPlateau : listeSpritesAnimPestiferationDroite) {
            if (spriteSurPlateau.getDisplayed()) {
                spriteSurPlateau.calculerPositionALEcran(bgScroll.getX(), bgScroll.getY(), moteurGraphique.getFacteurZoom());
                spriteSurPlateau.setScale(spriteSurPlateau.getEchelleAnimation() / moteurGraphique.getFacteurZoom());
                spriteSurPlateau.fixedAnimation(ID_ANIM_CHOC);
            }
        }
        for (SpriteSurPlateau spriteSurPlateau : listeSpritesAnimPestiferationGauche) {
            if (spriteSurPlateau.getDisplayed()) {
                spriteSurPlateau.calculerPositionALEcran(bgScroll.getX(), bgScroll.getY(), moteurGraphique.getFacteurZoom());
                spriteSurPlateau.setScale(spriteSurPlateau.getEchelleAnimation() / moteurGraphique.getFacteurZoom());
                spriteSurPlateau.fixedAnimation(ID_ANIM_CHOC);
            }
        }
        // The storm only needs its animation driven, since it stays fixed at 0,0 across the whole
        // screen.
        if (spriteFondOrage.getDisplayed()) {
            spriteFondOrage.fixedAnimation(ID_ANIM_CHOC);
        }
    }

    // Hides the finished sprite and the storm background, rewinding both so they can be reused
    private class ApresAnimChoc implements DoAfterAnimationV2 {
        /**
         * Nothing is reset when stoppee is true, so a stopped sprite keeps its displayed state and
         * frame.
         */
        @Override
        public boolean afterAnimation(BaseSprite spriteSource, boolean stoppee) {
            if (!stoppee) {
                spriteSource.setDisplayed(false);
                // Hiding makes the sprite free for the next search. The sprite frame and the
                // animation frame are both set back to 0, and the animation is marked as running
                // again, so the next display plays from the start.
                spriteSource.setFrame(0);
                spriteSource.getFixedAnimation(ID_ANIM_CHOC).adjustFrame(0);
                ((BaseAnim) spriteSource.getFixedAnimation(ID_ANIM_CHOC)).animating = true;
                // Only the first unstopped end after a wait was requested notifies the engine,
                // because the flag is cleared before the call.
                if (moteurGraphiqueEnAttente) {
                    moteurGraphiqueEnAttente = false;
                    moteurGraphique.surAnimationChocTerminee();
                }
                // Reset the storm background the same way, so the next lightning shock plays it
                // from frame 0, unless a lightning shock is still playing.
                boolean foudreEnCours = false;
                // Only the lightning pool is checked: after the sprite above was hidden, any
                // lightning sprite still displayed means another strike is playing, and the storm
                // must stay visible.
                for (SpriteSurPlateau sprite : listeSpritesAnimFoudre) {
                    if (sprite.getDisplayed()) {
                        foudreEnCours = true;
                        break;
                    }
                }
                // The storm is hidden and rewound in the same order as the sprite above, so the
                // next lightning strike shows it from frame 0.
                if (!foudreEnCours) {
                    spriteFondOrage.setDisplayed(false);
                    spriteFondOrage.setFrame(0);
                    spriteFondOrage.getFixedAnimation(ID_ANIM_CHOC).adjustFrame(0);
                    ((BaseAnim) spriteFondOrage.getFixedAnimation(ID_ANIM_CHOC)).animating = true;
                }
            }
            // Returns false whether or not the animation was stopped.
            return false;
        }
    }
}
