/*
 * Stores PhaseActionUtilitaire objects through an ObjectBox cursor. The entity has two to-one
 * relations, to StickyPartie and Joueur, five list fields turned into database values by
 * converters, and several numbers and flags. put first saves any relation targets that still need
 * storing. It then writes the record in three native calls that together form one put: the first
 * opens it, the second adds more values, and the third finishes it with the object's id. The third
 * call returns the assigned id, which is written back before the store is attached to the object.
 */
package com.alvabex.fantasyracing.moteurdejeu.utils;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.convertes.ListListSPointConverter;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.convertes.ListLongConverter;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

import java.util.List;

public final class PhaseActionUtilitaireCursor extends Cursor<PhaseActionUtilitaire> {
    private static final PhaseActionUtilitaire_.PhaseActionUtilitaireIdGetter ID_GETTER = PhaseActionUtilitaire_.__ID_GETTER;


    /**
     * Each property id is read once from the meta-class and passed next to its value in the put
     * calls.
     */
    private final static int __ID_stickyPartieId = PhaseActionUtilitaire_.stickyPartieId.id;
    private final static int __ID_listeIdsObjetsActifs = PhaseActionUtilitaire_.listeIdsObjetsActifs.id;
    private final static int __ID_listeCasesSelectionnablesParObjet = PhaseActionUtilitaire_.listeCasesSelectionnablesParObjet.id;
    private final static int __ID_listeIdsDetenteursObjetsActifs = PhaseActionUtilitaire_.listeIdsDetenteursObjetsActifs.id;
    private final static int __ID_aUtiliseUnObjet = PhaseActionUtilitaire_.aUtiliseUnObjet.id;
    private final static int __ID_listeIdCasesAtteignablesParDeplacement = PhaseActionUtilitaire_.listeIdCasesAtteignablesParDeplacement.id;
    private final static int __ID_aEffectueUnDeplacement = PhaseActionUtilitaire_.aEffectueUnDeplacement.id;
    private final static int __ID_deplacementEstPossible = PhaseActionUtilitaire_.deplacementEstPossible.id;
    private final static int __ID_deplacementParPiecesEstPossible = PhaseActionUtilitaire_.deplacementParPiecesEstPossible.id;
    private final static int __ID_listeIdCasesAtteignablesParPiece = PhaseActionUtilitaire_.listeIdCasesAtteignablesParPiece.id;
    private final static int __ID_nombresPieces = PhaseActionUtilitaire_.nombresPieces.id;
    private final static int __ID_aUtilisePieces = PhaseActionUtilitaire_.aUtilisePieces.id;
    private final static int __ID_aPassePhaseAction = PhaseActionUtilitaire_.aPassePhaseAction.id;
    private final static int __ID_nbLignes = PhaseActionUtilitaire_.nbLignes.id;
    private final static int __ID_joueurActifId = PhaseActionUtilitaire_.joueurActifId.id;
    /**
     * Each list field has its own converter instance, held for the cursor's lifetime and reused by
     * every put.
     */
    private final ListLongConverter listeIdsObjetsActifsConverter = new ListLongConverter();
    private final ListListSPointConverter listeCasesSelectionnablesParObjetConverter = new ListListSPointConverter();
    private final ListLongConverter listeIdsDetenteursObjetsActifsConverter = new ListLongConverter();
    private final ListLongConverter listeIdCasesAtteignablesParDeplacementConverter = new ListLongConverter();
    private final ListLongConverter listeIdCasesAtteignablesParPieceConverter = new ListLongConverter();

    public PhaseActionUtilitaireCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
        super(tx, cursorHandle, PhaseActionUtilitaire_.__INSTANCE, boxStoreForEntities);
    }

    @Override
    public long getId(PhaseActionUtilitaire entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(PhaseActionUtilitaire entity) {
        ToOne<StickyPartie> stickyPartie = entity.stickyPartie;
        // Stores a new StickyPartie target first, in the same transaction, through a cursor that
        // is closed in finally even if that put fails.
        if (stickyPartie != null && stickyPartie.internalRequiresPutTarget()) {
            Cursor<StickyPartie> targetCursor = getRelationTargetCursor(StickyPartie.class);
            try {
                stickyPartie.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        ToOne<Joueur> joueurActif = entity.joueurActif;
        // The same is done for joueurActif, so its target id is set before getTargetId is read
        // further down.
        if (joueurActif != null && joueurActif.internalRequiresPutTarget()) {
            Cursor<Joueur> targetCursor = getRelationTargetCursor(Joueur.class);
            try {
                joueurActif.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }



        List<Long> listeIdsObjetsActifs = entity.listeIdsObjetsActifs;
        // A null list gets property id 0 and no converted value, which leaves it out of the
        // record; the first call below carries these four lists with key 0.
        int __id2 = listeIdsObjetsActifs != null ? __ID_listeIdsObjetsActifs : 0;
        List<List<SPoint>> listeCasesSelectionnablesParObjet = entity.listeCasesSelectionnablesParObjet;
        int __id3 = listeCasesSelectionnablesParObjet != null ? __ID_listeCasesSelectionnablesParObjet : 0;
        List<Long> listeIdsDetenteursObjetsActifs = entity.listeIdsDetenteursObjetsActifs;
        int __id4 = listeIdsDetenteursObjetsActifs != null ? __ID_listeIdsDetenteursObjetsActifs : 0;
        List<Long> listeIdCasesAtteignablesParDeplacement = entity.listeIdCasesAtteignablesParDeplacement;
        int __id5 = listeIdCasesAtteignablesParDeplacement != null ? __ID_listeIdCasesAtteignablesParDeplacement : 0;
        // Multi-part put: flags 1 = first call, 0 = intermediate, 2 = complete
        collect400000(cursor, 0L, 1,
                __id2, __id2 != 0 ? listeIdsObjetsActifsConverter.convertToDatabaseValue(listeIdsObjetsActifs) : null,
                __id3, __id3 != 0 ? listeCasesSelectionnablesParObjetConverter.convertToDatabaseValue(listeCasesSelectionnablesParObjet) : null,
                __id4, __id4 != 0 ? listeIdsDetenteursObjetsActifsConverter.convertToDatabaseValue(listeIdsDetenteursObjetsActifs) : null,
                __id5, __id5 != 0 ? listeIdCasesAtteignablesParDeplacementConverter.convertToDatabaseValue(listeIdCasesAtteignablesParDeplacement) : null);
        // __id5 is reused for the fifth list, listeIdCasesAtteignablesParPiece, now that the first
        // call has consumed the first four; it goes in the first slot of the next call.
        __id5 = entity.listeIdCasesAtteignablesParPiece != null ? __ID_listeIdCasesAtteignablesParPiece : 0;
        // Intermediate call (flag 0), still with key 0. It adds the fifth list, stickyPartieId
        // taken from the field, the joueurActif target id, nombresPieces, nbLignes and two flags
        // as 1 or 0. Unused slots carry id 0.
        collect313311(cursor, 0L, 0,
                __id5, __id5 != 0 ? listeIdCasesAtteignablesParPieceConverter.convertToDatabaseValue(entity.listeIdCasesAtteignablesParPiece) : null,
                0, null, 0, null, 0, null,
                __ID_stickyPartieId, entity.stickyPartieId,
                __ID_joueurActifId, entity.joueurActif.getTargetId(),
                __ID_nombresPieces, entity.nombresPieces, __ID_nbLignes, entity.nbLignes,
                __ID_aUtiliseUnObjet, entity.aUtiliseUnObjet ? 1 : 0,
                __ID_aEffectueUnDeplacement, entity.aEffectueUnDeplacement ? 1 : 0,
                0, 0.0F, 0, 0.0);
        // Completing call (flag 2) with the object's own id: 0 asks for a new id, and any other
        // value updates that record. It adds the last four flags as 1 or 0 and returns the id, so
        // a first put of an object with id 0 yields a fresh id.
        long __assignedId = collect004000(cursor, entity.id, 2,
                __ID_deplacementEstPossible, entity.deplacementEstPossible ? 1 : 0,
                __ID_deplacementParPiecesEstPossible, entity.deplacementParPiecesEstPossible ? 1 : 0,
                __ID_aUtilisePieces, entity.aUtilisePieces ? 1 : 0,
                __ID_aPassePhaseAction, entity.aPassePhaseAction ? 1 : 0);
        entity.id = __assignedId;
        // Gives the object the store reference that its ToOne relations need afterwards.
        attachEntity(entity);
        return __assignedId;
    }

    private void attachEntity(PhaseActionUtilitaire entity) {
        entity.__boxStore = boxStoreForEntities;
    }

    static final class Factory implements CursorFactory<PhaseActionUtilitaire> {
        @Override
        public Cursor<PhaseActionUtilitaire> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            // ObjectBox calls this through the meta-class's factory field to build a cursor for
            // the given transaction.
            return new PhaseActionUtilitaireCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
