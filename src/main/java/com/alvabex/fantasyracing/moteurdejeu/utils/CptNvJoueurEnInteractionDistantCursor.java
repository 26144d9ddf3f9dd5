/*
 * Stores CptNvJoueurEnInteractionDistant objects through an ObjectBox cursor. The Factory builds
 * the cursor for a transaction, and getId reads an object's id through the meta-class's getter.
 * put writes every field in one native call, then copies the id returned by the store back into
 * the object so that later puts update the same record.
 */
package com.alvabex.fantasyracing.moteurdejeu.utils;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class CptNvJoueurEnInteractionDistantCursor extends Cursor<CptNvJoueurEnInteractionDistant> {
  private static final CptNvJoueurEnInteractionDistant_.CptNvJoueurEnInteractionDistantIdGetter ID_GETTER = CptNvJoueurEnInteractionDistant_.__ID_GETTER;

  /**
   * Property ids are read once from the meta-class: cptDistant resolves to 2, stickyPartieId to 3
   * and stickyPartieObjectId to 4.
   */
  private final static int __ID_cptDistant = CptNvJoueurEnInteractionDistant_.cptDistant.id;
  private final static int __ID_stickyPartieId = CptNvJoueurEnInteractionDistant_.stickyPartieId.id;
  private final static int __ID_stickyPartieObjectId = CptNvJoueurEnInteractionDistant_.stickyPartieObjectId.id;

  public CptNvJoueurEnInteractionDistantCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
    super(tx, cursorHandle, CptNvJoueurEnInteractionDistant_.__INSTANCE, boxStoreForEntities);
  }

  @Override
  public long getId(CptNvJoueurEnInteractionDistant entity) {
    return ID_GETTER.getId(entity);
  }

  @Override
  public long put(CptNvJoueurEnInteractionDistant entity) {
    String stickyPartieObjectId = entity.stickyPartieObjectId;
    // A null string is passed with property id 0 and no value, so that slot is left out of the
    // record instead of being stored.
    int __id5 = stickyPartieObjectId != null ? __ID_stickyPartieObjectId : 0;
    // Single put call: flags 3 = first and complete
    long __assignedId = collect313311(cursor, entity.id, 3,
        __id5, __id5 != 0 ? stickyPartieObjectId : null,
        0, null, 0, null, 0, null,
        __ID_stickyPartieId, entity.stickyPartieId,
        __ID_cptDistant, entity.cptDistant, 0, 0L,
        0, 0, 0, 0, 0, 0,
        0, 0.0F, 0, 0.0);
    // When the input id is 0 the store hands out a new id; writing it back turns the next put of
    // this object into an update.
    entity.id = __assignedId;
    return __assignedId;
  }

  static final class Factory implements CursorFactory<CptNvJoueurEnInteractionDistant> {
    @Override
    public Cursor<CptNvJoueurEnInteractionDistant> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
      return new CptNvJoueurEnInteractionDistantCursor(tx, cursorHandle, boxStoreForEntities);
    }
  }
}
