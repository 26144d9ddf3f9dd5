/*
 * Records the end-of-game publication for one StickyPartie. It holds a published flag and two
 * String-to-Integer maps of details. A single static Box, created on first need from
 * ObjectBox.get(), serves every instance. setAndPutFinDePartiePubliee is the only method here that
 * writes to the store.
 */
package com.alvabex.fantasyracing.moteurdejeu.utils;

import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.relation.ToOne;

import java.util.HashMap;
import java.util.Map;

@Entity
public class PublicationFinDePartie {
    @Id
    long id;

    /**
     * The relation descriptor comes from PublicationFinDePartie_, and the target's id is mirrored
     * in stickyPartieId.
     */
    public ToOne<StickyPartie> stickyPartie = new ToOne<>(this, PublicationFinDePartie_.stickyPartie);
    long stickyPartieId;

    boolean finDePartiePubliee;

    Map<String, Integer> detailsPointsClassement;
    Map<String, Integer> detailsPOsGagnees;

    /**
     * Set by PublicationFinDePartieCursor.attachEntity after a put.
     */
    transient BoxStore __boxStore;

    // Box.
    private static Box<PublicationFinDePartie> publicationFinDePartieBox;

    // Utilisé par ObjectBox.
    public PublicationFinDePartie() {
        // The maps stay null with this constructor until they are loaded or set, so their getters
        // can return null.
        init();
        this.finDePartiePubliee = false;
    }

    /**
     * partie must not be null, because its getId is called. Each map is copied into a fresh
     * HashMap, and a null argument yields an empty map. The constructor does not store the object.
     */
    public PublicationFinDePartie(StickyPartie partie, boolean fpp, Map<String, Integer> detailsPointsClassement, Map<String, Integer> detailsPOsGagnees) {
        init();
        this.stickyPartie.setTarget(partie);
        this.stickyPartieId = partie.getId();
        this.finDePartiePubliee = fpp;
        this.detailsPointsClassement = new HashMap<>();
        if (detailsPointsClassement != null) {
            this.detailsPointsClassement.putAll(detailsPointsClassement);
        }
        this.detailsPOsGagnees = new HashMap<>();
        if (detailsPOsGagnees != null) {
            this.detailsPOsGagnees.putAll(detailsPOsGagnees);
        }
    }

    private void init() {
        if (publicationFinDePartieBox == null) {
            creerBox();
        }
    }

    private static void creerBox() {
        publicationFinDePartieBox = ObjectBox.get().boxFor(PublicationFinDePartie.class);
    }

    public static Box<PublicationFinDePartie> getBox() {
        if (publicationFinDePartieBox == null) {
            creerBox();
        }
        return publicationFinDePartieBox;
    }

    /* Getters et setters */
    public boolean isFinDePartiePubliee()   { return finDePartiePubliee; }

    /**
     * Marks the record published, merges the maps, then puts it. putAll overwrites equal keys:
     * {"a":3} merged with {"a":5,"b":1} gives {"a":5,"b":1}. A null argument leaves that stored
     * map unchanged.
     */
    public void setAndPutFinDePartiePubliee(Map<String, Integer> detailsPointsClassement, Map<String, Integer> detailsPOsGagnees) {
        finDePartiePubliee = true;
        if (detailsPointsClassement != null) {
            if (this.detailsPointsClassement == null) {
                this.detailsPointsClassement = new HashMap<>();
            }
            this.detailsPointsClassement.putAll(detailsPointsClassement);
        }
        if (detailsPOsGagnees != null) {
            if (this.detailsPOsGagnees == null) {
                this.detailsPOsGagnees = new HashMap<>();
            }
            this.detailsPOsGagnees.putAll(detailsPOsGagnees);
        }
        getBox().put(this);
    }

    /**
     * Returns the held map itself, not a copy.
     */
    public Map<String, Integer> getDetailsPointsClassement() {
        return detailsPointsClassement;
    }

    public Map<String, Integer> getDetailsPOsGagnees() {
        return detailsPOsGagnees;
    }
}
