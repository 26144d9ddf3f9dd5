package com.alvabex.fantasyracing.moteurgraphique.utils;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;

/**
 * Sprite clickable : 
 *     - sur performClick() déclenche onClick() (placer le code déclenché à la suite du clic ici)
 */
public abstract class SClickableSprite extends SSprite {

    /**
     * Constructeur à utiliser pour les sprites à une frame
     */
    public SClickableSprite(long id, MoteurGraphique moteurGraphique, SpritesUtils.TypeSprites typeSprites) {
        super(id, moteurGraphique, typeSprites);
    }

    /**
     * Constructeur à utiliser pour les sprites animés
     * @param id identifiant unique
     * @param moteurGraphique moteur via lequel le sprite va être créé
     * @param frameType type d'animation
     * @param typeSprites pour l'image sous jacente à utiliser
     */
    public SClickableSprite(long id, MoteurGraphique moteurGraphique, FrameType frameType, SpritesUtils.TypeSprites typeSprites) {
        super(id, moteurGraphique, frameType, typeSprites);
    }

    /**
     * Constructeur à utiliser pour les sprites à une frame définie
     */
    public SClickableSprite(long id, MoteurGraphique moteurGraphique, int frameRang, SpritesUtils.TypeSprites typeSprites) {
        super(id, moteurGraphique, frameRang, typeSprites);
    }

    /**
     * Enclenche onClick() seulement si le point (x,y) de l'appui est à l'intérieur des bornes du sprite
     * @param clic point de l'appui
     * @return le résultat de onClick() si le point de l'appui est bien contenu dans le sprite, false sinon
     */
    public boolean performClick(SPoint clic) {

        // The hit test is contientPoint, with its scale adjustment and inclusive edges. onClick
        // never runs for a point outside.
        if(contientPoint(clic)){

            //déclencher le code à déclencher sur l'action clic sur le sprite
            return onClick();
        }
        else{
            // A miss never consumes the click, so the caller can go on testing the sprites
            // underneath.
            return false;
        }
    }

    /**
     * Code à exécuter lors d'un clic sur le sprite
     * @return true si le clic a déjà été consommé par cet élément ou qu'un autre l'a consommé avant (arrêt de la propagation pour les éléments dessous)
     */
    protected abstract boolean onClick();
}
