/*
 * Builds and maintains the local player's block in the top menu: a character icon, a tilted name
 * sign and a ranking bubble, each sized and placed as fractions of the top banner's base width and
 * height. The constructor looks for the local player among the engine's players. If there is none,
 * every sprite stays null and each later method does nothing. update() refreshes the rank, name,
 * bubble colour and icon frame, and setDeltaYMenu() shifts the three sprites vertically. As a
 * selection listener, the object zooms the icon while the local player is selected, and clic()
 * opens that player's contextual info.
 */
package com.alvabex.fantasyracing.moteurgraphique.menusuperieur;

import android.graphics.Canvas;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.jeu.selectiongraphique.SelectionGraphiqueListener;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSpriteAvecTexte;
import com.alvabex.fantasyracing.moteurgraphique.utils.SpritePathUtils;
import com.alvabex.fantasyracing.moteurgraphique.utils.animations.SZoomAnimationCentree;
import com.jalnoza.justweengine.anim.AnimType;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;
import com.jalnoza.justweengine.engine.GameTexture;
import com.jalnoza.justweengine.utils.tools.DisplayUtils;

import java.util.Locale;

/** Classe qui permet de créer et d'afficher les sprites liés à l'affichage du joueur local
 * (icône, nom et classement) dans le menu du haut */
public class MenuJoueurConnecte implements SelectionGraphiqueListener {

    // Largeurs des différents sprites, en pourcentage par rapport à la largeur du menu du haut,
    // qui vaut 100%
    private final static float PCT_LARGEUR_IC_JOUEUR = 0.1514f;
    private final static float PCT_LARGEUR_IC_PANCARTE = 0.1833f;
    private final static float PCT_LARGEUR_IC_BULLE_CLSST = 0.1006f;

    // Ratios Hauteur / largeur des différents sprites affichés
    private final static float RAPPORT_HAUTEUR_LARGEUR_IC_PANCARTE = 0.4996f;
    private final static float RAPPORT_HAUTEUR_LARGEUR_IC_BULLE_CLSST = 0.9931f;

    // Positions sur l'écran des différents sprites affichés, en % de la
    // largeur et de la hauteur du menu du haut
    private final static float POS_X_SPRITE_IC_JOUEUR = 0.0659f;
    /**
     * A negative fraction lifts the icon slightly above the menu's top edge, e.g. round(-0.078 *
     * 200) = -16 px for a 200 px high menu.
     */
    private final static float POS_Y_SPRITE_IC_JOUEUR = -0.078f;
    private final static float POS_X_SPRITE_IC_PANCARTE = 0.0493f;
    private final static float POS_Y_SPRITE_IC_PANCARTE = 0.4624f;
    private final static float POS_X_SPRITE_IC_BULLE_CLSST = 0.1493f;
    private final static float POS_Y_SPRITE_IC_BULLE_CLSST = 0.0f;

    // Sprite représentant l'icône du joeur local
    private final int posXSpriteIcJoueur;
    /**
     * Not final because setDeltaYMenu adds each vertical shift to this value; the same holds for
     * the other two y coordinates.
     */
    private int posYSpriteIcJoueur;
    private final SSprite spriteIconeJoueur;

    // Sprite représentant la pancarte avec le nom du joeur local
    private final SSpriteAvecTexte spriteIconePancarte;
    private final int posXSpriteIcPancarte;
    private int posYSpriteIcPancarte;

    // Sprite représentant la bulle avec le score du joeur local
    private Canvas canvas;
    private final SSpriteAvecTexte spriteIconeBulleClassement;
    private GameTexture textureFondBleu, textureFondVert, textureFondRouge;
    private final int posXSpriteIcBulleClsst;
    private int posYSpriteIcBulleClsst;

    private final int posXTexte;
    private final String texteScoreJoueur;
    private MoteurGraphique moteurGraphique;
    private Joueur joueurLocal; // Joueur local, null s'il n'y en a pas
    private String texteClassementJoueur;
    private int dernierClassmeent;
    /**
     * Captured once at construction; update() uses it to split rankings into thirds, so later
     * changes to the player list are not reflected.
     */
    private int nbJoueurs;

    public MenuJoueurConnecte(MoteurGraphique moteurGraphique, Canvas canvas, BandeauSuperieur parent) {
        joueurLocal = null;

        this.moteurGraphique = moteurGraphique;
        // Registration happens before the local-player check, so callbacks arrive even when there
        // is no local player; each handler then returns early.
        this.moteurGraphique.enregistrerListenerSelectionGraphique(this);
        this.canvas = canvas;
        dernierClassmeent = -1;
        this.nbJoueurs = moteurGraphique.recupererListeJoueurs().size();

        // Pour enregistrer la référence du joueur local :
        for (Joueur joueur : this.moteurGraphique.recupererListeJoueurs()) {
            if (this.moteurGraphique.joueurEstUnJoueurLocal(joueur.getId())) {
                joueurLocal = joueur;
                break;
            }
        }

        // Declared outside the branch because posXTexte below also needs it, with 0 when there is
        // no local player.
        int tailleIcJoueur;
        if (joueurLocal != null) {
            int largeurImgPancarte, hauteurImgPancarte, tailleImgBulle, tailleFontClassement;
            int largeurMenuBase = parent.getLargeurMenuBase(), hauteurMenu;

            hauteurMenu = parent.getHauteurMenu();

            // On charge la texture refletant le sprite de l'icône du joueur à afficher
            SpritesUtils.TypeSprites img = SpritesUtils.iconePersonnageDepuisIdPersonnage(joueurLocal.getPersonnage().getId());
            GameTexture textureIcJoueur = new GameTexture(this.moteurGraphique);
            // A failed asset load is reported through the engine's fatalError; the same pattern
            // repeats for every texture below.
            if (!textureIcJoueur.loadFromAsset("images/" + SpritePathUtils.computeImgPath(img))) {
                moteurGraphique.fatalError("Error loading sprite");
            }
            // The icon is square, e.g. with a 1000 px base width: round(0.1514 * 1000) = 151 px
            // per side.
            tailleIcJoueur = Math.round(PCT_LARGEUR_IC_JOUEUR * largeurMenuBase);

            posXSpriteIcJoueur = Math.round(POS_X_SPRITE_IC_JOUEUR * largeurMenuBase);
            posYSpriteIcJoueur = Math.round(POS_Y_SPRITE_IC_JOUEUR * hauteurMenu);

            // Unlike the sign and the bubble, the icon is a sticky sprite without text.
            spriteIconeJoueur = this.moteurGraphique.creerStickySSprite(-1, tailleIcJoueur, tailleIcJoueur,
                    FrameType.COMMON, img, textureIcJoueur, SSprite.CoucheAffichage.ElementIHMHaut);
            spriteIconeJoueur.setPosition(posXSpriteIcJoueur, posYSpriteIcJoueur);

            // On charge la texture refletant le sprite du pancarte à afficher
            SpritesUtils.TypeSprites sprPancarte = SpritesUtils.TypeSprites.PancarteJoueurLocalMenuHaut;
            GameTexture textureIcPancarte = new GameTexture(this.moteurGraphique);
            if (!textureIcPancarte.loadFromAsset("images/" + sprPancarte.getImgAssociee())) {
                moteurGraphique.fatalError("Error loading sprite");
            }
            largeurImgPancarte = Math.round(PCT_LARGEUR_IC_PANCARTE * largeurMenuBase);
            // Height follows from the width, e.g. a width of round(183.3) = 183 gives round(0.4996
            // * 183) = 91 px.
            hauteurImgPancarte = Math.round(RAPPORT_HAUTEUR_LARGEUR_IC_PANCARTE * largeurImgPancarte);

            posXSpriteIcPancarte = Math.round(POS_X_SPRITE_IC_PANCARTE * largeurMenuBase);
            posYSpriteIcPancarte = Math.round(POS_Y_SPRITE_IC_PANCARTE * hauteurMenu);
            // The font size is a fraction of the menu height in pixels (200 px gives 36) and is
            // converted to sp before being applied.
            tailleFontClassement = Math.round(0.18f * hauteurMenu);

            // A negative value extends the text area downward, e.g. -round(0.05 * 200) = -10 for a
            // 200 px menu.
            int deltaBasRecouvrementFondPourPancarte = -Math.round(0.05f * hauteurMenu);

            spriteIconePancarte = this.moteurGraphique.creerSSpriteAvecTexte(-1, largeurImgPancarte,
                    hauteurImgPancarte, FrameType.COMMON, sprPancarte, textureIcPancarte,
                    SSprite.CoucheAffichage.ElementIHMHaut);
            spriteIconePancarte.setPosition(posXSpriteIcPancarte, posYSpriteIcPancarte);
            // Tilts the sign by -3 around its own centre, which is half its width and half its
            // height.
            spriteIconePancarte.setRotationAngle(-3);
            spriteIconePancarte.setRotationCenterX(largeurImgPancarte / 2f);
            spriteIconePancarte.setRotationCenterY(hauteurImgPancarte / 2f);
            spriteIconePancarte.setTypeface(parent.getFaceHelgoland());
            spriteIconePancarte.setTextSize((int) DisplayUtils.px2sp(moteurGraphique, tailleFontClassement));
            spriteIconePancarte.setAlignementVertical(SSpriteAvecTexte.VerticalAlign.MIDDLE_SINGLELINETEXT);
            spriteIconePancarte.setAlignementTexte(SSpriteAvecTexte.TextAlign.CENTER);
            spriteIconePancarte.setCouperTexteSurPlusieursLigne(false);
            spriteIconePancarte.setTronquerTexte(true, 0.71f);
            spriteIconePancarte.setTextColor(0xFF000000);
            spriteIconePancarte.setDeltaMarginTopBottom(deltaBasRecouvrementFondPourPancarte);
            // The sign first shows the name as stored; update() replaces it with an upper-case
            // copy.
            spriteIconePancarte.ajouterTexteAAfficher(String.valueOf(joueurLocal.getNom()));

            // On charge la bulle comportant le score du joueur local
            textureFondBleu = new GameTexture(this.moteurGraphique);
            if (!textureFondBleu.loadFromAsset("images/" + SpritesUtils.TypeSprites.BulleClassementBleuMenuHaut.getImgAssociee())) {
                moteurGraphique.fatalError("Error loading sprite");
            }
            textureFondRouge = new GameTexture(this.moteurGraphique);
            if (!textureFondRouge.loadFromAsset("images/" + SpritesUtils.TypeSprites.BulleClassementRougeMenuHaut.getImgAssociee())) {
                moteurGraphique.fatalError("Error loading sprite");
            }
            textureFondVert = new GameTexture(this.moteurGraphique);
            if (!textureFondVert.loadFromAsset("images/" + SpritesUtils.TypeSprites.BulleClassementVertMenuHaut.getImgAssociee())) {
                moteurGraphique.fatalError("Error loading sprite");
            }
            tailleImgBulle = Math.round(PCT_LARGEUR_IC_BULLE_CLSST * largeurMenuBase);
            // The hauteurImgPancarte local is reused to hold the bubble's height, e.g. a side of
            // round(100.6) = 101 gives round(0.9931 * 101) = 100 px.
            hauteurImgPancarte = Math.round(RAPPORT_HAUTEUR_LARGEUR_IC_BULLE_CLSST * tailleImgBulle);

            posXSpriteIcBulleClsst = Math.round(POS_X_SPRITE_IC_BULLE_CLSST * largeurMenuBase);
            posYSpriteIcBulleClsst = Math.round(POS_Y_SPRITE_IC_BULLE_CLSST * hauteurMenu);
            tailleFontClassement = Math.round(0.18f * hauteurMenu);

            // De combien on recouvre le sprite si le texte case un peu.
            // Positif recouvrement vers le haut, négatif vers le bas.
            int paddingBasRecouvrementBulleScore = -Math.round(0.07f * hauteurMenu);

            // The bubble starts on the blue background and shows the player's score; the first
            // update() replaces that text with the ranking and picks the colour.
            spriteIconeBulleClassement = this.moteurGraphique.creerSSpriteAvecTexte(-1, tailleImgBulle,
                    hauteurImgPancarte, FrameType.COMMON, SpritesUtils.TypeSprites.BulleClassementBleuMenuHaut, textureFondBleu,
                    SSprite.CoucheAffichage.ElementIHMHaut);
            spriteIconeBulleClassement.setPosition(posXSpriteIcBulleClsst, posYSpriteIcBulleClsst);

            spriteIconeBulleClassement.setTypeface(parent.getFacePixelDigivolve());
            spriteIconeBulleClassement.setTextSize((int) DisplayUtils.px2sp(moteurGraphique, tailleFontClassement));
            spriteIconeBulleClassement.setAlignementVertical(SSpriteAvecTexte.VerticalAlign.MIDDLE_SINGLELINETEXT);
            spriteIconeBulleClassement.setAlignementTexte(SSpriteAvecTexte.TextAlign.CENTER);
            spriteIconeBulleClassement.setCouperTexteSurPlusieursLigne(false);
            spriteIconeBulleClassement.setTronquerTexte(true, 0.98f);
            spriteIconeBulleClassement.setTextColor(0xFF000000);
            spriteIconeBulleClassement.setDeltaMarginTopBottom(paddingBasRecouvrementBulleScore);
            spriteIconeBulleClassement.ajouterTexteAAfficher(String.valueOf(joueurLocal.getScore()));
        } else {
            // With no local player, every final field gets null or zero, so later methods only
            // need a null test before touching the sprites.
            spriteIconePancarte = null;
            spriteIconeBulleClassement = null;
            spriteIconeJoueur = null;
            tailleIcJoueur = 0;
            posXSpriteIcJoueur = posYSpriteIcJoueur = 0;
            posXSpriteIcPancarte = posYSpriteIcPancarte = 0;
            posXSpriteIcBulleClsst = posYSpriteIcBulleClsst = 0;
        }

        // Mirrors the icon's left margin past its right edge, e.g. 66 * 2 + 151 = 217 px; this is
        // 0 when there is no local player.
        this.posXTexte = posXSpriteIcJoueur * 2 + tailleIcJoueur;
        this.texteScoreJoueur = this.moteurGraphique.getResources().getString(R.string.points_joueur);
    }

    /**
     * The argument is added to the stored y coordinates, not assigned, so successive calls
     * accumulate while x stays fixed. Testing spriteIconeJoueur alone is enough because the three
     * sprites are created or left null together.
     */
    public void setDeltaYMenu(int nouvelleHauteur) {
        if (spriteIconeJoueur != null) {

            posYSpriteIcJoueur += nouvelleHauteur;
            spriteIconeJoueur.setPosition(posXSpriteIcJoueur, posYSpriteIcJoueur);

            posYSpriteIcPancarte += nouvelleHauteur;
            spriteIconePancarte.setPosition(posXSpriteIcPancarte, posYSpriteIcPancarte);

            posYSpriteIcBulleClsst += nouvelleHauteur;
            spriteIconeBulleClassement.setPosition(posXSpriteIcBulleClsst, posYSpriteIcBulleClsst);
        }
    }

    /**
     * The sprites are marked dead only when a local player exists, since they are null otherwise.
     */
    protected void nettoyerLesSprites() {
        if (joueurLocal != null) {
            spriteIconeJoueur.setAlive(false);
            spriteIconePancarte.setAlive(false);
            spriteIconeBulleClassement.setAlive(false);
        }
    }

    /**
     * Met à jour le classement, le nom et l'état du joueur local affichés.
     */
    public void update() {
        if (joueurLocal != null) {
            int nouvelleClassmentjoueur;

            // Récupérer le nouveau classement
            nouvelleClassmentjoueur = this.moteurGraphique.getClassementJoueur(joueurLocal.getId());

            spriteIconeBulleClassement.resetAndSetText(String.valueOf(nouvelleClassmentjoueur));
            // Locale.ROOT keeps the upper-casing independent of the device language.
            spriteIconePancarte.resetAndSetText(this.joueurLocal.getNom().toUpperCase(Locale.ROOT));

            // On affiche le fond approprié pour le compteur de score
            if (nouvelleClassmentjoueur <= Math.floor((double) this.nbJoueurs / 3)) {
                spriteIconeBulleClassement.setTexture(this.textureFondVert);
            } else if (nouvelleClassmentjoueur >= Math.floor((this.nbJoueurs * 2) / 3) + 1) {
                spriteIconeBulleClassement.setTexture(this.textureFondRouge);
            } else {
                spriteIconeBulleClassement.setTexture(this.textureFondBleu);
            }

            // Frame 1 of the icon marks a player who has played this turn; frame 0 covers both not
            // played and unknown.
            switch (this.joueurLocal.getEtatDsLeTour()) {
                case AJoue:
                    spriteIconeJoueur.setFrame(1);
                    break;
                case NAPasJoue:
                case Unknown:
                    spriteIconeJoueur.setFrame(0);
                    break;
            }
        }
    }

    /**
     * Returns true and opens the local player's contextual info when the point falls on any of the
     * three sprites. Returns false otherwise, including when there is no local player.
     */
    public boolean clic(SPoint pointTouche) {
        boolean result = false;

        if (joueurLocal != null) {
            if (spriteIconeJoueur.contientPoint(pointTouche) || spriteIconePancarte.contientPoint(pointTouche)
                    || spriteIconeBulleClassement.contientPoint(pointTouche)) {
                this.moteurGraphique.afficherInfoscontextuellesJoueur(joueurLocal.getId(), true);
                result = true;
            }
        }

        return result;
    }

    @Override
    public void surSelectionJoueur(long idJoueur) {
        if (joueurLocal != null) {
            if (joueurLocal.getId() == idJoueur) {
                // Any running zoom is removed and scale and position are restored first, so a
                // repeated selection starts a fresh zoom from the unscaled icon instead of adding
                // a second one.
                spriteIconeJoueur.clearAnimation(AnimType.ZOOM);

                spriteIconeJoueur.setScale(1f);
                spriteIconeJoueur.setPosition(posXSpriteIcJoueur, posYSpriteIcJoueur);

                // The zoom step per frame spreads the 0.15 scale change over 400 ms of frames,
                // e.g. at 60 fps: round(60 * 400 / 1000) = 24 frames, and 0.15 / 24 = 0.00625 per
                // frame.
                float deltaZ1 = 0.15f, msTemps1 = 200 + 200, maxDuration1 = Math
                        .round(moteurGraphique.getCurrentFrameRate() * msTemps1 / 1000f), factor1 = deltaZ1
                        / maxDuration1;

                spriteIconeJoueur.addAnimation(new SZoomAnimationCentree(1.0f, 1.15f,
                        factor1, spriteIconeJoueur, true));
            } else {
                // Selecting another player cancels the local icon's zoom and puts it back at its
                // base scale and position.
                spriteIconeJoueur.clearAnimation(AnimType.ZOOM);
                spriteIconeJoueur.setScale(1f);
                spriteIconeJoueur.setPosition(posXSpriteIcJoueur, posYSpriteIcJoueur);
            }
        }
    }

    /**
     * Obstacle and team selections do not affect this block, so these handlers are empty.
     */
    @Override
    public void surSelectionObstacle(long idObstacledejaSelectionne, SPoint point) {
    }

    @Override
    public void surSelectionEquipe(long idEquipedejaSelectionne) {
    }

    @Override
    public void surDeselectionJoueur() {
        // Deselection restores the icon exactly as the else branch of surSelectionJoueur does.
        if (joueurLocal != null) {
            spriteIconeJoueur.clearAnimation(AnimType.ZOOM);

            spriteIconeJoueur.setScale(1f);
            spriteIconeJoueur.setPosition(posXSpriteIcJoueur, posYSpriteIcJoueur);
        }
    }

    @Override
    public void surDeselectionObstacle() {
    }

    @Override
    public void surDeselectionEquipe() {
    }
}
