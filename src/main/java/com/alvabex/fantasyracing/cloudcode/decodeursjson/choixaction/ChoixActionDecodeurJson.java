/*
 * Turns the two action-choice messages into a ChoixActionInfosDecodeesJson. A plain click carries
 * only an action name, while the validation click nests a data object holding the action name, a
 * pre-selected cell and a pre-selected object. Both methods resolve the name by comparing it with
 * getJsonNomAction of each ChoixActionDisponibles constant. Every key lookup passes the same int
 * selector JSON, so keys and names must come from the same selector the sender used. Each method
 * ends by logging the decoded values locally and to Firebase.
 */
package com.alvabex.fantasyracing.cloudcode.decodeursjson.choixaction;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.localdata.utils.ChoixActionCloudInformation;
import com.alvabex.fantasyracing.cloudcode.localdata.utils.ChoixActionCloudInformation.ChoixActionDisponibles;
import com.alvabex.fantasyracing.cloudcode.localdata.utils.ChoixActionCloudInformation.ChoixActionInteractionsDistante;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoixActionDecodeurJson {
    private final static String LOG_TAG = ChoixActionDecodeurJson.class.getSimpleName();

    /**
     * Reads the action name at the top level of the message; the first constant whose name equals
     * it wins, so constant order decides if two names coincide.
     */
    public static ChoixActionInfosDecodeesJson decoderJsonClicSurAction(JSONObject json, int JSON) throws JSONException {
        ChoixActionInfosDecodeesJson informationsDecodees = new ChoixActionInfosDecodeesJson();
        String nomActionTexte = json.getString(ChoixActionCloudInformation.getJsonKeyClicSurAction(JSON));

        for (ChoixActionDisponibles choixAction : ChoixActionDisponibles.values()) {
            if(nomActionTexte.equals(choixAction.getJsonNomAction(JSON))){
                informationsDecodees.actionDecodee = choixAction;
                break;
            }
        }

        String actionTesteDecodee = informationsDecodees.actionDecodee.getJsonNomAction(JSON);
        StickyApp.logLocalEtFirebase(LOG_TAG, "DecoJson - ", "CI ClicSurAction dec: "+actionTesteDecodee);
        return informationsDecodees;
    }

    public static ChoixActionInfosDecodeesJson decoderJsonClicPourValidationAction(JSONObject json, int JSON) throws JSONException {
        ChoixActionInfosDecodeesJson informationsDecodees = new ChoixActionInfosDecodeesJson();
        // Unlike a plain click, the validation payload sits in a nested object, and a missing key
        // makes getJSONObject or getString throw JSONException.
        JSONObject infosDataJson = json.getJSONObject(ChoixActionInteractionsDistante.ClicPourValidationAction.getJsonDataKey(JSON));
        String nomActionTexte = infosDataJson.getString(ChoixActionCloudInformation.getJsonKeyClicSurAction(JSON));

        for (ChoixActionDisponibles choixAction : ChoixActionDisponibles.values()) {
            if(nomActionTexte.equals(choixAction.getJsonNomAction(JSON))){
                informationsDecodees.actionDecodee = choixAction;
                break;
            }
        }

        //La case actuellement pre-selectionne
        String casePreSelectionnerTexte = infosDataJson.getString(ChoixActionCloudInformation.getJsonKeyCasePreselectionnee(JSON));
        // The literal text "null" marks no pre-selected cell; otherwise the text is "x,y" with
        // optional spaces, e.g. " 3, 7" gives SPoint(3, 7), and text without a comma makes s[1]
        // throw ArrayIndexOutOfBoundsException.
        if(!casePreSelectionnerTexte.equals("null")) {
            String[] s = casePreSelectionnerTexte.split(",");
            int x = Integer.valueOf(s[0].trim());
            int y = Integer.valueOf(s[1].trim());
            informationsDecodees.caseSelectionnee = new SPoint(x, y);
        }
        else{
            informationsDecodees.caseSelectionnee = null;
        }

        //L'objet actuellement pre-selectionne
        String StringObjetPreSelectionner = infosDataJson.getString(ChoixActionCloudInformation.getJsonKeyObjetPreselectionne(JSON));
        // Owner id and character index are only read when an object is selected; absent keys leave
        // them at "" and -1.
        if(!StringObjetPreSelectionner.equals("null")) {
            informationsDecodees.objetSelectionne = Objet.TypeObjet.fromJsonDataKey(StringObjetPreSelectionner);
            informationsDecodees.objIdProprietaire = "";
            if(infosDataJson.has("idProp")) {
                informationsDecodees.objIdProprietaire = infosDataJson.getString("idProp");
            }
            informationsDecodees.indexProprietaireObjet = -1;
            if(infosDataJson.has("indexPers")) {
                informationsDecodees.indexProprietaireObjet = infosDataJson.getInt("indexPers");
            }
        }
        else{
            informationsDecodees.objetSelectionne = null;
        }


        // The log line writes "null" in place of an absent cell or object, so toString is only
        // called on values that were set.
        StringBuilder sb = new StringBuilder("CI ClicPourValidationAction dec: ");
        sb.append(informationsDecodees.actionDecodee.getJsonNomAction(JSON));
        sb.append(", case sel : ");
        if(informationsDecodees.caseSelectionnee != null){
            sb.append(informationsDecodees.caseSelectionnee.toString());
        }
        else{
            sb.append("null");
        }
        sb.append(", obj sel : ");
        if(informationsDecodees.objetSelectionne != null){
            sb.append(informationsDecodees.objetSelectionne.toString());
        }
        else{
            sb.append("null");
        }
        StickyApp.logLocalEtFirebase(LOG_TAG, "DecoJson - ", sb.toString());
        return informationsDecodees;
    }
}
