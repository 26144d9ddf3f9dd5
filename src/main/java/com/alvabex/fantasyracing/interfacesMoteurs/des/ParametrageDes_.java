/*
 * Describes the ParametrageDes entity to ObjectBox under entity id 20 and the name ParametrageDes.
 * It lists the three properties and the relation to StickyPartie. It also supplies the reader for
 * an entity's id and the factory that builds ParametrageDesCursor.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.des;

import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie_;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

import java.util.Map;

public final class ParametrageDes_ implements EntityInfo<ParametrageDes> {

// Leave INSTANCE at the top.
// This also prevents NPE when getting Property objects as annotation parameters in *this* class.
public final static ParametrageDes_ __INSTANCE = new ParametrageDes_();

public final static Property<ParametrageDes> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

/**
 * Stored as a String column while the Java field is a Map, with MapParametrageDesConverter named
 * to convert between them.
 */
public final static Property<ParametrageDes> mapParametrageDes = new Property<>(__INSTANCE, 1, 2, String.class, "mapParametrageDes", false, "mapParametrageDes", ParametrageDes.MapParametrageDesConverter.class, Map.class);

/**
 * ParametrageDes has no field by this name; ParametrageDesCursor fills this property from
 * entity.stickyPartie.getTargetId().
 */
public final static Property<ParametrageDes> stickyPartieId = new Property<>(__INSTANCE, 2, 3, long.class, "stickyPartieId", true);

@SuppressWarnings("unchecked") public final static Property<ParametrageDes>[] __ALL_PROPERTIES = new Property[]{
            id,
            mapParametrageDes,
            stickyPartieId
    };
    public final static Property<ParametrageDes> __ID_PROPERTY = id;

    @Override
    public Property<ParametrageDes> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public Property<ParametrageDes>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public IdGetter<ParametrageDes> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<ParametrageDes> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return "ParametrageDes";
    }

    @Override
    public Class<ParametrageDes> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return "ParametrageDes";
    }

    @Override
    public int getEntityId() {
        return 20;
    }



/**
 * Binds stickyPartieId to the StickyPartie entity and reaches an entity's ToOne through the getter
 * below. The ToOne field in ParametrageDes is built with this relation.
 */
public final static RelationInfo<ParametrageDes, StickyPartie> stickyPartie = new RelationInfo<>(__INSTANCE, StickyPartie_.__INSTANCE, stickyPartieId, new ToOneGetter<ParametrageDes>() {
            @Override
            public ToOne<StickyPartie> getToOne(ParametrageDes entity) {
                return entity.stickyPartie;
            }
        });

    static final class ParametrageDesIdGetter implements IdGetter<ParametrageDes> {
        @Override
        public long getId(ParametrageDes object) {
            return object.id;
        }
    }
    /**
     * ParametrageDesCursor copies this into its own ID_GETTER constant.
     */
    static final ParametrageDesIdGetter __ID_GETTER = new ParametrageDesIdGetter();

    /**
     * Builds a ParametrageDesCursor for each transaction that asks for one.
     */
    public final static CursorFactory<ParametrageDes> __CURSOR_FACTORY = new ParametrageDesCursor.Factory();

public static final Class<ParametrageDes> __ENTITY_CLASS = ParametrageDes.class;

    public static final String __ENTITY_NAME = "ParametrageDes";

    /**
     * Must stay equal to the literal 20 returned by getEntityId; likewise __DB_NAME repeats the
     * name returned by getDbName.
     */
    public static final int __ENTITY_ID = 20;

    public static final String __DB_NAME = "ParametrageDes";

}
