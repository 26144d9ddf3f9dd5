/*
 * Holds a named game's initial and current points as an immutable value, read through
 * Lombok-generated getters. Objects can only be made through the nested builder: builder() returns
 * an empty builder, nom, init and points each set one field and return the same builder for
 * chaining, and build copies the three values into a new object.
 */
package com.alvabex.fantasyracing.activities.cloud.social;

import lombok.Getter;

public class PointsPartie {

    @Getter
    private String nomPartie;

    @Getter
    private int pointInitiaux;

    @Getter
    private int pointsActuels;

    private PointsPartie(String nomPartie, int pointInitiaux, int pointsActuels) {
        this.nomPartie = nomPartie;
        this.pointInitiaux = pointInitiaux;
        this.pointsActuels = pointsActuels;
    }

    public static class PointsPartieBuilder {

        private String nomPartie;

        private int pointInitiaux;

        private int pointsActuels;

        public static PointsPartieBuilder builder(){    return new PointsPartieBuilder();    }

        public PointsPartieBuilder nom(String nomPartie)   {
            this.nomPartie = nomPartie;
            return this;
        }

        public PointsPartieBuilder init(int pointInitiaux)   {
            this.pointInitiaux = pointInitiaux;
            return this;
        }

        public PointsPartieBuilder points(int pointsActuels)   {
            this.pointsActuels = pointsActuels;
            return this;
        }

        /**
         * Fields never set on the builder stay at null for the name and at 0 for both point
         * counts.
         */
        public PointsPartie build() {
            return new PointsPartie(nomPartie,
                                    pointInitiaux,
                                    pointsActuels);
        }
    }
}
