/*
 * Drives a player sprite's frame animations by building a FrameAnimation from the character's
 * per-type details and installing it on the sprite, then listening for the end of chained types to
 * pick what plays next. Between actions the sprite loops StatiquePermanente, and once a random
 * deadline passes, the next loop end plays Statique before the loop resumes. Types without details
 * either fall back to another type or fire the sprite's completion callback at once.
 * currentAnimation, currentAnimationType and timeNextStaticAnim are shared by every entry point.
 */
package com.alvabex.fantasyracing.moteurgraphique.sprites;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersoAnimDetails;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersoAnimDetails.AnimType;
import com.jalnoza.justweengine.anim.FrameAnimation;
import com.jalnoza.justweengine.anim.FrameAnimationListener;

import java.util.Objects;
import java.util.Random;

public class SpriteJoueurAnimationManager implements FrameAnimationListener
{
    private final SpriteJoueur spriteJoueur;
    private final Joueur joueur;
    private final PersoAnimDetails animDetails;

    private FrameAnimation currentAnimation;
    private AnimType currentAnimationType;

    /**
     * A value of 0 means no idle deadline is pending. Otherwise it holds the wall-clock
     * millisecond time after which a finished StatiquePermanente loop switches to Statique.
     */
    private long timeNextStaticAnim = 0;
    /**
     * Set to true when the deadline was drawn while only the base frame is shown, a state in which
     * no animation end will reach onAnimationEnded to check it.
     */
    private boolean staticAnimLaunchFromUpdate = false;

    /**
     * The player and its animation details are read once here; a different details object set on
     * the player later is not seen by this manager.
     */
    public SpriteJoueurAnimationManager(SpriteJoueur spriteJoueur)
    {
        this.spriteJoueur = spriteJoueur;
        this.joueur = spriteJoueur.joueur;
        this.animDetails = joueur.getAnimDetails();
    }

    public boolean isStaticAnimLaunchFromUpdate() {
        return staticAnimLaunchFromUpdate;
    }

    public long getTimeNextStaticAnim() {
        return timeNextStaticAnim;
    }

    /**
     * Acts only if the running type matches. Because the private stop nulls the current type, the
     * restart into the idle loop resets and redraws the idle deadline.
     */
    public void stopAnimation(AnimType animType)
    {
        if(currentAnimation != null && animType.equals(currentAnimationType))
        {
            stopAnimation();
            startAnimation(AnimType.StatiquePermanente);
        }
    }

    private void stopAnimation()
    {
        spriteJoueur.clearAllAnimation();
        currentAnimation = null;
        currentAnimationType = null;
    }

    /**
     * demarre une animation.
     * Ne stop pas l'animation en cours si ce n'est pas souhaité.
     * @param animationType type de l'animation à démarrer
     */
    public void startAnimation(AnimType animationType)
    {
        // When details are missing, Statique falls back to the idle loop and FinSautStandard to
        // FinSautRewind. Jump and teleport types call the sprite's completion callback
        // immediately, so sequences waiting on them still advance.
        if(animDetails.isAnimDetailsExist(animationType))
        {
            // A request is silently dropped while a running animation with higher priority still
            // plays; a request of equal priority replaces it.
            if(currentAnimation == null || !currentAnimation.animating || currentAnimationType.getPriorite() <= animationType.getPriorite()) // vérification de priorité
            {
                // The deadline is kept only when the current type is StatiquePermanente, so it
                // survives each loop restart; any other transition clears it so a fresh delay is
                // drawn.
                if (currentAnimationType == null || !currentAnimationType.equals(AnimType.StatiquePermanente))
                    timeNextStaticAnim = 0;

                spriteJoueur.clearAllAnimation();

                currentAnimationType = animationType;

                currentAnimation = new FrameAnimation(
                        Objects.requireNonNull(animDetails.getAnimDetails(animationType)).getIndexPremFrame(),
                        Objects.requireNonNull(animDetails.getAnimDetails(animationType)).getIndexDernFrame(),
                        animationType.getDirection(),
                        Objects.requireNonNull(animDetails.getAnimDetails(animationType)).getFrameDelay(),
                        animationType.isLoop(),
                        Objects.requireNonNull(animDetails.getAnimDetails(animationType)).isRewind());
                currentAnimation.setUpdateFirstFrameAtStart(true);

                // Only StatiquePermanente and the types listed in the branch below register this
                // manager as listener; all other types end without chaining.
                if (animationType.equals(AnimType.StatiquePermanente))
                {
                    currentAnimation.addListener(this);
                    // For example, if nextInt(5000) returns 1200, the deadline is set 4200 ms from
                    // now; the full range is 3000 to 7999 ms.
                    if (timeNextStaticAnim == 0)
                    {
                        Random rand = new Random();
                        int randomInfBound = rand.nextInt(5000);
                        int randomDist = 3000;
                        timeNextStaticAnim = System.currentTimeMillis() + randomInfBound + randomDist;
                        staticAnimLaunchFromUpdate = false;
                    }
                }
                else if (animationType.equals(AnimType.Statique) || animationType.equals(AnimType.Saut) || animationType.equals((AnimType.FinSautRewind)) || animationType.equals((AnimType.TP)) || animationType.equals((AnimType.FinTP))
                        || animationType.equals(AnimType.FinSautStandard))
                    currentAnimation.addListener(this);

                spriteJoueur.addAnimation(currentAnimation);
            }
        }
        else if(animationType.equals(AnimType.Statique))
            startAnimation(AnimType.StatiquePermanente);
        else if(animationType.equals(AnimType.StatiquePermanente))
        {
            // Without details for the idle loop, the sprite is frozen on its base frame, and a
            // deadline is drawn only if a Statique animation exists.
            spriteJoueur.setFrame(joueur.getAnimDetails().getBaseFrameIndex());

            if (joueur.getAnimDetails().isAnimDetailsExist(AnimType.Statique))
            {
                Random rand = new Random();
                int randomInfBound = rand.nextInt(5000);
                int randomDist = 3000;
                timeNextStaticAnim = System.currentTimeMillis() + randomInfBound + randomDist;
                staticAnimLaunchFromUpdate = true;
            }
        }
        else if(animationType.equals((AnimType.Saut)))
            spriteJoueur.surAnimationSautTerminee();
        else if(animationType.equals((AnimType.FinSautStandard)))
            startAnimation(AnimType.FinSautRewind);
        else if(animationType.equals((AnimType.FinSautRewind)))
            spriteJoueur.surAnimationFinSautTerminee();
        else if(animationType.equals((AnimType.TP)))
            spriteJoueur.surAnimationTPTerminee();
        else if(animationType.equals((AnimType.FinTP)))
            spriteJoueur.surAnimationFinTPTerminee();
    }

    @Override
    public void onAnimationEnded(int i)
    {
        currentAnimation.addListener(null);

        // A finished idle loop plays Statique if the deadline has passed; otherwise it restarts
        // itself with the deadline intact.
        if (currentAnimationType.equals(AnimType.StatiquePermanente))
        {
            if (System.currentTimeMillis() >= timeNextStaticAnim)
                startAnimation(AnimType.Statique);
            else
                startAnimation(AnimType.StatiquePermanente);
        }
        else if (currentAnimationType.equals(AnimType.Statique))
            startAnimation(AnimType.StatiquePermanente);
        else if (currentAnimationType.equals(AnimType.Saut))
        {
            // Statique is installed before the sprite callback runs, so the callback can replace
            // it with an animation of equal or higher priority.
            startAnimation(AnimType.Statique);
            spriteJoueur.surAnimationSautTerminee();
        }
        else if (currentAnimationType.equals(AnimType.FinSautRewind)|| currentAnimationType.equals(AnimType.FinSautStandard))
        {
            startAnimation(AnimType.Statique);
            spriteJoueur.surAnimationFinSautTerminee();
        }
        else if (currentAnimationType.equals(AnimType.TP))
        {
            startAnimation(AnimType.Statique);
            spriteJoueur.surAnimationTPTerminee();
        }
        else if (currentAnimationType.equals(AnimType.FinTP))
        {
            startAnimation(AnimType.Statique);
            spriteJoueur.surAnimationFinTPTerminee();
        }
    }
}
