package com.alvabex.fantasyracing.moteurgraphique.choixaction;

import android.widget.Toast;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.decodeursjson.choixaction.ChoixActionInfosDecodeesJson;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.cloudcode.localdata.utils.ChoixActionCloudInformation.ChoixActionDisponibles;
import com.alvabex.fantasyracing.cloudcode.localdata.utils.ChoixActionCloudInformation.ChoixActionInteractionsDistante;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.jeu.TypeInteraction;
import com.alvabex.fantasyracing.moteurgraphique.objets.ValidateurSelectionObjet;
import com.alvabex.fantasyracing.moteurgraphique.objets.selections.SelectionneurObjets;
import com.alvabex.fantasyracing.moteurgraphique.objets.selections.interfaces.SelectionObjetListener;
import com.alvabex.fantasyracing.moteurgraphique.selections.SelectionCasesListener;
import com.alvabex.fantasyracing.moteurgraphique.selections.SelectionneurCases;
import com.alvabex.fantasyracing.moteurgraphique.selections.ValidateurSelectionCases;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesBouton;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils.TypeSprites;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.alvabex.fantasyracing.moteurgraphique.utils.animations.interfaces.AnimationEnCoursListener;
import com.alvabex.fantasyracing.moteurgraphique.utils.interaction.IHMSousEcran;
import com.alvabex.fantasyracing.moteurgraphique.utils.interaction.ResultatClic;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;
import com.jalnoza.justweengine.engine.GameTexture;
import com.jalnoza.justweengine.info.UIdefaultData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Affiche sur un ecran secondaire les boutons (sprites) pour la selection d'une action pour le joueur.
 * Active/Desactive ce sprite si une action est autorisee/interdite
 * Delegue la selection dans certains cas critiques a une classe tierce
 *
 */
public final class AfficheurChoixAction extends IHMSousEcran implements SelectionCasesListener, ValidateurSelectionCases, ValidateurSelectionObjet, SelectionObjetListener
{
	public static final String LOG_TAG = AfficheurChoixAction.class.getCanonicalName();

	//Index des boutons d'action (0 : aucun bouton preselectionne)
	private static final int INDEX_AUCUN_BOUTON = 0;
	/**
	 * An index also fixes the button's horizontal slot, (index - 1) widths from xStartAfficheur.
	 * It must stay consistent with the index-to-action switch in clic and with the decoded
	 * actions.
	 */
	static final int INDEX_BOUTON_OBJET = 1;
	static final int INDEX_BOUTON_PIECE = 2;
	static final int INDEX_BOUTON_DEPLACEMENT = 3;
	static final int INDEX_BOUTON_DORMIR = 4;


	///////////////		Champs

	//Gestion cloud
	AfficheurChoixActionCloudManager afficheurChoixActionCloudManager;

	private CloudInteraction cloudInteractionCourante;
	/**
	 * This starts true so the first remote CI can be taken. It is false only while a CI is being
	 * played.
	 */
	private boolean cloudInteractionCouranteAEteJouee = true;

	//Permet de stocker une CI valant pour validation d'une action choisie par quelqu'un d'autre (ActionDeDelegation)
	private long idCloudInteractionDeDelegation;

	//Gestion du decalage d'affichage par rapport au bord gauche
	private int xStartAfficheur = 0;

	//Dimensions et espacement des sprites de boutons
	private int largeurSpriteBouton;
	private int hauteurSpriteBouton;
	private int espacementSpriteBoutonsEnX;

	//Gestion des actions disponibles par le joueur
	ResultatStepJeu.ChoixPourAction choixPourAction;
	String objectIdJoueur;
	Objet.TypeObjet objetEnPublication;

	private static final int NB_BOUTONS = 4;
	//Sprites des boutons d'action
	SpritesBouton spritesActionDeplacement = null;
	SpritesBouton spritesActionObjet = null;
	SpritesBouton spritesActionPiece = null;
	SpritesBouton spritesActionDormir = null;
	
	//Liste des textures, une par type de sprite
	private static HashMap<SpritesUtils.TypeSprites, GameTexture> mapAssociationTypeBoutonTexture = new HashMap<>();
	
	//Gestion de la slide selon la raison
	private enum RaisonSlideOut {SelectionCaseDeplacement, PreselectionObjet, ChoixActionNeRienFaire, SelectionCasePiece}
	/**
	 * Null means no exit from the panel is pending. It is set just before each slide out.
	 */
	RaisonSlideOut raisonSlideOut;
	
	//Gestion des actions selectionnables (types/via un selectionneur)
	private enum RaisonSelectionCase {ActionDeplacement, ActionPiece}
	/**
	 * Set only when a move or piece button is preselected, and read by the case selection
	 * callbacks.
	 */
	private RaisonSelectionCase raisonSelectionCase;
	
	SelectionneurCases selectionneurCases;
	CaseSelectionnableInformations caseSelectionnee;
	
	SelectionneurObjets selectionneurObjets;
	
	//Bouton actuellement preselectionne et son index
	SpritesBouton boutonActuellementPreselectionne;
	/**
	 * A value of 0 (INDEX_AUCUN_BOUTON) means no button is preselected.
	 */
	int indexBoutonActuellementPreselectionne;
	
	//Indicateurs pour le test d'interaction entrante
	boolean choixActionEnCours;
	boolean selectionObjetEnCours;
	
	//Indicateurs pour le test d'interaction entrante de clic sur action
	int partieEnLigne_indexBoutonAppuye;


	///////////////		Constructeurs, init...

	public AfficheurChoixAction(MoteurGraphique moteurGraphique)
	{
		super();
		
		int largeurAfficheur;
		
		//En mode Tablette, les panneaux de selection/affichage des informations et choix d'actions se jouent a cote du plateau
		//En mode Telephone, les panneaux de choix d'actions se jouent en dessous du plateau
		//Dans les 2 cas, les sprites de selection d'action s'etalent sur l'afficheur
		if (!moteurGraphique.isModeTablette())
		{
			largeurAfficheur = UIdefaultData.screenWidth;
		}
		else
		{
			largeurAfficheur = UIdefaultData.screenWidth / 2;
			xStartAfficheur = UIdefaultData.screenWidth / 2;
		}
		
		// The four buttons share the panel width equally. The height keeps the aspect ratio of the
		// ActionDepOn image. The float cast keeps the ratio from being truncated by integer
		// division. Example: 270 wide with an image twice as wide as high gives 135.
		largeurSpriteBouton = largeurAfficheur / 4;
		hauteurSpriteBouton = (int) (largeurSpriteBouton * (SpritesUtils.TypeSprites.ActionDepOn.getHauteur() / (float) SpritesUtils.TypeSprites.ActionDepOn.getLargeur()));
		espacementSpriteBoutonsEnX = largeurSpriteBouton;
		
		idCloudInteractionDeDelegation = 0;
		
		//Les boutons vont etre places dans ce panneau
		//Ils sont places tout en bas de l'ecran utile (sans la Status Bar)
		ordonneeAffichageSpritesSousEcran = UIdefaultData.screenHeightWithoutStatusBar - hauteurSpriteBouton;
		
		init(moteurGraphique);
		
		//Si la partie dans le contexte de cet afficheur est en ligne, on initialise le gestionnaire cloud
		if (moteurGraphique.isPartieCouranteEstEnLigne())
		{	
			afficheurChoixActionCloudManager = new AfficheurChoixActionCloudManager(this);
		}
	}
	
	@Override
	protected void init(MoteurGraphique moteurGraphique)
	{
		super.init(moteurGraphique);
		creerSpritesBoutonsSelection();
		selectionneurCases = new SelectionneurCases(moteurGraphique, this, this);
		selectionneurObjets = new SelectionneurObjets(moteurGraphique, moteurGraphique.getSelectionneurChemin());
		selectionneurObjets.setListener(this);
	}

	/**
	 * After this call the button fields are null, so any method that touches a button will throw
	 * until init runs again. Clearing the static texture map also drops textures for every
	 * instance.
	 */
	public void finDePartie()
	{
		if (afficheurChoixActionCloudManager != null)
		{
			afficheurChoixActionCloudManager.finDePartie();
		}
		selectionneurCases.finDePartie();
		selectionneurObjets.finDePartie();

		spritesActionDeplacement.finDePartie();
		spritesActionDeplacement = null;
		spritesActionDormir.finDePartie();
		spritesActionDormir = null;
		spritesActionObjet.finDePartie();
		spritesActionObjet = null;
		spritesActionPiece.finDePartie();
		spritesActionPiece = null;
		listeSpritesSousEcran.clear();
		mapAssociationTypeBoutonTexture.clear();
	}
	
	/**
	 * Affiche la/les selection de choix et rend le controle a l'utilisateur
	 *
	 * @param choixPourAction
	 * @param typeInteraction
	 */
	public void demarrerChoixAction(ResultatStepJeu.ChoixPourAction choixPourAction, TypeInteraction typeInteraction, String idJoueurConcerne, long idCI, long idCIDeDelegation)	{

		this.choixPourAction = choixPourAction;
		this.typeInteraction = typeInteraction;
		this.objectIdJoueur = idJoueurConcerne;
		
		choixActionEnCours = true;
		
		this.raisonSlideOut = null;
		
		// Resetting only the index means the next preselectionAction will neither deselect the
		// previous button nor cancel a case selection.
		indexBoutonActuellementPreselectionne = 0;
		
		//Desactivation des differents types d'actions en fonction des actions disponibles
		spritesActionObjet.desactiver();
		if (choixPourAction.listeIdsObjetsUtilisables.size() > 0)
		{
			spritesActionObjet.activer();
			spritesActionObjet.deselectionner();
		}
		else
		{
			spritesActionObjet.desactiver();
		}

		selectionObjetEnCours = false;

		//Selection de case uniquement
		boolean isActionDeplacementDisponible = choixPourAction.listeIdsCaseSelectionnablePourActionDeplacement.size() > 0;

		if (isActionDeplacementDisponible)
		{
			spritesActionDeplacement.activer();
			spritesActionDeplacement.deselectionner();
		}
		else
		{
			spritesActionDeplacement.desactiver();
		}
		boolean isActionPieceDisponible = choixPourAction.unObjetPassifUtilisableDetenu;
		if (isActionPieceDisponible)
		{
			spritesActionPiece.activer();
			spritesActionPiece.deselectionner();
		}
		else
		{
			spritesActionPiece.desactiver();
		}
		// Sleep is never disabled here, so it stays available even when no other action is.
		spritesActionDormir.deselectionner();

		//Si on a recu une interaction pour le joueur, on est dans un etat specifique : preselection d'une action...
		if (idCI != 0)
		{
			// idCI 0 means no pending interaction. The delegation id must be stored before the
			// preselection, because preselectionAction passes it to the selectors and then resets
			// it to 0. It is therefore used for a single selection only.
			this.idCloudInteractionDeDelegation = idCIDeDelegation;
			initialierSelectionActionDansEtatSpecifique((CloudInteraction) CloudInteraction.getBox().get(idCI));
		}

		//Si aucun de ces etats n'est demande, affichage standard => slide in
		if (this.raisonSlideOut == null)
		{
			// Of the preselections made from a CI, only the object button sets raisonSlideOut and
			// starts its own slide out. A move, piece or first sleep preselection leaves it null,
			// so the panel still slides in.
			demarrerAnimationSlideIn();
		}
	}
	
	/**
	 * Appelee par la methode demarrerChoixAction
	 * Initialise l'etat pour selectionner une action specifique donnee par une CloudInteraction
	 * Met en preselection l'action decodee
	 *
	 * @param cInteraction
	 */
	private void initialierSelectionActionDansEtatSpecifique(CloudInteraction cInteraction)
	{
		//Lecture du Json de l'action pour le joueur courant
		ChoixActionInfosDecodeesJson choixActionInfosDecodeesJson;
		try
		{
			// The cloud manager is created only for an online game, so this path needs one.
			JSONObject jsonDonneesAssociees = new JSONObject(cInteraction.getJsonDonneesAssociees().getJson());
			choixActionInfosDecodeesJson = afficheurChoixActionCloudManager.decoderJsonClicSurAction(jsonDonneesAssociees);
		}
		catch (JSONException e)
		{
			throw new RuntimeException("AfficheurChoixAction : initialierSelectionActionDansEtatSpecifique json donnees associees non valide : " + cInteraction.getJsonDonneesAssociees().getJson());
		}

		// Any other decoded action leaves every button unselected.
		switch (choixActionInfosDecodeesJson.getActionDecodee())
		{
			case NeRienFaire:
				preselectionAction(INDEX_BOUTON_DORMIR);
				break;
			case Mouvement:
				preselectionAction(INDEX_BOUTON_DEPLACEMENT);
				break;
			case Objet:
				preselectionAction(INDEX_BOUTON_OBJET);
				break;
			case Piece:
				preselectionAction(INDEX_BOUTON_PIECE);
				break;
		}
	}
	
	/**
	 * Si la texture existe deja, on la recupere
	 * Sinon on la cree et on alimente la liste de textures par type
	 *
	 * @param typeSprite
	 * @return
	 */
	private GameTexture recupererTexturePourBouton(TypeSprites typeSprite)
	{
		GameTexture textureBouton = mapAssociationTypeBoutonTexture.get(typeSprite);
		
		if (textureBouton == null)
		{
			//Creation de la texture
			textureBouton = new GameTexture(moteurGraphique);
			boolean isImageFoundAndLoaded = textureBouton.loadFromAsset("images/" + typeSprite.getImgAssociee());
			if (!isImageFoundAndLoaded)
			{
				moteurGraphique.fatalError("Error loading sprite");
			}
			mapAssociationTypeBoutonTexture.put(typeSprite, textureBouton);
		}
		
		return textureBouton;
	}
	
	private void creerSpritesBoutonsSelection()
	{
		// Sprites are built only once. finDePartie sets them back to null, which makes the next
		// init rebuild them. Otherwise they are only hidden.
		if (spritesActionDeplacement == null)
		{
			//Liste des types de SSprite : Off (Normal), On, Td (Desactive)
			//Les index des boutons commencent a 1, la position en X commence a 0
			SSprite sSprite;
			
			//Deplacement
			GameTexture textureDeps = recupererTexturePourBouton(TypeSprites.ActionDepOn);
			sSprite = moteurGraphique.creerStickySSprite(-1, largeurSpriteBouton, hauteurSpriteBouton, FrameType.COMMON, TypeSprites.ActionDepOn, textureDeps, SSprite.CoucheAffichage.ElementIHMMilieu);
			// X position is xStartAfficheur + width * (index - 1), so the object button sits at
			// the left edge and sleep at 3 widths. Y is the bottom edge of the usable screen, and
			// the sprite starts hidden.
			sSprite.setPosition(xStartAfficheur + (espacementSpriteBoutonsEnX * (INDEX_BOUTON_DEPLACEMENT - 1)), UIdefaultData.screenHeightWithoutStatusBar);
			sSprite.setDisplayed(false);
			SSprite sSpriteDepOn = sSprite;
			
			textureDeps = recupererTexturePourBouton(TypeSprites.ActionDepOff);
			sSprite = moteurGraphique.creerStickySSprite(-1, largeurSpriteBouton, hauteurSpriteBouton, FrameType.COMMON, TypeSprites.ActionDepOff, textureDeps, SSprite.CoucheAffichage.ElementIHMMilieu);
			sSprite.setPosition(xStartAfficheur + (espacementSpriteBoutonsEnX * (INDEX_BOUTON_DEPLACEMENT - 1)), UIdefaultData.screenHeightWithoutStatusBar);
			sSprite.setDisplayed(false);
			SSprite sSpriteDepOff = sSprite;
			
			textureDeps = recupererTexturePourBouton(TypeSprites.ActionDepDesactivee);
			sSprite = moteurGraphique.creerStickySSprite(-1, largeurSpriteBouton, hauteurSpriteBouton, FrameType.COMMON, TypeSprites.ActionDepDesactivee, textureDeps, SSprite.CoucheAffichage.ElementIHMMilieu);
			sSprite.setPosition(xStartAfficheur + (espacementSpriteBoutonsEnX * (INDEX_BOUTON_DEPLACEMENT - 1)), UIdefaultData.screenHeightWithoutStatusBar);
			sSprite.setDisplayed(false);
			SSprite sSpriteDepTd = sSprite;
			
			// SpritesBouton takes the sprites in the order off, on, disabled, which differs from
			// the creation order above.
			spritesActionDeplacement = new SpritesBouton(sSpriteDepOff, sSpriteDepOn, sSpriteDepTd);
			
			//Objet
			GameTexture texturesObjet = recupererTexturePourBouton(TypeSprites.ActionObjetOn);
			sSprite = moteurGraphique.creerStickySSprite(-1, largeurSpriteBouton, hauteurSpriteBouton, FrameType.COMMON, TypeSprites.ActionObjetOn, texturesObjet, SSprite.CoucheAffichage.ElementIHMMilieu);
			sSprite.setPosition(xStartAfficheur + (espacementSpriteBoutonsEnX * (INDEX_BOUTON_OBJET - 1)), UIdefaultData.screenHeightWithoutStatusBar);
			sSprite.setDisplayed(false);
			SSprite sSpriteObjetOn = sSprite;
			
			texturesObjet = recupererTexturePourBouton(TypeSprites.ActionObjetOff);
			sSprite = moteurGraphique.creerStickySSprite(-1, largeurSpriteBouton, hauteurSpriteBouton, FrameType.COMMON, TypeSprites.ActionObjetOff, texturesObjet, SSprite.CoucheAffichage.ElementIHMMilieu);
			sSprite.setPosition(xStartAfficheur + (espacementSpriteBoutonsEnX * (INDEX_BOUTON_OBJET - 1)), UIdefaultData.screenHeightWithoutStatusBar);
			sSprite.setDisplayed(false);
			SSprite sSpriteObjetOff = sSprite;
			
			texturesObjet = recupererTexturePourBouton(TypeSprites.ActionObjetDesactivee);
			sSprite = moteurGraphique.creerStickySSprite(-1, largeurSpriteBouton, hauteurSpriteBouton, FrameType.COMMON, TypeSprites.ActionObjetDesactivee, texturesObjet, SSprite.CoucheAffichage.ElementIHMMilieu);
			sSprite.setPosition(xStartAfficheur + (espacementSpriteBoutonsEnX * (INDEX_BOUTON_OBJET - 1)), UIdefaultData.screenHeightWithoutStatusBar);
			sSprite.setDisplayed(false);
			SSprite sSpriteObjetTd = sSprite;
			
			spritesActionObjet = new SpritesBouton(sSpriteObjetOff, sSpriteObjetOn, sSpriteObjetTd);
			
			//Piece
			GameTexture texturesPiece = recupererTexturePourBouton(TypeSprites.ActionPieceOn);
			sSprite = moteurGraphique.creerStickySSprite(-1, largeurSpriteBouton, hauteurSpriteBouton, FrameType.COMMON, TypeSprites.ActionPieceOn, texturesPiece, SSprite.CoucheAffichage.ElementIHMMilieu);
			sSprite.setPosition(xStartAfficheur + (espacementSpriteBoutonsEnX * (INDEX_BOUTON_PIECE - 1)), UIdefaultData.screenHeightWithoutStatusBar);
			sSprite.setDisplayed(false);
			SSprite sSpritePieceOn = sSprite;
			
			texturesPiece = recupererTexturePourBouton(TypeSprites.ActionPieceOff);
			sSprite = moteurGraphique.creerStickySSprite(-1, largeurSpriteBouton, hauteurSpriteBouton, FrameType.COMMON, TypeSprites.ActionPieceOff, texturesPiece, SSprite.CoucheAffichage.ElementIHMMilieu);
			sSprite.setPosition(xStartAfficheur + (espacementSpriteBoutonsEnX * (INDEX_BOUTON_PIECE - 1)), UIdefaultData.screenHeightWithoutStatusBar);
			sSprite.setDisplayed(false);
			SSprite sSpritePieceOff = sSprite;
			
			texturesPiece = recupererTexturePourBouton(TypeSprites.ActionPieceDesactivee);
			sSprite = moteurGraphique.creerStickySSprite(-1, largeurSpriteBouton, hauteurSpriteBouton, FrameType.COMMON, TypeSprites.ActionPieceDesactivee, texturesPiece, SSprite.CoucheAffichage.ElementIHMMilieu);
			sSprite.setPosition(xStartAfficheur + (espacementSpriteBoutonsEnX * (INDEX_BOUTON_PIECE - 1)), UIdefaultData.screenHeightWithoutStatusBar);
			sSprite.setDisplayed(false);
			SSprite sSpritePieceTd = sSprite;
			
			spritesActionPiece = new SpritesBouton(sSpritePieceOff, sSpritePieceOn, sSpritePieceTd);
			
			//Dormir
			GameTexture textureDormir = recupererTexturePourBouton(TypeSprites.ActionDormirOn);
			sSprite = moteurGraphique.creerStickySSprite(-1, largeurSpriteBouton, hauteurSpriteBouton, FrameType.COMMON, TypeSprites.ActionDormirOn, textureDormir, SSprite.CoucheAffichage.ElementIHMMilieu);
			sSprite.setPosition(xStartAfficheur + (espacementSpriteBoutonsEnX * (INDEX_BOUTON_DORMIR - 1)), UIdefaultData.screenHeightWithoutStatusBar);
			sSprite.setDisplayed(false);
			SSprite sSpriteDormirOn = sSprite;
			
			textureDormir = recupererTexturePourBouton(TypeSprites.ActionDormirOff);
			sSprite = moteurGraphique.creerStickySSprite(-1, largeurSpriteBouton, hauteurSpriteBouton, FrameType.COMMON, TypeSprites.ActionDormirOff, textureDormir, SSprite.CoucheAffichage.ElementIHMMilieu);
			sSprite.setPosition(xStartAfficheur + (espacementSpriteBoutonsEnX * (INDEX_BOUTON_DORMIR - 1)), UIdefaultData.screenHeightWithoutStatusBar);
			sSprite.setDisplayed(false);
			SSprite sSpriteDormirOff = sSprite;
			
			textureDormir = recupererTexturePourBouton(TypeSprites.ActionDormirDesactivee);
			sSprite = moteurGraphique.creerStickySSprite(-1, largeurSpriteBouton, hauteurSpriteBouton, FrameType.COMMON, TypeSprites.ActionDormirDesactivee, textureDormir, SSprite.CoucheAffichage.ElementIHMMilieu);
			sSprite.setPosition(xStartAfficheur + (espacementSpriteBoutonsEnX * (INDEX_BOUTON_DORMIR - 1)), UIdefaultData.screenHeightWithoutStatusBar);
			sSprite.setDisplayed(false);
			SSprite sSpriteDormirTd = sSprite;
			
			spritesActionDormir = new SpritesBouton(sSpriteDormirOff, sSpriteDormirOn, sSpriteDormirTd);
			
			//Listes des SSprites pour affichage a l'ecran selon etat
			listeSpritesSousEcran.add(sSpritePieceOff);
			listeSpritesSousEcran.add(sSpritePieceOn);
			listeSpritesSousEcran.add(sSpritePieceTd);
			
			listeSpritesSousEcran.add(sSpriteDepOn);
			listeSpritesSousEcran.add(sSpriteDepOff);
			listeSpritesSousEcran.add(sSpriteDepTd);
			
			listeSpritesSousEcran.add(sSpriteObjetOff);
			listeSpritesSousEcran.add(sSpriteObjetOn);
			listeSpritesSousEcran.add(sSpriteObjetTd);
			
			listeSpritesSousEcran.add(sSpriteDormirOff);
			listeSpritesSousEcran.add(sSpriteDormirOn);
			listeSpritesSousEcran.add(sSpriteDormirTd);
		}
		else	//spritesActionDeplacement != null
		{
			//Sprites deja crees => masquage des SpritesBouton
			spritesActionObjet.masquerBouton();

			spritesActionDormir.masquerBouton();
			
			spritesActionPiece.masquerBouton();

			spritesActionDeplacement.masquerBouton();
		}
	}
	
	@Override
	protected void actionSurFinSlideIn()
	{
		//Verifie la coherence des CI pour une interaction locale en partie en ligne
		if (typeInteraction == TypeInteraction.Locale && moteurGraphique.isPartieCouranteEstEnLigne())
		{
			// Only a local interaction in an online game checks its CIs, and the cloud manager
			// exists only in that case.
			afficheurChoixActionCloudManager.verifierEtCorrigerCIEnIncoherence(getMoteurGraphique());
		}
	}
	
	@Override
	protected void actionSurFinSlideOut()
	{
		if (cloudInteractionCourante != null)
		{
			finTraitementCloudInteractionCourante();
		}

		// Switching on a null enum throws NullPointerException, so every path that starts a slide
		// out must set raisonSlideOut first.
		switch (raisonSlideOut)
		{
			case PreselectionObjet:
				// The object selector takes over here. choixActionEnCours stays true, and clics
				// and contientPoint are routed to the object selector while selectionObjetEnCours
				// is true.
				List<Objet> listeObjetUtilisables = Objet.getBox().get(choixPourAction.listeIdsObjetsUtilisables);
				List<List<SPoint>> listesCasesSelectionnableParObjetUtilisable = choixPourAction.listeCasesSelectionnablesParObjet;
				selectionneurObjets.demarrerSelectionObjet(listeObjetUtilisables, listesCasesSelectionnableParObjetUtilisable, choixPourAction.idJoueur, objectIdJoueur, typeInteraction, idCloudInteractionDeDelegation, this);
				idCloudInteractionDeDelegation = 0;
				selectionObjetEnCours = true;
				break;
			
			case SelectionCaseDeplacement:
			case SelectionCasePiece:
				// Buttons are hidden before the engine is notified. caseSelectionnee is cleared
				// only after the engine has used it.
				masquerTousLesSpritesBoutons();

				//Action de déplacement ou d'activation piece
				if (raisonSlideOut == RaisonSlideOut.SelectionCaseDeplacement)
				{
					moteurGraphique.surActionDeplacementSelectionnee(caseSelectionnee);
				}
				else	//RaisonSlideOut.SelectionCasePiece
				{
					moteurGraphique.surActionPieceSelectionnee(caseSelectionnee);
				}
				caseSelectionnee = null;
				choixActionEnCours = false;
				break;

			case ChoixActionNeRienFaire:
				masquerTousLesSpritesBoutons();

				moteurGraphique.surActionNeRienFaire();
				choixActionEnCours = false;
				break;
			
			default:
				break;
		}

	}

	private void masquerTousLesSpritesBoutons()
	{
		spritesActionDeplacement.masquerBouton();

		spritesActionPiece.masquerBouton();

		spritesActionDormir.masquerBouton();

		spritesActionObjet.masquerBouton();
	}

	/**
	 * Prend en charge la selection d'action si partie online et CI de choix d'action demandee
	 * Retourne -1 si aucune interaction n'a ete jouee
	 */
	public int recupererEtJouerInteractionDistante(CloudInteraction cloudInteractionRecuperee)
	{
		int delaiChargementInteraction = -1;

		//On verifie qu'aucune animation de slide n'est en cours, que le choix d'action est en cours et que c'est une interaction distante
		if (uneAnimationDeSlideEstEnCours() || !choixActionEnCours || typeInteraction != TypeInteraction.Distante)
		{
			return -1;
		}

		//Si la CI precedente a ete jouee
		if (cloudInteractionCouranteAEteJouee)
		{
			//S'il y a une nouvelle interaction a traiter
			if (cloudInteractionRecuperee != null	&&
					(cloudInteractionCourante == null
							|| (cloudInteractionCourante != cloudInteractionRecuperee	&& cloudInteractionCouranteAEteJouee)))
			{
				// A new CI replaces the current one only when the previous one has been played and
				// it is a different object. This is a reference comparison, so passing the same
				// instance again keeps it.
				cloudInteractionCourante = cloudInteractionRecuperee;
			}

			//S'il y a une interaction pas encore jouee
			if (cloudInteractionCourante != null)
			{
				String nomInteractionCIRecuperee = cloudInteractionCourante.getNomInteraction();

				StringBuilder logMessageInteractionDistante = new StringBuilder();
				logMessageInteractionDistante.append("Rec CI choixAction : ").append(this.cloudInteractionCourante.getObjectId());


				//Recherche de l'interaction de choix d'action correspondant a la CI courante
				ChoixActionInteractionsDistante interACA = null;
				for (ChoixActionInteractionsDistante id : ChoixActionInteractionsDistante.values())
				{
					// The expected key depends on the game engine version, so the same name can
					// match differently across versions.
					if (nomInteractionCIRecuperee.equals(id.getJsonDataKey(getVersionMoteurDeJeu())))
					{
						interACA = id;
						break;
					}
				}
				logMessageInteractionDistante.append(", interACA : ").append(interACA);
				StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", logMessageInteractionDistante.toString());

				//Si l'interaction concerne le choix d'action
				if (interACA != null)
				{
					try
					{
						// The flag is cleared before playing so later calls do not take a new CI
						// while this one is in progress. ClicSurAction CIs release it themselves.
						// A ClicPourValidationAction CI stays held until actionSurFinSlideOut or
						// surFinTraitementCloudInteractionInteracteurDelegue calls
						// finTraitementCloudInteractionCourante.
						cloudInteractionCouranteAEteJouee = false;

						delaiChargementInteraction = surInteractionDistante(interACA, cloudInteractionCourante);
						return delaiChargementInteraction;
					}
					catch (JSONException e)
					{
						throw new RuntimeException("ACA::recupererEtJouerInteractionDistante() : json associe non valide : " + nomInteractionCIRecuperee + " json => " + cloudInteractionCourante.getJsonDonneesAssociees().getJson() + " (objId : " + cloudInteractionCourante.getObjectId() + ")");
					}
				}
				//Sinon delegation au selectionneur correspondant au bouton preselectionne
				else if (indexBoutonActuellementPreselectionne == INDEX_BOUTON_DEPLACEMENT
							|| indexBoutonActuellementPreselectionne == INDEX_BOUTON_PIECE)
				{
					// A CI that is not an action choice belongs to the selector of the preselected
					// button. It is released as soon as the delegate returns.
					delaiChargementInteraction = selectionneurCases.recupererEtJouerInteractionDistante(cloudInteractionCourante);
					finTraitementCloudInteractionCourante();
				}
				else if (indexBoutonActuellementPreselectionne == INDEX_BOUTON_OBJET)
				{
					delaiChargementInteraction = selectionneurObjets.recupererEtJouerInteractionDistante(cloudInteractionCourante, this);
					finTraitementCloudInteractionCourante();
				}
				else
				{
					// This is reached when no button is preselected, or when sleep is preselected,
					// because sleep has no delegated selector.
					throw new RuntimeException("ACA::recupererEtJouerInteractionDistante() : interaction recuperee ne concerne pas le AfficheurChoixAction : " + nomInteractionCIRecuperee + " (objId : " + cloudInteractionCourante.getObjectId() + ", a ete jouee : " + cloudInteractionCourante.getaEteJouee() + ")");
				}
			}
		}

		return delaiChargementInteraction;
	}

	/**
	 * Arrete le traitement de la CI courante
	 */
	public void surFinTraitementCloudInteractionInteracteurDelegue()
	{
		finTraitementCloudInteractionCourante();
	}

	/**
	 * Prend en charge la selection d'action a distance si partie en ligne et interaction demandee provenant du Cloud
	 *
	 * @param interACA
	 * @param cloudInteraction
	 * @throws JSONException
	 */
	int surInteractionDistante(ChoixActionInteractionsDistante interACA, CloudInteraction cloudInteraction) throws JSONException
	{
		int delaiChargementCommande = 0;
		JSONObject jsonDonneesAssociees = new JSONObject(cloudInteraction.getJsonDonneesAssociees().getJson());


		switch (interACA)
		{
			case ClicSurActionNeRienFaire:
				StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "Recep. CI ClicSurActionNeRienFaire");
				ChoixActionInfosDecodeesJson choixActionNeRienFaireInfosDecodeesJson = afficheurChoixActionCloudManager.decoderJsonClicSurAction(jsonDonneesAssociees);
				if (choixActionNeRienFaireInfosDecodeesJson.getActionDecodee().equals(ChoixActionDisponibles.NeRienFaire))
				{
					delaiChargementCommande = preselectionAction(INDEX_BOUTON_DORMIR);
				}
				else
				{
					throw new RuntimeException("Erreur : reception interaction " + choixActionNeRienFaireInfosDecodeesJson.getActionDecodee() + " typée ClicSurActionNeRienFaire");
				}

				//Marque la cloudInteraction comme ayant ete jouee et la remet dans la base
				cloudInteractionCourante.setaEteJouee();
				CloudInteraction.getBox().put(cloudInteractionCourante);
				StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "  -> CI setaEteJouee()");

				//Une fois la CI jouee, on nettoie les variables internes
				finTraitementCloudInteractionCourante();
				break;

			case ClicSurActionDeDelegation:
				StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "Recep. CI ClicSurActionDeDelegation");
				ChoixActionInfosDecodeesJson choixActionDeDelegationInfosDecodeesJson = afficheurChoixActionCloudManager.decoderJsonClicSurAction(jsonDonneesAssociees);
				switch (choixActionDeDelegationInfosDecodeesJson.getActionDecodee())
				{
					case NeRienFaire:
						// Sleep arrives as ClicSurActionNeRienFaire, never as a delegation, so
						// this combination is rejected.
						throw new RuntimeException("Erreur : reception interaction NeRienFaire typée ClicSurActionDeDelegation");

					case Objet:
						delaiChargementCommande = preselectionAction(INDEX_BOUTON_OBJET);
						break;

					case Piece:
						delaiChargementCommande = preselectionAction(INDEX_BOUTON_PIECE);
						break;

					case Mouvement:
						delaiChargementCommande = preselectionAction(INDEX_BOUTON_DEPLACEMENT);
						break;
				}

				//Marque la cloudInteraction comme ayant ete jouee et la remet dans la base
				cloudInteractionCourante.setaEteJouee();
				CloudInteraction.getBox().put(cloudInteractionCourante);
				StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "  -> CI setaEteJouee()");

				//Une fois la CI jouee, on nettoie les variables internes
				finTraitementCloudInteractionCourante();
				break;

			case ClicPourValidationAction:
				StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "Recep. CI ClicPourValidationAction");
				ChoixActionInfosDecodeesJson choixActionValidationInfosDecodeesJson = afficheurChoixActionCloudManager.decoderJsonClicPourValidationAction(jsonDonneesAssociees);
				switch (choixActionValidationInfosDecodeesJson.getActionDecodee())
				{
					//Validation d'une action pour un joueur distant
					case NeRienFaire:
						validerActionNeRienFaire(INDEX_BOUTON_DORMIR);
						break;

					case Mouvement:
					case Piece:
						//Validation de la selection de cases a distance par un joueur distant
						selectionneurCases.forcerSelectionCasePreselectionner();
						break;

					case Objet:
						//Validation de la selection d'objet a distance par un joueur distant
						selectionneurObjets.forcerSelectionObjetPreselectionne(this);
						break;
				}

				// A validation always reports a fixed delay of 500, whatever action is validated.
				// This CI goes to the engine's save instead of back into the box, and it is not
				// released here.
				delaiChargementCommande = 500;

				//Marque la cloudInteraction comme ayant ete jouee et la met en sauvegarde
				cloudInteractionCourante.setaEteJouee();
				moteurGraphique.mettreCloudInteractionEnSauvegarde(cloudInteractionCourante);
				StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "  -> CI mettreCloudInteractionEnSauvegarde()");
				break;
		}

		return delaiChargementCommande;
	}

	private void finTraitementCloudInteractionCourante()
	{
		//Travail termine
		cloudInteractionCouranteAEteJouee = true;
		cloudInteractionCourante = null;
	}

	public boolean isSelectionObjetEnCours()
	{
		return selectionObjetEnCours;
	}

	public boolean contientPoint(SPoint point)
	{		
		// In tablet mode only points right of xStartAfficheur belong to the panel, the same split
		// clic uses.
		if (isIhmEstVisible()
				|| isSelectionObjetEnCours())
		{
			if (selectionObjetEnCours)
			{
				return selectionneurObjets.contientPoint(point);
			}
			else if (	(!moteurGraphique.isModeTablette() || point.getX() > xStartAfficheur)
							&& point.getY() >= ordonneeAffichageSpritesSousEcran)
			{
					return true;
			}
		}
		return false;
	}
	
	@Override
	public ResultatClic clic(SPoint point)
	{
		ResultatClic resultatClic = null;
		boolean interactionTraitee = false;

		//Si l'interaction est autorisee
		if (interactionAutorisee(afficheurChoixActionCloudManager))
		{
			//Si le delegue de selection d'objet n'est pas en cours
			if (!selectionObjetEnCours)
			{
				// In tablet mode a click at or left of xStartAfficheur, or any click above the
				// button row, goes to the board. Otherwise the button index is 1 + floor((x -
				// xStartAfficheur) / largeurSpriteBouton). Example: a phone 1080 wide gives
				// 270-pixel buttons, so x = 600 gives 1 + floor(2.22) = 3, the move button. On a
				// tablet 2048 wide, xStartAfficheur is 1024 and buttons are 256 wide, so x = 1100
				// gives 1 + floor(0.29) = 1, the object button.
				if (	(moteurGraphique.isModeTablette() && point.getX() <= xStartAfficheur)
						|| point.getY() < ordonneeAffichageSpritesSousEcran)
				{
					//Clic sur le plateau => recherche de la case cliquee
					SPoint caseCliquee = moteurGraphique.trouverCaseCliquee(point.getX(), point.getY());

					if (caseCliquee != null)
					{
						resultatClic = selectionneurCases.clic(caseCliquee);
					}
				}
				//Sinon => selection d'une action disponible
				else
				{
					//Index du bouton clique (a partir de 1)
					int indexBoutonAppuye = (int) (1 + Math.floor(((float) (point.getX() - xStartAfficheur)) / largeurSpriteBouton));

					//Si le bouton a ete clique pour la 1ere fois => preselection
					if (indexBoutonAppuye != indexBoutonActuellementPreselectionne)
					{
						// Offline, the preselection happens immediately. Online, the click is only
						// posted, and the preselection happens in interactionClicSurActionPostee
						// once posting succeeds. A click on the button that is already preselected
						// does nothing, except on sleep, where it validates.
						if (!moteurGraphique.isPartieCouranteEstEnLigne())
						{
							//Preselection de l'action choisie
							preselectionAction(indexBoutonAppuye);
						}
						else
						{
							//Si partie en ligne, notification du clic
							ChoixActionDisponibles choixActionDeLUtilisateur;
							switch (indexBoutonAppuye)
							{
								case INDEX_BOUTON_DORMIR:
									choixActionDeLUtilisateur = ChoixActionDisponibles.NeRienFaire;
									break;
								case INDEX_BOUTON_DEPLACEMENT:
									choixActionDeLUtilisateur = ChoixActionDisponibles.Mouvement;
									break;
								case INDEX_BOUTON_PIECE:
									choixActionDeLUtilisateur = ChoixActionDisponibles.Piece;
									break;
								case INDEX_BOUTON_OBJET:
									choixActionDeLUtilisateur = ChoixActionDisponibles.Objet;
									break;
								default:
									// Indexes outside 1 to 4 are rejected here. Offline they reach
									// preselectionAction, where no branch matches.
									throw new RuntimeException("AfficheurChoixAction::clic() indexBoutonAppuye hors valeurs : " + indexBoutonAppuye);
							}

							//Tampon pour interactionClicSurActionPostee
							partieEnLigne_indexBoutonAppuye = indexBoutonAppuye;
							afficheurChoixActionCloudManager.posterInteractionClicSurAction(choixActionDeLUtilisateur);
							//Une fois l'interaction postee, suite sur methode interactionClicSurActionPostee
						}
					}
					//Sinon => 2eme clic sur le bouton Dormir : validation
					else if (indexBoutonAppuye == INDEX_BOUTON_DORMIR)
					{
						if (!moteurGraphique.isPartieCouranteEstEnLigne())
						{
							//Validation de l'action choisie
							validerActionNeRienFaire(indexBoutonAppuye);
						}
						else
						{
							//Si partie en ligne, notification du clic de validation
							afficheurChoixActionCloudManager.posterInteractionClicPourValidationAction(ChoixActionDisponibles.NeRienFaire, false);
						}
					}
					// Any click in the button row counts as handled, even when it changes nothing.
					interactionTraitee = true;
				}
			}
			else
			{
				resultatClic = selectionneurObjets.clic(point);
			}
		}

		if (resultatClic == null)
		{
			// A board click that hits no case, or a click refused by interactionAutorisee, yields
			// an unhandled result.
			resultatClic = new ResultatClic(interactionTraitee);
		}

		return resultatClic;
	}

	/**
	 * Appelee une fois l'interaction de clic sur action postee
	 */
	void interactionClicSurActionPostee()
	{
		//On pre-selectionne le bouton
		preselectionAction(partieEnLigne_indexBoutonAppuye);
		// -1 marks that no clicked button is waiting for a posting result.
		partieEnLigne_indexBoutonAppuye = -1;
	}

	/**
	 * Appelee une fois l'interaction de clic pour validation d'action postee
	 *
	 * @param choixActionDeLUtilisateur
	 */
	void interactionClicPourValidationActionPostee(ChoixActionDisponibles choixActionDeLUtilisateur)
	{
		switch (choixActionDeLUtilisateur)
		{
			case NeRienFaire:
				validerActionNeRienFaire(INDEX_BOUTON_DORMIR);
				break;

			case Mouvement:
			case Piece:
				// Once the validation is posted, further selection on the selector is turned off.
				selectionneurCases.autorisationSelectionCases(false);
				break;

			case Objet:
				selectionneurObjets.autorisationSelectionObjet(false);
				break;

		}
	}

	/**
	 * Appelee en cas d'echec de publication d'une interaction de choix d'action
	 *
	 * @param choixActionDeLUtilisateur
	 */
	void surErreurDePublication(ChoixActionDisponibles choixActionDeLUtilisateur)
	{
		//Selon l'action choisie par l'utilisateur/joueur
		switch (choixActionDeLUtilisateur)
		{
			case NeRienFaire:
				//Affichage d'un message d'erreur au joueur
				String messagePourUtilisateur = moteurGraphique.getResources().getString(R.string.publication_cloud_echouee);
				StickyApp.afficherMessageParToastOnUIThread(moteurGraphique, messagePourUtilisateur, Toast.LENGTH_LONG);
				partieEnLigne_indexBoutonAppuye = -1;
				break;

			case Mouvement:
			case Piece:
				selectionneurCases.interdictionSelectionCases();
				break;

			case Objet:
				selectionneurObjets.interdictionSelectionObjets();
				break;

		}
	}

	/**
	 * Preselectionne l'action correspondant au bouton d'index donne
	 * Retourne le delai d'animation engendre
	 *
	 * @param indexBouton
	 */
	private int preselectionAction(int indexBouton)
	{
		//Si un bouton est deja selectionne, on le deselectionne
		if (indexBoutonActuellementPreselectionne != 0)
		{
			if (boutonActuellementPreselectionne == spritesActionDeplacement
					|| boutonActuellementPreselectionne == spritesActionPiece)
			{
				selectionneurCases.annulerSelectionEnCours();
			}

			boutonActuellementPreselectionne.deselectionner();
		}

		int delaiAnimationSelectionAction = 0;

		//Si l'action concerne le deplacement
		if (indexBouton == INDEX_BOUTON_DEPLACEMENT)
		{
			//Si l'utilisateur n'a pas clique sur le bouton ActionDeplacement deja selectionne auparavant
			if (indexBoutonActuellementPreselectionne != INDEX_BOUTON_DEPLACEMENT)
			{
				boutonActuellementPreselectionne = spritesActionDeplacement;
				indexBoutonActuellementPreselectionne = INDEX_BOUTON_DEPLACEMENT;

				//Ensuite autorisation de Selection de Cases
				if (spritesActionDeplacement.isActif())
				{
					spritesActionDeplacement.selectionner();
					raisonSelectionCase = RaisonSelectionCase.ActionDeplacement;
					List<CaseSelectionnableInformations> caseSelectionnablesPourActionDeplacement = CaseSelectionnableInformations.getBox().get(choixPourAction.listeIdsCaseSelectionnablePourActionDeplacement);
					selectionneurCases.ajouterCasesSelectionnables(caseSelectionnablesPourActionDeplacement, objectIdJoueur, typeInteraction, idCloudInteractionDeDelegation, SelectionneurCases.EtatSelectionAutomatique.Bloquee);
					idCloudInteractionDeDelegation = 0;
				}
			}
		}
		//Sinon si l'action concerne le choix d'un objet
		else if (indexBouton == INDEX_BOUTON_OBJET)
		{
			//Si l'utilisateur n'a pas clique sur le bouton ActionObjet deja selectionne auparavant
			if (indexBoutonActuellementPreselectionne != INDEX_BOUTON_OBJET)
			{
				// A disabled object button is still recorded as preselected, so clicking it again
				// does nothing.
				if (spritesActionObjet.isActif())
				{
					spritesActionObjet.selectionner();
					raisonSlideOut = RaisonSlideOut.PreselectionObjet;

					//Si l'IHM est visible, slide out, sinon traitement direct de fin de slide out
					if (ihmEstVisible)
					{
						demarrerAnimationSlideOut();

						//On ajoute au delai le temps de l'animation qui va etre jouee
						delaiAnimationSelectionAction += 500;
					}
					else
					{
						// With the panel hidden there is no animation to wait for, so the
						// slide-out handling runs at once and starts the object selection
						// directly.
						StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", Calendar.getInstance().getTimeInMillis() + " AffChoixAct : preselectionAction ihm non visible");
						actionSurFinSlideOut();
					}
					delaiAnimationSelectionAction += 500;
				}

				boutonActuellementPreselectionne = spritesActionObjet;
				indexBoutonActuellementPreselectionne = INDEX_BOUTON_OBJET;
			}
		}
		//Sinon si l'action concerne l'action propre a la piece
		else if (indexBouton == INDEX_BOUTON_PIECE)
		{
			//Si l'utilisateur n'a pas clique sur le bouton ActionPiece deja selectionne auparavant
			if (indexBoutonActuellementPreselectionne != INDEX_BOUTON_PIECE)
			{
				//Ensuite autorisation de Selection de Cases
				if (spritesActionPiece.isActif())
				{
					spritesActionPiece.selectionner();
					raisonSelectionCase = RaisonSelectionCase.ActionPiece;
					List<CaseSelectionnableInformations> caseSelectionnablesPourUtilisationObjetPassif = CaseSelectionnableInformations.getBox().get(choixPourAction.listeIdsCaseSelectionnablePourUtilisationObjetPassif);
					selectionneurCases.ajouterCasesSelectionnables(caseSelectionnablesPourUtilisationObjetPassif, objectIdJoueur, typeInteraction, idCloudInteractionDeDelegation, SelectionneurCases.EtatSelectionAutomatique.Bloquee);
					idCloudInteractionDeDelegation = 0;
				}
				boutonActuellementPreselectionne = spritesActionPiece;
				indexBoutonActuellementPreselectionne = INDEX_BOUTON_PIECE;
			}
		}
		//Sinon si l'action concerne l'action de dormir
		else if (indexBouton == INDEX_BOUTON_DORMIR)
		{
			//Sur le 1er appui, preselection du bouton
			if (spritesActionDormir.isActif())
			{
				//Un 2eme clic confirme l'action de dormir
				if (!spritesActionDormir.isSelectionne())
				{
					spritesActionDormir.selectionner();
				}
				else  //Selection deja activee => validation de l'action de dormir
				{
					raisonSlideOut = RaisonSlideOut.ChoixActionNeRienFaire;
					//On ajoute au delai le temps de l'animation qui va etre jouee
					delaiAnimationSelectionAction += 500;
					demarrerAnimationSlideOut();
				}
			}
			boutonActuellementPreselectionne = spritesActionDormir;
			indexBoutonActuellementPreselectionne = INDEX_BOUTON_DORMIR;
		}

		return delaiAnimationSelectionAction;
	}

	/**
	 * Other indexes are ignored. A disabled sleep button is recorded as preselected, but no slide
	 * out starts.
	 */
	private void validerActionNeRienFaire(int indexBouton)
	{
		//Action uniquement pour le bouton Dormir
		if (indexBouton == INDEX_BOUTON_DORMIR)
		{
			if (spritesActionDormir.isActif())
			{
				//On lance l'animation de slide out pour quitter le menu de choix
				raisonSlideOut = RaisonSlideOut.ChoixActionNeRienFaire;
				demarrerAnimationSlideOut();
			}

			boutonActuellementPreselectionne = spritesActionDormir;
			indexBoutonActuellementPreselectionne = INDEX_BOUTON_DORMIR;
		}
	}

	public void update()
	{
		//Si des cases sont en preselection, mise a jour de leurs positions a l'ecran
		if (boutonActuellementPreselectionne == spritesActionDeplacement
				|| boutonActuellementPreselectionne == spritesActionPiece)
		{
			// Case positions on screen are recomputed here while a move or piece button is
			// preselected.
			selectionneurCases.calculerPositionsDesCasesSelectionnablesALEcran();
		}

		if (selectionneurObjets.isSelectionEnCours())
		{
			//Animation du slide de selection d'objet
			if (selectionneurObjets.isSlideInEnCours())
			{
				selectionneurObjets.animerSlideIn();
			}
			else if (selectionneurObjets.isSlideOutEnCours())
			{
				selectionneurObjets.animerSlideOut();
			}

			selectionneurObjets.calculerPositionsDesObjetsSelectionnablesALEcran();
		}
	}
	
	@Override
	public void enregistrerAnimationListener(AnimationEnCoursListener animationEnCoursListener)
	{
		super.enregistrerAnimationListener(animationEnCoursListener);
		// The object selector animates on its own, so it needs the same listener.
		selectionneurObjets.enregistrerAnimationListener(animationEnCoursListener);
	}

	
	@Override
	public void surCasesSelectionnees(ArrayList<CaseSelectionnableInformations> listeIdsCasesSelectionnees)
	{
		// Only the first case is used, and an empty list would throw. The sleep button is not
		// deselected here.
		caseSelectionnee = listeIdsCasesSelectionnees.get(0);
		
		spritesActionDeplacement.deselectionner();
		spritesActionObjet.deselectionner();
		spritesActionPiece.deselectionner();
		
		// raisonSelectionCase is set by preselectionAction, and a null value would throw here.
		switch (raisonSelectionCase)
		{
			case ActionPiece:
				raisonSlideOut = RaisonSlideOut.SelectionCasePiece;
				demarrerAnimationSlideOut();
				break;
			
			case ActionDeplacement:
				raisonSlideOut = RaisonSlideOut.SelectionCaseDeplacement;
				demarrerAnimationSlideOut();
				break;
		}
	}

	@Override
	public void surObjetSelectionne(Objet.TypeObjet typeObjetSelectionne, long idObjetSelectionne)
	{
		masquerTousLesSpritesBoutons();

		moteurGraphique.surActionUtilisationObjetActifSelectionnee(typeObjetSelectionne, idObjetSelectionne);
		selectionObjetEnCours = false;
		choixActionEnCours = false;
	}

	@Override
	public void surAnnulationSelectionObjet()
	{
		selectionObjetEnCours = false;
		// boutonActuellementPreselectionne is the object button set when the object was
		// preselected. Clearing it lets the next click preselect again.
		boutonActuellementPreselectionne.deselectionner();
		boutonActuellementPreselectionne = null;
		indexBoutonActuellementPreselectionne = INDEX_AUCUN_BOUTON;

		demarrerAnimationSlideIn();
	}

	@Override
	public void selectionCasesEnAttenteDeValidation(List<CaseSelectionnableInformations> casesSelectionnees, boolean onTouchUp)
	{
		//Memorise la case puis poste l'interaction de validation
		caseSelectionnee = casesSelectionnees.get(0);
		
		// The case is stored before posting so it is still available when the validation comes
		// back and the slide out ends.
		switch (raisonSelectionCase)
		{
			case ActionPiece:
				afficheurChoixActionCloudManager.posterInteractionClicPourValidationAction(ChoixActionDisponibles.Piece, onTouchUp);
				break;
			
			case ActionDeplacement:
				afficheurChoixActionCloudManager.posterInteractionClicPourValidationAction(ChoixActionDisponibles.Mouvement, onTouchUp);
				break;
		}
	}
	@Override
	public void selectionCasesEnAttenteDeValidation(CaseSelectionnableInformations caseEnAttenteDeValidation, boolean onTouchUp)
	{
		//Memorise la case puis poste l'interaction de validation
		caseSelectionnee = caseEnAttenteDeValidation;
		
		switch (raisonSelectionCase)
		{
			case ActionPiece:
				afficheurChoixActionCloudManager.posterInteractionClicPourValidationAction(ChoixActionDisponibles.Piece, onTouchUp);
				break;
			
			case ActionDeplacement:
				afficheurChoixActionCloudManager.posterInteractionClicPourValidationAction(ChoixActionDisponibles.Mouvement, onTouchUp);
				break;
		}
	}
	
	@Override
	public void selectionObjetEnAttenteDeValidation(Objet.TypeObjet typeObjetSelectionne, String idObjetSelectionne, int indexCaseSelectionnee)
	{
		// The object type is kept while its validation is being published.
		objetEnPublication = typeObjetSelectionne;

		afficheurChoixActionCloudManager.posterInteractionClicPourValidationActionObjet(idObjetSelectionne, indexCaseSelectionnee, false);
	}

	@Override
	public void selectionObjetEnIncoherence(Objet.TypeObjet typeObjetSelectionne)
	{
		objetEnPublication = typeObjetSelectionne;
		afficheurChoixActionCloudManager.verifierEtCorrigerCIEnIncoherence(moteurGraphique);
	}

	@Override
	public void surCheminSelectionne(ArrayList<SPoint> cheminSelectionne)
	{
		//Aucun traitement necessaire
	}
}
