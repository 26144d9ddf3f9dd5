/*
 * Describes the ResultatStepJeu entity to the ObjectBox runtime. It holds one Property per stored
 * column, one RelationInfo per relation, and the getters through which the store reads the id and
 * the relation holders of an instance. Static initialisation runs from top to bottom. So
 * __INSTANCE is built first, then each Property and RelationInfo that takes it, then
 * __ALL_PROPERTIES, which lists them by ordinal. Columns whose Java type is not a plain value name
 * a nested converter, so the stored type and the field type differ. The EntityInfo methods at the
 * end only hand back these static constants.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu;

import androidx.core.util.Pair;
import com.alvabex.fantasyracing.interfacesMoteurs.chocs.IndicationsChocOuRaccourci;
import com.alvabex.fantasyracing.interfacesMoteurs.chocs.TypeAnimationChoc;
import com.alvabex.fantasyracing.interfacesMoteurs.des.IdentifiantLancerDes;
import com.alvabex.fantasyracing.interfacesMoteurs.des.IdentifiantLancerDes_;
import com.alvabex.fantasyracing.interfacesMoteurs.des.ModificateurDes;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseCadeau;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseCadeau_;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations_;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.InfosAjoutObjetAuSol;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur_;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles_;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.convertes.ListLongConverter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

import java.util.HashMap;
import java.util.List;

/**
 * Properties for entity "ResultatStepJeu", for queries and relations.
 * The entity id and the property ids match MyObjectBox; the position in __ALL_PROPERTIES
 * follows the model order.
 */
public final class ResultatStepJeu_ implements EntityInfo<ResultatStepJeu> {

    /**
     * Returned by getDbName; it holds the same string as __ENTITY_NAME, which getEntityName
     * returns.
     */
    public static final String __DB_NAME = "ResultatStepJeu";

    public static final int __ENTITY_ID = 11;

    public static final String __ENTITY_NAME = "ResultatStepJeu";

    public static final Class<ResultatStepJeu> __ENTITY_CLASS = ResultatStepJeu.class;

    /**
     * Passed to the store through getCursorFactory; the cursor it creates reads and writes rows of
     * this entity.
     */
    public static final CursorFactory<ResultatStepJeu> __CURSOR_FACTORY = new ResultatStepJeuCursor.Factory();

    /**
     * It holds no state, so building it before __INSTANCE is harmless; getIdGetter returns it.
     */
    static final ResultatStepJeuIdGetter __ID_GETTER = new ResultatStepJeuIdGetter();

    // Created before the properties and relations, which pass it to their constructors.
    public static final ResultatStepJeu_ __INSTANCE = new ResultatStepJeu_();

    /**
     * The arguments after __INSTANCE are, in order: the ordinal, which is this property's index in
     * __ALL_PROPERTIES; the property id; the field type and name; the id flag; and the column
     * name. __ID_PROPERTY points at this same object.
     */
    public static final Property<ResultatStepJeu> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * A plain long column with no converter, so the field and the stored value have the same type.
     * It can serve in query conditions, for example to select the rows that carry a given
     * stickyPartieId.
     */
    public static final Property<ResultatStepJeu> stickyPartieId = new Property<>(__INSTANCE, 1, 2, long.class, "stickyPartieId");

    /**
     * A converted column. The fifth argument, String, is the stored type, and the last two give
     * ResultatStepJeu.InfosALogguerConverter and the field type, List. Only the raw List class is
     * recorded, so the element type rests on the converter.
     */
    public static final Property<ResultatStepJeu> infosALogguer = new Property<>(__INSTANCE, 2, 3, String.class, "infosALogguer", false, "infosALogguer", ResultatStepJeu.InfosALogguerConverter.class, List.class);

    public static final Property<ResultatStepJeu> deplacerSticky = new Property<>(__INSTANCE, 3, 4, String.class, "deplacerSticky", false, "deplacerSticky", ResultatStepJeu.InformationsDeplacementStickyConverter.class, ResultatStepJeu.InformationsDeplacementSticky.class);

    /**
     * Ordinal and property id differ here, 4 against 37. The ordinal tracks the position in
     * __ALL_PROPERTIES while the id stays fixed. A column inserted earlier in the list therefore
     * shifts the ordinals after it, but none of their ids.
     */
    public static final Property<ResultatStepJeu> indicationsChocOuRaccourci = new Property<>(__INSTANCE, 4, 37, String.class, "indicationsChocOuRaccourci", false, "indicationsChocOuRaccourci", IndicationsChocOuRaccourci.IndicationsChocConverter.class, IndicationsChocOuRaccourci.class);

    public static final Property<ResultatStepJeu> effacerIndicationChocOuRaccourci = new Property<>(__INSTANCE, 5, 38, boolean.class, "effacerIndicationChocOuRaccourci");

    /**
     * An SPoint kept in one int column through SPoint.SPointConverter; the same converter serves
     * every SPoint column of this class.
     */
    public static final Property<ResultatStepJeu> centrerCameraSurSticky = new Property<>(__INSTANCE, 6, 7, int.class, "centrerCameraSurSticky", false, "centrerCameraSurSticky", SPoint.SPointConverter.class, SPoint.class);

    public static final Property<ResultatStepJeu> caseOuSupprimerObjet = new Property<>(__INSTANCE, 7, 8, int.class, "caseOuSupprimerObjet", false, "caseOuSupprimerObjet", SPoint.SPointConverter.class, SPoint.class);

    public static final Property<ResultatStepJeu> idJoueurLancantLesDes = new Property<>(__INSTANCE, 8, 42, long.class, "idJoueurLancantLesDes");

    /**
     * A HashMap written as one String by LancerDeDesConverter; as with the lists, only the raw
     * HashMap class is recorded, so key and value types rest on the converter.
     */
    public static final Property<ResultatStepJeu> desALancer = new Property<>(__INSTANCE, 9, 9, String.class, "desALancer", false, "desALancer", ResultatStepJeu.LancerDeDesConverter.class, HashMap.class);

    /**
     * A Pair packed into a single int column by PairModificateurDesConverter, while
     * modificateurImplicite just below keeps one ModificateurDes the same way.
     */
    public static final Property<ResultatStepJeu> modificateurDesPourLancer = new Property<>(__INSTANCE, 10, 10, int.class, "modificateurDesPourLancer", false, "modificateurDesPourLancer", ResultatStepJeu.PairModificateurDesConverter.class, Pair.class);

    public static final Property<ResultatStepJeu> modificateurImplicite = new Property<>(__INSTANCE, 11, 36, int.class, "modificateurImplicite", false, "modificateurImplicite", ResultatStepJeu.ModificateurDesConverter.class, ModificateurDes.class);

    public static final Property<ResultatStepJeu> idJoueurSelectionnantCase = new Property<>(__INSTANCE, 12, 41, long.class, "idJoueurSelectionnantCase");

    public static final Property<ResultatStepJeu> origineSelectionChemin = new Property<>(__INSTANCE, 13, 12, int.class, "origineSelectionChemin", false, "origineSelectionChemin", SPoint.SPointConverter.class, SPoint.class);

    public static final Property<ResultatStepJeu> idJoueurSelectionnantChemin = new Property<>(__INSTANCE, 14, 29, long.class, "idJoueurSelectionnantChemin");

    /**
     * ListSPointPropertyConverter serves four List columns here: this one, cheminAnimationObjet,
     * cadeauxAAjouterAuSol and chocsSurCases. It also serves cheminPourObjetEnCoursDUtilisation in
     * StickyPartie_, so a change to its format touches every one of them.
     */
    public static final Property<ResultatStepJeu> casesSelectionnablesParChemin = new Property<>(__INSTANCE, 15, 13, String.class, "casesSelectionnablesParChemin", false, "casesSelectionnablesParChemin", ResultatStepJeu.ListSPointPropertyConverter.class, List.class);

    /**
     * The whole constraint list sits in one String column rather than in rows of its own, so a
     * query on this property sees only the encoded text, never a single constraint.
     */
    public static final Property<ResultatStepJeu> listeContraintesChemin = new Property<>(__INSTANCE, 16, 14, String.class, "listeContraintesChemin", false, "listeContraintesChemin", ResultatStepJeu.ListContraintesCheminPropertyConverter.class, List.class);

    public static final Property<ResultatStepJeu> cheminAnimationObjet = new Property<>(__INSTANCE, 17, 15, String.class, "cheminAnimationObjet", false, "cheminAnimationObjet", ResultatStepJeu.ListSPointPropertyConverter.class, List.class);

    /**
     * Objet.TypeObjet stored as an int through Objet.TypeObjetConverter.
     */
    public static final Property<ResultatStepJeu> objetAAnimerSurChemin = new Property<>(__INSTANCE, 18, 16, int.class, "objetAAnimerSurChemin", false, "objetAAnimerSurChemin", Objet.TypeObjetConverter.class, Objet.TypeObjet.class);

    /**
     * A ResultatStepJeu.ChoixPourAction object written as one String column by its nested
     * converter.
     */
    public static final Property<ResultatStepJeu> choixPourAction = new Property<>(__INSTANCE, 19, 17, String.class, "choixPourAction", false, "choixPourAction", ResultatStepJeu.ChoixPourActionPropertyConverter.class, ResultatStepJeu.ChoixPourAction.class);

    public static final Property<ResultatStepJeu> choixPourKlaxon = new Property<>(__INSTANCE, 20, 18, boolean.class, "choixPourKlaxon");

    public static final Property<ResultatStepJeu> idJoueurChoixPourKlaxon = new Property<>(__INSTANCE, 21, 19, long.class, "idJoueurChoixPourKlaxon");

    public static final Property<ResultatStepJeu> nbKlaxonsPossedes = new Property<>(__INSTANCE, 22, 51, int.class, "nbKlaxonsPossedes");

    public static final Property<ResultatStepJeu> klaxonPossedesParCoequipiers = new Property<>(__INSTANCE, 23, 52, boolean.class, "klaxonPossedesParCoequipiers");

    public static final Property<ResultatStepJeu> ajouterObjetAuSol = new Property<>(__INSTANCE, 24, 20, String.class, "ajouterObjetAuSol", false, "ajouterObjetAuSol", ResultatStepJeu.InfosAjoutObjetAuSolPropertyConverter.class, InfosAjoutObjetAuSol.class);

    /**
     * ListPairSPointTypeObjetPropertyConverter encodes this column and the next two,
     * obstaclesAuSolASupprimer and doubleDetenteTermineeSurObjetAuSol, in the same String form.
     */
    public static final Property<ResultatStepJeu> objetAuSolASupprimer = new Property<>(__INSTANCE, 25, 21, String.class, "objetAuSolASupprimer", false, "objetAuSolASupprimer", ResultatStepJeu.ListPairSPointTypeObjetPropertyConverter.class, List.class);

    public static final Property<ResultatStepJeu> obstaclesAuSolASupprimer = new Property<>(__INSTANCE, 26, 34, String.class, "obstaclesAuSolASupprimer", false, "obstaclesAuSolASupprimer", ResultatStepJeu.ListPairSPointTypeObjetPropertyConverter.class, List.class);

    public static final Property<ResultatStepJeu> doubleDetenteTermineeSurObjetAuSol = new Property<>(__INSTANCE, 27, 50, String.class, "doubleDetenteTermineeSurObjetAuSol", false, "doubleDetenteTermineeSurObjetAuSol", ResultatStepJeu.ListPairSPointTypeObjetPropertyConverter.class, List.class);

    public static final Property<ResultatStepJeu> cadeauASupprimerDeCase = new Property<>(__INSTANCE, 28, 22, int.class, "cadeauASupprimerDeCase", false, "cadeauASupprimerDeCase", SPoint.SPointConverter.class, SPoint.class);

    public static final Property<ResultatStepJeu> cadeauxAAjouterAuSol = new Property<>(__INSTANCE, 29, 23, String.class, "cadeauxAAjouterAuSol", false, "cadeauxAAjouterAuSol", ResultatStepJeu.ListSPointPropertyConverter.class, List.class);

    public static final Property<ResultatStepJeu> raccourciAInfecter = new Property<>(__INSTANCE, 30, 48, int.class, "raccourciAInfecter", false, "raccourciAInfecter", SPoint.SPointConverter.class, SPoint.class);

    public static final Property<ResultatStepJeu> raccourciEstInfecte = new Property<>(__INSTANCE, 31, 49, boolean.class, "raccourciEstInfecte");

    public static final Property<ResultatStepJeu> idCloudInteractionDonneesAssociees = new Property<>(__INSTANCE, 32, 24, long.class, "idCloudInteractionDonneesAssociees");

    public static final Property<ResultatStepJeu> idCloudInteractionDeDelegationDonneesAssociees = new Property<>(__INSTANCE, 33, 25, long.class, "idCloudInteractionDeDelegationDonneesAssociees");

    public static final Property<ResultatStepJeu> interactionJoueePourAdversaire = new Property<>(__INSTANCE, 34, 26, boolean.class, "interactionJoueePourAdversaire");

    public static final Property<ResultatStepJeu> debutNouveauTourDeJeu = new Property<>(__INSTANCE, 35, 31, boolean.class, "debutNouveauTourDeJeu");

    public static final Property<ResultatStepJeu> numeroNouveauTourDeJeu = new Property<>(__INSTANCE, 36, 32, int.class, "numeroNouveauTourDeJeu");

    public static final Property<ResultatStepJeu> nombreTourDeJeu = new Property<>(__INSTANCE, 37, 33, int.class, "nombreTourDeJeu");

    public static final Property<ResultatStepJeu> idJoueurSubissantTrou = new Property<>(__INSTANCE, 38, 35, long.class, "idJoueurSubissantTrou");

    public static final Property<ResultatStepJeu> chocsSurCases = new Property<>(__INSTANCE, 39, 45, String.class, "chocsSurCases", false, "chocsSurCases", ResultatStepJeu.ListSPointPropertyConverter.class, List.class);

    /**
     * The ids in this list are kept in one String column through ListLongConverter. Unlike the
     * to-one relations below, they are plain values, so the store neither resolves them to rows
     * nor updates them.
     */
    public static final Property<ResultatStepJeu> idJoueursSubissantChoc = new Property<>(__INSTANCE, 40, 46, String.class, "idJoueursSubissantChoc", false, "idJoueursSubissantChoc", ListLongConverter.class, List.class);

    /**
     * A TypeAnimationChoc stored as a long; listeTypeAnimationChoc just below keeps several of
     * them in one String column with its own converter.
     */
    public static final Property<ResultatStepJeu> typeAnimationChoc = new Property<>(__INSTANCE, 41, 47, long.class, "typeAnimationChoc", false, "typeAnimationChoc", ResultatStepJeu.TypeAnimationChocConverter.class, TypeAnimationChoc.class);

    public static final Property<ResultatStepJeu> listeTypeAnimationChoc = new Property<>(__INSTANCE, 42, 54, String.class, "listeTypeAnimationChoc", false, "listeTypeAnimationChoc", ResultatStepJeu.ListTypeAnimationChocPropertyConverter.class, List.class);

    public static final Property<ResultatStepJeu> moteurDeJeuEnAttenteDeNotifFinAnimChoc = new Property<>(__INSTANCE, 43, 55, boolean.class, "moteurDeJeuEnAttenteDeNotifFinAnimChoc");

    /**
     * The trailing true marks this long as a virtual property. It holds the target id of the
     * to-one relation nouveauJoueurEnInteraction defined below, with 0 meaning no target. The next
     * four columns play the same role for the other to-one relations, and each of their
     * RelationInfo objects takes one of them as its id property.
     */
    public static final Property<ResultatStepJeu> nouveauJoueurEnInteractionId = new Property<>(__INSTANCE, 44, 27, long.class, "nouveauJoueurEnInteractionId", true);

    public static final Property<ResultatStepJeu> nouveauJoueurPourLequelEstJoueeLInteractionId = new Property<>(__INSTANCE, 45, 40, long.class, "nouveauJoueurPourLequelEstJoueeLInteractionId", true);

    public static final Property<ResultatStepJeu> joueurJouantLInteractionPourAdversaireId = new Property<>(__INSTANCE, 46, 43, long.class, "joueurJouantLInteractionPourAdversaireId", true);

    public static final Property<ResultatStepJeu> infosContextuellesLancerDesId = new Property<>(__INSTANCE, 47, 53, long.class, "infosContextuellesLancerDesId", true);

    public static final Property<ResultatStepJeu> identifiantLancerDesId = new Property<>(__INSTANCE, 48, 28, long.class, "identifiantLancerDesId", true);

    /**
     * Every property sits at the index equal to its ordinal, from 0 for id to 48 for
     * identifiantLancerDesId. A property missing here or placed elsewhere would no longer match
     * the ordinal it was built with.
     */
    @SuppressWarnings("unchecked")
    public static final Property<ResultatStepJeu>[] __ALL_PROPERTIES = new Property[]{
            id,
            stickyPartieId,
            infosALogguer,
            deplacerSticky,
            indicationsChocOuRaccourci,
            effacerIndicationChocOuRaccourci,
            centrerCameraSurSticky,
            caseOuSupprimerObjet,
            idJoueurLancantLesDes,
            desALancer,
            modificateurDesPourLancer,
            modificateurImplicite,
            idJoueurSelectionnantCase,
            origineSelectionChemin,
            idJoueurSelectionnantChemin,
            casesSelectionnablesParChemin,
            listeContraintesChemin,
            cheminAnimationObjet,
            objetAAnimerSurChemin,
            choixPourAction,
            choixPourKlaxon,
            idJoueurChoixPourKlaxon,
            nbKlaxonsPossedes,
            klaxonPossedesParCoequipiers,
            ajouterObjetAuSol,
            objetAuSolASupprimer,
            obstaclesAuSolASupprimer,
            doubleDetenteTermineeSurObjetAuSol,
            cadeauASupprimerDeCase,
            cadeauxAAjouterAuSol,
            raccourciAInfecter,
            raccourciEstInfecte,
            idCloudInteractionDonneesAssociees,
            idCloudInteractionDeDelegationDonneesAssociees,
            interactionJoueePourAdversaire,
            debutNouveauTourDeJeu,
            numeroNouveauTourDeJeu,
            nombreTourDeJeu,
            idJoueurSubissantTrou,
            chocsSurCases,
            idJoueursSubissantChoc,
            typeAnimationChoc,
            listeTypeAnimationChoc,
            moteurDeJeuEnAttenteDeNotifFinAnimChoc,
            nouveauJoueurEnInteractionId,
            nouveauJoueurPourLequelEstJoueeLInteractionId,
            joueurJouantLInteractionPourAdversaireId,
            infosContextuellesLancerDesId,
            identifiantLancerDesId
    };

    /**
     * Same object as id, returned by getIdProperty.
     */
    public static final Property<ResultatStepJeu> __ID_PROPERTY = id;

    /** To-one relation "nouveauJoueurEnInteraction" to {@link Joueur}, held in nouveauJoueurEnInteractionId. */
    public static final RelationInfo<ResultatStepJeu, Joueur> nouveauJoueurEnInteraction = new RelationInfo<>(__INSTANCE, Joueur_.__INSTANCE, nouveauJoueurEnInteractionId, new ToOneGetter<ResultatStepJeu>() {
        @Override
        public ToOne<Joueur> getToOne(ResultatStepJeu entity) {
            // Reads the ToOne field directly, so the store can load or set the target whose id
            // sits in nouveauJoueurEnInteractionId; the field must stay reachable from this
            // package.
            return entity.nouveauJoueurEnInteraction;
        }
    });

    /** To-one relation "nouveauJoueurPourLequelEstJoueeLInteraction" to {@link Joueur}, held in nouveauJoueurPourLequelEstJoueeLInteractionId. */
    public static final RelationInfo<ResultatStepJeu, Joueur> nouveauJoueurPourLequelEstJoueeLInteraction = new RelationInfo<>(__INSTANCE, Joueur_.__INSTANCE, nouveauJoueurPourLequelEstJoueeLInteractionId, new ToOneGetter<ResultatStepJeu>() {
        @Override
        public ToOne<Joueur> getToOne(ResultatStepJeu entity) {
            return entity.nouveauJoueurPourLequelEstJoueeLInteraction;
        }
    });

    /** To-one relation "joueurJouantLInteractionPourAdversaire" to {@link Joueur}, held in joueurJouantLInteractionPourAdversaireId. */
    public static final RelationInfo<ResultatStepJeu, Joueur> joueurJouantLInteractionPourAdversaire = new RelationInfo<>(__INSTANCE, Joueur_.__INSTANCE, joueurJouantLInteractionPourAdversaireId, new ToOneGetter<ResultatStepJeu>() {
        @Override
        public ToOne<Joueur> getToOne(ResultatStepJeu entity) {
            return entity.joueurJouantLInteractionPourAdversaire;
        }
    });

    /** To-one relation "infosContextuellesLancerDes" to {@link InfosContextuelles}, held in infosContextuellesLancerDesId. */
    public static final RelationInfo<ResultatStepJeu, InfosContextuelles> infosContextuellesLancerDes = new RelationInfo<>(__INSTANCE, InfosContextuelles_.__INSTANCE, infosContextuellesLancerDesId, new ToOneGetter<ResultatStepJeu>() {
        @Override
        public ToOne<InfosContextuelles> getToOne(ResultatStepJeu entity) {
            // InfosContextuelles lives in another package, but the field read here belongs to
            // ResultatStepJeu, which shares this package, so package access is enough.
            return entity.infosContextuellesLancerDes;
        }
    });

    /** To-one relation "identifiantLancerDes" to {@link IdentifiantLancerDes}, held in identifiantLancerDesId. */
    public static final RelationInfo<ResultatStepJeu, IdentifiantLancerDes> identifiantLancerDes = new RelationInfo<>(__INSTANCE, IdentifiantLancerDes_.__INSTANCE, identifiantLancerDesId, new ToOneGetter<ResultatStepJeu>() {
        @Override
        public ToOne<IdentifiantLancerDes> getToOne(ResultatStepJeu entity) {
            return entity.identifiantLancerDes;
        }
    });

    /** To-many relation "demanderSelectionCases": the CaseSelectionnableInformations rows whose resultatStepJeuId points at this one. */
    public static final RelationInfo<ResultatStepJeu, CaseSelectionnableInformations> demanderSelectionCases = new RelationInfo<>(__INSTANCE, CaseSelectionnableInformations_.__INSTANCE, new ToManyGetter<ResultatStepJeu>() {
        @Override
        public List<CaseSelectionnableInformations> getToMany(ResultatStepJeu entity) {
            // The list returned here is the one the store fills and saves for this backlink. The
            // link itself is held by the target rows' resultatStepJeuId, not by a column of
            // ResultatStepJeu.
            return entity.demanderSelectionCases;
        }
    }, CaseSelectionnableInformations_.resultatStepJeuId, new ToOneGetter<CaseSelectionnableInformations>() {
        @Override
        public ToOne<ResultatStepJeu> getToOne(CaseSelectionnableInformations entity) {
            // Returns the ToOne on the CaseSelectionnableInformations side, which is read from
            // another package, so that field must be public. Setting it on a row is what places
            // the row in the list above.
            return entity.resultatStepJeu;
        }
    });

    /** Standalone to-many relation "listeCadeauxAAjouterAuSol" (relation id 1) to {@link CaseCadeau}. */
    public static final RelationInfo<ResultatStepJeu, CaseCadeau> listeCadeauxAAjouterAuSol = new RelationInfo<>(__INSTANCE, CaseCadeau_.__INSTANCE, new ToManyGetter<ResultatStepJeu>() {
        @Override
        public List<CaseCadeau> getToMany(ResultatStepJeu entity) {
            // Goes through getListeCadeauxAAjouterAuSol() instead of a field. As a standalone
            // relation, its links are kept apart from the columns of both entities, so neither
            // side has a property for them.
            return entity.getListeCadeauxAAjouterAuSol();
        }
    }, 1);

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
    public Class<ResultatStepJeu> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<ResultatStepJeu>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<ResultatStepJeu> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<ResultatStepJeu> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<ResultatStepJeu> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    static final class ResultatStepJeuIdGetter implements IdGetter<ResultatStepJeu> {
        @Override
        public long getId(ResultatStepJeu object) {
            // Reads the id field directly, so the field must stay reachable from this package. A
            // value of 0 means the object has not been put yet, and put assigns the id.
            return object.id;
        }
    }
}
