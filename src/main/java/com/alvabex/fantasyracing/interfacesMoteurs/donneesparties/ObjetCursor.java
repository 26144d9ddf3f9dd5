/*
 * Writes Objet entities into an ObjectBox store within a transaction; the nested Factory, which
 * Objet_ exposes, builds one for each transaction. put first stores a proprietaire Joueur that
 * still needs writing. It then sends all scalar fields in one native collect call, keyed by the
 * property ids copied from Objet_. Finally it writes the returned id back into the entity and
 * links the entity to its store.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

/**
 * Cursor class for {@link Objet}. Implements simplified access to the entities properties, so you don't have to use
 * property IDs (as in {@link Cursor}).
 */
public final class ObjetCursor extends Cursor<Objet> {
    @Internal
    static final class Factory implements CursorFactory<Objet> {
        @Override
        public Cursor<Objet> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new ObjetCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final Objet_.ObjetIdGetter ID_GETTER = Objet_.__ID_GETTER;

    private final static int __ID_stickyPartieId = Objet_.stickyPartieId.id;
    private final static int __ID_typeObjet = Objet_.typeObjet.id;
    private final static int __ID_proprietaireId = Objet_.proprietaireId.id;
    private final static int __ID_nomProprietaire = Objet_.nomProprietaire.id;
    private final static int __ID_objIdProprietaire = Objet_.objIdProprietaire.id;
    private final static int __ID_indexPersonnageProprietaire = Objet_.indexPersonnageProprietaire.id;

    private final Objet.TypeObjetConverter typeObjetConverter = new Objet.TypeObjetConverter();

    public ObjetCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
        super(tx, cursor, Objet_.__INSTANCE, boxStoreForEntities);
    }

    @Override
    public long getId(Objet entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of this object within its box.
     */
    @Override
    public final long put(Objet entity) {
        ToOne<Joueur> proprietaireToOne = entity.proprietaire;
        // When the owner Joueur still has to be put, it is written first through a Joueur cursor,
        // so proprietaireId can hold its id before this row is collected.
        if (proprietaireToOne != null && proprietaireToOne.internalRequiresPutTarget()) {
            Cursor<Joueur> targetCursor = getRelationTargetCursor(Joueur.class);
            try {
                proprietaireToOne.internalPutTarget(targetCursor);
            } finally {
                // Closed in finally so the Joueur cursor is released even when putting the owner
                // throws.
                targetCursor.close();
            }
        }
        String nomProprietaire = entity.nomProprietaire;
        // A null value gets property id 0, which makes collect skip that slot, so null names and a
        // null typeObjet are left unwritten instead of stored.
        int __id5 = nomProprietaire != null ? __ID_nomProprietaire : 0;
        String objIdProprietaire = entity.objIdProprietaire;
        int __id6 = objIdProprietaire != null ? __ID_objIdProprietaire : 0;
        Objet.TypeObjet typeObjet = entity.typeObjet;
        int __id3 = typeObjet != null ? __ID_typeObjet : 0;

        // One call flagged FIRST and COMPLETE writes the whole entity. Slots passed with id 0 are
        // unused, and typeObjet goes in as the int produced by TypeObjetConverter.
        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id5, nomProprietaire, __id6, objIdProprietaire, 0, null, 0, null,
                __ID_stickyPartieId, entity.stickyPartieId,
                __ID_proprietaireId, entity.proprietaireId,
                __id3, __id3 != 0 ? typeObjetConverter.convertToDatabaseValue(typeObjet) : 0,
                __ID_indexPersonnageProprietaire, entity.indexPersonnageProprietaire,
                0, 0, 0, 0, 0, 0, 0, 0);
        // The returned id is written back so a later put of the same object updates its row.
        entity.id = __assignedId;

        attachEntity(entity);
        return __assignedId;
    }

    private void attachEntity(Objet entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}
