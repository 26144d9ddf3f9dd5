/*
 * Flips a roll for the profile of the character commanding it. Single-die types get the opposite
 * face. The two-dice gift roll is folded into one value, and the profile sets whether the gap
 * between its dice lowers or raises that value.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.des;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ProfilPersonnage;

import java.util.List;

public final class ModificateurRetournerLeDe implements ModificateurDes {
    public static final int ID = 1;
    //Profil du joueur commandant le lancer
    ProfilPersonnage profilDuLancer;

    public ModificateurRetournerLeDe(ProfilPersonnage profilDuLancer){
        this.profilDuLancer = profilDuLancer;
    }

    public int getId(){
        return ID;
    }

    public int getIdExtra(){return this.profilDuLancer.getId();}

    @Override
    public int resultatModifie(TypeDes des, List<Integer> valeursDes) {
        switch(des){
            case D3:
            case D6:
            case D10:
            case DCOMBAT:
            case D6BIERE:
            case DVOL:
            case DRAPIDE:
                // Gives the opposite face within the die's range; for a range of 1 to 6, a 2
                // becomes 5. Any type not listed in this switch falls through and returns 0.
                return des.getValeurMax() + des.getValeurMin() - valeursDes.get(0);//DKDO à part
            case DKDO:
                return retournerDePourCadeau(valeursDes);
        }

        return 0;
    }

    /**
     * For Offensif and Equilibre both branches reduce to max+1 minus the gap between the dice; for
     * Rapide and Offensif_Bon they reduce to max+1 plus that gap. With dice 5 and 2 the gap is 3.
     * Any other profile throws.
     */
    private int retournerDePourCadeau(List<Integer> valeursDes){
        int valeurDeuxDes1 = valeursDes.get(0);
        int valeurDeuxDes2 = valeursDes.get(1);

        switch(profilDuLancer){
            case Offensif:
            case Equilibre:
                //On favorise le cadeau le moins bon
                if(valeurDeuxDes1 > valeurDeuxDes2){
                    //On retente de mettre le plus petit
                    return (TypeDes.DKDO.getValeurMax()+1 - valeurDeuxDes1 + valeurDeuxDes2);
                }else{
                    return (TypeDes.DKDO.getValeurMax()+1 - valeurDeuxDes2 + valeurDeuxDes1);
                }
            case Rapide:
            case Offensif_Bon:
                //On favorise le cadeau le meilleur
                if(valeurDeuxDes1 < valeurDeuxDes2){
                    //On retente de mettre le plus grand
                    return (TypeDes.DKDO.getValeurMax()+1 - valeurDeuxDes1 + valeurDeuxDes2);
                }else{
                    return (TypeDes.DKDO.getValeurMax()+1 - valeurDeuxDes2 + valeurDeuxDes1);
                }
        }

        throw new RuntimeException("Demande de retournerDePourCadeau avec profil pour le lancer : " + profilDuLancer);
    }

    @Override
    public List<Integer> resultatsTechniquesModifies(TypeDes des, List<Integer> valeursDes) {
        // Hands back the same list, unchanged.
        return valeursDes;
    }


}
