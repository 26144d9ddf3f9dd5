/*
 * Writes StickyPartieDebugInfo entities into the ObjectBox store, field by field, inside an open
 * transaction. The nested factory is handed to ObjectBox through StickyPartieDebugInfo_ so a
 * cursor can be built per transaction. A put first stores any new targets of the three to-one
 * relations. It then streams the entity's strings, converted JSON lists and numbers to native code
 * in four collect calls that build one record, and writes back the assigned id. Property ids come
 * from StickyPartieDebugInfo_, so the two classes must agree on the schema.
 */
package com.alvabex.fantasyracing.moteurdejeu;

import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.convertes.ListJSONConverter;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

import java.util.List;

import org.json.JSONObject;

/**
 * Cursor for StickyPartieDebugInfo entities, created through StickyPartieDebugInfo_'s CursorFactory.
 */

public final class StickyPartieDebugInfoCursor extends Cursor<StickyPartieDebugInfo> {
    /**
     * Wraps the given native cursor handle in a new cursor, and is reached through
     * StickyPartieDebugInfo_.__CURSOR_FACTORY.
     */
    static final class Factory implements CursorFactory<StickyPartieDebugInfo> {
        @Override
        public Cursor<StickyPartieDebugInfo> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new StickyPartieDebugInfoCursor(tx, cursor, boxStore);

        }

    }

    /**
     * There is one converter per List<JSONObject> field, and each turns its list into the String
     * the store keeps for that property. Each is called only when its list is non-null.
     */
    private final ListJSONConverter listeIdCloudInteractionsJoueesConverter = new ListJSONConverter();
    private final ListJSONConverter infosCICreesEtIncoherentesConverter = new ListJSONConverter();
    private final ListJSONConverter gestureEventsConverter = new ListJSONConverter();
    private final ListJSONConverter infosServicePublicationCIConverter = new ListJSONConverter();

    /**
     * Reads entity.id, and is shared with the metadata class so that getId and the store agree on
     * where the key lives.
     */
    private static final StickyPartieDebugInfo_.StickyPartieDebugInfoIdGetter ID_GETTER = StickyPartieDebugInfo_.__ID_GETTER;

    /**
     * These are native property ids, not ordinals: infosCadeaux is the fifth property (ordinal 4)
     * but is written under id 13. Passing 0 instead of an id makes the collect calls skip that
     * slot.
     */
    private static final int __ID_stickyPartieId = StickyPartieDebugInfo_.stickyPartieId.id;
    private static final int __ID_infosJoueurs = StickyPartieDebugInfo_.infosJoueurs.id;
    private static final int __ID_infosObstacle = StickyPartieDebugInfo_.infosObstacle.id;
    private static final int __ID_infosCadeaux = StickyPartieDebugInfo_.infosCadeaux.id;
    private static final int __ID_infosJSON = StickyPartieDebugInfo_.infosJSON.id;
    private static final int __ID_crashId = StickyPartieDebugInfo_.crashId.id;
    private static final int __ID_listeIdCloudInteractionsJouees = StickyPartieDebugInfo_.listeIdCloudInteractionsJouees.id;
    private static final int __ID_infosCICreesEtIncoherentes = StickyPartieDebugInfo_.infosCICreesEtIncoherentes.id;
    private static final int __ID_gestureEvents = StickyPartieDebugInfo_.gestureEvents.id;
    private static final int __ID_infosServicePublicationCI = StickyPartieDebugInfo_.infosServicePublicationCI.id;
    private static final int __ID_deviceToken = StickyPartieDebugInfo_.deviceToken.id;
    private static final int __ID_stepJeuCourant = StickyPartieDebugInfo_.stepJeuCourant.id;
    private static final int __ID_tourActuel = StickyPartieDebugInfo_.tourActuel.id;
    private static final int __ID_nbDeTours = StickyPartieDebugInfo_.nbDeTours.id;
    private static final int __ID_nbDeLignes = StickyPartieDebugInfo_.nbDeLignes.id;
    private static final int __ID_indexJoueurActif = StickyPartieDebugInfo_.indexJoueurActif.id;
    private static final int __ID_idJoueurActif = StickyPartieDebugInfo_.idJoueurActif.id;

    private static final int __ID_resultatStepJeuId = StickyPartieDebugInfo_.resultatStepJeuId.id;
    private static final int __ID_lastInteractionId = StickyPartieDebugInfo_.lastInteractionId.id;

    public StickyPartieDebugInfoCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, StickyPartieDebugInfo_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(StickyPartieDebugInfo entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * The four collect calls form one sequence. The first opens the record with PUT_FLAG_FIRST,
     * the middle two pass flags 0, and the last passes entity.id with PUT_FLAG_COMPLETE, so their
     * order matters.
     */
    @SuppressWarnings("unchecked")
    @Override
    public long put(StickyPartieDebugInfo entity) {
        // A ToOne whose target still needs storing is put first, so the target's id exists before
        // this row stores the key. The target cursor is closed in finally even if that put throws.
        ToOne<StickyPartie> stickyPartie = entity.stickyPartie;
        if (stickyPartie != null && stickyPartie.internalRequiresPutTarget()) {
            Cursor targetCursor = getRelationTargetCursor(StickyPartie.class);
            try {
                stickyPartie.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        ToOne<ResultatStepJeu> resultatStepJeu = entity.resultatStepJeu;
        if (resultatStepJeu != null && resultatStepJeu.internalRequiresPutTarget()) {
            Cursor targetCursor = getRelationTargetCursor(ResultatStepJeu.class);
            try {
                resultatStepJeu.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        ToOne<CloudInteraction> lastInteraction = entity.lastInteraction;
        if (lastInteraction != null && lastInteraction.internalRequiresPutTarget()) {
            Cursor targetCursor = getRelationTargetCursor(CloudInteraction.class);
            try {
                lastInteraction.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }

        // A null string gets property id 0, so the collect call skips it instead of writing a
        // value.
        String infosJoueurs = entity.infosJoueurs;
        int __id2 = infosJoueurs != null ? __ID_infosJoueurs : 0;
        String infosObstacle = entity.infosObstacle;
        int __id3 = infosObstacle != null ? __ID_infosObstacle : 0;
        String infosCadeaux = entity.infosCadeaux;
        int __id4 = infosCadeaux != null ? __ID_infosCadeaux : 0;
        String stepJeuCourant = entity.stepJeuCourant;
        int __id11 = stepJeuCourant != null ? __ID_stepJeuCourant : 0;

        collect400000(cursor, 0, PUT_FLAG_FIRST, __id2, infosJoueurs, __id3, infosObstacle, __id4, infosCadeaux, __id11, stepJeuCourant);

        String infosJSON = entity.infosJSON;
        int __id8 = infosJSON != null ? __ID_infosJSON : 0;
        String crashId = entity.crashId;
        int __id9 = crashId != null ? __ID_crashId : 0;
        List<JSONObject> listeIdCloudInteractionsJouees = entity.listeIdCloudInteractionsJouees;
        int __id12 = listeIdCloudInteractionsJouees != null ? __ID_listeIdCloudInteractionsJouees : 0;
        List<JSONObject> infosCICreesEtIncoherentes = entity.infosCICreesEtIncoherentes;
        int __id13 = infosCICreesEtIncoherentes != null ? __ID_infosCICreesEtIncoherentes : 0;

        // The list fields go through their converters only when non-null. A null list passes id 0
        // and a null value, so nothing is stored for it.
        collect400000(cursor, 0, 0, __id8, infosJSON, __id9, crashId, __id12, __id12 != 0 ? listeIdCloudInteractionsJoueesConverter.convertToDatabaseValue(listeIdCloudInteractionsJouees) : null, __id13, __id13 != 0 ? infosCICreesEtIncoherentesConverter.convertToDatabaseValue(infosCICreesEtIncoherentes) : null);

        List<JSONObject> gestureEvents = entity.gestureEvents;
        int __id15 = gestureEvents != null ? __ID_gestureEvents : 0;
        List<JSONObject> infosServicePublicationCI = entity.infosServicePublicationCI;
        int __id17 = infosServicePublicationCI != null ? __ID_infosServicePublicationCI : 0;
        String deviceToken = entity.deviceToken;
        int __id14 = deviceToken != null ? __ID_deviceToken : 0;

        // The slots here are three strings, an unused byte-array pair (0, null), three longs,
        // three ints, a float and a double, with the float and double zeroed. stickyPartieId comes
        // from the plain field, while resultatStepJeuId takes the ToOne's target id, which the
        // relation put above may have just filled in.
        collect313311(cursor, 0, 0, __id15, __id15 != 0 ? gestureEventsConverter.convertToDatabaseValue(gestureEvents) : null, __id17, __id17 != 0 ? infosServicePublicationCIConverter.convertToDatabaseValue(infosServicePublicationCI) : null, __id14, deviceToken, 0, null, __ID_idJoueurActif, entity.idJoueurActif, __ID_stickyPartieId, entity.stickyPartieId, __ID_resultatStepJeuId, entity.resultatStepJeu.getTargetId(), __ID_tourActuel, entity.tourActuel, __ID_nbDeTours, entity.nbDeTours, __ID_nbDeLignes, entity.nbDeLignes, 0, 0.0F, 0, 0.0);

        // The closing call passes entity.id as the key: 0 gets a fresh id, and an existing id
        // overwrites that row. lastInteraction's target id and indexJoueurActif, an int widened
        // here, use the first two long slots.
        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE, 0, null, 0, null, 0, null, 0, null, __ID_lastInteractionId, entity.lastInteraction.getTargetId(), __ID_indexJoueurActif, entity.indexJoueurActif, 0 , 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // Writing the id back means a later put of the same object updates its row rather than
        // inserting another.
        entity.id = __assignedId;

        attachEntity(entity);
        return __assignedId;
    }

    /**
     * Records the cursor's store on the entity, so that the entity holds a reference back to the
     * store it was put into.
     */
    private void attachEntity(StickyPartieDebugInfo entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}
