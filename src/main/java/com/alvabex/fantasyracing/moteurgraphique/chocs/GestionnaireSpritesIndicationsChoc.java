/*
 * Shows numbered indicator sprites on the game board for cells where a shock or shortcut can
 * happen, with one sprite for each pair of die result (1 to 10) and impact degree. The constructor
 * loads forty textures and builds every sprite hidden, up front. afficherIndicationsChoc groups
 * the eligible entries by cell, lays several indicators out as a grid inside a single cell, and
 * starts a zoom animation and an endless alpha animation on each one. masquerIndicationsChoc stops
 * and hides them. calculerPositionDesIndicationsALEcran places the shown sprites on screen from
 * the board scroll and zoom. The fields indicationsChoc and listeSpritesAffiches carry this state
 * from one call to the next.
 */
package com.alvabex.fantasyracing.moteurgraphique.chocs;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvabex.fantasyracing.interfacesMoteurs.chocs.CaseEligibleChocOuRaccourci;
import com.alvabex.fantasyracing.interfacesMoteurs.chocs.CaseEligibleChocOuRaccourci.DegreImpact;
import com.alvabex.fantasyracing.interfacesMoteurs.chocs.IndicationsChocOuRaccourci;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpriteSurPlateau;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils.TypeSprites;
import com.alvabex.fantasyracing.moteurgraphique.utils.NeverEndingAlphaAnimation;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.alvabex.fantasyracing.moteurgraphique.utils.animations.SZoomAnimationCentree;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;
import com.jalnoza.justweengine.engine.GameTexture;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Gère les sprites indicatifs des choc - chaque valeur de choc dispose d'un sprite associé.
 */
public final class GestionnaireSpritesIndicationsChoc {

	/**
	 * Null means nothing is shown. afficherIndicationsChoc sets it from null, and
	 * masquerIndicationsChoc resets it to null; no other path changes it.
	 */
	private IndicationsChocOuRaccourci indicationsChoc; // indications affichées
	private MoteurGraphique plateauDeJeu; // fenêtre du jeu

	/**
	 * Filled once in the constructor, with keys 1 to 10 only. Each value holds four preloaded
	 * sprites, so a given result and degree always reuse the same sprite instance.
	 */
	private HashMap<Integer, SpritesIndicatifsPourUnDe> listeAssocResDeSpriteChoc; // associe à chaque valeur de dé les sprites utilisés suivant l'impact
	/**
	 * Sprites made visible by the last display, in the order they were added.
	 * calculerPositionDesIndicationsALEcran walks this list, and masquerIndicationsChoc empties
	 * it.
	 */
	private List<SpriteSurPlateau> listeSpritesAffiches;

	public GestionnaireSpritesIndicationsChoc(MoteurGraphique p)
	{
		plateauDeJeu = p;
		listeAssocResDeSpriteChoc = new HashMap<>(); // initialise l'association résultat => images à afficher
		listeSpritesAffiches = new ArrayList<>();

		// All textures load here, during construction, so the MoteurGraphique passed in must
		// already be able to load assets and create sprites.
		creerLesSpritesIndicatifsChoc();
	}

	/**
	 * An indication equal to the current one (by equals) is ignored, so the running animations go
	 * on untouched. A new indication is shown only when nothing is displayed; replacing one needs
	 * masquerIndicationsChoc first.
	 */
	public void afficherIndicationsChoc(IndicationsChocOuRaccourci n)
	{
		IndicationsChocOuRaccourci p = indicationsChoc;

		if (p == null)		// s'il n'y avait pas d'indications affichées, on affiche le nouveau choc.
		{
			indicationsChoc = n;
			afficherIndicationsChoc();
		}
		else if (!p.equals(n))		// si l'indication est différente, on affiche un message d'erreur - ce cas ne doit pas arriver
		{
			// Both indications are saved with a millisecond timestamp as Crashlytics custom keys
			// before the throw, so the crash report holds the conflicting values.
			FirebaseCrashlytics.getInstance().setCustomKey(FIREBASE_CUSTOM_KEY_INDIC_CHOC_COURANT, Calendar.getInstance().getTimeInMillis() + " - " + indicationsChoc.toString());
			FirebaseCrashlytics.getInstance().setCustomKey(FIREBASE_CUSTOM_KEY_INDIC_NV_CHOC, Calendar.getInstance().getTimeInMillis() + " - " + n.toString() );
			throw new RuntimeException("GestionnaireSpritesIndicationsChoc::afficherIndicationsChoc() alors que des indic. différentes sont déjà affichées");
		}
	}

	/**
	 * Etat : indicationChoc à jour OU NULL
	 */
	public void masquerIndicationsChoc()
	{
		// Animations are cleared before hiding because the same sprite objects are reused later.
		// Otherwise the endless alpha animation would still be attached when a later display adds
		// a new one.
		for(SpriteSurPlateau spr : listeSpritesAffiches)
		{
			spr.clearAllAnimation();
			spr.setDisplayed(false);
		}
		// Resetting to null is what lets the next afficherIndicationsChoc call accept any
		// indication.
		indicationsChoc = null;
		listeSpritesAffiches.clear();
	}

	/**
	 * Crashlytics key names for the current and the rejected indication, used only in the conflict
	 * branch of afficherIndicationsChoc.
	 */
	private static final String FIREBASE_CUSTOM_KEY_INDIC_CHOC_COURANT = "GSIC_chocCourant";
	private static final String FIREBASE_CUSTOM_KEY_INDIC_NV_CHOC = "GSIC_NvChoc";

	/**
	 * Etat : indicationChoc à jour
	 */
	private void afficherIndicationsChoc()
	{
		// On commence par regrouper les cases choc
		// Une case contient plusieurs CaseEligibleChoc => une case liste correspond au même emplacement de case
		List<GroupeCasesEligiblesChoc> casesChoc = new ArrayList<>();
		// Linear grouping: each entry is compared with every group found so far. Groups keep the
		// order in which their cell first appears, and entries keep their order inside a group.
		for(CaseEligibleChocOuRaccourci caseEligibleRaccourci : indicationsChoc.getListeCasesEligibles())
		{
			boolean caseCoordExistante = false;
			GroupeCasesEligiblesChoc existe = null;
			for(GroupeCasesEligiblesChoc cas : casesChoc)
			{
				// Cells match through SPoint.equals on the stored coordinates of the first entry
				// seen for that cell.
				if (cas.caseChoc.equals(caseEligibleRaccourci.getCoordonneesCase())) {
					caseCoordExistante = true;
					existe = cas;
					break;
				}
			}
			if (!caseCoordExistante)
			{
				GroupeCasesEligiblesChoc newCase = new GroupeCasesEligiblesChoc();
				newCase.caseChoc = caseEligibleRaccourci.getCoordonneesCase();
				newCase.listeCasesEligiblesChoc = new ArrayList<>();
				newCase.listeCasesEligiblesChoc.add(caseEligibleRaccourci);

				casesChoc.add(newCase);
			}
			else
				existe.listeCasesEligiblesChoc.add(caseEligibleRaccourci);
		}

		// On affiche tous les groupes de une ou plusieurs cases choc/raccourci
		for (GroupeCasesEligiblesChoc grpe : casesChoc)
		{
			// A group always holds at least one entry, since it is created together with its first
			// entry.
			int nbrCasesEligibles = grpe.listeCasesEligiblesChoc.size();

			// Déterminer colonnes x lignes
			int nbrCasesEligiblesAuCarre = 1;
			// Finds the smallest grid side k with k*k >= n, trying values up to 5. For n=3, k goes
			// 1→2 (4 >= 3), giving a 2x2 grid. For n=25, k reaches 5. For n=26, k climbs to 6 and
			// the cap below sends it back to 1.
			while ((nbrCasesEligiblesAuCarre <= 5) && (nbrCasesEligiblesAuCarre*nbrCasesEligiblesAuCarre < nbrCasesEligibles))
				nbrCasesEligiblesAuCarre++;
			// Past 25 entries the grid falls back to a single full-size slot, so every indicator
			// of that cell is drawn at the same place.
			if (nbrCasesEligiblesAuCarre > 5)
			{
				// par défaut, 1x1
				nbrCasesEligiblesAuCarre = 1;
			}

			int colonne = 0;
			int ligne = 0;
			// Correspond à la zone de la sous-case où on placera le chiffre
			int sousCaseLargeur = MoteurGraphique.LARGEUR_CASE / nbrCasesEligiblesAuCarre;
			int sousCaseHauteur = MoteurGraphique.HAUTEUR_CASE / nbrCasesEligiblesAuCarre;
			// Petite marge entre le chiffre et les bords de la sous-case
			int sousCacheMargeX = (sousCaseLargeur - (SpritesUtils.TypeSprites.IndicationChoc1_Faible.getLargeur() / nbrCasesEligiblesAuCarre)) / 2;
			int sousCacheMargeY = (sousCaseHauteur - (SpritesUtils.TypeSprites.IndicationChoc1_Faible.getHauteur() / nbrCasesEligiblesAuCarre)) / 2;

			for(CaseEligibleChocOuRaccourci caseEligibleRaccourci : grpe.listeCasesEligiblesChoc)
			{
				// Récupérer le sprite associé à ce résultat
				int j = caseEligibleRaccourci.getResultatDeAssocie();
				// Only results 1 to 10 have an entry in the map. get returns null for any other
				// key.
				SpritesIndicatifsPourUnDe spritesAssoc = listeAssocResDeSpriteChoc.get(j);
				// Récup le sprite sélectionné
				SpriteSurPlateau sprite = spritesAssoc.recupererSpriteSelonDegre(caseEligibleRaccourci.getDegreImpactCase());
				sprite.setDisplayed(true);
				// Moves the sprite to the cell coordinates. Alpha is then forced back to opaque,
				// because a reused sprite may keep the value its previous alpha animation left.
				sprite.teleporter(caseEligibleRaccourci.getCoordonneesCase());
				sprite.setAlpha(255);
				// initialisation de l'échelle de l'indication selon le nombre de sous-cases
				final float echelleIndic = ((float)1)/nbrCasesEligiblesAuCarre;
				sprite.setEchelleAnimation(echelleIndic);

				// The zoom starts at 0 and targets the scale divided by the board zoom, the same
				// ratio that calculerPositionDesIndicationsALEcran applies through setScale.
				sprite.addAnimation(new SZoomAnimationCentree(0, echelleIndic/plateauDeJeu.getFacteurZoom(), 0.03f, sprite));

				// Calcul du delta XY
				if (nbrCasesEligiblesAuCarre > 1)
				{
					// The offset inside the cell is margin + column*sub-cell size. With k=2 and
					// three entries, the slots are (0,0), (1,0), then (0,1).
					sprite.setDeltaXY(sousCacheMargeX + colonne*sousCaseLargeur, sousCacheMargeY + ligne*sousCaseHauteur);
				}
				else sprite.resetDeltaXY();

				// pas de l'animation alpha calculé sur le nombre d'images par seconde
				int remplissageDicho = (int) (Math.floor((255F / ((1*plateauDeJeu.getCurrentFrameRate())))) + 1.0);
				// De 255 à 50
				NeverEndingAlphaAnimation alphaAnim = new NeverEndingAlphaAnimation(255, 50, remplissageDicho);
				alphaAnim.setDelay(1500);
				sprite.addAnimation(alphaAnim);

				// Recording the sprite here is the only way masquerIndicationsChoc and
				// calculerPositionDesIndicationsALEcran can reach it later.
				listeSpritesAffiches.add(sprite);

				// Slots fill row by row; the column wraps to 0 and the row advances once k columns
				// are used.
				colonne++;
				if (colonne == nbrCasesEligiblesAuCarre)
				{
					colonne = 0; ligne++;
				}
			}
		}
	}

	/**
	 * Does nothing while no indication is shown. Otherwise each displayed sprite is placed from
	 * the current scroll offset and zoom factor.
	 */
	public void calculerPositionDesIndicationsALEcran()
	{
		if (indicationsChoc != null) {
			SPoint r = plateauDeJeu.getReadOnlyBgScroll();
			for (SpriteSurPlateau s : listeSpritesAffiches) {
				s.calculerPositionALEcran(r.getX(), r.getY(), plateauDeJeu.getFacteurZoom());
				// The scale is divided by the board zoom, matching the target of the zoom
				// animation, so changes in the zoom factor are offset in each sprite's own scale.
				s.setScale( s.getEchelleAnimation() / plateauDeJeu.getFacteurZoom() ); // application de la valeur de zoom courante pendant l'anim et du zoom appliqué par défaut
			}
		}
	}

	/**
	 * initialiseation des images + sprites pour les choc
	 */
	private void creerLesSpritesIndicatifsChoc()
	{
		// Builds 40 sprites, four degrees for each die result from 1 to 10. Each texture is loaded
		// from "images/" plus the image name of its TypeSprites, and a failed load is reported
		// through fatalError.
		TypeSprites typSpr;

		// Déclaration
		GameTexture chocs1 = new GameTexture(plateauDeJeu);
		GameTexture chocs1b = new GameTexture(plateauDeJeu);
		GameTexture chocs1c = new GameTexture(plateauDeJeu);
		GameTexture chocs1d = new GameTexture(plateauDeJeu);

		GameTexture chocs2 = new GameTexture(plateauDeJeu);
		GameTexture chocs2b = new GameTexture(plateauDeJeu);
		GameTexture chocs2c = new GameTexture(plateauDeJeu);
		GameTexture chocs2d = new GameTexture(plateauDeJeu);

		GameTexture chocs3 = new GameTexture(plateauDeJeu);
		GameTexture chocs3b = new GameTexture(plateauDeJeu);
		GameTexture chocs3c = new GameTexture(plateauDeJeu);
		GameTexture chocs3d = new GameTexture(plateauDeJeu);

		GameTexture chocs4 = new GameTexture(plateauDeJeu);
		GameTexture chocs4b = new GameTexture(plateauDeJeu);
		GameTexture chocs4c = new GameTexture(plateauDeJeu);
		GameTexture chocs4d = new GameTexture(plateauDeJeu);

		GameTexture chocs5 = new GameTexture(plateauDeJeu);
		GameTexture chocs5b = new GameTexture(plateauDeJeu);
		GameTexture chocs5c = new GameTexture(plateauDeJeu);
		GameTexture chocs5d = new GameTexture(plateauDeJeu);

		GameTexture chocs6 = new GameTexture(plateauDeJeu);
		GameTexture chocs6b = new GameTexture(plateauDeJeu);
		GameTexture chocs6c = new GameTexture(plateauDeJeu);
		GameTexture chocs6d = new GameTexture(plateauDeJeu);

		GameTexture chocs7 = new GameTexture(plateauDeJeu);
		GameTexture chocs7b = new GameTexture(plateauDeJeu);
		GameTexture chocs7c = new GameTexture(plateauDeJeu);
		GameTexture chocs7d = new GameTexture(plateauDeJeu);

		GameTexture chocs8 = new GameTexture(plateauDeJeu);
		GameTexture chocs8b = new GameTexture(plateauDeJeu);
		GameTexture chocs8c = new GameTexture(plateauDeJeu);
		GameTexture chocs8d = new GameTexture(plateauDeJeu);

		GameTexture chocs9 = new GameTexture(plateauDeJeu);
		GameTexture chocs9b = new GameTexture(plateauDeJeu);
		GameTexture chocs9c = new GameTexture(plateauDeJeu);
		GameTexture chocs9d = new GameTexture(plateauDeJeu);

		GameTexture chocs10 = new GameTexture(plateauDeJeu);
		GameTexture chocs10b = new GameTexture(plateauDeJeu);
		GameTexture chocs10c = new GameTexture(plateauDeJeu);
		GameTexture chocs10d = new GameTexture(plateauDeJeu);

		// Common prefix of the asset paths; each TypeSprites supplies the rest through
		// getImgAssociee.
		final String prefixPartielDossier = "images/";

		// résultat de dé 1
		SpritesIndicatifsPourUnDe spritesIndDe = new SpritesIndicatifsPourUnDe();
		typSpr = TypeSprites.IndicationChoc1_Faible;
		if (!chocs1.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreFaible = creerSpriteChoc(typSpr, chocs1);

		typSpr = TypeSprites.IndicationChoc1_Intermediaire;
		if (!chocs1b.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreIntermediaire = creerSpriteChoc(typSpr, chocs1b);

		typSpr = TypeSprites.IndicationChoc1_Important;
		if (!chocs1c.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreImportant = creerSpriteChoc(typSpr, chocs1c);

		typSpr = TypeSprites.IndicationChoc1_Maximal;
		if (!chocs1d.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreMaximal = creerSpriteChoc(typSpr, chocs1d);

		// Key 1 matches a getResultatDeAssocie value of 1 in afficherIndicationsChoc. The later
		// blocks repeat the pattern for keys 2 to 10.
		listeAssocResDeSpriteChoc.put(1, spritesIndDe);

		// résultat de dé 2
		spritesIndDe = new SpritesIndicatifsPourUnDe();
		typSpr = TypeSprites.IndicationChoc2_Faible;
		if (!chocs2.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreFaible = creerSpriteChoc(typSpr, chocs2);

		typSpr = TypeSprites.IndicationChoc2_Intermediaire;
		if (!chocs2b.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreIntermediaire = creerSpriteChoc(typSpr, chocs2b);

		typSpr = TypeSprites.IndicationChoc2_Important;
		if (!chocs2c.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreImportant = creerSpriteChoc(typSpr, chocs2c);

		typSpr = TypeSprites.IndicationChoc2_Maximal;
		if (!chocs2d.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreMaximal = creerSpriteChoc(typSpr, chocs2d);

		listeAssocResDeSpriteChoc.put(2, spritesIndDe);

		// résultat de dé 3
		spritesIndDe = new SpritesIndicatifsPourUnDe();
		typSpr = TypeSprites.IndicationChoc3_Faible;
		if (!chocs3.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreFaible = creerSpriteChoc(typSpr, chocs3);

		typSpr = TypeSprites.IndicationChoc3_Intermediaire;
		if (!chocs3b.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreIntermediaire = creerSpriteChoc(typSpr, chocs3b);

		typSpr = TypeSprites.IndicationChoc3_Important;
		if (!chocs3c.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreImportant = creerSpriteChoc(typSpr, chocs3c);

		typSpr = TypeSprites.IndicationChoc3_Maximal;
		if (!chocs3d.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreMaximal = creerSpriteChoc(typSpr, chocs3d);

		listeAssocResDeSpriteChoc.put(3, spritesIndDe);


		// résultat de dé 4
		spritesIndDe = new SpritesIndicatifsPourUnDe();
		typSpr = TypeSprites.IndicationChoc4_Faible;
		if (!chocs4.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreFaible = creerSpriteChoc(typSpr, chocs4);

		typSpr = TypeSprites.IndicationChoc4_Intermediaire;
		if (!chocs4b.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreIntermediaire = creerSpriteChoc(typSpr, chocs4b);

		typSpr = TypeSprites.IndicationChoc4_Important;
		if (!chocs4c.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreImportant = creerSpriteChoc(typSpr, chocs4c);

		typSpr = TypeSprites.IndicationChoc4_Maximal;
		if (!chocs4d.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreMaximal = creerSpriteChoc(typSpr, chocs4d);

		listeAssocResDeSpriteChoc.put(4, spritesIndDe);


		// résultat de dé 5
		spritesIndDe = new SpritesIndicatifsPourUnDe();
		typSpr = TypeSprites.IndicationChoc5_Faible;
		if (!chocs5.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreFaible = creerSpriteChoc(typSpr, chocs5);

		typSpr = TypeSprites.IndicationChoc5_Intermediaire;
		if (!chocs5b.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreIntermediaire = creerSpriteChoc(typSpr, chocs5b);

		typSpr = TypeSprites.IndicationChoc5_Important;
		if (!chocs5c.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreImportant = creerSpriteChoc(typSpr, chocs5c);

		typSpr = TypeSprites.IndicationChoc5_Maximal;
		if (!chocs5d.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreMaximal = creerSpriteChoc(typSpr, chocs5d);

		listeAssocResDeSpriteChoc.put(5, spritesIndDe);


		// résultat de dé 6
		spritesIndDe = new SpritesIndicatifsPourUnDe();
		typSpr = TypeSprites.IndicationChoc6_Faible;
		if (!chocs6.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreFaible = creerSpriteChoc(typSpr, chocs6);

		typSpr = TypeSprites.IndicationChoc6_Intermediaire;
		if (!chocs6b.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreIntermediaire = creerSpriteChoc(typSpr, chocs6b);

		typSpr = TypeSprites.IndicationChoc6_Important;
		if (!chocs6c.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreImportant = creerSpriteChoc(typSpr, chocs6c);

		typSpr = TypeSprites.IndicationChoc6_Maximal;
		if (!chocs6d.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreMaximal = creerSpriteChoc(typSpr, chocs6d);

		listeAssocResDeSpriteChoc.put(6, spritesIndDe);


		// résultat de dé 7
		spritesIndDe = new SpritesIndicatifsPourUnDe();
		typSpr = TypeSprites.IndicationChoc7_Faible;
		if (!chocs7.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreFaible = creerSpriteChoc(typSpr, chocs7);

		typSpr = TypeSprites.IndicationChoc7_Intermediaire;
		if (!chocs7b.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreIntermediaire = creerSpriteChoc(typSpr, chocs7b);

		typSpr = TypeSprites.IndicationChoc7_Important;
		if (!chocs7c.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreImportant = creerSpriteChoc(typSpr, chocs7c);

		typSpr = TypeSprites.IndicationChoc7_Maximal;
		if (!chocs7d.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreMaximal = creerSpriteChoc(typSpr, chocs7d);

		listeAssocResDeSpriteChoc.put(7, spritesIndDe);


		// résultat de dé 8
		spritesIndDe = new SpritesIndicatifsPourUnDe();
		typSpr = TypeSprites.IndicationChoc8_Faible;
		if (!chocs8.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreFaible = creerSpriteChoc(typSpr, chocs8);

		typSpr = TypeSprites.IndicationChoc8_Intermediaire;
		if (!chocs8b.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreIntermediaire = creerSpriteChoc(typSpr, chocs8b);

		typSpr = TypeSprites.IndicationChoc8_Important;
		if (!chocs8c.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreImportant = creerSpriteChoc(typSpr, chocs8c);

		typSpr = TypeSprites.IndicationChoc8_Maximal;
		if (!chocs8d.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreMaximal = creerSpriteChoc(typSpr, chocs8d);

		listeAssocResDeSpriteChoc.put(8, spritesIndDe);


		// résultat de dé 9
		spritesIndDe = new SpritesIndicatifsPourUnDe();
		typSpr = TypeSprites.IndicationChoc9_Faible;
		if (!chocs9.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreFaible = creerSpriteChoc(typSpr, chocs9);

		typSpr = TypeSprites.IndicationChoc9_Intermediaire;
		if (!chocs9b.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreIntermediaire = creerSpriteChoc(typSpr, chocs9b);

		typSpr = TypeSprites.IndicationChoc9_Important;
		if (!chocs9c.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreImportant = creerSpriteChoc(typSpr, chocs9c);

		typSpr = TypeSprites.IndicationChoc9_Maximal;
		if (!chocs9d.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreMaximal = creerSpriteChoc(typSpr, chocs9d);

		listeAssocResDeSpriteChoc.put(9, spritesIndDe);


		// résultat de dé 10
		spritesIndDe = new SpritesIndicatifsPourUnDe();
		typSpr = TypeSprites.IndicationChoc10_Faible;
		if (!chocs10.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreFaible = creerSpriteChoc(typSpr, chocs10);

		typSpr = TypeSprites.IndicationChoc10_Intermediaire;
		if (!chocs10b.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreIntermediaire = creerSpriteChoc(typSpr, chocs10b);

		typSpr = TypeSprites.IndicationChoc10_Important;
		if (!chocs10c.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreImportant = creerSpriteChoc(typSpr, chocs10c);

		typSpr = TypeSprites.IndicationChoc10_Maximal;
		if (!chocs10d.loadFromAsset(prefixPartielDossier + typSpr.getImgAssociee()))
			plateauDeJeu.fatalError("Error loading sprite");
		spritesIndDe.spriteDegreMaximal = creerSpriteChoc(typSpr, chocs10d);

		// Key 10 is the last entry; no key exists above it or below 1.
		listeAssocResDeSpriteChoc.put(10, spritesIndDe);
	}

	/**
	 * Each sprite is created with id -1, a COMMON frame type and the HautBas display layer, and
	 * stays hidden until afficherIndicationsChoc shows it.
	 */
	private SpriteSurPlateau creerSpriteChoc(TypeSprites typ, GameTexture textureSprite)
	{
		SpriteSurPlateau spr = plateauDeJeu.creerSpriteSurPlateau(-1, FrameType.COMMON, typ, textureSprite, SSprite.CoucheAffichage.HautBas);
		spr.setDisplayed(false);

		return spr;
	}
	
	/**
	 * The four sprites of one die result, one per impact degree, all built in
	 * creerLesSpritesIndicatifsChoc.
	 */
	private static class SpritesIndicatifsPourUnDe
	{
		public SpriteSurPlateau spriteDegreFaible;
		public SpriteSurPlateau spriteDegreImportant;
		public SpriteSurPlateau spriteDegreIntermediaire;
		public SpriteSurPlateau spriteDegreMaximal;
		
		public SpriteSurPlateau recupererSpriteSelonDegre(DegreImpact degre) {
			// PositifFaible and PositifFort share the Faible sprite. Any degree without a case
			// here falls through to null, and a null degree makes the switch throw
			// NullPointerException.
			switch (degre) {
			case Faible:
			case PositifFaible:
			case PositifFort:
				return spriteDegreFaible;
			case Important:
				return spriteDegreImportant;
			case Intermediaire:
				return spriteDegreIntermediaire;
			case Maximal:
				return spriteDegreMaximal;
			}
			return null;
		}
	}

	/**
	 * One board cell and every eligible entry found at its coordinates, built in
	 * afficherIndicationsChoc to share that cell as a grid.
	 */
	private static class GroupeCasesEligiblesChoc {
		SPoint caseChoc;
		List<CaseEligibleChocOuRaccourci> listeCasesEligiblesChoc;
	}
}
