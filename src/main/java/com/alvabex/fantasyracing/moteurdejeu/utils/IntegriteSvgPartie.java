/*
 * ObjectBox entity that records whether a game's last save went through completely, linked to the
 * game through a ToOne relation to StickyPartie. All instances share one lazily created static
 * Box. setSvgEstIntegre only changes the field in memory, so persisting it takes a put through
 * getBox().
 */
package com.alvabex.fantasyracing.moteurdejeu.utils;

import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.relation.ToOne;

/**
 * Whether a game's last save went through completely.
 */
@Entity
public class IntegriteSvgPartie {
    @Id
    long id;

    boolean svgEstIntegre;

    /**
     * The relation is created with each object, so it is never null; the linked game is read or
     * set through it.
     */
    ToOne<StickyPartie> stickyPartie = new ToOne<>(this, IntegriteSvgPartie_.stickyPartie);

    /**
     * Set by the cursor after each put; transient, so it is not persisted.
     */
    transient BoxStore __boxStore;

    /**
     * Shared by every instance, and created by the first constructor call or getBox call.
     */
    private static Box<IntegriteSvgPartie> integriteSvgPartieBox;

    // Utilisé par ObjectBox.
    public IntegriteSvgPartie() {
        init();
    }

    private void init() {
        if (integriteSvgPartieBox == null) {
            creerBox();
        }
    }

    private static void creerBox() {
        integriteSvgPartieBox = ObjectBox.get().boxFor(IntegriteSvgPartie.class);
    }

    public static Box<IntegriteSvgPartie> getBox() {
        if (integriteSvgPartieBox == null) {
            creerBox();
        }
        return integriteSvgPartieBox;
    }

    public boolean isSvgEstIntegre() {
        return svgEstIntegre;
    }

    public void setSvgEstIntegre(boolean svgEstIntegre) {
        this.svgEstIntegre = svgEstIntegre;
    }
}
