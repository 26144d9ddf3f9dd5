/*
 * Writes DetailsSpritesPlateau entities into an ObjectBox store: put gathers the entity's fields,
 * turns both sprite-id lists into Gson JSON text through MyIntegerConverter, and hands them with
 * the four grid sizes to one collect call keyed by property ids read from DetailsSpritesPlateau_.
 * The Factory builds a cursor for each transaction, and getId reads back the id that put stored in
 * the entity.
 */
package com.alvabex.fantasyracing.moteurgraphique.jeu.background;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.List;

public final class DetailsSpritesPlateauCursor extends  Cursor<DetailsSpritesPlateau> {

    /**
     * One converter per list property, each turning a List of MyInteger into JSON text.
     */
    private final DetailsSpritesPlateau.MyIntegerConverter tableauIdsSpritesConverter = new DetailsSpritesPlateau.MyIntegerConverter();
    private final DetailsSpritesPlateau.MyIntegerConverter tableauIdsSpritesHerbeConverter = new DetailsSpritesPlateau.MyIntegerConverter();

    public DetailsSpritesPlateauCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DetailsSpritesPlateau_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(DetailsSpritesPlateau entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(DetailsSpritesPlateau entity) {
        String objIdPartie = entity.objIdPartie;
        // A null field is paired with property id 0 and a null value, the same pairing the unused
        // padding slots below use.
        int __id1 = objIdPartie != null ? __ID_objIdPartie : 0;
        List<DetailsSpritesPlateau.MyInteger> tableauIdsSprites = entity.tableauIdsSprites;
        int __id2 = tableauIdsSprites != null ? __ID_tableauIdsSprites : 0;
        List<DetailsSpritesPlateau.MyInteger> tableauIdsSpritesHerbe = entity.tableauIdsSpritesHerbe;
        int __id3 = tableauIdsSpritesHerbe != null ? __ID_tableauIdsSpritesHerbe : 0;

        // The id returned by collect is written back into entity.id, so an entity put with id 0
        // keeps the id it is given and a later put of it targets that same record.
        return entity.id = collect313311(cursor, entity.id, 3,
                __id1, objIdPartie,
                __id2,  __id2 != 0 ? tableauIdsSpritesConverter.convertToDatabaseValue(tableauIdsSprites) : null,
                __id3,  __id3 != 0 ? tableauIdsSpritesHerbeConverter.convertToDatabaseValue(tableauIdsSpritesHerbe) : null,
                0, null,
                __ID_nbColonnes, entity.nbColonnes,
                __ID_nbLigne, entity.nbLigne,
                __ID_nbColonnesHerbe, entity.nbColonnesHerbe,
                __ID_nbLigneHerbe, entity.nbLigneHerbe,
                0, 0, 0, 0,
                0, 0.0F, 0, 0.0);
    }

    private static final DetailsSpritesPlateau_.DetailsSpritesPlateauIdGetter ID_GETTER = DetailsSpritesPlateau_.__ID_GETTER;

    /**
     * Property ids, not array positions: tableauIdsSprites uses id 5 although it is seventh in the
     * property array.
     */
    private final static int __ID_objIdPartie = DetailsSpritesPlateau_.objIdPartie.id;
    private final static int __ID_tableauIdsSprites = DetailsSpritesPlateau_.tableauIdsSprites.id;
    private final static int __ID_tableauIdsSpritesHerbe = DetailsSpritesPlateau_.tableauIdsSpritesHerbe.id;
    private final static int __ID_nbColonnes = DetailsSpritesPlateau_.nbColonnes.id;
    private final static int __ID_nbLigne = DetailsSpritesPlateau_.nbLigne.id;
    private final static int __ID_nbColonnesHerbe = DetailsSpritesPlateau_.nbColonnesHerbe.id;
    private final static int __ID_nbLigneHerbe = DetailsSpritesPlateau_.nbLigneHerbe.id;

    static final class Factory implements CursorFactory<DetailsSpritesPlateau> {
        @Override
        public Cursor<DetailsSpritesPlateau> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new DetailsSpritesPlateauCursor(tx, cursor, boxStore);
        }
    }
}
