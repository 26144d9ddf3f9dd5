/*
 * An icon sprite tied to a game object: the constructor forwards sprite setup to SSprite and keeps
 * the Objet so code handling the icon can get it back through getObjet.
 */
package com.alvabex.fantasyracing.moteurgraphique.sprites;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils.TypeSprites;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;

public final class SpriteIconeObjet extends SSprite
{
    /**
     * Stored exactly as passed to the constructor, with no null check.
     */
    Objet objet;

    public SpriteIconeObjet(long id, MoteurGraphique graphique, FrameType type, TypeSprites sprites, Objet objet) {

        super(id, graphique, type, sprites);
        this.objet = objet;
    }

    public Objet getObjet()
    {
        return objet;
    }
}
