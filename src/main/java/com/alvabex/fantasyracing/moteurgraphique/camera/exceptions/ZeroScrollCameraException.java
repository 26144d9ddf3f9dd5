package com.alvabex.fantasyracing.moteurgraphique.camera.exceptions;

/**
 * Thrown when a camera scroll is asked to spread a zero distance over its frames.
 */
public class ZeroScrollCameraException extends RuntimeException {

    public ZeroScrollCameraException() {
        super("Scroll camera de distance nulle");
    }
}
