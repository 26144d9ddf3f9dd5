/*
 * Static ObjectBox metadata for CloudInteraction: queries name its columns through the Property
 * constants, and the EntityInfo getters hand the box its name, entity id, property list, id getter
 * and cursor factory. Each Property takes this entity info, its ordinal (its position in
 * __ALL_PROPERTIES), its model property id, its Java type and its name. The longer form adds the
 * id flag and the database name. For stored enums and JSON it also adds a converter class and the
 * custom type that converter handles.
 */
package com.alvabex.fantasyracing.cloudcode.localdata;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "CloudInteraction", for queries and relations.
 * The entity id and the property ids match MyObjectBox; the position in __ALL_PROPERTIES
 * follows the model order.
 */
public final class CloudInteraction_ implements EntityInfo<CloudInteraction> {

    public static final String __DB_NAME = "CloudInteraction";

    public static final int __ENTITY_ID = 1;

    public static final String __ENTITY_NAME = "CloudInteraction";

    public static final Class<CloudInteraction> __ENTITY_CLASS = CloudInteraction.class;

    /**
     * Supplies the CloudInteractionCursor that reads and writes rows; getCursorFactory hands back
     * this one shared instance.
     */
    public static final CursorFactory<CloudInteraction> __CURSOR_FACTORY = new CloudInteractionCursor.Factory();

    /**
     * Package-private and shared; getIdGetter returns this single instance.
     */
    static final CloudInteractionIdGetter __ID_GETTER = new CloudInteractionIdGetter();

    // Created before the properties and relations, which pass it to their constructors.
    public static final CloudInteraction_ __INSTANCE = new CloudInteraction_();

    /**
     * Ordinal 0 and property id 1, and the only property built with the id flag set to true;
     * __ID_PROPERTY points to it.
     */
    public static final Property<CloudInteraction> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public static final Property<CloudInteraction> objectId = new Property<>(__INSTANCE, 1, 2, String.class, "objectId");

    public static final Property<CloudInteraction> stickyPartieOnlineId = new Property<>(__INSTANCE, 2, 3, String.class, "stickyPartieOnlineId");

    public static final Property<CloudInteraction> idJoueur = new Property<>(__INSTANCE, 3, 4, String.class, "idJoueur");

    public static final Property<CloudInteraction> timestampServeur = new Property<>(__INSTANCE, 4, 5, long.class, "timestampServeur");

    /**
     * Ordinal and id part ways here: timestamp sits at index 5 of __ALL_PROPERTIES but carries
     * property id 15, so neither number can be worked out from the other.
     */
    public static final Property<CloudInteraction> timestamp = new Property<>(__INSTANCE, 5, 15, long.class, "timestamp");

    /**
     * Stored as an int column; TypeCloudInteractionConverter maps that int to and from the
     * TypeCloudInteraction enum the entity holds.
     */
    public static final Property<CloudInteraction> typeInteraction = new Property<>(__INSTANCE, 6, 6, int.class, "typeInteraction", false, "typeInteraction", CloudInteraction.TypeCloudInteractionConverter.class, CloudInteraction.TypeCloudInteraction.class);

    /**
     * Same int-plus-converter scheme as typeInteraction, here with OrigineCloudInteraction.
     */
    public static final Property<CloudInteraction> origineInteraction = new Property<>(__INSTANCE, 7, 7, int.class, "origineInteraction", false, "origineInteraction", CloudInteraction.OrigineCloudInteractionConverter.class, CloudInteraction.OrigineCloudInteraction.class);

    /**
     * Declared with the Boolean wrapper type, as are aEteJouee, postDebute and
     * interactionDeSynchronisation, while estUneInteractionAutomatique below uses the primitive
     * boolean.
     */
    public static final Property<CloudInteraction> aEtePostee = new Property<>(__INSTANCE, 8, 8, Boolean.class, "aEtePostee");

    public static final Property<CloudInteraction> aEteJouee = new Property<>(__INSTANCE, 9, 9, Boolean.class, "aEteJouee");

    public static final Property<CloudInteraction> postDebute = new Property<>(__INSTANCE, 10, 16, Boolean.class, "postDebute");

    public static final Property<CloudInteraction> interactionDeSynchronisation = new Property<>(__INSTANCE, 11, 12, Boolean.class, "interactionDeSynchronisation");

    public static final Property<CloudInteraction> nomInteraction = new Property<>(__INSTANCE, 12, 10, String.class, "nomInteraction");

    /**
     * The entity holds a JsonString, and JsonStringConverter turns it into the String column and
     * back.
     */
    public static final Property<CloudInteraction> jsonDonneesAssociees = new Property<>(__INSTANCE, 13, 11, String.class, "jsonDonneesAssociees", false, "jsonDonneesAssociees", CloudInteraction.JsonStringConverter.class, JsonString.class);

    public static final Property<CloudInteraction> estUneInteractionAutomatique = new Property<>(__INSTANCE, 14, 19, boolean.class, "estUneInteractionAutomatique");

    public static final Property<CloudInteraction> idLocalSurSmartphone = new Property<>(__INSTANCE, 15, 20, long.class, "idLocalSurSmartphone");

    public static final Property<CloudInteraction> index = new Property<>(__INSTANCE, 16, 21, long.class, "index");

    public static final Property<CloudInteraction> versionCode = new Property<>(__INSTANCE, 17, 22, long.class, "versionCode");

    /**
     * Each entry sits at the index given as its ordinal, from id at 0 to versionCode at 17, so the
     * array holds 18 properties.
     */
    @SuppressWarnings("unchecked")
    public static final Property<CloudInteraction>[] __ALL_PROPERTIES = new Property[]{
            id,
            objectId,
            stickyPartieOnlineId,
            idJoueur,
            timestampServeur,
            timestamp,
            typeInteraction,
            origineInteraction,
            aEtePostee,
            aEteJouee,
            postDebute,
            interactionDeSynchronisation,
            nomInteraction,
            jsonDonneesAssociees,
            estUneInteractionAutomatique,
            idLocalSurSmartphone,
            index,
            versionCode
    };

    /**
     * Alias of id, returned by getIdProperty.
     */
    public static final Property<CloudInteraction> __ID_PROPERTY = id;

    /**
     * Each EntityInfo getter below returns one of the static constants above, so every call hands
     * back the same objects.
     */
    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<CloudInteraction> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<CloudInteraction>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<CloudInteraction> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<CloudInteraction> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<CloudInteraction> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Reads the id through CloudInteraction's getId() accessor, where InfosJoueur's getter reads
     * the field.
     */
    static final class CloudInteractionIdGetter implements IdGetter<CloudInteraction> {
        @Override
        public long getId(CloudInteraction object) {
            return object.getId();
        }
    }
}
