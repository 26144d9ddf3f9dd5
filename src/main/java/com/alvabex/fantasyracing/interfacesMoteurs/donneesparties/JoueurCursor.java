/*
 * Saves a Joueur entity into an ObjectBox store by sending its properties to the native cursor in
 * a series of collect calls. put first stores any pending StickyPartie relation target. The first
 * call is flagged PUT_FLAG_FIRST, the middle ones pass flag 0, and the last passes the entity id
 * with PUT_FLAG_COMPLETE and returns the stored id. That id is then written back to the entity,
 * the box store is attached, and the two to-many lists are applied. Property ids are cached once
 * in static ints, while converters are per-cursor instances that turn enums, points and lists into
 * storable values.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties;

import com.alvabex.fantasyracing.interfacesMoteurs.des.BonusMalusObtentionCadeau;
import com.alvabex.fantasyracing.interfacesMoteurs.des.BonusMalusObtentionCadeauConverter;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.convertes.ListIntConverter;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.convertes.ListLongConverter;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

import java.util.List;

/**
 * Cursor ObjectBox de l'entité Joueur.
 */
public final class JoueurCursor extends Cursor<Joueur> {

    /**
     * Lets ObjectBox build a JoueurCursor for a given transaction from the native cursor handle
     * and the store that entities will be attached to.
     */
    static final class Factory implements CursorFactory<Joueur> {
        @Override
        public Cursor<Joueur> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new JoueurCursor(tx, cursor, boxStoreForEntities);
        }
    }

    /**
     * Shared accessor for the entity id, used by getId so the base Cursor can read a Joueur's id.
     */
    private static final Joueur_.JoueurIdGetter ID_GETTER = Joueur_.__ID_GETTER;

    /**
     * Property ids taken from the Joueur_ metadata. In the collect calls, passing one of these
     * marks a slot as carrying that property, while passing 0 leaves the slot empty. put relies on
     * this to skip null reference fields.
     */
    private final static int __ID_onlineId = Joueur_.onlineId.id;
    private final static int __ID_stickyPartieId = Joueur_.stickyPartieId.id;
    private final static int __ID_nom = Joueur_.nom.id;
    private final static int __ID_sexe = Joueur_.sexe.id;
    private final static int __ID_etatDsLeTour = Joueur_.etatDsLeTour.id;
    private final static int __ID_nombreTours = Joueur_.nombreTours.id;
    private final static int __ID_nbVictoiresEnCombat = Joueur_.nbVictoiresEnCombat.id;
    private final static int __ID_nbChutesTrous = Joueur_.nbChutesTrous.id;
    private final static int __ID_bonusMalusObtentionCadeau = Joueur_.bonusMalusObtentionCadeau.id;
    private final static int __ID_positionSurPlateau = Joueur_.positionSurPlateau.id;
    private final static int __ID_timestampCreation = Joueur_.timestampCreation.id;
    private final static int __ID_idPersonnage = Joueur_.idPersonnage.id;
    private final static int __ID_dernierDeplacement = Joueur_.dernierDeplacement.id;
    private final static int __ID_aDejaJoue = Joueur_.aDejaJoue.id;
    private final static int __ID_positionPremierTourDeJeu = Joueur_.positionPremierTourDeJeu.id;
    private final static int __ID_equipe = Joueur_.equipe.id;
    private final static int __ID_nbGrosChocsInfliges = Joueur_.nbGrosChocsInfliges.id;
    private final static int __ID_nbPetitsChocsInfliges = Joueur_.nbPetitsChocsInfliges.id;
    private final static int __ID_nbReculsEclairInfliges = Joueur_.nbReculsEclairInfliges.id;
    private final static int __ID_nbPestiferations = Joueur_.nbPestiferations.id;
    private final static int __ID_nbVolsRates = Joueur_.nbVolsRates.id;
    private final static int __ID_nbImpactsEtoilesDeLancer = Joueur_.nbImpactsEtoilesDeLancer.id;
    private final static int __ID_nbMorsuresInfligees = Joueur_.nbMorsuresInfligees.id;
    private final static int __ID_nbEmpoisonnementsInfliges = Joueur_.nbEmpoisonnementsInfliges.id;
    private final static int __ID_nbEncrottagesInfliges = Joueur_.nbEncrottagesInfliges.id;
    private final static int __ID_empoisonnement = Joueur_.empoisonnement.id;
    private final static int __ID_nbMorsuresEnCours = Joueur_.nbMorsuresEnCours.id;
    private final static int __ID_aPestifere = Joueur_.aPestifere.id;
    private final static int __ID_aUtiliseAimeLesCadeaux = Joueur_.aUtiliseAimeLesCadeaux.id;
    private final static int __ID_aimeLesCadeauxTraite = Joueur_.aimeLesCadeauxTraite.id;
    private final static int __ID_bonusFinDePartie = Joueur_.bonusFinDePartie.id;
    private final static int __ID_niveauCaliceDeSang = Joueur_.niveauCaliceDeSang.id;
    private final static int __ID_deblocageNiveauxCaliceDeSang = Joueur_.deblocageNiveauxCaliceDeSang.id;
    private final static int __ID_versionMoteur = Joueur_.versionMoteur.id;
    private final static int __ID_listeReglesSpesBonus = Joueur_.listeReglesSpesBonus.id;
    private final static int __ID_listeParchemins = Joueur_.listeParchemins.id;
    private final static int __ID_idsCaseObstaclesSubies = Joueur_.idsCaseObstaclesSubies.id;

    /**
     * One converter per nullable non-primitive property. Enum and SPoint converters yield Integer
     * values that are unboxed into the int slots, and the list converters' results go into the
     * string slots of the collect calls. A converter is only called when the field is non-null.
     */
    private final Joueur.SexeConverter sexeConverter = new Joueur.SexeConverter();
    private final Joueur.EtatDsLeTourConverter etatDsLeTourConverter = new Joueur.EtatDsLeTourConverter();
    private final  BonusMalusObtentionCadeauConverter bonusMalusObtentionCadeauConverter = new BonusMalusObtentionCadeauConverter();
    private final SPoint.SPointConverter positionSurPlateauConverter = new SPoint.SPointConverter();
    private final TypesDeplacementConverter dernierDeplacementConverter = new TypesDeplacementConverter();
    private final ListLongConverter deblocageNiveauxCaliceDeSangConverter = new ListLongConverter();
    private final ListIntConverter listeReglesSpesBonusConverter = new ListIntConverter();
    private final ListIntConverter listeParcheminsConverter = new ListIntConverter();
    private final ListLongConverter idsCaseObstaclesSubiesConverter = new ListLongConverter();

    /**
     * Joueur_.__INSTANCE supplies the entity metadata the base Cursor needs for this type.
     */
    public JoueurCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
        super(tx, cursor, Joueur_.__INSTANCE, boxStoreForEntities);
    }

    @Override
    public long getId(Joueur entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Save the entity.
     *
     * If the entity hasn't an ID, then an new ID is assigned.
     */
    @Override
    public long put(Joueur entity) {

        // The relation target must be stored before the Joueur itself, so that the stickyPartieId
        // value read further down can refer to a target that already exists in the store.
        ToOne<StickyPartie> stickyPartie = entity.stickyPartie;
        if (stickyPartie != null && stickyPartie.internalRequiresPutTarget()) {
            // The target cursor belongs to the same transaction, and the finally block closes it
            // even if storing the target throws.
            Cursor targetCursor = getRelationTargetCursor(StickyPartie.class);
            try {
                stickyPartie.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }

        String onlineId = entity.onlineId;
        // Each nullable field gets a slot id of 0 when it is null, so the native side treats it as
        // absent. The same id then guards the converter call in the ternary, keeping null out of
        // the converter. For example, if nom is null, __id6 is 0 and the pair (0, null) is sent.
        int __id1 = onlineId != null ? __ID_onlineId:0;
        String nom = entity.nom;
        int __id6 = nom != null ? __ID_nom:0;
        List<Long> deblocageNiveauxCaliceDeSang = entity.deblocageNiveauxCaliceDeSang;
        int __id16 = deblocageNiveauxCaliceDeSang != null ? __ID_deblocageNiveauxCaliceDeSang:0;
        List<Integer> listeReglesSpesBonus = entity.listeReglesSpesBonus;
        int __id17 = listeReglesSpesBonus != null ? __ID_listeReglesSpesBonus:0;
        // Premier lot de propriétés ; l'identifiant n'est attribué qu'au dernier appel (PUT_FLAG_COMPLETE).
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                    __id1, onlineId, __id6, nom, __id16, __id16 != 0 ? deblocageNiveauxCaliceDeSangConverter.convertToDatabaseValue(deblocageNiveauxCaliceDeSang) : null,
                    __id17, __id17 != 0 ? listeReglesSpesBonusConverter.convertToDatabaseValue(listeReglesSpesBonus) : null);

        // Middle batch: key 0 and flags 0 mean the put is still in progress. Slots this entity
        // does not use are padded with 0 ids and null or 0 values.
        List<Integer> listeParchemins = entity.listeParchemins;
        int __id22 = listeParchemins != null ? __ID_listeParchemins:0;
        List<Long> idsCaseObstaclesSubies = entity.idsCaseObstaclesSubies;
        int __id23 = idsCaseObstaclesSubies != null ? __ID_idsCaseObstaclesSubies:0;
        Joueur.Sexe sexe = entity.sexe;
        int __id3 = sexe != null ? __ID_sexe:0;
        Joueur.EtatDsLeTour etatDsLeTour = entity.etatDsLeTour;
        int __id4 = etatDsLeTour != null ? __ID_etatDsLeTour:0;
        // Mixes the remaining two lists with the creation timestamp, the relation id and the first
        // counters. sexe and etatDsLeTour are stored as ints through their converters, or as an
        // empty slot (id 0, value 0) when null.
        collect313311(this.cursor, 0, 0,
                __id22, __id22 != 0 ? listeParcheminsConverter.convertToDatabaseValue(listeParchemins) : null,
                __id23, __id23 != 0 ? idsCaseObstaclesSubiesConverter.convertToDatabaseValue(idsCaseObstaclesSubies) : null,
                0, null, 0, null,
                __ID_timestampCreation, entity.timestampCreation,
                __ID_stickyPartieId, entity.stickyPartieId,
                __id3, __id3 != 0 ? sexeConverter.convertToDatabaseValue(sexe).intValue() : 0,
                __id4, __id4 != 0 ? etatDsLeTourConverter.convertToDatabaseValue(etatDsLeTour).intValue() : 0,
                 __ID_nombreTours, entity.nombreTours,
                __ID_nbVictoiresEnCombat, entity.nbVictoiresEnCombat,
        0, 0, 0, 0);

        // The board position is stored as a single int produced by the SPoint converter, the same
        // way as the enum-valued fields.
        BonusMalusObtentionCadeau bonusMalusObtentionCadeau = entity.bonusMalusObtentionCadeau;
        int __id7 = bonusMalusObtentionCadeau != null ? __ID_bonusMalusObtentionCadeau:0;
        SPoint positionSurPlateau = entity.positionSurPlateau;
        int __id8 = positionSurPlateau != null ? __ID_positionSurPlateau:0;
        TypesDeplacement dernierDeplacement = entity.dernierDeplacement;
        int __id10 = dernierDeplacement != null ? __ID_dernierDeplacement:0;
        collect313311(this.cursor, 0, 0,
                0, null,
                0, null,
                0, null, 0, null,
                __ID_nbChutesTrous, entity.nbChutesTrous,
                __id7, __id7 != 0 ? bonusMalusObtentionCadeauConverter.convertToDatabaseValue(bonusMalusObtentionCadeau).intValue() : 0,
                __id8, __id8 != 0 ? positionSurPlateauConverter.convertToDatabaseValue(positionSurPlateau).intValue() :0,
                __ID_idPersonnage, entity.idPersonnage,
                __id10, __id10 != 0 ? dernierDeplacementConverter.convertToDatabaseValue(dernierDeplacement).intValue() :0,
                __ID_positionPremierTourDeJeu, entity.positionPremierTourDeJeu, 0, 0, 0, 0);

        // Primitive counters are never null, so their property ids are always passed and every
        // value is written, including 0.
        collect313311(this.cursor, 0, 0,
                0, null,
                0, null,
                0, null, 0, null,
                __ID_equipe, entity.equipe,
                __ID_nbGrosChocsInfliges, entity.nbGrosChocsInfliges,
                __ID_nbPetitsChocsInfliges, entity.nbPetitsChocsInfliges,
                __ID_nbReculsEclairInfliges, entity.nbReculsEclairInfliges,
                __ID_nbPestiferations, entity.nbPestiferations,
                __ID_nbVolsRates, entity.nbVolsRates, 0, 0, 0, 0);

        // Same scheme for the second group of counters, filling six of the available long/int
        // slots and padding the rest.
        collect313311(this.cursor, 0, 0,
                0, null,
                0, null,
                0, null, 0, null,
                __ID_nbImpactsEtoilesDeLancer, entity.nbImpactsEtoilesDeLancer,
                __ID_nbMorsuresInfligees, entity.nbMorsuresInfligees,
                __ID_nbEmpoisonnementsInfliges, entity.nbEmpoisonnementsInfliges,
                __ID_nbEncrottagesInfliges, entity.nbEncrottagesInfliges,
                __ID_empoisonnement, entity.empoisonnement,
                __ID_nbMorsuresEnCours, entity.nbMorsuresEnCours, 0, 0, 0, 0);

        // Les booléens sont stockés sous forme de long (1 ou 0).
        collect004000(this.cursor, 0, 0,
                __ID_niveauCaliceDeSang, entity.niveauCaliceDeSang, __ID_versionMoteur, entity.versionMoteur,
                __ID_aDejaJoue, entity.aDejaJoue ? 1L : 0L,
                __ID_aPestifere, entity.aPestifere ? 1L : 0L);

        // Last call: it passes the current entity id as the key together with PUT_FLAG_COMPLETE,
        // which ends the put and returns the id under which the entity is stored. The trailing 0,0
        // pair is an unused slot.
        long id= collect004000(this.cursor, entity.id, PUT_FLAG_COMPLETE,
               __ID_aUtiliseAimeLesCadeaux, entity.aUtiliseAimeLesCadeaux ? 1L : 0L,
                __ID_aimeLesCadeauxTraite, entity.aimeLesCadeauxTraite ? 1L : 0L,
                __ID_bonusFinDePartie, entity.bonusFinDePartie ? 1L : 0L, 0,0);
        // Writing the id back makes a later put of the same object update this record instead of
        // creating another.
        entity.id= id;
        // Attaching is done after the id is known, and before the to-many lists are handled, so
        // the entity is already bound to its store when its relations are processed.
        attachEntity(entity);
        // To-many changes are applied only after the Joueur has its id, because the related Objet
        // and NombreUtilObjetsJoueur links have to refer to that id.
        checkApplyToManyToDb(entity.listeObjets, Objet.class);
        checkApplyToManyToDb(entity.listeNombreUtilObjetsJoueur, NombreUtilObjetsJoueur.class);
        return id;
    }

    private void attachEntity(Joueur entity) {
        // boxStoreForEntities comes from the base Cursor and is the store passed to the
        // constructor.
        entity.__boxStore = boxStoreForEntities;
    }
}
