/*
 * Writes IdentifiantLancerDes objects for ObjectBox. put turns the results map into its JSON
 * string with the entity's own converter, passes that string and the three long properties to a
 * single native collect call, then stores the returned id on the object. The Factory lets the
 * entity metadata create a cursor per transaction, and every property id comes from
 * IdentifiantLancerDes_.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.des;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.List;
import java.util.Map;

/**
 * Cursor implementation for {@link IdentifiantLancerDes}. Used to do the actual database operations.
 */
public final class IdentifiantLancerDesCursor extends Cursor<IdentifiantLancerDes> {
    /**
     * One converter per cursor, reused for every put on it.
     */
    private final IdentifiantLancerDes.MapTypesDesListeResultatsConverter resultatsDesDesConverter =
            new IdentifiantLancerDes.MapTypesDesListeResultatsConverter();

    @SuppressWarnings("UnusedDeclaration")
    static final class Factory implements CursorFactory<IdentifiantLancerDes> {
        @Override
        public Cursor<IdentifiantLancerDes> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new IdentifiantLancerDesCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final IdentifiantLancerDes_.IdentifiantLancerDesIdGetter IdentifiantLancerDesIdGetter = IdentifiantLancerDes_.__ID_GETTER;

    /**
     * Property ids are read from the metadata class, so they follow the model instead of being
     * repeated here.
     */
    private static final int __ID_stickyPartieId = IdentifiantLancerDes_.stickyPartieId.id;
    private static final int __ID_idJoueur = IdentifiantLancerDes_.idJoueur.id;
    private static final int __ID_resultatsDesDes = IdentifiantLancerDes_.resultatsDesDes.id;
    private static final int __ID_identifiantLancer = IdentifiantLancerDes_.identifiantLancer.id;

    public IdentifiantLancerDesCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, IdentifiantLancerDes_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(IdentifiantLancerDes entity) {
        return IdentifiantLancerDesIdGetter.getId(entity);
    }

    /**
     * Puts an object into its database.
     */
    @Override
    public final long put(IdentifiantLancerDes entity) {
        Map<TypeDes, List<Integer>> resultatsDesDes = entity.getResultatsDesDes();
        // A null map gives property id 0, which makes collect skip that string slot, so no JSON is
        // written for it.
        int __id3 = resultatsDesDes != null ? __ID_resultatsDesDes : 0;
        String __converted3 = __id3 != 0 ? resultatsDesDesConverter.convertToDatabaseValue(resultatsDesDes) : null;

        // Unused slots are passed as 0 or null, and PUT_FLAG_FIRST with PUT_FLAG_COMPLETE writes
        // the whole object in this one call. An entity id of 0 asks for a new id; a non-zero id
        // updates that row.
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id3, __converted3, 0, null, 0, null, 0, null,
                __ID_stickyPartieId, entity.getStickyPartieId(),
                __ID_idJoueur, entity.getIdJoueur(),
                __ID_identifiantLancer, entity.getIdentifiantLancer(),
                0, 0, 0, 0, 0, 0, 0, 0f, 0, 0);

        // Storing the assigned id means a later put of the same object updates its row instead of
        // inserting another.
        entity.setId(__assignedId);
        return __assignedId;
    }
}
