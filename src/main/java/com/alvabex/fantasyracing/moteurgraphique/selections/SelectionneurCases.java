package com.alvabex.fantasyracing.moteurgraphique.selections;

import android.widget.Toast;

import androidx.core.util.Pair;
import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.decodeursjson.selectionneurcases.SelectionneurCasesInfosDecodees;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction_;
import com.alvabex.fantasyracing.cloudcode.localdata.utils.SelectionneurCasesCloudInformation;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvement;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvementHorizontal;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvementVertical;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.TypeMouvement;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.jeu.TypeInteraction;
import com.alvabex.fantasyracing.moteurgraphique.selections.animations.CaseClignotementAnimation;
import com.alvabex.fantasyracing.moteurgraphique.selections.animations.CaseClignotementAnimationListener;
import com.alvabex.fantasyracing.moteurgraphique.selections.infobulles.GestionnaireInfobulles;
import com.alvabex.fantasyracing.moteurgraphique.selections.infobulles.TypeInfobulle;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils.TypeSprites;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.alvabex.fantasyracing.moteurgraphique.utils.interaction.Interacteur;
import com.alvabex.fantasyracing.moteurgraphique.utils.interaction.ResultatClic;
import com.jalnoza.justweengine.anim.FrameAnimation;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;
import com.jalnoza.justweengine.engine.GameTexture;

import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * La classe SelectionneurCases : il s'agit de l'interface permettant a un joueur de selectionner
 * une case du plateau de jeu parmi une liste de cases selectionnables (CaseSelectionnableInformations),
 * proposee a l'ajout des cases selectionnables, via l'instance de MoteurGraphique.
 * Les cases selectionnables sont mises en surbrillance. Un premier clic sur une case la preselectionne
 * (affichage de la case preselectionnee, de ses informations contextuelles et des chemins de deplacement possibles),
 * un second clic sur la case preselectionnee valide la selection.
 * Quand la selection est terminee, le callback de fin de selection est declenche, eventuellement apres
 * une validation exterieure (voir ValidateurSelectionCases).
 */

public final class SelectionneurCases extends Interacteur implements ValidateurSelectionCasesListener {
	public static final String LOG_TAG = SelectionneurCases.class.getName();


    private static Pair<GameTexture, GameTexture> texturesSpriteIndChemin_Haut;
	private static Pair<GameTexture, GameTexture> texturesSpriteIndChemin_Bas;
	private static Pair<GameTexture, GameTexture> texturesSpriteIndChemin_Droite;
	private static Pair<GameTexture, GameTexture> texturesSpriteIndChemin_Gauche;

	private static GameTexture textureSpriteIndChemin_Cible;
	private static GameTexture textureSpriteIndChemin_CibleCombat;

	private static GameTexture textureSprite_Cible;

	private static GameTexture textureSurbrillanceCase;
	private static GameTexture textureSurbrillanceCaseVerte;
	private static GameTexture textureSurbrillanceCaseRouge;
	private static GameTexture textureSpriteCasePreselectionnee;

    /**
	 * Callback de fin de selection, declenche par le SelectionneurCases et traite par MoteurGraphique
	 */
	SelectionCasesListener listenerFinSelection;

	/**
	 * A true tant qu'une selection de cases est en cours
	 */
	private boolean selectionCasesEnCours;
	
	/**
	 * La liste des cases selectionnables
	 */
	ArrayList<CaseSelectionnableInformations> listeCasesSelectionnables;

	/**
	 * La liste des cases preselectionnees. C'est dans cette liste que se trouvera la
	 * case selectionnee a la fin de la selection
	 */
	ArrayList<CaseSelectionnableInformations> listeCasesPreselectionnees;

    /**
	 * Case preselectionnee en cours. C'est l'information de base pour finaliser une selection
	 */
	CaseSelectionnableInformations casePreselectionnee;

	/**
	 * Map contenant la liste des spritesIndicMouvement associes a la case selectionnable. De plus,
	 * il y a un mode d'affichage diffferent pour les sprites qui correspondent a un chemin de deplacement
	 * selectionne, et ceux qui ne le sont pas, cf. Association_SpriteIndicMvt_IndexMvt
	 */
	HashMap<SPoint, List<Association_SpriteIndicMvt_IndexMvt>> mapAssoc_Case_SpritesIndicMvt;

	/**
	 * Quand plusieurs mouvements sont proposes pour atteindre la meme case selectionnable, on peut basculer
	 * de l'un a l'autre. Cet index indique le mouvement en cours de preselection sur cette case (par defaut,
	 * 0, c'est a dire le premier mouvement de la liste)
	 */
	int indexInfosMouvementSelectionnees;

	/**
	 * Quand on change de chemin de deplacement, il faut inverser les sprites d'affichage selectionne / non selectionne des deux chemins.
	 * Quand l'index des mouvements selectionnes change, on conserve le precedent ici pour inverser ceux correspondants.
	 */
	private int precedentIndexInfosMouvementSelectionnees;
	/**
	 * Nombre max d'infosmouvements selectionnees pour la case selectionnable en cours.
	 * Permet de basculer de l'un a l'autre des mouvements proposes.
	 */
	int indexInfosMouvementSelectionneesMax;

	/**
	 * Liste des spritesdecasesdesurbrillance associes aux cases selectionnables
	 */
	private HashMap<CaseSelectionnableInformations, SSprite> spritesCasesSurbrillance;

	/**
	 * Liste des spritesdecasesselection associes aux cases preselectionnees
	 */
	private HashMap<CaseSelectionnableInformations, SSprite> spritesCasePreselectionnee;

	/**
	 * Sprites indiquant la case de destination d'un mouvement (drapeau) ou la cible designee
	 */
	private SSprite spriteDrapeauDestMvt;
	private SSprite spriteCible;

	/**
	 * Timer de la selection automatique en attente, null si aucun
	 */
	private Timer timerSelectionAuto;

	/**
	 * Set by the timer's thread in a local game: the next refresh ends the automatic selection on
	 * the loop thread, which also handles the clicks and reads the selection's lists and sprites.
	 */
	private volatile boolean finSelectionAutoDemandee = false;

	/**
	 * Determine si la case cliquee fait partie des cases selectionnables.
	 * @param coordonneesCase coordonnees de la case cliquee
	 * @return case selectionnable correspondante si elle fait partie des cases autorisees a etre selectionnees, null sinon
	 */
	CaseSelectionnableInformations caseEstSelectionnable(SPoint coordonneesCase){
		// Matches on coordinates only.
		return listeContientCase(listeCasesSelectionnables, coordonneesCase);
	}


	/**
	 * A true une fois la partie terminee
	 */
	private boolean partieTerminee;

	////////////////////////// MODE MULTI JOUEURS ////////////////////////////////

	/**
	 * Id de l'utilisateur dont c'est l'interface de joueur
	 */
	String objectIdJoueur;

	/**
	 * Validateur permettant de gerer une validation exterieure avant de declencher
	 * le callback de fin de selection.
	 */
	ValidateurSelectionCases validateurSelectionCases;

	/**
	 * Coordonnees de la derniere case cliquee en partie en ligne, en attente de la publication
	 * de l'interaction cloud correspondante
	 */
	SPoint partieEnLigne_caseCliquee;

	/**
	 * Interaction cloud distante en cours de traitement, et si elle a deja ete jouee
	 */
	private CloudInteraction cloudInteractionCourante;
	private boolean cloudInteractionCouranteAEteJouee;

	/**
	 * Gestionnaire de la selection des cases pour un joueur en ligne. Utilisé uniquement si la partie est en ligne.
	 */
	SelectionneurCasesCloudManager selectionneurCasesCloudManager;

	/**
	 * A true quand on attend l'autorisation validation la selection des cases de la part
	 * du validateur de selection de cases
	 */
	boolean enAttenteAutorisationValidationSelection = false;
	/**
	 * Indiquent qu'une mise a jour de l'affichage des sprites d'indication de mouvement est a faire suite a un clic
	 * (nouvelle case preselectionnee ou nouveau chemin selectionne).
	 * updatesSpritesIndicationBloques bloque ces mises a jour pendant le traitement d'un clic.
	 */
	boolean majGraphSuiteAClic_nvCasePreselectionnee = false;
	boolean majGraphSuiteAClic_nvCheminSelectionne = false;
	private boolean updatesSpritesIndicationBloques = false;


    /**
	 * Une seule case, avec au plus un mouvement disponible, est proposee et la selection automatique est activee
	 * (par preference ou forcee) : pas besoin de choisir, la selection est faite automatiquement apres un court delai.
	 */
	boolean selectionAutomatique = false;
	private EtatSelectionAutomatique selectionAutomatiqueForcee = EtatSelectionAutomatique.Naturel;


	/**
	 * Instancie un SelectionneurCases pour recevoir des cases selectionnables
	 */
	public SelectionneurCases(MoteurGraphique gm, SelectionCasesListener listener){
		super();
		init(gm);

		//Sauvegarde du listener et initialisation des listes d'informations sur les cases
		listenerFinSelection = listener;
		// Without a validator, validation is posted directly, with no outside answer to wait for.
		validateurSelectionCases = null;
		//Instancier un gestionnaire de la selection des cases pour un joueur en ligne si la partie est en ligne.
		if (gm.isPartieCouranteEstEnLigne()) {
			// Left null in local games, so every use outside online code paths must check for it.
			selectionneurCasesCloudManager = new SelectionneurCasesCloudManager(this);
		}

		spritesCasesSurbrillance = new HashMap<>();
		spritesCasePreselectionnee = new HashMap<>();
		listeCasesSelectionnables = new ArrayList<>();
		listeCasesPreselectionnees = new ArrayList<>();
		mapAssoc_Case_SpritesIndicMvt = new HashMap<>();

		enAttenteAutorisationValidationSelection = false;
		partieTerminee = false;

		initialiserLesTextures();
	}

	/**
	 * Instancie un SelectionneurCases pour recevoir des cases selectionnables, avec un validateur de selection exterieur
	 */
	public SelectionneurCases(MoteurGraphique gm, SelectionCasesListener listener, ValidateurSelectionCases validateur){
		super();
		init(gm);

		//Sauvegarde du listener et initialisation des listes d'informations sur les cases
		listenerFinSelection = listener;
		validateurSelectionCases = validateur;
		//Instancier un gestionnaire de la selection des cases pour un joueur en ligne si la partie est en ligne.
		if (gm.isPartieCouranteEstEnLigne()) {
			selectionneurCasesCloudManager = new SelectionneurCasesCloudManager(this);
		}

		spritesCasesSurbrillance = new HashMap<>();
		spritesCasePreselectionnee = new HashMap<>();
		listeCasesSelectionnables = new ArrayList<>();
		listeCasesPreselectionnees = new ArrayList<>();
		mapAssoc_Case_SpritesIndicMvt = new HashMap<>();

		enAttenteAutorisationValidationSelection = false;
		partieTerminee = false;

		initialiserLesTextures();
	}

	private void initialiserLesTextures() {
		// The textures are static and shared by every instance. Only the up pair is tested, so all
		// of them must be loaded and cleared together, as finDePartie does.
		if (texturesSpriteIndChemin_Haut == null) {
			GameTexture texture1 = new GameTexture(moteurGraphique);
			GameTexture texture2 = new GameTexture(moteurGraphique);
			if (!texture1.loadFromAsset("images/" + TypeSprites.DirectionMvtHaut.getImgAssociee()) || !texture2.loadFromAsset("images/" + TypeSprites.DirectionMvtHautNonSelec.getImgAssociee())) {
                moteurGraphique.fatalError("Error loading sprite");
            }
			texturesSpriteIndChemin_Haut = new Pair<>(texture1, texture2);

			texture1 = new GameTexture(moteurGraphique);
			texture2 = new GameTexture(moteurGraphique);
			if (!texture1.loadFromAsset("images/" + TypeSprites.DirectionMvtBas.getImgAssociee()) || !texture2.loadFromAsset("images/" + TypeSprites.DirectionMvtBasNonSelec.getImgAssociee())) {
                moteurGraphique.fatalError("Error loading sprite");
            }
			texturesSpriteIndChemin_Bas = new Pair<>(texture1, texture2);

			texture1 = new GameTexture(moteurGraphique);
			texture2 = new GameTexture(moteurGraphique);
			if (!texture1.loadFromAsset("images/" + TypeSprites.DirectionMvtDroite.getImgAssociee()) || !texture2.loadFromAsset("images/" + TypeSprites.DirectionMvtDroiteNonSelec.getImgAssociee())) {
                moteurGraphique.fatalError("Error loading sprite");
            }
			texturesSpriteIndChemin_Droite = new Pair<>(texture1, texture2);

			texture1 = new GameTexture(moteurGraphique);
			texture2 = new GameTexture(moteurGraphique);
			if (!texture1.loadFromAsset("images/" + TypeSprites.DirectionMvtGauche.getImgAssociee()) || !texture2.loadFromAsset("images/" + TypeSprites.DirectionMvtGaucheNonSelec.getImgAssociee())) {
                moteurGraphique.fatalError("Error loading sprite");
            }
			texturesSpriteIndChemin_Gauche = new Pair<>(texture1, texture2);

			textureSpriteIndChemin_Cible = new GameTexture(moteurGraphique);
			if (!textureSpriteIndChemin_Cible.loadFromAsset("images/" + TypeSprites.DirectionMvtCible.getImgAssociee())) {
                moteurGraphique.fatalError("Error loading sprite");
            }

			textureSpriteIndChemin_CibleCombat = new GameTexture(moteurGraphique);
			if (!textureSpriteIndChemin_CibleCombat.loadFromAsset("images/" + TypeSprites.DirectionMvtCibleCombat.getImgAssociee())) {
                moteurGraphique.fatalError("Error loading sprite");
            }

			textureSprite_Cible = new GameTexture(moteurGraphique);
			if (!textureSprite_Cible.loadFromAsset("images/" + TypeSprites.DirectionCheminCible.getImgAssociee())) {
                moteurGraphique.fatalError("Error loading sprite");
            }

			textureSurbrillanceCase = new GameTexture(moteurGraphique);
			if (!textureSurbrillanceCase.loadFromAsset("images/" + TypeSprites.SurbrillanceCase.getImgAssociee())) {
                moteurGraphique.fatalError("Error loading sprite");
            }

			textureSurbrillanceCaseVerte = new GameTexture(moteurGraphique);
			if (!textureSurbrillanceCaseVerte.loadFromAsset("images/" + TypeSprites.SurbrillanceCaseVerte.getImgAssociee())) {
                moteurGraphique.fatalError("Error loading sprite");
            }

			textureSurbrillanceCaseRouge = new GameTexture(moteurGraphique);
			if (!textureSurbrillanceCaseRouge.loadFromAsset("images/" + TypeSprites.SurbrillanceCaseRouge.getImgAssociee())) {
                moteurGraphique.fatalError("Error loading sprite");
            }

			textureSpriteCasePreselectionnee = new GameTexture(moteurGraphique);
			if (!textureSpriteCasePreselectionnee.loadFromAsset("images/" + TypeSprites.CasePreselectionnee.getImgAssociee())) {
                moteurGraphique.fatalError("Error loading sprite");
            }
		}
	}

	/**
	 * The first texture of a pair is the selected-path look, the second the grey one. Vertical
	 * direction wins over horizontal. Any horizontal value other than left, PasDeMouvement
	 * included, maps to right.
	 */
	private Pair<TypeSprites, GameTexture> recupererTypeSpriteEtTextureSprite(DirectionMouvement directionMouvement, boolean activerTextureNonGrisee){
		Pair<TypeSprites, GameTexture> result;
		//Mouvement vertical
		if(directionMouvement.getDirectionMouvementVertical() != DirectionMouvementVertical.PasDeMouvement) {
            //Bas
            if (directionMouvement.getDirectionMouvementVertical().equals(DirectionMouvementVertical.VersLeBas)) {
                if(activerTextureNonGrisee){
                    result = new Pair<TypeSprites, GameTexture>(TypeSprites.DirectionMvtBas, texturesSpriteIndChemin_Bas.first);
                }
                else{
                    result = new Pair<TypeSprites, GameTexture>(TypeSprites.DirectionMvtBasNonSelec, texturesSpriteIndChemin_Bas.second);
                }
            } else {
                if(activerTextureNonGrisee){
                    result = new Pair<TypeSprites, GameTexture>(TypeSprites.DirectionMvtHaut, texturesSpriteIndChemin_Haut.first);
                }
                else{
                    result = new Pair<TypeSprites, GameTexture>(TypeSprites.DirectionMvtHautNonSelec, texturesSpriteIndChemin_Haut.second);
                }
            }
        } else {
		    if(directionMouvement.getDirectionMouvementHorizontal().equals(DirectionMouvementHorizontal.VersLaGauche)){
		        if(activerTextureNonGrisee){
                    result = new Pair<TypeSprites, GameTexture>(TypeSprites.DirectionMvtGauche, texturesSpriteIndChemin_Gauche.first);
                }
                else{
                    result = new Pair<TypeSprites, GameTexture>(TypeSprites.DirectionMvtGaucheNonSelec, texturesSpriteIndChemin_Gauche.second);
                }
            }
            else {
                if(activerTextureNonGrisee){
                    result = new Pair<TypeSprites, GameTexture>(TypeSprites.DirectionMvtDroite, texturesSpriteIndChemin_Droite.first);
                }
                else{
                    result = new Pair<TypeSprites, GameTexture>(TypeSprites.DirectionMvtDroiteNonSelec, texturesSpriteIndChemin_Droite.second);
                }
            }
        }
        return result;
    }

	/**
	 * Ajoute a l'instance de SelectionneurCases une liste de cases selectionnables entre lesquelles le joueur doit
	 * choisir, et cree leurs sprites de surbrillance.
	 * @param list liste d'informations des cases selectionnables
	 */
	private void ajouterCasesSelectionnables(List<CaseSelectionnableInformations> list){
		// Appends to whatever the list already holds. Each call resets automatic selection, which
		// calculerSelectionAuto may then set again.
		selectionAutomatique = false;
		selectionCasesEnCours = true;
		listeCasesSelectionnables.addAll(list);

		indexInfosMouvementSelectionnees = 0;
		precedentIndexInfosMouvementSelectionnees = 0;
		creerSpritesCasesSelectionnables();
	}

	private void calculerSelectionAuto(){
		// Only for the local player's own interactions; distant ones are replayed from the cloud.
		if (typeInteraction != TypeInteraction.Locale) { return; }
		if (selectionAutomatiqueForcee.equals(EtatSelectionAutomatique.Bloquee)) { return; }
		// Automatic selection needs exactly one case with at most one movement. A null movement
		// list counts as none.
		if (listeCasesSelectionnables.size() != 1 || (listeCasesSelectionnables.get(0).getListeMouvementsAutorises() != null && listeCasesSelectionnables.get(0).getListeMouvementsAutorises().size() > 1)) { return; }
		// An absent preference means no automatic selection.
		boolean preferenceSelectionCaseAuto = PreferenceManager.getDefaultSharedPreferences(moteurGraphique).getBoolean(moteurGraphique.getResources().getString(R.string.preference_selectionCaseAuto_key), false);
		if (selectionAutomatiqueForcee.equals(EtatSelectionAutomatique.Forcee) || preferenceSelectionCaseAuto) { selectionAutomatique = true; }
	}

	private void annulerTimerSelectionAuto() {
		finSelectionAutoDemandee = false;
		if (timerSelectionAuto != null) {
			timerSelectionAuto.cancel();
			timerSelectionAuto = null;
		}
	}

	private void declencherTimerSelectionAuto(){
		if (!partieTerminee) {
			annulerTimerSelectionAuto();
			Timer timer = new Timer();
			timerSelectionAuto = timer;
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					if (partieTerminee || !selectionCasesEnCours || listeCasesSelectionnables.isEmpty()) { return; }
					indexInfosMouvementSelectionnees = 0;
					precedentIndexInfosMouvementSelectionnees = 0;
					//Pour les jeux en local : selection de la case, par le prochain rafraichissement
					if (!moteurGraphique.isPartieCouranteEstEnLigne()) {
						finSelectionAutoDemandee = true;
					}
					//Pour les jeux en ligne
					else {
						//Poser l'interactionCloud de ClicSurCase, comme si le joueur lui-meme avait selectionne la case
						if (casePreselectionnee == null) {
							// partieEnLigne_caseCliquee est utilisee au retour du declenchement de l'interaction de clic sur case.
							partieEnLigne_caseCliquee = listeCasesSelectionnables.get(0).getCoordonneesCase();
							selectionneurCasesCloudManager.futureCasePreselectionnee = listeCasesSelectionnables.get(0);
							selectionneurCasesCloudManager.futureCasePourChoixChemin = null;
							selectionneurCasesCloudManager.posterInteractionAutomatiqueClicSurCase(partieEnLigne_caseCliquee);
						}
						//Declencher l'interactionCloud de validation de case, comme si le joueur lui-meme avait selectionne la case
						else {
							partieEnLigne_caseCliquee = casePreselectionnee.getCoordonneesCase();
							//Si le validateur de selection de cases n'est pas definie
							if (validateurSelectionCases == null) {
								selectionneurCasesCloudManager.posterInteractionAutomatiqueClicPourValidationCase();
							}
							//Sinon, on lui envoie la demande de validation, il faudra attendre une future autorisation
							//ou interdiction de validation de la selection sur la case, via autorisationSelectionCases(...) et interdictionSelectionCases()
							else {
								enAttenteAutorisationValidationSelection = true;
								validateurSelectionCases.selectionCasesEnAttenteDeValidation(casePreselectionnee, true);
							}
						}
					}
				}
			};
			// The task runs on the Timer's background thread 700 ms later. A new Timer is made on
			// each call.
			int delaiLance = 700;
			timer.schedule(timerTask, delaiLance);
		}
	}

	public void ajouterCasesSelectionnables(List<CaseSelectionnableInformations> listCells, String objectIdJoueur, TypeInteraction typeInteraction, long idCloudInteraction, EtatSelectionAutomatique etatSelectionAutomatique)
	{
		this.objectIdJoueur = objectIdJoueur;
		this.typeInteraction = typeInteraction;
		casePreselectionnee = null;
		selectionAutomatiqueForcee = etatSelectionAutomatique;

		ajouterCasesSelectionnables(listCells);
		calculerSelectionAuto();
		// Zero means there is no saved state. Otherwise the saved preselection and path are
		// replayed before automatic selection is considered.
		if (idCloudInteraction != 0) {
			CloudInteraction cloudInteraction = CloudInteraction.getBox().get(idCloudInteraction);
			initialierSelectionCasesDansEtatSpecifique(cloudInteraction);
		}
		boolean coherenceVerifiee = true;
		// The cloud manager exists only in online games (see the constructors), so this check is
		// limited to them.
		if (typeInteraction == TypeInteraction.Locale && moteurGraphique.isPartieCouranteEstEnLigne()) {
            coherenceVerifiee = selectionneurCasesCloudManager.verifierEtCorrigerCIEnIncoherence(moteurGraphique);
        }
		// No automatic timer when the coherence check fails.
		if (selectionAutomatique && coherenceVerifiee) {
			declencherTimerSelectionAuto();
		}
	}

	public void ajouterCasesSelectionnables(CaseSelectionnableInformations caseSelectionnablesInfos, String objectIdJoueur, TypeInteraction typeInteraction, long idCloudInteraction, EtatSelectionAutomatique etatSelectionAutomatique)
	{ // Définition d'une interface publique servant d'alias à la première en factorisant la liste des cases sélectionnables en paramètre.
		List<CaseSelectionnableInformations> list = new ArrayList<>();
		list.add(caseSelectionnablesInfos);
		this.ajouterCasesSelectionnables(list, objectIdJoueur, typeInteraction, idCloudInteraction, etatSelectionAutomatique);
	}

	@SuppressWarnings("WeakerAccess")
	public void finDePartie() {
		partieTerminee = true;
		annulerTimerSelectionAuto();
		if (selectionneurCasesCloudManager != null) {
            selectionneurCasesCloudManager.finDePartie();
        }
		supprimerSpriteDrapeauOuCible();
		supprimerLesCasesSelectionnables();
		// These fields are static: clearing them affects every instance and makes the next
		// constructor load them again.
		textureSurbrillanceCase = null;
		textureSurbrillanceCaseRouge = null;
		textureSurbrillanceCaseVerte = null;
		textureSprite_Cible = null;
		textureSpriteIndChemin_Cible = null;
		textureSpriteCasePreselectionnee = null;
		textureSpriteIndChemin_CibleCombat = null;
		texturesSpriteIndChemin_Bas = null;
		texturesSpriteIndChemin_Droite = null;
		texturesSpriteIndChemin_Gauche = null;
		texturesSpriteIndChemin_Haut = null;
	}

	/**
	 * Annule la selection en cours
	 */
	public void annulerSelectionEnCours(){
		annulerTimerSelectionAuto();
		supprimerSpriteDrapeauOuCible();
		supprimerLesCasesSelectionnables();
		selectionCasesEnCours = false;
		casePreselectionnee = null;
	}

	private void initialierSelectionCasesDansEtatSpecifique(CloudInteraction cloudInteraction){
		try {
			JSONObject jsonObject = new JSONObject(cloudInteraction.getJsonDonneesAssociees().getJson());
			SelectionneurCasesInfosDecodees infosDecodees = selectionneurCasesCloudManager.decoderJsonEtatDeLaSelection(jsonObject);
			//Si la case pre-selectionnee fournie par la CI d'etat de preselection n'est pas nulle, il faut reproduire la preselection.
			if (infosDecodees.getCasePreselectionnee() != null) {
				CaseSelectionnableInformations caseSelectionnable = listeContientCase(listeCasesSelectionnables, infosDecodees.getCasePreselectionnee());
				//On recoit une information exacte, la case existe normalement dans la liste des cases selectionnables.
				if (caseSelectionnable != null) {
					// Set before the replayed click because clicSurCaseSelectionnable reads
					// casePreselectionnee.
					casePreselectionnee = caseSelectionnable;
					selectionneurCasesCloudManager.futureCasePreselectionnee = caseSelectionnable;
					partieEnLigne_caseCliquee = caseSelectionnable.getCoordonneesCase();
					clicSurCaseSelectionnable(infosDecodees.getCasePreselectionnee());
					if (infosDecodees.getCasePourChoixChemin() != null) {
						if (mapAssoc_Case_SpritesIndicMvt.containsKey(infosDecodees.getCasePourChoixChemin())) {
							clicSurCasePourChangerCheminSelectionne(infosDecodees.getCasePourChoixChemin());
							StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "  -> clic sur case d'indic de mvt");
						} else {
							clicSurCaseAutrePourSwitchChemin(infosDecodees.getIndexChemin());
							StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "  -> clic sur case autre du plateau, index chemin: " + infosDecodees.getIndexChemin());
						}
						// The refresh already draws the paths for the current index when the
						// new-preselection flag is set. If this flag stayed set too, the refresh
						// would then toggle the previous and current paths again and show the
						// wrong one as selected.
						majGraphSuiteAClic_nvCheminSelectionne = false;
					}
				} else {
					// A saved preselection outside the current selectable cases cannot be
					// replayed, so loading stops here.
					throw new RuntimeException("SelectionneurCases : initialierSelectionCasesDansEtatSpecifique case présélectionnée récupérées ne fait pas partie de la liste des cases sélectionnables : " + infosDecodees.getCasePreselectionnee().toString());
				}
			}
		}
		catch (JSONException exception) {
			throw new RuntimeException("SelectionneurCases : initialierSelectionCasesDansEtatSpecifique json donnees associees non valide : " + cloudInteraction.getJsonDonneesAssociees().getJson());
		}
	}

	public SPoint recupererPointProchaineInteractionDistante(CloudInteraction cloudInteraction) {
		if (!selectionCasesEnCours || typeInteraction != TypeInteraction.Distante || cloudInteraction == null) { return null; }
		// Same gate as in recupererEtJouerInteractionDistante. A point is returned only when no
		// interaction is held, or when the held one was played and this one is another object.
		if (cloudInteractionCourante != null && !(cloudInteractionCourante != cloudInteraction && cloudInteractionCouranteAEteJouee)) { return null; }

		String nomInteractionCloud = cloudInteraction.getNomInteraction();
		SelectionneurCasesCloudInformation.SelectionneurCasesInteractionsDistante interactionSelecteurCases = null;

		for (SelectionneurCasesCloudInformation.SelectionneurCasesInteractionsDistante interaction : SelectionneurCasesCloudInformation.SelectionneurCasesInteractionsDistante.values()) {
			// The interaction name is matched against its key for the current game engine version.
			if (nomInteractionCloud.equals(interaction.getJsonDataKey(getVersionMoteurDeJeu()))) {
				interactionSelecteurCases = interaction;
				break;
			}
		}

		if (interactionSelecteurCases != null) {
			try {
				JSONObject jsonObject = new JSONObject(cloudInteraction.getJsonDonneesAssociees().getJson());
				switch (interactionSelecteurCases) {
					case ClicPourValidationCase:
						SelectionneurCasesInfosDecodees infosDecodees = selectionneurCasesCloudManager.decoderJsonClicPourValidationCase(jsonObject);
						return infosDecodees.getCasePreselectionnee();
					case ClicSurCase:
						return selectionneurCasesCloudManager.decoderJsonPreselectionCase(jsonObject);
					default:
						return null;
				}
			}
			catch (JSONException exception) {
				throw new RuntimeException("SC::recupererEtJouerInteractionDistante() : json associe non valide : " + nomInteractionCloud + " json => " + cloudInteraction.getJsonDonneesAssociees().getJson() + " (objId : " + cloudInteraction.getObjectId() + ")");
			}
		}
		return null;
	}

	public int recupererEtJouerInteractionDistante(CloudInteraction cloudInteraction) {
		// Returns -1 when no selection is running or the interaction is local.
		if (!selectionCasesEnCours || typeInteraction != TypeInteraction.Distante) { return -1; }
		// The held interaction is replaced only when none is held, or when the held one was played
		// and the given one is another object (reference comparison). Otherwise the held
		// interaction is replayed, even if a different one was passed in.
		if (cloudInteractionCourante == null || (cloudInteractionCourante != cloudInteraction && cloudInteractionCouranteAEteJouee)) {
			cloudInteractionCourante = cloudInteraction;
			cloudInteractionCouranteAEteJouee = false;
		}
		
		if(cloudInteractionCourante != null) {
			int result = -1;
			String nomInteractionCloud = cloudInteractionCourante.getNomInteraction();
			StringBuilder s = new StringBuilder();
			s.append("Rec CI selecCase : ").append(cloudInteractionCourante.getObjectId());

			SelectionneurCasesCloudInformation.SelectionneurCasesInteractionsDistante interactionSelecteurCases = null;
			for (SelectionneurCasesCloudInformation.SelectionneurCasesInteractionsDistante interaction : SelectionneurCasesCloudInformation.SelectionneurCasesInteractionsDistante.values()) {
				if (nomInteractionCloud.equals(interaction.getJsonDataKey(getVersionMoteurDeJeu()))) {
					interactionSelecteurCases = interaction;
					break;
				}
			}
			s.append(", interSC : ").append(interactionSelecteurCases);
			StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", s.toString());

			if (interactionSelecteurCases != null) {
				try {
					result = surInteractionDistante(interactionSelecteurCases, cloudInteractionCourante);
					// Set only after a run without exception, so an interaction that failed stays
					// current and is replayed on the next call.
					cloudInteractionCouranteAEteJouee = true;
				}
				catch (JSONException exception) {
					throw new RuntimeException("SC::recupererEtJouerInteractionDistante() : json associe non valide : " + nomInteractionCloud + " json => " + cloudInteractionCourante.getJsonDonneesAssociees().getJson() + " (objId : " + cloudInteractionCourante.getObjectId() + ")");
				}
			}
			else {
				// An interaction name unknown to the selector stops the game, with the
				// interaction's details in the message.
				throw new RuntimeException("SC::recupererEtJouerInteractionDistante() : interaction recuperee ne concerne pas le SelectionneurCases : " + nomInteractionCloud + " (objId : " + cloudInteractionCourante.getObjectId() + ", a ete jouee : " + cloudInteractionCourante.getaEteJouee() + ")");
			}
			return result;
		}
		else {
			return -1;
		}
	}
	
	public CaseSelectionnableInformations getCasePreselectionnee() {
		// Returns a new instance built from the preselected case, or null when none is
		// preselected.
		return casePreselectionnee != null ? new CaseSelectionnableInformations(casePreselectionnee) : null;
	}


	/**
	 * Reaction de l'instance locale lors de la reception d'une interaction distante
	 * @param interaction Enum de l'interaction recue telle que gereble par le SelecteurCases
	 * @param cloudInteractionDistante L'interaction recue
	 * @return 0
	 * @throws JSONException Exception d'analyse du Json de l'interaction
	 */
	int surInteractionDistante(SelectionneurCasesCloudInformation.SelectionneurCasesInteractionsDistante interaction, CloudInteraction cloudInteractionDistante) throws JSONException {
		JSONObject jsonObject = new JSONObject(cloudInteractionDistante.getJsonDonneesAssociees().getJson());
		SPoint casePreselectionnee;
		int result = 0;
		SelectionneurCasesInfosDecodees infosDecodees;
		CaseSelectionnableInformations caseSelectionnableInfos;

		switch (interaction) {
			case ClicSurCase: // Case sur laquelle le joueur distant vient de cliquer
				StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "Recep. CI ClicSurCase");
				infosDecodees = selectionneurCasesCloudManager.decoderJsonDetailsPreselectionCase(jsonObject);
				casePreselectionnee = infosDecodees.getCasePreselectionnee();
				caseSelectionnableInfos = listeContientCase(listeCasesSelectionnables, casePreselectionnee);
				if (caseSelectionnableInfos != null) {
					// A second ClicSurCase on the preselected case would validate it, so the
					// duplicate is only reported and not replayed. It is still marked played
					// below.
					if (this.casePreselectionnee != null && casePreselectionnee.equals(this.casePreselectionnee.getCoordonneesCase())) {
						FirebaseCrashlytics.getInstance().recordException(new Exception("SelectionneurCase::surInteractionDistante() reception d'un ClicSurCase sur case déjà présélectionnée (objId : " + cloudInteractionDistante.getObjectId() + ")"));
					} else {
						this.casePreselectionnee = caseSelectionnableInfos;
						StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "  -> clic sur case selectionnable");
						clicSurCaseSelectionnable(casePreselectionnee);
					}
				} else {
					// The distant click was not on a selectable case. A square with path arrows
					// selects that path; any other square uses the path index carried in the JSON.
					if (mapAssoc_Case_SpritesIndicMvt.containsKey(casePreselectionnee)) {
						clicSurCasePourChangerCheminSelectionne(casePreselectionnee);
						StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "  -> clic sur case d'indic de mvt");
					} else {
						clicSurCaseAutrePourSwitchChemin(infosDecodees.getIndexChemin());
						StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "  -> clic sur case autre du plateau, index chemin: " + infosDecodees.getIndexChemin());
					}
				}
				// ClicSurCase is stored in the local box directly, while a validation goes through
				// mettreCloudInteractionEnSauvegarde.
				cloudInteractionDistante.setaEteJouee();
				CloudInteraction.getBox().put(cloudInteractionDistante);
				StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "  -> CI setaEteJouee()");
				break;

			case ClicPourValidationCase: // La validation de la case par le joueur distant
				StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "Recep. CI ClicPourValidationCase");
				infosDecodees = selectionneurCasesCloudManager.decoderJsonClicPourValidationCase(jsonObject);
				casePreselectionnee = infosDecodees.getCasePreselectionnee();
				caseSelectionnableInfos = listeContientCase(listeCasesSelectionnables, casePreselectionnee);
				if (caseSelectionnableInfos != null) {
					// The case is already preselected by the earlier ClicSurCase, so this replay
					// validates it and ends the selection.
					clicSurCaseSelectionnable(infosDecodees.getCasePreselectionnee());
					cloudInteractionDistante.setaEteJouee();
					moteurGraphique.mettreCloudInteractionEnSauvegarde(cloudInteractionDistante);
					StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "  -> CI mettreCloudInteractionEnSauvegarde()");
				} else {
					StringBuilder stringBuilder = new StringBuilder();
					for (CaseSelectionnableInformations caseSelectionnable : listeCasesSelectionnables) {
						stringBuilder.append("(").append(caseSelectionnable.getCoordonneesCase().getX()).append(",").append(caseSelectionnable.getCoordonneesCase().getY()).append(") ");
					}
					throw new RuntimeException("SelectionneurCases : reception d'un clic de validation sur case " + infosDecodees.getCasePreselectionnee().getX() + ", " + infosDecodees.getCasePreselectionnee().getY() + " qui ne correspond a aucune case sélectionnable : " + stringBuilder.toString());
				}
				break;
		}

		return result;
	}

	/**
	 * Supprime les sprites de case de surbrillance et de sliection des cases de la liste des cases selectionnables
	 */
	private void supprimerLesCasesSelectionnables(){
		listeCasesSelectionnables.clear();

		for (CaseSelectionnableInformations i : spritesCasesSurbrillance.keySet()) {
			spritesCasesSurbrillance.get(i).setAlive(false);
		}
		spritesCasesSurbrillance.clear();

		supprimerLesCasesPreselectionnees();
	}

	private void supprimerLesCasesPreselectionnees(){
        // Hides the contextual infos that ajouterCasePreselectionnee showed for each preselected
        // case.
        for (CaseSelectionnableInformations i : spritesCasePreselectionnee.keySet()) {
			spritesCasePreselectionnee.get(i).setAlive(false);
            for (InfosContextuelles infosContextuelles : i.getListeInfosContextuelles()) {
                moteurGraphique.masquerInfoscontextuelles(infosContextuelles);
            }
        }
		spritesCasePreselectionnee.clear();

        listeCasesPreselectionnees.clear();
		supprimerSpritesIndicationMouvement();
	}

	/**
	 * Recherche dans la liste la case correspondant aux coordonnees donnees
	 * @param coordonneesCase coordonnees de la case recherchee
	 * @return case trouvee, ou null si aucune
	 */
	private CaseSelectionnableInformations listeContientCase(ArrayList<CaseSelectionnableInformations> list, SPoint coordonneesCase){
		// Linear scan; the first case with equal coordinates is returned.
		for(CaseSelectionnableInformations caseSelectionnableInformations : list){
			if(caseSelectionnableInformations.getCoordonneesCase().equals(coordonneesCase)){
				return caseSelectionnableInformations;
			}
		}
		return null;
	}

	/**
	 * Appele par le MoteurGraphique pendant la gestion d'un clic sur ecran
	 * Gere le declenchement du callback de selection de case
	 */
	@Override
    public ResultatClic clic(SPoint caseCliquee){
		boolean clicHandled = false;
		boolean afficherInfosportee = false;

		//Le clic n'est traite que si l'interaction est autorisee, qu'aucune validation exterieure n'est attendue et qu'il reste au moins une case selectionnable
		if(interactionAutorisee(selectionneurCasesCloudManager) && !enAttenteAutorisationValidationSelection && listeCasesSelectionnables.size() > 0) {
			//Pas de clic pendant une selection automatique, ni tant que l'affichage suite au clic precedent n'a pas ete mis a jour
			if (!selectionAutomatique && !majGraphSuiteAClic_nvCasePreselectionnee && !majGraphSuiteAClic_nvCheminSelectionne) {
				clicHandled = true;

				//On bloque les mises a jour graphiques des sprites pendant le traitement du clic
				updatesSpritesIndicationBloques = true;

				CaseSelectionnableInformations caseSelectionnable = listeContientCase(listeCasesSelectionnables, caseCliquee);
				//Notre clic correspond à une case sélectionnable
	            if (caseSelectionnable != null) {
	                // Si la partie est locale
	                if (!moteurGraphique.isPartieCouranteEstEnLigne()) {
	                    //Si la case preselectionnee est differente de la case cliquee
	                    if (casePreselectionnee == null || !caseCliquee.equals(casePreselectionnee.getCoordonneesCase())) {
							// Reassigned only for a different case. On a second click on the same
							// case, clicSurCaseSelectionnable finds it already preselected and
							// validates it.
							casePreselectionnee = caseSelectionnable;
							if(casePreselectionnee.possedeInfosContextuelles()) {
							    afficherInfosportee = true;
	                        }
	                    }
	                    clicSurCaseSelectionnable(caseCliquee);
	                }
	                //La partie est en ligne
	                else {
	                    partieEnLigne_caseCliquee = caseCliquee;
	                    //Si la case n'a pas encore ete preselectionnee, poster l'interation cloud de clic sur case puis attendre le retour pour rafficher la case preselectionnee
	                    if (listeContientCase(listeCasesPreselectionnees, caseCliquee) == null) {
	                        selectionneurCasesCloudManager.futureCasePreselectionnee = caseSelectionnable;
							selectionneurCasesCloudManager.futureCasePourChoixChemin = null;
	                        selectionneurCasesCloudManager.posterInteractionManuelleClicSurCase(partieEnLigne_caseCliquee);
							if(caseSelectionnable.possedeInfosContextuelles()) {
								afficherInfosportee = true;
							}
	                    }
	                    //Sinon, lancer la procedure pour valider la preselection de la case
	                    else {
	                        //Si le validateur de selection de cases n'est pas definie
	                        if (validateurSelectionCases == null) {
	                            selectionneurCasesCloudManager.posterInteractionManuelleClicPourValidationCase();
	                        }
	                        //Sinon, on lui envoie la demande de validation, il faudra attendre une future autorisation
	                        //ou interdiction de validation de la selection sur la case, via autorisationSelectionCases(...) et interdictionSelectionCases()
	                        else {
	                            enAttenteAutorisationValidationSelection = true;
	                            validateurSelectionCases.selectionCasesEnAttenteDeValidation(caseSelectionnable, false);
	                        }
	                    }
	                }
	            }
	            //Sinon, s'il y a d'autres chemins de deplacements pour la case preselectionnee, changer le chemin selectionne
				else {
	            	// A click outside the selectable cases only switches paths when the
	            	// preselected case has at least two. Otherwise it is reported unhandled.
	            	if (casePreselectionnee != null) {
	                    List<Pair<TypeMouvement, DirectionMouvement>> listeMouvements = casePreselectionnee.getListeMouvementsAutorises();
	                    if (listeMouvements != null && listeMouvements.size() > 1) {
							if (!moteurGraphique.isPartieCouranteEstEnLigne()) {
								clicSurCasePourChangerCheminSelectionne(caseCliquee);
	                        } else {
	                            //Poster l'interactionCloud de clic sur case pour changer de chemin selectionne
	                            partieEnLigne_caseCliquee = caseCliquee;
	                            selectionneurCasesCloudManager.futureCasePourChoixChemin = caseCliquee;
	                            selectionneurCasesCloudManager.posterInteractionManuelleClicSurCase(caseCliquee);
	                        }
	                    } else {
	                    	clicHandled = false;
	                    }
	                } else {
	            		clicHandled = false;
	            	}
				}
			}
			// Reset only here, inside the outer test, because it is only set inside it.
			updatesSpritesIndicationBloques = false;
		}

		return new ResultatClic(clicHandled, afficherInfosportee);
	}

	/**
	 * Un clic sur une des cases d'indication des mouvements a eu lieu, afficher le chemin qui y correponds.
	 * Sinon, passer au chemin suivant.
	 * @param c coordonnees de la case cliquee
	 */
	private void clicSurCasePourChangerCheminSelectionne(SPoint c)
	{
		List<Association_SpriteIndicMvt_IndexMvt> list = mapAssoc_Case_SpritesIndicMvt.get(c);
		if (list != null) {
			// A square crossed by several paths selects the first path registered for it.
			Association_SpriteIndicMvt_IndexMvt assos = list.get(0);
			precedentIndexInfosMouvementSelectionnees = indexInfosMouvementSelectionnees;
			indexInfosMouvementSelectionnees = assos.indexChemin;
		} else {
			precedentIndexInfosMouvementSelectionnees = indexInfosMouvementSelectionnees;
			// Cycles through 0..Max: with Max 2, the index goes 0, 1, 2, 0.
			indexInfosMouvementSelectionnees += 1;
			if (indexInfosMouvementSelectionnees > indexInfosMouvementSelectionneesMax) {
				indexInfosMouvementSelectionnees = 0;
			}
		}

		majGraphSuiteAClic_nvCheminSelectionne = true;
	}

	private void clicSurCaseAutrePourSwitchChemin(int indexChemin)
	{
		precedentIndexInfosMouvementSelectionnees = indexInfosMouvementSelectionnees;
		indexInfosMouvementSelectionnees = indexChemin;
		majGraphSuiteAClic_nvCheminSelectionne = true;
	}

	/**
	 * Retrouve la position dans la liste des mouvements du chemin dessine a l'index donne,
	 * en sautant les mouvements sans chemin comme creerSpritesIndicationMouvement.
	 */
	private int indexMouvementDuChemin(List<Pair<TypeMouvement, DirectionMouvement>> listeMouvements, int indexChemin) {
		int indexCheminCourant = 0;
		for (int i = 0; i < listeMouvements.size(); i++) {
			Pair<TypeMouvement, DirectionMouvement> mvt = listeMouvements.get(i);
			boolean sansDirection = mvt.second.getDirectionMouvementVertical() == DirectionMouvementVertical.PasDeMouvement && mvt.second.getDirectionMouvementHorizontal() == DirectionMouvementHorizontal.PasDeMouvement;
			if (sansDirection || mvt.first == TypeMouvement.Teleportation || mvt.first == TypeMouvement.DeplacementsSimultanes) {
				continue;
			}
			if (indexCheminCourant == indexChemin) {
				return i;
			}
			indexCheminCourant++;
		}
		return indexChemin;
	}

	/**
	 * Logs up to 10 earlier distant interactions of this game, newest first by server timestamp,
	 * to help trace a failed replay.
	 */
	private void debugLog() {
		if (cloudInteractionCourante != null) {
			//Recherche des CI precedentes en base locale
			QueryBuilder<CloudInteraction> queryBuilder = CloudInteraction.getBox().query();
			queryBuilder.equal(CloudInteraction_.stickyPartieOnlineId, moteurGraphique.getIdPartieCouranteEnLigne(), QueryBuilder.StringOrder.CASE_SENSITIVE);
			queryBuilder.equal(CloudInteraction_.origineInteraction, CloudInteraction.OrigineCloudInteraction.Distante.getId());
			queryBuilder.less(CloudInteraction_.timestampServeur, cloudInteractionCourante.getTimestampServeur());
			queryBuilder.orderDesc(CloudInteraction_.timestampServeur);
			Query<CloudInteraction> query = queryBuilder.build();
			List<CloudInteraction> cloudInteractions = query.find(0, 10);
			StringBuilder s = new StringBuilder("");
			s.append("Erreur sur jeu CI ").append(cloudInteractionCourante.getObjectId()).append(". ");
			s.append("CI précédentes en base locale : ");
			for (CloudInteraction ci : cloudInteractions) {
				s.append("CI ").append(ci.getObjectId()).append(" : ").append(ci.getNomInteraction()).append(" jouee : ").append(ci.getaEteJouee()).append(" -- ");
			}
			StickyApp.logLocalEtFirebase(LOG_TAG, "CloudInteraction - ", s.toString());
		}
	}

	/**
	 * En fonction de la case cliquee (dans la liste des preselectionnees ou non), lancer le traitement adapte.
	 * Cela peut vouloir dire valider la case preselectionnee et donc declencher le callback de fin de la selection,
	 * ou actualiser l'affichage de la case preselectionnee si le joueur clique sur une autre case selectionnable.
	 * @param caseCliquee Coordonnees de la case cliquee
	 */
	private void clicSurCaseSelectionnable(SPoint caseCliquee) {
		//La case si elle est contenue dans le liste des cases preselectionnees
		CaseSelectionnableInformations selectionnee = listeContientCase(listeCasesPreselectionnees, caseCliquee);
		if (casePreselectionnee == null) {
			debugLog();
		}

		// A movement destination needs two clicks. The first draws the paths and the flag; the
		// second applies the chosen path and ends the selection. Any other selection type is left
		// untouched.
		if (casePreselectionnee.getTypeSelection() == CaseSelectionnableInformations.TypeSelection.DestinationMouvement || casePreselectionnee.getTypeSelection() == CaseSelectionnableInformations.TypeSelection.DestinationDerapage) {
			//Si la case cliquee ne fait pas partie des cases preselectionnees: afficher les infos de deplacement pour la remplacer
			if (selectionnee == null) {
				majGraphSuiteAClic_nvCasePreselectionnee = true;

				// Goes back to the first path and drops the previous preselection's sprites before
				// drawing the new one.
				indexInfosMouvementSelectionnees = 0;
				precedentIndexInfosMouvementSelectionnees = 0;
				supprimerLesCasesPreselectionnees();

				ajouterCasePreselectionnee(casePreselectionnee);
				creerSpritesIndicationMouvement(casePreselectionnee);
			}
			//Sinon, on a deja fait un passage par la case, selectionner la case preselectionnee sur un mouvement
			else {
				// The chosen movement is the one drawn at the current path index, mapped back to its
				// place in the preselected case's list. The index is reset to 0 before the listener is called.
				List<Pair<TypeMouvement, DirectionMouvement>> listeMouvements = listeCasesPreselectionnees.get(0).getListeMouvementsAutorises();
				Pair<TypeMouvement, DirectionMouvement> mouvement = listeMouvements.get(indexMouvementDuChemin(listeMouvements, indexInfosMouvementSelectionnees));
				listeCasesPreselectionnees.get(0).setMouvementSelectionne(mouvement);
				indexInfosMouvementSelectionnees = 0;
				precedentIndexInfosMouvementSelectionnees = 0;
				terminerLaSelection();
			}
		} else if (casePreselectionnee.getTypeSelection() == CaseSelectionnableInformations.TypeSelection.DesignationCible) {
			//Si la case cliquee ne fait pas partie des cases preselectionnees: afficher l'indication de la cible pour la remplacer
			if (selectionnee == null) {
				supprimerLesCasesPreselectionnees();
				ajouterCasePreselectionnee(casePreselectionnee);

				// For a target designation, Cible shows the target sprite, while Combat shows the
				// flag sprite with the combat texture (see creerSpriteIndicationMouvementCible).
				EvtSurCaseSelectionnable evt = EvtSurCaseSelectionnable.Cible;
				if (casePreselectionnee.possedeInfosContextuellesDeType(InfosContextuelles.TypeInformationsContextuelle.Combat)) {
					evt = EvtSurCaseSelectionnable.Combat;
				}
				creerSpriteIndicationMouvementCible(casePreselectionnee.getCoordonneesCase(), evt);
			}
			//Sinon, la case preselectionnee est validee : terminer la selection
			else {
				terminerLaSelection();
			}
		}
	}


	/**
	 * Reaction appelee apres la publication de l'interaction cloud de clic sur case.
	 * Poste l'interaction cloud de validation de selection de case correspondante si la selection est automatique.
	 */
	void interactionClicSurCasePostee() {
		updatesSpritesIndicationBloques = true;
        CaseSelectionnableInformations caseSelectionnable = listeContientCase(listeCasesSelectionnables, partieEnLigne_caseCliquee);
		//Notre clic correspond à une case sélectionnable
        if (caseSelectionnable != null) {
            //Si la case preselectionnee est differente de la case cliquee
            if (casePreselectionnee == null || !partieEnLigne_caseCliquee.equals(casePreselectionnee.getCoordonneesCase())) {
				casePreselectionnee = caseSelectionnable;
            }
            clicSurCaseSelectionnable(partieEnLigne_caseCliquee);
            //Si la selection est automatique, il faut declencher la demande de plublication de l'interaction cloud de validation de case correspondante.
            if (selectionAutomatique) {
                //Si le validateur de selection de cases n'est pas definie
                if (validateurSelectionCases == null) {
                    selectionneurCasesCloudManager.posterInteractionAutomatiqueClicPourValidationCase();
                }
                //Sinon, on lui envoie la demande de validation, il faudra attendre une future autorisation
                //ou interdiction de validation de la selection sur la case, via autorisationSelectionCases(...) et interdictionSelectionCases()
                else {
                    enAttenteAutorisationValidationSelection = true;
                    validateurSelectionCases.selectionCasesEnAttenteDeValidation(listeCasesSelectionnables.get(0), true);
                }
            } else {
                // With automatic selection the point is kept, because the validation that follows
                // still reads it.
                partieEnLigne_caseCliquee = null;
            }
        }
        else {
            // A posted click that is not on a selectable case was a path change.
            clicSurCasePourChangerCheminSelectionne(partieEnLigne_caseCliquee);
        }
		updatesSpritesIndicationBloques = false;
	}

	void interactionClicPourValidationPostee(){
		updatesSpritesIndicationBloques = true;
		clicSurCaseSelectionnable(partieEnLigne_caseCliquee);
		partieEnLigne_caseCliquee = null;
		updatesSpritesIndicationBloques = false;
	}

	void afficherErreurPublication(){
		String message = moteurGraphique.getResources().getString(R.string.publication_cloud_echouee);
		StickyApp.afficherMessageParToastOnUIThread(moteurGraphique, message, Toast.LENGTH_LONG);
		partieEnLigne_caseCliquee = null;
	}

	/**
	 * Termine la selection
	 * Declenche le callback de fin de selection et vide les listes de cases selectionnables et preselectionnees
	 */
	private void terminerLaSelection() {
		selectionCasesEnCours = false;
		casePreselectionnee = null;
		// The listener receives listeCasesPreselectionnees itself, and the call below clears that
		// same list. A listener that keeps the selected cases must copy them before returning.
		listenerFinSelection.surCasesSelectionnees(listeCasesPreselectionnees);
		supprimerLesCasesSelectionnables();
		supprimerSpritesIndicationMouvement();
		supprimerSpriteDrapeauOuCible();
	}

	private void ajouterCasePreselectionnee(CaseSelectionnableInformations caseSelectionnableInfos) {
		listeCasesPreselectionnees.add(caseSelectionnableInfos);

		creerSpriteCasePreselectionnee(caseSelectionnableInfos);

		for (InfosContextuelles infosContextuelles : caseSelectionnableInfos.getListeInfosContextuelles()) {
			moteurGraphique.afficherInfoscontextuelles(infosContextuelles, false);
		}
	}

	private void creerSpriteCasePreselectionnee(CaseSelectionnableInformations caseSelectionnableInformations)
	{
		SSprite sprite = moteurGraphique.creerStickySSprite(-1, FrameType.COMMON, TypeSprites.CasePreselectionnee, textureSpriteCasePreselectionnee, SSprite.CoucheAffichage.BasIntermediaire);
		calculerPositionALEcran(caseSelectionnableInformations.getCoordonneesCase(), sprite);
		spritesCasePreselectionnee.put(caseSelectionnableInformations, sprite);
	}


	/**
	 * Demarre le processus de creation des cases selectionneables, c'est a dire des surbrillance de case.
	 * Une surbrillance est affectee a chaque case.
	 */
	private void creerSpritesCasesSelectionnables(){
		for (CaseSelectionnableInformations caseSelectionnableInformations : listeCasesSelectionnables) {
			TypeSprites typeSprite = TypeSprites.SurbrillanceCase;
			GameTexture texture = textureSurbrillanceCase;

			TypeInfobulle typeInfobulleCourante = null;
			TypeInfobulle typeInfobulleMax = null;
			for (InfosContextuelles infosContextuelles : caseSelectionnableInformations.getListeInfosContextuelles()) {
				typeInfobulleCourante = GestionnaireInfobulles.typeInfobulleFromInfosContextuelles(infosContextuelles);
				// compareTo < 1 means the current type ranks at or after the kept one. The
				// highest-ranked infobulle type therefore wins, and ties go to the later entry. A
				// type that does not win is skipped without changing the colour.
				if (typeInfobulleCourante != null && (typeInfobulleMax == null || typeInfobulleMax.compareTo(typeInfobulleCourante) < 1)) {
					typeInfobulleMax = typeInfobulleCourante;
				} else {
					continue;
				}

				if (typeInfobulleMax != null) {
					if (typeInfobulleMax.isPositif()) {
						typeSprite = TypeSprites.SurbrillanceCaseVerte;
						texture = textureSurbrillanceCaseVerte;
					} else if(typeInfobulleMax.isNegatif()) {
						typeSprite = TypeSprites.SurbrillanceCaseRouge;
						texture = textureSurbrillanceCaseRouge;
					}
				}
			}

			// Each selectable case gets one blinking highlight. The animation is triggered by name
			// again on every refresh.
			SSprite sprite = moteurGraphique.creerStickySSprite(-1, FrameType.COMMON, typeSprite, texture, SSprite.CoucheAffichage.HautHaut);
			calculerPositionALEcran(caseSelectionnableInformations.getCoordonneesCase(), sprite);
			CaseClignotementAnimation anim = new CaseClignotementAnimation();
			sprite.addfixedAnimation(CaseClignotementAnimation.NOM_ANIM, anim);
			sprite.setAfterAnimation(new CaseClignotementAnimationListener(sprite));
			spritesCasesSurbrillance.put(caseSelectionnableInformations, sprite);
		}
	}

	private void inverserSpritesIndicationMouvement(int indexMvt)
	{
		for (SPoint c : mapAssoc_Case_SpritesIndicMvt.keySet()) {
			for (Association_SpriteIndicMvt_IndexMvt assos : mapAssoc_Case_SpritesIndicMvt.get(c)) {
				if (assos.indexChemin == indexMvt) {
					assos.spriteIndicMvt_cheminSelectionne.setDisplayed(!assos.spriteIndicMvt_cheminSelectionne.getDisplayed());
					assos.spriteIndicMvt_cheminNonSelectionne.setDisplayed(!assos.spriteIndicMvt_cheminNonSelectionne.getDisplayed());
				}
			}
		}
	}

	private void supprimerSpriteDrapeauOuCible()
	{
		if (spriteDrapeauDestMvt != null) {
			spriteDrapeauDestMvt.setDisplayed(false);
			spriteDrapeauDestMvt.setAlive(false);
			spriteDrapeauDestMvt = null;
		}
		if (spriteCible != null) {
			spriteCible.setDisplayed(false);
			spriteCible.setAlive(false);
			spriteCible = null;
		}
	}

	private void supprimerSpritesIndicationMouvement()
	{
		// Sprites are killed before their lists are cleared, and the map is cleared last.
		for (SPoint c : mapAssoc_Case_SpritesIndicMvt.keySet()) {
			for (Association_SpriteIndicMvt_IndexMvt assos : mapAssoc_Case_SpritesIndicMvt.get(c)) {
				assos.spriteIndicMvt_cheminSelectionne.setAlive(false);
				assos.spriteIndicMvt_cheminNonSelectionne.setAlive(false);
			}

			mapAssoc_Case_SpritesIndicMvt.get(c).clear();
		}

		mapAssoc_Case_SpritesIndicMvt.clear();
	}

	private enum EvtSurCaseSelectionnable {Aucun, Combat, Cible}

	private void creerSpriteIndicationMouvementCible(SPoint c, EvtSurCaseSelectionnable evt){
		boolean designationCible = false;
		GameTexture texture = null;
		switch (evt) {
			// Aucun and Combat both use the flag sprite and differ only by texture. Cible uses the
			// separate target sprite.
			case Aucun:
				texture = textureSpriteIndChemin_Cible;
				break;

			case Combat:
				texture = textureSpriteIndChemin_CibleCombat;
				break;

			default:
				designationCible = true;
				break;
		}

		//Destination de mouvement : drapeau (avec la texture choisie), sinon sprite de cible
		if(!designationCible){
            if(spriteDrapeauDestMvt == null) {
                // Created once with the plain texture. setTexture below applies the texture chosen
                // for this event on each call.
                spriteDrapeauDestMvt = moteurGraphique.creerStickySSprite(-1, FrameType.COMMON, TypeSprites.DirectionMvtCible, textureSpriteIndChemin_Cible, SSprite.CoucheAffichage.HautBas);
                // Frame duration is the total duration divided by the frame count, in integer
                // arithmetic. For example, 8 frames over 800 ms give 100 ms per frame, looping.
                spriteDrapeauDestMvt.addAnimation(new FrameAnimation(0, TypeSprites.DirectionMvtCible.getNbFramesTotal() - 1, 1, TypeSprites.DirectionMvtCible.getDureeAnimMs()/TypeSprites.DirectionMvtCible.getNbFramesTotal(), true));
            }

            spriteDrapeauDestMvt.setTexture(texture);
            spriteDrapeauDestMvt.setDisplayed(false);
			calculerPositionALEcran(c, spriteDrapeauDestMvt);
			spriteDrapeauDestMvt.setDisplayed(true);
		}
		else{
            if(spriteCible == null) {
                spriteCible = moteurGraphique.creerStickySSprite(-1, FrameType.COMMON, TypeSprites.DirectionCheminCible, textureSprite_Cible, SSprite.CoucheAffichage.HautBas);
                spriteCible.addAnimation(new FrameAnimation(0, TypeSprites.DirectionCheminCible.getNbFramesTotal() - 1, 1, TypeSprites.DirectionCheminCible.getDureeAnimMs()/TypeSprites.DirectionCheminCible.getNbFramesTotal(), true));
            }

			// Hidden while it is moved, then shown again at its new square.
			spriteCible.setDisplayed(false);
			calculerPositionALEcran(c, spriteCible);
			spriteCible.setDisplayed(true);
		}
	}

	private void creerSpriteIndicationMouvement(SPoint c, DirectionMouvement directionMouvement, int indexMvt)
	{
		boolean dejaPresent = false;

		List<Association_SpriteIndicMvt_IndexMvt> list = mapAssoc_Case_SpritesIndicMvt.get(c);
		if (list != null) {
			for (Association_SpriteIndicMvt_IndexMvt assos : list) {
				// One association per square and path index. A square crossed by two paths holds
				// two associations, one per path.
				if(assos.indexChemin == indexMvt){
					dejaPresent = true;
					break;
				}
			}
		}

		if(!dejaPresent) {
            Pair<TypeSprites, GameTexture> typeSpriteEtTextureSprite = recupererTypeSpriteEtTextureSprite(directionMouvement, true);
            SSprite sprite = moteurGraphique.creerStickySSprite(-1, FrameType.COMMON, typeSpriteEtTextureSprite.first, typeSpriteEtTextureSprite.second, SSprite.CoucheAffichage.HautIntermediaire);
            calculerPositionALEcran(c, sprite);
            // Both sprites start hidden. After the click, the refresh shows exactly one of them,
            // depending on whether this path is the selected one.
            sprite.setDisplayed(false);

            typeSpriteEtTextureSprite = recupererTypeSpriteEtTextureSprite(directionMouvement, false);
            SSprite sprite2 = moteurGraphique.creerStickySSprite(-1, FrameType.COMMON, typeSpriteEtTextureSprite.first, typeSpriteEtTextureSprite.second, SSprite.CoucheAffichage.MilieurHaut);
            calculerPositionALEcran(c, sprite2);
            sprite2.setDisplayed(false);

            Association_SpriteIndicMvt_IndexMvt assos = new Association_SpriteIndicMvt_IndexMvt(sprite, sprite2, indexMvt);

            if (mapAssoc_Case_SpritesIndicMvt.containsKey(c)) {
                mapAssoc_Case_SpritesIndicMvt.get(c).add(assos);
            } else {
                ArrayList<Association_SpriteIndicMvt_IndexMvt> list2 = new ArrayList<>();
                list2.add(assos);
                mapAssoc_Case_SpritesIndicMvt.put(c, list2);
            }
        }
	}

	/**
	 * Demarre le processus de creation des sprites d'indications des mouvements proposes. Pour chaque case, on a la liste des mouvements
	 * autorises pour l'atteindre. Chaque chemin est associe a un index (cf. Map mapAssoc_Case_SpritesIndicMvt), puis la case cible est indiquee.
	 * @param caseSelectionnableInformations case preselectionnee dont on affiche les chemins
	 */
	private void creerSpritesIndicationMouvement(CaseSelectionnableInformations caseSelectionnableInformations){
		SPoint caseOrigine = caseSelectionnableInformations.getOrigineSelection();
		SPoint caseCible = caseSelectionnableInformations.getCoordonneesCase();

		// Only paths that draw arrows get an index. A movement skipped by continue (no direction,
		// teleport, simultaneous moves) does not advance it.
		int indexChemin = 0; // A chaque chemin possible proposé est associé un indexChemin.
		for (Pair<TypeMouvement, DirectionMouvement> typeMouvementDirection : caseSelectionnableInformations.getListeMouvementsAutorises()) {
			boolean vertical = typeMouvementDirection.second.getDirectionMouvementVertical() != DirectionMouvementVertical.PasDeMouvement;
			boolean horizontal = typeMouvementDirection.second.getDirectionMouvementHorizontal() != DirectionMouvementHorizontal.PasDeMouvement;
			if (!vertical && !horizontal) {
				continue;
			}

			SPoint upDownSpriteBegin = null;
			SPoint upDownSpriteEnd = null;
			SPoint leftRightSpriteBegin = null;
			SPoint leftRightSpriteEnd = null;
			switch (typeMouvementDirection.first) {
				case DeplacementX:
					leftRightSpriteBegin = new SPoint(caseOrigine.getX(), caseOrigine.getY());
					if (typeMouvementDirection.second.getDirectionMouvementHorizontal().equals(DirectionMouvementHorizontal.VersLaGauche)) {
						// Arrows stop one column short of the target, which gets the flag sprite
						// instead. Origin x=5, target x=2, leftward: end is 3, arrows on 4 and 3,
						// flag on 2.
						leftRightSpriteEnd = new SPoint(caseCible.getX() + 1, caseOrigine.getY());
					} else {
						leftRightSpriteEnd = new SPoint(caseCible.getX() - 1, caseOrigine.getY());
					}
					break;

				case Teleportation:
				case DeplacementsSimultanes:
					//Pas de chemin a afficher
					continue;

				case DeplacementXPuisY:
					leftRightSpriteBegin = new SPoint(caseOrigine.getX(), caseOrigine.getY());
					leftRightSpriteEnd = new SPoint(caseCible.getX(), caseOrigine.getY());
					// The horizontal leg ends on the corner square in the target column. The
					// vertical leg starts there, but its loop begins one row further, so the
					// corner carries only the horizontal arrow.
					upDownSpriteBegin = new SPoint(caseCible.getX(), caseOrigine.getY());
					if (typeMouvementDirection.second.getDirectionMouvementVertical().equals(DirectionMouvementVertical.VersLeBas)) {
						upDownSpriteEnd = new SPoint(caseCible.getX(), caseCible.getY() - 1);
					} else {
						upDownSpriteEnd = new SPoint(caseCible.getX(), caseCible.getY() + 1);
					}
					break;

				case DeplacementY:
					upDownSpriteBegin = new SPoint(caseOrigine.getX(), caseOrigine.getY());
					if (typeMouvementDirection.second.getDirectionMouvementVertical().equals(DirectionMouvementVertical.VersLeBas)) {
						// The vertical arrows stop one row before the target. Origin y=1, target
						// y=4, downward: end is 3, arrows on 2 and 3, flag on 4.
						upDownSpriteEnd = new SPoint(caseOrigine.getX(), caseCible.getY() - 1);
					} else {
						upDownSpriteEnd = new SPoint(caseOrigine.getX(), caseCible.getY() + 1);
					}
					break;

				case DeplacementYPuisX:
					upDownSpriteBegin = new SPoint(caseOrigine.getX(), caseOrigine.getY());
					// The vertical leg ends on the corner in the target row. The horizontal leg
					// then stops one column before the target, as for DeplacementX.
					upDownSpriteEnd = new SPoint(caseOrigine.getX(), caseCible.getY());
					leftRightSpriteBegin = new SPoint(caseOrigine.getX(), caseCible.getY());
					if (typeMouvementDirection.second.getDirectionMouvementHorizontal().equals(DirectionMouvementHorizontal.VersLaGauche)) {
						leftRightSpriteEnd = new SPoint(caseCible.getX() + 1, caseCible.getY());
					} else {
						leftRightSpriteEnd = new SPoint(caseCible.getX() - 1, caseCible.getY());
					}
					break;
			}

			if (vertical) {
				if (typeMouvementDirection.second.getDirectionMouvementVertical() == DirectionMouvementVertical.VersLeBas) {
					creerSrpiteIndicationMouvementBas(upDownSpriteBegin, upDownSpriteEnd, indexChemin);
				} else {
					creerSrpiteIndicationMouvementHaut(upDownSpriteBegin, upDownSpriteEnd, indexChemin);
				}
			}
			if (horizontal) {
				if (typeMouvementDirection.second.getDirectionMouvementHorizontal() == DirectionMouvementHorizontal.VersLaDroite) {
					creerSrpiteIndicationMouvementDroite(leftRightSpriteBegin, leftRightSpriteEnd, indexChemin);
				} else {
					creerSrpiteIndicationMouvementGauche(leftRightSpriteBegin, leftRightSpriteEnd, indexChemin);
				}
			}

			// Upper bound used when cycling paths in clicSurCasePourChangerCheminSelectionne. It
			// holds the index of the last drawn path.
			indexInfosMouvementSelectionneesMax = indexChemin;
			indexChemin++;
		}


		EvtSurCaseSelectionnable evt = EvtSurCaseSelectionnable.Aucun;
		if (caseSelectionnableInformations.possedeInfosContextuellesDeType(InfosContextuelles.TypeInformationsContextuelle.Combat)) {
			evt = EvtSurCaseSelectionnable.Combat;
		}
		creerSpriteIndicationMouvementCible(caseCible, evt);
	}

	private void creerSrpiteIndicationMouvementDroite(SPoint spriteIndic_debut, SPoint spriteIndic_fin, int indexMvt)
	{
		// True when the end column lies left of the start, meaning the path wraps across the board
		// edge. With 10 columns, start 8 and end 1, arrows go on column 9, then on 0 and 1.
		boolean peutAllerADroite = spriteIndic_fin.getX() < spriteIndic_debut.getX();
		DirectionMouvement mvtSens = new DirectionMouvement(DirectionMouvementHorizontal.VersLaDroite, DirectionMouvementVertical.PasDeMouvement);

		SPoint c;
		if (!peutAllerADroite) {
			for (int x = spriteIndic_debut.getX() + 1 ; x <= spriteIndic_fin.getX() ; x++) {
				c = new SPoint(x, spriteIndic_debut.getY());
				creerSpriteIndicationMouvement(c, mvtSens, indexMvt);
			}
		} else {
			for (int x = spriteIndic_debut.getX() + 1 ; x < MoteurGraphique.NB_COLONNES ; x++) {
				c = new SPoint(x, spriteIndic_debut.getY());
				creerSpriteIndicationMouvement(c, mvtSens, indexMvt);
			}

			for (int x = 0 ; x <= spriteIndic_fin.getX() ; x++) {
				c = new SPoint(x, spriteIndic_debut.getY());
				creerSpriteIndicationMouvement(c, mvtSens, indexMvt);
			}
		}
	}

	private void creerSrpiteIndicationMouvementGauche(SPoint spriteIndic_debut, SPoint spriteIndic_fin, int indexMvt)
	{
		// Mirror of the rightward case. With 10 columns, start 1 and end 8, arrows go on column 0,
		// then on 9 and 8.
		boolean peutAllerAGauche = spriteIndic_fin.getX() > spriteIndic_debut.getX();
		DirectionMouvement mvtSens = new DirectionMouvement(DirectionMouvementHorizontal.VersLaGauche, DirectionMouvementVertical.PasDeMouvement);

		SPoint c;
		if (!peutAllerAGauche) {
			for (int x = spriteIndic_debut.getX() - 1 ; x >= spriteIndic_fin.getX() ; x--) {
				c = new SPoint(x, spriteIndic_debut.getY());
				creerSpriteIndicationMouvement(c, mvtSens, indexMvt);
			}
		} else {
			for (int x = spriteIndic_debut.getX() - 1 ; x >= 0 ; x--) {
				c = new SPoint(x, spriteIndic_debut.getY());
				creerSpriteIndicationMouvement(c, mvtSens, indexMvt);
			}

			for (int x = MoteurGraphique.NB_COLONNES - 1 ; x >= spriteIndic_fin.getX() ; x--) {
				c = new SPoint(x, spriteIndic_debut.getY());
				creerSpriteIndicationMouvement(c, mvtSens, indexMvt);
			}
		}
	}

	private void creerSrpiteIndicationMouvementBas(SPoint spriteIndic_debut, SPoint spriteIndic_fin, int indexMvt)
	{
		// True when the path wraps past the last row back to row 0. Y grows downward, as the first
		// loop below increments y.
		boolean peutAllerEnBas = spriteIndic_fin.getY() < spriteIndic_debut.getY();
		DirectionMouvement mvtSens = new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, DirectionMouvementVertical.VersLeBas);

		SPoint c;
		if (!peutAllerEnBas) {
			for (int y = spriteIndic_debut.getY() + 1 ; y <= spriteIndic_fin.getY() ; y++) {
				c = new SPoint(spriteIndic_debut.getX(), y);
				creerSpriteIndicationMouvement(c, mvtSens, indexMvt);
			}
		} else {
			for (int y = spriteIndic_debut.getY() + 1 ; y < MoteurGraphique.NB_LIGNES ; y++) {
				c = new SPoint(spriteIndic_debut.getX(), y);
				creerSpriteIndicationMouvement(c, mvtSens, indexMvt);
			}

			for (int y = 0 ; y <= spriteIndic_fin.getY() ; y++) {
				c = new SPoint(spriteIndic_debut.getX(), y);
				creerSpriteIndicationMouvement(c, mvtSens, indexMvt);
			}
		}
	}

	private void creerSrpiteIndicationMouvementHaut(SPoint spriteIndic_debut, SPoint spriteIndic_fin, int indexMvt)
	{
		// True when the path wraps past row 0 to the last row, mirroring the downward case.
		boolean peutAllerEnHaut = spriteIndic_fin.getY() > spriteIndic_debut.getY();
		DirectionMouvement mvtSens = new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, DirectionMouvementVertical.VersLeHaut);

		SPoint c;
		if (!peutAllerEnHaut) {
			for (int y = spriteIndic_debut.getY() - 1 ; y >= spriteIndic_fin.getY() ; y--) {
				c = new SPoint(spriteIndic_debut.getX(), y);
				creerSpriteIndicationMouvement(c, mvtSens, indexMvt);
			}
		} else {
			for (int y = spriteIndic_debut.getY() - 1 ; y >= 0 ; y--) {
				c = new SPoint(spriteIndic_debut.getX(), y);
				creerSpriteIndicationMouvement(c, mvtSens, indexMvt);
			}

			for (int y = MoteurGraphique.NB_LIGNES - 1 ; y >= spriteIndic_fin.getY() ; y--) {
				c = new SPoint(spriteIndic_debut.getX(), y);
				creerSpriteIndicationMouvement(c, mvtSens, indexMvt);
			}
		}
	}


	/**
	 * Calcul les positions à l'écran des cases selectionnables dont on a les coordonnees colonne et ligne
	 * Le décalage du BG est enlevé
	 */
	public void calculerPositionsDesCasesSelectionnablesALEcran(){
		// Skipped while a click is being processed, so the refresh never reads the sprite maps or
		// flags of a half-handled click.
		if(!selectionCasesEnCours || updatesSpritesIndicationBloques){
			return;
		}

		if (finSelectionAutoDemandee) {
			finSelectionAutoDemandee = false;
			// The timer's checks again, as the game may have ended or the selection been emptied since.
			if (!partieTerminee && !listeCasesSelectionnables.isEmpty()) {
				// Locally there is a single case, so it is taken with its first movement
				// and the selection ends at once, skipping both clicks.
				CaseSelectionnableInformations caseSelectionnablesInfos = listeCasesSelectionnables.get(0);
				if (caseSelectionnablesInfos.getListeMouvementsAutorises() != null && caseSelectionnablesInfos.getListeMouvementsAutorises().size() > 0) {
					Pair<TypeMouvement, DirectionMouvement> infosMouvementAutorises = caseSelectionnablesInfos.getListeMouvementsAutorises().get(indexInfosMouvementSelectionnees);
					caseSelectionnablesInfos.setMouvementSelectionne(infosMouvementAutorises);
				}
				listeCasesPreselectionnees.add(caseSelectionnablesInfos);
				terminerLaSelection();
				return;
			}
		}

		//Positions des sprites de surbrillance des cases selectionnables sur le background
		for (CaseSelectionnableInformations caseSelectionnableInfos : spritesCasesSurbrillance.keySet()) {
			//Calcul de la position de la case
			calculerPositionALEcran(caseSelectionnableInfos.getCoordonneesCase(), spritesCasesSurbrillance.get(caseSelectionnableInfos));
			spritesCasesSurbrillance.get(caseSelectionnableInfos).setScale(1 / moteurGraphique.getFacteurZoom());

			spritesCasesSurbrillance.get(caseSelectionnableInfos).fixedAnimation(CaseClignotementAnimation.NOM_ANIM);
		}

		//L'index du chemin selectionne et / ou la nouvelle case preselectionnee ont ete renseignes lors du clic.
		//On peut s'occuper de l'affichage.
		if (majGraphSuiteAClic_nvCasePreselectionnee) {
			// After this loop, every association shows exactly one of its two sprites.
			for (List<Association_SpriteIndicMvt_IndexMvt> listAssociationsSpriteIndexMvt : mapAssoc_Case_SpritesIndicMvt.values()) {
				for (Association_SpriteIndicMvt_IndexMvt association_spriteIndexMvt : listAssociationsSpriteIndexMvt) {
					//Si l'association correspond au chemin selectionne, il nous faut son sprite de selection, sinon, celui de non selection (cf. creerSpritesIndicationMouvement(...)
					if (association_spriteIndexMvt.indexChemin == indexInfosMouvementSelectionnees) {
						association_spriteIndexMvt.spriteIndicMvt_cheminSelectionne.setDisplayed(true);
					} else {
						association_spriteIndexMvt.spriteIndicMvt_cheminNonSelectionne.setDisplayed(true);
					}
				}
			}
			majGraphSuiteAClic_nvCasePreselectionnee = false;
		}
		if (majGraphSuiteAClic_nvCheminSelectionne) {
			// Turns the old path back to grey and the new one to selected. When both indexes are
			// equal, the two calls cancel out and the display stays as it was.
			inverserSpritesIndicationMouvement(precedentIndexInfosMouvementSelectionnees);
			inverserSpritesIndicationMouvement(indexInfosMouvementSelectionnees);
			majGraphSuiteAClic_nvCheminSelectionne = false;
		}


		//Positions des sprites de preselection des cases preselectionnees
		for (CaseSelectionnableInformations caseSelectionnableInfos : spritesCasePreselectionnee.keySet()) {
			//Calcul de la position de la case
			calculerPositionALEcran(caseSelectionnableInfos.getCoordonneesCase(), spritesCasePreselectionnee.get(caseSelectionnableInfos));
			spritesCasePreselectionnee.get(caseSelectionnableInfos).setScale(1 / moteurGraphique.getFacteurZoom());
		}

		//Positions des sprites d'indication des mouvements preselectionnes
		for (SPoint caseSelectionnable : mapAssoc_Case_SpritesIndicMvt.keySet()) {
			for (Association_SpriteIndicMvt_IndexMvt assos : mapAssoc_Case_SpritesIndicMvt.get(caseSelectionnable)) {
				if (assos.spriteIndicMvt_cheminSelectionne.getDisplayed()) {
					calculerPositionALEcran(caseSelectionnable, assos.spriteIndicMvt_cheminSelectionne);
				}
				if (assos.spriteIndicMvt_cheminNonSelectionne.getDisplayed()) {
					calculerPositionALEcran(caseSelectionnable, assos.spriteIndicMvt_cheminNonSelectionne);
				}
			}
		}

		if (spriteDrapeauDestMvt != null && spriteDrapeauDestMvt.getDisplayed()) {
			// Relies on a preselected case being present whenever the flag or target sprite is
			// displayed. Both sprites follow the first preselected case.
			calculerPositionALEcran(listeCasesPreselectionnees.get(0).getCoordonneesCase(), spriteDrapeauDestMvt);
		}
		if (spriteCible != null && spriteCible.getDisplayed()) {
			calculerPositionALEcran(listeCasesPreselectionnees.get(0).getCoordonneesCase(), spriteCible);
		}
	}

	private void calculerPositionALEcran(SPoint coordonneesCase, SSprite sprite){
		SPoint decalageAuPlateau = moteurGraphique.getReadOnlyBgScroll();
		float facteurZoom = moteurGraphique.getFacteurZoom();

		// Centres a sprite larger than a square on it. For example, a 96-pixel sprite over a
		// 64-pixel square is shifted left by 16.
		int fz1_decalageXLigne = (sprite.getWidth() - MoteurGraphique.LARGEUR_CASE)/2;
		int fz1_decalageYColonne = (sprite.getHeight() - MoteurGraphique.HAUTEUR_CASE)/2;

		float positionX = (-fz1_decalageXLigne + (coordonneesCase.getX() * MoteurGraphique.LARGEUR_CASE) - decalageAuPlateau.getX());
		float positionY = (-fz1_decalageYColonne + (coordonneesCase.getY() * MoteurGraphique.HAUTEUR_CASE) - decalageAuPlateau.getY());

		// Positions are computed at zoom 1, then divided by the zoom factor, and the scale is set
		// the same way. At zoom 2 the sprite is drawn at half position and half size.
		sprite.setPosition((positionX + moteurGraphique.getAgrandissementRectSrcPlatFZ1().x/2.0F) / facteurZoom, (positionY + moteurGraphique.getAgrandissementRectSrcPlatFZ1().y/2.0F) / facteurZoom);
		sprite.setScale(1 / facteurZoom);
	}

	/**
	 * Methode fille de l'interface ValidateurSelectionCasesListener.
	 * Si la selection est autorisee, poster l'interaction cloud de validation de selection,
	 * sinon traiter localement le clic sur la case.
	 * @param autorisee si la selection des cases est autorisee ou non
	 */
	@Override
	public void autorisationSelectionCases(boolean autorisee) {
		if (autorisee) {
			if (selectionAutomatique) {
				selectionneurCasesCloudManager.posterInteractionAutomatiqueClicPourValidationCase();
			} else {
				selectionneurCasesCloudManager.posterInteractionManuelleClicPourValidationCase();
			}
		} else {
			updatesSpritesIndicationBloques = true;
			// A refusal still replays the click on the preselected case. That click ends the
			// selection locally without posting the validation.
			clicSurCaseSelectionnable(partieEnLigne_caseCliquee);
			partieEnLigne_caseCliquee = null;
			updatesSpritesIndicationBloques = false;
		}
		// Cleared in both outcomes so clicks are accepted again.
		enAttenteAutorisationValidationSelection = false;
	}

	/**
	 * La selection n'est plus autorisee, afficher un message d'erreur et attendre la postee d'une autre
	 * selection de case.
	 * Methode fille de l'interface ValidateurSelectionCasesListener.
	 */
	@Override
	public void interdictionSelectionCases() {
		afficherErreurPublication();
		enAttenteAutorisationValidationSelection = false;
	}

	@Override
	public void forcerSelectionCasePreselectionner() {
		// Needs a preselected case. Clicking it again ends the selection.
		clicSurCaseSelectionnable(casePreselectionnee.getCoordonneesCase());
	}

	@SuppressWarnings("EmptyMethod")
	protected void surResolutionIncoherence() {}

	/**
	 * Etat de la selection automatique : naturel (selon la preference du joueur), forcee ou bloquee
	 */
	public enum EtatSelectionAutomatique { Naturel, Forcee, Bloquee }


	/**
	 * Classe qui associe a un indexMvt un sprite d'affichage de chemin de deplacement "selectionne" et "non selectionne",
	 * C'est dans la mapAssoc_Case_SpritesIndicMvt que l'on peut alors avoir un alternance de l'affichage d'un sprite
	 * ou l'autre en basculant de chemins de deplacement
	 */
	class Association_SpriteIndicMvt_IndexMvt{
		/**
		 * Each path index of a square has one selected sprite and one grey sprite. Exactly one of
		 * them is displayed once the refresh has run.
		 */
		public SSprite spriteIndicMvt_cheminSelectionne;
		public SSprite spriteIndicMvt_cheminNonSelectionne;
		public int indexChemin;

		public Association_SpriteIndicMvt_IndexMvt(SSprite spriteIndicMvtSelec, SSprite spriteIndicMvtNonSelec, int indexMvt){
			spriteIndicMvt_cheminSelectionne = spriteIndicMvtSelec;
			spriteIndicMvt_cheminNonSelectionne = spriteIndicMvtNonSelec;
			indexChemin = indexMvt;
		}
	}
}
