package com.alvabex.fantasyracing.moteurdejeu;

import androidx.core.util.Pair;
import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.interfacesMoteurs.des.TypeDes;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.TypesDeplacement;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.sauvegarde.DonneesASauvegarder;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques.DeplacementProvoque;
import com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques.DeplacementsProvoquesJoueur;
import com.alvabex.fantasyracing.moteurdejeu.gestionnaires.GestionnaireCombat;
import com.alvabex.fantasyracing.moteurdejeu.gestionnaires.GestionnaireFinDeDeplacement;
import com.alvabex.fantasyracing.moteurdejeu.gestionnaires.GestionnaireResultatLancerDes;
import com.alvabex.fantasyracing.moteurdejeu.gestionnaires.GestionnaireResultatSelectionCase;
import com.alvabex.fantasyracing.moteurdejeu.gestionnaires.GestionnaireUtilisationObjet;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.lanceurdes.ResultatDe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Game engine side of each interaction with the graphical engine. Every callback below turns the
 * user's answer or an animation end into a ResultatStepJeu and stores it on stickyPartieCourante
 * as the next step to play.
 */
public class StickyMoteur extends MoteurDeJeu {

    //region Attributs
    private static final String LOG_TAG;
    private MoteurGraphique moteurGraphique;
    StickyPartie stickyPartieCourante;
    DonneesASauvegarder donneesASauvegarder;
    //endregion

    //region Gestionnaires
    GestionnaireResultatLancerDes gestionnaireResultatLancerDes;
    GestionnaireResultatSelectionCase gestionnaireResultatSelectionCase;
    GestionnaireFinDeDeplacement gestionnaireFinDeDeplacement;
    GestionnaireUtilisationObjet gestionnaireUtilisationObjet;
    //endregion

    //region Enums
    public enum RaisonSelectionCaseDurantPhaseAction {
        /**
         * Passed to surSelectionCaseDurantPhaseAction so a single selection handler can tell a
         * speed move from a move paid with pieces.
         */
        ActionDeplacement,
        ActionPiece
    }
    //endregion

    //region Attributs privés

    boolean enAttenteResultatInteraction = false;

    //endregion Attributs privés



    //region Gestion des résultats d'interaction

    @Override
    public void surResultatDes(Map<TypeDes, List<ResultatDe>> listeLancersDesAAfficher) {
        // Fallback order: the player resolving an action, else the player currently moving, else
        // the active player. The "not reset" getter leaves the resolving player set for whatever
        // runs after the dice.
        Joueur joueurResolutionEffets = getAndNotResetJoueurEnCoursDeResolutionDAction();
        if (joueurResolutionEffets == null) {
            joueurResolutionEffets = getJoueurEnDeplacement();
            if (joueurResolutionEffets == null) {
                joueurResolutionEffets = stickyPartieCourante.getJoueurActif();
            }
        }

        // Chaque résultat de dé modifié correspond à une étoile utilisée.
        int nombreEtoiles = 0;
        // Grouped by die type, each pair is (original result, modified result). Two stars on the
        // same die type give one list with two pairs.
        Map<TypeDes, ArrayList<Pair<Integer, Integer>>> listeModificationsEtoiles = new HashMap<>();
        for (TypeDes de : listeLancersDesAAfficher.keySet()) {
            for (ResultatDe resultatDe : listeLancersDesAAfficher.get(de)) {
                if (resultatDe.isResultatEstModifie()) {
                    nombreEtoiles++;
                    if (listeModificationsEtoiles.containsKey(de)) {
                        listeModificationsEtoiles
                                .get(de)
                                .add(new Pair<>(resultatDe.getResultatOrigine(), resultatDe.getResultat()));
                    } else {
                        ArrayList<Pair<Integer, Integer>> listeIntermediaire = new ArrayList<>();
                        listeIntermediaire.add(new Pair<>(resultatDe.getResultatOrigine(), resultatDe.getResultat()));
                        listeModificationsEtoiles.put(de, listeIntermediaire);
                    }
                }
            }
        }
        List<String> infosGestionEtoiles = new ArrayList<>();
        if (nombreEtoiles > 0) {
            // On met à jour le supply de Joueur, sa sauvegarde...
            joueurResolutionEffets.retirerPlusieursObjetsSuiteAUtilisation(stickyPartieCourante,
                    Objet.TypeObjet.Etoile,
                    nombreEtoiles,
                    numeroDuTour(),
                    joueurResolutionEffets.getId());
            // Saved only when at least one star was spent. With no modified die the supply is left
            // untouched.
            donneesASauvegarder.ajouterJoueurASauvegarder(joueurResolutionEffets);
            // Gestion des logs de l'utilisation de l'objet.
            String details = "";
            if (nombreEtoiles == 1) {
                String ressourceStringAGetterUnClone = moteurGraphique.getResources().getString(R.string.partie_en_cours_utilisation_1_etoile);
                StringBuilder Ssb = new StringBuilder();
                for (TypeDes de : listeModificationsEtoiles.keySet()) {
                    String nomDe = de.getNom();
                    // With exactly one star the map holds one type with one pair, so this loop
                    // writes details once.
                    int dJ1 = listeModificationsEtoiles.get(de).get(0).first;
                    int dJ2 = listeModificationsEtoiles.get(de).get(0).second;
                    details = String.format(moteurGraphique.getResources().getString(R.string.partie_en_cours_utilisation_etoile_details_modif), dJ1, dJ2, nomDe);
                }
                Ssb.append(String.format(ressourceStringAGetterUnClone, joueurResolutionEffets.getNom(), details));
                infosGestionEtoiles.add(Ssb.toString());
            } else if (nombreEtoiles > 1) {
                String ressourceStringAGetterUnClone = moteurGraphique.getResources().getString(R.string.partie_en_cours_utilisation_X_etoiles);
                for (TypeDes de : listeModificationsEtoiles.keySet()) {
                    String nomDe = de.getNom();
                    for (Pair<Integer, Integer> pairOrigineANouveau : listeModificationsEtoiles.get(de)) {
                        int dJ1 = pairOrigineANouveau.first;
                        int dJ2 = pairOrigineANouveau.second;
                        String detailActuel = String.format(moteurGraphique.getResources().getString(R.string.partie_en_cours_utilisation_etoile_details_modif), dJ1, dJ2, nomDe);
                        details = details + detailActuel + ", ";
                    }
                }
                // Only reached with two or more modifications, so details always ends with ", "
                // here. For example "a, b, " becomes "a, b".
                details = details.substring(0, details.length() - 2); // On retire la virgule et l'espace à la fin, dus au traitement dans la boucle for ci dessus.
                infosGestionEtoiles.add(String.format(ressourceStringAGetterUnClone, joueurResolutionEffets.getNom(), nombreEtoiles, details));
                infosGestionEtoiles.add(moteurGraphique.getResources().getString(R.string.partie_en_cours_utilisation_X_etoiles_bob));
            }
        }
        ResultatStepJeu resultatDes = gestionnaireResultatLancerDes.surResultatDes(listeLancersDesAAfficher, stickyPartieCourante.getRaisonAttenteRetourMoteurGraphique());

        // Inserted at index 0 so the star messages come before the dice handler's own messages.
        // This assumes the handler returns a non-null infosALogguer.
        resultatDes.infosALogguer.addAll(0, infosGestionEtoiles);

        // Same ending as every interaction callback. The lock on the next result is lifted only
        // for this one write and restored at once, so keep the three calls together and in this
        // order.
        enAttenteResultatInteraction = false;
        stickyPartieCourante.setProchainResultatStepJeuVerouille(false);
        stickyPartieCourante.setProchainResultatStepJeu(resultatDes);
        stickyPartieCourante.setProchainResultatStepJeuVerouille(true);
    }


    @Override
    public void surActionDeplacement(CaseSelectionnableInformations caseSelectionnee) {
        // On sauvegarde que le joueur va se déplacer.
        setJoueurEnDeplacement(stickyPartieCourante.getJoueurActif(), TypesDeplacement.Vitesse);
        // On indique que la phase action est passée (vu que c'est un déplacement)
        stickyPartieCourante.phaseActionDeplacementAEteEffectue();

        // The moving player and the spent action phase are recorded before the handler runs, so
        // the handler already sees them.
        ResultatStepJeu resultat = gestionnaireResultatSelectionCase.surSelectionCaseDurantPhaseAction(caseSelectionnee, RaisonSelectionCaseDurantPhaseAction.ActionDeplacement, stickyPartieCourante.getRaisonAttenteRetourMoteurGraphique());
        enAttenteResultatInteraction = false;
        stickyPartieCourante.setProchainResultatStepJeuVerouille(false);
        stickyPartieCourante.setProchainResultatStepJeu(resultat);
        stickyPartieCourante.setProchainResultatStepJeuVerouille(true);

    }

    @Override
    public void surActionPiece(CaseSelectionnableInformations caseSelectionnee) {
        // On sauvegarde que le joueur va se déplacer.
        setJoueurEnDeplacement(stickyPartieCourante.getJoueurActif(), TypesDeplacement.ActionPieces);
        // On récupère l'objet nécessaire (type et quantité) pour le retirer au joueur après la sélection de la case.
        Pair<Objet.TypeObjet, Integer> objetNecessaire = caseSelectionnee.getObjetNecessaire();

        // On indique que la phase action est passée
        stickyPartieCourante.phaseActionPiecesOntEteUtilisees();
        ResultatStepJeu resultat = gestionnaireResultatSelectionCase.surSelectionCaseDurantPhaseAction(caseSelectionnee, RaisonSelectionCaseDurantPhaseAction.ActionPiece, stickyPartieCourante.getRaisonAttenteRetourMoteurGraphique());
        stickyPartieCourante.getJoueurActif().retirerPlusieursObjetsSuiteAUtilisation( stickyPartieCourante, objetNecessaire.first, objetNecessaire.second, numeroDuTour(), stickyPartieCourante.getJoueurActif().getId());

        enAttenteResultatInteraction = false;
        stickyPartieCourante.setProchainResultatStepJeuVerouille(false);
        stickyPartieCourante.setProchainResultatStepJeu(resultat);
        stickyPartieCourante.setProchainResultatStepJeuVerouille(true);

        // The active player is queued for saving after the pieces have been removed, so the saved
        // state includes the reduced supply.
        donneesASauvegarder.ajouterJoueurASauvegarder(stickyPartieCourante.getJoueurActif());
    }

    @Override
    public void surResultatSelectionCase(CaseSelectionnableInformations caseSelectionnee) {
        ResultatStepJeu resultat = gestionnaireResultatSelectionCase.surSelectionCase(caseSelectionnee, stickyPartieCourante.getRaisonAttenteRetourMoteurGraphique());
        enAttenteResultatInteraction = false;
        stickyPartieCourante.setProchainResultatStepJeuVerouille(false);
        stickyPartieCourante.setProchainResultatStepJeu(resultat);
        stickyPartieCourante.setProchainResultatStepJeuVerouille(true);
    }

    @Override
    public void surResultatSelectionChemin(List<SPoint> chemin) {
        // Two results are built. This one, centred on the player, is played right away. The one
        // below is kept as the future step, played once the object has travelled the path.
        ResultatStepJeu resultatFinMouvement = new ResultatStepJeu();
        // On vérifie qu'on est bien en attente de la sélection d'un chemin pour l'utilisation d'un objet.
        if (stickyPartieCourante.getRaisonAttenteRetourMoteurGraphique() == RaisonAttenteRetourMoteurGraphique.ResultatSelectionChemin_UtilisationObjet) {

            final Joueur joueurCourant = stickyPartieCourante.getJoueurActif();
            resultatFinMouvement.centrerCameraSurSticky = joueurCourant.getPositionSurPlateau();

            // On ajoute l'objet à animer sur chemin.
            ResultatStepJeu resultat = new ResultatStepJeu();
            resultat.cheminAnimationObjet = new ArrayList<>();
            resultat.cheminAnimationObjet.addAll(chemin);
            // On indique l'origine du déplacement.
            resultat.setOrigineSelectionChemin(joueurCourant.getPositionSurPlateau());
            resultat.objetAAnimerSurChemin = gestionnaireUtilisationObjet.getObjetEnCoursDUtilisation();
            resultat.nouveauJoueurEnInteraction.setTarget(joueurCourant);
            setFuturResultatStepJeu(resultat);
            // On transmet le chemin sélectionné, puis on attend la fin du déplacement de l'objet.
            gestionnaireUtilisationObjet.setCheminSelectionne(chemin);
            // From now on the engine waits for surFinDeDeplacementObjet.
            setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.FinDeDeplacementObjet);
        } else {
            // Thrown before the waiting flag and the next result are touched, so a call outside
            // path selection changes no state.
            throw new RuntimeException("surResultatSelectionChemin alors que nous n'etions pas en attente (" + stickyPartieCourante.getRaisonAttenteRetourMoteurGraphique() +")");
        }

        enAttenteResultatInteraction = false;
        stickyPartieCourante.setProchainResultatStepJeuVerouille(false);
        stickyPartieCourante.setProchainResultatStepJeu(resultatFinMouvement);
        stickyPartieCourante.setProchainResultatStepJeuVerouille(true);
    }

    @Override
    public void surActionObjetActif(Objet.TypeObjet objetActif, long idJoueurActuel) {
        Joueur joueurCourant = stickyPartieCourante.getJoueurActif();

        // Using an object spends the action phase unless this character uses this object for free
        // under the current engine version.
        if (! joueurCourant.getPersonnage().objetActifSUtiliseGratuitement(getVersionMoteur(), objetActif)) {
            // On indique que l'action a été effectuée.
            stickyPartieCourante.phaseActionObjetAEteUtilise();
        }
        if (idJoueurActuel == joueurCourant.getId()) {
            joueurCourant.retirerObjetSuiteAUtilisation(stickyPartieCourante, objetActif, numeroDuTour(), joueurCourant.getId());
        } else {
            // L'objet est détenu par un autre joueur : on le lui retire, au nom du joueur courant.
            Joueur joueurImmobilisePar = stickyPartieCourante.joueurDepuisId(idJoueurActuel);
            // The object is removed from the player holding it, but the use is recorded in the
            // current player's name. Both players are queued for saving.
            joueurImmobilisePar.retirerObjetSuiteAUtilisation(stickyPartieCourante, objetActif, numeroDuTour(), joueurCourant.getId());
            donneesASauvegarder.ajouterJoueurASauvegarder(joueurImmobilisePar);
        }
        ResultatStepJeu resultat = gestionnaireUtilisationObjet.demarrerUtilisationObjet(joueurCourant, objetActif);
        enAttenteResultatInteraction = false;
        stickyPartieCourante.setProchainResultatStepJeuVerouille(false);
        stickyPartieCourante.setProchainResultatStepJeu(resultat);
        stickyPartieCourante.setProchainResultatStepJeuVerouille(true);
        // The current player is saved in every case.
        donneesASauvegarder.ajouterJoueurASauvegarder(joueurCourant);
    }

    @Override
    public void surActionNeRienFaire() {
        stickyPartieCourante.phaseActionNeRienFaireAEteChoici();

        ResultatStepJeu result = new ResultatStepJeu();

        StringBuilder sb = null;
        // Message indiquant qu'aucune action n'a été choisie.
        int idMsg = stickyPartieCourante.getJoueurActif().ressourceSelonSexe( R.string.partie_en_cours_phase_action_aucune_action_m, R.string.partie_en_cours_phase_action_aucune_action_f);
        sb = new StringBuilder();
        sb.append(moteurGraphique.getResources().getString(idMsg));
        result.infosALogguer = new ArrayList<>();
        result.infosALogguer.add(sb.toString());

        enAttenteResultatInteraction = false;
        stickyPartieCourante.setProchainResultatStepJeuVerouille(false);
        stickyPartieCourante.setProchainResultatStepJeu(result);
        stickyPartieCourante.setProchainResultatStepJeuVerouille(true);

    }

    /**
     * Vérifie s'il y a déclenchement d'un combat, et déclenche le cas échéant le combat dans la foulée.
     * @param joueurDeplace Joueur devant vérifier si un combat doit se déclencher.
     * @return Un ResultatStepJeu s'il y a combat, nul sinon.
     */
    public ResultatStepJeu verifierDeclenchementCombat(Joueur joueurDeplace) {
        ResultatStepJeu resultat = null;
        List<Joueur> joueursEnCollisionAvecJoueurDeplace = getAutresJoueursSurCase(joueurDeplace);
        // Only the first other player on the cell is considered.
        if (joueursEnCollisionAvecJoueurDeplace.size() > 0 ) {
            Joueur joueurPresent = joueursEnCollisionAvecJoueurDeplace.get(0);
            DeplacementsProvoquesJoueur deplacementsProvoques = stickyPartieCourante.getDeplacementsProvoquesPourJoueur(joueurPresent);
            // A combat starts only if that player has not moved and has no provoked moves pending.
            // Otherwise null is returned and the caller keeps its own result.
            if (!( stickyPartieCourante.joueurSEstDeplace(joueurPresent) || deplacementsProvoques != null )) {
                GestionnaireCombat.InformationsCombat infosCombat = GestionnaireCombat.determinerAttaquantDefenseur(getVersionMoteur(), joueurDeplace, joueurPresent);
                resultat = declencherCombatEntreJoueurs(infosCombat);
                resultat.infosALogguer = new ArrayList<>();
            }
        }
        return resultat;
    }

    @Override
    public void surChoixUtilisationKlaxon(boolean cliqueUtilisation) {
        ResultatStepJeu resultat = new ResultatStepJeu();
        resultat.infosALogguer = new ArrayList<>();
        // Reset here. The refusal branch sets the player again so that the later move applies to
        // them.
        Joueur joueurResolution = getAndResetJoueurEnCoursDeResolutionDAction();

        DeplacementProvoque deplacementProvoqueConcerne = DeplacementProvoque.getBox().get(stickyPartieCourante.getIdDeplacementProvoqueEnAttenteDeKlaxon());
        // On ajoute, dans tous les cas, le dep pro à la liste des dep pro supprimés.
        DonneesASauvegarder.getInstance().ajouterDeplacementProvoqueSupprime(deplacementProvoqueConcerne);
        StickyApp.logLocalEtFirebase(LOG_TAG,
                "StickyMoteur - ",
                "surChoixUtilisationKlaxon ("
                        + cliqueUtilisation
                        + "), recup DepPro en attente d'id "
                        +  stickyPartieCourante.getIdDeplacementProvoqueEnAttenteDeKlaxon()
                        + ". DepProv : "
                        + (deplacementProvoqueConcerne != null ? deplacementProvoqueConcerne.toString() : "null !")
        );
        if (cliqueUtilisation) {
            // On indique qu'il a utilisé son klaxon (dans sa classe) et que sa sauvegarde a été modifiée.
            joueurResolution.retirerObjetSuiteAUtilisation(stickyPartieCourante, Objet.TypeObjet.Klaxon, numeroDuTour(), joueurResolution.getId());
            donneesASauvegarder.ajouterJoueurASauvegarder(joueurResolution);

            // On régénère tous les dep pro sursis, s'il y en avait.
            boolean deplacementsProvoquesSconserves = stickyPartieCourante.retablirDeplacementsProvoquesEnSursisPourJoueur(joueurResolution);
            // From V37 on, the obstacle on the player's cell is handled first. A combat result, if
            // there is one, then replaces it.
            if (getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V37.getId()) {
                // On vérifie d'abord l'obstacle, puis le combat.
                ResultatStepJeu resultatDefenseur = getGestionnaireObstacles().traiterObstacleSurCaseJoueur_V23Plus(joueurResolution.getPositionSurPlateau(), joueurResolution);
                resultat = resultatDefenseur != null ? resultatDefenseur : resultat;
            }
            // On log
            String strLog = (deplacementsProvoquesSconserves)
                    ? moteurGraphique.getResources().getString(joueurResolution.ressourceSelonSexe(R.string.partie_en_cours_klaxon_utilise_dep_bonus_conserve_m, R.string.partie_en_cours_klaxon_utilise_dep_bonus_conserve_m))
                    : moteurGraphique.getResources().getString(joueurResolution.ressourceSelonSexe(R.string.partie_en_cours_klaxon_utilise_m, R.string.partie_en_cours_klaxon_utilise_f));
            ResultatStepJeu resultatCombats = verifierDeclenchementCombat(joueurResolution);
            resultat = (resultatCombats != null) ? resultatCombats : resultat;
            // Index 0 puts the horn message before any obstacle or combat messages.
            resultat.infosALogguer.add(0, strLog);
            resultat.effacerIndicationChocOuRaccourci = true;
        } else {
            // On indique que c'est le joueur concerné qu'il faudra déplacer une fois son trajet connu.
            setJoueurEnCoursDeResolutionDAction(joueurResolution);
            // On supprime les dep pro sursis du joueur.
            boolean deplacementsProvoquesSursis = stickyPartieCourante.supprimerDeplacementsProvoquesEnSursisPourJoueur(joueurResolution);
            // On log
            String strLog = (deplacementsProvoquesSursis)
                    ? moteurGraphique.getResources().getString(joueurResolution.ressourceSelonSexe(R.string.partie_en_cours_klaxon_non_utilise_dep_bonus_perdus_m, R.string.partie_en_cours_klaxon_non_utilise_dep_bonus_perdus_f))
                    : moteurGraphique.getResources().getString(joueurResolution.ressourceSelonSexe(R.string.partie_en_cours_klaxon_non_utilise_m, R.string.partie_en_cours_klaxon_non_utilise_f));
            // The shock size was chosen when the horn prompt was opened.
            if (stickyPartieCourante.isChocEnAttenteDeKlaxonEstUnGrosChoc()) {
                declencherGrosChoc(resultat, joueurResolution);
            } else {
                declencherPetitChoc(resultat, joueurResolution);
            }
            resultat.infosALogguer.add(0, strLog);

            majStatsJoueursInfligeantDeplacementProvoque(joueurResolution, deplacementProvoqueConcerne);
            // Cleared only on the refusal branch.
            stickyPartieCourante.setIdDeplacementProvoqueEnAttenteDeKlaxon(0L);
        }

        enAttenteResultatInteraction = false;
        stickyPartieCourante.setProchainResultatStepJeuVerouille(false);
        stickyPartieCourante.setProchainResultatStepJeu(resultat);
        stickyPartieCourante.setProchainResultatStepJeuVerouille(true);
    }

    @Override
    public void surFinDeDeplacementJoueur() {
        // The end-of-move callbacks do not change enAttenteResultatInteraction.
        ResultatStepJeu resultat = gestionnaireFinDeDeplacement.surFinDeDeplacement(stickyPartieCourante.getRaisonAttenteRetourMoteurGraphique());
        stickyPartieCourante.setProchainResultatStepJeuVerouille(false);
        stickyPartieCourante.setProchainResultatStepJeu(resultat);
        stickyPartieCourante.setProchainResultatStepJeuVerouille(true);
    }

    @Override
    public void surFinDeDeplacementObjet() {
        ResultatStepJeu resultat = gestionnaireUtilisationObjet.surFinAnimationObjet(stickyPartieCourante.getRaisonAttenteRetourMoteurGraphique());
        stickyPartieCourante.setProchainResultatStepJeuVerouille(false);
        stickyPartieCourante.setProchainResultatStepJeu(resultat);
        stickyPartieCourante.setProchainResultatStepJeuVerouille(true);
    }

    @Override
    protected void surFinAnimationChocs() {
        gestionnaireUtilisationObjet.surFinAnimationChoc(stickyPartieCourante.getRaisonAttenteRetourMoteurGraphique(), stickyPartieCourante.getListeIdsJoueursEnAttenteChoc());
        // Emptied only after the handler has read the list, so every waiting player is handled
        // once. The next result is an empty step.
        stickyPartieCourante.viderListeIdsJoueursEnAttenteChoc();
        stickyPartieCourante.setProchainResultatStepJeuVerouille(false);
        stickyPartieCourante.setProchainResultatStepJeu(new ResultatStepJeu());
        stickyPartieCourante.setProchainResultatStepJeuVerouille(true);

    }


    //end region

    public Joueur joueurDepuisId(long id) {
        return stickyPartieCourante.joueurDepuisId(id);
    }
}
