/*
 * Describes the PerformancesMoteur entity to ObjectBox: its database and entity names, entity id,
 * four properties, id property, id reader and cursor factory. Each of these is held in a static
 * constant, and each EntityInfo getter returns one of them. A single shared __INSTANCE is the
 * metadata object that the Property objects and PerformancesMoteurCursor refer to.
 */
package com.alvabex.fantasyracing.moteurgraphique.perfs;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class PerformancesMoteur_ implements EntityInfo<PerformancesMoteur> {

  public static final String __DB_NAME = "PerformancesMoteur";
  public static final int __ENTITY_ID = 18;
  public static final String __ENTITY_NAME = "PerformancesMoteur";
  public static final Class<PerformancesMoteur> __ENTITY_CLASS = PerformancesMoteur.class;
  public static final CursorFactory<PerformancesMoteur> __CURSOR_FACTORY = new PerformancesMoteurCursor.Factory();
  static final PerformancesMoteurIdGetter __ID_GETTER = new PerformancesMoteurIdGetter();
  /**
   * Static fields initialise in declaration order, so __INSTANCE must come before the Property
   * fields that take it as their owner, or they would receive null.
   */
  public static final PerformancesMoteur_ __INSTANCE = new PerformancesMoteur_();

  /**
   * The second and third arguments are the position in __ALL_PROPERTIES and the property id, which
   * PerformancesMoteurCursor reads through .id. The id property also passes true to mark it as the
   * primary key.
   */
  public static final Property<PerformancesMoteur> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
  public static final Property<PerformancesMoteur> timestamp = new Property<>(__INSTANCE, 1, 2, long.class, "timestamp");
  public static final Property<PerformancesMoteur> nbFrames = new Property<>(__INSTANCE, 2, 3, long.class, "nbFrames");
  public static final Property<PerformancesMoteur> moyenneTpsDessins = new Property<>(__INSTANCE, 3, 4, float.class, "moyenneTpsDessins");

  @SuppressWarnings("unchecked")
  public static final Property<PerformancesMoteur>[] __ALL_PROPERTIES = new Property[]{
      id,
      timestamp,
      nbFrames,
      moyenneTpsDessins
  };
  public static final Property<PerformancesMoteur> __ID_PROPERTY = id;

  @Override
  public Class<PerformancesMoteur> getEntityClass() {
    return __ENTITY_CLASS;
  }

  @Override
  public Property<PerformancesMoteur>[] getAllProperties() {
    return __ALL_PROPERTIES;
  }

  @Override
  public Property<PerformancesMoteur> getIdProperty() {
    return __ID_PROPERTY;
  }

  @Override
  public io.objectbox.internal.IdGetter<PerformancesMoteur> getIdGetter() {
    return __ID_GETTER;
  }

  @Override
  public CursorFactory<PerformancesMoteur> getCursorFactory() {
    return __CURSOR_FACTORY;
  }

  @Override
  public String getDbName() {
    return __DB_NAME;
  }

  @Override
  public int getEntityId() {
    return __ENTITY_ID;
  }

  @Override
  public String getEntityName() {
    return __ENTITY_NAME;
  }

  static final class PerformancesMoteurIdGetter implements io.objectbox.internal.IdGetter<PerformancesMoteur> {
    @Override
    public long getId(PerformancesMoteur object) {
      return object.id;
    }
  }
}
