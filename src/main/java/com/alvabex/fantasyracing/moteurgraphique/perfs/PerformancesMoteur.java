/*
 * Stores engine performance samples (timestamp, frame count, mean draw time) in an ObjectBox box
 * and derives a frame-rate cap from them. The box lives in a static field that every constructor
 * and getBox fill on first need from ObjectBox.get(). calculerValeurFPSRecommandee reads every
 * stored sample, and getFPSFromPrefSelectedIndex maps a preference index to a fixed cap or to that
 * computed value.
 */
package com.alvabex.fantasyracing.moteurgraphique.perfs;

import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;

import io.objectbox.Box;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class PerformancesMoteur {
    @Id
    long id;

    long timestamp = 0;
    long nbFrames = 0;
    /**
     * Mean draw time per frame; the recommendation divides 1000 by it, which treats it as
     * milliseconds.
     */
    float moyenneTpsDessins = 0.0f;

    public PerformancesMoteur(long id, long timestamp, long nbFrames, float moyenneTpsDessins) {
        this.id = id;
        this.timestamp = timestamp;
        this.nbFrames = nbFrames;
        this.moyenneTpsDessins = moyenneTpsDessins;
        init();
    }

    public PerformancesMoteur(long timestamp, long nbFrames, float moyenneTpsDessins) {
        this.timestamp = timestamp;
        this.nbFrames = nbFrames;
        this.moyenneTpsDessins = moyenneTpsDessins;
        init();
    }

    public PerformancesMoteur() {
        init();
    }

    private void init() {
        if (performancesMoteurBox == null) {
            creerBox();
        }
    }

    /**
     * Shared by all instances and null until creerBox first runs, so ObjectBox.get() must be ready
     * by the first construction or getBox call.
     */
    private static Box<PerformancesMoteur> performancesMoteurBox;

    private static void creerBox() {
        performancesMoteurBox = ObjectBox.get().boxFor(PerformancesMoteur.class);
    }

    public static Box<PerformancesMoteur> getBox() {
        if (performancesMoteurBox == null) {
            creerBox();
        }
        return performancesMoteurBox;
    }

    // Average draw time weighted by frame count, then 90% of the matching frame rate
    public static int calculerValeurFPSRecommandee() {
        long nbImagesTotal = 0;
        for (PerformancesMoteur perfs : PerformancesMoteur.getBox().query().build().find()) {
            nbImagesTotal += perfs.nbFrames;
        }
        float tps_moyen_image = 0;
        for (PerformancesMoteur perfs : PerformancesMoteur.getBox().query().build().find()) {
            tps_moyen_image += (perfs.moyenneTpsDessins * perfs.nbFrames) / nbImagesTotal;
        }
        if (nbImagesTotal == 0)
            return 0;
        // Example: 100 frames at 10 and 300 frames at 20 give a total of 400 and a weighted mean
        // of 2.5 + 15 = 17.5. Then 1000 / 17.5 truncates to 57, and 57 * 0.90 truncates to 51.
        return (int) (((int) (1000 / tps_moyen_image)) * 0.90);
    }

    public static int getFPSFromPrefSelectedIndex(int index) {
        switch (index) {
            case 0:
                return calculerValeurFPSRecommandee();
            case 1:
                return 20;
            case 2:
                return 30;
            case 3:
                return 40;
            case 4:
                return 50;
            case 5:
                return 60;
            case 6:
                return Integer.MAX_VALUE;
        }
        // Indexes outside 0 to 6, negative ones included, also get the computed value.
        return calculerValeurFPSRecommandee();
    }
}
