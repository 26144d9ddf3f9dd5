package com.alvabex.fantasyracing.moteurgraphique.utils.animations;

import android.util.Log;

import androidx.core.util.Pair;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.TypeMouvement;
import com.alvabex.fantasyracing.moteurgraphique.camera.CameraScroll;
import com.alvabex.fantasyracing.moteurgraphique.camera.interfaces.DeplacementCameraListener;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpriteSurPlateau;
import com.alvabex.fantasyracing.moteurgraphique.sprites.interfaces.SpriteBaseDeplacementTermine;
import com.alvabex.fantasyracing.moteurgraphique.utils.animations.interfaces.AnimationMouvementSpriteSurCheminListener;

import java.util.ArrayList;
import java.util.List;

/**
 * anime un sprite sur un chemin, par étapes
 * <p>
 * lors d'un passage d'un bord du plateau au bord opposé, l'étape est découpée en deux :
 * sortie par le bord de départ, puis entrée par le bord opposé
 */
public final class AnimationMouvementSpriteSurChemin implements SpriteBaseDeplacementTermine, DeplacementCameraListener {

    /**
     * point d'arrivée de l'étape en attente de la fin du centrage de la caméra
     */
    SPoint pointCibleAnimation;
    /**
     * point de départ du déplacement
     */
    private SPoint departMouvement;
    /**
     * chemin brut à parcourir
     */
    private ArrayList<SPoint> cheminAParcourirBrut;
    /**
     * étapes de l'animation
     */
    protected ArrayList<Pair<SPoint, SPoint>> cheminPourAnimation;
    /**
     * étape d'animation en cours
     */
    private int etapeMouvement;
    /**
     * facteur zoom utilisé
     */
    private float facteurZoom;
    /**
     * animation de déplacement lancée
     */
    private SpriteAnimationMouvement spriteAnimationMouvement;
    /**
     * listener à contacter en fin d'animation complète
     */
    private AnimationMouvementSpriteSurCheminListener animationMouvementSpriteListener;
    /**
     * sprite à animer (passé par référence, on peut le modifier)
     */
    private SpriteSurPlateau spriteAAnimer;
    /**
     * animation lancée ?
     */
    private boolean animationEstLancee;
    /**
     * plateau de jeu
     */
    private MoteurGraphique plateauDeJeu;

    /**
     * The path is copied into a new list, so later changes to the caller's list do not change the
     * animation.
     */
    public AnimationMouvementSpriteSurChemin(SPoint departMouvement,
                                             List<SPoint> cheminAutoriseObjet, float facteurZoom,
                                             AnimationMouvementSpriteSurCheminListener animationMouvementSpriteListener,
                                             SpriteSurPlateau spriteAAnimer, MoteurGraphique plateauDeJeu) {

        this.departMouvement = departMouvement;

        this.cheminAParcourirBrut = new ArrayList<>();
        this.cheminAParcourirBrut.addAll(cheminAutoriseObjet);
        this.cheminPourAnimation = new ArrayList<>();
        this.etapeMouvement = 0;
        this.facteurZoom = facteurZoom;
        this.spriteAnimationMouvement = null; // pas d'animation entamée sur l'objet au départ
        this.animationMouvementSpriteListener = animationMouvementSpriteListener;
        this.spriteAAnimer = spriteAAnimer;
        this.animationEstLancee = false;
        this.plateauDeJeu = plateauDeJeu;
    }

    /**
     * lance l'animation
     */
    public void lancerAnimation() {
        // Guards against a second launch: the path computation appends to cheminPourAnimation
        // without clearing it, so a second run would duplicate every step.
        if (!animationEstLancee) {
            animationEstLancee = true;

            // 1. on calcule l'animation à effectuer (linéariser le mouvement avec la gestion des bords)
            calculerCheminPourAnimation();

            // 2. on se déplace à la 1re case du chemin à afficher et on scrolle la caméra dessus si nécessaire
            // 3. on lance l'animation qui suit le chemin à afficher
            lancerAnimationIntermediare();
        }
    }

    /**
     * lance une sous-animation dans le cas où on a des éléments à afficher dans différents écrans
     */
    private void lancerAnimationIntermediare() {

        // Needs at least one step; with an empty path there is no step 0 and get throws.
        Pair<SPoint, SPoint> etapeCourante = cheminPourAnimation.get(etapeMouvement);

        Log.d("animMvtObj", "lancerAnimIntermediaire teleportation " + etapeCourante.first.toString());
        // Each step starts with a jump to its start point; for the second half of a wrap that
        // start is the off-board cell beyond the opposite edge.
        spriteAAnimer.teleporter(etapeCourante.first);
        // Recomputes the screen position right after the jump, so the visibility test uses the new
        // point and not the previous one.
        spriteAAnimer.calculerPositionALEcran(plateauDeJeu.getReadOnlyBgScroll().getX(), plateauDeJeu.getReadOnlyBgScroll().getY(),
                plateauDeJeu.getFacteurZoom());

        // An off-screen start centres the camera first; the move is deferred to
        // surDeplacementCameraTermine, which reads pointCibleAnimation.
        if (!spriteAAnimer.estVisibleALecran()) {
            SPoint cibleCentrageCamera = spriteAAnimer.getPositionSurPlateau();

            Log.d("animMvtObj", "lancerAnimIntermediaire invisible, scroll to " + cibleCentrageCamera.toString());

            plateauDeJeu.centrerCameraSurPoint(cibleCentrageCamera,
                    CameraScroll.CauseDeplacementCamera.CentrerSurSpriteDurantMouvement, this);

            pointCibleAnimation = etapeCourante.second;
        } else {
            Log.d("animMvtObj", "lancerAnimIntermediaire setPositionSurPlateau, " + etapeCourante.second);
            // on a déjà le point d'arrivée dans cet écran, on lance en ce sens
            spriteAAnimer.setPositionSurPlateau(etapeCourante.second, facteurZoom, this,
                    TypeMouvement.DeplacementsSimultanes,
                    SpriteAnimationMouvement.VitesseDeplacementSrite.VitesseDeplacementObjet);
        }
    }

    /**
     * calcule le chemin à animer
     */
    protected void calculerCheminPourAnimation() {

        ArrayList<SPoint> cheminBrutPourAnim = new ArrayList<>();
        cheminBrutPourAnim.addAll(cheminAParcourirBrut);
        // The departure goes in front so the first step runs from departMouvement to the first
        // path point.
        cheminBrutPourAnim.add(0, departMouvement);

        int indexTour2 = 0;
        // Every point up to this index is paired with the next one; the last point is only an
        // arrival. Example: a departure plus 3 points gives size 4, indexes 0 to 2 and 3 steps
        // before any wrap is split.
        int indexAvantDernier = cheminBrutPourAnim.size() - 2;

        // scan de toutes les étapes de l'itinéraire
        for (SPoint sPointDepartEtape : cheminBrutPourAnim) {

            SPoint sPointArriveeEtape = null;
            // Stops once the last point is reached, since it has no successor.
            if (indexTour2 > indexAvantDernier) {
                break;
            }

            if (indexTour2 <= indexAvantDernier) {
                sPointArriveeEtape = cheminBrutPourAnim.get(indexTour2 + 1);
            }

            if (indexTour2 <= indexAvantDernier) {

                // décalage hors du plateau utilisé lors des passages d'un bord à l'autre
                int valeurTeleportationBord = 1;

                // The vertical edges are tested before the horizontal ones, so a step that crosses
                // both edges at a corner is split only vertically.
                if (sPointArriveeEtape != null &&
                        sPointDepartEtape.getY() == 0 &&
                        sPointArriveeEtape.getY() == MoteurGraphique.NB_LIGNES - 1) {
                    // CAS : haut --> bas

                    // Déplacement vers le haut (de l'animation)
                    SPoint etapeHaut = new SPoint(sPointDepartEtape.getX(), -valeurTeleportationBord);
                    // Example of a top-to-bottom wrap: (x, 0) to (x', NB_LIGNES - 1) becomes (x,
                    // 0) to (x, -1), then (x', NB_LIGNES) to (x', NB_LIGNES - 1). The sprite
                    // leaves one row above the board and comes back one row below it.
                    cheminPourAnimation.add(new Pair<>(sPointDepartEtape, etapeHaut));

                    // et déplacement en bas
                    SPoint etapeBas = new SPoint(sPointArriveeEtape.getX(), MoteurGraphique.NB_LIGNES + valeurTeleportationBord - 1);
                    cheminPourAnimation.add(new Pair<>(etapeBas, sPointArriveeEtape));

                } else if (sPointArriveeEtape != null &&
                        sPointDepartEtape.getY() == MoteurGraphique.NB_LIGNES - 1 &&
                        sPointArriveeEtape.getY() == 0) {
                    // CAS : bas --> haut

                    // Déplacement vers le bas (de l'animation)
                    SPoint etapeBas = new SPoint(sPointDepartEtape.getX(), MoteurGraphique.NB_LIGNES + valeurTeleportationBord - 1);
                    cheminPourAnimation.add(new Pair<>(sPointDepartEtape, etapeBas));

                    // et déplacement en haut
                    SPoint etapeHaut = new SPoint(sPointArriveeEtape.getX(), -valeurTeleportationBord);
                    cheminPourAnimation.add(new Pair<>(etapeHaut, sPointArriveeEtape));
                } else if (sPointArriveeEtape != null &&
                        sPointDepartEtape.getX() == 0 &&
                        sPointArriveeEtape.getX() == MoteurGraphique.NB_COLONNES - 1) {
                    // CAS : gauche --> droite

                    // Déplacement vers la gauche (de l'animation)
                    SPoint etapeGauche = new SPoint(-valeurTeleportationBord, sPointDepartEtape.getY());
                    cheminPourAnimation.add(new Pair<>(sPointDepartEtape, etapeGauche));

                    // et déplacement à droite
                    SPoint etapeDroite = new SPoint(MoteurGraphique.NB_COLONNES + valeurTeleportationBord - 1, sPointArriveeEtape.getY());
                    cheminPourAnimation.add(new Pair<>(etapeDroite, sPointArriveeEtape));

                } else if (sPointArriveeEtape != null &&
                        sPointDepartEtape.getX() == MoteurGraphique.NB_COLONNES - 1 &&
                        sPointArriveeEtape.getX() == 0) {
                    // CAS : droite --> gauche

                    // Déplacement vers la droite (de l'animation)
                    SPoint etapeDroite = new SPoint(MoteurGraphique.NB_COLONNES + valeurTeleportationBord - 1, sPointDepartEtape.getY());
                    cheminPourAnimation.add(new Pair<>(sPointDepartEtape, etapeDroite));

                    // et déplacement à gauche
                    SPoint etapeGauche = new SPoint(-valeurTeleportationBord, sPointArriveeEtape.getY());
                    cheminPourAnimation.add(new Pair<>(etapeGauche, sPointArriveeEtape));
                } else {
                    // les autres cas de trajectoires sont autorisés
                    cheminPourAnimation.add(new Pair<>(sPointDepartEtape, sPointArriveeEtape));
                }
            }

            indexTour2++;
        }
    }

    /**
     * met à jour le facteur de zoom, y compris sur l'animation de déplacement en cours
     *
     * @param facteurZoom nouveau facteur de zoom
     */
    public void updateFacteurZoom(float facteurZoom) {
        // Exact float comparison; the running move is only touched when the factor really changes.
        if (facteurZoom != this.facteurZoom) {
            this.facteurZoom = facteurZoom;
            if (spriteAnimationMouvement != null) {
                spriteAnimationMouvement.updateFacteurZoom(facteurZoom);
            }
        }
    }

    /**
     * appelé en fin d'animation intermédiaire, load la prochaine animation ou prévient que l'animation globale est terminée
     */
    @Override
    public void surDeplacementTermine() {

        // Moves to the next step before the size check, so reaching the step count means every
        // step has been played.
        etapeMouvement++;
        spriteAnimationMouvement = null;

        if (cheminPourAnimation.size() == etapeMouvement) {
            // animation totalement terminée

            animationMouvementSpriteListener.surAnimationMouvementSpriteSurCheminTerminee();

        } else {

            lancerAnimationIntermediare();
        }
    }

    /**
     * à la fin du centrage, on peut continuer l'animation
     *
     * @param causeArretDeplacement
     */
    @Override
    public void surDeplacementCameraTermine(CameraScroll.CauseDeplacementCamera causeArretDeplacement) {

        // Only the centring started by this animation resumes it; camera moves with any other
        // cause are ignored here.
        if (causeArretDeplacement.equals(CameraScroll.CauseDeplacementCamera.CentrerSurSpriteDurantMouvement)) {

            Log.d("animMvtObj", "lancerAnimIntermediaire setPositionSurPlateau, " + pointCibleAnimation.toString());
            spriteAAnimer.setPositionSurPlateau(pointCibleAnimation, facteurZoom, this,
                    TypeMouvement.DeplacementsSimultanes,
                    SpriteAnimationMouvement.VitesseDeplacementSrite.VitesseDeplacementObjet);

            // Cleared so a stale target is not reused for a later step.
            pointCibleAnimation = null;
        }
    }
}
