/*
 * Sends a game's debug information to the "ajouterDebugInfoV2" cloud function on a background
 * task, then shows a toast on the UI handler saying whether it was sent. A crash id and a stack
 * trace can be staged first in static fields with setCacheCrashUniqueId and setCacheStackTrace.
 * The next construction takes them over and clears them, so they go out with only one publication.
 * The same object is the task that makes the call and the callback that reports it.
 */
package com.alvabex.fantasyracing.activities.cloud.gestionparties.listepartiesenligne;

import android.content.Context;
import android.os.Handler;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.TaskRunner;
import com.alvabex.fantasyracing.cloudcode.parse.tableutils.ParseUtils;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicationInfosDebug implements Callable<Boolean>, TaskRunner.Callback<Boolean> {
    /**
     * These static fields are shared by all instances. They hold values until the next
     * publierInfos picks them up.
     */
    static String cacheCrashUniqueId = ""; //Permet de retrouver un crash
    static JSONObject cacheStackTrace;

    Handler uiHandler;
    Context context;
    String idPartie;
    String jsonDebugInfo;
    int versionMoteur;
    String crashUniqueId;
    JSONObject stackTrace;
    long versionCode;

    private PublicationInfosDebug(Handler uiHandler, Context context, String idPartie, String jsonDebugInfo, int versionMoteur, long versionCode) {
        this.idPartie = idPartie;
        this.jsonDebugInfo = jsonDebugInfo;
        this.versionMoteur = versionMoteur;
        this.versionCode = versionCode;

        this.uiHandler = uiHandler;
        this.context = context;

        // Moves the staged values into this instance and resets the statics. A later publication
        // without new staging then sends "" and an empty stack trace.
        this.crashUniqueId = cacheCrashUniqueId;
        cacheCrashUniqueId = ""; //Reset pour les prochains appels
        this.stackTrace = cacheStackTrace; //Pour sauvegarder cette stack trace
        cacheStackTrace = null;
    }

    public static void publierInfos(Handler uiHandler, Context context, String idPartie, String jsonDebugInfo, int versionMoteur, long versionCode) {
        PublicationInfosDebug publicationInfosDebug = new PublicationInfosDebug(uiHandler, context, idPartie, jsonDebugInfo, versionMoteur, versionCode);
        TaskRunner taskRunner = new TaskRunner();
        // Passed twice because this object both computes the result and receives it.
        taskRunner.executeAsync(publicationInfosDebug, publicationInfosDebug);
    }

    public static void setCacheCrashUniqueId(String cacheCrashUniqueId) {
        PublicationInfosDebug.cacheCrashUniqueId = cacheCrashUniqueId;
    }

    /**
     * Stores each line under its index as a string key; for example, {"a", "b"} becomes
     * {"0":"a","1":"b"}. It replaces any trace staged earlier.
     */
    public static void setCacheStackTrace(String[] lignes) {
        cacheStackTrace = new JSONObject();

        for (int i = 0; i < lignes.length; i++) {
            String ligne = lignes[i];
            try {
                cacheStackTrace.put(String.valueOf(i), ligne);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Boolean call() {
        boolean succes = false;
        try {
            HashMap<String, Object> mapData = new HashMap<>();

            mapData.put("idJoueur", ParseUser.getCurrentUser().getObjectId());
            mapData.put("idPartie", idPartie);
            mapData.put("JSONDebugInfo", jsonDebugInfo);
            mapData.put("moteurVersion", versionMoteur);
            mapData.put("crashUniqueId", crashUniqueId);

            JSONObject stackTraceAEnvoyer = stackTrace;
            // With no staged trace, the field is sent as "{}" instead of being omitted.
            if (stackTraceAEnvoyer == null) {
                stackTraceAEnvoyer = new JSONObject();
            }

            mapData.put("jsonStackTrace", stackTraceAEnvoyer.toString());
            mapData.put("versionCode", versionCode);

            HashMap reponse = ParseCloud.callFunction("ajouterDebugInfoV2", mapData);

            int errorCode = ((Integer) reponse.get("error")).intValue();
            if (errorCode == ParseUtils.FantasyRacingErrorCode.NO_ERROR.getErrorCode()) {
                succes = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return succes;
    }

    @Override
    public void onComplete(final Boolean result) {
        // The toast has to be shown on the UI handler's thread. Context is set to null after the
        // toast so this object no longer keeps it.
        if (result)
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    StickyApp.afficherMessageParToast(context, context.getString(R.string.debug_info_sent));
                    context = null;
                }
            });
        else
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    StickyApp.afficherMessageParToast(context, context.getString(R.string.debug_info_not_sent));
                    context = null;
                }
            });
    }

    @Override
    public void onError(Exception e) {
        // A failure in the task shows the same "not sent" message as a false result.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                StickyApp.afficherMessageParToast(context, context.getString(R.string.debug_info_not_sent));
                context = null;
            }
        });
    }
}
