package com.alvabex.fantasyracing.moteurgraphique.utils;

import android.renderscript.Float2;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;

/**
 * Board cells map to pixels through the fixed size of the CasePlateau1 sprite. Every method here
 * divides by zoom, so zoom must be non-zero.
 */
public final class ConversionsCoordonnesUtil {
    private static final int LARGEUR_CASE = SpritesUtils.TypeSprites.CasePlateau1.getLargeur();
    private static final int HAUTEUR_CASE = SpritesUtils.TypeSprites.CasePlateau1.getHauteur();

    /**
     * Convertit les coordonnées d'une case du plateau en position d'écran (centre) en fonction de
     * l'offset de la camera, de la taille du sprite et du facteur de zoom.
     * @param positionPlateau coordonnees du sprite à convertir en position d'écran
     * @param offsetCamera offset (position en haut à gauche de l'écran) du viewport par rapport au
     *                     (0, 0) matrice
     * @param tailleSprite taille du sprite
     * @param zoom facteur de zoom
     * @return position en px à l'écran (centre du sprite).
     */
    public static SPoint coordonneesPlateauVersCoordonneesEcran(SPoint positionPlateau,
                                                                SPoint offsetCamera,
                                                                Float2 tailleSprite,
                                                                float zoom) {
        // Cell centre minus the camera offset, in unzoomed pixels. With a 64 px cell, column 3,
        // camera x 100, sprite width 32 and zoom 2: 32 + 192 - 100 = 124, plus 16 gives 140, and
        // the result is 70.
        int x = LARGEUR_CASE / 2 + positionPlateau.getX() * LARGEUR_CASE - offsetCamera.getX();
        int y = HAUTEUR_CASE / 2 + positionPlateau.getY() * HAUTEUR_CASE - offsetCamera.getY();
        // The compound assignment computes in float and truncates back to int, so the half pixel
        // of an odd sprite size is dropped toward zero.
        x += tailleSprite.x / 2;
        y += tailleSprite.y / 2;
        // The cast truncates toward zero, so negative positions round up rather than down.
        return new SPoint((int) (x / zoom), (int) (y / zoom));
    }

    /**
     * Convertit les coordonnées d'une case du plateau en position d'écran (centre) qui ont été
     * décalées de l'offset en paramètre.
     * @param positionPlateau coordonnees du sprite à convertir en position d'écran
     * @param offsetPlateau décalage des coordonnées du sprite plateau
     * @param offsetCamera offset (position en haut à gauche de l'écran) du viewport par rapport au
     *                     (0, 0) matrice
     * @param tailleSprite taille du sprite
     * @param zoom facteur de zoom
     * @return position en px à l'écran (centre du sprite).
     */
    public static SPoint coordonneesPlateauVersCoordonneesEcran(SPoint positionPlateau,
                                                                SPoint offsetPlateau,
                                                                SPoint offsetCamera,
                                                                Float2 tailleSprite,
                                                                float zoom) {
        // Same conversion, but the given board offset replaces the half-cell centring term.
        int x = offsetPlateau.getX() + positionPlateau.getX() * LARGEUR_CASE - offsetCamera.getX();
        int y = offsetPlateau.getY() + positionPlateau.getY() * HAUTEUR_CASE - offsetCamera.getY();
        x += tailleSprite.x / 2;
        y += tailleSprite.y / 2;
        return new SPoint((int) (x / zoom), (int) (y / zoom));
    }

    public static SPoint abscissePlateauVersAbscisseEcran(SPoint positionPlateau,
                                                          SPoint offsetCamera,
                                                          Float2 tailleSprite,
                                                          float zoom) {
        // Only x is converted. y is returned as the unchanged board row.
        int x = LARGEUR_CASE / 2 + positionPlateau.getX() * LARGEUR_CASE - offsetCamera.getX();
        x += tailleSprite.x / 2;
        x = (int) (x / zoom);
        return new SPoint(x, positionPlateau.getY());
    }

    public static SPoint ordonneePlateauVersOrdonneeEcran(SPoint positionPlateau,
                                                          SPoint offsetCamera,
                                                          Float2 tailleSprite,
                                                          float zoom) {
        // Only y is converted. x is returned as the unchanged board column.
        int y = HAUTEUR_CASE / 2 + positionPlateau.getY() * HAUTEUR_CASE - offsetCamera.getY();
        y += tailleSprite.y / 2;
        y = (int) (y / zoom);
        return new SPoint(positionPlateau.getX(), y);
    }
}
