/*
 * Represents a die on screen whose click either applies or reverts its result modifier, with the
 * choice made from state held by the SpritesDes coordinator. The die from the roll itself follows
 * EtatSpriteDeDuLancer, and other dice follow EtatSpriteDeModifiables. When modification is
 * disabled, a click only shows a toast. clicPourModificationEstPossible returns true in the same
 * cases where onClick changes state, and false where it only shows a toast or does nothing.
 */
package com.alvabex.fantasyracing.moteurgraphique.lanceurdes;

import android.view.Gravity;
import android.widget.Toast;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;

public final class SpriteDe extends SpriteElementModificationResultatDe {

    /**
     * True for the die produced by the roll; this chooses which coordinator state drives the
     * click.
     */
    private boolean estLeDeDuLancer;

    public SpriteDe(long spriteId, MoteurGraphique gameEngine, SpritesUtils.TypeSprites typeSprites, int frame, boolean estLeDeDuLancer, ResultatDe resultatDe, SpritesDes spritesDes, MoteurGraphique moteurGraphique) {

        super(spriteId,gameEngine, typeSprites, frame, resultatDe, spritesDes, moteurGraphique);
        this.estLeDeDuLancer = estLeDeDuLancer;
    }

    /**
     * Runs the same click logic as a touch on the sprite and returns whether an action was taken.
     */
    public boolean declencherClicUtilisateurDistant(){

        return onClick();
    }

    @Override
    protected boolean onClick() {

        // The coordinator is only weakly held; if it has been collected, the click does nothing
        // and returns false.
        SpritesDes spritesDes = this.spritesDes.get();

        boolean clicActionFaite = false;

        if (null != spritesDes){

            if (estLeDeDuLancer){

                if (spritesDes.etatSpriteDeDuLancer == SpritesDes.EtatSpriteDeDuLancer.Normal){

                    // In the Normal state, the roll die reacts only while a modifiable die is
                    // shown on screen; otherwise the click is ignored.
                    if (spritesDes.deModifiablePresenteALEcran){

                        if (spritesDes.etatSpriteDeModifiables == SpritesDes.EtatSpriteDeModifiables.ResultatModifiableDesactive){
                            // Modification is disabled: the user gets a message, but neither the
                            // result nor the preselection changes.
                            StickyApp.afficherMessageParToastOnUIThread(moteurGraphique, moteurGraphique.getString(R.string.partie_en_cours_contrainte_plus_etoile_dispo), Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);
                        }
                        else{
                            // The modifier is applied before the coordinator is told to preselect,
                            // so it sees the modified result.
                            resultatDe.declencherModificateur();
                            spritesDes.preselectionnerDeModifibale();
                            clicActionFaite = true;
                        }

                    }
                }
                else if (spritesDes.etatSpriteDeDuLancer == SpritesDes.EtatSpriteDeDuLancer.ResultatAbandonne){

                    // After the result was abandoned, clicking restores the original value and
                    // cancels the preselection.
                    resultatDe.resetResultatOrigine();
                    spritesDes.annulerPreselectionDeModifibale();
                    clicActionFaite = true;
                }

            }
            else{
                // Other dice toggle: ResultatModifiable applies the modifier and preselects,
                // ResultatModifiablePreselectionne reverts and cancels, and
                // ResultatModifiableDesactive only shows a message.
                if (spritesDes.etatSpriteDeModifiables == SpritesDes.EtatSpriteDeModifiables.ResultatModifiable){
                    resultatDe.declencherModificateur();
                    spritesDes.preselectionnerDeModifibale();
                    clicActionFaite = true;
                }
                else if (spritesDes.etatSpriteDeModifiables == SpritesDes.EtatSpriteDeModifiables.ResultatModifiablePreselectionne){
                    resultatDe.resetResultatOrigine();
                    spritesDes.annulerPreselectionDeModifibale();
                    clicActionFaite = true;
                }
                else if (spritesDes.etatSpriteDeModifiables == SpritesDes.EtatSpriteDeModifiables.ResultatModifiableDesactive){

                    StickyApp.afficherMessageParToastOnUIThread(moteurGraphique, moteurGraphique.getString(R.string.partie_en_cours_contrainte_plus_etoile_dispo), Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);
                }

            }

        }

        // True only when the result and the preselection were changed.
        return clicActionFaite;
    }

    @Override
    public boolean clicPourModificationEstPossible(){

        SpritesDes spritesDes = this.spritesDes.get();

        boolean isClicPossible = false;

        if (null != spritesDes){

            if (estLeDeDuLancer){

                if (spritesDes.etatSpriteDeDuLancer == SpritesDes.EtatSpriteDeDuLancer.Normal){

                    if (spritesDes.deModifiablePresenteALEcran){

                        // Any modifiable state other than disabled allows the click, matching the
                        // branches in onClick that apply the modifier.
                        if (spritesDes.etatSpriteDeModifiables != SpritesDes.EtatSpriteDeModifiables.ResultatModifiableDesactive){
                            isClicPossible = true;
                        }

                    }
                }
                else if (spritesDes.etatSpriteDeDuLancer == SpritesDes.EtatSpriteDeDuLancer.ResultatAbandonne){

                    isClicPossible = true;
                }

            }
            else{
                if (spritesDes.etatSpriteDeModifiables == SpritesDes.EtatSpriteDeModifiables.ResultatModifiable
                        || spritesDes.etatSpriteDeModifiables == SpritesDes.EtatSpriteDeModifiables.ResultatModifiablePreselectionne){
                    isClicPossible = true;
                }

            }

        }

        return isClicPossible;
    }

}
