/*
 * Stores a list of lists of SPoint as one JSON string through Gson and rebuilds it when the entity
 * loads, with each inner list kept as its own JSON array.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.objectbox.convertes;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;

import io.objectbox.converter.PropertyConverter;

import java.lang.reflect.Type;
import java.util.List;

public class ListListSPointConverter implements PropertyConverter<List<List<SPoint>>, String> {

    @Override
    public List<List<SPoint>> convertToEntityProperty(String listeString) {
        // The TypeToken carries the full nested type, so Gson creates SPoint objects from their
        // JSON fields rather than generic maps.
        Type typeDesDonnesAConverter = new TypeToken<List<List<SPoint>>>(){}.getType();
        Gson gson = new Gson();
        List<List<SPoint>> listeATransformer = gson.fromJson(listeString, typeDesDonnesAConverter);
        return listeATransformer;
    }

    @Override
    public String convertToDatabaseValue(List<List<SPoint>> listeATransformer) {
        Type typeDesDonnesAConverter = new TypeToken<List<List<SPoint>>>(){}.getType();
        Gson gson = new Gson();
        String listeString = gson.toJson(listeATransformer, typeDesDonnesAConverter);
        return listeString;
    }
}
