/*
 * Maps a ResultatStepJeu game-step result onto ObjectBox storage, so each step the engine produces
 * can be written through a Box. put first stores any new Joueur, InfosContextuelles or
 * IdentifiantLancerDes targets behind the five ToOne relations. It then streams the entity's
 * properties to the native cursor in a chain of collect calls, turning complex values into
 * storable ones with one converter per property. It takes the id the store assigns, writes it back
 * into the entity, and then applies the two ToMany lists. The nested Factory is what lets the
 * store build this cursor for each transaction.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu;

import androidx.core.util.Pair;

import com.alvabex.fantasyracing.interfacesMoteurs.chocs.IndicationsChocOuRaccourci;
import com.alvabex.fantasyracing.interfacesMoteurs.chocs.TypeAnimationChoc;
import com.alvabex.fantasyracing.interfacesMoteurs.des.IdentifiantLancerDes;
import com.alvabex.fantasyracing.interfacesMoteurs.des.ModificateurDes;
import com.alvabex.fantasyracing.interfacesMoteurs.des.TypeDes;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseCadeau;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.InfosAjoutObjetAuSol;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.convertes.ListLongConverter;
import com.alvabex.fantasyracing.interfacesMoteurs.selectionChemin.contraintes.interfaces.ContrainteChemin;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

import java.util.HashMap;
import java.util.List;

/**
 * Cursor for entity "ResultatStepJeu". Generated for entity type {@linkplain ResultatStepJeu}.
 *
 * See also: {@link io.objectbox.Box}.
 */
public final class ResultatStepJeuCursor extends Cursor<ResultatStepJeu> {

  /**
   * Reads the entity's id without reflection, both for getId and so the store can tell new objects
   * from existing ones.
   */
  private static final ResultatStepJeu_.ResultatStepJeuIdGetter ID_GETTER = ResultatStepJeu_.__ID_GETTER;
  /**
   * Each __ID_ constant is the numeric property id from the ResultatStepJeu_ meta model. The
   * collect calls use it to say which stored property a value belongs to, so these must stay in
   * step with the meta model.
   */
  private static final int __ID_stickyPartieId = ResultatStepJeu_.stickyPartieId.id;
  private static final int __ID_infosALogguer = ResultatStepJeu_.infosALogguer.id;
  private static final int __ID_deplacerSticky = ResultatStepJeu_.deplacerSticky.id;
  private static final int __ID_indicationsChocOuRaccourci = ResultatStepJeu_.indicationsChocOuRaccourci.id;
  private static final int __ID_effacerIndicationChocOuRaccourci = ResultatStepJeu_.effacerIndicationChocOuRaccourci.id;
  private static final int __ID_centrerCameraSurSticky = ResultatStepJeu_.centrerCameraSurSticky.id;
  private static final int __ID_caseOuSupprimerObjet = ResultatStepJeu_.caseOuSupprimerObjet.id;
  private static final int __ID_idJoueurLancantLesDes = ResultatStepJeu_.idJoueurLancantLesDes.id;
  private static final int __ID_desALancer = ResultatStepJeu_.desALancer.id;
  private static final int __ID_modificateurDesPourLancer = ResultatStepJeu_.modificateurDesPourLancer.id;
  private static final int __ID_modificateurImplicite = ResultatStepJeu_.modificateurImplicite.id;
  private static final int __ID_idJoueurSelectionnantCase = ResultatStepJeu_.idJoueurSelectionnantCase.id;
  private static final int __ID_origineSelectionChemin = ResultatStepJeu_.origineSelectionChemin.id;
  private static final int __ID_idJoueurSelectionnantChemin = ResultatStepJeu_.idJoueurSelectionnantChemin.id;
  private static final int __ID_casesSelectionnablesParChemin = ResultatStepJeu_.casesSelectionnablesParChemin.id;
  private static final int __ID_listeContraintesChemin = ResultatStepJeu_.listeContraintesChemin.id;
  private static final int __ID_cheminAnimationObjet = ResultatStepJeu_.cheminAnimationObjet.id;
  private static final int __ID_objetAAnimerSurChemin = ResultatStepJeu_.objetAAnimerSurChemin.id;
  private static final int __ID_choixPourAction = ResultatStepJeu_.choixPourAction.id;
  private static final int __ID_choixPourKlaxon = ResultatStepJeu_.choixPourKlaxon.id;
  private static final int __ID_idJoueurChoixPourKlaxon = ResultatStepJeu_.idJoueurChoixPourKlaxon.id;
  private static final int __ID_nbKlaxonsPossedes = ResultatStepJeu_.nbKlaxonsPossedes.id;
  private static final int __ID_klaxonPossedesParCoequipiers = ResultatStepJeu_.klaxonPossedesParCoequipiers.id;
  private static final int __ID_ajouterObjetAuSol = ResultatStepJeu_.ajouterObjetAuSol.id;
  private static final int __ID_objetAuSolASupprimer = ResultatStepJeu_.objetAuSolASupprimer.id;
  private static final int __ID_obstaclesAuSolASupprimer = ResultatStepJeu_.obstaclesAuSolASupprimer.id;
  private static final int __ID_doubleDetenteTermineeSurObjetAuSol = ResultatStepJeu_.doubleDetenteTermineeSurObjetAuSol.id;
  private static final int __ID_cadeauASupprimerDeCase = ResultatStepJeu_.cadeauASupprimerDeCase.id;
  private static final int __ID_cadeauxAAjouterAuSol = ResultatStepJeu_.cadeauxAAjouterAuSol.id;
  private static final int __ID_raccourciAInfecter = ResultatStepJeu_.raccourciAInfecter.id;
  private static final int __ID_raccourciEstInfecte = ResultatStepJeu_.raccourciEstInfecte.id;
  private static final int __ID_idCloudInteractionDonneesAssociees = ResultatStepJeu_.idCloudInteractionDonneesAssociees.id;
  private static final int __ID_idCloudInteractionDeDelegationDonneesAssociees = ResultatStepJeu_.idCloudInteractionDeDelegationDonneesAssociees.id;
  private static final int __ID_interactionJoueePourAdversaire = ResultatStepJeu_.interactionJoueePourAdversaire.id;
  private static final int __ID_debutNouveauTourDeJeu = ResultatStepJeu_.debutNouveauTourDeJeu.id;
  private static final int __ID_numeroNouveauTourDeJeu = ResultatStepJeu_.numeroNouveauTourDeJeu.id;
  private static final int __ID_nombreTourDeJeu = ResultatStepJeu_.nombreTourDeJeu.id;
  private static final int __ID_idJoueurSubissantTrou = ResultatStepJeu_.idJoueurSubissantTrou.id;
  private static final int __ID_chocsSurCases = ResultatStepJeu_.chocsSurCases.id;
  private static final int __ID_idJoueursSubissantChoc = ResultatStepJeu_.idJoueursSubissantChoc.id;
  private static final int __ID_typeAnimationChoc = ResultatStepJeu_.typeAnimationChoc.id;
  private static final int __ID_listeTypeAnimationChoc = ResultatStepJeu_.listeTypeAnimationChoc.id;
  private static final int __ID_moteurDeJeuEnAttenteDeNotifFinAnimChoc = ResultatStepJeu_.moteurDeJeuEnAttenteDeNotifFinAnimChoc.id;
  private static final int __ID_nouveauJoueurEnInteractionId = ResultatStepJeu_.nouveauJoueurEnInteractionId.id;
  private static final int __ID_nouveauJoueurPourLequelEstJoueeLInteractionId = ResultatStepJeu_.nouveauJoueurPourLequelEstJoueeLInteractionId.id;
  private static final int __ID_joueurJouantLInteractionPourAdversaireId = ResultatStepJeu_.joueurJouantLInteractionPourAdversaireId.id;
  private static final int __ID_infosContextuellesLancerDesId = ResultatStepJeu_.infosContextuellesLancerDesId.id;
  /**
   * The five ...Id properties hold the target ids of the ToOne relations, written in put from
   * getTargetId().
   */
  private static final int __ID_identifiantLancerDesId = ResultatStepJeu_.identifiantLancerDesId.id;

  /**
   * Each converter turns its field into the value written to the store. Some hold no state, but
   * each cursor keeps its own instances, one per property.
   */
  private final ResultatStepJeu.InfosALogguerConverter infosALogguerConverter = new ResultatStepJeu.InfosALogguerConverter();
  private final ResultatStepJeu.InformationsDeplacementStickyConverter deplacerStickyConverter = new ResultatStepJeu.InformationsDeplacementStickyConverter();
  private final IndicationsChocOuRaccourci.IndicationsChocConverter indicationsChocOuRaccourciConverter = new IndicationsChocOuRaccourci.IndicationsChocConverter();
  private final SPoint.SPointConverter centrerCameraSurStickyConverter = new SPoint.SPointConverter();
  /**
   * caseOuSupprimerObjet gets its own SPointConverter instance even though centrerCameraSurSticky
   * already has one; every converted property has its own field.
   */
  private final SPoint.SPointConverter caseOuSupprimerObjetConverter = new SPoint.SPointConverter();
  private final ResultatStepJeu.LancerDeDesConverter desALancerConverter = new ResultatStepJeu.LancerDeDesConverter();
  private final ResultatStepJeu.PairModificateurDesConverter modificateurDesPourLancerConverter = new ResultatStepJeu.PairModificateurDesConverter();
  private final ResultatStepJeu.ModificateurDesConverter modificateurImpliciteConverter = new ResultatStepJeu.ModificateurDesConverter();
  private final SPoint.SPointConverter origineSelectionCheminConverter = new SPoint.SPointConverter();
  private final ResultatStepJeu.ListSPointPropertyConverter casesSelectionnablesParCheminConverter = new ResultatStepJeu.ListSPointPropertyConverter();
  private final ResultatStepJeu.ListContraintesCheminPropertyConverter listeContraintesCheminConverter = new ResultatStepJeu.ListContraintesCheminPropertyConverter();
  private final ResultatStepJeu.ListSPointPropertyConverter cheminAnimationObjetConverter = new ResultatStepJeu.ListSPointPropertyConverter();
  private final Objet.TypeObjetConverter objetAAnimerSurCheminConverter = new Objet.TypeObjetConverter();
  private final ResultatStepJeu.ChoixPourActionPropertyConverter choixPourActionConverter = new ResultatStepJeu.ChoixPourActionPropertyConverter();
  private final ResultatStepJeu.InfosAjoutObjetAuSolPropertyConverter ajouterObjetAuSolConverter = new ResultatStepJeu.InfosAjoutObjetAuSolPropertyConverter();
  private final ResultatStepJeu.ListPairSPointTypeObjetPropertyConverter objetAuSolASupprimerConverter = new ResultatStepJeu.ListPairSPointTypeObjetPropertyConverter();
  private final ResultatStepJeu.ListPairSPointTypeObjetPropertyConverter obstaclesAuSolASupprimerConverter = new ResultatStepJeu.ListPairSPointTypeObjetPropertyConverter();
  private final ResultatStepJeu.ListPairSPointTypeObjetPropertyConverter doubleDetenteTermineeSurObjetAuSolConverter = new ResultatStepJeu.ListPairSPointTypeObjetPropertyConverter();
  private final SPoint.SPointConverter cadeauASupprimerDeCaseConverter = new SPoint.SPointConverter();
  private final ResultatStepJeu.ListSPointPropertyConverter cadeauxAAjouterAuSolConverter = new ResultatStepJeu.ListSPointPropertyConverter();
  private final SPoint.SPointConverter raccourciAInfecterConverter = new SPoint.SPointConverter();
  private final ResultatStepJeu.ListSPointPropertyConverter chocsSurCasesConverter = new ResultatStepJeu.ListSPointPropertyConverter();
  /**
   * Comes from the shared objectbox.convertes package rather than from a nested class, since the
   * stored value is a plain List<Long>.
   */
  private final ListLongConverter idJoueursSubissantChocConverter = new ListLongConverter();
  private final ResultatStepJeu.TypeAnimationChocConverter typeAnimationChocConverter = new ResultatStepJeu.TypeAnimationChocConverter();
  private final ResultatStepJeu.ListTypeAnimationChocPropertyConverter listeTypeAnimationChocConverter = new ResultatStepJeu.ListTypeAnimationChocPropertyConverter();

  /**
   * Binds the native cursor handle to the transaction and to the ResultatStepJeu entity info,
   * which gives the property layout the collect calls rely on.
   */
  public ResultatStepJeuCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, ResultatStepJeu_.__INSTANCE, boxStore);
  }

  /**
   * Called by the store, for example to decide between insert and update; an id of 0 marks an
   * object not yet stored.
   */
  @Override
  public long getId(ResultatStepJeu entity) {
    return ID_GETTER.getId(entity);
  }

  /**
   * Writes the whole entity in one chained sequence: related targets first, then the property
   * batches, then the closing call that returns the id. The order matters because the relation
   * target ids and the entity id must be known before they are stored or used.
   */
  @Override
  public long put(ResultatStepJeu entity) {
    // Only relations whose target object is set and still needs storing go through
    // internalPutTarget. Relations that already point at a stored id, or are empty, are skipped,
    // so no extra cursor is opened.
    ToOne<Joueur> nouveauJoueurEnInteraction = entity.nouveauJoueurEnInteraction;
    // The null check on the ToOne field guards this block. Later, when the target id is written,
    // the field is dereferenced directly.
    if (nouveauJoueurEnInteraction != null && nouveauJoueurEnInteraction.internalRequiresPutTarget()) {
      Cursor<Joueur> targetCursor = getRelationTargetCursor(Joueur.class);
      try {
        nouveauJoueurEnInteraction.internalPutTarget(targetCursor);
      } finally {
        // The target cursor is closed in finally, so a failure while storing the target still
        // releases the native cursor before the exception leaves put.
        targetCursor.close();
      }
    }
    // Same pattern for the player on whose behalf the interaction is played. This block and the
    // next open separate Joueur cursors one after another, not one shared cursor.
    ToOne<Joueur> nouveauJoueurPourLequelEstJoueeLInteraction = entity.nouveauJoueurPourLequelEstJoueeLInteraction;
    if (nouveauJoueurPourLequelEstJoueeLInteraction != null && nouveauJoueurPourLequelEstJoueeLInteraction.internalRequiresPutTarget()) {
      Cursor<Joueur> targetCursor = getRelationTargetCursor(Joueur.class);
      try {
        nouveauJoueurPourLequelEstJoueeLInteraction.internalPutTarget(targetCursor);
      } finally {
        targetCursor.close();
      }
    }
    ToOne<Joueur> joueurJouantLInteractionPourAdversaire = entity.joueurJouantLInteractionPourAdversaire;
    if (joueurJouantLInteractionPourAdversaire != null && joueurJouantLInteractionPourAdversaire.internalRequiresPutTarget()) {
      Cursor<Joueur> targetCursor = getRelationTargetCursor(Joueur.class);
      try {
        joueurJouantLInteractionPourAdversaire.internalPutTarget(targetCursor);
      } finally {
        targetCursor.close();
      }
    }
    // The contextual info of the dice roll is an InfosContextuelles entity of its own, so a fresh
    // one is stored here to get a target id before the main entity is written.
    ToOne<InfosContextuelles> infosContextuellesLancerDes = entity.infosContextuellesLancerDes;
    if (infosContextuellesLancerDes != null && infosContextuellesLancerDes.internalRequiresPutTarget()) {
      Cursor<InfosContextuelles> targetCursor = getRelationTargetCursor(InfosContextuelles.class);
      try {
        infosContextuellesLancerDes.internalPutTarget(targetCursor);
      } finally {
        targetCursor.close();
      }
    }
    // Same for the dice-roll identifier: after this block its getTargetId() gives the value
    // written to identifiantLancerDesId further down.
    ToOne<IdentifiantLancerDes> identifiantLancerDes = entity.identifiantLancerDes;
    if (identifiantLancerDes != null && identifiantLancerDes.internalRequiresPutTarget()) {
      Cursor<IdentifiantLancerDes> targetCursor = getRelationTargetCursor(IdentifiantLancerDes.class);
      try {
        identifiantLancerDes.internalPutTarget(targetCursor);
      } finally {
        targetCursor.close();
      }
    }
    // Each field is read once into a local, and its property id is chosen as the real one or 0. A
    // property id of 0 makes the native call ignore that slot, so a null field is simply not
    // stored, and its converter is never called with null.
    List<String> _infosALogguer = entity.infosALogguer;
    int __id = _infosALogguer != null ? __ID_infosALogguer : 0;
    ResultatStepJeu.InformationsDeplacementSticky _deplacerSticky = entity.deplacerSticky;
    int __id2 = _deplacerSticky != null ? __ID_deplacerSticky : 0;
    IndicationsChocOuRaccourci _indicationsChocOuRaccourci = entity.indicationsChocOuRaccourci;
    int __id3 = _indicationsChocOuRaccourci != null ? __ID_indicationsChocOuRaccourci : 0;
    HashMap<TypeDes, Integer> _desALancer = entity.desALancer;
    int __id4 = _desALancer != null ? __ID_desALancer : 0;
    // First call of the chain, and the only one whose flag is 1, which opens a new put on the
    // cursor. It carries up to four converted string values: the log lines, the sticky move, the
    // crash or shortcut indication and the dice map. For example, with desALancer null, __id4 is 0
    // and the fourth slot is skipped.
    collect400000(
        cursor, 0, 1, __id, __id != 0 ? infosALogguerConverter.convertToDatabaseValue(_infosALogguer) : null, __id2, __id2 != 0 ?
            deplacerStickyConverter.convertToDatabaseValue(_deplacerSticky) : null, __id3, __id3 != 0 ?
            indicationsChocOuRaccourciConverter.convertToDatabaseValue(_indicationsChocOuRaccourci) : null, __id4, __id4 != 0 ? desALancerConverter.convertToDatabaseValue(_desALancer) : null);
    // Second string batch: the selectable squares of the path choice, the path constraints, the
    // object animation path and the action choice. It continues the same put with flag 0.
    List<SPoint> _casesSelectionnablesParChemin = entity.casesSelectionnablesParChemin;
    int __id5 = _casesSelectionnablesParChemin != null ? __ID_casesSelectionnablesParChemin : 0;
    List<ContrainteChemin> _listeContraintesChemin = entity.listeContraintesChemin;
    int __id6 = _listeContraintesChemin != null ? __ID_listeContraintesChemin : 0;
    List<SPoint> _cheminAnimationObjet = entity.cheminAnimationObjet;
    int __id7 = _cheminAnimationObjet != null ? __ID_cheminAnimationObjet : 0;
    ResultatStepJeu.ChoixPourAction _choixPourAction = entity.choixPourAction;
    int __id8 = _choixPourAction != null ? __ID_choixPourAction : 0;
    // Flag 0 here and in the later calls marks a continuation of the put opened above, not a new
    // object.
    collect400000(
        cursor, 0, 0, __id5, __id5 != 0 ? casesSelectionnablesParCheminConverter.convertToDatabaseValue(_casesSelectionnablesParChemin) : null, __id6, __id6 != 0 ? listeContraintesCheminConverter.convertToDatabaseValue(_listeContraintesChemin) : null, __id7, __id7 != 0 ? cheminAnimationObjetConverter.convertToDatabaseValue(_cheminAnimationObjet) : null, __id8,
        __id8 != 0 ? choixPourActionConverter.convertToDatabaseValue(_choixPourAction) : null);
    // Third string batch, for the ground items to add or remove and the finished double-trigger
    // items.
    InfosAjoutObjetAuSol _ajouterObjetAuSol = entity.ajouterObjetAuSol;
    int __id9 = _ajouterObjetAuSol != null ? __ID_ajouterObjetAuSol : 0;
    List<Pair<SPoint, Objet.TypeObjet>> _objetAuSolASupprimer = entity.objetAuSolASupprimer;
    int __id10 = _objetAuSolASupprimer != null ? __ID_objetAuSolASupprimer : 0;
    List _obstaclesAuSolASupprimer = entity.obstaclesAuSolASupprimer;
    int __id11 = _obstaclesAuSolASupprimer != null ? __ID_obstaclesAuSolASupprimer : 0;
    List<Pair<SPoint, Objet.TypeObjet>> _doubleDetenteTermineeSurObjetAuSol = entity.doubleDetenteTermineeSurObjetAuSol;
    int __id12 = _doubleDetenteTermineeSurObjetAuSol != null ? __ID_doubleDetenteTermineeSurObjetAuSol : 0;
    // obstaclesAuSolASupprimer is read as a raw List but goes through the same list-of-pairs
    // converter as its two neighbours.
    collect400000(
        cursor, 0, 0, __id9, __id9 != 0 ? ajouterObjetAuSolConverter.convertToDatabaseValue(_ajouterObjetAuSol) : null, __id10, __id10 != 0 ? objetAuSolASupprimerConverter.convertToDatabaseValue(_objetAuSolASupprimer) : null, __id11, __id11 != 0 ? obstaclesAuSolASupprimerConverter.convertToDatabaseValue(_obstaclesAuSolASupprimer) : null, __id12,
        __id12 != 0 ? doubleDetenteTermineeSurObjetAuSolConverter.convertToDatabaseValue(_doubleDetenteTermineeSurObjetAuSol) : null);
    // Last string batch. cadeauxAAjouterAuSol is stored as converted points here, alongside the
    // ToMany list handled after the id is assigned.
    List _cadeauxAAjouterAuSol = entity.cadeauxAAjouterAuSol;
    int __id13 = _cadeauxAAjouterAuSol != null ? __ID_cadeauxAAjouterAuSol : 0;
    // Getters are used where the entity exposes them, and direct field reads elsewhere. Either way
    // the value is read once and then reused for the null test and the conversion.
    List<SPoint> _chocsSurCases = entity.getChocsSurCases();
    int __id14 = _chocsSurCases != null ? __ID_chocsSurCases : 0;
    List<Long> _idJoueursSubissantChoc = entity.getIdJoueursSubissantChoc();
    int __id15 = _idJoueursSubissantChoc != null ? __ID_idJoueursSubissantChoc : 0;
    List<TypeAnimationChoc> _listeTypeAnimationChoc = entity.listeTypeAnimationChoc;
    int __id16 = _listeTypeAnimationChoc != null ? __ID_listeTypeAnimationChoc : 0;
    // The four converted lists fill all four string slots of this call, so a fifth would need
    // another collect400000.
    collect400000(
        cursor, 0, 0, __id13, __id13 != 0 ? cadeauxAAjouterAuSolConverter.convertToDatabaseValue(_cadeauxAAjouterAuSol) : null, __id14, __id14 != 0 ? chocsSurCasesConverter.convertToDatabaseValue(_chocsSurCases) : null, __id15, __id15 != 0 ? idJoueursSubissantChocConverter.convertToDatabaseValue(_idJoueursSubissantChoc) : null, __id16,
        __id16 != 0 ? listeTypeAnimationChocConverter.convertToDatabaseValue(_listeTypeAnimationChoc) : null);
    // Point and pair values whose converters yield numbers go into the numeric slots of
    // collect313311. The fallback is 0 rather than null, and it is ignored anyway because the
    // property id is also 0.
    SPoint _centrerCameraSurSticky = entity.centrerCameraSurSticky;
    int __id17 = _centrerCameraSurSticky != null ? __ID_centrerCameraSurSticky : 0;
    SPoint _caseOuSupprimerObjet = entity.caseOuSupprimerObjet;
    int __id18 = _caseOuSupprimerObjet != null ? __ID_caseOuSupprimerObjet : 0;
    Pair<ModificateurDes, Integer> _modificateurDesPourLancer = entity.modificateurDesPourLancer;
    int __id19 = _modificateurDesPourLancer != null ? __ID_modificateurDesPourLancer : 0;
    // The four leading 0/null pairs leave the string and byte-array slots unused. Then come three
    // id/value pairs for 64-bit values (here the sticky part id and two player ids) and three for
    // smaller integers (the converted camera point, square point and dice modifier pair). The
    // trailing zeros leave the floating-point slots unused.
    collect313311(
        cursor, 0, 0, 0, null, 0, null, 0, null, 0, null, __ID_stickyPartieId,
        entity.stickyPartieId,
        __ID_idJoueurLancantLesDes, entity.getIdJoueurLancantLesDes(), __ID_idJoueurSelectionnantCase,
        entity.getIdJoueurSelectionnantCase(), __id17, __id17 != 0 ? centrerCameraSurStickyConverter.convertToDatabaseValue(_centrerCameraSurSticky) : 0, __id18, __id18 != 0 ? caseOuSupprimerObjetConverter.convertToDatabaseValue(_caseOuSupprimerObjet) : 0, __id19, __id19 != 0 ? modificateurDesPourLancerConverter.convertToDatabaseValue(_modificateurDesPourLancer) : 0,
        0, 0, 0, 0);
    // Same layout again: three player or cloud ids as long values, then the converted implicit
    // dice modifier, path-selection origin and object type to animate.
    ModificateurDes _modificateurImplicite = entity.getModificateurImplicite();
    int __id20 = _modificateurImplicite != null ? __ID_modificateurImplicite : 0;
    SPoint _origineSelectionChemin = entity.origineSelectionChemin;
    int __id21 = _origineSelectionChemin != null ? __ID_origineSelectionChemin : 0;
    Objet.TypeObjet _objetAAnimerSurChemin = entity.objetAAnimerSurChemin;
    int __id22 = _objetAAnimerSurChemin != null ? __ID_objetAAnimerSurChemin : 0;
    // The long values are written even when they are 0, because their property ids are always
    // passed. Only the converted properties can be left out.
    collect313311(
        cursor, 0, 0, 0, null, 0, null, 0, null, 0, null, __ID_idJoueurSelectionnantChemin,
        entity.getIdJoueurSelectionnantChemin(),
        __ID_idJoueurChoixPourKlaxon, entity.getIdJoueurChoixPourKlaxon(), __ID_idCloudInteractionDonneesAssociees,
        entity.idCloudInteractionDonneesAssociees, __id20, __id20 != 0 ? modificateurImpliciteConverter.convertToDatabaseValue(_modificateurImplicite) : 0, __id21, __id21 != 0 ? origineSelectionCheminConverter.convertToDatabaseValue(_origineSelectionChemin) : 0, __id22, __id22 != 0 ? objetAAnimerSurCheminConverter.convertToDatabaseValue(_objetAAnimerSurChemin) : 0,
        0, 0, 0, 0);
    // typeAnimationChoc is converted into the third long slot, with a 0L fallback to match. The
    // klaxon count and two converted points fill the integer slots.
    TypeAnimationChoc _typeAnimationChoc = entity.typeAnimationChoc;
    int __id23 = _typeAnimationChoc != null ? __ID_typeAnimationChoc : 0;
    SPoint _cadeauASupprimerDeCase = entity.cadeauASupprimerDeCase;
    int __id24 = _cadeauASupprimerDeCase != null ? __ID_cadeauASupprimerDeCase : 0;
    SPoint _raccourciAInfecter = entity.getRaccourciAInfecter();
    int __id25 = _raccourciAInfecter != null ? __ID_raccourciAInfecter : 0;
    // These three collect313311 calls and the two that follow all have the same slot layout, so
    // any added numeric property must go into a free id/value pair or a new call.
    collect313311(
        cursor, 0, 0, 0, null, 0, null, 0, null, 0, null, __ID_idCloudInteractionDeDelegationDonneesAssociees,
        entity.idCloudInteractionDeDelegationDonneesAssociees,
        __ID_idJoueurSubissantTrou, entity.getIdJoueurSubissantTrou(), __id23, __id23 != 0 ? typeAnimationChocConverter.convertToDatabaseValue(_typeAnimationChoc) : 0L, __ID_nbKlaxonsPossedes, entity.getNbKlaxonsPossedes(), __id24, __id24 != 0 ? cadeauASupprimerDeCaseConverter.convertToDatabaseValue(_cadeauASupprimerDeCase) : 0, __id25,
        __id25 != 0 ? raccourciAInfecterConverter.convertToDatabaseValue(_raccourciAInfecter) : 0, 0, 0, 0, 0);
    // Relation target ids and turn counters go in as longs, and the clear-indication flag as 1 or
    // 0. getTargetId() gives the id set or stored in the ToOne blocks above, so those blocks must
    // run first.
    collect313311(
        cursor, 0, 0, 0, null, 0, null, 0, null, 0, null, __ID_nouveauJoueurEnInteractionId,
        entity.nouveauJoueurEnInteraction.getTargetId(),
        __ID_nouveauJoueurPourLequelEstJoueeLInteractionId, entity.nouveauJoueurPourLequelEstJoueeLInteraction.getTargetId(), __ID_joueurJouantLInteractionPourAdversaireId,
        entity.joueurJouantLInteractionPourAdversaire.getTargetId(), __ID_numeroNouveauTourDeJeu, entity.numeroNouveauTourDeJeu, __ID_nombreTourDeJeu,
        entity.nombreTourDeJeu, __ID_effacerIndicationChocOuRaccourci, entity.effacerIndicationChocOuRaccourci ? 1 : 0, 0, 0, 0, 0);
    // The four booleans are stored as 1 or 0 in the integer slots. For example,
    // isRaccourciEstInfecte() true writes 1 under __ID_raccourciEstInfecte.
    collect313311(
        cursor, 0, 0, 0, null, 0, null, 0, null, 0, null, __ID_infosContextuellesLancerDesId,
        entity.infosContextuellesLancerDes.getTargetId(),
        __ID_identifiantLancerDesId, entity.identifiantLancerDes.getTargetId(), __ID_choixPourKlaxon,
        entity.isChoixPourKlaxon() ? 1L : 0, __ID_klaxonPossedesParCoequipiers, entity.isKlaxonPossedesParCoequipiers() ? 1 : 0,
        __ID_raccourciEstInfecte, entity.isRaccourciEstInfecte() ? 1 : 0, __ID_interactionJoueePourAdversaire, entity.interactionJoueePourAdversaire ? 1 : 0, 0,
        0, 0, 0);
    // Closing call, with flag 2, which completes the put and returns the object's id. It is given
    // entity.id: an id of 0 asks the store for a new id, while a nonzero id updates that object.
    // It carries the two remaining flags, start of a new turn and engine waiting for the end of
    // the crash animation.
    long __assignedId = collect004000(
        cursor, entity.id, 2, __ID_debutNouveauTourDeJeu, entity.debutNouveauTourDeJeu ? 1 : 0, __ID_moteurDeJeuEnAttenteDeNotifFinAnimChoc,
        entity.moteurDeJeuEnAttenteDeNotifFinAnimChoc ? 1 : 0, 0, 0,
        0, 0);
    // Writing the assigned id back means that a second put of the same object updates it rather
    // than inserting a copy, and the ToMany handling below can link rows to this id.
    entity.id = __assignedId;

    // Setting the store reference lets the entity's lazy relations resolve their targets later.
    attachEntity(entity);
    // Runs only after the id is known, because pending changes to a ToMany list are stored as
    // links from this object's id to CaseCadeau or CaseSelectionnableInformations objects.
    checkApplyToManyToDb(entity.getListeCadeauxAAjouterAuSol(), CaseCadeau.class);
    checkApplyToManyToDb(entity.demanderSelectionCases, CaseSelectionnableInformations.class);
    return __assignedId;
  }

  /**
   * Gives the entity the cursor's boxStoreForEntities, which was passed in at construction.
   */
  private void attachEntity(ResultatStepJeu entity) {
    entity.__boxStore = boxStoreForEntities;
  }

  /**
   * Registered through the meta model so the store can build a ResultatStepJeuCursor whenever a
   * transaction needs one for this entity.
   */
  static final class Factory implements CursorFactory<ResultatStepJeu> {
    @Override
    public Cursor<ResultatStepJeu> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
      // Each call makes a new cursor with its own converter instances, tied to the given
      // transaction and native handle.
      return new ResultatStepJeuCursor(tx, cursorHandle, boxStoreForEntities);
    }
  }
}
