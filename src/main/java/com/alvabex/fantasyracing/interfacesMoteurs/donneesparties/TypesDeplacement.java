package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties;

/**
 * Kind of the last movement of a player (Joueur.dernierDeplacement). The id is what
 * TypesDeplacementConverter stores, so existing ids must not change. A movement is beneficial
 * when the player makes it for himself; the others are imposed on him (shocks, lightning, falls,
 * skids).
 */
public enum TypesDeplacement {
    Aucun(0, false),
    PhaseDeplacement(1, true),
    Vitesse(2, true),
    ActionPieces(3, true),
    AsDuVolant(4, true),
    DeplacementTactique(5, true),
    PriseRaccourci(6, true),
    Objet(7, true),
    Teleportation(8, true),
    BiberonDeBiere(9, true),
    AimeLesCadeaux(10, true),
    Derapage(11, false),
    GrosChoc(12, false),
    PetitChoc(13, false),
    Eclair(14, false),
    Pestiferation(15, false),
    ImpactEtoileDeLancer(16, false),
    SortieTrou(17, false),
    SortieVerglasHaut(18, false),
    SortieVerglasBas(19, false),
    SortieVerglasGauche(20, false),
    SortieVerglasDroite(21, false);

    final int id;
    final boolean estBenefique;

    TypesDeplacement(int id, boolean estBenefique) {
        this.id = id;
        this.estBenefique = estBenefique;
    }

    public int getId() {
        return id;
    }

    public boolean isEstBenefique() {
        return estBenefique;
    }
}
