/*
 * Holds, for one StickyPartie, a list of thresholds per die type and turns a rolled value into the
 * number of faces reached. MapParametrageDesConverter flattens the map into a single string for
 * ObjectBox and rebuilds it on load. The box is created lazily from ObjectBox.get() and shared by
 * all instances.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.des;

import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Transient;
import io.objectbox.converter.PropertyConverter;
import io.objectbox.relation.ToOne;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Entity
public class ParametrageDes{
    private static Box<ParametrageDes> parametrageDesBox;
    private static void creerBox(){
        parametrageDesBox = ObjectBox.get().boxFor(ParametrageDes.class);
    }

    /**
     * This method and the constructor's init both create the shared box on first need, so either
     * one can be the first caller.
     */
    public static Box<ParametrageDes> getBox(){
        if(parametrageDesBox==null){
            creerBox();
        }
        return parametrageDesBox;
    }

    @Id
    long id;

    ToOne<StickyPartie> stickyPartie = new ToOne<>(this, ParametrageDes_.stickyPartie);

    @Transient
    transient BoxStore __boxStore;

    //Objectbox ne supporte pas nativement les Collections/Maps/etc (TBC) donc on fait à la main
    @Convert(converter = MapParametrageDesConverter.class, dbType = String.class)
    Map<TypeDes, List<Integer>> mapParametrageDes;

    /**
     * The map starts empty, so until parametrerDe is called, getParametrageDes returns null and
     * facePourResultat throws.
     */
    public ParametrageDes(){
        init();

        mapParametrageDes = new HashMap<>();
    }

    private void init(){
        if(parametrageDesBox==null){
            creerBox();
        }
    }

    public void setStickyPartie(long idStickyPartie){
        stickyPartie.setTargetId(idStickyPartie);
    }

    /*
    * Paramètre chacun des faces d'un dé avec le seuil associé (à égaler ou dessous seulement)
    * */
    public void parametrerDe(TypeDes des, List<Integer> seuils){
        // Reuses the die's existing list and refills it, so a view returned earlier by
        // getParametrageDes shows the new thresholds. Values are copied one by one, so later
        // changes to seuils do not reach the map.
        if(!mapParametrageDes.containsKey(des)){
            List<Integer> desParametre = new ArrayList<>();
            mapParametrageDes.put(des, desParametre);
        }
        List<Integer> listeParametree = mapParametrageDes.get(des);

        listeParametree.clear();

        for(Integer val : seuils){
            listeParametree.add(val);
        }
    }

    public List<Integer> getParametrageDes(TypeDes des){
        if(mapParametrageDes.containsKey(des)){
            // Returns a read-only view; null means this die was never configured.
            return Collections.unmodifiableList(mapParametrageDes.get(des));
        }else{
            return null;
        }
    }

    /**
     * Counts thresholds from the start of the list that are at or below valeur, and stops at the
     * first larger one, so the list is expected in ascending order. With [3, 6, 9], a value of 7
     * gives 2 and a value of 2 gives 0.
     */
    public int facePourResultat(TypeDes des, int valeur){
        List<Integer> parametrageDe = mapParametrageDes.get(des);

        if(parametrageDe==null){
            throw new RuntimeException("ParametrageDes::facePourResultat() pour typeDes non paramétré : " + des);
        }

        int nbFace = 0;

        for(int val : parametrageDe){
            if(valeur >= val){
                nbFace++;
            }else{
                break;
            }
        }

        return nbFace;
    }

    @Override
    public String toString(){
        StringBuilder strParam = new StringBuilder();
        for(TypeDes typeDes : mapParametrageDes.keySet()){
            strParam.append("Pour dé ").append(typeDes.name()).append(" param : ");
            for(int param : mapParametrageDes.get(typeDes)){
                strParam.append(param).append(", ");
            }
            strParam.append(" ; ");
        }
        return "ParametrageDes{" +
                "mapParametrageDes=" + strParam +
                '}';
    }
    /**
     * Entries are joined by #, and each is the die name, a comma, then its thresholds joined by _,
     * e.g. name,3_6_9#other,2_5.
     */
    public static class MapParametrageDesConverter implements PropertyConverter<Map<TypeDes, List<Integer>>, String> {

        @Override
        public Map<TypeDes, List<Integer>> convertToEntityProperty(String databaseValue) {
            Map<TypeDes, List<Integer>> mapReconstruit = new HashMap<>();

            // An empty stored string gives an empty map.
            if(!databaseValue.isEmpty()){
                //On décompose en les entrées (avec "ToJSON")
                String[] valMap = databaseValue.split("#");
                for(String val : valMap){
                    //depuis 1 ligne, on retrouve le typeDes
                    String[] decomposition = val.split(",");
                    //decomposition[0] => typeDes
                    String typeDesNom = decomposition[0];
                    //decomposition[1] => list<Integer>
                    String[] decompositionParam = decomposition[1].split("_");

                    // Decoding goes through typeDesDepuisJSON while encoding writes getNom, so the
                    // two must map to the same TypeDes for the round trip to keep its keys.
                    TypeDes typeDesDecode = TypeDes.typeDesDepuisJSON(typeDesNom);
                    List<Integer> listeParam = new ArrayList<>();
                    for(String strParam : decompositionParam){
                        int param = Integer.valueOf(strParam);
                        listeParam.add(param);
                    }

                    mapReconstruit.put(typeDesDecode, listeParam);
                }
            }

            return mapReconstruit;
        }

        @Override
        public String convertToDatabaseValue(Map<TypeDes, List<Integer>> entityProperty) {

            //Convention :
            //       Entre chaque TypeDes => #
            //       Entre le TypeDes et la liste d'entiers => ,
            //       Entre les chaques entiers => _

            StringBuilder strParametrage = new StringBuilder("");
            //On boucle sur les couples types de dés / paramétrages
            for(TypeDes typeDes : entityProperty.keySet()){
                strParametrage.append(typeDes.getNom()).append(",");
                //Pour chaque seuil du dé on ajoute à la chaine de caractère
                List<Integer> listeParametrageDes = entityProperty.get(typeDes);
                for(Integer paramDes : listeParametrageDes) {
                    strParametrage.append(paramDes).append("_");//Le _ sert pour reconstituer à l'envers (pour le spliter)
                }

                // Drops the trailing _ left by the loop.
                strParametrage.delete(strParametrage.length() -1, strParametrage.length());
                //Le # sert pour reconstituer à l'envers (pour le spliter)

                strParametrage.append("#");

            }

            //On enlève le dernier #
            if(!entityProperty.isEmpty()){
                // With no entries the builder is empty and there is no trailing # to drop.
                strParametrage.delete(strParametrage.length() -1, strParametrage.length());
            }

            return strParametrage.toString();
        }
    }
}
