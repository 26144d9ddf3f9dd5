/*
 * Describes the Joueur entity to ObjectBox: 38 properties, a to-one link to its StickyPartie, and
 * two back-linked lists, the NombreUtilObjetsJoueur usage counters and the Objet items the player
 * owns. Enums, SPoint positions and the gift bonus/malus are converted to int columns, while the
 * three lists of ints or longs are each stored as a single String column through ListIntConverter
 * or ListLongConverter. The cursor factory and id getter declared here are what the store calls to
 * write a Joueur and read back its key. Properties must precede __ALL_PROPERTIES and the relations
 * that use them, since static fields initialise in textual order.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties;

import com.alvabex.fantasyracing.interfacesMoteurs.des.BonusMalusObtentionCadeau;
import com.alvabex.fantasyracing.interfacesMoteurs.des.BonusMalusObtentionCadeauConverter;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.convertes.ListIntConverter;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.convertes.ListLongConverter;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie_;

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
 * Properties for entity "Joueur", for queries and relations.
 * The entity id and the property ids match MyObjectBox; the position in __ALL_PROPERTIES
 * follows the model order.
 */
public final class Joueur_ implements EntityInfo<Joueur> {

    public static final String __DB_NAME = "Joueur";

    public static final int __ENTITY_ID = 7;

    public static final String __ENTITY_NAME = "Joueur";

    public static final Class<Joueur> __ENTITY_CLASS = Joueur.class;

    /**
     * JoueurCursor writes each Joueur row; the factory hands a new cursor to each transaction that
     * needs one.
     */
    public static final CursorFactory<Joueur> __CURSOR_FACTORY = new JoueurCursor.Factory();

    static final JoueurIdGetter __ID_GETTER = new JoueurIdGetter();

    // Created before the properties and relations, which pass it to their constructors.
    public static final Joueur_ __INSTANCE = new Joueur_();

    /**
     * Position 0 and property id 1 with the id flag set; every later property follows the same
     * pattern, position first, then property id.
     */
    public static final Property<Joueur> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * Stored as a plain String column, like nom below.
     */
    public static final Property<Joueur> onlineId = new Property<>(__INSTANCE, 1, 2, String.class, "onlineId");

    public static final Property<Joueur> stickyPartieId = new Property<>(__INSTANCE, 2, 3, long.class, "stickyPartieId");

    public static final Property<Joueur> nom = new Property<>(__INSTANCE, 3, 4, String.class, "nom");

    /**
     * Sexe is kept as an int through Joueur.SexeConverter, the same scheme used for etatDsLeTour,
     * bonusMalusObtentionCadeau and dernierDeplacement.
     */
    public static final Property<Joueur> sexe = new Property<>(__INSTANCE, 4, 5, int.class, "sexe", false, "sexe", Joueur.SexeConverter.class, Joueur.Sexe.class);

    /**
     * Position 5 but property id 11, while nombreTours right after has id 7: the ids follow no
     * order here, so whenever a column id is needed, read it from the property's .id.
     */
    public static final Property<Joueur> etatDsLeTour = new Property<>(__INSTANCE, 5, 11, int.class, "etatDsLeTour", false, "etatDsLeTour", Joueur.EtatDsLeTourConverter.class, Joueur.EtatDsLeTour.class);

    public static final Property<Joueur> nombreTours = new Property<>(__INSTANCE, 6, 7, int.class, "nombreTours");

    public static final Property<Joueur> nbVictoiresEnCombat = new Property<>(__INSTANCE, 7, 8, int.class, "nbVictoiresEnCombat");

    public static final Property<Joueur> nbChutesTrous = new Property<>(__INSTANCE, 8, 13, int.class, "nbChutesTrous");

    public static final Property<Joueur> bonusMalusObtentionCadeau = new Property<>(__INSTANCE, 9, 14, int.class, "bonusMalusObtentionCadeau", false, "bonusMalusObtentionCadeau", BonusMalusObtentionCadeauConverter.class, BonusMalusObtentionCadeau.class);

    /**
     * The board position is stored as an int through SPoint.SPointConverter, the same mapping as
     * the cell fields of CaseSelectionnableInformations.
     */
    public static final Property<Joueur> positionSurPlateau = new Property<>(__INSTANCE, 10, 9, int.class, "positionSurPlateau", false, "positionSurPlateau", SPoint.SPointConverter.class, SPoint.class);

    public static final Property<Joueur> timestampCreation = new Property<>(__INSTANCE, 11, 12, long.class, "timestampCreation");

    public static final Property<Joueur> idPersonnage = new Property<>(__INSTANCE, 12, 20, int.class, "idPersonnage");

    /**
     * TypesDeplacement and its converter live in this package, which is why neither is imported.
     */
    public static final Property<Joueur> dernierDeplacement = new Property<>(__INSTANCE, 13, 22, int.class, "dernierDeplacement", false, "dernierDeplacement", TypesDeplacementConverter.class, TypesDeplacement.class);

    /**
     * Boolean flags such as this one, aPestifere and bonusFinDePartie map straight to bool columns
     * with no converter.
     */
    public static final Property<Joueur> aDejaJoue = new Property<>(__INSTANCE, 14, 15, boolean.class, "aDejaJoue");

    public static final Property<Joueur> positionPremierTourDeJeu = new Property<>(__INSTANCE, 15, 26, int.class, "positionPremierTourDeJeu");

    public static final Property<Joueur> equipe = new Property<>(__INSTANCE, 16, 25, int.class, "equipe");

    /**
     * The counters from here to nbEncrottagesInfliges are plain int columns with no converter,
     * each at its own non-sequential property id.
     */
    public static final Property<Joueur> nbGrosChocsInfliges = new Property<>(__INSTANCE, 17, 16, int.class, "nbGrosChocsInfliges");

    public static final Property<Joueur> nbPetitsChocsInfliges = new Property<>(__INSTANCE, 18, 17, int.class, "nbPetitsChocsInfliges");

    public static final Property<Joueur> nbReculsEclairInfliges = new Property<>(__INSTANCE, 19, 18, int.class, "nbReculsEclairInfliges");

    public static final Property<Joueur> nbPestiferations = new Property<>(__INSTANCE, 20, 21, int.class, "nbPestiferations");

    public static final Property<Joueur> nbVolsRates = new Property<>(__INSTANCE, 21, 23, int.class, "nbVolsRates");

    public static final Property<Joueur> nbImpactsEtoilesDeLancer = new Property<>(__INSTANCE, 22, 24, int.class, "nbImpactsEtoilesDeLancer");

    public static final Property<Joueur> nbMorsuresInfligees = new Property<>(__INSTANCE, 23, 30, int.class, "nbMorsuresInfligees");

    public static final Property<Joueur> nbEmpoisonnementsInfliges = new Property<>(__INSTANCE, 24, 32, int.class, "nbEmpoisonnementsInfliges");

    public static final Property<Joueur> nbEncrottagesInfliges = new Property<>(__INSTANCE, 25, 37, int.class, "nbEncrottagesInfliges");

    public static final Property<Joueur> empoisonnement = new Property<>(__INSTANCE, 26, 29, int.class, "empoisonnement");

    public static final Property<Joueur> nbMorsuresEnCours = new Property<>(__INSTANCE, 27, 31, int.class, "nbMorsuresEnCours");

    public static final Property<Joueur> aPestifere = new Property<>(__INSTANCE, 28, 33, boolean.class, "aPestifere");

    public static final Property<Joueur> aUtiliseAimeLesCadeaux = new Property<>(__INSTANCE, 29, 40, boolean.class, "aUtiliseAimeLesCadeaux");

    public static final Property<Joueur> aimeLesCadeauxTraite = new Property<>(__INSTANCE, 30, 39, boolean.class, "aimeLesCadeauxTraite");

    public static final Property<Joueur> bonusFinDePartie = new Property<>(__INSTANCE, 31, 27, boolean.class, "bonusFinDePartie");

    public static final Property<Joueur> niveauCaliceDeSang = new Property<>(__INSTANCE, 32, 43, int.class, "niveauCaliceDeSang");

    /**
     * A list of longs serialised into one String column by ListLongConverter;
     * idsCaseObstaclesSubies uses the same converter.
     */
    public static final Property<Joueur> deblocageNiveauxCaliceDeSang = new Property<>(__INSTANCE, 33, 44, String.class, "deblocageNiveauxCaliceDeSang", false, "deblocageNiveauxCaliceDeSang", ListLongConverter.class, List.class);

    /**
     * Position and property id are both 34 here, as with listeReglesSpesBonus just below; for the
     * other properties past id they differ.
     */
    public static final Property<Joueur> versionMoteur = new Property<>(__INSTANCE, 34, 34, int.class, "versionMoteur");

    /**
     * Int lists such as this one and listeParchemins go through ListIntConverter into a single
     * String column.
     */
    public static final Property<Joueur> listeReglesSpesBonus = new Property<>(__INSTANCE, 35, 35, String.class, "listeReglesSpesBonus", false, "listeReglesSpesBonus", ListIntConverter.class, List.class);

    public static final Property<Joueur> listeParchemins = new Property<>(__INSTANCE, 36, 41, String.class, "listeParchemins", false, "listeParchemins", ListIntConverter.class, List.class);

    public static final Property<Joueur> idsCaseObstaclesSubies = new Property<>(__INSTANCE, 37, 42, String.class, "idsCaseObstaclesSubies", false, "idsCaseObstaclesSubies", ListLongConverter.class, List.class);

    /**
     * 38 entries, index 0 to 37, in the order of the positions given above; a further property
     * would take position 38, the next free index.
     */
    @SuppressWarnings("unchecked")
    public static final Property<Joueur>[] __ALL_PROPERTIES = new Property[]{
            id,
            onlineId,
            stickyPartieId,
            nom,
            sexe,
            etatDsLeTour,
            nombreTours,
            nbVictoiresEnCombat,
            nbChutesTrous,
            bonusMalusObtentionCadeau,
            positionSurPlateau,
            timestampCreation,
            idPersonnage,
            dernierDeplacement,
            aDejaJoue,
            positionPremierTourDeJeu,
            equipe,
            nbGrosChocsInfliges,
            nbPetitsChocsInfliges,
            nbReculsEclairInfliges,
            nbPestiferations,
            nbVolsRates,
            nbImpactsEtoilesDeLancer,
            nbMorsuresInfligees,
            nbEmpoisonnementsInfliges,
            nbEncrottagesInfliges,
            empoisonnement,
            nbMorsuresEnCours,
            aPestifere,
            aUtiliseAimeLesCadeaux,
            aimeLesCadeauxTraite,
            bonusFinDePartie,
            niveauCaliceDeSang,
            deblocageNiveauxCaliceDeSang,
            versionMoteur,
            listeReglesSpesBonus,
            listeParchemins,
            idsCaseObstaclesSubies
    };

    /**
     * Alias of id returned by getIdProperty.
     */
    public static final Property<Joueur> __ID_PROPERTY = id;

    /** To-one relation "stickyPartie" to {@link StickyPartie}, held in stickyPartieId. */
    public static final RelationInfo<Joueur, StickyPartie> stickyPartie = new RelationInfo<>(__INSTANCE, StickyPartie_.__INSTANCE, stickyPartieId, new ToOneGetter<Joueur>() {
        @Override
        public ToOne<StickyPartie> getToOne(Joueur entity) {
            // The ToOne is read from the entity; its target id lives in the stickyPartieId column,
            // which is why that property is declared above this relation.
            return entity.stickyPartie;
        }
    });

    /** To-many relation "listeNombreUtilObjetsJoueur": the NombreUtilObjetsJoueur rows whose joueurId points at this one. */
    public static final RelationInfo<Joueur, NombreUtilObjetsJoueur> listeNombreUtilObjetsJoueur = new RelationInfo<>(__INSTANCE, NombreUtilObjetsJoueur_.__INSTANCE, new ToManyGetter<Joueur>() {
        @Override
        public List<NombreUtilObjetsJoueur> getToMany(Joueur entity) {
            return entity.listeNombreUtilObjetsJoueur;
        }
    }, NombreUtilObjetsJoueur_.joueurId, new ToOneGetter<NombreUtilObjetsJoueur>() {
        // Inverse getter: each NombreUtilObjetsJoueur's joueur ToOne, with
        // NombreUtilObjetsJoueur_.joueurId as the column that selects the rows of this list, so
        // Joueur keeps no column for it.
        @Override
        public ToOne<Joueur> getToOne(NombreUtilObjetsJoueur entity) {
            return entity.joueur;
        }
    });

    /** To-many relation "listeObjets": the Objet rows whose proprietaireId points at this one. */
    public static final RelationInfo<Joueur, Objet> listeObjets = new RelationInfo<>(__INSTANCE, Objet_.__INSTANCE, new ToManyGetter<Joueur>() {
        @Override
        public List<Objet> getToMany(Joueur entity) {
            return entity.listeObjets;
        }
    }, Objet_.proprietaireId, new ToOneGetter<Objet>() {
        // Same back-link shape for owned items: rows are matched on Objet_.proprietaireId and
        // linked back through each Objet's proprietaire.
        @Override
        public ToOne<Joueur> getToOne(Objet entity) {
            return entity.proprietaire;
        }
    });

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<Joueur> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        // The table name equals the entity name.
        return __DB_NAME;
    }

    @Override
    public Property<Joueur>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<Joueur> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<Joueur> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Joueur> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    static final class JoueurIdGetter implements IdGetter<Joueur> {
        @Override
        public long getId(Joueur object) {
            // Reads the field directly; an id of 0 means the player has not yet been put.
            return object.id;
        }
    }
}
