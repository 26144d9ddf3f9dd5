/*
 * Describes a character's sprite-sheet animation: a grid of columns and lines holding a number of
 * frames, plus one frame range per animation type. The no-argument constructor builds an empty
 * description flagged as absent. The grid constructor flags it as present and checks that the
 * frames fit in the grid. Ranges are then registered one type at a time with addAnimationDetails
 * and read back with getAnimDetails.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage;

import java.util.HashMap;
import java.util.Map;

public class PersoAnimDetails  {

    /**
     * Each type carries a priority, a loop flag and a playback direction. Several types share a
     * priority, and FinSautRewind is the only one whose direction is -1.
     */
    public static enum AnimType {
        StatiquePermanente(0, false, 1),
        Statique(10, false, 1),
        Choc(20, true, 1),
        Choc_Pestiferation(20, true, 1),
        Choc_Foudroiement(20, true, 1),
        Marche(30, true, 1),
        Saut(40, false, 1),
        FinSautRewind(40, false, -1),
        FinSautStandard(40, false, 1),
        TP(40, false, 1),
        FinTP(40, false, 1);

        final int priorite;
        final boolean loop;
        final int direction;

        AnimType(int priorite, boolean loop, int direction) {
            this.priorite = priorite;
            this.loop = loop;
            this.direction = direction;
        }

        public int getPriorite() {
            return priorite;
        }

        public boolean isLoop() {
            return loop;
        }

        public int getDirection() {
            return direction;
        }
    }

    /**
     * Holds at most one entry per animation type; registering a type again replaces its earlier
     * entry.
     */
    final Map<AnimType, PersoUniqueAnimInfo> animationsInfos;
    final int nbColonnes;
    final int nbLignes;
    final int nbFrames;
    final boolean animDetailsExist;
    /**
     * Only mutable field. The grid constructor does not set it, so it stays at 0 until
     * setBaseFrameIndex is called.
     */
    int baseFrameIndex;

    public PersoAnimDetails() {
        animationsInfos = new HashMap<>();
        animDetailsExist = false;
        nbColonnes = 0;
        nbLignes = 0;
        nbFrames = 0;
        baseFrameIndex = 0;
    }

    public PersoAnimDetails(int nbColonnes, int nbLignes, int nbFrames) {
        animationsInfos = new HashMap<>();
        animDetailsExist = true;
        this.nbColonnes = nbColonnes;
        this.nbLignes = nbLignes;
        this.nbFrames = nbFrames;
        // Frames may leave grid cells unused but may not outnumber them: 4 columns by 3 lines hold
        // 12 cells, so 12 frames pass and 13 throw.
        if (nbFrames > nbColonnes * nbLignes) {
            throw new RuntimeException("PersoAnimDetails : nbF > nbC x nbL (" + nbFrames + " > " + nbColonnes + " x " + nbLignes + ")");
        }
    }

    public void addAnimationDetails(AnimType animType, int indiceDebut, int indiceFin, boolean loop, int duree) {
        PersoUniqueAnimInfo animDetails = new PersoUniqueAnimInfo(indiceDebut, indiceFin, loop, duree);
        animationsInfos.put(animType, animDetails);
    }

    public int getBaseFrameIndex() {
        return baseFrameIndex;
    }

    public void setBaseFrameIndex(int baseFrameIndex) {
        this.baseFrameIndex = baseFrameIndex;
    }

    /**
     * Tells which constructor built the object, not whether any range was added; the overload
     * below answers that for one type.
     */
    public boolean isAnimDetailsExist() {
        return animDetailsExist;
    }

    public boolean isAnimDetailsExist(AnimType animType) {
        return animationsInfos.containsKey(animType);
    }

    /**
     * Returns null for a type that was never registered.
     */
    public PersoUniqueAnimInfo getAnimDetails(AnimType animType) {
        return animationsInfos.get(animType);
    }

    public int getNbColonnes() {
        return nbColonnes;
    }

    public int getNbLignes() {
        return nbLignes;
    }

    public int getNbFrames() {
        return nbFrames;
    }

}
