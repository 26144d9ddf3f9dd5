/*
 * Lists the character profiles, each with a numeric id and a deterministic flag that is true for
 * all profiles except Equilibre; fromId turns a stored id back into a profile.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage;

public enum ProfilPersonnage {

    Offensif(0, true),
    Equilibre(1, false),
    Rapide(2, true),
    Offensif_Bon(3, true);

    /**
     * These ids repeat the ones given to the constants and must be kept in step with them for
     * fromId to match.
     */
    final static int ID_PROFIL_OFFENSIF = 0;
    final static int ID_PROFIL_EQUILIBRE = 1;
    final static int ID_PROFIL_RAPIDE = 2;
    final static int ID_PROFIL_OFFENSIF_BON = 3;


    int id;

    boolean profilDeterministe;

    private ProfilPersonnage(int id, boolean profilDeterministe) {
        this.id = id;
        this.profilDeterministe = profilDeterministe;
    }

    public int getId() {
        return id;
    }

    public boolean isProfilDeterministe() {
        return profilDeterministe;
    }

    /**
     * Returns null for any id outside 0 to 3, so callers must handle an unknown id.
     */
    public static ProfilPersonnage fromId(int id) {
        if (id == ID_PROFIL_EQUILIBRE) {
            return Equilibre;
        } else if (id == ID_PROFIL_OFFENSIF) {
            return Offensif;
        } else if (id == ID_PROFIL_RAPIDE) {
            return Rapide;
        } else if (id == ID_PROFIL_OFFENSIF_BON) {
            return Offensif_Bon;
        }
        return null;
    }

}
