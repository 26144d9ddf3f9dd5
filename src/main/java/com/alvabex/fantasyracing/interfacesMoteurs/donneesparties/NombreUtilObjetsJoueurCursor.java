/*
 * Writes NombreUtilObjetsJoueur objects into the ObjectBox store. put first saves any Joueur set
 * on the joueur ToOne that still needs storing, then sends joueurId, the converted item type and
 * the two counters in one native call and copies the returned id back onto the object. Column ids
 * are read once from NombreUtilObjetsJoueur_ into static constants.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

/**
 * Writes NombreUtilObjetsJoueur rows, storing a pending Joueur target first.
 */
public final class NombreUtilObjetsJoueurCursor extends Cursor<NombreUtilObjetsJoueur> {

    /**
     * NombreUtilObjetsJoueur_.__CURSOR_FACTORY is an instance of this; the store calls it with
     * each transaction.
     */
    static final class Factory implements CursorFactory<NombreUtilObjetsJoueur> {
        @Override
        public Cursor<NombreUtilObjetsJoueur> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new NombreUtilObjetsJoueurCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final NombreUtilObjetsJoueur_.NombreUtilObjetsJoueurIdGetter ID_GETTER = NombreUtilObjetsJoueur_.__ID_GETTER;

    private final static int __ID_joueurId = NombreUtilObjetsJoueur_.joueurId.id;
    private final static int __ID_numTourDerniereUtilisation = NombreUtilObjetsJoueur_.numTourDerniereUtilisation.id;
    private final static int __ID_typeObjet = NombreUtilObjetsJoueur_.typeObjet.id;
    private final static int __ID_nombreUtilisations = NombreUtilObjetsJoueur_.nombreUtilisations.id;

    /**
     * One converter per cursor, reused for every put.
     */
    private final Objet.TypeObjetConverter typeObjetConverter = new Objet.TypeObjetConverter();

    public NombreUtilObjetsJoueurCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, NombreUtilObjetsJoueur_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(NombreUtilObjetsJoueur entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(NombreUtilObjetsJoueur entity) {
        ToOne<Joueur> joueur = entity.joueur;
        // True when a target object is set that still has to be stored; its id is needed before
        // the link can be written.
        if (joueur != null && joueur.internalRequiresPutTarget()) {
            Cursor<Joueur> targetCursor = getRelationTargetCursor(Joueur.class);
            try {
                joueur.internalPutTarget(targetCursor);
            } finally {
                // Closed in finally so the Joueur cursor is released even when storing the target
                // fails.
                targetCursor.close();
            }
        }
        // The call's slots, in order, are three strings, one byte array, three longs, three ints,
        // a float and a double, each as property id then value; id 0 leaves a slot unused, so only
        // joueurId and the three int columns are written. An entity id of 0 makes the store assign
        // a new one.
        Objet.TypeObjet typeObjet = entity.typeObjet;
        // A null type is passed with property id 0, so the converter is not called.
        int __id3 = typeObjet != null ? __ID_typeObjet : 0;
        // Single put call: flags 3 = first and complete
        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                0, null, 0, null, 0, null, 0, null,
                __ID_joueurId, entity.joueurId, 0, 0L, 0, 0L,
                __id3, __id3 != 0 ? typeObjetConverter.convertToDatabaseValue(typeObjet) : 0,
                __ID_nombreUtilisations, entity.nombreUtilisations,
                __ID_numTourDerniereUtilisation, entity.numTourDerniereUtilisation,
                0, 0.0F, 0, 0.0);
        // Writing the id back makes the next put of this object update the same row instead of
        // inserting another.
        entity.id = __assignedId;
        attachEntity(entity);
        return __assignedId;
    }

    private void attachEntity(NombreUtilObjetsJoueur entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}
