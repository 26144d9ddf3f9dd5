/*
 * Writes TypeObstacle entities to the ObjectBox store through a native cursor. put reads each
 * field and converts the name and the exit move with the entity's own converters. It then sends
 * all ten stored properties in two collect calls, keyed by the property ids held in TypeObstacle_.
 * The Factory lets the store create this cursor for a transaction.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties;

import androidx.core.util.Pair;

import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvement;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.TypeMouvement;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBox CRUD
 */
public final class TypeObstacleCursor extends Cursor<TypeObstacle> {

    /**
     * Both converter classes have no fields, so one instance of each per cursor serves every put.
     */
    private final TypeObstacle.NomObstacleConverter
            nomObstacleConverter = new TypeObstacle.NomObstacleConverter();
    private final TypeObstacle.InfosMvtSortieCaseConverter
            infosMvtSortieCaseConverter = new TypeObstacle.InfosMvtSortieCaseConverter();

    private static final TypeObstacle_.TypeObstacleIdGetter ID_GETTER = TypeObstacle_.__ID_GETTER;

    /**
     * Property ids read from TypeObstacle_; values land in the column whose id they carry.
     */
    private static final int __ID_nomObstacle = TypeObstacle_.nomObstacle.id;
    private static final int __ID_estFranchissable = TypeObstacle_.estFranchissable.id;
    private static final int __ID_franchissementImpacteMvt = TypeObstacle_.franchissementImpacteMvt.id;
    private static final int __ID_infosMvtSortieCase = TypeObstacle_.infosMvtSortieCase.id;
    private static final int __ID_nbCasesMvtSortie = TypeObstacle_.nbCasesMvtSortie.id;
    private static final int __ID_estFranchissableParObjet = TypeObstacle_.estFranchissableParObjet.id;
    private static final int __ID_estAtteignable = TypeObstacle_.estAtteignable.id;
    private static final int __ID_estDestructible = TypeObstacle_.estDestructible.id;
    private static final int __ID_bloqueLesMouvementsComposes = TypeObstacle_.bloqueLesMouvementsComposes.id;
    private static final int __ID_peutContenirUnAutreObstacle = TypeObstacle_.peutContenirUnAutreObstacle.id;

    public TypeObstacleCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
        super(tx, cursorHandle, TypeObstacle_.__INSTANCE, boxStoreForEntities);
    }

    @Override
    public long getId(TypeObstacle entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @noinspection ConstantConditions
     */
    @Override
    public long put(TypeObstacle entity) {
        // A null name or exit move is sent with property id 0 and value 0, so that slot carries no
        // property instead of storing 0. This also keeps the exit-move converter from receiving
        // null.
        TypeObstacle.NomObstacle nomObstacle = entity.nomObstacle;
        int __nomObstacle = nomObstacle != null ? __ID_nomObstacle : 0;
        Pair<TypeMouvement, DirectionMouvement> infosMvtSortieCase = entity.infosMvtSortieCase;
        int __infosMvtSortieCase = infosMvtSortieCase != null ? __ID_infosMvtSortieCase : 0;

        // An id of 0 marks a new object. The first call opens the put with PUT_FLAG_FIRST, and the
        // second, with PUT_FLAG_COMPLETE, finishes it and returns the id the store used.
        long pkid = entity.id;
        collect313311(cursor, 0, PUT_FLAG_FIRST,
                0, null, 0, null, 0, null, 0, null,
                __nomObstacle, __nomObstacle != 0 ?
                        nomObstacleConverter.convertToDatabaseValue(nomObstacle) :
                        0,
                __infosMvtSortieCase, __infosMvtSortieCase != 0 ?
                        infosMvtSortieCaseConverter.convertToDatabaseValue(infosMvtSortieCase) :
                        0,
                __ID_nbCasesMvtSortie, entity.nbCasesMvtSortie,
                __ID_estFranchissable, entity.estFranchissable ? 1 : 0,
                __ID_franchissementImpacteMvt, entity.franchissementImpacteMvt ? 1 : 0,
                __ID_estFranchissableParObjet, entity.estFranchissableParObjet ? 1 : 0,
                0, 0,
                0, 0);
        pkid = collect004000(cursor, pkid, PUT_FLAG_COMPLETE, __ID_estAtteignable, entity.estAtteignable ? 1 : 0, __ID_estDestructible, entity.estDestructible ? 1 : 0, __ID_bloqueLesMouvementsComposes, entity.bloqueLesMouvementsComposes ? 1 : 0, __ID_peutContenirUnAutreObstacle, entity.peutContenirUnAutreObstacle ? 1 : 0);
        // Written back so that a later put of the same object updates its row instead of inserting
        // another.
        entity.id = pkid;
        return pkid;
    }

    /**
     * Lets the store create a TypeObstacleCursor for a given transaction; TypeObstacle_ exposes it
     * as __CURSOR_FACTORY.
     */
    static final class Factory implements CursorFactory<TypeObstacle> {
        @Override
        public Cursor<TypeObstacle> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new TypeObstacleCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
