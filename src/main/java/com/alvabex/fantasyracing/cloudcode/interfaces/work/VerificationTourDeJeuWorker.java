/*
 * Checks whose turn it is in the background for the logged-in player. It calls the Parse Cloud
 * function verifierTourDeJeuPourJoueur and posts one player notification for each returned game,
 * using its id, name and versionForceReset. After that, whatever the outcome, it reads a debug
 * preference and can post a notice saying whether the run succeeded. The constants at the end give
 * a 15-minute repeat with a 5-minute flex window.
 */
package com.alvabex.fantasyracing.cloudcode.interfaces.work;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.parse.tableutils.ParseUtils;
import com.alvabex.fantasyracing.notifications.GestionnaireNotifications;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VerificationTourDeJeuWorker extends Worker {

    private static final String LOG_TAG = VerificationTourDeJeuWorker.class.getSimpleName();

    Context context;

    long versionCode;

    public static final String WORK_NAME = VerificationTourDeJeuWorker.class.getSimpleName();

    public VerificationTourDeJeuWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);

        this.context = context;

        this.versionCode = StickyApp.getVersionCode(context);
    }

    @Override
    public Result doWork() {
        Result res = Result.success();

        // With no logged-in user the call is skipped, the result stays success, and the debug
        // notice can still report success.
        ParseUser parseUser = ParseUser.getCurrentUser();

        //@TODO : Gérer le cas où le joueur n'est pas connecté

        if (null != parseUser) {
            String idJoueur = parseUser.getObjectId();

            Map<String, Object> params = new HashMap<>();

            params.put("idJoueur", idJoueur);
            params.put("versionCode", versionCode);

            try {
                //Appel de la fonction Cloud code de vérification du tour de jeu
                HashMap result = (HashMap) ParseCloud.callFunction("verifierTourDeJeuPourJoueur", params);

                int errorCode = (int) result.get("error");

                HashMap mapInfosParties = (HashMap) result.get("result");

                int errorCodeSucces = ParseUtils.FantasyRacingErrorCode.NO_ERROR.getErrorCode();

                // Any code other than NO_ERROR fails the run, and no game notifications are sent.
                if (errorCode == errorCodeSucces) {
                    //Pour chaque partie retournée, stocker son nom + id + version force reset

                    List<String> listeNomsParties = new ArrayList<>();
                    List<String> listeIdsParties = new ArrayList<>();
                    List<Integer> listeVersionsForceReset = new ArrayList<>();

                    //Parcours des parties retournées
                    String cle = "partie" + 0;

                    int num = 0;

                    // Reads partie0, partie1 and so on in order, stopping at the first missing
                    // key.
                    while (mapInfosParties.containsKey(cle)) {
                        HashMap<String, Object> infoPartie = (HashMap<String, Object>) mapInfosParties.get(cle);

                        String nomPartie = (String) infoPartie.get("nomPartie");
                        String idPartie = (String) infoPartie.get("objIdPartie");
                        int versionForceReset = (int) infoPartie.get("versionForceReset");

                        listeNomsParties.add(nomPartie);
                        listeIdsParties.add(idPartie);
                        listeVersionsForceReset.add(versionForceReset);

                        num += 1;
                        cle = "partie" + num;
                    }

                    // Notifications are posted only after the whole scan, in the order the server
                    // returned the games.
                    for (int i = 0; i < listeNomsParties.size(); i++) {
                        GestionnaireNotifications.getInstance().notifierJoueurPourPartie(listeIdsParties.get(i), listeNomsParties.get(i), listeVersionsForceReset.get(i));
                    }
                } else {
                    res = Result.failure();
                }

            } catch (ParseException e) {
                res = Result.failure();
            }
        }

        //Ajout des infos de debuggage sur retour du worker si la préférence debuggage worker verif joueur est activée
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The preference is read after the work is done, so the notice reflects every outcome,
        // including the case with no user.
        final boolean notifierInfoDebugRecupCI = prefs.getBoolean(context.getResources().getString(R.string.preference_worker_verif_joueur_notif_key), false);

        if (notifierInfoDebugRecupCI) {
            if (res instanceof Result.Failure) {
                GestionnaireNotifications.getInstance().notifierFinWorkerVerifTourDeJeu(false);
            } else {
                GestionnaireNotifications.getInstance().notifierFinWorkerVerifTourDeJeu(true);
            }
        }

        return res;
    }

    /**
     * 15 × 60 × 1000 = 900,000 ms.
     */
    public static final long REPEAT_INTERVAL_MS = 15 * 60 * 1000L; //15 minutes

    /**
     * 5 × 60 × 1000 = 300,000 ms.
     */
    public static final long FLEX_INTERVAL_MS = 5 * 60 * 1000L; //5 minutes
}
