/*
 * Vertical part of a move; each id is the units digit that DirectionMouvement stores.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.mouvements;

public enum DirectionMouvementVertical {
    VersLeHaut(0),
    VersLeBas(1),
    PasDeMouvement(2);

    int id;

    DirectionMouvementVertical(int id) {
        this.id = id;
    }

    /**
     * Any value other than 0, 1 or 2 returns null.
     */
    public static DirectionMouvementVertical fromId(int value) {
        if (value == 0) return VersLeHaut;
        if (value == 1) return VersLeBas;
        if (value == 2) return PasDeMouvement;

        return null;
    }
}
