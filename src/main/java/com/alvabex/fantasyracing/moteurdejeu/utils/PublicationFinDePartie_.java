/*
 * Describes the stored layout of PublicationFinDePartie to ObjectBox. It gives the table name,
 * entity id 19, the cursor factory, and five Property descriptors. It also gives the to-one
 * relation to StickyPartie through stickyPartieId. PublicationFinDePartieCursor reads the column
 * ids and the id getter from here, so these constants must match the fields the cursor writes.
 */
package com.alvabex.fantasyracing.moteurdejeu.utils;

import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.convertes.MapStringIntConverter;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie_;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

import java.util.Map;

public final class PublicationFinDePartie_ implements EntityInfo<PublicationFinDePartie> {

    public final static String __DB_NAME = "PublicationFinDePartie";
    public final static int __ENTITY_ID = 19;
    public final static String __ENTITY_NAME = "PublicationFinDePartie";
    public final static Class<PublicationFinDePartie> __ENTITY_CLASS = PublicationFinDePartie.class;
    /**
     * Used by ObjectBox to build a PublicationFinDePartieCursor for each transaction that needs
     * one.
     */
    public final static CursorFactory<PublicationFinDePartie> __CURSOR_FACTORY = new PublicationFinDePartieCursor.Factory();
    @Internal
    final static PublicationFinDePartieIdGetter __ID_GETTER = new PublicationFinDePartieIdGetter();
    /**
     * Created before the Property fields because static fields initialize in textual order, and
     * each Property receives __INSTANCE.
     */
    public final static PublicationFinDePartie_ __INSTANCE = new PublicationFinDePartie_();

    /**
     * Position 0 and schema id 1. The true flag makes this the id property that __ID_PROPERTY
     * points to.
     */
    public final static Property<PublicationFinDePartie> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static Property<PublicationFinDePartie> finDePartiePubliee = new Property<>(__INSTANCE, 1, 2, boolean.class, "finDePartiePubliee");
    public final static Property<PublicationFinDePartie> stickyPartieId = new Property<>(__INSTANCE, 2, 3, long.class, "stickyPartieId");
    /**
     * Each Map is stored as a String column via MapStringIntConverter. The schema ids 4 and 5 are
     * the values the cursor reads as __ID_detailsPointsClassement and __ID_detailsPOsGagnees.
     */
    public final static Property<PublicationFinDePartie> detailsPointsClassement = new Property<>(__INSTANCE, 3, 4, String.class, "detailsPointsClassement", false, "detailsPointsClassement", MapStringIntConverter.class, Map.class);
    public final static Property<PublicationFinDePartie> detailsPOsGagnees = new Property<>(__INSTANCE, 4, 5, String.class, "detailsPOsGagnees", false, "detailsPOsGagnees", MapStringIntConverter.class, Map.class);

    /**
     * The array order follows the positions 0 to 4 given to each Property.
     */
    @SuppressWarnings("unchecked")
    public final static Property<PublicationFinDePartie>[] __ALL_PROPERTIES = new Property[]{
            id,
            finDePartiePubliee,
            stickyPartieId,
            detailsPointsClassement,
            detailsPOsGagnees
    };

    public final static Property<PublicationFinDePartie> __ID_PROPERTY = id;

    /**
     * Names StickyPartie_ as the target and stickyPartieId as the key column. The getter returns
     * the entity's ToOne field so ObjectBox can reach it.
     */
    public static final RelationInfo<PublicationFinDePartie, StickyPartie> stickyPartie = new RelationInfo<>(__INSTANCE,
            StickyPartie_.__INSTANCE,
            PublicationFinDePartie_.stickyPartieId,
            new ToOneGetter<PublicationFinDePartie>() {
                @Override
                public ToOne<StickyPartie> getToOne(PublicationFinDePartie entity) {
                    return entity.stickyPartie;
                }
            });


    /**
     * Every override below returns a static constant, so callers always share the same objects.
     */
    @Override
    public Class<PublicationFinDePartie> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Property<PublicationFinDePartie>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<PublicationFinDePartie> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<PublicationFinDePartie> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<PublicationFinDePartie> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * The cursor's getId delegates here, reading the package-visible id field directly.
     */
    @Internal
    static final class PublicationFinDePartieIdGetter implements IdGetter<PublicationFinDePartie> {
        @Override
        public long getId(PublicationFinDePartie object) {
            return object.id;
        }
    }
}
