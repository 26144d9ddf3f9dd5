package com.alvabex.fantasyracing.moteurgraphique.camera.interfaces;

import com.alvabex.fantasyracing.moteurgraphique.camera.CameraScroll;

/**
 * Told when an automatic camera move has ended, with its cause.
 */
public interface DeplacementCameraListener {

    void surDeplacementCameraTermine(CameraScroll.CauseDeplacementCamera causeDeplacementCamera);
}
