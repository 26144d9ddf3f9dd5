/*
 * Wraps a JSON text so it can be passed through Android Parcels. The String constructor and
 * setJson accept only text that parses as a JSON object or array. The no-arg and Parcel
 * constructors skip that check.
 */
package com.alvabex.fantasyracing.cloudcode.localdata;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
    La String json doit être valide au format JSON (vérifié par ce constructeur), sinon une
    RuntimeException est levée.
 */

public final class JsonString implements Parcelable {

    String json;

    public JsonString(){
        // Starts empty rather than null, without validation.
        json = new String();
    }

    public JsonString(String json){

        if (isJSONValid(json))
            this.json = json;
    }

    /**
     * Reads back the single string that writeToParcel wrote, without validating it.
     */
    public JsonString(Parcel in){
        json = in.readString();
    }

    public static final Creator<JsonString> CREATOR = new Creator<JsonString>() {
        @Override
        public JsonString createFromParcel(Parcel in) {
            return new JsonString(in);
        }

        @Override
        public JsonString[] newArray(int size) {
            return new JsonString[size];
        }
    };

    public void setJson(String json) {
        if (isJSONValid(json))
            this.json = json;
    }

    public String getJson() {
        return json;
    }

    /**
     * Tries an object first and then an array. For example, "[1,2]" fails JSONObject, passes
     * JSONArray and returns true. Text that fails both throws, so the method never returns false.
     */
    private boolean isJSONValid(String test){
        try{
            new JSONObject(test);
        }catch(JSONException ex){
            try {
                new JSONArray(test);
            }catch (JSONException ex1){
                throw new RuntimeException("Erreur : creation d'un JsonString non valide : " + test);
            }
        }
        return true;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
