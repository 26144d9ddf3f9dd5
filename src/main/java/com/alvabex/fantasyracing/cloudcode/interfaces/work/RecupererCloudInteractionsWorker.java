/*
 * Runs in the background to fetch unplayed cloud interactions for the logged-in player. It calls
 * the Parse Cloud function recupererTtsLesPartiesPourJoueur and keeps the ids of games whose
 * nbCINonJouees is above zero. It then runs one RecuperateurCloudInteractions per game, one after
 * another, and adds up the counts they return. onStopped may run on another thread: it sets a
 * volatile flag that the loop checks before each game, and it interrupts the retriever that is
 * currently running. getFreqFromIndex turns a settings index into a repeat interval in minutes.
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
import com.alvabex.fantasyracing.activities.cloud.gestionparties.RecuperateurCloudInteractions;
import com.alvabex.fantasyracing.cloudcode.localdata.utils.CalculateurArgumentRecupPartiesPourJoueur;
import com.alvabex.fantasyracing.cloudcode.parse.tableutils.ParseUtils;
import com.alvabex.fantasyracing.notifications.GestionnaireNotifications;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecupererCloudInteractionsWorker extends Worker {
    private static final String LOG_TAG = RecupererCloudInteractionsWorker.class.getSimpleName();

    private final Context context;

    /**
     * Ids of games that have interactions to fetch, in the order the server listed them; the scan
     * in doWork fills it and the loop after it reads it.
     */
    private final List<String> listePartiesAvecDonneesARecuperer;

    long versionCode;

    /**
     * Written by onStopped and read by doWork on different threads, so it is volatile and the loop
     * sees the change.
     */
    private volatile boolean interrompu;
    /**
     * Holds the retriever that is running now, so onStopped can interrupt it; it stays null until
     * the first game starts.
     */
    private volatile RecuperateurCloudInteractions recuperateurCloudInteractions;

    /**
     * Counts only games whose retriever did not return -1.
     */
    private int nbPartiesRecuperees;
    private int nbCIsRecup;

    public static final String WORK_NAME = RecupererCloudInteractionsWorker.class.getSimpleName();

    public RecupererCloudInteractionsWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);

        this.context = context;

        versionCode = StickyApp.getVersionCode(context);

        listePartiesAvecDonneesARecuperer = new ArrayList<>();

        recuperateurCloudInteractions = null;

        interrompu = false;

        nbPartiesRecuperees = 0;
        nbCIsRecup = 0;
    }

    @Override
    public Result doWork() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The debug notifications are off unless this preference was set.
        final boolean notifierInfoDebugRecupCI = prefs.getBoolean(context.getResources().getString(R.string.preference_worker_recup_CIs_notif_key), false);

        // The user check comes first so getUsername is never called when nobody is logged in; only
        // the devtest account gets the start notice.
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getUsername().equals("devtest") && notifierInfoDebugRecupCI) {
            GestionnaireNotifications.getInstance().notifierDebutWorkerRecupCI();
        }

        //Appelle la fonction Cloud qui liste les parties du joueur

        Result res = Result.success();

        // With no logged-in user nothing is fetched, the result stays success and no end
        // notification is sent.
        if (null != ParseUser.getCurrentUser()) {
            Map<String, Object> params = new HashMap<>();

            params.put("idJoueur", ParseUser.getCurrentUser().getObjectId());
            params.put("versionCode", versionCode);
            params.put("infosPartiesEnCours", CalculateurArgumentRecupPartiesPourJoueur.calculerArgumentInfosPartiesEnCours());

            try {
                HashMap result = (HashMap) ParseCloud.callFunction("recupererTtsLesPartiesPourJoueur", params);

                // The reply is a map holding an int error code under "error" and the game map
                // under "result".
                int errorCode = (int) result.get("error");

                HashMap mapInfosParties = (HashMap) result.get("result");

                int errorCodeSucces = ParseUtils.FantasyRacingErrorCode.NO_ERROR.getErrorCode();

                // An interruption that arrives after the cloud call returns, but before this
                // check, makes the run a failure.
                if (errorCode == errorCodeSucces && !interrompu) {
                    // A successful code with no game map is still treated as a failure.
                    if (null != mapInfosParties) {
                        //Recherche des parties avec des cloud interactions à récupérer
                        String cle = "partie" + 0;

                        int num = 0;

                        // Keys are read as partie0, partie1 and so on until the first one that is
                        // missing. For example, with partie0, partie1 and partie3, only the first
                        // two are read.
                        while (mapInfosParties.containsKey(cle)) {
                            HashMap<String, Object> infoPartie = (HashMap<String, Object>) mapInfosParties.get(cle);

                            String idPartie = (String) infoPartie.get("idPartie");

                            int nbCIsRestantes = (int) infoPartie.get("nbCINonJouees");

                            // Games with zero or a negative count are not added.
                            if (nbCIsRestantes > 0) {
                                listePartiesAvecDonneesARecuperer.add(idPartie);
                            }

                            num += 1;
                            cle = "partie" + num;
                        }

                        //Pour chaque partie avec des CIs à récupérer, appel du récupérateur
                        for (String idPartie : listePartiesAvecDonneesARecuperer) {
                            // The flag is checked per game, so stopping mid-loop skips the games
                            // that remain while the result stays success.
                            if (!interrompu) {
                                // The retriever is stored in the field before it runs, so
                                // onStopped can reach the active one.
                                recuperateurCloudInteractions = new RecuperateurCloudInteractions(context, idPartie, versionCode);

                                int nbCIsRecupPourPartie = recuperateurCloudInteractions.recupererToutesLesCIPourPartie();

                                // Example: if the games return 3, -1 and 2, nbCIsRecup ends at 5
                                // and nbPartiesRecuperees at 2.
                                if (nbCIsRecupPourPartie == -1) {
                                    //Valeur -1 : partie ignorée dans le décompte
                                } else {
                                    nbCIsRecup += nbCIsRecupPourPartie;
                                    nbPartiesRecuperees += 1;
                                }
                            }
                        }
                    } else {
                        res = Result.failure();
                    }
                } else {
                    res = Result.failure();
                }
            } catch (ParseException e) {
                res = Result.failure();
            }

            // A failure notice goes only to devtest, while a success notice goes to any user, but
            // only when at least one interaction was fetched.
            if (notifierInfoDebugRecupCI) {
                if (res instanceof Result.Failure) {
                    if (ParseUser.getCurrentUser().getUsername().equals("devtest")) {
                        GestionnaireNotifications.getInstance().notifierFinWorkerRecupCI(false, 0, 0);
                    }
                } else {
                    if (nbCIsRecup > 0) {
                        GestionnaireNotifications.getInstance().notifierFinWorkerRecupCI(true, nbPartiesRecuperees, nbCIsRecup);
                    }
                }
            }
        }

        return res;
    }

    @Override
    public void onStopped() {
        super.onStopped();

        // The flag is set before the interrupt, so the loop starts no new retriever afterwards.
        interrompu = true;

        if (null != recuperateurCloudInteractions) {
            recuperateurCloudInteractions.interrompre();
        }
    }

    public static final int FLEX_INTERVAL_MINUTES = 15;

    private static final int REPEAT_INTERVAL_VERY_LOW_FREQ_MINUTES = 180; //3 heures
    private static final int REPEAT_INTERVAL_LOW_FREQ_MINUTES = 120; //2 heures
    private static final int REPEAT_INTERVAL_MED_FREQ_MINUTES = 60; //1 heure
    private static final int REPEAT_INTERVAL_HIGH_FREQ_MINUTES = 30; //30 minutes

    /**
     * Indexes 0 to 3 give shorter and shorter intervals (180, 120, 60 and 30 minutes). Any other
     * index, such as -1 or 7, falls back to 60.
     */
    public static int getFreqFromIndex(int index) {
        switch (index) {
            case 0:
                return REPEAT_INTERVAL_VERY_LOW_FREQ_MINUTES;
            case 1:
                return REPEAT_INTERVAL_LOW_FREQ_MINUTES;
            case 2:
                return REPEAT_INTERVAL_MED_FREQ_MINUTES;
            case 3:
                return REPEAT_INTERVAL_HIGH_FREQ_MINUTES;
            default:
                return REPEAT_INTERVAL_MED_FREQ_MINUTES;
        }
    }
}
