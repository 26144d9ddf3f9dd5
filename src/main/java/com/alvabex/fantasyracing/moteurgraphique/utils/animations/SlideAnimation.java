package com.alvabex.fantasyracing.moteurgraphique.utils.animations;

import com.alvabex.fantasyracing.moteurgraphique.perfs.PerformancesMoteur;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cette classe permet d'animer un scrolling avec une animation limitée d'un nombre donné d'images
 */
public final class SlideAnimation {

    //--------------------------------------------------------------------------------------------------------------------------
    // Constantes
    //--------------------------------------------------------------------------------------------------------------------------

    private static final String LOG_TAG = "SlideAnimation";


    //--------------------------------------------------------------------------------------------------------------------------
    // Paramètres d'anim
    //--------------------------------------------------------------------------------------------------------------------------

    /**
     * Map de stockage des échantillonages de scroll en fonction de la distance à parcourir.
     * Cet échantillonage permet à partir de la distance à parcourir de générer une succession de scroll
     * de taille décroissante, représentant ainsi une animation qui décélère
     */
    private static Map<Integer, Map<Integer, List<Integer>>> mapEchantillonagesScroll = new HashMap<Integer, Map<Integer, List<Integer>>>();

    /**
     * Nombre d'images qui composent l'animation
     */
    private int nbImgAnimation;

    /**
     * Frames / s du slide
     */
    private int fps;

    /**
     * Temps de slide souhaité
     */
    private int tempsAnimation;

    /**
     * Step réalisé dans l'animation
     */
    private int stepCourant;

    /**
     * Distance à parcourir en pixels
     */
    private int distAParcourir;

    /**
     * Indique si l'animation va vers le haut
     */
    private boolean animVersLeHaut;


    //--------------------------------------------------------------------------------------------------------------------------
    // Constructeurs
    //--------------------------------------------------------------------------------------------------------------------------

    /**
     * Constructeur
     *
     * @param verticalPosBegin   Position verticale de départ
     * @param verticalPosEnd     Position verticale d'arrivée
     * @param tempsAnimation     temps souhaité en ms pour l'animation
     * @param fpsInitial         FPS utilisés pour convertir le temps de slide en nombre d'images nécessaires pour l'animation
     */
    public SlideAnimation(int verticalPosBegin, int verticalPosEnd, int tempsAnimation, int fpsInitial) {

        // calcul de la distance totale à parcourir
        int distAParcourirAvecDirection = verticalPosEnd - verticalPosBegin;
        // Samples are always built from the absolute distance; the sign is applied again in
        // animer().
        int distAParcourir = Math.abs(distAParcourirAvecDirection);
        animVersLeHaut = (distAParcourirAvecDirection < 0);
        this.distAParcourir = distAParcourir;

        // enregistrement du temps d'anim souhaité
        this.tempsAnimation = tempsAnimation;

        // initialisation
        stepCourant = -1;

        // init du nombre d'images en fonction des fps
        setFps(fpsInitial);
    }


    //--------------------------------------------------------------------------------------------------------------------------
    // Méthodes
    //--------------------------------------------------------------------------------------------------------------------------

    /**
     * Lance l'animation en actualisant le nombre de fps
     *
     * @param fps valeur des fps à mettre à jour
     */
    public void demarrerAnimation(int fps) {
        setFps(fps);
        // Until this sets 0, stepCourant stays at -1 from the constructor, so animationEnCours()
        // is false and animer() returns -1.
        stepCourant = 0;
    }

    /**
     * Met à jour le nombre d'images utiliés pour l'animation du slide en fonction du FPS le tps de slide souhaité
     */
    private void setFps(int fps) {
        this.fps = fps;
        // The frame count is truncated. 30 fps over 500 ms gives 15 frames; 30 fps over 20 ms
        // gives 0 and falls into the branch below.
        nbImgAnimation = (int) (((double) (fps * tempsAnimation)) / 1000.0);
        /* Protection */
        if (nbImgAnimation == 0) {
            // Fallback fps: 0 becomes 20, anything under 10 is raised to 10, otherwise the
            // recommended value is used.
            int fpsCalcules = PerformancesMoteur.calculerValeurFPSRecommandee();
            if (fpsCalcules == 0) {
                fps = 20;
            } else if (fpsCalcules < 10) {
                fps = 10;
            } else {
                fps = fpsCalcules;
            }
            this.fps = fps;
            nbImgAnimation = (int) (((double) (fps * tempsAnimation)) / 1000.0);
        }

        // Calcul du slide si pas encore de slide avec cette distance
        if (!mapEchantillonagesScroll.containsKey(distAParcourir) ||
                !mapEchantillonagesScroll.get(distAParcourir).containsKey(nbImgAnimation)) {
            // The cache is static and shared by every instance. It is keyed by distance, then by
            // frame count, so a pair already sampled is not sampled again.
            echantillonerScroll();
        }
    }

    /**
     * Méthode à appeler à chaque step de l'animation.
     * Elle permet de calculer et récupérer la distance de scroll vertical à la step courante
     *
     * @return la valeur du scroll   si l'animation n'est pas terminée
     * -1 sinon
     */
    public int animer() {
        if (animationEnCours()) {
            // Relies on an entry existing under the current nbImgAnimation. echantillonerScroll()
            // stores its list under the value it leaves in that field.
            int nbPixelsAAnimerVerticalement = mapEchantillonagesScroll.get(distAParcourir).get(nbImgAnimation).get(stepCourant);
            // Stored samples are positive magnitudes; upward slides are negated here.
            int valeurScroll = (animVersLeHaut) ? nbPixelsAAnimerVerticalement * -1 : nbPixelsAAnimerVerticalement;
            stepCourant++;
            return valeurScroll;
        } else {
            return -1;
        }
    }

    /**
     * @return true si l'animation est en cours (a commencé et n'est pas terminée)
     */
    public boolean animationEnCours() {
        return (stepCourant != -1 && !aniationTerminee());
    }

    /**
     * @return true si l'animation n'est plus en cours et est terminée
     */
    public boolean aniationTerminee() {
        return (stepCourant >= nbImgAnimation);
    }

    /**
     * Méthode qui échantillonne le scroll en fonction :
     * - d'un nombre d'images définies
     * - d'une distance à parcourir
     */
    private void echantillonerScroll() {

        List<Integer> vitessesStep = new ArrayList<Integer>();

        // Formule utilisée pour représenter un slide "smooth" -> diminution progressive de la vitesse

        double rapportAnim = (double) (Math.PI / 2) / (double) nbImgAnimation;

        // Création d'un tableau de cosinus en fonction du nombre images que l'on va utiliser pour l'animation
        double whole = 0.0;
        // Builds nbImgAnimation cosine samples, from cos 0 = 1 decreasing toward cos(π/2), so the
        // steps shrink toward the end.
        ArrayList<Double> cosinus = new ArrayList<Double>();
        for (int i = 0; i < nbImgAnimation; i++) {
            double cosCourant = Math.cos(rapportAnim * i);
            whole += cosCourant;
            cosinus.add(cosCourant);
        }

        int totalRendu = 0;
        for (int i = 0; i < nbImgAnimation; i++) {
            // Dividing by the sum makes the proportions add up to 1. Distance 10 over 2 frames
            // gives cosines 1 and 0.707, proportions 0.586 and 0.414, and steps 5 and 4.
            double prop = cosinus.get(i) / whole;
            double pixelsAAnimer = distAParcourir * prop;
            // Each step is truncated; any shortfall is padded below with 1-pixel frames.
            int nbPixels = (distAParcourir > 0) ?
                    Math.max(0, (int) pixelsAAnimer) :
                    Math.min(0, (int) pixelsAAnimer);
            vitessesStep.add(nbPixels);
            totalRendu += nbPixels;
        }

        // Complément par pas de 1 pixel si l'arrondi n'a pas couvert toute la distance
        if (totalRendu < distAParcourir) {
            // Adds one extra 1-pixel frame per missing pixel. nbImgAnimation grows with the list,
            // so the cache key and the end test in aniationTerminee() match the padded length.
            for (int i = distAParcourir; i > totalRendu; i--) {
                nbImgAnimation++;
                vitessesStep.add(1);
            }
        }

        // Enregistrement de l'échantillonnage
        if (mapEchantillonagesScroll.containsKey(distAParcourir)) {
            mapEchantillonagesScroll.get(distAParcourir).put(nbImgAnimation, vitessesStep);
        } else {
            Map<Integer, List<Integer>> mapEchantillonsPcDistance = new HashMap<>();
            mapEchantillonsPcDistance.put(nbImgAnimation, vitessesStep);
            mapEchantillonagesScroll.put(distAParcourir, mapEchantillonsPcDistance);
        }
    }

}
