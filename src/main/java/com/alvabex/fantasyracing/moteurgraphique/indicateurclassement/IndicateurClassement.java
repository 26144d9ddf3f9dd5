/*
 * Draws and animates a vertical ranking gauge stuck to the right edge of the screen: one square
 * icon per player, and in team games one per team, slides up or down in proportion to its score,
 * and the highest and lowest scores are printed at the two ends. The constructor loads the
 * textures, builds every sprite and starts a Timer whose one-shot tasks chain every second. Those
 * tasks run off the render thread and only raise a flag or queue transitions, which update() turns
 * into sprite animations on the next frame. Selection callbacks from MoteurGraphique enlarge the
 * selected icon, and in team games clic() or the auto-switch slides one column off-screen and
 * brings the other in, one sprite after another. Maps tie each icon sprite to its overlay sprites,
 * the team badge and the smartphone icon, so moves, zooms and z-order changes reach both;
 * finDePartie() kills the sprites and nulls the background, which ends the Timer chain.
 */
package com.alvabex.fantasyracing.moteurgraphique.indicateurclassement;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.renderscript.Float2;

import androidx.core.util.Pair;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.AbstractScoreEquipe;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.jeu.selectiongraphique.SelectionGraphiqueListener;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils.TypeSprites;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite.CoucheAffichage;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSpriteAvecTexte;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSpriteAvecTexte.TextAlign;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSpriteAvecTexte.VerticalAlign;
import com.alvabex.fantasyracing.moteurgraphique.utils.SpritePathUtils;
import com.alvabex.fantasyracing.moteurgraphique.utils.animations.SZoomAnimationCentree;
import com.jalnoza.justweengine.anim.AnimType;
import com.jalnoza.justweengine.anim.DoAfterAnimation;
import com.jalnoza.justweengine.anim.MoveAnimation;
import com.jalnoza.justweengine.anim.MoveIndependantAnimation;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;
import com.jalnoza.justweengine.engine.GameTexture;
import com.jalnoza.justweengine.info.UIdefaultData;
import com.jalnoza.justweengine.utils.tools.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class IndicateurClassement implements SelectionGraphiqueListener {
	/**
	 * Length of one sprite's horizontal slide during a players/teams switch;
	 * switchAffichageSpritesJoueursEquipes divides the slide distance by the frame count this
	 * gives.
	 */
	private static final int TPS_ANIM_SWITCH_SPRITES_JOUEURS_EQUIPES_MS = 200;
	/**
	 * Scale of a selected icon; with a 50 px icon the zoomed width is 75 px.
	 */
	private static final float ECHELLE_MISE_EN_AVANT_SPRITE = 1.5f;
	/**
	 * Target duration of a score move; at 60 fps it gives 48 frames, cached per fps in
	 * mapFpsNbImgsCibleMajPosSprite.
	 */
	private static final int TPS_ANIM_MAJ_SPRITES_JOUEUR_OU_EQUIPE_MS = 800;
	/**
	 * Horizontal offset of both score panels, as a fraction of largeurBackground.
	 */
	private static final float POS_X_SPRITES_SCORES_PCT_LARGEUR_BCK = 0.0216f;
	/**
	 * Multiplied by hauteurBackground, not by the width, to place the min-score panel near the
	 * bottom of the gauge.
	 */
	private static final float POS_Y_SPRITE_SCORE_MIN_PCT_LARGEUR_BCK = 0.84920f;
	/**
	 * Multiplied by hauteurBackground to place the max-score panel near the top of the gauge.
	 */
	private static final float POS_Y_SPRITE_SCORE_MAX_PCT_LARGEUR_BCK = 0.04419f;
	private static final float RAPPORT_HAUTEUR_LARGEUR_SPRITE_SCORE = 0.68f;
	private static final int SCORE_MAX_COLOR = Color.rgb(193, 148, 26);
	private static final int SCORE_MIN_COLOR = Color.rgb(198, 67, 50);
	/**
	 * Gauge width as a fraction of screen width; on a 1000 px screen this gives 110 px, or 84 px
	 * in tablet mode after RATIO_MODE_TABLETTE.
	 */
	private static final float PCT_LARGEUR_INDICATEUR = 0.11f;
	private static final float RATIO_MODE_TABLETTE = 0.765f;
	private static final float PCT_POS_VERT_INDICATEUR = 0.05f;
	private static final String LOG_TAG = "IndicateurClassement";
	/**
	 * Icon side as a fraction of screen width, 50 px on a 1000 px screen, also shrunk by
	 * RATIO_MODE_TABLETTE in tablet mode.
	 */
	private static final float PCT_LARGEUR_IC_JOUEUR_OU_EQUIPE = 0.05f;
	/**
	 * Background height is its width times this ratio, e.g. 110 px wide gives round(1099.04) =
	 * 1099 px high.
	 */
	private static final float RAPPORT_LARGEUR_HAUTEUR_BACKGROUND = 9.9913f;
	/**
	 * Delay between two runs of TacheMajPositionSprites, and so between two recomputations of the
	 * icon positions.
	 */
	private static final int FREQ_RAFFRAICHISSEMENT = 1000;

	private final MoteurGraphique moteurGraphique;
	private final int largeurBackground;
	private final int posXBackground, hauteurBackground;
	private final int posYBackground;
	private final GameTexture textureIcJoueurLocal;
	private final GameTexture textureIcJoueurLocalEnCoursDeJeu;
	private SSprite spriteBackground;
	/**
	 * Player id to player icon; filled once at construction and iterated by update(), clic() and
	 * the position refresh.
	 */
	private final Map<Long, SSprite> mapIdJoueursSprites;
	/**
	 * Keyed by the player icon sprite, not by an id; the value is the team badge drawn over that
	 * icon, moved and zoomed with it.
	 */
	private final Map<SSprite, SSprite> mapIdJoueursSpritesIcEquipes;
	/**
	 * Team id (widened to long) to team icon; only filled in team games.
	 */
	private final Map<Long, SSprite> mapIdEquipesSprites;
	/**
	 * Which column is currently on screen; switched at the start of a column swap, before the
	 * slides run.
	 */
	private TypeSpritesIndicateur spritesAffiches;	//sprites affichés
	/**
	 * Player icon sprite to the smartphone icon marking a local player in online games; update()
	 * repositions the icon each frame.
	 */
	private final Map<SSprite, SSprite> mapSpriteJoueurIcJoueurLocal;
	/**
	 * Team icon sprite to the smartphone icon of a team with a local player.
	 */
	private final Map<SSprite, SSprite> mapSpriteEquipeIcEquipeLocale;
	/**
	 * Icon side, on-screen x of the column, off-screen x of the hidden column, and the shift
	 * applied when an icon is enlarged without animation.
	 */
	private int largeurHauteurSpriteJoueurOuEquipe, posXSpritesJoueurOuEquipe, posXSpritesJoueurOuEquipeHorsEcran, deltaXYSpriteMisEnAvant;
	private int largeurHauteurSpriteJoueurLocal, posXSpritesJoueurLocal;
	/**
	 * Raised by the Timer thread and consumed by update() on the render loop.
	 */
	private boolean majPositionSpritesNecessaire;
	/**
	 * The en-avant sprites are the enlarged ones; the en-fin ones are shrinking back and keep
	 * their centring offset in decalageXYPourSprite until ApresFinMiseEnAvant clears them.
	 */
	private SSprite spriteEquipeEnAvant, spriteEquipeEnFinMiseEnAvant, spriteJoueurEnAvant, spriteJoueurEnFinMiseEnAvant;
	/**
	 * Id last put in front, player or team alike; -1 until the first selection.
	 */
	private long idJoueurOuEquipeEnAvant = -1;
	/**
	 * True from the start of a column swap until every queued slide has reported its end, so a
	 * second swap cannot start mid-way.
	 */
	private boolean switchAffichageSpritesEnCours = false;
	/**
	 * Whether selecting an entry of the hidden column swaps columns automatically; shown by the
	 * padlock frame.
	 */
	private boolean switchAutoActive = true;
	/**
	 * Team badge textures keyed by team number 1 to 10, as returned by Joueur.getEquipe().
	 */
	private final Map<Integer, GameTexture> mapSpritesTexturesEquipes = new HashMap<>();
	private SSpriteAvecTexte spriteScoreMin, spriteScoreMax;
	/**
	 * Offsets of the first and last slots from the background top, and the lowest y any icon may
	 * reach.
	 */
	int deltaYPosSPritePremierJoueur, deltaYPosSPriteDernierJoueur, posYLaPlusBasse;
	/**
	 * Cache of fps to frame count for score moves, so the rounding is done once per frame rate.
	 */
	private final Map<Integer, Integer> mapFpsNbImgsCibleMajPosSprite = new HashMap<>();
	/**
	 * Number of slides in one column swap (teams plus players), computed at the first swap; -1
	 * means not yet computed.
	 */
	private int nbAnimComposantSwitchJoueursEquipes = -1;
	/**
	 * Countdown of slides still running in the current swap; reaching 0 releases
	 * switchAffichageSpritesEnCours.
	 */
	private int nbAnimSwitchJoueursEquipesRestantes = 0;
	/**
	 * Written by DeclencherTransitionSprite on the Timer thread and read in update(), hence a
	 * copy-on-write list that tolerates concurrent adds while it is iterated.
	 */
	private List<DeclencherTransitionSprite> listeTransisitionsADeclencher = new CopyOnWriteArrayList<>();
	/**
	 * Single Timer used both for the periodic refresh chain and for the staggered switch
	 * transitions.
	 */
	private Timer timerMajPosSprites;
	/**
	 * D6 icon marking the player whose turn it is, and the padlock toggling the auto-switch in
	 * team games.
	 */
	private SSprite spriteJoueurEnCoursDeJeu, spriteCadenas;
	private long idJoueurEnCoursDeJeu;
	/**
	 * Text size of the score panels in pixels, converted to sp when applied.
	 */
	int scoresTextSize;

	/**
	 * Order matters: the team textures must be loaded before the icons that use them, and the
	 * Timer must exist before the team-game switch at the end schedules its transitions on it.
	 */
	public IndicateurClassement(MoteurGraphique moteurGraphique, int posYBackground, Canvas canvas) {
		this.moteurGraphique = moteurGraphique;
		// Registration makes the surSelection/surDeselection callbacks below reach this gauge.
		this.moteurGraphique.enregistrerListenerSelectionGraphique(this);

		textureIcJoueurLocal = new GameTexture(moteurGraphique);
		if (!textureIcJoueurLocal.loadFromAsset("images/" + TypeSprites.IndicateurClassement_IconeSmartphone.getImgAssociee())) {
			moteurGraphique.fatalError("Error loading sprite");
		}

		textureIcJoueurLocalEnCoursDeJeu = new GameTexture(moteurGraphique);
		if (!textureIcJoueurLocalEnCoursDeJeu.loadFromAsset("images/" + TypeSprites.IndicateurClassement_IconeSmartphoneD6.getImgAssociee())) {
			moteurGraphique.fatalError("Error loading sprite");
		}

		GameTexture background = new GameTexture(moteurGraphique);
		if (!background.loadFromAsset("images/" + TypeSprites.IndicateurClassementBackground.getImgAssociee())) {
			moteurGraphique.fatalError("Error loading sprite");
		}
		// Gauge width from screen width, reduced by RATIO_MODE_TABLETTE in tablet mode, e.g. 1000
		// px gives 110 px, or round(84.15) = 84 px on a tablet.
		if (!moteurGraphique.isModeTablette()) {
			largeurBackground = Math.round(UIdefaultData.screenWidth * PCT_LARGEUR_INDICATEUR);
		} else {
			largeurBackground = Math.round(UIdefaultData.screenWidth * PCT_LARGEUR_INDICATEUR * RATIO_MODE_TABLETTE);
		}
		// Right-aligned: with a 1000 px screen and a 110 px gauge, x = 890.
		posXBackground = UIdefaultData.screenWidth - (largeurBackground); //Collee au bord droit de l'ecran

		// Height derives from width only, keeping the background's aspect ratio on every screen.
		hauteurBackground = Math.round((float)largeurBackground * RAPPORT_LARGEUR_HAUTEUR_BACKGROUND);

		this.posYBackground = posYBackground;
		// Sticky sprite drawn on the lowest IHM layer so the icons and panels appear over it.
		spriteBackground = moteurGraphique.creerStickySSprite(-1L, largeurBackground, hauteurBackground
				, FrameType.COMMON, TypeSprites.IndicateurClassementBackground, background, CoucheAffichage.ElementIHMBas);
		spriteBackground.setPosition(posXBackground, posYBackground);
		spriteBackground.setDisplayed(true);

		// The padlock exists only in team games, which is why clic() and finDePartie() check it
		// for null.
		if (moteurGraphique.isPartieCouranteEstEnEquipe()) {
			//Sprite cadenas qui permet d'activer/de desactiver le switch automatique entre les sprites joueurs
			// et les sprites equipes dans l'indicateur de classement
			GameTexture spriteCadenas = new GameTexture(moteurGraphique);
			if (!spriteCadenas.loadFromAsset("images/" + TypeSprites.IconeCadenas.getImgAssociee())) {
				moteurGraphique.fatalError("Error loading sprite");
			}

			this.spriteCadenas = moteurGraphique.creerStickySSprite(-1L, largeurBackground
					, Math.round((float)largeurBackground*1.11f), FrameType.COMMON, TypeSprites.IconeCadenas, spriteCadenas, CoucheAffichage.ElementIHMBas);
			// Placed from 94% of the background height down, so it starts just above the
			// background's bottom edge and runs below it.
			this.spriteCadenas.setPosition(posXBackground, posYBackground + 0.94f*hauteurBackground);
			this.spriteCadenas.setFrame(1);	//Cadenas ferme => Auto-switch active
			this.spriteCadenas.setDisplayed(true);
			switchAutoActive = true;
		}
		
		mapIdJoueursSprites = new HashMap<>();
		mapIdJoueursSpritesIcEquipes = new HashMap<>();
		mapIdEquipesSprites = new HashMap<>();
		mapSpriteJoueurIcJoueurLocal = new HashMap<>();
		mapSpriteEquipeIcEquipeLocale = new HashMap<>();
		// The player column starts on screen; team icons are created off-screen.
		spritesAffiches = TypeSpritesIndicateur.SpritesJoueurs;
		// Slot geometry: with a 1099 px background, the first slot is 121 px below the top and the
		// score range spans round(762.27) = 762 px.
		deltaYPosSPritePremierJoueur = Math.round((float)hauteurBackground*0.11f);
		deltaYPosSPriteDernierJoueur = Math.round((float)hauteurBackground*0.6936f);
		// Computed once and never updated; majPositionSpriteJoueurOuEquipe caps every target y
		// with it.
		posYLaPlusBasse = Math.round(posYBackground + deltaYPosSPritePremierJoueur + deltaYPosSPriteDernierJoueur - largeurHauteurSpriteJoueurOuEquipe);

		// With a 1099 px background, round(41.76) = 42 px.
		scoresTextSize = Math.round(hauteurBackground*0.038f);

		// Fills mapSpritesTexturesEquipes, which creerLesSpritesJoueursOuEquipes reads for the
		// team badges.
		chargerTexturesEquipes();

		creerLesSpritesJoueursOuEquipes();

		creerEtInitialiserSpritesScores();

		// First refresh fires one second after construction; each run then schedules the next one
		// itself.
		timerMajPosSprites = new Timer();
		timerMajPosSprites.schedule(new TacheMajPositionSprites(), FREQ_RAFFRAICHISSEMENT);

		// In team games the gauge swaps straight to the team column, then turns the auto-switch
		// off and shows the padlock open (frame 0).
		if (moteurGraphique.isPartieCouranteEstEnEquipe()) {
			switchAffichageSpritesJoueursEquipes();
			switchAutoActive = false;
			spriteCadenas.setFrame(0);
		}
	}

	/**
	 * Kills every sprite owned by the gauge and clears the maps. Nulling spriteBackground is what
	 * stops TacheMajPositionSprites; queued transitions for killed sprites are dropped by their
	 * getAlive check.
	 */
	public void finDePartie() {
		spriteBackground.setAlive(false);
		spriteBackground = null;

		for (SSprite sprite : mapIdJoueursSprites.values()) {
			sprite.setAlive(false);
		}
		mapIdJoueursSprites.clear();

		for (SSprite sprite : mapIdJoueursSpritesIcEquipes.values()) {
			sprite.setAlive(false);
		}
		mapIdJoueursSpritesIcEquipes.clear();

		for (SSprite sprite : mapIdEquipesSprites.values()) {
			sprite.setAlive(false);
		}
		mapIdEquipesSprites.clear();

		for (SSprite sprite : mapSpriteJoueurIcJoueurLocal.values()) {
			sprite.setAlive(false);
		}
		mapSpriteJoueurIcJoueurLocal.clear();

		for (SSprite sprite : mapSpriteEquipeIcEquipeLocale.values()) {
			sprite.setAlive(false);
		}
		mapSpriteEquipeIcEquipeLocale.clear();

		spriteEquipeEnAvant = null;
		spriteEquipeEnFinMiseEnAvant = null;
		spriteJoueurEnAvant = null;
		spriteJoueurEnFinMiseEnAvant  = null;
		if (spriteCadenas != null) {
			spriteCadenas.setAlive(false);
		}
		spriteCadenas = null;
		// Created unconditionally in creerLesSpritesJoueursOuEquipes, so no null check is needed
		// here, unlike the padlock.
		spriteJoueurEnCoursDeJeu.setAlive(false);
		spriteJoueurEnCoursDeJeu = null;
		spriteScoreMin.setAlive(false);
		spriteScoreMax.setAlive(false);
	}

	/**
	 * Only stores the id; update() moves the D6 icon or swaps the smartphone texture on the next
	 * frame.
	 */
	public void setIdJoueurEnCoursDeJeu(long idJoueurEnCoursDeJeu) {
		this.idJoueurEnCoursDeJeu = idJoueurEnCoursDeJeu;
	}

	/**
	 * Called every frame on the render loop. It applies the position refresh requested by the
	 * Timer, starts the queued column slides, then pins each overlay icon to its moving player or
	 * team sprite.
	 */
	public void update() {
		if (majPositionSpritesNecessaire) {
			// Cleared before the refresh so a request raised by the Timer during the refresh is
			// kept for a later frame.
			majPositionSpritesNecessaire = false;

			majPositionSpritesJoueursOuEquipes();
		}

		if (listeTransisitionsADeclencher.size() > 0) {
			//On declenche les transitions ayant atteint leur delai de declenchement
			List<DeclencherTransitionSprite> transitionsATraiter = new ArrayList<>(listeTransisitionsADeclencher);
			for (DeclencherTransitionSprite declencherTransitionSprite : transitionsATraiter) {
				final SSprite sprite = declencherTransitionSprite.sprite;
				// Horizontal move only: y stays where it is, and step is the pixels per frame
				// computed in switchAffichageSpritesJoueursEquipes.
				sprite.addAnimation(new MoveIndependantAnimation(sprite, sprite.getPosition().x, sprite.getPosition().y
						, declencherTransitionSprite.toX, sprite.getPosition().y, new Float2(declencherTransitionSprite.step, 0)));
				// The team badge slides with its player icon; its slide is not counted in
				// nbAnimSwitchJoueursEquipesRestantes.
				if (mapIdJoueursSpritesIcEquipes.containsKey(sprite)) {
					SSprite spriteIcEquipe = mapIdJoueursSpritesIcEquipes.get(sprite);
					spriteIcEquipe.addAnimation(new MoveIndependantAnimation(spriteIcEquipe, spriteIcEquipe.getPosition().x
							, spriteIcEquipe.getPosition().y, declencherTransitionSprite.toX, spriteIcEquipe.getPosition().y
							, new Float2(declencherTransitionSprite.step, 0)));
				}
				// Replaces any callback already on the sprite, including an ApresFinMiseEnAvant;
				// gererFinMiseEnAvantSprite avoids the reverse while a slide runs.
				sprite.setAfterAnimation(new DoAfterAnimation() {
					@Override
					public void afterAnimation() {
						// The callback can fire for other animations such as a zoom; only a
						// finished slide counts down the swap and removes the callback.
						if (sprite.hasAnimation(AnimType.INDEPENDANT_POSITION)
						&& !sprite.animationIsAnimating(AnimType.INDEPENDANT_POSITION)) {
							nbAnimSwitchJoueursEquipesRestantes--;
							// When the last counted slide ends, a new column swap may start.
							if (nbAnimSwitchJoueursEquipesRestantes == 0) {
								switchAffichageSpritesEnCours = false;
							}
							sprite.setAfterAnimation(null);
						}
					}
				});
			}
			listeTransisitionsADeclencher.removeAll(transitionsATraiter);
		}

		// Local-player icons sit at the bottom-left of their player icon: with 40 px icons, x is 5
		// px left and y is the displayed width minus 20 px below the icon top, so they follow zoom
		// as well as moves.
		for (long idJoueur : mapIdJoueursSprites.keySet()) {
			SSprite sprite = mapIdJoueursSprites.get(idJoueur);
			if (mapSpriteJoueurIcJoueurLocal.containsKey(sprite)) {
				SSprite spriteJoueurIcJoueurLocal = mapSpriteJoueurIcJoueurLocal.get(sprite);
				// Scaled width, so the icon stays on the bottom edge of an enlarged sprite.
				int displayWidth = sprite.getWidthWithScale();
				Float2 position = sprite.getPosition();
				spriteJoueurIcJoueurLocal.setPosition(
						position.x - Math.round(largeurHauteurSpriteJoueurLocal*0.12)
						, position.y + displayWidth- Math.round(largeurHauteurSpriteJoueurLocal*0.5)
				);
				// The current player's smartphone icon switches to the D6 texture and the separate
				// D6 icon is hidden, so only one marker is shown.
				if (idJoueur == idJoueurEnCoursDeJeu) {
					spriteJoueurIcJoueurLocal.setTexture(textureIcJoueurLocalEnCoursDeJeu);
					spriteJoueurEnCoursDeJeu.setDisplayed(false);	//On ne l'affiche pas lorsque le sprite icone du joueur local
																	//est affiche sur un fond roulant du D6
				} else {
					spriteJoueurIcJoueurLocal.setTexture(textureIcJoueurLocal);
				}
			} else if (idJoueur == idJoueurEnCoursDeJeu) {
				//Joueur en cours de jeu sans icone joueur local : l'icone D6 suit son sprite
				spriteJoueurEnCoursDeJeu.setDisplayed(true);

				// The D6 icon takes the smartphone icon's spot relative to the player sprite.
				int displayWidth = sprite.getWidthWithScale();
				Float2 position = sprite.getPosition();
				spriteJoueurEnCoursDeJeu.setPosition(
						position.x - Math.round(largeurHauteurSpriteJoueurLocal*0.12),
						position.y + displayWidth- Math.round(largeurHauteurSpriteJoueurLocal*0.5)
				);
				// Above the enlarged icon's layer when the player is in front, otherwise on the
				// usual overlay layer.
				if (sprite == spriteJoueurEnAvant) {
					spriteJoueurEnCoursDeJeu.setZIndex(CoucheAffichage.ElementIHMIntermediaire);
				} else {
					spriteJoueurEnCoursDeJeu.setZIndex(CoucheAffichage.ElementIHMMilieuHaut);
				}
			}
		}

		// Team smartphone icons are repositioned the same way; they never change texture.
		for (long idEquipe : mapIdEquipesSprites.keySet()) {
			SSprite sprite = mapIdEquipesSprites.get(idEquipe);
			if (mapSpriteEquipeIcEquipeLocale.containsKey(sprite)) {
				SSprite spriteJoueurIcJoueurLocal = mapSpriteEquipeIcEquipeLocale.get(sprite);
				int displayWidth = sprite.getWidthWithScale();
				Float2 position = sprite.getPosition();
				spriteJoueurIcJoueurLocal.setPosition(
						position.x - Math.round(largeurHauteurSpriteJoueurLocal*0.12)
						, position.y + displayWidth- Math.round(largeurHauteurSpriteJoueurLocal*0.5)
				);
			}
		}
	}

	/**
	 * Shrinks from the current scale rather than 1.5, so an interrupted zoom-in reverses from
	 * where it stands. The sprite stays registered as en fin de mise en avant, and keeps its
	 * centring offset, until ApresFinMiseEnAvant sees it idle; while a column slide runs, the
	 * slide's own callback is kept instead.
	 */
	private void gererFinMiseEnAvantSprite(SSprite spriteEnFinMiseEnAvant, TypeSpritesIndicateur typeSpritesEnFinMiseEnAvant) {
		// Drops any running zoom-in so the two zooms do not act on the scale together.
		spriteEnFinMiseEnAvant.clearAnimation(AnimType.ZOOM);

		// Back to the normal icon layer, below the one used for the enlarged sprite.
		spriteEnFinMiseEnAvant.setZIndex(CoucheAffichage.ElementIHMMilieu);

		SZoomAnimationCentree spriteEnAvantZoomOut = new SZoomAnimationCentree(spriteEnFinMiseEnAvant.getScale().x
				, 1.0f, 0.05f, spriteEnFinMiseEnAvant);
		spriteEnFinMiseEnAvant.addAnimation(spriteEnAvantZoomOut);
		if (!(spriteEnFinMiseEnAvant.hasAnimation(AnimType.INDEPENDANT_POSITION)
				&& spriteEnFinMiseEnAvant.animationIsAnimating(AnimType.INDEPENDANT_POSITION))) {
			spriteEnFinMiseEnAvant.setAfterAnimation(new ApresFinMiseEnAvant(spriteEnFinMiseEnAvant, typeSpritesEnFinMiseEnAvant));
		}

		// The player's team badge shrinks in step with it.
		if (mapIdJoueursSpritesIcEquipes.containsKey(spriteEnFinMiseEnAvant)) {
			SSprite spriteIcEquipe = mapIdJoueursSpritesIcEquipes.get(spriteEnFinMiseEnAvant);
			spriteIcEquipe.clearAnimation(AnimType.ZOOM);

			SZoomAnimationCentree spriteIcEquipeEnAvantZoomOut = new SZoomAnimationCentree(spriteIcEquipe.getScale().x
					, 1.0f, 0.05f, spriteIcEquipe);
			spriteIcEquipe.addAnimation(spriteIcEquipeEnAvantZoomOut);

			spriteIcEquipe.setZIndex(CoucheAffichage.ElementIHMMilieu);
		}

		// Overlay icons return to their usual layer above normal icons.
		if (mapSpriteJoueurIcJoueurLocal.containsKey(spriteEnFinMiseEnAvant)) {
			SSprite spriteJoueurIcJoueurLocal = mapSpriteJoueurIcJoueurLocal.get(spriteEnFinMiseEnAvant);
			spriteJoueurIcJoueurLocal.setZIndex(CoucheAffichage.ElementIHMMilieuHaut);
		}
		if (mapSpriteEquipeIcEquipeLocale.containsKey(spriteEnFinMiseEnAvant)) {
			SSprite spriteEquipeIcEquipeLocale = mapSpriteEquipeIcEquipeLocale.get(spriteEnFinMiseEnAvant);
			spriteEquipeIcEquipeLocale.setZIndex(CoucheAffichage.ElementIHMMilieuHaut);
		}
	}

	/**
	 * Shrinks the previous front sprite, if any, then zooms the new one from 1.0 to 1.5 and lifts
	 * it and its overlays to layers above the other icons. The layer order is re-sorted at the end
	 * so the new z-indexes take effect.
	 */
	private void gererMiseEnAvantSprite(SSprite spriteEnAvant, SSprite spriteEnFinMiseEnAvant, TypeSpritesIndicateur typeSpritesEnFinMiseEnAvant) {
		if (spriteEnFinMiseEnAvant != null) {
			gererFinMiseEnAvantSprite(spriteEnFinMiseEnAvant, typeSpritesEnFinMiseEnAvant);
		}

		// Starts from scale 1.0, unlike the zoom-out, which starts from the current scale.
		SZoomAnimationCentree spriteEnAvantZoomIn = new SZoomAnimationCentree(1.0f, ECHELLE_MISE_EN_AVANT_SPRITE
				, 0.05f, spriteEnAvant);
		spriteEnAvant.addAnimation(spriteEnAvantZoomIn);

		spriteEnAvant.setZIndex(CoucheAffichage.ElementIHMIntermediaireBas);

		// The team badge grows with the player icon and goes to the same layer.
		if (mapIdJoueursSpritesIcEquipes.containsKey(spriteEnAvant)) {
			SSprite spriteIcEquipe = mapIdJoueursSpritesIcEquipes.get(spriteEnAvant);
			SZoomAnimationCentree spriteIcEquipeEnAvantZoomIn = new SZoomAnimationCentree(1.0f, ECHELLE_MISE_EN_AVANT_SPRITE
					, 0.05f, spriteIcEquipe);
			spriteIcEquipe.addAnimation(spriteIcEquipeEnAvantZoomIn);

			spriteIcEquipe.setZIndex(CoucheAffichage.ElementIHMIntermediaireBas);
		}
		// Overlay icons go one layer above the enlarged sprite so they stay visible on it.
		if (mapSpriteJoueurIcJoueurLocal.containsKey(spriteEnAvant)) {
			SSprite spriteJoueurIcJoueurLocal = mapSpriteJoueurIcJoueurLocal.get(spriteEnAvant);
			spriteJoueurIcJoueurLocal.setZIndex(CoucheAffichage.ElementIHMIntermediaire);
		}

		if (mapSpriteEquipeIcEquipeLocale.containsKey(spriteEnAvant)) {
			SSprite spriteEquipeIcEquipeLocale = mapSpriteEquipeIcEquipeLocale.get(spriteEnAvant);
			spriteEquipeIcEquipeLocale.setZIndex(CoucheAffichage.ElementIHMIntermediaire);
		}

		// Without this re-sort the changed z-indexes would not affect the drawing order.
		moteurGraphique.ordonnerLesSpritesParCoucheDAffichage();
	}

	/**
	 * Used when the sprite belongs to the hidden column: scale and position are set at once, with
	 * no animation, so the sprite is already enlarged and offset when its column slides in.
	 */
	private void gererMiseEnAvantSpriteSansAnim(SSprite spriteEnAvant, SSprite spriteEnFinMiseEnAvant) {
		if (spriteEnFinMiseEnAvant != null) {
			spriteEnFinMiseEnAvant.setScale(1.0f);
			spriteEnFinMiseEnAvant.setZIndex(CoucheAffichage.ElementIHMMilieu);
			// Resets x to the off-screen column and undoes the upward shift applied when it was
			// enlarged.
			spriteEnFinMiseEnAvant.setPositionX(posXSpritesJoueurOuEquipeHorsEcran);
			spriteEnFinMiseEnAvant.setPositionY(spriteEnFinMiseEnAvant.getPosition().y + deltaXYSpriteMisEnAvant);
			if (mapIdJoueursSpritesIcEquipes.containsKey(spriteEnFinMiseEnAvant)) {
				SSprite spriteIcEquipe = mapIdJoueursSpritesIcEquipes.get(spriteEnFinMiseEnAvant);
				spriteIcEquipe.setScale(1.0f);
				spriteIcEquipe.setZIndex(CoucheAffichage.ElementIHMMilieu);
				spriteIcEquipe.setPositionX(posXSpritesJoueurOuEquipeHorsEcran);
				spriteIcEquipe.setPositionY(spriteIcEquipe.getPosition().y + deltaXYSpriteMisEnAvant);
			}

			if (mapSpriteJoueurIcJoueurLocal.containsKey(spriteEnFinMiseEnAvant)) {
				SSprite spriteJoueurIcJoueurLocal = mapSpriteJoueurIcJoueurLocal.get(spriteEnFinMiseEnAvant);
				spriteJoueurIcJoueurLocal.setZIndex(CoucheAffichage.ElementIHMMilieuHaut);
			}
			if (mapSpriteEquipeIcEquipeLocale.containsKey(spriteEnFinMiseEnAvant)) {
				SSprite spriteEquipeIcEquipeLocale = mapSpriteEquipeIcEquipeLocale.get(spriteEnFinMiseEnAvant);
				spriteEquipeIcEquipeLocale.setZIndex(CoucheAffichage.ElementIHMMilieuHaut);
			}
		}

		// Enlarged at once and shifted left and up by deltaXYSpriteMisEnAvant, e.g. 13 px for a 50
		// px icon, which also equals half the 25 px growth at that size.
		spriteEnAvant.setScale(ECHELLE_MISE_EN_AVANT_SPRITE);
		spriteEnAvant.setZIndex(CoucheAffichage.ElementIHMIntermediaireBas);
		spriteEnAvant.setPositionX(posXSpritesJoueurOuEquipeHorsEcran - deltaXYSpriteMisEnAvant);
		spriteEnAvant.setPositionY(spriteEnAvant.getPosition().y - deltaXYSpriteMisEnAvant);

		// The team badge gets the same scale and shift as its player icon.
		if (mapIdJoueursSpritesIcEquipes.containsKey(spriteEnAvant)) {
			SSprite spriteIcEquipe = mapIdJoueursSpritesIcEquipes.get(spriteEnAvant);
			spriteIcEquipe.setScale(ECHELLE_MISE_EN_AVANT_SPRITE);
			spriteIcEquipe.setZIndex(CoucheAffichage.ElementIHMIntermediaireBas);
			spriteIcEquipe.setPositionX(posXSpritesJoueurOuEquipeHorsEcran - deltaXYSpriteMisEnAvant);
			spriteIcEquipe.setPositionY(spriteIcEquipe.getPosition().y - deltaXYSpriteMisEnAvant);
		}

		if (mapSpriteJoueurIcJoueurLocal.containsKey(spriteEnAvant)) {
			SSprite spriteJoueurIcJoueurLocal = mapSpriteJoueurIcJoueurLocal.get(spriteEnAvant);
			spriteJoueurIcJoueurLocal.setZIndex(CoucheAffichage.ElementIHMIntermediaire);
		}
		if (mapSpriteEquipeIcEquipeLocale.containsKey(spriteEnAvant)) {
			SSprite spriteEquipeIcEquipeLocale = mapSpriteEquipeIcEquipeLocale.get(spriteEnAvant);
			spriteEquipeIcEquipeLocale.setZIndex(CoucheAffichage.ElementIHMIntermediaire);
		}

		// Re-sort so the new z-indexes take effect.
		moteurGraphique.ordonnerLesSpritesParCoucheDAffichage();
	}

	@Override
	public void surSelectionJoueur(long idJoueur) {
		// Throws if the id has no player icon.
		mettreJoueurOuEquipeEnAvant(idJoueur, TypeSpritesIndicateur.SpritesJoueurs);
	}

	@Override
	public void surDeselectionJoueur() {
		// Nothing to do when no player is in front; otherwise the front sprite becomes the
		// shrinking one.
		if (spriteJoueurEnAvant != null) {
			spriteJoueurEnFinMiseEnAvant = spriteJoueurEnAvant;
			spriteJoueurEnAvant = null;
			gererFinMiseEnAvantSprite(spriteJoueurEnFinMiseEnAvant, TypeSpritesIndicateur.SpritesJoueurs);
		}
	}

	@Override
	public void surSelectionObstacle(long idObstacle, SPoint p) {}

	@Override
	public void surDeselectionObstacle() {}

	@Override
	public void surSelectionEquipe(long idEquipe) {
		// Throws if the id has no team icon.
		mettreJoueurOuEquipeEnAvant(idEquipe, TypeSpritesIndicateur.SpritesEquipes);
	}

	@Override
	public void surDeselectionEquipe() {
		// Same as for players, on the team column.
		if (spriteEquipeEnAvant != null) {
			spriteEquipeEnFinMiseEnAvant = spriteEquipeEnAvant;
			spriteEquipeEnAvant = null;
			gererFinMiseEnAvantSprite(spriteEquipeEnFinMiseEnAvant, TypeSpritesIndicateur.SpritesEquipes);
		}
	}

	/**
	 * Puts the player or team with the given id in front. An unknown id raises RuntimeException.
	 * Selecting the sprite already in front changes no zoom, but with the auto-switch on and the
	 * wrong column shown, the columns still swap.
	 */
	private void mettreJoueurOuEquipeEnAvant(long idJoueurOuEquipeEnAvantCourant, TypeSpritesIndicateur typeSpritesAMettreEnAvant) {
		long idJoueurOuEquipeEnAvantPrecedent = idJoueurOuEquipeEnAvant; //Pour le cas ou typeSpritesAMettreEnAvant == TypeSpritesIndicateur.SpritesJoueurs
		idJoueurOuEquipeEnAvant = idJoueurOuEquipeEnAvantCourant;
		if (typeSpritesAMettreEnAvant.equals(TypeSpritesIndicateur.SpritesJoueurs)) {
			// The team map is never consulted in this branch, and the player map never in the
			// other.
			SSprite sprite = mapIdJoueursSprites.get(idJoueurOuEquipeEnAvant);
			if (sprite == null) {
				throw new RuntimeException("IndicateurClassement::mettreJoueurOuEquipeEnAvant()" +
						" sprite non trouvé. Id: " + idJoueurOuEquipeEnAvant + " et type " + typeSpritesAMettreEnAvant);
			}
			// Re-selecting the current front sprite skips the zoom work entirely.
			if (sprite != spriteJoueurEnAvant) {
				if (spriteJoueurEnAvant != null) {
					spriteJoueurEnFinMiseEnAvant = spriteJoueurEnAvant;
					//Si le joueur precedemment en avant est celui du sprite en fin de mise en avant,
					//on redescend le ZIndex du sprite en cours de jeu
					for (long idJoueur : mapIdJoueursSprites.keySet()) {
						// If the previous front id is the player whose icon is now shrinking, the
						// D6 icon drops back to its normal layer.
						if (idJoueurOuEquipeEnAvantPrecedent == idJoueur) {
							SSprite sprJoueur = mapIdJoueursSprites.get(idJoueur);
							if (sprJoueur == spriteJoueurEnFinMiseEnAvant) {
								spriteJoueurEnCoursDeJeu.setZIndex(CoucheAffichage.ElementIHMMilieuHaut);
							}
						}
					}
				}
				// Set before the zoom calls so decalageXYPourSprite sees it as the front sprite.
				spriteJoueurEnAvant = sprite;
				//S'il s'agit du joueur en cours de jeu alors il faut modifier le ZIndex du sprite de D6
				if (idJoueurEnCoursDeJeu == idJoueurOuEquipeEnAvant) {
					spriteJoueurEnCoursDeJeu.setZIndex(CoucheAffichage.ElementIHMIntermediaire);
				}
				// Hidden column: jump to the enlarged state; shown column: animate the zoom.
				if (spritesAffiches.equals(TypeSpritesIndicateur.SpritesEquipes)) {
					gererMiseEnAvantSpriteSansAnim(spriteJoueurEnAvant, spriteJoueurEnFinMiseEnAvant);
				} else {
					gererMiseEnAvantSprite(spriteJoueurEnAvant, spriteJoueurEnFinMiseEnAvant, typeSpritesAMettreEnAvant);
				}
			}
			// Brings the player column on screen when the team column is shown and the auto-switch
			// is on.
			if (spritesAffiches.equals(TypeSpritesIndicateur.SpritesEquipes) && switchAutoActive) {
				switchAffichageSpritesJoueursEquipes();
			}
		} else {
			SSprite sprite = mapIdEquipesSprites.get(idJoueurOuEquipeEnAvant);
			if (sprite == null) {
				throw new RuntimeException("IndicateurClassement::mettreJoueurOuEquipeEnAvant()" +
						" sprite non trouvé. Id: " + idJoueurOuEquipeEnAvant + " et type " + typeSpritesAMettreEnAvant);
			}
			if (sprite != spriteEquipeEnAvant) {
				if (spriteEquipeEnAvant != null) {
					spriteEquipeEnFinMiseEnAvant = spriteEquipeEnAvant;
				}
				spriteEquipeEnAvant = sprite;
				// For teams, the hidden column is the player one.
				if (spritesAffiches.equals(TypeSpritesIndicateur.SpritesJoueurs)) {
					gererMiseEnAvantSpriteSansAnim(spriteEquipeEnAvant, spriteEquipeEnFinMiseEnAvant);
				} else {
					gererMiseEnAvantSprite(spriteEquipeEnAvant, spriteEquipeEnFinMiseEnAvant, typeSpritesAMettreEnAvant);
				}
			}
			// Brings the team column on screen when the player column is shown and the auto-switch
			// is on.
			if (spritesAffiches.equals(TypeSpritesIndicateur.SpritesJoueurs) && switchAutoActive) {
				switchAffichageSpritesJoueursEquipes();
			}
		}
	}

	/**
	 * Slides the shown column off-screen and the hidden one in. Each sprite gets its own Timer
	 * task, delayed by its rank times timerMs, so the icons leave one after another and then
	 * arrive from the bottom of the ranking upward. Ignored while a swap is running.
	 */
	private void switchAffichageSpritesJoueursEquipes() {
		if (!switchAffichageSpritesEnCours) {
			switchAffichageSpritesEnCours = true;

			// Example on a 1000 px screen: 1013 − 922 = 91 px to travel; at 60 fps over 200 ms, 12
			// frames, so round(7.58) = 8 px per frame.
			int step = posXSpritesJoueurOuEquipeHorsEcran - posXSpritesJoueurOuEquipe;
			final int fps = moteurGraphique.getCurrentFrameRate();
			step = Math.round(((float) step / ((float) fps * (float) TPS_ANIM_SWITCH_SPRITES_JOUEURS_EQUIPES_MS / 1000f)));
			int ordreSpriteAAfficherDansLAnim = 0;
			// Delay between two sprites' starts: round(1100 / 60) = 18 ms at 60 fps, kept between
			// 15 and 60 ms.
			int timerMs = Math.max(15, Math.round(1100f / (float) fps));	//Délai entre l'animation de 2 sprites differents
			timerMs = Math.min(timerMs, 60);
			// A copy of the player list is taken because Collections.reverse is applied to it
			// below.
			List<AbstractScoreEquipe> listeEquipes = moteurGraphique.recupererListeEquipesOrdonneeSelonclassement();
			List<Joueur> listeJoueurs = new ArrayList<>(moteurGraphique.recupererListeJoueursOrdonneeSelonclassement());
			// Computed once, so later swaps reuse the first count of teams plus players.
			if (nbAnimComposantSwitchJoueursEquipes == -1) {
				nbAnimComposantSwitchJoueursEquipes = listeEquipes.size() + listeJoueurs.size();
			}
			// Each counted slide decrements this in the callback set in update().
			nbAnimSwitchJoueursEquipesRestantes = nbAnimComposantSwitchJoueursEquipes;

			// Final copy because the value is used while building tasks in the loops below.
			final int step0 = step;
			switch (spritesAffiches) {
				case SpritesEquipes:
					//Cacher d'abord les sprites equipes puis afficher les sprites joueurs,
					//chaque transition etant declenchee via un timer
					spritesAffiches = TypeSpritesIndicateur.SpritesJoueurs;
					// Team icons leave in ranking order, with starts 0, 18, 36 ms… apart at 60
					// fps.
					for (AbstractScoreEquipe repScEq: listeEquipes) {
						SSprite sprite = mapIdEquipesSprites.get((long)repScEq.getIdEquipe());
						timerMajPosSprites.schedule(new DeclencherTransitionSprite(sprite, step0, posXSpritesJoueurOuEquipeHorsEcran)
								, ordreSpriteAAfficherDansLAnim * timerMs);
						ordreSpriteAAfficherDansLAnim++;
					}
					// Reversed so the last-ranked player slides in first, continuing the delay
					// sequence after the team icons.
					Collections.reverse(listeJoueurs);
					for (Joueur joueur : listeJoueurs) {
						SSprite sprite = mapIdJoueursSprites.get(joueur.getId());
						// The enlarged player stops left of the column by its centring offset,
						// e.g. −13 px for a 50 px icon at 1.5.
						if (sprite == spriteJoueurEnAvant) {
							timerMajPosSprites.schedule(new DeclencherTransitionSprite(sprite, step0
											, posXSpritesJoueurOuEquipe + decalageXYPourSprite(sprite))
									, ordreSpriteAAfficherDansLAnim * timerMs);
						} else {
							timerMajPosSprites.schedule(new DeclencherTransitionSprite(sprite, step0, posXSpritesJoueurOuEquipe)
									, ordreSpriteAAfficherDansLAnim * timerMs);
						}
						ordreSpriteAAfficherDansLAnim++;
					}
					break;
				case SpritesJoueurs:
					//Cacher d'abord les sprites joueurs puis afficher les sprites equipes
					spritesAffiches = TypeSpritesIndicateur.SpritesEquipes;
					// Player icons leave in ranking order.
					for (Joueur joueur : listeJoueurs) {
						SSprite sprite = mapIdJoueursSprites.get(joueur.getId());
						timerMajPosSprites.schedule(new DeclencherTransitionSprite(sprite, step0, posXSpritesJoueurOuEquipeHorsEcran)
								, ordreSpriteAAfficherDansLAnim * timerMs);
						ordreSpriteAAfficherDansLAnim++;
					}
					// The team list returned by MoteurGraphique is reversed in place here, so the
					// last-ranked team slides in first.
					Collections.reverse(listeEquipes);
					for (AbstractScoreEquipe repScEq: listeEquipes) {
						SSprite sprite = mapIdEquipesSprites.get((long)repScEq.getIdEquipe());
						// The enlarged team stops left of the column by its centring offset.
						if (sprite == spriteEquipeEnAvant) {
							timerMajPosSprites.schedule(new DeclencherTransitionSprite(sprite, step0
											, posXSpritesJoueurOuEquipe + decalageXYPourSprite(sprite))
									, ordreSpriteAAfficherDansLAnim * timerMs);
						} else {
							timerMajPosSprites.schedule(new DeclencherTransitionSprite(sprite, step0, posXSpritesJoueurOuEquipe)
									, ordreSpriteAAfficherDansLAnim * timerMs);
						}
						ordreSpriteAAfficherDansLAnim++;
					}
					break;
			}
		}
	}

	/**
	 * Handles a touch at p and returns whether any gauge element took it. Players are tested
	 * first, then teams, then the background, then the padlock; each later test runs only if
	 * nothing earlier matched.
	 */
	public boolean clic(SPoint p) {
		boolean trouve = false;
		// veerifier si clic sur l'un des pséronnages des joueurs
		for (long idJoueur : mapIdJoueursSprites.keySet()) {
			SSprite sprite = mapIdJoueursSprites.get(idJoueur);
			// Every player icon is tested; the loop does not stop at the first hit.
			if (sprite.contientPoint(p)) {
				trouve = true;

				//Informations ou log dans la console
				if (sprite != spriteJoueurEnAvant) {
					//Si on doit afficher les infos d'un joueur qui n'est pas en avant
					//Infos dans bulle + popup
					moteurGraphique.afficherInfoscontextuellesJoueur(idJoueur, true);
				} else {
					//Pas d'affichage de nouvelles infos (des infos correspondantes sont deja affichees):
					// => log de plus amples informations dans la console

					//Informations scores joueur
					moteurGraphique.logDansConsoleInformative(moteurGraphique
							.joueurDepuisId(idJoueur).detailsScores(moteurGraphique));

					// The second call passes true, unlike the score log above it.
					moteurGraphique.logDansConsoleInformative(moteurGraphique.joueurDepuisId(idJoueur).
							detailsParchemins(moteurGraphique), true);
				}
			}
		}

		if (!trouve) {
			// verifier si clic sur l'un des icones equipe
			for (long idEquipe: mapIdEquipesSprites.keySet()) {
				SSprite sprite = mapIdEquipesSprites.get(idEquipe);
				if (sprite.contientPoint(p)) {
					trouve = true;

					//Information ou log dans la console
					if (sprite != spriteEquipeEnAvant) {
						//Si on doit afficher les infos d'une equipe qui n'est pas en avant
						//Infos dans bulle + popup
						moteurGraphique.afficherInfoscontextuellesEquipe(idEquipe, true, 0);
					} else {
						//Pas d'affichage de nouvelles infos (des infos correspondantes sont deja affichees):
						//Log de plus amples informations dans la console
						Joueur premierJoueurEquipe = moteurGraphique.getListeJoueursEquipe(idEquipe).get(0);
						// Team details are logged through the team's first player returned by
						// getListeJoueursEquipe.
						moteurGraphique.logDansConsoleInformative(premierJoueurEquipe.detailsScoreEquipe(moteurGraphique
								, moteurGraphique.getScoreEquipe(idEquipe)));
					}
				}
			}
		}

		if (!trouve) {
			// verifier si clic sur le background; un clic au-dessus du premier sprite bascule l'affichage joueurs/equipes
			if (spriteBackground.contientPoint(p)) {
					// Only the band above the first slot, e.g. the top 121 px of a 1099 px
					// background, swaps columns; the rest of the background just absorbs the
					// click.
					if (moteurGraphique.isPartieCouranteEstEnEquipe() && p.getY() <= posYBackground + deltaYPosSPritePremierJoueur) {
						switchAffichageSpritesJoueursEquipes();
					}

				trouve = true;
			}
		}

		// Tested after the background, so a point inside both counts as a background click.
		if (!trouve	&& spriteCadenas != null && spriteCadenas.contientPoint(p)) {
			if (switchAutoActive) {
				switchAutoActive = false;
				spriteCadenas.setFrame(0);	//Un cadenas ouvert = Desactivation switch automatique
			} else {
				switchAutoActive = true;
				spriteCadenas.setFrame(1);	//Auto-switch actif
			}

			trouve = true;
		}

		return trouve;
	}

	/**
	 * Horizontal and vertical shift that keeps an enlarged or shrinking sprite centred on its
	 * slot: negative half of the current growth, e.g. a 50 px icon at scale 1.5 gives −round(12.5)
	 * = −13. Any other sprite, or null, gives 0.
	 */
	private int decalageXYPourSprite(SSprite sprite) {
		return sprite != null && (sprite == spriteJoueurEnAvant || sprite == spriteEquipeEnAvant) ?
				-Math.round((float)(sprite.getWidthWithScale() - sprite.getWidth()) / 2)
				: sprite != null && (sprite == spriteJoueurEnFinMiseEnAvant || sprite == spriteEquipeEnFinMiseEnAvant) ?
				-Math.round((float)(sprite.getWidthWithScale() - sprite.getWidth()) / 2) : 0;
	}

	/**
	 * Starts a move of one icon, and its team badge, to the y its score calls for, and returns
	 * that y with the score to compare against for the next entry. Entries are processed best
	 * first, so each target is kept at least one icon below the previous one and high enough to
	 * leave room for the entries after it.
	 */
	private Pair<Integer, Integer> majPositionSpriteJoueurOuEquipe(int scorePrec, int score, int scoreMaxFinal, int posYLaPlusBasse
			, int nbJoueursMemeEquipeEtPlacesSuivants, int posYJoueurPrec, SSprite spriteJoueur, int nbImagesCible) {
		int nouvPosYJoueur, scoreFinalPrecedentPourPos;
		scoreFinalPrecedentPourPos = score;
		if (scorePrec != score) {
			// Share of the range below the top: score 30 of max 120 gives round(25) / 100 = 0.25,
			// so ratio 0.75; a zero max gives 0 and puts the icon at the top.
			float ratioExclu1 = (scoreMaxFinal > 0 ? 1.0f - ((float) Math.round(((float) score * 100) / ((float) scoreMaxFinal)) / 100) : 0.0f);
			nouvPosYJoueur = Math.round(posYBackground + (float) deltaYPosSPritePremierJoueur
					+ ratioExclu1 * deltaYPosSPriteDernierJoueur);
			// With 2 entries still to place and 50 px icons, the icon may go no lower than
			// posYLaPlusBasse − 100.
			nouvPosYJoueur = Math.min(nouvPosYJoueur,posYLaPlusBasse - (nbJoueursMemeEquipeEtPlacesSuivants*largeurHauteurSpriteJoueurOuEquipe));//pos y sprite le - bas. Ajouter au prix de la place qu'ils doivent faire
			// Applied after the lower cap, so the no-overlap rule wins when the two conflict.
			nouvPosYJoueur = Math.max(nouvPosYJoueur, posYJoueurPrec + largeurHauteurSpriteJoueurOuEquipe);
		}
		else
		{
			// Equal scores stack the icon directly under the previous one, without applying the
			// score formula.
			nouvPosYJoueur = largeurHauteurSpriteJoueurOuEquipe + posYJoueurPrec;
			scoreFinalPrecedentPourPos = scorePrec;
		}
		// The centring offset is added to the target y, so an enlarged icon stays centred
		// vertically too.
		int nouvPosX = nouvPosYJoueur + decalageXYPourSprite(spriteJoueur);

		//Calculer le nombre d'images necessaire pour atteindre la position y cible soit le pos x du sprite reste le meme et seul la valeur y change
		int nbImagesAnimPosSprite = Math.max(1, Math.round(
								(float) Math.round(
										Math.abs(spriteJoueur.getPosition().y - nouvPosYJoueur))
							/ (float)nbImagesCible)
		);
		// The step is pixels per frame, distance over the target frame count: 120 px at 48 frames
		// gives round(2.5) = 3 px, and any distance shorter than half the frame count still moves
		// 1 px per frame.
		spriteJoueur.clearAnimation(AnimType.POSITION);	//Stopper l'evenetuelle animation en cours
		spriteJoueur.addAnimation(new MoveAnimation(spriteJoueur.getPosition().x, nouvPosX
				, new Float2(0, nbImagesAnimPosSprite)));	//L'icone joueur local etant preise au joueur elle vient avec lui

		// The team badge follows the same target and speed; the smartphone icons follow in
		// update() instead.
		if (mapIdJoueursSpritesIcEquipes.containsKey(spriteJoueur)) {
			SSprite spriteIcEquipe = mapIdJoueursSpritesIcEquipes.get(spriteJoueur);
			spriteIcEquipe.clearAnimation(AnimType.POSITION);   //Stopper l'evenetuelle animation en cours
			spriteIcEquipe.addAnimation(new MoveAnimation(spriteIcEquipe.getPosition().x, nouvPosX
					, new Float2(0, nbImagesAnimPosSprite)));
		}

		// first is the y used as posYJoueurPrec for the next entry, second becomes its scorePrec.
		return new Pair<>(nouvPosYJoueur, scoreFinalPrecedentPourPos);
	}

	/**
	 * Runs on the render loop when the Timer has asked for it. Moves every team icon (team games)
	 * and every player icon to their score positions, sets each player's frame from its turn
	 * state, and rewrites the min and max panels for the shown column. The ranking lists must not
	 * be empty, since index 0 is read.
	 */
	private void majPositionSpritesJoueursOuEquipes() {
		//Nombre d'images cible de l'animation de position, memorise par fps
		int fps = moteurGraphique.getCurrentFrameRate();
		int nbImagesCible;
		// Frame count for an 800 ms move, e.g. 60 fps gives 48, cached so each rate is computed
		// once.
		if (mapFpsNbImgsCibleMajPosSprite.containsKey(fps)) {
			nbImagesCible = mapFpsNbImgsCibleMajPosSprite.get(fps);
		} else {
			nbImagesCible = Math.round(((float)fps * (float)TPS_ANIM_MAJ_SPRITES_JOUEUR_OU_EQUIPE_MS / 1000f));
			mapFpsNbImgsCibleMajPosSprite.put(fps, nbImagesCible);
		}

		// Team icons are positioned even while off-screen, so their y is current when their column
		// slides in.
		if (moteurGraphique.isPartieCouranteEstEnEquipe()) {
			List<AbstractScoreEquipe> listeEquipes = moteurGraphique.recupererListeEquipesOrdonneeSelonclassement();
			// The first and last entries are taken as the extremes, relying on the list being
			// ordered by ranking.
			int plusGrandScore = listeEquipes.get(0).getScore();
			int plusPetitScore = listeEquipes.get(listeEquipes.size() - 1).getScore();

			//Decalage ramenant le plus petit score a 0
			int decalageScore = (plusPetitScore != 0 ? -plusPetitScore : 0);
			// Example: scores 80, 50 and 20 shift by −20 to 60, 30 and 0, so the best sits at the
			// top and the worst at ratio 1.0.
			int plusGrandScoreFinal = plusGrandScore + decalageScore;

			int nbJoueursMemeEquiseEtPlacesSuivants = 0;
			int i = 1;
			int posYJoueurPrec = 0;
			int scorePrec = -1;
			for (AbstractScoreEquipe repEq : listeEquipes) {
				SSprite sprite = mapIdEquipesSprites.get((long) repEq.getIdEquipe());
				// Count of entries after this one, which the position cap reserves room for.
				nbJoueursMemeEquiseEtPlacesSuivants = listeEquipes.size() - i;
				Pair<Integer, Integer> dernOperation = majPositionSpriteJoueurOuEquipe(scorePrec, repEq.getScore() + decalageScore
						, plusGrandScoreFinal, posYLaPlusBasse, nbJoueursMemeEquiseEtPlacesSuivants, posYJoueurPrec
						, sprite, nbImagesCible);
				posYJoueurPrec = dernOperation.first;
				scorePrec = dernOperation.second;
				i++;
			}
		}

		// Same pass for players, with their own shift and range.
		List<Joueur> listeJoueurs = moteurGraphique.recupererListeJoueursOrdonneeSelonclassement();
		int plusGrandScore = listeJoueurs.get(0).getScore();
		int plusPetitScore = listeJoueurs.get(listeJoueurs.size() - 1).getScore();

		//Decalage ramenant le plus petit score a 0
		int decalageScore = (plusPetitScore != 0 ? -plusPetitScore : 0);
		int plusGrandScoreFinal = plusGrandScore + decalageScore;

		int nbJoueursMemeEquiseEtPlacesSuivants = 0;
		int i = 1;
		int posYJoueurPrec = 0;
		int scorePrec = -1;

		for (Joueur joueur : listeJoueurs) {
			SSprite sprite = mapIdJoueursSprites.get(joueur.getId());
			// Frame 1 marks a player who has played this turn, frame 0 one who has not or whose
			// state is unknown.
			switch (joueur.getEtatDsLeTour()) {
				case AJoue:
					sprite.setFrame(1);
					break;

				case Unknown:
				case NAPasJoue:
					sprite.setFrame(0);
					break;
			}
			// Count of players ranked below this one.
			nbJoueursMemeEquiseEtPlacesSuivants = listeJoueurs.size() - i;
			Pair<Integer, Integer> dernOperation = majPositionSpriteJoueurOuEquipe(scorePrec, joueur.getScore() + decalageScore
					, plusGrandScoreFinal, posYLaPlusBasse, nbJoueursMemeEquiseEtPlacesSuivants, posYJoueurPrec, sprite
					, nbImagesCible);
			posYJoueurPrec = dernOperation.first;
			scorePrec = dernOperation.second;
			i++;
		}

		//mise a jour du score min et max
		switch (spritesAffiches) {
			// Panels show the raw scores of the shown column, not the shifted ones.
			case SpritesJoueurs:
				int scoreMaxAff = listeJoueurs.get(0).getScore();
				int scoreMinAff = listeJoueurs.get(listeJoueurs.size() - 1).getScore();
				spriteScoreMax.resetAndSetText(String.valueOf(scoreMaxAff));
				spriteScoreMin.resetAndSetText(String.valueOf(scoreMinAff));

				break;
			case SpritesEquipes:
				List<AbstractScoreEquipe> listeEquipes = moteurGraphique.recupererListeEquipesOrdonneeSelonclassement();
				scoreMaxAff = listeEquipes.get(0).getScore();
				scoreMinAff = listeEquipes.get(listeEquipes.size() - 1).getScore();
				spriteScoreMax.resetAndSetText(String.valueOf(scoreMaxAff));
				spriteScoreMin.resetAndSetText(String.valueOf(scoreMinAff));

				break;
		}
	}

	/**
	 * Loads the ten team badge textures under keys 1 to 10; a failed load goes to fatalError.
	 */
	private void chargerTexturesEquipes() {
		GameTexture iconeEquipe1 = new GameTexture(moteurGraphique);
		if (!iconeEquipe1.loadFromAsset("images/" + TypeSprites.IconeEquipe1ConsoleContextuelle.getImgAssociee())) {
			moteurGraphique.fatalError("Error loading sprite");
		}
		mapSpritesTexturesEquipes.put(1, iconeEquipe1);

		GameTexture iconeEquipe2 = new GameTexture(moteurGraphique);
		if (!iconeEquipe2.loadFromAsset("images/" + TypeSprites.IconeEquipe2ConsoleContextuelle.getImgAssociee())) {
			moteurGraphique.fatalError("Error loading sprite");
		}
		mapSpritesTexturesEquipes.put(2, iconeEquipe2);

		GameTexture iconeEquipe3 = new GameTexture(moteurGraphique);
		if (!iconeEquipe3.loadFromAsset("images/" + TypeSprites.IconeEquipe3ConsoleContextuelle.getImgAssociee())) {
			moteurGraphique.fatalError("Error loading sprite");
		}
		mapSpritesTexturesEquipes.put(3, iconeEquipe3);

		GameTexture iconeEquipe4 = new GameTexture(moteurGraphique);
		if (!iconeEquipe4.loadFromAsset("images/" + TypeSprites.IconeEquipe4ConsoleContextuelle.getImgAssociee())) {
			moteurGraphique.fatalError("Error loading sprite");
		}
		mapSpritesTexturesEquipes.put(4, iconeEquipe4);

		GameTexture iconeEquipe5 = new GameTexture(moteurGraphique);
		if (!iconeEquipe5.loadFromAsset("images/" + TypeSprites.IconeEquipe5ConsoleContextuelle.getImgAssociee())) {
			moteurGraphique.fatalError("Error loading sprite");
		}
		mapSpritesTexturesEquipes.put(5, iconeEquipe5);

		GameTexture iconeEquipe6 = new GameTexture(moteurGraphique);
		if (!iconeEquipe6.loadFromAsset("images/" + TypeSprites.IconeEquipe6ConsoleContextuelle.getImgAssociee())) {
			moteurGraphique.fatalError("Error loading sprite");
		}
		mapSpritesTexturesEquipes.put(6, iconeEquipe6);

		GameTexture iconeEquipe7 = new GameTexture(moteurGraphique);
		if (!iconeEquipe7.loadFromAsset("images/" + TypeSprites.IconeEquipe7ConsoleContextuelle.getImgAssociee())) {
			moteurGraphique.fatalError("Error loading sprite");
		}
		mapSpritesTexturesEquipes.put(7, iconeEquipe7);

		GameTexture iconeEquipe8 = new GameTexture(moteurGraphique);
		if (!iconeEquipe8.loadFromAsset("images/" + TypeSprites.IconeEquipe8ConsoleContextuelle.getImgAssociee())) {
			moteurGraphique.fatalError("Error loading sprite");
		}
		mapSpritesTexturesEquipes.put(8, iconeEquipe8);

		GameTexture iconeEquipe9 = new GameTexture(moteurGraphique);
		if (!iconeEquipe9.loadFromAsset("images/" + TypeSprites.IconeEquipe9ConsoleContextuelle.getImgAssociee())) {
			moteurGraphique.fatalError("Error loading sprite");
		}
		mapSpritesTexturesEquipes.put(9, iconeEquipe9);

		GameTexture iconeEquipe10 = new GameTexture(moteurGraphique);
		if (!iconeEquipe10.loadFromAsset("images/" + TypeSprites.IconeEquipe10ConsoleContextuelle.getImgAssociee())) {
			moteurGraphique.fatalError("Error loading sprite");
		}
		mapSpritesTexturesEquipes.put(10, iconeEquipe10);
	}

	/**
	 * Builds the two score panels over the background ends, each showing the current extreme score
	 * in a fixed font. For a 110 by 1099 px background they are 110 by 75 px, offset 2 px right,
	 * at 49 px and 933 px below the top.
	 */
	private void creerEtInitialiserSpritesScores() {
		Typeface font = Typeface.createFromAsset(moteurGraphique.getAssets(), "fonts/BebasKai.otf");

		List<Joueur> listeJoueurs = moteurGraphique.recupererListeJoueursOrdonneeSelonclassement();
		int scoreMax = listeJoueurs.get(0).getScore();
		int scoreMin = listeJoueurs.get(listeJoueurs.size() - 1).getScore();

		// The team scores are used instead when the team column is the shown one.
		if (spritesAffiches.equals(TypeSpritesIndicateur.SpritesEquipes)) {
			List<AbstractScoreEquipe> listeEquipes = moteurGraphique.recupererListeEquipesOrdonneeSelonclassement();
			scoreMax = listeEquipes.get(0).getScore();
			scoreMin = listeEquipes.get(listeEquipes.size() - 1).getScore();
		}

		//Score max
		GameTexture texturePanScoreMax = new GameTexture(moteurGraphique);
		if (!texturePanScoreMax.loadFromAsset("images/" + TypeSprites.IndicateurClassementScoreMax.getImgAssociee())) {
			moteurGraphique.fatalError("Error loading sprite");
		}
		int deltaXPosSpriteScoreMax = Math.round((float)largeurBackground*POS_X_SPRITES_SCORES_PCT_LARGEUR_BCK);
		int deltaYPosSpriteScoreMax = Math.round((float)hauteurBackground*POS_Y_SPRITE_SCORE_MAX_PCT_LARGEUR_BCK);
		int hauteurSpriteScore = Math.round((float)largeurBackground*RAPPORT_HAUTEUR_LARGEUR_SPRITE_SCORE);
		// Negative margin, round(75 × −0.09) = round(−6.75) = −7 px, applied to the panels' top
		// and bottom.
		int deltaMarginTopBot= Math.round((float)Math.round((float)largeurBackground*RAPPORT_HAUTEUR_LARGEUR_SPRITE_SCORE)*-0.090f);
		spriteScoreMax = moteurGraphique.creerSSpriteAvecTexte(-1L
				, largeurBackground
				, hauteurSpriteScore, FrameType.COMMON, TypeSprites.IndicateurClassementScoreMax
				, texturePanScoreMax, CoucheAffichage.ElementIHMBas);
		spriteScoreMax.setPosition(posXBackground + deltaXPosSpriteScoreMax, posYBackground + deltaYPosSpriteScoreMax);

		spriteScoreMax.setTypeface(font);
		// scoresTextSize is in pixels and is converted to sp before being handed to setTextSize.
		spriteScoreMax.setTextSize((int) DisplayUtils.px2sp(moteurGraphique, scoresTextSize));
		spriteScoreMax.setAlignementVertical(VerticalAlign.MIDDLE_SINGLELINETEXT);
		spriteScoreMax.setAlignementTexte(TextAlign.CENTER);
		spriteScoreMax.setCouperTexteSurPlusieursLigne(false);
		// Text that does not fit on its single line is truncated rather than wrapped.
		spriteScoreMax.setTronquerTexte(true, 0.98f);
		spriteScoreMax.setTextColor(SCORE_MAX_COLOR);
		spriteScoreMax.setDeltaMarginTopBottom(deltaMarginTopBot);

		spriteScoreMax.ajouterTexteAAfficher(String.valueOf(scoreMax));

		//Score min
		GameTexture texturePanScoreMin = new GameTexture(moteurGraphique);
		if (!texturePanScoreMin.loadFromAsset("images/" + TypeSprites.IndicateurClassementScoreMin.getImgAssociee())) {
			moteurGraphique.fatalError("Error loading sprite");
		}
		// The min panel shares the max panel's x offset and size.
		int deltaYPosSpriteScoreMin = Math.round((float)hauteurBackground*POS_Y_SPRITE_SCORE_MIN_PCT_LARGEUR_BCK);
		spriteScoreMin = moteurGraphique.creerSSpriteAvecTexte(-1L
				, largeurBackground, hauteurSpriteScore, FrameType.COMMON
				, TypeSprites.IndicateurClassementScoreMin, texturePanScoreMin, CoucheAffichage.ElementIHMBas);
		spriteScoreMin.setPosition(posXBackground + deltaXPosSpriteScoreMax, posYBackground + deltaYPosSpriteScoreMin);

		spriteScoreMin.setTypeface(font);
		spriteScoreMin.setTextSize((int) DisplayUtils.px2sp(moteurGraphique, scoresTextSize));
		spriteScoreMin.setAlignementVertical(VerticalAlign.MIDDLE_SINGLELINETEXT);
		spriteScoreMin.setAlignementTexte(TextAlign.CENTER);
		spriteScoreMin.setCouperTexteSurPlusieursLigne(false);
		spriteScoreMin.setTronquerTexte(true, 0.98f);
		spriteScoreMin.setTextColor(SCORE_MIN_COLOR);
		spriteScoreMin.setDeltaMarginTopBottom(deltaMarginTopBot);

		spriteScoreMin.ajouterTexteAAfficher(String.valueOf(scoreMin));
	}

	/**
	 * Creates one icon per player in ranking order, stacked one icon height apart from the first
	 * slot, with a team badge in team games and a smartphone icon for local players in online
	 * games. Then it creates the hidden D6 icon and, in team games, the team icons off-screen with
	 * their own smartphone icons.
	 */
	private void creerLesSpritesJoueursOuEquipes() {
		int rang = 1;
		// Example on a 1000 px phone screen: icon 50 px, local icon 40 px, column x = 890 +
		// round(31.8) = 922, shift 13 px, off-screen x = 1013, local icon x = 922 − 13 = 909.
		largeurHauteurSpriteJoueurOuEquipe = Math.round(UIdefaultData.screenWidth*PCT_LARGEUR_IC_JOUEUR_OU_EQUIPE);
		if (moteurGraphique.isModeTablette()) {
			largeurHauteurSpriteJoueurOuEquipe = (int)((float)largeurHauteurSpriteJoueurOuEquipe*RATIO_MODE_TABLETTE);
		}
		largeurHauteurSpriteJoueurLocal = Math.round((float)largeurHauteurSpriteJoueurOuEquipe*0.8f);
		posXSpritesJoueurOuEquipe = posXBackground + Math.round((float)(largeurBackground - largeurHauteurSpriteJoueurOuEquipe)*0.53f);
		deltaXYSpriteMisEnAvant = Math.round((float)largeurHauteurSpriteJoueurOuEquipe*0.5f*0.53f);
		posXSpritesJoueurOuEquipeHorsEcran = UIdefaultData.screenWidth + deltaXYSpriteMisEnAvant;
		posXSpritesJoueurLocal = posXSpritesJoueurOuEquipe - Math.round((float)largeurHauteurSpriteJoueurOuEquipe*0.25f);

		for (Joueur joueur : moteurGraphique.recupererListeJoueursOrdonneeSelonclassement()) {
			TypeSprites typeSprites = SpritesUtils.iconePersonnageDepuisIdPersonnage(
					joueur.getPersonnage().getId());

			GameTexture texturePan = new GameTexture(moteurGraphique);
			if (!texturePan.loadFromAsset("images/" + SpritePathUtils.computeImgPath(typeSprites))) {
				moteurGraphique.fatalError("Error loading sprite");
			}
			// Starting slots ignore scores; the first refresh moves the icons to their score
			// positions.
			int posYJoueur = posYBackground + deltaYPosSPritePremierJoueur + (rang - 1) * largeurHauteurSpriteJoueurOuEquipe;
			SSprite sprite = moteurGraphique.creerStickySSprite(-1L, largeurHauteurSpriteJoueurOuEquipe, largeurHauteurSpriteJoueurOuEquipe
					, FrameType.COMMON, typeSprites, texturePan, CoucheAffichage.ElementIHMMilieu);
			sprite.setPosition(posXSpritesJoueurOuEquipe, posYJoueur);
			sprite.setDisplayed(true);
			rang++;
			mapIdJoueursSprites.put(joueur.getId(), sprite);
			// The badge uses the texture of the player's team number and is drawn one layer above
			// the player icon.
			if (moteurGraphique.isPartieCouranteEstEnEquipe()) {
				SSprite spriteIcEquipe = moteurGraphique.creerStickySSprite(-1L
						, largeurHauteurSpriteJoueurOuEquipe, largeurHauteurSpriteJoueurOuEquipe, FrameType.COMMON
						, TypeSprites.AbstractIconeEquipe, mapSpritesTexturesEquipes.get(joueur.getEquipe())
						, CoucheAffichage.ElementIHMMilieuHaut);
				spriteIcEquipe.setPosition(posXSpritesJoueurOuEquipe, posYJoueur);
				spriteIcEquipe.setDisplayed(true);

				mapIdJoueursSpritesIcEquipes.put(sprite, spriteIcEquipe);
			}

			//Dans le cas ou le joueur en cours de creation represente le joueur local
			//alors on creer une petite icone de smartphone pour qualifier le sprite joueur local
			if (moteurGraphique.isPartieCouranteEstEnLigne()
			&& moteurGraphique.joueurEstUnJoueurLocal(joueur.getId())) {
				// Starts at the bottom-left of the player icon, the same offsets update() keeps
				// applying afterwards.
				TypeSprites iconeJoueurLocal = TypeSprites.IndicateurClassement_IconeSmartphone;
				SSprite spriteJoueurLocal = moteurGraphique.creerStickySSprite(-1L
						, largeurHauteurSpriteJoueurLocal, largeurHauteurSpriteJoueurLocal, FrameType.COMMON
						, iconeJoueurLocal, textureIcJoueurLocal, CoucheAffichage.ElementIHMMilieuHaut);
				spriteJoueurLocal.setPosition(posXSpritesJoueurLocal - Math.round(largeurHauteurSpriteJoueurLocal*0.12)
						, posYJoueur + largeurHauteurSpriteJoueurOuEquipe - Math.round(largeurHauteurSpriteJoueurLocal*0.5));
				spriteJoueurLocal.setDisplayed(true);
				mapSpriteJoueurIcJoueurLocal.put(sprite, spriteJoueurLocal);
			}
		}
		GameTexture texturePanD6 = new GameTexture(moteurGraphique);
		if (!texturePanD6.loadFromAsset("images/" + TypeSprites.IndicateurClassement_IconeD6.getImgAssociee())) {
			moteurGraphique.fatalError("Error loading sprite");
		}

		// Hidden until update() finds the player whose turn it is without a smartphone icon.
		spriteJoueurEnCoursDeJeu = moteurGraphique.creerStickySSprite(-1L
				, largeurHauteurSpriteJoueurLocal, largeurHauteurSpriteJoueurLocal, FrameType.COMMON
					, TypeSprites.IndicateurClassement_IconeD6, texturePanD6, CoucheAffichage.ElementIHMMilieuHaut);
		spriteJoueurEnCoursDeJeu.setDisplayed(false);

		// Team icons start at the off-screen x, matching spritesAffiches still being
		// SpritesJoueurs at this point.
		if (moteurGraphique.isPartieCouranteEstEnEquipe()) {
			rang = 1;
			for (AbstractScoreEquipe repScEquipe: moteurGraphique.recupererListeEquipesOrdonneeSelonclassement()) {
				int idEquipe = repScEquipe.getIdEquipe();
				TypeSprites typeSprites = SpritesUtils.iconeEquipeDepuisId(idEquipe);

				GameTexture texturePan = new GameTexture(moteurGraphique);
				if (!texturePan.loadFromAsset("images/" + typeSprites.getImgAssociee())) {
					moteurGraphique.fatalError("Error loading sprite");
				}
				int posYEquipe = posYBackground + deltaYPosSPritePremierJoueur + (rang - 1) * largeurHauteurSpriteJoueurOuEquipe;
				SSprite sprite = moteurGraphique.creerStickySSprite(-1L
						, largeurHauteurSpriteJoueurOuEquipe, largeurHauteurSpriteJoueurOuEquipe, FrameType.COMMON
						, typeSprites, texturePan, CoucheAffichage.ElementIHMMilieu);
				// Displayed but placed beyond the right edge until a column swap slides it in.
				sprite.setPosition(posXSpritesJoueurOuEquipeHorsEcran, posYEquipe);
				sprite.setDisplayed(true);
				rang++;
				mapIdEquipesSprites.put((long)idEquipe, sprite);

				// In online games, the first local member found gives the team a smartphone icon.
				if (moteurGraphique.isPartieCouranteEstEnLigne()) {
					//Si la partie est en ligne alors il faut savoir si un joueur local est dans l'equipe
					boolean trouveJoueurLocal = false;
					for (Joueur joueur : moteurGraphique.getListeJoueursEquipe(repScEquipe.getIdEquipe())) {
						trouveJoueurLocal = moteurGraphique.joueurEstUnJoueurLocal(joueur.getId());
						if (trouveJoueurLocal)
						{
							break;
						}
					}
					if (trouveJoueurLocal) {
						TypeSprites spriteJoueurLocalId = TypeSprites.IndicateurClassement_IconeSmartphone;
						SSprite spriteJoueurLocal = moteurGraphique.creerStickySSprite(-1L
								, largeurHauteurSpriteJoueurLocal, largeurHauteurSpriteJoueurLocal, FrameType.COMMON
								, spriteJoueurLocalId, textureIcJoueurLocal, CoucheAffichage.ElementIHMMilieuHaut);
						spriteJoueurLocal.setPosition(posXSpritesJoueurOuEquipeHorsEcran - Math.round(largeurHauteurSpriteJoueurLocal*0.12)
								,  posYEquipe + largeurHauteurSpriteJoueurOuEquipe - Math.round(largeurHauteurSpriteJoueurLocal*0.5));
						spriteJoueurLocal.setDisplayed(true);
						mapSpriteEquipeIcEquipeLocale.put(sprite, spriteJoueurLocal);
					}
				}
			}
		}
	}

	/**
	 * Which of the two icon columns is meant.
	 */
	public enum TypeSpritesIndicateur {
		SpritesJoueurs,
		SpritesEquipes
	}

	/**
	 * Runs on the Timer's own thread, so it moves no sprite. It only raises
	 * majPositionSpritesNecessaire for update() to act on, then chains the next one-shot run
	 * FREQ_RAFFRAICHISSEMENT ms later on the same Timer. Once finDePartie has nulled
	 * spriteBackground, no further run is scheduled, the Timer is cancelled and the chain ends.
	 */
	private class TacheMajPositionSprites extends TimerTask {
		@Override
		public void run() {
			if (spriteBackground != null) {
				majPositionSpritesNecessaire = true;
				timerMajPosSprites.schedule(new TacheMajPositionSprites(), FREQ_RAFFRAICHISSEMENT);
			} else {
				timerMajPosSprites.cancel();
			}
		}
	}

	/**
	 * Completion callback set on a shrinking sprite. It clears the matching
	 * en-fin-de-mise-en-avant field only once the sprite has no animation left, so its centring
	 * offset lasts as long as the zoom-out.
	 */
	private class ApresFinMiseEnAvant implements DoAfterAnimation {
		private SSprite spriteFinMiseEnAvant;
		private TypeSpritesIndicateur typeSpriteFinMiseEnAvant;

		public ApresFinMiseEnAvant (SSprite spriteFinMiseEnAvant, TypeSpritesIndicateur typeSpriteFinMiseEnAvant) {
			this.spriteFinMiseEnAvant = spriteFinMiseEnAvant;
			this.typeSpriteFinMiseEnAvant = typeSpriteFinMiseEnAvant;
		}

		@Override
		public void afterAnimation() {
			// Still animating: the callback stays in place and is called again later.
			if (spriteFinMiseEnAvant.isAnimating()) {
				//Attendre la fin de l'animation avant de DoAfterAnimation.afterAnimation() ne soit rappele
			} else {
				// The type given at creation decides which of the two en-fin fields is cleared.
				switch (typeSpriteFinMiseEnAvant) {
					case SpritesEquipes:
						spriteEquipeEnFinMiseEnAvant = null;
						break;

					case SpritesJoueurs:
						spriteJoueurEnFinMiseEnAvant = null;
						break;
				}
			}
		}
	}

	/**
	 * Fired by the refresh Timer on its background thread. It only queues itself, and update() builds
	 * the actual move on the render loop. A sprite that is no longer alive is skipped, so no move
	 * is ever started for it.
	 */
	private class DeclencherTransitionSprite extends TimerTask {
		SSprite sprite;
		int step;
		int toX;

		public DeclencherTransitionSprite(SSprite sprite, int step, int toX) {
			super();
			this.sprite = sprite;
			this.step = step;
			this.toX = toX;
		}

		@Override
		public void run() {
			if (sprite.getAlive()) {	//On ne declenche l'anim que s'il existe
				listeTransisitionsADeclencher.add(this);
			}
		}
	}
}
