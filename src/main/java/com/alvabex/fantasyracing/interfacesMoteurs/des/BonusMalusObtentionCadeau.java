/*
 * Lists the possible modifiers for getting a gift, each pairing a stored id with a signed bonus or
 * malus, and offers lookups from either number.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.des;

public enum BonusMalusObtentionCadeau {

    /**
     * Ids do not follow declaration order (Bonus1 is 3, Bonus2 is 2), so stored ids must not be
     * swapped for ordinals.
     */
    Malus2(0, -2),
    Malus1(1, -1),
    Bonus1(3, 1),
    Bonus2(2, 2),
    Aucun(4, 0);

    int id;
    int bonusMalus;

    BonusMalusObtentionCadeau(int id, int bonusMalus) {
        this.id = id;
        this.bonusMalus = bonusMalus;
    }

    public int getId() {
        return id;
    }

    public int getBonusMalus() {
        return bonusMalus;
    }

    public static BonusMalusObtentionCadeau fromId(int id) {
        // Aucun is not matched: fromId(4) returns null, as does any id outside 0 to 3.
        if (id == 0) return BonusMalusObtentionCadeau.Malus2;
        if (id == 1) return BonusMalusObtentionCadeau.Malus1;
        if (id == 3) return BonusMalusObtentionCadeau.Bonus1;
        if (id == 2) return BonusMalusObtentionCadeau.Bonus2;
        return null;
    }

    public static BonusMalusObtentionCadeau fromBonusMalus(int bonusMalus) {
        // A zero bonus returns null rather than Aucun.
        if (bonusMalus == -2) return BonusMalusObtentionCadeau.Malus2;
        if (bonusMalus == -1) return BonusMalusObtentionCadeau.Malus1;
        if (bonusMalus == 1) return BonusMalusObtentionCadeau.Bonus1;
        if (bonusMalus == 2) return BonusMalusObtentionCadeau.Bonus2;
        return null;
    }

}
