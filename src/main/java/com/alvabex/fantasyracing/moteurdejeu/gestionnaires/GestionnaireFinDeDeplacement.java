/*
 * Completes a player's move once the graphics engine reports that an animation has ended, choosing
 * a handler from the wait reason StickyMoteur holds. A stop on a gift square grants an item or
 * queues a gift die roll, removes that stop from the engine's stop list, and stores a future
 * result that moves the piece on to the next stop or to the final destination. A final arrival
 * updates position and lap count, marks the player for saving, and runs obstacle handling chosen
 * by engine version. It then clears the moving player and may push Pestifere neighbours. All game
 * state lives in StickyMoteur; this class only reads it and advances it in a fixed order.
 */
package com.alvabex.fantasyracing.moteurdejeu.gestionnaires;

import android.content.Context;
import android.util.Log;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.interfacesMoteurs.chocs.TypeAnimationChoc;
import com.alvabex.fantasyracing.interfacesMoteurs.des.BonusMalusObtentionCadeau;
import com.alvabex.fantasyracing.interfacesMoteurs.des.ModificateurObtentionCadeau;
import com.alvabex.fantasyracing.interfacesMoteurs.des.TypeDes;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseCadeau;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.TypesDeplacement;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu.VersionsMoteur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ReglesSpeciales;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvementVertical;
import com.alvabex.fantasyracing.interfacesMoteurs.sauvegarde.DonneesASauvegarder;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu.InformationsDeplacementSticky;
import com.alvabex.fantasyracing.moteurdejeu.StickyMoteur;
import com.alvabex.fantasyracing.moteurdejeu.StickyMoteur.RaisonAttenteRetourMoteurGraphique;
import com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques.DeplacementProvoque;
import com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques.TypesDeplacementsProvoques;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stateless apart from its three collaborators: every call reads and writes the shared
 * StickyMoteur, so calls must follow the order in which the engine sets its wait reasons.
 */
public final class GestionnaireFinDeDeplacement
{
	private static final String LOG_TAG = GestionnaireFinDeDeplacement.class.getSimpleName();
	
	private StickyMoteur stickyMoteur;
	/**
	 * The graphics engine, held as a Context, is used here only to look up localized message
	 * strings.
	 */
	private Context context;
	private GestionnaireObtentionObjets gestionnaireObtentionObjets;

	public GestionnaireFinDeDeplacement(StickyMoteur stickyMoteur, GestionnaireObtentionObjets gestionnaireObjets)
	{
		this.stickyMoteur = stickyMoteur;
		this.context = stickyMoteur.getMoteurGraphique();
		this.gestionnaireObtentionObjets = gestionnaireObjets;
	}
	
	/**
	 * Most move endings go to gererFinDeDeplacement with true. A non-beneficial move passes false.
	 * Lightning, pestiferation and throwing-star impacts use their own handler, and a stop on a
	 * gift square is handled separately. Any other reason, including PasEnAttente or null, throws,
	 * because every == test fails.
	 */
	public ResultatStepJeu surFinDeDeplacement(RaisonAttenteRetourMoteurGraphique raisonAttenteRetour)
	{
		if (raisonAttenteRetour == RaisonAttenteRetourMoteurGraphique.FinDeDeplacementIntermediaire_surCaseObjet)
		{
			return gererArretDeplacementSurCaseCadeau();
		}
		else if (raisonAttenteRetour == RaisonAttenteRetourMoteurGraphique.FinDeDeplacement)
		{
			return gererFinDeDeplacement(true);
		}
		else if (raisonAttenteRetour == RaisonAttenteRetourMoteurGraphique.FinDeDerapage)
		{
			return gererFinDeDeplacement(true);
		}
		else if (raisonAttenteRetour == RaisonAttenteRetourMoteurGraphique.FinDeDeplacementEnPhaseDAction)
		{
			return gererFinDeDeplacement(true);
		}
		else if (raisonAttenteRetour == RaisonAttenteRetourMoteurGraphique.FinDeDeplacementUtilisationChampi)
		{
			return gererFinDeDeplacement(true);
		}
		else if (raisonAttenteRetour == RaisonAttenteRetourMoteurGraphique.FinDeDeplacementImpactEclair)
		{
			return gererFinDeDeplacementImpactEclair_Pestiferation_EtoileDeLancer();
		}
		else if (raisonAttenteRetour == RaisonAttenteRetourMoteurGraphique.FinDeDeplacementRaccourci)
		{
			return gererFinDeDeplacement(true);
		}
		else if (raisonAttenteRetour == RaisonAttenteRetourMoteurGraphique.FinDeDeplacementNonBenefique)
		{
			return gererFinDeDeplacement(false);
		}
		else if (raisonAttenteRetour == RaisonAttenteRetourMoteurGraphique.FinDeDeplacementPestiferation)
		{
			return gererFinDeDeplacementImpactEclair_Pestiferation_EtoileDeLancer();
		}
		else if (raisonAttenteRetour == RaisonAttenteRetourMoteurGraphique.FinDeDeplacementBaguetteTeleportation)
		{
			return gererFinDeDeplacement(true);
		}
		else if (raisonAttenteRetour == RaisonAttenteRetourMoteurGraphique.FinDeDeplacementImpactEtoileDeLancer)
		{
			return gererFinDeDeplacementImpactEclair_Pestiferation_EtoileDeLancer();
		}
		else
		{
			throw new RuntimeException("surFinDeDeplacementJoueur alors que nous n'etions pas en attente (" + raisonAttenteRetour + ")");
		}
	}
	
	/**
	 * Returns a result that only recentres the camera. The real follow-up (messages, item, next
	 * move) goes into futurResultat, which the helpers store on the engine for the next step. It
	 * requires a non-empty stop list and a CaseCadeau with the same coordinates; otherwise
	 * caseCadeau is still null when the switch runs.
	 */
	private ResultatStepJeu gererArretDeplacementSurCaseCadeau()
	{
		// resultat qui sera retourne
		ResultatStepJeu resultat = new ResultatStepJeu();
		// resultat qui sera utilise pour finir le tour
		ResultatStepJeu futurResultat = new ResultatStepJeu();

		// The head of the stop list is the current stop. The helpers remove it afterwards, so the
		// next call sees the following stop.
		SPoint coordonneesCaseSurCadeau = stickyMoteur.getListeCasesArretPourCadeau().get(0).getCoordonneesCase();
		Joueur joueurEnDeplacement = stickyMoteur.getJoueurEnDeplacement();
		// The lap delta compares the stop with the current position, using the vertical direction
		// of the final destination's selected move.
		int nouveauTour = calculerDeltaTourDePiste(coordonneesCaseSurCadeau, joueurEnDeplacement.getPositionSurPlateau(), stickyMoteur.getFinDeplacementJoueur().getMouvementSelectionne().second.getDirectionMouvementVertical());
		stickyMoteur.majPositionJoueur(joueurEnDeplacement, coordonneesCaseSurCadeau, nouveauTour);
		DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurEnDeplacement);

		// tableau de logs permettant de loguer chaque resultat
		List<String> listeInfos = new ArrayList<>();
		CaseCadeau caseCadeau = null;
		
		for (CaseCadeau caseCadeauParcours : stickyMoteur.getListeCasesCadeaux())
		{
			if (caseCadeauParcours.getCoordonneesCase().equals(coordonneesCaseSurCadeau))
			{
				// Clears the gift on the first square whose coordinates match, then stops the
				// search.
				caseCadeauParcours.setCadeauEstPresentEtPousserBox(false);
				caseCadeau = caseCadeauParcours;
				break;
			}
		}

		// Piece grants a Piece, Trefle grants an Etoile with two messages, Bouclier grants a
		// Klaxon, and Coffre rolls a die instead of granting an item directly.
		switch (caseCadeau.getTypeCadeauSurCase())
		{
			case Piece:
			{
				int resIdPiece = stickyMoteur.getJoueurEnDeplacement().ressourceSelonSexe(R.string.partie_en_cours_arret_sur_piece_m, R.string.partie_en_cours_arret_sur_piece_f);
				listeInfos.add(context.getResources().getString(resIdPiece));
				arretSurCaseObtentionObjet(Objet.TypeObjet.Piece, listeInfos, joueurEnDeplacement, resultat, futurResultat);
				break;
			}

			case Trefle:
			{
				int resIdTrefle = stickyMoteur.getJoueurEnDeplacement().ressourceSelonSexe(R.string.partie_en_cours_arret_sur_trefle_m, R.string.partie_en_cours_arret_sur_trefle_f);
				listeInfos.add(context.getResources().getString(resIdTrefle));
				int resIdTrefle2 = R.string.partie_en_cours_arret_sur_trefle_2;
				listeInfos.add(context.getResources().getString(resIdTrefle2));
				arretSurCaseObtentionObjet(Objet.TypeObjet.Etoile, listeInfos, joueurEnDeplacement, resultat, futurResultat);
				break;
			}

			case Bouclier:
			{
				int resIdBouclier = stickyMoteur.getJoueurEnDeplacement().ressourceSelonSexe(R.string.partie_en_cours_arret_sur_bouclier_m, R.string.partie_en_cours_arret_sur_bouclier_f);
				listeInfos.add(context.getResources().getString(resIdBouclier));
				arretSurCaseObtentionObjet(Objet.TypeObjet.Klaxon, listeInfos, joueurEnDeplacement, resultat, futurResultat);
				break;
			}

			case Coffre:
			{
				arretSurCaseCoffre(joueurEnDeplacement, resultat, futurResultat);
				break;
			}
		}
		
		return resultat;
	}

	/**
	 * Grants a fixed item, then builds the next leg. If stops remain, the piece moves to the next
	 * one and the wait reason stays on the intermediate stop, so surFinDeDeplacement comes back
	 * here. Otherwise it moves to the final destination and restores the end-of-move kind in
	 * progress. Each leg keeps the skid flag when the last move was a Derapage.
	 */
	private void arretSurCaseObtentionObjet(Objet.TypeObjet typeObjet
								, List<String> listeInfos
								, Joueur joueurEnDeplacement
								, ResultatStepJeu resultat
								, ResultatStepJeu futurResultat)
	{
		futurResultat.infosALogguer = new ArrayList<>();
		futurResultat.infosALogguer.addAll(listeInfos);

		// Read before the removal on the following lines, since get(0) would otherwise return the
		// next stop.
		futurResultat.caseOuSupprimerObjet = stickyMoteur.getListeCasesArretPourCadeau().get(0).getCoordonneesCase();
		gestionnaireObtentionObjets.ajouterObjetAJoueur(typeObjet, joueurEnDeplacement, false, null);
		
		stickyMoteur.supprimerPremiereCaseDeListeCasesArretPourCadeau();
		
		stickyMoteur.setFuturResultatStepJeu(futurResultat);
		// The player's position was just set to the gift square, so the camera follows the piece
		// there.
		resultat.centrerCameraSurSticky = stickyMoteur.getJoueurEnDeplacement().getPositionSurPlateau();
		
		// si il reste d'autres cadeau sur la route, on passe juste au prochain cadeau
		if (stickyMoteur.getListeCasesArretPourCadeau().size() > 0)
		{
			futurResultat.deplacerSticky = new InformationsDeplacementSticky(joueurEnDeplacement.getId(), stickyMoteur.getListeCasesArretPourCadeau().get(0), false);
			if (TypesDeplacement.Derapage.equals(joueurEnDeplacement.getDernierDeplacement()))
			{
				futurResultat.deplacerSticky.setEstUnDerapage();
			}
			stickyMoteur.setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.FinDeDeplacementIntermediaire_surCaseObjet);
		}
		else // sinon on passe a la suite
		{
			futurResultat.deplacerSticky = new InformationsDeplacementSticky(joueurEnDeplacement.getId(), stickyMoteur.getFinDeplacementJoueur(), false);
			if (TypesDeplacement.Derapage.equals(joueurEnDeplacement.getDernierDeplacement()))
			{
				futurResultat.deplacerSticky.setEstUnDerapage();
			}
			stickyMoteur.setRaisonAttenteRetourMoteurGraphique(stickyMoteur.getTypeFinDeDeplacementEnCours());
		}
	}

	/**
	 * Chest square: instead of granting an item, it queues one gift die roll whose outcome is
	 * handled after the roll, and removes the stop the same way as arretSurCaseObtentionObjet.
	 */
	private void arretSurCaseCoffre(Joueur joueurEnDeplacement
			, ResultatStepJeu resultat
			, ResultatStepJeu futurResultat)
	{
		ModificateurObtentionCadeau modificateur;
		// From V2 on, the player's bonus or malus modifies the roll unless it is Aucun. Older
		// versions always pass a null modifier, as the log line states.
		if (stickyMoteur.getVersionMoteur() >= VersionsMoteur.V2.getId())
		{
			BonusMalusObtentionCadeau bonusMalus = joueurEnDeplacement.getBonusMalusObtentionCadeau();
			modificateur = bonusMalus.equals(BonusMalusObtentionCadeau.Aucun) ?
					null :
					new ModificateurObtentionCadeau(bonusMalus);
			StickyApp.log(LOG_TAG, "StickyMoteur - ", "bonus malus pour joueur " + joueurEnDeplacement.getNom() + " : " + bonusMalus.getBonusMalus(), false);
		}
		else
		{
			modificateur = null;
			StickyApp.log(LOG_TAG, "StickyMoteur - ", "bonus malus pour joueur ignoré pour compat descendante", false);
		}

		futurResultat.infosALogguer = new ArrayList<>();

		int resIdObjet = stickyMoteur.getJoueurEnDeplacement().ressourceSelonSexe(R.string.partie_en_cours_arret_sur_objet_m, R.string.partie_en_cours_arret_sur_objet_f);
		futurResultat.infosALogguer.add(context.getResources().getString(resIdObjet));

		HashMap<TypeDes, Integer> listeDes = new HashMap<>();
		// Exactly one DKDO die is rolled.
		listeDes.put(TypeDes.DKDO, 1);

		stickyMoteur.ajouterLancerDeDesAResultatStepJeu(listeDes, stickyMoteur.getJoueurEnDeplacement(), futurResultat, modificateur);

		futurResultat.caseOuSupprimerObjet = stickyMoteur.getListeCasesArretPourCadeau().get(0).getCoordonneesCase();
		// surFinDeDeplacement does not accept this wait reason, so the roll result is processed by
		// other engine code.
		stickyMoteur.setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_recuperationObjet_durantDeplacement);
		stickyMoteur.supprimerPremiereCaseDeListeCasesArretPourCadeau();
		stickyMoteur.setFuturResultatStepJeu(futurResultat);

		resultat.centrerCameraSurSticky = stickyMoteur.getJoueurEnDeplacement().getPositionSurPlateau();

		// Only from V12 is the player also made the interacting player on the returned result.
		if (stickyMoteur.getVersionMoteur() >= VersionsMoteur.V12.getId())
		{
			stickyMoteur.setNouveauJoueurEnInteraction(resultat, joueurEnDeplacement);
		}
	}
	
	/**
	 * tourMoteurVerifie is forwarded to ajouterJoueurDeplace and is false only for non-beneficial
	 * moves.
	 */
	private ResultatStepJeu gererFinDeDeplacement(boolean tourMoteurVerifie)
	{
		Joueur joueurEnDeplacement = stickyMoteur.getJoueurEnDeplacement();
		
		// Computed before majPositionJoueur overwrites the current position. The delta is measured
		// from where the player stands now to the selected destination.
		int nouveauTour = calculerDeltaTourDePiste(stickyMoteur.getFinDeplacementJoueur(), joueurEnDeplacement.getPositionSurPlateau());
		stickyMoteur.majPositionJoueur(joueurEnDeplacement, stickyMoteur.getFinDeplacementJoueur().getCoordonneesCase(), nouveauTour);
		DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurEnDeplacement);

		stickyMoteur.setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.PasEnAttente);

		ResultatStepJeu resultatTraitementObstacles = null;
		// Up to V22 the original obstacle routine runs with false. From V23 to V35 the newer
		// routine runs. Above V35 no obstacle is processed and the result stays null.
		if (stickyMoteur.getVersionMoteur() <= VersionsMoteur.V22.getId())
		{
			resultatTraitementObstacles = stickyMoteur.getGestionnaireObstacles().traiterObstacleSurCaseJoueur(stickyMoteur.getFinDeplacementJoueur().getCoordonneesCase(), joueurEnDeplacement, false);
		}
		else if (stickyMoteur.getVersionMoteur() <= VersionsMoteur.V35.getId())
		{
			resultatTraitementObstacles = stickyMoteur.getGestionnaireObstacles().traiterObstacleSurCaseJoueur_V23Plus(stickyMoteur.getFinDeplacementJoueur().getCoordonneesCase(), joueurEnDeplacement);
		}

		Log.d("GestionnaireFinDeplacement", "synchroPEL - setJoueurEnDeplacement : null.");
		// The moving player and origin are cleared only after the position update and obstacle
		// handling, which still need them. The local reference keeps the player for the rest of
		// the method.
		stickyMoteur.setJoueurEnDeplacement(null, TypesDeplacement.Aucun);
		stickyMoteur.setOrigineDeplacementJoueur(null);
		
		// Si plus d'action a réaliser, on passe au joueur suivant
		if (resultatTraitementObstacles == null)
		{
			// The player is recorded as moved only when obstacles left nothing to do. Up to V35 a
			// Pestifere check follows; above V35 null is returned.
			this.stickyMoteur.ajouterJoueurDeplace(joueurEnDeplacement, tourMoteurVerifie);
			
			if (stickyMoteur.getVersionMoteur() <= VersionsMoteur.V35.getId())
			{
				return traiterPestiferation(joueurEnDeplacement);
			}
		}

		return resultatTraitementObstacles;
	}

	/**
	 * For impacts, the player counts as displaced only if the final square differs from the
	 * recorded origin. The lap delta is measured from that origin rather than from the current
	 * position.
	 */
	private ResultatStepJeu gererFinDeDeplacementImpactEclair_Pestiferation_EtoileDeLancer()
	{
		Joueur joueurEnDeplacement = stickyMoteur.getJoueurEnDeplacement();
		boolean eclairOuEtoileAEteLanceeALEncontreDUnAutre = !stickyMoteur.getFinDeplacementJoueur().getCoordonneesCase().equals(stickyMoteur.getOrigineDeplacementJoueur());

		int nouveauTour = calculerDeltaTourDePiste(stickyMoteur.getFinDeplacementJoueur(), stickyMoteur.getOrigineDeplacementJoueur());
		stickyMoteur.majPositionJoueur(joueurEnDeplacement, stickyMoteur.getFinDeplacementJoueur().getCoordonneesCase(), nouveauTour);
		DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurEnDeplacement);

		stickyMoteur.setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.PasEnAttente);

		ResultatStepJeu resultatTraitementObstacles = null;
		// Obstacles are processed only when the player was actually displaced. Up to V22 the old
		// routine runs with true; every later version uses the V23Plus routine, with no upper
		// bound here.
		if (eclairOuEtoileAEteLanceeALEncontreDUnAutre)
		{
			if (stickyMoteur.getVersionMoteur() <= VersionsMoteur.V22.getId())
			{
				resultatTraitementObstacles = stickyMoteur.getGestionnaireObstacles().traiterObstacleSurCaseJoueur(stickyMoteur.getFinDeplacementJoueur().getCoordonneesCase(), joueurEnDeplacement, true);
			}
			else
			{
				resultatTraitementObstacles = stickyMoteur.getGestionnaireObstacles().traiterObstacleSurCaseJoueur_V23Plus(stickyMoteur.getFinDeplacementJoueur().getCoordonneesCase(), joueurEnDeplacement);
			}
		}

		Log.d("GestionnaireFinDeplacement", "synchroPEL - setJoueurEnDeplacement : null.");
		stickyMoteur.setJoueurEnDeplacement(null, TypesDeplacement.Aucun);
		stickyMoteur.setOrigineDeplacementJoueur(null);
		
		// Si plus d'action a réaliser, on passe au joueur suivant
		if (resultatTraitementObstacles == null)
		{
			// Up to V7 the player is always recorded as moved, with true, and no contagion is
			// checked. Later versions record it, with false, only when displaced, but still check
			// contagion either way.
			if (stickyMoteur.getVersionMoteur() <= VersionsMoteur.V7.getId())
			{
				this.stickyMoteur.ajouterJoueurDeplace(joueurEnDeplacement, true);
			}
			else
			{
				// le joueur ne passe a deja joue que si son deplacement a reellement eu lieu
				if (eclairOuEtoileAEteLanceeALEncontreDUnAutre)
				{
					this.stickyMoteur.ajouterJoueurDeplace(joueurEnDeplacement, false);
				}
				resultatTraitementObstacles = traiterPestiferation(joueurEnDeplacement);
			}
		}

		return resultatTraitementObstacles;
	}
	
	/**
	 * Returns null unless the player has the Pestifere rule and at least one neighbour qualifies.
	 * A neighbour qualifies if it has already played and is not Pestifere itself. Each qualifying
	 * neighbour gets a Pestiferation provoked move of 1 carrying the source player's id, plus a
	 * shock animation on its square.
	 */
	private ResultatStepJeu traiterPestiferation(Joueur joueur)
	{
		ResultatStepJeu resultatPestiferation = null;
		if (joueur.getPersonnage().getListeReglesSpeciales(stickyMoteur.getVersionMoteur()).contains(ReglesSpeciales.Pestifere))
		{
			SPoint positionSurPlateauJoueurOrigine = joueur.getPositionSurPlateau();
			List<Joueur> listeJoueursSurCasesAdjacentes = stickyMoteur.getJoueursSurCaseAdjacente(joueur); 
			for (Joueur joueurSurCaseAdjacente : listeJoueursSurCasesAdjacentes)
			{
				// Pas de propagation si on arrive sur un "pestifere" ou si l'autre joueur ne s'est pas encore deplace
				if (!joueurSurCaseAdjacente.getPersonnage().getListeReglesSpeciales(stickyMoteur.getVersionMoteur()).contains(ReglesSpeciales.Pestifere) && joueurSurCaseAdjacente.isaDejaJoue())
				{
					SPoint positionSurPlateau = joueurSurCaseAdjacente.getPositionSurPlateau();
					DeplacementProvoque deplacementProvoque = new DeplacementProvoque(TypesDeplacementsProvoques.Pestiferation, joueurSurCaseAdjacente.getPersonnage(), stickyMoteur.getVersionMoteur(), 1, joueur.getId());
					// Up to V31 the provoked move joins the end of the queue; later versions put
					// it at the head so it runs first.
					if (stickyMoteur.getVersionMoteur() <= VersionsMoteur.V31.getId())
					{
						stickyMoteur.ajouterDeplacementProvoqueEnFinDeListe(deplacementProvoque, joueurSurCaseAdjacente);
					}
					else
					{
						stickyMoteur.ajouterDeplacementProvoqueEnTeteDeListe(deplacementProvoque, joueurSurCaseAdjacente);
					}

					if (resultatPestiferation == null)
					{
						resultatPestiferation = new ResultatStepJeu();
					}
					// The animation direction is the side on which the neighbour lies relative to
					// the source player, worked out with the board's row and column counts.
					switch(positionSurPlateauJoueurOrigine.coteAdjacencePoint(positionSurPlateau, stickyMoteur.getNbLignes(), stickyMoteur.getNbColonnes()))
					{
						case Bas:
							resultatPestiferation.ajouterChocSurCaseEtJoueur(TypeAnimationChoc.PestiferationBas, joueurSurCaseAdjacente.getPositionSurPlateau(), joueurSurCaseAdjacente.getId());
							break;
						case Droite:
							resultatPestiferation.ajouterChocSurCaseEtJoueur(TypeAnimationChoc.PestiferationDroite, joueurSurCaseAdjacente.getPositionSurPlateau(), joueurSurCaseAdjacente.getId());
							break;
						case Gauche:
							resultatPestiferation.ajouterChocSurCaseEtJoueur(TypeAnimationChoc.PestiferationGauche, joueurSurCaseAdjacente.getPositionSurPlateau(), joueurSurCaseAdjacente.getId());
							break;
						case Haut:
							resultatPestiferation.ajouterChocSurCaseEtJoueur(TypeAnimationChoc.PestiferationHaut, joueurSurCaseAdjacente.getPositionSurPlateau(), joueurSurCaseAdjacente.getId());
							break;
					}
				}
			}
		}
		return resultatPestiferation;
	}
	
	
	
	
	/**
	 * Takes the destination coordinates and the vertical direction of the move selected for that
	 * destination.
	 */
	private int calculerDeltaTourDePiste(CaseSelectionnableInformations caseSelectionneePourDeplacementTourneDePiste, SPoint positionSurPlateauInitiale)
	{
		return calculerDeltaTourDePiste(caseSelectionneePourDeplacementTourneDePiste.getCoordonneesCase(), positionSurPlateauInitiale, caseSelectionneePourDeplacementTourneDePiste.getMouvementSelectionne().second.getDirectionMouvementVertical());
	}

	/**
	 * A completed lap is detected when the row wraps against the direction of travel. For example,
	 * going VersLeBas from y=8 to y=1 returns 1, and going VersLeHaut from y=1 to y=8 returns -1.
	 * Any move that follows its direction, such as VersLeBas from 1 to 8, returns 0.
	 */
	private int calculerDeltaTourDePiste(SPoint positionSurPlateauFinale, SPoint positionSurPlateauInitiale, DirectionMouvementVertical directionMouvementVertical)
	{
		if ((directionMouvementVertical == DirectionMouvementVertical.VersLeBas) && (positionSurPlateauFinale.getY() < positionSurPlateauInitiale.getY()))
		{
			return 1;
		}
		else if ((directionMouvementVertical == DirectionMouvementVertical.VersLeHaut) && (positionSurPlateauFinale.getY() > positionSurPlateauInitiale.getY()))
		{
			return -1;
		}
		else
		{
			return 0;
		}
	}
}
