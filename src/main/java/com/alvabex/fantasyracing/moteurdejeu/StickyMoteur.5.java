package com.alvabex.fantasyracing.moteurdejeu;

import androidx.core.util.Pair;
import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.interfacesMoteurs.chocs.TypeAnimationChoc;
import com.alvabex.fantasyracing.interfacesMoteurs.des.TypeDes;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.TypeObstacle;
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
import com.alvabex.fantasyracing.moteurdejeu.gestionnaires.GestionnaireObstacles;
import com.alvabex.fantasyracing.moteurdejeu.gestionnaires.GestionnaireUtilisationObjet;
import com.alvabex.fantasyracing.moteurdejeu.utils.PhaseActionUtilitaire;
import com.alvabex.fantasyracing.moteurdejeu.utils.UtilitaireMouvements;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Moteur de jeu de la partie en cours.
 */
public class StickyMoteur extends MoteurDeJeu {

    private static final String LOG_TAG;

    StickyPartie stickyPartieCourante;

    GestionnaireObstacles gestionnaireObstacles;
    GestionnaireUtilisationObjet gestionnaireUtilisationObjet;

    private MoteurGraphique moteurGraphique;

    /**
     * Retourner le nombre et le type de D à lancer en début de phase de déplacement.
     */
    public List<Pair<TypeDes, Integer>> desALancerPourDeplacement(ResultatStepJeu resultatStepJeuAAlimenter) {
        List<Pair<TypeDes, Integer>> listeDes = new ArrayList<>();

        //valeur pour le D
        int valeurDe = 2;
        if (getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V39.getId()) {
            //jusqu'à la V39, un sticky rapide a une valeur de 3
            if (stickyPartieCourante.getJoueurActif().getPersonnage().getListeReglesSpeciales(getVersionMoteur()).contains(ReglesSpeciales.Rapide)) {
                valeurDe = 3;
            }
        }

        String messageJoueurEmpoisonne = null;
        //si le joueur est empoisonné : valeur diminuée de 1, avec un minimum de 1
        if (stickyPartieCourante.getJoueurActif().estEmpoisonne()) {
            // Poison lowers the die value by one, with a floor of 1. A normal sticky goes from 2
            // to 1; a rapide sticky up to V39 goes from 3 to 2.
            valeurDe--;
            valeurDe = Math.max(1, valeurDe);

            int idRessourcePourLog = stickyPartieCourante.getJoueurActif().ressourceSelonSexe(
                    R.string.partie_en_cours_deplacement_joueur_empoisonne_m,
                    R.string.partie_en_cours_deplacement_joueur_empoisonne_f
            );

            // The message is built before the poison is reduced, and it is logged only if a result
            // object was passed in.
            messageJoueurEmpoisonne = String.format(
                    moteurGraphique.getResources().getString(idRessourcePourLog),
                    stickyPartieCourante.getJoueurActif().getNom()
            );

            //réduire l'empoisonnement du joueur
            stickyPartieCourante.getJoueurActif().reduireEmpoisonnement();
        }

        //sticky bébé selon le tour :
        //total % 4 = 1 boit
        //total % 4 = 2 gaspillage crottes
        //total % 4 = 3 dort
        //total % 4 = 0 pleure
        //jusqu'à la V40, le biberon de bière du bébé est traité ici (ensuite en phase de pré-déplacement)
        if (getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V40.getId()
                && stickyPartieCourante.getJoueurActif().getPersonnage().getListeReglesSpeciales(getVersionMoteur()).contains(ReglesSpeciales.Bebe)
                && stickyPartieCourante.getNumeroTourCourant() % 4 == 1) {
            // The baby turn cycle is numeroTourCourant % 4. For example, turn 5 gives 1, so the
            // baby drinks. Beer is handled here only up to V40; from V41 it moves to
            // jouerPrePhaseDeDeplacement, and the two version bounds do not overlap.
            if (resultatStepJeuAAlimenter != null) {
                if (resultatStepJeuAAlimenter.infosALogguer == null) {
                    resultatStepJeuAAlimenter.infosALogguer = new ArrayList<>();
                }
                resultatStepJeuAAlimenter.infosALogguer.add(
                        moteurGraphique.getResources().getString(
                                R.string.partie_en_cours_deplacement_bebe_boit_biere
                        )
                );
                resultatStepJeuAAlimenter.infosALogguer.add(
                        moteurGraphique.getResources().getString(
                                R.string.partie_en_cours_deplacement_bebe_boit_biere_2
                        )
                );

                //si joueur également empoisonné, écrire à la suite de ca
                if (messageJoueurEmpoisonne != null) {
                    resultatStepJeuAAlimenter.infosALogguer.add(messageJoueurEmpoisonne);
                }

            }
            // Beer swaps the die type only. The value computed above, including the poison
            // penalty, is kept.
            listeDes.add(new Pair<TypeDes, Integer>(TypeDes.D6BIERE, valeurDe));
        } else {
            listeDes.add(new Pair<TypeDes, Integer>(TypeDes.D6, valeurDe));
        }

        //à partir de la V40, un sticky rapide lance en plus le D rapide
        if (getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V40.getId()
                && stickyPartieCourante.getJoueurActif().getPersonnage().getListeReglesSpeciales(getVersionMoteur()).contains(ReglesSpeciales.Rapide)) {
            listeDes.add(new Pair<TypeDes, Integer>(TypeDes.DRAPIDE, 1));
        }

        //on enregistre le message qui va informer du déplacement du joueur empoisonné
        if (resultatStepJeuAAlimenter != null && messageJoueurEmpoisonne != null) {
            if (resultatStepJeuAAlimenter.infosALogguer == null) {
                resultatStepJeuAAlimenter.infosALogguer = new ArrayList<>();
            }
            resultatStepJeuAAlimenter.infosALogguer.add(messageJoueurEmpoisonne);
        }

        // The list holds one main die (D6 or D6BIERE) first, then DRAPIDE if it applies. Every
        // entry has a distinct die type.
        return listeDes;
    }


    ResultatStepJeu jouerPrePhaseDeDeplacement() {
        // Every pre-phase starts by clearing the obstacle cells each player has suffered. This
        // keeps one phase's hits from carrying into the next.
        resetCasesObstaclesSubiesParJoueurs();

        ResultatStepJeu resultatStepJeuPrePhaseDemarragePourCameraBebe = new ResultatStepJeu();
        //à partir de la V41, si le joueur actif est bébé et que c'est son tour de boire, il boit sa bière
        Joueur joueurActif = stickyPartieCourante.getJoueurActif();
        // From V41 the baby's beer turn is resolved here as a cell choice. Before V41 it only
        // changed the die type in desALancerPourDeplacement.
        if (getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V41.getId()
                && joueurActif.getPersonnage().getListeReglesSpeciales(getVersionMoteur()).contains(ReglesSpeciales.Bebe)
                && stickyPartieCourante.getNumeroTourCourant() % 4 == 1) {

            //déclenche une demande de sélection de case pour le déplacement
            List<CaseSelectionnableInformations> casesPourBiberonBiere = new ArrayList<>();

            // The baby's current cell is always offered first, so it can stay where it is.
            CaseSelectionnableInformations informationsCaseSelectionnableAvecAvanceeNulle = new CaseSelectionnableInformations(
                    getStickyPartieId(),
                    joueurActif.getPositionSurPlateau(),
                    joueurActif.getPositionSurPlateau(),
                    new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, DirectionMouvementVertical.PasDeMouvement),
                    TypeMouvement.DeplacementsSimultanes
            );
            casesPourBiberonBiere.add(informationsCaseSelectionnableAvecAvanceeNulle);

            //cases possibles en avancée de 1 et de 2 en ligne droite vers le bas
            for (int avancee = 1; avancee < 3; avancee++) {
                CaseSelectionnableInformations informationsAvancee = UtilitaireMouvements.casesAtteignalesEnLigneDroiteVerticaleBas(
                        getStickyPartieId(),
                        joueurActif,
                        avancee,
                        getNbLignes(),
                        getNbColonnes(),
                        gestionnaireObstacles
                );
                if (! casesPourBiberonBiere.contains(informationsAvancee)) {
                    casesPourBiberonBiere.add(informationsAvancee);
                }
            }

            //case possible en avancée de 1 vers la gauche
            CaseSelectionnableInformations informationsAvanceeDiagonaleGauche = UtilitaireMouvements.casesAtteignalesEnLigneDroiteHorizontale(
                    getStickyPartieId(),
                    joueurActif,
                    1,
                    DirectionMouvementHorizontal.VersLaGauche,
                    getNbLignes(),
                    getNbColonnes(),
                    gestionnaireObstacles
            );
            if (! casesPourBiberonBiere.contains(informationsAvanceeDiagonaleGauche)) {
                casesPourBiberonBiere.add(informationsAvanceeDiagonaleGauche);
            }

            //case possible en avancée de 1 vers la droite
            CaseSelectionnableInformations caseAvanceeDiagonaleDroite = UtilitaireMouvements.casesAtteignalesEnLigneDroiteHorizontale(
                    getStickyPartieId(),
                    joueurActif,
                    1,
                    DirectionMouvementHorizontal.VersLaDroite,
                    getNbLignes(),
                    getNbColonnes(),
                    gestionnaireObstacles
            );
            if (! casesPourBiberonBiere.contains(caseAvanceeDiagonaleDroite)) {
                casesPourBiberonBiere.add(caseAvanceeDiagonaleDroite);
            }

            resultatStepJeuPrePhaseDemarragePourCameraBebe.demanderSelectionCases(casesPourBiberonBiere, joueurActif.getId());
            //hack pour positionner la caméra au moment de demander la sélection de case
            resultatStepJeuPrePhaseDemarragePourCameraBebe.nouveauJoueurEnInteraction.setTarget(joueurActif);

            resultatStepJeuPrePhaseDemarragePourCameraBebe.infosALogguer = new ArrayList<>();
            resultatStepJeuPrePhaseDemarragePourCameraBebe.infosALogguer.add(
                    moteurGraphique.getResources().getString(
                            R.string.partie_en_cours_deplacement_bebe_boit_biere_v41plus
                    )
            );

            resultatStepJeuPrePhaseDemarragePourCameraBebe.infosALogguer.add(
                    moteurGraphique.getResources().getString(
                            R.string.partie_en_cours_deplacement_bebe_boit_biere_2
                    )
            );

            // The waiting reason and the move type must be set before returning. The selection
            // callback uses them to treat the chosen cell as the beer move.
            setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_BiberonBiere);
            setJoueurEnDeplacement(joueurActif, TypesDeplacement.BiberonDeBiere);
            //on enregistre l'information afin de la fournir à notre callback de sélection de case
            this.setFuturResultatStepJeu(resultatStepJeuPrePhaseDemarragePourCameraBebe);
            // The step holding the cell request is kept as the future step. The caller gets a
            // fresh step that only marks the active player in interaction.
            resultatStepJeuPrePhaseDemarragePourCameraBebe = this.setNouveauJoueurEnInteraction(new ResultatStepJeu(), stickyPartieCourante.getJoueurActif());
        } else {
            // A null result means there is no pre-phase action: the player is not the baby, it is
            // not a beer turn, or the version is before V41.
            resultatStepJeuPrePhaseDemarragePourCameraBebe = null;
        }

        return resultatStepJeuPrePhaseDemarragePourCameraBebe;
    }


    /**
     * Phase de déplacement : demande le lancer des D de déplacement du joueur actif.
     */
    ResultatStepJeu jouerPhaseDeDeplacement() {
        StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "synchroPEL - setJoueurEnDeplacement : jouerPhaseDeDeplacement");
        setJoueurEnDeplacement(stickyPartieCourante.getJoueurActif(), TypesDeplacement.PhaseDeplacement);

        //préserver une place pour le Résultat de step de jeu correspondant aux D à lancer
        ResultatStepJeu stepJeuLancerDes = new ResultatStepJeu();
        //préserver une place pour le Résultat de step de jeu qui sera appelé après avoir terminé le lancer des D
        ResultatStepJeu resultatStepAFaire = new ResultatStepJeu();

        // Dice are keyed by type, so the list order is lost and a repeated type would keep only
        // its last count. The list built by desALancerPourDeplacement never repeats a type.
        HashMap<TypeDes, Integer> desALancer = new HashMap<>();
        // stepJeuLancerDes collects the log lines, including the poison and beer messages.
        // resultatStepAFaire receives only the dice roll.
        for (Pair<TypeDes, Integer> listeDe: desALancerPourDeplacement(stepJeuLancerDes)) {
            desALancer.put(listeDe.first, listeDe.second);
        }

        ajouterLancerDeDesAResultatStepJeu(
                desALancer,
                stickyPartieCourante.getJoueurActif(),
                resultatStepAFaire
        );

        //on enregistre l'information afin de la fournir à notre callback qui lancera les D
        this.setFuturResultatStepJeu(resultatStepAFaire);
        // The roll is stored as the future step before this. The step returned to the caller only
        // sets the player in interaction and carries the logs; the callback receives the stored
        // roll.
        stepJeuLancerDes = this.setNouveauJoueurEnInteraction(stepJeuLancerDes, stickyPartieCourante.getJoueurActif());
        stickyPartieCourante.setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_deplacement);


        return stepJeuLancerDes;
    }


    ResultatStepJeu jouerPrePhaseDeDerapage() {
        // The only pre-skid work is this reset, so the method always returns null.
        resetCasesObstaclesSubiesParJoueurs();

        ResultatStepJeu stepJeuPreDerapage = null;
        return stepJeuPreDerapage;
    }


    /**
     * Phase de dérapage : demande la sélection d'une case de dérapage, sauf si le bébé dort.
     */
    ResultatStepJeu jouerPhaseDeDerapage() {
        //préserver une place pour le Résultat de step de jeu retourné
        ResultatStepJeu stepJeuDemanderSelectionCases = new ResultatStepJeu();
        //préserver une place pour le Résultat de step de jeu portant la demande de sélection des cases
        ResultatStepJeu resultatStepAFaire = new ResultatStepJeu();
        resultatStepAFaire.infosALogguer = new ArrayList<>();

        boolean estBebe = stickyPartieCourante.getJoueurActif().getPersonnage().getListeReglesSpeciales(getVersionMoteur()).contains(ReglesSpeciales.Bebe);

        //pas de dérapage pour le bébé quand il dort
        boolean bebeDort = estBebe && stickyPartieCourante.getNumeroTourCourant() % 4 == 3;

        // A sleeping baby (turn % 4 == 3, in every version) skips the skid. No waiting reason and
        // no move type are set. The future step carries only the two log lines, and the returned
        // step only centres the camera.
        if (bebeDort) {
            resultatStepAFaire.infosALogguer.add(
                    moteurGraphique.getResources().getString(
                            R.string.partie_en_cours_phase_derapage_bebe_dort
                    )
            );

            resultatStepAFaire.infosALogguer.add(
                    moteurGraphique.getResources().getString(
                            R.string.partie_en_cours_phase_derapage_bebe_dort_2
                    )
            );

            this.setFuturResultatStepJeu(resultatStepAFaire);
            //centrer la caméra sur le joueur actif
            stepJeuDemanderSelectionCases.centrerCameraSurSticky = stickyPartieCourante.getJoueurActif().getPositionSurPlateau();
        } else {
            // The waiting reason is set before the cells are computed, so the selection result is
            // read as a skid.
            setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_derapage);

            StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "synchroPEL - setJoueurEnDeplacement : jouerPhaseDeDerapage");
            setJoueurEnDeplacement(stickyPartieCourante.getJoueurActif(), TypesDeplacement.Derapage);
            //on regarde quelles cases sont actuellement disponibles
            ArrayList<CaseSelectionnableInformations> casesPourDerapage =
                    UtilitaireMouvements.caseAtteignaleSuiteADerapage(
                            stickyPartieCourante.getId(),
                            stickyPartieCourante.getMoteurVersion(),
                            stickyPartieCourante.getJoueurActif(),
                            getNbLignes(),
                            getNbColonnes(),
                            gestionnaireObstacles
                    );

            int idRessourcePourLog = stickyPartieCourante.getJoueurActif().ressourceSelonSexe(
                    R.string.partie_en_cours_phase_derapage_m,
                    R.string.partie_en_cours_phase_derapage_f
            );

            //définir un message à afficher
            String message = moteurGraphique.getResources().getString(
                    idRessourcePourLog
            );
            resultatStepAFaire.infosALogguer.add(message);

            //alimenter le résultat à faire avec ces cases de manière à former une demande de sélection de cases
            resultatStepAFaire.demanderSelectionCases(casesPourDerapage, this.getJoueurActif().getId());
            //on enregistre l'information afin de la fournir à notre callback qui demandera de sélectionner les cases lors de la phase de dérapage
            this.setFuturResultatStepJeu(resultatStepAFaire);
            // The cell request stays in the future step. The returned step only hands the
            // interaction to the active player.
            stepJeuDemanderSelectionCases = this.setNouveauJoueurEnInteraction(stepJeuDemanderSelectionCases, stickyPartieCourante.getJoueurActif());

        }

        return stepJeuDemanderSelectionCases;
    }


    /**
     * Each reset player is queued for saving, so the cleared state is persisted with the game.
     */
    private void resetCasesObstaclesSubiesParJoueurs() {
        for (Joueur joueur: getListeJoueurs()) {
            joueur.resetCasesObstaclesSubies();
            DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueur);
        }
    }

    /**
     * Pré-phase d'action : effets du bébé (gaspillage de crotte ou pleurs) selon le tour.
     */
    ResultatStepJeu jouerPrePhaseAction() {
        ResultatStepJeu stepJeuJouerPrePhase = null;

        resetCasesObstaclesSubiesParJoueurs();

        boolean estBebe = stickyPartieCourante.getJoueurActif().getPersonnage().getListeReglesSpeciales(getVersionMoteur()).contains(ReglesSpeciales.Bebe);

        //si joueur actif = sticky bébé
        if (estBebe) {
            Joueur joueurActif = stickyPartieCourante.getJoueurActif();
            //tour où le bébé dépose une crotte
            if (stickyPartieCourante.getNumeroTourCourant() % 4 == 2) {
                // This step is returned in both cases. It either centres the camera or, if the
                // drop needs input, hands the interaction to the active player.
                stepJeuJouerPrePhase = new ResultatStepJeu();

                // Up to V39 the droppings are placed automatically, with no player choice. Later
                // versions use the droppings object flow.
                if (getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V39.getId()) {
                    ResultatStepJeu stepJeuDepotCrotteVersionsPrecedentes = new ResultatStepJeu();

                    //case derrière le joueur (bornée au plateau), testée via les infos de case sélectionnable
                    SPoint positionDepotBombeCrotte = new SPoint(stickyPartieCourante.getJoueurActif().getPositionSurPlateau());
                    // The drop target is one row back (y - 1), and addY keeps it between row 0 and
                    // getNbLignes() - 1.
                    positionDepotBombeCrotte.addY(-1, 0, getNbLignes() - 1);

                    ArrayList<CaseSelectionnableInformations> caseSelectionnablePourCrotte = new ArrayList<>();
                    gestionnaireUtilisationObjet.testerCasePourPosePiegeOuCrotte(positionDepotBombeCrotte, caseSelectionnablePourCrotte);

                    //si il y avait effectivement une case selectionnable fournie pour le dépôt, on ajoutera l'obstacle crotte au niveau de cette zone
                    if (caseSelectionnablePourCrotte.size() == 1) {
                        stepJeuDepotCrotteVersionsPrecedentes.infosALogguer = new ArrayList<>();
                        gestionnaireObstacles.ajouterObstacle(stepJeuDepotCrotteVersionsPrecedentes, this.stickyPartieCourante.getJoueurActif(), positionDepotBombeCrotte, TypeObstacle.NomObstacle.Crotte);
                    }
                    //aucune case n'était sélectionnable pour le dépôt...
                    else {
                        //gaspillage de crotte
                        String resLog = moteurGraphique.getResources().getString(R.string.partie_en_cours_gaspillage_crotte);
                        String msg = String.format(resLog, stickyPartieCourante.getJoueurActif().getNom());
                        stepJeuDepotCrotteVersionsPrecedentes.infosALogguer = new ArrayList<>();
                        stepJeuDepotCrotteVersionsPrecedentes.infosALogguer.add(msg);
                    }

                    this.setFuturResultatStepJeu(stepJeuDepotCrotteVersionsPrecedentes);
                    //forcer la caméra à se retourner sur le joueur actuel
                    stepJeuJouerPrePhase.centrerCameraSurSticky = joueurActif.getPositionSurPlateau();
                } else {
                    //déclenchement d'un dépôt de crotte
                    ResultatStepJeu stepJeuDepotCrotte = gestionnaireUtilisationObjet.demarrerUtilisationObjet(joueurActif, Objet.TypeObjet.Crotte);
                    this.setFuturResultatStepJeu(stepJeuDepotCrotte);
                    //si le dépôt demande une interaction, le joueur actif doit sélectionner la case
                    if (stepJeuDepotCrotte.demandeInteractionAuJoueur()) {
                        // When the object flow needs a cell choice, the returned step must give
                        // the interaction to the active player. Otherwise the selection would
                        // never be requested.
                        stepJeuJouerPrePhase = this.setNouveauJoueurEnInteraction(stepJeuJouerPrePhase, this.stickyPartieCourante.getJoueurActif());
                    }
                    //sinon juste forcer la caméra à se retourner sur le sticky le temps de l'animation
                    else {
                        stepJeuJouerPrePhase.centrerCameraSurSticky = joueurActif.getPositionSurPlateau();
                    }
                }
            }
            //tour où le bébé pleure
            else if (stickyPartieCourante.getNumeroTourCourant() % 4 == 0) {
                // On a crying turn (turn % 4 == 0), every opponent within the character's crying
                // range takes a small shock.
                stepJeuJouerPrePhase = new ResultatStepJeu();

                ResultatStepJeu stepJeuJouerChocAvecPleursDeBebe = new ResultatStepJeu();

                //joueurs à portée des pleurs du bébé : ils subissent un petit choc
                List<Joueur> adversairesAXCasesOuMoins = stickyPartieCourante.getJoueursAXCasesOuMoins(joueurActif, stickyPartieCourante.getJoueurActif().getPersonnage().getPorteePleurs(getVersionMoteur()));
                // Sorting fixes the order of both the names in the log and the order in which
                // provoked moves are queued.
                Collections.sort(adversairesAXCasesOuMoins);

                //construire un message affichant la liste de ces adversaires
                String messageZoneEffetPleursDeBebe = null;

                //aucun adversaire choqué
                if (adversairesAXCasesOuMoins.isEmpty()) {
                    messageZoneEffetPleursDeBebe = moteurGraphique.getResources().getString(R.string.partie_en_cours_phase_action_bebe_pleure_aucune_cible);
                }
                //sinon construire ce message
                else {
                    StringBuilder etatLogAdversairesChoques = new StringBuilder();

                    for (Joueur adversaireConcerne : adversairesAXCasesOuMoins) {
                        etatLogAdversairesChoques.append(adversaireConcerne.getNom()).append(", ");
                        DeplacementProvoque provoquerChocAvecPleursDeBebe = new DeplacementProvoque(TypesDeplacementsProvoques.PetitChoc, adversaireConcerne.getPersonnage(), getVersionMoteur(), joueurActif.getId());

                        //jusqu'à la V45, le choc est un encrottage
                        if (getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V45.getId() ) {
                            // Up to V45 the shock is also flagged as droppings.
                            provoquerChocAvecPleursDeBebe.setEstUnEncrottage(true);
                        }

                        // Up to V31 each shock is appended to the end of the provoked moves list;
                        // later versions insert it at the head.
                        boolean jouerImmediatement = (getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V31.getId());
                        //jusqu'à la V31 ajouter en fin de liste, ensuite en tête de liste
                        if (jouerImmediatement) {
                            ajouterDeplacementProvoqueEnFinDeListe(provoquerChocAvecPleursDeBebe, adversaireConcerne);
                        } else {
                            ajouterDeplacementProvoqueEnTeteDeListe(provoquerChocAvecPleursDeBebe, adversaireConcerne);
                        }

                        //ajouter une alerte de choc en contrepartie
                        stepJeuJouerChocAvecPleursDeBebe.ajouterChocSurCaseEtJoueur(TypeAnimationChoc.Choc, adversaireConcerne.getPositionSurPlateau(), adversaireConcerne.getId());
                    }

                    // Names are joined with ", ", so the last two characters are cut off below.
                    // This branch runs only with at least one opponent, so the length is at least
                    // 2. For example, "A, B, " becomes "A, B".
                    String tempChaine = null;
                    //si un seul adversaire choqué
                    if (adversairesAXCasesOuMoins.size() == 1)
                        tempChaine = moteurGraphique.getResources().getString(R.string.partie_en_cours_phase_action_bebe_pleure_1_cible);
                        //sinon au pluriel
                    else
                        tempChaine = moteurGraphique.getResources().getString(R.string.partie_en_cours_phase_action_bebe_pleure_x_cibles);

                    //formater le texte sans la dernière virgule
                    messageZoneEffetPleursDeBebe = String.format(tempChaine, etatLogAdversairesChoques.substring(0, etatLogAdversairesChoques.length() - 2));
                }

                // The log is set even when no opponent is in range. In that case it uses the "no
                // target" message.
                stepJeuJouerChocAvecPleursDeBebe.infosALogguer = new ArrayList<>();
                stepJeuJouerChocAvecPleursDeBebe.infosALogguer.add(messageZoneEffetPleursDeBebe);

                this.setFuturResultatStepJeu(stepJeuJouerChocAvecPleursDeBebe);
                stepJeuJouerPrePhase.centrerCameraSurSticky = joueurActif.getPositionSurPlateau();
            }
        }

        return stepJeuJouerPrePhase;
    }


    /**
     * Phase d'action : démarre ou poursuit la phase d'action du joueur actif et propose les actions disponibles,
     * ou termine la phase d'action.
     */
    ResultatStepJeu jouerPhaseAction(StringBuilder etatLog) {
        ResultatStepJeu resultatStepJeuJouerPhaseAction = new ResultatStepJeu();
        resultatStepJeuJouerPhaseAction.infosALogguer = new ArrayList<>();
        ResultatStepJeu.ChoixPourAction choixPourAction = new ResultatStepJeu.ChoixPourAction();
        boolean finPhaseAction = false;
        PhaseActionUtilitaire.DetailsPhaseAction detailsPhaseAction = null;

        Joueur joueur = stickyPartieCourante.getJoueurActif();

        // The first call only starts the phase and offers the choices; the end of the phase is
        // detected only on a later call. Each later call recomputes the available actions first,
        // because the last action may have changed them.
        if (!stickyPartieCourante.phaseActionEnCours()){
            etatLog.append("    - début phase action");
            stickyPartieCourante.demarrerPhaseActionPourJoueur(joueur, gestionnaireObstacles, gestionnaireUtilisationObjet);

            //récupérer un texte log

            String messageLog;

            messageLog = String.format(
                    moteurGraphique.getResources().getString(
                            R.string.partie_en_cours_phase_action
                    ),
                    joueur.getNom());
            resultatStepJeuJouerPhaseAction.infosALogguer.add(messageLog);

            detailsPhaseAction = stickyPartieCourante.recupererDetailsPhaseAction();
        }
        else {
            etatLog.append("    - phase action en cours");

            //prise en compte d'une éventuelle modification lors de la phase d'action
            stickyPartieCourante.calculerLesActionsDisponibles(gestionnaireObstacles, gestionnaireUtilisationObjet);

            if (stickyPartieCourante.phaseDActionEstTerminee()) {
                etatLog.append("      => fin de la phase d'action");
                finPhaseAction = true;
            }
            else {
                etatLog.append("      phase d'action non terminée");

                String messageActionEffectueeDepuisLaDerniereMiseAJour;
                //récupérer un texte log

                detailsPhaseAction = stickyPartieCourante.recupererDetailsPhaseAction();


                int idRessourcePourLog = stickyPartieCourante.recupererResIdDetailsPhaseAction(joueur, detailsPhaseAction);

                messageActionEffectueeDepuisLaDerniereMiseAJour = String.format(
                        moteurGraphique.getResources().getString(
                                idRessourcePourLog
                        ),
                        stickyPartieCourante.getJoueurActif().getNom());
                resultatStepJeuJouerPhaseAction.infosALogguer.add(messageActionEffectueeDepuisLaDerniereMiseAJour);

            }
        }

        // detailsPhaseAction is not null here: both paths that leave finPhaseAction false assign
        // it.
        if (!finPhaseAction) {
            // tuples de case possibles
            choixPourAction.listeIdsCaseSelectionnablePourActionDeplacement = detailsPhaseAction.listeIdCasesAtteignablesParDeplacement;
            // idObjets et tuple des cases possibles
            choixPourAction.listeIdsObjetsUtilisables = detailsPhaseAction.listeIdsObjetsActifsUtilisables;
            choixPourAction.listeCasesSelectionnablesParObjet = detailsPhaseAction.listeCasesSelectionnablesParObjet;
            // pièce et tuple des cases possibles de la pièce
            choixPourAction.objetPassifUtilisable = Objet.TypeObjet.Piece;
            // A coin counts as usable only if it has at least one reachable cell. A coin that is
            // held but has no reachable cell is not offered.
            choixPourAction.unObjetPassifUtilisableDetenu =  detailsPhaseAction.listeIdCasesAtteignablesParPiece.size() > 0;
            choixPourAction.listeIdsCaseSelectionnablePourUtilisationObjetPassif = detailsPhaseAction.listeIdCasesAtteignablesParPiece;

            choixPourAction.idJoueur = stickyPartieCourante.getJoueurActif().getId();

            stickyPartieCourante.setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ChoixAction);
            resultatStepJeuJouerPhaseAction.choixPourAction = choixPourAction;
            setFuturResultatStepJeu(resultatStepJeuJouerPhaseAction);

            // The choices go into the future step. The returned step only marks the active player
            // in interaction.
            resultatStepJeuJouerPhaseAction = setNouveauJoueurEnInteraction(new ResultatStepJeu(), stickyPartieCourante.getJoueurActif());
        }
        else
        {
            // Ending the phase sets no waiting reason. The returned step carries only the log
            // lines.
            stickyPartieCourante.terminerPhaseAction();

            String messageActionEffectuee;

            //récupérer un texte log

            messageActionEffectuee = String.format(
                    moteurGraphique.getResources().getString(
                            R.string.partie_en_cours_phase_action_terminee
                    ),
                    joueur.getNom());
            resultatStepJeuJouerPhaseAction.infosALogguer.add(messageActionEffectuee);
        }
        return resultatStepJeuJouerPhaseAction;
    }

}
