package com.alvabex.fantasyracing.moteurgraphique.jeu;
import android.graphics.Rect;

import androidx.core.util.Pair;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.CallbackCloudFunction;
import com.alvabex.fantasyracing.cloudcode.interfaces.LiveQueryReceiverListener;
import com.alvabex.fantasyracing.globalreceivers.ConnectivityChangeListener;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.Personnage;
import com.alvabex.fantasyracing.moteurgraphique.camera.interfaces.DeplacementCameraListener;
import com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle.ConsoleContextuelle;
import com.alvabex.fantasyracing.moteurgraphique.consoleinformative.ConsoleInformative;
import com.alvabex.fantasyracing.moteurgraphique.jeu.interfaces.TourDeJeuListener;
import com.alvabex.fantasyracing.moteurgraphique.lanceurdes.interfaces.LanceurDesListener;
import com.alvabex.fantasyracing.moteurgraphique.objets.plateau.interfaces.AnimationsGestionnaireSpritesObjetsListener;
import com.alvabex.fantasyracing.moteurgraphique.objets.selections.interfaces.SelectionObjetListener;
import com.alvabex.fantasyracing.moteurgraphique.selections.SelectionCasesListener;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpriteIconeObjet;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpriteJoueur;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.utils.EtatAffichageElementIHM;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSpriteAvecHTML;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSpriteAvecTexte;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;
import com.jalnoza.justweengine.engine.GameTexture;
import com.jalnoza.justweengine.engine.SimpleEngine;
import java.util.Map;

/**
 * Drawing engine for the game that also receives callbacks from the camera, turns, selections,
 * dice, connectivity and the cloud. Each sprite creator first reuses a sprite from the recycle
 * group keyed by the TypeSprites group identifier, then returns it alive, displayed and added to
 * the sprite group.
 */
public class MoteurGraphique extends SimpleEngine implements ConnectivityChangeListener, DeplacementCameraListener,
        TourDeJeuListener, SelectionCasesListener, LanceurDesListener, SelectionObjetListener,
        AnimationsGestionnaireSpritesObjetsListener, LiveQueryReceiverListener, CallbackCloudFunction {

    /**
     * Tag passed to StickyApp.logLocalEtFirebase for the sprite recycling messages.
     */
    public static final String LOG_TAG;

    /**************************/
    /** ELEMENTS D'INTERFACE **/
    /**************************/
    ConsoleContextuelle consoleContextuelle;
    ConsoleInformative consoleInformative;


    /**
     * Last known display states of both consoles. They are compared with the current states to
     * detect when the contextual console's scroll zone must change.
     */
    private EtatAffichageElementIHM etatPrecedentConsoleContextuelle, etatPrecedentConsoleInformative;


    /************************/
    /** PRIMITIVES DE CREATION SSPRITES **/
    /***********************************/
    /**
     * Set les paramètres d'un SSprite et l'ajoute au groupe de sprites
     * @param identifiant Identifiant du sprite
     * @param type Type de sprite
     * @param sprites Typesprites du sprite
     * @param texture GameTexture cliente associée
     * @param affichage Couche d'affichage du sprite
     * @return SSprite généré et prêt à être affiché
     */
    public SSprite creerStickySSprite(long identifiant, FrameType type, SpritesUtils.TypeSprites sprites, GameTexture texture, SSprite.CoucheAffichage affichage) {
        SSprite sprite;

        // On vérifie si un sprite est déjà recyclable (initialisé à sa création, c'est préférable).
        if (getTypeSizeFromRecycleGroup(sprites.getSpriteGroupIdentifier())>0)//Récupérer sprite
        {
            // The cast requires that this recycle group holds only SSprite instances, otherwise a
            // ClassCastException is thrown. The resets below clear animations, rotation, scale and
            // alpha left over from the sprite's previous use.
            sprite = (SSprite) recycleSubFromGroup(sprites.getSpriteGroupIdentifier());
            sprite.clearAllAnimation();
            sprite.clearAllFixedAnimation();
            sprite.setRotation(0);
            sprite.setScale(1);
            sprite.setAlpha(255);
            // Taken out of the recycle group after the reset so the same instance is not handed
            // out a second time.
            removeFromRecycleGroup(sprite);
        } else // On crée un nouvel objet si besoin
        {
            sprite = new SSprite(identifiant, this, type, sprites);
            sprite.setTexture(texture);
            // Ajout des images du sprite
            int bitmapLargeur = sprites.getBitmapLargeur();
            int bitmapHauteur = sprites.getBitmapHauteur();
            int nbFrameX = sprites.getNbFrameX();
            int nbFrameY = sprites.getNbFrameY();


            // The sheet is split into equal cells, e.g. a 512x256 bitmap with 4x2 frames gives
            // 128x128 frames. Integer division drops leftover pixels, and a zero frame count
            // throws an ArithmeticException.
            int largeur = bitmapLargeur/nbFrameX;
            int hauteur = bitmapHauteur/nbFrameY;
            for (int y=0;y<nbFrameY;y++){
                for (int x=0;x<nbFrameX;x++){
                    // Cells are numbered row by row, so with 4 columns the cell at x=1, y=2 has
                    // index 2*4+1 = 9.
                    if (((y*nbFrameX)+x)<= sprites.getNbFramesTotal()) {
                        sprite.addRectFrame(x * largeur, y * hauteur, largeur, hauteur);
                    }
                }
            }
            sprite.setFrame(0);
        }
        // Paramètres du sprite
        sprite.setZIndex(affichage);

        // Set on both paths, so a recycled sprite that was hidden or dead becomes active again.
        sprite.setAlive(true);
        sprite.setDisplayed(true);

        // Ajout au groupe de sprites
        addToSpriteGroup(sprite);
        return sprite;
    }

    /**
     * Set les paramètres d'un SpriteIconeObjet et l'ajoute au groupe de sprites
     * @param identifiant Identifiant du sprite
     * @param type Type de sprite
     * @param sprites Typesprites du sprite
     * @param texture GameTexture cliente associée
     * @param affichage Couche d'affichage du sprite
     * @param objet Objet représenté par l'icône
     * @return SpriteIconeObjet généré et prêt à être affiché
     */
    public SpriteIconeObjet creerSpriteIconeObjet(long identifiant, FrameType type, SpritesUtils.TypeSprites sprites, GameTexture texture, SSprite.CoucheAffichage affichage, Objet objet) {
        SpriteIconeObjet sprite;

        // On vérifie si un sprite est déjà recyclable (initialisé à sa création, c'est préférable).
        if (getTypeSizeFromRecycleGroup(sprites.getSpriteGroupIdentifier())>0)//Récupérer sprite
        {
            // Same rule as for SSprite: the recycle group for these sprites must hold only
            // SpriteIconeObjet instances.
            sprite = (SpriteIconeObjet) recycleSubFromGroup(sprites.getSpriteGroupIdentifier());
            sprite.clearAllAnimation();
            sprite.clearAllFixedAnimation();
            sprite.setRotation(0);
            sprite.setScale(1);
            sprite.setAlpha(255);
            removeFromRecycleGroup(sprite);
            StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - Sprites - ", "Un SpriteIconeObjet a été recyclé, group id : "+sprite.getTypeSprites());
        } else // On crée un nouvel objet si besoin
        {
            sprite = new SpriteIconeObjet(identifiant, this, type, sprites, objet);
            sprite.setTexture(texture);
            // Ajout des images du sprite
            int bitmapLargeur = sprites.getBitmapLargeur();
            int bitmapHauteur = sprites.getBitmapHauteur();
            int nbFrameX = sprites.getNbFrameX();
            int nbFrameY = sprites.getNbFrameY();


            int largeur = bitmapLargeur/nbFrameX;
            int hauteur = bitmapHauteur/nbFrameY;
            for (int y=0;y<nbFrameY;y++){
                for (int x=0;x<nbFrameX;x++){
                    if (((y*nbFrameX)+x)<= sprites.getNbFramesTotal()) { // On vérifie qu'on ne dépasse pas le nombre total de frames
                        sprite.addRectFrame(x * largeur, y * hauteur, largeur, hauteur);
                    }
                }
            }
            sprite.setFrame(0);
        }
        // Paramètres du sprite
        sprite.setZIndex(affichage);
        sprite.setAlive(true);
        sprite.setDisplayed(true);

        // Ajout au groupe de sprites
        addToSpriteGroup(sprite);
        return sprite;
    }

    /**
     * Set les paramètres d'un SSprite et l'ajoute au groupe de sprites
     * @param identifiant Identifiant du sprite
     * @param type Type de sprite
     * @param largeur Largeur du sprite (qui peut être différent de largeur du sprite dans le bitmap)
     * @param hauteur Hauteur du sprite (qui peut être différent de hauteur du sprite dans le bitmap)
     * @param sprites TypeSprites du sprite
     * @param texture GameTexture cliente associée
     * @param affichage Couche d'affichage du sprite
     * @return SSprite généré et prêt à être affiché
     */
    public SSprite creerStickySSprite(long identifiant, int largeur, int hauteur, FrameType type, SpritesUtils.TypeSprites sprites, GameTexture texture, SSprite.CoucheAffichage affichage) {
        SSprite sprite;

        // On vérifie si un sprite est déjà recyclable (initialisé à sa création, c'est préférable).
        if (getTypeSizeFromRecycleGroup(sprites.getSpriteGroupIdentifier())>0)//Récupérer sprite
        {
            sprite = (SSprite) recycleSubFromGroup(sprites.getSpriteGroupIdentifier());
            sprite.clearAllAnimation();
            sprite.clearAllFixedAnimation();
            sprite.setRotation(0);
            sprite.setScale(1);
            sprite.setAlpha(255);
            // The requested display size is applied here because a recycled sprite may have been
            // created with another size. A new sprite receives it through its constructor.
            sprite.setWidth(largeur);
            sprite.setHeight(hauteur);
            removeFromRecycleGroup(sprite);
        } else // On crée un nouvel objet si besoin
        {
            sprite = new SSprite(identifiant, largeur, hauteur, this, type, sprites);
            sprite.setTexture(texture);
            // Ajout des images du sprite
            int bitmapLargeur = sprites.getBitmapLargeur();
            int bitmapHauteur = sprites.getBitmapHauteur();
            int nbFrameX = sprites.getNbFrameX();
            int nbFrameY = sprites.getNbFrameY();


            // Frame cells come from the bitmap grid and do not depend on the display size given by
            // largeur and hauteur.
            int largeurFrame = bitmapLargeur/nbFrameX;
            int hauteurFrame = bitmapHauteur/nbFrameY;
            for (int y=0;y<nbFrameY;y++){
                for (int x=0;x<nbFrameX;x++){
                    if (((y*nbFrameX)+x)<= sprites.getNbFramesTotal()) { // On vérifie qu'on ne dépasse pas le nombre total de frames
                        sprite.addRectFrame(x * largeurFrame, y * hauteurFrame, largeurFrame, hauteurFrame);
                    }
                }
            }
            sprite.setFrame(0);
        }
        // Paramètres du sprite
        sprite.setZIndex(affichage);
        sprite.setAlive(true);
        sprite.setDisplayed(true);

        // Ajout au groupe de sprites
        addToSpriteGroup(sprite);
        return sprite;
    }

    /**
     * Vérifie si un sprite recyclé existe et le renvoie en l'ajoutant au groupe de sprites.
     * @param idGroupe Identifiant du groupe recyclé
     * @return SSprite existant recyclable sinon null
     */
    public SSprite getRecycledSpriteIfExists(int idGroupe){
        // Returns null when the group is empty, so callers must handle that case. Only the reset
        // state, the alive and displayed flags and group membership are set here; texture and
        // z-index are left as they were.
        SSprite sprite;

        // On vérifie si un sprite est déjà recyclable (initialisé à sa création, c'est préférable).
        if (getTypeSizeFromRecycleGroup(idGroupe)>0)//Récupérer sprite
        {
            // The cast requires that idGroupe names a recycle group holding SSprite instances.
            sprite = (SSprite) recycleSubFromGroup(idGroupe);
            sprite.clearAllAnimation();
            sprite.clearAllFixedAnimation();
            sprite.setRotation(0);
            sprite.setScale(1);
            removeFromRecycleGroup(sprite);
        } else{
            return null;
        }

        sprite.setAlive(true);
        sprite.setDisplayed(true);

        // Ajout au groupe de sprites
        addToSpriteGroup(sprite);
        StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - Sprites - ", "Un sprite a été recyclé, group id : "+sprite.getTypeSprites());
        return sprite;
    }

    /**
     * Set les paramètres d'un SSpriteAvecTexte et l'ajoute au groupe de sprites
     * @param identifiant Identifiant du sprite
     * @param type Type de sprite
     * @param sprites TypeSprites du sprite
     * @param texture GameTexture cliente associée
     * @param affichage Couche d'affichage du sprite
     * @return SSpriteAvecTexte généré et prêt à être affiché
     */
    public SSpriteAvecTexte creerSSpriteAvecTexte(long identifiant, FrameType type, SpritesUtils.TypeSprites sprites, GameTexture texture, SSprite.CoucheAffichage affichage) {
        // Default display size taken from the TypeSprites, then delegated to the overload that
        // does the work.
        int largeur = sprites.getLargeur(), hauteur = sprites.getHauteur();
        return  creerSSpriteAvecTexte(identifiant, largeur, hauteur, type, sprites, texture, affichage);
    }

    /**
     * Set les paramètres d'un SSpriteAvecTexte et l'ajoute au groupe de sprites
     * @param identifiant Identifiant du sprite
     * @param type Type de sprite
     * @param sprites TypeSprites du sprite
     * @param texture GameTexture cliente associée
     * @param affichage Couche d'affichage du sprite
     * @return SSpriteAvecTexte généré et prêt à être affiché
     */
    public SSpriteAvecTexte creerSSpriteAvecTexte(long identifiant, final int largeur, final int hauteur, FrameType type, SpritesUtils.TypeSprites sprites, GameTexture texture, SSprite.CoucheAffichage affichage) {
        SSpriteAvecTexte sprite;

        // On vérifie si un sprite est déjà recyclable (initialisé à sa création, c'est préférable).
        if (getTypeSizeFromRecycleGroup(sprites.getSpriteGroupIdentifier())>0)//Récupérer sprite
        {
            // The recycle group must hold only SSpriteAvecTexte instances for this cast to
            // succeed.
            sprite = (SSpriteAvecTexte) recycleSubFromGroup(sprites.getSpriteGroupIdentifier());
            sprite.clearAllAnimation();
            sprite.clearAllFixedAnimation();
            sprite.setRotation(0);
            sprite.setScale(1);




            removeFromRecycleGroup(sprite);
            StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - Sprites - ", "Un SSpriteAvecTexte a été recyclé, group id : "+sprite.getTypeSprites());
        } else // On crée un nouvel objet si besoin
        {
            // The sprite receives the engine canvas when it is built, so it is tied to the canvas
            // current at creation.
            sprite = new SSpriteAvecTexte(identifiant, largeur, hauteur, this, type, sprites, getCanvas());

            sprite.setTexture(texture);
            // Ajout des images du sprite
            int bitmapLargeur = sprites.getBitmapLargeur();
            int bitmapHauteur = sprites.getBitmapHauteur();
            int nbFrameX = sprites.getNbFrameX();
            int nbFrameY = sprites.getNbFrameY();


            int largeurFrame = bitmapLargeur/nbFrameX;
            int hauteurFrame = bitmapHauteur/nbFrameY;
            for (int y=0;y<nbFrameY;y++){
                for (int x=0;x<nbFrameX;x++){
                    if (((y*nbFrameX)+x)<= sprites.getNbFramesTotal()) { // On vérifie qu'on ne dépasse pas le nombre total de frames
                        sprite.addRectFrame(x * largeurFrame, y * hauteurFrame, largeurFrame, hauteurFrame);
                    }
                }
            }
            sprite.setFrame(0);
            sprite.setZIndex(affichage);
        }
        // Paramètres du sprite

        sprite.setAlive(true);
        sprite.setDisplayed(true);

        // Ajout au groupe de sprites
        addToSpriteGroup(sprite);
        return sprite;
    }

    /**
     * Set les paramètres d'un SSpriteAvecHTML et l'ajoute au groupe de sprites
     * @param identifiant Identifiant du sprite
     * @param type Type de sprite
     * @param sprites TypeSprites du sprite
     * @param texture GameTexture cliente associée
     * @param affichage Couche d'affichage du sprite
     * @return SSpriteAvecHTML généré et prêt à être affiché
     */
    public SSpriteAvecHTML creerSSpriteAvecHTML(long identifiant, final int largeur, final int hauteur, FrameType type, SpritesUtils.TypeSprites sprites, GameTexture texture, SSprite.CoucheAffichage affichage) {
        SSpriteAvecHTML sprite;

        // On vérifie si un sprite est déjà recyclable (initialisé à sa création, c'est préférable).
        if (getTypeSizeFromRecycleGroup(sprites.getSpriteGroupIdentifier())>0)//Récupérer sprite
        {
            // The recycle group must hold only SSpriteAvecHTML instances for this cast to succeed.
            sprite = (SSpriteAvecHTML) recycleSubFromGroup(sprites.getSpriteGroupIdentifier());
            sprite.clearAllAnimation();
            sprite.clearAllFixedAnimation();
            sprite.setRotation(0);
            sprite.setScale(1);

            removeFromRecycleGroup(sprite);
            StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - Sprites - ", "Un SSpriteAvecTexte a été recyclé, group id : "+sprite.getTypeSprites());
        } else // On crée un nouvel objet si besoin
        {
            sprite = new SSpriteAvecHTML(identifiant, largeur, hauteur, this, type, sprites, getCanvas());

            sprite.setTexture(texture);
            // Ajout des images du sprite
            int bitmapLargeur = sprites.getBitmapLargeur();
            int bitmapHauteur = sprites.getBitmapHauteur();
            int nbFrameX = sprites.getNbFrameX();
            int nbFrameY = sprites.getNbFrameY();


            int largeurFrame = bitmapLargeur/nbFrameX;
            int hauteurFrame = bitmapHauteur/nbFrameY;
            for (int y=0;y<nbFrameY;y++){
                for (int x=0;x<nbFrameX;x++){
                    if (((y*nbFrameX)+x)<= sprites.getNbFramesTotal()) { // On vérifie qu'on ne dépasse pas le nombre total de frames
                        sprite.addRectFrame(x * largeurFrame, y * hauteurFrame, largeurFrame, hauteurFrame);
                    }
                }
            }
            sprite.setFrame(0);
            sprite.setZIndex(affichage);
        }
        // Paramètres du sprite

        sprite.setAlive(true);
        sprite.setDisplayed(true);

        // Ajout au groupe de sprites
        addToSpriteGroup(sprite);
        return sprite;
    }

    /**
     * Player sprites are always built new and never taken from the recycle group. The same frame
     * grid is registered once for each of three sizes, each with its own scaled cell size.
     */
    public SpriteJoueur creerSpriteJoueur(Joueur joueur, long identifiant, FrameType type, SpritesUtils.TypeSprites sprites, Map<Personnage.SPRITE_SIZE, Pair<GameTexture, GameTexture>> texturesMapJoueur, SSprite.CoucheAffichage affichage) {
        SpriteJoueur sprite = new SpriteJoueur(identifiant, this, type, joueur, texturesMapJoueur);

        // Ajout des images du sprite
        int bitmapLargeur = sprites.getBitmapLargeur();
        int bitmapHauteur = sprites.getBitmapHauteur();
        // Scaled sizes are truncated by the int cast, e.g. a 45-pixel cell with a factor of 1.5
        // gives 67, not 67.5.
        int bitmapLargeurSMALL = (int) (bitmapLargeur*Personnage.SPRITE_SIZE.SMALL.getFactor());
        int bitmapHauteurSMALL = (int) (bitmapHauteur*Personnage.SPRITE_SIZE.SMALL.getFactor());
        int bitmapLargeurNORMAL = (int) (bitmapLargeur*Personnage.SPRITE_SIZE.NORMAL.getFactor());
        int bitmapHauteurNORMAL = (int) (bitmapHauteur*Personnage.SPRITE_SIZE.NORMAL.getFactor());

        // The grid comes from the TypeSprites here. The animated variant takes it from its
        // parameters instead.
        int nbFrameX = sprites.getNbFrameX();
        int nbFrameY = sprites.getNbFrameY();

        for (int y=0;y<nbFrameY;y++){
            for (int x=0;x<nbFrameX;x++){
                if (((y*nbFrameX)+x)<= sprites.getNbFramesTotal()) { // On vérifie qu'on ne dépasse pas le nombre total de frames
                    // Le rect qui définit la position de la frame (x ou y définit la position, puis ajoute le nombre de largeur/hauteur)
                    Rect positionRect = new Rect(x * bitmapLargeur, y * bitmapHauteur, bitmapLargeur, bitmapHauteur);
                    Rect positionSmallRect = new Rect(x * bitmapLargeurSMALL, y * bitmapHauteurSMALL, bitmapLargeurSMALL, bitmapHauteurSMALL);
                    Rect positionNormalRect = new Rect(x * bitmapLargeurNORMAL, y * bitmapHauteurNORMAL, bitmapLargeurNORMAL, bitmapHauteurNORMAL);
                    // Every accepted cell adds one rect for each size, so the three per-size lists
                    // stay the same length and line up by frame index. XSMALL uses the unscaled
                    // bitmap dimensions.
                    sprite.addRectSize(Personnage.SPRITE_SIZE.XSMALL, positionRect);
                    sprite.addRectSize(Personnage.SPRITE_SIZE.SMALL, positionSmallRect);
                    sprite.addRectSize(Personnage.SPRITE_SIZE.NORMAL, positionNormalRect);
                }
            }
        }
        sprite.setFrame(0);

        // Paramètres du sprite
        sprite.setZIndex(affichage);

        sprite.setAlive(true);
        sprite.setDisplayed(true);

        // Ajout au groupe de sprites
        addToSpriteGroup(sprite);
        return sprite;
    }

    /**
     * Same as creerSpriteJoueur, but the caller supplies the grid layout and frame total. This
     * lets the same cell dimensions be cut with a different number of columns, rows or frames.
     */
    public SpriteJoueur creerSpriteJoueurAnime(Joueur joueur, long identifiant, FrameType type, SpritesUtils.TypeSprites sprites,int nbFrameX, int nbFrameY, int nbFramesTotal, Map<Personnage.SPRITE_SIZE, Pair<GameTexture, GameTexture>> texturesMapJoueur, SSprite.CoucheAffichage affichage) {
        SpriteJoueur sprite = new SpriteJoueur(identifiant, this, type, joueur, texturesMapJoueur);

        // Ajout des images du sprite
        int bitmapLargeur = sprites.getBitmapLargeur();
        int bitmapHauteur = sprites.getBitmapHauteur();
        int bitmapLargeurSMALL = (int) (bitmapLargeur*Personnage.SPRITE_SIZE.SMALL.getFactor());
        int bitmapHauteurSMALL = (int) (bitmapHauteur*Personnage.SPRITE_SIZE.SMALL.getFactor());
        int bitmapLargeurNORMAL = (int) (bitmapLargeur*Personnage.SPRITE_SIZE.NORMAL.getFactor());
        int bitmapHauteurNORMAL = (int) (bitmapHauteur*Personnage.SPRITE_SIZE.NORMAL.getFactor());



        for (int y=0;y<nbFrameY;y++){
            for (int x=0;x<nbFrameX;x++){
                // The limit is the nbFramesTotal parameter, not the TypeSprites total.
                if (((y*nbFrameX)+x)<= nbFramesTotal) { // On vérifie qu'on ne dépasse pas le nombre total de frames
                    // Le rect qui définit la position de la frame (x ou y définit la position, puis ajoute le nombre de largeur/hauteur)
                    Rect positionRect = new Rect(x * bitmapLargeur, y * bitmapHauteur, bitmapLargeur, bitmapHauteur);
                    Rect positionSmallRect = new Rect(x * bitmapLargeurSMALL, y * bitmapHauteurSMALL, bitmapLargeurSMALL, bitmapHauteurSMALL);
                    Rect positionNormalRect = new Rect(x * bitmapLargeurNORMAL, y * bitmapHauteurNORMAL, bitmapLargeurNORMAL, bitmapHauteurNORMAL);
                    sprite.addRectSize(Personnage.SPRITE_SIZE.XSMALL, positionRect);
                    sprite.addRectSize(Personnage.SPRITE_SIZE.SMALL, positionSmallRect);
                    sprite.addRectSize(Personnage.SPRITE_SIZE.NORMAL, positionNormalRect);
                }
            }
        }
        sprite.setFrame(0);

        // Paramètres du sprite
        sprite.setZIndex(affichage);

        sprite.setAlive(true);
        sprite.setDisplayed(true);

        // Ajout au groupe de sprites
        addToSpriteGroup(sprite);
        return sprite;
    }


    /********************************/
    /** TESTS ET GESTION D'AFFICHAGE **/
    /**********************************/

    /**
     * Vérifie si les consoles doivent affecter la zone de scroll de la console contextuelle
     * @param etatConsoleInformative Etat d'une console informative à vérifier
     * @param etatConsoleContextuelle Etat d'une console contextuelle à vérifier
     * @return Renvoie true si les deux consoles sont affichées
     */
    private boolean zoneScrollConsoleContextuelle(EtatAffichageElementIHM etatConsoleInformative, EtatAffichageElementIHM etatConsoleContextuelle){
        // True only when both states are Affiche. Any other state, including null, gives false.
        return etatConsoleInformative == EtatAffichageElementIHM.Affiche && etatConsoleContextuelle == EtatAffichageElementIHM.Affiche;
    }

    /**
     * Vérifie si une console informative doit effecter la zone de scroll de console contextuelle
     * @return Renvoie modification nécessaire au niveau de la zone de scroll
     */
    private int calculerModifZoneScrollConsoleContextuelleNecessaire(){
        EtatAffichageElementIHM etatConsoleInformative = consoleInformative.getEtatAffichageElementIHM();
        EtatAffichageElementIHM etatConsoleContextuelle = consoleContextuelle.getEtatAffichageElementIHM();

        // The stored previous states are only read here and are not updated. The result is
        // relative to whatever those fields last held.
        boolean etatPrecedentDesConsoles = zoneScrollConsoleContextuelle((this.etatPrecedentConsoleInformative), (this.etatPrecedentConsoleContextuelle));
        boolean situationActuelleDesConsoles = zoneScrollConsoleContextuelle(etatConsoleInformative, etatConsoleContextuelle);

        if (etatPrecedentDesConsoles != situationActuelleDesConsoles){ // Il y a eu un changement d'état des consoles
            // Returns -1 when both consoles were displayed and no longer are, and +1 when both
            // have just become displayed. For example, if both were Affiche before and the
            // informative console is now hidden, the result is -1.
            if (etatPrecedentDesConsoles) return -1;

            else return 1;

        }


        // Also reached when the consoles changed without crossing the both-displayed boundary, for
        // example when one of them stays hidden throughout.
        return 0; // Aucun changement dans l'état des consoles
    }

}
