package com.jalnoza.justweengine.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * A bitmap read from the app's assets.
 */
public class GameTexture {

    private static final String LOG_TAG = "GameTexture";

    private final Context context;
    private Bitmap bitmap;

    public GameTexture(Context context) {
        this.context = context;
    }

    /**
     * @param path path under assets/, e.g. "images/de.png"
     * @return whether the image was read; on failure the texture has no bitmap
     */
    public boolean loadFromAsset(String path) {
        try (InputStream in = context.getAssets().open(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e(LOG_TAG, "Unreadable asset: " + path, e);
            bitmap = null;
        }
        return bitmap != null;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
