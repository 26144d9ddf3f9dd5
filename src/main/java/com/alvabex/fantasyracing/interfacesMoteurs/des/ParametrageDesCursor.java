/*
 * Writes ParametrageDes entities into the ObjectBox store. put first stores a StickyPartie target
 * that is not yet saved. It then turns the threshold map into a string with
 * MapParametrageDesConverter. Last, it sends the id, that string and the relation's target id in
 * one collect call, and writes the returned id back to the entity.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.des;

import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

import java.util.List;
import java.util.Map;

public final class ParametrageDesCursor extends Cursor<ParametrageDes> {
    private static final ParametrageDes_.ParametrageDesIdGetter ID_GETTER = ParametrageDes_.__ID_GETTER;

    /**
     * One converter per cursor, reused on every put.
     */
    private final ParametrageDes.MapParametrageDesConverter mapParametrageDesConverter = new ParametrageDes.MapParametrageDesConverter();

    private static final int __ID_mapParametrageDes = ParametrageDes_.mapParametrageDes.id;
    private static final int __ID_stickyPartieId = ParametrageDes_.stickyPartieId.id;

    public ParametrageDesCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ParametrageDes_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(ParametrageDes entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(ParametrageDes entity) {
        ToOne<StickyPartie> stickyPartie = entity.stickyPartie;
        // A StickyPartie attached to the ToOne but not yet stored is put first through its own
        // cursor, so the target id read below is valid. That cursor is closed in finally even if
        // the put fails.
        if (stickyPartie != null && stickyPartie.internalRequiresPutTarget()) {
            Cursor<StickyPartie> targetCursor = getRelationTargetCursor(StickyPartie.class);
            try {
                stickyPartie.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        Map<TypeDes, List<Integer>> mapParametrageDes = entity.mapParametrageDes;
        // A null map sets the property id to 0 and skips conversion, passing null as the value.
        int __id1 = mapParametrageDes != null ? __ID_mapParametrageDes : 0;
        String toDatabaseValue1 = __id1 != 0 ? mapParametrageDesConverter.convertToDatabaseValue(mapParametrageDes) : null;
        long __id2 = collect313311(cursor, entity.id, 3, __id1, toDatabaseValue1, 0, null, 0, null,
                0, null, __ID_stickyPartieId, entity.stickyPartie.getTargetId(), 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0,
                0, 0.0F, 0, 0.0);
        // The id returned by the store replaces entity.id, so a new entity gets its assigned id
        // here, and then its BoxStore reference.
        entity.id = __id2;
        attachEntity(entity);
        return __id2;
    }

    private void attachEntity(ParametrageDes entity) {
        entity.__boxStore = boxStoreForEntities;
    }

    static final class Factory implements CursorFactory<ParametrageDes> {
        @Override
        public Cursor<ParametrageDes> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new ParametrageDesCursor(tx, cursor, boxStore);
        }
    }
}
