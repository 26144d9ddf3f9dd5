/*
 * Writes CloudInteraction objects into the ObjectBox store property by property. put reads each
 * value from the entity, converts enums and JSON text through the entity's nested converters and
 * sends everything in three native collect calls. The first call opens the record
 * (PUT_FLAG_FIRST), and the last completes it (PUT_FLAG_COMPLETE) and returns the id, which is
 * then written back to the entity. Factory creates a cursor for a given transaction and native
 * cursor handle.
 */
package com.alvabex.fantasyracing.cloudcode.localdata;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor implementation for "CloudInteraction".
 */
public final class CloudInteractionCursor extends Cursor<CloudInteraction> {
    /**
     * Reads the entity's id so that put and the store can tell a new row from an update.
     */
    private final static CloudInteraction_.CloudInteractionIdGetter ID_GETTER = CloudInteraction_.__ID_GETTER;

    /**
     * Property ids are looked up once from the CloudInteraction_ metadata and reused by every put.
     */
    private final static int __ID_objectId = CloudInteraction_.objectId.id;
    private final static int __ID_stickyPartieOnlineId = CloudInteraction_.stickyPartieOnlineId.id;
    private final static int __ID_idJoueur = CloudInteraction_.idJoueur.id;
    private final static int __ID_timestampServeur = CloudInteraction_.timestampServeur.id;
    private final static int __ID_timestamp = CloudInteraction_.timestamp.id;
    private final static int __ID_typeInteraction = CloudInteraction_.typeInteraction.id;
    private final static int __ID_origineInteraction = CloudInteraction_.origineInteraction.id;
    private final static int __ID_aEtePostee = CloudInteraction_.aEtePostee.id;
    private final static int __ID_aEteJouee = CloudInteraction_.aEteJouee.id;
    private final static int __ID_postDebute = CloudInteraction_.postDebute.id;
    private final static int __ID_interactionDeSynchronisation = CloudInteraction_.interactionDeSynchronisation.id;
    private final static int __ID_nomInteraction = CloudInteraction_.nomInteraction.id;
    private final static int __ID_jsonDonneesAssociees = CloudInteraction_.jsonDonneesAssociees.id;
    private final static int __ID_estUneInteractionAutomatique = CloudInteraction_.estUneInteractionAutomatique.id;
    private final static int __ID_idLocalSurSmartphone = CloudInteraction_.idLocalSurSmartphone.id;
    private final static int __ID_index = CloudInteraction_.index.id;
    private final static int __ID_versionCode = CloudInteraction_.versionCode.id;

    /**
     * Each cursor holds its own converter instances, the same classes the entity declares for its
     * fields.
     */
    private final CloudInteraction.TypeCloudInteractionConverter typeInteractionConverter = new CloudInteraction.TypeCloudInteractionConverter();
    private final CloudInteraction.OrigineCloudInteractionConverter origineInteractionConverter = new CloudInteraction.OrigineCloudInteractionConverter();
    private final CloudInteraction.JsonStringConverter jsonDonneesAssocieesConverter = new CloudInteraction.JsonStringConverter();

    public CloudInteractionCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, CloudInteraction_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(CloudInteraction entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @noinspection unchecked,UnusedAssignment,ConstantConditions
     */
    @Override
    public long put(CloudInteraction entity) {
        String objectId = entity.getObjectId();
        // A property id of 0 makes the collect call skip the slot, so a null string is left absent
        // instead of being written.
        int __id4 = objectId != null ? __ID_objectId : 0;
        String stickyPartieOnlineId = entity.getStickyPartieOnlineId();
        int __id5 = stickyPartieOnlineId != null ? __ID_stickyPartieOnlineId : 0;
        String idJoueur = entity.getIdJoueur();
        int __id6 = idJoueur != null ? __ID_idJoueur : 0;
        String nomInteraction = entity.getNomInteraction();
        int __id10 = nomInteraction != null ? __ID_nomInteraction : 0;

        // The first call starts the record with the four string properties.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id4, objectId, __id5, stickyPartieOnlineId, __id6, idJoueur, __id10, nomInteraction);

        JsonString jsonDonneesAssociees = entity.getJsonDonneesAssociees();
        int __id11 = jsonDonneesAssociees != null ? __ID_jsonDonneesAssociees : 0;

        CloudInteraction.TypeCloudInteraction typeInteraction = entity.getTypeInteraction();
        int __id7 = typeInteraction != null ? __ID_typeInteraction : 0;
        CloudInteraction.OrigineCloudInteraction origineInteraction = entity.getOrigineInteraction();
        int __id8 = origineInteraction != null ? __ID_origineInteraction : 0;
        Boolean aEtePostee = entity.aEtePostee;
        int __id9 = aEtePostee != null ? __ID_aEtePostee : 0;

        // The middle call fills typed slots in order: the JSON text in the first string slot,
        // three longs, then three ints for type, origin and aEtePostee. Unused slots carry id 0.
        collect313311(cursor, 0, 0,
                __id11, __id11 != 0 ? jsonDonneesAssocieesConverter.convertToDatabaseValue(jsonDonneesAssociees) : null, 0, null, 0, null, 0, null,
                __ID_timestampServeur, entity.getTimestampServeur(), __ID_timestamp, entity.getTimestamp(), __ID_idLocalSurSmartphone, entity.getIdLocalSurSmartphone(),
                __id7, __id7 != 0 ? typeInteractionConverter.convertToDatabaseValue(typeInteraction) : 0, __id8, __id8 != 0 ? origineInteractionConverter.convertToDatabaseValue(origineInteraction) : 0,
                __id9, __id9 != 0 && aEtePostee ? 1 : 0, 0, 0, 0, 0);


        // The Boolean fields are read directly so null is kept apart from false; a null flag gets
        // id 0 and is not stored, so it loads back as null.
        Boolean aEteJouee = entity.aEteJouee;
        int __id12 = aEteJouee != null ? __ID_aEteJouee : 0;
        Boolean postDebute = entity.postDebute;
        int __id13 = postDebute != null ? __ID_postDebute : 0;
        Boolean interactionDeSynchronisation = entity.interactionDeSynchronisation;
        int __id14 = interactionDeSynchronisation != null ? __ID_interactionDeSynchronisation : 0;

        // With an entity id of 0 the store assigns a new id; otherwise it overwrites the row with
        // that id. This call adds index, versionCode and the remaining flags, each Boolean as 1 or
        // 0.
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                0, null, 0, null, 0, null, 0, null,
                __ID_index, entity.getIndex(), __ID_versionCode, entity.getVersionCode(),
                __id12, __id12 != 0 && aEteJouee ? 1 : 0,
                __id13, __id13 != 0 && postDebute ? 1 : 0,
                __id14, __id14 != 0 && interactionDeSynchronisation ? 1 : 0,
                __ID_estUneInteractionAutomatique, entity.getEstUneInteractionAutomatique() ? 1 : 0, 0, 0, 0, 0);

        // Writing the id back makes the next put of the same object update this row rather than
        // add a new one.
        entity.id = __assignedId;
        return __assignedId;
    }

    /**
     * Lets the store open a CloudInteractionCursor for each transaction that needs one.
     */
    static final class Factory implements CursorFactory<CloudInteraction> {
        @Override
        public Cursor<CloudInteraction> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new CloudInteractionCursor(tx, cursor, boxStore);
        }
    }
}
