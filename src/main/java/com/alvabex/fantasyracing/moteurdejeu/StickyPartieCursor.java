/*
 * Writes StickyPartie entities into an ObjectBox store: the nested factory builds one of these
 * cursors per transaction, and put turns an entity into a single stored row. put first stores any
 * to-one targets that are set in memory but not yet saved, so their ids exist before they are
 * read. It then streams strings, numbers, flags and converter outputs through a chain of collect
 * calls, opened with PUT_FLAG_FIRST and closed with PUT_FLAG_COMPLETE, and the closing call
 * returns the row id. That id is copied back to the entity, which is then bound to the store so
 * its to-many lists can be synced against the new row. Property ids are static and converters are
 * per-cursor fields, so every put reuses them.
 */
package com.alvabex.fantasyracing.moteurdejeu;

import com.alvabex.fantasyracing.interfacesMoteurs.des.ParametrageDes;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseCadeau;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseObstacle;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.convertes.ListLongConverter;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques.DeplacementsProvoquesJoueur;
import com.alvabex.fantasyracing.moteurdejeu.utils.CptNvJoueurEnInteractionDistant;
import com.alvabex.fantasyracing.moteurdejeu.utils.IntegriteSvgPartie;
import com.alvabex.fantasyracing.moteurdejeu.utils.PhaseActionUtilitaire;
import com.alvabex.fantasyracing.moteurdejeu.utils.PublicationFinDePartie;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

import java.util.List;

/**
 * Cursor for "StickyPartie".
 */
@SuppressWarnings("unused")
public final class StickyPartieCursor extends Cursor<StickyPartie> {

    /**
     * Builds a StickyPartieCursor for a given transaction and native cursor handle; the store
     * passed here becomes the one that attachEntity later hands to each entity this cursor writes.
     */
    static final class Factory implements CursorFactory<StickyPartie> {
        @Override
        public Cursor<StickyPartie> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new StickyPartieCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
    /**
     * Reads the id field of a StickyPartie; getId simply delegates to it.
     */
    private static final StickyPartie_.StickyPartieIdGetter ID_GETTER = StickyPartie_.__ID_GETTER;

    /**
     * Each converted property gets its own converter instance, held for the cursor's lifetime,
     * paired with the static property id that tells the store which column the converted value
     * belongs to.
     */
    private final ListLongConverter toursRepopObjetsConverter = new ListLongConverter();
    private static final int __ID_toursRepopObjets = StickyPartie_.toursRepopObjets.id;

    /**
     * StepsTourDeJeu values are turned into a number by this converter, since put writes
     * stepJeuCourant in an int slot with 0 as its fallback when the field is null.
     */
    private final SequencementSteps.StepsTourDeJeuConverter stepJeuCourantConverter = new SequencementSteps.StepsTourDeJeuConverter();
    private static final int __ID_stepJeuCourant = StickyPartie_.stepJeuCourant.id;

    private final ListLongConverter ordreDeJeuConverter = new ListLongConverter();
    private static final int __ID_ordreDeJeu = StickyPartie_.ordreDeJeu.id;

    private final ListLongConverter listeIdsJoueursDeplacesConverter = new ListLongConverter();
    private static final int __ID_listeIdsJoueursDeplaces = StickyPartie_.listeIdsJoueursDeplaces.id;

    /**
     * SPoint values are converted to a number as well; put writes origineDeplacementJoueur in a
     * numeric slot rather than as text.
     */
    private final SPoint.SPointConverter origineDeplacementJoueurConverter = new SPoint.SPointConverter();
    private static final int __ID_origineDeplacementJoueur = StickyPartie_.origineDeplacementJoueur.id;

    private final StickyMoteur.RaisonAttenteRetourMoteurGraphiqueConverter raisonAttenteRetourMoteurGraphiqueConverter = new StickyMoteur.RaisonAttenteRetourMoteurGraphiqueConverter();
    private static final int __ID_raisonAttenteRetourMoteurGraphique = StickyPartie_.raisonAttenteRetourMoteurGraphique.id;

    /**
     * Same converter type as the field above but a separate instance, used for
     * typeFinDeDeplacementEnCours, which also holds a RaisonAttenteRetourMoteurGraphique value.
     */
    private final StickyMoteur.RaisonAttenteRetourMoteurGraphiqueConverter typeFinDeDeplacementEnCoursConverter = new StickyMoteur.RaisonAttenteRetourMoteurGraphiqueConverter();
    private static final int __ID_typeFinDeDeplacementEnCours = StickyPartie_.typeFinDeDeplacementEnCours.id;

    private final Objet.TypeObjetConverter objetEnCoursDUtilisationParJoueurConverter = new Objet.TypeObjetConverter();
    private static final int __ID_objetEnCoursDUtilisationParJoueur = StickyPartie_.objetEnCoursDUtilisationParJoueur.id;

    /**
     * Converts a list of SPoint into text, so the path is written in one of the string slots of
     * the first collect313311 call.
     */
    private final ResultatStepJeu.ListSPointPropertyConverter cheminPourObjetEnCoursDUtilisationConverter = new ResultatStepJeu.ListSPointPropertyConverter();
    private static final int __ID_cheminPourObjetEnCoursDUtilisation = StickyPartie_.cheminPourObjetEnCoursDUtilisation.id;

    private final StickyMoteur.AttenteRetourServeurConverter attenteServeurCouranteConverter = new StickyMoteur.AttenteRetourServeurConverter();
    private static final int __ID_attenteServeurCourante = StickyPartie_.attenteServeurCourante.id;

    private final ListLongConverter listeIdsJoueursEnAttenteChocConverter = new ListLongConverter();
    private static final int __ID_listeIdsJoueursEnAttenteChoc = StickyPartie_.listeIdsJoueursEnAttenteChoc.id;

    /**
     * Ids of properties written without a converter; put pairs each with the raw field value, and
     * boolean fields are written as 1 or 0.
     */
    private static final int __ID_onlineId = StickyPartie_.onlineId.id;
    private static final int __ID_nomPartie = StickyPartie_.nomPartie.id;
    private static final int __ID_nbToursDeJeu = StickyPartie_.nbToursDeJeu.id;
    private static final int __ID_numeroTourCourant = StickyPartie_.numeroTourCourant.id;
    private static final int __ID_numeroJoueurCourant = StickyPartie_.numeroJoueurCourant.id;
    private static final int __ID_nbLignes = StickyPartie_.nbLignes.id;
    private static final int __ID_finDeplacementJoueurId = StickyPartie_.finDeplacementJoueurId.id;
    private static final int __ID_idJoueurEnCoursDeResolutionDAction = StickyPartie_.idJoueurEnCoursDeResolutionDAction.id;
    private static final int __ID_idJoueurAttaque = StickyPartie_.idJoueurAttaque.id;
    private static final int __ID_idJoueurEnDeplacement = StickyPartie_.idJoueurEnDeplacement.id;
    private static final int __ID_indexJoueurActif = StickyPartie_.indexJoueurActif.id;
    private static final int __ID_chocEnAttenteDeKlaxonEstUnGrosChoc = StickyPartie_.chocEnAttenteDeKlaxonEstUnGrosChoc.id;
    private static final int __ID_idDeplacementProvoqueEnAttenteDeKlaxon = StickyPartie_.idDeplacementProvoqueEnAttenteDeKlaxon.id;
    private static final int __ID_porteeMaximaleObjetEnCoursDUtilisation = StickyPartie_.porteeMaximaleObjetEnCoursDUtilisation.id;
    private static final int __ID_partieEsTerminee = StickyPartie_.partieEsTerminee.id;
    private static final int __ID_partieEstClose = StickyPartie_.partieEstClose.id;
    private static final int __ID_publicationDesResultatsEnCours = StickyPartie_.publicationDesResultatsEnCours.id;
    private static final int __ID_moteurVersion = StickyPartie_.moteurVersion.id;
    private static final int __ID_bonusMalusObjetsActives = StickyPartie_.bonusMalusObjetsActives.id;
    private static final int __ID_cptNvJoueurEnInteraction = StickyPartie_.cptNvJoueurEnInteraction.id;
    private static final int __ID_idJoueurEnInteraction = StickyPartie_.idJoueurEnInteraction.id;
    private static final int __ID_idJoueurVictimeVol = StickyPartie_.idJoueurVictimeVol.id;
    private static final int __ID_futurResultatStepJeuId = StickyPartie_.futurResultatStepJeuId.id;
    private static final int __ID_dateFinDePartie = StickyPartie_.dateFinDePartie.id;
    private static final int __ID_partieEnEquipe = StickyPartie_.partieEnEquipe.id;
    private static final int __ID_partieEnUnContreUn = StickyPartie_.partieEnUnContreUn.id;
    private static final int __ID_resultatStepJeuPostPubNvJoueurActifId = StickyPartie_.resultatStepJeuPostPubNvJoueurActifId.id;
    private static final int __ID_svgDernierResultatStepJeuCalculeId = StickyPartie_.svgDernierResultatStepJeuCalculeId.id;
    private static final int __ID_phaseActionUtilitaireId = StickyPartie_.phaseActionUtilitaireId.id;
    private static final int __ID_integriteSvgPartieId = StickyPartie_.integriteSvgPartieId.id;
    private static final int __ID_publicationFinDePartieId = StickyPartie_.publicationFinDePartieId.id;
    private static final int __ID_cptJoueurEnInteractionDistantId = StickyPartie_.cptJoueurEnInteractionDistantId.id;
    private static final int __ID_jouerDepProvoquesPourAdversaires = StickyPartie_.jouerDepProvoquesPourAdversaires.id;
    private static final int __ID_parametrageDesId = StickyPartie_.parametrageDesId.id;
    private static final int __ID_versionForceReset = StickyPartie_.versionForceReset.id;

    /**
     * Ties the cursor to the StickyPartie entity description, so the rows this cursor writes and
     * reads are those of that entity.
     */
    public StickyPartieCursor(Transaction tx, long cursorHandle, BoxStore boxStore) {
        super(tx, cursorHandle, StickyPartie_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(StickyPartie entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Returns the stored id. An entity id of 0 on entry lets the store assign a new one, which is
     * written back into entity.id. The order matters: relation targets are stored first, then the
     * collect chain writes the row, then to-many lists are applied once the final id is known.
     */
    @Override
    public long put(StickyPartie entity) {
        // A to-one target that was set in memory but never stored must be put first; otherwise
        // getTargetId would still read 0 when the collect calls below write the relation id.
        ToOne<CaseSelectionnableInformations> finDeplacementJoueur = entity.finDeplacementJoueur;
        if (finDeplacementJoueur != null && finDeplacementJoueur.internalRequiresPutTarget()) {
            Cursor<CaseSelectionnableInformations> finDeplacementJoueurTargetCursor = getRelationTargetCursor(CaseSelectionnableInformations.class);
            try {
                finDeplacementJoueur.internalPutTarget(finDeplacementJoueurTargetCursor);
            } finally {
                finDeplacementJoueurTargetCursor.close();
            }
        }
        // The same put-target step repeats for each to-one relation; the three ResultatStepJeu
        // relations each open and close their own cursor on that class.
        ToOne<ResultatStepJeu> futurResultatStepJeu = entity.futurResultatStepJeu;
        if (futurResultatStepJeu != null && futurResultatStepJeu.internalRequiresPutTarget()) {
            Cursor<ResultatStepJeu> futurResultatStepJeuTargetCursor = getRelationTargetCursor(ResultatStepJeu.class);
            try {
                futurResultatStepJeu.internalPutTarget(futurResultatStepJeuTargetCursor);
            } finally {
                futurResultatStepJeuTargetCursor.close();
            }
        }
        ToOne<ResultatStepJeu> resultatStepJeuPostPubNvJoueurActif = entity.resultatStepJeuPostPubNvJoueurActif;
        if (resultatStepJeuPostPubNvJoueurActif != null && resultatStepJeuPostPubNvJoueurActif.internalRequiresPutTarget()) {
            Cursor<ResultatStepJeu> resultatStepJeuPostPubNvJoueurActifTargetCursor = getRelationTargetCursor(ResultatStepJeu.class);
            try {
                resultatStepJeuPostPubNvJoueurActif.internalPutTarget(resultatStepJeuPostPubNvJoueurActifTargetCursor);
            } finally {
                resultatStepJeuPostPubNvJoueurActifTargetCursor.close();
            }
        }
        ToOne<ResultatStepJeu> svgDernierResultatStepJeuCalcule = entity.svgDernierResultatStepJeuCalcule;
        if (svgDernierResultatStepJeuCalcule != null && svgDernierResultatStepJeuCalcule.internalRequiresPutTarget()) {
            Cursor<ResultatStepJeu> svgDernierResultatStepJeuCalculeTargetCursor = getRelationTargetCursor(ResultatStepJeu.class);
            try {
                svgDernierResultatStepJeuCalcule.internalPutTarget(svgDernierResultatStepJeuCalculeTargetCursor);
            } finally {
                svgDernierResultatStepJeuCalculeTargetCursor.close();
            }
        }
        ToOne<PhaseActionUtilitaire> phaseActionUtilitaire = entity.phaseActionUtilitaire;
        if (phaseActionUtilitaire != null && phaseActionUtilitaire.internalRequiresPutTarget()) {
            Cursor<PhaseActionUtilitaire> phaseActionUtilitaireTargetCursor = getRelationTargetCursor(PhaseActionUtilitaire.class);
            try {
                phaseActionUtilitaire.internalPutTarget(phaseActionUtilitaireTargetCursor);
            } finally {
                phaseActionUtilitaireTargetCursor.close();
            }
        }
        ToOne<IntegriteSvgPartie> integriteSvgPartie = entity.integriteSvgPartie;
        if (integriteSvgPartie != null && integriteSvgPartie.internalRequiresPutTarget()) {
            Cursor<IntegriteSvgPartie> integriteSvgPartieTargetCursor = getRelationTargetCursor(IntegriteSvgPartie.class);
            try {
                integriteSvgPartie.internalPutTarget(integriteSvgPartieTargetCursor);
            } finally {
                integriteSvgPartieTargetCursor.close();
            }
        }
        ToOne<PublicationFinDePartie> publicationFinDePartie = entity.publicationFinDePartie;
        if (publicationFinDePartie != null && publicationFinDePartie.internalRequiresPutTarget()) {
            Cursor<PublicationFinDePartie> publicationFinDePartieTargetCursor = getRelationTargetCursor(PublicationFinDePartie.class);
            try {
                publicationFinDePartie.internalPutTarget(publicationFinDePartieTargetCursor);
            } finally {
                publicationFinDePartieTargetCursor.close();
            }
        }
        ToOne<CptNvJoueurEnInteractionDistant> cptJoueurEnInteractionDistant = entity.cptJoueurEnInteractionDistant;
        if (cptJoueurEnInteractionDistant != null && cptJoueurEnInteractionDistant.internalRequiresPutTarget()) {
            Cursor<CptNvJoueurEnInteractionDistant> cptJoueurEnInteractionDistantTargetCursor = getRelationTargetCursor(CptNvJoueurEnInteractionDistant.class);
            try {
                cptJoueurEnInteractionDistant.internalPutTarget(cptJoueurEnInteractionDistantTargetCursor);
            } finally {
                cptJoueurEnInteractionDistantTargetCursor.close();
            }
        }
        // parametrageDes is the last relation handled before the row is written, so after this
        // point every to-one target that needed storing has an id.
        ToOne<ParametrageDes> parametrageDes = entity.parametrageDes;
        if (parametrageDes != null && parametrageDes.internalRequiresPutTarget()) {
            Cursor<ParametrageDes> parametrageDesTargetCursor = getRelationTargetCursor(ParametrageDes.class);
            try {
                parametrageDes.internalPutTarget(parametrageDesTargetCursor);
            } finally {
                parametrageDesTargetCursor.close();
            }
        }

        // A null string or list gets property id 0, which marks its slot as unused so no value is
        // written for it, and the converter is never called with null.
        String onlineId = entity.onlineId;
        int idOnlineId = onlineId != null ? __ID_onlineId : 0;
        String nomPartie = entity.nomPartie;
        int idNomPartie = nomPartie != null ? __ID_nomPartie : 0;
        List<Long> toursRepopObjets = entity.toursRepopObjets;
        int idToursRepopObjets = toursRepopObjets != null ? __ID_toursRepopObjets : 0;
        List<Long> ordreDeJeu = entity.ordreDeJeu;
        int idOrdreDeJeu = ordreDeJeu != null ? __ID_ordreDeJeu : 0;

        // Opens the write with PUT_FLAG_FIRST and a key of 0, since only the closing call carries
        // the entity id. This call has four text slots: the two strings, plus two Long lists that
        // ListLongConverter turns into text.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                idOnlineId, onlineId, idNomPartie, nomPartie,
                idToursRepopObjets, idToursRepopObjets != 0 ? toursRepopObjetsConverter.convertToDatabaseValue(toursRepopObjets) : null,
                idOrdreDeJeu, idOrdreDeJeu != 0 ? ordreDeJeuConverter.convertToDatabaseValue(ordreDeJeu) : null);
        List<Long> listeIdsJoueursDeplaces = entity.listeIdsJoueursDeplaces;
        int idListeIdsJoueursDeplaces = listeIdsJoueursDeplaces != null ? __ID_listeIdsJoueursDeplaces : 0;
        List<SPoint> cheminPourObjetEnCoursDUtilisation = entity.cheminPourObjetEnCoursDUtilisation;
        int idCheminPourObjetEnCoursDUtilisation = cheminPourObjetEnCoursDUtilisation != null ? __ID_cheminPourObjetEnCoursDUtilisation : 0;
        List<Long> listeIdsJoueursEnAttenteChoc = entity.listeIdsJoueursEnAttenteChoc;
        int idListeIdsJoueursEnAttenteChoc = listeIdsJoueursEnAttenteChoc != null ? __ID_listeIdsJoueursEnAttenteChoc : 0;
        // stepJeuCourant goes through a numeric converter, so when it is null its value falls back
        // to 0 instead of null, and its id of 0 tells the store to ignore it.
        SequencementSteps.StepsTourDeJeu stepJeuCourant = entity.stepJeuCourant;
        int idStepJeuCourant = stepJeuCourant != null ? __ID_stepJeuCourant : 0;

        // Middle calls pass flags 0. Each collect313311 call takes three text pairs, one
        // byte-array pair, three long pairs, three int pairs, then a float pair and a double pair,
        // and any pair with id 0 is skipped. Here the three lists fill the text slots, the three
        // player ids fill the long slots, and the two turn counters and the converted step fill
        // the int slots.
        collect313311(cursor, 0, 0,
                idListeIdsJoueursDeplaces, idListeIdsJoueursDeplaces != 0 ? listeIdsJoueursDeplacesConverter.convertToDatabaseValue(listeIdsJoueursDeplaces) : null,
                idCheminPourObjetEnCoursDUtilisation, idCheminPourObjetEnCoursDUtilisation != 0 ? cheminPourObjetEnCoursDUtilisationConverter.convertToDatabaseValue(cheminPourObjetEnCoursDUtilisation) : null,
                idListeIdsJoueursEnAttenteChoc, idListeIdsJoueursEnAttenteChoc != 0 ? listeIdsJoueursEnAttenteChocConverter.convertToDatabaseValue(listeIdsJoueursEnAttenteChoc) : null,
                0, null,
                __ID_idJoueurEnCoursDeResolutionDAction, entity.idJoueurEnCoursDeResolutionDAction,
                __ID_idJoueurAttaque, entity.idJoueurAttaque,
                __ID_idJoueurEnDeplacement, entity.idJoueurEnDeplacement,
                __ID_nbToursDeJeu, entity.nbToursDeJeu,
                __ID_numeroTourCourant, entity.numeroTourCourant,
                idStepJeuCourant, idStepJeuCourant != 0 ? stepJeuCourantConverter.convertToDatabaseValue(stepJeuCourant) : 0,
                0, 0, 0, 0);
        // A null origin gets id 0 and value 0, so nothing is written for it; otherwise the point
        // is converted to a number.
        SPoint origineDeplacementJoueur = entity.origineDeplacementJoueur;
        int idOrigineDeplacementJoueur = origineDeplacementJoueur != null ? __ID_origineDeplacementJoueur : 0;

        // Only numeric slots carry data in this call: three long ids, then numeroJoueurCourant,
        // nbLignes and the converted origin in the int slots.
        collect313311(cursor, 0, 0,
                0, null,
                0, null,
                0, null,
                0, null,
                __ID_idDeplacementProvoqueEnAttenteDeKlaxon, entity.idDeplacementProvoqueEnAttenteDeKlaxon,
                __ID_idJoueurEnInteraction, entity.idJoueurEnInteraction,
                __ID_idJoueurVictimeVol, entity.idJoueurVictimeVol,
                __ID_numeroJoueurCourant, entity.numeroJoueurCourant,
                __ID_nbLignes, entity.nbLignes,
                idOrigineDeplacementJoueur, idOrigineDeplacementJoueur != 0 ? origineDeplacementJoueurConverter.convertToDatabaseValue(origineDeplacementJoueur) : 0,
                0, 0, 0, 0);
        // Both values below use RaisonAttenteRetourMoteurGraphique converters; a null value gets
        // id 0 and a numeric fallback of 0, so it is skipped.
        StickyMoteur.RaisonAttenteRetourMoteurGraphique raisonAttenteRetourMoteurGraphique = entity.getRaisonAttenteRetourMoteurGraphique();
        int idRaisonAttenteRetourMoteurGraphique = raisonAttenteRetourMoteurGraphique != null ? __ID_raisonAttenteRetourMoteurGraphique : 0;
        StickyMoteur.RaisonAttenteRetourMoteurGraphique typeFinDeDeplacementEnCours = entity.typeFinDeDeplacementEnCours;
        int idTypeFinDeDeplacementEnCours = typeFinDeDeplacementEnCours != null ? __ID_typeFinDeDeplacementEnCours : 0;

        // finDeplacementJoueurId is written from the plain field, while futurResultatStepJeu's id
        // is read from its ToOne after the put-target step above, so a target set only in memory
        // already has its id here.
        collect313311(cursor, 0, 0,
                0, null,
                0, null,
                0, null,
                0, null,
                __ID_dateFinDePartie, entity.dateFinDePartie,
                __ID_finDeplacementJoueurId, entity.finDeplacementJoueurId,
                __ID_futurResultatStepJeuId, entity.futurResultatStepJeu.getTargetId(),
                idRaisonAttenteRetourMoteurGraphique, idRaisonAttenteRetourMoteurGraphique != 0 ? raisonAttenteRetourMoteurGraphiqueConverter.convertToDatabaseValue(raisonAttenteRetourMoteurGraphique) : 0,
                idTypeFinDeDeplacementEnCours, idTypeFinDeDeplacementEnCours != 0 ? typeFinDeDeplacementEnCoursConverter.convertToDatabaseValue(typeFinDeDeplacementEnCours) : 0,
                __ID_indexJoueurActif, entity.indexJoueurActif,
                0, 0, 0, 0);
        Objet.TypeObjet objetEnCoursDUtilisationParJoueur = entity.objetEnCoursDUtilisationParJoueur;
        int idObjetEnCoursDUtilisationParJoueur = objetEnCoursDUtilisationParJoueur != null ? __ID_objetEnCoursDUtilisationParJoueur : 0;

        // The relation ids here come from getTargetId on each ToOne, which is why the put-target
        // steps have to run before the collect chain starts.
        collect313311(cursor, 0, 0,
                0, null,
                0, null,
                0, null,
                0, null,
                __ID_resultatStepJeuPostPubNvJoueurActifId, entity.resultatStepJeuPostPubNvJoueurActif.getTargetId(),
                __ID_svgDernierResultatStepJeuCalculeId, entity.svgDernierResultatStepJeuCalcule.getTargetId(),
                __ID_phaseActionUtilitaireId, entity.phaseActionUtilitaire.getTargetId(),
                idObjetEnCoursDUtilisationParJoueur, idObjetEnCoursDUtilisationParJoueur != 0 ? objetEnCoursDUtilisationParJoueurConverter.convertToDatabaseValue(objetEnCoursDUtilisationParJoueur) : 0,
                __ID_porteeMaximaleObjetEnCoursDUtilisation, entity.porteeMaximaleObjetEnCoursDUtilisation,
                __ID_moteurVersion, entity.moteurVersion,
                0, 0, 0, 0);
        // A null server wait state is skipped the same way as the other converted values, with id
        // 0 and a fallback of 0.
        StickyMoteur.AttenteRetourServeur attenteServeurCourante = entity.attenteServeurCourante;
        int idAttenteServeurCourante = attenteServeurCourante != null ? __ID_attenteServeurCourante : 0;

        // Carries three more relation ids, the converted server wait state, and two plain numeric
        // counters, so this call uses only the long and int slots.
        collect313311(cursor, 0, 0,
                0, null,
                0, null,
                0, null,
                0, null,
                __ID_integriteSvgPartieId, entity.integriteSvgPartie.getTargetId(),
                __ID_publicationFinDePartieId, entity.publicationFinDePartie.getTargetId(),
                __ID_cptJoueurEnInteractionDistantId, entity.cptJoueurEnInteractionDistant.getTargetId(),
                idAttenteServeurCourante, idAttenteServeurCourante != 0 ? attenteServeurCouranteConverter.convertToDatabaseValue(attenteServeurCourante) : 0,
                __ID_cptNvJoueurEnInteraction, entity.cptNvJoueurEnInteraction,
                __ID_versionForceReset, entity.versionForceReset,
                0, 0, 0, 0);
        // Booleans are written as numbers: true becomes 1 and false becomes 0, so a finished game
        // with partieEsTerminee true stores 1 in that column.
        collect313311(cursor, 0, 0,
                0, null,
                0, null,
                0, null,
                0, null,
                __ID_parametrageDesId, entity.parametrageDes.getTargetId(),
                __ID_chocEnAttenteDeKlaxonEstUnGrosChoc, entity.chocEnAttenteDeKlaxonEstUnGrosChoc ? 1 : 0,
                __ID_partieEsTerminee, entity.partieEsTerminee ? 1 : 0,
                __ID_partieEstClose, entity.partieEstClose ? 1 : 0,
                __ID_publicationDesResultatsEnCours, entity.publicationDesResultatsEnCours ? 1 : 0,
                __ID_bonusMalusObjetsActives, entity.bonusMalusObjetsActives ? 1 : 0,
                0, 0, 0, 0);
        // The closing call carries entity.id and PUT_FLAG_COMPLETE, which writes everything
        // collected so far as one row. It returns the id used: the existing id for an update, or a
        // new one when entity.id was 0. It has four long slots, of which three hold flags and the
        // fourth is left unused with id 0.
        long __assignedId = collect004000(cursor, entity.id, PUT_FLAG_COMPLETE,
                __ID_jouerDepProvoquesPourAdversaires, entity.jouerDepProvoquesPourAdversaires ? 1 : 0,
                __ID_partieEnEquipe, entity.partieEnEquipe ? 1 : 0,
                __ID_partieEnUnContreUn, entity.partieEnUnContreUn ? 1 : 0,
                0, 0);
        // Writing the id back lets a later put update this row instead of inserting a new one, and
        // lets the to-many steps below link their children to it.
        entity.id = __assignedId;

        // Gives the entity the store it needs to load and apply its relations; this has to happen
        // before the to-many lists are applied.
        attachEntity(entity);
        // Each to-many list is applied only after the id is known, since its links point back at
        // this row; a list with no pending changes in memory is left untouched.
        checkApplyToManyToDb(entity.listeCasesCadeaux, CaseCadeau.class);
        checkApplyToManyToDb(entity.listeCasesObstacles, CaseObstacle.class);
        checkApplyToManyToDb(entity.listeJoueurs, Joueur.class);
        checkApplyToManyToDb(entity.listeCasesArretPourCadeau, CaseSelectionnableInformations.class);
        checkApplyToManyToDb(entity.listeDeplacementsProvoquesJoueurs, DeplacementsProvoquesJoueur.class);
        checkApplyToManyToDb(entity.stickyPartieDebugInfos, StickyPartieDebugInfo.class);
        return __assignedId;
    }

    /**
     * boxStoreForEntities is the store given to the constructor, so each entity written by this
     * cursor is bound to the same store.
     */
    private void attachEntity(StickyPartie entity) {
        entity.__boxStore = boxStoreForEntities;
    }

}
