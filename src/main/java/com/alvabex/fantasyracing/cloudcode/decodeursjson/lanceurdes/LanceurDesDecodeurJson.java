/*
 * Rebuilds dice-roll state from cloud messages into LanceurDesInfosDecodeesJson. Dice are stored
 * under consecutive keys "de0", "de1" and so on, and each loop stops at the first missing index,
 * so a gap hides all later dice. The launch click only maps each die type to results decoded by
 * DecodeurMapResultatsUtil. The roll-state path reads flags, the modifier and each die's natural
 * and technical results, building ResultatDe objects that share one modifier instance. Both paths
 * fill the maps already held by a fresh result object instead of replacing them.
 */
package com.alvabex.fantasyracing.cloudcode.decodeursjson.lanceurdes;

import com.alvabex.fantasyracing.cloudcode.localdata.utils.LanceurDesCloudInformation;
import com.alvabex.fantasyracing.cloudcode.localdata.utils.LanceurDesCloudInformation.LanceurDesInteractionsDistante;
import com.alvabex.fantasyracing.interfacesMoteurs.des.DecodeurMapResultatsUtil;
import com.alvabex.fantasyracing.interfacesMoteurs.des.ModificateurRetournerLeDe;
import com.alvabex.fantasyracing.interfacesMoteurs.des.TypeDes;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ProfilPersonnage;
import com.alvabex.fantasyracing.moteurgraphique.lanceurdes.ResultatDe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LanceurDesDecodeurJson {

    /**
     * Each die's result text is decoded whole; since map.put replaces, two entries of the same
     * type keep only the later list, e.g. de0 and de1 of one type leave only de1's results.
     */
    public static LanceurDesInfosDecodeesJson decoderJsonClicPourLancerLesDes(JSONObject json, int JSON) throws JSONException{
        LanceurDesInfosDecodeesJson informationsDecodees = new LanceurDesInfosDecodeesJson();
        JSONObject infosDataJson = json.getJSONObject(LanceurDesInteractionsDistante.ClicPourLancerLesDes.getJsonDataKey(JSON));
        Map<TypeDes, List<ResultatDe>> map = informationsDecodees.resultatsDesDes;
        int i = 0;
        //On parcourt tant qu'on a encore des de
        while(infosDataJson.has("de"+i)){
            JSONObject jsonDeCourant = infosDataJson.getJSONObject("de"+i);
            TypeDes typeDesCourant = TypeDes.typeDesDepuisJSON(jsonDeCourant.getString(LanceurDesCloudInformation.getJsonKeyTypeDe(JSON)));
            List<ResultatDe> listeResultatsPourLeDeCourant = DecodeurMapResultatsUtil.decoderMapResultats(typeDesCourant, jsonDeCourant.getString(LanceurDesCloudInformation.getJsonKeyResDes(JSON)));
            map.put(typeDesCourant, listeResultatsPourLeDeCourant);
            i++;
        }
        return informationsDecodees;
    }

    /**
     * The roll state is nested under its own key; this method only unwraps it and delegates.
     */
    public static LanceurDesInfosDecodeesJson decoderJsonEtatDuLancer(JSONObject json, int JSON) throws JSONException{
        JSONObject infosDataJson = json.getJSONObject(LanceurDesCloudInformation.getJsonKeyEtatDuLancer(JSON));
        LanceurDesInfosDecodeesJson infosDecodees = decoderJsonInformationsGeneralesDuLancer(infosDataJson, JSON);
        return infosDecodees;
    }

    private static LanceurDesInfosDecodeesJson decoderJsonInformationsGeneralesDuLancer(JSONObject infosDataJson, int JSON) throws JSONException{
        LanceurDesInfosDecodeesJson informationsDecodees = new LanceurDesInfosDecodeesJson();
        informationsDecodees.modificateursActives = infosDataJson.getBoolean(LanceurDesCloudInformation.getJsonKeyModifActive(JSON));
        informationsDecodees.phasePresentationDuResultat = infosDataJson.getBoolean(LanceurDesCloudInformation.getJsonKeyPhasePresResultat(JSON));
        informationsDecodees.nbModificateursDisponibles = infosDataJson.getInt(LanceurDesCloudInformation.getJsonKeyNbModif(JSON));
        // Modifier code 1 means a ModificateurRetournerLeDe built from the ProfilPersonnage whose
        // id is the extra code, and -1 means none. Any other code, or an unknown character id,
        // throws RuntimeException rather than JSONException.
        int typeModifID = infosDataJson.getInt(LanceurDesCloudInformation.getJsonKeyTypeModif(JSON));
        ModificateurRetournerLeDe modificateur = null;
        if(typeModifID == 1){
            int extraModifCode = infosDataJson.getInt(LanceurDesCloudInformation.getJsonKeyExtraModif(JSON));
            ProfilPersonnage personnage = ProfilPersonnage.fromId(extraModifCode);
            if(personnage == null){
                throw new RuntimeException("decoderJsonInformationsGeneralesDuLancer : extra modificateur inconnu : "+extraModifCode);
            }
            // This single instance is passed to every ResultatDe built below.
            modificateur = new ModificateurRetournerLeDe(personnage);
            informationsDecodees.modificateurDuLancer = modificateur;
        }
        else if(typeModifID != -1){
            throw new RuntimeException("decoderJsonInformationsGeneralesDuLancer : typeModificateur inconnu : "+typeModifID);
        }
        else{
            informationsDecodees.modificateurDuLancer = null;
        }

        Map<TypeDes, Integer> map = informationsDecodees.mapDesALancer;
        Map<TypeDes, List<ResultatDe>> map2 = informationsDecodees.resultatsDesDes;
        // i walks the die keys while j counts the dice whose modifier flag is true, which becomes
        // nbModificateursUtilises.
        int i = 0;
        int j = 0;
        //On parcourt tant qu'on a encore des de
        while(infosDataJson.has("de"+i)){
            JSONObject jsonDeCourant = infosDataJson.getJSONObject("de"+i);
            TypeDes typeDesCourant = TypeDes.typeDesDepuisJSON(jsonDeCourant.getString(LanceurDesCloudInformation.getJsonKeyTypeDe(JSON)));
            int resultatNaturelcourant = jsonDeCourant.getInt(LanceurDesCloudInformation.getJsonKeyResNaturel(JSON));
            boolean modificateurUtiliseCourant = jsonDeCourant.getBoolean(LanceurDesCloudInformation.getJsonKeyModifUtilise(JSON));
            String infosResultatTechnique = jsonDeCourant.getString(LanceurDesCloudInformation.getJsonKeyResTechDes(JSON));
            //on decode la liste des resultats techniques
            List<Integer> listeResultatTechnique = new ArrayList<>();
            // Technical results are comma-separated integers without trimming, e.g. "4,2" gives
            // [4, 2], while "4, 2" makes Integer.valueOf throw NumberFormatException.
            String[] stringResTech = infosResultatTechnique.split(",");
            for(String s: stringResTech){
                listeResultatTechnique.add(Integer.valueOf(s));
            }
            ResultatDe tmp = new ResultatDe(typeDesCourant, modificateur);
            // The natural and technical results are set first, and the modifier is triggered only
            // afterwards, for dice flagged as having used it.
            tmp.setPremierResultat(resultatNaturelcourant, listeResultatTechnique);
            if(modificateurUtiliseCourant){
                j++;
                tmp.declencherModificateur();
            }
            // Dice of the same type accumulate here: de0 and de2 of type A with de1 of type B give
            // A a list of two results and mapDesALancer {A=2, B=1}.
            if (map2.containsKey(typeDesCourant)) {
                List<ResultatDe> list = map2.get(typeDesCourant);
                list.add(tmp);
            } else {
                List<ResultatDe> list = new ArrayList<>();
                list.add(tmp);
                map2.put(typeDesCourant, list);
            }
            Integer nb = Integer.valueOf(0);
            if (map.containsKey(typeDesCourant)) {
                nb = map.get(typeDesCourant);
            }
            map.put(typeDesCourant, nb + 1);
            i++;
        }
        informationsDecodees.nbModificateursUtilises = j;
        return informationsDecodees;
    }
}
