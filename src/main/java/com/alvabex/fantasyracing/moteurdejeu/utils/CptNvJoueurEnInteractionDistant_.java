/*
 * Describes the CptNvJoueurEnInteractionDistant entity to ObjectBox: its name, numeric entity id,
 * four properties, how to read an object's id and which factory makes its cursor. The EntityInfo
 * getters only return the static fields declared here. The cursor reads its property ids from
 * these Property objects, so the two classes must agree. Static fields initialise top to bottom,
 * so __INSTANCE has to stay above the Property fields that take it as their owner; moved below
 * them, they would receive null.
 */
package com.alvabex.fantasyracing.moteurdejeu.utils;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * A meta-class describing the entity properties.
 */
public final class CptNvJoueurEnInteractionDistant_ implements EntityInfo<CptNvJoueurEnInteractionDistant> {

  /** The entity (table) name as used internally in ObjectBox database files. */
  public static final String __DB_NAME = "CptNvJoueurEnInteractionDistant";

  /** The entity (table) id. */
  public static final int __ENTITY_ID = 22;

  /** The entity name. */
  public static final String __ENTITY_NAME = __DB_NAME;

  /** The entity class. */
  public static final Class<CptNvJoueurEnInteractionDistant> __ENTITY_CLASS = CptNvJoueurEnInteractionDistant.class;

  /**
   * Links the meta-class to the cursor: ObjectBox calls this factory when a transaction needs a
   * cursor for this entity.
   */
  public static final CursorFactory<CptNvJoueurEnInteractionDistant> __CURSOR_FACTORY = new CptNvJoueurEnInteractionDistantCursor.Factory();

  /**
   * One shared, stateless getter; the cursor's getId delegates to it.
   */
  static final CptNvJoueurEnInteractionDistantIdGetter __ID_GETTER = new CptNvJoueurEnInteractionDistantIdGetter();

  public final static CptNvJoueurEnInteractionDistant_ __INSTANCE = new CptNvJoueurEnInteractionDistant_();

  /**
   * Meta-class for every property of entity {@link CptNvJoueurEnInteractionDistant}. This can be used e.g. in queries.
   */
  public static final Property<CptNvJoueurEnInteractionDistant> id = new Property<CptNvJoueurEnInteractionDistant>(__INSTANCE, 0, 1, long.class, "id", true, "id");

  /**
   * The two numbers are the position in __ALL_PROPERTIES (1) and the property id (2) that the
   * cursor passes to the store. The positions here follow the order of the array below.
   */
  public static final Property<CptNvJoueurEnInteractionDistant> cptDistant = new Property<CptNvJoueurEnInteractionDistant>(__INSTANCE, 1, 2, int.class, "cptDistant");

  public static final Property<CptNvJoueurEnInteractionDistant> stickyPartieId = new Property<CptNvJoueurEnInteractionDistant>(__INSTANCE, 2, 3, long.class, "stickyPartieId");

  /**
   * String property; the cursor leaves it out of the record when the field is null.
   */
  public static final Property<CptNvJoueurEnInteractionDistant> stickyPartieObjectId = new Property<CptNvJoueurEnInteractionDistant>(__INSTANCE, 3, 4, String.class, "stickyPartieObjectId");

  @SuppressWarnings("unchecked")
  public static final Property<CptNvJoueurEnInteractionDistant>[] __ALL_PROPERTIES = new Property[]{
      id,
      cptDistant,
      stickyPartieId,
      stickyPartieObjectId
  };

  /**
   * The id property is the key that getIdProperty reports, and queries use it to address single
   * objects.
   */
  public static final Property<CptNvJoueurEnInteractionDistant> __ID_PROPERTY = id;

  static final class CptNvJoueurEnInteractionDistantIdGetter implements IdGetter<CptNvJoueurEnInteractionDistant> {
    @Override
    public long getId(CptNvJoueurEnInteractionDistant object) {
      // Reads the field directly; 0 means the object has not been stored yet.
      return object.id;
    }
  }

  @Override
  public Property<CptNvJoueurEnInteractionDistant>[] getAllProperties() {
    return __ALL_PROPERTIES;
  }

  @Override
  public Property<CptNvJoueurEnInteractionDistant> getIdProperty() {
    return __ID_PROPERTY;
  }

  @Override
  public IdGetter<CptNvJoueurEnInteractionDistant> getIdGetter() {
    return __ID_GETTER;
  }

  @Override
  public CursorFactory<CptNvJoueurEnInteractionDistant> getCursorFactory() {
    return __CURSOR_FACTORY;
  }

  @Override
  public Class<CptNvJoueurEnInteractionDistant> getEntityClass() {
    return __ENTITY_CLASS;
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

}
