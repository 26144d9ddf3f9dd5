/*
 * Describes the stored layout of PhaseActionUtilitaire to ObjectBox. It gives the table name and
 * entity id, the cursor factory, and one Property descriptor per column. It also gives two to-one
 * relations, to StickyPartie and to Joueur, each keyed by a long id column. The EntityInfo methods
 * return these static constants, so each caller shares the same descriptor objects. List-valued
 * fields are declared as String columns that carry a converter, so the lists are stored through
 * ListLongConverter or ListListSPointConverter.
 */
package com.alvabex.fantasyracing.moteurdejeu.utils;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur_;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.convertes.ListListSPointConverter;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.convertes.ListLongConverter;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie_;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

import java.util.List;

public final class PhaseActionUtilitaire_ implements EntityInfo<PhaseActionUtilitaire> {

    public final static String __DB_NAME = "PhaseActionUtilitaire";
    public final static int __ENTITY_ID = 15;
    public final static String __ENTITY_NAME = "PhaseActionUtilitaire";
    public final static Class<PhaseActionUtilitaire> __ENTITY_CLASS = PhaseActionUtilitaire.class;
    /**
     * Each call to createCursor on this factory builds a PhaseActionUtilitaireCursor, which
     * performs the reads and writes for this entity.
     */
    public final static CursorFactory<PhaseActionUtilitaire> __CURSOR_FACTORY = new PhaseActionUtilitaireCursor.Factory();
    @Internal
    final static PhaseActionUtilitaireIdGetter __ID_GETTER = new PhaseActionUtilitaireIdGetter();
    /**
     * Java runs static initializers in textual order, so this instance must be created before the
     * Property fields below that take __INSTANCE as their first argument; placed after them, those
     * properties would receive null.
     */
    public final static PhaseActionUtilitaire_ __INSTANCE = new PhaseActionUtilitaire_();

    /**
     * The two numbers are the position in __ALL_PROPERTIES (0) and the schema property id (1); the
     * true flag marks this column as the entity's id.
     */
    public final static Property<PhaseActionUtilitaire> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    /**
     * Holds the database id of the StickyPartie target; the stickyPartie relation below uses this
     * column as its key.
     */
    public final static Property<PhaseActionUtilitaire> stickyPartieId = new Property<>(__INSTANCE, 1, 2, long.class, "stickyPartieId");
    /**
     * Declared as String with a ListLongConverter, so the List field is stored as that converter's
     * string form rather than as a native list column.
     */
    public final static Property<PhaseActionUtilitaire> listeIdsObjetsActifs = new Property<>(__INSTANCE, 2, 3, String.class, "listeIdsObjetsActifs", false, "listeIdsObjetsActifs", ListLongConverter.class, List.class);
    /**
     * Position and schema id need not match: this property sits at position 3 but has schema id
     * 16, and the next one sits at position 4 with id 15. The schema id is what identifies the
     * column in the store, so it must stay unchanged when fields are reordered.
     */
    public final static Property<PhaseActionUtilitaire> listeCasesSelectionnablesParObjet = new Property<>(__INSTANCE, 3, 16, String.class, "listeCasesSelectionnablesParObjet", false, "listeCasesSelectionnablesParObjet", ListListSPointConverter.class, List.class);
    public final static Property<PhaseActionUtilitaire> listeIdsDetenteursObjetsActifs = new Property<>(__INSTANCE, 4, 15, String.class, "listeIdsDetenteursObjetsActifs", false, "listeIdsDetenteursObjetsActifs", ListLongConverter.class, List.class);
    public final static Property<PhaseActionUtilitaire> aUtiliseUnObjet = new Property<>(__INSTANCE, 5, 4, boolean.class, "aUtiliseUnObjet");
    public final static Property<PhaseActionUtilitaire> listeIdCasesAtteignablesParDeplacement = new Property<>(__INSTANCE, 6, 5, String.class, "listeIdCasesAtteignablesParDeplacement", false, "listeIdCasesAtteignablesParDeplacement", ListLongConverter.class, List.class);
    public final static Property<PhaseActionUtilitaire> aEffectueUnDeplacement = new Property<>(__INSTANCE, 7, 6, boolean.class, "aEffectueUnDeplacement");
    public final static Property<PhaseActionUtilitaire> deplacementEstPossible = new Property<>(__INSTANCE, 8, 13, boolean.class, "deplacementEstPossible");
    public final static Property<PhaseActionUtilitaire> deplacementParPiecesEstPossible = new Property<>(__INSTANCE, 9, 14, boolean.class, "deplacementParPiecesEstPossible");
    public final static Property<PhaseActionUtilitaire> listeIdCasesAtteignablesParPiece = new Property<>(__INSTANCE, 10, 7, String.class, "listeIdCasesAtteignablesParPiece", false, "listeIdCasesAtteignablesParPiece", ListLongConverter.class, List.class);
    public final static Property<PhaseActionUtilitaire> nombresPieces = new Property<>(__INSTANCE, 11, 8, int.class, "nombresPieces");
    public final static Property<PhaseActionUtilitaire> aUtilisePieces = new Property<>(__INSTANCE, 12, 9, boolean.class, "aUtilisePieces");
    public final static Property<PhaseActionUtilitaire> aPassePhaseAction = new Property<>(__INSTANCE, 13, 10, boolean.class, "aPassePhaseAction");
    public final static Property<PhaseActionUtilitaire> nbLignes = new Property<>(__INSTANCE, 14, 11, int.class, "nbLignes");
    /**
     * Unlike stickyPartieId, this one passes true as the sixth argument. In this constructor form
     * that flag marks the property as virtual, which ties it to the joueurActif relation rather
     * than to a plain field.
     */
    public final static Property<PhaseActionUtilitaire> joueurActifId = new Property<>(__INSTANCE, 15, 12, long.class, "joueurActifId", true);

    /**
     * The array order must follow the position numbers 0 to 15 given to each Property. It is
     * declared after all sixteen fields so none of them is still null when the array is built.
     */
    @SuppressWarnings("unchecked")
    public final static Property<PhaseActionUtilitaire>[] __ALL_PROPERTIES = new Property[]{
            id,
            stickyPartieId,
            listeIdsObjetsActifs,
            listeCasesSelectionnablesParObjet,
            listeIdsDetenteursObjetsActifs,
            aUtiliseUnObjet,
            listeIdCasesAtteignablesParDeplacement,
            aEffectueUnDeplacement,
            deplacementEstPossible,
            deplacementParPiecesEstPossible,
            listeIdCasesAtteignablesParPiece,
            nombresPieces,
            aUtilisePieces,
            aPassePhaseAction,
            nbLignes,
            joueurActifId
    };

    public final static Property<PhaseActionUtilitaire> __ID_PROPERTY = id;

    /**
     * Links this entity to StickyPartie through the stickyPartieId column. The anonymous getter
     * hands ObjectBox the entity's ToOne field so the relation can be read and set.
     */
    public static final RelationInfo<PhaseActionUtilitaire, StickyPartie> stickyPartie = new RelationInfo<>(__INSTANCE,
            StickyPartie_.__INSTANCE,
            PhaseActionUtilitaire_.stickyPartieId,
            new ToOneGetter<PhaseActionUtilitaire>() {
                @Override
                public ToOne<StickyPartie> getToOne(PhaseActionUtilitaire entity) {
                    return entity.stickyPartie;
                }
            });

    /**
     * Same pattern for the active player: Joueur_ describes the target, and joueurActifId carries
     * its id.
     */
    public static final RelationInfo<PhaseActionUtilitaire, Joueur> joueurActif = new RelationInfo<>(__INSTANCE,
            Joueur_.__INSTANCE,
            PhaseActionUtilitaire_.joueurActifId,
            new ToOneGetter<PhaseActionUtilitaire>() {
                @Override
                public ToOne<Joueur> getToOne(PhaseActionUtilitaire entity) {
                    return entity.joueurActif;
                }
            });

    /**
     * These overrides only return the static constants above, so the answers never vary between
     * calls.
     */
    @Override
    public Class<PhaseActionUtilitaire> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Property<PhaseActionUtilitaire>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<PhaseActionUtilitaire> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<PhaseActionUtilitaire> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<PhaseActionUtilitaire> getCursorFactory() {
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

    /**
     * Reads the id field directly, so the field only needs package access from this package.
     */
    @Internal
    static final class PhaseActionUtilitaireIdGetter implements IdGetter<PhaseActionUtilitaire> {
        @Override
        public long getId(PhaseActionUtilitaire object) {
            return object.id;
        }
    }
}
