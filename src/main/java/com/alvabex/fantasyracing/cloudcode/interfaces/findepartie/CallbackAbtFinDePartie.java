/*
 * Handles LiveQuery events announcing a published end of game and stores their ranking points and
 * won PO on the matching local game. Events from the current user are ignored. For other events
 * both JSON strings are parsed into maps, and each parse failure is recorded in Crashlytics
 * without stopping the event. The game found by its online id then receives the maps through
 * setAndPutFinDePartiePubliee, and one trace is logged locally and to Firebase at the end.
 */
package com.alvabex.fantasyracing.cloudcode.interfaces.findepartie;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie_;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.livequery.SubscriptionHandling;

import io.objectbox.query.QueryBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CallbackAbtFinDePartie implements SubscriptionHandling.HandleEventCallback<ParseObject> {

    private final static String LOG_TAG = CallbackAbtFinDePartie.class.getSimpleName();

    @Override
    public void onEvent(ParseQuery<ParseObject> query, ParseObject object) {

        StringBuilder builder = new StringBuilder();

        JSONObject detailsPDCJson;
        JSONObject detailsPOJson;
        // Both maps start empty, so a field that fails to parse is passed on as an empty map.
        Map<String, Integer> detailsPointsDeClassement = new HashMap<>();
        Map<String, Integer> detailsPOGagnees = new HashMap<String, Integer>();

        ParseUser idJoueur = (ParseUser) object.get("idJoueur");
        builder.append("Rec. FinDePartie pour idJ : " + idJoueur.getObjectId() + " (" + object.getObjectId() + ")");

        // On ne traite que les fins de partie publiées par un autre joueur que l'utilisateur courant
        if (!idJoueur.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {

            ParseObject idPartie = (ParseObject) object.get("idPartie"); // idPartie est un pointeur vers un autre ParseObject (Partie), donc on ne peut faire object.getObjectId() pour recup l'id

            try {
                detailsPDCJson = new JSONObject(object.getString("detailsPointsDeClassement"));

                // Reads keys 1, 2, 3 and so on, and stops at the first one missing: for
                // {"1":12,"2":8,"4":3} only 1 and 2 are kept.
                for (int i = 1; detailsPDCJson.has(String.valueOf(i)); i++) {
                    try {
                        detailsPointsDeClassement.put(String.valueOf(i), (Integer) detailsPDCJson.get(String.valueOf(i)));
                    } catch (JSONException e) {
                        // A rank whose value cannot be read is stored as -1 so the sequence keeps
                        // going.
                        detailsPointsDeClassement.put(String.valueOf(i), -1);
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }

            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            try {
                detailsPOJson = new JSONObject(object.getString("detailsPOGagnees"));

                // Unlike the ranking map, every key is copied, whatever its name or order.
                Iterator<String> keysIter = detailsPOJson.keys();
                while (keysIter.hasNext()) {
                    String key = keysIter.next();
                    try {
                        // getInt accepts numbers and numeric strings; anything else becomes -1.
                        detailsPOGagnees.put(key, detailsPOJson.getInt(key));
                    } catch (JSONException e) {
                        detailsPOGagnees.put(key, -1);
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }

            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            StickyApp.log(LOG_TAG, "LiveQuery - ", "FinDePartie - Réception FinDePartie pour partie " + idPartie.getObjectId(), true);

            // UPDATE de la Partie sur smartphone local pour mettre détails classement et PO gagnées
            QueryBuilder<StickyPartie> builderPartie = StickyPartie.getBox().query();
            // Matches the local game whose onlineId equals the pointer's objectId, case sensitive;
            // findUnique expects at most one such game.
            builderPartie.equal(StickyPartie_.onlineId, idPartie.getObjectId(), QueryBuilder.StringOrder.CASE_SENSITIVE);
            builderPartie.build().findUnique().setAndPutFinDePartiePubliee(detailsPointsDeClassement, detailsPOGagnees);
        }
        // Appended on every path, so events from the current user are logged too.
        builder.append("fin recp FinDePartie.");
        StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", builder.toString());
    }
}
