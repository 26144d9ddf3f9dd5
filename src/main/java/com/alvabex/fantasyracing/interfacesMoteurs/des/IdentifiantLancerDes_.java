/*
 * Describes the IdentifiantLancerDes entity to ObjectBox: its names, its model entity id, a
 * Property constant for each field in ordinal order, the id getter and the cursor factory. The
 * cursor reads its property ids from here, and queries can use the Property constants.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.des;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.Map;

/**
 * Properties for entity "IdentifiantLancerDes".
 *
 * Can be used for QueryBuilder and for referencing DB names.
 */
public final class IdentifiantLancerDes_ implements EntityInfo<IdentifiantLancerDes> {

    public static final String __DB_NAME = "IdentifiantLancerDes";

    public static final String __ENTITY_NAME = "IdentifiantLancerDes";

    /**
     * Must match the entity id in the stored ObjectBox model.
     */
    public static final int __ENTITY_ID = 3;

    public static final Class<IdentifiantLancerDes> __ENTITY_CLASS = IdentifiantLancerDes.class;

    public static final CursorFactory<IdentifiantLancerDes> __CURSOR_FACTORY = new IdentifiantLancerDesCursor.Factory();

    static final IdentifiantLancerDesIdGetter __ID_GETTER = new IdentifiantLancerDesIdGetter();

    /**
     * Declared before the Property constants because static fields initialize in textual order and
     * each property is built with __INSTANCE. If it were moved below them, the properties would
     * receive null.
     */
    public final static IdentifiantLancerDes_ __INSTANCE = new IdentifiantLancerDes_();

    /**
     * The arguments after the entity are the ordinal position and the model property id; the
     * boolean marks this as the id property.
     */
    public final static Property<IdentifiantLancerDes> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<IdentifiantLancerDes> stickyPartieId = new Property<>(__INSTANCE, 1, 2, long.class, "stickyPartieId");

    public final static Property<IdentifiantLancerDes> idJoueur = new Property<>(__INSTANCE, 2, 3, long.class, "idJoueur");

    /**
     * Stored as a String in the database while the entity holds a Map; naming the converter class
     * lets ObjectBox translate between the two.
     */
    public final static Property<IdentifiantLancerDes> resultatsDesDes = new Property<>(__INSTANCE, 3, 4, String.class, "resultatsDesDes", false, "resultatsDesDes", IdentifiantLancerDes.MapTypesDesListeResultatsConverter.class, Map.class);

    public final static Property<IdentifiantLancerDes> identifiantLancer = new Property<>(__INSTANCE, 4, 5, long.class, "identifiantLancer");

    /**
     * Order follows the ordinals 0 to 4 given to each property.
     */
    @SuppressWarnings("unchecked")
    public final static Property<IdentifiantLancerDes>[] __ALL_PROPERTIES = new Property[]{
        id,
        stickyPartieId,
        idJoueur,
        resultatsDesDes,
        identifiantLancer
    };

    public final static Property<IdentifiantLancerDes> __ID_PROPERTY = id;

    @Override
    public Class<IdentifiantLancerDes> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public String getDbName() {
        // Same text as __DB_NAME.
        return "IdentifiantLancerDes";
    }

    @Override
    public Property<IdentifiantLancerDes>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<IdentifiantLancerDes> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<IdentifiantLancerDes> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<IdentifiantLancerDes> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Reads the id through the entity's getter; the cursor's getId goes through this.
     */
    static final class IdentifiantLancerDesIdGetter implements IdGetter<IdentifiantLancerDes> {
        @Override
        public long getId(IdentifiantLancerDes object) {
            return object.getId();
        }
    }

}
