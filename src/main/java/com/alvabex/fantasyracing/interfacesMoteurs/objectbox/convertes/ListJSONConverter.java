package com.alvabex.fantasyracing.interfacesMoteurs.objectbox.convertes;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.objectbox.converter.PropertyConverter;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * Stores a list of JSONObject as one JSON string through Gson.
 */
public class ListJSONConverter implements PropertyConverter<List<JSONObject>, String> {

    @Override
    public List<JSONObject> convertToEntityProperty(String listeString) {
        // The TypeToken carries the element type, which generic erasure would otherwise drop. A
        // null column string returns a null list.
        Type typeDesDonnesAConverter = new TypeToken<List<JSONObject>>(){}.getType();
        Gson gson = new Gson();
        List<JSONObject> listeATransformer = gson.fromJson(listeString, typeDesDonnesAConverter);
        return listeATransformer;
    }

    @Override
    public String convertToDatabaseValue(List<JSONObject> listeATransformer) {
        Type typeDesDonnesAConverter = new TypeToken<List<JSONObject>>(){}.getType();
        Gson gson = new Gson();
        String listeString = gson.toJson(listeATransformer, typeDesDonnesAConverter);
        return listeString;
    }
}
