package com.jalnoza.justweengine.anim;

import com.jalnoza.justweengine.engine.GameTimer;

import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Advances a frame index from firstFrame toward lastFrame by direction after each interval.
 * Options are a one-time start delay, looping, ping-pong rewind and random pauses at the ends.
 */
public class FrameAnimation extends BaseAnim {

    /**
     * Id passed to listeners when setAnimId was never called.
     */
    public static final int NO_ID = Integer.MAX_VALUE;
    /**
     * Phase cycle: without rewind it is Go, Sleep, Go. With rewind it is Go, SleepBeforeRewind,
     * Back, Sleep, Go. Only the two sleep phases allow a pause.
     */
    private enum ANIM_DIRECTION{
        Go(false),
        Back(false),
        SleepBeforeRewind(true),
        Sleep(true);

        ANIM_DIRECTION(boolean sleepTime){
            this.sleepTime = sleepTime;
        }

        boolean sleepTime = false;

        static ANIM_DIRECTION nextStep(ANIM_DIRECTION currentStep, boolean rewind){
            switch (currentStep){
                case Go:
                    return rewind? SleepBeforeRewind : Sleep;
                case SleepBeforeRewind:
                    return Back;
                case Back:
                    return Sleep;
                default:
                    return Go;
            }
        }
    }

    private int delay; //Delay in millisecond before anim start
    private GameTimer delayTimer; // Timer du délai de départ

    private ANIM_DIRECTION animDirection;

    private int firstFrame;

    private boolean returnToFirstFrame = false; // Return to the first frame instead of the last one at the end

    private boolean updateFirstFrameAtStart = false; // if true, the first frame will be shown at the very first step

    private boolean firstStart = true; // Permet de savoir si c'est le 1er démarrage de l'animation

    private int lastFrame;
    /**
     * Signed frame step, flipped at each end when rewinding. Its sign must match lastFrame -
     * firstFrame, or the end checks in adjustFrame never trigger.
     */
    private int direction;

    private int loopIntervalMin = -1; // -1 means no pause; minimum holdup in milliseconds when last frame or first frame(if rewind is true) is reached
    private int loopIntervalMax = -1; // -1 means no pause
    private int currentLoopInterval = -1; // -1 means no pause

    private CopyOnWriteArrayList<FrameAnimationListener> listeners = new CopyOnWriteArrayList<>();

    private int animId = NO_ID;

    private int interval;
    private boolean loop;
    private boolean rewind;
    private GameTimer timer;
    private GameTimer sleepTimer;

    public FrameAnimation(int fromFrame, int toFrame, int direction) {

        this.animDirection = ANIM_DIRECTION.Go;
        this.firstFrame = fromFrame;
        this.lastFrame = toFrame;
        this.direction = direction;
        this.animType = AnimType.FRAME;
        this.animating = true;
        this.interval = 0;
        this.loop = false;
        this.rewind = false;
        this.timer = new GameTimer();
        this.sleepTimer = null;
    }

    public FrameAnimation(int fromFrame, int toFrame, int direction, int interval) {

        this.animDirection = ANIM_DIRECTION.Go;
        this.firstFrame = fromFrame;
        this.lastFrame = toFrame;
        this.direction = direction;
        this.animType = AnimType.FRAME;
        this.animating = true;
        this.interval = interval;
        this.loop = false;
        this.rewind = false;
        this.timer = new GameTimer();
        this.sleepTimer = null;
    }

    public FrameAnimation(int fromFrame, int toFrame, int direction, int interval, boolean loop) {

        this.animDirection = ANIM_DIRECTION.Go;
        this.firstFrame = fromFrame;
        this.lastFrame = toFrame;
        this.direction = direction;
        this.animType = AnimType.FRAME;
        this.animating = true;
        this.interval = interval;
        this.loop = loop;
        this.rewind = false;
        this.timer = new GameTimer();
        this.sleepTimer = null;
    }

    public FrameAnimation(int fromFrame, int toFrame, int direction, int interval, boolean loop, boolean rewind) {

        this.animDirection = ANIM_DIRECTION.Go;
        this.firstFrame = fromFrame;
        this.lastFrame = toFrame;
        this.direction = direction;
        this.animType = AnimType.FRAME;
        this.animating = true;
        this.interval = interval;
        this.loop = loop;
        this.rewind = rewind;
        this.timer = new GameTimer();
        this.sleepTimer = null;
    }

    public void setAnimId(int pAnimId){
        this.animId = pAnimId;
    }

    public void setDelay(int delay){
        this.delay = delay;
        this.delayTimer = new GameTimer();
    }

    public void setReturnToFirstFrame(boolean pReturnToFirstFrame){
        this.returnToFirstFrame = pReturnToFirstFrame;
    }

    public void setUpdateFirstFrameAtStart(boolean pUpdateFirstFrameAtStart){
        this.updateFirstFrameAtStart = pUpdateFirstFrameAtStart;
    }

    /**
     * Duplicates are ignored. On the end of a non-looping run, each listener is notified once and
     * then all listeners are removed.
     */
    public void addListener(FrameAnimationListener pListener){
        if(!this.listeners.contains(pListener)){
            this.listeners.add(pListener);
        }
    }

    public void removeListener(FrameAnimationListener pListener){
        this.listeners.remove(pListener);
    }

    /**
     * Looping animation
     * @param pLoop loop or not
     */
    public void setLoop(boolean pLoop){
        this.loop = pLoop;
    }

    /**
     * Pause when last frame or first frame (if rewind is true) is reached.
     * @param pIntervalMin holdup Interval in milliseconds, min value
     */
    public void setSleepInterval(int pIntervalMin){
        this.loopIntervalMin = pIntervalMin;
    }

    /**
     * Pause when last frame or first frame(if rewind is true) is reached.
     * The value will be chose randomly in the interval range [pIntervalMin...pIntervalMax].
     * @param pIntervalMin min holdup Interval in milliseconds
     * @param pIntervalMax max holdup Interval in milliseconds
     */
    public void setSleepInterval(int pIntervalMin, int pIntervalMax){
        // The max is inclusive and must not be lower than the min, because nextInt throws for a
        // bound of zero or less.
        this.loopIntervalMin = pIntervalMin;
        this.loopIntervalMax = pIntervalMax;
    }

    /**
     * Cette methode permet d'interrompre l'animation du sprite
     * afin de créer une pause.
     */
    public void startSleeping(){
        // Takes effect only if a sleep interval was set. The pause then starts on the next
        // interval tick, and the cycle resumes at Go afterwards.
        this.animDirection = ANIM_DIRECTION.Sleep;
    }

    /**
     * Une simple methode qui retourne true si c'est le temps d'une pause
     */
    private boolean needSleep(){
        if(this.animDirection.sleepTime){
            if(this.loopIntervalMin != -1) {
                //Sleep
                if (this.loopIntervalMax != -1) {
                    Random rand = new Random();
                    // A new duration is drawn for each pause. E.g. min 500 and max 1500 gives
                    // nextInt(1001) + 500, which is 500 to 1500 ms.
                    this.currentLoopInterval = rand.nextInt((this.loopIntervalMax - this.loopIntervalMin) + 1) + this.loopIntervalMin;
                } else {
                    this.currentLoopInterval = this.loopIntervalMin;
                }

                this.sleepTimer = new GameTimer();
                return true;
            }
        }

        return false;
    }

    @Override
    public int adjustFrame(int pFrame) {

        //On commence par vérifier si c'est l'heure de la pause, puis le délai de départ
        if(this.sleepTimer != null && !this.sleepTimer.stopWatch(this.currentLoopInterval)) return pFrame;

        if(this.delayTimer != null && !this.delayTimer.stopWatch(this.delay)) return pFrame;

        // A sleep timer still set here means the pause has just ended. Clearing it stops the pause
        // from being applied again.
        if(this.sleepTimer != null){
            this.sleepTimer = null;
            this.currentLoopInterval = 0;

            // La pause est maintenant terminée, on passe à l'état suivant
            this.animDirection = ANIM_DIRECTION.nextStep(this.animDirection, this.rewind);
        }

        // The start delay applies only once.
        if(this.delayTimer != null){
            this.delayTimer = null;
        }

        if(timer.stopWatch(interval)) {

            //On vérifie s'il y a une pause d'activer dans l'interval du sprite
            if(needSleep()){
                // The tick that starts a pause leaves the frame where it is.
                return pFrame;
            }

            // On vérifie une seule fois s'il faut mettre l'image par défaut comme 1er image de l'animation
            if(this.firstStart){
                this.firstStart = false;

                if(this.updateFirstFrameAtStart){
                    // Backs off by one step so that the increment below lands exactly on
                    // firstFrame. E.g. firstFrame 3 with direction 1 gives 2, then 3.
                    pFrame = this.firstFrame - this.direction;
                }
            }

            pFrame += this.direction;

            // Crossing firstFrame happens when moving back toward it. E.g. frames 0..5 with
            // direction -1: 0 - 1 = -1 enters this branch.
            if((pFrame < this.firstFrame && this.firstFrame < this.lastFrame && this.direction < 0)
                    || (pFrame > this.firstFrame && this.firstFrame > this.lastFrame && this.direction > 0)){
                // L'animation a dépassé la première frame en revenant en arrière
                if(!this.loop) {
                    pFrame = this.firstFrame;
                    this.animating = false;

                    //Notify listeners
                    for(FrameAnimationListener listener : this.listeners){
                        listener.onAnimationEnded(this.animId);
                    }

                    // Listeners are never notified while looping, because only a non-looping run
                    // ends.
                    this.listeners.clear();
                }
                else{
                    //Loop and rewind
                    this.animDirection = ANIM_DIRECTION.nextStep(this.animDirection, this.rewind);

                    if(!this.rewind) {
                        pFrame = this.lastFrame;
                    }
                    else{
                        // Reverses and steps once from the overshoot. E.g. frames 0..5 at -1 gives
                        // direction 1 and frame 0 again, so the end frame holds for two intervals.
                        this.direction *= -1;
                        pFrame += this.direction;
                    }
                }
            }
            else if((pFrame > this.lastFrame && this.lastFrame > this.firstFrame && this.direction > 0)
                    || (pFrame < this.lastFrame && this.lastFrame < this.firstFrame && this.direction < 0)){
                // L'animation a dépassé la dernière frame
                if(!this.loop) {
                    pFrame = (returnToFirstFrame ? this.firstFrame : this.lastFrame); // TOUJOURS METTRE à la dernière frame ou le frame choisi à la fin.
                    this.animating = false;

                    //Notify listeners
                    for(FrameAnimationListener listener : this.listeners){
                        listener.onAnimationEnded(this.animId);
                    }
                    this.listeners.clear();
                }
                else {
                    //Loop and rewind
                    this.animDirection = ANIM_DIRECTION.nextStep(this.animDirection, this.rewind);

                    if(!this.rewind) {
                        // Without rewind the frame wraps straight back. E.g. frames 0..5: 6
                        // becomes 0.
                        pFrame = this.firstFrame;
                    }
                    else{
                        // E.g. frames 0..5 reaching 6 gives direction -1 and frame 5 again.
                        this.direction *= -1;
                        pFrame += this.direction;
                    }
                }
            }
        }

        return pFrame;
    }
}
