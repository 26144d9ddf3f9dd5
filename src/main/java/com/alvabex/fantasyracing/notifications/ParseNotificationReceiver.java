/*
 * Handles incoming Parse push broadcasts whose JSON payload sits under the com.parse.Data extra.
 * When the payload carries an idNotif field, its value is matched against the ParseNotificationIds
 * keys and the matching fields are passed to the GestionnaireNotifications singleton. Payloads
 * without that field go to the default Parse handling. After a handled payload marked as a data
 * message, the Firebase installation id is fetched and a Parse Cloud function is called to
 * acknowledge receipt. Opening a notification only records an analytics event.
 */
package com.alvabex.fantasyracing.notifications;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.alvabex.fantasyracing.StickyApp;
import com.parse.FunctionCallback;
import com.parse.ParseAnalytics;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParsePushBroadcastReceiver;
import com.parse.ParseUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseNotificationReceiver extends ParsePushBroadcastReceiver {
    /**
     * Despite its name, this field holds the notification type, not an id: its value is compared
     * with the ParseNotificationIds keys to pick the branch.
     */
    public static final String PUSH_NOTIF_DATA_OBJ_ID_NOTIF = "idNotif";
    /**
     * Only the value "data" (TypeMessages.Data) triggers the acknowledgment; any other value is
     * dispatched without one.
     */
    private static final String EXTRA_TYPE_MSG = "typeMsg";
    public static final String PUSH_NOTIF_DATA_OBJ_ID_PARTIE = "objIdPartie";
    public static final String PUSH_NOTIF_DATA_NOM_PARTIE = "nomPartie";
    private static final String EXTRA_NOM_JOUEUR = "nomJoueur";
    /**
     * Read as an int only for TourDeJeu and FinDePartie payloads and passed through unchanged to
     * the manager.
     */
    private static final String EXTRA_VERSION_FORCE_RESET = "versionForceReset";

    /**
     * The same key is given to StickyApp.getDataFromIntent to pull the JSON payload out of the
     * intent.
     */
    public static final String PARSE_DATA_KEY = "com.parse.Data";
    public static final String FIREBASE_EXTRA_DATA_KEY = "data";

    /**
     * Dispatch compares against getJsonKey(), not name(); the two PartiePrete constants have keys
     * that differ from their enum names, so renaming a key changes which pushes match.
     */
    public enum ParseNotificationIds{
        TourDeJeu("TourDeJeu"),
        NouvellePartie("NouvellePartie"),
        PartiePreteADemmarerPasComplete("PartiePreteNonComplete"),
        PartiePreteADemmarerComplete("PartiePreteComplete"),
        FinDePartie("FinDePartie");

        String jsonKey;
        public String getJsonKey() {
            return jsonKey;
        }
        ParseNotificationIds(String jsonKey){
            this.jsonKey = jsonKey;
        }
    }

    private enum TypeMessages{
        Data("data"),
        Notification("notification");

        String jsonKey;
        public String getJsonKey() {
            return jsonKey;
        }
        TypeMessages(String jsonKey){
            this.jsonKey = jsonKey;
        }
    }

    @Override
    protected void onPushReceive(Context context, Intent intent) {

        JSONObject data = StickyApp.getDataFromIntent(intent, PARSE_DATA_KEY);

        // Only payloads carrying idNotif are handled here; anything else falls through to the
        // superclass at the else branch.
        if (data.has(PUSH_NOTIF_DATA_OBJ_ID_NOTIF)) {
            try {
                String typeNotif = data.getString(PUSH_NOTIF_DATA_OBJ_ID_NOTIF);
                // getString throws JSONException when typeMsg is absent, so such a payload
                // dispatches nothing and sends no acknowledgment.
                String typeMsg = data.getString(EXTRA_TYPE_MSG);

                if (ParseNotificationIds.TourDeJeu.getJsonKey().equals(typeNotif)) {
                    // gérer la notification d'un tour de jeu
                    String idPartie = data.getString(PUSH_NOTIF_DATA_OBJ_ID_PARTIE);
                    String nomPartie = data.getString(PUSH_NOTIF_DATA_NOM_PARTIE);
                    // getInt throws if the field is missing or not numeric, which aborts before
                    // the manager is called.
                    int versionForceResete = data.getInt(EXTRA_VERSION_FORCE_RESET);

                    GestionnaireNotifications.getInstance().notifierJoueurPourPartie(idPartie, nomPartie, versionForceResete);

                } else if (ParseNotificationIds.NouvellePartie.getJsonKey().equals(typeNotif)) {
                    // gérer la notification d'une nouvelle partie ouverte
                    String idPartie = data.getString(PUSH_NOTIF_DATA_OBJ_ID_PARTIE);
                    String nomJoueurOuvrant = data.getString(EXTRA_NOM_JOUEUR);

                    GestionnaireNotifications.getInstance().notifierNouvellePartieOuverte(idPartie, nomJoueurOuvrant);

                } else if (ParseNotificationIds.PartiePreteADemmarerPasComplete.getJsonKey().equals(typeNotif)) {
                    // gérer la notification d'une partie qui va démarrer
                    String idPartie = data.getString(PUSH_NOTIF_DATA_OBJ_ID_PARTIE);
                    String nomPartie = data.getString(PUSH_NOTIF_DATA_NOM_PARTIE);

                    // The final flag is false for the not-complete readiness key and true for the
                    // complete one.
                    GestionnaireNotifications.getInstance().notifierPartiePreteADemarrer(idPartie, nomPartie, false);

                } else if (ParseNotificationIds.PartiePreteADemmarerComplete.getJsonKey().equals(typeNotif)) {
                    // gérer la notification d'une partie qui va démarrer
                    String idPartie = data.getString(PUSH_NOTIF_DATA_OBJ_ID_PARTIE);
                    String nomPartie = data.getString(PUSH_NOTIF_DATA_NOM_PARTIE);

                    GestionnaireNotifications.getInstance().notifierPartiePreteADemarrer(idPartie, nomPartie, true);

                } else if (ParseNotificationIds.FinDePartie.getJsonKey().equals(typeNotif)) {
                    // gérer la notification d'une fin de partie
                    String idPartie = data.getString(PUSH_NOTIF_DATA_OBJ_ID_PARTIE);
                    String nomPartie = data.getString(PUSH_NOTIF_DATA_NOM_PARTIE);
                    int versionForceResete = data.getInt(EXTRA_VERSION_FORCE_RESET);

                    // Only this branch also hands the Context to the manager.
                    GestionnaireNotifications.getInstance().notifierPartieTerminee(context, idPartie, nomPartie, versionForceResete);
                }

                //Dans le cas d'un message de type data, on confirme sa réception au serveur
                if(TypeMessages.Data.getJsonKey().equals(typeMsg)){
                    // Runs after the type dispatch, so a data message with an unrecognised idNotif
                    // value matches no branch but is still acknowledged.
                    accuserReceptionDataNotif(context);
                }
            } catch (JSONException e) {
                // Any missing or mistyped field ends up here: it is only printed, and neither a
                // notification nor an acknowledgment is produced.
                e.printStackTrace();
            }
        }
        else{
            super.onPushReceive(context, intent);
        }
    }

    /**
     * super is not called, so only the analytics event is recorded here.
     */
    @Override
    protected void onPushOpen(Context context, Intent intent) {
        // Log de l'ouverture d'une notification push
        ParseAnalytics.trackAppOpenedInBackground(intent);
    }

    /**
     * Appeler pour accuser réception de la notification de type data
     */
    private void accuserReceptionDataNotif(final Context context){
        // The installation id is obtained asynchronously; everything below runs in its callback,
        // and when the task fails nothing is sent or recorded.
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    // The Firebase installation id is what gets sent as deviceToken.
                    final String firebaseDeviceToken = task.getResult();

                    // The acknowledgement needs the current user's object id. An absent or
                    // unauthenticated user is recorded in Crashlytics instead of sending.
                    if(ParseUser.getCurrentUser() == null || !ParseUser.getCurrentUser().isAuthenticated()){
                        // Dans ce cas, c'est un bug...
                        FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Demande d'accuser réception d'une data notif pour utilisateur non connecté : " + (ParseUser.getCurrentUser() == null? "null" : ParseUser.getCurrentUser().toString())));
                        return;
                    }

                    Map<String, String> params = new HashMap<>();
                    params.put("versionCode", String.valueOf(StickyApp.getVersionCode(context)));// envoyer la version du code
                    params.put("idJoueur", ParseUser.getCurrentUser().getObjectId());
                    params.put("deviceToken", firebaseDeviceToken);

                    // The call runs in the background. A failure is recorded in
                    // Crashlytics and is not retried.
                    ParseCloud.callFunctionInBackground("accuserReceptionDataNotif", params, new FunctionCallback<Object>() {
                        @Override
                        public void done(Object result, ParseException e) {
                            // A null exception means the cloud call succeeded; the result is
                            // ignored.
                            if (e != null) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    });
                }
            }
        });
    }
}
