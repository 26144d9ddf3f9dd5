/*
 * Base for the contents shown in the contextual console. The constructor picks the text font from
 * the user preference and sets up the three text printers. init loads the texture maps shared by
 * all contexts and derives layout sizes from the background. afficher stores the infos and runs
 * update. update moves sprites when the background has moved, refreshes the page indicators and
 * arrows, and performs arrow clicks that clic only recorded. Subclasses supply chargerTextures,
 * actionDoubleClic and doubleClicCorpsContexte, and may override clicCorpsContexte for taps
 * outside the arrow area.
 */
package com.alvabex.fantasyracing.moteurgraphique.contexte;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.renderscript.Float2;

import androidx.preference.PreferenceManager;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles;
import com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle.ConsoleContextuelle;
import com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle.ContenuConsoleContextuelle;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.jalnoza.justweengine.engine.GameTexture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractContexteConsoleContextuelle extends AbstractContexte implements ContenuConsoleContextuelle
{

	//Couleurs
	protected static final int COLOR_GREEN = Color.rgb(1, 118, 0);
	/**
	 * Colour given to the second printer in the constructor.
	 */
	public static final int COLOR_RED = Color.rgb(189, 42, 40);

	//Fonte
	static Typeface faceHelgoland = null;

	//Constantes
	int decalageXTexteTitreInfos, decalageYTexteTitreInfos, demiDecalageTexteTitreInfos, titreInfosMaxWidth, texteLargeurConsoleMaxWidth, dixPctLargeurConsole;

	//Association Equipes et textures d'icônes
	protected static Map<Integer, GameTexture> mapSpritesTexturesEquipes;

	//Association Types d'actions et images associées (Pour afficher l'icone de double clic)
	protected static Map<ActionDoubleClic, GameTexture> mapTexturesActionsDoubleClic;

	//Référence vers la console contextuelle
	ConsoleContextuelle consoleContextuelle;

	//Infos
	InfosContextuelles infosContextuelles;

	//Dernière position utilisée pour afficher la console contextuelle
	Float2 dernierePosConsolecontextuelle = new Float2(-1, -1);


	/*************************************************************************************************************
	 * Constructeur / Init
	 * ***********************************************************************************************************/

	public AbstractContexteConsoleContextuelle(ConsoleContextuelle consoleContextuelle, Canvas canvas)
	{
		super(consoleContextuelle, consoleContextuelle.getBigTextSizeInPx(), canvas);
		this.consoleContextuelle = consoleContextuelle;

		//récupération de la préférence utilisateur fonte
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(consoleContextuelle.getMoteurGraphique());
		// The standard-font preference defaults to false, so the Helgoland font is used unless the
		// user has turned the option on.
		boolean standardFont = sharedPref.getBoolean(consoleContextuelle.getMoteurGraphique().getString(R.string.preference_standard_font_key), false);

		//Gestion fonte
		if (faceHelgoland == null)
		{
			// faceHelgoland is static and shared by every context. It is loaded from assets only
			// when it is null and the standard font is not wanted. A later context that finds the
			// preference on sets it back to null, so the shared font follows the latest preference
			// value read.
			if (!standardFont)
				faceHelgoland = Typeface.createFromAsset(consoleContextuelle.getMoteurGraphique().getAssets(), "fonts/Helgoland.otf");
		} else
		{
			if (standardFont)
				faceHelgoland = null;
		}

		// All three printers receive the same typeface; only the second printer is red, while the
		// normal and small-text printers are black.
		setSecondPrinterDetails(COLOR_RED, faceHelgoland);
		setPrinterDetails(Color.BLACK, faceHelgoland);
		setSmallTextPrinterDetails(Color.BLACK, faceHelgoland);
	}

	/**
	 * The three loaders run first so that mapTexturesActionsDoubleClic exists before the
	 * IcDoubleClic sprite gets its texture at the end. Layout constants are fractions of the
	 * background size, truncated to int: for a 1000×1000 background the X offset is 26, its half
	 * 13, the Y offset 16, the title max width 510, the text max width 760 and the ten-percent
	 * width 100.
	 */
	@Override
	public void init(ConsoleContextuelle consoleContextuelle)
	{
		chargerTextures();
		chargerTexturesEquipes();
		chargerTexturesIconesDoubleClic();

		//attributs constants
		decalageXTexteTitreInfos = (int) (backgroundContexte.getLargeurBackground() * 0.0264f);
		decalageYTexteTitreInfos = (int) (backgroundContexte.getHauteurBackground() * 0.0164f);
		demiDecalageTexteTitreInfos = Math.round(decalageXTexteTitreInfos / 2f);

		titreInfosMaxWidth = (int) (backgroundContexte.getLargeurBackground() * 0.51f);
		texteLargeurConsoleMaxWidth = (int) (backgroundContexte.getLargeurBackground() * 0.76f);

		dixPctLargeurConsole = Math.round(backgroundContexte.getLargeurBackground() * 0.1f);

		// Same test as getListeFichiersJsons, which adds the double-click icon layout;
		// AucuneAction has no entry in mapTexturesActionsDoubleClic, which holds textures only for
		// the other three actions.
		if (!actionDoubleClic().equals(ActionDoubleClic.AucuneAction))
			spritesContexte.get("IcDoubleClic").getSprite().setTexture(mapTexturesActionsDoubleClic.get(actionDoubleClic()));

	}

	/**
	 * Returns an empty list when the context has no double-click action; otherwise it returns only
	 * the double-click icon layout file.
	 */
	@Override
	protected List<String> getListeFichiersJsons()
	{
		//Si il y a une action en double clic, alors ajouter le fichier JSON correspondant à la liste des fichiers JSONs à parser
		List<String> retour = new ArrayList<>();
		if (!actionDoubleClic().equals(ActionDoubleClic.AucuneAction))
		{
			retour.add("layouts/contexte_doubleclic_icon.json");
		}
		return retour;
	}

	/*************************************************************************************************************
	 * Récupération Références et Données
	 * ***********************************************************************************************************/

	protected ConsoleContextuelle getConsoleContextuelle()
	{
		return consoleContextuelle;
	}

	/*************************************************************************************************************
	 * Affichage Console Contextuelle Méthodes
	 **************************************************************************************************************/

	@Override
	public void afficher(InfosContextuelles infosContextuelles)
	{
		// The infos must be stored before update runs, because update does nothing while
		// infosContextuelles is null.
		this.infosContextuelles = infosContextuelles;
		update();
		majSpritesSurChgtPage();
	}

	/**
	 * Only sprites in listeSpritesAffiches are hidden. Clearing infosContextuelles turns later
	 * update calls into no-ops until afficher is called again.
	 */
	@Override
	public void masquer()
	{
		for (SSprite sprite : listeSpritesAffiches)
		{
			sprite.setDisplayed(false);
		}
		infosContextuelles = null;
	}

	/**
	 * The same alpha goes to every sprite, displayed or not, and to all three text printers.
	 */
	@Override
	public void switchTransparence(int transparence)
	{
		for (SSprite sprite : listeTousLesSprites)
			sprite.setAlpha(transparence);
		printer.setAlpha(transparence);
		smallTextPrinter.setAlpha(transparence);
		secondPrinter.setAlpha(transparence);
	}

	@Override
	public void update()
	{
		// Passing false checks whether the background has moved since the last recorded position
		// without recording the new one. Only the no-argument overload records it, so this
		// repositioning repeats on each update until that overload is called.
		if (infosContextuelles != null)
		{
			//mise à jour des position des sprites si la console contextuelle a changée de place dans l'écran
			if (needSpritesPositionUpdate(false))
			{
				// Each sprite goes to the background position plus its relative offset, plus its
				// delta when at least one referent sprite is shown in this context. Example:
				// background at (100, 50), relative offset (10, 20), delta (0, 30) and one shown
				// referent give (110, 100).
				for (SpriteContexte spriteContexte : listeTousLesSpriteContextes)
				{
					//Les sprites contextes dont un sprite référent est affiché dans le contexte sont décalés de leurs deltas
					boolean isSpriteReferentPresente = false;

					//On parcours tous les sprites référents, et si au moins 1 est dispo alors on possède un sprite référent donc isSpriteReferentPresente passe a true
					for (String nomSpriteReferent : spriteContexte.getNomsSpritesReferents())
					{
						// Null names and names absent from spritesContexte are skipped, not
						// counted as present.
						if (nomSpriteReferent != null && spritesContexte.get(nomSpriteReferent) != null && spritesContexte.get(nomSpriteReferent).isAfficheDsContexte())
						{
							isSpriteReferentPresente = true;
							break;
						}
					}

					if (!isSpriteReferentPresente)
						spriteContexte.getSprite().setPosition(backgroundContexte.getPosition().x + spriteContexte.getPosXRelative(), backgroundContexte.getPosition().y + spriteContexte.getPosYRelative());
					else
						spriteContexte.getSprite().setPosition(backgroundContexte.getPosition().x + spriteContexte.getPosXRelative() + spriteContexte.getDeltaXSiSpritesReferentsPresents(),
								backgroundContexte.getPosition().y + spriteContexte.getPosYRelative() + spriteContexte.getDeltaYSiSpritesReferentsPresents());
				}
			}

			//Gestion des pages
			if (flechesDeNavigation())
			{
				//Mise à jour de l'indicateur de page
				for (int i = 1; i <= nbPages; i++)
				{
					// Indicators are found by the names IndicPage_1 to IndicPage_nbPages; frame 0
					// marks the page shown and frame 1 every other page.
					SpriteContexte indicPage = spritesContexte.get("IndicPage_" + i);
					if (i == indexPageAffichee)
						indicPage.sprite.setFrame(0);
					else
						indicPage.sprite.setFrame(1);
				}


				SpriteContexte flecheDroite = spritesContexte.get("FlecheDrte");
				SpriteContexte flecheGauche = spritesContexte.get("FlecheGche");

				// Arrow frames and pending arrow clicks are handled only when both arrow sprites
				// exist.
				if (flecheDroite != null && flecheGauche != null)
				{
					//Mise à jour des flèches
					if (indexPageAffichee == 1)
					{
						// On the first page the left arrow shows frame 1, on the last page the
						// right arrow does, and elsewhere both show frame 0. With a single page
						// the first-page case wins, so only the left arrow gets frame 1.
						flecheGauche.sprite.setFrame(1);
						flecheDroite.sprite.setFrame(0);
					} else if (indexPageAffichee == nbPages)
					{
						flecheDroite.sprite.setFrame(1);
						flecheGauche.sprite.setFrame(0);
					} else
					{
						flecheDroite.sprite.setFrame(0);
						flecheGauche.sprite.setFrame(0);
					}

					//Si le joueur a cliqué sur une des flêches de navigation
					if (clicFlecheGaucheATraiter)
					{
						// clic only sets these flags and the page change happens here. The left
						// flag wins if both are set, and each flag is cleared before its handler
						// so one click turns one page.
						clicFlecheGaucheATraiter = false;
						clicFlecheGauche();
					} else if (clicFlecheDroiteATraiter)
					{
						clicFlecheDroiteATraiter = false;
						clicFlecheDroite();
					}
				}
			}
		}
	}

	/*************************************************************************************************************
	 * Getters / Setters
	 **************************************************************************************************************/

	protected InfosContextuelles getInfosContextuelles()
	{
		return infosContextuelles;
	}

	protected void setInfosContextuelles(InfosContextuelles infosContextuelles)
	{
		this.infosContextuelles = infosContextuelles;
	}

	protected Float2 getDernierePosConsolecontextuelle()
	{
		return dernierePosConsolecontextuelle;
	}

	protected int getDecalageXTexteTitreInfos()
	{
		return decalageXTexteTitreInfos;
	}

	protected int getDecalageYTexteTitreInfos()
	{
		return decalageYTexteTitreInfos;
	}

	protected int getDemiDecalageTexteTitreInfos()
	{
		return demiDecalageTexteTitreInfos;
	}

	protected int getTitreInfosMaxWidth()
	{
		return titreInfosMaxWidth;
	}

	protected int getTexteLargeurConsoleMaxWidth()
	{
		return texteLargeurConsoleMaxWidth;
	}

	protected int getDixPctLargeurConsole()
	{
		return dixPctLargeurConsole;
	}

	/*************************************************************************************************************
	 * Autres méthodes
	 * ***********************************************************************************************************/

	private boolean needSpritesPositionUpdate(boolean forcerMiseAJourPos)
	{
		// True when infos are shown and the background is not at the last recorded position. The
		// initial (-1, -1) makes the first check true for any other position. With
		// forcerMiseAJourPos the position is recorded, so the next call returns false until the
		// background moves again.
		if (infosContextuelles != null && (dernierePosConsolecontextuelle.x != backgroundContexte.getPosition().x || dernierePosConsolecontextuelle.y != backgroundContexte.getPosition().y))
		{
			if (forcerMiseAJourPos)
			{
				dernierePosConsolecontextuelle.x = backgroundContexte.getPosition().x;
				dernierePosConsolecontextuelle.y = backgroundContexte.getPosition().y;
			}

			return true;
		} else
			return false;
	}

	/**
	 * Records the new background position when it has changed, so a second call returns false
	 * until the background moves again.
	 */
	protected boolean needSpritesPositionUpdate()
	{
		return needSpritesPositionUpdate(true);
	}

	/*************************************************************************************************************
	 * Gestion des inputs
	 * *************************************************************************************************************/

	@Override
	public boolean clic(SPoint point)
	{
		// With navigation arrows, a click in the bottom quarter of the background picks the left
		// arrow in the left half and the right arrow otherwise. It counts as handled at once,
		// though update performs the page turn. Example: background top 100 and height 200 give a
		// threshold of y 250. Other clicks go to clicCorpsContexte.
		boolean actionPriseEnCompte = true;

		//L'utilisateur clic sur une des flêches de navigations
		if (flechesDeNavigation() && point.getY() >= backgroundContexte.getPosition().y + (backgroundContexte.getHauteurBackground() * 0.75f))
		{
			if (point.getX() <= backgroundContexte.getPosition().x + (backgroundContexte.getLargeurBackground() / 2))
				clicFlecheGaucheATraiter = true;
			else
				clicFlecheDroiteATraiter = true;
		}
		//L'utilisateur clic ailleurs
		else
			actionPriseEnCompte = clicCorpsContexte(point);

		return actionPriseEnCompte;
	}

	/**
	 * Returns false, so clic reports a body click as not handled unless a subclass overrides this
	 * method.
	 */
	protected boolean clicCorpsContexte(SPoint point)
	{
		return false;
	}

	/**
	 * Without a double-click action the double click is reported as not handled and
	 * doubleClicCorpsContexte is never called.
	 */
	@Override
	public boolean doubleClic(SPoint point)
	{
		//Le double clic n'est traité que si une action de double clic est définie
		if (!actionDoubleClic().equals(ActionDoubleClic.AucuneAction))
		{
			return doubleClicCorpsContexte(point);
		}
		return false;
	}

	/*************************************************************************************************************
	 * Actions à faire sur les contextes
	 * Abstract
	 * ***********************************************************************************************************/

	//Charger les textures
	protected abstract void chargerTextures();

	//double clic sur le corps de la console contextuelle (pas sur les boutons intégrés)
	protected abstract boolean doubleClicCorpsContexte(SPoint point);

	//action au double clic renvoyée a la console contextuelle
	protected abstract ActionDoubleClic actionDoubleClic();

	/*************************************************************************************************************
	 * Chargement des textures communes
	 * ***********************************************************************************************************/

	//Charger les textures des icônes de double clic
	private void chargerTexturesIconesDoubleClic()
	{
		// The static map is filled once for all contexts, with one texture each for
		// FermerContexte, SwitchJoueurs and Navigation. Each texture is loaded from images/ plus
		// the sprite type's image name, and a failed load calls fatalError.
		if (mapTexturesActionsDoubleClic == null)
		{
			mapTexturesActionsDoubleClic = new HashMap<>();
			GameTexture texture = new GameTexture(getConsoleContextuelle().getMoteurGraphique());
			if (!texture.loadFromAsset("images/" + SpritesUtils.TypeSprites.IcConsoleContextuelleClose.getImgAssociee()))
				getConsoleContextuelle().getMoteurGraphique().fatalError("Error loading sprite");
			mapTexturesActionsDoubleClic.put(ActionDoubleClic.FermerContexte, texture);

			texture = new GameTexture(getConsoleContextuelle().getMoteurGraphique());
			if (!texture.loadFromAsset("images/" + SpritesUtils.TypeSprites.IcConsoleContextuelleSwitch.getImgAssociee()))
				getConsoleContextuelle().getMoteurGraphique().fatalError("Error loading sprite");
			mapTexturesActionsDoubleClic.put(ActionDoubleClic.SwitchJoueurs, texture);

			texture = new GameTexture(getConsoleContextuelle().getMoteurGraphique());
			if (!texture.loadFromAsset("images/" + SpritesUtils.TypeSprites.IcConsoleContextuelleNav.getImgAssociee()))
				getConsoleContextuelle().getMoteurGraphique().fatalError("Error loading sprite");
			mapTexturesActionsDoubleClic.put(ActionDoubleClic.Navigation, texture);
		}
	}

	/**
	 * Team icon textures go into a static map keyed by team number 1 to 10, filled once for all
	 * contexts. Loading and error handling work as for the double-click icons.
	 */
	private void chargerTexturesEquipes()
	{
		if (mapSpritesTexturesEquipes == null)
		{
			mapSpritesTexturesEquipes = new HashMap<>();

			//équipe 1
			GameTexture texture = new GameTexture(getConsoleContextuelle().getMoteurGraphique());
			if (!texture.loadFromAsset("images/" + SpritesUtils.TypeSprites.IconeEquipe1ConsoleContextuelle.getImgAssociee()))
				getConsoleContextuelle().getMoteurGraphique().fatalError("Error loading sprite");
			mapSpritesTexturesEquipes.put(1, texture);

			//équipe 2
			texture = new GameTexture(getConsoleContextuelle().getMoteurGraphique());
			if (!texture.loadFromAsset("images/" + SpritesUtils.TypeSprites.IconeEquipe2ConsoleContextuelle.getImgAssociee()))
				getConsoleContextuelle().getMoteurGraphique().fatalError("Error loading sprite");
			mapSpritesTexturesEquipes.put(2, texture);

			//équipe 3
			texture = new GameTexture(getConsoleContextuelle().getMoteurGraphique());
			if (!texture.loadFromAsset("images/" + SpritesUtils.TypeSprites.IconeEquipe3ConsoleContextuelle.getImgAssociee()))
				getConsoleContextuelle().getMoteurGraphique().fatalError("Error loading sprite");
			mapSpritesTexturesEquipes.put(3, texture);

			//équipe 4
			texture = new GameTexture(getConsoleContextuelle().getMoteurGraphique());
			if (!texture.loadFromAsset("images/" + SpritesUtils.TypeSprites.IconeEquipe4ConsoleContextuelle.getImgAssociee()))
				getConsoleContextuelle().getMoteurGraphique().fatalError("Error loading sprite");
			mapSpritesTexturesEquipes.put(4, texture);

			//équipe 5
			texture = new GameTexture(getConsoleContextuelle().getMoteurGraphique());
			if (!texture.loadFromAsset("images/" + SpritesUtils.TypeSprites.IconeEquipe5ConsoleContextuelle.getImgAssociee()))
				getConsoleContextuelle().getMoteurGraphique().fatalError("Error loading sprite");
			mapSpritesTexturesEquipes.put(5, texture);

			//équipe 6
			texture = new GameTexture(getConsoleContextuelle().getMoteurGraphique());
			if (!texture.loadFromAsset("images/" + SpritesUtils.TypeSprites.IconeEquipe6ConsoleContextuelle.getImgAssociee()))
				getConsoleContextuelle().getMoteurGraphique().fatalError("Error loading sprite");
			mapSpritesTexturesEquipes.put(6, texture);

			//équipe 7
			texture = new GameTexture(getConsoleContextuelle().getMoteurGraphique());
			if (!texture.loadFromAsset("images/" + SpritesUtils.TypeSprites.IconeEquipe7ConsoleContextuelle.getImgAssociee()))
				getConsoleContextuelle().getMoteurGraphique().fatalError("Error loading sprite");
			mapSpritesTexturesEquipes.put(7, texture);

			//équipe 8
			texture = new GameTexture(getConsoleContextuelle().getMoteurGraphique());
			if (!texture.loadFromAsset("images/" + SpritesUtils.TypeSprites.IconeEquipe8ConsoleContextuelle.getImgAssociee()))
				getConsoleContextuelle().getMoteurGraphique().fatalError("Error loading sprite");
			mapSpritesTexturesEquipes.put(8, texture);

			//équipe 9
			texture = new GameTexture(getConsoleContextuelle().getMoteurGraphique());
			if (!texture.loadFromAsset("images/" + SpritesUtils.TypeSprites.IconeEquipe9ConsoleContextuelle.getImgAssociee()))
				getConsoleContextuelle().getMoteurGraphique().fatalError("Error loading sprite");
			mapSpritesTexturesEquipes.put(9, texture);

			//équipe 10
			texture = new GameTexture(getConsoleContextuelle().getMoteurGraphique());
			if (!texture.loadFromAsset("images/" + SpritesUtils.TypeSprites.IconeEquipe10ConsoleContextuelle.getImgAssociee()))
				getConsoleContextuelle().getMoteurGraphique().fatalError("Error loading sprite");
			mapSpritesTexturesEquipes.put(10, texture);
		}
	}

	/**
	 * Passes the player's character, or null when no player is given, to the object type's console
	 * display along with the type and point index.
	 */
	protected void demanderAffichageDetailsObjet(int typeObjet, Joueur joueur, int indexPt)
	{
		Objet.TypeObjet.afficherDetailsObjetDansConsole(getConsoleContextuelle().getMoteurGraphique(), typeObjet, joueur != null ? joueur.getPersonnage() : null, indexPt);
	}

	/*************************************************************************************************************
	 * Types internes
	 * **********************************************************************************************************/

	public enum ActionDoubleClic {AucuneAction, FermerContexte, SwitchJoueurs, Navigation}

	/*************************************************************************************************************
	 * Récupération String Resources
	 * ***********************************************************************************************************/

	protected String getStringResourceByName(String aString)
	{
		// The name is looked up as a string resource in the app's own package. getIdentifier
		// returns 0 for an unknown name, which this method turns into null.
		Context context = getConsoleContextuelle().getMoteurGraphique();
		String packageName = context.getPackageName();
		int resId = context.getResources().getIdentifier(aString, "string", packageName);
		if (resId != 0)
			return context.getString(resId);
		else
			return null;
	}
}
