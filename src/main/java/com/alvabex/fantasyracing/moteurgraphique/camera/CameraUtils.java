package com.alvabex.fantasyracing.moteurgraphique.camera;

import android.renderscript.Float2;

import androidx.core.util.Pair;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvementHorizontal;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvementVertical;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpriteJoueur;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.jalnoza.justweengine.info.UIdefaultData;

/**
 * Holds the scroll bounds as static state. initialiserValeursDeScroll must run first, because
 * every setter and majValeursScroll dereferences the SPoint fields it creates.
 */
public class CameraUtils {

    public static final float PCT_ECRAN_PLATEAU = .82f;

    /*Pourcentage mesurant la taille des côtés vides du plateau (en %age du côté total de l'écran) permettant de réduire la largeur du plateau. Ces valeurs sont déterminées sans prendre en compte le deltaScroll*/
    public static final float PCT_ECRAN_COTES_PLATEAU = .09f;
    /*Largeur en pixels du delta qui vient réduire le décalage entre la largeur de l'écran et la largeur du plateau*/

    private static int deltaMinMaxScroll;
    private static SPoint minScrollTopCutout;
    private static SPoint minScrollTopCutoutFacteurZoom1;
    /*Décalage à appliquer couvrant les emplacements du plateau écrasés à certains facteurs de zoom pour garantir l'affichage du plateau sur l'intégralité de l'écran (pour les facteurs de zoom proches de 1)*/
    private static SPoint maxScroll;
    private static SPoint maxScrollFacteurZoom1;
    private static int scrollYBasPlateauVisible;

    public static void initialiserValeursDeScroll(int nbLignes, int nbColonnes, int decalageTopCutout) {
        // Side margin is 9% of the screen width. With a 1080 px wide screen, 1080 * 0.09 = 97.2,
        // rounded to 97.
        deltaMinMaxScroll = Math.round(UIdefaultData.screenWidth * PCT_ECRAN_COTES_PLATEAU);

        // Board size minus screen size. This is negative when the board is smaller than the
        // screen.
        int maxScrollX = nbColonnes * SpritesUtils.TypeSprites.CasePlateau1.getLargeur() - UIdefaultData.screenWidth;
        int maxScrollY = nbLignes * SpritesUtils.TypeSprites.CasePlateau1.getHauteur() - UIdefaultData.screenHeightWithoutStatusBar;

        /*Initialisation des valeurs de décalages maximal et minimal - les valeurs sont déterminées en fonction de la taille du plateau par rapport à celle de l'écran et de la largeur des cotés du plateau*/
        maxScroll = new SPoint(maxScrollX, maxScrollY);
        // This must be a separate object from maxScroll, since majValeursScroll overwrites
        // maxScroll in place while reading this one as its zoom-1 base. Sharing one instance would
        // compound the adjustment on every call.
        maxScrollFacteurZoom1 = new SPoint(maxScrollX, maxScrollY);
        minScrollTopCutout = new SPoint(-deltaMinMaxScroll, -deltaMinMaxScroll - UIdefaultData.topCutoutHeight - decalageTopCutout);
        // Kept apart from minScrollTopCutout for the same reason as maxScrollFacteurZoom1.
        minScrollTopCutoutFacteurZoom1 = new SPoint(-deltaMinMaxScroll, -deltaMinMaxScroll - UIdefaultData.topCutoutHeight - decalageTopCutout);

        // Holds the raw board bottom until majValeursScroll replaces it.
        scrollYBasPlateauVisible = maxScrollY;
    }

    private static void setMaxScrollX(int maxScrollX) {
        // Reads minScrollTopCutout, so this setter also requires prior initialisation.
        StickyApp.log("CamUTILS", "DEBUG", "setMaxScrollX : " + maxScrollX + " (min s : " + minScrollTopCutout.getX() + ")", false);
        CameraUtils.maxScroll.setX(maxScrollX);
    }

    private static void setMaxScrollY(int maxScrollY) {
        maxScroll.setY(maxScrollY);
    }

    private static void setMinScrollX(int minScrollX) {
        minScrollTopCutout.setX(minScrollX);
    }

    private static void setMinScrollY(int minScrollY) {
        minScrollTopCutout.setY(minScrollY);
    }

    public static SPoint getMaxScroll() {
        return maxScroll;
    }

    public static SPoint getMinScrollTopCutout() {
        return minScrollTopCutout;
    }

    public static SPoint getMaxScrollFacteurZoom1() {
        return maxScrollFacteurZoom1;
    }

    public static SPoint getMinScrollTopCutoutFacteurZoom1() {
        return minScrollTopCutoutFacteurZoom1;
    }

    public static int getScrollYBasPlateauVisible() {
        return scrollYBasPlateauVisible;
    }

    private static void setScrollYBasPlateauVisible(int scrollYBasPlateauVisible) {
        CameraUtils.scrollYBasPlateauVisible = scrollYBasPlateauVisible;
    }

    /**
     * @param tailleDelimitantBasPlateau Décalage en y du delimiteur du bas du plateau de jeu
     * @param tailleEcran                Taille de l'écran en x et en y
     */
    public static void majValeursScroll(int tailleDelimitantBasPlateau, Float2 tailleEcran, float facteurZoom) {
        /*Ajustement des valeurs de scroll pour garantir l'affichage de toutes les cases du plateau pour des facteurs de zoom proches de 1*/
        CameraUtils.setMinScrollX((int) (CameraUtils.getMinScrollTopCutoutFacteurZoom1().getX() * facteurZoom + (tailleEcran.x / 2.0)));

        // Same scaling as X. With a zoom-1 min X of -97, zoom 2 and a 1080 px width, the result is
        // -97 * 2 + 540 = 346.
        CameraUtils.setMinScrollY((int) (CameraUtils.getMinScrollTopCutoutFacteurZoom1().getY() * facteurZoom + (tailleEcran.y / 2.0)));

        // The zoom-1 max, shifted by half the screen, never drops below the zoom-1 min. The margin
        // is then added, scaled by zoom. For example, max(500 - 540, -97) + round(97 * 2) = -40 +
        // 194 = 154.
        CameraUtils.setMaxScrollX(Math.max(
                (int) (CameraUtils.getMaxScrollFacteurZoom1().getX() - (tailleEcran.x / 2.0)),
                (int) CameraUtils.getMinScrollTopCutoutFacteurZoom1().getX()
        ) + Math.round(deltaMinMaxScroll * facteurZoom));

        // Unlike X, the floor here uses the already adjusted min Y, so setMinScrollY must run
        // before this call. scrollYBasPlateauVisible uses the same bound without the delimiter
        // height.
        CameraUtils.setMaxScrollY(
                /*Max entre (la Max valeur de scroll en y pour l'affichage de totues les cases du plateau corrigée par la taille du delimiteur bas du plateau) et (la Min valeur de scroll en y pour l'affichage de toutes les cases du plateau)*/
                Math.max(
                        (int) (CameraUtils.getMaxScrollFacteurZoom1().getY() - (tailleEcran.y / 2.0)) + (int) (tailleDelimitantBasPlateau * facteurZoom),
                        (int) CameraUtils.getMinScrollTopCutout().getY()
                )
        );

        /*Y du bas du plateau visible à l'écran suivant les valeurs de scrolling de la caméra*/
        CameraUtils.setScrollYBasPlateauVisible(Math.max(
                (int) (CameraUtils.getMaxScrollFacteurZoom1().getY() - (tailleEcran.y / 2.0)),
                (int) CameraUtils.getMinScrollTopCutout().getY()
        ));
    }

    /**
     * Returns null when no scroll is needed. Only a player moving toward an edge triggers
     * scrolling. The shift is the player's next animation step, and X can be added to a point
     * already created for Y.
     */
    public static SPoint scrollNecessaireSurJoueurEnMouvement(SpriteJoueur joueur) {
        SPoint scrollNecessaire = null;
        // The bottom test uses the sprite's lower edge, while the top test uses its upper edge.
        if (joueur.getPositionSPoint().getY() + SpritesUtils.TypeSprites.Sticky.getHauteur() > (UIdefaultData.screenHeightWithoutStatusBar * .5f) && DirectionMouvementVertical.VersLeBas.equals(joueur.getDirectionMouvementVertical())) {
            scrollNecessaire = new SPoint(0, joueur.recupererProchainStepAnimationEnY_FZ1());
        } else if (joueur.getPositionSPoint().getY() < (UIdefaultData.screenHeightWithoutStatusBar * .1f) && DirectionMouvementVertical.VersLeHaut.equals(joueur.getDirectionMouvementVertical())) {
            scrollNecessaire = new SPoint(0, joueur.recupererProchainStepAnimationEnY_FZ1());
        }
        if (joueur.getPositionSPoint().getX() + SpritesUtils.TypeSprites.Sticky.getLargeur() > (UIdefaultData.screenWidth * .9f) && DirectionMouvementHorizontal.VersLaDroite.equals(joueur.getDirectionMouvementHorizontal())) {
            int nextScrollX = joueur.recupererProchainStepAnimationEnX_FZ1();
            if (scrollNecessaire != null) {
                scrollNecessaire.setX(nextScrollX);
            } else {
                scrollNecessaire = new SPoint(nextScrollX, 0);
            }
        } else if (joueur.getPositionSPoint().getX() < (UIdefaultData.screenWidth * .10f) && DirectionMouvementHorizontal.VersLaGauche.equals(joueur.getDirectionMouvementHorizontal())) {
            int nextScrollX = joueur.recupererProchainStepAnimationEnX_FZ1();
            if (scrollNecessaire != null) {
                scrollNecessaire.setX(nextScrollX);
            } else {
                scrollNecessaire = new SPoint(nextScrollX, 0);
            }
        }
        return scrollNecessaire;
    }

    /**
     * The pair is (horizontal, vertical), the reverse of the computation order. It uses the same
     * 10%/50%/90% thresholds as for a moving player, but without sprite size. The comparisons are
     * strict, so a point exactly on a threshold does not scroll.
     */
    public static Pair<Boolean, Boolean> scrollNecessaireSurPoint(SPoint point) {
        boolean scrollVertical = (point.getY() > (UIdefaultData.screenHeightWithoutStatusBar * .5f) || point.getY() < (UIdefaultData.screenHeightWithoutStatusBar * .1f));
        boolean scrollHorizontal = (point.getX() > (UIdefaultData.screenWidth * .9f) || point.getX() < (UIdefaultData.screenWidth * .10f));
        return new Pair<>(scrollHorizontal, scrollVertical);
    }

    /**
     * Wider zone: 5%/95% vertically and 10%/90% horizontally.
     */
    public static Pair<Boolean, Boolean> scrollNecessaireSurPointGrandeZone(SPoint point) {
        boolean scrollVertical = (point.getY() > (UIdefaultData.screenHeightWithoutStatusBar * PCT_POINT_VEROUILLE_DS_ECRAN_GRDEZONE_BAS) || point.getY() < (UIdefaultData.screenHeightWithoutStatusBar * PCT_POINT_VEROUILLE_DS_ECRAN_GRDEZONE_HAUT));
        boolean scrollHorizontal = (point.getX() > (UIdefaultData.screenWidth * PCT_POINT_VEROUILLE_DS_ECRAN_GRDEZONE_DRTE) || point.getX() < (UIdefaultData.screenWidth * PCT_POINT_VEROUILLE_DS_ECRAN_GRDEZONE_GCHE));
        return new Pair<>(scrollHorizontal, scrollVertical);
    }

    private static final float PCT_POINT_VEROUILLE_DS_ECRAN_GRDEZONE_BAS = 0.95f;
    private static final float PCT_POINT_VEROUILLE_DS_ECRAN_GRDEZONE_HAUT = 0.05f;
    private static final float PCT_POINT_VEROUILLE_DS_ECRAN_GRDEZONE_GCHE = 0.10f;
    private static final float PCT_POINT_VEROUILLE_DS_ECRAN_GRDEZONE_DRTE = 0.90f;
    private static final float PCT_POINT_VEROUILLE_DS_ECRAN_ZONECENTRALE_BAS = 0.50f;
    private static final float PCT_POINT_VEROUILLE_DS_ECRAN_ZONECENTRALE_HAUT = 0.10f;
    private static final float PCT_POINT_VEROUILLE_DS_ECRAN_ZONECENTRALE_GCHE = 0.10f;
    private static final float PCT_POINT_VEROUILLE_DS_ECRAN_ZONECENTRALE_DRTE = 0.90f;
}
