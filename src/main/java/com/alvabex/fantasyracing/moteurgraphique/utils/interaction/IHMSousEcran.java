/*
 * Base for sub-screen panels that slide vertically between the bottom of the screen and
 * ordonneeAffichageSpritesSousEcran, moving every sprite in listeSpritesSousEcran by the per-frame
 * step of a SlideAnimation. The demarrer methods start a slide and block user input through the
 * engine; animerSlideIn or animerSlideOut must then be called each frame while that slide runs,
 * and they also adjust the engine's under-board zone height and notify the registered listeners. A
 * slide requested while the opposite one runs is flagged and chained to start when the running one
 * ends, and only the last slide in a chain runs the subclass end hook and re-allows input.
 */
package com.alvabex.fantasyracing.moteurgraphique.utils.interaction;

import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.utils.InteractionCloudManager;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.alvabex.fantasyracing.moteurgraphique.utils.animations.SlideAnimation;
import com.alvabex.fantasyracing.moteurgraphique.utils.animations.interfaces.AnimationEnCoursListener;
import com.jalnoza.justweengine.info.UIdefaultData;

import java.util.ArrayList;
import java.util.List;

public abstract class IHMSousEcran extends Interacteur {

    /**
     * Nominal duration, converted through MoteurGraphique.calculerDureeAnimationBaseMs before both
     * animations are built.
     */
    public static final int DUREE_ANIMATION_SLIDE_INOUT_MS = 500;

    private SlideAnimation slideInAnimation;
    private SlideAnimation slideOutAnimation;

    /**
     * Set when a slide-out is requested during a slide-in; read in surSlideInTermine to start the
     * slide-out.
     */
    private boolean enchainerSlideInSlideOut;

    /**
     * Set when a slide-in is requested during a slide-out; read in surSlideOutTermine to start the
     * slide-in.
     */
    private boolean enchainerSlideOutSlideIn;

    protected ArrayList<AnimationEnCoursListener> listenersAnimation;

    protected List<SSprite> listeSpritesSousEcran;

    /**
     * Y ordinate of the shown panel; it is read only in init, so it must hold its final value
     * before this class's init runs.
     */
    protected int ordonneeAffichageSpritesSousEcran;

    protected boolean ihmEstVisible;

    @Override
    protected void init(MoteurGraphique moteurGraphique) {
        super.init(moteurGraphique);

        this.listenersAnimation = new ArrayList<>();

        this.listeSpritesSousEcran = new ArrayList<>();

        // The two animations use the same endpoints with start and end swapped:
        // screenHeightWithoutStatusBar and the display ordinate.
        this.slideInAnimation = new SlideAnimation(UIdefaultData.screenHeightWithoutStatusBar, this.ordonneeAffichageSpritesSousEcran, MoteurGraphique.calculerDureeAnimationBaseMs(DUREE_ANIMATION_SLIDE_INOUT_MS), moteurGraphique.getCurrentFrameRate());

        this.slideOutAnimation = new SlideAnimation(this.ordonneeAffichageSpritesSousEcran,UIdefaultData.screenHeightWithoutStatusBar, MoteurGraphique.calculerDureeAnimationBaseMs(DUREE_ANIMATION_SLIDE_INOUT_MS), moteurGraphique.getCurrentFrameRate());
    }


    public void enregistrerAnimationListener(AnimationEnCoursListener animationEnCoursListener)
    {
        listenersAnimation.add(animationEnCoursListener);
    }

    public void supprimerAnimationListener(AnimationEnCoursListener animationEnCoursListener)
    {
        int index = -1;
        for(int i = 0; i < listenersAnimation.size(); i++)
        {
            AnimationEnCoursListener a = listenersAnimation.get(i);

            // Matched by reference, not equals, so only the exact registered instance is removed.
            if(a == animationEnCoursListener)
            {
                index = i;
                break;
            }
        }

        listenersAnimation.remove(index);
    }




    /**********************************************************************************************/
    /** SLIDE IN                                                                                   */
    /**********************************************************************************************/
    public boolean isSlideInEnCours()
    {
        return slideInAnimation.animationEnCours();
    }

    public boolean isSlideOutEnCours()
    {
        return slideOutAnimation.animationEnCours();
    }


    //interdit d'effectuer des clic pendant la phase d'animation
    @Override
    protected boolean interactionAutorisee(InteractionCloudManager enLigneManager) {
        return !uneAnimationDeSlideEstEnCours() && super.interactionAutorisee(enLigneManager);
    }

    protected void demarrerAnimationSlideIn()
    {
        // While a slide-out is running, the slide-in is only flagged and is started later from
        // surSlideOutTermine.
        if(!slideOutAnimation.animationEnCours())
        {
            slideInAnimation.demarrerAnimation(moteurGraphique.getCurrentFrameRate());
            // Input stays blocked until the end handler of the last chained slide re-allows it.
            moteurGraphique.interdireActionUtilisateur();
        }
        else
            enchainerSlideOutSlideIn = true;
    }

    protected void demarrerAnimationSlideOut()
    {
        if(!slideInAnimation.animationEnCours())
        {
            // While a slide-in is running, the slide-out is only flagged and is started later from
            // surSlideInTermine.
            slideOutAnimation.demarrerAnimation(moteurGraphique.getCurrentFrameRate());
            moteurGraphique.interdireActionUtilisateur();
        }
        else
            enchainerSlideInSlideOut = true;
    }

    protected abstract void actionSurFinSlideIn();

    protected abstract void actionSurFinSlideOut();

    public boolean uneAnimationDeSlideEstEnCours()
    {
        return slideInAnimation.animationEnCours() || slideOutAnimation.animationEnCours();
    }

    public void animerSlideIn()
    {
        // This frame's step is added to every sprite's Y, and its negation is passed to the engine
        // as the change in zone height.
        int deplacement = slideInAnimation.animer();

        // Starts at the full screen height and keeps the smallest sprite Y after the move; it goes
        // to the engine with the height change.
        float hauteurZoneSPTOut = UIdefaultData.screenHeight;

        for(SSprite s : listeSpritesSousEcran)
        {
            float positionYCourante = s.getPosition().y;

            positionYCourante = positionYCourante + deplacement;

            s.setPositionY(positionYCourante);

            if(positionYCourante<hauteurZoneSPTOut)
                hauteurZoneSPTOut = positionYCourante;
        }

        moteurGraphique.incrementerHauteurZoneSousPlateauCourante_FZ1(-deplacement, hauteurZoneSPTOut);

        // ihmEstVisible is set before the end handler, so actionSurFinSlideIn already sees the
        // panel as visible.
        if(slideInAnimation.aniationTerminee())
        {
            ihmEstVisible = true;
            surSlideInTermine();
        }

        // Listeners get only the vertical step (x is always 0), after this frame's end handling.
        for(AnimationEnCoursListener letimerListener : listenersAnimation)
            letimerListener.surMouvementSprite(0, deplacement);
    }

    public void animerSlideOut()
    {
        int deplacement = slideOutAnimation.animer();

        // Unlike slide-in, the zone is reduced by the raw step before the sprites move, and no
        // minimum Y is computed.
        moteurGraphique.decrementerHauteurZoneSousPlateauCourante_FZ1(deplacement);

        for(SSprite s : listeSpritesSousEcran)
        {
            float positionYCourante = s.getPosition().y;

            positionYCourante = positionYCourante + deplacement;

            s.setPositionY(positionYCourante);
        }

        if(slideOutAnimation.aniationTerminee())
        {
            // ihmEstVisible is cleared before the end handler, so actionSurFinSlideOut already
            // sees the panel as hidden.
            ihmEstVisible = false;
            surSlideOutTermine();
        }

        for(AnimationEnCoursListener letimerListener : listenersAnimation)
            letimerListener.surMouvementSprite(0, deplacement);
    }

    public boolean isIhmEstVisible() {
        return ihmEstVisible;
    }

    private void surSlideInTermine()
    {
        // With no queued reverse slide, the subclass hook runs and input is re-allowed; otherwise
        // the queued slide-out starts at once and input stays blocked.
        if(!enchainerSlideInSlideOut)
        {
            actionSurFinSlideIn();
            moteurGraphique.autoriserActionUtilisateur();
        }
        else
        {
            demarrerAnimationSlideOut();
            enchainerSlideInSlideOut = false;
        }
    }

    private void surSlideOutTermine()
    {
        // Same chaining rule as surSlideInTermine, with the two slides swapped.
        if(!enchainerSlideOutSlideIn)
        {
            actionSurFinSlideOut();
            moteurGraphique.autoriserActionUtilisateur();
        }
        else
        {
            demarrerAnimationSlideIn();
            enchainerSlideOutSlideIn = false;
        }
    }

}
