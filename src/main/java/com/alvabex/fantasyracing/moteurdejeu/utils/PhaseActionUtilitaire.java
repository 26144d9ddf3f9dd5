/*
 * Tracks one player's action phase in a racing board game and stores it as an ObjectBox entity. It
 * records which actions remain (a move, an active item, spending coins, or passing), which cells
 * each action can reach, and whether the phase is over. The main constructor binds the game and
 * player and immediately calls calculerLesActionsDisponibles. That method picks a rule variant by
 * the game's engine version, fills the in-memory candidate cells, registers each one with
 * DonneesASauvegarder, and resets the reachable-id lists. Callers then report reachable cell ids
 * through the ajouterIdCase methods, mark spent actions through the flag setters, and query
 * phaseDActionEstTerminee, recupererDetailsPhaseAction and recupererResIdTexte. All of these read
 * the same four action flags, the coin count and the id lists, so a calculation must run before
 * the id lists are used.
 */
package com.alvabex.fantasyracing.moteurdejeu.utils;

import android.util.Log;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseCadeau;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.Personnage;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ReglesSpeciales;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvementHorizontal;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;
import com.alvabex.fantasyracing.interfacesMoteurs.sauvegarde.DonneesASauvegarder;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;
import com.alvabex.fantasyracing.moteurdejeu.gestionnaires.GestionnaireObstacles;
import com.alvabex.fantasyracing.moteurdejeu.gestionnaires.GestionnaireUtilisationObjet;
import com.alvabex.fantasyracing.moteurgraphique.selections.infobulles.TypeInfobulle;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.relation.ToOne;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Persisted through ObjectBox; the box for this class is cached in a static field that every
 * instance shares.
 */
@Entity
public final class PhaseActionUtilitaire {
    /**
     * Created lazily by creerBox from ObjectBox.get(); each constructor and getBox create it on
     * first use.
     */
    private static Box<PhaseActionUtilitaire> phaseActionUtilitaireBox;

    /**
     * Transient so it is never stored; ObjectBox uses this field to attach the ToOne relations
     * below to the store.
     */
    transient BoxStore __boxStore;

    /**
     * Assigned by ObjectBox when the entity is put; the restore constructor copies a known id back
     * in.
     */
    @Id
    long id;

    /**
     * Player whose phase this is. The main constructor sets the object and the restore constructor
     * only its id. Every calculation reloads the player from Joueur's box by that id, so it works
     * on current data.
     */
    ToOne<Joueur> joueurActif;

    /**
     * Game this phase belongs to; read for the engine version, the number of players and the gift
     * cells.
     */
    ToOne<StickyPartie> stickyPartie;
    /**
     * Game id passed to the movement helpers. ObjectBox takes a long field named after a ToOne
     * plus Id as that relation's target id, so the restore constructor links the game by setting
     * only this field.
     */
    long stickyPartieId;

    /**
     * Ids of the active items the player may use now; each calculation replaces the whole list.
     */
    List<Long> listeIdsObjetsActifs;
    /**
     * Owner id of each item in listeIdsObjetsActifs at the same index; only the V14 and V33
     * calculations and the restore constructor assign it.
     */
    List<Long> listeIdsDetenteursObjetsActifs;
    /**
     * Move destinations from the last calculation, each also registered with DonneesASauvegarder.
     * The list is emptied as soon as a reachable cell id is reported back.
     */
    List<CaseSelectionnableInformations> listeCasesPourPhaseAction_Deplacement;
    /**
     * Coin destinations from the last calculation; like the move list, it is emptied when a coin
     * cell id is reported back.
     */
    List<CaseSelectionnableInformations> listeCasesPourPhaseAction_Pieces;
    /**
     * Selectable cells per active item, index-aligned with listeIdsObjetsActifs; only the V33
     * calculation fills it, so it stays null for older engines.
     */
    List<List<SPoint>> listeCasesSelectionnablesParObjet;
    /**
     * Filled through ajouterIdCaseAtteignableParDeplacement; every calculation resets it to an
     * empty list, and it is null until one runs.
     */
    List<Long> listeIdCasesAtteignablesParDeplacement;
    /**
     * Counterpart for coin cells, filled through ajouterIdCaseAtteignableParPiece and reset by
     * each calculation.
     */
    List<Long> listeIdCasesAtteignablesParPiece;
    /**
     * Using an item and moving share one main action per phase; either flag marks that action as
     * spent.
     */
    boolean aUtiliseUnObjet;
    boolean aEffectueUnDeplacement;

    /**
     * Number of Piece items the player held at the last calculation, counted one per object.
     */
    int nombresPieces;

    /**
     * Coins are a separate action from the main one and can be spent once per phase.
     */
    boolean aUtilisePieces;
    /**
     * Passing blocks every action in the next calculation and makes every end-of-phase check
     * return true.
     */
    boolean aPassePhaseAction;

    /**
     * Board row count copied from the game; passed to the movement helpers and to the vertical
     * distance computation.
     */
    int nbLignes;

    /**
     * Starts true and is narrowed by the calculations. From V9 on, the end checks treat false as
     * the action being unavailable, so it no longer holds the phase open.
     */
    boolean deplacementEstPossible;
    /**
     * Only the coin calculations from V9 on change it; the V8 path leaves it true.
     */
    boolean deplacementParPiecesEstPossible;

    /**
     * Builds an instance with no game context: flags stay false, the coin count stays 0, and the
     * reachable-id lists stay null until a calculation runs.
     */
    public PhaseActionUtilitaire() {
        // The relations must exist before any target is set; the two candidate lists start empty
        // so calculations can append to them.
        joueurActif = new ToOne<>(this, PhaseActionUtilitaire_.joueurActif);
        stickyPartie = new ToOne<>(this, PhaseActionUtilitaire_.stickyPartie);

        listeCasesPourPhaseAction_Deplacement = new ArrayList<>();
        listeCasesPourPhaseAction_Pieces = new ArrayList<>();

        if (phaseActionUtilitaireBox == null) {
            creerBox();
        }
    }

    /**
     * Starts a fresh phase for player j in game s. Everything is reset and the available actions
     * are computed right away, so s must not be null.
     */
    public PhaseActionUtilitaire(StickyPartie s, GestionnaireObstacles gestionnaireObstacles, GestionnaireUtilisationObjet gestionnaireUtilisationObjet, Joueur j) {
        joueurActif = new ToOne<>(this, PhaseActionUtilitaire_.joueurActif);
        stickyPartie = new ToOne<>(this, PhaseActionUtilitaire_.stickyPartie);

        listeCasesPourPhaseAction_Deplacement = new ArrayList<>();
        listeCasesPourPhaseAction_Pieces = new ArrayList<>();

        if (phaseActionUtilitaireBox == null) {
            creerBox();
        }

        // Both the relation and the plain id are set: the movement helpers take the id, while the
        // version and gift lookups go through the relation.
        stickyPartie.setTarget(s);
        stickyPartieId = s.getId();

        joueurActif.setTarget(j);

        // Copied once; a later change to the game's row count is not seen by this phase.
        nbLignes = s.getNbLignes();

        // A new phase starts with no action spent and not passed.
        aUtiliseUnObjet = false;
        aEffectueUnDeplacement = false;
        aUtilisePieces = false;
        aPassePhaseAction = false;

        // Assumed possible until a calculation proves otherwise; the V8 path never lowers either
        // flag.
        deplacementEstPossible = true;
        deplacementParPiecesEstPossible = true;

        // Runs last because it reads the relations, nbLignes and the flags set above; it also
        // fills the candidate lists and resets the id lists.
        calculerLesActionsDisponibles(gestionnaireObstacles, gestionnaireUtilisationObjet);
    }

    /**
     * Rebuilds a phase from stored values without recomputing anything. The candidate lists are
     * empty, and the reachable-id lists and listeCasesSelectionnablesParObjet stay null.
     * calculerLesActionsDisponibles must run before the id lists are touched.
     */
    public PhaseActionUtilitaire(long id, long stickyPartieId, List<Long> listeIdsObjetsActifs,
                               List<Long> listeIdsDetenteursObjetsActifs, boolean aUtiliseUnObjet, boolean aEffectueUnDeplacement,
                               int nombresPieces, boolean aUtilisePieces, boolean aPassePhaseAction, long joueurId, int nbLignes) {
        joueurActif = new ToOne<>(this, PhaseActionUtilitaire_.joueurActif);
        stickyPartie = new ToOne<>(this, PhaseActionUtilitaire_.stickyPartie);

        listeCasesPourPhaseAction_Deplacement = new ArrayList<>();
        listeCasesPourPhaseAction_Pieces = new ArrayList<>();

        if (phaseActionUtilitaireBox == null) {
            creerBox();
        }

        // Setting stickyPartieId also links the game relation, since it serves as that relation's
        // target id.
        this.id = id;
        this.stickyPartieId = stickyPartieId;
        this.listeIdsObjetsActifs = listeIdsObjetsActifs;
        this.listeIdsDetenteursObjetsActifs = listeIdsDetenteursObjetsActifs;
        this.aUtiliseUnObjet = aUtiliseUnObjet;
        this.aEffectueUnDeplacement = aEffectueUnDeplacement;
        this.nombresPieces = nombresPieces;
        this.aUtilisePieces = aUtilisePieces;
        this.aPassePhaseAction = aPassePhaseAction;

        // Only the player id is known here; the relation resolves the player when its target is
        // read.
        this.joueurActif.setTargetId(joueurId);
        this.nbLignes = nbLignes;
        // The two possibility flags are not among the inputs, so they return to their default
        // until the next calculation.
        this.deplacementEstPossible = true;
        this.deplacementParPiecesEstPossible = true;
    }

    /**
     * Fetches this entity's box from the store that ObjectBox.get() returns.
     */
    private static void creerBox() {
        phaseActionUtilitaireBox = ObjectBox.get().boxFor(PhaseActionUtilitaire.class);
    }

    /**
     * Lazily creates the box, so static callers can use it before any instance exists.
     */
    public static Box<PhaseActionUtilitaire> getBox() {
        if (phaseActionUtilitaireBox == null) {
            creerBox();
        }
        return phaseActionUtilitaireBox;
    }

    /**
     * Records a reachable move cell id and, while the main action is still unspent, also offers it
     * in the step result's move choices. The candidate list is cleared on every call, so after the
     * first report recupererResIdTexte has to look at the id list instead.
     */
    public void ajouterIdCaseAtteignableParDeplacement(long idCase, ResultatStepJeu resultatStepJeu) {
        // Stored even when the main action is spent. The list exists only after a calculation, so
        // this call needs one to have run first.
        listeIdCasesAtteignablesParDeplacement.add(idCase);

        if (!aUtiliseUnObjet && !aEffectueUnDeplacement) {
            // The result's list is created on first use, so several reports append to the same
            // list.
            if (resultatStepJeu.choixPourAction.listeIdsCaseSelectionnablePourActionDeplacement == null) {
                resultatStepJeu.choixPourAction.listeIdsCaseSelectionnablePourActionDeplacement = new ArrayList<>();
            }
            resultatStepJeu.choixPourAction.listeIdsCaseSelectionnablePourActionDeplacement.add(idCase);

            Log.d("ACTION ", "listeIdCasesAtteignablesParDeplacement ajout de l'id de la case : " + idCase + " (taille liste : " + listeIdCasesAtteignablesParDeplacement.size() + ")");
        }

        listeCasesPourPhaseAction_Deplacement.clear();
    }

    /**
     * Works like the move counterpart but is gated only by aUtilisePieces, because coins are spent
     * apart from the main action. Cells go into the passive-item choices and set the flag saying a
     * usable passive item is held.
     */
    public void ajouterIdCaseAtteignableParPiece(long idCase, ResultatStepJeu resultatStepJeu) {
        listeIdCasesAtteignablesParPiece.add(idCase);

        if (!aUtilisePieces) {
            if (resultatStepJeu.choixPourAction.listeIdsCaseSelectionnablePourUtilisationObjetPassif == null) {
                resultatStepJeu.choixPourAction.listeIdsCaseSelectionnablePourUtilisationObjetPassif = new ArrayList<>();
            }

            resultatStepJeu.choixPourAction.listeIdsCaseSelectionnablePourUtilisationObjetPassif.add(idCase);
            resultatStepJeu.choixPourAction.unObjetPassifUtilisableDetenu = true;

            Log.d("ACTION ", "listeIdCasesAtteignablesParPiece ajout de l'id de la case : " + idCase + " (taille liste : " + listeIdCasesAtteignablesParPiece.size() + ")");
        }

        listeCasesPourPhaseAction_Pieces.clear();
    }

    /**
     * Chooses the rule set by engine version id: V8 and below, then up to V13, then up to V32,
     * then anything later. For example, a game on V20 uses the V14 variant. Without a game target
     * nothing is recomputed and the previous lists remain.
     */
    public void calculerLesActionsDisponibles(GestionnaireObstacles gestionnaireObstacles, GestionnaireUtilisationObjet gestionnaireUtilisationObjet) {
        StickyPartie s = stickyPartie.getTarget();

        if (s != null) {
            if (s.getMoteurVersion() <= VersionsMoteurDeJeu.VersionsMoteur.V8.getId()) {
                calculerLesActionsDisponibles_V8Moins(gestionnaireObstacles);
            } else if (s.getMoteurVersion() <= VersionsMoteurDeJeu.VersionsMoteur.V13.getId()) {
                calculerLesActionsDisponibles_V9Plus(gestionnaireObstacles);
            } else if (s.getMoteurVersion() <= VersionsMoteurDeJeu.VersionsMoteur.V32.getId()) {
                calculerLesActionsDisponibles_V14Plus(gestionnaireObstacles);
            } else {
                calculerLesActionsDisponibles_V33Plus(gestionnaireObstacles, gestionnaireUtilisationObjet);
            }
        }
    }

    // region calculerLesActionsDisponibles
    @Deprecated
    public void calculerLesActionsDisponibles_V8Moins(GestionnaireObstacles gestionnaireObstacles) {
        // V8 and older offer one straight move down by the player's speed, active items only while
        // the main action is free, and one coin destination that spends every coin held. A
        // destination equal to the current position, meaning no progress, is not offered.
        Joueur j = Joueur.getBox().get(joueurActif.getTargetId());
        SPoint positionJoueurActif = j.getPositionSurPlateau();

        boolean seDeplacer = false;
        boolean utiliserPieces = false;
        // The main action is open only while neither a move nor an item was used and the phase was
        // not passed; coins depend on their own flag.
        if (!aEffectueUnDeplacement && !aUtiliseUnObjet && !aPassePhaseAction) {
            seDeplacer = true;
        }
        if (!aUtilisePieces && !aPassePhaseAction) {
            utiliserPieces = true;
        }

        if (seDeplacer) {
            // CALCUL DES COORDONNEES DE LA CASE ATTEIGNABLE LORS D'UN DEPLACEMENT (APRES APPLICATION DES REGLES SPECIALES DU PERSONNAGE)
            CaseSelectionnableInformations caseDeplacementVers = UtilitaireMouvements.casesAtteignalesEnLigneDroiteVerticaleBas(stickyPartieId, j, j.getVitesse(), nbLignes, stickyPartie.getTarget().getNbJoueurs(), gestionnaireObstacles);

            // A blocked move returns the current cell. It is dropped, but deplacementEstPossible
            // stays true in this version.
            if (!caseDeplacementVers.getCoordonneesCase().equals(positionJoueurActif)) {
                DonneesASauvegarder.getInstance().ajouterCasePourActionDeplacement(this, caseDeplacementVers);
                listeCasesPourPhaseAction_Deplacement.add(caseDeplacementVers);
            }
        }

        // Active items are collected only while the main action is open; otherwise they fall to
        // the Piece test and are ignored.
        List<Objet> listeObjetsJoueurActif = j.getListeObjets(null, false);

        List<Long> listeObjetsActifs = new ArrayList<>();

        // Recounted from scratch on each calculation, so coins spent elsewhere are reflected.
        nombresPieces = 0;
        boolean possedePieces = false;

        // CALCUL DES OBJETS ACTIFS POSSEDES PAR LE PERSONNAGE + (si) DES PIECES POSSEDEES PAR LE PERSONNAGE
        for (Objet o : listeObjetsJoueurActif) {
            if (o.getTypeObjet().getGenreObjet() == Objet.GenreObjet.Actif && seDeplacer) {
                listeObjetsActifs.add(o.getId());
            } else if (o.getTypeObjet().equals(Objet.TypeObjet.Piece)) {
                possedePieces = true;
                nombresPieces++;
            }
        }

        // CALCUL DES COORDONNEES DE LA CASE ATTEIGNABLE LORS D'UTILISATION DE PIECES (APRES APPLICATION DES REGLES SPECIALES DU PERSONNAGE)
        if (utiliserPieces && possedePieces) {
            // All coins are spent at once: n coins give a range of 1+2+…+n, so 3 coins reach 6
            // cells down.
            int portee = calculerPorteeAvancementPieces(nombresPieces);
            CaseSelectionnableInformations casePieceVers = UtilitaireMouvements.casesAtteignalesEnLigneDroiteVerticaleBas(stickyPartieId, j, portee, nbLignes, stickyPartie.getTarget().getNbJoueurs(), gestionnaireObstacles);

            if (!casePieceVers.getCoordonneesCase().equals(positionJoueurActif)) {
                casePieceVers.ajouterObjetUtilisable(Objet.TypeObjet.Piece, nombresPieces);
                DonneesASauvegarder.getInstance().ajouterCasePourActionPiece(this, casePieceVers);
                listeCasesPourPhaseAction_Pieces.add(casePieceVers);
            }
        }

        // Reset after the candidates are built; the ids are reported back later through the
        // ajouterIdCase methods.
        listeIdCasesAtteignablesParDeplacement = new ArrayList<>();

        listeIdCasesAtteignablesParPiece = new ArrayList<>();

        // Replaced rather than merged, so items gone since the last calculation disappear.
        listeIdsObjetsActifs = listeObjetsActifs;

        Log.d("ACTION ", "Création des listes vides listeIdCasesAtteignablesParDeplacement et listeIdCasesAtteignablesParPiece");

        Log.d("ACTION ", "listeObjetsActifs : " + listeObjetsActifs.size());
        for (Long id : listeObjetsActifs) {
            Log.d("ACTION ", "  - id objet " + id);
        }

        Log.d("ACTION ", "aPassePhaseAction : " + aPassePhaseAction);
        Log.d("ACTION ", "aUtiliseUnObjet : " + aUtiliseUnObjet);
        Log.d("ACTION ", "aUtilisePieces : " + aUtilisePieces);
        Log.d("ACTION ", "aEffectueUnDeplacement : " + aEffectueUnDeplacement);
    }

    /**
     * V9 to V13 take moves from the V9/V10 or V11+ helper depending on version. A coin destination
     * that makes no progress is still offered when a present gift lies on the player's own cell.
     */
    @Deprecated
    public void calculerLesActionsDisponibles_V9Plus(GestionnaireObstacles gestionnaireObstacles) {
        Joueur j = Joueur.getBox().get(joueurActif.getTargetId());
        SPoint positionJoueurActif = j.getPositionSurPlateau();

        boolean seDeplacer = false;
        boolean utiliserPieces = false;
        if (!aEffectueUnDeplacement && !aUtiliseUnObjet && !aPassePhaseAction) {
            seDeplacer = true;
        }
        if (!aUtilisePieces && !aPassePhaseAction) {
            utiliserPieces = true;
        }

        if (seDeplacer) {
            // Within this range, V9 and V10 use a single straight move by speed, while V11 and
            // later follow the character's move pattern.
            if (stickyPartie.getTarget().getMoteurVersion() <= VersionsMoteurDeJeu.VersionsMoteur.V10.getId()) {
                calculerActionDeplacement_V9V10(gestionnaireObstacles);
            } else {
                calculerActionDeplacement_V11Plus(gestionnaireObstacles);
            }
        }

        List<Objet> listeObjetsJoueurActif = j.getListeObjets(null, false);

        List<Long> listeObjetsActifs = new ArrayList<>();

        nombresPieces = 0;
        boolean possedePieces = false;

        // CALCUL DES OBJETS ACTIFS POSSEDES PAR LE PERSONNAGE + (si) DES PIECES POSSEDEES PAR LE PERSONNAGE
        for (Objet o : listeObjetsJoueurActif) {
            if (o.getTypeObjet().getGenreObjet() == Objet.GenreObjet.Actif && seDeplacer) {
                listeObjetsActifs.add(o.getId());
            } else if (o.getTypeObjet().equals(Objet.TypeObjet.Piece)) {
                possedePieces = true;
                nombresPieces++;
            }
        }

        // CALCUL DES COORDONNEES DE LA CASE ATTEIGNABLE LORS D'UTILISATION DE PIECES (APRES APPLICATION DES REGLES SPECIALES DU PERSONNAGE)
        if (utiliserPieces && possedePieces) {
            int portee = calculerPorteeAvancementPieces(nombresPieces);
            CaseSelectionnableInformations casePieceVers = UtilitaireMouvements.casesAtteignalesEnLigneDroiteVerticaleBas(stickyPartieId, j, portee, nbLignes, stickyPartie.getTarget().getNbJoueurs(), gestionnaireObstacles);

            // Starts true, so a destination that actually moves the player is always offered.
            boolean dejaUnCadeauSurLeChemin = true;
            // When blocked, staying put is offered only if a gift is present on the current cell.
            // Otherwise the coin action is marked impossible so it stops holding the phase open;
            // this variant never sets the flag back to true.
            if (casePieceVers.getCoordonneesCase().equals(positionJoueurActif)) {
                StickyPartie sp = StickyPartie.getStickyPartie(stickyPartie.getTargetId());
                dejaUnCadeauSurLeChemin = false;
                for (CaseCadeau ccadeau : sp.getListeCasesCadeaux()) {
                    if (ccadeau.getCoordonneesCase().equals(positionJoueurActif) && ccadeau.isCadeauEstPresent()) {
                        dejaUnCadeauSurLeChemin = true;
                        break;
                    }
                }
                if (!dejaUnCadeauSurLeChemin)
                    deplacementParPiecesEstPossible = false;
            }

            if (dejaUnCadeauSurLeChemin) {
                casePieceVers.ajouterObjetUtilisable(Objet.TypeObjet.Piece, nombresPieces);
                DonneesASauvegarder.getInstance().ajouterCasePourActionPiece(this, casePieceVers);
                listeCasesPourPhaseAction_Pieces.add(casePieceVers);
            }
        }

        listeIdCasesAtteignablesParDeplacement = new ArrayList<>();

        listeIdCasesAtteignablesParPiece = new ArrayList<>();

        listeIdsObjetsActifs = listeObjetsActifs;

        Log.d("ACTION ", "Création des listes vides listeIdCasesAtteignablesParDeplacement et listeIdCasesAtteignablesParPiece");

        Log.d("ACTION ", "listeObjetsActifs : " + listeObjetsActifs.size());
        for (Long id : listeObjetsActifs) {
            Log.d("ACTION ", "  - id objet " + id);
        }

        Log.d("ACTION ", "aPassePhaseAction : " + aPassePhaseAction);
        Log.d("ACTION ", "aUtiliseUnObjet : " + aUtiliseUnObjet);
        Log.d("ACTION ", "aUtilisePieces : " + aUtilisePieces);
        Log.d("ACTION ", "aEffectueUnDeplacement : " + aEffectueUnDeplacement);
    }

    /**
     * V14 to V32 work like V9, with three changes. Items the character uses for free are offered
     * even after the main action, and each item's owner is recorded. The coin range is capped at
     * 15, and context info is attached to the destination.
     */
    @Deprecated
    public void calculerLesActionsDisponibles_V14Plus(GestionnaireObstacles gestionnaireObstacles) {
        Joueur j = Joueur.getBox().get(joueurActif.getTargetId());
        SPoint positionJoueurActif = j.getPositionSurPlateau();

        boolean seDeplacer = false;
        boolean utiliserPieces = false;
        if (!aEffectueUnDeplacement && !aUtiliseUnObjet && !aPassePhaseAction) {
            seDeplacer = true;
        }
        if (!aUtilisePieces && !aPassePhaseAction) {
            utiliserPieces = true;
        }

        if (seDeplacer) {
            calculerActionDeplacement_V11Plus(gestionnaireObstacles);
        }

        StickyPartie sp = StickyPartie.getStickyPartie(stickyPartie.getTargetId());
        List<Objet> listeObjetsJoueurActif = j.getListeObjets(sp, true);

        List<Long> listeObjetsActifs = new ArrayList<>();
        List<Long> listeIdsDetenteursObjetsActifs = new ArrayList<>();

        nombresPieces = 0;
        boolean possedePieces = false;

        // CALCUL DES OBJETS ACTIFS POSSEDES PAR LE PERSONNAGE + (si) DES PIECES POSSEDEES PAR LE PERSONNAGE
        for (Objet o : listeObjetsJoueurActif) {
            // An active item qualifies when the main action is open, or when the character's rules
            // for this engine version let it use that item type for free. Its owner id is stored
            // at the same index as the item id.
            if (o.getTypeObjet().getGenreObjet() == Objet.GenreObjet.Actif && (seDeplacer || j.getPersonnage().objetActifSUtiliseGratuitement(stickyPartie.getTarget().getMoteurVersion(), o.getTypeObjet()))) {
                listeObjetsActifs.add(o.getId());
                listeIdsDetenteursObjetsActifs.add(o.getProprietaireId());
            } else if (o.getTypeObjet().equals(Objet.TypeObjet.Piece)) {
                possedePieces = true;
                nombresPieces++;
            }
        }

        // CALCUL DES COORDONNEES DE LA CASE ATTEIGNABLE LORS D'UTILISATION DE PIECES (APRES APPLICATION DES REGLES SPECIALES DU PERSONNAGE)
        if (utiliserPieces && possedePieces) {
            int portee = calculerPorteeAvancementPieces(nombresPieces);
            // For example, 6 coins give a range of 21, but only 15 cells are searched.
            portee = Math.min(15, portee);

            CaseSelectionnableInformations casePieceVers = UtilitaireMouvements.casesAtteignalesEnLigneDroiteVerticaleBas(stickyPartieId, j, portee, nbLignes, stickyPartie.getTarget().getNbJoueurs(), gestionnaireObstacles);

            boolean dejaUnCadeauSurLeChemin = true;
            // Unlike V9, the flag is recomputed on every run: false when blocked with no present
            // gift on the current cell, true otherwise.
            if (casePieceVers.getCoordonneesCase().equals(positionJoueurActif)) {
                deplacementParPiecesEstPossible = false;
                dejaUnCadeauSurLeChemin = false;
                for (CaseCadeau ccadeau : sp.getListeCasesCadeaux()) {
                    if (ccadeau.getCoordonneesCase().equals(positionJoueurActif) && ccadeau.isCadeauEstPresent()) {
                        dejaUnCadeauSurLeChemin = true;
                        deplacementParPiecesEstPossible = true;
                        break;
                    }
                }
            } else {
                // A destination that moves the player always re-enables the coin action.
                deplacementParPiecesEstPossible = true;
            }

            if (dejaUnCadeauSurLeChemin) {
                // porteeMaximale becomes 1 only when the destination lies exactly at the full
                // range, so nothing shortened the coin move.
                int distanceReelle = positionJoueurActif.distanceVerticaleAuPoint(casePieceVers.getCoordonneesCase(), nbLignes);
                boolean porteeMaximale = false;
                if (distanceReelle == portee) {
                    porteeMaximale = true;
                }
                casePieceVers.ajouterObjetUtilisable(Objet.TypeObjet.Piece, nombresPieces);

                // Holds five values in this order: coins used, real distance, reached full range
                // (1/0), coins held, range. This version spends every coin, so the first and
                // fourth values are equal.
                List<Long> listeInfosContextuellesCase = new ArrayList<>();
                listeInfosContextuellesCase.add((long) nombresPieces);
                listeInfosContextuellesCase.add((long) distanceReelle);
                listeInfosContextuellesCase.add(porteeMaximale ? 1L : 0L);
                listeInfosContextuellesCase.add((long) nombresPieces);
                listeInfosContextuellesCase.add((long) portee);

                InfosContextuelles infosContextuellesCasePiece = new InfosContextuelles(sp.getId(), InfosContextuelles.TypeInformationsContextuelle.PiecesNecessairesPourAvancer, listeInfosContextuellesCase);
                casePieceVers.addInfosContextuelles(infosContextuellesCasePiece);

                DonneesASauvegarder.getInstance().ajouterCasePourActionPiece(this, casePieceVers);
                listeCasesPourPhaseAction_Pieces.add(casePieceVers);
            }
        }

        listeIdCasesAtteignablesParDeplacement = new ArrayList<>();

        listeIdCasesAtteignablesParPiece = new ArrayList<>();

        listeIdsObjetsActifs = listeObjetsActifs;

        this.listeIdsDetenteursObjetsActifs = listeIdsDetenteursObjetsActifs;

        Log.d("ACTION ", "Création des listes vides listeIdCasesAtteignablesParDeplacement et listeIdCasesAtteignablesParPiece");

        Log.d("ACTION ", "listeObjetsActifs : " + listeObjetsActifs.size());
        for (Long id : listeObjetsActifs) {
            Log.d("ACTION ", "  - id objet " + id);
        }

        Log.d("ACTION ", "aPassePhaseAction : " + aPassePhaseAction);
        Log.d("ACTION ", "aUtiliseUnObjet : " + aUtiliseUnObjet);
        Log.d("ACTION ", "aUtilisePieces : " + aUtilisePieces);
        Log.d("ACTION ", "aEffectueUnDeplacement : " + aEffectueUnDeplacement);
    }

    /**
     * From V33 on, the coin action offers one destination per number of coins spent (1 to 5)
     * instead of one for all coins. Active items carry their selectable cells, and extra
     * point-of-interest cells join the coin choices.
     */
    public void calculerLesActionsDisponibles_V33Plus(GestionnaireObstacles gestionnaireObstacles, GestionnaireUtilisationObjet gestionnaireUtilisationObjet) {
        Joueur j = Joueur.getBox().get(joueurActif.getTargetId());
        SPoint positionJoueurActif = j.getPositionSurPlateau();

        boolean seDeplacer = false;
        boolean utiliserPieces = false;
        if (!aEffectueUnDeplacement && !aUtiliseUnObjet && !aPassePhaseAction) {
            seDeplacer = true;
        }
        if (!aUtilisePieces && !aPassePhaseAction) {
            utiliserPieces = true;
        }

        if (seDeplacer) {
            calculerActionDeplacement_V11Plus(gestionnaireObstacles);
        }

        StickyPartie sp = StickyPartie.getStickyPartie(stickyPartie.getTargetId());
        List<Objet> listeObjetsJoueurActif = j.getListeObjets(sp, true);

        List<Long> listeObjetsActifs = new ArrayList<>();
        List<List<SPoint>> listesCasesSelectionnablesParObjet = new ArrayList<>();
        List<Long> listeIdsDetenteursObjetsActifs = new ArrayList<>();

        nombresPieces = 0;
        boolean possedePieces = false;

        // CALCUL DES OBJETS ACTIFS POSSEDES PAR LE PERSONNAGE + (si) DES PIECES POSSEDEES PAR LE PERSONNAGE
        for (Objet o : listeObjetsJoueurActif) {
            if (o.getTypeObjet().getGenreObjet() == Objet.GenreObjet.Actif && (seDeplacer || j.getPersonnage().objetActifSUtiliseGratuitement(stickyPartie.getTarget().getMoteurVersion(), o.getTypeObjet()))) {
                // A recharge potion is kept only when the character has a fire or teleport
                // wand-bearer rule and lacks the matching wand; in every other case it is skipped.
                if (o.getTypeObjet().equals(Objet.TypeObjet.PotionDeRechargeMagique)) {
                    if (!(j.getPersonnage().getListeReglesSpeciales(stickyPartie.getTarget().getMoteurVersion()).contains(ReglesSpeciales.PorteurDeBaguetteDeFeu) && !j.possedeObjet(stickyPartie.getTarget(), Objet.TypeObjet.BaguetteDeFeu, false) ||
                            j.getPersonnage().getListeReglesSpeciales(stickyPartie.getTarget().getMoteurVersion()).contains(ReglesSpeciales.PorteurDeBaguetteDeTp) && !j.possedeObjet(stickyPartie.getTarget(), Objet.TypeObjet.BaguetteDeTeleportation, false))) {
                        continue;
                    }
                }
                listeObjetsActifs.add(o.getId());
                // Selectable cells are appended at the same index as the item id, keeping the two
                // lists aligned for DetailsPhaseAction.
                listesCasesSelectionnablesParObjet.add(gestionnaireUtilisationObjet.calculerCasesSelecionnablesPourObjet(o.getTypeObjet(), j));
                listeIdsDetenteursObjetsActifs.add(o.getProprietaireId());
            } else if (o.getTypeObjet().equals(Objet.TypeObjet.Piece)) {
                possedePieces = true;
                nombresPieces++;
            }
        }

        // CALCUL DES COORDONNEES DE LA CASE ATTEIGNABLE LORS D'UTILISATION DE PIECES (APRES APPLICATION DES REGLES SPECIALES DU PERSONNAGE)
        if (utiliserPieces && possedePieces) {
            // Distinct coin destinations found so far; a repeat ends the search.
            List<SPoint> casesUtiliseesPiecesValides = new ArrayList<>();

            boolean limiteRechercheAtteinteCarPorteeMoinsGrandePasSusCase = false;

            // Tries 1, 2, and more coins, up to the coins held and at most 5, which matches the
            // keys of mapNbPiecesInfobulles. The ranges grow 1, 3, 6, 10, 15.
            for (int nombrePiecesUtilisees = 1; nombrePiecesUtilisees <= nombresPieces && nombrePiecesUtilisees <= 5 && !limiteRechercheAtteinteCarPorteeMoinsGrandePasSusCase; nombrePiecesUtilisees++) {
                int portee = calculerPorteeAvancementPieces(nombrePiecesUtilisees);

                CaseSelectionnableInformations casePieceVers = UtilitaireMouvements.casesAtteignalesEnLigneDroiteVerticaleBas(stickyPartieId, j, portee, nbLignes, stickyPartie.getTarget().getNbJoueurs(), gestionnaireObstacles);

                // If k coins land on a cell already found for fewer coins, the destination did not
                // advance, so more coins cannot go further and the loop stops. For example, if
                // ranges 3 and 6 return the same cell, only the 1- and 2-coin options remain.
                if (!casesUtiliseesPiecesValides.contains(casePieceVers.getCoordonneesCase())) {
                    casesUtiliseesPiecesValides.add(casePieceVers.getCoordonneesCase());

                    boolean dejaUnCadeauSurLeChemin = true;
                    // The possibility flag is overwritten for each distinct destination, so it
                    // ends with the value of the last one examined.
                    if (casePieceVers.getCoordonneesCase().equals(positionJoueurActif)) {
                        deplacementParPiecesEstPossible = false;
                        dejaUnCadeauSurLeChemin = false;
                        for (CaseCadeau ccadeau : sp.getListeCasesCadeaux()) {
                            if (ccadeau.getCoordonneesCase().equals(positionJoueurActif) && ccadeau.isCadeauEstPresent()) {
                                dejaUnCadeauSurLeChemin = true;
                                deplacementParPiecesEstPossible = true;
                                break;
                            }
                        }
                    } else {
                        deplacementParPiecesEstPossible = true;
                    }

                    if (dejaUnCadeauSurLeChemin) {
                        int distanceReelle = positionJoueurActif.distanceVerticaleAuPoint(casePieceVers.getCoordonneesCase(), nbLignes);
                        boolean porteeMaximale = false;
                        if (distanceReelle == portee) {
                            porteeMaximale = true;
                        }

                        // Uses the same five values as V14, but the first is the coins spent for
                        // this option and the fourth the coins held. For example, spending 2 of 4
                        // coins with range 3 gives 2, distance, flag, 4, 3.
                        List<Long> listeInfosContextuellesCase = new ArrayList<>();
                        listeInfosContextuellesCase.add((long) nombrePiecesUtilisees);
                        listeInfosContextuellesCase.add((long) distanceReelle);
                        listeInfosContextuellesCase.add(porteeMaximale ? 1L : 0L);
                        listeInfosContextuellesCase.add((long) nombresPieces);
                        listeInfosContextuellesCase.add((long) portee);

                        casePieceVers.ajouterObjetUtilisable(Objet.TypeObjet.Piece, nombrePiecesUtilisees);

                        InfosContextuelles infosContextuellesCasePiece = new InfosContextuelles(sp.getId(), InfosContextuelles.TypeInformationsContextuelle.PiecesNecessairesPourAvancer, listeInfosContextuellesCase);
                        // Each direct coin destination gets the tooltip for its coin count; the
                        // point-of-interest cells added below get none.
                        infosContextuellesCasePiece.addInfobulles(casePieceVers.getCoordonneesCase(), mapNbPiecesInfobulles.get(nombrePiecesUtilisees));

                        casePieceVers.addInfosContextuelles(infosContextuellesCasePiece);

                        DonneesASauvegarder.getInstance().ajouterCasePourActionPiece(this, casePieceVers);
                        listeCasesPourPhaseAction_Pieces.add(casePieceVers);

                        // The helper receives only this destination and may return further cells
                        // linked to points of interest.
                        ArrayList<CaseSelectionnableInformations> casePotentiellementEtendues = new ArrayList<>();
                        casePotentiellementEtendues.add(casePieceVers);

                        List<CaseSelectionnableInformations> listeCasesPrenantEnCompteLesPointsDInteret = UtilitaireMouvements.ajouterCasesAvecPointDInteretAListeCasesSelectionnables(
                                j, sp.getMoteurVersion(), nbLignes, sp.getNbJoueurs(), sp.getId(), gestionnaireObstacles,
                                casePotentiellementEtendues);

                        if (!listeCasesPrenantEnCompteLesPointsDInteret.isEmpty()) {
                            for (CaseSelectionnableInformations caseUnique : listeCasesPrenantEnCompteLesPointsDInteret) {
                                // Cells already offered are skipped. New ones get their own
                                // distance and full-range flag but share the coin count and range
                                // of the option that led to them.
                                if (!listeCasesPourPhaseAction_Pieces.contains(caseUnique)) {
                                    int distanceReelleUnique = positionJoueurActif.distanceVerticaleAuPoint(caseUnique.getCoordonneesCase(), nbLignes);
                                    boolean porteeMaximaleUnique = false;
                                    if (distanceReelleUnique == portee) {
                                        porteeMaximaleUnique = true;
                                    }

                                    listeInfosContextuellesCase = new ArrayList<>();
                                    listeInfosContextuellesCase.add((long) nombrePiecesUtilisees);
                                    listeInfosContextuellesCase.add((long) distanceReelleUnique);
                                    listeInfosContextuellesCase.add(porteeMaximaleUnique ? 1L : 0L);
                                    listeInfosContextuellesCase.add((long) nombresPieces);
                                    listeInfosContextuellesCase.add((long) portee);

                                    caseUnique.ajouterObjetUtilisable(Objet.TypeObjet.Piece, nombrePiecesUtilisees);

                                    infosContextuellesCasePiece = new InfosContextuelles(sp.getId(), InfosContextuelles.TypeInformationsContextuelle.PiecesNecessairesPourAvancer, listeInfosContextuellesCase);
                                    caseUnique.addInfosContextuelles(infosContextuellesCasePiece);

                                    // Extra cells are registered and listed exactly like direct
                                    // destinations, so they are reported back as coin cells too.
                                    DonneesASauvegarder.getInstance().ajouterCasePourActionPiece(this, caseUnique);
                                    listeCasesPourPhaseAction_Pieces.add(caseUnique);
                                }
                            }
                        }
                    }
                } else {
                    limiteRechercheAtteinteCarPorteeMoinsGrandePasSusCase = true;
                }
            }
        }

        // Reset after the candidates are built. The item lists are swapped in as new objects, so
        // ids, cells and owners stay aligned.
        listeIdCasesAtteignablesParDeplacement = new ArrayList<>();
        listeIdCasesAtteignablesParPiece = new ArrayList<>();
        listeIdsObjetsActifs = listeObjetsActifs;
        listeCasesSelectionnablesParObjet = listesCasesSelectionnablesParObjet;
        this.listeIdsDetenteursObjetsActifs = listeIdsDetenteursObjetsActifs;

        Log.d("ACTION ", "Création des listes vides listeIdCasesAtteignablesParDeplacement et listeIdCasesAtteignablesParPiece");

        Log.d("ACTION ", "listeObjetsActifs : " + listeObjetsActifs.size());
        for (Long id : listeObjetsActifs) {
            Log.d("ACTION ", "  - id objet " + id);
        }

        Log.d("ACTION ", "aPassePhaseAction : " + aPassePhaseAction);
        Log.d("ACTION ", "aUtiliseUnObjet : " + aUtiliseUnObjet);
        Log.d("ACTION ", "aUtilisePieces : " + aUtilisePieces);
        Log.d("ACTION ", "aEffectueUnDeplacement : " + aEffectueUnDeplacement);
    }

    /**
     * Makes a single move straight down by the player's speed. A blocked move is still offered if
     * a present gift sits on the player's cell; otherwise deplacementEstPossible becomes false,
     * and nothing here sets it back.
     */
    private void calculerActionDeplacement_V9V10(GestionnaireObstacles gestionnaireObstacles) {
        Joueur j = Joueur.getBox().get(joueurActif.getTargetId());
        SPoint positionJoueurActif = j.getPositionSurPlateau();

        // CALCUL DES COORDONNEES DE LA CASE ATTEIGNABLE LORS D'UN DEPLACEMENT (APRES APPLICATION DES REGLES SPECIALES DU PERSONNAGE)
        CaseSelectionnableInformations caseDeplacementVers = UtilitaireMouvements.casesAtteignalesEnLigneDroiteVerticaleBas(stickyPartieId, j, j.getVitesse(), nbLignes, stickyPartie.getTarget().getNbJoueurs(), gestionnaireObstacles);

        boolean dejaUnCadeauSurLeChemin = true;
        if (caseDeplacementVers.getCoordonneesCase().equals(positionJoueurActif)) {
            StickyPartie sp = StickyPartie.getStickyPartie(stickyPartie.getTargetId());
            dejaUnCadeauSurLeChemin = false;
            for (CaseCadeau ccadeau : sp.getListeCasesCadeaux()) {
                if (ccadeau.getCoordonneesCase().equals(positionJoueurActif) && ccadeau.isCadeauEstPresent()) {
                    dejaUnCadeauSurLeChemin = true;
                    break;
                }
            }
            if (!dejaUnCadeauSurLeChemin)
                deplacementEstPossible = false;
        }

        if (dejaUnCadeauSurLeChemin) {
            DonneesASauvegarder.getInstance().ajouterCasePourActionDeplacement(this, caseDeplacementVers);
            listeCasesPourPhaseAction_Deplacement.add(caseDeplacementVers);
        }
    }

    /**
     * Follows the character's move pattern for its current speed. Every destination that moves the
     * player is offered. Staying in place is offered at most once, and only when a present gift
     * lies on the current cell. deplacementEstPossible ends true if anything was offered.
     */
    private void calculerActionDeplacement_V11Plus(GestionnaireObstacles gestionnaireObstacles) {
        Joueur j = Joueur.getBox().get(joueurActif.getTargetId());
        SPoint positionJoueurActif = j.getPositionSurPlateau();

        Personnage.Vitesse vitesse = j.getVitesse(stickyPartie.getTarget().getMoteurVersion());
        List<SPoint> listeCasesActionDeplacement = j.getPersonnage().getCasesActionDeplacement(vitesse);

        CaseSelectionnableInformations derniereCaseCadeauPortee = null;
        boolean deplacementPotentiellementPossible = false;
        for (SPoint infosPointActionDeplacement : listeCasesActionDeplacement) {
            CaseSelectionnableInformations caseDeplacementVers = null;

            // A point with x equal to 0 is a move down by y cells; any other point is a sideways
            // move by |x| cells, with y ignored. For example, (0, 3) goes 3 cells down.
            if (infosPointActionDeplacement.getX() == 0) {
                int portee = infosPointActionDeplacement.getY();

                caseDeplacementVers = UtilitaireMouvements.casesAtteignalesEnLigneDroiteVerticaleBas(stickyPartieId, j, portee, nbLignes, stickyPartie.getTarget().getNbJoueurs(), gestionnaireObstacles);

                if (!caseDeplacementVers.getCoordonneesCase().equals(positionJoueurActif)) {
                    DonneesASauvegarder.getInstance().ajouterCasePourActionDeplacement(this, caseDeplacementVers);
                    listeCasesPourPhaseAction_Deplacement.add(caseDeplacementVers);

                    deplacementPotentiellementPossible = true;
                } else if (derniereCaseCadeauPortee != null) {
                    continue;
                } else {
                    boolean dejaUnCadeauSurLeChemin = true;
                    StickyPartie sp = StickyPartie.getStickyPartie(stickyPartie.getTargetId());
                    dejaUnCadeauSurLeChemin = false;
                    for (CaseCadeau ccadeau : sp.getListeCasesCadeaux()) {
                        if (ccadeau.getCoordonneesCase().equals(positionJoueurActif) && ccadeau.isCadeauEstPresent()) {
                            dejaUnCadeauSurLeChemin = true;
                            break;
                        }
                    }

                    if (dejaUnCadeauSurLeChemin) {
                        DonneesASauvegarder.getInstance().ajouterCasePourActionDeplacement(this, caseDeplacementVers);
                        listeCasesPourPhaseAction_Deplacement.add(caseDeplacementVers);
                        derniereCaseCadeauPortee = caseDeplacementVers;

                        deplacementPotentiellementPossible = true;
                    }
                }
            } else {
                int portee = infosPointActionDeplacement.getX();
                DirectionMouvementHorizontal direction = DirectionMouvementHorizontal.VersLaDroite;
                // The sign gives the direction and the magnitude the range: -2 becomes 2 cells to
                // the left.
                if (portee < 0) {
                    direction = DirectionMouvementHorizontal.VersLaGauche;
                    portee *= -1;
                }

                caseDeplacementVers = UtilitaireMouvements.casesAtteignalesEnLigneDroiteHorizontale(stickyPartieId, j, portee, direction, nbLignes, stickyPartie.getTarget().getNbJoueurs(), gestionnaireObstacles);

                if (!caseDeplacementVers.getCoordonneesCase().equals(positionJoueurActif)) {
                    DonneesASauvegarder.getInstance().ajouterCasePourActionDeplacement(this, caseDeplacementVers);
                    listeCasesPourPhaseAction_Deplacement.add(caseDeplacementVers);

                    deplacementPotentiellementPossible = true;
                } else if (derniereCaseCadeauPortee != null) {
                    continue;
                } else {
                    boolean dejaUnCadeauSurLeChemin = true;
                    StickyPartie sp = StickyPartie.getStickyPartie(stickyPartie.getTargetId());
                    dejaUnCadeauSurLeChemin = false;
                    for (CaseCadeau ccadeau : sp.getListeCasesCadeaux()) {
                        if (ccadeau.getCoordonneesCase().equals(positionJoueurActif) && ccadeau.isCadeauEstPresent()) {
                            dejaUnCadeauSurLeChemin = true;
                            break;
                        }
                    }

                    if (dejaUnCadeauSurLeChemin) {
                        DonneesASauvegarder.getInstance().ajouterCasePourActionDeplacement(this, caseDeplacementVers);
                        listeCasesPourPhaseAction_Deplacement.add(caseDeplacementVers);
                        derniereCaseCadeauPortee = caseDeplacementVers;

                        deplacementPotentiellementPossible = true;
                    }
                }
            }
        }

        // Assigned from this run alone, so an earlier false is cleared once a move becomes
        // available.
        deplacementEstPossible = deplacementPotentiellementPossible;
    }
    // endregion calculerLesActionsDisponibles

    public int getNbPieces() {
        return nombresPieces;
    }

    // region phaseDActionEstTerminee
    public boolean phaseDActionEstTerminee() {
        // Dispatches on engine version like the calculation, but V14 and later share one rule. A
        // phase without a game counts as finished.
        StickyPartie s = stickyPartie.getTarget();

        if (s != null) {
            if (s.getMoteurVersion() <= VersionsMoteurDeJeu.VersionsMoteur.V8.getId()) {
                return phaseDActionEstTerminee_V8Moins();
            } else if (s.getMoteurVersion() <= VersionsMoteurDeJeu.VersionsMoteur.V13.getId()) {
                return phaseDActionEstTerminee_V9Plus();
            } else {
                return phaseDActionEstTerminee_V14Plus();
            }
        }

        return true;
    }

    @Deprecated
    public boolean phaseDActionEstTerminee_V8Moins() {
        // In V8 the phase ends when passed, or when the main action is spent and the coins are
        // used or none are held. For example, having moved with 2 unused coins gives false, even
        // if no coin destination exists.
        if (aPassePhaseAction)
            return true;
        if (aUtiliseUnObjet && (aUtilisePieces || nombresPieces == 0))
            return true;
        return aEffectueUnDeplacement && (aUtilisePieces || nombresPieces == 0);
    }

    @Deprecated
    public boolean phaseDActionEstTerminee_V9Plus() {
        // In V9 to V13, the main action is outstanding only if it is unspent and something is
        // available, either an active item or a possible move. Coins are settled when used,
        // absent, or unable to move the player.
        if (aPassePhaseAction) {
            return true;
        }
        boolean toutesLesActionsPossiblesFaites = true;
        if ((!aUtiliseUnObjet && !aEffectueUnDeplacement) && (listeIdsObjetsActifs.size() != 0 || deplacementEstPossible))
            toutesLesActionsPossiblesFaites = false;
        if ((aUtilisePieces || nombresPieces == 0 || !deplacementParPiecesEstPossible) && toutesLesActionsPossiblesFaites)
            return true;
        return false;
    }

    public boolean phaseDActionEstTerminee_V14Plus() {
        // From V14 on, holding any item the character uses for free keeps the phase open until the
        // player passes, because such items stay usable after the main action.
        Joueur j = Joueur.getBox().get(joueurActif.getTargetId());

        if (aPassePhaseAction) {
            return true;
        }

        List<Objet> listeObjetsJoueurActif = j.getListeObjets(StickyPartie.getStickyPartie(stickyPartie.getTargetId()), true);

        boolean utiliseObjetActifGratuit = false;
        for (Objet o : listeObjetsJoueurActif) {
            if ((j.getPersonnage().objetActifSUtiliseGratuitement(stickyPartie.getTarget().getMoteurVersion(), o.getTypeObjet()))) {
                utiliseObjetActifGratuit = true;
                break;
            }
        }

        boolean toutesLesActionsPossiblesFaites = false;
        // Without a free item, the main action is settled once an item was used, a move made, or
        // nothing remains available.
        if (!utiliseObjetActifGratuit && (aUtiliseUnObjet || aEffectueUnDeplacement || (listeIdsObjetsActifs.size() == 0 && !deplacementEstPossible)))
            toutesLesActionsPossiblesFaites = true;
        if ((aUtilisePieces || nombresPieces == 0 || !deplacementParPiecesEstPossible) && toutesLesActionsPossiblesFaites)
            return true;
        return false;
    }
    // endregion

    // region recupererDetailsPhaseAction
    public DetailsPhaseAction recupererDetailsPhaseAction() {
        // Version split: V13 and older ignore free items, while V14 and later add them along with
        // per-item selectable cells.
        if (stickyPartie.getTarget().getMoteurVersion() <= VersionsMoteurDeJeu.VersionsMoteur.V13.getId()) {
            return recupererDetailsPhaseAction_V13Moins();
        }
        return recupererDetailsPhaseAction_V14Plus();
    }

    @Deprecated
    public DetailsPhaseAction recupererDetailsPhaseAction_V13Moins() {
        // Returns fresh lists, so the caller can change them without touching this phase. Moves
        // and items are listed only while the main action is unspent, and coin cells only while
        // coins are unused.
        DetailsPhaseAction detailsPhaseAction = new DetailsPhaseAction();

        detailsPhaseAction.listeIdsObjetsActifsUtilisables = new ArrayList<>();
        if (!aUtiliseUnObjet && !aEffectueUnDeplacement) {
            detailsPhaseAction.listeIdsObjetsActifsUtilisables.addAll(listeIdsObjetsActifs);
        }
        detailsPhaseAction.listeIdCasesAtteignablesParDeplacement = new ArrayList<>();
        if (!aUtiliseUnObjet && !aEffectueUnDeplacement) {
            detailsPhaseAction.listeIdCasesAtteignablesParDeplacement.addAll(listeIdCasesAtteignablesParDeplacement);
        }
        detailsPhaseAction.listeIdCasesAtteignablesParPiece = new ArrayList<>();
        if (!aUtilisePieces) {
            detailsPhaseAction.listeIdCasesAtteignablesParPiece.addAll(listeIdCasesAtteignablesParPiece);
        }

        return detailsPhaseAction;
    }

    public DetailsPhaseAction recupererDetailsPhaseAction_V14Plus() {
        // Offers the same lists as the older variant, plus items while a free-use item is held
        // even after the main action; that case is marked by utilisationObjetGratuitUniquement.
        Joueur j = Joueur.getBox().get(joueurActif.getTargetId());
        DetailsPhaseAction detailsPhaseAction = new DetailsPhaseAction();

        List<Objet> listeObjetsJoueurActif = j.getListeObjets(StickyPartie.getStickyPartie(stickyPartie.getTargetId()), true);

        // Any item in the list counts when the character's free-use rule holds for its type.
        boolean utiliseObjetActifGratuit = false;
        for (Objet o : listeObjetsJoueurActif) {
            if ((j.getPersonnage().objetActifSUtiliseGratuitement(stickyPartie.getTarget().getMoteurVersion(), o.getTypeObjet()))) {
                utiliseObjetActifGratuit = true;
                break;
            }
        }

        detailsPhaseAction.listeIdsObjetsActifsUtilisables = new ArrayList<>();
        detailsPhaseAction.listeCasesSelectionnablesParObjet = new ArrayList<>();
        // After the main action, every active item is still copied, not only the free ones; the
        // flag set below tells callers that only free use remains.
        if ((!aUtiliseUnObjet && !aEffectueUnDeplacement) || utiliseObjetActifGratuit) {
            detailsPhaseAction.listeIdsObjetsActifsUtilisables.addAll(listeIdsObjetsActifs);
            if (listeCasesSelectionnablesParObjet != null)
                detailsPhaseAction.listeCasesSelectionnablesParObjet.addAll(listeCasesSelectionnablesParObjet);
            else
                // Before V33 no object has selectable squares: one null per object keeps the lists aligned.
                for (Long idObjetActif : listeIdsObjetsActifs)
                    detailsPhaseAction.listeCasesSelectionnablesParObjet.add(null);

            if (aUtiliseUnObjet || aEffectueUnDeplacement) {
                detailsPhaseAction.utilisationObjetGratuitUniquement = true;
            }
        }
        detailsPhaseAction.listeIdCasesAtteignablesParDeplacement = new ArrayList<>();
        if (!aUtiliseUnObjet && !aEffectueUnDeplacement) {
            detailsPhaseAction.listeIdCasesAtteignablesParDeplacement.addAll(listeIdCasesAtteignablesParDeplacement);
        }
        detailsPhaseAction.listeIdCasesAtteignablesParPiece = new ArrayList<>();
        if (!aUtilisePieces) {
            detailsPhaseAction.listeIdCasesAtteignablesParPiece.addAll(listeIdCasesAtteignablesParPiece);
        }

        return detailsPhaseAction;
    }

    /**
     * Snapshot of what the player may still click, built by recupererDetailsPhaseAction; its lists
     * are new lists separate from this phase.
     */
    public static class DetailsPhaseAction {
        // Comportant les IDs des objets actifs sur lesquels va pouvoir cliquer le joueur pour les utiliser
        public ArrayList<Long> listeIdsObjetsActifsUtilisables;
        /**
         * One entry per usable item id at the same index; entries are null before V33.
         */
        public List<List<SPoint>> listeCasesSelectionnablesParObjet;
        /**
         * True when items are offered only through a free-use rule, after the main action was
         * spent.
         */
        public boolean utilisationObjetGratuitUniquement = false;

        // Comportant les IDs des cases sur lesquelles va pouvoir cliquer le joueur pour se déplacer
        public ArrayList<Long> listeIdCasesAtteignablesParDeplacement;
        // Comportant les IDs des cases sur lesquelles va pouvoir cliquer le joueur pour se déplacer avec des pieces
        public ArrayList<Long> listeIdCasesAtteignablesParPiece;
    }

    /**
     * Picks the gendered string resource describing which actions remain. Items come from the
     * given details. Moves and coins check both the candidate lists and the reported id lists,
     * because reporting an id clears the candidate list. Returns -1 when nothing remains.
     */
    public int recupererResIdTexte(Joueur joueurActif, PhaseActionUtilitaire.DetailsPhaseAction detailsPhaseAction) {
        int radioObjetsDispo = 0;
        if (detailsPhaseAction.listeIdsObjetsActifsUtilisables.size() > 0) {
            radioObjetsDispo = 1;
        }

        int radioDeplacementDispo = 0;
        if (listeCasesPourPhaseAction_Deplacement.size() > 0) {
            radioDeplacementDispo = 1;
        }
        if (radioDeplacementDispo == 0) {
            if (listeIdCasesAtteignablesParDeplacement.size() > 0) {
                radioDeplacementDispo = 1;
            }
        }

        int radioPiecesDispo = 0;
        if (listeCasesPourPhaseAction_Pieces.size() > 0) {
            radioPiecesDispo = 1;
        }
        if (radioPiecesDispo == 0) {
            if (listeIdCasesAtteignablesParPiece.size() > 0) {
                radioPiecesDispo = 1;
            }
        }

        // Combinations are tested before single actions, and items alone give the plain item
        // message only when not limited to free use. Free-only items with coin cells still get the
        // item-or-coin message. Free-only items with no move and no coin cell fall through to the
        // last branch.
        if (radioObjetsDispo != 0 && radioDeplacementDispo != 0 && radioPiecesDispo != 0) {
            return joueurActif.ressourceSelonSexe(R.string.partie_en_cours_phase_action_pas_terminee_tout_dispo_m, R.string.partie_en_cours_phase_action_pas_terminee_tout_dispo_f);
        } else if (radioObjetsDispo != 0 && radioDeplacementDispo != 0) {
            return joueurActif.ressourceSelonSexe(R.string.partie_en_cours_phase_action_pas_terminee_reste_dep_ou_obj_m, R.string.partie_en_cours_phase_action_pas_terminee_reste_dep_ou_obj_f);
        } else if (radioObjetsDispo != 0 && radioPiecesDispo != 0) {
            return joueurActif.ressourceSelonSexe(R.string.partie_en_cours_phase_action_pas_terminee_reste_obj_ou_piece_m, R.string.partie_en_cours_phase_action_pas_terminee_reste_obj_ou_piece_f);
        } else if (radioObjetsDispo != 0 && !detailsPhaseAction.utilisationObjetGratuitUniquement) {
            return joueurActif.ressourceSelonSexe(R.string.partie_en_cours_phase_action_pas_terminee_reste_obj_m, R.string.partie_en_cours_phase_action_pas_terminee_reste_obj_f);
        } else if (radioDeplacementDispo != 0 && radioPiecesDispo != 0) {
            return joueurActif.ressourceSelonSexe(R.string.partie_en_cours_phase_action_pas_terminee_reste_dep_ou_piece_m, R.string.partie_en_cours_phase_action_pas_terminee_reste_dep_ou_piece_f);
        } else if (radioDeplacementDispo != 0) {
            return joueurActif.ressourceSelonSexe(R.string.partie_en_cours_phase_action_pas_terminee_reste_dep_m, R.string.partie_en_cours_phase_action_pas_terminee_reste_dep_f);
        } else if (radioPiecesDispo != 0) {
            return joueurActif.ressourceSelonSexe(R.string.partie_en_cours_phase_action_pas_terminee_reste_pieces_m, R.string.partie_en_cours_phase_action_pas_terminee_reste_pieces_f);
        } else if (radioObjetsDispo != 0) {
            return joueurActif.ressourceSelonSexe(R.string.partie_en_cours_phase_action_pas_terminee_reste_obj_gratuit_m,R.string.partie_en_cours_phase_action_pas_terminee_reste_obj_gratuit_f);
        }

        // Aucune action restante
        return -1;
    }
    // endregion

    // region utils
    public void objetAEteUtilise() {
        // Each setter only raises its flag, and nothing here lowers it again. The next
        // calculerLesActionsDisponibles reads these flags to decide what to offer.
        aUtiliseUnObjet = true;
    }

    public void deplacementAEteEffectue() {
        aEffectueUnDeplacement = true;
    }

    public void piecesOntEteUtilisees() {
        aUtilisePieces = true;
    }

    /**
     * Passing makes every end-of-phase check return true and blocks all actions in the next
     * calculation.
     */
    public void neRienFaireAEteChoici() {
        aPassePhaseAction = true;
    }
    // endregion

    public String toString() {
        // The owner list is the only one guarded against null, because the V8 and V9 calculations
        // never assign it. The other lists and the player target must already exist.
        StringBuilder sb = new StringBuilder();
        sb.append("PhaseActionUtilitaire : id " + id  + ", SPid : " + stickyPartieId + ", joueurActif id : " + joueurActif.getTarget().getId() + "\n");

        sb.append("                       liste ids obj actifs : ");
        for (Long idObjActif : listeIdsObjetsActifs) {
            sb.append(idObjActif + " - ");
        }
        sb.append("\n");

        sb.append("                       liste ids des détenteurs des obj actifs : ");
        for (Long idDetenteur : listeIdsDetenteursObjetsActifs != null ? listeIdsDetenteursObjetsActifs : new ArrayList<Long>()) {
            sb.append(idDetenteur + " - ");
        }
        sb.append("\n");

        sb.append("                       aUtilObj : " + aUtiliseUnObjet + ", aUtilPiece : " + aUtilisePieces + ", nbPieces : " + nombresPieces + ", aEffDep : " + aEffectueUnDeplacement + ", aPassePhaseAc : " + aPassePhaseAction);

        sb.append("                       idCasesAttParDep : ");
        for (Long idCase : listeIdCasesAtteignablesParDeplacement) {
            sb.append(idCase + " - ");
        }
        sb.append("\n");

        sb.append("                       idCasesAttParPiece : ");
        for (Long idCase : listeIdCasesAtteignablesParPiece) {
            sb.append(idCase + " - ");
        }
        sb.append("\n");

        return sb.toString();
    }

    /**
     * Triangular sum 1+2+…+n: 1 coin gives 1, 2 give 3, 4 give 10, 5 give 15; zero or a negative
     * count gives 0.
     */
    private int calculerPorteeAvancementPieces(int nombresPieces) {
        int portee = 0;

        for (int i = 1; i <= nombresPieces; i++) {
            portee += i;
        }

        return portee;
    }

    /**
     * Tooltip type per coin count, used by the V33 coin options. Only keys 1 to 5 exist, which
     * matches that loop's cap, so its lookups always find an entry.
     */
    private static final Map<Integer, TypeInfobulle> mapNbPiecesInfobulles;
    static {
        Map<Integer, TypeInfobulle> map = new HashMap<>();
        map.put(1, TypeInfobulle.Piece_x1);
        map.put(2, TypeInfobulle.Piece_x2);
        map.put(3, TypeInfobulle.Piece_x3);
        map.put(4, TypeInfobulle.Piece_x4);
        map.put(5, TypeInfobulle.Piece_x5);
        mapNbPiecesInfobulles = map;
    }
}
