/*
 * Maps TypesDeplacement values to their int id for storage and back, keeping null as null in both
 * directions.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties;

import io.objectbox.converter.PropertyConverter;

public class TypesDeplacementConverter implements PropertyConverter<TypesDeplacement, Integer> {
    @Override
    public TypesDeplacement convertToEntityProperty(Integer databaseValue) {
        if (databaseValue == null)
            return null;

        TypesDeplacement[] typesDeplacement = TypesDeplacement.values();
        for (TypesDeplacement type : typesDeplacement) {
            if (type.id == databaseValue)
                return type;
        }

        // Unlike NomObstacleConverter, this has no fallback: a stored id that no constant has
        // throws, so loading any row that used a removed constant fails.
        throw new RuntimeException("TypesDeplacementConverter : valeur sauvegardée en base non identifiée : " + databaseValue);
    }

    @Override
    public Integer convertToDatabaseValue(TypesDeplacement entityProperty) {
        if (entityProperty == null)
            return null;

        return entityProperty.getId();
    }
}
