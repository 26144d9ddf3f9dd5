/*
 * Builds the top menu's lap counter: an animated flag sprite pinned to the menu's right edge and a
 * background sprite that shows the current lap text. Both are sized from the banner's base width.
 * The text is read from the engine's current turn info at construction and again on each update().
 * setDeltaYMenu() shifts both sprites vertically by accumulating an offset, while
 * nettoyerLesSprites() marks only the flag as no longer alive.
 */
package com.alvabex.fantasyracing.moteurgraphique.menusuperieur;

import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSpriteAvecTexte;
import com.jalnoza.justweengine.anim.FrameAnimation;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;
import com.jalnoza.justweengine.engine.GameTexture;
import com.jalnoza.justweengine.utils.tools.DisplayUtils;

/** Cette classe contient les composants graphiques pour afficher le nombre de tours
 * dans le menu supérieur. */
public class MenuNbTours  {
    // Tailles de différents sprites, en pourcentage par rapport à la
    // largeur du menu du haut, qui vaut 100%
    private final static float PCT_LARGEUR_IC_FOND_NB_TOURS = 0.1194f;
    private final static float PCT_LARGEUR_IC_DRAPEAU = 0.1646f;

    // Ratios Hauteur / largeur des sprites affichés
    private final static float RAPPORT_HAUTEUR_LARGEUR_IC_FOND_NB_TOURS = 0.4941f;
    private final static float RAPPORT_HAUTEUR_LARGEUR_IC_DRAPEAU = 0.9451f;

    // Positions sur l'écran des différents sprites affichés, en % de la
    // largeur et de la hauteur du menu du haut
    private final static float POS_Y_SPRITE_IC_FOND_NB_TOURS = 0.3183f;
    /**
     * Used as a fraction of the base width; in tablet mode one more full base width is added to
     * it.
     */
    private final static float POS_X_SPRITE_IC_FOND_NB_TOURS = 0.8764f;
    private final static float POS_Y_SPRITE_IC_DRAPEAU = 0.0f;

    // Sprite fond pour le nombre de tour
    private final SSpriteAvecTexte spriteFondNbTours;

    // Sprite représentant l'icone de drapeau
    private final SSprite spriteIconeDrapeau;

    // Position des images
    private int posYSpriteFondNbTours;
    private final int posXSpriteFondNbTours;
    private int posYSpriteDrapeau;
    private final int posXSpriteDrapeau;

    /**
     * Kept so update() can read the current turn info on each call.
     */
    MoteurGraphique moteurGraphique;

    public MenuNbTours(MoteurGraphique moteurGraphique, BandeauSuperieur parent) {
        this.moteurGraphique = moteurGraphique;

        int largeurImgDrapeau, hauteurImgDrapeau, largeurImgFondNbTours, hauteurImgFondNbTours;
        int tailleFontFondNbTours;
        // Two widths are read: the base width sizes the sprites, and the full menu width places
        // the flag against the right edge.
        int largeurMenuBase, largeurMenu, hauteurMenu;

        largeurMenuBase = parent.getLargeurMenuBase();
        largeurMenu = parent.getLargeurMenu();
        hauteurMenu = parent.getHauteurMenu();

        SpritesUtils.TypeSprites imgDrapeau = SpritesUtils.TypeSprites.DrapeauSupMenuHaut;
        GameTexture textureIcDrapeau = new GameTexture(this.moteurGraphique);
        if (!textureIcDrapeau.loadFromAsset("images/" + imgDrapeau.getImgAssociee())) {
            moteurGraphique.fatalError("Error loading sprite");
        }
        largeurImgDrapeau = Math.round(PCT_LARGEUR_IC_DRAPEAU * largeurMenuBase);
        // E.g. with a 1000 px base width: width round(164.6) = 165 and height round(0.9451 * 165)
        // = 156 px.
        hauteurImgDrapeau = Math.round(RAPPORT_HAUTEUR_LARGEUR_IC_DRAPEAU * largeurImgDrapeau);

        // Right-aligns the flag: its x is the full menu width minus its own width.
        posXSpriteDrapeau = largeurMenu - largeurImgDrapeau;
        // The fraction is applied to the flag's own height rather than the menu height; with a
        // fraction of 0 this gives y = 0.
        posYSpriteDrapeau = Math.round(POS_Y_SPRITE_IC_DRAPEAU * hauteurImgDrapeau);

        // The flag sits on the ElementIHMHautHaut layer, while the lap background uses
        // ElementIHMHaut.
        spriteIconeDrapeau = this.moteurGraphique.creerStickySSprite(-1, largeurImgDrapeau, hauteurImgDrapeau,
                FrameType.COMMON, imgDrapeau, textureIcDrapeau, SSprite.CoucheAffichage.ElementIHMHautHaut);
        spriteIconeDrapeau.setPosition(posXSpriteDrapeau, posYSpriteDrapeau);
        // Loops through frames 0 to n-1 one at a time, giving each frame an equal share of the
        // sprite type's duration, e.g. 1000 ms over 8 frames gives round(125.0) = 125 ms per
        // frame.
        spriteIconeDrapeau.addAnimation(new FrameAnimation(0, spriteIconeDrapeau.getTypeSprites().getNbFramesTotal() - 1, 1, Math.round((float) spriteIconeDrapeau.getTypeSprites().getDureeAnimMs()
                / (float) spriteIconeDrapeau.getTypeSprites().getNbFramesTotal()), true, true));


        SpritesUtils.TypeSprites imgFondNbTours = SpritesUtils.TypeSprites.FondNbToursMenuHaut;
        GameTexture textureFondNbTours = new GameTexture(this.moteurGraphique);
        if (!textureFondNbTours.loadFromAsset("images/" + imgFondNbTours.getImgAssociee())) {
            moteurGraphique.fatalError("Error loading sprite");
        }
        largeurImgFondNbTours = Math.round(PCT_LARGEUR_IC_FOND_NB_TOURS * largeurMenuBase);
        hauteurImgFondNbTours = Math.round(RAPPORT_HAUTEUR_LARGEUR_IC_FOND_NB_TOURS * largeurImgFondNbTours);
        // 18% of the menu height in pixels, converted to sp when applied below.
        tailleFontFondNbTours = Math.round(0.18f * hauteurMenu);

        if (moteurGraphique.isModeTablette()) {
            // In tablet mode the same fraction is shifted right by one base width, e.g.
            // round(876.4) = 876 becomes 1876 px with a 1000 px base width.
            posXSpriteFondNbTours = Math.round(POS_X_SPRITE_IC_FOND_NB_TOURS * largeurMenuBase) + largeurMenuBase;
        } else {
            posXSpriteFondNbTours = Math.round(POS_X_SPRITE_IC_FOND_NB_TOURS * largeurMenuBase);
        }

        posYSpriteFondNbTours = Math.round(POS_Y_SPRITE_IC_FOND_NB_TOURS * hauteurMenu);

        // De combien on recouvre le sprite si le texte case un peu.
        // Positif recouvrement vers le haut, négatif vers le bas.
        int deltaRecouvrementDuBasDuFond = -Math.round(0.03f * hauteurMenu);

        spriteFondNbTours = this.moteurGraphique.creerSSpriteAvecTexte(-1, largeurImgFondNbTours, hauteurImgFondNbTours,
                FrameType.COMMON, imgFondNbTours, textureFondNbTours, SSprite.CoucheAffichage.ElementIHMHaut);
        spriteFondNbTours.setPosition(posXSpriteFondNbTours, posYSpriteFondNbTours);

        spriteFondNbTours.setTypeface(parent.getFaceBebasKai());
        spriteFondNbTours.setTextSize((int) DisplayUtils.px2sp(moteurGraphique, tailleFontFondNbTours));
        spriteFondNbTours.setAlignementVertical(SSpriteAvecTexte.VerticalAlign.MIDDLE_SINGLELINETEXT);
        spriteFondNbTours.setAlignementTexte(SSpriteAvecTexte.TextAlign.CENTER);
        spriteFondNbTours.setCouperTexteSurPlusieursLigne(false);
        spriteFondNbTours.setTronquerTexte(true, 0.95f);
        spriteFondNbTours.setTextColor(0xFF000000);

        spriteFondNbTours.setDeltaMarginTopBottom(deltaRecouvrementDuBasDuFond);

        // The counter shows the engine's current turn text from construction onward.
        spriteFondNbTours.ajouterTexteAAfficher(this.moteurGraphique.getInfosTourCourant().printCompteurTour());
    }

    /**
     * The argument is added to the stored y coordinates, so successive calls accumulate; both x
     * positions stay fixed.
     */
    public void setDeltaYMenu(int nouvelleHauteur) {
        posYSpriteDrapeau += nouvelleHauteur;
        posYSpriteFondNbTours += nouvelleHauteur;

        spriteIconeDrapeau.setPosition(posXSpriteDrapeau, posYSpriteDrapeau);
        spriteFondNbTours.setPosition(posXSpriteFondNbTours, posYSpriteFondNbTours);
    }

    protected void nettoyerLesSprites() {
        spriteIconeDrapeau.setAlive(false);
    }

    public void update() {
        // Replaces the whole text with a fresh counter string on each call, so no stale text
        // remains.
        spriteFondNbTours.resetAndSetText(this.moteurGraphique.getInfosTourCourant().printCompteurTour());
    }
}
