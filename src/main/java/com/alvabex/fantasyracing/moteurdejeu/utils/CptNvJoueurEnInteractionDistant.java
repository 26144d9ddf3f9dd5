/*
 * ObjectBox entity that keeps, for one online game, a counter of the active-player changes
 * received from the server, along with the fields that tie it to that game. All instances share
 * one static Box, created lazily by the first constructor call or the first getBox call.
 * setAndPutCptDistant writes the whole entity through that Box, so the game fields must be set
 * before it is called.
 */
package com.alvabex.fantasyracing.moteurdejeu.utils;

import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;

import io.objectbox.Box;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * Counter of active-player changes received from the server for one online game, found by the
 * game's online id.
 */
@Entity
public class CptNvJoueurEnInteractionDistant {
    @Id
    long id;

    int cptDistant;
    long stickyPartieId;
    String stickyPartieObjectId;

    /**
     * Shared by every instance, and null until the first constructor call or getBox call creates
     * it.
     */
    private static Box<CptNvJoueurEnInteractionDistant> cptNvJoueurEnInteractionDistantBox;

    // Utilisé par ObjectBox.
    public CptNvJoueurEnInteractionDistant() {
        init();
    }

    private void init() {
        if (cptNvJoueurEnInteractionDistantBox == null) {
            creerBox();
        }
    }

    private static void creerBox() {
        cptNvJoueurEnInteractionDistantBox = ObjectBox.get().boxFor(CptNvJoueurEnInteractionDistant.class);
    }

    public static Box<CptNvJoueurEnInteractionDistant> getBox() {
        if (cptNvJoueurEnInteractionDistantBox == null) {
            creerBox();
        }
        return cptNvJoueurEnInteractionDistantBox;
    }

    public int getCptDistant() {
        return cptDistant;
    }

    /**
     * Stores the new value at once.
     */
    public void setAndPutCptDistant(int cptDistant) {
        this.cptDistant = cptDistant;
        // The whole object is put, so the game fields set earlier are saved with the counter. An
        // entity whose id is still 0 receives a new id from the store.
        getBox().put(this);
    }

    public void setStickyPartieId(long stickyPartieId) {
        this.stickyPartieId = stickyPartieId;
    }

    public void setStickyPartieObjectId(String stickyPartieObjectId) {
        this.stickyPartieObjectId = stickyPartieObjectId;
    }
}
