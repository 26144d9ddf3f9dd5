/*
 * Buffers game entities until they are written together to ObjectBox boxes, through a single
 * lazily created instance. Callers queue objects through the set and ajouter methods, and most of
 * these raise the pending flag. Many single-value setters throw if a value is already queued, so
 * each such value can be queued only once per save cycle. sauvegarderLesDonnees then puts or
 * removes everything in a fixed order and appends a trace to the given StringBuilder. Ids returned
 * by inserts are linked into step results and the action-phase helper before those objects are
 * stored. The StickyPartie is written first with its integrity flag false and again at the very
 * end with it true.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.sauvegarde;

import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.interfacesMoteurs.des.IdentifiantLancerDes;
import com.alvabex.fantasyracing.interfacesMoteurs.des.ParametrageDes;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseObstacle;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.NombreUtilObjetsJoueur;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartieDebugInfo;
import com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques.DeplacementProvoque;
import com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques.DeplacementsProvoquesJoueur;
import com.alvabex.fantasyracing.moteurdejeu.utils.PhaseActionUtilitaire;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton regroupant les données en attente de sauvegarde.
 *
 * Ces données sont présentes sous forme de membres, puis sauvegardées en une fois via
 * {@link #sauvegarderLesDonnees(StringBuilder)}.
 */
public final class DonneesASauvegarder {
  private static final String LOG_TAG = "DonneesASauvegarder";
  /**
   * Shared instance, created on the first getInstance call and never replaced afterwards.
   */
  private static DonneesASauvegarder instance;

  /**
   * Raised by most setters and ajouter methods, and lowered only by reset and at the end of
   * sauvegarderLesDonnees. ajouterIdStickyPartieDebugInfoASupprimer and
   * setCasePourInformationDeplacementSticky leave it unchanged.
   */
  private boolean desDonneesSontASauvegarder;
  private StickyPartie stickyPartie;
  private List<Joueur> listeJoueurs;
  private IdentifiantLancerDes identifiantLancerDes;
  List<CaseSelectionnableInformations> listeCasesArretPourCadeau;
  List<CaseSelectionnableInformations> listeCasesPourPhaseAction_Deplacement;
  List<CaseSelectionnableInformations> listeCasesPourPhaseAction_Piece;
  /**
   * Paired slots: the ASupprimer one holds the entity to delete and the other the entity to store.
   * During a save the deletion runs before the put.
   */
  PhaseActionUtilitaire phaseActionUtilitaireASupprimer;
  PhaseActionUtilitaire phaseActionUtilitaire;
  CaseSelectionnableInformations finDeplacementJoueurASupprimer;
  CaseSelectionnableInformations finDeplacementJoueur;
  /**
   * Matched by reference, not by equality, against the queued gift stop cases and
   * finDeplacementJoueur. When an object matches, its newly inserted id is written into
   * resultatStepJeuCourant.deplacerSticky. Neither reset nor sauvegarderLesDonnees clears it, so
   * it keeps its value until it is set again.
   */
  private CaseSelectionnableInformations casePourInformationDeplacementSticky;
  List<DeplacementProvoque> listeDeplacementsProvoques;
  List<DeplacementProvoque> listeDeplacementsProvoquesASupprimer;
  List<DeplacementsProvoquesJoueur> listeDeplacementProvoqueJoueur;
  /**
   * Three separate step-result slots. The future one is also passed to phaseActionUtilitaire while
   * reachable case ids are recorded, so it must be queued before the action-phase cases are saved.
   */
  ResultatStepJeu resultatStepJeuCourant;
  ResultatStepJeu futurResultatStepJeu;
  ResultatStepJeu resultatStepJeuPostPubNvJoueurActif;
  DeplacementsProvoquesJoueur deplacementsProvoquesJoueur;
  CloudInteraction cloudInteraction;
  List<CaseObstacle> listeCasesObstacles;
  ParametrageDes parametrageDes;
  List<NombreUtilObjetsJoueur> listeNombreUtilObjetsJoueur;

  /**
   * Ids to delete by id at the end of a save, filled by ajouterIdStickyPartieDebugInfoASupprimer.
   * reset leaves both lists untouched, so queued ids survive until the next save.
   */
  List<Long> idsStickyPartieDebugInfoASupprimer;
  List<Long> idsResultatsStepJeuASupprimer;

  // Constructeur

  public static DonneesASauvegarder getInstance() {
    // Lazy creation on first access. Every later call returns the same object and its pending
    // state.
    if (instance == null) instance = new DonneesASauvegarder();
    return instance;
  }

  /**
   * Every list is allocated here except listeDeplacementProvoqueJoueur. That one stays null until
   * setListeDeplacementProvoque, which is why the save checks it for null.
   */
  private DonneesASauvegarder() {
    this.listeJoueurs = new ArrayList<>();
    this.listeCasesArretPourCadeau = new ArrayList<>();
    this.listeDeplacementsProvoques = new ArrayList<>();
    this.listeDeplacementsProvoquesASupprimer = new ArrayList<>();
    this.listeCasesPourPhaseAction_Deplacement = new ArrayList<>();
    this.listeCasesPourPhaseAction_Piece = new ArrayList<>();
    this.desDonneesSontASauvegarder = false;
    this.listeCasesObstacles = new ArrayList<>();
    this.listeNombreUtilObjetsJoueur = new ArrayList<>();
    this.idsStickyPartieDebugInfoASupprimer = new ArrayList<>();
    this.idsResultatsStepJeuASupprimer = new ArrayList<>();
  }

  /**
   * The debug info id is always queued. A step-result id of -1 means there is no step result to
   * delete, so it is skipped.
   */
  public void ajouterIdStickyPartieDebugInfoASupprimer(long idStickyPartieDebugInfoASupprimer, long idResultatStepJeu) {
    this.idsStickyPartieDebugInfoASupprimer.add(idStickyPartieDebugInfoASupprimer);
    if(idResultatStepJeu != -1) this.idsResultatsStepJeuASupprimer.add(idResultatStepJeu);
  }

  /**
   * To link an inserted id, the same object instance must also be queued as a gift stop case or as
   * finDeplacementJoueur.
   */
  public void setCasePourInformationDeplacementSticky(CaseSelectionnableInformations casePourInformationDeplacementSticky) {
    this.casePourInformationDeplacementSticky = casePourInformationDeplacementSticky;
  }

  // Methods

  public boolean desDonneesSontASauvegarder() {
    return desDonneesSontASauvegarder;
  }

  /**
   * Drops the pending data without writing anything. It does not clear
   * resultatStepJeuPostPubNvJoueurActif, casePourInformationDeplacementSticky or the two id
   * deletion lists.
   */
  public void reset() {
    this.stickyPartie = null;
    this.listeJoueurs.clear();
    this.identifiantLancerDes = null;
    this.listeCasesArretPourCadeau.clear();
    this.listeCasesPourPhaseAction_Deplacement.clear();
    this.listeCasesPourPhaseAction_Piece.clear();
    this.phaseActionUtilitaireASupprimer = null;
    this.phaseActionUtilitaire = null;
    this.finDeplacementJoueurASupprimer = null;
    this.finDeplacementJoueur = null;
    this.listeDeplacementsProvoques.clear();
    this.listeDeplacementsProvoquesASupprimer.clear();
    this.listeDeplacementProvoqueJoueur = null;
    this.resultatStepJeuCourant = null;
    this.futurResultatStepJeu = null;
    this.deplacementsProvoquesJoueur = null;
    this.cloudInteraction = null;
    this.desDonneesSontASauvegarder = false;
    this.listeCasesObstacles.clear();
    this.parametrageDes = null;
    this.listeNombreUtilObjetsJoueur.clear();
  }

  /**
   * Sauvegarder les données via l'ORM, puis vider les données en attente.
   */
  public void sauvegarderLesDonnees(StringBuilder stringBuilder) {
    stringBuilder.append("  - SVG DES DONNES");

    // First write, with the integrity flag false. It is set back to true only at the end of this
    // method, so a stored false value means the pass did not complete.
    if(this.stickyPartie != null) {
      this.stickyPartie.setSauvegardeEstIntegre(false);
      StickyPartie.getBox().put(this.stickyPartie);
      stringBuilder.append("    * stickypartie svg");
    }

    Box<Joueur> boxJoueur = Joueur.getBox();
    // Each queued player is put in turn. The list is then emptied so the same player is not
    // written again on the next save.
    for(Joueur joueur : this.listeJoueurs) {
      boxJoueur.put(joueur);
      stringBuilder.append("    * joueur ").append(joueur.getNom()).append(" svg");
    }
    this.listeJoueurs.clear();

    // The dice roll identifier is written once and released, which allows setIdentifiantLancerDes
    // to accept a new one without throwing.
    if(this.identifiantLancerDes != null) {
      stringBuilder.append("    * identifiantLancerDes svg : " + this.identifiantLancerDes);

      IdentifiantLancerDes.getBox().put(this.identifiantLancerDes);
      this.identifiantLancerDes = null;
    }

    Box<CaseSelectionnableInformations> caseSelectionnableInformationsBox = CaseSelectionnableInformations.getBox();
    for(CaseSelectionnableInformations caseSelectionnableInformations : this.listeCasesArretPourCadeau) {
      // put returns the id the store assigned. It is kept so it can be copied into the current
      // step result below.
      long idInseree = caseSelectionnableInformationsBox.put(caseSelectionnableInformations);
      stringBuilder.append("    * caseSelec pour KDO svg : ").append(caseSelectionnableInformations.getCoordonneesCase().toStringLight());

      // Case du déplacement du sticky : son id est renseigné dans le RSJ courant
      if(caseSelectionnableInformations == this.casePourInformationDeplacementSticky) {
        this.resultatStepJeuCourant.deplacerSticky.setCaseSelectionnableInformationsId(idInseree);
        stringBuilder.append("      -> insérée dans RSJ courant");
      }
    }
    this.listeCasesArretPourCadeau.clear();

    for(CaseSelectionnableInformations caseSelectionnableInformations : this.listeCasesPourPhaseAction_Deplacement) {
      // phaseActionUtilitaire must be non-null whenever this list has entries.
      // ajouterCasePourActionDeplacement sets both together. The helper and the future step result
      // are stored later, after these ids are added.
      long idInseree = caseSelectionnableInformationsBox.put(caseSelectionnableInformations);
      this.phaseActionUtilitaire.ajouterIdCaseAtteignableParDeplacement(idInseree, this.futurResultatStepJeu);
      stringBuilder.append("    * caseSelec pour action dép svg : ").append(caseSelectionnableInformations.getCoordonneesCase().toStringLight());
    }
    this.listeCasesPourPhaseAction_Deplacement.clear();

    for(CaseSelectionnableInformations caseSelectionnableInformations : this.listeCasesPourPhaseAction_Piece) {
      // Same linking as the movement cases, but ids go to the piece-reachable set of the helper.
      long idInseree = caseSelectionnableInformationsBox.put(caseSelectionnableInformations);
      this.phaseActionUtilitaire.ajouterIdCaseAtteignableParPiece(idInseree, this.futurResultatStepJeu);
      stringBuilder.append("    * caseSelec pour action pièces svg : ").append(caseSelectionnableInformations.getCoordonneesCase().toStringLight());
    }
    this.listeCasesPourPhaseAction_Piece.clear();

    // The old action-phase helper is removed before the new one is put, then both slots are
    // emptied.
    if(this.phaseActionUtilitaireASupprimer != null) {
      PhaseActionUtilitaire.getBox().remove(this.phaseActionUtilitaireASupprimer);
      this.phaseActionUtilitaireASupprimer = null;
      stringBuilder.append("    * phaseActionUtilitaire supprimée !");
    }

    if(this.phaseActionUtilitaire != null) {
      PhaseActionUtilitaire.getBox().put(this.phaseActionUtilitaire);
      stringBuilder.append("    * phaseActionUtilitaire svg : ").append(this.phaseActionUtilitaire.toString());
      this.phaseActionUtilitaire = null;
    }

    if(this.finDeplacementJoueurASupprimer != null) {
      this.finDeplacementJoueurASupprimer = null;
    }

    if(this.finDeplacementJoueur != null) {
      // The end-of-move case gets the same reference check as the gift stop cases. If it is the
      // sticky movement case, its new id also goes into the current step result.
      long idInseree = caseSelectionnableInformationsBox.put(this.finDeplacementJoueur);
      stringBuilder.append("    * finDeplacementJoueur svg : ").append(this.finDeplacementJoueur.getCoordonneesCase().toStringLight());

      if(this.finDeplacementJoueur == this.casePourInformationDeplacementSticky) {
        this.resultatStepJeuCourant.deplacerSticky.setCaseSelectionnableInformationsId(idInseree);
        stringBuilder.append("      -> insérée dans RSJ courant");
      }

      this.finDeplacementJoueur = null;
    }

    Box<DeplacementProvoque> deplacementProvoqueBox = DeplacementProvoque.getBox();
    // Created or modified provoked moves are put first, and the removals follow. An object present
    // in both lists therefore ends up deleted.
    for(DeplacementProvoque deplacementProvoque : this.listeDeplacementsProvoques) {
      deplacementProvoqueBox.put(deplacementProvoque);
      stringBuilder.append("    * deplacementProvoque svg : ").append(deplacementProvoque);
    }
    this.listeDeplacementsProvoques.clear();

    for(DeplacementProvoque deplacementProvoque : this.listeDeplacementsProvoquesASupprimer) {
      deplacementProvoqueBox.remove(deplacementProvoque);
      stringBuilder.append("    * deplacementProvoque supprimé : ").append(deplacementProvoque);
    }
    this.listeDeplacementsProvoquesASupprimer.clear();

    Box<DeplacementsProvoquesJoueur> deplacementsProvoquesJoueurBox = DeplacementsProvoquesJoueur.getBox();
    // This list is reset to null rather than cleared, which matches its null starting state and
    // the null check made here.
    if(this.listeDeplacementProvoqueJoueur != null) {
      for (DeplacementsProvoquesJoueur deplacementsProvoquesJoueur : this.listeDeplacementProvoqueJoueur) {
        deplacementsProvoquesJoueurBox.put(deplacementsProvoquesJoueur);
        stringBuilder.append("    * deplacementsProvoquesJoueur svg : ").append(deplacementsProvoquesJoueur);
      }
      this.listeDeplacementProvoqueJoueur = null;
    }

    // On rajoute l'id du stickyPartie jouée et on insère dans la BDD
    if(this.resultatStepJeuCourant != null) {
      // Both this branch and the else branch dereference stickyPartie, so every save needs a
      // StickyPartie queued through setStickyPartie. The null check at the top only skips the
      // first write.
      this.resultatStepJeuCourant.stickyPartieId = stickyPartie.getId();
      ResultatStepJeu.getBox().put(this.resultatStepJeuCourant);

      // Il a été inséré, on peut mettre à jour StickyPartie
      this.stickyPartie.resultatStepJeuCourantEstSauvegarde(this.resultatStepJeuCourant);

      stringBuilder.append("    * resultatStepJeuCourant svg : ").append(this.resultatStepJeuCourant);
      this.resultatStepJeuCourant = null;

    } else this.stickyPartie.resultatStepJeuCourantEstNull();

    // The future step result is put after the action-phase loops have recorded case ids against
    // it.
    if(this.futurResultatStepJeu != null) {
      ResultatStepJeu.getBox().put(this.futurResultatStepJeu);
      stringBuilder.append("    * futurResultatStepJeu svg : ").append(this.futurResultatStepJeu);
      this.futurResultatStepJeu = null;
    }

    // The step result queued through setResultatStepJeuPostPubNvJoueurActif is written and
    // released here.
    if(this.resultatStepJeuPostPubNvJoueurActif != null) {
      ResultatStepJeu.getBox().put(this.resultatStepJeuPostPubNvJoueurActif);
      stringBuilder.append("    * resultatStepJeuPostPubNvJoueurActif svg : ").append(this.resultatStepJeuPostPubNvJoueurActif);
      this.resultatStepJeuPostPubNvJoueurActif = null;
    }

    // This single provoked-move entry goes to the same box as the list above and is written after
    // it.
    if(this.deplacementsProvoquesJoueur != null) {
      deplacementsProvoquesJoueurBox.put(this.deplacementsProvoquesJoueur);
      stringBuilder.append("    * deplacementsProvoquesJoueur svg : ").append(this.deplacementsProvoquesJoueur.toString());
      this.deplacementsProvoquesJoueur = null;
    }

    // After this put, getCloudInteraction returns null until a new interaction is queued.
    if(this.cloudInteraction != null) {
      CloudInteraction.getBox().put(this.cloudInteraction);
      stringBuilder.append("    * cloudInteraction svg : ").append(this.cloudInteraction.toString());
      this.cloudInteraction = null;
    }

    if(this.listeCasesObstacles != null && this.listeCasesObstacles.size() > 0) {
      // Each queued obstacle is put one at a time, and the list is then emptied.
      for(CaseObstacle caseObstacle : this.listeCasesObstacles) {
        stringBuilder.append("    * caseObstacle svg : ").append(caseObstacle.toString());
        CaseObstacle.getBox().put(caseObstacle);
      }
      this.listeCasesObstacles.clear();
    }

    // Releasing the value here allows setParametrageDes to accept a new value without throwing.
    if(this.parametrageDes != null) {
      ParametrageDes.getBox().put(this.parametrageDes);
      stringBuilder.append("    * parametrageDes svg : ").append(this.parametrageDes.toString());
      this.parametrageDes = null;
    }

    if(this.listeNombreUtilObjetsJoueur != null && this.listeNombreUtilObjetsJoueur.size() > 0) {
      stringBuilder.append("    * listeNombreUtilObjetsJoueur svg");
      for(NombreUtilObjetsJoueur nombreUtilObjetsJoueur : this.listeNombreUtilObjetsJoueur) {
        NombreUtilObjetsJoueur.getBox().put(nombreUtilObjetsJoueur);
      }
      this.listeNombreUtilObjetsJoueur.clear();
    }

    // Deletions by id run after all puts. Any id queued through
    // ajouterIdStickyPartieDebugInfoASupprimer is removed in this pass, whatever else was saved.
    for(long idStickyPartieDebugInfoASupprimer : this.idsStickyPartieDebugInfoASupprimer) {
      StickyPartieDebugInfo.getBox().remove(idStickyPartieDebugInfoASupprimer);
    }
    this.idsStickyPartieDebugInfoASupprimer.clear();

    for(long idResultatStepJeuASupprimer : this.idsResultatsStepJeuASupprimer) {
      ResultatStepJeu.getBox().remove(idResultatStepJeuASupprimer);
    }
    this.idsResultatsStepJeuASupprimer.clear();

    // Cette valeur passe à true seulement une fois les sauvegardes diverses et variées effectuées
    if(this.stickyPartie != null) {
      this.stickyPartie.setSauvegardeEstIntegre(true);
      StickyPartie.getBox().put(this.stickyPartie);
      this.stickyPartie = null;
    }

    this.desDonneesSontASauvegarder = false;
    stringBuilder.append("  - FIN SVG DES DONNES");
  }

  // Setters - ajout de données

  public void setStickyPartie(StickyPartie stickyPartie) {
    // Unlike most single-value setters, this one replaces any StickyPartie already queued without
    // throwing.
    this.stickyPartie = stickyPartie;
    this.desDonneesSontASauvegarder = true;
  }

  public void ajouterJoueurASauvegarder(Joueur joueur) {
    this.listeJoueurs.add(joueur);
    this.desDonneesSontASauvegarder = true;
  }

  public void setIdentifiantLancerDes(IdentifiantLancerDes identifiantLancerDes) {
    // Throws while a roll identifier is still pending, so at most one can be queued per save
    // cycle.
    if(this.identifiantLancerDes != null) throw new RuntimeException("DonneesASauvegarder : demande de setIdentifiantLancerDes alors qu'un laner est déjà à svg.");
    this.identifiantLancerDes = identifiantLancerDes;
    this.desDonneesSontASauvegarder = true;
  }

  public void ajouterListeCasesArretPourCadeau(List<CaseSelectionnableInformations> listeCasesArretPourCadeau) {
    // The elements are copied into the internal list, so later changes to the caller's list are
    // not seen here.
    this.listeCasesArretPourCadeau.addAll(listeCasesArretPourCadeau);
    this.desDonneesSontASauvegarder = true;
  }

  public void setFinDeplacementJoueur(CaseSelectionnableInformations finDeplacementJoueur) {
    // Only one end-of-move case can be pending. A second call before a save throws.
    if(this.finDeplacementJoueur != null) throw new RuntimeException("DonneesASauvegarder : demande de setFinDeplacementJoueur alors qu'une fin de dép est déjà à svg.");
    this.finDeplacementJoueur = finDeplacementJoueur;
    this.desDonneesSontASauvegarder = true;
  }

  public void setFinDeplacementJoueurASupprimer(CaseSelectionnableInformations finDeplacementAsuppJoueur) {
    if(this.finDeplacementJoueurASupprimer != null) throw new RuntimeException("DonneesASauvegarder : demande de setFinDeplacementJoueurASupprimer alors qu'une fin de dép est déjà à supp.");
    this.finDeplacementJoueurASupprimer = finDeplacementAsuppJoueur;
    this.desDonneesSontASauvegarder = true;
  }

  public void setListeDeplacementProvoque(List<DeplacementsProvoquesJoueur> listeDeplacementProvoqueJoueur) {
    // The caller's list is kept by reference, not copied, and replaces any list already queued.
    this.listeDeplacementProvoqueJoueur = listeDeplacementProvoqueJoueur;
    this.desDonneesSontASauvegarder = true;
  }

  public void setDeplacementsProvoquesJoueur(DeplacementsProvoquesJoueur deplacementsProvoquesJoueur) {
    // Only one provoked-move entry can be pending per save. A second call before a save throws.
    if(this.deplacementsProvoquesJoueur != null) throw new RuntimeException("DonneesASauvegarder : demande de setDeplacementsProvoquesJoueur alors qu'un deplacement est déjà à svg.");
    this.deplacementsProvoquesJoueur = deplacementsProvoquesJoueur;
    this.desDonneesSontASauvegarder = true;
  }

  public void setResultatStepJeuCourant(ResultatStepJeu resultatStepJeuCourant) {
    // Throws if a current step result is already pending. The slot is freed only by a save or by
    // reset.
    if(this.resultatStepJeuCourant != null) throw new RuntimeException("DonneesASauvegarder : demande de setResultatStepJeuCourant alors qu'un ResultatStepJeu est déjà à svg.");
    this.resultatStepJeuCourant = resultatStepJeuCourant;
    this.desDonneesSontASauvegarder = true;
  }

  public void setFuturResultatStepJeu(ResultatStepJeu futurResultatStepJeu) {
    // Queuing the same instance again is accepted, but any other value throws. For example, A then
    // A is fine, while A then B, or A then null, throws.
    if(this.futurResultatStepJeu != null && futurResultatStepJeu != this.futurResultatStepJeu)
      throw new RuntimeException("DonneesASauvegarder : demande de setFuturResultatµStepJeu alors qu'un ResultatStepJeu est déjà à svg.");
    this.futurResultatStepJeu = futurResultatStepJeu;
    this.desDonneesSontASauvegarder = true;
  }

  public void setResultatStepJeuPostPubNvJoueurActif(ResultatStepJeu resultatStepJeu) {
    // Throws while a previous value is pending, and reset does not free this slot.
    if(this.resultatStepJeuPostPubNvJoueurActif != null) throw new RuntimeException("DonneesASauvegarder : demande de setResultatStepJeuPostPubNvJoueurActif alors qu'un ResultatStepJeu est déjà à svg.");
    this.resultatStepJeuPostPubNvJoueurActif = resultatStepJeu;
    this.desDonneesSontASauvegarder = true;
  }

  public void setPhaseActionUtilitaire(PhaseActionUtilitaire phaseActionUtilitaire) {
    // Throws if a helper is already pending. The ajouterCasePourAction methods below overwrite it
    // without this check.
    if(this.phaseActionUtilitaire != null) throw new RuntimeException("DonneesASauvegarder : demande de setPhaseActionUtilitaire alors qu'une phase d'action est déjà à svg.");
    this.phaseActionUtilitaire = phaseActionUtilitaire;
    this.desDonneesSontASauvegarder = true;
  }

  public void setPhaseActionUtilitaireASupprimer(PhaseActionUtilitaire phaseActionUtilitaireASupprimer) {
    // Only one helper can be queued for deletion per save cycle. A second call before a save
    // throws.
    if(this.phaseActionUtilitaireASupprimer != null) throw new RuntimeException("DonneesASauvegarder : demande de setPhaseActionUtilitaireASupprimer alors qu'une phase d'action est déjà à supp.");
    this.phaseActionUtilitaireASupprimer = phaseActionUtilitaireASupprimer;
    this.desDonneesSontASauvegarder = true;
  }

  public void ajouterDeplacementProvoqueCreeOuModifie(DeplacementProvoque deplacementProvoque) {
    // Queued for a put. The same object can also be queued for removal, and in that case the
    // removal wins.
    this.listeDeplacementsProvoques.add(deplacementProvoque);
    this.desDonneesSontASauvegarder = true;
  }

  public void ajouterDeplacementProvoqueSupprime(DeplacementProvoque deplacementProvoque) {
    // Queued entities are removed by entity during the save, after every put of created or
    // modified provoked moves.
    this.listeDeplacementsProvoquesASupprimer.add(deplacementProvoque);
    this.desDonneesSontASauvegarder = true;
  }

  public void ajouterCasePourActionDeplacement(PhaseActionUtilitaire phaseActionUtilitaire, CaseSelectionnableInformations caseSelectionnableInformations) {
    // Each call also replaces the pending helper, so the helper given last receives the ids of all
    // queued movement cases.
    this.listeCasesPourPhaseAction_Deplacement.add(caseSelectionnableInformations);
    this.phaseActionUtilitaire = phaseActionUtilitaire;
    this.desDonneesSontASauvegarder = true;
  }

  public void ajouterCasePourActionPiece(PhaseActionUtilitaire phaseActionUtilitaire, CaseSelectionnableInformations caseSelectionnableInformations) {
    // Same as the movement variant: the helper given last receives the ids of all queued piece
    // cases.
    this.listeCasesPourPhaseAction_Piece.add(caseSelectionnableInformations);
    this.phaseActionUtilitaire = phaseActionUtilitaire;
    this.desDonneesSontASauvegarder = true;
  }

  public void setCloudInteraction(CloudInteraction cloudInteraction) {
    // The exception message includes the name, object id and played flag of the interaction
    // already pending.
    if(this.cloudInteraction != null) throw new RuntimeException("DonneesASauvegarder : demande de setCloudInteraction alors qu'une CI est déjà à svg : " + this.cloudInteraction.getNomInteraction() + " (objId : " + this.cloudInteraction.getObjectId() + ", aEteJouee : " + this.cloudInteraction.getaEteJouee() + ")");
    this.cloudInteraction = cloudInteraction;
    this.desDonneesSontASauvegarder = true;
  }

  public CloudInteraction getCloudInteraction() {
    // Returns the interaction still pending, or null once it has been saved or reset.
    return cloudInteraction;
  }

  public void ajouterCaseObstacle(CaseObstacle caseObstacle) {
    // Appended without any duplicate check, so the same obstacle added twice is put twice.
    this.listeCasesObstacles.add(caseObstacle);
    this.desDonneesSontASauvegarder = true;
  }

  public void setParametrageDes(ParametrageDes parametrageDes) {
    // Only one dice setup can be pending. It is freed by a save or by reset.
    if(this.parametrageDes != null) throw new RuntimeException("DonneesASauvegarder : demande de setParametrageDes alors que des données de parametrage sont déjà renseingées.");
    this.parametrageDes = parametrageDes;
    this.desDonneesSontASauvegarder = true;
  }

  public void setListeNombreUtilObjetsJoueur(NombreUtilObjetsJoueur nombreUtilObjetsJoueur) {
    // Appends a single entry to the list rather than replacing it.
    this.listeNombreUtilObjetsJoueur.add(nombreUtilObjetsJoueur);
    this.desDonneesSontASauvegarder = true;
  }
}
