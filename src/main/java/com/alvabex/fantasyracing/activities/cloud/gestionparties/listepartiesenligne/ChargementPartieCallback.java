/*
 * Handles the reply of the cloud call that loads an online game before it opens. On success, it
 * copies three end-of-game values from the reply's "result" map into the loading Intent, shows the
 * shared progress bar at 100% and hides it, then hands the Intent to
 * ListePartiesEnLigne.finaliserChargement. On a ParseException or on any error code other than
 * NO_ERROR, it shows a toast. Every failure path then hides the activity's progressBarChgtPartie
 * and clears the keep-screen-on window flag.
 */
package com.alvabex.fantasyracing.activities.cloud.gestionparties.listepartiesenligne;

import android.content.Intent;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.parse.tableutils.ParseUtils;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.HashMap;

/**
 * Holds the activity whose progress bar, resources and window it updates, and the Intent that
 * collects the extras before loading starts.
 */
class ChargementPartieCallback implements FunctionCallback<HashMap> {
    final ListePartiesEnLigne listePartiesEnLigne;
    final Intent actChargement;

    ChargementPartieCallback(ListePartiesEnLigne listePartiesEnLigne, Intent actChargement) {
        this.listePartiesEnLigne = listePartiesEnLigne;
        this.actChargement = actChargement;
    }

    @Override
    public void done(HashMap hashMapResultat, ParseException e) {
        // Starts false only on the success path; each other branch sets it to true so the shared
        // cleanup at the end runs.
        boolean erreur;

        if (e == null) {
            erreur = false; //On part du principe
            // The server reports its own error code inside a successful reply, separately from
            // transport failures that arrive as the ParseException.
            Integer codeErreur = (Integer) hashMapResultat.get("error");
            HashMap results = (HashMap) hashMapResultat.get("result");

            // The server code picks the branch. An unlisted code still counts as an error, with no
            // message shown.
            if (codeErreur == ParseUtils.FantasyRacingErrorCode.NO_ERROR.getErrorCode()) {
                if (results != null) {
                    // Cast to the primitive boolean unboxes the value, so a reply without
                    // "finDePartiePubliee" throws a NullPointerException here.
                    boolean finDePartiePubliee = (boolean) results.get("finDePartiePubliee");
                    String detailsPtsDeClassement = (String) results.get("detailsPtsDeClassement");
                    String detailsPOGagnees = (String) results.get("detailsPOGagnees");

                    actChargement.putExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_FIN_DE_PARTIE_PUBLIEE, finDePartiePubliee);
                    actChargement.putExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_DETAILS_PTS_DE_CLASSEMENT, detailsPtsDeClassement);
                    actChargement.putExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_DETAILS_POS_GAGNEES, detailsPOGagnees);

                    //Pour afficher 100%
                    listePartiesEnLigne.progressBarChgtPartie.majAvancement(100);
                    // The bar is hidden right after being set to 100%, so 100% is the last value
                    // it reaches before it disappears.
                    listePartiesEnLigne.progressBarChgtPartie.masquerProgressBar();

                    Log.d(ListePartiesEnLigne.getLogTag(), "DEBUG 2 lct act !! " + this);
                    // The keep-screen-on flag is left set on this path; only the error path clears
                    // it.
                    ListePartiesEnLigne.finaliserChargement(listePartiesEnLigne, actChargement);
                } else {
                    // A NO_ERROR reply with no result map is treated as a failure, and a long
                    // toast is shown.
                    String messageSiClientPasAJour = listePartiesEnLigne.getResources().getString(R.string.parchemin_d_investissement_nom_et_nb_html);
                    StickyApp.afficherMessageParToastOnUIThread(listePartiesEnLigne, messageSiClientPasAJour, Toast.LENGTH_LONG);
                    erreur = true;
                }
            } else if (codeErreur == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_PARTIE_N_A_PAS_DEMARRE.getErrorCode()) {
                String messageSiClientPasAJour = listePartiesEnLigne.getResources().getString(R.string.parse_erreur_common_app_pas_a_jour);
                StickyApp.afficherMessageParToastOnUIThread(listePartiesEnLigne, messageSiClientPasAJour);
                erreur = true;
            } else if (codeErreur == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_PARTIE_NEXISTE_PAS.getErrorCode()) {
                String messagePartieEstSupprimee = listePartiesEnLigne.getResources().getString(R.string.parchemin_pointu_nom);
                StickyApp.afficherMessageParToastOnUIThread(listePartiesEnLigne, messagePartieEstSupprimee);
                erreur = true;
            } else if (codeErreur == ParseUtils.FantasyRacingErrorCode.COMMON_ERROR_APP_PAS_A_JOUR.getErrorCode()) {
                String messagePasAJour = listePartiesEnLigne.getResources().getString(R.string.parchemin_cerebral_nom_html);
                StickyApp.afficherMessageParToastOnUIThread(listePartiesEnLigne, messagePasAJour);
                erreur = true;
            } else {
                //TODO afficher un message clair à l'utilisateur (pour les dev); classe d'exception approprié.
                erreur = true;
            }

        } else {
            // The exception's message fills the format argument of the string resource.
            String messageErreur = String.format(listePartiesEnLigne.getResources().getString(R.string.de_vol_echec), e.getMessage());
            StickyApp.afficherMessageParToastOnUIThread(listePartiesEnLigne, messageErreur, Toast.LENGTH_LONG);
            erreur = true;
        }
        // Without this step, a failed load would leave the bar visible and the screen forced on.
        if (erreur) {
          listePartiesEnLigne.progressBarChgtPartie.masquerProgressBar();
          listePartiesEnLigne.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
