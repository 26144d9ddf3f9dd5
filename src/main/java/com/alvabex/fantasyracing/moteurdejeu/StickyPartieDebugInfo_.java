/*
 * Describes the StickyPartieDebugInfo entity to ObjectBox: its name, its numeric entity id, its
 * twenty properties with their types and native ids, and its three to-one relations. The store
 * reads this through the EntityInfo methods at the bottom, which only return the static fields
 * built above them. The cursor class takes its property ids from here when writing rows. The
 * factory and id getter declared here let ObjectBox create that cursor and read an object's key.
 * Static fields initialise top to bottom, so __INSTANCE exists before any Property or RelationInfo
 * refers to it.
 */
package com.alvabex.fantasyracing.moteurdejeu;

import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction_;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.convertes.ListJSONConverter;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu_;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

import java.util.List;

public final class StickyPartieDebugInfo_ implements EntityInfo<StickyPartieDebugInfo> {

    // Leave initializer and these constants on top to avoid "illegal forward reference" errors

    public static final String __DB_NAME = "StickyPartieDebugInfo";

    /**
     * getEntityId returns the same value, so the two must stay equal.
     */
    public static final int __ENTITY_ID = 26;

    public static final String __ENTITY_NAME = "StickyPartieDebugInfo";

    public static final Class<StickyPartieDebugInfo> __ENTITY_CLASS = StickyPartieDebugInfo.class;

    /**
     * ObjectBox uses this to create a StickyPartieDebugInfoCursor for each transaction.
     */
    public static final CursorFactory<StickyPartieDebugInfo> __CURSOR_FACTORY = new StickyPartieDebugInfoCursor.Factory();

    static final StickyPartieDebugInfoIdGetter __ID_GETTER = new StickyPartieDebugInfoIdGetter();

    /**
     * This is the single shared instance, and every Property and RelationInfo below points back to
     * it.
     */
    public final static StickyPartieDebugInfo_ __INSTANCE = new StickyPartieDebugInfo_();

    /**
     * Each Property is built from its owner, an ordinal (its position in __ALL_PROPERTIES), a
     * native property id, a Java type and a name. Ordinal and id differ for most fields:
     * stickyPartieId has ordinal 1 but id 18, and the cursor writes using the id. This one is the
     * key property, also exposed as __ID_PROPERTY and through getIdProperty.
     */
    public final static Property<StickyPartieDebugInfo> id = new Property<StickyPartieDebugInfo>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<StickyPartieDebugInfo> stickyPartieId = new Property<StickyPartieDebugInfo>(__INSTANCE, 1, 18, long.class, "stickyPartieId");

    public final static Property<StickyPartieDebugInfo> infosJoueurs = new Property<StickyPartieDebugInfo>(__INSTANCE, 2, 2, String.class, "infosJoueurs");

    public final static Property<StickyPartieDebugInfo> infosObstacle = new Property<StickyPartieDebugInfo>(__INSTANCE, 3, 3, String.class, "infosObstacle");

    public final static Property<StickyPartieDebugInfo> infosCadeaux = new Property<StickyPartieDebugInfo>(__INSTANCE, 4, 13, String.class, "infosCadeaux");

    public final static Property<StickyPartieDebugInfo> tourActuel = new Property<StickyPartieDebugInfo>(__INSTANCE, 5, 4, int.class, "tourActuel");

    public final static Property<StickyPartieDebugInfo> nbDeTours = new Property<StickyPartieDebugInfo>(__INSTANCE, 6, 5, int.class, "nbDeTours");

    public final static Property<StickyPartieDebugInfo> nbDeLignes = new Property<StickyPartieDebugInfo>(__INSTANCE, 7, 6, int.class, "nbDeLignes");

    public final static Property<StickyPartieDebugInfo> indexJoueurActif = new Property<StickyPartieDebugInfo>(__INSTANCE, 8, 7, int.class, "indexJoueurActif");

    public final static Property<StickyPartieDebugInfo> idJoueurActif = new Property<StickyPartieDebugInfo>(__INSTANCE, 9, 8, long.class, "idJoueurActif");

    public final static Property<StickyPartieDebugInfo> stepJeuCourant = new Property<StickyPartieDebugInfo>(__INSTANCE, 10, 9, String.class, "stepJeuCourant");

    public final static Property<StickyPartieDebugInfo> infosJSON = new Property<StickyPartieDebugInfo>(__INSTANCE, 11, 12, String.class, "infosJSON");

    public final static Property<StickyPartieDebugInfo> crashId = new Property<StickyPartieDebugInfo>(__INSTANCE, 12, 16, String.class, "crashId");

    /**
     * The four list properties are stored as String and declare ListJSONConverter and List as
     * converter and custom type. These match the converter fields the cursor applies before
     * writing them.
     */
    public final static Property<StickyPartieDebugInfo> listeIdCloudInteractionsJouees = new Property<StickyPartieDebugInfo>(__INSTANCE, 13, 14, String.class, "listeIdCloudInteractionsJouees", false, "listeIdCloudInteractionsJouees", ListJSONConverter.class, List.class);

    public final static Property<StickyPartieDebugInfo> infosCICreesEtIncoherentes = new Property<StickyPartieDebugInfo>(__INSTANCE, 14, 17, String.class, "infosCICreesEtIncoherentes", false, "infosCICreesEtIncoherentes", ListJSONConverter.class, List.class);

    public final static Property<StickyPartieDebugInfo> gestureEvents = new Property<StickyPartieDebugInfo>(__INSTANCE, 15, 19, String.class, "gestureEvents", false, "gestureEvents", ListJSONConverter.class, List.class);

    public final static Property<StickyPartieDebugInfo> infosServicePublicationCI = new Property<StickyPartieDebugInfo>(__INSTANCE, 16, 21, String.class, "infosServicePublicationCI", false, "infosServicePublicationCI", ListJSONConverter.class, List.class);

    public final static Property<StickyPartieDebugInfo> deviceToken = new Property<StickyPartieDebugInfo>(__INSTANCE, 17, 20, String.class, "deviceToken");

    /**
     * These two longs are the key columns of the resultatStepJeu and lastInteraction relations
     * declared below. The cursor fills them from each ToOne's target id, not from plain entity
     * fields.
     */
    public final static Property<StickyPartieDebugInfo> resultatStepJeuId = new Property<StickyPartieDebugInfo>(__INSTANCE, 18, 10, long.class, "resultatStepJeuId", true);

    public final static Property<StickyPartieDebugInfo> lastInteractionId = new Property<StickyPartieDebugInfo>(__INSTANCE, 19, 11, long.class, "lastInteractionId", true);

    /**
     * The properties are listed in ordinal order, 0 through 19, so position n holds the property
     * built with ordinal n.
     */
    public final static Property<StickyPartieDebugInfo>[] __ALL_PROPERTIES = new Property[]{
            id,
            stickyPartieId,
            infosJoueurs,
            infosObstacle,
            infosCadeaux,
            tourActuel,
            nbDeTours,
            nbDeLignes,
            indexJoueurActif,
            idJoueurActif,
            stepJeuCourant,
            infosJSON,
            crashId,
            listeIdCloudInteractionsJouees,
            infosCICreesEtIncoherentes,
            gestureEvents,
            infosServicePublicationCI,
            deviceToken,
            resultatStepJeuId,
            lastInteractionId
    };

    /**
     * Points to the same object as id, so getIdProperty and the ordinal-0 entry agree.
     */
    public final static Property<StickyPartieDebugInfo> __ID_PROPERTY = id;

    /**
     * Ties the stickyPartie ToOne to the StickyPartie entity through the stickyPartieId column.
     * The anonymous getter lets ObjectBox reach the ToOne on any instance.
     */
    public final static RelationInfo<StickyPartieDebugInfo, StickyPartie> stickyPartie =
            new RelationInfo<>(__INSTANCE, StickyPartie_.__INSTANCE,
            stickyPartieId, new ToOneGetter<StickyPartieDebugInfo>() {
        @Override
        public ToOne<StickyPartie> getToOne(StickyPartieDebugInfo entity) {
            return entity.stickyPartie;
        }
    });

    /**
     * Follows the same pattern for resultatStepJeu, keyed by resultatStepJeuId and targeting
     * ResultatStepJeu.
     */
    public final static RelationInfo<StickyPartieDebugInfo, ResultatStepJeu> resultatStepJeu =
            new RelationInfo<>(__INSTANCE, ResultatStepJeu_.__INSTANCE,
            resultatStepJeuId, new ToOneGetter<StickyPartieDebugInfo>() {
        @Override
        public ToOne<ResultatStepJeu> getToOne(StickyPartieDebugInfo entity) {
            return entity.resultatStepJeu;
        }
    });

    /**
     * Follows the same pattern for lastInteraction, keyed by lastInteractionId and targeting
     * CloudInteraction.
     */
    public final static RelationInfo<StickyPartieDebugInfo, CloudInteraction> lastInteraction =
            new RelationInfo<>(__INSTANCE, CloudInteraction_.__INSTANCE,
            lastInteractionId, new ToOneGetter<StickyPartieDebugInfo>() {
        @Override
        public ToOne<CloudInteraction> getToOne(StickyPartieDebugInfo entity) {
            return entity.lastInteraction;
        }
    });

    /**
     * Returns the shared array itself, not a copy, so callers that change it change it for every
     * caller.
     */
    @Override
    public Property<StickyPartieDebugInfo>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<StickyPartieDebugInfo> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<StickyPartieDebugInfo> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<StickyPartieDebugInfo> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Returns the same literal as __DB_NAME and getEntityName, so renaming one means renaming all
     * three.
     */
    @Override
    public String getDbName() {
        return "StickyPartieDebugInfo";
    }

    @Override
    public Class<StickyPartieDebugInfo> getEntityClass() {
        return __ENTITY_CLASS;
    }

    /**
     * This must equal __ENTITY_ID, since both describe the same entity to the store.
     */
    @Override
    public int getEntityId() {
        return 26;
    }

    @Override
    public String getEntityName() {
        return "StickyPartieDebugInfo";
    }

    /**
     * Reads the id field directly. The cursor sends this value as the key of its closing put and
     * then overwrites it with the assigned id.
     */
    static final class StickyPartieDebugInfoIdGetter implements IdGetter<StickyPartieDebugInfo> {
        @Override
        public long getId(StickyPartieDebugInfo object) {
            return object.id;
        }
    }

}
