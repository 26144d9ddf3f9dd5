package com.alvabex.fantasyracing.interfacesMoteurs.chocs;

/**
 * Animation played on a cell where a player is struck. The id is what
 * ResultatStepJeu.TypeAnimationChocConverter stores. All the shocks of one step must share a
 * group: the four directed pestiferations belong with the plain pestiferation.
 */
public enum TypeAnimationChoc {
    Inconnu(0, 0),
    Choc(1, 1),
    Foudroiement(2, 2),
    Pestiferation(3, 3),
    PestiferationHaut(4, 3),
    PestiferationBas(5, 3),
    PestiferationGauche(6, 3),
    PestiferationDroite(7, 3);

    final int id;
    final int groupe;

    TypeAnimationChoc(int id, int groupe) {
        this.id = id;
        this.groupe = groupe;
    }

    public int getId() {
        return id;
    }

    public int getGroupe() {
        return groupe;
    }
}
