package com.alvabex.fantasyracing.moteurgraphique.objets.plateau;

import android.util.Log;

import androidx.core.util.Pair;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseCadeau;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.InfosAjoutObjetAuSol;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet.TypeObjet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.TypeObstacle.NomObstacle;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvementHorizontal;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvementVertical;
import com.alvabex.fantasyracing.moteurgraphique.camera.CameraUtils;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.jeu.selectiongraphique.SelectionGraphiqueListener;
import com.alvabex.fantasyracing.moteurgraphique.objets.plateau.interfaces.AnimationsGestionnaireSpritesObjetsListener;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpriteSurPlateau;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils.TypeSprites;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite.CoucheAffichage;
import com.alvabex.fantasyracing.moteurgraphique.utils.SpritePathUtils;
import com.alvabex.fantasyracing.moteurgraphique.utils.animations.AnimationMouvementSpriteSurChemin;
import com.alvabex.fantasyracing.moteurgraphique.utils.animations.SZoomAnimationCentree;
import com.alvabex.fantasyracing.moteurgraphique.utils.animations.interfaces.AnimationMouvementSpriteSurCheminListener;
import com.jalnoza.justweengine.anim.FrameAnimation;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;
import com.jalnoza.justweengine.engine.GameTexture;
import com.jalnoza.justweengine.info.UIdefaultData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Gestionnaire des sprites d'objets sur le plateau de jeu : Cadeaux (pièces,
 * boucliers, trèfles, coffres, etc.) et obstacles (obstacles, objets lancés,
 * pièges, etc.) Se charge de gérer les differentes étapes de la vie d'un sprite
 * sur le plateau de jeu. Sert d'interface entre les classes métiers (jeu,
 * selection graphique) et les classe du moteur graphique.
 */
public final class GestionnaireSpritesObjets implements AnimationMouvementSpriteSurCheminListener, SelectionGraphiqueListener {

    /** Le logger. */
    private static final String LOG_TAG = GestionnaireSpritesObjets.class
            .getCanonicalName();

    // ========================================================================
    // ================ ATTRIBUTS STATIQUES ===================================
    // ========================================================================
    /** Pourcentage minimum de taille d'écran à partir duquel la caméra est
     * déplacée (avant le bord gauche ou haut) lors d'un mouvement d'objet. */
    private static final float PCT_MIN_OBJET_VEROUILLE_DS_ECRAN = 0.20f;

    /** Pourcentage maximum de taille d'écran à partir duquel la caméra est
     * déplacée (avant le bord droit ou bas) lors d'un mouvement d'objet. */
    private static final float PCT_MAX_OBJET_VEROUILLE_DS_ECRAN = 0.80f;

    // ========================================================================
    // ================ ATTRIBUTS D'INSTANCES =================================
    // ========================================================================
    /** Position maximum en X du sprite d'un objet avant que la caméra ne suive
     * son mouvement. */
    private final int maxXPosBeforeCamScroll;
    /** Position minimum en X du sprite d'un objet avant que la caméra ne suive
     * son mouvement. */
    private final int minXPosBeforeCamScroll;
    /** Position maximum en Y du sprite d'un objet avant que la caméra ne suive
     * son mouvement. */
    private final int maxYPosBeforeCamScroll;
    /** Position minimum en Y du sprite d'un objet avant que la caméra ne suive
     * son mouvement. */
    private final int minYPosBeforeCamScroll;
    /** Référence au moteur graphique. */
    private final MoteurGraphique moteurGraphique;
    /** Liste des sprites de cadeau se trouvant sur le plateau. */
    private final Map<SPoint, SpriteSurPlateau> mapSpritesCadeaux;
    /** Liste des sprites de cadeau en apparition sur le plateau. */
    private final ArrayList<SpriteSurPlateau> spritesCadeauxEnApparition;
    /** Liste des sprites d'obstacle se trouvant sur le plateau. */
    private final ArrayList<InformationsObstacle> listeObstacles;
    /** Le listener à notifier en cas de fin d'animations. */
    private final AnimationsGestionnaireSpritesObjetsListener listener;
    /** Le sprite de l'objet en mouvement sur le plateau de jeu. */
    private SpriteSurPlateau spriteObjetEnMouvement;
    /** L'animation de mouvement de l'objet en mouvement sur le plateau de jeu. */
    private AnimationMouvementSpriteSurChemin animationMouvementObjet;
    /** Le facteur d'echelle à appliquer aux sprites d'objets. */
    private float echelleCouranteAAppliquer;
    /** Dernier facteur de zoom appliqué aux sprites. */
    private float facteurZoomCourant = Float.MAX_VALUE;
    /** Sprite d'indication de l'obstacle selectionné par le joueur. */
    private SpriteSurPlateau spriteObstacleSelectionne;

    /**
     * Infos contextuelles sur l'obstacle actuellement affiché Permet de savoir
     * lequelle masquer en cas d'affichage d'une autre.
     */
    private InfosContextuelles infosContextuellesAffichees;

    /** Map associant une texture (valeur) à un nom d'image (clé). */
    private static final HashMap<String, GameTexture> mapAssociationObjetTexture = new HashMap<String, GameTexture>();
    /** La vitesse de base de l'animation d'apparition des objets cadeaux. */
    private static final float VITESSE_BASE_ANIM_APPARITION_OBJ_CAD = 0.04f;
    /** La vitesse de base de l'animation de disparition des objets cadeaux. */
    private static final float VITESSE_BASE_ANIM_DISPARITION_OBJ_CAD = 0.07f;

    /**
     * Classe représentant les informations d'un obstacle, pour savoir s'il est
     * détruit et s'il doit être affiché.
     */
    private static class InformationsObstacle {

        /** Le nom de l'obstacle référencé par cette classe. */
        NomObstacle nomObstacle;

        /** Le type de l'objet référé par cette classe. */
        TypeObjet typeObjet;

        /** Le sprite représentant l'obstacle sur le plateau. */
        SpriteSurPlateau spriteObstacle;

        /** Vrai si l'obstacle est listé comme détruit sur cette case. */
        boolean estDetruit;

        /** Vrai si l'obstacle doit être affiché à l'écran. */
        private boolean estVisible;

        /** Vrai si on est responsable de l'affichage du sprite. */
        private boolean majVisibiliteSprite;

        /** Vrai si l'objet piège était un double détente. */
        private boolean etaitADoubleDetente;

        /**
         * Constructeur pour un objet posé au sol.
         * @param typeObjet type de l'objet référé par l'obstacle.
         * @param spriteObstacle référence vers le sprite du plateau de jeu.
         * @param estDetruit vrai si l'obstacle a été détruit.
         * @param estVisible vrai si l'obstacle doit être visible à l'écran.
         * @param majVisibilite vrai si la visibilité du sprite est mise à jour
         * par cette classe.
         * @param etaitADoubleDetente vrai si l'objet piège était un double
         * détente.
         */
        public InformationsObstacle(TypeObjet typeObjet,
                SpriteSurPlateau spriteObstacle, boolean estDetruit,
                boolean estVisible, boolean majVisibilite,
                boolean etaitADoubleDetente) {
            // An entry built from a TypeObjet keeps nomObstacle null. clic relies on this to tell
            // objects placed on the ground from obstacles.
            this.nomObstacle = null;
            this.spriteObstacle = spriteObstacle;
            this.estDetruit = estDetruit;
            this.estVisible = estVisible;
            this.majVisibiliteSprite = majVisibilite;
            this.typeObjet = typeObjet;
            this.etaitADoubleDetente = etaitADoubleDetente;
            // When this class owns visibility, the sprite's display state is set at once from
            // estVisible.
            if (majVisibilite) {
                spriteObstacle.setDisplayed(estVisible);
            }
        }

        /**
         * Constructeur pour un obstacle.
         * @param nomObstacle nom de l'obstacle référé.
         * @param spriteObstacle référence vers le sprite du plateau de jeu.
         * @param estDetruit vrai si l'obstacle a été détruit.
         * @param estVisible vrai si l'obstacle doit être visible à l'écran.
         * @param majVisibilite vrai si la visibilité du sprite est mise à jour
         * par cette classe.
         * @param etaitADoubleDetente vrai si l'objet piège était un double
         * détente.
         */
        public InformationsObstacle(NomObstacle nomObstacle,
                SpriteSurPlateau spriteObstacle, boolean estDetruit,
                boolean estVisible, boolean majVisibilite,
                boolean etaitADoubleDetente) {
            // An entry built from an obstacle name keeps typeObjet null.
            // majSpritesObjetAuSolSurNouveauJoueurActif relies on this to skip obstacles.
            this.typeObjet = null;
            this.spriteObstacle = spriteObstacle;
            this.estDetruit = estDetruit;
            this.estVisible = estVisible;
            this.majVisibiliteSprite = majVisibilite;
            this.nomObstacle = nomObstacle;
            this.etaitADoubleDetente = etaitADoubleDetente;
            if (majVisibilite) {
                spriteObstacle.setDisplayed(estVisible);
            }
        }

        /**
         * @param estVisible vrai pour afficher le sprite de l'obstacle. False
         * pour le cacher.
         */
        public void setEstVisible(boolean estVisible) {
            this.estVisible = estVisible;
            // Without visibility ownership, only the flag changes and the sprite is left as it is.
            if (majVisibiliteSprite) {
                spriteObstacle.setDisplayed(estVisible);
            }
        }
    }

    /**
     * Les differentes animations pouvant être indiquées au listener de
     * gestionnaire après la fin d'une animation de sprite d'objet.
     */
    public enum AnimationsGestionnaireObjets {

        /** L'apparition des cadeaux sur le plateau. */
        ApparitionCadeaux,
        /** L'apparition d'un objet au sol. */
        ApparitionObjetPoseAuSol,
        /** La disparition d'un objet au sol. */
        DispartionObjetPoseAuSol
    };

    /**
     * Construit le gestionnaire de sprites des objets se trouvant sur le
     * plateau.
     *
     * @param moteurGraphique référence vers le moteur graphique à associer.
     * @param listener listener à notifier en cas de fin d'animations.
     */
    public GestionnaireSpritesObjets(
            MoteurGraphique moteurGraphique,
            AnimationsGestionnaireSpritesObjetsListener listener) {
        this.moteurGraphique = moteurGraphique;
        this.mapSpritesCadeaux = new HashMap<SPoint, SpriteSurPlateau>();
        this.spritesCadeauxEnApparition = new ArrayList<SpriteSurPlateau>();
        this.listeObstacles = new ArrayList<InformationsObstacle>();
        this.listener = listener;
        this.spriteObjetEnMouvement = null;
        this.animationMouvementObjet = null;
        this.majEchelleCouranteAAppliquer(this.moteurGraphique
                .getFacteurZoom());

        // on memorise la distance de déclenchement pour le suivi
        // de l'objet lors d'un mouvement.
        this.maxXPosBeforeCamScroll = (int) (UIdefaultData.screenWidth * GestionnaireSpritesObjets.PCT_MAX_OBJET_VEROUILLE_DS_ECRAN);
        this.minXPosBeforeCamScroll = (int) (UIdefaultData.screenWidth * GestionnaireSpritesObjets.PCT_MIN_OBJET_VEROUILLE_DS_ECRAN);
        this.maxYPosBeforeCamScroll = (int) (UIdefaultData.screenHeightWithoutStatusBar * GestionnaireSpritesObjets.PCT_MAX_OBJET_VEROUILLE_DS_ECRAN);
        this.minYPosBeforeCamScroll = (int) (UIdefaultData.screenHeightWithoutStatusBar * GestionnaireSpritesObjets.PCT_MIN_OBJET_VEROUILLE_DS_ECRAN);

        // This texture is loaded directly and not through the shared cache. A failed load reports
        // a fatal error to the engine.
        GameTexture texObj = new GameTexture(moteurGraphique);
        if (!texObj.loadFromAsset("images/"
                + TypeSprites.IndicateurJoueurSelectionne.getImgAssociee())) {
            moteurGraphique.fatalError("Error loading sprite");
        }
        this.spriteObstacleSelectionne = moteurGraphique.creerSpriteSurPlateau(
                -1L, FrameType.COMMON,
                TypeSprites.IndicateurJoueurSelectionne, texObj,
                CoucheAffichage.BasHaut);
        this.spriteObstacleSelectionne.setDisplayed(false);
        // Looping animation over all frames, each lasting the total duration divided by the frame
        // count. For example, 1000 ms over 10 frames gives 100 ms per frame.
        FrameAnimation animIndJoueurSel = new FrameAnimation(0,
                TypeSprites.IndicateurJoueurSelectionne.getNbFramesTotal() - 1,
                1,
                TypeSprites.IndicateurJoueurSelectionne.getDureeAnimMs()
                / TypeSprites.IndicateurJoueurSelectionne.getNbFramesTotal(),
                true, true);
        this.spriteObstacleSelectionne.addAnimation(animIndJoueurSel);

        // ajout du listener de sélection graphique
        this.moteurGraphique.enregistrerListenerSelectionGraphique(this);
    }

    /**
     * Memorise l'échelle courante à appliquer aux sprites si le facteur de
     * zoom passé en paramètre est différent.
     * @param nouveauFacteurZoom le nouveau facteur de zoom appliqué.
     */
    private void majEchelleCouranteAAppliquer(final float nouveauFacteurZoom) {
        // facteurZoomCourant starts at Float.MAX_VALUE, so the first call always computes a scale.
        // The scale is the inverse of the zoom: zoom 2.0 gives 0.5, zoom 0.5 gives 2.0.
        if (this.facteurZoomCourant != nouveauFacteurZoom) {
            this.facteurZoomCourant = nouveauFacteurZoom;
            this.echelleCouranteAAppliquer = 1.0f / this.facteurZoomCourant;
        }
    }

    /**
     * Recupere la texture associée à un objet à partir de son nom d'image. On
     * la réutilisera pour les autres occurences.
     *
     * @param nomImage le nom de l'image de l'objet
     * @return une propriété GameTexture de l'image
     */
    private GameTexture recupererOuCreerTextureObjet(String nomImage) {
        // The cache is static, so every manager instance shares the textures, keyed by image name.
        // A name is loaded from "images/" only the first time it is asked for.
        GameTexture texObj = GestionnaireSpritesObjets.mapAssociationObjetTexture
                .get(nomImage);

        if (texObj == null) {
            texObj = new GameTexture(this.moteurGraphique);
            if (!texObj.loadFromAsset("images/" + nomImage)) {
                this.moteurGraphique.fatalError("Error loading sprite");
            }
            GestionnaireSpritesObjets.mapAssociationObjetTexture
                    .put(nomImage, texObj);
        }

        return texObj;
    }

    /**
     * Indique si il n'existe pas d'obstacles non détruits sur la coordonnée
     * passée en paramètre (raccourcis et verglas exceptés).
     *
     * @param coordonneesCase la case dont on souhaite savoir si un objet est
     * déjà matérialisé dessus
     * @return vrai si aucun objet n'est déjà présent au sol sur la case, false
     * sinon
     */
    private boolean aucunObstacleNonDetruitSurCase(SPoint coordonneesCase) {
        // Shortcut and ice sprites never block a cell, and destroyed obstacles never block it
        // either. An empty list returns true. recupererObstacleDepuisTypeSprite must return a
        // value for every listed sprite.
        boolean ret = true;
        for (InformationsObstacle infoObs : this.listeObstacles) {
            SpriteSurPlateau objetPoseARetirer = infoObs.spriteObstacle;

            NomObstacle nomObstacle = SpritesUtils.recupererObstacleDepuisTypeSprite(objetPoseARetirer.getTypeSprites());

            // raccourci et verglas ignorés
            if (nomObstacle.equals(NomObstacle.Raccourci)
                    || nomObstacle.equals(NomObstacle.VerglasHaut)
                    || nomObstacle.equals(NomObstacle.VerglasGauche)
                    || nomObstacle.equals(NomObstacle.VerglasDroite)
                    || nomObstacle.equals(NomObstacle.VerglasBas)) {
                continue;
            }
            if (objetPoseARetirer.getPositionSurPlateau().equals(
                    coordonneesCase)) {
                if (!infoObs.estDetruit) {
                    ret = false;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * @param sprite retire de la liste des obstacles les informations
     * référençant le sprite passé en paramètre.
     */
    private void supprimerInfosSpriteDeListeSpritesObstacles(
            SpriteSurPlateau sprite) {
        InformationsObstacle infosObstSprite = null;
        for (InformationsObstacle infos : this.listeObstacles) {
            // Entries are matched by sprite identity, not by cell. Only the first matching entry
            // is removed.
            if (infos.spriteObstacle == sprite) {
                infosObstSprite = infos;
                break;
            }
        }
        if (infosObstSprite != null) {
            this.listeObstacles.remove(infosObstSprite);
        }
    }

    /**
     * Ajoute un objet sur le plateau de jeu, et lance l'animation de son
     * deplacement sur le chemin indiqué.
     *
     * @param typeObjetQUneUtilise le type de l'objet lancé
     * @param coordonneesRetour la position d'ou part l'objet en mouvement
     * @param cheminObjetDeplace le chemin suivi par l'objet en mouvement sur le
     * plateau
     */
    public void ajouterObjetEtLancerMouvement(TypeObjet typeObjetQUneUtilise,
            SPoint coordonneesRetour, List<SPoint> cheminObjetDeplace) {

        TypeSprites spriteDansMap = null;
        boolean besoinAnimation = false;

        switch (typeObjetQUneUtilise) {
            case CarapaceVerte:
                besoinAnimation = false;
                SPoint coordonneePremiereCase = cheminObjetDeplace.get(0);
                // The sprite comes from comparing the start cell with the first path cell. A
                // one-cell step in a column gives the sprite of that step: start (3,5) and first
                // cell (3,6) give LanceDirBas. A larger jump gives the opposite sprite: start
                // (3,5) and first cell (3,9) give LanceDirHaut. Rows follow the same rule.
                // Precondition: cheminObjetDeplace must not be empty, or get(0) throws.
                if (coordonneesRetour.getX() == coordonneePremiereCase.getX()) {
                    // déplacement vers le bas
                    if (coordonneesRetour.getY() < coordonneePremiereCase.getY()) {
                        if (coordonneesRetour.getY() == coordonneePremiereCase.getY() - 1) {
                            spriteDansMap = TypeSprites.LanceDirBas;
                        } else {
                            spriteDansMap = TypeSprites.LanceDirHaut;
                        }
                    } // déplacement vers le haut
                    else if (coordonneesRetour.getY() - 1 == coordonneePremiereCase.getY()) {
                        spriteDansMap = TypeSprites.LanceDirHaut;
                    } else {
                        spriteDansMap = TypeSprites.LanceDirBas;
                    }
                } // déplacement vers la droite
                else if (coordonneesRetour.getX() < coordonneePremiereCase.getX()) {
                    if (coordonneesRetour.getX() == coordonneePremiereCase.getX() - 1) {
                        spriteDansMap = TypeSprites.LanceDirDrte;
                    } else {
                        spriteDansMap = TypeSprites.LanceDirGche;
                    }
                } // déplacement vers la gauche
                else {
                    if (coordonneesRetour.getX() - 1 == coordonneePremiereCase.getX()) {
                        spriteDansMap = TypeSprites.LanceDirGche;
                    } else {
                        spriteDansMap = TypeSprites.LanceDirDrte;
                    }
                }
                break;

            case CarapaceRouge:
                spriteDansMap = TypeSprites.HacheSurPlateau;
                besoinAnimation = true;
                break;

            case CarapaceBleue:
                spriteDansMap = TypeSprites.BouleDeFeuSurPlateau;
                besoinAnimation = true;
                break;

            case BaguetteDeFeu:
                spriteDansMap = TypeSprites.MiniBouleDeFeuSurPlateau;
                besoinAnimation = true;
                break;

            case EtoileDeLancer:
                spriteDansMap = TypeSprites.EtoileDeLancerSurPlateau;
                besoinAnimation = true;
                break;
        }

        // Only the five object types handled above are accepted. Any other type leaves
        // spriteDansMap null, and getImgAssociee then throws a NullPointerException.
        GameTexture texObj = this.recupererOuCreerTextureObjet(spriteDansMap.getImgAssociee());
        this.spriteObjetEnMouvement = this.moteurGraphique.creerSpriteSurPlateau(
                -1L,
                FrameType.COMMON,
                spriteDansMap,
                texObj,
                CoucheAffichage.MilieurHaut
        );
        this.spriteObjetEnMouvement.teleporter(coordonneesRetour);
        // Scale 0 hides the thrown object until animerLesSpritesObjets gives it the current scale.
        // That happens only while animationMouvementObjet is set.
        this.spriteObjetEnMouvement.setScale(0.0f);
        this.spriteObjetEnMouvement.setCollidable(true);

        if (besoinAnimation) {
            FrameAnimation anim = new FrameAnimation(
                    0,
                    spriteDansMap.getNbFramesTotal() - 1,
                    1,
                    spriteDansMap.getDureeAnimMs()
                    / spriteDansMap.getNbFramesTotal()
            );
            anim.setLoop(true);

            this.spriteObjetEnMouvement.addAnimation(anim);
        }

        this.animationMouvementObjet = new AnimationMouvementSpriteSurChemin(
                coordonneesRetour,
                cheminObjetDeplace,
                this.moteurGraphique.getFacteurZoom(),
                this,
                this.spriteObjetEnMouvement,
                this.moteurGraphique
        );
        this.animationMouvementObjet.lancerAnimation();
    }

    /**
     * Ajoute un sprite sur le plateau de jeu symbolisant un objet deposé au sol
     * par un joueur (piege, crotte, etc.) avec animation.
     *
     * @param sol objet contenant les infos concernant l'objet à ajouter sur le
     * plateau de jeu
     * @param idJoueur l'id du joueur pour lequel l'état du piège est affiché,
     * ou -1
     */
    public void ajouterObjetAuSolEtLancerAnimation(
            InfosAjoutObjetAuSol sol, long idJoueur) {

        if (this.aucunObstacleNonDetruitSurCase(sol.getCoordonneesObstacle())) {
            TypeSprites spriteObstacle = SpritesUtils
                    .recupererSpriteDepuisTypeObjetPoseAuSol(
                            sol.getTypeObjet(), sol.isEstInfecte(),
                            sol.isEstADoubleDetente()
                            || sol.isEtaitADoubleDetente());

            GameTexture tmpTexObstacle = this.recupererOuCreerTextureObjet(spriteObstacle.getImgAssociee());

            SpriteSurPlateau spriteObstacles
                    = this.moteurGraphique.creerSpriteSurPlateau(
                            -1L,
                            FrameType.COMMON,
                            spriteObstacle,
                            tmpTexObstacle,
                            CoucheAffichage.BasHaut
                    );
            spriteObstacles.setCollidable(true);
            // Scale 0 keeps the sprite hidden until lancerAnimationApparitionObjetAuSol grows it.
            spriteObstacles.teleporter(sol.getCoordonneesObstacle());
            // échelle à 0 pour que le sprite ne soit pas affiché et ne soit 
            // affiché qu'une fois l'animation faite
            spriteObstacles.setScale(0);

            // animations particulieres pour piege et crotte (mouvement)
            if (sol.getTypeObjet().equals(TypeObjet.Crotte)) {
                spriteObstacles.addAnimation(new FrameAnimation(
                        0,
                        spriteObstacle.getNbFramesTotal() - 1,
                        1,
                        spriteObstacle.getDureeAnimMs()
                        / spriteObstacle.getNbFramesTotal(),
                        true
                ));
            } else if (sol.getTypeObjet().equals(TypeObjet.Piege)
                    && sol.isEstInfecte()) {
                FrameAnimation animInfecte = new FrameAnimation(
                        0,
                        spriteObstacle.getNbFramesTotal() - 1,
                        1,
                        spriteObstacle.getDureeAnimMs()
                        / spriteObstacle.getNbFramesTotal(),
                        true
                );
                // An infected trap replays its animation after a pause of 1.5 to 3 seconds.
                animInfecte.setSleepInterval(1500, 3000);
                spriteObstacles.addAnimation(animInfecte);
            }
            spriteObstacles.setFrame(0);

            // Trap frames: 0 normal, 1 ignored, 2 formerly double trigger, 3 formerly double
            // trigger and ignored. The ignored frames are used only for a real player id (not -1)
            // on a Piege.
            if (!sol.isEtaitADoubleDetente()) {
                if (idJoueur != -1
                        && sol.getTypeObjet().equals(TypeObjet.Piege)) {
                    // image du piège ignoré si le joueur est un joueur local
                    // et que l'ignorance du piege est active
                    if (this.afficherFramePiegeIgnore(
                            idJoueur, sol.getCoordonneesObstacle())) {
                        spriteObstacles.setFrame(1);
                    }
                }

            } else {
                spriteObstacles.setFrame(2);
                if (idJoueur != -1
                        && sol.getTypeObjet().equals(TypeObjet.Piege)) {
                    // image du piège ignoré si le joueur est un joueur local
                    // et que l'ignorance du piege est active
                    if (this.afficherFramePiegeIgnore(
                            idJoueur, sol.getCoordonneesObstacle())) {
                        spriteObstacles.setFrame(3);
                    }
                }
            }

            InformationsObstacle infosObstacle = new InformationsObstacle(
                    sol.getTypeObjet(),
                    spriteObstacles,
                    sol.isEstDetruit(),
                    sol.isEstVisible(),
                    false, sol.isEtaitADoubleDetente());
            this.listeObstacles.add(infosObstacle);

            this.lancerAnimationApparitionObjetAuSol(
                    spriteObstacles, sol.getCoordonneesObstacle());
        } else {
            // The listener is still notified when the cell is occupied and nothing is created. A
            // caller waiting for ApparitionObjetPoseAuSol is therefore never left waiting.
            this.listener.surAnimationObjetsTerminee(
                    AnimationsGestionnaireObjets.ApparitionObjetPoseAuSol);
        }
    }

    /**
     * Ajoute un sprite sur le plateau de jeu symbolisant un objet deposé au sol
     * par un joueur (piege, crotte, etc.) sans animation, si aucun obstacle
     * non détruit n'est déjà présent sur la case.
     *
     * @param typeObjet le type de l'objet posé
     * @param coordoneesObjet la case de l'objet
     * @param estDetruit vrai si l'objet est détruit
     * @param estVisible vrai si l'objet doit être affiché
     * @param estInfecte vrai si l'objet est infecté
     * @param estADoubleDetente vrai si le piège est à double détente
     * @param etaitADoubleDetente vrai si le piège était à double détente
     * @param idJoueur l'id du joueur pour lequel l'état du piège est affiché,
     * ou -1
     */
    public void ajouterObjetAuSolSansAnimationSiNonPresent(
            final TypeObjet typeObjet, SPoint coordoneesObjet,
            boolean estDetruit, boolean estVisible,
            boolean estInfecte, boolean estADoubleDetente,
            boolean etaitADoubleDetente, long idJoueur) {

        if (!estDetruit && this.aucunObstacleNonDetruitSurCase(
                coordoneesObjet)) {
            TypeSprites spriteObstacle = SpritesUtils
                    .recupererSpriteDepuisTypeObjetPoseAuSol(typeObjet,
                            estInfecte, estADoubleDetente || etaitADoubleDetente);

            GameTexture tmpTexObstacle = this.recupererOuCreerTextureObjet(spriteObstacle.getImgAssociee());

            SpriteSurPlateau spriteObstacles = this.moteurGraphique.creerSpriteSurPlateau(
                    -1L,
                    FrameType.COMMON,
                    spriteObstacle,
                    tmpTexObstacle,
                    CoucheAffichage.BasHaut
            );

            // toujours colidable (y compris après détente)
            spriteObstacles.setCollidable(true);

            spriteObstacles.teleporter(coordoneesObjet);
            spriteObstacles.setScale(this.echelleCouranteAAppliquer);
            // toujours collidable (y compris en cas de détente)
            spriteObstacles.setCollidable(true);

            // animations particulieres pour piege et crotte 
            if (typeObjet.equals(TypeObjet.Crotte)) {
                spriteObstacles.addAnimation(new FrameAnimation(
                        0,
                        spriteObstacle.getNbFramesTotal() - 1,
                        1,
                        spriteObstacle.getDureeAnimMs()
                        / spriteObstacle.getNbFramesTotal(),
                        true
                ));
            } else if (typeObjet.equals(TypeObjet.Piege) && estInfecte) {
                FrameAnimation animInfecte = new FrameAnimation(
                        0,
                        spriteObstacle.getNbFramesTotal() - 1,
                        1,
                        spriteObstacle.getDureeAnimMs()
                        / spriteObstacle.getNbFramesTotal(),
                        true
                );
                animInfecte.setSleepInterval(1500, 3000);
                spriteObstacles.addAnimation(animInfecte);
            }

            spriteObstacles.setFrame(0);

            if (!etaitADoubleDetente) {
                if (idJoueur != -1 && typeObjet.equals(TypeObjet.Piege)) {
                    // image du piège ignoré si le joueur est un joueur local
                    // et que l'ignorance du piege est active
                    if (this.afficherFramePiegeIgnore(
                            idJoueur, coordoneesObjet)) {
                        spriteObstacles.setFrame(1);
                    }
                }
            } else {
                spriteObstacles.setFrame(2);
                if (idJoueur != -1 && typeObjet.equals(TypeObjet.Piege)) {
                    // image du piège ignoré si le joueur est un joueur local
                    // et que l'ignorance du piege est active
                    if (this.afficherFramePiegeIgnore(
                            idJoueur, coordoneesObjet)) {
                        spriteObstacles.setFrame(3);
                    }
                }
            }

            InformationsObstacle infosObstacle = new InformationsObstacle(
                    typeObjet,
                    spriteObstacles,
                    estDetruit,
                    estVisible,
                    true,
                    etaitADoubleDetente
            );
            this.listeObstacles.add(infosObstacle);
        } else {
            Log.i(GestionnaireSpritesObjets.LOG_TAG,
                    "ajouterObjetAuSolSansAnimationSiNonPresent : un objet est "
                    + "déjà présent sur la case " + coordoneesObjet
                    + " : il n'est pas recréé.");
        }
    }

    /**
     * @param idJoueur le joueur sur lequel l'état de l'ignorance de piege est
     * demandé
     * @param coordsPiege les coordonnées du piege à vérifier
     * @return true si l'image affichée pour un piège doit être celle du piège
     * ignoré, false sinon
     */
    private boolean afficherFramePiegeIgnore(long idJoueur,
            SPoint coordsPiege) {
        // Both conditions must hold: the player ignores the trap on that cell, and the player is
        // local. Remote players always see the normal frame.
        return (this.moteurGraphique.joueurIgnorePiegeSurCase(idJoueur,
                coordsPiege)) && (this.moteurGraphique.joueurEstUnJoueurLocal(
                        idJoueur));
    }

    /**
     * Mise à jour des sprites d'objets au sol sur un changement de joueur
     * actif.
     *
     * @param idJoueur l'id du nouveau joueur selectionné par le joueur local
     */
    public void majSpritesObjetAuSolSurNouveauJoueurActif(long idJoueur) {

        for (InformationsObstacle infoObstacle : this.listeObstacles) {
            // Only entries created from a TypeObjet carry typeObjet. Obstacle entries have it null
            // and are skipped. The same frame numbering as at creation is applied again for the
            // new player.
            if (infoObstacle.typeObjet != null && infoObstacle.typeObjet.equals(
                    TypeObjet.Piege)) {
                if (afficherFramePiegeIgnore(idJoueur, infoObstacle.spriteObstacle
                        .getPositionSurPlateau())) {
                    if (!infoObstacle.etaitADoubleDetente) {
                        infoObstacle.spriteObstacle.setFrame(1);
                    } else {
                        infoObstacle.spriteObstacle.setFrame(3);
                    }
                } else if (!infoObstacle.etaitADoubleDetente) {
                    infoObstacle.spriteObstacle.setFrame(0);
                } else {
                    infoObstacle.spriteObstacle.setFrame(2);
                }
            }
        }
    }

    /**
     * Ajoute un sprite d'obstacle sur le plateau de jeu sans animation, si
     * aucun obstacle non détruit n'est déjà présent sur la case (sauf obstacle
     * détruit ou raccourci, toujours ajoutés).
     *
     * @param nomObstacle le nom de l'obstacle
     * @param numFrame l'index de l'image associée
     * @param coordoneesObstacle la case de l'obstacle
     * @param estDetruit vrai si l'obstacle est détruit
     * @param majMaisNePasMatAccesBloque paramètre transmis au choix du sprite
     */
    public void ajouterObstacleAuSolSansAnimationSiNonPresent(
            final NomObstacle nomObstacle,
            final int numFrame, SPoint coordoneesObstacle,
            boolean estDetruit, boolean majMaisNePasMatAccesBloque) {

        // Destroyed obstacles and shortcuts skip the occupancy check. They are always added, even
        // on a cell that already holds a live obstacle or an earlier sprite for the same obstacle.
        if ((!estDetruit && this.aucunObstacleNonDetruitSurCase(
                coordoneesObstacle)) || ((estDetruit))
                || nomObstacle.equals(NomObstacle.Raccourci)) {
            TypeSprites spriteObstacle
                    = SpritesUtils.recupererSpriteDepuisTypeObstacle(
                            nomObstacle, majMaisNePasMatAccesBloque);

            // numFrame picks which image of the obstacle type becomes the texture. Each image name
            // gets its own cached texture.
            GameTexture tmpTexObstacle = this.recupererOuCreerTextureObjet(
                    spriteObstacle.getImgAssociee(numFrame));

            SpriteSurPlateau spriteObstacles = this.moteurGraphique.
                    creerSpriteSurPlateau(
                            -1L,
                            FrameType.COMMON,
                            spriteObstacle,
                            tmpTexObstacle,
                            CoucheAffichage.BasHaut
                    );
            spriteObstacles.setCollidable(true);
            spriteObstacles.teleporter(coordoneesObstacle);
            spriteObstacles.setScale(this.echelleCouranteAAppliquer);

            // si on fait apparaître un obstacle MUR déjà détruit, 
            // le mettre sur la dernière image de son animation
            if (nomObstacle.equals(NomObstacle.Mur) && estDetruit) {
                spriteObstacles.setFrame(TypeSprites.ObstacleMur.getNbFramesTotal() - 1);
                spriteObstacles.setCollidable(false);
            }
            if (nomObstacle.equals(NomObstacle.Raccourci)) {
                // animation RACCOURCI en boucle
                spriteObstacles.addAnimation(new FrameAnimation(
                        0,
                        spriteObstacle.getNbFramesTotal() - 1,
                        1,
                        spriteObstacle.getDureeAnimMs()
                        / spriteObstacle.getNbFramesTotal(),
                        true
                ));

                // Shortcuts loop their animation all the time and never collide.
                spriteObstacles.setCollidable(false);

            }

            // animation rocher
            if (nomObstacle.equals(NomObstacle.Rocher)) {
                // nextInt(100) returns 0 to 99, so values 0 to 9 give about a 10% chance that a
                // rock gets an idle animation.
                int nombre = new Random().nextInt(100);
                if (nombre <= 9) {
                    FrameAnimation animInfecte = new FrameAnimation(
                            0,
                            spriteObstacle.getNbFramesTotal() - 1,
                            1,
                            spriteObstacle.getDureeAnimMs()
                            / spriteObstacle.getNbFramesTotal(),
                            true
                    );
                    // attente de 20 et 40 secondes	
                    animInfecte.setSleepInterval(20000, 40000);
                    // startSleeping makes the animation wait first, so rocks and ice on the same
                    // board do not all play their animation at load time.
                    animInfecte.startSleeping();
                    spriteObstacles.addAnimation(animInfecte);
                }

                spriteObstacles.setCollidable(false);
            }

            // animations particulières verglas
            if (    nomObstacle.equals(NomObstacle.VerglasHaut) ||
                    nomObstacle.equals(NomObstacle.VerglasGauche) ||
                    nomObstacle.equals(NomObstacle.VerglasDroite) ||
                    nomObstacle.equals(NomObstacle.VerglasBas) ) {

                FrameAnimation animInfecte = new FrameAnimation(
                        0,
                        spriteObstacle.getNbFramesTotal() - 1,
                        1,
                        spriteObstacle.getDureeAnimMs()
                        / spriteObstacle.getNbFramesTotal(),
                        true
                );
                // attente de 10 et 15 secondes	
                animInfecte.setSleepInterval(10000, 15000);
                // Ice sleeps 10 to 15 seconds between plays and begins asleep, like rocks.
                animInfecte.startSleeping();
                spriteObstacles.addAnimation(animInfecte);

                spriteObstacles.setCollidable(false);
            }

            InformationsObstacle infosObstacle = new InformationsObstacle(
                    nomObstacle, spriteObstacles, estDetruit, true, true, false);
            this.listeObstacles.add(infosObstacle);
        } else {
            Log.i(GestionnaireSpritesObjets.LOG_TAG,
                    "ajouterObstacleAuSolSansAnimationSiNonPresent : un "
                    + "obstacle est déjà présent sur la case "
                    + coordoneesObstacle + " : il n'est pas recréé.");
        }
    }

    /**
     * mise à jour de l'obstacle raccourci à la coordonnée
     * @param coordonneesRaccourci les coordonnées du raccourci
     * @param isInfecte vrai si le raccourci est infecté
     */
    public void infecterOuDesinfecterRaccourci(SPoint coordonneesRaccourci, boolean isInfecte) {
        for (InformationsObstacle infoObstacle : this.listeObstacles) {
            if (NomObstacle.Raccourci.equals(infoObstacle.nomObstacle) 
                && infoObstacle.spriteObstacle.getPositionSurPlateau().equals(coordonneesRaccourci)) {
                // Only the first shortcut on the cell is updated. Its texture is swapped between
                // the infected and normal images, both taken from the shared cache.
                if (isInfecte)
                    infoObstacle.spriteObstacle.setTexture(recupererOuCreerTextureObjet(
                        TypeSprites.RaccourciInfecte.getImgAssociee()));
                else    
                    infoObstacle.spriteObstacle.setTexture(recupererOuCreerTextureObjet(
                        TypeSprites.Raccourci.getImgAssociee()));
                break;
            }
        }
    }

    /**
     * Cree les sprites des cases cadeaux et lance leur animation d'apparition.
     *
     * @param coordonneesCadeaux: la liste des cases contenant les cadeaux
     */
    public void creerSpritesCaseCadeauxAvecAnim(List<CaseCadeau> coordonneesCadeaux) {

        ArrayList<SpriteSurPlateau> listeSpritesApparition = new ArrayList<SpriteSurPlateau>();
        long identifiantSPrite = 0L;

        for (CaseCadeau infosCadeauAAjouter : coordonneesCadeaux) {
            identifiantSPrite = this.creerSpritesCadeauxEtLancerAnimation(
                    identifiantSPrite, infosCadeauAAjouter.getCoordonneesCase(), infosCadeauAAjouter.getIndexSprite(), 
                    infosCadeauAAjouter.getTypeCadeauSurCase(), listeSpritesApparition);
        }

        // With an empty list, or with only cells already showing a gift, no sprite is queued. In
        // that case the listener is never notified of ApparitionCadeaux.
        this.lancerAnimationApparitionCadeaux(listeSpritesApparition, AnimationsGestionnaireObjets.ApparitionCadeaux);
    }

    
    /**
     * Cree les sprites des cases cadeaux (coffres) et lance leur animation
     * d'apparition.
     *
     * @param coordonneesCadeaux: la liste des coordonnées contenant les cadeaux
     */
    @Deprecated
    public void creerSpritesCaseCadeauxAvecAnim_old(List<Pair<SPoint, Integer>> coordonneesCadeaux) {

        ArrayList<SpriteSurPlateau> listeSpritesApparition = new ArrayList<SpriteSurPlateau>();
        long identifiantSPrite = 0L;

        for (Pair<SPoint, Integer> infosCadeauAAjouter : coordonneesCadeaux) {
            identifiantSPrite = this.creerSpritesCadeauxEtLancerAnimation(
                    identifiantSPrite, infosCadeauAAjouter.first, infosCadeauAAjouter.second, CaseCadeau.TypeCadeau.Coffre, listeSpritesApparition);
        }

        this.lancerAnimationApparitionCadeaux(listeSpritesApparition, AnimationsGestionnaireObjets.ApparitionCadeaux);
    }

    private String resourceSpriteTypeCadeau(CaseCadeau.TypeCadeau typeCadeau, int indexImage) {
        String imgAssociee = null;

        switch (typeCadeau) {
            // Coffre and any unlisted gift type use the chest image path. The other types use
            // their own sprite image.
            case Coffre:
            default:
                imgAssociee = SpritePathUtils.computeImgPath(TypeSprites.Objet_Cadeau);
                break;
            case Piece:
                imgAssociee = TypeSprites.Objet_PieceSurPlateau.getImgAssociee();
                break;
            case Trefle:
                imgAssociee = TypeSprites.Objet_TrefleSurPlateau.getImgAssociee();
                break;
            case Bouclier:
                imgAssociee = TypeSprites.Objet_BouclierSurPlateau.getImgAssociee();
                break;
        }

        return imgAssociee;
    }

    private long creerSpritesCadeauxEtLancerAnimation(long identifiantSPrite,
            SPoint coordonnees, int indexSpriteCoffre, CaseCadeau.TypeCadeau typeCadeau, ArrayList<SpriteSurPlateau> listeSpritesApparition) {

        SpriteSurPlateau spriteCadeau;
        // translation à appliquer sur CHAQUE sprite de cadeau
        int xScroll = this.moteurGraphique.getReadOnlyBgScroll().getX();
        int yScroll = this.moteurGraphique.getReadOnlyBgScroll().getY();

        String cheminImage = this.resourceSpriteTypeCadeau(typeCadeau, indexSpriteCoffre);

        // Gift sprites are keyed by cell, so at most one sprite exists per cell. Every gift sprite
        // uses TypeSprites.Objet_Cadeau as its type, and only the texture differs by gift type.
        if (!this.mapSpritesCadeaux.containsKey(coordonnees)) {
            GameTexture tmpTexCadeau = this.recupererOuCreerTextureObjet(cheminImage);

            spriteCadeau = this.moteurGraphique.creerSpriteSurPlateau(
                    identifiantSPrite,
                    FrameType.COMMON,
                    TypeSprites.Objet_Cadeau,
                    tmpTexCadeau,
                    CoucheAffichage.BasHaut
            );

            spriteCadeau.teleporter(coordonnees);
            // échelle à 0 pour que le sprite ne soit pas affiché et ne soit 
            // affiché qu'une fois l'animation faite
            spriteCadeau.setScale(0);
            spriteCadeau.setFrame(0);

            this.mapSpritesCadeaux.put(coordonnees, spriteCadeau);

            listeSpritesApparition.add(spriteCadeau);

            // The id counter moves only when a sprite is created. Ids run from 0 on every call, so
            // one batch of three new cells gets 0, 1 and 2.
            identifiantSPrite++;
        } else {
            spriteCadeau = this.mapSpritesCadeaux.get(coordonnees);
            // si la frame est déjà à 1, on la met simplement à jour
            if (spriteCadeau.getFrame() == 1) {
                spriteCadeau.calculerPositionALEcran(xScroll, yScroll, this.echelleCouranteAAppliquer);
                listeSpritesApparition.add(spriteCadeau);
            }
        }
        return identifiantSPrite;
    }

    /**
     * Cree les sprites des cases cadeaux absents, sans animation, et met à
     * jour l'image des sprites existants.
     *
     * @param coordonneesCadeaux: la liste des cases contenant les cadeaux
     */
    public void creerSpritesCaseCadeauxSiNonPresentsEtSansAnim(List<CaseCadeau> coordonneesCadeaux, boolean cadeauPresent) {

        long identifiantSPrite = 0L;

        for (CaseCadeau infosCadeauAAjouter : coordonneesCadeaux) {
            identifiantSPrite = this.creerSpritesCadeauxSansAnimationSiNonPresent(
                    identifiantSPrite, infosCadeauAAjouter.getCoordonneesCase(), infosCadeauAAjouter.getIndexSprite(), infosCadeauAAjouter.getTypeCadeauSurCase(), cadeauPresent);
        }
    }

    /**
     * Cree les sprites des cases cadeaux (coffres) absents, sans animation, et
     * met à jour l'image des sprites existants.
     *
     * @param coordonneesCadeaux: la liste des coordonnées contenant les cadeaux
     */
    @Deprecated
    public void creerSpritesCaseCadeauxSiNonPresentsEtSansAnim_old(List<Pair<SPoint, Integer>> coordonneesCadeaux, boolean cadeauPresent) {

        long identifiantSPrite = 0L;

        for (Pair<SPoint, Integer> infosCadeauAAjouter : coordonneesCadeaux) {
            identifiantSPrite = this.creerSpritesCadeauxSansAnimationSiNonPresent(
                    identifiantSPrite, infosCadeauAAjouter.first, infosCadeauAAjouter.second, CaseCadeau.TypeCadeau.Coffre, cadeauPresent);
        }
    }

    private long creerSpritesCadeauxSansAnimationSiNonPresent(long identifiantSPrite,
            SPoint coordonnees, int indexSpriteCoffre, CaseCadeau.TypeCadeau typeCadeau, boolean cadeauPresent) {

        SpriteSurPlateau spriteCadeau;

        if (!this.mapSpritesCadeaux.containsKey(coordonnees)) {
            String cheminImage = this.resourceSpriteTypeCadeau(typeCadeau, indexSpriteCoffre);
            GameTexture tmpTexCadeau = this.recupererOuCreerTextureObjet(cheminImage);

            spriteCadeau = this.moteurGraphique.creerSpriteSurPlateau(
                    identifiantSPrite,
                    FrameType.COMMON,
                    TypeSprites.Objet_Cadeau,
                    tmpTexCadeau,
                    CoucheAffichage.BasHaut
            );
            spriteCadeau.teleporter(coordonnees);
            spriteCadeau.setScale(this.echelleCouranteAAppliquer);
            // Frame 0 shows a gift that is present, frame 1 shows an emptied one.
            spriteCadeau.setFrame(cadeauPresent ? 0 : 1);

            this.mapSpritesCadeaux.put(coordonnees, spriteCadeau);

            identifiantSPrite++;
        } else {
            spriteCadeau = this.mapSpritesCadeaux.get(coordonnees);
            // An existing sprite changes frame only when its state differs from cadeauPresent.
            // Otherwise it is left untouched.
            if (cadeauPresent && spriteCadeau.getFrame() == 1) {
                spriteCadeau.setFrame(0);
                spriteCadeau.setScale(this.echelleCouranteAAppliquer);
            } else if (!cadeauPresent && spriteCadeau.getFrame() == 0) {
                spriteCadeau.setFrame(1);
                spriteCadeau.setScale(this.echelleCouranteAAppliquer);
            }
        }
        return identifiantSPrite;
    }

    /**
     * Déclenche l'animation de disparition d'une case cadeau. Le sprite reste
     * présent.
     */
    public void supprimerSpriteCadeauDeLaCase(SPoint coordonneeCase) {
        // Cells without a gift sprite are ignored. The sprite stays in mapSpritesCadeaux after it
        // disappears.
        SpriteSurPlateau spriteCadeau = this.mapSpritesCadeaux.get(coordonneeCase);
        if (spriteCadeau != null) {
            this.lancerAnimationDisparitionCadeaux(spriteCadeau);
        }
    }

    public void supprimerSpriteCadeauDeLaCaseSansAnimation(SPoint coordonneeCase) {
        SpriteSurPlateau spriteCadeau = this.mapSpritesCadeaux.get(coordonneeCase);
        // Moving to frame 1 shows the emptied image at once, with no zoom.
        if (spriteCadeau != null) {
            // disparition immédiate
            spriteCadeau.setFrame(1);
        }
    }

    public void supprimerObstacleDeLaCase(SPoint coordonneeCase, NomObstacle nomObstacle) {
        for (InformationsObstacle infosObstacle : this.listeObstacles) {
            NomObstacle nomObstacleSprite = SpritesUtils.recupererObstacleDepuisTypeSprite(infosObstacle.spriteObstacle.getTypeSprites());
            // Walls are excluded by comparing the sprite identifier with the wall group
            // identifier. Only the first matching obstacle on the cell is animated away.
            if (    infosObstacle.spriteObstacle.getPositionSurPlateau().equals(coordonneeCase) && 
                    nomObstacleSprite.equals(nomObstacle) &&
                    infosObstacle.spriteObstacle.getIdentifier() != SpritesUtils.TypeSprites.ObstacleMur.getSpriteGroupIdentifier()) {                
                this.lancerAnimationDisparitionObstacle(infosObstacle.spriteObstacle);
                break;
            }
        }
    }

    /**
     * passe le piège de la case à l'état "était à double détente"
     * @param coordonneeCase la case du piège
     * @param nomObstacle le nom de l'obstacle
     */
    public void passerObjetASimpleDetente(SPoint coordonneeCase, NomObstacle nomObstacle) {
        for (InformationsObstacle infosObstacle : this.listeObstacles) {
            NomObstacle nomObstacleSprite = SpritesUtils.recupererObstacleDepuisTypeSprite(infosObstacle.spriteObstacle.getTypeSprites());
            if (    infosObstacle.spriteObstacle.getPositionSurPlateau().equals(coordonneeCase) && 
                    nomObstacleSprite.equals(nomObstacle) && nomObstacleSprite.equals(NomObstacle.Piege)) {                
                // Frame 2 is set without checking whether the active player ignores the trap.
                // Frame 3 is only restored by a later call to
                // majSpritesObjetAuSolSurNouveauJoueurActif.
                infosObstacle.spriteObstacle.setFrame(2);
                infosObstacle.etaitADoubleDetente = true;
                break;
            }
        }
    }    
    
    public void supprimerObstacleDeLaCaseSansAnimation(SPoint coordonneeCase, NomObstacle nomObstacle) {
        for (InformationsObstacle infosObstacle : this.listeObstacles) {
            NomObstacle nomObstacleSprite = SpritesUtils.recupererObstacleDepuisTypeSprite(infosObstacle.spriteObstacle.getTypeSprites());
            if (    infosObstacle.spriteObstacle.getPositionSurPlateau().equals(coordonneeCase) && 
                    nomObstacleSprite.equals(nomObstacle)) {                

                // Walls are never removed. They are kept on their last frame and moved to a lower
                // layer, so the sprite stays in listeObstacles.
                if (infosObstacle.spriteObstacle.getIdentifier() != SpritesUtils.TypeSprites.ObstacleMur.getSpriteGroupIdentifier()) {                
                    // Removing from the list inside the for-each loop is only possible because the
                    // loop breaks right after it. Going on with the iteration after a removal
                    // would make the list iterator throw ConcurrentModificationException.
                    this.listeObstacles.remove(infosObstacle);
                    infosObstacle.spriteObstacle.setAlive(false);
                } else {
                    // on affiche le sprite sur une image vide que SI c'est un mur
                    infosObstacle.spriteObstacle.setFrame(TypeSprites.ObstacleMur.getNbFramesTotal() - 1);
                    infosObstacle.spriteObstacle.setZIndex(CoucheAffichage.BasIntermediaire);
                }
                break;
            }
        }
    }

    /**
     * déclenche l'animation du mur
     * @param spriteMur 
     */
    public void declencherAnimDestructionMur(SpriteSurPlateau spriteMur) {
        if (spriteMur.getIdentifier() == SpritesUtils.TypeSprites.ObstacleMur.getSpriteGroupIdentifier()) {
            spriteMur.addAnimation(new FrameAnimation(
                    0,
                    TypeSprites.ObstacleMur.getNbFramesTotal() - 1,
                    1,
                    TypeSprites.ObstacleMur.getDureeAnimMs()
                    / TypeSprites.ObstacleMur.getNbFramesTotal()
            ));
            spriteMur.setZIndex(CoucheAffichage.BasIntermediaire);
            spriteMur.setCollidable(false);
        } else {
            // Throws for any sprite that is not in the wall group. Callers must pass a wall sprite
            // only.
            throw new RuntimeException("GestionnaireObstacle : declencherAnimDestructionMur"
                    + " sur sprite ne représentant pas un mur (id " + spriteMur.getIdentifier() + ")");
        }
    }

    /**
     * déclenche l'animation du mur à la postion arg
     * @param posMur 
     */
    public void declencherAnimDestructionMur(SPoint posMur) {
        boolean dDest = false;
        for (InformationsObstacle infosObstacle : this.listeObstacles) {
            if (infosObstacle.spriteObstacle.getPositionSurPlateau().equals(posMur)
                    && SpritesUtils.recupererObstacleDepuisTypeSprite(infosObstacle.spriteObstacle.getTypeSprites()).equals(NomObstacle.Mur)) {
                // estDetruit is set before the animation starts, so clicks and the occupancy check
                // ignore the wall from now on.
                dDest = true;
                infosObstacle.estDetruit = true;
                this.declencherAnimDestructionMur(infosObstacle.spriteObstacle);
                break;
            }
        }
        // Throws when no wall is on that cell. The search stops at the first wall found on it.
        if (!dDest) {
            throw new RuntimeException("GestionnaireObstacle : declencherAnimDestructionMur"
                    + " sur SPoint ne contenant pas de mur (pos " + posMur.toStringLight() + ")");
        }
    }

    /**
     * @return true si le gestionnaire de sprites d'objets est en cours
     * d'animation, false sinon
     */
    public boolean uneAnimationEstEnCours() {
        boolean ret = false;
        boolean animationObjetFinie = this.spritesCadeauxEnApparition.size() > 0;
        boolean animationMouvFinie = this.spriteObjetEnMouvement != null;
        ret = animationObjetFinie || animationMouvFinie;

        return ret;
    }

    /**
     * Callback notifiant la fin d'apparition d'un sprite de cadeau.
     */
    public void surAnimationApparitionCadeauTerminee(SpriteSurPlateau sprite,
            AnimationsGestionnaireObjets origine) {

        // le listener est notifié quand le dernier cadeau a fini d'apparaître
        if (this.spritesCadeauxEnApparition.remove(sprite)) {
            if (this.spritesCadeauxEnApparition.size() == 0) {
                this.listener.surAnimationObjetsTerminee(origine);
            }
        }
    }

    /**
     * Callback notifiant la fin de disparition d'un sprite de cadeau.
     */
    public void surAnimationDisparitionCadeauTerminee(SpriteSurPlateau sprite) {
        // on met l'échelle à 0 pour qu'il ne soit plus vu
        sprite.setScale(0);
        // on passe sur l'image 1
        sprite.setFrame(1);
        // The after-animation is cleared before adding the new zoom, so the end of this
        // re-appearance does not call back into this method.
        sprite.setAfterAnimation(null);
        sprite.addAnimation(new SZoomAnimationCentree(
                0,
                this.echelleCouranteAAppliquer,
                MoteurGraphique.calculerDureeAnimationBaseStep(VITESSE_BASE_ANIM_APPARITION_OBJ_CAD),
                sprite
        ));
    }

    /**
     * Callback notifiant la fin de disparition d'un sprite d'obstacle. On le
     * supprime.
     */
    public void surAnimationDisparitionObstacleTerminee(SpriteSurPlateau sprite) {
        // The obstacle leaves listeObstacles only here, at the end of its shrink. Until then it
        // can still be clicked and still blocks aucunObstacleNonDetruitSurCase.
        this.supprimerInfosSpriteDeListeSpritesObstacles(sprite);
        sprite.setAlive(false);
        this.listener.surAnimationObjetsTerminee(
                AnimationsGestionnaireObjets.DispartionObjetPoseAuSol);
    }

    /**
     * Callback notifiant la fin d'apparition d'un sprite d'obstacle.
     */
    public void surAnimationApparitionObjetTerminee(SpriteSurPlateau sprite, SPoint coordonneesObjet) {

        // recupererObjetDepuisTypeSprite must return a type for this sprite, since equals is
        // called on the result. Only traps and droppings can be hidden after appearing. Other
        // types are left displayed.
        TypeObjet typeObjet = SpritesUtils.recupererObjetDepuisTypeSprite(sprite.getTypeSprites());
        if (typeObjet.equals(TypeObjet.Piege)) {
            for (InformationsObstacle infosObstacle : this.listeObstacles) {
                if (    infosObstacle.spriteObstacle == sprite && 
                        !infosObstacle.estVisible) {
                    sprite.setDisplayed(false);
                }
            }
        } else if (typeObjet.equals(TypeObjet.Crotte)) {
            for (InformationsObstacle infosObstacle : this.listeObstacles) {
                if (    infosObstacle.spriteObstacle == sprite && 
                        !infosObstacle.estVisible) {
                    sprite.setDisplayed(false);
                }
            }
        }
        // The listener is notified for every object whose appearance ends, hidden or not.
        this.listener.surAnimationObjetsTerminee(
                AnimationsGestionnaireObjets.ApparitionObjetPoseAuSol);
    }

    /**
     * Animation des sprites d'objets sur le plateau (cadeaux, obstacles, objet
     * en mouvement, indicateur de sélection).
     */
    public void animerLesSpritesObjets() {

        int getSaveX = this.moteurGraphique.getReadOnlyBgScroll().getX();
        int getSaveY = this.moteurGraphique.getReadOnlyBgScroll().getY();
        float facteurZoom = this.moteurGraphique.getFacteurZoom();


        // Positions and scales are recomputed on every frame from the current scroll and zoom. The
        // scale is recomputed only when the zoom has changed.
        this.majEchelleCouranteAAppliquer(facteurZoom);
        // translation à appliquer sur CHAQUE sprite d'objet 
        for (SpriteSurPlateau spriteCadeau : this.mapSpritesCadeaux.values()) {
            spriteCadeau.calculerPositionALEcran(getSaveX, getSaveY, facteurZoom);
            spriteCadeau.setScale(this.echelleCouranteAAppliquer);
        }
        for (InformationsObstacle infosObstacle : this.listeObstacles) {
            infosObstacle.spriteObstacle.calculerPositionALEcran(getSaveX, getSaveY, facteurZoom);
            infosObstacle.spriteObstacle.setScale(this.echelleCouranteAAppliquer);
        }

        // on met à jour le zoom de travail de l'animation
        if (this.animationMouvementObjet != null) {
            this.animationMouvementObjet.updateFacteurZoom(facteurZoom);

            // mise à jour du sprite en mouvement
            if (this.spriteObjetEnMouvement != null) {

                this.spriteObjetEnMouvement.setScale(
                        this.echelleCouranteAAppliquer);
                this.spriteObjetEnMouvement.calculerPositionALEcran(
                        getSaveX, getSaveY,
                        facteurZoom);
            }
        }
        
        // The selection indicator is repositioned only while displayed, and its scale is taken
        // directly as 1 / zoom.
        if (this.spriteObstacleSelectionne.getDisplayed()) {
            this.spriteObstacleSelectionne.calculerPositionALEcran(
                getSaveX, getSaveY, 
                this.moteurGraphique.getFacteurZoom());
            float echelleAAppliquerObstacle = 1.0f / this.moteurGraphique.getFacteurZoom();
            this.spriteObstacleSelectionne.setScale(echelleAAppliquerObstacle);
        }
    }

    @Override
    public void surSelectionJoueur(long idJoueur) {
    }

    @Override
    public void surDeselectionJoueur() {
    }

    @Override
    public void surSelectionObstacle(long identifiant, SPoint posObstacle) {
        // The indicator is sized on its own from the zoom, not from echelleCouranteAAppliquer.
        this.spriteObstacleSelectionne.teleporter(posObstacle);
        // attention à ne pas mélanger echelle courante et echelle totale
        float echelleAAppliquerObstacle = 1.0f / this.moteurGraphique.getFacteurZoom();
        this.spriteObstacleSelectionne.setScale(echelleAAppliquerObstacle);
        this.spriteObstacleSelectionne.setDisplayed(true);
    }

    @Override
    public void surDeselectionObstacle() {
        // Hiding the indicator also hides any contextual infos opened by a click, and forgets
        // them.
        this.spriteObstacleSelectionne.setDisplayed(false);
        // on masque également les infos contextuelles si necessaire
        if (this.infosContextuellesAffichees != null) {
            this.moteurGraphique.masquerInfoscontextuelles(
                    this.infosContextuellesAffichees);
            this.infosContextuellesAffichees = null;
        }
    }

    /**
     * Callback appelé sur une pression et relachement de doigt, ou sur le
     * relachement du bouton souris.
     *
     * @param coordonnees les coordonnees PRECISE du point sur lequel on a
     * pressé
     * @param zoomerCamera : paramètre transmis à l'affichage des infos
     * contextuelles (inversé pour les obstacles)
     * 
     * @return : vrai si l'objet a été cliqué, faux sinon
     */
    public boolean clic(SPoint coordonnees, boolean zoomerCamera) {

        boolean objetCliqueCorrectement = false;

        // Only the first sprite containing the point is handled. A ground object ends the search
        // even when it is neither a dropping nor a trap. A destroyed obstacle is skipped and the
        // search goes on to the next entry.
        for (InformationsObstacle infosObstacle : this.listeObstacles) {
            if (infosObstacle.spriteObstacle.contientPoint(coordonnees)) {
                // cas d'un objet posé au sol
                if (infosObstacle.nomObstacle == null) {
                    switch (infosObstacle.typeObjet) {
                        // si un piege ou une crotte est a été cliqué
                        case Crotte:
                        case Piege:
                            NomObstacle nomObstacleAAfficher = (infosObstacle.typeObjet == TypeObjet.Piege ? NomObstacle.Piege : NomObstacle.Crotte);
                            InfosContextuelles infosContStat = this.moteurGraphique.getInfosContextuelleObstacle(
                                    nomObstacleAAfficher,
                                    infosObstacle.spriteObstacle.getPositionSurPlateau()
                            );
                            if (infosContStat != null) {
                                // Only one set of contextual infos is shown at a time. The
                                // previous set is hidden before the new one is recorded and shown.
                                if (infosContextuellesAffichees != null) {
                                    this.moteurGraphique.masquerInfoscontextuelles(
                                            this.infosContextuellesAffichees);
                                }
                                this.infosContextuellesAffichees = infosContStat;

                                this.moteurGraphique.afficherInfoscontextuelles(
                                        infosContStat, zoomerCamera);
                            }
                            objetCliqueCorrectement = true;
                            break;
                        default:
                            break;
                    }
                    break;
                }
                // si l'obstacle a été détruit, on ne le compte pas 
                // et on passe à l'obstacle suivant
                if (infosObstacle.estDetruit) {
                    continue;
                }

                switch (infosObstacle.nomObstacle) {
                    // si une crotte ou un piege a été cliqué
                    case Crotte:
                    case Piege:
                    // These names are not handled as clickable obstacles. The click returns false
                    // and the search still stops here.
                    case Inconnu:
                    case CoequipierJoueur:
                        objetCliqueCorrectement = false;
                        break;
                    default:
                        InfosContextuelles infosContStat = this.moteurGraphique.
                                getInfosContextuelleObstacle(
                                        infosObstacle.nomObstacle,
                                        infosObstacle.spriteObstacle.getPositionSurPlateau()
                                );
                        if (infosContStat != null) {
                            if (infosContextuellesAffichees != null) {
                                this.moteurGraphique.masquerInfoscontextuelles(
                                        this.infosContextuellesAffichees);
                            }
                            this.infosContextuellesAffichees = infosContStat;

                            // Obstacles get the inverse of zoomerCamera, while ground objects get
                            // it as given.
                            this.moteurGraphique.afficherInfoscontextuelles(
                                    infosContStat, !zoomerCamera);
                        }
                        objetCliqueCorrectement = true;
                        break;
                }
                break;

            }
        }

        return objetCliqueCorrectement;
    }

    /**
     * Déclenche l'animation d'apparition des sprites de cadeau.
     *
     * @param spritesCadeaux les sprites que l'on fait apparaître
     * @param origine l'animation indiquée au listener à la fin
     */
    private void lancerAnimationApparitionCadeaux(
            ArrayList<SpriteSurPlateau> spritesCadeaux,
            AnimationsGestionnaireObjets origine) {
        for (SpriteSurPlateau spriteCadeau : spritesCadeaux) {
            // Every sprite starts at scale 0 on frame 0 and grows to the scale that is current
            // now. animerLesSpritesObjets overwrites the scale each frame.
            spriteCadeau.setScale(0);
            spriteCadeau.setFrame(0);
            spriteCadeau.addAnimation(new SZoomAnimationCentree(
                    0,
                    this.echelleCouranteAAppliquer,
                    MoteurGraphique.calculerDureeAnimationBaseStep(VITESSE_BASE_ANIM_APPARITION_OBJ_CAD),
                    spriteCadeau
            ));

            spriteCadeau.setAfterAnimation(new ApresAnimationApparitionCadeau(
                    spriteCadeau, this.echelleCouranteAAppliquer, this, origine
            ));

            // The sprite is tracked until its after-animation reports back.
            // surAnimationApparitionCadeauTerminee notifies the listener only when this list
            // empties.
            this.spritesCadeauxEnApparition.add(spriteCadeau);
        }
    }

    /**
     * Déclenche l'animation d'apparition du sprite d'un objet au sol.
     *
     * @param spritesObjet le sprite que l'on fait apparaître
     * @param coordonneesObjet la case de l'objet
     */
    private void lancerAnimationApparitionObjetAuSol(
            SpriteSurPlateau spritesObjet,
            SPoint coordonneesObjet) {
        // The scale is reset to 0 so the object grows from nothing to the current scale. Its
        // after-animation then calls surAnimationApparitionObjetTerminee.
        spritesObjet.setScale(0);
        spritesObjet.addAnimation(new SZoomAnimationCentree(
                0,
                this.echelleCouranteAAppliquer,
                MoteurGraphique.calculerDureeAnimationBaseStep(VITESSE_BASE_ANIM_APPARITION_OBJ_CAD),
                spritesObjet
        ));

        spritesObjet.setAfterAnimation(new ApresAnimationApparitionObjetAuSol(
                spritesObjet, coordonneesObjet, this.echelleCouranteAAppliquer,
                this
        ));
    }

    /**
     * déclenche l'animation de disparition d'un cadeau.
     */
    private void lancerAnimationDisparitionCadeaux(SpriteSurPlateau sprites) {
        // The scale is set first so the shrink starts from the current scale, even if the sprite
        // was still at 0.
        sprites.setScale(this.echelleCouranteAAppliquer);
        sprites.addAnimation(new SZoomAnimationCentree(
                this.echelleCouranteAAppliquer,
                0,
                MoteurGraphique.calculerDureeAnimationBaseStep(VITESSE_BASE_ANIM_DISPARITION_OBJ_CAD),
                sprites
        ));

        sprites.setAfterAnimation(new ApresAnimationDisparitionCadeau(
                sprites, this));
    }

    /**
     * déclenche l'animation de disparition d'un obstacle.
     *
     * @param sprite le sprite de l'obstacle à faire disparaître
     */
    private void lancerAnimationDisparitionObstacle(SpriteSurPlateau sprite) {
        sprite.setScale(this.echelleCouranteAAppliquer);
        sprite.addAnimation(new SZoomAnimationCentree(
                this.echelleCouranteAAppliquer,
                0,
                MoteurGraphique.calculerDureeAnimationBaseStep(VITESSE_BASE_ANIM_DISPARITION_OBJ_CAD),
                sprite
        ));
        // When the shrink ends, the after-animation calls surAnimationDisparitionObstacleTerminee,
        // which removes the entry and kills the sprite.
        sprite.setAfterAnimation(new ApresAnimationDisparitionObstacle(
                sprite, this));
    }

    @Override
    public void surAnimationMouvementSpriteSurCheminTerminee() {
        // References are cleared before the listener is notified. A listener that asks
        // cameraVerouilleeSurObjet then gets false, and a new throw can start from inside the
        // callback.
        this.spriteObjetEnMouvement.setAlive(false);
        this.spriteObjetEnMouvement = null;
        this.animationMouvementObjet = null;
        this.listener.surFinAnimationMouvementObjet();
    }

    /**
     * @return true si l'objet en mouvement est present sur le plateau, false
     * sinon
     */
    public boolean cameraVerouilleeSurObjet() {
        return this.spriteObjetEnMouvement != null;
    }

    /**
     * @return : les infos de la prochaine position en cas de decalage de la
     * caméra, null si la caméra n'a pas été décalée
     */
    public SPoint faireSuivreObjetVerouilleParCamera() {

        boolean doitSuivre = false;
        double deplacementEnX = 0;
        double deplacementEnY = 0;

        // position de la caméra courante
        final SPoint positionCamera = this.moteurGraphique.getReadOnlyBgScroll();

        // test axe Y
        if ((this.spriteObjetEnMouvement.getPositionSPoint().getY()
                + this.spriteObjetEnMouvement.getHeight()
                > this.maxYPosBeforeCamScroll)
                && DirectionMouvementVertical.VersLeBas
                .equals(this.spriteObjetEnMouvement.getDirectionMouvementVertical())) {
            deplacementEnY = this.spriteObjetEnMouvement.recupererProchainStepAnimationEnY_FZ1();
            doitSuivre = true;
        } else if ((this.spriteObjetEnMouvement.getPositionSPoint().getY() < this.minYPosBeforeCamScroll)
                && DirectionMouvementVertical.VersLeHaut
                .equals(this.spriteObjetEnMouvement.getDirectionMouvementVertical())) {
            deplacementEnY = this.spriteObjetEnMouvement.recupererProchainStepAnimationEnY_FZ1();
            doitSuivre = true;
        }

        // test axe X
        if ((this.spriteObjetEnMouvement.getPositionSPoint().getX() + this.spriteObjetEnMouvement.getWidth() > this.maxXPosBeforeCamScroll)
                && DirectionMouvementHorizontal.VersLaDroite.equals(this.spriteObjetEnMouvement.getDirectionMouvementHorizontal())) {
            deplacementEnX = this.spriteObjetEnMouvement.recupererProchainStepAnimationEnX_FZ1();
            doitSuivre = true;
        } else if ((this.spriteObjetEnMouvement.getPositionSPoint().getX() < this.minXPosBeforeCamScroll)
                && DirectionMouvementHorizontal.VersLaGauche.equals(this.spriteObjetEnMouvement.getDirectionMouvementHorizontal())) {
            deplacementEnX = this.spriteObjetEnMouvement.recupererProchainStepAnimationEnX_FZ1();
            doitSuivre = true;
        }

        // Stays null when neither axis triggered; callers read null as "camera not moved".
        SPoint retour = null;
        if (doitSuivre) {
            retour = new SPoint(positionCamera);

            SPoint limitesBasGauche = CameraUtils.getMinScrollTopCutout();
            SPoint bordDroit = CameraUtils.getMaxScroll();

            // on limite le déplacement aux bornes de la caméra
            if (retour.getX() + deplacementEnX < limitesBasGauche.getX()) {
                // Clamps the step so the camera stops exactly on its bound. Example: camera X 100,
                // left bound 0, step -150 gives a step of -100 and a new X of 0.
                deplacementEnX = -(positionCamera.getX() - limitesBasGauche.getX());
            } else if (retour.getX() + deplacementEnX > bordDroit.getX()) {
                deplacementEnX = (bordDroit.getX() - positionCamera.getX());
            }

            if (retour.getY() + deplacementEnY < limitesBasGauche.getY()) {
                deplacementEnY = -(positionCamera.getY() - limitesBasGauche.getY());
            } else if (retour.getY() + deplacementEnY > bordDroit.getY()) {
                deplacementEnY = (bordDroit.getY() - positionCamera.getY());
            }

            // The step is a double and is truncated by the int cast. The Math.max and Math.min
            // calls that follow keep the result between the two camera bounds even after rounding.
            retour.setY((int) (retour.getY() + deplacementEnY));
            retour.setY(Math.max(limitesBasGauche.getY(), retour.getY()));
            retour.setY(Math.min(bordDroit.getY(), retour.getY()));

            retour.setX((int) (retour.getX() + deplacementEnX));
            retour.setX(Math.max(limitesBasGauche.getX(), retour.getX()));
            retour.setX(Math.min(bordDroit.getX(), retour.getX()));
        }

        return retour;
    }

    @Override
    public void surSelectionEquipe(long idEquipeSelectionnee) {
    }

    @Override
    public void surDeselectionEquipe() {
    }
}
