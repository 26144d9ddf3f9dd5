/*
 * Decodes remote path-selection interactions from JSON into a fresh
 * SelectionneurCheminInfosDecodees, logs a short summary and returns it. Each method asks
 * SelectionneurCheminCloudInformation for the key names that match the given versionCode, so
 * senders and readers of different versions can agree on field names. Grid cells travel as "x,y"
 * text and are turned into SPoint values. A whole path is a ";"-separated list of such pairs.
 */
package com.alvabex.fantasyracing.cloudcode.decodeursjson.selectionneurchemin;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.localdata.utils.SelectionneurCheminCloudInformation;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectionneurCheminDecodeurJson {

    private static final String LOG_TAG = SelectionneurCheminDecodeurJson.class.getSimpleName();

    /**
     * Fills only caseImpactantChemin. A missing key raises JSONException, but a badly formed
     * coordinate raises NumberFormatException or ArrayIndexOutOfBoundsException instead, and
     * callers that catch only JSONException will not see those.
     */
    public static SelectionneurCheminInfosDecodees decoderJsonClicSurCasePourChemin(JSONObject data, int versionCode) throws JSONException {

        SelectionneurCheminInfosDecodees infosDecodees = new SelectionneurCheminInfosDecodees();

        String coordonneeCase = data.getString(SelectionneurCheminCloudInformation.SelectionneurCheminInteractionsDistante.ClicSurCasePourChemin.getJsonDataKey(versionCode));
        // Splitting on "," and trimming each part lets spaces pass, so " 3, 7" gives parts " 3"
        // and " 7", then x = 3 and y = 7. Any text after a second comma is ignored.
        String[] splitCoord_XY = coordonneeCase.split(",");
        int x = Integer.valueOf(splitCoord_XY[0].trim());
        int y = Integer.valueOf(splitCoord_XY[1].trim());
        infosDecodees.caseImpactantChemin = new SPoint(x, y);

        StringBuilder debugInfos = new StringBuilder();
        debugInfos.append("CI ClicSurCasePourChemin dec: ");
        debugInfos.append("coord : ").append(infosDecodees.caseImpactantChemin.toStringLight());
        StickyApp.logLocalEtFirebase(LOG_TAG, "DecoJson - ", debugInfos.toString());

        return infosDecodees;
    }

    /**
     * Same parsing as the cell-click decoder, but the point goes into casePourValidationChemin and
     * the other fields stay untouched.
     */
    public static SelectionneurCheminInfosDecodees decoderJsonClicPourValidationChemin(JSONObject data, int versionCode) throws JSONException {

        SelectionneurCheminInfosDecodees infosDecodees = new SelectionneurCheminInfosDecodees();

        String coordonneeCase = data.getString(SelectionneurCheminCloudInformation.SelectionneurCheminInteractionsDistante.ClicPourValidationChemin.getJsonDataKey(versionCode));
        String[] splitCoord_XY = coordonneeCase.split(",");
        int x = Integer.valueOf(splitCoord_XY[0].trim());
        int y = Integer.valueOf(splitCoord_XY[1].trim());
        infosDecodees.casePourValidationChemin = new SPoint(x, y);

        StringBuilder debugInfos = new StringBuilder();
        debugInfos.append("CI ClicPourValidationChemin dec: ");
        debugInfos.append("coord : ").append(infosDecodees.casePourValidationChemin.toStringLight());
        StickyApp.logLocalEtFirebase(LOG_TAG, "DecoJson - ", debugInfos.toString());

        return infosDecodees;
    }

    /**
     * Decodes a full selection snapshot held in a nested object: the path cells, the last clicked
     * cell and the long-pressed cell. Each of the three keys must be present, but any of them may
     * hold the text "null" to mean absent.
     */
    public static SelectionneurCheminInfosDecodees decoderJsonEtatDeLaSelection(JSONObject data, int versionCode) throws JSONException {

        SelectionneurCheminInfosDecodees infosDecodees = new SelectionneurCheminInfosDecodees();
        // The list is created even when the path is absent, so callers get an empty list rather
        // than no list.
        infosDecodees.listeCasesChemin = new ArrayList<>();

        JSONObject etatDeLaSelection = data.getJSONObject(SelectionneurCheminCloudInformation.getJsonKeyEtatDeLaSelection(versionCode));

        StringBuilder debugInfos = new StringBuilder();
        debugInfos.append("CI EtatDeLaSelection dec: ");

        String coordonneesCasesChemin = etatDeLaSelection.getString(SelectionneurCheminCloudInformation.getJsonKeyCheminSelectionne(versionCode));
        // The literal text "null" marks "no path yet". The list then stays empty and nothing is
        // parsed.
        if (!coordonneesCasesChemin.equals("null")) {
            // Example: "1,2;3,4" splits into "1,2" and "3,4", giving the points (1,2) then (3,4).
            // Order is kept, so the list follows the path as sent.
            String[] caseChemin_XY = coordonneesCasesChemin.split(";");
            for (String coordXY : caseChemin_XY) {
                String[] split_x_et_y =coordXY.split(",");
                int x = Integer.valueOf(split_x_et_y[0].trim());
                int y = Integer.valueOf(split_x_et_y[1].trim());
                SPoint newPoint = new SPoint(x, y);
                infosDecodees.listeCasesChemin.add(newPoint);
                debugInfos.append("case : ").append(newPoint.toStringLight()).append(" ");
            }
        }

        // When the value is "null", caseImpactantChemin is left unset and nothing about it is
        // added to the log text.
        String caseImpactantChemin = etatDeLaSelection.getString(SelectionneurCheminCloudInformation.getJsonKeyDerniereCaseCliquee(versionCode));
        if (!caseImpactantChemin.equals("null")) {
            String[] coordCaseImpact_XY =caseImpactantChemin.split(",");
            int x = Integer.valueOf(coordCaseImpact_XY[0].trim());
            int y = Integer.valueOf(coordCaseImpact_XY[1].trim());
            infosDecodees.caseImpactantChemin = new SPoint(x, y);
            debugInfos.append(". Derniere case cliquee : ").append(infosDecodees.caseImpactantChemin.toStringLight()).append(" ");
        }

        // The long-press key fills casePourValidationChemin, the same field that
        // decoderJsonClicPourValidationChemin sets.
        String casePourValidationChemin = etatDeLaSelection.getString(SelectionneurCheminCloudInformation.getJsonKeyClicLongSurCase(versionCode));
        if (!casePourValidationChemin.equals("null")) {
            String[] coordCasePourValChemin_XY =casePourValidationChemin.split(",");
            int x = Integer.valueOf(coordCasePourValChemin_XY[0].trim());
            int y = Integer.valueOf(coordCasePourValChemin_XY[1].trim());
            infosDecodees.casePourValidationChemin = new SPoint(x, y);
            debugInfos.append(". Clic long sur case : ").append(infosDecodees.casePourValidationChemin.toStringLight()).append(" ");
        }

        StickyApp.logLocalEtFirebase(LOG_TAG, "DecoJson - ", debugInfos.toString());

        return infosDecodees;
    }
}
