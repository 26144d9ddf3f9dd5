/*
 * Smooths scroll speed while dragging and replays it as a decaying glide afterwards. During a
 * drag, stockerEnergieCinetique keeps a running average of each scroll step. startMvtCinematique
 * turns that average, scaled by the zoom factor, into a speed and a frame budget. Each later
 * frame, jouerMvtCinetique decays the speed, and stopMvtCinematique resets everything.
 */
package com.alvabex.fantasyracing.moteurgraphique.camera;

import android.util.Log;

public final class CinetiqueScroll {
    int nbStockageEnergie = 0;
    private float lastXScroll = 0;
    private float lastYScroll = 0;
    private int nbFrameKinetics;
    private boolean mvtCinetiqueEnCours = false;
    private float facteurZoom = 1f;
    private static final int FACTEUR_MULTIPLICATEUR_NB_FRAME = 2;

    public void startMvtCinematique() {
        // Speed is divided by the zoom factor, cut to 75% and rounded. For example, 8 at zoom 2
        // gives 3, and the frame budget becomes max(|x|, |y|) * 2 = 6.
        this.lastXScroll = (Math.round(this.lastXScroll / this.facteurZoom * 0.75f));
        this.lastYScroll = (Math.round(this.lastYScroll / this.facteurZoom * 0.75f));
        this.nbFrameKinetics = (int) Math.abs(lastXScroll * FACTEUR_MULTIPLICATEUR_NB_FRAME);
        this.nbFrameKinetics = (int) Math.max(this.nbFrameKinetics, Math.abs(lastYScroll * FACTEUR_MULTIPLICATEUR_NB_FRAME));
        Log.d("startkinetics", "Start kinetics avec : " + this.lastXScroll + ", " + this.lastYScroll + ". Nb frames : " + this.nbFrameKinetics);
        this.mvtCinetiqueEnCours = true;
    }

    public void stopMvtCinematique() {
        lastXScroll = 0;
        lastYScroll = 0;
        nbStockageEnergie = 0;
        nbFrameKinetics = 0;
        mvtCinetiqueEnCours = false;
    }

    public void jouerMvtCinetique() {
        // Speed drops by one only on even counts. With 3 and 6 frames, it falls at counts 6, 4 and
        // 2, reaching 0.
        if (nbFrameKinetics % FACTEUR_MULTIPLICATEUR_NB_FRAME == 0) {
            if (lastXScroll > 0) {
                --lastXScroll;
            } else if (lastXScroll < 0) {
                ++lastXScroll;
            }

            if (lastYScroll > 0) {
                --lastYScroll;
            } else if (lastYScroll < 0) {
                ++lastYScroll;
            }
        }
        --nbFrameKinetics;
        // Stopping once both speeds reach zero also ends a glide whose budget started at 0 and
        // went negative.
        if (nbFrameKinetics == 0 || (lastXScroll == 0 && lastYScroll == 0)) {
            stopMvtCinematique();
        }
    }

    /**
     * Stockage de l'énergie cinétique en définissant une valeur tempérée
     * Pour avoir cette vitesse pondérée, on pondère l'ancienne vitesse acquise par le nombre de stockages puis on l'additionne à la vitesse actuelle
     * Et on refait la moyenne tout ensemble
     */

    public void stockerEnergieCinetique(float nextXScroll, float nextYScroll) {
        nbStockageEnergie++;
        // After n calls this is the mean of all n values, counting from the last reset. For
        // example, 10 then 4 gives (10 * 1 + 4) / 2 = 7.
        lastXScroll = ((lastXScroll * (nbStockageEnergie - 1) + nextXScroll) / nbStockageEnergie);
        lastYScroll = ((lastYScroll * (nbStockageEnergie - 1) + nextYScroll) / nbStockageEnergie);
    }

    public float getLastXScroll() {
        return lastXScroll;
    }

    public float getLastYScroll() {
        return lastYScroll;
    }

    public boolean isMvtCinetiqueEnCours() {
        return mvtCinetiqueEnCours;
    }

    public void setFacteurZoom(float facteurZoom) {
        this.facteurZoom = facteurZoom;
    }
}
