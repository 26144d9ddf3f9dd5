/*
 * Stores a List of Integer in one ObjectBox string column as JSON text through Gson and parses it
 * back when the entity loads.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.objectbox.convertes;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.objectbox.converter.PropertyConverter;

import java.lang.reflect.Type;
import java.util.List;

public class ListIntConverter implements PropertyConverter<List<Integer>, String> {

    @Override
    public List<Integer> convertToEntityProperty(String listeString) {
        // The anonymous TypeToken keeps the element type at run time, so Gson builds Integer
        // elements instead of its default Double for numbers.
        Type typeDesDonnesAConverter = new TypeToken<List<Integer>>(){}.getType();
        Gson gson = new Gson();
        List<Integer> listeATransformer = gson.fromJson(listeString, typeDesDonnesAConverter);
        return listeATransformer;
    }

    @Override
    public String convertToDatabaseValue(List<Integer> listeATransformer) {
        Type typeDesDonnesAConverter = new TypeToken<List<Integer>>(){}.getType();
        Gson gson = new Gson();
        String listeString = gson.toJson(listeATransformer, typeDesDonnesAConverter);
        return listeString;
    }
}
