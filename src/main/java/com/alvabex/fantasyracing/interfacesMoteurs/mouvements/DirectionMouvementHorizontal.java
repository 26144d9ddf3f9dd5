/*
 * Horizontal part of a move; each id is the tens digit that DirectionMouvement stores.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.mouvements;

public enum DirectionMouvementHorizontal {
    VersLaDroite(0),
    VersLaGauche(1),
    PasDeMouvement(2);

    int id;

    DirectionMouvementHorizontal(int id) {
        this.id = id;
    }

    /**
     * Maps 0, 1 and 2 to their constants; any other value returns null.
     */
    public static DirectionMouvementHorizontal fromId(int value) {
        if (value == 0) return VersLaDroite;
        if (value == 1) return VersLaGauche;
        if (value == 2) return PasDeMouvement;

        return null;
    }
}
