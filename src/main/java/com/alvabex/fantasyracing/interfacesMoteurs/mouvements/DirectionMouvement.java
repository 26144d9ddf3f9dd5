/*
 * Combines a horizontal and a vertical direction into one move direction and stores them as a
 * single integer: horizontal id times ten plus vertical id. Either constructor produces both
 * forms. The setters recompute the integer, and the static helpers return flipped copies.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.mouvements;

public class DirectionMouvement {
    /**
     * Kept in step with the two directions by both constructors and both setters.
     */
    int valeurPourBDD;
    DirectionMouvementHorizontal directionMouvementHorizontal;
    DirectionMouvementVertical directionMouvementVertical;

    /**
     * Both arguments must be non-null, since calculerValeurPourBDD reads their id.
     */
    public DirectionMouvement(DirectionMouvementHorizontal directionMouvementHorizontal, DirectionMouvementVertical directionMouvementVertical) {
        this.directionMouvementHorizontal = directionMouvementHorizontal;
        this.directionMouvementVertical = directionMouvementVertical;

        calculerValeurPourBDD();
    }

    /**
     * Decodes the stored integer into tens and units: 12 gives idHorizontal 1 (VersLaGauche) and
     * 12 - 10 = 2 (PasDeMouvement). A digit outside 0 to 2 leaves that direction null.
     */
    public DirectionMouvement(int valeurPourBDD) {
        this.valeurPourBDD = valeurPourBDD;

        int idHorizontal = valeurPourBDD / 10;
        this.directionMouvementHorizontal = DirectionMouvementHorizontal.fromId(idHorizontal);

        this.directionMouvementVertical = DirectionMouvementVertical.fromId(valeurPourBDD - idHorizontal*10);

    }

    public DirectionMouvementHorizontal getDirectionMouvementHorizontal() {
        return directionMouvementHorizontal;
    }

    /**
     * Example: VersLaDroite (0) with VersLeBas (1) gives 0 * 10 + 1 = 1.
     */
    private void calculerValeurPourBDD() {
        this.valeurPourBDD = this.directionMouvementHorizontal.id * 10 + this.directionMouvementVertical.id;
    }

    public int getValeurPourBDD() {
        return valeurPourBDD;
    }

    /**
     * Each setter calls calculerValeurPourBDD again so that getValeurPourBDD reflects the new
     * direction.
     */
    public void setDirectionMouvementHorizontal(DirectionMouvementHorizontal directionMouvementHorizontal) {
        this.directionMouvementHorizontal = directionMouvementHorizontal;

        calculerValeurPourBDD();
    }

    public DirectionMouvementVertical getDirectionMouvementVertical() {
        return directionMouvementVertical;
    }

    public void setDirectionMouvementVertical(DirectionMouvementVertical directionMouvementVertical) {
        this.directionMouvementVertical = directionMouvementVertical;

        calculerValeurPourBDD();
    }

    /**
     * Swaps VersLeHaut and VersLeBas in a new instance; for PasDeMouvement no case matches, and
     * the argument itself is returned rather than a copy.
     */
    public static DirectionMouvement inverserDirectionVerticale(DirectionMouvement directionMouvement) {
        switch (directionMouvement.directionMouvementVertical) {
            case VersLeHaut:
                return new DirectionMouvement(directionMouvement.directionMouvementHorizontal, DirectionMouvementVertical.VersLeBas);
            case VersLeBas:
                return new DirectionMouvement(directionMouvement.directionMouvementHorizontal, DirectionMouvementVertical.VersLeHaut);
        }

        return directionMouvement;
    }

    public static DirectionMouvement inverserDirectionHorizontale(DirectionMouvement directionMouvement) {
        switch (directionMouvement.directionMouvementHorizontal) {
            case VersLaDroite:
                return new DirectionMouvement(DirectionMouvementHorizontal.VersLaGauche, directionMouvement.directionMouvementVertical);
            case VersLaGauche:
                return new DirectionMouvement(DirectionMouvementHorizontal.VersLaDroite, directionMouvement.directionMouvementVertical);
        }

        return directionMouvement;
    }

    /**
     * Flips the horizontal part first, then the vertical; either order yields the same pair of
     * directions.
     */
    public static DirectionMouvement inverserLesDeuxDirection(DirectionMouvement directionMouvement) {
        return inverserDirectionVerticale(inverserDirectionHorizontale(directionMouvement));
    }

    @Override
    public String toString() {
        return "DirectionMouvement [Mvt horiz. :" + directionMouvementHorizontal + ", mvt vert. :" + directionMouvementVertical + "]";
    }

    /**
     * Two directions are equal when both enum parts match; valeurPourBDD is not compared.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null) return false;
        if (other instanceof DirectionMouvement) {
            DirectionMouvement otherDirection = (DirectionMouvement) other;
            if (otherDirection.getDirectionMouvementHorizontal().equals(this.directionMouvementHorizontal) && otherDirection.getDirectionMouvementVertical().equals(this.directionMouvementVertical))
                return true;
            else
                return false;
        } else return false;
    }
}
