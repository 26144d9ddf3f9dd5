package com.alvabex.fantasyracing.moteurgraphique.sprites;

import android.graphics.Rect;

import androidx.core.util.Pair;

import com.alvabex.fantasyracing.activities.utils.UserInputValidator;
import com.alvabex.fantasyracing.interfacesMoteurs.des.BonusMalusObtentionCadeau;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersoAnimDetails;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.Personnage;
import com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques.DeplacementsProvoquesJoueur;
import com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques.TypesDeplacementsProvoques;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.stickys.GestionnaireSpritesStickys;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.jalnoza.justweengine.anim.AlphaAnimation;
import com.jalnoza.justweengine.anim.BaseAnim;
import com.jalnoza.justweengine.anim.DoAfterAnimation;
import com.jalnoza.justweengine.anim.DoAfterAnimationV2;
import com.jalnoza.justweengine.anim.FrameAnimation;
import com.jalnoza.justweengine.drawable.Sprite.BaseSprite;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;
import com.jalnoza.justweengine.engine.GameTexture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The on-board sprite of one player. It draws the character and the icons and banners attached to
 * it, and keeps them in step with zoom, turn state, laps, poison and provoked moves.
 */
public class SpriteJoueur extends SpriteSurPlateau {
    private static final String ID_ANIM_POUSSIERE_DEPART = "POUSSDEPART";
    private static final String ID_ANIM_POUSSIERE_ARRIVEE = "POUSSARR";
    /**
     * At this zoom and above, the XSMALL textures are used.
     */
    public final static float FACTEUR_ZOOM_TRANS_SMALL_XSMALL = 2.7f;
    /**
     * At this zoom and above, the SMALL textures are used, below it NORMAL.
     */
    public final static float FACTEUR_ZOOM_TRANS_NORMAL_SMALL = 1.2f;
    private final static int ALPHA_JOUEUR_NAYANT_PAS_ENCORE_JOUE = 170;
    private static final int DELAI_TIMER_MAJ_SCORES_MS = 500;
    private static final String NOM_ANIM_APP_SPRITE_IC_OBJET = "appSprIcObjet";
    private static final String NOM_ANIM_DISP_SPRITE_IC_OBJET = "dispSprIcObjet";

    /**
     * Vitesse de l'animation d'apparition et de disparition des sprites d'icônes d'objets
     */
    private static final int VITESSE_ANIM_APP_DISP_IC_OBJET = 20;

    /**
     * Map contenant, pour chaque type de sprite représentant une icône d'objet, une map asssociant chaque {@link Personnage.SPRITE_SIZE} à une texture
     */
    private static HashMap<SpritesUtils.TypeSprites, Map<Personnage.SPRITE_SIZE, GameTexture>> mapIconesObjetsTexturesAssociees = new HashMap<>();
    /**
     * Shared by every player sprite and loaded once, then cleared by finDePartie.
     */
    private static Map<Personnage.SPRITE_SIZE, GameTexture> texturePoison, textureBullesPoison;
    /**
     * Sprite affichant la bannière de l'équipe au dessus du sprite du joueur, si le joueur à une équipe
     */
    SSprite spriteBanniereEquipePartieHaute;
    SSprite spriteBanniereEquipePartieBasse;
    /**
     * Sprite affichant la couronne au dessus de la bannière de l'équipe du joueur, si le joueur à une équipe et s'il n'a plus de tour de piste
     * à effectuer
     */
    SSprite spriteCouronne;
    /**
     * Sprite affichant le damier alignée avec la bannière au dessus du sprite joueur, si le joueur à une équipe et s'il ne lui reste qu'un tour
     * de piste
     */
    SSprite spriteDamierBanniereEquipePartieHaute;
    SSprite spriteDamierBanniereEquipePartieBasse;
    SSprite spriteDamierOrBanniereEquipePartieHaute;
    SSprite spriteDamierOrBanniereEquipePartieBasse;
    /**
     * Positions des banniers d'équipes
     */
    private static final Map<Integer, Float> mapPosVertBanniere = Collections.unmodifiableMap(new HashMap<Integer, Float>() {{
        // Keyed by character id, each value being a fraction of the player sprite's height used
        // for the banner height.
        put(0, 0.4f);put(4, 0.45f);put(10, 0.45f);put(6, 0.55f);put(2, 0.55f);put(9, 0.50f);put(3, 0.4f);put(5, 0.3f);put(1, 0.55f);put(7, 0.25f);
        put(8, 0.45f);
    }});
    /**
     * Keyed by character id, as a fraction of the player sprite's height used for the crown
     * height.
     */
    private static final Map<Integer, Float> mapPosVertCouronne = Collections.unmodifiableMap(new HashMap<Integer, Float>() {{
        put(0, 0.88f);put(4, 0.95f);put(10, 0.95f);put(6, 1.05f);put(2, 1.02f);put(9, 0.98f);put(3, 0.88f);put(5, 0.75f);put(1, 1.02f);put(7, 0.72f);
        put(8, 0.93f);
    }});
    /**
     * Sprite affichant l'icône de l'équipe alignée avec la bannière au dessus du sprite joueur, si le joueur à une équipe
     */
    SSprite spriteIconeEquipePartieHaute;
    SSprite spriteIconeEquipePartieBasse;
    /**
     * Map associant chaque {@link Personnage.SPRITE_SIZE} de ce sprite joueur à une texture à utiliser selon le facteur de zoom
     */
    Map<Personnage.SPRITE_SIZE, Pair<GameTexture, GameTexture>> textures;
    Map<Personnage.SPRITE_SIZE, GameTexture> textureIcChoc;
    Map<Personnage.SPRITE_SIZE, GameTexture> textureIcDepl;
    Map<Personnage.SPRITE_SIZE, GameTexture> textureIcFoudroiement;
    Map<Personnage.SPRITE_SIZE, GameTexture> textureIcPestiferation;
    /**
     * Sprite affichant l'icône du coffre bonus/malus obtenu par le joueur
     */
    SSprite spriteIconeBonusMalus;
    /**
     * Icone d'indication de déplacement provoqué (choc, déplacement, foudroiement, pestiferation)
     */
    SpriteSurPlateau spriteIconeChoc;
    /**
     * Icone qui s'affiche au dessus du sprite joueur si le joueur est empoisonné
     */
    SpriteSurPlateau spritePoison;
    /**
     * Bulles de poison au pied du sprite du joueur, si le joueur est empoisonné
     */
    SpriteSurPlateau spriteBullesPoison;
    /**
     * Animation de la bannière d'équipe
     */
    FrameAnimation animationBanniere;
    /**
     * Raised for each appearance animation started and lowered when it ends.
     */
    int nbAnimationsEnCours = 0;
    GestionnaireSpritesStickys gestionnaireSpritesStickys;
    /**
     * Si la partie se joue en équipe ou non
     */
    private final boolean partieEnEquipe;
    /**
     * indique si l'icone d'indication de choc doit être affichés
     */
    boolean afficherIconeChoc = false;
    /**
     * type d'icône d'indication de choc affichée actuellement
     */
    TypeIconeDeplacement iconeChocAffichee = TypeIconeDeplacement.Aucune;
    /**
     * Type d'icône d'indication de choc  à afficher à la prochaine mise à jour
     */
    TypeIconeDeplacement iconeChocAAfficher = TypeIconeDeplacement.Aucune;
    /**
     * indique si l'icone d'indication de choc doit être masquée à la prochaine mise à jour
     */
    boolean masquerIconeChoc = false;
    PositionIconesObjets positionIconesObjetsCourante = PositionIconesObjets.Droite;
    /**
     * Another player's sprite on the same cell, whose icons are moved to the left. Null when the
     * cell is not shared.
     */
    SpriteJoueur spriteJoueurEnDessous = null;
    Joueur joueur;
    List<Objet> listeObjetsJoueurs;
    /**
     * The last list version seen. A different value from the player means icon sprites must be
     * rebuilt.
     */
    int idVersionListeObjetsCourant;
    /**
     * Sprite animé pour la poussière lors du départ du saut
     */
    SpriteSurPlateau spritePoussiereDepartSaut;
    /**
     * Sprite animé pour la poussière lors de l'arrivée du saut
     */
    SpriteSurPlateau spritePoussiereArriveeSaut;
    /**
     * Timer se déclenchant toutes les 500 ms servant à mettre à jour l'affichage des scores des joueurs
     */
    private final Timer timeMajScore;
    /**
     * Frame rects recorded for each texture size, used when the texture size changes.
     */
    Map<Personnage.SPRITE_SIZE, LinkedList<Rect>> mapSpriteSizeRectSizeList = new HashMap<>();
    private int previousScore;
    private int previousScoreJoueurDsEquipe;
    private float facteurZoomCourant;
    /**
     * The order follows the player's object list, and row grouping relies on it.
     */
    List<SpriteIconeObjet> listeSpriteIconeObjets;
    private int absRelativePositionIconeObjet;
    boolean spritesObjetsVisibles;
    /**
     * Spécifie si une animation de réaparition des sprites objets doit être déclenché
     */
    boolean declencherAnimationReapparition;
    private SpriteJoueurAnimationManager animationManager;
    /**
     * Etat du joueur dans le tour courant au dernier rafraichissement graphique
     */
    Joueur.EtatDsLeTour etatCourantALEcran;
    /**
     * Indique si le joueur à déjà joué ce tour courant
     */
    boolean joueurADejaJoue;
    BonusMalusObtentionCadeau bonusMalusObtentionCadeauCourant;
    private int deltaAbscisse;
    private int deltaOrdonnee;
    private float echelleAAppliquer;
    /**
     * Score du joueur actuel
     */
    private int scoreJoueur = 0;
    /**
     * Score de l'équipe du joueur, si le joueur est dans une équipe
     */
    private int scoreEquipeJoueur = 0;

    /**
     * Constructeur d'un nouveau sprite pour un joueur
     *
     * @param id          id attribué au sprite
     * @param moteurGraphique instance du moteur graphique
     * @param frameType   type du sprite. Devrait être COMMON
     * @param joueur      Objet de jeu représentant le joueur
     * @param textures    Map associant à chaque {@link Personnage.SPRITE_SIZE} du sprite du joueur une paire de texture pour afficher
     *                    le sprite actif et le sprite inactif (par ex. des textures associées chacune à un spritesheet de taille différente donc le rendu
     *                    est différent si le sprite est actif ou inactif)
     */
    public SpriteJoueur(long id, MoteurGraphique moteurGraphique, FrameType frameType, Joueur joueur,
                        Map<Personnage.SPRITE_SIZE, Pair<GameTexture, GameTexture>> textures) {
        super(id, moteurGraphique, frameType, SpritesUtils.TypeSprites.Sticky, joueur.getNom());

        this.joueur = joueur;
        this.animationManager = new SpriteJoueurAnimationManager(this);
        this.listeObjetsJoueurs = joueur.getListeObjets(null, false);
        this.idVersionListeObjetsCourant = joueur.getIdVersionListeObjet();
        // MIN_VALUE cannot equal a real score, so the first refresh always builds the score text,
        // even when both scores are 0.
        this.previousScore = Integer.MIN_VALUE;
        this.previousScoreJoueurDsEquipe = Integer.MIN_VALUE;
        this.facteurZoomCourant = moteurGraphique.getFacteurZoom();
        this.listeSpriteIconeObjets = new ArrayList<>();
        // Initial value only. recalculerEchelleEtAbcisseSprites replaces it just below whenever
        // the engine is available.
        this.absRelativePositionIconeObjet = (int) s_width - (2 * SpritesUtils.TypeSprites.Icone_Objet_Banane.getLargeur());
        this.spritesObjetsVisibles = true;
        this.declencherAnimationReapparition = false;
        this.textures = textures;
        this.etatCourantALEcran = this.joueur.getEtatDsLeTour();
        this.joueurADejaJoue = joueur.isaDejaJoue();
        this.bonusMalusObtentionCadeauCourant = null;
        // The team mode is read once. Score text format and the timer's team lookup depend on it.
        this.partieEnEquipe = this.moteurGraphique.get().isPartieCouranteEstEnEquipe();

        // All player sprites share the Sticky group identifier.
        setIdentifier(SpritesUtils.TypeSprites.Sticky.getSpriteGroupIdentifier());

        // Méthode à appeler avant l'appel de effacerEtCreerSpritesIconesObjets()
        recalculerEchelleEtAbcisseSprites();

        // Must follow recalculerEchelleEtAbcisseSprites, because icon positions use the deltas and
        // scale computed there.
        effacerEtCreerSpritesIconesObjets(); // utilise les deltas abscisse et ordonnée

        creerSpriteIconeChoc();
        creerSpritePoison();

        // Sprite de la poussière quand le perso saute
        GameTexture tTextPoussiereDepartSaut = this.recupererOuCreerTexture(SpritesUtils.TypeSprites.AnimationPoussiereDepart);
        spritePoussiereDepartSaut = this.moteurGraphique.get().creerSpriteSurPlateau(-1, FrameType.COMMON,
                SpritesUtils.TypeSprites.AnimationPoussiereDepart, tTextPoussiereDepartSaut,
                SSprite.CoucheAffichage.MilieurIntermediaire_M1);
        spritePoussiereDepartSaut.setDisplayed(false);
        // Each frame lasts the total duration divided by the frame count, using integer division.
        // For example, 500 ms over 8 frames gives 62 ms per frame.
        FrameAnimation anim = new FrameAnimation(0, SpritesUtils.TypeSprites.AnimationPoussiereDepart.getNbFramesTotal() - 1,
                1, SpritesUtils.TypeSprites.AnimationPoussiereDepart.getDureeAnimMs() / SpritesUtils.TypeSprites.AnimationPoussiereDepart
                .getNbFramesTotal(), false);
        anim.setReturnToFirstFrame(true);
        spritePoussiereDepartSaut.addfixedAnimation(ID_ANIM_POUSSIERE_DEPART, anim);
        // Sprite de la poussière quand le perso atterrit après le saut
        GameTexture tTextPoussiereArriveeSaut = this.recupererOuCreerTexture(SpritesUtils.TypeSprites.AnimationPoussiereArrivee);
        spritePoussiereArriveeSaut = this.moteurGraphique.get().creerSpriteSurPlateau(-1, FrameType.COMMON,
                SpritesUtils.TypeSprites.AnimationPoussiereArrivee, tTextPoussiereArriveeSaut,
                SSprite.CoucheAffichage.MilieurHaut_P1);
        spritePoussiereArriveeSaut.setDisplayed(false);
        anim = new FrameAnimation(0, SpritesUtils.TypeSprites.AnimationPoussiereArrivee.getNbFramesTotal() - 1, 1,
                SpritesUtils.TypeSprites.AnimationPoussiereArrivee.getDureeAnimMs() / SpritesUtils.TypeSprites
                .AnimationPoussiereArrivee.getNbFramesTotal(), false);
        anim.setReturnToFirstFrame(true);
        spritePoussiereArriveeSaut.addfixedAnimation(ID_ANIM_POUSSIERE_ARRIVEE, anim);

        // A team id of 0 or less means no team. All banner, checkered and crown sprites then stay
        // null.
        if (this.joueur.getEquipe() > 0)
            creerSpritesBanniereEquipe();

        // Gérez l'apparence et les collisions en fonction de l'état du joueur
        // (i.e. si le joueur a déjà joué même si pas encore déplacé ou non)
        switch (this.etatCourantALEcran) {
            // States other than these two keep the texture set by the superclass.
            case NAPasJoue:
                this.setTexture(getTextureSpriteOn(false));
                break;
            case AJoue:
                this.setTexture(getTextureSpriteOff(false));
                break;
        }

        if (joueurADejaJoue) {
            this.setAlpha(255);
            this.setCollidable(true);
            // The null check on the top banner stands for every team sprite, since they are
            // created together.
            if (spriteBanniereEquipePartieHaute != null) {
                spriteBanniereEquipePartieHaute.setAlpha(255);
                spriteBanniereEquipePartieBasse.setAlpha(255);
                spriteIconeEquipePartieHaute.setAlpha(255);
                spriteIconeEquipePartieBasse.setAlpha(255);
                // At one lap or fewer the checkered banner is shown. At zero laps, the gold banner
                // and crown replace it.
                if (!spriteDamierBanniereEquipePartieHaute.getDisplayed() && joueur.nbDeToursDePisteRestant() <= 1) {
                    spriteDamierBanniereEquipePartieHaute.setDisplayed(true);
                    spriteDamierBanniereEquipePartieBasse.setDisplayed(true);
                }
                if (!spriteDamierOrBanniereEquipePartieHaute.getDisplayed() && joueur.nbDeToursDePisteRestant() == 0) {
                    spriteDamierOrBanniereEquipePartieHaute.setDisplayed(true);
                    spriteDamierOrBanniereEquipePartieBasse.setDisplayed(true);
                    spriteCouronne.setDisplayed(true);
                    spriteDamierBanniereEquipePartieHaute.setDisplayed(false);
                    spriteDamierBanniereEquipePartieBasse.setDisplayed(false);
                }
                spriteDamierBanniereEquipePartieHaute.setAlpha(255);
                spriteDamierBanniereEquipePartieBasse.setAlpha(255);
                spriteDamierOrBanniereEquipePartieHaute.setAlpha(255);
                spriteCouronne.setAlpha(255);
                spriteDamierOrBanniereEquipePartieBasse.setAlpha(255);
            }
        } else {
            // 170 out of 255 draws a player who has not played yet as partly transparent, and such
            // a player does not collide.
            this.setAlpha(ALPHA_JOUEUR_NAYANT_PAS_ENCORE_JOUE);
            if (spriteBanniereEquipePartieHaute != null) {
                spriteBanniereEquipePartieHaute.setAlpha(ALPHA_JOUEUR_NAYANT_PAS_ENCORE_JOUE);
                spriteBanniereEquipePartieBasse.setAlpha(ALPHA_JOUEUR_NAYANT_PAS_ENCORE_JOUE);
                spriteIconeEquipePartieHaute.setAlpha(ALPHA_JOUEUR_NAYANT_PAS_ENCORE_JOUE);
                spriteIconeEquipePartieBasse.setAlpha(ALPHA_JOUEUR_NAYANT_PAS_ENCORE_JOUE);
                spriteDamierBanniereEquipePartieHaute.setAlpha(ALPHA_JOUEUR_NAYANT_PAS_ENCORE_JOUE);
                spriteDamierBanniereEquipePartieBasse.setAlpha(ALPHA_JOUEUR_NAYANT_PAS_ENCORE_JOUE);
                spriteDamierOrBanniereEquipePartieHaute.setAlpha(ALPHA_JOUEUR_NAYANT_PAS_ENCORE_JOUE);
                spriteCouronne.setAlpha(ALPHA_JOUEUR_NAYANT_PAS_ENCORE_JOUE);
                spriteDamierOrBanniereEquipePartieBasse.setAlpha(ALPHA_JOUEUR_NAYANT_PAS_ENCORE_JOUE);
            }
            this.setCollidable(false);
        }

        timeMajScore = new Timer();
        // The task runs every 500 ms on the Timer's own background thread, not in the rendering
        // loop. It only copies scores into fields that calculerPositionALEcran reads.
        timeMajScore.scheduleAtFixedRate(new TaskMajScoreJoueur(), DELAI_TIMER_MAJ_SCORES_MS, DELAI_TIMER_MAJ_SCORES_MS);

    }

    @Override
    public void addRectSize(Personnage.SPRITE_SIZE spriteSize, Rect rect) {
        // A list is created per size on first use. Rects are kept in call order, and duplicates
        // are kept.
        if (!mapSpriteSizeRectSizeList.containsKey(spriteSize)) {
            mapSpriteSizeRectSizeList.put(spriteSize, new LinkedList<>());
        }
        mapSpriteSizeRectSizeList.get(spriteSize).add(rect);
    }

    /**
     * Permet de démarer une animation sur le sprite
     *
     * @param animType type d'animation à démarrer
     */
    public void startAnimation(final PersoAnimDetails.AnimType animType) {
        this.animationManager.startAnimation(animType);
        if (animType.equals(PersoAnimDetails.AnimType.Saut)) {
            int delayDepart = this.joueur.getPersonnage().getDelayAnimDepartSaut();
            // A delay of -1 means the character has no take-off dust.
            if (delayDepart != -1) {
                // Positionnement de la poussière au bon endroit
                this.spritePoussiereDepartSaut.teleporter(getPositionSurPlateau());
                ((FrameAnimation) this.spritePoussiereDepartSaut.getFixedAnimation(ID_ANIM_POUSSIERE_DEPART)).setDelay(delayDepart);
                ((BaseAnim) this.spritePoussiereDepartSaut.getFixedAnimation(ID_ANIM_POUSSIERE_DEPART)).animating = true;
                this.spritePoussiereDepartSaut.setDisplayed(true);
                this.spritePoussiereDepartSaut.setAfterAnimationV2(new DoAfterAnimationV2() {
                    @Override
                    public boolean afterAnimation(BaseSprite s, boolean cycled) {
                        // At the end of a non-cycled run, the dust is hidden and true is returned.
                        // When the animation cycles, false is returned and nothing is hidden.
                        if (!cycled) {
                            s.setDisplayed(false);
                            return true;
                        } else return false;
                    }
                });
            }
        } else if (animType.equals(PersoAnimDetails.AnimType.FinSautStandard) || animType.equals(PersoAnimDetails.AnimType.FinSautRewind)) {
            int delayArrivee = this.joueur.getPersonnage().getDelayAnimArriveeSaut();
            // A delay of -1 means the character has no landing dust.
            if (delayArrivee != -1) {
                // Positionnement de la poussière au bon endroit
                this.spritePoussiereArriveeSaut.teleporter(getPositionSurPlateau());
                ((FrameAnimation) this.spritePoussiereArriveeSaut.getFixedAnimation(ID_ANIM_POUSSIERE_ARRIVEE)).setDelay(delayArrivee);
                ((BaseAnim) this.spritePoussiereArriveeSaut.getFixedAnimation(ID_ANIM_POUSSIERE_ARRIVEE)).animating = true;
                this.spritePoussiereArriveeSaut.setDisplayed(true);
                this.spritePoussiereArriveeSaut.setAfterAnimationV2(new DoAfterAnimationV2() {
                    @Override
                    public boolean afterAnimation(BaseSprite s, boolean cycled) {
                        if (!cycled) {
                            s.setDisplayed(false);
                            return true;
                        } else return false;
                    }
                });
            }
        }
    }

    /**
     * Permet de stopper une animation en cours sur le sprite
     *
     * @param animType type d'animation à arrêter
     */
    public void stopAnimation(final PersoAnimDetails.AnimType animType) {
        this.animationManager.stopAnimation(animType);
    }

    /**
     * appelée lorsque l'animation spritesheet de début de saut est terminée
     */
    void surAnimationSautTerminee() {
        this.gestionnaireSpritesStickys.surAnimationSpritesheetSautTerminee();
    }

    /**
     * appelée lorsque l'animation spritesheet de fin de saut est terminée
     */
    void surAnimationFinSautTerminee() {
        this.gestionnaireSpritesStickys.surAnimationSpritesheetReceptionSautTerminee();
    }

    /**
     * appelée lorsque l'animation du début du TP est terminée
     */
    void surAnimationTPTerminee() {
        this.gestionnaireSpritesStickys.surAnimationTPTerminee();
    }

    /**
     * appelée lorsque l'animation de fin de TP est terminée
     */
    void surAnimationFinTPTerminee() {
        this.gestionnaireSpritesStickys.surAnimationFinTPTerminee();
    }

    /**
     * Setting texturePoison to null makes the next sprite created reload both poison maps. The
     * score timer must be cancelled here, or its thread keeps running after the game ends.
     */
    public void finDePartie() {
        if (texturePoison != null)
            texturePoison = null;

        if (timeMajScore != null)
            timeMajScore.cancel();
    }

    /**
     * @param reset booléen précisant si l'initialisation de la liste contenant les rects de taille des
     *              frames du sprite doit être réinitialisée (cela arrive par ex. lors du passage d'une taille de texture à une autre du sprite (par ex.
     *              lorsque le facteur de zoom passe d'une valeur supérieure à une valeur inférieure à
     *              {@link SpriteJoueur#FACTEUR_ZOOM_TRANS_NORMAL_SMALL}))
     * @return la texture représentant le sprite du joueur, selon le facteur de zoom, lorsqu'il y a un joueur à cette case
     * et qu'il n'a pas encore joué
     */
    public GameTexture getTextureSpriteOn(boolean reset) {
        // With reset, the frame rects are replaced by those recorded through addRectSize for the
        // chosen size.
        if (reset)
            clearRectFrameList();
        MoteurGraphique graph = moteurGraphique.get();
        // Zoom below 1.2 uses NORMAL, below 2.7 uses SMALL, and anything else uses XSMALL. A
        // missing texture at the chosen size falls through to the next smaller one. Without an
        // engine, XSMALL is used. The map must hold a pair for every size that the tests reach.
        if (graph != null && graph.getFacteurZoom() < FACTEUR_ZOOM_TRANS_NORMAL_SMALL && textures.get(Personnage.SPRITE_SIZE.NORMAL).first != null) {
            if (reset)
                addRectFrameList(mapSpriteSizeRectSizeList.get(Personnage.SPRITE_SIZE.NORMAL));
            return textures.get(Personnage.SPRITE_SIZE.NORMAL).first;
        } else if (graph != null && graph.getFacteurZoom() < FACTEUR_ZOOM_TRANS_SMALL_XSMALL && textures.get(Personnage.SPRITE_SIZE.SMALL).first != null) {
            if (reset)
                addRectFrameList(mapSpriteSizeRectSizeList.get(Personnage.SPRITE_SIZE.SMALL));
            return textures.get(Personnage.SPRITE_SIZE.SMALL).first;
        } else {
            if (reset)
                addRectFrameList(mapSpriteSizeRectSizeList.get(Personnage.SPRITE_SIZE.XSMALL));
            return textures.get(Personnage.SPRITE_SIZE.XSMALL).first;
        }
    }

    /**
     * @param reset booléen précisant si l'initialisation de la liste contenant les rects de taille des
     *              frames du sprite doit être réinitialisée (cela arrive par ex. lors du passage d'une taille de texture à une autre du sprite (par ex.
     *              lorsque le facteur de zoom passe d'une valeur supérieure à une valeur inférieure à
     *              {@link SpriteJoueur#FACTEUR_ZOOM_TRANS_NORMAL_SMALL}))
     * @return la texture représentant le sprite du joueur, selon le facteur de zoom, lorsqu'il y a un joueur à cette case
     * et qu'il a joué
     */
    public GameTexture getTextureSpriteOff(boolean reset) {
        if (reset)
            clearRectFrameList();
        MoteurGraphique graph = moteurGraphique.get();
        // The same thresholds and fallback as getTextureSpriteOn apply, using the second texture
        // of each pair.
        if (graph != null && graph.getFacteurZoom() < FACTEUR_ZOOM_TRANS_NORMAL_SMALL && textures.get(Personnage.SPRITE_SIZE.NORMAL).second != null) {
            if (reset)
                addRectFrameList(mapSpriteSizeRectSizeList.get(Personnage.SPRITE_SIZE.NORMAL));
            return textures.get(Personnage.SPRITE_SIZE.NORMAL).second;
        } else if (graph != null && graph.getFacteurZoom() < FACTEUR_ZOOM_TRANS_SMALL_XSMALL && textures.get(Personnage.SPRITE_SIZE.SMALL).second != null) {
            if (reset)
                addRectFrameList(mapSpriteSizeRectSizeList.get(Personnage.SPRITE_SIZE.SMALL));
            return textures.get(Personnage.SPRITE_SIZE.SMALL).second;
        } else {
            if (reset)
                addRectFrameList(mapSpriteSizeRectSizeList.get(Personnage.SPRITE_SIZE.XSMALL));
            return textures.get(Personnage.SPRITE_SIZE.XSMALL).second;
        }
    }

    /**
     * @return l'id du joueur
     */
    public long getIdJoueur() {
        return this.joueur.getId();
    }

    /**
     * @return l'id de l'équipe du joueur
     */
    public long getIdEquipeJoueur() {
        return this.joueur.getEquipe();
    }

    /**
     * @return la portée de la zone de soutien du personnage du joueur
     */
    public int tailleZoneSoutien() {
        return this.joueur.getPersonnage().porteeZoneSoutien(this.moteurGraphique.get().getVersionMoteurDeJeu());
    }

    /**
     * @return l'id de la partie à laquelle ce sprite se rapporte
     */
    public long getIdPartie() {
        return this.joueur.getStickyPartieId();
    }

    /**
     * Met à jour les positions des icones affichées en forme de banane correspondant aux objets que le joueur de ce sprite possède si besoin
     */
    public void majPositionIconesObjets() {
        // The previous neighbour is reset to the right first, so a player who left the cell does
        // not keep the left position.
        this.positionIconesObjetsCourante = PositionIconesObjets.Droite;
        if (this.spriteJoueurEnDessous != null)
            this.spriteJoueurEnDessous.positionIconesObjetsCourante = PositionIconesObjets.Droite;
        this.spriteJoueurEnDessous = this.gestionnaireSpritesStickys.getJoueurSurLaMemeCase(this);
        // When two players share a cell, this player's icons stay on the right and the other's
        // switch to the left, so the two sets do not overlap.
        if (this.spriteJoueurEnDessous != null) {
            this.positionIconesObjetsCourante = PositionIconesObjets.Droite;
            this.spriteJoueurEnDessous.positionIconesObjetsCourante = PositionIconesObjets.Gauche;
        }
    }

    /**
     * Met à jour l'affichage en live de l'icône d'indication de deplacement si besoin
     *
     * @param deplacementsProvoques déplacements provoqués affectant le joueur s'il y en a un
     */
    public void majIconeIndicationChocSiNecessaire(DeplacementsProvoquesJoueur deplacementsProvoques) {
        // This method only records a request. gererVisibiliteIconeChoc applies it during the next
        // calculerPositionALEcran.
        if (deplacementsProvoques != null) {
            if (deplacementsProvoques.auMoinsUnDepProvNonBenefique()) { //Choc, foudroiement, pestiferation
                // requireNonNull throws if a non-beneficial move is reported without a type. A
                // type that maps to no icon leaves the request unchanged.
                TypeIconeDeplacement typeIcone = TypeIconeDeplacement.fromTypeDepProvoque(
                        Objects.requireNonNull(deplacementsProvoques.typeDepProvNonBenefique()));
                if (typeIcone != null && this.iconeChocAffichee != typeIcone) {
                    this.afficherIconeChoc = true;
                    this.iconeChocAAfficher = typeIcone;
                }
            } else {
                // Once the non-beneficial move is over, a Choc icon becomes Deplacement if the
                // player is still displaced, and is hidden otherwise. The other icon types are
                // left as they are.
                if (this.iconeChocAffichee == TypeIconeDeplacement.Choc) {
                    if (moteurGraphique.get().joueurEstDeplace(this.joueur)) {
                        this.afficherIconeChoc = true;
                        this.iconeChocAAfficher = TypeIconeDeplacement.Deplacement;
                    } else {
                        this.masquerIconeChoc = true;
                        this.iconeChocAAfficher = TypeIconeDeplacement.Aucune;
                    }
                }
            }
        } else {
            // With no provoked move, only the plain displacement icon is shown or hidden.
            if (moteurGraphique.get().joueurEstDeplace(this.joueur)) {
                if (this.iconeChocAffichee == TypeIconeDeplacement.Aucune) {
                    this.afficherIconeChoc = true;
                    this.iconeChocAAfficher = TypeIconeDeplacement.Deplacement;
                }
            } else {
                if (this.iconeChocAffichee != TypeIconeDeplacement.Aucune) {
                    this.masquerIconeChoc = true;
                    this.iconeChocAAfficher = TypeIconeDeplacement.Aucune;
                }
            }
        }
    }

    /**
     * Spécifie le gestionnaire de sprites utilisé. Ce gestionnaire
     * re-transmettra des informations importantes à ce sprite.
     *
     * @param gestionnaire gestionnaire des sprites stickys
     */
    public void setGestionnaireSpritesStickys(GestionnaireSpritesStickys gestionnaire) {
        this.gestionnaireSpritesStickys = gestionnaire;
    }

    /**
     * @param spriteObjet      sprite objet à mettre à jour
     * @param nouvelleEchelle  échelle à appliquer
     * @param delta            écart vertical entre 2 groupes de sprites d'icones d'objets
     * @param rangGroupe       rang du groupe de l'objet pour l'ordonnée du sprite
     * @param deltaAbscisse    valeur de delta absolue de l'abscisse à associer au sprite d'objet
     * @param rangDansGroupe   rang de l'objet dans son groupe pour l'abscisse du sprite
     */
    private void majPosEchelleAnimationSpriteObjet(SSprite spriteObjet, float nouvelleEchelle, int delta, int rangGroupe, int deltaAbscisse,
                                                   int rangDansGroupe) {
        // On the right, icons start absRelativePositionIconeObjet past the player's x and move
        // right by deltaAbscisse per rank. On the left, the icon's scaled width is subtracted so
        // its right edge touches the player's x, and further ranks move left. For example, x 100,
        // abs 45, delta 7 and rank 2 give 159 on the right.
        float x = this.positionIconesObjetsCourante == PositionIconesObjets.Droite ?
                s_position.x + absRelativePositionIconeObjet + (deltaAbscisse * rangDansGroupe) :
                s_position.x - (spriteObjet.getWidth() * nouvelleEchelle) - (deltaAbscisse * rangDansGroupe);

        // Row 0 is level with the player's y. Object rows start at 1, so the first object row is
        // already one deltaOrdonnee lower, leaving row 0 to the bonus/malus icon.
        spriteObjet.setPosition(x, s_position.y + (delta * rangGroupe));
        spriteObjet.setScale(nouvelleEchelle);
        // Both named fixed animations are driven on every repositioning. The appearance one is
        // registered by declencherAnimationReapparitionSpritesIconeObjet.
        spriteObjet.fixedAnimation(NOM_ANIM_DISP_SPRITE_IC_OBJET);
        spriteObjet.fixedAnimation(NOM_ANIM_APP_SPRITE_IC_OBJET);
    }

    /**
     * Met à jour la position, l'échelle, et les autres attributs importants du sprite du sprite de la bannière et de l'icône équipe (si le joueur
     * appartient à une équipe) et du sprite de la tige de la bannière
     *
     * @param nouvelleEchelle échelle à appliquer à l'icône s'il le joueur appartient à une équipe
     */
    private void majPosEchelleAnimationSpriteBanniereEquipeEtHampe(float nouvelleEchelle) {
        // One frame index is taken from the top banner and applied to every banner part, so the
        // top, bottom, checkered and gold layers always show the same frame.
        int frame = animationBanniere.adjustFrame(spriteBanniereEquipePartieHaute.getFrame());

        // Multiplying by echelleAnimation makes the banner follow the player sprite's own scale
        // animation on top of the zoom scale.
        nouvelleEchelle *= echelleAnimation;

        // The vertical offset above the player is s_height times a per-character ratio times the
        // scale. For example, s_height 200, ratio 0.3 and scale 0.5 give 30 px above. The
        // character id must be a key of mapPosVertBanniere (0 to 10), otherwise unboxing the null
        // from get throws.
        spriteBanniereEquipePartieHaute.setPosition(s_position.x, s_position.y -  s_height * mapPosVertBanniere.get(joueur.getPersonnage().getId()) * nouvelleEchelle);
        spriteBanniereEquipePartieHaute.setScale(nouvelleEchelle);
        spriteBanniereEquipePartieHaute.setFrame(frame);
            spriteIconeEquipePartieHaute.setPosition(s_position.x, s_position .y - s_height * mapPosVertBanniere.get(joueur.getPersonnage().getId()) * nouvelleEchelle);
        spriteIconeEquipePartieHaute.setScale(nouvelleEchelle);
        // The bottom parts sit 1 px higher than the top parts at the same anchor.
        spriteBanniereEquipePartieBasse.setPosition(s_position.x, s_position.y - s_height * mapPosVertBanniere.get(joueur.getPersonnage().getId()) * nouvelleEchelle - 1.0f);
        spriteBanniereEquipePartieBasse.setScale(nouvelleEchelle);
        spriteBanniereEquipePartieBasse.setFrame(frame);
        spriteIconeEquipePartieBasse.setPosition(s_position.x, s_position.y - s_height * mapPosVertBanniere.get(joueur.getPersonnage().getId()) * nouvelleEchelle - 1.0f);
        spriteIconeEquipePartieBasse.setScale(nouvelleEchelle);
        // Checkered and gold layers are repositioned only while displayed. Their display state is
        // decided earlier in calculerPositionALEcran.
        if (spriteDamierBanniereEquipePartieHaute.getDisplayed()) {
            spriteDamierBanniereEquipePartieHaute.setPosition(s_position.x,
                    s_position.y - s_height * mapPosVertBanniere.get(joueur.getPersonnage().getId()) * nouvelleEchelle);
            spriteDamierBanniereEquipePartieHaute.setScale(nouvelleEchelle);
            spriteDamierBanniereEquipePartieHaute.setFrame(frame);
            spriteDamierBanniereEquipePartieBasse.setPosition(s_position.x,
                    s_position.y - s_height * mapPosVertBanniere.get(joueur.getPersonnage().getId()) * nouvelleEchelle - 1.0f);
            spriteDamierBanniereEquipePartieBasse.setScale(nouvelleEchelle);
            spriteDamierBanniereEquipePartieBasse.setFrame(frame);
        }
        if (spriteDamierOrBanniereEquipePartieHaute.getDisplayed()) {
            spriteDamierOrBanniereEquipePartieHaute.setPosition(s_position.x,
                    s_position.y - s_height * mapPosVertBanniere.get(joueur.getPersonnage().getId()) * nouvelleEchelle);
            spriteDamierOrBanniereEquipePartieHaute.setScale(nouvelleEchelle);
            spriteDamierOrBanniereEquipePartieHaute.setFrame(frame);
            spriteDamierOrBanniereEquipePartieBasse.setPosition(s_position.x,
                    s_position.y - s_height * mapPosVertBanniere.get(joueur.getPersonnage().getId()) * nouvelleEchelle - 1.0f);
            spriteDamierOrBanniereEquipePartieBasse.setScale(nouvelleEchelle);
            spriteDamierOrBanniereEquipePartieBasse.setFrame(frame);
            // The crown is shifted 145 px left, scaled, and uses its own per-character height
            // ratio. With scale 0.5 it starts 72.5 px left of the player.
            spriteCouronne.setPosition(s_position.x - 145 * nouvelleEchelle,
                    s_position.y - s_height * mapPosVertCouronne.get(joueur.getPersonnage().getId()) * nouvelleEchelle);
            spriteCouronne.setScale(nouvelleEchelle);
            spriteCouronne.setFrame(frame);
        }
    }

    /**
     * Crée le sprite de l'icône de poison et celui de l'animation des bulles de poison, affichés lorsque le joueur est empoisonné
     */
    private void creerSpritePoison() {
        MoteurGraphique graph = moteurGraphique.get();
        if (graph != null) {
            String nomFichier, nomFichierBullesPoison, nomFichierSmall, nomFichierBullesSmall, nomFichierXsmall, nomFichierBullesXsmall;
            // Poison textures are static and shared by all player sprites. They are loaded once
            // per game, and the bubbles map is rebuilt in the same branch because it is tied to
            // texturePoison being null.
            if (texturePoison == null) {
                texturePoison = new HashMap<>();
                textureBullesPoison = new HashMap<>();
                nomFichier = SpritesUtils.TypeSprites.IconePoison.getImgAssociee();
                // The same four-character suffix stripping as in recupererOuCreerTextures applies
                // here.
                String base = nomFichier.substring(0, nomFichier.length() - 4);
                nomFichierSmall = base + "_small.png";
                nomFichierXsmall = base + "_xsmall.png";

                GameTexture tIconPoison = new GameTexture(moteurGraphique.get());
                if (!tIconPoison.loadFromAsset("images/" + nomFichier)) {
                    graph.fatalError("Error loading sprite");
                }
                texturePoison.put(Personnage.SPRITE_SIZE.NORMAL, tIconPoison);

                tIconPoison = new GameTexture(moteurGraphique.get());
                if (!tIconPoison.loadFromAsset("images/" + nomFichierSmall)) {
                    graph.fatalError("Error loading sprite");
                }
                texturePoison.put(Personnage.SPRITE_SIZE.SMALL, tIconPoison);


                tIconPoison = new GameTexture(moteurGraphique.get());
                if (!tIconPoison.loadFromAsset("images/" + nomFichierXsmall)) {
                    graph.fatalError("Error loading sprite");
                }
                texturePoison.put(Personnage.SPRITE_SIZE.XSMALL, tIconPoison);


                nomFichierBullesPoison = SpritesUtils.TypeSprites.BullesPoison.getImgAssociee();
                base = nomFichierBullesPoison.substring(0, nomFichierBullesPoison.length() - 4);
                nomFichierBullesSmall = base + "_small.png";
                nomFichierBullesXsmall = base + "_xsmall.png";

                GameTexture tBullesPoison = new GameTexture(moteurGraphique.get());
                if (!tBullesPoison.loadFromAsset("images/" + nomFichierBullesPoison)) {
                    graph.fatalError("Error loading sprite");
                }
                textureBullesPoison.put(Personnage.SPRITE_SIZE.NORMAL, tBullesPoison);


                tBullesPoison = new GameTexture(moteurGraphique.get());
                if (!tBullesPoison.loadFromAsset("images/" + nomFichierBullesSmall)) {
                    graph.fatalError("Error loading sprite");
                }
                textureBullesPoison.put(Personnage.SPRITE_SIZE.SMALL, tBullesPoison);
                tBullesPoison = new GameTexture(moteurGraphique.get());
                if (!tBullesPoison.loadFromAsset("images/" + nomFichierBullesXsmall)) {
                    graph.fatalError("Error loading sprite");
                }
                textureBullesPoison.put(Personnage.SPRITE_SIZE.XSMALL, tBullesPoison);
            }

            spritePoison = graph.creerSpriteSurPlateau(-1, FrameType.COMMON, SpritesUtils.TypeSprites.IconePoison, texturePoison,
                    SSprite.CoucheAffichage.MilieuIntermediaire);
            // The icon is offset up and left by 35% of the player sprite's size. An s_width of 100
            // gives -35.
            spritePoison.setDeltaXY((int) -(s_width * 0.35f), (int) -(s_height * 0.35f));
            spritePoison.setDisplayed(false);
            spritePoison.setCollidable(false);
            // Hidden when the NORMAL texture size is in use.
            spritePoison.setInvisibleOnSize(Personnage.SPRITE_SIZE.NORMAL, true);
            FrameAnimation frAnimations = new FrameAnimation(0, SpritesUtils.TypeSprites.IconePoison.getNbFramesTotal() - 1, 1,
                    SpritesUtils.TypeSprites.IconePoison.getDureeAnimMs() / SpritesUtils.TypeSprites.IconePoison.getNbFramesTotal(), true, true);
            spritePoison.addAnimation(frAnimations);

            spriteBullesPoison = graph.creerSpriteSurPlateau(-1, FrameType.COMMON, SpritesUtils.TypeSprites.BullesPoison, textureBullesPoison,
                    SSprite.CoucheAffichage.MilieuIntermediaire);
            // The bubbles keep x and sit 40% of the player's height above the anchor.
            spriteBullesPoison.setDeltaXY(0, (int) -(s_height * 0.4f));
            spriteBullesPoison.setDisplayed(false);
            spriteBullesPoison.setCollidable(false);
            FrameAnimation frAniBullesPoison = new FrameAnimation(0, SpritesUtils.TypeSprites.BullesPoison.getNbFramesTotal() - 1, 1,
                    SpritesUtils.TypeSprites.BullesPoison.getDureeAnimMs() / SpritesUtils.TypeSprites.BullesPoison.getNbFramesTotal(), true,
                    false);
            spriteBullesPoison.addAnimation(frAniBullesPoison);
        }
    }

    /**
     * Retourne une texture pour un type de sprite donné
     *
     * @param typeSprites type de sprite
     * @return une texture pour typeSprites
     */
    private GameTexture recupererOuCreerTexture(SpritesUtils.TypeSprites typeSprites) {
        // Only the NORMAL size is loaded here, into the same static map used by
        // recupererOuCreerTextures. Without an engine, the result is null and an empty map is left
        // for that type.
        Map<Personnage.SPRITE_SIZE, GameTexture> textures = mapIconesObjetsTexturesAssociees.get(typeSprites);
        if (textures == null) {
            mapIconesObjetsTexturesAssociees.put(typeSprites, new HashMap<>());
            textures = mapIconesObjetsTexturesAssociees.get(typeSprites);
        }
        GameTexture text = Objects.requireNonNull(textures).get(Personnage.SPRITE_SIZE.NORMAL);
        MoteurGraphique moteurGraphique = this.moteurGraphique.get();
        if (text == null && moteurGraphique != null) {
            text = new GameTexture(moteurGraphique);
            if (!text.loadFromAsset("images/" + typeSprites.getImgAssociee()))
                moteurGraphique.fatalError("Error loading sprite");
            textures.put(Personnage.SPRITE_SIZE.NORMAL, text);
        }
        return text;
    }

    /**
     * Retourne la map contenant les textures liées à typeSprites si elle existe, sinon charge puis retourne une map contenant les textures
     * pour chaque {@link Personnage.SPRITE_SIZE}
     *
     * @param typeSprites type de sprite
     */
    private Map<Personnage.SPRITE_SIZE, GameTexture> recupererOuCreerTextures(SpritesUtils.TypeSprites typeSprites) {
        Map<Personnage.SPRITE_SIZE, GameTexture> textures = mapIconesObjetsTexturesAssociees.get(typeSprites);
        MoteurGraphique moteurGraphique = this.moteurGraphique.get();
        // Loading happens only when no map exists yet for the type. A map first created by
        // recupererOuCreerTexture, holding only NORMAL, is returned as it is. Without an engine,
        // null is returned.
        if (textures == null && moteurGraphique != null) {
            mapIconesObjetsTexturesAssociees.put(typeSprites, new HashMap<>());
            textures = mapIconesObjetsTexturesAssociees.get(typeSprites);
            String nomFichierTS = typeSprites.getImgAssociee();
            // The last four characters are dropped to build the size variants, so "x.png" gives
            // "x_small.png" and "x_xsmall.png".
            String base = nomFichierTS.substring(0, nomFichierTS.length() - 4);
            String nomFichierSmall = base + "_small.png";
            String nomFichierXsmall = base + "_xsmall.png";

            GameTexture tIconObj = new GameTexture(moteurGraphique);
            if (!tIconObj.loadFromAsset("images/" + nomFichierTS))
                moteurGraphique.fatalError("Error loading sprite");
            Objects.requireNonNull(textures).put(Personnage.SPRITE_SIZE.NORMAL, tIconObj);

            tIconObj = new GameTexture(moteurGraphique);
            if (!tIconObj.loadFromAsset("images/" + nomFichierSmall))
                moteurGraphique.fatalError("Error loading sprite");
            textures.put(Personnage.SPRITE_SIZE.SMALL, tIconObj);

            tIconObj = new GameTexture(moteurGraphique);
            if (!tIconObj.loadFromAsset("images/" + nomFichierXsmall))
                moteurGraphique.fatalError("Error loading sprite");
            textures.put(Personnage.SPRITE_SIZE.XSMALL, tIconObj);
        }
        return textures;
    }

    /**
     * Recalcule l'échelle et l'abscisse associée aux sprites objets en fonction
     * du facteur de zoom.
     */
    private void recalculerEchelleEtAbcisseSprites() {
        // Without an engine, the previous deltas and scale are kept unchanged.
        if (moteurGraphique.get() != null) {
            // The horizontal start of the icons is scaled down with the zoom. For example, s_width
            // 120, icon width 30 and zoom 2 give 45.
            absRelativePositionIconeObjet = (int) ((s_width - SpritesUtils.TypeSprites.Icone_Objet_Banane.getLargeur())
                    / moteurGraphique.get().getFacteurZoom());

            // The scale comes from the field, not from the live engine zoom. Callers must update
            // facteurZoomCourant first.
            echelleAAppliquer = 1 / facteurZoomCourant;
            // The row height is the icon width plus a 5 px gap, divided by the zoom, and the
            // horizontal step is a third of it. An icon width of 40 at zoom 2 gives 22 and 7
            // (integer division).
            deltaOrdonnee = (int) ((SpritesUtils.TypeSprites.Icone_Objet_Banane.getLargeur() + 5) /
                    moteurGraphique.get().getFacteurZoom());
            deltaAbscisse = deltaOrdonnee / 3;
        }
    }

    /**
     * Met à jour les données du sprite indiquant l'équipe du joueur au dessus de sa tête, si le joueur appartient à une équipe
     */
    private void creerSpritesBanniereEquipe() {
        SpritesUtils.TypeSprites typeSprite = SpritesUtils.partieHauteBanniereEquipeDepuisId(this.joueur.getEquipe());
        GameTexture tBanniereEquipe = this.recupererOuCreerTexture(typeSprite);
        this.spriteBanniereEquipePartieHaute = this.moteurGraphique.get().creerStickySSprite(-1, FrameType.COMMON, typeSprite,
                tBanniereEquipe, SSprite.CoucheAffichage.MilieurHaut);
        // The random difference lies between -100 and 99 ms, so each banner gets a slightly
        // different frame period and several banners do not wave in step. For example, 1000 ms, 10
        // frames and -50 give 95 ms per frame.
        int difference = new Random().nextInt(200) - 100;
        this.animationBanniere = new FrameAnimation(0, typeSprite.getNbFramesTotal() - 1, 1,
                (typeSprite.getDureeAnimMs() + difference) / typeSprite.getNbFramesTotal(), true);

        typeSprite = SpritesUtils.partieBasseBanniereEquipeDepuisId(this.joueur.getEquipe());
        tBanniereEquipe = this.recupererOuCreerTexture(typeSprite);
        this.spriteBanniereEquipePartieBasse = this.moteurGraphique.get().creerStickySSprite(-1, FrameType.COMMON, typeSprite,
                tBanniereEquipe, SSprite.CoucheAffichage.MilieuBas);

        typeSprite = SpritesUtils.partieHauteIconeEquipeDepuisId(this.joueur.getEquipe());
        tBanniereEquipe = this.recupererOuCreerTexture(typeSprite);
        this.spriteIconeEquipePartieHaute = this.moteurGraphique.get().creerStickySSprite(-1, FrameType.COMMON, typeSprite,
                tBanniereEquipe, SSprite.CoucheAffichage.MilieurHaut_P1);

        typeSprite = SpritesUtils.partieBasseIconeEquipeDepuisId(this.joueur.getEquipe());
        tBanniereEquipe = this.recupererOuCreerTexture(typeSprite);
        this.spriteIconeEquipePartieBasse = this.moteurGraphique.get().creerStickySSprite(-1, FrameType.COMMON, typeSprite,
                tBanniereEquipe, SSprite.CoucheAffichage.MilieuBas_P1);

        typeSprite = SpritesUtils.TypeSprites.IconeDamierBanniereEquipe;
        tBanniereEquipe = this.recupererOuCreerTexture(typeSprite);
        this.spriteDamierBanniereEquipePartieHaute = this.moteurGraphique.get().creerStickySSprite(-1, FrameType.COMMON, typeSprite,
                tBanniereEquipe, SSprite.CoucheAffichage.MilieuBas);
        this.spriteDamierBanniereEquipePartieHaute.setDisplayed(false);

        typeSprite = SpritesUtils.TypeSprites.IconeDamierBanniereEquipeBas;
        tBanniereEquipe = this.recupererOuCreerTexture(typeSprite);
        this.spriteDamierBanniereEquipePartieBasse = this.moteurGraphique.get().creerStickySSprite(-1, FrameType.COMMON, typeSprite,
                tBanniereEquipe, SSprite.CoucheAffichage.MilieuBas);
        this.spriteDamierBanniereEquipePartieBasse.setDisplayed(false);

        typeSprite = SpritesUtils.TypeSprites.IconeDamierOrBanniereEquipe;
        tBanniereEquipe = this.recupererOuCreerTexture(typeSprite);
        this.spriteDamierOrBanniereEquipePartieHaute = this.moteurGraphique.get().creerStickySSprite(-1, FrameType.COMMON, typeSprite,
                tBanniereEquipe, SSprite.CoucheAffichage.MilieuBas);
        this.spriteDamierOrBanniereEquipePartieHaute.setDisplayed(false);

        typeSprite = SpritesUtils.TypeSprites.IconeDamierOrBanniereEquipeBas;
        tBanniereEquipe = this.recupererOuCreerTexture(typeSprite);
        this.spriteDamierOrBanniereEquipePartieBasse = this.moteurGraphique.get().creerStickySSprite(-1, FrameType.COMMON, typeSprite,
                tBanniereEquipe, SSprite.CoucheAffichage.MilieuBas);
        this.spriteDamierOrBanniereEquipePartieBasse.setDisplayed(false);

        typeSprite = SpritesUtils.TypeSprites.SpriteCouronne;
        tBanniereEquipe = this.recupererOuCreerTexture(typeSprite);
        this.spriteCouronne = this.moteurGraphique.get().creerStickySSprite(-1, FrameType.COMMON, typeSprite,
                tBanniereEquipe, SSprite.CoucheAffichage.MilieuBas_M1);
        this.spriteCouronne.setDisplayed(false);
    }

    /**
     * Recrée le sprite indiquant le coffre (Bonus/Malus) attribué au joueur
     */
    private void effacerEtCreerSpriteIconeBonusMalus() {
        // The previous bonus icon is marked dead before the replacement is created.
        if (spriteIconeBonusMalus != null)
            spriteIconeBonusMalus.setAlive(false);

        SpritesUtils.TypeSprites typeSprite = SpritesUtils.recupererSpriteIconeCoffreDepuisBonusMalus(this.joueur.getBonusMalusObtentionCadeau());
        GameTexture tIconObj = this.recupererOuCreerTexture(typeSprite);
        SSprite spriteIconeObjetBanane = this.moteurGraphique.get().creerSSpriteAvecTexte(-1, FrameType.COMMON, typeSprite, tIconObj,
                SSprite.CoucheAffichage.MilieuBas);

        // Passing all zeros puts the bonus/malus icon in row 0, level with the player and above
        // the first object row.
        this.majPosEchelleAnimationSpriteObjet(spriteIconeObjetBanane, echelleAAppliquer, 0, 0, 0, 0);

        this.spriteIconeBonusMalus = spriteIconeObjetBanane;
    }

    /**
     * Crée le sprite correspondant à l'icône d'indication de déplacement provoqué affectant le joueur
     */
    private void creerSpriteIconeChoc() {
        MoteurGraphique graph = moteurGraphique.get();
        if (graph != null) {
            this.textureIcChoc = this.recupererOuCreerTextures(SpritesUtils.TypeSprites.IconeChoc);
            this.textureIcDepl = this.recupererOuCreerTextures(SpritesUtils.TypeSprites.IconeDeplacement);
            this.textureIcFoudroiement = this.recupererOuCreerTextures(SpritesUtils.TypeSprites.IconeFoudroiement);
            this.textureIcPestiferation = this.recupererOuCreerTextures(SpritesUtils.TypeSprites.IconePestiferation);

            /// Le sprite est initialisé avec les textures du choc
            this.spriteIconeChoc = graph.creerSpriteSurPlateau(-1, FrameType.COMMON, SpritesUtils.TypeSprites.IconeChoc,
                    this.textureIcChoc, SSprite.CoucheAffichage.MilieuIntermediaire);
            /// Correction de l'offset en x et y
            this.spriteIconeChoc.setDeltaXY((int) -(s_width * 0.35f), (int) -(s_height * 0.35f));
            this.spriteIconeChoc.setDisplayed(false);
            this.spriteIconeChoc.setCollidable(false);
            this.spriteIconeChoc.setInvisibleOnSize(Personnage.SPRITE_SIZE.NORMAL, true);
        }
    }

    /**
     * Efface tous les anciens sprites objets en forme de banane s'il y en a, et créé les nouveaux (d'après la liste d'objets stockée
     * dans le joueur).
     */
    private void effacerEtCreerSpritesIconesObjets() {
        MoteurGraphique graph = moteurGraphique.get();
        if (graph != null) {
            // Old icon sprites are marked dead and the list is emptied before rebuilding, so no
            // stale icon remains on screen.
            for (SpriteIconeObjet sp : listeSpriteIconeObjets)
                sp.setAlive(false);
            listeSpriteIconeObjets.clear();

            GameTexture textureBanane;
            Objet prec = null;
            int cptDeltaOrdonnee = 0, cptDeltaAbscisse = 0;
            // The list is read again from the player, not from listeObjetsJoueurs, so the sprites
            // match the current objects.
            for (Objet obj : this.joueur.getListeObjets(null, false)) {
                SpritesUtils.TypeSprites typeSprite = SpritesUtils.recupererSpriteIconeObjetDepuisTypeObjet(obj.getTypeObjet());
                textureBanane = this.recupererOuCreerTexture(typeSprite);
                SpriteIconeObjet spriteIconeObjetBanane = graph.creerSpriteIconeObjet(-1, FrameType.COMMON, typeSprite, textureBanane,
                        SSprite.CoucheAffichage.MilieuBas, obj);
                // Rows are split whenever the exact object type differs from the previous object.
                // A type that comes back later after another type starts a new row instead of
                // joining its earlier one.
                if (prec == null || !prec.getTypeObjet().equals(obj.getTypeObjet())) {
                    // un nouveau type d'obj => on recommence l'abscisse à 0 et on incrémente l'ordonnée
                    cptDeltaAbscisse = 0;
                    cptDeltaOrdonnee++;
                    // The first icon of a row passes its counter (0) as the x step, so it gets no
                    // horizontal offset. The following ones use deltaAbscisse.
                    this.majPosEchelleAnimationSpriteObjet(spriteIconeObjetBanane, echelleAAppliquer, deltaOrdonnee,
                            cptDeltaOrdonnee, cptDeltaAbscisse, cptDeltaAbscisse);
                    prec = obj;
                } else {
                    cptDeltaAbscisse++;
                    this.majPosEchelleAnimationSpriteObjet(spriteIconeObjetBanane, echelleAAppliquer, deltaOrdonnee,
                            cptDeltaOrdonnee, deltaAbscisse, cptDeltaAbscisse);
                }
                this.listeSpriteIconeObjets.add(spriteIconeObjetBanane);
            }

        }
    }

    /**
     * Masque tous les sprites d'icône d'objet en forme de banane s'il y en a
     */
    private void masquerTousLesSpritesIconeObjet() {
        //On déclenche la disparition des objets en forme de banane
        int nbsprites = this.listeSpriteIconeObjets.size();
        for (int i = 0; i < nbsprites; i++)
            this.listeSpriteIconeObjets.get(i).setDisplayed(false);
        if (this.spriteIconeBonusMalus != null)
            this.spriteIconeBonusMalus.setDisplayed(false);
        this.spritesObjetsVisibles = false;
    }

    /**
     * Affiche tous les sprites d'icône d'objet en forme de banane s'il y en a
     */
    private void afficherTousLesSpritesIconeObjet() {
        //On déclenche l'apparition des objets en forme de banane
        int nbsprites = this.listeSpriteIconeObjets.size();
        for (int i = 0; i < nbsprites; i++)
            this.listeSpriteIconeObjets.get(i).setDisplayed(true);
        if (spriteIconeBonusMalus != null)
            spriteIconeBonusMalus.setDisplayed(true);
        this.spritesObjetsVisibles = true;
    }

    /**
     * Met à jour les données de tous les sprites d'icône d'objet en forme de banane s'il y en a
     */
    private void majTousLesSpritesIconeObjet() {
        MoteurGraphique graph = moteurGraphique.get();
        if (graph != null) {
            Objet prec = null;
            int cptDeltaOrdonnee = 0, cptDeltaAbscisse = 0;
            int nbsprites = this.listeSpriteIconeObjets.size();
            for (int i = 0; i < nbsprites; i++) {
                SpriteIconeObjet sp = this.listeSpriteIconeObjets.get(i);
                Objet courant = sp.getObjet();
                // Here rows are split by global type, and each row restarts from the first sprite
                // that opened it. Sprites are taken in listeSpriteIconeObjets order, which is the
                // order they were created in.
                if (prec != null && (prec.getTypeObjet().getTypeGlobal() == courant.getTypeObjet().getTypeGlobal())) {
                    // même type global => on incrémente l'abscisse
                    cptDeltaAbscisse++;
                    this.majPosEchelleAnimationSpriteObjet(sp, echelleAAppliquer, deltaOrdonnee, cptDeltaOrdonnee, deltaAbscisse,
                            cptDeltaAbscisse);
                } else {
                    cptDeltaAbscisse = 0;
                    cptDeltaOrdonnee++;
                    this.majPosEchelleAnimationSpriteObjet(sp, echelleAAppliquer, deltaOrdonnee, cptDeltaOrdonnee, cptDeltaAbscisse,
                            cptDeltaAbscisse);
                    prec = courant;
                }
            }
        }
    }

    /**
     * Déclenche l'animation de réaparition (ou d'apparition pour la 1ere fois) des sprites d'icône des objets en forme de banane si le joueur en possède
     * au moins 1 à sa disposition.
     */
    private void declencherAnimationReapparitionSpritesIconeObjet() {
        if (!listeSpriteIconeObjets.isEmpty()) {
            // Si la liste n'est pas vide :
            for (SpriteIconeObjet sp : listeSpriteIconeObjets) {
                // The counter is raised once per icon. ApresAnimationSpriteObjet lowers it when
                // that icon's animation has stopped.
                sp.setAlpha(0);
                sp.addfixedAnimation(NOM_ANIM_APP_SPRITE_IC_OBJET,
                        new AlphaAnimation(255, 0, VITESSE_ANIM_APP_DISP_IC_OBJET));
                sp.setAfterAnimation(new ApresAnimationSpriteObjet(sp, IconeObjetAnimationType.Apparition));
                this.nbAnimationsEnCours++;
            }
        }
    }

    /**
     * Déclenche l'affichage ou la disparition de l'icône d'indication de déplacement selon l'icône demandée et l'icône affichée
     */
    private void gererVisibiliteIconeChoc() {
        if (afficherIconeChoc) {
            // Only three transitions are applied: from no icon to any icon, Choc to Deplacement,
            // and Deplacement to Choc. Any other request stays pending, because afficherIconeChoc
            // is cleared only when an icon is actually shown. While a show request is pending, the
            // hide request below is not looked at.
            if (this.iconeChocAffichee == TypeIconeDeplacement.Aucune || (this.iconeChocAffichee == TypeIconeDeplacement.Choc
                    && this.iconeChocAAfficher == TypeIconeDeplacement.Deplacement)
                    || (this.iconeChocAffichee == TypeIconeDeplacement.Deplacement && this.iconeChocAAfficher == TypeIconeDeplacement.Choc)) {
                //On déclenche l'affichage de l'icône d'indication de deplacement si la condition est vérifiée
                spriteIconeChoc.setDisplayed(true);
                // A new frame animation is added on every show. The hide branch calls
                // clearAllAnimation so that animations do not pile up across show and hide cycles.
                spriteIconeChoc.addAnimation(new FrameAnimation(0, SpritesUtils.TypeSprites.IconeChoc.getNbFramesTotal() - 1,
                        1, SpritesUtils.TypeSprites.IconeChoc.getDureeAnimMs() / SpritesUtils.TypeSprites.IconeChoc.getNbFramesTotal(), true,
                        true));
                switch (this.iconeChocAAfficher) {
                    case Deplacement:
                        spriteIconeChoc.setTextures(this.textureIcDepl);
                        break;
                    case Choc:
                        spriteIconeChoc.setTextures(this.textureIcChoc);
                        break;
                    case Foudroiement:
                        spriteIconeChoc.setTextures(this.textureIcFoudroiement);
                        break;
                    case Pestiferation:
                        spriteIconeChoc.setTextures(this.textureIcPestiferation);
                        break;
                }
                // The character's reaction animation is started together with the icon and stopped
                // when the icon is hidden. Deplacement and Aucune have no associated animation.
                if (this.iconeChocAAfficher.associatedAnimType != null)
                    this.animationManager.startAnimation(this.iconeChocAAfficher.associatedAnimType);
                this.iconeChocAffichee = this.iconeChocAAfficher;
                afficherIconeChoc = false;
            }
        } else if (this.masquerIconeChoc) {
            if (this.iconeChocAffichee != TypeIconeDeplacement.Aucune) {
                //On déclenche la disparation de l'icône d'indication de déplacement
                if (this.iconeChocAffichee.associatedAnimType != null)
                    this.animationManager.stopAnimation(this.iconeChocAffichee.associatedAnimType);
                spriteIconeChoc.setDisplayed(false);
                spriteIconeChoc.clearAllAnimation();
                this.iconeChocAffichee = TypeIconeDeplacement.Aucune;
                masquerIconeChoc = false;
            }
        }
    }

    @Override
    public void setZIndex(SSprite.CoucheAffichage couche) {
        super.setZIndex(couche);
        // The top banner is never null when the player has a team, because
        // creerSpritesBanniereEquipe creates every banner part at once. It is used as the marker
        // for the whole set.
        if (spriteBanniereEquipePartieHaute != null) {
            // Upper parts go one or two layers above the player, with the gold checkered top and
            // team icon in front. Lower parts go two to four layers below: checkered, gold and
            // icon bottoms two below, the banner bottom three below, and the crown four below.
            SSprite.CoucheAffichage coucheTmp = SSprite.CoucheAffichage.coucheSuperieure(couche);
            SSprite.CoucheAffichage coucheTmp2 = SSprite.CoucheAffichage.coucheSuperieure(coucheTmp);

            spriteBanniereEquipePartieHaute.setZIndex(coucheTmp);
            spriteDamierBanniereEquipePartieHaute.setZIndex(coucheTmp);
            spriteDamierOrBanniereEquipePartieHaute.setZIndex(coucheTmp2);
            spriteIconeEquipePartieHaute.setZIndex(coucheTmp2);

            coucheTmp = SSprite.CoucheAffichage.coucheInferieure(SSprite.CoucheAffichage.coucheInferieure(couche));
            coucheTmp2 = SSprite.CoucheAffichage.coucheInferieure(coucheTmp);
            SSprite.CoucheAffichage coucheTmp3 = SSprite.CoucheAffichage.coucheInferieure(coucheTmp2);

            spriteBanniereEquipePartieBasse.setZIndex(coucheTmp2);
            spriteDamierBanniereEquipePartieBasse.setZIndex(coucheTmp);
            spriteDamierOrBanniereEquipePartieBasse.setZIndex(coucheTmp);
            spriteIconeEquipePartieBasse.setZIndex(coucheTmp);
            spriteCouronne.setZIndex(coucheTmp3);
        }
    }

    public boolean clic(SPoint pos, boolean mobile, boolean etat) {

        MoteurGraphique graphique = moteurGraphique.get();
        if (graphique != null) {
            // The hit box is the sprite size divided by the zoom, with inclusive bounds. For
            // example, width 100 at zoom 2 gives a 50 px wide box starting at s_position.x.
            if (pos.getX() >= s_position.x && pos.getX() <= s_position.x + (s_width / moteurGraphique.get().getFacteurZoom())
                    && pos.getY() >= s_position.y
                    && pos.getY() <= s_position.y + (s_height / moteurGraphique.get().getFacteurZoom())) {
                // Contextual info is opened only on mobile, but a hit still returns true so the
                // click is consumed.
                if (mobile)
                    graphique.afficherInfoscontextuellesJoueur(this.joueur.getId(), !etat);
                return true;
            }
        }
        return false;
    }

    public boolean clicLong(SPoint pos) {
        MoteurGraphique graphique = moteurGraphique.get();
        if (graphique != null) {
            // The banner is tested before the body, so a long press where the two overlap shows
            // the team score details.
            if (this.spriteBanniereEquipePartieHaute != null && this.spriteBanniereEquipePartieHaute.contientPoint(pos)) {
                graphique.logDansConsoleInformative(this.joueur.detailsScoreEquipe(graphique,
                        graphique.getScoreEquipeDepuisJoueur(this.getIdJoueur())));
                return true;
            } else if (pos.getX() >= s_position.x && pos.getX() <= s_position.x + (s_width / moteurGraphique.get().getFacteurZoom())
                    && pos.getY() >= s_position.y && pos.getY() <= s_position.y + (s_height / moteurGraphique.get().getFacteurZoom())) {
                // Affichage des détails de scores du joueur et de la liste des parchemins
                graphique.logDansConsoleInformative(this.joueur.detailsScores(graphique));
                // Score details are logged first, then the scroll list. The extra flag is passed
                // only on the second entry.
                graphique.logDansConsoleInformative(this.joueur.detailsParchemins(graphique), true);
                return true;
            }
        }
        return false;
    }

    @Override
    public void calculerPositionALEcran(int xDecalage, int yDecalage, float facteurZoomCourant) {
        super.calculerPositionALEcran(xDecalage, yDecalage, facteurZoomCourant);
        // GERER LES ANIMATIONS DU PERSONNAGE
        if (this.animationManager.isStaticAnimLaunchFromUpdate()
                && this.animationManager.getTimeNextStaticAnim() > 0
                && System.currentTimeMillis() >= this.animationManager.getTimeNextStaticAnim()) {
            this.animationManager.startAnimation(PersoAnimDetails.AnimType.Statique);
        }
        // The texture changes only when the turn state changes. States other than NAPasJoue and
        // AJoue keep the current texture.
        if (this.joueur.getEtatDsLeTour() != this.etatCourantALEcran) {
            switch (this.joueur.getEtatDsLeTour()) {
                case NAPasJoue:
                    this.setTexture(getTextureSpriteOn(false));
                    break;
                case AJoue:
                    this.setTexture(getTextureSpriteOff(false));
                    break;
            }
            this.etatCourantALEcran = this.joueur.getEtatDsLeTour();
        }

        // Opacity and collision follow whether the player has already played. This runs only when
        // that flag changes.
        if (this.joueur.isaDejaJoue() != this.joueurADejaJoue) {
            this.joueurADejaJoue = this.joueur.isaDejaJoue();
            if (this.joueurADejaJoue) {
                this.setAlpha(255);
                this.setCollidable(true);
                if (spriteBanniereEquipePartieHaute != null) {
                    spriteBanniereEquipePartieHaute.setAlpha(255);
                    spriteBanniereEquipePartieBasse.setAlpha(255);
                    spriteIconeEquipePartieHaute.setAlpha(255);
                    spriteIconeEquipePartieBasse.setAlpha(255);
                    spriteDamierBanniereEquipePartieHaute.setAlpha(255);
                    spriteDamierBanniereEquipePartieBasse.setAlpha(255);
                    spriteDamierOrBanniereEquipePartieHaute.setAlpha(255);
                    spriteCouronne.setAlpha(255);
                    spriteDamierOrBanniereEquipePartieBasse.setAlpha(255);
                }
            } else {
                this.setAlpha(ALPHA_JOUEUR_NAYANT_PAS_ENCORE_JOUE);
                this.setCollidable(false);
                if (spriteBanniereEquipePartieHaute != null) {
                    spriteBanniereEquipePartieHaute.setAlpha(ALPHA_JOUEUR_NAYANT_PAS_ENCORE_JOUE);
                    spriteBanniereEquipePartieBasse.setAlpha(ALPHA_JOUEUR_NAYANT_PAS_ENCORE_JOUE);
                    spriteIconeEquipePartieHaute.setAlpha(ALPHA_JOUEUR_NAYANT_PAS_ENCORE_JOUE);
                    spriteIconeEquipePartieBasse.setAlpha(ALPHA_JOUEUR_NAYANT_PAS_ENCORE_JOUE);
                    spriteDamierBanniereEquipePartieHaute.setAlpha(ALPHA_JOUEUR_NAYANT_PAS_ENCORE_JOUE);
                    spriteDamierBanniereEquipePartieBasse.setAlpha(ALPHA_JOUEUR_NAYANT_PAS_ENCORE_JOUE);
                    spriteDamierOrBanniereEquipePartieHaute.setAlpha(ALPHA_JOUEUR_NAYANT_PAS_ENCORE_JOUE);
                    spriteCouronne.setAlpha(ALPHA_JOUEUR_NAYANT_PAS_ENCORE_JOUE);
                    spriteDamierOrBanniereEquipePartieBasse.setAlpha(ALPHA_JOUEUR_NAYANT_PAS_ENCORE_JOUE);
                }
            }
        }

        // One lap left shows the plain checkered banner. This block runs before the gold one, so
        // at zero laps the gold banner and crown are the ones left displayed.
        if (spriteDamierBanniereEquipePartieHaute != null) {
            if (joueur.nbDeToursDePisteRestant() == 1) {
                spriteDamierBanniereEquipePartieHaute.setDisplayed(true);
                spriteDamierBanniereEquipePartieBasse.setDisplayed(true);
                spriteDamierOrBanniereEquipePartieHaute.setDisplayed(false);
                spriteCouronne.setDisplayed(false);
                spriteDamierOrBanniereEquipePartieBasse.setDisplayed(false);
            } else {
                spriteDamierBanniereEquipePartieHaute.setDisplayed(false);
                spriteDamierBanniereEquipePartieBasse.setDisplayed(false);
            }
        }

        if (spriteDamierOrBanniereEquipePartieHaute != null) {
            // Zero laps left shows the gold banner and crown and hides the plain checkered one.
            if (joueur.nbDeToursDePisteRestant() == 0) {
                spriteDamierOrBanniereEquipePartieHaute.setDisplayed(true);
                spriteCouronne.setDisplayed(true);
                spriteDamierOrBanniereEquipePartieBasse.setDisplayed(true);
                spriteDamierBanniereEquipePartieHaute.setDisplayed(false);
                spriteDamierBanniereEquipePartieBasse.setDisplayed(false);
            } else {
                spriteDamierOrBanniereEquipePartieHaute.setDisplayed(false);
                spriteCouronne.setDisplayed(false);
                spriteDamierOrBanniereEquipePartieBasse.setDisplayed(false);
            }
        }

        // Déclenche l'affichage ou la disparition de l'icône d'indication de déplacement
        gererVisibiliteIconeChoc();

        // Modification du texte seulement si le score du joueur ou de son équipe a changé
        if (echelleAnimation == 1.0f) {
            // Text is rebuilt only when the score or team score changes. The solo format is "12
            // pts", the team format is "12/40 pt", and the player's name is added afterwards.
            if (previousScore != scoreJoueur || previousScoreJoueurDsEquipe != scoreEquipeJoueur) {
                previousScore = scoreJoueur;
                previousScoreJoueurDsEquipe = scoreEquipeJoueur;
                StringBuilder buffer = new StringBuilder();
                if (!partieEnEquipe) {
                    this.resetAndSetText(buffer.append(this.scoreJoueur).append(" pts").toString());
                } else {
                    buffer.append(this.scoreJoueur).append("/").append(scoreEquipeJoueur).append(" pt");
                    this.resetAndSetText(buffer.toString());
                }
                // The stored name is held in escaped form and is decoded before display.
                this.ajouterTexteAAfficher(UserInputValidator.decodeEscapedUserInput(this.joueur.getNom()));
            } // Fin si modification de score joueur ou équipe
        } else this.resetText();

        // The parameter facteurZoomCourant hides the field of the same name. oldzoom is the field,
        // the zoom applied at the last refresh, and the test compares it with the zoom passed in
        // for this frame.
        float oldzoom = this.facteurZoomCourant;
        if (facteurZoomCourant != oldzoom) {
            // The texture is reloaded, and its frame rects reset, only when the zoom crosses one
            // of the two thresholds in either direction. Going from 1.1 to 1.3 crosses 1.2 (NORMAL
            // to SMALL), while going from 1.3 to 2.0 stays in SMALL and keeps the current texture.
            if (facteurZoomCourant < FACTEUR_ZOOM_TRANS_NORMAL_SMALL && oldzoom >= FACTEUR_ZOOM_TRANS_NORMAL_SMALL
                    || facteurZoomCourant >= FACTEUR_ZOOM_TRANS_NORMAL_SMALL && oldzoom < FACTEUR_ZOOM_TRANS_NORMAL_SMALL
                    || facteurZoomCourant < FACTEUR_ZOOM_TRANS_SMALL_XSMALL && oldzoom >= FACTEUR_ZOOM_TRANS_SMALL_XSMALL
                    || facteurZoomCourant >= FACTEUR_ZOOM_TRANS_SMALL_XSMALL && oldzoom < FACTEUR_ZOOM_TRANS_SMALL_XSMALL) {
                switch (this.joueur.getEtatDsLeTour()) {
                    case NAPasJoue:
                        this.setTexture(getTextureSpriteOn(true));
                        break;
                    case AJoue:
                        this.setTexture(getTextureSpriteOff(true));
                        break;
                }
            }
            // The field must be updated before recalculerEchelleEtAbcisseSprites, because that
            // method computes echelleAAppliquer from the field. With the old value, the icons
            // would be scaled for the previous zoom.
            this.facteurZoomCourant = facteurZoomCourant;
            // Le facteur de zoom a changé : il faut recalculer les positions des sprites objets afin de les garder
            recalculerEchelleEtAbcisseSprites();
        }

        // !!! Déclenchement et gestion des affichages des sprites d'icônes d'objet en forme de banane
        if (this.echelleAnimation == 1.0f) {
            if (!this.spritesObjetsVisibles) {
                this.afficherTousLesSpritesIconeObjet();
            } // Fin si le sprites objets ne sont pas affichés mais doivent l'être
            // Si la liste d'objets n'a pas changé, on met simplement à jour les sprites d'objets, sinon il faut supprimer et recréer les sprites.
            if (this.idVersionListeObjetsCourant != this.joueur.getIdVersionListeObjet()) {
                this.idVersionListeObjetsCourant = this.joueur.getIdVersionListeObjet();
                this.effacerEtCreerSpritesIconesObjets();
            } else {
                this.majTousLesSpritesIconeObjet();
            }
            // Mise à jour de la banane Bonus/Malus si le joueur a obtenu un coffre
            if (this.joueur.getBonusMalusObtentionCadeau() != null) {
                // The bonus icon is recreated when the player's BonusMalusObtentionCadeau is a
                // different instance (reference comparison). Otherwise it is only repositioned.
                if (this.spriteIconeBonusMalus != null && this.bonusMalusObtentionCadeauCourant == this.joueur.getBonusMalusObtentionCadeau()) {
                    this.majPosEchelleAnimationSpriteObjet(this.spriteIconeBonusMalus, echelleAAppliquer, 0, 0, 0, 0);
                } else {
                    this.effacerEtCreerSpriteIconeBonusMalus();
                    this.bonusMalusObtentionCadeauCourant = this.joueur.getBonusMalusObtentionCadeau();
                }
            }
            // Si le Sprite joueur bouge, alors le sprite correspondant à l'icône d'indication du choc doit suivre
            if (this.iconeChocAffichee != TypeIconeDeplacement.Aucune) {
                this.spriteIconeChoc.teleporter(this.getPositionSurPlateau());
                this.spriteIconeChoc.calculerPositionALEcran(xDecalage, yDecalage, facteurZoomCourant);
                this.spriteIconeChoc.setScale(this.echelleAAppliquer);
            }
            // On met à jour l'équipe du joueur et son damier si besoin
            if (this.joueur.getEquipe() > 0) {
                this.majPosEchelleAnimationSpriteBanniereEquipeEtHampe(this.echelleAAppliquer);
            }
            // Si le joueur est empoisonné, afficher l'icône de poison
            if (this.joueur.estEmpoisonne()) {
                this.spritePoison.setDisplayed(true);
                this.spriteBullesPoison.setDisplayed(true);
                // When a choc icon is shown, the poison icon moves down by 80% of the choc icon's
                // height so that the two stack. A choc height of 50 moves it 40 px down.
                if (iconeChocAffichee == TypeIconeDeplacement.Aucune)
                    this.spritePoison.setDeltaY((int) -(s_height * 0.35f));
                else this.spritePoison.setDeltaY(
                        (int) (-(s_height * 0.35f) + spriteIconeChoc.getHeight() * 0.8));
                // The dependent sprites are teleported to the player's board position and
                // recomputed with the same offsets and zoom, so they move with the player.
                this.spritePoison.teleporter(this.getPositionSurPlateau());
                this.spritePoison.calculerPositionALEcran(xDecalage, yDecalage, facteurZoomCourant);
                this.spritePoison.setScale(this.echelleAAppliquer);
                this.spriteBullesPoison.teleporter(this.getPositionSurPlateau());
                this.spriteBullesPoison.calculerPositionALEcran(xDecalage, yDecalage, facteurZoomCourant);
                this.spriteBullesPoison.setScale(this.echelleAAppliquer);
            } else {
                this.spritePoison.setDisplayed(false);
                this.spriteBullesPoison.setDisplayed(false);
            }
        } else { // Masquer les icones (objets, poison)
            if (this.spritesObjetsVisibles) {
                this.masquerTousLesSpritesIconeObjet();
            }
            if (this.joueur.getEquipe() > 0) {
                this.majPosEchelleAnimationSpriteBanniereEquipeEtHampe(this.echelleAAppliquer);
            }
            this.spritePoison.setDisplayed(false);
            this.spriteBullesPoison.setDisplayed(false);
        }
        // The request is consumed once, so the appearance animation is started a single time per
        // request.
        if (this.declencherAnimationReapparition) {
            this.declencherAnimationReapparition = false;
            this.declencherAnimationReapparitionSpritesIconeObjet();
        }

        // Dust sprites are refreshed only while displayed. Their after-animation callback hides
        // them at the end of a non-cycled run.
        if (this.spritePoussiereDepartSaut.getDisplayed()) {
            this.spritePoussiereDepartSaut.calculerPositionALEcran(xDecalage, yDecalage, facteurZoomCourant);
            this.spritePoussiereDepartSaut.setScale(this.echelleAAppliquer);
            this.spritePoussiereDepartSaut.fixedAnimation(ID_ANIM_POUSSIERE_DEPART);
        }
        if (this.spritePoussiereArriveeSaut.getDisplayed()) {
            this.spritePoussiereArriveeSaut.calculerPositionALEcran(xDecalage, yDecalage, facteurZoomCourant);
            this.spritePoussiereArriveeSaut.setScale(this.echelleAAppliquer);
            this.spritePoussiereArriveeSaut.fixedAnimation(ID_ANIM_POUSSIERE_ARRIVEE);
        }
    }

    /**
     * The side of the player where object icons are drawn.
     */
    private enum PositionIconesObjets {
        Droite, Gauche
    }

    /**
     * Liste des icones d'indications de déplacement provoqué (choc, foudroiement, pestiferation, déplacement) qui apparaissent avec le sprite du joueur
     */
    private enum TypeIconeDeplacement {
        /**
         * Aucune and Deplacement are selected directly by the code, not from a provoked move type.
         */
        Aucune(Collections.emptyList(), null),
        Choc(Arrays.asList(TypesDeplacementsProvoques.GrosChoc,
                TypesDeplacementsProvoques.PetitChoc), PersoAnimDetails.AnimType.Choc),
        Foudroiement(Collections.singletonList(TypesDeplacementsProvoques.Eclair),
                PersoAnimDetails.AnimType.Choc_Foudroiement),
        Pestiferation(Collections.singletonList(TypesDeplacementsProvoques.Pestiferation), PersoAnimDetails.AnimType.Choc_Pestiferation),
        Deplacement(Collections.emptyList(), null);

        final List<TypesDeplacementsProvoques> typesDeplacementsProvoques;
        final PersoAnimDetails.AnimType associatedAnimType;

        TypeIconeDeplacement(List<TypesDeplacementsProvoques> typesDeplacementsProvoques, PersoAnimDetails.AnimType sprAnimAssociee) {
            this.typesDeplacementsProvoques = typesDeplacementsProvoques;
            this.associatedAnimType = sprAnimAssociee;
        }

        /**
         * Returns the first icon type whose list contains the move type, or null if none does.
         * Aucune and Deplacement have empty lists, so they are never returned here.
         */
        static TypeIconeDeplacement fromTypeDepProvoque(TypesDeplacementsProvoques typeDepProv) {
            for (TypeIconeDeplacement typeIcDepl : TypeIconeDeplacement.values()) {
                if (typeIcDepl.typesDeplacementsProvoques.contains(typeDepProv))
                    return typeIcDepl;
            }
            return null;
        }
    }

    /**
     * Removes a finished appearance or disappearance animation from an icon and lowers
     * nbAnimationsEnCours.
     */
    private class ApresAnimationSpriteObjet implements DoAfterAnimation {
        SpriteIconeObjet spriteIconeObjet;
        IconeObjetAnimationType iconeObjetAnimationType;

        public ApresAnimationSpriteObjet(SpriteIconeObjet objet, IconeObjetAnimationType type) {
            spriteIconeObjet = objet;
            iconeObjetAnimationType = type;
        }

        @Override
        public void afterAnimation() {
            switch (iconeObjetAnimationType) {
                case Disparition:
                    // The counter is lowered and the animation removed only once the named
                    // animation reports it is no longer animating.
                    if (!((BaseAnim) spriteIconeObjet.getFixedAnimation(NOM_ANIM_DISP_SPRITE_IC_OBJET)).animating) {
                        spriteIconeObjet.clearFixedAnimation(NOM_ANIM_DISP_SPRITE_IC_OBJET);
                        nbAnimationsEnCours--;
                    }
                    break;
                case Apparition:
                    if (!((BaseAnim) spriteIconeObjet.getFixedAnimation(NOM_ANIM_APP_SPRITE_IC_OBJET)).animating) {
                        nbAnimationsEnCours--;
                        spriteIconeObjet.clearFixedAnimation(NOM_ANIM_APP_SPRITE_IC_OBJET);
                    }
                    break;
            }

        }
    }

    private enum IconeObjetAnimationType {
        Apparition, Disparition
    }

    /**
     * Tâche de mise à jour des scores réexécutée périodiquement.
     */
    private class TaskMajScoreJoueur extends TimerTask {

        @Override
        public void run() {
            // This runs on the Timer thread. The team score is read only in a team game, and
            // getScoreEquipe is expected to return a score object for the player's team.
            scoreJoueur = joueur.getScore();
            MoteurGraphique moteurGraphique = SpriteJoueur.this.moteurGraphique.get();
            if (moteurGraphique != null && moteurGraphique.isPartieCouranteEstEnEquipe()) {
                scoreEquipeJoueur = moteurGraphique.getScoreEquipe(joueur.getEquipe()).getScore();
            }
        }
    }
}
