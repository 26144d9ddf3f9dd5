package com.alvabex.fantasyracing.moteurgraphique.stickys;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvement;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvementHorizontal;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvementVertical;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.TypeMouvement;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;

import java.util.LinkedList;
import java.util.List;

/**
 * Etapes de mouvement d'un sticky pour arriver de sa case de départ à la case d'arrivée
 * En fonction de la direction, il y a plusieurs intermédiaires
 */

public final class EtapesMouvementSticky {

    private final static String LOG_TAG = EtapesMouvementSticky.class.getSimpleName();
    protected EtapeMouvementEnCours etapeCourante;
    protected TypeMouvement typeMouvement;
    /**
     * Waypoints of the sticky in travel order, indexed by stepCourant. Off-board coordinates (-1,
     * NB_COLONNES, NB_LIGNES) mark where the sticky leaves the board before wrapping.
     */
    protected List<SPoint> prochainsPoints;
    /**
     * Read at stepCourant - 1 together with pointsDeplacementsCamera, so entries must be appended
     * in the order of the steps they belong to. A coordinate equal to VALEUR_BOUCHON means nothing
     * to do on that axis.
     */
    protected List<SPoint> pointsTeleportations;
    protected List<SPoint> pointsDeplacementsCamera;
    /**
     * Take-off and landing points of jumps over holes. They are matched against prochainsPoints
     * with contains(), so by SPoint equality.
     */
    protected List<SPoint> pointsDepartSaut;
    protected List<SPoint> pointsArriveeSaut;
    /**
     * Board coordinates here never go below -1, so Integer.MIN_VALUE marks an axis with no value.
     */
    public final static int VALEUR_BOUCHON = Integer.MIN_VALUE;
    /**
     * Index into prochainsPoints of the point being moved to. Only
     * calculerEtRetournerEtapeSuivante advances it.
     */
    protected int stepCourant = 0;

    /**
     * Permet d'insérer dans la liste des points intermédiaires, les points de départ et arrivée
     * de saut à effectuer si le trajet passe par un trou
     *
     * @param graphique          Moteur graphique
     * @param pointDepart        Point départ
     * @param pointArrivee       Point d'arrivée
     * @param directionSupposees Direction supposée (suppression du sens d'un axe si nécessaire en fonction de ce qui est attendu)
     * @return vrai si des points ont été insérer
     */
    private boolean insererPointsDeSaut(MoteurGraphique graphique, SPoint pointDepart, SPoint pointArrivee, DirectionMouvement directionSupposees) {
        // Read two at a time as (take-off, landing). An odd-sized list throws
        // IndexOutOfBoundsException on the landing get.
        List<SPoint> casesTrou = graphique.recupererListeCaseAvecTrouEntre(pointDepart, pointArrivee, directionSupposees);
        for (int i = 0; i < casesTrou.size(); i += 2) {
            SPoint pointDepartSaut = casesTrou.get(i);
            SPoint pointArriveeSaut = casesTrou.get(i + 1);
            prochainsPoints.add(pointDepartSaut);
            prochainsPoints.add(pointArriveeSaut);
            // One entry per waypoint, so two per jump, with both axes VALEUR_BOUCHON: no teleport
            // and no camera move for that jump.
            pointsTeleportations.add(new SPoint(EtapesMouvementSticky.VALEUR_BOUCHON, EtapesMouvementSticky.VALEUR_BOUCHON));
            pointsTeleportations.add(new SPoint(EtapesMouvementSticky.VALEUR_BOUCHON, EtapesMouvementSticky.VALEUR_BOUCHON));
            pointsDeplacementsCamera.add(new SPoint(EtapesMouvementSticky.VALEUR_BOUCHON, EtapesMouvementSticky.VALEUR_BOUCHON));
            pointsDeplacementsCamera.add(new SPoint(EtapesMouvementSticky.VALEUR_BOUCHON, EtapesMouvementSticky.VALEUR_BOUCHON));
            pointsDepartSaut.add(pointDepartSaut);
            pointsArriveeSaut.add(pointArriveeSaut);
        }
        // True as soon as one pair was found. Callers use this to leave the single-step mode.
        return !casesTrou.isEmpty();
    }

    /**
     * Construit la liste des étapes de mouvement pour atteindre la case d'arrivée en fonction de la direction souhaitée
     *
     * @param pointDepart              Point de départ du sticky
     * @param pointArrivee             Point d'arrivée du sticky
     * @param directionMouvVert        Direction du mouvement (verticale)
     * @param directionMouvHorizontale Direction du mouvement (horizontale)
     * @param typeMouvement            Type de mouvement à réaliser
     * @param graphique                Moteur graphique
     */
    public EtapesMouvementSticky(SPoint pointDepart, SPoint pointArrivee,
                                 DirectionMouvementVertical directionMouvVert, DirectionMouvementHorizontal directionMouvHorizontale,
                                 TypeMouvement typeMouvement, MoteurGraphique graphique) {
        // Init valeurs par défaut
        this.typeMouvement = typeMouvement;
        pointsTeleportations = new LinkedList<>();
        pointsDeplacementsCamera = new LinkedList<>();
        prochainsPoints = new LinkedList<>();
        pointsDepartSaut = new LinkedList<>();
        pointsArriveeSaut = new LinkedList<>();

        // Détermination retour à 0 si en bordure pour avancer dans une direction donnée
        int x2Teleport = pointArrivee.getX();
        int x1Teleport = pointDepart.getX();
        int y2Teleport = pointArrivee.getY();
        int y1Teleport = pointDepart.getY();
        int xCamera;
        int yCamera;
        // A false flag means the path on that axis wraps around the board edge instead of moving
        // straight.
        boolean mouvementX = true;
        boolean mouvementY = true;

        // A teleportation never wraps, so the board-edge logic below is skipped.
        if (!typeMouvement.equals(TypeMouvement.Teleportation)) {
            // Si en bout de ligne
            if (directionMouvHorizontale == DirectionMouvementHorizontal.VersLaDroite && pointDepart.getX() > pointArrivee.getX()) {
                // Moving right to a smaller column wraps: the sticky leaves by the off-board
                // column NB_COLONNES and reappears from -1. E.g. going from x=6 to x=1, it goes
                // out on the right and comes back on the left.
                x1Teleport = -1;
                x2Teleport = MoteurGraphique.NB_COLONNES;
                xCamera = 0;
                mouvementX = false;
            } else if (directionMouvHorizontale == DirectionMouvementHorizontal.VersLaGauche && pointDepart.getX() < pointArrivee.getX()) {
                // Mirror case for a move to the left: the sticky leaves at -1, reappears from
                // NB_COLONNES, and the camera targets the last column.
                x1Teleport = MoteurGraphique.NB_COLONNES;
                x2Teleport = -1;
                xCamera = MoteurGraphique.NB_COLONNES - 1;
                mouvementX = false;
            } else {
                // No wrap on x. The teleport values stay the real columns and the camera has
                // nothing to do on x.
                xCamera = EtapesMouvementSticky.VALEUR_BOUCHON;
            }
            if (directionMouvVert == DirectionMouvementVertical.VersLeBas && pointDepart.getY() > pointArrivee.getY()) {
                // Vertical wrap when moving down to a smaller row: the sticky leaves at NB_LIGNES
                // and reappears from -1.
                y1Teleport = -1;
                y2Teleport = MoteurGraphique.NB_LIGNES;
                yCamera = 0;
                mouvementY = false;
            } else if (directionMouvVert == DirectionMouvementVertical.VersLeHaut && pointDepart.getY() < pointArrivee.getY()) {
                y1Teleport = MoteurGraphique.NB_LIGNES;
                y2Teleport = -1;
                yCamera = MoteurGraphique.NB_LIGNES - 1;
                mouvementY = false;
            } else {
                yCamera = EtapesMouvementSticky.VALEUR_BOUCHON;
            }

            // Mouvement direct sans sortir du plateau (cercle décrit autour de la cible et cible)
            if (mouvementX && mouvementY) {
                etapeCourante = EtapeMouvementEnCours.AvanceSimple;
                // With no wrap, y2Teleport equals the arrival row, so this point is the arrival
                // itself.
                SPoint pointFinal = new SPoint(pointArrivee.getX(), y2Teleport);
                // Holes are searched on the vertical axis only, with no horizontal direction.
                DirectionMouvement directionSupposees = new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, directionMouvVert);
                boolean collisionsTrouvees = insererPointsDeSaut(graphique, pointDepart, pointFinal, directionSupposees);
                // A landing from the hole list may already be the arrival. contains() keeps it
                // from being listed twice.
                if(!prochainsPoints.contains(pointFinal)) {
                    prochainsPoints.add(pointFinal);
                }
                // Jumps need the multi-step walk. Without them the move stays a single
                // AvanceSimple.
                if (collisionsTrouvees) {
                    etapeCourante = EtapeMouvementEnCours.AvancePremierStep;
                }
            } else {
                // Cas déplacements combinés
                etapeCourante = EtapeMouvementEnCours.AvancePremierStep;

                if (typeMouvement == TypeMouvement.DeplacementY) {
                    // Déplacement vertical uniquement
                    SPoint pointFinal = new SPoint(pointArrivee.getX(), y2Teleport);
                    DirectionMouvement directionSupposees = new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, directionMouvVert);
                    insererPointsDeSaut(graphique, pointDepart, pointFinal, directionSupposees);
                    if(!prochainsPoints.contains(pointFinal)) {
                        this.prochainsPoints.add(pointFinal);
                    }
                    // The sticky reappears off-board on the opposite edge, in the arrival column,
                    // then walks in. That stretch gets its own hole search.
                    SPoint pointTeleportation = new SPoint(pointArrivee.getX(), y1Teleport);
                    pointsTeleportations.add(pointTeleportation);
                    // Only the vertical axis scrolls.
                    pointsDeplacementsCamera.add(new SPoint(EtapesMouvementSticky.VALEUR_BOUCHON, yCamera));
                    pointFinal = new SPoint(pointArrivee.getX(), pointArrivee.getY());
                    insererPointsDeSaut(graphique, pointTeleportation, pointFinal, new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, directionMouvVert));
                    if(!prochainsPoints.contains(pointFinal)) {
                        this.prochainsPoints.add(pointFinal);
                    }
                } else if (typeMouvement == TypeMouvement.DeplacementX) {
                    // Déplacement horizontal uniquement
                    this.prochainsPoints.add(new SPoint(x2Teleport, pointDepart.getY()));
                    // Horizontal stretches get no hole search.
                    this.prochainsPoints.add(new SPoint(pointArrivee.getX(), pointDepart.getY()));
                    pointsDeplacementsCamera.add(new SPoint(xCamera, EtapesMouvementSticky.VALEUR_BOUCHON));
                    pointsTeleportations.add(new SPoint(x1Teleport, pointDepart.getY()));
                } else if (typeMouvement == TypeMouvement.DeplacementXPuisY) {
                    // Déplacement horizontal puis déplacement vertical
                    if (!mouvementX) {
                        this.prochainsPoints.add(new SPoint(x2Teleport, pointDepart.getY()));
                        this.prochainsPoints.add(new SPoint(pointArrivee.getX(), pointDepart.getY()));
                        pointsDeplacementsCamera.add(new SPoint(xCamera, EtapesMouvementSticky.VALEUR_BOUCHON));
                        pointsTeleportations.add(new SPoint(x1Teleport, pointDepart.getY()));
                    } else {
                        this.prochainsPoints.add(new SPoint(x2Teleport, pointDepart.getY()));
                    }
                    // Marks the turn between the horizontal and the vertical leg with no teleport
                    // and no camera move.
                    pointsDeplacementsCamera.add(new SPoint(EtapesMouvementSticky.VALEUR_BOUCHON, EtapesMouvementSticky.VALEUR_BOUCHON));
                    pointsTeleportations.add(new SPoint(EtapesMouvementSticky.VALEUR_BOUCHON, EtapesMouvementSticky.VALEUR_BOUCHON));
                    if (!mouvementY) {
                        SPoint pointFinal = new SPoint(pointArrivee.getX(), y2Teleport);
                        DirectionMouvement directionSupposees = new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, directionMouvVert);
                        // The vertical leg starts from the last waypoint added, the corner in the
                        // arrival column.
                        insererPointsDeSaut(graphique, prochainsPoints.get(prochainsPoints.size() - 1), pointFinal, directionSupposees);
                        if(!prochainsPoints.contains(pointFinal)) {
                            this.prochainsPoints.add(pointFinal);
                        }
                        pointsTeleportations.add(new SPoint(pointArrivee.getX(), y1Teleport));
                        pointsDeplacementsCamera.add(new SPoint(EtapesMouvementSticky.VALEUR_BOUCHON, yCamera));
                        pointFinal = new SPoint(pointArrivee.getX(), pointArrivee.getY());
                        insererPointsDeSaut(graphique, prochainsPoints.get(prochainsPoints.size() - 1), pointFinal, directionSupposees);
                        if(!prochainsPoints.contains(pointFinal)) {
                            this.prochainsPoints.add(pointFinal);
                        }
                    } else {
                        SPoint pointFinal = new SPoint(pointArrivee.getX(), pointArrivee.getY());
                        DirectionMouvement directionSupposees = new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, directionMouvVert);
                        insererPointsDeSaut(graphique, prochainsPoints.get(prochainsPoints.size() - 1), pointFinal, directionSupposees);
                        if(!prochainsPoints.contains(pointFinal)) {
                            this.prochainsPoints.add(pointFinal);
                        }
                    }
                } else if (typeMouvement == TypeMouvement.DeplacementYPuisX) {
                    // Déplacement vertical puis déplacement horizontal
                    if (!mouvementY) {
                        // The vertical leg comes first, in the departure column. The horizontal
                        // leg then runs along the arrival row.
                        SPoint pointFinal = new SPoint(pointDepart.getX(), y2Teleport);
                        DirectionMouvement directionSupposees = new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, directionMouvVert);
                        insererPointsDeSaut(graphique, pointDepart, pointFinal, directionSupposees);
                        if(!prochainsPoints.contains(pointFinal)) {
                            this.prochainsPoints.add(pointFinal);
                        }
                        pointsTeleportations.add(new SPoint(pointDepart.getX(), y1Teleport));
                        pointsDeplacementsCamera.add(new SPoint(EtapesMouvementSticky.VALEUR_BOUCHON, yCamera));
                        pointFinal = new SPoint(pointDepart.getX(), pointArrivee.getY());
                        insererPointsDeSaut(graphique, prochainsPoints.get(prochainsPoints.size() - 1), pointFinal, directionSupposees);
                        if(!prochainsPoints.contains(pointFinal)) {
                            this.prochainsPoints.add(pointFinal);
                        }
                    } else {
                        SPoint pointFinal = new SPoint(pointDepart.getX(), y2Teleport);
                        DirectionMouvement directionSupposees = new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, directionMouvVert);
                        insererPointsDeSaut(graphique, pointDepart, pointFinal, directionSupposees);
                        if(!prochainsPoints.contains(pointFinal)) {
                            this.prochainsPoints.add(pointFinal);
                        }
                    }
                    pointsDeplacementsCamera.add(new SPoint(EtapesMouvementSticky.VALEUR_BOUCHON, EtapesMouvementSticky.VALEUR_BOUCHON));
                    pointsTeleportations.add(new SPoint(EtapesMouvementSticky.VALEUR_BOUCHON, EtapesMouvementSticky.VALEUR_BOUCHON));
                    if (!mouvementX) {
                        this.prochainsPoints.add(new SPoint(x2Teleport, pointArrivee.getY()));
                        this.prochainsPoints.add(new SPoint(pointArrivee.getX(), pointArrivee.getY()));
                        pointsDeplacementsCamera.add(new SPoint(xCamera, EtapesMouvementSticky.VALEUR_BOUCHON));
                        pointsTeleportations.add(new SPoint(x1Teleport, pointArrivee.getY()));
                    } else {
                        this.prochainsPoints.add(new SPoint(pointArrivee.getX(), pointArrivee.getY()));
                    }
                } else if (typeMouvement == TypeMouvement.DeplacementsSimultanes) {
                    // Déplacement oblique idéal tant que c'est possible (pas la bonne colonne)
                    int xEcart = Math.abs(pointDepart.getX() - x2Teleport);
                    // When wrapping, the gaps are measured to the off-board exit (-1, NB_COLONNES
                    // or NB_LIGNES), not to the arrival.
                    int yEcart = Math.abs(pointDepart.getY() - y2Teleport);
                    // Only x wraps. The diagonal runs to the exit column, moving y by the same
                    // number of cells.
                    if (!mouvementX && mouvementY) {
                        // Sortie du plateau sur l'axe x uniquement
                        int y1Tp = xEcart - 1;

                        // Presta pour points réels
                        if (directionMouvVert == DirectionMouvementVertical.VersLeHaut) {
                            // y1Tp is one row short of the exit row, so one diagonal step from
                            // x1Teleport re-enters on that row. E.g. going right-down from (5,2)
                            // with NB_COLONNES 8 gives xEcart 3, exit (8,5) and reappearance at
                            // (-1,4). Going up flips both signs.
                            xEcart = -xEcart;
                            y1Tp = xEcart + 1;
                        }
                        this.prochainsPoints.add(new SPoint(x2Teleport, pointDepart.getY() + xEcart));
                        this.prochainsPoints.add(new SPoint(pointArrivee.getX(), pointArrivee.getY()));
                        pointsDeplacementsCamera.add(new SPoint(xCamera, yCamera));
                        pointsTeleportations.add(new SPoint(x1Teleport, pointDepart.getY() + y1Tp));
                    } else if (mouvementX && !mouvementY) {
                        // Sortie du plateau sur l'axe y uniquement
                        int x1Tp = yEcart - 1;

                        // Presta pour points réels
                        if (directionMouvHorizontale == DirectionMouvementHorizontal.VersLaGauche) {
                            // Mirror of the x-only case. x moves by the vertical gap, is one
                            // column short at reappearance, and the signs flip when going left.
                            yEcart = -yEcart;
                            x1Tp = yEcart + 1;
                        }
                        this.prochainsPoints.add(new SPoint(pointDepart.getX() + yEcart, y2Teleport));
                        this.prochainsPoints.add(new SPoint(pointArrivee.getX(), pointArrivee.getY()));
                        pointsDeplacementsCamera.add(new SPoint(xCamera, yCamera));
                        pointsTeleportations.add(new SPoint(pointDepart.getX() + x1Tp, y1Teleport));
                    } else if (xEcart < yEcart) {
                        // Oblique idéal puis seulement y
                        int yIdeal = pointDepart.getY() + xEcart;
                        // Both axes wrap from here on. The x edge is reached first, at row yIdeal,
                        // and the sticky reappears one row short, at y1Tp.
                        int y1Tp = yIdeal - 1;

                        // Presta pour points réels
                        if (directionMouvVert == DirectionMouvementVertical.VersLeHaut) {
                            yIdeal = pointDepart.getY() - xEcart;
                            y1Tp = yIdeal + 1;
                        }

                        // Rows left between the reappearance and the vertical exit. Continuing
                        // diagonally over that many cells gives the column xIdeal where y leaves
                        // the board. E.g. with 8 columns and 10 rows, going right-down from (6,1)
                        // gives exit (8,3), reappear (-1,2), yTpRestant -8, xIdeal 7, exit (7,10),
                        // reappear (6,-1).
                        int yTpRestant = y1Tp - y2Teleport;
                        int xIdeal = Math.abs(yTpRestant) + x1Teleport;
                        int x1Tp = xIdeal - 1;

                        // Presta pour points réels
                        if (directionMouvHorizontale == DirectionMouvementHorizontal.VersLaGauche) {
                            xIdeal = x1Teleport - Math.abs(yTpRestant);
                            x1Tp = xIdeal + 1;
                        }

                        // Two wraps in a row: first the x exit with the camera on x only, then the
                        // y exit with the camera on y only, then the arrival.
                        this.prochainsPoints.add(new SPoint(x2Teleport, yIdeal));
                        pointsDeplacementsCamera.add(new SPoint(xCamera, EtapesMouvementSticky.VALEUR_BOUCHON));
                        pointsTeleportations.add(new SPoint(x1Teleport, y1Tp));

                        this.prochainsPoints.add(new SPoint(xIdeal, y2Teleport));
                        pointsDeplacementsCamera.add(new SPoint(EtapesMouvementSticky.VALEUR_BOUCHON, yCamera));
                        pointsTeleportations.add(new SPoint(x1Tp, y1Teleport));
                        this.prochainsPoints.add(new SPoint(pointArrivee.getX(), pointArrivee.getY()));

                    } else {
                        // Oblique idéal puis seulement x
                        int xIdeal = pointDepart.getX() + yEcart;
                        // Mirror for a y edge reached first. The sticky leaves by the bottom or
                        // the top at column xIdeal, then by the side at row yIdeal.
                        int x1Tp = xIdeal - 1;

                        // Presta pour points réels
                        if (directionMouvHorizontale == DirectionMouvementHorizontal.VersLaGauche) {
                            xIdeal = pointDepart.getX() - yEcart;
                            x1Tp = xIdeal + 1;
                        }

                        int xTpRestant = x1Tp - x2Teleport;
                        int yIdeal = Math.abs(xTpRestant) + y1Teleport;
                        int y1Tp = yIdeal - 1;

                        // Presta pour points réels
                        if (directionMouvVert == DirectionMouvementVertical.VersLeHaut) {
                            yIdeal = y1Teleport - Math.abs(xTpRestant);
                            y1Tp = yIdeal + 1;
                        }

                        this.prochainsPoints.add(new SPoint(xIdeal, y2Teleport));
                        pointsDeplacementsCamera.add(new SPoint(EtapesMouvementSticky.VALEUR_BOUCHON, yCamera));
                        pointsTeleportations.add(new SPoint(x1Tp, y1Teleport));

                        this.prochainsPoints.add(new SPoint(x2Teleport, yIdeal));
                        pointsDeplacementsCamera.add(new SPoint(xCamera, EtapesMouvementSticky.VALEUR_BOUCHON));
                        pointsTeleportations.add(new SPoint(x1Teleport, y1Tp));
                        this.prochainsPoints.add(new SPoint(pointArrivee.getX(), pointArrivee.getY()));
                    }
                }
            }
        } else {
            // Start and arrival are the only waypoints. The camera and the teleport both target
            // the arrival.
            etapeCourante = EtapeMouvementEnCours.AvancePremierStep;
            this.prochainsPoints.add(new SPoint(pointDepart.getX(), pointDepart.getY()));
            this.prochainsPoints.add(new SPoint(pointArrivee.getX(), pointArrivee.getY()));
            pointsDeplacementsCamera.add(new SPoint(pointArrivee.getX(), pointArrivee.getY()));
            pointsTeleportations.add(new SPoint(pointArrivee.getX(), pointArrivee.getY()));
        }

        // Logs
        StickyApp.log(LOG_TAG, "DEBUG_SAUT", "Prochains points : ", false);
        for (SPoint point : prochainsPoints) {
            StickyApp.log(LOG_TAG, "DEBUG_SAUT", "  - " + point.toStringLight(), false);
        }
        StickyApp.log(LOG_TAG, "DEBUG_SAUT", "Points départ saut : ", false);
        for (SPoint point : pointsDepartSaut) {
            StickyApp.log(LOG_TAG, "DEBUG_SAUT", "  - " + point.toStringLight(), false);
        }
        StickyApp.log(LOG_TAG, "DEBUG_SAUT", "Points arrivée saut : ", false);
        for (SPoint point : pointsArriveeSaut) {
            StickyApp.log(LOG_TAG, "DEBUG_SAUT", "  - " + point.toStringLight(), false);
        }
        StickyApp.log(LOG_TAG, "DEBUG_SAUT", "Points dép cam : ", false);
        for (SPoint point : pointsDeplacementsCamera) {
            StickyApp.log(LOG_TAG, "DEBUG_SAUT", "  - " + point.toStringLight(), false);
        }
        StickyApp.log(LOG_TAG, "DEBUG_SAUT", "Points TP : ", false);
        for (SPoint point : pointsTeleportations) {
            StickyApp.log(LOG_TAG, "DEBUG_SAUT", "  - " + point.toStringLight(), false);
        }
        StickyApp.log(LOG_TAG, "DEBUG_SAUT", "----------------------------", false);
    }

    /**
     * @return étape en cours
     * @see EtapeMouvementEnCours
     */
    public EtapeMouvementEnCours getEtapeCourante() {
        return etapeCourante;
    }

    /**
     * Calcul et retourne l'étape de mouvement suivante
     * Deux cases parcourues en une étape si on peut avancer en diagonale dans une direction
     *
     * @return Prochaine étape de mouvement
     * @see EtapeMouvementEnCours
     */
    public EtapeMouvementEnCours calculerEtRetournerEtapeSuivante() {
        // Each call moves one state forward. getProchainPoint, getPointTeleportation and
        // getPointDeplacementCamera read the index left by this call.
        switch (etapeCourante) {
            case Fin:
                // rien à faire
                break;
            case AvanceSimple:
                // passage à la fin
                etapeCourante = EtapeMouvementEnCours.Fin;
                // Emptied, so getProchainPoint throws IndexOutOfBoundsException once the state is
                // Fin.
                prochainsPoints.clear();
                break;
            case AvancePremierStep:
                // Permet de scroller en même temps que de se déplacer sur un step
                if (pointsDepartSaut.contains(prochainsPoints.get(stepCourant))) {
                    // A take-off has priority when a point is both a take-off and a landing.
                    etapeCourante = EtapeMouvementEnCours.ArretSautTrou;
                } else if (pointsArriveeSaut.contains(prochainsPoints.get(stepCourant))) {
                    etapeCourante = EtapeMouvementEnCours.ArretReceptionSaut;
                } else {
                    etapeCourante = EtapeMouvementEnCours.ScrollCamera;
                }
                // Only AvancePremierStep and AvanceStepsSuivants advance stepCourant. The stop and
                // scroll states leave it unchanged, so the same waypoint is checked again after
                // them.
                stepCourant++;
                break;
            case ArretSautTrou:
                // Reprise du mouvement sur un départ de saut
                etapeCourante = EtapeMouvementEnCours.AvanceStepsSuivants;
                break;
            case ArretReceptionSaut:
                // Le mouvement reprend forcément
                etapeCourante = EtapeMouvementEnCours.ScrollCamera;
                break;
            case ScrollCamera:
                // Mouvement repris dans tous les cas
                etapeCourante = EtapeMouvementEnCours.AvanceStepsSuivants;
                break;
            case AvanceStepsSuivants:
                // La case d'arrivée peut avoir été atteinte (dernière case atteinte)
                // Cas où le step suivant est le dernier et ne nécessite pas d'arrêt puis direction la dernière case
                if (prochainsPoints.size() <= stepCourant + 1) {
                    // Check si arrivée sur un saut
                    if (pointsArriveeSaut.contains(prochainsPoints.get(stepCourant))) {
                        etapeCourante = EtapeMouvementEnCours.ArretReceptionSautEtFin;
                    } else {
                        etapeCourante = EtapeMouvementEnCours.Fin;
                    }
                } else if (pointsDepartSaut.contains(prochainsPoints.get(stepCourant))) {
                    etapeCourante = EtapeMouvementEnCours.ArretSautTrou;
                } else if (pointsArriveeSaut.contains(prochainsPoints.get(stepCourant))) {
                    etapeCourante = EtapeMouvementEnCours.ArretReceptionSaut;
                } else {
                    etapeCourante = EtapeMouvementEnCours.ScrollCamera;
                }
                // Also advanced when ending, so after Fin stepCourant equals the list size and
                // getProchainPoint throws IndexOutOfBoundsException.
                stepCourant++;
                break;
        }
        return etapeCourante;
    }

    /**
     * @return Prochain point où doit aller le sticky
     */
    public SPoint getProchainPoint() {
        // No bounds check here, so this is valid only while stepCourant is below the list size.
        return prochainsPoints.get(stepCourant);
    }

    /**
     * @return Prochain point où doit déplacer la caméra
     */
    public SPoint getPointDeplacementCamera() {
        // Entries belong to the step just taken, hence the -1. At stepCourant 0 the index is -1
        // and get throws, so call this only after the first advance. Past the end of the list a
        // fresh placeholder is returned.
        int indiceCorrige = stepCourant - 1;
        return pointsDeplacementsCamera.size() > indiceCorrige ? pointsDeplacementsCamera.get(indiceCorrige) : new SPoint(EtapesMouvementSticky.VALEUR_BOUCHON, EtapesMouvementSticky.VALEUR_BOUCHON);
    }

    /**
     * @return Prochain point où doit téléporter la caméra
     */
    public SPoint getPointTeleportation() {
        // Same indexing and fallback as the camera list.
        int indiceCorrige = stepCourant - 1;
        return pointsTeleportations.size() > indiceCorrige ? pointsTeleportations.get(indiceCorrige) : new SPoint(EtapesMouvementSticky.VALEUR_BOUCHON, EtapesMouvementSticky.VALEUR_BOUCHON);
    }

    /**
     * @return Type de mouvement
     */
    public TypeMouvement getTypeMouvement() {
        return typeMouvement;
    }

    /**
     * Etape d'un mouvement en cours d'un sticky
     */
    public enum EtapeMouvementEnCours {
        AvanceSimple, // Avance d'un cran dans la direction supposée (au cours de l'étape suivante, on avance à l'étape fin)
        AvancePremierStep, // Avance d'un cran vers une autre case
        ScrollCamera, // Scroll du plateau (caméra)
        AvanceStepsSuivants, // Avance après plusieurs steps
        ArretSautTrou, // Arrêt en départ d'un saut
        ArretReceptionSaut, // Arrêt en mi-chemin après un saut
        ArretReceptionSautEtFin, // Arrêt à la réception d'un saut sur la dernière case
        Fin // Fin du mouvement, stop boucle quand arrivé
    }
}
