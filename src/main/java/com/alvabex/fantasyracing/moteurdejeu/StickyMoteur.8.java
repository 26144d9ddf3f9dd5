package com.alvabex.fantasyracing.moteurdejeu;
import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.interfacesMoteurs.des.TypeDes;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.TypesDeplacement;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ReglesSpeciales;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvement;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvementHorizontal;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvementVertical;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.TypeMouvement;
import com.alvabex.fantasyracing.interfacesMoteurs.sauvegarde.DonneesASauvegarder;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques.DeplacementProvoque;
import com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques.TypesDeplacementsProvoques;
import com.alvabex.fantasyracing.moteurdejeu.exceptions.PartieADemarreeException;
import com.alvabex.fantasyracing.moteurdejeu.gestionnaires.GestionnaireCombat;
import com.alvabex.fantasyracing.moteurdejeu.gestionnaires.GestionnaireObstacles;
import com.alvabex.fantasyracing.moteurdejeu.utils.UtilitaireMouvements;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Classe principale contenant la logique de gestion du jeu.
 *
 */
public class StickyMoteur extends MoteurDeJeu {

    GestionnaireCombat gestionnaireCombat;
    GestionnaireObstacles gestionnaireObstacles;
    StickyPartie stickyPartieCourante;
    private MoteurGraphique moteurGraphique;
    DonneesASauvegarder donneesASauvegarder;


    /**
     * Resolves one provoked move for the given player according to its type. The instructions for
     * the graphics engine go into a separate future result stored through setFuturResultatStepJeu.
     * The returned result only carries the change of interacting player. Every branch records why
     * the engine now waits for the graphics engine.
     */
    @Deprecated
    ResultatStepJeu declencherDeplacementProvoque(Joueur joueurProcessantDeplacement, DeplacementProvoque deplacementProvoque) {
        // This defaults to the moved player. Only the Eclair and Pestiferation branch hands the
        // interaction to the active player.
        Joueur joueurEnInteraction = joueurProcessantDeplacement;
        TypesDeplacementsProvoques typeDeplacement = deplacementProvoque.getTypeDeplacementProvoque();
        int nbCasesFixe = deplacementProvoque.getNbCasesDeplacementFixe();

        ResultatStepJeu resultat = new ResultatStepJeu();
        ResultatStepJeu futurResultat = new ResultatStepJeu();
        // Must run before the switch. The tactical move and the Eclair/Pestiferation branches read
        // this player back with getAndResetJoueurEnCoursDeResolutionDAction, which also clears it.
        // The other branches leave it set.
        setJoueurEnCoursDeResolutionDAction(joueurProcessantDeplacement);

        switch (typeDeplacement) {
            case PriseRaccourci:
                declencherDeplacementRaccourci(futurResultat, joueurProcessantDeplacement);
                break;
            case GrosChoc: {
                // Calcul du nombre de klaxons du joueur
                int nbKlaxons = joueurProcessantDeplacement.compterObjet(stickyPartieCourante, Objet.TypeObjet.Klaxon, true);
                // The second count uses false and gives the horns counted as non-usable. Whether
                // that count is zero is passed as the last argument of demanderChoixKlaxon.
                int nbKlaxonsNonUtilisables = joueurProcessantDeplacement.compterObjet(stickyPartieCourante, Objet.TypeObjet.Klaxon, false);

                futurResultat.infosALogguer = new ArrayList<>();
                // Le joueur a des klaxons, on lui demande s'il veut les utiliser
                if (nbKlaxons > 0) {
                    String infoChoixGrosChoc;
                    if (nbKlaxons == 1) {
                        infoChoixGrosChoc = String.format(moteurGraphique.getResources().getString(
                                joueurProcessantDeplacement.ressourceSelonSexe(R.string.partie_en_cours_gros_choc_subi_avec_1_klaxon_m, R.string.partie_en_cours_gros_choc_subi_avec_1_klaxon_f)),
                                joueurProcessantDeplacement.getNom());
                    } else {
                        infoChoixGrosChoc = String.format(moteurGraphique.getResources().getString(
                                joueurProcessantDeplacement.ressourceSelonSexe(R.string.partie_en_cours_gros_choc_subi_avec_x_klaxons_m, R.string.partie_en_cours_gros_choc_subi_avec_x_klaxons_f)),
                                joueurProcessantDeplacement.getNom(), nbKlaxons);
                    }

                    futurResultat.infosALogguer.add(infoChoixGrosChoc);

                    // The player is first asked whether to spend a horn, so the shock is not
                    // rolled yet. In this branch the pending moves for the player are kept and no
                    // statistics are updated.
                    futurResultat.demanderChoixKlaxon(
                            joueurProcessantDeplacement.getId(),
                            UtilitaireMouvements.calculerIndicationsGrosChoc(this, joueurProcessantDeplacement, getNbLignes(), getNbColonnes()),
                            nbKlaxons, nbKlaxonsNonUtilisables == 0);

                    // Only the id of the stored move is kept in the game, so the shock kind is
                    // recorded beside it. The petit choc branch stores false.
                    stickyPartieCourante.setChocEnAttenteDeKlaxonEstUnGrosChoc(true);
                    // Persister le deplacement provoque dans la box et son id dans stickyPartieCourante
                    long idDeplacement = DeplacementProvoque.getBox().put(new DeplacementProvoque(deplacementProvoque, false));
                    stickyPartieCourante.setIdDeplacementProvoqueEnAttenteDeKlaxon(idDeplacement);
                    stickyPartieCourante.setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ChoixUtilisationKlaxon);
                    // Both branches of each shock case end with break, so GrosChoc never runs into
                    // PetitChoc.
                    break;
                } else {
                    // Pas de klaxons chez le joueur, appliquer directement les effets du gros choc
                    stickyPartieCourante.supprimerDeplacementsProvoquesEnSursisPourJoueur(joueurProcessantDeplacement);
                    declencherGrosChoc(futurResultat, joueurProcessantDeplacement);
                    // Update des statistiques
                    majStatsJoueursInfligeantDeplacementProvoque(joueurProcessantDeplacement, deplacementProvoque);
                    break;
                }
            }
            case PetitChoc: {
                // Calcul du nombre de klaxons du joueur
                int nbKlaxons = joueurProcessantDeplacement.compterObjet(stickyPartieCourante, Objet.TypeObjet.Klaxon, true);
                int nbKlaxonsNonUtilisables = joueurProcessantDeplacement.compterObjet(stickyPartieCourante, Objet.TypeObjet.Klaxon, false);
                futurResultat.infosALogguer = new ArrayList<>();
                // Le joueur a des klaxons, on lui demande s'il veut les utiliser
                if (nbKlaxons > 0) {
                    String infoChoixPetitChoc;
                    if (nbKlaxons == 1) {
                        infoChoixPetitChoc = String.format(moteurGraphique.getResources().getString(
                                joueurProcessantDeplacement.ressourceSelonSexe(R.string.partie_en_cours_petit_choc_subi_avec_1_klaxon_m, R.string.partie_en_cours_petit_choc_subi_avec_1_klaxon_f)),
                                joueurProcessantDeplacement.getNom());
                    } else {
                        infoChoixPetitChoc = String.format(moteurGraphique.getResources().getString(
                                joueurProcessantDeplacement.ressourceSelonSexe(R.string.partie_en_cours_petit_choc_subi_avec_x_klaxons_m, R.string.partie_en_cours_petit_choc_subi_avec_x_klaxons_f)),
                                joueurProcessantDeplacement.getNom(), nbKlaxons);
                    }

                    futurResultat.infosALogguer.add(infoChoixPetitChoc);
                    futurResultat.demanderChoixKlaxon(
                            joueurProcessantDeplacement.getId(),
                            UtilitaireMouvements.calculerIndicationsPetitChoc(this, joueurProcessantDeplacement, getNbLignes(), getNbColonnes()),
                            nbKlaxons, nbKlaxonsNonUtilisables == 0);

                    // This follows the same flow as the big shock. False marks the pending shock
                    // as small.
                    stickyPartieCourante.setChocEnAttenteDeKlaxonEstUnGrosChoc(false);
                    // Persister le deplacement provoque dans la box et son id dans stickyPartieCourante
                    long idDeplacement = DeplacementProvoque.getBox().put(new DeplacementProvoque(deplacementProvoque, false));
                    stickyPartieCourante.setIdDeplacementProvoqueEnAttenteDeKlaxon(idDeplacement);
                    stickyPartieCourante.setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ChoixUtilisationKlaxon);
                    break;
                } else {
                    // Pas de klaxons chez le joueur, appliquer directement les effets du petit choc
                    stickyPartieCourante.supprimerDeplacementsProvoquesEnSursisPourJoueur(joueurProcessantDeplacement);
                    declencherPetitChoc(futurResultat, joueurProcessantDeplacement);
                    // Update des statistiques
                    majStatsJoueursInfligeantDeplacementProvoque(joueurProcessantDeplacement, deplacementProvoque);
                    break;
                }
            }
            case DeplacementTactique: {
                // Le joueur possède un "déplacement tactique" à jouer suite à sa victoire en combat
                // On affiche la selection des cases disponibles sur le plateau
                Joueur joueurEnCoursDeplacementTactique = getAndResetJoueurEnCoursDeResolutionDAction();
                setJoueurEnDeplacement(joueurEnCoursDeplacementTactique, TypesDeplacement.DeplacementTactique);

                ArrayList<CaseSelectionnableInformations> listeCasesAtteignablesDTactique =
                        UtilitaireMouvements.caseAtteignaleSuiteAVictoireEnCombat(
                                getStickyPartieId(), getVersionMoteur(), joueurEnCoursDeplacementTactique,
                                stickyPartieCourante.getPositionsAdversairesJoueur(joueurEnCoursDeplacementTactique),
                                joueurEnCoursDeplacementTactique.getPersonnage(), getNbLignes(), getNbColonnes(),
                                getGestionnaireObstacles()
                        );

                // Message contextuel pour le deplacement tactique
                String messageContextuel = String.format(moteurGraphique.getResources().getString(
                        R.string.partie_en_cours_deplacement_deplacementbonus_victoirecombat), joueurProcessantDeplacement.getNom());
                // On place l'affichage des cases possibles.
                futurResultat.demanderSelectionCases(listeCasesAtteignablesDTactique, joueurProcessantDeplacement.getId());
                futurResultat.infosALogguer = new ArrayList<>();
                futurResultat.infosALogguer.add(messageContextuel);
                stickyPartieCourante.setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_victoireCombat);
                break;
            }
            case AsDuVolant: {
                // Déplacement bonus "As du volant" : lancer d'1D3
                futurResultat.infosALogguer = new ArrayList<>();
                futurResultat.infosALogguer.add(moteurGraphique.getResources().getString(
                        R.string.partie_en_cours_deplacement_deplacementbonus_asduvolant));
                HashMap<TypeDes, Integer> desALancer = new HashMap<>();
                desALancer.put(TypeDes.D3, 1);
                ajouterLancerDeDesAResultatStepJeu(desALancer, joueurProcessantDeplacement, futurResultat);

                stickyPartieCourante.setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_deplacementbonus1D3_asduvolant);
                // Update des statistiques
                majStatsJoueursInfligeantDeplacementProvoque(joueurProcessantDeplacement, deplacementProvoque);
                break;
            }
            case Eclair:
            case Pestiferation: {
                // Eclair ou Pestiferation : déplacement d'un nombre fixe de cases,
                // la case de destination est sélectionnée par le joueur actif
                Joueur joueurEnCoursDeDeplacement = getAndResetJoueurEnCoursDeResolutionDAction();
                // Each provoked move type maps one to one onto the movement type set for the
                // moving player.
                if (typeDeplacement == TypesDeplacementsProvoques.Eclair) {
                    setJoueurEnDeplacement(joueurEnCoursDeDeplacement, TypesDeplacement.Eclair);
                } else {
                    setJoueurEnDeplacement(joueurEnCoursDeDeplacement, TypesDeplacement.Pestiferation);
                }


                // Supprimer l'événement de déplacement provoqué de la sticky partie, puisqu'il va être maintenant traité
                stickyPartieCourante.supprimerDeplacementsProvoquesEnSursisPourJoueur(joueurProcessantDeplacement);

                SPoint positionArrivee = new SPoint(joueurEnCoursDeDeplacement.getPositionSurPlateau());
                // Déplacement de nbCasesFixe cases vers le haut, borné au plateau
                positionArrivee.addY(-nbCasesFixe, 0, getNbLignes() - 1);
                TypeMouvement typeMouvement = TypeMouvement.DeplacementY;
                DirectionMouvement directionMouvement = new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, DirectionMouvementVertical.VersLeHaut);
                // On vérifie si un obstacle sur le parcours modifie la destination
                GestionnaireObstacles.CaseDestinationMvtModifiee caseDestinationModifieeCausePrsOuKbbSurChemin =
                        gestionnaireObstacles.modifierCaseAtteignableSiObstacleSurChemin(joueurEnCoursDeDeplacement, positionArrivee, joueurEnCoursDeDeplacement.getPositionSurPlateau(), directionMouvement, typeMouvement, stickyPartieCourante.getNbLignes(), getNbColonnes());
                // Null means nothing on the path changes the destination. Otherwise both the
                // target and the direction are replaced.
                if (caseDestinationModifieeCausePrsOuKbbSurChemin != null) {
                    // Obstacle sur le parcours, la destination et la direction sont modifiées
                    positionArrivee = caseDestinationModifieeCausePrsOuKbbSurChemin.getNouvelleDestination();
                    directionMouvement = caseDestinationModifieeCausePrsOuKbbSurChemin.getNouvelleDirectionMouvement();
                }
                // La nouvelle position est calculée, on l'envoie au moteurGraphique via la fonction demanderSelectionCases du futurResultat
                CaseSelectionnableInformations uniquePositionDestinationPrsOuECl = new CaseSelectionnableInformations(
                        stickyPartieCourante.getId(),
                        positionArrivee,
                        joueurEnCoursDeDeplacement.getPositionSurPlateau(),
                        directionMouvement,
                        typeMouvement
                );
                String messageDeplacementProvoque;
                if (typeDeplacement == TypesDeplacementsProvoques.Eclair) {
                    int idRessourceAccordeAuSexeJoueur = joueurProcessantDeplacement.ressourceSelonSexe(R.string.partie_en_cours_utilisation_eclair_tour_joueur_m, R.string.partie_en_cours_utilisation_eclair_tour_joueur_f);
                    messageDeplacementProvoque = String.format(moteurGraphique.getResources().getString(
                            idRessourceAccordeAuSexeJoueur, joueurEnCoursDeDeplacement.getNom(), nbCasesFixe));
                    futurResultat.infosALogguer = new ArrayList<>();
                } else {
                    // The inflicting player is looked up from the id stored in the provoked move
                    // and is used for the message. The id must match a player of the game.
                    Joueur joueurProvocateur = stickyPartieCourante.joueurDepuisId(deplacementProvoque.getIdJoueurInfligeant());

                    String joueurInteractionPestiferation = String.format(moteurGraphique.getResources().getString(
                            R.string.partie_en_cours_pestiferation),
                            joueurEnCoursDeDeplacement.getNom(), joueurProvocateur.getNom());

                    futurResultat.infosALogguer = new ArrayList<>();
                    futurResultat.infosALogguer.add(joueurInteractionPestiferation);
                    messageDeplacementProvoque = String.format(moteurGraphique.getResources().getString(
                            R.string.partie_en_cours_pestiferation_2));
                }
                futurResultat.infosALogguer.add(messageDeplacementProvoque);
                // On place l'affichage des cases possibles.
                futurResultat.demanderSelectionCases(uniquePositionDestinationPrsOuECl, getJoueurActif().getId());
                // L'interaction est jouée par le joueur actif pour le joueur déplacé
                futurResultat.interactionJoueePourAdversaire = true;
                futurResultat.setInformationsInteractionJoueePourAdversaire(stickyPartieCourante.getJoueurActif(), joueurEnCoursDeDeplacement);
                // Le joueur actif devient le joueur en interaction
                joueurEnInteraction = stickyPartieCourante.getJoueurActif();

                if (typeDeplacement == TypesDeplacementsProvoques.Eclair) {
                    setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_ImpactEclair);
                } else {
                    setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_Pestiferation);
                }
                // Update des statistiques
                majStatsJoueursInfligeantDeplacementProvoque(joueurProcessantDeplacement, deplacementProvoque);
                break;
            }
        }
        // The future result is stored first, then the interacting player is changed on the
        // returned result, and only then is the game handed to saving. The save therefore includes
        // the wait reason and the pending move id set in the switch.
        setFuturResultatStepJeu(futurResultat);
        resultat = setNouveauJoueurEnInteraction(resultat, joueurEnInteraction);
        donneesASauvegarder.setStickyPartie(stickyPartieCourante);
        return resultat;
    }

    @Deprecated
    ResultatStepJeu declencherCombatSiCaseContientAutreJoueur(Joueur joueurProcessantDeplacement) {
        return gestionnaireCombat.declencherCombatSiCaseContientAutreJoueur(joueurProcessantDeplacement);
    }

    public ResultatStepJeu declencherCombatEntreJoueurs(GestionnaireCombat.InformationsCombat informationsCombat) {
        return gestionnaireCombat.declencherCombatEntreJoueurs(informationsCombat);
    }

    public ResultatStepJeu declencherAttaqueDansLeDos(Joueur attaquanant, Joueur defensant) {
        return gestionnaireCombat.declencherAttaqueDansLeDos(attaquanant, defensant);
    }

    public ResultatStepJeu declencherAttaqueDeMorsure(Joueur attaquanant, Joueur defensant) {
        // Le défenseur n'est plus considéré comme joueur déplacé
        this.stickyPartieCourante.supprimerJoueurDeplace(defensant);
        return gestionnaireCombat.declencherAttaqueDeMorsure(attaquanant, defensant);
    }

    /**
     * Shortcut taken as a provoked move. The dice are rolled now and the result comes back with
     * the ResultatLancerDeDes_Raccourci reason.
     */
    private void declencherDeplacementRaccourci(ResultatStepJeu futurResultatStepJeu, Joueur joueurProcessantDeplacement) {
        // Le joueur possède un "déplacement provoqué" à jouer : une prise de raccourci
        futurResultatStepJeu.infosALogguer = new ArrayList<>();
        int idRessourceAccordeAuSexeJoueur = joueurProcessantDeplacement.ressourceSelonSexe(R.string.partie_en_cours_raccourci_subi_m, R.string.partie_en_cours_raccourci_subi_f);
        String messageDeplacementProvoque = String.format(moteurGraphique.getResources().getString(idRessourceAccordeAuSexeJoueur), joueurProcessantDeplacement.getNom());
        futurResultatStepJeu.infosALogguer.add(messageDeplacementProvoque);

        HashMap<TypeDes, Integer> desALancer = new HashMap<>();
        // La maîtrise des raccourcis donne un D10 supplémentaire
        if (joueurProcessantDeplacement.getPersonnage().getListeReglesSpeciales(this.getVersionMoteur()).contains(ReglesSpeciales.MaitriseDesRaccourcis)) {
            // Two D10 instead of one.
            desALancer.put(TypeDes.D10, 2);
        } else {
            desALancer.put(TypeDes.D10, 1);
        }
        ajouterLancerDeDesAResultatStepJeu(desALancer, joueurProcessantDeplacement, futurResultatStepJeu);

        // The indications are computed from the position held before the dice are rolled.
        futurResultatStepJeu.indicationsChocOuRaccourci = UtilitaireMouvements.calculerIndicationsRaccourci(this, joueurProcessantDeplacement.getPositionSurPlateau(), getNbLignes(), getNbColonnes());
        stickyPartieCourante.setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_Raccourci);
    }

    /**
     * Big shock applied directly: one D10 is rolled, and the result comes back with the
     * ResultatLancerDeDes_GrosChoc reason.
     */
    private void declencherGrosChoc(ResultatStepJeu futurResultatStepJeu, Joueur joueurProcessantDeplacement) {
        // Le joueur subit un "gros choc" : lancer d'1D10
        futurResultatStepJeu.infosALogguer = new ArrayList<>();
        String messageDeplacementProvoque = String.format(moteurGraphique.getResources().getString(R.string.partie_en_cours_gros_choc_subi), joueurProcessantDeplacement.getNom());
        futurResultatStepJeu.infosALogguer.add(messageDeplacementProvoque);

        HashMap<TypeDes, Integer> desALancer = new HashMap<>();
        desALancer.put(TypeDes.D10, 1);
        ajouterLancerDeDesAResultatStepJeu(desALancer, joueurProcessantDeplacement, futurResultatStepJeu);

        futurResultatStepJeu.indicationsChocOuRaccourci = UtilitaireMouvements.calculerIndicationsGrosChoc(this, joueurProcessantDeplacement, getNbLignes(), getNbColonnes());
        stickyPartieCourante.setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_GrosChoc);
    }

    /**
     * Small shock applied directly: one D6 is rolled, and the result comes back with the
     * ResultatLancerDeDes_PetitChoc reason.
     */
    private void declencherPetitChoc(ResultatStepJeu futurResultatStepJeu, Joueur joueurProcessantDeplacement) {
        // Le joueur subit un "petit choc" : lancer d'1D6
        futurResultatStepJeu.infosALogguer = new ArrayList<>();
        String messageDeplacementProvoque = String.format(moteurGraphique.getResources().getString(R.string.partie_en_cours_petit_choc_subi), joueurProcessantDeplacement.getNom());
        futurResultatStepJeu.infosALogguer.add(messageDeplacementProvoque);

        HashMap<TypeDes, Integer> desALancer = new HashMap<>();
        desALancer.put(TypeDes.D6, 1);
        ajouterLancerDeDesAResultatStepJeu(desALancer, joueurProcessantDeplacement, futurResultatStepJeu);

        futurResultatStepJeu.indicationsChocOuRaccourci = UtilitaireMouvements.calculerIndicationsPetitChoc(this, joueurProcessantDeplacement, getNbLignes(), getNbColonnes());
        stickyPartieCourante.setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_PetitChoc);
    }


    // Gestion des interactions jouées par le joueur actif pour un adversaire
    public boolean interactionPeutEtreJoueePourAdversaire(Joueur joueurEnAttenteInteraction, List<Objet.TypeObjet> typeObjetsAverifier) {
        // Returns true only when all of these hold: the game is online, the engine version is at
        // least V23, the option to play provoked moves for opponents is on, the waiting player is
        // neither the active player nor the interacting one, and the player holds none of the
        // listed objects. An empty list skips the object check.
        boolean interactionPeutEtreJouee = true;
        // Uniquement en ligne, à partir de la V23, si l'option est activée et si le joueur n'est ni actif ni en interaction
        if (!stickyPartieCourante.partieEstEnLigne() ||
                getVersionMoteur() < VersionsMoteurDeJeu.VersionsMoteur.V23.getId() ||
                !stickyPartieCourante.isJouerDepProvoquesPourAdversaires() ||
                joueurEnAttenteInteraction.getId() == stickyPartieCourante.getJoueurActif().getId() ||
                joueurEnAttenteInteraction.getId() == stickyPartieCourante.getIdJoueurEnInteraction()
        ) {
            return false;
        }

        // Impossible si le joueur possède l'un des objets passés en paramètre
        for (Objet.TypeObjet typeObjetAVerifier : typeObjetsAverifier) {
            if (joueurEnAttenteInteraction.possedeObjet(this.stickyPartieCourante, typeObjetAVerifier, true)) {
                interactionPeutEtreJouee = false;
                break;
            }
        }
        return interactionPeutEtreJouee;
    }

    /**
     * Hands the opponent's pending interaction to the active player. The opponent result becomes
     * the future result, and the returned result names both the active player and the waiting
     * player.
     */
    public ResultatStepJeu majResultatStepJeuPourInteractionJoueeParAdversaire(ResultatStepJeu resultatActuel, ResultatStepJeu resultatAdversaire, Joueur joueurEnAttenteInteraction) {
        // Les sélections de cases et lancers de dés sont confiés au joueur actif
        resultatAdversaire.setInformationsInteractionJoueePourAdversaire(getJoueurActif(), joueurEnAttenteInteraction);
        resultatAdversaire.interactionJoueePourAdversaire = true;
        // An empty case selection or null dice leave the matching player id unchanged.
        if (!resultatAdversaire.getDemanderSelectionCases().isEmpty()) {
            resultatAdversaire.setIdJoueurSelectionnantCase(getJoueurActif().getId());
        }
        if (resultatAdversaire.desALancer != null) {
            resultatAdversaire.setIdJoueurLancantLesDes(getJoueurActif().getId());
        }

        setFuturResultatStepJeu(resultatAdversaire);
        return setNouveauJoueurEnInteraction(resultatActuel, getJoueurActif(), joueurEnAttenteInteraction);
    }


    // CHANGEMENT DE TOUR
    ResultatStepJeu finDuJoueurActif() {
        // Ends the active player's turn. Nothing is asked of the graphics engine, so the returned
        // result stays empty.
        ResultatStepJeu resultatStepJeu = new ResultatStepJeu();

        // This is captured before incrementerIndexJoueurActif, so the state change and the save
        // both apply to the player who has just played.
        Joueur joueurActif = this.stickyPartieCourante.getJoueurActif();
        joueurActif.setEtatDsLeTour(Joueur.EtatDsLeTour.AJoue);

        stickyPartieCourante.incrementerIndexJoueurActif();

        // On a terminé les actions pour le joueur actif, on sauvegarde la partie et son état
        donneesASauvegarder.setStickyPartie(stickyPartieCourante);
        donneesASauvegarder.ajouterJoueurASauvegarder(joueurActif);
        return resultatStepJeu;
    }

    @Override
    public int numeroDuTour() {
        return this.stickyPartieCourante.getNumeroTourCourant();
    }

    @Override
    protected void ajouterJoueur(Joueur joueur) throws PartieADemarreeException {
        // Players can only join before the game starts. After that PartieADemarreeException is
        // thrown and the player is not added.
        if (partieADemarre()) {
            throw new PartieADemarreeException();
        } else {
            stickyPartieCourante.ajouterJoueur(joueur);
        }
    }
}
