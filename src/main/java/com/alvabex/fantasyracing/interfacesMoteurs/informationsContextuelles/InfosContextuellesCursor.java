/*
 * Writes InfosContextuelles entities into ObjectBox. Before writing, put saves any relation
 * targets that still need saving, each through its own cursor. It then converts the list and enum
 * fields to their stored forms and sends every property in one native collect call. Afterwards it
 * writes the assigned id back onto the entity and gives it the store. Factory creates a cursor for
 * each transaction.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.convertes.ListLongConverter;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

import java.util.List;

@SuppressWarnings("unused")
public final class InfosContextuellesCursor extends Cursor<InfosContextuelles> {
    
    private static final InfosContextuelles_.InfosContextuellesIdGetter ID_GETTER = InfosContextuelles_.__ID_GETTER;

    /**
     * One converter instance per persisted property, reused for every put made through this
     * cursor.
     */
    private final ListLongConverter listeInformationsConverter = new ListLongConverter();
    private final InfosContextuelles.TypeInformationsContextuelleConverter typeInformationsConverter = new InfosContextuelles.TypeInformationsContextuelleConverter();
    private final ListLongConverter listeTypeInfobulleConverter = new ListLongConverter();
    private final ResultatStepJeu.ListSPointPropertyConverter listePositionsInfobulleConverter = new ResultatStepJeu.ListSPointPropertyConverter();

    /**
     * Property ids from the generated model, used as the slot numbers in the collect call.
     */
    private static final int __ID_stickyPartieId = InfosContextuelles_.stickyPartieId.id;
    private static final int __ID_listeInformations = InfosContextuelles_.listeInformations.id;
    private static final int __ID_typeInformations = InfosContextuelles_.typeInformations.id;
    private static final int __ID_listeTypeInfobulle = InfosContextuelles_.listeTypeInfobulle.id;
    private static final int __ID_listePositionsInfobulle = InfosContextuelles_.listePositionsInfobulle.id;
    private static final int __ID_caseSelectionnableInformationsId = InfosContextuelles_.caseSelectionnableInformationsId.id;

    public InfosContextuellesCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, InfosContextuelles_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(InfosContextuelles entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(InfosContextuelles entity) {
        // A StickyPartie target that still needs saving is put first, so that its id exists before
        // this record stores the link. The target cursor is closed in finally even if that put
        // fails.
        ToOne<StickyPartie> relationToOne = entity.stickyPartie;
        if (relationToOne != null && relationToOne.internalRequiresPutTarget()) {
            Cursor<StickyPartie> targetCursor = getRelationTargetCursor(StickyPartie.class);
            try {
                relationToOne.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        // The same pre-save is done for the CaseSelectionnableInformations target.
        ToOne<CaseSelectionnableInformations> relationToOne1 = entity.caseSelectionnableInformations;
        if (relationToOne1 != null && relationToOne1.internalRequiresPutTarget()) {
            Cursor<CaseSelectionnableInformations> targetCursor = getRelationTargetCursor(CaseSelectionnableInformations.class);
            try {
                relationToOne1.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }

        // A null field gets property id 0, so the converter is never called with null and the
        // property is left unset in the call.
        int __id1 = entity.listeInformations != null ? __ID_listeInformations : 0;
        String listeInformations = __id1 != 0 ? listeInformationsConverter.convertToDatabaseValue(entity.listeInformations) : null;
        int __id2 = entity.listeTypeInfobulle != null ? __ID_listeTypeInfobulle : 0;
        String listeTypeInfobulle = __id2 != 0 ? listeTypeInfobulleConverter.convertToDatabaseValue(entity.listeTypeInfobulle) : null;
        int __id3 = entity.listePositionsInfobulle != null ? __ID_listePositionsInfobulle : 0;
        String listePositionsInfobulle = __id3 != 0 ? listePositionsInfobulleConverter.convertToDatabaseValue(entity.listePositionsInfobulle) : null;
        InfosContextuelles.TypeInformationsContextuelle typeInformations = entity.getTypeInformations();
        int __id4 = typeInformations != null ? __ID_typeInformations : 0;
        // The enum is written as its integer id through TypeInformationsContextuelleConverter.
        Integer __typed_value = __id4 != 0 ? this.typeInformationsConverter.convertToDatabaseValue(typeInformations) : null;
        // A single call carries three string properties, no byte array, the two relation target
        // ids and the integer type, with the unused slots zeroed. An entity.id of 0 asks ObjectBox
        // for a new id.
        long __assignedId = collect313311(this.cursor, entity.id, 3, __id1, (__id1 != 0 ? listeInformations : null), __id2, (__id2 != 0 ? listeTypeInfobulle : null), __id3, (__id3 != 0 ? listePositionsInfobulle : null), 0, (byte[])null, __ID_stickyPartieId, entity.stickyPartieId, __ID_caseSelectionnableInformationsId, entity.caseSelectionnableInformations.getTargetId(), __id4, (__id4 != 0 ? __typed_value : 0), 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // Writing the id back makes later puts of this object update the same row instead of
        // inserting a new one.
        entity.id = __assignedId;
        attachEntity(entity);
        return __assignedId;
    }

    private void attachEntity(InfosContextuelles entity) {
        // Stores the cursor's BoxStore in the entity's transient field.
        entity.__boxStore = boxStoreForEntities;
    }

    @Internal
    static final class Factory implements CursorFactory<InfosContextuelles> {
        @Override
        public Cursor<InfosContextuelles> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new InfosContextuellesCursor(tx, cursor, boxStore);
        }
    }
}
