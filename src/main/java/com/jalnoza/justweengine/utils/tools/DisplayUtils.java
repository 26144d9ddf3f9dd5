package com.jalnoza.justweengine.utils.tools;

import android.content.Context;

public class DisplayUtils {

    /**
     * Converts pixels to scaled pixels (sp) with the display's scaled density.
     */
    public static float px2sp(Context context, float pxValue) {
        return pxValue / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
