/*
 * ObjectBox cursor for InfosJoueur. The nested Factory builds one cursor per transaction and
 * cursor handle. put copies the entity's five non-id fields into one native collect call, then
 * stores the returned id back on the entity. Property ids are read once from InfosJoueur_, so the
 * written slots match the model.
 */
package com.alvabex.fantasyracing.cloudcode.localdata;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Writes InfosJoueur rows in a single collect call.
 */
public final class InfosJoueurCursor extends Cursor<InfosJoueur> {

    static final class Factory implements CursorFactory<InfosJoueur> {
        @Override
        public Cursor<InfosJoueur> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new InfosJoueurCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    /**
     * Reads the id field directly; getId delegates to it.
     */
    private static final InfosJoueur_.InfosJoueurIdGetter ID_GETTER = InfosJoueur_.__ID_GETTER;

    /**
     * Cached model ids, as set in InfosJoueur_: objectId 2, soldePOs 3, jsonParcheminsPossedes 4,
     * timestampDerniereSynchro 5, mediane80 6.
     */
    private final static int __ID_objectId = InfosJoueur_.objectId.id;
    private final static int __ID_soldePOs = InfosJoueur_.soldePOs.id;
    private final static int __ID_jsonParcheminsPossedes = InfosJoueur_.jsonParcheminsPossedes.id;
    private final static int __ID_timestampDerniereSynchro = InfosJoueur_.timestampDerniereSynchro.id;
    private final static int __ID_mediane80 = InfosJoueur_.mediane80.id;

    public InfosJoueurCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, InfosJoueur_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(InfosJoueur entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * collect313311 takes a fixed set of slots: three strings, one byte array, three longs, three
     * ints, one float and one double. Unused slots pass id 0, and the two filled int slots carry
     * soldePOs and mediane80.
     */
    @Override
    public long put(InfosJoueur entity) {
        String objectId = entity.objectId;
        // A property id of 0 makes the collect call skip the slot, so a null string is not
        // written.
        int __id1 = objectId != null ? __ID_objectId : 0;
        String jsonParcheminsPossedes = entity.jsonParcheminsPossedes;
        int __id2 = jsonParcheminsPossedes != null ? __ID_jsonParcheminsPossedes : 0;
        // Single put call: flags 3 = first and complete
        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id1, objectId, __id2, jsonParcheminsPossedes, 0, null, 0, null,
                __ID_timestampDerniereSynchro, entity.timestampDerniereSynchro, 0, 0L, 0, 0L,
                __ID_soldePOs, entity.soldePOs, __ID_mediane80, entity.mediane80, 0, 0,
                0, 0.0F, 0, 0.0);
        // A new row comes in with id 0 and gets its assigned id here, so a later put of the same
        // object writes to that row.
        entity.id = __assignedId;
        return __assignedId;
    }
}
