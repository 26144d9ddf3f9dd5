/*
 * Runs the home screen of the game. On creation it picks a background image from the screen's
 * height-to-width ratio, starts the decor animations, and wires the menu buttons and two popup
 * panels that launch the other screens; most targets need a network connection and some need a
 * logged-in Parse user. Each onStart refreshes the login-dependent buttons and the coin count.
 * When a connection exists and the last check is over an hour old, and again after a successful
 * login, it runs a chain: loading dialog, Firebase installation id, Parse session check, then the
 * cloud function verifierVersionAppEstAJour. That function's result fills the best-player panels,
 * the coin balance, the open-championship icon and local player data, and can raise bonus,
 * notification and battery dialogs. A timer swaps the 1v1 and CPS best-player panels every five
 * seconds, and it shares the static mutex and the display flags with the panel refresh.
 */
package com.alvabex.fantasyracing.activities.accueil;

import android.Manifest;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.TaskRunner;
import com.alvabex.fantasyracing.activities.cloud.achats.Echoppe;
import com.alvabex.fantasyracing.activities.cloud.championnats.ListeChampionnats;
import com.alvabex.fantasyracing.activities.cloud.gestioncompte.CreerCompte;
import com.alvabex.fantasyracing.activities.cloud.gestioncompte.SeConnecter;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.creerrejoindrepartie.ActivityCreerRejoindrePartie;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.listepartiesenligne.ListePartiesEnLigne;
import com.alvabex.fantasyracing.activities.cloud.social.ListeUtilisateurs;
import com.alvabex.fantasyracing.activities.custombuttons.CustomButton;
import com.alvabex.fantasyracing.activities.partiessauvegardees.PartiesSauvegardees;
import com.alvabex.fantasyracing.activities.preferences.Preferences;
import com.alvabex.fantasyracing.activities.utils.DialogBuilderUtil;
import com.alvabex.fantasyracing.activities.utils.NettoyeurDonnesVieillesParties;
import com.alvabex.fantasyracing.activities.utils.ProprietesGlobales;
import com.alvabex.fantasyracing.activities.utils.ProprietesGlobalesObserver;
import com.alvabex.fantasyracing.activities.utils.UserInputValidator;
import com.alvabex.fantasyracing.cloudcode.interfaces.LiveQueryReceiver;
import com.alvabex.fantasyracing.cloudcode.localdata.InfosJoueur;
import com.alvabex.fantasyracing.cloudcode.localdata.InfosPlateauPerso;
import com.alvabex.fantasyracing.cloudcode.parse.tableutils.UserUtil;
import com.alvabex.fantasyracing.globalreceivers.StickyAppConnectivityManager;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartieDebugInfo;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie_;
import com.alvabex.fantasyracing.moteurdeson.MoteurDeSon;
import com.alvabex.fantasyracing.moteurdeson.MoteurDeSonHandler;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.jeu.background.DetailsSpritesPlateau;
import com.alvabex.fantasyracing.moteurgraphique.utils.SpritePathUtils;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.LogOutCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseSession;
import com.parse.ParseUser;

import io.objectbox.query.Query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Home activity that observes ProprietesGlobales. It subscribes in onCreate through
 * abonnementProprietes and unsubscribes in onDestroy, so it is told when the count of non-started
 * games changes.
 */
public class AccueilV2 extends AppCompatActivity implements ProprietesGlobalesObserver {

    private static final String LOG_TAG = AccueilV2.class.getSimpleName();

    /**
     * Static lock held both by majTVMeilleurJoueurDuJourEtDuMoisEtNbPOs and by the timer's UI
     * runnable. Because it is static, it serialises these blocks across every instance of this
     * activity, not only the current one.
     */
    private static final Object mutex = new Object();

    /**
     * Request codes passed to startActivityForResult by the create-account and log-in buttons.
     * onActivityResult switches on them to know which screen returned.
     */
    private final int REQUEST_CODE_CREER_COMPTE = 1;
    private final int REQUEST_CODE_SE_CONNECTER = 2;

    /**
     * Time of the last launch of verifierVersionApplication from onStart, in milliseconds. It
     * starts at 0, so the first onStart that has a connection always runs the check. It is an
     * instance field, so a new activity instance checks again.
     */
    long timestampDernierCheckApp = 0;

    /**
     * Kind of gold-coin bonus reported by the cloud function. afficherDBBonusPOObtenu uses it to
     * pick the dialog title and body; Journalier_double means both daily bonuses arrived together.
     */
    private enum TypeBonusPOs {
        Journalier,
        Journalier_1V1,
        Journalier_double,
        Mensuel
    }

    TextView tvNomUtilisateur;

    TextView tvUtilisateurDeco;

    TextView tvPiecesDOr;

    ConstraintLayout clPopupChampionnat;
    ImageView btChamp;

    CustomButton btCreerCompte;
    CustomButton btConnexion;

    CustomButton btCreerPartie;
    CustomButton btRejoindrePartie;
    CustomButton btMesParties;

    CustomButton btIcPartiesLocales;
    CustomButton btIcPartiesSvg;
    CustomButton btIcChamp;
    CustomButton btIcJoueurs;
    CustomButton btIcBourse;
    CustomButton btIcDeco;
    CustomButton btParam;
    CustomButton btQuit;

    CustomButton btMesChamp;
    CustomButton btSInscrire;
    CustomButton btListeJoueurs;
    CustomButton btClsst1V1;
    CustomButton btClsstCPS;

    CustomButton btSound;

    /**
     * True while the championship panel is shown or fading in. displayPopupMenuChamp sets it to
     * false as soon as a fade-out starts, not when the fade-out ends.
     */
    private boolean champPopupMenuDisp = false;

    ImageView icCouronne;

    ImageView icPromo;

    ImageView ivDrapeau;

    ImageView ivArrivee;
    ImageView ivTitre;
    ImageView ivOrc;
    ImageView ivElfe;
    ImageView ivNain;
    ImageView ivLance;

    // Panneau joueurs:
    ConstraintLayout clPopupJoueurs;
    /**
     * Same rule as champPopupMenuDisp, for the players panel. rejoindreCL also reads it and
     * ignores the tap while this panel is open.
     */
    private boolean joueursPopupMenuDisp = false;

    ImageView ivNotifChampsOuverts;
    ImageView ivNotifSInscrireChamp;
    ImageView ivNotifPartiesOuvertes;

    /**
     * Blinking animators for the notification icons. A null value means "not running": the icon
     * update methods create and start an animator only when the field is null, and end it and set
     * it back to null when the icon is hidden, so repeated positive updates never restart the
     * blink.
     */
    AnimatorSet animSetIcChampNotif;
    AnimatorSet animSetIcSInscrireChampNotif;
    AnimatorSet animSetIcPartiesNotif;

    /**
     * Click listeners built in onCreate and handed to the CustomButton instances. Each one
     * receives the clicked layout and a checked flag; only soundCL reads the flag.
     */
    protected CustomButton.CustomButtonClickListener creerCL;
    protected CustomButton.CustomButtonClickListener rejoindreCL;
    protected CustomButton.CustomButtonClickListener mesPartiesCL;
    protected CustomButton.CustomButtonClickListener partieLocaleCL;
    protected CustomButton.CustomButtonClickListener partieSvgCL;
    protected CustomButton.CustomButtonClickListener champCL;
    protected CustomButton.CustomButtonClickListener joueursCL;
    protected CustomButton.CustomButtonClickListener listeJoueursCL;
    protected CustomButton.CustomButtonClickListener clsst1V1CL;
    protected CustomButton.CustomButtonClickListener soundCL;
    protected CustomButton.CustomButtonClickListener clsstCPSCL;
    protected CustomButton.CustomButtonClickListener preferencesCL;
    protected CustomButton.CustomButtonClickListener quitCL;
    protected CustomButton.CustomButtonClickListener echoppeCL;
    protected CustomButton.CustomButtonClickListener seConnecterCL;
    protected CustomButton.CustomButtonClickListener creerCompteCL;
    protected CustomButton.CustomButtonClickListener mesChampCL;
    protected CustomButton.CustomButtonClickListener sInscrireCL;
    protected CustomButton.CustomButtonClickListener seDeconnecterCL;

    /**
     * Loading dialog shown by verifierVersionApplication. It is dismissed and nulled by the
     * session callback, by the cloud callback, or by onStop, whichever comes first; the null
     * checks let any of them run after another.
     */
    AlertDialog alertDialogChargement;

    /**
     * Name and object id of the user being logged out. They are read before logOutInBackground,
     * because the current user is gone once the callback runs. The name feeds the toast and the id
     * feeds the push unsubscription; both are then reset to "".
     */
    String nomUtilisateurEnDeconnextion;
    String objectIdUtilisateurEnDeconnextion;

    //-----------------------------------------------------------------------------------------------
    // Partie infos dynamiques:
    TextView tvVersion;

    /**
     * Timer made in onStart and cancelled in onStop. Its task swaps the 1v1 and CPS best-player
     * panels every five seconds.
     */
    Timer timerSwitchInfoMeilleurJoueurJour;
    TimerTask timerTaskSwitchInfoMeilleurJoueurJour;

    /**
     * Each of the two best-player panels has a name view, an "unknown" view, a score view and a
     * detail label. The CPS group and the 1v1 group are faded against each other as whole lists.
     */
    TextView tvMeilleurJoueurJourCPS;
    TextView tvMeilleurJoueurJourCPSInconnu;
    TextView tvMeilleurJoueurJourCPSPC;
    TextView tvMeilleurJoueurJour1v1;
    TextView tvMeilleurJoueurJour1v1Inconnu;
    TextView tvMeilleurJoueurJour1v1PC;
    TextView tvMeilleurJoueurMois;
    TextView tvInfoMeilleurJoueurJour1v1;
    TextView tvInfoMeilleurJoueurJourCPS;

    /**
     * infoMeilleurJoueur1v1Displayed says which group is currently faded in: true for 1v1, false
     * for CPS. The two Connu flags record whether the last refresh had a best player for each
     * mode, and the timer task uses them to choose between the name views and the "unknown" view.
     */
    boolean infoMeilleurJoueur1v1Displayed = true;
    boolean meilleurJoueur1V1Connu = true;
    boolean meilleurJoueurCPSConnu = true;
    //-----------------------------------------------------------------------------------------------

    //-----------------------------------------------------------------------------------------------
    // Valeurs qui déterminent le ratio de l'écran de l'appareil:
    private final float BACKGROUND_22_9_RATIO = 2.4424286f;
    /**
     * Thresholds are height divided by width, checked from largest to smallest in onCreate; a
     * ratio under the 16/9 value falls to the low-resolution image.
     */
    private final float BACKGROUND_21_9_RATIO = 2.3317788f;
    private final float BACKGROUND_20_9_RATIO = 2.2222223f;
    private final float BACKGROUND_19_9_RATIO = 2.1097047f;
    private final float BACKGROUND_18_9_RATIO = 1.9988577f;
    private final float BACKGROUND_16_9_RATIO = 1.777552f;
    //-----------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before any findViewById below, or every lookup returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accueil_v2);

        // On récupère le background en fonction du ratio de l'appareil:
        ImageView ivAccBackground = findViewById(R.id.act_acc_v2_background);

        // getRealMetrics counts the full display, including areas taken by system bars. The ratio
        // therefore matches the physical screen even though the bars are hidden a few lines later.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        float ecranHeightPixels = displayMetrics.heightPixels;
        float ecranWidthPixels = displayMetrics.widthPixels;
        // Worked example: a 1080 by 2340 screen gives 2340 / 1080 = 2.1667. That is below the 20/9
        // threshold 2.2222223 and at least the 19/9 threshold 2.1097047, so the 19/9 background is
        // chosen.
        float ecranRatio = ecranHeightPixels / ecranWidthPixels;

        String logMessageAppUniquement = "App - ";
        StickyApp.log(AccueilV2.LOG_TAG, logMessageAppUniquement, "Screen ratio: " + ecranRatio, false);

        StickyApp.log(AccueilV2.LOG_TAG, logMessageAppUniquement, " - 22/9: " + BACKGROUND_22_9_RATIO, false);
        StickyApp.log(AccueilV2.LOG_TAG, logMessageAppUniquement, " - 21/9: " + BACKGROUND_21_9_RATIO, false);
        StickyApp.log(AccueilV2.LOG_TAG, logMessageAppUniquement, " - 20/9: " + BACKGROUND_20_9_RATIO, false);
        StickyApp.log(AccueilV2.LOG_TAG, logMessageAppUniquement, " - 19/9: " + BACKGROUND_19_9_RATIO, false);
        StickyApp.log(AccueilV2.LOG_TAG, logMessageAppUniquement, " - 18/9: " + BACKGROUND_18_9_RATIO, false);
        StickyApp.log(AccueilV2.LOG_TAG, logMessageAppUniquement, " - 16/9: " + BACKGROUND_16_9_RATIO, false);
        // First match wins, so the order from widest to narrowest must be kept. Moving a narrower
        // test above a wider one would give tall screens the narrower image.
        if(ecranRatio >= BACKGROUND_22_9_RATIO){
            StickyApp.log(AccueilV2.LOG_TAG, logMessageAppUniquement, "set 22/9 back image", false);
            ivAccBackground.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.menu_back_22_9));
        } else if(ecranRatio >= BACKGROUND_21_9_RATIO){
            StickyApp.log(AccueilV2.LOG_TAG, logMessageAppUniquement, "set 21/9 back image", false);
            ivAccBackground.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.menu_back_21_9));
        } else if(ecranRatio >= BACKGROUND_20_9_RATIO){
            StickyApp.log(AccueilV2.LOG_TAG, logMessageAppUniquement, "set 20/9 back image", false);
            ivAccBackground.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.menu_back_20_9));
        } else if(ecranRatio >= BACKGROUND_19_9_RATIO){
            StickyApp.log(AccueilV2.LOG_TAG, logMessageAppUniquement, "set 19/9 back image", false);
            ivAccBackground.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.menu_back_19_9));
        } else if(ecranRatio >= BACKGROUND_18_9_RATIO){
            StickyApp.log(AccueilV2.LOG_TAG, logMessageAppUniquement, "set 18/9 back image", false);
            ivAccBackground.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.menu_back_18_9));
        } else if(ecranRatio >= BACKGROUND_16_9_RATIO){
            StickyApp.log(AccueilV2.LOG_TAG, logMessageAppUniquement, "set 16/9 back image", false);
            ivAccBackground.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.menu_back_16_9));
        } else {
            StickyApp.log(AccueilV2.LOG_TAG, logMessageAppUniquement, "set 1/1 back image", false);
            // Any ratio below 1.777552, including a display wider than it is tall (ratio under 1),
            // gets the low-resolution image. manageHalloweenPeriod may later replace this
            // background in any case.
            ivAccBackground.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.menu_back_lowres));
        }

        // Cache la barre des menus de l'afficheur:
        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        // With bars hidden, a swipe from the edge shows them only briefly and they hide again. The
        // user can reach the system bars without the layout being pushed around.
        windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());

        // On initialise les valeurs:
        tvNomUtilisateur = findViewById(R.id.act_acc_v2_tv_nom_joueur);
        tvUtilisateurDeco = findViewById(R.id.act_acc_v2_tv_deco);
        tvPiecesDOr = findViewById(R.id.act_acc_v2_tv_po);
        btChamp = findViewById(R.id.act_acc_v2_bt_champ);

        // Boutons Haut:
        creerCompteCL = (View layout, Boolean checked) -> {
            // Account creation needs the network, so without a connection only a toast is shown.
            // The result comes back to onActivityResult under REQUEST_CODE_CREER_COMPTE.
            if(StickyAppConnectivityManager.connectionAvailable(this)) {
                Intent intent = new Intent(this, CreerCompte.class);
                startActivityForResult(intent, REQUEST_CODE_CREER_COMPTE);
            } else {
                StickyApp.afficherMessageParToastOnUIThread(this, getResources().getString(R.string.erreur_pas_de_connexion));
            }
        };
        // Long CustomButton form: container, background and text view ids, then a resource name
        // and the listener. The shorter calls below pass a single view id.
        btCreerCompte = new CustomButton(this, R.id.act_acc_v2_cl_bt_creer_compte,
                                                R.id.act_acc_v2_back_bt_creer_compte,
                                                R.id.act_acc_v2_tv_bt_creer_compte,
                                                "menu_acc_bottom_creer_compte",
                                                creerCompteCL);

        // Log-in is launched for a result. On success onActivityResult registers push
        // notifications and reruns the version check.
        seConnecterCL = (View layout, Boolean checked) -> {
            if(StickyAppConnectivityManager.connectionAvailable(this)) {
                Intent intent = new Intent(this, SeConnecter.class);
                startActivityForResult(intent, REQUEST_CODE_SE_CONNECTER);
            } else {
                StickyApp.afficherMessageParToastOnUIThread(this, getResources().getString(R.string.erreur_pas_de_connexion));
            }
        };
        btConnexion = new CustomButton(this, R.id.act_acc_v2_cl_bt_connexion,
                                                R.id.act_acc_v2_back_bt_connexion,
                                                R.id.act_acc_v2_tv_bt_connexion,
                                                "menu_acc_bottom_connexion",
                                                seConnecterCL);

        // Game creation and joining are online-only, so they are blocked with the same
        // no-connection toast as the account buttons.
        creerCL = (View layout, Boolean checked) -> {
            if(StickyAppConnectivityManager.connectionAvailable(this)) {
                Intent intent = new Intent(this, ActivityCreerRejoindrePartie.class);
                startActivity(intent);
            } else {
                StickyApp.afficherMessageParToastOnUIThread(this, getResources().getString(R.string.erreur_pas_de_connexion));
            }
        };
        btCreerPartie = new CustomButton(this, R.id.act_acc_v2_cl_bt_creer,
                                                R.id.act_acc_v2_back_bt_creer,
                                                R.id.act_acc_v2_tv_bt_creer,
                                                "menu_acc_bottom_creer",
                                                creerCL);

        rejoindreCL = (View layout, Boolean checked) -> {
            if(StickyAppConnectivityManager.connectionAvailable(this)) {
                // While the players panel is open, a tap reaching this button is ignored. The
                // panel has to close first.
                if (!joueursPopupMenuDisp) {
                    Intent intent = new Intent(this, ListePartiesEnLigne.class);
                    // The boolean extra tells ListePartiesEnLigne which list to open first. true,
                    // as here, asks for games open for sign-up; mesPartiesCL below passes false
                    // for the player's own games.
                    intent.putExtra(ListePartiesEnLigne.INTENT_EXTRA_INIT_PARTIES_OUVERTES_A_LINSCRIPTION, true);
                    startActivity(intent);
                }
            } else {
                StickyApp.afficherMessageParToastOnUIThread(this, getResources().getString(R.string.erreur_pas_de_connexion));
            }
        };
        btRejoindrePartie = new CustomButton(this, R.id.act_acc_v2_cl_bt_rejoindre,
                                                R.id.act_acc_v2_back_bt_rejoindre,
                                                R.id.act_acc_v2_tv_bt_rejoindre,
                                                "menu_acc_bottom_rejoindre",
                                                rejoindreCL);

        mesPartiesCL = (View layout, Boolean checked) -> {
            if(StickyAppConnectivityManager.connectionAvailable(this)) {
                Intent intent = new Intent(this, ListePartiesEnLigne.class);
                intent.putExtra(ListePartiesEnLigne.INTENT_EXTRA_INIT_PARTIES_OUVERTES_A_LINSCRIPTION, false);
                startActivity(intent);
            } else {
                StickyApp.afficherMessageParToastOnUIThread(this, getResources().getString(R.string.erreur_pas_de_connexion));
            }
        };
        btMesParties = new CustomButton(this, R.id.act_acc_v2_cl_bt_mes_parties,
                                                R.id.act_acc_v2_back_bt_mes_parties,
                                                R.id.act_acc_v2_tv_bt_mes_parties,
                                                "menu_acc_bottom_mesparties",
                                                mesPartiesCL);

        // Boutons Bas:
        partieLocaleCL = (View layout, Boolean checked) -> {
            // Local play and saved games need neither a connection nor a login. manageMainButtons
            // keeps both buttons enabled in every state.
            Intent intent = new Intent(this, MoteurGraphique.class);
            startActivity(intent);
        };
        btIcPartiesLocales = new CustomButton(this, R.id.act_acc_v2_bt_parties_locales,
                                                    "menu_acc_bottom_parties_locales",
                                                    partieLocaleCL);

        partieSvgCL = (View layout, Boolean checked) -> {
            Intent intent = new Intent(this, PartiesSauvegardees.class);
            startActivity(intent);
        };
        btIcPartiesSvg = new CustomButton(this, R.id.act_acc_v2_bt_parties_svg,
                                                "menu_acc_bottom_parties_svg",
                                                partieSvgCL);

        // Opening one panel always closes the other, so the championship and players panels are
        // never shown together. A second tap on the same button closes its panel.
        champCL = (View layout, Boolean checked) -> {
            if(!champPopupMenuDisp) { // Si le panneau n'est pas présent:
                displayPopupMenuChamp(true);
                displayPopupMenuJoueur(false);
            } else { // Si le panneau est présent:
                displayPopupMenuChamp(false);
            }
        };
        btIcChamp = new CustomButton(this, R.id.act_acc_v2_bt_champ,
                                            "menu_acc_bottom_champ",
                                            champCL);

        joueursCL = (View layout, Boolean checked) -> {
            if(!joueursPopupMenuDisp) { // Si le panneau n'est pas présent:
                displayPopupMenuJoueur(true);
                displayPopupMenuChamp(false);
            } else { // Si le panneau est présent:
                displayPopupMenuJoueur(false);
            }
        };
        btIcJoueurs = new CustomButton(this, R.id.act_acc_v2_bt_joueurs,
                                            "menu_acc_bottom_joueurs",
                                            joueursCL);

        // Boutons Top:
        echoppeCL = (View layout, Boolean checked) -> {
            // The shop only opens for a logged-in Parse user. Otherwise the tap does nothing and
            // shows no message.
            if(ParseUser.getCurrentUser() != null) { // L'utilisateur est connecté:
                Intent intent = new Intent(this, Echoppe.class);
                startActivity(intent);
            }
        };
        // The boolean argument, also given to the settings button, is passed with an animated
        // resource name ("_anim"), unlike the other buttons.
        btIcBourse = new CustomButton(this, R.id.act_acc_v2_iv_bourse,
                                            "acc_bourse_anim",
                                            true,
                                            echoppeCL);

        seDeconnecterCL = (View layout, Boolean checked) -> {
            if(ParseUser.getCurrentUser() != null) { // L'utilisateur est connecté:
                if(StickyAppConnectivityManager.connectionAvailable(this)) { // Une connexion est disponible:
                    // On déconnecte l'utilisateur:
                    nomUtilisateurEnDeconnextion = UserInputValidator.decodeEscapedUserInput(ParseUser.getCurrentUser().getUsername());
                    // Captured before logout so the callback can use them after the current user
                    // is cleared.
                    objectIdUtilisateurEnDeconnextion = ParseUser.getCurrentUser().getObjectId();
                    // Logout runs in the background; the UI is only updated from the callback. On
                    // failure the session stays and the error message is shown in a toast.
                    ParseUser.logOutInBackground(new LogOutCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                String message = String.format(getResources().getString(R.string.deconnextion_utilisateur), nomUtilisateurEnDeconnextion);
                                StickyApp.afficherMessageParToastOnUIThread(AccueilV2.this, message);
                                // manageMainButtons runs after logout has finished, so it sees no
                                // current user and switches the screen to the logged-out layout.
                                nomUtilisateurEnDeconnextion = "";
                                manageMainButtons();
                                // Desabonnement du device de l'utilisateur (notifications Parse):
                                StickyApp.desabonnerPushNotificationJoueur(objectIdUtilisateurEnDeconnextion, AccueilV2.this);
                                // The id is cleared only after desabonnerPushNotificationJoueur
                                // has received it. Resetting it earlier would unsubscribe with an
                                // empty id.
                                objectIdUtilisateurEnDeconnextion = "";
                                // Cancel de la notification qui signale que le joueur est actif:
                                boolean notifJoueurActifExiste = false;
                                // The status bar is searched for the "player active" notification
                                // by id, and only that one is cancelled. Other notifications the
                                // app shows are left alone.
                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
                                for(StatusBarNotification notification : notifications){
                                    if(notification.getId() == StickyApp.AppNotificationsInfos.JoueurActif.getId()){
                                        notifJoueurActifExiste = true;
                                        break;
                                    }
                                }
                                if(notifJoueurActifExiste) {
                                    notificationManager.cancel(StickyApp.AppNotificationsInfos.JoueurActif.getId());
                                }

                                // On reset la valeur du FCM token:
                                StickyPartieDebugInfo.setDeviceToken("");
                            } else {
                                // The error string is a format with one placeholder, filled with
                                // the Parse exception message.
                                String message = String.format(getResources().getString(R.string.erreur), e.getMessage());
                                StickyApp.afficherMessageParToastOnUIThread(AccueilV2.this, message);
                            }
                        }
                    });
                } else {
                    StickyApp.afficherMessageParToastOnUIThread(this, getResources().getString(R.string.erreur_pas_de_connexion));
                }
            }
        };
        btIcDeco = new CustomButton(this, R.id.act_acc_v2_iv_deco,
                                            "menu_acc_top_deco",
                                            seDeconnecterCL);

        // Settings and quit need no login. Quit only finishes this activity.
        preferencesCL = (View layout, Boolean checked) -> {
            Intent intent = new Intent(this, Preferences.class);
            startActivity(intent);
        };
        btParam = new CustomButton(this, R.id.act_acc_v2_iv_param,
                                            "acc_param_anim",
                                            true,
                                            preferencesCL);

        quitCL = (View layout, Boolean checked) -> {
            finish();
        };
        btQuit = new CustomButton(this, R.id.act_acc_v2_iv_close,
                                            "menu_acc_quit",
                                            quitCL);

        // Popup Championnats:
        mesChampCL = (View layout, Boolean checked) -> {
            // Both championship panel buttons act only while the panel is flagged open. They close
            // it first and then, if a connection exists, open ListeChampionnats: false here lists
            // the player's championships, true in sInscrireCL lists those open for sign-up.
            if(champPopupMenuDisp) {
                displayPopupMenuChamp(false);
                if(StickyAppConnectivityManager.connectionAvailable(this)) {
                    Intent intent = new Intent(this, ListeChampionnats.class);
                    intent.putExtra(ListeChampionnats.INTENT_EXTRA_AFFICHER_CHAMP_OUVERTS_A_L_INSCRIPTION, false);
                    startActivity(intent);
                } else {
                    StickyApp.afficherMessageParToastOnUIThread(this, getResources().getString(R.string.erreur_pas_de_connexion));
                }
            }
        };
        btMesChamp = new CustomButton(this, R.id.act_acc_v2_popup_champ_mes_champ,
                                            "menu_acc_popup_champ_mes_champ",
                                            mesChampCL);

        sInscrireCL = (View layout, Boolean checked) -> {
            if(champPopupMenuDisp) {
                displayPopupMenuChamp(false);
                if(StickyAppConnectivityManager.connectionAvailable(this)) {
                    Intent intent = new Intent(this, ListeChampionnats.class);
                    intent.putExtra(ListeChampionnats.INTENT_EXTRA_AFFICHER_CHAMP_OUVERTS_A_L_INSCRIPTION, true);
                    startActivity(intent);
                } else {
                    StickyApp.afficherMessageParToastOnUIThread(this, getResources().getString(R.string.erreur_pas_de_connexion));
                }
            }
        };
        btSInscrire = new CustomButton(this, R.id.act_acc_v2_popup_champ_s_inscrire,
                                            "menu_acc_popup_champ_s_inscrire",
                                            sInscrireCL);

        // Popup Joueurs:
        listeJoueursCL = (View layout, Boolean checked) -> {
            // The three players panel actions share one pattern: act only while the panel is open,
            // close it, then open ListeUtilisateurs. That is a plain list here, the CPS ranking in
            // clsstCPSCL (classement true, 1v1 false), and the 1v1 ranking in clsst1V1CL (both
            // true).
            if(joueursPopupMenuDisp) {
                displayPopupMenuJoueur(false);
                if(StickyAppConnectivityManager.connectionAvailable(this)) {
                    Intent intent = new Intent(this, ListeUtilisateurs.class);
                    startActivity(intent);
                } else {
                    StickyApp.afficherMessageParToastOnUIThread(this, getResources().getString(R.string.erreur_pas_de_connexion));
                }
            }
        };
        btListeJoueurs = new CustomButton(this, R.id.act_acc_v2_popup_joueurs_liste,
                                            "menu_acc_popup_joueur_liste",
                                            listeJoueursCL);

        clsstCPSCL = (View layout, Boolean checked) -> {
            if(joueursPopupMenuDisp) {
                displayPopupMenuJoueur(false);
                if(StickyAppConnectivityManager.connectionAvailable(this)) {
                    Intent intent = new Intent(this, ListeUtilisateurs.class);
                    intent.putExtra(ListeUtilisateurs.EXTRA_AFFICHER_CLASSEMENT, true);
                    intent.putExtra(ListeUtilisateurs.EXTRA_AFFICHER_CLASSEMENT_1V1, false);
                    startActivity(intent);
                } else {
                    StickyApp.afficherMessageParToastOnUIThread(this, getResources().getString(R.string.erreur_pas_de_connexion));
                }
            }
        };
        btClsstCPS = new CustomButton(this, R.id.act_acc_v2_popup_joueurs_cps,
                                            "menu_acc_popup_joueur_cps",
                                            clsstCPSCL);

        clsst1V1CL = (View layout, Boolean checked) -> {
            if(joueursPopupMenuDisp) {
                displayPopupMenuJoueur(false);
                if(StickyAppConnectivityManager.connectionAvailable(this)) {
                    Intent intent = new Intent(this, ListeUtilisateurs.class);
                    intent.putExtra(ListeUtilisateurs.EXTRA_AFFICHER_CLASSEMENT, true);
                    intent.putExtra(ListeUtilisateurs.EXTRA_AFFICHER_CLASSEMENT_1V1, true);
                    startActivity(intent);
                } else {
                    StickyApp.afficherMessageParToastOnUIThread(this, getResources().getString(R.string.erreur_pas_de_connexion));
                }
            }
        };
        btClsst1V1 = new CustomButton(this, R.id.act_acc_v2_popup_joueurs_1v1,
                                                "menu_acc_popup_joueur_1v1",
                                                clsst1V1CL);

        // Bouton son:
        soundCL = (View layout, Boolean checked) -> {
            // checked is the button's new alternate state. true means sound is now off, so Pause
            // is sent and false is stored under preference_sons_actives; false sends Play and
            // stores true. Boolean.TRUE.equals also treats a null flag as "not checked".
            MoteurDeSon.getInstance(this).sendNewCommand(Boolean.TRUE.equals(checked) ? MoteurDeSonHandler.MoteurDeSonCommand.Pause : MoteurDeSonHandler.MoteurDeSonCommand.Play);
            // On stocke le changement d'état du bouton dans les préférences:
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sharedPref.edit();
            // The stored value is the opposite of checked, so the preference reads "sounds on"
            // while the button's alternate state reads "muted".
            editor.putBoolean(this.getString(R.string.preference_sons_actives), Boolean.FALSE.equals(checked));
            editor.apply();
        };

        // État du son sauvegardé dans les préférences:
        boolean etatBTSoundSauvegarde = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(this.getString(R.string.preference_sons_actives), true);

        btSound = new CustomButton(this, R.id.act_acc_v2_iv_son,
                                            "menu_acc_top_son",
                                            soundCL);
        // Sounds default to on (preference default true), so a fresh install starts in the base
        // state. setSwitchAltStateOnClick(true) makes each click toggle the state that soundCL
        // then receives as checked.
        btSound.activateAltBaseState(!etatBTSoundSauvegarde);
        btSound.setSwitchAltStateOnClick(true);

        //------------------------------------------------------------------------------
        // Affiche la couronne:
        icCouronne = findViewById(R.id.act_acc_v2_iv_couronne);
        // The crown, promo, flag and finish-line views each get a frame-animation drawable as
        // background, started right away. The promo icon runs even while hidden; the cloud
        // callback only toggles its visibility.
        icCouronne.setBackgroundResource(R.drawable.acc_couronne_anim);
        AnimationDrawable animCouronne = (AnimationDrawable) icCouronne.getBackground();
        animCouronne.start();

        // Affichage de la promo quand il y a une promo:
        icPromo = findViewById(R.id.act_acc_v2_iv_promo);
        icPromo.setBackgroundResource(R.drawable.acc_promo_anim);
        AnimationDrawable animPromo = (AnimationDrawable) icPromo.getBackground();
        animPromo.start();

        ivDrapeau = findViewById(R.id.act_acc_v2_drapeau);
        ivDrapeau.setBackgroundResource(R.drawable.acc_drapeau_anim);
        AnimationDrawable animDrapeau = (AnimationDrawable) ivDrapeau.getBackground();
        animDrapeau.start();

        ivArrivee = findViewById(R.id.act_acc_v2_decors_arrivee);
        ivArrivee.setBackgroundResource(R.drawable.acc_arrivee_anim);
        AnimationDrawable animArrivee = (AnimationDrawable) ivArrivee.getBackground();
        animArrivee.start();

        // Animation du titre:
        ivTitre = findViewById(R.id.act_acc_v2_iv_title);
        // The title fades from transparent to opaque over 3000 ms after a 4500 ms delay, so it
        // shows from 4.5 s to 7.5 s. setFillAfter keeps it opaque once the animation ends.
        AlphaAnimation alphaTitre = new AlphaAnimation(0.0f, 1.0f);
        alphaTitre.setDuration(3000L);
        alphaTitre.setStartOffset(4500L);
        alphaTitre.setFillAfter(true);
        ivTitre.startAnimation(alphaTitre);

        // Collects every ObjectAnimator started below so that onStop can cancel them. The list is
        // only filled here, in onCreate.
        animations = new ArrayList<>();

        ObjectAnimator animElfeY;
        ObjectAnimator animElfeX;
        ObjectAnimator animOrcY;
        ObjectAnimator animOrcX;
        ObjectAnimator animNainY;
        ObjectAnimator animNainX;
        ObjectAnimator animLanceY;
        ObjectAnimator animLanceX;

        // Shift distance is 2.857 % of the real screen height, cut to an int. Example: a
        // 2400-pixel-tall screen gives 2400 × 0.02857 = 68.57, so 68 pixels.
        int decalagePixelsPersos = (int) (ecranHeightPixels * 0.02857);

        ivElfe = findViewById(R.id.act_acc_v2_perso_elfe);
        // Each character slides once over 4000 ms, without repeating, from its layout position to
        // the given translation. The elf and the orc move down and left (negative X).
        animElfeY = ObjectAnimator
                .ofFloat(ivElfe, "translationY", decalagePixelsPersos);
        animElfeX = ObjectAnimator
                .ofFloat(ivElfe, "translationX", -decalagePixelsPersos);
        animElfeY.setDuration(4000);
        animElfeY.start();
        animElfeX.setDuration(4000);
        animElfeX.start();
        animations.add(animElfeX);
        animations.add(animElfeY);

        // Animation de l'orc:
        ivOrc = findViewById(R.id.act_acc_v2_perso_orc);
        animOrcY = ObjectAnimator
                .ofFloat(ivOrc, "translationY", decalagePixelsPersos);
        animOrcX = ObjectAnimator
                .ofFloat(ivOrc, "translationX", -decalagePixelsPersos);
        animOrcY.setDuration(4000);
        animOrcY.start();
        animOrcX.setDuration(4000);
        animOrcX.start();
        animations.add(animOrcX);
        animations.add(animOrcY);

        // Animation du nain:
        ivNain = findViewById(R.id.act_acc_v2_perso_nain);
        // The dwarf moves down and right, unlike the elf and the orc.
        animNainY = ObjectAnimator
                .ofFloat(ivNain, "translationY", decalagePixelsPersos);
        animNainX = ObjectAnimator
                .ofFloat(ivNain, "translationX", decalagePixelsPersos);
        animNainY.setDuration(4000);
        animNainY.start();
        animNainX.setDuration(4000);
        animNainX.start();
        animations.add(animNainX);
        animations.add(animNainY);

        // Animation de la lance:
        ivLance = findViewById(R.id.act_acc_v2_decors_lance);
        // The lance moves 1.5 times as far, down and right. With the 68-pixel example above that
        // is 102 pixels on each axis.
        animLanceY = ObjectAnimator
                .ofFloat(ivLance, "translationY", decalagePixelsPersos * 1.5f);
        animLanceX = ObjectAnimator
                .ofFloat(ivLance, "translationX", decalagePixelsPersos * 1.5f);
        animLanceY.setDuration(4000);
        animLanceY.start();
        animLanceX.setDuration(4000);
        animLanceX.start();
        animations.add(animLanceX);
        animations.add(animLanceY);

        // Called after the ratio-based background was set, so in the Halloween period its image
        // replaces that one along with the character and decor images.
        manageHalloweenPeriod();
        //------------------------------------------------------------------------------

        // Notifications:
        ivNotifChampsOuverts = findViewById(R.id.menu_acc_v2_notif_champ_ouvert);
        // The three notification icons start hidden. Only majAffichageIconeNotifPartiesOuvertes
        // and majAffichageIconeNotifChampsOuverts show them, together with their blinking
        // animators.
        ivNotifChampsOuverts.setVisibility(View.GONE);

        ivNotifPartiesOuvertes = (ImageView) findViewById(R.id.menu_acc_v2_notif_parties_ouvertes);
        ivNotifPartiesOuvertes.setVisibility(View.GONE);

        ivNotifSInscrireChamp =  findViewById(R.id.menu_acc_v2_notif_sinscrire);
        ivNotifSInscrireChamp.setVisibility(View.GONE);

        // TextView des informations dynamiques:
        tvMeilleurJoueurJour1v1 = (TextView) findViewById(R.id.act_acc_v2_tv_1v1);
        tvMeilleurJoueurJourCPS = (TextView) findViewById(R.id.act_acc_v2_tv_cps);
        tvMeilleurJoueurJour1v1Inconnu = (TextView) findViewById(R.id.act_acc_v2_tv_1v1_inconnu);
        tvMeilleurJoueurJourCPSInconnu = (TextView) findViewById(R.id.act_acc_v2_tv_cps_inconnu);
        tvMeilleurJoueurJour1v1PC = (TextView) findViewById(R.id.act_acc_v2_tv_1v1_pc);
        tvMeilleurJoueurJourCPSPC = (TextView) findViewById(R.id.act_acc_v2_tv_cps_pc);
        tvMeilleurJoueurMois = (TextView) findViewById(R.id.act_acc_v2_tv_nom_joueur_mois);
        tvInfoMeilleurJoueurJour1v1 = findViewById(R.id.act_acc_v2_tv_meilleurs_joueurs_du_jour_detail_1v1);
        tvInfoMeilleurJoueurJourCPS = findViewById(R.id.act_acc_v2_tv_meilleurs_joueurs_du_jour_detail_cps);

        // Tapping the version text sends an ACTION_VIEW intent for a fixed web address, which
        // Android resolves to an app able to open it.
        tvVersion = findViewById(R.id.act_acc_v2_tv_version);
        tvVersion.setOnClickListener((v) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://stickyapp.example"));
            startActivity(intent);
        });

        //------------------------------------------------------------------------------------------------
        // Panneaux:
        clPopupChampionnat = findViewById(R.id.act_acc_v2_bt_champ_popup);
        // On empêche d'autres clics sur le panneau de remonter:
        clPopupChampionnat.setOnClickListener((View view) -> {});

        // The empty click listener makes the panel take every tap on its own area, as for the
        // championship panel just above.
        clPopupJoueurs = findViewById(R.id.act_acc_v2_bt_joueurs_popup);
        clPopupJoueurs.setOnClickListener((View view) -> {});

        //------------------------------------------------------------------------------------------------
        // Initialisation des panneaux des informations dynamiques:
        majTVMeilleurJoueurDuJourEtDuMoisEtNbPOs(null, null, -1, null, null , -1, null, -1);
        //------------------------------------------------------------------------------------------------

        abonnementProprietes();

        // Starts the live query that keeps the count of unstarted games up to date, as Accueil does.
        LiveQueryReceiver.getInstance();

        // Purges the data of old games in the background, as Accueil does.
        new TaskRunner().executeAsync(new NettoyeurDonnesVieillesParties(), new TaskRunner.Callback<Integer>() {
            @Override
            public void onComplete(Integer result) {
                // Only the success count is logged; a failing clean-up is ignored and nothing is
                // shown to the user.
                StickyApp.logLocalEtFirebase(LOG_TAG, "Services - ", "Nettoyage données : " + result + " données de parties ont été supprimées");
            }

            @Override
            public void onError(Exception e) {

            }
        });

    }

    /**
     * Fades out the views that are visible over 500 ms and keeps them at zero with setFillAfter.
     * Views that are not visible just lose any running animation. setAlpha(1f) undoes the zero
     * alpha that majTVMeilleurJoueurDuJourEtDuMoisEtNbPOs may have set: an AlphaAnimation is
     * multiplied by the view's own alpha, so without it the fade would not be seen.
     */
    private void startViewDisp(List<View> viewList) {
        for (View viewToDisp : viewList) {
            if (viewToDisp.getVisibility() == View.VISIBLE) {
                AlphaAnimation dispAnim = new AlphaAnimation(1f, 0f);
                dispAnim.setDuration(500L);
                dispAnim.setStartOffset(0L);
                dispAnim.setFillAfter(true);
                viewToDisp.startAnimation(dispAnim);
                viewToDisp.setAlpha(1f);
            } else {
                viewToDisp.clearAnimation();
            }
        }
    }

    /**
     * Mirror of startViewDisp. The fade-in waits 500 ms, so it starts just as the other group's
     * 500 ms fade-out ends and the two groups never overlap. setAlpha(1f) is needed here: a view
     * left at alpha 0 by the refresh would otherwise stay invisible however the animation runs.
     */
    private void startViewApp(List<View> viewList) {
        for (View viewToApp : viewList) {
            if (viewToApp.getVisibility() == View.VISIBLE) {
                AlphaAnimation appAnim = new AlphaAnimation(0f, 1f);
                appAnim.setDuration(500L);
                appAnim.setStartOffset(500L);
                appAnim.setFillAfter(true);
                viewToApp.startAnimation(appAnim);
                viewToApp.setAlpha(1f);
            } else {
                viewToApp.clearAnimation();
            }
        }
    }

    /**
     * When SpritePathUtils.isHalloween() is true, swaps the character, decor, background and both
     * menu-bar images for their Halloween versions. Otherwise it changes nothing.
     */
    private void manageHalloweenPeriod() {
        if (SpritePathUtils.isHalloween()) {
            ivElfe.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.menu_acc_decors_elfe_3_halloween));
            ivOrc.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.menu_acc_decors_orc_2_halloween));
            ivNain.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.menu_acc_decors_nain_2_halloween));
            ivLance.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.menu_acc_decors_lance_2_halloween));
            ((ImageView)findViewById(R.id.act_acc_v2_decors_trou)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.menu_acc_decors_trou_halloween));
            ((ImageView)findViewById(R.id.act_acc_v2_decors_barriere)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.menu_acc_decors_barriere_halloween));
            ((ImageView)findViewById(R.id.act_acc_v2_background)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.menu_back_lowres_halloween));
            ((ImageView)findViewById(R.id.act_acc_v2_back_top_menu)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.menu_acc_top_back_halloween));
            ((ImageView)findViewById(R.id.act_acc_v2_back_bottom_menu)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.menu_acc_bottom_back_halloween));
        }
    }

    /**
     * Runs on every return to the screen, including after the sub-screens close. Order matters:
     * manageMainButtons writes a default coin count that majTextViewNbPOs then overwrites with the
     * stored balance, and the timer is rebuilt each time because onStop cancels it.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Permet de mettre à jour les boutons qui dépendent uniquement de la session de login de l'utilisateur:
        manageMainButtons();

        // On vérifie la version de l'application et les mises à jour auto:
        long currentTimestamp = Calendar.getInstance().getTimeInMillis();
        // Example: a check at 10:00 and a return at 10:30 gives 1,800,000 ms, which is not above
        // 3,600,000, so no check runs. A return at 11:01 runs one and resets the time. Without a
        // connection the time is not updated, so the next start with a connection checks at once.
        if (StickyAppConnectivityManager.connectionAvailable(this)) { // Si une connextion est disponible:
            if (currentTimestamp - timestampDernierCheckApp > 3600000L) { // Si la dernière vérification remonte à plus d'une heure:
                timestampDernierCheckApp = currentTimestamp;
                verifierVersionApplication();
            }
        }

        // On met à jour l'affichage du nombre de POs:
        majTextViewNbPOs();

        // On demande l'autorisation POST_NOTIFICATIONS si besoin:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // POST_NOTIFICATIONS only exists from Android 13 (TIRAMISU), so older versions skip
            // this request. If the system says a rationale should be shown, the dialog explains
            // first and its OK button makes the request through
            // clickListenerShowRequestPermission; otherwise the request is made directly with the
            // same code 1.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    // On explique pourquoi l'autorisation est nécessaire:
                    DialogBuilderUtil.creerBoiteDialogue(this,
                            getString(R.string.notif_perm_bd_title),
                            getString(R.string.notif_perm_bd_corps),
                            getString(R.string.ok),
                            clickListenerShowRequestPermission).show();
                } else {
                    // On demande directement l'autorisation:
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
                }
            }
        }

        // Cancels any timer left running before the replacement is made. Without this, two onStart
        // calls with no onStop between them would leave two timers swapping the panels.
        if(timerSwitchInfoMeilleurJoueurJour != null){
            timerSwitchInfoMeilleurJoueurJour.cancel();
        }
        timerSwitchInfoMeilleurJoueurJour = new Timer("SwitchInfoJoueurTimer");
        timerTaskSwitchInfoMeilleurJoueurJour = new SwitchInfoMeilleurJoueurJourTask();
        // Delay 0 makes the first swap run at once. Since infoMeilleurJoueur1v1Displayed starts
        // true, that first run fades the 1v1 group out and brings the CPS group in. It then
        // repeats every 5000 ms; at a fixed rate, late runs catch up.
        timerSwitchInfoMeilleurJoueurJour.scheduleAtFixedRate(timerTaskSwitchInfoMeilleurJoueurJour, 0, 5 * DateUtils.SECOND_IN_MILLIS);

    }

    /**
     * OK listener of the rationale dialog shown in onStart. That dialog is only built on Android
     * 13 and up, which matches the RequiresApi note.
     */
    private final DialogInterface.OnClickListener clickListenerShowRequestPermission = new DialogInterface.OnClickListener() {
        @RequiresApi(Build.VERSION_CODES.TIRAMISU)
        public void onClick(DialogInterface dialog, int which) {
            String[] permissions = {Manifest.permission.POST_NOTIFICATIONS};
            ActivityCompat.requestPermissions(AccueilV2.this, permissions, 1);
        }
    };

    @Override
    protected void onStop() {
        super.onStop();

        // A loading dialog still showing is dismissed so it does not outlive the visible activity.
        // The callbacks find the field null and skip their own dismiss.
        if(alertDialogChargement != null) {
            alertDialogChargement.dismiss();
            alertDialogChargement = null;
        }

        // Arrêt des animations:
        for(ObjectAnimator objectAnimator : animations) {
            // Cancelling and clearing means a later onStart finds no running character animators.
            // The list is refilled only by a new onCreate.
            objectAnimator.cancel();
        }
        // The timer is nulled after cancel so onStart's null check does not cancel it twice.
        animations.clear();

        // Stops the best players' swap timer; onStart makes a new one.
        if(timerSwitchInfoMeilleurJoueurJour != null){
            timerSwitchInfoMeilleurJoueurJour.cancel();
            timerSwitchInfoMeilleurJoueurJour = null;
        }

    }

    /**
     * Paired with abonnementProprietes in onCreate. Without the unsubscription, ProprietesGlobales
     * would keep notifying a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        ProprietesGlobales.getInstance().desabonnement(this);

    }

    /**
     * Handles the two screens launched for a result. A toast appears only when the result is
     * RESULT_OK and the boolean extra is present and true. manageMainButtons runs after the switch
     * for any request or result, since log-in changes what the buttons should show.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_CODE_CREER_COMPTE:
                if(resultCode == Activity.RESULT_OK) {
                    // For account creation, the extra asks the user to confirm their e-mail. The
                    // long toast is shown only when the flag is true.
                    if(data.hasExtra(CreerCompte.EXTRA_CONFIRM_EMAIL)) {
                        if(data.getBooleanExtra(CreerCompte.EXTRA_CONFIRM_EMAIL, false)) {
                            Toast.makeText(this, getResources().getString(R.string.act_creer_compte_ok_confirmer_email), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case REQUEST_CODE_SE_CONNECTER:
                if(resultCode == Activity.RESULT_OK) {
                    if(data.hasExtra(SeConnecter.EXTRA_CONNEX_OK)) {
                        if(data.getBooleanExtra(SeConnecter.EXTRA_CONNEX_OK, false)) {
                            // The welcome message takes the user name from the returned extra, not
                            // from ParseUser.
                            String message = String.format(getResources().getString(R.string.connextion_utilisateur), data.getStringExtra(SeConnecter.EXTRA_CONNEX_OK_NOM_UTIL));
                            StickyApp.afficherMessageParToastOnUIThread(this, message);
                            // On enregistre le device de l'utilisateur (notifications Parse):
                            StickyApp.initializeParsePushNotification(this);
                            // Runs the version check at once after log-in, whatever
                            // timestampDernierCheckApp says, so the panels and the balance for the
                            // new user are fetched without waiting an hour.
                            verifierVersionApplication();
                        }
                    }
                }
                break;
        }

        // Permet de mettre à jour les boutons qui dépendent uniquement de la session de login de l'utilisateur:
        manageMainButtons();
    }

    /**
     * Observes only NOMBRE_PARTIES_NON_DEMARREES. Other global properties never reach
     * notifierNouvelleValeurPropriete from this subscription.
     */
    private void abonnementProprietes(){
        List<ProprietesGlobales.ListeProprieteObservables> propsObservees = new ArrayList<>();
        propsObservees.add(ProprietesGlobales.ListeProprieteObservables.NOMBRE_PARTIES_NON_DEMARREES);
        ProprietesGlobales.getInstance().abonnement(this, propsObservees);
    }

    @Override
    public void notifierNouvelleValeurPropriete(ProprietesGlobales.ListeProprieteObservables listeProp) {
        if(listeProp == ProprietesGlobales.ListeProprieteObservables.NOMBRE_PARTIES_NON_DEMARREES) {
            // The update goes through runOnUiThread because it touches views and animators,
            // whatever thread the notification comes from.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    majAffichageIconeNotifPartiesOuvertes();
                }
            });
        }
    }

    /**
     * Reads the current count from ProprietesGlobales rather than the notification itself. A count
     * above zero shows the games icon with its blink, started only if not already running; zero or
     * less hides it and ends the blink.
     */
    private void majAffichageIconeNotifPartiesOuvertes() {
        if(ProprietesGlobales.getInstance().getListePartiesNonDemarrees() > 0) { // S'il y a des parties ouvertes:
            if(animSetIcPartiesNotif == null) {
                // On affiche l'image et on performe l'animation:
                animSetIcPartiesNotif = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.alpha_blinking_ic_notif);
                animSetIcPartiesNotif.setTarget(ivNotifPartiesOuvertes);
                animSetIcPartiesNotif.start();
            }
            ivNotifPartiesOuvertes.setVisibility(View.VISIBLE);
        } else { // Pas de partie ouverte:
            ivNotifPartiesOuvertes.setVisibility(View.GONE);
            if(animSetIcPartiesNotif != null){
                animSetIcPartiesNotif.end();
                animSetIcPartiesNotif = null;
            }
        }
    }

    /**
     * Shows or hides both championship icons together: the one on the bottom button and the one on
     * the "sign up" entry in the panel. Both blinking animators are created in the same branch, so
     * they are either both running or both null, which lets the else branch end the second without
     * its own null check.
     */
    private void majAffichageIconeNotifChampsOuverts(boolean champsOuvertALInscription) {
        if(champsOuvertALInscription) { // S'il y a des championnats ouverts:
            if(animSetIcChampNotif == null) {
                // On affiche l'image et on performe l'animation:
                animSetIcChampNotif = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.alpha_blinking_ic_notif);
                animSetIcChampNotif.setTarget(ivNotifChampsOuverts);
                animSetIcChampNotif.start();

                animSetIcSInscrireChampNotif = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.alpha_blinking_ic_notif);
                animSetIcSInscrireChampNotif.setTarget(ivNotifSInscrireChamp);
                animSetIcSInscrireChampNotif.start();
            }
            ivNotifChampsOuverts.setVisibility(View.VISIBLE);
            ivNotifSInscrireChamp.setVisibility(View.VISIBLE);

            // The sign-up entry switches to its alternate look while a championship is open for
            // sign-up, and back when none is.
            btSInscrire.activateAltBaseState(true);
        } else { // Pas de champ ouvert:
            ivNotifChampsOuverts.setVisibility(View.GONE);
            ivNotifSInscrireChamp.setVisibility(View.GONE);
            if(animSetIcChampNotif != null){
                animSetIcChampNotif.end();
                animSetIcChampNotif = null;

                animSetIcSInscrireChampNotif.end();
                animSetIcSInscrireChampNotif = null;
            }
            btSInscrire.activateAltBaseState(false);
        }

    }

    /**
     * Sets every control that depends only on whether a Parse user is logged in. Logged in: online
     * game buttons and user name shown, account buttons hidden. Logged out: the reverse, and the
     * players and championship buttons are disabled. Local and saved games stay enabled in both
     * cases.
     */
    private void manageMainButtons() {
        if(ParseUser.getCurrentUser() != null) {
            // Gère les boutons principaux:
            btCreerPartie.setVisibility(View.VISIBLE);
            btRejoindrePartie.setVisibility(View.VISIBLE);
            btMesParties.setVisibility(View.VISIBLE);
            btCreerCompte.setVisibility(View.GONE);
            btConnexion.setVisibility(View.GONE);
            btIcJoueurs.setEnable(true);
            btIcChamp.setEnable(true);
            btIcPartiesLocales.setEnable(true);
            btIcPartiesSvg.setEnable(true);
            // Fixed values "10" and "0" are written here. majTextViewNbPOs or the cloud callback
            // replace them when a balance is known.
            tvPiecesDOr.setText("10");
            tvNomUtilisateur.setText(UserInputValidator.decodeEscapedUserInput(ParseUser.getCurrentUser().getUsername()));
            tvNomUtilisateur.setVisibility(View.VISIBLE);
            tvUtilisateurDeco.setVisibility(View.GONE);
            btIcDeco.setVisibility(View.VISIBLE);
        } else {
            // Gère les boutons principaux:
            btCreerPartie.setVisibility(View.GONE);
            btRejoindrePartie.setVisibility(View.GONE);
            btMesParties.setVisibility(View.GONE);
            btCreerCompte.setVisibility(View.VISIBLE);
            btConnexion.setVisibility(View.VISIBLE);
            btIcJoueurs.setEnable(false);
            btIcChamp.setEnable(false);
            btIcPartiesLocales.setEnable(true);
            btIcPartiesSvg.setEnable(true);
            tvPiecesDOr.setText("0");
            tvNomUtilisateur.setVisibility(View.GONE);
            tvUtilisateurDeco.setVisibility(View.VISIBLE);
            // Note, on rend le bouton juste invisible (le layout reste):
            btIcDeco.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses the balance stored locally for the current user. InfosJoueur returning -1 leaves the
     * current text as is; a logged-out user is skipped.
     */
    private void majTextViewNbPOs() {
        if(ParseUser.getCurrentUser() != null) {
            int nbPOs = InfosJoueur.getSoldeJoueur(ParseUser.getCurrentUser().getObjectId());
            if(nbPOs != -1) {
                tvPiecesDOr.setText(String.valueOf(nbPOs));
            }
        }
    }

    /**
     * Refreshes both best-player panels, the monthly winner and the coin count under the mutex, so
     * the swap timer never sees a half-updated state. An empty or null object id marks a mode as
     * unknown and shows its "unknown" view. A coin count of -1 shows the "unknown" string.
     * onCreate calls it with nulls and -1 to start every panel in its unknown state.
     */
    private void majTVMeilleurJoueurDuJourEtDuMoisEtNbPOs(String objIdMeilleurJoueurCPS, String nomMeilleurJoueurCPS, int scoreMeilleurJoueurCPS,
                                               String objIdMeilleurJoueur1V1, String nomMeilleurJoueur1V1, int scoreMeilleurJoueur1V1,
                                               String nomVainqueurChampionnat, int nombrePOs) {
        // Read once, so the CPS, 1v1 and monthly comparisons all use the same current user even if
        // a logout happens during this call.
        ParseUser utilCourant = ParseUser.getCurrentUser();
        synchronized (mutex) {

            // CPS:
            if ((objIdMeilleurJoueurCPS == null) || (objIdMeilleurJoueurCPS.isEmpty())) {
                meilleurJoueurCPSConnu = false;
                tvMeilleurJoueurJourCPS.setVisibility(View.GONE);
                tvMeilleurJoueurJourCPSInconnu.setVisibility(View.VISIBLE);
                tvMeilleurJoueurJourCPSPC.setVisibility(View.GONE);
            } else {
                meilleurJoueurCPSConnu = true;
                // The current user's own entry shows the "it's you" string instead of their name.
                // The score string is a format taking the score as a whole number.
                if (utilCourant != null && utilCourant.getObjectId().equals(objIdMeilleurJoueurCPS)) {
                    tvMeilleurJoueurJourCPS.setText(getResources().getString(R.string.act_accueil_v2_cest_toi));
                } else {
                    tvMeilleurJoueurJourCPS.setText(nomMeilleurJoueurCPS);
                }
                tvMeilleurJoueurJourCPS.setVisibility(View.VISIBLE);
                tvMeilleurJoueurJourCPSInconnu.setVisibility(View.GONE);
                tvMeilleurJoueurJourCPSPC.setVisibility(View.VISIBLE);
                String stringMessagePC = String.format(getResources().getString(R.string.act_accueil_v2_pc), scoreMeilleurJoueurCPS);
                tvMeilleurJoueurJourCPSPC.setText(stringMessagePC);
            }

            // Réinitialisation des animations et de la transparence:
            tvMeilleurJoueurJour1v1.clearAnimation();
            tvMeilleurJoueurJour1v1Inconnu.clearAnimation();
            tvMeilleurJoueurJour1v1PC.clearAnimation();
            tvInfoMeilleurJoueurJour1v1.clearAnimation();
            // Running fades are cleared and alpha is set straight from
            // infoMeilleurJoueur1v1Displayed, so the group marked as showing is fully opaque and
            // the other fully transparent. The next timer tick then fades from a known state.
            // Example: with the flag true, the 1v1 views get alpha 1 and the CPS views alpha 0.
            tvMeilleurJoueurJour1v1.setAlpha(infoMeilleurJoueur1v1Displayed ? 1f : 0f);
            tvMeilleurJoueurJour1v1PC.setAlpha(infoMeilleurJoueur1v1Displayed ? 1f : 0f);
            tvMeilleurJoueurJour1v1Inconnu.setAlpha(infoMeilleurJoueur1v1Displayed ? 1f : 0f);
            tvInfoMeilleurJoueurJour1v1.setAlpha(infoMeilleurJoueur1v1Displayed ? 1f : 0f);

            tvMeilleurJoueurJourCPS.clearAnimation();
            tvMeilleurJoueurJourCPSPC.clearAnimation();
            tvMeilleurJoueurJourCPSInconnu.clearAnimation();
            tvInfoMeilleurJoueurJourCPS.clearAnimation();
            tvMeilleurJoueurJourCPS.setAlpha(infoMeilleurJoueur1v1Displayed ? 0f : 1f);
            tvMeilleurJoueurJourCPSPC.setAlpha(infoMeilleurJoueur1v1Displayed ? 0f : 1f);
            tvMeilleurJoueurJourCPSInconnu.setAlpha(infoMeilleurJoueur1v1Displayed ? 0f : 1f);
            tvInfoMeilleurJoueurJourCPS.setAlpha(infoMeilleurJoueur1v1Displayed ? 0f : 1f);

            // Both detail labels stay VISIBLE. Which one the user sees is decided by alpha, not
            // visibility, so startViewDisp and startViewApp animate them.
            tvInfoMeilleurJoueurJourCPS.setVisibility(View.VISIBLE);
            tvInfoMeilleurJoueurJour1v1.setVisibility(View.VISIBLE);

            // 1V1:
            if ((objIdMeilleurJoueur1V1 == null) || (objIdMeilleurJoueur1V1.isEmpty())) {
                meilleurJoueur1V1Connu = false;
                tvMeilleurJoueurJour1v1.setVisibility(View.GONE);
                tvMeilleurJoueurJour1v1Inconnu.setVisibility(View.VISIBLE);
                tvMeilleurJoueurJour1v1PC.setVisibility(View.GONE);
            } else {
                meilleurJoueur1V1Connu = true;
                if (utilCourant != null && utilCourant.getObjectId().equals(objIdMeilleurJoueur1V1)) {
                    tvMeilleurJoueurJour1v1.setText(getResources().getString(R.string.act_accueil_v2_cest_toi));
                } else {
                    tvMeilleurJoueurJour1v1.setText(nomMeilleurJoueur1V1);
                }
                tvMeilleurJoueurJour1v1.setVisibility(View.VISIBLE);
                tvMeilleurJoueurJour1v1Inconnu.setVisibility(View.GONE);
                tvMeilleurJoueurJour1v1PC.setVisibility(View.VISIBLE);
                String stringMessagePC = String.format(getResources().getString(R.string.act_accueil_v2_pc), scoreMeilleurJoueur1V1);
                tvMeilleurJoueurJour1v1PC.setText(stringMessagePC);
            }

            // Mois:
            if ((nomVainqueurChampionnat == null) || (nomVainqueurChampionnat.isEmpty())) {
                tvMeilleurJoueurMois.setText(getResources().getString(R.string.act_accueil_v2_inconnu));
            } else {
                // The monthly winner is matched by user name, not by object id as in the daily
                // panels.
                if (utilCourant != null && utilCourant.getUsername().equals(nomVainqueurChampionnat)) {
                    tvMeilleurJoueurMois.setText(getResources().getString(R.string.act_accueil_v2_cest_toi));
                } else {
                    tvMeilleurJoueurMois.setText(nomVainqueurChampionnat);
                }
            }

            // Pièces d'or:
            if (nombrePOs != -1) {
                // Prints the count unchanged, so 0 shows as "0". Only the -1 marker gets the
                // "unknown" string.
                tvPiecesDOr.setText(String.valueOf(nombrePOs));
            } else {
                tvPiecesDOr.setText(getResources().getString(R.string.act_accueil_nb_POs_inconnu));
            }
        }

    }

    /**
     * Starts the check chain. It does nothing while the activity is finishing, so no dialog is
     * shown on a closing window. The loading dialog is dismissed later by the session callback,
     * the cloud callback or onStop.
     */
    private void verifierVersionApplication(){
        if (!isFinishing()) {
            // Affiche une boîte de dialogue pour indiquer à l'utilisateur qu'un chargement est en cours:
            alertDialogChargement = DialogBuilderUtil.creerBoiteDialogueChargement(this).show();

            // On récupère l'identifiant Firebase de l'appareil:
            FirebaseInstallations.getInstance().getId().addOnCompleteListener(firebaseGetIdOnCompleteListener);
        }
    }

    /**
     * Gets the Firebase installation id and then always requests the current Parse session,
     * whether or not the id task succeeded. The task is passed along so appelCFVersionAppEstAJour
     * can read the id later.
     */
    private final OnCompleteListener<String> firebaseGetIdOnCompleteListener = new OnCompleteListener<String>() {
        @Override
        public void onComplete(Task<String> task) {
            ParseSession.getCurrentSessionInBackground(new ParseGetCurrentSessionCallback(task));
        }
    };

    /**
     * Checks the current Parse session and decides whether the cloud call goes ahead. An empty
     * session token, no session, an INVALID_SESSION_TOKEN error, or an expiry within 7 days all
     * show the expired-session toast, log out locally and refresh the buttons. A valid session
     * with no expiry date, or one further away, runs the cloud call. Any other error only shows a
     * toast.
     */
    private class ParseGetCurrentSessionCallback implements GetCallback<ParseSession> {

        Task<String> task;

        ParseGetCurrentSessionCallback(Task<String> task){
            this.task = task;
        }

        @Override
        public void done(ParseSession object, ParseException e) {
            // Records whether the cloud call was launched. Only when it was not is the battery
            // dialog offered here; otherwise the cloud callback decides.
            boolean appelCFLance = false;
            if (e == null) {
                if(object != null) {
                    // A null token does not take this branch and goes on to the expiry check. Only
                    // a present but empty token counts as expired here.
                    if((object.getSessionToken() != null) && (object.getSessionToken().isEmpty())) {
                        StickyApp.afficherMessageParToastOnUIThread(AccueilV2.this, getResources().getString(R.string.parse_erreur_session_expiree), Toast.LENGTH_LONG);
                        ParseUser.logOut();
                        manageMainButtons();
                    } else {
                        // On vérifie que la session n'est pas proche de la date d'expiration (période de 7 jours)
                        Date expiresAt = object.getDate("expiresAt");
                        // Example: if now is day 0, the limit is day 7. A session expiring on day
                        // 5 is before it and is logged out early; one expiring on day 30 runs the
                        // cloud call.
                        Date periode7jours = new Date(System.currentTimeMillis() + 7 * DateUtils.DAY_IN_MILLIS);
                        if(expiresAt != null) {
                            if (expiresAt.before(periode7jours)) {
                                StickyApp.afficherMessageParToastOnUIThread(AccueilV2.this, getResources().getString(R.string.parse_erreur_session_expiree), Toast.LENGTH_LONG);
                                ParseUser.logOut();
                                manageMainButtons();
                            } else {
                                // On met à jour la notification des champs ouverts et les meilleurs joueurs:
                                appelCFVersionAppEstAJour(this.task);
                                appelCFLance = true;
                            }
                        } else {
                            // On met à jour la notification des champs ouverts et les meilleurs joueurs:
                            appelCFVersionAppEstAJour(this.task);
                            appelCFLance = true;
                        }
                    }
                } else {
                    StickyApp.afficherMessageParToastOnUIThread(AccueilV2.this, getResources().getString(R.string.parse_erreur_session_expiree), Toast.LENGTH_LONG);
                    ParseUser.logOut();
                    manageMainButtons();
                }
            } else if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) { // token de session invalide:
                StickyApp.afficherMessageParToastOnUIThread(AccueilV2.this, getResources().getString(R.string.parse_erreur_session_expiree), Toast.LENGTH_LONG);
                ParseUser.logOut();
                manageMainButtons();
            } else {
                String message = String.format(getResources().getString(R.string.erreur), e.getMessage());
                StickyApp.afficherMessageParToastOnUIThread(AccueilV2.this, message, Toast.LENGTH_LONG);
            }

            // The loading dialog is dismissed here even when the cloud call is still running, so
            // it covers only the Firebase and session steps.
            if (!isFinishing()) {
                if(alertDialogChargement != null) {
                    alertDialogChargement.dismiss();
                    alertDialogChargement = null;
                }
            }

            // PatchWorker Notif Performances:
            if(!appelCFLance){
                // In every path that did not call the cloud function, errors included, the
                // battery-optimisation dialog is offered once the session check is done.
                afficherDBPropositionDesactivationOptimBatterieSiNecessaire();
            }

        }
    }

    /**
     * Reads the "result" map returned by verifierVersionAppEstAJour and spreads it over the screen
     * and the local store. It updates the best players, coins, promos, custom boards, scrolls,
     * median, the open-championship icon, the update state, the non-started games and a possible
     * reset of online games. It then picks which dialogs to show. A missing result map or a Parse
     * error only shows a toast and marks an error.
     */
    private FunctionCallback<HashMap> callbackCFVersionAppEstAJour = new FunctionCallback<HashMap>() {

        @Override
        public void done(HashMap hashMap, ParseException e) {
            boolean erreurAffichee = false;
            boolean bdBugWorkerNotifAffiche = false;
            if(e == null) {
                // The useful fields sit inside a nested "result" map rather than at the top level
                // of the returned HashMap.
                HashMap hashResponseMap = (HashMap) hashMap.get("result");
                if(hashResponseMap != null) {
                    boolean versionEstAJour = (boolean) hashResponseMap.get("aJour");
                    // aJour and versionForceResetParties are cast straight to primitives, so the
                    // server has to send both keys.
                    int versionForceResetParties = (int) hashResponseMap.get("versionForceResetParties");
                    String listePartiesNonDemarrees = (String) hashResponseMap.get("partiesNonDemarrees");

                    String nomMeilleurJoueur = (String) hashResponseMap.get("nomMeilleurJoueur");
                    String objIdMeilleurJoueur = (String) hashResponseMap.get("objIdMeilleurJoueur");
                    // Scores default to -1 and are only read when the matching object id is
                    // non-empty. An unknown mode thus passes -1, which the panel refresh never
                    // shows because it shows the "unknown" view.
                    Number scorePCMeilleurJoueur = -1;
                    if(!objIdMeilleurJoueur.isEmpty()) {
                        scorePCMeilleurJoueur = (Number) hashResponseMap.get("scoreMeilleurJoueur");
                    }
                    String nomMeilleurJoueur1V1 = (String) hashResponseMap.get("nomMeilleurJoueur_1V1");
                    String objIdMeilleurJoueur1V1 = (String) hashResponseMap.get("objIdMeilleurJoueur_1V1");
                    Number scorePCMeilleurJoueur1V1 = -1;
                    if(!objIdMeilleurJoueur1V1.isEmpty()) {
                        scorePCMeilleurJoueur1V1 = (Number) hashResponseMap.get("scoreMeilleurJoueur_1V1");
                    }
                    Boolean champOuvertALInscription = (Boolean) hashResponseMap.get("champOuvertALInscription");

                    String nomVainqueurChampionnat = (String) hashResponseMap.get("nomVainqueurChampionnat");

                    // nbPOs is the total balance, bonuses included. It defaults to 0 when missing,
                    // and each bonus defaults to 0 when its key is absent, so the subtractions
                    // below stay defined.
                    Number nbPOs = (Number) hashResponseMap.get("nbPOs");
                    if(nbPOs == null) {
                        nbPOs = 0;
                    }

                    Number nbPOsBonusJournalier = 0;
                    if(hashResponseMap.containsKey("bonusJournalier")) {
                        nbPOsBonusJournalier = (Number) hashResponseMap.get("bonusJournalier");
                    }
                    Number nbPOsBonusJournalier1V1 = 0;
                    if(hashResponseMap.containsKey("bonusJournalier_1V1")) {
                        nbPOsBonusJournalier1V1 = (Number) hashResponseMap.get("bonusJournalier_1V1");
                    }
                    Number nbPOsBonusMensuel = 0;
                    if(hashResponseMap.containsKey("bonusMensuel")) {
                        nbPOsBonusMensuel = (Number) hashResponseMap.get("bonusMensuel");
                    }

                    String parcheminsPossedes = (String) hashResponseMap.get("parcheminsPossedes");

                    Number mediane80 = (Number) hashResponseMap.get("mediane80");

                    // Si le nombre de promos est renseigné:
                    Integer nbPromoDisp = 0;
                    // The promo icon changes only when nbPromos is present: a value above 0 shows
                    // it, 0 or less hides it. Without the key it keeps its current visibility.
                    if(hashResponseMap.containsKey("nbPromos")) {
                        nbPromoDisp = ((Number) hashResponseMap.get("nbPromos")).intValue();
                        if(nbPromoDisp > 0) {
                            icPromo.setVisibility(View.VISIBLE);
                        } else {
                            icPromo.setVisibility(View.GONE);
                        }
                    }

                    // On récupère les plateaux persos:
                    List<InfosPlateauPerso> plateauxPersos = new ArrayList<>();
                    // Each entry of jsonDetailsPlateaux is keyed by board name and becomes an
                    // InfosPlateauPerso with its full name, player count, lap count, the
                    // toursRepop string and the base64 image string. nbJoueurs and nbTours go
                    // through intValue.
                    HashMap<String, HashMap> jsonDetailsPlateaux = (HashMap<String, HashMap>) hashResponseMap.get("jsonDetailsPlateaux");
                    for(String nomPlateau : jsonDetailsPlateaux.keySet()) {
                        HashMap<String, Object> detailsPlateau = jsonDetailsPlateaux.get(nomPlateau);
                        String nomComplet = (String) detailsPlateau.get("nom");
                        Number nbJoueurs = (Number) detailsPlateau.get("nbJoueurs");
                        Number nbTours = (Number) detailsPlateau.get("nbTours");
                        String toursRepop = (String) detailsPlateau.get("toursRepop");
                        String imageBase64 = (String) detailsPlateau.get("img64");
                        plateauxPersos.add(new InfosPlateauPerso(nomPlateau, nomComplet, nbJoueurs.intValue(), nbTours.intValue(), toursRepop, imageBase64));
                    }

                    // On vérifie les mises à jour de l'utilisateur:
                    if(ParseUser.getCurrentUser() != null) {
                        // Balance, scrolls and custom boards are saved under the current user's
                        // object id only when someone is logged in. Without a user they are parsed
                        // but not stored.
                        String idUserCourant = ParseUser.getCurrentUser().getObjectId();
                        // On stocke le nombre de POs:
                        InfosJoueur.majSoldeJoueur(idUserCourant, nbPOs.intValue());
                        // On stocke les parchemins possédés:
                        InfosJoueur.majParcheminsPossede(idUserCourant, parcheminsPossedes);
                        // On stocke les plateaux persos du joueur:
                        InfosJoueur.majPlateauxPersosJoueur(idUserCourant, plateauxPersos);
                        // On stocke la médiane 80 du joueur si elle est spécifiée:
                        if(mediane80 != null) {
                            // The median is kept as an int in thousandths. Example: 0.8 gives 0.8
                            // × 1000 = 800.00006, cut to 800.
                            InfosJoueur.majMediane80Joueur(idUserCourant, (int) (mediane80.floatValue() * 1000));
                        }
                    }

                    // On actualise les affichages:
                    majTVMeilleurJoueurDuJourEtDuMoisEtNbPOs(objIdMeilleurJoueur, nomMeilleurJoueur, scorePCMeilleurJoueur.intValue(),
                                                                objIdMeilleurJoueur1V1, nomMeilleurJoueur1V1, scorePCMeilleurJoueur1V1.intValue(),
                                                                nomVainqueurChampionnat, nbPOs.intValue());
                    // champOuvertALInscription is unboxed into the boolean parameter, so the
                    // server has to send it.
                    majAffichageIconeNotifChampsOuverts(champOuvertALInscription);

                    // An outdated version shows a toast and marks the app as having an update.
                    // Non-started games and the forced reset below are handled only when the
                    // version is current.
                    if(!versionEstAJour) {
                        String message = getString(R.string.erreur_app_pas_a_jour);
                        StickyApp.afficherMessageParToastOnUIThread(AccueilV2.this, message, Toast.LENGTH_LONG);
                        ((StickyApp) getApplication()).setAppMiseAJourDispo();
                    } else {
                        ((StickyApp) getApplication()).setAppEstAJour();
                        // On stocke les parties non démarrées associées au joueur courant:
                        if(!listePartiesNonDemarrees.isEmpty()) {
                            // Game ids come joined by "#". Example: "a#b" adds "a" and "b" to
                            // ProprietesGlobales. The isEmpty check skips the empty string, which
                            // split would otherwise turn into one empty id.
                            String[] listObjIdPartiesNonDemarrees = listePartiesNonDemarrees.split("#");
                            for(String objIdPartie : listObjIdPartiesNonDemarrees) {
                                ProprietesGlobales.getInstance().ajouterPartieNonDemarree(objIdPartie);
                            }
                        }
                        // On reset les parties dans l'objectbox si besoin
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(AccueilV2.this);
                        // A reset runs only when the server's reset version is above the stored
                        // one, default 0. Example: server 3, stored 2 runs it and stores 3; server
                        // 3, stored 3 does nothing.
                        int versionDBForceResetParties = sharedPref.getInt(getResources().getString(R.string.preference_key_version_force_reset_parties), 0);
                        if(versionForceResetParties > versionDBForceResetParties){
                            // The new version is saved before the deletion, so a given reset
                            // version is applied at most once even if the deletion is interrupted.
                            SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
                            sharedPrefEditor.putInt(getResources().getString(R.string.preference_key_version_force_reset_parties), versionForceResetParties);
                            sharedPrefEditor.apply();

                            // On reset les parties:
                            Query<StickyPartie> partieQuery = StickyPartie.getBox().query().notNull(StickyPartie_.onlineId).build();
                            // Only games with an onlineId are loaded, so local games are never
                            // touched. For each one, the linked data and the stored sprite details
                            // are deleted before the rows themselves.
                            List<StickyPartie> listePartiesDB = partieQuery.find();
                            for(StickyPartie stickyPartie : listePartiesDB){
                                // On supprime les données liées:
                                stickyPartie.supprimerDesBoxsToutesLesDonnesDeLaPartie();
                                DetailsSpritesPlateau.supprimerPartie(stickyPartie.getPartieIdUnique());
                                // On supprime la partie de la DB
                                partieQuery.remove();
                            }

                            // The toast is posted to the UI thread and shown only if at least one
                            // online game was present.
                            if(listePartiesDB.size() > 0){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(AccueilV2.this, getResources().getString(R.string.reset_toutes_les_parties_en_ligne), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }

                    // Runs after setAppMiseAJourDispo or setAppEstAJour above, so the version text
                    // shows the state just received.
                    afficherAppVersion();

                    // PatchWorker Notif Performances:
                    Number pourcentageNotifArrivees = (Number) hashResponseMap.get("pctNotifsArrivees");
                    // The notification dialog is considered only for a reported percentage from 0
                    // to 89 inclusive. It is shown only if the user never chose "never" and the
                    // checking worker preference is off (its default is on). When it shows, the
                    // battery dialog is skipped for this run.
                    if((pourcentageNotifArrivees != null)
                        && (pourcentageNotifArrivees.intValue() >= 0)
                        && (pourcentageNotifArrivees.intValue() < 90)) {

                        boolean neJamaisVoirDBNotifArrivees = PreferenceManager.getDefaultSharedPreferences(AccueilV2.this).getBoolean(getResources().getString(R.string.preference_ne_plus_voir_bd_probleme_notif_key), false);
                        boolean workerVerifJoueurActif = PreferenceManager.getDefaultSharedPreferences(AccueilV2.this).getBoolean(getResources().getString(R.string.preference_worker_verif_joueur_activer_key), true);

                        if((!neJamaisVoirDBNotifArrivees) && (!workerVerifJoueurActif)) {
                            bdBugWorkerNotifAffiche = true;
                            afficherBDActiverWorkerVerifTourDeJeu(pourcentageNotifArrivees.intValue());
                        }

                    }

                    // On récupère le nombre de POs hors bonus journalier et mensuel:
                    int nbPOsSansBonus = nbPOs.intValue() - nbPOsBonusJournalier.intValue() - nbPOsBonusJournalier1V1.intValue(); // Le nombre de POs normal du joueur.
                    // Daily bonus dialogs. The "without bonus" figure subtracts only the daily
                    // bonuses. Example: total 150, daily 10, 1v1 0 gives a Journalier dialog with
                    // 140 and bonus 10; daily 10 and 1v1 5 gives Journalier_double with 135 and
                    // bonus 15.
                    if((nbPOsBonusJournalier.intValue() > 0) && (nbPOsBonusJournalier1V1.intValue() == 0)) {
                        afficherDBBonusPOObtenu(nbPOsSansBonus, nbPOsBonusJournalier.intValue(), TypeBonusPOs.Journalier);
                    } else if((nbPOsBonusJournalier.intValue() == 0) && (nbPOsBonusJournalier1V1.intValue() > 0)) {
                        afficherDBBonusPOObtenu(nbPOsSansBonus, nbPOsBonusJournalier1V1.intValue(), TypeBonusPOs.Journalier_1V1);
                    } else if((nbPOsBonusJournalier.intValue() > 0) && (nbPOsBonusJournalier1V1.intValue() > 0)) {
                        afficherDBBonusPOObtenu(nbPOsSansBonus, nbPOsBonusJournalier.intValue() + nbPOsBonusJournalier1V1.intValue(), TypeBonusPOs.Journalier_double);
                    }

                    // Recomputed with the monthly bonus also removed, for the monthly dialog.
                    // Example: total 150, daily 10, 1v1 0, monthly 20 gives 120 and bonus 20. That
                    // dialog then shows with the daily one, if any.
                    nbPOsSansBonus = nbPOs.intValue() - nbPOsBonusJournalier.intValue() - nbPOsBonusJournalier1V1.intValue() - nbPOsBonusMensuel.intValue(); // Le nombre de POs normal du joueur.
                    if(nbPOsBonusMensuel.intValue() > 0) {
                        afficherDBBonusPOObtenu(nbPOsSansBonus, nbPOsBonusMensuel.intValue(), TypeBonusPOs.Mensuel);
                    }

                } else {
                    String message = getResources().getString(R.string.parse_erreur_indeterminee);
                    StickyApp.afficherMessageParToastOnUIThread(AccueilV2.this, message, Toast.LENGTH_LONG);
                    erreurAffichee = true;
                }
            } else {
                String message = String.format(getResources().getString(R.string.erreur), e.getMessage());
                StickyApp.afficherMessageParToastOnUIThread(AccueilV2.this, message, Toast.LENGTH_LONG);
                erreurAffichee = true;
            }

            // Dismisses any loading dialog still open; usually the session callback already did,
            // leaving the field null.
            if (!isFinishing()) {
                if(alertDialogChargement != null) {
                    alertDialogChargement.dismiss();
                    alertDialogChargement = null;
                }
            }

            // The battery dialog is offered only after a clean response and when the notification
            // dialog was not shown, so the two never stack in one run.
            if(!erreurAffichee && !bdBugWorkerNotifAffiche) {
                afficherDBPropositionDesactivationOptimBatterieSiNecessaire();
            }

        }
    };

    /**
     * Offers to turn off battery optimisation, only if the activity is not finishing, the system
     * is optimising this package, and the user never chose "never". "Later" has no listener, so
     * the offer comes back on the next check; "never" stores preference_key_optim_batterie_jamais
     * and stops it for good.
     */
    private void afficherDBPropositionDesactivationOptimBatterieSiNecessaire() {
        // DB proposant de désactiver l'optimisation de la batterie pour l'application.
        if (!isFinishing()) {
            String packageName = getApplication().getPackageName();
            PowerManager powerManager = (PowerManager) getApplication().getSystemService(Context.POWER_SERVICE);
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(AccueilV2.this);
            boolean jamaisProposerDeDesactiverOptimBatterie = sharedPref.getBoolean(getString(R.string.preference_key_optim_batterie_jamais), false);
            if (!(powerManager.isIgnoringBatteryOptimizations(packageName))
                    && (!jamaisProposerDeDesactiverOptimBatterie)) { // app a optimisé la batterie et le joueur ne s'y est pas opposé
                final DialogInterface.OnClickListener ouvrirGereOptimBatterieCL = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // setAction replaces the action given to the constructor, so the intent
                        // opens the battery-optimisation settings list rather than the app details
                        // screen.
                        intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                        startActivity(intent);
                    }
                };
                final DialogInterface.OnClickListener neJamaisReafficherDBCL = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // On stock que le joueur a dit non à la désoptimisation de la batterie:
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(AccueilV2.this);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putBoolean(getString(R.string.preference_key_optim_batterie_jamais), true);
                        editor.apply();
                    }
                };
                DialogBuilderUtil.creerBoiteDialogue(AccueilV2.this,
                        getResources().getString(R.string.act_accueil_bd_desactiver_optim_batterie_titre),
                        getResources().getString(R.string.act_accueil_bd_desactiver_optim_batterie_corps),
                        getResources().getString(R.string.ok),
                        getResources().getString(R.string.plus_tard),
                        getResources().getString(R.string.jamais),
                        ouvrirGereOptimBatterieCL,
                        null,
                        neJamaisReafficherDBCL).show();
            }
        }
    }

    /**
     * Builds and shows one bonus dialog. The enum picks the title and the body format.
     * nombrePOSansBonusJournalier adds the bonus back. Example: 140 without bonus and bonus 10
     * give 150.
     */
    private void afficherDBBonusPOObtenu(int nbPOsSansBonus, int nbPOsBonusJournalier, TypeBonusPOs typeBonus) {
        // DB indiquant que le joueur a obtenu un bonus de POs journalier ou mensuel:
        if (!isFinishing()) {
            String titre;
            String message;
            int nombrePOSansBonusJournalier = nbPOsSansBonus + nbPOsBonusJournalier;
            if(typeBonus == TypeBonusPOs.Journalier) {
                titre = getResources().getString(R.string.act_accueil_bd_bonus_journalier_titre);
                message = getResources().getString(R.string.act_accueil_bd_bonus_journalier_corps);
            } else if(typeBonus == TypeBonusPOs.Journalier_1V1) {
                titre = getResources().getString(R.string.act_accueil_bd_bonus_journalier_titre);
                message = getResources().getString(R.string.act_accueil_bd_bonus_journalier_1v1_corps);
            } else if(typeBonus == TypeBonusPOs.Journalier_double) {
                titre = getResources().getString(R.string.act_accueil_bd_bonus_journalier_titre);
                // Only the double daily bonus uses a gendered body. The "Sexe" int of the current
                // user maps to PropertySexeValue; Masculin picks the _m text and any other value
                // the _f text.
                UserUtil.PropertySexeValue sexeJoueur = UserUtil.PropertySexeValue.getPropertySexeValue(ParseUser.getCurrentUser().getInt("Sexe"));
                if(sexeJoueur.equals(UserUtil.PropertySexeValue.Masculin)) {
                    message = getResources().getString(R.string.act_accueil_bd_bonus_journalier_double_corps_m);
                } else {
                    message = getResources().getString(R.string.act_accueil_bd_bonus_journalier_double_corps_f);
                }
            } else { // TypeBonusPOs.Mensuel
                titre = getResources().getString(R.string.act_accueil_bd_bonus_mensuel_titre);
                message = getResources().getString(R.string.act_accueil_bd_bonus_mensuel_corps);
            }
            // Four arguments are given in a fixed order: bonus, balance without it, bonus again,
            // balance with it. Each body string takes the ones it needs from its format
            // specifiers.
            String corps = String.format(message, nbPOsBonusJournalier, nbPOsSansBonus, nbPOsBonusJournalier, nombrePOSansBonusJournalier);
            DialogBuilderUtil.creerBoiteDialogue(AccueilV2.this,
                    titre, corps,
                    getResources().getString(R.string.ok), null, null).show();
        }
    }

    /**
     * Offers to turn the turn-checking worker back on, showing the share of notifications that
     * arrived. OK stores the worker preference as on and calls
     * StickyApp.gererEtatWorkerVerifJoueurActif; "never" stores
     * preference_ne_plus_voir_bd_probleme_notif_key; "later" does nothing, so the dialog can
     * return on the next check.
     */
    private void afficherBDActiverWorkerVerifTourDeJeu(int pourcentageNotifArrivees) {

        String databaseMsg;
        boolean notifInfosBatterie = false;

        String packageName = getApplication().getPackageName();
        PowerManager powerManager = (PowerManager) getApplication().getSystemService(Context.POWER_SERVICE);
        // While the system is optimising the battery for this app, a longer body with battery
        // information is used and the text becomes a link to the optimisation settings.
        if (!(powerManager.isIgnoringBatteryOptimizations(packageName))) { // app a optimisé la batterie
            // L'application est peut-être limitée par l'optimisation de la batterie, on rend le texte cliquable pour y accéder:
            databaseMsg = getResources().getString(R.string.act_accueil_bd_reactiver_worker_verif_tour_de_jeu_corps_avec_infos_batterie);
            notifInfosBatterie = true;
        } else { // L'application ignore déjà l'optimisation de la batterie:
            databaseMsg = getResources().getString(R.string.act_accueil_bd_reactiver_worker_verif_tour_de_jeu_corps);
        }

        // The chosen body is a format string taking the percentage as a whole number.
        String message = String.format(databaseMsg, pourcentageNotifArrivees);
        DialogInterface.OnClickListener okCL = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // On stock que le joueur veut activer le Worker de vérification des actions du joueur:
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(AccueilV2.this);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean(getResources().getString(R.string.preference_worker_verif_joueur_activer_key), true);
                editor.apply();

                // On active le Worker:
                StickyApp.gererEtatWorkerVerifJoueurActif(AccueilV2.this, false);
            }
        };
        final DialogInterface.OnClickListener neJamaisReafficherCL = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // On stock que le joueur a dit non à la réactivation du Worker pour ne pas lui proposer une 2ème fois:
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(AccueilV2.this);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean(getResources().getString(R.string.preference_ne_plus_voir_bd_probleme_notif_key), true);
                editor.apply();
            }
        };

        AlertDialog.Builder builder;
        AlertDialog alertDialog;
        builder = new AlertDialog.Builder(this);
        // The dialog uses a custom layout. Its text view can only be found after show(), because
        // the view is not inflated before that.
        alertDialog = builder.setTitle(getResources().getString(R.string.act_accueil_bd_reactiver_worker_verif_tour_de_jeu_titre))
                .setView(R.layout.boitedialogue_probleme_notifs)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(getResources().getString(R.string.ok), okCL)
                .setNegativeButton(getResources().getString(R.string.jamais), neJamaisReafficherCL)
                .setNeutralButton(getResources().getString(R.string.plus_tard), null)
                .setOnCancelListener(null)
                .show();
        TextView tvDatabase = alertDialog.findViewById(R.id.bd_pb_notif_tv);

        // The message is HTML, rendered in compact mode so its markup shows as formatting rather
        // than raw tags.
        tvDatabase.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT));
        if(notifInfosBatterie) {
            tvDatabase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Writes the version line from the app-level update state: AJour, MiseAJourDispo, or any other
     * value for the neutral text. The chosen format is filled with the version name.
     */
    private void afficherAppVersion() {
        tvVersion = findViewById(R.id.act_acc_v2_tv_version);
        String stringFormat;
        switch(((StickyApp) getApplication()).getAppEstAJour()) {
            case AJour:
                stringFormat = getResources().getString(R.string.act_accueil_version_a_jour);
                break;
            case MiseAJourDispo:
                stringFormat = getResources().getString(R.string.act_accueil_version_mise_a_jour_dispo);
                break;
            default:
                stringFormat = getResources().getString(R.string.act_accueil_version);
                break;
        }
        String version = String.format(stringFormat, ((StickyApp) getApplication()).getVersionName());
        tvVersion.setText(version);
    }

    /**
     * Calls verifierVersionAppEstAJour with the version code, device token, user id, last sync
     * time and device details. The callback is callbackCFVersionAppEstAJour.
     */
    private void appelCFVersionAppEstAJour(Task<String> task) {
        String deviceToken = "null";
        // If the Firebase task failed, the literal string "null" is sent and stored as the token.
        // The same is done for the object id when nobody is logged in.
        if(task.isSuccessful()){
            deviceToken = task.getResult();
        }
        // The token sent to the server is also written into the debug info; logout resets that
        // value to "".
        StickyPartieDebugInfo.setDeviceToken(deviceToken); // On enregistre le token dans les infos de debug.

        // On appelle la fonction cloud:
        String objectIdUtilCourant = "null";
        long lastSyncTimestamp = 0;

        // On récupère le timestamp de dernière synchro:
        if(ParseUser.getCurrentUser() != null) {
            objectIdUtilCourant = ParseUser.getCurrentUser().getObjectId();
            // The previous sync time is read before being replaced with now, so the server gets
            // the time of the last call. A logged-out user sends 0 and stores nothing.
            lastSyncTimestamp = InfosJoueur.getTimestampDerniereSynchro(objectIdUtilCourant);
            // On met à jour le timestamp de dernière synchro:
            InfosJoueur.majTimestampDerniereSynchro(objectIdUtilCourant, Calendar.getInstance().getTimeInMillis());
        }

        // On fait appel à la Cloud Function:
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("versionCode", ((StickyApp) getApplication()).getVersionCode());
        params.put("deviceToken", deviceToken);
        params.put("objectId", objectIdUtilCourant);
        params.put("time", lastSyncTimestamp);
        params.put("deviceDetails", StickyApp.getDeviceDetails());
        ParseCloud.callFunctionInBackground("verifierVersionAppEstAJour", params, callbackCFVersionAppEstAJour);
    }

    /**
     * Timer task that flips which best-player group is shown. It runs on the timer thread and only
     * posts to the UI thread, where it takes the mutex so it never runs in the middle of a panel
     * refresh.
     */
    private class SwitchInfoMeilleurJoueurJourTask extends TimerTask {

        @Override
        public void run() {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Before each fade, the visibility of each group's name, score and "unknown"
                    // views is set again from the Connu flags. startViewDisp and startViewApp then
                    // animate only the views that match the last refresh.
                    synchronized (mutex) {
                        tvMeilleurJoueurJour1v1.setVisibility(meilleurJoueur1V1Connu ? View.VISIBLE : View.GONE);
                        tvMeilleurJoueurJour1v1PC.setVisibility(meilleurJoueur1V1Connu ? View.VISIBLE : View.GONE);
                        tvMeilleurJoueurJour1v1Inconnu.setVisibility(meilleurJoueur1V1Connu ? View.GONE : View.VISIBLE);

                        tvMeilleurJoueurJourCPS.setVisibility(meilleurJoueurCPSConnu ? View.VISIBLE : View.GONE);
                        tvMeilleurJoueurJourCPSPC.setVisibility(meilleurJoueurCPSConnu ? View.VISIBLE : View.GONE);
                        tvMeilleurJoueurJourCPSInconnu.setVisibility(meilleurJoueurCPSConnu ? View.GONE : View.VISIBLE);

                        // The flag is flipped first and then the groups are swapped. The flag
                        // always names the group being faded in, which is the rule
                        // majTVMeilleurJoueurDuJourEtDuMoisEtNbPOs uses when it sets alpha.
                        if (infoMeilleurJoueur1v1Displayed) {
                            infoMeilleurJoueur1v1Displayed = false;
                            startViewDisp(Arrays.asList(tvMeilleurJoueurJour1v1, tvMeilleurJoueurJour1v1PC, tvMeilleurJoueurJour1v1Inconnu, tvInfoMeilleurJoueurJour1v1));
                            startViewApp(Arrays.asList(tvMeilleurJoueurJourCPS, tvMeilleurJoueurJourCPSPC, tvMeilleurJoueurJourCPSInconnu, tvInfoMeilleurJoueurJourCPS));
                        } else {
                            infoMeilleurJoueur1v1Displayed = true;
                            startViewDisp(Arrays.asList(tvMeilleurJoueurJourCPS, tvMeilleurJoueurJourCPSPC, tvMeilleurJoueurJourCPSInconnu, tvInfoMeilleurJoueurJourCPS));
                            startViewApp(Arrays.asList(tvMeilleurJoueurJour1v1, tvMeilleurJoueurJour1v1PC, tvMeilleurJoueurJour1v1Inconnu, tvInfoMeilleurJoueurJour1v1));
                        }
                    }
                }
            });
        }
    }

    /**
     * Character and lance animators filled in onCreate, cancelled and emptied in onStop.
     */
    List<ObjectAnimator> animations;

    /**
     * Shows or hides the players panel with a 150 ms fade. Each direction acts only when the flag
     * says the panel is in the other state, so repeated calls do nothing. On hide, the flag drops
     * at once but the panel stays VISIBLE until the fade ends; then it goes GONE and the animation
     * is cleared so that fillAfter does not carry over to the next showing.
     */
    private void displayPopupMenuJoueur(boolean newDisplayStatus){
        if(newDisplayStatus) {
            if(!joueursPopupMenuDisp) {
                clPopupJoueurs.setVisibility(View.VISIBLE);
                joueursPopupMenuDisp = true;

                AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
                alphaAnim.setDuration(150L);
                alphaAnim.setFillAfter(true);
                clPopupJoueurs.startAnimation(alphaAnim);
            }
        } else {
            if(joueursPopupMenuDisp) {
                joueursPopupMenuDisp = false;

                AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0f);
                alphaAnim.setDuration(150L);
                alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        clPopupJoueurs.setVisibility(View.GONE);
                        clPopupJoueurs.clearAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                clPopupJoueurs.startAnimation(alphaAnim);
            }
        }
    }

    /**
     * Same show and hide logic as displayPopupMenuJoueur, for the championship panel and
     * champPopupMenuDisp. The buttons of this panel check that flag, so they stop reacting as soon
     * as a fade-out begins.
     */
    private void displayPopupMenuChamp(boolean newDisplayStatus){
        if(newDisplayStatus) {
            if(!champPopupMenuDisp) {
                clPopupChampionnat.setVisibility(View.VISIBLE);
                champPopupMenuDisp = true;

                AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
                alphaAnim.setDuration(150L);
                alphaAnim.setFillAfter(true);
                clPopupChampionnat.startAnimation(alphaAnim);
            }
        } else {
            if(champPopupMenuDisp) {
                champPopupMenuDisp = false;

                AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0f);
                alphaAnim.setDuration(150L);
                alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        clPopupChampionnat.setVisibility(View.GONE);
                        clPopupChampionnat.clearAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                clPopupChampionnat.startAnimation(alphaAnim);
            }
        }
    }

}
