package com.alvabex.fantasyracing.moteurgraphique.camera;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.moteurgraphique.camera.exceptions.ZeroScrollCameraException;
import com.alvabex.fantasyracing.moteurgraphique.camera.interfaces.DeplacementCameraListener;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.utils.ConversionsCoordonnesUtil;
import com.jalnoza.justweengine.info.UIdefaultData;

import java.util.ArrayList;
import java.util.List;

/**
 * Plans a camera scroll as per-frame pixel steps for each axis, then hands out one step per frame.
 */
public final class CameraScroll {

    private static final String LOG_TAG = CameraScroll.class.getSimpleName();

    /**
     * -1 means not yet computed. The first instance computes the speed and all later instances
     * share it, so later screen-size changes do not update it.
     */
    private static float vitesseScrollPixelsParMs = -1;


    /**
     * Same value as the Integer.MIN_VALUE marker used below for an absent point coordinate.
     */
    public static final int BOUCHON_ABSENCE_DEP_CAMERA = Integer.MIN_VALUE;

    private MoteurGraphique moteurGraphique;
    private boolean scrollCameraEnCours;
    private CauseDeplacementCamera causeDeplacementCamera;

    /**
     * 0 -------- nb_frames_scroll_cam
     */
    private int currentFrame;

    private List<Integer> listeScrollsX;
    private List<Integer> listeScrollsY;
    private DeplacementCameraListener listenerDeplacement;

    public CameraScroll(@NonNull MoteurGraphique moteurGraphique) {
        this.moteurGraphique = moteurGraphique;
        this.scrollCameraEnCours = false;
        this.causeDeplacementCamera = CauseDeplacementCamera.AucunDeplacement;
        this.listeScrollsX = new ArrayList<>();
        this.listeScrollsY = new ArrayList<>();
        // Speed is 80% of the screen height without status bar, covered in the base duration for
        // 1000 ms. X is zero, so hypot equals the Y speed. E.g. height 2000 gives 1600 px; with a
        // base duration of 1000 ms that is 1.6 px/ms.
        if (vitesseScrollPixelsParMs == -1) {
            int dureeScrollCameraSurDim = 1000;
            int distPredefinieCentreHaut = UIdefaultData.screenHeightWithoutStatusBar;
            int distX = 0;
            float distY = distPredefinieCentreHaut * 0.8F;
            float tempsCalculAnimBase = MoteurGraphique.calculerDureeAnimationBaseMs(dureeScrollCameraSurDim);
            float vitesseXPixelsParMs = distX / tempsCalculAnimBase;
            float vitesseYPixelsParMs = distY / tempsCalculAnimBase;
            vitesseScrollPixelsParMs = (float)Math.hypot(vitesseXPixelsParMs, vitesseYPixelsParMs);
        }
    }

    /**
     * Répartit une distance de scroll sur un nombre de frames selon un profil en cosinus (décélération).
     *
     * @param nbFrames nombre de frames du scroll
     * @param distance distance totale à parcourir, non nulle
     * @param listeResultats liste recevant le scroll de chaque frame
     */
    private void echantillonerScroll(int nbFrames, int distance, @NonNull List<Integer> listeResultats) {

        // Erreur de paramètrage
        if (distance == 0) {
            // Callers only sample an axis whose distance is non-zero.
            throw new ZeroScrollCameraException();
        }

        // echantillonnage sur pi/2
        double delta = (Math.PI / 2) / nbFrames;
        // Liste des résultats pour l'échantillonnage
        ArrayList<Double> cosinus = new ArrayList<>();
        // Initialisation de la somme à 0
        double sommeCos = 0;

        // Construction de la liste des échantillons de cos(x)
        for (int idx=0; idx<=nbFrames; idx++) {
            // cos is sampled at idx*delta for idx 0..nbFrames, giving nbFrames+1 samples from
            // cos(0)=1 down to cos(π/2)≈0, so steps shrink and the camera decelerates.
            int x = idx;
            double curCos = Math.cos(x * delta);
            sommeCos += curCos;
            cosinus.add(curCos);
        }

        // Construction de la liste des échantillons
        int cumul = 0;
        for (int idx=0; idx<=nbFrames; idx++) {
            // Facteur à appliquer sur la distance totale pour modéliser le gradient de vitesse
            int nbPixelsALaFrame;
            // Calcul de l'échantillon pour cette frame
            double rapportVsSommeCos = cosinus.get(idx) / sommeCos;
            // Each frame's share is its cosine over the sum, so the raw shares add up to distance.
            // E.g. nbFrames 1 and distance 10 give samples 1 and ≈0, so steps [10, 0].
            double pixelsALaFrame = distance * rapportVsSommeCos;
            // Si le scroll a lieu vers le haut ou vers la droite
            if (distance > 0) {
                // Si aucune valeur minimale n'a été ajoutée
                if (cumul < distance)
                    // On commence à 1
                    nbPixelsALaFrame = Math.max(1, (int) pixelsALaFrame);
                else nbPixelsALaFrame = 0;
            }
            // Si le scroll a lieu vers le bas ou vers la gauche
            else {
                // Si aucune valeur maximale n'a été ajoutée
                if (cumul > distance)
                    // On commence à -1
                    nbPixelsALaFrame = Math.min(-1, (int)pixelsALaFrame);
                else nbPixelsALaFrame = 0;
            }
            // The int cast truncates toward zero. Steps are at least 1 (or -1) until cumul reaches
            // distance, so a short scroll still moves on every frame.
            listeResultats.add(nbPixelsALaFrame);
            // cumul follows the clamped steps added to the list.
            cumul += nbPixelsALaFrame;
        }

        // Si l'échantillonnage n'a pas permis d'atteindre le déplacement total nécessaire
        if (cumul < distance) {
            // For a positive distance, one 1-pixel frame is added per missing pixel. E.g. cumul 97
            // with distance 100 adds three frames of 1.
            for (int idxRestant=cumul+1; idxRestant<=distance; idxRestant++) {
                listeResultats.add(1);
            }
        }
        else if (cumul > distance) {
            // For a negative distance, one -1-pixel frame is added per missing pixel.
            for (int idxRestant=cumul-1; idxRestant>=distance; idxRestant--) {
                listeResultats.add(-1);
            }
        }
    }


    /**
     * Initialise un scroll de caméra depuis le centre du plateau à l'écran vers un point du plateau.
     *
     * @return true si un scroll caméra est en cours ou a été initialisé
     */
    public boolean initialiserScrollCameraCentrePlateauVersPoint(
            @NonNull SPoint pointPlateauFinal,
            @NonNull ZoneCibleEcran zoneCible,
            @NonNull CauseDeplacementCamera causeDeplacementCamera,
            @NonNull DeplacementCameraListener listenerDeplacement
    ) {
        // The start point is the horizontal centre at a quarter of the height without status bar.
        // Distances are measured from there, not from the current camera position.
        SPoint pointEcranInitial = new SPoint(
                UIdefaultData.screenWidth / 2,
                UIdefaultData.screenHeightWithoutStatusBar / 4
        );
        SPoint pointEcranFinal;

        // Si aucune coordonnée du point plateau n'a été passée en paramètres
        if (pointPlateauFinal.getX() == Integer.MIN_VALUE && pointPlateauFinal.getY() == Integer.MIN_VALUE) {
            // Integer.MIN_VALUE marks a missing coordinate. With both missing, the point is kept
            // as is and neither axis is scrolled later.
            pointEcranFinal = new SPoint(pointPlateauFinal);
        }
        // Si les coordonnées complètes du point plateau ont été passées en paramètres
        else if (pointPlateauFinal.getX() != Integer.MIN_VALUE && pointPlateauFinal.getY() != Integer.MIN_VALUE) {
            // With both coordinates set, the full board-to-screen conversion uses the current
            // scroll, enlargement and zoom.
            pointEcranFinal = ConversionsCoordonnesUtil
                    .coordonneesPlateauVersCoordonneesEcran(
                            pointPlateauFinal,
                            moteurGraphique.getReadOnlyBgScroll(),
                            moteurGraphique.getAgrandissementRectSrcPlatFZ1(),
                            moteurGraphique.getFacteurZoom()
                    );
        }
        // Si l'ordonnée seule du point plateau a été passée en paramètres
        else if (pointPlateauFinal.getX() == Integer.MIN_VALUE) {
            // Only Y is set, so only the ordinate is converted.
            pointEcranFinal = ConversionsCoordonnesUtil.ordonneePlateauVersOrdonneeEcran(
                    pointPlateauFinal,
                    moteurGraphique.getReadOnlyBgScroll(),
                    moteurGraphique.getAgrandissementRectSrcPlatFZ1(),
                    moteurGraphique.getFacteurZoom()
            );
        }
        // Si l'abscisse seule du point plateau a été passée en paramètres
        else {
            // Only X is set, so only the abscissa is converted.
            pointEcranFinal = ConversionsCoordonnesUtil.abscissePlateauVersAbscisseEcran(
                    pointPlateauFinal,
                    moteurGraphique.getReadOnlyBgScroll(),
                    moteurGraphique.getAgrandissementRectSrcPlatFZ1(),
                    moteurGraphique.getFacteurZoom()
            );
        }

        StickyApp.log(
                LOG_TAG,
                "MoteurGraphique - ",
                "Init scroll caméro. From " + pointEcranInitial.toStringLight() + " to " + pointEcranFinal.toStringLight() + " (" + pointPlateauFinal.toStringLight() + ")",
                false
        );

        // The frame count is derived from the frame rate at the moment of the request.
        return initialiserScrollCamera(
                pointEcranInitial,
                pointEcranFinal,
                zoneCible,
                moteurGraphique.getCurrentFrameRate(),
                causeDeplacementCamera,
                listenerDeplacement
        );
    }
    /**
     * Initialise un scroll de caméra entre deux points de l'écran.
     *
     * @return true si un scroll caméra est en cours ou a été initialisé
     */
    private boolean initialiserScrollCamera(
            @NonNull SPoint pointDepart,
            @NonNull SPoint pointArrivee,
            @NonNull ZoneCibleEcran zoneCible,
            int frameRate,
            @NonNull CauseDeplacementCamera causeDeplacementCamera,
            @NonNull DeplacementCameraListener listenerDeplacement
    ) {
        // Si on est déjà en déplacement
        if (scrollCameraEnCours) {
            // Si la nouvelle cause de déplacement ne respecte pas les contraintes de précédence sur le déplacement en cours
            if (this.causeDeplacementCamera.isDeplLieALaDynamiqueDeLaPartie()
                    || (!causeDeplacementCamera.isDeplLieALaDynamiqueDeLaPartie())
                    ) {
                // Reached when the running scroll is tied to game dynamics or the new cause is
                // not. So only a game-driven request can replace a running scroll whose cause is
                // not game-driven.
                StickyApp.log(
                        LOG_TAG,
                        "MoteurGraphique - ",
                        "CameraCroll : demande de scroll caméra alors qu'un scroll est déjà en cours " +
                                "(cause demande : " + causeDeplacementCamera + " depuis point " + pointDepart.toString()
                                + " vers point " + pointArrivee.toString() + " - demande en cours : " + this.causeDeplacementCamera + ")",
                        false
                );
                // The new request is discarded, not queued. true only signals that a scroll is
                // still running.
                return true;
            }
        }

        StickyApp.log(
                LOG_TAG,
                "MoteurGraphique - ",
                "Init scroll cam, from " + pointDepart.toStringLight() + " to " + pointArrivee.toStringLight(),
                false
        );

        // Calcul du scroll nécessaire depuis le point de destination
        Pair<Boolean, Boolean> scrollNecesssaireSurX_et_Y;
        // Any zone other than GrandeZone uses the central-zone test.
        switch (zoneCible) {
            case GrandeZone:
                scrollNecesssaireSurX_et_Y = CameraUtils.scrollNecessaireSurPointGrandeZone(pointArrivee);
                break;
            case ZoneCentrale:
            default:
                scrollNecesssaireSurX_et_Y = CameraUtils.scrollNecessaireSurPoint(pointArrivee);
        }
        boolean scrollNecessaireSurX = scrollNecesssaireSurX_et_Y.first;
        boolean scrollNecessaireSurY = scrollNecesssaireSurX_et_Y.second;
        StickyApp.log(
                LOG_TAG,
                "MoteurGraphique - ",
                "Scroll necéssaire sur les axes X / Y : " + scrollNecessaireSurX + " / " + scrollNecessaireSurY,
                false
        );

        // State is set before the no-scroll check. A false return still leaves scrollCameraEnCours
        // set with empty lists, and the next recupererProchainScrollSIlExiste call ends the scroll
        // and notifies the listener.
        this.listenerDeplacement = listenerDeplacement;
        this.causeDeplacementCamera = causeDeplacementCamera;
        this.currentFrame = 0;
        this.scrollCameraEnCours = true;

        // On replace à 0 les listes de scrolls de la camera
        listeScrollsY.clear();
        listeScrollsX.clear();

        // Si aucun scroll sur les axes X ou Y n'est nécessaire
        if (!scrollNecessaireSurX && !scrollNecessaireSurY) {
            StickyApp.log(LOG_TAG, "MoteurGraphique - ", "Le scroll de caméra est inutile", false);
            return false;
        }

        // Calcul des pixels de scroll encore disponibles
        int nbPixelsScrollDispoHaut = moteurGraphique.getReadOnlyBgScroll().getY() - CameraUtils.getMinScrollTopCutout().getY();
        int nbPixelsScrollDispoBas = CameraUtils.getMaxScroll().getY() - moteurGraphique.getReadOnlyBgScroll().getY();
        int nbPixelsDispoGauche = moteurGraphique.getReadOnlyBgScroll().getX() - CameraUtils.getMinScrollTopCutout().getX();
        int nbPixelsScrollDispoDroite = CameraUtils.getMaxScroll().getX() - moteurGraphique.getReadOnlyBgScroll().getX();

        // déplacement X
        int distX, distY;
        // An axis is scrolled only when CameraUtils asks for it and the target coordinate is
        // present.
        if (scrollNecessaireSurX && pointArrivee.getX() != Integer.MIN_VALUE) {

            distX = pointArrivee.getX() - pointDepart.getX();
            StickyApp.log(LOG_TAG, "MoteurGraphique - ", "Distance à parcourir X" + distX, false);

            // Clamps the distance to the room left. E.g. a wanted 300 px to the right with 120 px
            // left gives 120.
            if (distX > 0) distX = Math.min(distX, nbPixelsScrollDispoDroite);
            else distX = -Math.min(-distX, nbPixelsDispoGauche);
        } else distX = 0;

        // déplacement Y
        if (scrollNecessaireSurY && pointArrivee.getY() != Integer.MIN_VALUE) {

            distY = pointArrivee.getY() - pointDepart.getY();
            StickyApp.log(LOG_TAG, "MoteurGraphique - ", "Distance à parcourir Y " + distY, false);

            if (distY > 0) distY = Math.min(distY, nbPixelsScrollDispoBas);
            else distY = -Math.min(-distY, nbPixelsScrollDispoHaut);
        } else distY = 0;

        // Duration comes from the longer axis at the fixed speed. Frames = base duration ×
        // frameRate / 1000, at least 1. E.g. 800 px at 1.6 px/ms is 500 ms; at 60 fps with a base
        // duration of 500 ms, that is 30 frames.
        StickyApp.log(LOG_TAG, "MoteurGraphique - ", "Distance à parcourir " + distX + ", " + distY, false);

        // Durée du scroll calculée sur l'axe avec la plus grande distance à parcourir
        int dureeEffectiveScrollCamMs = (int) (Math.max(Math.abs(distX), Math.abs(distY)) / vitesseScrollPixelsParMs);

        // Calcul du nombre de frames à réaliser pour exécuter l'animation de scroll caméra
        int nbFramesScrollCam = Math.max(MoteurGraphique.calculerDureeAnimationBaseMs(dureeEffectiveScrollCamMs) * frameRate / 1000, 1);

        // Echantillonnage du scroll
        if (distX != 0) echantillonerScroll(nbFramesScrollCam, distX, listeScrollsX);
        // Both axes share the same frame count. Once the shorter list runs out, it reads as 0 for
        // each remaining frame.
        if (distY != 0) echantillonerScroll(nbFramesScrollCam, distY, listeScrollsY);

        // Un scroll caméra n'est nécessaire que si une distance est à parcourir
        return distX != 0 || distY != 0;
    }

    /**
     * Termine le scroll de la caméra et notifie le listener.
     */
    private void terminerScroll() {
        // On termine le scroll de la caméra
        scrollCameraEnCours = false;
        // Copied before the reset so the listener receives the cause of the scroll that just
        // ended.
        CauseDeplacementCamera causeDeplacementCamera = this.causeDeplacementCamera;
        this.causeDeplacementCamera = CauseDeplacementCamera.AucunDeplacement;
        this.currentFrame = 0;
        // On replace à 0 les listes de scrolls de la camera
        listeScrollsY.clear();
        listeScrollsX.clear();
        // Notification du déplacement terminé
        if (listenerDeplacement != null)
            listenerDeplacement.surDeplacementCameraTermine(causeDeplacementCamera);
    }

    /**
     * Termine le scroll de la caméra sur l'axe X.
     */
    public void terminerScrollX() {
        // Only X stops. The scroll itself ends once currentFrame passes the remaining Y list.
        listeScrollsX.clear();
    }

    /**
     * Termine le scroll de la caméra sur l'axe Y.
     */
    public void terminerScrollY() {
        // Only Y stops. The scroll itself ends once currentFrame passes the remaining X list.
        listeScrollsY.clear();
    }

    /**
     * Calcul le prochain scroll à effectuer sur la caméra si nécessaire pendant la frame courante.
     *
     * @return un point représentant les scrolls si nécessaire sur X et/ou Y ou null si aucun scroll
     * */
    public SPoint recupererProchainScrollSIlExiste() {

        // After the last step, one more call returns null and runs terminerScroll, so n frames
        // take n+1 calls. With no scroll running, the lists are empty and every call goes through
        // terminerScroll, notifying the last listener with AucunDeplacement.
        SPoint result;

        // Si l'on a atteint la dernière frame pour le scroll de caméra
        if (currentFrame >= Math.max(listeScrollsX.size(), listeScrollsY.size())) {
            // On termine le scroll
            terminerScroll();
            // Aucun scroll à retourner
            result = null;
        }
        // Si aucune fin n'a encore été atteinte
        else {

            int scrollX;
            int scrollY;

            // Si il y a un scroll à faire sur X sur la frame en cours
            if (listeScrollsX.size() > currentFrame) scrollX = listeScrollsX.get(currentFrame);
            else scrollX = 0;

            // Si il y a un scroll à faire sur Y sur la frame en cours
            if (listeScrollsY.size() > currentFrame) scrollY = listeScrollsY.get(currentFrame);
            else scrollY = 0;

            // Création du point à retourner avec les scrolls sur X et/ou Y
            result = new SPoint(scrollX, scrollY);

            // On incrémente la frame
            currentFrame++;
        }

        // Return du scroll pour la frame courante
        return result;
    }

    /**
     * Retourne l'état de l'animation de scroll de la caméra (terminée ou non).
     *
     * @return état de l'animation de scroll de la caméra (terminée ou non)
     */
    public boolean isScrollCameraEnCours() {
        return scrollCameraEnCours;
    }

    /**
     * Zones d'écran sur lesquelles le sprite peut être présent suite à un déplacement de la caméra
     */
    public enum ZoneCibleEcran {
        ZoneCentrale,
        GrandeZone;
    }

    /**
     * Causes possibles pour les déplacements de la caméra sur le plateau
     */
    public enum CauseDeplacementCamera {

        // Absence de déplacement de la caméra en cours
        AucunDeplacement (false),

        // Déplacement de la caméra au chargement de la partie
        ChargementPartie (true),

        // Centrage de l'écran sur le Sticky par la caméra sur demande du moteur de jeu
        CentrerSurStickySurDemandeMoteurJeu (true),

        // Centrage de l'écran sur le Sticky par la caméra en début de déplacement
        CentrerSurStickyEnDebutDeDeplacement (true),

        // Centrage de l'écran sur le Sprite par la caméra durant un mouvement
        CentrerSurSpriteDurantMouvement (true),

        // Centrage de l'écran sur le prochain bord de "plateau"
        DeplacementSurChgtBordDePlateau (true),

        // Centrage de l'écran sur le prochain endroit intéractif
        CentrerSurProchainEndroitInteraction (true),

        // Déplacement libre de la caméra par l'utilisateur
        DeplacementLibre (false);

        /**
         * Decides precedence in initialiserScrollCamera: only causes with true can take over a
         * running scroll whose cause has false.
         */
        private boolean deplLieALaDynamiqueDeLaPartie;

        /**
         * @return true si le déplacement est lié à la dynamique de la partie
         */
        public boolean isDeplLieALaDynamiqueDeLaPartie() {
            return deplLieALaDynamiqueDeLaPartie;
        }

        CauseDeplacementCamera(boolean deplLieALaDynamiqueDeLaPartie) {
            this.deplLieALaDynamiqueDeLaPartie = deplLieALaDynamiqueDeLaPartie;
        }
    }

}
