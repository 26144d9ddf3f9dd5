/*
 * Decodes the three cell-selection messages into SelectionneurCasesInfosDecodees: a click on a
 * cell, a click on the validation button and the full selection state. Cells travel as "x,y" text
 * turned into SPoint, with the literal "null" standing for no cell in the validation and state
 * messages, and the path index travels as text. The validation and state decoders read the same
 * three fields from a nested object and differ only in the key of that object and the log prefix.
 * Each method logs what it decoded locally and to Firebase before returning.
 */
package com.alvabex.fantasyracing.cloudcode.decodeursjson.selectionneurcases;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.localdata.utils.SelectionneurCasesCloudInformation;
import com.alvabex.fantasyracing.cloudcode.localdata.utils.SelectionneurCasesCloudInformation.SelectionneurCasesInteractionsDistante;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectionneurCasesDecodeurJson {
    private final static String LOG_TAG = SelectionneurCasesDecodeurJson.class.getSimpleName();


    //TODO modifier le parser de coordonnees pour ne pas avoir a gerer le cas ou il y a des espaces ?

    public static SelectionneurCasesInfosDecodees decoderJsonClicSurCase(JSONObject json, int JSON) throws JSONException {
        // The cell text sits directly under the click key, not in a nested object, and has no
        // "null" case here, so it must be "x,y"; e.g. "12, 4" gives SPoint(12, 4), while text
        // without a comma makes s[1] throw ArrayIndexOutOfBoundsException.
        SelectionneurCasesInfosDecodees informationsDecodees = new SelectionneurCasesInfosDecodees();
        //Apres un clic sur une case, on recoit les coordonnees de la case, et eventuellement l'index du chemin
        String caseATesterCoordonneesTexte = json.getString(SelectionneurCasesInteractionsDistante.ClicSurCase.getJsonDataKey(JSON));
        String[] s = caseATesterCoordonneesTexte.split(",");
        int x = Integer.valueOf(s[0].trim());
        int y = Integer.valueOf(s[1].trim());
        informationsDecodees.casePreselectionnee = new SPoint(x, y);
        // optString returns an empty string when the key is absent, in which case indexChemin is
        // left as constructed; a present but non-numeric value makes parseInt throw
        // NumberFormatException.
        String indexChemin = json.optString(SelectionneurCasesCloudInformation.getJsonKeyIndexChemin(JSON));
        if(!indexChemin.isEmpty()){
            informationsDecodees.indexChemin = Integer.parseInt(indexChemin);
        }

        String sTextjson = "CI clicSurCase dec: coord : "+informationsDecodees.casePreselectionnee.toStringLight()+"ind che : "+informationsDecodees.indexChemin;
        StickyApp.logLocalEtFirebase(LOG_TAG, "DecoJson - ", sTextjson);
        return informationsDecodees;
    }

    public static SelectionneurCasesInfosDecodees decoderJsonClicPourValidationCase(JSONObject json, int JSON) throws JSONException {
        SelectionneurCasesInfosDecodees informationsDecodees = new SelectionneurCasesInfosDecodees();
        JSONObject infosDataJson = json.getJSONObject(SelectionneurCasesInteractionsDistante.ClicPourValidationCase.getJsonDataKey(JSON));
        //Apres un clic sur le bouton de validation de case, on recoit la case actuellement pre selectionnee,
        //la case a tester pour le choix du chemin et l'index du chemin
        //case actuellement pre-selectionnee :
        String caseActuellementPreSelectionneeCoordonneesTexte = infosDataJson.getString(SelectionneurCasesCloudInformation.getJsonKeyCasePreselectionnee(JSON));
        // Either cell can be absent, marked by the text "null", and the field is then set to null
        // explicitly; the log below checks for that before calling toStringLight.
        if(!caseActuellementPreSelectionneeCoordonneesTexte.equals("null")) {
            String[] s = caseActuellementPreSelectionneeCoordonneesTexte.split(",");
            int x = Integer.valueOf(s[0].trim());
            int y = Integer.valueOf(s[1].trim());
            informationsDecodees.casePreselectionnee = new SPoint(x, y);
        }else{
            informationsDecodees.casePreselectionnee = null;
        }

        //case a tester pour le choix du chemin :
        String casePourCheminCoordonneesTexte = infosDataJson.getString(SelectionneurCasesCloudInformation.getJsonKeyCasePourChemin(JSON));
        // The cell used to test the path choice is parsed the same way as the pre-selected cell,
        // so the same "x,y" format and the same exceptions apply.
        if(!casePourCheminCoordonneesTexte.equals("null")) {
            String[] s = casePourCheminCoordonneesTexte.split(",");
            int x = Integer.valueOf(s[0].trim());
            int y = Integer.valueOf(s[1].trim());
            informationsDecodees.casePourChoixChemin = new SPoint(x, y);
        }else{
            informationsDecodees.casePourChoixChemin = null;
        }

        // Here the path index is mandatory: getString throws JSONException if the key is missing,
        // and Integer.valueOf throws NumberFormatException for text such as "null".
        String dejaProcedeIndexChemin = infosDataJson.getString(SelectionneurCasesCloudInformation.getJsonKeyIndexChemin(JSON));
        informationsDecodees.indexChemin = Integer.valueOf(dejaProcedeIndexChemin);

        // Null cells are written as "null" in the log, so toStringLight is only called on parsed
        // points.
        StringBuilder sb = new StringBuilder("CI clicPourValidationCase dec: ");

        if(informationsDecodees.casePreselectionnee != null){
            sb.append("casePres : ").append(informationsDecodees.casePreselectionnee.toStringLight());
        }
        else{
            sb.append("casePres : null");
        }
        if(informationsDecodees.casePourChoixChemin != null){
            sb.append("caseChoixChem : ").append(informationsDecodees.casePourChoixChemin.toStringLight());
        }
        else{
            sb.append("caseChoixChem : null");
        }
        sb.append("Index chem : ").append(informationsDecodees.indexChemin);
        StickyApp.logLocalEtFirebase(LOG_TAG, "DecoJson - ", sb.toString());
        return informationsDecodees;
   }

    public static SelectionneurCasesInfosDecodees decoderJsonEtatDeLaSelection(JSONObject json, int JSON) throws JSONException {
        SelectionneurCasesInfosDecodees informationsDecodees = new SelectionneurCasesInfosDecodees();
        // Same fields and parsing rules as the validation click, but read from the object under
        // the selection-state key.
        JSONObject infosDataJson = json.getJSONObject(SelectionneurCasesCloudInformation.getJsonKeyEtatDeLaSelection(JSON));
        //l'etat de la selection de cases contient : la case actuellement pre selectionnee,
        //la case a tester pour le choix du chemin et l'index du chemin
        //case actuellement pre-selectionnee :
        String caseActuellementPreSelectionneeCoordonneesTexte = infosDataJson.getString(SelectionneurCasesCloudInformation.getJsonKeyCasePreselectionnee(JSON));
        // e.g. "0,5" gives SPoint(0, 5), and "null" leaves no pre-selected cell.
        if(!caseActuellementPreSelectionneeCoordonneesTexte.equals("null")) {
            String[] s = caseActuellementPreSelectionneeCoordonneesTexte.split(",");
            int x = Integer.valueOf(s[0].trim());
            int y = Integer.valueOf(s[1].trim());
            informationsDecodees.casePreselectionnee = new SPoint(x, y);
        }else{
            informationsDecodees.casePreselectionnee = null;
        }

        //case a tester pour le choix du chemin :
        String casePourCheminCoordonneesTexte = infosDataJson.getString(SelectionneurCasesCloudInformation.getJsonKeyCasePourChemin(JSON));
        // Each cell is decoded on its own, so a "null" path cell alongside a set pre-selected cell
        // is accepted.
        if(!casePourCheminCoordonneesTexte.equals("null")) {
            String[] s = casePourCheminCoordonneesTexte.split(",");
            int x = Integer.valueOf(s[0].trim());
            int y = Integer.valueOf(s[1].trim());
            informationsDecodees.casePourChoixChemin = new SPoint(x, y);
        }else{
            informationsDecodees.casePourChoixChemin = null;
        }

        // As in the validation decoder, the index must be present and numeric.
        String indexChemin = infosDataJson.getString(SelectionneurCasesCloudInformation.getJsonKeyIndexChemin(JSON));
        informationsDecodees.indexChemin = Integer.valueOf(indexChemin);

        StringBuilder sb = new StringBuilder("CI EtatDeLaSelection dec: ");

        if(informationsDecodees.casePreselectionnee != null){
            sb.append("casePres : ").append(informationsDecodees.casePreselectionnee.toStringLight());
        }
        else{
            sb.append("casePres : null");
        }
        if(informationsDecodees.casePourChoixChemin != null){
            sb.append("caseChoixChem : ").append(informationsDecodees.casePourChoixChemin.toStringLight());
        }
        else{
            sb.append("caseChoixChem : null");
        }
        sb.append("Index chem : ").append(informationsDecodees.indexChemin);
        StickyApp.logLocalEtFirebase(LOG_TAG, "DecoJson - ", sb.toString());
        return informationsDecodees;
    }
}
