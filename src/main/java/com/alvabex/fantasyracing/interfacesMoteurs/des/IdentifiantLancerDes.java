/*
 * ObjectBox entity recording one dice throw for a player in a game: the throw identifier plus, for
 * each dice type, the values rolled. The values sit in a map that the nested converter stores as
 * one JSON string. Both constructors refresh the shared static Box, so ObjectBox.get() must be
 * ready before any instance is built, and getBox gives callers that same Box. ajouterResultatDes
 * fills the map, and lancerAEteEffectue reports whether anything has been added.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.des;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;

import io.objectbox.Box;
import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.converter.PropertyConverter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Entity
public class IdentifiantLancerDes {

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("IdentifiantLancerDes : id " + id + ", idJou : " + idJoueur + ", SPid : " + stickyPartieId + ", identifiantLancer : " + identifiantLancer);
        // Writes one line per dice type after the header; the header itself is not followed by a
        // line break.
        for(TypeDes typeDes : resultatsDesDes.keySet()) {
            sb.append("                    " + typeDes.getNom() + " : ");
            for (Integer de : resultatsDesDes.get(typeDes)) {
                sb.append(de + " - ");
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    @Id
    private long id;

    private long stickyPartieId;

    private long idJoueur;

    // stocké en base sous forme JSON
    @Convert(converter=MapTypesDesListeResultatsConverter.class, dbType=String.class)
    private Map<TypeDes, List<Integer>> resultatsDesDes;

    private long identifiantLancer;

    /**
     * Shared by all instances and reassigned by every constructor through init.
     */
    static public Box<IdentifiantLancerDes> identifiantLancerDesBox;

    public IdentifiantLancerDes(){
        init();
        resultatsDesDes = new HashMap<>();
    }

    public IdentifiantLancerDes(long stickyPartieId, long idJoueur, long identifiantLancer) {
        init();
        this.stickyPartieId = stickyPartieId;
        this.idJoueur = idJoueur;
        this.identifiantLancer = identifiantLancer;
        resultatsDesDes = new HashMap<>();
    }

    private void init() {
        creerBox();
    }

    private static void creerBox() {
        identifiantLancerDesBox = ObjectBox.get().boxFor(IdentifiantLancerDes.class);
    }

    public static Box<IdentifiantLancerDes> getBox() {
        // Lazy path for callers that need the Box before any instance exists.
        if (identifiantLancerDesBox == null) {
            creerBox();
        }
        return identifiantLancerDesBox;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getStickyPartieId() {
        return stickyPartieId;
    }

    public void setStickyPartieId(long stickyPartieId) {
        this.stickyPartieId = stickyPartieId;
    }

    public Map<TypeDes, List<Integer>> getResultatsDesDes() {
        return resultatsDesDes;
    }

    public long getIdentifiantLancer() {
        return identifiantLancer;
    }


    public long getIdJoueur() {
        return idJoueur;
    }

    public boolean lancerAEteEffectue() {
        // True as soon as any dice type has an entry, even if only one value was added.
        return resultatsDesDes.isEmpty() == false;
    }

    /**
     * Appends the main value and then the complementary ones to the list for that type, creating
     * the list on first use. Example: adding 5 with [2, 3] and then 6 with [] for the same type
     * gives [5, 2, 3, 6]. A null complementary list throws.
     */
    public void ajouterResultatDes(TypeDes typeDes, Integer _des, List<Integer> _desComplementaires) {
        if (resultatsDesDes.containsKey(typeDes)) {
            resultatsDesDes.get(typeDes).add(_des);
            for (Integer des_c : _desComplementaires) {
                resultatsDesDes.get(typeDes).add(des_c);
            }
        } else {
            List<Integer> listeToutesDes = new ArrayList<>();
            listeToutesDes.add(_des);
            for (Integer des_c : _desComplementaires) {
                listeToutesDes.add(des_c);
            }
            resultatsDesDes.put(typeDes, listeToutesDes);
        }
    }

    public static class MapTypesDesListeResultatsConverter implements PropertyConverter<Map<TypeDes, List<Integer>>, String> {

        @Override
        public Map<TypeDes, List<Integer>> convertToEntityProperty(String databaseValue) {
            // A missing column reads back as a null map, not an empty one.
            if (databaseValue == null) {
                return null;
            }
            // The type token keeps the generic key and value types, so Gson can rebuild the
            // TypeDes keys from JSON member names and the values as integer lists.
            Type type = new TypeToken<Map<TypeDes, List<Integer>>>(){}.getType();
            Map<TypeDes, List<Integer>> resultats = new Gson().fromJson(databaseValue, type);
            return resultats;
        }

        @Override
        public String convertToDatabaseValue(Map<TypeDes, List<Integer>> entityProperty) {
            if (entityProperty == null) {
                return null;
            }
            Type type = new TypeToken<Map<TypeDes, List<Integer>>>(){}.getType();
            String json = new Gson().toJson(entityProperty, type);
            return json;
        }

    }

}
