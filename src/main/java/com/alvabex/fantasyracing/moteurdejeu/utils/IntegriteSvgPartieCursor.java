/*
 * Stores IntegriteSvgPartie objects, which hold a flag and a to-one relation to StickyPartie. put
 * first stores a StickyPartie target that still needs saving, using a cursor for that entity in
 * the same transaction. It then writes the flag and the relation's target id in one call and
 * copies the assigned id back. Finally it attaches the store to the object so that its relation
 * can be resolved later.
 */
package com.alvabex.fantasyracing.moteurdejeu.utils;

import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

public final class IntegriteSvgPartieCursor extends Cursor<IntegriteSvgPartie> {
  private static final IntegriteSvgPartie_.IntegriteSvgPartieIdGetter ID_GETTER = IntegriteSvgPartie_.__ID_GETTER;

  private final static int __ID_svgEstIntegre = IntegriteSvgPartie_.svgEstIntegre.id;
  private final static int __ID_stickyPartieId = IntegriteSvgPartie_.stickyPartieId.id;

  public IntegriteSvgPartieCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
    super(tx, cursorHandle, IntegriteSvgPartie_.__INSTANCE, boxStoreForEntities);
  }

  @Override
  public long getId(IntegriteSvgPartie entity) {
    return ID_GETTER.getId(entity);
  }

  @Override
  public long put(IntegriteSvgPartie entity) {
    ToOne<StickyPartie> stickyPartie = entity.stickyPartie;
    // Saving the target first gives it an id, so getTargetId below sees a real value instead of 0.
    if (stickyPartie != null && stickyPartie.internalRequiresPutTarget()) {
      Cursor<StickyPartie> targetCursor = getRelationTargetCursor(StickyPartie.class);
      try {
        stickyPartie.internalPutTarget(targetCursor);
      } finally {
        // The borrowed target cursor is closed even if storing the target throws.
        targetCursor.close();
      }
    }
    // Single put call: flags 3 = first and complete
    long __assignedId = collect313311(cursor, entity.id, 3,
        0, null, 0, null, 0, null, 0, null,
        __ID_stickyPartieId, entity.stickyPartie.getTargetId(),
        __ID_svgEstIntegre, entity.svgEstIntegre ? 1L : 0L, 0, 0L,
        0, 0, 0, 0, 0, 0,
        0, 0.0F, 0, 0.0);
    entity.id = __assignedId;
    // Gives the object the store reference that its ToOne needs to load or save its target
    // afterwards.
    attachEntity(entity);
    return __assignedId;
  }

  private void attachEntity(IntegriteSvgPartie entity) {
    entity.__boxStore = boxStoreForEntities;
  }

  static final class Factory implements CursorFactory<IntegriteSvgPartie> {
    @Override
    public Cursor<IntegriteSvgPartie> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
      return new IntegriteSvgPartieCursor(tx, cursorHandle, boxStoreForEntities);
    }
  }
}
