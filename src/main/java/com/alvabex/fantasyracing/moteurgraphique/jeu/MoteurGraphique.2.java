package com.alvabex.fantasyracing.moteurgraphique.jeu;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.CallbackCloudFunction;
import com.alvabex.fantasyracing.activities.utils.UserInputValidator;
import com.alvabex.fantasyracing.cloudcode.interfaces.LiveQueryReceiver;
import com.alvabex.fantasyracing.cloudcode.interfaces.LiveQueryReceiverListener;
import com.alvabex.fantasyracing.globalreceivers.ConnectivityChangeListener;
import com.alvabex.fantasyracing.globalreceivers.StickyAppConnectivityManager;
import com.alvabex.fantasyracing.interfacesMoteurs.broadcast.BroadcastMsgInfos;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu;
import com.alvabex.fantasyracing.moteurdejeu.MoteurDeJeu;
import com.alvabex.fantasyracing.moteurdejeu.MoteurDeJeuManager;
import com.alvabex.fantasyracing.moteurgraphique.camera.CameraScroll;
import com.alvabex.fantasyracing.moteurgraphique.camera.interfaces.DeplacementCameraListener;
import com.alvabex.fantasyracing.moteurgraphique.choixaction.AfficheurChoixAction;
import com.alvabex.fantasyracing.moteurgraphique.choixklaxon.AfficheurChoixKlaxon;
import com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle.ConsoleContextuelle;
import com.alvabex.fantasyracing.moteurgraphique.consoleinformative.ConsoleInformative;
import com.alvabex.fantasyracing.moteurgraphique.indicateurclassement.IndicateurClassement;
import com.alvabex.fantasyracing.moteurgraphique.indicateurs.IndicateurLiaisonServeur;
import com.alvabex.fantasyracing.moteurgraphique.indicateurs.IndicateurNePasTuerLApp;
import com.alvabex.fantasyracing.moteurgraphique.jeu.interfaces.TourDeJeuListener;
import com.alvabex.fantasyracing.moteurgraphique.jeu.selectiongraphique.SelectionGraphiqueListener;
import com.alvabex.fantasyracing.moteurgraphique.jeu.sprites.ScrollOnOffSprite;
import com.alvabex.fantasyracing.moteurgraphique.lanceurdes.LanceurDes;
import com.alvabex.fantasyracing.moteurgraphique.lanceurdes.interfaces.LanceurDesListener;
import com.alvabex.fantasyracing.moteurgraphique.menusuperieur.BandeauSuperieur;
import com.alvabex.fantasyracing.moteurgraphique.objets.plateau.interfaces.AnimationsGestionnaireSpritesObjetsListener;
import com.alvabex.fantasyracing.moteurgraphique.objets.selections.SelectionneurObjets;
import com.alvabex.fantasyracing.moteurgraphique.objets.selections.interfaces.SelectionObjetListener;
import com.alvabex.fantasyracing.moteurgraphique.perfs.PerformancesMoteur;
import com.alvabex.fantasyracing.moteurgraphique.perfs.PerformancesMoteur_;
import com.alvabex.fantasyracing.moteurgraphique.selections.SelectionCasesListener;
import com.alvabex.fantasyracing.moteurgraphique.selections.SelectionneurCases;
import com.alvabex.fantasyracing.moteurgraphique.selections.SelectionneurChemin;
import com.alvabex.fantasyracing.moteurgraphique.stickys.GestionnaireSpritesStickys;
import com.alvabex.fantasyracing.moteurgraphique.utils.DetecteurMouvements;
import com.jalnoza.justweengine.engine.EnginePerfs;
import com.jalnoza.justweengine.engine.GameTextPrinter;
import com.jalnoza.justweengine.engine.SimpleEngine;
import com.jalnoza.justweengine.info.UIdefaultData;
import com.parse.ParseUser;

import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MoteurGraphique extends SimpleEngine implements ConnectivityChangeListener, DeplacementCameraListener, TourDeJeuListener, SelectionCasesListener,
        LanceurDesListener, SelectionObjetListener, AnimationsGestionnaireSpritesObjetsListener, LiveQueryReceiverListener, CallbackCloudFunction {

    public static final String LOG_TAG = MoteurGraphique.class.getSimpleName();

    /**
     * initialisé en début de jeu pour récupérer le gestionnaire d'exception par défaut.
     */
    public static Thread.UncaughtExceptionHandler firebaseUncaughtExceptionHandler;
    /**
     * Ce Handler a pour but de recevoir messages. le consumer du message est différent suivant les messages.
     */
    private final Handler mHandler = new MoteurGraphiqueHandler(Looper.getMainLooper(), this);
    /**
     * {@code true} si le modèle de jeu est en cours de destruction et que le traitement graphique doit s'interrompre.
     */
    boolean enCoursDeDestruction = false;
    protected SelectionneurCases selectionneurCases;
    protected SelectionneurChemin selectionneurChemin;
    /**
     * Permet de gérer les stickys à l'écran.
     */
    protected GestionnaireSpritesStickys gestionnaireStickys;
    /**
     * Etat courant d'erreur de connexion au serveur.
     */
    ErreurConnexionServeur erreurDeConnexionAuServeur = ErreurConnexionServeur.PasDErreur;
    /**
     * This decides whether onStart and onStop attach to and detach from the LiveQueryReceiver.
     */
    boolean partieCouranteEstEnLigne;
    /**
     * Permet d'être averti des gestes de scroll
     */
    GestureDetector gestureDetector;
    /**
     * Objet renseignant des information sur le geste pour la levée d'appel
     */
    GestureListener gestureListener;
    ScaleGestureListener scaleGestureListener;
    /**
     * Permet d'être averti des gestes de zoom
     */
    ScaleGestureDetector scaleGestureDetector;
    /**
     * Verrou partagé entre la mise à jour et le dessin.
     */
    private final Object lockUpdateDraw = new Objet();
    //Console de jeu
    ConsoleContextuelle consoleContextuelle;
    ConsoleInformative consoleInformative;
    IndicateurLiaisonServeur indicateurLiaisonServeur;
    IndicateurNePasTuerLApp indicateurNePasTuerLApp;
    AfficheurChoixKlaxon afficheurChoixKlaxon;
    AfficheurChoixAction afficheurChoixAction;
    LanceurDes lanceurDes;
    /**
     * ensemble des objets en cours de sélection par une interface annexe au plateau.
     */
    SelectionneurObjets selectionneurObjets;
    IndicateurClassement indicateurClassement;
    GestionnairePhaseChargement gestionnairePhaseChargement;
    SequencementTourDeJeu sequencementTourDeJeu;
    TemporisationReplayUtilitaire temporisationReplayUtilitaire;
    GameTextPrinter printerTourDeJeu;
    CameraScroll cameraScroll;
    BandeauSuperieur bandeauSuperieur;
    private ScrollOnOffSprite scrollOnOffSprite;
    private SharedPreferences sharedPreferences;
    /**
     * When true, a click on a selected cell is not passed on to a player standing on it.
     */
    boolean clicSurCaseSelecBloqueClicJoueur = false;
    private MoteurDeJeu moteurDeJeu;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private DetecteurMouvements detecteurMouvements;
    private List<SelectionGraphiqueListener> listeSelectionGraphiqueListeners;
    private boolean modeTablette = false;
    /**
     * This is static because the static duration and step helpers read it. It is set in init and
     * is shared by every instance.
     */
    static float modulationVitesseAnims;

    @Override
    public void init() {
        setScreenOrientation(ScreenMode.PORTRAIT);
        UIdefaultData.init(this, e_fullscreen_mode);
        //Vérification si l'écran est suffisamment grand pour basculer en mode Tablette
        if (UIdefaultData.screenWidthInInches > 4.33)
            modeTablette = true;
        setBackgroundColor(Color.parseColor("#ff0000"));
        // Both listeners are built in onCreate before super.onCreate, so they already exist when
        // the detectors are created here.
        scaleGestureDetector = new ScaleGestureDetector(this, scaleGestureListener);
        gestureDetector = new GestureDetector(this, gestureListener, null);
        // The stored preference is an index into a choice list, not a frame rate, and
        // PerformancesMoteur turns it into FPS. It is read from sharedPreferences, so onCreate
        // must have assigned that field before the engine calls init.
        int fps = PerformancesMoteur.getFPSFromPrefSelectedIndex(Integer.parseInt(sharedPreferences.getString(getResources().getString(R.string.preference_perfs_fps_key), "0")));
        //Si aucune cadence n'est définie (0), on force 40 FPS.
        if (fps == 0)
            fps = 40;
        setFrameRate(fps);
        StickyApp.log(LOG_TAG, "MoteurGraphique - ", "Set FPS target : " + fps, false);
        setDisplayFramerate(sharedPreferences.getBoolean(getResources().getString(R.string.preference_perfs_afficher_fps_key), false));
        final int index = Integer.parseInt(sharedPreferences.getString(getResources().getString(R.string.preference_vitesse_anims_key), "1"));
        String[] tableALesTraduire = getResources().getStringArray(R.array.pref_vit_anim_modulation);
        // The preference index picks one entry of the pref_vit_anim_modulation array. This factor
        // later divides every animation duration, so a 0.5 entry doubles durations and a 2 entry
        // halves them.
        modulationVitesseAnims = Float.parseFloat(tableALesTraduire[index]);
        temporisationReplayUtilitaire = new TemporisationReplayUtilitaire(this);
        printerTourDeJeu = new GameTextPrinter();
        printerTourDeJeu.setTextColor(Color.BLACK);
        printerTourDeJeu.setTextSize((int) (UIdefaultData.scaledDensity * 16));
        printerTourDeJeu.setLineSpaceing(16 * UIdefaultData.scaledDensity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Dans un premier temps, lecture des shared preferences.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference is inverted, so its default of true leaves clicks on a selected cell free
        // to reach the player.
        clicSurCaseSelecBloqueClicJoueur = !sharedPreferences.getBoolean(getResources().getString(R.string.preference_fen_contextuelle_case_selec_avec_joueur_key), true);
        gestureListener = new GestureListener(this, clicSurCaseSelecBloqueClicJoueur);
        scaleGestureListener = new ScaleGestureListener(this);
        listeSelectionGraphiqueListeners = new ArrayList<>();
        if (sharedPreferences.getBoolean(getResources().getString(R.string.preference_bloquerVeille_key), true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        e_fullscreen_mode = sharedPreferences.getBoolean(getResources().getString(R.string.preference_fullscreen_key), true);
        boolean displayUnderNotch = sharedPreferences.getBoolean(getResources().getString(R.string.preference_startundernotch_key), false);
        UIdefaultData.setTopScreenPadding(displayUnderNotch);
        if (displayUnderNotch) {
            setEngineSurfaceViewId(R.layout.moteurgraphique, R.id.drawingSurfaceView);
        }
        // These receivers are registered here and unregistered in onDestroy, so the two calls must
        // stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiverIndicateurLiaisonServeur, new IntentFilter(BroadcastMsgInfos.INTENT_LIAISON_SERVEUR));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiverIndicateurNePasTuerLApp, new IntentFilter(BroadcastMsgInfos.INTENT_NE_PAS_TUER_LAPP));
        gestionnairePhaseChargement = new GestionnairePhaseChargement();
        sequencementTourDeJeu = new SequencementTourDeJeu();
        super.onCreate(savedInstanceState);
        // The padding view only exists in the layout chosen above, so it is sized only when
        // displayUnderNotch is true and only after super.onCreate has set the content.
        if (displayUnderNotch) {
            final SurfaceView paddingSurfaceView = (SurfaceView) findViewById(R.id.paddingSurfaceView);
            ViewGroup.LayoutParams layoutParams = paddingSurfaceView.getLayoutParams();
            layoutParams.height = UIdefaultData.topCutoutHeight;
            paddingSurfaceView.setLayoutParams(layoutParams);
        }
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        detecteurMouvements = new DetecteurMouvements();
        detecteurMouvements.setOnShakeListener(new DetecteurMouvements.OnShakeListener() {
            @Override
            public void onShake(int count) {
                // A single shake is ignored and only repeated shakes can start the roll.
                // lanceurDes is null before the board is built and again after onStop.
                if (count > 1) {
                    //secouer le téléphone avec une vigueur telle peut démarrer lancer les dés.
                    if (lanceurDes != null) {
                        //Le lanceur de dés peut ne pas exister encore.
                        if (lanceurDes.isIhmEstVisible()) {
                            lanceurDes.forcerDemarrageLancer();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiverIndicateurLiaisonServeur);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiverIndicateurNePasTuerLApp);
        StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "--- DESTROY ---");
    }

    @Override
    public void onStart() {
        super.onStart();
        StickyApp.afficherMessageParToastOnUIThread(this, getResources().getString(R.string.on_start));
        StickyAppConnectivityManager.addListener(this);
        // For an online game, the server error state is reset and this activity takes the live
        // query feed before the game is marked started.
        if (partieCouranteEstEnLigne) {
            erreurDeConnexionAuServeur = ErreurConnexionServeur.PasDErreur;
            //Réception des Live Queries.
            LiveQueryReceiver.getInstance().setListenerLiveQuery(this);
            LiveQueryReceiver.getInstance().partieDemarree();
        }
        //Firebase enregistre le parseUser.
        if (ParseUser.getCurrentUser() != null) {
            // Each key is prefixed with the current time in milliseconds, so a crash report shows
            // when the value was recorded. This is done only when a user is logged in.
            FirebaseCrashlytics.getInstance().setCustomKey("00_parseUserId", Calendar.getInstance().getTimeInMillis() + " - " + ParseUser.getCurrentUser().getObjectId());
            FirebaseCrashlytics.getInstance().setCustomKey("00_parseUserName", Calendar.getInstance().getTimeInMillis() + " - " + UserInputValidator.decodeEscapedUserInput(ParseUser.getCurrentUser().getUsername()));
            FirebaseCrashlytics.getInstance().setCustomKey("00_versionMoteur", VersionsMoteurDeJeu.getDerniereVersion().toString());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The lock is shared with update and draw, so a frame never sees the game half torn down.
        synchronized (lockUpdateDraw) {
            if (moteurDeJeu != null) {
                if (moteurDeJeu.partieEstTerminee()) {
                    StickyApp.afficherMessageParToastOnUIThread(this, getResources().getString(R.string.on_stop_partie_terminee));
                } else {
                    StickyApp.afficherMessageParToastOnUIThread(this, getResources().getString(R.string.on_stop_partie_en_cours));
                }
            }
            if (partieCouranteEstEnLigne) {
                LiveQueryReceiver.getInstance().resetListenerLiveQuery();
                LiveQueryReceiver.getInstance().partieStoppee();
            }
            //Arrêt du moteur de jeu
            MoteurDeJeuManager.getInstance().stopperMoteur();
            moteurDeJeu = null;
            super.e_paused = true;
            enCoursDeDestruction = true;
            // Each component gets finDePartie before it is nulled below. Every call is
            // null-checked because onStop can come before the board is built.
            if (indicateurLiaisonServeur != null)
                indicateurLiaisonServeur.masquerIndicateurImmediatement();
            if (indicateurNePasTuerLApp != null)
                indicateurNePasTuerLApp.masquerIndicateurImmediatement();
            if (consoleInformative != null)
                consoleInformative.finDePartie();
            if (indicateurLiaisonServeur != null)
                indicateurLiaisonServeur.finDePartie();
            if (indicateurNePasTuerLApp != null)
                indicateurNePasTuerLApp.finDePartie();
            if (afficheurChoixKlaxon != null)
                afficheurChoixKlaxon.finDePartie();
            if (afficheurChoixAction != null)
                afficheurChoixAction.finDePartie();
            if (lanceurDes != null)
                lanceurDes.finDePartie();
            if (selectionneurObjets != null)
                selectionneurObjets.finDePartie();
            if (selectionneurCases != null)
                selectionneurCases.finDePartie();
            if (selectionneurChemin != null)
                selectionneurChemin.finDePartie();
            if (gestionnaireStickys != null)
                gestionnaireStickys.finDePartie();
            if (consoleContextuelle != null)
                consoleContextuelle.finDePartie();
            if (indicateurClassement != null)
                indicateurClassement.finDePartie();
            if (bandeauSuperieur != null)
                bandeauSuperieur.finDePartie();

            consoleInformative = null;
            consoleContextuelle = null;
            indicateurLiaisonServeur = null;
            indicateurNePasTuerLApp = null;
            afficheurChoixKlaxon = null;
            afficheurChoixAction = null;
            lanceurDes = null;
            selectionneurObjets = null;
            selectionneurCases = null;
            selectionneurChemin = null;
            indicateurClassement = null;
            cameraScroll = null;
            gestionnaireStickys = null;
            scrollOnOffSprite = null;
            //Sauvegarde les données de performances
            QueryBuilder<PerformancesMoteur> requeteDerniereConnexion = PerformancesMoteur.getBox().query();
            // Newest first, so index 10 onward is everything beyond the ten latest records. For
            // example, 13 stored ids lead to 3 removals.
            requeteDerniereConnexion.orderDesc(PerformancesMoteur_.timestamp);
            long[] idResultats = requeteDerniereConnexion.build().findIds();
            if (idResultats.length > 10) {
                //Garde les 10 derniers résultats
                for (int index = 10; index < idResultats.length; index++) {
                    PerformancesMoteur.getBox().remove(idResultats[index]);
                }
            }
            // Pruning runs before the insert, so up to eleven records can remain. Sessions of 100
            // frames or fewer are not saved, since their average draw time would say little.
            EnginePerfs enginePerfs = getEnginePerfs();
            if (enginePerfs.getNbFrames() > 100) {
                PerformancesMoteur performancesMoteur = new PerformancesMoteur(Calendar.getInstance().getTimeInMillis(), enginePerfs.getNbFrames(), enginePerfs.getDrawTimeAverage());
                PerformancesMoteur.getBox().put(performancesMoteur);
            }
            // Stopping always ends the activity, so a game left in the background is not resumed
            // here.
            if (!isFinishing())
                finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The shake detector is unregistered on every pause.
        sensorManager.unregisterListener(detecteurMouvements);
    }

    /**
     * A listener that is already registered is not added twice.
     */
    public void enregistrerListenerSelectionGraphique(SelectionGraphiqueListener selectionGraphiqueListener) {
        if (!listeSelectionGraphiqueListeners.contains(selectionGraphiqueListener))
            listeSelectionGraphiqueListeners.add(selectionGraphiqueListener);
    }

    /**
     * This returns 0 during teardown, because moteurDeJeu has been set to null by onStop.
     */
    public int getVersionMoteurDeJeu() {
        if (!enCoursDeDestruction)
            return moteurDeJeu.getVersionMoteur();
        else
            return 0;
    }

    /**
     * Retourne le "step" à appliquer pour modifier une caractéristique en respectant la durée d'animation.
     *
     * @param valeurAParcourir   valeur à parcourir en un nombre d'étapes telles que le total prenne environ le temps indiqué.
     * @param dureeAnimationMSec durée approximative souhaitée en ms
     * @return incrément.
     */
    public float stepAnim(float valeurAParcourir, int dureeAnimationMSec) {
        //Step : valeur à parcourir / nombre d'images affichées pendant la durée de l'animation
        return (valeurAParcourir / (getCurrentFrameRate() * (dureeAnimationMSec / 1000f)));
    }

    /**
     * Retourne la durée d'animation en ms en appliquant le modificateur de vitesse sur la vitesse d'animation.
     *
     * @param dureeBaseMs durée normale en ms dans une vitesse d'animation normale
     * @return durée en ms avec application du modificateur de vitesse d'animation.
     */
    public static int calculerDureeAnimationBaseMs(long dureeBaseMs) {
        //plus le modificateur est < à 1, plus la durée est longue
        return (Math.round((dureeBaseMs) / modulationVitesseAnims));
    }


    /**
     * Retourne la valeur de step d'animation en appliquant le modificateur de vitesse sur la vitesse d'animation.
     *
     * @param valeurStepBase valeur du step de base
     * @return step corrigé du modificateur de vitesse d'animation.
     */
    public static float calculerDureeAnimationBaseStep(float valeurStepBase) {
        //plus le modificateur est < à 1, plus le step est petit et l'animation longue
        return valeurStepBase * modulationVitesseAnims;
    }

    SequencementTourDeJeu getSequencementTourDeJeu() {
        return sequencementTourDeJeu;
    }

    public Handler getHandler() {
        return mHandler;
    }


    @Override
    protected void onEngineStart() {
        // The current default handler is saved in a static field before the engine's handler is
        // replaced, so the previous handler stays reachable from MoteurGraphiqueExceptionHandler.
        firebaseUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        setUncaughtExceptionHandler(new MoteurGraphiqueExceptionHandler(this));
    }

    /**
     * Les différentes erreurs de connexion au serveur possible.
     */
    private enum ErreurConnexionServeur {
        ErreurAvecConnexionDispo,
        ErreurSansConnexionDispo,
        PasDErreur
    }
}
