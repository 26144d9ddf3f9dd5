package com.alvabex.fantasyracing.interfacesMoteurs.objectbox;

import android.content.Context;

import com.alvabex.fantasyracing.MyObjectBox;

import io.objectbox.BoxStore;

/**
 * Holds the app's single BoxStore. StickyApp gives it the app's context at start; the store is
 * opened in the app's files directory on the first get(), from the entities and screens.
 */
public class ObjectBox {

    private static Context contexte;
    private static BoxStore boxStore;

    public static void init(Context context) {
        contexte = context.getApplicationContext();
    }

    /**
     * The entity classes keep their Box in static fields, so the store is opened once per process.
     */
    public static synchronized BoxStore get() {
        if (boxStore == null) {
            boxStore = MyObjectBox.builder().androidContext(contexte).build();
        }
        return boxStore;
    }
}
