/*
 * Shows a dice-rolling panel along the bottom of the screen and runs one roll at a time from setup
 * to hand-off. lancerLesDes builds the track, one SpritesDes per die, a validate button and a star
 * counter, then starts the slide-in. A click or forcerDemarrageLancer starts a random-frame
 * animation. Offline, a timer then stops it and genererResultatsDesDes draws the results; online,
 * the click is posted through LanceurDesCloudManager instead. In the result phase, clicks on dice
 * spend or give back modifiers (stars), and validating slides the panel out, after which
 * terminerLeLance gives resultatsDesDes to the listener. For a remote player,
 * recupererEtJouerInteractionDistante replays stored cloud interactions against the same state,
 * gated by animationDesDesEnCours and phasePresentationDuResultat.
 */
package com.alvabex.fantasyracing.moteurgraphique.lanceurdes;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.util.Pair;
import androidx.preference.PreferenceManager;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.cloudcode.localdata.utils.LanceurDesCloudInformation;
import com.alvabex.fantasyracing.interfacesMoteurs.des.DecodeurMapResultatsUtil;
import com.alvabex.fantasyracing.interfacesMoteurs.des.IdentifiantLancerDes;
import com.alvabex.fantasyracing.interfacesMoteurs.des.IdentifiantLancerDes_;
import com.alvabex.fantasyracing.interfacesMoteurs.des.ModificateurDes;
import com.alvabex.fantasyracing.interfacesMoteurs.des.TypeDes;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.jeu.TypeInteraction;
import com.alvabex.fantasyracing.moteurgraphique.lanceurdes.interfaces.LanceurDesListener;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.utils.SClickableSprite;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSpriteAvecTexte;
import com.alvabex.fantasyracing.moteurgraphique.utils.animations.RandomFrameAnimation;
import com.alvabex.fantasyracing.moteurgraphique.utils.interaction.IHMSousEcran;
import com.alvabex.fantasyracing.moteurgraphique.utils.interaction.ResultatClic;
import com.jalnoza.justweengine.anim.AlphaAnimation;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;
import com.jalnoza.justweengine.engine.GameTexture;
import com.jalnoza.justweengine.info.UIdefaultData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sub-screen whose sprites, geometry and zoom factors are computed once in the constructor and
 * reused for every roll, while per-roll fields are reset at the start of each lancerLesDes. Fields
 * used here but not declared here, such as moteurGraphique, typeInteraction, listeSpritesSousEcran
 * and ordonneeAffichageSpritesSousEcran, come from IHMSousEcran. Each roll ends either in
 * terminerLeLance, which hides the sprites for reuse, or in finDePartie, which destroys them.
 * Methods that build sprites expect the constructor's precomputed geometry, and the cloud paths
 * expect lanceurDesCloudManager, which exists only in online games.
 */
public final class LanceurDes extends IHMSousEcran {

	private static final String LOG_TAG = "LanceurDes";

	/**
	 * Online only: how long after the result appears the automatic validation interaction is
	 * posted to the cloud, in declencherValidationAutoSiNecessaire.
	 */
	private static final int DELAI_AVANT_VALID_AUTO_PARTIE_EN_LIGNE_MS = 500;

	/**
	 * Offline only: how long after the result appears the panel starts sliding out by itself when
	 * automatic validation applies.
	 */
	private static final int DELAI_AVANT_VALID_AUTO_PARTIE_HORS_LIGNE_MS = 700;

	/**
	 * Both are fractions of the track width. For a 1080 px wide track, the left margin is
	 * (int)(1080 * 0.086) = 92 px and the dice zone is about 665 px wide.
	 */
	private final static float POURCENTAGE_MARGIN_LEFT_ZONE_AFFICHAGE_DES = 0.086f;
	private final static float POURCENTAGE_LARGEUR_ZONE_AFFICHAGE_DES = 0.616f;

	/**
	 * Centre positions of the validate button and the star counter, as fractions of the track's
	 * width and height, measured from the track's top-left corner.
	 */
	private final static float POSITIONNEMENT_RELATIF_Y_SPRITE_VALID = 0.813f;
	private final static float POSITIONNEMENT_RELATIF_X_SPRITES_VALID_ET_NB_ETOILES = 0.813f;
	private final static float POSITIONNEMENT_RELATIF_Y_SPRITE_NB_EOILE = 0.337f;

	/**
	 * The validate button and the star counter both target 30% of the track height, so they come
	 * out the same size on screen.
	 */
	public final static float RAPPORT_HAUTEUR_PISTE_DES_HAUTEUR_CIBLE_SPRITES_VALIDATION = 0.3f;
	public final static float RAPPORT_HAUTEUR_PISTE_DES_HAUTEUR_CIBLE_SPRITES_NB_ETOILES = RAPPORT_HAUTEUR_PISTE_DES_HAUTEUR_CIBLE_SPRITES_VALIDATION;
	/**
	 * Track height is half its width: a 1080 px wide track is 540 px high.
	 */
	public final static float RAPPORT_LARGEUR_ECRAN_HAUTEUR_PISTE_DES = 0.5f;

	/**
	 * Size class of a die sprite. facteurHauteur is the die height as a fraction of the track
	 * height, and facteurDecalageY is the die's top offset as a fraction of the track height.
	 * recupererTailleDe gives GrandDes to DKDO and Petit to every other type.
	 */
	private enum TailleDe {
		GrandDes (0.310f, 0.270f),
		Petit    (0.275f, 0.300f);

		float facteurHauteur;
		float facteurDecalageY;

		TailleDe(float facteurHauteur, float facteurDecalageY) {
			this.facteurHauteur     = facteurHauteur;
			this.facteurDecalageY = facteurDecalageY;
		}

	}

	/**
	 * Called in terminerLeLance with no null check, so it must be set before any roll finishes
	 * sliding out.
	 */
	private LanceurDesListener listener;

	/**
	 * Full screen width on phones and half of it on tablets; every horizontal position in the
	 * panel is derived from this.
	 */
	private final int largeurSpritePisteDes;

	private final int hauteurSpritePisteDes;

	/**
	 * Both are created lazily on the first roll and only hidden between rolls, so later rolls
	 * reuse the same objects. finDePartie is what sets them back to null.
	 */
	private SClickableSprite spriteValidation = null;
	private SSpriteAvecTexte spriteIconeNbEtoilesRestantes = null;

	private SSprite spritePisteDes = null;

	/**
	 * Left edge of the track. It stays 0 on phones and is set to mid-screen on tablets; every
	 * sprite x is offset by it, and in tablet mode clicks to its left are ignored.
	 */
	private int xSpritePisteDes = 0;

	/**
	 * Scale factors that bring the native validate and star-counter images to their target
	 * heights, computed once in the constructor.
	 */
	private final float facteurZoomSpriteValidation;
	private final float facteurZoomSpriteNbEtoilesRestantes;

	/**
	 * Left margin in px before the first die slot, used by creerSpritesDes.
	 */
	private final int marginLeftZoneAffichageDesPx;

	/**
	 * Base length of the dice animation. It is passed through
	 * MoteurGraphique.calculerDureeAnimationBaseMs both for the offline stop timer and for the
	 * remote replay delay.
	 */
	static final int DUREE_ANIMATION_LANCER_DES_MS = 1000;

	// debug
	private int debug_cheatD6_modulo = 2, debug_cheatD6_cpt = 0;
	private int debug_cheatD10_modulo = 2, debug_cheatD10_cpt = 0;
	private int debug_cheatDCB_modulo = 2, debug_cheatDCB_cpt = 0;

	// Les infos d'affichage du normal de chaque type de dé sont fixes tout au long du lancer,
	// donc le travail préparatoire sous-ecran du lanceur permet de les calculer une bonne fois pour toutes
	private Map<TypeDes, InfosDessinSpriteDe> mapInfosDessinsSprites = new HashMap<>();
	/**
	 * Per-type drawing geometry. deltaX is half the die height and is subtracted from the slot
	 * centre so the sprite is centred on it. deltaY is the die's top offset inside the track.
	 * deltaXYSurbrillance is how far the larger highlight sprite extends past the die on each
	 * side.
	 */
	private static class InfosDessinSpriteDe {

		int hauteurSprite;
		float facteurZoom;
		int deltaX;
		int deltaY;
		int deltaXYSurbrillance;
		TailleDe tailleDe;

		public InfosDessinSpriteDe(int hauteurSprite, float facteurZoom, int deltaX, int deltaY, int deltaXYSurbrillance, TailleDe tailleDe) {
			this.hauteurSprite = hauteurSprite;
			this.facteurZoom = facteurZoom;
			this.deltaX = deltaX;
			this.deltaY = deltaY;
			this.deltaXYSurbrillance = deltaXYSurbrillance;
			this.tailleDe = tailleDe;
		}

	}

	/**
	 * One entry per die, in creation order: grouped by type in desDuLancer's key iteration order,
	 * then by index within the type. Remote click replay finds a die by counting positions in this
	 * list, so the order must match on both devices.
	 */
	List<Pair<SpritesDes, TypeDes>> listeAssocSpritesTypeDe;
	/**
	 * For each type, one ResultatDe per die. creerSpritesDes hands these same instances to the
	 * SpritesDes objects, and the whole map is what the listener receives at the end of the roll.
	 */
	Map<TypeDes, List<ResultatDe>> resultatsDesDes;
	/**
	 * Number of dice of each type for the current roll. On the fresh path it is filled with
	 * putAll; on the restore path it is read straight after the saved state is decoded.
	 */
	HashMap<TypeDes, Integer> desDuLancer;

	// id mis à jour à chaque lancé de dés
	private long idDuLancer;

	// lancer automatique
	boolean lancerAutomatique;
	/**
	 * True once stars have been activated for this roll. If sprites are rebuilt in that state,
	 * creerSpritesDes shows the dice as modifiable right away.
	 */
	boolean modificateursActives;
	/**
	 * Read from preferences in the constructor, defaulting to true. It decides whether result
	 * details are printed to the in-game console and is also passed to each SpritesDes.
	 */
	boolean afficherDetailsResultatDes;
	/**
	 * True between demarrerAnimationLancer and the end of the animation, or a publication failure;
	 * while true, clic and forcerDemarrageLancer do nothing.
	 */
	private boolean animationDesDesEnCours;
	/**
	 * False while the dice can still be rolled and true once results are shown. clic uses it to
	 * decide whether a tap rolls the dice or acts on dice, the validate button and the star
	 * counter.
	 */
	boolean phasePresentationDuResultat;

	/**
	 * Created only for online games and set back to null in finDePartie. The paths that use it
	 * without a null check are reached only when the game is online.
	 */
	private LanceurDesCloudManager lanceurDesCloudManager;

	/**
	 * Current-roll modifier passed to every new ResultatDe. lancerLesDes requires it to be
	 * non-null exactly when nbModificateursDisponibles is above zero.
	 */
	ModificateurDes modificateurDesLancerCourant;
	/**
	 * Optional modifier applied to freshly drawn technical results in genererResultatsDesDes; when
	 * it is null, the raw draws are kept.
	 */
	ModificateurDes modificateurImplicite;
	/**
	 * Stars available for this roll; nbModificateursUtilises moves between 0 and this value as
	 * dice are modified and unmodified.
	 */
	int nbModificateursDisponibles;
	int nbModificateursUtilises;

	// id du joueur à qui appartiennent les dés
	String objectIdJoueur;

	// infos contextuelles associées au lanceur courant
	private  InfosContextuelles infosContextuelles;

	/**
	 * Set by finDePartie; the timer tasks check it so that they do nothing once the game has
	 * ended.
	 */
	boolean partieTerminee;

	/**
	 * Instanciation d'un LanceurDes
	 * @param moteurGraphique Le moteur graphique de la partie en cours
	 */
	public LanceurDes(MoteurGraphique moteurGraphique) {

		// On tablets the track takes the right half of the screen; for example, a 2048 px wide
		// screen gives a 1024 px wide, 512 px high track.
		largeurSpritePisteDes = !moteurGraphique.isModeTablette() ? UIdefaultData.screenWidth :  UIdefaultData.screenWidth / 2;
		hauteurSpritePisteDes = (int) (largeurSpritePisteDes * RAPPORT_LARGEUR_ECRAN_HAUTEUR_PISTE_DES);

		if (moteurGraphique.isModeTablette()) {
			xSpritePisteDes = UIdefaultData.screenWidth / 2;
		}

		// Top edge of the track once it is fully shown. The sprites themselves are first placed
		// starting at the screen bottom, and clic and contientPoint accept only points at or below
		// this value.
		ordonneeAffichageSpritesSousEcran = UIdefaultData.screenHeightWithoutStatusBar - hauteurSpritePisteDes;

		// Précalcul des infos de dessin des dés
		TypeDes[] valuesTypeDe = TypeDes.values();
		// Geometry depends only on the die type and the track height, so it is computed once per
		// type here. For DKDO on a 540 px track: height round(540 * 0.31) = 167, deltaX = 83,
		// deltaY = (int)(540 * 0.27) = 145.
		for (TypeDes typeDe : valuesTypeDe) {
			TailleDe tailleDe = recupererTailleDe(typeDe);
			int hauteurSpriteDe = Math.round(hauteurSpritePisteDes * tailleDe.facteurHauteur);
			int hauteurSurbrillance = Math.round(SpritesUtils.recupererFacteurSurbrillanceDeDepuisType(typeDe) * hauteurSpriteDe);
			// The zoom is the plain height ratio. A die drawn at half its native height gets a
			// factor of 0.5.
			float facteurZoom = (float) hauteurSpriteDe / SpritesUtils.recupererSpriteDeDepuisType(typeDe).getHauteur();
			final int ordonneeSprite = (int) (hauteurSpritePisteDes * tailleDe.facteurDecalageY);
			// Half of the extra size of the highlight sprite, which centres it on the die. With a
			// highlight factor of 1.2 and a 167 px die, the highlight is 200 px and the offset is
			// round(33 / 2) = 17.
			int deltaXYSurbrillance = Math.round(((hauteurSurbrillance - hauteurSpriteDe) / 2f));
			mapInfosDessinsSprites.put(typeDe, new InfosDessinSpriteDe(hauteurSpriteDe, facteurZoom, (int)(hauteurSpriteDe / 2d), ordonneeSprite, deltaXYSurbrillance, tailleDe));
		}

		// Facteur de zoom sprite de validation
		facteurZoomSpriteValidation = (int)(hauteurSpritePisteDes * RAPPORT_HAUTEUR_PISTE_DES_HAUTEUR_CIBLE_SPRITES_VALIDATION) / (SpritesUtils.TypeSprites.ValidationLancerDes.getHauteur() * 1f);

		facteurZoomSpriteNbEtoilesRestantes = (int)(hauteurSpritePisteDes * RAPPORT_HAUTEUR_PISTE_DES_HAUTEUR_CIBLE_SPRITES_NB_ETOILES) / (SpritesUtils.TypeSprites.IndicationNbEtoilesRestantes.getHauteur() * 1f);

		// For a 1080 px track this gives (int)(1080 * 0.086) = 92 px.
		marginLeftZoneAffichageDesPx = (int) (largeurSpritePisteDes * POURCENTAGE_MARGIN_LEFT_ZONE_AFFICHAGE_DES);

		this.listeAssocSpritesTypeDe = new ArrayList<>();
		this.resultatsDesDes = new HashMap<>();
		desDuLancer = new HashMap<>();
		init(moteurGraphique);

		// Offline games get no cloud manager. Every later use either checks for null or sits in a
		// branch reached only when the game is online.
		lanceurDesCloudManager = moteurGraphique.isPartieCouranteEstEnLigne() ?
				new LanceurDesCloudManager(this) : null;

		// The preference defaults to true when it has never been set.
		afficherDetailsResultatDes = PreferenceManager.getDefaultSharedPreferences(moteurGraphique).getBoolean(
				moteurGraphique.getResources().getString(R.string.preference_afficherDetailsResultatDes_key), true);

	}

	/**
	 * Only DKDO dice use the larger size class; every other type falls to Petit.
	 */
	private LanceurDes.TailleDe recupererTailleDe(TypeDes typeDes) {
		switch (typeDes) {
			case DKDO: return TailleDe.GrandDes;
			default: return TailleDe.Petit;
		}
	}

	/**
	 * Fin de partie, suppression des sprites et libération de la mémoire
	 */
	public void finDePartie() {
		// Set first so that any timer already scheduled, such as the stop of the animation or the
		// automatic validation, finds the game over and does nothing.
		partieTerminee = true;

		if (lanceurDesCloudManager != null) {
			lanceurDesCloudManager.finDePartie();
		}

		// Sprites are killed and their references dropped, so a later creer* call would build new
		// ones instead of reusing these.
		if (spritePisteDes != null) {
			spritePisteDes.setAlive(false);
			spritePisteDes = null;
		}
		if (spriteValidation != null) {
			spriteValidation.setAlive(false);
			spriteValidation = null;
		}

		if (spriteIconeNbEtoilesRestantes != null) {
			spriteIconeNbEtoilesRestantes.setAlive(false);
			spriteIconeNbEtoilesRestantes = null;
		}

		// Each SpritesDes releases its own sprites before the list is emptied.
		for (Pair<SpritesDes, TypeDes> spritesDeTypeDePair : listeAssocSpritesTypeDe) {
			spritesDeTypeDePair.first.finDePartie();
		}
		listeAssocSpritesTypeDe.clear();

		listeSpritesSousEcran.clear();
		resultatsDesDes.clear();
		desDuLancer.clear();

		// With the manager gone, the online automatic-validation timer, which checks for null,
		// posts nothing.
		lanceurDesCloudManager = null;
	}

	public void setListener(LanceurDesListener listener) {
		this.listener = listener;
	}

	/**
	 * Instanciation et affichage d'un nouveau lancer de dé
	 * @param typeInteraction Indique le contexte : une action sur un joueur local ou sur un joueur distant
	 * @param objectIdJoueur L'id du joueur à qui appartient les dés
	 * @param desDuLancer Représente le lancer à effectuer (quel dé et combien)
	 */
	public void lancerLesDes(long idDuLancer, TypeInteraction typeInteraction, String objectIdJoueur, HashMap<TypeDes, Integer> desDuLancer
			, int nbModificateursActives, ModificateurDes modificateurDesLancerCourant
			, ModificateurDes modificateurImplicite, long idInteractionDistante, final InfosContextuelles infosContextuelles) {
		// Same as the full overload with lancerAutomatique set to false; the value passed as
		// nbModificateursActives is used as the number of available stars.
		lancerLesDes(idDuLancer, typeInteraction, objectIdJoueur, desDuLancer, nbModificateursActives, modificateurDesLancerCourant, modificateurImplicite
				, idInteractionDistante, false, infosContextuelles);
	}

	/**
	 * Starts a roll: resets the per-roll state, checks that the star count and the modifier agree,
	 * and then either builds the panel from scratch (idInteractionDistante is 0) or restores it
	 * from a stored cloud interaction. The contextual info, if any, is shown in both cases.
	 */
	public void lancerLesDes(long idDuLancer, TypeInteraction typeInteraction, String objectIdJoueur, HashMap<TypeDes, Integer> desDuLancer
			, int nbModificateursDisponibles, ModificateurDes modificateurDesLancerCourant
			, ModificateurDes modificateurImplicite, long idInteractionDistante, boolean lancerAutomatique,
			final InfosContextuelles infosContextuelles) {

		StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "Nouveau lancer avec id du lancer : " + idDuLancer);
		// The id is the key later used to look up this roll's single stored IdentifiantLancerDes
		// record.
		this.idDuLancer = idDuLancer;

		this.typeInteraction = typeInteraction;
		this.objectIdJoueur = objectIdJoueur;

		// Clearing both flags makes the next accepted click start a roll instead of acting on
		// results.
		phasePresentationDuResultat = false;
		animationDesDesEnCours = false;

		modificateursActives = false;

		// putAll merges into the existing map rather than replacing it.
		this.desDuLancer.putAll(desDuLancer);

		this.modificateurDesLancerCourant = modificateurDesLancerCourant;
		this.modificateurImplicite = modificateurImplicite;

		// Forgets any remote interaction from an earlier roll, so the first one received for this
		// roll becomes current.
		cloudInteractionCourante = null;
		cloudInteractionCouranteAEteJouee = false;

		this.lancerAutomatique = lancerAutomatique;

		// The star count and the modifier must agree: 0 stars with a modifier, or at least 1 star
		// without one, throws. For example, 2 stars with a null modifier stops the roll here.
		if (nbModificateursDisponibles == 0 && modificateurDesLancerCourant != null) {
			throw new RuntimeException("LanceurDes : creéation avec nbModificateursDisponibles = 0 et un modificateurDes != null ("
					+ modificateurDesLancerCourant.getClass().getName() + ")");
		}
		else if (nbModificateursDisponibles > 0 && modificateurDesLancerCourant == null) {
			throw new RuntimeException("LanceurDes : creéation avec nbModificateursDisponibles > 0 et un modificateurDes = null (" + nbModificateursDisponibles + ")");
		}

		this.nbModificateursDisponibles = nbModificateursDisponibles;
		this.nbModificateursUtilises = 0;

		// A zero id means a new roll; any other id is the key of a stored CloudInteraction whose
		// JSON holds a roll already in progress.
		if (idInteractionDistante == 0) {

			// The total number of dice across all types fixes the spacing of the slots, so it is
			// needed before any die sprite is made.
			int nbTotalDes = 0;
			for (Integer nbDes : desDuLancer.values()) {
				nbTotalDes += nbDes.intValue();
			}

			// création piste des
			creerSpritePisteDeDes();

			// Création sprites de des.
			int cumulDesTypesPrecedents = 0;
			// ResultatDe objects are created before the sprites because creerSpritesDes reads them
			// back by index. With 2 D6 and 1 D10 in that iteration order, the D6 get slots 1 and 2
			// and the D10 gets slot 3.
			for (TypeDes typeDes : desDuLancer.keySet()) {
				int nombreDesDuType = desDuLancer.get(typeDes).intValue();

				List<ResultatDe> listeResultatsDesItemCourant = new ArrayList<>();
				for (int j = 0; j < nombreDesDuType; ++j) {
					ResultatDe resultatDe = new ResultatDe(typeDes, modificateurDesLancerCourant);
					listeResultatsDesItemCourant.add(resultatDe);
				}

				resultatsDesDes.put(typeDes, listeResultatsDesItemCourant);

				creerSpritesDes(typeDes, nombreDesDuType, nbTotalDes, cumulDesTypesPrecedents);
				cumulDesTypesPrecedents += nombreDesDuType;
			}

			// Validation
			creerSpriteValidation();

			creerSpriteIconeNbEtoilesRestantes();

			// Apparition de la piste de des, avec un slide de bas en haut
			demarrerAnimationSlideIn();

		}
		// Cas interaction distante
		else {

			// Restoring needs the stored interaction whose JSON describes the roll's current
			// state.
			CloudInteraction lanceurDesMessageDistant = CloudInteraction.getBox().get(idInteractionDistante);
			initialierLanceurDansEtatSpecifique(lanceurDesMessageDistant);

		}

		// Kept so that terminerLeLance can hide the same contextual info at the end of the roll.
		this.infosContextuelles = infosContextuelles;
		if (infosContextuelles != null) {
			moteurGraphique.afficherInfoscontextuelles(infosContextuelles, false);
		}

	}

	/**
	 * Rebuilds the panel from a saved roll state. The lines after decoding rely on desDuLancer,
	 * resultatsDesDes and phasePresentationDuResultat already describing this roll, since no
	 * ResultatDe is created here. The method needs lanceurDesCloudManager, which exists only in
	 * online games.
	 */
	private void initialierLanceurDansEtatSpecifique(CloudInteraction lanceurDesMessageDistant) {

		try {
			lanceurDesCloudManager.decoderJsonEtatDuLancer(new JSONObject(lanceurDesMessageDistant.getJsonDonneesAssociees().getJson()));

			int nbTotalDes = 0;
			for (Integer integer : desDuLancer.values()) {
				nbTotalDes += integer.intValue();
			}

			// création piste des
			creerSpritePisteDeDes();

			int cumulDesTypesPrecedents = 0;
			for (TypeDes typeDe : desDuLancer.keySet()) {

				int nombreDesDuType = desDuLancer.get(typeDe).intValue();
				creerSpritesDes(typeDe, nombreDesDuType, nbTotalDes, cumulDesTypesPrecedents);
				cumulDesTypesPrecedents += nombreDesDuType;

			}

			// Validation
			creerSpriteValidation();
			// The validate button shows at once only if the saved state was already in the result
			// phase.
			spriteValidation.setDisplayed(phasePresentationDuResultat);

			creerSpriteIconeNbEtoilesRestantes();

			// Apparition de la piste de des, avec un slide de bas en haut
			demarrerAnimationSlideIn();

		} catch (JSONException exc) {
			// The raw JSON is put in the exception message so that the bad payload can be seen in
			// logs.
			throw new RuntimeException("LanceurDes : initialierLanceurDansEtatSpecifique json donnees associees non valide : "
					+ lanceurDesMessageDistant.getJsonDonneesAssociees().getJson());
		}


	}

	/**
	 * True during the panel's slide in or out as well as during the dice animation; clicks and
	 * remote replays wait until it is false.
	 */
	private boolean uneAnimationEstEnCours() {
		return uneAnimationDeSlideEstEnCours() || animationDesDesEnCours;
	}

	@Override
	protected void actionSurFinSlideIn() {
		if (this.typeInteraction == TypeInteraction.Locale && moteurGraphique.isPartieCouranteEstEnLigne()) {
			boolean corrigerCIActiverModificateurs = lanceurDesCloudManager.verifierEtCorrigerCIEnIncoherence(getMoteurGraphique());

			if (!corrigerCIActiverModificateurs || !phasePresentationDuResultat) {
				if (lancerAutomatique) {
					forcerDemarrageLancer();
				}
			} else {
				declencherValidationAutoSiNecessaire();
			}
		}
	}

	/**
	 * Each call creates its own Timer. Offline, the task slides the panel out unless the game has
	 * ended; online, it posts the automatic validation only if the cloud manager still exists.
	 */
	private void declencherValidationAutoSiNecessaire() {
		if (this.typeInteraction == TypeInteraction.Locale && validationAutoDeclenchable()) {

			Timer timer = new Timer();
			if (!moteurGraphique.isPartieCouranteEstEnLigne()) {
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (!partieTerminee) {
							demarrerAnimationSlideOut();
						}
					}
				}, DELAI_AVANT_VALID_AUTO_PARTIE_HORS_LIGNE_MS);
			} else {
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (lanceurDesCloudManager != null) {
							lanceurDesCloudManager.posterInteractionAutomatiqueValidationDuLancer();
						}
					}
				}, DELAI_AVANT_VALID_AUTO_PARTIE_EN_LIGNE_MS);
			}
		}
	}

	/**
	 * The roll is handed over only once the panel has fully slid out.
	 */
	@Override
	protected void actionSurFinSlideOut() {
		terminerLeLance();
	}

	/**
	 * Reacts only when the used count crosses the "all used" limit. With 3 stars, going from 2 to
	 * 3 used locks every unmodified die, and going from 3 back to 2 unlocks them; any other change
	 * leaves the dice as they are.
	 */
	void majSpritesDesSelonModificateursRestants(int nbModificateursUtilisesAvant) {

		if (nbModificateursUtilisesAvant == nbModificateursDisponibles - 1 && nbModificateursUtilises == nbModificateursDisponibles) {

			// Tous les modificateurs ont été utilisés pour modifier un résultat, les autres résultats ne sont plus modifiables
			for (Pair<SpritesDes, TypeDes> spritesDesEtTypePair : listeAssocSpritesTypeDe) {
				SpritesDes spritesDes = spritesDesEtTypePair.first;
				if (!spritesDes.getResultatDe().isResultatEstModifie()) {
					spritesDes.desactiverResultatModifiable();
				}
			}

		} else if (nbModificateursUtilisesAvant == nbModificateursDisponibles && nbModificateursUtilises == nbModificateursDisponibles - 1) {

			// Seul un modificateur a été désactivé, chacun des résultats de dé peut donc à nouveau être modifié
			for (Pair<SpritesDes, TypeDes> spritesDesEtTypePair : listeAssocSpritesTypeDe) {
				SpritesDes spritesDes = spritesDesEtTypePair.first;
				if (!spritesDes.getResultatDe().isResultatEstModifie()) {
					spritesDes.reactiverResultatModifiable();
				}
			}

		}

	}

	/**
	 * Adjusts the count by one and refreshes the counter text. With 3 available and 1 used after
	 * this call, it shows "x2". The star counter sprite must already exist.
	 */
	void majNbModificateursUtilises(boolean resultatVientDEtreModifie) {

		if (resultatVientDEtreModifie) {
			nbModificateursUtilises++;
		} else {
			nbModificateursUtilises--;
		}

		int nbEtoilesDispos = nbModificateursDisponibles - nbModificateursUtilises;
		spriteIconeNbEtoilesRestantes.resetAndSetText("x" + String.valueOf(nbEtoilesDispos));
	}

	/**
	 * surClicLocal is passed on to each die's modifiable presentation. With no stars at all, a
	 * toast is shown instead and the flag stays false.
	 */
	void activerModificateurs(boolean surClicLocal) {

		if (nbModificateursDisponibles > 0) {

			modificateursActives = true;
			afficherModificationsPossibles(surClicLocal);

		} else {
			String messageErreur = moteurGraphique.getResources().getString(R.string.partie_en_cours_contrainte_aucune_etoile_dispo);
			StickyApp.afficherMessageParToastOnUIThread(moteurGraphique, messageErreur, Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);
		}

	}

	/**
	 * Does what a tap on the track does in the rolling phase, without checking the tap position;
	 * an animation in progress or the result phase blocks it.
	 */
	public void forcerDemarrageLancer() {
		if (interactionAutorisee(lanceurDesCloudManager)) {
			if (!uneAnimationEstEnCours() && !phasePresentationDuResultat) {

				demarrerAnimationLancer();

				if (!moteurGraphique.isPartieCouranteEstEnLigne()) {
					planifierArretAnimationLancer(true);
				} else {
					lanceurDesCloudManager.posterInteractionClicDuLancer();
				}
			}
		}
	}

	/**
	 * Hit test for the whole panel: the panel must be visible, the point must be below the track
	 * top, and on tablets it must also be right of the track's left edge.
	 */
	public boolean contientPoint(SPoint point) {
		boolean isVisible = isIhmEstVisible();
		boolean positionOkEnXPourTablette = !moteurGraphique.isModeTablette() || point.getX() > xSpritePisteDes;
		return isVisible
				&& positionOkEnXPourTablette
				&& point.getY() >= ordonneeAffichageSpritesSousEcran;
	}

	/**
	 * on récupère un clic sur l'ensemble du lanceur
	 */
	@Override
	public ResultatClic clic(SPoint point) {

		boolean clicTraite = false;
		// The click is handled only when interaction is allowed, no animation is running and the
		// point lies on the track; otherwise it is reported as not handled.
		if (interactionAutorisee(lanceurDesCloudManager) && !uneAnimationEstEnCours()
				&& (!moteurGraphique.isModeTablette() || point.getX() > xSpritePisteDes)
				&& point.getY() >= ordonneeAffichageSpritesSousEcran) {


			// In the rolling phase a tap anywhere on the track starts the roll: offline the stop
			// is scheduled locally, online the tap is posted.
			if (!phasePresentationDuResultat) {

				demarrerAnimationLancer();

				if (!moteurGraphique.isPartieCouranteEstEnLigne()) {
					planifierArretAnimationLancer(true);
				} else {
					lanceurDesCloudManager.posterInteractionClicDuLancer();
				}

			} else if (!validationAutoDeclenchable()) {

				int nbModificateursUtilisesAvant = nbModificateursUtilises;

				// Counts dice of the same type seen before the tapped one, giving its index within
				// its type. With D6, D6, D10 in the list, tapping the second D6 gives index 1 and
				// tapping the D10 gives index 0.
				Map<TypeDes, Integer> compteursDesParType = new HashMap<>();

				for (Pair<SpritesDes, TypeDes> spriteDeEtTypePair : listeAssocSpritesTypeDe) {

					SpritesDes spritesDe = spriteDeEtTypePair.first;
					TypeDes type = spriteDeEtTypePair.second;

					if (!compteursDesParType.containsKey(type)) {
						compteursDesParType.put(type, 0);
					}

					// Only the first die containing the point is handled; the loop stops there
					// whether or not the die could be changed.
					if (spritesDe.contientPoint(point)) {
						if (spritesDe.clicSurDePossible(point)) {
							if (!moteurGraphique.isPartieCouranteEstEnLigne()) {
								clicSurSpriteDesPourModifierResultat(spritesDe, point, nbModificateursUtilisesAvant);
							} else {
								lanceurDesCloudManager.posterInteractionClicSurResultatDUnDe(spritesDe, point
										, compteursDesParType.get(type), nbModificateursUtilisesAvant
										, spritesDe.getResultatDe().getTypeDes(), 0, spritesDe.getResultatDe().getResultatOrigine()
										, spritesDe.getResultatDe().getResultat(), spritesDe.getResultatDe().isResultatEstModifie()
										, spritesDe.getResultatDe().getResultatsTechniques());
							}
						} else if (nbModificateursDisponibles - nbModificateursUtilises == 0) {
							StickyApp.afficherMessageParToastOnUIThread(moteurGraphique
									, moteurGraphique.getString(R.string.partie_en_cours_contrainte_plus_etoile_dispo)
									, Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);
						}

						break;
					} else {
						compteursDesParType.put(type, compteursDesParType.get(type) + 1);
					}

				}

				// The validate button gets the click first; the star counter is tested only if the
				// button did not take it.
				if (!spriteValidation.performClick(point)) {
					if (spriteIconeNbEtoilesRestantes.contientPoint(point)) {
						activerModificateurSelonTypeDePartie();
					}
				}

			}

			// Any click inside the track in a valid state counts as handled, even when it hit
			// nothing in particular.
			clicTraite = true;
		}

		return new ResultatClic(clicTraite);
	}

	/**
	 * Offline path for changing a die: the sprite toggles its result, the star count follows the
	 * new modified state, and the dice are locked or unlocked around the saved count.
	 */
	void clicSurSpriteDesPourModifierResultat(SpritesDes spritesDe, SPoint point, int nbModificateursUtilisesAvant) {

		spritesDe.clic(point);
		boolean resultatVientDEtreModifie = spritesDe.getResultatDe().isResultatEstModifie();
		majNbModificateursUtilises(resultatVientDEtreModifie);
		majSpritesDesSelonModificateursRestants(nbModificateursUtilisesAvant);

	}

	/**
	 * The remote interaction being replayed, and whether its replay has finished; a new
	 * interaction replaces it only after it has been played.
	 */
	private CloudInteraction cloudInteractionCourante;
	private boolean cloudInteractionCouranteAEteJouee;

	/**
	 * Returns -1 when nothing was replayed, either because an animation is running or because the
	 * roll belongs to the local player. Otherwise it returns the delay reported by
	 * surInteractionDistante. The same interaction is replayed until it is marked played.
	 */
	public int recupererEtJouerInteractionDistante(CloudInteraction cloudInteraction) {

		boolean interactionEnCours = uneAnimationEstEnCours();
		int dureeAnimationJouee = -1;

		if (!interactionEnCours && typeInteraction == TypeInteraction.Distante) {

			if (cloudInteractionCourante == null || (cloudInteractionCourante != cloudInteraction && cloudInteractionCouranteAEteJouee)) {
				cloudInteractionCourante = cloudInteraction;
				cloudInteractionCouranteAEteJouee = false;
			}

			if (cloudInteractionCourante != null) {

				LanceurDesCloudInformation.LanceurDesInteractionsDistante interactionRecuperee = null;

				// The interaction name is compared with each known key for the engine version in
				// use; a name that matches none of them throws below.
				for (LanceurDesCloudInformation.LanceurDesInteractionsDistante interactionDistanteTestee : LanceurDesCloudInformation.LanceurDesInteractionsDistante.values()) {
					if (cloudInteractionCourante.getNomInteraction().equals(interactionDistanteTestee.getJsonDataKey(getVersionMoteurDeJeu()))) {
						interactionRecuperee = interactionDistanteTestee;
						break;
					}
				}

				if (interactionRecuperee != null) {

					try {

						dureeAnimationJouee = surInteractionDistante(interactionRecuperee, cloudInteractionCourante);
						cloudInteractionCouranteAEteJouee = true;

					} catch (JSONException exc) {
						throw new RuntimeException("LD::recupererEtJouerInteractionDistante() : json associe non valide : "
								+ cloudInteractionCourante.getNomInteraction()
								+ " json => " + cloudInteractionCourante.getJsonDonneesAssociees().getJson()
								+ " (objId : " + cloudInteractionCourante.getObjectId() + ")");
					}

				} else {
					throw new RuntimeException("LD::recupererEtJouerInteractionDistante() : interaction recuperee ne concerne pas le lanceursDes : "
							+ cloudInteractionCourante.getNomInteraction() + " (objId : " + cloudInteractionCourante.getObjectId()
							+ ", a ete jouee : " + cloudInteractionCourante.getaEteJouee() + ")");
				}

			}
		}

		return dureeAnimationJouee;
	}

	/**
	 * Applies one remote action and returns a delay in ms: the scaled roll duration for a dice
	 * roll, about 10 frames for star activation (at 60 fps, (int)(10 / 60 * 1000) = 166), and 0
	 * for the other two actions.
	 */
	int surInteractionDistante(LanceurDesCloudInformation.LanceurDesInteractionsDistante interactionDistante, CloudInteraction cloudInteraction) throws JSONException {
		JSONObject jsonObject = new JSONObject(cloudInteraction.getJsonDonneesAssociees().getJson());
		int debutAnimationLocaleMs = 0;
		switch (interactionDistante) {

			case ClicPourLancerLesDes:

				StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "Rec CI ClicPourLancerLesDes " + cloudInteraction.getObjectId());
				debutAnimationLocaleMs = MoteurGraphique.calculerDureeAnimationBaseMs(DUREE_ANIMATION_LANCER_DES_MS);

				// The remote roll data is decoded before the animation starts. The stop is then
				// scheduled with interactionLocale false, which leads to genererResultatsDesDes
				// and so to the stored results.
				lanceurDesCloudManager.decoderJsonClicPourLancerLesDes(jsonObject);

				demarrerAnimationLancer();
				planifierArretAnimationLancer(false);

				// mise à jour de la ci courante pour indiquer qu'elle a été jouée
				cloudInteractionCourante.setaEteJouee();
				CloudInteraction.getBox().put(cloudInteractionCourante);

				break;

			case ClicActivationModificateurs:

				StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "Rec CI ClicActivationModificateurs " + cloudInteraction.getObjectId());
				debutAnimationLocaleMs = (int) (10f / moteurGraphique.getCurrentFrameRate() * 1000f);
				activerModificateurs(false);

				cloudInteractionCourante.setaEteJouee();
				CloudInteraction.getBox().put(cloudInteractionCourante);

				break;

			case ClicPourTerminerLeLancer:

				String interInfoCI = "Rec CI ClicPourTerminerLeLancer";
				StringBuilder interStrBuilderCI = new StringBuilder();
			    for (List<ResultatDe> listeResultatsAvecMemeType : resultatsDesDes.values()) {
					for (ResultatDe resultatDe : listeResultatsAvecMemeType) {
						interStrBuilderCI.append(resultatDe.toString()).append(" - ");
					}
				}

				StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", interInfoCI + ", res courant : " + interStrBuilderCI.toString() + ", objId " + cloudInteraction.getObjectId());
				demarrerAnimationSlideOut();

				// Marquage de la CI comme jouée et mise en sauvegarde
				cloudInteractionCourante.setaEteJouee();
				// The end-of-roll interaction is saved through the engine instead of being put
				// straight into the box.
				moteurGraphique.mettreCloudInteractionEnSauvegarde(cloudInteractionCourante);

				break;

			case ClicSurResultatDUnDe:

				// jsonObject : typeDe, resDe, deEtaitModifie, indexDe (optionnel)
				JSONObject objetJsonDeResultat = jsonObject.getJSONObject(LanceurDesCloudInformation.LanceurDesInteractionsDistante.ClicSurResultatDUnDe.getJsonDataKey(getVersionMoteurDeJeu()));
				TypeDes typeDe = TypeDes.typeDesDepuisJSON(objetJsonDeResultat.getString(LanceurDesCloudInformation.getJsonKeyTypeDe(getVersionMoteurDeJeu())));
				String resultatStr = objetJsonDeResultat.getString(LanceurDesCloudInformation.getJsonKeyResDes(getVersionMoteurDeJeu()));
				// Integer.parseInt throws NumberFormatException on a non-numeric value, and that
				// is not caught by the JSONException handler.
				int resultat = Integer.parseInt(resultatStr);
				String deEtaitModifieStr = objetJsonDeResultat.getString(LanceurDesCloudInformation.getJsonKeyDeEtaitModifie(getVersionMoteurDeJeu()));
				Boolean deEtaitModifie = Boolean.valueOf(deEtaitModifieStr);

				// -1 means the message had no index, so any die with the same type, value and
				// modified state matches.
				int indexDe = -1;

				if (objetJsonDeResultat.has(LanceurDesCloudInformation.getJsonKeyIndexDe(getVersionMoteurDeJeu()))) {
					String indexDeStr = objetJsonDeResultat.getString(LanceurDesCloudInformation.getJsonKeyIndexDe(getVersionMoteurDeJeu()));
					indexDe = Integer.parseInt(indexDeStr);
				}

				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("Rec CI ClicSurResultatDUnDe : type ").append(typeDe).append(", res ").append(resultatStr).append(", deEtaitMod ")
						.append(deEtaitModifieStr).append(" objId ").append(cloudInteraction.getObjectId());
				StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", stringBuilder.toString());

				// recherche du spriteDe "virtuel" associé au résultat utilisateur, pour déclencher la simulation du click distant

				int nbModificateursUtilisesAvant = nbModificateursUtilises;

				// ii counts only dice of the target type, which matches the per-type index that
				// clic sends. For D6, D6, D10, index 1 selects the second D6.
				boolean spriteDFaceTrouve = false;
				int ii = 0;
				for (Pair<SpritesDes, TypeDes> spriteDeEtTypePair : listeAssocSpritesTypeDe) {

					SpritesDes spritesDe = spriteDeEtTypePair.first;
					ResultatDe resultatDe = spritesDe.getResultatDe();

					if (resultatDe.getTypeDes() == typeDe) {
						if (resultatDe.getResultat() == resultat && resultatDe.isResultatEstModifie() == deEtaitModifie
								&& (indexDe == -1 || indexDe == ii)) {

							// The remote click is played on the die's normal sprite, and the star
							// count then follows that die's new modified state.
							SpriteDe spriteDeNormal = (SpriteDe) spritesDe.recupererSpriteDeNormal();
							spriteDeNormal.declencherClicUtilisateurDistant();
							boolean vientDEtreModifie = spritesDe.getResultatDe().isResultatEstModifie();
							majNbModificateursUtilises(vientDEtreModifie);
							spriteDFaceTrouve = true;
							break;
						}
						++ii;
					}

				}

				// Used when the per-type search finds no die, for messages whose index counts
				// every die.
				if (!spriteDFaceTrouve) {
					ancienneRechercheDe(typeDe, resultat, deEtaitModifie, indexDe);
				}

				// The lock and unlock step runs once, after whichever search handled the click,
				// using the count saved before it.
				majSpritesDesSelonModificateursRestants(nbModificateursUtilisesAvant);

				// mise à jour de la CI après traitement du click distant
				cloudInteractionCourante.setaEteJouee();
				CloudInteraction.getBox().put(cloudInteractionCourante);

				break;
		}

		return debutAnimationLocaleMs;
	}

	/**
	 * Fallback search that changes at most one die and updates the star count, but leaves the lock
	 * and unlock step to its caller.
	 */
	@Deprecated
	private void ancienneRechercheDe(TypeDes typeDeRef, int resRef, boolean deEtaitModifieRef, int indexDe) {
		// Recherche de repli : l'index n'est compté que sur l'ensemble des dés, tous types confondus

		int ii = 0;
		for (Pair<SpritesDes, TypeDes> spriteDeEtTypePair : listeAssocSpritesTypeDe) {
			SpritesDes spritesDe = spriteDeEtTypePair.first;
			ResultatDe resultatDe = spritesDe.getResultatDe();
			if (resultatDe.getResultat() == resRef && resultatDe.isResultatEstModifie() == deEtaitModifieRef
					&& resultatDe.getTypeDes() == typeDeRef && (indexDe == -1 || indexDe == ii)) {

				SpriteDe spriteDeNormal = (SpriteDe) spritesDe.recupererSpriteDeNormal();
				spriteDeNormal.declencherClicUtilisateurDistant();
				boolean vientDEtreModifie = spritesDe.getResultatDe().isResultatEstModifie();
				majNbModificateursUtilises(vientDEtreModifie);
				break;
			}
			// ii advances on every entry. For D6, D6, D10 the D10 has index 2 here but index 0 in
			// the per-type search.
			++ii;
		}

	}

	/**
	 * Each die is switched to its modifiable look; surClicLocal is passed on to every die.
	 */
	private void afficherModificationsPossibles(boolean surClicLocal) {

		for (Pair<SpritesDes, TypeDes> spritesDeEtTypePair : listeAssocSpritesTypeDe) {

			SpritesDes spritesDe = spritesDeEtTypePair.first;

			spritesDe.presenterDeModifiable(surClicLocal);
		}

	}

	/**
	 * Démarre l'animation des dés sur la piste
	 * Pendant la durée de l'animation, le lancé est refusé (click sans effet), jusqu'à ce qu'une action de validation ait été effectuée
	 */
	@SuppressWarnings("Duplicates")
	void demarrerAnimationLancer() {

		// The flag is set before the animations start, so any click during the roll is ignored.
		animationDesDesEnCours = true;

		Random random = new Random();
		for (Pair<SpritesDes, TypeDes> spritesDeEtTypePair : listeAssocSpritesTypeDe) {

			SpritesDes spritesDe = spritesDeEtTypePair.first;

			// Each die gets a value from 81 to 90, so the dice do not change frames in step; the
			// frames shown range over all animation faces of the type.
			int delaiAnimationAleatoire = random.nextInt(10) + 1;

			TypeDes typeDeCourant = spritesDeEtTypePair.second;
			int nbFacesDe = typeDeCourant.nombresDeFacesPourAnimation();
			int numSpriteMin = 0;
			int numSpriteMax = nbFacesDe - 1;
			spritesDe.animerAleatoirementDeDuLancer(new RandomFrameAnimation(numSpriteMin, numSpriteMax, delaiAnimationAleatoire + (int) (80 * 1f)));

		}

	}

	/**
	 * The task runs on a Timer thread after the scaled roll duration and does nothing if the game
	 * has ended in the meantime.
	 */
	private void planifierArretAnimationLancer(boolean interactionLocale) {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!partieTerminee) {
					terminerAnimationLancer(false, interactionLocale);
				}
			}
		}, MoteurGraphique.calculerDureeAnimationBaseMs(DUREE_ANIMATION_LANCER_DES_MS));
	}

	/**
	 * Exactly one stored record must match idDuLancer; none or several throws, and the message
	 * says which case occurred.
	 */
	IdentifiantLancerDes recupererIdentifiantLancerDes() {
		List<IdentifiantLancerDes> listeIdLancerTrouves = IdentifiantLancerDes.getBox().query().equal(IdentifiantLancerDes_.identifiantLancer
				, idDuLancer).build().find();
		if (listeIdLancerTrouves.size() != 1) {
			if (listeIdLancerTrouves.size() == 0) {
				throw new RuntimeException("Erreur lanceurDes : IdentifiantLancerDes " + idDuLancer + " non trouve");
			} else {
				throw new RuntimeException("Erreur lanceurDes : IdentifiantLancerDes " + idDuLancer
						+ " existe en plusieurs exemplaires");
			}
		} else {
			return listeIdLancerTrouves.get(0);
		}
	}

	/**
	 * If the stored record has not been rolled yet, results are drawn, shown or queued, and
	 * written back. If it has, the stored results are reused, so a roll already made is never
	 * drawn again.
	 */
	void genererResultatsDesDes() {

		IdentifiantLancerDes idLancerDes = recupererIdentifiantLancerDes();
		if (!idLancerDes.lancerAEteEffectue()) {

			StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "Lancer " + idLancerDes.getIdentifiantLancer() + " n'a pas encore ete lancé.");

			Random random = new Random();
			for (Pair<SpritesDes, TypeDes> spritesDeEtTypePair : listeAssocSpritesTypeDe) {

				SpritesDes spritesDe = spritesDeEtTypePair.first;
				TypeDes typeDes = spritesDeEtTypePair.second;

				List<Integer> resultatsTechniques = new ArrayList<>();
				int resultatTotal = 0;

				// Each visual die sums getNbDes technical draws, each uniform from min to max
				// inclusive. With min 1 and max 6, nextInt(6) + 1 gives 1 to 6; draws of 3 and 5
				// total 8.
				for (int jj = 0; jj < spritesDeEtTypePair.second.getNbDes(); ++jj) {
					final int valRelance = random.nextInt(spritesDeEtTypePair.second.getValeurMax() - spritesDeEtTypePair.second.getValeurMin() + 1) + spritesDeEtTypePair.second.getValeurMin();
					resultatsTechniques.add(Integer.valueOf(valRelance));
					resultatTotal += valRelance;
				}

				// The implicit modifier may replace the technical values, so the total is rebuilt
				// from the list it returns.
				if (modificateurImplicite != null) {

					// application du modificateur implicite sur les résultats techniques, puis recalcul du total
					resultatsTechniques = modificateurImplicite.resultatsTechniquesModifies(typeDes, resultatsTechniques);

					resultatTotal = 0;
					for (Integer res : resultatsTechniques) {
						resultatTotal += res.intValue();
					}

				}

				// Offline, the result is shown at once. Online, it is only queued in the cloud
				// manager's map, and the sprites are not stopped here.
				if (!moteurGraphique.isPartieCouranteEstEnLigne()) {
					spritesDe.arreterAnimationAleatoireDeDuLancer();
					spritesDe.setResultatDeDuLancer(resultatTotal, resultatsTechniques);
					if (afficherDetailsResultatDes) {
						if (spritesDe.getResultatDe().getTypeDes().equals(TypeDes.DKDO)) {
							Objet.TypeObjet baseObjet = Objet.TypeObjet.BaguetteDeFeu;
							Objet.TypeObjet typeObjetManche = Objet.TypeObjet.typeObjetDepuisResultatDes(resultatTotal);
							Objet.TypeObjet.afficherDetailsObjetDansConsole(moteurGraphique
									, typeObjetManche.getId(), moteurGraphique.getJoueurActif() != null ? moteurGraphique.getJoueurActif().getPersonnage() : null, getVersionMoteurDeJeu());
						} else {
							TypeDes.afficherDetailsFaceDeDansConsole(moteurGraphique, typeDes, resultatTotal);
						}
					}
				} else {

					// sauvegarde des résultats bruts des dés dans la liste prévue à cet effet
					if (lanceurDesCloudManager.mapResultsIntermediairesPourPartieEnLigne.containsKey(typeDes)) {
						ArrayList<Integer> liste = lanceurDesCloudManager.mapResultsIntermediairesPourPartieEnLigne.get(typeDes);
						liste.add(Integer.valueOf(resultatTotal));
						liste.addAll(resultatsTechniques);
					} else {
						ArrayList<Integer> liste = new ArrayList<>();
						liste.add(resultatTotal);
						for (Integer resuTechValue : resultatsTechniques) {
							liste.add(resuTechValue.intValue());
						}
						lanceurDesCloudManager.mapResultsIntermediairesPourPartieEnLigne.put(typeDes, liste);
					}

				}

				// Every die's results go into the record, which is saved once after the loop so
				// the roll counts as done.
				idLancerDes.ajouterResultatDes(typeDes, resultatTotal, resultatsTechniques);

			}

			IdentifiantLancerDes.getBox().put(idLancerDes);

		} else {

			StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "LanceudDes, lancer " + idLancerDes.getIdentifiantLancer() + " a déjà été lancé.");

			Map<TypeDes, List<Integer>> desDesTypeEtResultatsDe = idLancerDes.getResultatsDesDes();
			List<SpritesDes> spritesConcernesTraites = new ArrayList<>();
			for (TypeDes type : desDesTypeEtResultatsDe.keySet()) {

				// Offline or for a remote player, the stored results are applied to the sprites.
				// For a local player online, the stored values are copied into the cloud manager's
				// map instead.
				if (!moteurGraphique.isPartieCouranteEstEnLigne() || typeInteraction == TypeInteraction.Distante) {

					List<ResultatDe> listeResultatsAvecMemeType = DecodeurMapResultatsUtil.decoderMapResultats(type, desDesTypeEtResultatsDe.get(type));
					for (ResultatDe resultatDe : listeResultatsAvecMemeType) {
						for (Pair<SpritesDes, TypeDes> spriteDeEtTypePair : listeAssocSpritesTypeDe) {

							SpritesDes spritesDe = spriteDeEtTypePair.first;
							int resuTotal = resultatDe.getResultat();

							// spritesConcernesTraites makes each decoded result go to the next die
							// of its type that has not been filled yet, so every sprite gets
							// exactly one result.
							if (spriteDeEtTypePair.second.equals(type) && !spritesConcernesTraites.contains(spritesDe)) {

								spritesConcernesTraites.add(spritesDe);
								spritesDe.arreterAnimationAleatoireDeDuLancer();
								spritesDe.setResultatDeDuLancer(resuTotal, resultatDe.getResultatsTechniques());

								if (afficherDetailsResultatDes && !(moteurGraphique.isPartieCouranteEstEnLigne())) {
									if (spritesDe.getResultatDe().getTypeDes().equals(TypeDes.DKDO)) {
										Objet.TypeObjet baseObjet = Objet.TypeObjet.BaguetteDeFeu;
										Objet.TypeObjet typeObjetManche = Objet.TypeObjet.typeObjetDepuisResultatDes(resuTotal);
										Objet.TypeObjet.afficherDetailsObjetDansConsole(moteurGraphique
												, typeObjetManche.getId(), moteurGraphique.getJoueurActif()!=null?moteurGraphique.getJoueurActif().getPersonnage():null, getVersionMoteurDeJeu());
									} else {
										TypeDes.afficherDetailsFaceDeDansConsole(moteurGraphique, type, resuTotal);
									}
								}
								break;
							}
						}

					}

				} else if (lanceurDesCloudManager.mapResultsIntermediairesPourPartieEnLigne.containsKey(type)) {

					// sauvegarde des résultats bruts des dés dans la liste prévue à cet effet
					ArrayList<Integer> liste = lanceurDesCloudManager.mapResultsIntermediairesPourPartieEnLigne.get(type);
					for (Integer resuValeur : desDesTypeEtResultatsDe.get(type)) {
						liste.add(Integer.valueOf(resuValeur.intValue()));
					}

				} else {

					ArrayList<Integer> liste = new ArrayList<>();
					for (Integer resuValeur : desDesTypeEtResultatsDe.get(type)) {
						liste.add(Integer.valueOf(resuValeur.intValue()));
					}

					lanceurDesCloudManager.mapResultsIntermediairesPourPartieEnLigne.put(type, liste);
				}
			}

		}

	}

	/**
	 * Détermine et applique le résultat d'un lancer de dé
	 * Met à jour l'affichage des des
	 */
	private void arreterAnimationLancerSurResultatsDesDes(boolean interactionLocale) {

		// Results come from the stored record instead of being drawn; this is the path taken when
		// terminerAnimationLancer is told the results are remote.
		Map<TypeDes, List<Integer>> desDesTypeEtResultatsDe = recupererIdentifiantLancerDes().getResultatsDesDes();
		List<SpritesDes> spritesConcernesTraites = new ArrayList<>();

		for (TypeDes type : desDesTypeEtResultatsDe.keySet()) {

			List<ResultatDe> listeResultatsAvecMemeType = DecodeurMapResultatsUtil.decoderMapResultats(type, desDesTypeEtResultatsDe.get(type));
			for (ResultatDe resultatDe : listeResultatsAvecMemeType) {
				for (Pair<SpritesDes, TypeDes> spriteDeEtTypePair : listeAssocSpritesTypeDe) {

					SpritesDes spritesDe = spriteDeEtTypePair.first;
					TypeDes typeDe = spriteDeEtTypePair.second;
					int resuTotal = resultatDe.getResultat();

					if (typeDe.equals(type) && !spritesConcernesTraites.contains(spritesDe)) {

						spritesConcernesTraites.add(spritesDe);
						spritesDe.arreterAnimationAleatoireDeDuLancer();
						spritesDe.setResultatDeDuLancer(resuTotal, resultatDe.getResultatsTechniques());
						// Result details are printed only for a local interaction with the
						// preference on.
						if (interactionLocale && afficherDetailsResultatDes) {
							if (typeDe.equals(TypeDes.DKDO)) {
								Objet.TypeObjet baseObjet = Objet.TypeObjet.BaguetteDeFeu;
								Objet.TypeObjet typeObjetManche = Objet.TypeObjet.typeObjetDepuisResultatDes(resuTotal);
								Objet.TypeObjet.afficherDetailsObjetDansConsole(moteurGraphique
										, typeObjetManche.getId(), moteurGraphique.getJoueurActif()!=null?moteurGraphique.getJoueurActif().getPersonnage():null, getVersionMoteurDeJeu());
							} else {
								TypeDes.afficherDetailsFaceDeDansConsole(moteurGraphique, type, resuTotal);
							}
						}

						break;
					}
				}

			}
		}

	}

	/**
	 * Affiche la suite du lancer de dé.
	 * A l'issue de l'animation, seules les actions de validation du résultat devient possible.
	 */
	void terminerAnimationLancer(boolean resultatsDistants, boolean interactionLocale) {

		// The result phase starts before the results are applied, so the next click acts on the
		// results instead of rolling again.
		phasePresentationDuResultat = true;
		Timer timer = new Timer();
		// The validate button fades in 750 ms later on a Timer thread. The null check covers
		// finDePartie having run in between.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				// Affichage du sprite de validation avec une apparition en fondu
				if (spriteValidation != null) {
					spriteValidation.setDisplayed(true);
					spriteValidation.setAlpha(0);
					spriteValidation.addAnimation(new AlphaAnimation(255, 0, 40));
				}

			}
		}, 750);

		// The animation flag is cleared before results are applied, so clicks are accepted again.
		animationDesDesEnCours = false;

		if (!resultatsDistants) {
			genererResultatsDesDes();
		} else {
			arreterAnimationLancerSurResultatsDesDes(interactionLocale);
		}

		// Automatic validation may be scheduled only after the results have been applied.
		declencherValidationAutoSiNecessaire();

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(moteurGraphique);
		// With the auto-stars preference on, which defaults to off, stars are activated as soon as
		// results appear, but only when some are available and the roll is local or the game is
		// offline.
		if (sharedPref.getBoolean(moteurGraphique.getResources().getString(R.string.preference_presEtoileAuto_key), false)) {
			if (nbModificateursDisponibles > 0) {
				if (typeInteraction == TypeInteraction.Locale || !moteurGraphique.isPartieCouranteEstEnLigne()) {

					activerModificateurSelonTypeDePartie();
				}
			}
		}
	}

	private void activerModificateurSelonTypeDePartie() {

		// Offline, stars are activated directly as a local click; online, the activation is posted
		// and its effect is left to the cloud path.
		if (!moteurGraphique.isPartieCouranteEstEnLigne()) {
			activerModificateurs(true);
		} else {
			lanceurDesCloudManager.posterInteractionActiverModificateurs();
		}

	}

	private boolean validationAutoDeclenchable() {

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(moteurGraphique);

		String cleValidLancerDesAuto = moteurGraphique.getResources().getString(R.string.preference_validLancerDesAuto_key);
		// Read as (no stars && preference on) || lancerAutomatique. With 2 stars, the preference
		// on and no automatic roll, it returns false.
		return this.nbModificateursDisponibles == 0 && sharedPref.getBoolean(cleValidLancerDesAuto, false) || lancerAutomatique;
	}

	/**
	 * The dice stop and the animation flag clears, while phasePresentationDuResultat stays false,
	 * so the next tap rolls again.
	 */
	void terminerAnimationLancerSurErreurPublicaton() {

		animationDesDesEnCours = false;
		for (Pair<SpritesDes, TypeDes> spritesDeEtTypePair : listeAssocSpritesTypeDe) {
			spritesDeEtTypePair.first.arreterAnimationAleatoireDeDuLancer();
		}
		afficherErreurPublication();
	}

	void afficherErreurPublication() {

		String messageErreur = moteurGraphique.getResources().getString(R.string.publication_cloud_echouee);
		StickyApp.afficherMessageParToastOnUIThread(moteurGraphique, messageErreur, Toast.LENGTH_LONG);

	}

	/**
	 * Ends the roll: the listener gets the results first, then the dice sprites are removed and
	 * the other sprites are hidden for reuse.
	 */
	private void terminerLeLance() {

		// The listener receives the map before it is cleared at the end of this method.
		listener.resultatDuLancer(resultatsDesDes);

		// Hidden rather than destroyed, so the next roll's creer* calls show the same sprite
		// again.
		spritePisteDes.setDisplayed(false);

		for (Pair<SpritesDes, TypeDes> spritesDeEtTypePair : listeAssocSpritesTypeDe) {
			spritesDeEtTypePair.first.supprimerLesSprites();
		}

		spriteValidation.setDisplayed(false);
		spriteIconeNbEtoilesRestantes.setDisplayed(false);

		listeSpritesSousEcran.clear();
		listeAssocSpritesTypeDe.clear();
		resultatsDesDes.clear();

		phasePresentationDuResultat = false;

		if (infosContextuelles != null) {
			moteurGraphique.masquerInfoscontextuelles(infosContextuelles);
		}

	}

	@Override
	protected void demarrerAnimationSlideOut() {
		super.demarrerAnimationSlideOut();
	}

	/**
	 * Loads and registers the button once, then on every roll places it under the screen bottom at
	 * the track's right side and hides it until the result phase. Offline, a click slides the
	 * panel out; online, it posts a manual validation.
	 */
	private void creerSpriteValidation() {

		if (spriteValidation == null) {

			GameTexture texture = new GameTexture(moteurGraphique);
			if (!texture.loadFromAsset("images/valider.png")) {
				moteurGraphique.fatalError("Error loading sprite");
			}

			spriteValidation = new SClickableSprite(-1L, moteurGraphique, FrameType.COMMON, SpritesUtils.TypeSprites.ValidationLancerDes) {

				@Override
				protected boolean onClick() {

					if (!LanceurDes.this.moteurGraphique.isPartieCouranteEstEnLigne()) {

						demarrerAnimationSlideOut();

					} else {
						lanceurDesCloudManager.posterInteractionManuelleValidationDuLancer();
					}

					return true;
				}

			};

			spriteValidation.setTexture(texture);
			// A single square frame whose side is the sprite type's height.
			spriteValidation.addRectFrame(0, 0, SpritesUtils.TypeSprites.ValidationLancerDes.getHauteur(), SpritesUtils.TypeSprites.ValidationLancerDes.getHauteur());
			spriteValidation.setZIndex(SSprite.CoucheAffichage.ElementIHMMilieu);

			moteurGraphique.addToSpriteGroup(spriteValidation);
		}

		final int largeurSpriteCible = (int) (SpritesUtils.TypeSprites.ValidationLancerDes.getHauteur() * facteurZoomSpriteValidation);
		final int phaseXSprite = (int) (largeurSpritePisteDes * POSITIONNEMENT_RELATIF_X_SPRITES_VALID_ET_NB_ETOILES);
		final int phaseYSprite = (int) (hauteurSpritePisteDes * POSITIONNEMENT_RELATIF_Y_SPRITE_VALID);

		// Centred on its relative position, starting one screen height down. On a 1080 by 540 px
		// track with a 162 px target size: x = 878 - 81 = 797 and y = screen height + 439 - 81.
		spriteValidation.setPosition(xSpritePisteDes + (phaseXSprite - largeurSpriteCible / 2), UIdefaultData.screenHeightWithoutStatusBar + (phaseYSprite - largeurSpriteCible / 2));
		spriteValidation.setScale(facteurZoomSpriteValidation);
		spriteValidation.setDisplayed(false);

		listeSpritesSousEcran.add(spriteValidation);
	}

	/**
	 * Built and positioned only on the first roll; later rolls just show it again and rewrite "x"
	 * followed by the stars left, for example "x3" with 3 available and none used.
	 */
	private void creerSpriteIconeNbEtoilesRestantes() {

		if (spriteIconeNbEtoilesRestantes == null) {

			GameTexture texture = new GameTexture(moteurGraphique);
			if (!texture.loadFromAsset("images/" + SpritesUtils.TypeSprites.IndicationNbEtoilesRestantes.getImgAssociee())) {
				moteurGraphique.fatalError("Error loading sprite");
			}

			spriteIconeNbEtoilesRestantes = moteurGraphique.creerSSpriteAvecTexte(-1L
					, FrameType.COMMON, SpritesUtils.TypeSprites.IndicationNbEtoilesRestantes, texture, SSprite.CoucheAffichage.ElementIHMMilieu);

			final int largeurSpriteCible = (int) (SpritesUtils.TypeSprites.IndicationNbEtoilesRestantes.getLargeur() * facteurZoomSpriteNbEtoilesRestantes);
			final int phaseXSprite = (int) (largeurSpritePisteDes * POSITIONNEMENT_RELATIF_X_SPRITES_VALID_ET_NB_ETOILES);
			final int phaseYSprite = (int) (hauteurSpritePisteDes * POSITIONNEMENT_RELATIF_Y_SPRITE_NB_EOILE);
			// Unlike the validate button, it is not centred vertically: its top sits at the
			// relative y offset.
			spriteIconeNbEtoilesRestantes.setPosition(xSpritePisteDes + (phaseXSprite - largeurSpriteCible / 2), UIdefaultData.screenHeightWithoutStatusBar + phaseYSprite);

			spriteIconeNbEtoilesRestantes.setScale(facteurZoomSpriteNbEtoilesRestantes);
			spriteIconeNbEtoilesRestantes.setSensibleAuZoom(SSpriteAvecTexte.TypeZoom.ZoomPropre);
			spriteIconeNbEtoilesRestantes.setTextColor(Color.BLACK);
			spriteIconeNbEtoilesRestantes.setTextSize(15);
			spriteIconeNbEtoilesRestantes.setDefaultMarginBottomInPX(0);
			spriteIconeNbEtoilesRestantes.setAlignementTexte(SSpriteAvecTexte.TextAlign.CENTER);
			spriteIconeNbEtoilesRestantes.setAlignementVertical(SSpriteAvecTexte.VerticalAlign.BOTTOM);
			spriteIconeNbEtoilesRestantes.ajouterTexteAAfficher("x" + String.valueOf(nbModificateursDisponibles - nbModificateursUtilises));

		} else {

			spriteIconeNbEtoilesRestantes.setDisplayed(true);
			spriteIconeNbEtoilesRestantes.resetAndSetText("x" + String.valueOf(nbModificateursDisponibles - nbModificateursUtilises));

		}

		listeSpritesSousEcran.add(spriteIconeNbEtoilesRestantes);
	}

	/**
	 * Crée ou restore la piste de dés
	 */
	private void creerSpritePisteDeDes() {

		// On tablets the mirrored track image is loaded, while the sprite type passed stays
		// PisteDeDes.
		if (spritePisteDes == null) {

			GameTexture texture = new GameTexture(moteurGraphique);
			if (!moteurGraphique.isModeTablette()) {
				if (!texture.loadFromAsset("images/" + SpritesUtils.TypeSprites.PisteDeDes.getImgAssociee())) {
					moteurGraphique.fatalError("Error loading sprite");
				}
			} else {
				if (!texture.loadFromAsset("images/" + SpritesUtils.TypeSprites.PisteDeDesMiroir.getImgAssociee())) {
					moteurGraphique.fatalError("Error loading sprite");
				}
			}

			spritePisteDes = moteurGraphique.creerStickySSprite(-1L, largeurSpritePisteDes, hauteurSpritePisteDes, FrameType.COMMON, SpritesUtils.TypeSprites.PisteDeDes, texture, SSprite.CoucheAffichage.ElementIHMBas);

		} else {

			spritePisteDes.setDisplayed(true);
		}

		listeSpritesSousEcran.add(spritePisteDes);
		// The track's top starts at the screen bottom, one track height below its shown position.
		spritePisteDes.setPosition(xSpritePisteDes, UIdefaultData.screenHeightWithoutStatusBar);

	}

	public int getHauteurSpritePisteDes() {
		return hauteurSpritePisteDes;
	}

	/**
	 * Places each die of one type in its slot. The dice zone is split into nbTotalDes + 1 equal
	 * gaps, and the die in slot jj is centred at margin + gap * jj.
	 */
	private void creerSpritesDes(TypeDes typeDe, int nombreDesDuType, int nbTotalDes, int cumulDesTypesPrecedents) {

		// For a 1080 px track with 3 dice, (int)(665.28 / 4) = 166 px. Slot 2 with a deltaX of 74
		// then sits at x = 92 + 332 - 74 = 350 px from the track's left edge.
		final int margeEntreDesPx_approx = (int) (largeurSpritePisteDes * POURCENTAGE_LARGEUR_ZONE_AFFICHAGE_DES / (nbTotalDes + 1d));

		int nombreDesDuTypeCourant = 0;
		for (int jj = cumulDesTypesPrecedents + 1; jj <= nombreDesDuType + cumulDesTypesPrecedents; ++jj) {

			// The index within the type follows the slot order, so the n-th die of a type always
			// gets the n-th ResultatDe of that type.
			ResultatDe resultatDe = resultatsDesDes.get(typeDe).get(nombreDesDuTypeCourant);
			++nombreDesDuTypeCourant;

			InfosDessinSpriteDe infosDessinInit = mapInfosDessinsSprites.get(typeDe);

			// Système de positionnement par bloc, sur ce principe
			// | décalage marginLeft | décalage marginEntreDes*[nb total des à répartir] (inclus le decalage marginEntreDes de la partie gauche et droite)
			final int phaseXSpriteDe = (int) (marginLeftZoneAffichageDesPx + margeEntreDesPx_approx * jj - infosDessinInit.deltaX);
			final int phaseYSpriteDe = infosDessinInit.deltaY;

			SpritesDes spritesDe = new SpritesDes(moteurGraphique, resultatDe, hauteurSpritePisteDes
					, infosDessinInit.hauteurSprite, xSpritePisteDes + phaseXSpriteDe
					, phaseYSpriteDe, infosDessinInit.deltaXYSurbrillance, infosDessinInit.facteurZoom
					, afficherDetailsResultatDes);

			// When sprites are rebuilt with stars already active, as on the restore path, the dice
			// show as modifiable without animation and modified ones are preselected.
			if (modificateursActives) {
				spritesDe.presenterDeModifiableSansAnimation();
				if (resultatDe.isResultatEstModifie()) {
					spritesDe.preselectionnerDeModifibale();
				}
			}

			listeAssocSpritesTypeDe.add(new Pair<>(spritesDe, typeDe));
			// The die's sprites join the panel's own sprite list, which terminerLeLance and
			// finDePartie clear.
			listeSpritesSousEcran.addAll(spritesDe.recupererTousLesSprites());

		}
	}

}
