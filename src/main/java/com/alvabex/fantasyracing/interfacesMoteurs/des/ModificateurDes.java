package com.alvabex.fantasyracing.interfacesMoteurs.des;

import java.util.List;

/**
 * Changes the result of a die. getId names the kind of modifier and getIdExtra its parameter;
 * together they are what the ResultatStepJeu converters store to rebuild it.
 */
public interface ModificateurDes {

    int getId();

    int getIdExtra();

    /**
     * Result of the die once modified, computed from its technical values.
     */
    int resultatModifie(TypeDes des, List<Integer> valeursDes);

    /**
     * Technical values of the die once modified.
     */
    List<Integer> resultatsTechniquesModifies(TypeDes des, List<Integer> valeursDes);
}
