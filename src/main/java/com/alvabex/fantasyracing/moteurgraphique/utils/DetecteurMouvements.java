/*
 * Turns three-axis sensor readings into counted shake events for the listener set through
 * setOnShakeListener. onSensorChanged divides each axis by Earth gravity and takes the length of
 * that vector. When it is above 2, it reports a shake along with a running count. A reading within
 * 100 ms of the last counted shake is dropped. A gap of more than 3000 ms restarts the count at 1.
 */
package com.alvabex.fantasyracing.moteurgraphique.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class DetecteurMouvements implements SensorEventListener {
    private static final float SHAKE_THRESHOLD_GRAVITY = 2;
    private static final int SHAKE_SLOP_TIME_MS = 100;
    private static final int SHAKE_COUNT_RESET_TIME_MS = 3000;

    private OnShakeListener mListener;
    private long mShakeTimestamp;
    private int mShakeCount;

    public void setOnShakeListener(OnShakeListener listener)
    {
        this.mListener = listener;
    }

    public interface OnShakeListener
    {
        void onShake(int nombreSecousses);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // ignore
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // With no listener nothing is computed, so the timestamp and count stay as they were.
        if (mListener != null)
        {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            float gX = x / SensorManager.GRAVITY_EARTH;
            float gY = y / SensorManager.GRAVITY_EARTH;
            float gZ = z / SensorManager.GRAVITY_EARTH;

            // gForce combine l'acceleration sur les 3 axes.
            double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);

            // Example: values (0, 0, 19.6) give about 1.999, which fails the strict greater-than
            // test and is not a shake.
            if (gForce > SHAKE_THRESHOLD_GRAVITY)
            {
                final long now = System.currentTimeMillis();
                // ignore les secousses rapides et successives
                if (mShakeTimestamp + SHAKE_SLOP_TIME_MS > now)
                {
                    return;
                }

                // recommence le decompte des secousses si aucune secousse pendant trop longtemps
                if (mShakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now)
                {
                    mShakeCount = 0;
                }

                mShakeTimestamp = now;
                mShakeCount++;

                mListener.onShake(mShakeCount);
            }
        }
    }
}
