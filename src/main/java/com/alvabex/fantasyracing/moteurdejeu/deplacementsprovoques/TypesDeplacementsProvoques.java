package com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.TypesDeplacement;

/**
 * Kind of a provoked movement (a movement a player must make once the current action is
 * resolved), with the rules DeplacementsProvoquesJoueur applies when several of them pile up:
 * <ul>
 * <li>estBenefique: taken from the movement it leads to; a beneficial one is suspended while a
 * non-beneficial one is pending,</li>
 * <li>forceDeplacement: among non-beneficial ones only the strongest stays active,</li>
 * <li>doublonPossible: a second one of the same kind is queued as a new entry,</li>
 * <li>multiplesJoueursInfligeantsPossibles: otherwise, the second one only adds its inflicting
 * player to the first,</li>
 * <li>priorite: the non-beneficial kind shown first for a player.</li>
 * </ul>
 * The id is what the DeplacementProvoque entity stores.
 */
public enum TypesDeplacementsProvoques {
    //                  id  movement                                  force doublon multiInfl prio
    GrosChoc(            1, TypesDeplacement.GrosChoc,                 3,   false,  true,     4),
    PetitChoc(           2, TypesDeplacement.PetitChoc,                1,   false,  true,     1),
    Eclair(              3, TypesDeplacement.Eclair,                   2,   false,  true,     3),
    Pestiferation(       4, TypesDeplacement.Pestiferation,            1,   false,  true,     2),
    ImpactEtoileDeLancer(5, TypesDeplacement.ImpactEtoileDeLancer,     1,   false,  true,     1),
    SortieTrou(          6, TypesDeplacement.SortieTrou,               4,   false,  false,    5),
    SortieVerglasHaut(   7, TypesDeplacement.SortieVerglasHaut,        4,   false,  false,    5),
    SortieVerglasBas(    8, TypesDeplacement.SortieVerglasBas,         4,   false,  false,    5),
    SortieVerglasGauche( 9, TypesDeplacement.SortieVerglasGauche,      4,   false,  false,    5),
    SortieVerglasDroite(10, TypesDeplacement.SortieVerglasDroite,      4,   false,  false,    5),
    AsDuVolant(         11, TypesDeplacement.AsDuVolant,               0,   false,  false,    0),
    DeplacementTactique(12, TypesDeplacement.DeplacementTactique,      0,   false,  false,    0),
    PriseRaccourci(     13, TypesDeplacement.PriseRaccourci,           0,   false,  false,    0);

    final int id;
    final TypesDeplacement typeDeplacementAssocie;
    final boolean estBenefique;
    final int forceDeplacement;
    final boolean doublonPossible;
    final boolean multiplesJoueursInfligeantsPossibles;
    final int priorite;

    TypesDeplacementsProvoques(int id, TypesDeplacement typeDeplacementAssocie, int forceDeplacement,
                               boolean doublonPossible, boolean multiplesJoueursInfligeantsPossibles, int priorite) {
        this.id = id;
        this.typeDeplacementAssocie = typeDeplacementAssocie;
        this.estBenefique = typeDeplacementAssocie.isEstBenefique();
        this.forceDeplacement = forceDeplacement;
        this.doublonPossible = doublonPossible;
        this.multiplesJoueursInfligeantsPossibles = multiplesJoueursInfligeantsPossibles;
        this.priorite = priorite;
    }

    public int getId() {
        return id;
    }

    public boolean isEstBenefique() {
        return estBenefique;
    }

    /**
     * Provoked movement that leads to the given movement, or null when that movement is never
     * provoked (a player's own movement, a skid, or none).
     */
    public static TypesDeplacementsProvoques deplacementProvoquesAssocie(TypesDeplacement typeDeplacement) {
        for (TypesDeplacementsProvoques type : values()) {
            if (type.typeDeplacementAssocie == typeDeplacement) {
                return type;
            }
        }
        return null;
    }
}
