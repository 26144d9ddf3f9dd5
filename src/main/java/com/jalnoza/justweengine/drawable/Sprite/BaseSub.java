package com.jalnoza.justweengine.drawable.Sprite;

import android.graphics.RectF;

/**
 * Anything the engine keeps in its sprite group: it is animated and drawn on each frame while alive
 * (drawn only while displayed), tested for collisions while collidable, and moved to the recycle
 * group under its identifier once it is no longer alive.
 */
public abstract class BaseSub {

    private int identifier;

    private boolean alive = true;

    private boolean displayed = true;

    private boolean collidable = false;

    /**
     * The other party of the collision being reported.
     */
    private BaseSub offender;

    /**
     * Runs one step of the running animations.
     */
    public abstract void animate();

    /**
     * Draws onto the engine's current canvas.
     */
    public abstract void draw();

    /**
     * Box used for collisions, in screen pixels.
     */
    public abstract RectF getBounds();

    /**
     * Drawing order in the sprite group: negative draws this one first. All equal by default.
     */
    public int compare(BaseSub other) {
        return 0;
    }

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public boolean getAlive() {
        return alive;
    }

    public void setAlive(boolean alive) {
        this.alive = alive;
    }

    public boolean getDisplayed() {
        return displayed;
    }

    public void setDisplayed(boolean displayed) {
        this.displayed = displayed;
    }

    public boolean getCollidable() {
        return collidable;
    }

    public void setCollidable(boolean collidable) {
        this.collidable = collidable;
    }

    public BaseSub getOffender() {
        return offender;
    }

    public void setOffender(BaseSub offender) {
        this.offender = offender;
    }
}
