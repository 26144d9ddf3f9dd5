package com.alvabex.fantasyracing.moteurdejeu;
import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.interfacesMoteurs.des.TypeDes;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.TypesDeplacement;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvement;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvementHorizontal;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvementVertical;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.TypeMouvement;
import com.alvabex.fantasyracing.interfacesMoteurs.sauvegarde.DonneesASauvegarder;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques.DeplacementProvoque;
import com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques.TypesDeplacementsProvoques;
import com.alvabex.fantasyracing.moteurdejeu.gestionnaires.GestionnaireObstacles;
import com.alvabex.fantasyracing.moteurdejeu.utils.UtilitaireMouvements;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public class StickyMoteur extends MoteurDeJeu {
    private MoteurGraphique moteurGraphique;

    // Squelette des données à sauvegarder de la partie en cours
    DonneesASauvegarder donneesASauvegarder;

    // Partie à laquelle se réfère ce moteur
    StickyPartie stickyPartieCourante;
    GestionnaireObstacles gestionnaireObstacles;

    // Déclenche un déplacement provoqué pour un joueur (à partir de la version v23) et renvoie le résultat de step du moteur
    ResultatStepJeu declencherDeplacementProvoque_V23Plus(Joueur joueur, DeplacementProvoque deplacementProvoque) {
        TypesDeplacementsProvoques typesDeplacementsProvoques = deplacementProvoque.getTypeDeplacementProvoque();
        // Only the impact branches use this value, as the number of rows to jump and in the
        // lightning message.
        int nbCasesImpact = deplacementProvoque.getNbCasesDeplacementFixe();

        // Résultats de step
        ResultatStepJeu resultatStepJeu = new ResultatStepJeu();
        ResultatStepJeu resultatInteraction = new ResultatStepJeu();

        // Stays false in the AsDuVolant and DeplacementTactique branches and when a klaxon choice
        // is requested, so those cases always go through setNouveauJoueurEnInteraction at the end.
        boolean interactionPeutEtreJoueePourAdversaire = false;
        // Le joueur devant se déplacer devient celui en cours de résolution
        setJoueurEnCoursDeResolutionDAction(joueur);
        // There is no default case; an unlisted type leaves the interaction result empty and the
        // flag false.
        switch (typesDeplacementsProvoques) {
            case SortieTrou: {
                Joueur joueurEnResolution = getAndResetJoueurEnCoursDeResolutionDAction();

                // On détermine la case de recul pour la sortie du trou
                setJoueurEnDeplacement(joueurEnResolution, TypesDeplacement.SortieTrou);
                // The recoil case is searched from the player's current position within the board
                // size.
                CaseSelectionnableInformations infosSelecCaseintoTrou = gestionnaireObstacles.identifierCaseReculPourTrou(joueurEnResolution, joueurEnResolution.getPositionSurPlateau(), getNbLignes(), getNbColonnes());

                resultatInteraction.infosALogguer = new ArrayList<>();
                String messageTrou = getMoteurGraphique().getResources().getString(joueurEnResolution.ressourceSelonSexe(R.string.partie_en_cours_sortie_trou_m, R.string.partie_en_cours_sortie_trou_f));
                resultatInteraction.infosALogguer.add(messageTrou);
                resultatInteraction.setIdJoueurSubissantTrou(joueurEnResolution.getId());
                resultatInteraction.demanderSelectionCases(infosSelecCaseintoTrou, joueurEnResolution.getId());

                interactionPeutEtreJoueePourAdversaire = interactionPeutEtreJoueePourAdversaire(joueurEnResolution, Collections.emptyList());
                // The fall counter is raised when the exit case is requested, before the player
                // has chosen it.
                joueurEnResolution.incrementerNombreChutesTrous();

                setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_ChuteTrou);
                break;
            }
            // The four ice directions share one flow; only the exit case search and the waiting
            // reason depend on the direction.
            case SortieVerglasDroite:
            case SortieVerglasBas:
            case SortieVerglasGauche:
            case SortieVerglasHaut: {
                // La case de sortie du verglas est à sélectionner selon le sens du verglas
                Joueur joueurEnResolution = getAndResetJoueurEnCoursDeResolutionDAction();
                setJoueurEnDeplacement(joueurEnResolution, TypesDeplacement.SortieTrou);
                CaseSelectionnableInformations caseSelectionnableInformations;
                RaisonAttenteRetourMoteurGraphique raisonAttenteRetourMoteurGraphique;

                switch (typesDeplacementsProvoques) {
                    case SortieVerglasBas:
                        caseSelectionnableInformations = gestionnaireObstacles.identifierCaseSortiePourVerglasBas(joueurEnResolution, joueurEnResolution.getPositionSurPlateau(), getNbLignes(), getNbColonnes());
                        raisonAttenteRetourMoteurGraphique = RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_VerglasBas;
                        break;
                    case SortieVerglasDroite:
                        caseSelectionnableInformations = gestionnaireObstacles.identifierCaseSortiePourVerglasDroite(joueurEnResolution, joueurEnResolution.getPositionSurPlateau(), getNbLignes(), getNbColonnes());
                        raisonAttenteRetourMoteurGraphique = RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_VerglasDroite;
                        break;
                    case SortieVerglasGauche:
                        caseSelectionnableInformations = gestionnaireObstacles.identifierCaseSortiePourVerglasGauche(joueurEnResolution, joueurEnResolution.getPositionSurPlateau(), getNbLignes(), getNbColonnes());
                        raisonAttenteRetourMoteurGraphique = RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_VerglasGauche;
                        break;
                    // SortieVerglasHaut is the only value that can reach this default.
                    default:
                        caseSelectionnableInformations = gestionnaireObstacles.identifierCaseSortiePourVerglasHaut(joueurEnResolution, joueurEnResolution.getPositionSurPlateau(), getNbLignes(), getNbColonnes());
                        raisonAttenteRetourMoteurGraphique = RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_VerglasHaut;
                        break;
                }

                resultatInteraction.infosALogguer = new ArrayList<>();
                String messageVerglas = getMoteurGraphique().getResources().getString(R.string.partie_en_cours_sortie_verglas);
                resultatInteraction.infosALogguer.add(messageVerglas);
                resultatInteraction.demanderSelectionCases(caseSelectionnableInformations, joueurEnResolution.getId());

                interactionPeutEtreJoueePourAdversaire = interactionPeutEtreJoueePourAdversaire(joueurEnResolution, Collections.emptyList());
                setRaisonAttenteRetourMoteurGraphique(raisonAttenteRetourMoteurGraphique);
                break;
            }
            case Pestiferation:
            case Eclair:
            case ImpactEtoileDeLancer: {
                Joueur joueurEnResolution = getAndResetJoueurEnCoursDeResolutionDAction();
                if (typesDeplacementsProvoques == TypesDeplacementsProvoques.Eclair) {
                    setJoueurEnDeplacement(joueurEnResolution, TypesDeplacement.Eclair);
                }
                else if (typesDeplacementsProvoques == TypesDeplacementsProvoques.Pestiferation) {
                    setJoueurEnDeplacement(joueurEnResolution, TypesDeplacement.Pestiferation);
                } else {
                    setJoueurEnDeplacement(joueurEnResolution, TypesDeplacement.ImpactEtoileDeLancer);
                }

                // On supprime les déplacements provoqués en sursis pour le joueur s'il y en avait
                stickyPartieCourante.supprimerDeplacementsProvoquesEnSursisPourJoueur(joueur);

                int nbCasesSaut = nbCasesImpact;
                SPoint destination = new SPoint(joueurEnResolution.getPositionSurPlateau());
                // The jump moves toward the top by nbCasesImpact rows, bounded by 0 and
                // getNbLignes() - 1; for example, from row 2 with 5 cases the destination is row
                // 0.
                destination.addY(-nbCasesSaut, 0, getNbLignes() -1);

                TypeMouvement typeMouvement = TypeMouvement.DeplacementY;
                DirectionMouvement directionMouvement = new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, DirectionMouvementVertical.VersLeHaut);

                // On regarde si le saut provoque une collision avec des obstacles
                GestionnaireObstacles.CaseDestinationMvtModifiee caseDestinationMvtModifiee = gestionnaireObstacles.modifierCaseAtteignableSiObstacleSurChemin(joueurEnResolution, destination, joueurEnResolution.getPositionSurPlateau(), directionMouvement, typeMouvement, stickyPartieCourante.getNbLignes(), getNbColonnes());
                // A null result means no obstacle changes the path, so the computed destination
                // and upward direction are kept.
                if (caseDestinationMvtModifiee != null) {
                    destination = caseDestinationMvtModifiee.getNouvelleDestination();
                    directionMouvement = caseDestinationMvtModifiee.getNouvelleDirectionMouvement();
                }

                // The impact offers exactly one selectable case, the possibly obstacle-adjusted
                // destination.
                CaseSelectionnableInformations infosSelecCaseImpact = new CaseSelectionnableInformations(stickyPartieCourante.getId(), destination, joueurEnResolution.getPositionSurPlateau(), directionMouvement, typeMouvement);

                String messageImpact;
                resultatInteraction.infosALogguer = new ArrayList<>();
                if (typesDeplacementsProvoques == TypesDeplacementsProvoques.Eclair) {
                    int ressourceUtilisationEclair = joueur.ressourceSelonSexe(R.string.partie_en_cours_utilisation_eclair_tour_joueur_m, R.string.partie_en_cours_utilisation_eclair_tour_joueur_f);
                    // The lightning message shows the player's name and the number of cases of the
                    // impact.
                    messageImpact = String.format(moteurGraphique.getResources().getString(ressourceUtilisationEclair, joueurEnResolution.getNom(), nbCasesImpact));
                } else if (typesDeplacementsProvoques == TypesDeplacementsProvoques.ImpactEtoileDeLancer) {
                    messageImpact = moteurGraphique.getResources().getString(R.string.partie_en_cours_recul_etoile_de_lancer);
                } else { // Pestiferation
                    // For a pestiferation that is not an infection, two lines are logged: one
                    // naming the inflicting player, then the generic one; an infection logs only
                    // the generic line.
                    if (!deplacementProvoque.isEstUneInfection()) {
                        // The inflicting player is looked up from the id carried by the movement.
                        Joueur joueurInfligeant = stickyPartieCourante.joueurDepuisId(deplacementProvoque.getIdJoueurInfligeant());
                        messageImpact = String.format(moteurGraphique.getResources().getString(R.string.partie_en_cours_pestiferation), joueurEnResolution.getNom(), joueurInfligeant.getNom());
                        resultatInteraction.infosALogguer.add(messageImpact);
                    }
                    messageImpact = String.format(moteurGraphique.getResources().getString(R.string.partie_en_cours_pestiferation_2));
                }
                resultatInteraction.infosALogguer.add(messageImpact);

                // Pour l'impact, seule la case de destination est sélectionnable
                resultatInteraction.demanderSelectionCases(infosSelecCaseImpact, joueur.getId());

                interactionPeutEtreJoueePourAdversaire = interactionPeutEtreJoueePourAdversaire(joueur, Collections.emptyList());

                if (typesDeplacementsProvoques == TypesDeplacementsProvoques.Eclair) {
                    setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_ImpactEclair);
                } else if (typesDeplacementsProvoques == TypesDeplacementsProvoques.ImpactEtoileDeLancer) {
                    setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_ImpactEtoileDeLancer);
                } else { // Pestiferation
                    setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_Pestiferation);
                }
                // Statistics of the inflicting players are updated for the three impact types;
                // DeplacementTactique makes no such update.
                majStatsJoueursInfligeantDeplacementProvoque(joueur, deplacementProvoque);
                break;
            }
            case AsDuVolant:
                    String messageAsDuVolant = moteurGraphique.getResources().getString(R.string.partie_en_cours_deplacement_deplacementbonus_asduvolant);
                    resultatInteraction.infosALogguer = new ArrayList<>();
                    resultatInteraction.infosALogguer.add(messageAsDuVolant);
                    HashMap<TypeDes, Integer> typeDesNbLances = new HashMap<>();
                    typeDesNbLances.put(TypeDes.D3, 1);
                    // A single D3 roll is requested; its result comes back through the graphics
                    // engine under the reason set just below.
                    ajouterLancerDeDesAResultatStepJeu(typeDesNbLances, joueur, resultatInteraction);
                    stickyPartieCourante.setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_deplacementbonus1D3_asduvolant);
                    majStatsJoueursInfligeantDeplacementProvoque(joueur, deplacementProvoque);
                break;

            case DeplacementTactique: {
                Joueur joueurEnResolution = getAndResetJoueurEnCoursDeResolutionDAction();
                setJoueurEnDeplacement(joueurEnResolution, TypesDeplacement.DeplacementTactique);
                // The selectable exit cases take into account the opponents' positions, the
                // character and the obstacles.
                ArrayList<CaseSelectionnableInformations> caseSortieVainqueur = UtilitaireMouvements.caseAtteignaleSuiteAVictoireEnCombat(getStickyPartieId(),
                        getVersionMoteur(), joueurEnResolution,
                        stickyPartieCourante.getPositionsAdversairesJoueur(joueurEnResolution),
                        joueurEnResolution.getPersonnage(), getNbLignes(), getNbColonnes(),
                        getGestionnaireObstacles());

                String messageTactique = String.format(moteurGraphique.getResources().getString(R.string.partie_en_cours_deplacement_deplacementbonus_victoirecombat), joueur.getNom());
                resultatInteraction.demanderSelectionCases(caseSortieVainqueur, joueur.getId());
                resultatInteraction.infosALogguer = new ArrayList<>();
                resultatInteraction.infosALogguer.add(messageTactique);
                stickyPartieCourante.setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_victoireCombat);
                break;
            }

            // Gros choc : le joueur peut s'en protéger avec un klaxon si c'est possible
            case GrosChoc:
                    // The two counts differ only in the last argument passed to compterObjet.
                    int nbKlaxons = joueur.compterObjet(stickyPartieCourante, Objet.TypeObjet.Klaxon, true);
                    int nbKlaxonsRestants = joueur.compterObjet(stickyPartieCourante, Objet.TypeObjet.Klaxon, false);

                    resultatInteraction.infosALogguer = new ArrayList<>();
                    // The klaxon choice is offered only when the player counts at least one klaxon
                    // and the movement allows a shield; otherwise the shock is applied at once
                    // with no question asked.
                    if (nbKlaxons > 0 && deplacementProvoque.isUtilisationBouclierPossible()) {
                        // Le joueur décide (via le moteur graphique) s'il souhaite utiliser le klaxon et, le cas échéant,
                        // en utiliser combien
                        String messageGrosChocAvecKlaxon;
                        // One klaxon uses a singular message; several use a plural message that
                        // also shows the count.
                        if (nbKlaxons == 1) {
                            int ressourceGrosChocKlaxon = joueur.ressourceSelonSexe(R.string.partie_en_cours_gros_choc_subi_avec_1_klaxon_m, R.string.partie_en_cours_gros_choc_subi_avec_1_klaxon_f);
                            messageGrosChocAvecKlaxon = String.format(moteurGraphique.getResources().getString(ressourceGrosChocKlaxon), joueur.getNom());
                        }
                        else {
                            int ressourceGrosChocKlaxon = joueur.ressourceSelonSexe(R.string.partie_en_cours_gros_choc_subi_avec_x_klaxons_m, R.string.partie_en_cours_gros_choc_subi_avec_x_klaxons_f);
                            messageGrosChocAvecKlaxon = String.format(moteurGraphique.getResources().getString(ressourceGrosChocKlaxon), joueur.getNom(), nbKlaxons);
                        }
                        resultatInteraction.infosALogguer.add(messageGrosChocAvecKlaxon);

                        // The choice request carries the shock indications, the number of klaxons
                        // counted, and whether the second count is zero.
                        resultatInteraction.demanderChoixKlaxon(joueur.getId(), UtilitaireMouvements.calculerIndicationsGrosChoc(this, joueur, getNbLignes(), getNbColonnes()), nbKlaxons, nbKlaxonsRestants == 0);
                        // Records which shock is waiting, because both the big and the small shock
                        // share the same klaxon choice reason below.
                        stickyPartieCourante.setChocEnAttenteDeKlaxonEstUnGrosChoc(true);
                        // On enregistre le déplacement provoqué en attente de l'utilisation du ou des klaxons
                        long deplacementProvoqueEnSursis = DeplacementProvoque.getBox().put(new DeplacementProvoque(deplacementProvoque, false));
                        stickyPartieCourante.setIdDeplacementProvoqueEnAttenteDeKlaxon(deplacementProvoqueEnSursis);
                        stickyPartieCourante.setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ChoixUtilisationKlaxon);
                    } else {
                        // Pending movements for this player are cleared before the shock is
                        // applied, so none of them is left waiting after an immediate resolution.
                        stickyPartieCourante.supprimerDeplacementsProvoquesEnSursisPourJoueur(joueur);
                        declencherGrosChoc(resultatInteraction, joueur);
                        majStatsJoueursInfligeantDeplacementProvoque(joueur, deplacementProvoque);
                        // Etoile and Klaxon are the object types passed to the opponent check
                        // after a shock resolved at once.
                        interactionPeutEtreJoueePourAdversaire = interactionPeutEtreJoueePourAdversaire(joueur, Arrays.asList(Objet.TypeObjet.Etoile, Objet.TypeObjet.Klaxon));
                    }
                break;

            // Petit choc : le joueur peut s'en protéger avec un klaxon si c'est possible
            case PetitChoc:
                    int nbKlaxonsJV = joueur.compterObjet(stickyPartieCourante, Objet.TypeObjet.Klaxon, true);
                    int nbKlaxonsRestantsJV = joueur.compterObjet(stickyPartieCourante, Objet.TypeObjet.Klaxon, false);

                    resultatInteraction.infosALogguer = new ArrayList<>();
                    if (nbKlaxonsJV > 0 && deplacementProvoque.isUtilisationBouclierPossible()) {
                        // Le joueur décide (via le moteur graphique) s'il souhaite utiliser le klaxon et, le cas échéant,
                        // en utiliser combien
                        String messagePetitChocAvecKlaxon;
                        if (nbKlaxonsJV == 1) {
                            int ressourcePetitChocKlaxon = joueur.ressourceSelonSexe(R.string.partie_en_cours_petit_choc_subi_avec_1_klaxon_m, R.string.partie_en_cours_petit_choc_subi_avec_1_klaxon_f);
                            messagePetitChocAvecKlaxon = String.format(moteurGraphique.getResources().getString(ressourcePetitChocKlaxon), joueur.getNom());
                        }
                        else {
                            int ressourcePetitChocKlaxon = joueur.ressourceSelonSexe(R.string.partie_en_cours_petit_choc_subi_avec_x_klaxons_m, R.string.partie_en_cours_petit_choc_subi_avec_x_klaxons_f);
                            messagePetitChocAvecKlaxon = String.format(moteurGraphique.getResources().getString(ressourcePetitChocKlaxon), joueur.getNom(), nbKlaxonsJV);
                        }
                        resultatInteraction.infosALogguer.add(messagePetitChocAvecKlaxon);

                        resultatInteraction.demanderChoixKlaxon(joueur.getId(), UtilitaireMouvements.calculerIndicationsPetitChoc(this, joueur, this.getNbLignes(), this.getNbColonnes()), nbKlaxonsJV, nbKlaxonsRestantsJV == 0);
                        stickyPartieCourante.setChocEnAttenteDeKlaxonEstUnGrosChoc(false);

                        // On enregistre le déplacement provoqué en attente de l'utilisation du ou des klaxons
                        long deplacementProvoqueEnSursis = DeplacementProvoque.getBox().put(new DeplacementProvoque(deplacementProvoque, false));
                        stickyPartieCourante.setIdDeplacementProvoqueEnAttenteDeKlaxon(deplacementProvoqueEnSursis);
                        stickyPartieCourante.setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ChoixUtilisationKlaxon);
                    } else {
                        stickyPartieCourante.supprimerDeplacementsProvoquesEnSursisPourJoueur(joueur);
                        declencherPetitChoc(resultatInteraction, joueur);
                        majStatsJoueursInfligeantDeplacementProvoque(joueur, deplacementProvoque);
                        interactionPeutEtreJoueePourAdversaire = interactionPeutEtreJoueePourAdversaire(joueur, Arrays.asList(Objet.TypeObjet.Etoile, Objet.TypeObjet.Klaxon));
                    }
                break;

            case PriseRaccourci:
                declencherDeplacementRaccourci(resultatInteraction, joueur);
                interactionPeutEtreJoueePourAdversaire = interactionPeutEtreJoueePourAdversaire(joueur, Arrays.asList(Objet.TypeObjet.Etoile));
                break;
        }

        // Mémorisation de l'état du résultat en sortie du step
        setFuturResultatStepJeu(resultatInteraction);

        ResultatStepJeu resultat;
        // When the interaction can be played for the opponent, both results are merged for that
        // opponent; otherwise the hand is handed over through the empty step result.
        if (interactionPeutEtreJoueePourAdversaire) {
            resultat = majResultatStepJeuPourInteractionJoueeParAdversaire(resultatStepJeu, resultatInteraction, joueur);
        } else {
           // Sinon, la main passe au joueur/à l'IA
           resultat = setNouveauJoueurEnInteraction(resultatStepJeu, joueur);
        }

        // Saving comes last so the stored game includes every change made above, such as the
        // waiting reason and the id of a movement pending a klaxon.
        donneesASauvegarder.setStickyPartie(stickyPartieCourante);
        return resultat;
    }

}
