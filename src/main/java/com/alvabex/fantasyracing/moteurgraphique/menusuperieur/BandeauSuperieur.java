/*
 * Builds and runs the top banner of the game screen. It creates a background, an inverted
 * background, an ivy overlay and three animated leaf sprites, all sized from the screen width. It
 * also creates four sub-menus and passes clicks, vertical offsets and cleanup on to them. A
 * self-rescheduling Timer sets a volatile flag, first after 250 ms and then about every 50 ms.
 * update() clears that flag and runs the sub-menus' occasional refresh, while their real-time
 * refresh runs on every call. finDePartie shares a lock with the timer task, so it stops the timer
 * chain and kills every sprite.
 */
package com.alvabex.fantasyracing.moteurgraphique.menusuperieur;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Typeface;

import androidx.preference.PreferenceManager;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.jalnoza.justweengine.anim.FrameAnimation;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;
import com.jalnoza.justweengine.engine.GameTexture;
import com.jalnoza.justweengine.info.UIdefaultData;

import java.util.Timer;
import java.util.TimerTask;

public class BandeauSuperieur {
	/**
	 * Fraction of the screen width used by the banner; at 1.0 the banner spans the whole screen.
	 */
	private final float PCT_LARGEUR_MENU = 1.0f; //Choix : 1.0f
	/**
	 * Height-to-width ratios of the banner images. For example, on a 1080 px wide phone the
	 * background height is round(1080*0.23125)=250.
	 */
	private final float RAPPORT_LARGEUR_HAUTEUR_SPRITE_BACKGROUND = 0.23125f;
	private final float RAPPORT_LARGEUR_HAUTEUR_SPRITE_BACKGROUND_INVERTED = 0.268f;
	private final float RAPPORT_LARGEUR_HAUTEUR_SPRITE_LIERRE = 0.30694f;

	/**
	 * Horizontal position as a fraction of the screen width, turned into pixels in posXMenu.
	 */
	protected float POS_X_MENU = 0.0f;
	/**
	 * Vertical offset last given to setDeltaYMenu. The banner sprites and sub-menus are placed at
	 * their base position plus this value.
	 */
	protected int deltaYMenu = 0;

	protected MoteurGraphique moteurGraphique;

	protected SSprite spriteBackgroundMenu, spriteBackgroundMenuInverted;
	protected SSprite spriteFeuille1, spriteFeuille2, spriteFeuille3;
	/**
	 * Base Y of leaf 3 is kept so that setDeltaYMenu adds the offset to a fixed value instead of
	 * piling offsets up.
	 */
	private int posYFeuille3;
	protected SSprite spriteLierre;

	protected final int largeurSpritesBackgroundEtLierre;
	protected final int hauteurSpriteBackground, hauteurSpriteBackgroundInverted, hauteurSpriteLierre;

	protected final int posXMenu;

	/**
	 * Written by the Timer thread and read and cleared by update(), so volatile makes each write
	 * visible across threads.
	 */
	private volatile boolean majElementsMenuNecessaire = false;
	/**
	 * Static, so every banner instance shares this one lock.
	 */
	private static final Object mutex = new Object();
	/**
	 * Each run raises the refresh flag and chains a new task 50 ms later. It cancels the Timer
	 * whose thread is running this task and creates a fresh one. Checking partieTerminee under the
	 * mutex ends the chain once finDePartie has run.
	 */
	private class MiseAJourElementsMenu extends TimerTask
	{
		@Override
		public void run() {
			synchronized (mutex)
			{
				if(!partieTerminee) {
					majElementsMenuNecessaire = true;
					timerMajElementsMenu.cancel();
					timerMajElementsMenu = new Timer();
					timerMajElementsMenu.schedule(new MiseAJourElementsMenu(), 50);
				}
			}
		}
	}
	/**
	 * Replaced on every tick and set to null by finDePartie.
	 */
	Timer timerMajElementsMenu;
	boolean partieTerminee = false;

	Typeface faceBebasKai;
	Typeface faceHelgoland;
	Typeface facePixelDigivolve;

	MenuJoueurConnecte menuJoueurConnecte;
	MenuNbTours menuNbTours;
	MenuJoueurActif menuJoueurActif;
	MenuProchainsJoueurs menuProchainsJoueurs;

	public BandeauSuperieur(MoteurGraphique moteurGraphique, Canvas canvas)
	{
		this.moteurGraphique = moteurGraphique;

		largeurSpritesBackgroundEtLierre = Math.round(PCT_LARGEUR_MENU * UIdefaultData.screenWidth);

		faceBebasKai = Typeface.createFromAsset(moteurGraphique.getAssets(), "fonts/BebasKai.otf");
		faceHelgoland = null;
		facePixelDigivolve = Typeface.createFromAsset(moteurGraphique.getAssets(), "fonts/PixelDigivolve.otf");

		// The preference defaults to false, so Helgoland is loaded unless the standard-font
		// setting is on. In that case getFaceHelgoland returns null and callers must cope with it.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(moteurGraphique);
		if(!sharedPref.getBoolean(moteurGraphique.getString(R.string.preference_standard_font_key), false))
		{
			faceHelgoland = Typeface.createFromAsset(moteurGraphique.getAssets(), "fonts/Helgoland.otf");
		}

		SpritesUtils.TypeSprites typeSpriteBackground = SpritesUtils.TypeSprites.BackgroundMenuHaut;
		SpritesUtils.TypeSprites typeSpriteBackgroundInverted = SpritesUtils.TypeSprites.BackgroundMenuHautInverted;
		SpritesUtils.TypeSprites typeSpriteLierre = SpritesUtils.TypeSprites.LierreMenuHaut;
		// In tablet mode the width stays the full screen but every height is halved. For example,
		// at 1080 px the background is round(249.75/2)=round(124.875)=125 instead of 250.
		if(moteurGraphique.isModeTablette())
		{
			typeSpriteBackground = SpritesUtils.TypeSprites.BackgroundMenuHautTablette;
			typeSpriteBackgroundInverted = SpritesUtils.TypeSprites.BackgroundMenuHautTabletteInverted;
			typeSpriteLierre = SpritesUtils.TypeSprites.LierreMenuHautTablette;
			hauteurSpriteBackground = Math.round(((largeurSpritesBackgroundEtLierre * RAPPORT_LARGEUR_HAUTEUR_SPRITE_BACKGROUND)/2));
			hauteurSpriteBackgroundInverted = Math.round(((largeurSpritesBackgroundEtLierre * RAPPORT_LARGEUR_HAUTEUR_SPRITE_BACKGROUND_INVERTED)/2));
			hauteurSpriteLierre = Math.round(((largeurSpritesBackgroundEtLierre * RAPPORT_LARGEUR_HAUTEUR_SPRITE_LIERRE)/2));
		}
		else
		{
			hauteurSpriteBackground = Math.round((largeurSpritesBackgroundEtLierre * RAPPORT_LARGEUR_HAUTEUR_SPRITE_BACKGROUND));
			hauteurSpriteBackgroundInverted = Math.round((largeurSpritesBackgroundEtLierre * RAPPORT_LARGEUR_HAUTEUR_SPRITE_BACKGROUND_INVERTED));
			hauteurSpriteLierre = Math.round((largeurSpritesBackgroundEtLierre * RAPPORT_LARGEUR_HAUTEUR_SPRITE_LIERRE));
		}

		// Runs after all heights are assigned, because the leaf placement reads getHauteurMenu and
		// getLargeurMenuBase.
		creerSpritesBackgroundEtLierre(typeSpriteBackground, typeSpriteBackgroundInverted, typeSpriteLierre);
		creerEtAnimerSpritesFeuilles();

		posXMenu = Math.round((POS_X_MENU * UIdefaultData.screenWidth));
		spriteBackgroundMenu.setPosition(posXMenu, 0);

		// Sub-menus are built only after the sizes and fonts are set, and each receives this
		// banner.
		menuJoueurConnecte = new MenuJoueurConnecte(moteurGraphique, canvas, this);
		menuNbTours = new MenuNbTours(moteurGraphique, this);
		menuJoueurActif = new MenuJoueurActif(moteurGraphique, this);
		menuProchainsJoueurs = new MenuProchainsJoueurs(moteurGraphique, this);

		// The first refresh flag is raised 250 ms after construction. After that the task
		// reschedules itself.
		timerMajElementsMenu = new Timer();
		timerMajElementsMenu.schedule(new MiseAJourElementsMenu(), 250);
	}

	private void creerSpritesBackgroundEtLierre(SpritesUtils.TypeSprites typeSpriteBackground,
												SpritesUtils.TypeSprites typeSpriteBackgroundInverted,
												SpritesUtils.TypeSprites typeSpriteLierre)
	{
		//création du sprite de fond du menu :
		GameTexture spriteTexturesBackground = new GameTexture(moteurGraphique);
		// On a load failure fatalError is called, and the sprite is still created afterwards in
		// this method.
		if (!spriteTexturesBackground.loadFromAsset("images/" + typeSpriteBackground.getImgAssociee())) {
			moteurGraphique.fatalError("Error loading sprite");
		}
		// Background sprites go on the ElementIHMHautBas layer, while the leaves use
		// ElementIHMHautHaut.
		spriteBackgroundMenu = moteurGraphique.creerStickySSprite(
				-1,
				largeurSpritesBackgroundEtLierre,
				hauteurSpriteBackground,
				FrameType.COMMON,
				typeSpriteBackground,
				spriteTexturesBackground,
				SSprite.CoucheAffichage.ElementIHMHautBas);

		//création du sprite de fond inversé du menu :
		GameTexture spriteTexturesBackgroundInverted = new GameTexture(moteurGraphique);
		if (!spriteTexturesBackgroundInverted.loadFromAsset("images/" + typeSpriteBackgroundInverted.getImgAssociee())) {
			moteurGraphique.fatalError("Error loading sprite");
		}
		spriteBackgroundMenuInverted = moteurGraphique.creerStickySSprite(
				-1,
				largeurSpritesBackgroundEtLierre,
				hauteurSpriteBackgroundInverted,
				FrameType.COMMON,
				typeSpriteBackgroundInverted,
				spriteTexturesBackgroundInverted,
				SSprite.CoucheAffichage.ElementIHMHautBas);
		// Stays hidden until setDeltaYMenu first shows it above the banner.
		spriteBackgroundMenuInverted.setDisplayed(false);

		//création du sprite de lierre du menu :
		GameTexture spriteTexturesLierre = new GameTexture(moteurGraphique);
		if (!spriteTexturesLierre.loadFromAsset("images/" + typeSpriteLierre.getImgAssociee())) {
			moteurGraphique.fatalError("Error loading sprite");
		}
		spriteLierre = moteurGraphique.creerStickySSprite(-1,
				largeurSpritesBackgroundEtLierre,
				hauteurSpriteLierre,
				FrameType.COMMON,
				typeSpriteLierre,
				spriteTexturesLierre,
				SSprite.CoucheAffichage.ElementIHMHautBas);
	}

	private void creerEtAnimerSpritesFeuilles()
	{
		//création du sprite de l'animation de feuille 1 du menu :
		GameTexture spriteTextureFeuille1 = new GameTexture(moteurGraphique);
		if (!spriteTextureFeuille1.loadFromAsset("images/" + SpritesUtils.TypeSprites.Feuille_1_MenuHaut.getImgAssociee())) {
			moteurGraphique.fatalError("Error loading sprite");
		}
		// Leaf width as a fraction of the banner width, halved on tablets. Its height is that
		// width times 0.8734. For example, on a 1080 px phone the width is round(147.85)=148 and
		// the height is round(129.13)=129.
		float pourcentageLargeurFeuille1 = 0.1369f;
		if(moteurGraphique.isModeTablette())
		{
			pourcentageLargeurFeuille1 = 0.06845f;
		}
		spriteFeuille1 = moteurGraphique.creerStickySSprite(-1,
				Math.round((largeurSpritesBackgroundEtLierre * pourcentageLargeurFeuille1)),
				Math.round((largeurSpritesBackgroundEtLierre * pourcentageLargeurFeuille1) * 0.8734f),
				FrameType.COMMON,
				SpritesUtils.TypeSprites.Feuille_1_MenuHaut,
				spriteTextureFeuille1,
				SSprite.CoucheAffichage.ElementIHMHautHaut);

		// Plays frames 0 to n-1 one at a time. Each frame lasts the total animation time divided
		// by the frame count, rounded; for example 1000 ms over 8 frames gives 125 ms per frame.
		FrameAnimation afFeuille1 = new FrameAnimation(
				0, spriteFeuille1.getTypeSprites().getNbFramesTotal()-1, 1,
				Math.round((float) spriteFeuille1.getTypeSprites().getDureeAnimMs() / spriteFeuille1.getTypeSprites().getNbFramesTotal()),
				true, false);
		afFeuille1.setSleepInterval(8000, 12000);
		spriteFeuille1.addAnimation(afFeuille1);

		//création du sprite de l'animation de feuille 2 du menu :
		GameTexture spriteTextureFeuille2 = new GameTexture(moteurGraphique);
		if (!spriteTextureFeuille2.loadFromAsset("images/" + SpritesUtils.TypeSprites.Feuille_2_MenuHaut.getImgAssociee())) {
			moteurGraphique.fatalError("Error loading sprite");
		}
		float pourcentageLargeurFeuille2 = 0.2075f;
		if(moteurGraphique.isModeTablette())
		{
			pourcentageLargeurFeuille2 = 0.10375f;
		}
		// X is taken from the base width and moved right by one base width on tablets. For
		// example, a 1080 px phone gives round(736.45)=736, and a tablet gives
		// round(540*0.6819)=368, plus 540, which is 908.
		int posXFeuille2 = Math.round(getLargeurMenuBase()*0.68190f);
		if(moteurGraphique.isModeTablette())
		{
			posXFeuille2 += getLargeurMenuBase();
		}
		spriteFeuille2 = moteurGraphique.creerStickySSprite(-1,
				Math.round((largeurSpritesBackgroundEtLierre * pourcentageLargeurFeuille2)),
				Math.round((largeurSpritesBackgroundEtLierre * pourcentageLargeurFeuille2) * 0.5899f),
				FrameType.COMMON,
				SpritesUtils.TypeSprites.Feuille_2_MenuHaut,
				spriteTextureFeuille2,
				SSprite.CoucheAffichage.ElementIHMHautHaut);
		// Only leaf 3 is moved by setDeltaYMenu; leaves 1 and 2 keep the position given here.
		spriteFeuille2.setPosition(posXFeuille2, 0);

		FrameAnimation afFeuille2 = new FrameAnimation(
				0, spriteFeuille2.getTypeSprites().getNbFramesTotal()-1, 1,
				Math.round((float) spriteFeuille2.getTypeSprites().getDureeAnimMs() / spriteFeuille2.getTypeSprites().getNbFramesTotal()),
				true, false);
		afFeuille2.setSleepInterval(5000, 10000);
		spriteFeuille2.addAnimation(afFeuille2);

		//création du sprite de l'animation de feuille 3 du menu :
		GameTexture spriteTextureFeuille3 = new GameTexture(moteurGraphique);
		if (!spriteTextureFeuille3.loadFromAsset("images/" + SpritesUtils.TypeSprites.Feuille_3_MenuHaut.getImgAssociee())) {
			moteurGraphique.fatalError("Error loading sprite");
		}
		float pourcentageLargeurFeuille3 = 0.1083f;
		if(moteurGraphique.isModeTablette())
		{
			pourcentageLargeurFeuille3 = 0.05415f;
		}
		int posXFeuille3 = Math.round(getLargeurMenuBase()*0.8917f);
		if(moteurGraphique.isModeTablette())
		{
			posXFeuille3 += getLargeurMenuBase();
		}
		// Y is about half the banner height; for example round(250*0.5015)=125 on a 1080 px phone.
		posYFeuille3 = Math.round(getHauteurMenu() * 0.5015f);
		spriteFeuille3 = moteurGraphique.creerStickySSprite(-1,
				Math.round((largeurSpritesBackgroundEtLierre * pourcentageLargeurFeuille3)),
				Math.round((largeurSpritesBackgroundEtLierre * pourcentageLargeurFeuille3) * 1.0256f),
				FrameType.COMMON,
				SpritesUtils.TypeSprites.Feuille_3_MenuHaut,
				spriteTextureFeuille3,
				SSprite.CoucheAffichage.ElementIHMHautHaut);
		spriteFeuille3.setPosition(posXFeuille3, posYFeuille3);

		FrameAnimation afFeuille3 = new FrameAnimation(
				0, spriteFeuille3.getTypeSprites().getNbFramesTotal()-1, 1,
				Math.round((float) spriteFeuille3.getTypeSprites().getDureeAnimMs() / spriteFeuille3.getTypeSprites().getNbFramesTotal()),
				true, false);
		afFeuille3.setSleepInterval(8000, 15000);
		spriteFeuille3.addAnimation(afFeuille3);
	}

	/**
	 * Sub-menus are asked in a fixed order, and the first one that handles the point stops the
	 * chain. menuNbTours is never asked.
	 */
	public boolean clic(SPoint point)
	{
		boolean cliqueGeree = menuJoueurConnecte.clic(point);
		if(!cliqueGeree)
		{
			cliqueGeree = menuJoueurActif.clic(point);
		}
		if(!cliqueGeree)
		{
			cliqueGeree = menuProchainsJoueurs.clic(point);
		}
		return cliqueGeree;
	}

	/**
	 * Called by finDePartie. Its body is empty here, so it only matters if a subclass overrides
	 * it.
	 */
	protected void nettoyerLesSprites()
	{
							
	}

	public void update()
	{
		// The flag is cleared before the occasional updates run. A tick that arrives during them
		// sets it again for the next call instead of being lost.
		if(majElementsMenuNecessaire)
		{
			majElementsMenuNecessaire = false;
			menuJoueurConnecte.update();
			menuNbTours.update();
			menuJoueurActif.occasionalUpdate();
			menuProchainsJoueurs.occasionalUpdate();
		}
		// Real-time updates run on every call, whether or not the timer has ticked.
		menuJoueurActif.realTimeUpdate();
		menuProchainsJoueurs.realTimeUpdate();
	}

	public Typeface getFaceHelgoland() {
		return faceHelgoland;
	}

	public Typeface getFacePixelDigivolve() {
		return facePixelDigivolve;
	}

	public Typeface getFaceBebasKai() {
		return faceBebasKai;
	}

	/**
	 * Equals the full banner width on phones and half of it on tablets; for example 1080 gives
	 * 540.
	 */
	public int getLargeurMenuBase()
	{
		if(!moteurGraphique.isModeTablette()) return largeurSpritesBackgroundEtLierre;
		else return Math.round(largeurSpritesBackgroundEtLierre / 2f);
	}

	public int getLargeurMenu() {
		return largeurSpritesBackgroundEtLierre;
	}

	/**
	 * Every sprite is placed at its base position plus deltaY, so calling this again with the same
	 * value gives the same layout.
	 */
	public void setDeltaYMenu(int deltaY)
	{
		deltaYMenu = deltaY;

		spriteBackgroundMenu.setPosition(posXMenu, deltaYMenu);
		spriteLierre.setPosition(posXMenu, deltaYMenu);
		spriteFeuille3.setPositionY(posYFeuille3 + deltaYMenu);

		menuJoueurConnecte.setDeltaYMenu(deltaYMenu);
		menuJoueurActif.setDeltaYMenu(deltaYMenu);
		menuProchainsJoueurs.setDeltaYMenu(deltaYMenu);
		menuNbTours.setDeltaYMenu(deltaYMenu);

		// The inverted background sits just above the banner, at deltaY minus its height. For
		// example, with deltaY 100 and a 1080 px phone, the height is round(289.44)=289 and y is
		// -189.
		spriteBackgroundMenuInverted.setDisplayed(true);
		spriteBackgroundMenuInverted.setPositionY(-hauteurSpriteBackgroundInverted+deltaYMenu);
	}

	public void finDePartie()
	{
		// partieTerminee is set under the same lock the task uses. Once this block ends, no task
		// can schedule a new Timer.
		synchronized (mutex) {
			partieTerminee = true;

			spriteBackgroundMenu.setAlive(false);
			spriteLierre.setAlive(false);

			spriteFeuille1.clearAllAnimation();
			spriteFeuille1.setAlive(false);
			spriteFeuille2.clearAllAnimation();
			spriteFeuille2.setAlive(false);
			spriteFeuille3.clearAllAnimation();
			spriteFeuille3.setAlive(false);
			spriteBackgroundMenuInverted.setAlive(false);

			nettoyerLesSprites();

			// The null check guards against the timer already having been cleared.
			if (timerMajElementsMenu != null) {
				timerMajElementsMenu.cancel();
				timerMajElementsMenu = null;
			}

			menuJoueurConnecte.nettoyerLesSprites();
			menuJoueurActif.nettoyerLesSprites();
			menuProchainsJoueurs.nettoyerLesSprites();
			menuNbTours.nettoyerLesSprites();
		}
	}

	public int getHauteurMenu() {
		return hauteurSpriteBackground;
	}

	/**
	 * Bottom edge of the banner on screen; for example an offset of 100 plus a height of 250 gives
	 * 350.
	 */
	public int getPosBasMenu() {
		return (int)(deltaYMenu + hauteurSpriteBackground);
	}

	/**
	 * Hit testing uses only the background sprite's area.
	 */
	public boolean contientPoint(SPoint point) {
		return spriteBackgroundMenu.contientPoint(point);
	}

	static final int DUREE_ANIM_ZOOMDEZOOM_SELECTION_MS = 400;
}
