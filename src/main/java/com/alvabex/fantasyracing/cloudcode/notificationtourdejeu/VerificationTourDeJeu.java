/*
 * Runs on a worker thread to ask the Parse cloud function verifierTourDeJeuPourJoueur which games
 * are waiting on the current user, then posts one notification per game through
 * GestionnaireNotifications. run sends the player's object id and the version code, then reads the
 * error code and the result map from the reply. Only when the error code is the no-error code does
 * it walk the entries partie0, partie1 and onward.
 */
package com.alvabex.fantasyracing.cloudcode.notificationtourdejeu;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Process;

import com.alvabex.fantasyracing.cloudcode.parse.tableutils.ParseUtils;
import com.alvabex.fantasyracing.notifications.GestionnaireNotifications;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class VerificationTourDeJeu implements Runnable {

    Context context;
    long versionCode;
    int origine;

    public VerificationTourDeJeu(Context context, long versionCode, int origine) {
        this.context = context;
        this.versionCode = versionCode;
        this.origine = origine;
    }

    @Override
    public void run() {
        // Sets background priority on the current thread, because callFunction below blocks until
        // the reply arrives.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        long tnow = Calendar.getInstance().getTimeInMillis();

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        ParseUser parseUser = ParseUser.getCurrentUser();
        // Without a logged-in Parse user, nothing is sent and no notification is posted.
        if (parseUser != null) {
            String idJoueur = parseUser.getObjectId();

            HashMap<String, Object> parametres = new HashMap<>();
            parametres.put("idJoueur", idJoueur);
            parametres.put("versionCode", versionCode);

            try {
                HashMap<String, Object> res = (HashMap<String, Object>) ParseCloud.callFunction("verifierTourDeJeuPourJoueur", parametres);

                Integer errorCode = (Integer) res.get("error");
                HashMap<String, Object> res2 = (HashMap<String, Object>) res.get("result");

                if (errorCode == ParseUtils.FantasyRacingErrorCode.NO_ERROR.getErrorCode()) {
                    List<String> listeNomPartie = new ArrayList<>();
                    List<String> listeIdPartie = new ArrayList<>();
                    List<Integer> listeVersions = new ArrayList<>();

                    int k = 0;
                    String nomClassePartie = "partie" + k;
                    // Entries are read under consecutive keys from partie0 upward, stopping at the
                    // first missing index: with partie0 and partie2 present but no partie1, only
                    // partie0 is used.
                    while (res2.containsKey(nomClassePartie)) {
                        HashMap<String, Object> entreePartie = (HashMap<String, Object>) res2.get(nomClassePartie);
                        String nomPartie = (String) entreePartie.get("nomPartie");
                        String idPartie = (String) entreePartie.get("objIdPartie");
                        // Each game's engine version is read from versionForceReset and passed on,
                        // with the game's id and name, to the notification.
                        int versionMoteur = (int) entreePartie.get("versionForceReset");

                        listeNomPartie.add(nomPartie);
                        listeIdPartie.add(idPartie);
                        listeVersions.add(versionMoteur);

                        nomClassePartie = "partie" + ++k;
                    }

                    // Notifications go out only after every entry has been collected, one per
                    // game, in index order.
                    for (int i = 0; i < listeNomPartie.size(); i++) {
                        GestionnaireNotifications.getInstance().notifierJoueurPourPartie(listeIdPartie.get(i), listeNomPartie.get(i), listeVersions.get(i));
                    }
                }
            } catch (ParseException e) {

            }
        }
    }
}
