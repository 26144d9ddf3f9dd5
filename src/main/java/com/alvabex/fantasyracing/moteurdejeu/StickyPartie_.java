/*
 * Describes the StickyPartie entity to the ObjectBox runtime, in the same way ResultatStepJeu_
 * does for its entity. It holds a Property for each stored column, RelationInfo objects for the
 * rows it points at or that point back at it, and the getters used to reach the id and the
 * relation holders. Nine to-one relations and six backlink lists connect it to other entities,
 * three of the to-ones leading to ResultatStepJeu. Static initialisation builds __INSTANCE before
 * the properties and relations that take it. Reading another entity's __INSTANCE here runs that
 * class's static initialisation first if it has not run yet.
 */
package com.alvabex.fantasyracing.moteurdejeu;

import com.alvabex.fantasyracing.interfacesMoteurs.des.ParametrageDes;
import com.alvabex.fantasyracing.interfacesMoteurs.des.ParametrageDes_;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseCadeau;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseCadeau_;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseObstacle;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseObstacle_;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations_;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur_;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.convertes.ListLongConverter;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu_;
import com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques.DeplacementsProvoquesJoueur;
import com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques.DeplacementsProvoquesJoueur_;
import com.alvabex.fantasyracing.moteurdejeu.utils.CptNvJoueurEnInteractionDistant;
import com.alvabex.fantasyracing.moteurdejeu.utils.CptNvJoueurEnInteractionDistant_;
import com.alvabex.fantasyracing.moteurdejeu.utils.IntegriteSvgPartie;
import com.alvabex.fantasyracing.moteurdejeu.utils.IntegriteSvgPartie_;
import com.alvabex.fantasyracing.moteurdejeu.utils.PhaseActionUtilitaire;
import com.alvabex.fantasyracing.moteurdejeu.utils.PhaseActionUtilitaire_;
import com.alvabex.fantasyracing.moteurdejeu.utils.PublicationFinDePartie;
import com.alvabex.fantasyracing.moteurdejeu.utils.PublicationFinDePartie_;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

import java.util.List;

/**
 * Properties for entity "StickyPartie", for queries and relations.
 * The entity id and the property ids match MyObjectBox; the position in __ALL_PROPERTIES
 * follows the model order.
 */
public final class StickyPartie_ implements EntityInfo<StickyPartie> {

    /**
     * Returned by getDbName; it holds the same string as __ENTITY_NAME.
     */
    public static final String __DB_NAME = "StickyPartie";

    public static final int __ENTITY_ID = 14;

    public static final String __ENTITY_NAME = "StickyPartie";

    public static final Class<StickyPartie> __ENTITY_CLASS = StickyPartie.class;

    /**
     * The cursor built by this factory reads and writes StickyPartie rows; getCursorFactory hands
     * it to the store.
     */
    public static final CursorFactory<StickyPartie> __CURSOR_FACTORY = new StickyPartieCursor.Factory();

    static final StickyPartieIdGetter __ID_GETTER = new StickyPartieIdGetter();

    // Created before the properties and relations, which pass it to their constructors.
    public static final StickyPartie_ __INSTANCE = new StickyPartie_();

    /**
     * Ordinal 0 and property id 1, flagged as the id. __ID_PROPERTY is this same object, and
     * StickyPartieIdGetter reads the matching field.
     */
    public static final Property<StickyPartie> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public static final Property<StickyPartie> onlineId = new Property<>(__INSTANCE, 1, 2, String.class, "onlineId");

    /**
     * Ordinal 2 but property id 43. Ordinals follow the position in __ALL_PROPERTIES while ids
     * stay fixed, so a column inserted earlier in the list shifts the ordinals after it but not
     * their ids.
     */
    public static final Property<StickyPartie> nomPartie = new Property<>(__INSTANCE, 2, 43, String.class, "nomPartie");

    public static final Property<StickyPartie> nbToursDeJeu = new Property<>(__INSTANCE, 3, 3, int.class, "nbToursDeJeu");

    /**
     * A list of longs held in one String column through ListLongConverter, the same converter used
     * by ordreDeJeu, listeIdsJoueursDeplaces and listeIdsJoueursEnAttenteChoc.
     */
    public static final Property<StickyPartie> toursRepopObjets = new Property<>(__INSTANCE, 4, 26, String.class, "toursRepopObjets", false, "toursRepopObjets", ListLongConverter.class, List.class);

    public static final Property<StickyPartie> numeroTourCourant = new Property<>(__INSTANCE, 5, 4, int.class, "numeroTourCourant");

    /**
     * SequencementSteps.StepsTourDeJeu stored as an int through its nested converter; the Java
     * value exists only after conversion on read.
     */
    public static final Property<StickyPartie> stepJeuCourant = new Property<>(__INSTANCE, 6, 5, int.class, "stepJeuCourant", false, "stepJeuCourant", SequencementSteps.StepsTourDeJeuConverter.class, SequencementSteps.StepsTourDeJeu.class);

    public static final Property<StickyPartie> numeroJoueurCourant = new Property<>(__INSTANCE, 7, 6, int.class, "numeroJoueurCourant");

    public static final Property<StickyPartie> nbLignes = new Property<>(__INSTANCE, 8, 7, int.class, "nbLignes");

    /**
     * The order of the ids lives only in the element order inside the encoded String. As a plain
     * column, the store does not resolve these ids to rows.
     */
    public static final Property<StickyPartie> ordreDeJeu = new Property<>(__INSTANCE, 9, 8, String.class, "ordreDeJeu", false, "ordreDeJeu", ListLongConverter.class, List.class);

    public static final Property<StickyPartie> listeIdsJoueursDeplaces = new Property<>(__INSTANCE, 10, 9, String.class, "listeIdsJoueursDeplaces", false, "listeIdsJoueursDeplaces", ListLongConverter.class, List.class);

    /**
     * An SPoint kept in one int column through SPoint.SPointConverter.
     */
    public static final Property<StickyPartie> origineDeplacementJoueur = new Property<>(__INSTANCE, 11, 10, int.class, "origineDeplacementJoueur", false, "origineDeplacementJoueur", SPoint.SPointConverter.class, SPoint.class);

    /**
     * This column has no virtual flag, unlike the relation id columns at the end, yet the to-one
     * finDeplacementJoueur below uses it as its target id column. A value of 0 there means no
     * CaseSelectionnableInformations is linked.
     */
    public static final Property<StickyPartie> finDeplacementJoueurId = new Property<>(__INSTANCE, 12, 11, long.class, "finDeplacementJoueurId");

    /**
     * This long and the next two are plain columns bound to no RelationInfo, so the store does not
     * resolve them to rows.
     */
    public static final Property<StickyPartie> idJoueurEnCoursDeResolutionDAction = new Property<>(__INSTANCE, 13, 12, long.class, "idJoueurEnCoursDeResolutionDAction");

    public static final Property<StickyPartie> idJoueurAttaque = new Property<>(__INSTANCE, 14, 13, long.class, "idJoueurAttaque");

    public static final Property<StickyPartie> idJoueurEnDeplacement = new Property<>(__INSTANCE, 15, 15, long.class, "idJoueurEnDeplacement");

    /**
     * Stored as an int through StickyMoteur.RaisonAttenteRetourMoteurGraphiqueConverter.
     */
    public static final Property<StickyPartie> raisonAttenteRetourMoteurGraphique = new Property<>(__INSTANCE, 16, 16, int.class, "raisonAttenteRetourMoteurGraphique", false, "raisonAttenteRetourMoteurGraphique", StickyMoteur.RaisonAttenteRetourMoteurGraphiqueConverter.class, StickyMoteur.RaisonAttenteRetourMoteurGraphique.class);

    public static final Property<StickyPartie> typeFinDeDeplacementEnCours = new Property<>(__INSTANCE, 17, 17, int.class, "typeFinDeDeplacementEnCours", false, "typeFinDeDeplacementEnCours", StickyMoteur.RaisonAttenteRetourMoteurGraphiqueConverter.class, StickyMoteur.RaisonAttenteRetourMoteurGraphique.class);

    public static final Property<StickyPartie> indexJoueurActif = new Property<>(__INSTANCE, 18, 18, int.class, "indexJoueurActif");

    public static final Property<StickyPartie> chocEnAttenteDeKlaxonEstUnGrosChoc = new Property<>(__INSTANCE, 19, 19, boolean.class, "chocEnAttenteDeKlaxonEstUnGrosChoc");

    /**
     * A plain long, not a relation, so the store does not tie it to any row of
     * listeDeplacementsProvoquesJoueurs.
     */
    public static final Property<StickyPartie> idDeplacementProvoqueEnAttenteDeKlaxon = new Property<>(__INSTANCE, 20, 35, long.class, "idDeplacementProvoqueEnAttenteDeKlaxon");

    /**
     * Objet.TypeObjet stored as an int through Objet.TypeObjetConverter, the same converter
     * ResultatStepJeu_ uses.
     */
    public static final Property<StickyPartie> objetEnCoursDUtilisationParJoueur = new Property<>(__INSTANCE, 21, 20, int.class, "objetEnCoursDUtilisationParJoueur", false, "objetEnCoursDUtilisationParJoueur", Objet.TypeObjetConverter.class, Objet.TypeObjet.class);

    /**
     * Reuses ResultatStepJeu.ListSPointPropertyConverter, so this column shares the String format
     * of the ResultatStepJeu columns built on that converter.
     */
    public static final Property<StickyPartie> cheminPourObjetEnCoursDUtilisation = new Property<>(__INSTANCE, 22, 27, String.class, "cheminPourObjetEnCoursDUtilisation", false, "cheminPourObjetEnCoursDUtilisation", ResultatStepJeu.ListSPointPropertyConverter.class, List.class);

    public static final Property<StickyPartie> porteeMaximaleObjetEnCoursDUtilisation = new Property<>(__INSTANCE, 23, 28, int.class, "porteeMaximaleObjetEnCoursDUtilisation");

    public static final Property<StickyPartie> partieEsTerminee = new Property<>(__INSTANCE, 24, 21, boolean.class, "partieEsTerminee");

    public static final Property<StickyPartie> partieEstClose = new Property<>(__INSTANCE, 25, 32, boolean.class, "partieEstClose");

    public static final Property<StickyPartie> publicationDesResultatsEnCours = new Property<>(__INSTANCE, 26, 33, boolean.class, "publicationDesResultatsEnCours");

    public static final Property<StickyPartie> moteurVersion = new Property<>(__INSTANCE, 27, 29, int.class, "moteurVersion");

    public static final Property<StickyPartie> bonusMalusObjetsActives = new Property<>(__INSTANCE, 28, 30, boolean.class, "bonusMalusObjetsActives");

    /**
     * StickyMoteur.AttenteRetourServeur stored as an int through its converter.
     */
    public static final Property<StickyPartie> attenteServeurCourante = new Property<>(__INSTANCE, 29, 36, int.class, "attenteServeurCourante", false, "attenteServeurCourante", StickyMoteur.AttenteRetourServeurConverter.class, StickyMoteur.AttenteRetourServeur.class);

    public static final Property<StickyPartie> cptNvJoueurEnInteraction = new Property<>(__INSTANCE, 30, 37, int.class, "cptNvJoueurEnInteraction");

    public static final Property<StickyPartie> idJoueurEnInteraction = new Property<>(__INSTANCE, 31, 38, long.class, "idJoueurEnInteraction");

    public static final Property<StickyPartie> idJoueurVictimeVol = new Property<>(__INSTANCE, 32, 51, long.class, "idJoueurVictimeVol");

    public static final Property<StickyPartie> versionForceReset = new Property<>(__INSTANCE, 33, 47, int.class, "versionForceReset");

    public static final Property<StickyPartie> jouerDepProvoquesPourAdversaires = new Property<>(__INSTANCE, 34, 49, boolean.class, "jouerDepProvoquesPourAdversaires");

    public static final Property<StickyPartie> dateFinDePartie = new Property<>(__INSTANCE, 35, 50, long.class, "dateFinDePartie");

    public static final Property<StickyPartie> partieEnEquipe = new Property<>(__INSTANCE, 36, 52, boolean.class, "partieEnEquipe");

    public static final Property<StickyPartie> partieEnUnContreUn = new Property<>(__INSTANCE, 37, 54, boolean.class, "partieEnUnContreUn");

    public static final Property<StickyPartie> listeIdsJoueursEnAttenteChoc = new Property<>(__INSTANCE, 38, 55, String.class, "listeIdsJoueursEnAttenteChoc", false, "listeIdsJoueursEnAttenteChoc", ListLongConverter.class, List.class);

    /**
     * The virtual id column of futurResultatStepJeu, marked by the trailing true. It and the next
     * two each hold their own ResultatStepJeu id, so one StickyPartie row can point at three
     * different rows, or at the same row more than once.
     */
    public static final Property<StickyPartie> futurResultatStepJeuId = new Property<>(__INSTANCE, 39, 23, long.class, "futurResultatStepJeuId", true);

    public static final Property<StickyPartie> resultatStepJeuPostPubNvJoueurActifId = new Property<>(__INSTANCE, 40, 41, long.class, "resultatStepJeuPostPubNvJoueurActifId", true);

    public static final Property<StickyPartie> svgDernierResultatStepJeuCalculeId = new Property<>(__INSTANCE, 41, 24, long.class, "svgDernierResultatStepJeuCalculeId", true);

    /**
     * The remaining virtual id columns each back one to-one relation below, with 0 meaning no
     * target.
     */
    public static final Property<StickyPartie> phaseActionUtilitaireId = new Property<>(__INSTANCE, 42, 25, long.class, "phaseActionUtilitaireId", true);

    public static final Property<StickyPartie> integriteSvgPartieId = new Property<>(__INSTANCE, 43, 44, long.class, "integriteSvgPartieId", true);

    public static final Property<StickyPartie> publicationFinDePartieId = new Property<>(__INSTANCE, 44, 34, long.class, "publicationFinDePartieId", true);

    public static final Property<StickyPartie> cptJoueurEnInteractionDistantId = new Property<>(__INSTANCE, 45, 48, long.class, "cptJoueurEnInteractionDistantId", true);

    public static final Property<StickyPartie> parametrageDesId = new Property<>(__INSTANCE, 46, 40, long.class, "parametrageDesId", true);

    /**
     * Every property sits at the index equal to its ordinal, 0 for id through 46 for
     * parametrageDesId. getAllProperties returns this array, so an entry out of place breaks the
     * match with its ordinal.
     */
    @SuppressWarnings("unchecked")
    public static final Property<StickyPartie>[] __ALL_PROPERTIES = new Property[]{
            id,
            onlineId,
            nomPartie,
            nbToursDeJeu,
            toursRepopObjets,
            numeroTourCourant,
            stepJeuCourant,
            numeroJoueurCourant,
            nbLignes,
            ordreDeJeu,
            listeIdsJoueursDeplaces,
            origineDeplacementJoueur,
            finDeplacementJoueurId,
            idJoueurEnCoursDeResolutionDAction,
            idJoueurAttaque,
            idJoueurEnDeplacement,
            raisonAttenteRetourMoteurGraphique,
            typeFinDeDeplacementEnCours,
            indexJoueurActif,
            chocEnAttenteDeKlaxonEstUnGrosChoc,
            idDeplacementProvoqueEnAttenteDeKlaxon,
            objetEnCoursDUtilisationParJoueur,
            cheminPourObjetEnCoursDUtilisation,
            porteeMaximaleObjetEnCoursDUtilisation,
            partieEsTerminee,
            partieEstClose,
            publicationDesResultatsEnCours,
            moteurVersion,
            bonusMalusObjetsActives,
            attenteServeurCourante,
            cptNvJoueurEnInteraction,
            idJoueurEnInteraction,
            idJoueurVictimeVol,
            versionForceReset,
            jouerDepProvoquesPourAdversaires,
            dateFinDePartie,
            partieEnEquipe,
            partieEnUnContreUn,
            listeIdsJoueursEnAttenteChoc,
            futurResultatStepJeuId,
            resultatStepJeuPostPubNvJoueurActifId,
            svgDernierResultatStepJeuCalculeId,
            phaseActionUtilitaireId,
            integriteSvgPartieId,
            publicationFinDePartieId,
            cptJoueurEnInteractionDistantId,
            parametrageDesId
    };

    /**
     * Same object as id, returned by getIdProperty.
     */
    public static final Property<StickyPartie> __ID_PROPERTY = id;

    /** To-one relation "finDeplacementJoueur" to {@link CaseSelectionnableInformations}, held in finDeplacementJoueurId. */
    public static final RelationInfo<StickyPartie, CaseSelectionnableInformations> finDeplacementJoueur = new RelationInfo<>(__INSTANCE, CaseSelectionnableInformations_.__INSTANCE, finDeplacementJoueurId, new ToOneGetter<StickyPartie>() {
        @Override
        public ToOne<CaseSelectionnableInformations> getToOne(StickyPartie entity) {
            // Reads the StickyPartie field directly, so package access is enough. The store uses
            // it to load or set the row whose id sits in finDeplacementJoueurId.
            return entity.finDeplacementJoueur;
        }
    });

    /** To-one relation "futurResultatStepJeu" to {@link ResultatStepJeu}, held in futurResultatStepJeuId. */
    public static final RelationInfo<StickyPartie, ResultatStepJeu> futurResultatStepJeu = new RelationInfo<>(__INSTANCE, ResultatStepJeu_.__INSTANCE, futurResultatStepJeuId, new ToOneGetter<StickyPartie>() {
        // The RelationInfo this getter belongs to reads ResultatStepJeu_.__INSTANCE, which runs
        // ResultatStepJeu_'s static initialisation first if it has not run yet.
        @Override
        public ToOne<ResultatStepJeu> getToOne(StickyPartie entity) {
            return entity.futurResultatStepJeu;
        }
    });

    /** To-one relation "resultatStepJeuPostPubNvJoueurActif" to {@link ResultatStepJeu}, held in resultatStepJeuPostPubNvJoueurActifId. */
    public static final RelationInfo<StickyPartie, ResultatStepJeu> resultatStepJeuPostPubNvJoueurActif = new RelationInfo<>(__INSTANCE, ResultatStepJeu_.__INSTANCE, resultatStepJeuPostPubNvJoueurActifId, new ToOneGetter<StickyPartie>() {
        @Override
        public ToOne<ResultatStepJeu> getToOne(StickyPartie entity) {
            // A second, separate link to ResultatStepJeu with its own id column; setting it leaves
            // futurResultatStepJeu as it was.
            return entity.resultatStepJeuPostPubNvJoueurActif;
        }
    });

    /** To-one relation "svgDernierResultatStepJeuCalcule" to {@link ResultatStepJeu}, held in svgDernierResultatStepJeuCalculeId. */
    public static final RelationInfo<StickyPartie, ResultatStepJeu> svgDernierResultatStepJeuCalcule = new RelationInfo<>(__INSTANCE, ResultatStepJeu_.__INSTANCE, svgDernierResultatStepJeuCalculeId, new ToOneGetter<StickyPartie>() {
        @Override
        public ToOne<ResultatStepJeu> getToOne(StickyPartie entity) {
            // A third link to ResultatStepJeu, backed by svgDernierResultatStepJeuCalculeId.
            return entity.svgDernierResultatStepJeuCalcule;
        }
    });

    /** To-one relation "phaseActionUtilitaire" to {@link PhaseActionUtilitaire}, held in phaseActionUtilitaireId. */
    public static final RelationInfo<StickyPartie, PhaseActionUtilitaire> phaseActionUtilitaire = new RelationInfo<>(__INSTANCE, PhaseActionUtilitaire_.__INSTANCE, phaseActionUtilitaireId, new ToOneGetter<StickyPartie>() {
        @Override
        public ToOne<PhaseActionUtilitaire> getToOne(StickyPartie entity) {
            // PhaseActionUtilitaire lives in another package, but the field read here belongs to
            // StickyPartie, so package access is enough.
            return entity.phaseActionUtilitaire;
        }
    });

    /** To-one relation "integriteSvgPartie" to {@link IntegriteSvgPartie}, held in integriteSvgPartieId. */
    public static final RelationInfo<StickyPartie, IntegriteSvgPartie> integriteSvgPartie = new RelationInfo<>(__INSTANCE, IntegriteSvgPartie_.__INSTANCE, integriteSvgPartieId, new ToOneGetter<StickyPartie>() {
        @Override
        public ToOne<IntegriteSvgPartie> getToOne(StickyPartie entity) {
            return entity.integriteSvgPartie;
        }
    });

    /** To-one relation "publicationFinDePartie" to {@link PublicationFinDePartie}, held in publicationFinDePartieId. */
    public static final RelationInfo<StickyPartie, PublicationFinDePartie> publicationFinDePartie = new RelationInfo<>(__INSTANCE, PublicationFinDePartie_.__INSTANCE, publicationFinDePartieId, new ToOneGetter<StickyPartie>() {
        @Override
        public ToOne<PublicationFinDePartie> getToOne(StickyPartie entity) {
            return entity.publicationFinDePartie;
        }
    });

    /** To-one relation "cptJoueurEnInteractionDistant" to {@link CptNvJoueurEnInteractionDistant}, held in cptJoueurEnInteractionDistantId. */
    public static final RelationInfo<StickyPartie, CptNvJoueurEnInteractionDistant> cptJoueurEnInteractionDistant = new RelationInfo<>(__INSTANCE, CptNvJoueurEnInteractionDistant_.__INSTANCE, cptJoueurEnInteractionDistantId, new ToOneGetter<StickyPartie>() {
        @Override
        public ToOne<CptNvJoueurEnInteractionDistant> getToOne(StickyPartie entity) {
            return entity.cptJoueurEnInteractionDistant;
        }
    });

    /** To-one relation "parametrageDes" to {@link ParametrageDes}, held in parametrageDesId. */
    public static final RelationInfo<StickyPartie, ParametrageDes> parametrageDes = new RelationInfo<>(__INSTANCE, ParametrageDes_.__INSTANCE, parametrageDesId, new ToOneGetter<StickyPartie>() {
        @Override
        public ToOne<ParametrageDes> getToOne(StickyPartie entity) {
            return entity.parametrageDes;
        }
    });

    /** To-many relation "stickyPartieDebugInfos": the StickyPartieDebugInfo rows whose stickyPartieId points at this one. */
    public static final RelationInfo<StickyPartie, StickyPartieDebugInfo> stickyPartieDebugInfos = new RelationInfo<>(__INSTANCE, StickyPartieDebugInfo_.__INSTANCE, new ToManyGetter<StickyPartie>() {
        @Override
        public List<StickyPartieDebugInfo> getToMany(StickyPartie entity) {
            // The store fills this list from the StickyPartieDebugInfo rows whose stickyPartieId
            // equals this row's id; StickyPartie has no column for it.
            return entity.stickyPartieDebugInfos;
        }
    }, StickyPartieDebugInfo_.stickyPartieId, new ToOneGetter<StickyPartieDebugInfo>() {
        @Override
        public ToOne<StickyPartie> getToOne(StickyPartieDebugInfo entity) {
            // StickyPartieDebugInfo is in this package, so its stickyPartie field needs only
            // package access. Setting that ToOne is what adds a row to the list above.
            return entity.stickyPartie;
        }
    });

    /** To-many relation "listeDeplacementsProvoquesJoueurs": the DeplacementsProvoquesJoueur rows whose stickyPartieId points at this one. */
    public static final RelationInfo<StickyPartie, DeplacementsProvoquesJoueur> listeDeplacementsProvoquesJoueurs = new RelationInfo<>(__INSTANCE, DeplacementsProvoquesJoueur_.__INSTANCE, new ToManyGetter<StickyPartie>() {
        @Override
        public List<DeplacementsProvoquesJoueur> getToMany(StickyPartie entity) {
            return entity.listeDeplacementsProvoquesJoueurs;
        }
    }, DeplacementsProvoquesJoueur_.stickyPartieId, new ToOneGetter<DeplacementsProvoquesJoueur>() {
        @Override
        public ToOne<StickyPartie> getToOne(DeplacementsProvoquesJoueur entity) {
            // DeplacementsProvoquesJoueur is in another package, so its stickyPartie field must be
            // public for this getter to read it. That ToOne is what links a row into
            // listeDeplacementsProvoquesJoueurs.
            return entity.stickyPartie;
        }
    });

    /** To-many relation "listeCasesArretPourCadeau": the CaseSelectionnableInformations rows whose stickyPartie_CaseArretPourCadeauRelationId points at this one. */
    public static final RelationInfo<StickyPartie, CaseSelectionnableInformations> listeCasesArretPourCadeau = new RelationInfo<>(__INSTANCE, CaseSelectionnableInformations_.__INSTANCE, new ToManyGetter<StickyPartie>() {
        @Override
        public List<CaseSelectionnableInformations> getToMany(StickyPartie entity) {
            return entity.listeCasesArretPourCadeau;
        }
    }, CaseSelectionnableInformations_.stickyPartie_CaseArretPourCadeauRelationId, new ToOneGetter<CaseSelectionnableInformations>() {
        @Override
        public ToOne<StickyPartie> getToOne(CaseSelectionnableInformations entity) {
            // CaseSelectionnableInformations links here through
            // stickyPartie_CaseArretPourCadeauRelationId. That field is separate from the
            // resultatStepJeuId used by ResultatStepJeu_.demanderSelectionCases, so one row can
            // sit in a list of each kind at once. The field must be public, since it is read from
            // another package.
            return entity.stickyPartie_CaseArretPourCadeauRelation;
        }
    });

    /** To-many relation "listeJoueurs": the Joueur rows whose stickyPartieId points at this one. */
    public static final RelationInfo<StickyPartie, Joueur> listeJoueurs = new RelationInfo<>(__INSTANCE, Joueur_.__INSTANCE, new ToManyGetter<StickyPartie>() {
        @Override
        public List<Joueur> getToMany(StickyPartie entity) {
            return entity.listeJoueurs;
        }
    }, Joueur_.stickyPartieId, new ToOneGetter<Joueur>() {
        @Override
        public ToOne<StickyPartie> getToOne(Joueur entity) {
            // Joueur is in another package, so its stickyPartie field must be public. The list
            // holds the Joueur rows whose stickyPartieId equals this row's id, and a Joueur moves
            // between lists only through that ToOne.
            return entity.stickyPartie;
        }
    });

    /** To-many relation "listeCasesObstacles": the CaseObstacle rows whose stickyPartieId points at this one. */
    public static final RelationInfo<StickyPartie, CaseObstacle> listeCasesObstacles = new RelationInfo<>(__INSTANCE, CaseObstacle_.__INSTANCE, new ToManyGetter<StickyPartie>() {
        @Override
        public List<CaseObstacle> getToMany(StickyPartie entity) {
            return entity.listeCasesObstacles;
        }
    }, CaseObstacle_.stickyPartieId, new ToOneGetter<CaseObstacle>() {
        @Override
        public ToOne<StickyPartie> getToOne(CaseObstacle entity) {
            // CaseObstacle is in another package too, so its stickyPartie field must be public for
            // this read.
            return entity.stickyPartie;
        }
    });

    /** To-many relation "listeCasesCadeaux": the CaseCadeau rows whose stickyPartieId points at this one. */
    public static final RelationInfo<StickyPartie, CaseCadeau> listeCasesCadeaux = new RelationInfo<>(__INSTANCE, CaseCadeau_.__INSTANCE, new ToManyGetter<StickyPartie>() {
        @Override
        public List<CaseCadeau> getToMany(StickyPartie entity) {
            return entity.listeCasesCadeaux;
        }
    }, CaseCadeau_.stickyPartieId, new ToOneGetter<CaseCadeau>() {
        @Override
        public ToOne<StickyPartie> getToOne(CaseCadeau entity) {
            // CaseCadeau is also the target of the standalone listeCadeauxAAjouterAuSol in
            // ResultatStepJeu_. That link is stored apart from this stickyPartieId, so changing
            // one leaves the other as it was.
            return entity.stickyPartie;
        }
    });

    /**
     * The EntityInfo methods below each return one static constant, so every instance gives the
     * same answer.
     */
    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<StickyPartie> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<StickyPartie>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<StickyPartie> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<StickyPartie> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<StickyPartie> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    static final class StickyPartieIdGetter implements IdGetter<StickyPartie> {
        @Override
        public long getId(StickyPartie object) {
            // Reads the id field directly, so package access is enough. A value of 0 means the row
            // has not been put yet.
            return object.id;
        }
    }
}
