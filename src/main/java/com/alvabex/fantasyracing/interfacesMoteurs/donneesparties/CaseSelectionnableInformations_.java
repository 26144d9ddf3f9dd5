/*
 * Describes the CaseSelectionnableInformations entity to the ObjectBox store: its name and entity
 * id, the cursor factory that writes rows, the id getter, ten typed properties usable in queries,
 * and four relations, three to-one and one back-linked list. Custom field types such as SPoint,
 * Pair, the move lists and TypeSelection are declared together with the converter that maps each
 * to an int or String column. Static fields initialise in textual order, so __INSTANCE, then the
 * properties, then __ALL_PROPERTIES and the relations that read them must keep that sequence, or a
 * relation would capture a null property.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties;

import androidx.core.util.Pair;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles_;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.convertes.PairIntegerConverter;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu_;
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
 * Properties for entity "CaseSelectionnableInformations", for queries and relations.
 * The entity id and the property ids match MyObjectBox; the position in __ALL_PROPERTIES
 * follows the model order.
 */
public final class CaseSelectionnableInformations_ implements EntityInfo<CaseSelectionnableInformations> {

    public static final String __DB_NAME = "CaseSelectionnableInformations";

    public static final int __ENTITY_ID = 6;

    public static final String __ENTITY_NAME = "CaseSelectionnableInformations";

    public static final Class<CaseSelectionnableInformations> __ENTITY_CLASS = CaseSelectionnableInformations.class;

    /**
     * Supplies CaseSelectionnableInformationsCursor instances, which the store uses whenever it
     * writes rows of this entity.
     */
    public static final CursorFactory<CaseSelectionnableInformations> __CURSOR_FACTORY = new CaseSelectionnableInformationsCursor.Factory();

    static final CaseSelectionnableInformationsIdGetter __ID_GETTER = new CaseSelectionnableInformationsIdGetter();

    // Created before the properties and relations, which pass it to their constructors.
    public static final CaseSelectionnableInformations_ __INSTANCE = new CaseSelectionnableInformations_();

    /**
     * The second argument is the position in __ALL_PROPERTIES and the third the property id; the
     * two can differ, as objetNecessaire shows with position 7 and id 11. The true flag marks this
     * as the id property.
     */
    public static final Property<CaseSelectionnableInformations> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public static final Property<CaseSelectionnableInformations> stickyPartieId = new Property<>(__INSTANCE, 1, 2, long.class, "stickyPartieId");

    /**
     * SPoint values go through SPoint.SPointConverter into an int column; origineSelection below
     * uses the same mapping.
     */
    public static final Property<CaseSelectionnableInformations> coordonneesCase = new Property<>(__INSTANCE, 2, 3, int.class, "coordonneesCase", false, "coordonneesCase", SPoint.SPointConverter.class, SPoint.class);

    public static final Property<CaseSelectionnableInformations> origineSelection = new Property<>(__INSTANCE, 3, 4, int.class, "origineSelection", false, "origineSelection", SPoint.SPointConverter.class, SPoint.class);

    /**
     * The whole list of allowed moves is stored as one String column through
     * ListeTypeEtDirectionMouvementConverter, whereas the single selected move just below is
     * stored as an int.
     */
    public static final Property<CaseSelectionnableInformations> listeMouvementsAutorises = new Property<>(__INSTANCE, 4, 5, String.class, "listeMouvementsAutorises", false, "listeMouvementsAutorises", CaseSelectionnableInformations.ListeTypeEtDirectionMouvementConverter.class, List.class);

    public static final Property<CaseSelectionnableInformations> mouvementSelectionne = new Property<>(__INSTANCE, 5, 6, int.class, "mouvementSelectionne", false, "mouvementSelectionne", CaseSelectionnableInformations.TypeEtDirectionMouvementConverter.class, Pair.class);

    public static final Property<CaseSelectionnableInformations> typeSelection = new Property<>(__INSTANCE, 6, 7, int.class, "typeSelection", false, "typeSelection", CaseSelectionnableInformations.TypeSelectionConverter.class, CaseSelectionnableInformations.TypeSelection.class);

    /**
     * Position 7 but property id 11, so code that needs the column id must read objetNecessaire.id
     * rather than rely on the position.
     */
    public static final Property<CaseSelectionnableInformations> objetNecessaire = new Property<>(__INSTANCE, 7, 11, int.class, "objetNecessaire", false, "objetNecessaire", PairIntegerConverter.class, Pair.class);

    /**
     * Holds the ResultatStepJeu id behind the resultatStepJeu relation declared below; the entity
     * reaches that object through its resultatStepJeu ToOne.
     */
    public static final Property<CaseSelectionnableInformations> resultatStepJeuId = new Property<>(__INSTANCE, 8, 8, long.class, "resultatStepJeuId", true);

    /**
     * A second link to a StickyPartie with its own id column, separate from stickyPartieId, so one
     * row can carry both links at once, to the same game or to different ones.
     */
    public static final Property<CaseSelectionnableInformations> stickyPartie_CaseArretPourCadeauRelationId = new Property<>(__INSTANCE, 9, 9, long.class, "stickyPartie_CaseArretPourCadeauRelationId", true);

    /**
     * Entries must stay in the order of the positions passed above: id sits at index 0 and
     * stickyPartie_CaseArretPourCadeauRelationId at index 9.
     */
    @SuppressWarnings("unchecked")
    public static final Property<CaseSelectionnableInformations>[] __ALL_PROPERTIES = new Property[]{
            id,
            stickyPartieId,
            coordonneesCase,
            origineSelection,
            listeMouvementsAutorises,
            mouvementSelectionne,
            typeSelection,
            objetNecessaire,
            resultatStepJeuId,
            stickyPartie_CaseArretPourCadeauRelationId
    };

    public static final Property<CaseSelectionnableInformations> __ID_PROPERTY = id;

    /** To-one relation "stickyPartie" to {@link StickyPartie}, held in stickyPartieId. */
    public static final RelationInfo<CaseSelectionnableInformations, StickyPartie> stickyPartie = new RelationInfo<>(__INSTANCE, StickyPartie_.__INSTANCE, stickyPartieId, new ToOneGetter<CaseSelectionnableInformations>() {
        @Override
        public ToOne<StickyPartie> getToOne(CaseSelectionnableInformations entity) {
            return entity.stickyPartie;
        }
    });

    /** To-one relation "resultatStepJeu" to {@link ResultatStepJeu}, held in resultatStepJeuId. */
    public static final RelationInfo<CaseSelectionnableInformations, ResultatStepJeu> resultatStepJeu = new RelationInfo<>(__INSTANCE, ResultatStepJeu_.__INSTANCE, resultatStepJeuId, new ToOneGetter<CaseSelectionnableInformations>() {
        @Override
        public ToOne<ResultatStepJeu> getToOne(CaseSelectionnableInformations entity) {
            return entity.resultatStepJeu;
        }
    });

    /** To-one relation "stickyPartie_CaseArretPourCadeauRelation" to {@link StickyPartie}, held in stickyPartie_CaseArretPourCadeauRelationId. */
    public static final RelationInfo<CaseSelectionnableInformations, StickyPartie> stickyPartie_CaseArretPourCadeauRelation = new RelationInfo<>(__INSTANCE, StickyPartie_.__INSTANCE, stickyPartie_CaseArretPourCadeauRelationId, new ToOneGetter<CaseSelectionnableInformations>() {
        @Override
        public ToOne<StickyPartie> getToOne(CaseSelectionnableInformations entity) {
            return entity.stickyPartie_CaseArretPourCadeauRelation;
        }
    });

    /** To-many relation "listeInfosContextuelles": the InfosContextuelles rows whose caseSelectionnableInformationsId points at this one. */
    public static final RelationInfo<CaseSelectionnableInformations, InfosContextuelles> listeInfosContextuelles = new RelationInfo<>(__INSTANCE, InfosContextuelles_.__INSTANCE, new ToManyGetter<CaseSelectionnableInformations>() {
        @Override
        public List<InfosContextuelles> getToMany(CaseSelectionnableInformations entity) {
            return entity.listeInfosContextuelles;
        }
    }, InfosContextuelles_.caseSelectionnableInformationsId, new ToOneGetter<InfosContextuelles>() {
        // This second getter returns the ToOne on each InfosContextuelles that points back here;
        // the list is found through the caseSelectionnableInformationsId column of those rows, so
        // this entity keeps no column of its own for it.
        @Override
        public ToOne<CaseSelectionnableInformations> getToOne(InfosContextuelles entity) {
            return entity.caseSelectionnableInformations;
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
    public Class<CaseSelectionnableInformations> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        // Same string as the entity name, so the table carries the class name.
        return __DB_NAME;
    }

    @Override
    public Property<CaseSelectionnableInformations>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<CaseSelectionnableInformations> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<CaseSelectionnableInformations> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<CaseSelectionnableInformations> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    static final class CaseSelectionnableInformationsIdGetter implements IdGetter<CaseSelectionnableInformations> {
        @Override
        public long getId(CaseSelectionnableInformations object) {
            // Reads the field directly; an id of 0 marks an object that has never been put.
            return object.id;
        }
    }
}
