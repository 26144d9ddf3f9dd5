/*
 * Describes CaseObstacle to ObjectBox: its name, its entity number, the cursor factory, how to
 * read its id, a Property for each stored field and two relations. CaseObstacleCursor reads its
 * column ids from the Property constants, and the two RelationInfo objects back the ToOne fields
 * built inside CaseObstacle. Static fields are set up in the order they are written. __INSTANCE
 * must come before the Property and RelationInfo constants that take it; otherwise they would
 * receive null.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties;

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

/**
 * All static properties of CaseObstacle.
 */
public final class CaseObstacle_ implements EntityInfo<CaseObstacle> {

    public static final String __DB_NAME = "CaseObstacle";
    /**
     * The store identifies this entity type by this number; getEntityId returns it.
     */
    public static final int __ENTITY_ID = 5;
    public static final String __ENTITY_NAME = "CaseObstacle";
    public static final Class<CaseObstacle> __ENTITY_CLASS = CaseObstacle.class;
    public static final CursorFactory<CaseObstacle> __CURSOR_FACTORY = new CaseObstacleCursor.Factory();
    @Internal
    static final CaseObstacleIdGetter __ID_GETTER = new CaseObstacleIdGetter();
    public static final CaseObstacle_ __INSTANCE = new CaseObstacle_();

    /**
     * The arguments are the position in __ALL_PROPERTIES (0 to 10), the store property id (1 to
     * 11), the Java type and the name. Only id is marked as the primary key.
     */
    public static final Property<CaseObstacle> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final Property<CaseObstacle> stickyPartieId = new Property<>(__INSTANCE, 1, 2, long.class, "stickyPartieId");
    /**
     * The column holds an int produced by SPointConverter, while the Java field is an SPoint. The
     * cursor turns coordinates into this int through the same converter class.
     */
    public static final Property<CaseObstacle> coordonneesCase = new Property<>(__INSTANCE, 2, 3, int.class, "coordonneesCase", false, "coordonneesCase", SPoint.SPointConverter.class, SPoint.class);
    public static final Property<CaseObstacle> typeObstacleId = new Property<>(__INSTANCE, 3, 4, long.class, "typeObstacleId");
    public static final Property<CaseObstacle> estDetruit = new Property<>(__INSTANCE, 4, 5, boolean.class, "estDetruit");
    public static final Property<CaseObstacle> indexSprite = new Property<>(__INSTANCE, 5, 6, int.class, "indexSprite");
    public static final Property<CaseObstacle> proprietaireId = new Property<>(__INSTANCE, 6, 7, long.class, "proprietaireId");
    public static final Property<CaseObstacle> estVisible = new Property<>(__INSTANCE, 7, 8, boolean.class, "estVisible");
    public static final Property<CaseObstacle> estInfecte = new Property<>(__INSTANCE, 8, 9, boolean.class, "estInfecte");
    public static final Property<CaseObstacle> pointsDeVie = new Property<>(__INSTANCE, 9, 10, int.class, "pointsDeVie");
    public static final Property<CaseObstacle> pointsDeVieInitial = new Property<>(__INSTANCE, 10, 11, int.class, "pointsDeVieInitial");

    /**
     * The array order follows each Property's first argument, so position 0 is id and position 10
     * is pointsDeVieInitial.
     */
    @SuppressWarnings("unchecked")
    public static final Property<CaseObstacle>[] __ALL_PROPERTIES = new Property[]{
            id,
            stickyPartieId,
            coordonneesCase,
            typeObstacleId,
            estDetruit,
            indexSprite,
            proprietaireId,
            estVisible,
            estInfecte,
            pointsDeVie,
            pointsDeVieInitial
    };

    /**
     * This refers to id, so it has to be declared after id to avoid being null.
     */
    public static final Property<CaseObstacle> __ID_PROPERTY = id;
    /**
     * Links the stickyPartieId column to the stickyPartie ToOne. The anonymous getter lets the
     * store reach that field on any CaseObstacle.
     */
    public static final RelationInfo<CaseObstacle, StickyPartie> stickyPartie = new RelationInfo<>(__INSTANCE,
            StickyPartie_.__INSTANCE,
            stickyPartieId,
            new ToOneGetter<CaseObstacle>() {
                @Override
                public ToOne<StickyPartie> getToOne(CaseObstacle entity) {
                    return entity.stickyPartie;
                }
            });

    /**
     * Does the same for typeObstacleId and the typeObstacle ToOne, pointing at TypeObstacle_.
     */
    public static final RelationInfo<CaseObstacle, TypeObstacle> typeObstacle = new RelationInfo<>(__INSTANCE,
            TypeObstacle_.__INSTANCE,
            typeObstacleId,
            new ToOneGetter<CaseObstacle>() {
                @Override
                public ToOne<TypeObstacle> getToOne(CaseObstacle entity) {
                    return entity.typeObstacle;
                }
            });

    @Override
    public Class<CaseObstacle> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public Property<CaseObstacle>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<CaseObstacle> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<CaseObstacle> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<CaseObstacle> getCursorFactory() {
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

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    /**
     * Reads the id field directly; an id of 0 means the object has not been stored yet.
     * CaseObstacleCursor.getId goes through this getter.
     */
    @Internal
    static final class CaseObstacleIdGetter implements IdGetter<CaseObstacle> {
        @Override
        public long getId(CaseObstacle object) {
            return object.id;
        }
    }

}
