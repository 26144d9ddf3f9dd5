/*
 * Saves CaseObstacle objects into the ObjectBox store. The nested Factory builds one cursor for
 * each transaction and cursor handle. put first saves any pending StickyPartie and TypeObstacle
 * targets through their own cursors, then writes the scalar fields in two collect calls. The first
 * call opens the record; the second finishes it and returns the id. put writes that id back into
 * the entity and links the entity to the store. The property ids it uses all come from
 * CaseObstacle_.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties;

import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

/**
 * Field values are read straight from the entity's package-private fields, which is why this
 * cursor lives in the same package.
 */
public final class CaseObstacleCursor extends Cursor<CaseObstacle> {
    @Internal
    static final class Factory implements CursorFactory<CaseObstacle> {
        @Override
        public Cursor<CaseObstacle> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new CaseObstacleCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final CaseObstacle_.CaseObstacleIdGetter ID_GETTER = CaseObstacle_.__ID_GETTER;

    /**
     * Each constant is the store's property id for one column, read once from CaseObstacle_. A
     * collect call uses these ids to say which column each value belongs to.
     */
    private static final int __ID_stickyPartieId = CaseObstacle_.stickyPartieId.id;
    private static final int __ID_coordonneesCase = CaseObstacle_.coordonneesCase.id;
    private static final int __ID_typeObstacleId = CaseObstacle_.typeObstacleId.id;
    private static final int __ID_estDetruit = CaseObstacle_.estDetruit.id;
    private static final int __ID_indexSprite = CaseObstacle_.indexSprite.id;
    private static final int __ID_proprietaireId = CaseObstacle_.proprietaireId.id;
    private static final int __ID_estVisible = CaseObstacle_.estVisible.id;
    private static final int __ID_estInfecte = CaseObstacle_.estInfecte.id;
    private static final int __ID_pointsDeVie = CaseObstacle_.pointsDeVie.id;
    private static final int __ID_pointsDeVieInitial = CaseObstacle_.pointsDeVieInitial.id;

    /**
     * This converter turns an SPoint into the int stored in the coordonneesCase column; each
     * cursor has its own instance.
     */
    private final SPoint.SPointConverter coordonneesCaseConverter = new SPoint.SPointConverter();

    public CaseObstacleCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, CaseObstacle_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(CaseObstacle entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(CaseObstacle entity) {
        // Related targets are saved before the row itself so that saving them can fill in
        // stickyPartieId and typeObstacleId. If the targets were saved after the collect calls,
        // the row would keep the old foreign-key values.
        ToOne<StickyPartie> stickyPartie = entity.stickyPartie;
        if (stickyPartie != null && stickyPartie.internalRequiresPutTarget()) {
            Cursor<StickyPartie> targetCursor = getRelationTargetCursor(StickyPartie.class);
            try {
                stickyPartie.internalPutTarget(targetCursor);
            } finally {
                // The target cursor is closed in finally so it is released even when saving the
                // target throws.
                targetCursor.close();
            }
        }
        ToOne<TypeObstacle> typeObstacle = entity.typeObstacle;
        if (typeObstacle != null && typeObstacle.internalRequiresPutTarget()) {
            Cursor<TypeObstacle> targetCursor = getRelationTargetCursor(TypeObstacle.class);
            try {
                typeObstacle.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }

        SPoint coordonneesCase = entity.getCoordonneesCase();
        // A property id of 0 makes collect skip that slot. A null coordonneesCase is therefore
        // left unwritten and is never passed to the converter.
        int __coordonneesCase = coordonneesCase != null ? __ID_coordonneesCase : 0;

        // Flag 1 opens the record. This call carries three long columns, the converted coordinates
        // and two int columns. Slots with id 0 (no strings, the last two ints) are ignored.
        collect313311(cursor, 0, 1,
                0, null, 0, null,
                0, null, 0, null,
                __ID_proprietaireId, entity.proprietaireId, __ID_stickyPartieId, entity.stickyPartieId, __ID_typeObstacleId, entity.typeObstacleId,
                __coordonneesCase, __coordonneesCase != 0 ? coordonneesCaseConverter.convertToDatabaseValue(coordonneesCase) : 0,
                __ID_indexSprite, entity.indexSprite, __ID_pointsDeVie, entity.pointsDeVie,
                0, 0, 0, 0);

        // Flag 2 completes the record with the remaining int and the three booleans, stored as 1
        // or 0. It returns the id the store keeps, which is new when entity.id was 0.
        long __assignedId = collect004000(cursor, entity.id, 2,
                __ID_pointsDeVieInitial, entity.pointsDeVieInitial,
                __ID_estDetruit, entity.estDetruit ? 1 : 0,
                __ID_estVisible, entity.estVisible ? 1 : 0,
                __ID_estInfecte, entity.estInfecte ? 1 : 0);
        // Storing the returned id makes a later put of the same object update this row instead of
        // adding another one.
        entity.id = __assignedId;

        attachEntity(entity);
        return __assignedId;
    }

    /**
     * Giving the entity the store lets its ToOne fields load their targets later.
     */
    private void attachEntity(CaseObstacle entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}
