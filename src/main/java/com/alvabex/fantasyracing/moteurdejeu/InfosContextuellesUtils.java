/*
 * Builds the contextual information objects (InfosContextuelles) that the graphics side shows as
 * tooltips and details for a selected board cell, a player or a team, reading state from the
 * StickyMoteur engine, the StickyPartie game and the obstacle manager.
 * ajouterInfosContextuellesACaseSelectionnable is the cell entry point: it picks the player
 * concerned, then runs a fixed chain of trap, dropping, obstacle, infection, pestiferation,
 * combat, action and gift steps that append to the same CaseSelectionnableInformations. Later
 * steps read what earlier steps appended, through caseEstNeutrePourJoueur, so the chain's order
 * matters. The player and team detail methods walk the ranking, wrap one step around it and
 * package ids, ranks, scores and remaining distances. Two public methods add combat and
 * double-trigger trap infos to a ResultatStepJeu after a move has been resolved.
 */
package com.alvabex.fantasyracing.moteurdejeu;

import androidx.core.util.Pair;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseCadeau;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseObstacle;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SousScoreJoueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.TypeObstacle;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.Personnage;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ReglesSpeciales;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ReglesSpecialesUtils;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques.DeplacementsProvoquesJoueur;
import com.alvabex.fantasyracing.moteurdejeu.gestionnaires.GestionnaireCombat;
import com.alvabex.fantasyracing.moteurdejeu.gestionnaires.GestionnaireObstacles;
import com.alvabex.fantasyracing.moteurgraphique.selections.infobulles.TypeInfobulle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Keeps no state of its own beyond the three collaborators given at construction, so every result
 * is recomputed from the current engine and game state on each call.
 */
public class InfosContextuellesUtils {

    /**
     * Source of the players, rankings, board size, engine version and current mover or action,
     * queried on every call.
     */
    private StickyMoteur moteurDeJeu;
    /**
     * Game whose id is stamped on every InfosContextuelles built here, and which supplies the
     * waiting reason, the active player and the provoked moves.
     */
    private StickyPartie stickyPartie;
    /**
     * Used for every obstacle lookup: the non-destroyed obstacle list, neighbour obstacles, the
     * obstacles on a point and the per-cell impact on a player.
     */
    GestionnaireObstacles gestionnaireObstacles;

    /**
     * Only stores the references; nothing is computed until a method is called.
     */
    public InfosContextuellesUtils(StickyMoteur moteurDeJeu, StickyPartie stickyPartie, GestionnaireObstacles gestionnaireObstacles){
        this.moteurDeJeu = moteurDeJeu;
        this.stickyPartie = stickyPartie;

        this.gestionnaireObstacles = gestionnaireObstacles;
    }

    /**
     * Appends to caseInfos every piece of context that applies to the selected cell. Trap and
     * dropping infos go first because caseEstNeutrePourJoueur later scans them as
     * DetailsPiegeOuCrotte entries. Combat goes before AimeLesCadeaux because the gift step also
     * rejects cells that already carry a Combat entry. With no player found, only the biberon or
     * dropping action tooltip can be added.
     */
    public void ajouterInfosContextuellesACaseSelectionnable(CaseSelectionnableInformations caseInfos) {
        // The player moving now has priority; if there is none, the player whose action is being
        // resolved is used, read without resetting it so the engine keeps that value.
        Joueur joueurDeplacement = moteurDeJeu.getJoueurEnDeplacement();
        if(joueurDeplacement == null){
            joueurDeplacement = moteurDeJeu.getAndNotResetJoueurEnCoursDeResolutionDAction();
        }
        // Si aucun joueur n'est en déplacement pendant le choix d'action, on prend le joueur actif.
        if(joueurDeplacement == null && stickyPartie.getRaisonAttenteRetourMoteurGraphique().equals(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ChoixAction)) {
            joueurDeplacement = moteurDeJeu.getJoueurActif();
        }

        // Trap info comes first and is added even on cells that later checks call non-neutral, so
        // a dangerous cell always shows its trap.
        if(joueurDeplacement != null) {
            ajouterInfosContextuellesPiege(joueurDeplacement, caseInfos);
        }

        if(joueurDeplacement != null) {
            ajouterInfosContextuellesCrotte(joueurDeplacement, caseInfos);
        }

        if(joueurDeplacement != null) {
            ajouterInfosContextuellesJoueurSurObstacle(joueurDeplacement, caseInfos);
        }

        if(joueurDeplacement != null) {
            ajouterInfosContextuellesInfection(joueurDeplacement, caseInfos);
        }

        if(joueurDeplacement != null) {
            ajouterInfosContextuellesPestiferation(joueurDeplacement, caseInfos);
        }

        if(joueurDeplacement != null) {
            ajouterInfosContextuellesCombat(joueurDeplacement, caseInfos);
        }

        // Depends only on the waiting reason and the object in use, so it runs even when no player
        // could be found.
        ajouterInfosContextuellesActionBiberonOuCrotte(caseInfos);

        if(joueurDeplacement != null) {
            ajouterInfosContextuellesAimeLesCadeaux(joueurDeplacement, caseInfos);
        }
    }

    /**
     * Returns the details of one player. The information list starts with the id of another player
     * sharing the target's cell, or -1 if the target is alone, followed by the special-rule values
     * from ReglesSpecialesUtils. If several other players share the cell, only the first one in
     * getListeJoueurs order is reported.
     */
    public InfosContextuelles getInfosContextuelleDetailsJoueur(long idJoueurCible) {
        long idJoueurAChercher = idJoueurCible;

        Joueur joueurCible = null;
        for (Joueur joueur : moteurDeJeu.getListeJoueurs()) {
            if (joueur.getId() == idJoueurAChercher) {
                joueurCible = joueur;
                break;
            }
        }
        // -1 means no other player stands on the target's cell.
        long possedeJoueurSurMemeCase = -1;
        for(Joueur autreJoueur : moteurDeJeu.getListeJoueurs()) {
            if(autreJoueur.getId() != idJoueurAChercher && autreJoueur.getPositionSurPlateau().equals(joueurCible.getPositionSurPlateau())){
                possedeJoueurSurMemeCase = autreJoueur.getId();
                break;
            }
        }
        List<Long> listeInfoPersoSpeciaux = ReglesSpecialesUtils.calculerInfosReglesSpeJoueur(joueurCible, moteurDeJeu);
        // Inserting at index 0 shifts every special-rule value up by one, so readers of this list
        // expect the shared-cell id first.
        listeInfoPersoSpeciaux.add(0, possedeJoueurSurMemeCase);
        return new InfosContextuelles( stickyPartie.getId(), idJoueurAChercher, listeInfoPersoSpeciaux);
    }

    /**
     * Computes ((2-1) - nombreTours) * nbLignes + (nbLignes - y). Example with 20 rows: a player
     * with 0 laps at y = 5 gets 1*20 + 15 = 35. With 1 lap at y = 18 they get 0 + 2 = 2. With 2
     * laps at y = 18 the first term is -20 and the result is -18.
     */
    private long nbCasesRestantesPourTerminerPartieEquipe(Joueur joueurEquipe) {
        long nbCasesRestanteJoueur = -1;
        nbCasesRestanteJoueur = ((2-1)-(joueurEquipe.getNombreTours()))*moteurDeJeu.getNbLignes();
        nbCasesRestanteJoueur += (moteurDeJeu.getNbLignes()-joueurEquipe.getPositionSurPlateau().getY());
        return nbCasesRestanteJoueur;
    }

    /**
     * Returns the smallest remaining-distance value among the players of team idEquipe, and the
     * ids of the players who reach it, in ranking order. If no player has that team id, it returns
     * Integer.MAX_VALUE and an empty list.
     */
    private Pair<Long, List<Long>> listeIdsJoueursProchesFinPartieEquipe(long idEquipe) {
        List<Long> listeJoueursMemeEquipeLesPlusProches = new ArrayList();
        long distanceMini = Integer.MAX_VALUE;
        for(Joueur joueur : moteurDeJeu.recupererListeJoueursOrdonneeSelonclassement()){
            if(joueur.getEquipe() == idEquipe){
                long nbCasesRestantesMax = nbCasesRestantesPourTerminerPartieEquipe(joueur);

                // Strictly smaller values restart the list and equal values extend it, so tied
                // players appear in ranking order. Example: counts 12, 7, 7 give distance 7 and
                // ids of the second and third players.
                if (nbCasesRestantesMax < distanceMini) {
                    distanceMini = nbCasesRestantesMax;
                    // The clamp runs after the comparison. A later player with a negative count
                    // still compares below the stored 0 and restarts the list. Example: counts -5,
                    // -3, 0 end with distance 0 and the ids of the second and third players.
                    distanceMini = Math.max(0, distanceMini);
                    listeJoueursMemeEquipeLesPlusProches.clear();
                    listeJoueursMemeEquipeLesPlusProches.add(joueur.getId());
                } else if (nbCasesRestantesMax == distanceMini) {
                    listeJoueursMemeEquipeLesPlusProches.add(joueur.getId());
                }
            }
        }
        // The first element is the distance boxed as Long and the second is the tie list; callers
        // read them through Pair.first and Pair.second.
        return new Pair(distanceMini, listeJoueursMemeEquipeLesPlusProches);
    }

    /**
     * Builds the team details for the team of player idJoueurCible: team id, that player's id,
     * team rank, team score, smallest remaining distance and up to four ids of the closest
     * teammates.
     */
    public InfosContextuelles getInfosContextuelleDetailsEquipeDepuisJoueur(long idJoueurCible) {
        Joueur joueurTrouve = null;
        long idJoueurConcerne = 0;
        long idJoueurCibleTrouve = 0;
        for(Joueur joueur : moteurDeJeu.getListeJoueurs()) {
            if(joueur.getId() == idJoueurCible){
                joueurTrouve = joueur;
                idJoueurConcerne = joueur.getId();
                idJoueurCibleTrouve = idJoueurConcerne;
                break;
            }
        }
        // The rank comes from the engine's team ranking, not from the position of this player in
        // the player ranking.
        int classementEquipe = moteurDeJeu.getClassementEquipe(joueurTrouve.getEquipe());

        Pair<Long, List<Long>> idJoueursConcernes = listeIdsJoueursProchesFinPartieEquipe(joueurTrouve.getEquipe());
        List<Long> listeJoueursMemeEquipeLesPlusProches = idJoueursConcernes.second;

        long distanceMiniJoueurMemeEquipe = idJoueursConcernes.first;
        int score = moteurDeJeu.getScoreEquipeDepuisJoueur(joueurTrouve.getId()).getScore();
        // The first closest id is read without a size check. The next three slots fall back to -1
        // when fewer players share the minimum distance, so the constructor always receives four
        // ids.
        long idJoueurLePlusProcheFinal = listeJoueursMemeEquipeLesPlusProches.get(0);
        long idJoueurMemeEquipeLesPlusProche2 = listeJoueursMemeEquipeLesPlusProches.size() > 1 ? listeJoueursMemeEquipeLesPlusProches.get(1) :  -1;
        long idJoueurMemeEquipeLesPlusProche3 = listeJoueursMemeEquipeLesPlusProches.size() > 2 ? listeJoueursMemeEquipeLesPlusProches.get(2) :  -1;
        long idJoueurMemeEquipeLesPlusProche4 = listeJoueursMemeEquipeLesPlusProches.size() > 3 ? listeJoueursMemeEquipeLesPlusProches.get(3) :  -1;

        // The argument order is game id, team id, player id, rank, score, distance and then the
        // four closest-player slots, the same layout as the two other team-detail builders.
        return new InfosContextuelles( stickyPartie.getId(),
                joueurTrouve.getEquipe(), idJoueurCibleTrouve, classementEquipe, score, distanceMiniJoueurMemeEquipe, idJoueurLePlusProcheFinal, idJoueurMemeEquipeLesPlusProche2, idJoueurMemeEquipeLesPlusProche3, idJoueurMemeEquipeLesPlusProche4);
    }

    /**
     * Same output as the player-based variant, but the team is given directly. The representative
     * player is the first member found in getListeJoueurs order, and its id is used for the score
     * lookup and as the player id in the result.
     */
    public InfosContextuelles getInfosContextuelleDetailsEquipe(long idEquipe) {
        Joueur joueurConcerne = null;
        long idJoueurConcerne = 0;
        for(Joueur joueur : moteurDeJeu.getListeJoueurs()) {
            if(joueur.getEquipe() == idEquipe){
                joueurConcerne = joueur;
                idJoueurConcerne = joueur.getId();
                break;
            }
        }

        int classementEquipe = moteurDeJeu.getClassementEquipe(joueurConcerne.getEquipe());

        Pair<Long, List<Long>> idJoueursConcernes = listeIdsJoueursProchesFinPartieEquipe(joueurConcerne.getEquipe());
        List<Long> listeJoueursMemeEquipeLesPlusProches = idJoueursConcernes.second;

        long distanceMiniJoueurMemeEquipe = idJoueursConcernes.first;
        int score = moteurDeJeu.getScoreEquipeDepuisJoueur(joueurConcerne.getId()).getScore();
        long idJoueurLePlusProcheFinal = listeJoueursMemeEquipeLesPlusProches.get(0);
        long idJoueurMemeEquipeLesPlusProche2 = listeJoueursMemeEquipeLesPlusProches.size() > 1 ? listeJoueursMemeEquipeLesPlusProches.get(1) :  -1;
        long idJoueurMemeEquipeLesPlusProche3 = listeJoueursMemeEquipeLesPlusProches.size() > 2 ? listeJoueursMemeEquipeLesPlusProches.get(2) :  -1;
        long idJoueurMemeEquipeLesPlusProche4 = listeJoueursMemeEquipeLesPlusProches.size() > 3 ? listeJoueursMemeEquipeLesPlusProches.get(3) :  -1;

        return new InfosContextuelles( stickyPartie.getId(),
                idEquipe, idJoueurConcerne, classementEquipe, score, distanceMiniJoueurMemeEquipe, idJoueurLePlusProcheFinal, idJoueurMemeEquipeLesPlusProche2, idJoueurMemeEquipeLesPlusProche3, idJoueurMemeEquipeLesPlusProche4);
    }

    /**
     * Returns the details of the player ranked ecart places away from idJoueurActif, wrapping
     * around the ranking. Positions are 1-based. Only sums of 0 and size+1 are wrapped, so the
     * lookup covers ecart of -1 or +1. Example with 4 players: position 1 and ecart -1 give 0,
     * which becomes 4; position 4 and ecart +1 give 5, which becomes 1.
     */
    public InfosContextuelles getInfosContextuelleDetailsJoueur(long idJoueurActif, int ecart) {
        // Trouver joueur actif :
        int i = 1;
        int positionJoueurActif = -1;
        for(Joueur joueur : moteurDeJeu.recupererListeJoueursOrdonneeSelonclassement()) {
            if(joueur.getId() == idJoueurActif){
                positionJoueurActif = i;
                break;
            }
            i++;
        }

        // Despite its name this value is a 1-based rank, not a player id.
        int idJoueurDecale = positionJoueurActif+ecart;
        if(idJoueurDecale == 0){
            idJoueurDecale = moteurDeJeu.getListeJoueurs().size();
        } else if(idJoueurDecale == moteurDeJeu.getListeJoueurs().size()+1){
            idJoueurDecale = 1;
        }

        // The counter restarts at 1 so the second pass over the same ranked list finds the player
        // at the shifted rank.
        i=1;
        Joueur joueurCible = null;
        for(Joueur joueur : moteurDeJeu.recupererListeJoueursOrdonneeSelonclassement()) {
            if(i == idJoueurDecale){
                joueurCible = joueur;
                break;
            }
            i++;
        }
        // Delegates to the id-based overload, so the result has the same layout: shared-cell id
        // first, then special-rule values.
        return getInfosContextuelleDetailsJoueur(joueurCible.getId());
    }

    /**
     * Returns the details of an obstacle of the given type at a point. Static obstacles only need
     * a visible, non-destroyed match. Traps and droppings also need a player, because their effect
     * depends on that player's character and objects. Any other enum value falls through to null.
     */
    public InfosContextuelles getInfosContextuelleObstacleSurCase(TypeObstacle.NomObstacle typeObstacleAChercher, SPoint positionPourObstacle) {
        switch (typeObstacleAChercher) {
            case Trou:
            case Mur:
            case Rocher:
            case Raccourci:
            case VerglasDroite:
            case VerglasGauche:
            case VerglasHaut:
            case VerglasBas:
                 // Position-only lookup; the result carries the obstacle type id and the point,
                 // with no tooltip.
                 return calculerInfosContextuellesObstacleSurCase(typeObstacleAChercher, positionPourObstacle);

            case Piege:
            case Crotte:
                // Trouver le joueur concerné
                Joueur joueurConcerne = null;
                // In a local game the active player is the one concerned.
                if(!moteurDeJeu.partieEstEnLigne()) {
                    joueurConcerne = stickyPartie.getJoueurActif();
                } else {
                    // Online one-against-one games only use the active player when that player is
                    // local; otherwise joueurConcerne stays null and the trap or dropping info is
                    // built with default values.
                    if(stickyPartie.isPartieEnUnContreUn()){
                        if(moteurDeJeu.joueurEstUnJoueurLocal(stickyPartie.getJoueurActif().getId())) {
                            joueurConcerne = stickyPartie.getJoueurActif();
                        }
                    } else {
                        // Premier joueur local trouvé
                        for (Joueur joueur : moteurDeJeu.recupererListeJoueurs()) {
                            if(moteurDeJeu.joueurEstUnJoueurLocal(joueur.getId())) {
                                joueurConcerne = joueur;
                                break;
                            }
                        }
                    }
                }
                // Called with avecDevoilement false, so one Klaxon is enough to count as a shield.
                if(typeObstacleAChercher.equals(TypeObstacle.NomObstacle.Piege)) {
                    return calculerInfosContextuellesPiegeSurCase(positionPourObstacle, joueurConcerne, false);
                } else {
                    return calculerInfosContextuellesCrotteSurCase(positionPourObstacle, joueurConcerne);
                }
        }
        // Reached for values such as Inconnu or CoequipierJoueur, which have no case in this
        // switch.
        return null;
    }

    /**
     * Returns an Infection info with a tooltip on the first infected neighbouring obstacle, in the
     * order returned by the obstacle manager. Returns null when the player cannot be infected or
     * no neighbouring obstacle is infected. Obstacles the manager ignores for this player are
     * excluded.
     */
    private InfosContextuelles calculerInfosContextuellesInfectionSurCase(SPoint positionPourInfection, Joueur joueurConcerne) {
        if(moteurDeJeu.joueurPeutEtreInfecte(joueurConcerne)) {
            List<CaseObstacle> listeObstaclesVoisins = gestionnaireObstacles.getCasesObstacleNonDetruitNonIgnoresACoteDeLaCase(positionPourInfection, joueurConcerne);
            for (CaseObstacle obstacle : listeObstaclesVoisins) {
                if (obstacle.isEstInfecte()) {
                    InfosContextuelles resultat = new InfosContextuelles(stickyPartie.getId(), InfosContextuelles.TypeInformationsContextuelle.Infection, Collections.emptyList());
                    resultat.addInfobulles(new SPoint(obstacle.getCoordonneesCase()), TypeInfobulle.Infection);
                    return resultat;
                }
            }
        }
        return null;
    }

    /**
     * Applies only to a character with the Pestifere rule. Every adjacent player who can be
     * infected by pestiferation counts as negative when on the same team, and as positive
     * otherwise. Example: two opponents and one teammate adjacent give 2 positive, 1 negative and
     * 2 times the Pestiferation sub-score coefficient as the gain. Returns null when nothing is
     * counted.
     */
    private InfosContextuelles calculerInfosContextuellesPestiferationSurCase(SPoint positionPourPestiferation, Joueur joueurConcerne) {
        if (joueurConcerne.getPersonnage().getListeReglesSpeciales(moteurDeJeu.getVersionMoteur()).contains(ReglesSpeciales.Pestifere)) {

            List<Joueur> listedeJoueurs = stickyPartie.getJoueursSurCaseAdjacente(positionPourPestiferation, joueurConcerne);

            List<Pair<SPoint, TypeInfobulle>> listeInfobullesSurPestiferation = new ArrayList();
            int nbPestiferationPositives = 0;
            int nbPestiferationNegatives = 0;
            for(Joueur joueur : listedeJoueurs) {
                if(!moteurDeJeu.joueurPeutEtrePestifere(joueur)) {
                    // Joueur non pestiférable : ignoré
                    continue;
                } else if(joueur.getEquipe() == joueurConcerne.getEquipe() && joueur.getEquipe() != -1) {
                    // The team -1 case is excluded here, so players whose team is -1 always count
                    // as positive targets, even against another player of team -1.
                    nbPestiferationNegatives ++;
                    listeInfobullesSurPestiferation.add(new Pair(joueur.getPositionSurPlateau(), TypeInfobulle.PestiferationNegatif));
                } else {
                    nbPestiferationPositives ++;
                    listeInfobullesSurPestiferation.add(new Pair(joueur.getPositionSurPlateau(), TypeInfobulle.PestiferationPositif));
                }
            }
            if(nbPestiferationPositives > 0 || nbPestiferationNegatives > 0) {
                // Arguments after the game id are the positive count, the negative count, the
                // score gain for positives only and a trailing 0L.
                InfosContextuelles resultat = new InfosContextuelles( stickyPartie.getId(), nbPestiferationPositives, nbPestiferationNegatives, nbPestiferationPositives * SousScoreJoueur.getCoefSousScoreJoueur(SousScoreJoueur.Pestiferation, moteurDeJeu.getVersionMoteur()) , 0L);

                resultat.addInfobulles(listeInfobullesSurPestiferation);
                return resultat;
            }
        }
        return null;
    }

    /**
     * Builds the trap details and one tooltip for the trap at positionPourPiege. If several
     * non-destroyed trap entries share that point, each one rebuilds resultat and the last one
     * wins. Returns null when no trap is there. A null player gives defaults: big shock, no
     * shield, not disarmable, and not already suffered.
     */
    private InfosContextuelles calculerInfosContextuellesPiegeSurCase(SPoint positionPourPiege, Joueur joueurConcerne, boolean avecDevoilement) {
        InfosContextuelles resultat = null;
        for (CaseObstacle caseObstacle : gestionnaireObstacles.getListeCasesAvecObstacleNonDetruit()) {
            if (caseObstacle.getCoordonneesCase().equals(positionPourPiege) && caseObstacle.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Piege)) {
                boolean possedePersonnage = false;

                // Sans personnage, on considère un gros choc
                boolean peutSubirGrosChoc = true;
                // The character stays null when there is no player, which keeps the defaults set
                // just above.
                Personnage personnage = null;
                boolean caseDejaSubie = false;
                boolean sonProprePiege = false;

                // caseDejaSubie tells whether this player already suffered this very obstacle and
                // is passed through to the info.
                if (joueurConcerne != null) {
                    personnage = joueurConcerne.getPersonnage();
                    caseDejaSubie = joueurConcerne.caseObstacleDejaSubie(caseObstacle);
                }

                if(personnage != null) {
                    possedePersonnage = true;
                    peutSubirGrosChoc = personnage.peutSubirGrosChoc(moteurDeJeu.getVersionMoteur());
                }
                boolean possedeObjet = false;
                if(possedePersonnage) {
                    // With avecDevoilement true a single Klaxon is not enough: 1 gives false and 2
                    // give true. Without it, any Klaxon counts.
                    int nbKlaxons = joueurConcerne.compterObjet(stickyPartie, Objet.TypeObjet.Klaxon, true);
                    possedeObjet = avecDevoilement?nbKlaxons>1:nbKlaxons>0;
                }

                boolean desamorcable = false;
                int resultatDesamor = -1;
                int pourcentageDesamorce = -1;
                // Disarming is offered only to a non-owner with the Desamorcage rule, and only
                // while the waiting reason has no associated move type or a beneficial one.
                if(joueurConcerne != null && caseObstacle.getProprietaireId() != joueurConcerne.getId() && personnage.getListeReglesSpeciales(moteurDeJeu.getVersionMoteur()).contains(ReglesSpeciales.Desamorcage)
                        && (stickyPartie.getRaisonAttenteRetourMoteurGraphique().getTypeDeplacementAssocie() == null || stickyPartie.getRaisonAttenteRetourMoteurGraphique().getTypeDeplacementAssocie().isEstBenefique())) {

                    int resultatUnDesamorcage = personnage.getResultatPourDesamorcage(moteurDeJeu.getVersionMoteur());
                    // resultatDesamor is 100 minus the character's value. Example: 60 gives 40.
                    // pourcentageDesamorce stays -1 unless the player holds an Etoile, in which
                    // case it becomes min(100, 40*2) = 80.
                    resultatDesamor = 100-resultatUnDesamorcage;
                    desamorcable = true;
                    // L'étoile double les chances de désamorçage
                    if (joueurConcerne.possedeObjet(stickyPartie, Objet.TypeObjet.Etoile, true)) {
                        pourcentageDesamorce = Math.min(100, resultatDesamor*2);
                    }
                }

                // Only characters with CapacitesCerebrales get the real owner id, their own id and
                // the owner-or-teammate flag. Both branches build the same object; they differ
                // only in setting sonProprePiege, which selects the tooltip below.
                if(possedePersonnage && personnage.getListeReglesSpeciales(moteurDeJeu.getVersionMoteur()).contains(ReglesSpeciales.CapacitesCerebrales)){
                    boolean obstacleNeFaisPasMalAuJoueur = moteurDeJeu.obstacleAppartientAJoueurOuCoequipier(caseObstacle, joueurConcerne);
                    if(obstacleNeFaisPasMalAuJoueur) {
                        sonProprePiege = true;
                        resultat = new InfosContextuelles( stickyPartie.getId(), TypeObstacle.NomObstacle.Piege.getId(), positionPourPiege, caseObstacle.getProprietaireId(), joueurConcerne.getId(), obstacleNeFaisPasMalAuJoueur, caseObstacle.isEstInfecte(), peutSubirGrosChoc, possedeObjet, desamorcable, resultatDesamor, pourcentageDesamorce, caseDejaSubie);
                    } else {
                        resultat = new InfosContextuelles( stickyPartie.getId(), TypeObstacle.NomObstacle.Piege.getId(), positionPourPiege, caseObstacle.getProprietaireId(), joueurConcerne.getId(), obstacleNeFaisPasMalAuJoueur, caseObstacle.isEstInfecte(), peutSubirGrosChoc, possedeObjet, desamorcable, resultatDesamor, pourcentageDesamorce, caseDejaSubie);
                    }
                } else {
                    // Other players get -1 for owner and player ids and false for the harmless
                    // flag, so the trap owner is not exposed.
                    resultat = new InfosContextuelles( stickyPartie.getId(), TypeObstacle.NomObstacle.Piege.getId(), positionPourPiege, -1, -1, false, caseObstacle.isEstInfecte(), peutSubirGrosChoc, possedeObjet, desamorcable, resultatDesamor, pourcentageDesamorce, caseDejaSubie);
                }

                // Tooltip priority: own trap, then disarming, then shock size (big if
                // peutSubirGrosChoc) combined with shield.
                if(sonProprePiege) {
                    resultat.addInfobulles(positionPourPiege, TypeInfobulle.SonProprePiege);
                } else if (desamorcable) {
                    // Only a doubled chance above 50 shows the positive tooltip. Without an Etoile
                    // the value is -1, so a disarmable trap then always shows DesamorcageNegatif,
                    // whatever resultatDesamor is.
                    if(pourcentageDesamorce > 50) {
                        resultat.addInfobulles(positionPourPiege, TypeInfobulle.DesamorcagePositif);
                    } else {
                        resultat.addInfobulles(positionPourPiege, TypeInfobulle.DesamorcageNegatif);
                    }
                } else {
                    if(peutSubirGrosChoc) {
                        if(possedeObjet) {
                            resultat.addInfobulles(positionPourPiege, TypeInfobulle.GrosChocBouclier);
                        } else {
                            resultat.addInfobulles(positionPourPiege, TypeInfobulle.GrosChoc);
                        }
                    } else {
                        if(possedeObjet) {
                            resultat.addInfobulles(positionPourPiege, TypeInfobulle.PetitChocBouclier);
                        } else {
                            resultat.addInfobulles(positionPourPiege, TypeInfobulle.PetitChoc);
                        }
                    }
                }
            }
        }
        return resultat;
    }

    /**
     * Returns an AimeLesCadeaux tooltip on the selected cell when the player has that rule, has
     * not used it yet, and the current waiting reason carries a beneficial move type, and at least
     * one of the four orthogonal neighbours holds a present gift. The selected cell itself is not
     * checked.
     */
    private InfosContextuelles calculerInfosContextuellesAimeLesCadeaux(SPoint positionPourAimesCadeaux, Joueur joueurConcerne) {
        if (joueurConcerne.getPersonnage().getListeReglesSpeciales(moteurDeJeu.getVersionMoteur()).contains(ReglesSpeciales.AimeLesCadeaux)
                && !joueurConcerne.isaUtiliseAimeLesCadeaux() && stickyPartie.getRaisonAttenteRetourMoteurGraphique().getTypeDeplacementAssocie() != null
                && stickyPartie.getRaisonAttenteRetourMoteurGraphique().getTypeDeplacementAssocie().isEstBenefique()) {

            // Each neighbour is a copy of the point shifted by one, with 0 and the last column or
            // row index passed as bounds. The original point is never modified.
            SPoint positionPourVoisinGaucheCadeau = new SPoint(positionPourAimesCadeaux);
            positionPourVoisinGaucheCadeau.addX(-1, 0, moteurDeJeu.getNbColonnes()-1);
            SPoint positionPourVoisinDroiteCadeau = new SPoint(positionPourAimesCadeaux);
            positionPourVoisinDroiteCadeau.addX(+1, 0, moteurDeJeu.getNbColonnes()-1);
            SPoint positionPourVoisinBasCadeau = new SPoint(positionPourAimesCadeaux);
            positionPourVoisinBasCadeau.addY(-1, 0, moteurDeJeu.getNbLignes()-1);
            SPoint positionPourVoisinHautCadeau = new SPoint(positionPourAimesCadeaux);
            positionPourVoisinHautCadeau.addY(+1, 0, moteurDeJeu.getNbLignes()-1);
            // Four candidate points: left, right, up and down. The list is tested with contains,
            // so it relies on SPoint equality.
            List<SPoint> listePositionsCadeauxVoisins = new ArrayList( Arrays.asList(positionPourVoisinGaucheCadeau, positionPourVoisinDroiteCadeau, positionPourVoisinHautCadeau, positionPourVoisinBasCadeau));

            for(CaseCadeau caseCadeau : moteurDeJeu.stickyPartieCourante.getListeCasesCadeaux()) {
                if(caseCadeau.isCadeauEstPresent() && listePositionsCadeauxVoisins.contains(caseCadeau.getCoordonneesCase())) {
                    InfosContextuelles resultat = new InfosContextuelles(stickyPartie.getId(), InfosContextuelles.TypeInformationsContextuelle.AimeLesCadeaux, Collections.emptyList());
                    // The tooltip is placed on the selected cell, not on the gift's cell, and the
                    // method stops at the first gift found.
                    resultat.addInfobulles(positionPourAimesCadeaux, TypeInfobulle.AimesLesCadeaux);
                    return resultat;
                }
            }
        }
        return null;
    }

    /**
     * A dropping always shows a small-shock tooltip, with the shield variant when the player holds
     * a Klaxon. No owner, disarming or big-shock data is computed, so those fields are fixed to -1
     * or false. Returns null when no dropping is on the cell; with several matches the last one
     * wins.
     */
    private InfosContextuelles calculerInfosContextuellesCrotteSurCase(SPoint positionDeLaCrotte, Joueur joueurConcerne) {
        InfosContextuelles resultat = null;
        for (CaseObstacle caseObstacle : gestionnaireObstacles.getListeCasesAvecObstacleNonDetruit()) {
            if (caseObstacle.getCoordonneesCase().equals(positionDeLaCrotte) && caseObstacle.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Crotte)) {
                Personnage personnage = joueurConcerne != null?joueurConcerne.getPersonnage():null;

                boolean possedeObjet = false;
                // A null player or character leaves possedeObjet false, so the plain PetitChoc
                // tooltip is shown.
                if(personnage != null) {
                    possedeObjet = joueurConcerne.possedeObjet(stickyPartie, Objet.TypeObjet.Klaxon, true);
                }
                resultat = new InfosContextuelles( stickyPartie.getId(), TypeObstacle.NomObstacle.Crotte.getId(), positionDeLaCrotte, -1, -1, false, false, false, possedeObjet, false, -1, -1, false);

                if(possedeObjet) {
                    resultat.addInfobulles(positionDeLaCrotte, TypeInfobulle.PetitChocBouclier);
                } else {
                    resultat.addInfobulles(positionDeLaCrotte, TypeInfobulle.PetitChoc);
                }
            }
        }

        return resultat;
    }

    /**
     * Only visible, non-destroyed obstacles of the exact type at the point match, and the result
     * carries no tooltip. The last match wins; null means no such obstacle.
     */
    private InfosContextuelles calculerInfosContextuellesObstacleSurCase(TypeObstacle.NomObstacle typeObstacleAChercher, SPoint positionPourObstacle) {
        InfosContextuelles resultat = null;
        for (CaseObstacle caseObstacle : gestionnaireObstacles.getListeCasesAvecObstacleNonDetruit()) {
            if (!caseObstacle.isEstDetruit() && caseObstacle.isEstVisible() && caseObstacle.getCoordonneesCase().equals(positionPourObstacle) && caseObstacle.getTypeObstacle().getNomObstacle().equals(typeObstacleAChercher)) {
                resultat = new InfosContextuelles( stickyPartie.getId(), typeObstacleAChercher.getId(), positionPourObstacle);
            }
        }
        return resultat;
    }

    /**
     * Like the plain obstacle lookup, but adds the tooltip for what happens to this player on the
     * cell. The Klaxon check runs once before the loop. Types without a case here, such as
     * CoequipierJoueur, still return an info with no tooltip.
     */
    private InfosContextuelles calculerInfosContextuellesJoueurSurCaseObstacle(TypeObstacle.NomObstacle typeObstacleAChercher, Joueur joueurConcerne, SPoint positionPourObstacle) {
        InfosContextuelles resultat = null;

        boolean possedeObjet = joueurConcerne.possedeObjet(stickyPartie, Objet.TypeObjet.Klaxon, true);

        for (CaseObstacle caseObstacle : gestionnaireObstacles.getListeCasesAvecObstacleNonDetruit()) {
            if (!caseObstacle.isEstDetruit() && caseObstacle.isEstVisible() && caseObstacle.getCoordonneesCase().equals(positionPourObstacle) && caseObstacle.getTypeObstacle().getNomObstacle().equals(typeObstacleAChercher)) {
                resultat = new InfosContextuelles( stickyPartie.getId(), typeObstacleAChercher.getId(), positionPourObstacle);

                switch (typeObstacleAChercher) {
                    case Trou:
                        resultat.addInfobulles(positionPourObstacle, TypeInfobulle.ChuteTrou);
                        break;
                    case VerglasBas:
                        resultat.addInfobulles(positionPourObstacle, TypeInfobulle.VerglasBas);
                        break;
                    case VerglasHaut:
                        resultat.addInfobulles(positionPourObstacle, TypeInfobulle.VerglasHaut);
                        break;
                    case VerglasGauche:
                        resultat.addInfobulles(positionPourObstacle, TypeInfobulle.VerglasGche);
                        break;
                    case VerglasDroite:
                        resultat.addInfobulles(positionPourObstacle, TypeInfobulle.VerglasDrte);
                        break;
                    case Raccourci:
                        resultat.addInfobulles(positionPourObstacle, TypeInfobulle.PriseRaccourci);
                        break;
                    case Mur:
                    case Rocher:
                        // Walls and rocks show PetitChocSansBouclier when the player holds a
                        // Klaxon, and PetitChoc otherwise.
                        resultat.addInfobulles(positionPourObstacle, possedeObjet ? TypeInfobulle.PetitChocSansBouclier : TypeInfobulle.PetitChoc);
                }
            }
        }
        return resultat;
    }

    /**
     * Team counterpart of the shifted-player lookup. It takes the rank of the active player's
     * team, shifts it by ecart with the same one-step wrap over getNbEquipes, and describes the
     * team at that rank. Example with 3 teams: rank 3 and ecart +1 give 4, which becomes 1.
     */
    public InfosContextuelles getInfosContextuelleDetailsEquipeDepuisJoueur(long idJoueurActif, int ecart) {
        // Trouver le classement de l'équipe du joueur actif :
        int positionEquipeJoueurActif = -1;
        for(Joueur joueur : moteurDeJeu.recupererListeJoueursOrdonneeSelonclassement()) {
            if(joueur.getId() == idJoueurActif){
                positionEquipeJoueurActif = moteurDeJeu.getClassementEquipe(joueur.getEquipe());
                break;
            }
        }

        int idClassementEquipeDecale = positionEquipeJoueurActif+ecart;
        if(idClassementEquipeDecale == 0){
            idClassementEquipeDecale = moteurDeJeu.getNbEquipes();
        } else if(idClassementEquipeDecale == (moteurDeJeu.getNbEquipes()+1)){
            idClassementEquipeDecale = 1;
        }

        // The representative player is the best-ranked member of that team, found by walking the
        // player ranking.
        int idEquipe = moteurDeJeu.getIdEquipeClassee(idClassementEquipeDecale);
        Joueur joueurCible = null;
        for(Joueur joueur : moteurDeJeu.recupererListeJoueursOrdonneeSelonclassement()) {
            if(joueur.getEquipe() == idEquipe){
                joueurCible =  joueur;
                break;
            }
        }
        long idJoueurConcerne  = joueurCible.getId();
        Pair<Long, List<Long>> idJoueursConcernes = listeIdsJoueursProchesFinPartieEquipe(joueurCible.getEquipe());
        List<Long> listeJoueursMemeEquipeLesPlusProches = idJoueursConcernes.second;

        long distanceMiniJoueurMemeEquipe = idJoueursConcernes.first;
        int score = moteurDeJeu.getScoreEquipeDepuisJoueur(joueurCible.getId()).getScore();
        long idJoueurLePlusProcheFinal = listeJoueursMemeEquipeLesPlusProches.get(0);
        long idJoueurMemeEquipeLesPlusProche2 = listeJoueursMemeEquipeLesPlusProches.size() > 1 ? listeJoueursMemeEquipeLesPlusProches.get(1) :  -1;
        long idJoueurMemeEquipeLesPlusProche3 = listeJoueursMemeEquipeLesPlusProches.size() > 2 ? listeJoueursMemeEquipeLesPlusProches.get(2) :  -1;
        long idJoueurMemeEquipeLesPlusProche4 = listeJoueursMemeEquipeLesPlusProches.size() > 3 ? listeJoueursMemeEquipeLesPlusProches.get(3) :  -1;

        // The shifted rank is passed as the team rank instead of being looked up again for
        // idEquipe.
        return new InfosContextuelles( stickyPartie.getId(),
                idEquipe, idJoueurConcerne, idClassementEquipeDecale, score, distanceMiniJoueurMemeEquipe, idJoueurLePlusProcheFinal, idJoueurMemeEquipeLesPlusProche2, idJoueurMemeEquipeLesPlusProche3, idJoueurMemeEquipeLesPlusProche4);
    }

    /**
     * Shifts the rank of team idEquipeActif by ecart with a one-step wrap, then delegates to the
     * team-id overload. That overload recomputes the rank from the engine.
     */
    public  InfosContextuelles getInfosContextuelleDetailsEquipe(long idEquipeActif, int ecart) {
        // Trouver le classement de l'équipe active :
        int positionEquipeActif = -1;
        for(Joueur joueur : moteurDeJeu.recupererListeJoueursOrdonneeSelonclassement()) {
            if(joueur.getEquipe() == idEquipeActif){
                positionEquipeActif = moteurDeJeu.getClassementEquipe(joueur.getEquipe());
                break;
            }
        }

        int idClassementEquipeDecale = positionEquipeActif+ecart;
        if(idClassementEquipeDecale == 0){
            idClassementEquipeDecale = moteurDeJeu.getNbEquipes();
        } else if(idClassementEquipeDecale == (moteurDeJeu.getNbEquipes()+1)){
            idClassementEquipeDecale = 1;
        }
        long idEquipe = moteurDeJeu.getIdEquipeClassee(idClassementEquipeDecale);
        return getInfosContextuelleDetailsEquipe(idEquipe);
    }

    /**
     * Chooses how combat infos are computed from the engine's waiting reason. Moves the player
     * chose count as provoked by the principal move (true), and forced moves such as shocks,
     * falls, lightning, pestiferation or ice do not (false). The cell must first be neutral, with
     * the infection check on and the combat check off.
     */
    private void ajouterInfosContextuellesCombat(Joueur joueurDeplacement, CaseSelectionnableInformations caseInfos) {
        if(caseEstNeutrePourJoueur(joueurDeplacement, caseInfos, true, false)) {
            switch (stickyPartie.getRaisonAttenteRetourMoteurGraphique()) {
                case ResultatSelectionCase_deplacementNormal:
                case ResultatSelectionCase_derapage:
                case ResultatSelectionCase_Raccourci:
                case ResultatSelectionCase_victoireCombat:
                case ResultatSelectionCase_BiberonBiere:
                case ResultatSelectionCase_AimeLesCadeaux:
                case ChoixAction:
                    ajouterInfosContextuellesCombat(joueurDeplacement, null, caseInfos, true);
                    break;
                case ResultatSelectionCase_choc:
                case ResultatSelectionCase_ChuteTrou:
                case ResultatSelectionCase_ImpactEclair:
                case ResultatSelectionCase_Pestiferation:
                case ResultatSelectionCase_VerglasHaut:
                case ResultatSelectionCase_VerglasBas:
                case ResultatSelectionCase_VerglasDroite:
                case ResultatSelectionCase_VerglasGauche:
                    ajouterInfosContextuellesCombat(joueurDeplacement, null, caseInfos, false);
                    break;
                // A bite is computed from the player's current position rather than from the
                // selected cell. It is skipped if the cell already carries a Combat entry.
                case ResultatSelectionCase_AdversaireMordable:
                    if(caseEstNeutrePourJoueur(joueurDeplacement, caseInfos, true, true)) {
                        // Ajouter infos contextuelles :
                        // Attaque de mordable sur la case actuelle du joueur
                        ajouterInfosContextuellesCombat(joueurDeplacement, joueurDeplacement.getPositionSurPlateau(), caseInfos, true);
                    }
                    break;
                case ResultatSelectionCase_UtilisationObjet:
                    // Among objects in use, only the two mushrooms and the teleport wand lead to a
                    // combat preview. Other objects add nothing.
                    switch (stickyPartie.objetEnCoursDUtilisationParJoueur) {
                        case Champi:
                        case ChampiDore:
                        case BaguetteDeTeleportation:
                            ajouterInfosContextuellesCombat(joueurDeplacement, null, caseInfos, true);
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Infection checking is off in the neutrality test here, since an infected neighbour is
     * exactly what this step reports and would otherwise block its own info.
     */
    private void ajouterInfosContextuellesInfection(Joueur joueurDeplacement, CaseSelectionnableInformations caseInfos) {
        if(caseEstNeutrePourJoueur(joueurDeplacement, caseInfos, false, false)) {
            InfosContextuelles InfosContextuellesPour = calculerInfosContextuellesInfectionSurCase(caseInfos.getCoordonneesCase(), joueurDeplacement);
            if(InfosContextuellesPour != null) {
                caseInfos.addInfosContextuelles(InfosContextuellesPour);
            }
        }
    }

    /**
     * Pestiferation is previewed only if no infected neighbour is still waiting for this player.
     */
    private void ajouterInfosContextuellesPestiferation(Joueur joueurDeplacement, CaseSelectionnableInformations caseInfos) {
        if(caseEstNeutrePourJoueur(joueurDeplacement, caseInfos, true, false)) {
            InfosContextuelles InfosContextuellesPour = calculerInfosContextuellesPestiferationSurCase(caseInfos.getCoordonneesCase(), joueurDeplacement);
            if(InfosContextuellesPour != null) {
                caseInfos.addInfosContextuelles(InfosContextuellesPour);
            }
        }
    }

    /**
     * This is the only step that also checks for combat, so it must run after the combat step to
     * see those entries.
     */
    private void ajouterInfosContextuellesAimeLesCadeaux(Joueur joueurDeplacement, CaseSelectionnableInformations caseInfos) {
        if(caseEstNeutrePourJoueur(joueurDeplacement, caseInfos, true, true)) {
            InfosContextuelles InfosContextuellesPour = calculerInfosContextuellesAimeLesCadeaux(caseInfos.getCoordonneesCase(), joueurDeplacement);
            if(InfosContextuellesPour != null) {
                caseInfos.addInfosContextuelles(InfosContextuellesPour);
            }
        }
    }

    /**
     * Adds the action tooltip on the selected cell: Biberon while the engine waits for the biberon
     * or beer target, Encrottage while a dropping object is being used. Otherwise it adds nothing.
     */
    private void ajouterInfosContextuellesActionBiberonOuCrotte(CaseSelectionnableInformations caseInfos) {
        if(stickyPartie.getRaisonAttenteRetourMoteurGraphique().equals(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_BiberonBiere)) {
            InfosContextuelles resultat = new InfosContextuelles(stickyPartie.getId(), InfosContextuelles.TypeInformationsContextuelle.ActionBiberonBiere, Collections.emptyList());
            resultat.addInfobulles(caseInfos.getCoordonneesCase(), TypeInfobulle.Biberon);
            caseInfos.addInfosContextuelles(resultat);
        } else if(stickyPartie.getRaisonAttenteRetourMoteurGraphique().equals(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_UtilisationObjet)
                && moteurDeJeu.gestionnaireUtilisationObjet.getObjetEnCoursDUtilisation() == Objet.TypeObjet.Crotte) {
            InfosContextuelles resultat = new InfosContextuelles(stickyPartie.getId(), InfosContextuelles.TypeInformationsContextuelle.ActionCrotte, Collections.emptyList());
            resultat.addInfobulles(caseInfos.getCoordonneesCase(), TypeInfobulle.Encrottage);
            caseInfos.addInfosContextuelles(resultat);
        }
    }

    /**
     * Wraps the trap lookup for the selected cell without the reveal rule, adding the info only
     * when a trap is there.
     */
    private void ajouterInfosContextuellesPiege(Joueur joueurDeplacement, CaseSelectionnableInformations caseInfos) {
        // Ajouter infos contextuelles :
        InfosContextuelles InfosContextuellesPourPiege = calculerInfosContextuellesPiegeSurCase(caseInfos.getCoordonneesCase(), joueurDeplacement, false);
        if(InfosContextuellesPourPiege != null) {
            caseInfos.addInfosContextuelles(InfosContextuellesPourPiege);
        }
    }

    /**
     * Wraps the dropping lookup for the selected cell, adding the info only when a dropping is
     * there.
     */
    private void ajouterInfosContextuellesCrotte(Joueur joueurDeplacement, CaseSelectionnableInformations caseInfos) {
        // Ajouter infos contextuelles :
        InfosContextuelles InfosContextuellesPourCrotte = calculerInfosContextuellesCrotteSurCase(caseInfos.getCoordonneesCase(), joueurDeplacement);
        if(InfosContextuellesPourCrotte != null) {
            caseInfos.addInfosContextuelles(InfosContextuellesPourCrotte);
        }
    }

    /**
     * Adds a position-only info for every obstacle type except Inconnu, Piege, Crotte and
     * CoequipierJoueur, one full scan of the obstacle list per type.
     */
    private void ajouterInfosContextuellesObstacle(CaseSelectionnableInformations caseInfos) {
        // Ajouter infos contextuelles :
        for(TypeObstacle.NomObstacle typeObstacle : TypeObstacle.NomObstacle.values()) {
            if(!typeObstacle.equals(TypeObstacle.NomObstacle.Inconnu) && !typeObstacle.equals(TypeObstacle.NomObstacle.Piege) && !typeObstacle.equals(TypeObstacle.NomObstacle.Crotte) && !typeObstacle.equals(TypeObstacle.NomObstacle.CoequipierJoueur)) {
                InfosContextuelles InfosContextuellesPourObstacle = calculerInfosContextuellesObstacleSurCase(typeObstacle, caseInfos.getCoordonneesCase());
                if(InfosContextuellesPourObstacle != null) {
                    caseInfos.addInfosContextuelles(InfosContextuellesPourObstacle);
                }
            }
        }
    }

    /**
     * Adds the player-specific obstacle infos and tooltips for every type except Inconnu, Piege
     * and Crotte, which have their own steps. Each type triggers a full scan of the obstacle list.
     */
    private void ajouterInfosContextuellesJoueurSurObstacle(Joueur joueurDeplacement, CaseSelectionnableInformations caseInfos) {
        // Ajouter infos contextuelles :
        for(TypeObstacle.NomObstacle typeObstacle : TypeObstacle.NomObstacle.values()) {
            if(!typeObstacle.equals(TypeObstacle.NomObstacle.Inconnu) && !typeObstacle.equals(TypeObstacle.NomObstacle.Piege) && !typeObstacle.equals(TypeObstacle.NomObstacle.Crotte)) {
                InfosContextuelles InfosContextuellesPourObstacle = calculerInfosContextuellesJoueurSurCaseObstacle(typeObstacle, joueurDeplacement, caseInfos.getCoordonneesCase());
                if(InfosContextuellesPourObstacle != null) {
                    caseInfos.addInfosContextuelles(InfosContextuellesPourObstacle);
                }
            }
        }
    }

    /**
     * Adds one Combat info per opponent that can be fought at the target point:
     * positionAttaquePourCalcul when given, otherwise the selected cell. An opponent qualifies by
     * standing on the point, by standing behind it (y+1) for a pestiferous or back-attacking
     * mover, or by being adjacent for a biting mover. Shield rules decide whether each info is
     * added, and the provoked flag is passed on to GestionnaireCombat.
     */
    private void ajouterInfosContextuellesCombat(Joueur joueurDeplacement, SPoint positionAttaquePourCalcul, CaseSelectionnableInformations caseInfos, boolean provoqueParDeplacementPrincipal) {
        SPoint positionAChercher = positionAttaquePourCalcul;
        if(positionAttaquePourCalcul == null) {
            // Sans position imposée, on prend la case sélectionnée
            positionAChercher = caseInfos.getCoordonneesCase();
        }

        // The cell behind is one row further on y, with 0 and the last row index as bounds.
        SPoint positionPourAttaqueDerriere =  new SPoint(positionAChercher);
        positionPourAttaqueDerriere.addY(1, 0, moteurDeJeu.getNbLignes()-1);

        // Pas d'info de combat si le joueur sort de la case
        GestionnaireObstacles.ImpactObsSurPosJoueur impactObsSurPosJoueur = gestionnaireObstacles.impactCaseSurJoueur(positionAChercher, joueurDeplacement);

        // Nothing is computed when the target cell's obstacles move the player off it, because no
        // fight happens there.
        if(!impactObsSurPosJoueur.equals(GestionnaireObstacles.ImpactObsSurPosJoueur.SortieDeCase)) {
            // Another player already on the target cell disables back, bite and pestiferous
            // attacks below.
            Joueur autreJoueurSurLaCase = stickyPartie.getAutreJoueurSurCase(joueurDeplacement, positionAChercher);

            List<Joueur> listeAdversaires = moteurDeJeu.getListeAdversairessJoueur(joueurDeplacement);
            for(Joueur adversaire : listeAdversaires) {
                // Skips the mover itself in case the engine's list includes it.
                if(adversaire.getId() == joueurDeplacement.getId()){
                    continue;
                }
                boolean autoriserAttaqueMordable = true;

                // When a bite is computed from an imposed position, only the opponent standing on
                // the selected cell may be bitten.
                if(joueurDeplacement.getPersonnage().getListeReglesSpeciales(moteurDeJeu.getVersionMoteur()).contains(ReglesSpeciales.AttaqueDeMorsure) && positionAttaquePourCalcul != null) {
                    if(!adversaire.getPositionSurPlateau().equals(caseInfos.getCoordonneesCase())) {
                        autoriserAttaqueMordable = false;
                    }
                }

                // Attaque de pestiféré :
                boolean attaquePestifere = adversaire.getPositionSurPlateau().equals(positionPourAttaqueDerriere)
                        && joueurDeplacement.getPersonnage().getListeReglesSpeciales(moteurDeJeu.getVersionMoteur()).contains(ReglesSpeciales.Pestifere)
                        && !adversaire.getPersonnage().getListeReglesSpeciales(moteurDeJeu.getVersionMoteur()).contains(ReglesSpeciales.Pestifere)
                        && autreJoueurSurLaCase == null;

                // Skips the opponent unless one case holds: it stands on the target point; it is a
                // pestiferous target; it is behind, the mover has AttaqueDansLeDos and the move is
                // principal with the point otherwise empty; or it is adjacent, the mover bites,
                // the bite is allowed and principal with the point otherwise empty.
                if(!adversaire.getPositionSurPlateau().equals(positionAChercher)
                        && !attaquePestifere
                        && (!adversaire.getPositionSurPlateau().equals(positionPourAttaqueDerriere) || !joueurDeplacement.getPersonnage().getListeReglesSpeciales(moteurDeJeu.getVersionMoteur()).contains(ReglesSpeciales.AttaqueDansLeDos) || !provoqueParDeplacementPrincipal || autreJoueurSurLaCase != null)
                        && (!adversaire.getPositionSurPlateau().estAdjacent(positionAChercher, moteurDeJeu.getNbJoueurs()-1, moteurDeJeu.getNbLignes()-1) || !joueurDeplacement.getPersonnage().getListeReglesSpeciales(moteurDeJeu.getVersionMoteur()).contains(ReglesSpeciales.AttaqueDeMorsure) || !autoriserAttaqueMordable || !provoqueParDeplacementPrincipal || autreJoueurSurLaCase != null)) {

                    // L'adversaire n'est ni sur la case, ni attaquable par pestiféré, dans le dos ou par morsure
                    continue;
                }

                if(GestionnaireCombat.joueurEstUneCibleEligibleAuCombat(moteurDeJeu.getVersionMoteur(), adversaire)) {
                    // A non-null value means the opponent has provoked moves pending, which drives
                    // the shield rules below.
                    DeplacementsProvoquesJoueur deplacementsProvoquesPourJoueur = stickyPartie.getDeplacementsProvoquesPourJoueur(adversaire);

                    boolean provoqueParDeplacementPrincipalCombat = provoqueParDeplacementPrincipal;
                    // Back attack takes priority over bite when both could apply. A pestiferous
                    // attack keeps the Standard type but is always treated as provoked by the
                    // principal move.
                    InfosContextuelles.TypesCombats typeCombat = InfosContextuelles.TypesCombats.Standard;
                    if(adversaire.getPositionSurPlateau().equals(positionPourAttaqueDerriere) && joueurDeplacement.getPersonnage().getListeReglesSpeciales(moteurDeJeu.getVersionMoteur()).contains(ReglesSpeciales.AttaqueDansLeDos)) {
                        typeCombat = InfosContextuelles.TypesCombats.AttaqueDsLeDos;
                    } else if(adversaire.getPositionSurPlateau().estAdjacent(positionAChercher, moteurDeJeu.getNbJoueurs()-1, moteurDeJeu.getNbLignes()-1) && joueurDeplacement.getPersonnage().getListeReglesSpeciales(moteurDeJeu.getVersionMoteur()).contains(ReglesSpeciales.AttaqueDeMorsure)) {
                        typeCombat = InfosContextuelles.TypesCombats.AttaqueDeMorsure;
                    } else if(attaquePestifere) {
                        // Une attaque de pestiféré compte comme provoquée par le déplacement principal
                        provoqueParDeplacementPrincipalCombat = true;
                    }

                    boolean attaquantAJoueurDisposeBouclier = false;
                    boolean ajouterLInfoDeCombatEntreJoueurs = true;
                    Joueur joueurDisposeBouclier = null;

                    // AucunSiBouclier means the cell harms the mover unless it has a shield, so
                    // the mover is recorded as shield holder. For back and bite attacks the combat
                    // info is then dropped; standard fights keep it.
                    if(impactObsSurPosJoueur.equals(GestionnaireObstacles.ImpactObsSurPosJoueur.AucunSiBouclier)) {
                        if(!typeCombat.equals(InfosContextuelles.TypesCombats.Standard)) {
                            // Hors combat standard, pas d'info de combat
                            attaquantAJoueurDisposeBouclier = true;
                            ajouterLInfoDeCombatEntreJoueurs = false;
                            joueurDisposeBouclier = joueurDeplacement;
                        } else {
                            attaquantAJoueurDisposeBouclier = true;
                            ajouterLInfoDeCombatEntreJoueurs = true;
                            joueurDisposeBouclier = joueurDeplacement;
                        }
                    } else {
                        ajouterLInfoDeCombatEntreJoueurs = true;
                    }

                    // Est-ce que la cible dispose d'un bouclier ?
                    boolean cibleAJoueurDisposeBouclier = false;
                    // The target shields only when at least one of its provoked shocks allows a
                    // shield and it holds a Klaxon.
                    if(deplacementsProvoquesPourJoueur != null) {

                        boolean auMoinsUnChocAvecBouclierUtilisable = deplacementsProvoquesPourJoueur.auMoinsUnChocAvecBouclierUtilisable();
                        boolean possedeObjet = adversaire.possedeObjet(stickyPartie, Objet.TypeObjet.Klaxon, true);

                        cibleAJoueurDisposeBouclier = auMoinsUnChocAvecBouclierUtilisable && possedeObjet;
                        if(cibleAJoueurDisposeBouclier) {
                            joueurDisposeBouclier = adversaire;
                        }
                    }

                    // An opponent with provoked moves but no usable shield gets no combat info.
                    // Otherwise the trap check below can still add or drop it.
                    if(deplacementsProvoquesPourJoueur != null && !cibleAJoueurDisposeBouclier) {
                        ajouterLInfoDeCombatEntreJoueurs = false;
                    } else {
                        // Est-ce que le joueur actif dispose d'un bouclier ? (Y-a-t-il un piege ici ?)
                        for (CaseObstacle obstacle : stickyPartie.getListeToutesLesCasesObstacles()) {
                            // A live trap at the imposed attack position makes the mover use a
                            // Klaxon as shield; without one the info is dropped. When no position
                            // was imposed, this compares obstacle cells against null.
                            if (obstacle.getCoordonneesCase().equals(positionAttaquePourCalcul) && (obstacle.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Piege) && !obstacle.isEstDetruit())) {
                                if(joueurDeplacement.possedeObjet(stickyPartie, Objet.TypeObjet.Klaxon, true)) {
                                    attaquantAJoueurDisposeBouclier = true;
                                    joueurDisposeBouclier = joueurDeplacement;
                                } else {
                                    ajouterLInfoDeCombatEntreJoueurs = false;
                                }
                            }
                        }

                        if(ajouterLInfoDeCombatEntreJoueurs) {
                            boolean auMoinsUnJoueurDisposeDeBouclier = attaquantAJoueurDisposeBouclier || cibleAJoueurDisposeBouclier;
                            // The code treats both sides holding a usable shield at once as
                            // impossible and throws instead of choosing one.
                            if(attaquantAJoueurDisposeBouclier && cibleAJoueurDisposeBouclier) {
                                throw new RuntimeException("StickyPartie::ajouterInfosContextuellesCombat() : les deux joueurs peuvent utiliser un bouclier ("+joueurDeplacement.getNom()+" et "+adversaire.getNom()+")");
                            } else {
                                InfosContextuelles infosCombat = GestionnaireCombat.calculerInfosContextuellesCombat(moteurDeJeu.getVersionMoteur(), joueurDeplacement, adversaire, provoqueParDeplacementPrincipalCombat, auMoinsUnJoueurDisposeDeBouclier, joueurDisposeBouclier, typeCombat, stickyPartie);
                                caseInfos.addInfosContextuelles(infosCombat);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * After joueurDeplacement has landed, adds combat infos for the other players who can fight
     * it, with joueurDeplacement always passed as the shield holder. Candidates stand on the same
     * cell, stand behind it (y-1) with AttaqueDansLeDos, or are adjacent with AttaqueDeMorsure,
     * and must be eligible targets.
     */
    public void ajouterInfosContextuellesCombatSiBouclier(ResultatStepJeu resultatJeu, Joueur joueurDeplacement) {

        SPoint positionAAttaquer = joueurDeplacement.getPositionSurPlateau();

        SPoint positionPourAttaqueDerriere =  new SPoint(joueurDeplacement.getPositionSurPlateau());
        // Behind is y-1 here, the opposite of the combat preview, because the other player is now
        // the attacker standing behind the mover.
        positionPourAttaqueDerriere.addY(-1, 0, moteurDeJeu.getNbLignes()-1);

        for(Joueur autreJoueur : moteurDeJeu.getListeJoueurs()) {
            if(autreJoueur.getId() == joueurDeplacement.getId()){
                // C'est le joueur qui vient de se déplacer
                continue;
            }
            if((autreJoueur.getPositionSurPlateau().equals(positionAAttaquer)
                    || (autreJoueur.getPositionSurPlateau().equals(positionPourAttaqueDerriere) && autreJoueur.getPersonnage().getListeReglesSpeciales(moteurDeJeu.getVersionMoteur()).contains(ReglesSpeciales.AttaqueDansLeDos))
                    || (autreJoueur.getPositionSurPlateau().estAdjacent(joueurDeplacement.getPositionSurPlateau(), moteurDeJeu.getNbJoueurs()-1, moteurDeJeu.getNbLignes()-1) && autreJoueur.getPersonnage().getListeReglesSpeciales(moteurDeJeu.getVersionMoteur()).contains(ReglesSpeciales.AttaqueDeMorsure)))
                    && GestionnaireCombat.joueurEstUneCibleEligibleAuCombat(moteurDeJeu.getVersionMoteur(), autreJoueur)) {

                // When the other player was moved during this step, it becomes the attacker. Its
                // last move's beneficial flag is used as the provoked flag.
                boolean joueurEstDeplace = stickyPartie.listeIdsJoueursDeplaces.contains(autreJoueur.getId());

                InfosContextuelles.TypesCombats typeCombat = InfosContextuelles.TypesCombats.Standard;
                if(autreJoueur.getPersonnage().getListeReglesSpeciales(moteurDeJeu.getVersionMoteur()).contains(ReglesSpeciales.AttaqueDansLeDos) && autreJoueur.getPositionSurPlateau().equals(positionPourAttaqueDerriere)) {
                    typeCombat = InfosContextuelles.TypesCombats.AttaqueDsLeDos;
                } else if(autreJoueur.getPersonnage().getListeReglesSpeciales(moteurDeJeu.getVersionMoteur()).contains(ReglesSpeciales.AttaqueDeMorsure) && autreJoueur.getPositionSurPlateau().estAdjacent(positionAAttaquer, moteurDeJeu.getNbJoueurs()-1, moteurDeJeu.getNbLignes()-1)
                        && moteurDeJeu.getJoueurEnDeplacement() == null) {
                    typeCombat = InfosContextuelles.TypesCombats.AttaqueDeMorsure;
                }

                InfosContextuelles infosCombat = null;
                if(typeCombat.equals(InfosContextuelles.TypesCombats.Standard)) {
                    if(joueurEstDeplace) {
                        infosCombat = GestionnaireCombat.calculerInfosContextuellesCombat(moteurDeJeu.getVersionMoteur(), autreJoueur, joueurDeplacement, autreJoueur.getDernierDeplacement().isEstBenefique(), true, joueurDeplacement, typeCombat, stickyPartie);
                    } else {
                        infosCombat = GestionnaireCombat.calculerInfosContextuellesCombat(moteurDeJeu.getVersionMoteur(), joueurDeplacement, autreJoueur, true, true, joueurDeplacement, typeCombat, stickyPartie);
                    }
                } else if(joueurEstDeplace && autreJoueur.getDernierDeplacement().isEstBenefique()) {
                    infosCombat = GestionnaireCombat.calculerInfosContextuellesCombat(moteurDeJeu.getVersionMoteur(), autreJoueur, joueurDeplacement, true, true, joueurDeplacement, typeCombat, stickyPartie);
                }

                if (infosCombat != null) {
                    resultatJeu.addInfosContextuelles(infosCombat);
                }
            }
        }
    }

    /**
     * For the first trap on the falling player's cell that this player does not ignore, it adds
     * three kinds of result: a PiegeADoubleDetente summary with the Klaxon count and a 1 or 0
     * big-shock flag, the trap details computed with the reveal rule, and the infos for obstacles
     * on that cell that can hold another obstacle. Without such a trap it adds nothing.
     */
    public void ajouterInfosContextuellesDoubleDetenteSiBouclier(ResultatStepJeu resultatJeu, Joueur joueurDepuisOuOnChuteTrou) {
        for(CaseObstacle caseObstacle : gestionnaireObstacles.getCasesObstacleNonDetruitNonIgnoresParJoueurSurPoint(joueurDepuisOuOnChuteTrou, joueurDepuisOuOnChuteTrou.getPositionSurPlateau())) {
            if(!caseObstacle.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Piege)) {
                continue;
            }
            long nbKlaxons = joueurDepuisOuOnChuteTrou.compterObjet(stickyPartie, Objet.TypeObjet.Klaxon, true);
            long peutSubirGrosChoc = joueurDepuisOuOnChuteTrou.getPersonnage().peutSubirGrosChoc(moteurDeJeu.getVersionMoteur()) ? 1L : 0L;

            resultatJeu.addInfosContextuelles(new InfosContextuelles(stickyPartie.getId(), InfosContextuelles.TypeInformationsContextuelle.PiegeADoubleDetente, Arrays.asList(nbKlaxons, peutSubirGrosChoc)));
            // avecDevoilement true makes the shield flag require at least two Klaxons.
            resultatJeu.addInfosContextuelles(calculerInfosContextuellesPiegeSurCase(joueurDepuisOuOnChuteTrou.getPositionSurPlateau(), joueurDepuisOuOnChuteTrou, true));
            // Infos des autres obstacles présents sur la case du piège
            for(CaseObstacle caseObstacleEnSortie : gestionnaireObstacles.getCasesObstacleNonDetruitNonIgnoresParJoueurSurPoint(joueurDepuisOuOnChuteTrou, joueurDepuisOuOnChuteTrou.getPositionSurPlateau())) {
                // Only obstacle types that can share a cell with the trap are reported; the
                // player-specific lookup may return null for types it does not match.
                if(caseObstacleEnSortie.getTypeObstacle().isPeutContenirUnAutreObstacle()) {
                    resultatJeu.addInfosContextuelles(calculerInfosContextuellesJoueurSurCaseObstacle(caseObstacleEnSortie.getTypeObstacle().getNomObstacle(), joueurDepuisOuOnChuteTrou, joueurDepuisOuOnChuteTrou.getPositionSurPlateau()));
                }
            }
            // Only one trap is handled per call, even if several are on the cell.
            break;
        }
    }

    /**
     * Returns false when the cell already holds a trap or dropping entry whose flags at indexes 1,
     * 8 and 9 are all 0. It also returns false, when asked, if an infected neighbour has not yet
     * been suffered by this player, or if a Combat entry exists. A shortcut, hole or ice on the
     * cell always makes it false.
     */
    private boolean caseEstNeutrePourJoueur(Joueur joueurDeplacement, CaseSelectionnableInformations caseInfos, boolean verifierInfection, boolean verifierCombat) {
        boolean resultat = true;

        for(InfosContextuelles infosContextuelles : caseInfos.getListeInfosContextuelles()) {
            if(infosContextuelles.getTypeInformations().equals(InfosContextuelles.TypeInformationsContextuelle.DetailsPiegeOuCrotte)) {
                // The values are cast to Long, so these entries must store boxed longs at indexes
                // 0, 1, 8 and 9.
                boolean estUnPiege = ((Long)infosContextuelles.getListeInformations().get(0)) == 1;
                boolean possedeBouclier = ((Long)infosContextuelles.getListeInformations().get(9)) == 1;
                boolean joueurPeutSubirChoc = ((Long)infosContextuelles.getListeInformations().get(1)) == 1;
                boolean joueurPeutPasserAu2Pas = ((Long)infosContextuelles.getListeInformations().get(8)) == 1;
                // Example: 0 at index 1, 0 at index 9 and 0 at index 8 make the cell non-neutral.
                // Any one of them at 1 keeps it neutral.
                if (!joueurPeutSubirChoc && !possedeBouclier && !joueurPeutPasserAu2Pas) {
                    // Aucune de ces informations n'est positive : la case n'est pas neutre
                    resultat = false;
                    break;
                }
            }
        }

        if(resultat && verifierInfection) {
            // Characters with the Infecte rule skip the infection test entirely.
            if(!joueurDeplacement.getPersonnage().getListeReglesSpeciales(moteurDeJeu.getVersionMoteur()).contains(ReglesSpeciales.Infecte)) {
                List<CaseObstacle> listeObstaclesAInfection = gestionnaireObstacles.getCasesObstacleNonDetruitNonIgnoresACoteDeLaCase(caseInfos.getCoordonneesCase(), joueurDeplacement);
                for (CaseObstacle obstacle : listeObstaclesAInfection) {
                    // An infected obstacle already suffered by this player no longer blocks the
                    // cell.
                    if (obstacle.isEstInfecte() && !joueurDeplacement.caseObstacleDejaSubie(obstacle)) {
                        resultat = false;
                        break;
                    }
                }
            }
        }

        if(resultat) {
            // These obstacles move the player on, so previews computed for this cell would not
            // apply.
            if(gestionnaireObstacles.caseContientRaccourci(caseInfos.getCoordonneesCase()) || gestionnaireObstacles.caseContientTrou(caseInfos.getCoordonneesCase()) ||gestionnaireObstacles.caseContientVerglas(caseInfos.getCoordonneesCase())) {
                resultat = false;
            }
        }

        if(resultat && verifierCombat) {
            // Any Combat entry blocks the cell. Only callers that pass verifierCombat get this
            // check, and they must run after the combat step.
            for(InfosContextuelles infosContextuelles : caseInfos.getListeInfosContextuelles()) {
                if(infosContextuelles.getTypeInformations().equals(InfosContextuelles.TypeInformationsContextuelle.Combat)) {
                    resultat = false;
                    break;
                }
            }
        }
        return resultat;
    }
}
