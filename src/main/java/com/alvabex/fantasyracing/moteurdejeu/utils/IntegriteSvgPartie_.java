/*
 * Describes the IntegriteSvgPartie entity to ObjectBox: its three properties, the id getter, the
 * cursor factory and the stickyPartie relation to StickyPartie. The relation ties the
 * stickyPartieId property to the target's meta-class and to a getter that pulls the ToOne out of
 * an object, which lets queries and links follow it. Static fields initialise in order, so
 * __INSTANCE must come before the Property and RelationInfo fields that take it.
 */
package com.alvabex.fantasyracing.moteurdejeu.utils;

import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie_;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

/**
 * A meta-class describing the entity properties.
 */
public final class IntegriteSvgPartie_ implements EntityInfo<IntegriteSvgPartie> {

  /** The entity (table) name as used internally in ObjectBox database files. */
  public static final String __DB_NAME = "IntegriteSvgPartie";

  /** The entity (table) id. */
  public static final int __ENTITY_ID = 21;

  /** The entity name. */
  public static final String __ENTITY_NAME = __DB_NAME;

  /** The entity class. */
  public static final Class<IntegriteSvgPartie> __ENTITY_CLASS = IntegriteSvgPartie.class;

  /**
   * ObjectBox asks this factory for a cursor each time a transaction works on this entity.
   */
  public static final CursorFactory<IntegriteSvgPartie> __CURSOR_FACTORY = new IntegriteSvgPartieCursor.Factory();

  static final IntegriteSvgPartieIdGetter __ID_GETTER = new IntegriteSvgPartieIdGetter();

  public final static IntegriteSvgPartie_ __INSTANCE = new IntegriteSvgPartie_();

  /**
   * Meta-class for every property of entity {@link IntegriteSvgPartie}. This can be used e.g. in queries.
   */
  public static final Property<IntegriteSvgPartie> id = new Property<IntegriteSvgPartie>(__INSTANCE, 0, 1, long.class, "id", true, "id");

  /**
   * Position 1 and property id 2; the cursor stores the boolean as 1 or 0.
   */
  public static final Property<IntegriteSvgPartie> svgEstIntegre = new Property<IntegriteSvgPartie>(__INSTANCE, 1, 2, boolean.class, "svgEstIntegre");

  /**
   * Holds the target id of the stickyPartie relation. The cursor fills it from the ToOne's target
   * id rather than from a field of the object, and RelationInfo below uses it as the link.
   */
  public static final Property<IntegriteSvgPartie> stickyPartieId = new Property<IntegriteSvgPartie>(__INSTANCE, 2, 3, long.class, "stickyPartieId", true);

  @SuppressWarnings("unchecked")
  public static final Property<IntegriteSvgPartie>[] __ALL_PROPERTIES = new Property[]{
      id,
      svgEstIntegre,
      stickyPartieId
  };

  public static final Property<IntegriteSvgPartie> __ID_PROPERTY = id;

  /** To-one relation "stickyPartie" to target entity {@link StickyPartie}. */
  public final static RelationInfo<IntegriteSvgPartie, StickyPartie> stickyPartie = new RelationInfo<>(__INSTANCE, StickyPartie_.__INSTANCE,
        stickyPartieId,
        new ToOneGetter<IntegriteSvgPartie>() {
          // Hands ObjectBox the live ToOne of a given object so that it can read or set the
          // target.
          @Override
          public ToOne<StickyPartie> getToOne(IntegriteSvgPartie entity) {
            return entity.stickyPartie;
          }
        });

  static final class IntegriteSvgPartieIdGetter implements IdGetter<IntegriteSvgPartie> {
    @Override
    public long getId(IntegriteSvgPartie object) {
      // Reads the field directly; 0 means the object has not been stored yet.
      return object.id;
    }
  }

  @Override
  public Property<IntegriteSvgPartie>[] getAllProperties() {
    return __ALL_PROPERTIES;
  }

  @Override
  public Property<IntegriteSvgPartie> getIdProperty() {
    return __ID_PROPERTY;
  }

  @Override
  public IdGetter<IntegriteSvgPartie> getIdGetter() {
    return __ID_GETTER;
  }

  @Override
  public CursorFactory<IntegriteSvgPartie> getCursorFactory() {
    return __CURSOR_FACTORY;
  }

  @Override
  public Class<IntegriteSvgPartie> getEntityClass() {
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
