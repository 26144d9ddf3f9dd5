/*
 * Computes the squares a player may end on after each kind of move in the race engine, and the
 * squares of interest met along a chosen path. Dice moves, combat victories, skids, teleports,
 * shortcut jumps and big or small shocks each build a list of CaseSelectionnableInformations from
 * the player's position, the board size and a GestionnaireObstacles. That obstacle manager may
 * refuse a square or redirect it to a new destination, direction and move type. Shock and shortcut
 * outcomes are first laid out as six or ten eligible squares keyed by die result, and the rolled
 * value then picks one. Path walks split L-shaped moves into a vertical and a horizontal leg, or
 * step along a diagonal, wrapping around board edges, and collect squares holding a gift, a
 * shortcut or an opponent. Some branches read the engine version and the player lists of the
 * game's StickyPartie.
 */
package com.alvabex.fantasyracing.moteurdejeu.utils;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.interfacesMoteurs.chocs.CaseEligibleChocOuRaccourci;
import com.alvabex.fantasyracing.interfacesMoteurs.chocs.IndicationsChocOuRaccourci;
import com.alvabex.fantasyracing.interfacesMoteurs.des.TypeDes;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseCadeau;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseObstacle;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.Personnage;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ReglesSpeciales;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvement;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvementHorizontal;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvementVertical;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.TypeMouvement;
import com.alvabex.fantasyracing.moteurdejeu.StickyMoteur;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;
import com.alvabex.fantasyracing.moteurdejeu.gestionnaires.GestionnaireObstacles;
import com.alvabex.fantasyracing.moteurgraphique.lanceurdes.ResultatDe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stateless helper: every member is static and the only field is the constant log tag. Results
 * depend on the arguments, plus the StickyPartie looked up by game id and the StickyMoteur passed
 * in, where those are used.
 */
public final class UtilitaireMouvements {

    /**
     * Class name used as the Android log tag and as the prefix of two exception messages.
     */
    public static final String LOG_TAG = UtilitaireMouvements.class.getName();

    /**
     * Enriches the caller's selectable squares in place with squares met on the way to them. For
     * every selectable square and every move allowed to reach it, the path from the player's
     * position is walked. Squares holding a shortcut are collected, plus squares holding another
     * player when the character has the PrefereTaperAAvancer special rule. A collected square not
     * yet in the list is appended and also returned; one already present only gains the move that
     * passes over it. The returned list therefore holds only new entries, while
     * casesSelectionnables ends up holding old and new ones.
     */
    static public ArrayList<CaseSelectionnableInformations> ajouterCasesAvecPointDInteretAListeCasesSelectionnables(@NonNull Joueur joueurActif, int moteurVersion, int nbLignesPlateau,
                                                                                                                    int nbColonnesPlateau, long idPartie, GestionnaireObstacles gestionnaireObstacles,
                                                                                                                    @NonNull ArrayList<CaseSelectionnableInformations> casesSelectionnables) {
        ArrayList<CaseSelectionnableInformations> casesInteretAjoutees = new ArrayList<>();

        // Shortcuts are always searched; gifts never are in this method.
        ArrayList<TypeRechercheSurChemin> typesRecherche = new ArrayList<>();
        typesRecherche.add(TypeRechercheSurChemin.Raccourci);
        // The rule list is read for the given engine version, so the same character may or may not
        // search for opponents depending on that version.
        if (joueurActif.getPersonnage().getListeReglesSpeciales(moteurVersion).contains(ReglesSpeciales.PrefereTaperAAvancer)) {
            typesRecherche.add(TypeRechercheSurChemin.JoueurAdverse);
        }

        ArrayList<CaseSelectionnableInformations> casesInteret = new ArrayList<>();

        // All points of interest are gathered before any are merged. Appending to
        // casesSelectionnables while this for-each iterates over it would make the loop throw
        // ConcurrentModificationException.
        for (CaseSelectionnableInformations caseSelectionnable : casesSelectionnables) {
            for (Pair<TypeMouvement, DirectionMouvement> infosMouvement : caseSelectionnable.getListeMouvementsAutorises()) {
                // The gift list is null because the Cadeau search is never requested here, and
                // only that search reads it. Each call returns fresh entries that start at the
                // player's square and are built with the move used on the leg being walked.
                casesInteret.addAll(calculerListeCasesDInteretSurChemin(typesRecherche, idPartie, joueurActif.getPositionSurPlateau(),
                        caseSelectionnable.getCoordonneesCase(), infosMouvement.first, infosMouvement.second,
                        nbLignesPlateau, nbColonnesPlateau, null, gestionnaireObstacles));
            }
        }

        int positionDansListeCasesSelectionnables;
        for (CaseSelectionnableInformations caseInteret : casesInteret) {
            // Membership and index rely on CaseSelectionnableInformations.equals, unlike
            // ListeCasesAtteignables below, which matches on coordinates only. A square crossed by
            // several paths appears once per path in casesInteret. Whether later copies merge or
            // append depends on that equals.
            if (casesSelectionnables.contains(caseInteret)) {
                positionDansListeCasesSelectionnables = casesSelectionnables.indexOf(caseInteret);
            } else {
                positionDansListeCasesSelectionnables = -1;
            }

            if (positionDansListeCasesSelectionnables == -1) {
                // The new square goes straight into the caller's list, so later interest squares
                // in this loop are compared against it as well.
                casesSelectionnables.add(caseInteret);
                casesInteretAjoutees.add(caseInteret);
            } else {
                CaseSelectionnableInformations caseSelectionnableACompleter = casesSelectionnables.get(positionDansListeCasesSelectionnables);
                // The merged move is the first allowed move of the interest square, the one it was
                // built with on its path leg. The existing entry thereby learns that this move
                // also reaches it.
                caseSelectionnableACompleter.ajouterMouvementAutorise(caseInteret.getListeMouvementsAutorises().get(0).first,
                        caseInteret.getListeMouvementsAutorises().get(0).second);
            }
        }

        // Only entries appended by this call are returned. Entries that were merely completed with
        // an extra move are not.
        return casesInteretAjoutees;
    }

    /**
     * Indications pour un joueur en contact avec un raccourci
     *
     * @param coordonneesJoueur position sur le plateau du joueur concerné par les indications
     * @param nbLignesPlateau   nb de lignes du prochain plateau
     * @param nbColonnesPlateau nb de colonnes du prochain plateau
     * @return indications à mettre en place pour le joueur
     */
    public static IndicationsChocOuRaccourci calculerIndicationsRaccourci(StickyMoteur stickyMoteur, @NonNull SPoint coordonneesJoueur, int nbLignesPlateau, int nbColonnesPlateau) {
        // Lays out the ten eligible landing squares of a shortcut, one per die result 1 to 10, as
        // fixed offsets from the player. Negative Y is upward, the direction the vertical helpers
        // below call VersLeHaut. Results 1 to 4 send the player back up and results 5 to 10 send
        // the player down, and the impact rating improves as the result grows. Unlike the shock
        // layouts, no obstacle is consulted.
        ArrayList<CaseEligibleChocOuRaccourci> caseEligibles = new ArrayList<>();

        // case 1
        SPoint caseEligible1 = new SPoint(coordonneesJoueur.getX(), coordonneesJoueur.getY());
        // Result 1: four rows up in the same column, rated Maximal. The shift is kept between row
        // 0 and the last row by SPoint's own bound rule, so near the top edge the stored square
        // differs from a plain subtraction.
        caseEligible1.addY(-4, 0, nbLignesPlateau - 1);
        // The third argument is the die result that selects this entry; results follow the order
        // of the entries.
        CaseEligibleChocOuRaccourci caseEligibleChocOuRaccourci1 = new CaseEligibleChocOuRaccourci(caseEligible1, CaseEligibleChocOuRaccourci.DegreImpact.Maximal, 1);
        caseEligibles.add(caseEligibleChocOuRaccourci1);

        // case 2
        SPoint caseEligible2 = new SPoint(coordonneesJoueur.getX(), coordonneesJoueur.getY());
        // Results 2 and 3: three rows up and one column left or right, both rated Important.
        caseEligible2.addY(-3, 0, nbLignesPlateau - 1);
        caseEligible2.addX(-1, 0, nbColonnesPlateau - 1);
        CaseEligibleChocOuRaccourci caseEligibleChocOuRaccourci2 = new CaseEligibleChocOuRaccourci(caseEligible2, CaseEligibleChocOuRaccourci.DegreImpact.Important, 2);
        caseEligibles.add(caseEligibleChocOuRaccourci2);

        // case 3
        SPoint caseEligible3 = new SPoint(coordonneesJoueur.getX(), coordonneesJoueur.getY());
        caseEligible3.addY(-3, 0, nbLignesPlateau - 1);
        caseEligible3.addX(1, 0, nbColonnesPlateau - 1);
        CaseEligibleChocOuRaccourci caseEligibleChocOuRaccourci3 = new CaseEligibleChocOuRaccourci(caseEligible3, CaseEligibleChocOuRaccourci.DegreImpact.Important, 3);
        caseEligibles.add(caseEligibleChocOuRaccourci3);

        // case 4
        SPoint caseEligible4 = new SPoint(coordonneesJoueur.getX(), coordonneesJoueur.getY());
        // Result 4: one row up in the same column, rated Intermediaire, the mildest backward
        // result.
        caseEligible4.addY(-1, 0, nbLignesPlateau - 1);
        CaseEligibleChocOuRaccourci caseEligibleChocOuRaccourci4 = new CaseEligibleChocOuRaccourci(caseEligible4, CaseEligibleChocOuRaccourci.DegreImpact.Intermediaire, 4);
        caseEligibles.add(caseEligibleChocOuRaccourci4);

        // case 5
        SPoint caseEligible5 = new SPoint(coordonneesJoueur.getX(), coordonneesJoueur.getY());
        // Results 5 to 7: two rows down with one column left or right, or three rows straight
        // down, all rated PositifFaible.
        caseEligible5.addY(2, 0, nbLignesPlateau - 1);
        caseEligible5.addX(-1, 0, nbColonnesPlateau - 1);
        CaseEligibleChocOuRaccourci caseEligibleChocOuRaccourci5 = new CaseEligibleChocOuRaccourci(caseEligible5, CaseEligibleChocOuRaccourci.DegreImpact.PositifFaible, 5);
        caseEligibles.add(caseEligibleChocOuRaccourci5);

        // case 6
        SPoint caseEligible6 = new SPoint(coordonneesJoueur.getX(), coordonneesJoueur.getY());
        caseEligible6.addY(2, 0, nbLignesPlateau - 1);
        caseEligible6.addX(1, 0, nbColonnesPlateau - 1);
        CaseEligibleChocOuRaccourci caseEligibleChocOuRaccourci6 = new CaseEligibleChocOuRaccourci(caseEligible6, CaseEligibleChocOuRaccourci.DegreImpact.PositifFaible, 6);
        caseEligibles.add(caseEligibleChocOuRaccourci6);

        // case 7
        SPoint caseEligible7 = new SPoint(coordonneesJoueur.getX(), coordonneesJoueur.getY());
        caseEligible7.addY(3, 0, nbLignesPlateau - 1);
        CaseEligibleChocOuRaccourci caseEligibleChocOuRaccourci7 = new CaseEligibleChocOuRaccourci(caseEligible7, CaseEligibleChocOuRaccourci.DegreImpact.PositifFaible, 7);
        caseEligibles.add(caseEligibleChocOuRaccourci7);

        // case 8
        SPoint caseEligible8 = new SPoint(coordonneesJoueur.getX(), coordonneesJoueur.getY());
        // Results 8 and 9: four rows down and one column aside, rated PositifFort. Example: a
        // player at column 3, row 10 on a board tall enough gets column 2, row 14 for 8 and column
        // 4, row 14 for 9.
        caseEligible8.addY(4, 0, nbLignesPlateau - 1);
        caseEligible8.addX(-1, 0, nbColonnesPlateau - 1);
        CaseEligibleChocOuRaccourci caseEligibleChocOuRaccourci8 = new CaseEligibleChocOuRaccourci(caseEligible8, CaseEligibleChocOuRaccourci.DegreImpact.PositifFort, 8);
        caseEligibles.add(caseEligibleChocOuRaccourci8);

        // case 9
        SPoint caseEligible9 = new SPoint(coordonneesJoueur.getX(), coordonneesJoueur.getY());
        caseEligible9.addY(4, 0, nbLignesPlateau - 1);
        caseEligible9.addX(1, 0, nbColonnesPlateau - 1);
        CaseEligibleChocOuRaccourci caseEligibleChocOuRaccourci9 = new CaseEligibleChocOuRaccourci(caseEligible9, CaseEligibleChocOuRaccourci.DegreImpact.PositifFort, 9);
        caseEligibles.add(caseEligibleChocOuRaccourci9);

        // case 10
        SPoint caseEligible10 = new SPoint(coordonneesJoueur.getX(), coordonneesJoueur.getY());
        // Result 10: five rows straight down, the furthest forward square, also rated PositifFort.
        caseEligible10.addY(5, 0, nbLignesPlateau - 1);
        CaseEligibleChocOuRaccourci caseEligibleChocOuRaccourci10 = new CaseEligibleChocOuRaccourci(caseEligible10, CaseEligibleChocOuRaccourci.DegreImpact.PositifFort, 10);
        caseEligibles.add(caseEligibleChocOuRaccourci10);

        // Tagged Raccourci so callers can tell this layout apart from the shock layouts, which use
        // the same container.
        return new IndicationsChocOuRaccourci(caseEligibles, IndicationsChocOuRaccourci.TypeChocOuRaccourci.Raccourci);
    }

    /**
     * Maps a backward distance to its impact rating: 0 or 1 row gives Faible, 2 Intermediaire, 3
     * Important, and 4 or more Maximal. A lane cut to 0 by an obstacle therefore still yields an
     * entry, rated Faible.
     */
    private static CaseEligibleChocOuRaccourci.DegreImpact degreImpactSelonRecul(int recul) {
        if (recul <= 1) {
            return CaseEligibleChocOuRaccourci.DegreImpact.Faible;
        } else if (recul == 2) {
            return CaseEligibleChocOuRaccourci.DegreImpact.Intermediaire;
        } else if (recul == 3) {
            return CaseEligibleChocOuRaccourci.DegreImpact.Important;
        } else {
            return CaseEligibleChocOuRaccourci.DegreImpact.Maximal;
        }
    }

    /**
     * Indications pour un joueur en grand choc
     *
     * @param joueur            joueur concerné par les indications
     * @param nbLignesPlateau   nb de lignes du prochain plateau
     * @param nbColonnesPlateau nb de colonnes du prochain plateau
     * @return indications à mettre en place pour le joueur
     */
    public static IndicationsChocOuRaccourci calculerIndicationsGrosChoc(StickyMoteur stickyMoteur, @NonNull Joueur joueur, int nbLignesPlateau, int nbColonnesPlateau) {
        // Lays out the ten eligible squares of a big shock, one per die result 1 to 10, each
        // pushing the player upward or not at all. Nominal pushes shrink as the result grows.
        // Result 1 is the centre lane up to 4 rows; results 2 to 4 are the left, right and centre
        // lanes up to 3; 5 to 7 the same lanes up to 2; and 8 to 10 up to 1. Each push is capped
        // by the free distance found in its lane, and the rating comes from the capped distance,
        // not the nominal one.
        ArrayList<CaseEligibleChocOuRaccourci> caseEligibles = new ArrayList<>();
        // The player's position is read once; each entry builds a new SPoint from it, so the
        // shifts never move the player.
        SPoint coordonneesJoueur = joueur.getPositionSurPlateau();

        // Lane limits are 3 rows on the left, 4 in the centre and 3 on the right. Each returned
        // distance stops one row short of the first blocking obstacle in its lane.
        MaxReculChoc maxRecul = calculerReculsMaxSuiteAChoc(stickyMoteur, joueur, nbLignesPlateau, nbColonnesPlateau, 3, 4, 3);

        // case 1
        SPoint caseEligible1 = new SPoint(coordonneesJoueur.getX(), coordonneesJoueur.getY());
        // Result 1 uses the full centre distance, up to 4. Example: a blocking rock three rows
        // above leaves maxReculCentre at 2, so this entry goes two rows up and is rated
        // Intermediaire instead of Maximal.
        caseEligible1.addY(-maxRecul.maxReculCentre, 0, nbLignesPlateau - 1);
        CaseEligibleChocOuRaccourci caseEligibleChocOuRaccourci1 = new CaseEligibleChocOuRaccourci(caseEligible1, degreImpactSelonRecul(maxRecul.maxReculCentre), 1);
        caseEligibles.add(caseEligibleChocOuRaccourci1);

        // case 2
        SPoint caseEligible2 = new SPoint(coordonneesJoueur.getX(), coordonneesJoueur.getY());
        // The left lane distance is capped at the nominal 3 of this result before being applied.
        int reculMaxGauche = Math.min(3, maxRecul.maxReculGauche);
        caseEligible2.addY(-reculMaxGauche, 0, nbLignesPlateau - 1);
        // The sideways step is taken when at least one row of push is possible, or when the square
        // directly beside the player is free. With a push of 0 and a blocked side square, the
        // entry stays on the player's own square and is rated Faible.
        if (reculMaxGauche > 0 || maxRecul.caseGaucheDispo) {
            caseEligible2.addX(-1, 0, nbColonnesPlateau - 1);
        }
        // The rating is taken from the capped push, so a blocked lane gives a milder rating than
        // its nominal distance.
        CaseEligibleChocOuRaccourci caseEligibleChocOuRaccourci2 = new CaseEligibleChocOuRaccourci(caseEligible2, degreImpactSelonRecul(reculMaxGauche), 2);
        caseEligibles.add(caseEligibleChocOuRaccourci2);

        // case 3
        SPoint caseEligible3 = new SPoint(coordonneesJoueur.getX(), coordonneesJoueur.getY());
        int reculMaxDroit = Math.min(3, maxRecul.maxReculDroite);
        caseEligible3.addY(-reculMaxDroit, 0, nbLignesPlateau - 1);
        if (reculMaxDroit > 0 || maxRecul.caseDroiteDispo) {
            caseEligible3.addX(1, 0, nbColonnesPlateau - 1);
        }
        CaseEligibleChocOuRaccourci caseEligibleChocOuRaccourci3 = new CaseEligibleChocOuRaccourci(caseEligible3, degreImpactSelonRecul(reculMaxDroit), 3);
        caseEligibles.add(caseEligibleChocOuRaccourci3);

        // case 4
        SPoint caseEligible4 = new SPoint(coordonneesJoueur.getX(), coordonneesJoueur.getY());
        // Result 4 repeats the centre lane capped at 3, so it coincides with result 1 whenever the
        // centre lane has 3 rows or fewer of free space.
        int reculMaxCentre = Math.min(3, maxRecul.maxReculCentre);
        caseEligible4.addY(-reculMaxCentre, 0, nbLignesPlateau - 1);
        CaseEligibleChocOuRaccourci caseEligibleChocOuRaccourci4 = new CaseEligibleChocOuRaccourci(caseEligible4, degreImpactSelonRecul(reculMaxCentre), 4);
        caseEligibles.add(caseEligibleChocOuRaccourci4);

        // case 5
        SPoint caseEligible5 = new SPoint(coordonneesJoueur.getX(), coordonneesJoueur.getY());
        // From here the caps tighten to 2 for results 5 to 7, reusing the same lane variables.
        reculMaxGauche = Math.min(2, maxRecul.maxReculGauche);
        caseEligible5.addY(-reculMaxGauche, 0, nbLignesPlateau - 1);
        if (reculMaxGauche > 0 || maxRecul.caseGaucheDispo) {
            caseEligible5.addX(-1, 0, nbColonnesPlateau - 1);
        }
        CaseEligibleChocOuRaccourci caseEligibleChocOuRaccourci5 = new CaseEligibleChocOuRaccourci(caseEligible5, degreImpactSelonRecul(reculMaxGauche), 5);
        caseEligibles.add(caseEligibleChocOuRaccourci5);

        // case 6
        SPoint caseEligible6 = new SPoint(coordonneesJoueur.getX(), coordonneesJoueur.getY());
        reculMaxDroit = Math.min(2, maxRecul.maxReculDroite);
        caseEligible6.addY(-reculMaxDroit, 0, nbLignesPlateau - 1);
        if (reculMaxDroit > 0 || maxRecul.caseDroiteDispo) {
            caseEligible6.addX(1, 0, nbColonnesPlateau - 1);
        }
        CaseEligibleChocOuRaccourci caseEligibleChocOuRaccourci6 = new CaseEligibleChocOuRaccourci(caseEligible6, degreImpactSelonRecul(reculMaxDroit), 6);
        caseEligibles.add(caseEligibleChocOuRaccourci6);

        // case 7
        SPoint caseEligible7 = new SPoint(coordonneesJoueur.getX(), coordonneesJoueur.getY());
        reculMaxCentre = Math.min(2, maxRecul.maxReculCentre);
        caseEligible7.addY(-reculMaxCentre, 0, nbLignesPlateau - 1);
        CaseEligibleChocOuRaccourci caseEligibleChocOuRaccourci7 = new CaseEligibleChocOuRaccourci(caseEligible7, degreImpactSelonRecul(reculMaxCentre), 7);
        caseEligibles.add(caseEligibleChocOuRaccourci7);

        // case 8
        SPoint caseEligible8 = new SPoint(coordonneesJoueur.getX(), coordonneesJoueur.getY());
        // Results 8 to 10 cap every lane at 1 row, the mildest pushes of the layout.
        reculMaxGauche = Math.min(1, maxRecul.maxReculGauche);
        caseEligible8.addY(-reculMaxGauche, 0, nbLignesPlateau - 1);
        if (reculMaxGauche > 0 || maxRecul.caseGaucheDispo) {
            caseEligible8.addX(-1, 0, nbColonnesPlateau - 1);
        }
        CaseEligibleChocOuRaccourci caseEligibleChocOuRaccourci8 = new CaseEligibleChocOuRaccourci(caseEligible8, degreImpactSelonRecul(reculMaxGauche), 8);
        caseEligibles.add(caseEligibleChocOuRaccourci8);

        // case 9
        SPoint caseEligible9 = new SPoint(coordonneesJoueur.getX(), coordonneesJoueur.getY());
        reculMaxDroit = Math.min(1, maxRecul.maxReculDroite);
        caseEligible9.addY(-reculMaxDroit, 0, nbLignesPlateau - 1);
        if (reculMaxDroit > 0 || maxRecul.caseDroiteDispo) {
            caseEligible9.addX(1, 0, nbColonnesPlateau - 1);
        }
        CaseEligibleChocOuRaccourci caseEligibleChocOuRaccourci9 = new CaseEligibleChocOuRaccourci(caseEligible9, degreImpactSelonRecul(reculMaxDroit), 9);
        caseEligibles.add(caseEligibleChocOuRaccourci9);

        // case 10
        SPoint caseEligible10 = new SPoint(coordonneesJoueur.getX(), coordonneesJoueur.getY());
        reculMaxCentre = Math.min(1, maxRecul.maxReculCentre);
        caseEligible10.addY(-reculMaxCentre, 0, nbLignesPlateau - 1);
        CaseEligibleChocOuRaccourci caseEligibleChocOuRaccourci10 = new CaseEligibleChocOuRaccourci(caseEligible10, degreImpactSelonRecul(reculMaxCentre), 10);
        caseEligibles.add(caseEligibleChocOuRaccourci10);

        // Tagged GrosChoc. caseAtteignaleSuiteAChoc picks one entry by the die result stored in
        // each.
        return new IndicationsChocOuRaccourci(caseEligibles, IndicationsChocOuRaccourci.TypeChocOuRaccourci.GrosChoc);
    }

    /**
     * Indications pour un joueur en petit choc
     *
     * @param joueur            joueur concerné par les indications
     * @param nbLignesPlateau   nb de lignes du prochain plateau
     * @param nbColonnesPlateau nb de colonnes du prochain plateau
     * @return indications à mettre en place pour le joueur
     */
    public static IndicationsChocOuRaccourci calculerIndicationsPetitChoc(StickyMoteur stickyMoteur, @NonNull Joueur joueur, int nbLignesPlateau, int nbColonnesPlateau) {
        // Lays out the six eligible squares of a small shock, one per die result 1 to 6. Results 1
        // to 3 push up to 2 rows in the centre, left and right lanes; results 4 to 6 push 1 row in
        // the left, right and centre lanes. Each push is capped by the free distance in its lane
        // and rated from the capped value, as in the big shock layout.
        ArrayList<CaseEligibleChocOuRaccourci> caseEligibles = new ArrayList<>();
        SPoint coordonneesJoueur = joueur.getPositionSurPlateau();

        // All three lanes are explored to at most 2 rows, matching the largest push of this
        // layout.
        MaxReculChoc maxRecul = calculerReculsMaxSuiteAChoc(stickyMoteur, joueur, nbLignesPlateau, nbColonnesPlateau, 2, 2, 2);

        // case 1
        SPoint caseEligible1 = new SPoint(coordonneesJoueur.getX(), coordonneesJoueur.getY());
        // Result 1 is the centre lane capped at 2, rated Intermediaire when both rows above are
        // free.
        int reculMaxCentre = Math.min(2, maxRecul.maxReculCentre);
        caseEligible1.addY(-reculMaxCentre, 0, nbLignesPlateau - 1);
        CaseEligibleChocOuRaccourci caseEligibleChocOuRaccourci1 = new CaseEligibleChocOuRaccourci(caseEligible1, degreImpactSelonRecul(reculMaxCentre), 1);
        caseEligibles.add(caseEligibleChocOuRaccourci1);

        // case 2
        SPoint caseEligible2 = new SPoint(coordonneesJoueur.getX(), coordonneesJoueur.getY());
        int reculMaxGauche = Math.min(2, maxRecul.maxReculGauche);
        caseEligible2.addY(-reculMaxGauche, 0, nbLignesPlateau - 1);
        // Same sideways rule as the big shock: the step aside happens if the lane allows some push
        // or the side square itself is free.
        if (reculMaxGauche > 0 || maxRecul.caseGaucheDispo) {
            caseEligible2.addX(-1, 0, nbColonnesPlateau - 1);
        }
        CaseEligibleChocOuRaccourci caseEligibleChocOuRaccourci2 = new CaseEligibleChocOuRaccourci(caseEligible2, degreImpactSelonRecul(reculMaxGauche), 2);
        caseEligibles.add(caseEligibleChocOuRaccourci2);

        // case 3
        SPoint caseEligible3 = new SPoint(coordonneesJoueur.getX(), coordonneesJoueur.getY());
        int reculMaxDroit = Math.min(2, maxRecul.maxReculDroite);
        caseEligible3.addY(-reculMaxDroit, 0, nbLignesPlateau - 1);
        if (reculMaxDroit > 0 || maxRecul.caseDroiteDispo) {
            caseEligible3.addX(1, 0, nbColonnesPlateau - 1);
        }
        CaseEligibleChocOuRaccourci caseEligibleChocOuRaccourci3 = new CaseEligibleChocOuRaccourci(caseEligible3, degreImpactSelonRecul(reculMaxDroit), 3);
        caseEligibles.add(caseEligibleChocOuRaccourci3);

        // case 4
        SPoint caseEligible4 = new SPoint(coordonneesJoueur.getX(), coordonneesJoueur.getY());
        // Results 4 and 5 shrink the side pushes to a single row; result 6 does the same for the
        // centre.
        reculMaxGauche = Math.min(1, maxRecul.maxReculGauche);
        caseEligible4.addY(-reculMaxGauche, 0, nbLignesPlateau - 1);
        if (reculMaxGauche > 0 || maxRecul.caseGaucheDispo) {
            caseEligible4.addX(-1, 0, nbColonnesPlateau - 1);
        }
        CaseEligibleChocOuRaccourci caseEligibleChocOuRaccourci4 = new CaseEligibleChocOuRaccourci(caseEligible4, degreImpactSelonRecul(reculMaxGauche), 4);
        caseEligibles.add(caseEligibleChocOuRaccourci4);

        // case 5
        SPoint caseEligible5 = new SPoint(coordonneesJoueur.getX(), coordonneesJoueur.getY());
        reculMaxDroit = Math.min(1, maxRecul.maxReculDroite);
        caseEligible5.addY(-reculMaxDroit, 0, nbLignesPlateau - 1);
        if (reculMaxDroit > 0 || maxRecul.caseDroiteDispo) {
            caseEligible5.addX(1, 0, nbColonnesPlateau - 1);
        }
        CaseEligibleChocOuRaccourci caseEligibleChocOuRaccourci5 = new CaseEligibleChocOuRaccourci(caseEligible5, degreImpactSelonRecul(reculMaxDroit), 5);
        caseEligibles.add(caseEligibleChocOuRaccourci5);

        // case 6
        SPoint caseEligible6 = new SPoint(coordonneesJoueur.getX(), coordonneesJoueur.getY());
        // Result 6 equals the player's own square when the row just above is blocked.
        reculMaxCentre = Math.min(1, maxRecul.maxReculCentre);
        caseEligible6.addY(-reculMaxCentre, 0, nbLignesPlateau - 1);
        CaseEligibleChocOuRaccourci caseEligibleChocOuRaccourci6 = new CaseEligibleChocOuRaccourci(caseEligible6, degreImpactSelonRecul(reculMaxCentre), 6);
        caseEligibles.add(caseEligibleChocOuRaccourci6);

        // Tagged PetitChoc. With only six entries, a die value above 6 finds no match in
        // caseAtteignaleSuiteAChoc and raises an exception there.
        return new IndicationsChocOuRaccourci(caseEligibles, IndicationsChocOuRaccourci.TypeChocOuRaccourci.PetitChoc);
    }

    /**
     * Builds the localised message shown after a shock, choosing the male or female wording
     * through ressourceSelonSexe. Four cases are told apart: no movement at all, a purely sideways
     * move, a move of exactly one row whose wording takes no row count, and a move of several
     * rows. The die value is always the first format argument, and the side name, when present,
     * comes before the row count. nombreCaseVertical is only read when the vertical direction is
     * not PasDeMouvement.
     */
    private static String logPourChoc(Joueur joueurActif, Context context, int valeurDes, DirectionMouvement directionMouvement, int nombreCaseVertical) {
        String logMessage;
        // A shock entry that stayed on the player's square arrives here with both directions
        // PasDeMouvement and is reported with the protected wording.
        if (directionMouvement.getDirectionMouvementVertical().equals(DirectionMouvementVertical.PasDeMouvement)) {
            if (directionMouvement.getDirectionMouvementHorizontal().equals(DirectionMouvementHorizontal.PasDeMouvement)) {
                // il ne subit pas de choc (protégé ?)
                int resId = joueurActif.ressourceSelonSexe(R.string.partie_en_cours_choc_subi_protege_m, R.string.partie_en_cours_choc_subi_protege_f);
                // Only the die value fills this message, since no direction applies.
                logMessage = String.format(context.getResources().getString(resId), valeurDes);
            } else {
                // il n'y a pas de déplacement vertical en cas de choc
                int resId = joueurActif.ressourceSelonSexe(R.string.partie_en_cours_choc_subi_horizontal_m, R.string.partie_en_cours_choc_subi_horizontal_f);
                // Any horizontal direction other than VersLaDroite is reported as left.
                if (directionMouvement.getDirectionMouvementHorizontal().equals(DirectionMouvementHorizontal.VersLaDroite)) {
                    logMessage = String.format(context.getResources().getString(resId), valeurDes, context.getResources().getString(R.string.droite));
                } else {
                    logMessage = String.format(context.getResources().getString(resId), valeurDes, context.getResources().getString(R.string.gauche));
                }
            }
        } else {
            // A one-row move uses its own string pair without a count; other counts are inserted
            // into the text.
            if (nombreCaseVertical == 1) {
                if (directionMouvement.getDirectionMouvementHorizontal().equals(DirectionMouvementHorizontal.PasDeMouvement)) {
                    // il ne subit qu'un déplacement vertical
                    int resId = joueurActif.ressourceSelonSexe(R.string.partie_en_cours_choc_subi_1_case_droit_m, R.string.partie_en_cours_choc_subi_1_case_droit_f);
                    logMessage = String.format(context.getResources().getString(resId), valeurDes);
                } else {
                    // il a un déplacement vertical et horizontal
                    int resId = joueurActif.ressourceSelonSexe(R.string.partie_en_cours_choc_subi_1_case_m, R.string.partie_en_cours_choc_subi_1_case_f);
                    if (directionMouvement.getDirectionMouvementHorizontal().equals(DirectionMouvementHorizontal.VersLaDroite)) {
                        logMessage = String.format(context.getResources().getString(resId), valeurDes, context.getResources().getString(R.string.droite));
                    } else {
                        logMessage = String.format(context.getResources().getString(resId), valeurDes, context.getResources().getString(R.string.gauche));
                    }
                }
            } else {
                if (directionMouvement.getDirectionMouvementHorizontal().equals(DirectionMouvementHorizontal.PasDeMouvement)) {
                    // il ne subit qu'un déplacement vertical
                    int resId = joueurActif.ressourceSelonSexe(R.string.partie_en_cours_choc_subi_droit_m, R.string.partie_en_cours_choc_subi_droit_f);
                    // The row count is the second format argument here, while the combined message
                    // below places it third, after the side name.
                    logMessage = String.format(context.getResources().getString(resId), valeurDes, nombreCaseVertical);
                } else {
                    // il a un déplacement vertical et horizontal
                    int resId = joueurActif.ressourceSelonSexe(R.string.partie_en_cours_choc_subi_m, R.string.partie_en_cours_choc_subi_f);
                    if (directionMouvement.getDirectionMouvementHorizontal().equals(DirectionMouvementHorizontal.VersLaDroite)) {
                        logMessage = String.format(context.getResources().getString(resId), valeurDes, context.getResources().getString(R.string.droite), nombreCaseVertical);
                    } else {
                        logMessage = String.format(context.getResources().getString(resId), valeurDes, context.getResources().getString(R.string.gauche), nombreCaseVertical);
                    }
                }
            }
        }
        return logMessage;
    }

    /**
     * Resolves a rolled shock into the square the player must move to, along with a message
     * describing it. The big or small layout is rebuilt from the current board, and the entry
     * whose die result equals valeurDes is taken. Its offset from the player gives the direction
     * and move type. Only GrosChoc and PetitChoc are accepted; the shortcut type and any other
     * value throw at once. The first element of the pair is the selectable square, the second the
     * text built by logPourChoc.
     */
    public static Pair<CaseSelectionnableInformations, String> caseAtteignaleSuiteAChoc(Context context, StickyMoteur stickyMoteur, long idPartie,
                                                                                        IndicationsChocOuRaccourci.TypeChocOuRaccourci typeChocOuRaccourci, @NonNull Joueur joueurActif,
                                                                                        @NonNull Integer valeurDes, int nbLignesPlateau, int nbColonnesPlateau) {
        // The player's position is read once and used both to rebuild the layout and to compare
        // with the chosen entry.
        SPoint coordonneesJoueur = joueurActif.getPositionSurPlateau();
        SPoint coordonneesCaseAtteignable = null;
        // Defaults for an upward straight move. A matching entry overwrites them, and an entry
        // straight above the player ends with these same values.
        DirectionMouvement directionMouvement = new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, DirectionMouvementVertical.VersLeHaut);
        TypeMouvement typeMouvement = TypeMouvement.DeplacementY;
        boolean caseDistancePresente = false;
        IndicationsChocOuRaccourci indicationsChocOuRaccourci;

        switch (typeChocOuRaccourci) {
            case GrosChoc:
                indicationsChocOuRaccourci = calculerIndicationsGrosChoc(stickyMoteur, joueurActif, nbLignesPlateau, nbColonnesPlateau);
                break;
            case PetitChoc:
                indicationsChocOuRaccourci = calculerIndicationsPetitChoc(stickyMoteur, joueurActif, nbLignesPlateau, nbColonnesPlateau);
                break;
            case Raccourci:
            default:
                // Shortcuts are resolved by caseAtteignaleSuiteARaccourci; requesting one here
                // throws.
                throw new RuntimeException("UtilitaireMouvements::caseAtteignaleSuiteAChoc pour typeChoc : " + typeChocOuRaccourci);
        }

        List<CaseEligibleChocOuRaccourci> caseEligibles = indicationsChocOuRaccourci.getListeCasesEligibles();
        for (CaseEligibleChocOuRaccourci caseEligibleChocOuRaccourci : caseEligibles) {

            if (caseEligibleChocOuRaccourci.getResultatDeAssocie() == valeurDes) {
                caseDistancePresente = true;
                coordonneesCaseAtteignable = caseEligibleChocOuRaccourci.getCoordonneesCase();
                // An entry equal to the player's square means no movement at all, e.g. a lane with
                // no free row and a blocked side square.
                if (caseEligibleChocOuRaccourci.getCoordonneesCase().getX() == coordonneesJoueur.getX()
                        && caseEligibleChocOuRaccourci.getCoordonneesCase().getY() == coordonneesJoueur.getY()) {
                    // pas de déplacement
                    directionMouvement.setDirectionMouvementVertical(DirectionMouvementVertical.PasDeMouvement);
                    directionMouvement.setDirectionMouvementHorizontal(DirectionMouvementHorizontal.PasDeMouvement);
                } else {
                    // déplacement
                    if (caseEligibleChocOuRaccourci.getCoordonneesCase().getY() == coordonneesJoueur.getY()) {
                        // Same row means a purely sideways step. A different row means an upward
                        // push, since every shock offset is upward or zero.
                        directionMouvement.setDirectionMouvementVertical(DirectionMouvementVertical.PasDeMouvement);
                        typeMouvement = TypeMouvement.DeplacementX;
                    } else {
                        directionMouvement.setDirectionMouvementVertical(DirectionMouvementVertical.VersLeHaut);
                        // Provisionally a combined move; it is reset to DeplacementY below when
                        // the column did not change.
                        typeMouvement = TypeMouvement.DeplacementsSimultanes;
                    }

                    // Side entries are only ever one column away, so a larger column difference
                    // can only come from the step crossing the board edge, and the direction is
                    // then the opposite of the sign. Example: on an 8-column board, a right step
                    // from column 7 stored as column 0 is smaller than 7 but not 6, so it is read
                    // as VersLaDroite.
                    if (caseEligibleChocOuRaccourci.getCoordonneesCase().getX() < coordonneesJoueur.getX()) {
                        if (caseEligibleChocOuRaccourci.getCoordonneesCase().getX() == coordonneesJoueur.getX() - 1) {
                            directionMouvement.setDirectionMouvementHorizontal(DirectionMouvementHorizontal.VersLaGauche);
                        } else {
                            directionMouvement.setDirectionMouvementHorizontal(DirectionMouvementHorizontal.VersLaDroite);
                        }
                    } else if (caseEligibleChocOuRaccourci.getCoordonneesCase().getX() > coordonneesJoueur.getX()) {
                        if (caseEligibleChocOuRaccourci.getCoordonneesCase().getX() == coordonneesJoueur.getX() + 1) {
                            directionMouvement.setDirectionMouvementHorizontal(DirectionMouvementHorizontal.VersLaDroite);
                        } else {
                            directionMouvement.setDirectionMouvementHorizontal(DirectionMouvementHorizontal.VersLaGauche);
                        }
                    } else {
                        typeMouvement = TypeMouvement.DeplacementY;
                    }
                }
                // Die results are unique within a layout, so the first match ends the search.
                break;
            }
        }

        // Reached when valeurDes matches no entry: below 1, or above 10 for a big shock and above
        // 6 for a small one.
        if (!caseDistancePresente) {
            throw new RuntimeException("UtilitaireMouvements::caseAtteignaleSuiteAGrosChoc() résultat du D10 supérieur à 10 ou inférieur à 1 : " + valeurDes);
        }

        // The chosen entry's square becomes the destination and the player's square the start.
        // Unlike the shortcut case, no move is preset as selected.
        CaseSelectionnableInformations informations = new CaseSelectionnableInformations(idPartie, coordonneesCaseAtteignable, coordonneesJoueur, directionMouvement, typeMouvement);
        // The row count is measured upward with wrap-around, using the row count held by
        // stickyMoteur. Example: 12 rows, player on row 1, target on row 10 gives 1 + 12 - 10 = 3
        // rows.
        int nombreCaseVertical = calculerNombreCasesDeplacementVerticalHaut(joueurActif.getPositionSurPlateau(), informations.getCoordonneesCase(), stickyMoteur.getNbLignes());
        String logPourChoc = logPourChoc(joueurActif, context, valeurDes, directionMouvement, nombreCaseVertical);

        return new Pair<>(informations, logPourChoc);
    }

    /**
     * Lists the teleport destinations: two rows straight down, and one row down diagonally right
     * and left. Only the landing square is tested, not the squares in between. A candidate is
     * dropped when the obstacle manager reports a wall or rock on it. Each entry has its selected
     * move preset to the one it was built with.
     */
    public static List<CaseSelectionnableInformations> caseAtteignaleSuiteABaguetteTeleportation(long idPartie, @NonNull SPoint coordonneesJoueur, int nbLignesPlateau, int nbColonnesPlateau, GestionnaireObstacles gestionnaireObstaclesAAppliquer) {
        List<CaseSelectionnableInformations> caseSelectionnableInformations = new ArrayList<>();
        SPoint coordonneesCaseAtteignable;
        DirectionMouvement directionMouvement = new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, DirectionMouvementVertical.VersLeBas);
        TypeMouvement typeMouvement = TypeMouvement.Teleportation;
        CaseSelectionnableInformations caseSelectionnableInformationTemp;

        // case 1

        coordonneesCaseAtteignable = new SPoint(coordonneesJoueur);
        // A new SPoint is built from the player's position for each candidate, so one candidate's
        // shifts never carry into the next. The offset is bounded by SPoint's own rule.
        coordonneesCaseAtteignable.addY(2, 0, nbLignesPlateau - 1);
        // A wall or rock on the landing square removes the candidate; other obstacles do not.
        if (!gestionnaireObstaclesAAppliquer.caseContientMurOuRocher(coordonneesCaseAtteignable)) {
            caseSelectionnableInformationTemp = new CaseSelectionnableInformations(idPartie, coordonneesCaseAtteignable, coordonneesJoueur, directionMouvement, typeMouvement);
            caseSelectionnableInformationTemp.setMouvementSelectionne(new Pair<>(typeMouvement, directionMouvement));
            caseSelectionnableInformations.add(caseSelectionnableInformationTemp);
        }

        // case 2

        directionMouvement = new DirectionMouvement(DirectionMouvementHorizontal.VersLaDroite, DirectionMouvementVertical.VersLeBas);
        coordonneesCaseAtteignable = new SPoint(coordonneesJoueur);
        coordonneesCaseAtteignable.addX(1, 0, nbColonnesPlateau - 1);
        coordonneesCaseAtteignable.addY(1, 0, nbLignesPlateau - 1);
        if (!gestionnaireObstaclesAAppliquer.caseContientMurOuRocher(coordonneesCaseAtteignable)) {
            caseSelectionnableInformationTemp = new CaseSelectionnableInformations(idPartie, coordonneesCaseAtteignable, coordonneesJoueur, directionMouvement, typeMouvement);
            caseSelectionnableInformationTemp.setMouvementSelectionne(new Pair<>(typeMouvement, directionMouvement));
            caseSelectionnableInformations.add(caseSelectionnableInformationTemp);
        }

        // case 3

        directionMouvement = new DirectionMouvement(DirectionMouvementHorizontal.VersLaGauche, DirectionMouvementVertical.VersLeBas);
        coordonneesCaseAtteignable = new SPoint(coordonneesJoueur);
        coordonneesCaseAtteignable.addX(-1, 0, nbColonnesPlateau - 1);
        coordonneesCaseAtteignable.addY(1, 0, nbLignesPlateau - 1);
        if (!gestionnaireObstaclesAAppliquer.caseContientMurOuRocher(coordonneesCaseAtteignable)) {
            caseSelectionnableInformationTemp = new CaseSelectionnableInformations(idPartie, coordonneesCaseAtteignable, coordonneesJoueur, directionMouvement, typeMouvement);
            caseSelectionnableInformationTemp.setMouvementSelectionne(new Pair<>(typeMouvement, directionMouvement));
            caseSelectionnableInformations.add(caseSelectionnableInformationTemp);
        }

        return caseSelectionnableInformations;
    }

    /**
     * Resolves a rolled shortcut into its landing square, using the ten-entry layout of
     * calculerIndicationsRaccourci and a fixed direction per result. The move type is always
     * Teleportation, and the selected move is preset on the returned entry. Results outside 1 to
     * 10 match no entry and throw.
     */
    public static CaseSelectionnableInformations caseAtteignaleSuiteARaccourci(StickyMoteur stickyMoteur, long idPartie, @NonNull SPoint coordonneesJoueur, @NonNull Integer valeurDes, int nbLignesPlateau, int nbColonnesPlateau) {
        SPoint coordonneesCaseAtteignable = null;
        DirectionMouvement directionMouvement = new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, DirectionMouvementVertical.VersLeHaut);
        TypeMouvement typeMouvement = TypeMouvement.Teleportation;
        boolean caseDistancePresente = false;

        // The layout is rebuilt from the current position on each call, so it always matches the
        // square the player stands on.
        List<CaseEligibleChocOuRaccourci> caseEligibles = calculerIndicationsRaccourci(stickyMoteur, coordonneesJoueur, nbLignesPlateau, nbColonnesPlateau).getListeCasesEligibles();
        for (CaseEligibleChocOuRaccourci caseEligibleChocOuRaccourci : caseEligibles) {

            if (caseEligibleChocOuRaccourci.getResultatDeAssocie() == valeurDes) {
                caseDistancePresente = true;
                coordonneesCaseAtteignable = caseEligibleChocOuRaccourci.getCoordonneesCase();
                // Directions per result: 1 and 4 are up. For 2 and 3 the vertical part stays at
                // its default VersLeHaut, so they read as up-left and up-right. 5 and 8 are
                // down-left, 6 and 9 down-right, and 7 and 10 down. These follow the layout's
                // offsets; e.g. result 8 is four rows down and one column left.
                if (valeurDes == 1 || valeurDes == 4) {
                    directionMouvement.setDirectionMouvementVertical(DirectionMouvementVertical.VersLeHaut);
                } else if (valeurDes == 2) {
                    directionMouvement.setDirectionMouvementHorizontal(DirectionMouvementHorizontal.VersLaGauche);
                } else if (valeurDes == 3) {
                    directionMouvement.setDirectionMouvementHorizontal(DirectionMouvementHorizontal.VersLaDroite);
                } else if (valeurDes == 5 || valeurDes == 8) {
                    directionMouvement.setDirectionMouvementHorizontal(DirectionMouvementHorizontal.VersLaGauche);
                    directionMouvement.setDirectionMouvementVertical(DirectionMouvementVertical.VersLeBas);
                } else if (valeurDes == 6 || valeurDes == 9) {
                    directionMouvement.setDirectionMouvementHorizontal(DirectionMouvementHorizontal.VersLaDroite);
                    directionMouvement.setDirectionMouvementVertical(DirectionMouvementVertical.VersLeBas);
                } else if (valeurDes == 7 || valeurDes == 10) {
                    directionMouvement.setDirectionMouvementVertical(DirectionMouvementVertical.VersLeBas);
                }
                break;
            }
        }

        if (!caseDistancePresente) {
            throw new RuntimeException("UtilitaireMouvements::caseAtteignaleSuiteARaccourci() résultat du D10 supérieur à 10 ou inférieur à 1 : " + valeurDes);
        }

        CaseSelectionnableInformations caseSelectionnableInformations = new CaseSelectionnableInformations(idPartie, coordonneesCaseAtteignable, coordonneesJoueur, directionMouvement, typeMouvement);
        // The single move of the entry is marked as already chosen.
        caseSelectionnableInformations.setMouvementSelectionne(new Pair<>(typeMouvement, directionMouvement));
        return caseSelectionnableInformations;
    }

    /**
     * Measures how far a shock can push the player up in three lanes: the player's column and the
     * columns just left and right. Row i above the player is tested from i = 1 upward. The first
     * row holding an obstacle that is neither reachable nor crossable fixes that lane's maximum at
     * i - 1, and the lane is not tested further. Only obstacles returned by
     * getCasesObstacleNonDetruitNonIgnoresParJoueurSurPoint for this player count. Finally the two
     * squares directly beside the player are tested the same way, to decide whether a sideways
     * step is possible.
     */
    private static MaxReculChoc calculerReculsMaxSuiteAChoc(StickyMoteur stickyMoteur, Joueur joueur, int nbLignesPlateau, int nbColonnesPlateau, int distanceMaxGauche, int distanceMaxCentre, int distanceMaxDroit) {
        SPoint coordonneesJoueurActif = joueur.getPositionSurPlateau();
        // Starts from the caller's limits with both sides available; fields are only lowered or
        // cleared below.
        MaxReculChoc maxReculChoc = new MaxReculChoc(distanceMaxGauche, distanceMaxCentre, distanceMaxDroit);

        boolean trouveReculMaxCentre = false;
        boolean trouveReculMaxDroit = false;
        boolean trouveReculMaxGauche = false;

        // The loop runs to the largest of the limits, so a single pass over rows serves every
        // lane.
        int distanceMaxGlobale = Math.max(Math.max(distanceMaxCentre, distanceMaxDroit), distanceMaxGauche);
        GestionnaireObstacles gestionnaireObstaclesSurPlateau = stickyMoteur.getGestionnaireObstacles();
        boolean trouveObstacle;
        Iterator<CaseObstacle> iterator;
        SPoint coordonneesCaseAVerifier;
        CaseObstacle cas;

        for (int i = 1; i <= distanceMaxGlobale; ++i) {
            // Example: with a centre limit of 4 and a blocking obstacle two rows up, i = 1 finds
            // nothing and i = 2 finds it. maxReculCentre becomes 1, and rows 3 and 4 are never
            // examined.
            if (!trouveReculMaxCentre && i <= distanceMaxCentre) {
                coordonneesCaseAVerifier = new SPoint(coordonneesJoueurActif.getX(), coordonneesJoueurActif.getY());
                coordonneesCaseAVerifier.addY(-i, 0, nbLignesPlateau - 1);
                iterator = gestionnaireObstaclesSurPlateau.getCasesObstacleNonDetruitNonIgnoresParJoueurSurPoint(joueur, coordonneesCaseAVerifier).iterator();
                trouveObstacle = false;

                while (iterator.hasNext()) {
                    cas = iterator.next();
                    // An obstacle blocks only when it is both unreachable and uncrossable. A
                    // reachable or crossable obstacle on a square does not stop the lane, but any
                    // single blocking one does.
                    if (!cas.getTypeObstacle().isEstAtteignable() && !cas.getTypeObstacle().isEstFranchissable()) {
                        trouveObstacle = true;
                        break;
                    }
                }
                if (trouveObstacle) {
                    maxReculChoc.maxReculCentre = i - 1;
                    trouveReculMaxCentre = true;
                }
            }

            if (!trouveReculMaxGauche && i <= distanceMaxGauche) {
                coordonneesCaseAVerifier = new SPoint(coordonneesJoueurActif.getX(), coordonneesJoueurActif.getY());
                // The column shift is applied before the row shift, each bounded by SPoint's own
                // rule.
                coordonneesCaseAVerifier.addX(-1, 0, nbColonnesPlateau - 1);
                coordonneesCaseAVerifier.addY(-i, 0, nbLignesPlateau - 1);
                iterator = gestionnaireObstaclesSurPlateau.getCasesObstacleNonDetruitNonIgnoresParJoueurSurPoint(joueur, coordonneesCaseAVerifier).iterator();
                trouveObstacle = false;

                while (iterator.hasNext()) {
                    cas = iterator.next();
                    if (!cas.getTypeObstacle().isEstAtteignable() && !cas.getTypeObstacle().isEstFranchissable()) {
                        trouveObstacle = true;
                        break;
                    }
                }
                if (trouveObstacle) {
                    maxReculChoc.maxReculGauche = i - 1;
                    trouveReculMaxGauche = true;
                }
            }

            if (!trouveReculMaxDroit && i <= distanceMaxGauche) {
                coordonneesCaseAVerifier = new SPoint(coordonneesJoueurActif.getX(), coordonneesJoueurActif.getY());
                coordonneesCaseAVerifier.addX(1, 0, nbColonnesPlateau - 1);
                coordonneesCaseAVerifier.addY(-i, 0, nbLignesPlateau - 1);
                iterator = gestionnaireObstaclesSurPlateau.getCasesObstacleNonDetruitNonIgnoresParJoueurSurPoint(joueur, coordonneesCaseAVerifier).iterator();
                trouveObstacle = false;

                while (iterator.hasNext()) {
                    cas = iterator.next();
                    if (!cas.getTypeObstacle().isEstAtteignable() && !cas.getTypeObstacle().isEstFranchissable()) {
                        trouveObstacle = true;
                        break;
                    }
                }
                if (trouveObstacle) {
                    maxReculChoc.maxReculDroite = i - 1;
                    trouveReculMaxDroit = true;
                }
            }
        }

        // S'il y a au moins un obstacle ni atteignable ni franchissable sur une case latérale, on ne peut pas s'y positionner
        // sinon on peut

        boolean trouveObstaclePourCase;
        // Side squares are on the player's own row. They decide whether a shock entry with no free
        // upward row may still step aside.
        SPoint coordonneesCaseLaterale = new SPoint(coordonneesJoueurActif);
        coordonneesCaseLaterale.addX(-1, 0, nbColonnesPlateau - 1);
        Iterator<CaseObstacle> iteratorObstacles = gestionnaireObstaclesSurPlateau.getCasesObstacleNonDetruitNonIgnoresParJoueurSurPoint(joueur, coordonneesCaseLaterale).iterator();
        trouveObstaclePourCase = false;

        while (iteratorObstacles.hasNext()) {
            cas = iteratorObstacles.next();
            if (!cas.getTypeObstacle().isEstAtteignable() && !cas.getTypeObstacle().isEstFranchissable()) {
                trouveObstaclePourCase = true;
                break;
            }
        }
        if (trouveObstaclePourCase) {
            // A single blocking obstacle on the left square is enough to forbid the sideways step.
            maxReculChoc.caseGaucheDispo = false;
        }

        coordonneesCaseLaterale = new SPoint(coordonneesJoueurActif);
        coordonneesCaseLaterale.addX(1, 0, nbColonnesPlateau - 1);
        iteratorObstacles = gestionnaireObstaclesSurPlateau.getCasesObstacleNonDetruitNonIgnoresParJoueurSurPoint(joueur, coordonneesCaseLaterale).iterator();

        trouveObstaclePourCase = false;

        while (iteratorObstacles.hasNext()) {
            cas = iteratorObstacles.next();
            if (!cas.getTypeObstacle().isEstAtteignable() && !cas.getTypeObstacle().isEstFranchissable()) {
                trouveObstaclePourCase = true;
                break;
            }
        }
        if (trouveObstaclePourCase) {
            maxReculChoc.caseDroiteDispo = false;
        }

        return maxReculChoc;
    }

    /**
     * Result holder of calculerReculsMaxSuiteAChoc: the maximum upward push per lane, and whether
     * each side square can be entered. Its public fields are written directly by that method.
     */
    private static class MaxReculChoc {
        public boolean caseDroiteDispo;
        public boolean caseGaucheDispo;
        public int maxReculGauche;
        public int maxReculCentre;
        public int maxReculDroite;

        /**
         * Side squares start available and are only ever marked unavailable afterwards.
         */
        public MaxReculChoc(int maxReculGauche, int maxReculCentre, int maxReculDroite) {
            this.maxReculGauche = maxReculGauche;
            this.maxReculCentre = maxReculCentre;
            this.maxReculDroite = maxReculDroite;
            this.caseDroiteDispo = true;
            this.caseGaucheDispo = true;
        }
    }

    /**
     * List of reachable squares that looks entries up by coordinates alone. Two entries for the
     * same square reached by different moves are therefore detected as duplicates.
     */
    @SuppressWarnings("serial")
    private static class ListeCasesAtteignables extends ArrayList<CaseSelectionnableInformations> {

        /**
         * @param coordonneesCase coordonnées case à vérifier
         * @return indice dans la liste si présent, -1 sinon
         */
        public int contientCase(SPoint coordonneesCase) {
            // Linear scan returning the index of the first entry whose square equals
            // coordonneesCase by SPoint.equals, or -1 when none does, including on an empty list.
            int caseTrouvee = -1;
            int indice = 0;

            for (CaseSelectionnableInformations informations : this) {
                if (informations.getCoordonneesCase().equals(coordonneesCase)) {
                    caseTrouvee = indice;
                    break;
                }
                ++indice;
            }
            return caseTrouvee;
        }
    }

    /**
     * Lists where a player who won a combat may go: staying put, one column left and one column
     * right. Then comes either one row down, for engine ids up to V12, or the character's tactical
     * bonus squares for later ids. A neighbour square is kept only when the obstacle manager would
     * not redirect a move to it; a redirected move is dropped, not replaced by its new
     * destination. The stay square is always first and always present.
     */
    public static ArrayList<CaseSelectionnableInformations> caseAtteignaleSuiteAVictoireEnCombat(long idPartie, int moteurVersion, @NonNull Joueur joueurActif, List<SPoint> listeDeplacementsBonus, @NonNull Personnage personnage,
                                                                                                 int nbLignesPlateau, int nbColonnesPlateau, GestionnaireObstacles gestionnaireObstaclesAAppliquer) {
        SPoint coordonnesJoueurActif = joueurActif.getPositionSurPlateau();
        ListeCasesAtteignables caseSelectionnableInformations = new ListeCasesAtteignables();
        DirectionMouvement directionMouvement = new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, DirectionMouvementVertical.PasDeMouvement);
        SPoint coordonneesCaseAtteignable = null;

        // case 1 : Pas de déplacement

        coordonneesCaseAtteignable = new SPoint(coordonnesJoueurActif.getX(), coordonnesJoueurActif.getY());
        // Staying put is encoded as DeplacementX with both directions PasDeMouvement.
        caseSelectionnableInformations.add(new CaseSelectionnableInformations(idPartie, coordonneesCaseAtteignable, coordonnesJoueurActif, directionMouvement, TypeMouvement.DeplacementX));

        // case 2 : A Gauche de 1

        directionMouvement = new DirectionMouvement(DirectionMouvementHorizontal.VersLaGauche, DirectionMouvementVertical.PasDeMouvement);
        coordonneesCaseAtteignable = new SPoint(coordonnesJoueurActif.getX(), coordonnesJoueurActif.getY());
        coordonneesCaseAtteignable.addX(-1, 0, nbColonnesPlateau - 1);

        // A non-null result means an obstacle would change the destination, and the square is then
        // left out entirely.
        if (gestionnaireObstaclesAAppliquer.modifierCaseAtteignableSiObstacleSurChemin(joueurActif, coordonneesCaseAtteignable,
                joueurActif.getPositionSurPlateau(), directionMouvement, TypeMouvement.DeplacementX, nbLignesPlateau, nbColonnesPlateau) == null) {
            // Si aucun obstacle ne modifie la destination, on peut se déplacer dessus
            caseSelectionnableInformations.add(new CaseSelectionnableInformations(idPartie, coordonneesCaseAtteignable,
                    coordonnesJoueurActif, directionMouvement, TypeMouvement.DeplacementX));
        }

        // case 3 : A Droite de 1

        coordonneesCaseAtteignable = new SPoint(coordonnesJoueurActif.getX(), coordonnesJoueurActif.getY());
        coordonneesCaseAtteignable.addX(1, 0, nbColonnesPlateau - 1);
        directionMouvement = new DirectionMouvement(DirectionMouvementHorizontal.VersLaDroite, DirectionMouvementVertical.PasDeMouvement);

        // The right square is also checked against existing entries because it can share
        // coordinates with the stay or left square. An example is a one-column board, where no
        // shift can leave column 0.
        if (gestionnaireObstaclesAAppliquer.modifierCaseAtteignableSiObstacleSurChemin(joueurActif, coordonneesCaseAtteignable,
                joueurActif.getPositionSurPlateau(), directionMouvement, TypeMouvement.DeplacementX, nbLignesPlateau, nbColonnesPlateau) == null
                && caseSelectionnableInformations.contientCase(coordonneesCaseAtteignable) == -1) {
            // Si aucun obstacle ne modifie la destination, on peut se déplacer dessus
            caseSelectionnableInformations.add(new CaseSelectionnableInformations(idPartie, coordonneesCaseAtteignable,
                    coordonnesJoueurActif, directionMouvement, TypeMouvement.DeplacementX));
        }

        // Engine ids up to and including V12 take the fixed downward square.
        if (moteurVersion <= VersionsMoteurDeJeu.VersionsMoteur.V12.getId()) {
            // case 4 : En dessous de 1

            directionMouvement = new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, DirectionMouvementVertical.VersLeBas);
            coordonneesCaseAtteignable = new SPoint(coordonnesJoueurActif.getX(), coordonnesJoueurActif.getY());
            coordonneesCaseAtteignable.addY(1, 0, nbLignesPlateau - 1);

            if (gestionnaireObstaclesAAppliquer.modifierCaseAtteignableSiObstacleSurChemin(joueurActif, coordonneesCaseAtteignable,
                    joueurActif.getPositionSurPlateau(), directionMouvement, TypeMouvement.DeplacementY, nbLignesPlateau, nbColonnesPlateau) == null
                    && caseSelectionnableInformations.contientCase(coordonneesCaseAtteignable) == -1) {
                // Si aucun obstacle ne modifie la destination, on peut se déplacer dessus
                caseSelectionnableInformations.add(new CaseSelectionnableInformations(idPartie, coordonneesCaseAtteignable,
                        coordonnesJoueurActif, directionMouvement, TypeMouvement.DeplacementY));
            }
        } else {
            // Au-delà de la V12, les cases bonus de combat proviennent de la liste des déplacements tactiques
            List<SPoint> listeCasesBonus = personnage.getCasesBonusDeplacementTactique(moteurVersion, coordonnesJoueurActif, listeDeplacementsBonus, nbLignesPlateau, nbColonnesPlateau);
            // The helper below reads the character's squares as offsets from the player and
            // resolves them against obstacles. A null list means no bonus squares, and bonus
            // entries are appended after the fixed ones.
            if (listeCasesBonus != null) {
                caseSelectionnableInformations.addAll(calculCasesAtteignablesDepuisListeDeplacements(idPartie, listeCasesBonus, joueurActif, nbLignesPlateau,
                        nbColonnesPlateau, gestionnaireObstaclesAAppliquer));
            }
        }
        return caseSelectionnableInformations;
    }

    /**
     * Resolves relative bonus offsets into reachable squares. An offset with x = 0 is a straight
     * vertical move of |y| rows, one with y = 0 a straight horizontal move of |x| columns, and any
     * other a diagonal move. Positive values mean down or right. Each goes through the obstacle
     * manager, which may redirect it. A result that lands back on the player's square is skipped,
     * so the remaining offsets still count. Example: (-2, 0) becomes two columns left; (1, 3)
     * becomes a diagonal one right and three down.
     */
    private static List<CaseSelectionnableInformations> calculCasesAtteignablesDepuisListeDeplacements(long idPartie, List<SPoint> listeCasesBonus, Joueur joueurActif, int nbLignesPlateau,
                                                                                                      int nbColonnesPlateau, GestionnaireObstacles gestionnaireObstaclesAAppliquer) {
        ListeCasesAtteignables caseSelectionnableInformations = new ListeCasesAtteignables();
        CaseSelectionnableInformations coordonneesCaseAtteignable;
        SPoint coordonnesJoueurActif = joueurActif.getPositionSurPlateau();

        for (SPoint destinationBonus : listeCasesBonus) {
            if (destinationBonus.getX() == 0) {
                // Déplacement en ligne droite verticale
                int distance = destinationBonus.getY();
                // A zero y only reaches this branch together with a zero x. It is then treated as
                // upward, which for a distance of 0 leaves the player's square, so (0, 0) is
                // skipped unless redirected.
                DirectionMouvementVertical directionMouvementVertical = destinationBonus.getY() > 0 ? DirectionMouvementVertical.VersLeBas : DirectionMouvementVertical.VersLeHaut;
                coordonneesCaseAtteignable = casesAtteignalesEnLigneDroiteVerticale(idPartie, joueurActif, distance, directionMouvementVertical, nbLignesPlateau, nbColonnesPlateau, gestionnaireObstaclesAAppliquer);
                // Si case par retour case départ, on ne l'ajoute pas, d'autres destinationsBonus restent à jouer
                if (!coordonneesCaseAtteignable.getCoordonneesCase().equals(coordonnesJoueurActif)) {
                    caseSelectionnableInformations.add(coordonneesCaseAtteignable);
                }
            } else if (destinationBonus.getY() == 0) {
                // Déplacement en ligne droit horizontale
                int distance = destinationBonus.getX();
                DirectionMouvementHorizontal directionMouvementHorizontal = destinationBonus.getX() > 0 ? DirectionMouvementHorizontal.VersLaDroite : DirectionMouvementHorizontal.VersLaGauche;
                coordonneesCaseAtteignable = casesAtteignalesEnLigneDroiteHorizontale(idPartie, joueurActif, distance, directionMouvementHorizontal, nbLignesPlateau, nbColonnesPlateau, gestionnaireObstaclesAAppliquer);
                if (!coordonneesCaseAtteignable.getCoordonneesCase().equals(coordonnesJoueurActif)) {
                    caseSelectionnableInformations.add(coordonneesCaseAtteignable);
                }
            } else {
                // Déplacement en oblique
                int distanceX = destinationBonus.getX();
                int distanceY = destinationBonus.getY();
                DirectionMouvementVertical directionMouvementVertical = destinationBonus.getY() > 0 ? DirectionMouvementVertical.VersLeBas : DirectionMouvementVertical.VersLeHaut;
                DirectionMouvementHorizontal directionMouvementHorizontal = destinationBonus.getX() > 0 ? DirectionMouvementHorizontal.VersLaDroite : DirectionMouvementHorizontal.VersLaGauche;

                coordonneesCaseAtteignable = caseAtteignaleEnDeplacementSimultané(idPartie, joueurActif, distanceX, directionMouvementHorizontal,
                        distanceY, directionMouvementVertical, nbLignesPlateau, nbColonnesPlateau, gestionnaireObstaclesAAppliquer);
                if (!coordonneesCaseAtteignable.getCoordonneesCase().equals(coordonnesJoueurActif)) {
                    caseSelectionnableInformations.add(coordonneesCaseAtteignable);
                }
            }
        }
        return caseSelectionnableInformations;
    }

    /**
     * Lists where a skidding player may end: one or two squares diagonally up-left, one or two
     * diagonally up-right, or no move. Each diagonal passes through the obstacle manager, which
     * may redirect it. Entries are de-duplicated by coordinates, so when two candidates end on the
     * same square only the first is kept. From engine V13 the character's skid bonus offsets are
     * appended through the same helper as combat bonuses.
     */
    public static ArrayList<CaseSelectionnableInformations> caseAtteignaleSuiteADerapage(long idPartie, int moteurVersion, @NonNull Joueur joueurActif, int nbLignesPlateau, int nbColonnesPlateau,
                                                                                        GestionnaireObstacles gestionnaireObstaclesAAppliquer) {
        // Coordinate-based list, so the de-duplication below ignores which move reached a square.
        ListeCasesAtteignables caseSelectionnableInformations = new ListeCasesAtteignables();
        CaseSelectionnableInformations coordonneesCaseAtteignable;
        SPoint coordonnesJoueurActif = joueurActif.getPositionSurPlateau();
        Joueur joueur = joueurActif;
        Personnage personnage = joueur.getPersonnage();

        // case 1

        coordonneesCaseAtteignable = caseAtteignaleEnDeplacementSimultané(idPartie, joueurActif, -1,
                DirectionMouvementHorizontal.VersLaGauche, -1, DirectionMouvementVertical.VersLeHaut,
                nbLignesPlateau, nbColonnesPlateau, gestionnaireObstaclesAAppliquer);
        // The first candidate needs no duplicate check because the list is empty. The sign of the
        // distances passed has no effect: the helper takes absolute values and derives the sign
        // from the direction arguments.
        caseSelectionnableInformations.add(coordonneesCaseAtteignable);

        // case 2

        CaseSelectionnableInformations infosTemp = caseAtteignaleEnDeplacementSimultané(idPartie, joueurActif, -2,
                DirectionMouvementHorizontal.VersLaGauche, -2, DirectionMouvementVertical.VersLeHaut,
                nbLignesPlateau, nbColonnesPlateau, gestionnaireObstaclesAAppliquer);

        // Skipped when an earlier candidate, possibly redirected by an obstacle, already ended on
        // the same square.
        if (caseSelectionnableInformations.contientCase(infosTemp.getCoordonneesCase()) == -1) {
            caseSelectionnableInformations.add(infosTemp);
        }

        // case 3

        infosTemp = caseAtteignaleEnDeplacementSimultané(idPartie, joueurActif, 1,
                DirectionMouvementHorizontal.VersLaDroite, -1, DirectionMouvementVertical.VersLeHaut,
                nbLignesPlateau, nbColonnesPlateau, gestionnaireObstaclesAAppliquer);

        if (caseSelectionnableInformations.contientCase(infosTemp.getCoordonneesCase()) == -1) {
            caseSelectionnableInformations.add(infosTemp);
        }

        // case 4

        infosTemp = caseAtteignaleEnDeplacementSimultané(idPartie, joueurActif, 2,
                DirectionMouvementHorizontal.VersLaDroite, -2, DirectionMouvementVertical.VersLeHaut,
                nbLignesPlateau, nbColonnesPlateau, gestionnaireObstaclesAAppliquer);

        if (caseSelectionnableInformations.contientCase(infosTemp.getCoordonneesCase()) == -1) {
            caseSelectionnableInformations.add(infosTemp);
        }

        // case 5 : pas de déplacement

        DirectionMouvement directionMouvement;
        directionMouvement = new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, DirectionMouvementVertical.PasDeMouvement);

        // Staying put uses DeplacementsSimultanes with both directions PasDeMouvement. It is
        // dropped if a redirected diagonal already ended on the player's square.
        infosTemp = new CaseSelectionnableInformations(idPartie, coordonnesJoueurActif, coordonnesJoueurActif, directionMouvement, TypeMouvement.DeplacementsSimultanes);

        if (caseSelectionnableInformations.contientCase(infosTemp.getCoordonneesCase()) == -1) {
            caseSelectionnableInformations.add(infosTemp);
        }

        // Bonus offsets apply only from V13 on; earlier engines get only the five fixed
        // candidates.
        if (moteurVersion >= VersionsMoteurDeJeu.VersionsMoteur.V13.getId()) {
            List<SPoint> listeCasesBonus = personnage.getCasesBonusDerapage(moteurVersion);

            if (listeCasesBonus != null) {
                caseSelectionnableInformations.addAll(calculCasesAtteignablesDepuisListeDeplacements(idPartie, listeCasesBonus, joueurActif, nbLignesPlateau,
                        nbColonnesPlateau, gestionnaireObstaclesAAppliquer));
            }
        }

        return caseSelectionnableInformations;
    }

    /**
     * Déplacement en ligne droite vers le bas
     *
     * @param joueur            joueur qui se déplace
     * @param nbLignesPlateau   nb de lignes du prochain plateau
     * @param nbColonnesPlateau nb de colonnes du prochain plateau
     * @return case atteignables et informations associées
     */
    public static CaseSelectionnableInformations casesAtteignalesEnLigneDroiteVerticaleBas(long idPartie, @NonNull Joueur joueur, int distance, int nbLignesPlateau, int nbColonnesPlateau,
                                                                                           GestionnaireObstacles gestionnaireObstaclesAAppliquer) {
        // Moves the player |distance| rows straight down, whatever the sign passed. The obstacle
        // manager then replaces destination, direction and type when something on the path changes
        // the move. The start recorded in the entry is always the player's position.
        DirectionMouvement directionMouvement;
        SPoint coordonneesCaseAtteignable = null;
        TypeMouvement typeMouvement = TypeMouvement.DeplacementY;

        directionMouvement = new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, DirectionMouvementVertical.VersLeBas);
        SPoint coordonnesJoueurActif = joueur.getPositionSurPlateau();
        coordonneesCaseAtteignable = new SPoint(coordonnesJoueurActif);
        // Example: a player on row 3 with distance -2 still targets row 5. SPoint's own rule keeps
        // the row within the board.
        coordonneesCaseAtteignable.addY(Math.abs(distance), 0, nbLignesPlateau - 1);

        // A null result means the straight move stands as computed.
        GestionnaireObstacles.CaseDestinationMvtModifiee caseDestinationMvtModifiee = gestionnaireObstaclesAAppliquer.modifierCaseAtteignableSiObstacleSurChemin(joueur,
                coordonneesCaseAtteignable, coordonnesJoueurActif, directionMouvement, typeMouvement, nbLignesPlateau, nbColonnesPlateau);
        if (caseDestinationMvtModifiee != null) {
            coordonneesCaseAtteignable = caseDestinationMvtModifiee.getNouvelleDestination();
            directionMouvement = caseDestinationMvtModifiee.getNouvelleDirectionMouvement();
            typeMouvement = caseDestinationMvtModifiee.getNouveauTypeMouvement();
        }

        return new CaseSelectionnableInformations(idPartie, coordonneesCaseAtteignable, coordonnesJoueurActif, directionMouvement, typeMouvement);
    }

    /**
     * Déplacement en ligne droite verticale
     *
     * @param joueur            joueur qui se déplace
     * @param nbLignesPlateau   nb de lignes du prochain plateau
     * @param nbColonnesPlateau nb de colonnes du prochain plateau
     * @return case atteignables et informations associées
     */
    public static CaseSelectionnableInformations casesAtteignalesEnLigneDroiteVerticale(long idPartie, @NonNull Joueur joueur, int distance, DirectionMouvementVertical directionMouvementVertical,
                                                                                        int nbLignesPlateau, int nbColonnesPlateau,
                                                                                        GestionnaireObstacles gestionnaireObstaclesAAppliquer) {
        // General straight vertical move: the direction argument sets the sign and the distance
        // only its size. Example: distance 3 with VersLeHaut targets three rows up, while any
        // other direction, PasDeMouvement included, targets three rows down. The obstacle manager
        // may then redirect the move.
        DirectionMouvement directionMouvement = null;
        SPoint coordonneesCaseAtteignable = null;
        TypeMouvement typeMouvement = TypeMouvement.DeplacementY;

        directionMouvement = new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, directionMouvementVertical);

        // The sign of distance is discarded first, so callers may pass either signed offsets or
        // plain counts.
        distance = Math.abs(distance);
        if (directionMouvementVertical.equals(DirectionMouvementVertical.VersLeHaut)) {
            distance *= -1;
        }

        SPoint coordonnesJoueurActif = joueur.getPositionSurPlateau();
        coordonneesCaseAtteignable = new SPoint(coordonnesJoueurActif);
        coordonneesCaseAtteignable.addY(distance, 0, nbLignesPlateau - 1);

        GestionnaireObstacles.CaseDestinationMvtModifiee caseDestinationMvtModifiee = gestionnaireObstaclesAAppliquer.modifierCaseAtteignableSiObstacleSurChemin(joueur,
                coordonneesCaseAtteignable, joueur.getPositionSurPlateau(), directionMouvement, typeMouvement, nbLignesPlateau, nbColonnesPlateau);
        if (caseDestinationMvtModifiee != null) {
            coordonneesCaseAtteignable = caseDestinationMvtModifiee.getNouvelleDestination();
            directionMouvement = caseDestinationMvtModifiee.getNouvelleDirectionMouvement();
            typeMouvement = caseDestinationMvtModifiee.getNouveauTypeMouvement();
        }

        return new CaseSelectionnableInformations(idPartie, coordonneesCaseAtteignable, coordonnesJoueurActif, directionMouvement, typeMouvement);
    }

    /**
     * Déplacement en ligne droite horizontale
     *
     * @param joueur            joueur qui se déplace
     * @param nbLignesPlateau   nb de lignes du prochain plateau
     * @param nbColonnesPlateau nb de colonnes du prochain plateau
     * @return case atteignables et informations associées
     */
    public static CaseSelectionnableInformations casesAtteignalesEnLigneDroiteHorizontale(long idPartie, @NonNull Joueur joueur, int distance, DirectionMouvementHorizontal directionMouvementHorizontal,
                                                                                          int nbLignesPlateau, int nbColonnesPlateau,
                                                                                          GestionnaireObstacles gestionnaireObstaclesAAppliquer) {
        // Horizontal counterpart: VersLaGauche makes the shift negative and any other direction
        // positive, with the size taken from |distance|. Example: distance -2 with VersLaDroite
        // moves two columns right. The obstacle manager may redirect as in the vertical case.
        DirectionMouvement directionMouvement;
        SPoint coordonneesCaseAtteignable = null;
        TypeMouvement typeMouvement = TypeMouvement.DeplacementX;

        directionMouvement = new DirectionMouvement(directionMouvementHorizontal, DirectionMouvementVertical.PasDeMouvement);

        distance = Math.abs(distance);
        if (directionMouvementHorizontal.equals(DirectionMouvementHorizontal.VersLaGauche)) {
            distance *= -1;
        }

        SPoint coordonnesJoueurActif = joueur.getPositionSurPlateau();
        coordonneesCaseAtteignable = new SPoint(coordonnesJoueurActif);
        coordonneesCaseAtteignable.addX(distance, 0, nbColonnesPlateau - 1);

        GestionnaireObstacles.CaseDestinationMvtModifiee caseDestinationMvtModifiee = gestionnaireObstaclesAAppliquer.modifierCaseAtteignableSiObstacleSurChemin(joueur,
                coordonneesCaseAtteignable, joueur.getPositionSurPlateau(), directionMouvement, typeMouvement, nbLignesPlateau, nbColonnesPlateau);
        if (caseDestinationMvtModifiee != null) {
            coordonneesCaseAtteignable = caseDestinationMvtModifiee.getNouvelleDestination();
            directionMouvement = caseDestinationMvtModifiee.getNouvelleDirectionMouvement();
            typeMouvement = caseDestinationMvtModifiee.getNouveauTypeMouvement();
        }

        return new CaseSelectionnableInformations(idPartie, coordonneesCaseAtteignable, coordonnesJoueurActif, directionMouvement, typeMouvement);
    }

    /**
     * Déplacement oblique
     *
     * @param joueur            joueur qui se déplace
     * @param nbLignesPlateau   nb de lignes du prochain plateau
     * @param nbColonnesPlateau nb de colonnes du prochain plateau
     * @return case atteignables et informations associées
     */
    public static CaseSelectionnableInformations caseAtteignaleEnDeplacementSimultané(long idPartie, @NonNull Joueur joueur, int distanceX,
                                                                                      DirectionMouvementHorizontal directionMouvementHorizontal,
                                                                                      int distanceY, DirectionMouvementVertical directionMouvementVertical,
                                                                                      int nbLignesPlateau, int nbColonnesPlateau, GestionnaireObstacles gestionnaireObstaclesAAppliquer) {
        // Diagonal move: each axis gets the size of its distance and the sign of its direction, so
        // callers may pass either sign. Example: distanceX 2 with VersLaDroite and distanceY -2
        // with VersLeHaut targets two columns right and two rows up. The column shift is applied
        // before the row shift, then the obstacle manager may replace destination, direction and
        // type.
        SPoint coordonnesJoueurActif = joueur.getPositionSurPlateau();
        SPoint coordonneesCaseAtteignable = null;
        DirectionMouvement directionMouvement = null;
        TypeMouvement typeMouvement = TypeMouvement.DeplacementsSimultanes;

        if (directionMouvementHorizontal.equals(DirectionMouvementHorizontal.VersLaGauche)) {
            distanceX = Math.abs(distanceX);
            distanceX *= -1;
        } else {
            distanceX = Math.abs(distanceX);
        }

        if (directionMouvementVertical.equals(DirectionMouvementVertical.VersLeHaut)) {
            distanceY = Math.abs(distanceY);
            distanceY *= -1;
        } else {
            distanceY = Math.abs(distanceY);
        }

        // The stored direction is the one requested, not derived from the offsets, until an
        // obstacle redirection replaces it.
        directionMouvement = new DirectionMouvement(directionMouvementHorizontal, directionMouvementVertical);

        coordonneesCaseAtteignable = new SPoint(coordonnesJoueurActif);
        coordonneesCaseAtteignable.addX(distanceX, 0, nbColonnesPlateau - 1);
        coordonneesCaseAtteignable.addY(distanceY, 0, nbLignesPlateau - 1);

        GestionnaireObstacles.CaseDestinationMvtModifiee caseDestinationMvtModifiee = gestionnaireObstaclesAAppliquer.modifierCaseAtteignableSiObstacleSurChemin(joueur,
                coordonneesCaseAtteignable, joueur.getPositionSurPlateau(), directionMouvement, typeMouvement, nbLignesPlateau, nbColonnesPlateau);
        if (caseDestinationMvtModifiee != null) {
            coordonneesCaseAtteignable = caseDestinationMvtModifiee.getNouvelleDestination();
            directionMouvement = caseDestinationMvtModifiee.getNouvelleDirectionMouvement();
            typeMouvement = caseDestinationMvtModifiee.getNouveauTypeMouvement();
        }

        return new CaseSelectionnableInformations(idPartie, coordonneesCaseAtteignable, coordonnesJoueurActif, directionMouvement, typeMouvement);
    }

    /**
     * Shorthand for the main dice computation with no extra distance added to the rolled values.
     */
    public static ArrayList<CaseSelectionnableInformations> casesAtteignales(long idPartie, @NonNull Joueur joueurActif, List<ResultatDe> resultatsDes,
                                                                           int nbLignesPlateau, int nbColonnesPlateau,
                                                                           GestionnaireObstacles gestionnaireObstaclesAAppliquer, int moteurVersion) {
        return casesAtteignales(idPartie, joueurActif, resultatsDes, 0, nbLignesPlateau, nbColonnesPlateau, gestionnaireObstaclesAAppliquer, moteurVersion);
    }

    /**
     * Lists every square reachable with the rolled dice, each entry recording the start square and
     * the moves that reach it. A die showing its maximum opens a fan of squares: any die type
     * before engine V42, only a D6 from V42 on. The fan splits the total distance between rows
     * down and columns left or right, and every split with both parts non-zero is tried both
     * rows-then-columns and columns-then-rows. Any other result is a single straight move down. In
     * the fan, a square reached several ways gains each extra move; in the straight branch a
     * duplicate square is skipped.
     */
    public static ArrayList<CaseSelectionnableInformations> casesAtteignales(long idPartie, @NonNull Joueur joueurActif, List<ResultatDe> resultatsDes,
                                                                           int distanceAAjouter, int nbLignesPlateau, int nbColonnesPlateau,
                                                                           GestionnaireObstacles gestionnaireObstaclesAAppliquer, int moteurVersion) {
        // Start square used for every entry created in this call.
        SPoint coordonnesJoueurActif = joueurActif.getPositionSurPlateau();
        ListeCasesAtteignables caseSelectionnableInformations = new ListeCasesAtteignables();
        DirectionMouvement directionPasDeMouvement = new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, DirectionMouvementVertical.PasDeMouvement);
        DirectionMouvement directionBas = new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, DirectionMouvementVertical.VersLeBas);
        DirectionMouvement directionBasDroite = new DirectionMouvement(DirectionMouvementHorizontal.VersLaDroite, DirectionMouvementVertical.VersLeBas);
        DirectionMouvement directionBasGauche = new DirectionMouvement(DirectionMouvementHorizontal.VersLaGauche, DirectionMouvementVertical.VersLeBas);
        List<Integer> resultatsTraites = new ArrayList<>();

        for (ResultatDe resultatDe : resultatsDes) {
            int resultat = resultatDe.getResultat();
            // distanceAAjouter is added to every result; e.g. a roll of 3 with 2 added covers 5
            // squares.
            int distanceTotale = resultat + distanceAAjouter;

            if (!resultatsTraites.contains(resultatDe)) {
                resultatsTraites.add(resultat);

                // Example: a D6 showing its maximum takes the fan branch on any engine. A die of
                // another type showing its maximum does so only before V42 and otherwise moves
                // straight down.
                if (resultat == resultatDe.getTypeDes().getValeurMax()
                        && (moteurVersion < VersionsMoteurDeJeu.VersionsMoteur.V42.getId() || resultatDe.getTypeDes().equals(TypeDes.D6))) {
                    // Résultat maximal du dé : toutes les cases à la distance totale vers le bas, à droite et à gauche
                    for (int distanceY = distanceAAjouter; distanceY <= distanceTotale; ++distanceY) {
                        // distanceY starts at distanceAAjouter, so at least the added distance is
                        // always spent downward. Example: a total of 6 with nothing added gives
                        // the splits (down 0, side 6) through (down 6, side 0), seven splits each
                        // tried on both sides.
                        int distanceX = distanceTotale - distanceY;
                        int xGauche = coordonnesJoueurActif.getX() - distanceX;
                        int xDroite = coordonnesJoueurActif.getX() + distanceX;
                        // Columns wrap around the board, and the loops also handle side distances
                        // larger than the width. Example: 8 columns, player on column 1, side
                        // distance 3 gives column -2 on the left, wrapped to 6.
                        while (xGauche < 0) {
                            xGauche += nbColonnesPlateau;
                        }
                        while (xDroite >= nbColonnesPlateau) {
                            xDroite -= nbColonnesPlateau;
                        }
                        int y = coordonnesJoueurActif.getY() + distanceY;
                        // Rows wrap with a single subtraction, which brings the row back on the
                        // board when the downward distance is below the row count. Example: 10
                        // rows, player on row 8, 4 rows down gives 12, stored as 2.
                        if (y >= nbLignesPlateau) {
                            y -= nbLignesPlateau;
                        }

                        // côté droit

                        SPoint caseDroite = new SPoint(xDroite, y);
                        Log.d(LOG_TAG, "[6] - Ajout case selectionnable droite " + caseDroite);

                        // With both a downward and a sideways part, the square can be reached
                        // along two L-shaped paths. Each is tested on its own by
                        // mouvementEstEligible, and an eligible path may still be redirected by an
                        // obstacle.
                        if (distanceY > 0 && distanceX > 0) {
                            // The rows-then-columns path is tested first. Its destination may
                            // change, so the columns-then-rows path below starts again from the
                            // wrapped coordinates.
                            if (gestionnaireObstaclesAAppliquer.mouvementEstEligible(caseDroite, coordonnesJoueurActif, directionBasDroite,
                                    TypeMouvement.DeplacementYPuisX, nbLignesPlateau, nbColonnesPlateau)) {
                                GestionnaireObstacles.CaseDestinationMvtModifiee caseDestinationMvtModifiee = gestionnaireObstaclesAAppliquer.modifierCaseAtteignableSiObstacleSurChemin(joueurActif,
                                        caseDroite, coordonnesJoueurActif, directionBasDroite, TypeMouvement.DeplacementYPuisX, nbLignesPlateau, nbColonnesPlateau);
                                TypeMouvement typeMouvement = TypeMouvement.DeplacementYPuisX;
                                DirectionMouvement directionMouvement;
                                if (caseDestinationMvtModifiee != null) {
                                    Log.d(LOG_TAG, "  YPuisX, case est modifiée : " + caseDestinationMvtModifiee.getNouvelleDestination().toStringLight());
                                    caseDroite = caseDestinationMvtModifiee.getNouvelleDestination();
                                    typeMouvement = caseDestinationMvtModifiee.getNouveauTypeMouvement();
                                    directionMouvement = caseDestinationMvtModifiee.getNouvelleDirectionMouvement();
                                } else {
                                    directionMouvement = directionBasDroite;
                                }
                                // Merging by coordinates: an existing entry, possibly from another
                                // split or a redirection, just gains this move.
                                int indice = caseSelectionnableInformations.contientCase(caseDroite);
                                if (indice == -1) {
                                    caseSelectionnableInformations.add(new CaseSelectionnableInformations(idPartie, caseDroite, coordonnesJoueurActif,
                                            directionMouvement, typeMouvement));
                                } else {
                                    caseSelectionnableInformations.get(indice).ajouterMouvementAutorise(typeMouvement, directionMouvement);
                                }
                            } else {
                                Log.d(LOG_TAG, "Case " + caseDroite.toStringLight() + " en dep Y - X n'est pas éligible");
                            }

                            // A new point is needed because caseDroite may have been replaced by a
                            // redirected destination in the rows-then-columns step above.
                            SPoint caseDroiteXPuisY = new SPoint(xDroite, y);
                            if (gestionnaireObstaclesAAppliquer.mouvementEstEligible(caseDroiteXPuisY, coordonnesJoueurActif, directionBasDroite,
                                    TypeMouvement.DeplacementXPuisY, nbLignesPlateau, nbColonnesPlateau)) {
                                SPoint destination = new SPoint(xDroite, y);
                                GestionnaireObstacles.CaseDestinationMvtModifiee caseDestinationMvtModifiee = gestionnaireObstaclesAAppliquer.modifierCaseAtteignableSiObstacleSurChemin(joueurActif,
                                        destination, coordonnesJoueurActif, directionBasDroite, TypeMouvement.DeplacementXPuisY, nbLignesPlateau, nbColonnesPlateau);
                                TypeMouvement typeMouvement = TypeMouvement.DeplacementXPuisY;
                                DirectionMouvement directionMouvement;
                                if (caseDestinationMvtModifiee != null) {
                                    Log.d(LOG_TAG, "  XPuisY, case est modifiée : " + caseDestinationMvtModifiee.getNouvelleDestination().toStringLight());
                                    destination = caseDestinationMvtModifiee.getNouvelleDestination();
                                    typeMouvement = caseDestinationMvtModifiee.getNouveauTypeMouvement();
                                    directionMouvement = caseDestinationMvtModifiee.getNouvelleDirectionMouvement();
                                } else {
                                    directionMouvement = directionBasDroite;
                                }
                                int indice = caseSelectionnableInformations.contientCase(destination);
                                if (indice == -1) {
                                    caseSelectionnableInformations.add(new CaseSelectionnableInformations(idPartie, destination, coordonnesJoueurActif,
                                            directionMouvement, typeMouvement));
                                } else {
                                    caseSelectionnableInformations.get(indice).ajouterMouvementAutorise(typeMouvement, directionMouvement);
                                }
                            } else {
                                Log.d(LOG_TAG, "Case " + caseDroiteXPuisY.toStringLight() + " en dep X - Y n'est pas éligible");
                            }
                        } else if (distanceX == 0) {
                            // No sideways part: a straight move down by distanceY, delegated so
                            // the same obstacle handling applies.
                            CaseSelectionnableInformations informations = casesAtteignalesEnLigneDroiteVerticaleBas(idPartie, joueurActif, distanceY,
                                    nbLignesPlateau, nbColonnesPlateau, gestionnaireObstaclesAAppliquer);
                            int indice = caseSelectionnableInformations.contientCase(informations.getCoordonneesCase());
                            if (indice == -1) {
                                caseSelectionnableInformations.add(informations);
                            } else {
                                caseSelectionnableInformations.get(indice).ajouterMouvementAutorise(informations.getListeMouvementsAutorises().get(0).first,
                                        informations.getListeMouvementsAutorises().get(0).second);
                            }
                        } else {
                            // Reached only when distanceY is 0: a straight move of the whole total
                            // to the right.
                            CaseSelectionnableInformations informations = casesAtteignalesEnLigneDroiteHorizontale(idPartie, joueurActif, distanceX,
                                    DirectionMouvementHorizontal.VersLaDroite, nbLignesPlateau, nbColonnesPlateau, gestionnaireObstaclesAAppliquer);
                            int indice = caseSelectionnableInformations.contientCase(informations.getCoordonneesCase());
                            if (indice == -1) {
                                caseSelectionnableInformations.add(informations);
                            } else {
                                caseSelectionnableInformations.get(indice).ajouterMouvementAutorise(informations.getListeMouvementsAutorises().get(0).first,
                                        informations.getListeMouvementsAutorises().get(0).second);
                            }
                        }

                        // côté gauche

                        SPoint caseGauche = new SPoint(xGauche, y);
                        caseSelectionnableInformations.contientCase(caseGauche);
                        if (!caseSelectionnableInformations.contains(caseGauche)) {
                            Log.d(LOG_TAG, "[6] - Ajout case selectionnable gauche " + caseGauche.toString());

                            // The left side mirrors the right side with directionBasGauche. It
                            // uses two L-shaped paths when both parts are non-zero, and otherwise
                            // a straight move down or to the left.
                            if (distanceY > 0 && distanceX > 0) {
                                if (gestionnaireObstaclesAAppliquer.mouvementEstEligible(caseGauche, coordonnesJoueurActif, directionBasGauche,
                                        TypeMouvement.DeplacementYPuisX, nbLignesPlateau, nbColonnesPlateau)) {
                                    GestionnaireObstacles.CaseDestinationMvtModifiee caseDestinationMvtModifiee = gestionnaireObstaclesAAppliquer.modifierCaseAtteignableSiObstacleSurChemin(joueurActif,
                                            caseGauche, coordonnesJoueurActif, directionBasGauche, TypeMouvement.DeplacementYPuisX, nbLignesPlateau, nbColonnesPlateau);
                                    TypeMouvement typeMouvement = TypeMouvement.DeplacementYPuisX;
                                    DirectionMouvement directionMouvement;
                                    // Unlike the right side, the redirected square is held in its
                                    // own variable, leaving caseGauche unchanged.
                                    SPoint destination;
                                    if (caseDestinationMvtModifiee != null) {
                                        Log.d(LOG_TAG, "  YPuisX, case est modifiée : " + caseDestinationMvtModifiee.getNouvelleDestination().toStringLight());
                                        destination = caseDestinationMvtModifiee.getNouvelleDestination();
                                        typeMouvement = caseDestinationMvtModifiee.getNouveauTypeMouvement();
                                        directionMouvement = caseDestinationMvtModifiee.getNouvelleDirectionMouvement();
                                    } else {
                                        destination = caseGauche;
                                        directionMouvement = directionBasGauche;
                                    }
                                    int indice = caseSelectionnableInformations.contientCase(destination);
                                    if (indice == -1) {
                                        caseSelectionnableInformations.add(new CaseSelectionnableInformations(idPartie, destination, coordonnesJoueurActif,
                                                directionMouvement, typeMouvement));
                                    } else {
                                        caseSelectionnableInformations.get(indice).ajouterMouvementAutorise(typeMouvement, directionMouvement);
                                    }
                                } else {
                                    Log.d(LOG_TAG, "Case " + caseGauche.toStringLight() + " en dep Y - X n'est pas éligible");
                                }

                                // Built again from the wrapped column and row, independent of any
                                // redirection applied to the previous path.
                                SPoint caseGaucheXPuisY = new SPoint(xGauche, y);
                                if (gestionnaireObstaclesAAppliquer.mouvementEstEligible(caseGaucheXPuisY, coordonnesJoueurActif, directionBasGauche,
                                        TypeMouvement.DeplacementXPuisY, nbLignesPlateau, nbColonnesPlateau)) {
                                    SPoint destination = new SPoint(xGauche, y);
                                    GestionnaireObstacles.CaseDestinationMvtModifiee caseDestinationMvtModifiee = gestionnaireObstaclesAAppliquer.modifierCaseAtteignableSiObstacleSurChemin(joueurActif,
                                            destination, coordonnesJoueurActif, directionBasGauche, TypeMouvement.DeplacementXPuisY, nbLignesPlateau, nbColonnesPlateau);
                                    TypeMouvement typeMouvement = TypeMouvement.DeplacementXPuisY;
                                    DirectionMouvement directionMouvement;
                                    if (caseDestinationMvtModifiee != null) {
                                        Log.d(LOG_TAG, "  XPuisY, case est modifiée : " + caseDestinationMvtModifiee.getNouvelleDestination().toStringLight());
                                        destination = caseDestinationMvtModifiee.getNouvelleDestination();
                                        typeMouvement = caseDestinationMvtModifiee.getNouveauTypeMouvement();
                                        directionMouvement = caseDestinationMvtModifiee.getNouvelleDirectionMouvement();
                                    } else {
                                        directionMouvement = directionBasGauche;
                                    }
                                    int indice = caseSelectionnableInformations.contientCase(destination);
                                    if (indice == -1) {
                                        caseSelectionnableInformations.add(new CaseSelectionnableInformations(idPartie, destination, coordonnesJoueurActif,
                                                directionMouvement, typeMouvement));
                                    } else {
                                        caseSelectionnableInformations.get(indice).ajouterMouvementAutorise(typeMouvement, directionMouvement);
                                    }
                                } else {
                                    Log.d(LOG_TAG, "Case " + caseGaucheXPuisY.toStringLight() + " en dep X - Y n'est pas éligible");
                                }
                            } else if (distanceX == 0) {
                                CaseSelectionnableInformations informations = casesAtteignalesEnLigneDroiteVerticaleBas(idPartie, joueurActif, distanceY,
                                        nbLignesPlateau, nbColonnesPlateau, gestionnaireObstaclesAAppliquer);
                                int indice = caseSelectionnableInformations.contientCase(informations.getCoordonneesCase());
                                if (indice == -1) {
                                    caseSelectionnableInformations.add(informations);
                                } else {
                                    caseSelectionnableInformations.get(indice).ajouterMouvementAutorise(informations.getListeMouvementsAutorises().get(0).first,
                                            informations.getListeMouvementsAutorises().get(0).second);
                                }
                            } else {
                                CaseSelectionnableInformations informations = casesAtteignalesEnLigneDroiteHorizontale(idPartie, joueurActif, distanceX,
                                        DirectionMouvementHorizontal.VersLaGauche, nbLignesPlateau, nbColonnesPlateau, gestionnaireObstaclesAAppliquer);
                                int indice = caseSelectionnableInformations.contientCase(informations.getCoordonneesCase());
                                if (indice == -1) {
                                    caseSelectionnableInformations.add(informations);
                                } else {
                                    caseSelectionnableInformations.get(indice).ajouterMouvementAutorise(informations.getListeMouvementsAutorises().get(0).first,
                                            informations.getListeMouvementsAutorises().get(0).second);
                                }
                            }
                        }
                    }
                } else {
                    // Déplacement en ligne droite vers le bas
                    int y = coordonnesJoueurActif.getY() + distanceTotale;
                    // Straight move down with the same single-subtraction wrap as in the fan.
                    // Example: 10 rows, player on row 7, total 5 gives row 2.
                    if (y >= nbLignesPlateau) {
                        y -= nbLignesPlateau;
                    }
                    SPoint coordonneesCaseAtteignable = new SPoint(coordonnesJoueurActif.getX(), y);
                    DirectionMouvement directionMouvement;
                    TypeMouvement typeMouvement = TypeMouvement.DeplacementY;
                    // A total of 0 means no movement. The obstacle manager is not consulted, and
                    // the entry uses PasDeMouvement in both directions.
                    if (distanceTotale == 0) {
                        directionMouvement = directionPasDeMouvement;
                    } else {
                        GestionnaireObstacles.CaseDestinationMvtModifiee caseDestinationMvtModifiee = gestionnaireObstaclesAAppliquer.modifierCaseAtteignableSiObstacleSurChemin(joueurActif,
                                coordonneesCaseAtteignable, joueurActif.getPositionSurPlateau(), directionBas, TypeMouvement.DeplacementY, nbLignesPlateau, nbColonnesPlateau);
                        if (caseDestinationMvtModifiee != null) {
                            coordonneesCaseAtteignable = caseDestinationMvtModifiee.getNouvelleDestination();
                            directionMouvement = caseDestinationMvtModifiee.getNouvelleDirectionMouvement();
                            typeMouvement = caseDestinationMvtModifiee.getNouveauTypeMouvement();
                        } else {
                            directionMouvement = directionBas;
                        }
                    }
                    // In this branch a duplicate square is skipped rather than merged; e.g. two
                    // dice showing the same non-maximum value give one entry.
                    if (caseSelectionnableInformations.contientCase(coordonneesCaseAtteignable) == -1) {
                        Log.d(LOG_TAG, "Ajout case selectionnable " + coordonneesCaseAtteignable.toString());
                        caseSelectionnableInformations.add(new CaseSelectionnableInformations(idPartie, coordonneesCaseAtteignable, coordonnesJoueurActif,
                                directionMouvement, typeMouvement));
                    }
                }
            }
        }
        // Returned as the coordinate-aware subtype; callers see it as an ArrayList of entries.
        return caseSelectionnableInformations;
    }

    /**
     * Calcul le nombre de cases (approximatif) nécessaires pour se déplacer entre deux cases
     *
     * @param pointDepart Coordonnées case de départ
     * @param pointArrivee Candidat pour l'arrivée
     * @param nbLignesPlateau Nombre de lignes du plateau
     * @param nbColonnesPlateau Nombre de colonnes du plateau
     * @return Nombre de cases nécessaire pour se déplacer
     */
    public static int calculerNombreCasesDeplacement(SPoint pointDepart, CaseSelectionnableInformations pointArrivee, int nbLignesPlateau, int nbColonnesPlateau) {
        // Uses the move selected on the arrival entry, so that move must be set before calling.
        // Horizontal distance follows the chosen horizontal direction around the board: rightward
        // for VersLaDroite, leftward for any other value. Vertical distance follows the same rule,
        // with VersLeBas as the downward case, and the sum of both is returned. Example: 8
        // columns, start column 6, arrival column 1 moving right gives 1 - 6 + 8 = 3.
        int distanceX = 0;
        int distanceY = 0;

        // déplacement horizontal

        if (pointArrivee.getMouvementSelectionne().second.getDirectionMouvementHorizontal() == DirectionMouvementHorizontal.VersLaDroite) {
            // Moving right, an arrival column smaller than the start means the path crossed the
            // right edge.
            if (pointArrivee.getCoordonneesCase().getX() < pointDepart.getX()) {
                distanceX += pointArrivee.getCoordonneesCase().getX() - pointDepart.getX() + nbColonnesPlateau;
            } else {
                distanceX += pointArrivee.getCoordonneesCase().getX() - pointDepart.getX();
            }
        } else {
            // Any other horizontal value counts leftward, and an arrival column larger than the
            // start means the path crossed the left edge. Example: 8 columns, start 1, arrival 6
            // gives 1 + 8 - 6 = 3.
            if (pointArrivee.getCoordonneesCase().getX() > pointDepart.getX()) {
                distanceX += pointDepart.getX() + nbColonnesPlateau - pointArrivee.getCoordonneesCase().getX();
            } else {
                distanceX += pointDepart.getX() - pointArrivee.getCoordonneesCase().getX();
            }
        }

        // déplacement vertical

        if (pointArrivee.getMouvementSelectionne().second.getDirectionMouvementVertical() == DirectionMouvementVertical.VersLeBas) {
            // Example: 10 rows, start row 8, arrival row 2 moving down gives 2 - 8 + 10 = 4; an
            // arrival on the start row counts 0.
            if (pointArrivee.getCoordonneesCase().getY() >= pointDepart.getY()) {
                distanceY = pointArrivee.getCoordonneesCase().getY() - pointDepart.getY();
            } else {
                distanceY += pointArrivee.getCoordonneesCase().getY() - pointDepart.getY() + nbLignesPlateau;
            }
        } else {
            // Any vertical value other than VersLeBas, PasDeMouvement included, is measured
            // upward. Example: start row 2, arrival row 7 on a 10-row board gives 2 + 10 - 7 = 5.
            if (pointArrivee.getCoordonneesCase().getY() <= pointDepart.getY()) {
                distanceY = pointDepart.getY() - pointArrivee.getCoordonneesCase().getY();
            } else {
                distanceY += pointDepart.getY() + nbLignesPlateau - pointArrivee.getCoordonneesCase().getY();
            }
        }

        return distanceX + distanceY;
    }

    /**
     * Calcul le nombre de cases (approximatif) nécessaires pour se déplacer verticalement entre deux cases
     *
     * @param pointDepart Coordonnées case de départ
     * @param pointArrivee Candidat pour l'arrivée
     * @param nbLignesPlateau Nombre de lignes du plateau
     * @return Nombre de cases nécessaire pour se déplacer verticalement (négatif vers le haut)
     */
    public static int calculerNombreCasesDeplacementVertical(SPoint pointDepart, CaseSelectionnableInformations pointArrivee, int nbLignesPlateau) {
        // Signed variant: the distance is computed as in calculerNombreCasesDeplacement and
        // negated for upward moves. Example: 10 rows, start row 1, arrival row 8 with an upward
        // selected move gives 1 + 10 - 8 = 3, returned as -3.
        int distanceY;

        if (pointArrivee.getMouvementSelectionne().second.getDirectionMouvementVertical() == DirectionMouvementVertical.VersLeBas) {
            if (pointArrivee.getCoordonneesCase().getY() >= pointDepart.getY()) {
                distanceY = pointArrivee.getCoordonneesCase().getY() - pointDepart.getY();
            } else {
                distanceY = pointArrivee.getCoordonneesCase().getY() - pointDepart.getY() + nbLignesPlateau;
            }
        } else {
            if (pointArrivee.getCoordonneesCase().getY() <= pointDepart.getY()) {
                distanceY = pointDepart.getY() - pointArrivee.getCoordonneesCase().getY();
            } else {
                distanceY = pointDepart.getY() + nbLignesPlateau - pointArrivee.getCoordonneesCase().getY();
            }
            distanceY *= -1;
        }
        return distanceY;
    }

    /**
     * Calcul le nombre de cases (approximatif) nécessaires pour se déplacer verticalement en haut entre deux cases
     *
     * @param pointDepart Coordonnées case de départ
     * @param arrivee Candidat pour l'arrivée
     * @param nbLignesPlateau Nombre de lignes du plateau
     * @return Nombre de cases nécessaire pour se déplacer verticalement vers le haut
     */
    public static int calculerNombreCasesDeplacementVerticalHaut(SPoint pointDepart, SPoint arrivee, int nbLignesPlateau) {
        // Always measures upward, whatever move was chosen. It takes the plain difference when the
        // arrival is on or above the start row, otherwise the way round the board. Example: 12
        // rows, start row 1, arrival row 10 gives 3; equal rows give 0.
        int distanceY = 0;


        if (arrivee.getY() <= pointDepart.getY()) {
            distanceY += pointDepart.getY() - arrivee.getY();
        } else {
            distanceY += pointDepart.getY() + nbLignesPlateau - arrivee.getY();
        }

        return distanceY;
    }

    /**
     * Décompose le chemin entre le point de départ et la case d'arrivée et retourne les cases du chemin contenant un cadeau présent
     *
     * @param pointDepart  Coordonnées case de départ
     * @param pointArrivee Case d'arrivée avec le mouvement sélectionné
     * @param listeCadeaux Cases cadeaux du plateau
     * @param nbLignes     Nombre de lignes du plateau
     * @param nbColonnes   Nombre de colonnes du plateau
     * @return Liste des cases cadeaux sur le chemin
     */
    public static ArrayList<CaseSelectionnableInformations> decompositionCheminPourArretSurCadeaux(long idPartie, SPoint pointDepart, CaseSelectionnableInformations pointArrivee, List<CaseCadeau> listeCadeaux, int nbLignes, int nbColonnes) {
        // Splits the selected move into legs and returns the gift squares met. For rows-first
        // moves, the start column is walked to the arrival row, including the start square. If
        // there is a sideways part, the arrival row is then walked from the corner (start column,
        // arrival row) to the arrival, excluding that corner so it is not tested twice.
        // Columns-first moves do the same in the other order, and simultaneous moves are walked
        // along the diagonal. Teleportation and any other move type throw.
        ArrayList<CaseSelectionnableInformations> resultat = new ArrayList<>();

        if (pointArrivee.getMouvementSelectionne().first.equals(TypeMouvement.DeplacementY)
                || pointArrivee.getMouvementSelectionne().first.equals(TypeMouvement.DeplacementYPuisX)) {

            // Example: start (2, 3), arrival (5, 7), rows first then right. The first leg tests
            // (2, 3) to (2, 7) and the second tests (3, 7) to (5, 7).
            resultat.addAll(decompositionCheminVerticalPourArretSurCadeaux(idPartie, pointDepart, pointDepart, pointArrivee.getCoordonneesCase(),
                    pointArrivee.getMouvementSelectionne().second, pointArrivee.getMouvementSelectionne().first, nbLignes, listeCadeaux, true));

            // The sideways leg only runs when the selected direction has a horizontal part.
            if (pointArrivee.getMouvementSelectionne().second.getDirectionMouvementHorizontal() != DirectionMouvementHorizontal.PasDeMouvement) {
                resultat.addAll(decompositionCheminHorizontalPourArretSurCadeaux(idPartie, pointDepart, new SPoint(pointDepart.getX(), pointArrivee.getCoordonneesCase().getY()), pointArrivee.getCoordonneesCase(),
                        pointArrivee.getMouvementSelectionne().second, pointArrivee.getMouvementSelectionne().first, nbColonnes, listeCadeaux, false));
            }
        } else if (pointArrivee.getMouvementSelectionne().first.equals(TypeMouvement.DeplacementX)
                || pointArrivee.getMouvementSelectionne().first.equals(TypeMouvement.DeplacementXPuisY)) {

            resultat.addAll(decompositionCheminHorizontalPourArretSurCadeaux(idPartie, pointDepart, pointDepart, pointArrivee.getCoordonneesCase(),
                    pointArrivee.getMouvementSelectionne().second, pointArrivee.getMouvementSelectionne().first, nbColonnes, listeCadeaux, true));

            if (pointArrivee.getMouvementSelectionne().second.getDirectionMouvementVertical() != DirectionMouvementVertical.PasDeMouvement) {
                resultat.addAll(decompositionCheminVerticalPourArretSurCadeaux(idPartie, pointDepart, new SPoint(pointArrivee.getCoordonneesCase().getX(), pointDepart.getY()), pointArrivee.getCoordonneesCase(),
                        pointArrivee.getMouvementSelectionne().second, pointArrivee.getMouvementSelectionne().first, nbLignes, listeCadeaux, false));
            }
        } else if (pointArrivee.getMouvementSelectionne().first.equals(TypeMouvement.DeplacementsSimultanes)) {
            // A simultaneous move is walked along its diagonal with the full direction and type.
            resultat.addAll(decompositionCheminDiagonalePourArretSurCadeaux(idPartie, pointDepart, pointArrivee.getCoordonneesCase(), pointArrivee.getMouvementSelectionne().second,
                    pointArrivee.getMouvementSelectionne().first, nbColonnes, nbLignes, listeCadeaux));
        } else {
            throw new RuntimeException(LOG_TAG + " : decompositionCheminPourArretSurCadeaux() avec TypeMouvement = autre");
        }

        return resultat;
    }

    /**
     * Same leg split as decompositionCheminPourArretSurCadeaux, but for any mix of searches and
     * with the move given directly. On the first leg of an L-shaped move, the direction is reduced
     * to its straight part and the type to DeplacementY or DeplacementX. An interest square on
     * that leg is thus recorded with the straight move that reaches it, while the second leg keeps
     * the full direction and the original type. The gift list and the obstacle manager are read
     * only by the Cadeau and Raccourci searches respectively.
     */
    public static ArrayList<CaseSelectionnableInformations> calculerListeCasesDInteretSurChemin(List<TypeRechercheSurChemin> typesRecherche, long idPartie, @NonNull SPoint pointDepart,
                                                                                                SPoint pointArrivee, TypeMouvement typeMouvement,
                                                                                                DirectionMouvement directionMouvement,
                                                                                                int nbLignes, int nbColonnes,
                                                                                                List<CaseCadeau> listeCadeaux,
                                                                                                GestionnaireObstacles gestionnaireObstacles) {
        ArrayList<CaseSelectionnableInformations> resultat = new ArrayList<>();

        if (typeMouvement.equals(TypeMouvement.DeplacementY) || typeMouvement.equals(TypeMouvement.DeplacementYPuisX)) {

            resultat.addAll(decompositionCheminVerticalPourAjoutPointDInteret(idPartie, typesRecherche, pointDepart, pointDepart,
                    pointArrivee, typeMouvement.equals(TypeMouvement.DeplacementYPuisX) ? new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, directionMouvement.getDirectionMouvementVertical()) : directionMouvement,
                    TypeMouvement.DeplacementY, nbLignes, true, listeCadeaux, gestionnaireObstacles));

            // The sideways leg only runs when the given direction has a horizontal part.
            if (directionMouvement.getDirectionMouvementHorizontal() != DirectionMouvementHorizontal.PasDeMouvement) {
                resultat.addAll(decompositionCheminHorizontalPourAjoutPointDInteret(idPartie, typesRecherche, pointDepart,
                        new SPoint(pointDepart.getX(), pointArrivee.getY()), pointArrivee,
                        directionMouvement, typeMouvement, nbColonnes, false, listeCadeaux, gestionnaireObstacles));
            }
        } else if (typeMouvement.equals(TypeMouvement.DeplacementX) || typeMouvement.equals(TypeMouvement.DeplacementXPuisY)) {
            resultat.addAll(decompositionCheminHorizontalPourAjoutPointDInteret(idPartie, typesRecherche, pointDepart, pointDepart,
                    pointArrivee,
                    typeMouvement.equals(TypeMouvement.DeplacementXPuisY) ? new DirectionMouvement(directionMouvement.getDirectionMouvementHorizontal(), DirectionMouvementVertical.PasDeMouvement) : directionMouvement,
                    TypeMouvement.DeplacementX, nbColonnes, true, listeCadeaux, gestionnaireObstacles));

            if (directionMouvement.getDirectionMouvementVertical() != DirectionMouvementVertical.PasDeMouvement) {
                resultat.addAll(decompositionCheminVerticalPourAjoutPointDInteret(idPartie, typesRecherche, pointDepart, new SPoint(pointArrivee.getX(), pointDepart.getY()), pointArrivee,
                        directionMouvement,
                        typeMouvement, nbLignes, false, listeCadeaux, gestionnaireObstacles));
            }
        } else if (typeMouvement.equals(TypeMouvement.DeplacementsSimultanes)) {
            resultat.addAll(decompositionCheminDiagonalPourAjoutPointDInteret(idPartie, typesRecherche, pointDepart, pointArrivee, directionMouvement, typeMouvement, nbColonnes, nbLignes, listeCadeaux, gestionnaireObstacles));
        } else {
            throw new RuntimeException(LOG_TAG + " : decompositionCheminPourArretSurCadeaux() avec TypeMouvement = autre");
        }
        return resultat;
    }

    /**
     * Walks a diagonal from the origin, moving one row and one column per step. The number of
     * steps is the vertical distance counted around the board. Step 0 is the origin itself, so the
     * origin is always tested. With no vertical direction the count stays 0 and only the origin is
     * tested.
     */
    private static ArrayList<CaseSelectionnableInformations> decompositionCheminDiagonalPourAjoutPointDInteret(long idPartie, List<TypeRechercheSurChemin> typesRecherche, @NonNull SPoint origine, SPoint arrivee,
                                                                                                               DirectionMouvement directionMouvement,
                                                                                                               TypeMouvement typeMouvement,
                                                                                                               int nbColonnes, int nbLignes, List<CaseCadeau> listeCadeaux, GestionnaireObstacles gestionnaireObstacles) {
        ArrayList<CaseSelectionnableInformations> resultat = new ArrayList<>();
        int decompositionY = 0;

        if (directionMouvement.getDirectionMouvementVertical() == DirectionMouvementVertical.VersLeHaut) {
            // Example, upward: 10 rows, origin row 2, arrival row 8 gives 2 - (8 - 10) = 4 steps
            // beyond the origin. Example, downward: origin row 8, arrival row 1 gives 1 + 10 - 8 =
            // 3.
            decompositionY = origine.getY() - (arrivee.getY() > origine.getY() ? arrivee.getY() - nbLignes : arrivee.getY());
        } else if (directionMouvement.getDirectionMouvementVertical() == DirectionMouvementVertical.VersLeBas) {
            decompositionY = (arrivee.getY() < origine.getY() ? arrivee.getY() + nbLignes : arrivee.getY()) - origine.getY();
        }

        for (int i = 0; i <= decompositionY; ++i) {
            // Each point is rebuilt from the origin and shifted by i, so positions follow SPoint's
            // own bound rule rather than accumulating.
            SPoint pointIntermediaire = new SPoint(origine.getX(), origine.getY());
            if (directionMouvement.getDirectionMouvementVertical() == DirectionMouvementVertical.VersLeHaut) {
                pointIntermediaire.addY(-i, 0, nbLignes - 1);
            } else if (directionMouvement.getDirectionMouvementVertical() == DirectionMouvementVertical.VersLeBas) {
                pointIntermediaire.addY(i, 0, nbLignes - 1);
            }
            if (directionMouvement.getDirectionMouvementHorizontal() == DirectionMouvementHorizontal.VersLaGauche) {
                pointIntermediaire.addX(-i, 0, nbColonnes - 1);
            } else if (directionMouvement.getDirectionMouvementHorizontal() == DirectionMouvementHorizontal.VersLaDroite) {
                pointIntermediaire.addX(i, 0, nbColonnes - 1);
            }

            // Every requested search runs on every point, so a square holding both a shortcut and
            // an opponent is added once per search.
            for(TypeRechercheSurChemin typeRecherche : typesRecherche) {
                switch(typeRecherche) {
                    case Cadeau:
                        ajouterCaseAListeSiContientCadeau(idPartie, origine, pointIntermediaire, listeCadeaux, resultat, directionMouvement, typeMouvement);
                        break;
                    case Raccourci:
                        ajouterCaseAListeSiContientRaccourci(idPartie, origine, pointIntermediaire, resultat, directionMouvement, typeMouvement, gestionnaireObstacles);
                        break;
                    case JoueurAdverse:
                        ajouterCaseAListeSiContientJoueurAdverse(idPartie, origine, pointIntermediaire, resultat, directionMouvement, typeMouvement);
                        break;
                    default:
                        break;
                }
            }
        }
        return resultat;
    }

    /**
     * Gift-only horizontal wrapper. The obstacle manager is null because only the Raccourci search
     * reads it, and that search is not requested.
     */
    private static ArrayList<CaseSelectionnableInformations> decompositionCheminHorizontalPourArretSurCadeaux(long idPartie, SPoint origine, SPoint sommetLigne, SPoint arrivee,
                                                                                                               DirectionMouvement directionMouvement,
                                                                                                               TypeMouvement typeMouvement,
                                                                                                               int nbColonnes, List<CaseCadeau> listeCadeaux, boolean prendreEnCompteOrigine) {
        List<TypeRechercheSurChemin> typeRechercheSurChemin = new ArrayList<>();
        typeRechercheSurChemin.add(TypeRechercheSurChemin.Cadeau);

        return decompositionCheminHorizontalPourAjoutPointDInteret(idPartie, typeRechercheSurChemin, origine, sommetLigne, arrivee,
                directionMouvement, typeMouvement, nbColonnes, prendreEnCompteOrigine, listeCadeaux, null);
    }

    /**
     * Gift-only vertical wrapper, with the same null obstacle manager as the horizontal one.
     */
    private static ArrayList<CaseSelectionnableInformations> decompositionCheminVerticalPourArretSurCadeaux(long idPartie, SPoint origine, SPoint sommetColonne, SPoint arrivee,
                                                                                                             DirectionMouvement directionMouvement,
                                                                                                             TypeMouvement typeMouvement,
                                                                                                             int nbLignes,
                                                                                                             List<CaseCadeau> listeCadeaux, boolean prendreEnCompteOrigine) {
        List<TypeRechercheSurChemin> typeRechercheSurChemin = new ArrayList<>();
        typeRechercheSurChemin.add(TypeRechercheSurChemin.Cadeau);

        return decompositionCheminVerticalPourAjoutPointDInteret(idPartie, typeRechercheSurChemin, origine, sommetColonne, arrivee,
                directionMouvement, typeMouvement, nbLignes, prendreEnCompteOrigine, listeCadeaux, null);
    }

    /**
     * Gift-only diagonal wrapper, with the same null obstacle manager.
     */
    private static ArrayList<CaseSelectionnableInformations> decompositionCheminDiagonalePourArretSurCadeaux(long idPartie, @NonNull SPoint origine, SPoint arrivee,
                                                                                                             DirectionMouvement directionMouvement,
                                                                                                             TypeMouvement typeMouvement,
                                                                                                             int nbColonnes, int nbLignes, List<CaseCadeau> listeCadeaux) {
        List<TypeRechercheSurChemin> typeRechercheSurChemin = new ArrayList<>();
        typeRechercheSurChemin.add(TypeRechercheSurChemin.Cadeau);

        return decompositionCheminDiagonalPourAjoutPointDInteret(idPartie, typeRechercheSurChemin, origine, arrivee,
                directionMouvement,
                typeMouvement, nbColonnes, nbLignes, listeCadeaux, null);
    }

    /**
     * Walks one column, fixed to sommetColonne's column, from sommetColonne's row toward the
     * arrival's row in the move's vertical direction, wrapping around the board when the arrival
     * lies on the other side. Only the arrival's row is read, so the corner of an L-shaped move
     * can serve as sommetColonne. prendreEnCompteOrigine decides whether the first square is
     * tested; squares after the wrap are always tested.
     */
    private static ArrayList<CaseSelectionnableInformations> decompositionCheminVerticalPourAjoutPointDInteret(long idPartie, List<TypeRechercheSurChemin> typesRecherche, @NonNull SPoint origine,
                                                                                                                SPoint sommetColonne, SPoint arrivee,
                                                                                                                DirectionMouvement directionMouvement, TypeMouvement typeMouvement, int nbLignes, boolean prendreEnCompteOrigine,
                                                                                                                List<CaseCadeau> listeCadeaux, GestionnaireObstacles gestionnaireObstacles) {
        ArrayList<CaseSelectionnableInformations> resultat = new ArrayList<>();

        if (directionMouvement.getDirectionMouvementVertical().equals(DirectionMouvementVertical.VersLeBas)) {
            // Example: moving down from row 2 to row 6 tests rows 2 to 6, or rows 3 to 6 when the
            // start is not counted.
            if (sommetColonne.getY() < arrivee.getY()) {
                int compteur = 0;
                for (int i = sommetColonne.getY(); i <= arrivee.getY(); ++i) {
                    // compteur counts the squares walked, so that only the first one can be
                    // skipped.
                    if (prendreEnCompteOrigine || compteur > 0) {
                        SPoint pointIntermediaire = new SPoint(sommetColonne.getX(), i);

                        for(TypeRechercheSurChemin typeRecherche : typesRecherche) {
                            switch(typeRecherche) {
                                case Cadeau:
                                    ajouterCaseAListeSiContientCadeau(idPartie, origine, pointIntermediaire, listeCadeaux, resultat, directionMouvement, typeMouvement);
                                    break;
                                case Raccourci:
                                    ajouterCaseAListeSiContientRaccourci(idPartie, origine, pointIntermediaire, resultat, directionMouvement, typeMouvement, gestionnaireObstacles);
                                    break;
                                case JoueurAdverse:
                                    ajouterCaseAListeSiContientJoueurAdverse(idPartie, origine, pointIntermediaire, resultat, directionMouvement, typeMouvement);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    ++compteur;
                }
            } else if (sommetColonne.getY() >= arrivee.getY()) {
                // Arrival at or above the start row while moving down: the walk continues past the
                // last row and resumes from row 0 up to the arrival row.
                int compteur = 0;
                for (int i = sommetColonne.getY(); i <= nbLignes; ++i) {
                    if (prendreEnCompteOrigine || compteur > 0) {
                        SPoint pointIntermediaire = new SPoint(sommetColonne.getX(), i);
                        for(TypeRechercheSurChemin typeRecherche : typesRecherche) {
                            switch(typeRecherche) {
                                case Cadeau:
                                    ajouterCaseAListeSiContientCadeau(idPartie, origine, pointIntermediaire, listeCadeaux, resultat, directionMouvement, typeMouvement);
                                    break;
                                case Raccourci:
                                    ajouterCaseAListeSiContientRaccourci(idPartie, origine, pointIntermediaire, resultat, directionMouvement, typeMouvement, gestionnaireObstacles);
                                    break;
                                case JoueurAdverse:
                                    ajouterCaseAListeSiContientJoueurAdverse(idPartie, origine, pointIntermediaire, resultat, directionMouvement, typeMouvement);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    ++compteur;
                }
                // After the wrap, every square up to the arrival is tested regardless of
                // prendreEnCompteOrigine.
                for (int i = 0; i <= arrivee.getY(); ++i) {
                    SPoint pointIntermediaire = new SPoint(sommetColonne.getX(), i);
                    for(TypeRechercheSurChemin typeRecherche : typesRecherche) {
                        switch(typeRecherche) {
                            case Cadeau:
                                ajouterCaseAListeSiContientCadeau(idPartie, origine, pointIntermediaire, listeCadeaux, resultat, directionMouvement, typeMouvement);
                                break;
                            case Raccourci:
                                ajouterCaseAListeSiContientRaccourci(idPartie, origine, pointIntermediaire, resultat, directionMouvement, typeMouvement, gestionnaireObstacles);
                                break;
                            case JoueurAdverse:
                                ajouterCaseAListeSiContientJoueurAdverse(idPartie, origine, pointIntermediaire, resultat, directionMouvement, typeMouvement);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        } else if (directionMouvement.getDirectionMouvementVertical().equals(DirectionMouvementVertical.VersLeHaut)) {
            // Moving up without a wrap: rows go from the start down to the arrival in decreasing
            // order.
            if (sommetColonne.getY() > arrivee.getY()) {
                int compteur = 0;
                for (int i = sommetColonne.getY(); i >= arrivee.getY(); --i) {
                    if (prendreEnCompteOrigine || compteur > 0) {
                        SPoint pointIntermediaire = new SPoint(sommetColonne.getX(), i);
                        for(TypeRechercheSurChemin typeRecherche : typesRecherche) {
                            switch(typeRecherche) {
                                case Cadeau:
                                    ajouterCaseAListeSiContientCadeau(idPartie, origine, pointIntermediaire, listeCadeaux, resultat, directionMouvement, typeMouvement);
                                    break;
                                case Raccourci:
                                    ajouterCaseAListeSiContientRaccourci(idPartie, origine, pointIntermediaire, resultat, directionMouvement, typeMouvement, gestionnaireObstacles);
                                    break;
                                case JoueurAdverse:
                                    ajouterCaseAListeSiContientJoueurAdverse(idPartie, origine, pointIntermediaire, resultat, directionMouvement, typeMouvement);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    ++compteur;
                }
            } else if (sommetColonne.getY() <= arrivee.getY()) {
                // Arrival at or below the start row while moving up: the walk goes to row 0, then
                // resumes from the bottom of the board down to the arrival row.
                int compteur = 0;
                for (int i = sommetColonne.getY(); i >= 0; --i) {
                    if (prendreEnCompteOrigine || compteur > 0) {
                        SPoint pointIntermediaire = new SPoint(sommetColonne.getX(), i);
                        for(TypeRechercheSurChemin typeRecherche : typesRecherche) {
                            switch(typeRecherche) {
                                case Cadeau:
                                    ajouterCaseAListeSiContientCadeau(idPartie, origine, pointIntermediaire, listeCadeaux, resultat, directionMouvement, typeMouvement);
                                    break;
                                case Raccourci:
                                    ajouterCaseAListeSiContientRaccourci(idPartie, origine, pointIntermediaire, resultat, directionMouvement, typeMouvement, gestionnaireObstacles);
                                    break;
                                case JoueurAdverse:
                                    ajouterCaseAListeSiContientJoueurAdverse(idPartie, origine, pointIntermediaire, resultat, directionMouvement, typeMouvement);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    ++compteur;
                }
                // Second part of a wrapped upward walk; every square is tested.
                for (int i = nbLignes; i >= arrivee.getY(); --i) {
                    SPoint pointIntermediaire = new SPoint(sommetColonne.getX(), i);
                    for(TypeRechercheSurChemin typeRecherche : typesRecherche) {
                        switch(typeRecherche) {
                            case Cadeau:
                                ajouterCaseAListeSiContientCadeau(idPartie, origine, pointIntermediaire, listeCadeaux, resultat, directionMouvement, typeMouvement);
                                break;
                            case Raccourci:
                                ajouterCaseAListeSiContientRaccourci(idPartie, origine, pointIntermediaire, resultat, directionMouvement, typeMouvement, gestionnaireObstacles);
                                break;
                            case JoueurAdverse:
                                ajouterCaseAListeSiContientJoueurAdverse(idPartie, origine, pointIntermediaire, resultat, directionMouvement, typeMouvement);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        } else if (directionMouvement.getDirectionMouvementVertical().equals(DirectionMouvementVertical.PasDeMouvement)) {
            // A leg with no vertical direction tests only the single square sommetColonne, and
            // only from engine V9 on; earlier engines test nothing here. The version comes from
            // the game's StickyPartie, looked up by id.
            if (StickyPartie.getStickyPartie(idPartie).getMoteurVersion() >= VersionsMoteurDeJeu.VersionsMoteur.V9.getId()) {
                // case classique
                for(TypeRechercheSurChemin typeRecherche : typesRecherche) {
                    switch(typeRecherche) {
                        case Cadeau:
                            ajouterCaseAListeSiContientCadeau(idPartie, origine, sommetColonne, listeCadeaux, resultat, directionMouvement, typeMouvement);
                            break;
                        case Raccourci:
                            ajouterCaseAListeSiContientRaccourci(idPartie, origine, sommetColonne, resultat, directionMouvement, typeMouvement, gestionnaireObstacles);
                            break;
                        case JoueurAdverse:
                            ajouterCaseAListeSiContientJoueurAdverse(idPartie, origine, sommetColonne, resultat, directionMouvement, typeMouvement);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return resultat;
    }

    /**
     * Horizontal counterpart: walks one row, fixed to sommetLigne's row, from sommetLigne's column
     * to the arrival's column, rightward or leftward and wrapping around the board when needed.
     * Only the arrival's column is read, so the corner of an L-shaped move can serve as
     * sommetLigne. A leg with no horizontal direction tests nothing.
     */
    private static ArrayList<CaseSelectionnableInformations> decompositionCheminHorizontalPourAjoutPointDInteret(long idPartie, List<TypeRechercheSurChemin> typesRecherche, @NonNull SPoint origine, SPoint sommetLigne,
                                                                                                                  SPoint arrivee,
                                                                                                                  DirectionMouvement directionMouvement, TypeMouvement typeMouvement, int nbColonnes,
                                                                                                                  boolean prendreEnCompteOrigine, List<CaseCadeau> listeCadeaux, GestionnaireObstacles gestionnaireObstacles) {
        ArrayList<CaseSelectionnableInformations> resultat = new ArrayList<>();

        if (directionMouvement.getDirectionMouvementHorizontal().equals(DirectionMouvementHorizontal.VersLaDroite)) {
            // Example: moving right from column 1 to column 4 without the start tests columns 2, 3
            // and 4.
            if (sommetLigne.getX() < arrivee.getX()) {
                int compteur = 0;
                for (int i = sommetLigne.getX(); i <= arrivee.getX(); ++i) {
                    if (prendreEnCompteOrigine || compteur > 0) {
                        SPoint pointIntermediaire = new SPoint(i, sommetLigne.getY());
                        for(TypeRechercheSurChemin typeRecherche : typesRecherche) {
                            switch(typeRecherche) {
                                case Cadeau:
                                    ajouterCaseAListeSiContientCadeau(idPartie, origine, pointIntermediaire, listeCadeaux, resultat, directionMouvement, typeMouvement);
                                    break;
                                case Raccourci:
                                    ajouterCaseAListeSiContientRaccourci(idPartie, origine, pointIntermediaire, resultat, directionMouvement, typeMouvement, gestionnaireObstacles);
                                    break;
                                case JoueurAdverse:
                                    ajouterCaseAListeSiContientJoueurAdverse(idPartie, origine, pointIntermediaire, resultat, directionMouvement, typeMouvement);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    ++compteur;
                }
            } else if (sommetLigne.getX() >= arrivee.getX()) {
                // Arrival at or left of the start while moving right: the walk goes past the last
                // column, then resumes from column 0 to the arrival.
                int compteur = 0;
                for (int i = sommetLigne.getX(); i <= nbColonnes; ++i) {
                    if (prendreEnCompteOrigine || compteur > 0) {
                        SPoint pointIntermediaire = new SPoint(i, sommetLigne.getY());
                        for(TypeRechercheSurChemin typeRecherche : typesRecherche) {
                            switch(typeRecherche) {
                                case Cadeau:
                                    ajouterCaseAListeSiContientCadeau(idPartie, origine, pointIntermediaire, listeCadeaux, resultat, directionMouvement, typeMouvement);
                                    break;
                                case Raccourci:
                                    ajouterCaseAListeSiContientRaccourci(idPartie, origine, pointIntermediaire, resultat, directionMouvement, typeMouvement, gestionnaireObstacles);
                                    break;
                                case JoueurAdverse:
                                    ajouterCaseAListeSiContientJoueurAdverse(idPartie, origine, pointIntermediaire, resultat, directionMouvement, typeMouvement);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    ++compteur;
                }
                // Second part of a wrapped rightward walk, from column 0 up to the arrival; every
                // square is tested.
                for (int i = 0; i <= arrivee.getX(); ++i) {
                    SPoint pointIntermediaire = new SPoint(i, sommetLigne.getY());
                    for(TypeRechercheSurChemin typeRecherche : typesRecherche) {
                        switch(typeRecherche) {
                            case Cadeau:
                                ajouterCaseAListeSiContientCadeau(idPartie, origine, pointIntermediaire, listeCadeaux, resultat, directionMouvement, typeMouvement);
                                break;
                            case Raccourci:
                                ajouterCaseAListeSiContientRaccourci(idPartie, origine, pointIntermediaire, resultat, directionMouvement, typeMouvement, gestionnaireObstacles);
                                break;
                            case JoueurAdverse:
                                ajouterCaseAListeSiContientJoueurAdverse(idPartie, origine, pointIntermediaire, resultat, directionMouvement, typeMouvement);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        } else if (directionMouvement.getDirectionMouvementHorizontal().equals(DirectionMouvementHorizontal.VersLaGauche)) {
            // Example: moving left from column 5 to column 2 with the start counted tests 5, 4, 3
            // and 2.
            if (sommetLigne.getX() > arrivee.getX()) {
                int compteur = 0;
                for (int i = sommetLigne.getX(); i >= arrivee.getX(); --i) {
                    if (prendreEnCompteOrigine || compteur > 0) {
                        SPoint pointIntermediaire = new SPoint(i, sommetLigne.getY());
                        for(TypeRechercheSurChemin typeRecherche : typesRecherche) {
                            switch(typeRecherche) {
                                case Cadeau:
                                    ajouterCaseAListeSiContientCadeau(idPartie, origine, pointIntermediaire, listeCadeaux, resultat, directionMouvement, typeMouvement);
                                    break;
                                case Raccourci:
                                    ajouterCaseAListeSiContientRaccourci(idPartie, origine, pointIntermediaire, resultat, directionMouvement, typeMouvement, gestionnaireObstacles);
                                    break;
                                case JoueurAdverse:
                                    ajouterCaseAListeSiContientJoueurAdverse(idPartie, origine, pointIntermediaire, resultat, directionMouvement, typeMouvement);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    ++compteur;
                }
            } else if (sommetLigne.getX() <= arrivee.getX()) {
                // Arrival at or right of the start while moving left: the walk goes down to column
                // 0, then resumes from the right edge leftward to the arrival.
                int compteur = 0;
                for (int i = sommetLigne.getX(); i >= 0; --i) {
                    if (prendreEnCompteOrigine || compteur > 0) {
                        SPoint pointIntermediaire = new SPoint(i, sommetLigne.getY());
                        for(TypeRechercheSurChemin typeRecherche : typesRecherche) {
                            switch(typeRecherche) {
                                case Cadeau:
                                    ajouterCaseAListeSiContientCadeau(idPartie, origine, pointIntermediaire, listeCadeaux, resultat, directionMouvement, typeMouvement);
                                    break;
                                case Raccourci:
                                    ajouterCaseAListeSiContientRaccourci(idPartie, origine, pointIntermediaire, resultat, directionMouvement, typeMouvement, gestionnaireObstacles);
                                    break;
                                case JoueurAdverse:
                                    ajouterCaseAListeSiContientJoueurAdverse(idPartie, origine, pointIntermediaire, resultat, directionMouvement, typeMouvement);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    ++compteur;
                }
                // Second part of a wrapped leftward walk; every square is tested.
                for (int i = nbColonnes; i >= arrivee.getX(); --i) {
                    SPoint pointIntermediaire = new SPoint(i, sommetLigne.getY());
                    for(TypeRechercheSurChemin typeRecherche : typesRecherche) {
                        switch(typeRecherche) {
                            case Cadeau:
                                ajouterCaseAListeSiContientCadeau(idPartie, origine, pointIntermediaire, listeCadeaux, resultat, directionMouvement, typeMouvement);
                                break;
                            case Raccourci:
                                ajouterCaseAListeSiContientRaccourci(idPartie, origine, pointIntermediaire, resultat, directionMouvement, typeMouvement, gestionnaireObstacles);
                                break;
                            case JoueurAdverse:
                                ajouterCaseAListeSiContientJoueurAdverse(idPartie, origine, pointIntermediaire, resultat, directionMouvement, typeMouvement);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        return resultat;
    }

    /**
     * Adds the tested square when a gift still present sits on it.
     */
    private static void ajouterCaseAListeSiContientCadeau(long idPartie, SPoint origine, SPoint pointATester,
                                                          List<CaseCadeau> listeCadeaux,
                                                          ArrayList<CaseSelectionnableInformations> casesAAjouter,
                                                          DirectionMouvement directionMouvement,
                                                          TypeMouvement typeMouvement) {
        if (caseContientCadeau(pointATester, listeCadeaux)) {
            CaseSelectionnableInformations caseSelectionnableInformations = new CaseSelectionnableInformations(idPartie,
                    pointATester, origine, directionMouvement, typeMouvement);
            // The entry is built with the move of the leg being walked, and that move is also
            // marked as selected.
            caseSelectionnableInformations.setMouvementSelectionne(new Pair<>(typeMouvement, directionMouvement));
            casesAAjouter.add(caseSelectionnableInformations);
        }
    }

    private static void ajouterCaseAListeSiContientJoueurAdverse(long idPartie, SPoint origine, SPoint pointATester,
                                                                 ArrayList<CaseSelectionnableInformations> casesAAjouter,
                                                                 DirectionMouvement directionMouvement,
                                                                 TypeMouvement typeMouvement) {
        // The game's shared state is looked up by id on every call.
        StickyPartie stickyPartie = StickyPartie.getStickyPartie(idPartie);

        // From engine V34 only the active player's opponents are matched; earlier engines match
        // against every player in the game.
        List<Joueur> listeJoueurs = (stickyPartie.getMoteurVersion() >= VersionsMoteurDeJeu.VersionsMoteur.V34.getId()) ?
                stickyPartie.getListeAdversairesJoueurActif() : stickyPartie.getListeJoueurs();

        // The origin square is never reported. When the origin is the mover's own square, this
        // also keeps the mover from matching itself in the full player list used before V34. The
        // break adds the square once, even if several players stand on it.
        if(!pointATester.equals(origine)) {
            for(Joueur joueur : listeJoueurs) {
                if(joueur.getPositionSurPlateau().equals(pointATester)) {
                    CaseSelectionnableInformations caseSelectionnableInformations = new CaseSelectionnableInformations(idPartie,
                            pointATester, origine, directionMouvement, typeMouvement);
                    // As for gifts, the leg's move is marked as selected on the new entry.
                    caseSelectionnableInformations.setMouvementSelectionne(new Pair<>(typeMouvement, directionMouvement));
                    casesAAjouter.add(caseSelectionnableInformations);
                    break;
                }
            }
        }

    }

    /**
     * True only when a gift still marked present sits on the square; collected gifts are ignored.
     * An empty list gives false.
     */
    private static boolean caseContientCadeau(SPoint coordonneesATester, List<CaseCadeau> listeCadeaux) {
        boolean resultat = false;

        for (CaseCadeau cadeau : listeCadeaux) {
            if (cadeau.isCadeauEstPresent()) {
                if (cadeau.getCoordonneesCase().equals(coordonneesATester)) {
                    resultat = true;
                    break;
                }
            }
        }

        return resultat;
    }

    private static void ajouterCaseAListeSiContientRaccourci(long idPartie, SPoint origine, SPoint pointATester,
                                                             ArrayList<CaseSelectionnableInformations> casesAAjouter,
                                                             DirectionMouvement directionMouvement,
                                                             TypeMouvement typeMouvement,
                                                             GestionnaireObstacles gestionnaireObstacles) {
        // Adds the tested square when the obstacle manager reports a shortcut on it.
        if (caseContientRaccourci(pointATester, gestionnaireObstacles)) {
            CaseSelectionnableInformations caseSelectionnableInformations = new CaseSelectionnableInformations(idPartie,
                    pointATester, origine, directionMouvement, typeMouvement);
            casesAAjouter.add(caseSelectionnableInformations);
        }
    }

    /**
     * Plain delegate to the obstacle manager. The gift-only wrappers pass a null manager but never
     * request the Raccourci search, so they never reach this method.
     */
    private static boolean caseContientRaccourci(SPoint coordonneesATester, GestionnaireObstacles gestionnaireObstacles) {
        return gestionnaireObstacles.caseContientRaccourci(coordonneesATester);
    }

    /**
     * The kinds of square a path walk can look for: Cadeau for the gift-stop walks, Raccourci and
     * JoueurAdverse for the points of interest added to selectable squares.
     */
    public enum TypeRechercheSurChemin {
        Cadeau, Raccourci, JoueurAdverse
    }
}
