/*
 * Static ObjectBox metadata for InfosJoueur. InfosJoueur's queries use it, such as the lookup by
 * objectId. InfosJoueurCursor takes its property ids and id getter from here. The six properties
 * follow one regular pattern: ordinal i carries property id i + 1, so mediane80 at ordinal 5 has
 * id 6.
 */
package com.alvabex.fantasyracing.cloudcode.localdata;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "InfosJoueur". The entity id and property ids match MyObjectBox.
 */
public final class InfosJoueur_ implements EntityInfo<InfosJoueur> {

    public static final String __DB_NAME = "InfosJoueur";

    /**
     * Entity id 24 in the model, returned by getEntityId.
     */
    public static final int __ENTITY_ID = 24;

    public static final String __ENTITY_NAME = "InfosJoueur";

    public static final Class<InfosJoueur> __ENTITY_CLASS = InfosJoueur.class;

    /**
     * Builds the InfosJoueurCursor instances whose put writes the properties below.
     */
    public static final CursorFactory<InfosJoueur> __CURSOR_FACTORY = new InfosJoueurCursor.Factory();

    /**
     * Package-private so InfosJoueurCursor can reuse this same instance as its ID_GETTER.
     */
    static final InfosJoueurIdGetter __ID_GETTER = new InfosJoueurIdGetter();

    // Created before the properties, which pass it to their constructors.
    public static final InfosJoueur_ __INSTANCE = new InfosJoueur_();

    /**
     * The only property flagged as the id; __ID_PROPERTY refers to it.
     */
    public static final Property<InfosJoueur> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * InfosJoueur finds an account's row by matching this column case-sensitively.
     */
    public static final Property<InfosJoueur> objectId = new Property<>(__INSTANCE, 1, 2, String.class, "objectId");

    public static final Property<InfosJoueur> soldePOs = new Property<>(__INSTANCE, 2, 3, int.class, "soldePOs");

    public static final Property<InfosJoueur> jsonParcheminsPossedes = new Property<>(__INSTANCE, 3, 4, String.class, "jsonParcheminsPossedes");

    public static final Property<InfosJoueur> timestampDerniereSynchro = new Property<>(__INSTANCE, 4, 5, long.class, "timestampDerniereSynchro");

    public static final Property<InfosJoueur> mediane80 = new Property<>(__INSTANCE, 5, 6, int.class, "mediane80");

    /**
     * Ordered by ordinal, from id at index 0 to mediane80 at index 5.
     */
    @SuppressWarnings("unchecked")
    public static final Property<InfosJoueur>[] __ALL_PROPERTIES = new Property[]{
            id,
            objectId,
            soldePOs,
            jsonParcheminsPossedes,
            timestampDerniereSynchro,
            mediane80
    };

    public static final Property<InfosJoueur> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<InfosJoueur> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<InfosJoueur>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<InfosJoueur> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<InfosJoueur> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<InfosJoueur> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Reads the package-private id field directly, which works because this class shares
     * InfosJoueur's package.
     */
    static final class InfosJoueurIdGetter implements IdGetter<InfosJoueur> {
        @Override
        public long getId(InfosJoueur object) {
            return object.id;
        }
    }
}
