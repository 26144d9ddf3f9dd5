/*
 * Runs one player's use of one item at a time, from the start request to its effect on players and
 * obstacles, and reports each step to the graphics engine as a ResultatStepJeu.
 * demarrerUtilisationObjet records the item and its user. It then either finishes at once or asks
 * for something: dice (engine V49 and older), a cell, or a path. It also sets on StickyMoteur the
 * reason it is waiting for. The matching callback then applies the effect: surResultatDes,
 * surCaseSelectionnee, surFinAnimationObjet (once setCheminSelectionne has supplied the path), or
 * surFinAnimationChoc. The item, user, selected path and champi range are kept in fields between
 * these calls, and the item, path and range are mirrored on StickyMoteur. A use ends in
 * terminerLUtilisationDeLObjet, while calculerCasesSelecionnablesPourObjet reuses the same target
 * searches to list cells without starting a use.
 */
package com.alvabex.fantasyracing.moteurdejeu.gestionnaires;

import android.content.Context;

import androidx.core.util.Pair;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.interfacesMoteurs.chocs.TypeAnimationChoc;
import com.alvabex.fantasyracing.interfacesMoteurs.des.TypeDes;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseCadeau;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseObstacle;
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
import com.alvabex.fantasyracing.interfacesMoteurs.selectionChemin.contraintes.ContrainteBloqueParRocher;
import com.alvabex.fantasyracing.interfacesMoteurs.selectionChemin.contraintes.ContrainteDevantPersonnage;
import com.alvabex.fantasyracing.interfacesMoteurs.selectionChemin.contraintes.ContrainteLigneDroite;
import com.alvabex.fantasyracing.interfacesMoteurs.selectionChemin.contraintes.ContraintePorteeMaximale;
import com.alvabex.fantasyracing.interfacesMoteurs.selectionChemin.contraintes.ContrainteRetourSurLigne;
import com.alvabex.fantasyracing.interfacesMoteurs.selectionChemin.contraintes.ContrainteSelectionUnique;
import com.alvabex.fantasyracing.interfacesMoteurs.selectionChemin.contraintes.ContrainteXCiblesMax;
import com.alvabex.fantasyracing.interfacesMoteurs.selectionChemin.contraintes.interfaces.ContrainteChemin;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.moteurdejeu.StickyMoteur;
import com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques.DeplacementProvoque;
import com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques.TypesDeplacementsProvoques;
import com.alvabex.fantasyracing.moteurdejeu.utils.UtilitaireMouvements;
import com.alvabex.fantasyracing.moteurgraphique.lanceurdes.ResultatDe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds at most one item use at a time: objetEnCoursDUtilisation stays set from
 * demarrerUtilisationObjet until terminerLUtilisationDeLObjet, and a second start in between
 * throws. The board size is read once from StickyMoteur when the object is built. Every
 * wrap-around computation below (distances, addX/addY bounds, the teleport direction test) uses
 * those two stored values, so a board resized later would not be seen here.
 */
public final class GestionnaireUtilisationObjet
{
    /**
     * Necessaire pour obtenir les ressources
     */
    private final Context context;

    /**
     * Reference vers la liste des joueurs de la partie (idealement, celle du Sticky)
     */
    private final List<Joueur> listeJoueurs;

    /**
     * Reference vers le Sticky (pour les callbacks, etc)
     */
    private final StickyMoteur stickyMoteur;

    /**
     * Necessaire pour tout ce qui concerne les obstacles
     */
    private final GestionnaireObstacles gestionnaireObstacles;

    /**
     * Nombre de colonnes dans le plateau de jeu
     */
    private final int nbColonnes;

    /**
     * Nombre de lignes dans le plateau de jeu
     */
    private final int nbLignes;

    /**
     * Type de l'objet courant
     */
    protected Objet.TypeObjet objetEnCoursDUtilisation = null;

    /**
     * Joueur en cours d'utilisation de l'objet (NULL si aucun objet en cours d'utilisation)
     */
    protected Joueur joueurUtilisantObjet = null;

    /**
     * Simple stockage du chemin sélectionné par le joueur : utile pour la décomposition en plusieurs mouvements au fur et à mesure du choix du chemin
     */
    private List<SPoint> cheminSelectionne = null;

    /**
     * Portée du champignon en cours d'utilisation
     * Est mis à jour après le calcul des cases atteignables (car initialement portée max possible est utilisée pour le calcul des cases sélectionnables)
     */
    private int porteeMaximaleUtilisationChampi = -1;

    /**
     * Localized texts for a player hit by the lightning: this one for a move of exactly one cell,
     * the next one for a move of several cells with the count as a format argument. Both fields
     * are static and are loaded together by init only while this one is still null. The first
     * instance's Context therefore provides the texts for every later instance, whatever Context
     * those are given.
     */
    static String detailsJoueurImpacteEclair1Case = null;
    static String detailsJoueurImpacteEclairXCases = null;

    /**
     * Builds a handler with no item in use. stickyMoteur must already know the board size, because
     * nbColonnes and nbLignes are copied from it here and never refreshed.
     */
    public GestionnaireUtilisationObjet(Context context,
                                        List<Joueur> listeJoueurs,
                                        StickyMoteur stickyMoteur,
                                        GestionnaireObstacles gestionnaireObstacles)
    {
        this.context = context;
        this.listeJoueurs = listeJoueurs;
        this.stickyMoteur = stickyMoteur;
        this.nbColonnes = stickyMoteur.getNbColonnes();
        this.nbLignes = stickyMoteur.getNbLignes();
        this.gestionnaireObstacles = gestionnaireObstacles;
        init();
    }

    /**
     * Builds a handler that resumes a use already in progress from the given item, selected path,
     * champi range and user, so the next callback can continue the flow. This covers the dice,
     * cell, path or shock callback. Only the local fields are set: nothing is pushed to
     * StickyMoteur here, so its mirrors of the item, path and range must already match these
     * values.
     */
    public GestionnaireUtilisationObjet(Context context,
                                        List<Joueur> listeJoueurs,
                                        StickyMoteur stickyMoteur,
                                        GestionnaireObstacles gestionnaireObstacles,
                                        Objet.TypeObjet objetEnCours,
                                        List<SPoint> cheminSelectionne,
                                        int porteeMaxi,
                                        Joueur joueurUtilisantObjet)
    {
        this.objetEnCoursDUtilisation = objetEnCours;
        this.cheminSelectionne = cheminSelectionne;
        this.porteeMaximaleUtilisationChampi = porteeMaxi;
        this.joueurUtilisantObjet = joueurUtilisantObjet;
        this.context = context;
        this.listeJoueurs = listeJoueurs;
        this.stickyMoteur = stickyMoteur;
        this.nbColonnes = stickyMoteur.getNbColonnes();
        this.nbLignes = stickyMoteur.getNbLignes();
        this.gestionnaireObstacles = gestionnaireObstacles;
        init();
    }

    /**
     * Fills the static lightning texts from the resources on first use only. The format
     * placeholders are filled later by String.format in demarrerUtilisationEclair, with the player
     * name and, for the several-cell text, the range.
     */
    private void init()
    {
        if (detailsJoueurImpacteEclair1Case == null)
        {
            detailsJoueurImpacteEclair1Case = context.getResources().getString(R.string.partie_en_cours_utilisation_eclair_details_impact_joueur_1_case);
            detailsJoueurImpacteEclairXCases = context.getResources().getString(R.string.partie_en_cours_utilisation_eclair_details_impact_joueur_X_cases);
        }
    }

    /**
     * Entry point of a use. It stores the user, marks the item as in use locally and on
     * StickyMoteur, and dispatches to the start helper for that item. The returned step holds the
     * log lines and any request (dice, cell or path selection). The wait reason each helper sets
     * on StickyMoteur tells which callback comes next, or PasEnAttente when the use already ended
     * inside the helper.
     */
    public ResultatStepJeu demarrerUtilisationObjet(Joueur joueurUtilisantObjet,
                                                    Objet.TypeObjet nouvelObjet)
    {
        // The start helpers and everything they call read the user from this field rather than
        // from a parameter, so it is set first.
        this.joueurUtilisantObjet = joueurUtilisantObjet;
        ResultatStepJeu resultatStepJeu = null;
        // Only one use at a time: starting a new item before terminerLUtilisationDeLObjet has
        // cleared the previous one is a programming error and throws, naming both items.
        if (objetEnCoursDUtilisation != null)
            throw new RuntimeException("demarrerUtilisationObjet() alors qu'un objet est déjà en utilisation : " + objetEnCoursDUtilisation + " (nouvelle demande : " + nouvelObjet + ")");
        objetEnCoursDUtilisation = nouvelObjet;
        // StickyMoteur keeps its own copy of the item in use; terminerLUtilisationDeLObjet sets it
        // back to null at the end of the use.
        stickyMoteur.objetEnCoursDUtilisationParJoueur(nouvelObjet);
        switch (objetEnCoursDUtilisation)
        {
            // Trap and dropping share one flow. The item type stays in objetEnCoursDUtilisation,
            // and the helpers branch on it for the messages and for the kind of obstacle placed in
            // impactPiegeOuCrotte.
            case Piege :
            case Crotte :
                resultatStepJeu = demarrerUtilisationPiegeOuCrotte();
                break;
            case CarapaceVerte :
                resultatStepJeu = demarrerUtilisationCarapaceVerte();
                break;
            case CarapaceRouge :
                resultatStepJeu = demarrerUtilisationCarapaceRouge();
                break;
            case CarapaceBleue :
                resultatStepJeu = demarrerUtilisationCarapaceBleue();
                break;
            // Both champi types share one flow and differ by their range and by the texts chosen
            // from objetEnCoursDUtilisation.
            case Champi :
            case ChampiDore :
                resultatStepJeu = demarrerUtilisationChampi();
                break;
            case Eclair :
                resultatStepJeu = demarrerUtilisationEclair();
                break;
            case BaguetteDeTeleportation :
                resultatStepJeu = demarrerUtilisationBaguetteTp();
                break;
            case BaguetteDeFeu :
                resultatStepJeu = demarrerUtilisationBaguetteDeFeu();
                break;
            case EtoileDeLancer :
                resultatStepJeu = demarrerUtilisationEtoileDeLancer();
                break;
            // The five blood chalice items share one handler and differ only by the level passed,
            // from 1 to 5. Like the potion, they finish in this single call, with no selection or
            // dice.
            case CaliceDeSangNiv1 :
                resultatStepJeu = utiliserCaliceDeSang(1);
                break;
            case CaliceDeSangNiv2 :
                resultatStepJeu = utiliserCaliceDeSang(2);
                break;
            case CaliceDeSangNiv3 :
                resultatStepJeu = utiliserCaliceDeSang(3);
                break;
            case CaliceDeSangNiv4 :
                resultatStepJeu = utiliserCaliceDeSang(4);
                break;
            case CaliceDeSangNiv5 :
                resultatStepJeu = utiliserCaliceDeSang(5);
                break;
            case PotionDeRechargeMagique :
                resultatStepJeu = utiliserPotionDeRechargeMagique();
                break;
        }
        return resultatStepJeu;
    }

    /**
     * Ends in one step with no selection or dice. For each wand the character carries through a
     * special rule (fire wand, teleport wand), if the player no longer holds one, it gives a new
     * wand back and resets that wand's last-use turn. The log gets the start message, then one
     * extra line: both wands, fire only, or teleport only. If nothing was given back, only the
     * start message is logged.
     */
    private ResultatStepJeu utiliserPotionDeRechargeMagique()
    {
        ResultatStepJeu crs = new ResultatStepJeu();
        crs.infosALogguer = new ArrayList<>();
        String str;

        // Message de départ
        str = context.getResources().getString(this.joueurUtilisantObjet.ressourceSelonSexe(R.string.partie_en_cours_utilisation_potion_de_recharge_m, R.string.partie_en_cours_utilisation_potion_de_recharge_f));
        crs.infosALogguer.add(str);

        boolean rechargeBagFeu = false;
        boolean rechargeBagTp = false;
        // On recharge les baguettes que le personnage porte par défaut, si le joueur ne les possède plus
        if (joueurUtilisantObjet.getPersonnage().getListeReglesSpeciales(joueurUtilisantObjet.getVersionMoteur()).contains(ReglesSpeciales.PorteurDeBaguetteDeFeu) && (!this.stickyMoteur.joueurPossedeObjet(this.joueurUtilisantObjet, Objet.TypeObjet.BaguetteDeFeu, false)))
        {
            // Reached only when the character rule is present and joueurPossedeObjet reports that
            // the player lacks the wand, so a player who still holds it gets nothing. The false
            // argument is passed to joueurPossedeObjet as is.
            rechargeBagFeu = true;
            joueurUtilisantObjet.ajouterObjet(new Objet(Objet.TypeObjet.BaguetteDeFeu, joueurUtilisantObjet));
            // Reset du tour de dernière utilisation obligatoire
            joueurUtilisantObjet.resetTourDerniereUtilisationObjet(Objet.TypeObjet.BaguetteDeFeu);
        }

        // Same test and refill as the fire wand, for the teleport wand. Both can apply in one use,
        // which the message choice below relies on.
        if (joueurUtilisantObjet.getPersonnage().getListeReglesSpeciales(joueurUtilisantObjet.getVersionMoteur()).contains(ReglesSpeciales.PorteurDeBaguetteDeTp) && (!this.stickyMoteur.joueurPossedeObjet(this.joueurUtilisantObjet, Objet.TypeObjet.BaguetteDeTeleportation, false)))
        {
            rechargeBagTp = true;
            joueurUtilisantObjet.ajouterObjet(new Objet(Objet.TypeObjet.BaguetteDeTeleportation, joueurUtilisantObjet));
            // Reset du tour de dernière utilisation obligatoire
            joueurUtilisantObjet.resetTourDerniereUtilisationObjet(Objet.TypeObjet.BaguetteDeTeleportation);
        }
        // The two flags are only set by the blocks above. When neither wand was given back, no
        // branch matches and no second line is logged.
        if (rechargeBagFeu && rechargeBagTp)
        {
            str = context.getResources().getString(this.joueurUtilisantObjet.ressourceSelonSexe(R.string.partie_en_cours_utilisation_potion_de_recharge_toutes_bag_m, R.string.partie_en_cours_utilisation_potion_de_recharge_toutes_bag_f));
            crs.infosALogguer.add(str);
        }
        else if (rechargeBagFeu)
        {
            str = context.getResources().getString(this.joueurUtilisantObjet.ressourceSelonSexe(R.string.partie_en_cours_utilisation_potion_de_recharge_bag_feu_m, R.string.partie_en_cours_utilisation_potion_de_recharge_bag_feu_f));
            crs.infosALogguer.add(str);
        }
        else if (rechargeBagTp)
        {
            str = context.getResources().getString(this.joueurUtilisantObjet.ressourceSelonSexe(R.string.partie_en_cours_utilisation_potion_de_recharge_bag_tp_m, R.string.partie_en_cours_utilisation_potion_de_recharge_bag_tp_f));
            crs.infosALogguer.add(str);
        }

        // The use ends before returning and the wait reason is cleared, because the graphics
        // engine has nothing to send back for this item.
        terminerLUtilisationDeLObjet();
        stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.PasEnAttente);
        return crs;
    }

    /**
     * Unlocks the given level for the user and queues that player for saving through
     * DonneesASauvegarder before building the log. It then logs a general line and a level line,
     * and ends the use at once with no wait.
     */
    private ResultatStepJeu utiliserCaliceDeSang(int niveauCaliceDeSang)
    {
        ResultatStepJeu crs = new ResultatStepJeu();

        // Logique de l'utilisation du calice de sang
        this.joueurUtilisantObjet.debloquerNiveauCaliceDeSang(niveauCaliceDeSang);
        // On sauvegarde le nouveau joueur dans sa partie en cours
        DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(this.joueurUtilisantObjet);

        // Message d'info du calice de sang
        crs.infosALogguer = new ArrayList<>();
        String str;
        str = context.getResources().getString(this.joueurUtilisantObjet.ressourceSelonSexe(R.string.partie_en_cours_utilisation_calice_de_sang_m, R.string.partie_en_cours_utilisation_calice_de_sang_f));
        crs.infosALogguer.add(str);
        // Callers pass 1 to 5. For any other value, str still holds the general message when it is
        // added the second time.
        switch (niveauCaliceDeSang)
        {
            case 1 :
                str = context.getResources().getString(this.joueurUtilisantObjet.ressourceSelonSexe(R.string.partie_en_cours_utilisation_calice_de_sang_niv_1_m, R.string.partie_en_cours_utilisation_calice_de_sang_niv_1_m));
                break;
            case 2 :
                str = context.getResources().getString(this.joueurUtilisantObjet.ressourceSelonSexe(R.string.partie_en_cours_utilisation_calice_de_sang_niv_2_m, R.string.partie_en_cours_utilisation_calice_de_sang_niv_2_m));
                break;
            case 3 :
                str = context.getResources().getString(this.joueurUtilisantObjet.ressourceSelonSexe(R.string.partie_en_cours_utilisation_calice_de_sang_niv_3_m, R.string.partie_en_cours_utilisation_calice_de_sang_niv_3_m));
                break;
            case 4 :
                str = context.getResources().getString(this.joueurUtilisantObjet.ressourceSelonSexe(R.string.partie_en_cours_utilisation_calice_de_sang_niv_4_m, R.string.partie_en_cours_utilisation_calice_de_sang_niv_4_m));
                break;
            case 5 :
                str = context.getResources().getString(this.joueurUtilisantObjet.ressourceSelonSexe(R.string.partie_en_cours_utilisation_calice_de_sang_niv_5_m, R.string.partie_en_cours_utilisation_calice_de_sang_niv_5_m));
                break;
        }
        crs.infosALogguer.add(str);

        terminerLUtilisationDeLObjet();
        stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.PasEnAttente);
        return crs;
    }

    /**
     * Callback for the dice asked for by the start helpers, on engine V49 and older. Only the
     * rolling items are routed. resultats must contain the die type the item asked for, two
     * results each: D3 for the green shell, champi and lightning, D6 for the red shell, D10 for
     * the blue shell. The handlers read those lists directly by index or by iteration.
     */
    public ResultatStepJeu surResultatDes(Map<TypeDes, List<ResultatDe>> resultats)
    {
        ResultatStepJeu resultatStepJeu = null;
        switch (objetEnCoursDUtilisation)
        {
            case CarapaceVerte :
                resultatStepJeu = traiterResultatsDesCarapaceVerte(resultats);
                break;
            case CarapaceRouge :
                resultatStepJeu = traiterResultatsDesCarapaceRouge(resultats);
                break;
            case CarapaceBleue :
                resultatStepJeu = traiterResultatsDesCarapaceBleue(resultats);
                break;
            case Champi :
            case ChampiDore :
                // After this call, porteeMaximaleUtilisationChampi no longer holds the rolled
                // range but the farthest cell actually reached (traiterResultatsDesChampi
                // overwrites it). That reached distance is what StickyMoteur receives on the next
                // line, so the update must follow the handler, not precede it.
                resultatStepJeu = traiterResultatsDesChampi(resultats);
                // Pour simplifier l'affichage dans le moteur graphique, on y fait suivre la portee max possible
                stickyMoteur.setPorteeObjetEnCoursDUtilisation(porteeMaximaleUtilisationChampi);
                break;
            case Eclair :
                resultatStepJeu = traiterResultatsDesEclair(resultats);
                break;
        }
        return resultatStepJeu;
    }

    /**
     * Adds caseAVerifier to eligibles when a trap or dropping may be placed there. The cell is
     * refused as soon as one non-destroyed obstacle on it is neither both reachable and crossable,
     * nor itself a trap or dropping. Existing traps and droppings therefore never block a new one.
     * Example: a cell holding only a Crotte passes the obstacle test, while a cell with an
     * obstacle that is reachable but not crossable fails it.
     */
    public void testerCasePourPosePiegeOuCrotte(SPoint caseAVerifier,
                                                ArrayList<CaseSelectionnableInformations> eligibles
    )
    {
        boolean unObstacleNonDetruitATesterIterationsEnCours = false;
        for (CaseObstacle o : this.gestionnaireObstacles.getCasesObstacleNonDetruitSurPoint(caseAVerifier))
        {
            if (
                    ((o.getTypeObstacle().isEstAtteignable()) && (o.getTypeObstacle().isEstFranchissable()))
                            ||
                            (o.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Crotte))
                            ||
                            (o.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Piege))
            )
                continue;
            else
            {
                unObstacleNonDetruitATesterIterationsEnCours = true;
                break;
            }
        }
        // The occupant test runs only when no blocking obstacle was found. The obstacle loop stops
        // at the first blocking obstacle, so later obstacles on the same cell are not examined.
        if (!unObstacleNonDetruitATesterIterationsEnCours)
        {
            // Case valide si elle est libre, si le joueur qui s'y trouve a déjà joué, ou en V2 et avant
            Joueur joueurSurCase = this.stickyMoteur.getJoueurSurCase(caseAVerifier);
            // Example: from engine V3, a cell held by a player who has not yet played this round
            // is refused. On V2 and older, any occupant is accepted. An empty cell is always
            // accepted once the obstacle test passed.
            if ((joueurSurCase == null) || (joueurSurCase.isaDejaJoue())
                    || (this.stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V2.getId()))
                eligibles.add(new CaseSelectionnableInformations(stickyMoteur.getStickyPartieId(), caseAVerifier));
        }
    }

    /**
     * Logs the start message, then asks the user to pick one of the cells found by
     * trouverCasesEligiblesPourPiege, and waits for surCaseSelectionnee. With no eligible cell,
     * the item is logged as wasted and the use ends at once with no wait. Only the trap start
     * message takes the player's name; the dropping start text is used as is.
     */
    private ResultatStepJeu demarrerUtilisationPiegeOuCrotte()
    {
        ResultatStepJeu crs = new ResultatStepJeu();
        crs.infosALogguer = new ArrayList<>();
        String str;
        // Message de départ
        if (objetEnCoursDUtilisation.equals(Objet.TypeObjet.Piege))
            str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_banane), joueurUtilisantObjet.getNom());
        else
            str = context.getResources().getString(R.string.partie_en_cours_utilisation_crotte_debut);
        crs.infosALogguer.add(str);

        // The same search feeds calculerCasesSelecionnablesPourPiege, so both list the same cells
        // for the same board.
        List<CaseSelectionnableInformations> eligibles = trouverCasesEligiblesPourPiege();

        // A non-empty list means a selection request is sent and the use stays open;
        // impactPiegeOuCrotte later places the obstacle on the chosen cell.
        if (eligibles.size() > 0)
        {
            crs.demanderSelectionCases(eligibles, this.joueurUtilisantObjet.getId());
            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_UtilisationObjet);
        }
        else
        {
            if (objetEnCoursDUtilisation.equals(Objet.TypeObjet.Piege))
                str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_banane_gaspillage),
                        joueurUtilisantObjet.getNom());
            else
                str = String.format(context.getResources().getString(R.string.partie_en_cours_gaspillage_crotte), joueurUtilisantObjet.getNom());
            crs.infosALogguer.add(str);
            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.PasEnAttente);
            terminerLUtilisationDeLObjet();
        }

        return crs;
    }

    // 'Envoie' l'éclair sur la cible donnée et renvoie la portée de l'éclair
    private int impactEclairSurJoueur(Joueur joueur,
                                      ResultatStepJeu crs // null pour seulement calculer la portée, sans impacter le joueur
    )
    {
        // The range grows by one cell for each full 3 points the target is ahead of the user,
        // starting at 1 and clamped to 0..6. Example: target 10, user 3: 7 / 3 = 2.33, floor 2,
        // range 3. Target 30, user 0: 10 + 1, capped to 6. The float division with Math.floor
        // rounds negative gaps down. Target 4, user 5 gives -0.33, floor -1, range 0; integer
        // division would have given 0 and range 1.
        int pls = (int) Math.floor(((float) (joueur.getScore() - this.joueurUtilisantObjet.getScore())) / 3f);
        int portee = Math.max(Math.min(pls + 1, 6), 0);
        // With crs null, only the range is computed. trouverJoueursImpactesParEclair and
        // surFinAnimationChoc call it that way, and only demarrerUtilisationEclair passes a step
        // so that the hit is applied.
        if (crs != null)
        {
            // On ajoute le mouvement provoqué ou on met le joueur en attente de choc selon la version
            if (stickyMoteur.getVersionMoteur() < VersionsMoteurDeJeu.VersionsMoteur.V58.getId())
            {
                // Before V58, the provoked move is queued at once, at the end of the target's
                // list, with the computed range. From V58, the player is only put in the
                // waiting-for-shock list here. The move is created later in surFinAnimationChoc
                // from the ids the graphics engine returns, with the range computed again at that
                // time.
                DeplacementProvoque deplacementProvoque = new DeplacementProvoque(TypesDeplacementsProvoques.Eclair, joueur.getPersonnage(),
                        stickyMoteur.getVersionMoteur(), portee, this.joueurUtilisantObjet.getId());
                stickyMoteur.ajouterDeplacementProvoqueEnFinDeListe(deplacementProvoque, joueur);
            }
            else
            {
                stickyMoteur.ajouterJoueurEnAttenteDeChoc(joueur);
            }
            // In both engine branches the step gets a Foudroiement animation on the target's
            // current cell.
            crs.ajouterChocSurCaseEtJoueur(TypeAnimationChoc.Foudroiement, joueur.getPositionSurPlateau(), joueur.getId(), true);
        }
        return portee;
    }

    /**
     * Up to V49, the lightning asks for two D3 and is finished by traiterResultatsDesEclair. From
     * V50, targets and ranges come from the scores alone. Each hit player is impacted here and
     * described in the log, with one text for no target, one for a single target, and one listing
     * all targets with their ranges. Before V58 the use ends here; from V58 it waits for the shock
     * animations.
     */
    private ResultatStepJeu demarrerUtilisationEclair()
    {
        ResultatStepJeu crs = new ResultatStepJeu();
        crs.infosALogguer = new ArrayList<>();
        String str;

        // Message de départ
        str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_eclair), joueurUtilisantObjet.getNom());
        crs.infosALogguer.add(str);
        if (stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V49.getId())
        {
            // On demande le lancer des dés
            HashMap<TypeDes, Integer> des = new HashMap<>();
            // Two D3 dice; surResultatDes routes their results to traiterResultatsDesEclair.
            des.put(TypeDes.D3, 2);
            stickyMoteur.ajouterLancerDeDesAResultatStepJeu(des, this.joueurUtilisantObjet, crs);
            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_UtilisationObjet);
        }
        else
        {
            // Un bon vieux calcul avant qu'on affiche l'anim sur le moteur graphique
            List<Pair<Joueur, Integer>> joueursImpactes = trouverJoueursImpactesParEclair();

            // The count is taken before the loop and decides which summary text is used below.
            int nombreImpactes = joueursImpactes.size();
            StringBuilder detailsImpactes = new StringBuilder();
            // Each pair already holds the range computed by a dry run of impactEclairSurJoueur.
            // The call inside the loop computes it again while applying the hit, with the same
            // scores, and the log uses the stored value. A range of exactly 1 uses the one-cell
            // detail text; any other range, 0 included, uses the text with the number.
            for (Pair<Joueur, Integer> joueurImpacte : joueursImpactes)
            {
                // On impacte le(s) joueur(s) via l'éclair
                impactEclairSurJoueur(joueurImpacte.first, crs);
                // Et on note les détails de l'impact
                if (joueurImpacte.second == 1)
                    detailsImpactes.append(String.format(detailsJoueurImpacteEclair1Case, joueurImpacte.first.getNom())).append(", ");
                else
                    detailsImpactes.append(String.format(detailsJoueurImpacteEclairXCases, joueurImpacte.first.getNom(), joueurImpacte.second)).append(", ");
            }


            // No target: the text names the user. One target: the text is gendered for that target
            // and takes its name and range. Several targets: the whole details list is inserted
            // into one text.
            if (nombreImpactes == 0)
            {
                int id = this.joueurUtilisantObjet.ressourceSelonSexe(R.string.partie_en_cours_utilisation_eclair_portee_0_cible_m, R.string.partie_en_cours_utilisation_eclair_portee_0_cible_f);
                str = String.format(context.getResources().getString(id), joueurUtilisantObjet.getNom());
            }
            else if (nombreImpactes == 1)
            {
                int id = joueursImpactes.get(0).first.ressourceSelonSexe(R.string.partie_en_cours_utilisation_eclair_portee_1_cible_m, R.string.partie_en_cours_utilisation_eclair_portee_1_cible_f);
                str = String.format(context.getResources().getString(id), joueursImpactes.get(0).first.getNom(),
                        joueursImpactes.get(0).second);
            }
            else
            {
                str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_eclair_portee_X_cibles), detailsImpactes);
            }


            crs.infosALogguer.add(str);

            // Before V58, the moves are already queued by impactEclairSurJoueur, so nothing more
            // is expected and the use ends here.
            if (stickyMoteur.getVersionMoteur() < VersionsMoteurDeJeu.VersionsMoteur.V58.getId())
            {
                stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.PasEnAttente);
                terminerLUtilisationDeLObjet();
            }
            else
            {
                // Le sticky Moteur graphique nous dira quand les animations de chocs ont été calculées (=> Pas terminer objet tout de suite)
                stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.FinAnimationChoc);
            }
        }

        return crs;
    }

    /**
     * Asks for a path from the user's position among the cells found by
     * calculerCasesSelecionnablesPourBaguetteDeFeu, and waits for the path result. The constraints
     * sent with the request are: the item's range for this character and engine version, a
     * ContrainteXCiblesMax built with 2, and ContrainteDevantPersonnage. With no candidate cell, a
     * no-target line is logged and the use ends at once.
     */
    private ResultatStepJeu demarrerUtilisationBaguetteDeFeu()
    {
        ResultatStepJeu crs = new ResultatStepJeu();
        // The range is read again here although the search computes the same value, because it is
        // also needed for the range constraint and for the message.
        int porteeVoulue = Objet.TypeObjet.BaguetteDeFeu.getPortee(joueurUtilisantObjet.getPersonnage(), stickyMoteur.getVersionMoteur());
        List<SPoint> eligibles = calculerCasesSelecionnablesPourBaguetteDeFeu();

        if (eligibles.size() > 0)
        {
            crs.demanderSelectionChemin(joueurUtilisantObjet.getPositionSurPlateau(), eligibles, joueurUtilisantObjet.getId());
            ArrayList<ContrainteChemin> contraintes = new ArrayList<>();
            ContraintePorteeMaximale contrainteP = new ContraintePorteeMaximale((short) porteeVoulue);
            ContrainteXCiblesMax contrainteXcibles = new ContrainteXCiblesMax((short) 2);
            ContrainteDevantPersonnage devantPersonnage = new ContrainteDevantPersonnage();
            contraintes.add(contrainteP);
            contraintes.add(contrainteXcibles);
            contraintes.add(devantPersonnage);
            crs.listeContraintesChemin = contraintes;
            crs.infosALogguer = new ArrayList<>();
            String str = String.format(context.getResources().getString(this.joueurUtilisantObjet.ressourceSelonSexe(
                    R.string.partie_en_cours_utilisation_bag_feu_m,
                    R.string.partie_en_cours_utilisation_bag_feu_f)), String.valueOf(porteeVoulue),
                    joueurUtilisantObjet.getNom());
            crs.infosALogguer.add(str);
            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionChemin_UtilisationObjet);
        }
        else
        {
            crs.infosALogguer = new ArrayList<>();
            String str = context.getResources().getString(R.string.partie_en_cours_utilisation_bag_feu_aucune_cible);
            crs.infosALogguer.add(str);
            terminerLUtilisationDeLObjet();
            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.PasEnAttente);
        }
        return crs;
    }

    /**
     * The star only targets players: the straight-ray search is called with false, so destructible
     * obstacles end a ray without being offered. The path must be a straight line, within range,
     * with a single selected cell, and is blocked by rocks with no engine version condition.
     * Unlike the fire wand, the start message is also logged when there is no target, followed by
     * the no-target line.
     */
    private ResultatStepJeu demarrerUtilisationEtoileDeLancer()
    {
        ResultatStepJeu crs = new ResultatStepJeu();
        int porteeVoulue = Objet.TypeObjet.EtoileDeLancer.getPortee(joueurUtilisantObjet.getPersonnage(), stickyMoteur.getVersionMoteur());
        List<SPoint> eligibles = calculerCasesSelecionnablesPourEtoileDeLancer();

        if (eligibles.size() > 0)
        {
            crs.demanderSelectionChemin(joueurUtilisantObjet.getPositionSurPlateau(), eligibles, joueurUtilisantObjet.getId());
            ArrayList<ContrainteChemin> contraintes = new ArrayList<>();
            ContrainteLigneDroite contrainteLigneDroite = new ContrainteLigneDroite();
            ContraintePorteeMaximale contrainteP = new ContraintePorteeMaximale((short) porteeVoulue);
            ContrainteSelectionUnique contrainteSelectionUnique = new ContrainteSelectionUnique();

            // Only cells holding a Rocher are handed to ContrainteBloqueParRocher; other obstacles
            // are not part of this constraint.
            final List<SPoint> lstObstacle = this.gestionnaireObstacles.getListeCoordonneesCasesAvecObstacle(TypeObstacle.NomObstacle.Rocher);

            ContrainteBloqueParRocher bloqueParRocher = new ContrainteBloqueParRocher(lstObstacle);
            contraintes.add(contrainteLigneDroite);
            contraintes.add(contrainteP);
            contraintes.add(contrainteSelectionUnique);

            contraintes.add(bloqueParRocher);

            crs.listeContraintesChemin = contraintes;
            crs.infosALogguer = new ArrayList<>();
            String str = String.format(context.getResources().getString(this.joueurUtilisantObjet.ressourceSelonSexe(
                    R.string.partie_en_cours_utilisation_etoile_de_lancer_m,
                    R.string.partie_en_cours_utilisation_etoile_de_lancer_f)), String.valueOf(porteeVoulue),
                    joueurUtilisantObjet.getNom());
            crs.infosALogguer.add(str);
            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionChemin_UtilisationObjet);
        }
        else
        {
            crs.infosALogguer = new ArrayList<>();
            String str = String.format(context.getResources().getString(this.joueurUtilisantObjet.ressourceSelonSexe(
                    R.string.partie_en_cours_utilisation_etoile_de_lancer_m,
                    R.string.partie_en_cours_utilisation_etoile_de_lancer_f)), String.valueOf(porteeVoulue),
                    joueurUtilisantObjet.getNom());
            crs.infosALogguer.add(str);
            str = context.getResources().getString(R.string.partie_en_cours_utilisation_etoile_de_lancer_aucune_cible);
            crs.infosALogguer.add(str);
            terminerLUtilisationDeLObjet();
            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.PasEnAttente);
        }
        return crs;
    }

    /**
     * The user is marked as moving by item first, because impactChampi later reads the moving
     * player from StickyMoteur. Up to V49 it asks for two D3 and continues in
     * traiterResultatsDesChampi. From V50 the range comes from the item, and the reachable cells
     * are offered at once for surCaseSelectionnee.
     */
    private ResultatStepJeu demarrerUtilisationChampi()
    {
        ResultatStepJeu crs = new ResultatStepJeu();
        crs.infosALogguer = new ArrayList<>();
        String str;
        stickyMoteur.setJoueurEnDeplacement(this.joueurUtilisantObjet, TypesDeplacement.Objet);

        if (stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V49.getId())
        {
            // Message de départ
            int id;
            if (objetEnCoursDUtilisation == Objet.TypeObjet.Champi)
                id = this.joueurUtilisantObjet.ressourceSelonSexe(R.string.partie_en_cours_utilisation_champi_m, R.string.partie_en_cours_utilisation_champi_f);
            else
                id = this.joueurUtilisantObjet.ressourceSelonSexe(R.string.partie_en_cours_utilisation_champi_dore_m, R.string.partie_en_cours_utilisation_champi_dore_f);
            str = String.format(context.getResources().getString(id), joueurUtilisantObjet.getNom());
            crs.infosALogguer.add(str);

            HashMap<TypeDes, Integer> des = new HashMap<>();
            des.put(TypeDes.D3, 2);
            // Demande du lancer de dés
            stickyMoteur.ajouterLancerDeDesAResultatStepJeu(des, this.joueurUtilisantObjet, crs);
            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_UtilisationObjet);
        }
        else
        {
            // Le calcul des cases accessibles utilise la portée MAX, la portée réelle est ensuite conservée dans porteeMaximaleUtilisationChampi
            if (objetEnCoursDUtilisation == Objet.TypeObjet.Champi)
                porteeMaximaleUtilisationChampi = Objet.TypeObjet.Champi.getPortee(this.joueurUtilisantObjet.getPersonnage(), stickyMoteur.getVersionMoteur());
            else
                porteeMaximaleUtilisationChampi = Objet.TypeObjet.ChampiDore.getPortee(this.joueurUtilisantObjet.getPersonnage(), stickyMoteur.getVersionMoteur());
            // When nothing is reachable, the starting cell is offered as the only choice, with a
            // no-movement direction. The selection step still completes and the champi is logged
            // as wasted.
            boolean caseDeDepartAAjouter = false;
            SPoint depart = this.joueurUtilisantObjet.getPositionSurPlateau();
            DirectionMouvement dmV1 = new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement,
                    DirectionMouvementVertical.PasDeMouvement);
            TypeMouvement tm = TypeMouvement.DeplacementY;

            // trouverCasesEligiblesPourChampi walks up to porteeMaximaleUtilisationChampi, which
            // is why that field is set just above. Its result pairs the offered cells with the
            // farthest offered distance.
            Pair<List<CaseSelectionnableInformations>, Integer> arrivees = trouverCasesEligiblesPourChampi();
            List<CaseSelectionnableInformations> eligibles = arrivees.first;
            int portee = arrivees.second;
            if (eligibles.size() == 0)
            {
                eligibles.add(new CaseSelectionnableInformations(stickyMoteur.getStickyPartieId(), depart, depart, dmV1, tm));
                caseDeDepartAAjouter = true;
            }
            crs.demanderSelectionCases(eligibles, this.joueurUtilisantObjet.getId());

            // Example: a Champi of range 4 whose third cell fails the obstacle check and holds a
            // non-crossable obstacle stops there. The walk gives portee 2, which differs from 4,
            // so the modified-range text is chosen. If every cell up to 4 is offered, the plain
            // range text is used.
            if (!caseDeDepartAAjouter)
                if (objetEnCoursDUtilisation == Objet.TypeObjet.Champi)
                {
                    if (portee == porteeMaximaleUtilisationChampi)
                        str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_champi_portee), portee);
                    else
                        str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_champi_portee_modifiee), portee);
                }
                else
                {
                    if (portee == porteeMaximaleUtilisationChampi)
                        str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_champi_dore_portee), portee);
                    else
                        str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_champi_dore_portee_modifiee), portee);
                }
            else
            {
                if (objetEnCoursDUtilisation == Objet.TypeObjet.Champi)
                    str = context.getResources().getString(R.string.partie_en_cours_utilisation_champi_gaspille);
                else
                    str = context.getResources().getString(R.string.partie_en_cours_utilisation_champi_dore_gaspille);
            }
            // From here the field holds the distance actually reachable, 0 when wasted.
            // impactChampi compares the chosen move with it to pick its message, and the range
            // sent to StickyMoteur follows the same meaning.
            this.porteeMaximaleUtilisationChampi = portee;
            crs.infosALogguer.add(str);
            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_UtilisationObjet);
        }

        return crs;
    }

    /**
     * Logs the start message, then offers the cells from
     * UtilitaireMouvements.caseAtteignaleSuiteABaguetteTeleportation for surCaseSelectionnee. The
     * user is marked as moving by teleportation only when there is at least one cell, because
     * impactBaguetteTp reads the moving player from StickyMoteur. With no cell, the use ends at
     * once.
     */
    private ResultatStepJeu demarrerUtilisationBaguetteTp()
    {
        ResultatStepJeu crs = new ResultatStepJeu();
        String str;
        crs.infosALogguer = new ArrayList<>();
        int id = this.joueurUtilisantObjet.ressourceSelonSexe(R.string.partie_en_cours_utilisation_baguette_tp_m, R.string.partie_en_cours_utilisation_baguette_tp_f);
        str = String.format(context.getResources().getString(id), joueurUtilisantObjet.getNom());
        crs.infosALogguer.add(str);
        List<CaseSelectionnableInformations> eligibles = calculerCasesSelecionnablesPourBaguetteDeTp();

        if (eligibles.size() > 0)
        {
            crs.demanderSelectionCases(eligibles, this.joueurUtilisantObjet.getId());
            stickyMoteur.setJoueurEnDeplacement(this.joueurUtilisantObjet, TypesDeplacement.Teleportation);
            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_UtilisationObjet);
        }
        else
        {
            str = context.getResources().getString(R.string.partie_en_cours_utilisation_baguette_tp_aucune_case_atteignable);
            crs.infosALogguer.add(str);
            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.PasEnAttente);
            terminerLUtilisationDeLObjet();
        }
        return crs;
    }

    /**
     * Lists target cells for an item without starting a use. It points joueurUtilisantObjet at the
     * given player during the search and sets it to null at the end, whatever it held before the
     * call. Items with no case here (Crotte, the chalices, the potion) return null. For the two
     * champi types it also overwrites porteeMaximaleUtilisationChampi with the item's full range,
     * since the champi search reads that field.
     */
    public List<SPoint> calculerCasesSelecionnablesPourObjet(Objet.TypeObjet typeObjet,
                                                             Joueur joueurUtilisantObjet)
    {
        List<SPoint> eligibles = null;
        this.joueurUtilisantObjet = joueurUtilisantObjet;
        switch (typeObjet)
        {
            case Piege :
                eligibles = calculerCasesSelecionnablesPourPiege();
                break;
            case CarapaceVerte :
                eligibles = calculerCasesSelecionnablesPourCarapaceVerte();
                break;
            case CarapaceRouge :
                eligibles = calculerCasesSelecionnablesPourCarapaceRouge();
                break;
            case CarapaceBleue :
                eligibles = calculerCasesSelecionnablesPourCarapaceBleue();
                break;
            case Champi :
                porteeMaximaleUtilisationChampi = Objet.TypeObjet.Champi.getPortee(this.joueurUtilisantObjet.getPersonnage(), stickyMoteur.getVersionMoteur());
                eligibles = calculerCasesSelecionnablesPourChampi();
                break;
            case ChampiDore :
                porteeMaximaleUtilisationChampi = Objet.TypeObjet.ChampiDore.getPortee(this.joueurUtilisantObjet.getPersonnage(), stickyMoteur.getVersionMoteur());
                eligibles = calculerCasesSelecionnablesPourChampi();
                break;
            case Eclair :
                eligibles = calculerCasesSelectionnablesPourEclair();
                break;
            case BaguetteDeTeleportation :
                eligibles = new ArrayList<>();
                // The teleport search returns full cell records; only their coordinates are kept,
                // so the result matches the other items' List<SPoint>.
                List<CaseSelectionnableInformations> temp = calculerCasesSelecionnablesPourBaguetteDeTp();
                for (CaseSelectionnableInformations c : temp)
                {
                    eligibles.add(c.getCoordonneesCase());
                }
                break;
            case BaguetteDeFeu :
                eligibles = calculerCasesSelecionnablesPourBaguetteDeFeu();
                break;
            case EtoileDeLancer :
                eligibles = calculerCasesSelecionnablesPourEtoileDeLancer();
                break;
        }

        // The reset runs on every path through the switch, so after this call no user is recorded
        // even if one was before.
        this.joueurUtilisantObjet = null;
        return eligibles;
    }

    private List<SPoint> calculerCasesSelecionnablesPourCarapaceVerte()
    {
        int portee = Objet.TypeObjet.CarapaceVerte.getPortee(joueurUtilisantObjet.getPersonnage(), stickyMoteur.getVersionMoteur());
        // Green shell targets: on each of the four straight rays within range, the first player
        // who has played, or a destructible obstacle that ends the ray (true adds such obstacles
        // as targets).
        return trouverCasesAPorteeEnLigneDroite(portee, true);
    }

    /************************************************
     * calculerCasesSelecionnablesPourEtoileDeLancer
     **********************************************/
    private List<SPoint> calculerCasesSelecionnablesPourEtoileDeLancer()
    {
        int portee = Objet.TypeObjet.EtoileDeLancer.getPortee(joueurUtilisantObjet.getPersonnage(), stickyMoteur.getVersionMoteur());
        // L'étoile de lancer ne prend pas les obstacles destructibles comme cibles
        return trouverCasesAPorteeEnLigneDroite(portee, false);
    }

    private List<SPoint> calculerCasesSelecionnablesPourCarapaceRouge()
    {
        int portee = Objet.TypeObjet.CarapaceRouge.getPortee(joueurUtilisantObjet.getPersonnage(), stickyMoteur.getVersionMoteur());
        // Red shell targets: any other player who has played, and any destructible obstacle,
        // within range counted as columns plus rows with wrap-around. false means no restriction
        // to the rows ahead.
        return trouverCasesAPortee(portee, false);
    }

    private List<SPoint> calculerCasesSelecionnablesPourBaguetteDeFeu()
    {
        int portee = Objet.TypeObjet.BaguetteDeFeu.getPortee(joueurUtilisantObjet.getPersonnage(), stickyMoteur.getVersionMoteur());
        // Fire wand targets use the same distance rule as the red shell, but true restricts both
        // players and obstacles to the band of rows ahead of the user, as far as the range
        // reaches.
        return trouverCasesAPortee(portee, true);
    }

    private List<CaseSelectionnableInformations> calculerCasesSelecionnablesPourBaguetteDeTp()
    {
        // Cells come from UtilitaireMouvements with the board size stored here. The obstacle
        // manager passed is the one held by StickyMoteur, not the gestionnaireObstacles field.
        return UtilitaireMouvements.caseAtteignaleSuiteABaguetteTeleportation(stickyMoteur.getStickyPartieId(), this.joueurUtilisantObjet.getPositionSurPlateau(), this.nbLignes, this.nbColonnes, this.stickyMoteur.getGestionnaireObstacles());
    }

    private List<SPoint> calculerCasesSelecionnablesPourCarapaceBleue()
    {
        int portee = Objet.TypeObjet.CarapaceBleue.getPortee(joueurUtilisantObjet.getPersonnage(), stickyMoteur.getVersionMoteur());
        // Same search as the red shell with the blue shell's own range; the blue path constraints
        // differ only at start time.
        return trouverCasesAPortee(portee, false);
    }

    private List<SPoint> calculerCasesSelecionnablesPourPiege()
    {
        List<SPoint> eligibles = new ArrayList<>();
        // Only the coordinates of the trap cells are kept; the records built by
        // testerCasePourPosePiegeOuCrotte are dropped.
        List<CaseSelectionnableInformations> temp = trouverCasesEligiblesPourPiege();
        for (CaseSelectionnableInformations cs : temp)
        {
            eligibles.add(cs.getCoordonneesCase());
        }
        return eligibles;
    }

    private List<SPoint> calculerCasesSelecionnablesPourChampi()
    {
        List<SPoint> eligibles = new ArrayList<>();
        // Only the cell list of the pair is used; the farthest distance it carries is dropped
        // here.
        List<CaseSelectionnableInformations> temp = trouverCasesEligiblesPourChampi().first;
        for (CaseSelectionnableInformations cs : temp)
        {
            eligibles.add(cs.getCoordonneesCase());
        }
        return eligibles;
    }

    private List<SPoint> calculerCasesSelectionnablesPourEclair()
    {
        List<SPoint> eligibles = new ArrayList<>();
        // The lightning has no cell choice; its cells are the current positions of the players it
        // would hit now, in sorted order. Each player's range is computed but not used.
        List<Pair<Joueur, Integer>> temp = trouverJoueursImpactesParEclair();
        for (Pair<Joueur, Integer> p : temp)
        {
            eligibles.add(p.first.getPositionSurPlateau());
        }
        return eligibles;
    }

    /**
     * Up to V49, it asks for two D3 and continues in traiterResultatsDesCarapaceVerte. From V50,
     * the range comes from the item. The targets are the first played player or destructible
     * obstacle on each of the four straight rays. The requested path must be a straight line
     * within range with one selected cell. With no target, a line with the range is logged and the
     * use ends.
     */
    private ResultatStepJeu demarrerUtilisationCarapaceVerte()
    {
        ResultatStepJeu crs = new ResultatStepJeu();
        String str;
        crs.infosALogguer = new ArrayList<>();
        if (stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V49.getId())
        {
            int id = this.joueurUtilisantObjet.ressourceSelonSexe(R.string.partie_en_cours_utilisation_car_verte_m, R.string.partie_en_cours_utilisation_car_verte_f);
            str = context.getResources().getString(id);
            crs.infosALogguer.add(str);
            HashMap<TypeDes, Integer> des = new HashMap<>();
            des.put(TypeDes.D3, 2);
            // Demande du lancer de dés
            stickyMoteur.ajouterLancerDeDesAResultatStepJeu(des, this.joueurUtilisantObjet, crs);
            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_UtilisationObjet);
        }
        else
        {
            int porteeVoulue = Objet.TypeObjet.CarapaceVerte.getPortee(joueurUtilisantObjet.getPersonnage(), stickyMoteur.getVersionMoteur());
            List<SPoint> eligibles = trouverCasesAPorteeEnLigneDroite(porteeVoulue, true);

            if (eligibles.size() > 0)
            {
                crs.demanderSelectionChemin(joueurUtilisantObjet.getPositionSurPlateau(), eligibles, joueurUtilisantObjet.getId());
                ArrayList<ContrainteChemin> contraintes = new ArrayList<>();
                ContrainteLigneDroite contrainteLigneDroite = new ContrainteLigneDroite();
                ContraintePorteeMaximale contrainteP = new ContraintePorteeMaximale((short) porteeVoulue);
                ContrainteSelectionUnique contrainteSelectionUnique = new ContrainteSelectionUnique();

                final List<SPoint> lstObstacle = this.gestionnaireObstacles.getListeCoordonneesCasesAvecObstacle(TypeObstacle.NomObstacle.Rocher);

                ContrainteBloqueParRocher bloqueParRocher = new ContrainteBloqueParRocher(lstObstacle);

                contraintes.add(contrainteLigneDroite);
                contraintes.add(contrainteP);
                contraintes.add(contrainteSelectionUnique);

                // Engines older than V25 do not send the rock constraint, so the path selection
                // does not stop at rocks for them.
                if (stickyMoteur.getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V25.getId())
                {
                    contraintes.add(bloqueParRocher);
                }

                crs.listeContraintesChemin = contraintes;

                str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_car_verte_portee), String.valueOf(porteeVoulue), joueurUtilisantObjet.getNom());
                crs.infosALogguer.add(str);

                stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionChemin_UtilisationObjet);
            }
            else
            {
                str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_obj_aucune_cible_a_portee), String.valueOf(porteeVoulue));
                crs.infosALogguer.add(str);
                stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.PasEnAttente);
                terminerLUtilisationDeLObjet();
            }
        }

        return crs;
    }

    private ResultatStepJeu demarrerUtilisationCarapaceRouge()
    {
        ResultatStepJeu crs = new ResultatStepJeu();
        crs.infosALogguer = new ArrayList<>();
        String str;
        if (stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V49.getId())
        {
            int id = this.joueurUtilisantObjet.ressourceSelonSexe(R.string.partie_en_cours_utilisation_car_rouge_m, R.string.partie_en_cours_utilisation_car_rouge_f);
            str = context.getResources().getString(id);
            crs.infosALogguer.add(str);
            HashMap<TypeDes, Integer> des = new HashMap<>();
            des.put(TypeDes.D6, 2);
            // Demande du lancer de dés
            stickyMoteur.ajouterLancerDeDesAResultatStepJeu(des, this.joueurUtilisantObjet, crs);

            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_UtilisationObjet);
        }
        else
        {
            // Targets are counted as columns plus rows with wrap-around, in any direction, and
            // include destructible obstacles. The path itself is bounded by range, one selection
            // and rocks.
            int porteeVoulue = Objet.TypeObjet.CarapaceRouge.getPortee(joueurUtilisantObjet.getPersonnage(), stickyMoteur.getVersionMoteur());
            List<SPoint> eligibles = trouverCasesAPortee(porteeVoulue, false);

            if (eligibles.size() > 0)
            {
                crs.demanderSelectionChemin(joueurUtilisantObjet.getPositionSurPlateau(), eligibles, joueurUtilisantObjet.getId());
                ArrayList<ContrainteChemin> contraintes = new ArrayList<>();
                ContraintePorteeMaximale contrainteP = new ContraintePorteeMaximale((short) porteeVoulue);
                ContrainteSelectionUnique contrainteSelectionUnique = new ContrainteSelectionUnique();

                final List<SPoint> lstObstacle = this.gestionnaireObstacles.getListeCoordonneesCasesAvecObstacle(TypeObstacle.NomObstacle.Rocher);

                ContrainteBloqueParRocher bloqueParRocher = new ContrainteBloqueParRocher(lstObstacle);

                contraintes.add(contrainteP);
                contraintes.add(contrainteSelectionUnique);
                contraintes.add(bloqueParRocher);
                crs.listeContraintesChemin = contraintes;
                str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_car_rouge_portee), String.valueOf(porteeVoulue), joueurUtilisantObjet.getNom());
                crs.infosALogguer.add(str);

                stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionChemin_UtilisationObjet);
            }
            else
            {
                str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_obj_aucune_cible_a_portee), String.valueOf(porteeVoulue));
                crs.infosALogguer.add(str);
                terminerLUtilisationDeLObjet();
                stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.PasEnAttente);
            }
        }
        return crs;
    }

    private ResultatStepJeu demarrerUtilisationCarapaceBleue()
    {
        ResultatStepJeu crs = new ResultatStepJeu();
        String str;
        crs.infosALogguer = new ArrayList<>();
        if (stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V49.getId())
        {
            int id = this.joueurUtilisantObjet.ressourceSelonSexe(R.string.partie_en_cours_utilisation_car_bleue_m, R.string.partie_en_cours_utilisation_car_bleue_f);
            str = context.getResources().getString(id);
            crs.infosALogguer.add(str);
            HashMap<TypeDes, Integer> des = new HashMap<>();
            des.put(TypeDes.D10, 2);
            // Demande du lancer de dés
            stickyMoteur.ajouterLancerDeDesAResultatStepJeu(des, this.joueurUtilisantObjet, crs);
            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_UtilisationObjet);
        }
        else
        {
            int porteeVoulue = Objet.TypeObjet.CarapaceBleue.getPortee(joueurUtilisantObjet.getPersonnage(), stickyMoteur.getVersionMoteur());
            List<SPoint> eligibles = trouverCasesAPortee(porteeVoulue, false);

            if (eligibles.size() > 0)
            {
                crs.demanderSelectionChemin(joueurUtilisantObjet.getPositionSurPlateau(), eligibles, joueurUtilisantObjet.getId());
                ArrayList<ContrainteChemin> contraintes = new ArrayList<>();
                ContraintePorteeMaximale contrainteP = new ContraintePorteeMaximale((short) porteeVoulue);
                // The blue shell has no rock constraint, unlike the red one; it sends
                // ContrainteRetourSurLigne with the range constraint instead.
                ContrainteRetourSurLigne contraintePourRetourSurLigne = new ContrainteRetourSurLigne();

                contraintes.add(contrainteP);
                contraintes.add(contraintePourRetourSurLigne);

                crs.listeContraintesChemin = contraintes;

                str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_car_bleue_portee), String.valueOf(porteeVoulue), joueurUtilisantObjet.getNom());
                crs.infosALogguer.add(str);
                stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionChemin_UtilisationObjet);
            }
            else
            {
                str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_obj_aucune_cible_a_portee_car_bleue), String.valueOf(porteeVoulue));
                crs.infosALogguer.add(str);
                terminerLUtilisationDeLObjet();
                stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.PasEnAttente);
            }
        }

        return crs;
    }

    /**
     * Old lightning rule, engine V49 and older. The user's place in the sorted player list decides
     * who is hit. Players sorted after the user are hit unless they have not yet played (from V3)
     * or are teammates; players sorted before go through the tie test below. With several targets,
     * those whose score equals scoreToursJoueurs move the sum of both dice and the others the
     * first die only. A single target moves the sum.
     */
    @Deprecated
    // Traitement des dés pour l'Éclair (l'éclair frappe aussi sur égalité de score)
    private ResultatStepJeu traiterResultatsDesEclair(Map<TypeDes, List<ResultatDe>> resultats)
    {
        ResultatStepJeu crs = new ResultatStepJeu();
        crs.infosALogguer = new ArrayList<>();
        String str;

        // The two D3 asked for by demarrerUtilisationEclair; the map must hold at least two D3
        // results, in this order.
        int resultatDe1 = resultats.get(TypeDes.D3).get(0).getResultat();
        int resultatDe2 = resultats.get(TypeDes.D3).get(1).getResultat();
        // On prend la liste des joueurs triée : ceux qui suivent le joueur utilisant l'éclair,
        // ou qui sont à égalité de score avec lui, sont impactés par l'éclair
        List<Joueur> listeJoueurs = new ArrayList<>(stickyMoteur.recupererListeJoueurs());
        // The sort works on a copy with Joueur's own compareTo, so the engine's list keeps its
        // order.
        Collections.sort(listeJoueurs);
        // À partir de V30, à égalité de score, le départage se fait via le compareTo des joueurs
        List<Joueur> toursJoueursImpactes = new ArrayList<>();
        // scoreToursJoueurs ends as the score linked to the last player added: the user's score
        // when that player came before the user, or that player's own score when it came after.
        int scoreToursJoueurs = Integer.MIN_VALUE;
        int scoreJoueurCourant = this.joueurUtilisantObjet.getScore();
        boolean joueurEnCoursEstPasse = false;
        for (Joueur j : listeJoueurs)
        {
            if (!joueurEnCoursEstPasse)
            {
                if (j.getId() == this.joueurUtilisantObjet.getId())
                {
                    joueurEnCoursEstPasse = true;
                    continue;
                }
                else
                {
                    // Since && binds tighter than ?:, this is false only when the scores are
                    // equal, the engine is V30 or later, and the user's compareTo against j is
                    // positive. Any other player met before the user starts as impacted and then
                    // goes through the filter on the next line.
                    boolean impacte = ((j.getScore() == scoreJoueurCourant) && ((stickyMoteur.getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V30.getId()) && (this.joueurUtilisantObjet.compareTo(j) > 0) ? false : true));
                    // The filter groups as (impacte and V3 or later and not yet played) or (team
                    // game and same team); either case clears impacte.
                    if ((impacte) && ((stickyMoteur.getVersionMoteur() > VersionsMoteurDeJeu.VersionsMoteur.V2.getId()) && (!j.isaDejaJoue()))
                            || ((stickyMoteur.partieEstEnEquipe()) && (j.getEquipe() == this.joueurUtilisantObjet.getEquipe())))
                        // Joueur n'ayant pas encore joué, ou coéquipier : pas impacté
                        impacte = false;
                    if (impacte)
                    {
                        toursJoueursImpactes.add(j);
                        scoreToursJoueurs = scoreJoueurCourant;
                    }
                }
            }
            else
            {
                // Once past the user, only players who have not yet played (from V3) and teammates
                // are skipped; every other player is hit.
                if ((stickyMoteur.getVersionMoteur() > VersionsMoteurDeJeu.VersionsMoteur.V2.getId()) && (!j.isaDejaJoue()))
                    continue;

                if ((stickyMoteur.partieEstEnEquipe()) && (j.getEquipe() == this.joueurUtilisantObjet.getEquipe()))
                    continue;
                toursJoueursImpactes.add(j);
                scoreToursJoueurs = j.getScore();
            }
        }
        // Example with dice 2 and 3: players whose score equals scoreToursJoueurs move 5 cells,
        // the others 2. Moves are queued at the end of each target's list here, but at the head of
        // the list when there is a single target.
        if (toursJoueursImpactes.size() > 1)
        {
            StringBuilder listeJoueursImpactesPourXiemePlaceStr = new StringBuilder();
            StringBuilder listeJoueursImpactesPourEgPremiereOuSecondePlaceStr = new StringBuilder();
            int joueursImpactesPourXiemePlaceNbr = 0;
            // On impacte chacun des joueurs : ceux au score de référence subissent la somme des deux dés
            int dp;
            String listeJoueursImpactesPourXiemePlace = "";
            String listeJoueursImpactesPourEgPremiereOuSecondePlace = "";
            for (Joueur j : toursJoueursImpactes)
            {
                if (j.getScore() == scoreToursJoueurs)
                {
                    listeJoueursImpactesPourEgPremiereOuSecondePlaceStr.append(j.getNom()).append(", ");
                    dp = resultatDe1 + resultatDe2;
                }
                else
                {
                    joueursImpactesPourXiemePlaceNbr++;
                    listeJoueursImpactesPourXiemePlaceStr.append(j.getNom()).append(", ");
                    dp = resultatDe1;
                }
                DeplacementProvoque deplacementProvoque = new DeplacementProvoque(TypesDeplacementsProvoques.Eclair,
                        j.getPersonnage(), stickyMoteur.getVersionMoteur(), dp, this.joueurUtilisantObjet.getId());
                stickyMoteur.ajouterDeplacementProvoqueEnFinDeListe(deplacementProvoque, j);
                crs.ajouterChocSurCaseEtJoueur(TypeAnimationChoc.Choc, j.getPositionSurPlateau(), j.getId());
            }
            listeJoueursImpactesPourEgPremiereOuSecondePlace = listeJoueursImpactesPourEgPremiereOuSecondePlaceStr.substring(0, listeJoueursImpactesPourEgPremiereOuSecondePlaceStr.length() - 2); // Sans les 2 derniers caractères = virgule, puis espace
            if (joueursImpactesPourXiemePlaceNbr > 0)
                listeJoueursImpactesPourXiemePlace = listeJoueursImpactesPourXiemePlaceStr.substring(0, listeJoueursImpactesPourXiemePlaceStr.length() - 2); // Sans les 2 derniers caractères = virgule, puis espace


            // One text for when some targets got only the first die, another for when every target
            // shares the reference score and moved the full sum.
            if (joueursImpactesPourXiemePlaceNbr > 0)
                str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_eclair_portee_X_cibles_deprecated), listeJoueursImpactesPourXiemePlace, resultatDe1, listeJoueursImpactesPourEgPremiereOuSecondePlace, resultatDe1 + resultatDe2);
            else
                str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_eclair_portee_X_cibles_toutes_en_tete_deprecated), listeJoueursImpactesPourEgPremiereOuSecondePlace, resultatDe1 + resultatDe2);
            crs.infosALogguer.add(str);
        }
        else if (toursJoueursImpactes.size() == 1)
        {
            int dp = resultatDe1 + resultatDe2;
            Joueur j = toursJoueursImpactes.get(0);
            String jn = j.getNom();
            DeplacementProvoque deplacementProvoque = new DeplacementProvoque(TypesDeplacementsProvoques.Eclair,
                    j.getPersonnage(), stickyMoteur.getVersionMoteur(), dp, this.joueurUtilisantObjet.getId());
            // A single target always moves the sum of both dice, queued ahead of the target's
            // other provoked moves.
            stickyMoteur.ajouterDeplacementProvoqueEnTeteDeListe(deplacementProvoque, j);

            int id = j.ressourceSelonSexe(R.string.partie_en_cours_utilisation_eclair_portee_1_cible_m, R.string.partie_en_cours_utilisation_eclair_portee_1_cible_f);
            str = String.format(context.getResources().getString(id), jn, dp);
            crs.infosALogguer.add(str);
        }
        else
        {
            int id = this.joueurUtilisantObjet.ressourceSelonSexe(R.string.partie_en_cours_utilisation_eclair_portee_0_cible_m, R.string.partie_en_cours_utilisation_eclair_portee_0_cible_f);
            str = String.format(context.getResources().getString(id), joueurUtilisantObjet.getNom());
            crs.infosALogguer.add(str);
        }

        terminerLUtilisationDeLObjet();
        stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.PasEnAttente);
        return crs;
    }

    /**
     * Old champi flow, V49 and older. The range is the sum of two D3, plus 2 for the golden
     * champi: dice 2 and 3 give 5, or 7 if golden. The forward walk below is the same as
     * trouverCasesEligiblesPourChampi, and its result is offered as cell choices to
     * surCaseSelectionnee. porteeMaximaleUtilisationChampi first holds the rolled range, then the
     * farthest cell reached.
     */
    @Deprecated
    private ResultatStepJeu traiterResultatsDesChampi(Map<TypeDes, List<ResultatDe>> resultats)
    {
        ResultatStepJeu crs = new ResultatStepJeu();
        this.porteeMaximaleUtilisationChampi = resultats.get(TypeDes.D3).get(0).getResultat() + resultats.get(TypeDes.D3).get(1).getResultat();
        if (objetEnCoursDUtilisation == Objet.TypeObjet.ChampiDore)
            porteeMaximaleUtilisationChampi += 2;

        boolean caseDeDepartAAjouter = false;
        List<CaseSelectionnableInformations> caseSelecionnable = new ArrayList<>();
        int porteeDeplacement = 0;
        SPoint depart = this.joueurUtilisantObjet.getPositionSurPlateau();
        TypeMouvement tm = TypeMouvement.DeplacementY;
        // dmV1, forward, is the direction given to the obstacle check and to each offered cell.
        // dmV2, with no movement, is used only when the starting cell is offered alone.
        DirectionMouvement dmV1 = new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, DirectionMouvementVertical.VersLeBas);
        DirectionMouvement dmV2 = new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, DirectionMouvementVertical.PasDeMouvement);

        for (int cRestantes = 1; cRestantes <= porteeMaximaleUtilisationChampi; cRestantes++)
        {
            SPoint arrivee = new SPoint(depart);
            // addY receives the board's row bounds 0 and nbLignes - 1; the starting SPoint is
            // copied so depart is left unchanged.
            arrivee.addY(cRestantes, 0, (nbLignes - 1));

            // Obstacle sur le chemin : la case n'est pas sélectionnable, et un obstacle non franchissable sur la case arrête le champi
            if (gestionnaireObstacles.modifierCaseAtteignableSiObstacleSurChemin(joueurUtilisantObjet, arrivee, depart,
                    dmV1, tm,
                    nbLignes, nbColonnes) != null)
            {
                // A non-null result from the obstacle check means the cell cannot be offered. The
                // walk only stops if the cell itself holds a non-crossable obstacle, so a cell
                // that is refused but holds only crossable obstacles is skipped and farther cells
                // are still tried.
                boolean trouveObstacle = false;
                for (CaseObstacle o : this.stickyMoteur.getCasesObstaclesSurCase(arrivee))
                {
                    if (o.getTypeObstacle().isEstFranchissable())
                        continue;
                    trouveObstacle = true;
                    break;
                }
                if (trouveObstacle)
                    break;
            }
            else
            {
                porteeDeplacement = cRestantes;
                caseSelecionnable.add(new CaseSelectionnableInformations(stickyMoteur.getStickyPartieId(), arrivee, depart,
                        dmV1, tm));
            }
        }
        // An empty list means even the first cell was refused; the start cell is then offered so
        // the selection still completes, and the champi is logged as wasted.
        if (caseSelecionnable.size() == 0)
        {
            caseSelecionnable.add(new CaseSelectionnableInformations(stickyMoteur.getStickyPartieId(), depart, depart,
                    dmV2, tm));
            caseDeDepartAAjouter = true;
        }
        crs.demanderSelectionCases(caseSelecionnable, this.joueurUtilisantObjet.getId());

        String str;
        crs.infosALogguer = new ArrayList<>();
        // Nested if/else without braces: the last else belongs to the !caseDeDepartAAjouter test.
        // The wasted texts are used only when the start cell was offered, and the max/modified
        // choice only applies otherwise.
        if (!caseDeDepartAAjouter)

            if (objetEnCoursDUtilisation == Objet.TypeObjet.Champi)
                if (porteeDeplacement == porteeMaximaleUtilisationChampi)
                    str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_champi_portee), porteeDeplacement);
                else
                    str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_champi_portee_modifiee), porteeDeplacement);
            else
            if (porteeDeplacement == porteeMaximaleUtilisationChampi)
                str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_champi_dore_portee), porteeDeplacement);
            else
                str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_champi_dore_portee_modifiee), porteeDeplacement);
        else
        if (objetEnCoursDUtilisation == Objet.TypeObjet.Champi)
            str = context.getResources().getString(R.string.partie_en_cours_utilisation_champi_gaspille);
        else
            str = context.getResources().getString(R.string.partie_en_cours_utilisation_champi_dore_gaspille);
        // The rolled range is replaced by the farthest offered distance, which impactChampi and
        // StickyMoteur then use.
        this.porteeMaximaleUtilisationChampi = porteeDeplacement;
        crs.infosALogguer.add(str);

        stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_UtilisationObjet);
        return crs;
    }

    @Deprecated
    private ResultatStepJeu traiterResultatsDesCarapaceVerte(Map<TypeDes, List<ResultatDe>> resultats)
    {
        ResultatStepJeu crs = new ResultatStepJeu();

        // The range starts at 2 and adds each D3 result: dice 3 and 1 give 6. The search,
        // constraints and messages then match the V50 green shell start, including the rock
        // constraint from V25.
        short porteeDes = 2;
        for (ResultatDe r : resultats.get(TypeDes.D3))
        {
            porteeDes += r.getResultat();
        }

        List<SPoint> eligibles = trouverCasesAPorteeEnLigneDroite(porteeDes, true);


        String str;

        if (eligibles.size() > 0)
        {
            crs.demanderSelectionChemin(joueurUtilisantObjet.getPositionSurPlateau(), eligibles, joueurUtilisantObjet.getId());
            ArrayList<ContrainteChemin> contraintes = new ArrayList<>();
            ContrainteLigneDroite contrainteLigneDroite = new ContrainteLigneDroite();
            ContraintePorteeMaximale contrainteP = new ContraintePorteeMaximale((short) porteeDes);
            ContrainteSelectionUnique contrainteSelectionUnique = new ContrainteSelectionUnique();

            final List<SPoint> lstObstacle = this.gestionnaireObstacles.getListeCoordonneesCasesAvecObstacle(TypeObstacle.NomObstacle.Rocher);

            ContrainteBloqueParRocher bloqueParRocher = new ContrainteBloqueParRocher(lstObstacle);

            contraintes.add(contrainteLigneDroite);
            contraintes.add(contrainteP);
            contraintes.add(contrainteSelectionUnique);

            if (stickyMoteur.getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V25.getId())
            {
                contraintes.add(bloqueParRocher);
            }

            crs.listeContraintesChemin = contraintes;

            crs.infosALogguer = new ArrayList<>();
            str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_car_verte_portee), String.valueOf(porteeDes), joueurUtilisantObjet.getNom());
            crs.infosALogguer.add(str);

            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionChemin_UtilisationObjet);
        }
        else
        {
            crs.infosALogguer = new ArrayList<>();
            str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_obj_aucune_cible_a_portee), String.valueOf(porteeDes));
            crs.infosALogguer.add(str);
            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.PasEnAttente);
            terminerLUtilisationDeLObjet();
        }
        return crs;
    }

    @Deprecated
    private ResultatStepJeu traiterResultatsDesCarapaceRouge(Map<TypeDes, List<ResultatDe>> resultats)
    {
        ResultatStepJeu crs = new ResultatStepJeu();

        // The range starts at 3 and adds each D6 result: dice 4 and 5 give 12. Targets and
        // constraints then match the V50 red shell start.
        short porteeDes = 3;
        for (ResultatDe r : resultats.get(TypeDes.D6))
        {
            porteeDes += r.getResultat();
        }

        List<SPoint> eligibles = trouverCasesAPortee(porteeDes, false);
        String str;
        if (eligibles.size() > 0)
        {
            crs.demanderSelectionChemin(joueurUtilisantObjet.getPositionSurPlateau(), eligibles, joueurUtilisantObjet.getId());
            ArrayList<ContrainteChemin> contraintes = new ArrayList<>();
            ContraintePorteeMaximale contrainteP = new ContraintePorteeMaximale((short) porteeDes);
            ContrainteSelectionUnique contrainteSelectionUnique = new ContrainteSelectionUnique();

            final List<SPoint> lstObstacle = this.gestionnaireObstacles.getListeCoordonneesCasesAvecObstacle(TypeObstacle.NomObstacle.Rocher);

            ContrainteBloqueParRocher bloqueParRocher = new ContrainteBloqueParRocher(lstObstacle);

            contraintes.add(contrainteP);
            contraintes.add(contrainteSelectionUnique);
            contraintes.add(bloqueParRocher);
            crs.listeContraintesChemin = contraintes;

            crs.infosALogguer = new ArrayList<>();
            str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_car_rouge_portee), String.valueOf(porteeDes), joueurUtilisantObjet.getNom());
            crs.infosALogguer.add(str);

            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionChemin_UtilisationObjet);
        }
        else
        {
            crs.infosALogguer = new ArrayList<>();
            str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_obj_aucune_cible_a_portee), String.valueOf(porteeDes));
            crs.infosALogguer.add(str);
            terminerLUtilisationDeLObjet();
            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.PasEnAttente);
        }
        return crs;
    }

    @Deprecated
    private ResultatStepJeu traiterResultatsDesCarapaceBleue(Map<TypeDes, List<ResultatDe>> resultats)
    {
        ResultatStepJeu crs = new ResultatStepJeu();

        // The range starts at 10 and adds each D10 result: dice 7 and 2 give 19. Targets and
        // constraints then match the V50 blue shell start.
        short porteeDes = 10;
        for (ResultatDe r : resultats.get(TypeDes.D10))
        {
            porteeDes += r.getResultat();
        }

        List<SPoint> eligibles = trouverCasesAPortee(porteeDes, false);
        String str;
        if (eligibles.size() > 0)
        {
            crs.demanderSelectionChemin(joueurUtilisantObjet.getPositionSurPlateau(), eligibles, joueurUtilisantObjet.getId());
            ArrayList<ContrainteChemin> contraintes = new ArrayList<>();
            ContraintePorteeMaximale contrainteP = new ContraintePorteeMaximale((short) porteeDes);
            ContrainteRetourSurLigne contraintePourRetourSurLigne = new ContrainteRetourSurLigne();

            contraintes.add(contrainteP);
            contraintes.add(contraintePourRetourSurLigne);

            crs.listeContraintesChemin = contraintes;

            crs.infosALogguer = new ArrayList<>();
            str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_car_bleue_portee), String.valueOf(porteeDes), joueurUtilisantObjet.getNom());
            crs.infosALogguer.add(str);
            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionChemin_UtilisationObjet);
        }
        else
        {
            crs.infosALogguer = new ArrayList<>();
            str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_obj_aucune_cible_a_portee_car_bleue), String.valueOf(porteeDes));
            crs.infosALogguer.add(str);
            terminerLUtilisationDeLObjet();
            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.PasEnAttente);
        }
        return crs;
    }

    /**
     * Gathers candidate cells, then keeps those whose wrap-around distance (columns plus rows) is
     * within portee. The candidates are the other players who have played (all other players on V2
     * and older) and every non-destroyed destructible obstacle. With ajouterObstaclesDestructibles
     * true, both kinds are also limited to the rows ahead of the user, up to yMaxTransmission.
     * With false, destructible obstacles are still included and no row limit applies.
     */
    private ArrayList<SPoint> trouverCasesAPortee(int portee,
                                                  boolean ajouterObstaclesDestructibles)
    {
        ArrayList<SPoint> eligibles = new ArrayList<>();
        ArrayList<SPoint> joueursAportee = new ArrayList<>();

        int yMaxTransmission = Integer.MAX_VALUE;
        if (ajouterObstaclesDestructibles)
        {
            // Ligne la plus lointaine atteinte devant le joueur selon la portée
            SPoint maximumEffet = new SPoint(0, this.joueurUtilisantObjet.getPositionSurPlateau().getY());
            // Only the row matters: X is fixed to 0, and addY gets the row bounds.
            // yMaxTransmission is the row the effect reaches after portee steps.
            maximumEffet.addY(portee, 0, this.nbLignes - 1);
            yMaxTransmission = maximumEffet.getY();
        }
        for (Joueur j : this.listeJoueurs)
        {
            if (j.getId() == this.joueurUtilisantObjet.getId())
                continue;

            if ((stickyMoteur.getVersionMoteur() > VersionsMoteurDeJeu.VersionsMoteur.V2.getId()) && (!j.isaDejaJoue()))
                continue;


            if (!ajouterObstaclesDestructibles)
                joueursAportee.add(j.getPositionSurPlateau());
            else
            {
                // When yMaxTransmission is above the user's row, rows strictly after the user's,
                // up to yMaxTransmission, are kept. Otherwise rows in (yMaxTransmission, user row]
                // are skipped and all others are kept. Example: user row 18, yMaxTransmission 3:
                // rows 4 to 18 are skipped, rows 19 and 0 to 3 are kept. If both rows are equal,
                // nothing is skipped.
                if (yMaxTransmission > this.joueurUtilisantObjet.getPositionSurPlateau().getY())
                {
                    if ((j.getPositionSurPlateau().getY() > this.joueurUtilisantObjet.getPositionSurPlateau().getY()) && (j.getPositionSurPlateau().getY() <= yMaxTransmission))
                        joueursAportee.add(j.getPositionSurPlateau());
                }
                else
                {
                    if ((j.getPositionSurPlateau().getY() <= this.joueurUtilisantObjet.getPositionSurPlateau().getY()) && (j.getPositionSurPlateau().getY() > yMaxTransmission))
                        continue;
                    else
                        joueursAportee.add(j.getPositionSurPlateau());
                }
            }
        }

        List<CaseObstacle> obstacles = this.gestionnaireObstacles.getListeCasesAvecObstacleNonDetruit();
        for (CaseObstacle o : obstacles)
        {
            if (o.getTypeObstacle().isEstDestructible())
            {
                if (!ajouterObstaclesDestructibles)
                    joueursAportee.add(o.getCoordonneesCase());
                else
                {
                    // Destructible obstacles go through the same row band as players, so the wand
                    // never targets an obstacle behind the user that it would not target as a
                    // player.
                    if (yMaxTransmission > this.joueurUtilisantObjet.getPositionSurPlateau().getY())
                    {
                        if ((o.getCoordonneesCase().getY() > this.joueurUtilisantObjet.getPositionSurPlateau().getY()) && (o.getCoordonneesCase().getY() <= yMaxTransmission))
                            joueursAportee.add(o.getCoordonneesCase());
                    }
                    else
                    {
                        if ((o.getCoordonneesCase().getY() <= this.joueurUtilisantObjet.getPositionSurPlateau().getY()) && (o.getCoordonneesCase().getY() > yMaxTransmission))
                            continue;
                        else
                            joueursAportee.add(o.getCoordonneesCase());
                    }
                }
            }
        }

        for (SPoint j : joueursAportee)
        {
            // Distance diff x
            int diffX = Math.abs(j.getX() - this.joueurUtilisantObjet.getPositionSurPlateau().getX());
            // Distance diff y
            int diffY = Math.abs(j.getY() - this.joueurUtilisantObjet.getPositionSurPlateau().getY());

            // Meilleur chemin pour atteindre la cible (le plateau boucle sur lui-même)
            int meilleurDistanceX = Math.min(diffX, this.nbColonnes - diffX);

            // Each axis takes the shorter way around the board. Example with 8 columns: x 0 and x
            // 7 give diffX 7 and a best distance of min(7, 1) = 1. Rows work the same with
            // nbLignes.
            int meilleurDistanceY = Math.min(diffY, this.nbLignes - diffY);

            // Example: a candidate 2 columns and 3 rows away is kept for portee 5 but not for
            // portee 4. The user's own cell is never a candidate, because the user is skipped.
            if ((meilleurDistanceX + meilleurDistanceY) <= portee)
            {
                eligibles.add(j);
            }
        }
        return eligibles;
    }

    /**
     * Walks straight forward from the user one row at a time, up to
     * porteeMaximaleUtilisationChampi, which must be set before the call. A cell is offered when
     * the obstacle check returns null; otherwise it is skipped, and the walk stops only if the
     * cell holds a non-crossable obstacle. The returned Integer is the farthest offered distance,
     * 0 when no cell was offered.
     */
    private Pair<List<CaseSelectionnableInformations>, Integer> trouverCasesEligiblesPourChampi()
    {
        List<CaseSelectionnableInformations> eligibles = new ArrayList<>();
        int porteeDeplacement = 0;
        TypeMouvement tm = TypeMouvement.DeplacementY;
        SPoint depart = this.joueurUtilisantObjet.getPositionSurPlateau();
        DirectionMouvement dirV1 = new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, DirectionMouvementVertical.VersLeBas);

        for (int cRestantes = 1; cRestantes <= porteeMaximaleUtilisationChampi; cRestantes++)
        {
            SPoint arrivee = new SPoint(depart);
            arrivee.addY(cRestantes, 0, (nbLignes - 1));
            // Obstacle sur le chemin : la case n'est pas sélectionnable, et un obstacle non franchissable sur la case arrête le champi
            if (gestionnaireObstacles.modifierCaseAtteignableSiObstacleSurChemin(joueurUtilisantObjet, arrivee, depart, dirV1, TypeMouvement.DeplacementY,
                    nbLignes, nbColonnes) != null)
            {
                // Only obstacles on the arrival cell are checked for crossability here; obstacles
                // between the start and that cell are left to
                // modifierCaseAtteignableSiObstacleSurChemin.
                boolean trouveObstacle = false;
                for (CaseObstacle o : this.stickyMoteur.getCasesObstaclesSurCase(arrivee))
                {
                    if (o.getTypeObstacle().isEstFranchissable())
                        continue;
                    trouveObstacle = true;
                    break;
                }
                if (trouveObstacle)
                    break;
            }
            else
            {
                porteeDeplacement = cRestantes;
                eligibles.add(new CaseSelectionnableInformations(stickyMoteur.getStickyPartieId(), arrivee, depart,
                        dirV1, tm));
            }
        }

        return new Pair<>(eligibles, porteeDeplacement);
    }

    /**
     * Same selection as the old lightning in traiterResultatsDesEclair, on a sorted copy of the
     * players. The difference is that each hit player is paired with the range from
     * impactEclairSurJoueur, computed without applying any move. The pairs follow the sorted
     * order, which demarrerUtilisationEclair keeps in its log.
     */
    private List<Pair<Joueur, Integer>> trouverJoueursImpactesParEclair()
    {
        List<Pair<Joueur, Integer>> impactes = new ArrayList<>();
        // On prend la liste des joueurs triée : ceux qui suivent le joueur utilisant l'éclair,
        // ou qui sont à égalité de score avec lui, sont impactés par l'éclair
        List<Joueur> listeJoueurs = new ArrayList<>(stickyMoteur.recupererListeJoueurs());
        Collections.sort(listeJoueurs);

        // À partir de V30, à égalité de score, le départage se fait via le compareTo des joueurs
        int scoreJoueurCourant = this.joueurUtilisantObjet.getScore();
        boolean joueurEnCoursEstPasse = false;
        for (Joueur j : listeJoueurs)
        {
            if (!joueurEnCoursEstPasse)
            {
                if (j.getId() == this.joueurUtilisantObjet.getId())
                {
                    joueurEnCoursEstPasse = true;
                    continue;
                }
                else
                {
                    // Same precedence as in traiterResultatsDesEclair: false only for an equal
                    // score on V30 or later with a positive compareTo from the user; all other
                    // earlier players then face the filter below.
                    boolean impacte = ((j.getScore() == scoreJoueurCourant) && ((stickyMoteur.getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V30.getId()) && (this.joueurUtilisantObjet.compareTo(j) > 0) ? false : true));
                    if ((impacte) && ((stickyMoteur.getVersionMoteur() > VersionsMoteurDeJeu.VersionsMoteur.V2.getId()) && (!j.isaDejaJoue()))
                            || ((stickyMoteur.partieEstEnEquipe()) && (j.getEquipe() == this.joueurUtilisantObjet.getEquipe())))
                        // Joueur n'ayant pas encore joué, ou coéquipier : pas impacté
                        impacte = false;
                    if (impacte)
                    {
                        int pls = impactEclairSurJoueur(j, null);
                        impactes.add(new Pair<>(j, pls));
                    }
                }
            }
            else
            {
                // After the user's place, only players who have not yet played (from V3) and
                // teammates are left out.
                if ((stickyMoteur.getVersionMoteur() > VersionsMoteurDeJeu.VersionsMoteur.V2.getId()) && (!j.isaDejaJoue()))
                    continue;

                if ((stickyMoteur.partieEstEnEquipe()) && (j.getEquipe() == this.joueurUtilisantObjet.getEquipe()))
                    continue;

                int pls = impactEclairSurJoueur(j, null);
                impactes.add(new Pair<>(j, pls));
            }
        }
        return impactes;
    }

    /**
     * Candidates are the cell at Y - 1 in the user's column and the two cells beside it (X - 1 and
     * X + 1), then the character's bonus offsets. Each goes through
     * testerCasePourPosePiegeOuCrotte, with the board bounds passed to every addX and addY. The
     * order of the returned list follows the order of these tests.
     */
    private List<CaseSelectionnableInformations> trouverCasesEligiblesPourPiege()
    {
        SPoint depart = this.joueurUtilisantObjet.getPositionSurPlateau();
        // Case juste derrière le joueur et ses deux diagonales
        SPoint devantLeJoueur = new SPoint(depart);
        // Y - 1 with the row bounds; the two neighbours below reuse the same row and only change
        // column.
        devantLeJoueur.addY(-1, 0, nbLignes - 1);
        SPoint diagoDroite = new SPoint(depart);
        diagoDroite.addY(-1, 0, nbLignes - 1);
        diagoDroite.addX(-1, 0, nbColonnes - 1);
        SPoint diagoGauche = new SPoint(depart);
        diagoGauche.addY(-1, 0, nbLignes - 1);
        diagoGauche.addX(1, 0, nbColonnes - 1);
        ArrayList<CaseSelectionnableInformations> eligibles = new ArrayList<>();
        testerCasePourPosePiegeOuCrotte(devantLeJoueur, eligibles);
        testerCasePourPosePiegeOuCrotte(diagoDroite, eligibles);
        testerCasePourPosePiegeOuCrotte(diagoGauche, eligibles);

        // ========== Cases bonus de pose de piège propres au personnage ==========
        if (this.joueurUtilisantObjet.getPersonnage().getCasesBonusPosePiege(this.stickyMoteur.getVersionMoteur()) != null)
        {
            // Les cases bonus sont relatives à la position du joueur
            for (SPoint positionRelativeAuJoueur : this.joueurUtilisantObjet.getPersonnage().getCasesBonusPosePiege(this.stickyMoteur.getVersionMoteur()))
            {
                SPoint arriveeCaseBonus = new SPoint(depart);
                // Each bonus offset is applied from the user's cell, Y first then X, like the base
                // cells, with the same board bounds.
                arriveeCaseBonus.addY(positionRelativeAuJoueur.getY(), 0, nbLignes - 1);
                arriveeCaseBonus.addX(positionRelativeAuJoueur.getX(), 0, nbColonnes - 1);
                testerCasePourPosePiegeOuCrotte(arriveeCaseBonus, eligibles);
            }
        }
        return eligibles;
    }

    /**
     * Walks outward one step at a time, d from 1 to portee, on the four rays from the user (Y - d,
     * Y + d, X + d, X - d). On each ray, the first hit ends that ray. A player who has played (any
     * player on V2 and older) is added. A destructible obstacle, or one not crossable by objects,
     * ends the ray and is added only when ajouterObstaclesDestructibles is true and it is
     * destructible. Each ray adds at most one cell, so at most four are returned.
     */
    private ArrayList<SPoint> trouverCasesAPorteeEnLigneDroite(int portee,
                                                               boolean ajouterObstaclesDestructibles)
    {
        ArrayList<SPoint> eligibles = new ArrayList<>();
        int d = 1;
        SPoint depart = new SPoint(this.joueurUtilisantObjet.getPositionSurPlateau());
        boolean trouvePlayerX_plus = false;
        boolean trouvePlayerX_moins = false;
        boolean trouvePlayerY_plus = false;
        boolean trouvePlayerY_moins = false;
        while (d <= portee)
        {
            SPoint yGauche = new SPoint(depart);
            yGauche.addY(-d, 0, nbLignes - 1);
            SPoint yDroite = new SPoint(depart);
            yDroite.addY(d, 0, nbLignes - 1);
            SPoint xDroite = new SPoint(depart);
            xDroite.addX(d, 0, nbColonnes - 1);
            SPoint xGauche = new SPoint(depart);
            xGauche.addX(-d, 0, nbColonnes - 1);
            // Players are tested before obstacles at the same step, so a player standing on an
            // obstacle's cell is the one added for that ray.
            for (Joueur j : this.listeJoueurs)
            {
                if (j.getId() == this.joueurUtilisantObjet.getId())
                    continue;

                if ((stickyMoteur.getVersionMoteur() > VersionsMoteurDeJeu.VersionsMoteur.V2.getId()) && (!j.isaDejaJoue()))
                    continue;

                if (j.getPositionSurPlateau().equals(yGauche))
                {
                    // The flags pair with the rays as written: yGauche with trouvePlayerX_moins,
                    // yDroite with trouvePlayerY_plus, xDroite with trouvePlayerX_plus, xGauche
                    // with trouvePlayerY_moins. When the cell is already in the list from another
                    // ray, the flag stays false and that ray keeps going.
                    if ((!trouvePlayerX_moins) && (!eligibles.contains(j.getPositionSurPlateau())))
                    {
                        eligibles.add(j.getPositionSurPlateau());
                        trouvePlayerX_moins = true;
                    }
                }
                if (j.getPositionSurPlateau().equals(yDroite))
                {
                    if ((!trouvePlayerY_plus) && (!eligibles.contains(j.getPositionSurPlateau())))
                    {
                        eligibles.add(j.getPositionSurPlateau());
                        trouvePlayerY_plus = true;
                    }
                }
                if (j.getPositionSurPlateau().equals(xDroite))
                {
                    if ((!trouvePlayerX_plus) && (!eligibles.contains(j.getPositionSurPlateau())))
                    {
                        eligibles.add(j.getPositionSurPlateau());
                        trouvePlayerX_plus = true;
                    }
                }
                if (j.getPositionSurPlateau().equals(xGauche))
                {
                    if ((!trouvePlayerY_moins) && (!eligibles.contains(j.getPositionSurPlateau())))
                    {
                        eligibles.add(j.getPositionSurPlateau());
                        trouvePlayerY_moins = true;
                    }
                }
            }

            List<CaseObstacle> obstacles = this.gestionnaireObstacles.getListeCasesAvecObstacleNonDetruit();
            for (CaseObstacle o : obstacles)
            {
                TypeObstacle to = o.getTypeObstacle();
                // Blocking rule: destructible obstacles, and obstacles that objects cannot cross,
                // end a ray; other obstacles let the projectile pass.
                if ((to.isEstDestructible()) || (!to.isEstFranchissableParObjet()))
                {
                    if (o.getCoordonneesCase().equals(yGauche))
                    {
                        if (!trouvePlayerX_moins)
                        {
                            if (!eligibles.contains(o.getCoordonneesCase()))
                            {
                                if ((ajouterObstaclesDestructibles) && (to.isEstDestructible()))
                                    eligibles.add(o.getCoordonneesCase());
                                trouvePlayerX_moins = true;
                            }
                        }
                    }
                    if (o.getCoordonneesCase().equals(yDroite))
                    {
                        if (!trouvePlayerY_plus)
                        {
                            if (!eligibles.contains(o.getCoordonneesCase()))
                            {
                                if ((ajouterObstaclesDestructibles) && (to.isEstDestructible()))
                                    eligibles.add(o.getCoordonneesCase());
                                trouvePlayerY_plus = true;
                            }
                        }
                    }
                    if (o.getCoordonneesCase().equals(xDroite))
                    {
                        if (!trouvePlayerX_plus)
                        {
                            if (!eligibles.contains(o.getCoordonneesCase()))
                            {
                                if ((ajouterObstaclesDestructibles) && (to.isEstDestructible()))
                                    eligibles.add(o.getCoordonneesCase());
                                trouvePlayerX_plus = true;
                            }
                        }
                    }
                    if (o.getCoordonneesCase().equals(xGauche))
                    {
                        if (!trouvePlayerY_moins)
                        {
                            if (!eligibles.contains(o.getCoordonneesCase()))
                            {
                                if ((ajouterObstaclesDestructibles) && (to.isEstDestructible()))
                                    eligibles.add(o.getCoordonneesCase());
                                trouvePlayerY_moins = true;
                            }
                        }
                    }
                }
            }

            d++;
            // d is increased before the check. The walk ends either when all four rays are closed
            // or when d passes portee.
            if ((trouvePlayerX_moins) && (trouvePlayerX_plus) && (trouvePlayerY_plus) && (trouvePlayerY_moins))
                break;
        }
        return eligibles;
    }

    /**
     * Stores a copy of the path and hands that same copy to StickyMoteur, so later changes to the
     * caller's list reach neither. The impact methods run from surFinAnimationObjet read this
     * path. Shells and the star use its last point, and the blue shell and fire wand walk every
     * point.
     */
    public void setCheminSelectionne(List<SPoint> cheminSelectionne)
    {
        ArrayList<SPoint> c = new ArrayList<>(cheminSelectionne);
        this.cheminSelectionne = c;
        stickyMoteur.cheminSelectionnePourObjetEnCoursDUtilisation(c);
    }

    /**
     * Callback once the user picked one of the cells offered by a start helper (trap, dropping,
     * champi, teleport); any other item throws. The use ends after the impact. Some impacts have
     * already ended it; a second call is harmless because terminerLUtilisationDeLObjet only
     * assigns null and -1.
     */
    public ResultatStepJeu surCaseSelectionnee(CaseSelectionnableInformations caseSelectionnee)
    {
        ResultatStepJeu crs = null;
        switch (objetEnCoursDUtilisation)
        {
            case Piege :
            case Crotte :
                crs = impactPiegeOuCrotte(caseSelectionnee);
                break;
            case Champi :
            case ChampiDore :
                crs = impactChampi(caseSelectionnee);
                break;
            case BaguetteDeTeleportation :
                crs = impactBaguetteTp(caseSelectionnee);
                break;
            default :
                throw new RuntimeException("GestionnaireUtilisationObjet : surCaseSelectionnee objet avec" +
                        " objetEnCoursDUtilisation incorrect : " + objetEnCoursDUtilisation);
        }
        terminerLUtilisationDeLObjet();
        return crs;
    }

    /**
     * Second half of the V58 and later lightning. For each player id returned by the graphics
     * engine, it queues a lightning move at the end of that player's list, with a range computed
     * again from the current scores. It then ends the use and clears the wait. It throws unless
     * the wait reason is FinAnimationChoc and the item in use is the lightning.
     */
    public void surFinAnimationChoc(StickyMoteur.RaisonAttenteRetourMoteurGraphique raisonAttente,
                                    List<Long> listeChangementsChocsJoueurs
    )
    {
        if (!StickyMoteur.RaisonAttenteRetourMoteurGraphique.FinAnimationChoc.equals(raisonAttente))
            throw new RuntimeException("surFinAnimationChoc alors que nous n'etions pas en attente (" + raisonAttente + ")");
        else
        {
            // objetEnCoursDUtilisation must be set here, since equals is called on it.
            if (!objetEnCoursDUtilisation.equals(Objet.TypeObjet.Eclair))
                throw new RuntimeException("GestionnaireUtilisationObjet : surFinAnimationChoc " +
                        " avec objetEnCoursDUtilisation incorrect : " + objetEnCoursDUtilisation);
            else
            {
                for (Long id : listeChangementsChocsJoueurs)
                {
                    Joueur j = this.stickyMoteur.joueurDepuisId(id);
                    DeplacementProvoque deplacementProvoque = new DeplacementProvoque(TypesDeplacementsProvoques.Eclair,
                            j.getPersonnage(), stickyMoteur.getVersionMoteur(),
                            impactEclairSurJoueur(j, null), this.joueurUtilisantObjet.getId());
                    stickyMoteur.ajouterDeplacementProvoqueEnFinDeListe(deplacementProvoque, j);
                }
                terminerLUtilisationDeLObjet();
                stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.PasEnAttente);
            }
        }
    }

    /**
     * Callback once the projectile animation along the selected path is over. It dispatches to the
     * item's impact and then ends the use. The blue shell uses the old impact up to V49 and
     * impactCarapaceBleue_V50Plus after; items without a path throw.
     */
    public ResultatStepJeu surFinAnimationObjet(StickyMoteur.RaisonAttenteRetourMoteurGraphique raisonAttente)
    {
        ResultatStepJeu crs = null;
        if (raisonAttente != StickyMoteur.RaisonAttenteRetourMoteurGraphique.FinDeDeplacementObjet)
            throw new RuntimeException("surFinDeDeplacementJoueur alors que nous n'etions pas en attente (" + raisonAttente + ")");
        else
        {
            switch (objetEnCoursDUtilisation)
            {
                case CarapaceVerte :
                    crs = impactCarapaceVerte();
                    break;
                case CarapaceRouge :
                    crs = impactCarapaceRouge();
                    break;
                case CarapaceBleue :
                    if (stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V49.getId())
                        crs = impactCarapaceBleue();
                    else
                        crs = impactCarapaceBleue_V50Plus();
                    break;
                case BaguetteDeFeu :
                    crs = impactBaguetteDeFeu();
                    break;
                case EtoileDeLancer :
                    crs = impactEtoileDeLancer();
                    break;
                default :
                    throw new RuntimeException("GestionnaireUtilisationObjet : surFinAnimation objet avec" +
                            " objetEnCoursDUtilisation incorrect : " + objetEnCoursDUtilisation);
            }
        }

        terminerLUtilisationDeLObjet();
        return crs;
    }

    /**
     * Places a Piege or Crotte obstacle on the chosen cell through gestionnaireObstacles, passing
     * crs and the user so the placement can be reported in this step. The use then ends with no
     * wait.
     */
    private ResultatStepJeu impactPiegeOuCrotte(CaseSelectionnableInformations caseSelectionnee)
    {
        ResultatStepJeu crs = new ResultatStepJeu();
        crs.infosALogguer = new ArrayList<>();
        SPoint arrivee = caseSelectionnee.getCoordonneesCase();
        if (objetEnCoursDUtilisation.equals(Objet.TypeObjet.Piege))
            gestionnaireObstacles.ajouterObstacle(crs, joueurUtilisantObjet, arrivee, TypeObstacle.NomObstacle.Piege);
        else
            gestionnaireObstacles.ajouterObstacle(crs, joueurUtilisantObjet, arrivee, TypeObstacle.NomObstacle.Crotte);

        terminerLUtilisationDeLObjet();
        stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.PasEnAttente);
        return crs;
    }

    /**
     * Builds a direction message, then moves the player held as moving by StickyMoteur to the
     * chosen cell. Same column means a vertical jump: the cell at Y - 1 from the destination is
     * checked for a wall, then a rock, to pick the text. X + 1, or the last column to column 0,
     * means right; anything else means left. Example with 8 columns: a user at x 7 choosing x 0
     * gets the right text.
     */
    private ResultatStepJeu impactBaguetteTp(CaseSelectionnableInformations caseSelectionnee)
    {
        String str;
        ResultatStepJeu crs = new ResultatStepJeu();
        crs.infosALogguer = new ArrayList<>();
        if (caseSelectionnee.getCoordonneesCase().getX() == this.joueurUtilisantObjet.getPositionSurPlateau().getX())
        {
            SPoint positionDevantLeJoueur = new SPoint(caseSelectionnee.getCoordonneesCase());
            positionDevantLeJoueur.addY(-1, 0, nbLignes - 1);
            if (gestionnaireObstacles.caseContientMur(positionDevantLeJoueur))
            {
                int id = this.joueurUtilisantObjet.ressourceSelonSexe(R.string.partie_en_cours_utilisation_baguette_tp_dep_vert_sur_mur_m, R.string.partie_en_cours_utilisation_baguette_tp_dep_vert_sur_mur_f);
                // These texts are read through the graphics engine's resources rather than the
                // stored context.
                str = stickyMoteur.getMoteurGraphique().getResources().getString(id);
            }
            else if (gestionnaireObstacles.caseContientRocher(positionDevantLeJoueur))
            {
                int id = this.joueurUtilisantObjet.ressourceSelonSexe(R.string.partie_en_cours_utilisation_baguette_tp_dep_vert_sur_rocher_m, R.string.partie_en_cours_utilisation_baguette_tp_dep_vert_sur_rocher_f);
                str = stickyMoteur.getMoteurGraphique().getResources().getString(id);
            }
            else
            {
                int id = this.joueurUtilisantObjet.ressourceSelonSexe(R.string.partie_en_cours_utilisation_baguette_tp_dep_vert_m, R.string.partie_en_cours_utilisation_baguette_tp_dep_vert_f);
                str = stickyMoteur.getMoteurGraphique().getResources().getString(id);
            }
        }
        else if ((caseSelectionnee.getCoordonneesCase().getX() == this.joueurUtilisantObjet.getPositionSurPlateau().getX() + 1) || ((caseSelectionnee.getCoordonneesCase().getX() == 0) && (this.joueurUtilisantObjet.getPositionSurPlateau().getX() == nbColonnes - 1)))
        {
            int id = this.joueurUtilisantObjet.ressourceSelonSexe(R.string.partie_en_cours_utilisation_baguette_tp_dep_droite_m, R.string.partie_en_cours_utilisation_baguette_tp_dep_droite_f);
            str = stickyMoteur.getMoteurGraphique().getResources().getString(id);
        }
        else
        {
            int id = this.joueurUtilisantObjet.ressourceSelonSexe(R.string.partie_en_cours_utilisation_baguette_tp_dep_gauche_m, R.string.partie_en_cours_utilisation_baguette_tp_dep_gauche_f);
            str = stickyMoteur.getMoteurGraphique().getResources().getString(id);
        }

        crs.infosALogguer.add(str);

        // The moving player was set by demarrerUtilisationBaguetteTp, and the origin and
        // destination are recorded on StickyMoteur before the move is sent.
        Joueur j = stickyMoteur.getJoueurEnDeplacement();

        SPoint origine = j.getPositionSurPlateau();
        stickyMoteur.setOrigineDeplacementJoueur(origine);
        stickyMoteur.setFinDeplacementJoueur(caseSelectionnee);

        // On vérifie si cette case est un arrêt sur cadeaux
        List<CaseCadeau> lstCadeaux = stickyMoteur.getListeCasesCadeaux();
        boolean caseAvecCadeau = false;
        // Only a gift still present on the destination cell matters; a teleport has no
        // intermediate cells to stop on.
        for (CaseCadeau cc : lstCadeaux)
        {
            if (!cc.getCoordonneesCase().equals(caseSelectionnee.getCoordonneesCase()))
                continue;
            if (cc.isCadeauEstPresent())
            {
                ArrayList<CaseSelectionnableInformations> clac = new ArrayList<>();
                clac.add(caseSelectionnee);
                stickyMoteur.setListeCasesArretPourCadeau(clac);
                caseAvecCadeau = true;
                break;
            }
        }

        crs.deplacerSticky = new ResultatStepJeu.InformationsDeplacementSticky(j.getId(), caseSelectionnee, false);

        // With a gift, the move first ends as an intermediate stop on an item cell, and the
        // teleport end reason is kept as the type to finish with afterwards.
        if (!caseAvecCadeau)
            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.FinDeDeplacementBaguetteTeleportation);
        else
        {
            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.FinDeDeplacementIntermediaire_surCaseObjet);
            stickyMoteur.setFinTypeDeDeplacementEnCours(StickyMoteur.RaisonAttenteRetourMoteurGraphique.FinDeDeplacementBaguetteTeleportation);
        }

        crs.effacerIndicationChocOuRaccourci = true;
        return crs;
    }

    /**
     * Moves the moving player to the chosen cell, possibly through gift stops. The step distance
     * is computed with wrap-around only for the message. The path is split into stops on gift
     * cells by UtilitaireMouvements, and that list is stored on StickyMoteur, even when empty,
     * before the move is sent.
     */
    private ResultatStepJeu impactChampi(CaseSelectionnableInformations caseSelectionnee)
    {
        ResultatStepJeu crs = new ResultatStepJeu();
        crs.infosALogguer = new ArrayList<>();

        Joueur j = stickyMoteur.getJoueurEnDeplacement();

        SPoint origine = j.getPositionSurPlateau();
        stickyMoteur.setOrigineDeplacementJoueur(origine);
        stickyMoteur.setFinDeplacementJoueur(caseSelectionnee);

        // Calcul du déplacement pour juste informer via chat
        int distanceDeplacement = UtilitaireMouvements.calculerNombreCasesDeplacement(origine,
                caseSelectionnee,
                stickyMoteur.getNbLignes(), stickyMoteur.getNbColonnes());

        // On vérifie si le déplacement traverse une ou des cases cadeaux
        ArrayList<CaseSelectionnableInformations> cheminCases = UtilitaireMouvements.decompositionCheminPourArretSurCadeaux(stickyMoteur.getStickyPartieId(),
                origine, caseSelectionnee, stickyMoteur.getListeCasesCadeaux(), stickyMoteur.getNbLignes(), stickyMoteur.getNbColonnes());
        // Et on conserve la liste
        stickyMoteur.setListeCasesArretPourCadeau(cheminCases);

        int ressource;
        // porteeMaximaleUtilisationChampi holds the reachable distance at this point. With a
        // reachable distance of 3, a move of 3 gets the max text and a move of 2 the other one.
        if (distanceDeplacement == porteeMaximaleUtilisationChampi)
            if (objetEnCoursDUtilisation == Objet.TypeObjet.Champi)
                ressource = R.string.partie_en_cours_utilisation_champi_choix_case_portee_max;
            else
                ressource = R.string.partie_en_cours_utilisation_champi_dore_choix_case_portee_max;
        else
        if (objetEnCoursDUtilisation == Objet.TypeObjet.Champi)
            ressource = R.string.partie_en_cours_utilisation_champi_choix_case_portee_pas_max;
        else
            ressource = R.string.partie_en_cours_utilisation_champi_dore_choix_case_portee_pas_max;

        String str = String.format(context.getResources().getString(ressource), j.getNom(), distanceDeplacement);
        crs.infosALogguer.add(str);

        // When the path crosses gift cells, the sticky first moves to the first stop. The champi
        // end reason is kept for when the stops are done; otherwise it moves straight to the
        // chosen cell.
        if (cheminCases.size() > 0)
        {
            crs.deplacerSticky = new ResultatStepJeu.InformationsDeplacementSticky(j.getId(), cheminCases.get(0), false);
            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.FinDeDeplacementIntermediaire_surCaseObjet);
            // Pour la fin de déplacement intermédiaires, la raison d'attente doit être spécifiée...
            stickyMoteur.setFinTypeDeDeplacementEnCours(StickyMoteur.RaisonAttenteRetourMoteurGraphique.FinDeDeplacementUtilisationChampi);
        }
        else
        {
            crs.deplacerSticky = new ResultatStepJeu.InformationsDeplacementSticky(j.getId(), caseSelectionnee, false);
            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.FinDeDeplacementUtilisationChampi);
        }

        terminerLUtilisationDeLObjet();
        return crs;
    }

    /**
     * Hits only the last cell of the path. The first player listed there gets a big shock, queued
     * at the head of their list. If no player is there, the first non-destroyed obstacle on that
     * cell takes the projectile, with a log line naming the shell. A teammate hit in a team game
     * gets an extra message naming the user.
     */
    private ResultatStepJeu impactCarapaceVerte()
    {
        ResultatStepJeu crs = new ResultatStepJeu();
        crs.infosALogguer = new ArrayList<>();
        String str;
        // The path must be non-empty; its last point is the cell the shell reached.
        SPoint dp = this.cheminSelectionne.get(this.cheminSelectionne.size() - 1);

        Joueur impacte = null;
        for (Joueur j : listeJoueurs)
        {
            if (j.getPositionSurPlateau().equals(dp))
            {
                impacte = j;
                DeplacementProvoque deplacementProvoque = new DeplacementProvoque(TypesDeplacementsProvoques.GrosChoc,
                        j.getPersonnage(), stickyMoteur.getVersionMoteur(), this.joueurUtilisantObjet.getId());
                stickyMoteur.ajouterDeplacementProvoqueEnTeteDeListe(deplacementProvoque, j);
                break;
            }
        }

        // The obstacle search stops at the first match on the cell, so at most one obstacle is hit
        // by a green shell.
        if (impacte == null)
        {
            // Si un obstacle est là, on l'atteint avec la carapace verte
            List<CaseObstacle> obstacles = this.gestionnaireObstacles.getListeCasesAvecObstacleNonDetruit();
            for (CaseObstacle o : obstacles)
            {
                if (o.getCoordonneesCase().equals(dp))
                {
                    impactProjectileSurObstacle(o, crs, true, Objet.TypeObjet.CarapaceVerte);
                    break;
                }
            }
        }
        else
        {
            str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_obj_gros_choc),
                    impacte.getNom());
            crs.infosALogguer.add(str);

            if ((stickyMoteur.partieEstEnEquipe()) && (impacte.getEquipe() == this.joueurUtilisantObjet.getEquipe()))
            {
                str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_obj_gros_choc_coequipier),
                        impacte.getNom(), joueurUtilisantObjet.getNom());
                crs.infosALogguer.add(str);
            }
        }
        stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.PasEnAttente);
        return crs;
    }

    /**
     * Same effect as the green shell on the last cell of the path: a big shock at the head of the
     * list for the first player listed there, otherwise the first obstacle on that cell, with log
     * lines naming the red shell.
     */
    private ResultatStepJeu impactCarapaceRouge()
    {
        ResultatStepJeu crs = new ResultatStepJeu();
        crs.infosALogguer = new ArrayList<>();
        String str;
        SPoint dp = this.cheminSelectionne.get(this.cheminSelectionne.size() - 1);

        Joueur impacte = null;
        for (Joueur j : listeJoueurs)
        {
            if (j.getPositionSurPlateau().equals(dp))
            {
                impacte = j;
                DeplacementProvoque deplacementProvoque = new DeplacementProvoque(TypesDeplacementsProvoques.GrosChoc,
                        j.getPersonnage(), stickyMoteur.getVersionMoteur(), this.joueurUtilisantObjet.getId());
                stickyMoteur.ajouterDeplacementProvoqueEnTeteDeListe(deplacementProvoque, j);
                break;
            }
        }

        if (impacte == null)
        {
            // Si un obstacle est là, on l'atteint avec la carapace rouge
            List<CaseObstacle> obstacles = this.gestionnaireObstacles.getListeCasesAvecObstacleNonDetruit();
            for (CaseObstacle o : obstacles)
            {
                if (o.getCoordonneesCase().equals(dp))
                {
                    impactProjectileSurObstacle(o, crs, true, Objet.TypeObjet.CarapaceRouge);
                    break;
                }
            }
        }
        else
        {
            crs.infosALogguer = new ArrayList<>();
            str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_obj_gros_choc),
                    impacte.getNom());
            crs.infosALogguer.add(str);

            if ((stickyMoteur.partieEstEnEquipe()) && (impacte.getEquipe() == this.joueurUtilisantObjet.getEquipe()))
            {
                str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_obj_gros_choc_coequipier),
                        impacte.getNom(), joueurUtilisantObjet.getNom());
                crs.infosALogguer.add(str);
            }
        }
        stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.PasEnAttente);
        return crs;
    }

    /**
     * Blue shell impact up to V49. Every cell of the path except the last gives a small shock,
     * queued at the end of the list, to players who have played (any player on V2 and older). The
     * last cell gives a big shock to the first player listed there, whether or not they have
     * played, or else hits its first obstacle. The log names the small-shock players, the
     * teammates among them, and the number of obstacles hit.
     */
    @Deprecated
    private ResultatStepJeu impactCarapaceBleue()
    {
        ResultatStepJeu crs = new ResultatStepJeu();
        crs.infosALogguer = new ArrayList<>();
        String str;
        StringBuilder ptETouchesAGeArrière = new StringBuilder("");
        StringBuilder ptETouchesAGeArrièreCoequipiers = new StringBuilder("");
        int ptETouchesAGeArrièreCount = 0;
        int ptETouchesAGeArrièreCoequipiersCount = 0;
        int obstaclesImpactesParProjectile = 0;
        // subList leaves out the last cell, which is handled after this loop.
        for (SPoint dp : this.cheminSelectionne.subList(0, this.cheminSelectionne.size() - 1))
        {
            boolean passeCetteVoie = false;
            for (Joueur j : listeJoueurs)
            {
                if (j.getPositionSurPlateau().equals(dp))
                {
                    if ((stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V2.getId()) || (j.isaDejaJoue()))
                    {
                        DeplacementProvoque deplacementProvoque = new DeplacementProvoque(TypesDeplacementsProvoques.PetitChoc,
                                j.getPersonnage(), stickyMoteur.getVersionMoteur(), this.joueurUtilisantObjet.getId());
                        stickyMoteur.ajouterDeplacementProvoqueEnFinDeListe(deplacementProvoque, j);
                        ptETouchesAGeArrière.append(j.getNom()).append(", ");
                        if ((stickyMoteur.partieEstEnEquipe()) && (this.joueurUtilisantObjet.getEquipe() == j.getEquipe()))
                        {
                            ptETouchesAGeArrièreCoequipiers.append(j.getNom()).append(", ");
                            ptETouchesAGeArrièreCoequipiersCount++;
                        }
                        ptETouchesAGeArrièreCount++;
                        // From V27, the first hit player takes the cell: the player loop stops and
                        // the obstacle step for that cell is skipped. Up to V26, the player loop
                        // stops at the first player found on the cell, hit or not.
                        if (stickyMoteur.getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V27.getId())
                        {
                            passeCetteVoie = true;
                            break;
                        }
                    }
                    // Jusqu'à V26 : seul le premier joueur trouvé sur la case est pris en compte
                    if (stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V26.getId())
                        break;
                }
            }
            // Obstacles are processed when nobody was hit on the cell, and always up to V26. The
            // loop walks a new list, so obstacles removed through impactProjectileSurObstacle do
            // not change the list being iterated.
            if ((stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V26.getId()) || (!passeCetteVoie))
            {
                // Les obstacles de la case sont atteints par la carapace bleue

                List<CaseObstacle> obstacles = new ArrayList<>();
                obstacles.addAll(this.gestionnaireObstacles.getListeCasesAvecObstacleNonDetruit());
                for (CaseObstacle o : obstacles)
                {
                    if (o.getCoordonneesCase().equals(dp))
                    {
                        // Est-ce que l'obstacle est impacté ?
                        boolean estImpacte = impactProjectileSurObstacle(o, crs, false, Objet.TypeObjet.CarapaceBleue);

                        if (estImpacte)
                            obstaclesImpactesParProjectile++;
                    }
                }
            }
        }

        if (ptETouchesAGeArrièreCount > 0)
        {
            // Two deleteCharAt calls cut the trailing comma and space left by the last append.
            ptETouchesAGeArrière.deleteCharAt(ptETouchesAGeArrière.length() - 1);
            ptETouchesAGeArrière.deleteCharAt(ptETouchesAGeArrière.length() - 1);
        }
        if (ptETouchesAGeArrièreCoequipiersCount > 0)
        {
            ptETouchesAGeArrièreCoequipiers.deleteCharAt(ptETouchesAGeArrièreCoequipiers.length() - 1);
            ptETouchesAGeArrièreCoequipiers.deleteCharAt(ptETouchesAGeArrièreCoequipiers.length() - 1);
        }

        // The last cell of the path, given a big shock below.
        SPoint dp = this.cheminSelectionne.get(this.cheminSelectionne.size() - 1);

        Joueur impacte = null;
        for (Joueur j : listeJoueurs)
        {
            if (j.getPositionSurPlateau().equals(dp))
            {
                impacte = j;
                DeplacementProvoque deplacementProvoque = new DeplacementProvoque(TypesDeplacementsProvoques.GrosChoc,
                        j.getPersonnage(), stickyMoteur.getVersionMoteur(), this.joueurUtilisantObjet.getId());
                stickyMoteur.ajouterDeplacementProvoqueEnFinDeListe(deplacementProvoque, j);
                break;
            }
        }
        // The singular or plural text is chosen from the count, and the teammate line is only
        // logged when some small-shock players were teammates.
        if (ptETouchesAGeArrièreCount > 0)
        {
            str = String.format(ptETouchesAGeArrièreCount == 1 ? context.getResources().getString(R.string.partie_en_cours_utilisation_car_bleue_1_petit_choc) : context.getResources().getString(R.string.partie_en_cours_utilisation_car_bleue_X_petit_choc)
                    , ptETouchesAGeArrière);
            crs.infosALogguer.add(str);

            if (ptETouchesAGeArrièreCoequipiersCount > 0)
            {
                str = String.format(ptETouchesAGeArrièreCoequipiersCount == 1 ? context.getResources().getString(R.string.partie_en_cours_utilisation_car_bleue_1_coequipier_impacte) : context.getResources().getString(R.string.partie_en_cours_utilisation_car_bleue_X_coequipiers_impactes)
                        , ptETouchesAGeArrièreCoequipiers, joueurUtilisantObjet.getNom());
                crs.infosALogguer.add(str);
            }
        }
        // Only the first obstacle on the last cell is tested, and it counts towards the obstacle
        // total only if impactProjectileSurObstacle returns true.
        if (impacte == null)
        {
            // Si un obstacle est là, la carapace bleue l'atteint
            List<CaseObstacle> obstacles = this.gestionnaireObstacles.getListeCasesAvecObstacleNonDetruit();
            for (CaseObstacle o : obstacles)
            {
                if (o.getCoordonneesCase().equals(dp))
                {
                    // Est-ce que l'obstacle est impacté ?
                    boolean estImpacte = impactProjectileSurObstacle(o, crs, false, Objet.TypeObjet.CarapaceBleue);

                    if (estImpacte) obstaclesImpactesParProjectile++;
                    break;
                }
            }
        }
        else
        {
            str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_car_bleue_gros_choc),
                    impacte.getNom());
            crs.infosALogguer.add(str);

            if ((stickyMoteur.partieEstEnEquipe()) && (impacte.getEquipe() == this.joueurUtilisantObjet.getEquipe()))
            {
                str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_car_bleue_gros_choc_coequipier),
                        impacte.getNom(), joueurUtilisantObjet.getNom());
                crs.infosALogguer.add(str);
            }
        }

        if (obstaclesImpactesParProjectile > 0)
        {
            if (obstaclesImpactesParProjectile == 1)
                str = context.getResources().getString(R.string.partie_en_cours_utilisation_car_bleue_impact_1_obstacle);
            else
                str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_car_bleue_impact_X_obstacles), obstaclesImpactesParProjectile);
            crs.infosALogguer.add(str);
        }
        stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.PasEnAttente);
        return crs;
    }

    /**
     * From V50, every cell of the path, the last included, goes through the same loop. The shock
     * depends on the ranking: small when the user's compareTo against the hit player is positive,
     * big otherwise. A player hit on the last cell becomes impacte and gets the big-shock message
     * instead of being listed with the small shocks. After the loop, if nobody was hit on the last
     * cell, the first obstacle still listed there goes through impactProjectileSurObstacle.
     */
    private ResultatStepJeu impactCarapaceBleue_V50Plus()
    {
        ResultatStepJeu crs = new ResultatStepJeu();
        crs.infosALogguer = new ArrayList<>();
        String str;
        StringBuilder ptETouchesAGeArrière = new StringBuilder("");
        StringBuilder ptETouchesAGeArrièreCoequipiers = new StringBuilder("");
        int ptETouchesAGeArrièreCount = 0;
        int ptETouchesAGeArrièreCoequipiersCount = 0;
        int obstaclesImpactesParProjectile = 0;
        Joueur impacte = null;

        // Index-based loop so that the last cell can be told apart from the cells the shell passes
        // through.
        for (int indiceSPoint = 0; indiceSPoint < this.cheminSelectionne.size(); indiceSPoint++)
        {
            boolean passeCetteVoie = false;
            SPoint dp = this.cheminSelectionne.get(indiceSPoint);

            for (Joueur j : listeJoueurs)
            {
                if (j.getPositionSurPlateau().equals(dp))
                {
                    if ((stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V2.getId()) || (j.isaDejaJoue()))
                    {
                        DeplacementProvoque dpc = null;
                        // Petit choc ou gros choc selon le classement des deux joueurs
                        if (this.joueurUtilisantObjet.compareTo(j) > 0)
                        {
                            // Petit choc
                            dpc = new DeplacementProvoque(TypesDeplacementsProvoques.PetitChoc,
                                    j.getPersonnage(), stickyMoteur.getVersionMoteur(), this.joueurUtilisantObjet.getId());
                        }
                        else
                        {
                            // Gros Choc
                            dpc = new DeplacementProvoque(TypesDeplacementsProvoques.GrosChoc,
                                    j.getPersonnage(), stickyMoteur.getVersionMoteur(), this.joueurUtilisantObjet.getId());
                        }

                        // Every shock, whatever the cell, is queued at the end of the hit player's
                        // list.
                        stickyMoteur.ajouterDeplacementProvoqueEnFinDeListe(dpc, j);

                        // Hits before the last cell feed the small-shock log lists; a hit on the
                        // last cell is kept as impacte for the big-shock text.
                        if (indiceSPoint != this.cheminSelectionne.size() - 1)
                        {
                            ptETouchesAGeArrière.append(j.getNom()).append(", ");
                            if ((stickyMoteur.partieEstEnEquipe()) && (this.joueurUtilisantObjet.getEquipe() == j.getEquipe()))
                            {
                                ptETouchesAGeArrièreCoequipiers.append(j.getNom()).append(", ");
                                ptETouchesAGeArrièreCoequipiersCount++;
                            }
                            ptETouchesAGeArrièreCount++;
                        }
                        else
                        {
                            // Joueur sur la dernière case du chemin
                            impacte = j;
                        }

                        if (stickyMoteur.getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V27.getId())
                        {
                            passeCetteVoie = true;
                            break;
                        }
                    }
                    // Jusqu'à V26 : seul le premier joueur trouvé sur la case est pris en compte
                    if (stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V26.getId())
                        break;
                }
            }
            if ((stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V26.getId()) || (!passeCetteVoie))
            {
                // Les obstacles de la case sont atteints par la carapace bleue

                List<CaseObstacle> obstacles = new ArrayList<>();
                obstacles.addAll(this.gestionnaireObstacles.getListeCasesAvecObstacleNonDetruit());
                for (CaseObstacle o : obstacles)
                {
                    if (o.getCoordonneesCase().equals(dp))
                    {
                        // Est-ce que l'obstacle est impacté ?
                        boolean estImpacte = impactProjectileSurObstacle(o, crs, false, Objet.TypeObjet.CarapaceBleue);

                        if (estImpacte)
                            obstaclesImpactesParProjectile++;
                    }
                }
            }
        }

        if (ptETouchesAGeArrièreCount > 0)
        {
            ptETouchesAGeArrière.deleteCharAt(ptETouchesAGeArrière.length() - 1);
            ptETouchesAGeArrière.deleteCharAt(ptETouchesAGeArrière.length() - 1);
        }
        if (ptETouchesAGeArrièreCoequipiersCount > 0)
        {
            ptETouchesAGeArrièreCoequipiers.deleteCharAt(ptETouchesAGeArrièreCoequipiers.length() - 1);
            ptETouchesAGeArrièreCoequipiers.deleteCharAt(ptETouchesAGeArrièreCoequipiers.length() - 1);
        }

        // The last cell of the path, checked again for an obstacle only when no player was hit
        // there.
        SPoint dp = this.cheminSelectionne.get(this.cheminSelectionne.size() - 1);


        if (ptETouchesAGeArrièreCount > 0)
        {
            str = String.format(ptETouchesAGeArrièreCount == 1 ? context.getResources().getString(R.string.partie_en_cours_utilisation_car_bleue_1_petit_choc) : context.getResources().getString(R.string.partie_en_cours_utilisation_car_bleue_X_petit_choc)
                    , ptETouchesAGeArrière);
            crs.infosALogguer.add(str);

            if (ptETouchesAGeArrièreCoequipiersCount > 0)
            {

                str = String.format(ptETouchesAGeArrièreCoequipiersCount == 1 ? context.getResources().getString(R.string.partie_en_cours_utilisation_car_bleue_1_coequipier_impacte) : context.getResources().getString(R.string.partie_en_cours_utilisation_car_bleue_X_coequipiers_impactes)
                        , ptETouchesAGeArrièreCoequipiers, joueurUtilisantObjet.getNom());
                crs.infosALogguer.add(str);
            }
        }
        if (impacte == null)
        {
            // Si un obstacle est là, la carapace bleue l'atteint
            List<CaseObstacle> obstacles = this.gestionnaireObstacles.getListeCasesAvecObstacleNonDetruit();
            for (CaseObstacle o : obstacles)
            {
                if (o.getCoordonneesCase().equals(dp))
                {
                    // Est-ce que l'obstacle est impacté ?
                    boolean estImpacte = impactProjectileSurObstacle(o, crs, false, Objet.TypeObjet.CarapaceBleue);

                    if (estImpacte) obstaclesImpactesParProjectile++;
                    break;
                }
            }
        }
        else
        {
            str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_car_bleue_gros_choc),
                    impacte.getNom());
            crs.infosALogguer.add(str);

            if ((stickyMoteur.partieEstEnEquipe()) && (impacte.getEquipe() == this.joueurUtilisantObjet.getEquipe()))
            {
                str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_car_bleue_gros_choc_coequipier),
                        impacte.getNom(), joueurUtilisantObjet.getNom());
                crs.infosALogguer.add(str);
            }
        }

        if (obstaclesImpactesParProjectile > 0)
        {
            if (obstaclesImpactesParProjectile == 1)
                str = context.getResources().getString(R.string.partie_en_cours_utilisation_car_bleue_impact_1_obstacle);
            else
                str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_car_bleue_impact_X_obstacles), obstaclesImpactesParProjectile);
            crs.infosALogguer.add(str);
        }
        stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.PasEnAttente);
        return crs;
    }

    /**
     * Every cell of the path, the last included, gives a small shock, queued at the end of the
     * list, to players who have played (any player on V2 and older). The V26/V27 rules are the
     * same as for the blue shell. Obstacles on cells with no hit player are hit without a log line
     * each. The log lists the hit players with a one- or several-target text, teammates on their
     * own line, and the obstacle count.
     */
    private ResultatStepJeu impactBaguetteDeFeu()
    {
        ResultatStepJeu crs = new ResultatStepJeu();
        crs.infosALogguer = new ArrayList<>();
        String str;
        String etiquettesPtETouches;
        StringBuilder ptETouches = new StringBuilder("");
        StringBuilder ptETouchesCoequipiers = new StringBuilder("");
        int ptETouchesCount = 0;
        int ptETouchesAGeArrièreCoequipiersCount = 0;
        int obstaclesImpactesParProjectile = 0;

        // Unlike the shells, no cell is special: each point of the path is processed the same way.
        for (SPoint dp : this.cheminSelectionne)
        {
            boolean passeCetteVoie = false;
            for (Joueur j : listeJoueurs)
            {
                if (j.getPositionSurPlateau().equals(dp))
                {
                    if ((stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V2.getId()) || (j.isaDejaJoue()))
                    {
                        DeplacementProvoque deplacementProvoque = new DeplacementProvoque(TypesDeplacementsProvoques.PetitChoc,
                                j.getPersonnage(), stickyMoteur.getVersionMoteur(), this.joueurUtilisantObjet.getId());
                        stickyMoteur.ajouterDeplacementProvoqueEnFinDeListe(deplacementProvoque, j);

                        ptETouches.append(j.getNom()).append(", ");
                        ptETouchesCount++;

                        if ((stickyMoteur.partieEstEnEquipe()) && (this.joueurUtilisantObjet.getEquipe() == j.getEquipe()))
                        {
                            ptETouchesAGeArrièreCoequipiersCount++;
                            ptETouchesCoequipiers.append(j.getNom()).append(", ");
                        }
                        // From V27, a hit player takes the cell and its obstacles are left
                        // untouched.
                        if (stickyMoteur.getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V27.getId())
                        {
                            passeCetteVoie = true;
                            break;
                        }
                    }
                    // Jusqu'à V26 : seul le premier joueur trouvé sur la case est pris en compte
                    if (stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V26.getId())
                        break;
                }
            }
            if ((stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V26.getId()) || (!passeCetteVoie))
            {
                // Les obstacles de la case sont atteints par la baguette de feu

                List<CaseObstacle> obstacles = new ArrayList<>();
                obstacles.addAll(this.gestionnaireObstacles.getListeCasesAvecObstacleNonDetruit());
                for (CaseObstacle o : obstacles)
                {
                    if (o.getCoordonneesCase().equals(dp))
                    {
                        // Est-ce que l'obstacle est impacté ?
                        boolean estImpacte = impactProjectileSurObstacle(o, crs, false, Objet.TypeObjet.BaguetteDeFeu);
                        if (estImpacte)
                            obstaclesImpactesParProjectile++;
                    }
                }
            }
        }

        if (ptETouchesCount > 0)
        {
            ptETouches.deleteCharAt(ptETouches.length() - 1);
            ptETouches.deleteCharAt(ptETouches.length() - 1);
            // Les coéquipiers impactés
            if (ptETouchesAGeArrièreCoequipiersCount > 0)
            {
                ptETouchesCoequipiers.deleteCharAt(ptETouchesCoequipiers.length() - 1);
                ptETouchesCoequipiers.deleteCharAt(ptETouchesCoequipiers.length() - 1);
            }

            // A count of 1 uses the one-target text; any higher count uses the two-target text.
            int id = (ptETouchesCount == 1) ? R.string.partie_en_cours_utilisation_bag_feu_1_cible : R.string.partie_en_cours_utilisation_bag_feu_2_cibles;
            etiquettesPtETouches = context.getResources().getString(id);
            str = String.format(etiquettesPtETouches, ptETouches.toString());
            crs.infosALogguer.add(str);

            if (ptETouchesAGeArrièreCoequipiersCount > 0)
            {
                // The count is above 0 in this block, so one of the two texts is always chosen
                // before String.format fills in the names and the user.
                if (ptETouchesAGeArrièreCoequipiersCount == 1)
                    str = context.getResources().getString(R.string.partie_en_cours_utilisation_bag_feu_1_coequipier);
                else if (ptETouchesAGeArrièreCoequipiersCount > 1)
                    str = context.getResources().getString(R.string.partie_en_cours_utilisation_bag_feu_2_coequipiers);
                str = String.format(str, ptETouchesCoequipiers, joueurUtilisantObjet.getNom());
                crs.infosALogguer.add(str);
            }
        }
        if (obstaclesImpactesParProjectile > 0)
        {
            if (obstaclesImpactesParProjectile == 1)
                str = context.getResources().getString(R.string.partie_en_cours_utilisation_bag_feu_impact_1_obstacle);
            else
                str = String.format(context.getResources().getString(R.string.partie_en_cours_utilisation_bag_feu_impact_X_obstacles), obstaclesImpactesParProjectile);
            crs.infosALogguer.add(str);
        }
        stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.PasEnAttente);
        return crs;
    }

    /**
     * Hits only the last cell of the path. The first player listed there is pushed by the distance
     * the user's character gives through impactEtoilesDeLancer, queued at the head of the list. No
     * obstacle is hit. The text depends on whether that distance is exactly 1 and whether the
     * target is a teammate in a team game.
     */
    private ResultatStepJeu impactEtoileDeLancer()
    {
        ResultatStepJeu crs = new ResultatStepJeu();
        crs.infosALogguer = new ArrayList<>();
        String str;
        SPoint dp = this.cheminSelectionne.get(this.cheminSelectionne.size() - 1);

        Joueur impacte = null;
        for (Joueur j : listeJoueurs)
        {
            // Only the first player found on the cell is hit; the loop breaks after queuing the
            // move.
            if (j.getPositionSurPlateau().equals(dp))
            {
                impacte = j;
                DeplacementProvoque deplacementProvoque = new DeplacementProvoque(TypesDeplacementsProvoques.ImpactEtoileDeLancer,
                        j.getPersonnage(), stickyMoteur.getVersionMoteur(), joueurUtilisantObjet.getPersonnage().impactEtoilesDeLancer(this.stickyMoteur.getVersionMoteur()), this.joueurUtilisantObjet.getId());
                stickyMoteur.ajouterDeplacementProvoqueEnTeteDeListe(deplacementProvoque, j);
                break;
            }
        }

        if (impacte != null)
        {

            // A distance of 1 uses the texts without a number; other distances pass it as the
            // second format argument.
            if (joueurUtilisantObjet.getPersonnage().impactEtoilesDeLancer(this.stickyMoteur.getVersionMoteur()) == 1)
            {
                int id;
                if ((stickyMoteur.partieEstEnEquipe()) && (this.joueurUtilisantObjet.getEquipe() == impacte.getEquipe()))
                    id = this.joueurUtilisantObjet.ressourceSelonSexe(R.string.partie_en_cours_utilisation_etoile_de_lancer_impact_coequipier_1_case_m, R.string.partie_en_cours_utilisation_etoile_de_lancer_impact_coequipier_1_case_f);
                else
                    id = this.joueurUtilisantObjet.ressourceSelonSexe(R.string.partie_en_cours_utilisation_etoile_de_lancer_impact_1_case_m, R.string.partie_en_cours_utilisation_etoile_de_lancer_impact_1_case_f);
                str = String.format(context.getResources().getString(id), impacte.getNom());

            }
            else
            {
                int id;
                if ((stickyMoteur.partieEstEnEquipe()) && (this.joueurUtilisantObjet.getEquipe() == impacte.getEquipe()))
                    id = this.joueurUtilisantObjet.ressourceSelonSexe(R.string.partie_en_cours_utilisation_etoile_de_lancer_impact_coequipier_x_cases_m, R.string.partie_en_cours_utilisation_etoile_de_lancer_impact_coequipier_x_cases_f);
                else
                    id = this.joueurUtilisantObjet.ressourceSelonSexe(R.string.partie_en_cours_utilisation_etoile_de_lancer_impact_x_cases_m, R.string.partie_en_cours_utilisation_etoile_de_lancer_impact_x_cases_f);
                str = String.format(context.getResources().getString(id),
                        impacte.getNom(), joueurUtilisantObjet.getPersonnage().impactEtoilesDeLancer(this.stickyMoteur.getVersionMoteur()));
            }
            str = String.format(str, impacte.getNom());
            crs.infosALogguer.add(str);
        }
        stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.PasEnAttente);
        return crs;
    }

    // Impact d'un projectile (carapaces, baguette de feu) sur un obstacle
    // Renvoie true si l'obstacle est impacté
    private boolean impactProjectileSurObstacle(CaseObstacle o,
                                                ResultatStepJeu crs,
                                                boolean ajoutInfosImpactConsole,
                                                Objet.TypeObjet typeObjet)
    {
        // Walls are removed, traps and droppings are removed by the rules below, and any other
        // obstacle is left alone and reported as false. The item name is filled only for the green
        // and red shells when a log line is wanted. The other items pass an empty name, which is
        // only read when ajoutInfosImpactConsole is true.
        boolean estDetecte = true;
        String nomObjet = "";
        if (ajoutInfosImpactConsole)
            switch (typeObjet)
            {
                case CarapaceVerte :
                    nomObjet = context.getResources().getString(R.string.nom_objet_carapace_verte);
                    break;
                case CarapaceRouge :
                    nomObjet = context.getResources().getString(R.string.nom_objet_carapace_rouge);
                    break;
            }
        switch (o.getTypeObstacle().getNomObstacle())
        {
            case Mur :
                detruireObstacleAuSolParProjectile(o, crs, ajoutInfosImpactConsole, nomObjet);
                break;
            case Piege :
            case Crotte :
                boolean detruireObjet = false;
                // Up to V21, only a trap is removed and a dropping stays in place; the method
                // still returns true for both, so both count in the callers' obstacle totals.
                if (stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V21.getId())
                {
                    // Jusqu'à V21, seul le piège est détruit
                    if (o.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Piege))
                    {
                        detruireObjet = true;
                    }

                }
                else
                {
                    detruireObjet = true;
                }
                // From V22, traps and droppings are both removed by any projectile that reaches
                // them.
                if (detruireObjet)
                {
                    detruireObjetAuSolParProjectile(o, crs, ajoutInfosImpactConsole, nomObjet);
                }
                break;
            default :
                // Autres obstacles : non impactés
                estDetecte = false;
                break;
        }

        return estDetecte;
    }

    /**
     * Removes a wall from gestionnaireObstacles and records its cell, with the Mur name, in
     * crs.obstaclesAuSolASupprimer, creating that list on first use. Anything but a wall throws
     * before any change. A log line naming the shell is added only when asked.
     */
    private void detruireObstacleAuSolParProjectile(CaseObstacle obstacleCible,
                                                    ResultatStepJeu crs,
                                                    boolean ajoutInfosImpactConsole,
                                                    String nomObjet)
    {
        if (!obstacleCible.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Mur))
        {
            throw new RuntimeException("GestionnaireUtilisationObjet::detruireObstacleAuSolParProjectile() appelée pour obstacle non valide : " + obstacleCible.getTypeObstacle().getNomObstacle());
        }
        // The removal happens before the step is updated, so the manager and the reported list
        // agree once this method returns.
        gestionnaireObstacles.supprimerObstacle(obstacleCible.getCoordonneesCase(), obstacleCible.getTypeObstacle().getNomObstacle());
        // On met à jour la liste indiquant les obstacles au sol détruits
        Pair<SPoint, TypeObstacle.NomObstacle> infoObstaclePourSuppressionSolSurSticky;
        infoObstaclePourSuppressionSolSurSticky = new Pair<>(obstacleCible.getCoordonneesCase(), TypeObstacle.NomObstacle.Mur);
        // A supprimer de la liste des obstacles au sol
        if (crs.obstaclesAuSolASupprimer == null)
            crs.obstaclesAuSolASupprimer = new ArrayList<>();
        crs.obstaclesAuSolASupprimer.add(infoObstaclePourSuppressionSolSurSticky);
        if (ajoutInfosImpactConsole)
        {
            int id = this.joueurUtilisantObjet.ressourceSelonSexe(R.string.partie_en_cours_utilisation_car_verte_rouge_sur_mur_m, R.string.partie_en_cours_utilisation_car_verte_rouge_sur_mur_f);
            String str = String.format(context.getResources().getString(id), nomObjet);
            crs.infosALogguer.add(str);
        }
    }

    private void detruireObjetAuSolParProjectile(CaseObstacle obstacleCible,
                                                 ResultatStepJeu crs,
                                                 boolean ajoutInfosImpactConsole,
                                                 String nomObjet)
    {
        // Removes the trap or dropping, then records its cell with the matching TypeObjet in
        // crs.objetAuSolASupprimer, creating that list on first use. The log line picks the trap
        // or dropping text and names the shell.
        gestionnaireObstacles.supprimerObstacle(obstacleCible.getCoordonneesCase(),
                obstacleCible.getTypeObstacle().getNomObstacle());
        // On met à jour la liste indiquant les objets au sol détruits
        Pair<SPoint, Objet.TypeObjet> infoObjetAuSolPourSuppressionSolSurSticky;
        // The obstacle name is mapped to the item type used for ground objects: Piege to Piege,
        // Crotte to Crotte; any other name throws.
        if (obstacleCible.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Piege))
        {
            infoObjetAuSolPourSuppressionSolSurSticky = new Pair<>(obstacleCible.getCoordonneesCase(), Objet.TypeObjet.Piege);
        }
        else if (obstacleCible.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Crotte))
            infoObjetAuSolPourSuppressionSolSurSticky = new Pair<>(obstacleCible.getCoordonneesCase(), Objet.TypeObjet.Crotte);
        else
            throw new RuntimeException("GestionnaireUtilisationObjet::detruireObjetAuSolParProjectile() appelée pour obstacle n'étant pas un objet au sol : " + obstacleCible.getTypeObstacle().getNomObstacle());
        // A supprimer de la liste des objets au sol
        if (crs.objetAuSolASupprimer == null)
            crs.objetAuSolASupprimer = new ArrayList<>();
        crs.objetAuSolASupprimer.add(infoObjetAuSolPourSuppressionSolSurSticky);

        if (ajoutInfosImpactConsole)
        {
            int id;
            if (obstacleCible.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Piege))
                id = this.joueurUtilisantObjet.ressourceSelonSexe(R.string.partie_en_cours_utilisation_car_verte_rouge_sur_banane_m, R.string.partie_en_cours_utilisation_car_verte_rouge_sur_banane_f);
            else
                id = this.joueurUtilisantObjet.ressourceSelonSexe(R.string.partie_en_cours_utilisation_car_verte_rouge_sur_crotte_m, R.string.partie_en_cours_utilisation_car_verte_rouge_sur_crotte_f);
            String str = String.format(context.getResources().getString(id), nomObjet);
            crs.infosALogguer.add(str);
        }
    }

    /**
     * Resets the use so that demarrerUtilisationObjet can run again, and clears the item, path and
     * range mirrored on StickyMoteur. The range goes back to -1, the field's initial value. The
     * local cheminSelectionne and porteeMaximaleUtilisationChampi are not reset here. Since it
     * only assigns, calling it twice in a row changes nothing.
     */
    private void terminerLUtilisationDeLObjet()
    {
        objetEnCoursDUtilisation = null;
        joueurUtilisantObjet = null;
        stickyMoteur.objetEnCoursDUtilisationParJoueur(null);
        stickyMoteur.cheminSelectionnePourObjetEnCoursDUtilisation(null);
        stickyMoteur.setPorteeObjetEnCoursDUtilisation(-1);
    }

    /**
     * Null when no use is in progress, and between a start that ended at once and the next start.
     */
    public Objet.TypeObjet getObjetEnCoursDUtilisation()
    {
        return this.objetEnCoursDUtilisation;
    }
}
