/*
 * Shows the contextual console panel that explains one board obstacle: an icon, a title, one to
 * three pages of explanation sprites with text drawn over them, and longer help lines sent to the
 * informative console when a sprite is tapped. afficher stores the incoming InfosContextuelles,
 * goes back to page 1 and calls majAffichage. majAffichage reads the obstacle id and the trap
 * flags from fixed positions of the information list, resets every sprite whose key starts with
 * "obstacle", shows the ones that apply and sets the page count. draw then prints texts from the
 * fields majAffichage left behind, at offsets that init computed from the trap page sprite's size.
 * A tap takes two frames: clicCorpsContexte only records the tapped sprite in typeClicATraiter,
 * and the next update turns that record into numbered string resources sent to the console.
 */
package com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle;

import android.graphics.Canvas;
import android.graphics.Color;
import android.renderscript.Float2;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.TypeObstacle;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles;
import com.alvabex.fantasyracing.moteurgraphique.contexte.AbstractContexteConsoleContextuelle;
import com.alvabex.fantasyracing.moteurgraphique.contexte.SpriteContexte;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.jalnoza.justweengine.engine.GameTextPrinter;
import com.jalnoza.justweengine.engine.GameTexture;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContexteDetailsObstacle extends AbstractContexteConsoleContextuelle
{
	/**FIELDS**/
	private Integer idObstacle;
	/**
	 * Holds the icons loaded by chargerTextures. Each obstacle id keys its own icon, and the
	 * infected trap icon is stored under the trap id times 100, so both kinds fit in one map
	 * without a separate field.
	 */
	private final Map<Integer, GameTexture> mapIdObstacleTextures = new HashMap<>();
	private String piegeInfecte;
	private String piegeInfecteDejaSubi;
	private String piegePosePar;
	private String piegeDesamorcable;
	private String piegeDesamorcableProbaSucces;
	private String piegeDesamorcableSiEchec;
	/**
	 * Copied from information field 6 on each majAffichage, and read by draw to decide whether the
	 * infection text is printed.
	 */
	private boolean piegeEstInfecte = false;
	/**
	 * Page on which draw prints the infection text: 3 when the defusing page takes page 1,
	 * otherwise 2.
	 */
	private int indexPageInfoInfecte = 2;
	/**
	 * Page count for every non-trap obstacle; the trap computes its own count in majAffichage. Any
	 * non-trap id that reaches majAffichage needs an entry here, because a missing key gives null
	 * and fails when unboxed into nbPages.
	 */
	private static final java.util.Map<Integer, Integer> mapIdObstcaleNbPages;
	/**
	 * Records that the sprite shifts for the defusing page were applied, so the reverse shifts run
	 * only once when a later trap comes without the defusing rule.
	 */
	private boolean spritePiegeEnPage2 = false;
	private GameTexture texturePiegeInfecteSubi;
	private GameTexture texturePiegeInfecteNonSubi;
	
	private String desamorcage;
	/**
	 * Larger of information fields 10 and 11. Only meaningful while desamorcage is non-null, and
	 * printed as an int percentage by draw.
	 */
	private long probaDesamorcage;
	/**
	 * Left at null when field 4 is -1, which stops draw from printing the "placed by" lines.
	 */
	private String nomDetenteurPiege;
	private GameTexture textureDesamorcagePositif;
	private GameTexture textureDesamorcageNegatif;
	/**
	 * Copied from information field 13 for an infected trap; it chooses both the texture and the
	 * text on the infection page and the message prefix in update.
	 */
	private boolean infectionDejaSubie;
	InfosContextuelles.TypeInformationsContextuelle typeInformationsContextuelle;

	/**
	 * Static, so every instance shares these texts; init fills them the first time it runs and
	 * later instances reuse them.
	 */
	private static String TXT_DESAMORCAGE = null;
	private static String TXT_ECHEC_DESAMORCAGE_PETIT_CHOC = null;
	private static String TXT_ECHEC_DESAMORCAGE_GROS_CHOC = null;
	
	static
	{
		// Rocher gets 3 pages, Trou and Mur 2, and the shortcut, the four ice directions and
		// Crotte 1. The map is wrapped unmodifiable so no instance can change the shared counts.
		Map<Integer, Integer> mapIdObstacleTypeSpritesTmp = new HashMap<>();
		mapIdObstacleTypeSpritesTmp.put(TypeObstacle.NomObstacle.Rocher.getId(), 3);
		mapIdObstacleTypeSpritesTmp.put(TypeObstacle.NomObstacle.Trou.getId(), 2);
		mapIdObstacleTypeSpritesTmp.put(TypeObstacle.NomObstacle.Mur.getId(), 2);
		mapIdObstacleTypeSpritesTmp.put(TypeObstacle.NomObstacle.Raccourci.getId(), 1);
		mapIdObstacleTypeSpritesTmp.put(TypeObstacle.NomObstacle.VerglasHaut.getId(), 1);
		mapIdObstacleTypeSpritesTmp.put(TypeObstacle.NomObstacle.VerglasBas.getId(), 1);
		mapIdObstacleTypeSpritesTmp.put(TypeObstacle.NomObstacle.VerglasGauche.getId(), 1);
		mapIdObstacleTypeSpritesTmp.put(TypeObstacle.NomObstacle.VerglasDroite.getId(), 1);
		mapIdObstacleTypeSpritesTmp.put(TypeObstacle.NomObstacle.Crotte.getId(), 1);
		mapIdObstcaleNbPages = Collections.unmodifiableMap(mapIdObstacleTypeSpritesTmp);
	}	
	
	/**CONSTRUCTORS**/
	public ContexteDetailsObstacle(ConsoleContextuelle console, Canvas canvas, InfosContextuelles.TypeInformationsContextuelle typeInfosContextuelles)
	{
		super(console, canvas);
		// Kept only to be handed back by getTypeContenu, so one class can serve whichever content
		// type the console registers it under.
		this.typeInformationsContextuelle = typeInfosContextuelles;
	}
	
	/**METHODS**/
	@Override
	public void init(ConsoleContextuelle consoleContextuelle) 
	{
		// Runs first because the code below reads spritesContexte, which has to be filled by then:
		// the lookup of "obstacle_1_p1" fails if the layout has no such sprite.
		super.init(consoleContextuelle);
		
		piegePosePar = getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.piege_pose_par);
		piegeInfecte = getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.contexte_details_obstacle_piege_infecte);
		piegeInfecteDejaSubi = getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.contexte_details_obstacle_piege_infecte_infection_deja_subie);
		piegeDesamorcable = getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.contexte_details_obstacle_piege_desamorcable);
		piegeDesamorcableProbaSucces = getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.contexte_details_obstacle_piege_desamorcable_succes);
		piegeDesamorcableSiEchec = getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.contexte_details_obstacle_piege_desamorcable_siechec);
		// Cleared here and set again in majAffichage only when the trap's defusing rule applies,
		// so draw prints no defusing lines before that.
		desamorcage = null;
		
		// Only the first of the three static texts is checked, since all three are always assigned
		// together in this block.
		if(TXT_ECHEC_DESAMORCAGE_PETIT_CHOC == null)
		{
			TXT_ECHEC_DESAMORCAGE_PETIT_CHOC = consoleContextuelle.moteurGraphique.getResources().getString(R.string.contexte_details_piege_desamorcage_petitchoc);
			TXT_ECHEC_DESAMORCAGE_GROS_CHOC = consoleContextuelle.moteurGraphique.getResources().getString(R.string.contexte_details_piege_desamorcage_groschoc);
			// The defusing label gets " :" appended once here, so majAffichage can copy it as is.
			TXT_DESAMORCAGE = consoleContextuelle.moteurGraphique.getResources().getString(R.string.regle_spe_desamorcage_nom_nohtml) + " :";
		}
		
		// Every text position below is a fraction of this sprite's size, so the layout scales with
		// the image. Text for the shortcut page is also placed from these sizes, although it is
		// drawn over the shortcut sprite.
		SSprite spritePiege1Page = spritesContexte.get("obstacle_1_p1").getSprite();
		
		// For a sprite 300 px wide and 200 px high, the holder name starts at (144, 110) and may
		// take round(300 × 0.43) = 129 px.
		posTxtNomDetenteur = new Float2(spritePiege1Page.getWidth() * 0.48f, spritePiege1Page.getHeight() * 0.55f);
		maxWidthNomDetenteur = Math.round(spritePiege1Page.getWidth() * 0.43f);
		posTxtPosePar = new Float2(spritePiege1Page.getWidth() * 0.02f, spritePiege1Page.getHeight() * 0.55f);
		maxWidthPosePar = Math.round(spritePiege1Page.getWidth() * 0.45f);
		posTxtInfecte = new Float2(spritePiege1Page.getWidth() * 0.05f, spritePiege1Page.getHeight() * 0.58f);
		maxWidthInfecte = Math.round(spritePiege1Page.getWidth() * 0.90f);
		// Same anchor and width as the infection text above. draw later moves each x on its own to
		// center its text, so the two fields must stay separate.
		posTxtInfecteDejaSubi = new Float2(spritePiege1Page.getWidth() * 0.05f, spritePiege1Page.getHeight() * 0.58f);
		maxWidthInfecteDejaSubi = Math.round(spritePiege1Page.getWidth() * 0.90f);
		
		posTxtDesamorcageL1 = new Float2(spritePiege1Page.getWidth() * 0.33f, spritePiege1Page.getHeight() * 0.2166f);
		maxWidthDesamorcageL1 = Math.round(spritePiege1Page.getWidth() * 0.69f);
		posTxtDesamorcageL2 = new Float2(spritePiege1Page.getWidth() * 0.26f, spritePiege1Page.getHeight() * 0.37f);
		maxWidthDesamorcageL2 = Math.round(spritePiege1Page.getWidth() * 0.72f);
		posTxtDesamorcageL3 = new Float2(spritePiege1Page.getWidth() * 0.05f, spritePiege1Page.getHeight() * 0.563f);
		maxWidthDesamorcageL3 = Math.round(spritePiege1Page.getWidth() * 0.9f);

		posTxtRaccourciProbaEchec = new Float2(spritePiege1Page.getWidth() * 0.4767f, spritePiege1Page.getHeight() * 0.3033f);
		// These four widths come from the height rather than the width; a 200 px high sprite gives
		// 40 px for each shortcut figure.
		maxWidthRaccourciProbaMin = Math.round(spritePiege1Page.getHeight() * 0.2f);
		posTxtRaccourciProbaReussite = new Float2(spritePiege1Page.getWidth() * 0.760f, spritePiege1Page.getHeight() * 0.5467f);
		maxWidthRaccourciProbaMax = Math.round(spritePiege1Page.getHeight() * 0.2f);
		posTxtRaccourciDetailsPositifs = new Float2(spritePiege1Page.getWidth() * 0.50f, spritePiege1Page.getHeight() * 0.5367f);
		maxWidthRaccourciDetailsPositifs = Math.round(spritePiege1Page.getHeight() * 0.2f);
		posTxtRaccourciDetailsNegatifs = new Float2(spritePiege1Page.getWidth() * 0.7367f, spritePiege1Page.getHeight() * 0.2933f);
		maxWidthRaccourciDetailsNegatifs = Math.round(spritePiege1Page.getHeight() * 0.2f);
		
		deltaYPoseParPageDesamorcage = spritePiege1Page.getHeight() * 0.06f;
	}
	
	@Override
	protected ActionDoubleClic actionDoubleClic()
	{
		// A double tap closes the panel; doubleClicCorpsContexte below also hides the current
		// information.
		return ActionDoubleClic.FermerContexte;
	}
	
	@Override
	protected List<String> getListeFichiersJsons()
	{
		// The parent's list is changed in place, so it must be mutable. The obstacle layout goes
		// first and the navigation bar last.
		List<String> listeFichiersLayouts = super.getListeFichiersJsons();
		listeFichiersLayouts.add(0, "layouts/contexte_obstacles.json");
		listeFichiersLayouts.add("layouts/contexte_nav_bar.json");
		return listeFichiersLayouts;
	}
	
	@Override
	protected void chargerTextures() 
	{
		// Each texture is built against the graphics engine, loaded from "images/" plus the asset
		// name its sprite type gives, and reported through fatalError if loading returns false.
		GameTexture texturePiege1Page = new GameTexture(getConsoleContextuelle().moteurGraphique);
		if (!texturePiege1Page.loadFromAsset("images/" + SpritesUtils.TypeSprites.IconeObsFenContext_Piege.getImgAssociee()))
			getConsoleContextuelle().moteurGraphique.fatalError("Error loading sprite");
		mapIdObstacleTextures.put(TypeObstacle.NomObstacle.Piege.getId(), texturePiege1Page);
		
		GameTexture texturePiegeInfecte = new GameTexture(getConsoleContextuelle().moteurGraphique);
		if (!texturePiegeInfecte.loadFromAsset("images/" + SpritesUtils.TypeSprites.IconeObsFenContext_PiegeInfecte.getImgAssociee()))
			getConsoleContextuelle().moteurGraphique.fatalError("Error loading sprite");
		// Infected trap icon, stored under the multiplied key that majAffichage uses again: an id
		// of 7 would be stored under 700.
		mapIdObstacleTextures.put(TypeObstacle.NomObstacle.Piege.getId() * 100, texturePiegeInfecte);
		
		GameTexture textureCrotte = new GameTexture(getConsoleContextuelle().moteurGraphique);
		if (!textureCrotte.loadFromAsset("images/" + SpritesUtils.TypeSprites.IconeObsFenContext_Crotte.getImgAssociee()))
			getConsoleContextuelle().moteurGraphique.fatalError("Error loading sprite");
		mapIdObstacleTextures.put(TypeObstacle.NomObstacle.Crotte.getId(), textureCrotte);
		
		GameTexture textureMur = new GameTexture(getConsoleContextuelle().moteurGraphique);
		if (!textureMur.loadFromAsset("images/" + SpritesUtils.TypeSprites.IconeObsFenContext_Mur.getImgAssociee()))
			getConsoleContextuelle().moteurGraphique.fatalError("Error loading sprite");
		mapIdObstacleTextures.put(TypeObstacle.NomObstacle.Mur.getId(), textureMur);
		
		GameTexture textureRocher = new GameTexture(getConsoleContextuelle().moteurGraphique);
		if (!textureRocher.loadFromAsset("images/" + SpritesUtils.TypeSprites.IconeObsFenContext_Rocher.getImgAssociee()))
			getConsoleContextuelle().moteurGraphique.fatalError("Error loading sprite");
		mapIdObstacleTextures.put(TypeObstacle.NomObstacle.Rocher.getId(), textureRocher);
		
		GameTexture textureTrou = new GameTexture(getConsoleContextuelle().moteurGraphique);
		if (!textureTrou.loadFromAsset("images/" + SpritesUtils.TypeSprites.IconeObsFenContext_Trou.getImgAssociee()))
			getConsoleContextuelle().moteurGraphique.fatalError("Error loading sprite");
		mapIdObstacleTextures.put(TypeObstacle.NomObstacle.Trou.getId(), textureTrou);
		
		GameTexture textureVerglasBas = new GameTexture(getConsoleContextuelle().moteurGraphique);
		if (!textureVerglasBas.loadFromAsset("images/" + SpritesUtils.TypeSprites.IconeObsFenContext_VerglasBas.getImgAssociee()))
			getConsoleContextuelle().moteurGraphique.fatalError("Error loading sprite");
		mapIdObstacleTextures.put(TypeObstacle.NomObstacle.VerglasBas.getId(), textureVerglasBas);
		
		GameTexture textureVerglasHaut = new GameTexture(getConsoleContextuelle().moteurGraphique);
		if (!textureVerglasHaut.loadFromAsset("images/" + SpritesUtils.TypeSprites.IconeObsFenContext_VerglasHaut.getImgAssociee()))
			getConsoleContextuelle().moteurGraphique.fatalError("Error loading sprite");
		mapIdObstacleTextures.put(TypeObstacle.NomObstacle.VerglasHaut.getId(), textureVerglasHaut);
		
		GameTexture textureVerglasGauche = new GameTexture(getConsoleContextuelle().moteurGraphique);
		if (!textureVerglasGauche.loadFromAsset("images/" + SpritesUtils.TypeSprites.IconeObsFenContext_VerglasGche.getImgAssociee()))
			getConsoleContextuelle().moteurGraphique.fatalError("Error loading sprite");
		mapIdObstacleTextures.put(TypeObstacle.NomObstacle.VerglasGauche.getId(), textureVerglasGauche);
		
		GameTexture textureVerglasDroite = new GameTexture(getConsoleContextuelle().moteurGraphique);
		if (!textureVerglasDroite.loadFromAsset("images/" + SpritesUtils.TypeSprites.IconeObsFenContext_VerglasDrte.getImgAssociee()))
			getConsoleContextuelle().moteurGraphique.fatalError("Error loading sprite");
		mapIdObstacleTextures.put(TypeObstacle.NomObstacle.VerglasDroite.getId(), textureVerglasDroite);
		
		GameTexture textureRaccourci = new GameTexture(getConsoleContextuelle().moteurGraphique);
		if (!textureRaccourci.loadFromAsset("images/" + SpritesUtils.TypeSprites.IconeObsFenContext_Raccourci.getImgAssociee()))
			getConsoleContextuelle().moteurGraphique.fatalError("Error loading sprite");
		mapIdObstacleTextures.put(TypeObstacle.NomObstacle.Raccourci.getId(), textureRaccourci);
		
		// The two defusing textures are swapped onto the defusing sprite by majAffichage,
		// depending on whether probaDesamorcage passes 50.
		textureDesamorcagePositif = new GameTexture(getConsoleContextuelle().moteurGraphique);
		if (!textureDesamorcagePositif.loadFromAsset("images/" + SpritesUtils.TypeSprites.DetailsDesamorcage.getImgAssociee()))
			getConsoleContextuelle().moteurGraphique.fatalError("Error loading sprite");
		
		textureDesamorcageNegatif = new GameTexture(getConsoleContextuelle().moteurGraphique);
		if (!textureDesamorcageNegatif.loadFromAsset("images/" + SpritesUtils.TypeSprites.DetailsDesamorcageNegatif.getImgAssociee()))
			getConsoleContextuelle().moteurGraphique.fatalError("Error loading sprite");
		
		// These two textures are swapped onto the infected-trap page sprite according to
		// information field 13.
		texturePiegeInfecteSubi = new GameTexture(getConsoleContextuelle().moteurGraphique);
		if (!texturePiegeInfecteSubi.loadFromAsset("images/" + SpritesUtils.TypeSprites.DetailsPiegeInfecte.getImgAssociee()))
			getConsoleContextuelle().moteurGraphique.fatalError("Error loading sprite");
		
		texturePiegeInfecteNonSubi = new GameTexture(getConsoleContextuelle().moteurGraphique);
		if (!texturePiegeInfecteNonSubi.loadFromAsset("images/" + SpritesUtils.TypeSprites.DetailsPiegeInfecteNonSubi.getImgAssociee()))
			getConsoleContextuelle().moteurGraphique.fatalError("Error loading sprite");
	}
	
	@Override
	public void afficher(InfosContextuelles infos) 
	{
		// The parent stores infos first, so the getInfosContextuelles calls in majAffichage read
		// this display's data.
		super.afficher(infos);
		// Each new display opens on page 1, whatever page the previous obstacle was left on.
		indexPageAffichee = 1;
		majAffichage();
		
		// Called after majAffichage, so the visibility flags and page count it sets are in place
		// for the page switch.
		majSpritesSurChgtPage();
	}
	
	private void majAffichage()
	{
		// Field 0 holds the obstacle id as a Long: the cast fails on any other type, and
		// Math.toIntExact throws ArithmeticException if the value is outside the int range.
		idObstacle = new Integer(Math.toIntExact((long)getInfosContextuelles().getListeInformations().get(0)));
		
		//Mise à jour icone obstacle associé
		GameTexture texture = mapIdObstacleTextures.get(idObstacle);
		// An id with no stored icon leaves the icon sprite with whatever texture it already had.
		if(texture != null)
		{
			spritesContexte.get("iconeObstacle").getSprite().setTexture(texture);
		}
		
		//Masquage préliminaire de tous les sprites d'obstacles dans le contexte
		for(String spriteName : spritesContexte.keySet())
		{
			// Every key with this prefix is reset, including the trap sub-sprites and the clover
			// icon, so flags set for an earlier obstacle cannot carry over; the code below only
			// turns flags back on.
			if(spriteName.startsWith("obstacle"))
			{
				spritesContexte.get(spriteName).setAfficheDsContexte(false);
			}
		}
		
		// Keys are built from the id, so an obstacle with fewer pages simply gets null for the
		// missing ones; only the non-trap branch uses them.
		SpriteContexte spriteP1 = spritesContexte.get("obstacle_" + idObstacle + "_p1");
		SpriteContexte spriteP2 = spritesContexte.get("obstacle_" + idObstacle + "_p2");
		SpriteContexte spriteP3 = spritesContexte.get("obstacle_" + idObstacle + "_p3");
		int nbPages;
		
		// The trap builds its pages from the information list, while every other obstacle takes a
		// fixed page count from mapIdObstcaleNbPages.
		if (idObstacle == TypeObstacle.NomObstacle.Piege.getId())
		{
			SpriteContexte spritePiege1PageDetenteur = spritesContexte.get("obstacle_1_p1_detenteur");
			SpriteContexte spritePiege1Page = spritesContexte.get("obstacle_1_p1");
			SpriteContexte spritePiege1PageSautTour = spritesContexte.get("obstacle_1_p1_non_subi");
			SpriteContexte spritePiege1PageDesamorcage = spritesContexte.get("obstacle_1_p1_desamorcage");
			SpriteContexte spritePiege2PageInfecte = spritesContexte.get("obstacle_1_p2_infecte");
			SpriteContexte spriteTrefle = spritesContexte.get("obstacle_1_icone_trefle");
			
			// Shown by default; the branch for a trap seen on the previous turn swaps it for the
			// "non subi" sprite.
			spritePiege1Page.setAfficheDsContexte(true);
			
	    	//Information de désamorçage
	    	int nbPagesShift = 0;
	    	// Field 9 equal to 1 turns on the defusing page, and any other value turns it off.
	    	int regleDesamorcage = (long)getInfosContextuelles().getListeInformations().get(9) == 1 ? 1 : 0;
	    	desamorcage = null;
	    	probaDesamorcage = 0;
	    	infectionDejaSubie = false;
			if(regleDesamorcage == 1)
			{
				nbPagesShift++;
	    		desamorcage = TXT_DESAMORCAGE;
	    		// The displayed chance is the larger of fields 10 and 11: fields 40 and 65 show
	    		// 65, and because field 11 is above 0 the clover icon is shown as well.
	    		probaDesamorcage = Math.max((long)getInfosContextuelles().getListeInformations().get(10), (long)getInfosContextuelles().getListeInformations().get(11));
	    		if ((long)getInfosContextuelles().getListeInformations().get(11) > 0) 
	    			spriteTrefle.setAfficheDsContexte(true);
	    		
	    		// A chance strictly above 50 selects the positive texture, so exactly 50 shows the
	    		// negative one.
	    		if(probaDesamorcage > 50)
	    			spritePiege1PageDesamorcage.getSprite().setTexture(textureDesamorcagePositif);
	    		else
	    			spritePiege1PageDesamorcage.getSprite().setTexture(textureDesamorcageNegatif);
	    		spritePiege1PageDesamorcage.setAfficheDsContexte(true);
	    		
	    		int nbPagesDsSprite = 2;
	    		// Moves sprite 239 with the page pair (1, 2), since page 1 now holds the defusing
	    		// details.
	    		changerSpriteDePage(239L, 1, nbPagesDsSprite);
	    		spritePiegeEnPage2 = true;
			}
			else
			{
				// When the previous trap had the rule and this one does not, sprites 239 and 574
				// are both given the reverse pair (2, 1). The flag is cleared first so this runs
				// once.
				if(spritePiegeEnPage2)
				{
					spritePiegeEnPage2 = false;
					changerSpriteDePage(239L, 2, 1);
					changerSpriteDePage(574L, 2, 1);
				}
			}
	    	
	    	//Information de nom de détenteur du piège
	    	long idDetenteurPiege = (long) getInfosContextuelles().getListeInformations().get(4);
	    	long idMoi = (long) getInfosContextuelles().getListeInformations().get(5);
	    	// Field 12 equal to 1 marks a trap seen on the previous turn; this switches which
	    	// page-1 sprite is shown.
	    	boolean piegeVuAuTourPrecedent = (long)getInfosContextuelles().getListeInformations().get(12) == 1;
	    	// A holder id of -1 means no known holder, and the name is cleared.
	    	if(idDetenteurPiege != -1)
	    	{
	    		// Linear search by player id. If no player matches, nomDetenteurPiege keeps the
	    		// value it had before.
	    		for(Joueur j : getConsoleContextuelle().moteurGraphique.recupererListeJoueurs())
	    		{
	    			if(j.getId() == idDetenteurPiege)
	    			{
	    				nomDetenteurPiege = j.getNom();
	    				break;
	    			}
	    		}
	    		
	    		if(piegeVuAuTourPrecedent)
	    		{
	    			// Only in the seen-last-turn case is the holder's name replaced by the
	    			// "vous_meme" text when the holder is the local player.
	    			if(idMoi == idDetenteurPiege)
	    				nomDetenteurPiege = getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.vous_meme);
					spritePiege1Page.setAfficheDsContexte(false);
					spritePiege1PageSautTour.setAfficheDsContexte(true);
	    		}
	    		else
	    		{
		    		// Shows the holder sprite. With the defusing rule on, sprite 574 is moved with
		    		// (1, 2) as well, to follow the trap page onto page 2.
		    		spritePiege1PageDetenteur.setAfficheDsContexte(true);
		    		if(regleDesamorcage != 0)
		    			changerSpriteDePage(574L, 1, 2);
	    		}
	    	}
	    	else
	    	{
	    		nomDetenteurPiege = null;
	    	}
	    	
	    	//Information piège infecté
	    	piegeEstInfecte = (long)getInfosContextuelles().getListeInformations().get(6) == 1;
	    	
	    	// An infected trap adds one page and shows the infected icon in place of the normal
	    	// trap icon when one is stored.
	    	if(piegeEstInfecte)
	    	{
	    		GameTexture textTmp = mapIdObstacleTextures.get(idObstacle * 100);
	    		if(textTmp != null)
	    		{
	    			spritesContexte.get("iconeObstacle").getSprite().setTexture(textTmp);
	    		}
		    	spritePiege2PageInfecte.setAfficheDsContexte(true);
		    	// Sprite 420 is moved between pages 2 and 3 so the infection page always comes
		    	// after the defusing page (when there is one) and after the trap page.
		    	if(regleDesamorcage != 0)
		    	{
		    		indexPageInfoInfecte = 3;
		    		changerSpriteDePage(420L, 2, 3);
		    	}
		    	else
		    	{
		    		indexPageInfoInfecte = 2;
		    		changerSpriteDePage(420L, 3, 2);
		    	}
		    	
		    	// When the infection has not been suffered yet the "Subi" texture is used,
		    	// otherwise the "NonSubi" one.
		    	infectionDejaSubie = (long)getInfosContextuelles().getListeInformations().get(13) == 1;
		    	if(!infectionDejaSubie)
	    			spritePiege2PageInfecte.getSprite().setTexture(texturePiegeInfecteSubi);
		    	else
		    		spritePiege2PageInfecte.getSprite().setTexture(texturePiegeInfecteNonSubi);
		    	
	    		// The trap count is 1, plus 1 for the defusing rule, plus 1 for infection: with
	    		// both on it gives 3 pages (defusing, trap, infection).
	    		nbPages = 2 + nbPagesShift;
	    	}
	    	else
	    	{
	    		nbPages = 1 + nbPagesShift;
	    	}
		}
		else
		{
			// Non-trap obstacles show every page sprite that exists under the built keys; page
			// switching decides which one is actually visible.
			nbPages = mapIdObstcaleNbPages.get(idObstacle);
			if(spriteP1 != null)
				spriteP1.setAfficheDsContexte(true);
			if(spriteP2 != null)
				spriteP2.setAfficheDsContexte(true);
			if(spriteP3 != null)
				spriteP3.setAfficheDsContexte(true);
		}
		
		// Set after all flags are final, so the page count matches the sprites that were just
		// enabled.
		majNbPages(nbPages);
		
		// Runs last, after the flags and the page count are settled.
		for(SSprite s : getListeSpritesAffiches())
		{
			s.setDisplayed(true);
		}
	}
	
	@Override
	public void update() 
	{
		// The parent runs first; then the tap stored by clicCorpsContexte in an earlier frame is
		// handled here.
		super.update();
		
		String msgInfo = null;
		int numMsg = 1;
		// Every case sets typeClicATraiter back to Aucun, so each tap logs its messages exactly
		// once.
		switch(typeClicATraiter)
		{
		case DetailsPiegeSubi:
			typeClicATraiter = TypeClic.Aucun;
			msgInfo = "contexte_details_obstacle_piege_";
			break;
		case DetailsPiegeInfecte:
			// For an infected trap the message set depends on whether the infection was already
			// suffered, the same flag that chose the page texture.
			if(!infectionDejaSubie)
				msgInfo = "contexte_details_obstacle_piege_infecte_";
			else
				msgInfo = "contexte_details_obstacle_piege_infecte_deja_subi_";
			typeClicATraiter = TypeClic.Aucun;
			break;
		case DetailsPiegeDesamorcable:
			typeClicATraiter = TypeClic.Aucun;
			msgInfo = "contexte_details_obstacle_piege_desamorcable_";
			break;
		case DetailsPiegeNonSubi:
			typeClicATraiter = TypeClic.Aucun;
			msgInfo = "contexte_details_obstacle_piege_non_subi_";
			break;
		case DetailsCrotte:
			typeClicATraiter = TypeClic.Aucun;
			msgInfo = "contexte_details_obstacle_crotte_";
			break;
		case VerglasB:
			typeClicATraiter = TypeClic.Aucun;
			msgInfo = "contexte_details_obstacle_verglas_bas_";
			break;
		case VerglasD:
			typeClicATraiter = TypeClic.Aucun;
			msgInfo = "contexte_details_obstacle_verglas_droite_";
			break;
		case VerglasG:
			typeClicATraiter = TypeClic.Aucun;
			msgInfo = "contexte_details_obstacle_verglas_gauche_";
			break;
		case VerglasH:
			typeClicATraiter = TypeClic.Aucun;
			msgInfo = "contexte_details_obstacle_verglas_haut_";
			break;
		case MurPage1:
			typeClicATraiter = TypeClic.Aucun;
			msgInfo = "contexte_details_obstacle_mur_";
			break;			
		case MurPage2:
			typeClicATraiter = TypeClic.Aucun;
			msgInfo = "contexte_details_obstacle_protection_mur_";
			break;
		case RocherPage1:
			typeClicATraiter = TypeClic.Aucun;
			msgInfo = "contexte_details_obstacle_rocher_";
			break;			
		case RocherPage2:
			typeClicATraiter = TypeClic.Aucun;
			msgInfo = "contexte_details_obstacle_protection_rocher_";
			break;
		case RocherPage3:
			typeClicATraiter = TypeClic.Aucun;
			msgInfo = "contexte_details_obstacle_rocher_indestructible_";
			break;			
		case Trou:
			typeClicATraiter = TypeClic.Aucun;
			msgInfo = "contexte_details_obstacle_trou_";
			break;
		case ChuteTrou:
			typeClicATraiter = TypeClic.Aucun;
			msgInfo = "contexte_details_obstacle_trou_chute_";
			break;
		case DetailsRaccourci:
			typeClicATraiter = TypeClic.Aucun;
			msgInfo = "contexte_details_obstacle_raccourci_";
			break;
		// Aucun and any value not listed above produce no message.
		default:
			typeClicATraiter = TypeClic.Aucun;
			break;
		}
		// Messages are resource names made of a prefix and a counter from 1. For DetailsCrotte
		// this logs "contexte_details_obstacle_crotte_1", then "_2" and so on, stopping at the
		// first name with no resource, so a gap in the numbering hides every later line.
		if(msgInfo != null)
		{
			String ressourceMessageInfo = getStringResourceByName(msgInfo + numMsg++);
			while(ressourceMessageInfo != null)
			{
				getConsoleContextuelle().getMoteurGraphique().logDansConsoleInformative(ressourceMessageInfo, false);			
				ressourceMessageInfo = getStringResourceByName(msgInfo + numMsg++);
			}
		}
	}
	
	/**
	 * Layout fields for draw, filled once by init from the trap page sprite's size; the realWidth
	 * fields start at 0 and serve as "not measured yet" markers.
	 */
	int maxWidthPosePar = 0;
	Float2 posTxtPosePar = new Float2(0,0);
	float deltaYPoseParPageDesamorcage = 0;
	int maxWidthNomDetenteur = 0;
	Float2 posTxtNomDetenteur = new Float2(0,0);
	int maxWidthInfecte = 0;
	int realWidthInfecte = 0;
	Float2 posTxtInfecte = new Float2(0,0);
	int maxWidthInfecteDejaSubi = 0;
	int realWidthInfecteDejaSubi = 0;
	Float2 posTxtInfecteDejaSubi = new Float2(0,0);
	int maxWidthDesamorcageL1 = 0;
	Float2 posTxtDesamorcageL1 = new Float2(0,0);
	int maxWidthDesamorcageL2 = 0;
	Float2 posTxtDesamorcageL2 = new Float2(0,0);
	int maxWidthDesamorcageL3 = 0;
	int realWidthDesamorcageL3 = 0;
	Float2 posTxtDesamorcageL3 = new Float2(0,0);
	int maxWidthRaccourciProbaMin = 0;
	int maxWidthRaccourciProbaMax = 0;
	int maxWidthRaccourciDetailsPositifs = 0;
	int maxWidthRaccourciDetailsNegatifs = 0;
	Float2 posTxtRaccourciProbaEchec = new Float2(0,0);
	Float2 posTxtRaccourciProbaReussite = new Float2(0,0);
	Float2 posTxtRaccourciDetailsPositifs = new Float2(0,0);
	Float2 posTxtRaccourciDetailsNegatifs = new Float2(0,0);
	
	@Override
	public void draw() 
	{
		super.draw();
		
		// The icon's position anchors the title, so the title follows the icon whatever layout is
		// loaded.
		SpriteContexte spriteIconeObstacle = spritesContexte.get("iconeObstacle");
		
		//Affichage du titre
		float xTitre = spriteIconeObstacle.getSprite().getPosition().x + spriteIconeObstacle.getSprite().getWidth() + getDecalageXTexteTitreInfos();
		// The title sits twice the parent's vertical title offset below the top of the background.
		float yTitre = backgroundContexte.getPosition().y + getDecalageYTexteTitreInfos() * 2;
		
		String strTitre = null;
		// The title is chosen by id. Any id not tested here, Rocher included, falls into the last
		// else and gets the rock title.
		if (idObstacle == TypeObstacle.NomObstacle.Trou.getId())
			strTitre = getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.trou);
		else if (idObstacle == TypeObstacle.NomObstacle.Mur.getId())
			strTitre = getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.mur);
		else if (idObstacle == TypeObstacle.NomObstacle.Crotte.getId())
			strTitre = getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.crotte);
		else if (idObstacle == TypeObstacle.NomObstacle.VerglasBas.getId())
			strTitre = getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.verglas_bas);
		else if (idObstacle == TypeObstacle.NomObstacle.VerglasHaut.getId())
			strTitre = getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.verglas_haut);
		else if (idObstacle == TypeObstacle.NomObstacle.VerglasDroite.getId())
			strTitre = getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.verglas_drte);
		else if (idObstacle == TypeObstacle.NomObstacle.VerglasGauche.getId())
			strTitre = getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.verglas_gche);			
		else if (idObstacle == TypeObstacle.NomObstacle.Piege.getId())
		{
			strTitre = getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.piege);
			
			SpriteContexte spritePiege1Page = spritesContexte.get("obstacle_1_p1");
			SpriteContexte spritePiege1PageSautTour = spritesContexte.get("obstacle_1_p1_non_subi");
			// Both lines are placed against the "obstacle_1_p1" sprite even when only the "non
			// subi" sprite is shown, so both sprites must share a position for the text to line
			// up.
			if(nomDetenteurPiege != null && (spritePiege1Page.getSprite().getDisplayed() || spritePiege1PageSautTour.getSprite().getDisplayed()))
			{
				getPrinter().drawText(piegePosePar, spritePiege1Page.getSprite().getPosition().x + posTxtPosePar.x, spritePiege1Page.getSprite().getPosition().y + posTxtPosePar.y, maxWidthPosePar, false);
				getSecondPrinter().drawText(nomDetenteurPiege, spritePiege1Page.getSprite().getPosition().x + posTxtNomDetenteur.x, spritePiege1Page.getSprite().getPosition().y + posTxtNomDetenteur.y, maxWidthNomDetenteur, false);
			}
			
			// Drawn only on the page chosen in majAffichage, so the text stays with the infection
			// sprite when the defusing page shifts it to page 3.
			if(piegeEstInfecte && indexPageAffichee == indexPageInfoInfecte)
			{
				// The first time, the six-argument drawText is called and the x of its result is
				// taken as the text's width. The anchor then moves right by half the unused width:
				// with a max of 270 and a width of 200 it moves 35 px. realWidth stays non-zero,
				// so this happens once per instance.
				if(realWidthInfecte == 0)
				{
					realWidthInfecte = (int)getSmallTextPrinter().drawText(piegeInfecte, spritePiege1Page.getSprite().getPosition().x + posTxtInfecte.x, spritePiege1Page.getSprite().getPosition().y + posTxtInfecte.y, maxWidthInfecte, true, false).x;
					posTxtInfecte.x += ((maxWidthInfecte - realWidthInfecte) / 2.0f);
				}
				if(realWidthInfecteDejaSubi == 0)
				{
					realWidthInfecteDejaSubi = (int)getSmallTextPrinter().drawText(piegeInfecteDejaSubi, spritePiege1Page.getSprite().getPosition().x + posTxtInfecteDejaSubi.x, spritePiege1Page.getSprite().getPosition().y + posTxtInfecteDejaSubi.y, maxWidthInfecteDejaSubi, true, false).x;
					posTxtInfecteDejaSubi.x += ((maxWidthInfecteDejaSubi - realWidthInfecteDejaSubi) / 2.0f);
				}
				// Only one of the two measured texts is drawn, chosen by the flag that also picks
				// the page texture.
				if(!infectionDejaSubie)
				{
					getSmallTextPrinter().drawText(piegeInfecte, spritePiege1Page.getSprite().getPosition().x + posTxtInfecte.x, spritePiege1Page.getSprite().getPosition().y + posTxtInfecte.y, maxWidthInfecte, false);
				}
				else
				{
					getSmallTextPrinter().drawText(piegeInfecteDejaSubi, spritePiege1Page.getSprite().getPosition().x + posTxtInfecteDejaSubi.x, spritePiege1Page.getSprite().getPosition().y + posTxtInfecteDejaSubi.y, maxWidthInfecte, false);
				}
			}
			
			// The defusing lines belong to page 1, which is the page the defusing rule inserts.
			if(desamorcage != null && indexPageAffichee == 1)
			{
				getSmallTextPrinter().drawText(piegeDesamorcable, spritePiege1Page.getSprite().getPosition().x + posTxtDesamorcageL1.x, spritePiege1Page.getSprite().getPosition().y + posTxtDesamorcageL1.y, maxWidthDesamorcageL1, false);
				// The small printer keeps its color between calls, so white is set only for the
				// chance line and black is restored before the third line.
				setSmallTextPrinterDetails(Color.WHITE, null);
				// The chance is cut to an int for the format string: a probaDesamorcage of 65
				// passes 65.
				getSmallTextPrinter().drawText(String.format(piegeDesamorcableProbaSucces, (int)(probaDesamorcage)), spritePiege1Page.getSprite().getPosition().x + posTxtDesamorcageL2.x, spritePiege1Page.getSprite().getPosition().y + posTxtDesamorcageL2.y, maxWidthDesamorcageL2, false);
				setSmallTextPrinterDetails(Color.BLACK, null);
				getSmallTextPrinter().drawHTMLText(piegeDesamorcableSiEchec, spritePiege1Page.getSprite().getPosition().x + posTxtDesamorcageL3.x, spritePiege1Page.getSprite().getPosition().y + posTxtDesamorcageL3.y, maxWidthDesamorcageL3, 1);
			}
		}
		else if (idObstacle == TypeObstacle.NomObstacle.Raccourci.getId())
		{
			strTitre = getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.raccourci);
			
			// The shortcut page shows fixed figures, not values from the information list.
			SpriteContexte spriteRaccourci = spritesContexte.get("obstacle_4_p1");
			setSmallTextPrinterDetails(Color.WHITE, null);
			getSmallTextPrinter().drawText("40%", spriteRaccourci.getSprite().getPosition().x + posTxtRaccourciProbaEchec.x, spriteRaccourci.getSprite().getPosition().y + posTxtRaccourciProbaEchec.y, maxWidthRaccourciProbaMin, false);
			getSmallTextPrinter().drawText("60%", spriteRaccourci.getSprite().getPosition().x + posTxtRaccourciProbaReussite.x, spriteRaccourci.getSprite().getPosition().y + posTxtRaccourciProbaReussite.y, maxWidthRaccourciProbaMax, false);
			
			// Each figure's second line is placed one very-small text height below the first line.
			setSmallTextPrinterDetails(COLOR_RED, null);
			setSmallTextPrinterVerySmallSize();
			getSmallTextPrinter().drawText("-2/4", spriteRaccourci.getSprite().getPosition().x + posTxtRaccourciDetailsNegatifs.x, spriteRaccourci.getSprite().getPosition().y + posTxtRaccourciDetailsNegatifs.y, maxWidthRaccourciDetailsNegatifs, false);
			getSmallTextPrinter().drawText("cases", spriteRaccourci.getSprite().getPosition().x + posTxtRaccourciDetailsNegatifs.x, spriteRaccourci.getSprite().getPosition().y + posTxtRaccourciDetailsNegatifs.y + VERY_SMALL_TEXT_SIZE_IN_PX, maxWidthRaccourciDetailsNegatifs, false);
			setSmallTextPrinterDetails(COLOR_GREEN, null);
			getSmallTextPrinter().drawText("+2/5", spriteRaccourci.getSprite().getPosition().x + posTxtRaccourciDetailsPositifs.x, spriteRaccourci.getSprite().getPosition().y + posTxtRaccourciDetailsPositifs.y, maxWidthRaccourciDetailsPositifs, false);
			getSmallTextPrinter().drawText("cases", spriteRaccourci.getSprite().getPosition().x + posTxtRaccourciDetailsPositifs.x, spriteRaccourci.getSprite().getPosition().y + posTxtRaccourciDetailsPositifs.y + VERY_SMALL_TEXT_SIZE_IN_PX, maxWidthRaccourciDetailsPositifs, false);
			// Color and size go back to black and small, because the small printer is shared with
			// the other pages and the parent's drawing.
			setSmallTextPrinterDetails(Color.BLACK, null);
			setSmallTextPrinterSmallSize();
		}
		else
		{
			strTitre = getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.rocher);
		}
		
		// Drawn last with the main printer, once per frame for every obstacle type.
		getPrinter().drawText(strTitre, xTitre, yTitre, getTitreInfosMaxWidth(), false);
	}
	
	@Override
	public void finDePartie() 
	{
		super.finDePartie();
	}
	
	@Override
	public InfosContextuelles.TypeInformationsContextuelle getTypeContenu()
	{
		// Returns the content type given to the constructor.
		return typeInformationsContextuelle;
	}
	
	/**CLIC**/
	private enum TypeClic
	{
		/**
		 * One value for each tappable sprite, plus Aucun for "nothing to handle"; update maps each
		 * one to a message prefix.
		 */
		Aucun, DetailsPiegeSubi, DetailsPiegeInfecte, DetailsPiegeDesamorcable, DetailsPiegeNonSubi, DetailsCrotte, VerglasH, VerglasB, VerglasD, VerglasG, RocherPage1, RocherPage2, RocherPage3, MurPage1, MurPage2, Trou, ChuteTrou, DetailsRaccourci;
	}
	
	/**
	 * Written by clicCorpsContexte and cleared by update, which makes it a one-frame mailbox
	 * between input and logic.
	 */
	private TypeClic typeClicATraiter = TypeClic.Aucun;
	
	@Override
	protected boolean clicCorpsContexte(SPoint position) 
	{
		// Every sprite is looked up on every tap, so the layout must define all of these keys even
		// for obstacles other than the one on screen.
		SpriteContexte spritePiege1Page = spritesContexte.get("obstacle_1_p1");
		SpriteContexte spritePiege1PageSautTour = spritesContexte.get("obstacle_1_p1_non_subi");
		SpriteContexte spritePiege1PageDesamorcage = spritesContexte.get("obstacle_1_p1_desamorcage");
		SpriteContexte spritePiege2PageInfecte = spritesContexte.get("obstacle_1_p2_infecte");
		SpriteContexte spriteCrotte = spritesContexte.get("obstacle_5_p1");
		SpriteContexte spriteVerglasHaut = spritesContexte.get("obstacle_8_p1");
		SpriteContexte spriteVerglasBas = spritesContexte.get("obstacle_9_p1");
		SpriteContexte spriteVerglasDroite = spritesContexte.get("obstacle_11_p1");
		SpriteContexte spriteVerglasGauche = spritesContexte.get("obstacle_10_p1");
		SpriteContexte spriteRocherP1 = spritesContexte.get("obstacle_6_p1");
		SpriteContexte spriteRocherP2 = spritesContexte.get("obstacle_6_p2");
		SpriteContexte spriteRocherP3 = spritesContexte.get("obstacle_6_p3");
		SpriteContexte spriteMurP1 = spritesContexte.get("obstacle_2_p1");
		SpriteContexte spriteMurP2 = spritesContexte.get("obstacle_2_p2");
		SpriteContexte spriteTrouP1 = spritesContexte.get("obstacle_3_p1");
		SpriteContexte spriteChuteTrou = spritesContexte.get("obstacle_3_p2");
		SpriteContexte spriteRaccourci = spritesContexte.get("obstacle_4_p1");
		
		// Checks run in this order and the first displayed sprite that contains the point wins.
		// Hidden sprites are skipped, so sprites on other pages or for other obstacles cannot
		// catch the tap.
		if(spritePiege1Page.getSprite().getDisplayed() && spritePiege1Page.getSprite().contientPoint(position))
		{
			typeClicATraiter = TypeClic.DetailsPiegeSubi;
		}
		else if(spritePiege2PageInfecte.getSprite().getDisplayed() && spritePiege2PageInfecte.getSprite().contientPoint(position))
		{
			typeClicATraiter = TypeClic.DetailsPiegeInfecte;
		}
		else if(spritePiege1PageDesamorcage.getSprite().getDisplayed() && spritePiege1PageDesamorcage.getSprite().contientPoint(position))
		{
			typeClicATraiter = TypeClic.DetailsPiegeDesamorcable;
		}
		else if(spritePiege1PageSautTour.getSprite().getDisplayed() && spritePiege1PageSautTour.getSprite().contientPoint(position))
		{
			typeClicATraiter = TypeClic.DetailsPiegeNonSubi;
		}
		else if(spriteCrotte.getSprite().getDisplayed() && spriteCrotte.getSprite().contientPoint(position))
		{
			typeClicATraiter = TypeClic.DetailsCrotte;
		}
		else if(spriteVerglasHaut.getSprite().getDisplayed() && spriteVerglasHaut.getSprite().contientPoint(position))
		{
			typeClicATraiter = TypeClic.VerglasH;
		}
		else if(spriteVerglasBas.getSprite().getDisplayed() && spriteVerglasBas.getSprite().contientPoint(position))
		{
			typeClicATraiter = TypeClic.VerglasB;
		}
		else if(spriteVerglasDroite.getSprite().getDisplayed() && spriteVerglasDroite.getSprite().contientPoint(position))
		{
			typeClicATraiter = TypeClic.VerglasD;
		}
		else if(spriteVerglasGauche.getSprite().getDisplayed() && spriteVerglasGauche.getSprite().contientPoint(position))
		{
			typeClicATraiter = TypeClic.VerglasG;
		}
		else if(spriteRocherP1.getSprite().getDisplayed() && spriteRocherP1.getSprite().contientPoint(position))
		{
			typeClicATraiter = TypeClic.RocherPage1;
		}
		else if(spriteRocherP2.getSprite().getDisplayed() && spriteRocherP2.getSprite().contientPoint(position))
		{
			typeClicATraiter = TypeClic.RocherPage2;
		}
		else if(spriteRocherP3.getSprite().getDisplayed() && spriteRocherP3.getSprite().contientPoint(position))
		{
			typeClicATraiter = TypeClic.RocherPage3;
		}
		else if(spriteMurP1.getSprite().getDisplayed() && spriteMurP1.getSprite().contientPoint(position))
		{
			typeClicATraiter = TypeClic.MurPage1;
		}
		else if(spriteMurP2.getSprite().getDisplayed() && spriteMurP2.getSprite().contientPoint(position))
		{
			typeClicATraiter = TypeClic.MurPage2;
		}
		else if(spriteTrouP1.getSprite().getDisplayed() && spriteTrouP1.getSprite().contientPoint(position))
		{
			typeClicATraiter = TypeClic.Trou;
		}
		else if(spriteChuteTrou.getSprite().getDisplayed() && spriteChuteTrou.getSprite().contientPoint(position))
		{
			typeClicATraiter = TypeClic.ChuteTrou;
		}
		else if(spriteRaccourci.getSprite().getDisplayed() && spriteRaccourci.getSprite().contientPoint(position))
		{
			typeClicATraiter = TypeClic.DetailsRaccourci;
		}
		
		// Always returns false, whichever sprite was hit; the only effect is the recorded tap.
		return false;
	}

	@Override
	protected boolean doubleClicCorpsContexte(SPoint positionSouris) 
	{
		// Hides the information this panel was showing and returns true, whichever point was
		// tapped twice.
		getConsoleContextuelle().masquerInfosContextuelles(getInfosContextuelles());
		return true;
	}
}
