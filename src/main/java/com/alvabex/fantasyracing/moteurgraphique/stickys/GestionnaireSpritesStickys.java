/*
 * Creates, moves and highlights the player sprites on the board. For each player it builds one
 * sprite, loading its textures once per race into a shared cache, and it builds the highlight
 * markers for the turn and for the selection. A move of the current sprite runs as a chain of
 * steps held in an EtapesMouvementSticky. Each step is started from sprite callbacks
 * (surDeplacementTermine and the animation-end hooks) and from camera callbacks
 * (surDeplacementCameraTermine), and the chain ends in declencherFinDeDeplacement, which notifies
 * the TourDeJeuListener. Selection callbacks keep the single-player or team markers in step with
 * the sprites, and a Timer polls the ObjectBox store every 500 ms to refresh each sprite's shock
 * icon. creerStickysSprites must run before the other methods, because it fills spritesSticky and
 * creates the marker sprites they use; finDePartie stops the polling.
 */
package com.alvabex.fantasyracing.moteurgraphique.stickys;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.util.Pair;
import androidx.preference.PreferenceManager;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersoAnimDetails;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.Personnage;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersonnageInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvement;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.TypeMouvement;
import com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques.DeplacementsProvoquesJoueur;
import com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques.DeplacementsProvoquesJoueur_;
import com.alvabex.fantasyracing.moteurgraphique.camera.CameraScroll;
import com.alvabex.fantasyracing.moteurgraphique.camera.CameraUtils;
import com.alvabex.fantasyracing.moteurgraphique.camera.interfaces.DeplacementCameraListener;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.jeu.interfaces.TourDeJeuListener;
import com.alvabex.fantasyracing.moteurgraphique.jeu.selectiongraphique.SelectionGraphiqueListener;
import com.alvabex.fantasyracing.moteurgraphique.objets.plateau.GestionnaireSpritesObjets;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpriteJoueur;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpriteSurPlateau;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.sprites.interfaces.SpriteBaseDeplacementTermine;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.alvabex.fantasyracing.moteurgraphique.utils.animations.SpriteAnimationMouvement;
import com.jalnoza.justweengine.anim.FrameAnimation;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;
import com.jalnoza.justweengine.engine.GameTexture;
import com.jalnoza.justweengine.info.UIdefaultData;

import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements three listener interfaces: it hears when a sprite finishes a position step, when the
 * camera finishes a scroll, and when the user selects or deselects a player or team. It also holds
 * the per-turn move state shared by those callbacks.
 */
public final class GestionnaireSpritesStickys implements SpriteBaseDeplacementTermine, DeplacementCameraListener, SelectionGraphiqueListener {

    private static final String LOG_TAG = GestionnaireSpritesStickys.class.getSimpleName();

    /**
     * The kinds of turn highlight that setStickyEnCoursDeJeu can show. JoueurDistant is split
     * further into a local-remote or a fully remote highlight, depending on
     * moteurGraphique.joueurEstUnJoueurLocal.
     */
    public enum TypesJoueurEnSurbrillance {
        JoueurLocal,
        JoueurDistant,
        JoueurDistantInteractionLocale
    }

    /**
     * Ids shown as selected: one id for a single-player selection, or the team members in the same
     * order as the markers in listeSpritesEquipeSelectionnee, so an index in this list is also the
     * index of that player's marker.
     */
    private final List<Long> listeIdsJoueursSelectionnes = new ArrayList<>();
    /**
     * True while a team, rather than one player, is selected; declencherFinDeDeplacement reads it
     * to know which selection handler to replay after a move.
     */
    private boolean selectionDEquipe = false;
    /**
     * -1 whenever no team is selected; surSelectionEquipe sets it and the deselection paths reset
     * it.
     */
    private long idEquipeSelectionnee = -1;

    /**
     * The pending move recorded by faireBougerStickyEnCoursDeTour. It has to outlive that call
     * because the move may only start after a camera centering completes; depX and depY are cell
     * offsets that declencherMouvement adds to the current board position.
     */
    private class DeplacementAEffectuer {
        int depX;
        int depY;
        DirectionMouvement directionMouvement;
        TypeMouvement typeMouvement;
    }

    /**
     * Graphics engine used for sprite creation, camera, zoom and player lookups; it is also passed
     * as the Context to PreferenceManager, so it must be an Android Context.
     */
    private MoteurGraphique moteurGraphique;
    /**
     * Receives surFinDeDeplacementJoueur when a move ends, and at once for an empty move.
     */
    TourDeJeuListener listenerFinTours;

    /**
     * Timer driving TacheCheckDepProvoques; finDePartie cancels it and sets it to null, which
     * stops the task from scheduling itself again.
     */
    Timer timerCheckDepProvoques;

    private GestionnaireSpritesObjets gestionnaireSpritesObjets;
    private GestionnaireZonesSoutien gestionnaireZonesSoutien;

    /**
     * Marker shown under the single selected player; its texture is reused by the team markers
     * built in creerStickysSprites.
     */
    private SpriteSurPlateau spriteJoueurSelectionne;
    /**
     * Sprite whose turn it is; null until the first setStickyEnCoursDeJeu, and most move methods
     * dereference it without a check, so a turn must be set before a move is requested.
     */
    private SpriteJoueur stickyEnCoursDeTour;

    /**
     * Which of the four turn highlights below is shown now, or null before the first turn;
     * setStickyEnCoursDeJeu compares it by reference to decide whether anything changed.
     */
    private SpriteSurPlateau spriteSurbrillanceCaseStickyEnCoursDeTourActuellementAffiche;
    private SpriteSurPlateau spriteSurbrillanceCaseStickyEnCoursDeTourJoueurLocal;
    private SpriteSurPlateau spriteSurbrillanceCaseStickyEnCoursDeTourJoueurDistant;
    private SpriteSurPlateau spriteSurbrillanceCaseStickyEnCoursDeTourInteractionPourJoueurDistant;
    private SpriteSurPlateau spriteSurbrillanceCaseStickyEnCoursDeTourJoueurLocalDistant;

    /**
     * Sprites switched off for collisions by rendreStickyNonCollisionnable, kept so
     * remettreTousLesStickyCollisionnables can switch exactly those back on.
     */
    private ArrayList<SpriteJoueur> listeSpritesNonCollisionnables = new ArrayList<>();
    /**
     * Flags of the move in progress, set in faireBougerStickyEnCoursDeTour and read by
     * calculerTypeAnimationDeplacement and the animation hooks to choose shock, skid or normal
     * handling.
     */
    private boolean mouvementADeclencherEstUnChoc;
    private boolean mouvementADeclencherEstUnDerapage;
    /**
     * One marker per team slot, created only when nbJoueursParEquipe is above zero; otherwise it
     * stays null.
     */
    private List<SpriteSurPlateau> listeSpritesEquipeSelectionnee;

    /**
     * One sprite per player, in the order returned by recupererListeJoueurs; that order decides
     * which sprite wins a click when several could accept it.
     */
    private ArrayList<SpriteJoueur> spritesSticky;
    /**
     * Texture cache keyed by race, then by size (XSMALL, SMALL, NORMAL); each pair holds the
     * normal image first and the "Off" image second, so players of the same race share one set of
     * loaded textures.
     */
    Map<PersonnageInformations.RacePersonnage, Map<Personnage.SPRITE_SIZE, Pair<GameTexture, GameTexture>>> texturesPersonnage = new HashMap<>();

    /*
        Mouvement de sticky
     */
    DeplacementAEffectuer deplacementAEffectuerMemorise; //Enregistre le deplacement à effectuer
    /**
     * Step sequence of the running move; non-null from declencherMouvement until
     * declencherFinDeDeplacement, which is what unStickyEstEnCoursDeDeplacement reports.
     */
    EtapesMouvementSticky mouvementStickyEnCoursDeTour = null;

    /**
     * Only wires dependencies and registers for selection events; no sprite or texture is created
     * until creerStickysSprites.
     */
    public GestionnaireSpritesStickys(MoteurGraphique moteurGraphique, TourDeJeuListener listenerFinTours, GestionnaireSpritesObjets gestionnaireSpritesObjets) {
        this.moteurGraphique = moteurGraphique;
        // Registering here means surSelectionJoueur and the other selection callbacks can arrive
        // before creerStickysSprites has run; spritesSticky is created just below so their loops
        // then find nothing.
        moteurGraphique.enregistrerListenerSelectionGraphique(this);

        spritesSticky = new ArrayList<>();
        this.listenerFinTours = listenerFinTours;
        this.gestionnaireZonesSoutien = new GestionnaireZonesSoutien(moteurGraphique);

        this.gestionnaireSpritesObjets = gestionnaireSpritesObjets;
    }

    /**
     * Cancels the polling first and clears the field, so a task already running sees null and does
     * not reschedule; then lets each sprite run its own end-of-game handling.
     */
    public void finDePartie() {

        if (timerCheckDepProvoques != null) {
            timerCheckDepProvoques.cancel();
            timerCheckDepProvoques = null;
        }

        for (SpriteJoueur spriteJoueur : spritesSticky) {
            spriteJoueur.finDePartie();
        }
    }

    public void creerStickysSprites() {

        // One pass per player: look up or build the race's textures, create a static or animated
        // sprite from them, place it on the player's cell and add it to spritesSticky.
        for (Joueur leJoueur : moteurGraphique.recupererListeJoueurs()) {

            //Chargement de texture
            Map<Personnage.SPRITE_SIZE, Pair<GameTexture,GameTexture>> texturesCollection =  texturesPersonnage.get(leJoueur.getPersonnage().getRacePersonnage());
            GameTexture gameTexture = null;
            // A non-null collection means an earlier player of the same race already loaded the
            // textures; its SMALL normal texture is taken only so that gameTexture is non-null and
            // the loading block below is skipped.
            if (texturesCollection != null) {
                Log.d(LOG_TAG, "Textures existent pour perso " + leJoueur.getPersonnage().getRacePersonnage());
                gameTexture = texturesCollection.get(Personnage.SPRITE_SIZE.SMALL).first;
            }

            SpriteJoueur spriteSticky;
            // The two branches differ in the image getters used (getImage versus getImageAnimee),
            // in the creation call, and in that the animated sprite is given its sheet layout and
            // starts an idle loop.
            if (!leJoueur.hasAnimatedSprites()) {
                if (gameTexture == null) {
                    Log.d(LOG_TAG, "Création textures pour perso " + leJoueur.getPersonnage().getRacePersonnage());
                    gameTexture = new GameTexture(moteurGraphique);
                    // Six textures are loaded, a normal and an "Off" image for each of XSMALL,
                    // SMALL and NORMAL, all from the "images/" asset folder; any load failure goes
                    // to moteurGraphique.fatalError.
                    if (!gameTexture.loadFromAsset("images/" + (leJoueur.getImage(Personnage.SPRITE_SIZE.XSMALL)))) {
                        moteurGraphique.fatalError("Error loading sprite");
                    }
                    GameTexture gameTextureOff = new GameTexture(moteurGraphique);
                    if (!gameTextureOff.loadFromAsset("images/" + (leJoueur.getImageOff(Personnage.SPRITE_SIZE.XSMALL)))) {
                        moteurGraphique.fatalError("Error loading sprite");
                    }
                    GameTexture gameTextureS = new GameTexture(moteurGraphique);
                    if (!gameTextureS.loadFromAsset("images/" + (leJoueur.getImage(Personnage.SPRITE_SIZE.SMALL)))) {
                        moteurGraphique.fatalError("Error loading sprite");
                    }
                    GameTexture gameTextureSOff = new GameTexture(moteurGraphique);
                    if (!gameTextureSOff.loadFromAsset("images/" + (leJoueur.getImageOff(Personnage.SPRITE_SIZE.SMALL)))) {
                        moteurGraphique.fatalError("Error loading sprite");
                    }
                    GameTexture gameTextureNormal = new GameTexture(moteurGraphique);
                    if (!gameTextureNormal.loadFromAsset("images/" + (leJoueur.getImage(Personnage.SPRITE_SIZE.NORMAL)))) {
                        moteurGraphique.fatalError("Error loading sprite");
                    }
                    GameTexture gameTextureNormalOff = new GameTexture(moteurGraphique);
                    if (!gameTextureNormalOff.loadFromAsset("images/" + (leJoueur.getImageOff(Personnage.SPRITE_SIZE.NORMAL)))) {
                        moteurGraphique.fatalError("Error loading sprite");
                    }

                    // The new set is stored under the race so later players of that race reuse it
                    // instead of reloading.
                    texturesCollection = new HashMap<>();
                    texturesCollection.put(Personnage.SPRITE_SIZE.XSMALL, new Pair<>(gameTexture, gameTextureOff));
                    texturesCollection.put(Personnage.SPRITE_SIZE.SMALL, new Pair<>(gameTextureS, gameTextureSOff));
                    texturesCollection.put(Personnage.SPRITE_SIZE.NORMAL, new Pair<>(gameTextureNormal, gameTextureNormalOff));
                    texturesPersonnage.put(leJoueur.getPersonnage().getRacePersonnage(), texturesCollection);
                }

                // The sprite is built from the cache entry, so it gets the freshly loaded set or
                // the one shared with an earlier player of the same race.
                spriteSticky = moteurGraphique.creerSpriteJoueur(leJoueur, leJoueur.getId(), FrameType.COMMON, SpritesUtils.TypeSprites.Sticky, texturesPersonnage.get(leJoueur.getPersonnage().getRacePersonnage()), SSprite.CoucheAffichage.MilieuIntermediaire);

                // Places the sprite straight on the player's current board cell, and gives it a
                // reference to this manager.
                spriteSticky.teleporter(new SPoint(leJoueur.getPositionSurPlateau().getX(), leJoueur.getPositionSurPlateau().getY()));
                spriteSticky.setGestionnaireSpritesStickys(this);

            } else {

                if (gameTexture == null) {
                    Log.d(LOG_TAG, "Création textures animées pour perso " + leJoueur.getPersonnage().getRacePersonnage());
                    gameTexture = new GameTexture(moteurGraphique);
                    if (!gameTexture.loadFromAsset("images/" + (leJoueur.getImageAnimee(Personnage.SPRITE_SIZE.XSMALL)))) {
                        moteurGraphique.fatalError("Error loading sprite");
                    }
                    GameTexture gameTextureOff = new GameTexture(moteurGraphique);
                    if (!gameTextureOff.loadFromAsset("images/" + (leJoueur.getImageAnimeeOff(Personnage.SPRITE_SIZE.XSMALL)))) {
                        moteurGraphique.fatalError("Error loading sprite");
                    }
                    GameTexture gameTextureS = new GameTexture(moteurGraphique);
                    if (!gameTextureS.loadFromAsset("images/" + (leJoueur.getImageAnimee(Personnage.SPRITE_SIZE.SMALL)))) {
                        moteurGraphique.fatalError("Error loading sprite");
                    }
                    GameTexture gameTextureSOff = new GameTexture(moteurGraphique);
                    if (!gameTextureSOff.loadFromAsset("images/" + (leJoueur.getImageAnimeeOff(Personnage.SPRITE_SIZE.SMALL)))) {
                        moteurGraphique.fatalError("Error loading sprite");
                    }
                    GameTexture gameTextureNormal = new GameTexture(moteurGraphique);
                    if (!gameTextureNormal.loadFromAsset("images/" + (leJoueur.getImageAnimee(Personnage.SPRITE_SIZE.NORMAL)))) {
                        moteurGraphique.fatalError("Error loading sprite");
                    }
                    GameTexture gameTextureNormalOff = new GameTexture(moteurGraphique);
                    if (!gameTextureNormalOff.loadFromAsset("images/" + (leJoueur.getImageAnimeeOff(Personnage.SPRITE_SIZE.NORMAL)))) {
                        moteurGraphique.fatalError("Error loading sprite");
                    }

                    texturesCollection = new HashMap<>();
                    texturesCollection.put(Personnage.SPRITE_SIZE.XSMALL, new Pair<>(gameTexture, gameTextureOff));
                    texturesCollection.put(Personnage.SPRITE_SIZE.SMALL, new Pair<>(gameTextureS, gameTextureSOff));
                    texturesCollection.put(Personnage.SPRITE_SIZE.NORMAL, new Pair<>(gameTextureNormal, gameTextureNormalOff));
                    texturesPersonnage.put(leJoueur.getPersonnage().getRacePersonnage(), texturesCollection);
                }

                // The sprite-sheet layout (columns, rows, frame count) comes from the player's
                // animation details and must match the loaded images.
                spriteSticky = moteurGraphique.creerSpriteJoueurAnime(leJoueur, leJoueur.getId(), FrameType.COMMON, SpritesUtils.TypeSprites.Sticky,
                        leJoueur.getAnimDetails().getNbColonnes(),
                        leJoueur.getAnimDetails().getNbLignes(),
                        leJoueur.getAnimDetails().getNbFrames(),
                        texturesPersonnage.get(leJoueur.getPersonnage().getRacePersonnage()),
                        SSprite.CoucheAffichage.MilieuIntermediaire);

                spriteSticky.teleporter(new SPoint(leJoueur.getPositionSurPlateau().getX(), leJoueur.getPositionSurPlateau().getY()));
                spriteSticky.setGestionnaireSpritesStickys(this);
                // Animated sprites start in the permanent idle animation; move and jump animations
                // replace it later through startAnimation.
                spriteSticky.startAnimation(PersoAnimDetails.AnimType.StatiquePermanente);
            }
            //ajout du sticky dans la liste des stickys
            spritesSticky.add(spriteSticky);
        }

        //Chargement sprite surbrillance case sticky en cours de tour

        //joueur local
        GameTexture textureSur = new GameTexture(moteurGraphique);
        // Four turn highlights are built the same way: own texture, created hidden on the BasHaut
        // layer with id -1, plus a looping frame animation; setStickyEnCoursDeJeu shows only one
        // at a time.
        if (!textureSur.loadFromAsset("images/" + (SpritesUtils.TypeSprites.SurbrillanceCaseSticky.getImgAssociee()))) {
            moteurGraphique.fatalError("Error loading sprite");
        }
        spriteSurbrillanceCaseStickyEnCoursDeTourJoueurLocal = moteurGraphique.creerSpriteSurPlateau(-1, FrameType.COMMON, SpritesUtils.TypeSprites.SurbrillanceCaseSticky, textureSur, SSprite.CoucheAffichage.BasHaut);
        spriteSurbrillanceCaseStickyEnCoursDeTourJoueurLocal.setDisplayed(false);
        //Ajout animation scintillante
        FrameAnimation invIndicatorAnim = new FrameAnimation(0,
                SpritesUtils.TypeSprites.SurbrillanceCaseSticky.getNbFramesTotal() - 1, 1,
                SpritesUtils.TypeSprites.SurbrillanceCaseSticky.getDureeAnimMs()/SpritesUtils.TypeSprites.SurbrillanceCaseSticky.getNbFramesTotal(), true);
        // The time value passed to the animation is the total duration split evenly over the
        // frames by integer division, e.g. 1000 ms over 8 frames gives 125, and frames run from 0
        // to the last index in steps of 1.
        spriteSurbrillanceCaseStickyEnCoursDeTourJoueurLocal.addAnimation(invIndicatorAnim);

        //joueur distant
        GameTexture textureSurDistant = new GameTexture(moteurGraphique);
        if (!textureSurDistant.loadFromAsset("images/" + (SpritesUtils.TypeSprites.SurbrillanceCaseStickyJoueurDistant.getImgAssociee()))) {
            moteurGraphique.fatalError("Error loading sprite");
        }
        spriteSurbrillanceCaseStickyEnCoursDeTourJoueurDistant = moteurGraphique.creerSpriteSurPlateau(-1, FrameType.COMMON, SpritesUtils.TypeSprites.SurbrillanceCaseStickyJoueurDistant, textureSurDistant, SSprite.CoucheAffichage.BasHaut);
        spriteSurbrillanceCaseStickyEnCoursDeTourJoueurDistant.setDisplayed(false);
        //Ajout animation scintillante
        FrameAnimation invIndicatorAnimDistant = new FrameAnimation(0,
                SpritesUtils.TypeSprites.SurbrillanceCaseStickyJoueurDistant.getNbFramesTotal() - 1, 1,
                SpritesUtils.TypeSprites.SurbrillanceCaseStickyJoueurDistant.getDureeAnimMs()/SpritesUtils.TypeSprites.SurbrillanceCaseStickyJoueurDistant.getNbFramesTotal(), true);
        // Same construction as the local highlight, with the remote-player images and timing.
        spriteSurbrillanceCaseStickyEnCoursDeTourJoueurDistant.addAnimation(invIndicatorAnimDistant);

        //interaction locale
        GameTexture textureSurInteractionLocale = new GameTexture(moteurGraphique);
        if (!textureSurInteractionLocale.loadFromAsset("images/" + (SpritesUtils.TypeSprites.SurbrillanceCaseStickyInteractionPourJoueurDistant.getImgAssociee()))) {
            moteurGraphique.fatalError("Error loading sprite");
        }
        spriteSurbrillanceCaseStickyEnCoursDeTourInteractionPourJoueurDistant = moteurGraphique.creerSpriteSurPlateau(-1, FrameType.COMMON, SpritesUtils.TypeSprites.SurbrillanceCaseStickyInteractionPourJoueurDistant, textureSurInteractionLocale, SSprite.CoucheAffichage.BasHaut);
        spriteSurbrillanceCaseStickyEnCoursDeTourInteractionPourJoueurDistant.setDisplayed(false);
        //Ajout animation scintillante
        FrameAnimation invIndicatorAnimInteractionLocale = new FrameAnimation(0,
                SpritesUtils.TypeSprites.SurbrillanceCaseStickyInteractionPourJoueurDistant.getNbFramesTotal() - 1, 1,
                SpritesUtils.TypeSprites.SurbrillanceCaseStickyInteractionPourJoueurDistant.getDureeAnimMs()/SpritesUtils.TypeSprites.SurbrillanceCaseStickyInteractionPourJoueurDistant.getNbFramesTotal(), true);
        // Highlight used when a remote player's turn needs an interaction from the local side.
        spriteSurbrillanceCaseStickyEnCoursDeTourInteractionPourJoueurDistant.addAnimation(invIndicatorAnimInteractionLocale);

        //Joueur local distant
        GameTexture textureSurDistantLocal = new GameTexture(moteurGraphique);
        if (!textureSurDistantLocal.loadFromAsset("images/" + (SpritesUtils.TypeSprites.SurbrillanceCaseStickyPourJoueurLocalDistant.getImgAssociee()))) {
            moteurGraphique.fatalError("Error loading sprite");
        }
        spriteSurbrillanceCaseStickyEnCoursDeTourJoueurLocalDistant = moteurGraphique.creerSpriteSurPlateau(-1, FrameType.COMMON, SpritesUtils.TypeSprites.SurbrillanceCaseStickyPourJoueurLocalDistant, textureSurDistantLocal, SSprite.CoucheAffichage.BasHaut);
        spriteSurbrillanceCaseStickyEnCoursDeTourJoueurLocalDistant.setDisplayed(false);
        //Ajout animation scintillante
        FrameAnimation invIndicatorAnimLocalDistant = new FrameAnimation(0,
                SpritesUtils.TypeSprites.SurbrillanceCaseStickyPourJoueurLocalDistant.getNbFramesTotal() - 1, 1,
                SpritesUtils.TypeSprites.SurbrillanceCaseStickyPourJoueurLocalDistant.getDureeAnimMs()/SpritesUtils.TypeSprites.SurbrillanceCaseStickyPourJoueurLocalDistant.getNbFramesTotal(), true);
        // Highlight for a remote-turn player that moteurGraphique reports as local, chosen in the
        // JoueurDistant case.
        spriteSurbrillanceCaseStickyEnCoursDeTourJoueurLocalDistant.addAnimation(invIndicatorAnimLocalDistant);

        //Chargement sprite indicateur joueur sélectionné
        GameTexture textureIndicateurJoueurSelectionne = new GameTexture(moteurGraphique);
        if (!textureIndicateurJoueurSelectionne.loadFromAsset("images/" + (SpritesUtils.TypeSprites.IndicateurJoueurSelectionne.getImgAssociee()))) {
            moteurGraphique.fatalError("Error loading sprite");
        }
        // Single-player selection marker; its animation takes one more true argument than the turn
        // highlights, and the team markers below use the same one.
        spriteJoueurSelectionne = moteurGraphique.creerSpriteSurPlateau(-1, FrameType.COMMON, SpritesUtils.TypeSprites.IndicateurJoueurSelectionne, textureIndicateurJoueurSelectionne, SSprite.CoucheAffichage.BasHaut);
        spriteJoueurSelectionne.setDisplayed(false);
        //Ajout animation scintillante
        FrameAnimation invIndicatorAnimJoueurSelectionne = new FrameAnimation(0,
                SpritesUtils.TypeSprites.IndicateurJoueurSelectionne.getNbFramesTotal() -1, 1,
                SpritesUtils.TypeSprites.IndicateurJoueurSelectionne.getDureeAnimMs()/SpritesUtils.TypeSprites.IndicateurJoueurSelectionne.getNbFramesTotal(), true, true);
        spriteJoueurSelectionne.addAnimation(invIndicatorAnimJoueurSelectionne);

        //Chargement/creation sprite de selection d'equipe
        int nbJoueursParEquipe = moteurGraphique.nbJoueursParEquipe();
        // Team markers exist only in team games: one per player slot, all sharing the selection
        // texture and each with its own animation instance so they can be shown and hidden
        // independently.
        if (nbJoueursParEquipe > 0) {

            listeSpritesEquipeSelectionnee = new ArrayList<>();

            for (int i = 0; i < nbJoueursParEquipe; i++) {

                SpriteSurPlateau spriteSurPlateau = moteurGraphique.creerSpriteSurPlateau(-1, FrameType.COMMON, SpritesUtils.TypeSprites.IndicateurJoueurSelectionne, textureIndicateurJoueurSelectionne, SSprite.CoucheAffichage.BasHaut);
                spriteSurPlateau.setDisplayed(false);

                FrameAnimation animEquipeSelectionnee = new FrameAnimation(0,
                        SpritesUtils.TypeSprites.IndicateurJoueurSelectionne.getNbFramesTotal() - 1, 1,
                        SpritesUtils.TypeSprites.IndicateurJoueurSelectionne.getDureeAnimMs()/SpritesUtils.TypeSprites.IndicateurJoueurSelectionne.getNbFramesTotal(), true, true);
                spriteSurPlateau.addAnimation(animEquipeSelectionnee);

                listeSpritesEquipeSelectionnee.add(spriteSurPlateau);
            }
        }

        // First poll runs 500 ms from now; each run schedules the next one itself, so the task
        // repeats until the timer is cancelled.
        timerCheckDepProvoques = new Timer();
        timerCheckDepProvoques.schedule(new TacheCheckDepProvoques(), 500); //start on half a second later
    }

    /**
     * Runs on the Timer's background thread and reads spritesSticky there while other methods run
     * elsewhere.
     */
    private class TacheCheckDepProvoques extends TimerTask {

        @Override
        public void run() {

            // The query is built once per run with both conditions, then each sprite sets its own
            // player and game ids through setParameter, so one built query serves every sprite.
            QueryBuilder<DeplacementsProvoquesJoueur> builder = DeplacementsProvoquesJoueur.getBox().query();
            builder.equal(DeplacementsProvoquesJoueur_.joueurId, 0);
            builder.equal(DeplacementsProvoquesJoueur_.stickyPartieId, 0);
            Query<DeplacementsProvoquesJoueur> query = builder.build();

            for (SpriteJoueur spriteJoueur : spritesSticky) {

                long idPotentiel = spriteJoueur.getIdJoueur();
                long idPartie = spriteJoueur.getIdPartie();

                query.setParameter(DeplacementsProvoquesJoueur_.joueurId, idPotentiel);
                query.setParameter(DeplacementsProvoquesJoueur_.stickyPartieId, idPartie);

                // ObjectBox findUnique returns null when no record matches, and the sprite
                // receives that result either way to show or clear its shock icon.
                DeplacementsProvoquesJoueur depProvoques = query.findUnique();
                spriteJoueur.majIconeIndicationChocSiNecessaire(depProvoques);
            }

            // Copies the field into a local first because finDePartie may set it to null from
            // another thread between the check and the call; scheduling on a cancelled
            // java.util.Timer throws IllegalStateException, which is caught so the poll simply
            // stops.
            Timer timer = timerCheckDepProvoques;
            if (timer != null) {
                try {
                    timer.schedule(new TacheCheckDepProvoques(), 500); //start on half a second later
                } catch (IllegalStateException e) {
                    Log.d(LOG_TAG, "Timer check deplacements provoques annulé");
                }
            }
        }
    }

    /*
            Gestion déplacements
         */
    public void rendreStickyNonCollisionnable(Joueur playerToTeleport) {

        // Matches the sprite id against the player id and changes only the first match; recording
        // it lets remettreTousLesStickyCollisionnables restore collisions later.
        long id = playerToTeleport.getId();

        for (SpriteJoueur spriteSticky : spritesSticky) {
            if (spriteSticky.getId() == id) {
                spriteSticky.setCollidable(false);
                listeSpritesNonCollisionnables.add(spriteSticky);
                break;
            }
        }
    }

    /**
     * Returns the first other sprite whose board position equals this one's, by equals on the
     * positions; the reference check skips the sprite itself, and null means it is alone on its
     * cell.
     */
    public SpriteJoueur getJoueurSurLaMemeCase(SpriteJoueur spriteJoueur) {

        for (SpriteJoueur autreJoueur : spritesSticky) {
            if (autreJoueur != spriteJoueur && spriteJoueur.getPositionSurPlateau().equals(autreJoueur.getPositionSurPlateau())) {
                return autreJoueur;
            }
        }
        return null;
    }

    /**
     * Plays the in-place shock animation on the first sprite with this id; an unknown id does
     * nothing.
     */
    public void declencherAnimationChocJoueur(long idJoueur) {

        for (SpriteJoueur spriteJoueur : spritesSticky) {
            if (spriteJoueur.getId() ==  idJoueur) {
                spriteJoueur.declencherAnimationChocSurPlace();
                break;
            }
        }
    }

    /**
     * Restores collisions on every recorded sprite and empties the list, so the next batch of
     * non-collidable sprites starts from nothing.
     */
    public void remettreTousLesStickyCollisionnables() {

        for (SpriteJoueur spriteJoueur : listeSpritesNonCollisionnables) {
            spriteJoueur.setCollidable(true);
        }
        listeSpritesNonCollisionnables.clear();
    }

    /*
        Premiere et prochaine selection de sticky
     */
    private void premiereSelectionSticky(long idJoueur) { //fonc appelée si sticky en cours de tour est null (premiere selection)

        // Reads the auto-open preference, which defaults to true when unset; the info panel call
        // is made either way and the preference only decides the boolean passed to it.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(moteurGraphique);

        if (pref.getBoolean(moteurGraphique.getResources().getString(R.string.preference_fen_contextuelle_ouverture_auto_key), true)) {
            moteurGraphique.afficherInfoscontextuellesJoueur(idJoueur, true);
        } else {
            moteurGraphique.afficherInfoscontextuellesJoueur(idJoueur, false);
        }
    }

    private void changementSelectionSticky(long idJoueur) {  //fonc appelée si un sticky est déjà actif et est changé (diff du nouveau sticky)

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(moteurGraphique);

        // The switch-player preference also defaults to true; when it is off nothing happens, and
        // when on only the variant that acts if the contextual console is already shown is called.
        if (pref.getBoolean(moteurGraphique.getResources().getString(R.string.preference_fen_contextuelle_switch_joueur_auto_key), true)) {
            //user switch auto player
            moteurGraphique.afficherInfoscontextuellesJoueurSiConsolecontextuelleAffichee(idJoueur, true);
        }
    }

    //Sel du joueur qui va jouer
    public void setStickyEnCoursDeJeu(long idJoueur, TypesJoueurEnSurbrillance typeJoueurAMarquer) {

        //Si joueur déjà en cours de jeu avec la même surbrillance, on ne fait rien
        if (stickyEnCoursDeTour != null && stickyEnCoursDeTour.getId() == idJoueur &&
        (typeJoueurAMarquer == TypesJoueurEnSurbrillance.JoueurLocal ? spriteSurbrillanceCaseStickyEnCoursDeTourActuellementAffiche == spriteSurbrillanceCaseStickyEnCoursDeTourJoueurLocal
        : typeJoueurAMarquer == TypesJoueurEnSurbrillance.JoueurDistantInteractionLocale ? spriteSurbrillanceCaseStickyEnCoursDeTourActuellementAffiche == spriteSurbrillanceCaseStickyEnCoursDeTourInteractionPourJoueurDistant
        : spriteSurbrillanceCaseStickyEnCoursDeTourActuellementAffiche != spriteSurbrillanceCaseStickyEnCoursDeTourInteractionPourJoueurDistant)) {
            // Returns early when the same sprite already has a matching highlight. JoueurLocal
            // matches only the local highlight and JoueurDistantInteractionLocale only the
            // interaction highlight; JoueurDistant accepts any highlight other than the
            // interaction one, e.g. id 5 already showing the local highlight and called with
            // JoueurDistant returns here.
            StickyApp.log(LOG_TAG, "MoteurGraphique - ", "setStickyEnCoursDeJeu : sticky déjà sélectionné, ne fait rien (id " + idJoueur + ")", false);
            return;
        }

        // With no sprite yet the first-selection panel logic runs; otherwise the old sprite drops
        // back to the MilieuIntermediaire layer before the new one is raised, and the switch logic
        // runs only when the id changes.
        if (stickyEnCoursDeTour == null) {
            premiereSelectionSticky(idJoueur);
        } else {
            stickyEnCoursDeTour.setZIndex(SSprite.CoucheAffichage.MilieuIntermediaire);

            if (stickyEnCoursDeTour.getId() != idJoueur) { //si nouveau sticky est différent
                changementSelectionSticky(idJoueur);
            }
        }

        //Choix de la surbrillance à afficher selon le type de joueur
        SpriteSurPlateau spriteSurbrillanceCaseStickyAUtiliser = null;

        // Picks the highlight for this call; for JoueurDistant the same turn shows the
        // local-remote or the fully remote image depending on whether moteurGraphique counts the
        // player as local.
        switch (typeJoueurAMarquer) {
            case JoueurLocal:
                spriteSurbrillanceCaseStickyAUtiliser = spriteSurbrillanceCaseStickyEnCoursDeTourJoueurLocal;
                break;
            case JoueurDistant:
                //Autres cas : joueur distant --> est ce qu'il s'agit d'un local distant, ou d'un joueur complètement distant
                if (moteurGraphique.joueurEstUnJoueurLocal(idJoueur)) {
                    spriteSurbrillanceCaseStickyAUtiliser = spriteSurbrillanceCaseStickyEnCoursDeTourJoueurLocalDistant;
                } else {
                    spriteSurbrillanceCaseStickyAUtiliser = spriteSurbrillanceCaseStickyEnCoursDeTourJoueurDistant;
                }
                break;
            case JoueurDistantInteractionLocale:
                spriteSurbrillanceCaseStickyAUtiliser = spriteSurbrillanceCaseStickyEnCoursDeTourInteractionPourJoueurDistant;
                break;
            default:
                break;

        }

        //Masque la surbrillance précédente si elle est remplacée
        if (spriteSurbrillanceCaseStickyEnCoursDeTourActuellementAffiche != null && spriteSurbrillanceCaseStickyAUtiliser != spriteSurbrillanceCaseStickyEnCoursDeTourActuellementAffiche) {
            spriteSurbrillanceCaseStickyEnCoursDeTourActuellementAffiche.setDisplayed(false);
        }
        spriteSurbrillanceCaseStickyEnCoursDeTourActuellementAffiche = spriteSurbrillanceCaseStickyAUtiliser;

        // Finds the sprite by id; if none matches, stickyEnCoursDeTour keeps its old value and the
        // new highlight is not shown or moved.
        for (SpriteJoueur spriteSticky : spritesSticky) {

            if (spriteSticky.getId() != idJoueur)
                continue;

            stickyEnCoursDeTour = spriteSticky;
            // The active sprite goes to the MilieurHaut layer, and the layers are re-sorted right
            // after so the new z-order takes effect.
            stickyEnCoursDeTour.setZIndex(SSprite.CoucheAffichage.MilieurHaut);

            //maj position icones si nécessaire (si en plein saut dans trou dans chute, récupération scrollbg qui n'est pas correcte)
            stickyEnCoursDeTour.majPositionIconesObjets();
            moteurGraphique.ordonnerLesSpritesParCoucheDAffichage();

            // The highlight is shown and placed on the active sprite's cell.
            spriteSurbrillanceCaseStickyEnCoursDeTourActuellementAffiche.setDisplayed(true);

            spriteSurbrillanceCaseStickyEnCoursDeTourActuellementAffiche.teleporter(stickyEnCoursDeTour.getPositionSurPlateau());
            break;
        }

        //Maj sprites obj
        gestionnaireSpritesObjets.majSpritesObjetAuSolSurNouveauJoueurActif(idJoueur);

        StickyApp.log(LOG_TAG, "MoteurGraphique - ", "Sticky va jouer, id : " + idJoueur, false);
    }

    /**
     * True from declencherMouvement until declencherFinDeDeplacement clears the step sequence.
     */
    public boolean unStickyEstEnCoursDeDeplacement() {
        return mouvementStickyEnCoursDeTour != null;
    }

    public SPoint getPositionStickyEnCoursDeTour() {
        // Builds a new SPoint from x and y so callers cannot move the sprite through the returned
        // value; needs a current sprite.
        return new SPoint(stickyEnCoursDeTour.getPositionSurPlateau().getX(), stickyEnCoursDeTour.getPositionSurPlateau().getY());
    }

    public SpriteJoueur getSpriteStickyEnCoursDeTour() {
        return stickyEnCoursDeTour;
    }

    /**
     * Returns the sprite's getIdJoueur, which the polling task pairs with getIdPartie, rather than
     * getId used elsewhere; -1 when no turn has been set.
     */
    public long getIdStickyEnCoursDeTour() {
        if(stickyEnCoursDeTour != null) {
            return stickyEnCoursDeTour.getIdJoueur();
        } else {
            return -1L;
        }
    }

    /**
     * Builds the target cell and the step sequence, then starts either the skid jump or the first
     * position step; it runs directly or from the camera callback once centering ends.
     */
    private void declencherMouvement() {

        //Lancement du déplacement
        int newYOnNormalGrid = stickyEnCoursDeTour.getPositionSurPlateau().getY() + deplacementAEffectuerMemorise.depY;
        // Rows wrap around the board: one addition or subtraction of NB_LIGNES, e.g. with 20 rows,
        // row 19 moving +2 gives 21, which becomes 1, and row 0 moving -1 gives 19. A single
        // correction keeps the result in range only while the offset's magnitude is below the grid
        // size.
        if (newYOnNormalGrid >= MoteurGraphique.NB_LIGNES) {
            newYOnNormalGrid -= MoteurGraphique.NB_LIGNES;
        } else if (newYOnNormalGrid < 0) {
            newYOnNormalGrid += MoteurGraphique.NB_LIGNES;
        }

        int newXOnNormalGrid = stickyEnCoursDeTour.getPositionSurPlateau().getX() + deplacementAEffectuerMemorise.depX;
        // Columns wrap the same way with NB_COLONNES.
        if (newXOnNormalGrid >= MoteurGraphique.NB_COLONNES) {
            newXOnNormalGrid -= MoteurGraphique.NB_COLONNES;
        } else if (newXOnNormalGrid < 0) {
            newXOnNormalGrid += MoteurGraphique.NB_COLONNES;
        }

        SPoint ptFinal = new SPoint(newXOnNormalGrid, newYOnNormalGrid);

        //Creation de la classe de gestion du mouvement et position initiale
        mouvementStickyEnCoursDeTour = new EtapesMouvementSticky(stickyEnCoursDeTour.getPositionSurPlateau(), ptFinal, deplacementAEffectuerMemorise.directionMouvement.getDirectionMouvementVertical(), deplacementAEffectuerMemorise.directionMouvement.getDirectionMouvementHorizontal(), deplacementAEffectuerMemorise.typeMouvement, moteurGraphique);

        // A skid only starts the jump animation here; no position step is started, and the first
        // one comes from surAnimationSpritesheetSautTerminee when the jump animation ends.
        if (mouvementADeclencherEstUnDerapage) {

            stickyEnCoursDeTour.startAnimation(PersoAnimDetails.AnimType.Saut);

        } else {

            //Determination du type de déplacement exceptionnel
            SpriteSurPlateau.TypeAnimationDeplacement typeDeplacementExceptionnel = calculerTypeAnimationDeplacement();

            //Déclenchement premier movement
            stickyEnCoursDeTour.setPositionSurPlateau(mouvementStickyEnCoursDeTour.getProchainPoint(), moteurGraphique.getFacteurZoom(), this, deplacementAEffectuerMemorise.typeMouvement, SpriteAnimationMouvement.VitesseDeplacementSrite.VitesseDeplacementSticky, typeDeplacementExceptionnel);

            // The first step has already been started above; a shock move gets no walk animation
            // because the shock type passed to setPositionSurPlateau drives its look.
            if (!mouvementADeclencherEstUnChoc) {
                stickyEnCoursDeTour.startAnimation(PersoAnimDetails.AnimType.Marche);
            }
        }
    }

    /**
     * After the teleport-out animation the sprite jumps to the sequence's teleport point and plays
     * the arrival animation; the next step is started by surAnimationFinTPTerminee.
     */
    public void surAnimationTPTerminee() {
        stickyEnCoursDeTour.teleporter(mouvementStickyEnCoursDeTour.getPointTeleportation());
        stickyEnCoursDeTour.startAnimation(PersoAnimDetails.AnimType.FinTP);
    }

    public void surAnimationFinTPTerminee() {
        SpriteSurPlateau.TypeAnimationDeplacement typeDeplacementExceptionnel = calculerTypeAnimationDeplacement();
        // Teleportation moves use the overload that takes PhaseTeleportation.Reapparition instead
        // of a movement animation type, so the sprite reappears on the next point.
        if (!typeDeplacementExceptionnel.equals(SpriteSurPlateau.TypeAnimationDeplacement.Teleportation)) {
            stickyEnCoursDeTour.setPositionSurPlateau(mouvementStickyEnCoursDeTour.getProchainPoint(), moteurGraphique.getFacteurZoom(), this, mouvementStickyEnCoursDeTour.getTypeMouvement(), SpriteAnimationMouvement.VitesseDeplacementSrite.VitesseDeplacementSticky, typeDeplacementExceptionnel);
        } else { //Très spécifique. Cas en plein milieu de tp et saut
            stickyEnCoursDeTour.setPositionSurPlateau(mouvementStickyEnCoursDeTour.getProchainPoint(), moteurGraphique.getFacteurZoom(), this, mouvementStickyEnCoursDeTour.getTypeMouvement(), SpriteAnimationMouvement.VitesseDeplacementSrite.VitesseDeplacementSticky, SpriteAnimationMouvement.PhaseTeleportation.Reapparition);
        }
    }

    public void surAnimationSpritesheetSautTerminee() {
        SpriteSurPlateau.TypeAnimationDeplacement typeDeplacementExceptionnel = calculerTypeAnimationDeplacement();
        // Used after the skid jump animation; takes the movement type from the recorded move
        // rather than from the step sequence as the other hooks do.
        stickyEnCoursDeTour.setPositionSurPlateau(mouvementStickyEnCoursDeTour.getProchainPoint(), moteurGraphique.getFacteurZoom(), this, deplacementAEffectuerMemorise.typeMouvement, SpriteAnimationMouvement.VitesseDeplacementSrite.VitesseDeplacementSticky, typeDeplacementExceptionnel);
    }

    public void surAnimationSpritesheetReceptionSautTerminee() {

        // Without a skid, the step ArretReceptionSaut continues the move after landing and any
        // other step, such as ArretReceptionSautEtFin, ends it; with a skid the sprite returns to
        // idle and the end-of-move notice is sent from here.
        if (!mouvementADeclencherEstUnDerapage) {

            if (mouvementStickyEnCoursDeTour.getEtapeCourante().equals(EtapesMouvementSticky.EtapeMouvementEnCours.ArretReceptionSaut)) {
                //recuperation point teleportation si necessaire
                SPoint pointTeleportation = mouvementStickyEnCoursDeTour.getPointTeleportation();
                // An x of Integer.MIN_VALUE marks that the sequence has no teleport point; only a
                // real point moves the sprite before the next step.
                if (pointTeleportation.getX() != Integer.MIN_VALUE) {
                    stickyEnCoursDeTour.teleporter(pointTeleportation);
                }
                //Calcul type déplacement exceptionnel si necessaire
                SpriteSurPlateau.TypeAnimationDeplacement typeDeplacementExceptionnel = calculerTypeAnimationDeplacement();

                stickyEnCoursDeTour.setPositionSurPlateau(mouvementStickyEnCoursDeTour.getProchainPoint(), moteurGraphique.getFacteurZoom(), this, deplacementAEffectuerMemorise.typeMouvement, SpriteAnimationMouvement.VitesseDeplacementSrite.VitesseDeplacementSticky, typeDeplacementExceptionnel);
            } else {
                declencherFinDeDeplacement();
            }
        } else {
            stickyEnCoursDeTour.startAnimation(PersoAnimDetails.AnimType.StatiquePermanente);

            // For skids this is where the listener hears about the end of the move, since
            // declencherFinDeDeplacement only plays the landing animation in that case.
            long idJoueur = stickyEnCoursDeTour.getId();
            listenerFinTours.surFinDeDeplacementJoueur(idJoueur);
        }
    }

    /**
     * Teleportation wins over the flags; otherwise shock wins over skid, and with neither flag the
     * move is normal.
     */
    private SpriteSurPlateau.TypeAnimationDeplacement calculerTypeAnimationDeplacement() {

        SpriteSurPlateau.TypeAnimationDeplacement typeDeplacementExceptionnel;

        switch (deplacementAEffectuerMemorise.typeMouvement) {
            case Teleportation:
                typeDeplacementExceptionnel = SpriteSurPlateau.TypeAnimationDeplacement.Teleportation;
                break;
            default:
                if (mouvementADeclencherEstUnChoc) {
                    typeDeplacementExceptionnel = SpriteSurPlateau.TypeAnimationDeplacement.Choc;
                } else if (mouvementADeclencherEstUnDerapage) {
                    typeDeplacementExceptionnel = SpriteSurPlateau.TypeAnimationDeplacement.Derapage;
                } else {
                    typeDeplacementExceptionnel = SpriteSurPlateau.TypeAnimationDeplacement.DeplacementNormal;
                }
                break;
        }

        return typeDeplacementExceptionnel;
    }

    public void faireBougerStickyEnCoursDeTour(int depX, int depY, DirectionMouvement directionMouvement, TypeMouvement typeMouvement, boolean mouvementADeclencherEstUnChoc, boolean mouvementADeclencherEstUnDerapage) {

        // A zero offset ends the turn at once: the listener is called synchronously and no move
        // state, highlight or camera is touched.
        if (depX == 0 && depY == 0) {
            long idJoueur = stickyEnCoursDeTour.getId();
            listenerFinTours.surFinDeDeplacementJoueur(idJoueur);
            return;
        }

        // Recorded because the start may be deferred until the camera finishes centering; the
        // callbacks that continue the move read this object, and declencherFinDeDeplacement clears
        // it.
        deplacementAEffectuerMemorise = new DeplacementAEffectuer();
        deplacementAEffectuerMemorise.depX = depX;
        deplacementAEffectuerMemorise.depY = depY;
        deplacementAEffectuerMemorise.directionMouvement = directionMouvement;
        deplacementAEffectuerMemorise.typeMouvement = typeMouvement;

        //On cache la surbrillance du sticky en cours de jeu pendant ses déplacements
        spriteSurbrillanceCaseStickyEnCoursDeTourActuellementAffiche.setDisplayed(false);

        // A moving selected player's marker is hidden: in single mode when it is the one selected
        // id, in team mode the marker at the same index as its id in listeIdsJoueursSelectionnes.
        if (listeIdsJoueursSelectionnes.size() > 0) {
            if (!selectionDEquipe) {
                //On cache la surbrillance joueur sélectionné si c'est un joueur en cours de déplacement
                if (stickyEnCoursDeTour.getId() == listeIdsJoueursSelectionnes.get(0)) {
                    spriteJoueurSelectionne.setDisplayed(false);
                }
            } else {
                //Est-ce le sprite ?
                int idx = listeIdsJoueursSelectionnes.indexOf(stickyEnCoursDeTour.getId());
                if (idx != -1) {
                    //On cache la surbrillance du joueur en cours de déplacement
                    listeSpritesEquipeSelectionnee.get(idx).setDisplayed(false);
                }
            }
        }

        // The flags are stored before declencherMouvement, which reads them through
        // calculerTypeAnimationDeplacement.
        this.mouvementADeclencherEstUnChoc = mouvementADeclencherEstUnChoc;
        this.mouvementADeclencherEstUnDerapage = mouvementADeclencherEstUnDerapage;

        // A visible sprite starts moving right away; otherwise the camera centers on it first and
        // surDeplacementCameraTermine with CentrerSurStickyEnDebutDeDeplacement starts the move.
        if (stickyEnCoursDeTour.estVisibleALecran()) { //sprite déjà visible à l'écran, on enchaine direct
            declencherMouvement();
        } else {
            //On va d'abord centrer sur le sticky
            moteurGraphique.centrerCameraSurPoint(stickyEnCoursDeTour.getPositionSurPlateau(), CameraScroll.CauseDeplacementCamera.CentrerSurStickyEnDebutDeDeplacement, this);
        }
    }

    /**
     * Converts every board position to screen coordinates from a copy of the background scroll and
     * the zoom, and resizes the sprites, the shown highlight, the shown selection markers and the
     * support zones.
     */
    public void calculerPositionsDesStickyALEcran() {

        SPoint readScroll = moteurGraphique.getReadOnlyBgScroll();
        SPoint scrollBgPPoint = new SPoint(readScroll);

        int xDebutBGTexture, yDebutBGTexture;
        xDebutBGTexture = scrollBgPPoint.getX();
        yDebutBGTexture = scrollBgPPoint.getY();

        for (int i = 0; i < spritesSticky.size(); i++) {
            SpriteSurPlateau spriteJoueur = spritesSticky.get(i);

            spriteJoueur.calculerPositionALEcran(scrollBgPPoint.getX(), scrollBgPPoint.getY(), moteurGraphique.getFacteurZoom());

            // Sprite scale is 1/zoom times the animation scale, squared for SIMPLE or FIXED
            // frames; e.g. zoom 2 and animation scale 1 give 0.5, or 0.25 when squared.
            float echelleSprite = (1f / moteurGraphique.getFacteurZoom()) * spriteJoueur.getEchelleAnimation();
            if (spriteJoueur.getFrameType() == FrameType.SIMPLE || spriteJoueur.getFrameType() == FrameType.FIXED) {
                echelleSprite = (float) Math.pow(echelleSprite, 2);
            }
            spriteJoueur.setScale(echelleSprite);
        }

        // The shown highlight is moved onto the current sprite's cell on each call, so it follows
        // a sprite that was teleported; markers use 1/zoom with no animation factor.
        if (spriteSurbrillanceCaseStickyEnCoursDeTourActuellementAffiche != null && spriteSurbrillanceCaseStickyEnCoursDeTourActuellementAffiche.getDisplayed()) {
            spriteSurbrillanceCaseStickyEnCoursDeTourActuellementAffiche.teleporter(stickyEnCoursDeTour.getPositionSurPlateau());
            spriteSurbrillanceCaseStickyEnCoursDeTourActuellementAffiche.calculerPositionALEcran(scrollBgPPoint.getX(), scrollBgPPoint.getY(), moteurGraphique.getFacteurZoom());
            float echelleSpriteSur = 1f / moteurGraphique.getFacteurZoom();
            spriteSurbrillanceCaseStickyEnCoursDeTourActuellementAffiche.setScale(echelleSpriteSur);
        }

        // Hidden markers are skipped; they get their position and scale when a selection callback
        // shows them.
        if (spriteJoueurSelectionne.getDisplayed()) {
            spriteJoueurSelectionne.calculerPositionALEcran(scrollBgPPoint.getX(), scrollBgPPoint.getY(), moteurGraphique.getFacteurZoom());
            float echelleSpriteSur = 1f / moteurGraphique.getFacteurZoom();
            spriteJoueurSelectionne.setScale(echelleSpriteSur);
        }

        if (listeSpritesEquipeSelectionnee != null) {
            for (SpriteSurPlateau spriteSelectionEquipe : listeSpritesEquipeSelectionnee) {
                if (spriteSelectionEquipe.getDisplayed()) {
                    spriteSelectionEquipe.calculerPositionALEcran(scrollBgPPoint.getX(), scrollBgPPoint.getY(), moteurGraphique.getFacteurZoom());
                    float echelleSpriteSur = 1f / moteurGraphique.getFacteurZoom();
                    spriteSelectionEquipe.setScale(echelleSpriteSur);
                }
            }
        }

        // Support-zone sprites are updated last with the same scroll and zoom.
        gestionnaireZonesSoutien.calculerPositionsDesSpritesALEcran();
    }

    /**
     * Returns the scroll the camera should take to keep the moving sprite in view, or null when no
     * change is needed. No tracking is done during a ScrollCamera step, because that step moves
     * the camera itself.
     */
    public SPoint faireSuivreStickyEnCoursDeTourParCamera() {
        SPoint nouveauScrollCamera = null;

        if (stickyEnCoursDeTour != null && (mouvementStickyEnCoursDeTour == null || mouvementStickyEnCoursDeTour.getEtapeCourante() != EtapesMouvementSticky.EtapeMouvementEnCours.ScrollCamera)) {

            SPoint ptScroll = moteurGraphique.getReadOnlyBgScroll();

            // CameraUtils gives the offset needed for the moving sprite, or null when it is still
            // well placed.
            SPoint ptReferenceStickyPourSuivi = CameraUtils.scrollNecessaireSurJoueurEnMouvement(stickyEnCoursDeTour);

            if (ptReferenceStickyPourSuivi != null) { //scroll doit être ajusté à cause d'un déplacement de joueur

                nouveauScrollCamera = new SPoint(ptScroll);  //déplacement de sticky

                double xAGlisser = ptReferenceStickyPourSuivi.getX();
                double yAGlisser = ptReferenceStickyPourSuivi.getY();

                SPoint minScroll = CameraUtils.getMinScrollTopCutout();
                SPoint maxScroll = CameraUtils.getMaxScroll();

                double decalageScrollXRestantPourXMin = ptScroll.getX() - minScroll.getX();
                double decalageScrollXRestantPourXMax = maxScroll.getX() - ptScroll.getX();

                // Each axis offset is cut to the distance left before the scroll limits; e.g.
                // scroll x 100, minimum 0 and offset -150 would reach -50, so the offset becomes
                // -100 and the scroll stops at 0.
                if (ptScroll.getX() + xAGlisser < minScroll.getX()) {
                    xAGlisser = -decalageScrollXRestantPourXMin;
                } else if (ptScroll.getX() + xAGlisser > maxScroll.getX()) {
                    xAGlisser = decalageScrollXRestantPourXMax;
                }

                double decalageScrollYRestantPourYMin = ptScroll.getY() - minScroll.getY();
                double decalageScrollYRestantPourYMax = maxScroll.getY() - ptScroll.getY();

                if (ptScroll.getY() + yAGlisser < minScroll.getY()) {
                    yAGlisser = -decalageScrollYRestantPourYMin;
                } else if (ptScroll.getY() + yAGlisser > maxScroll.getY()) {
                    yAGlisser = decalageScrollYRestantPourYMax;
                }

                //S'il filme seulement dans une direction --> on ajuste en tenant compte du centre de l'écran
                float demiLargeur = SpritesUtils.TypeSprites.Sticky.getLargeur()/2f;
                float demiHauteur = SpritesUtils.TypeSprites.Sticky.getHauteur()/2f;

                // When one axis is blocked (offset 0) and the sprite moves along it, the other
                // axis's amount is reused for it with a sign toward the side of the screen the
                // sprite is on. E.g. y offset 30 with a horizontal move and the sprite's center
                // left of mid-screen gives an x offset of -30.
                if (xAGlisser == 0 && yAGlisser != 0) {
                    if (stickyEnCoursDeTour.mouvementHorizontalEnCours()) {
                        xAGlisser = Math.abs(yAGlisser);

                        SPoint ptPPointSticky = stickyEnCoursDeTour.getPositionSPoint();

                        if (ptPPointSticky.getX() + demiLargeur < UIdefaultData.screenWidth * 0.5) {
                            xAGlisser *= -1;
                        }

                    }
                } else if (yAGlisser == 0 && xAGlisser != 0) {
                    if (stickyEnCoursDeTour.mouvementVerticalEnCours()) {
                        yAGlisser = Math.abs(xAGlisser);
                        SPoint ptPPointSticky = stickyEnCoursDeTour.getPositionSPoint();
                        if (ptPPointSticky.getY() + demiHauteur < UIdefaultData.screenHeightWithoutStatusBar * 0.5) {
                            yAGlisser *= -1;
                        }
                    }
                }

                // Offsets are applied with an int cast, which truncates, then clamped again to the
                // minimum and maximum scroll on each axis.
                nouveauScrollCamera.setY((int) (nouveauScrollCamera.getY() + yAGlisser));
                nouveauScrollCamera.setY(Math.max(minScroll.getY(), nouveauScrollCamera.getY()));
                nouveauScrollCamera.setY(Math.min(maxScroll.getY(), nouveauScrollCamera.getY()));

                nouveauScrollCamera.setX((int) (nouveauScrollCamera.getX() + xAGlisser));
                nouveauScrollCamera.setX(Math.max(minScroll.getX(), nouveauScrollCamera.getX()));
                nouveauScrollCamera.setX(Math.min(maxScroll.getX(), nouveauScrollCamera.getX()));
            }
        }
        return nouveauScrollCamera;
    }

    /**
     * The first sprite in spritesSticky that accepts the long click consumes it; the loop stops
     * there.
     */
    public boolean clicLong(SPoint SPoint) {

        //Si on m'a cliqué dedans (il ne peut y en avoir qu'un notamment s'ils sont non collisionnables)
        for(SpriteJoueur spriteSticky : spritesSticky) {
            if (spriteSticky.clicLong(SPoint)){
                return true;
            }
        }
        return false;
    }

    /**
     * Every sprite gets true as second argument plus the caller's selection flag; the first that
     * accepts the click ends the loop.
     */
    public boolean clic( SPoint SPoint, boolean selection) {

        for(SpriteJoueur spriteSticky : spritesSticky) {
            if (spriteSticky.clic(SPoint, true, selection)){
                return true;
            }
        }
        return false;
    }

    public boolean doubleClic(SPoint SPoint) {

        // Only team games react: the first sprite hit, tested with both flags false, toggles the
        // display of its support zone.
        if (moteurGraphique.isPartieCouranteEstEnEquipe()) {
            for(SpriteJoueur spriteSticky : spritesSticky) {
                if (spriteSticky.clic(SPoint, false, false)){ //bascule l'affichage de la zone de soutien du joueur cliqué
                    gestionnaireZonesSoutien.switchAffichageZoneSoutien(spriteSticky);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called when a position step started with this manager as listener ends. It asks the sequence
     * for the next step: Fin ends the move, and any other step starts the camera scroll, teleport,
     * next position step or landing animation that belongs to it.
     */
    @Override
    public void surDeplacementTermine() {
        // On vérifie qu'il existe d'autres étapes et on les déclenche
        if (mouvementStickyEnCoursDeTour.calculerEtRetournerEtapeSuivante() == EtapesMouvementSticky.EtapeMouvementEnCours.Fin) { //On a fini les différentes étapes de déplacement, on déclenche la fin du tour
            StickyApp.log(LOG_TAG, "MoteurGraphique - ", "surDeplacementTermine() : fin du mouvement pour " + stickyEnCoursDeTour.getId(), true);
            declencherFinDeDeplacement();
        } else {

            StickyApp.log(LOG_TAG, "MoteurGraphique - ", "surDeplacementTermine() : etape cournate : " +
                    mouvementStickyEnCoursDeTour.getEtapeCourante(), false);

            switch (mouvementStickyEnCoursDeTour.getEtapeCourante()) {
                case ScrollCamera:
                    StickyApp.log(LOG_TAG, "MoteurGraphique - ", "surDeplacementTermine() : ScrollCamera pour " + stickyEnCoursDeTour.getId(), true);
                    // Board-edge step: the camera scrolls from the board center toward the
                    // sequence's point, and the answer arrives in surDeplacementCameraTermine with
                    // DeplacementSurChgtBordDePlateau.
                    SPoint scrollPourRayonNecessaire = mouvementStickyEnCoursDeTour.getPointDeplacementCamera();
                    moteurGraphique.getCameraScroll().initialiserScrollCameraCentrePlateauVersPoint(scrollPourRayonNecessaire, CameraScroll.ZoneCibleEcran.ZoneCentrale, CameraScroll.CauseDeplacementCamera.DeplacementSurChgtBordDePlateau, this);
                    break;
                // Normal step: a teleport point starts the teleport-out animation and lets the TP
                // hooks continue; otherwise the next position step is started directly.
                case AvanceStepsSuivants:
                    StickyApp.log(LOG_TAG, "MoteurGraphique - ", "surDeplacementTermine() : AvanceStepsSuivants pour " + stickyEnCoursDeTour.getId(), true);
                    //Point de téléportation défini --> on déclenche l'animation de téléportation
                    if (mouvementStickyEnCoursDeTour.getPointTeleportation().getX() != Integer.MIN_VALUE) {
                        stickyEnCoursDeTour.startAnimation(PersoAnimDetails.AnimType.TP);
                    } else {

                        //Calcul type déplacement exceptionnel si necessaire
                        SpriteSurPlateau.TypeAnimationDeplacement typeDeplacementExceptionnel = calculerTypeAnimationDeplacement();

                        if (!typeDeplacementExceptionnel.equals(SpriteSurPlateau.TypeAnimationDeplacement.Teleportation)) {
                            stickyEnCoursDeTour.setPositionSurPlateau(mouvementStickyEnCoursDeTour.getProchainPoint(), moteurGraphique.getFacteurZoom(), this, mouvementStickyEnCoursDeTour.getTypeMouvement(), SpriteAnimationMouvement.VitesseDeplacementSrite.VitesseDeplacementSticky, typeDeplacementExceptionnel);
                        } else { //Très spécifique. Cas en plein milieu de tp et saut
                            stickyEnCoursDeTour.setPositionSurPlateau(mouvementStickyEnCoursDeTour.getProchainPoint(), moteurGraphique.getFacteurZoom(), this, mouvementStickyEnCoursDeTour.getTypeMouvement(), SpriteAnimationMouvement.VitesseDeplacementSrite.VitesseDeplacementSticky, SpriteAnimationMouvement.PhaseTeleportation.Reapparition);
                        }
                    }

                    break;

                // Both landing steps only start the landing animation;
                // surAnimationSpritesheetReceptionSautTerminee then continues for
                // ArretReceptionSaut or ends the move for the other.
                case ArretReceptionSaut:
                case ArretReceptionSautEtFin:
                    stickyEnCoursDeTour.startAnimation(PersoAnimDetails.AnimType.FinSautStandard);
                    break;
                case ArretSautTrou:
                    // Jump into a hole: the jump animation is played.
                    stickyEnCoursDeTour.startAnimation(PersoAnimDetails.AnimType.Saut);
                    break;
                case Fin:
                    break;
                default:
                    break;
            }
        }
    }

    //Gestion scroll si nécessaire
    @Override
    public void surDeplacementCameraTermine(CameraScroll.CauseDeplacementCamera cdc) {

        // After an edge scroll the sequence advances again. Landing steps play the landing
        // animation, while AvanceStepsSuivants and ArretSautTrou share one path, teleport
        // animation or next position step; other steps do nothing here.
        if (CameraScroll.CauseDeplacementCamera.DeplacementSurChgtBordDePlateau.equals(cdc)) {

            EtapesMouvementSticky.EtapeMouvementEnCours prochaineEtape = mouvementStickyEnCoursDeTour.calculerEtRetournerEtapeSuivante();
            switch (prochaineEtape) {

                case ArretReceptionSaut: case ArretReceptionSautEtFin:
                    stickyEnCoursDeTour.startAnimation(PersoAnimDetails.AnimType.FinSautStandard);
                    break;
                case AvanceStepsSuivants:

                case ArretSautTrou:

                    //Point de téléportation défini --> on déclenche l'animation de téléportation
                    if (mouvementStickyEnCoursDeTour.getPointTeleportation().getX() != Integer.MIN_VALUE) {
                        stickyEnCoursDeTour.startAnimation(PersoAnimDetails.AnimType.TP);
                    } else {

                        //Calcul type déplacement exceptionnel si necessaire
                        SpriteSurPlateau.TypeAnimationDeplacement typeDeplacementExceptionnel = calculerTypeAnimationDeplacement();

                        if (!typeDeplacementExceptionnel.equals(SpriteSurPlateau.TypeAnimationDeplacement.Teleportation)) {
                            stickyEnCoursDeTour.setPositionSurPlateau(mouvementStickyEnCoursDeTour.getProchainPoint(), moteurGraphique.getFacteurZoom(), this, mouvementStickyEnCoursDeTour.getTypeMouvement(), SpriteAnimationMouvement.VitesseDeplacementSrite.VitesseDeplacementSticky, typeDeplacementExceptionnel);
                        } else { //Très spécifique. Cas en plein milieu de tp et saut
                            stickyEnCoursDeTour.setPositionSurPlateau(mouvementStickyEnCoursDeTour.getProchainPoint(), moteurGraphique.getFacteurZoom(), this, mouvementStickyEnCoursDeTour.getTypeMouvement(), SpriteAnimationMouvement.VitesseDeplacementSrite.VitesseDeplacementSticky, SpriteAnimationMouvement.PhaseTeleportation.Reapparition);
                        }
                    }
                    break;
            }

        } else if (CameraScroll.CauseDeplacementCamera.CentrerSurStickyEnDebutDeDeplacement.equals(cdc)) {
            //fin du déplacement de centrage, on déclenche le mouvement du sticky
            declencherMouvement();
        }
    }

    /**
     * Ends a move: fixes the icon positions, hands the turn back, clears the move state, shows the
     * turn highlight again and redraws the selection markers on the sprite's new cell.
     */
    private void declencherFinDeDeplacement() {
        //maj position icones si nécessaire (si en plein saut dans trou dans chute, récupération scrollbg qui n'est pas correcte)
        stickyEnCoursDeTour.majPositionIconesObjets();

        long idJoueur = stickyEnCoursDeTour.getId();

        // A skid only plays the landing animation here and its listener call comes from
        // surAnimationSpritesheetReceptionSautTerminee. Otherwise the walk stops and the listener
        // is told now, before the move state below is cleared.
        if (mouvementADeclencherEstUnDerapage) {
            stickyEnCoursDeTour.startAnimation(PersoAnimDetails.AnimType.FinSautStandard);
        } else {
            //stickyEnCours de deplacement (non appelé si on derappe)
            stickyEnCoursDeTour.stopAnimation(PersoAnimDetails.AnimType.Marche);

            listenerFinTours.surFinDeDeplacementJoueur(idJoueur);
        }

        // After this unStickyEstEnCoursDeDeplacement returns false and camera tracking no longer
        // waits on a ScrollCamera step.
        deplacementAEffectuerMemorise = null;
        mouvementStickyEnCoursDeTour = null;

        spriteSurbrillanceCaseStickyEnCoursDeTourActuellementAffiche.setDisplayed(true);

        //maj du sprite de joueur selectionné
        if (listeIdsJoueursSelectionnes.size() > 0) {
            if (listeIdsJoueursSelectionnes.contains(stickyEnCoursDeTour.getIdJoueur())) {
                if (!selectionDEquipe) {
                    surSelectionJoueur(listeIdsJoueursSelectionnes.get(0));
                } else {
                    surSelectionEquipe(idEquipeSelectionnee);
                }
            }
        }
    }

    @Override
    public void surSelectionJoueur(long joueurSelectionneId) {
        selectionDEquipe = false;
        idEquipeSelectionnee = -1L;

        for (SpriteJoueur spriteSticky : spritesSticky) {
            if (spriteSticky.getId() == joueurSelectionneId) {
                listeIdsJoueursSelectionnes.clear();
                listeIdsJoueursSelectionnes.add(joueurSelectionneId);

                //maj positionnement
                if (stickyEnCoursDeTour == null || joueurSelectionneId != stickyEnCoursDeTour.getId() || mouvementStickyEnCoursDeTour == null) {
                    spriteJoueurSelectionne.teleporter(spriteSticky.getPositionSurPlateau());
                    float echelleSpriteSur = 1f / moteurGraphique.getFacteurZoom();
                    spriteJoueurSelectionne.setScale(echelleSpriteSur);
                    spriteJoueurSelectionne.setDisplayed(true);
                }

                //cache la selection d'equipe de sprites
                if (listeSpritesEquipeSelectionnee != null) {
                    for (SpriteSurPlateau spriteSurPlateau : listeSpritesEquipeSelectionnee) {
                        spriteSurPlateau.setDisplayed(false);
                    }
                }
            }
        }
    }

    @Override
    public void surDeselectionJoueur() {
        // Hides the single marker and forgets the selection; team fields are not touched here.
        spriteJoueurSelectionne.setDisplayed(false);
        listeIdsJoueursSelectionnes.clear();
    }

    @Override
    public void surSelectionEquipe(long idEquipe) {
        selectionDEquipe = true;
        idEquipeSelectionnee = idEquipe;

        List<Joueur> listeJoueursEquipe = moteurGraphique.getListeJoueursEquipe(idEquipe);

        listeIdsJoueursSelectionnes.clear();
        int indexEquipeSelection = 0;
        long idJoueurEquipe;

        for (Joueur joueurEquipe : listeJoueursEquipe) {

            idJoueurEquipe = joueurEquipe.getId();

            for (SpriteJoueur spriteSticky : spritesSticky) {
                if (spriteSticky.getId() == idJoueurEquipe) {
                    listeIdsJoueursSelectionnes.add(idJoueurEquipe);

                    //maj positionnement
                    if (stickyEnCoursDeTour == null || idJoueurEquipe != stickyEnCoursDeTour.getId() || mouvementStickyEnCoursDeTour == null) {
                        listeSpritesEquipeSelectionnee.get(indexEquipeSelection).teleporter(spriteSticky.getPositionSurPlateau());
                        float echelleSpriteSur = 1f / moteurGraphique.getFacteurZoom();
                        listeSpritesEquipeSelectionnee.get(indexEquipeSelection).setScale(echelleSpriteSur);
                        listeSpritesEquipeSelectionnee.get(indexEquipeSelection).setDisplayed(true);
                    }
                    //cache la selection de joueur seul
                    spriteJoueurSelectionne.setDisplayed(false);
                    indexEquipeSelection++;
                }
            }
        }

        //cache le reste
        for (int i = indexEquipeSelection; i < listeSpritesEquipeSelectionnee.size(); i++) {
            listeSpritesEquipeSelectionnee.get(i).setDisplayed(false);
        }
    }

    /**
     * Obstacle selection needs no sprite change in this manager, so both obstacle callbacks are
     * empty.
     */
    @Override
    public void surSelectionObstacle(long idObjet, SPoint ptPositionClicSurMap) {

    }

    @Override
    public void surDeselectionObstacle() {

    }

    @Override
    public void surDeselectionEquipe() {

        // Clears the team state and hides every team marker, leaving the single-player marker as
        // it is.
        idEquipeSelectionnee = -1L;
        selectionDEquipe = false;

        //cache la selection d'equipe de sprites
        if (listeSpritesEquipeSelectionnee != null) {
            for (SpriteSurPlateau spriteSurPlateau : listeSpritesEquipeSelectionnee) {
                spriteSurPlateau.setDisplayed(false);
            }
        }
        listeIdsJoueursSelectionnes.clear();
    }
}
