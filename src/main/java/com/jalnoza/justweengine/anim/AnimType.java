package com.jalnoza.justweengine.anim;

/**
 * What an animation changes on its sprite. A sprite runs at most one animation of each type.
 */
public enum AnimType {
    /** adjustAlive: the sprite dies when the animation says so. */
    ALIVE,
    /** adjustAlpha */
    ALPHA,
    /** adjustFrame */
    FRAME,
    /** adjustPosition, relative moves that do not aim at a fixed point. */
    INDEPENDANT_POSITION,
    /** adjustPosition */
    POSITION,
    /** adjustRotation, in radians */
    ROTATION,
    /** adjustScale */
    ZOOM
}
