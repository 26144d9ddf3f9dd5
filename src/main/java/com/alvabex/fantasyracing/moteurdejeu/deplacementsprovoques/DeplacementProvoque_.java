/*
 * Describes the DeplacementProvoque entity to ObjectBox: the entity name, the twelve properties
 * with their ordinals and stored ids, the id getter, the cursor factory, and the to-one relation
 * to DeplacementsProvoquesJoueur. DeplacementProvoqueCursor reads the property ids from here when
 * writing. DeplacementProvoque builds its ToOne from the relation declared at the end. The static
 * fields rely on declaration order, because each property and relation takes __INSTANCE when it is
 * created.
 */
package com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques;

import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.convertes.ListLongConverter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

import java.util.List;

/**
 * Properties for entity "DeplacementProvoque". Can be used for QueryBuilder and for referencing DB names.
 */
public final class DeplacementProvoque_ implements EntityInfo<DeplacementProvoque> {

    public static final String __DB_NAME = "DeplacementProvoque";
    /**
     * Returned by getEntityId.
     */
    public static final int __ENTITY_ID = 12;
    public static final String __ENTITY_NAME = "DeplacementProvoque";

    public static final Class<DeplacementProvoque> __ENTITY_CLASS = DeplacementProvoque.class;

    /**
     * Links this metadata to the cursor that performs puts.
     */
    public static final CursorFactory<DeplacementProvoque> __CURSOR_FACTORY = new DeplacementProvoqueCursor.Factory();

    static final DeplacementProvoqueIdGetter __ID_GETTER = new DeplacementProvoqueIdGetter();

    /**
     * Declared before the properties. A static field declared after them would still be null when
     * their constructors read it.
     */
    public final static DeplacementProvoque_ __INSTANCE = new DeplacementProvoque_();

    /**
     * The arguments are ordinal, property id, type, name, whether it is the id, and database name.
     * This is the one property flagged as the id.
     */
    public static final Property<DeplacementProvoque> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * Stored as int and converted back to TypesDeplacementsProvoques through the converter class
     * given here.
     */
    public static final Property<DeplacementProvoque> typeDeplacementProvoque = new Property<>(__INSTANCE, 1, 2, int.class, "typeDeplacementProvoque", false, "typeDeplacementProvoque", TypesDeplacementsProvoquesConverter.class, TypesDeplacementsProvoques.class);

    public static final Property<DeplacementProvoque> nbCasesDeplacementFixe = new Property<>(__INSTANCE, 2, 3, int.class, "nbCasesDeplacementFixe");

    public static final Property<DeplacementProvoque> deplacementsProvoquesAssocieId = new Property<>(__INSTANCE, 3, 4, long.class, "deplacementsProvoquesAssocieId");

    public static final Property<DeplacementProvoque> estEnSursis = new Property<>(__INSTANCE, 4, 5, boolean.class, "estEnSursis");

    public static final Property<DeplacementProvoque> priorite = new Property<>(__INSTANCE, 5, 6, long.class, "priorite");

    public static final Property<DeplacementProvoque> idJoueurInfligeant = new Property<>(__INSTANCE, 6, 7, long.class, "idJoueurInfligeant");

    /**
     * Ordinal 7 but property id 11: the cursor writes 11, while this array places it at index 7.
     */
    public static final Property<DeplacementProvoque> idsJoueursInfligeantsSupplementaires = new Property<>(__INSTANCE, 7, 11, String.class, "idsJoueursInfligeantsSupplementaires", false, "idsJoueursInfligeantsSupplementaires", ListLongConverter.class, List.class);

    /**
     * Ordinal 8 with property id 8. Ordinals follow the array, ids do not: estUnEncrottage has
     * ordinal 11 but id 12.
     */
    public static final Property<DeplacementProvoque> versionMoteur = new Property<>(__INSTANCE, 8, 8, int.class, "versionMoteur");

    public static final Property<DeplacementProvoque> utilisationBouclierPossible = new Property<>(__INSTANCE, 9, 9, boolean.class, "utilisationBouclierPossible");

    public static final Property<DeplacementProvoque> estUneInfection = new Property<>(__INSTANCE, 10, 10, boolean.class, "estUneInfection");

    public static final Property<DeplacementProvoque> estUnEncrottage = new Property<>(__INSTANCE, 11, 12, boolean.class, "estUnEncrottage");

    /**
     * The order must match each property's ordinal, from 0 for id up to 11 for estUnEncrottage.
     */
    @SuppressWarnings("unchecked")
    public static final Property<DeplacementProvoque>[] __ALL_PROPERTIES = new Property[] {
        id,
        typeDeplacementProvoque,
        nbCasesDeplacementFixe,
        deplacementsProvoquesAssocieId,
        estEnSursis,
        priorite,
        idJoueurInfligeant,
        idsJoueursInfligeantsSupplementaires,
        versionMoteur,
        utilisationBouclierPossible,
        estUneInfection,
        estUnEncrottage
    };

    /**
     * The same object as id, returned by getIdProperty.
     */
    public static final Property<DeplacementProvoque> __ID_PROPERTY = id;

    @Override
    public Class<DeplacementProvoque> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Property<DeplacementProvoque>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<DeplacementProvoque> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public IdGetter<DeplacementProvoque> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<DeplacementProvoque> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    /**
     * Reads the field directly. The cursor's getId goes through this.
     */
    static final class DeplacementProvoqueIdGetter implements IdGetter<DeplacementProvoque> {
        @Override
        public long getId(DeplacementProvoque object) {
            return object.id;
        }
    }

    /** To-one relation "deplacementsProvoquesAssocie", held in deplacementsProvoquesAssocieId. */
    public final static RelationInfo<DeplacementProvoque, DeplacementsProvoquesJoueur> deplacementsProvoquesAssocie =
            new RelationInfo<>(__INSTANCE, DeplacementsProvoquesJoueur_.__INSTANCE, deplacementsProvoquesAssocieId, new ToOneGetter<DeplacementProvoque>() {
                // Gives ObjectBox each entity's own ToOne, which DeplacementProvoque builds from
                // this RelationInfo, with the link held in deplacementsProvoquesAssocieId.
                @Override
                public ToOne<DeplacementsProvoquesJoueur> getToOne(DeplacementProvoque entity) {
                    return entity.deplacementsProvoquesAssocie;
                }
            });
}
