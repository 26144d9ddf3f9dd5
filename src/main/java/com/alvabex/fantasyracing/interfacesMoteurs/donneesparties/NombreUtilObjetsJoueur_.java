/*
 * Describes the NombreUtilObjetsJoueur entity to ObjectBox: five properties for queries, the
 * to-one link to Joueur, and the cursor factory and id getter used when writing.
 * NombreUtilObjetsJoueurCursor takes its column ids from the .id of these properties, and Joueur_
 * builds its listeNombreUtilObjetsJoueur back-link on the joueurId property here. Static fields
 * initialise in order, so __INSTANCE and joueurId come before the relation that uses them.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

/**
 * Properties for entity "NombreUtilObjetsJoueur". The entity id and property ids match
 * MyObjectBox.
 */
public final class NombreUtilObjetsJoueur_ implements EntityInfo<NombreUtilObjetsJoueur> {

    public static final String __DB_NAME = "NombreUtilObjetsJoueur";

    public static final int __ENTITY_ID = 8;

    public static final String __ENTITY_NAME = "NombreUtilObjetsJoueur";

    public static final Class<NombreUtilObjetsJoueur> __ENTITY_CLASS = NombreUtilObjetsJoueur.class;

    public static final CursorFactory<NombreUtilObjetsJoueur> __CURSOR_FACTORY = new NombreUtilObjetsJoueurCursor.Factory();

    static final NombreUtilObjetsJoueurIdGetter __ID_GETTER = new NombreUtilObjetsJoueurIdGetter();

    // Created before the properties, which pass it to their constructors.
    public static final NombreUtilObjetsJoueur_ __INSTANCE = new NombreUtilObjetsJoueur_();

    /**
     * Position 0, property id 1, flagged as the id property.
     */
    public static final Property<NombreUtilObjetsJoueur> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * Plain long column holding the Joueur's id; it backs the joueur relation below and is the
     * column Joueur_ matches to build its list.
     */
    public static final Property<NombreUtilObjetsJoueur> joueurId = new Property<>(__INSTANCE, 1, 2, long.class, "joueurId");

    /**
     * Position 2 but property id 5, so the cursor writes this value under id 5, not under its
     * position.
     */
    public static final Property<NombreUtilObjetsJoueur> numTourDerniereUtilisation = new Property<>(__INSTANCE, 2, 5, int.class, "numTourDerniereUtilisation");

    /**
     * Stored as an int through TypeObjetConverter.
     */
    public static final Property<NombreUtilObjetsJoueur> typeObjet = new Property<>(__INSTANCE, 3, 3, int.class, "typeObjet", false, "typeObjet", Objet.TypeObjetConverter.class, Objet.TypeObjet.class);

    /**
     * Position 4 and property id 4.
     */
    public static final Property<NombreUtilObjetsJoueur> nombreUtilisations = new Property<>(__INSTANCE, 4, 4, int.class, "nombreUtilisations");

    /**
     * Order follows the positions 0 to 4 passed to each property.
     */
    @SuppressWarnings("unchecked")
    public static final Property<NombreUtilObjetsJoueur>[] __ALL_PROPERTIES = new Property[]{
            id,
            joueurId,
            numTourDerniereUtilisation,
            typeObjet,
            nombreUtilisations
    };

    public static final Property<NombreUtilObjetsJoueur> __ID_PROPERTY = id;

    /**
     * The link target's id is held in joueurId.
     */
    public static final RelationInfo<NombreUtilObjetsJoueur, Joueur> joueur = new RelationInfo<>(__INSTANCE, Joueur_.__INSTANCE, joueurId, new ToOneGetter<NombreUtilObjetsJoueur>() {
        @Override
        public ToOne<Joueur> getToOne(NombreUtilObjetsJoueur entity) {
            return entity.joueur;
        }
    });

    @Override
    public Property<NombreUtilObjetsJoueur>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<NombreUtilObjetsJoueur> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<NombreUtilObjetsJoueur> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<NombreUtilObjetsJoueur> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public Class<NombreUtilObjetsJoueur> getEntityClass() {
        return __ENTITY_CLASS;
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

    static final class NombreUtilObjetsJoueurIdGetter implements IdGetter<NombreUtilObjetsJoueur> {
        @Override
        public long getId(NombreUtilObjetsJoueur object) {
            // Reads the field directly; 0 means not yet stored, and the cursor's getId and put use
            // the same field.
            return object.id;
        }
    }
}
