package com.alvabex.fantasyracing.interfacesMoteurs.mouvements;

/**
 * Each id is the value persisted for a movement type, and lookups go through fromId rather than
 * the ordinal. Ids must therefore stay unique and unchanged even if constants are reordered.
 */
public enum TypeMouvement {
    DeplacementY(0),
    DeplacementX(1),
    // Un déplacement sigzag et/ou un bond puis un déplacement sigzag et/ou un bond
    DeplacementXPuisY(2),
    DeplacementYPuisX(3),

    /**
     * (Exemple 1 :Déplacement ou bond en diagonale) Tous les déplacements possibles décrits par PasUnique
     *    et suivant les mêmes règles. Un bond crée un de ses sommets à la hauteur initiale du mobile ;
     *
     *  (Exemple 2 :Déplacement sigzag diagonal) Tous les déplacements possibles décrits par PasUniques
     *    et suivant les mêmes règles. Si il y a plusieurs PasUnique verticaux, il forment un déplacement
     *    sigzag;
     *
     *  (Exemple 3 :Coup droit et revers ; Frappe avec un béliers ; Escalier) Un ou des déplacements décrits
     *  par PasUnique sont différents, ce n'est pas un déplacement sigzag.
     */
    DeplacementsSimultanes(4),

    // Le déplacement dépend d'aures paramètres que ceux du/des PasUnique de ce mouvement.
    Teleportation(5);

    int id;

    TypeMouvement(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Only 0 to 5 map to a type; any other value returns null, which callers must handle.
     */
    public static TypeMouvement fromId(int value) {
        if (value == 0)
            return DeplacementY;
        if (value == 1)
            return DeplacementX;
        if (value == 2)
            return DeplacementXPuisY;
        if (value == 3)
            return DeplacementYPuisX;
        if (value == 4)
            return DeplacementsSimultanes;
        if (value == 5)
            return Teleportation;

        return null;
    }
}
