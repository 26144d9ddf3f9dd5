/*
 * ObjectBox cursor that writes CaseCadeau entities into the native store. put first saves a
 * pending StickyPartie target, converts the coordinates and gift type through their converters,
 * and sends all columns in one native call. It then copies the assigned id into the entity and
 * attaches it to the store. The Factory lets CaseCadeau_ create cursors for a transaction.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties;

import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

public final class CaseCadeauCursor extends Cursor<CaseCadeau> {
    private static final CaseCadeau_.CaseCadeauIdGetter ID_GETTER = CaseCadeau_.__ID_GETTER;

    private final SPoint.SPointConverter coordonneesCaseConverter = new SPoint.SPointConverter();
    private final TypeCadeauConverter typeCadeauSurCaseConverter = new TypeCadeauConverter();

    /**
     * Column ids come from CaseCadeau_, so the two classes must declare the same properties.
     */
    private static final int __ID_stickyPartieId = CaseCadeau_.stickyPartieId.id;
    private static final int __ID_coordonneesCase = CaseCadeau_.coordonneesCase.id;
    private static final int __ID_cadeauEstPresent = CaseCadeau_.cadeauEstPresent.id;
    private static final int __ID_indexSprite = CaseCadeau_.indexSprite.id;
    private static final int __ID_typeCadeauSurCase = CaseCadeau_.typeCadeauSurCase.id;


    @Override
    public long getId(CaseCadeau entity) {
        return ID_GETTER.getId(entity);
    }

    public CaseCadeauCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, CaseCadeau_.__INSTANCE, boxStore);
    }

    @Override
    public final long put(CaseCadeau entity) {

        ToOne<StickyPartie> stickyPartie = entity.stickyPartie;
        // The target is put only when the ToOne reports that it needs one, and the relation cursor
        // is closed even if that put throws.
        if (stickyPartie != null && stickyPartie.internalRequiresPutTarget()) {
            Cursor<StickyPartie> targetCursor = getRelationTargetCursor(StickyPartie.class);
            try {
                stickyPartie.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }

        SPoint coordonneesCase = entity.getCoordonneesCase();
        // A zero property id makes the native call skip that slot, so a null coordinate or null
        // type is stored as absent instead of being converted.
        int __id2 = coordonneesCase != null ? __ID_coordonneesCase : 0;
        CaseCadeau.TypeCadeau typeCadeauSurCase = entity.typeCadeauSurCase;
        int __id7 = typeCadeauSurCase != null ? __ID_typeCadeauSurCase : 0;

        // Unused slots of the native call are passed as 0 or null; an entity whose id is still 0
        // receives a new id from the store.
        long __assignedId = collect313311(cursor, entity.getId(), 3, 0, null, 0, null, 0, null, 0, null, __ID_stickyPartieId, entity.getStickyPartieId(), __id2, __id2 != 0 ? coordonneesCaseConverter.convertToDatabaseValue(coordonneesCase) : 0, __ID_indexSprite, entity.getIndexSprite(), __id7, __id7 != 0 ? typeCadeauSurCaseConverter.convertToDatabaseValue(typeCadeauSurCase) : 0, __ID_cadeauEstPresent, entity.isCadeauEstPresent() ? 1 : 0, 0, 0, 0, 0, 0, 0);
        // Writing the id back makes a later put of the same object update its row.
        entity.id = __assignedId;
        attachEntity(entity);
        return __assignedId;
    }

    private void attachEntity(CaseCadeau caseCadeau) {
        // Gives the entity its __boxStore reference after every put.
        caseCadeau.__boxStore = boxStoreForEntities;
    }

    static final class Factory implements CursorFactory<CaseCadeau> {
        @Override
        public Cursor<CaseCadeau> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new CaseCadeauCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
