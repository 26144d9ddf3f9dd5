/*
 * Decodes remote object-selection interactions, both a click on an object and the confirmation of
 * a choice, into a fresh SelectionneurObjetInfosDecodees. The object's JSON text is matched
 * against the data keys of Objet.TypeObjet. The owner id and owner character index are read when
 * present. The decoded values are then logged and returned.
 */
package com.alvabex.fantasyracing.cloudcode.decodeursjson.selectionneurobjet;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.localdata.utils.SelectionneurObjetCloudInformation;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectionneurObjetDecodeurJson {

    private static final String LOG_TAG = SelectionneurObjetDecodeurJson.class.getSimpleName();

    public static SelectionneurObjetInfosDecodees decoderJsonClicSurObjet(JSONObject data, int versionCode) throws JSONException {

        SelectionneurObjetInfosDecodees infosDecodees = new SelectionneurObjetInfosDecodees();

        String objet = data.getString(SelectionneurObjetCloudInformation.SelectionneurObjetInteractionsDistante.ClicSurObjet.getJsonDataKey(versionCode));
        // "idProp" and "indexPers" are optional. Without them the owner id is "" and the index is
        // -1, so callers must treat -1 as "no owning character".
        String objIdProp = data.has("idProp") ? data.getString("idProp") : "";
        infosDecodees.indexPersonnageProprietaire = (data.has("indexPers")) ? data.getInt("indexPers") : -1;

        // Linear search over the enum constants, stopping at the first match. If no constant's key
        // equals the received text, objetDecode keeps whatever the new instance starts with.
        for (Objet.TypeObjet typeObjet : Objet.TypeObjet.values()) {
            if(typeObjet.getJsonDataKey().equals(objet)){
                infosDecodees.objetDecode = typeObjet;
                break;
            }
        }
        infosDecodees.objIdProprietaire = objIdProp;

        StringBuilder debugInfos = new StringBuilder();
        debugInfos.append("CI ClicSurObjet dec: ");
        debugInfos.append("obj : (").append(objet);
        StickyApp.logLocalEtFirebase(LOG_TAG, "DecoJson - ", debugInfos.toString());

        return infosDecodees;
    }

    /**
     * Same decoding as the object-click method, except that the object name is read under the key
     * for the confirm interaction.
     */
    public static SelectionneurObjetInfosDecodees decoderJsonSelectionObjet(JSONObject data, int versionCode) throws JSONException {

        SelectionneurObjetInfosDecodees infosDecodees = new SelectionneurObjetInfosDecodees();

        String objet = data.getString(SelectionneurObjetCloudInformation.SelectionneurObjetInteractionsDistante.ClicPourValiderObjet.getJsonDataKey(versionCode));
        String objIdProp = data.has("idProp") ? data.getString("idProp") : "";
        infosDecodees.indexPersonnageProprietaire = (data.has("indexPers")) ? data.getInt("indexPers") : -1;

        for (Objet.TypeObjet typeObjet : Objet.TypeObjet.values()) {
            if(typeObjet.getJsonDataKey().equals(objet)){
                infosDecodees.objetDecode = typeObjet;
                break;
            }
        }
        infosDecodees.objIdProprietaire = objIdProp;

        StringBuilder debugInfos = new StringBuilder();
        debugInfos.append("CI ClicPourValiderObjet dec: ");
        debugInfos.append("obj : (").append(objet);
        StickyApp.logLocalEtFirebase(LOG_TAG, "DecoJson - ", debugInfos.toString());

        return infosDecodees;
    }
}
