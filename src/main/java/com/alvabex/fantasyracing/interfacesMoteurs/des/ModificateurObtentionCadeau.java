/*
 * Reworks a two-dice gift roll according to the value held by its BonusMalusObtentionCadeau.
 * resultatsTechniquesModifies reads the first two dice and picks one helper from the sign of that
 * value and the pair's sum. It logs the pair before and after the change and returns a new
 * two-element list. A positive value pushes sums below 7 lower and sums above 7 higher, and at 7
 * it sets a fixed split. A negative value pulls sums below 6 or above 8 toward the middle, and at
 * 6, 7 and 8 it sets fixed layouts.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.des;

import com.alvabex.fantasyracing.StickyApp;

import java.util.ArrayList;
import java.util.List;

public class ModificateurObtentionCadeau implements ModificateurDes {
    /**
     * Returned by getId; ModificateurRetournerLeDe answers 1.
     */
    public static final int ID =2;
    //BonusMalus associé
    BonusMalusObtentionCadeau bonusMalus;

    private static final String LOG_TAG = "ModificateurObtentionCadeau";

    public ModificateurObtentionCadeau(BonusMalusObtentionCadeau bonusMalus){
        this.bonusMalus = bonusMalus;
    }

    public int getId(){
        return ID;
    }

    /*
    L'id est ici le bonusMalus associé
     */
    public int getIdExtra(){
        return bonusMalus.getId();
    }

    @Override
    public int resultatModifie(TypeDes des, List<Integer> valeursDes) {
        return 0;
    }

    /*
    Le problème ici ... on doit non-faire le chgt si c'est impossible (ex: les 2 dés déjà à leur valeur Min/Max).
     */

    @Override
    public List<Integer> resultatsTechniquesModifies(TypeDes des, List<Integer> valeursDes) {
        // The list needs at least two entries or get throws IndexOutOfBoundsException; further
        // entries are left out of the result.
        int valeurDeuxDes1 = valeursDes.get(0);
        int valeurDeuxDes2 = valeursDes.get(1);

        int sommeDes = valeurDeuxDes1 + valeurDeuxDes2;
        StickyApp.log(LOG_TAG, "StickyMoteur - ","ModificateurObtentionCadeau, demande de modif de résultats techniques pour lancer : " +
                "("+valeurDeuxDes1+", "+valeurDeuxDes2 + ")" +
                " et bonusMalus : " + bonusMalus.getBonusMalus(), false);

        List<Integer> resDeuxDesModifies;

        // The sum tested here is taken before any change; for example (2,3) with a bonus of 2 sums
        // to 5 and goes to the below-7 helper.
        if(bonusMalus.getBonusMalus() > 0){
            if(sommeDes < 7){
                resDeuxDesModifies = calculerResultatsTechniquesBonusSommeInf7(valeurDeuxDes1, valeurDeuxDes2, bonusMalus.getBonusMalus());
            }else if(sommeDes > 7){
                resDeuxDesModifies = calculerResultatsTechniquesBonusSommeSup7(valeurDeuxDes1, valeurDeuxDes2, bonusMalus.getBonusMalus());
            }else{
                resDeuxDesModifies = calculerResultatsTechniquesBonusSommeEgal7(valeurDeuxDes1, valeurDeuxDes2, bonusMalus.getBonusMalus());
            }
        }else if(bonusMalus.getBonusMalus() < 0){
            if(sommeDes > 8){
                resDeuxDesModifies = calculerResultatsTechniquesMalusSommeSup8(valeurDeuxDes1, valeurDeuxDes2, bonusMalus.getBonusMalus());
            }else if(sommeDes < 6){
                resDeuxDesModifies = calculerResultatsTechniquesMalusSommeInf6(valeurDeuxDes1, valeurDeuxDes2, bonusMalus.getBonusMalus());
            }else if(sommeDes == 7){
                resDeuxDesModifies = calculerResultatsTechniquesMalusSommeEgal7(valeurDeuxDes1, valeurDeuxDes2, bonusMalus.getBonusMalus());
            }else if(sommeDes == 6){
                resDeuxDesModifies = calculerResultatsTechniquesMalusSommeEgal6(valeurDeuxDes1, valeurDeuxDes2, bonusMalus.getBonusMalus());
            }else{
                resDeuxDesModifies = calculerResultatsTechniquesMalusSommeEgal8(valeurDeuxDes1, valeurDeuxDes2, bonusMalus.getBonusMalus());
            }
        }else{
            // A zero value still returns a fresh copy, so every branch hands back a new list that
            // callers can change without touching valeursDes.
            resDeuxDesModifies = new ArrayList<>(valeursDes.subList(0, 2));
        }

        StickyApp.log(LOG_TAG, "StickyMoteur - ","ModificateurObtentionCadeau, resultats modifiés : (" + resDeuxDesModifies.get(0) + "," + resDeuxDesModifies.get(1) + ")", false);

        return resDeuxDesModifies;

    }

    /**
     * Lowers the pair and never goes below 1. A bonus of 2 takes one off each die when both are
     * above 1, e.g. (2,3) to (1,2). If one die is already 1, the other loses two, floored at 1,
     * e.g. (3,1) to (1,1), and (1,1) stays as it is. Any other positive bonus lowers the higher
     * die by one, or the second die on a tie, e.g. (2,2) to (2,1).
     */
    List<Integer> calculerResultatsTechniquesBonusSommeInf7(int valeurDeuxDes1, int valeurDeuxDes2, int bonusMalus){
        int nouvelleValeur1 = valeurDeuxDes1;
        int nouvelleValeur2 = valeurDeuxDes2;

        if(bonusMalus == 2){
            if(valeurDeuxDes1 > 1 && valeurDeuxDes2 >1){
                nouvelleValeur1--;
                nouvelleValeur2--;
            }else if(valeurDeuxDes1 > 1){
                nouvelleValeur1 -= 2;
                nouvelleValeur1 = Math.max(nouvelleValeur1, 1);
            }else{
                nouvelleValeur2 -= 2;
                nouvelleValeur2=Math.max(nouvelleValeur2, 1);
            }
        }else{//Bonus de 1
            if(valeurDeuxDes1 > valeurDeuxDes2) {
                nouvelleValeur1 --;
                nouvelleValeur1 = Math.max(nouvelleValeur1, 1);
            }else{
                nouvelleValeur2 --;
                nouvelleValeur2 = Math.max(nouvelleValeur2, 1);
            }
        }

        List<Integer> nouvellesValeursDes = new ArrayList<>();
        nouvellesValeursDes.add(nouvelleValeur1);
        nouvellesValeursDes.add(nouvelleValeur2);

        return nouvellesValeursDes;
    }
    /**
     * Mirrors the below-7 helper, capped at 6. A bonus of 2 adds one to each die when both are
     * under 6, e.g. (4,5) to (5,6). If one die is already 6, the other gains two, capped at 6,
     * e.g. (5,6) to (6,6). Any other positive bonus raises the lower die by one, or the second die
     * on a tie, e.g. (4,4) to (4,5).
     */
    List<Integer> calculerResultatsTechniquesBonusSommeSup7(int valeurDeuxDes1, int valeurDeuxDes2, int bonusMalus){
        int nouvelleValeur1 = valeurDeuxDes1;
        int nouvelleValeur2 = valeurDeuxDes2;

        if(bonusMalus == 2){
            if(valeurDeuxDes1 < 6 && valeurDeuxDes2 <6){
                nouvelleValeur1++;
                nouvelleValeur2++;
            }else if(valeurDeuxDes1 < 6){
                nouvelleValeur1 += 2;
                nouvelleValeur1=Math.min(nouvelleValeur1, 6);
            }else{
                nouvelleValeur2+=2;
                nouvelleValeur2=Math.min(nouvelleValeur2, 6);
            }
        }else{//Bonus de 1
            if(valeurDeuxDes1 < valeurDeuxDes2) {
                nouvelleValeur1++;
                nouvelleValeur1=Math.min(nouvelleValeur1, 6);
            }else{
                nouvelleValeur2++;
                nouvelleValeur2=Math.min(nouvelleValeur2, 6);
            }
        }

        List<Integer> nouvellesValeursDes = new ArrayList<>();
        nouvellesValeursDes.add(nouvelleValeur1);
        nouvellesValeursDes.add(nouvelleValeur2);

        return nouvellesValeursDes;
    }
    /**
     * The sum stays 7 but its split is set. A bonus of 2 gives (6,1). Any other bonus keeps a pair
     * whose first die is 6 or 1, and turns any other pair into (5,2), e.g. (3,4) to (5,2).
     */
    List<Integer> calculerResultatsTechniquesBonusSommeEgal7(int valeurDeuxDes1, int valeurDeuxDes2, int bonusMalus){
        int nouvelleValeur1 = valeurDeuxDes1;
        int nouvelleValeur2 = valeurDeuxDes2;

        if(bonusMalus==2){
            nouvelleValeur1 = 6;
            nouvelleValeur2 = 1;
        }else{//Bonus de 1
            //Affectation déterministe
            if(valeurDeuxDes1 == 6 || valeurDeuxDes1 == 1){
                //Deja ok
            }else{
                nouvelleValeur1 = 5;
                nouvelleValeur2 = 2;
            }
        }

        List<Integer> nouvellesValeursDes = new ArrayList<>();
        nouvellesValeursDes.add(nouvelleValeur1);
        nouvellesValeursDes.add(nouvelleValeur2);

        return nouvellesValeursDes;

    }

    /**
     * A malus of -2 adds one to each die. If that reaches 7, it takes one back from the higher
     * die, e.g. (2,3) to (3,4) and then (3,3), while (1,1) simply becomes (2,2). Any other
     * negative malus raises the lower die by one, or the second die on a tie, e.g. (2,2) to (2,3).
     */
    List<Integer> calculerResultatsTechniquesMalusSommeInf6(int valeurDeuxDes1, int valeurDeuxDes2, int bonusMalus){
        int nouvelleValeur1 = valeurDeuxDes1;
        int nouvelleValeur2 = valeurDeuxDes2;

        if(bonusMalus==-2){
            nouvelleValeur1 = valeurDeuxDes1+1;
            nouvelleValeur2 = valeurDeuxDes2+1;

            if((nouvelleValeur1+nouvelleValeur2) == 7){
                if(nouvelleValeur1 > nouvelleValeur2){
                    nouvelleValeur1--;
                }else{
                    nouvelleValeur2--;
                }
            }

        }else{//Malus de 1
            if(nouvelleValeur1 < nouvelleValeur2){
                nouvelleValeur1++;
            }else{
                nouvelleValeur2++;
            }
        }

        List<Integer> nouvellesValeursDes = new ArrayList<>();
        nouvellesValeursDes.add(nouvelleValeur1);
        nouvellesValeursDes.add(nouvelleValeur2);

        return nouvellesValeursDes;
    }

    /**
     * A malus of -2 takes one off each die. If that lands on 7, it gives one back to the lower
     * die, e.g. (4,5) to (3,4) and then (4,4), while (5,5) simply becomes (4,4). Any other
     * negative malus lowers the higher die by one, or the second die on a tie, e.g. (5,5) to
     * (5,4).
     */
    List<Integer> calculerResultatsTechniquesMalusSommeSup8(int valeurDeuxDes1, int valeurDeuxDes2, int bonusMalus){

        int nouvelleValeur1 = valeurDeuxDes1;
        int nouvelleValeur2 = valeurDeuxDes2;

        if(bonusMalus==-2){
            nouvelleValeur1 = valeurDeuxDes1-1;
            nouvelleValeur2 = valeurDeuxDes2-1;

            if((nouvelleValeur1+nouvelleValeur2) == 7){
                if(nouvelleValeur1 < nouvelleValeur2){
                    nouvelleValeur1++;
                }else{
                    nouvelleValeur2++;
                }
            }

        }else{//Malus de 1
            if(nouvelleValeur1 > nouvelleValeur2){
                nouvelleValeur1--;
            }else{
                nouvelleValeur2--;
            }
        }

        List<Integer> nouvellesValeursDes = new ArrayList<>();
        nouvellesValeursDes.add(nouvelleValeur1);
        nouvellesValeursDes.add(nouvelleValeur2);

        return nouvellesValeursDes;

    }
    /**
     * A malus of -2 gives (4,3). Any other malus keeps a pair whose first die is 4 or 3, and turns
     * any other pair into (5,2), e.g. (6,1) to (5,2).
     */
    List<Integer> calculerResultatsTechniquesMalusSommeEgal7(int valeurDeuxDes1, int valeurDeuxDes2, int bonusMalus){
        int nouvelleValeur1 = valeurDeuxDes1;
        int nouvelleValeur2 = valeurDeuxDes2;

        if(bonusMalus==-2){
            nouvelleValeur1 = 4;
            nouvelleValeur2 = 3;
        }else{//Malus de 1
            //Affectation déterministe
            if(valeurDeuxDes1 == 4 || valeurDeuxDes1 == 3){
                //Deja ok
            }else{
                nouvelleValeur1 = 5;
                nouvelleValeur2 = 2;
            }
        }

        List<Integer> nouvellesValeursDes = new ArrayList<>();
        nouvellesValeursDes.add(nouvelleValeur1);
        nouvellesValeursDes.add(nouvelleValeur2);

        return nouvellesValeursDes;

    }
    /**
     * A malus of -2 gives (3,3). Otherwise a first die of 3, which with a sum of 6 means (3,3), is
     * kept, and any other pair becomes (4,2).
     */
    List<Integer> calculerResultatsTechniquesMalusSommeEgal6(int valeurDeuxDes1, int valeurDeuxDes2, int bonusMalus){
        int nouvelleValeur1 = valeurDeuxDes1;
        int nouvelleValeur2 = valeurDeuxDes2;

        if(bonusMalus==-2){
            nouvelleValeur1 = 3;
            nouvelleValeur2 = 3;
        }else{//Malus de 1
            //Affectation déterministe
            if(valeurDeuxDes1 == 3){
                //Deja ok
            }else{
                nouvelleValeur1 = 4;
                nouvelleValeur2 = 2;
            }
        }

        List<Integer> nouvellesValeursDes = new ArrayList<>();
        nouvellesValeursDes.add(nouvelleValeur1);
        nouvellesValeursDes.add(nouvelleValeur2);

        return nouvellesValeursDes;

    }
    /**
     * A malus of -2 gives (4,4). Otherwise a first die of 4, which with a sum of 8 means (4,4), is
     * kept, and any other pair becomes (3,5).
     */
    List<Integer> calculerResultatsTechniquesMalusSommeEgal8(int valeurDeuxDes1, int valeurDeuxDes2, int bonusMalus){

        int nouvelleValeur1 = valeurDeuxDes1;
        int nouvelleValeur2 = valeurDeuxDes2;

        if(bonusMalus==-2){
            nouvelleValeur1 = 4;
            nouvelleValeur2 = 4;
        }else{//Malus de 1
            //Affectation déterministe
            if(valeurDeuxDes1 == 4){
                //Deja ok
            }else{
                nouvelleValeur1 = 3;
                nouvelleValeur2 = 5;
            }
        }

        List<Integer> nouvellesValeursDes = new ArrayList<>();
        nouvellesValeursDes.add(nouvelleValeur1);
        nouvellesValeursDes.add(nouvelleValeur2);

        return nouvellesValeursDes;


    }
}
