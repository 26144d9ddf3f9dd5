/*
 * Describes the InfosContextuelles entity to ObjectBox: its names and numeric id, one descriptor
 * per stored column with the converter that maps it, two to-one relations, and the cursor factory
 * and id getter the store uses. Queries and relation lookups use the public static Property and
 * RelationInfo fields. The EntityInfo methods return those same static values to the store.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations_;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.convertes.ListLongConverter;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie_;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

import java.util.List;

public final class InfosContextuelles_ implements EntityInfo<InfosContextuelles> {

    public static final String __ENTITY_NAME = "InfosContextuelles";

    public static final String __DB_NAME = "InfosContextuelles";

    public static final int __ENTITY_ID = 23;

    public static final Class<InfosContextuelles> __ENTITY_CLASS = InfosContextuelles.class;

    public static final CursorFactory<InfosContextuelles> __CURSOR_FACTORY = new InfosContextuellesCursor.Factory();
    static final InfosContextuellesIdGetter __ID_GETTER = new InfosContextuellesIdGetter();

    /**
     * Declared before the Property and RelationInfo fields because static fields initialise in
     * textual order; declared after them, every descriptor would receive null as its entity.
     */
    public final static InfosContextuelles_ __INSTANCE = new InfosContextuelles_();


    /**
     * In each descriptor the second argument is the position in __ALL_PROPERTIES (0 to 6, in
     * declaration order) and the third is the schema property id, so the two can differ, as for
     * stickyPartieId at position 1 with id 8.
     */
    public final static Property<InfosContextuelles> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<InfosContextuelles> stickyPartieId = new Property<>(__INSTANCE, 1, 8, long.class, "stickyPartieId");

    /**
     * Stored as a String column: ListLongConverter turns the entity's List of Long into JSON text
     * and back.
     */
    public final static Property<InfosContextuelles> listeInformations = new Property<>(__INSTANCE, 2, 2, String.class, "listeInformations", false, "listeInformations", ListLongConverter.class, List.class);

    /**
     * Kept as an int column; the converter nested in InfosContextuelles maps it to and from the
     * TypeInformationsContextuelle enum.
     */
    public final static Property<InfosContextuelles> typeInformations = new Property<>(__INSTANCE, 3, 3, int.class, "typeInformations", false, "typeInformations", InfosContextuelles.TypeInformationsContextuelleConverter.class, InfosContextuelles.TypeInformationsContextuelle.class);

    public final static Property<InfosContextuelles> listeTypeInfobulle = new Property<>(__INSTANCE, 4, 7, String.class, "listeTypeInfobulle", false, "listeTypeInfobulle", ListLongConverter.class, List.class);

    /**
     * Stored as text through the list converter declared inside ResultatStepJeu, and exposed as a
     * List on the entity.
     */
    public final static Property<InfosContextuelles> listePositionsInfobulle = new Property<>(__INSTANCE, 5, 6, String.class, "listePositionsInfobulle", false, "listePositionsInfobulle", ResultatStepJeu.ListSPointPropertyConverter.class, List.class);

    public final static Property<InfosContextuelles> caseSelectionnableInformationsId = new Property<>(__INSTANCE, 6, 4, long.class, "caseSelectionnableInformationsId", true);

    /**
     * Entries follow the position numbers 0 to 6 given in each descriptor, so an index into this
     * array matches that descriptor's position; getAllProperties returns this very array.
     */
    @SuppressWarnings("unchecked")
    public final static Property<InfosContextuelles>[] __ALL_PROPERTIES = new Property[]{
            id,
            stickyPartieId,
            listeInformations,
            typeInformations,
            listeTypeInfobulle,
            listePositionsInfobulle,
            caseSelectionnableInformationsId
    };

    public final static Property<InfosContextuelles> __ID_PROPERTY = id;

    /**
     * Ties the stickyPartieId column to StickyPartie; the getter hands ObjectBox the ToOne field
     * of a given entity so it can read or set the target.
     */
    public final static RelationInfo<InfosContextuelles, StickyPartie> stickyPartie = new RelationInfo<>(__INSTANCE,
            StickyPartie_.__INSTANCE,
            stickyPartieId,
            new ToOneGetter<InfosContextuelles>() {
                @Override
                public ToOne<StickyPartie> getToOne(InfosContextuelles entity) {
                    return entity.stickyPartie;
                }
            });

    /**
     * Same pattern for caseSelectionnableInformationsId, reaching the entity's
     * caseSelectionnableInformations ToOne field.
     */
    public final static RelationInfo<InfosContextuelles, CaseSelectionnableInformations> caseSelectionnableInformations = new RelationInfo<>(__INSTANCE,
            CaseSelectionnableInformations_.__INSTANCE,
            caseSelectionnableInformationsId,
            new ToOneGetter<InfosContextuelles>() {
                @Override
                public ToOne<CaseSelectionnableInformations> getToOne(InfosContextuelles entity) {
                    return entity.caseSelectionnableInformations;
                }
            });


    @Override
    public Class<InfosContextuelles> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Property<InfosContextuelles>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<InfosContextuelles> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<InfosContextuelles> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<InfosContextuelles> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    /**
     * Reads the id straight from the entity's id field.
     */
    static final class InfosContextuellesIdGetter implements IdGetter<InfosContextuelles> {
        @Override
        public long getId(InfosContextuelles object) {
            return object.id;
        }
    }

}
