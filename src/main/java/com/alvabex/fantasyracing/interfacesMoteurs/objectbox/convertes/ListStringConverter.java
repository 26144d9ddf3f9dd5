/*
 * Stores a List of String in one ObjectBox string column as a JSON array through Gson, so strings
 * containing commas or quotes come back intact.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.objectbox.convertes;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.objectbox.converter.PropertyConverter;

import java.lang.reflect.Type;
import java.util.List;

public class ListStringConverter implements PropertyConverter<List<String>, String> {

    @Override
    public List<String> convertToEntityProperty(String listeString) {
        Type typeDesDonnesAConverter = new TypeToken<List<String>>(){}.getType();
        Gson gson = new Gson();
        List<String> listeATransformer = gson.fromJson(listeString, typeDesDonnesAConverter);
        return listeATransformer;
    }

    @Override
    public String convertToDatabaseValue(List<String> listeATransformer) {
        // Writing and reading use the same TypeToken, so the text produced here is what
        // convertToEntityProperty expects.
        Type typeDesDonnesAConverter = new TypeToken<List<String>>(){}.getType();
        Gson gson = new Gson();
        String listeString = gson.toJson(listeATransformer, typeDesDonnesAConverter);
        return listeString;
    }
}
