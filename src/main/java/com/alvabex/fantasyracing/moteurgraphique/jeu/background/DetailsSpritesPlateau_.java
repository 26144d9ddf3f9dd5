/*
 * Declares the DetailsSpritesPlateau entity to ObjectBox: its names, entity id and class, the
 * eight stored properties with their ordinal, property id and type, which property is the key, how
 * to read that key and which cursor factory writes rows. DetailsSpritesPlateauCursor takes its
 * property ids from here, and the entity's supprimerPartie queries through the objIdPartie
 * property.
 */
package com.alvabex.fantasyracing.moteurgraphique.jeu.background;

import io.objectbox.EntityInfo;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.List;

public final class DetailsSpritesPlateau_ implements EntityInfo<DetailsSpritesPlateau> {

    public static final String __ENTITY_NAME = "DetailsSpritesPlateau";

    public static final String __DB_NAME = "DetailsSpritesPlateau";

    public static final int __ENTITY_ID = 17;

    public static final Class<DetailsSpritesPlateau> __ENTITY_CLASS = DetailsSpritesPlateau.class;

    public static final CursorFactory<DetailsSpritesPlateau> __CURSOR_FACTORY = new DetailsSpritesPlateauCursor.Factory();

    static final DetailsSpritesPlateauIdGetter __ID_GETTER = new DetailsSpritesPlateauIdGetter();

    /**
     * Static fields initialize in textual order, so __INSTANCE must stay above the Property fields
     * that pass it to their constructors; moved below them, they would receive null.
     */
    public final static DetailsSpritesPlateau_ __INSTANCE = new DetailsSpritesPlateau_();

    /**
     * The second and third arguments are the ordinal and the property id; the true flag marks id
     * as the entity's key.
     */
    public final static io.objectbox.Property<DetailsSpritesPlateau> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static io.objectbox.Property<DetailsSpritesPlateau> objIdPartie = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "objIdPartie");

    public final static io.objectbox.Property<DetailsSpritesPlateau> nbColonnes = new io.objectbox.Property<>(__INSTANCE, 2, 3, int.class, "nbColonnes");

    public final static io.objectbox.Property<DetailsSpritesPlateau> nbLigne = new io.objectbox.Property<>(__INSTANCE, 3, 4, int.class, "nbLigne");

    /**
     * Property ids do not follow ordinals here: the herbe sizes take ids 6 and 7 while
     * tableauIdsSprites, declared later, has id 5.
     */
    public final static io.objectbox.Property<DetailsSpritesPlateau> nbColonnesHerbe = new io.objectbox.Property<>(__INSTANCE, 4, 6, int.class, "nbColonnesHerbe");

    public final static io.objectbox.Property<DetailsSpritesPlateau> nbLigneHerbe = new io.objectbox.Property<>(__INSTANCE, 5, 7, int.class, "nbLigneHerbe");

    /**
     * Stored as String while the entity field is a List: MyIntegerConverter writes the list as
     * Gson JSON text and parses it back on read.
     */
    public final static io.objectbox.Property<DetailsSpritesPlateau> tableauIdsSprites = new io.objectbox.Property<>(__INSTANCE, 6, 5, String.class, "tableauIdsSprites", false,
            "tableauIdsSprites", DetailsSpritesPlateau.MyIntegerConverter.class, List.class);

    public final static io.objectbox.Property<DetailsSpritesPlateau> tableauIdsSpritesHerbe = new io.objectbox.Property<>(__INSTANCE, 7, 8, String.class, "tableauIdsSpritesHerbe", false,
            "tableauIdsSpritesHerbe", DetailsSpritesPlateau.MyIntegerConverter.class, List.class);

    /**
     * Array order follows the ordinals 0 to 7 given to each property above.
     */
    public final static io.objectbox.Property<DetailsSpritesPlateau>[] __ALL_PROPERTIES = new io.objectbox.Property[]{

        id,
        objIdPartie,
        nbColonnes,
        nbLigne,
        nbColonnesHerbe,
        nbLigneHerbe,
        tableauIdsSprites,
        tableauIdsSpritesHerbe
    };

    public final static io.objectbox.Property<DetailsSpritesPlateau> __ID_PROPERTY = id;

    @Override
    public io.objectbox.Property<DetailsSpritesPlateau> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public io.objectbox.Property<DetailsSpritesPlateau>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Class<DetailsSpritesPlateau> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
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
    public IdGetter<DetailsSpritesPlateau> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<DetailsSpritesPlateau> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Reads the entity's package-visible id field directly, with no accessor on
     * DetailsSpritesPlateau.
     */
    static final class DetailsSpritesPlateauIdGetter implements IdGetter<DetailsSpritesPlateau> {
        @Override
        public long getId(DetailsSpritesPlateau object) {

            return object.id;

        }
    }
}
