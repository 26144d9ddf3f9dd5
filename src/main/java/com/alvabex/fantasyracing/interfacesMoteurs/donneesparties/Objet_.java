/*
 * Describes the Objet entity to ObjectBox: its name, entity id 9, seven property descriptors, the
 * id getter, the cursor factory and the proprietaire relation to Joueur. ObjetCursor reads each
 * Property's id from here to key the values it collects, and the relation ties the proprietaireId
 * column to the ToOne field. All members are built during static initialisation, which relies on
 * __INSTANCE being assigned before the static block passes it to every Property.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

/**
 * Properties for entity "Objet". Can be used for QueryBuilder and for referencing DB names.
 */
public final class Objet_ implements EntityInfo<Objet> {

    public static final String __DB_NAME = "Objet";

    /**
     * Kept equal to the literal 9 returned by getEntityId; changing one without the other gives
     * two different entity ids.
     */
    public static final int __ENTITY_ID = 9;

    public static final String __ENTITY_NAME = "Objet";

    public static final Class<Objet> __ENTITY_CLASS = Objet.class;

    public static final CursorFactory<Objet> __CURSOR_FACTORY = new ObjetCursor.Factory();

    @Internal
    static final ObjetIdGetter __ID_GETTER = new ObjetIdGetter();

    public static final Objet_ __INSTANCE = new Objet_();

    public static final Property<Objet> id;

    public static final Property<Objet> stickyPartieId;

    public static final Property<Objet> typeObjet;

    public static final Property<Objet> proprietaireId;

    public static final Property<Objet> nomProprietaire;

    public static final Property<Objet> objIdProprietaire;

    public static final Property<Objet> indexPersonnageProprietaire;

    public static final Property<Objet>[] __ALL_PROPERTIES;

    public static final Property<Objet> __ID_PROPERTY;

    /** See {@link Objet#proprietaire}. */
    public static final RelationInfo<Objet, Joueur> proprietaire;

    static {
        // Arguments are the ordinal, the model property id read by ObjetCursor, the Java type, the
        // name, the id flag and the database name; only id is flagged as the id.
        id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
        stickyPartieId = new Property<>(__INSTANCE, 1, 2, long.class, "stickyPartieId");
        // typeObjet is stored as an int and converted to and from Objet.TypeObjet by
        // TypeObjetConverter, the same conversion ObjetCursor.put applies.
        typeObjet = new Property<>(__INSTANCE, 2, 3, int.class, "typeObjet", false, "typeObjet", Objet.TypeObjetConverter.class, Objet.TypeObjet.class);
        proprietaireId = new Property<>(__INSTANCE, 3, 4, long.class, "proprietaireId");
        nomProprietaire = new Property<>(__INSTANCE, 4, 5, String.class, "nomProprietaire");
        objIdProprietaire = new Property<>(__INSTANCE, 5, 6, String.class, "objIdProprietaire");
        indexPersonnageProprietaire = new Property<>(__INSTANCE, 6, 7, int.class, "indexPersonnageProprietaire");

        // Listed in ordinal order 0 to 6, matching the first constructor argument of each
        // Property.
        __ALL_PROPERTIES = new Property[]{
                id,
                stickyPartieId,
                typeObjet,
                proprietaireId,
                nomProprietaire,
                objIdProprietaire,
                indexPersonnageProprietaire
        };

        __ID_PROPERTY = id;

        // Links Objet to Joueur through the proprietaireId column; the getter lets ObjectBox reach
        // each entity's proprietaire ToOne.
        proprietaire = new RelationInfo<>(__INSTANCE, Joueur_.__INSTANCE,
            proprietaireId,
            new ToOneGetter<Objet>() {
                @Override
                public ToOne<Joueur> getToOne(Objet entity) {
                    return entity.proprietaire;
                }
            }
        );
    }

    @Internal
    static final class ObjetIdGetter implements IdGetter<Objet> {
        @Override
        public long getId(Objet object) {
            return object.id;
        }
    }

    @Override
    public Class<Objet> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        // Returns the same literal as __ENTITY_NAME, as getDbName does for __DB_NAME.
        return "Objet";
    }

    @Override
    public String getDbName() {
        return "Objet";
    }

    @Override
    public Property<Objet>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<Objet> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<Objet> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public int getEntityId() {
        return 9;
    }

    @Override
    public CursorFactory<Objet> getCursorFactory() {
        return __CURSOR_FACTORY;
    }
}
