package com.alvabex.fantasyracing.moteurdejeu;
import android.content.Context;

import androidx.core.util.Pair;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.interfacesMoteurs.des.InfosTourCourant;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.AbstractScoreEquipe;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseCadeau;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseObstacle;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.TypeObstacle;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.TypesDeplacement;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvement;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvementVertical;
import com.alvabex.fantasyracing.interfacesMoteurs.sauvegarde.DonneesASauvegarder;
import com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques.DeplacementProvoque;
import com.alvabex.fantasyracing.moteurdejeu.gestionnaires.GestionnaireObstacles;
import com.alvabex.fantasyracing.moteurdejeu.gestionnaires.GestionnaireObtentionObjets;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;

import java.util.ArrayList;
import java.util.List;

public class StickyMoteur extends MoteurDeJeu {

    GestionnaireObstacles gestionnaireObstacles;
    GestionnaireObtentionObjets gestionnaireObtentionObjets;
    InfosContextuellesUtils infosContextuellesUtils;
    SequencementSteps sequencementSteps;
    //StickyPartie courante presente partout
    StickyPartie stickyPartieCourante;
    private MoteurGraphique moteurGraphique;
    DonneesASauvegarder donneesASauvegarder;

    @Override
    public boolean joueurIgnorePiegeSurCase(long joueurId, SPoint position) {
        List<CaseObstacle> listeCasesObstacleCourant = gestionnaireObstacles.getCasesObstacleNonDetruitSurPoint(position);
        Joueur joueurCourant = null;
        // joueurId must match a player in the current game whenever a trap is on the cell, because
        // joueurCourant is dereferenced without a check.
        for (Joueur joueurCorrespondantId : stickyPartieCourante.getListeJoueurs()) {
            if (joueurCorrespondantId.getId() == joueurId) {
                joueurCourant = joueurCorrespondantId;
                break;
            }
        }
        boolean ignore = false;
        for (CaseObstacle caseObstacle : listeCasesObstacleCourant) {
            if (caseObstacle.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Piege)) {
                ignore = joueurCourant.ignoreObstacle(caseObstacle, getVersionMoteur());
                break;
            }
        }
        return ignore;
    }

    /************************************************/
    /******        getInfosContextuelle*************/
    /**********************************************/

    @Override
    public InfosContextuelles getInfosContextuelleObstacle(TypeObstacle.NomObstacle nom, SPoint positionReferenceCase) {
        return infosContextuellesUtils.getInfosContextuelleObstacleSurCase(nom, positionReferenceCase);
    }

    @Override
    public InfosContextuelles getInfosContextuelleDetailsJoueur(long idJoueur, int laQuelle) {
        return infosContextuellesUtils.getInfosContextuelleDetailsJoueur(idJoueur, laQuelle);
    }

    @Override
    public InfosContextuelles getInfosContextuelleDetailsEquipeDepuisJoueur(long idJoueur, int laQuelle) {
        return infosContextuellesUtils.getInfosContextuelleDetailsEquipeDepuisJoueur(idJoueur, laQuelle);
    }

    @Override
    public InfosContextuelles getInfosContextuelleDetailsEquipe(long idEquipe) {
        return infosContextuellesUtils.getInfosContextuelleDetailsEquipe(idEquipe);
    }

    @Override
    public InfosContextuelles getInfosContextuelleDetailsEquipe(long idJoueur, int laQuelle) {
        return infosContextuellesUtils.getInfosContextuelleDetailsEquipe(idJoueur, laQuelle);
    }

    @Override
    public InfosContextuelles getInfosContextuelleDetailsJoueur(long idJoueur) {
        return infosContextuellesUtils.getInfosContextuelleDetailsJoueur(idJoueur);
    }

    @Override
    public InfosContextuelles getInfosContextuelleDetailsEquipeDepuisJoueur(long idJoueur) {
        return infosContextuellesUtils.getInfosContextuelleDetailsEquipeDepuisJoueur(idJoueur);
    }
    @Override
    public List<Joueur> recupererListeJoueurs() {
        return stickyPartieCourante.getListeJoueurs();
    }

    @Override
    public List<Joueur> recupererListeJoueursOrdonneeSelonclassement() {
        return stickyPartieCourante.getListeJoueursOrdonneeSelonClassement();
    }
    /*********
     * Récupération de donnees
     ************************************************/

    @Override
    public List<AbstractScoreEquipe> recupererListeEquipessOrdonneeSelonclassement() {
        return stickyPartieCourante.getListeScoresEquipesOrdonnee();
    }

    /***********************************************/
    /** GESTION CASES CADEAUX                    **/
    /*********************************************/
    @Override
    public List<Objet> getListeObjetsJoueur(Joueur joueurCourant, boolean obligatoirementDeclenchable) {
        return joueurCourant.getListeObjets(stickyPartieCourante, obligatoirementDeclenchable);
    }

    @Override
    public int compterObjet(Joueur joueur, Objet.TypeObjet typeObjet, boolean avecObstruction) {
        return joueur.compterObjet(stickyPartieCourante, typeObjet, avecObstruction);
    }

    @Override
    public void ajouterCloudInteractionAuxDonneesASauvegarder(CloudInteraction cloudInteraction) {
        donneesASauvegarder.setCloudInteraction(cloudInteraction);
    }

    /**
     * Only gift cells whose gift is present are returned, in a new list on each call.
     * recupererListeCasesCadeauxAbsents returns the other cells.
     */
    @Override
    public List<CaseCadeau> recupererListeCasesCadeaux() {
        List<CaseCadeau> listeCasesCadeaux = new ArrayList<>();
        for (CaseCadeau caseCadeau : stickyPartieCourante.getListeCasesCadeaux()) {
            if (caseCadeau.isCadeauEstPresent())
                listeCasesCadeaux.add(caseCadeau);
        }
        return listeCasesCadeaux;
    }

    @Override
    public List<CaseCadeau> recupererListeCasesCadeauxAbsents() {
        List<CaseCadeau> listeCasesCadeaux = new ArrayList<>();
        for (CaseCadeau caseCadeau : stickyPartieCourante.getListeCasesCadeaux()) {
            if (!caseCadeau.isCadeauEstPresent())
                listeCasesCadeaux.add(caseCadeau);
        }
        return listeCasesCadeaux;
    }

    @Override
    public List<CaseObstacle> recupererListeCaseAvecObstacle() {
        return stickyPartieCourante.getListeToutesLesCasesObstacles();
    }

    @Override
    public List<SPoint> recupererListeCaseAvecTrouEntre(SPoint positionDebut, SPoint positionFin, DirectionMouvement directionMouvement) {
        List<SPoint> listeCasesAvecTrous = new ArrayList<>();
        List<SPoint> listeCoordonneesCaseAvecTrous = stickyPartieCourante.getListeCoordonneesCasesAvecObstacle(TypeObstacle.NomObstacle.Trou);
        SPoint casePrecedente;
        // Only a vertical path (same column at both ends) is scanned; any other pair of positions
        // yields an empty list.
        if (positionDebut.getX() == positionFin.getX()) {
            // Going down, an arrival row above the start means the path wraps: rows yDepart to
            // getNbLignes(), then -1 to the arrival row. Otherwise one segment from yDepart to the
            // arrival row is scanned.
            if (directionMouvement.getDirectionMouvementVertical().equals(DirectionMouvementVertical.VersLeBas)) {
                // le parcours repasse par le haut du plateau quand l'arrivee est au-dessus du depart
                boolean versLeBas = positionDebut.getY() > positionFin.getY();
                int yDepart = positionDebut.getY(), yArrivee1, yDepart2, yArrivee2;
                yArrivee1 = versLeBas ? getNbLignes() : positionFin.getY();
                // Integer.MAX_VALUE is the marker for "no second segment"; it is never used as a
                // row.
                yDepart2 = versLeBas ? -1 : Integer.MAX_VALUE;
                yArrivee2 = versLeBas ? positionFin.getY() : Integer.MAX_VALUE;
                List<Pair<Integer, Integer>> listePuissances = new ArrayList<>();
                listePuissances.add(new Pair<>(yDepart, yArrivee1));
                if (yDepart2 != Integer.MAX_VALUE)
                    listePuissances.add(new Pair<>(yDepart2, yArrivee2));
                // The result holds the cell just before each run of holes and the first cell after
                // it. Rows 3 and 4 are holes; scanning rows 1 to 6 gives (x,2) and (x,5).
                // casePrecedente is not reset between segments, so a run can begin at the end of
                // the first segment.
                casePrecedente = null;
                boolean enTrou;
                for (Pair<Integer, Integer> puissance : listePuissances) {
                    int yPuissanceI = puissance.first, yPuissanceDestination = puissance.second;
                    enTrou = false;
                    // Both bounds are inclusive.
                    while (yPuissanceI <= yPuissanceDestination) {
                        SPoint pointCourant = new SPoint(positionDebut.getX(), yPuissanceI);
                        // Membership relies on SPoint equality, since pointCourant is always a new
                        // instance.
                        if (listeCoordonneesCaseAvecTrous.contains(pointCourant)) {
                            // A hole on the very first scanned cell has no previous cell, so no
                            // entry point is added and enTrou stays false for that run.
                            if (casePrecedente != null && !listeCoordonneesCaseAvecTrous.contains(casePrecedente)) {
                                listeCasesAvecTrous.add(casePrecedente);
                                enTrou = true;
                            }
                        } else {
                            if (enTrou && listeCoordonneesCaseAvecTrous.contains(casePrecedente)) {
                                listeCasesAvecTrous.add(pointCourant);
                                enTrou = false;
                            }
                        }
                        yPuissanceI++;
                        casePrecedente = pointCourant;
                    }
                    // A run still open when a segment ends is closed on the last scanned row
                    // (yPuissanceI was already incremented past it).
                    if (enTrou)
                        listeCasesAvecTrous.add(new SPoint(positionDebut.getX(), yPuissanceI - 1));
                }
            } else if (directionMouvement.getDirectionMouvementVertical().equals(DirectionMouvementVertical.VersLeHaut)) {
                // le parcours repasse par le bas du plateau quand l'arrivee est au-dessous du depart
                boolean versLeHaut = positionDebut.getY() < positionFin.getY();

                int yDepart = positionDebut.getY(), yArrivee1, yDepart2, yArrivee2;
                yArrivee1 = versLeHaut ? -1 : positionFin.getY();
                yDepart2 = versLeHaut ? getNbLignes() : Integer.MAX_VALUE;
                yArrivee2 = versLeHaut ? positionFin.getY() : Integer.MAX_VALUE;
                List<Pair<Integer, Integer>> listePuissances = new ArrayList<>();
                listePuissances.add(new Pair<>(yDepart, yArrivee1));
                if (yDepart2 != Integer.MAX_VALUE)
                    listePuissances.add(new Pair<>(yDepart2, yArrivee2));
                casePrecedente = null;
                boolean enTrou;
                for (Pair<Integer, Integer> puissance : listePuissances) {
                    int yPuissanceI = puissance.first, yPuissanceDestination = puissance.second;
                    enTrou = false;
                    // Both bounds are inclusive; rows are scanned in decreasing order.
                    while (yPuissanceI >= yPuissanceDestination) {
                        SPoint pointCourant = new SPoint(positionDebut.getX(), yPuissanceI);
                        if (listeCoordonneesCaseAvecTrous.contains(pointCourant)) {
                            if (casePrecedente != null && !listeCoordonneesCaseAvecTrous.contains(casePrecedente)) {
                                listeCasesAvecTrous.add(casePrecedente);
                                enTrou = true;
                            }
                        } else {
                            if (enTrou && listeCoordonneesCaseAvecTrous.contains(casePrecedente)) {
                                listeCasesAvecTrous.add(pointCourant);
                                enTrou = false;
                            }
                        }
                        yPuissanceI--;
                        casePrecedente = pointCourant;
                    }
                    // The last scanned row is yPuissanceI + 1 because the loop already decremented
                    // past it.
                    if (enTrou)
                        listeCasesAvecTrous.add(new SPoint(positionDebut.getX(), yPuissanceI + 1));
                }
            }
        }
        return listeCasesAvecTrous;
    }

    @Override
    public InfosTourCourant recupererInfosTourCourant() {
        int tourCourant = stickyPartieCourante.getNumeroTourCourant();
        int tourMax = stickyPartieCourante.getNbToursDeJeu();
        Joueur joueurActif = stickyPartieCourante.getJoueurActif();
        InfosTourCourant.InfoPhaseTour phaseTour;
        // Each pre-phase is reported as its phase, so callers see one phase value across both
        // steps. Any other step is reported as HorsPhase.
        switch (sequencementSteps.stepCourant) {
            case PrePhaseDAction:
            case PhaseDAction:
                phaseTour = InfosTourCourant.InfoPhaseTour.PhaseDAction;
                break;
            case PrePhaseDeDeplacement:
            case PhaseDeDeplacement:
                phaseTour = InfosTourCourant.InfoPhaseTour.PhaseDeDeplacement;
                break;
            case PrePhaseDeDerapage:
            case PhaseDeDerapage:
                phaseTour = InfosTourCourant.InfoPhaseTour.PhaseDeDerapage;
                break;
            default:
                phaseTour = InfosTourCourant.InfoPhaseTour.HorsPhase;
        }
        return new InfosTourCourant(joueurActif, tourCourant, tourMax, phaseTour);
    }

    @Override
    public List<Joueur> getListeOrdonneeProchainsJoueurs() {
        return stickyPartieCourante.getListeOrdonneeProchainsJoueurs();
    }

    @Override
    public List<Joueur> getListeOrdonneeJoueurs() {
        return stickyPartieCourante.getListeOrdonneeJoueurs();
    }

    public List<CaseObstacle> getCasesObstaclesSurCase(SPoint position) {
        return stickyPartieCourante.getCasesObstaclesSurCase(position);
    }

    @Override
    public AbstractScoreEquipe getScoreEquipeDepuisJoueur(long idJoueur) {
        return stickyPartieCourante.getScoreEquipeDepuisJoueur(idJoueur);
    }

    @Override
    public AbstractScoreEquipe getScoreEquipe(long idEquipe) {
        return stickyPartieCourante.getScoreEquipe(idEquipe);
    }

    public int getClassementEquipe(int indexEquipe) {
        return stickyPartieCourante.getClassementEquipe(indexEquipe);
    }

    public int getNbEquipes() {
        return stickyPartieCourante.getNbEquipes();
    }

    public int getNbJoueurs() {
        return stickyPartieCourante.getNbJoueurs();
    }

    public int getIdEquipeClassee(int indexEquipeClassee) {
        return stickyPartieCourante.getIdEquipeClassee(indexEquipeClassee);
    }

    public List<Joueur> getListeCoequipiersJoueur(Joueur joueurCourant) {
        return stickyPartieCourante.getListeCoequipiersJoueur(joueurCourant);
    }


    // others
    public boolean obstacleAppartientAJoueurOuCoequipier(CaseObstacle caseObstacle, Joueur joueur) {
        return gestionnaireObstacles.obstacleAppartientAJoueurOuCoequipier(caseObstacle, joueur);
    }

    /**
     * Players are shuffled only on the first turn (turn number 1 or lower) of an offline game.
     * Online games and later turns use the sorted order, so every device gets the same order.
     */
    private void determinerOrdreJoueurs() {
        if (stickyPartieCourante.getNumeroTourCourant() <= 1 && !stickyPartieCourante.partieEstEnLigne())
            stickyPartieCourante.melangerListeJoueurs();
        else
            stickyPartieCourante.trierListeJoueursPourNouveauTour();
    }

    /******************************************************************/
    /*                        SETTERS ET GETTERS                     */
    public void majPositionJoueur(Joueur joueur, SPoint positionFinale, int nombreDeTours) {
        // The position is set before the bonus/malus recalculation below, so that recalculation
        // sees the new position.
        joueur.setPositionSurPlateau(positionFinale);
        joueur.incrementerNombresTours(nombreDeTours);
        // Every player's bonus/malus is recomputed, not only the moved player's. Engine versions
        // up to V2 always recompute, whatever the game setting.
        if (stickyPartieCourante.isBonusMalusObjetsActives() || getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V2.getId()) {
            for (Joueur joueurCourant : stickyPartieCourante.getListeJoueurs())
                joueurCourant.setBonusMalusObtentionCadeau(gestionnaireObtentionObjets.calculerBonusMalusPourJoueur(joueurCourant));
        }
    }



    /**
     * This compiles only because MoteurGraphique is a Context.
     */
    public Context getMoteurGraphique() {
        return moteurGraphique;
    }




    public List<Joueur> getListeJoueurs() {
        return stickyPartieCourante.getListeJoueurs();
    }

    public List<Joueur> getListeJoueursEquipe(int idEquipe) {
        return stickyPartieCourante.getListeJoueursEquipe(idEquipe);
    }

    public List<Joueur> getJoueursSurCaseAdjacente(Joueur joueurCourant) {
        return stickyPartieCourante.getJoueursSurCaseAdjacente(joueurCourant);
    }

    public List<Joueur> getAdversairesSurCaseAdjacente(Joueur joueurCourant) {
        return stickyPartieCourante.getAdversairesSurCaseAdjacente(joueurCourant);
    }

    /**
     * The scan follows the ranking order, so when several players share the cell the best-ranked
     * one is returned. Returns null when the cell is empty.
     */
    public Joueur getJoueurSurCase(SPoint casePointe) {
        Joueur joueurASelectionner = null;
        for (Joueur joueur : stickyPartieCourante.getListeJoueursOrdonneeSelonClassement()) {
            if (joueur.getPositionSurPlateau().equals(casePointe)) {
                joueurASelectionner = joueur;
                break;
            }
        }
        return joueurASelectionner;
    }

    public List<Joueur> getListeAdversairessJoueur(Joueur joueurCourant) {
        return stickyPartieCourante.getListeAdversairessJoueur(joueurCourant);
    }

    /**
     * Players are matched by id, so the current player is excluded even if another instance of it
     * is in the list.
     */
    public List<Joueur> getAutresJoueursSurCase(Joueur joueurCourant) {
        List<Joueur> autresJoueurs = new ArrayList<>();
        for (Joueur joueur : stickyPartieCourante.getListeJoueursOrdonneeSelonClassement()) {
            if (joueur.getId() != joueurCourant.getId() && joueur.getPositionSurPlateau().equals(joueurCourant.getPositionSurPlateau()))
                autresJoueurs.add(joueur);
        }
        return autresJoueurs;
    }

    public List<Joueur> getAutresJoueursSurCaseSous(Joueur joueurCourant) {
        List<Joueur> autresJoueurs = new ArrayList<>();
        // A copy is taken so the current player's own position is not moved by addY.
        SPoint casePositionnee = new SPoint(joueurCourant.getPositionSurPlateau());
        // The cell one row below; the row bounds passed are 0 and getNbLignes() - 1.
        casePositionnee.addY(1, 0, getNbLignes() - 1);
        for (Joueur joueur : stickyPartieCourante.getListeJoueursOrdonneeSelonClassement()) {
            if (joueur.getId() != joueurCourant.getId() && joueur.getPositionSurPlateau().equals(casePositionnee))
                autresJoueurs.add(joueur);
        }
        return autresJoueurs;
    }

    public List<Joueur> getAdversairesSurCaseSous(Joueur joueurCourant) {
        List<Joueur> autresJoueurs = new ArrayList<>();
        SPoint casePositionnee = new SPoint(joueurCourant.getPositionSurPlateau());
        casePositionnee.addY(1, 0, getNbLignes() - 1);
        for (Joueur joueur : stickyPartieCourante.getListeJoueursOrdonneeSelonClassement()) {
            // In a game without teams every other player counts as an adversary.
            if (joueur.getId() != joueurCourant.getId() && (!stickyPartieCourante.isPartieEnEquipe() || joueur.getEquipe() != joueurCourant.getEquipe()) && joueur.getPositionSurPlateau().equals(casePositionnee))
                autresJoueurs.add(joueur);
        }
        return autresJoueurs;
    }

    /**
     * Returns every player tied on the lowest score; the list is empty when there are no players.
     */
    public List<Joueur> getDerniersJoueurs() {
        List<Joueur> joueurs = new ArrayList<>();
        int scoreMin = Integer.MAX_VALUE;
        for (Joueur joueur : getListeJoueurs()) {
            if (scoreMin > joueur.getScore())
                scoreMin = joueur.getScore();
        }
        for (Joueur joueur : getListeJoueurs()) {
            if (joueur.getScore() == scoreMin)
                joueurs.add(joueur);
        }
        return joueurs;
    }

    @Override
    public Joueur getJoueurActif() {
        return stickyPartieCourante.getJoueurActif();
    }

    @Override
    public Joueur getJoueurEnInteraction() {
        return stickyPartieCourante.getJoueurEnInteraction();
    }

    @Override
    public boolean joueurEstDeplace(Joueur joueur) {
        return stickyPartieCourante.joueurEstDeplace(joueur);
    }

    public boolean joueurPossedeObjet(Joueur joueur, Objet.TypeObjet nomObjet, boolean obligatoirementDeclenchable) {
        return joueur.possedeObjet(stickyPartieCourante, nomObjet, obligatoirementDeclenchable);
    }

    @Override
    public Joueur joueurDepuisIndex(int index) {
        return stickyPartieCourante.joueurDepuisIndex(index);
    }

    /**
     * The rank is 1-based and follows the ranking order. An unknown id returns the number of
     * players plus one.
     */
    @Override
    public int getClassementJoueur(long idJoueur) {
        int position = 1;
        for (Joueur joueur : stickyPartieCourante.getListeJoueursOrdonneeSelonClassement()) {
            if (joueur.getId() == idJoueur)
                break;
            else
                position++;
        }
        return position;
    }

    /**
     * Unlike getAndNotResetJoueurEnCoursDeResolutionDAction, this also clears the stored player in
     * the game.
     */
    public Joueur getAndResetJoueurEnCoursDeResolutionDAction() {
        return stickyPartieCourante.getAndResetJoueurEnCoursDeResolutionDAction();
    }

    public Joueur getAndNotResetJoueurEnCoursDeResolutionDAction(){
        return stickyPartieCourante.getJoueurEnCoursDeResolutionDAction();
    }

    /**
     * The game is registered for saving after each change to this state, so a reload restores it.
     */
    public void setJoueurEnCoursDeResolutionDAction(Joueur joueurEnCoursDeResolutionDAction) {
        stickyPartieCourante.setJoueurEnCoursDeResolutionDAction(joueurEnCoursDeResolutionDAction);
        donneesASauvegarder.setStickyPartie(stickyPartieCourante);
    }

    public Joueur getAndResetJoueurAttaque() {
        // The game is registered for saving before the attacked player is read and cleared.
        donneesASauvegarder.setStickyPartie(stickyPartieCourante);
        return stickyPartieCourante.getAndResetJoueurAttaque();
    }


    public void setJoueurAttaque(Joueur joueurAttaque) {
        stickyPartieCourante.setJoueurAttaque(joueurAttaque);
        donneesASauvegarder.setStickyPartie(stickyPartieCourante);
    }


    public Joueur getJoueurEnDeplacement() {
        return stickyPartieCourante.recupererJoueurEnDeplacement();
    }

    /**
     * A null player clears the player being moved. In that case no last move is recorded and no
     * player is added to the save, but the game is still registered for saving.
     */
    public void setJoueurEnDeplacement(Joueur joueurEnDeplacement, TypesDeplacement dernierDeplacement) {
        stickyPartieCourante.setJoueurEnDeplacement(joueurEnDeplacement);
        if (joueurEnDeplacement != null) {
            joueurEnDeplacement.setDernierDeplacement(dernierDeplacement);
            donneesASauvegarder.ajouterJoueurASauvegarder(joueurEnDeplacement);
        }
        donneesASauvegarder.setStickyPartie(stickyPartieCourante);
    }

    @Deprecated
    public void ajouterDeplacementProvoque(DeplacementProvoque deplacementProvoque, Joueur joueur) {
        stickyPartieCourante.ajouterDeplacementProvoquePourJoueur(joueur, deplacementProvoque);
    }

    /**
     * Where the provoked move goes in the player's list decides its order against the others; this
     * method and the two below let the caller pick the end, the front or a given index.
     */
    public void ajouterDeplacementProvoqueEnFinDeListe(DeplacementProvoque deplacementProvoque, Joueur joueur) {
        stickyPartieCourante.ajouterDeplacementProvoqueEnFinDeListePourJoueur(joueur, deplacementProvoque);
    }

    public void ajouterDeplacementProvoqueEnTeteDeListe(DeplacementProvoque deplacementProvoque, Joueur joueur) {
        stickyPartieCourante.ajouterDeplacementProvoqueEnTeteDeListePourJoueur(joueur, deplacementProvoque);
    }

    public void ajouterDeplacementProvoquePourJoueurALIndex(DeplacementProvoque deplacementProvoque, Joueur joueur, int index) {
        stickyPartieCourante.ajouterDeplacementProvoquePourJoueurALIndex(joueur, deplacementProvoque, index);
    }
    /*******************************************************************/


}
