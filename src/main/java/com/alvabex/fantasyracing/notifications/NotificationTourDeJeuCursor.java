/*
 * An ObjectBox cursor that writes NotificationTourDeJeu records into the store. It takes property
 * ids from the NotificationTourDeJeu_ metadata and sends the fields in two collect calls: first
 * the strings, then the numbers and booleans. The second call returns the stored id, which is
 * written back into the entity. NotificationTourDeJeu_ creates it through the nested Factory.
 */
package com.alvabex.fantasyracing.notifications;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class NotificationTourDeJeuCursor extends Cursor<NotificationTourDeJeu> {
    /**
     * This getter reads the id field of an entity, as required by Cursor.getId.
     */
    private static final NotificationTourDeJeu_.NotificationTourDeJeuIdGetter ID_GETTER = NotificationTourDeJeu_.__ID_GETTER;

    /**
     * These are the store's property ids and not field positions. For example, versionForceReset
     * has id 11 although it is the fifth field.
     */
    private static final int __ID_idPartieGenere = NotificationTourDeJeu_.idPartieGenere.id;
    private static final int __ID_objIdPartie = NotificationTourDeJeu_.objIdPartie.id;
    private static final int __ID_nomPartie = NotificationTourDeJeu_.nomPartie.id;
    private static final int __ID_versionForceReset = NotificationTourDeJeu_.versionForceReset.id;
    private static final int __ID_titreNotif = NotificationTourDeJeu_.titreNotif.id;
    private static final int __ID_corpsNotif = NotificationTourDeJeu_.corpsNotif.id;
    private static final int __ID_timestampAffichage = NotificationTourDeJeu_.timestampAffichage.id;
    private static final int __ID_timestampNotifRetardee = NotificationTourDeJeu_.timestampNotifRetardee.id;
    private static final int __ID_temporairementMasquee = NotificationTourDeJeu_.temporairementMasquee.id;
    private static final int __ID_ignoree = NotificationTourDeJeu_.ignoree.id;

    public NotificationTourDeJeuCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, NotificationTourDeJeu_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(NotificationTourDeJeu entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * A null string is sent with property id 0, so the store does not write that property. The
     * first call, with PUT_FLAG_FIRST, sends the four strings. The second, with PUT_FLAG_COMPLETE,
     * sends the two longs, two ints and the booleans as 1 or 0, then finishes the write. An
     * entity.id of 0 gets a new id, and the returned id replaces entity.id.
     */
    @Override
    public long put(NotificationTourDeJeu entity) {
        String objIdPartie = entity.objIdPartie;
        int __id2 = objIdPartie != null ? __ID_objIdPartie : 0;
        String nomPartie = entity.nomPartie;
        int __id3 = nomPartie != null ? __ID_nomPartie : 0;
        String titreNotif = entity.titreNotif;
        int __id6 = titreNotif != null ? __ID_titreNotif : 0;
        String corpsNotif = entity.corpsNotif;
        int __id7 = corpsNotif != null ? __ID_corpsNotif : 0;

        collect400000(cursor, 0, PUT_FLAG_FIRST, __id2, objIdPartie, __id3, nomPartie, __id6, titreNotif, __id7, corpsNotif);
        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE, 0, null, 0, null, 0, null, 0, null, __ID_timestampAffichage, entity.timestampAffichage, __ID_timestampNotifRetardee, entity.timestampNotifRetardee, __ID_idPartieGenere, entity.idPartieGenere, __ID_versionForceReset, entity.versionForceReset, __ID_temporairementMasquee, entity.temporairementMasquee?1:0, __ID_ignoree, entity.ignoree?1:0, 0, 0, 0, 0);
        entity.id = __assignedId;
        return __assignedId;
    }

    /**
     * NotificationTourDeJeu_.__CURSOR_FACTORY exposes this factory so the store can create cursors
     * for this entity.
     */
    @Internal
    static final class Factory implements CursorFactory<NotificationTourDeJeu> {
        @Override
        public Cursor<NotificationTourDeJeu> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new NotificationTourDeJeuCursor(tx, cursor, boxStore);
        }
    }
}
