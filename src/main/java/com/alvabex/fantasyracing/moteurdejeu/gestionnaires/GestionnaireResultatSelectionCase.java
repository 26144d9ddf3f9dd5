/*
 * Turns a square picked on the graphic side into the next game-engine step. The caller passes the
 * wait reason the engine last set, and that reason picks the handler; any other reason throws.
 * Most handlers record the move's origin and destination on StickyMoteur. They then fill a
 * ResultatStepJeu with where to move the piece and which localized lines to log, and set the next
 * wait reason so the next graphic callback is routed. When a path crosses gift squares, only the
 * first stop is sent, the stop list is stored on StickyMoteur, and the final wait reason is saved
 * as the type of move to resume. Item use and bites are passed on to GestionnaireUtilisationObjet
 * and StickyMoteur.
 */
package com.alvabex.fantasyracing.moteurdejeu.gestionnaires;

import android.content.Context;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseCadeau;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.sauvegarde.DonneesASauvegarder;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.moteurdejeu.StickyMoteur;
import com.alvabex.fantasyracing.moteurdejeu.utils.UtilitaireMouvements;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no game state of its own: every read and write goes through the shared StickyMoteur, so
 * handlers only work while StickyMoteur describes the move that is waiting for this selection.
 */
public final class GestionnaireResultatSelectionCase {

    /**
     * Shared engine state: it is read for the moving player, board size and gift squares, and
     * written with the origin, destination, stop list and next wait reason.
     */
    private StickyMoteur stickyMoteur;
    /**
     * Used only to look up localized string resources for the log lines.
     */
    private Context context;
    /**
     * Receives the selection unchanged when the engine was waiting for a target square for an
     * item.
     */
    private GestionnaireUtilisationObjet gestionnaireUtilisationObjet;

    public GestionnaireResultatSelectionCase(StickyMoteur stickyMoteur, GestionnaireUtilisationObjet gestionnaireUtilisationObjet) {
        this.stickyMoteur = stickyMoteur;
        // The graphic engine returned by StickyMoteur is used directly as the Context, so string
        // lookups depend on it being set before this constructor runs.
        context = stickyMoteur.getMoteurGraphique();
        this.gestionnaireUtilisationObjet = gestionnaireUtilisationObjet;
    }

    /**
     * Accepts an action-phase selection only while the engine waits for ChoixAction. Any other
     * wait reason raises a RuntimeException naming the unexpected value, so calls made out of
     * order fail at once and do not move a piece.
     */
    public ResultatStepJeu surSelectionCaseDurantPhaseAction(CaseSelectionnableInformations caseSelectionnee, StickyMoteur.RaisonSelectionCaseDurantPhaseAction raisonSelectionCaseDurantPhaseAction, StickyMoteur.RaisonAttenteRetourMoteurGraphique dernierTypeAttendu) {

        if (dernierTypeAttendu == StickyMoteur.RaisonAttenteRetourMoteurGraphique.ChoixAction) {
            return gererSelectionCasePourMouvementSuiteAAction(caseSelectionnee, raisonSelectionCaseDurantPhaseAction);
        } else {
            throw new RuntimeException("surSelectionCaseDurantPhaseAction alors que nous n'etions pas en attente (" + dernierTypeAttendu + ")");
        }

    }

    /**
     * Routes by the last wait reason. Normal move, beer bottle, AimeLesCadeaux, combat victory,
     * leaving a hole and the four ice directions all share one move handler, and the
     * CauseDeplacement only changes the log text and the AimeLesCadeaux flags. Any value not
     * listed, null included, reaches the final throw.
     */
    public ResultatStepJeu surSelectionCase(CaseSelectionnableInformations caseSelectionnee, StickyMoteur.RaisonAttenteRetourMoteurGraphique dernierTypeAttendu) {
        if (dernierTypeAttendu == StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_deplacementNormal) {
            return gererSelectionCasePourMouvement(caseSelectionnee, CauseDeplacement.MouvementNormal);
        } else if (dernierTypeAttendu == StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_BiberonBiere) {
            return gererSelectionCasePourMouvement(caseSelectionnee, CauseDeplacement.BiberonDeBiere);
        } else if (dernierTypeAttendu == StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_AimeLesCadeaux) {
            return gererSelectionCasePourMouvement(caseSelectionnee, CauseDeplacement.AimeLesCadeaux);
        } else if (dernierTypeAttendu == StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_choc) {
            return gererSelectionCasePourChoc(caseSelectionnee);
        } else if (dernierTypeAttendu == StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_ImpactEclair) {
            return gererSelectionCasePourEclair(caseSelectionnee);
        }  else if (dernierTypeAttendu == StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_Pestiferation) {
            return gererSelectionCasePourPestiferation(caseSelectionnee);
        } else if (dernierTypeAttendu == StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_ImpactEtoileDeLancer) {
            return gererSelectionCasePourEtoileDeLancer(caseSelectionnee);
        } else if (dernierTypeAttendu == StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_derapage) {
            return gererSelectionCaseDerapage(caseSelectionnee);
        } else if (dernierTypeAttendu == StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_UtilisationObjet) {
            // The whole result comes from the item-use manager; nothing is recorded on
            // StickyMoteur here.
            return gestionnaireUtilisationObjet.surCaseSelectionnee(caseSelectionnee);
        } else if (dernierTypeAttendu == StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_victoireCombat) {
            return gererSelectionCasePourMouvement(caseSelectionnee, CauseDeplacement.VictoireCombat);
        } else if (dernierTypeAttendu == StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_ChuteTrou) {
            return gererSelectionCasePourMouvement(caseSelectionnee, CauseDeplacement.SortieTrou);
        } else if (dernierTypeAttendu == StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_Raccourci) {
            return gererSelectionCasePourRaccourci(caseSelectionnee);
        } else if (dernierTypeAttendu == StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_AdversaireMordable) {
            return gererSelectionCasePourMorsure(caseSelectionnee);
        } else if (dernierTypeAttendu == StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_VerglasHaut) {
            return gererSelectionCasePourMouvement(caseSelectionnee, CauseDeplacement.VerglasHaut);
        } else if (dernierTypeAttendu == StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_VerglasDroite) {
            return gererSelectionCasePourMouvement(caseSelectionnee, CauseDeplacement.VerglasDroite);
        } else if (dernierTypeAttendu == StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_VerglasGauche) {
            return gererSelectionCasePourMouvement(caseSelectionnee, CauseDeplacement.VerglasGauche);
        } else if (dernierTypeAttendu == StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_VerglasBas) {
            return gererSelectionCasePourMouvement(caseSelectionnee, CauseDeplacement.VerglasBas);
        } else {
            throw new RuntimeException("surResultatSelectionCase alors que nous n'etions pas en attente (" + dernierTypeAttendu + ")");
        }
    }

    /**
     * Used only inside this class to choose log lines and the AimeLesCadeaux flag handling; the
     * four ice values all produce the same single line.
     */
    private enum CauseDeplacement {
        MouvementNormal,
        BiberonDeBiere,
        AimeLesCadeaux,
        VictoireCombat,
        SortieTrou,
        VerglasHaut, VerglasBas, VerglasGauche, VerglasDroite
    }

    /**
     * Appends localized lines to infosALogguer for the given cause. Each line uses the masculine
     * or feminine resource chosen by ressourceSelonSexe. The choice of line compares start and end
     * columns (X) and rows (Y): equal X means a vertical move or none, a different X means a side
     * step.
     */
    private void calculerDialoguesDeplacement(List<String> infosALogguer,
                                              CauseDeplacement causeDeplacement,
                                              Joueur joueurEnDeplacement,
                                              SPoint positionDepartJoueur,
                                              CaseSelectionnableInformations finDeplacement) {
        int nombreCasesDeplacement;

        // Computed once for every cause, using the board's row and column counts, but only the
        // normal-move and combat-victory lines insert it.
        nombreCasesDeplacement = UtilitaireMouvements.calculerNombreCasesDeplacement(positionDepartJoueur, finDeplacement, stickyMoteur.getNbLignes(), stickyMoteur.getNbColonnes());

        if (causeDeplacement.equals(CauseDeplacement.MouvementNormal)) {
            int idDialogue = joueurEnDeplacement.ressourceSelonSexe(R.string.partie_en_cours_deplacement_de_x_cases_m, R.string.partie_en_cours_deplacement_de_x_cases_f);
            String s = String.format(context.getResources().getString(idDialogue), nombreCasesDeplacement);
            infosALogguer.add(s);
        }
        else if (causeDeplacement.equals(CauseDeplacement.BiberonDeBiere)) {
            // Same column: either the player stayed put (same Y as well) or moved along the
            // column.
            if (positionDepartJoueur.getX() == finDeplacement.getCoordonneesCase().getX()) {
                if (positionDepartJoueur.getY() == finDeplacement.getCoordonneesCase().getY()) {
                    int idDialogue = joueurEnDeplacement.ressourceSelonSexe(R.string.partie_en_cours_deplacement_bebe_boit_biere_pas_de_dep_m,
                            R.string.partie_en_cours_deplacement_bebe_boit_biere_pas_de_dep_f);
                    infosALogguer.add(context.getResources().getString(idDialogue));
                } else {
                    int idDialogue = joueurEnDeplacement.ressourceSelonSexe(R.string.partie_en_cours_deplacement_bebe_boit_biere_avance_m,
                            R.string.partie_en_cours_deplacement_bebe_boit_biere_avance_f);
                    // The number inserted is the vertical distance as computed with the row count,
                    // not nombreCasesDeplacement.
                    String s = String.format(context.getResources().getString(idDialogue), positionDepartJoueur.distanceVerticaleAuPoint(finDeplacement.getCoordonneesCase(), stickyMoteur.getNbLignes()));
                    infosALogguer.add(s);
                }
            } else {
                int idDialogue = joueurEnDeplacement.ressourceSelonSexe(R.string.partie_en_cours_deplacement_bebe_boit_biere_decalage_m,
                        R.string.partie_en_cours_deplacement_bebe_boit_biere_decalage_f);
                // A rightward horizontal distance of exactly 1 inserts the localized word for
                // right; any other distance inserts the word for left. Example: a step one column
                // to the right gives 1, so the right word is used.
                if (positionDepartJoueur.distanceHorizontaleAuPointVersLaDroite(finDeplacement.getCoordonneesCase(), stickyMoteur.getNbColonnes()) == 1) {
                    String s = String.format(context.getResources().getString(idDialogue), context.getResources().getString(R.string.droite));
                    infosALogguer.add(s);
                } else {
                    String s = String.format(context.getResources().getString(idDialogue), context.getResources().getString(R.string.gauche));
                    infosALogguer.add(s);
                }
            }

        } else if (causeDeplacement.equals(CauseDeplacement.AimeLesCadeaux)) {
            if (positionDepartJoueur.getX() == finDeplacement.getCoordonneesCase().getX()) {
                // The initial 0 is overwritten in every branch below before getString is called.
                int idDialogue = 0;
                if (positionDepartJoueur.getY() == finDeplacement.getCoordonneesCase().getY()) {
                    idDialogue = joueurEnDeplacement.ressourceSelonSexe(R.string.partie_en_cours_deplacement_rs_aime_les_cadeaux_pas_de_dep_m,
                            R.string.partie_en_cours_deplacement_rs_aime_les_cadeaux_pas_de_dep_f);

                } else {
                    // A vertical distance of 1 selects the dep_bas line, and any other non-zero
                    // distance selects the dep_haut line; neither string is formatted.
                    if (positionDepartJoueur.distanceVerticaleAuPoint(finDeplacement.getCoordonneesCase(), stickyMoteur.getNbLignes()) == 1) {
                        idDialogue = joueurEnDeplacement.ressourceSelonSexe(R.string.partie_en_cours_deplacement_rs_aime_les_cadeaux_dep_bas_m,
                                R.string.partie_en_cours_deplacement_rs_aime_les_cadeaux_dep_bas_f);
                    } else {
                        idDialogue = joueurEnDeplacement.ressourceSelonSexe(R.string.partie_en_cours_deplacement_rs_aime_les_cadeaux_dep_haut_m,
                                R.string.partie_en_cours_deplacement_rs_aime_les_cadeaux_dep_haut_f);

                    }
                }
                // Unlike the side-step branch, these lines are used as is, with no format
                // arguments.
                String s = context.getResources().getString(idDialogue);
                infosALogguer.add(s);
            } else {
                // Dialogue sur un decalage lateral
                int idDialogue = joueurEnDeplacement.ressourceSelonSexe(R.string.partie_en_cours_deplacement_rs_aime_les_cadeaux_dep_lat_m,
                        R.string.partie_en_cours_deplacement_rs_aime_les_cadeaux_dep_lat_f);
                // Same right/left rule as the beer-bottle side step: distance 1 to the right gives
                // the right word, otherwise the left word.
                if (positionDepartJoueur.distanceHorizontaleAuPointVersLaDroite(finDeplacement.getCoordonneesCase(), stickyMoteur.getNbColonnes()) == 1) {
                    String s = String.format(context.getResources().getString(idDialogue), context.getResources().getString(R.string.droite));
                    infosALogguer.add(s);
                } else {
                    String s = String.format(context.getResources().getString(idDialogue), context.getResources().getString(R.string.gauche));
                    infosALogguer.add(s);
                }
            }
        } else if (causeDeplacement.equals(CauseDeplacement.SortieTrou)) {
            int idDialogue = joueurEnDeplacement.ressourceSelonSexe(R.string.partie_en_cours_deplacement_sortie_trou_m, R.string.partie_en_cours_deplacement_sortie_trou_f);
            String s = context.getResources().getString(idDialogue);
            infosALogguer.add(s);
        } else if (causeDeplacement.equals(CauseDeplacement.VerglasBas) || causeDeplacement.equals(CauseDeplacement.VerglasHaut) || causeDeplacement.equals(CauseDeplacement.VerglasGauche) || causeDeplacement.equals(CauseDeplacement.VerglasDroite)) {
            // One gender-neutral line for all four ice directions, with no count or direction
            // inserted.
            String s = context.getResources().getString(R.string.partie_en_cours_sortie_verglas);
            infosALogguer.add(s);
        } else if (causeDeplacement.equals(CauseDeplacement.VictoireCombat)) {
            // Here the start is read from the player's current position. The caller passes that
            // same position as positionDepartJoueur, so both give the same comparison.
            int idDialogue = -1;
            // Checked in this order: a column change wins over a row change, and only when both
            // match does the player stay put.
            if (joueurEnDeplacement.getPositionSurPlateau().getX() != finDeplacement.getCoordonneesCase().getX()) {
                idDialogue = joueurEnDeplacement.ressourceSelonSexe(R.string.partie_en_cours_deplacement_deplacementbonus_victoirecombat_decalage_case_m,
                        R.string.partie_en_cours_deplacement_deplacementbonus_victoirecombat_decalage_case_f);
            } else if (joueurEnDeplacement.getPositionSurPlateau().getY() != finDeplacement.getCoordonneesCase().getY()) {
                idDialogue = joueurEnDeplacement.ressourceSelonSexe(R.string.partie_en_cours_deplacement_deplacementbonus_victoirecombat_avance_case_m,
                        R.string.partie_en_cours_deplacement_deplacementbonus_victoirecombat_avance_case_f);
            } else {
                idDialogue = joueurEnDeplacement.ressourceSelonSexe(R.string.partie_en_cours_deplacement_deplacementbonus_victoirecombat_ne_bouge_pas_m,
                        R.string.partie_en_cours_deplacement_deplacementbonus_victoirecombat_ne_bouge_pas_f);
                // In the stay-put case, a reply line is added first and the player's line is then
                // put in front of it.
                String s = context.getResources().getString(R.string.partie_en_cours_deplacement_deplacementbonus_victoirecombat_ne_bouge_pas_reponse);
                infosALogguer.add(s);
            }
            String s = String.format(context.getResources().getString(idDialogue), nombreCasesDeplacement);
            // Inserted at index 0 so the player's line is always first. Example: stay put gives
            // [player line, reply]; any other case gives just [player line].
            infosALogguer.add(0, s);
        }
    }

    /**
     * Handles every selection that is a plain move toward a chosen square. It records origin and
     * destination, splits the path at gift squares, logs the cause-specific lines, updates the
     * AimeLesCadeaux flags when that is the cause, and sends either the first gift stop or the
     * destination itself.
     */
    private ResultatStepJeu gererSelectionCasePourMouvement(CaseSelectionnableInformations caseSelectionnee, CauseDeplacement causeDeplacement) {
        ResultatStepJeu resultatStepJeu = new ResultatStepJeu();
        resultatStepJeu.infosALogguer = new ArrayList<>();
        Joueur joueurEnDeplacement = stickyMoteur.getJoueurEnDeplacement();
        SPoint positionDepartJoueur = joueurEnDeplacement.getPositionSurPlateau();

        // Origin and destination are stored before anything else so the later end-of-move step can
        // read them, even when the piece first stops at a gift square.
        stickyMoteur.setOrigineDeplacementJoueur(positionDepartJoueur);
        stickyMoteur.setFinDeplacementJoueur(caseSelectionnee);

        // Lists the squares on the way where the piece must stop for a gift. The list is stored on
        // StickyMoteur so later steps can continue through the remaining stops.
        ArrayList<CaseSelectionnableInformations> sousArretCheminIntermediairesCadeaux = UtilitaireMouvements.decompositionCheminPourArretSurCadeaux(stickyMoteur.getStickyPartieId(), positionDepartJoueur, caseSelectionnee, stickyMoteur.getListeCasesCadeaux(), stickyMoteur.getNbLignes(), stickyMoteur.getNbColonnes());
        stickyMoteur.setListeCasesArretPourCadeau(sousArretCheminIntermediairesCadeaux);
        List<String> infosALoguer = new ArrayList<>();
        calculerDialoguesDeplacement(infosALoguer, causeDeplacement, joueurEnDeplacement, positionDepartJoueur, caseSelectionnee);
        resultatStepJeu.infosALogguer.addAll(infosALoguer);
        // AimeLesCadeaux: choosing the starting square itself clears aUtiliseAimeLesCadeaux, while
        // any real move clears the AimeLesCadeauxTraite flag. In both cases the player is queued
        // for saving.
        if (causeDeplacement.equals(CauseDeplacement.AimeLesCadeaux)) {
            if ((positionDepartJoueur.getX() == caseSelectionnee.getCoordonneesCase().getX()) && (positionDepartJoueur.getY() == caseSelectionnee.getCoordonneesCase().getY())) {
                joueurEnDeplacement.setaUtiliseAimeLesCadeaux(false);
            } else {
                joueurEnDeplacement.setAimeLesCadeauxTraite(false);
            }
            DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurEnDeplacement);
        }

        // With at least one gift stop, only the first stop is sent as this step's target. The wait
        // reason becomes the intermediate-stop one, and FinDeDeplacement is saved so the move can
        // end normally after the stops.
        if (sousArretCheminIntermediairesCadeaux.size() > 0) {
            // The last argument is false for the stepped moves in this class and true for
            // shortcut, shock, lightning, plague and throwing-star moves.
            resultatStepJeu.deplacerSticky = new ResultatStepJeu.InformationsDeplacementSticky(joueurEnDeplacement.getId(), sousArretCheminIntermediairesCadeaux.get(0), false);
            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.FinDeDeplacementIntermediaire_surCaseObjet);
            stickyMoteur.setFinTypeDeDeplacementEnCours(StickyMoteur.RaisonAttenteRetourMoteurGraphique.FinDeDeplacement);

        } else {
            // pas d'options, on enregistre les infos pour la reponse
            resultatStepJeu.deplacerSticky = new ResultatStepJeu.InformationsDeplacementSticky(joueurEnDeplacement.getId(), caseSelectionnee, false);
            // No stop: the piece goes straight to the chosen square and the next callback is the
            // normal end of move.
            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.FinDeDeplacement);
        }

        return resultatStepJeu;
    }

    /**
     * Finds, among the opponents on squares next to the acting player, the first one standing on
     * the chosen square, and starts the bite attack with that opponent. The acting player is read
     * and reset in one call, so this runs once per bite. When no listed opponent is on the square,
     * adversaireQuiMord stays null and is passed on as is.
     */
    private ResultatStepJeu gererSelectionCasePourMorsure(CaseSelectionnableInformations caseSelectionnee) {
        Joueur joueurQuiTravaille = stickyMoteur.getAndResetJoueurEnCoursDeResolutionDAction();
        List<Joueur> adversairesMordables = stickyMoteur.getAdversairesSurCaseAdjacente(joueurQuiTravaille);
        Joueur adversaireQuiMord = null;
        Loop1:
        for (Joueur adversaireMordable:adversairesMordables) {
            if (adversaireMordable.getPositionSurPlateau().equals(caseSelectionnee.getCoordonneesCase())) {
                adversaireQuiMord = adversaireMordable;
                break Loop1;
            }
        }
        return stickyMoteur.declencherAttaqueDeMorsure(joueurQuiTravaille, adversaireQuiMord);

    }

    /**
     * Moves the player straight to the chosen shortcut square with the direct flag set and no log
     * lines. From engine version V10, a destination that is a gift square becomes the single stop.
     */
    private ResultatStepJeu gererSelectionCasePourRaccourci(CaseSelectionnableInformations caseSelectionnee) {
        boolean estArretCadeau = false;
        ResultatStepJeu resultatStepJeu = new ResultatStepJeu();
        Joueur joueurEnDeplacement = stickyMoteur.getJoueurEnDeplacement();
        SPoint positionDepartJoueur = joueurEnDeplacement.getPositionSurPlateau();

        stickyMoteur.setOrigineDeplacementJoueur(positionDepartJoueur);
        stickyMoteur.setFinDeplacementJoueur(caseSelectionnee);


        // Before V10 gift squares are ignored here. From V10 up to but not including V12, any
        // matching gift square counts. From V12 on, it counts only while its gift is present.
        if (stickyMoteur.getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V10.getId()) {
            Loop:
            for (CaseCadeau caseCadeau : stickyMoteur.getListeCasesCadeaux()) {
                if (caseCadeau.getCoordonneesCase().equals(caseSelectionnee.getCoordonneesCase())) {
                    if ((stickyMoteur.getVersionMoteur() < VersionsMoteurDeJeu.VersionsMoteur.V12.getId()) ||
                            (caseCadeau.isCadeauEstPresent())) {
                        estArretCadeau = true;
                        ArrayList<CaseSelectionnableInformations> listeArrets = new ArrayList<>();
                        listeArrets.add(caseSelectionnee);
                        // The stop list holds only the destination itself, because a shortcut has
                        // no intermediate path squares.
                        stickyMoteur.setListeCasesArretPourCadeau(listeArrets);
                        break Loop;
                    }
                }
            }
        }

        resultatStepJeu.deplacerSticky = new ResultatStepJeu.InformationsDeplacementSticky(joueurEnDeplacement.getId(), caseSelectionnee, true);
        // Without a gift stop, the next callback ends the shortcut directly. With one, the
        // intermediate-stop reason comes first and FinDeDeplacementRaccourci is saved as the final
        // step.
        if (!estArretCadeau) {
            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.FinDeDeplacementRaccourci);
        } else {
            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.FinDeDeplacementIntermediaire_surCaseObjet);
            stickyMoteur.setFinTypeDeDeplacementEnCours(StickyMoteur.RaisonAttenteRetourMoteurGraphique.FinDeDeplacementRaccourci);
        }
        // Tells the graphic side to remove the shock or shortcut marking now that a square was
        // picked.
        resultatStepJeu.effacerIndicationChocOuRaccourci = true;

        return resultatStepJeu;
    }

    /**
     * Moves the player directly to the square chosen after a shock. There is no gift-stop
     * splitting and no log lines, and the end-of-move type depends on the engine version.
     */
    private ResultatStepJeu gererSelectionCasePourChoc(CaseSelectionnableInformations caseSelectionnee) {
        ResultatStepJeu resultatStepJeu = new ResultatStepJeu();
        Joueur joueurEnDeplacement = stickyMoteur.getJoueurEnDeplacement();
        SPoint positionDepartJoueur = joueurEnDeplacement.getPositionSurPlateau();

        stickyMoteur.setOrigineDeplacementJoueur(positionDepartJoueur);
        stickyMoteur.setFinDeplacementJoueur(caseSelectionnee);
        resultatStepJeu.deplacerSticky = new ResultatStepJeu.InformationsDeplacementSticky(joueurEnDeplacement.getId(), caseSelectionnee, true);

        // Games on engine version V7 or earlier end a shock like a normal move. Later versions use
        // FinDeDeplacementNonBenefique, so the same saved game keeps the rules it started with.
        if (stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V7.getId()) {
            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.FinDeDeplacement);
        } else {
            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.FinDeDeplacementNonBenefique);
        }
        resultatStepJeu.effacerIndicationChocOuRaccourci = true;

        return resultatStepJeu;
    }

    /**
     * Direct move to the square hit by lightning, without gift stops or log lines. It differs from
     * the plague and throwing-star handlers only in the wait reason it sets.
     */
    private ResultatStepJeu gererSelectionCasePourEclair(CaseSelectionnableInformations caseSelectionnee) {
        ResultatStepJeu resultatStepJeu = new ResultatStepJeu();
        Joueur joueurEnDeplacement = stickyMoteur.getJoueurEnDeplacement();
        SPoint positionDepartJoueur = joueurEnDeplacement.getPositionSurPlateau();

        stickyMoteur.setOrigineDeplacementJoueur(positionDepartJoueur);
        stickyMoteur.setFinDeplacementJoueur(caseSelectionnee);
        resultatStepJeu.deplacerSticky = new ResultatStepJeu.InformationsDeplacementSticky(joueurEnDeplacement.getId(), caseSelectionnee, true);
        stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.FinDeDeplacementImpactEclair);
        resultatStepJeu.effacerIndicationChocOuRaccourci = true;

        return resultatStepJeu;
    }

    /**
     * Same direct-move pattern as the lightning handler, ending with the plague-specific wait
     * reason.
     */
    private ResultatStepJeu gererSelectionCasePourPestiferation(CaseSelectionnableInformations caseSelectionnee) {
        ResultatStepJeu resultatStepJeu = new ResultatStepJeu();
        Joueur joueurEnDeplacement = stickyMoteur.getJoueurEnDeplacement();
        SPoint positionDepartJoueur = joueurEnDeplacement.getPositionSurPlateau();

        stickyMoteur.setOrigineDeplacementJoueur(positionDepartJoueur);
        stickyMoteur.setFinDeplacementJoueur(caseSelectionnee);
        resultatStepJeu.deplacerSticky = new ResultatStepJeu.InformationsDeplacementSticky(joueurEnDeplacement.getId(), caseSelectionnee, true);
        stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.FinDeDeplacementPestiferation);
        resultatStepJeu.effacerIndicationChocOuRaccourci = true;

        return resultatStepJeu;
    }

    /**
     * Same direct-move pattern, ending with the throwing-star wait reason so the impact is
     * resolved at the next callback.
     */
    private ResultatStepJeu gererSelectionCasePourEtoileDeLancer(CaseSelectionnableInformations caseSelectionnee) {
        ResultatStepJeu resultatStepJeu = new ResultatStepJeu();
        Joueur joueurEnDeplacement = stickyMoteur.getJoueurEnDeplacement();
        SPoint positionDepartJoueur = joueurEnDeplacement.getPositionSurPlateau();

        stickyMoteur.setOrigineDeplacementJoueur(positionDepartJoueur);
        stickyMoteur.setFinDeplacementJoueur(caseSelectionnee);
        resultatStepJeu.deplacerSticky = new ResultatStepJeu.InformationsDeplacementSticky(joueurEnDeplacement.getId(), caseSelectionnee, true);
        stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.FinDeDeplacementImpactEtoileDeLancer);
        resultatStepJeu.effacerIndicationChocOuRaccourci = true;

        return resultatStepJeu;
    }


    /**
     * Handles a move chosen during the action phase. The path is split at gift squares as for
     * normal moves, and one log line is built from the action kind. After gift stops,
     * FinDeDeplacementEnPhaseDAction is saved as the final wait reason.
     */
    private ResultatStepJeu gererSelectionCasePourMouvementSuiteAAction(CaseSelectionnableInformations caseSelectionnee, StickyMoteur.RaisonSelectionCaseDurantPhaseAction raisonSelectionCaseDurantPhaseAction) {
        ResultatStepJeu resultatStepJeu = new ResultatStepJeu();
        resultatStepJeu.infosALogguer = new ArrayList<>();
        Joueur joueurEnDeplacement = stickyMoteur.getJoueurEnDeplacement();
        SPoint positionDepartJoueur = joueurEnDeplacement.getPositionSurPlateau();

        stickyMoteur.setOrigineDeplacementJoueur(positionDepartJoueur);
        stickyMoteur.setFinDeplacementJoueur(caseSelectionnee);


        // The square count is only inserted into the log line in the multi-piece cases below.
        int nombreDeCasesDeplacement = UtilitaireMouvements.calculerNombreCasesDeplacement(positionDepartJoueur, caseSelectionnee, stickyMoteur.getNbLignes(), stickyMoteur.getNbColonnes());
        ArrayList<CaseSelectionnableInformations> sousArretCheminIntermediairesCadeaux = UtilitaireMouvements.decompositionCheminPourArretSurCadeaux(stickyMoteur.getStickyPartieId(), positionDepartJoueur, caseSelectionnee, stickyMoteur.getListeCasesCadeaux(), stickyMoteur.getNbLignes(), stickyMoteur.getNbColonnes());
        stickyMoteur.setListeCasesArretPourCadeau(sousArretCheminIntermediairesCadeaux);
        int idString = -1;
        boolean aUnObjetASpecifier = false;
        int combienObjets = 0;
        // Plain move action: the line depends only on whether the player still holds at least one
        // active item, and it takes no arguments.
        if (raisonSelectionCaseDurantPhaseAction == StickyMoteur.RaisonSelectionCaseDurantPhaseAction.ActionDeplacement) {
            aUnObjetASpecifier = false;
            int nombreDObjets = joueurEnDeplacement.compterObjetsActifs();
            if (nombreDObjets > 0) {
                idString = joueurEnDeplacement.ressourceSelonSexe(R.string.partie_en_cours_deplacement_en_phase_daction_avec_objets_m,
                        R.string.partie_en_cours_deplacement_en_phase_daction_avec_objets_f);
            } else {
                idString = joueurEnDeplacement.ressourceSelonSexe(R.string.partie_en_cours_deplacement_en_phase_daction_sans_objets_m,
                        R.string.partie_en_cours_deplacement_en_phase_daction_sans_objets_f);
            }
        } else if (raisonSelectionCaseDurantPhaseAction == StickyMoteur.RaisonSelectionCaseDurantPhaseAction.ActionPiece) {
            aUnObjetASpecifier = true;
            // Number of pieces the chosen square requires, taken from the second element of the
            // square's needed-item pair.
            combienObjets = caseSelectionnee.getObjetNecessaire().second;
            // Pieces held by the active player, counted before they are spent on this square.
            int combienPieceAvantMatch = stickyMoteur.compterObjet(stickyMoteur.getJoueurActif(), Objet.TypeObjet.Piece, true);
            // One piece needed: 1_sur_1 when the player held exactly one, otherwise 1_sur_x.
            // Neither line takes arguments, so aUnObjetASpecifier is reset to false.
            if (combienObjets == 1) {
                if (combienPieceAvantMatch == 1) {
                    idString = joueurEnDeplacement.ressourceSelonSexe(R.string.partie_en_cours_deplacement_en_phase_daction_avec_piece_1_sur_1_m,
                            R.string.partie_en_cours_deplacement_en_phase_daction_avec_piece_1_sur_1_f);
                } else {
                    idString = joueurEnDeplacement.ressourceSelonSexe(R.string.partie_en_cours_deplacement_en_phase_daction_avec_piece_1_sur_x_m,
                            R.string.partie_en_cours_deplacement_en_phase_daction_avec_piece_1_sur_x_f);

                }
                aUnObjetASpecifier = false;

            } else {
                // Several pieces needed: x_sur_x when that equals the player's count, otherwise
                // x_sur_y. Example: the square needs 3 and the player holds 5, so x_sur_y is
                // formatted with 3 and the move's square count.
                if (combienObjets == combienPieceAvantMatch) {
                    idString = joueurEnDeplacement.ressourceSelonSexe(R.string.partie_en_cours_deplacement_en_phase_daction_avec_piece_x_sur_x_m,
                            R.string.partie_en_cours_deplacement_en_phase_daction_avec_piece_x_sur_x_f);

                } else {
                    idString = joueurEnDeplacement.ressourceSelonSexe(R.string.partie_en_cours_deplacement_en_phase_daction_avec_piece_x_sur_y_m,
                            R.string.partie_en_cours_deplacement_en_phase_daction_avec_piece_x_sur_y_f);
                }
            }
        }
        if (aUnObjetASpecifier) {
            // Arguments are passed as pieces needed first, then squares moved; the string
            // resources must expect them in that order.
            String s = String.format(context.getResources().getString(idString), combienObjets, nombreDeCasesDeplacement);
            resultatStepJeu.infosALogguer.add(s);
        } else {
            String s = context.getResources().getString(idString);
            resultatStepJeu.infosALogguer.add(s);
        }

        // Same first-stop rule as normal moves, but the saved final reason is
        // FinDeDeplacementEnPhaseDAction, so the action phase resumes after the last gift stop.
        if (sousArretCheminIntermediairesCadeaux.size() > 0) {
            resultatStepJeu.deplacerSticky = new ResultatStepJeu.InformationsDeplacementSticky(joueurEnDeplacement.getId(), sousArretCheminIntermediairesCadeaux.get(0), false);
            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.FinDeDeplacementIntermediaire_surCaseObjet);
            stickyMoteur.setFinTypeDeDeplacementEnCours(StickyMoteur.RaisonAttenteRetourMoteurGraphique.FinDeDeplacementEnPhaseDAction);

        } else {
            // pas d'options, on enregistre les infos pour la reponse
            resultatStepJeu.deplacerSticky = new ResultatStepJeu.InformationsDeplacementSticky(joueurEnDeplacement.getId(), caseSelectionnee, false);
            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.FinDeDeplacementEnPhaseDAction);

        }

        return resultatStepJeu;
    }

    /**
     * Handles the square chosen for a skid. It splits the path at gift squares, logs whether the
     * player skidded and how many squares upward, and marks the move sent to the graphic side as a
     * skid in both branches.
     */
    private ResultatStepJeu gererSelectionCaseDerapage(CaseSelectionnableInformations finDeplacement) {
        ResultatStepJeu resultatStepJeu = new ResultatStepJeu();
        resultatStepJeu.infosALogguer = new ArrayList<>();
        Joueur joueurEnDeplacement = stickyMoteur.getJoueurEnDeplacement();
        SPoint positionDepartJoueur = joueurEnDeplacement.getPositionSurPlateau();

        stickyMoteur.setOrigineDeplacementJoueur(positionDepartJoueur);
        stickyMoteur.setFinDeplacementJoueur(finDeplacement);

        ArrayList<CaseSelectionnableInformations> sousArretCheminIntermediairesCadeaux = UtilitaireMouvements.decompositionCheminPourArretSurCadeaux(stickyMoteur.getStickyPartieId(), positionDepartJoueur, finDeplacement, stickyMoteur.getListeCasesCadeaux(), stickyMoteur.getNbLignes(), stickyMoteur.getNbColonnes());
        stickyMoteur.setListeCasesArretPourCadeau(sousArretCheminIntermediairesCadeaux);

        // Choosing the current square means no skid took place, and the no-skid line is logged
        // without arguments.
        if (joueurEnDeplacement.getPositionSurPlateau().equals(finDeplacement.getCoordonneesCase())) {
            int idDialogue = joueurEnDeplacement.ressourceSelonSexe(R.string.partie_en_cours_phase_derapage_non_m, R.string.partie_en_cours_phase_derapage_non_f);
            resultatStepJeu.infosALogguer.add(context.getResources().getString(idDialogue));
        } else {
            // The count is computed as an upward vertical distance using the row count. It is
            // passed to the format as a String, so the resource must accept a text argument.
            int nombreCases = UtilitaireMouvements.calculerNombreCasesDeplacementVerticalHaut(positionDepartJoueur, finDeplacement.getCoordonneesCase(), stickyMoteur.getNbLignes());
            int idDialogue = joueurEnDeplacement.ressourceSelonSexe(R.string.partie_en_cours_phase_derapage_oui_m, R.string.partie_en_cours_phase_derapage_oui_f);
            resultatStepJeu.infosALogguer.add(String.format(context.getResources().getString(idDialogue), String.valueOf(nombreCases)));
        }

        if (sousArretCheminIntermediairesCadeaux.size() > 0) {
            resultatStepJeu.deplacerSticky = new ResultatStepJeu.InformationsDeplacementSticky(joueurEnDeplacement.getId(), sousArretCheminIntermediairesCadeaux.get(0), false);
            // Marked as a skid even for a gift stop, so the graphic side shows every step of the
            // path as skidding.
            resultatStepJeu.deplacerSticky.setEstUnDerapage();
            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.FinDeDeplacementIntermediaire_surCaseObjet);
            // FinDeDerapage is saved so the skid ends properly once the gift stops are done.
            stickyMoteur.setFinTypeDeDeplacementEnCours(StickyMoteur.RaisonAttenteRetourMoteurGraphique.FinDeDerapage);

        } else {
            // pas d'options, on enregistre les infos pour la reponse
            resultatStepJeu.deplacerSticky = new ResultatStepJeu.InformationsDeplacementSticky(joueurEnDeplacement.getId(), finDeplacement, false);
            resultatStepJeu.deplacerSticky.setEstUnDerapage();
            // No gift stop: the piece goes directly to the chosen square and the next callback
            // ends the skid.
            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.FinDeDerapage);
        }

        return resultatStepJeu;

    }


}
