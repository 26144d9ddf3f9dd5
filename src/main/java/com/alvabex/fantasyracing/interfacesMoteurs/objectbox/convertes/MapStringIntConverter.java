/*
 * Stores a Map from String to Integer in one string column as a JSON object through Gson, with the
 * keys becoming JSON field names.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.objectbox.convertes;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.objectbox.converter.PropertyConverter;

import java.lang.reflect.Type;
import java.util.Map;

public class MapStringIntConverter implements PropertyConverter<Map<String, Integer>, String> {

    @Override
    public Map<String, Integer> convertToEntityProperty(String listeString) {
        // The TypeToken makes Gson read each value as Integer rather than Double; the parameter
        // holds the JSON object text.
        Type typeDesDonnesAConverter = new TypeToken<Map<String, Integer>>(){}.getType();
        Gson gson = new Gson();
        Map<String, Integer> listeATransformer = gson.fromJson(listeString, typeDesDonnesAConverter);
        return listeATransformer;
    }

    @Override
    public String convertToDatabaseValue(Map<String, Integer> listeATransformer) {
        Type typeDesDonnesAConverter = new TypeToken<Map<String, Integer>>(){}.getType();
        Gson gson = new Gson();
        String listeString = gson.toJson(listeATransformer, typeDesDonnesAConverter);
        return listeString;
    }
}
