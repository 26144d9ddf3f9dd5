/*
 * Resolves board obstacles for the game. It creates obstacle cases in StickyPartie, decides what a
 * player suffers on landing on or next to them, handles traps and droppings dropped by a player,
 * and works out how obstacles cut short or redirect movements. The impact methods queue
 * DeplacementProvoque entries on StickyMoteur and fill a ResultatStepJeu with log messages, shock
 * animations and board removals. Three fields carry the trap being resolved from
 * impactPiegeOuCrotteSurJoueur to surResultatDeVolPiege, so a disarm roll must be answered before
 * another trap is processed. Many branches switch on the engine version number.
 */
package com.alvabex.fantasyracing.moteurdejeu.gestionnaires;

import androidx.core.util.Pair;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.interfacesMoteurs.chocs.TypeAnimationChoc;
import com.alvabex.fantasyracing.interfacesMoteurs.des.TypeDes;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseCadeau;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseObstacle;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.InfosAjoutObjetAuSol;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.TypeObstacle;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.TypesDeplacement;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.Personnage;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ReglesSpeciales;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvement;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvementHorizontal;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvementVertical;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.TypeMouvement;
import com.alvabex.fantasyracing.interfacesMoteurs.sauvegarde.DonneesASauvegarder;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.moteurdejeu.StickyMoteur;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;
import com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques.DeplacementProvoque;
import com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques.TypesDeplacementsProvoques;
import com.alvabex.fantasyracing.moteurgraphique.lanceurdes.ResultatDe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GestionnaireObstacles {
    /**
     * Tag passed to StickyApp.logLocalEtFirebase when supprimerObstacle skips over an obstacle
     * able to contain another one. It is also put at the start of the exception message thrown for
     * an unexpected movement type in modifierCaseAtteignableSiObstacleSurChemin. It is an instance
     * field, so each manager holds its own copy of the class name.
     */
    public final String LOG_TAG = GestionnaireObstacles.class.getName();
    /**
     * Outcome returned by impactCaseSurJoueur. Aucun means nothing on the square moves the player,
     * or the first matching trap, wall or dropping is already destroyed. AucunSiBouclier replaces
     * SortieDeCase when a live trap, wall or dropping meets a player holding a Klaxon.
     * SortieDeCase means the player cannot stay on the square.
     */
    public enum ImpactObsSurPosJoueur {
        Aucun,
        AucunSiBouclier,
        SortieDeCase
    }
    /**
     * Game state and engine used throughout. Obstacle cases are added to and destroyed in
     * stickyPartie, while stickyMoteur supplies the engine version, the board size, the players,
     * the resources for messages and the queues of DeplacementProvoque.
     */
    private StickyPartie stickyPartie;
    private StickyMoteur stickyMoteur;
    /**
     * One TypeObstacle per obstacle name, built once in initialiserLesTypesObstacles. The same
     * instance is handed to every CaseObstacle created with that name, and the exit square
     * searches read their exit settings from these fields.
     */
    private TypeObstacle obstaclePiege;
    private TypeObstacle obstacleMur;
    private TypeObstacle obstacleCrotte;
    private TypeObstacle obstacleRocher;
    private TypeObstacle obstacleTrou;
    private TypeObstacle obstacleRaccourci;
    private TypeObstacle obstacleCoequipierJoueur;
    private TypeObstacle obstacleVerglasHaut;
    private TypeObstacle obstacleVerglasBas;
    private TypeObstacle obstacleVerglasGauche;
    private TypeObstacle obstacleVerglasDroite;

    // Impact sur joueurs
    private Joueur joueurSubissantPiegeOuCrotte;
    /**
     * Trap or dropping currently being resolved. impactPiegeOuCrotteSurJoueur writes all three
     * before it either resolves the hit or starts a disarm roll. subirPiegeOuCrotte and
     * surResultatDeVolPiege read them later, the second one in a separate call once the dice come
     * back. impactPiegeInfecteSurJoueur also writes joueurSubissantPiegeOuCrotte, for
     * subirPiegeInfecté.
     */
    private CaseObstacle casePiegeOuCrotte;
    private TypeObstacle.NomObstacle nomObstaclePiegeOuCrotte;

    /**
     * initialiserLesTypesObstacles runs before stickyMoteur is assigned. It uses neither
     * reference, but any engine call moved into it would find stickyMoteur still null.
     */
    public GestionnaireObstacles(StickyMoteur moteur, StickyPartie unePartie)
    {
        stickyPartie = unePartie;
        initialiserLesTypesObstacles();
        stickyMoteur = moteur;
    }

    /**
     * Builds the eleven shared obstacle types. The seven booleans after the name are positional
     * flags, read back through getters such as isEstFranchissable, isEstAtteignable and
     * isBloqueLesMouvementsComposes, so their order must match the TypeObstacle constructor. Piege
     * and Crotte share one flag set, and the four ice types share another one with Raccourci.
     */
    private void initialiserLesTypesObstacles()
    {
        obstaclePiege = new TypeObstacle(TypeObstacle.NomObstacle.Piege, false, false, false, true, true, false, false);
        obstacleCrotte = new TypeObstacle(TypeObstacle.NomObstacle.Crotte, false, false, false, true, true, false, false);
        obstacleMur = new TypeObstacle(TypeObstacle.NomObstacle.Mur, false, false, false, false, true, false, false);
        obstacleRocher = new TypeObstacle(TypeObstacle.NomObstacle.Rocher, false, false, false,false, false, false, false);
        obstacleTrou = new TypeObstacle(TypeObstacle.NomObstacle.Trou, true, true, true, true, false,  true, false);
        obstacleRaccourci = new TypeObstacle(TypeObstacle.NomObstacle.Raccourci, true, false, true, true, false, false, true);
        obstacleCoequipierJoueur = new TypeObstacle(TypeObstacle.NomObstacle.CoequipierJoueur, true, false, true, false, false, false, false);
        obstacleVerglasHaut = new TypeObstacle(TypeObstacle.NomObstacle.VerglasHaut, true, false, true, true, false, false, true);
        obstacleVerglasBas = new TypeObstacle(TypeObstacle.NomObstacle.VerglasBas, true, false, true, true, false, false, true);
        obstacleVerglasGauche = new TypeObstacle(TypeObstacle.NomObstacle.VerglasGauche, true, false, true, true, false, false, true);
        obstacleVerglasDroite = new TypeObstacle(TypeObstacle.NomObstacle.VerglasDroite, true, false, true, true, false, false, true);

        // Exit settings used by the exit square searches. Every type given one here leaves by a
        // single square: Trou and VerglasHaut upward along Y, VerglasBas downward, and
        // VerglasGauche and VerglasDroite along X. The other six types get no exit settings here.
        // The chained search stops on an obstacle whose getInfosMvtSortieCase is null.
        obstacleTrou.setInfosSortieCase(1, TypeMouvement.DeplacementY, new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, DirectionMouvementVertical.VersLeHaut));
        obstacleVerglasHaut.setInfosSortieCase(1, TypeMouvement.DeplacementY, new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, DirectionMouvementVertical.VersLeHaut));
        obstacleVerglasBas.setInfosSortieCase(1, TypeMouvement.DeplacementY, new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, DirectionMouvementVertical.VersLeBas));
        obstacleVerglasGauche.setInfosSortieCase(1, TypeMouvement.DeplacementX, new DirectionMouvement(DirectionMouvementHorizontal.VersLaGauche, DirectionMouvementVertical.PasDeMouvement));
        obstacleVerglasDroite.setInfosSortieCase(1, TypeMouvement.DeplacementX, new DirectionMouvement(DirectionMouvementHorizontal.VersLaDroite, DirectionMouvementVertical.PasDeMouvement));
    }

    /**
     * Only way this manager hands out the CoequipierJoueur type, since neither ajouterObstacle
     * overload creates that obstacle.
     */
    public TypeObstacle getObstacleCoequipierJoueur() {
        return obstacleCoequipierJoueur;
    }

    /**
     * Creates an ownerless obstacle of the given name with value 0, then updates trap visibility
     * on that square. CoequipierJoueur, and any name without a case, are silently ignored, so
     * nothing is added for them.
     */
    public void ajouterObstacle(SPoint coord, TypeObstacle.NomObstacle nomObstacle)
    {
        switch (nomObstacle)
        {
            case Piege:
            {
                creerEtCalculerVisibiliteObstacle(coord, obstaclePiege);
                break;
            }
            case Crotte:
            {
                creerEtCalculerVisibiliteObstacle(coord, obstacleCrotte);
                break;
            }
            case Mur:
            {
                creerEtCalculerVisibiliteObstacle(coord, obstacleMur);
                break;
            }
            case Rocher:
            {
                creerEtCalculerVisibiliteObstacle(coord, obstacleRocher);
                break;
            }
            case Trou:
            {
                creerEtCalculerVisibiliteObstacle(coord, obstacleTrou);
                break;
            }
            case Raccourci:
            {
                creerEtCalculerVisibiliteObstacle(coord, obstacleRaccourci);
                break;
            }
            case CoequipierJoueur:
            {
                break;
            }
            case VerglasHaut:
            {
                creerEtCalculerVisibiliteObstacle(coord, obstacleVerglasHaut);
                break;
            }
            case VerglasBas:
            {
                creerEtCalculerVisibiliteObstacle(coord, obstacleVerglasBas);
                break;
            }
            case VerglasGauche:
            {
                creerEtCalculerVisibiliteObstacle(coord, obstacleVerglasGauche);
                break;
            }
            case VerglasDroite:
            {
                creerEtCalculerVisibiliteObstacle(coord, obstacleVerglasDroite);
                break;
            }
            default:
            {
                break;
            }
        }
    }

    /**
     * Same dispatch as the two-argument overload, but valeurGenerationAleatoire is stored in the
     * CaseObstacle in place of 0. CoequipierJoueur is again ignored.
     */
    public void ajouterObstacle(SPoint coord, TypeObstacle.NomObstacle nomObstacle, int valeurGenerationAleatoire)
    {
        switch (nomObstacle)
        {
            case Piege:
            {
                creerEtCalculerVisibiliteObstacle(coord, obstaclePiege, valeurGenerationAleatoire);
                break;
            }
            case Crotte:
            {
                creerEtCalculerVisibiliteObstacle(coord, obstacleCrotte, valeurGenerationAleatoire);
                break;
            }
            case Mur:
            {
                creerEtCalculerVisibiliteObstacle(coord, obstacleMur, valeurGenerationAleatoire);
                break;
            }
            case Rocher:
            {
                creerEtCalculerVisibiliteObstacle(coord, obstacleRocher, valeurGenerationAleatoire);
                break;
            }
            case Trou:
            {
                creerEtCalculerVisibiliteObstacle(coord, obstacleTrou, valeurGenerationAleatoire);
                break;
            }
            case Raccourci:
            {
                creerEtCalculerVisibiliteObstacle(coord, obstacleRaccourci, valeurGenerationAleatoire);
                break;
            }
            case CoequipierJoueur:
            {
                break;
            }
            case VerglasHaut:
            {
                creerEtCalculerVisibiliteObstacle(coord, obstacleVerglasHaut, valeurGenerationAleatoire);
                break;
            }
            case VerglasBas:
            {
                creerEtCalculerVisibiliteObstacle(coord, obstacleVerglasBas, valeurGenerationAleatoire);
                break;
            }
            case VerglasGauche:
            {
                creerEtCalculerVisibiliteObstacle(coord, obstacleVerglasGauche, valeurGenerationAleatoire);
                break;
            }
            case VerglasDroite:
            {
                creerEtCalculerVisibiliteObstacle(coord, obstacleVerglasDroite, valeurGenerationAleatoire);
                break;
            }
            default:
            {
                break;
            }
        }
    }

    /**
     * Common creation path. The case is registered in stickyPartie before
     * calculerVisibiliteObstaclesSurCase runs, because that method reads the non-destroyed list
     * back from the game. Reversing the two calls would leave a newly placed shortcut unable to
     * hide a trap already on the square. The owner may be null, as for the obstacles built by
     * ajouterObstacle.
     */
    private CaseObstacle creerEtCalculerVisibiliteObstacle(Joueur joueur, SPoint coord, TypeObstacle typObstacle, int value)
    {
        CaseObstacle caseObs = new CaseObstacle(coord, typObstacle, joueur, value, stickyMoteur.getVersionMoteur());
        stickyPartie.ajouterCaseObstacle(caseObs);
        calculerVisibiliteObstaclesSurCase(caseObs.getCoordonneesCase());
        return caseObs;
    }

    /**
     * Ownerless variant, used by the three-argument ajouterObstacle.
     */
    private CaseObstacle creerEtCalculerVisibiliteObstacle(SPoint coord, TypeObstacle typObstacle, int value)
    {
        return creerEtCalculerVisibiliteObstacle(null, coord, typObstacle, value);
    }

    /**
     * Ownerless variant with value 0, used by the two-argument ajouterObstacle.
     */
    private CaseObstacle creerEtCalculerVisibiliteObstacle(SPoint coord, TypeObstacle typObstacle)
    {
        return creerEtCalculerVisibiliteObstacle(coord, typObstacle, 0);
    }

    // Un piège ou une crotte posé sur un raccourci est invisible
    private void calculerVisibiliteObstaclesSurCase(SPoint coord)
    {
        // Runs after every creation, so the order of placement does not matter. A shortcut added
        // on top of a trap hides it, just as a trap added on a shortcut is hidden. If several
        // traps or droppings share the square, trapPrincipale keeps the last one in list order and
        // only that one is hidden. Visibility is only ever set to false here.
        boolean estPresentRaccourci = false;
        CaseObstacle trapPrincipale = null;
        List<CaseObstacle> listeObstacles = getCasesObstacleNonDetruitSurPoint(coord);
        for (CaseObstacle caseObs : listeObstacles) {
            if (caseObs.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Raccourci))
            {
                estPresentRaccourci = true;
            }
            else if (caseObs.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Piege)
                    || caseObs.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Crotte)){
                trapPrincipale = caseObs;
            }
        }
        if (estPresentRaccourci == true && trapPrincipale != null) {
            trapPrincipale.setEstVisible(false);
        }
    }

    /**
     * Entry for a player dropping an object on the board. Only Piege and Crotte are handled; any
     * other name does nothing. joueurCibleDeLObjet is the player who drops the object. The result
     * must arrive with infosALogguer already created, because the messages are inserted into it at
     * the end.
     */
    public void ajouterObstacle(ResultatStepJeu result, Joueur joueurCibleDeLObjet, SPoint coord, TypeObstacle.NomObstacle nomObstacle)
    {
        switch (nomObstacle) {
            case Piege :
            {
                traiterAjoutPiegeOuCrotteSurCase(result, joueurCibleDeLObjet, coord, TypeObstacle.NomObstacle.Piege);
                break;
            }
            case Crotte :
            {
                traiterAjoutPiegeOuCrotteSurCase(result, joueurCibleDeLObjet, coord, TypeObstacle.NomObstacle.Crotte);
                break;
            }
            default : {
                break;
            }
        }
    }

    /**
     * Scans the full list returned by recupererListeCaseAvecObstacle, destroyed cases included,
     * and answers from the first case on coord in list order. A second obstacle on the same square
     * is therefore never looked at. For a live trap, wall or dropping, the Klaxon decides between
     * AucunSiBouclier and SortieDeCase; once destroyed, these give Aucun. The other listed types
     * give SortieDeCase even when destroyed, because their branch does not check isEstDetruit. A
     * square with no obstacle gives Aucun.
     */
    public ImpactObsSurPosJoueur impactCaseSurJoueur(SPoint coord, Joueur joueurSurCase)
    {
        // Recherche si obstacle sur case
        for (CaseObstacle caseObstacle : stickyMoteur.recupererListeCaseAvecObstacle())
        {
            if (caseObstacle.getCoordonneesCase().equals(coord))
            {
                switch (caseObstacle.getTypeObstacle().getNomObstacle())
                {
                    case Piege:
                    case Mur:
                    case Crotte:
                    {
                        if (caseObstacle.isEstDetruit() == false)
                        {
                            if (joueurSurCase.possedeObjet(stickyPartie, Objet.TypeObjet.Klaxon, true) == true)
                            {
                                return ImpactObsSurPosJoueur.AucunSiBouclier;
                            }

                            return ImpactObsSurPosJoueur.SortieDeCase;
                        }
                        return ImpactObsSurPosJoueur.Aucun;
                    }
                    case Trou:
                    case Raccourci:
                    case Rocher:
                    case VerglasHaut:
                    case VerglasBas:
                    case VerglasGauche:
                    case VerglasDroite:
                    case CoequipierJoueur:
                    {
                        return ImpactObsSurPosJoueur.SortieDeCase;
                    }
                }
            }
        }

        return ImpactObsSurPosJoueur.Aucun;
    }

    /**
     * Resolves a drop in four steps. First come the messages for the drop itself, then the search
     * for another player on the square, then the interaction with a gift or an existing obstacle
     * when nobody is there, and finally the decision whether a new CaseObstacle is created. All
     * messages are gathered in listeMessageServeur and only copied into result at the very end.
     */
    private void traiterAjoutPiegeOuCrotteSurCase(ResultatStepJeu result, Joueur joueurCibleDeLObjet, SPoint coord, TypeObstacle.NomObstacle typeObstacle)
    {
        String messageServeur;
        List<String> listeMessageServeur = new ArrayList<String>();

        Joueur joueurSurCase = null;
        // Read once from the dropper's character at the current engine version. It selects the
        // extra double trigger messages below.
        boolean reglesSpecialesDoubleDetente = joueurCibleDeLObjet.getPersonnage().getListeReglesSpeciales(stickyMoteur.getVersionMoteur()).contains(ReglesSpeciales.PiegesADoubleDetente);

        // Message spécifique suivant l'objet qui vient d'être posé
        if (typeObstacle.equals(TypeObstacle.NomObstacle.Piege))
        {
            // The resource takes the dropper's name twice.
            messageServeur = String.format(stickyMoteur.getMoteurGraphique().getResources().getString(R.string.partie_en_cours_utilisation_piege_pose_au_sol), joueurCibleDeLObjet.getNom(), joueurCibleDeLObjet.getNom());
            listeMessageServeur.add(messageServeur);

            if (reglesSpecialesDoubleDetente == true)
            {
                int ressourceMessage = joueurCibleDeLObjet.ressourceSelonSexe(R.string.partie_en_cours_utilisation_piege_pose_au_sol_double_detente_m, R.string.partie_en_cours_utilisation_piege_pose_au_sol_double_detente_f);
                messageServeur = String.format(stickyMoteur.getMoteurGraphique().getResources().getString(ressourceMessage), joueurCibleDeLObjet.getNom(), joueurCibleDeLObjet.getNom());
                listeMessageServeur.add(messageServeur);
            }
        }
        else if (typeObstacle.equals(TypeObstacle.NomObstacle.Crotte))
        {
            messageServeur = String.format(stickyMoteur.getMoteurGraphique().getResources().getString(R.string.partie_en_cours_utilisation_crotte), joueurCibleDeLObjet.getNom());
            listeMessageServeur.add(messageServeur);
        }
        else {
            // Only Piege and Crotte are expected here, and ajouterObstacle passes nothing else.
            throw new RuntimeException("GestionnaireObstacles::traiterAjoutPiegeOuCrotteSurCase() pour obstacle " + typeObstacle);
        }

        // Vérification si un autre personnage est sur la case
        boolean persoSurCase = false;
        boolean persoSurCaseAvecDoubleDetente = false;
        // Finds the first other player standing on coord, skipping the dropper by id. Because of
        // the break, a second player on the same square is never hit.
        for (Joueur joueur : stickyPartie.getListeJoueurs())
        {
            if (joueur.getPositionSurPlateau().equals(coord) && joueur.getId() != joueurCibleDeLObjet.getId())
            {
                // Au-delà de la V2, seul un joueur ayant déjà joué est concerné
                if (stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V2.getId() || joueur.isaDejaJoue())
                {
                    // From V2 and below, any other player on the square counts. Example at engine
                    // V3, with one player on coord whose isaDejaJoue is false: the loop ends with
                    // persoSurCase false, and the object goes through the free square path below.
                    persoSurCase = true;
                    joueurSurCase = joueur;
                    // Avec la double détente, l'objet est tout de même posé
                    persoSurCaseAvecDoubleDetente = joueurCibleDeLObjet.getPersonnage().getListeReglesSpeciales(stickyMoteur.getVersionMoteur()).contains(ReglesSpeciales.PiegesADoubleDetente);
                    break;
                }
            }
        }

        // Impact sur l'objet et sur le joueur
        boolean objetATraiter = false;
        // objetATraiter records that a gift was consumed. obstacleEmpechePose records that an
        // existing trap, dropping or hole stops the new object from being created.
        boolean obstacleEmpechePose = false;

        if (persoSurCase == false)
        {
            // Recherche si cadeau sur case. Et si oui, interaction double.
            for (CaseCadeau caseCadeauCourante : stickyMoteur.getListeCasesCadeaux())
            {
                // Only a present gift on coord counts, and the first one found ends the loop. It
                // is taken off the square and reported for removal. The obstacle search below is
                // then skipped, so a hole under the gift does not block anything.
                // obstacleEmpechePose stays false in this branch, so the trap or dropping is still
                // created on the emptied gift square.
                if (caseCadeauCourante.isCadeauEstPresent() && caseCadeauCourante.getCoordonneesCase().equals(coord))
                {
                    objetATraiter = true;
                    caseCadeauCourante.setCadeauEstPresentEtPousserBox(false);
                    result.cadeauASupprimerDeCase = caseCadeauCourante.getCoordonneesCase();

                    if (typeObstacle.equals(TypeObstacle.NomObstacle.Piege)) {
                        messageServeur = stickyMoteur.getMoteurGraphique().getResources().getString(R.string.partie_en_cours_utilisation_banane_posee_au_sol_sur_cadeau);
                    }
                    else{
                        messageServeur = stickyMoteur.getMoteurGraphique().getResources().getString(R.string.partie_en_cours_utilisation_crotte_sur_cadeau);
                    }
                    messageServeur = String.format(messageServeur, joueurCibleDeLObjet.getNom());
                    listeMessageServeur.add(messageServeur);
                    break;
                }
            }

            // Sans cadeau : recherche si piège, crotte, trou ou raccourci sur la case
            if (objetATraiter == false)
            {
                // The first trap, dropping, hole or shortcut in list order decides the outcome and
                // ends the loop; walls, rocks, ice and other names are passed over without effect.
                // A trap or dropping already on the square is destroyed together with the new one,
                // a hole swallows the new object, and a shortcut lets it through.
                List<CaseObstacle> listeObstacles = getCasesObstacleNonDetruitSurPoint(coord);
                for (CaseObstacle caseObstacle : listeObstacles) {
                    if (caseObstacle.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Piege)) {
                        Pair<SPoint, Objet.TypeObjet> infosObjetASupprimer = new Pair<>(coord, Objet.TypeObjet.Piege);
                        // A fresh list replaces any content already held in objetAuSolASupprimer
                        // for this result.
                        result.objetAuSolASupprimer = new ArrayList<Pair<SPoint, Objet.TypeObjet>>();
                        result.objetAuSolASupprimer.add(infosObjetASupprimer);

                        stickyPartie.detruireObstacle(caseObstacle);

                        obstacleEmpechePose = true;

                        if (typeObstacle.equals(TypeObstacle.NomObstacle.Piege)) {
                            messageServeur = stickyMoteur.getMoteurGraphique().getResources().getString(R.string.partie_en_cours_utilisation_banane_posee_au_sol_sur_banane);
                        }
                        else{
                            messageServeur = stickyMoteur.getMoteurGraphique().getResources().getString(R.string.partie_en_cours_utilisation_crotte_sur_piege);
                        }
                        messageServeur = String.format(messageServeur, joueurCibleDeLObjet.getNom());
                        listeMessageServeur.add(messageServeur);

                        // Shock on the square with no player attached, since nobody stands there.
                        result.ajouterChocSurCase(TypeAnimationChoc.Choc, coord);
                        break;
                    } else if (caseObstacle.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Crotte)) {
                        Pair<SPoint, Objet.TypeObjet> infosObjetASupprimer = new Pair<>(coord, Objet.TypeObjet.Crotte);
                        result.objetAuSolASupprimer = new ArrayList<Pair<SPoint, Objet.TypeObjet>>();
                        result.objetAuSolASupprimer.add(infosObjetASupprimer);

                        stickyPartie.detruireObstacle(caseObstacle);

                        obstacleEmpechePose = true;

                        if (typeObstacle.equals(TypeObstacle.NomObstacle.Piege)) {
                            messageServeur = stickyMoteur.getMoteurGraphique().getResources().getString(R.string.partie_en_cours_utilisation_banane_posee_au_sol_sur_crotte);
                        }
                        else{
                            messageServeur = stickyMoteur.getMoteurGraphique().getResources().getString(R.string.partie_en_cours_utilisation_crotte_sur_crotte);
                        }
                        messageServeur = String.format(messageServeur, joueurCibleDeLObjet.getNom());
                        listeMessageServeur.add(messageServeur);

                        result.ajouterChocSurCase(TypeAnimationChoc.Choc, coord);
                        break;
                    } else if (caseObstacle.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Trou)) {
                        // Recherche si trou sur la case
                        obstacleEmpechePose = true;
                        // The hole is left untouched and nothing is removed from the board; only
                        // the message and obstacleEmpechePose change.
                        if (typeObstacle.equals(TypeObstacle.NomObstacle.Piege)) {
                            messageServeur = stickyMoteur.getMoteurGraphique().getResources().getString(R.string.partie_en_cours_utilisation_banane_posee_au_sol_sur_trou);
                        }
                        else{
                            messageServeur = stickyMoteur.getMoteurGraphique().getResources().getString(R.string.partie_en_cours_utilisation_crotte_sur_trou);
                        }
                        messageServeur = String.format(messageServeur, joueurCibleDeLObjet.getNom());
                        listeMessageServeur.add(messageServeur);
                        break;
                    } else if (caseObstacle.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Raccourci)) {
                        // Un raccourci n'empêche pas la pose de l'objet
                        if (typeObstacle.equals(TypeObstacle.NomObstacle.Piege)) {
                            messageServeur = stickyMoteur.getMoteurGraphique().getResources().getString(R.string.partie_en_cours_utilisation_banane_posee_au_sol_sur_raccourci);
                        }
                        else{
                            messageServeur = stickyMoteur.getMoteurGraphique().getResources().getString(R.string.partie_en_cours_utilisation_crotte_sur_raccourci);
                        }
                        messageServeur = String.format(messageServeur, joueurCibleDeLObjet.getNom());
                        listeMessageServeur.add(messageServeur);

                        // Extra notice when the dropper has the double trigger rule. The resource
                        // is used without formatting.
                        if (reglesSpecialesDoubleDetente)
                        {
                            messageServeur = stickyMoteur.getMoteurGraphique().getResources().getString(R.string.partie_en_cours_utilisation_piege_double_detente_pose_au_sol_sur_raccourci);
                            listeMessageServeur.add(messageServeur);
                        }
                        break;
                    }
                }
            }
        }

        // Si personnage sur la case, alors il y a DeplacementProvoque
        if (persoSurCase)
        {
            // The occupant is pushed: a trap gives a GrosChoc and a dropping a PetitChoc, both
            // carrying the dropper's id. The object itself is then created only with double
            // trigger, as the creation condition further down shows.
            DeplacementProvoque deplProv = null;
            if (typeObstacle.equals(TypeObstacle.NomObstacle.Piege))
            {
                deplProv = new DeplacementProvoque(TypesDeplacementsProvoques.GrosChoc, joueurSurCase.getPersonnage(), stickyMoteur.getVersionMoteur(), joueurCibleDeLObjet.getId());

                // Différence que l'on soit en équipe ou non
                int ressourceMessage = -1;
                // Same team is tested only in a team game. Within a team, the message depends on
                // both sexes: the pair with the _f resource is chosen when both players are
                // female, and the pair with _2f otherwise. ressourceSelonSexe on the dropper then
                // picks one member of the chosen pair.
                if (stickyMoteur.partieEstEnEquipe() == true && joueurSurCase.getEquipe() == joueurCibleDeLObjet.getEquipe())
                {
                    if (joueurSurCase.getSexe() == Joueur.Sexe.Feminin && joueurCibleDeLObjet.getSexe() == Joueur.Sexe.Feminin)
                    {
                        ressourceMessage = joueurCibleDeLObjet.ressourceSelonSexe(R.string.partie_en_cours_utilisation_banane_sur_coequipier_m, R.string.partie_en_cours_utilisation_banane_sur_coequipier_f);
                    } else {
                        ressourceMessage = joueurCibleDeLObjet.ressourceSelonSexe(R.string.partie_en_cours_utilisation_banane_sur_coequipier_m, R.string.partie_en_cours_utilisation_banane_sur_coequipier_2f);
                    }
                }
                else{
                    ressourceMessage = joueurCibleDeLObjet.ressourceSelonSexe(R.string.partie_en_cours_utilisation_banane_sur_joueur_m, R.string.partie_en_cours_utilisation_banane_sur_joueur_f);
                }
                // Each of these messages takes only the occupant's name.
                messageServeur = String.format(stickyMoteur.getMoteurGraphique().getResources().getString(ressourceMessage), joueurSurCase.getNom());
                listeMessageServeur.add(messageServeur);

                // Extra notice when the dropper has double trigger; the trap is then also created
                // below.
                if (joueurCibleDeLObjet.getPersonnage().getListeReglesSpeciales(stickyMoteur.getVersionMoteur()).contains(ReglesSpeciales.PiegesADoubleDetente) == true)
                {
                    messageServeur = stickyMoteur.getMoteurGraphique().getResources().getString(R.string.partie_en_cours_utilisation_banane_sur_joueur_double_detente);
                    listeMessageServeur.add(messageServeur);
                }
            }
            else {
                deplProv = new DeplacementProvoque(TypesDeplacementsProvoques.PetitChoc, joueurSurCase.getPersonnage(), stickyMoteur.getVersionMoteur(), joueurCibleDeLObjet.getId());

                // From engine V46 on, the push caused by a dropping is flagged as an encrottage.
                if (stickyMoteur.getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V46.getId()) {
                    deplProv.setEstUnEncrottage(true);
                }

                messageServeur = String.format(stickyMoteur.getMoteurGraphique().getResources().getString(R.string.partie_en_cours_utilisation_crotte_sur_joueur), joueurSurCase.getNom());
                listeMessageServeur.add(messageServeur);
            }

            // Up to V31, the push is appended to the occupant's queue. From V32 on, it is put at
            // the head, so it is played before any push already queued.
            if (stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V31.getId())
            {
                stickyMoteur.ajouterDeplacementProvoqueEnFinDeListe(deplProv, joueurSurCase);
            } else {
                stickyMoteur.ajouterDeplacementProvoqueEnTeteDeListe(deplProv, joueurSurCase);
            }

            // The shock is tied to the occupant's id so that the animation targets that player.
            result.ajouterChocSurCaseEtJoueur(TypeAnimationChoc.Choc, coord, joueurSurCase.getId());
        }

        // Création ou pas d'un objet sur le plateau
        if (persoSurCaseAvecDoubleDetente || (persoSurCase == false && obstacleEmpechePose == false))
        {
            if (typeObstacle == TypeObstacle.NomObstacle.Piege)
            {
                // The owner is the dropper, so later victims are told who placed it. Visibility is
                // read after creation, once calculerVisibiliteObstaclesSurCase may already have
                // hidden it on a shortcut.
                CaseObstacle caseObstacle = creerEtCalculerVisibiliteObstacle(joueurCibleDeLObjet, coord, obstaclePiege, 0);
                result.ajouterObjetAuSol = new InfosAjoutObjetAuSol(coord, Objet.TypeObjet.Piege, caseObstacle.isEstVisible());
                // A trap with more than one life point has double trigger. On a free square it is
                // only flagged as such. When an occupant was just hit, that hit counts as the
                // first trigger: one point is spent at once and the object is flagged as having
                // had double trigger. Example: 2 points and an occupant leave a trap with 1 point
                // on the square.
                if (caseObstacle.getPointsDeVie() > 1)
                {
                    if (persoSurCase == false)
                    {
                        result.ajouterObjetAuSol.aDoubleDetente();
                    }
                    else {
                        caseObstacle.decrementerPointsDeVie();
                        result.ajouterObjetAuSol.etaitADoubleDetente();
                    }
                }

                // Règle spéciale Infecte : le piège posé est infecté
                if (joueurCibleDeLObjet.getPersonnage().getListeReglesSpeciales(stickyMoteur.getVersionMoteur()).contains(ReglesSpeciales.Infecte))
                {
                    // The case and the board info are both marked infected, then
                    // traiterPosePiegeInfecte checks every other adjacent player. The first
                    // shortcut on the same square not yet infected is infected too, saved through
                    // DonneesASauvegarder and reported to the board through setRaccourciAInfecter.
                    caseObstacle.infecter();
                    result.ajouterObjetAuSol.infecter();

                    traiterPosePiegeInfecte(result, joueurCibleDeLObjet, caseObstacle);
                    List<CaseObstacle> listeObstacles = getCasesObstacleNonDetruitSurPoint(coord);
                    for (CaseObstacle caseObs : listeObstacles) {
                        if (caseObs.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Raccourci)
                                && caseObs.isEstInfecte() == false)
                        {
                            CaseObstacle caseRaccourci = caseObs;

                            caseRaccourci.infecter();
                            result.setRaccourciAInfecter(coord);
                            DonneesASauvegarder.getInstance().ajouterCaseObstacle(caseRaccourci);
                            break;
                        }
                    }
                }
            }
            else if (typeObstacle == TypeObstacle.NomObstacle.Crotte)
            {
                // A dropping gets neither double trigger nor infection handling.
                CaseObstacle caseObstacle = creerEtCalculerVisibiliteObstacle(joueurCibleDeLObjet, coord, obstacleCrotte, 0);
                result.ajouterObjetAuSol = new InfosAjoutObjetAuSol(coord, Objet.TypeObjet.Crotte, caseObstacle.isEstVisible());
            }
        }
        // Inserted at index 0, in the order they were built, so the drop messages come before
        // anything already in the log.
        result.infosALogguer.addAll(0, listeMessageServeur);
    }

    /**
     * Destroys one obstacle of the given name on coord, and the scan stops at the first matching
     * case. Another obstacle met first on coord is skipped only if its type can contain another
     * obstacle; otherwise the method throws, even when a match comes later in the list. Example
     * with list [A, T] on coord, T being the wanted name: if A's type can contain another
     * obstacle, A is logged and T destroyed; otherwise an exception is thrown before T is reached.
     * A missing match also throws.
     */
    public void supprimerObstacle(SPoint coord, TypeObstacle.NomObstacle typeObstacle)
    {
        // Recherche si obtacle sur la case
        List<CaseObstacle> listeCasesObstacle = stickyPartie.getListeCasesObstaclesNonDetruits();
        CaseObstacle caseObstacle = null;
        for (CaseObstacle obstacle : listeCasesObstacle)
        {
            if (obstacle.getCoordonneesCase().equals(coord)) {
                if (obstacle.getTypeObstacle().getNomObstacle().equals(typeObstacle))
                {
                    caseObstacle = obstacle;
                    break;
                } else if (obstacle.getTypeObstacle().isPeutContenirUnAutreObstacle())
                {
                    StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "Obstacle à supprimer de case " + coord.toString()
                            + " et obstacle " + obstacle.getTypeObstacle().getNomObstacle() + " identifié sur case. Poursuite de la recherche...");
                } else {
                    throw new RuntimeException("Tentative de supprimer obstacle : " + typeObstacle + " de case " + coord.toString() + " alors qu'obstacle présent sur cette case est : " + obstacle.getTypeObstacle().getNomObstacle());
                }
            }
        }

        if (caseObstacle == null)
        {
            throw new RuntimeException("Demande de suppression de " + typeObstacle + " de case " + coord.toString() + " alors que cette case ne contient aucun obstacle.");
        }

        stickyPartie.detruireObstacle(caseObstacle);
    }

    /**
     * Resolves what the player suffers on landing at coord. Obstacles the player ignores are
     * filtered by getCasesObstacleNonDetruitNonIgnoresParJoueurSurPoint, then again case by case
     * through ignoreObstacle. The first obstacle that yields a result ends the loop. Shortcuts and
     * ice yield none while a trap or dropping shares the square, so the loop goes on to that trap.
     * When nothing on the square applies, infected traps on the four neighbouring squares are
     * tried instead. Returns null when nothing applies at all.
     */
    public ResultatStepJeu traiterObstacleSurCaseJoueur_V23Plus(SPoint coord, Joueur joueur)
    {
        List<CaseObstacle> listeCases = getCasesObstacleNonDetruitNonIgnoresParJoueurSurPoint(joueur, coord);

        ResultatStepJeu result = null;

        for (CaseObstacle caseCourante : listeCases)
        {
            if (joueur.ignoreObstacle(caseCourante, stickyMoteur.getVersionMoteur()) == false) {
                switch (caseCourante.getTypeObstacle().getNomObstacle()) {
                    case Piege: {
                        // impactPiegeOuCrotteSurJoueur always returns a result, so a trap ends the
                        // loop.
                        result = impactPiegeOuCrotteSurJoueur(joueur, caseCourante, TypeObstacle.NomObstacle.Piege);

                        // Un raccourci sous un piège infecté est désinfecté
                        if (caseCourante.isEstInfecte()) {
                            // Only the first shortcut in the list is disinfected, saved and
                            // reported through setRaccourciADesinfecter.
                            for (CaseObstacle caseCour3 : listeCases) {
                                if (caseCour3.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Raccourci)) {
                                    CaseObstacle caseRaccourci = caseCour3;
                                    caseRaccourci.desinfecter();
                                    DonneesASauvegarder.getInstance().ajouterCaseObstacle(caseRaccourci);
                                    result.setRaccourciADesinfecter(coord);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    case Crotte: {
                        result = impactPiegeOuCrotteSurJoueur(joueur, caseCourante, TypeObstacle.NomObstacle.Crotte);
                        break;
                    }
                    case Mur: {
                        result = impactMurSurJoueur(joueur, caseCourante);
                        break;
                    }
                    case Rocher: {
                        result = impactRocherSurJoueur(joueur, caseCourante);
                        break;
                    }
                    case Trou: {
                        // Exactly V23 uses the hole exit by square selection. Every other engine
                        // version reaching this method queues a SortieTrou push instead.
                        if (stickyMoteur.getVersionMoteur() == VersionsMoteurDeJeu.VersionsMoteur.V23.getId()) {
                            result = impactTrouSurJoueur_V23Plus(joueur, coord);
                        } else {
                            result = impactTrouSurJoueur_V24Plus(joueur);
                        }
                        break;
                    }
                    case Raccourci: {
                        // Si présence d'un piège ou crotte, au sol, seul le traitement du piège est conservé
                        // Si pas de présence de ces objets, alors c'est le raccourci
                        boolean trapSurCase = false;
                        for (CaseObstacle caseCour2 : listeCases) {
                            if (caseCour2.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Piege)
                                    || caseCour2.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Crotte)) {
                                trapSurCase = true;
                                break;
                            }
                        }
                        // Example with list [Raccourci, Piege]: the shortcut gives no result, the
                        // loop moves on, and the trap is resolved.
                        if (trapSurCase == false) {
                            result = impactRaccourciSurJoueur(joueur);
                        }
                        break;
                    }
                    case CoequipierJoueur: {
                        result = impactCoequipierSurJoueur(joueur);
                        break;
                    }
                    case VerglasHaut:
                    case VerglasBas:
                    case VerglasGauche:
                    case VerglasDroite: {
                        // Si présence d'un piège ou crotte, au sol, seul le traitement du piège est conservé
                        // Si pas de présence de ces objets, alors c'est le verglas
                        boolean trapSurCase = false;
                        for (CaseObstacle caseCour2 : listeCases) {
                            if (caseCour2.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Piege)
                                    || caseCour2.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Crotte)) {
                                trapSurCase = true;
                                break;
                            }
                        }
                        if (trapSurCase == false) {
                            result = impactVerglasSurJoueur(joueur, caseCourante.getTypeObstacle());
                        }
                        break;
                    }
                    default: {
                        // ne rien faire si autre obstacle
                        continue;
                    }
                }
                if (result != null) {
                    break;
                }
            }
        }

        // Piège infecté sur une case adjacente
        if (result == null)
        {
            // Reached only when the player's own square produced nothing. Every infected trap on a
            // neighbouring square hits the player if stickyMoteur.joueurPeutEtreInfecte allows it.
            // Two such traps therefore add two pushes and two messages to a single result.
            List<CaseObstacle> listeCasesAdjacentes = getCasesObstacleNonDetruitNonIgnoresACoteDuJoueur(joueur);
            for (CaseObstacle caseCourante : listeCasesAdjacentes)
            {
                switch (caseCourante.getTypeObstacle().getNomObstacle())
                {
                    case Piege: {
                        if (caseCourante.isEstInfecte() && stickyMoteur.joueurPeutEtreInfecte(joueur))
                        {
                            if (result == null)
                            {
                                // The result and its log are created on the first hit only; if no
                                // neighbour applies, the method still returns null.
                                result = new ResultatStepJeu();
                                result.infosALogguer = new ArrayList<String>();
                            }
                            // The trap is recorded on the player, and the player is queued for
                            // saving, before the push and the message are built.
                            joueur.caseObstacleSubie(caseCourante);
                            DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueur);
                            impactPiegeInfecteSurJoueur(result, joueur, caseCourante, true);
                        }
                        break;
                    }
                    default: {
                        // ne rien faire si autre obstacle
                        continue;
                    }
                }
            }
        }

        return result;
    }

    @Deprecated
    public ResultatStepJeu traiterObstacleSurCaseJoueur(SPoint coord, Joueur joueur, boolean traitementCoteJoueur)
    {
        List<CaseObstacle> listeCases = getCasesObstacleNonDetruitNonIgnoresParJoueurSurPoint(joueur, coord);

        ResultatStepJeu result = null;
        CaseObstacle casePiegeOuCrotte = null;
        for (CaseObstacle caseCourante : listeCases)
        {
            switch (caseCourante.getTypeObstacle().getNomObstacle()) {
                case Piege : {
                    result = impactPiegeOuCrotteSurJoueur(joueur, caseCourante, TypeObstacle.NomObstacle.Piege);
                    casePiegeOuCrotte = caseCourante;
                    break;
                }
                case Crotte : {
                    result = impactPiegeOuCrotteSurJoueur(joueur, caseCourante, TypeObstacle.NomObstacle.Crotte);
                    casePiegeOuCrotte = caseCourante;
                    break;
                }
                case Mur : {
                    result = impactMurSurJoueur(joueur, caseCourante);
                    break;
                }
                case Rocher : {
                    result = impactRocherSurJoueur(joueur, caseCourante);
                    break;
                }
                case Trou : {
                    result = impactTrouSurJoueur(joueur, coord, traitementCoteJoueur);
                    break;
                }
                case Raccourci : {
                    // Si présence d'un piège ou crotte, au sol, seul le traitement du piège est conservé
                    // Si pas de présence de ces objets, alors c'est le raccourci
                    boolean trapSurCase = false;
                    for (CaseObstacle caseCour2 : listeCases)
                    {
                        if (caseCour2.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Piege)
                                || caseCour2.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Crotte))
                        {
                            trapSurCase = true;
                            break;
                        }
                    }
                    if (trapSurCase == false) {
                        result = impactRaccourciSurJoueur(joueur);
                    }
                    break;
                }
                case CoequipierJoueur:{
                    result = impactCoequipierSurJoueur(joueur);
                    break;
                }
                default : {
                    // ne rien faire si autre obstacle
                    continue;
                }
            }
        }

        // Destruction du piège ou de la crotte subi
        if (casePiegeOuCrotte != null)
        {
            stickyPartie.detruireObstacle(casePiegeOuCrotte);
        }

        return result;
    }

    /**
     * Starts the hit of a trap or dropping. The shared fields are written first, because
     * subirPiegeOuCrotte and surResultatDeVolPiege read them. A life point is then spent: the case
     * is destroyed at 0, and otherwise saved with its new count. Example: a double trigger trap
     * with 2 points goes to 1 on the first landing and is saved, then to 0 on the second and is
     * destroyed.
     */
    private ResultatStepJeu impactPiegeOuCrotteSurJoueur(Joueur joueur, CaseObstacle casePiegeOuCroteSurJoueurATraiter, TypeObstacle.NomObstacle nomObstacle1)
    {
        ResultatStepJeu result = new ResultatStepJeu();
        result.infosALogguer = new ArrayList<String>();

        Personnage perso = joueur.getPersonnage();

        joueurSubissantPiegeOuCrotte = joueur;
        casePiegeOuCrotte = casePiegeOuCroteSurJoueurATraiter;
        nomObstaclePiegeOuCrotte = nomObstacle1;

        if (casePiegeOuCroteSurJoueurATraiter.decrementerPointsDeVie() == 0)
        {
            stickyPartie.detruireObstacle(casePiegeOuCroteSurJoueurATraiter);
        }
        else {
            DonneesASauvegarder.getInstance().ajouterCaseObstacle(casePiegeOuCroteSurJoueurATraiter);
        }

        // Disarm attempt, only for a trap, only for a character with Desamorcage, and only when
        // the last move was beneficial. One DVOL die is set up with the character's threshold as
        // its single parameter, the setting is saved, the roll is added to result, and the engine
        // waits for ResultatLancerDeDes_VolPiege. The hit itself is postponed to
        // surResultatDeVolPiege.
        if (perso.getListeReglesSpeciales(stickyMoteur.getVersionMoteur()).contains(ReglesSpeciales.Desamorcage)
            && nomObstacle1 == TypeObstacle.NomObstacle.Piege
            && joueurSubissantPiegeOuCrotte.getDernierDeplacement().isEstBenefique() == true)
        {
            HashMap<TypeDes, Integer> typeEtNbDes = new HashMap<>();
            typeEtNbDes.put(TypeDes.DVOL, 1);

            // On parametre le nouveau dé
            int degreDifficulte = joueurSubissantPiegeOuCrotte.getPersonnage().getResultatPourDesamorcage(stickyMoteur.getVersionMoteur());
            stickyMoteur.getParametrageDes().parametrerDe(TypeDes.DVOL, Arrays.asList(degreDifficulte));
            DonneesASauvegarder.getInstance().setParametrageDes(stickyMoteur.getParametrageDes());

            stickyMoteur.ajouterLancerDeDesAResultatStepJeu(typeEtNbDes, joueurSubissantPiegeOuCrotte, result);
            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_VolPiege);

            int ressourceMessage = joueurSubissantPiegeOuCrotte.ressourceSelonSexe(R.string.partie_en_cours_deplacement_sur_banane_voleur_m, R.string.partie_en_cours_deplacement_sur_banane_voleur_f);
            String messageServeur = stickyMoteur.getMoteurGraphique().getResources().getString(ressourceMessage);
            result.infosALogguer.add(messageServeur);
        }

        else{
            // No disarm attempt. The owner is looked up by id into the local joueur, while the
            // victim stays in the shared field, and the hit is applied at once. objetSupprime is
            // true exactly when the decrement above reached 0. subirPiegeOuCrotte handles a null
            // owner as an ownerless object.
            long joueurId = casePiegeOuCroteSurJoueurATraiter.getProprietaireId();
            joueur = stickyPartie.joueurDepuisId(joueurId);
            subirPiegeOuCrotte(result, joueur, false, casePiegeOuCroteSurJoueurATraiter.getPointsDeVie() == 0);
        }

        return result;
    }

    /**
     * Spreads a freshly laid infected trap to the neighbouring players, and throws unless the case
     * is an infected Piege. The dropper is skipped, and so is any player whose own character has
     * Infecte. Up to V50, every other neighbour is hit; above V50, only those accepted by
     * stickyMoteur.joueurPeutEtreInfecte. Adjacency uses the last column and last row indexes as
     * bounds. The same result is returned, with its log created if it was missing.
     */
    private ResultatStepJeu traiterPosePiegeInfecte(ResultatStepJeu result, Joueur joueurPoseurPiege, CaseObstacle casePiegeInfecte)
    {
        if (casePiegeInfecte.isEstInfecte() == false
                || casePiegeInfecte.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Piege) == false)
        {
            throw new RuntimeException("traiterPosePiegeInfecte() pour piège non infecté ! Joueur posant : " + joueurPoseurPiege.getNom() + ", perso : " + joueurPoseurPiege.getPersonnage().getId() + " et obs : " + casePiegeInfecte.getTypeObstacle().getNomObstacle());
        }

        if (result.infosALogguer == null)
        {
            result.infosALogguer = new ArrayList<>();
        }

        for (Joueur joueurSurPlateau : stickyMoteur.getListeJoueurs())
        {
            if (joueurSurPlateau.getId() != joueurPoseurPiege.getId())
            {
                if (joueurSurPlateau.getPositionSurPlateau().estAdjacent(casePiegeInfecte.getCoordonneesCase(), stickyMoteur.getNbColonnes()-1, stickyMoteur.getNbLignes()-1))
                {
                    if (joueurSurPlateau.getPersonnage().getListeReglesSpeciales(stickyMoteur.getVersionMoteur()).contains(ReglesSpeciales.Infecte) == false
                            && (stickyMoteur.joueurPeutEtreInfecte(joueurSurPlateau) || stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V50.getId()))
                    {
                        impactPiegeInfecteSurJoueur(result, joueurSurPlateau, casePiegeInfecte, false);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Makes joueur the victim in the shared field, then replaces the local joueur with the trap's
     * owner for subirPiegeInfecté. traitementJoueur is true when the victim moved next to the
     * trap, and false when the trap was laid next to the victim; it only selects the message.
     */
    private void impactPiegeInfecteSurJoueur(ResultatStepJeu result, Joueur joueur, CaseObstacle casePiegeInfecte, boolean traitementJoueur)
    {
        joueurSubissantPiegeOuCrotte = joueur;

        long joueurId = casePiegeInfecte.getProprietaireId();
        joueur = stickyPartie.joueurDepuisId(joueurId);
        subirPiegeInfecté(result, joueur, traitementJoueur, casePiegeInfecte.getCoordonneesCase());
    }

    // Résultat du dé de désamorçage : échec si le résultat est inférieur au seuil paramétré
    public ResultatStepJeu surResultatDeVolPiege(Map<TypeDes, List<ResultatDe>> resultats)
    {
        ResultatStepJeu result = new ResultatStepJeu();
        result.infosALogguer = new ArrayList<String>();

        // Only the first DVOL result is used. The threshold is the single value set when the roll
        // was requested in impactPiegeOuCrotteSurJoueur.
        List<ResultatDe> resultatDes = resultats.get(TypeDes.DVOL);
        ResultatDe resultatDe = resultatDes.get(0);

        // On regarde le seuil qui a été paramétré pour le DVOL et on prend la première valeur car il n'y a qu'une seule valeur (Seuil)
        int seuil = (int) this.stickyMoteur.getParametrageDes().getParametrageDes(TypeDes.DVOL).get(0);

        // The trap comes from the shared casePiegeOuCrotte, so this callback must answer the roll
        // started by the last impactPiegeOuCrotteSurJoueur. The owner may be null.
        long joueurId = casePiegeOuCrotte.getProprietaireId();

        Joueur joueur = null;
        joueur = stickyPartie.joueurDepuisId(joueurId);

        // Example with threshold 4: a roll of 3 fails, and the player suffers the trap with
        // rateDesamorcage true. That flag skips the usual landing message, since the failure
        // message is already logged. A roll of 4 or more succeeds.
        if (resultatDe.getResultat() < seuil)
        {
            int ressourceMessageRate = this.joueurSubissantPiegeOuCrotte.ressourceSelonSexe(R.string.partie_en_cours_echec_desamorcage_piege_m, R.string.partie_en_cours_echec_desamorcage_piege_f);
            String messageRate = this.stickyMoteur.getMoteurGraphique().getResources().getString(ressourceMessageRate);
            result.infosALogguer.add(messageRate);

            subirPiegeOuCrotte(result, joueur, true, casePiegeOuCrotte.getPointsDeVie() == 0);
        }
        else
        {
            String messageReussite = null;
            // A trap with an owner names that owner in the success message; an ownerless trap uses
            // the variant without a name.
            if (joueur != null)
            {
                int ressourceMessageReussite = this.joueurSubissantPiegeOuCrotte.ressourceSelonSexe(R.string.partie_en_cours_succes_desamorcage_piege_m, R.string.partie_en_cours_succes_desamorcage_piege_f);
                messageReussite = String.format(this.stickyMoteur.getMoteurGraphique().getResources().getString(ressourceMessageReussite), joueur.getNom());
            }
            else {
                int ressourceMessageReussite = this.joueurSubissantPiegeOuCrotte.ressourceSelonSexe(R.string.partie_en_cours_succes_desamorcage_piege_sans_proprio_m, R.string.partie_en_cours_succes_desamorcage_piege_sans_proprio_f);
                messageReussite = this.stickyMoteur.getMoteurGraphique().getResources().getString(ressourceMessageReussite);
            }
            result.infosALogguer.add(messageReussite);

            // On success, the trap leaves the board display, the player gains a new Piege object
            // built with the player, and the player is registered as moved, with the beneficial
            // flag of the last move.
            result.objetAuSolASupprimer = new ArrayList<Pair<SPoint, Objet.TypeObjet>>();
            Pair<SPoint, Objet.TypeObjet> piege = new Pair<>(casePiegeOuCrotte.getCoordonneesCase(), Objet.TypeObjet.Piege);
            result.objetAuSolASupprimer.add(piege);
            this.joueurSubissantPiegeOuCrotte.ajouterObjet(new Objet(Objet.TypeObjet.Piege, this.joueurSubissantPiegeOuCrotte));
            this.stickyMoteur.ajouterJoueurDeplace(this.joueurSubissantPiegeOuCrotte, this.joueurSubissantPiegeOuCrotte.getDernierDeplacement().isEstBenefique());

            // Le piège n'a pas encore été détruit s'il lui restait des points de vie
            if (this.casePiegeOuCrotte.getPointsDeVie() > 0)
            {
                // A trap whose count reached 0 was already destroyed in
                // impactPiegeOuCrotteSurJoueur. One with points left, such as a double trigger
                // trap gone from 2 to 1, is destroyed here since it was taken.
                stickyPartie.detruireObstacle(casePiegeOuCrotte);
            }
        }

        return result;
    }

    /**
     * Applies a trap or dropping hit to joueurSubissantPiegeOuCrotte, using the shared case and
     * name. joueurProprietairePiegeOuCrotte may be null, which gives owner id -1 and an empty
     * name. objetSupprime true removes the object from the board; false reports a double trigger
     * whose first trigger was used. Throws for any name other than Piege or Crotte.
     */
    private void subirPiegeOuCrotte(ResultatStepJeu result, Joueur joueurProprietairePiegeOuCrotte, boolean rateDesamorcage, boolean objetSupprime)
    {
        Pair<SPoint, Objet.TypeObjet> objetSupprimeOuDetenteAbusee = null;
        if (nomObstaclePiegeOuCrotte.equals(TypeObstacle.NomObstacle.Piege)) {
            objetSupprimeOuDetenteAbusee = new Pair<SPoint, Objet.TypeObjet>(casePiegeOuCrotte.getCoordonneesCase(), Objet.TypeObjet.Piege);
        }
        else if (nomObstaclePiegeOuCrotte.equals(TypeObstacle.NomObstacle.Crotte)) {
            objetSupprimeOuDetenteAbusee = new Pair<SPoint, Objet.TypeObjet>(casePiegeOuCrotte.getCoordonneesCase(), Objet.TypeObjet.Crotte);
        }
        else{
            throw new RuntimeException("GestionnaireObstacle::impactPiegeOuCrotteSurJoueur() pour obstacle " + nomObstaclePiegeOuCrotte);
        }

        long idJoueurCible = -1;
        String nomJoueurCible = "";
        if (joueurProprietairePiegeOuCrotte != null)
        {
            idJoueurCible = joueurProprietairePiegeOuCrotte.getId();
            nomJoueurCible = joueurProprietairePiegeOuCrotte.getNom();
        }

        DeplacementProvoque deplProv = null;
        if (nomObstaclePiegeOuCrotte.equals(TypeObstacle.NomObstacle.Piege)) {
            // A trap pushes with a GrosChoc and a dropping with a PetitChoc; both carry the owner
            // id.
            deplProv = new DeplacementProvoque(TypesDeplacementsProvoques.GrosChoc, joueurSubissantPiegeOuCrotte.getPersonnage(), stickyMoteur.getVersionMoteur(), idJoueurCible);
        }
        else if (nomObstaclePiegeOuCrotte.equals(TypeObstacle.NomObstacle.Crotte))
        {
            deplProv = new DeplacementProvoque(TypesDeplacementsProvoques.PetitChoc, joueurSubissantPiegeOuCrotte.getPersonnage(), stickyMoteur.getVersionMoteur(), idJoueurCible);

            if (stickyMoteur.getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V46.getId())
            {
                deplProv.setEstUnEncrottage(true);
            }
        }
        else{
            throw new RuntimeException("GestionnaireObstacle::impactPiegeOuCrotteSurJoueur() pour obstacle " + nomObstaclePiegeOuCrotte);
        }

        // From V32, the push goes at the head of the victim's queue; before that,
        // ajouterDeplacementProvoque is used.
        if (stickyMoteur.getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V32.getId())
        {
            stickyMoteur.ajouterDeplacementProvoqueEnTeteDeListe(deplProv, joueurSubissantPiegeOuCrotte);
        }
        else {
            stickyMoteur.ajouterDeplacementProvoque(deplProv, joueurSubissantPiegeOuCrotte);
        }

        // Objet supprimé du sol, ou piège à double détente dont la première détente vient d'être utilisée
        if (objetSupprime == true)
        {
            // Each branch creates a fresh list, so the pair replaces any earlier entry in that
            // field of result.
            result.objetAuSolASupprimer = new ArrayList<Pair<SPoint, Objet.TypeObjet>>();
            result.objetAuSolASupprimer.add(objetSupprimeOuDetenteAbusee);
        }
        else {
            result.doubleDetenteTermineeSurObjetAuSol = new ArrayList<Pair<SPoint, Objet.TypeObjet>>();
            result.doubleDetenteTermineeSurObjetAuSol.add(objetSupprimeOuDetenteAbusee);
        }

        // afficheMessage stays 0 only after a failed disarm, so no landing message is added in
        // that case. With nbArguments 2, the message is formatted with the victim's name and then
        // the owner's name; with 1, only the victim's name. A victim stepping on his own object,
        // or on an ownerless one, gets a one-argument message.
        int ressourceMessage = 0;
        int nbArguments;
        int afficheMessage = 0;

        if (nomObstaclePiegeOuCrotte.equals(TypeObstacle.NomObstacle.Piege)) {
            if (rateDesamorcage == true)
            {
                // Le message d'échec du désamorçage a déjà été ajouté
                nbArguments = 2;
            }
            else if (joueurProprietairePiegeOuCrotte == null)
            {
                nbArguments = 1;
                ressourceMessage = joueurSubissantPiegeOuCrotte.ressourceSelonSexe(R.string.partie_en_cours_deplacement_sur_piege_sans_proprio_m, R.string.partie_en_cours_deplacement_sur_piege_sans_proprio_f);
                afficheMessage = 1;
            }
            else if (joueurSubissantPiegeOuCrotte.getId() == joueurProprietairePiegeOuCrotte.getId())
            {
                nbArguments = 1;
                ressourceMessage = joueurSubissantPiegeOuCrotte.ressourceSelonSexe(R.string.partie_en_cours_deplacement_sur_son_propre_piege_m, R.string.partie_en_cours_deplacement_sur_son_propre_piege_f);
                afficheMessage = 1;
            }
            else {
                nbArguments = 2;
                ressourceMessage = joueurSubissantPiegeOuCrotte.ressourceSelonSexe(R.string.partie_en_cours_deplacement_sur_piege_m, R.string.partie_en_cours_deplacement_sur_piege_f);
                afficheMessage = 1;
            }
        }
        else {
            // Crotte
            if (joueurProprietairePiegeOuCrotte == null)
            {
                nbArguments = 1;
                ressourceMessage = joueurSubissantPiegeOuCrotte.ressourceSelonSexe(R.string.partie_en_cours_deplacement_sur_crotte_sans_proprio_m, R.string.partie_en_cours_deplacement_sur_crotte_sans_proprio_f);
                afficheMessage = 1;
            }
            else if (joueurSubissantPiegeOuCrotte.getId() == joueurProprietairePiegeOuCrotte.getId())
            {
                nbArguments = 1;
                ressourceMessage = joueurSubissantPiegeOuCrotte.ressourceSelonSexe(R.string.partie_en_cours_deplacement_sur_sa_propre_crotte_m, R.string.partie_en_cours_deplacement_sur_sa_propre_crotte_f);
                afficheMessage = 1;
            }
            else {
                nbArguments = 2;
                ressourceMessage = joueurSubissantPiegeOuCrotte.ressourceSelonSexe(R.string.partie_en_cours_deplacement_sur_crotte_m, R.string.partie_en_cours_deplacement_sur_crotte_f);
                afficheMessage = 1;
            }
        }

        if (afficheMessage == 1)
        {
            String messageServeur = stickyMoteur.getMoteurGraphique().getResources().getString(ressourceMessage);
            if (nbArguments == 2)
            {
                messageServeur = String.format(messageServeur, joueurSubissantPiegeOuCrotte.getNom(), nomJoueurCible);
            } else {
                messageServeur = String.format(messageServeur, joueurSubissantPiegeOuCrotte.getNom());
            }
            result.infosALogguer.add(messageServeur);
        }

        // Mention de la double détente si applicable
        if (objetSupprime != true)
        {
            // Added whenever objetSupprime is false.
            String messageServeur = stickyMoteur.getMoteurGraphique().getResources().getString(R.string.partie_en_cours_deplacement_sur_piege_double_detente);
            result.infosALogguer.add(messageServeur);
        }

        // Shock at the victim's current position, tied to the victim's id.
        result.ajouterChocSurCaseEtJoueur(TypeAnimationChoc.Choc, joueurSubissantPiegeOuCrotte.getPositionSurPlateau(), joueurSubissantPiegeOuCrotte.getId());
    }

    /**
     * Applies an infected trap to joueurSubissantPiegeOuCrotte. Its push is built with the flag
     * constructor of DeplacementProvoque and the owner id, or -1, and always goes to the head of
     * the queue whatever the engine version. The log message depends on whether an owner exists
     * and on impactJoueur.
     */
    private void subirPiegeInfecté(ResultatStepJeu result, Joueur joueurProprietaireObstacle, boolean impactJoueur, SPoint coordCasePosePiegeInfecte)
    {
        long idJoueurCible = -1;
        String nomJoueurCible = "";
        if (joueurProprietaireObstacle != null)
        {
            idJoueurCible = joueurProprietaireObstacle.getId();
            nomJoueurCible = joueurProprietaireObstacle.getNom();
        }

        DeplacementProvoque deplProv = new DeplacementProvoque(true, joueurSubissantPiegeOuCrotte.getPersonnage(), stickyMoteur.getVersionMoteur(), 1, idJoueurCible);
        stickyMoteur.ajouterDeplacementProvoqueEnTeteDeListe(deplProv, joueurSubissantPiegeOuCrotte);

        int ressourceMessage;
        int nbArguments;
        if (joueurProprietaireObstacle != null)
        {
            nbArguments = 2;

            if (impactJoueur)
            {
                ressourceMessage = joueurSubissantPiegeOuCrotte.ressourceSelonSexe(R.string.partie_en_cours_impact_piege_infecte_m, R.string.partie_en_cours_impact_piege_infecte_f);
            }
            else {
                ressourceMessage = joueurSubissantPiegeOuCrotte.ressourceSelonSexe(R.string.partie_en_cours_impact_piege_infecte_pose_a_cote_m, R.string.partie_en_cours_impact_piege_infecte_pose_a_cote_f);
            }
        }
        else {
            nbArguments = 1;
            ressourceMessage = joueurSubissantPiegeOuCrotte.ressourceSelonSexe(R.string.partie_en_cours_impact_piege_infecte_sans_proprio_m, R.string.partie_en_cours_impact_piege_infecte_sans_proprio_f);
        }

        // Expects result.infosALogguer to exist; both paths leading here create it beforehand.
        String messageServeur = stickyMoteur.getMoteurGraphique().getResources().getString(ressourceMessage);
        if (nbArguments == 2)
        {
            messageServeur = String.format(messageServeur, joueurSubissantPiegeOuCrotte.getNom(), nomJoueurCible);
        } else {
            messageServeur = String.format(messageServeur, joueurSubissantPiegeOuCrotte.getNom());
        }
        result.infosALogguer.add(messageServeur);

        // Animation orientée selon le côté du piège par rapport au joueur
        SPoint.CoteAdjacence cote = coordCasePosePiegeInfecte.coteAdjacencePoint(joueurSubissantPiegeOuCrotte.getPositionSurPlateau(), stickyMoteur.getNbLignes(), stickyMoteur.getNbColonnes());

        // The side of the trap square relative to the victim, as returned by coteAdjacencePoint,
        // picks one of the four Pestiferation animations. Any other side adds no animation, though
        // the push and the message are kept.
        switch (cote)
        {
            case Bas: {
                result.ajouterChocSurCaseEtJoueur(TypeAnimationChoc.PestiferationBas, joueurSubissantPiegeOuCrotte.getPositionSurPlateau(), joueurSubissantPiegeOuCrotte.getId());
                break;
            }
            case Haut: {
                result.ajouterChocSurCaseEtJoueur(TypeAnimationChoc.PestiferationHaut, joueurSubissantPiegeOuCrotte.getPositionSurPlateau(), joueurSubissantPiegeOuCrotte.getId());
                break;
            }
            case Droite: {
                result.ajouterChocSurCaseEtJoueur(TypeAnimationChoc.PestiferationDroite, joueurSubissantPiegeOuCrotte.getPositionSurPlateau(), joueurSubissantPiegeOuCrotte.getId());
                break;
            }
            case Gauche: {
                result.ajouterChocSurCaseEtJoueur(TypeAnimationChoc.PestiferationGauche, joueurSubissantPiegeOuCrotte.getPositionSurPlateau(), joueurSubissantPiegeOuCrotte.getId());
                break;
            }
            default : {
                // ne rien faire si autre cote
            }
        }
    }

    private ResultatStepJeu impactMurSurJoueur(Joueur joueur, CaseObstacle caseObstacle)
    {
        // Le mur est détruit et le joueur subit un déplacement provoqué
        ResultatStepJeu result = new ResultatStepJeu();

        // Up to V31 the push is appended; from V32 it goes at the head of the queue. The Klaxon is
        // not looked at here; impactCaseSurJoueur is where it changes the outcome for a wall.
        DeplacementProvoque deplProv = new DeplacementProvoque(TypesDeplacementsProvoques.PetitChoc, joueur.getPersonnage(), stickyMoteur.getVersionMoteur());
        if (stickyMoteur.getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V32.getId())
        {
            stickyMoteur.ajouterDeplacementProvoqueEnTeteDeListe(deplProv, joueur);
        }
        else {
            stickyMoteur.ajouterDeplacementProvoqueEnFinDeListe(deplProv, joueur);
        }

        // supprimerObstacle destroys the wall by name and coordinates. It throws if another
        // obstacle that cannot contain one is listed before the wall on that square. The wall is
        // then reported for removal from the board, and a shock plays on its square.
        supprimerObstacle(caseObstacle.getCoordonneesCase(), caseObstacle.getTypeObstacle().getNomObstacle());

        Pair<SPoint, TypeObstacle.NomObstacle> objetSUpprimer = new Pair<>(caseObstacle.getCoordonneesCase(), TypeObstacle.NomObstacle.Mur);
        if (result.obstaclesAuSolASupprimer == null)
        {
            result.obstaclesAuSolASupprimer = new ArrayList<Pair<SPoint, TypeObstacle.NomObstacle>>();
        }
        result.obstaclesAuSolASupprimer.add(objetSUpprimer);

        int ressourceMessage = joueur.ressourceSelonSexe(R.string.partie_en_cours_joueur_atterrit_sur_mur_m, R.string.partie_en_cours_joueur_atterrit_sur_mur_m);
        String messageServeur = String.format(stickyMoteur.getMoteurGraphique().getResources().getString(ressourceMessage), joueur.getNom());
        result.infosALogguer = new ArrayList<String>();
        result.infosALogguer.add(messageServeur);

        result.ajouterChocSurCase(TypeAnimationChoc.Choc, caseObstacle.getCoordonneesCase());

        return result;
    }

    private ResultatStepJeu impactRocherSurJoueur(Joueur joueur, CaseObstacle caseObstacle)
    {
        ResultatStepJeu result = new ResultatStepJeu();

        // Contrairement au mur, le rocher n'est pas détruit et le bouclier ne peut pas être utilisé
        DeplacementProvoque deplProv = new DeplacementProvoque(TypesDeplacementsProvoques.PetitChoc, joueur.getPersonnage(), stickyMoteur.getVersionMoteur());
        // Up to V31 the push is appended; from V32 it goes at the head. The rock stays on the
        // board, and the shock plays on its square.
        deplProv.setUtilisationBouclierPossible(false);
        if (stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V31.getId())
        {
            stickyMoteur.ajouterDeplacementProvoqueEnFinDeListe(deplProv, joueur);
        }
        else {
            stickyMoteur.ajouterDeplacementProvoqueEnTeteDeListe(deplProv, joueur);
        }

        String messageServeur = String.format(stickyMoteur.getMoteurGraphique().getResources().getString(R.string.partie_en_cours_joueur_atterrit_sur_rocher), joueur.getNom());
        result.infosALogguer = new ArrayList<String>();
        result.infosALogguer.add(messageServeur);

        // Holding a Klaxon only adds a second message; the push is queued either way.
        if (joueur.possedeObjet(stickyPartie, Objet.TypeObjet.Klaxon, true) == true)
        {
            messageServeur = stickyMoteur.getMoteurGraphique().getResources().getString(R.string.partie_en_cours_joueur_atterrit_sur_rocher_2);
            result.infosALogguer.add(messageServeur);
        }

        result.ajouterChocSurCase(TypeAnimationChoc.Choc, caseObstacle.getCoordonneesCase());

        return result;
    }

    /**
     * Team-mate standing on the square: a PetitChoc that the shield cannot stop, always appended
     * at the end of the queue whatever the engine version. A held Klaxon only adds a message, and
     * no shock animation is added.
     */
    private ResultatStepJeu impactCoequipierSurJoueur(Joueur joueur)
    {
        ResultatStepJeu result = new ResultatStepJeu();
        DeplacementProvoque deplProv = new DeplacementProvoque(TypesDeplacementsProvoques.PetitChoc, joueur.getPersonnage(), stickyMoteur.getVersionMoteur());
        deplProv.setUtilisationBouclierPossible(false);
        stickyMoteur.ajouterDeplacementProvoqueEnFinDeListe(deplProv, joueur);

        int ressourceMessage = joueur.ressourceSelonSexe(R.string.partie_en_cours_joueur_atterrit_sur_coequipier_m, R.string.partie_en_cours_joueur_atterrit_sur_coequipier_f);
        String messageServeur = String.format(stickyMoteur.getMoteurGraphique().getResources().getString(ressourceMessage), joueur.getNom());
        result.infosALogguer = new ArrayList<String>();
        result.infosALogguer.add(messageServeur);

        if (joueur.possedeObjet(stickyPartie, Objet.TypeObjet.Klaxon, true) == true)
        {
            messageServeur = stickyMoteur.getMoteurGraphique().getResources().getString(R.string.partie_en_cours_joueur_atterrit_sur_coequipier_2);
            result.infosALogguer.add(messageServeur);
        }

        return result;
    }

    /**
     * Queues a PriseRaccourci push, at the head from V32 and at the end before. It then logs a
     * message whose wording changes for characters with MaitriseDesRaccourcis.
     */
    private ResultatStepJeu impactRaccourciSurJoueur(Joueur joueur)
    {
        // impact raccourci
        DeplacementProvoque deplProv = new DeplacementProvoque(TypesDeplacementsProvoques.PriseRaccourci, joueur.getPersonnage(), stickyMoteur.getVersionMoteur());
        if (stickyMoteur.getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V32.getId()) {
            stickyMoteur.ajouterDeplacementProvoqueEnTeteDeListe(deplProv, joueur);
        } else {
            stickyMoteur.ajouterDeplacementProvoqueEnFinDeListe(deplProv, joueur);
        }

        ResultatStepJeu result = new ResultatStepJeu();
        result.infosALogguer = new ArrayList<String>();
        int ressourceMessage;

        if (joueur.getPersonnage().getListeReglesSpeciales(stickyMoteur.getVersionMoteur()).contains(ReglesSpeciales.MaitriseDesRaccourcis))
        {
            ressourceMessage = joueur.ressourceSelonSexe(R.string.partie_en_cours_deplacement_sur_raccourci_maitrise_m, R.string.partie_en_cours_deplacement_sur_raccourci_maitrise_f);
        }
        else{
            ressourceMessage = joueur.ressourceSelonSexe(R.string.partie_en_cours_deplacement_sur_raccourci_m, R.string.partie_en_cours_deplacement_sur_raccourci_f);
        }

        String messageServeur = String.format(stickyMoteur.getMoteurGraphique().getResources().getString(ressourceMessage), joueur.getNom());
        result.infosALogguer.add(messageServeur);

        return result;
    }

    @Deprecated
    private ResultatStepJeu impactTrouSurJoueur(Joueur joueur, SPoint coord, boolean traitementCoteJoueur)
    {
        CaseSelectionnableInformations caseASelectionner = identifierCaseReculPourObstacleAtteignable(obstacleTrou, coord, stickyPartie.getNbLignes(), stickyPartie.getNbJoueurs());
        ResultatStepJeu result = new ResultatStepJeu();
        result.infosALogguer = new ArrayList<String>();

        int ressourceMessage = joueur.ressourceSelonSexe(R.string.partie_en_cours_deplacement_sur_trou_m, R.string.partie_en_cours_deplacement_sur_trou_f);
        String messageServeur = String.format(stickyMoteur.getMoteurGraphique().getResources().getString(ressourceMessage), joueur.getNom());
        result.infosALogguer.add(messageServeur);

        if (traitementCoteJoueur)
        {
            result.interactionJoueePourAdversaire = true;
            result.demanderSelectionCases(caseASelectionner, stickyMoteur.getJoueurActif().getId());
        }
        else{
            result.demanderSelectionCases(caseASelectionner, joueur.getId());
        }

        // Le joueur actif peut différer du joueur tombé dans le trou : on conserve l'identifiant de ce dernier
        result.setIdJoueurSubissantTrou(joueur.getId());

        joueur.incrementerNombreChutesTrous();

        stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_ChuteTrou);
        stickyMoteur.setJoueurEnDeplacement(joueur, TypesDeplacement.SortieTrou);

        return result;
    }

    /**
     * Same selection flow for engine V23, with the exit found by the chained search.
     * interactionPeutEtreJoueePourAdversaire decides who picks. If it refuses, the fallen player
     * picks. Otherwise the active player picks, and
     * majResultatStepJeuPourInteractionJoueeParAdversaire merges the selection result into result.
     */
    @Deprecated
    private ResultatStepJeu impactTrouSurJoueur_V23Plus(Joueur joueur, SPoint coord)
    {
        CaseSelectionnableInformations caseASelectionner = identifierCaseReculPourObstacleAtteignable_V23Plus(joueur, obstacleTrou, coord, stickyPartie.getNbLignes(), stickyPartie.getNbJoueurs());
        ResultatStepJeu result = new ResultatStepJeu();
        result.infosALogguer = new ArrayList<String>();

        int ressourceMessage = joueur.ressourceSelonSexe(R.string.partie_en_cours_deplacement_sur_trou_m, R.string.partie_en_cours_deplacement_sur_trou_f);
        String messageServeur = String.format(stickyMoteur.getMoteurGraphique().getResources().getString(ressourceMessage), joueur.getNom());
        result.infosALogguer.add(messageServeur);

        result.setIdJoueurSubissantTrou(joueur.getId());

        // La sélection de case peut être jouée par l'adversaire
        if (stickyMoteur.interactionPeutEtreJoueePourAdversaire(joueur, Collections.emptyList()) == false)
        {
            result.demanderSelectionCases(caseASelectionner, joueur.getId());
        }
        else {
            ResultatStepJeu resultSelection = new ResultatStepJeu();
            resultSelection.demanderSelectionCases(caseASelectionner, stickyMoteur.getJoueurActif().getId());
            result = stickyMoteur.majResultatStepJeuPourInteractionJoueeParAdversaire(result, resultSelection, joueur);
        }

        joueur.incrementerNombreChutesTrous();

        stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_ChuteTrou);
        stickyMoteur.setJoueurEnDeplacement(joueur, TypesDeplacement.SortieTrou);

        return result;
    }

    /**
     * Hole handling for every engine version other than V23 in
     * traiterObstacleSurCaseJoueur_V23Plus: no selection, just a SortieTrou push at the head of
     * the queue and a message.
     */
    private ResultatStepJeu impactTrouSurJoueur_V24Plus(Joueur joueur)
    {
        DeplacementProvoque deplProv = new DeplacementProvoque(TypesDeplacementsProvoques.SortieTrou, joueur.getPersonnage(), stickyMoteur.getVersionMoteur());
        stickyMoteur.ajouterDeplacementProvoqueEnTeteDeListe(deplProv, joueur);

        ResultatStepJeu result = new ResultatStepJeu();
        result.infosALogguer = new ArrayList<String>();

        int ressourceMessage = joueur.ressourceSelonSexe(R.string.partie_en_cours_deplacement_sur_trou_m, R.string.partie_en_cours_deplacement_sur_trou_f);
        String messageServeur = String.format(stickyMoteur.getMoteurGraphique().getResources().getString(ressourceMessage), joueur.getNom());
        result.infosALogguer.add(messageServeur);

        return result;
    }

    /**
     * Maps the ice direction to its push type and its pair of messages; any other obstacle name
     * throws. The push always goes to the head of the queue.
     */
    private ResultatStepJeu impactVerglasSurJoueur(Joueur joueur, TypeObstacle typeVerglas)
    {
        TypesDeplacementsProvoques typeDeplProvo;
        int ressourceMessage_m;
        int ressourceMessage_f;

        switch (typeVerglas.getNomObstacle())
        {
            case VerglasHaut:
            {
                typeDeplProvo = TypesDeplacementsProvoques.SortieVerglasHaut;
                ressourceMessage_m = R.string.partie_en_cours_deplacement_sur_verglas_haut_m;
                ressourceMessage_f = R.string.partie_en_cours_deplacement_sur_verglas_haut_f;
                break;
            }
            case VerglasBas:
            {
                typeDeplProvo = TypesDeplacementsProvoques.SortieVerglasBas;
                ressourceMessage_m = R.string.partie_en_cours_deplacement_sur_verglas_bas_m;
                ressourceMessage_f = R.string.partie_en_cours_deplacement_sur_verglas_bas_f;
                break;
            }
            case VerglasGauche:
            {
                typeDeplProvo = TypesDeplacementsProvoques.SortieVerglasGauche;
                ressourceMessage_m = R.string.partie_en_cours_deplacement_sur_verglas_gauche_m;
                ressourceMessage_f = R.string.partie_en_cours_deplacement_sur_verglas_gauche_f;
                break;
            }
            case VerglasDroite:
            {
                typeDeplProvo = TypesDeplacementsProvoques.SortieVerglasDroite;
                ressourceMessage_m = R.string.partie_en_cours_deplacement_sur_verglas_droite_m;
                ressourceMessage_f = R.string.partie_en_cours_deplacement_sur_verglas_droite_f;
                break;
            }
            default:
                throw new RuntimeException("GestionnaireObstacles::impactVerglasSurJoueur_V24Plus, typeObstacle inccorect : " + typeVerglas.getNomObstacle());
        }

        DeplacementProvoque deplProv = new DeplacementProvoque(typeDeplProvo, joueur.getPersonnage(), stickyMoteur.getVersionMoteur());
        stickyMoteur.ajouterDeplacementProvoqueEnTeteDeListe(deplProv, joueur);

        ResultatStepJeu result = new ResultatStepJeu();
        result.infosALogguer = new ArrayList<String>();

        int ressourceMessage = joueur.ressourceSelonSexe(ressourceMessage_m, ressourceMessage_f);
        String messageServeur = String.format(stickyMoteur.getMoteurGraphique().getResources().getString(ressourceMessage), joueur.getNom());
        result.infosALogguer.add(messageServeur);

        return result;
    }

    /**
     * From V39, the player is passed so that the obstacles the player ignores are filtered out;
     * before V39, only the square is given.
     */
    public List<CaseObstacle> getCasesObstacleNonDetruitNonIgnoresParJoueurSurPoint(Joueur joueur, SPoint coord)
    {
        if (stickyMoteur.getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V39.getId())
        {
            return stickyPartie.getListeCasesObstaclesNonDetruitsNonIgnoresParJoueur(joueur, coord);
        }
        else{
            return stickyPartie.getListeCasesObstaclesNonDetruitsNonIgnoresParJoueur(coord);
        }
    }

    /**
     * Neighbours of the player's current square.
     */
    public List<CaseObstacle> getCasesObstacleNonDetruitNonIgnoresACoteDuJoueur(Joueur joueur)
    {
        return getCasesObstacleNonDetruitNonIgnoresACoteDeLaCase(joueur.getPositionSurPlateau(), joueur);
    }

    /**
     * Four neighbours, left, right, up and down, each moved one step with addX or addY, bounded by
     * the last column or row index. Their obstacle lists are concatenated in that order, and the
     * result may be empty.
     */
    public List<CaseObstacle> getCasesObstacleNonDetruitNonIgnoresACoteDeLaCase(SPoint point, Joueur joueur)
    {
        List<CaseObstacle> result = new ArrayList<>();

        // Cases adjacentes : gauche, droite, haut et bas
        SPoint point1 = new SPoint(point);
        point1.addX(-1, 0, stickyMoteur.getNbColonnes()-1);
        SPoint point2 = new SPoint(point);
        point2.addX(1, 0, stickyMoteur.getNbColonnes()-1);
        SPoint point3 = new SPoint(point);
        point3.addY(-1, 0, stickyMoteur.getNbLignes()-1);
        SPoint point4 = new SPoint(point);
        point4.addY(1, 0, stickyMoteur.getNbLignes()-1);

        result.addAll(stickyPartie.getListeCasesObstaclesNonDetruitsNonIgnoresParJoueur(joueur, point1, true));
        result.addAll(stickyPartie.getListeCasesObstaclesNonDetruitsNonIgnoresParJoueur(joueur, point2, true));
        result.addAll(stickyPartie.getListeCasesObstaclesNonDetruitsNonIgnoresParJoueur(joueur, point3, true));
        result.addAll(stickyPartie.getListeCasesObstaclesNonDetruitsNonIgnoresParJoueur(joueur, point4, true));

        return result;
    }

    /**
     * All non-destroyed obstacles on point, in the game's list order, with no per-player
     * filtering; empty when the square is clear. Several callers treat the first element, or the
     * first match, as the one that decides.
     */
    public List<CaseObstacle> getCasesObstacleNonDetruitSurPoint(SPoint point)
    {
        List<CaseObstacle> liste = new ArrayList<>();

        List<CaseObstacle> listeCompleteCases = stickyPartie.getListeCasesObstaclesNonDetruits();
        for (CaseObstacle caseCour : listeCompleteCases)
        {
            if (caseCour.getCoordonneesCase().equals(point))
            {
                liste.add(caseCour);
            }
        }

        return liste;
    }

    public List<CaseObstacle> getListeCasesAvecObstacleNonDetruit()
    {
        return stickyPartie.getListeCasesObstaclesNonDetruits();
    }

    public List<SPoint> getListeCoordonneesCasesAvecObstacle(TypeObstacle.NomObstacle typeObstacle)
    {
        return stickyPartie.getListeCoordonneesCasesAvecObstacle(typeObstacle);
    }

    /**
     * True as soon as one non-destroyed ice obstacle of any direction sits on coord.
     */
    public boolean caseContientVerglas(SPoint coord)
    {
        List<CaseObstacle> listeCases = stickyPartie.getListeCasesObstaclesNonDetruits();
        for (CaseObstacle caseCourante : listeCases)
        {
            if (caseCourante.getCoordonneesCase().equals(coord)
                    && (caseCourante.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.VerglasBas)
                    || caseCourante.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.VerglasDroite)
                    || caseCourante.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.VerglasGauche)
                    || caseCourante.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.VerglasHaut)))
            {
                return true;
            }
        }

        return false;
    }

    public boolean obstacleAppartientAJoueurOuCoequipier(CaseObstacle caseObstacle, Joueur joueurConcerne)
    {
        // True if the player placed it. Otherwise, in a team game, any listed team-mate with the
        // owner id makes it true. Example: owner id 7 and player 3 whose team-mate has id 7 gives
        // true in a team game and false outside one.
        if (caseObstacle.getProprietaireId() == joueurConcerne.getId())
        {
            return true;
        }

        boolean obstaclePlacéParCoequipier = false;
        if (stickyMoteur.partieEstEnEquipe())
        {
            List<Joueur> listeJoueurs = stickyMoteur.getListeCoequipiersJoueur(joueurConcerne);
            for (Joueur joueurCourant : listeJoueurs)
            {
                if (caseObstacle.getProprietaireId() == joueurCourant.getId())
                {
                    obstaclePlacéParCoequipier = true;
                }
            }
        }

        return obstaclePlacéParCoequipier;
    }

    public boolean caseContientTrou(SPoint coord)
    {
        // Destroyed obstacles are excluded, and the first match returns true; the four following
        // methods work the same way for their own names.
        List<CaseObstacle> listeCases = stickyPartie.getListeCasesObstaclesNonDetruits();
        for (CaseObstacle caseCourante : listeCases)
        {
            if (caseCourante.getCoordonneesCase().equals(coord) && caseCourante.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Trou))
            {
                return true;
            }
        }

        return false;
    }

    public boolean caseContientRaccourci(SPoint coord)
    {
        List<CaseObstacle> listeCases = stickyPartie.getListeCasesObstaclesNonDetruits();
        for (CaseObstacle caseCourante : listeCases)
        {
            if (caseCourante.getCoordonneesCase().equals(coord) && caseCourante.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Raccourci))
            {
                return true;
            }
        }

        return false;
    }

    public boolean caseContientMurOuRocher(SPoint coord)
    {
        List<CaseObstacle> listeCases = stickyPartie.getListeCasesObstaclesNonDetruits();
        for (CaseObstacle caseCourante : listeCases)
        {
            if (caseCourante.getCoordonneesCase().equals(coord)
                    && (caseCourante.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Mur)
                    || caseCourante.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Rocher)))
            {
                return true;
            }
        }

        return false;
    }

    public boolean caseContientMur(SPoint coord)
    {
        List<CaseObstacle> listeCases = stickyPartie.getListeCasesObstaclesNonDetruits();
        for (CaseObstacle caseCourante : listeCases)
        {
            if (caseCourante.getCoordonneesCase().equals(coord) && caseCourante.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Mur))
            {
                return true;
            }
        }

        return false;
    }

    public boolean caseContientRocher(SPoint coord)
    {
        List<CaseObstacle> listeCases = stickyPartie.getListeCasesObstaclesNonDetruits();
        for (CaseObstacle caseCourante : listeCases)
        {
            if (caseCourante.getCoordonneesCase().equals(coord) && caseCourante.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Rocher))
            {
                return true;
            }
        }

        return false;
    }

    // Si false, un obstacle bloque le mouvement composé. Seul le premier obstacle de chaque case est examiné
    public boolean mouvementEstEligible(SPoint coordCourante, SPoint coordJoueurDiriger, DirectionMouvement directionMouvement, TypeMouvement typeMouvementCompose, int nbLignes, int nbColonnes)
    {
        // The player whose ignore list filters the squares is the engine's moving player, not a
        // parameter. mouvementX and mouvementY are -1 for left or up and +1 otherwise, so
        // PasDeMouvement counts as +1. The starting square is checked; the target square never is.
        Joueur joueurSurPlateau = stickyMoteur.getJoueurEnDeplacement();
        SPoint coordInspection = null;
        boolean mouvementEstAutorise = true;
        int mouvementX = (directionMouvement.getDirectionMouvementHorizontal().equals(DirectionMouvementHorizontal.VersLaGauche)) ? -1:1;
        int mouvementY = (directionMouvement.getDirectionMouvementVertical().equals(DirectionMouvementVertical.VersLeHaut)) ? -1:1;

        // Y then X: first along column coordJoueurDiriger.x until the target row, then along the
        // target row until the target column. Example, moving up and right from (2,5) to (4,3):
        // squares (2,5), (2,4), (2,3) and (3,3) are checked.
        if (typeMouvementCompose.equals(TypeMouvement.DeplacementYPuisX)) {
            coordInspection = new SPoint(coordJoueurDiriger.getX(), coordJoueurDiriger.getY());
            mouvementEstAutorise = true;

            while (coordInspection.getY() != coordCourante.getY()) {
                List<CaseObstacle> listeObstacles = getCasesObstacleNonDetruitNonIgnoresParJoueurSurPoint(joueurSurPlateau, coordInspection);
                if (listeObstacles.isEmpty() == false) {
                    CaseObstacle caseObstacle = listeObstacles.get(0);
                    if (caseObstacle != null)
                    {
                        // Up to V29, the first leg blocks on an obstacle that is crossable and
                        // whose crossing affects movement. The second leg, and the other movement
                        // types, always use isBloqueLesMouvementsComposes.
                        if (stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V29.getId())
                        {
                            if (caseObstacle.getTypeObstacle().isEstFranchissable() && caseObstacle.getTypeObstacle().isFranchissementImpacteMvt())
                            {
                                mouvementEstAutorise = false;
                            }
                        } else {
                            if (caseObstacle.getTypeObstacle().isBloqueLesMouvementsComposes())
                            {
                                mouvementEstAutorise = false;
                            }
                        }
                    }
                }
                if (mouvementEstAutorise == false) {
                    break;
                }
                coordInspection.addY(mouvementY,0, nbLignes-1);
            }

            if (mouvementEstAutorise)
            {
                coordInspection.setX(coordJoueurDiriger.getX());
                coordInspection.setY(coordCourante.getY());
                while (coordInspection.getX() != coordCourante.getX()) {
                    List<CaseObstacle> listeObstacles = getCasesObstacleNonDetruitNonIgnoresParJoueurSurPoint(joueurSurPlateau, coordInspection);
                    if (listeObstacles.isEmpty() == false) {
                        CaseObstacle caseObstacle = listeObstacles.get(0);
                        if (caseObstacle != null && caseObstacle.getTypeObstacle().isBloqueLesMouvementsComposes())
                        {
                            mouvementEstAutorise = false;
                        }
                    }
                    if (mouvementEstAutorise == false) {
                        break;
                    }
                    coordInspection.addX(mouvementX,0, nbColonnes-1);
                }
            }
        }

        else if (typeMouvementCompose.equals(TypeMouvement.DeplacementXPuisY)) {
            // X then Y: along the starting row until the target column, then along the target
            // column from the starting row until the target row.
            coordInspection = new SPoint(coordJoueurDiriger.getX(), coordJoueurDiriger.getY());
            mouvementEstAutorise = true;

            while (coordInspection.getX() != coordCourante.getX()) {
                List<CaseObstacle> listeObstacles = getCasesObstacleNonDetruitNonIgnoresParJoueurSurPoint(joueurSurPlateau, coordInspection);
                if (listeObstacles.isEmpty() == false) {
                    CaseObstacle caseObstacle = listeObstacles.get(0);
                    if (caseObstacle != null && caseObstacle.getTypeObstacle().isBloqueLesMouvementsComposes())
                    {
                        mouvementEstAutorise = false;
                    }
                }
                if (mouvementEstAutorise == false) {
                    break;
                }
                coordInspection.addX(mouvementX,0, nbColonnes-1);
            }

            if (mouvementEstAutorise)
            {
                coordInspection.setX(coordCourante.getX());
                coordInspection.setY(coordJoueurDiriger.getY());
                while (coordInspection.getY() != coordCourante.getY()) {
                    List<CaseObstacle> listeObstacles = getCasesObstacleNonDetruitNonIgnoresParJoueurSurPoint(joueurSurPlateau, coordInspection);
                    if (listeObstacles.isEmpty() == false) {
                        CaseObstacle caseObstacle = listeObstacles.get(0);
                        if (caseObstacle != null  && caseObstacle.getTypeObstacle().isBloqueLesMouvementsComposes())
                        {
                            mouvementEstAutorise = false;
                        }
                    }
                    if (mouvementEstAutorise == false) {
                        break;
                    }
                    coordInspection.addY(mouvementY,0, nbLignes-1);
                }
            }
        }

        else if (typeMouvementCompose.equals(TypeMouvement.DeplacementsSimultanes))
        {
            // Diagonal: one step on each axis per turn, stopping when the column reaches the
            // target's column. The row is not compared, so the target has to lie on the same
            // diagonal for the walk to end there.
            coordInspection = new SPoint(coordJoueurDiriger.getX(), coordJoueurDiriger.getY());
            mouvementEstAutorise = true;

            while (coordInspection.getX() != coordCourante.getX())
            {
                List<CaseObstacle> listeObstacles = getCasesObstacleNonDetruitNonIgnoresParJoueurSurPoint(joueurSurPlateau, coordInspection);
                if (listeObstacles.isEmpty() == false) {
                    CaseObstacle caseObstacle = listeObstacles.get(0);
                    if (caseObstacle != null  && caseObstacle.getTypeObstacle().isBloqueLesMouvementsComposes())
                    {
                        mouvementEstAutorise = false;
                    }
                }
                if (mouvementEstAutorise == false) {
                    break;
                }
                coordInspection.addX(mouvementX,0, nbColonnes-1);
                coordInspection.addY(mouvementY,0, nbLignes-1);
            }
        }

        return mouvementEstAutorise;
    }

    /**
     * Result holder for modifierCaseAtteignableSiObstacleSurChemin. It is an inner class, so each
     * instance belongs to a GestionnaireObstacles; the fields are package-visible and also exposed
     * through the accessors.
     */
    public final class CaseDestinationMvtModifiee {
        SPoint nouvelleDestination;
        TypeMouvement nouveauTypeMouvement;
        DirectionMouvement nouvelleDirectionMouvement;

        public SPoint getNouvelleDestination() {
            return nouvelleDestination;
        }

        public void setNouvelleDestination(SPoint nouvelleDestination) {
            this.nouvelleDestination = nouvelleDestination;
        }

        public TypeMouvement getNouveauTypeMouvement() {
            return nouveauTypeMouvement;
        }

        public void setNouveauTypeMouvement(TypeMouvement nouveauTypeMouvement) {
            this.nouveauTypeMouvement = nouveauTypeMouvement;
        }

        public DirectionMouvement getNouvelleDirectionMouvement() {
            return nouvelleDirectionMouvement;
        }

        public void setNouvelleDirectionMouvement(DirectionMouvement nouvelleDirectionMouvement) {
            this.nouvelleDirectionMouvement = nouvelleDirectionMouvement;
        }
    }

    // Retourne null si aucun obstacle ne modifie la destination proposée
    public CaseDestinationMvtModifiee modifierCaseAtteignableSiObstacleSurChemin(Joueur joueurDiriger, SPoint coordJoueurDiriger, SPoint coordDestinationProposee, DirectionMouvement directionMouvementPourVecteur, TypeMouvement typeMouvementPourVecteur, int nbLignes, int nbColonnes)
    {
        // Straight and two-leg moves are analysed along their first axis, with the starting square
        // included. The numbered cases are: 1) and 2) nothing stops the first axis; 3) the stop is
        // the proposed square itself; 4) a two-leg move is cut on its first axis and becomes a
        // single-axis move; 5) a single-axis move is cut and keeps its direction; 6) a diagonal
        // stop on the proposed square.
        SPoint nouvelleDestination;
        TypeMouvement nouvelleTypeMouvement = typeMouvementPourVecteur;
        DirectionMouvement nouvelleDirectionMouvement;

        if (typeMouvementPourVecteur.equals(TypeMouvement.DeplacementY) || typeMouvementPourVecteur.equals(TypeMouvement.DeplacementYPuisX)) {
            // The vertical scan starts at the proposed square and runs towards the player's
            // square, in the way analyseObstaclesPourMouvementVertical walks a column.
            nouvelleDestination = analyseObstaclesPourMouvementVertical(joueurDiriger, coordJoueurDiriger, coordDestinationProposee, directionMouvementPourVecteur, nbLignes, true);

            // Cas identifiés 1) et 2)
            if (nouvelleDestination == null)
            {
                // Nothing stops the Y part. With a horizontal component, the X part from the
                // player's square to (target x, player y) is scanned without its starting square.
                // If that scan stops exactly on that corner, the corner becomes the new
                // destination and the move turns into a plain Y move.
                if (directionMouvementPourVecteur.getDirectionMouvementHorizontal() != DirectionMouvementHorizontal.PasDeMouvement)
                {
                    SPoint coordInspectionTmp = new SPoint(coordDestinationProposee.getX(), coordJoueurDiriger.getY());
                    nouvelleDestination = analyseObstaclesPourMouvementHorizontal(joueurDiriger, coordJoueurDiriger, coordInspectionTmp, directionMouvementPourVecteur, nbColonnes, false);
                    if (nouvelleDestination != null && nouvelleDestination.equals(coordInspectionTmp))
                    {
                        nouvelleTypeMouvement = TypeMouvement.DeplacementY;
                        nouvelleDirectionMouvement = new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, directionMouvementPourVecteur.getDirectionMouvementVertical());
                    }
                    else{
                        nouvelleDirectionMouvement = directionMouvementPourVecteur;
                    }
                }
                else {
                    nouvelleDirectionMouvement = directionMouvementPourVecteur;
                }
            }
            else
            {
                // Cas identifié 3)
                if (nouvelleDestination.equals(coordDestinationProposee))
                {
                    // Stopping on the proposed square means the move ends there, so both
                    // directions become PasDeMouvement.
                    nouvelleDirectionMouvement = new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, DirectionMouvementVertical.PasDeMouvement);
                } else {
                    if (typeMouvementPourVecteur.equals(TypeMouvement.DeplacementYPuisX))
                    {
                        // Cas identifié 4)
                        nouvelleTypeMouvement = TypeMouvement.DeplacementY;
                        nouvelleDirectionMouvement = new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, directionMouvementPourVecteur.getDirectionMouvementVertical());
                    }
                    else {
                        // Cas identifié 5)
                        nouvelleDirectionMouvement = directionMouvementPourVecteur;
                    }
                }
            }
        }

        else if (typeMouvementPourVecteur.equals(TypeMouvement.DeplacementX) || typeMouvementPourVecteur.equals(TypeMouvement.DeplacementXPuisY)) {
            nouvelleDestination = analyseObstaclesPourMouvementHorizontal(joueurDiriger, coordJoueurDiriger, coordDestinationProposee, directionMouvementPourVecteur, nbColonnes, true);

            // Cas identifiés 1) et 2)
            if (nouvelleDestination == null)
            {
                // Mirror of the vertical branch: the Y part from the player's square to (player x,
                // target y) is checked only when a vertical component exists, and a stop exactly
                // on that corner turns the move into a plain X move.
                if (directionMouvementPourVecteur.getDirectionMouvementVertical() != DirectionMouvementVertical.PasDeMouvement) {
                    SPoint coordInspectionTmp = new SPoint(coordJoueurDiriger.getX(), coordDestinationProposee.getY());
                    nouvelleDestination = analyseObstaclesPourMouvementVertical(joueurDiriger, coordJoueurDiriger, coordInspectionTmp, directionMouvementPourVecteur, nbLignes, false);

                    if (nouvelleDestination != null && nouvelleDestination.equals(coordInspectionTmp)) {
                        nouvelleTypeMouvement = TypeMouvement.DeplacementX;
                        nouvelleDirectionMouvement = new DirectionMouvement(directionMouvementPourVecteur.getDirectionMouvementHorizontal(), DirectionMouvementVertical.PasDeMouvement);
                    } else {
                        nouvelleDirectionMouvement = directionMouvementPourVecteur;
                    }
                }
                else {
                    // Mouvement seulement horizontal
                    nouvelleDirectionMouvement = directionMouvementPourVecteur;
                }
            }
            else
            {
                // Cas identifié 3)
                if (nouvelleDestination.equals(coordDestinationProposee))
                {
                    nouvelleDirectionMouvement = new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, DirectionMouvementVertical.PasDeMouvement);
                } else {
                    if (typeMouvementPourVecteur.equals(TypeMouvement.DeplacementXPuisY))
                    {
                        // Cas identifié 4)
                        nouvelleTypeMouvement = TypeMouvement.DeplacementX;
                        nouvelleDirectionMouvement = new DirectionMouvement(directionMouvementPourVecteur.getDirectionMouvementHorizontal(), DirectionMouvementVertical.PasDeMouvement);
                    }
                    else {
                        // Cas identifié 5)
                        nouvelleDirectionMouvement = directionMouvementPourVecteur;
                    }
                }
            }
        }

        else if (typeMouvementPourVecteur.equals(TypeMouvement.DeplacementsSimultanes)) {
            // The diagonal scan starts from the player's board position, not from
            // coordDestinationProposee, and runs back towards coordJoueurDiriger.
            nouvelleDestination = analyseObstaclesPourMouvementDiagonal(joueurDiriger, coordJoueurDiriger, joueurDiriger.getPositionSurPlateau(), directionMouvementPourVecteur, nbLignes, nbColonnes);

            if (nouvelleDestination != null && nouvelleDestination.equals(coordDestinationProposee))
            {
                // Cas identifié 6)
                nouvelleDirectionMouvement = new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, DirectionMouvementVertical.PasDeMouvement);
            }
            else {
                nouvelleDirectionMouvement = directionMouvementPourVecteur;
            }
        } else {
            throw new RuntimeException(LOG_TAG + " : modifierCaseAtteignableSiObstacleInfranchissableSurChemin() avec TypeMouvement = autre");
        }

        // Stays null when no scan found a stop. A stop equal to the proposed square always leaves
        // with both directions set to PasDeMouvement, whichever branch ran.
        CaseDestinationMvtModifiee caseMaj = null;
        if (nouvelleDestination != null) {
            caseMaj = new CaseDestinationMvtModifiee();
            caseMaj.setNouvelleDestination(nouvelleDestination);
            caseMaj.setNouveauTypeMouvement(nouvelleTypeMouvement);
            caseMaj.setNouvelleDirectionMouvement(nouvelleDirectionMouvement);

            if (nouvelleDestination.equals(coordDestinationProposee))
            {
                caseMaj.setNouvelleDirectionMouvement(new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, DirectionMouvementVertical.PasDeMouvement));
            }
        }

        return caseMaj;
    }

    @Deprecated
    public CaseSelectionnableInformations identifierCaseReculPourObstacleAtteignable(TypeObstacle typeObstacle, SPoint coordObstacle, int nbLignes, int nbColonnes) {
        DirectionMouvement findeMouvement = (DirectionMouvement) obstacleTrou.getInfosMvtSortieCase().second;
        Joueur joueurActif = stickyMoteur.getJoueurEnDeplacement();

        if (!typeObstacle.isEstAtteignable()) {
            throw new RuntimeException("GestionnaireObstacle::identifierCaseReculPourObstacleAtteignable() sur obstalce non atteignable : " + typeObstacle.toString());
        }

        // Etape 1 : définir les coordonnées de la case de sortie définie par l'obstacle ainsi que l'orientation du mouvement
        SPoint coordSortie = null;
        // nbCasesSortie is signed by direction: left or up gives a negative step.
        Pair<TypeMouvement, DirectionMouvement> mvtSortieObstacle = typeObstacle.getInfosMvtSortieCase();
        if (mvtSortieObstacle != null) {
            coordSortie = new SPoint(coordObstacle);
            TypeMouvement typeMvt = mvtSortieObstacle.first;
            DirectionMouvementHorizontal dirMvtHorizontal = mvtSortieObstacle.second.getDirectionMouvementHorizontal();
            DirectionMouvementVertical dirMvtVertical = mvtSortieObstacle.second.getDirectionMouvementVertical();
            int nbCasesSortie = typeObstacle.getNbCasesMvtSortie();
            int nbCaseSortieHorizontal = (dirMvtHorizontal.equals(DirectionMouvementHorizontal.VersLaGauche)) ? (nbCasesSortie * -1) : nbCasesSortie;
            int nbCaseSortieVerticale = (dirMvtVertical.equals(DirectionMouvementVertical.VersLeHaut)) ? (nbCasesSortie * -1) : nbCasesSortie;

            // Etape 2 : si la case de sortie contient un obstacle non atteignable, le recul se fait dans l'autre sens
            int maxX = nbColonnes - 1;
            int maxY = nbLignes - 1;
            switch (typeMvt) {
                case DeplacementX: {
                    coordSortie.addX(nbCaseSortieHorizontal, 0, maxX);
                    List<CaseObstacle> listeObstacles = getCasesObstacleNonDetruitNonIgnoresParJoueurSurPoint(joueurActif, coordSortie);
                    for (CaseObstacle caseObstacle : listeObstacles)
                    {
                        if (caseObstacle != null && !caseObstacle.getTypeObstacle().isEstAtteignable()) {
                            // Adding -2 steps undoes the first step and goes one step further the
                            // other way, to the square beyond the obstacle.
                            coordSortie.addX(nbCaseSortieHorizontal * -2, 0, maxX);
                            findeMouvement = DirectionMouvement.inverserDirectionHorizontale(findeMouvement);
                            break;
                        }
                    }
                    break;
                }
                case DeplacementY: {
                    coordSortie.addY(nbCaseSortieVerticale, 0, maxY);
                    List<CaseObstacle> listeObstacles = getCasesObstacleNonDetruitNonIgnoresParJoueurSurPoint(joueurActif, coordSortie);
                    for (CaseObstacle caseObstacle : listeObstacles)
                    {
                        if (caseObstacle != null && !caseObstacle.getTypeObstacle().isEstAtteignable()) {
                            coordSortie.addY(nbCaseSortieVerticale * -2, 0, maxY);
                            findeMouvement = DirectionMouvement.inverserDirectionVerticale(findeMouvement);
                            break;
                        }
                    }
                    break;
                }
                case DeplacementsSimultanes:
                {
                    // Both axes step together, and on recul both go back two steps and both
                    // directions are inverted.
                    coordSortie.addX(nbCaseSortieHorizontal, 0, maxX);
                    coordSortie.addY(nbCaseSortieVerticale, 0, maxY);
                    List<CaseObstacle> listeObstacles = getCasesObstacleNonDetruitNonIgnoresParJoueurSurPoint(joueurActif, coordSortie);
                    for (CaseObstacle caseObstacle : listeObstacles)
                    {
                        if (caseObstacle != null &&!caseObstacle.getTypeObstacle().isEstAtteignable()) {
                            coordSortie.addX(nbCaseSortieHorizontal * -2, 0, maxX);
                            coordSortie.addY(nbCaseSortieVerticale * -2, 0, maxY);
                            findeMouvement = DirectionMouvement.inverserLesDeuxDirection(findeMouvement);
                            break;
                        }
                    }
                    break;
                }
            }
        }

        return new CaseSelectionnableInformations(stickyPartie.getId(), coordSortie, coordObstacle, findeMouvement, (TypeMouvement) obstacleTrou.getInfosMvtSortieCase().first);
    }

    /**
     * Entry points for the hole and for each ice direction, all routed to the chained search with
     * the matching shared TypeObstacle.
     */
    public CaseSelectionnableInformations identifierCaseReculPourTrou(Joueur joueurActif, SPoint coordObstacle, int nbLignes, int nbColonnes)
    {
        return identifierCaseReculPourObstacleAtteignable_V23Plus(joueurActif, obstacleTrou, coordObstacle, nbLignes, nbColonnes);
    }

    public CaseSelectionnableInformations identifierCaseSortiePourVerglasHaut(Joueur joueurActif, SPoint coordObstacle, int nbLignes, int nbColonnes) {
        return identifierCaseReculPourObstacleAtteignable_V23Plus(joueurActif, obstacleVerglasHaut, coordObstacle, nbLignes, nbColonnes);
    }

    public CaseSelectionnableInformations identifierCaseSortiePourVerglasBas(Joueur joueurActif, SPoint coordObstacle, int nbLignes, int nbColonnes) {
        return identifierCaseReculPourObstacleAtteignable_V23Plus(joueurActif, obstacleVerglasBas, coordObstacle, nbLignes, nbColonnes);
    }

    public CaseSelectionnableInformations identifierCaseSortiePourVerglasGauche(Joueur joueurActif, SPoint coordObstacle, int nbLignes, int nbColonnes) {
        return identifierCaseReculPourObstacleAtteignable_V23Plus(joueurActif, obstacleVerglasGauche, coordObstacle, nbLignes, nbColonnes);
    }

    public CaseSelectionnableInformations identifierCaseSortiePourVerglasDroite(Joueur joueurActif, SPoint coordObstacle, int nbLignes, int nbColonnes) {
        return identifierCaseReculPourObstacleAtteignable_V23Plus(joueurActif, obstacleVerglasDroite, coordObstacle, nbLignes, nbColonnes);
    }

    // Version gérant l'enchaînement d'obstacles atteignables (trou, verglas...) sur le chemin de sortie
    public CaseSelectionnableInformations identifierCaseReculPourObstacleAtteignable_V23Plus(Joueur joueurActif, TypeObstacle typeObstacle, SPoint coordObstacle, int nbLignes, int nbColonnes) {
        // Throws if the type is not reachable. Each pass steps nbCasesMvtSortie from coordDepart
        // along the current exit settings, inverted once a recul has happened. An empty square
        // ends the search. A non-reachable obstacle sends the exit two steps back, beyond
        // coordDepart, and inverts findeMouvement. A crossable obstacle with exit settings takes
        // over: coordDepart moves there, and the next pass uses its settings. Anything else ends
        // the search.
        DirectionMouvement findeMouvement = (DirectionMouvement) typeObstacle.getInfosMvtSortieCase().second;

        if (!typeObstacle.isEstAtteignable()) {
            throw new RuntimeException("GestionnaireObstacle::identifierCaseReculPourObstacleAtteignable() sur obstalce non atteignable : " + typeObstacle);
        }

        // Etape 1 : définir les coordonnées de la case de sortie définie par l'obstacle ainsi que l'orientation du mouvement
        Pair<TypeMouvement, DirectionMouvement> mvtSortieObstacle = typeObstacle.getInfosMvtSortieCase();
        // typeMvt keeps the starting movement type. It is the type returned, and it is compared
        // with every chained obstacle's type.
        TypeMouvement typeMvt = mvtSortieObstacle.first;
        SPoint coordSortie = null;

        if (mvtSortieObstacle != null) {
            SPoint coordDepart = coordObstacle;
            boolean rechercheTerminee = false;
            boolean directionsInversees = false;

            while (rechercheTerminee == false)
            {
                boolean reculEffectue = false;
                coordSortie = new SPoint(coordDepart);
                TypeMouvement typeMvtCourant = mvtSortieObstacle.first;
                DirectionMouvement directionCourante = mvtSortieObstacle.second;
                if (directionsInversees)
                {
                    directionCourante = DirectionMouvement.inverserLesDeuxDirection(directionCourante);
                }
                int nbCasesMvtSortie = typeObstacle.getNbCasesMvtSortie();
                int mouvementX = (directionCourante.getDirectionMouvementHorizontal().equals(DirectionMouvementHorizontal.VersLaGauche)) ? (nbCasesMvtSortie * -1) : nbCasesMvtSortie;
                int mouvementY = (directionCourante.getDirectionMouvementVertical().equals(DirectionMouvementVertical.VersLeHaut)) ? (nbCasesMvtSortie * -1) : nbCasesMvtSortie;

                // Etape 2 : un obstacle non atteignable provoque le recul, un obstacle franchissable avec mouvement de sortie prend la main
                int maxX = nbColonnes - 1;
                int maxY = nbLignes - 1;
                switch (typeMvtCourant) {
                    case DeplacementX: {
                        coordSortie.addX(mouvementX, 0, maxX);

                        List<CaseObstacle> listeObstacles = getCasesObstacleNonDetruitNonIgnoresParJoueurSurPoint(joueurActif, coordSortie);
                        if (listeObstacles.isEmpty())
                        {
                            rechercheTerminee = true;
                            break;
                        }
                        // Here continue moves on to the next obstacle in this square's list, not
                        // to the next pass. After chaining, rechercheTerminee stays false once the
                        // list is exhausted, so the while loop runs again from the new
                        // coordDepart.
                        for (CaseObstacle caseObstacle : listeObstacles)
                        {
                            if (!caseObstacle.getTypeObstacle().isEstAtteignable())
                            {
                                coordSortie.addX(mouvementX * -2, 0, maxX);
                                findeMouvement = DirectionMouvement.inverserDirectionHorizontale(findeMouvement);
                                reculEffectue = true;
                                directionsInversees = true;
                                break;
                            }
                            if (caseObstacle.getTypeObstacle().isEstFranchissable())
                            {
                                // The chained obstacle's exit settings replace the current ones.
                                // If they are null, the code falls through to the end of the
                                // search.
                                mvtSortieObstacle = caseObstacle.getTypeObstacle().getInfosMvtSortieCase();
                                if (mvtSortieObstacle != null)
                                {
                                    coordDepart = coordSortie;
                                    continue;
                                }
                            }
                            rechercheTerminee = true;
                            break;
                        }
                        break;
                    }
                    case DeplacementY: {
                        coordSortie.addY(mouvementY, 0, maxY);

                        List<CaseObstacle> listeObstacles = getCasesObstacleNonDetruitNonIgnoresParJoueurSurPoint(joueurActif, coordSortie);
                        if (listeObstacles.isEmpty())
                        {
                            rechercheTerminee = true;
                            break;
                        }
                        // Example: VerglasHaut at (2,5) leaves up to (2,4). If an obstacle there
                        // is crossable and has exit settings along Y, the next pass checks the
                        // square beyond it, and an empty square there is the answer.
                        for (CaseObstacle caseObstacle : listeObstacles)
                        {
                            if (caseObstacle == null)
                            {
                                continue;
                            }
                            if (!caseObstacle.getTypeObstacle().isEstAtteignable())
                            {
                                coordSortie.addY(mouvementY * -2, 0, maxY);
                                findeMouvement = DirectionMouvement.inverserDirectionVerticale(findeMouvement);
                                reculEffectue = true;
                                directionsInversees = true;
                                break;
                            }
                            if (caseObstacle.getTypeObstacle().isEstFranchissable())
                            {
                                mvtSortieObstacle = caseObstacle.getTypeObstacle().getInfosMvtSortieCase();
                                if (mvtSortieObstacle != null)
                                {
                                    coordDepart = coordSortie;
                                    continue;
                                }
                            }
                            rechercheTerminee = true;
                            break;
                        }
                        break;
                    }
                    case DeplacementsSimultanes:
                    {
                        coordSortie.addX(mouvementX, 0, maxX);
                        coordSortie.addY(mouvementY, 0, maxY);

                        List<CaseObstacle> listeObstacles = getCasesObstacleNonDetruitNonIgnoresParJoueurSurPoint(joueurActif, coordSortie);
                        if (listeObstacles.isEmpty())
                        {
                            rechercheTerminee = true;
                            break;
                        }
                        for (CaseObstacle caseObstacle : listeObstacles)
                        {
                            if (caseObstacle == null)
                            {
                                continue;
                            }
                            if (!caseObstacle.getTypeObstacle().isEstAtteignable())
                            {
                                coordSortie.addX(mouvementX * -2, 0, maxX);
                                coordSortie.addY(mouvementY * -2, 0, maxY);
                                findeMouvement = DirectionMouvement.inverserLesDeuxDirection(findeMouvement);
                                reculEffectue = true;
                                directionsInversees = true;
                                break;
                            }
                            if (caseObstacle.getTypeObstacle().isEstFranchissable())
                            {
                                mvtSortieObstacle = caseObstacle.getTypeObstacle().getInfosMvtSortieCase();
                                if (mvtSortieObstacle != null)
                                {
                                    coordDepart = coordSortie;
                                    continue;
                                }
                            }
                            rechercheTerminee = true;
                            break;
                        }
                        break;
                    }
                    default:
                        break;
                }

                // Après un recul, un obstacle atteignable avec mouvement de sortie sur la nouvelle case prend la main
                if (reculEffectue)
                {
                    // After a recul, the search stops unless the square reached holds a reachable
                    // obstacle with exit settings. In that case, the next pass starts again from
                    // the unchanged coordDepart, with directions inverted and that obstacle's
                    // settings.
                    rechercheTerminee = true;
                    List<CaseObstacle> listeObstaclesApresRecul = getCasesObstacleNonDetruitNonIgnoresParJoueurSurPoint(joueurActif, coordSortie);
                    for (CaseObstacle caseObstacle : listeObstaclesApresRecul)
                    {
                        if (caseObstacle.getTypeObstacle().isEstAtteignable()) {
                            mvtSortieObstacle = caseObstacle.getTypeObstacle().getInfosMvtSortieCase();
                            if (mvtSortieObstacle != null) {
                                rechercheTerminee = false;
                            }
                            break;
                        }
                    }
                }

                // Arrêt si le type de mouvement de sortie change
                if (mvtSortieObstacle != null && mvtSortieObstacle.first != typeMvt)
                {
                    // Example: an ice obstacle moving along DeplacementX, reached while leaving a
                    // hole along DeplacementY, ends the search on that square.
                    rechercheTerminee = true;
                }
            }
        }
        return new CaseSelectionnableInformations(stickyPartie.getId(), coordSortie, coordObstacle, findeMouvement, typeMvt);
    }

    /**
     * Returns the stop square for a crossable obstacle on coordActuellePourVecteurTest, or null.
     * The list is fetched with a null point and filtered here by coordinates, and only the first
     * crossable obstacle found on the square is used. Its calculerArretFranchissement gives the
     * stop. While the stop square holds a crossable obstacle that is not reachable, the stop is
     * computed again from that square with that obstacle. A stop equal to coordCibleVraieVecteur
     * counts as no change and returns null.
     */
    private SPoint caseActuelleAvecObstacleFranchissable(Joueur joueur, SPoint coordOriginePourVecteurTest, SPoint coordActuellePourVecteurTest, SPoint coordCibleVraieVecteur, TypeMouvement typeMvt, DirectionMouvement directionMvt, int nbLignes, int nbColonnes)
    {
        // 1) Repérage du premier obstacle franchissable sur la case actuelle
        List<CaseObstacle> listeCompleteCases = stickyPartie.getListeCasesObstaclesNonDetruitsNonIgnoresParJoueur(joueur, null);
        SPoint coordFranchissement = null;
        TypeObstacle typeObstacle;

        for (int i=0; i < listeCompleteCases.size(); i++) {
            if (listeCompleteCases.get(i).getCoordonneesCase().equals(coordActuellePourVecteurTest) && listeCompleteCases.get(i).getTypeObstacle().isEstFranchissable()) {
                typeObstacle = listeCompleteCases.get(i).getTypeObstacle();

                coordFranchissement = typeObstacle.calculerArretFranchissement(
                        coordOriginePourVecteurTest,
                        coordCibleVraieVecteur,
                        coordActuellePourVecteurTest,
                        typeMvt,
                        directionMvt,
                        nbLignes,
                        nbColonnes,
                        stickyMoteur.getVersionMoteur());
                if (coordFranchissement != null)
                {
                    // 2) Tant qu'un obstacle franchissable non atteignable est sur la case d'arrêt, on recalcule l'arrêt depuis celle-ci
                    boolean bRecommencerBoucle = true;
                    while (bRecommencerBoucle)
                    {
                        bRecommencerBoucle = false;
                        List<CaseObstacle> listeCompleteCases2 = stickyPartie.getListeCasesObstaclesNonDetruitsNonIgnoresParJoueur(joueur, coordFranchissement);
                        for (int j = 0; j < listeCompleteCases2.size(); j++) {
                            if (listeCompleteCases2.get(j).getTypeObstacle().isEstFranchissable() && listeCompleteCases2.get(j).getTypeObstacle().isEstAtteignable() == false) {
                                typeObstacle = listeCompleteCases2.get(j).getTypeObstacle();
                                bRecommencerBoucle = true;
                                break;
                            }
                        }
                        if (bRecommencerBoucle)
                        {
                            coordFranchissement = typeObstacle.calculerArretFranchissement(
                                    coordOriginePourVecteurTest,
                                    coordFranchissement,
                                    coordFranchissement,
                                    typeMvt,
                                    directionMvt,
                                    nbLignes,
                                    nbColonnes,
                                    stickyMoteur.getVersionMoteur());
                        }
                    }
                }
                break;
            }
        }
        return (coordFranchissement != null && coordFranchissement.equals(coordCibleVraieVecteur)) ? null : coordFranchissement;
    }

    // Utilisé indifférement pour X ou Y
    // Retourne la case actuelle si l'obstacle infranchissable est atteignable, sinon la case précédente
    private SPoint caseActuelleInfranchissable(Joueur joueur, SPoint coordActuellePourVecteurTest, SPoint coordOrigineVecteur)
    {
        // 1) Repérage des obstacles sur la case actuelle
        List<CaseObstacle> listeCompleteCases = stickyPartie.getListeCasesObstaclesNonDetruitsNonIgnoresParJoueur(joueur, null);

        // The first non-crossable obstacle on the square decides. If it is reachable, the stop is
        // on it; otherwise the stop is on the previous square scanned, which callers pass as
        // coordOrigineVecteur. With no non-crossable obstacle, the result is null and the caller
        // goes on to check crossable ones.
        for (int i=0; i < listeCompleteCases.size(); i++) {
            if (listeCompleteCases.get(i).getCoordonneesCase().equals(coordActuellePourVecteurTest) && listeCompleteCases.get(i).getTypeObstacle().isEstFranchissable()== false) {
                return listeCompleteCases.get(i).getTypeObstacle().isEstAtteignable() ? coordActuellePourVecteurTest : coordOrigineVecteur;
            }
        }
        return null;
    }

    /**
     * Diagonal scan from coordActuelle over as many steps as there are rows between it and
     * coordOrigine in the vertical direction, wrapping past the board edge. Example with 8 rows
     * moving up from row 2 to row 5: arriveeY becomes 5 - 8 = -3, nbPas is 5, and indices 0 to 5,
     * six squares, are checked. Each step offsets both axes by index from coordActuelle and checks
     * non-crossable and then crossable obstacles. The first stop found is returned, or null.
     */
    private SPoint analyseObstaclesPourMouvementDiagonal(Joueur joueur, SPoint coordOrigine, SPoint coordActuelle, DirectionMouvement directionMvt, int nbLignes, int nbColonnes)
    {
        int departY, arriveeY;
        SPoint coordFranchissement = null;

        departY = coordActuelle.getY();
        arriveeY = coordOrigine.getY();
        if (directionMvt.getDirectionMouvementVertical() == DirectionMouvementVertical.VersLeHaut)
        {
            if (arriveeY > departY)
            {
                arriveeY -= nbLignes;
            }
        } else if (directionMvt.getDirectionMouvementVertical() == DirectionMouvementVertical.VersLeBas) {
            if (arriveeY < departY)
            {
                arriveeY += nbLignes;
            }
        }
        int nbPas = Math.abs(departY - arriveeY);

        SPoint coordPrecedente = null;

        for (int index = 0; index <= nbPas; index++) {
            SPoint mesCoordonnees = new SPoint(coordActuelle.getX(), coordActuelle.getY());
            if (directionMvt.getDirectionMouvementVertical() == DirectionMouvementVertical.VersLeHaut)
            {
                mesCoordonnees.addY(index * -1, 0, nbLignes - 1);
            } else if (directionMvt.getDirectionMouvementVertical() == DirectionMouvementVertical.VersLeBas) {
                mesCoordonnees.addY(index, 0, nbLignes - 1);
            }
            if (directionMvt.getDirectionMouvementHorizontal() == DirectionMouvementHorizontal.VersLaGauche)
            {
                mesCoordonnees.addX(index * -1, 0, nbColonnes - 1);
            } else if (directionMvt.getDirectionMouvementHorizontal() == DirectionMouvementHorizontal.VersLaDroite) {
                mesCoordonnees.addX(index, 0, nbColonnes - 1);
            }

            // A) Rechercher si obstacle infranchissable sur la case
            coordFranchissement = caseActuelleInfranchissable(joueur, mesCoordonnees, coordPrecedente);
            if (coordFranchissement != null)
            {
                break;
            }

            // B) Chercher si un obstacle franchissable sur la case
            coordFranchissement = caseActuelleAvecObstacleFranchissable(joueur, coordActuelle, mesCoordonnees, coordOrigine, TypeMouvement.DeplacementsSimultanes, directionMvt, nbLignes, nbColonnes);
            if (coordFranchissement != null)
            {
                break;
            }

            coordPrecedente = mesCoordonnees;
        }

        return coordFranchissement;
    }

    /**
     * Scans column coordActuelle.x from row coordActuelle.y in the movement direction, up to and
     * including row coordOrigine.y, wrapping past the board edge when the origin lies behind.
     * Example with 8 rows moving down from row 5 to row 2: rows 5, 6, 7, then 0, 1, 2. When
     * traitementDepartPrioritaire is false, the first row is skipped and only serves as the
     * previous square. 0 is passed as the column count to the crossable check. Returns the first
     * stop, or null.
     */
    private SPoint analyseObstaclesPourMouvementVertical(Joueur joueur, SPoint coordOrigine, SPoint coordActuelle, DirectionMouvement directionMvt, int nbLignes, boolean traitementDepartPrioritaire)
    {
        int index;
        int nbCasesParcourues = 0;
        SPoint coordFranchissement = null;
        SPoint coordPrecedente = null;

        if (directionMvt.getDirectionMouvementVertical().equals(DirectionMouvementVertical.VersLeBas))
        {
            if (coordActuelle.getY() >= coordOrigine.getY())
            {
                // Parcours jusqu'au bas du plateau puis reprise depuis le haut
                for (index = coordActuelle.getY(); index < nbLignes; index++) {
                    // Sans traitement prioritaire, la case de départ n'est pas analysée
                    if (traitementDepartPrioritaire == false && nbCasesParcourues <= 0)
                    {
                        coordPrecedente = coordActuelle;
                    }
                    else {
                        SPoint mesCoordonnees = new SPoint(coordActuelle.getX(), index);

                        coordFranchissement = caseActuelleInfranchissable(joueur, mesCoordonnees, coordPrecedente);
                        if (coordFranchissement != null)
                        {
                            break;
                        }

                        coordFranchissement = caseActuelleAvecObstacleFranchissable(joueur, coordActuelle, mesCoordonnees, coordOrigine, TypeMouvement.DeplacementY, directionMvt, nbLignes, 0);
                        if (coordFranchissement != null)
                        {
                            break;
                        }
                        coordPrecedente = mesCoordonnees;
                    }
                    nbCasesParcourues++;
                }

                // Second half of the wrap: it resumes from row 0 without the skip rule, because
                // the starting row was already handled in the first half.
                if (coordFranchissement == null)
                {
                    for (index = 0; index <= coordOrigine.getY(); index++) {
                        SPoint mesCoordonnees = new SPoint(coordActuelle.getX(), index);

                        coordFranchissement = caseActuelleInfranchissable(joueur, mesCoordonnees, coordPrecedente);
                        if (coordFranchissement != null)
                        {
                            break;
                        }

                        coordFranchissement = caseActuelleAvecObstacleFranchissable(joueur, coordActuelle, mesCoordonnees, coordOrigine, TypeMouvement.DeplacementY, directionMvt, nbLignes, 0);
                        if (coordFranchissement != null)
                        {
                            break;
                        }
                        coordPrecedente = mesCoordonnees;
                    }
                }
            }
            else{
                // No wrap is needed, since the origin row lies ahead of the start in the moving
                // direction.
                for (index = coordActuelle.getY(); index <= coordOrigine.getY(); index++) {
                    if (traitementDepartPrioritaire == false && nbCasesParcourues <= 0)
                    {
                        coordPrecedente = coordActuelle;
                    }
                    else {
                        SPoint mesCoordonnees = new SPoint(coordActuelle.getX(), index);

                        coordFranchissement = caseActuelleInfranchissable(joueur, mesCoordonnees, coordPrecedente);
                        if (coordFranchissement != null)
                        {
                            break;
                        }

                        coordFranchissement = caseActuelleAvecObstacleFranchissable(joueur, coordActuelle, mesCoordonnees, coordOrigine, TypeMouvement.DeplacementY, directionMvt, nbLignes, 0);
                        if (coordFranchissement != null)
                        {
                            break;
                        }
                        coordPrecedente = mesCoordonnees;
                    }
                    nbCasesParcourues++;
                }
            }
        } else if (directionMvt.getDirectionMouvementVertical().equals(DirectionMouvementVertical.VersLeHaut)) {
            // Upward counterpart: the scan climbs from the start row to row 0, then wraps to the
            // bottom when the origin is below the start.
            if (coordActuelle.getY() <= coordOrigine.getY())
            {
                // Parcours jusqu'au haut du plateau puis reprise depuis le bas
                for (index = coordActuelle.getY(); index >= 0; index--) {
                    if (traitementDepartPrioritaire == false && nbCasesParcourues <= 0)
                    {
                        coordPrecedente = coordActuelle;
                    }
                    else {
                        SPoint mesCoordonnees = new SPoint(coordActuelle.getX(), index);

                        coordFranchissement = caseActuelleInfranchissable(joueur, mesCoordonnees, coordPrecedente);
                        if (coordFranchissement != null)
                        {
                            break;
                        }

                        coordFranchissement = caseActuelleAvecObstacleFranchissable(joueur, coordActuelle, mesCoordonnees, coordOrigine, TypeMouvement.DeplacementY, directionMvt, nbLignes, 0);
                        if (coordFranchissement != null)
                        {
                            break;
                        }
                        coordPrecedente = mesCoordonnees;
                    }
                    nbCasesParcourues++;
                }

                if (coordFranchissement == null)
                {
                    // Wraps to the bottom row and climbs back up to the origin row, origin
                    // included.
                    for (index = nbLignes - 1; index >= coordOrigine.getY(); index--)
                    {
                        SPoint mesCoordonnees = new SPoint(coordActuelle.getX(), index);

                        coordFranchissement = caseActuelleInfranchissable(joueur, mesCoordonnees, coordPrecedente);
                        if (coordFranchissement != null)
                        {
                            break;
                        }

                        coordFranchissement = caseActuelleAvecObstacleFranchissable(joueur, coordActuelle, mesCoordonnees, coordOrigine, TypeMouvement.DeplacementY, directionMvt, nbLignes, 0);
                        if (coordFranchissement != null)
                        {
                            break;
                        }
                        coordPrecedente = mesCoordonnees;
                    }
                }
            }
            else{
                // No wrap is needed upward, since the origin row lies above the start.
                for (index = coordActuelle.getY(); index >= coordOrigine.getY(); index--) {
                    if (traitementDepartPrioritaire == false && nbCasesParcourues <= 0)
                    {
                        coordPrecedente = coordActuelle;
                    }
                    else {
                        SPoint mesCoordonnees = new SPoint(coordActuelle.getX(), index);

                        coordFranchissement = caseActuelleInfranchissable(joueur, mesCoordonnees, coordPrecedente);
                        if (coordFranchissement != null)
                        {
                            break;
                        }

                        coordFranchissement = caseActuelleAvecObstacleFranchissable(joueur, coordActuelle, mesCoordonnees, coordOrigine, TypeMouvement.DeplacementY, directionMvt, nbLignes, 0);
                        if (coordFranchissement != null)
                        {
                            break;
                        }
                        coordPrecedente = mesCoordonnees;
                    }
                    nbCasesParcourues++;
                }
            }
        }

        return coordFranchissement;
    }

    /**
     * Same scan as the vertical one, along row coordActuelle.y, with columns instead of rows.
     * Example with 6 columns moving right from column 4 to column 1: columns 4, 5, then 0, 1. 0 is
     * passed as the row count to the crossable check.
     */
    private SPoint analyseObstaclesPourMouvementHorizontal(Joueur joueur, SPoint coordOrigine, SPoint coordActuelle, DirectionMouvement directionMvt, int nbColonnes, boolean traitementDepartPrioritaire)
    {
        int index;
        int nbCasesParcourues = 0;
        SPoint coordFranchissement = null;
        SPoint coordPrecedente = null;

        if (directionMvt.getDirectionMouvementHorizontal().equals(DirectionMouvementHorizontal.VersLaDroite))
        {
            if (coordActuelle.getX() >= coordOrigine.getX())
            {
                // Parcours jusqu'au bord droit du plateau puis reprise depuis le bord gauche
                for (index = coordActuelle.getX(); index < nbColonnes; index++) {
                    // Sans traitement prioritaire, la case de départ n'est pas analysée
                    if (traitementDepartPrioritaire == false && nbCasesParcourues <= 0)
                    {
                        coordPrecedente = coordActuelle;
                    }
                    else {
                        SPoint mesCoordonnees = new SPoint(index, coordActuelle.getY());

                        coordFranchissement = caseActuelleInfranchissable(joueur, mesCoordonnees, coordPrecedente);
                        if (coordFranchissement != null)
                        {
                            break;
                        }

                        coordFranchissement = caseActuelleAvecObstacleFranchissable(joueur, coordActuelle, mesCoordonnees, coordOrigine, TypeMouvement.DeplacementX, directionMvt, 0, nbColonnes);
                        if (coordFranchissement != null)
                        {
                            break;
                        }
                        coordPrecedente = mesCoordonnees;
                    }
                    nbCasesParcourues++;
                }

                // Second half of the rightward wrap: it resumes from column 0 up to the origin
                // column, without the skip rule.
                if (coordFranchissement == null)
                {
                    for (index = 0; index <= coordOrigine.getX(); index++) {
                        SPoint mesCoordonnees = new SPoint(index, coordActuelle.getY());

                        coordFranchissement = caseActuelleInfranchissable(joueur, mesCoordonnees, coordPrecedente);
                        if (coordFranchissement != null)
                        {
                            break;
                        }

                        coordFranchissement = caseActuelleAvecObstacleFranchissable(joueur, coordActuelle, mesCoordonnees, coordOrigine, TypeMouvement.DeplacementX, directionMvt, 0, nbColonnes);
                        if (coordFranchissement != null)
                        {
                            break;
                        }
                        coordPrecedente = mesCoordonnees;
                    }
                }
            }
            else{
                // No wrap is needed, since the origin column lies to the right of the start.
                for (index = coordActuelle.getX(); index <= coordOrigine.getX(); index++) {
                    if (traitementDepartPrioritaire == false && nbCasesParcourues <= 0)
                    {
                        coordPrecedente = coordActuelle;
                    }
                    else {
                        SPoint mesCoordonnees = new SPoint(index, coordActuelle.getY());

                        coordFranchissement = caseActuelleInfranchissable(joueur, mesCoordonnees, coordPrecedente);
                        if (coordFranchissement != null)
                        {
                            break;
                        }

                        coordFranchissement = caseActuelleAvecObstacleFranchissable(joueur, coordActuelle, mesCoordonnees, coordOrigine, TypeMouvement.DeplacementX, directionMvt, 0, nbColonnes);
                        if (coordFranchissement != null)
                        {
                            break;
                        }
                        coordPrecedente = mesCoordonnees;
                    }
                    nbCasesParcourues++;
                }
            }
        } else if (directionMvt.getDirectionMouvementHorizontal().equals(DirectionMouvementHorizontal.VersLaGauche)) {
            // Leftward counterpart: the scan goes from the start column down to column 0, then
            // wraps to the right edge when the origin lies to the right.
            if (coordActuelle.getX() <= coordOrigine.getX())
            {
                // Parcours jusqu'au bord gauche du plateau puis reprise depuis le bord droit
                for (index = coordActuelle.getX(); index >= 0; index--) {
                    if (traitementDepartPrioritaire == false && nbCasesParcourues <= 0)
                    {
                        coordPrecedente = coordActuelle;
                    }
                    else {
                        SPoint mesCoordonnees = new SPoint(index, coordActuelle.getY());

                        coordFranchissement = caseActuelleInfranchissable(joueur, mesCoordonnees, coordPrecedente);
                        if (coordFranchissement != null)
                        {
                            break;
                        }

                        coordFranchissement = caseActuelleAvecObstacleFranchissable(joueur, coordActuelle, mesCoordonnees, coordOrigine, TypeMouvement.DeplacementX, directionMvt, 0, nbColonnes);
                        if (coordFranchissement != null)
                        {
                            break;
                        }
                        coordPrecedente = mesCoordonnees;
                    }
                    nbCasesParcourues++;
                }

                if (coordFranchissement == null)
                {
                    // Wraps to the last column and moves left back to the origin column, origin
                    // included.
                    for (index = nbColonnes - 1; index >= coordOrigine.getX(); index--)
                    {
                        SPoint mesCoordonnees = new SPoint(index, coordActuelle.getY());

                        coordFranchissement = caseActuelleInfranchissable(joueur, mesCoordonnees, coordPrecedente);
                        if (coordFranchissement != null)
                        {
                            break;
                        }

                        coordFranchissement = caseActuelleAvecObstacleFranchissable(joueur, coordActuelle, mesCoordonnees, coordOrigine, TypeMouvement.DeplacementX, directionMvt, 0, nbColonnes);
                        if (coordFranchissement != null)
                        {
                            break;
                        }
                        coordPrecedente = mesCoordonnees;
                    }
                }
            }
            else{
                // No wrap is needed leftward, since the origin column lies to the left of the
                // start.
                for (index = coordActuelle.getX(); index >= coordOrigine.getX(); index--) {
                    if (traitementDepartPrioritaire == false && nbCasesParcourues <= 0)
                    {
                        coordPrecedente = coordActuelle;
                    }
                    else {
                        SPoint mesCoordonnees = new SPoint(index, coordActuelle.getY());

                        coordFranchissement = caseActuelleInfranchissable(joueur, mesCoordonnees, coordPrecedente);
                        if (coordFranchissement != null)
                        {
                            break;
                        }

                        coordFranchissement = caseActuelleAvecObstacleFranchissable(joueur, coordActuelle, mesCoordonnees, coordOrigine, TypeMouvement.DeplacementX, directionMvt, 0, nbColonnes);
                        if (coordFranchissement != null)
                        {
                            break;
                        }
                        coordPrecedente = mesCoordonnees;
                    }
                    nbCasesParcourues++;
                }
            }
        }

        return coordFranchissement;
    }
}
