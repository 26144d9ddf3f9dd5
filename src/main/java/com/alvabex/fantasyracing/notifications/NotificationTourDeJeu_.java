/*
 * Describes the NotificationTourDeJeu entity to ObjectBox: its name, entity id, the Property
 * objects for its eleven fields, which field is the id, how to read it, and which factory creates
 * its cursor. NotificationTourDeJeuCursor takes its property ids and id getter from the constants
 * here, and the overridden getters only return these same constants.
 */
package com.alvabex.fantasyracing.notifications;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class NotificationTourDeJeu_ implements EntityInfo<NotificationTourDeJeu> {

    // Constants for easy access to properties.
    public static final String __DB_NAME = "NotificationTourDeJeu";
    public static final int __ENTITY_ID = 16;
    public static final String __ENTITY_NAME = "NotificationTourDeJeu";
    public static final Class<NotificationTourDeJeu> __ENTITY_CLASS = NotificationTourDeJeu.class;
    /**
     * The factory instance returned by getCursorFactory() creates NotificationTourDeJeuCursor
     * objects.
     */
    public static final CursorFactory<NotificationTourDeJeu> __CURSOR_FACTORY = new NotificationTourDeJeuCursor.Factory();
    @Internal
    static final NotificationTourDeJeuIdGetter __ID_GETTER = new NotificationTourDeJeuIdGetter();
    /**
     * __INSTANCE is declared before the Property fields because each one passes it to its
     * constructor. Static initialization runs in source order, so moving this line below them
     * would pass null.
     */
    public final static NotificationTourDeJeu_ __INSTANCE = new NotificationTourDeJeu_();

    /**
     * The arguments are the owning entity, the ordinal (the position in __ALL_PROPERTIES), the
     * store property id, the Java type, the field name, and here the id flag and database name.
     */
    public final static Property<NotificationTourDeJeu> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static Property<NotificationTourDeJeu> idPartieGenere = new Property<>(__INSTANCE, 1, 2, int.class, "idPartieGenere");
    public final static Property<NotificationTourDeJeu> objIdPartie = new Property<>(__INSTANCE, 2, 3, String.class, "objIdPartie");
    public final static Property<NotificationTourDeJeu> nomPartie = new Property<>(__INSTANCE, 3, 4, String.class, "nomPartie");
    /**
     * Its ordinal is 4 but its property id is 11. The cursor writes by property id, so the two
     * numbers need not match.
     */
    public final static Property<NotificationTourDeJeu> versionForceReset = new Property<>(__INSTANCE, 4, 11, int.class, "versionForceReset");
    public final static Property<NotificationTourDeJeu> titreNotif = new Property<>(__INSTANCE, 5, 5, String.class, "titreNotif");
    public final static Property<NotificationTourDeJeu> corpsNotif = new Property<>(__INSTANCE, 6, 6, String.class, "corpsNotif");
    public final static Property<NotificationTourDeJeu> timestampAffichage = new Property<>(__INSTANCE, 7, 7, long.class, "timestampAffichage");
    public final static Property<NotificationTourDeJeu> timestampNotifRetardee = new Property<>(__INSTANCE, 8, 8, long.class, "timestampNotifRetardee");
    public final static Property<NotificationTourDeJeu> temporairementMasquee = new Property<>(__INSTANCE, 9, 9, boolean.class, "temporairementMasquee");
    public final static Property<NotificationTourDeJeu> ignoree = new Property<>(__INSTANCE, 10, 10, boolean.class, "ignoree");

    /**
     * The order of this array matches the ordinals 0 to 10 given in the Property declarations
     * above.
     */
    @SuppressWarnings("unchecked")
    public final static Property<NotificationTourDeJeu>[] __ALL_PROPERTIES = new Property[]{
            id,
            idPartieGenere,
            objIdPartie,
            nomPartie,
            versionForceReset,
            titreNotif,
            corpsNotif,
            timestampAffichage,
            timestampNotifRetardee,
            temporairementMasquee,
            ignoree
    };
    /**
     * The id property is the long field id. The store assigns its value on the first put, when it
     * is still 0.
     */
    public final static Property<NotificationTourDeJeu> __ID_PROPERTY = id;

    @Override
    public Class<NotificationTourDeJeu> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Property<NotificationTourDeJeu>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<NotificationTourDeJeu> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<NotificationTourDeJeu> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<NotificationTourDeJeu> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Internal
    static final class NotificationTourDeJeuIdGetter implements IdGetter<NotificationTourDeJeu> {
        @Override
        public long getId(NotificationTourDeJeu object) {
            return object.id;
        }
    }
}
