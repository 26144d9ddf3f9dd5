package com.alvabex.fantasyracing.activities.cloud.gestioncompte;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.activities.custombuttons.CustomButton;
import com.alvabex.fantasyracing.activities.utils.UserInputValidator;
import com.alvabex.fantasyracing.cloudcode.localdata.InfosJoueur;
import com.alvabex.fantasyracing.cloudcode.localdata.InfosJoueur_;
import com.alvabex.fantasyracing.cloudcode.parse.tableutils.ParseUtils;
import com.alvabex.fantasyracing.globalreceivers.StickyAppConnectivityManager;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.LogInCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

import io.objectbox.query.QueryBuilder;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class SeConnecter extends AppCompatActivity {

    /**
     * The keys are prefixed with the class name so they cannot collide with extras from other
     * activities.
     */
    public static final String EXTRA_CONNEX_OK = SeConnecter.class.getName() + "_CONNEX_OK";
    public static final String EXTRA_CONNEX_OK_NOM_UTIL = SeConnecter.class.getName() + "_CONNEX_OK_NOM_UTIL";

    EditText editTextPseudo;
    EditText editTextMdp;
    EditText editTextEmail;
    CustomButton cbLogin;
    CustomButton cbResetPwd;
    CustomButton btBack;
    ImageView ivChargement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_se_connecter);

        // Force la cacher la barre de navigation et la barre de notification lorsque l'activité est créée
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).hide(WindowInsetsCompat.Type.systemBars());

        editTextPseudo = findViewById(R.id.act_se_connecter_et_pseudo);

        editTextMdp = findViewById(R.id.act_se_connecter_et_mdp);
        editTextEmail = findViewById(R.id.act_se_connecter_et_email);

        ivChargement = (ImageView)findViewById(R.id.act_se_connecter_chgt);
        ivChargement.setVisibility(View.GONE);

        // Listener pour le bouton Se Connecter
        cbLogin =
                new CustomButton(this,
                        R.id.act_se_connecter_bt_se_connecter,
                        "menu_compte_login",
                        listenerLogin);

        // Resset password
        cbResetPwd =
                new CustomButton(this,
                        R.id.act_se_connecter_mdp_oublie,
                        "menu_compte_reset",
                        listenerResetPwd);

        // Listener pour le bouton Retour
        btBack = new CustomButton(this, R.id.act_se_connecter_iv_back,
                "menu_mesparties_back",
                false,
                backCL);
    }

    protected CustomButton.CustomButtonClickListener backCL = (v, isLongClic) -> {
        finish();
    };

    CustomButton.CustomButtonClickListener listenerResetPwd = new CustomButton.CustomButtonClickListener() {
        @Override
        public void onClick(View v, Boolean isLongClic) {

            String email = editTextEmail.getText().toString();

            // An empty field gets its own message before the format check runs.
            if (email.isEmpty()){
                String errorMsg = getResources().getString(R.string.erreur_mdp_oublie_email_vide);
                StickyApp.afficherMessageParToastOnUIThread(SeConnecter.this, errorMsg , Toast.LENGTH_LONG);
            }
            else {
                // Email
                boolean emailValide = Patterns.EMAIL_ADDRESS.matcher(editTextEmail.getText()).matches();

                if (emailValide == false) {
                    String msgERREUR = getResources().getString(R.string.act_creer_compte_erreur_email);
                    StickyApp.afficherMessageParToastOnUIThread(SeConnecter.this, msgERREUR, Toast.LENGTH_LONG);
                }
                else {
                    // On enlève le clavier pour que l'utilisateur puisse voir les boutons
                    StickyApp.hideKeyboard(SeConnecter.this);

                    // When offline, neither button is disabled and no loader is shown, so nothing
                    // needs restoring.
                    if (StickyAppConnectivityManager.connectionAvailable(SeConnecter.this)) {
                        // L'appareil est connecté à Internet, on lance la requête de restauration
                        // On commence par afficher l'image de chargement
                        afficherIconeChargement();

                        // On désactive les listeners pour éviter d'autres clics sur le/des boutons le temps d'effectuer l'opération
                        cbResetPwd.setEnable(false);
                        // Both buttons are disabled because reset and login share one loader, and
                        // masquerProgressBarEtActiverBoutons re-enables both.
                        cbLogin.setEnable(false);

                        // Vérification de l'email, puis envoi de la demande réinitialisation

                        ParseQuery<ParseUser> query = ParseUser.getQuery();
                        // The account is looked up by email first, so an unknown address gets
                        // erreur_mdp_oublie_email_invalide instead of a reset request.
                        query.whereEqualTo("email", email);
                        query.findInBackground(new FindCallback<ParseUser>() {
                            @Override
                            public void done(List<ParseUser> results, ParseException e) {
                                if (e == null) {
                                    // Run was successful

                                    if (results.size() > 0) {
                                        // Only a non-empty result leads to the reset mail. Each of
                                        // the three outcomes of this lookup re-enables both
                                        // buttons.
                                        ParseUser.requestPasswordResetInBackground(email, new RequestPasswordResetCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                // Runs before the result is checked, so the form is
                                                // restored whether or not the mail was sent.
                                                masquerProgressBarEtActiverBoutons();
                                                if (e == null) {
                                                    // An email was successfully sent with reset instructions.
                                                    String msgERREUR = getResources().getString(R.string.act_se_connecter_mdp_oublie_mail_envoye);
                                                    StickyApp.afficherMessageParToastOnUIThread(SeConnecter.this, msgERREUR , Toast.LENGTH_LONG);
                                                }
                                                else {
                                                    // Something went wrong. Look at the ParseException to see what's up.
                                                    String errorMsg = String.format(getResources().getString(R.string.erreur), e.getMessage());
                                                    StickyApp.afficherMessageParToastOnUIThread(SeConnecter.this, errorMsg , Toast.LENGTH_LONG);
                                                }
                                            }
                                        });
                                    }
                                    else {
                                        String errorMsg = getResources().getString(R.string.erreur_mdp_oublie_email_invalide);
                                        StickyApp.afficherMessageParToastOnUIThread(SeConnecter.this, errorMsg , Toast.LENGTH_LONG);
                                        masquerProgressBarEtActiverBoutons();
                                    }
                                }
                                else {
                                    // Something went wrong. Look at the ParseException to see what's up.
                                    String errorMsg = String.format(getResources().getString(R.string.erreur), e.getMessage());
                                    StickyApp.afficherMessageParToastOnUIThread(SeConnecter.this, errorMsg , Toast.LENGTH_LONG);
                                    masquerProgressBarEtActiverBoutons();
                                }
                            }
                        });
                    }
                    else {
                        // L'appareil n'a pas accès à Internet, on ne peut pas appeler Back4App et on informe l'utilisateur
                        StickyApp.afficherMessageParToastOnUIThread(SeConnecter.this, getResources().getString(R.string.erreur_pas_de_connexion));
                    }
                }
            }
        }
    };

    CustomButton.CustomButtonClickListener listenerLogin = new CustomButton.CustomButtonClickListener() {
        @Override
        public void onClick(View v, Boolean isLongClic) {

            // On enlève le clavier pour que l'utilisateur puisse voir les boutons
            StickyApp.hideKeyboard(SeConnecter.this);

            if (StickyAppConnectivityManager.connectionAvailable(SeConnecter.this)) {
                // L'appareil est connecté à Internet, on lance la requête de connexion
                // On commence par afficher l'image de chargement
                afficherIconeChargement();

                // On désactive les listeners pour éviter d'autres clics sur le/des boutons le temps d'effectuer l'opération
                cbLogin.setEnable(false);
                // Reset is disabled too, so a reset request cannot start while the login request
                // holds the shared loader.
                cbResetPwd.setEnable(false);

                // On lance la requête Parse de connexion
                ParseUser.logInInBackground(
                        UserInputValidator.escapeUserInput(editTextPseudo.getText().toString()),
                        editTextMdp.getText().toString(),
                        new LogInCallback() {
                            @Override
                            public void done(ParseUser user, ParseException e) {
                                // Success is decided by user being non-null, and the else branch
                                // relies on e being set whenever user is null. On success the
                                // loader keeps running and both buttons stay disabled until
                                // envoyerUserDeviceInfo finishes.
                                if (user != null) {

                                    // --- Clés personnalisées Firebase Crashlytics

                                    // On ajoute l'Id et le nom de l'utilisateur Parse, horodatés, pour être en mesure
                                    // de retrouver l'utilisateur dans la console Firebase.
                                    FirebaseCrashlytics.getInstance().setCustomKey("00_parseUserId",
                                            Calendar.getInstance().getTimeInMillis() + " - "
                                                    + ParseUser.getCurrentUser().getObjectId());
                                    // The username is stored escaped (login escapes the typed
                                    // pseudo), so it is decoded before being written to
                                    // Crashlytics.
                                    FirebaseCrashlytics.getInstance().setCustomKey("00_parseUserName",
                                            Calendar.getInstance().getTimeInMillis() + " - "
                                                    + UserInputValidator.decodeEscapedUserInput(ParseUser.getCurrentUser().getUsername()));

                                    // --- Récupérer les informations du joueur

                                    // On fait une première interroagation sur l'objet utilisateur utilisation le query ObjectBox.
                                    // Si l'utilisateur n'est pas trouvé, on le crée avec une récompense à 0 (zéro)

                                    // On définit la requête Object Box avec les crtières d'interrogation demandés
                                    String utilId = ParseUser.getCurrentUser().getObjectId();
                                    // objectId is matched case-sensitively, so ids that differ
                                    // only in case stay distinct. findUnique expects at most one
                                    // local row per user.
                                    InfosJoueur unJoueur = InfosJoueur.getBox().query()
                                            .equal(InfosJoueur_.objectId, utilId, QueryBuilder.StringOrder.CASE_SENSITIVE)
                                            .build().findUnique();

                                    if (unJoueur == null) {
                                        // L'utilisateur connecté est inconnu pour cet appareil, on le crée
                                        unJoueur = new InfosJoueur(utilId, 0);
                                        InfosJoueur.getBox().put(unJoueur);
                                    }

                                    // On envoi les informations de l'appareil mobile de l'utilisateur au serveur
                                    envoyerUserDeviceInfo();
                                }
                                else {
                                    // La connexion a échoué, on informe l'utilisateur et on réactive les boutons
                                    masquerProgressBarEtActiverBoutons();

                                    // The buttons are re-enabled before any message is shown. Only
                                    // INVALID_USERNAME_PASSWORD gets its own text; other codes
                                    // show the server's message.
                                    if (e.getCode() == ParseUtils.Back4AppErrorCode.INVALID_USERNAME_PASSWORD.getErrorCode()) {
                                        String errorMsg = getResources().getString(R.string.erreur_login);
                                        StickyApp.afficherMessageParToastOnUIThread(SeConnecter.this, errorMsg , Toast.LENGTH_LONG);
                                    }
                                    else {
                                        String errorMsg = String.format(getResources().getString(R.string.erreur),e.getMessage());
                                        StickyApp.afficherMessageParToastOnUIThread(SeConnecter.this, errorMsg , Toast.LENGTH_LONG);
                                    }
                                }
                            }
                        });
            }
            else {
                // L'appareil n'a pas accès à Internet, on ne peut pas appeler Back4App et on informe l'utilisateur
                StickyApp.afficherMessageParToastOnUIThread(SeConnecter.this, getResources().getString(R.string.erreur_pas_de_connexion));
            }
        }
    };

    void afficherIconeChargement() {
        Random rand = new Random();
        // nextInt(2) yields 0 or 1, so each of the two loading animations has equal odds.
        int n = rand.nextInt(2);

        if(n == 0) {
            ivChargement.setBackgroundResource(R.drawable.menus_chgt_trefle_anim);
        }
        else {
            ivChargement.setBackgroundResource(R.drawable.menus_chgt_bdf_anim);
        }

        // The cast holds because the background was just set to an animation resource.
        AnimationDrawable frameAnimation = (AnimationDrawable) ivChargement.getBackground();
        frameAnimation.start();

        ivChargement.setVisibility(View.VISIBLE);
    }

    private void masquerProgressBarEtActiverBoutons() {
        ivChargement.setVisibility(View.GONE);
        // The cast holds because every caller runs after afficherIconeChargement has set an
        // animation background.
        AnimationDrawable frameAnimation = (AnimationDrawable) ivChargement.getBackground();
        frameAnimation.stop();

        // On relance les listeners sur les boutons
        cbLogin.setEnable(true);
        cbResetPwd.setEnable(true);
    }

    /**
     * Last step of a successful login. Whatever happens to the installation id or the version
     * call, the inner callback always hides the loader, returns RESULT_OK with the username and
     * finishes. The version check only adds a toast or marks the app up to date.
     */
    private void envoyerUserDeviceInfo() {
        // Récupérer le token de l'appareil sur Firebase
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {

                // Sent as the literal text "null" when the installation id cannot be read, so the
                // version call still goes out.
                String deviceToken = "null";
                if (task.isSuccessful()) {
                    deviceToken = task.getResult();
                }

                // Récupérer l'objet id de l'utilisateur connecté
                String userObjId = "null";
                // This callback runs well after login, so the current user is checked again. If
                // there is none, the objectId is sent as the text "null".
                if (ParseUser.getCurrentUser() != null) {
                    userObjId = ParseUser.getCurrentUser().getObjectId();
                }

                // On envoi le token device et le UserObjId au Cloud Code
                HashMap<String, Object> params = new HashMap<>();
                // The app's version code is sent so that verifierVersionAppEstAJour can answer
                // with "aJour".
                params.put("versionCode", ((StickyApp) getApplication()).getVersionCode());
                params.put("deviceToken", deviceToken);
                params.put("objectId", userObjId);
                params.put("deviceDetails", StickyApp.getDeviceDetails());

                // Le Cloud Code indique si la version de l'application est à jour
                ParseCloud.callFunctionInBackground("verifierVersionAppEstAJour", params, new FunctionCallback<HashMap>() {
                    @Override
                    public void done(HashMap hmResultSuccess, ParseException pe) {
                        if (pe == null) {
                            // Le webservice s'est exécuté correctement
                            HashMap hm = (HashMap) hmResultSuccess.get("result");

                            // When the "result" map is missing, the version check is skipped but
                            // the login still completes below. When the map is present, it is
                            // expected to hold a boolean "aJour".
                            if (hm != null) {
                                boolean estAJour = (boolean) hm.get("aJour");

                                if (estAJour == false) {
                                    // Fantasy Racing n'est pas à jour, on informe l'utilisateur qu'il doit mettre à jour son application
                                    String errorMsg = getResources().getString(R.string.erreur_app_pas_a_jour);
                                    StickyApp.afficherMessageParToastOnUIThread(SeConnecter.this, errorMsg , Toast.LENGTH_LONG);
                                }
                                else {
                                   ((StickyApp) getApplication()).setAppEstAJour();
                                }
                            }
                        }

                        // La connexion a réussi, on transmet le nom d'utilisateur à l'activité appelante
                        masquerProgressBarEtActiverBoutons();
                        // The name is decoded because Parse holds it escaped. The caller receives
                        // EXTRA_CONNEX_OK set to true along with this name.
                        Intent intentResult = new Intent();
                        intentResult.putExtra(EXTRA_CONNEX_OK, true);
                        intentResult.putExtra(EXTRA_CONNEX_OK_NOM_UTIL, UserInputValidator.decodeEscapedUserInput(ParseUser.getCurrentUser().getUsername()));
                        setResult(RESULT_OK, intentResult);
                        finish();
                    }
                });
            }
        });
    }
}
