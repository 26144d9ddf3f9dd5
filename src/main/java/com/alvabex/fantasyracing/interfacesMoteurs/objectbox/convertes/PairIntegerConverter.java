/*
 * Packs a Pair of two integers into one Integer column as first + second * 1000 and splits it back
 * on load; null maps to null in both directions.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.objectbox.convertes;

import androidx.core.util.Pair;

import io.objectbox.converter.PropertyConverter;

public class PairIntegerConverter implements PropertyConverter<Pair<Integer, Integer>, Integer> {

    /**
     *
     * @param valeurRetourneeParBDD La valeur retournée par la base de données
     */
    @Override
    public Pair<Integer, Integer> convertToEntityProperty(Integer valeurRetourneeParBDD) {
        if (valeurRetourneeParBDD == null) return null;

        // Example: Pair(7, 3) is stored as 3007; 3007 / 1000 = 3 and 3007 - 3000 = 7, so Pair(7,
        // 3) comes back. The round trip holds for non-negative values with first below 1000.
        int premiereValeur = valeurRetourneeParBDD / 1000;
        int secondeValeur = valeurRetourneeParBDD - premiereValeur*1000;

        return new Pair<>(secondeValeur, premiereValeur);
    }

    /**
     *
     * @param entiteContenantPairs L'entite à transformer
     */
    @Override
    public Integer convertToDatabaseValue(Pair<Integer, Integer> entiteContenantPairs) {
        return (entiteContenantPairs == null) ? null : entiteContenantPairs.first + entiteContenantPairs.second*1000;
    }
}
