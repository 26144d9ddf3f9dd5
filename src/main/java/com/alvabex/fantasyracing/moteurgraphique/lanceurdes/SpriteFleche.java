/*
 * Shows an arrow that toggles the modified result of its die, with the choice made only from the
 * coordinator's EtatSpriteDeModifiables. A click in the modifiable state applies the modifier and
 * preselects. In the preselected state it reverts and cancels, and in the disabled state it only
 * shows a message. clicPourModificationEstPossible returns true for exactly the two states where
 * onClick changes something.
 */
package com.alvabex.fantasyracing.moteurgraphique.lanceurdes;

import android.view.Gravity;
import android.widget.Toast;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;


public final class SpriteFleche extends SpriteElementModificationResultatDe {

    public SpriteFleche(long spriteId, MoteurGraphique gameEngine, FrameType type, SpritesUtils.TypeSprites typeSprites, ResultatDe resultatDe, SpritesDes spritesDes, MoteurGraphique moteurGraphique) {
        super(spriteId, gameEngine, type, typeSprites, resultatDe, spritesDes, moteurGraphique);
    }

    @Override
    protected boolean onClick() {


        // The coordinator is weakly held; if it has been collected, the click is ignored.
        SpritesDes spritesDes = this.spritesDes.get();

        if (null == spritesDes){

            return false;
        }

        // Applies the modifier first, then asks the coordinator to preselect this die.
        if (spritesDes.etatSpriteDeModifiables == SpritesDes.EtatSpriteDeModifiables.ResultatModifiable){
            resultatDe.declencherModificateur();
            spritesDes.preselectionnerDeModifibale();
            return true;
        }
        else if (spritesDes.etatSpriteDeModifiables == SpritesDes.EtatSpriteDeModifiables.ResultatModifiablePreselectionne){
            // Undoes the modification and clears the preselection, returning to the modifiable
            // state handled above.
            resultatDe.resetResultatOrigine();
            spritesDes.annulerPreselectionDeModifibale();
            return true;
        }
        else if (spritesDes.etatSpriteDeModifiables == SpritesDes.EtatSpriteDeModifiables.ResultatModifiableDesactive){

            // Disabled state: only a message is shown, and the method then falls through to return
            // false.
            StickyApp.afficherMessageParToastOnUIThread(moteurGraphique, moteurGraphique.getString(R.string.partie_en_cours_contrainte_plus_etoile_dispo), Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);
        }


        return false;

    }

    @Override
    public boolean clicPourModificationEstPossible(){

        SpritesDes spritesDes = this.spritesDes.get();

        boolean clicEstPossible = false;

        if (null != spritesDes){
            // True only for the two states in which onClick changes the result; disabled or any
            // other state gives false.
            clicEstPossible = spritesDes.etatSpriteDeModifiables == SpritesDes.EtatSpriteDeModifiables.ResultatModifiable ||
                    spritesDes.etatSpriteDeModifiables == SpritesDes.EtatSpriteDeModifiables.ResultatModifiablePreselectionne;
        }

        return clicEstPossible;
    }
}
