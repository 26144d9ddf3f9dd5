/*
 * Abstract base for clickable sprites that modify a die result. It holds the ResultatDe to change,
 * a weak reference to the SpritesDes coordinator and the engine used for strings and messages. The
 * two constructors differ only in whether the superclass receives a FrameType or a frame index.
 * Subclasses implement the click and report through clicPourModificationEstPossible whether a
 * click would change anything.
 */
package com.alvabex.fantasyracing.moteurgraphique.lanceurdes;

import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.utils.SClickableSprite;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;

import java.lang.ref.WeakReference;


public abstract class SpriteElementModificationResultatDe extends SClickableSprite{

    protected ResultatDe resultatDe;
    /**
     * Weak so that a sprite does not keep the coordinator alive; every use must check the result
     * of get() for null.
     */
    protected WeakReference<SpritesDes> spritesDes = null;
    protected MoteurGraphique moteurGraphique;

    public SpriteElementModificationResultatDe(long spriteId, MoteurGraphique gameEngine, FrameType type, SpritesUtils.TypeSprites typeSprites, ResultatDe resultatDe, SpritesDes spritesDes, MoteurGraphique moteurGraphique) {
        super(spriteId, gameEngine, type, typeSprites);

        this.resultatDe = resultatDe;
        this.spritesDes = new WeakReference<>(spritesDes);
        this.moteurGraphique = moteurGraphique;
    }

    public SpriteElementModificationResultatDe(long spriteId, MoteurGraphique gameEngine, SpritesUtils.TypeSprites typeSprites, int frame, ResultatDe resultatDe, SpritesDes spritesDes, MoteurGraphique moteurGraphique) {
        super(spriteId, gameEngine, frame, typeSprites);

        this.resultatDe = resultatDe;
        this.spritesDes = new WeakReference<>(spritesDes);
        this.moteurGraphique = moteurGraphique;
    }

    public void setResultatDe(ResultatDe resultatDe) {
        this.resultatDe = resultatDe;
    }

    /**
     * Wraps the new coordinator in a fresh weak reference, replacing the previous one.
     */
    public void setSpritesDes(SpritesDes spritesDes) {
        this.spritesDes = new WeakReference<>(spritesDes);
    }

    /**
     * Tells callers whether a click on this sprite would currently change the die result or its
     * preselection.
     */
    public abstract boolean clicPourModificationEstPossible();
}
