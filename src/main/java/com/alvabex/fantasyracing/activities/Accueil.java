package com.alvabex.fantasyracing.activities;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.text.HtmlCompat;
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
import com.alvabex.fantasyracing.activities.partiessauvegardees.PartiesSauvegardees;
import com.alvabex.fantasyracing.activities.preferences.Preferences;
import com.alvabex.fantasyracing.activities.utils.DialogBuilderUtil;
import com.alvabex.fantasyracing.activities.utils.NettoyeurDonnesVieillesParties;
import com.alvabex.fantasyracing.activities.utils.ProprietesGlobales;
import com.alvabex.fantasyracing.activities.utils.UserInputValidator;
import com.alvabex.fantasyracing.cloudcode.interfaces.LiveQueryReceiver;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.cloudcode.localdata.InfosJoueur;
import com.alvabex.fantasyracing.cloudcode.localdata.InfosPlateauPerso;
import com.alvabex.fantasyracing.cloudcode.parse.tableutils.UserUtil;
import com.alvabex.fantasyracing.globalreceivers.StickyAppConnectivityManager;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseCadeau;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseObstacle;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.NombreUtilObjetsJoueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartieDebugInfo;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie_;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.jeu.background.DetailsSpritesPlateau;
import com.jalnoza.justweengine.info.UIdefaultData;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.LogOutCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseSession;
import com.parse.ParseUser;

import io.objectbox.query.Query;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements the permission result callback so that the notification permission request, made with
 * request code 1 from onStart or from the explanation dialog, comes back to
 * onRequestPermissionsResult in this same activity.
 */
public class Accueil extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback{

    /**
     * Tag used both for the data-cleanup log written through StickyApp and for the debug count of
     * CloudInteraction rows logged in onStart.
     */
    private static final String LOG_TAG = Accueil.class.getName();
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the
     * notification permission request reuses the value 1, but its answer is delivered to
     * onRequestPermissionsResult, a separate callback.
     */
    private final int REQUEST_CODE_CREER_COMPTE = 1;
    private final int REQUEST_CODE_SE_CONNECTER = 2;
    TextView tvVersion;
    TextView tvLink;
    TextView tvJoueurConnecte;
    TextView tvNombrePOs;
    TextView tvMeilleurJoueur;
    TextView tvMeilleurJoueur_1V1;
    TextView tvMeilleurJoueurDuMois;
    TextView tvVisiterLEchoppe;
    ImageView ivIconePOs;
    ImageView ivPromo;
    /**
     * Username and object id of the player being logged out, captured before logOutInBackground
     * because the current Parse user is gone by the time its callback runs; both are reset to an
     * empty string once used.
     */
    String nomUtilisateurEnDeconnextion;
    String objectIdUtilisateurEnDeconnextion;
    /**
     * Time in milliseconds of the last cloud check started from onStart; its initial 0 makes the
     * first onStart of each activity instance always check when online.
     */
    long timestampDernierCheckApp=0;

    //Boîte de dialogue
    AlertDialog alertDialogChargement;

    //Déclaration des boutons
    Button boutonCreerCompte;
    Button boutonSeConnecter;
    Button boutonDemarrer;
    Button boutonCreerPartie;
    Button boutonVoirLesPartiesMultijoueurs;
    Button boutonVoirLesPartiesMultijoueursNonDemarrees;
    TextView boutonSeDeconnecter;
    Button boutonPreferences;
    Button boutonVoirSvg;
    Button boutonPartiesSauvegardees;
    Button boutonVoirLesJoueurs;
    Button boutonVoirLeClassement;
    Button boutonVoirLeClassement_1V1;
    Button boutonInscriptionChampionnats;
    Button boutonMesChampionnats;


    /**
     * Runs once the activity's window exists, after onCreate has set the content view, and hands
     * the activity to the engine helper that computes the notch size.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        UIdefaultData.computeNotchSize(this);

    }

    /**
     * Binds every view, shows the version and the link, sets the account-dependent visibility,
     * subscribes to the not-started games count, initialises the live query receiver and launches
     * the background cleanup of old game data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accueil);

        //-----------------------------------------------------------------------------------------------------------
        //
        //                               Affectation des boutons
        //
        //-----------------------------------------------------------------------------------------------------------
        boutonDemarrer = (Button)findViewById(R.id.act_accueil_bt_demarrer);
        // Opens the graphic engine directly; unlike the online buttons this one does not check
        // connectivity.
        boutonDemarrer.setOnClickListener(listenerBoutonDemarrer);

        boutonCreerCompte = (Button)findViewById(R.id.act_accueil_bt_creer_compte);
        boutonCreerCompte.setOnClickListener(listenerBoutonCreerCompte);

        boutonSeConnecter = (Button)findViewById(R.id.act_accueil_bt_se_connecter);
        boutonSeConnecter.setOnClickListener(listenerBoutonSeConnecter);

        boutonSeDeconnecter = (TextView)findViewById(R.id.act_accueil_bt_se_deconnecter);
        boutonSeDeconnecter.setOnClickListener(listenerBoutonSeDeconnecter);

        boutonCreerPartie = (Button)findViewById(R.id.act_accueil_bt_creer_partie);
        boutonCreerPartie.setOnClickListener(listenerBoutonCreerPartie);

        boutonVoirLesPartiesMultijoueurs = (Button)findViewById(R.id.act_accueil_bt_voir_les_parties);
        boutonVoirLesPartiesMultijoueurs.setOnClickListener(listenerBoutonVoirLesParties);

        boutonVoirLesPartiesMultijoueursNonDemarrees = (Button)findViewById(R.id.act_accueil_bt_voir_les_parties_non_demarrees);
        boutonVoirLesPartiesMultijoueursNonDemarrees.setOnClickListener(listenerBoutonVoirLesPartiesNonDemarrees);

        boutonPreferences = (Button)findViewById(R.id.act_accueil_bt_preferences);
        boutonPreferences.setOnClickListener(listenerBoutonPreferences);

        boutonVoirSvg = (Button)findViewById(R.id.act_accueil_bt_voir_partie_svg);
        boutonVoirSvg.setOnClickListener(listenerBoutonSvg);
        // Hidden from the start; its listener only writes the content of locally saved games to
        // the log.
        boutonVoirSvg.setVisibility(View.GONE);

        boutonPartiesSauvegardees = (Button)findViewById(R.id.act_accueil_bt_parties_sauvegardees);
        boutonPartiesSauvegardees.setOnClickListener(listenerBoutonPartieSauvegardee);

        boutonVoirLesJoueurs = (Button)findViewById(R.id.act_accueil_bt_voir_les_joueurs);
        boutonVoirLesJoueurs.setOnClickListener(listenerBoutonVoirLesJoueurs);

        boutonVoirLeClassement = (Button)findViewById(R.id.act_accueil_bt_classt_joueurs);
        boutonVoirLeClassement.setOnClickListener(listenerBoutonVoirLeClassement);

        boutonVoirLeClassement_1V1 = (Button)findViewById(R.id.act_accueil_bt_classt_joueurs_1V1);
        boutonVoirLeClassement_1V1.setOnClickListener(listenerBoutonVoirLeClassement_1V1);

        boutonInscriptionChampionnats = (Button)findViewById(R.id.act_accueil_bt_inscription_championnat);
        boutonInscriptionChampionnats.setOnClickListener(listenerBoutonVoirLesChampionnatsOuverts);

        boutonMesChampionnats = (Button)findViewById(R.id.act_accueil_bt_voir_mes_championnat);
        boutonMesChampionnats.setOnClickListener(listenerBoutonVoirLesChampionnatsDuJoueur);

        //-----------------------------------------------------------------------------------------------------------
        //                          Afficher la version de l'application
        //-----------------------------------------------------------------------------------------------------------
        afficherAppVersion();

        //-----------------------------------------------------------------------------------------------------------
        //                          Lien vers la liste des versions (texte HTML)
        //-----------------------------------------------------------------------------------------------------------
        tvLink = findViewById(R.id.act_accueil_tv_link);

        // The anchor is turned into a clickable span in legacy HTML mode; the text shown is only
        // the label, not the address.
        Spanned spanned = HtmlCompat.fromHtml( "<a href='http://stickyapp.example'>Liste des versions</a>", HtmlCompat.FROM_HTML_MODE_LEGACY);
        tvLink.setText(spanned);

        // Without a LinkMovementMethod the span is drawn as a link but touching it does nothing;
        // this movement method is what opens the target.
        tvLink.setMovementMethod(LinkMovementMethod.getInstance());

        //---------------------------------------------------------------------------------------
        // Récupérer la référence vers les textview pour le joueur et le nombre de POs
        //---------------------------------------------------------------------------------------
        tvJoueurConnecte = findViewById(R.id.act_accueil_tv_joueur_connecte);
        ivIconePOs = findViewById(R.id.act_accueil_iv_icone_pieces);
        tvNombrePOs = findViewById(R.id.act_accueil_tv_nb_pos);
        tvVisiterLEchoppe = findViewById(R.id.act_accueil_tv_echoppe);
        tvMeilleurJoueur = findViewById(R.id.act_accueil_tv_meilleur_joueur_CPS);
        // The best-player text reuses the same listener as the general ranking button, so tapping
        // it opens the same ranking screen.
        tvMeilleurJoueur.setOnClickListener(listenerBoutonVoirLeClassement);
        tvMeilleurJoueur_1V1 = findViewById(R.id.act_accueil_tv_meilleur_joueur_1V1);
        // Same sharing for the 1V1 text, which opens the 1V1 ranking.
        tvMeilleurJoueur_1V1.setOnClickListener(listenerBoutonVoirLeClassement_1V1);
        tvMeilleurJoueurDuMois = findViewById(R.id.act_accueil_tv_meilleur_joueur_du_mois);
        ivPromo = findViewById(R.id.act_accueil_iv_promo);
        // Promo image stays hidden until a cloud result reports at least one promotion still
        // valid.
        ivPromo.setVisibility(View.GONE);

        // Tapping the coin count opens the shop, exactly as the "visit the shop" text below does.
        tvNombrePOs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vue) {
                Intent intentVersEchoppe = new Intent(Accueil.this, Echoppe.class);
                startActivity(intentVersEchoppe);
            }
        });

        tvVisiterLEchoppe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vue) {
                Intent intentVersEchoppe = new Intent(Accueil.this, Echoppe.class);
                startActivity(intentVersEchoppe);
            }
        });

        //------------------------------------------------------------------------------------------------------------
        //                                   Gérer la visibilité des boutons
        //------------------------------------------------------------------------------------------------------------
        gererVisibiliteBoutonsCompte();

        //------------------------------------------------------------------------------------------------------------
        //                                   Gérer les observables
        //------------------------------------------------------------------------------------------------------------
        abonnementProprietes();

        //------------------------------------------------------------------------------------------------------------
        //                                   Initialiser le receiver local
        //------------------------------------------------------------------------------------------------------------
        LiveQueryReceiver.getInstance();

        //------------------------------------------------------------------------------------------------------------
        //                  Nettoyer les données des anciennes parties de la base de données
        //------------------------------------------------------------------------------------------------------------
        TaskRunner taskRunner = new TaskRunner();
        // Runs NettoyeurDonnesVieillesParties off the main thread; its Integer result, the number
        // of game records removed, is delivered to CallbackNettoyagePartie.
        taskRunner.executeAsync(new NettoyeurDonnesVieillesParties(), new CallbackNettoyagePartie());

    }

    /**
     * Receives the outcome of the old-game cleanup task started in onCreate.
     */
    private class CallbackNettoyagePartie implements TaskRunner.Callback<Integer> {

        @Override
        public void onComplete(Integer result) {
            // Logs the count locally and to Firebase for every user, logged in or not.
            StickyApp.logLocalEtFirebase(LOG_TAG, "Services - ", "Nettoyage données : " + result + " données de parties ont été supprimées");
            if (ParseUser.getCurrentUser() != null) {
                // The toast with the count is shown only when the logged-in username is exactly
                // "Dev"; when nobody is logged in the outer null check skips it.
                if (ParseUser.getCurrentUser().getUsername().equals("Dev")) {
                    StickyApp.afficherMessageParToastOnUIThread(Accueil.this, result + " partie(s) nettoyée(s)");
                }

            }

        }

        @Override
        public void onError(Exception e) {

        }
    }

    /**
     * Subscribes this activity to a single observable property, the count of not-started online
     * games, and routes each change through localNotifierNouvelleValeurPropriete.
     */
    private void abonnementProprietes() {

        List<ProprietesGlobales.ListeProprieteObservables> listeProprietes = new ArrayList<>();
        listeProprietes.add(ProprietesGlobales.ListeProprieteObservables.NOMBRE_PARTIES_NON_DEMARREES);
        ProprietesGlobales.getInstance().abonnement(observables -> localNotifierNouvelleValeurPropriete(observables), listeProprietes);

    }

    /**
     * Dispatches a property change to the matching UI update; only NOMBRE_PARTIES_NON_DEMARREES is
     * handled.
     */
    private void localNotifierNouvelleValeurPropriete(ProprietesGlobales.ListeProprieteObservables observables) {

        switch (observables) {

            case NOMBRE_PARTIES_NON_DEMARREES:
                // The button text is changed through runOnUiThread so the update happens on the UI
                // thread whichever thread raised the notification.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        majTexteBoutonRejoindrePartieEnLigne();
                    }
                });
                break;
            // Any other property reaching this listener is ignored.
            default:
                break;

        }


    }

    /**
     * Sets the text of the not-started games button from the current count held by
     * ProprietesGlobales.
     */
    private void majTexteBoutonRejoindrePartieEnLigne() {

        int nbPartiesNonDemarrees = ProprietesGlobales.getInstance().getListePartiesNonDemarrees();

        // With a positive count the "enabled" format string receives the number, for example 3
        // gives that text with 3 inserted; zero or less falls back to the fixed "disabled" text.
        if (nbPartiesNonDemarrees > 0) {

            String nouveauTexte = getResources().getString(R.string.act_accueil_bouton_voir_les_parties_non_demarrees_enabled);
            boutonVoirLesPartiesMultijoueursNonDemarrees.setText(String.format(nouveauTexte, nbPartiesNonDemarrees));

        }
        else {

            String nouveauTexte = getResources().getString(R.string.act_accueil_bouton_voir_les_parties_non_demarrees_disabled);
            boutonVoirLesPartiesMultijoueursNonDemarrees.setText(nouveauTexte);

        }


    }

    /**
     * Opens account creation for a result; no connectivity check is made here, unlike login.
     */
    private View.OnClickListener listenerBoutonCreerCompte = new View.OnClickListener(){

        @Override
        public void onClick(View vue) {

            //Créer un nouveau joueur
            Intent intentVersPageCreerCompte= new Intent(Accueil.this, CreerCompte.class);
            // The result comes back to onActivityResult under REQUEST_CODE_CREER_COMPTE, where a
            // confirmation-email flag may trigger a toast.
            startActivityForResult(intentVersPageCreerCompte, REQUEST_CODE_CREER_COMPTE);

        }
    };

    /**
     * Opens the login screen for a result, but only when a network connection is available;
     * otherwise a toast explains the missing connection.
     */
    private View.OnClickListener listenerBoutonSeConnecter = new View.OnClickListener(){

        @Override
        public void onClick(View vue) {

            if (StickyAppConnectivityManager.connectionAvailable(Accueil.this)) {

                Intent intentVersPageSeConnecter= new Intent(Accueil.this, SeConnecter.class);
                // Success is reported back to onActivityResult under REQUEST_CODE_SE_CONNECTER
                // through the EXTRA_CONNEX_OK flag.
                startActivityForResult(intentVersPageSeConnecter, REQUEST_CODE_SE_CONNECTER);

            }
            else {

                StickyApp.afficherMessageParToastOnUIThread(Accueil.this, getResources().getString(R.string.erreur_pas_de_connexion));

            }

        }

    };

    //---------------------------------------------------------------------------------------
    //  Vérifier la version de l'application et la permission des notifications
    //---------------------------------------------------------------------------------------
    @Override
    public void onStart(){
        // Runs each time the activity becomes visible, including after returning from any screen
        // it opened.
        super.onStart();

        // Wall-clock time compared against timestampDernierCheckApp to throttle the cloud check.
        long timestampMaintenant = Calendar.getInstance().getTimeInMillis();

        // Vérifier la connectivité réseau
        if (StickyAppConnectivityManager.connectionAvailable(this)) {

            //--------------------------------------------------------------------------------------------------------------------------
            // Déterminer si l'utilisateur possède la dernière version de l'application ou non (via un appel à de cloud code)
            // Affectuer l'affichage du nom du meilleur joueur dy jour et du mois, et du nombre de POs du joueur connecté (via un appel de cloud code)
            //--------------------------------------------------------------------------------------------------------------------------

            // Vérifier au plus une fois par heure
            if ( (timestampMaintenant - timestampDernierCheckApp) > 3600000 ) {
                
                // The timestamp is stored before the check starts, so the check is not repeated
                // within the hour even if the session or the cloud call fails. Example: last check
                // at t = 0, onStart at t = 1 800 000 ms gives a difference below 3 600 000 and
                // nothing is called.
                timestampDernierCheckApp = timestampMaintenant;
                // Shows the loading dialog and starts the session check followed by the cloud
                // call.
                verifierVersionApplication();

            }

            // Afficher le nombre de POs du joueur connu localement
            majTextViewNbPOs();

        }
        else {

            // Offline, null ids and names with -1 counts make every leaderboard label and the coin
            // label show their "unknown" texts; majTextViewNbPOs just below can then replace the
            // coin text with the locally stored balance.
            majTVMeilleurJoueurDuJourEtDuMoisEtNbPOs(null, null, -1, null, null, -1, null, -1);

            // Afficher le nombre de POs du joueur connu localement
            majTextViewNbPOs();

        }

        //-------------------------------------------------------------------------------------------
        // Demander à l'utilisateur d'activer les notifications si ce n'est pas encore le cas
        //-------------------------------------------------------------------------------------------
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            // POST_NOTIFICATIONS is a runtime permission only from API 33, so on older versions
            // this whole block is skipped.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED ) {

                // The system returns true here once the user has refused the permission before, so
                // an explanation dialog is shown first and its OK button makes the actual request.
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {

                    // Une boîte de dialogue expliquant la démarche et demandant à l'utilisateur d'activer les notifications doit être mise en place
                    AlertDialog alertDialog = DialogBuilderUtil.creerBoiteDialogue(this,
                                                                    getString(R.string.notif_perm_bd_title),
                                                                    getString(R.string.notif_perm_bd_corps),
                                                                    getString(R.string.ok),
                                                                    clickListenerShowRequestPermission).create();
                    // The dialog's OK listener is clickListenerShowRequestPermission, which
                    // requests the permission with code 1.
                    alertDialog.show();

                }
                else {

                    // Demander directement la permission système
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);

                }

            }

        }


        //-------------------------------------------------------------------------------------------
        // Afficher le nombre de CI en base (débogage)
        //-------------------------------------------------------------------------------------------
        List<CloudInteraction> listeTest = CloudInteraction.getBox().getAll();
        // Loads every stored CloudInteraction entry from its box and logs only their count, with
        // the last argument false passed through to StickyApp.log.
        StickyApp.log(LOG_TAG, "DEBUG", "Nb CI : " + listeTest.size(), false);

    }

    /**
     * onRestart runs only when the activity comes back from the stopped state, not on first
     * creation, so the button text is refreshed here in case the count changed while another
     * screen was in front.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        majTexteBoutonRejoindrePartieEnLigne();
    }

    /**
     * Dismisses a loading dialog still on screen before the activity is destroyed, so the dialog
     * window does not stay attached to a destroyed activity.
     */
    @Override
    protected void onDestroy() {

        if (alertDialogChargement != null) {

            alertDialogChargement.dismiss();
            alertDialogChargement = null;

        }

        super.onDestroy();

    }

    /**
     * Starts the local game engine screen without any account or connectivity condition.
     */
    private View.OnClickListener listenerBoutonDemarrer = new View.OnClickListener(){

        @Override
        public void onClick(View view) {

            Intent intentVersMoteurGraphique = new Intent(Accueil.this, MoteurGraphique.class);
            startActivity(intentVersMoteurGraphique);

        }
    };

    /**
     * Opens the screen for creating or joining an online game, only when a connection is
     * available.
     */
    private View.OnClickListener listenerBoutonCreerPartie = new View.OnClickListener() {

        @Override
        public void onClick(View vue) {

            if (StickyAppConnectivityManager.connectionAvailable(Accueil.this)) {

                Intent intentVersPageCreerPartieEnLigne = new Intent(Accueil.this, ActivityCreerRejoindrePartie.class);
                startActivity(intentVersPageCreerPartieEnLigne);

            }
            else {
                StickyApp.afficherMessageParToastOnUIThread(Accueil.this, getResources().getString(R.string.erreur_pas_de_connexion));
            }

        }

    };

    /**
     * Opens the list of online games with the "open to registration" extra set to false, giving
     * the player's games.
     */
    private View.OnClickListener listenerBoutonVoirLesParties = new View.OnClickListener() {

        @Override
        public void onClick(View vue) {

            if (StickyAppConnectivityManager.connectionAvailable(Accueil.this)) {

                Intent intentVersListeParties = new Intent(Accueil.this, ListePartiesEnLigne.class);
                intentVersListeParties.putExtra(ListePartiesEnLigne.INTENT_EXTRA_INIT_PARTIES_OUVERTES_A_LINSCRIPTION, false);
                startActivity(intentVersListeParties);

            }
            else {
                StickyApp.afficherMessageParToastOnUIThread(Accueil.this, getResources().getString(R.string.erreur_pas_de_connexion));
            }

        }

    };

    /**
     * Same list screen, but with the extra set to true so it starts on games still open to
     * registration; this is the button whose text carries the not-started count.
     */
    private View.OnClickListener listenerBoutonVoirLesPartiesNonDemarrees = new View.OnClickListener() {

        @Override
        public void onClick(View vue) {

            if (StickyAppConnectivityManager.connectionAvailable(Accueil.this)) {

                Intent intentVersListeParties = new Intent(Accueil.this, ListePartiesEnLigne.class);
                intentVersListeParties.putExtra(ListePartiesEnLigne.INTENT_EXTRA_INIT_PARTIES_OUVERTES_A_LINSCRIPTION, true);
                startActivity(intentVersListeParties);

            }
            else {
                StickyApp.afficherMessageParToastOnUIThread(Accueil.this, getResources().getString(R.string.erreur_pas_de_connexion));
            }

        }

    };

    /**
     * Logs the player out, only when someone is logged in and a connection is available; with no
     * current user the tap does nothing.
     */
    private View.OnClickListener listenerBoutonSeDeconnecter = new View.OnClickListener(){

        @Override
        public void onClick(View vue) {

            if (ParseUser.getCurrentUser() != null) {

                if (StickyAppConnectivityManager.connectionAvailable(Accueil.this)) {


                    // The stored username is escaped, so it is decoded for display before being
                    // kept for the farewell toast.
                    nomUtilisateurEnDeconnextion = UserInputValidator.decodeEscapedUserInput(ParseUser.getCurrentUser().getUsername());
                    objectIdUtilisateurEnDeconnextion = ParseUser.getCurrentUser().getObjectId();
                    // Logout runs in the background; everything that depends on the former user
                    // uses the two fields captured just before.
                    ParseUser.logOutInBackground(new LogOutCallback() {
                        @Override
                        public void done(ParseException e) {

                            if (e == null) {

                                // The toast formats the captured name, then the name is cleared
                                // and the buttons are switched to the logged-out layout.
                                String texte = String.format(getResources().getString(R.string.deconnextion_utilisateur), nomUtilisateurEnDeconnextion);
                                StickyApp.afficherMessageParToastOnUIThread(Accueil.this, texte);
                                nomUtilisateurEnDeconnextion = "";
                                gererVisibiliteBoutonsCompte();

                                // The push subscription is removed with the captured object id,
                                // since the current user no longer exists at this point.
                                StickyApp.desabonnerPushNotificationJoueur(objectIdUtilisateurEnDeconnextion, Accueil.this);
                                objectIdUtilisateurEnDeconnextion = "";

                                // Retirer toute notification active du joueur éventuellement affichée
                                NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                                // Scans the notifications currently shown by the app for the one
                                // whose id is the active-player notification id; the loop stops at
                                // the first match.
                                StatusBarNotification[] activeNotifications = nm.getActiveNotifications();
                                int activeNotificationFound = 0;

                                for (StatusBarNotification activeNotification:activeNotifications) {
                                    if (activeNotification.getId() == StickyApp.AppNotificationsInfos.JoueurActif.getId()) {
                                        activeNotificationFound = 1;
                                        break;
                                    }
                                }

                                // The active-player notification is cancelled only if it was found
                                // among the shown notifications.
                                if (activeNotificationFound == 1)
                                    nm.cancel(StickyApp.AppNotificationsInfos.JoueurActif.getId());

                                // Clears the device token kept for debug information, as the token
                                // is tied to the logged-in player.
                                StickyPartieDebugInfo.setDeviceToken("");

                            }
                            else {

                                // On a logout error the Parse message is shown and the user stays
                                // logged in, so neither the layout nor the subscriptions change.
                                String texte = String.format(getResources().getString(R.string.erreur), e.getMessage());
                                StickyApp.afficherMessageParToastOnUIThread(Accueil.this, texte);

                            }

                        }
                    });

                }
                else {
                    // Offline, logout is refused with the no-connection toast.
                    StickyApp.afficherMessageParToastOnUIThread(Accueil.this, getResources().getString(R.string.erreur_pas_de_connexion));
                }

            }

        }
    };

    /**
     * Opens the preferences screen.
     */
    private View.OnClickListener listenerBoutonPreferences = new View.OnClickListener(){

        @Override
        public void onClick(View vue) {

            Intent intentVersPreferences = new Intent(Accueil.this, Preferences.class);
            startActivity(intentVersPreferences);

        }

    };

    /**
     * Opens the list of games saved on the device.
     */
    private View.OnClickListener listenerBoutonPartieSauvegardee = new View.OnClickListener() {

        @Override
        public void onClick(View vue) {

            Intent intentVersPartieSauvegardees = new Intent(Accueil.this, PartiesSauvegardees.class);
            startActivity(intentVersPartieSauvegardees);

        }

    };

    /**
     * Writes to the log, under the tag OBJECTBOX, every saved game with its players, their objects
     * and object-use statistics, its gift cells, obstacle cells and gift-stop cells.
     */
    private View.OnClickListener listenerBoutonSvg = new View.OnClickListener() {

        @Override
        public void onClick(View vue) {

            List<StickyPartie> listePartiesSvg = ObjectBox.get().boxFor(StickyPartie.class).getAll();
            Log.d("OBJECTBOX", "Il existe " + listePartiesSvg.size() + " parties svg");

            // 1-based counter used only to number the games in the log.
            int i = 1;

            // Afficher la liste des parties sauvegardées en BD
            for (StickyPartie partie:listePartiesSvg) {

                Log.d("OBJECTBOX", "-- Partie " + i +  " --");
                Log.d("OBJECTBOX", "Id : " + partie.getId());
                Log.d("OBJECTBOX", "Nb de tours de jeu : " + partie.getNbToursDeJeu());
                Log.d("OBJECTBOX", "Nb de lignes : " + partie.getNbLignes());
                Log.d("OBJECTBOX", "Num tour courant : " + partie.getNumeroTourCourant());
                Log.d("OBJECTBOX", "Nb de joueurs : " + partie.getNbJoueurs());
                Log.d("OBJECTBOX", "Nb de cases avec cadeau : " + partie.getListeCasesCadeaux().size());

                // Afficher la liste des joueurs de la partie
                for (Joueur joueur:partie.getListeJoueurs()) {
                    Log.d("OBJECTBOX", "  - Joueur " + joueur.getNom() +  " (id : " + joueur.getId() + ")");
                    Log.d("OBJECTBOX", "            id partie associée : " + joueur.getStickyPartieId());
                    Log.d("OBJECTBOX", "            sexe : " + joueur.getSexe());
                    Log.d("OBJECTBOX", "            pos : " + joueur.getPositionSurPlateau());
                    Log.d("OBJECTBOX", "            nb tours : " + joueur.getNombreTours());
                    Log.d("OBJECTBOX", "            nb victoires combat : " + joueur.getNbVictoiresEnCombat());

                    // Afficher la liste des objets possédés du joueur
                    Log.d("OBJECTBOX", "            nb objets : " + joueur.getListeObjets(partie, false).size());
                    // Same call and arguments as the count logged just above, now iterated to
                    // print each object with its type, id and owner id.
                    for (Objet obj:joueur.getListeObjets(partie, false)) {

                        Log.d("OBJECTBOX", "              - Objet : " + obj.getTypeObjet() +  " (id : " + obj.getId() + " - id propriétaire : " + obj.getProprietaireId() + ")");

                    }

                    // Afficher les statistiques d'utilisation des objets du joueur
                    Log.d("OBJECTBOX", "            nb types objets utilisés : " + joueur.getListeNombreUtilObjetsJoueur().size());
                    for (NombreUtilObjetsJoueur nombreUtilObjetsJoueur:joueur.getListeNombreUtilObjetsJoueur()) {

                        Log.d("OBJECTBOX", "              - Objet : " + nombreUtilObjetsJoueur.getTypeObjet() + " (id : " + nombreUtilObjetsJoueur.getId() + ") a été utilisé " + nombreUtilObjetsJoueur.getNombreUtilisations() + " fois par joueur d'id " + joueur.getId());

                    }

                    Log.d("OBJECTBOX", "");

                }

                for (CaseCadeau caseCadeau:partie.getListeCasesCadeaux()) {

                    Log.d("OBJECTBOX", "  - CaseCadeau " +  caseCadeau.getId() + " appartenant à la partie " + caseCadeau.getStickyPartieId() +  " est sur case " + caseCadeau.getCoordonneesCase() + " et est présent : " + caseCadeau.isCadeauEstPresent() );

                }

                // Obstacles are listed through the filtering getter with both arguments null.
                for (CaseObstacle caseObstacle:partie.getListeCasesObstaclesNonDetruitsNonIgnoresParJoueur(null, null)) {

                    Log.d("OBJECTBOX", "  - CaseObstacle " +  caseObstacle.getId() + " appartenant à la partie " + caseObstacle.getStickyPartieId() +  " est sur case " + caseObstacle.getCoordonneesCase() + " et est de type : " + caseObstacle.getTypeObstacle() );

                }

                for (CaseSelectionnableInformations caseSelectionnableInformations:partie.getListeCasesArretPourCadeau()) {

                    Log.d("OBJECTBOX", "  - Case arrêt pour cadeau : " + caseSelectionnableInformations.toString());

                }

                Log.d("OBJECTBOX", "");
                // Advances the game number for the next log block.
                i++;

            }

        }

    };

    /**
     * OK button of the notification explanation dialog: it requests POST_NOTIFICATIONS with code
     * 1, which onRequestPermissionsResult handles in its case 1.
     */
    private DialogInterface.OnClickListener clickListenerShowRequestPermission = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {

            String [] permissions = {Manifest.permission.POST_NOTIFICATIONS};

            ActivityCompat.requestPermissions(Accueil.this,
                    permissions,
                    1);

        }

    };

    /**
     * Tells the player that only pctNotifsArrivees percent of notifications reached the device and
     * offers to enable the worker that checks whose turn it is. Three outcomes: OK enables the
     * worker, "never" stores a flag that stops the offer, "later" just closes the dialog so it can
     * come back at the next check.
     */
    private void afficherBDActiverWorkerVerifTourDeJeu(int pctNotifsArrivees) {

        int forceAfficherOptimBatterie = 0;
        String corps;
        PowerManager pm = (PowerManager) getApplication().getSystemService(Context.POWER_SERVICE);

        // When the app is still subject to battery optimization, the body text with battery
        // information is chosen and its message becomes clickable to open the battery settings.
        if (!pm.isIgnoringBatteryOptimizations(getApplication().getPackageName())) {
            // If app is not whitelisted
            corps = getResources().getString(R.string.act_accueil_bd_reactiver_worker_verif_tour_de_jeu_corps_avec_infos_batterie);
            forceAfficherOptimBatterie = 1;
        }
        else {
            corps = getResources().getString(R.string.act_accueil_bd_reactiver_worker_verif_tour_de_jeu_corps);
        }

        // The chosen body is a format string receiving the percentage, for example 72 for 72 % of
        // notifications received.
        String corpsFormate = String.format(corps, pctNotifsArrivees);

        // Writes the worker preference to true and then asks StickyApp to set the worker state
        // from preferences; apply updates the in-memory preferences at once, so the read that
        // follows sees the new value.
        DialogInterface.OnClickListener listenerOk = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String keyWorkerJoueur = getResources().getString(R.string.preference_worker_verif_joueur_activer_key);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Accueil.this);

                SharedPreferences.Editor editeur = prefs.edit();
                editeur.putBoolean(keyWorkerJoueur, true);
                editeur.apply();

                // Démarrer le worker à partir des préférences, dont la clé vient d'être mise à jour
                StickyApp.gererEtatWorkerVerifJoueurActif(Accueil.this, false);

            }
        };

        // Stores the "do not show again" flag that appelCFVersionAppEstAJour reads before calling
        // this method.
        DialogInterface.OnClickListener listenerJamais = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String keyNePlusVoirBD = getResources().getString(R.string.preference_ne_plus_voir_bd_probleme_notif_key);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Accueil.this);

                SharedPreferences.Editor editeur = prefs.edit();
                editeur.putBoolean(keyNePlusVoirBD, true);
                editeur.apply();


            }
        };

        // The neutral "later" button has no listener, so it only closes the dialog; no preference
        // changes.
        AlertDialog.Builder builder = new AlertDialog.Builder(Accueil.this)
                .setTitle(getResources().getString(R.string.act_accueil_bd_reactiver_worker_verif_tour_de_jeu_titre))
                .setView(R.layout.boitedialogue_probleme_notifs)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(getResources().getString(R.string.ok), listenerOk)
                .setNegativeButton(getResources().getString(R.string.jamais), listenerJamais)
                .setNeutralButton(getResources().getString(R.string.plus_tard), null)
                .setOnCancelListener(null);

        // The message view comes from the custom layout, which exists only once the dialog has
        // been shown, so the lookup has to follow show().
        AlertDialog AD = builder.show();

        TextView tvMessage = AD.findViewById(R.id.bd_pb_notif_tv);
        // The body is HTML and is rendered with the compact mode.
        tvMessage.setText(Html.fromHtml(corpsFormate, Html.FROM_HTML_MODE_COMPACT));

        // The click listener is added only when the app is not exempt from battery optimization,
        // matching the body text chosen above.
        if (forceAfficherOptimBatterie == 1) {

            tvMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vue) {

                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setAction(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    // The intent carries the action set last, the battery optimization settings
                    // list.
                    startActivity(intent);

                }
            });

        }

    }


    /**
     * Offers to open the battery optimization settings, unless the activity is finishing, the app
     * is already exempt, or the player chose "never" before.
     */
    private void afficherDBPropositionDesactivationOptimBatterieSiNecessaire() {

        // Ne rien afficher si l'activité est en cours de fermeture
        if (!isFinishing()) {

            String packageName = getApplication().getPackageName();
            PowerManager pm = (PowerManager) getApplication().getSystemService(Context.POWER_SERVICE);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

            // Both conditions must hold: not exempt and the "never" preference false, which is its
            // default when never written.
            if (!pm.isIgnoringBatteryOptimizations(packageName) &&
                !prefs.getBoolean(getString(R.string.preference_key_optim_batterie_jamais), false)) {

                // Ouvrir les paramètres d'optimisation de la batterie
                DialogInterface.OnClickListener listenerParametres = new DialogInterface.OnClickListener() {
                    // "OK" opens the battery optimization settings list, the action set last on
                    // the intent.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setAction(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                        startActivity(intent);
                    }
                };

                // Mémoriser le choix "Ne plus demander"
                DialogInterface.OnClickListener listenerJamais = new DialogInterface.OnClickListener() {
                    // "Never" stores the flag checked above so this dialog is not offered again;
                    // "later" has no listener and only closes it.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Accueil.this);
                        SharedPreferences.Editor editeurPreferences = prefs.edit();
                        editeurPreferences.putBoolean(getString(R.string.preference_key_optim_batterie_jamais), true);
                        editeurPreferences.apply();

                    }
                };

                // Afficher la boîte de dialogue proposant de les désactiver en cliquant sur OK
                DialogBuilderUtil.creerBoiteDialogue(this,
                        getResources().getString(R.string.act_accueil_bd_desactiver_optim_batterie_titre),
                        getResources().getString(R.string.act_accueil_bd_desactiver_optim_batterie_corps),
                        getResources().getString(R.string.ok),
                        getResources().getString(R.string.plus_tard),
                        getResources().getString(R.string.jamais),
                        listenerParametres,
                        null,
                        listenerJamais).show();

            }

        }

    }

    /**
     * Kind of coin bonus announced by afficherDBBonusPOObtenu; it only selects the title and body
     * strings.
     */
    private enum TypeBonusPOs {
        Journalier,
        Journalier_1V1,
        Journalier_double,
        Mensuel,
    }

    /**
     * Shows one coin-bonus dialog. The first argument is the balance before this bonus and the
     * second the bonus; the balance after is their sum. Nothing is shown while the activity is
     * finishing.
     */
    private void afficherDBBonusPOObtenu(final int nbPOsFinMoisPrecedent, final int bonusPOs, TypeBonusPOs typeBonus) {

        // Ne rien afficher si l'activité est en cours de fermeture
        if (!isFinishing()) {

            // Balance after the bonus, for example 120 before plus a bonus of 10 gives 130.
            int nbPOsFinMois = nbPOsFinMoisPrecedent + bonusPOs;
            String titre;
            String corps;

            // Daily and 1V1 bonuses share the daily title but use different bodies; the double
            // bonus picks a masculine or feminine body from the player's Sexe value.
            if (typeBonus == TypeBonusPOs.Journalier) {

                // Afficher une boîte de dialogue pour signaler que le bonus journalier de POs a été versé
                titre = getResources().getString(R.string.act_accueil_bd_bonus_journalier_titre);
                corps = getResources().getString(R.string.act_accueil_bd_bonus_journalier_corps);

            }
            else if (typeBonus == TypeBonusPOs.Journalier_1V1) {

                // Afficher une boîte de dialogue pour signaler que le bonus journalier de POs a été versé
                titre = getResources().getString(R.string.act_accueil_bd_bonus_journalier_titre);
                corps = getResources().getString(R.string.act_accueil_bd_bonus_journalier_1v1_corps);

            }
            else if (typeBonus == TypeBonusPOs.Journalier_double) {
                // Afficher une boîte de dialogue pour signaler que le bonus journalier de POs a été versé
                titre = getResources().getString(R.string.act_accueil_bd_bonus_journalier_titre);

                // Récupérer le sexe de l'utilisateur et la phrase appropriée au bonus journalier double
                if (UserUtil.PropertySexeValue.getPropertySexeValue(ParseUser.getCurrentUser().getInt("Sexe"))
                        .equals(UserUtil.PropertySexeValue.Masculin)) {
                    // Used only when the stored Sexe value maps to Masculin; every other value,
                    // Unknown included, takes the feminine body.
                    corps = getResources().getString(R.string.act_accueil_bd_bonus_journalier_double_corps_m);
                }
                else {
                    corps = getResources().getString(R.string.act_accueil_bd_bonus_journalier_double_corps_f);
                }


            }
            else {

                // Any other type, in practice Mensuel, uses the monthly title and body.
                titre = getResources().getString(R.string.act_accueil_bd_bonus_mensuel_titre);
                corps = getResources().getString(R.string.act_accueil_bd_bonus_mensuel_corps);

            }

            // Arguments are passed in the order bonus, balance before, bonus, balance after, for
            // example 10, 120, 10, 130; the string resources must use them in that order.
            String corpsFormate = String.format(corps, bonusPOs, nbPOsFinMoisPrecedent, bonusPOs, nbPOsFinMois);
            AlertDialog dialogue = DialogBuilderUtil.creerBoiteDialogue(this,
                    titre,
                    corpsFormate,
                    getResources().getString(R.string.ok),
                    null,
                    null).create();

            dialogue.show();

        }

    }

    /**
     * Shows the version name with a wording chosen from the up-to-date state held by StickyApp;
     * called in onCreate and again after each cloud result, which may have changed that state.
     */
    private void afficherAppVersion() {

        tvVersion = findViewById(R.id.act_accueil_tv_version);

        String enonce = "";

        // AJour and MiseAJourDispo each have their own format string; any other state, such as
        // before any check, uses the neutral version text.
        switch (((StickyApp) getApplication()).getAppEstAJour()) {

            case AJour:
                enonce = getResources().getString(R.string.act_accueil_version_a_jour);
                break;

            case MiseAJourDispo:
                enonce = getResources().getString(R.string.act_accueil_version_mise_a_jour_dispo);
                break;

            default:
                enonce = getResources().getString(R.string.act_accueil_version);
                break;

        }

        // Each of the three strings receives the version name as its single argument.
        String texteAffichage = String.format(enonce,
                ((StickyApp) getApplication()).getVersionName());
        tvVersion.setText(texteAffichage);

    }

    //-----------------------------------------------------------------------------------------------------------
    //
    //          onActivityResult pour l'activité permettant de recevoir un résultat d'un autre activité
    //
    //-----------------------------------------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent){
        // Handles the results of account creation and login; the account-dependent layout is
        // refreshed at the end whatever the result.
        super.onActivityResult(requestCode, resultCode, resultIntent);

        if(requestCode == REQUEST_CODE_CREER_COMPTE) {

            if (resultCode == RESULT_OK) {

                // A successful creation only produces a toast when the flag asking the user to
                // confirm the email is present and true.
                if (resultIntent.hasExtra(CreerCompte.EXTRA_CONFIRM_EMAIL)) {

                    if (resultIntent.getBooleanExtra(CreerCompte.EXTRA_CONFIRM_EMAIL,false)) {

                        Toast toast = Toast.makeText(Accueil.this, getResources().getString(R.string.act_creer_compte_ok_confirmer_email), Toast.LENGTH_LONG);
                        toast.show();

                    }

                }

            }

        }
        else if(requestCode == REQUEST_CODE_SE_CONNECTER) {

            if(resultCode == RESULT_OK) {

                if(resultIntent.hasExtra(SeConnecter.EXTRA_CONNEX_OK)){

                    // After a confirmed login: toast with the name, registration for push
                    // notifications, then a full cloud check; this check ignores the hourly
                    // throttle and does not update timestampDernierCheckApp.
                    if(resultIntent.getBooleanExtra(SeConnecter.EXTRA_CONNEX_OK,false)) {

                        //L'utilisateur s'est connecté avec succès
                        String texte = String.format(getResources().getString(R.string.connextion_utilisateur), resultIntent.getStringExtra(SeConnecter.EXTRA_CONNEX_OK_NOM_UTIL));
                        StickyApp.afficherMessageParToastOnUIThread(Accueil.this, texte);

                        // Enregistrer l'utilisateur pour les futurs notifications push
                        StickyApp.initializeParsePushNotification(this);

                        //---------------------------------------------------------------------------------------------------
                        //      Déterminer si l'utilisateur possède la dernière version de l'application ou non (via un appel à la FC Cloud code)
                        //
                        //      Afficher le nom du meilleur joueur dy jour et du mois, et du nombre de POs du joueur connecté
                        //---------------------------------------------------------------------------------------------------
                        verifierVersionApplication();

                    }

                }

            }

        }

        // Runs for every request code and result, cancelled ones included, so the layout always
        // matches the current Parse user.
        gererVisibiliteBoutonsCompte();

    }

    /**
     * Puts the screen in the logged-in or logged-out layout according to
     * ParseUser.getCurrentUser(), and in the logged-in case sets the greeting and fetches the
     * Firebase installation id.
     */
    private void gererVisibiliteBoutonsCompte() {

        //-----------------------------------------------------------------------------------------------------------
        //
        //      Afficher ou non les boutons se rapportant à la création d'une partie, un aspect du moteur de jeu, bouton de déconnexion
        //             et afficher l'utilisateur connecté + nombre de POs
        //
        //-----------------------------------------------------------------------------------------------------------
        if (ParseUser.getCurrentUser() != null) {

            //Masquer les boutons créer un compte et se connecter, afficher les autres
            boutonCreerCompte.setVisibility(View.GONE);
            boutonSeConnecter.setVisibility(View.GONE);
            boutonSeDeconnecter.setVisibility(View.VISIBLE);
            boutonVoirLesJoueurs.setVisibility(View.VISIBLE);
            boutonCreerPartie.setVisibility(View.VISIBLE);
            boutonInscriptionChampionnats.setVisibility(View.VISIBLE);
            boutonMesChampionnats.setVisibility(View.VISIBLE);
            boutonVoirLesPartiesMultijoueurs.setVisibility(View.VISIBLE);
            boutonVoirLesPartiesMultijoueursNonDemarrees.setVisibility(View.VISIBLE);
            tvJoueurConnecte.setVisibility(View.VISIBLE);
            ivIconePOs.setVisibility(View.VISIBLE);
            tvNombrePOs.setVisibility(View.VISIBLE);
            tvVisiterLEchoppe.setVisibility(View.VISIBLE);

            // Gérer le texte "Joueur/Joueuse connecté
            int sexe = ParseUser.getCurrentUser().getInt("Sexe");
            // The username is stored escaped and decoded before being inserted in the greeting.
            String nomUtil = UserInputValidator.decodeEscapedUserInput(ParseUser.getCurrentUser().getUsername());
            String formatUtilisateurConnecte;
            // Masculin and Unknown share the "joueur" wording; every other Sexe value gets the
            // "joueuse" wording.
            switch (UserUtil.PropertySexeValue.getPropertySexeValue(sexe)) {

                case Masculin:
                case Unknown:
                    formatUtilisateurConnecte = getResources().getString(R.string.act_accueil_joueur_connecte);
                    formatUtilisateurConnecte = String.format(formatUtilisateurConnecte, nomUtil);
                    break;

                default:
                    formatUtilisateurConnecte = getResources().getString(R.string.act_accueil_joueuse_connecte);
                    formatUtilisateurConnecte = String.format(formatUtilisateurConnecte, nomUtil);
                    break;

            }
            tvJoueurConnecte.setText(formatUtilisateurConnecte);

            //-----------------------------------------------------------------------------------------------------------
            //                                      Récupérer le device token Firebase également
            //-----------------------------------------------------------------------------------------------------------
            FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
                // The Firebase installation id arrives asynchronously and replaces the debug
                // device token only when the task succeeds; verifierVersionApplication sets the
                // same token on its own path.
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (task.isSuccessful()) {
                        String deviceToken =  task.getResult();
                        StickyPartieDebugInfo.setDeviceToken(deviceToken);
                    }
                }
            });

        }
        else {

            //Masquer les boutons créer une partie et de déconnextion, et afficher les autres
            boutonCreerCompte.setVisibility(View.VISIBLE);
            boutonSeConnecter.setVisibility(View.VISIBLE);
            boutonSeDeconnecter.setVisibility(View.GONE);
            boutonVoirLesJoueurs.setVisibility(View.GONE);
            boutonCreerPartie.setVisibility(View.GONE);
            boutonInscriptionChampionnats.setVisibility(View.GONE);
            boutonMesChampionnats.setVisibility(View.GONE);
            boutonVoirLesPartiesMultijoueurs.setVisibility(View.GONE);
            boutonVoirLesPartiesMultijoueursNonDemarrees.setVisibility(View.GONE);
            // The logged-out case uses INVISIBLE for these text and image views, which keeps their
            // layout space, while the buttons above use GONE and collapse.
            tvJoueurConnecte.setVisibility(View.INVISIBLE);
            ivIconePOs.setVisibility(View.INVISIBLE);
            tvNombrePOs.setVisibility(View.INVISIBLE);
            tvVisiterLEchoppe.setVisibility(View.INVISIBLE);

        }

    }

    /**
     * Fills the daily best, daily 1V1 winner, month winner and coin labels. A null or empty id or
     * name gives the "unknown" text, a match with the logged-in player gives the "c'est toi" text,
     * anything else shows the name with its score; nbPOs of -1 means unknown.
     */
    private void majTVMeilleurJoueurDuJourEtDuMoisEtNbPOs(String objectIdMeilleurJoueurDuJour, String nomMeilleurJoueurDuJour,
                                                    int nbDuJour, String objectIdMeilleur1VS1, String nomMeilleur1VS1,
                                                    int nbDu1VS1, String nomMeilleurJoueurDuMois, int nbPOs) {

        ParseUser utilisateurConnecte = ParseUser.getCurrentUser();

        //------------------------------------------------------------------------------------------------------------------
        //                Afficher le nom du meilleur joueur du jour (via une FC Cloud code)
        //------------------------------------------------------------------------------------------------------------------
        if (objectIdMeilleurJoueurDuJour != null && !objectIdMeilleurJoueurDuJour.isEmpty()) {

            // The daily best player is matched on object id; with nobody logged in the generic
            // text with name and score is shown.
            if (utilisateurConnecte != null && utilisateurConnecte.getObjectId().equals(objectIdMeilleurJoueurDuJour)) {

                // Afficher un message indiquant que tu es le CPS de la journée
                tvMeilleurJoueur.setText(getResources().getString(R.string.act_accueil_meilleur_joueur_cps_cest_toi));

            }
            else {

                String texte = String.format(getResources().getString(R.string.act_accueil_meilleur_joueur_cps), nomMeilleurJoueurDuJour, nbDuJour);
                tvMeilleurJoueur.setText(texte);

            }

        }
        else {

            // Pas de meilleur joueur du jour identifiée, mettre le texte "inconnu" dans le textview
            String texte = getResources().getString(R.string.act_accueil_meilleur_joueur_cps_inconnu);
            tvMeilleurJoueur.setText(texte);

        }

        //------------------------------------------------------------------------------------------------------------------
        //                Afficher le nom du vainqueur 1V1 du jour (via une FC Cloud code)
        //------------------------------------------------------------------------------------------------------------------
        if (objectIdMeilleur1VS1 != null && !objectIdMeilleur1VS1.isEmpty()) {

            // Same rule for the 1V1 winner, also matched on object id.
            if (utilisateurConnecte != null && utilisateurConnecte.getObjectId().equals(objectIdMeilleur1VS1)) {

                // Afficher un message indiquant que tu as gagné le 1V1 de la journée
                tvMeilleurJoueur_1V1.setText(getResources().getString(R.string.act_accueil_meilleur_joueur_1v1_cest_toi));

            }
            else {

                String texte = String.format(getResources().getString(R.string.act_accueil_meilleur_joueur_1v1), nomMeilleur1VS1, nbDu1VS1);
                tvMeilleurJoueur_1V1.setText(texte);

            }

        }
        else {

            // Pas de vainqueur 1V1 du jour identifié, mettre le texte "inconnu" dans le textview
            tvMeilleurJoueur_1V1.setText(getResources().getString(R.string.act_accueil_meilleur_joueur_1v1_inconnu));

        }

        //------------------------------------------------------------------------------------------------------------------
        //                Afficher le nom du meilleur joueur du mois (via une FC Cloud code)
        //------------------------------------------------------------------------------------------------------------------
        if (nomMeilleurJoueurDuMois != null && !nomMeilleurJoueurDuMois.isEmpty()){

            // The month winner comes as a name only, so it is compared with the raw username of
            // the current user.
            if (utilisateurConnecte != null && nomMeilleurJoueurDuMois.equals(utilisateurConnecte.getUsername())) {

                // Afficher un message indiquant que tu es le CPS du mois
                tvMeilleurJoueurDuMois.setText(getResources().getString(R.string.act_accueil_meilleur_joueur_du_mois_cest_toi));

            }
            else {                  //C'est le meilleur joueur du mois mais ce n'est pas l'utilisateur

                String texte = String.format(getResources().getString(R.string.act_accueil_meilleur_joueur_du_mois), nomMeilleurJoueurDuMois);
                tvMeilleurJoueurDuMois.setText(texte);

            }

        }
        else {

            // Pas de CPS du mois identifié
            String texte = getResources().getString(R.string.act_accueil_meilleur_joueur_du_mois_inconnu);
            tvMeilleurJoueurDuMois.setText(texte);

        }

        //--------------------------------------------------------------
        //      Afficher le nombre de POs du joueur connecté
        //--------------------------------------------------------------
        if (nbPOs != -1) {
            // -1 is the sentinel for unknown; any other value, including 0, is shown as a balance.
            tvNombrePOs.setText(String.format(getResources().getString(R.string.act_accueil_nb_POs), nbPOs));
        }
        else {
            tvNombrePOs.setText(getResources().getString(R.string.act_accueil_nb_POs_inconnu));
        }

    }

    /**
     * Shows the coin balance stored locally for the logged-in player; a -1 from InfosJoueur means
     * none is stored, and the current text is then left as it is.
     */
    private void majTextViewNbPOs() {

        if (ParseUser.getCurrentUser() != null) {

            String objectIdUtilisateur = ParseUser.getCurrentUser().getObjectId();
            int nbPOs =  InfosJoueur.getSoldeJoueur(objectIdUtilisateur);

            if (nbPOs != -1) {

                tvNombrePOs.setText(String.format(getResources().getString(R.string.act_accueil_nb_POs), nbPOs));

            }

        }

    }

    /**
     * Highlights the championship registration button with the accent colour while a championship
     * is open to registration.
     */
    private void majBoutonInscriptionChampionnat(boolean championnatOuvertALInscription) {

        if (championnatOuvertALInscription) {

            boutonInscriptionChampionnats.setTextColor(getResources().getColor(R.color.colorAccent));

        }
        else {

            // When closed, the colour is copied from the "my championships" button so the two
            // buttons look the same again.
            boutonInscriptionChampionnats.setTextColor( boutonMesChampionnats.getTextColors().getDefaultColor());

        }

    }


    //-----------------------------------------------------------------------------------------------------------
    //                                    Voir les championnats
    //-----------------------------------------------------------------------------------------------------------
    private View.OnClickListener listenerBoutonVoirLesChampionnatsOuverts = new View.OnClickListener() {

        // Opens the championship list on championships open to registration, only when a
        // connection is available.
        @Override
        public void onClick(View vue) {

            if (StickyAppConnectivityManager.connectionAvailable(Accueil.this)) {

                // Aller à la liste des championnats ouverts à l'inscription
                Intent intent = new Intent(Accueil.this, ListeChampionnats.class);
                intent.putExtra(ListeChampionnats.INTENT_EXTRA_AFFICHER_CHAMP_OUVERTS_A_L_INSCRIPTION, true);
                startActivity(intent);

            }
            else {
                StickyApp.afficherMessageParToastOnUIThread(Accueil.this, getResources().getString(R.string.erreur_pas_de_connexion));
            }

        }

    };

    private View.OnClickListener listenerBoutonVoirLesChampionnatsDuJoueur = new View.OnClickListener() {

        @Override
        public void onClick(View vue) {

            // Same list with the flag false, which shows the player's own championships.
            if (StickyAppConnectivityManager.connectionAvailable(Accueil.this)) {

                // Aller à la liste des championnats du joueur
                Intent intent = new Intent(Accueil.this, ListeChampionnats.class);
                intent.putExtra(ListeChampionnats.INTENT_EXTRA_AFFICHER_CHAMP_OUVERTS_A_L_INSCRIPTION, false);
                startActivity(intent);

            }
            else {
                StickyApp.afficherMessageParToastOnUIThread(Accueil.this, getResources().getString(R.string.erreur_pas_de_connexion));
            }

        }

    };

    //-----------------------------------------------------------------------------------------------------------
    //                                    Voir les joueurs
    //-----------------------------------------------------------------------------------------------------------
    private View.OnClickListener listenerBoutonVoirLesJoueurs = new View.OnClickListener() {

        @Override
        public void onClick(View vue) {

            // Opens the list of players, without extras.
            if (StickyAppConnectivityManager.connectionAvailable(Accueil.this)) {

                // Aller à la liste des joueurs
                Intent intent = new Intent(Accueil.this, ListeUtilisateurs.class);
                startActivity(intent);

            }
            else {
                StickyApp.afficherMessageParToastOnUIThread(Accueil.this, getResources().getString(R.string.erreur_pas_de_connexion));
            }

        }

    };

    //-----------------------------------------------------------------------------------------------------------
    //                          Voir le classement des joueurs en CPS
    //-----------------------------------------------------------------------------------------------------------
    private View.OnClickListener listenerBoutonVoirLeClassement = new View.OnClickListener() {

        @Override
        public void onClick(View vue) {

            // Ranking mode on and 1V1 off opens the general ranking; the same listener serves the
            // daily best-player text.
            if (StickyAppConnectivityManager.connectionAvailable(Accueil.this)) {

                // Aller au classement des joueurs
                Intent intent = new Intent(Accueil.this, ListeUtilisateurs.class);
                intent.putExtra(ListeUtilisateurs.EXTRA_AFFICHER_CLASSEMENT, true);
                intent.putExtra(ListeUtilisateurs.EXTRA_AFFICHER_CLASSEMENT_1V1, false);
                startActivity(intent);

            }
            else {
                StickyApp.afficherMessageParToastOnUIThread(Accueil.this, getResources().getString(R.string.erreur_pas_de_connexion));
            }

        }

    };

    //-----------------------------------------------------------------------------------------------------------
    //                              Voir le classement des joueurs en 1V1
    //-----------------------------------------------------------------------------------------------------------
    private View.OnClickListener listenerBoutonVoirLeClassement_1V1 = new View.OnClickListener() {

        @Override
        public void onClick(View vue) {

            // Both flags true open the 1V1 ranking; the same listener serves the daily 1V1 text.
            if (StickyAppConnectivityManager.connectionAvailable(Accueil.this)) {

                // Aller au classement 1V1 des joueurs
                Intent intent = new Intent(Accueil.this, ListeUtilisateurs.class);
                intent.putExtra(ListeUtilisateurs.EXTRA_AFFICHER_CLASSEMENT, true);
                intent.putExtra(ListeUtilisateurs.EXTRA_AFFICHER_CLASSEMENT_1V1, true);
                startActivity(intent);

            }
            else {
                StickyApp.afficherMessageParToastOnUIThread(Accueil.this, getResources().getString(R.string.erreur_pas_de_connexion));
            }

        }

    };

    /**
     * Shows the loading dialog, fetches the Firebase installation id, then checks the Parse
     * session; only a usable session leads to appelCFVersionAppEstAJour. Any other outcome removes
     * the loading dialog here and may offer the battery dialog.
     */
    private void verifierVersionApplication() {

        //-----------------------------------------------------------------------------------------------------------
        //                  Ne rien faire si l'activité est en cours de fermeture
        //-----------------------------------------------------------------------------------------------------------

        if (!isFinishing()) {

            //-----------------------------------------------------------------------------------------------------------
            //     Créer une boîte de dialogue indiquant la vérification de la version de l'application (via un appel de fonction Cloud code)
            //-----------------------------------------------------------------------------------------------------------
            alertDialogChargement = DialogBuilderUtil.creerBoiteDialogueChargement(Accueil.this).show();

            // The session check runs inside the installation-id callback whatever the task result;
            // the task itself is handed to the cloud call, which reads the token from it.
            FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {

                    // Vérifier la validité de la session avant l'appel de la FC Cloud
                    ParseSession.getCurrentSessionInBackground(new GetCallback<ParseSession>() {

                        @Override
                        public void done(ParseSession session, ParseException e) {

                            // Records whether the cloud call was started; when it was, the battery
                            // dialog is decided by the cloud callback instead of here.
                            boolean appelCFEffectue = false;

                            if(e == null) {

                                //Vérifier que l'utilisateur possède bien une session Parse (être connecté) et que celle-ci est valide
                                if (session != null){

                                    // Un jeton de session vide signifie que la session n'est plus valide
                                    if (session.getSessionToken() != null && session.getSessionToken().isEmpty()) {

                                        // An empty session token counts as an invalid session: the
                                        // player is told the session expired, logged out locally
                                        // and the layout switches to logged out.
                                        StickyApp.afficherMessageParToastOnUIThread(Accueil.this, getResources().getString(R.string.parse_erreur_session_expiree), Toast.LENGTH_LONG);
                                        ParseUser.logOut();
                                        gererVisibiliteBoutonsCompte();
                                        appelCFEffectue = false;

                                    }
                                    else {

                                        // Sessions expiring within the next week are treated as
                                        // expired too; the week is 7 × 24 × 60 × 60 × 1000 = 604
                                        // 800 000 ms, computed with long literals.
                                        Date dateExpiration = session.getDate("expiresAt");
                                        Date dateLimite = new Date(System.currentTimeMillis() + (7L * 24L * 60L * 60L * 1000L));  //Une semaine ajoutée à la date du jour

                                        // Example: a session expiring in 3 days is before the
                                        // limit and forces a new login; one expiring in 10 days,
                                        // or with no expiresAt value, goes on to the cloud call.
                                        if (dateExpiration != null && dateExpiration.before(dateLimite)) {

                                            StickyApp.afficherMessageParToastOnUIThread(Accueil.this, getResources().getString(R.string.parse_erreur_session_expiree), Toast.LENGTH_LONG);
                                            ParseUser.logOut();
                                            gererVisibiliteBoutonsCompte();
                                            appelCFEffectue = false;

                                        }
                                        else {

                                            // The only path that reaches the cloud function.
                                            appelCFVersionAppEstAJour(task);
                                            appelCFEffectue = true;

                                        }

                                    }

                                }
                                else {

                                    // No current session is handled like an expired one.
                                    StickyApp.afficherMessageParToastOnUIThread(Accueil.this, getResources().getString(R.string.parse_erreur_session_expiree), Toast.LENGTH_LONG);
                                    ParseUser.logOut();
                                    gererVisibiliteBoutonsCompte();
                                    appelCFEffectue = false;

                                }

                            }
                            else {

                                // Cas 1 : le jeton de session n'est plus valide, il faut annoncer à l'utilisateur qu'il doit se reconnecter puis le déconnecter.
                                if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {

                                    //Forcer la déconnexion de l'utilisateur
                                    StickyApp.afficherMessageParToastOnUIThread(Accueil.this, getResources().getString(R.string.parse_erreur_session_expiree), Toast.LENGTH_LONG);
                                    // Parse reports an invalid token: same forced local logout as
                                    // above.
                                    ParseUser.logOut();
                                    gererVisibiliteBoutonsCompte();
                                    appelCFEffectue = false;

                                }
                                //Cas 2 : c'est une autre erreur
                                // Afficher le message d'erreur de requête Parse
                                else {

                                    // Any other Parse error is only shown; the user stays logged
                                    // in and no cloud call is made.
                                    String msgErreur = String.format(getResources().getString(R.string.erreur), e.getMessage());
                                    StickyApp.afficherMessageParToastOnUIThread(Accueil.this, msgErreur, Toast.LENGTH_LONG);

                                }

                            }

                            //------------------------------------------------------------------------------------------------------------------------------
                            //                 Retirer la boîte de dialogue affichant le message de chargement de la page en cours
                            //------------------------------------------------------------------------------------------------------------------------------
                            if (!isFinishing() && alertDialogChargement != null){

                                // The dialog is removed only while the activity is still running;
                                // otherwise the field is left for onDestroy.
                                alertDialogChargement.dismiss();
                                alertDialogChargement = null;

                            }

                            // Reached for every outcome where the cloud call was not started.
                            if (!appelCFEffectue)
                                afficherDBPropositionDesactivationOptimBatterieSiNecessaire();

                        }

                    });

                }
            });

        }

    }

    /**
     * Calls the cloud function verifierVersionAppEstAJour and applies its result: local player
     * data, labels, version state, not-started games, possible reset of local online games, then
     * the notification, bonus and battery dialogs.
     */
    private void appelCFVersionAppEstAJour(@NonNull Task<String> task) {

        // The token is the installation id when the task succeeded, else the literal string
        // "null", which is also what the server receives.
        String deviceToken = task.isSuccessful() ? task.getResult() : "null";
        StickyPartieDebugInfo.setDeviceToken(deviceToken);

        //-----------------------------------------------------------------------------------------------------------
        //      Vérifier si l'application est à jour au niveau de la version et du schéma
        //-----------------------------------------------------------------------------------------------------------
        String objectIdJoueur = "null";
        // With nobody logged in the server gets the object id "null" and a sync time of 0.
        long timestampDerniereSynchro = 0;
        if (ParseUser.getCurrentUser() != null) {

            objectIdJoueur = ParseUser.getCurrentUser().getObjectId();
            // The previous sync time is read before being overwritten with now, so the server
            // receives the time of the last check; the local value moves forward even if the call
            // then fails.
            timestampDerniereSynchro = InfosJoueur.getTimestampDerniereSynchro(objectIdJoueur);
            long ts = java.util.Calendar.getInstance().getTimeInMillis();
            InfosJoueur.majTimestampDerniereSynchro(objectIdJoueur, ts);

        }

        // Parameters sent: app version code, device token, player id, previous sync time and
        // device details.
        final Map<String, Object> parametresCF = new HashMap<>();
        parametresCF.put("versionCode", ((StickyApp)getApplication()).getVersionCode());
        parametresCF.put("deviceToken", deviceToken);
        parametresCF.put("objectId", objectIdJoueur);
        parametresCF.put("time", timestampDerniereSynchro);
        parametresCF.put("deviceDetails", StickyApp.getDeviceDetails());
        ParseCloud.callFunctionInBackground("verifierVersionAppEstAJour", parametresCF, new FunctionCallback<HashMap>() {
            // The callback removes the loading dialog at the end in every case;
            // afficherBDAchatInApp decides whether the battery dialog may follow.
            @Override
            public void done(HashMap map, ParseException e) {

                // Indique si la boîte de dialogue d'optimisation de la batterie peut être proposée
                boolean afficherBDAchatInApp = true;

                // La requête ne s'est pas bien déroulée
                if(e != null){

                    // Ne pas afficher la boîte de dialogue d'optimisation de la batterie
                    afficherBDAchatInApp = false;

                    //Afficher le message d'erreur de requête Parse en général
                    String msgErreur = String.format(getResources().getString(R.string.erreur), e.getMessage());
                    // A failed call shows the Parse message and blocks the battery dialog.
                    StickyApp.afficherMessageParToastOnUIThread(Accueil.this, msgErreur, Toast.LENGTH_LONG);
                }
                else {

                    // Récupérer le résultat de la fonction de cloud code et le caster
                    HashMap<String, Object> mapResultat = (HashMap<String, Object>) map.get("result");

                    // The useful data sits under the "result" key; a missing one is handled in the
                    // final else with a generic error.
                    if (mapResultat != null) {

                        // Récupérer la propriété booléenne selon si la version de l'app est bonne ou non
                        boolean versionAppEstAJour = (boolean)mapResultat.get("aJour");
                        // The value is cast straight to int, so the server has to send it as a
                        // whole number.
                        int versionForceResetParties = (int)mapResultat.get("versionForceResetParties");

                        // Récupérer les id des parties en ligne où il faut penser à jouer
                        String stringListePartiesNonDemarrees = (String) mapResultat.get("partiesNonDemarrees");

                        // Récupérer le meilleur joueur du jour
                        String nomMeilleurJoueurClassementJour = (String) mapResultat.get("nomMeilleurJoueur");
                        String objectIdMeilleurJoueurClassementJour = (String) mapResultat.get("objIdMeilleurJoueur");
                        // -1 stays the score when no daily best player id is provided; the score
                        // key is read only when the id is non-empty.
                        Number nbDuClassementJour = -1;

                        if (!objectIdMeilleurJoueurClassementJour.isEmpty()) {

                            nbDuClassementJour = (Number) mapResultat.get("scoreMeilleurJoueur");

                        }

                        // Récupérer le vainqueur 1V1 du jour
                        String nomMeilleurJoueurClassementJour_1V1 = (String) mapResultat.get("nomMeilleurJoueur_1V1");
                        String objectIdMeilleurJoueurClassementJour_1V1 = (String) mapResultat.get("objIdMeilleurJoueur_1V1");
                        Number nbDuClassementJour_1V1 = -1;

                        // Same rule for the 1V1 winner's score.
                        if (!objectIdMeilleurJoueurClassementJour_1V1.isEmpty()) {

                            nbDuClassementJour_1V1 = (Number) mapResultat.get("scoreMeilleurJoueur_1V1");

                        }

                        // Récupérer l'état des championnats, le vainqueur du mois et le nombre de POs du joueur (0 s'il est absent)
                        Boolean championnatOuvertALInscrition = (Boolean)mapResultat.get("champOuvertALInscription");
                        String nomJoueurCPSMois = (String) mapResultat.get("nomVainqueurChampionnat");
                        // A missing coin count becomes 0, so the label then shows 0 rather than
                        // "unknown".
                        Number nbPOsJoueur = (Number) mapResultat.get("nbPOs");
                        if (nbPOsJoueur == null) {
                            nbPOsJoueur = 0;
                        }

                        // Récupérer le bonus journalier le cas échéant, s'il existe , 0 sinon
                        Number bonusJournalierPOs = 0;
                        // Each bonus is read only if its key is present and otherwise stays 0,
                        // which means no dialog for that bonus.
                        if (mapResultat.containsKey("bonusJournalier")) {
                            bonusJournalierPOs = (Number) mapResultat.get("bonusJournalier");
                        }

                        // Récupérer le bonus journalier 1V1 le cas échéant, s'il existe , 0 sinon
                        Number bonusJournalierPOs_1V1 = 0;
                        if (mapResultat.containsKey("bonusJournalier_1V1")) {
                            bonusJournalierPOs_1V1 = (Number) mapResultat.get("bonusJournalier_1V1");
                        }

                        // Récupérer le bonus mensuel le cas échéant, s'il existe, 0 sinon
                        Number bonusPOsMensuel = 0;
                        if (mapResultat.containsKey("bonusMensuel")) {
                            bonusPOsMensuel = (Number) mapResultat.get("bonusMensuel");
                        }

                        // Récupérer la chaîne de caractères contenant les parchemins possédés par l'utilisateur
                        String parcheminsPossede = (String)mapResultat.get("parcheminsPossedes");

                        // Récupérer la médiane des classt des POs sur les 80 derniers classts
                        Number mediane80 = (Number) mapResultat.get("mediane80");

                        // Détecter s'il existe une promo sur l'Echoppe à afficher ou non
                        Integer nbPromosEncoreValables = 0;
                        // The promo image is updated only when the key is present; without it the
                        // image keeps its previous visibility.
                        if (mapResultat.containsKey("nbPromos")) {
                            nbPromosEncoreValables = ((Number) mapResultat.get("nbPromos")).intValue();

                            if (nbPromosEncoreValables > 0) {
                                ivPromo.setVisibility(View.VISIBLE);
                            }
                            else {
                                ivPromo.setVisibility(View.GONE);
                            }

                        }

                        // Récupérer les détails sur les plateaux persos du joueur s'ils existent
                        List<InfosPlateauPerso> listePlateauxPersosPossedes = new ArrayList<>();
                        // Map keyed by custom board object id; each value holds name, player
                        // count, turn count, respawn turns and an image string, which become one
                        // InfosPlateauPerso each.
                        HashMap<String, Object> detailsPlateauxPersos = (HashMap<String, Object>) mapResultat.get("jsonDetailsPlateaux");
                        Set<String> listeObjectIdPlateaux = detailsPlateauxPersos.keySet();
                        for (String objectIdPlateau:listeObjectIdPlateaux) {

                            HashMap<String, Object> unPlateauInfos = (HashMap<String, Object>) detailsPlateauxPersos.get(objectIdPlateau);
                            String nomPlateau = (String) unPlateauInfos.get("nom");
                            Number nbJoueursPlateau = (Number) unPlateauInfos.get("nbJoueurs");
                            Number nbToursPlateau = (Number) unPlateauInfos.get("nbTours");
                            String toursRepop = (String) unPlateauInfos.get("toursRepop");
                            String img64 = (String) unPlateauInfos.get("img64");

                            // Counts arrive as Number and are narrowed with intValue().
                            InfosPlateauPerso unPlateau = new InfosPlateauPerso(objectIdPlateau, nomPlateau, nbJoueursPlateau.intValue(),
                                    nbToursPlateau.intValue(), toursRepop, img64);
                            listePlateauxPersosPossedes.add(unPlateau);

                        }

                        // Mettre à jour le nombre de POs en local dans le cas où l'utilisateur est connecté
                        if (ParseUser.getCurrentUser() != null) {

                            // Balance, owned scrolls and custom boards are stored locally only for
                            // a logged-in player.
                            String objectIdUtilisateur = ParseUser.getCurrentUser().getObjectId();
                            InfosJoueur.majSoldeJoueur(objectIdUtilisateur, nbPOsJoueur.intValue());
                            InfosJoueur.majParcheminsPossede(objectIdUtilisateur, parcheminsPossede);
                            InfosJoueur.majPlateauxPersosJoueur(objectIdUtilisateur, listePlateauxPersosPossedes);
                            // The median is stored scaled by 1000 and truncated, for example
                            // 0.8567 is stored as 856; with no median the stored value is left
                            // unchanged.
                            if (mediane80 != null)
                                InfosJoueur.majMediane80Joueur(objectIdUtilisateur, (int)(mediane80.floatValue() * 1000));

                        }

                        // Afficher les informations des différents meilleurs joueurs
                        majTVMeilleurJoueurDuJourEtDuMoisEtNbPOs(objectIdMeilleurJoueurClassementJour,
                                                                 nomMeilleurJoueurClassementJour,
                                                                 nbDuClassementJour.intValue(),
                                                                 objectIdMeilleurJoueurClassementJour_1V1,
                                                                 nomMeilleurJoueurClassementJour_1V1,
                                                                 nbDuClassementJour_1V1.intValue(),
                                                                 nomJoueurCPSMois,
                                                                 nbPOsJoueur.intValue());

                        // Modifier le bouton d'affichage des championnats à s'inscrire
                        majBoutonInscriptionChampionnat(championnatOuvertALInscrition);

                        // Déterminer si l'application est à jour ou non
                        if (!versionAppEstAJour){

                            // Signaler à l'utilisateur qu'une mise à jour est disponible
                            String msgErreur = getResources().getString(R.string.erreur_app_pas_a_jour);
                            StickyApp.afficherMessageParToastOnUIThread(Accueil.this, msgErreur, Toast.LENGTH_LONG);

                            //----------------------------------------------------------------------------------------------------------------------------------------------
                            //                  Mettre à jour la version critique prélevée au démarrage de l'appli dans StickyApp
                            //----------------------------------------------------------------------------------------------------------------------------------------------
                            ((StickyApp)Accueil.this.getApplication()).setAppMiseAJourDispo();

                        }
                        else {

                            //Mettre à jour la version critique prélevée au démarrage de l'appli dans StickyApp
                            ((StickyApp)Accueil.this.getApplication()).setAppEstAJour();

                            //----------------------------------------------------------------------------------------------------------------------------------------------
                            //                  Mettre à jour la liste des id des parties à penser à jouer dans la propriété
                            // associée au moteur graphique.
                            //----------------------------------------------------------------------------------------------------------------------------------------------
                            if (!stringListePartiesNonDemarrees.isEmpty()) {

                                // Les id sont collés les uns aux autres via les délimiteurs "#"
                                String [] listeIdPartiesNonDemarrees = stringListePartiesNonDemarrees.split("#");

                                // Ajout de chaque élément à la liste statique de parties non démarrées
                                for (String unIdPartie:listeIdPartiesNonDemarrees) {

                                    // The ids arrive joined by "#", for example "a1#b2" gives a1
                                    // then b2, each added to the shared list, which notifies the
                                    // subscribed button. This list is updated only when the app is
                                    // up to date.
                                    ProprietesGlobales.getInstance().ajouterPartieNonDemarree(unIdPartie);

                                }

                            }

                            // Si la version de réinitialisation forcée du serveur est plus récente que celle connue localement
                            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Accueil.this);
                            // Reset version last applied on this device, 0 if none was ever
                            // stored.
                            int versionForceResetPartiesLocal = prefs.getInt(getResources().getString(R.string.preference_key_version_force_reset_parties), 0);
                            // Example: server 3 and local 2 trigger the wipe and store 3, so the
                            // same version does not wipe again; equal or lower versions do
                            // nothing.
                            if (versionForceResetParties > versionForceResetPartiesLocal) {

                                SharedPreferences.Editor editeurPreferences = prefs.edit();
                                editeurPreferences.putInt(getResources().getString(R.string.preference_key_version_force_reset_parties), versionForceResetParties);
                                editeurPreferences.apply();

                                // Supprimer les parties en ligne sauvegardées localement
                                Query<StickyPartie> query = StickyPartie.getBox()
                                                                 .query()
                                                                 .notNull(StickyPartie_.onlineId)
                                                                 .build();
                                // Selects every locally stored game that has an online id, i.e.
                                // the online games, leaving local-only games alone.
                                List<StickyPartie> listePartiesSupprimees = query.find();
                                for (StickyPartie partie:listePartiesSupprimees) {

                                    // For each game, its data in the other boxes and its board
                                    // sprite details are removed along with the game record.
                                    partie.supprimerDesBoxsToutesLesDonnesDeLaPartie();
                                    DetailsSpritesPlateau.supprimerPartie(partie.getPartieIdUnique());
                                    query.remove();

                                }

                                // The toast is shown only when at least one online game was
                                // removed, and through runOnUiThread.
                                if (listePartiesSupprimees.size() > 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(Accueil.this, getResources().getString(R.string.reset_toutes_les_parties_en_ligne), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                            }

                        }

                        // Afficher la version de l'application
                        afficherAppVersion();

                        //----------------------------------------------------------------------------------------------------------------------------------------------
                        //    Récupérer le pourcentage de notifications arrivées et, s'il est trop faible, proposer si besoin d'activer
                        //    le worker vérifiant le tour de jeu du joueur
                        //----------------------------------------------------------------------------------------------------------------------------------------------
                        Number pctNotifsArrivees = (Number) mapResultat.get("pctNotifsArrivees");
                        // Percentage of notifications that reached the device; without this key no
                        // worker dialog is considered.
                        if (pctNotifsArrivees != null) {

                            int pctNotifsArriveesInt = pctNotifsArrivees.intValue();
                            // Only values from 0 to 89 count as too low; negative values are
                            // ignored.
                            if (pctNotifsArriveesInt >= 0 && pctNotifsArriveesInt < 90) {

                                // Récupérer les préférences de l'application en cours
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Accueil.this);
                                String keyNePlusVoirBD = getResources().getString(R.string.preference_ne_plus_voir_bd_probleme_notif_key);
                                String keyWorkerJoueur = getResources().getString(R.string.preference_worker_verif_joueur_activer_key);
                                boolean neUPlusVoirBD = prefs.getBoolean(keyNePlusVoirBD, false);
                                // A missing worker preference counts as active, so the dialog
                                // appears only once the worker has been switched off explicitly.
                                boolean workerVerifActif = prefs.getBoolean(keyWorkerJoueur, true);

                                // Afficher la boîte de dialogue seulement si le worker n'est pas activé et si l'utilisateur n'a pas demandé à ne plus la voir
                                if (!neUPlusVoirBD && !workerVerifActif) {

                                    // Showing the worker dialog blocks the battery dialog for this
                                    // check.
                                    afficherBDActiverWorkerVerifTourDeJeu(pctNotifsArriveesInt);
                                    afficherBDAchatInApp = false;

                                }

                            }

                        }

                        //----------------------------------------------------------------------------------------------------------------------------------------------
                        //       Déterminer le bonus journalier le cas échéant, s'il existe , et affichage d'une boîte de dialogue
                        //----------------------------------------------------------------------------------------------------------------------------------------------
                        int nbPOsDebutMoisPrecedent = nbPOsJoueur.intValue() - bonusJournalierPOs.intValue() - bonusJournalierPOs_1V1.intValue();
                        // Balance before the daily bonuses; example: 150 coins with a daily bonus
                        // of 10 and a 1V1 bonus of 5 gives 135. Only daily gives Journalier(135 +
                        // 10), only 1V1 gives Journalier_1V1, both give Journalier_double with 15,
                        // ending at 150; with neither, no dialog.
                        if (bonusJournalierPOs.intValue() > 0 && bonusJournalierPOs_1V1.intValue() == 0) {

                            afficherDBBonusPOObtenu(nbPOsDebutMoisPrecedent, bonusJournalierPOs.intValue(), TypeBonusPOs.Journalier);

                        }
                        else if (bonusJournalierPOs.intValue() == 0 && bonusJournalierPOs_1V1.intValue() > 0) {

                            afficherDBBonusPOObtenu(nbPOsDebutMoisPrecedent, bonusJournalierPOs_1V1.intValue(), TypeBonusPOs.Journalier_1V1);

                        }
                        else if (bonusJournalierPOs.intValue() > 0 && bonusJournalierPOs_1V1.intValue() > 0) {

                            afficherDBBonusPOObtenu(nbPOsDebutMoisPrecedent, bonusJournalierPOs.intValue() + bonusJournalierPOs_1V1.intValue(), TypeBonusPOs.Journalier_double);

                        }

                        //----------------------------------------------------------------------------------------------------------------------------------------------
                        //                Déterminer le bonus de POs mensuel le cas échéant, s'il existe et affichage d'une boîte de dialogue
                        //----------------------------------------------------------------------------------------------------------------------------------------------
                        int nbPOsFinMoisPrecedent = nbPOsJoueur.intValue() - bonusJournalierPOs.intValue() - bonusJournalierPOs_1V1.intValue() - bonusPOsMensuel.intValue();
                        // Also subtracts the monthly bonus; example: 150 coins, daily 10, 1V1 0,
                        // monthly 40 gives 100, and the monthly dialog shows 100 + 40 = 140, the
                        // balance before that day's bonus. This dialog can appear in addition to a
                        // daily one.
                        if (bonusPOsMensuel.intValue() > 0) {

                            afficherDBBonusPOObtenu(nbPOsFinMoisPrecedent, bonusPOsMensuel.intValue(), TypeBonusPOs.Mensuel);

                        }


                    }
                    else {

                        // A response without a result map shows an undetermined error and blocks
                        // the battery dialog.
                        String msgErreur = getResources().getString(R.string.parse_erreur_indeterminee);
                        StickyApp.afficherMessageParToastOnUIThread(Accueil.this, msgErreur, Toast.LENGTH_LONG);
                        afficherBDAchatInApp = false;

                    }

                }

                //------------------------------------------------------------------------------------------------------------------------------
                //                 Retirer la boîte de dialogue affichant le message de chargement de la page en cours
                //------------------------------------------------------------------------------------------------------------------------------
                if (!isFinishing() && alertDialogChargement != null){

                    // Removed only while the activity is still running; onDestroy handles the
                    // other case.
                    alertDialogChargement.dismiss();
                    alertDialogChargement = null;

                }

                // Offered unless the call failed, the result was missing, or the worker dialog was
                // shown; bonus dialogs do not block it.
                if (afficherBDAchatInApp)
                    afficherDBPropositionDesactivationOptimBatterieSiNecessaire();

            }

        });

    }

    /**
     * Only request code 1, the notification permission, is handled; other codes fall through the
     * switch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Quelle permission demande-t-on ?
        switch (requestCode) {

            // An empty results array means the request was interrupted and is reported as not
            // granted; only the first result is read, since a single permission is requested.
            case 1:
                // Un tableau vide signifie que la demande a été interrompue
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    //Permission accordée
                    StickyApp.afficherMessageParToast(this, getString(R.string.notif_perm_granted));

                }
                else {

                    // Refusal only produces a toast; onStart will ask again, possibly through the
                    // explanation dialog.
                    StickyApp.afficherMessageParToast(this, getString(R.string.notif_perm_notgranted));

                }

                break;

        }

    }
}
