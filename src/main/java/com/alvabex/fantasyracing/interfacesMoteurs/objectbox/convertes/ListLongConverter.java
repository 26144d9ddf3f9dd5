/*
 * Stores a List of Long in one ObjectBox string column as JSON text through Gson and parses it
 * back on load.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.objectbox.convertes;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.objectbox.converter.PropertyConverter;

import java.lang.reflect.Type;
import java.util.List;

public class ListLongConverter implements PropertyConverter<List<Long>, String> {

    @Override
    public List<Long> convertToEntityProperty(String listeString) {
        // Without the TypeToken's element type, Gson would read the numbers as Double; with it,
        // each one becomes a Long.
        Type typeDesDonnesAConverter = new TypeToken<List<Long>>(){}.getType();
        Gson gson = new Gson();
        List<Long> listeATransformer = gson.fromJson(listeString, typeDesDonnesAConverter);
        return listeATransformer;
    }

    @Override
    public String convertToDatabaseValue(List<Long> listeATransformer) {
        Type typeDesDonnesAConverter = new TypeToken<List<Long>>(){}.getType();
        Gson gson = new Gson();
        String listeString = gson.toJson(listeATransformer, typeDesDonnesAConverter);
        return listeString;
    }
}
