/*
 * Writes DeplacementProvoque objects into the ObjectBox store. DeplacementProvoque_ hands this
 * cursor's Factory to ObjectBox, and the property ids read from DeplacementProvoque_ tell the
 * store which field each value belongs to. put stores a pending relation target first, then sends
 * the fields in two collect calls, and writes the assigned id back to the entity.
 */
package com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques;

import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.convertes.ListLongConverter;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

import java.util.List;

/**
 * Cursor pour DeplacementProvoque.
 */
public final class DeplacementProvoqueCursor extends Cursor<DeplacementProvoque> {
    /**
     * Returned by DeplacementProvoque_.getCursorFactory, so ObjectBox can open a cursor for each
     * transaction.
     */
    static final class Factory implements CursorFactory<DeplacementProvoque> {
        @Override
        public Cursor<DeplacementProvoque> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new DeplacementProvoqueCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private final static DeplacementProvoque_.DeplacementProvoqueIdGetter ID_GETTER = DeplacementProvoque_.__ID_GETTER;

    /**
     * One converter of each kind per cursor, used only inside put.
     */
    private final TypesDeplacementsProvoquesConverter typeDeplacementProvoqueConverter = new TypesDeplacementsProvoquesConverter();
    private final ListLongConverter idsJoueursInfligeantsSupplementairesConverter = new ListLongConverter();

    /**
     * Taken from DeplacementProvoque_ so that the ids written here match the entity's property
     * metadata.
     */
    private final static int __ID_typeDeplacementProvoque = DeplacementProvoque_.typeDeplacementProvoque.id;
    private final static int __ID_nbCasesDeplacementFixe = DeplacementProvoque_.nbCasesDeplacementFixe.id;
    private final static int __ID_deplacementsProvoquesAssocieId = DeplacementProvoque_.deplacementsProvoquesAssocieId.id;
    private final static int __ID_estEnSursis = DeplacementProvoque_.estEnSursis.id;
    private final static int __ID_priorite = DeplacementProvoque_.priorite.id;
    private final static int __ID_idJoueurInfligeant = DeplacementProvoque_.idJoueurInfligeant.id;
    private final static int __ID_idsJoueursInfligeantsSupplementaires = DeplacementProvoque_.idsJoueursInfligeantsSupplementaires.id;
    private final static int __ID_versionMoteur = DeplacementProvoque_.versionMoteur.id;
    private final static int __ID_utilisationBouclierPossible = DeplacementProvoque_.utilisationBouclierPossible.id;
    private final static int __ID_estUneInfection = DeplacementProvoque_.estUneInfection.id;
    private final static int __ID_estUnEncrottage = DeplacementProvoque_.estUnEncrottage.id;

    public DeplacementProvoqueCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DeplacementProvoque_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(DeplacementProvoque entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(DeplacementProvoque entity) {
        // An associated list not stored yet is put first, so its id is known below.
        ToOne<DeplacementsProvoquesJoueur> deplacementsProvoquesAssocie = entity.deplacementsProvoquesAssocie;
        // A linked DeplacementsProvoquesJoueur with no id yet must be stored first. Otherwise
        // deplacementsProvoquesAssocieId would still be unset when it is written below.
        if (deplacementsProvoquesAssocie != null && deplacementsProvoquesAssocie.internalRequiresPutTarget()) {
            Cursor<DeplacementsProvoquesJoueur> targetCursor = getRelationTargetCursor(DeplacementsProvoquesJoueur.class);
            try {
                deplacementsProvoquesAssocie.internalPutTarget(targetCursor);
            } finally {
                // Closed in finally so the relation cursor is released even if storing the target
                // fails.
                targetCursor.close();
            }
        }
        // A null value is passed with property id 0, so its converter is not called and nothing is
        // written for it.
        List<Long> idsJoueursInfligeantsSupplementaires = entity.idsJoueursInfligeantsSupplementaires;
        // Named after the property's ordinal 7, while the id actually written is 11, taken from
        // DeplacementProvoque_.
        int __id7 = idsJoueursInfligeantsSupplementaires != null ? __ID_idsJoueursInfligeantsSupplementaires : 0;
        TypesDeplacementsProvoques typeDeplacementProvoque = entity.typeDeplacementProvoque;
        int __id1 = typeDeplacementProvoque != null ? __ID_typeDeplacementProvoque : 0;
        // PUT_FLAG_FIRST opens the record, and unused slots are filled with property id 0. The
        // entity id is only passed in the closing call.
        collect313311(cursor, 0, PUT_FLAG_FIRST,
                __id7, __id7 != 0 ? idsJoueursInfligeantsSupplementairesConverter.convertToDatabaseValue(idsJoueursInfligeantsSupplementaires) : null,
                0, null, 0, null, 0, null,
                __ID_deplacementsProvoquesAssocieId, entity.deplacementsProvoquesAssocieId,
                __ID_priorite, entity.priorite,
                __ID_idJoueurInfligeant, entity.idJoueurInfligeant,
                __id1, __id1 != 0 ? typeDeplacementProvoqueConverter.convertToDatabaseValue(typeDeplacementProvoque) : 0,
                __ID_nbCasesDeplacementFixe, entity.nbCasesDeplacementFixe,
                __ID_versionMoteur, entity.versionMoteur,
                0, 0.0F, 0, 0.0);
        // Booleans are stored as 1 or 0; this last call closes the record and returns its id.
        long __assignedId = collect004000(cursor, entity.id, PUT_FLAG_COMPLETE,
                __ID_estEnSursis, entity.estEnSursis ? 1 : 0,
                __ID_utilisationBouclierPossible, entity.utilisationBouclierPossible ? 1 : 0,
                __ID_estUneInfection, entity.estUneInfection ? 1 : 0,
                __ID_estUnEncrottage, entity.estUnEncrottage ? 1 : 0);
        // Writing the id back lets a new object (id 0) be updated, not duplicated, on its next
        // put.
        entity.id = __assignedId;

        // Gives the entity the BoxStore, which the store needs to resolve its relations after the
        // put.
        attachEntity(entity);
        return __assignedId;
    }

    private void attachEntity(DeplacementProvoque entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}
