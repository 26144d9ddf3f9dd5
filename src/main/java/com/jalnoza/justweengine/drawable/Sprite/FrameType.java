package com.jalnoza.justweengine.drawable.Sprite;

/**
 * How a sprite picks the part of its texture it shows.
 */
public enum FrameType {
    /** Frames are the rects added with addRectFrame / addRectFrameList; setFrame picks one. */
    COMMON,
    /** One image: the whole texture, unless rects were added. */
    SIMPLE,
    /**
     * A sheet of a known number of frames of the sprite's frame size, laid out row by row; the
     * sprite shows the one setFrame picks.
     */
    FIXED
}
