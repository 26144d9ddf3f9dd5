package com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle;

import android.graphics.Canvas;
import android.renderscript.Float2;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles;
import com.alvabex.fantasyracing.moteurgraphique.contexte.AbstractContexteConsoleContextuelle;
import com.alvabex.fantasyracing.moteurgraphique.contexte.SpriteContexte;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.jalnoza.justweengine.engine.GameTexture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ContexteDetailsEquipesV2 extends AbstractContexteConsoleContextuelle {
	
	/****************************************************************************
	 * Attributs
	 ***************************************************************************/

	// Version moteur de jeu, transmise lors de la demande d'affichage des détails d'un objet
	private final int versionMoteur;
	
	// Map contenant les objets passifs à afficher (Id objet en clé et le nombre en valeur)
	private final Map<Integer, Integer> mapObjetsPassifs = new HashMap<>();
	
	// Id de l'équipe
	private long idEquipe;
	
	// Id du joueur de l'équipe
	private long idJoueur;
	
	// Nom de l'équipe
	private String nomEquipe;
	
	// Noms des joueurs les plus proches de la fin du 2e tour
	private String nomJoueur1ProcheFin2emeTour;
	private String nomJoueur2ProcheFin2emeTour;
	private String nomJoueur3ProcheFin2emeTour;
	private String nomJoueur4ProcheFin2emeTour;
	
	// Id des joueurs les plus proches de la fin du 2e tour (-1 si absent)
	private long idJoueur1ProcheFin2emeTour;
	private long idJoueur2ProcheFin2emeTour;
	private long idJoueur3ProcheFin2emeTour;
	private long idJoueur4ProcheFin2emeTour;
	
	// Classement de l'équipe
	private long classementEquipe;
	
	// Score de l'équipe
	private long scoreEquipe;
	
	// Nombre de cases restantes
	private String nbCasesAAfficher;
	
	// Suffixes (nde, ere, eme) pour le classement en fonction du chiffre
	private List<String> listeSuffixesClassement;
	
	// Timer pour la mise à jour périodique des infos du contexte
	Timer timerMajInfos = null;
	
	// Indique si une mise à jour des infos est nécessaire
	boolean majNecessaire = false;
	
	// Dimensions des éléments de texte affichés
	Float2 dimNomEquipe = null;
	Float2 dimClsstEquipe = null;
	Float2 dimSuffixeClsstEquipe = null;
	Float2 dimScore = null;
	Float2 dimNbCasesRestantes = null;
	
	// Largeur maximale pour chaque ligne de détails des joueurs les plus proches de la fin du 2e tour
	private int maxWidthDetailsJoueursProche2emeTour;
	
	// Largeur maximale des textes de nom joueurs
	private int maxWidthTxtNomJoueur;
	
	// Largeurs et hauteurs des sprites utilisés
	int largeurIcObjet;
	int largeurIcEquipe;
	int largeurHauteurIcDrapeau;
	int hauteurIcBackJoueur;
	
	/**
	 * Values from the last measured drawing. A change forces the text to be measured again before
	 * the following texts are placed.
	 */
	long classementEquipePrecedent = Long.MIN_VALUE;
	long scorePrecedent = Long.MIN_VALUE;
	String suffixeClsstPrecedent = "";
	
	private int decalageTexteNbObjets;
	
	Float2 dimBackNomJoueur = null;
	int posYTxtNbCasesRestantes = -1;
	int posYTxtNomJoueur = -1;
	
	// Flag entrant en vigueur si clic sur icônes d'objet détecté
	private boolean clicSurIcObjATraiter = false;
	// Flag entrant en vigueur si clic sur le nom d'un joueur de l'équipe
	private boolean clicSurNomJoueurATraiter = false;
	// Flag entrant en vigueur si clic sur icône drapeau
	private boolean clicSurIcDrapeauATraiter = false;
	
	// ID joueur et objet à traiter après clic
	private long idJoueurClicATraiter = -1;
	/**
	 * -1 means no object click is waiting.
	 */
	private long idObjClicATraiter = -1;
	
	// Textures des icônes d'équipe, par numéro d'équipe
	private final Map<Integer, GameTexture> mapSpritesTexturesEquipes = new HashMap<>();
	
	/****************************************************************************
	 * Constructeurs
	 ***************************************************************************/

	/**
	 * Constructeur de la classe ContexteDetailsEquipesV2
	 *
	 * @param consoleContextuelle Console contextuelle
	 * @param canvas     Zone de dessin
	 */
	public ContexteDetailsEquipesV2(ConsoleContextuelle consoleContextuelle, Canvas canvas) {
		super(consoleContextuelle, canvas);
		
		// Récupération de la version du moteur de jeu
		versionMoteur = consoleContextuelle.getMoteurGraphique().getVersionMoteurDeJeu();
	}
	
	/****************************************************************************
	 * Méthodes
	 ***************************************************************************/
	
	@Override
	protected AbstractContexteConsoleContextuelle.ActionDoubleClic actionDoubleClic() {
		return AbstractContexteConsoleContextuelle.ActionDoubleClic.Navigation;
	}
	
	@Override
	protected List<String> getListeFichiersJsons() {
		// Récupération de la liste des fichiers de la classe parente
		List<String> listeFichiersJsons = super.getListeFichiersJsons();
		
		// Ajout du fichier principal au tout début de la liste
		listeFichiersJsons.add(0, "layouts/contexte_equipe.json");
		
		return listeFichiersJsons;
	}
	
	@Override
	public void init(ConsoleContextuelle consoleContextuelle) {
		super.init(consoleContextuelle);
		
		// Récupération des largeurs/hauteurs pertinentes
		largeurIcObjet = spritesContexte.get("ObjPassif_1").getSprite().getWidth();
		largeurIcEquipe = spritesContexte.get("IconeEquipe").getSprite().getWidth();
		largeurHauteurIcDrapeau = spritesContexte.get("IconeDrapeau").getSprite().getWidth();
		hauteurIcBackJoueur = spritesContexte.get("IconeBackNomJoueurUnique").getSprite().getHeight();
		
		// Chargement des textures des équipes
		chargerTexturesEquipes();
		
		// Half the title offset, rounded. For example, an offset of 15 gives 7.5, which rounds to
		// 8 px between an icon and its count.
		decalageTexteNbObjets = Math.round(getDecalageXTexteTitreInfos() / 2.0f);
		
		// Liste des suffixes de classement
		listeSuffixesClassement = new ArrayList<>();
		listeSuffixesClassement.add(getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.suffixe_1er));
		listeSuffixesClassement.add(getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.suffixe_2eme));
		listeSuffixesClassement.add(getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.suffixe_3eme));
		listeSuffixesClassement.add(getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.suffixe_4eme));
		listeSuffixesClassement.add(getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.suffixe_5eme));
		listeSuffixesClassement.add(getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.suffixe_6eme));
		listeSuffixesClassement.add(getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.suffixe_7eme));
		listeSuffixesClassement.add(getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.suffixe_8eme));
		listeSuffixesClassement.add(getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.suffixe_9eme));
		listeSuffixesClassement.add(getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.suffixe_10eme));
		
		// Largeur maximale des textes de détails des joueurs
		maxWidthDetailsJoueursProche2emeTour = (int) (getConsoleContextuelle().getLargeurSpriteConsole() * 0.7f);
		
		// Calcul de la largeur maximale des noms de joueurs
		maxWidthTxtNomJoueur = (int) (spritesContexte.get("IconeBackNomJoueurUnique").getSprite().getWidth() * 0.85f);
	}
	
	/**
	 * Méthode de chargement des textures des équipes
	 */
	private void chargerTexturesEquipes() {
		// Équipe 1
		GameTexture texture1 = new GameTexture(getConsoleContextuelle().moteurGraphique);
		if (!texture1.loadFromAsset("images/" + SpritesUtils.TypeSprites.AbstractIconeEquipe_1_ConsoleContextuelle.getImgAssociee())) {
			// A missing team icon stops the engine through fatalError rather than leaving a team
			// without a texture.
			getConsoleContextuelle().moteurGraphique.fatalError("Error loading sprite");
		}
		// The key is the team number returned by Joueur.getEquipe().
		mapSpritesTexturesEquipes.put(1, texture1);
		
		// Équipe 2
		GameTexture texture2 = new GameTexture(getConsoleContextuelle().moteurGraphique);
		if (!texture2.loadFromAsset("images/" + SpritesUtils.TypeSprites.AbstractIconeEquipe_2_ConsoleContextuelle.getImgAssociee())) {
			getConsoleContextuelle().moteurGraphique.fatalError("Error loading sprite");
		}
		mapSpritesTexturesEquipes.put(2, texture2);
		
		// Équipe 3
		GameTexture texture3 = new GameTexture(getConsoleContextuelle().moteurGraphique);
		if (!texture3.loadFromAsset("images/" + SpritesUtils.TypeSprites.AbstractIconeEquipe_3_ConsoleContextuelle.getImgAssociee())) {
			getConsoleContextuelle().moteurGraphique.fatalError("Error loading sprite");
		}
		mapSpritesTexturesEquipes.put(3, texture3);
		
		// Équipe 4
		GameTexture texture4 = new GameTexture(getConsoleContextuelle().moteurGraphique);
		if (!texture4.loadFromAsset("images/" + SpritesUtils.TypeSprites.AbstractIconeEquipe_4_ConsoleContextuelle.getImgAssociee())) {
			getConsoleContextuelle().moteurGraphique.fatalError("Error loading sprite");
		}
		mapSpritesTexturesEquipes.put(4, texture4);
		
		// Équipe 5
		GameTexture texture5 = new GameTexture(getConsoleContextuelle().moteurGraphique);
		if (!texture5.loadFromAsset("images/" + SpritesUtils.TypeSprites.AbstractIconeEquipe_5_ConsoleContextuelle.getImgAssociee())) {
			getConsoleContextuelle().moteurGraphique.fatalError("Error loading sprite");
		}
		mapSpritesTexturesEquipes.put(5, texture5);
		
		// Équipe 6
		GameTexture texture6 = new GameTexture(getConsoleContextuelle().moteurGraphique);
		if (!texture6.loadFromAsset("images/" + SpritesUtils.TypeSprites.AbstractIconeEquipe_6_ConsoleContextuelle.getImgAssociee())) {
			getConsoleContextuelle().moteurGraphique.fatalError("Error loading sprite");
		}
		mapSpritesTexturesEquipes.put(6, texture6);
		
		// Équipe 7
		GameTexture texture7 = new GameTexture(getConsoleContextuelle().moteurGraphique);
		if (!texture7.loadFromAsset("images/" + SpritesUtils.TypeSprites.AbstractIconeEquipe_7_ConsoleContextuelle.getImgAssociee())) {
			getConsoleContextuelle().moteurGraphique.fatalError("Error loading sprite");
		}
		mapSpritesTexturesEquipes.put(7, texture7);
		
		// Équipe 8
		GameTexture texture8 = new GameTexture(getConsoleContextuelle().moteurGraphique);
		if (!texture8.loadFromAsset("images/" + SpritesUtils.TypeSprites.AbstractIconeEquipe_8_ConsoleContextuelle.getImgAssociee())) {
			getConsoleContextuelle().moteurGraphique.fatalError("Error loading sprite");
		}
		mapSpritesTexturesEquipes.put(8, texture8);
		
		// Équipe 9
		GameTexture texture9 = new GameTexture(getConsoleContextuelle().moteurGraphique);
		if (!texture9.loadFromAsset("images/" + SpritesUtils.TypeSprites.AbstractIconeEquipe_9_ConsoleContextuelle.getImgAssociee())) {
			getConsoleContextuelle().moteurGraphique.fatalError("Error loading sprite");
		}
		mapSpritesTexturesEquipes.put(9, texture9);
		
		// Équipe 10
		GameTexture texture10 = new GameTexture(getConsoleContextuelle().moteurGraphique);
		if (!texture10.loadFromAsset("images/" + SpritesUtils.TypeSprites.AbstractIconeEquipe_10_ConsoleContextuelle.getImgAssociee())) {
			getConsoleContextuelle().moteurGraphique.fatalError("Error loading sprite");
		}
		mapSpritesTexturesEquipes.put(10, texture10);
	}
	
	@Override
	protected void chargerTextures() {
		// Les textures sont chargées dans init() et appliquées dans majAffichage()
	}
	
	@Override
	public void afficher(InfosContextuelles infosContextuelles) {
		
		super.afficher(infosContextuelles);
		
		// Mise à jour des informations affichées
		majAffichage();
		
		// Mise à jour des textures des icônes et backgrounds
		majSpritesSurChgtPage();
	}
	
	/**
	 * Mise à jour de l'affichage, que ce soit à l'initialisation ou suite à une MAJ des informations
	 */
	private void majAffichage() {
		
		// Récupération des informations contextuelles
		List<Long> informations = getInfosContextuelles().getListeInformations();
		// Liste des joueurs
		List<Joueur> listeJoueursPositionneeSelonLaPosition = getConsoleContextuelle().moteurGraphique.recupererListeJoueursOrdonneeSelonclassement();
		// Joueur récupéré via l'ID envoyé par les informations contextuelles
		Joueur joueur = null;
		// Nombre de cases à afficher, récupéré via les informations contextuelles
		long nbCases;
		
		// Réinitialisation de la map des objets passifs
		mapObjetsPassifs.clear();
		
		// Récupération de l'id de l'équipe
		idEquipe = informations.get(0);
		
		// Récupération du joueur concerné
		idJoueur = informations.get(1);
		
		// Récupération du classement et du score de l'équipe
		classementEquipe = informations.get(2);
		scoreEquipe = informations.get(3);
		
		// Récupération du nombre de cases restant avant le 2eme tour
		nbCases = informations.get(4);
		
		// Mise en forme du nombre de cases à afficher
		nbCasesAAfficher = String.format(getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.details_equipe_nb_cases_restantes), nbCases);
		
		// Récupération des id des 4 joueurs les plus proches de la fin du 2e tour
		idJoueur1ProcheFin2emeTour = informations.get(5);
		idJoueur2ProcheFin2emeTour = informations.get(6);
		idJoueur3ProcheFin2emeTour = informations.get(7);
		idJoueur4ProcheFin2emeTour = informations.get(8);
		
		// Récupération de l'ensemble des noms des joueurs
		for (Joueur joueurCourant : listeJoueursPositionneeSelonLaPosition) {
			// Si l'ID joueur est le même que l'ID transmis dans les informations contextuelles, alors récupération du joueur
			if (joueurCourant.getId() == idJoueur) {
				joueur = joueurCourant;
			}
			
			// Si l'ID joueur est le même que l'un des 4 id récupérés, alors on prend le nom du joueur correspondant
			if (joueurCourant.getId() == idJoueur1ProcheFin2emeTour) {
				nomJoueur1ProcheFin2emeTour = joueurCourant.getNom();
			} else if (joueurCourant.getId() == idJoueur2ProcheFin2emeTour) {
				nomJoueur2ProcheFin2emeTour = joueurCourant.getNom();
			} else if (joueurCourant.getId() == idJoueur3ProcheFin2emeTour) {
				nomJoueur3ProcheFin2emeTour = joueurCourant.getNom();
			} else if (joueurCourant.getId() == idJoueur4ProcheFin2emeTour) {
				nomJoueur4ProcheFin2emeTour = joueurCourant.getNom();
			}
		}
		
		// Récupération du joueur correspondant pour obtenir le nom de son équipe
		idJoueur = joueur.getId();
		nomEquipe = String.format(getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.nom_equipe), joueur.getEquipe());
		
		// Récupération des objets passifs de l'équipe
		// Les objets spéciaux ne sont pas pris en compte
		for (Objet objet : getConsoleContextuelle().moteurGraphique.getListeObjetsJoueur(joueur, true)) {
			
			// Si l'objet courant n'est pas spécial et est passif
			if (!objet.getTypeObjet().isSpecial() && objet.getTypeObjet().getGenreObjet().equals(Objet.GenreObjet.Passif)) {
				// The key is the object type, so several objects of one type collapse into one
				// entry holding the count from compterObjet.
				mapObjetsPassifs.put(objet.getTypeObjet().getId(), getConsoleContextuelle().moteurGraphique.compterObjet(joueur, objet.getTypeObjet(), true));
			}
		}
		
		// Application de la texture de l'icône d'équipe
		spritesContexte.get("IconeEquipe").getSprite().setTexture(mapSpritesTexturesEquipes.get(joueur.getEquipe()));
		
		// Récupération des SpriteContexte des objets passifs à afficher
		SpriteContexte contextePassif1 = spritesContexte.get("ObjPassif_1");
		SpriteContexte contextePassif2 = spritesContexte.get("ObjPassif_2");
		SpriteContexte contextePassif3 = spritesContexte.get("ObjPassif_3");
		
		// Gestion des passifs
		Iterator<Integer> itObjetsPassifs = mapObjetsPassifs.keySet().iterator();
		if (itObjetsPassifs.hasNext()) {
			long id = itObjetsPassifs.next();
			
			/*******************************************
			 * Passif 1
			 ******************************************/
			contextePassif1.getSprite().setTexture(getConsoleContextuelle().getTextureObjet((int) id));
			contextePassif1.getSprite().setId(id);
			contextePassif1.setAfficheDsContexte(true);
			
			/*******************************************
			 * Passif 2
			 ******************************************/
			if (itObjetsPassifs.hasNext()) {
				id = itObjetsPassifs.next();
				
				contextePassif2.getSprite().setTexture(getConsoleContextuelle().getTextureObjet((int) id));
				contextePassif2.getSprite().setId(id);
				contextePassif2.setAfficheDsContexte(true);
			} else {
				contextePassif2.setAfficheDsContexte(false);
				contextePassif3.setAfficheDsContexte(false);
			}
			
			/*******************************************
			 * Passif 3
			 ******************************************/
			if (itObjetsPassifs.hasNext()) {
				id = itObjetsPassifs.next();
				
				contextePassif3.getSprite().setTexture(getConsoleContextuelle().getTextureObjet((int) id));
				contextePassif3.getSprite().setId(id);
				contextePassif3.setAfficheDsContexte(true);
			} else {
				contextePassif3.setAfficheDsContexte(false);
			}
		} else {
			contextePassif1.setAfficheDsContexte(false);
			contextePassif2.setAfficheDsContexte(false);
			contextePassif3.setAfficheDsContexte(false);
		}
		
		// Récupération des SpriteContexte des drapeaux et des noms de joueurs
		SpriteContexte contexteBackNomJoueurUnique = spritesContexte.get("IconeBackNomJoueurUnique");
		SpriteContexte contexteBackNomJoueurL1_1 = spritesContexte.get("IconeBackNomJoueurL1_1");
		SpriteContexte contexteBackNomJoueurL1_2 = spritesContexte.get("IconeBackNomJoueurL1_2");
		SpriteContexte contexteBackNomJoueurL2_1 = spritesContexte.get("IconeBackNomJoueurL2_1");
		SpriteContexte contexteBackNomJoueurL2_2 = spritesContexte.get("IconeBackNomJoueurL2_2");
		SpriteContexte contexteDrapeau = spritesContexte.get("IconeDrapeau");
		SpriteContexte contexteDrapeauL2 = spritesContexte.get("IconeDrapeauL2");
		
		// Si le n°2 n'est pas renseigné, pas de gestion plus poussée
		// L'icône complète contexteDrapeauL2 est à afficher si 1 ou 2 noms à afficher
		if (idJoueur2ProcheFin2emeTour == -1) {
			contexteDrapeau.setAfficheDsContexte(false);
			contexteDrapeauL2.setAfficheDsContexte(true);
			
			contexteBackNomJoueurUnique.setAfficheDsContexte(true);
			contexteBackNomJoueurL1_1.setAfficheDsContexte(false);
			contexteBackNomJoueurL1_2.setAfficheDsContexte(false);
			contexteBackNomJoueurL2_1.setAfficheDsContexte(false);
			contexteBackNomJoueurL2_2.setAfficheDsContexte(false);
		}
		// Sinon s'il y a au moins 2 noms à afficher
		else {
			contexteBackNomJoueurUnique.setAfficheDsContexte(false);
			
			// Si le n°3 n'est pas renseigné, affichage de 2 lignes
			if (idJoueur3ProcheFin2emeTour == -1) {
				contexteDrapeau.setAfficheDsContexte(false);
				contexteDrapeauL2.setAfficheDsContexte(true);
				
				contexteBackNomJoueurL1_1.setAfficheDsContexte(false);
				contexteBackNomJoueurL1_2.setAfficheDsContexte(false);
				contexteBackNomJoueurL2_1.setAfficheDsContexte(true);
				contexteBackNomJoueurL2_2.setAfficheDsContexte(true);
			} else {
				contexteDrapeau.setAfficheDsContexte(true);
				contexteDrapeauL2.setAfficheDsContexte(false);
				
				contexteBackNomJoueurL1_1.setAfficheDsContexte(true);
				contexteBackNomJoueurL1_2.setAfficheDsContexte(true);
				// In this branch the third id is never -1, so L2_1 is always shown. Only L2_2
				// depends on a fourth player.
				contexteBackNomJoueurL2_1.setAfficheDsContexte(idJoueur3ProcheFin2emeTour != -1);
				contexteBackNomJoueurL2_2.setAfficheDsContexte(idJoueur4ProcheFin2emeTour != -1);
			}
		}
		
		// Tous les sprites affichés du contexte sont marqués comme affichés
		for (SSprite sprite : getListeSpritesAffiches()) {
			sprite.setDisplayed(true);
		}
	}
	
	@Override
	public void finDePartie() {
		super.finDePartie();
	}
	
	@Override
	public void update() {
		super.update();
		
		// Si un clic sur l'icône d'objet a été indiqué
		if (clicSurIcObjATraiter) {
			// Réinitialisation du flag de traitement
			clicSurIcObjATraiter = false;
			
			// Demande d'affichage des détails de l'objet
			demanderAffichageDetailsObjet((int) idObjClicATraiter, null, versionMoteur);
			
			idObjClicATraiter = -1;
		}
		
		// Si un clic sur le nom d'un joueur a été indiqué
		if (clicSurNomJoueurATraiter) {
			// Réinitialisation du flag de traitement
			clicSurNomJoueurATraiter = false;
			
			// Affichage des détails du joueur dans la console contextuelle
			getConsoleContextuelle().getMoteurGraphique().afficherInfoscontextuellesJoueur(idJoueurClicATraiter, true);
			
			idJoueurClicATraiter = -1;
		}
		
		// Si un clic sur l'icône du drapeau a été indiqué
		if (clicSurIcDrapeauATraiter) {
			// Réinitialisation du flag de traitement
			clicSurIcDrapeauATraiter = false;
			
			// Explanation texts are read from string resources numbered from 1 and sent to the
			// informative console until a number has no resource. cpt starts at 2 because number 1
			// is read before the loop.
			String idTxtExplic = "contexte_details_equipe_ic_drapeau_" + 1;
			int cpt = 2;
			
			// Récupération du texte à afficher par le biais de l'ID récupéré
			String txt = getStringResourceByName(idTxtExplic);
			
			while (txt != null) {
				// Envoi du texte sur la console informative
				getConsoleContextuelle().getMoteurGraphique().logDansConsoleInformative(txt, false);
				
				// Récupération du texte suivant
				idTxtExplic = "contexte_details_equipe_ic_drapeau_" + cpt;
				txt = getStringResourceByName(idTxtExplic);
				++cpt;
			}
		}
		
		if (getInfosContextuelles() != null) {
			// Si la tâche refraichissement des informations contextuelles n'a pas été lancée, alors lancement
			if (timerMajInfos == null) {
				timerMajInfos = new Timer();
				// One-shot task, not a repeating one. After 500 ms the task raises majNecessaire
				// and clears timerMajInfos, so the next update() schedules a new one. This gives a
				// refresh about every half second for as long as contextual infos are set.
				timerMajInfos.schedule(new TacheNouvelleMaj(), 500);
			}
			
			// Rafraichissement des informations contextuelles du contexte
			if (majNecessaire) {
				majNecessaire = false;
				
				// Index 1 of the current infos is the player id. The team infos are fetched again
				// through this player, so the panel follows that player's team as the data
				// changes.
				idJoueur = (Long) getInfosContextuelles().getListeInformations().get(1);
				
				// Récupération des infos contextuelles de l'équipe du joueur courant
				InfosContextuelles infosContxJoueur = getConsoleContextuelle().moteurGraphique.getInfosContextuellesEquipe(idJoueur);
				
				// MAJ des infos contextuelles si elles ne sont pas nulles
				if (infosContxJoueur != null) {
					setInfosContextuelles(infosContxJoueur);
				}
				
				// Mise à jour de l'affichage (cf méthode concernée, commune à l'affichage)
				majAffichage();
			}
		}
	}
	
	@Override
	public void draw() {
		// Appel à la méthode parente pour afficher les sprites de la superclasse
		super.draw();
		
		// Récupération des sprites à afficher
		SSprite iconeEquipe = spritesContexte.get("IconeEquipe").getSprite();
		SSprite objPassif1 = spritesContexte.get("ObjPassif_1").getSprite();
		SSprite objPassif2 = spritesContexte.get("ObjPassif_2").getSprite();
		SSprite objPassif3 = spritesContexte.get("ObjPassif_3").getSprite();
		
		// Les sprites différent selon le nombre de joueurs à afficher
		SSprite icDrapeau = null;
		SpriteContexte contexteNomJoueur1 = null;
		SpriteContexte contexteNomJoueur2 = null;
		SpriteContexte contexteNomJoueur3 = null;
		SpriteContexte contexteNomJoueur4 = null;
		SpriteContexte contexteBackNomJoueurUnique = spritesContexte.get("IconeBackNomJoueurUnique");
		
		// Mirrors the layout chosen in majAffichage(). With no third player, names 1 and 2 use the
		// L2 row and the L2 flag. Otherwise, rows L1 and L2 hold up to four names.
		if (idJoueur3ProcheFin2emeTour == -1) {
			icDrapeau = spritesContexte.get("IconeDrapeauL2").getSprite();
			contexteNomJoueur1 = spritesContexte.get("IconeBackNomJoueurL2_1");
			contexteNomJoueur2 = spritesContexte.get("IconeBackNomJoueurL2_2");
		} else {
			icDrapeau = spritesContexte.get("IconeDrapeau").getSprite();
			contexteNomJoueur1 = spritesContexte.get("IconeBackNomJoueurL1_1");
			contexteNomJoueur2 = spritesContexte.get("IconeBackNomJoueurL1_2");
			contexteNomJoueur3 = spritesContexte.get("IconeBackNomJoueurL2_1");
			contexteNomJoueur4 = spritesContexte.get("IconeBackNomJoueurL2_2");
		}
		
		// 1ère ligne
		// NOM
		if (dimNomEquipe == null) {
			dimNomEquipe = getPrinter().drawText(nomEquipe, iconeEquipe.getPosition().x + largeurIcEquipe + getDecalageXTexteTitreInfos(), backgroundContexte.getPosition().y + getDecalageYTexteTitreInfos(), getTitreInfosMaxWidth(), true);
		} else {
			getPrinter().drawText(nomEquipe, iconeEquipe.getPosition().x + largeurIcEquipe + getDecalageXTexteTitreInfos(), backgroundContexte.getPosition().y + getDecalageYTexteTitreInfos(), getTitreInfosMaxWidth(), true);
		}
		
		
		// 2ème ligne
		// CLASSEMENT
		if (dimClsstEquipe == null || classementEquipePrecedent != classementEquipe) {
			classementEquipePrecedent = classementEquipe;
			dimClsstEquipe = getPrinter().drawText(String.valueOf(classementEquipe), iconeEquipe.getPosition().x + largeurIcEquipe + getDecalageXTexteTitreInfos(), iconeEquipe.getPosition().y + dimNomEquipe.y + getDecalageYTexteTitreInfos(), getTitreInfosMaxWidth(), true);
		} else {
			getPrinter().drawText(String.valueOf(classementEquipe), iconeEquipe.getPosition().x + largeurIcEquipe + getDecalageXTexteTitreInfos(), iconeEquipe.getPosition().y + dimNomEquipe.y + getDecalageYTexteTitreInfos(), getTitreInfosMaxWidth(), false);
		}
		
		// SUFFIXE CLASSEMENT
		if (dimSuffixeClsstEquipe == null || !suffixeClsstPrecedent.equals(listeSuffixesClassement.get((int) classementEquipe - 1))) {
			suffixeClsstPrecedent = listeSuffixesClassement.get((int) classementEquipe - 1);
			// Lowered by BIG_TEXT_SIZE_IN_PX minus SMALL_TEXT_SIZE_IN_PX so the small suffix sits
			// at the bottom of the ranking line. It starts just after the ranking's measured
			// width.
			dimSuffixeClsstEquipe = getSmallTextPrinter().drawText(listeSuffixesClassement.get((int) classementEquipe - 1), iconeEquipe.getPosition().x + iconeEquipe.getWidth() + getDecalageXTexteTitreInfos() + dimClsstEquipe.x, iconeEquipe.getPosition().y + dimNomEquipe.y + getDecalageYTexteTitreInfos() + BIG_TEXT_SIZE_IN_PX - SMALL_TEXT_SIZE_IN_PX, getTitreInfosMaxWidth(), true);
		} else {
			getSmallTextPrinter().drawText(listeSuffixesClassement.get((int) classementEquipe - 1), iconeEquipe.getPosition().x + iconeEquipe.getWidth() + getDecalageXTexteTitreInfos() + dimClsstEquipe.x, iconeEquipe.getPosition().y + dimNomEquipe.y + getDecalageYTexteTitreInfos() + BIG_TEXT_SIZE_IN_PX - SMALL_TEXT_SIZE_IN_PX, getTitreInfosMaxWidth(), false);
		}
		
		// SCORE
		if (dimScore == null || scorePrecedent != scoreEquipe) {
			scorePrecedent = scoreEquipe;
			// The score starts after the ranking width, the suffix width and two title offsets. It
			// therefore depends on the dimensions cached just above.
			dimScore = getPrinter().drawText(String.valueOf(scoreEquipe), iconeEquipe.getPosition().x + iconeEquipe.getWidth() + getDecalageXTexteTitreInfos() * 2 + dimClsstEquipe.x + dimSuffixeClsstEquipe.x, iconeEquipe.getPosition().y + dimNomEquipe.y + getDecalageYTexteTitreInfos(), getTitreInfosMaxWidth(), true);
		} else {
			getPrinter().drawText(String.valueOf(scoreEquipe), iconeEquipe.getPosition().x  + iconeEquipe.getWidth() + getDecalageXTexteTitreInfos() * 2 + dimClsstEquipe.x + dimSuffixeClsstEquipe.x, iconeEquipe.getPosition().y + dimNomEquipe.y + getDecalageYTexteTitreInfos(), getTitreInfosMaxWidth(), false);
		}
		
		// PTS
		getSmallTextPrinter().drawText("pts", iconeEquipe.getPosition().x  + iconeEquipe.getWidth() + getDecalageXTexteTitreInfos() * 2 + dimClsstEquipe.x + dimSuffixeClsstEquipe.x + dimScore.x, iconeEquipe.getPosition().y + dimNomEquipe.y + getDecalageYTexteTitreInfos() + BIG_TEXT_SIZE_IN_PX - SMALL_TEXT_SIZE_IN_PX, getTitreInfosMaxWidth(), false);
		
		// 3ème ligne
		// Gestion des objets passifs
		// Passif 1
		Iterator<Integer> itPassifs = mapObjetsPassifs.keySet().iterator();
		Integer nbObjet;
		if (itPassifs.hasNext()) {
			nbObjet = mapObjetsPassifs.get(itPassifs.next());
			
			// Texte indiquant le nombre d'objets
			getPrinter().drawText("x" + nbObjet, objPassif1.getPosition().x + largeurIcObjet + decalageTexteNbObjets, objPassif1.getPosition().y, getTitreInfosMaxWidth(), false);
		}
		
		// Passif 2
		if (itPassifs.hasNext()) {
			nbObjet = mapObjetsPassifs.get(itPassifs.next());
			
			// Texte indiquant le nombre d'objets
			getPrinter().drawText("x" + nbObjet, objPassif2.getPosition().x + largeurIcObjet + decalageTexteNbObjets, objPassif2.getPosition().y, getTitreInfosMaxWidth(), false);
		}
		
		// Passif 3
		if (itPassifs.hasNext()) {
			nbObjet = mapObjetsPassifs.get(itPassifs.next());
			
			// Texte indiquant le nombre d'objets
			getPrinter().drawText("x" + nbObjet, objPassif3.getPosition().x + largeurIcObjet + decalageTexteNbObjets, objPassif3.getPosition().y, getTitreInfosMaxWidth(), false);
		}
		
		// 4ème ligne
		// Drapeau de départ
		if (dimNbCasesRestantes == null) {
			// Ecriture du texte une première fois pour avoir ses dimensions
			dimNbCasesRestantes = getPrinter().drawText(nbCasesAAfficher, icDrapeau.getPosition().x + largeurHauteurIcDrapeau + decalageTexteNbObjets, icDrapeau.getPosition().y, maxWidthDetailsJoueursProche2emeTour, true, false, false);
			
			// Calcul de la position Y du texte pour le centrer verticalement sur l'icône de drapeau
			posYTxtNbCasesRestantes = (int) ((largeurHauteurIcDrapeau - dimNbCasesRestantes.y) / 2);
		}
		
		// Position Y du texte modifiée par rapport à celle du sprite de l'icône de drapeau
		getPrinter().drawText(nbCasesAAfficher, icDrapeau.getPosition().x + largeurHauteurIcDrapeau + decalageTexteNbObjets, icDrapeau.getPosition().y + posYTxtNbCasesRestantes, maxWidthDetailsJoueursProche2emeTour, false);
		
		// Dimensions du nom joueur n°1
		if (dimBackNomJoueur == null) {
			dimBackNomJoueur = getSecondPrinter().drawText(nomJoueur1ProcheFin2emeTour, icDrapeau.getPosition().x + largeurHauteurIcDrapeau + decalageTexteNbObjets, icDrapeau.getPosition().y, maxWidthTxtNomJoueur, true, false, false);
			
			// Calcul de la position Y du texte joueur
			posYTxtNomJoueur = (int) ((hauteurIcBackJoueur - dimBackNomJoueur.y) / 2);
		}
		
		// Nom joueur n°1
		if (idJoueur2ProcheFin2emeTour == -1) {
			getSecondPrinter().drawText(nomJoueur1ProcheFin2emeTour, contexteBackNomJoueurUnique.getSprite().getPosition().x + getDecalageXTexteTitreInfos(), contexteBackNomJoueurUnique.getSprite().getPosition().y + posYTxtNomJoueur, maxWidthTxtNomJoueur, false);
		} else {
			getSecondPrinter().drawText(nomJoueur1ProcheFin2emeTour, contexteNomJoueur1.getSprite().getPosition().x + getDecalageXTexteTitreInfos(), contexteNomJoueur1.getSprite().getPosition().y + posYTxtNomJoueur, maxWidthTxtNomJoueur, false);
			
			// Nom joueur n°2
			getSecondPrinter().drawText(nomJoueur2ProcheFin2emeTour, contexteNomJoueur2.getSprite().getPosition().x + getDecalageXTexteTitreInfos(), contexteNomJoueur2.getSprite().getPosition().y + posYTxtNomJoueur, maxWidthTxtNomJoueur, false);
			
			// Nom joueur n°3
			if (idJoueur3ProcheFin2emeTour != -1) {
				getSecondPrinter().drawText(nomJoueur3ProcheFin2emeTour, contexteNomJoueur3.getSprite().getPosition().x + getDecalageXTexteTitreInfos(), contexteNomJoueur3.getSprite().getPosition().y + posYTxtNomJoueur, maxWidthTxtNomJoueur, false);
			}
			
			// Nom joueur n°4
			if (idJoueur4ProcheFin2emeTour != -1) {
				getSecondPrinter().drawText(nomJoueur4ProcheFin2emeTour, contexteNomJoueur4.getSprite().getPosition().x + getDecalageXTexteTitreInfos(), contexteNomJoueur4.getSprite().getPosition().y + posYTxtNomJoueur, maxWidthTxtNomJoueur, false);
			}
		}
	}
	
	@Override
	protected boolean clicCorpsContexte(SPoint positionRelle) {
		
		// Recherche de clic sur les icônes d'objets
		SpriteContexte contextePassif1 = spritesContexte.get("ObjPassif_1");
		SpriteContexte contextePassif2 = spritesContexte.get("ObjPassif_2");
		SpriteContexte contextePassif3 = spritesContexte.get("ObjPassif_3");
		
		// Récupération des SpriteContexte des noms de joueurs et du drapeau
		SpriteContexte contexteNomJoueur1 = null;
		SpriteContexte contexteNomJoueur2 = null;
		SpriteContexte contexteNomJoueur3 = null;
		SpriteContexte contexteNomJoueur4 = null;
		SpriteContexte contexteBackNomUnique = spritesContexte.get("IconeBackNomJoueurUnique");
		if (idJoueur3ProcheFin2emeTour == -1) {
			contexteNomJoueur1 = spritesContexte.get("IconeBackNomJoueurL2_1");
			contexteNomJoueur2 = spritesContexte.get("IconeBackNomJoueurL2_2");
		} else {
			contexteNomJoueur1 = spritesContexte.get("IconeBackNomJoueurL1_1");
			contexteNomJoueur2 = spritesContexte.get("IconeBackNomJoueurL1_2");
			contexteNomJoueur3 = spritesContexte.get("IconeBackNomJoueurL2_1");
			contexteNomJoueur4 = spritesContexte.get("IconeBackNomJoueurL2_2");
		}
		SpriteContexte contexteDrapeau = spritesContexte.get(idJoueur3ProcheFin2emeTour == -1 ? "IconeDrapeauL2" : "IconeDrapeau");
		
		// Si ça cliqué sur le sprite actif
		if (contextePassif1.isAfficheDsContexte() && contextePassif1.getSprite().contientPoint(positionRelle)) {
			clicSurIcObjATraiter = true;
			idObjClicATraiter = contextePassif1.getSprite().getId();
		} else if (contextePassif2.isAfficheDsContexte() && contextePassif2.getSprite().contientPoint(positionRelle)) {
			clicSurIcObjATraiter = true;
			idObjClicATraiter = contextePassif2.getSprite().getId();
		} else if (contextePassif3.isAfficheDsContexte() && contextePassif3.getSprite().contientPoint(positionRelle)) {
			clicSurIcObjATraiter = true;
			idObjClicATraiter = contextePassif3.getSprite().getId();
		}
		// Si ça cliqué sur le nom du joueur
		else if (contexteBackNomUnique.isAfficheDsContexte() && contexteBackNomUnique.getSprite().contientPoint(positionRelle)) {
			clicSurNomJoueurATraiter = true;
			idJoueurClicATraiter = idJoueur1ProcheFin2emeTour;
		}
		// Si ça cliqué sur le nom du joueur 1
		else if (contexteNomJoueur1.isAfficheDsContexte() && contexteNomJoueur1.getSprite().contientPoint(positionRelle)) {
			clicSurNomJoueurATraiter = true;
			idJoueurClicATraiter = idJoueur1ProcheFin2emeTour;
		}
		// Si ça cliqué sur le nom du joueur 2
		else if (contexteNomJoueur2.isAfficheDsContexte() && contexteNomJoueur2.getSprite().contientPoint(positionRelle)) {
			clicSurNomJoueurATraiter = true;
			idJoueurClicATraiter = idJoueur2ProcheFin2emeTour;
		}
		// Si ça cliqué sur le nom du joueur 3
		else if (contexteNomJoueur3 != null && contexteNomJoueur3.isAfficheDsContexte() && contexteNomJoueur3.getSprite().contientPoint(positionRelle)) {
			clicSurNomJoueurATraiter = true;
			idJoueurClicATraiter = idJoueur3ProcheFin2emeTour;
		}
		// Si ça cliqué sur le nom du joueur 4
		else if (contexteNomJoueur4 != null && contexteNomJoueur4.isAfficheDsContexte() && contexteNomJoueur4.getSprite().contientPoint(positionRelle)) {
			clicSurNomJoueurATraiter = true;
			idJoueurClicATraiter = idJoueur4ProcheFin2emeTour;
		}
		// Si ça cliqué sur l'icône du drapeau
		else if (contexteDrapeau != null && contexteDrapeau.isAfficheDsContexte() && contexteDrapeau.getSprite().contientPoint(positionRelle)) {
			clicSurIcDrapeauATraiter = true;
		}
		
		// Seuls les clics sur un objet ou un nom de joueur sont considérés comme traités
		return clicSurNomJoueurATraiter || clicSurIcObjATraiter;
	}
	
	@Override
	public InfosContextuelles.TypeInformationsContextuelle getTypeContenu() {
		return InfosContextuelles.TypeInformationsContextuelle.DetailsEquipe;
	}
	
	/**
	 * Double clic dans le corps du contexte, qu'il soit sur une icône d'objet ou ailleurs
	 */
	@Override
	protected boolean doubleClicCorpsContexte(SPoint positionRelle) {
		// A double click is always handled. It reopens the contextual infos of the team shown,
		// wherever it lands in the body.
		boolean evenementTraite = true;
		
		// Ouverture des informations contextuelles concernant l'équipe
		getConsoleContextuelle().getMoteurGraphique().afficherInfoscontextuellesEquipe(idEquipe, true, -1);
		
		return evenementTraite;
	}
	
	/****************************************************************************
	 * Classes internes
	 ***************************************************************************/

	/**
	 * Classe TacheNouvelleMaj refraichissant les infos du contexte
	 *
	 */
	private class TacheNouvelleMaj extends TimerTask {
		
		@Override
		public void run() {
			// Flag positionné pour indiquer la mise à jour
			majNecessaire = true;
			
			// Réinitialisation de la tâche
			timerMajInfos.cancel();
			timerMajInfos = null;
		}
	}
}
