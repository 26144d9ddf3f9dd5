/*
 * ObjectBox metadata for CaseCadeau: the entity name and id, one Property per stored field, the id
 * getter, the cursor factory and the relation to StickyPartie. CaseCadeauCursor reads its column
 * ids from these properties and is created through __CURSOR_FACTORY.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties;

import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie_;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

public final class CaseCadeau_ implements EntityInfo<CaseCadeau> {

    public static final String __DB_NAME = "CaseCadeau";

    /**
     * getEntityId returns the literal 4, so the two values must stay equal.
     */
    public static final int __ENTITY_ID = 4;

    public static final String __ENTITY_NAME = "CaseCadeau";

    public static final Class<CaseCadeau> __ENTITY_CLASS = CaseCadeau.class;

    public static final CursorFactory<CaseCadeau> __CURSOR_FACTORY = new CaseCadeauCursor.Factory();

    static final CaseCadeauIdGetter __ID_GETTER = new CaseCadeauIdGetter();

    // INSTANCE doit être créé avant les propriétés qui le référencent.
    public static final CaseCadeau_ __INSTANCE = new CaseCadeau_();

    /**
     * Arguments are the ordinal, property id, Java type, name, whether it is the id, and the
     * database name; this is the primary key.
     */
    public static final Property<CaseCadeau> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public static final Property<CaseCadeau> stickyPartieId = new Property<>(__INSTANCE, 1, 2, long.class, "stickyPartieId");

    /**
     * Stored as int through SPointConverter and read back as an SPoint.
     */
    public static final Property<CaseCadeau> coordonneesCase = new Property<>(__INSTANCE, 2, 3, int.class, "coordonneesCase", false,"coordonneesCase",SPoint.SPointConverter.class,SPoint.class);

    public static final Property<CaseCadeau> cadeauEstPresent = new Property<>(__INSTANCE, 3, 4, boolean.class, "cadeauEstPresent");

    public static final Property<CaseCadeau> indexSprite = new Property<>(__INSTANCE, 4, 5, int.class, "indexSprite");

    public static final Property<CaseCadeau> typeCadeauSurCase = new Property<>(__INSTANCE, 5, 6, int.class, "typeCadeauSurCase", false, "typeCadeauSurCase",TypeCadeauConverter.class,CaseCadeau.TypeCadeau.class);

    /**
     * Order follows ordinals 0 to 5.
     */
    @SuppressWarnings("unchecked")
    public static final Property<CaseCadeau>[] __ALL_PROPERTIES = new Property[]{
            id,
            stickyPartieId,
            coordonneesCase,
            cadeauEstPresent,
            indexSprite,
            typeCadeauSurCase
    };

    public static final Property<CaseCadeau> __ID_PROPERTY = id;
    /**
     * Binds stickyPartieId to StickyPartie_ and reaches the entity's ToOne through the getter, so
     * the store can resolve the link.
     */
    public static final RelationInfo<CaseCadeau, StickyPartie> stickyPartie = new RelationInfo<>(CaseCadeau_.__INSTANCE, StickyPartie_.__INSTANCE, stickyPartieId, new ToOneGetter<CaseCadeau>() {
        @Override public ToOne<StickyPartie> getToOne(CaseCadeau entity) {
            return entity.stickyPartie;
        }
    });

    @SuppressWarnings("unchecked")
    @Override
    public Property<CaseCadeau>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<CaseCadeau> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Class<CaseCadeau> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public int getEntityId() {
        return 4;
    }

    @Override
    public IdGetter<CaseCadeau> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<CaseCadeau> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        // Same value as __DB_NAME.
        return "CaseCadeau";
    }

    /**
     * Reads the field directly; CaseCadeauCursor uses it through __ID_GETTER.
     */
    static final class CaseCadeauIdGetter implements IdGetter<CaseCadeau> {
        @Override
        public long getId(CaseCadeau object) {
            return object.id;
        }
    }
}
