/*
 * Writes PublicationFinDePartie objects into the store. put first saves a StickyPartie target that
 * still needs storing. It then turns each non-null map into its database value and sends every
 * column in one collect313311 call. Finally it writes the resulting id back to the entity and
 * attaches the store.
 */
package com.alvabex.fantasyracing.moteurdejeu.utils;

import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.convertes.MapStringIntConverter;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

import java.util.Map;

@Internal
public final class PublicationFinDePartieCursor extends Cursor<PublicationFinDePartie> {
    /**
     * The column ids are cached once from the metadata class and used to tag each value handed to
     * collect313311.
     */
    private static final PublicationFinDePartie_.PublicationFinDePartieIdGetter ID_GETTER = PublicationFinDePartie_.__ID_GETTER;

    private final static int __ID_finDePartiePubliee = PublicationFinDePartie_.finDePartiePubliee.id;
    private final static int __ID_stickyPartieId = PublicationFinDePartie_.stickyPartieId.id;

    private final static int __ID_detailsPointsClassement = PublicationFinDePartie_.detailsPointsClassement.id;
    private final static int __ID_detailsPOsGagnees = PublicationFinDePartie_.detailsPOsGagnees.id;


    public PublicationFinDePartieCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, PublicationFinDePartie_.__INSTANCE, boxStore);
    }

    @Internal
    static final class Factory implements CursorFactory<PublicationFinDePartie> {
        @Override
        public Cursor<PublicationFinDePartie> createCursor(Transaction tx, long cursorHandle, BoxStore boxStore) {
            return new PublicationFinDePartieCursor(tx, cursorHandle, boxStore);
        }
    }

    /**
     * Each cursor holds its own converter instances.
     */
    private final MapStringIntConverter detailsPointsClassementConverter = new MapStringIntConverter();
    private final MapStringIntConverter detailsPOsGagneesConverter = new MapStringIntConverter();

    @Override
    public long getId(PublicationFinDePartie entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public long put(PublicationFinDePartie entity) {
        ToOne<StickyPartie> stickyPartie = entity.stickyPartie;
        // The target is stored first, through its own cursor, whenever the ToOne reports that it
        // needs a put. This happens before stickyPartieId is read further down. The finally block
        // closes that cursor even if the put fails.
        if (stickyPartie != null && stickyPartie.internalRequiresPutTarget()) {
            Cursor<StickyPartie> targetCursor = getRelationTargetCursor(StickyPartie.class);
            try {
                stickyPartie.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }

        Map<String, Integer> detailsPointsClassement = entity.detailsPointsClassement;
        // A slot id of 0 makes collect skip the value, so a null map leaves its column unset. For
        // example, with detailsPOsGagnees null, __id11 is 0 and its converter is never called.
        int __id7 = detailsPointsClassement != null ? __ID_detailsPointsClassement : 0;
        Map<String, Integer> detailsPOsGagnees = entity.detailsPOsGagnees;
        int __id11 = detailsPOsGagnees != null ? __ID_detailsPOsGagnees : 0;

        // The 0, null and 0L pairs are unused slots. The boolean goes in as 1L or 0L. The returned
        // id, new when entity.id was 0, is assigned to entity.id before being returned.
        long id = entity.id = collect313311(cursor, entity.id, 3,
                __id7, __id7 != 0 ? detailsPointsClassementConverter.convertToDatabaseValue(detailsPointsClassement) : null,
                __id11, __id11 != 0 ? detailsPOsGagneesConverter.convertToDatabaseValue(detailsPOsGagnees) : null,
                0, null, 0, null,
                __ID_stickyPartieId, entity.stickyPartieId,
                __ID_finDePartiePubliee, entity.finDePartiePubliee ? 1L : 0L,
                0, 0L, 0, 0, 0, 0, 0, 0,
                0, 0.0F, 0, 0.0
        );
        // Gives the entity the store reference used for its relations.
        attachEntity(entity);
        return id;
    }

    private void attachEntity(PublicationFinDePartie entity) {
        entity.__boxStore = boxStoreForEntities;
    }

}
