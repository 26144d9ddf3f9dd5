package com.alvabex.fantasyracing.interfacesMoteurs.objectbox.convertes;

import io.objectbox.converter.PropertyConverter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores a list of JSONObject as one JSON array string through org.json, so nested objects and
 * number types read back as they were put.
 */
public class ListJSONConverter implements PropertyConverter<List<JSONObject>, String> {

    @Override
    public List<JSONObject> convertToEntityProperty(String listeString) {
        // A null column string returns a null list.
        if (listeString == null) return null;
        List<JSONObject> listeATransformer = new ArrayList<>();
        try {
            JSONArray tableauJSON = new JSONArray(listeString);
            for (int i = 0; i < tableauJSON.length(); i++)
                listeATransformer.add(tableauJSON.getJSONObject(i));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return listeATransformer;
    }

    @Override
    public String convertToDatabaseValue(List<JSONObject> listeATransformer) {
        String listeString = (listeATransformer == null) ? null : new JSONArray(listeATransformer).toString();
        return listeString;
    }
}
