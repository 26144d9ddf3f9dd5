package com.alvabex.fantasyracing.moteurgraphique.jeu;

import android.view.ScaleGestureDetector;

import com.alvabex.fantasyracing.StickyApp;

public class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    private static final String LOG_TAG = "ScaleGestureListener";

    /**
     * The previous span, used to compute the scaling factor
     */
    private float previousSpan;

    /**
     * The scaling factor at the beginning of the gesture
     */
    private float scaleOnBegin;

    /**
     * The MoteurGraphique attached to this listener
     */
    private final MoteurGraphique moteurGraphique;

    /**
     * Construct a listener attached to a MoteurGraphique
     * @param moteur The MoteurGraphique
     */
    public ScaleGestureListener(MoteurGraphique moteur) {
        moteurGraphique = moteur;
    }

    /**
     * Function called when a new gesture has been detected
     * @param detector Contain info related to the gesture (mainly the span)
     */
    private void onNewScaleGesture(ScaleGestureDetector detector) {
        float currentSpan = detector.getCurrentSpan();
        // previousSpan is fixed at gesture start, so the ratio is relative to the start, not the
        // last event. Spreading the fingers lowers the factor: start span 200, current span 400,
        // zoom 1.0 gives 200/400*1.0 = 0.5.
        float newFactor = previousSpan / currentSpan * scaleOnBegin;
        moteurGraphique.updateScale(newFactor);
        StickyApp.log(LOG_TAG, "Gesture - ", "-----", false);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {

        onNewScaleGesture(detector);
        return super.onScale(detector);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Captured once per gesture so every update scales from the zoom in effect when the
        // fingers went down.
        scaleOnBegin = moteurGraphique.getFacteurZoom();
        previousSpan = detector.getPreviousSpan();

        onNewScaleGesture(detector);
        return super.onScaleBegin(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        onNewScaleGesture(detector);
        // Cleared only after the final update has used them.
        scaleOnBegin = 0;
        previousSpan = 0;
        super.onScaleEnd(detector);
    }
}
