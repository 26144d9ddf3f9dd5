/*
 * Holds a mutable integer grid position with helpers that treat the track as wrapping at its
 * edges, so the last column touches column 0 and the last row touches row 0. Moves can wrap, and
 * the adjacency and distance checks take the shorter way around using the track width and height
 * passed in. SPointConverter packs the same point into one Integer for ObjectBox, and it is
 * written to a Parcel as two ints.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties;

import android.os.Parcel;
import android.os.Parcelable;

import io.objectbox.converter.PropertyConverter;

import java.util.Objects;

public class SPoint implements Parcelable {
    /**
     * Aucune is what coteAdjacencePoint returns when the other point is not a direct neighbour.
     */
    public enum CoteAdjacence {Haut, Bas, Gauche, Droite, Aucune };

    private int x;
    private int y;

    public SPoint() {
    }

    public SPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public SPoint(SPoint point) {
        this.x = point.getX();
        this.y = point.getY();
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public void addX(int val) {
        this.x += val;
    }

    public void addY(int val) {
        this.y += val;
    }

    /**
     * Wraps at most once, by one span of maxValue + 1. For example, x 9 with val 2 and range 0..9
     * gives 11, then 11 - 10 = 1; a move larger than one span stays outside the range.
     */
    public void addX(int val, int minValue, int maxValue) {
        int delta = maxValue + 1;
        this.x = this.x + val;
        if (this.x < minValue) this.x = this.x + delta;
        if (this.x > maxValue) this.x = this.x - delta;
    }

    public void addY(int val, int minValue, int maxValue) {
        int delta = maxValue + 1;
        this.y = this.y + val;
        if (this.y < minValue) this.y = this.y + delta;
        if (this.y > maxValue) this.y = this.y - delta;
    }

    /**
     * Droite means the other point is one column to the right and Bas one row down, with y growing
     * downward; both count the wrap from the last index to 0. So with largeurPiste 10, a point at
     * x 9 sees x 0 on the same row as Droite, while diagonal or equal points give Aucune.
     */
    public CoteAdjacence coteAdjacencePoint(SPoint autre, int hauteurPiste, int largeurPiste) {
        if (getY() == autre.getY()) {
            if (getX() == autre.getX() - 1) return CoteAdjacence.Droite;
            if (getX() == largeurPiste - 1 && autre.getX() == 0) return CoteAdjacence.Droite;

            if (getX() == autre.getX() + 1 || (getX() == 0 && autre.getX() ==  largeurPiste - 1)) return CoteAdjacence.Gauche;
        }
        else if (getX() == autre.getX()) {
            if (getY() == autre.getY() - 1) return CoteAdjacence.Bas;
            if (getY() == hauteurPiste - 1 && autre.getY() == 0) return CoteAdjacence.Bas;

            if (getY() == autre.getY() + 1 || (getY() == 0 && autre.getY() == hauteurPiste - 1)) return CoteAdjacence.Haut;
        }

        return CoteAdjacence.Aucune;
    }

    /**
     * Each axis distance is the shorter of the direct gap and the gap around the edge, e.g. width
     * 10 with x 1 and x 9 gives min(8, 2) = 2. Both axes must be within their own limit.
     */
    public boolean estAXCasesOuMoins(SPoint autrePoint, int nbrCasesX, int nbrCasesY, int hauteurPiste, int largeurPiste) {
        int nbrCasesXEffectives = Math.abs(getX() - autrePoint.getX());
        nbrCasesXEffectives = Math.min(nbrCasesXEffectives, Math.abs(nbrCasesXEffectives - largeurPiste));

        int nbrCasesYEffectives = Math.abs(getY() - autrePoint.getY());
        nbrCasesYEffectives = Math.min(nbrCasesYEffectives, Math.abs(nbrCasesYEffectives - hauteurPiste));

        return nbrCasesXEffectives <= nbrCasesX && nbrCasesYEffectives <= nbrCasesY;
    }

    /**
     * Uses the same wrapped axis distances, but checks their sum against one limit, so width 10
     * with x 1 and x 9 and rows 3 apart needs nbrCases of at least 5.
     */
    public boolean estAXCasesOuMoins(SPoint autrePoint, int nbrCases, int hauteurPiste, int largeurPiste) {
        int nbrCasesXvoulu = Math.abs(getX() - autrePoint.getX());
        nbrCasesXvoulu = Math.min(nbrCasesXvoulu, Math.abs(nbrCasesXvoulu - largeurPiste));

        int nbrCasesYvoulu = Math.abs(getY() - autrePoint.getY());
        nbrCasesYvoulu = Math.min(nbrCasesYvoulu, Math.abs(nbrCasesYvoulu - hauteurPiste));

        return (nbrCasesXvoulu + nbrCasesYvoulu) <= nbrCases;
    }

    /**
     * Takes largeurPiste before hauteurPiste, the reverse of the other helpers; diagonal points
     * give false.
     */
    public boolean estAdjacent(SPoint autrePoint, int largeurPiste, int hauteurPiste) {
        if (getX() == autrePoint.getX())
            return (Math.abs(getY() - autrePoint.getY()) == 1 || (Math.abs(getY() - autrePoint.getY()) == hauteurPiste));
        else if (getY() == autrePoint.getY())
            return (Math.abs(getX() - autrePoint.getX()) == 1 || (Math.abs(getX() - autrePoint.getX()) == largeurPiste));

        return false;
    }

    /**
     * Counts rows moving downward only, adding the height when the other point is above, e.g.
     * height 10 from y 8 to y 2 gives 10 + 2 - 8 = 4; the same row gives 0.
     */
    public int distanceVerticaleAuPoint(SPoint autrePoint, int nbCasesHauteur) {
        int deltaPour0 = 0;
        if (autrePoint.getY() < getY()) deltaPour0 = nbCasesHauteur;
        return deltaPour0 + autrePoint.getY() - getY();
    }

    /**
     * Counts columns moving right only, wrapping the same way as distanceVerticaleAuPoint.
     */
    public int distanceHorizontaleAuPointVersLaDroite(SPoint autrePoint, int nbCasesLargeur) {
        int deltaPour0 = 0;

        if (autrePoint.getX() < getX()) deltaPour0 = nbCasesLargeur;

        return deltaPour0 + autrePoint.getX() - getX();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SPoint sPoint = (SPoint) o;
        return x == sPoint.x &&
                y == sPoint.y;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("SPoint : ").append(getX()).append(", ").append(getY()).append(" ");
        return sb.toString();
    }

    public String toStringLight() {
        final StringBuilder sb = new StringBuilder();
        sb.append("(").append(getX()).append(", ").append(getY()).append(") ");
        return sb.toString();
    }

    // Pour la conversion vers un type connu par objectBox
    public static class SPointConverter implements PropertyConverter<SPoint, Integer> {

        @Override
        public SPoint convertToEntityProperty(Integer databaseValue) {
            if (databaseValue == null) return null;
            // Unpacks x as value / 1000 and y as the remainder, e.g. 12034 gives (12, 34). A point
            // round-trips only when x is not negative and y is within 0..999.
            int x = databaseValue / 1000;
            int y = (int) databaseValue - (x * 1000);
            return new SPoint(x, y);
        }

        @Override
        public Integer convertToDatabaseValue(SPoint entityProperty) {
            return entityProperty == null ? null : new Integer(entityProperty.x*1000+entityProperty.y);
        }
    }


    // Pour le Parcelable
    public static final Creator<SPoint> CREATOR = new Creator<SPoint>() {
        @Override
        public SPoint createFromParcel(Parcel in) {
            return new SPoint(in);
        }

        @Override
        public SPoint[] newArray(int size) {
            return new SPoint[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes x then y, the order the Parcel constructor reads them back.
        parcel.writeInt(this.x);
        parcel.writeInt(this.y);
    }

    protected SPoint(Parcel in) {
        this.x = in.readInt();
        this.y = in.readInt();
    }
}
