package com.alvabex.fantasyracing.activities.cloud.gestionparties.listepartiesenligne;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.util.Pair;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.TaskRunner;
import com.alvabex.fantasyracing.activities.cloud.achats.InfosParchemins;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.CallbackCloudFunction;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.RecuperateurCloudInteractions;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.creerrejoindrepartie.ActivityCreerRejoindrePartie;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.creerrejoindrepartie.InfosCreationPartie;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.creerrejoindrepartie.InfosPartieARejoindre;
import com.alvabex.fantasyracing.activities.custombuttons.CustomButton;
import com.alvabex.fantasyracing.activities.utils.BoiteDialogueChargementPartie;
import com.alvabex.fantasyracing.activities.utils.BoiteDialogueClassementPartie;
import com.alvabex.fantasyracing.activities.utils.BoiteDialogueDetailsPartie;
import com.alvabex.fantasyracing.activities.utils.BoiteDialogueGenerique;
import com.alvabex.fantasyracing.activities.utils.UserInputValidator;
import com.alvabex.fantasyracing.cloudcode.interfaces.LiveQueryReceiver;
import com.alvabex.fantasyracing.cloudcode.interfaces.LiveQueryReceiverListener;
import com.alvabex.fantasyracing.cloudcode.interfaces.ServicePublicationNotificationJoueur;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction_;
import com.alvabex.fantasyracing.cloudcode.localdata.InfosJoueur;
import com.alvabex.fantasyracing.cloudcode.localdata.utils.CalculateurArgumentRecupPartiesPourJoueur;
import com.alvabex.fantasyracing.cloudcode.parse.tableutils.ParseUtils;
import com.alvabex.fantasyracing.globalreceivers.StickyAppConnectivityManager;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersonnageInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ReglesSpeciales;
import com.alvabex.fantasyracing.moteurdejeu.MoteurDeJeuManager;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie_;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.jeu.background.DetailsSpritesPlateau;
import com.alvabex.fantasyracing.moteurgraphique.utils.LocalImageGetter;
import com.alvabex.fantasyracing.notifications.GestionnaireNotifications;
import com.alvabex.fantasyracing.notifications.ParseNotificationReceiver;
import com.jalnoza.justweengine.info.UIdefaultData;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity passes itself to LiveQueryReceiver for subscription events (the sur…LQ methods and
 * onSocketError) and to RecuperateurCloudInteractions for the cloud-interaction download callbacks
 * (surAppelTermine, surAvancementTache, surErreur, surParseException).
 */
public class ListePartiesEnLigne extends AppCompatActivity implements LiveQueryReceiverListener, CallbackCloudFunction {

    /**
     * Intent extra keys are prefixed with the simple class name so they cannot clash with other
     * activities' extras. When this boolean is true, demarrerNormalement titles the screen for
     * sign-up and recupererTtsLesPartiesPourJoueurEnBackground lists games that have not started.
     */
    public static String INTENT_EXTRA_INIT_PARTIES_OUVERTES_A_LINSCRIPTION = ListePartiesEnLigne.class.getSimpleName() + "_PARTIES_OUVERTES_A_LINSCRIPTION";
    /**
     * When this boolean is true (and the sign-up flag is false), the spectator list is shown for
     * the championship whose id is given under the next key.
     */
    public static String INTENT_EXTRA_EN_MODE_SPECTATEUR = ListePartiesEnLigne.class.getSimpleName() + "_PARTIES_EN_MODE_SPECTATEUR";
    public static String INTENT_EXTRA_EN_MODE_SPECTATEUR_ID_CHAMP = ListePartiesEnLigne.class.getSimpleName() + "_PARTIES_EN_MODE_SPECTATEUR_ID_CHAMP";
    /**
     * Carries the online id of a game to load as soon as the activity opens. It is treated as
     * coming from a notification, so the replay preference applies as it stands.
     */
    public static String INTENT_EXTRA_DEMARRER_PARTIE = ListePartiesEnLigne.class.getSimpleName() + "_START_PARTIE";
    /**
     * Carries the game name shown in the reset toast and stored as the name of the game being
     * handled. It may be absent, in which case the name stays null.
     */
    public static String INTENT_EXTRA_NOM_PARTIE_A_DEMARRER = ListePartiesEnLigne.class.getSimpleName() + "_NOM_PARTIE_A_DEMARRER";
    /**
     * The server's forced-reset version for the game to load. A missing extra reads as 0, and with
     * 0 resetPartieSiNecessaire can only reset a save whose stored version is negative.
     */
    public static String INTENT_EXTRA_VERSION_FORCE_RESET = ListePartiesEnLigne.class.getSimpleName() + "_VERSION_FORCE_RESET";
    /**
     * This is the same as the start extra, but the replay preference is inverted: the game opens
     * in replay mode only when the preference is off.
     */
    public static String INTENT_EXTRA_DEMARRER_PARTIE_MODE_INVERSE = ListePartiesEnLigne.class.getSimpleName() + "_MODE_INVERSE";
    /**
     * Carries a game id to load that always opens in replay mode, whatever the preference says.
     */
    public static String INTENT_EXTRA_DEMARRER_PARTIE_MODE_REPLAY = ListePartiesEnLigne.class.getSimpleName() + "_MODE_REPLAY";
    /**
     * Carries the id of a finished game whose ranking dialog opens once the list has loaded.
     */
    public static String INTENT_EXTRA_VOIR_CLASSEMENT_PARTIE = ListePartiesEnLigne.class.getSimpleName() + "_VOIR_CLASSEMENT";
    public static final String INTENT_EXTRA_DEMARRER_PARTIE_MODE_CHGT_REPLAY = ListePartiesEnLigne.class.getSimpleName() + "_AVEC_REPLAY";
    private static final String LOG_TAG = ListePartiesEnLigne.class.getName();

    /**
     * The back button finishes the activity. The refresh button runs demarrerNormalement again,
     * which re-reads the list for the same mode.
     */
    CustomButton btBack, btRefresh;
    /**
     * Holds (online game id, details) pairs in sorted order. The adapter receives this same list
     * instance, so rows are looked up and removed through it by id.
     */
    List<Pair<String, DetailsPartieEnLigne>> listeCouplesIdsParseStickyParties;
    private AdapterPartieEnEnLigne adapterPartieEnEnLigne;
    Html.ImageGetter htmlImgGetter = new LocalImageGetter(this);
    /**
     * This is the elapsed-realtime timestamp of the last accepted user action, used by
     * actionUtilisateurPermise. It starts at 0 so the first action is always accepted.
     */
    long lastClickTime = 0;

    Spinner spinnerChoixParchemin, spinnerChoixPerso, spinnerChoixRegleSpe;
    TextView tvChoixRegleSpe, tvDetailsChoixPerso, tvDetailsRegleSpe, tvDetailsRegleSpeTitre;
    int indexSpinnerBebeHybride, indexSpinnerElfe, indexSpinnerElfeNoir, indexSpinnerGob,
            indexSpinnerHommeBete, indexSpinnerHommeLezard, indexSpinnerHumain, indexSpinnerMagicienne,
            indexSpinnerNain, indexSpinnerOrc, indexSpinnerVoleur;

    /**
     * This field and the next five describe the game currently being loaded or started. The
     * UI-side entry points set them before the cloud calls whose callbacks read them later.
     */
    private int versionForceResetPartieEnInteraction;
    private String idPartieEnInteraction, nomPartieEnInteraction;
    /**
     * Holds the ObjectBox id of the local save for the game being handled. The value 0 means there
     * is no local save, and surAppelTermine then sends the full start data instead of a save id.
     */
    private long idPartieEnInteractionEnBaseLocale = 0;
    /**
     * Chooses between the one-versus-one and the regular start cloud function in
     * demarrerPartieEnBackground.
     */
    private boolean partieEnInteractionEn1V1;
    /**
     * The waiting loop in AttenteFinDePartie polls this flag from a background thread.
     * LancementPartieEnAttente checks it again before relaunching the pending request.
     */
    private boolean partieEnAttenteDeDemarrageInterrompue = false;
    /**
     * These ids are kept in fields so that the confirm button's listener reads the values chosen
     * when the dialog was opened.
     */
    private String objectIdJoueurANotifier, objectIdPartieJoueurANotifier;
    /**
     * Holds the id of a finished game whose ranking must be shown after the list loads. It is
     * reset at the start of each demarrageSelonIntent and set from a notification or from the
     * extra.
     */
    private String demarrerEnAffichantClassementPartie;
    /**
     * This object is filled by demarrerPartieEnBackground or
     * recupererInfosDebutPartieEnBackground. It is read later when the engine intent is built.
     */
    private InformationsInitialePartie informationsInitialePartie;
    /**
     * Holds a load or start request deferred because the engine thread was still running.
     * LancementPartieEnAttente replays it when the wait ends.
     */
    private InfosPartieEnAttenteDemarrage infosPartieEnAttenteDemarrage;
    /**
     * Tells the live-query activation callback whether to launch the engine for a new game or to
     * download interactions for a load. It is reset to PasDAbonnementEnCours once used.
     */
    private OrigineDemandeAbonnementLQ origineDemandeAbonnementLQ;
    /**
     * Records a subscription error that arrived while no subscription was pending. The next
     * lancerActChargementPartie then shows an error instead of opening the engine, and clears the
     * flag.
     */
    private boolean erreurAbtLiveQuery = false;
    /**
     * The replay choice for the current load, forwarded to the engine intent in surAppelTermine.
     */
    private boolean chargementEnReplay;
    /**
     * Runs AttenteFinDePartie and hands its result to LancementPartieEnAttente.
     */
    TaskRunner tacheAttenteFinPartie = new TaskRunner();

    /**
     * Listens for the local broadcast of ServicePublicationNotificationJoueur's result action. It
     * is registered in demarrerNormalement and unregistered in onStop.
     */
    private BroadcastReceiver publicationNotifJoueurBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getBooleanExtra(ServicePublicationNotificationJoueur.INTENT_SERV_PUBLI_NOTIF_ACTION_RESULTAT_EXTRA_PUBLICATION, false);
        }
    };

    //Config menu partie
    ConstraintLayout clPopupMenuPartie, clPopupChargement,
                    clMenuPopupDetailsPartie, clMenuPopupClassementPartie,
                    clMenuPopupGenerique, clMenuPopupChgtPartie;
    TextView tvPopupMenuPartieTitre, tvPopupMenuPartieReset, tvPopupMenuPartieDebug,
            tvPopupChargementDetails, tvCloseMenuPartie;
    ImageView ivCloseMenuPartie, ivPopupChargement, ivPopupChargementClose;
    /**
     * Each dialog helper is bound to one of the constraint layouts found in onCreate and shows or
     * hides that layout.
     */
    BoiteDialogueClassementPartie boiteDialogueClassementPartie;
    BoiteDialogueDetailsPartie boiteDialogueDetailsPartie;
    BoiteDialogueGenerique boiteDialogueGenerique;
    BoiteDialogueChargementPartie progressBarChgtPartie;
    /**
     * This is true while the game menu or the loading popup is open. It blocks the back button,
     * and while it is true openMenuPartie ignores requests.
     */
    private boolean menuPopupOuvert = false;
    /**
     * The online id of the game whose menu is open. It is null when the menu is closed, so the
     * menu's listeners act only while a menu is shown.
     */
    private String menuPopupObjIdPartie;
    /**
     * This format string, with one placeholder for the game name, is loaded once and kept in a
     * static field shared by every instance.
     */
    static String popupMenuTitleToFormat = null;
    //FIN Config menu partie


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        /* Compute notches size */
        UIdefaultData.computeNotchSize(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liste_parties_en_ligne);

        //Config menu partie
        clPopupMenuPartie = findViewById(R.id.act_mesparties_menupopup_partie);
        // Both popups start hidden. Because of this, onResume's visibility test sees no loading in
        // progress on the first resume and runs demarrageSelonIntent.
        clPopupMenuPartie.setVisibility(View.GONE);

        clPopupChargement = findViewById(R.id.act_mesparties_popup_chargement);
        clPopupChargement.setVisibility(View.GONE);

        tvPopupMenuPartieTitre = findViewById(R.id.menupopup_partie_title);
        tvPopupMenuPartieReset = findViewById(R.id.menupopup_partie_reset);
        tvPopupMenuPartieDebug = findViewById(R.id.menupopup_partie_debug);
        // A short click resets the local save but keeps its cloud interactions. A long click
        // resets the save and deletes the cloud interactions as well.
        tvPopupMenuPartieReset.setOnClickListener(clickListenerResetPartie);
        tvPopupMenuPartieReset.setOnLongClickListener(longClickListenerResetPartie);
        tvPopupMenuPartieDebug.setOnClickListener(clickListenerEnvoiDebugInfoPartie);

        ivCloseMenuPartie = findViewById(R.id.menupopup_partie_iv_close);
        tvCloseMenuPartie = findViewById(R.id.menupopup_partie_close);
        ivCloseMenuPartie.setOnClickListener(clickListenerCloseMenuPartie);
        tvCloseMenuPartie.setOnClickListener(clickListenerCloseMenuPartie);

        tvPopupChargementDetails = findViewById(R.id.menupopup_chgt_tv_details);
        ivPopupChargement = findViewById(R.id.menupopup_chgt_anim);
        ivPopupChargementClose = findViewById(R.id.menupopup_chgt_iv_close);

        clMenuPopupDetailsPartie = findViewById(R.id.act_mesparties_menupopup_details_partie);
        clMenuPopupClassementPartie = findViewById(R.id.act_mesparties_menupopup_classement_partie);
        clMenuPopupGenerique = findViewById(R.id.act_mesparties_menupopup_generique);
        clMenuPopupChgtPartie = findViewById(R.id.act_mesparties_menupopup_chgt_partie);

        clPopupMenuPartie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Intercept non-used clicks
            }
        });

        clPopupChargement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Intercept non-used clicks
            }
        });

        // Because the field is static, the string is fetched only for the first instance and
        // reused afterwards.
        if (popupMenuTitleToFormat == null) {
            popupMenuTitleToFormat = getString(R.string.menupopup_detailspartie_title);
        }
        //FIN Config menu partie

        RecyclerView recyclerView = findViewById(R.id.act_liste_parties_en_ligne_rv);
        listeCouplesIdsParseStickyParties = new ArrayList<>();
        // The adapter shares listeCouplesIdsParseStickyParties, so clearing and refilling that
        // list followed by majAdapter refreshes the rows.
        adapterPartieEnEnLigne = new AdapterPartieEnEnLigne(this, listeCouplesIdsParseStickyParties, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.setAdapter(adapterPartieEnEnLigne);

        progressBarChgtPartie = new BoiteDialogueChargementPartie(this, clMenuPopupChgtPartie);
        boiteDialogueDetailsPartie = new BoiteDialogueDetailsPartie(this, clMenuPopupDetailsPartie);
        boiteDialogueClassementPartie = new BoiteDialogueClassementPartie(this, clMenuPopupClassementPartie);
        boiteDialogueGenerique = new BoiteDialogueGenerique(clMenuPopupGenerique);

        // The listeners backCL and refreshCL are declared at the end of the class. Field
        // initializers run before onCreate, so both are already set here.
        btBack = new CustomButton(this, R.id.act_mesparties_iv_back, "menu_mesparties_back", false, backCL);
        btRefresh = new CustomButton(this, R.id.act_mesparties_iv_refresh, "menu_mesparties_refresh", false, refreshCL);

        WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        // The system bars are hidden for an immersive display. A swipe shows them for a moment
        // without leaving that mode.
        windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());

    }

    @Override
    public void onBackPressed() {
        //Retour bloqué tant qu'un menu popup est ouvert
        if (!menuPopupOuvert) {
            // Back is ignored while the game menu or the loading popup is open. The user must
            // close them with their own buttons.
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the stored one so that demarrageSelonIntent reads the extras of
        // the notification just tapped.
        setIntent(intent);
        //A chaque fois qu'on clique sur une notification, l'activité n'est pas complètement redémarrée. Au lieu de cela
        //l'intent est transmis via cette méthode. Donc on le traite.
        demarrageSelonIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // demarrageSelonIntent runs only when neither the progress bar nor the loading popup is
        // shown. Returning to the activity during a load or a wait therefore does not restart the
        // load or reload the list.
        if (!progressBarChgtPartie.progressBarEstAffichee() && clPopupChargement.getVisibility() != View.VISIBLE) {
            StickyApp.log(LOG_TAG, "ListePartiesEnLigne - ", "onResume(), progressbar & BD chgt non affichées : appel demarrageSelonIntent()", false);
            demarrageSelonIntent();
        }
        else {
            StickyApp.log(LOG_TAG, "ListePartiesEnLigne - ", "onResume(), progressbar ou BD chgt affichée : RAS", false);
        }
    }

    void openPopupChgt(String infosPartieChgt) {
        openPopupChgt(infosPartieChgt, false);
    }

    /**
     * The loading popup shows the given text and plays one of two animations, chosen at random
     * with equal odds. The close icon appears only when autoriserEvasionSouris is true, which no
     * caller in this class passes.
     */
    void openPopupChgt(String infosPartieChgt, boolean autoriserEvasionSouris) {
        clPopupChargement.setVisibility(View.VISIBLE);

        //Fermer le menu s'il est ouvert
        closeMenuPartie();

        tvPopupChargementDetails.setText(infosPartieChgt);

        // nextInt(2) returns 0 or 1, so each animation has a one-in-two chance.
        if (new Random().nextInt(2) == 0)
            ivPopupChargement.setBackgroundResource(R.drawable.menus_chgt_trefle_anim);
        else
            ivPopupChargement.setBackgroundResource(R.drawable.menus_chgt_bdf_anim);

        if (autoriserEvasionSouris) {
            ivPopupChargementClose.setVisibility(View.VISIBLE);
        }
        else {
            ivPopupChargementClose.setVisibility(View.GONE);
        }

        // Get the background, which has been compiled to an AnimationDrawable object.
        AnimationDrawable popupChargementAnimation = (AnimationDrawable) ivPopupChargement.getBackground();
        // Start the animation
        popupChargementAnimation.start();

        // This must come after closeMenuPartie, which sets the flag to false. The order keeps back
        // blocked while the loading popup is visible.
        menuPopupOuvert = true;
    }

    /**
     * Hides the loading popup, stops its animation and unblocks back. onStop also calls it, even
     * if the popup was never opened, so the background is checked before the AnimationDrawable
     * cast.
     */
    void closePopuChgt() {
        clPopupChargement.setVisibility(View.GONE);

        if (ivPopupChargement != null && ivPopupChargement.getBackground() != null) {
            // Get the background, which has been compiled to an AnimationDrawable object.
            AnimationDrawable popupChargementAnimation = (AnimationDrawable) ivPopupChargement.getBackground();
            popupChargementAnimation.stop();
        }

        menuPopupOuvert = false;
    }

    /**
     * Opens the menu for one game with its name formatted into the title. It does nothing while
     * another popup is open, so only one menu can be open at a time.
     */
    void openMenuPartie(String onlineIdPartie, String nomPartie) {
        if (!menuPopupOuvert) {
            clPopupMenuPartie.setVisibility(View.VISIBLE);
            String detailsPrep = String.format(popupMenuTitleToFormat, nomPartie);
            tvPopupMenuPartieTitre.setText(detailsPrep);
            menuPopupObjIdPartie = onlineIdPartie;
            menuPopupOuvert = true;
        }
    }

    /**
     * Clearing menuPopupObjIdPartie makes the reset and debug listeners do nothing until a menu is
     * opened again.
     */
    private void closeMenuPartie() {
        clPopupMenuPartie.setVisibility(View.GONE);
        menuPopupObjIdPartie = null;
        menuPopupOuvert = false;
    }

    /**
     * Decides what the activity does for the current intent. It loads a game named by an extra or
     * by a notification payload, or else lists games, and may queue the ranking display. Each
     * extra is removed once read, so a later pass through onResume does not act on it again and
     * falls through to the normal list.
     */
    private void demarrageSelonIntent() {
        // Parse must be initialized before the current user is read. Without a logged-in user the
        // activity shows a toast and finishes.
        StickyApp.initializeParse(this);
        if (ParseUser.getCurrentUser() != null) {

            // Cleared on each pass so that a ranking request from an earlier intent is not shown
            // again.
            demarrerEnAffichantClassementPartie = null;

            String idPartieADemarrer = getIntent().getStringExtra(INTENT_EXTRA_DEMARRER_PARTIE);
            getIntent().removeExtra(INTENT_EXTRA_DEMARRER_PARTIE);
            String nomPartieADemarrer = getIntent().getStringExtra(INTENT_EXTRA_NOM_PARTIE_A_DEMARRER);
            getIntent().removeExtra(INTENT_EXTRA_NOM_PARTIE_A_DEMARRER);
            int versionForceReset = getIntent().getIntExtra(INTENT_EXTRA_VERSION_FORCE_RESET, 0);
            getIntent().removeExtra(INTENT_EXTRA_VERSION_FORCE_RESET);
            // The key "idNotif" holds the Android notification id to dismiss. The value -1 means
            // the activity was not opened from a notification.
            int idNotif = getIntent().getIntExtra("idNotif", -1);
            getIntent().removeExtra("idNotif");

            if (idNotif != -1) {
                //Cancel / fermer la notif
                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(ListePartiesEnLigne.this);
                notificationManagerCompat.cancel(idNotif);
            }

            // When no game id is in the extras, the intent may carry a "data" JSON payload from a
            // push notification. For example, a payload whose idNotif is the TourDeJeu key loads
            // the game with id objIdPartie, and the FinDePartie key queues that game's ranking.
            if (idPartieADemarrer == null) {
                //Activité éventuellement démarrée depuis une notification
                JSONObject data = StickyApp.getDataFromIntent(getIntent(), "data");
                if (data != null) {
                    getIntent().removeExtra("data");
                    try {
                        String idNotifInJson = data.getString("idNotif");

                        if (idNotifInJson.equals(ParseNotificationReceiver.ParseNotificationIds.TourDeJeu.getJsonKey())) {
                            idPartieADemarrer = data.getString("objIdPartie");
                            nomPartieADemarrer = data.getString("nomPartie");
                        }
                        else if (idNotifInJson.equals(ParseNotificationReceiver.ParseNotificationIds.FinDePartie.getJsonKey())) {
                            demarrerEnAffichantClassementPartie = data.getString("objIdPartie");
                        }

                    } catch (JSONException e) {
                        // A malformed payload is reported to Crashlytics. Because
                        // idPartieADemarrer stays null, the flow continues as a normal launch.
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }

            // The ranking extra is read only when the notification did not already set a game, so
            // a notification's choice takes precedence.
            if (demarrerEnAffichantClassementPartie == null) {
                demarrerEnAffichantClassementPartie = getIntent().getStringExtra(INTENT_EXTRA_VOIR_CLASSEMENT_PARTIE);
                getIntent().removeExtra(INTENT_EXTRA_VOIR_CLASSEMENT_PARTIE);
            }

            // The extras are checked in a fixed order: start (origin is a notification), then
            // inverse mode, then replay mode. The first one present decides, and with none present
            // the list is shown.
            if (idPartieADemarrer != null) {
                demarrerEnDeclenchantChgtPartie(idPartieADemarrer, nomPartieADemarrer, false, true, versionForceReset);
            }
            else {
                idPartieADemarrer = getIntent().getStringExtra(INTENT_EXTRA_DEMARRER_PARTIE_MODE_INVERSE);
                getIntent().removeExtra(INTENT_EXTRA_DEMARRER_PARTIE_MODE_INVERSE);

                if (idPartieADemarrer != null) {
                    demarrerEnDeclenchantChgtPartie(idPartieADemarrer, nomPartieADemarrer, false, false, versionForceReset);
                }
                else {
                    idPartieADemarrer = getIntent().getStringExtra(INTENT_EXTRA_DEMARRER_PARTIE_MODE_REPLAY);
                    getIntent().removeExtra(INTENT_EXTRA_DEMARRER_PARTIE_MODE_REPLAY);

                    if (idPartieADemarrer == null) {
                        //Aucune partie à charger, on charge normalement l'activité
                        demarrerNormalement();
                    }
                    else {
                        demarrerEnDeclenchantChgtPartie(idPartieADemarrer, nomPartieADemarrer, true, false, versionForceReset);
                    }
                }
            }
        }
        else {
            StickyApp.afficherMessageParToastOnUIThread(this, getResources().getString(R.string.erreur_pas_de_connexion_parse_user), Toast.LENGTH_LONG);
            finish();
        }
    }

    /**
     * Checks connectivity and a possible forced reset, then loads the game. A reset shows the list
     * instead, since the local data has just been erased.
     */
    private void demarrerEnDeclenchantChgtPartie(String idPartie, String nomPartie, boolean modeChargementEnReplay, boolean origineDeLaNotif, int versionForceReset) {
        if (StickyAppConnectivityManager.connectionAvailable(this)) {
            // The list has not been built yet, so null is passed and no row needs to be refreshed.
            boolean reset = resetPartieSiNecessaire(idPartie, versionForceReset, null);
            if (reset) {
                Toast.makeText(ListePartiesEnLigne.this,
                        String.format(getResources().getString(R.string.une_partie_resetee), nomPartie), Toast.LENGTH_LONG).show();
                demarrerNormalement();
            }
            else {
                //par défaut la valeur de la préférence est false
                boolean modeChargementEnReplayPref = PreferenceManager.getDefaultSharedPreferences(ListePartiesEnLigne.this)
                        .getBoolean(getResources().getString(R.string.preference_replayAuCghtPartie_key), false);
                getIntent().removeExtra(INTENT_EXTRA_DEMARRER_PARTIE);
                // The replay flag works out as follows. From the start extra, with origin true, it
                // equals the preference. From the inverse extra, with origin false, it is the
                // opposite of the preference: a preference of false gives false == false, which is
                // true, so the game loads in replay. From the replay extra, modeChargementEnReplay
                // is true, so the result is true whatever the preference.
                chargerPartieEnLigne(idPartie, nomPartie, versionForceReset, modeChargementEnReplay || (modeChargementEnReplayPref == origineDeLaNotif), true);
            }
        }
        else {
            StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, getResources().getString(R.string.erreur_pas_de_connexion));
        }
    }

    /**
     * Sets the title from the mode extras, which are never removed, so refresh keeps the mode. The
     * checks run sign-up first, then spectator, then the player's own games. The list is fetched
     * only when a connection is available.
     */
    private void demarrerNormalement() {
        TextView tvTitreActivity = findViewById(R.id.act_mesparites_tv_titre);
        boolean partiesOuvertesALInscrption = getIntent().getBooleanExtra(INTENT_EXTRA_INIT_PARTIES_OUVERTES_A_LINSCRIPTION, false);
        boolean enModeSpectaeur = getIntent().getBooleanExtra(INTENT_EXTRA_EN_MODE_SPECTATEUR, false);

        if (partiesOuvertesALInscrption) {
            tvTitreActivity.setText(getResources()
                    .getString(R.string.act_liste_parties_en_ligne_titre_inscription));
        }
        else if (enModeSpectaeur) {
            tvTitreActivity.setText(getResources()
                    .getString(R.string.act_liste_parties_en_ligne_titre_spectateur));
        }
        else {
            tvTitreActivity.setText(getResources()
                    .getString(R.string.act_liste_parties_en_ligne_titre_mes_parties));
        }

        if (StickyAppConnectivityManager.connectionAvailable(ListePartiesEnLigne.this)) {
            // The receiver is registered here and released in onStop, so it listens only between a
            // list load and the next stop.
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    publicationNotifJoueurBroadcastReceiver,
                    new IntentFilter(ServicePublicationNotificationJoueur.INTENT_SERV_PUBLI_NOTIF_ACTION_RESULTAT));

            recupererTtsLesPartiesPourJoueurEnBackground();
        }
        else {
            StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, getResources().getString(R.string.erreur_pas_de_connexion));
        }
    }

    /**
     * Releases everything a load may hold: the broadcast receiver, the progress dialog, the
     * keep-screen-on flag and the loading popup.
     */
    @Override
    protected void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(publicationNotifJoueurBroadcastReceiver);

        progressBarChgtPartie.masquerProgressBar();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        closePopuChgt();
    }

    /**
     * Throttles user actions: at most one is accepted per 1000 ms, and none while the activity is
     * finishing. For example, a click at 5000 ms is accepted, and another at 5600 ms is refused
     * without moving lastClickTime.
     */
    private boolean actionUtilisateurPermise() {
        if (!isFinishing() && SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
            lastClickTime = SystemClock.elapsedRealtime();
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Shows the loading popup with the text for the mode and starts the matching cloud fetch. The
     * fetch callbacks close the popup.
     */
    private void recupererTtsLesPartiesPourJoueurEnBackground() {
        if (getIntent().getBooleanExtra(INTENT_EXTRA_INIT_PARTIES_OUVERTES_A_LINSCRIPTION, false)) {
            openPopupChgt(getResources().getString(R.string.chargement_recup_parties_ouvertes_a_l_inscrition));
            recuperePartiesOuvertesALInscription();
        }
        else {
            if (!getIntent().getBooleanExtra(INTENT_EXTRA_EN_MODE_SPECTATEUR, false)) {
                openPopupChgt(getResources().getString(R.string.chargement_recup_parties_en_ligne));
                recuperePartiesDemarreesOuTerminees(false, null);
            }
            else {
                String idChampionnatSpectaeur = getIntent().getStringExtra(INTENT_EXTRA_EN_MODE_SPECTATEUR_ID_CHAMP);
                openPopupChgt(getResources().getString(R.string.chargement_recup_parties_en_ligne_spectateur));
                recuperePartiesDemarreesOuTerminees(true, idChampionnatSpectaeur);
            }
        }
    }

    /**
     * Fetches games that have not started yet for the current player and app version, then
     * rebuilds the list. The response is a map with an "error" code and a "result" map that holds
     * entries "partie0", "partie1" and so on.
     */
    private void recuperePartiesOuvertesALInscription() {
        HashMap<String, Object> parametres = new HashMap<>();
        parametres.put("idJoueur", ParseUser.getCurrentUser().getObjectId());
        parametres.put("versionCode", ((StickyApp) getApplication()).getVersionCode());
        ParseCloud.callFunctionInBackground("recupererTtsLesPartiesNonDemarreesPourJoueur", parametres, new FunctionCallback<HashMap>() {
            public void done(HashMap objet, ParseException e) {
                // The popup is closed before any branch runs, so every outcome, errors included,
                // unblocks the screen.
                closePopuChgt();
                if (e == null) {
                    Integer codeErreur = (Integer) objet.get("error");
                    HashMap<String, Object> resultatCC = (HashMap<String, Object>) objet.get("result");

                    // With NO_ERROR the result map is parsed. The three other codes handled below
                    // each show their own message, and any other code shows nothing.
                    if (codeErreur == ParseUtils.FantasyRacingErrorCode.NO_ERROR.getErrorCode()) {

                        if (resultatCC != null) {
                            // The list is cleared only on a successful response, so a failed call
                            // leaves the previous rows in place.
                            listeCouplesIdsParseStickyParties.clear();

                            String idPartie, nomPartie;
                            String idCreateur, nomCreateur;
                            boolean joueurDsPartie, partieInterrompue;
                            int nbJoueurMax, nbJoueurMin, nbJoueurCourant, nbJoueursParEquipe;
                            String typePartie, persosAutorises;
                            List<DetailsPartieEnLigne> partiesATrier = new ArrayList<>();
                            int index = 0;
                            // Entries are read in index order until the first missing index. With
                            // "partie0" and "partie1" present, two games are read.
                            while (resultatCC.containsKey("partie" + index)) {
                                DetailsPartieEnLigne detailsPartieEnLigne;

                                HashMap<String, Object> resultatPartieCC = (HashMap<String, Object>) resultatCC.get("partie" + index);

                                idPartie = (String) resultatPartieCC.get("idPartie");
                                idCreateur = (String) resultatPartieCC.get("idCreateur");
                                // Names come back escaped from the server and are decoded before
                                // display.
                                nomCreateur = UserInputValidator.decodeEscapedUserInput((String) resultatPartieCC.get("nomCreateur"));
                                nomPartie = UserInputValidator.decodeEscapedUserInput((String) resultatPartieCC.get("nomPartie"));
                                joueurDsPartie = (boolean) resultatPartieCC.get("joueurEstDsPartie");
                                partieInterrompue = (boolean) resultatPartieCC.get("estInterrompue");
                                // Counts are read as Number and then converted, which accepts
                                // integer or decimal JSON values. The direct (int) casts further
                                // down require the value to arrive as an Integer.
                                nbJoueurMax = ((Number) resultatPartieCC.get("nbJoueursMax")).intValue();
                                nbJoueurMin = ((Number) resultatPartieCC.get("nbJoueursMin")).intValue();
                                nbJoueurCourant = ((Number) resultatPartieCC.get("nbJoueursCourant")).intValue();
                                nbJoueursParEquipe = ((Number) resultatPartieCC.get("nbJoueursParEquipe")).intValue();
                                typePartie = (String) resultatPartieCC.get("typePartie");
                                persosAutorises = (String) resultatPartieCC.get("persosAutorises");
                                // A game with an empty name or the literal "undefined" is shown
                                // under the localized "no name" label.
                                if (nomPartie.isEmpty() || nomPartie.equals("undefined")) {
                                    nomPartie = getResources().getString(R.string.sticky_partie_sans_nom);
                                }

                                int nbToursDeJeu = (int) resultatPartieCC.get("nbToursDeJeu");
                                String toursRepopObj = (String) resultatPartieCC.get("toursRepopObj");
                                String objDeDepart = (String) resultatPartieCC.get("objDeDepart");
                                boolean plateauPersonnalise = (boolean) resultatPartieCC.get("plateauPersonnalise");
                                double dureeMaxDeJeuMs = ((Number) resultatPartieCC.get("dureeMaxDeJeuMs")).doubleValue();
                                HashMap<String, Object> jsonDetails = (HashMap<String, Object>) resultatPartieCC.get("jsonDetails");
                                // The balancing flag is optional in the response and counts as
                                // false when it is absent.
                                boolean isPartieEquilibrage = resultatPartieCC.containsKey("partieDEquilibrage") ? (boolean) resultatPartieCC.get("partieDEquilibrage") : false;
                                boolean isUnContreUn = (boolean) resultatPartieCC.get("partieEnUnContreUn");

                                // This also removes duplicate local saves for the id, keeping only
                                // the first.
                                boolean svgEstInteg = sauvegardeDeLaPartieEstIntegre(idPartie);

                                // Games that have not started get fixed placeholders: not started,
                                // not complete, no active player, -1 for both interaction counts,
                                // not finished, not spectator, and a reset version of 0. The
                                // allowed characters are passed as received.
                                detailsPartieEnLigne = new DetailsPartieEnLigne(idPartie, nomPartie, idCreateur, nomCreateur, false, joueurDsPartie, false,
                                        nbJoueurMin, nbJoueurMax, nbJoueurCourant, typePartie, partieInterrompue,
                                        "", -1, -1, false,
                                        svgEstInteg, persosAutorises, false, 0,
                                        nbToursDeJeu, toursRepopObj, objDeDepart, plateauPersonnalise, dureeMaxDeJeuMs, nbJoueursParEquipe, jsonDetails, isPartieEquilibrage, isUnContreUn);

                                partiesATrier.add(detailsPartieEnLigne);

                                index += 1;
                            }

                            // Sorting uses DetailsPartieEnLigne's natural ordering, and the list
                            // is then rebuilt in that order.
                            Collections.sort(partiesATrier);

                            for (DetailsPartieEnLigne dpelAEnregistrer : partiesATrier) {
                                listeCouplesIdsParseStickyParties.add(new Pair<>(dpelAEnregistrer.idPartie, dpelAEnregistrer));
                            }

                            majAdapter();
                        }
                        else {
                            // A success code with no result map is treated as an unknown error.
                            String message = getResources().getString(R.string.parse_erreur_indeterminee);
                            StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, message, Toast.LENGTH_LONG);
                        }
                    }
                    else if (codeErreur == ParseUtils.FantasyRacingErrorCode.JOUEUR_ERREUR_JOUEUR_NEXISTE_PAS.getErrorCode()) {
                        String message = getResources().getString(R.string.parse_erreur_joueur_n_existe_pas);
                        StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, message);
                    }
                    else if (codeErreur == ParseUtils.FantasyRacingErrorCode.ERREUR_INDETERMINEE.getErrorCode()) {
                        String message = getResources().getString(R.string.parse_erreur_indeterminee);
                        StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, message);
                    }
                    else if (codeErreur == ParseUtils.FantasyRacingErrorCode.COMMON_ERROR_APP_PAS_A_JOUR.getErrorCode()) {
                        String message = getResources().getString(R.string.parse_erreur_common_app_pas_a_jour);
                        StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, message);
                    }
                }
                else { //e != null
                    // A transport or Parse failure shows the exception message formatted into the
                    // generic error string.
                    String messageErreur = String.format(getResources().getString(R.string.erreur), e.getMessage());
                    StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, messageErreur, Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Tells whether the local save for an online id is intact, and returns true when there is no
     * save. When several saves share the id, all but the first are deleted. After that, a later
     * findUnique on the same id, which fails when several rows match, sees at most one.
     */
    private boolean sauvegardeDeLaPartieEstIntegre(String idPartieOnline) {
        boolean svgIntegre = true;

        QueryBuilder<StickyPartie> byArrivee = StickyPartie.getBox().query();
        byArrivee.equal(StickyPartie_.onlineId, idPartieOnline, QueryBuilder.StringOrder.CASE_SENSITIVE);
        List<StickyPartie> parties = byArrivee.build().find();

        if (parties.size() > 0) {
            svgIntegre = parties.get(0).isSauvegardeEstIntegre();
        }

        if (parties.size() > 1) {
            for (int i = 1; i < parties.size(); i++) {
                StickyPartie.getBox().remove(parties.get(i));
            }
        }

        return svgIntegre;
    }

    /**
     * Erases the local save when the server demands a reset, and returns whether it did. For
     * example, with an app version of 120, a server version of 115 and a local version of 110, the
     * save is erased. With an app version of 100, no check is made because 100 < 115. With no
     * local save, nothing happens and the method returns false.
     */
    private boolean resetPartieSiNecessaire(String idPartieOnline, int versionForceReset, DetailsPartieEnLigne detailsPartieEnLigne) {
        boolean resetAuChgtPartie = false;
        long versionCodeApp = ((StickyApp) getApplication()).getVersionCode();
        if (versionCodeApp >= versionForceReset) {
            //Vérifier si la partie doit être resetée
            QueryBuilder<StickyPartie> rq = StickyPartie.getBox().query();
            rq.equal(StickyPartie_.onlineId, idPartieOnline, QueryBuilder.StringOrder.CASE_SENSITIVE);
            StickyPartie partieLocale = rq.build().findUnique();
            // When no local save exists there is nothing to reset, so the method returns false.
            if (partieLocale != null) {
                //L'utilisateur a déjà une sauvegarde de la partie, vérifier si elle doit être reset
                int versionForceResetLocale = partieLocale.getVersionForceReset();
                if (versionForceResetLocale < versionForceReset) {
                    effacerDonneesDeLaPartie(idPartieOnline, detailsPartieEnLigne, true);
                    resetAuChgtPartie = true;
                }
            }
        }
        return resetAuChgtPartie;
    }

    /**
     * Fetches started or finished games, either for the player or for a championship's spectators.
     * It filters out hidden or inaccessible games, records rankings and end dates, applies forced
     * resets, and then rebuilds the sorted list. It ends by showing the reset toasts and any
     * queued ranking.
     */
    private void recuperePartiesDemarreesOuTerminees(boolean pourSpectateur, String idChampionnat) {
        HashMap<String, Object> parametres = new HashMap<>();
        parametres.put("idJoueur", ParseUser.getCurrentUser().getObjectId());
        parametres.put("versionCode", ((StickyApp) getApplication()).getVersionCode());
        // This summarises the games held locally for the server, using the helper's own format.
        parametres.put("infosPartiesEnCours", CalculateurArgumentRecupPartiesPourJoueur.calculerArgumentInfosPartiesEnCours());

        String cloudFunction;
        // The spectator function takes the extra championship id, while the player function needs
        // only the common parameters.
        if (!pourSpectateur) {
            cloudFunction = "recupererTtsLesPartiesPourJoueur";
        }
        else {
            cloudFunction = "recupererLesPartiesSpectateurDsChampionnat";
            parametres.put("idChampionnat", idChampionnat);
        }

        ParseCloud.callFunctionInBackground(cloudFunction, parametres, new FunctionCallback<HashMap>() {
            public void done(HashMap objet, ParseException e) {
                // One editor is shared by the whole loop and applied once after it, so every
                // removal of a hidden-game key is written in a single batch.
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ListePartiesEnLigne.this);
                SharedPreferences.Editor editor = sharedPref.edit();

                closePopuChgt();
                if (e == null) {
                    Integer codeErreur = (Integer) objet.get("error");
                    HashMap<String, Object> resultatCC = (HashMap<String, Object>) objet.get("result");

                    if (codeErreur == ParseUtils.FantasyRacingErrorCode.NO_ERROR.getErrorCode()) {

                        if (resultatCC != null) {
                            listeCouplesIdsParseStickyParties.clear();

                            String idPartie, nomPartie;
                            String idCreateur, nomCreateur;
                            String joueurActifId;
                            boolean joueurDsPartie, partieADemarre, partieInterrompue;
                            int nbJoueurMax, nbJoueurMin, nbJoueurCourant, nbJoueursParEquipe, versionForceReset,
                                    nbToursDeJeu, nbCIRestantes, nbCITotal;
                            long timestampFinDePartie;
                            String typePartie;
                            boolean estComplete, partieEstTerminee, isPartieEquilibrage, isUnContreUn;
                            int index = 0;
                            int nbPartiesResetees = 0;
                            String nomPArtieResetee = "";
                            String toursRepopObj;
                            String objDeDepart;
                            boolean plateauPersonnalise;
                            double dureeMaxDeJeuMs;
                            List<DetailsPartieEnLigne> partiesATrier = new ArrayList<>();
                            //Mise à jour du solde de PO
                            String idJoueurCourant = ParseUser.getCurrentUser().getObjectId();
                            // When the player's gold balance is in the response, the local copy is
                            // updated before the games are parsed.
                            if (resultatCC.containsKey("soldePOs")) {
                                InfosJoueur.majSoldeJoueur(idJoueurCourant, ((Number) resultatCC.get("soldePOs")).intValue());
                            }

                            //Parcours des parties
                            while (resultatCC.containsKey("partie" + index)) {
                                DetailsPartieEnLigne detailsPartieEnLigne;

                                HashMap<String, Object> resultatPartieCC = (HashMap<String, Object>) resultatCC.get("partie" + index);

                                idPartie = (String) resultatPartieCC.get("idPartie");
                                idCreateur = (String) resultatPartieCC.get("idCreateur");
                                nomCreateur = UserInputValidator.decodeEscapedUserInput((String) resultatPartieCC.get("nomCreateur"));
                                nomPartie = UserInputValidator.decodeEscapedUserInput((String) resultatPartieCC.get("nomPartie"));
                                joueurActifId = (String) resultatPartieCC.get("joueurActif");
                                // These three flags arrive as strings. Boolean.parseBoolean
                                // returns true only for "true", ignoring case, and false for
                                // anything else, null included.
                                partieADemarre = Boolean.parseBoolean((String) resultatPartieCC.get("partieADemarre"));
                                joueurDsPartie = Boolean.parseBoolean((String) resultatPartieCC.get("joueurEstDsPartie"));
                                estComplete = Boolean.parseBoolean((String) resultatPartieCC.get("estComplete"));
                                // These two flags arrive as real booleans, unlike the string flags
                                // above.
                                partieInterrompue = (boolean) resultatPartieCC.get("estInterrompue");
                                partieEstTerminee = (boolean) resultatPartieCC.get("estTerminee");
                                // These three counts arrive as strings and are parsed as decimal
                                // integers.
                                nbJoueurMax = Integer.parseInt((String) resultatPartieCC.get("nbJoueursMax"));
                                nbJoueurMin = Integer.parseInt((String) resultatPartieCC.get("nbJoueursMin"));
                                nbJoueurCourant = Integer.parseInt((String) resultatPartieCC.get("nbJoueursCourant"));
                                nbJoueursParEquipe = ((Number) resultatPartieCC.get("nbJoueursParEquipe")).intValue();
                                nbCIRestantes = (int) resultatPartieCC.get("nbCINonJouees");
                                nbCITotal = (int) resultatPartieCC.get("nbCIT2Total");
                                timestampFinDePartie = ((Number) resultatPartieCC.get("timestampFinDePartie")).longValue();
                                typePartie = (String) resultatPartieCC.get("typePartie");
                                versionForceReset = (int) resultatPartieCC.get("versionForceReset");
                                nbToursDeJeu = (int) resultatPartieCC.get("nbToursDeJeu");
                                toursRepopObj = (String) resultatPartieCC.get("toursRepopObj");
                                objDeDepart = (String) resultatPartieCC.get("objDeDepart");
                                plateauPersonnalise = (boolean) resultatPartieCC.get("plateauPersonnalise");
                                dureeMaxDeJeuMs = ((Number) resultatPartieCC.get("dureeMaxDeJeuMs")).doubleValue();
                                HashMap<String, Object> jsonDetails = (HashMap<String, Object>) resultatPartieCC.get("jsonDetails");
                                isPartieEquilibrage = resultatPartieCC.containsKey("partieDEquilibrage") ? (boolean) resultatPartieCC.get("partieDEquilibrage") : false;
                                isUnContreUn = (boolean) resultatPartieCC.get("partieEnUnContreUn");

                                //Si on est le créateur ou qu'on est déjà dedans, on peut toujours consulter les détails
                                //Sinon, on ne peut voir les détails qu'en mode spectateur ou si la partie n'est pas complète
                                if ((idCreateur.equals(idJoueurCourant) || joueurDsPartie || pourSpectateur || !estComplete)) {
                                    //Ne pas afficher une partie interrompue que le joueur a masquée
                                    String keyMasquage = getResources().getString(R.string.preference_masquer_partie_key_prefix);
                                    // The hide key is the prefix followed by the game id, and it
                                    // is written by masquerPartieInterrompue.
                                    boolean partieMasquee = sharedPref.getBoolean(keyMasquage + idPartie, false);

                                    if (partieInterrompue && partieMasquee) {
                                        // The index must be advanced before continue. Otherwise
                                        // the loop would read the same "partieN" entry forever.
                                        index += 1;
                                        continue;
                                    }
                                    else if (!partieInterrompue && sharedPref.contains(keyMasquage + idPartie)) {
                                        // When a game is no longer interrupted, any hide key left
                                        // from earlier is dropped so that a later interruption
                                        // shows the game again.
                                        editor.remove(keyMasquage + idPartie);
                                    }

                                    if (nomPartie.isEmpty() || nomPartie.equals("undefined")) {
                                        nomPartie = getResources().getString(R.string.sticky_partie_sans_nom);
                                    }
                                    // This runs before resetPartieSiNecessaire and the end-date
                                    // lookup below, so their findUnique calls see at most one save
                                    // for this id.
                                    boolean svgEstInteg = sauvegardeDeLaPartieEstIntegre(idPartie);

                                    detailsPartieEnLigne = new DetailsPartieEnLigne(idPartie, nomPartie, idCreateur, nomCreateur,
                                            partieADemarre, joueurDsPartie, estComplete,
                                            nbJoueurMin, nbJoueurMax, nbJoueurCourant,
                                            typePartie, partieInterrompue, joueurActifId, nbCIRestantes, nbCITotal,
                                            partieEstTerminee,
                                            svgEstInteg, "", pourSpectateur, versionForceReset,
                                            nbToursDeJeu, toursRepopObj, objDeDepart, plateauPersonnalise, dureeMaxDeJeuMs, nbJoueursParEquipe, jsonDetails, isPartieEquilibrage, isUnContreUn);

                                    //Ajout des informations de classement
                                    if (partieEstTerminee) {
                                        // Ranking entries use the keys "1", "2" and so on, and are
                                        // read until the first missing rank. For three players,
                                        // keys 1 to 3 are read and the loop stops at "4".
                                        HashMap<String, Object> infosDeClassement = (HashMap<String, Object>) resultatPartieCC.get("classement");
                                        int rangActuel = 1;
                                        if (infosDeClassement != null) {
                                            while (infosDeClassement.containsKey(String.valueOf(rangActuel))) {
                                                HashMap<String, Object> detailsClassementMap = (HashMap<String, Object>) infosDeClassement.get(String.valueOf(rangActuel));
                                                String id = (String) detailsClassementMap.get("joueur");
                                                String pseudo = (String) detailsClassementMap.get("pseudo");
                                                // These values are read as boxed Integers, so a
                                                // missing field passes null on to
                                                // ajouterDetailsClassementJoueur.
                                                Integer nbPc = (Integer) detailsClassementMap.get("PC");
                                                Integer nbPo = (Integer) detailsClassementMap.get("PO");
                                                Integer persoID = (Integer) detailsClassementMap.get("idPerso");
                                                Integer score = (Integer) detailsClassementMap.get("score");
                                                Integer classement = (Integer) detailsClassementMap.get("clsst");
                                                boolean membreEquipeVainqueur = (boolean) detailsClassementMap.get("dernierJoueurEq");

                                                detailsPartieEnLigne.ajouterDetailsClassementJoueur(id, pseudo, classement, score, nbPc, persoID, nbPo, membreEquipeVainqueur);

                                                rangActuel++;
                                            }
                                        }

                                        //Enregistrer la date de fin de la partie
                                        QueryBuilder<StickyPartie> rq2 = StickyPartie.getBox().query();
                                        // The server's end timestamp is copied onto the local
                                        // save, if one exists, and stored with put.
                                        rq2.equal(StickyPartie_.onlineId, idPartie, QueryBuilder.StringOrder.CASE_SENSITIVE);
                                        StickyPartie spPourDateFin = rq2.build().findUnique();
                                        if (spPourDateFin != null) {
                                            spPourDateFin.setDateFinDePartie(timestampFinDePartie);
                                            StickyPartie.getBox().put(spPourDateFin);
                                        }

                                    }

                                    // The row's details are passed so that a reset marks them as
                                    // reset and intact before the row is added to the list.
                                    boolean resetReussi = resetPartieSiNecessaire(idPartie, versionForceReset, detailsPartieEnLigne);

                                    if (resetReussi) {
                                        nbPartiesResetees++;
                                        // Only the name of the last reset game is kept. It is used
                                        // only when exactly one game was reset.
                                        nomPArtieResetee = nomPartie;
                                    }

                                    partiesATrier.add(detailsPartieEnLigne);
                                }

                                index += 1;
                            }

                            editor.apply();

                            Collections.sort(partiesATrier);

                            for (DetailsPartieEnLigne dpelAEnregistrer : partiesATrier) {
                                listeCouplesIdsParseStickyParties.add(new Pair<>(dpelAEnregistrer.idPartie, dpelAEnregistrer));
                            }

                            majAdapter();

                            // One reset names the game, and several resets show a count. For
                            // example, three resets give the "x parties" message with 3.
                            if (nbPartiesResetees == 1) {
                                Toast.makeText(ListePartiesEnLigne.this,
                                        String.format(getResources().getString(R.string.une_partie_resetee), nomPArtieResetee), Toast.LENGTH_LONG).show();
                            }
                            else if (nbPartiesResetees > 1) {
                                String message = String.format(getResources().getString(R.string.x_parties_resetees), nbPartiesResetees);
                                Toast.makeText(ListePartiesEnLigne.this, message, Toast.LENGTH_LONG).show();
                            }

                            //Affichage du classement pour la partie sélectionnée dans la notification
                            if (demarrerEnAffichantClassementPartie != null) {
                                afficherClassementDeLaPartie(demarrerEnAffichantClassementPartie);
                            }
                        }
                        else {
                            String message = getResources().getString(R.string.parse_erreur_indeterminee);
                            StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, message, Toast.LENGTH_LONG);
                        }
                    }
                    else if (codeErreur == ParseUtils.FantasyRacingErrorCode.JOUEUR_ERREUR_JOUEUR_NEXISTE_PAS.getErrorCode()) {
                        String message = getResources().getString(R.string.parse_erreur_joueur_n_existe_pas);
                        StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, message);
                    }
                    else if (codeErreur == ParseUtils.FantasyRacingErrorCode.ERREUR_INDETERMINEE.getErrorCode()) {
                        String message = getResources().getString(R.string.parse_erreur_indeterminee);
                        StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, message);
                    }
                    else if (codeErreur == ParseUtils.FantasyRacingErrorCode.COMMON_ERROR_APP_PAS_A_JOUR.getErrorCode()) {
                        String message = getResources().getString(R.string.parse_erreur_common_app_pas_a_jour);
                        StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, message);
                    }
                }
                else { //e != null
                    String messageErreur = String.format(getResources().getString(R.string.erreur), e.getMessage());
                    StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, messageErreur, Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Hands the current list to the adapter so that every row is redrawn from it.
     */
    private void majAdapter() {
        adapterPartieEnEnLigne.remplacerListePartiesEnLigne(listeCouplesIdsParseStickyParties);
    }

    private int idPersonnageDepuisChoixSpinner() {
        int idChoix = (int) spinnerChoixPerso.getSelectedItemId();
        if (idChoix == indexSpinnerElfe)
            return PersonnageInformations.RacePersonnage.Elfe.getId();
        if (idChoix == indexSpinnerGob)
            return PersonnageInformations.RacePersonnage.Gobelin.getId();
        if (idChoix == indexSpinnerHumain)
            return PersonnageInformations.RacePersonnage.Humain.getId();
        if (idChoix == indexSpinnerNain)
            return PersonnageInformations.RacePersonnage.Nain.getId();
        if (idChoix == indexSpinnerOrc)
            return PersonnageInformations.RacePersonnage.Orc.getId();
        if (idChoix == indexSpinnerHommeBete)
            return PersonnageInformations.RacePersonnage.HommeBete.getId();
        if (idChoix == indexSpinnerMagicienne)
            return PersonnageInformations.RacePersonnage.Magicien.getId();
        if (idChoix == indexSpinnerBebeHybride)
            return PersonnageInformations.RacePersonnage.BebeHybride.getId();
        if (idChoix == indexSpinnerVoleur)
            return PersonnageInformations.RacePersonnage.Voleur.getId();
        if (idChoix == indexSpinnerHommeLezard)
            return PersonnageInformations.RacePersonnage.HommeLezard.getId();
        if (idChoix == indexSpinnerElfeNoir)
            return PersonnageInformations.RacePersonnage.ElfeNoir.getId();

        //Cas par défaut - défaut nain
        return PersonnageInformations.RacePersonnage.Nain.getId();
    }

    private int idRegleSpeDepuisChoixSpinner() {
        int idChoix = (int) spinnerChoixRegleSpe.getSelectedItemId();

        switch (idChoix) {
            case 0:
                return ReglesSpeciales.AttaqueDeMorsure.getId();
            case 1:
                return ReglesSpeciales.AttaqueEmpoisonnee.getId();
            case 2:
                return ReglesSpeciales.Desamorcage.getId();
            case 3:
                return ReglesSpeciales.Initiative.getId();
            case 4:
                return ReglesSpeciales.Pestifere.getId();
            case 5:
                return ReglesSpeciales.PorteurDeBaguetteDeFeu.getId();
            case 6:
                return ReglesSpeciales.PorteurDeBaguetteDeTp.getId();
            case 7:
                return ReglesSpeciales.Rapide.getId();
            case 8:
                return ReglesSpeciales.Voleur.getId();
            default:
                break;
        }

        throw new RuntimeException("CreerPartie::idRegleSpeDepuisChoixSpinner() id inconnu : " + idChoix);
    }

    /**
     * Opens the create/join activity in join mode for one game. The allowed characters come from
     * the matching row. When no row matches, an all-zero array of six entries is sent, and when
     * several match, the last one wins because the loop does not stop early.
     */
    public void lancerProcedureAjoutUtilisateurAPartie(String idPartie, String nomPartie,
                                                       boolean isUnContreUn, InfosCreationPartie.TypePartie typePartie) {
        if (actionUtilisateurPermise()) {
            int[] optionsMutate = new int[6]; //de base vide
            for (Pair<String, DetailsPartieEnLigne> paires : listeCouplesIdsParseStickyParties) {
                if (paires.first.equals(idPartie)) {
                    optionsMutate = paires.second.getPersonnagesAutorises();
                }
            }
            InfosPartieARejoindre infosPartieARejoindre = new InfosPartieARejoindre(idPartie, nomPartie,
                    isUnContreUn, optionsMutate, typePartie);
            Intent coListRejoindre = new Intent(this, ActivityCreerRejoindrePartie.class);
            coListRejoindre.putExtra(ActivityCreerRejoindrePartie.EXTRA_REJOINDRE_PARTIE, infosPartieARejoindre);
            startActivity(coListRejoindre);
        }
    }

    private int getIdParcheminSelectionneDepuisSpinner(long spinnerChosenItemID) {
        int idParchemin = -1;
        if (spinnerChoixParchemin.getSelectedItemId() > 0) {
            String nomParcheminCompletChoisi = spinnerChoixParchemin.getSelectedItem().toString();
            for (InfosParchemins parchemin : InfosParchemins.values()) {
                if (nomParcheminCompletChoisi.startsWith(getResources().getString(parchemin.getResIdNom()))) {
                    idParchemin = parchemin.getId();
                    break;
                }
            }
        }

        return idParchemin;
    }

    private void setListenerSpinnerChoixRegleSpe() {
        spinnerChoixRegleSpe.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Spanned item1 = (Spanned) parent.getItemAtPosition(position);

                tvDetailsRegleSpeTitre.setText(item1);

                if (position == 0) {//Attaque de morsure
                    tvDetailsRegleSpe.setText(Html.fromHtml(getResources().getString(R.string.regle_spe_attaque_de_morsure_details), 0, htmlImgGetter, null));
                }
                else if (position == 1) {//Attaque empoisonnée
                    tvDetailsRegleSpe.setText(Html.fromHtml(getResources().getString(R.string.regle_spe_attaque_empoisonnee_details), 0, htmlImgGetter, null));
                }
                else if (position == 2) {//Désamorçage
                    tvDetailsRegleSpe.setText(Html.fromHtml(getResources().getString(R.string.regle_spe_desamorcage_details), 0, htmlImgGetter, null));
                }
                else if (position == 3) {//Initiative
                    tvDetailsRegleSpe.setText(Html.fromHtml(getResources().getString(R.string.regle_spe_initiative_details), 0, htmlImgGetter, null));
                }
                else if (position == 4) {//Pestifère
                    tvDetailsRegleSpe.setText(Html.fromHtml(getResources().getString(R.string.regle_spe_pestifere_details), 0, htmlImgGetter, null));
                }
                else if (position == 5) {//Porteur de baguette de feu
                    tvDetailsRegleSpe.setText(Html.fromHtml(getResources().getString(R.string.regle_spe_porteur_de_baguette_de_feu_details), 0, htmlImgGetter, null));
                }
                else if (position == 6) {//Porteur de baguette de TP
                    tvDetailsRegleSpe.setText(Html.fromHtml(getResources().getString(R.string.regle_spe_porteur_de_baguette_de_tp_details), 0, htmlImgGetter, null));
                }
                else if (position == 7) {//Rapide
                    tvDetailsRegleSpe.setText(Html.fromHtml(getResources().getString(R.string.regle_spe_rapide_details), 0, htmlImgGetter, null));
                }
                else if (position == 8) {//Voleur
                    tvDetailsRegleSpe.setText(Html.fromHtml(getResources().getString(R.string.regle_spe_voleur_details), 0, htmlImgGetter, null));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private Spanned detailsPersonnage(PersonnageInformations.RacePersonnage racePersonnage) {
        StringBuilder detailsPerso = new StringBuilder(getResources().getString(racePersonnage.getResIdDetailsPerso()));

        //Ajout des détails de toutes les règles spéciales
        for (ReglesSpeciales rspe : racePersonnage.getListeReglesSpeDerniereVersionMoteur()) {
            for (int idResTxt : rspe.getResDetails()) {
                detailsPerso.append(getResources().getString(idResTxt)).append("<br/>").append("<br/>");
            }
        }

        return Html.fromHtml(detailsPerso.toString(), 0, htmlImgGetter, null);
    }

    private void setListenerSpinnerChoixPerso() {
        spinnerChoixPerso.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item1 = parent.getItemAtPosition(position).toString();

                if (item1.equals(getResources().getString(R.string.personnage_nain))) {
                    tvDetailsChoixPerso.setText(detailsPersonnage(PersonnageInformations.RacePersonnage.Nain));

                    spinnerChoixRegleSpe.setVisibility(View.GONE);
                    tvChoixRegleSpe.setVisibility(View.GONE);
                    tvDetailsRegleSpeTitre.setVisibility(View.GONE);
                    tvDetailsRegleSpe.setVisibility(View.GONE);
                }
                else if (item1.equals(getResources().getString(R.string.personnage_elfe))) {
                    tvDetailsChoixPerso.setText(detailsPersonnage(PersonnageInformations.RacePersonnage.Elfe));

                    spinnerChoixRegleSpe.setVisibility(View.GONE);
                    tvChoixRegleSpe.setVisibility(View.GONE);
                    tvDetailsRegleSpeTitre.setVisibility(View.GONE);
                    tvDetailsRegleSpe.setVisibility(View.GONE);
                }
                else if (item1.equals(getResources().getString(R.string.personnage_gobelin))) {
                    tvDetailsChoixPerso.setText(detailsPersonnage(PersonnageInformations.RacePersonnage.Gobelin));

                    spinnerChoixRegleSpe.setVisibility(View.GONE);
                    tvChoixRegleSpe.setVisibility(View.GONE);
                    tvDetailsRegleSpeTitre.setVisibility(View.GONE);
                    tvDetailsRegleSpe.setVisibility(View.GONE);
                }
                else if (item1.equals(getResources().getString(R.string.personnage_humain))) {
                    tvDetailsChoixPerso.setText(detailsPersonnage(PersonnageInformations.RacePersonnage.Humain));

                    spinnerChoixRegleSpe.setVisibility(View.VISIBLE);
                    tvChoixRegleSpe.setVisibility(View.VISIBLE);
                    tvDetailsRegleSpeTitre.setVisibility(View.VISIBLE);
                    tvDetailsRegleSpe.setVisibility(View.VISIBLE);
                }
                else if (item1.equals(getResources().getString(R.string.personnage_orc))) {
                    tvDetailsChoixPerso.setText(detailsPersonnage(PersonnageInformations.RacePersonnage.Orc));

                    spinnerChoixRegleSpe.setVisibility(View.GONE);
                    tvChoixRegleSpe.setVisibility(View.GONE);
                    tvDetailsRegleSpeTitre.setVisibility(View.GONE);
                    tvDetailsRegleSpe.setVisibility(View.GONE);
                }
                else if (item1.equals(getResources().getString(R.string.personnage_homme_bete))) {
                    tvDetailsChoixPerso.setText(detailsPersonnage(PersonnageInformations.RacePersonnage.HommeBete));

                    spinnerChoixRegleSpe.setVisibility(View.GONE);
                    tvChoixRegleSpe.setVisibility(View.GONE);
                    tvDetailsRegleSpeTitre.setVisibility(View.GONE);
                    tvDetailsRegleSpe.setVisibility(View.GONE);
                }
                else if (item1.equals(getResources().getString(R.string.personnage_magicien))) {
                    tvDetailsChoixPerso.setText(detailsPersonnage(PersonnageInformations.RacePersonnage.Magicien));

                    spinnerChoixRegleSpe.setVisibility(View.GONE);
                    tvChoixRegleSpe.setVisibility(View.GONE);
                    tvDetailsRegleSpeTitre.setVisibility(View.GONE);
                    tvDetailsRegleSpe.setVisibility(View.GONE);
                }
                else if (item1.equals(getResources().getString(R.string.personnage_bebe_hybride))) {
                    tvDetailsChoixPerso.setText(detailsPersonnage(PersonnageInformations.RacePersonnage.BebeHybride));

                    spinnerChoixRegleSpe.setVisibility(View.GONE);
                    tvChoixRegleSpe.setVisibility(View.GONE);
                    tvDetailsRegleSpeTitre.setVisibility(View.GONE);
                    tvDetailsRegleSpe.setVisibility(View.GONE);
                }
                else if (item1.equals(getResources().getString(R.string.personnage_voleur))) {
                    tvDetailsChoixPerso.setText(detailsPersonnage(PersonnageInformations.RacePersonnage.Voleur));

                    spinnerChoixRegleSpe.setVisibility(View.GONE);
                    tvChoixRegleSpe.setVisibility(View.GONE);
                    tvDetailsRegleSpeTitre.setVisibility(View.GONE);
                    tvDetailsRegleSpe.setVisibility(View.GONE);
                }
                else if (item1.equals(getResources().getString(R.string.personnage_homme_lezard))) {
                    tvDetailsChoixPerso.setText(detailsPersonnage(PersonnageInformations.RacePersonnage.HommeLezard));

                    spinnerChoixRegleSpe.setVisibility(View.GONE);
                    tvChoixRegleSpe.setVisibility(View.GONE);
                    tvDetailsRegleSpeTitre.setVisibility(View.GONE);
                    tvDetailsRegleSpe.setVisibility(View.GONE);
                }
                else if (item1.equals(getResources().getString(R.string.personnage_elfe_noir))) {
                    tvDetailsChoixPerso.setText(detailsPersonnage(PersonnageInformations.RacePersonnage.ElfeNoir));

                    spinnerChoixRegleSpe.setVisibility(View.GONE);
                    tvChoixRegleSpe.setVisibility(View.GONE);
                    tvDetailsRegleSpeTitre.setVisibility(View.GONE);
                    tvDetailsRegleSpe.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Asks for confirmation before sending a notification to another player. On confirm, the
     * player and game ids stored in fields are queued to ServicePublicationNotificationJoueur,
     * with the engine-notification flag off.
     */
    public void confirmerEnvoiNotifJoueur(String nomJoueur, String objectIdJ, String objIdPartie) {
        if (actionUtilisateurPermise()) {

            objectIdJoueurANotifier = objectIdJ;
            objectIdPartieJoueurANotifier = objIdPartie;

            final View.OnClickListener clFinAppJeu = new View.OnClickListener() {
                public void onClick(View v) {
                    if (StickyAppConnectivityManager.connectionAvailable(ListePartiesEnLigne.this)) {
                        Intent serviceIntent = new Intent(ListePartiesEnLigne.this, ServicePublicationNotificationJoueur.class);
                        serviceIntent.putExtra(ServicePublicationNotificationJoueur.INTENT_SERV_PUBLI_NOTIF_JOUEUR_PARAM_ID_JOUEUR, objectIdJoueurANotifier);
                        serviceIntent.putExtra(ServicePublicationNotificationJoueur.INTENT_SERV_PUBLI_NOTIF_JOUEUR_PARAM_ID_PARTIE, objectIdPartieJoueurANotifier);
                        serviceIntent.putExtra(ServicePublicationNotificationJoueur.INTENT_SERV_PUBLI_NOTIF_JOUEUR_PARAM_NOTIF_MOTEUR_DE_JEU, false);
                        // The work is queued to the service rather than run on the UI thread.
                        ServicePublicationNotificationJoueur.enqueueWork(ListePartiesEnLigne.this, serviceIntent);
                    }
                    else {
                        StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, getResources().getString(R.string.erreur_pas_de_connexion));
                    }

                    // The dialog closes whether or not the request was queued.
                    boiteDialogueGenerique.masquerBoiteDialogue();
                }
            };

            String titreBD = getResources().getString(R.string.act_liste_parties_en_ligne_bd_confirm_notif_joueur_titre);
            String corpsBD = getResources().getString(R.string.act_liste_parties_en_ligne_bd_confirm_notif_joueur_corps);
            String bouton = getResources().getString(R.string.act_liste_parties_en_ligne_bd_confirm_notif_joueur_bob);

            // The body text has one placeholder, which is filled with the player's name.
            corpsBD = String.format(corpsBD, nomJoueur);

            boiteDialogueGenerique.afficherBoiteDialogue(titreBD, corpsBD, bouton, clFinAppJeu);
        }
    }

    /**
     * Deletes the local data for an online game. When a save exists, its related data (with or
     * without the cloud interactions, per effacerCI), its board sprites and the save itself are
     * removed, and the row is flagged and redrawn. Without a save, the cloud interactions stored
     * for that id are deleted whatever effacerCI says.
     */
    private void effacerDonneesDeLaPartie(String objectIdPartie, DetailsPartieEnLigne detailsPartieEnLigne, boolean effacerCI) {

        //Supprimer la partie de la mémoire locale
        Query<StickyPartie> partieRQuery = StickyPartie.getBox().query().equal(StickyPartie_.onlineId, objectIdPartie, QueryBuilder.StringOrder.CASE_SENSITIVE).build();
        // findUnique returns null when there is no save for this id.
        StickyPartie sp = partieRQuery.findUnique();
        if (sp != null) {
            sp.supprimerDesBoxsToutesLesDonnesDeLaPartie(effacerCI);

            // The board sprites are keyed here by the save's unique id, not by the online id.
            DetailsSpritesPlateau.supprimerPartie(sp.getPartieIdUnique());

            // The query removes every save row matching the online id.
            partieRQuery.remove();

            // The row is flagged as reset and intact, and only its own position is redrawn.
            if (detailsPartieEnLigne != null) {

                detailsPartieEnLigne.setDonneesOntEteResetees(true);
                detailsPartieEnLigne.setSvgEstIntegre(true);
                int index = adapterPartieEnEnLigne.recupererIndexPartieParId(objectIdPartie, listeCouplesIdsParseStickyParties);
                adapterPartieEnEnLigne.notifyItemChanged(index);
            }
        }
        else {
            //Supprimer juste les cloudinteractions dans la base locale
            QueryBuilder<CloudInteraction> builderCI = CloudInteraction.getBox().query();
            // Deletes every cloud interaction stored under this online game id.
            builderCI.equal(CloudInteraction_.stickyPartieOnlineId, objectIdPartie, QueryBuilder.StringOrder.CASE_SENSITIVE);
            builderCI.build().remove();
        }
    }

    /**
     * Shows a confirmation dialog. Only the confirm button hides the interrupted game, then closes
     * the dialog.
     */
    public void masquerPartieEnLigneInterrompue(String objectIdPartie) {
        View.OnClickListener clConfirmerMasquage = new View.OnClickListener() {
            public void onClick(View v) {
                masquerPartieInterrompue(objectIdPartie);
                boiteDialogueGenerique.masquerBoiteDialogue();
            }
        };

        String titreBD = getResources().getString(R.string.act_liste_parties_en_ligne_bd_masquer_partie_titre);
        String corpsBD = getResources().getString(R.string.act_liste_parties_en_ligne_bd_masquer_partie_corps);
        String bouton = getResources().getString(R.string.act_liste_parties_en_ligne_bd_masquer_partie_bob);

        boiteDialogueGenerique.afficherBoiteDialogue(titreBD, corpsBD, bouton, clConfirmerMasquage);
    }

    /**
     * Stores a hide flag for the game, which the list loader reads to skip interrupted games, then
     * removes the row. The index is found by a linear search on the online id, and the same index
     * is removed from the list and the adapter.
     */
    private void masquerPartieInterrompue(String objectIdPartie) {
        String masquageKey = getResources().getString(R.string.preference_masquer_partie_key_prefix);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(masquageKey + objectIdPartie, true);
        editor.apply();

        int i = 0;
        while (i < listeCouplesIdsParseStickyParties.size()
                && !(listeCouplesIdsParseStickyParties.get(i).first.equals(objectIdPartie))) {
            i++;
        }

        // The shared list and the adapter's own copy both drop the same position before the
        // removal animation is requested.
        listeCouplesIdsParseStickyParties.remove(i);
        adapterPartieEnEnLigne.supprimerItem(i);
        adapterPartieEnEnLigne.notifyItemRemoved(i);
    }

    /**
     * Resets a game from its menu. The matching row is found so that it can be marked and redrawn,
     * the local data is erased, and the menu closes. effacerCI only chooses the toast and whether
     * the cloud interactions go too.
     */
    public void resetPartieEnLigne(String objectIdPartie, boolean effacerCI) {
        if (actionUtilisateurPermise()) {

            idPartieEnInteraction = objectIdPartie;

            DetailsPartieEnLigne detailsPartieEnLigne = null;
            for (Pair<String, DetailsPartieEnLigne> paires : listeCouplesIdsParseStickyParties) {
                if (idPartieEnInteraction.equals(paires.first)) {
                    detailsPartieEnLigne = paires.second;
                    break;
                }
            }

            effacerDonneesDeLaPartie(idPartieEnInteraction, detailsPartieEnLigne, effacerCI);
            // The cached local save id is cleared because the save has just been deleted.
            idPartieEnInteractionEnBaseLocale = 0;
            if (effacerCI) {
                Toast.makeText(ListePartiesEnLigne.this,
                        getResources().getString(R.string.act_liste_parties_en_ligne_partie_supprimee_localement), Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(ListePartiesEnLigne.this,
                        getResources().getString(R.string.act_liste_parties_en_ligne_partie_supprimee_localement_sauf_ci), Toast.LENGTH_LONG).show();
            }
            closeMenuPartie();
        }
    }

    /**
     * Opens the players dialog for a game found in the list by its online id, with the usual
     * throttle.
     */
    public void afficherNomsDesJoueurs(String idPartie) {
        if (actionUtilisateurPermise()) {
            int index = adapterPartieEnEnLigne.recupererIndexPartieParId(idPartie, listeCouplesIdsParseStickyParties);
            DetailsPartieEnLigne detailsPartie = listeCouplesIdsParseStickyParties.get(index).second;
            boiteDialogueDetailsPartie.afficherBoiteDialogue(detailsPartie);
        }
    }

    /**
     * Sends the local save's debug JSON, engine version and app version to the server, then closes
     * the menu. Without a local save, only a toast says it cannot be sent.
     */
    public void envoyerDebugInfoSurServeur(String idPartieConc) {
        QueryBuilder<StickyPartie> rq = StickyPartie.getBox().query();
        rq.equal(StickyPartie_.onlineId, idPartieConc, QueryBuilder.StringOrder.CASE_SENSITIVE);
        StickyPartie partieLocale = rq.build().findUnique();

        if (partieLocale != null) {
            StickyApp.afficherMessageParToast(this, getString(R.string.debug_info_sending));
            // A main-looper Handler is passed so that the publisher can post back to the UI
            // thread.
            PublicationInfosDebug.publierInfos(new Handler(Looper.getMainLooper()), this,
                    idPartieConc, partieLocale.getJSONDebugInfo(), partieLocale.getMoteurVersion(), ((StickyApp) getApplication()).getVersionCode());
            closeMenuPartie();
        }
        else {
            StickyApp.afficherMessageParToast(this, getString(R.string.debug_info_sending_not_possible));
        }
    }

    /**
     * Opens the ranking dialog when the row has ranking data, otherwise shows a toast. It also
     * runs after a list load for a ranking queued by a notification.
     */
    public void afficherClassementDeLaPartie(String idPartie) {
        if (actionUtilisateurPermise()) {
            int index = adapterPartieEnEnLigne.recupererIndexPartieParId(idPartie, listeCouplesIdsParseStickyParties);
            DetailsPartieEnLigne detailsPartie = listeCouplesIdsParseStickyParties.get(index).second;
            if (detailsPartie.infosDeClassementDisponibles()) {
                boiteDialogueClassementPartie.afficherBoiteDialogue(detailsPartie);
            }
            else {
                StickyApp.afficherMessageParToastOnUIThread(this, getResources().getString(R.string.act_liste_parties_en_ligne_infos_classement_non_dispo));
            }
        }
    }

    /**
     * Loads an online game into the engine. When the engine thread is still alive, the request is
     * stored and replayed after AttenteFinDePartie. Otherwise the game is remembered in fields and
     * the local save decides the path: with a save, interactions are fetched directly; without
     * one, the start data is fetched first.
     */
    public void chargerPartieEnLigne(String idPartie, String nomPartie, int versionForceReset, boolean chargerEnReplay, boolean notifATenirCompte) {
        if (actionUtilisateurPermise()) {
            if (!MoteurDeJeuManager.getInstance().threadMoteurDeJeuEnVie()) {
                if (StickyAppConnectivityManager.connectionAvailable(this)) {

                    //Enlever un éventuel affichage de notification
                    GestionnaireNotifications.getInstance().masquerNotifJoueurPourPartie(idPartie);

                    // These fields must be set before the asynchronous steps because the callbacks
                    // read them instead of taking parameters.
                    idPartieEnInteraction = idPartie;
                    nomPartieEnInteraction = nomPartie;
                    versionForceResetPartieEnInteraction = versionForceReset;
                    chargementEnReplay = chargerEnReplay;

                    //Vérifier si une partie existe déjà en base locale
                    Query<StickyPartie> rq = StickyPartie.getBox().query().equal(StickyPartie_.onlineId, idPartieEnInteraction, QueryBuilder.StringOrder.CASE_SENSITIVE).build();
                    idPartieEnInteractionEnBaseLocale = 0;
                    // findIds returns the ids of every matching save, and the first is used. An
                    // empty result keeps 0, meaning there is no save.
                    long[] aStickyPartie = rq.findIds();
                    if (aStickyPartie.length > 0) {
                        idPartieEnInteractionEnBaseLocale = aStickyPartie[0];
                    }

                    // notifATenirCompte is forwarded only on the path with an existing save. Only
                    // a save can need a forced reset.
                    if (idPartieEnInteractionEnBaseLocale != 0) {
                        chargerCloudInteractionsPourPartieEnBackground(notifATenirCompte);
                    }
                    else {
                        recupererInfosDebutPartieEnBackground();
                    }
                }
                else {
                    StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, getResources().getString(R.string.erreur_pas_de_connexion));
                }
            }
            else {
                // The request is saved so that LancementPartieEnAttente can call this same method
                // again once the engine thread has ended.
                infosPartieEnAttenteDemarrage = new InfosPartieEnAttenteDemarrage();
                infosPartieEnAttenteDemarrage.idPartie = idPartie;
                infosPartieEnAttenteDemarrage.nomPartie = nomPartie;
                infosPartieEnAttenteDemarrage.versionforceReset = versionForceReset;
                infosPartieEnAttenteDemarrage.chgtEnReply = chargerEnReplay;
                infosPartieEnAttenteDemarrage.origineChgtEstUneNotif = notifATenirCompte;
                infosPartieEnAttenteDemarrage.lancementPartieEstUnChargement = true;
                // The original call has just set lastClickTime, and AttenteFinDePartie waits at
                // least 1000 ms. The replayed call therefore passes actionUtilisateurPermise.
                tacheAttenteFinPartie.executeAsync(new AttenteFinDePartie(), new ListePartiesEnLigne.LancementPartieEnAttente());

                // The waiting popup sets menuPopupOuvert, so back stays blocked while the request
                // is pending.
                openPopupChgt(String.format(getResources().getString(R.string.act_liste_parties_en_ligne_attente_lancement_partie), nomPartie));
            }
        }
    }

    /**
     * Starts a game that has not started yet, after a confirmation dialog. While the engine thread
     * is alive, the request is stored as a start, not a load, and replayed after the wait, like
     * chargerPartieEnLigne.
     */
    public void lancerProcedureDemarrerPartie(String idPartie, String nomPartie, int versionForceReset, boolean un1V1) {
        if (actionUtilisateurPermise()) {
            if (!MoteurDeJeuManager.getInstance().threadMoteurDeJeuEnVie()) {
                idPartieEnInteraction = idPartie;
                nomPartieEnInteraction = nomPartie;
                partieEnInteractionEn1V1 = un1V1;
                versionForceResetPartieEnInteraction = versionForceReset;

                // Connectivity is checked at confirm time rather than when the dialog opens.
                final View.OnClickListener clFinAppJeu = new View.OnClickListener() {
                    public void onClick(View v) {
                        if (StickyAppConnectivityManager.connectionAvailable(ListePartiesEnLigne.this)) {
                            demarrerPartieEnBackground();
                        }
                        else {
                            StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, getResources().getString(R.string.erreur_pas_de_connexion));
                        }

                        boiteDialogueGenerique.masquerBoiteDialogue();
                    }
                };

                String titreBD = getResources().getString(R.string.act_liste_parties_en_ligne_bd_confirm_demarrer_titre);
                String corpsBD = getResources().getString(R.string.act_liste_parties_en_ligne_bd_confirm_demarrer_coprs);
                String bouton = getResources().getString(R.string.act_liste_parties_en_ligne_bd_confirm_demarrer_bob);
                String txtOui = getResources().getString(R.string.oui),
                        txtNon = getResources().getString(R.string.non);

                boiteDialogueGenerique.afficherBoiteDialogue(titreBD, corpsBD, bouton, clFinAppJeu);
            }
            else {
                infosPartieEnAttenteDemarrage = new InfosPartieEnAttenteDemarrage();
                infosPartieEnAttenteDemarrage.idPartie = idPartie;
                infosPartieEnAttenteDemarrage.nomPartie = nomPartie;
                infosPartieEnAttenteDemarrage.versionforceReset = versionForceReset;
                infosPartieEnAttenteDemarrage.lancementPartieEstUnChargement = false;
                infosPartieEnAttenteDemarrage.partieEnUnContreUn = un1V1;
                tacheAttenteFinPartie.executeAsync(new AttenteFinDePartie(), new ListePartiesEnLigne.LancementPartieEnAttente());

                openPopupChgt(String.format(getResources().getString(R.string.act_liste_parties_en_ligne_attente_lancement_partie), nomPartie));
            }
        }
    }

    /**
     * run() is called directly, so the board is built on the calling thread inside the start
     * callback and no new thread is created.
     */
    private void genererPlateauEtPublierEnBackground() {
        //On construit le background et on le publie, PUIS seulement après on charge l'activité de jeu
        Runnable genererPlateauEtPublier = new ConstructionDetailsPlateau();
        genererPlateauEtPublier.run();
    }

    /**
     * Asks the server to start the game and receives the initial data. The steps are: progress
     * 33%, board generation and publishing, live-query subscription with DebutDePartie, then the
     * engine launch in surAbonnementLQRActive. Every failure hides the progress dialog and clears
     * keep-screen-on.
     */
    private void demarrerPartieEnBackground() {
        progressBarChgtPartie.afficherProgressBar(BoiteDialogueChargementPartie.TexteChargement.DemarrageDeLaPartie);
        // The screen stays on during the start. Each error path below clears the flag again, and
        // so does onStop.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        HashMap<String, Object> parametres = new HashMap<>();
        parametres.put("idJoueur", ParseUser.getCurrentUser().getObjectId());
        parametres.put("idPartie", idPartieEnInteraction);
        parametres.put("moteurVersion", VersionsMoteurDeJeu.getDerniereVersion().getId());
        parametres.put("versionCode", ((StickyApp) getApplication()).getVersionCode());

        String cloudFunction = partieEnInteractionEn1V1 ?
                "demarrerPartieUnContreUn" :
                "demarrerPartie";

        ParseCloud.callFunctionInBackground(cloudFunction, parametres, new FunctionCallback<HashMap>() {
            public void done(HashMap objet, ParseException e) {
                boolean erreurSurvenue = false;

                if (e == null) {
                    Integer codeErreur = (Integer) objet.get("error");

                    if (codeErreur == ParseUtils.FantasyRacingErrorCode.NO_ERROR.getErrorCode()) {

                        HashMap<String, Object> resultatCC = (HashMap<String, Object>) objet.get("result");

                        if (resultatCC != null) {
                            // idPartie is not set for a new game. The DebutDePartie branch of
                            // surAbonnementLQRActive reads idPartieEnInteraction instead.
                            informationsInitialePartie = new InformationsInitialePartie();
                            informationsInitialePartie.nomPartie = nomPartieEnInteraction;
                            informationsInitialePartie.versionForceReset = versionForceResetPartieEnInteraction;
                            informationsInitialePartie.listeOrdreDeJeu = (String) resultatCC.get("listeOrdreJeu");
                            String infosDebutDePartieString = (String) resultatCC.get("infosDebutDePartie");
                            try {
                                // The start response holds plain JSON text, parsed as it is,
                                // unlike the escaped form handled in
                                // recupererInfosDebutPartieEnBackground.
                                informationsInitialePartie.infosDebutDePartie = new JSONObject(infosDebutDePartieString);
                            }
                            catch (JSONException jsonException) {
                                String message = getResources().getString(R.string.parse_erreur_deco_donnees);
                                StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, message, Toast.LENGTH_LONG);
                                erreurSurvenue = true;
                            }

                            if (!erreurSurvenue) {
                                informationsInitialePartie.nbLignes = (int) resultatCC.get("nbLignesPlateau");
                                informationsInitialePartie.nbToursDeJeu = (int) resultatCC.get("nbToursDeJeu");
                                informationsInitialePartie.toursRepopCadeaux = (String) resultatCC.get("toursRepopObjets");
                                informationsInitialePartie.idsObjetsDeDepart = (String) resultatCC.get("idsObjetsDeDepart");
                                informationsInitialePartie.detailsCases = (String) resultatCC.get("detailsCases");
                                informationsInitialePartie.nbJoueursCourant = (int) resultatCC.get("nbJoueursCourant");
                                // A new game always uses the latest engine version and starts with
                                // the first player in the order as the active player.
                                informationsInitialePartie.versionMoteur = VersionsMoteurDeJeu.getDerniereVersion().getId();
                                informationsInitialePartie.indexJoueurActif = 0;

                                progressBarChgtPartie.majAvancement(33);
                                progressBarChgtPartie.majTexteChargement(BoiteDialogueChargementPartie.TexteChargement.CreationDuPlateau);
                                //on peut maintenant générer le plateau et le publier
                                genererPlateauEtPublierEnBackground();
                            }
                        }
                        else {
                            String message = getResources().getString(R.string.parse_erreur_indeterminee);
                            StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, message, Toast.LENGTH_LONG);
                            erreurSurvenue = true;
                        }
                    }
                    else if (codeErreur == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_NB_JOUEURS_NON_COMPATIBLE.getErrorCode()) {
                        String message = getResources().getString(R.string.parse_erreur_nb_joueurs_incompatible_equipe);
                        StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, message);
                        erreurSurvenue = true;
                    }
                    else if (codeErreur == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_NB_JOUEURS_INSUFFISANT.getErrorCode()) {
                        String message = getResources().getString(R.string.parse_erreur_nb_joueurs_insuffisant);
                        StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, message);
                        erreurSurvenue = true;
                    }
                    else if (codeErreur == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_PARTIE_NEXISTE_PAS.getErrorCode()) {
                        String message = getResources().getString(R.string.parse_erreur_partie_inexistante);
                        StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, message);
                        erreurSurvenue = true;
                    }
                    else if (codeErreur == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_PARTIE_DEJA_DEMARRE.getErrorCode()) {
                        String message = getResources().getString(R.string.parse_erreur_partie_deja_demarree);
                        StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, message);
                        erreurSurvenue = true;
                    }
                    else if (codeErreur == ParseUtils.FantasyRacingErrorCode.PLATEAU_PERSO_N_EXISTE_PAS.getErrorCode()) {
                        String message = getResources().getString(R.string.parse_erreur_plateau_perso_nexiste_pas);
                        StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, message);
                        erreurSurvenue = true;
                    }
                    else if (codeErreur == ParseUtils.FantasyRacingErrorCode.COMMON_ERROR_APP_PAS_A_JOUR.getErrorCode()) {
                        String message = getResources().getString(R.string.parse_erreur_common_app_pas_a_jour);
                        StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, message);
                        erreurSurvenue = true;
                    }
                    else {
                        erreurSurvenue = true;
                    }
                }
                else { //e != null
                    String messageErreur = String.format(getResources().getString(R.string.erreur), e.getMessage());
                    StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, messageErreur, Toast.LENGTH_LONG);
                    erreurSurvenue = true;
                }

                if (erreurSurvenue) {
                    progressBarChgtPartie.masquerProgressBar();
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    /**
     * Fetches the start data of an already started game that has no local save, then stores its
     * board and continues with the interaction download. The server may already hold board sprite
     * ids; otherwise a board is generated locally.
     */
    private void recupererInfosDebutPartieEnBackground() {
        progressBarChgtPartie.afficherProgressBar(BoiteDialogueChargementPartie.TexteChargement.InitialisationDesDonnes);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        HashMap<String, Object> parametres = new HashMap<>();
        parametres.put("idJoueur", ParseUser.getCurrentUser().getObjectId());
        parametres.put("idPartie", idPartieEnInteraction);
        parametres.put("versionCode", ((StickyApp) getApplication()).getVersionCode());

        ParseCloud.callFunctionInBackground("recupererInfosDebutPartie", parametres, new FunctionCallback<HashMap>() {
            public void done(HashMap objet, ParseException e) {
                boolean erreurSurvenue = false;

                if (e == null) {
                    Integer codeErreur = (Integer) objet.get("error");

                    if (codeErreur == ParseUtils.FantasyRacingErrorCode.NO_ERROR.getErrorCode()) {

                        HashMap<String, Object> resultatCC = (HashMap<String, Object>) objet.get("result");

                        if (resultatCC != null) {
                            // This stage shows 5%. The live-query activation later sets 10%, and
                            // surAvancementTache covers 10 to 90%.
                            progressBarChgtPartie.majAvancement(5);
                            informationsInitialePartie = new InformationsInitialePartie();
                            informationsInitialePartie.nomPartie = nomPartieEnInteraction;
                            informationsInitialePartie.versionForceReset = versionForceResetPartieEnInteraction;
                            // idPartie is stored here because surAppelTermine sends it when there
                            // is no local save.
                            informationsInitialePartie.idPartie = idPartieEnInteraction;
                            informationsInitialePartie.listeOrdreDeJeu = (String) resultatCC.get("listeOrdreJeu");
                            try {
                                String cleanFormat = ((String) resultatCC.get("infosDebutDePartie"));
                                // The field arrives as a quoted string with escaped quotes.
                                // Escaped quotes are unescaped and the outer quotes are removed.
                                // For example, "{\"a\":1}" becomes {"a":1}.
                                String cleanFormat2 = cleanFormat.replace("\\\"", "\"").substring(1);
                                String cleanFormat3 = cleanFormat2.substring(0, cleanFormat2.length() - 1);
                                informationsInitialePartie.infosDebutDePartie = new JSONObject(cleanFormat3);
                            }
                            catch (JSONException jsonException) {
                                String message = getResources().getString(R.string.parse_erreur_deco_donnees);
                                StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, message, Toast.LENGTH_LONG);
                                erreurSurvenue = true;
                            }

                            if (!erreurSurvenue) {
                                informationsInitialePartie.nbLignes = (int) resultatCC.get("nbLignesPlateau");
                                informationsInitialePartie.nbToursDeJeu = (int) resultatCC.get("nbToursDeJeu");
                                informationsInitialePartie.toursRepopCadeaux = (String) resultatCC.get("toursRepopObjets");
                                informationsInitialePartie.idsObjetsDeDepart = (String) resultatCC.get("idsObjetsDeDepart");
                                informationsInitialePartie.detailsCases = (String) resultatCC.get("detailsCases");
                                informationsInitialePartie.nbJoueursCourant = (int) resultatCC.get("nbJoueursCourant");
                                // Unlike a new game, the engine version and the active player
                                // index come from the server.
                                informationsInitialePartie.versionMoteur = (int) resultatCC.get("moteurVersion");
                                informationsInitialePartie.indexJoueurActif = (int) resultatCC.get("indexJoueurActif");

                                //On ne garde qu'un seul plateau pour un même id de partie
                                String idsSpritesPlateau = (String) resultatCC.get("idsSpritesPlateau");
                                String idsSpritesHerbe = (String) resultatCC.get("idsSpritesHerbe");
                                // Any board already stored for this id is deleted before the put
                                // below, so the new board is the only one kept.
                                DetailsSpritesPlateau.supprimerPartie(idPartieEnInteraction);
                                DetailsSpritesPlateau dspt;
                                // When the server has sprite ids, the board is rebuilt from them
                                // so that every player sees the same board. Otherwise a fresh
                                // board is generated locally and is not sent to the server.
                                if (idsSpritesPlateau != null) {
                                    dspt = new DetailsSpritesPlateau(idPartieEnInteraction,
                                            informationsInitialePartie.nbJoueursCourant, informationsInitialePartie.nbLignes, idsSpritesPlateau, idsSpritesHerbe);
                                }
                                else {
                                    dspt = new DetailsSpritesPlateau(idPartieEnInteraction,
                                            informationsInitialePartie.nbJoueursCourant, informationsInitialePartie.nbLignes, 15);
                                    dspt.genererPlateau();
                                }

                                DetailsSpritesPlateau.getBox().put(dspt);

                                // false skips the forced-reset check, because without a local save
                                // resetPartieSiNecessaire has nothing to erase.
                                chargerCloudInteractionsPourPartieEnBackground(false);
                            }
                        }
                        else {
                            String message = getResources().getString(R.string.parse_erreur_indeterminee);
                            StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, message, Toast.LENGTH_LONG);
                            erreurSurvenue = true;
                        }
                    }
                    else if (codeErreur == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_PARTIE_N_A_PAS_DEMARRE.getErrorCode()) {
                        String message = getResources().getString(R.string.parse_erreur_partie_n_a_pas_demarre);
                        StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, message);
                        erreurSurvenue = true;
                    }
                    else if (codeErreur == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_PARTIE_NEXISTE_PAS.getErrorCode()) {
                        String message = getResources().getString(R.string.parse_erreur_partie_inexistante);
                        StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, message);
                        erreurSurvenue = true;
                    }
                    else if (codeErreur == ParseUtils.FantasyRacingErrorCode.COMMON_ERROR_APP_PAS_A_JOUR.getErrorCode()) {
                        String message = getResources().getString(R.string.parse_erreur_common_app_pas_a_jour);
                        StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, message);
                        erreurSurvenue = true;
                    }
                    else {
                        erreurSurvenue = true;
                    }
                }
                else { //e != null
                    String messageErreur = String.format(getResources().getString(R.string.erreur), e.getMessage());
                    StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, messageErreur, Toast.LENGTH_LONG);
                    erreurSurvenue = true;
                }

                if (erreurSurvenue) {
                    progressBarChgtPartie.masquerProgressBar();
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    @Override
    public void surAbonnementLQDebute() {
        //Nothing to do
    }

    @Override
    public void surAbonnementLQRActive() {
        // Called when the game's live-query subscription becomes active. The origin set before
        // subscribing picks the route: a new game opens the engine with its initial data, and a
        // load downloads every interaction first.
        switch (origineDemandeAbonnementLQ) {
            case DebutDePartie:
                // The origin is reset first, so another activation or error callback for this
                // subscription is treated as having no request pending.
                origineDemandeAbonnementLQ = OrigineDemandeAbonnementLQ.PasDAbonnementEnCours;
                Intent codeJeu = new Intent(ListePartiesEnLigne.this, MoteurGraphique.class);
                codeJeu.putExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_ID_PARTIE, idPartieEnInteraction);
                codeJeu.putExtra(MoteurGraphique.EXTRA_NOM_PARTIE, informationsInitialePartie.nomPartie);
                codeJeu.putExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_LISTE_ORDRE_DE_JEU, informationsInitialePartie.listeOrdreDeJeu);
                // The JSON object travels as text because an intent extra cannot hold a
                // JSONObject.
                codeJeu.putExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_INFOS_DEBUT_DE_PARTIE, informationsInitialePartie.infosDebutDePartie.toString());
                codeJeu.putExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_NB_LIGNES, informationsInitialePartie.nbLignes);
                codeJeu.putExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_NB_TOURS_DE_JEU, informationsInitialePartie.nbToursDeJeu);
                codeJeu.putExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_TOURS_REPOP_OBJETS, informationsInitialePartie.toursRepopCadeaux);
                codeJeu.putExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_IDS_OBJETS_DE_DEPART, informationsInitialePartie.idsObjetsDeDepart);
                codeJeu.putExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_DETAILS_CASES, informationsInitialePartie.detailsCases);
                codeJeu.putExtra(MoteurGraphique.EXTRA_PARTIE_A_CHARGER_EST_EN_LIGNE, true);
                codeJeu.putExtra(MoteurGraphique.EXTRA_PARTIE_A_CHARGER_VERSION_MOTEUR, informationsInitialePartie.versionMoteur);
                codeJeu.putExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_INDEX_JOUEUR_ACTIF, informationsInitialePartie.indexJoueurActif);
                codeJeu.putExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_VERSION_FORCE_RESET, informationsInitialePartie.versionForceReset);

                // The progress bar is completed and hidden before the engine starts.
                // lancerActChargementPartie may still refuse the launch because of an earlier
                // subscription error.
                progressBarChgtPartie.majAvancement(100);
                progressBarChgtPartie.masquerProgressBar();
                lancerActChargementPartie(codeJeu);
                break;
            case ChargementPartie:
                origineDemandeAbonnementLQ = OrigineDemandeAbonnementLQ.PasDAbonnementEnCours;

                progressBarChgtPartie.majTexteChargement(BoiteDialogueChargementPartie.TexteChargement.RecuperationDesDonnees);
                progressBarChgtPartie.majAvancement(10);
                // The activity is both context and callback. Results come back through
                // surAppelTermine, surAvancementTache, surErreur and surParseException.
                RecuperateurCloudInteractions rCIAttenteLiveQuery =
                        new RecuperateurCloudInteractions(this, this, idPartieEnInteraction, ((StickyApp) getApplication()).getVersionCode());
                rCIAttenteLiveQuery.recupererToutesLesCIPourPartie();
                break;
            case PasDAbonnementEnCours:
                break;
        }
    }

    @Override
    public void surErreurAbonnementLQRActive(boolean erreurAbonnement) {
        // When a subscription was pending, it is abandoned: the origin is reset, the progress
        // dialog is hidden and an error is shown. When none was pending, the error is only
        // remembered for the next engine launch.
        if (origineDemandeAbonnementLQ != OrigineDemandeAbonnementLQ.PasDAbonnementEnCours) {
            origineDemandeAbonnementLQ = OrigineDemandeAbonnementLQ.PasDAbonnementEnCours;
            progressBarChgtPartie.masquerProgressBar();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // The toast is posted to the UI thread because this callback may arrive on another
            // thread.
            runOnUiThread(() -> StickyApp.afficherMessageParToastOnUIThread(this,
                    getResources().getString(R.string.parse_erreur_indeterminee), Toast.LENGTH_LONG));
        }
        else {
            //On ne fait rien, mais on mémorise l'erreur d'abonnement en vue du lancement de activity chargement
            erreurAbtLiveQuery = true;
        }
    }

    @Override
    public void onSocketError(boolean erreurAbonnement) {
        // This handles a socket error the same way as a subscription error, but hides the progress
        // dialog and clears the flag inside the UI-thread runnable.
        if (origineDemandeAbonnementLQ != OrigineDemandeAbonnementLQ.PasDAbonnementEnCours) {
            origineDemandeAbonnementLQ = OrigineDemandeAbonnementLQ.PasDAbonnementEnCours;
            runOnUiThread(() -> {
                progressBarChgtPartie.masquerProgressBar();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this,
                        getResources().getString(R.string.parse_erreur_indeterminee), Toast.LENGTH_LONG);
            });
        }
        else {
            //On ne fait rien, mais on mémorise l'erreur d'abonnement en vue du lancement de activity chargement
            erreurAbtLiveQuery = true;
        }
    }

    @Override
    public void surAnnulationUtilisateur() {
        //Rien à faire
    }

    /**
     * The log tag is exposed to other classes of this package.
     */
    static String getLogTag() {
        return LOG_TAG;
    }

    /**
     * Last step of a game load from ChargementPartieCallback: launches the engine activity.
     */
    static void finaliserChargement(ListePartiesEnLigne listePartiesEnLigne, Intent intentAExecuter) {
        listePartiesEnLigne.lancerActChargementPartie(intentAExecuter);
    }

    /**
     * The single place where the engine activity is started. A remembered subscription error
     * blocks one launch, is reported, and is then cleared, so the next attempt can succeed.
     */
    private void lancerActChargementPartie(Intent intentAExecuter) {
        if (!erreurAbtLiveQuery) {
            startActivity(intentAExecuter);
        }
        else {
            //Erreur d'abonnement mémorisée : on l'affiche et on la réinitialise
            StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this,
                    getResources().getString(R.string.parse_erreur_indeterminee), Toast.LENGTH_LONG);
            erreurAbtLiveQuery = false;
        }
    }

    /**
     * Shows the progress dialog and subscribes to the game's interactions. After a notification,
     * the server's forced-reset version is fetched first, and a save that needs resetting shows
     * the list instead of loading.
     */
    private void chargerCloudInteractionsPourPartieEnBackground(boolean notifATenirCompte) {
        progressBarChgtPartie.afficherProgressBar(BoiteDialogueChargementPartie.TexteChargement.ConnexionAuServeur);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Only loads triggered by a notification ask the server for its current reset version.
        // Other loads subscribe at once.
        if (notifATenirCompte) { //Vérifier d'abord si la partie doit être resetée
            HashMap<String, Object> parametres = new HashMap<>();
            parametres.put("idPartie", idPartieEnInteraction);
            parametres.put("versionCode", ((StickyApp) getApplication()).getVersionCode());

            ParseCloud.callFunctionInBackground("recupererVersionForceResetPourPartie", parametres, new FunctionCallback<HashMap>() {
                public void done(HashMap objet, ParseException e) {
                    boolean erreurSurvenue = false;

                    if (e == null) {
                        Integer codeErreur = (Integer) objet.get("error");

                        if (codeErreur == ParseUtils.FantasyRacingErrorCode.NO_ERROR.getErrorCode()) {
                            HashMap<String, Object> resultatCC = (HashMap<String, Object>) objet.get("result");

                            if (resultatCC != null) {
                                int versionForceReset = (int) resultatCC.get("versionForceReset");

                                // details is null because only the local save is checked here. A
                                // reset stops the load and rebuilds the list.
                                boolean reset = resetPartieSiNecessaire(idPartieEnInteraction, versionForceReset, null);
                                if (!reset) {
                                    lancerAbonnementLiveQuery();
                                }
                                else {
                                    progressBarChgtPartie.masquerProgressBar();
                                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                                    Toast.makeText(ListePartiesEnLigne.this,
                                            String.format(getResources().getString(R.string.une_partie_resetee), nomPartieEnInteraction), Toast.LENGTH_LONG).show();
                                    demarrerNormalement();
                                }
                            }
                            else {
                                String message = getResources().getString(R.string.parse_erreur_indeterminee);
                                StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, message, Toast.LENGTH_LONG);
                                erreurSurvenue = true;
                            }
                        }
                        else if (codeErreur == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_PARTIE_NEXISTE_PAS.getErrorCode()) {
                            String message = getResources().getString(R.string.parse_erreur_partie_inexistante);
                            StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, message);
                            erreurSurvenue = true;
                        }
                        else if (codeErreur == ParseUtils.FantasyRacingErrorCode.COMMON_ERROR_APP_PAS_A_JOUR.getErrorCode()) {
                            String message = getResources().getString(R.string.parse_erreur_common_app_pas_a_jour);
                            StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, message);
                            erreurSurvenue = true;
                        }
                        else {
                            erreurSurvenue = true;
                        }
                    }
                    else { //e != null
                        String messageErreur = String.format(getResources().getString(R.string.erreur), e.getMessage());
                        StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, messageErreur, Toast.LENGTH_LONG);
                        erreurSurvenue = true;
                    }

                    if (erreurSurvenue) {
                        progressBarChgtPartie.masquerProgressBar();
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            });
        }
        else {
            lancerAbonnementLiveQuery();
        }
    }

    /**
     * The origin must be set before subscribing, because surAbonnementLQRActive reads it when
     * activation arrives.
     */
    private void lancerAbonnementLiveQuery() {
        origineDemandeAbonnementLQ = OrigineDemandeAbonnementLQ.ChargementPartie;
        LiveQueryReceiver.getInstance().lancementPartieEnCours();
        LiveQueryReceiver.getInstance().abonnementCloudInteractionsPourPartie(idPartieEnInteraction, this);
    }

    /**
     * Adds the end-of-game data (whether the end was published, the ranking points and the gold
     * won) to the engine intent, then launches the engine. Each failure hides the progress dialog
     * and clears keep-screen-on.
     */
    private void recupererFinDePartiePubliee(Intent intentAExecuter) {
        HashMap<String, Object> parametres = new HashMap<>();
        parametres.put("idPartie", idPartieEnInteraction);
        parametres.put("versionCode", ((StickyApp) getApplication()).getVersionCode());

        ParseCloud.callFunctionInBackground("recupererFinDePartiePubliee", parametres, new FunctionCallback<HashMap>() {
            public void done(HashMap objet, ParseException e) {
                boolean erreurSurvenue = false;

                if (e == null) {
                    Integer codeErreur = (Integer) objet.get("error");

                    if (codeErreur == ParseUtils.FantasyRacingErrorCode.NO_ERROR.getErrorCode()) {

                        HashMap<String, Object> resultatCC = (HashMap<String, Object>) objet.get("result");

                        if (resultatCC != null) {
                            boolean finDePartiePubliee = (boolean) resultatCC.get("finDePartiePubliee");
                            String detailsPtsDeClassement = (String) resultatCC.get("detailsPtsDeClassement");
                            String detailsPOGagnees = (String) resultatCC.get("detailsPOGagnees");

                            intentAExecuter.putExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_FIN_DE_PARTIE_PUBLIEE, finDePartiePubliee);
                            intentAExecuter.putExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_DETAILS_PTS_DE_CLASSEMENT, detailsPtsDeClassement);
                            intentAExecuter.putExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_DETAILS_POS_GAGNEES, detailsPOGagnees);

                            // Progress reaches 100% only once this last server call has succeeded.
                            progressBarChgtPartie.majAvancement(100);
                            progressBarChgtPartie.masquerProgressBar();

                            Log.d(LOG_TAG, "DEBUG 2 lct act !! " + this);
                            lancerActChargementPartie(intentAExecuter);
                        }
                        else {
                            String message = getResources().getString(R.string.parse_erreur_indeterminee);
                            StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, message, Toast.LENGTH_LONG);
                            erreurSurvenue = true;
                        }
                    }
                    else if (codeErreur == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_PARTIE_N_A_PAS_DEMARRE.getErrorCode()) {
                        String message = getResources().getString(R.string.parse_erreur_partie_n_a_pas_demarre);
                        StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, message);
                        erreurSurvenue = true;
                    }
                    else if (codeErreur == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_PARTIE_NEXISTE_PAS.getErrorCode()) {
                        String message = getResources().getString(R.string.parse_erreur_partie_inexistante);
                        StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, message);
                        erreurSurvenue = true;
                    }
                    else if (codeErreur == ParseUtils.FantasyRacingErrorCode.COMMON_ERROR_APP_PAS_A_JOUR.getErrorCode()) {
                        String message = getResources().getString(R.string.parse_erreur_common_app_pas_a_jour);
                        StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, message);
                        erreurSurvenue = true;
                    }
                    else {
                        erreurSurvenue = true;
                    }
                }
                else { //e != null
                    String messageErreur = String.format(getResources().getString(R.string.erreur), e.getMessage());
                    StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, messageErreur, Toast.LENGTH_LONG);
                    erreurSurvenue = true;
                }

                if (erreurSurvenue) {
                    progressBarChgtPartie.masquerProgressBar();
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    /**
     * Called when every cloud interaction has been downloaded. It builds the engine intent, either
     * from the local save id or from the start data fetched earlier, then fetches the end-of-game
     * information before launching.
     */
    @Override
    public void surAppelTermine(ParseUtils.CloudFunction cloudFunctionAppelee) {
        if (cloudFunctionAppelee.equals(ParseUtils.CloudFunction.RecupererCloudInteractions)) {
            //Lancement de MoteurGraphique
            Intent codeJeu = new Intent(ListePartiesEnLigne.this, MoteurGraphique.class);
            codeJeu.putExtra(MoteurGraphique.EXTRA_PARTIE_A_CHARGER_EST_EN_LIGNE, true);
            codeJeu.putExtra(MoteurGraphique.EXTRA_PARTIE_A_CHARGER_EN_REPLAY, chargementEnReplay);
            // When a local save exists, its ObjectBox id is enough. Otherwise the engine needs
            // every field of informationsInitialePartie, set by
            // recupererInfosDebutPartieEnBackground.
            if (idPartieEnInteractionEnBaseLocale != 0) {
                codeJeu.putExtra(MoteurGraphique.EXTRA_ID_PARTIE_SVG, idPartieEnInteractionEnBaseLocale);
            }
            else {
                codeJeu.putExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_ID_PARTIE, informationsInitialePartie.idPartie);
                codeJeu.putExtra(MoteurGraphique.EXTRA_NOM_PARTIE, informationsInitialePartie.nomPartie);
                codeJeu.putExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_LISTE_ORDRE_DE_JEU, informationsInitialePartie.listeOrdreDeJeu);
                codeJeu.putExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_INFOS_DEBUT_DE_PARTIE, informationsInitialePartie.infosDebutDePartie.toString());
                codeJeu.putExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_NB_LIGNES, informationsInitialePartie.nbLignes);
                codeJeu.putExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_DETAILS_CASES, informationsInitialePartie.detailsCases);
                codeJeu.putExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_NB_TOURS_DE_JEU, informationsInitialePartie.nbToursDeJeu);
                codeJeu.putExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_TOURS_REPOP_OBJETS, informationsInitialePartie.toursRepopCadeaux);
                codeJeu.putExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_IDS_OBJETS_DE_DEPART, informationsInitialePartie.idsObjetsDeDepart);
                codeJeu.putExtra(MoteurGraphique.EXTRA_PARTIE_A_CHARGER_VERSION_MOTEUR, informationsInitialePartie.versionMoteur);
                codeJeu.putExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_INDEX_JOUEUR_ACTIF, informationsInitialePartie.indexJoueurActif);
                codeJeu.putExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_VERSION_FORCE_RESET, informationsInitialePartie.versionForceReset);
            }

            recupererFinDePartiePubliee(codeJeu);
        }
    }

    /**
     * Maps the download progress into the 10–90% band of the progress bar. For example, 0 gives
     * 10, 50 gives 40 + 10 = 50, 99 gives (int) 79.2 + 10 = 89, and 100 or more gives 90.
     */
    @Override
    public void surAvancementTache(int avancementActuelPourcentage) {
        StickyApp.log(LOG_TAG, "ChgtPartie - ", "Avancement : " + avancementActuelPourcentage + "%", false);
        if (avancementActuelPourcentage < 100) {
            progressBarChgtPartie.majAvancement((int) (avancementActuelPourcentage * 80 / ((float) 100)) + 10);
        }
        else {
            progressBarChgtPartie.majAvancement(90);
        }
    }

    @Override
    public void surErreur(ParseUtils.CloudFunction cloudFunctionAppelee, int codeErreur) {
        if (cloudFunctionAppelee.equals(ParseUtils.CloudFunction.RecupererCloudInteractions)) {
            if (codeErreur == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_PARTIE_INTERROMPUE.getErrorCode()) {
                StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, getResources().getString(R.string.parse_erreur_partie_interrompue));
            }
            else if (codeErreur == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_PARTIE_N_A_PAS_DEMARRE.getErrorCode()) {
                StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, getResources().getString(R.string.parse_erreur_partie_n_a_pas_demarre));
            }
            else if (codeErreur == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_PARTIE_NEXISTE_PAS.getErrorCode()) {
                StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, getResources().getString(R.string.parse_erreur_partie_inexistante));
            }
            else if (codeErreur == ParseUtils.FantasyRacingErrorCode.COMMON_ERROR_APP_PAS_A_JOUR.getErrorCode()) {
                StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, getResources().getString(R.string.parse_erreur_common_app_pas_a_jour));
            }
            else if (codeErreur == -1) {
                StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, getResources().getString(R.string.parse_erreur_indeterminee));
            }

            progressBarChgtPartie.masquerProgressBar();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void surParseException(ParseUtils.CloudFunction cloudFunctionAppelee, ParseException e) {
        if (cloudFunctionAppelee.equals(ParseUtils.CloudFunction.RecupererCloudInteractions)) {
            StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, String.format(getResources().getString(R.string.erreur), e.getMessage()), Toast.LENGTH_LONG);
            progressBarChgtPartie.masquerProgressBar();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private final View.OnClickListener clickListenerCloseMenuPartie = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            closeMenuPartie();
        }
    };

    private final View.OnClickListener clickListenerResetPartie = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (menuPopupObjIdPartie != null) {
                resetPartieEnLigne(menuPopupObjIdPartie, false);
            }
        }
    };

    /**
     * Returning true consumes the long press. It returns true only when a menu is open, after a
     * full reset including cloud interactions.
     */
    private final View.OnLongClickListener longClickListenerResetPartie = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (menuPopupObjIdPartie != null) {
                resetPartieEnLigne(menuPopupObjIdPartie, true);
            }
            else {
                return false;
            }
            return true;
        }
    };

    private final View.OnClickListener clickListenerEnvoiDebugInfoPartie = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (menuPopupObjIdPartie != null) {
                envoyerDebugInfoSurServeur(menuPopupObjIdPartie);
            }
        }
    };

    /**
     * Generates the board for a new game, stores it locally and publishes its sprite ids so that
     * other players rebuild the same board. Once the server accepts them, it subscribes to the
     * game's live query with the DebutDePartie origin, which leads to the engine launch.
     */
    private class ConstructionDetailsPlateau implements Runnable {

        @Override
        public void run() {
            // Any board already stored for this id is deleted before the new one is saved, so only
            // one remains.
            DetailsSpritesPlateau.supprimerPartie(idPartieEnInteraction);
            DetailsSpritesPlateau dspt = new DetailsSpritesPlateau(idPartieEnInteraction,
                    informationsInitialePartie.nbJoueursCourant, informationsInitialePartie.nbLignes, 15);
            dspt.genererPlateau();

            DetailsSpritesPlateau.getBox().put(dspt);

            HashMap<String, Object> parametres = new HashMap<>();
            // These sprite-id strings are the ones recupererInfosDebutPartieEnBackground later
            // reads back as idsSpritesPlateau and idsSpritesHerbe.
            parametres.put("idsSpritesPlateau", dspt.getStringTableauIdsSprites());
            parametres.put("idsSpritesHerbe", dspt.getStringTableauIdsSpritesHerbe());
            parametres.put("idPartie", idPartieEnInteraction);
            parametres.put("versionCode", ((StickyApp) getApplication()).getVersionCode());

            ParseCloud.callFunctionInBackground("setIdsSpritesPlateau", parametres, new FunctionCallback<HashMap>() {
                public void done(HashMap objet, ParseException e) {
                    boolean erreurSurvenue = false;

                    if (e == null) {
                        Integer codeErreur = (Integer) objet.get("error");

                        if (codeErreur == ParseUtils.FantasyRacingErrorCode.NO_ERROR.getErrorCode()) {

                            //chargement de l'abonement live query sur les CI de la partie
                            progressBarChgtPartie.majTexteChargement(BoiteDialogueChargementPartie.TexteChargement.ConnexionAuServeur);
                            // The origin is set before subscribing so that activation opens the
                            // engine instead of downloading interactions.
                            origineDemandeAbonnementLQ = OrigineDemandeAbonnementLQ.DebutDePartie;
                            LiveQueryReceiver.getInstance().lancementPartieEnCours();
                            LiveQueryReceiver.getInstance().abonnementCloudInteractionsPourPartie(idPartieEnInteraction, ListePartiesEnLigne.this);
                        }
                        else if (codeErreur == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_PARTIE_NEXISTE_PAS.getErrorCode()) {
                            String message = getResources().getString(R.string.parse_erreur_partie_inexistante);
                            StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, message);
                            erreurSurvenue = true;
                        }
                        else if (codeErreur == ParseUtils.FantasyRacingErrorCode.COMMON_ERROR_APP_PAS_A_JOUR.getErrorCode()) {
                            String message = getResources().getString(R.string.parse_erreur_common_app_pas_a_jour);
                            StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, message);
                            erreurSurvenue = true;
                        }
                        else {
                            erreurSurvenue = true;
                        }
                    }
                    else { //e != null
                        String messageErreur = String.format(getResources().getString(R.string.erreur), e.getMessage());
                        StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this, messageErreur, Toast.LENGTH_LONG);
                        erreurSurvenue = true;
                    }

                    if (erreurSurvenue) {
                        progressBarChgtPartie.masquerProgressBar();
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            });
        }
    }

    /**
     * Waits until the engine thread has ended or the wait is cancelled, polling every 500 ms. It
     * always takes at least 1000 ms in total. For example, when the engine stops during the first
     * poll, about 500 ms have passed and about 500 ms more are slept.
     */
    private class AttenteFinDePartie implements Callable<Boolean> {

        @Override
        public Boolean call() throws Exception {
            // The cancel flag is reset at the start of each wait, so an earlier cancellation does
            // not end a new wait early.
            partieEnAttenteDeDemarrageInterrompue = false;
            long debutAttente = Calendar.getInstance().getTimeInMillis();
            while (MoteurDeJeuManager.getInstance().threadMoteurDeJeuEnVie() && !partieEnAttenteDeDemarrageInterrompue) {
                Thread.sleep(500);
            }
            long dureeAttente = Calendar.getInstance().getTimeInMillis() - debutAttente;
            // This minimum keeps the replayed request past the 1000 ms throttle of
            // actionUtilisateurPermise, which refuses calls too close to the one that started the
            // wait.
            if (dureeAttente < 1000) {
                Thread.sleep(1000 - dureeAttente);
            }
            return true;
        }
    }

    /**
     * Receives the end of the wait and, on the UI thread, closes the waiting popup, then replays
     * the stored request as a start or a load. An error drops the request and tells the user the
     * launch was cancelled.
     */
    private class LancementPartieEnAttente implements TaskRunner.Callback<Boolean> {

        @Override
        public void onComplete(Boolean result) {
            // The callback may arrive on a background thread, and the popup and relaunch must run
            // on the UI thread.
            ListePartiesEnLigne.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closePopuChgt();
                    // The stored request is locked while it is read, so its fields are taken from
                    // one consistent object.
                    synchronized (infosPartieEnAttenteDemarrage) {
                        if (!partieEnAttenteDeDemarrageInterrompue) {
                            // lancementPartieEstUnChargement tells a stored load apart from a
                            // stored start, and the matching entry point is called again with the
                            // saved arguments.
                            if (!infosPartieEnAttenteDemarrage.lancementPartieEstUnChargement) {
                                lancerProcedureDemarrerPartie(infosPartieEnAttenteDemarrage.idPartie, infosPartieEnAttenteDemarrage.nomPartie,
                                        infosPartieEnAttenteDemarrage.versionforceReset, infosPartieEnAttenteDemarrage.partieEnUnContreUn);
                            }
                            else {
                                chargerPartieEnLigne(infosPartieEnAttenteDemarrage.idPartie, infosPartieEnAttenteDemarrage.nomPartie,
                                        infosPartieEnAttenteDemarrage.versionforceReset, infosPartieEnAttenteDemarrage.chgtEnReply,
                                        infosPartieEnAttenteDemarrage.origineChgtEstUneNotif);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onError(Exception e) {
            ListePartiesEnLigne.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closePopuChgt();
                    // The pending request is discarded, so nothing is relaunched.
                    infosPartieEnAttenteDemarrage = null;
                    StickyApp.afficherMessageParToastOnUIThread(ListePartiesEnLigne.this,
                            getResources().getString(R.string.act_liste_parties_en_ligne_attente_lancement_partie_annule), Toast.LENGTH_LONG);
                }
            });
        }
    }

    protected CustomButton.CustomButtonClickListener backCL = (parentView, option) -> finish();

    /**
     * Refresh reloads the list in the current mode, because demarrerNormalement reads the mode
     * extras, which stay in the intent.
     */
    protected CustomButton.CustomButtonClickListener refreshCL = (parentView, option) -> demarrerNormalement();

    /**
     * The start data of one game, received from the server and later copied into the engine
     * intent. For a new game, idPartie stays null and versionMoteur and indexJoueurActif are set
     * locally.
     */
    private static class InformationsInitialePartie {
        String idPartie;
        String nomPartie;
        /**
         * It is still filled by both start-data fetches and sent to the engine.
         */
        @Deprecated
        String listeOrdreDeJeu;
        JSONObject infosDebutDePartie;
        String detailsCases;
        String idsObjetsDeDepart;
        String toursRepopCadeaux;
        int nbToursDeJeu;
        int nbLignes;
        int versionMoteur;
        int nbJoueursCourant;
        int indexJoueurActif;
        int versionForceReset;
    }

    /**
     * A start or load request deferred while the engine thread was alive. The load-only fields
     * (chgtEnReply, origineChgtEstUneNotif) and the start-only field (partieEnUnContreUn) are each
     * filled only for their own kind of request.
     */
    private static class InfosPartieEnAttenteDemarrage {
        boolean lancementPartieEstUnChargement;
        String idPartie;
        String nomPartie;
        int versionforceReset;
        boolean partieEnUnContreUn;
        boolean chgtEnReply;
        boolean origineChgtEstUneNotif;
    }

    /**
     * Tells surAbonnementLQRActive which step follows live-query activation. PasDAbonnementEnCours
     * also tells the error callbacks that an error should only be remembered.
     */
    enum OrigineDemandeAbonnementLQ {
        PasDAbonnementEnCours,
        ChargementPartie, //rechargement des CI, lancement act chgt partie
        DebutDePartie //démarrage de la partie, lancement act de jeu
    }
}
