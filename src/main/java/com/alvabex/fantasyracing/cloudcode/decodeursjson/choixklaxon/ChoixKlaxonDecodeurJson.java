/*
 * Decodes a horn-choice click into a ChoixKlaxonInfosDecodeesJson by reading the name under the
 * key given for the int selector JSON and matching it against getJsonNomAction of each
 * ChoixKlaxonDisponibles constant; the first equal name is kept, then logged locally and to
 * Firebase.
 */
package com.alvabex.fantasyracing.cloudcode.decodeursjson.choixklaxon;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.localdata.utils.ChoixKlaxonCloudInformation;
import com.alvabex.fantasyracing.cloudcode.localdata.utils.ChoixKlaxonCloudInformation.ChoixKlaxonDisponibles;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoixKlaxonDecodeurJson {
    private final static String LOG_TAG = ChoixKlaxonDecodeurJson.class.getSimpleName();

    public static ChoixKlaxonInfosDecodeesJson decoderJsonClicPreselection(JSONObject json, int JSON) throws JSONException {
        ChoixKlaxonInfosDecodeesJson informationsDecodees = new ChoixKlaxonInfosDecodeesJson();
        String nomActionTexte = json.getString(ChoixKlaxonCloudInformation.getJsonKeyClicSurKlaxon(JSON));

        for (ChoixKlaxonDisponibles choixKlaxon : ChoixKlaxonDisponibles.values()) {
            if(nomActionTexte.equals(choixKlaxon.getJsonNomAction(JSON))){
                informationsDecodees.choixUtilisationKlaxon = choixKlaxon;
                break;
            }
        }

        // The logged name is read back from the matched constant rather than copied from the input
        // text.
        String actionTesteDecodee = informationsDecodees.choixUtilisationKlaxon.getJsonNomAction(JSON);
        StickyApp.logLocalEtFirebase(LOG_TAG, "DecoJson - ", "CI ClicSurKlaxon dec: "+actionTesteDecodee);
        return informationsDecodees;
    }
}
