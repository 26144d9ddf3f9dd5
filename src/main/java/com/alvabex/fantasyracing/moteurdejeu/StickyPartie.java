/*
 * Holds the stored state of one race game for the engine: its players, turn order, board cells
 * with gifts and obstacles, pending provoked moves, action phase, step results and end-of-game
 * publication, kept as an ObjectBox entity with ToOne and ToMany relations. The engine reads and
 * changes it through package-level getters and setters. Many changes to related entities are
 * handed to the DonneesASauvegarder singleton to be written later instead of being put here. Turn
 * order is a list of player ids guarded by ordreDeJeuMutex, and indexJoueurActif points into it.
 * Many rules branch on moteurVersion, picking a behaviour by the engine version recorded for the
 * game, and supprimerDesBoxsToutesLesDonnesDeLaPartie removes the related stored entities when the
 * game is discarded.
 */
package com.alvabex.fantasyracing.moteurdejeu;

import android.util.Log;
import android.util.Pair;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction_;
import com.alvabex.fantasyracing.interfacesMoteurs.des.IdentifiantLancerDes;
import com.alvabex.fantasyracing.interfacesMoteurs.des.IdentifiantLancerDes_;
import com.alvabex.fantasyracing.interfacesMoteurs.des.ParametrageDes;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.AbstractScoreEquipe;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseCadeau;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseObstacle;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations_;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.ScoreEquipe;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.ScoreEquipeV47Plus;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SousScoreJoueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.TypeObstacle;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles_;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;
import com.alvabex.fantasyracing.interfacesMoteurs.sauvegarde.DonneesASauvegarder;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu_;
import com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques.DeplacementProvoque;
import com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques.DeplacementsProvoquesJoueur;
import com.alvabex.fantasyracing.moteurdejeu.gestionnaires.GestionnaireObstacles;
import com.alvabex.fantasyracing.moteurdejeu.gestionnaires.GestionnaireUtilisationObjet;
import com.alvabex.fantasyracing.moteurdejeu.utils.CptNvJoueurEnInteractionDistant;
import com.alvabex.fantasyracing.moteurdejeu.utils.CptNvJoueurEnInteractionDistant_;
import com.alvabex.fantasyracing.moteurdejeu.utils.IntegriteSvgPartie;
import com.alvabex.fantasyracing.moteurdejeu.utils.PhaseActionUtilitaire;
import com.alvabex.fantasyracing.moteurdejeu.utils.PublicationFinDePartie;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.query.QueryBuilder;
import io.objectbox.relation.ToMany;
import io.objectbox.relation.ToOne;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ObjectBox entity: the no-argument constructor runs init() and the store then fills in the
 * persisted properties, while the ToMany and ToOne fields below are relations bound through the
 * StickyPartie_ property descriptors.
 */
@Entity
public final class StickyPartie {
    private static final String LOG_TAG = "StickyPartie";
    /**
     * Upper bound used by addDebugInfos: older debug entries are dropped while the relation holds
     * more than this many, before a new one is added.
     */
    private static final int NB_INFOS_DEBUG_MAX = 300;

    /**
     * Shared by all instances and created lazily by creerBox(), either from getBox() or from
     * init(), so constructing any StickyPartie also prepares the box.
     */
    private static Box<StickyPartie> stickyPartieBox;
    /**
     * Field ObjectBox uses to resolve this entity's relations; being transient keeps it out of the
     * stored properties.
     */
    transient BoxStore __boxStore;

    /**
     * Which server reply the engine is waiting for; init() starts it at PasEnAttente.
     */
    StickyMoteur.AttenteRetourServeur attenteServeurCourante;
    List<SPoint> cheminPourObjetEnCoursDUtilisation;
    boolean chocEnAttenteDeKlaxonEstUnGrosChoc;
    /**
     * Local count of active-player changes, raised by incrementerCptNvJoueurEnInteraction; it is
     * kept apart from the distant counter held in the CptNvJoueurEnInteractionDistant entity.
     */
    int cptNvJoueurEnInteraction;
    /**
     * Starts at Long.MAX_VALUE in init() until setDateFinDePartie stores an end date.
     */
    long dateFinDePartie;
    DonneesASauvegarder donneesASauvegarder;
    long finDeplacementJoueurId;
    long id;
    /**
     * Id of a stored DeplacementProvoque awaiting a horn response; 0L means none, and
     * supprimerDesBoxsToutesLesDonnesDeLaPartie removes that entity only when the id is non-zero.
     */
    long idDeplacementProvoqueEnAttenteDeKlaxon;
    /**
     * This id, idJoueurEnCoursDeResolutionDAction and idJoueurEnDeplacement use 0L as "none" and
     * are read back through joueurDepuisId, which returns null for that value.
     */
    long idJoueurAttaque;
    long idJoueurEnCoursDeResolutionDAction;
    long idJoueurEnDeplacement;
    /**
     * Unlike the ids above, this one and idJoueurVictimeVol use -1L as "none", set in init().
     */
    long idJoueurEnInteraction;
    long idJoueurVictimeVol;
    /**
     * Ids of players who were moved, front first: recupererPremierJoueurDeplace reads index 0, so
     * inserting at the head gives a player priority and appending at the tail defers it.
     */
    List<Long> listeIdsJoueursDeplaces;
    /**
     * Holds no duplicates, because ajouterJoueurEnAttenteDeChoc skips ids already present.
     */
    List<Long> listeIdsJoueursEnAttenteChoc;
    int numeroJoueurCourant;
    Objet.TypeObjet objetEnCoursDUtilisationParJoueur;
    // Attribut supprimé à la fin de la partie, null pour une partie hors ligne.
    String onlineId;
    /**
     * Turn order as player ids; every read or reorder in this class goes through ordreDeJeuMutex,
     * and indexJoueurActif indexes into it.
     */
    List<Long> ordreDeJeu;
    SPoint origineDeplacementJoueur;
    boolean partieEstClose;
    int porteeMaximaleObjetEnCoursDUtilisation;
    /**
     * Only assignable through setProchainResultatStepJeu while prochainResultatStepJeuVerouille is
     * false; resetProchainResultatStepJeu clears it whatever the lock says.
     */
    ResultatStepJeu prochainResultatStepJeu;
    private StickyMoteur.RaisonAttenteRetourMoteurGraphique raisonAttenteRetourMoteurGraphique;
    SequencementSteps.StepsTourDeJeu stepJeuCourant;
    /**
     * Turn numbers on which objects come back, checked by objetsReapparaissentAuTour; duplicates
     * are not filtered out.
     */
    List<Long> toursRepopObjets;
    // En sauvegarde si type écouteur fin de déplacement, pour savoir comment réagir au retour de la vue
    StickyMoteur.RaisonAttenteRetourMoteurGraphique typeFinDeDeplacementEnCours;

    // *********************************************************************************************
    // ***** Éléments gérés par la Box :

    ToMany<StickyPartieDebugInfo> stickyPartieDebugInfos = new ToMany<>(this, StickyPartie_.stickyPartieDebugInfos);
    /**
     * One entry per player, each holding that player's pending provoked moves; the add methods
     * reuse a player's existing entry instead of creating a second, and entries are kept in
     * priority order.
     */
    ToMany<DeplacementsProvoquesJoueur> listeDeplacementsProvoquesJoueurs
            = new ToMany<>(this, StickyPartie_.listeDeplacementsProvoquesJoueurs);
    ToMany<CaseSelectionnableInformations> listeCasesArretPourCadeau
            = new ToMany<>(this, StickyPartie_.listeCasesArretPourCadeau);
    ToMany<Joueur> listeJoueurs = new ToMany<>(this, StickyPartie_.listeJoueurs);
    ToMany<CaseObstacle> listeCasesObstacles = new ToMany<>(this, StickyPartie_.listeCasesObstacles);
    ToMany<CaseCadeau> listeCasesCadeaux = new ToMany<>(this, StickyPartie_.listeCasesCadeaux);
    ToOne<ParametrageDes> parametrageDes = new ToOne<>(this, StickyPartie_.parametrageDes);
    ToOne<CptNvJoueurEnInteractionDistant> cptJoueurEnInteractionDistant
            = new ToOne<>(this, StickyPartie_.cptJoueurEnInteractionDistant);
    ToOne<PublicationFinDePartie> publicationFinDePartie
            = new ToOne<>(this, StickyPartie_.publicationFinDePartie);
    ToOne<IntegriteSvgPartie> integriteSvgPartie
            = new ToOne<>(this, StickyPartie_.integriteSvgPartie);
    ToOne<PhaseActionUtilitaire> phaseActionUtilitaire
            = new ToOne<>(this, StickyPartie_.phaseActionUtilitaire);
    ToOne<ResultatStepJeu> svgDernierResultatStepJeuCalcule
            = new ToOne<>(this, StickyPartie_.svgDernierResultatStepJeuCalcule);
    ToOne<ResultatStepJeu> resultatStepJeuPostPubNvJoueurActif
            = new ToOne<>(this, StickyPartie_.resultatStepJeuPostPubNvJoueurActif);
    ToOne<ResultatStepJeu> futurResultatStepJeu
            = new ToOne<>(this, StickyPartie_.futurResultatStepJeu);
    ToOne<CaseSelectionnableInformations> finDeplacementJoueur
            = new ToOne<>(this, StickyPartie_.finDeplacementJoueur);

    /**
     * Lock for ordreDeJeu only; indexJoueurActif and the other fields are changed without it.
     */
    Object ordreDeJeuMutex = new Object();
    boolean partieEsTerminee = false;
    boolean publicationDesResultatsEnCours = false;
    boolean bonusMalusObjetsActives = false;
    boolean partieEnEquipe = false;
    boolean partieEnUnContreUn = false;
    // Désactivable à la sauvegarde.
    boolean prochainResultatStepJeuVerouille = true;
    String nomPartie;
    int nbToursDeJeu;
    int numeroTourCourant;
    int nbLignes;
    /**
     * Position in ordreDeJeu of the player whose turn it is; it may run one past the end, in which
     * case getJoueurActif returns null.
     */
    int indexJoueurActif;
    /**
     * -1 from init() until the full constructor or the stored value sets it; every
     * version-dependent branch compares it against VersionsMoteur ids.
     */
    int moteurVersion;
    int versionForceReset;
    boolean jouerDepProvoquesPourAdversaires;

    /**
     * Used when ObjectBox reads the entity back; only the init() defaults are in place before the
     * stored values are set.
     */
    public StickyPartie() {
        init();
    }

    /**
     * New-game constructor: starts at turn 0 with the first player in order, enables provoked
     * moves for opponents, and attaches fresh end-of-game publication and save-integrity entities.
     * The partieEnEquipe argument only reaches PublicationFinDePartie; this object's own flag
     * stays false from init() until setPartieEnEquipe is called.
     */
    public StickyPartie(String nomPartie, int nbToursDeJeu, int nbLignes, int moteurVersion,
                    boolean partieEnEquipe, int versionForceReset,
                    Map<String, Integer> detailsPointsClassement,
                    Map<String, Integer> detailsPOsGagnees) {
        init();

        Log.d("OBJECTBOX", "StickyPartie, constructeur 3 utilisé !");
        this.nomPartie = nomPartie;
        this.nbToursDeJeu = nbToursDeJeu;
        this.numeroTourCourant = 0;
        this.nbLignes = nbLignes;
        this.indexJoueurActif = 0;
        this.moteurVersion = moteurVersion;
        this.versionForceReset = versionForceReset;
        this.jouerDepProvoquesPourAdversaires = true;
        this.partieEnUnContreUn = false;

        PublicationFinDePartie pfdp = new PublicationFinDePartie(
                this,
                partieEnEquipe,
                detailsPointsClassement,
                detailsPOsGagnees);
        publicationFinDePartie.setTarget(pfdp);

        IntegriteSvgPartie integrite = new IntegriteSvgPartie();
        integriteSvgPartie.setTarget(integrite);
    }

    /**
     * Defaults shared by both constructors: empty lists, "none" markers for the interaction and
     * theft ids, no action phase and no pending server reply, plus a reference to the save-data
     * singleton.
     */
    private void init() {
        if(stickyPartieBox == null) creerBox();

        this.moteurVersion = -1;

        this.partieEnEquipe = false;
        this.dateFinDePartie = Long.MAX_VALUE;

        ordreDeJeu = new ArrayList<>();
        toursRepopObjets = new ArrayList<>();
        listeIdsJoueursDeplaces = new ArrayList<>();
        listeIdsJoueursEnAttenteChoc = new ArrayList<>();

        // Detaching the ToOne makes phaseActionEnCours() false from the start.
        phaseActionUtilitaire.setTarget(null);

        attenteServeurCourante = StickyMoteur.AttenteRetourServeur.PasEnAttente;
        cptNvJoueurEnInteraction = 0;
        idJoueurEnInteraction = -1L;
        idJoueurVictimeVol = -1L;

        // Les déplacements provoqués sont triés par priorité croissante
        listeDeplacementsProvoquesJoueurs.setComparator(new Comparator<DeplacementsProvoquesJoueur>() {
            @Override
            public int compare(DeplacementsProvoquesJoueur deplacements1, DeplacementsProvoquesJoueur deplacements2) {
                // Compares the long priorities directly and returns -1, 1 or 0; for priorities 2
                // and 5 it returns -1, so the entry with 2 comes first.
                if (deplacements1.getPriorite() < deplacements2.getPriorite()) {
                    return -1;
                }
                if (deplacements1.getPriorite() > deplacements2.getPriorite()) {
                    return 1;
                }
                return 0;
            }
        });

        // Most setters below register their changes with this singleton instead of writing to the
        // boxes themselves.
        donneesASauvegarder = DonneesASauvegarder.getInstance();
    }

    // *********************************************************************************************
    // ***** Accesseurs Box :

    public void setPartieEnEquipe(boolean partieEnEquipe) {
        this.partieEnEquipe = partieEnEquipe;
    }
    public boolean isPartieEnEquipe() {
        return partieEnEquipe;
    }

    /**
     * One-way switch: nothing in this class sets the flag back to false.
     */
    public void setPartieEnUnContreUn() {
        partieEnUnContreUn = true;
    }
    public boolean isPartieEnUnContreUn() {
        return partieEnUnContreUn;
    }

    /**
     * Binds the distant active-player counter entity for this online game: reuses the one whose
     * stickyPartieObjectId equals onlineId (case-sensitive match), otherwise creates a new one,
     * then stamps both ids on it. findUnique expects at most one match per game.
     */
    private void setIdJoueurEnInteractionDistantTarget() {
        StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - IndexJoueurActif - ",
                "setIdJoueurEnInteractionDistantTarget");
        CptNvJoueurEnInteractionDistant cptNvJoueur = CptNvJoueurEnInteractionDistant.getBox().query()
                .equal(CptNvJoueurEnInteractionDistant_.stickyPartieObjectId, onlineId, QueryBuilder.StringOrder.CASE_SENSITIVE)
                .build().findUnique();
        if(cptNvJoueur == null) {
            StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - IndexJoueurActif - ",
                    "    - n'existe pas en Box : on le crée");
            cptNvJoueur = new CptNvJoueurEnInteractionDistant();
        } else {
            StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - IndexJoueurActif - ",
                    "    - existe en Box : on attache simplement la target");
        }
        // getId() is 0 until this game has been put, so the local id stored here only identifies
        // the game once the entity exists in the box.
        cptNvJoueur.setStickyPartieId(this.getId());
        cptNvJoueur.setStickyPartieObjectId(this.onlineId);
        this.cptJoueurEnInteractionDistant.setTarget(cptNvJoueur);
    }

    /**
     * Box taken from the shared ObjectBox store.
     */
    private static void creerBox() { stickyPartieBox = ObjectBox.get().boxFor(StickyPartie.class); }

    public static Box<StickyPartie> getBox() {
        if(stickyPartieBox == null) creerBox();
        return stickyPartieBox;
    }

    /**
     * Loads a game by id and refreshes every player's engine version, special character bonuses
     * and scrolls, putting each player back so those derived values are stored before the engine
     * uses them.
     */
    public static StickyPartie getStickyPartie(long stickyPartieId) {
        StickyPartie stickyPartie = StickyPartie.getBox().get(stickyPartieId);

        // Mise à jour des bonus/malus des joueurs
        for (Joueur joueur : stickyPartie.getListeJoueurs()) {
            joueur.setVersionMoteur(stickyPartie.getMoteurVersion());
            joueur.majReglesSpecialesBonusPersonnage();
            joueur.majParcheminsPersonnage();
            Joueur.getBox().put(joueur);
        }

        return stickyPartie;
    }

    /**
     * Games without an integrity entity get one created on demand with the flag set, so a missing
     * record counts as an intact save; the new entity is attached but not put here.
     */
    public Boolean isSauvegardeEstIntegre() {
        if (integriteSvgPartie.getTarget() == null) {
            IntegriteSvgPartie integrite = new IntegriteSvgPartie();
            integrite.setSvgEstIntegre(true);
            integriteSvgPartie.setTarget(integrite);
        }
        return integriteSvgPartie.getTarget().isSvgEstIntegre();
    }

    // *********************************************************************************************

    public int getVersionForceReset() {
        return versionForceReset;
    }
    public void setVersionForceReset(int versionForceReset) {
        this.versionForceReset = versionForceReset;
    }

    public void setDateFinDePartie(long date) {
        dateFinDePartie = date;
    }

    public String getNomPartie() {
        return nomPartie;
    }

    public List<Long> getListeIdsJoueursEnAttenteChoc() {
        return listeIdsJoueursEnAttenteChoc;
    }
    public void viderListeIdsJoueursEnAttenteChoc() {
        listeIdsJoueursEnAttenteChoc.clear();
    }

    /**
     * Records a player waiting for a collision at most once; viderListeIdsJoueursEnAttenteChoc
     * empties the list.
     */
    public void ajouterJoueurEnAttenteDeChoc(Joueur joueur) {
        if(!listeIdsJoueursEnAttenteChoc.contains(joueur.getId())) {
            listeIdsJoueursEnAttenteChoc.add(joueur.getId());
        }
    }

    public boolean isJouerDepProvoquesPourAdversaires() {
        return jouerDepProvoquesPourAdversaires;
    }

    /**
     * Same lazy creation as isSauvegardeEstIntegre, then the flag is written straight to the
     * IntegriteSvgPartie box instead of going through DonneesASauvegarder.
     */
    public void setSauvegardeEstIntegre(Boolean sauvegardeEstIntegre) {
        if (integriteSvgPartie.getTarget() == null) {
            IntegriteSvgPartie integrite = new IntegriteSvgPartie();
            integrite.setSvgEstIntegre(true);
            integriteSvgPartie.setTarget(integrite);
        }
        integriteSvgPartie.getTarget().setSvgEstIntegre(sauvegardeEstIntegre);
        IntegriteSvgPartie.getBox().put(integriteSvgPartie.getTarget());
    }

    public boolean partieEstEnLigne() {
        return onlineId != null;
    }

    /**
     * Online games use onlineId, offline ones their local box id as text; for an offline game
     * stored with id 42 this returns "42".
     */
    public String getPartieIdUnique() {
        if (partieEstEnLigne()) {
            return getOnlineId();
        }
        return String.valueOf(getId());
    }

    public String getOnlineId() {
        return onlineId;
    }
    /**
     * Setting the online id also binds the distant counter entity, looked up by that id; calling
     * it after the first put lets the counter carry a non-zero local id.
     */
    public void setOnlineId(String onlineId) {
        this.onlineId = onlineId;
        setIdJoueurEnInteractionDistantTarget();
    }

    public int getMoteurVersion() { return moteurVersion; }

    public boolean isBonusMalusObjetsActives() {
        return bonusMalusObjetsActives;
    }
    public void setBonusMalusObjetsActives() {
        bonusMalusObjetsActives = true;
    }

    public long getIdJoueurEnInteraction() {
        return idJoueurEnInteraction;
    }
    public void setIdJoueurEnInteraction(long idJoueurEnInteraction) {
        this.idJoueurEnInteraction = idJoueurEnInteraction;
    }

    public long getIdJoueurVictimeDUnVol() {
        return idJoueurVictimeVol;
    }
    public void setIdJoueurVictimeDUnVol(long idJoueurVictimeVol) {
        this.idJoueurVictimeVol = idJoueurVictimeVol;
    }

    public StickyMoteur.AttenteRetourServeur getAttenteServeurCourante() {
        return attenteServeurCourante;
    }
    public void setAttenteServeurCourante(StickyMoteur.AttenteRetourServeur attenteServeurCourante) {
        this.attenteServeurCourante = attenteServeurCourante;
    }

    public int getCptNvJoueurEnInteraction() {
        return cptNvJoueurEnInteraction;
    }

    /**
     * Copies moteurVersion to every player and puts each one, so version-dependent player rules
     * read the game's version after a reload.
     */
    public void setVersionMoteurAuxJoueur() {
        for (Joueur joueur: getListeJoueurs()) {
            joueur.setVersionMoteur(moteurVersion);
            // pour que ça se sauvegarde bien en BDD
            Joueur.getBox().put(joueur);
        }
    }

    public void incrementerCptNvJoueurEnInteraction() {
        cptNvJoueurEnInteraction++;
        StickyApp.log(LOG_TAG, "StickyMoteur - IndexJoueurActif - ",
                "incrementerCptNvJoueurEnInteraction  ** local ** : "
                        + cptNvJoueurEnInteraction, false);
    }

    /**
     * Binds the counter entity on first access when none is attached, so the read below finds a
     * target.
     */
    public int getCptJoueurEnInteractionDistant() {
        if (cptJoueurEnInteractionDistant.getTarget() == null) {
            setIdJoueurEnInteractionDistantTarget();
        }

        return cptJoueurEnInteractionDistant.getTarget().getCptDistant();
    }
    /**
     * Requires the counter entity to be attached already, through setOnlineId,
     * getCptJoueurEnInteractionDistant or the public setter; the value is written through
     * setAndPutCptDistant.
     */
    void setCptJoueurEnInteractionDistant(int nvIdDistant) {
        cptJoueurEnInteractionDistant.getTarget().setAndPutCptDistant(nvIdDistant);
        StickyApp.log(LOG_TAG, "StickyMoteur - IndexJoueurActif - ",
                "setCptNvJoueurEnInteractionDistant ** distant ** : "
                        + cptJoueurEnInteractionDistant.getTarget().getCptDistant(),false);
    }
    /**
     * Only attaches when nothing is attached yet, so an existing binding is kept and the argument
     * ignored.
     */
    public void setIdJoueurEnInteractionDistantTarget(CptNvJoueurEnInteractionDistant joueurEnInteractionDistant) {
        if (cptJoueurEnInteractionDistant.getTarget() == null) {
            StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - IndexJoueurActif - ",
                    "    - setIdJoueurEnInteractionDistantTarget");
            cptJoueurEnInteractionDistant.setTarget(joueurEnInteractionDistant);
        }
    }
    /**
     * Static and synchronized on the class, so concurrent updates for any game run one at a time.
     * When no entity exists for the online id one is created and stored with 0; this method then
     * only raises the stored value: with 5 stored, an incoming 4 is ignored and an incoming 7
     * replaces it.
     */
    public static synchronized void putIdJoueurEnInteractionDistant(String stickyPartieOnlineId, int nouveauIndexJoueurActif) {
        StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - IndexJoueurActif - ",
                "setAndPutNvJoueurEnInteractionDistant : " + nouveauIndexJoueurActif);
        CptNvJoueurEnInteractionDistant cptNvJoueur = null;
        QueryBuilder<CptNvJoueurEnInteractionDistant> builderCptNvJoueur = CptNvJoueurEnInteractionDistant.getBox().query();
        builderCptNvJoueur.equal(CptNvJoueurEnInteractionDistant_.stickyPartieObjectId,
                stickyPartieOnlineId, QueryBuilder.StringOrder.CASE_SENSITIVE);
        cptNvJoueur = builderCptNvJoueur.build().findUnique();

        if (cptNvJoueur == null) {
            StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - IndexJoueurActif - ",
                    "    - ENTITY NULL : on la crée");
            cptNvJoueur = new CptNvJoueurEnInteractionDistant();
            // The created entity carries only the online id; its local game id is filled in when
            // setIdJoueurEnInteractionDistantTarget later finds it.
            cptNvJoueur.setStickyPartieObjectId(stickyPartieOnlineId);
            cptNvJoueur.setAndPutCptDistant(0);
        }

        if(cptNvJoueur != null) {
            // On ne sauvegarde que si le nombre est supérieur, pour ne pas écraser
            // une valeur locale plus récente.
            if(cptNvJoueur.getCptDistant() < nouveauIndexJoueurActif) {
                StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - IndexJoueurActif - ",
                        "    - maj ENTITY indexJoueurActif : " + nouveauIndexJoueurActif
                                + " pour partie : " + stickyPartieOnlineId);
                cptNvJoueur.setAndPutCptDistant(nouveauIndexJoueurActif);
            } else {
                StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - IndexJoueurActif - ",
                        "    - ENTITY indexJoueurActif déjà >= à cptNouveauJoueur: "
                                + cptNvJoueur.getCptDistant() + " >= " + nouveauIndexJoueurActif
                                + " pour partie : " + stickyPartieOnlineId);
            }
        } else {
            StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - IndexJoueurActif - ",
                    "    - !!! ENTITY NULLE !!!");
        }
    }

    /**
     * Linear scan of the players relation; returns null when no player matches, which is what the
     * 0L and -1L "none" markers produce since stored ObjectBox ids start at 1.
     */
    public Joueur joueurDepuisId(long id) {
        Joueur joueurADepuisId = null;
        for (Joueur joueur : listeJoueurs) {
            if (joueur.getId() == id) {
                joueurADepuisId = joueur;
                break;
            }
        }
        return joueurADepuisId;
    }

    /**
     * Matches on the player's position in the first turn order, not on its index in listeJoueurs
     * or ordreDeJeu.
     */
    public Joueur joueurDepuisIndex(int index) {
        Joueur joueurADepuisId = null;
        for (Joueur joueur : listeJoueurs) {
            if (joueur.getPositionPremierTourDeJeu() == index) {
                joueurADepuisId = joueur;
                break;
            }
        }
        return joueurADepuisId;
    }

    public void setParametrageDes(ParametrageDes parametrageDes) {
        this.parametrageDes.setTarget(parametrageDes);
    }
    public ParametrageDes getParametrageDes() {
        return this.parametrageDes.getTarget();
    }

    void setStepJeuCourant(SequencementSteps.StepsTourDeJeu stepJeuCourant) {
        this.stepJeuCourant = stepJeuCourant;
    }
    SequencementSteps.StepsTourDeJeu getStepJeuCourant() { return this.stepJeuCourant; }

    void setNumeroJoueurCourant(int numeroJoueurCourant) {
        this.numeroJoueurCourant = numeroJoueurCourant;
    }
    int getNumeroJoueurCourant() {
        return this.numeroJoueurCourant;
    }


    /**
     * Engines up to V7 keep an already listed player where it is, later ones move it to the head:
     * with [A, B] and B added, V7 leaves [A, B] and V8 gives [B, A].
     */
    void ajouterJoueurDeplaceALIndexZero(Joueur joueur) {
        if (moteurVersion <= VersionsMoteurDeJeu.VersionsMoteur.V7.getId()) {
            ajouterJoueurDeplaceALIndexZero_V7Moins(joueur);
        } else {
            ajouterJoueurDeplaceALIndexZero_V8Plus(joueur);
        }
    }

    /**
     * Puts the player at the tail, moving it there if already present: [A, B] with A added becomes
     * [B, A].
     */
    void ajouterJoueurDeplaceEnFinDeListe(Joueur joueur) {
        String mutlipleId = "";
        // getId() yields a long or Long (it is added to the List<Long> ordreDeJeu), so the list's
        // remove(Object) overload runs below and the id is removed by value, not taken as an
        // index.
        if (listeIdsJoueursDeplaces.contains(joueur.getId())) {
            mutlipleId = " (y était déjà, remise en fin de liste)";
            // ajout multiple de déplacé ne faisant ici pas sens
            listeIdsJoueursDeplaces.remove(joueur.getId());
        }
        StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ",
                "[joueurDepEnFinDeListe] ajouter joueur dép en fin de liste : " + joueur.getNom() + mutlipleId);

        listeIdsJoueursDeplaces.add(joueur.getId());

        StringBuilder sb = new StringBuilder();
        // The log walks the whole list through joueurDepuisId, so every id in it is expected to
        // match a player of this game.
        for (Long idJoueur : listeIdsJoueursDeplaces) {
            sb.append(joueurDepuisId(idJoueur).getNom()).append(" - ");
        }
        StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ",
                "[joueurDepEnFinDeListe]" + "  - liste : " + sb.toString());
    }

    /**
     * Adds at the head only when absent; a player already listed keeps its place.
     */
    private void ajouterJoueurDeplaceALIndexZero_V7Moins(Joueur joueur) {
        if (!listeIdsJoueursDeplaces.contains(joueur.getId())) {
            listeIdsJoueursDeplaces.add(0, joueur.getId());
        }
    }

    private void ajouterJoueurDeplaceALIndexZero_V8Plus(Joueur joueur) {
        String mutlipleId = "";
        // As in ajouterJoueurDeplaceEnFinDeListe, the removal below goes by value, so the player
        // ends up listed once, at index 0.
        if (listeIdsJoueursDeplaces.contains(joueur.getId())) {
            mutlipleId = " (y était déjà, remise en tête de liste)";
            // ajout multiple de déplacé ne faisant ici pas sens
            listeIdsJoueursDeplaces.remove(joueur.getId());
        }
        StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ",
                "[joueurDep] ajouter joueur dép : " + joueur.getNom() + mutlipleId);

        listeIdsJoueursDeplaces.add(0, joueur.getId());

        StringBuilder sb = new StringBuilder();
        for (Long idJoueur : listeIdsJoueursDeplaces) {
            sb.append(joueurDepuisId(idJoueur).getNom()).append(" - ");
        }
        StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ",
                "[joueurDep]" + "  - liste : " + sb.toString());
    }

    /**
     * Removing a moved player also clears its ongoing bite count and plague flag; from engine V38
     * the player is queued for saving so the cleared values persist. Players not in the list are
     * left untouched.
     */
    void supprimerJoueurDeplace(Joueur joueur) {
        if (listeIdsJoueursDeplaces.contains(joueur.getId())) {
            listeIdsJoueursDeplaces.remove(joueur.getId());

            joueur.resetNbMorsureEnCours();
            joueur.resetAPestifere();

            if(moteurVersion >= VersionsMoteurDeJeu.VersionsMoteur.V38.getId()) {
                DonneesASauvegarder donneesASauvegarder = DonneesASauvegarder.getInstance();
                donneesASauvegarder.ajouterJoueurASauvegarder(joueur);
            }
        }
    }

    boolean joueurSEstDeplace(Joueur joueur) {
        if (listeIdsJoueursDeplaces.contains(joueur.getId())) {
            return true;
        }
        return false;
    }

    boolean auMoinsUnJoueurDeplace(){
        return listeIdsJoueursDeplaces.size() > 0;
    }

    /**
     * The list must not be empty, since get(0) throws otherwise; auMoinsUnJoueurDeplace() tells
     * whether it has an entry.
     */
    @Deprecated // À remplacer à terme par recupererPremierJoueurDeplace()
    Joueur recupererEtSupprimerDeLaListeLePremierJoueurDeplace() {
        Long idJoueur = listeIdsJoueursDeplaces.get(0);
        Joueur joueurPrioritaire = joueurDepuisId(idJoueur);
        // remove(0) with an int literal picks the index overload, unlike the id removals above.
        listeIdsJoueursDeplaces.remove(0);

        StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ",
                "récup et supp liste joueur dép : " + joueurPrioritaire.getNom());

        return joueurPrioritaire;
    }

    /**
     * Same read without removal, so the player stays first until supprimerJoueurDeplace drops it.
     */
    Joueur recupererPremierJoueurDeplace() {
        Long idJoueur = listeIdsJoueursDeplaces.get(0);
        Joueur joueurPrioritaire = joueurDepuisId(idJoueur);

        StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ",
                "récup joueur dép : " + joueurPrioritaire.getNom());

        return joueurPrioritaire;
    }

    boolean joueurEstDeplace(Joueur joueurDemande) {
        if (listeIdsJoueursDeplaces.contains(joueurDemande.getId())) {
            return true;
        }
        return false;
    }

    List<Joueur> recupererListeJoueursDeplaces() {

        List<Joueur> listeJoueursDeplaces = new ArrayList<>();
        for (Long idJoueur : listeIdsJoueursDeplaces) {
            Joueur joueurDepace = joueurDepuisId(idJoueur);
            listeJoueursDeplaces.add(joueurDepace);
        }

        return listeJoueursDeplaces;
    }

    /**
     * Read-and-clear: the stored id is reset to 0L before the lookup, so a second call returns
     * null.
     */
    Joueur getAndResetJoueurEnCoursDeResolutionDAction() {
        long idJoueurEnCoursResolution = this.idJoueurEnCoursDeResolutionDAction;
        this.idJoueurEnCoursDeResolutionDAction = 0L;
        return joueurDepuisId(idJoueurEnCoursResolution);
    }

    Joueur getJoueurEnCoursDeResolutionDAction() {
        return joueurDepuisId(this.idJoueurEnCoursDeResolutionDAction);
    }

    /**
     * A player can't be resolving an action while a moving player is recorded: this throws when
     * idJoueurEnDeplacement is set, so setJoueurEnDeplacement(null) has to come first.
     */
    void setJoueurEnCoursDeResolutionDAction(Joueur joueur) {
        if(this.idJoueurEnDeplacement != 0L)
            throw new RuntimeException("StickyPartie : setJoueurEnCoursDeResolutionDAction() " +
                    "alors que idJoueurEnDeplacement != 0 (" + idJoueurEnDeplacement + ")");

        this.idJoueurEnCoursDeResolutionDAction = joueur.getId();
    }


    Joueur getAndResetJoueurAttaque() {
        long idJoueurAttaque = this.idJoueurAttaque;
        this.idJoueurAttaque = 0L;
        return joueurDepuisId(idJoueurAttaque);
    }
    void setJoueurAttaque(Joueur joueur) {
        this.idJoueurAttaque = joueur.getId();
    }

    /**
     * Passing null clears the moving player. For a non-null player the id is stored before the
     * check, so when a resolving-action id is still set the exception leaves the new moving id
     * recorded.
     */
    void setJoueurEnDeplacement(Joueur joueur) {
        if (joueur != null) {
            this.idJoueurEnDeplacement = joueur.getId();
            if(this.idJoueurEnCoursDeResolutionDAction != 0L) {
                throw new RuntimeException("StickyPartie : setJoueurEnDeplacement() "
                        + "alors que idJoueurEnCoursDeResolutionDAction != 0 ("
                        + this.idJoueurEnCoursDeResolutionDAction + ")");
            }
        }
        else {
            this.idJoueurEnDeplacement = 0L;
        }
    }
    // Peut être nul.
    Joueur recupererJoueurEnDeplacement() { return joueurDepuisId(this.idJoueurEnDeplacement); }

    // Ajout & récupération des joueurs

    void ajouterJoueur(Joueur joueur) {
        // Appends to both the relation and the turn order; the id is read now, so the player needs
        // its box id already, otherwise 0 would stay in ordreDeJeu after the player is stored.
        this.listeJoueurs.add(joueur);
        this.ordreDeJeu.add(joueur.getId());

        StringBuilder sb = new StringBuilder();
        sb.append("AjouterJoueur() step ").append(SequencementSteps.getCurrentStepId())
                .append(" j ").append(joueur.getNom()).append(" id ").append(joueur.getId());
        StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", sb.toString());
    }

    void ajouterTourRepopObjet(long tourId) {
        toursRepopObjets.add(tourId);
    }
    /**
     * Each Long element is unboxed for ==, so the comparison is numeric.
     */
    public boolean objetsReapparaissentAuTour(long tourId) {
        for (Long t : toursRepopObjets) {
            if(t == tourId) return true;
        }
        return false;
    }

    public List<Long> recupererListeToursRepopObjets() {
        return Collections.unmodifiableList(toursRepopObjets);
    }


    public int getNbJoueurs() {
        return this.listeJoueurs.size();
    }

    /**
     * Throws when ordreDeJeu is empty; only the read happens under the lock, the lookup after it.
     */
    Joueur getPremierJoueur() {
        Long joueurId;
        synchronized (ordreDeJeuMutex) {
            joueurId = ordreDeJeu.get(0);
        }
        return joueurDepuisId(joueurId);
    }

    /**
     * With four players the index goes 0 to 3; after the last increment it is 4 and this returns
     * null, marking that the index has run past the order.
     */
    Joueur getJoueurActif() {
        Joueur joueurEnCoursDeJeu;
        synchronized (ordreDeJeuMutex) {
            if(indexJoueurActif >= ordreDeJeu.size()) {
                joueurEnCoursDeJeu=null;
            }
            else {
                Long idJoueurEnCoursDeJeu = ordreDeJeu.get(indexJoueurActif);
                joueurEnCoursDeJeu = joueurDepuisId(idJoueurEnCoursDeJeu);
            }

        }
        return joueurEnCoursDeJeu;
    }


    Joueur getJoueurEnInteraction() { return joueurDepuisId(this.idJoueurEnInteraction); }

    public List<Joueur> getListeJoueurs() {
        return Collections.unmodifiableList(listeJoueurs);
    }

    /**
     * Sorts a copy by Joueur's natural order, then keeps the first player with a strictly higher
     * tour count, so on a tie the earliest in sorted order wins; returns null when there are no
     * players.
     */
    public Joueur getJoueurAyantLePlusDeTours() {
        List<Joueur> nouvelleListeJoueurs = new ArrayList<>(this.listeJoueurs);
        Collections.sort(nouvelleListeJoueurs);

        Joueur joueurLePlusDeTours = null;
        for (Joueur joueur : nouvelleListeJoueurs) {
            if (joueurLePlusDeTours == null || joueur.getNombreTours() > joueurLePlusDeTours.getNombreTours()) {
                joueurLePlusDeTours = joueur;
            }
        }

        return joueurLePlusDeTours;
    }

    // Joueurs ayant le plus de tours puis la plus grande ordonnée sur le plateau (ex aequo inclus)
    public List<Joueur> getListeJoueursLesPlusAvances() {
        List<Joueur> nouvelleListeJoueurs = new ArrayList<>(this.listeJoueurs);
        Collections.sort(nouvelleListeJoueurs);

        List<Joueur> joueursLesPlusAvances = new ArrayList<>();
        for (Joueur joueur : nouvelleListeJoueurs) {
            if (joueursLesPlusAvances.isEmpty()) {
                joueursLesPlusAvances.add(joueur);
                continue;
            }

            Joueur joueurReference = joueursLesPlusAvances.get(0);
            int nbTours = joueur.getNombreTours();
            int nbToursReference = joueurReference.getNombreTours();
            // A larger tour count, or the same count with a larger y, starts a new group; the same
            // count and y join it. For A (3 tours, y 5), B (3, y 7) and C (3, y 7) in that order
            // the result is [B, C].
            if (nbTours > nbToursReference
                    || (nbTours == nbToursReference
                        && joueur.getPositionSurPlateau().getY() > joueurReference.getPositionSurPlateau().getY())) {
                joueursLesPlusAvances.clear();
                joueursLesPlusAvances.add(joueur);
            } else if (nbTours == nbToursReference
                    && joueur.getPositionSurPlateau().getY() == joueurReference.getPositionSurPlateau().getY()) {
                joueursLesPlusAvances.add(joueur);
            }
        }

        return joueursLesPlusAvances;
    }

    /**
     * Returns null outside team games, so callers must test partieEnEquipe or the result.
     * Teammates exclude the player and come in reversed natural order.
     */
    public List<Joueur> getListeCoequipiersJoueur(Joueur joueur) {
        if (this.partieEnEquipe) {
            int equipeJoueur = joueur.getEquipe();
            List<Joueur> listeCoequipiers = new ArrayList<>();
            for (Joueur joueurDeLaListe : listeJoueurs) {
                if (joueurDeLaListe.getEquipe() == equipeJoueur && joueurDeLaListe.getId() != joueur.getId()) {
                    listeCoequipiers.add(joueurDeLaListe);
                }
            }

            Collections.sort(listeCoequipiers);
            Collections.reverse(listeCoequipiers);

            return listeCoequipiers;
        } else {
            return null;
        }
    }

    /**
     * In team games the result is everyone from another team, otherwise every other player; both
     * lists come in reversed natural order.
     */
    public List<Joueur> getListeAdversairessJoueur(Joueur joueur) {

        if (this.partieEnEquipe) {
            int equipeJoueur = joueur.getEquipe();
            List<Joueur> listeAdverses = new ArrayList<>();
            for (Joueur joueurDeLaListe : listeJoueurs) {
                if (joueurDeLaListe.getEquipe() != equipeJoueur && joueurDeLaListe.getId() != joueur.getId()) {
                    listeAdverses.add(joueurDeLaListe);
                }
            }

            Collections.sort(listeAdverses);
            Collections.reverse(listeAdverses);

            return listeAdverses;
        } else {
            List<Joueur> listeAdverses = new ArrayList<>();
            for (Joueur joueurDeLaListe : listeJoueurs) {
                if (joueurDeLaListe.getId() != joueur.getId()) {
                    listeAdverses.add(joueurDeLaListe);
                }
            }

            Collections.sort(listeAdverses);
            Collections.reverse(listeAdverses);

            return listeAdverses;
        }
    }

    /**
     * Positions of all other players in relation order, teammates included whatever the game mode,
     * each wrapped in a new SPoint.
     */
    public List<SPoint> getPositionsAdversairesJoueur(Joueur joueur) {
        ArrayList<SPoint> positions = new ArrayList<>();
        for (Joueur joueurDeLaListe : this.listeJoueurs) {
            if (joueurDeLaListe.getId() != joueur.getId()) {
                SPoint position = new SPoint(joueurDeLaListe.getPositionSurPlateau());
                positions.add(position);
            }
        }

        return positions;
    }

    /**
     * First other player found on coordsCase in relation order, null if none; the reference player
     * is skipped even when standing there.
     */
    public Joueur getAutreJoueurSurCase(Joueur joueur, SPoint coordsCase) {
        Joueur joueurSurCase = null;
        for (Joueur joueurDeLaListe : this.listeJoueurs) {
            if (joueurDeLaListe.getId() != joueur.getId()) {
                SPoint coordsJoueur = joueurDeLaListe.getPositionSurPlateau();
                if (coordsJoueur.equals(coordsCase)) {
                    joueurSurCase = joueurDeLaListe;
                    break;
                }
            }
        }

        return joueurSurCase;
    }

    /**
     * The adjacency bounds are passed as maximum indices, getNbJoueurs()-1 and nbLignes-1: with 4
     * players and 20 lines they are 3 and 19.
     */
    public List<Joueur> getJoueursSurCaseAdjacente(Joueur joueur) {
        ArrayList<Joueur> listeJoueursSurCasesAdjacentes = new ArrayList<>();
        for (Joueur joueurDeLaListe : this.listeJoueurs) {
            if (joueurDeLaListe.getId() != joueur.getId()) {
                SPoint coordsJoueur = joueurDeLaListe.getPositionSurPlateau();
                if (coordsJoueur.estAdjacent(joueur.getPositionSurPlateau(), getNbJoueurs()-1, this.nbLignes-1)) {
                    listeJoueursSurCasesAdjacentes.add(joueurDeLaListe);
                }
            }
        }

        return listeJoueursSurCasesAdjacentes;
    }

    /**
     * Same test around any position; a null joueurExclu excludes nobody.
     */
    public List<Joueur> getJoueursSurCaseAdjacente(SPoint position, Joueur joueurExclu) {
        ArrayList<Joueur> listeJoueursSurCasesAdjacentes = new ArrayList<>();
        for (Joueur joueurDeLaListe : this.listeJoueurs) {
            if (joueurExclu == null || joueurDeLaListe.getId() != joueurExclu.getId()) {
                SPoint coordsJoueur = joueurDeLaListe.getPositionSurPlateau();
                if (coordsJoueur.estAdjacent(position, getNbJoueurs()-1, this.nbLignes-1)) {
                    listeJoueursSurCasesAdjacentes.add(joueurDeLaListe);
                }
            }
        }

        return listeJoueursSurCasesAdjacentes;
    }

    /**
     * Teammates are skipped only in team games; otherwise every other adjacent player counts as an
     * opponent.
     */
    public List<Joueur> getAdversairesSurCaseAdjacente(Joueur joueurRef) {
        ArrayList<Joueur> listeJoueursSurCasesAdjacentes = new ArrayList<>();
        for (Joueur joueurDeLaListe : this.listeJoueurs) {
            if (joueurDeLaListe.getId() != joueurRef.getId() &&
                    (!this.partieEnEquipe || joueurDeLaListe.getEquipe() != joueurRef.getEquipe())) {
                SPoint coordsJoueur = joueurDeLaListe.getPositionSurPlateau();
                if (coordsJoueur.estAdjacent(joueurRef.getPositionSurPlateau(), getNbJoueurs()-1, this.nbLignes-1)) {
                    listeJoueursSurCasesAdjacentes.add(joueurDeLaListe);
                }
            }
        }

        return listeJoueursSurCasesAdjacentes;
    }

    /**
     * @param joueurRef Le joueur de référence (exclu du résultat).
     * @param portee Le nombre de cases maximal.
     * @return Les autres joueurs situés à portee cases ou moins de joueurRef.
     */
    public List<Joueur> getJoueursAXCasesOuMoins(Joueur joueurRef, int portee) {
        // Unlike the adjacency helpers, estAXCasesOuMoins receives counts instead of maximum
        // indices and takes lines before players: 20 and 4 instead of 3 and 19.
        ArrayList<Joueur> listeJoueursSurCasesAdjacentes = new ArrayList<>();
        for (Joueur joueurDeLaListe : this.listeJoueurs) {
            if (joueurDeLaListe.getId() != joueurRef.getId()) {
                SPoint coordsJoueur = joueurDeLaListe.getPositionSurPlateau();
                if (coordsJoueur.estAXCasesOuMoins(
                        joueurRef.getPositionSurPlateau(), portee, nbLignes, getNbJoueurs())){
                    listeJoueursSurCasesAdjacentes.add(joueurDeLaListe);
                }
            }
        }

        return listeJoueursSurCasesAdjacentes;
    }

    /**
     * Snapshot of the turn order as players, built under the lock so a concurrent reorder can't
     * interleave with it.
     */
    public List<Joueur> getListeOrdonneeJoueurs() {
        List<Joueur> listeOrdonneeJoueurs = new ArrayList<>();
        synchronized (ordreDeJeuMutex) {
            for (Long joueurId : ordreDeJeu) {
                Joueur joueur = joueurDepuisId(joueurId);
                listeOrdonneeJoueurs.add(joueur);
            }
        }

        return listeOrdonneeJoueurs;
    }

    /**
     * Players after the active one: with order [A, B, C, D] and index 1 it returns [C, D]; an
     * index at or past the end gives an empty list.
     */
    public List<Joueur> getListeOrdonneeProchainsJoueurs() {
        List<Joueur> listeOrdonneeProchainsJoueurs = new ArrayList<>();
        synchronized (ordreDeJeuMutex) {
            for (int i = indexJoueurActif+1; i < ordreDeJeu.size(); ++i) {
                Long joueurId = ordreDeJeu.get(i);
                Joueur joueur = joueurDepuisId(joueurId);
                listeOrdonneeProchainsJoueurs.add(joueur);
            }
        }
        return listeOrdonneeProchainsJoueurs;
    }

    /**
     * Highest ranked first: natural order reversed, returned read-only.
     */
    public List<Joueur> getListeJoueursOrdonneeSelonClassement() {
        List<Joueur> nouvelleListeJoueurs = new ArrayList<>(this.listeJoueurs);
        Collections.sort(nouvelleListeJoueurs);
        Collections.reverse(nouvelleListeJoueurs);

        return Collections.unmodifiableList(nouvelleListeJoueurs);
    }

    void inverserListeJoueurs() {

        synchronized (ordreDeJeuMutex) {
            Collections.reverse(ordreDeJeu);
        }

        logFirebaseOrdreDeJeu("inverserListeJoueurs() ");
    }

    /**
     * In team games from V44 the order follows ascending team scores, players inside each team
     * ascending too; V44 applies it from turn 2, V45 and later from turn 1, and before that
     * ordreDeJeu is left unchanged. Other games, and engines before V44, sort all players by
     * Joueur's natural order.
     */
    void trierListeJoueursPourNouveauTour() {
        if(moteurVersion >= VersionsMoteurDeJeu.VersionsMoteur.V44.getId()
                && partieEnEquipe) {

            if( (moteurVersion == VersionsMoteurDeJeu.VersionsMoteur.V44.getId()
                    && this.getNumeroTourCourant() > 1)
                || (moteurVersion >= VersionsMoteurDeJeu.VersionsMoteur.V45.getId()
                    && this.getNumeroTourCourant() > 0)) {
                List<Joueur> listeJoueurs = getListeJoueursOrdonneeSelonScoresEquipes(false);
                synchronized (ordreDeJeuMutex) {
                    this.ordreDeJeu.clear();
                    for (Joueur joueur: listeJoueurs){
                        this.ordreDeJeu.add(joueur.getId());
                    }
                }
            }
        } else {

            List<Joueur> nouvelleListeJoueurs = new ArrayList<>(this.listeJoueurs);
            Collections.sort(nouvelleListeJoueurs);
            synchronized (ordreDeJeuMutex) {
                this.ordreDeJeu.clear();
                for (Joueur joueur : nouvelleListeJoueurs) {

                    this.ordreDeJeu.add(joueur.getId());
                }
            }
        }

        logFirebaseOrdreDeJeu("trierListeJoueurs() ");
    }

    /**
     * An ascending sort then a reversal puts the best player at index 0.
     */
    void trierListeJoueursPourClassementFinal() {
        List<Joueur> nouvelleListeJoueurs = new ArrayList<>(this.listeJoueurs);

        Collections.sort(nouvelleListeJoueurs);

        synchronized (ordreDeJeuMutex) {
            this.ordreDeJeu.clear();
            for (Joueur joueur: nouvelleListeJoueurs){
                this.ordreDeJeu.add(joueur.getId());
            }

            // Il faut que les index soient dans le sens "du plus grand au plus petit"
            Collections.reverse(ordreDeJeu);
        }

        logFirebaseOrdreDeJeu("trierListeJoueursPourClassementFinal() ");
    }

    /**
     * Random order from Collections.shuffle's default random source, applied under the lock.
     */
    void melangerListeJoueurs() {
        synchronized (ordreDeJeuMutex) {
            Collections.shuffle(ordreDeJeu);
        }
        logFirebaseOrdreDeJeu("melangerListeJoueurs() ");
    }

    /**
     * Holds the lock while reading the order and expects each id to resolve to a player.
     */
    private void logFirebaseOrdreDeJeu(String log) {
        StringBuilder sb = new StringBuilder();
        sb.append(log).append(" step ").append(SequencementSteps.getCurrentStepId()).append(" : ");

        synchronized (ordreDeJeuMutex) {
            for (Long joueurId : ordreDeJeu) {
                Joueur joueur = joueurDepuisId(joueurId);
                sb.append(joueurId).append(" ").append(joueur.getNom()).append(" ; ");
            }
        }
        StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", sb.toString());
    }

    // Cases cadeaux
    public void ajouterListeCasesCadeau(List<CaseCadeau> listeCasesCadeau) {
        this.listeCasesCadeaux.addAll(listeCasesCadeau);
    }
    void ajouterCaseCadeau(CaseCadeau caseCadeau) {
        this.listeCasesCadeaux.add(caseCadeau);
    }

    // Cases obstacles
    public void ajouterListeCasesObstacles(List<CaseObstacle> listeCasesObstacles) {
        this.listeCasesObstacles.addAll(listeCasesObstacles);
    }
    public void ajouterCaseObstacle(CaseObstacle caseObstacle) {
        this.listeCasesObstacles.add(caseObstacle);
    }

    // Cases arrêt pour cadeau
    void ajouterListeCasesArretPourCadeau(List<CaseSelectionnableInformations> listeCasesArretPourCadeau) {
        // Replaces instead of appending: the old stop cells are detached first, each new cell gets
        // its link back to this game, then the list is registered with DonneesASauvegarder.
        this.listeCasesArretPourCadeau.clear();

        for (CaseSelectionnableInformations cases : listeCasesArretPourCadeau) {
            cases.setStickyPartie_CaseArretPourCadeauRelation(this);
        }

        this.listeCasesArretPourCadeau.addAll(listeCasesArretPourCadeau);
        this.donneesASauvegarder.ajouterListeCasesArretPourCadeau(listeCasesArretPourCadeau);
    }

    /**
     * Drops the first stop cell from the relation; the list must not be empty, and the change is
     * not passed to DonneesASauvegarder here.
     */
    void supprimerPremiereCaseDeListeCasesArretPourCadeau() {
        listeCasesArretPourCadeau.remove(0);
    }

    public List<CaseObstacle> getListeCasesObstaclesNonDetruitsNonIgnoresParJoueur(Joueur joueur, SPoint position) {
        return getListeCasesObstaclesNonDetruitsNonIgnoresParJoueur(joueur, position, false);
    }
    /**
     * Intact obstacles on position, or on every cell when position is null. From V52 the ones the
     * player ignores are dropped, and during a provoked move so are those it already suffered; V26
     * to V51 only drop ignored ones; earlier engines keep every intact obstacle. A null player
     * filters nothing by player.
     */
    public List<CaseObstacle> getListeCasesObstaclesNonDetruitsNonIgnoresParJoueur(Joueur joueur, SPoint position,
                                                                            boolean isDeplacementProvoque) {
        List<CaseObstacle> listeObstacles = new ArrayList<>();

        StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "getListeCasesObstaclesNonDetruitsNonIgnoresParJoueur (sur case "
                + (position ==null?"null":position.toString()) + " et joueur " + (joueur!=null?(joueur.getNom()+"["+joueur.getPositionSurPlateau().toStringLight()+"]"):"null")+ ")");
        for (CaseObstacle caseObstacle : listeCasesObstacles) {
            if (    !caseObstacle.isEstDetruit() &&
                    (position==null || caseObstacle.getCoordonneesCase().equals(position))) {

                if(moteurVersion >= VersionsMoteurDeJeu.VersionsMoteur.V52.getId()) {
                    // Écartage des obstacles ignorés par le joueur ou déjà subis lors d'un déplacement provoqué
                    if( joueur != null &&
                            ( joueur.ignoreObstacle(caseObstacle, moteurVersion) ||
                                    (isDeplacementProvoque && joueur.caseObstacleDejaSubie(caseObstacle)) ) ) {
                        continue;
                    }

                    listeObstacles.add(caseObstacle);
                }
                else if(moteurVersion >= VersionsMoteurDeJeu.VersionsMoteur.V26.getId()) {
                    // Écartage des obstacles ignorés par le joueur
                    if(joueur == null || !joueur.ignoreObstacle(caseObstacle, moteurVersion)) {
                        listeObstacles.add(caseObstacle);
                    }
                } else {
                    // non détruit
                    listeObstacles.add(caseObstacle);
                }
            }
        }

        // In team games each teammate on position, or anywhere when position is null, becomes a
        // synthetic CoequipierJoueur obstacle built fresh for this call; these never enter
        // listeCasesObstacles.
        if (partieEnEquipe && joueur != null) {
            // Création d’un obstacle factice
            TypeObstacle typeObstacleFactice = new TypeObstacle(TypeObstacle.NomObstacle.CoequipierJoueur,
                    true,
                    true,
                    true,
                    false,
                    false,
                    false,
                    false);

            for (Joueur coequipier : getListeCoequipiersJoueur(joueur)) {
                if (position == null
                        || coequipier.getPositionSurPlateau().equals(position)) {
                    listeObstacles.add(
                            new CaseObstacle(coequipier.getPositionSurPlateau(),
                                    typeObstacleFactice,
                                    null,
                                    0,
                                    moteurVersion));
                }
            }
        }

        return listeObstacles;
    }

    /**
     * Chooses the player to filter for in this order: the one moving, else the one resolving an
     * action, else the active one; null is passed on when none is set.
     */
    @Deprecated
    public List<CaseObstacle> getListeCasesObstaclesNonDetruitsNonIgnoresParJoueur(SPoint position) {
        List<CaseObstacle> listeObstacles = new ArrayList<>();

        Joueur joueur = null;
        StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "getListeCasesObstaclesNonDetruitsNonIgnoresParJoueur (sur case "
                + (position ==null?"null":position.toString()) + ")");
        joueur = this.recupererJoueurEnDeplacement();
        if(joueur == null) {
            joueur = getJoueurEnCoursDeResolutionDAction();
            if(joueur == null) {
                joueur = this.getJoueurActif();
                if (joueur != null) {
                    StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "  => joueur est celui actif : " + joueur.getNom()+" ("+joueur.getPositionSurPlateau().toStringLight()+")");
                } else {
                    StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "  => joueur est NULL");
                }
            } else {
                StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "  => joueur est celui en résol d'action : " + joueur.getNom()+" ("+joueur.getPositionSurPlateau().toStringLight()+")");
            }
        } else {
            StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "  => joueur est celui en dép : " + joueur.getNom()+" ("+joueur.getPositionSurPlateau().toStringLight()+")");
        }

        return this.getListeCasesObstaclesNonDetruitsNonIgnoresParJoueur(joueur, position);
    }

    /**
     * Same player choice as the deprecated obstacle lookup, then that player's opponents; null
     * when no player is found.
     */
    public List<Joueur> getListeAdversairesJoueurActif() {
        Joueur joueurActif = null;

        StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "getListeAdversaireJoueurActif");
        joueurActif = this.recupererJoueurEnDeplacement();
        if(joueurActif == null) {
            joueurActif = getJoueurEnCoursDeResolutionDAction();
            if(joueurActif == null) {
                joueurActif = this.getJoueurActif();
                if (joueurActif != null) {
                    StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "  => joueur est celui actif : " + joueurActif.getNom()+" ("+joueurActif.getPositionSurPlateau().toStringLight()+")");
                } else {
                    StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "  => joueur est NULL");
                }
            } else {
                StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "  => joueur est celui en résol d'action : " + joueurActif.getNom()+" ("+joueurActif.getPositionSurPlateau().toStringLight()+")");
            }
        } else {
            StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "  => joueur est celui en dép : " + joueurActif.getNom()+" ("+joueurActif.getPositionSurPlateau().toStringLight()+")");
        }

        if(joueurActif != null) {
            return getListeAdversairessJoueur(joueurActif);
        } else {
            return null;
        }
    }

    public List<CaseObstacle> getListeCasesObstaclesNonDetruits() {
        List<CaseObstacle> listeObstacles = new ArrayList<>();
        for (CaseObstacle caseObstacle : listeCasesObstacles) {
            if (!caseObstacle.isEstDetruit()) {
                listeObstacles.add(caseObstacle);
            }
        }

        return listeObstacles;
    }

    /**
     * Coordinates of intact obstacles of one kind; a cell appears once per matching obstacle.
     */
    public List<SPoint> getListeCoordonneesCasesAvecObstacle(TypeObstacle.NomObstacle nomObstacle) {
        List<SPoint> listeCoordonneesCases = new ArrayList<>();
        for (CaseObstacle caseObstacle : listeCasesObstacles) {
            if (!caseObstacle.isEstDetruit() &&
                    caseObstacle.getTypeObstacle().getNomObstacle().equals(nomObstacle)) {
                listeCoordonneesCases.add(caseObstacle.getCoordonneesCase());
            }
        }

        return listeCoordonneesCases;
    }

    public List<CaseObstacle> getListeToutesLesCasesObstacles() {
        return Collections.unmodifiableList(listeCasesObstacles);
    }

    /**
     * Unlike the other lookups, destroyed obstacles are included.
     */
    public List<CaseObstacle> getCasesObstaclesSurCase(SPoint position) {
        List<CaseObstacle> listeObstacles = new ArrayList<>();
        for (CaseObstacle caseObstacle : listeCasesObstacles) {
            if (caseObstacle.getCoordonneesCase().equals(position)) {
                listeObstacles.add(caseObstacle);
            }
        }

        return listeObstacles;
    }

    public List<CaseSelectionnableInformations> getListeCasesArretPourCadeau() {
        return Collections.unmodifiableList(listeCasesArretPourCadeau);
    }

    /**
     * Also writes a Crashlytics custom key whose name contains the current step id, so each step
     * gets its own key holding the time in milliseconds and the new turn number.
     */
    void incrementerNumeroDuTour() {
        this.numeroTourCourant++;

        FirebaseCrashlytics.getInstance().setCustomKey("incrementerNumeroDuTour_"
                +SequencementSteps.getCurrentStepId(), Calendar.getInstance().getTimeInMillis() +" - "+ this.numeroTourCourant);
    }

    /**
     * Obstacles stay in the list once destroyed and readers filter on isEstDetruit(); the changed
     * cell is queued for saving.
     */
    public void detruireObstacle(CaseObstacle caseObstacle) {
        caseObstacle.detruire();
        donneesASauvegarder.ajouterCaseObstacle(caseObstacle);
    }

    public long getId() { return id; }
    public int getNbToursDeJeu() { return nbToursDeJeu; }
    public int getNumeroTourCourant() {
        return numeroTourCourant;
    }
    public int getNbLignes() {
        return nbLignes;
    }
    public List<CaseCadeau> getListeCasesCadeaux() {
        return Collections.unmodifiableList(this.listeCasesCadeaux);
    }

    SPoint getOrigineDeplacementJoueur() {
        return origineDeplacementJoueur;
    }
    void setOrigineDeplacementJoueur(SPoint origineDeplacementJoueur) {
        this.origineDeplacementJoueur = origineDeplacementJoueur;
    }

    CaseSelectionnableInformations getFinDeplacementJoueur() {
        return this.finDeplacementJoueur.getTarget();
    }
    /**
     * The previous end cell, if any, is queued for deletion before the relation switches, then the
     * new one is queued for saving.
     */
    void setFinDeplacementJoueur(CaseSelectionnableInformations infos) {
        if(this.finDeplacementJoueur.getTarget() != null)
            this.donneesASauvegarder.setFinDeplacementJoueurASupprimer(
                    this.finDeplacementJoueur.getTarget());

        this.finDeplacementJoueur.setTarget(infos);

        this.donneesASauvegarder.setFinDeplacementJoueur(infos);
    }

    StickyMoteur.RaisonAttenteRetourMoteurGraphique getRaisonAttenteRetourMoteurGraphique() {
        return this.raisonAttenteRetourMoteurGraphique;
    }
    void setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique raisonAttenteRetourMoteurGraphique) {
        this.raisonAttenteRetourMoteurGraphique = raisonAttenteRetourMoteurGraphique;
    }

    // Moteur logique
    StickyMoteur.RaisonAttenteRetourMoteurGraphique getTypeFinDeDeplacementEnCours() {
        return typeFinDeDeplacementEnCours;
    }
    void setTypeFinDeDeplacementEnCours(StickyMoteur.RaisonAttenteRetourMoteurGraphique typeFinDeDeplacementEnCours) {
        this.typeFinDeDeplacementEnCours = typeFinDeDeplacementEnCours;

    }

    /**
     * Runs without ordreDeJeuMutex and logs the new index to Crashlytics under a step-specific
     * key, as incrementerNumeroDuTour does.
     */
    void incrementerIndexJoueurActif() {
        this.indexJoueurActif++;


        FirebaseCrashlytics.getInstance().setCustomKey("incrementerIndexJoueurActif_" +
                SequencementSteps.getCurrentStepId(), Calendar.getInstance().getTimeInMillis()
                +" - "+ this.indexJoueurActif);
    }


    void resetIndexJoueurActif() {
        this.indexJoueurActif=0;
        FirebaseCrashlytics.getInstance().setCustomKey("resetIndexJoueurActif_" +
                SequencementSteps.getCurrentStepId(), Calendar.getInstance().getTimeInMillis()
                +" - "+ this.indexJoueurActif);
    }

    /**
     * Engines up to V9 insert at the head, later ones at the tail.
     */
    @Deprecated
    void ajouterDeplacementProvoquePourJoueur(Joueur joueur, DeplacementProvoque deplacementProvoque) {
        if (getMoteurVersion() <= VersionsMoteurDeJeu.VersionsMoteur.V9.getId()) {
            ajouterDeplacementProvoqueEnTeteDeListePourJoueur(joueur, deplacementProvoque);
        } else {
            ajouterDeplacementProvoqueEnFinDeListePourJoueur(joueur, deplacementProvoque);
        }
    }

    /**
     * A player's new move is appended to its existing entry, by the rule for V18 and below or for
     * V19 and above. Otherwise a new entry gets the last entry's priority plus one, or 0 when the
     * list is empty: with priorities [0, 1, 4] the new entry gets 5. This relies on the last entry
     * holding the highest priority.
     */
    void ajouterDeplacementProvoqueEnFinDeListePourJoueur(Joueur joueur, DeplacementProvoque deplacementProvoque) {
        // on essaie de trouver un déplacement provoqué joueur déjà existant dans la liste
        DeplacementsProvoquesJoueur deplacementsProvoquesJoueur = null;
        for(DeplacementsProvoquesJoueur joueurDeplacementsProvoques : listeDeplacementsProvoquesJoueurs) {
            if (joueurDeplacementsProvoques.getIdJoueur() == joueur.getId()) {
                deplacementsProvoquesJoueur = joueurDeplacementsProvoques;
                break;
            }
        }

        if (deplacementsProvoquesJoueur != null) {
            // on ajoute le déplacement provoqué pour le joueur existant
            if (getMoteurVersion() <= VersionsMoteurDeJeu.VersionsMoteur.V18.getId()) {
                deplacementsProvoquesJoueur.ajouterDeplacementProvoque(deplacementProvoque);
            } else {
                deplacementsProvoquesJoueur.ajouterDeplacementProvoque_V19Plus(deplacementProvoque);
            }
        } else {
            // sinon, on crée un déplacement provoqué pour le joueur, avec la priorité la plus basse.
            long priorite = 0;
            if (listeDeplacementsProvoquesJoueurs.size() > 0) {
                priorite = listeDeplacementsProvoquesJoueurs.get(listeDeplacementsProvoquesJoueurs.size() -1).getPriorite() + 1;
            }

            StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ",
                    "Dep provoque ajouté en fin de liste, priorité : " + priorite);
            deplacementsProvoquesJoueur = new DeplacementsProvoquesJoueur(this, joueur, deplacementProvoque, priorite);
            listeDeplacementsProvoquesJoueurs.add(deplacementsProvoquesJoueur);
        }
        donneesASauvegarder.setListeDeplacementProvoque(listeDeplacementsProvoquesJoueurs);
    }

    void ajouterDeplacementProvoqueEnTeteDeListePourJoueur(Joueur joueur, DeplacementProvoque deplacementProvoque) {
        ajouterDeplacementProvoquePourJoueurALIndex(joueur, deplacementProvoque, 0);
    }

    /**
     * An existing entry keeps its place whatever index is; only a new entry is inserted at index,
     * after which priorities are renumbered to match positions: [A 0, B 1] with C at 0 becomes [C
     * 0, A 1, B 2].
     */
    protected void ajouterDeplacementProvoquePourJoueurALIndex(Joueur joueur, DeplacementProvoque deplacementProvoque, int index) {

        // on essaie de trouver un déplacement provoqué joueur déjà existant dans la liste
        DeplacementsProvoquesJoueur deplacementsProvoquesJoueur = null;
        for(DeplacementsProvoquesJoueur joueurDeplacementsProvoques : listeDeplacementsProvoquesJoueurs) {
            if (joueurDeplacementsProvoques.getIdJoueur() == joueur.getId()) {
                deplacementsProvoquesJoueur = joueurDeplacementsProvoques;
                break;
            }
        }

        if (deplacementsProvoquesJoueur != null) {
            // on ajoute le déplacement provoqué pour le joueur existant
            if (getMoteurVersion() <= VersionsMoteurDeJeu.VersionsMoteur.V18.getId()) {
                deplacementsProvoquesJoueur.ajouterDeplacementProvoque(deplacementProvoque);
            } else {
                deplacementsProvoquesJoueur.ajouterDeplacementProvoque_V19Plus(deplacementProvoque);
            }
        } else {
            // sinon, on crée un déplacement provoqué pour le joueur.
            StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ",
                    "Dep provoque ajouté à l'index : " + index + " - recalcul des priorités.");
            deplacementsProvoquesJoueur = new DeplacementsProvoquesJoueur(this, joueur, deplacementProvoque);
            listeDeplacementsProvoquesJoueurs.add(index, deplacementsProvoquesJoueur);
            majPrioriteDepProvoquesJoueurs();
        }
        donneesASauvegarder.setListeDeplacementProvoque(listeDeplacementsProvoquesJoueurs);
    }

    /**
     * After this runs each entry's priority equals its list position.
     */
    private void majPrioriteDepProvoquesJoueurs() {
        for (int i=0 ; i < listeDeplacementsProvoquesJoueurs.size(); ++i) {
            listeDeplacementsProvoquesJoueurs.get(i).setPriorite(i);
        }
    }

    /**
     * Restores suspended moves using the rule for V18 and below or for V19 and above; the loop has
     * no break, so with several entries for the player the last one's result is returned. The list
     * is queued for saving only when something was restored.
     */
    boolean retablirDeplacementsProvoquesEnSursisPourJoueur(Joueur joueur) {
        boolean retablissementRealise = false;
        for(DeplacementsProvoquesJoueur joueurDeplacementsProvoques : listeDeplacementsProvoquesJoueurs) {
            if (joueurDeplacementsProvoques.getIdJoueur() == joueur.getId()) {
                if (getMoteurVersion() <= VersionsMoteurDeJeu.VersionsMoteur.V18.getId()) {
                    retablissementRealise = joueurDeplacementsProvoques.retablirLesDeplacementsEnSursis();
                } else {
                    retablissementRealise = joueurDeplacementsProvoques.retablirLesDeplacementsEnSursis_V19Plus();
                }
            }
        }

        if(retablissementRealise) {
            donneesASauvegarder.setListeDeplacementProvoque(listeDeplacementsProvoquesJoueurs);
        }

        return retablissementRealise;
    }

    /**
     * Drops suspended moves; an entry left with neither pending nor suspended moves is removed
     * altogether, and the break right after stops iteration over the list just changed.
     */
    boolean supprimerDeplacementsProvoquesEnSursisPourJoueur(Joueur joueur) {
        boolean suppressionRealise = false;
        for(DeplacementsProvoquesJoueur joueurDeplacementsProvoques : listeDeplacementsProvoquesJoueurs) {
            if (joueurDeplacementsProvoques.getIdJoueur() == joueur.getId()) {
                suppressionRealise = joueurDeplacementsProvoques.supprimerLesDeplacementsEnSursis();

                if (suppressionRealise &&
                    joueurDeplacementsProvoques.getNbDeplacementsProvoquesEtEnSursis() == 0) {
                    supprimerDeplacementsProvoquesJoueur(joueurDeplacementsProvoques);
                }
                break;
            }
        }

        if(suppressionRealise) {
            donneesASauvegarder.setListeDeplacementProvoque(listeDeplacementsProvoquesJoueurs);
        }

        return suppressionRealise;
    }

    int getNombreDeplacementsProvoques() {
        return listeDeplacementsProvoquesJoueurs.size();
    }

    /**
     * Entry at index 0, the lowest priority value; the list must not be empty, as
     * getNombreDeplacementsProvoques() can tell.
     */
    DeplacementsProvoquesJoueur getPremierDeplacementsProvoquesJoueur() {
        return listeDeplacementsProvoquesJoueurs.get(0);
    }

    DeplacementsProvoquesJoueur getDeplacementsProvoquesPourJoueur(Joueur joueur) {
        for (DeplacementsProvoquesJoueur deplacementsProvoquesJoueur : this.listeDeplacementsProvoquesJoueurs) {
            if (deplacementsProvoquesJoueur.getIdJoueur() == joueur.getId()) {
                return deplacementsProvoquesJoueur;
            }
        }
        return null;
    }

    /**
     * Only the player's own entry is checked; false when it has none.
     */
    public boolean joueurAUnDeplacementProvoqueNonBenefique(Joueur joueur) {
        for (DeplacementsProvoquesJoueur deplacementsProvoquesJoueur : this.listeDeplacementsProvoquesJoueurs) {
            if (deplacementsProvoquesJoueur.getIdJoueur() == joueur.getId()) {
                return deplacementsProvoquesJoueur.auMoinsUnDepProvNonBenefique();
            }
        }
        return false;
    }


    /**
     * Only detaches the entry from the relation; unlike the add methods it doesn't hand the list
     * to DonneesASauvegarder.
     */
    void supprimerDeplacementsProvoquesJoueur(DeplacementsProvoquesJoueur deplacementProvoque) {
        listeDeplacementsProvoquesJoueurs.remove(deplacementProvoque);
    }

    /**
     * Pops the entry's first move and queues the changed entry for saving; the entry stays in the
     * list even when emptied.
     */
    DeplacementProvoque recupererEtSupprimerPremierDeplacementProvoque(DeplacementsProvoquesJoueur deplacementProvoque) {
        DeplacementProvoque premierDeplacementProvoque = deplacementProvoque.recupererEtRetirerDeplacementProvoque();
        donneesASauvegarder.setDeplacementsProvoquesJoueur(deplacementProvoque);

        return premierDeplacementProvoque;
    }

    ResultatStepJeu getProchainResultatStepJeu() {
        return prochainResultatStepJeu;
    }
    void resetProchainResultatStepJeu() {
        prochainResultatStepJeu=null;
    }
    /**
     * Throws while locked; the lock starts on and is lifted with
     * setProchainResultatStepJeuVerouille(false).
     */
    void setProchainResultatStepJeu(ResultatStepJeu prochainResultatStepJeu) {
        if(this.prochainResultatStepJeuVerouille) {
            throw new RuntimeException("Tentative de modification du prochainResultatStepJeu alors qu'il est vérouille. RSJ : " + prochainResultatStepJeu.toString());
        }
        this.prochainResultatStepJeu = prochainResultatStepJeu;
    }

    public void setProchainResultatStepJeuVerouille(boolean prochainResultatStepJeuVerouille) {
        this.prochainResultatStepJeuVerouille = prochainResultatStepJeuVerouille;
    }

    /**
     * Only retargets the relation; nothing is queued for saving here.
     */
    public void resultatStepJeuCourantEstSauvegarde(ResultatStepJeu resultatStepJeu){
        svgDernierResultatStepJeuCalcule.setTarget(resultatStepJeu);
    }

    public void resultatStepJeuCourantEstNull() {
        svgDernierResultatStepJeuCalcule.setTarget(null);
    }

    ResultatStepJeu getSvgDernierResultatStepJeuCalcule() {
        return svgDernierResultatStepJeuCalcule.getTarget();
    }

    ResultatStepJeu getFuturResultatStepJeu() {
        return futurResultatStepJeu.getTarget();
    }

    /**
     * Stamping stickyPartieId lets the id-based query in supprimerDesBoxsToutesLesDonnesDeLaPartie
     * find this result later; null just detaches without queuing anything.
     */
    void setFuturResultatStepJeu(ResultatStepJeu futurResultatStepJeu) {
        if(futurResultatStepJeu != null) {
            futurResultatStepJeu.stickyPartieId = this.getId();
            // C'est ici que se fait la sauvegarde !
            donneesASauvegarder.setFuturResultatStepJeu(futurResultatStepJeu);
        }
        this.futurResultatStepJeu.setTarget(futurResultatStepJeu);
    }

    ResultatStepJeu getResultatStepJeuPostPubNvJoueurActif() {
        return resultatStepJeuPostPubNvJoueurActif.getTarget();
    }

    void setResultatStepJeuPostPubNvJoueurActif(ResultatStepJeu resultatStepJeuPostPubNvJoueurActif) {
        if(resultatStepJeuPostPubNvJoueurActif != null) {
            resultatStepJeuPostPubNvJoueurActif.stickyPartieId = this.getId();
            // C'est ici que se fait la sauvegarde de ce RSJ !
            donneesASauvegarder.setResultatStepJeuPostPubNvJoueurActif(resultatStepJeuPostPubNvJoueurActif);
        }
        this.resultatStepJeuPostPubNvJoueurActif.setTarget(resultatStepJeuPostPubNvJoueurActif);
    }


    // ***********************************************************************************************
    // ***** PRIMITIVES PHASES D’ACTION

    boolean phaseActionEnCours() {
        // An action phase exists exactly while this relation has a target; the phase methods below
        // dereference it, so they may only run between demarrerPhaseActionPourJoueur and
        // terminerPhaseAction.
        return phaseActionUtilitaire.getTarget() != null;
    }
    boolean phaseDActionEstTerminee() {
        return phaseActionUtilitaire.getTarget().phaseDActionEstTerminee();
    }
    /**
     * Each start builds a new PhaseActionUtilitaire and replaces any previous target; the old one
     * is not queued for deletion here, unlike in terminerPhaseAction.
     */
    void demarrerPhaseActionPourJoueur(Joueur joueur, GestionnaireObstacles gestionnaireObstacles, GestionnaireUtilisationObjet gestionnaireUtilisationObjet) {
        PhaseActionUtilitaire utilitaire = new PhaseActionUtilitaire(this, gestionnaireObstacles, gestionnaireUtilisationObjet, joueur);
        this.phaseActionUtilitaire.setTarget(utilitaire);
    }
    void calculerLesActionsDisponibles(GestionnaireObstacles gestionnaireObstacles, GestionnaireUtilisationObjet gestionnaireUtilisationObjet) {
        this.phaseActionUtilitaire.getTarget().calculerLesActionsDisponibles(gestionnaireObstacles, gestionnaireUtilisationObjet);
    }
    PhaseActionUtilitaire.DetailsPhaseAction recupererDetailsPhaseAction() {
        return this.phaseActionUtilitaire.getTarget().recupererDetailsPhaseAction();
    }
    int recupererResIdDetailsPhaseAction(Joueur joueur, PhaseActionUtilitaire.DetailsPhaseAction detailsPhaseAction) {
        return this.phaseActionUtilitaire.getTarget().recupererResIdTexte(joueur, detailsPhaseAction);
    }
    /**
     * The ended utility is queued for deletion before detaching, so its stored row goes away with
     * the phase.
     */
    void terminerPhaseAction() {
        if(phaseActionUtilitaire.getTarget() != null)
            donneesASauvegarder.setPhaseActionUtilitaireASupprimer(phaseActionUtilitaire.getTarget());

        phaseActionUtilitaire.setTarget(null);
    }
    /**
     * Each choice marks the utility and queues it for saving, keeping the stored phase in step
     * with the one in memory.
     */
    void phaseActionDeplacementAEteEffectue() {
        this.phaseActionUtilitaire.getTarget().deplacementAEteEffectue();
        donneesASauvegarder.setPhaseActionUtilitaire(phaseActionUtilitaire.getTarget());
    }
    void phaseActionPiecesOntEteUtilisees() {
        this.phaseActionUtilitaire.getTarget().piecesOntEteUtilisees();
        donneesASauvegarder.setPhaseActionUtilitaire(phaseActionUtilitaire.getTarget());
    }
    void phaseActionObjetAEteUtilise() {
        this.phaseActionUtilitaire.getTarget().objetAEteUtilise();
        donneesASauvegarder.setPhaseActionUtilitaire(phaseActionUtilitaire.getTarget());
    }
    void phaseActionNeRienFaireAEteChoici() {
        this.phaseActionUtilitaire.getTarget().neRienFaireAEteChoici();
        donneesASauvegarder.setPhaseActionUtilitaire(phaseActionUtilitaire.getTarget());
    }

    boolean isChocEnAttenteDeKlaxonEstUnGrosChoc() {
        return this.chocEnAttenteDeKlaxonEstUnGrosChoc;
    }
    void setChocEnAttenteDeKlaxonEstUnGrosChoc(boolean chocEnAttenteDeKlaxonEstUnGrosChoc) {
        this.chocEnAttenteDeKlaxonEstUnGrosChoc = chocEnAttenteDeKlaxonEstUnGrosChoc;
    }

    long getIdDeplacementProvoqueEnAttenteDeKlaxon() {
        return idDeplacementProvoqueEnAttenteDeKlaxon;
    }
    void setIdDeplacementProvoqueEnAttenteDeKlaxon(long idDeplacementProvoqueEnAttenteDeKlaxon) {
        this.idDeplacementProvoqueEnAttenteDeKlaxon = idDeplacementProvoqueEnAttenteDeKlaxon;
    }

    void setObjetEnCoursDUtilisationParJoueur(Objet.TypeObjet objetEnCoursDUtilisationParJoueur) {
        this.objetEnCoursDUtilisationParJoueur = objetEnCoursDUtilisationParJoueur;
    }
    Objet.TypeObjet getObjetEnCoursDUtilisationParJoueur() {
        return this.objetEnCoursDUtilisationParJoueur;
    }

    void setCheminPourObjetEnCoursDUtilisation(List<SPoint> cheminPourObjetEnCoursDUtilisation) {
        this.cheminPourObjetEnCoursDUtilisation = cheminPourObjetEnCoursDUtilisation;
    }
    List<SPoint> getCheminPourObjetEnCoursDUtilisation() {
        return this.cheminPourObjetEnCoursDUtilisation;
    }

    void setPorteeMaximaleObjetEnCoursDUtilisation(int porteeMaximaleObjetEnCoursDUtilisation) {
        this.porteeMaximaleObjetEnCoursDUtilisation = porteeMaximaleObjetEnCoursDUtilisation;
    }
    int getPorteeMaximaleObjetEnCoursDUtilisation() {
        return this.porteeMaximaleObjetEnCoursDUtilisation;
    }

    /**
     * Three separate end flags: partieEsTerminee and partieEstClose are only ever set to true in
     * this class, while publicationDesResultatsEnCours can be switched either way.
     */
    boolean isPartieEsTerminee() {
        return partieEsTerminee;
    }
    void setPartieEsTerminee() {
        partieEsTerminee = true;
    }

    public boolean isPublicationDesResultatsEnCours() {
        return publicationDesResultatsEnCours;
    }
    public void setPublicationDesResultatsEnCours(boolean publicationDesResultatsEnCours) {
        this.publicationDesResultatsEnCours = publicationDesResultatsEnCours;
    }

    boolean isPartieEstClose() {
        return partieEstClose;
    }
    public void setPartieEstClose() {
        partieEstClose = true;
    }

    /**
     * Target id of the ToOne, 0 when nothing is attached.
     */
    long getPublicationFinDePartieId() {
        return publicationFinDePartie.getTargetId();
    }

    /**
     * This reader and the two below create an empty PublicationFinDePartie on demand, so a game
     * without one still answers.
     */
    boolean isFinDePartiePubliee() {
        if(this.publicationFinDePartie.getTarget() == null) {
            this.publicationFinDePartie.setTarget(new PublicationFinDePartie());
        }
        return this.publicationFinDePartie.getTarget().isFinDePartiePubliee();
    }

    Map<String, Integer> getDetailsPointsClassement() {
        if(this.publicationFinDePartie.getTarget() == null) {
            this.publicationFinDePartie.setTarget(new PublicationFinDePartie());
        }
        return this.publicationFinDePartie.getTarget().getDetailsPointsClassement();
    }

    Map<String, Integer> getDetailsPOsGagnees() {
        if(this.publicationFinDePartie.getTarget() == null) {
            this.publicationFinDePartie.setTarget(new PublicationFinDePartie());
        }
        return this.publicationFinDePartie.getTarget().getDetailsPOsGagnees();
    }

    // ***** GESTION DES PARTIES EN EQUIPE ******

    public int getNbEquipes() {
        // Counts distinct team ids, and returns 0 outside team games: teams 1, 2, 1, 2 give 2.
        List<Integer> equipesDejaAjoutees = new ArrayList<>();
        int nbEquipes = 0;

        if (this.partieEnEquipe) {
            for (Joueur joueur: listeJoueurs) {
                int idEquipe = joueur.getEquipe();
                if (!equipesDejaAjoutees.contains(idEquipe)) {
                    nbEquipes++;
                    equipesDejaAjoutees.add(idEquipe);
                }
            }
        }

        return nbEquipes;
    }

    /**
     * 1-based rank of a team by descending score: with scores ordered team 2, team 1, team 3, team
     * 1 gets 2. An unknown team id gets the number of teams plus one. Each team is scored once,
     * from the first of its players met.
     */
    public int getClassementEquipe(int idEquipe) {
        int classementEquipe = 1;
        List<AbstractScoreEquipe> scoresEquipe = new ArrayList<>();
        List<Integer> equipesDejaAjoutees = new ArrayList<>();

        for (Joueur joueur: listeJoueurs) {
            int equipe = joueur.getEquipe();
            if (!equipesDejaAjoutees.contains(equipe)) {

                AbstractScoreEquipe scoreEquipe = getScoreEquipeDepuisJoueur(joueur.getId());
                scoresEquipe.add(scoreEquipe);
                equipesDejaAjoutees.add(equipe);
            }
        }

        Collections.sort(scoresEquipe);
        Collections.reverse(scoresEquipe);
        for (AbstractScoreEquipe score: scoresEquipe) {
            if(score.getIdEquipe() == idEquipe) {
                break;
            }
            ++classementEquipe;
        }

        return classementEquipe;
    }

    /**
     * Inverse of getClassementEquipe; returns 0 when classement is not between 1 and the number of
     * teams.
     */
    public int getIdEquipeClassee(int classement) {
        int idEquipe = 0;
        List<AbstractScoreEquipe> scoresEquipe = new ArrayList<>();
        List<Integer> equipesDejaAjoutees = new ArrayList<>();

        for (Joueur joueur: listeJoueurs) {
            int equipe = joueur.getEquipe();
            if (!equipesDejaAjoutees.contains(equipe)) {

                AbstractScoreEquipe scoreEquipe = getScoreEquipeDepuisJoueur(joueur.getId());
                scoresEquipe.add(scoreEquipe);
                equipesDejaAjoutees.add(equipe);
            }
        }

        Collections.sort(scoresEquipe);
        Collections.reverse(scoresEquipe);
        int classementEquipe = 1;
        for (AbstractScoreEquipe score: scoresEquipe) {
            if(classementEquipe == classement) {
                idEquipe = score.getIdEquipe();
                break;
            }
            ++classementEquipe;
        }

        return idEquipe;
    }

    public List<Joueur> getListeJoueursEquipe(int idEquipe) {
        List<Joueur> listeJoueursEquipe = new ArrayList<>();
        for (Joueur joueur : listeJoueurs) {
            if (joueur.getEquipe() == idEquipe) {
                listeJoueursEquipe.add(joueur);
            }
        }

        return listeJoueursEquipe;
    }

    public List<Joueur> getListeJoueursOrdonneeSelonScoresEquipes() {
        return getListeJoueursOrdonneeSelonScoresEquipes(true);
    }

    /**
     * Throws outside team games. Each team is scored once from its first player met; teams are
     * then sorted by score and players inside each team by Joueur's natural order, both reversed
     * when decroissant is true. With team 1 scoring above team 2, true lists team 1's players
     * first, best first.
     */
    public List<Joueur> getListeJoueursOrdonneeSelonScoresEquipes(boolean decroissant) {
        if (!this.partieEnEquipe) {
            throw new RuntimeException("StickyPartie::getListeJoueursOrdonneeSelonScoresEquipes() pour une partie n'étant pas en équipe ("+onlineId+")");
        }

        List<Joueur> listeJoueurs = new ArrayList<>();
        List<AbstractScoreEquipe> scoresEquipes = new ArrayList<>();
        Map<Integer, List<Joueur>> joueursParEquipe = new HashMap<>();

        for (Joueur joueur: this.listeJoueurs) {
            if (!joueursParEquipe.containsKey(joueur.getEquipe())) {
                AbstractScoreEquipe scoreEquipe = this.getScoreEquipeDepuisJoueur(joueur.getId());
                scoresEquipes.add(scoreEquipe);

                List<Joueur> joueursDeLaListe = new ArrayList<>();
                joueursDeLaListe.add(joueur);
                joueursParEquipe.put(joueur.getEquipe(), joueursDeLaListe);
            } else {
                joueursParEquipe.get(joueur.getEquipe()).add(joueur);
            }
        }

        // Ascending order puts the lowest team score first, which is what
        // trierListeJoueursPourNouveauTour gets by passing false.
        Collections.sort(scoresEquipes);
        if (decroissant) {
            Collections.reverse(scoresEquipes);
        }

        for (AbstractScoreEquipe scoreEquipe: scoresEquipes) {
            List<Joueur> joueursDeLalisteTriee = joueursParEquipe.get(scoreEquipe.getIdEquipe());
            Collections.sort(joueursDeLalisteTriee);
            if (decroissant) {
                Collections.reverse(joueursDeLalisteTriee);
            }

            for (Joueur joueurDeLaListeTriee: joueursDeLalisteTriee) {
                listeJoueurs.add(joueurDeLaListeTriee);
            }
        }

        return listeJoueurs;
    }

    /**
     * Engines up to V46 use the older per-team score, later ones ScoreEquipeV47Plus.
     */
    public AbstractScoreEquipe getScoreEquipeDepuisJoueur(long idJoueur) {
        if (moteurVersion <= VersionsMoteurDeJeu.VersionsMoteur.V46.getId()) {
            return getScoreEquipeDepuisJoueurDeprecated(idJoueur);
        } else {
            return getScoreEquipeDepuisJoueurV47Plus(idJoueur);
        }
    }

    ScoreEquipeV47Plus getScoreEquipeDepuisJoueurV47Plus(long idJoueur) {
        return getScoreEquipeV47Plus(this.joueurDepuisId(idJoueur).getEquipe());
    }

    public AbstractScoreEquipe getScoreEquipe(long idEquipe) {
        if (moteurVersion <= VersionsMoteurDeJeu.VersionsMoteur.V46.getId()) {
            return getScoreEquipeDeprecated(idEquipe);
        } else {
            return getScoreEquipeV47Plus(idEquipe);
        }
    }

    /**
     * Adds every positive sub-score of every team member, and from V49 negative ones too, only
     * zeros being skipped. posDernierJoueurPremierTourDeJeu ends as the highest first-turn
     * position among the members, or 0 if none is above 0.
     */
    ScoreEquipeV47Plus getScoreEquipeV47Plus(long idEquipe) {
        ScoreEquipeV47Plus scoreEquipe = new ScoreEquipeV47Plus((int) idEquipe);

        List<Joueur> joueursEquipe = new ArrayList<>();
        int posDernierJoueurPremierTourDeJeu = 0;
        for (Joueur joueur: this.listeJoueurs) {
            if (joueur.getEquipe() == idEquipe) {
                joueursEquipe.add(joueur);
                if (joueur.getPositionPremierTourDeJeu() > posDernierJoueurPremierTourDeJeu) {
                    posDernierJoueurPremierTourDeJeu = joueur.getPositionPremierTourDeJeu();
                }

                for (SousScoreJoueur sousScoreJoueurType : SousScoreJoueur.values()) {
                    Pair<Integer, Integer> sousScorePair = joueur.getSousScore(sousScoreJoueurType);
                    if (sousScorePair.first>0 ||
                            (sousScorePair.first!=0 && moteurVersion >= VersionsMoteurDeJeu.VersionsMoteur.V49.getId())) {
                        scoreEquipe.ajouterSousScore(sousScoreJoueurType, joueur.getId(),
                                joueur.getNom(), sousScorePair.first,
                                sousScorePair.second);
                    }
                }
            }
        }

        scoreEquipe.setPosDernierJoueurPremierTourDeJeu(posDernierJoueurPremierTourDeJeu);

        return scoreEquipe;
    }

    /**
     * Creates the publication entity if missing, then lets it store the details and mark the end
     * as published.
     */
    public void setAndPutFinDePartiePubliee(Map<String, Integer> detailsPointsClassement,
                                            Map<String, Integer> detailsPOsGagnees) {
        if(this.publicationFinDePartie.getTarget() == null) {
            this.publicationFinDePartie.setTarget(new PublicationFinDePartie());
        }

        this.publicationFinDePartie.getTarget().setAndPutFinDePartiePubliee(
                detailsPointsClassement, detailsPOsGagnees);
    }

    public void supprimerDesBoxsToutesLesDonnesDeLaPartie() {
        supprimerDesBoxsToutesLesDonnesDeLaPartie(true);
    }

    /**
     * Removes the entities tied to this game: players with their objects, cells, obstacles with
     * their types, stop cells and the end cell, provoked moves, step results, phase, integrity,
     * publication, counter, dice settings and debug info. The StickyPartie row itself is not
     * removed here, and the in-memory relations keep their contents.
     */
    public void supprimerDesBoxsToutesLesDonnesDeLaPartie(boolean supprimerListeInteractions) {
        for(Joueur joueur: this.getListeJoueurs()) {
            joueur.supprimerTousLesObjetsDuJoueurEtDeLaBox();
            joueur.supprimerToutesLesNombreUtilObjetJoueurDuJoueurEtDeLaBox();
            // Each player's objects and object-use counters are removed before the player itself.
            Joueur.getBox().remove(joueur);
        }

        for (CaseCadeau caseCadeau : this.getListeCasesCadeaux()) {
            CaseCadeau.getBox().remove(caseCadeau);
        }

        for (CaseObstacle caseObstacle : this.getListeToutesLesCasesObstacles()) {
            if(caseObstacle.getTypeObstacle() != null)
                TypeObstacle.getBox().remove(caseObstacle.getTypeObstacle());
            CaseObstacle.getBox().remove(caseObstacle);
        }

        for (CaseSelectionnableInformations caseSelectionnableInformations : listeCasesArretPourCadeau) {
            CaseSelectionnableInformations.getBox().remove(caseSelectionnableInformations);
        }

        if (finDeplacementJoueur.getTarget() != null)
            CaseSelectionnableInformations.getBox().remove(finDeplacementJoueur.getTarget());

        for (DeplacementsProvoquesJoueur deplacementsProvoquesJoueur : listeDeplacementsProvoquesJoueurs) {
            deplacementsProvoquesJoueur.supprimerDesBoxTousLesDeplacementsProvoques();
        }

        if(futurResultatStepJeu.getTarget() != null)
            ResultatStepJeu.getBox().remove(futurResultatStepJeu.getTarget());
        if(resultatStepJeuPostPubNvJoueurActif.getTarget() != null)
            ResultatStepJeu.getBox().remove(resultatStepJeuPostPubNvJoueurActif.getTarget());
        if(svgDernierResultatStepJeuCalcule.getTarget() != null)
            ResultatStepJeu.getBox().remove(svgDernierResultatStepJeuCalcule.getTarget());
        if(phaseActionUtilitaire.getTarget() != null)
            PhaseActionUtilitaire.getBox().remove(phaseActionUtilitaire.getTarget());

        if(integriteSvgPartie.getTarget() != null)
            IntegriteSvgPartie.getBox().remove(integriteSvgPartie.getTargetId());
        if(publicationFinDePartie.getTarget() != null)
            PublicationFinDePartie.getBox().remove(publicationFinDePartie.getTarget());
        if(cptJoueurEnInteractionDistant.getTarget()!= null)
            CptNvJoueurEnInteractionDistant.getBox().remove(cptJoueurEnInteractionDistant.getTarget());

        if(parametrageDes.getTarget() != null)
            ParametrageDes.getBox().remove(parametrageDes.getTargetId());

        // Suppression des éléments rattachés à la partie par son id
        QueryBuilder<ResultatStepJeu> builderResultatStepJeu = ResultatStepJeu.getBox().query();
        // Catches results linked to this game only by stickyPartieId, including those stamped by
        // setFuturResultatStepJeu and setResultatStepJeuPostPubNvJoueurActif, even when no
        // relation still points to them.
        builderResultatStepJeu.equal(ResultatStepJeu_.stickyPartieId, this.id);
        builderResultatStepJeu.build().remove();

        QueryBuilder<CaseSelectionnableInformations> builderCaseSelectionnableInfos
                = CaseSelectionnableInformations.getBox().query();
        builderCaseSelectionnableInfos.equal(CaseSelectionnableInformations_.stickyPartieId, this.id);
        builderCaseSelectionnableInfos.build().remove();

        QueryBuilder<InfosContextuelles> builderInfosContextuelles = InfosContextuelles.getBox().query();
        builderInfosContextuelles.equal(InfosContextuelles_.stickyPartieId, this.id);
        builderInfosContextuelles.build().remove();

        QueryBuilder<IdentifiantLancerDes> builderIdentifiantLancerDes = IdentifiantLancerDes.getBox().query();
        builderIdentifiantLancerDes.equal(IdentifiantLancerDes_.stickyPartieId, this.id);
        builderIdentifiantLancerDes.build().remove();

        if (this.idDeplacementProvoqueEnAttenteDeKlaxon != 0L) {
            DeplacementProvoque.getBox().remove(this.idDeplacementProvoqueEnAttenteDeKlaxon);
        }

        if (onlineId != null) {
            QueryBuilder<CloudInteraction> builderCloudInteraction = CloudInteraction.getBox().query();
            // Interactions are matched on onlineId with a case-sensitive comparison.
            builderCloudInteraction.equal(CloudInteraction_.stickyPartieOnlineId, this.onlineId, QueryBuilder.StringOrder.CASE_SENSITIVE);
            if (supprimerListeInteractions) {
                builderCloudInteraction.build().remove();
            } else {
                // Les interactions sont conservées mais marquées comme non jouées.
                List<CloudInteraction> listeInteractions = builderCloudInteraction.build().find();
                for (CloudInteraction interaction : listeInteractions) {
                    interaction.resetaEteJouee();
                    CloudInteraction.getBox().put(interaction);
                }
            }
        }

        for (StickyPartieDebugInfo debugInfo : stickyPartieDebugInfos) {
            StickyPartieDebugInfo.getBox().remove(debugInfo);
        }
    }

    /**
     * For each sub-score type the member with the highest second value of the pair wins, the first
     * member met winning ties. A team with no members gets id -1 and Integer.MIN_VALUE for every
     * type.
     */
    @Deprecated
    ScoreEquipe getScoreEquipeDeprecated(long idEquipe) {
        ScoreEquipe scoreEquipe = new ScoreEquipe((int) idEquipe);

        List<Joueur> joueursEquipe = new ArrayList<>();
        int posDernierJoueurPremierTourDeJeu = 0;
        for (Joueur joueur: this.listeJoueurs) {
            if (joueur.getEquipe() == idEquipe) {
                joueursEquipe.add(joueur);
                if (joueur.getPositionPremierTourDeJeu() > posDernierJoueurPremierTourDeJeu) {
                    posDernierJoueurPremierTourDeJeu = joueur.getPositionPremierTourDeJeu();
                }
            }
        }
        scoreEquipe.setPosDernierJoueurPremierTourDeJeu(posDernierJoueurPremierTourDeJeu);

        for (SousScoreJoueur sousScoreJoueurType : SousScoreJoueur.values()) {
            int maxScoreSecond = Integer.MIN_VALUE;
            String maxScoreJoueurName = "";
            long maxScoreJoueurId = -1L;
            int maxScoreJoueurValue = 0;

            for (Joueur joueur: joueursEquipe) {
                Pair<Integer, Integer> sousScorePair = joueur.getSousScore(sousScoreJoueurType);
                if (sousScorePair.second > maxScoreSecond) {
                    maxScoreSecond = sousScorePair.second;
                    maxScoreJoueurId = joueur.getId();
                    maxScoreJoueurName = this.joueurDepuisId(maxScoreJoueurId).getNom();
                    maxScoreJoueurValue = sousScorePair.first;
                }
            }

            scoreEquipe.ajouterSousScore(sousScoreJoueurType, maxScoreJoueurId, maxScoreJoueurName, maxScoreJoueurValue, maxScoreSecond);
        }

        return scoreEquipe;
    }

    /**
     * Same computation as getScoreEquipeDeprecated for the team of the given player; the player
     * must exist, since its team is read directly.
     */
    @Deprecated
    ScoreEquipe getScoreEquipeDepuisJoueurDeprecated(long idJoueur) {
        int idEquipe = this.joueurDepuisId(idJoueur).getEquipe();
        ScoreEquipe scoreEquipe = new ScoreEquipe(idEquipe);

        List<Joueur> joueursEquipe = new ArrayList<>();
        int posDernierJoueurPremierTourDeJeu = 0;
        for (Joueur joueur: this.listeJoueurs) {
            if (joueur.getEquipe() == idEquipe) {
                joueursEquipe.add(joueur);
                if (joueur.getPositionPremierTourDeJeu() > posDernierJoueurPremierTourDeJeu) {
                    posDernierJoueurPremierTourDeJeu = joueur.getPositionPremierTourDeJeu();
                }
            }
        }

        scoreEquipe.setPosDernierJoueurPremierTourDeJeu(posDernierJoueurPremierTourDeJeu);

        for (SousScoreJoueur sousScoreJoueurType : SousScoreJoueur.values()) {
            int maxScoreSecond = Integer.MIN_VALUE;
            String maxScoreJoueurName = "";
            long maxScoreJoueurId = -1L;
            int maxScoreJoueurValue = 0;

            for (Joueur joueur: joueursEquipe) {
                Pair<Integer, Integer> sousScorePair = joueur.getSousScore(sousScoreJoueurType);
                if (sousScorePair.second > maxScoreSecond) {
                    maxScoreSecond = sousScorePair.second;
                    maxScoreJoueurId = joueur.getId();
                    maxScoreJoueurName = this.joueurDepuisId(maxScoreJoueurId).getNom();
                    maxScoreJoueurValue = sousScorePair.first;
                }
            }

            scoreEquipe.ajouterSousScore(sousScoreJoueurType, maxScoreJoueurId, maxScoreJoueurName, maxScoreJoueurValue, maxScoreSecond);
        }

        return scoreEquipe;
    }

    /**
     * Throws outside team games; returns one score per team, best first.
     */
    public List<AbstractScoreEquipe> getListeScoresEquipesOrdonnee() {
        if (!this.partieEnEquipe) {
            throw new RuntimeException("StickyPartie::getListeScoresEquipesOrdonnee() pour une partie n'étant pas en équipe ("+onlineId+")");
        }

        List<AbstractScoreEquipe> listeScoresEquipe = new ArrayList<>();
        List<Integer> equipesDejaAjoutees = new ArrayList<>();

        for (Joueur joueur: listeJoueurs) {
            int equipe = joueur.getEquipe();
            if (!equipesDejaAjoutees.contains(equipe)) {
                AbstractScoreEquipe scoreEquipe = getScoreEquipeDepuisJoueur(joueur.getId());
                listeScoresEquipe.add(scoreEquipe);
                equipesDejaAjoutees.add(equipe);
            }
        }

        Collections.sort(listeScoresEquipe);
        Collections.reverse(listeScoresEquipe);

        return listeScoresEquipe;
    }

    // ***** INFOS DE DEBUG ******

    public boolean hasDebugInfo() {
        // True as soon as one non-null element is found; an empty relation gives false.
        boolean auMoinsUneInfo = false;
        for (int i = 0; i < stickyPartieDebugInfos.size(); i++) {
            if (stickyPartieDebugInfos.get(i) != null) {
                auMoinsUneInfo = true;
                break;
            }
        }
        return auMoinsUneInfo;
    }

    /**
     * Keys are "spdi_" followed by the position in the relation, so spdi_0 is the oldest entry
     * kept; an entry whose put throws is skipped after its stack trace is printed.
     */
    public String getJSONDebugInfo() {
        JSONObject jsonDebugInfos = new JSONObject();
        for (int i = 0; i < stickyPartieDebugInfos.size(); i++) {
            StickyPartieDebugInfo debugInfo = stickyPartieDebugInfos.get(i);
            if (debugInfo != null) {
                try {
                    jsonDebugInfos.put("spdi_" + i, debugInfo.infosJSON);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonDebugInfos.toString();
    }

    /**
     * Trimming runs before the add, so the relation ends with at most NB_INFOS_DEBUG_MAX + 1
     * entries: at 302 two are removed, leaving 300, and the new one makes 301. Each dropped
     * entry's id and linked result id, -1 when it has none, are queued for deletion.
     */
    void addDebugInfos(ResultatStepJeu resultatStepJeu) {
        // On ne conserve que les NB_INFOS_DEBUG_MAX dernières infos de debug
        for (int taille = stickyPartieDebugInfos.size(); taille > NB_INFOS_DEBUG_MAX; taille--) {
            StickyPartieDebugInfo ancienneInfo = stickyPartieDebugInfos.remove(0);
            ResultatStepJeu resultatAssocie = ancienneInfo.resultatStepJeu.getTarget();
            long idAncienneInfo = ancienneInfo.id;
            DonneesASauvegarder.getInstance().ajouterIdStickyPartieDebugInfoASupprimer(idAncienneInfo,
                    resultatAssocie != null ? resultatAssocie.getId() : -1L);
        }
        // If building the snapshot throws JSONException nothing is added, and the trimming above
        // still stands.
        try {
            StickyPartieDebugInfo nouvelleInfo = new StickyPartieDebugInfo(this, resultatStepJeu,
                    DonneesASauvegarder.getInstance().getCloudInteraction());
            stickyPartieDebugInfos.add(nouvelleInfo);
            StickyApp.log(LOG_TAG, "StickyMoteur - ",
                    "Nouvelles infos de debug (size : " + stickyPartieDebugInfos.size() + ") : " + nouvelleInfo, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
