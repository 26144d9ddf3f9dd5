package com.alvabex.fantasyracing.moteurgraphique.utils;

import com.jalnoza.justweengine.anim.AnimType;
import com.jalnoza.justweengine.anim.BaseAnim;

import java.util.Calendar;

/**
 * Animation d'alpha (transparence) en boucle sans fin
 */
public class NeverEndingAlphaAnimation extends BaseAnim {

    private final int maxAlpha;

    private final int minAlpha;

    private int changeAlpha;

    /**
     * Wall-clock start of the current end pause, in ms. It only means something while inDelay is
     * true.
     */
    long startDelayTime;

    //pause de x millisecondes fixe à chaque bout
    int delay = 0;

    /**
     * While true, adjustAlpha leaves alpha unchanged and only watches the clock.
     */
    boolean inDelay = false;

    /**
     * Constructeur par défaut : animation de 0 à 255 à chaque cycle
     * @param changeAlpha niveau de d'alpha par boucle à chaque cycle
     */
    public NeverEndingAlphaAnimation(int changeAlpha) {
        this(255, 0, changeAlpha);
    }

    /**
     * Constructeur plus paramétré avec indication du niveau d'alpha de d'arrivée et de départ à chaque cycle
     * @param maxAlpha niveau d'alpha d'arrivée à chaque cycle
     * @param minAlpha niveau d'alpha de départ à chaque cycle
     * @param changeAlpha vitesse de changement de l'alpha à chaque cycle
     */
    public NeverEndingAlphaAnimation(int maxAlpha, int minAlpha, int changeAlpha) {
        super();
        this.maxAlpha = maxAlpha;

        this.minAlpha = minAlpha;
        this.changeAlpha = changeAlpha;

        animType = AnimType.ALPHA;
        // Runs at once. The sign of changeAlpha sets the first direction: negative fades towards
        // minAlpha.
        animating = true;
    }

    /**
     * @param delay pause de x millisecondes fixe à chaque bout
     */
    public void setDelay(int delay) {
        this.delay = delay;
    }

    @Override
    public int adjustAlpha(int alpha) {


        // Each call moves alpha by changeAlpha and clamps it to [minAlpha, maxAlpha]. Example with
        // min 0 and step -5: 5 gives 0, the next call gives -5, which is clamped to 0 and reverses
        // the step to +5.
        if (!inDelay) {

            alpha += changeAlpha;


            if (alpha < minAlpha) {
                //nouveau cycle : alpha de 0 à 255 par défaut

                if(delay == 0){
                    //sans pause en fin de cycle
                    changeAlpha = -1 * changeAlpha;//alpha increasing
                }else{
                    //lance une pause en fin de cycle
                    startDelayTime = Calendar.getInstance().getTimeInMillis();
                    inDelay = true;
                }

                alpha = minAlpha;
            }

            if (alpha > maxAlpha) {
                //nouveau cycle : alpha de 255 à 0 par défaut

                if(delay == 0){
                    //sans pause
                    changeAlpha = -1 * changeAlpha;//alpha decreasing
                }else{
                    //lance une pause en fin de cycle
                    startDelayTime = Calendar.getInstance().getTimeInMillis();
                    inDelay = true;
                }

                alpha = maxAlpha;
            }

        }//en pause
        else{

            Calendar currentTime = Calendar.getInstance();

            long currentTimeMs = currentTime.getTimeInMillis();

            // The direction only reverses once the pause is over, so alpha stays on the bound
            // until then.
            if(currentTimeMs - startDelayTime >= delay){
                //fin de pause

                changeAlpha = -1 * changeAlpha;

                inDelay = false;

                startDelayTime = 0;
            }
        }

        return alpha;
    }

    /**
     * Permet de modifier la vitesse d'animation à chaud avec un setter
     * @param changeAlpha la nouvelle vitesse en +/-
     */
    public void setChangeAlpha(int changeAlpha) {
        // The sign is the direction, so a positive value while fading down turns it into a fade up
        // at once.
        this.changeAlpha = changeAlpha;
    }
}
