package com.alvabex.fantasyracing.moteurgraphique.jeu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.renderscript.Float2;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;

import androidx.core.util.Pair;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.CallbackCloudFunction;
import com.alvabex.fantasyracing.cloudcode.interfaces.LiveQueryReceiverListener;
import com.alvabex.fantasyracing.globalreceivers.ConnectivityChangeListener;
import com.alvabex.fantasyracing.interfacesMoteurs.broadcast.BroadcastMsgInfos;
import com.alvabex.fantasyracing.interfacesMoteurs.des.InfosTourCourant;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles;
import com.alvabex.fantasyracing.moteurdejeu.MoteurDeJeu;
import com.alvabex.fantasyracing.moteurgraphique.camera.CameraScroll;
import com.alvabex.fantasyracing.moteurgraphique.camera.CinetiqueScroll;
import com.alvabex.fantasyracing.moteurgraphique.camera.interfaces.DeplacementCameraListener;
import com.alvabex.fantasyracing.moteurgraphique.chocs.GestionnaireSpritesAnimationChocs;
import com.alvabex.fantasyracing.moteurgraphique.chocs.GestionnaireSpritesIndicationsChoc;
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
import com.alvabex.fantasyracing.moteurgraphique.objets.plateau.GestionnaireSpritesObjets;
import com.alvabex.fantasyracing.moteurgraphique.objets.plateau.interfaces.AnimationsGestionnaireSpritesObjetsListener;
import com.alvabex.fantasyracing.moteurgraphique.objets.selections.SelectionneurObjets;
import com.alvabex.fantasyracing.moteurgraphique.objets.selections.interfaces.SelectionObjetListener;
import com.alvabex.fantasyracing.moteurgraphique.plateaudejeu.DessinateurPlateau;
import com.alvabex.fantasyracing.moteurgraphique.selections.SelectionCasesListener;
import com.alvabex.fantasyracing.moteurgraphique.selections.SelectionneurCases;
import com.alvabex.fantasyracing.moteurgraphique.selections.SelectionneurChemin;
import com.alvabex.fantasyracing.moteurgraphique.selections.infobulles.GestionnaireInfobulles;
import com.alvabex.fantasyracing.moteurgraphique.selections.infobulles.TypeInfobulle;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.stickys.GestionnaireSpritesStickys;
import com.alvabex.fantasyracing.moteurgraphique.utils.DetecteurMouvements;
import com.alvabex.fantasyracing.moteurgraphique.utils.EtatAffichageElementIHM;
import com.alvabex.fantasyracing.moteurgraphique.utils.InteractionCloudManager;
import com.alvabex.fantasyracing.moteurgraphique.utils.interaction.GestionnaireRecupProchaineCI;
import com.jalnoza.justweengine.engine.GameTextPrinter;
import com.jalnoza.justweengine.engine.SimpleEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MoteurGraphique    extends SimpleEngine
                                implements ConnectivityChangeListener, DeplacementCameraListener,
                                           TourDeJeuListener, SelectionCasesListener, LanceurDesListener,
                                           SelectionObjetListener, AnimationsGestionnaireSpritesObjetsListener,
                                           LiveQueryReceiverListener, CallbackCloudFunction {
    
    
    /**
     * Separates a server error that happened while a network connection was available from one
     * that happened without any connection, plus the no-error state.
     */
    private enum ErreurConnexionServeur {
        ErreurAvecConnexionDispo, ErreurSansConnexionDispo, PasDErreur
    }
    
    
    public static final String LOG_TAG =                        "MoteurGraphique";
    
    /**
     * A press lasting 700 ms or more counts as a long click.
     */
    private static final long DUREE_CLIC_LONG_MS =              700;
    
    /**
     * Screen-size threshold in inches above which tablet mode applies. Until that check runs,
     * modeTablette stays false, so phone layout is the default.
     */
    private static final double TAILLE_ECRAN_MIN_TABLETTE_POUCES = 4.33 ;
    public boolean isModeTablette() { return modeTablette ; }
    private boolean modeTablette = false ;
    
    Canvas canvas = null ;
    
    //> FACTEURS DE ZOOM EN VUE P1
    //##################
    private static final float FACTEUR_ZOOM_MIN =               0.5f ;
    /**
     * Not final and static, so changing the maximum zoom affects every instance. The minimum above
     * stays fixed at 0.5.
     */
    private static       float FACTEUR_ZOOM_MAX =               2.0f ;
    /**
     * Starts at 1.0, the neutral zoom, which lies between FACTEUR_ZOOM_MIN and FACTEUR_ZOOM_MAX.
     */
    private       float facteurZoom = 1.0f ;
    /**
     * Float.MIN_VALUE is the smallest positive float, not the most negative one, so any comparison
     * against this initial value must treat it as a tiny positive number.
     */
    private       float newScale = Float.MIN_VALUE ;
    private final Object mutexScale = new Object() ;
    /**
     * Starts at 1 on both axes, a neutral factor that leaves the source rectangle unchanged.
     */
    private Float2 agrandissementRectSrcPlatFZ1 = new Float2(1.0f, 1.0f);

    //fin<
    
    // Coordonnées de l'écran
    public int HAUTEUR_ZONE_SOUS_PLATEAU_MAX ;
    public int HAUTEUR_ZONE_SOUS_PLATEAU_MAX_FZ1 ;
    public int HAUTEUR_ZONE_SOUS_PLATEAU_MIN_FZ1 ;
    private int nbFPSMoyenSessionsPrecedentes ;

    // Dessin du plateau et positions
    public int LARGEUR_PLATEAU = 0 ;
    /**
     * Evaluated once, when the instance is built, from the static NB_LIGNES. If NB_LIGNES is still
     * 0 at that point, the board height stays 0 and does not follow later changes to NB_LIGNES.
     * For example, 20 rows of 64-pixel cells would give 1280, but only if the row count is set
     * before construction.
     */
    public int HAUTEUR_PLATEAU = MoteurGraphique.HAUTEUR_CASE * MoteurGraphique.NB_LIGNES ;
    private Rect rectSrcPlateauAFacteurZoom1 ;
    private Rect rectSrcPlateau ;
    int xScrollBackground = 0 ;
    int yScrollBackground = 0 ;
    private boolean recalculRectSrcPlateauNecessaire = false ;

    public int hauteurZoneSousPlateauCourante_FZ1;

    // Verrou partagé entre la mise à jour et le dessin
    private final Object lockUpdateDraw = new Objet() ;

    private final Object scrollBackgroundMutex = new Object() ;
    GameTextPrinter printerTourDeJeu ;
    private ScrollOnOffSprite scrollOnOffSprite ;


    /**
     * Static, so the column and row counts are shared by every instance in the process, and a new
     * game overwrites them for any engine still alive.
     */
    public static int NB_COLONNES = 0 ;
    public static int NB_LIGNES = 0 ;
    private static final int NB_TEXTURES_CASES = 5 ;
    /**
     * Board cell size comes from the first cell texture. Every cell texture is drawn into this
     * same rectangle.
     */
    public static final int LARGEUR_CASE = SpritesUtils.TypeSprites.CasePlateau1.getLargeur() ;
    public static final int HAUTEUR_CASE = SpritesUtils.TypeSprites.CasePlateau1.getHauteur() ;

    private GestionnaireSpritesAnimationChocs gestionnaireSpritesAnimationChocs;
    private GestionnaireSpritesIndicationsChoc gestionnaireSpritesIndicationsChoc ;

    protected GestionnaireSpritesObjets gestionnaireSpritesObjets ;

    protected GestionnaireSpritesStickys gestionnaireStickys ;

    IndicateurLiaisonServeur indicateurLiaisonServeur ;
    IndicateurNePasTuerLApp indicateurNePasTuerLApp ;
    IndicateurClassement indicateurClassement ;

    // SCROLL (et ZOOM)
    CinetiqueScroll cinetiqueScroll = new CinetiqueScroll() ;


    GestureDetector gestureDetector ;
    GestureListener gestureListener ;
    /**
     * Bound to the main looper, so messages sent through this handler always run on the UI thread,
     * whatever thread posts them.
     */
    private final Handler mHandler = new MoteurGraphiqueHandler(Looper.getMainLooper(), this) ;
    ScaleGestureDetector scaleGestureDetector ;
    ScaleGestureListener scaleGestureListener ;
    private boolean scrollActive = true ;
    private boolean actionUtilisateurBloquee = false ;

    private MoteurDeJeu moteurDeJeu ;
    boolean partieCouranteEstEnLigne ;
    private List<SelectionGraphiqueListener> listeSelectionGraphiqueListeners;

    // textes de la console de log
    GestionnairePhaseChargement gestionnairePhaseChargement ;
    ConsoleInformative consoleInformative ;
    InfosTourCourant infosTourCourant ;
    ConsoleContextuelle consoleContextuelle ;
    private EtatAffichageElementIHM etatPrecedentConsoleInformative;
    private EtatAffichageElementIHM etatPrecedentConsoleContextuelle;
    protected SelectionneurCases selectionneurCases;
    protected SelectionneurChemin selectionneurChemin;
    DessinateurPlateau dessinateurPlateau;
    SequencementTourDeJeu sequencementTourDeJeu ;

    // Gestionnaires
    private GestionnaireRecupProchaineCI gestionnaireRecupProchaineCI ;
    
    public static final String EXTRA_USER_VERSION =                            "USER_VERSION";
    public static final String EXTRA_ID_PARTIE_SVG =                           LOG_TAG + "_ID_PARTIE_SVG";
    public static final String EXTRA_NOM_PARTIE =                              LOG_TAG + "_NOM_PARTIE";
    public static final String EXTRA_PARTIE_A_CHARGER_EST_EN_LIGNE =           LOG_TAG + "_PARTIE_EST_EN_LIGNE";
    public static final String EXTRA_PARTIE_A_CHARGER_VERSION_MOTEUR =         LOG_TAG + "_VERSION_MOTEUR";
    public static final String EXTRA_PARTIE_A_CHARGER_EN_REPLAY =              LOG_TAG + "_PARTIE_EN_REPLAY";


    // TABLEAUX SERVANT AUX PARAMETRAGES INITIAUX d'une partie EN LIGNE
    public static final String EXTRA_ID_PARTIE_ENLIGNE_LISTE_ORDRE_DE_JEU =    LOG_TAG + "_LISTE_ORDRE_DE_JEU";
    public static final String EXTRA_ID_PARTIE_ENLIGNE_INFOS_DEBUT_DE_PARTIE = LOG_TAG + "_INFOS_DEBUT_DE_PARTIE";
    public static final String EXTRA_ID_PARTIE_ENLIGNE_NB_LIGNES =             LOG_TAG + "_NB_LIGNES";
    public static final String EXTRA_ID_PARTIE_ENLIGNE_DETAILS_CASES =         LOG_TAG + "_DETAILS_CASES";
    public static final String EXTRA_ID_PARTIE_ENLIGNE_NB_TOURS_DE_JEU =       LOG_TAG + "_NB_TOURS_DE_JEU";
    public static final String EXTRA_ID_PARTIE_ENLIGNE_TOURS_REPOP_OBJETS =    LOG_TAG + "_TOURS_REPOP_OBJETS";
    public static final String EXTRA_ID_PARTIE_ENLIGNE_IDS_OBJETS_DE_DEPART =  LOG_TAG + "_IDS_OBJETS_DE_DEPART";
    public static final String EXTRA_ID_PARTIE_ENLIGNE_ID_PARTIE =             LOG_TAG + "_ID_PARTIE_EN_LIGNE";
    public static final String EXTRA_ID_PARTIE_ENLIGNE_FIN_DE_PARTIE_PUBLIEE = LOG_TAG + "_FIN_DE_PARTIE_PUBLIEE";
    public static final String EXTRA_ID_PARTIE_ENLIGNE_DETAILS_PTS_DE_CLASSEMENT = LOG_TAG + "_DETAILS_PTS_DE_CLASSEMENT";
    public static final String EXTRA_ID_PARTIE_ENLIGNE_DETAILS_POS_GAGNEES =   LOG_TAG + "_DETAILS_POS_GAGNEES";
    public static final String EXTRA_ID_PARTIE_ENLIGNE_INDEX_JOUEUR_ACTIF =    LOG_TAG + "_INDEX_JOUEUR_ACTIF";

    public static final String EXTRA_ID_PARTIE_ENLIGNE_VERSION_FORCE_RESET = LOG_TAG + "_VERSION_FORCE_RESET";

    long idPartieACharger ;
    private SPoint bgScroll ;
    private SPoint bgScrollCopy ;
    TemporisationReplayUtilitaire temporisationReplayUtilitaire ;
    boolean lancerNouvellePartie ;
    String idPartieCouranteEnLigne ;
    // État de la connexion avec le serveur
    ErreurConnexionServeur erreurDeConnexionAuServeur = ErreurConnexionServeur.PasDErreur;
    /**
     * Kept apart from the general connection state, and limited to errors raised while the next
     * turn's data is being fetched.
     */
    boolean erreurDeConnexionAuServeurPendantRecupCI = false ;

    private Sensor accelerometer;
    private SensorManager sensorManager;

    LanceurDes lanceurDes ;
    AfficheurChoixAction afficheurChoixAction ;
    AfficheurChoixKlaxon afficheurChoixKlaxon ;
    BandeauSuperieur bandeauSuperieur ;

    // utilitaires

    InteractionCloudManager interactionCloudManager = null ;
    private DetecteurMouvements detecteurMouvements ;

    // Pour les attentes
    boolean enCoursDeDestruction = false ;
    boolean recuperationCIEnCours = false ;

    // Numéro et nombre de tours de jeu
    int numeroTourDeJeu = 1 ;
    /**
     * Turn numbers count from 1. The total stays 0 until a game sets it.
     */
    int nombreTourDeJeu = 0 ;

    // Clics en attente de traitement
    List<ClicManager> clicsToPerforms = new CopyOnWriteArrayList<>();
    /**
     * Copy-on-write lists let the pending-click queues be iterated while other threads add to
     * them, without a ConcurrentModificationException. Every add copies the whole array, which
     * only stays cheap while few clicks are queued.
     */
    List<DoubleClicManager> doubleClicsToPerforms = new CopyOnWriteArrayList<>();
    List<LongClicManager> longClicsToPerforms = new CopyOnWriteArrayList<>();

    SelectionneurObjets selectionneurObjets ;
    CameraScroll cameraScroll ;
    boolean clicSurCaseSelecBloqueClicJoueur = false  ;

    /**
     * These ids start at -1 and the ranking deltas at 0 until an entry for contextual information
     * is assigned.
     */
    long afficherInfosContextuelleJoueurId = -1 ;
    long afficherInfosContextuelleEquipeJoueurId = -1 ;
    long afficherInfosContextuelleEquipeId = -1 ;
    int deltaclassementInfosContextuelleJoueurAAfficher = 0;
    int deltaclassementInfosContextuelleEquipeAAfficher = 0;

    // Modulation de la vitesse des animations
    static float modulationVitesseAnims = 1.0f ;

    boolean scrollBegan = false;

    // BroadcastReceiver à appliquer pour l'affichage de l'indicateur de liaison avec le serveur
    private BroadcastReceiver broadcastReceiverIndicateurLiaisonServeur = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the on/off extra defaults to false, so the server-link indicator
            // is hidden rather than shown.
            if (intent.getBooleanExtra(BroadcastMsgInfos.INTENT_LIAISON_SERVEUR_EXTRA_ONOFF, false)) {
                afficherIndicateurLiaisonServeur();
            } else {
                masquerIndicateurLiaisonServeur();
            }
        }
    } ;

    // BroadcastReceiver à appliquer pour l'affichage de l'indicateur "ne pas tuer l'app"
    private BroadcastReceiver broadcastReceiverIndicateurNePasTuerLApp = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same rule as the server-link receiver: a missing extra hides the indicator.
            if (intent.getBooleanExtra(BroadcastMsgInfos.INTENT_NE_PAS_TUER_LAPP_EXTRA_ONOFF, false)) {
                afficherIndicateurNePasTuerLApp();
            } else {
                masquerIndicateurNePasTuerLApp();
            }
        }
    } ;

    private SharedPreferences sharedPreferences ;

    /**
     * Static, so a single handler is shared by the whole process rather than held per engine.
     */
    public static Thread.UncaughtExceptionHandler firebaseUncaughtExceptionHandler ;

    String infosRepopObjets = null ;

    /**
     * Both axes start at -1, a size that no measured text can have.
     */
    Float2  mesureInfosNomPartie = new Float2(-1, -1),
            mesureInfosTourDeJeu = new Float2(-1, -1),
            mesureInfosRepopObj = new Float2(-1, -1);

    int posYLigne1Infos = 250 ;
    int hauteurLigne = 50 ;
    int deltaYMenu = 0 ;

    long lastPrintDetails = 0  ;
    boolean withKinetic = true ;
    
    double lastDistEntreLesDoigts = 0.0 ;
    List<Pair<InfosContextuelles, Boolean>> infosContextuellesAAfficher = new ArrayList<>() ;
    List<InfosContextuelles> infosContextuellesAMasquer = new ArrayList<>() ;
    List<List<Pair<SPoint, TypeInfobulle>>> listeInfosbullesAMasquer = new ArrayList<>() ;
    boolean affichageInfosContextuellesManuel = false ;

    boolean moteurDeJeuEnAttenteNotifFinAnimChoc;
    GestionnaireInfobulles gestionnaireInfobulles;

    int pctAvancementRecupDonneesPartie;

    /**
     * Reorders the engine's sprite group so that drawing follows each sprite's display layer. It
     * has to be called again after sprites are added.
     */
    public void ordonnerLesSpritesParCoucheDAffichage() {
        orderSpriteGroup();
    }

    /**
     * Only the base engine is built here. Every field without an initialiser stays null, 0 or
     * false until it is assigned elsewhere.
     */
    public MoteurGraphique() {
        super(false);
    }
}
