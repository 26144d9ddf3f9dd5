/*
 * Computes one game step for the racing engine and returns its result to the graphics side, or
 * null when there is nothing to show. jouerStep is the only entry point. When the engine is
 * waiting on a server reply, an interaction result or a remote counter, it does no game work and
 * pauses 250 ms. Otherwise it first uses any stored result, in a fixed priority order. If there is
 * none, it resolves moved players and provoked moves, then the action phase, and only then
 * advances the step sequence. Helpers write the shared field resultatStepJeu instead of returning
 * a value, and the engine version picks which variant of each rule runs.
 */
package com.alvabex.fantasyracing.moteurdejeu;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.interfacesMoteurs.chocs.TypeAnimationChoc;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseCadeau;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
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
import com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques.DeplacementsProvoquesJoueur;
import com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques.TypesDeplacementsProvoques;
import com.alvabex.fantasyracing.moteurdejeu.gestionnaires.GestionnaireCombat;
import com.alvabex.fantasyracing.moteurdejeu.utils.PublicationFinDePartie;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Has no game state of its own apart from the result being built. Every read and write goes
 * through the StickyMoteur passed to the constructor and its current StickyPartie, so an instance
 * is bound to one engine for its whole life.
 */
public class CalculateurStepDeJeu {
    /**
     * Engine whose current game, version number, board size and services every method here reads
     * and changes. It is set once in the constructor and never reassigned.
     */
    StickyMoteur stickyMoteur;
    /**
     * Result of the step being computed. Helpers assign it instead of returning it, and jouerStep
     * resets it to null at the start of each call. Between calls it therefore only holds the
     * previous step's output, and each helper treats a null value as "this source had nothing".
     */
    ResultatStepJeu resultatStepJeu;
    private static final String LOG_TAG = CalculateurStepDeJeu.class.getSimpleName();

    /**
     * Package-private, so only classes in the moteurdejeu package create it. The engine is stored
     * without a null check, and any method called later relies on it being set.
     */
    CalculateurStepDeJeu(StickyMoteur stickyMoteur) {
        this.stickyMoteur = stickyMoteur;
    }

    /**
     * Takes the result kept when the game was loaded and clears the engine's copy, so it is handed
     * out once only. If nothing was kept, resultatStepJeu becomes null, and jouerStep reads that
     * as the signal to try the next source.
     */
    private void rsjPartieChargee(StringBuilder debugSb) {
        //résultat mémorisé lors du chargement de la partie
        resultatStepJeu = stickyMoteur.resultatStepJeuPartieChargee;
        if (resultatStepJeu != null) {
            debugSb.append("  - resultatStepJeuPartieChargee");
            // Clearing right after reading makes the stored result one-shot. Without it, every
            // later step would return the same loaded result again and the game would never move
            // on.
            stickyMoteur.resultatStepJeuPartieChargee = null;
        }
    }

    /**
     * Same read-then-clear pattern as rsjPartieChargee. Here the stored result lives on the
     * current game rather than on the engine: it is the result kept after the new active player
     * was published.
     */
    private void rsjPostPubNvJoueurActif(StringBuilder debugSb) {
        //résultat mémorisé après la publication du nouveau joueur actif
        resultatStepJeu = stickyMoteur.stickyPartieCourante.getResultatStepJeuPostPubNvJoueurActif();
        if (resultatStepJeu != null) {
            debugSb.append("  - resultatStepJeuPostPubNvJoueurActif");
            stickyMoteur.stickyPartieCourante.setResultatStepJeuPostPubNvJoueurActif(null);
        }
    }

    /**
     * Takes the game's next stored result. Unlike the two sources above, it is cleared with
     * resetProchainResultatStepJeu on the game instead of a setter called with null.
     */
    private void prochainRsj(StringBuilder debugSb) {
        resultatStepJeu = stickyMoteur.stickyPartieCourante.getProchainResultatStepJeu();
        if (resultatStepJeu != null) {
            debugSb.append("  - prochainResultatStepJeu");
            stickyMoteur.stickyPartieCourante.resetProchainResultatStepJeu();
        }
    }

    /**
     * Takes the future result. The bite analysis fills this slot when it asks the player to pick a
     * target. It is read from the game but cleared through the engine's setter
     * setFuturResultatStepJeu, the same setter the bite code uses to fill it.
     */
    private void futurRsj(StringBuilder debugSb) {
        resultatStepJeu = stickyMoteur.stickyPartieCourante.getFuturResultatStepJeu();
        if (resultatStepJeu != null) {
            debugSb.append("  - futurResultatStepJeu");
            stickyMoteur.setFuturResultatStepJeu(null);
        }
    }

    @Deprecated
    private Boolean gererDeplacementProvoquesEtJoueursDeplaces_V7Moins(StringBuilder debugSb) {
        Boolean retour = Boolean.FALSE;

        //ancienne version de la gestion des déplacements provoqués (version moteur <= V7)
        if (stickyMoteur.stickyPartieCourante.getNombreDeplacementsProvoques() > 0) {
            retour = Boolean.TRUE;
            DeplacementsProvoquesJoueur depProvJ = stickyMoteur.stickyPartieCourante.getPremierDeplacementsProvoquesJoueur();
            // The count is read before the removal below. A value of 1 therefore means this
            // removal empties the player's queue, so the whole player entry can be deleted in the
            // same step.
            int nbDeplacementsRestants = depProvJ.getNbDeplacementsProvoquesEtEnSursis();
            if (nbDeplacementsRestants > 0) {
                DeplacementProvoque deplacementProvoque = stickyMoteur.stickyPartieCourante.recupererEtSupprimerPremierDeplacementProvoque(depProvJ);
                if (nbDeplacementsRestants == 1) {
                    stickyMoteur.stickyPartieCourante.supprimerDeplacementsProvoquesJoueur(depProvJ);
                }
                debugSb.append("declencherDeplacementProvoque (").append(deplacementProvoque.toString()).append(") : ");
                // The provoked move is triggered for the player who owns the queue entry, and the
                // engine's result becomes this step's result.
                resultatStepJeu = stickyMoteur.declencherDeplacementProvoque(depProvJ.getJoueur(), deplacementProvoque);
            } else {
                // An entry with no remaining moves is dropped and the step returns null. The next
                // jouerStep call starts again from the stored results and looks at the queues
                // afresh.
                stickyMoteur.stickyPartieCourante.supprimerDeplacementsProvoquesJoueur(depProvJ);
                //pas de déplacement restant, on demande au Step suivant de vérifier l'état de la partie
                debugSb.append("nbDeplacementsRestants = 0 : ");
                resultatStepJeu = null;
            }
        } else if (stickyMoteur.stickyPartieCourante.auMoinsUnJoueurDeplace()) {
            retour = Boolean.TRUE;
            // The first moved player is taken off the list before the fight check. Each moved
            // player is therefore examined exactly once, whether or not a fight starts.
            Joueur joueurDeplace = stickyMoteur.stickyPartieCourante.recupererEtSupprimerDeLaListeLePremierJoueurDeplace();
            debugSb.append("declencherCombatSiCaseContientAutreJoueur : ");
            resultatStepJeu = stickyMoteur.declencherCombatSiCaseContientAutreJoueur(joueurDeplace);
        }
        return retour;
    }

    /**
     * Traite le premier joueur déplacé : combat contre un adversaire attaquable sur sa case,
     * sinon attaque dans le dos ou morsure ; à défaut le joueur est retiré de la liste des joueurs déplacés.
     * S'il n'y a aucun joueur déplacé, on déclenche les déplacements provoqués.
     *
     * @param debugSb
     * @return
     */
    @Deprecated
    private Boolean gererDeplacementProvoquesEtJoueursDeplaces_V8Plus(StringBuilder debugSb) {
        Boolean retour = Boolean.FALSE;

        // Logs go both to the local log and to Crashlytics, so the start and end markers of this
        // method show up in crash reports.
        StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "gererDepProvEtJoueursDep start");

        // Unlike V7, moved players now come before provoked moves. Only the first moved player is
        // handled per call. It is removed here only when no target was found: when a fight starts,
        // analyseAdversaireAttaquable removes it itself, and when the enemy's provoked moves are
        // triggered, it stays for a later step.
        if (stickyMoteur.stickyPartieCourante.auMoinsUnJoueurDeplace()) {
            Joueur joueurDeplace = stickyMoteur.stickyPartieCourante.recupererPremierJoueurDeplace();
            StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "                          joueur dép : " + joueurDeplace.getNom());
            retour = Boolean.TRUE;
            boolean unAdvAttaquableSurLaCase = false;
            // Stops at the first eligible enemy on the same square. By then the call has already
            // either started the fight or triggered that enemy's pending provoked moves into
            // resultatStepJeu.
            for (Joueur ennemiSurCase : stickyMoteur.getAutresJoueursSurCase(joueurDeplace)) {
                unAdvAttaquableSurLaCase = analyseAdversaireAttaquable(joueurDeplace, ennemiSurCase, debugSb, false);
                if (unAdvAttaquableSurLaCase) {
                    break;//dès qu'un joueur est attaquable
                }
            }
            StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "                          unAdvAttaquableSurLaCase : " + unAdvAttaquableSurLaCase);
            if (!unAdvAttaquableSurLaCase) {//on regarde s'il y a des joueurs dessous (pour l'attaque dans le dos)
                // Back attack is tried only for characters with that special rule whose last move
                // was beneficial. Enemies below the square come from getAutresJoueursSurCaseSous
                // up to V30 and from getAdversairesSurCaseSous after V30.
                if (joueurDeplace.getPersonnage().getListeReglesSpeciales(stickyMoteur.getVersionMoteur()).contains(ReglesSpeciales.AttaqueDansLeDos) && joueurDeplace.getDernierDeplacement().isEstBenefique()) {
                    if (stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V30.getId()) {
                        for (Joueur ennemiSurCaseSous : stickyMoteur.getAutresJoueursSurCaseSous(joueurDeplace)) {
                            unAdvAttaquableSurLaCase = analyseAdversaireAttaquable(joueurDeplace, ennemiSurCaseSous, debugSb, true);
                        }
                    } else {
                        for (Joueur ennemiSurCaseSous : stickyMoteur.getAdversairesSurCaseSous(joueurDeplace)) {
                            unAdvAttaquableSurLaCase = analyseAdversaireAttaquable(joueurDeplace, ennemiSurCaseSous, debugSb, true);
                        }
                    }
                } else if (joueurDeplace.getPersonnage().getListeReglesSpeciales(stickyMoteur.getVersionMoteur()).contains(ReglesSpeciales.AttaqueDeMorsure) && joueurDeplace.getDernierDeplacement().isEstBenefique() && joueurDeplace.peutEncoreMordre(stickyMoteur.getVersionMoteur())) {
                    unAdvAttaquableSurLaCase = analyseAdversairesMordables(joueurDeplace, debugSb);
                }
                StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "                          unAdvAttaquableSurLaCase[2] : " + unAdvAttaquableSurLaCase);
            }

            // A player left here had no same-square target, back attack or bite. Removing it keeps
            // the next call from examining it forever and lets the provoked moves branch run once
            // the list is empty.
            if (!unAdvAttaquableSurLaCase) {//si aucun adversaire, on retire le joueur de la liste des joueurs déplacés et ainsi il ne sera plus traîté
                StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "                          aucun adv sur case : on retire le joueur de la liste des joueurs déplacés");
                stickyMoteur.stickyPartieCourante.supprimerJoueurDeplace(joueurDeplace);
            }
        } else if (stickyMoteur.stickyPartieCourante.getNombreDeplacementsProvoques() > 0) {
            StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "                          pas de joueur dép, gestion des dep prov.");
            retour = Boolean.TRUE;
            DeplacementsProvoquesJoueur depProvJ = stickyMoteur.stickyPartieCourante.getPremierDeplacementsProvoquesJoueur();
            declencherDeplacementsProvoquesJoueur(depProvJ, debugSb);
        }


        StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "gererDepProvEtJoueursDep end");

        return retour;
    }

    /**
     * Takes one provoked move from the given player's queue and triggers it into resultatStepJeu.
     * The entry is deleted when this takes its last move, or at once with a null result when it
     * was empty. Example: with 3 pending moves, three calls trigger one move each, and the third
     * also deletes the entry.
     */
    private void declencherDeplacementsProvoquesJoueur(DeplacementsProvoquesJoueur depProvJ, StringBuilder debugSb) {
        int nbDeplacementsRestants = depProvJ.getNbDeplacementsProvoquesEtEnSursis();
        debugSb.append("    - nbDepProv restant : ").append(nbDeplacementsRestants).append(" pour joueur ").append(depProvJ.getJoueur().getNom());
        if (nbDeplacementsRestants > 0) {
            DeplacementProvoque deplacementProvoque = stickyMoteur.stickyPartieCourante.recupererEtSupprimerPremierDeplacementProvoque(depProvJ);
            if (nbDeplacementsRestants == 1) {
                stickyMoteur.stickyPartieCourante.supprimerDeplacementsProvoquesJoueur(depProvJ);//ce dep prov terminé, on supprime
            }
            debugSb.append("    - declencher DepPr (").append(deplacementProvoque).append(") : ");
            // Up to V22 the older declencherDeplacementProvoque is called; later versions use
            // declencherDeplacementProvoque_V23Plus. Both receive the entry's player and the move
            // just removed.
            if (stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V22.getId()) {
                resultatStepJeu = stickyMoteur.declencherDeplacementProvoque(depProvJ.getJoueur(), deplacementProvoque);
            } else {
                resultatStepJeu = stickyMoteur.declencherDeplacementProvoque_V23Plus(depProvJ.getJoueur(), deplacementProvoque);
            }
        } else {
            stickyMoteur.stickyPartieCourante.supprimerDeplacementsProvoquesJoueur(depProvJ);
            resultatStepJeu = null;
        }
    }

    /**
     * Builds a result only if the moving character has the Pestifere rule and at least one player
     * on an adjacent square can be plagued according to joueurPeutEtrePestifere. Each such player
     * gets a Pestiferation provoked move, with the mover's id passed along, and a directional
     * shock animation. Returns null when no one was affected, and callers treat null as "nothing
     * happened".
     */
    private ResultatStepJeu traiterPestiferation(Joueur joueurEnTrainDeSeDeplacer) {
        ResultatStepJeu resultat = null;
        if (joueurEnTrainDeSeDeplacer.getPersonnage().getListeReglesSpeciales(stickyMoteur.getVersionMoteur()).contains(ReglesSpeciales.Pestifere)) {
            SPoint positionJoueurEnDeplacement = joueurEnTrainDeSeDeplacer.getPositionSurPlateau();
            for (Joueur ennemiSurCase : stickyMoteur.getJoueursSurCaseAdjacente(joueurEnTrainDeSeDeplacer)) {
                SPoint sPointADeplacer = ennemiSurCase.getPositionSurPlateau();
                if (stickyMoteur.joueurPeutEtrePestifere(ennemiSurCase)) {
                    DeplacementProvoque nouvDepProvQ = new DeplacementProvoque(TypesDeplacementsProvoques.Pestiferation, ennemiSurCase.getPersonnage(), stickyMoteur.getVersionMoteur(), 1, joueurEnTrainDeSeDeplacer.getId());
                    // Up to V31 the new move goes to the end of the provoked queue. After V31 it
                    // goes to the head, so it runs before moves that were already queued.
                    if (stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V31.getId()) {
                        stickyMoteur.ajouterDeplacementProvoqueEnFinDeListe(nouvDepProvQ, ennemiSurCase);
                    } else {
                        stickyMoteur.ajouterDeplacementProvoqueEnTeteDeListe(nouvDepProvQ, ennemiSurCase);
                    }
                    // The result object is created only when the first player is plagued. The
                    // method therefore returns null when nobody was affected, and otherwise one
                    // shared result holding every shock added in the loop.
                    if (resultat == null) {
                        resultat = new ResultatStepJeu();
                    }
                    //animation orientée selon le côté où se trouve le joueur pestiféré
                    SPoint.CoteAdjacence fluxCoteAdjacence = positionJoueurEnDeplacement.coteAdjacencePoint(sPointADeplacer, stickyMoteur.getNbLignes(), stickyMoteur.getNbColonnes());
                    switch (fluxCoteAdjacence) {
                        case Haut:
                            resultat.ajouterChocSurCaseEtJoueur(TypeAnimationChoc.PestiferationHaut, ennemiSurCase.getPositionSurPlateau(), ennemiSurCase.getId());
                            break;
                        case Gauche:
                            resultat.ajouterChocSurCaseEtJoueur(TypeAnimationChoc.PestiferationGauche, ennemiSurCase.getPositionSurPlateau(), ennemiSurCase.getId());
                            break;
                        case Bas:
                            resultat.ajouterChocSurCaseEtJoueur(TypeAnimationChoc.PestiferationBas, ennemiSurCase.getPositionSurPlateau(), ennemiSurCase.getId());
                            break;
                        case Droite:
                            resultat.ajouterChocSurCaseEtJoueur(TypeAnimationChoc.PestiferationDroite, ennemiSurCase.getPositionSurPlateau(), ennemiSurCase.getId());
                            break;
                    }
                }
            }
        }
        return resultat;
    }

    /**
     * Traite la liste des joueurs déplacés : combat contre un adversaire attaquable sur leur case,
     * puis attaque dans le dos, puis morsure ; les joueurs sans rien à traiter sont retirés de la liste.
     * S'il n'y a aucun joueur déplacé, on déclenche les déplacements provoqués.
     *
     * @param debugSb
     * @return
     */
    @Deprecated
    private Boolean gererDeplacementProvoquesEtJoueursDeplaces_V35Plus(StringBuilder debugSb) {
        Boolean retour = Boolean.FALSE;

        StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "gererDepProvEtJoueursDep start");

        // Now all moved players are scanned, in three passes: same square, then back attack, then
        // bite. The first pass that finds a target ends the work for this step. TRUE is returned
        // whenever the list was non-empty, even if no pass produced a result, so jouerStep then
        // returns that possibly null result without advancing the sequence.
        if (stickyMoteur.stickyPartieCourante.auMoinsUnJoueurDeplace()) {
            List<Joueur> joueursDeplaces = stickyMoteur.stickyPartieCourante.recupererListeJoueursDeplaces();
            boolean unAdvAttaquableSurLaCase = false;
            for (Joueur joueurDeplace : joueursDeplaces) {
                StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "                          joueur dép : " + joueurDeplace.getNom());
                for (Joueur ennemiSurCase : stickyMoteur.getAutresJoueursSurCase(joueurDeplace)) {
                    unAdvAttaquableSurLaCase = analyseAdversaireAttaquable(joueurDeplace, ennemiSurCase, debugSb, false);
                    if (unAdvAttaquableSurLaCase) {
                        break;//dès qu'un joueur est attaquable
                    }
                }
                StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "                          unAdvAttaquableSurLaCase : " + unAdvAttaquableSurLaCase);
                if (unAdvAttaquableSurLaCase) {
                    break;//dès qu'un joueur est attaquable
                }
            }
            // In this version only the bite pass removes players. A player with no bite target is
            // removed there, while the same-square and back-attack passes leave players without a
            // target in the list.
            if (!unAdvAttaquableSurLaCase) {
                for (Joueur joueurDeplace : joueursDeplaces) {//second passage : attaque dans le dos
                    if (joueurDeplace.getPersonnage().getListeReglesSpeciales(stickyMoteur.getVersionMoteur()).contains(ReglesSpeciales.AttaqueDansLeDos) && joueurDeplace.getDernierDeplacement().isEstBenefique()) {
                        // The back-attack loops do not stop early. The flag ends up holding the
                        // outcome for the last enemy examined below the square.
                        if (stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V30.getId()) {
                            for (Joueur ennemiSurCaseSous : stickyMoteur.getAutresJoueursSurCaseSous(joueurDeplace)) {
                                unAdvAttaquableSurLaCase = analyseAdversaireAttaquable(joueurDeplace, ennemiSurCaseSous, debugSb, true);
                            }
                        } else {
                            for (Joueur ennemiSurCaseSous : stickyMoteur.getAdversairesSurCaseSous(joueurDeplace)) {
                                unAdvAttaquableSurLaCase = analyseAdversaireAttaquable(joueurDeplace, ennemiSurCaseSous, debugSb, true);
                            }
                        }
                    }
                    if (unAdvAttaquableSurLaCase) {
                        break;//dès qu'un joueur est attaquable
                    }
                }
                if (!unAdvAttaquableSurLaCase) {
                    for (Joueur joueurDeplace : joueursDeplaces) {//3eme passage : attaque de morsure
                        // The bite conditions match V8: the bite rule, a beneficial last move, and
                        // peutEncoreMordre. A player that fails them also reaches the removal in
                        // the else branch below.
                        if (joueurDeplace.getPersonnage().getListeReglesSpeciales(stickyMoteur.getVersionMoteur()).contains(ReglesSpeciales.AttaqueDeMorsure) && joueurDeplace.getDernierDeplacement().isEstBenefique() && joueurDeplace.peutEncoreMordre(stickyMoteur.getVersionMoteur())) {
                            unAdvAttaquableSurLaCase = analyseAdversairesMordables(joueurDeplace, debugSb);
                        }
                        if (unAdvAttaquableSurLaCase) {
                            break;//dès qu'un joueur est attaquable
                        } else {
                            StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "                          aucun adv sur case : on retire le joueur de la liste des joueurs déplacés");
                            stickyMoteur.stickyPartieCourante.supprimerJoueurDeplace(joueurDeplace);
                        }
                    }
                }
                StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "                          unAdvAttaquableSurLaCase[2] : " + unAdvAttaquableSurLaCase);
            }
            retour = Boolean.TRUE;
        } else if (stickyMoteur.stickyPartieCourante.getNombreDeplacementsProvoques() > 0) {
            StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "                          pas de joueur dép, gestion des dep prov.");
            retour = Boolean.TRUE;
            DeplacementsProvoquesJoueur depProvJ = stickyMoteur.stickyPartieCourante.getPremierDeplacementsProvoquesJoueur();
            declencherDeplacementsProvoquesJoueur(depProvJ, debugSb);
        }

        StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "gererDepProvEtJoueursDep end");

        return retour;
    }

    /**
     * Comme la version V35, avec en plus le traitement des obstacles sur la case des joueurs déplacés
     * et de la pestifération, avant les combats.
     *
     * @param debugSb
     * @return
     */
    @Deprecated
    private Boolean gererDeplacementProvoquesEtJoueursDeplaces_V36Plus(StringBuilder debugSb) {
        Boolean retour = Boolean.FALSE;

        StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "gererDepProvEtJoueursDep start");

        if (stickyMoteur.stickyPartieCourante.auMoinsUnJoueurDeplace()) {
            // Obstacles and plague are now checked before any fight, and only for moved players
            // with no pending provoked moves of their own. The first player affected ends the step
            // and is removed from the moved list.
            List<Joueur> joueursDeplaces = stickyMoteur.stickyPartieCourante.recupererListeJoueursDeplaces();
            boolean joueurImpacteParObstacleOuPestiferation = false;
            // Cleared here because the obstacle and plague loops assign it for every player they
            // examine. A non-null value after a loop is the only sign that someone was affected.
            resultatStepJeu = null;
            for (Joueur joueurDeplace : joueursDeplaces) {
                if (stickyMoteur.stickyPartieCourante.getDeplacementsProvoquesPourJoueur(joueurDeplace) == null) {
                    resultatStepJeu = stickyMoteur.getGestionnaireObstacles().traiterObstacleSurCaseJoueur_V23Plus(joueurDeplace.getPositionSurPlateau(), joueurDeplace);
                    if (resultatStepJeu != null) {
                        joueurImpacteParObstacleOuPestiferation = true;
                        stickyMoteur.stickyPartieCourante.supprimerJoueurDeplace(joueurDeplace);
                        break;//un seul joueur traité par step
                    }
                }
            }
            // Plague is checked only when no obstacle fired. In this version the plaguing player
            // also leaves the moved list, so it is not examined by the fight passes afterwards.
            if (!joueurImpacteParObstacleOuPestiferation) {
                for (Joueur joueurDeplace : joueursDeplaces) {
                    if (stickyMoteur.stickyPartieCourante.getDeplacementsProvoquesPourJoueur(joueurDeplace) == null) {
                        resultatStepJeu = traiterPestiferation(joueurDeplace);
                        if (resultatStepJeu != null) {
                            joueurImpacteParObstacleOuPestiferation = true;
                            stickyMoteur.stickyPartieCourante.supprimerJoueurDeplace(joueurDeplace);
                            break;//un seul joueur traité par step
                        }
                    }
                }
                // Reached only when neither an obstacle nor plague affected anyone. From here on
                // the three combat passes are the same as in the V35 variant.
                if (!joueurImpacteParObstacleOuPestiferation) {
                    boolean unAdvAttaquableSurLaCase = false;
                    for (Joueur joueurDeplace : joueursDeplaces) {
                        StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "                          joueur dép : " + joueurDeplace.getNom());
                        for (Joueur ennemiSurCase : stickyMoteur.getAutresJoueursSurCase(joueurDeplace)) {
                            unAdvAttaquableSurLaCase = analyseAdversaireAttaquable(joueurDeplace, ennemiSurCase, debugSb, false);
                            if (unAdvAttaquableSurLaCase) {
                                break;//dès qu'un joueur est attaquable
                            }
                        }
                        StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "                          unAdvAttaquableSurLaCase : " + unAdvAttaquableSurLaCase);
                        if (unAdvAttaquableSurLaCase) {
                            break;//dès qu'un joueur est attaquable
                        }
                    }
                    if (!unAdvAttaquableSurLaCase) {
                        for (Joueur joueurDeplace : joueursDeplaces) {//second passage : attaque dans le dos
                            if (joueurDeplace.getPersonnage().getListeReglesSpeciales(stickyMoteur.getVersionMoteur()).contains(ReglesSpeciales.AttaqueDansLeDos) && joueurDeplace.getDernierDeplacement().isEstBenefique()) {
                                if (stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V30.getId()) {
                                    for (Joueur ennemiSurCaseSous : stickyMoteur.getAutresJoueursSurCaseSous(joueurDeplace)) {
                                        unAdvAttaquableSurLaCase = analyseAdversaireAttaquable(joueurDeplace, ennemiSurCaseSous, debugSb, true);
                                    }
                                } else {
                                    for (Joueur ennemiSurCaseSous : stickyMoteur.getAdversairesSurCaseSous(joueurDeplace)) {
                                        unAdvAttaquableSurLaCase = analyseAdversaireAttaquable(joueurDeplace, ennemiSurCaseSous, debugSb, true);
                                    }
                                }
                            }
                            if (unAdvAttaquableSurLaCase) {
                                break;//dès qu'un joueur est attaquable
                            }
                        }
                        if (!unAdvAttaquableSurLaCase) {
                            for (Joueur joueurDeplace : joueursDeplaces) {//3eme passage : attaque de morsure
                                if (joueurDeplace.getPersonnage().getListeReglesSpeciales(stickyMoteur.getVersionMoteur()).contains(ReglesSpeciales.AttaqueDeMorsure) && joueurDeplace.getDernierDeplacement().isEstBenefique() && joueurDeplace.peutEncoreMordre(stickyMoteur.getVersionMoteur())) {
                                    unAdvAttaquableSurLaCase = analyseAdversairesMordables(joueurDeplace, debugSb);
                                }
                                if (unAdvAttaquableSurLaCase) {
                                    break;//dès qu'un joueur est attaquable
                                } else {
                                    StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "                          aucun adv sur case : on retire le joueur de la liste des joueurs déplacés");
                                    stickyMoteur.stickyPartieCourante.supprimerJoueurDeplace(joueurDeplace);
                                }
                            }
                        }
                        StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "                          unAdvAttaquableSurLaCase[2] : " + unAdvAttaquableSurLaCase);
                    }
                }
            }
            retour = Boolean.TRUE;
        } else if (stickyMoteur.stickyPartieCourante.getNombreDeplacementsProvoques() > 0) {
            StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "                          pas de joueur dép, gestion des dep prov.");
            retour = Boolean.TRUE;
            DeplacementsProvoquesJoueur depProvJ = stickyMoteur.stickyPartieCourante.getPremierDeplacementsProvoquesJoueur();
            declencherDeplacementsProvoquesJoueur(depProvJ, debugSb);
        }

        StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "gererDepProvEtJoueursDep end");

        return retour;
    }

    /**
     * Comme la version V36, la pestifération ne retire plus le joueur de la liste des joueurs déplacés,
     * et la règle "aime les cadeaux" est traitée en dernier.
     *
     * @param debugSb
     * @return
     */
    private Boolean gererDeplacementProvoquesEtJoueursDeplaces_V38Plus(StringBuilder debugSb) {
        // This variant handles V38 and all later versions. Its own per-version branches (V40, V42,
        // V43) choose the analysis helpers.
        debugSb.append("  - gererDepPrEtJDep_V38Plus");

        Boolean retour = Boolean.FALSE;
        if (stickyMoteur.stickyPartieCourante.auMoinsUnJoueurDeplace()) {
            // The list is read once and reused by every pass. Each pass reads players in the same
            // order, so players earlier in the list take priority.
            List<Joueur> joueursDeplaces = stickyMoteur.stickyPartieCourante.recupererListeJoueursDeplaces();
            boolean joueurImpacteParObstacleOuPestiferation = false;
            resultatStepJeu = null;
            for (Joueur joueurDeplace : joueursDeplaces) {
                if (stickyMoteur.stickyPartieCourante.getDeplacementsProvoquesPourJoueur(joueurDeplace) == null) {
                    // Only players without pending provoked moves are checked against obstacles.
                    // The first one affected is removed from the moved list, and its obstacle
                    // result becomes the step's result.
                    resultatStepJeu = stickyMoteur.getGestionnaireObstacles().traiterObstacleSurCaseJoueur_V23Plus(joueurDeplace.getPositionSurPlateau(), joueurDeplace);
                    if (resultatStepJeu != null) {
                        debugSb.append("    - un joueur impacté par obstacle");
                        joueurImpacteParObstacleOuPestiferation = true;
                        stickyMoteur.stickyPartieCourante.supprimerJoueurDeplace(joueurDeplace);
                        break;//un seul joueur traité par step
                    }
                }
            }

            if (!joueurImpacteParObstacleOuPestiferation) {
                for (Joueur joueurDeplace : joueursDeplaces) {
                    // A player that has already plagued (aPestifere) is skipped. Unlike V36, it
                    // stays in the moved list, so on later steps it can still fight, back attack,
                    // bite or catch gifts. The player is queued for saving so the flag is stored
                    // with it.
                    if (!joueurDeplace.aPestifere() && stickyMoteur.stickyPartieCourante.getDeplacementsProvoquesPourJoueur(joueurDeplace) == null) {
                        resultatStepJeu = traiterPestiferation(joueurDeplace);
                        if (resultatStepJeu != null) {
                            debugSb.append("    - un joueur impacté par pestifération de ").append(joueurDeplace.getNom());
                            joueurDeplace.setAPestifere();
                            DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurDeplace);
                            joueurImpacteParObstacleOuPestiferation = true;
                            break;//un seul joueur traité par step
                        }
                    }
                }
                if (!joueurImpacteParObstacleOuPestiferation) {
                    boolean unAdvAttaquableSurLaCase = false;
                    for (Joueur joueurDeplace : joueursDeplaces) {
                        debugSb.append("    - test joueur dep : ").append(joueurDeplace.getNom());
                        for (Joueur ennemiSurCase : stickyMoteur.getAutresJoueursSurCase(joueurDeplace)) {
                            // Up to V42 the older analysis runs. From V43,
                            // analyseAdversaireAttaquable_V43Plus skips an enemy with pending
                            // provoked moves during a back attack, and the loop goes on to the
                            // next enemy instead of spending the step on it.
                            if (stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V42.getId()) {
                                unAdvAttaquableSurLaCase = analyseAdversaireAttaquable(joueurDeplace, ennemiSurCase, debugSb, false);
                            } else {
                                unAdvAttaquableSurLaCase = analyseAdversaireAttaquable_V43Plus(joueurDeplace, ennemiSurCase, debugSb, false);
                            }
                            if (unAdvAttaquableSurLaCase) {
                                break;//dès qu'un joueur est attaquable
                            }
                        }
                        debugSb.append("      adv att sur case : ").append(unAdvAttaquableSurLaCase);
                        if (unAdvAttaquableSurLaCase) {
                            break;//dès qu'un joueur est attaquable
                        }
                    }
                    if (!unAdvAttaquableSurLaCase) {
                        for (Joueur joueurDeplace : joueursDeplaces) {//second passage : attaque dans le dos
                            if (joueurDeplace.getPersonnage().getListeReglesSpeciales(stickyMoteur.getVersionMoteur()).contains(ReglesSpeciales.AttaqueDansLeDos) && joueurDeplace.getDernierDeplacement().isEstBenefique()) {
                                debugSb.append("    - test att ds le dos de joueur : ").append(joueurDeplace.getNom());
                                // Unlike the earlier variants, both back-attack loops stop at the
                                // first enemy that produces a target.
                                if (stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V30.getId()) {
                                    for (Joueur ennemiSurCaseSous : stickyMoteur.getAutresJoueursSurCaseSous(joueurDeplace)) {
                                        if (stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V42.getId()) {
                                            unAdvAttaquableSurLaCase = analyseAdversaireAttaquable(joueurDeplace, ennemiSurCaseSous, debugSb, true);
                                        } else {
                                            unAdvAttaquableSurLaCase = analyseAdversaireAttaquable_V43Plus(joueurDeplace, ennemiSurCaseSous, debugSb, true);
                                        }
                                        if (unAdvAttaquableSurLaCase) {
                                            break;//dès qu'un joueur est attaquable
                                        }
                                    }
                                } else {
                                    for (Joueur ennemiSurCaseSous : stickyMoteur.getAdversairesSurCaseSous(joueurDeplace)) {
                                        if (stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V42.getId()) {
                                            unAdvAttaquableSurLaCase = analyseAdversaireAttaquable(joueurDeplace, ennemiSurCaseSous, debugSb, true);
                                        } else {
                                            unAdvAttaquableSurLaCase = analyseAdversaireAttaquable_V43Plus(joueurDeplace, ennemiSurCaseSous, debugSb, true);
                                        }
                                        debugSb.append("      un adv attaquable : ").append(unAdvAttaquableSurLaCase);
                                        if (unAdvAttaquableSurLaCase) {
                                            break;//dès qu'un joueur est attaquable
                                        }
                                    }
                                }
                            }
                            if (unAdvAttaquableSurLaCase) {
                                break;//dès qu'un joueur est attaquable
                            }
                        }
                        if (!unAdvAttaquableSurLaCase) {
                            for (Joueur joueurDeplace : joueursDeplaces) {//3eme passage : attaque de morsure
                                if (joueurDeplace.getPersonnage().getListeReglesSpeciales(stickyMoteur.getVersionMoteur()).contains(ReglesSpeciales.AttaqueDeMorsure) && joueurDeplace.getDernierDeplacement().isEstBenefique() && joueurDeplace.peutEncoreMordre(stickyMoteur.getVersionMoteur())) {
                                    debugSb.append("    - test att morsure de joueur : ").append(joueurDeplace.getNom());
                                    // Bite helper by version. Up to V40 the biter always leaves
                                    // the moved list. V41 and V42 keep it while peutEncoreMordre
                                    // allows it. From V43, adversaries with pending provoked moves
                                    // are left out of the choice instead of being triggered.
                                    if (stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V40.getId()) {
                                        unAdvAttaquableSurLaCase = analyseAdversairesMordables(joueurDeplace, debugSb);
                                    } else if (stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V42.getId()) {
                                        unAdvAttaquableSurLaCase = analyseAdversairesMordables_V41Plus(joueurDeplace, debugSb);
                                    } else {
                                        unAdvAttaquableSurLaCase = analyseAdversairesMordables_V43Plus(joueurDeplace, debugSb);
                                    }
                                    debugSb.append("      un adv mordable : ").append(unAdvAttaquableSurLaCase);
                                }
                                if (unAdvAttaquableSurLaCase) {
                                    break;//dès qu'un joueur est attaquable
                                }
                            }
                            if (!unAdvAttaquableSurLaCase) {
                                // Last pass, reached only when no one fought or bit. Every
                                // remaining moved player is visited and removed at the end of its
                                // iteration. The loop stops at the first player who is offered a
                                // gift choice, and that player stays in the list for one more
                                // step.
                                for (Joueur joueurDeplace : joueursDeplaces) {//dernier passage : aime les cadeaux
                                    // isaUtiliseAimeLesCadeaux blocks any further use once it is
                                    // set. isAimeLesCadeauxTraite marks a player who was just
                                    // offered the choice, so the next step skips the offer and
                                    // goes straight to the reset and removal below.
                                    if (joueurDeplace.getDernierDeplacement().isEstBenefique() && joueurDeplace.getPersonnage().getListeReglesSpeciales(stickyMoteur.getVersionMoteur()).contains(ReglesSpeciales.AimeLesCadeaux) && !joueurDeplace.isaUtiliseAimeLesCadeaux() && !joueurDeplace.isAimeLesCadeauxTraite()) {
                                        debugSb.append("    - test aime les kdos de joueur : ").append(joueurDeplace.getNom());
                                        //cases adjacentes au joueur, sur lesquelles un cadeau peut être attrapé
                                        SPoint sPointDroite, sPointGauche, sPointHaut, sPointBas;
                                        {
                                            // Each neighbour starts as a copy of the player's
                                            // square. addX and addY are given the board's first
                                            // and last index as limits, and SPoint decides what
                                            // happens at an edge.
                                            sPointGauche = new SPoint(joueurDeplace.getPositionSurPlateau());
                                            sPointGauche.addX(-1, 0, stickyMoteur.getNbColonnes() - 1);
                                            sPointDroite = new SPoint(joueurDeplace.getPositionSurPlateau());
                                            sPointDroite.addX(1, 0, stickyMoteur.getNbColonnes() - 1);
                                            sPointHaut = new SPoint(joueurDeplace.getPositionSurPlateau());
                                            sPointHaut.addY(-1, 0, stickyMoteur.getNbLignes() - 1);
                                            sPointBas = new SPoint(joueurDeplace.getPositionSurPlateau());
                                            sPointBas.addY(1, 0, stickyMoteur.getNbLignes() - 1);

                                            List<CaseSelectionnableInformations> demanderSelectionCases = new ArrayList<>();
                                            // Each gift that is present is compared with the
                                            // neighbours in the order left, right, down, up. A
                                            // gift on none of the four is ignored. Each entry
                                            // records the move's direction and axis, with the
                                            // player's square as origin.
                                            for (CaseCadeau cadeauEnJeu : stickyMoteur.stickyPartieCourante.getListeCasesCadeaux()) {
                                                if (cadeauEnJeu.isCadeauEstPresent()) {
                                                    if (cadeauEnJeu.getCoordonneesCase().equals(sPointGauche)) {
                                                        demanderSelectionCases.add(new CaseSelectionnableInformations(stickyMoteur.getStickyPartieId(), sPointGauche, joueurDeplace.getPositionSurPlateau(), new DirectionMouvement(DirectionMouvementHorizontal.VersLaGauche, DirectionMouvementVertical.PasDeMouvement), TypeMouvement.DeplacementX));
                                                    } else if (cadeauEnJeu.getCoordonneesCase().equals(sPointDroite)) {
                                                        demanderSelectionCases.add(new CaseSelectionnableInformations(stickyMoteur.getStickyPartieId(), sPointDroite, joueurDeplace.getPositionSurPlateau(), new DirectionMouvement(DirectionMouvementHorizontal.VersLaDroite, DirectionMouvementVertical.PasDeMouvement), TypeMouvement.DeplacementX));
                                                    } else if (cadeauEnJeu.getCoordonneesCase().equals(sPointBas)) {
                                                        demanderSelectionCases.add(new CaseSelectionnableInformations(stickyMoteur.getStickyPartieId(), sPointBas, joueurDeplace.getPositionSurPlateau(), new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, DirectionMouvementVertical.VersLeBas), TypeMouvement.DeplacementY));
                                                    } else if (cadeauEnJeu.getCoordonneesCase().equals(sPointHaut)) {
                                                        demanderSelectionCases.add(new CaseSelectionnableInformations(stickyMoteur.getStickyPartieId(), sPointHaut, joueurDeplace.getPositionSurPlateau(), new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, DirectionMouvementVertical.VersLeHaut), TypeMouvement.DeplacementY));
                                                    }
                                                }
                                            }
                                            if (!demanderSelectionCases.isEmpty()) {
                                                debugSb.append("      un kdo ou + attrapable sur cases : ");
                                                for (CaseSelectionnableInformations caseKdo : demanderSelectionCases) {
                                                    debugSb.append("        " + caseKdo.getCoordonneesCase().toStringLight());
                                                }
                                                //la case du joueur permet de ne rien attraper
                                                demanderSelectionCases.add(new CaseSelectionnableInformations(stickyMoteur.getStickyPartieId(), joueurDeplace.getPositionSurPlateau(), joueurDeplace.getPositionSurPlateau(), new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, DirectionMouvementVertical.PasDeMouvement), TypeMouvement.DeplacementsSimultanes));
                                                resultatStepJeu = new ResultatStepJeu();
                                                resultatStepJeu.demanderSelectionCases(demanderSelectionCases, joueurDeplace.getId());
                                                resultatStepJeu.nouveauJoueurEnInteraction.setTarget(joueurDeplace);
                                                resultatStepJeu.infosALogguer = new ArrayList<>();
                                                // Example: one adjacent gift gives a list of size 2
                                                // and the single-chest message. Three gifts give
                                                // size 4 and the multi-chest message with the count
                                                // 4 - 1 = 3.
                                                String stringAfficherInfosEtStats = demanderSelectionCases.size() == 2 ? String.format(stickyMoteur.getMoteurGraphique().getResources().getString(R.string.partie_en_cours_deplacement_rs_aime_les_cadeaux_1_coffre), joueurDeplace.getNom()) : String.format(stickyMoteur.getMoteurGraphique().getResources().getString(R.string.partie_en_cours_deplacement_rs_aime_les_cadeaux_X_coffres), joueurDeplace.getNom(), demanderSelectionCases.size() - 1);
                                                resultatStepJeu.infosALogguer.add(stringAfficherInfosEtStats);

                                                // The engine then waits for the graphics side's
                                                // square selection, recorded as an AimeLesCadeaux
                                                // move of this player. Both flags are set before the
                                                // player is queued for saving, so the stored player
                                                // keeps them.
                                                stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_AimeLesCadeaux);
                                                stickyMoteur.setJoueurEnDeplacement(joueurDeplace, TypesDeplacement.AimeLesCadeaux);
                                                joueurDeplace.setaUtiliseAimeLesCadeaux(true);
                                                joueurDeplace.setAimeLesCadeauxTraite(true);
                                                DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurDeplace);
                                                // This break leaves the offered player in the moved
                                                // list with aimeLesCadeauxTraite still true. On the
                                                // next step the offer condition fails, the check
                                                // below resets the flag, and the player is removed.
                                                break;
                                            }
                                        }
                                    }
                                    // Resets the marker for a player who was offered the choice on
                                    // a previous step, then saves it, so a later move can trigger
                                    // the rule's checks again.
                                    if (joueurDeplace.isAimeLesCadeauxTraite()) {
                                        joueurDeplace.setAimeLesCadeauxTraite(false);
                                        DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurDeplace);
                                    }
                                    debugSb.append("    - pas de combat ou de kdo : on retire le joueur de la liste des joueurs dép");
                                    stickyMoteur.stickyPartieCourante.supprimerJoueurDeplace(joueurDeplace);
                                }
                            }
                        }
                    }
                }
            }
            // TRUE whenever the moved list was non-empty, even when every player was removed
            // without a result. jouerStep then returns this step without advancing the sequence,
            // and the next call finds a shorter list.
            retour = Boolean.TRUE;
        } else if (stickyMoteur.stickyPartieCourante.getNombreDeplacementsProvoques() > 0) {
            debugSb.append("    - aucun joueur dep, gestion dep provoques");
            retour = Boolean.TRUE;
            DeplacementsProvoquesJoueur depProvJ = stickyMoteur.stickyPartieCourante.getPremierDeplacementsProvoquesJoueur();
            declencherDeplacementsProvoquesJoueur(depProvJ, debugSb);
        }

        StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "gererDepProvEtJoueursDep end");

        return retour;
    }

    @Deprecated
    private boolean analyseAdversaireAttaquable(Joueur joueurDeplace, Joueur ennemiSurCase, StringBuilder debugSb, boolean attaqueDansLeDos) {
        boolean retour_Un_AdvAttaquable;
        StickyApp.log(LOG_TAG, "StickyMoteur - ", "gererDepProvEtJoueursDep,    - test adv : " + ennemiSurCase.getNom() + " (att ds le dos : " + attaqueDansLeDos + ")", false);
        // Eligibility is decided entirely by GestionnaireCombat for the current engine version. An
        // ineligible enemy produces false and leaves resultatStepJeu untouched.
        if (GestionnaireCombat.joueurEstUneCibleEligibleAuCombat(stickyMoteur.getVersionMoteur(), ennemiSurCase)) {
            StickyApp.log(LOG_TAG, "StickyMoteur - ", "gererDepProvEtJoueursDep,                 est éligible", false);
            retour_Un_AdvAttaquable = true;
            DeplacementsProvoquesJoueur depProvQJAdv = stickyMoteur.stickyPartieCourante.getDeplacementsProvoquesPourJoueur(ennemiSurCase);
            if (depProvQJAdv != null) {
                StickyApp.log(LOG_TAG, "StickyMoteur - ", "gererDepProvEtJoueursDep,                 a des dép provoqués : on les déclenche", false);
                declencherDeplacementsProvoquesJoueur(depProvQJAdv, debugSb);
            } else {
                //si cet ennemi n'a pas de déplacement provoqué, alors on déclenche un combat.
                StickyApp.log(LOG_TAG, "StickyMoteur - ", "gererDepProvEtJoueursDep,                 n'a pas de dép provoqués : combat !", false);
                debugSb.append("declencherCombatEntreJoueurs ").append(joueurDeplace.getNom()).append(ennemiSurCase.getNom());
                //on supprime les joueurs de la liste de joueurs déplacés (puisqu'on vient de les traiter)
                stickyMoteur.stickyPartieCourante.supprimerJoueurDeplace(joueurDeplace);
                stickyMoteur.stickyPartieCourante.supprimerJoueurDeplace(ennemiSurCase);
                if (!attaqueDansLeDos) {
                    GestionnaireCombat.InformationsCombat infoCombat = GestionnaireCombat.determinerAttaquantDefenseur(stickyMoteur.getVersionMoteur(), joueurDeplace, ennemiSurCase);
                    resultatStepJeu = stickyMoteur.declencherCombatEntreJoueurs(infoCombat);
                } else {
                    resultatStepJeu = stickyMoteur.declencherAttaqueDansLeDos(joueurDeplace, ennemiSurCase);
                }
            }
        } else {
            retour_Un_AdvAttaquable = false;
        }
        return retour_Un_AdvAttaquable;
    }

    /**
     * @param joueurDeplace
     * @param ennemiSurCase
     * @param debugSb
     * @param attaqueDansLeDos
     * @return true si l'ennemi est attaquable ; false s'il ne l'est pas, ou s'il a des déplacements provoqués lors d'une attaque dans le dos
     */
    private boolean analyseAdversaireAttaquable_V43Plus(Joueur joueurDeplace, Joueur ennemiSurCase, StringBuilder debugSb, boolean attaqueDansLeDos) {
        // Starts at false so that an ineligible enemy returns false without a dedicated branch.
        // The three outcomes for an eligible enemy are: a fight when it has no provoked moves,
        // skipped during a back attack, or its provoked moves triggered otherwise.
        boolean retour_Un_AdvAttaquable = false;
        StickyApp.log(LOG_TAG, "StickyMoteur - ", "gererDepProvEtJoueursDep,    - test adv : " + ennemiSurCase.getNom() + " (att ds le dos : " + attaqueDansLeDos + ")", false);
        if (GestionnaireCombat.joueurEstUneCibleEligibleAuCombat(stickyMoteur.getVersionMoteur(), ennemiSurCase)) {
            StickyApp.log(LOG_TAG, "StickyMoteur - ", "gererDepProvEtJoueursDep,                 est éligible", false);
            retour_Un_AdvAttaquable = true;
            DeplacementsProvoquesJoueur depProvQJAdv = stickyMoteur.stickyPartieCourante.getDeplacementsProvoquesPourJoueur(ennemiSurCase);
            if (depProvQJAdv == null) {
                //si cet ennemi n'a pas de déplacement provoqué, alors on déclenche un combat.
                StickyApp.log(LOG_TAG, "StickyMoteur - ", "gererDepProvEtJoueursDep,                 n'a pas de dép provoqués : combat !", false);
                debugSb.append("declencherCombatEntreJoueurs ").append(joueurDeplace.getNom()).append(ennemiSurCase.getNom());
                //on supprime les joueurs de la liste de joueurs déplacés (puisqu'on vient de les traiter)
                stickyMoteur.stickyPartieCourante.supprimerJoueurDeplace(joueurDeplace);
                stickyMoteur.stickyPartieCourante.supprimerJoueurDeplace(ennemiSurCase);
                if (!attaqueDansLeDos) {
                    GestionnaireCombat.InformationsCombat infoCombat = GestionnaireCombat.determinerAttaquantDefenseur(stickyMoteur.getVersionMoteur(), joueurDeplace, ennemiSurCase);
                    resultatStepJeu = stickyMoteur.declencherCombatEntreJoueurs(infoCombat);
                } else {
                    resultatStepJeu = stickyMoteur.declencherAttaqueDansLeDos(joueurDeplace, ennemiSurCase);
                }
            } else if (attaqueDansLeDos) {//en attaque dans le dos, un ennemi avec des dép provoqués est ignoré
                StickyApp.log(LOG_TAG, "StickyMoteur - ", "gererDepProvEtJoueursDep,                 a des dép provoqués mais att ds le dos : ignoré", false);
                return false;
            } else {//s'il y a des dép provoqués et pas d'att ds le dos, on déclenche le dép provoqué
                StickyApp.log(LOG_TAG, "StickyMoteur - ", "gererDepProvEtJoueursDep,                 a des dép provoqués : on les déclenche", false);
                // The return value stays true here, so the caller stops scanning, and this step's
                // result is the enemy's triggered provoked move.
                declencherDeplacementsProvoquesJoueur(depProvQJAdv, debugSb);
            }
        }
        return retour_Un_AdvAttaquable;
    }

    @Deprecated
    private boolean analyseAdversairesMordables(Joueur joueurDeplace, StringBuilder debugSb) {
        ResultatStepJeu futurResultatStepJeu = new ResultatStepJeu();
        List<CaseSelectionnableInformations> menuAdvAMordre = new ArrayList<>();
        boolean retour_Plus_Un_AdvAttaquable = false;
        boolean declencherDepProvQ = false;
        //un adversaire mordable ayant des déplacements provoqués les déclenche en priorité
        for (Joueur ennemiAdjacent : stickyMoteur.getAdversairesSurCaseAdjacente(joueurDeplace)) {
            if (GestionnaireCombat.joueurEstUneCibleEligibleAuCombat(stickyMoteur.getVersionMoteur(), ennemiAdjacent)) {
                // Set for any eligible adversary, even one without provoked moves. The flag can
                // therefore already be true when the second scan starts, and that scan sets it
                // again for the same adversaries.
                retour_Plus_Un_AdvAttaquable = true;
                DeplacementsProvoquesJoueur depProvQJAdv = stickyMoteur.stickyPartieCourante.getDeplacementsProvoquesPourJoueur(ennemiAdjacent);
                if (depProvQJAdv != null) {
                    StickyApp.log(LOG_TAG, "StickyMoteur - ", "gererDepProvEtJoueursDep, " + ennemiAdjacent.getNom() + " est adv et adjacent : peut être mordu mais a un Dep Prov : on déclenche !", false);
                    declencherDepProvQ = true;
                    declencherDeplacementsProvoquesJoueur(depProvQJAdv, debugSb);
                    break;
                }
            }
        }
        if (!declencherDepProvQ) {
            for (Joueur ennemiAdjacent : stickyMoteur.getAdversairesSurCaseAdjacente(joueurDeplace)) {
                if (GestionnaireCombat.joueurEstUneCibleEligibleAuCombat(stickyMoteur.getVersionMoteur(), ennemiAdjacent)) {
                    StickyApp.log(LOG_TAG, "StickyMoteur - ", "gererDepProvEtJoueursDep, " + ennemiAdjacent.getNom() + " est adv et adjacent : peut être mordu !", false);
                    menuAdvAMordre.add(new CaseSelectionnableInformations(stickyMoteur.getStickyPartieId(), ennemiAdjacent.getPositionSurPlateau()));
                    retour_Plus_Un_AdvAttaquable = true;
                } else {
                    StickyApp.log(LOG_TAG, "StickyMoteur - ", "gererDepProvEtJoueursDep, " + ennemiAdjacent.getNom() + " est adv et adjacent mais n'est pas éligible au combat : ne peut PAS être mordu !", false);
                }
            }
            if (retour_Plus_Un_AdvAttaquable) {
                //on demande au joueur de choisir l'adversaire à mordre
                stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_AdversaireMordable);
                String stringAfficherInfosEtStats = String.format(stickyMoteur.getMoteurGraphique().getResources().getString(R.string.partie_en_cours_selection_cible_morsure), joueurDeplace.getNom());
                futurResultatStepJeu.demanderSelectionCases(menuAdvAMordre, joueurDeplace.getId());
                futurResultatStepJeu.infosALogguer = new ArrayList<>();
                futurResultatStepJeu.infosALogguer.add(stringAfficherInfosEtStats);
                // The selection request is kept in the future slot, and futurRsj hands it out on a
                // later step. The game is added to the save set along with it.
                stickyMoteur.setFuturResultatStepJeu(futurResultatStepJeu);
                stickyMoteur.ajouterPartieAuxDonneesASauvegarder();
                stickyMoteur.setJoueurEnCoursDeResolutionDAction(joueurDeplace);
                // In this version the biter leaves the moved list at once, so the passes do not
                // examine it again, whatever peutEncoreMordre would allow.
                stickyMoteur.stickyPartieCourante.supprimerJoueurDeplace(joueurDeplace);
                ResultatStepJeu nouveauResultatStepJeu = new ResultatStepJeu();
                // The result returned now only announces the biter as the player in interaction.
                // The target choice itself comes later from the future slot.
                resultatStepJeu = stickyMoteur.setNouveauJoueurEnInteraction(nouveauResultatStepJeu, joueurDeplace);
                // The bite counter goes up when the choice is offered, before the player has
                // picked a target.
                joueurDeplace.incrementerNbMorsureEnCours();
                DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurDeplace);
            }
        }
        return retour_Plus_Un_AdvAttaquable;
    }

    @Deprecated
    private boolean analyseAdversairesMordables_V41Plus(Joueur joueurDeplace, StringBuilder debugSb) {
        ResultatStepJeu futurResultatStepJeu = new ResultatStepJeu();
        List<CaseSelectionnableInformations> menuAdvAMordre = new ArrayList<>();
        boolean retour_Plus_Un_AdvAttaquable = false;
        boolean declencherDepProvQ = false;
        //un adversaire mordable ayant des déplacements provoqués les déclenche en priorité
        for (Joueur ennemiAdjacent : stickyMoteur.getAdversairesSurCaseAdjacente(joueurDeplace)) {
            if (GestionnaireCombat.joueurEstUneCibleEligibleAuCombat(stickyMoteur.getVersionMoteur(), ennemiAdjacent)) {
                retour_Plus_Un_AdvAttaquable = true;
                DeplacementsProvoquesJoueur depProvQJAdv = stickyMoteur.stickyPartieCourante.getDeplacementsProvoquesPourJoueur(ennemiAdjacent);
                if (depProvQJAdv != null) {
                    StickyApp.log(LOG_TAG, "StickyMoteur - ", "gererDepProvEtJoueursDep, " + ennemiAdjacent.getNom() + " est adv et adjacent : peut être mordu mais a un Dep Prov : on déclenche !", false);
                    declencherDepProvQ = true;
                    declencherDeplacementsProvoquesJoueur(depProvQJAdv, debugSb);
                    break;
                }
            }
        }
        if (!declencherDepProvQ) {
            for (Joueur ennemiAdjacent : stickyMoteur.getAdversairesSurCaseAdjacente(joueurDeplace)) {
                if (GestionnaireCombat.joueurEstUneCibleEligibleAuCombat(stickyMoteur.getVersionMoteur(), ennemiAdjacent)) {
                    StickyApp.log(LOG_TAG, "StickyMoteur - ", "gererDepProvEtJoueursDep, " + ennemiAdjacent.getNom() + " est adv et adjacent : peut être mordu !", false);
                    menuAdvAMordre.add(new CaseSelectionnableInformations(stickyMoteur.getStickyPartieId(), ennemiAdjacent.getPositionSurPlateau()));
                    retour_Plus_Un_AdvAttaquable = true;
                } else {
                    StickyApp.log(LOG_TAG, "StickyMoteur - ", "gererDepProvEtJoueursDep, " + ennemiAdjacent.getNom() + " est adv et adjacent mais n'est pas éligible au combat : ne peut PAS être mordu !", false);
                }
            }
            if (retour_Plus_Un_AdvAttaquable) {
                //on demande au joueur de choisir l'adversaire à mordre
                stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_AdversaireMordable);
                String stringAfficherInfosEtStats = String.format(stickyMoteur.getMoteurGraphique().getResources().getString(R.string.partie_en_cours_selection_cible_morsure), joueurDeplace.getNom());
                futurResultatStepJeu.demanderSelectionCases(menuAdvAMordre, joueurDeplace.getId());
                futurResultatStepJeu.infosALogguer = new ArrayList<>();
                futurResultatStepJeu.infosALogguer.add(stringAfficherInfosEtStats);
                stickyMoteur.setFuturResultatStepJeu(futurResultatStepJeu);
                stickyMoteur.ajouterPartieAuxDonneesASauvegarder();
                stickyMoteur.setJoueurEnCoursDeResolutionDAction(joueurDeplace);
                ResultatStepJeu nouveauResultatStepJeu = new ResultatStepJeu();
                resultatStepJeu = stickyMoteur.setNouveauJoueurEnInteraction(nouveauResultatStepJeu, joueurDeplace);
                joueurDeplace.incrementerNbMorsureEnCours();
                // Checked after the counter was incremented. A character allowed one bite is
                // removed now, and one allowed more stays for another pass.
                if (!joueurDeplace.peutEncoreMordre(stickyMoteur.getVersionMoteur())) {
                    stickyMoteur.stickyPartieCourante.supprimerJoueurDeplace(joueurDeplace);
                }
                DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurDeplace);
            }
        }
        return retour_Plus_Un_AdvAttaquable;
    }


    /**
     * Unlike the earlier variants, an adversary with pending provoked moves is never triggered
     * here; it is left out of the choice. True is returned only when at least one eligible
     * adversary without provoked moves exists, so the selection request is never built with an
     * empty target list.
     */
    private boolean analyseAdversairesMordables_V43Plus(Joueur joueurDeplace, StringBuilder debugSb) {
        ResultatStepJeu futurResultatStepJeu = new ResultatStepJeu();
        List<CaseSelectionnableInformations> menuAdvAMordre = new ArrayList<>();
        boolean retour_Plus_Un_AdvAttaquable = false;
        for (Joueur ennemiAdjacent : stickyMoteur.getAdversairesSurCaseAdjacente(joueurDeplace)) {
            if (GestionnaireCombat.joueurEstUneCibleEligibleAuCombat(stickyMoteur.getVersionMoteur(), ennemiAdjacent)) {
                DeplacementsProvoquesJoueur depProvQJAdv = stickyMoteur.stickyPartieCourante.getDeplacementsProvoquesPourJoueur(ennemiAdjacent);
                if (depProvQJAdv == null) {
                    StickyApp.log(LOG_TAG, "StickyMoteur - ", "gererDepProvEtJoueursDep, " + ennemiAdjacent.getNom() + " est adv et adjacent, sans dep provoqué : peut être mordu !", false);
                    retour_Plus_Un_AdvAttaquable = true;
                    menuAdvAMordre.add(new CaseSelectionnableInformations(stickyMoteur.getStickyPartieId(), ennemiAdjacent.getPositionSurPlateau()));
                } else {
                    StickyApp.log(LOG_TAG, "StickyMoteur - ", "gererDepProvEtJoueursDep, " + ennemiAdjacent.getNom() + " est adv et adjacent, mais a dep provoqué : ignoré !", false);
                }
            } else {
                StickyApp.log(LOG_TAG, "StickyMoteur - ", "gererDepProvEtJoueursDep, " + ennemiAdjacent.getNom() + " est adv et adjacent mais n'est pas éligible au combat : ne peut PAS être mordu !", false);
            }
        }
        if (retour_Plus_Un_AdvAttaquable) {
            //on demande au joueur de choisir l'adversaire à mordre
            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_AdversaireMordable);
            String stringAfficherInfosEtStats = String.format(stickyMoteur.getMoteurGraphique().getResources().getString(R.string.partie_en_cours_selection_cible_morsure), joueurDeplace.getNom());
            futurResultatStepJeu.demanderSelectionCases(menuAdvAMordre, joueurDeplace.getId());
            futurResultatStepJeu.infosALogguer = new ArrayList<>();
            futurResultatStepJeu.infosALogguer.add(stringAfficherInfosEtStats);
            stickyMoteur.setFuturResultatStepJeu(futurResultatStepJeu);
            stickyMoteur.ajouterPartieAuxDonneesASauvegarder();
            stickyMoteur.setJoueurEnCoursDeResolutionDAction(joueurDeplace);
            ResultatStepJeu nouveauResultatStepJeu = new ResultatStepJeu();
            resultatStepJeu = stickyMoteur.setNouveauJoueurEnInteraction(nouveauResultatStepJeu, joueurDeplace);
            joueurDeplace.incrementerNbMorsureEnCours();
            if (!joueurDeplace.peutEncoreMordre(stickyMoteur.getVersionMoteur())) {
                stickyMoteur.stickyPartieCourante.supprimerJoueurDeplace(joueurDeplace);
            }
            DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurDeplace);
        }
        return retour_Plus_Un_AdvAttaquable;
    }

    /**
     * Dispatches on the engine version using rising thresholds: up to V7, V8 to V34, V35, V36 to
     * V37, then V38 and later. Example: a game on engine V36 fails the V7, V34 and V35 tests and
     * runs the _V36Plus variant. TRUE means a moved player or provoked move existed, so jouerStep
     * skips the action phase.
     */
    private Boolean gererDeplacementProvoquesEtJoueursDeplaces(StringBuilder debugSb) {
        Boolean retour = Boolean.FALSE;
        if (stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V7.getId()) {
            retour = gererDeplacementProvoquesEtJoueursDeplaces_V7Moins(debugSb);
        } else if (stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V34.getId()) {
            retour = gererDeplacementProvoquesEtJoueursDeplaces_V8Plus(debugSb);
        } else if (stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V35.getId()) {
            retour = gererDeplacementProvoquesEtJoueursDeplaces_V35Plus(debugSb);
        } else if (stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V37.getId()) {
            retour = gererDeplacementProvoquesEtJoueursDeplaces_V36Plus(debugSb);
        } else {
            retour = gererDeplacementProvoquesEtJoueursDeplaces_V38Plus(debugSb);
        }
        return retour;
    }

    /**
     * Returns TRUE when the action phase produced this step's result. Before V5 the phase runs
     * only while it is not finished; a finished phase that is still current is closed here with
     * FALSE, so jouerStep moves to a new step in the same call. From V5 it runs whenever the
     * action phase is current.
     */
    private Boolean gererPhaseDAction(StringBuilder debugSb) {
        Boolean retour = Boolean.FALSE;
        // Reset so a FALSE return never carries over a result left by the earlier sources.
        resultatStepJeu = null;

        if (stickyMoteur.getVersionMoteur() < VersionsMoteurDeJeu.VersionsMoteur.V5.getId() && stickyMoteur.stickyPartieCourante.phaseActionEnCours() && !stickyMoteur.stickyPartieCourante.phaseDActionEstTerminee()) {
            // dans le cas d'un joueur actif qui n'a pas terminé ses actions
            retour = Boolean.TRUE;
            debugSb.append("jouerPhaseAction (Version Moteur < V5) : ");
            resultatStepJeu = stickyMoteur.jouerPhaseAction(debugSb);
        } else if (stickyMoteur.getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V5.getId() && stickyMoteur.stickyPartieCourante.phaseActionEnCours()) {
            retour = Boolean.TRUE;
            debugSb.append("  - gererPhaseDAction");
            resultatStepJeu = stickyMoteur.jouerPhaseAction(debugSb);
        } else if (stickyMoteur.getVersionMoteur() < VersionsMoteurDeJeu.VersionsMoteur.V5.getId() && stickyMoteur.stickyPartieCourante.phaseActionEnCours()) {
            //dans le cas d'une phase d'action terminée
            retour = Boolean.FALSE;
            stickyMoteur.stickyPartieCourante.terminerPhaseAction();
        }

        return retour;
    }

    /**
     * Advances the step sequence by one and runs the matching engine phase. The game records the
     * new step and the current player number before the phase runs, so the phase and the save that
     * follows both see the step being played.
     */
    private void nouveauStepJeu(StringBuilder debugSb) {
        debugSb.append("  - nouveauStepJeu");

        resultatStepJeu = null;
        // Called before anything else in the step, so the sequencer and the phases work on a
        // checked player list.
        stickyMoteur.verifierJoueursNull();

        // In team games, victory counts as possible once the player with the most turns has at
        // least 2. Example: a leader at 1 turn gives false, and at 2 gives true. Solo games always
        // pass false to the sequencer.
        boolean perspectiveVictoire = false;
        if (stickyMoteur.partieEstEnEquipe()) {//on teste si la partie est en equipe
            if (stickyMoteur.stickyPartieCourante.getJoueurAyantLePlusDeTours().getNombreTours() >= 2) {
                perspectiveVictoire = true;
            }
        }
        SequencementSteps.StepsTourDeJeu stepJeuCourant = stickyMoteur.sequencementSteps.prochainStep(perspectiveVictoire);
        stickyMoteur.stickyPartieCourante.setStepJeuCourant(stepJeuCourant);
        stickyMoteur.stickyPartieCourante.setNumeroJoueurCourant(stickyMoteur.sequencementSteps.getNumeroDuJoueurCourant());
        switch (stepJeuCourant) {
            case DebutDuPremierTour:
                debugSb.append("    DebutDuPremierTour");
                resultatStepJeu = stickyMoteur.debutDuPremierTour();
                break;
            case DebutDuTour:
                debugSb.append("    DebutDuTour");
                resultatStepJeu = stickyMoteur.debutDuTour();
                break;
            case IdentifierJoueurActif:
                debugSb.append("    IdentifierJoueurActif");
                resultatStepJeu = stickyMoteur.determinerJoueurActif();
                break;
            case PrePhaseDeDeplacement:
                debugSb.append("    PrePhaseDeDeplacement");
                resultatStepJeu = stickyMoteur.jouerPrePhaseDeDeplacement();
                break;
            case PhaseDeDeplacement:
                debugSb.append("    PhaseDeDeplacement");
                resultatStepJeu = stickyMoteur.jouerPhaseDeDeplacement();
                break;
            case PrePhaseDeDerapage:
                debugSb.append("    PrePhaseDeDerapage");
                resultatStepJeu = stickyMoteur.jouerPrePhaseDeDerapage();
                break;
            case PhaseDeDerapage:
                debugSb.append("    PhaseDeDerapage");
                resultatStepJeu = stickyMoteur.jouerPhaseDeDerapage();
                break;
            case PrePhaseDAction:
                debugSb.append("    PrePhaseDAction");
                resultatStepJeu = stickyMoteur.jouerPrePhaseAction();
                break;
            case PhaseDAction:
                debugSb.append("    PhaseDAction");
                resultatStepJeu = stickyMoteur.jouerPhaseAction(debugSb);
                break;
            case FinDuJoueurActif:
                debugSb.append("    FinDuJoueurActif");
                resultatStepJeu = stickyMoteur.finDuJoueurActif();
                break;
            case FinDuTour:
                debugSb.append("    FinDuTour");
                // FinDuTour sets no result, so resultatStepJeu stays null and the next jouerStep
                // call moves on to the following step.
                stickyMoteur.finDuTour();
                break;
            case FinDePartie:
                debugSb.append("FinDePartie");
                resultatStepJeu = stickyMoteur.finDePartie();
                break;
        }
    }

    /**
     * Acts only for online games that are not yet closed and whose result publication is not
     * running. If the stored publication record says the end was published, the game is reloaded,
     * closing comments are collected into a new result, and the game is marked closed. Otherwise
     * publication is restarted and the result stays null, so later steps check again.
     */
    private void gererFinDePartie(StringBuilder debugSb) {
        resultatStepJeu = null;
        if (stickyMoteur.stickyPartieCourante.partieEstEnLigne() && !stickyMoteur.stickyPartieCourante.isPartieEstClose() && !stickyMoteur.stickyPartieCourante.isPublicationDesResultatsEnCours()) {
            PublicationFinDePartie infosPublication = PublicationFinDePartie.getBox().get(stickyMoteur.stickyPartieCourante.getPublicationFinDePartieId());
            if (infosPublication.isFinDePartiePubliee()) {
                debugSb.append("  - FinDePartie - On clot la partie !");

                //on recharge la partie
                stickyMoteur.stickyPartieCourante = StickyPartie.getStickyPartie(stickyMoteur.getStickyPartieId());

                ArrayList<String> chainesAAfficher = new ArrayList<>();
                stickyMoteur.ajouterCommentairesFinDePartie(chainesAAfficher);
                resultatStepJeu = new ResultatStepJeu();
                resultatStepJeu.infosALogguer = new ArrayList<>();
                resultatStepJeu.infosALogguer.addAll(chainesAAfficher);
                stickyMoteur.stickyPartieCourante.setPartieEstClose();
            } else {
                debugSb.append("  - FinDePartie - On relance la publication");
                stickyMoteur.publierFinDePartieEtStatsSiJoueurLocal();
            }
        }
    }

    /**
     * Writes Crashlytics keys describing the end of a step: a timestamped step counter, the debug
     * text with the result under a key numbered by getFirebase_resultatStepJeu_idkey, and the last
     * id used. The wait reason is appended to the debug text first.
     */
    private void logFirebase(StringBuilder debugSb) {
        debugSb.append("raisonAttMG : ").append(stickyMoteur.stickyPartieCourante.getRaisonAttenteRetourMoteurGraphique()).append(" - ");
        // The post-increment stores the counter's value before this call in the key, then moves
        // the shared static counter on for the next step.
        FirebaseCrashlytics.getInstance().setCustomKey("jouerStep_End", Calendar.getInstance().getTimeInMillis() + " - " + StickyMoteur.firebaseEnd_JouerStepId++);
        if (resultatStepJeu != null) {
            FirebaseCrashlytics.getInstance().setCustomKey("resultatSetpJeu_" + StickyMoteur.getFirebase_resultatStepJeu_idkey(), Calendar.getInstance().getTimeInMillis() + " - " + debugSb.toString() + resultatStepJeu.toString());
        } else {
            FirebaseCrashlytics.getInstance().setCustomKey("resultatSetpJeu_" + StickyMoteur.getFirebase_resultatStepJeu_idkey(), Calendar.getInstance().getTimeInMillis() + " - " + "null");
        }
        FirebaseCrashlytics.getInstance().setCustomKey("resultatSetpJeu_lastId", Calendar.getInstance().getTimeInMillis() + " - " + StickyMoteur.firebase_resultatStepJeu_idkey);
    }

    /**
     * Entry point for one step. Three waiting checks are tested in order. If any is true, all game
     * logic is skipped, null is returned, and the thread sleeps 250 ms before returning. Otherwise
     * exactly one source supplies the result. The result is then enriched and saved with the game,
     * and whether it asks for player interaction becomes the next call's waiting flag.
     */
    protected ResultatStepJeu jouerStep() {
        FirebaseCrashlytics.getInstance().setCustomKey("jouerStep_Start", Calendar.getInstance().getTimeInMillis() + " - " + StickyMoteur.firebaseStart_JouerStepId++);
        boolean attenteConnexion;
        StringBuilder sb = new StringBuilder();
        sb.append("JouerStep : START");
        // Cleared so that a waiting step returns null rather than the previous step's result.
        resultatStepJeu = null;

        boolean attenteRetourServeurSurDemandeJoinOuLeave_CasStickyLocal_AppelDirect = stickyMoteur.enAttenteMajDistanteCptJoueurEnInteraction();
        if (attenteRetourServeurSurDemandeJoinOuLeave_CasStickyLocal_AppelDirect) {
            sb.append("  - en attente maj cptJoueurEnInteractionDistant");
            attenteConnexion = true;
        } else if (stickyMoteur.enAttenteResultatInteraction) {
            sb.append("  - en attente res interaction");
            attenteConnexion = true;
        } else if (!stickyMoteur.stickyPartieCourante.getAttenteServeurCourante().equals(StickyMoteur.AttenteRetourServeur.PasEnAttente)) {
            sb.append("  - en attente retour serveur");
            attenteConnexion = true;
        } else {
            attenteConnexion = false;

            // Each source leaves resultatStepJeu null when it has nothing, and the nested null
            // checks let the first non-null source win. Stored results therefore always take
            // precedence over new computation, and an ended game only goes through
            // gererFinDePartie.
            if (!stickyMoteur.stickyPartieCourante.isPartieEsTerminee()) {
                rsjPartieChargee(sb);
                if (resultatStepJeu == null) {
                    rsjPostPubNvJoueurActif(sb);
                    if (resultatStepJeu == null) {
                        prochainRsj(sb);
                        if (resultatStepJeu == null) {
                            futurRsj(sb);
                            // The two helpers return TRUE when they handled the step, so their
                            // empty if bodies are intentional: the result, possibly null, is
                            // already in resultatStepJeu. Only when both return FALSE does
                            // nouveauStepJeu advance the sequence.
                            if (resultatStepJeu == null) {
                                //gestion des déplacements provoqués, puis de la phase d'action, sinon nouveau step
                                if (gererDeplacementProvoquesEtJoueursDeplaces(sb)) {
                                } else if (gererPhaseDAction(sb)) {
                                } else {
                                    nouveauStepJeu(sb);
                                }
                            }
                        }
                    }
                }
            } else {
                gererFinDePartie(sb);
            }

            if (resultatStepJeu != null) {
                sb.append("  - RESULTAT STEP JEU : " + resultatStepJeu);

                // Contextual info is added only to a non-null result, after its source is known.
                // enrichirRSJInfosContextuelles assumes a non-null result.
                enrichirRSJInfosContextuelles();
            }

            // For an ended game, debug info is added only when gererFinDePartie produced a result,
            // so idle steps after the end add no entries.
            if (!stickyMoteur.stickyPartieCourante.isPartieEsTerminee() || resultatStepJeu != null) {
                stickyMoteur.stickyPartieCourante.addDebugInfos(resultatStepJeu);
            }

            FirebaseCrashlytics.getInstance().setCustomKey("jouerStep_End_svgDonnees", Calendar.getInstance().getTimeInMillis() + " - " + StickyMoteur.firebase_SvgDonnees_EndJouerStepId++);

            //sauvegarde de la partie
            stickyMoteur.donneesASauvegarder.setStickyPartie(stickyMoteur.stickyPartieCourante);
            // The game and this step's result are handed to the save together on every step that
            // is not waiting, including when the result is null.
            stickyMoteur.donneesASauvegarder.setResultatStepJeuCourant(resultatStepJeu);
            stickyMoteur.donneesASauvegarder.sauvegarderLesDonnees(sb);

            if (resultatStepJeu != null) {
                // A result that asks for player interaction sets enAttenteResultatInteraction.
                // Following calls then stop at the second waiting check and return null until the
                // flag is cleared.
                stickyMoteur.enAttenteResultatInteraction = resultatStepJeu.demandeInteractionAuJoueur();
            }
        }

        //en attente : on temporise avant le step suivant
        if (attenteConnexion) {
            try {
                // Sleeps on the calling thread. An interruption is only reported to Crashlytics,
                // and the step still returns the null result set for a waiting step.
                Thread.sleep(250L);
            } catch (InterruptedException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        sb.append("JouerStep : END");

        StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", sb.toString());

        return resultatStepJeu;
    }

    /**
     * Called only with a non-null result. Three groups of selectable squares get contextual info.
     * Squares carried directly in the result are enriched in place. Squares referenced by id, for
     * action moves and passive item use, are loaded from their box, enriched and written back,
     * because the result holds only their ids.
     */
    private void enrichirRSJInfosContextuelles() {
        if (resultatStepJeu.auMoinsUneCaseSelectionnable()) {
            List<CaseSelectionnableInformations> listeCases = resultatStepJeu.getDemanderSelectionCases();
            for (CaseSelectionnableInformations infosCase : listeCases) {
                stickyMoteur.ajouterInfosContextuellesACaseSelectionnable(infosCase);
            }
        }

        if (resultatStepJeu.choixPourAction != null) {
            // Each id list is checked for both null and empty, so a choice with only one kind of
            // list still works.
            if (resultatStepJeu.choixPourAction.listeIdsCaseSelectionnablePourActionDeplacement != null && !resultatStepJeu.choixPourAction.listeIdsCaseSelectionnablePourActionDeplacement.isEmpty()) {
                for (long idCaseSelectionnable : resultatStepJeu.choixPourAction.listeIdsCaseSelectionnablePourActionDeplacement) {
                    CaseSelectionnableInformations caseSelectionnableInformations = CaseSelectionnableInformations.getBox().get(idCaseSelectionnable);
                    stickyMoteur.ajouterInfosContextuellesACaseSelectionnable(caseSelectionnableInformations);
                    // Written back after enrichment; without this put the added info would stay on
                    // the loaded copy only.
                    CaseSelectionnableInformations.getBox().put(caseSelectionnableInformations);
                }
            }
            if (resultatStepJeu.choixPourAction.listeIdsCaseSelectionnablePourUtilisationObjetPassif != null && !resultatStepJeu.choixPourAction.listeIdsCaseSelectionnablePourUtilisationObjetPassif.isEmpty()) {
                for (long idCaseSelectionnable : resultatStepJeu.choixPourAction.listeIdsCaseSelectionnablePourUtilisationObjetPassif) {
                    CaseSelectionnableInformations caseSelectionnableInformations = CaseSelectionnableInformations.getBox().get(idCaseSelectionnable);
                    stickyMoteur.ajouterInfosContextuellesACaseSelectionnable(caseSelectionnableInformations);
                    CaseSelectionnableInformations.getBox().put(caseSelectionnableInformations);
                }
            }
        }

        // For the horn choice, combat and DoubleDetente shield info are added for the player
        // resolving the action. That player is read with the getter that does not reset it, so
        // both calls receive the same player.
        if (resultatStepJeu.isChoixPourKlaxon()) {
            stickyMoteur.ajouterInfosContextuellesCombatSiBouclier(resultatStepJeu, stickyMoteur.getAndNotResetJoueurEnCoursDeResolutionDAction());
            stickyMoteur.ajouterInfosContextuellesDoubleDetenteSiBouclier(resultatStepJeu, stickyMoteur.getAndNotResetJoueurEnCoursDeResolutionDAction());
        }
    }
}
