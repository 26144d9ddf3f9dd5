/*
 * Writes PerformancesMoteur entities through ObjectBox's native cursor. The property ids come from
 * the PerformancesMoteur_ metadata, and put hands the entity's fields to the native collect call,
 * then stores the returned id back into the entity.
 */
package com.alvabex.fantasyracing.moteurgraphique.perfs;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class PerformancesMoteurCursor extends Cursor<PerformancesMoteur> {
  private static final PerformancesMoteur_.PerformancesMoteurIdGetter ID_GETTER = PerformancesMoteur_.__ID_GETTER;
  private final static int __ID_timestamp = PerformancesMoteur_.timestamp.id;
  private final static int __ID_nbFrames = PerformancesMoteur_.nbFrames.id;
  private final static int __ID_moyenneTpsDessins = PerformancesMoteur_.moyenneTpsDessins.id;

  public PerformancesMoteurCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
    super(tx, cursorHandle, PerformancesMoteur_.__INSTANCE, boxStoreForEntities);
  }

  @Override
  public long getId(PerformancesMoteur entity) {
    return ID_GETTER.getId(entity);
  }

  @Override
  public long put(PerformancesMoteur entity) {
    // The two longs and the float are passed next to their property ids, and the remaining value
    // slots get 0 or null. The returned id is assigned to entity.id, so a new entity carries its
    // stored id after put.
    return entity.id = collect313311(cursor, entity.id, 3, 0, null, 0, null, 0, null, 0, null,
        __ID_timestamp, entity.timestamp, __ID_nbFrames, entity.nbFrames, 0, 0, 0, 0, 0, 0, 0, 0,
        __ID_moyenneTpsDessins, entity.moyenneTpsDessins, 0, 0);
  }
  static final class Factory implements CursorFactory<PerformancesMoteur> {
    @Override
    public Cursor<PerformancesMoteur> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
      return new PerformancesMoteurCursor(tx, cursorHandle, boxStoreForEntities);
    }
  }
}
