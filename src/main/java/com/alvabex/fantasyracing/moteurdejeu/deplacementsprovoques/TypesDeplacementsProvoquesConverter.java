package com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques;

import io.objectbox.converter.PropertyConverter;

/**
 * Stores a TypesDeplacementsProvoques as its id. Null maps to null both ways; an unknown stored id
 * throws, so such a row cannot be loaded.
 */
public class TypesDeplacementsProvoquesConverter implements PropertyConverter<TypesDeplacementsProvoques, Integer> {
    @Override
    public TypesDeplacementsProvoques convertToEntityProperty(Integer databaseValue) {
        if (databaseValue == null)
            return null;

        for (TypesDeplacementsProvoques type : TypesDeplacementsProvoques.values()) {
            if (type.getId() == databaseValue)
                return type;
        }

        throw new RuntimeException("TypesDeplacementsProvoquesConverter : valeur sauvegardée en base non identifiée : " + databaseValue);
    }

    @Override
    public Integer convertToDatabaseValue(TypesDeplacementsProvoques entityProperty) {
        if (entityProperty == null)
            return null;

        return entityProperty.getId();
    }
}
