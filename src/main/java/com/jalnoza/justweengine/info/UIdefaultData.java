package com.jalnoza.justweengine.info;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * Figures of the screen, in pixels, read from the real display: by init for the game screen, by
 * computeNotchSize for the cutout at the top (a notch), if any.
 */
public final class UIdefaultData {

    public static int screenWidth;
    public static int screenHeight;
    /**
     * Height left to the game: the screen height, less the status bar when not in full screen.
     */
    public static int screenHeightWithoutStatusBar;
    public static int demiScreenWidth;
    public static int demiScreenHeight;
    public static float density;
    public static float scaledDensity;
    public static float screenWidthInInches;

    public static boolean screenHasNotch = false;
    public static int topCutoutPosX;
    public static int topCutoutPosY;
    public static int topCutoutWidth;
    public static int topCutoutHeight;

    /**
     * Whether the game surface starts below a padding the height of the top cutout.
     */
    private static boolean topScreenPadding = false;

    private UIdefaultData() {
    }

    public static void init(Activity activity, boolean fullscreen) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
        scaledDensity = metrics.scaledDensity;
        screenWidthInInches = metrics.widthPixels / metrics.xdpi;

        int statusBarHeight = 0;
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(resId);
        }
        screenHeightWithoutStatusBar = fullscreen ? screenHeight : screenHeight - statusBarHeight;
        demiScreenWidth = screenWidth / 2;
        demiScreenHeight = screenHeightWithoutStatusBar / 2;
    }

    /**
     * Reads the cutout at the top of the screen from the window insets; needs the window to be
     * attached. Without a cutout (or before Android 9) screenHasNotch stays false.
     */
    public static void computeNotchSize(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        screenHasNotch = false;
        if (cutout != null) {
            for (Rect rect : cutout.getBoundingRects()) {
                if (rect.top == 0) {
                    screenHasNotch = true;
                    topCutoutPosX = rect.left;
                    topCutoutPosY = rect.top;
                    topCutoutWidth = rect.width();
                    topCutoutHeight = rect.height();
                    break;
                }
            }
        }
    }

    /**
     * @param belowCutout whether the game surface is laid out below a padding the height of the top
     *                    cutout
     */
    public static void setTopScreenPadding(boolean belowCutout) {
        topScreenPadding = belowCutout;
    }

    /**
     * @return how far below the top of the screen the game surface starts: the status bar when
     * shown, plus the cutout padding when set
     */
    public static int getTopScreenPadding() {
        return (screenHeight - screenHeightWithoutStatusBar) + (topScreenPadding ? topCutoutHeight : 0);
    }
}
