/*
 * Describes TypeObstacle's stored layout to ObjectBox: one Property per persisted field, the id
 * property, the entity id and names, and the cursor factory and id getter. Each Property pairs the
 * field's position in __ALL_PROPERTIES with its model id, which is what TypeObstacleCursor passes
 * when writing. The two converted fields are declared as int columns together with their converter
 * class and Java type, so queries on them compare stored ints.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties;

import androidx.core.util.Pair;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox generated properties info 
 */
public final class TypeObstacle_ implements EntityInfo<TypeObstacle> {

@SuppressWarnings("unchecked") public static final TypeObstacle_ __INSTANCE = new TypeObstacle_();

/**
 * Note: use @Id long instead of int/Integer to have unlimited ID space and avoid using sequence values (this is only possible if no other relation has an @Id int/Integer property).
 */
public static final Property<TypeObstacle> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

/**
 * Stored as an int through NomObstacleConverter, so this column holds NomObstacle ids.
 */
public static final Property<TypeObstacle> nomObstacle = new Property<>(__INSTANCE, 1, 2, int.class, "nomObstacle", false, "nomObstacle", TypeObstacle.NomObstacleConverter.class, TypeObstacle.NomObstacle.class);

public static final Property<TypeObstacle> estFranchissable = new Property<>(__INSTANCE, 2, 3, boolean.class, "estFranchissable");

/**
 * Model ids need not follow position: this field sits at position 3 but has id 11, and the id, not
 * the position, names the column.
 */
public static final Property<TypeObstacle> franchissementImpacteMvt = new Property<>(__INSTANCE, 3, 11, boolean.class, "franchissementImpacteMvt");

/**
 * Holds the packed int (type id * 100 + direction value) produced by InfosMvtSortieCaseConverter.
 */
public static final Property<TypeObstacle> infosMvtSortieCase = new Property<>(__INSTANCE, 4, 12, int.class, "infosMvtSortieCase", false, "infosMvtSortieCase", TypeObstacle.InfosMvtSortieCaseConverter.class, Pair.class);

public static final Property<TypeObstacle> nbCasesMvtSortie = new Property<>(__INSTANCE, 5, 13, int.class, "nbCasesMvtSortie");

public static final Property<TypeObstacle> estFranchissableParObjet = new Property<>(__INSTANCE, 6, 4, boolean.class, "estFranchissableParObjet");

public static final Property<TypeObstacle> estAtteignable = new Property<>(__INSTANCE, 7, 8, boolean.class, "estAtteignable");

public static final Property<TypeObstacle> estDestructible = new Property<>(__INSTANCE, 8, 9, boolean.class, "estDestructible");

public static final Property<TypeObstacle> bloqueLesMouvementsComposes = new Property<>(__INSTANCE, 9, 14, boolean.class, "bloqueLesMouvementsComposes");

public static final Property<TypeObstacle> peutContenirUnAutreObstacle = new Property<>(__INSTANCE, 10, 15, boolean.class, "peutContenirUnAutreObstacle");

/**
 * Order must match each Property's position argument, 0 through 10.
 */
@SuppressWarnings("unchecked") public static final Property<TypeObstacle>[] __ALL_PROPERTIES = new Property[]{
    id,
    nomObstacle,
    estFranchissable,
    franchissementImpacteMvt,
    infosMvtSortieCase,
    nbCasesMvtSortie,
    estFranchissableParObjet,
    estAtteignable,
    estDestructible,
    bloqueLesMouvementsComposes,
    peutContenirUnAutreObstacle
};

public static final Property<TypeObstacle> __ID_PROPERTY = id;

public static final Class<TypeObstacle> __ENTITY_CLASS = TypeObstacle.class;

public static final CursorFactory<TypeObstacle> __CURSOR_FACTORY = new TypeObstacleCursor.Factory();

static final TypeObstacleIdGetter __ID_GETTER = new TypeObstacleIdGetter();

/**
 * Entity id within the store's model; separate from the per-property ids.
 */
public static final int __ENTITY_ID = 10;

public static final String __ENTITY_NAME = "TypeObstacle";

public static final String __DB_NAME = "TypeObstacle";

public Class<TypeObstacle> getEntityClass() {
    return __ENTITY_CLASS;
}

public String getEntityName() {
    return "TypeObstacle";
}

public String getDbName() {
    return "TypeObstacle";
}

public Property<TypeObstacle>[] getAllProperties() {
    return __ALL_PROPERTIES;
}

public Property<TypeObstacle> getIdProperty() {
    return __ID_PROPERTY;
}

public IdGetter<TypeObstacle> getIdGetter() {
    return __ID_GETTER;
}

public CursorFactory<TypeObstacle> getCursorFactory() {
    return __CURSOR_FACTORY;
}

public int getEntityId() {
    return __ENTITY_ID;
}

/**
 * Reads the package-visible id field directly, which is what TypeObstacleCursor.getId returns.
 */
static final class TypeObstacleIdGetter implements IdGetter<TypeObstacle> {
    public long getId(TypeObstacle object) {
        return object.id;
    }
}


}
