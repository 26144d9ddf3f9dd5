/*
 * Runs the account sign-up screen: the form is checked on the device, then a chain of background
 * calls registers the user with Parse. A valid submit shows a loading animation and disables the
 * create button, then `creerUtilisateur` checks the beta key with the "checkBetaKey" cloud
 * function. Only a key the server accepts leads to `signUpInBackground`, and a successful sign-up
 * leads to "consumeBetaKey". The `betaKey` field carries the typed key from the check to the
 * consume call. Every error path goes through `manageError`, which restores the form. The success
 * path logs the new user out and returns RESULT_OK with `EXTRA_CONFIRM_EMAIL` set to true.
 */
package com.alvabex.fantasyracing.activities.cloud.gestioncompte;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.activities.custombuttons.CustomButton;
import com.alvabex.fantasyracing.activities.utils.UserInputValidator;
import com.alvabex.fantasyracing.cloudcode.parse.tableutils.ParseUtils;
import com.alvabex.fantasyracing.cloudcode.parse.tableutils.UserUtil;
import com.alvabex.fantasyracing.globalreceivers.StickyAppConnectivityManager;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import java.util.HashMap;
import java.util.Random;

public class CreerCompte extends AppCompatActivity {

    /**
     * Key of the boolean extra returned to the calling activity after a finished sign-up; it is
     * namespaced by the class name so it cannot clash with other extras.
     */
    public static final String EXTRA_CONFIRM_EMAIL = CreerCompte.class.getName() + "_CONFIR_EMAIL";

    EditText editTextPseudo;
    EditText editTextMdp;
    EditText editTextConfirmationMdp;
    EditText editTextEmail;
    EditText editTextBetaKey;
    Spinner spinnerSexe;
    CustomButton cbCreer;
    CustomButton btBack;
    ImageView ivChargement;
    /**
     * Holds the key as typed when the check request is sent, so that `consumeBetaKeyInBackground`
     * consumes the same key the server accepted even if the field is edited meanwhile.
     */
    String betaKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_creer_compte);

        // Force la cacher la barre de navigation et la barre de notification lorsque l'activité est créée
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        // Combined with the swipe behaviour set just above, a swipe only shows the system bars for
        // a moment, and the screen stays full-screen afterwards.
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).hide(WindowInsetsCompat.Type.systemBars());

        editTextPseudo = findViewById(R.id.act_creer_compte_et_pseudo);
        editTextEmail = findViewById(R.id.act_creer_compte_et_email);
        editTextMdp = findViewById(R.id.act_creer_compte_et_mdp);
        editTextConfirmationMdp = findViewById(R.id.act_creer_compte_et_mdp_confirm);
        editTextBetaKey = findViewById(R.id.act_creer_compte_et_betakey);
        spinnerSexe =findViewById(R.id.act_creer_compte_sp_sexe);

        ivChargement = (ImageView)findViewById(R.id.act_creer_compte_chgt);
        // The loading image stays hidden until a request starts; `afficherIconeChargement` gives
        // it its animation then.
        ivChargement.setVisibility(View.GONE);

        // The spinner must be filled before any submit, because `creerUtilisateur` reads the
        // selected item id, 0 or 1, to choose the gender.
        remplirSpinnerSexe();

        // Listener pour le bouton Valider
        cbCreer = new CustomButton(this, R.id.act_creer_compte_bt_creer, "menu_compte_creer", listenerCreerCompte);

        // Listener pour le bouton Retour
        btBack = new CustomButton(this, R.id.act_creercompte_iv_back, "menu_mesparties_back", false, backCL);
    }

    /**
     * Validation runs first and shows its own toast on failure. With no network, only a toast is
     * shown: the loading icon is not started and the button stays enabled. Otherwise the icon
     * starts and the button is locked until `manageError` or the consume callback unlocks it.
     */
    CustomButton.CustomButtonClickListener listenerCreerCompte = new CustomButton.CustomButtonClickListener() {
        @Override
        public void onClick(View v, Boolean isLongClic) {
            if (verifierSaisieEtInformerUtilisateur()) {

                // On enlève le clavier pour que l'utilisateur puisse voir les boutons
                StickyApp.hideKeyboard(CreerCompte.this);

                if (StickyAppConnectivityManager.connectionAvailable(CreerCompte.this)) {
                    // L'appareil est connecté à Internet, on lance la demande de création de compte
                    // On commence par afficher l'image de chargement
                    afficherIconeChargement();

                    // On désactive les listeners pour éviter d'autres clics sur le/desboutons le temps d'effectuer l'opération
                    cbCreer.setEnable(false);

                    // Starts the asynchronous chain: beta key check, then sign-up, then key
                    // consumption.
                    creerUtilisateur();
                }
                else {
                    // L'appareil n'a pas accès à Internet, on ne peut pas appeler Back4App et on informe l'utilisateur
                    StickyApp.afficherMessageParToastOnUIThread(CreerCompte.this, getResources().getString(R.string.erreur_pas_de_connexion));
                }
            }
        }
    };

    /**
     * Closing without `setResult` leaves the default RESULT_CANCELED, so the caller gets no
     * `EXTRA_CONFIRM_EMAIL`.
     */
    protected CustomButton.CustomButtonClickListener backCL = (v, isLongClic) -> {
        finish();
    };

    void afficherIconeChargement() {

        Random rand = new Random();
        // `nextInt(2)` returns 0 or 1 with equal odds, so each of the two loading animations shows
        // about half the time.
        int n = rand.nextInt(2);

        if (n == 0) {
            ivChargement.setBackgroundResource(R.drawable.menus_chgt_trefle_anim);
        }
        else {
            ivChargement.setBackgroundResource(R.drawable.menus_chgt_bdf_anim);
        }

        // The cast expects both drawable resources to inflate to an `AnimationDrawable`.
        // `masquerProgressBarEtActiverBoutons` makes the same cast later on the same background.
        AnimationDrawable frameAnimation = (AnimationDrawable) ivChargement.getBackground();
        frameAnimation.start();

        ivChargement.setVisibility(View.VISIBLE);
    }

    /**
     * Called once at the end of each server path, on success or error. It stops the animation that
     * `afficherIconeChargement` attached and unlocks the create button so the form can be
     * submitted again.
     */
    private void masquerProgressBarEtActiverBoutons() {
        ivChargement.setVisibility(View.GONE);
        AnimationDrawable frameAnimation = (AnimationDrawable) ivChargement.getBackground();
        frameAnimation.stop();

        // On relance les listeners sur les boutons
        cbCreer.setEnable(true);
    }

    /**
     * The order of the adds fixes the positions: feminine at 0 and masculine at 1. `ArrayAdapter`
     * uses the position as the item id, which `creerUtilisateur` maps back to a gender value.
     */
    private void remplirSpinnerSexe() {

        // On instancie un adapter avec le layout par défaut Android
        ArrayAdapter<String> adapterGenres = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);

        // Ajout des éléments à l'adapteur
        adapterGenres.add(getResources().getString(R.string.act_creer_compte_feminin)); // Index 0
        adapterGenres.add(getResources().getString(R.string.act_creer_compte_masculin)); // Index 1

        // On exploite le layout par défault de Simple Spinner Dropdown Item
        adapterGenres.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // On applique l'adapter au spinner
        spinnerSexe.setAdapter(adapterGenres);
    }

    /***************************************************************************************************************************/
    /** Verifer la saisie du formulaire
     /***************************************************************************************************************************/
    private boolean verifierSaisieEtInformerUtilisateur() {

        // The checks run in a fixed order and stop at the first failure, so at most one toast
        // appears per submit. The order is pseudo, then email, then password match, then length,
        // then complexity.
        boolean isCorrectData = false;

        // Flag indiquant que l'email est valide ou pas
        boolean emailValide = false;

        // Récupération des saisies utilisateur

        // Username
        if (editTextPseudo.getText().length() > 3) {
            // A pseudo longer than 3 characters is still rejected if it contains '#'. For example,
            // "Bob" fails the length test and "Bob#1" fails here.
            if (editTextPseudo.getText().toString().contains("#")) {
                String msgERREUR = getResources().getString(R.string.act_creer_compte_erreur_pseudo_diese);
                Toast.makeText(this, msgERREUR, Toast.LENGTH_LONG).show();
            }
            else {
                // Email
                emailValide = Patterns.EMAIL_ADDRESS.matcher(editTextEmail.getText()).matches();

                // Email
                if (emailValide == false) {
                    String msgERREUR = getResources().getString(R.string.act_creer_compte_erreur_email);
                    Toast.makeText(this, msgERREUR, Toast.LENGTH_LONG).show();
                } else {
                    // Password

                    String mdpPrincipal = editTextMdp.getText().toString();
                    String mdpSecondaire = editTextConfirmationMdp.getText().toString();

                    // Both password fields are compared exactly, with no trimming, so a trailing
                    // space in only one of them counts as a mismatch.
                    if (mdpPrincipal.equals(mdpSecondaire)) {

                        // A password needs at least 8 characters, including an uppercase letter, a
                        // lowercase letter and a digit. "Abcdefg1" passes. "abcdefg1" and "Abc1"
                        // both fail and show the same `act_creer_compte_erreur_mdp` message.
                        if (mdpPrincipal.length() >= 8) {

                            // Vérification de la complexité du mot de passe
                            if (mdpPrincipal.matches(".*[A-Z].*") && mdpPrincipal.matches(".*[a-z].*") && mdpPrincipal.matches(".*\\d.*")) {
                                isCorrectData = true;
                            } else {
                                String msgERREUR = getResources().getString(R.string.act_creer_compte_erreur_mdp);
                                Toast.makeText(this, msgERREUR, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            String msgERREUR = getResources().getString(R.string.act_creer_compte_erreur_mdp);
                            Toast.makeText(this, msgERREUR, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        String msgERREUR = getResources().getString(R.string.act_creer_compte_erreur_mdp_non_confirme);
                        Toast.makeText(this, msgERREUR, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        else {
            String msgERREUR = getResources().getString(R.string.act_creer_compte_erreur_pseudo);
            Toast.makeText(this, msgERREUR, Toast.LENGTH_LONG).show();
        }
        // This is true only when every check above passed; any failure has already shown its
        // toast.
        return isCorrectData;
    }

    /**
     * Builds the `ParseUser` in memory only. Nothing is sent to the server until the beta key
     * check succeeds.
     */
    private void creerUtilisateur() {

        // On crée l'utilisateur Parse
        ParseUser user = new ParseUser();

        // Définir son pseudo
        user.setUsername(UserInputValidator.escapeUserInput(editTextPseudo.getText().toString()));

        // Définir son password
        user.setPassword(editTextMdp.getText().toString());

        // Définir son email
        user.setEmail(editTextEmail.getText().toString().trim());

        // Définir son genre
        long selectedSexe = spinnerSexe.getSelectedItemId();
        // Feminin is the default; any non-zero id, such as 1 for the second spinner item, selects
        // Masculin.
        UserUtil.PropertySexeValue sexeValue = UserUtil.PropertySexeValue.Feminin;

        if (selectedSexe != 0) {
            sexeValue = UserUtil.PropertySexeValue.Masculin;
        }

        // The stored value is the gender enum's `getValue()`, kept under the "Sexe" key.
        user.put("Sexe", sexeValue.getValue());

        // Vérifier le beta key sur le serveur
        betaKey = editTextBetaKey.getText().toString();

        // The key check sends a fixed versionCode of 1 and the typed key;
        // `consumeBetaKeyInBackground` sends the same two values plus the new user's object id.
        HashMap<String,Object> params = new HashMap<>();
        params.put("versionCode", 1);
        params.put("betaKey", betaKey);

        ParseCloud.callFunctionInBackground("checkBetaKey", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap hmCustomResultData, ParseException pe) {
                // A transport failure puts the exception text into the `erreur` template.
                // Otherwise the server's "error" code decides the outcome: NO_ERROR signs up, two
                // known codes get their own messages, and any other code gets a generic beta key
                // message.
                if (pe == null) {
                    // Le webservice s'est exécuté correctement
                    Integer errorCode = (Integer) hmCustomResultData.get("error");

                    // Contrôle du BetaKey
                    if (errorCode == ParseUtils.FantasyRacingErrorCode.NO_ERROR.getErrorCode()) {
                        // Le BetaKey est OK

                        // On inscrit l'utilisateur
                        signUpInBackground(user);
                    } else if (errorCode == ParseUtils.FantasyRacingErrorCode.BETA_KEY_ALREADY_USED.getErrorCode()) {
                        String errorMsg = getResources().getString(R.string.erreur_betakey_deja_utilisee);
                        manageError(errorMsg);
                    } else if (errorCode == ParseUtils.FantasyRacingErrorCode.BETA_KEY_WRONG_BETA_KEY.getErrorCode()) {
                        String errorMsg = getResources().getString(R.string.erreur_betakey_non_valide);
                        manageError(errorMsg);
                    } else {
                        String errorMsg = getResources().getString(R.string.erreur_betakey_autre);
                        manageError(errorMsg);
                    }
                } else {
                    // `String.format` inserts the exception message into the localized `erreur`
                    // resource.
                    String errorMsg = String.format(getResources().getString(R.string.erreur), pe.getMessage());
                    manageError(errorMsg);
                }
            }
        });
    }

    /***************************************************************************************************************************/
    /** Inscrire un nouvel utilisateur
     /***************************************************************************************************************************/
    private void signUpInBackground(ParseUser user) {

        // A successful Parse sign-up makes this user the current user.
        // `consumeBetaKeyInBackground` needs that, since it reads the object id through
        // `ParseUser.getCurrentUser()`.
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(ParseException e) {
                // The two known Back4App codes map to localized messages; any other failure shows
                // the raw exception text. Each error path calls `manageError` so the form becomes
                // usable again.
                if (e == null) {
                    // On consomme le BetaKey
                    consumeBetaKeyInBackground();
                } else {
                    // L'enregistrement a échoué, il faut afficher la cause d'échec en fonction de l'exception

                    if (e.getCode() == ParseUtils.Back4AppErrorCode.INVALID_EMAIL_ADDRESS.getErrorCode()){
                        String errorMsg = getResources().getString(R.string.erreur_email_format);
                        manageError(errorMsg);
                    }
                    else if (e.getCode() == ParseUtils.Back4AppErrorCode.ACCOUNT_ALREADY_EXISTS_FOR_THIS_EMAIL.getErrorCode()){
                        String errorMsg = getResources().getString(R.string.erreur_email_compte_existe_deja);
                        manageError(errorMsg);
                    }
                    else {
                        // Autre erreur inconnue, on récupère le message dans l'exception
                        String errorMsg = e.getMessage();
                        manageError(errorMsg);
                    }
                }
            }
        });
    }

    /**
     * The callback ignores both its result and its exception. If consuming the key fails, the
     * account still exists, and the screen closes exactly as it does on success.
     */
    private void consumeBetaKeyInBackground() {

        HashMap<String,Object> params = new HashMap<>();
        params.put("versionCode", 1);
        params.put("betaKey", betaKey);
        // The object id is only present because sign-up has already succeeded; this method is only
        // called from that success branch.
        params.put("userObjId", ParseUser.getCurrentUser().getObjectId());

        ParseCloud.callFunctionInBackground("consumeBetaKey", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap hmCustomResultData, ParseException pe) {
                masquerProgressBarEtActiverBoutons();

                // On déconnecte et on demande à l'utilisateur de consulter son email
                ParseUser.logOut();

                // The caller reads `EXTRA_CONFIRM_EMAIL` from this result to know that an account
                // was created and that its email still needs to be confirmed.
                Intent intentResult = new Intent();
                intentResult.putExtra(EXTRA_CONFIRM_EMAIL, true);
                setResult(RESULT_OK, intentResult);
                finish();
            }
        });
    }

    /**
     * This is the common exit for every failure after the loading icon started. It shows the
     * message as a long toast through `StickyApp`'s UI-thread helper, then hides the icon and
     * re-enables the create button.
     */
    private void manageError(String errorMsg) {
        // On informe l'utilisateur de l'erreur et on repasse l'interface en Input Mode
        StickyApp.afficherMessageParToastOnUIThread(CreerCompte.this, errorMsg, Toast.LENGTH_LONG);
        masquerProgressBarEtActiverBoutons();
    }
}
