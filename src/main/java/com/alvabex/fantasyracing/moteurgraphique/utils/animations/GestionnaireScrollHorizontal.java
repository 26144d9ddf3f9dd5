package com.alvabex.fantasyracing.moteurgraphique.utils.animations;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.moteurgraphique.utils.EtatAffichageElementIHM;

/**
 * gère l'apparition d'un bandeau avec scroll horizontal d'un pourcentage fixé de la largeur de l'écran
 */
public final class GestionnaireScrollHorizontal {
    /**
     * TAG des logs
     */
    private static final String LOG_TAG = "GestionnaireScrollHorizontal";
    /**
     * PCT de l'écran que prend l'élément masqué (1 = 100% de l'écran)
     */
    public static final float PCT_ECRAN_ELT_MASQUE = 0.90f;
    /**
     * valeur de xScroll en fin de disparition
     */
    private final int valeurFinScrollDisparition;
    /**
     * valeur de xScroll en fin d'apparition
     */
    private final int valeurFinScrollApparition;

    /**
     * durée de l'animation d'apparition / disparition automatique (en s)
     */
    public static final float DUREE_ANIM_APP_DISP_S = 0.2f;
    /**
     * vitesse minimale d'apparition
     */
    private final int vitesseMinimale;
    /**
     * scroll x courant
     */
    private int xScroll = 0;

    /**
     * dernier delta de scroll
     */
    private int deltaDernierScroll;
    /**
     * état courant de l'élément géré
     */
    private EtatAffichageElementIHM etatAffichageElementIHM;
    /**
     * état du scroll en cours
     */
    private ScrollEnCours scrollEnCours;
    /**
     * direction du scroll qui affiche un élément de l'IHM
     */
    private final DirectionScroll directionScroll;
    /**
     * valeur du scroll courant durant le déplacement
     */
    private int scrollUtilisateurCourant;
    /**
     * valeur de scroll de début de chaque action utilisateur
     */
    private int startScrollUtilisateur;

    public GestionnaireScrollHorizontal(int stageFrameRate, int largeurEcran) {
        // The fully hidden position is negative. Example: a width of 1080 gives -972, so 10% of
        // the element stays visible.
        this.valeurFinScrollDisparition = (int) (-largeurEcran * PCT_ECRAN_ELT_MASQUE);
        this.valeurFinScrollApparition = 0;
        this.etatAffichageElementIHM = EtatAffichageElementIHM.Affiche;
        this.scrollEnCours = ScrollEnCours.Aucun;
        this.directionScroll = DirectionScroll.VersLaGauche;
        // The minimum speed in pixels per frame, so an automatic move lasts about
        // DUREE_ANIM_APP_DISP_S at most. Example: 60 fps gives round(12) = 12 frames, and 1080 /
        // 12 = 90 px per frame.
        this.vitesseMinimale = largeurEcran / Math.round(stageFrameRate * DUREE_ANIM_APP_DISP_S);
    }

    /**
     * renvoie la valeur du xScroll courante
     *
     * @return
     */
    public int getXScroll() {
        return xScroll;
    }

    /**
     * renvoie la valeur du xScroll en fin de déplacement dans le mode "masqué"
     *
     * @return
     */
    public int getValeurFinScrollDisparition() {
        return valeurFinScrollDisparition;
    }

    /**
     * gère un scroll utilisateur (sensitivité des actions utilisateur)
     *
     * @param positionActionUtilisateur
     */
    public void scrollUtilisateur(SPoint positionActionUtilisateur) {

        if (scrollEnCours == ScrollEnCours.Aucun) {
            // The first event only records where the finger started; nothing scrolls yet.
            scrollUtilisateurCourant = startScrollUtilisateur = positionActionUtilisateur.getX();
            scrollEnCours = ScrollEnCours.Demarrage;
        } else if (scrollEnCours == ScrollEnCours.Demarrage) {

            // 1) est-ce un scroll qui déclenche l'animation sur MOVE ?
            boolean declencherActionScrollUtilisateur = false;
            // Positive when the finger has moved left since it went down.
            int distanceMouvement = startScrollUtilisateur - positionActionUtilisateur.getX();

            // The allowed direction depends on the state. A shown element can only be pushed out,
            // and any other state can only be pulled in. A swipe the other way makes the whole
            // gesture invalid until it ends.
            if (etatAffichageElementIHM == EtatAffichageElementIHM.Affiche) {
                if (distanceMouvement > 0 && directionScroll == DirectionScroll.VersLaGauche
                        || distanceMouvement < 0 && directionScroll == DirectionScroll.VersLaDroite) {
                    scrollEnCours = ScrollEnCours.DisparitionSuiviDoigt;
                    declencherActionScrollUtilisateur = true;
                } else {
                    scrollEnCours = ScrollEnCours.Invalide;
                }
            } else {
                if (distanceMouvement < 0 && directionScroll == DirectionScroll.VersLaGauche
                        || distanceMouvement > 0 && directionScroll == DirectionScroll.VersLaDroite) {
                    scrollEnCours = ScrollEnCours.ApparitionSuiviDoigt;
                    declencherActionScrollUtilisateur = true;
                } else {
                    scrollEnCours = ScrollEnCours.Invalide;
                }
            }

            // 2) si oui, lancer la sensitivité du scroll
            if (declencherActionScrollUtilisateur) {
                // Resets the reference point, so the motion made while the direction was being
                // decided is never applied to xScroll.
                scrollUtilisateurCourant = positionActionUtilisateur.getX();
            }
        } else if (scrollEnCours == ScrollEnCours.DisparitionSuiviDoigt
                || scrollEnCours == ScrollEnCours.ApparitionSuiviDoigt) {

            // 1) déterminer si le scroll va dans la direction attendue
            int distanceMouvement = scrollUtilisateurCourant - positionActionUtilisateur.getX();
            boolean casDirectionNormale;

            if (scrollEnCours == ScrollEnCours.DisparitionSuiviDoigt) {
                casDirectionNormale = (distanceMouvement > 0 && directionScroll == DirectionScroll.VersLaGauche)
                        || (distanceMouvement < 0 && directionScroll == DirectionScroll.VersLaDroite);
            } else {
                casDirectionNormale = (distanceMouvement < 0 && directionScroll == DirectionScroll.VersLaGauche)
                        || (distanceMouvement > 0 && directionScroll == DirectionScroll.VersLaDroite);
            }

            // A move against the gesture's direction is ignored. It changes neither xScroll, the
            // last delta nor the reference point.
            if (casDirectionNormale) {
                // The delta keeps the sign of the gesture: positive while hiding, negative while
                // showing. surActionUP and update rely on that sign.
                this.deltaDernierScroll = scrollUtilisateurCourant - positionActionUtilisateur.getX();
                this.xScroll -= this.deltaDernierScroll;
                scrollUtilisateurCourant = positionActionUtilisateur.getX();

                // 2) déterminer si la zone visible est minimale ou maximale, corriger au besoin
                if (directionScroll == DirectionScroll.VersLaGauche) {
                    // Keeps xScroll between valeurFinScrollDisparition and 0 whatever the finger
                    // does.
                    this.xScroll = Math.min(xScroll, valeurFinScrollApparition);
                    this.xScroll = Math.max(xScroll, valeurFinScrollDisparition);
                } else { // directionScroll == DirectionScroll.VersLaDroite
                    this.xScroll = Math.max(xScroll, valeurFinScrollApparition);
                    this.xScroll = Math.min(xScroll, valeurFinScrollDisparition);
                }
            }
        }
    }

    /**
     * détermine si on lance l'animation automatique à la fin de l'action utilisateur
     *
     * @return
     */
    public GestionnaireScrollHorizontal.EvenementScroll surActionUP() {

        GestionnaireScrollHorizontal.EvenementScroll evenementScroll = EvenementScroll.Aucun;

        if (scrollEnCours != ScrollEnCours.Aucun) {
            // An invalid gesture still snaps xScroll to the end value of the current state and
            // returns the matching Fin event.
            if (scrollEnCours == ScrollEnCours.Invalide) {
                // scroll dans une direction non gérée : on termine dans l'état courant
                evenementScroll = terminerScroll(etatAffichageElementIHM);
            } else {
                // état avant le lancement de l'animation automatique
                EtatAffichageElementIHM etatInitial = etatAffichageElementIHM;

                if (etatAffichageElementIHM == EtatAffichageElementIHM.Affiche) {
                    scrollEnCours = ScrollEnCours.DisparitionAuto;
                    etatAffichageElementIHM = EtatAffichageElementIHM.EnMasquage;
                    evenementScroll = EvenementScroll.DebutDisparition;
                } else if (etatAffichageElementIHM == EtatAffichageElementIHM.Masque) {
                    etatAffichageElementIHM = EtatAffichageElementIHM.EnApparition;
                    scrollEnCours = ScrollEnCours.ApparitionAuto;
                    evenementScroll = EvenementScroll.DebutApparition;
                }

                // Releasing after a slow drag still finishes at least at the minimum speed.
                // Example: a last delta of 5 with a minimum of 90 moves 90 px per frame.
                if (this.deltaDernierScroll > 0) {
                    this.deltaDernierScroll = Math.max(this.deltaDernierScroll, vitesseMinimale);
                } else if (this.deltaDernierScroll < 0) {
                    this.deltaDernierScroll = Math.min(this.deltaDernierScroll, -vitesseMinimale);
                } else {
                    // aucun mouvement : on annule le scroll et on revient à l'état initial
                    scrollEnCours = ScrollEnCours.Aucun;
                    this.deltaDernierScroll = 0;
                    evenementScroll = GestionnaireScrollHorizontal.EvenementScroll.Aucun;
                    this.etatAffichageElementIHM = etatInitial;
                }
            }
        }

        return evenementScroll;
    }

    /**
     * déclenche l'animation auto d'apparition si simple et possible
     */
    public void declencherReapparitionAuto() {

        // Only starts from rest and fully hidden; a gesture or animation in progress is left
        // alone.
        if (scrollEnCours == GestionnaireScrollHorizontal.ScrollEnCours.Aucun
                && etatAffichageElementIHM == EtatAffichageElementIHM.Masque) {
            scrollEnCours = ScrollEnCours.ApparitionAuto;
            // A negative delta makes xScroll grow toward 0 in update.
            deltaDernierScroll = -vitesseMinimale;
            etatAffichageElementIHM = EtatAffichageElementIHM.EnApparition;
        }
    }

    /**
     * utilisé pour forcer l'état de l'élément au départ
     */
    public void setEtatElementIHMMasque() {
        etatAffichageElementIHM = EtatAffichageElementIHM.Masque;
        // Sets the position as well as the state, so both agree from the first frame.
        xScroll = valeurFinScrollDisparition;
    }

    /**
     * applique une étape d'animation automatique (apparition ou disparition)
     */
    public GestionnaireScrollHorizontal.EvenementScroll update() {

        GestionnaireScrollHorizontal.EvenementScroll evenementScroll = GestionnaireScrollHorizontal.EvenementScroll.Aucun;
        if (scrollEnCours == GestionnaireScrollHorizontal.ScrollEnCours.DisparitionAuto) {
            // A step can overshoot the end value; terminerScroll then snaps xScroll back onto the
            // exact bound.
            xScroll -= deltaDernierScroll;

            if (directionScroll == GestionnaireScrollHorizontal.DirectionScroll.VersLaGauche) {
                if (xScroll <= valeurFinScrollDisparition) {
                    evenementScroll = terminerScroll(EtatAffichageElementIHM.Masque);
                }
            } else { // directionScroll == GestionnaireScrollHorizontal.DirectionScroll.VersLaDroite
                if (xScroll >= valeurFinScrollDisparition) {
                    evenementScroll = terminerScroll(EtatAffichageElementIHM.Masque);
                }
            }
        } else if (scrollEnCours == GestionnaireScrollHorizontal.ScrollEnCours.ApparitionAuto) {

            xScroll -= deltaDernierScroll;

            if (directionScroll == GestionnaireScrollHorizontal.DirectionScroll.VersLaGauche) {
                if (xScroll >= valeurFinScrollApparition) {
                    evenementScroll = terminerScroll(EtatAffichageElementIHM.Affiche);
                }
            } else { // directionScroll == GestionnaireScrollHorizontal.DirectionScroll.VersLaDroite
                if (xScroll <= valeurFinScrollApparition) {
                    evenementScroll = terminerScroll(EtatAffichageElementIHM.Affiche);
                }
            }
        }

        return evenementScroll;
    }

    /**
     * termine le scroll/animation et renvoie l'évènement associé
     *
     * @param etatFinal
     * @return
     */
    private GestionnaireScrollHorizontal.EvenementScroll terminerScroll(EtatAffichageElementIHM etatFinal) {

        GestionnaireScrollHorizontal.EvenementScroll evenementScroll;

        // Every end path goes through here: no gesture, zero delta, and xScroll exactly on the
        // bound of the final state.
        scrollEnCours = GestionnaireScrollHorizontal.ScrollEnCours.Aucun;
        deltaDernierScroll = 0;
        etatAffichageElementIHM = etatFinal;

        if (etatFinal == EtatAffichageElementIHM.Affiche) {
            xScroll = valeurFinScrollApparition;
            evenementScroll = EvenementScroll.FinApparition;
        } else {
            xScroll = valeurFinScrollDisparition;
            evenementScroll = EvenementScroll.FinDisparition;
        }

        return evenementScroll;
    }

    /**
     * renvoie l'état de l'action de scroll
     *
     * @return
     */
    public boolean scrollEnCours() {
        return scrollEnCours != ScrollEnCours.Aucun;
    }

    /**
     * renvoie l'état d'affichage
     *
     * @return
     */
    public EtatAffichageElementIHM getEtatAffichageElementIHM() {
        return etatAffichageElementIHM;
    }

    /**
     * énumérateur pour paramétrer les événements
     */
    public enum EvenementScroll {
        /**
         * aucun évènement actuellement
         */
        Aucun,
        /**
         * début d'animation d'apparition
         */
        DebutApparition,
        /**
         * fin d'animation d'apparition
         */
        FinApparition,
        /**
         * début d'animation de disparition
         */
        DebutDisparition,
        /**
         * fin d'animation de disparition
         */
        FinDisparition
    }

    /**
     * état du scroll en cours
     */
    private enum ScrollEnCours {
        /**
         * aucun scroll en cours
         */
        Aucun,
        /**
         * démarrage de scroll (détermine la direction du mouvement)
         */
        Demarrage,
        /**
         * scroll non reconnu ignoré
         */
        Invalide,
        /**
         * scroll en cours modifié par action utilisateur, disparition à suivre
         */
        DisparitionSuiviDoigt,
        /**
         * scroll automatique de disparition en cours
         */
        DisparitionAuto,
        /**
         * scroll en cours, apparition à suivre
         */
        ApparitionSuiviDoigt,
        /**
         * scroll automatique d'apparition en cours
         */
        ApparitionAuto
    }

    /**
     * énumérateur permettant de gérer la direction du scroll
     */
    private enum DirectionScroll {
        /**
         * vers la gauche
         */
        VersLaGauche,
        /**
         * vers la droite
         */
        VersLaDroite
    }
}
