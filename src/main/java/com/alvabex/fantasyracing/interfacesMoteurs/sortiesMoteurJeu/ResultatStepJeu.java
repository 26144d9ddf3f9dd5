/*
 * Records everything one game-engine step asks of the player and of the graphical engine: dice to
 * roll, cells or a path to select, a choice of action or horn, objects, obstacles and gifts to add
 * or remove, shocks to animate, camera moves and the start of a new turn. The engine fills an
 * instance through the demander, ajouter and set methods. demandeInteractionAuJoueur and
 * soliciteMoteurGraphique then read the same fields to decide whether the step waits for the
 * player or needs drawing. toJSON and toString render the step for logs and for the graphical
 * side. The static nested converters turn the non-primitive fields into strings or packed integers
 * for ObjectBox, and one static Box for the class is created lazily through ObjectBox.get() on
 * first construction or on the first getBox call.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu;

import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvabex.fantasyracing.interfacesMoteurs.chocs.CaseEligibleChocOuRaccourci;
import com.alvabex.fantasyracing.interfacesMoteurs.chocs.IndicationsChocOuRaccourci;
import com.alvabex.fantasyracing.interfacesMoteurs.chocs.TypeAnimationChoc;
import com.alvabex.fantasyracing.interfacesMoteurs.des.BonusMalusObtentionCadeau;
import com.alvabex.fantasyracing.interfacesMoteurs.des.IdentifiantLancerDes;
import com.alvabex.fantasyracing.interfacesMoteurs.des.ModificateurDes;
import com.alvabex.fantasyracing.interfacesMoteurs.des.ModificateurObtentionCadeau;
import com.alvabex.fantasyracing.interfacesMoteurs.des.ModificateurRetournerLeDe;
import com.alvabex.fantasyracing.interfacesMoteurs.des.TypeDes;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseCadeau;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.InfosAjoutObjetAuSol;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.TypeObstacle;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ProfilPersonnage;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;
import com.alvabex.fantasyracing.interfacesMoteurs.sauvegarde.DonneesASauvegarder;
import com.alvabex.fantasyracing.interfacesMoteurs.selectionChemin.contraintes.ContrainteBloqueParRocher;
import com.alvabex.fantasyracing.interfacesMoteurs.selectionChemin.contraintes.ContrainteDevantPersonnage;
import com.alvabex.fantasyracing.interfacesMoteurs.selectionChemin.contraintes.ContrainteLigneDroite;
import com.alvabex.fantasyracing.interfacesMoteurs.selectionChemin.contraintes.ContraintePorteeMaximale;
import com.alvabex.fantasyracing.interfacesMoteurs.selectionChemin.contraintes.ContrainteRetourSurLigne;
import com.alvabex.fantasyracing.interfacesMoteurs.selectionChemin.contraintes.ContrainteSelectionUnique;
import com.alvabex.fantasyracing.interfacesMoteurs.selectionChemin.contraintes.ContrainteXCiblesMax;
import com.alvabex.fantasyracing.interfacesMoteurs.selectionChemin.contraintes.interfaces.ContrainteChemin;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.converter.PropertyConverter;
import io.objectbox.relation.ToMany;
import io.objectbox.relation.ToOne;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Player-id fields use -1 for "no player" wherever the constructor or a reset method writes them.
 * idJoueurLancantLesDes and idJoueurSelectionnantCase are not written by the constructor, so they
 * keep Java's default 0 until they are set.
 */
public class ResultatStepJeu {

    /**
     * Shared by every instance and created on first need by init() or getBox(). Each check tests
     * for null before building it, so creerBox normally runs once per process.
     */
    private static Box<ResultatStepJeu> resultatStepJeuBox;

    // Renseigné par ObjectBox pour la gestion des relations
    transient BoxStore __boxStore;

    /**
     * ObjectBox identifier of the stored step; toJSON writes it under "id" and getId exposes it.
     */
    long id;

    // Liste des cadeaux à ajouter au sol
    private ToMany<CaseCadeau> listeCadeauxAAjouterAuSol = new ToMany<>(this, ResultatStepJeu_.listeCadeauxAAjouterAuSol);

    /**
     * Written as the "stickyPartieId" key at the top of toJSON and as the first field of toString.
     */
    public long stickyPartieId;

    // Demande de sélection de cases
    protected ToMany<CaseSelectionnableInformations> demanderSelectionCases = new ToMany<>(this, ResultatStepJeu_.demanderSelectionCases);
    /**
     * Holds whoever made the last demanderSelectionCases call, even when several calls append
     * cells. supprimerDemandeSelectionCases clears the cells but leaves this id in place.
     */
    private long idJoueurSelectionnantCase;

    // Indications liées aux chocs ou raccourcis
    public IndicationsChocOuRaccourci indicationsChocOuRaccourci;

    // Choix proposé au joueur pour une action
    public ChoixPourAction choixPourAction;
    /**
     * Set together with casesSelectionnablesParChemin by demanderSelectionChemin and cleared with
     * it. toJSON also reads it whenever objetAAnimerSurChemin is set and calls toStringLight on
     * it, so it must be non-null in that case too.
     */
    protected SPoint origineSelectionChemin;
    /**
     * Of the type that ListContraintesCheminPropertyConverter encodes. toString lists each
     * constraint through toStringLog, and toJSON does not write this field.
     */
    public List<ContrainteChemin> listeContraintesChemin;
    /**
     * A non-null value is itself the path-selection request. demandeInteractionAuJoueur and
     * soliciteMoteurGraphique test only for null, so an empty list still counts as a request,
     * while toJSON then writes no "casesSelecParChemin" block.
     */
    protected List<SPoint> casesSelectionnablesParChemin;
    /**
     * Only demanderSelectionChemin writes a real id here, and supprimerDemandeSelectionChemin
     * resets it to -1.
     */
    private long idJoueurSelectionnantChemin;

    // Objet à animer le long d'un chemin
    public Objet.TypeObjet objetAAnimerSurChemin;
    /**
     * Read point by point by toJSON whenever objetAAnimerSurChemin is non-null, so it must be set
     * whenever that field is set. Otherwise size() throws outside the JSONException catch.
     */
    public List<SPoint> cheminAnimationObjet;

    // Demande de choix pour l'utilisation d'un klaxon
    private boolean choixPourKlaxon;
    /**
     * Set by demanderChoixKlaxon and reset to -1 by resetChoixKlaxon and by the constructor.
     */
    private long idJoueurChoixPourKlaxon;
    /**
     * Count passed in by demanderChoixKlaxon. resetChoixKlaxon does not clear it, so it keeps its
     * last value after a reset.
     */
    private int nbKlaxonsPossedes;
    /**
     * Flag passed in by demanderChoixKlaxon. Like nbKlaxonsPossedes, it survives resetChoixKlaxon
     * and is written by neither toJSON nor toString.
     */
    private boolean klaxonPossedesParCoequipiers;

    // Objet à ajouter au sol
    public InfosAjoutObjetAuSol ajouterObjetAuSol;

    // Objets au sol à supprimer
    public List<Pair<SPoint, Objet.TypeObjet>> objetAuSolASupprimer;

    /**
     * Each pair is a cell and an object type. toJSON writes them under "objDoubleDetenteTerminee"
     * as obj_0, obj_1, and so on. This field does not count toward soliciteMoteurGraphique.
     */
    public List<Pair<SPoint, Objet.TypeObjet>> doubleDetenteTermineeSurObjetAuSol;

    /**
     * Pairs of a cell and an obstacle name. toJSON writes them as obs_i entries, and toString
     * prints one entry per pair.
     */
    public List<Pair<SPoint, TypeObstacle.NomObstacle>> obstaclesAuSolASupprimer;

    /**
     * Appears only in toJSON, as "caseOuSupprimerObjet". It does not make soliciteMoteurGraphique
     * return true.
     */
    public SPoint caseOuSupprimerObjet;

    // Indication que le cadeau se trouvant sur une case doit être supprimé
    public SPoint cadeauASupprimerDeCase;

    // Ancienne liste des cadeaux à ajouter au sol
    @Deprecated
    public List<Pair<SPoint, Integer>> cadeauxAAjouterAuSol;

    // Modificateur de dés appliqué implicitement
    private ModificateurDes modificateurImplicite;

    // Permet de faire bouger le sticky du joueur.
    public InformationsDeplacementSticky deplacerSticky;

    // Indiquer que l'on souhaite que le moteur graphique centre la caméra sur ce point.
    public SPoint centrerCameraSurSticky;

    // Dés à lancer, par type de dé
    public HashMap<TypeDes, Integer> desALancer;
    /**
     * First is the modifier and second is how many times it applies. PairModificateurDesConverter
     * packs both into one integer, and toJSON writes them as typeModif and nbModif.
     */
    public Pair<ModificateurDes, Integer> modificateurDesPourLancer;
    /**
     * Relation to the recorded dice throw. toJSON lists its per-type results only when desALancer
     * is also non-null, because that block sits inside the desALancer branch.
     */
    public ToOne<IdentifiantLancerDes> identifiantLancerDes = new ToOne<>(this, ResultatStepJeu_.identifiantLancerDes);
    /**
     * toJSON writes each entry under its index as a string key. toString prints each entry but
     * cuts any entry longer than 30 characters.
     */
    public List<String> infosALogguer;
    /**
     * Cleared to -1 by supprimerDesALancer. The constructor does not touch it, so a fresh instance
     * holds 0.
     */
    private long idJoueurLancantLesDes;
    /**
     * toJSON emits this flag only when it is true, so an absent key means false.
     */
    public boolean effacerIndicationChocOuRaccourci;

    /**
     * Written inside both the dice block and the cell-selection block of toJSON. toString shows it
     * only when it differs from 0L, the value the constructor stores.
     */
    public long idCloudInteractionDonneesAssociees;
    /**
     * Shown by toString only when non-zero; toJSON never writes it.
     */
    public long idCloudInteractionDeDelegationDonneesAssociees;
    /**
     * Independent of setInformationsInteractionJoueePourAdversaire, which fills the two relations
     * below but never sets this flag.
     */
    public boolean interactionJoueePourAdversaire;
    /**
     * Filled only through setInformationsInteractionJoueePourAdversaire and read back through its
     * getter. toJSON and toString do not write it.
     */
    ToOne<Joueur> joueurJouantLInteractionPourAdversaire = new ToOne<>(this, ResultatStepJeu_.joueurJouantLInteractionPourAdversaire);
    /**
     * Set with the previous relation. toJSON writes the target's id under
     * "nvJoueurPourLequelEstJoueeLInteraction" when the target exists.
     */
    ToOne<Joueur> nouveauJoueurPourLequelEstJoueeLInteraction = new ToOne<>(this, ResultatStepJeu_.nouveauJoueurPourLequelEstJoueeLInteraction);
    /**
     * Public relation with no setter here. toJSON writes the target's id as
     * "nouveauJoueurEnInteraction", and toString writes it through getTargetId.
     */
    public ToOne<Joueur> nouveauJoueurEnInteraction = new ToOne<>(this, ResultatStepJeu_.nouveauJoueurEnInteraction);
    /**
     * Once a shock request has set this to true, ajouterChocSurCaseEtJoueur refuses any later
     * request that passes false. soliciteMoteurGraphique uses it to decide whether shocks alone
     * need the graphical engine.
     */
    boolean moteurDeJeuEnAttenteDeNotifFinAnimChoc = false;
    /**
     * One field serves both setRaccourciAInfecter and setRaccourciADesinfecter.
     * raccourciEstInfecte tells which of the two was requested.
     */
    private SPoint raccourciAInfecter = null;
    /**
     * toJSON writes only the cell of the shortcut, not this flag, so the JSON output alone cannot
     * tell infection from disinfection.
     */
    private boolean raccourciEstInfecte = false;
    /**
     * The constructor sets this to -1. It is not written by toJSON or toString.
     */
    private long idJoueurSubissantTrou;
    /**
     * Set only by setDebutNouveauTourDeJeu, which also fills the two numbers below. The
     * constructor sets the numbers to -1.
     */
    boolean debutNouveauTourDeJeu;
    /**
     * The turn number that starts, written as "numTour" in the "infosNvTour" block.
     */
    int numeroNouveauTourDeJeu;
    /**
     * The total number of turns, written as "nbTours" beside numTour.
     */
    int nombreTourDeJeu;
    /**
     * Parallel to chocsSurCases: both ajouterChocSurCase methods append one type and one cell
     * together, so index i of this list describes cell i.
     */
    List<TypeAnimationChoc> listeTypeAnimationChoc;
    /**
     * Holds the type of the most recent shock. Every shock added to one step must share its
     * getGroupe with this value, or the add methods throw.
     */
    @Deprecated
    TypeAnimationChoc typeAnimationChoc;
    /**
     * Created lazily by either add method. Its entries line up with listeTypeAnimationChoc, but
     * not always with idJoueursSubissantChoc.
     */
    private List<SPoint> chocsSurCases;
    /**
     * Only ajouterChocSurCaseEtJoueur appends here. After a mix of calls, this list can be shorter
     * than chocsSurCases, and its indices then no longer match the cells.
     */
    private List<Long> idJoueursSubissantChoc;
    private List<InfosContextuelles> listeInfosContextuelles;

    /**
     * Relation used only for the dice throw. toJSON writes its own toJSON() under "infosContext"
     * inside the dice block.
     */
    ToOne<InfosContextuelles> infosContextuellesLancerDes = new ToOne<>(this, ResultatStepJeu_.infosContextuellesLancerDes);

    /**
     * Points both relations at the given players in one call. Passing null for either clears that
     * relation, as ToOne.setTarget does.
     */
    public void setInformationsInteractionJoueePourAdversaire(Joueur joueurJouantLInteractionPourAdversaire, Joueur nouveauJoueurPourLequelEstJoueeLInteraction) {
        this.joueurJouantLInteractionPourAdversaire.setTarget(joueurJouantLInteractionPourAdversaire);
        this.nouveauJoueurPourLequelEstJoueeLInteraction.setTarget(nouveauJoueurPourLequelEstJoueeLInteraction);
    }

    public Joueur getJoueurJouantLInteractionPourAdversaire() {
        return joueurJouantLInteractionPourAdversaire.getTarget();
    }

    public Joueur getNouveauJoueurPourLequelEstJoueeLInteraction() {
        return nouveauJoueurPourLequelEstJoueeLInteraction.getTarget();
    }

    /**
     * Creates the list on first use, so callers never have to initialise it. Duplicates are kept
     * in call order.
     */
    public void addInfosContextuelles(InfosContextuelles infosContextuelles) {
        if(listeInfosContextuelles == null) {
            listeInfosContextuelles = new ArrayList<>();
        }
        listeInfosContextuelles.add(infosContextuelles);
    }

    /**
     * Returns the live list, not a copy. It is null when nothing has been added yet.
     */
    @Nullable
    public List<InfosContextuelles> getInfosContextuelles() {
        return listeInfosContextuelles;
    }

    public long getIdJoueurLancantLesDes() {
        return idJoueurLancantLesDes;
    }

    public void setIdJoueurLancantLesDes(long idJoueurLancantLesDes) {
        this.idJoueurLancantLesDes = idJoueurLancantLesDes;
    }

    @Nullable
    public InfosContextuelles getInfosContextuellesLancerDes() {
        return infosContextuellesLancerDes.getTarget();
    }

    public void setInfosContextuellesLancerDes(@Nullable InfosContextuelles infosContextuellesLancerDes) {
        this.infosContextuellesLancerDes.setTarget(infosContextuellesLancerDes);
    }

    /**
     * Clears everything tied to a pending throw, so demandeInteractionAuJoueur and
     * soliciteMoteurGraphique no longer count dice. modificateurImplicite and
     * infosContextuellesLancerDes are left as they are.
     */
    public void supprimerDesALancer() {
        this.desALancer = null;
        this.modificateurDesPourLancer = null;
        this.identifiantLancerDes.setTarget(null);
        this.idJoueurLancantLesDes = -1;
    }

    /**
     * Appends to the cells already requested instead of replacing them. Two calls for different
     * players leave the cells of both in the list, under the id of the second player.
     */
    public void demanderSelectionCases(List<CaseSelectionnableInformations> listeDemandeCaseSelectionnables , long idJoueurSelectionnantCase) {
        this.demanderSelectionCases.addAll(listeDemandeCaseSelectionnables);
        this.idJoueurSelectionnantCase = idJoueurSelectionnantCase;
    }

    /**
     * Single-cell form of the method above, with the same append-and-overwrite behaviour for the
     * player id.
     */
    public void demanderSelectionCases(CaseSelectionnableInformations caseSelectionnableInformations , long idJoueurSelectionnantCase) {
        this.demanderSelectionCases.add(caseSelectionnableInformations);
        this.idJoueurSelectionnantCase = idJoueurSelectionnantCase;
    }

    public void setIdJoueurSelectionnantCase(long idJoueurSelectionnantCase) {
        this.idJoueurSelectionnantCase = idJoueurSelectionnantCase;
    }

    public long getIdJoueurSelectionnantCase() {
        return idJoueurSelectionnantCase;
    }

    /**
     * Returns the ToMany relation itself, so changes a caller makes to the list go into this
     * entity's relation.
     */
    public List<CaseSelectionnableInformations> getDemanderSelectionCases() {
        return demanderSelectionCases;
    }

    /**
     * Empties the relation, which makes auMoinsUneCaseSelectionnable return false. The selecting
     * player id is kept.
     */
    public void supprimerDemandeSelectionCases() {
        this.demanderSelectionCases.clear();
    }

    /**
     * Counts any requested cell, whoever asked for it. Both toJSON and soliciteMoteurGraphique use
     * this test.
     */
    public boolean auMoinsUneCaseSelectionnable() {
        boolean auMoinsUneCaseSelectionnable = this.demanderSelectionCases.size()>0;
        return auMoinsUneCaseSelectionnable;
    }

    /**
     * Replaces any previous path request and copies the given cells into a new list, so later
     * changes to the caller's list do not leak in. The list argument must be non-null because
     * addAll reads it.
     */
    public void demanderSelectionChemin(SPoint origineSelectionChemin, List<SPoint> listeCasesSelectionnablesParChemin, long idJoueurSelectionnantChemin) {
        this.casesSelectionnablesParChemin = new ArrayList<>();
        this.casesSelectionnablesParChemin.addAll(listeCasesSelectionnablesParChemin);
        this.idJoueurSelectionnantChemin = idJoueurSelectionnantChemin;
        this.origineSelectionChemin = origineSelectionChemin;
    }

    /**
     * Undoes demanderSelectionChemin field by field. With the list back to null, the path no
     * longer counts as a request in demandeInteractionAuJoueur or soliciteMoteurGraphique.
     */
    public void supprimerDemandeSelectionChemin() {
        this.casesSelectionnablesParChemin = null;
        this.idJoueurSelectionnantChemin = -1;
        this.origineSelectionChemin = null;
    }

    public void setOrigineSelectionChemin(SPoint origineSelectionChemin) {
        this.origineSelectionChemin = origineSelectionChemin;
    }

    public SPoint getOrigineSelectionChemin() {
        return origineSelectionChemin;
    }

    public List<SPoint> getCasesSelectionnablesParChemin() {
        return this.casesSelectionnablesParChemin;
    }

    public long getIdJoueurSelectionnantChemin() {
        return idJoueurSelectionnantChemin;
    }

    /**
     * Besides raising the horn request, this overwrites indicationsChocOuRaccourci with the given
     * value, replacing any indication set earlier in the step.
     */
    public void demanderChoixKlaxon(long idJoueurChoixPourKlaxon, IndicationsChocOuRaccourci indicationsChocOuRaccourci,
                                    int nbKlaxonsPossedes, boolean klaxonPossedesParCoequipiers) {
        this.choixPourKlaxon = true;
        this.idJoueurChoixPourKlaxon = idJoueurChoixPourKlaxon;
        this.indicationsChocOuRaccourci = indicationsChocOuRaccourci;
        this.nbKlaxonsPossedes = nbKlaxonsPossedes;
        this.klaxonPossedesParCoequipiers = klaxonPossedesParCoequipiers;
    }

    /**
     * Clears only the request flag and the player id. The horn count, the teammate flag and the
     * indications set by demanderChoixKlaxon are kept.
     */
    public void resetChoixKlaxon() {
        this.choixPourKlaxon = false;
        this.idJoueurChoixPourKlaxon = -1;
    }

    public boolean isChoixPourKlaxon() {
        return choixPourKlaxon;
    }

    public int getNbKlaxonsPossedes() {
        return nbKlaxonsPossedes;
    }

    public boolean isKlaxonPossedesParCoequipiers() {
        return klaxonPossedesParCoequipiers;
    }

    public long getIdJoueurChoixPourKlaxon() {
        return idJoueurChoixPourKlaxon;
    }

    /**
     * Adds to the ToMany relation. Any entry makes soliciteMoteurGraphique return true, and toJSON
     * writes each one as a kdo_i entry.
     */
    public void ajouterCaseCadeauAuSol(CaseCadeau caseCadeau) {
        this.listeCadeauxAAjouterAuSol.add(caseCadeau);
    }

    public List<CaseCadeau> getListeCadeauxAAjouterAuSol() {
        return this.listeCadeauxAAjouterAuSol;
    }

    /**
     * init() runs first so that the shared Box exists before the step is used. The remaining
     * assignments give a fresh step no requests: relation targets are null, player ids for the
     * horn are -1, turn numbers are -1, and the cloud ids are 0L.
     */
    public ResultatStepJeu() {
        init();
        this.infosALogguer = null;

        this.nouveauJoueurEnInteraction.setTarget(null);
        this.nouveauJoueurPourLequelEstJoueeLInteraction.setTarget(null);
        this.deplacerSticky = null;
        this.centrerCameraSurSticky = null;
        this.desALancer = null;
        this.modificateurDesPourLancer = null;
        this.identifiantLancerDes.setTarget(null);

        this.indicationsChocOuRaccourci = null;
        this.effacerIndicationChocOuRaccourci = false;

        this.choixPourAction = null;
        this.origineSelectionChemin = null;
        this.listeContraintesChemin = null;
        this.casesSelectionnablesParChemin = null;
        this.objetAAnimerSurChemin = null;
        this.cheminAnimationObjet = null;
        this.choixPourKlaxon = false;
        this.idJoueurChoixPourKlaxon = -1;

        this.ajouterObjetAuSol = null;
        this.objetAuSolASupprimer = null;
        this.obstaclesAuSolASupprimer = null;
        this.cadeauASupprimerDeCase = null;

        this.cadeauxAAjouterAuSol = null;

        this.idCloudInteractionDonneesAssociees = 0L;
        this.idCloudInteractionDeDelegationDonneesAssociees = 0L;
        this.interactionJoueePourAdversaire = false;

        this.debutNouveauTourDeJeu = false;
        this.numeroNouveauTourDeJeu = -1;
        this.nombreTourDeJeu = -1;
        this.idJoueurSubissantTrou = -1;

        this.chocsSurCases = null;
        this.idJoueursSubissantChoc = null;
        this.typeAnimationChoc = null;
    }

    /**
     * Requests infection of the shortcut on the given cell. It shares storage with
     * setRaccourciADesinfecter, so the later of the two calls wins.
     */
    public void setRaccourciAInfecter(SPoint raccourciAInfecter) {
        this.raccourciAInfecter = raccourciAInfecter;
        this.raccourciEstInfecte = true;
    }

    /**
     * Same cell field as setRaccourciAInfecter, but with the flag set to false, which marks a
     * disinfection request.
     */
    public void setRaccourciADesinfecter(SPoint raccourciAInfecter) {
        this.raccourciAInfecter = raccourciAInfecter;
        this.raccourciEstInfecte = false;
    }

    @Nullable
    public SPoint getRaccourciAInfecter() {
        return raccourciAInfecter;
    }

    public boolean isRaccourciEstInfecte() {
        return raccourciEstInfecte;
    }

    /**
     * Called from the constructor. It only builds the Box when no earlier instance or getBox call
     * has done so.
     */
    private void init() {
        if (resultatStepJeuBox == null) {
            creerBox();
        }
    }

    /**
     * Asks the ObjectBox store for the Box of this entity class and keeps it in the static field.
     */
    private static void creerBox() {
        resultatStepJeuBox = ObjectBox.get().boxFor(ResultatStepJeu.class);
    }

    /**
     * Lets other code reach the Box without making an instance, with the same lazy creation as
     * init().
     */
    public static Box<ResultatStepJeu> getBox() {
        if (resultatStepJeuBox == null) {
            creerBox();
        }
        return resultatStepJeuBox;
    }

    /**
     * Raises the turn flag and stores both numbers. toJSON then emits them under "infosNvTour",
     * and toString prints them.
     */
    public void setDebutNouveauTourDeJeu(int numeroNouveauTourDeJeu, int nombreTourDeJeu) {
        this.debutNouveauTourDeJeu = true;
        this.numeroNouveauTourDeJeu = numeroNouveauTourDeJeu;
        this.nombreTourDeJeu = nombreTourDeJeu;
    }

    public boolean isDebutNouveauTourDeJeu() {
        return debutNouveauTourDeJeu;
    }

    public int getNumeroNouveauTourDeJeu() {
        return numeroNouveauTourDeJeu;
    }

    public int getNombreTourDeJeu() {
        return nombreTourDeJeu;
    }

    public long getIdJoueurSubissantTrou() {
        return idJoueurSubissantTrou;
    }

    public void setIdJoueurSubissantTrou(long idJoueurSubissantTrou) {
        this.idJoueurSubissantTrou = idJoueurSubissantTrou;
    }

    public void setModificateurImplicite(ModificateurDes modificateurImplicite) {
        this.modificateurImplicite = modificateurImplicite;
    }

    @Nullable
    public ModificateurDes getModificateurImplicite() {
        return modificateurImplicite;
    }

    /**
     * True when the step waits on the player for any of five requests: dice, cells, an action
     * choice, a horn choice or a path. A step that only moves a sticky or centres the camera
     * returns false here, while soliciteMoteurGraphique returns true for it.
     */
    public boolean demandeInteractionAuJoueur() {
        boolean demandeLancerUnD = this.desALancer != null;
        boolean demandeSelectionCases = this.demanderSelectionCases.size() > 0;
        boolean demandeSelectionUneAction = this.choixPourAction != null;
        boolean demandeChoixPourKlaxon = this.choixPourKlaxon;
        boolean demandeSelectionChemin = this.casesSelectionnablesParChemin != null;
        return demandeLancerUnD || demandeSelectionCases || demandeSelectionUneAction || demandeChoixPourKlaxon
                || demandeSelectionChemin;
    }

    /**
     * Both lists are appended before the group check. When the check throws, they already hold the
     * new entry while typeAnimationChoc keeps the earlier type. Example: a first call with one
     * group and a second with another leaves two cells and two types, then throws.
     */
    public void ajouterChocSurCase(TypeAnimationChoc typeAnimationChoc, SPoint coordonneesChoc) {
        if(this.chocsSurCases == null) {
            this.chocsSurCases = new ArrayList<>();
        }
        if(this.listeTypeAnimationChoc == null) {
            this.listeTypeAnimationChoc = new ArrayList<>();
        }
        this.chocsSurCases.add(coordonneesChoc);
        this.listeTypeAnimationChoc.add(typeAnimationChoc);
        if (this.typeAnimationChoc != null && this.typeAnimationChoc.getGroupe() != typeAnimationChoc.getGroupe()) {
            throw new RuntimeException("ResultatStepJeu::ajouterChocSurCase : tentative d'ajout d'un choc de type " + typeAnimationChoc + " alors qu'un choc de type " + this.typeAnimationChoc + " est déjà setté.");
        }
        this.typeAnimationChoc = typeAnimationChoc;
    }

    /**
     * Passes false for the notification flag, so it throws whenever an earlier call for this step
     * passed true.
     */
    public void ajouterChocSurCaseEtJoueur(TypeAnimationChoc typeAnimationChoc, SPoint coordonneesChoc, long idJoueurSubissantChoc) {
        ajouterChocSurCaseEtJoueur(typeAnimationChoc, coordonneesChoc, idJoueurSubissantChoc, false);
    }

    /**
     * Like ajouterChocSurCase, but also records which player takes the shock and whether the
     * engine must wait for the end-of-animation notice. Example: calls with (true) then (false)
     * throw, while (false) then (true) succeed and leave the flag true.
     */
    public void ajouterChocSurCaseEtJoueur(TypeAnimationChoc typeAnimationChoc, SPoint coordonneesChoc,
                                           long idJoueurSubissantChoc, boolean moteurDeJeuEnAttenteDeNotifFinAnimChoc) {
        if(this.chocsSurCases == null) {
            this.chocsSurCases = new ArrayList<>();
        }
        if(this.listeTypeAnimationChoc == null) {
            this.listeTypeAnimationChoc = new ArrayList<>();
        }

        // This check runs before anything is appended, so a refused request leaves the lists
        // unchanged, unlike the later group check.
        if (this.moteurDeJeuEnAttenteDeNotifFinAnimChoc && !moteurDeJeuEnAttenteDeNotifFinAnimChoc) {
            throw new RuntimeException("ResultatStepJeu::ajouterChocSurCase: demande d'ajout de  choc sur case "
                    + coordonneesChoc.toStringLight()
                    + " sans notif du MJ alors qu'une demande avec notif est déjà présente.");
        }

        // Reached only when the combination is allowed, so the flag can go from false to true but
        // never back within one step.
        this.moteurDeJeuEnAttenteDeNotifFinAnimChoc = moteurDeJeuEnAttenteDeNotifFinAnimChoc;
        this.chocsSurCases.add(coordonneesChoc);
        this.listeTypeAnimationChoc.add(typeAnimationChoc);
        if (this.idJoueursSubissantChoc == null) {
            this.idJoueursSubissantChoc = new ArrayList<>();
        }
        this.idJoueursSubissantChoc.add(idJoueurSubissantChoc);
        // The group check comes after all three appends, so a mismatched type still leaves its
        // cell, type and player id in the lists when it throws.
        if (this.typeAnimationChoc != null && this.typeAnimationChoc.getGroupe() != typeAnimationChoc.getGroupe()) {
            throw new RuntimeException("ResultatStepJeu::ajouterChocSurCase : tentative d'ajout d'un choc de type " + typeAnimationChoc + " alors qu'un choc de type " + this.typeAnimationChoc + " est déjà setté.");
        }
        this.typeAnimationChoc = typeAnimationChoc;
    }

    @Nullable
    public List<SPoint> getChocsSurCases() {
        return this.chocsSurCases;
    }

    @Nullable
    public List<Long> getIdJoueursSubissantChoc() {
        return this.idJoueursSubissantChoc;
    }

    /**
     * Read by soliciteMoteurGraphique, together with chocsSurCases, to decide whether a step
     * holding only shocks needs the graphical engine.
     */
    public boolean isMoteurDeJeuEnAttenteDeNotifFinAnimChoc() {
        return moteurDeJeuEnAttenteDeNotifFinAnimChoc;
    }

    @Deprecated
    @Nullable
    public TypeAnimationChoc getTypeAnimationChoc() {
        return typeAnimationChoc;
    }

    /**
     * Returns the live list, with one type per shocked cell in call order. It is null until the
     * first shock is added.
     */
    @Nullable
    public List<TypeAnimationChoc> getListeTypeAnimationChoc() {
        return listeTypeAnimationChoc;
    }

    public long getId() {
        return id;
    }

    /**
     * Builds each section in its own JSONObject and adds it only when non-empty, so missing keys
     * mean no request of that kind. A JSONException is caught and printed, and the partly filled
     * object is still returned. version is used only to compute "soliciteMoteurGraphique".
     */
    public JSONObject toJSON(int version) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("stickyPartieId", this.stickyPartieId);
            // Computed on each serialisation from the current fields, so it reflects any change
            // made after the requests were added.
            jsonObject.put("soliciteMoteurGraphique", soliciteMoteurGraphique(version));

            jsonObject.put("debutNouveauTourDeJeu", this.debutNouveauTourDeJeu);

            jsonObject.put("interactionJoueePourAdversaire", this.interactionJoueePourAdversaire);

            // The turn block is built and then added only if it received keys. When the flag is
            // false it stays empty and "infosNvTour" is omitted.
            JSONObject infosNouveauTourDeJeuObject = new JSONObject();
            if (this.isDebutNouveauTourDeJeu()) {
                infosNouveauTourDeJeuObject.put("numTour", this.getNumeroNouveauTourDeJeu());
                infosNouveauTourDeJeuObject.put("nbTours", this.getNombreTourDeJeu());
            }
            if (infosNouveauTourDeJeuObject.length() > 0) {
                jsonObject.put("infosNvTour", infosNouveauTourDeJeuObject);
            }

            // Goes through the getter, which reads the ToOne target. Only the player's id is
            // written, not the player itself.
            Joueur nvJoueurPourLequelEstJoueeLInteraction = this.getNouveauJoueurPourLequelEstJoueeLInteraction();
            if (nvJoueurPourLequelEstJoueeLInteraction != null) {
                jsonObject.put("nvJoueurPourLequelEstJoueeLInteraction", nvJoueurPourLequelEstJoueeLInteraction.getId());
            }

            Joueur nvJoueurEnInteraction = this.nouveauJoueurEnInteraction.getTarget();
            if (nvJoueurEnInteraction != null) {
                jsonObject.put("nouveauJoueurEnInteraction", nvJoueurEnInteraction.getId());
            }

            if (this.centrerCameraSurSticky != null) {
                jsonObject.put("centrerCameraSurSticky", centrerCameraSurSticky.toStringLight());
            }

            if (this.indicationsChocOuRaccourci != null) {
                jsonObject.put("indicationsChocOuRaccourci", this.indicationsChocOuRaccourci.toString());
            }

            if (this.effacerIndicationChocOuRaccourci) {
                jsonObject.put("effacerIndicationChocOuRaccourci", true);
            }

            JSONObject desALancerObject = new JSONObject();
            // Keys follow HashMap iteration order, type_1, type_2 and so on, with values such as
            // "<name> x2". The numbering can therefore differ between two maps that hold the same
            // dice.
            if (this.desALancer != null) { // desALancer with modificateurDesPourLancer
                TypeDes typeDes;
                int i = 1;
                Iterator<TypeDes> iteratorTypesDes = this.desALancer.keySet().iterator();
                while (iteratorTypesDes.hasNext()) {
                    typeDes = iteratorTypesDes.next();
                    desALancerObject.put("type_" + i, typeDes.name() + " x"
                            + String.valueOf(this.desALancer.get(typeDes)));
                    i++;
                }

                if (this.modificateurDesPourLancer != null) {
                    // The count is unboxed from the Pair, so a pair with a null count would throw
                    // here, outside the JSONException catch.
                    int nbModif = this.modificateurDesPourLancer.second;
                    ModificateurDes modificateurDes = this.modificateurDesPourLancer.first;
                    desALancerObject.put("nbModif", nbModif);
                    desALancerObject.put("typeModif", modificateurDes.getId());
                }

                // The implicit modifier is written only inside the dice block, so it is not in the
                // JSON output when no dice are requested.
                if (this.getModificateurImplicite() != null) {
                    desALancerObject.put("modifImplicite", this.getModificateurImplicite().getId());
                    desALancerObject.put("modifImpliciteExtra", this.getModificateurImplicite().getIdExtra());
                }

                // Pour le joueur ayant lancé les dés
                IdentifiantLancerDes idLancerDesTmp = this.identifiantLancerDes.getTarget();
                // Also writes the id of the throw and of the player who threw, then lists each
                // die's face result.
                if (idLancerDesTmp != null) {
                    desALancerObject.put("identifiantLancerDes", idLancerDesTmp.getIdentifiantLancer());
                    desALancerObject.put("identifiantLancerDesIdJoueur", idLancerDesTmp.getIdJoueur());

                    JSONObject desALancerResultatsObject = new JSONObject();
                    // indexDe counts across all types while idFaceCourante restarts for each type.
                    // Example: two dice of type A showing 3 and 5 and one of type B showing 2 give
                    // de_1 "de 1 : A res : 3", de_2 "de 2 : A res : 5" and de_3 "de 1 : B res :
                    // 2".
                    Iterator<TypeDes> iterator = idLancerDesTmp.getResultatsDesDes().keySet().iterator();
                    int indexDe = 1;
                    while (iterator.hasNext()) {
                        TypeDes typeDeCourant = iterator.next();
                        for (int idFaceCourante = 1; idFaceCourante <= idLancerDesTmp.getResultatsDesDes().get(typeDeCourant).size(); idFaceCourante++) {
                            int resultatSurDeCourant = idLancerDesTmp.getResultatsDesDes().get(typeDeCourant).get(idFaceCourante - 1);

                            desALancerResultatsObject.put("de_" + indexDe, "de " + idFaceCourante + " : " + typeDeCourant.name()
                                    + " res : " + resultatSurDeCourant);
                            indexDe++;
                        }
                    }
                    desALancerObject.put("identifiantLancerDesRes", desALancerResultatsObject);
                }
                // Written on every dice block, even when no throw is recorded, so the dice block
                // is never empty once desALancer is non-null.
                desALancerObject.put("idCloudInteractionDonneesAssociees", this.idCloudInteractionDonneesAssociees);

                // Infos contextuelles
                if(getInfosContextuellesLancerDes() != null) {
                    // The getter reads the ToOne target again here, after the null test on the
                    // line above.
                    desALancerObject.put("infosContext", getInfosContextuellesLancerDes().toJSON());
                }
            }
            // Guards against an empty block, although the put just above ensures that a non-null
            // desALancer always adds keys.
            if (desALancerObject.length() > 0) {
                jsonObject.put("desALancer", desALancerObject);
            }

            JSONObject casesSelectionneesObject = new JSONObject();
            // Cells are written as caseSelec_0, caseSelec_1 and so on, each through the cell's own
            // toJSON, together with the selecting player and the cloud id.
            if (this.auMoinsUneCaseSelectionnable()) {
                casesSelectionneesObject.put("idJoueur", this.getIdJoueurSelectionnantCase());
                casesSelectionneesObject.put("idCloudInteractionDonneesAssociees", this.idCloudInteractionDonneesAssociees);

                List<CaseSelectionnableInformations> caseSelectionnablesList = this.getDemanderSelectionCases();
                // A boxed Integer counter is used so that i.toString() can build the key. The
                // values are the same as with an int.
                for (Integer i = 0; i < caseSelectionnablesList.size(); i++) {
                    casesSelectionneesObject.put("caseSelec_" + i.toString(), caseSelectionnablesList.get(i).toJSON());
                }
            }
            if (casesSelectionneesObject.length() > 0) {
                jsonObject.put("casesSelectionnables", casesSelectionneesObject);
            }

            // Writes the move's player and shock flag. The cell details are looked up in the
            // CaseSelectionnableInformations Box only when the id is not -1, and a missing record
            // just leaves out "deplacerSticky_caseSelecDetails".
            if (this.deplacerSticky != null) {
                jsonObject.put("deplacerSticky_idJoueur", deplacerSticky.idJoueur);
                jsonObject.put("deplacerSticky_estUnChoc", deplacerSticky.estUnChoc);
                jsonObject.put("deplacerSticky_caseSelecId", this.deplacerSticky.caseSelectionnableInformationsId);
                if (this.deplacerSticky.caseSelectionnableInformationsId != -1L) {
                    CaseSelectionnableInformations caseSelectionneeInformations = CaseSelectionnableInformations.getBox().get(this.deplacerSticky.caseSelectionnableInformationsId);
                    if (caseSelectionneeInformations != null) {
                        jsonObject.put("deplacerSticky_caseSelecDetails", caseSelectionneeInformations.toJSON());
                    }
                }
            }

            if (this.caseOuSupprimerObjet != null) {
                jsonObject.put("caseOuSupprimerObjet", caseOuSupprimerObjet.toStringLight());
            }

            JSONObject choixPourActionObject = new JSONObject();
            // The four id lists inside choixPourAction are sized without null checks, so all of
            // them must be non-null whenever an action choice is serialised.
            if (this.choixPourAction != null) {
                choixPourActionObject.put("idJoueur", this.choixPourAction.idJoueur);
                choixPourActionObject.put("unObjetPassifUtilisableDetenu", this.choixPourAction.unObjetPassifUtilisableDetenu);
                if (this.choixPourAction.objetPassifUtilisable != null) {
                    choixPourActionObject.put("objetPassifUtilisable", this.choixPourAction.objetPassifUtilisable.name());
                }

                // One objUtil_i entry per usable object id. The cells for object i come from the
                // list at the same index in listeCasesSelectionnablesParObjet.
                for (int i = 0; i < this.choixPourAction.listeIdsObjetsUtilisables.size(); i++) {
                    long idObjetUtilisableContextuellement = this.choixPourAction.listeIdsObjetsUtilisables.get(i);

                    JSONObject idObjetObject = new JSONObject();
                    Objet.TypeObjet typeObjetTmp = Objet.TypeObjet.Unknown;
                    // An id of -1, or an id missing from the Objet Box, keeps the type Unknown.
                    // Example: id -1 is written as "Unknown (id : -1)".
                    if (idObjetUtilisableContextuellement != -1L) {
                        // Reads the Objet Box twice for the same id: once to test for presence and
                        // once to get the type.
                        if (Objet.getBox().get(idObjetUtilisableContextuellement) != null) {
                            typeObjetTmp = Objet.getBox().get(idObjetUtilisableContextuellement).getTypeObjet();
                        }
                    }
                    idObjetObject.put("idObj", (typeObjetTmp.name() + " (id : " + idObjetUtilisableContextuellement + ")"));

                    // Liste des cases sélectionnables par l'objet
                    if (this.choixPourAction.listeCasesSelectionnablesParObjet.size() > i) { // Check du nombre de sous sous listes...
                        List<SPoint> listeCasesSelectionnablesParObjet = this.choixPourAction.listeCasesSelectionnablesParObjet.get(i);
                        if (listeCasesSelectionnablesParObjet != null) {
                            for (int j = 0; j < listeCasesSelectionnablesParObjet.size(); j++) { // Liste des cases sélectionnables pour l'objet courant
                                idObjetObject.put("csi_" + j, listeCasesSelectionnablesParObjet.get(j).toStringLight());
                            }
                        }
                    }
                    choixPourActionObject.put("objUtil_" + i, idObjetObject);
                }

                JSONObject csiObjectActionDeplacementName = new JSONObject();
                // Each id is resolved in the CaseSelectionnableInformations Box. An unresolved id
                // is still written, under csiActionDep_notInBD_i, with only the raw id, so the
                // count of entries matches the id list.
                for (int i = 0; i < this.choixPourAction.listeIdsCaseSelectionnablePourActionDeplacement.size(); i++) {
                    long idCsi = this.choixPourAction.listeIdsCaseSelectionnablePourActionDeplacement.get(i);

                    CaseSelectionnableInformations caseSelectionneeInformations = CaseSelectionnableInformations.getBox().get(idCsi);
                    if (caseSelectionneeInformations!= null) {
                        csiObjectActionDeplacementName.put("csiActionDep_" + i, caseSelectionneeInformations.toJSON());
                    } else {
                        JSONObject nameTmp = new JSONObject();
                        nameTmp.put("id", idCsi);
                        csiObjectActionDeplacementName.put("csiActionDep_notInBD_" + i, nameTmp);
                    }
                }
                // Added even when empty, so "infosActionDep" is always present in an action-choice
                // block.
                choixPourActionObject.put("infosActionDep", csiObjectActionDeplacementName);

                JSONObject csiObjectActionObjetPassifName = new JSONObject();
                // Same lookup as the move list, with an unresolved id written under the key
                // csiActionObjPassif_notInDb_i.
                for (int i = 0; i < this.choixPourAction.listeIdsCaseSelectionnablePourUtilisationObjetPassif.size(); i++) {
                    long idCsi = this.choixPourAction.listeIdsCaseSelectionnablePourUtilisationObjetPassif.get(i);

                    CaseSelectionnableInformations caseSelectionneeInformations = CaseSelectionnableInformations.getBox().get(idCsi);
                    if (caseSelectionneeInformations!= null) {
                        csiObjectActionObjetPassifName.put("csiActionObjPassif_" + i, caseSelectionneeInformations.toJSON());
                    } else {
                        JSONObject nameTmp = new JSONObject();
                        nameTmp.put("id", idCsi);
                        csiObjectActionObjetPassifName.put("csiActionObjPassif_notInDb_" + i, nameTmp);
                    }
                }
                choixPourActionObject.put("infosActionObjPassif", csiObjectActionObjetPassifName);
            }
            if (choixPourActionObject.length() > 0) {
                jsonObject.put("choixPourAction", choixPourActionObject);
            }

            // Writes the key only when the flag is true. The player id and the horn counts are not
            // written.
            if (this.isChoixPourKlaxon()) {
                jsonObject.put("choixPourKlaxon", this.isChoixPourKlaxon());
            }

            JSONObject casesSelectionneesParCheminObject = new JSONObject();
            // Each cell is written as case_i through toStringLight. An empty list produces no
            // block, although it still counts as a request elsewhere.
            if (this.getCasesSelectionnablesParChemin() != null) {
                for (int i = 0; i < this.getCasesSelectionnablesParChemin().size(); i++) {
                    SPoint coordonneesCase = this.getCasesSelectionnablesParChemin().get(i);
                    casesSelectionneesParCheminObject.put("case_" + i, coordonneesCase.toStringLight());
                }
            }
            if (casesSelectionneesParCheminObject.length() > 0) {
                jsonObject.put("casesSelecParChemin", casesSelectionneesParCheminObject);
            }

            JSONObject objetAnimerSurCheminObject = new JSONObject();
            // Requires both origineSelectionChemin and cheminAnimationObjet to be set. A null in
            // either throws a NullPointerException, which the JSONException catch does not stop.
            if (this.objetAAnimerSurChemin != null) {
                objetAnimerSurCheminObject.put("objetAAnimerSurChemin", this.objetAAnimerSurChemin.name());
                objetAnimerSurCheminObject.put("origSelection", this.getOrigineSelectionChemin().toStringLight());

                for (int i = 0; i < this.cheminAnimationObjet.size(); i++) {
                    objetAnimerSurCheminObject.put("point_" + i, this.cheminAnimationObjet.get(i).toStringLight());
                }
            }
            if (objetAnimerSurCheminObject.length() > 0) {
                jsonObject.put("objAnimSurChemin", objetAnimerSurCheminObject);
            }

            JSONObject ajouterObjetAuSolObject = new JSONObject();
            // Copies the InfosAjoutObjetAuSol fields one by one, including its flags, into the
            // "ajoutObjAuSol" block.
            if (this.ajouterObjetAuSol != null) {
                ajouterObjetAuSolObject.put("type", this.ajouterObjetAuSol.getTypeObjet().name());
                ajouterObjetAuSolObject.put("coord", this.ajouterObjetAuSol.getCoordonneesObstacle().toStringLight());
                ajouterObjetAuSolObject.put("indexSprite", this.ajouterObjetAuSol.getIndexSprite());
                ajouterObjetAuSolObject.put("estADoubleDetente", this.ajouterObjetAuSol.isEstADoubleDetente());
                ajouterObjetAuSolObject.put("estDetruit", this.ajouterObjetAuSol.isEstDetruit());
                ajouterObjetAuSolObject.put("estInfecte", this.ajouterObjetAuSol.isEstInfecte());
                ajouterObjetAuSolObject.put("estVisible", this.ajouterObjetAuSol.isEstVisible());
                ajouterObjetAuSolObject.put("etaitADoubleDetente", this.ajouterObjetAuSol.isEtaitADoubleDetente());
            }
            if (ajouterObjetAuSolObject.length() > 0) {
                jsonObject.put("ajoutObjAuSol", ajouterObjetAuSolObject);
            }

            // Only the cell is written. Whether it is an infection or a disinfection is visible
            // through isRaccourciEstInfecte, not in this output.
            if (getRaccourciAInfecter() != null) {
                jsonObject.put("raccourciAInfecter", this.getRaccourciAInfecter().toStringLight());
            }

            JSONObject objetsAuSolAsupprimer = new JSONObject();
            // Each pair gives an obj_i entry holding the type name and the cell. In each pair,
            // second is the type and first is the cell.
            if (this.objetAuSolASupprimer != null) {
                for (int i = 0; i < this.objetAuSolASupprimer.size(); i++) {
                    Pair<SPoint, Objet.TypeObjet> objetAuSolASupprimerTmp = this.objetAuSolASupprimer.get(i);

                    JSONObject objetTmp = new JSONObject();
                    objetTmp.put("type", objetAuSolASupprimerTmp.second.name());
                    objetTmp.put("coord", objetAuSolASupprimerTmp.first.toStringLight());
                    objetsAuSolAsupprimer.put("obj_" + i, objetTmp);
                }
            }
            if (objetsAuSolAsupprimer.length() > 0) {
                jsonObject.put("objAuSolASupp", objetsAuSolAsupprimer);
            }

            JSONObject doubleDetenteTermineeSurObjetsAuSol = new JSONObject();
            // Same layout as the removal block above, but written under
            // "objDoubleDetenteTerminee".
            if (this.doubleDetenteTermineeSurObjetAuSol != null) {
                for (int i = 0; i < this.doubleDetenteTermineeSurObjetAuSol.size(); i++) {
                    Pair<SPoint, Objet.TypeObjet> objetAuSolDetentePourCase = this.doubleDetenteTermineeSurObjetAuSol.get(i);

                    JSONObject objetTmp = new JSONObject();
                    objetTmp.put("type", objetAuSolDetentePourCase.second.name());
                    objetTmp.put("coord", objetAuSolDetentePourCase.first.toStringLight());
                    doubleDetenteTermineeSurObjetsAuSol.put("obj_" + i, objetTmp);
                }
            }
            if (doubleDetenteTermineeSurObjetsAuSol.length() > 0) {
                jsonObject.put("objDoubleDetenteTerminee", doubleDetenteTermineeSurObjetsAuSol);
            }

            JSONObject obstaclesAuSolASupprimerObject = new JSONObject();
            // Same layout as the object blocks, with obs_i keys and obstacle names.
            if (this.obstaclesAuSolASupprimer != null) {
                for (int i = 0; i < this.obstaclesAuSolASupprimer.size(); i++) {
                    Pair<SPoint, TypeObstacle.NomObstacle> obstacleASupprimerTmp = this.obstaclesAuSolASupprimer.get(i);

                    JSONObject obstacleTmp = new JSONObject();
                    obstacleTmp.put("type", obstacleASupprimerTmp.second.name());
                    obstacleTmp.put("coord", obstacleASupprimerTmp.first.toStringLight());
                    obstaclesAuSolASupprimerObject.put("obs_" + i, obstacleTmp);
                }
            }
            if (obstaclesAuSolASupprimerObject.length() > 0) {
                jsonObject.put("obstaclesAuSolASupp", obstaclesAuSolASupprimerObject);
            }

            // Written as a plain string key at the top level, not inside a block.
            if (cadeauASupprimerDeCase != null) {
                jsonObject.put("cadeauASupprimerDeCase", cadeauASupprimerDeCase.toStringLight());
            }

            JSONObject cadeauxAjouterAuSol = new JSONObject();
            // The ToMany relation is never null, so no null check is needed. Each kdo_i entry
            // holds the gift's cell, type, sprite index, presence, game id and id.
            for (int i = 0; i < this.getListeCadeauxAAjouterAuSol().size(); i++) {
                CaseCadeau caseCadeauCourante = this.getListeCadeauxAAjouterAuSol().get(i);
                JSONObject objetTmp = new JSONObject();
                objetTmp.put("coord", caseCadeauCourante.getCoordonneesCase().toStringLight());
                objetTmp.put("type", caseCadeauCourante.getTypeCadeauSurCase().name());
                objetTmp.put("indexSprite", caseCadeauCourante.getIndexSprite());
                objetTmp.put("estPresent", caseCadeauCourante.isCadeauEstPresent());
                objetTmp.put("stickyPartieId", caseCadeauCourante.getStickyPartieId());
                objetTmp.put("id", caseCadeauCourante.getId());
                cadeauxAjouterAuSol.put("kdo_" + i, objetTmp);
            }
            if (cadeauxAjouterAuSol.length() > 0) {
                jsonObject.put("cadeauxAAjouterAuSol", cadeauxAjouterAuSol);
            }

            JSONObject chocsSurCasesObject = new JSONObject();
            // The type loop sits inside this null test. It relies on both add methods creating the
            // type list together with the cell list.
            if (this.getChocsSurCases() != null) {
                for (int i = 0; i < this.getChocsSurCases().size(); i++) {
                    SPoint coordonneesCase = this.getChocsSurCases().get(i);
                    chocsSurCasesObject.put("chocSurCase_" + i, coordonneesCase.toStringLight());
                }
                for (int i = 0; i < this.getListeTypeAnimationChoc().size(); i++) {
                    TypeAnimationChoc typeAnimationChoc = this.getListeTypeAnimationChoc().get(i);
                    chocsSurCasesObject.put("typeChocSurCase_" + i, typeAnimationChoc.name());
                }
                // The deprecated single type is kept with a "[deprecated] - " prefix, beside the
                // per-cell types.
                if (this.getTypeAnimationChoc() != null) {
                    chocsSurCasesObject.put("typeAnimChoc", "[deprecated] - " + this.getTypeAnimationChoc().name());
                }
            }
            if (chocsSurCasesObject.length() > 0) {
                jsonObject.put("chocSurCases", chocsSurCasesObject);
            }

            JSONObject infosALogguerObject = new JSONObject();
            // Entries are keyed by index as strings, so "0", "1" and so on, and are written in
            // full, without the 30-character cut used by toString.
            if (this.infosALogguer != null) {
                for (int i = 0; i < this.infosALogguer.size(); i++) {
                    String infoALogguer = this.infosALogguer.get(i);
                    infosALogguerObject.put(Integer.toString(i), infoALogguer);
                }
            }
            if (infosALogguerObject.length() > 0) {
                jsonObject.put("infosALogguer", infosALogguerObject);
            }
        } catch (JSONException e) {
            // Reached only on a JSONException. The returned object keeps whatever was put before
            // the failing call.
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        StringBuilder resStringBuilder = new StringBuilder();
        resStringBuilder.append("StickyPartie id : ").append(this.stickyPartieId).append(" #");

        if (this.debutNouveauTourDeJeu) {
            resStringBuilder.append("nv tour : ").append(this.debutNouveauTourDeJeu).append(", num tour : ").append(this.numeroNouveauTourDeJeu).append(", nb tours : ").append(this.nombreTourDeJeu).append("#");
        }

        if (this.nouveauJoueurEnInteraction.getTarget() != null) {
            // Prints the target id through getTargetId once a target is present.
            resStringBuilder.append("nouveauJouEnInter id : ").append(this.nouveauJoueurEnInteraction.getTargetId()).append(" # ");
        }

        if (this.nouveauJoueurPourLequelEstJoueeLInteraction.getTarget() != null) {
            resStringBuilder.append("nouveauJoueurPourLequelEstJoueeLInteraction id : ").append(this.nouveauJoueurPourLequelEstJoueeLInteraction.getTargetId()).append(" # ");
        }

        if (this.deplacerSticky != null) {
            resStringBuilder.append("dépl sticky id : ").append(this.deplacerSticky.idJoueur).append(" vers CSI : ").append(this.deplacerSticky.caseSelectionnableInformationsId)
                    .append(" choc : ").append(deplacerSticky.estUnChoc).append(" # ");
        }

        if (this.centrerCameraSurSticky != null) {
            resStringBuilder.append("center cam sur sticky vers pt : ").append(this.centrerCameraSurSticky.toString()).append(" # ");
        }

        if (this.desALancer != null) {
            // Prints one "dés à lancer" entry per dice type, in HashMap iteration order.
            for (TypeDes typeDes : this.desALancer.keySet()) {
                resStringBuilder.append("dés à lancer : ").append(typeDes).append(" x ").append(this.desALancer.get(typeDes)).append(" # ");
            }
        }
        if (this.modificateurDesPourLancer != null) {
            resStringBuilder.append("modif dés à lancer id : ").append(this.modificateurDesPourLancer.first.getId()).append(" x ").append(this.modificateurDesPourLancer.second).append(" # ");
        }
        // Calls getTarget several times. Each call returns the same related throw, whose ids and
        // player are printed.
        if(this.identifiantLancerDes.getTarget() != null) {
            resStringBuilder.append("ident. lancer de dés id : ").append(this.identifiantLancerDes.getTarget().getId()).append(", id partie : ")
                    .append(this.identifiantLancerDes.getTarget().getStickyPartieId()).append(", id identifiant : ").append(this.identifiantLancerDes.getTarget().getIdentifiantLancer())
                    .append(", id joueur : ").append(this.identifiantLancerDes.getTarget().getIdJoueur()).append(" # ");
        }

        if (this.indicationsChocOuRaccourci != null) {
            // Prints the type of shock or shortcut, then the coordinates of each eligible cell,
            // through the getters of IndicationsChocOuRaccourci.
            resStringBuilder.append("indic. choc : ").append(this.indicationsChocOuRaccourci.getTypeChocOuRaccourci()).append(" ");
            for (CaseEligibleChocOuRaccourci caseEligibleChocOuRaccourci : this.indicationsChocOuRaccourci.getListeCasesEligibles()) {
                resStringBuilder.append(" sur case : ").append(caseEligibleChocOuRaccourci.getCoordonneesCase().toString()).append(" ");
            }
            resStringBuilder.append(" # ");
        }

        if (this.effacerIndicationChocOuRaccourci) {
            resStringBuilder.append("effacer indic choc : ").append(true).append(" # ");
        }

        // Prints only counts from choixPourAction. Three of its lists must be non-null here, or
        // size() throws.
        if (this.choixPourAction != null) {
            resStringBuilder.append("choix pour action : obj passif ? ").append(this.choixPourAction.unObjetPassifUtilisableDetenu).append(", nb obj. utilisables : ")
                    .append(this.choixPourAction.listeIdsObjetsUtilisables.size()).append(", nb cases sélec. pour passif : ").append(this.choixPourAction.listeIdsCaseSelectionnablePourUtilisationObjetPassif.size())
                    .append(", nb cases sélec. pour dép : ").append(this.choixPourAction.listeIdsCaseSelectionnablePourActionDeplacement.size()).append(" # ");
        }

        if (this.origineSelectionChemin != null) {
            resStringBuilder.append("orig sélec. chemin : ").append(this.origineSelectionChemin.toString()).append(" # ");
        }

        // Prints the number of constraints, then each one's toStringLog.
        if(this.listeContraintesChemin != null) {
            resStringBuilder.append("liste contraintes chemin : ").append(listeContraintesChemin.size()).append(" : ");
            for (ContrainteChemin contrainteChemin : listeContraintesChemin) {
                resStringBuilder.append(contrainteChemin.toStringLog()).append(", ");
            }
            resStringBuilder.append("#");
        }

        if(this.casesSelectionnablesParChemin != null) {
            for (SPoint spointCaseSelectionnable : this.casesSelectionnablesParChemin) {
                resStringBuilder.append("case sélec. par chemin : ").append(spointCaseSelectionnable.toStringLight());
            }
            resStringBuilder.append(" # ");
        }

        if (this.objetAAnimerSurChemin != null) {
            resStringBuilder.append("obj à animer sur chemin : ").append(this.objetAAnimerSurChemin).append(" # ");
        }

        if (this.cheminAnimationObjet != null) {
            resStringBuilder.append("chemin anim obj : ");
            for (SPoint spointCaseCheminAnimation : this.cheminAnimationObjet) {
                resStringBuilder.append(spointCaseCheminAnimation.toStringLight()).append(", ");
            }
            resStringBuilder.append(" # ");
        }

        if (this.choixPourKlaxon) {
            resStringBuilder.append("choix pour klaxon : ").append(true).append(" # ");
        }

        if (this.ajouterObjetAuSol != null) {
            resStringBuilder.append("ajouter obj au sol : ").append(this.ajouterObjetAuSol.getTypeObjet()).append(" ")
                    .append(this.ajouterObjetAuSol.getCoordonneesObstacle().toStringLight()).append(" ")
                    .append(this.ajouterObjetAuSol.isEstVisible()).append(" # ");
        }

        if (this.objetAuSolASupprimer != null) {
            for (Pair<SPoint, Objet.TypeObjet> objetAuSolASupprimerTmp : this.objetAuSolASupprimer) {
                resStringBuilder.append("obj au sol à supp : ").append(objetAuSolASupprimerTmp.second).append(" ")
                        .append(objetAuSolASupprimerTmp.first.toStringLight()).append(" # ");
            }
        }

        if (this.obstaclesAuSolASupprimer != null) {
            for (Pair<SPoint, TypeObstacle.NomObstacle> obstacleAuSolASupprimerTmp : this.obstaclesAuSolASupprimer) {
                resStringBuilder.append("obstacle au sol à supp : ").append(obstacleAuSolASupprimerTmp.second).append(" ")
                        .append(obstacleAuSolASupprimerTmp.first.toStringLight()).append(" # ");
            }
        }

        if (cadeauASupprimerDeCase != null) {
            resStringBuilder.append("cadeau à supp de case : ").append(cadeauASupprimerDeCase.toStringLight()).append(" # ");
        }

        if (cadeauxAAjouterAuSol != null) {
            resStringBuilder.append("cadeau à ajouter au sol : ");
            for (Pair<SPoint, Integer> cadeauCourantKdo : this.cadeauxAAjouterAuSol) {
                resStringBuilder.append(cadeauCourantKdo.first.toStringLight()).append(", ");
            }
            resStringBuilder.append("#");
        }

        if (this.idCloudInteractionDonneesAssociees != 0L) {
            resStringBuilder.append("idCIDonneesAssociees : ").append(this.idCloudInteractionDonneesAssociees).append("#");
        }

        if (this.idCloudInteractionDeDelegationDonneesAssociees != 0L) {
            resStringBuilder.append("idCIDeDelegationDonneesAssociees : ").append(this.idCloudInteractionDeDelegationDonneesAssociees).append("#");
        }
        if (this.interactionJoueePourAdversaire) {
            resStringBuilder.append("interactionJoueePourAdversaire : true").append("#");
        }

        if (this.infosALogguer != null) {
            for (String infoLog: this.infosALogguer) {
                // Entries longer than 30 characters are cut. Example: a 45-character entry prints
                // its first 30 characters followed by "[..]", while a 30-character one prints
                // whole.
                if (infoLog.length() > 30) {
                    String str30premiersCar = infoLog.substring(0, 30);
                    resStringBuilder.append("lg : ").append(str30premiersCar).append("[..]").append(" # ");
                } else {
                    resStringBuilder.append("lg : ").append(infoLog).append(" # ");
                }
            }
        }

        if (this.chocsSurCases != null) {
            for (SPoint chocSurCase : this.chocsSurCases) {
                resStringBuilder.append("choc sur case : ").append(chocSurCase.toStringLight()).append(", ");
            }
            resStringBuilder.append(" # ");
        }

        if (this.idJoueursSubissantChoc != null) {
            for (Long idJoueurSubissantChoc : this.idJoueursSubissantChoc) {
                resStringBuilder.append("id joueur subissant choc : ").append(idJoueurSubissantChoc).append(", ");
            }
            resStringBuilder.append(" # ");
        }

        if (this.typeAnimationChoc != null) {
            resStringBuilder.append("typeAnimationChoc : ").append(this.typeAnimationChoc).append(" # ");
        }

        return resStringBuilder.toString();
    }

    /**
     * Eleven conditions make any version return true. They cover the camera, cells, a path, dice,
     * a sticky move, an action or horn choice, an animated object, an object added to the ground,
     * and gifts through either list. Removals and the shortcut do not count.
     */
    public boolean soliciteMoteurGraphique(int version) {
        boolean soliciteMoteurGraphique = false;
        if (this.centrerCameraSurSticky != null
                || this.auMoinsUneCaseSelectionnable()
                || this.getCasesSelectionnablesParChemin() != null
                || this.desALancer != null
                || this.deplacerSticky != null
                || this.choixPourAction != null
                || this.isChoixPourKlaxon()
                || this.objetAAnimerSurChemin != null
                || this.ajouterObjetAuSol != null
                || this.cadeauxAAjouterAuSol != null
                || !this.getListeCadeauxAAjouterAuSol().isEmpty()) {
            soliciteMoteurGraphique = true;
        }
        // Shocks count only for versions strictly above V57, and only when the engine waits for
        // the end-of-animation notice. Example: with version equal to V57's id, a step holding
        // only shocks returns false.
        if (version > VersionsMoteurDeJeu.VersionsMoteur.V57.getId()) {
            if (this.chocsSurCases != null && !this.chocsSurCases.isEmpty() && this.isMoteurDeJeuEnAttenteDeNotifFinAnimChoc()) {
                soliciteMoteurGraphique = true;
            }
        }
        return soliciteMoteurGraphique;
    }

    /**
     * Stores a list of points as one JSON string. The TypeToken keeps the List<SPoint> generic
     * type, so Gson rebuilds SPoint objects instead of maps.
     */
    public static class ListSPointPropertyConverter implements PropertyConverter<List<SPoint>, String> {
        @Override
        public List<SPoint> convertToEntityProperty(String databaseValue) {
            Type listeSPointType = new TypeToken<List<SPoint>>() {}.getType();
            return new Gson().fromJson(databaseValue, listeSPointType);
        }

        @Override
        public String convertToDatabaseValue(List<SPoint> entityProperty) {
            Type listeSPointType = new TypeToken<List<SPoint>>() {}.getType();
            return new Gson().toJson(entityProperty, listeSPointType);
        }
    }

    /**
     * JSON form of a list of (cell, object type) pairs. The TypeToken carries both Pair arguments
     * so that Gson can rebuild the SPoint and the enum values.
     */
    public static class ListPairSPointTypeObjetPropertyConverter implements PropertyConverter<List<Pair<SPoint, Objet.TypeObjet>>, String> {
        @Override
        public List<Pair<SPoint, Objet.TypeObjet>> convertToEntityProperty(String databaseValue) {
            Type listePairSPointTypeObjetType = new TypeToken<List<Pair<SPoint, Objet.TypeObjet>>>() {}.getType();
            return new Gson().fromJson(databaseValue, listePairSPointTypeObjetType);
        }

        @Override
        public String convertToDatabaseValue(List<Pair<SPoint, Objet.TypeObjet>> entityProperty) {
            Type listePairSPointTypeObjetType = new TypeToken<List<Pair<SPoint, Objet.TypeObjet>>>() {}.getType();
            return new Gson().toJson(entityProperty, listePairSPointTypeObjetType);
        }
    }

    /**
     * JSON form of the per-cell shock types, a separate format from TypeAnimationChocConverter,
     * which stores a single type as a numeric id.
     */
    public static class ListTypeAnimationChocPropertyConverter implements PropertyConverter<List<TypeAnimationChoc>, String> {
        @Override
        public List<TypeAnimationChoc> convertToEntityProperty(String databaseValue) {
            Type typeAnimationChocType = new TypeToken<List<TypeAnimationChoc>>() {}.getType();
            return new Gson().fromJson(databaseValue, typeAnimationChocType);
        }

        @Override
        public String convertToDatabaseValue(List<TypeAnimationChoc> entityProperty) {
            Type typeAnimationChocType = new TypeToken<List<TypeAnimationChoc>>() {}.getType();
            return new Gson().toJson(entityProperty, typeAnimationChocType);
        }
    }

    /**
     * JSON form of a single (cell, object type) pair, using the same Gson approach as the list
     * converter above.
     */
    public static class PairSPointTypeObjetPropertyConverter implements PropertyConverter<Pair<SPoint, Objet.TypeObjet>, String> {
        @Override
        public Pair<SPoint, Objet.TypeObjet> convertToEntityProperty(String databaseValue) {
            Type objetAuSolASupprimerType = new TypeToken<Pair<SPoint, Objet.TypeObjet>>() {}.getType();
            return new Gson().fromJson(databaseValue, objetAuSolASupprimerType);
        }

        @Override
        public String convertToDatabaseValue(Pair<SPoint, Objet.TypeObjet> entityProperty) {
            Type objetAuSolASupprimerType = new TypeToken<Pair<SPoint, Objet.TypeObjet>>() {}.getType();
            return new Gson().toJson(entityProperty, objetAuSolASupprimerType);
        }
    }

    /**
     * Stores an InfosAjoutObjetAuSol as one JSON string. A new Gson instance is built on each
     * call, as in the other Gson converters here.
     */
    public static class InfosAjoutObjetAuSolPropertyConverter implements PropertyConverter<InfosAjoutObjetAuSol, String> {
        @Override
        public InfosAjoutObjetAuSol convertToEntityProperty(String databaseValue) {
            Type infosAjoutObjetAuSolType = new TypeToken<InfosAjoutObjetAuSol>() {}.getType();
            return new Gson().fromJson(databaseValue, infosAjoutObjetAuSolType);
        }

        @Override
        public String convertToDatabaseValue(InfosAjoutObjetAuSol entityProperty) {
            Type infosAjoutObjetAuSolType = new TypeToken<InfosAjoutObjetAuSol>() {}.getType();
            return new Gson().toJson(entityProperty, infosAjoutObjetAuSolType);
        }
    }

    /**
     * Stores path constraints as one string of entries, each ending in ";". A numeric entry is
     * id*100000+param, and a text entry is "id-param".
     */
    public static class ListContraintesCheminPropertyConverter implements PropertyConverter<List<ContrainteChemin>, String> {
        @Override
        public List<ContrainteChemin> convertToEntityProperty(String databaseValue) {
            // An empty or null stored value gives an empty list, never null.
            List<ContrainteChemin> listeContraintesChemin = new ArrayList<>();

            if (databaseValue != null && !databaseValue.equals("")) {
                // String.split drops trailing empty strings, so the final ";" written by the
                // encoder yields no extra empty entry.
                for (String contrainteEnStr : databaseValue.split(";")) {
                    // Extraction de l'id de la contrainte et de son paramètre
                    int contrainteIdTmp;
                    short parametresContrainte;
                    String parametresContrainteStr;
                    // Parsing the whole entry as an integer means the numeric form. Any
                    // NumberFormatException, such as the one raised by "7-x", switches to the text
                    // form.
                    try { // Cas où le paramètre de la contrainte est un short
                        Integer idEtParametre = Integer.valueOf(contrainteEnStr);

                        // Example: "200003" gives id 2 and parameter 3, hence
                        // ContraintePorteeMaximale(3). The split recovers the pair only when the
                        // parameter lies between 0 and 99999.
                        contrainteIdTmp = idEtParametre / 100000;
                        parametresContrainte = (short)(idEtParametre % 100000);
                        parametresContrainteStr = "";
                    } catch (NumberFormatException nbFormExcep) {
                        // Cas où le paramètre de la contrainte est une chaîne
                        String[] idEtParametre = contrainteEnStr.split("-");
                        // Only the part before the first "-" is the id, and only the part after
                        // it, up to any further "-", is kept as the parameter. A non-numeric id
                        // part throws a NumberFormatException, which is not caught.
                        contrainteIdTmp = Integer.parseInt(idEtParametre[0]);
                        parametresContrainteStr = idEtParametre.length > 1 ? idEtParametre[1] : "";
                        parametresContrainte = 0;
                    }

                    // Ids 1 to 7 map to constraint classes. Only 2 and 5 use the numeric parameter
                    // and only 7 uses the text one. Any other id is skipped without error.
                    if (contrainteIdTmp == 1) {
                        listeContraintesChemin.add(new ContrainteLigneDroite());
                    } else if (contrainteIdTmp == 2) {
                        listeContraintesChemin.add(new ContraintePorteeMaximale(parametresContrainte));
                    } else if (contrainteIdTmp == 4) {
                        listeContraintesChemin.add(new ContrainteSelectionUnique());
                    } else if (contrainteIdTmp == 3) {
                        listeContraintesChemin.add(new ContrainteRetourSurLigne());
                    } else if (contrainteIdTmp == 5) {
                        listeContraintesChemin.add(new ContrainteXCiblesMax(parametresContrainte));
                    } else if (contrainteIdTmp == 6) {
                        listeContraintesChemin.add(new ContrainteDevantPersonnage());
                    } else if (contrainteIdTmp == 7) {
                        listeContraintesChemin.add(new ContrainteBloqueParRocher(parametresContrainteStr));
                    }
                }
            }


            return listeContraintesChemin;
        }

        @Override
        public String convertToDatabaseValue(List<ContrainteChemin> entityProperty) {
            // The output is "a;b;c;", with a separator after every entry, including the last,
            // which the decoder accepts. A null list gives an empty string.
            StringBuilder stringBuilder = new StringBuilder();

            // Création d'une seule chaîne unique
            // a;b;c;
            if (entityProperty != null) {
                for (ContrainteChemin contrainte : entityProperty) {
                    Short valeurConstructionNum = 0;
                    // A non-null text parameter takes precedence and yields "id-param". Only
                    // constraints without one use the packed numeric form.
                    if (contrainte.getStringParametresContrainte() == null) {
                        if (contrainte.getParametresContrainte() != null) {
                            valeurConstructionNum = contrainte.getParametresContrainte();
                        }
                        // A missing numeric parameter counts as 0. Example: id 2 with parameter 3
                        // is stored as 200003, and id 1 with no parameter as 100000.
                        Integer valeurAConstruire = contrainte.getIdContrainte() * 100000 + valeurConstructionNum;
                        stringBuilder.append(valeurAConstruire).append(";");
                    } else {
                        stringBuilder.append(contrainte.getIdContrainte()).append("-")
                                .append(contrainte.getStringParametresContrainte()).append(";");
                    }
                }
            }

            return stringBuilder.toString();
        }
    }

    /**
     * Stores the whole ChoixPourAction holder, with its nested lists, as one JSON string.
     */
    public static class ChoixPourActionPropertyConverter implements PropertyConverter<ChoixPourAction, String> {
        @Override
        public ChoixPourAction convertToEntityProperty(String databaseValue) {
            Type choixPourActionType = new TypeToken<ChoixPourAction>() {}.getType();
            return new Gson().fromJson(databaseValue, choixPourActionType);
        }

        @Override
        public String convertToDatabaseValue(ChoixPourAction entityProperty) {
            Type choixPourActionType = new TypeToken<ChoixPourAction>() {}.getType();
            return new Gson().toJson(entityProperty, choixPourActionType);
        }
    }

    /**
     * Packs a modifier and its count into one integer: id*10000 + extra*100 + count. Both the
     * extra and the count must lie between 0 and 99 to come back unchanged.
     */
    public static class PairModificateurDesConverter implements PropertyConverter<Pair<ModificateurDes, Integer>, Integer> {
        @Override
        public Pair<ModificateurDes, Integer> convertToEntityProperty(Integer databaseValue) {
            if (databaseValue == null) {
                return null;
            }
            ModificateurDes modificateurDesTmp = null;
            Integer nbModificateur;
            // Example: 20503 gives id 2, extra 5 and count 3, through 20503-20000-500.
            int idModificateur = databaseValue / 10000;
            int idExtra = databaseValue/100 % 100;
            nbModificateur = databaseValue - idModificateur * 10000 - idExtra * 100;
            // Only ids 1 and 2 can be rebuilt. Any other id, or an extra unknown to fromId, throws
            // instead of returning a partial pair.
            switch (idModificateur) {
                case 1: // case ModificateurRetournerLeDe
                {
                    ProfilPersonnage profilPersonnage = ProfilPersonnage.fromId(idExtra);
                    if(profilPersonnage != null) {
                        modificateurDesTmp = new ModificateurRetournerLeDe(profilPersonnage);
                    } else {
                        throw new RuntimeException("PairModificateurDesConverter : idProfil extrait de la base de données inconnu : "
                                + idExtra);
                    }
                }
                break;
                case 2: // case ModificateurObtentionCadeau
                {
                    BonusMalusObtentionCadeau bonusMalusObtentionCadeau = BonusMalusObtentionCadeau.fromId(idExtra);
                    if(bonusMalusObtentionCadeau != null) {
                        modificateurDesTmp = new ModificateurObtentionCadeau(bonusMalusObtentionCadeau);
                    } else {
                        throw new RuntimeException("ModificateurDesConverter : bonusMalusObtentionCadeau extrait de la base de données inconnu : "
                                + idExtra);
                    }
                }
                break;
                default:
                    throw new RuntimeException("PairModificateurDesConverter : id extrait de la base de données inconnu : "
                            + idModificateur);
            }

            return new Pair<>(modificateurDesTmp, nbModificateur);
        }

        @Override
        public Integer convertToDatabaseValue(Pair<ModificateurDes, Integer> entityProperty) {
            if (entityProperty == null) {
                return null;
            }
            // Inverse of the decoder above. A null pair is stored as null and read back as null.
            return entityProperty.first.getId() * 10000 + entityProperty.first.getIdExtra() * 100 + entityProperty.second;
        }
    }

    /**
     * Same packing as PairModificateurDesConverter but without the count, so the last two digits
     * are always 0. Example: id 1 with extra 3 is stored as 10300.
     */
    public static class ModificateurDesConverter implements PropertyConverter<ModificateurDes, Integer> {
        @Override
        public ModificateurDes convertToEntityProperty(Integer databaseValue) {
            if (databaseValue == null) {
                return null;
            }

            ModificateurDes modificateurDesTmp = null;
            int idModificateur = databaseValue / 10000;
            // The extra is taken from the absolute value of the stored number. The id still comes
            // from the signed value.
            int idExtra = Math.abs(databaseValue)/100 % 100;
            switch (idModificateur) {
                case 1: // case ModificateurRetournerLeDe
                {
                    ProfilPersonnage profilPersonnage = ProfilPersonnage.fromId(idExtra);
                    if(profilPersonnage != null) {
                        modificateurDesTmp = new ModificateurRetournerLeDe(profilPersonnage);
                    } else {
                        throw new RuntimeException("ModificateurDesConverter : idProfil extrait de la base de données inconnu : "
                                + idExtra);
                    }
                }
                break;
                case 2: // case ModificateurObtentionCadeau
                {
                    BonusMalusObtentionCadeau bonusMalusObtentionCadeau = BonusMalusObtentionCadeau.fromId(idExtra);
                    if(bonusMalusObtentionCadeau != null) {
                        modificateurDesTmp = new ModificateurObtentionCadeau(bonusMalusObtentionCadeau);
                    } else {
                        throw new RuntimeException("ModificateurDesConverter : bonusMalusObtentionCadeau extrait de la base de données inconnu : "
                                + idExtra);
                    }
                }
                break;
                default:
                    throw new RuntimeException("ModificateurDesConverter : id extrait de la base de données inconnu : "
                            + idModificateur);
            }
            return modificateurDesTmp;
        }

        @Override
        public Integer convertToDatabaseValue(ModificateurDes entityProperty) {
            if(entityProperty == null) {
                return null;
            }
            // A null modifier is stored as null, which the decoder maps back to null.
            return entityProperty.getId() * 10000 + entityProperty.getIdExtra() * 100;
        }
    }

    /**
     * Stores the dice-to-roll map, type to count, as a JSON object through Gson.
     */
    public static class LancerDeDesConverter implements PropertyConverter<HashMap<TypeDes, Integer>, String> {
        @Override
        public HashMap<TypeDes, Integer> convertToEntityProperty(String databaseValue) {
            Type hashMapTypeDesType = new TypeToken<HashMap<TypeDes, Integer>>() {}.getType();
            return new Gson().fromJson(databaseValue, hashMapTypeDesType);
        }

        @Override
        public String convertToDatabaseValue(HashMap<TypeDes, Integer> entityProperty) {
            Type hashMapTypeDesType = new TypeToken<HashMap<TypeDes, Integer>>() {}.getType();
            return new Gson().toJson(entityProperty, hashMapTypeDesType);
        }
    }

    /**
     * Stores the log lines as a JSON array of strings.
     */
    public static class InfosALogguerConverter implements PropertyConverter<List<String>, String> {
        @Override
        public List<String> convertToEntityProperty(String databaseValue) {
            Type infosALogguerType = new TypeToken<List<String>>() {}.getType();
            return new Gson().fromJson(databaseValue, infosALogguerType);
        }

        @Override
        public String convertToDatabaseValue(List<String> entityProperty) {
            Type infosALogguerType = new TypeToken<List<String>>() {}.getType();
            return new Gson().toJson(entityProperty, infosALogguerType);
        }
    }

    /**
     * Stores the sticky move as JSON, including the -1 placeholder id when the target cell had not
     * been saved.
     */
    public static class InformationsDeplacementStickyConverter implements PropertyConverter<InformationsDeplacementSticky, String> {
        @Override
        public InformationsDeplacementSticky convertToEntityProperty(String databaseValue) {
            Type infosDeplacementStickyType = new TypeToken<InformationsDeplacementSticky>() {}.getType();
            return new Gson().fromJson(databaseValue, infosDeplacementStickyType);
        }

        @Override
        public String convertToDatabaseValue(InformationsDeplacementSticky entityProperty) {
            Type infosDeplacementStickyType = new TypeToken<InformationsDeplacementSticky>() {}.getType();
            return new Gson().toJson(entityProperty, infosDeplacementStickyType);
        }
    }

    /**
     * Stores a shock type as its numeric id, which is shorter than the Gson form used for the
     * list.
     */
    public static class TypeAnimationChocConverter implements PropertyConverter<TypeAnimationChoc, Long> {
        @Override
        public TypeAnimationChoc convertToEntityProperty(Long databaseValue) {
            if (databaseValue == null) {
                return null;
            }
            // Linear search over the enum's values. A stored id that matches no value becomes
            // Inconnu instead of failing.
            for (TypeAnimationChoc typeAnimationChoc : TypeAnimationChoc.values()) {
                if (typeAnimationChoc.getId() == databaseValue.longValue()) {
                    return typeAnimationChoc;
                }
            }
            return TypeAnimationChoc.Inconnu;
        }

        @Override
        public Long convertToDatabaseValue(TypeAnimationChoc entityProperty) {
            // Null is stored as null, so an absent type reads back as null, not Inconnu.
            return entityProperty == null ? null : Long.valueOf(entityProperty.getId());
        }
    }

    /**
     * Describes a sticky move toward a selectable cell, referenced by id so that the JSON form
     * stays small. The id is -1 while that cell has no database id yet.
     */
    public static class InformationsDeplacementSticky {
        public long idJoueur;
        public long caseSelectionnableInformationsId;
        public boolean estUnChoc;
        public boolean estUnDerapage;

        /**
         * The cell argument must be non-null, because getId is called on it.
         */
        public InformationsDeplacementSticky(long idJoueur, CaseSelectionnableInformations caseSelectionnableInformations, boolean estUnChoc) {
            this.idJoueur = idJoueur;
            this.caseSelectionnableInformationsId = -1;
            this.estUnChoc = estUnChoc;

            // A cell with id 0 is handed to the DonneesASauvegarder singleton, and the id stays
            // -1. setCaseSelectionnableInformationsId can fill it in later, and until then toJSON
            // skips the cell lookup.
            if (caseSelectionnableInformations.getId() == 0L) {
                // La caseSelectionnableInformations n'est pas encore enregistrée en base
                DonneesASauvegarder.getInstance().setCasePourInformationDeplacementSticky(caseSelectionnableInformations);
            } else {
                this.caseSelectionnableInformationsId = caseSelectionnableInformations.getId();
            }
        }

        /**
         * Only raises the skid flag. Neither toJSON nor toString writes this flag.
         */
        public void setEstUnDerapage() {
            this.estUnDerapage = true;
        }

        /**
         * Lets the saving side store the real id once the cell has one.
         */
        public void setCaseSelectionnableInformationsId(long id) {
            this.caseSelectionnableInformationsId = id;
        }
    }

    /**
     * Plain holder stored through Gson. The id lists and the per-object cell lists are read by
     * index together, and toJSON and toString call size() on them without null checks.
     */
    public static class ChoixPourAction {
        public long idJoueur;
        public boolean unObjetPassifUtilisableDetenu;
        public List<Long> listeIdsObjetsUtilisables;
        public List<List<SPoint>> listeCasesSelectionnablesParObjet;
        public List<Long> listeIdsCaseSelectionnablePourActionDeplacement;
        public List<Long> listeIdsCaseSelectionnablePourUtilisationObjetPassif;

        /**
         * Optional. toJSON writes its name only when it is set, next to the
         * unObjetPassifUtilisableDetenu flag.
         */
        public Objet.TypeObjet objetPassifUtilisable;
    }
}
