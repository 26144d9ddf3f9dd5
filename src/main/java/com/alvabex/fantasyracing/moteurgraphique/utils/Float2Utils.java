/*
 * Compares two Float2 values using exact float equality on x and y, true only when both match.
 */
package com.alvabex.fantasyracing.moteurgraphique.utils;

import android.renderscript.Float2;

public final class Float2Utils {

    public static boolean equals(Float2 f1, Float2 f2) {
        boolean resultat = true;

        if (f1.x != f2.x || f1.y != f2.y) {
            resultat = false;
        }

        return resultat;
    }
}
