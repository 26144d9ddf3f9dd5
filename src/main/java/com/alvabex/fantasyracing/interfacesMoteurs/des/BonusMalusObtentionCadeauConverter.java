/*
 * Maps BonusMalusObtentionCadeau to and from its integer id for an ObjectBox column; null passes
 * through unchanged in both directions.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.des;

import io.objectbox.converter.PropertyConverter;

public class BonusMalusObtentionCadeauConverter implements PropertyConverter<BonusMalusObtentionCadeau, Integer> {

    @Override
    public BonusMalusObtentionCadeau convertToEntityProperty(Integer databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        // Scans every constant, Aucun included, so id 4 reads back as Aucun here even though
        // fromId returns null for it.
        for (BonusMalusObtentionCadeau bonusMalus : BonusMalusObtentionCadeau.values()) {
            if (bonusMalus.id == databaseValue) {
                return bonusMalus;
            }
        }
        // An id that matches no constant, such as 7, makes the load fail instead of returning
        // null.
        throw new RuntimeException("BonusMalusObtentionCadeauConverter : valeur sauvegardée en base non identifiée : " + databaseValue);
    }

    @Override
    public Integer convertToDatabaseValue(BonusMalusObtentionCadeau entityProperty) {
        if (entityProperty == null) {
            return null;
        }
        return entityProperty.getId();
    }
}
