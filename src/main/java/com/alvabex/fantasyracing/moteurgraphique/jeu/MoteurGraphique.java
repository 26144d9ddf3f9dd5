/*
 * Runs the in-game screen of a board race game. It loads or starts a game and passes each turn
 * step to a game-logic engine that runs on its own thread, using Handler messages. It then turns
 * each returned step result into sprite animations, dice throws, selectable cells, choices and
 * console text. Each frame, update advances the loading phase or the turn sequencer under
 * lockUpdateDraw, applies pending zoom, drag and camera moves to bgScroll and the board source
 * rectangle, drains queued clicks and contextual-info requests, and replays remote cloud
 * interactions for online games. User choices and animation ends come back through listener
 * callbacks, which store the result in the game engine and post the matching message. onStop tears
 * everything down under the same lock and sets enCoursDeDestruction, after which the guarded
 * accessors return neutral defaults instead of calling the engine.
 */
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
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.activities.utils.UserInputValidator;
import com.alvabex.fantasyracing.cloudcode.interfaces.LiveQueryReceiver;
import com.alvabex.fantasyracing.globalreceivers.StickyAppConnectivityManager;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu;
import com.alvabex.fantasyracing.moteurdejeu.MoteurDeJeuManager;
import com.alvabex.fantasyracing.moteurgraphique.perfs.PerformancesMoteur;
import com.alvabex.fantasyracing.moteurgraphique.perfs.PerformancesMoteur_;
import com.jalnoza.justweengine.engine.EnginePerfs;
import com.jalnoza.justweengine.info.UIdefaultData;
import com.parse.ParseUser;
import io.objectbox.query.QueryBuilder;
import java.util.Calendar;
import android.util.Log;
import com.alvabex.fantasyracing.interfacesMoteurs.threadsmessages.MoteurGraphiqueMoteurDeJeuMsgs;
import com.alvabex.fantasyracing.interfacesMoteurs.threadsmessages.OrigineEnvoiMsgMoteurDeJeu;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartieDebugInfo;
import com.alvabex.fantasyracing.moteurgraphique.camera.CameraUtils;
import com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle.ContexteAimeLesCadeaux;
import com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle.ContexteAvancePieces;
import com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle.ContexteCombat;
import com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle.ContexteDetailsEquipesV2;
import com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle.ContexteDetailsJoueursV2;
import com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle.ContexteDetailsObstacle;
import com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle.ContexteDoubleDetente;
import com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle.ContexteInfection;
import com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle.ContextePestiferation;
import com.alvabex.fantasyracing.moteurgraphique.lanceurdes.SpritesDes;
import com.alvabex.fantasyracing.notifications.GestionnaireNotifications;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import com.alvabex.fantasyracing.interfacesMoteurs.des.ParametrageDes;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.AbstractScoreEquipe;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseObstacle;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.TypeObstacle;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatsStepJeuSynchroPartie;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpriteJoueur;
import java.util.Collections;
import java.util.ListIterator;
import android.os.Message;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvement;
import com.alvabex.fantasyracing.interfacesMoteurs.chocs.TypeAnimationChoc;
import com.alvabex.fantasyracing.interfacesMoteurs.des.ModificateurDes;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.TypeMouvement;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvementHorizontal;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvementVertical;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.ScoreEquipeV47Plus;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.jalnoza.justweengine.drawable.Sprite.BaseSub;
import com.jalnoza.justweengine.engine.GameTexture;
import android.view.MotionEvent;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.Personnage;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpriteSurPlateau;
import com.jalnoza.justweengine.drawable.Sprite.BaseSprite;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpriteIconeObjet;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSpriteAvecHTML;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSpriteAvecTexte;
import android.graphics.RectF;
import android.widget.Toast;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.RecuperateurCloudInteractions;
import com.alvabex.fantasyracing.cloudcode.parse.tableutils.ParseUtils;
import com.alvabex.fantasyracing.interfacesMoteurs.des.TypeDes;
import com.alvabex.fantasyracing.moteurgraphique.lanceurdes.ResultatDe;
import com.parse.ParseException;

/**
 * Central coordinator between the game engine, the UI components it builds in load, and the frame
 * loop inherited from SimpleEngine. It implements the callback interfaces of the camera, dice
 * thrower, cell and object selectors, object animations, live queries, connectivity and cloud
 * functions, so every component reports back to this one instance.
 */
public class MoteurGraphique    extends SimpleEngine
                                implements ConnectivityChangeListener, DeplacementCameraListener,
                                           TourDeJeuListener, SelectionCasesListener, LanceurDesListener,
                                           SelectionObjetListener, AnimationsGestionnaireSpritesObjetsListener,
                                           LiveQueryReceiverListener, CallbackCloudFunction {
    
    
    /**
     * Link state with the server. The LiveQuery callbacks and onSocketError set it,
     * onConnectivityChange downgrades ErreurAvecConnexionDispo to ErreurSansConnexionDispo,
     * majIndicateurPerteConnexionServeur picks the console warning from it, and
     * connexionServeurNominale needs PasDErreur.
     */
    private enum ErreurConnexionServeur {
        ErreurAvecConnexionDispo, ErreurSansConnexionDispo, PasDErreur
    }
    
    
    public static final String LOG_TAG =                        "MoteurGraphique";
    
    private static final long DUREE_CLIC_LONG_MS =              700;
    
    /**
     * Screen width in inches above which the tablet layout is used. init compares
     * UIdefaultData.screenWidthInInches with this threshold to set modeTablette.
     */
    private static final double TAILLE_ECRAN_MIN_TABLETTE_POUCES = 4.33 ;
    public boolean isModeTablette() { return modeTablette ; }
    /**
     * Set once in init. When true and the game has fewer than 10 columns, load sizes
     * FACTEUR_ZOOM_MAX as if the board were 10 columns wide, so small boards can be zoomed out as
     * far as a 10-column one.
     */
    private boolean modeTablette = false ;
    
    /**
     * Cached copy of the engine canvas. The overridden draw refreshes it every frame, and
     * getCanvas returns it, so it stays null until the first draw; update skips console and
     * indicator updates while it is null.
     */
    Canvas canvas = null ;
    
    //> FACTEURS DE ZOOM EN VUE P1
    //##################
    private static final float FACTEUR_ZOOM_MIN =               0.5f ;
    /**
     * Upper bound of facteurZoom. It is static and not final because load recomputes it from board
     * width over 82% of the screen width. For example, 8 columns of 100 px on a 1000 px screen
     * give 800 / 820 ≈ 0.98.
     */
    private static       float FACTEUR_ZOOM_MAX =               2.0f ;
    /**
     * Board pixels shown per screen pixel. A value above 1 shows more board, which means zoomed
     * out. trouverCaseCliquee multiplies touch coordinates by it, and updateScale keeps it between
     * 0.5 and FACTEUR_ZOOM_MAX.
     */
    private       float facteurZoom = 1.0f ;
    /**
     * Pending zoom request. Float.MIN_VALUE is the sentinel for "none". updateScale(float) writes
     * it under mutexScale, and update applies and clears it through updateScale() on the next
     * frame.
     */
    private       float newScale = Float.MIN_VALUE ;
    private final Object mutexScale = new Object() ;
    /**
     * Extra width (x) and height (y) of the zoomed source rectangle compared with the screen,
     * computed as size × zoom − size. For example, a 1080 px wide screen at zoom 1.5 gives x =
     * 540, which calculerRectSrcPlateau splits as 270 on each side.
     */
    private Float2 agrandissementRectSrcPlatFZ1 = new Float2(1.0f, 1.0f);

    //fin<
    
    // Coordonnées de l'écran
    public int HAUTEUR_ZONE_SOUS_PLATEAU_MAX ;
    /**
     * Greatest height, at zoom 1, of the area kept free under the board: informative console +
     * contextual console + dice track heights. HAUTEUR_ZONE_SOUS_PLATEAU_MAX holds the same sum
     * scaled by FACTEUR_ZOOM_MAX.
     */
    public int HAUTEUR_ZONE_SOUS_PLATEAU_MAX_FZ1 ;
    /**
     * Smallest height of that area, equal to the informative console height alone.
     * decrementerHauteurZoneSousPlateauCourante_FZ1 never goes below it.
     */
    public int HAUTEUR_ZONE_SOUS_PLATEAU_MIN_FZ1 ;
    /**
     * 80% of the FPS value that PerformancesMoteur recommends from earlier sessions, rounded in
     * load. getCurrentFrameRate uses it as the fallback rate when the measured rate falls below
     * its target.
     */
    private int nbFPSMoyenSessionsPrecedentes ;

    // Dessin du plateau et positions
    public int LARGEUR_PLATEAU = 0 ;
    /**
     * NB_LIGNES is still 0 when this initializer runs, so the value starts at 0. load recomputes
     * it once the row count is known.
     */
    public int HAUTEUR_PLATEAU = MoteurGraphique.HAUTEUR_CASE * MoteurGraphique.NB_LIGNES ;
    /**
     * Visible board window at zoom 1: screen-sized, with its top-left corner at bgScroll.
     * calculerRectSrcPlateau rebuilds it and then grows it into rectSrcPlateau.
     */
    private Rect rectSrcPlateauAFacteurZoom1 ;
    /**
     * Board area actually drawn. It is the zoom-1 window grown by half of
     * agrandissementRectSrcPlatFZ1 on each side. update passes it to DessinateurPlateau, and
     * trouverCaseCliquee maps touches through its left and top.
     */
    private Rect rectSrcPlateau ;
    /**
     * Pending scroll amounts, as ints. Drags add to them through scrollBackground(float, float),
     * and the camera overwrites them. scrollBackground() consumes and resets them under
     * scrollBackgroundMutex.
     */
    int xScrollBackground = 0 ;
    int yScrollBackground = 0 ;
    /**
     * Dirty flag for rectSrcPlateau. Scroll, zoom and under-board height changes set it, and
     * update recomputes and clears it both before and after the camera step, so a change made
     * during the frame is drawn in that same frame.
     */
    private boolean recalculRectSrcPlateauNecessaire = false ;

    /**
     * Current height, at zoom 1, of the area below the board kept for consoles.
     * calculerRectSrcPlateau passes it to CameraUtils.majValeursScroll, so it decides how far down
     * the camera may scroll.
     */
    public int hauteurZoneSousPlateauCourante_FZ1;

    // Verrou partagé entre la mise à jour et le dessin
    private final Object lockUpdateDraw = new Objet() ;

    /**
     * Guards xScrollBackground and yScrollBackground, which gesture callbacks accumulate while
     * update consumes them.
     */
    private final Object scrollBackgroundMutex = new Object() ;
    /**
     * Text printer for the game name and object-respawn line. init sets its colour and size, and
     * draw rebinds it to the current canvas every frame.
     */
    GameTextPrinter printerTourDeJeu ;
    private ScrollOnOffSprite scrollOnOffSprite ;


    /**
     * One column per player: load sets it from the size of the player list. The row count also
     * comes from the engine. Both are static and stay 0 until load runs.
     */
    public static int NB_COLONNES = 0 ;
    public static int NB_LIGNES = 0 ;
    private static final int NB_TEXTURES_CASES = 5 ;
    /**
     * Cell size in board pixels, taken from the first board-cell sprite type. Every conversion
     * between cell and pixel coordinates in this class uses these two values.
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
     * Handler bound to the main thread's looper, exposed through getHandler.
     */
    private final Handler mHandler = new MoteurGraphiqueHandler(Looper.getMainLooper(), this) ;
    ScaleGestureDetector scaleGestureDetector ;
    ScaleGestureListener scaleGestureListener ;
    private boolean scrollActive = true ;
    /**
     * Set by interdireActionUtilisateur and cleared by autoriserActionUtilisateur.
     * isActionUtilisateurPermise reads it together with the camera, sticky, object-animation and
     * loading states.
     */
    private boolean actionUtilisateurBloquee = false ;

    /**
     * Game-logic engine created in load and set to null in onStop. Every access outside update is
     * guarded by enCoursDeDestruction, because the reference is gone once teardown starts.
     */
    private MoteurDeJeu moteurDeJeu ;
    /**
     * Read from the engine in load after the game starts. Several places depend on it: live-query
     * registration, remote replay in update, and calculerTypeInteractionPourJoueur, which returns
     * Locale for every offline game.
     */
    boolean partieCouranteEstEnLigne ;
    /**
     * Listeners told about player, team and obstacle selection changes.
     * enregistrerListenerSelectionGraphique refuses duplicates.
     */
    private List<SelectionGraphiqueListener> listeSelectionGraphiqueListeners;

    // textes de la console de log
    GestionnairePhaseChargement gestionnairePhaseChargement ;
    ConsoleInformative consoleInformative ;
    InfosTourCourant infosTourCourant ;
    ConsoleContextuelle consoleContextuelle ;
    /**
     * Console states seen at the previous rectangle recalculation.
     * calculerModifZoneScrollConsoleContextuelleNecessaire compares them with the current states
     * to detect that both consoles have just appeared or just stopped being shown together.
     */
    private EtatAffichageElementIHM etatPrecedentConsoleInformative;
    private EtatAffichageElementIHM etatPrecedentConsoleContextuelle;
    protected SelectionneurCases selectionneurCases;
    protected SelectionneurChemin selectionneurChemin;
    DessinateurPlateau dessinateurPlateau;
    /**
     * Turn-step state machine. In StepJeuALancer, update posts JouerStep and advances it. In
     * ResultatStepJeuPret, update hands the engine's computed result to tourDeJeu. In
     * EnAttenteTraitementStepGraphique, remote interactions are fetched for online games.
     */
    SequencementTourDeJeu sequencementTourDeJeu ;

    // Gestionnaires
    private GestionnaireRecupProchaineCI gestionnaireRecupProchaineCI ;
    
    /**
     * Intent extra keys read by load. Most are prefixed with LOG_TAG so they cannot clash with
     * extras from other screens.
     */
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

    /**
     * Saved game to load; load reads -1 from the intent default to mean "start a new game".
     */
    long idPartieACharger ;
    /**
     * Camera origin, in board pixels at zoom 1: the top-left of the zoom-1 window.
     * scrollBackground, setBgScroll and calculerRectSrcPlateau keep it clamped between
     * CameraUtils' minimum and maximum scroll.
     */
    private SPoint bgScroll ;
    /**
     * Buffer returned by getReadOnlyBgScroll. Each call overwrites it, so callers get the current
     * values without being able to move the real bgScroll.
     */
    private SPoint bgScrollCopy ;
    TemporisationReplayUtilitaire temporisationReplayUtilitaire ;
    boolean lancerNouvellePartie ;
    String idPartieCouranteEnLigne ;
    // État de la connexion avec le serveur
    ErreurConnexionServeur erreurDeConnexionAuServeur = ErreurConnexionServeur.PasDErreur;
    /**
     * Set by onSocketError when a socket error occurs while a cloud-interaction retrieval is
     * running. surAppelTermine then relaunches the retrieval instead of finishing it.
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
    /**
     * True from the launch of a cloud-interaction retrieval until surAppelTermine sees it end
     * without a new error. While true, connexionServeurNominale is false and the console shows the
     * progress percentage.
     */
    boolean recuperationCIEnCours = false ;

    // Numéro et nombre de tours de jeu
    int numeroTourDeJeu = 1 ;
    int nombreTourDeJeu = 0 ;

    // Clics en attente de traitement
    List<ClicManager> clicsToPerforms = new CopyOnWriteArrayList<>();
    List<DoubleClicManager> doubleClicsToPerforms = new CopyOnWriteArrayList<>();
    List<LongClicManager> longClicsToPerforms = new CopyOnWriteArrayList<>();

    SelectionneurObjets selectionneurObjets ;
    CameraScroll cameraScroll ;
    /**
     * Inverse of the preference for opening the contextual window on a selectable cell that holds
     * a player. onCreate hands it to GestureListener.
     */
    boolean clicSurCaseSelecBloqueClicJoueur = false  ;

    /**
     * Pending contextual-info requests. -1 means no request. The afficherInfoscontextuelles…
     * methods set them, and update turns them into console content, then resets them to -1 and the
     * rank offsets to 0.
     */
    long afficherInfosContextuelleJoueurId = -1 ;
    long afficherInfosContextuelleEquipeJoueurId = -1 ;
    long afficherInfosContextuelleEquipeId = -1 ;
    int deltaclassementInfosContextuelleJoueurAAfficher = 0;
    int deltaclassementInfosContextuelleEquipeAAfficher = 0;

    // Modulation de la vitesse des animations
    static float modulationVitesseAnims = 1.0f ;

    /**
     * Set by scrollBegan once the gesture listener sees a drag. touch clears it on ACTION_UP or
     * ACTION_CANCEL, after starting inertia or ending a console scroll.
     */
    boolean scrollBegan = false;

    // BroadcastReceiver à appliquer pour l'affichage de l'indicateur de liaison avec le serveur
    private BroadcastReceiver broadcastReceiverIndicateurLiaisonServeur = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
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
            if (intent.getBooleanExtra(BroadcastMsgInfos.INTENT_NE_PAS_TUER_LAPP_EXTRA_ONOFF, false)) {
                afficherIndicateurNePasTuerLApp();
            } else {
                masquerIndicateurNePasTuerLApp();
            }
        }
    } ;

    /**
     * Default shared preferences. onCreate loads them before super.onCreate, because init,
     * tourDeJeu and load read settings from them.
     */
    private SharedPreferences sharedPreferences ;

    /**
     * Default uncaught-exception handler captured in onEngineStart before
     * MoteurGraphiqueExceptionHandler replaces it, kept static so that handler can reach it.
     */
    public static Thread.UncaughtExceptionHandler firebaseUncaughtExceptionHandler ;

    /**
     * Object-respawn line. drawAfterSprite builds it from the engine's respawn turns on its first
     * pass and reuses it afterwards.
     */
    String infosRepopObjets = null ;

    /**
     * Sizes of the drawn info lines. x == -1 means "not measured yet". drawAfterSprite then draws
     * with the measuring call and checks the text against the screen cutout.
     */
    Float2  mesureInfosNomPartie = new Float2(-1, -1),
            mesureInfosTourDeJeu = new Float2(-1, -1),
            mesureInfosRepopObj = new Float2(-1, -1);

    /**
     * Y of the first info line. load sets it to menu height + deltaYMenu, and drawAfterSprite
     * moves it down by hauteurLigne whenever a measured line overlaps the cutout.
     */
    int posYLigne1Infos = 250 ;
    int hauteurLigne = 50 ;
    /**
     * Vertical shift applied to the top menu so it clears a display cutout; load sets it from the
     * cutout preference.
     */
    int deltaYMenu = 0 ;

    long lastPrintDetails = 0  ;
    boolean withKinetic = true ;
    
    /**
     * Last distance between the two fingers of a pinch. Only declared here.
     */
    double lastDistEntreLesDoigts = 0.0 ;
    /**
     * Contextual infos waiting to be shown, each paired with its "hide previous" flag. update
     * drains the list each frame, pushing each info to the console and showing its tooltips.
     */
    List<Pair<InfosContextuelles, Boolean>> infosContextuellesAAfficher = new ArrayList<>() ;
    /**
     * Contextual infos waiting to be hidden. masquerInfoscontextuelles fills it, a show of the
     * same type may cancel an entry, and update drains it.
     */
    List<InfosContextuelles> infosContextuellesAMasquer = new ArrayList<>() ;
    /**
     * Tooltip lists still to hide after a pending hide was cancelled by a new show of the same
     * type. update clears them only on a frame where no hide is pending.
     */
    List<List<Pair<SPoint, TypeInfobulle>>> listeInfosbullesAMasquer = new ArrayList<>() ;
    /**
     * "Manual" flag passed with the next contextual info built from the pending player or team
     * ids, reset to false once update has used it.
     */
    boolean affichageInfosContextuellesManuel = false ;

    /**
     * Copied from each step result in tourDeJeu. surAnimationChocTerminee only reports the end of
     * a collision animation when it is true.
     */
    boolean moteurDeJeuEnAttenteNotifFinAnimChoc;
    GestionnaireInfobulles gestionnaireInfobulles;

    /**
     * Progress of the game-data retrieval, updated by surAvancementTache and printed by
     * majIndicateurPerteConnexionServeur.
     */
    int pctAvancementRecupDonneesPartie;

    /**
     * Asks the engine to re-sort its sprite group so layers are drawn in z-order.
     */
    public void ordonnerLesSpritesParCoucheDAffichage() {
        orderSpriteGroup();
    }

    public MoteurGraphique() {
        super(false);
    }

    /**
     * Engine initialisation. It reads sharedPreferences and both gesture listeners, which onCreate
     * assigns before calling super.onCreate, so they must exist before this runs.
     */
    @Override
    public void init() {
        setScreenOrientation(ScreenMode.PORTRAIT);
        UIdefaultData.init(this, e_fullscreen_mode);
        //Vérification si l'écran est suffisamment grand pour basculer en mode Tablette
        if (UIdefaultData.screenWidthInInches > 4.33)
            modeTablette = true;
        setBackgroundColor(Color.parseColor("#ff0000"));
        scaleGestureDetector = new ScaleGestureDetector(this, scaleGestureListener);
        gestureDetector = new GestureDetector(this, gestureListener, null);
        // The FPS preference is stored as the string index of a list entry; PerformancesMoteur
        // maps that index to frames per second.
        int fps = PerformancesMoteur.getFPSFromPrefSelectedIndex(Integer.parseInt(sharedPreferences.getString(getResources().getString(R.string.preference_perfs_fps_key), "0")));
        //Si aucune cadence n'est définie (0), on force 40 FPS.
        if (fps == 0)
            fps = 40;
        setFrameRate(fps);
        StickyApp.log(LOG_TAG, "MoteurGraphique - ", "Set FPS target : " + fps, false);
        setDisplayFramerate(sharedPreferences.getBoolean(getResources().getString(R.string.preference_perfs_afficher_fps_key), false));
        // Index into the pref_vit_anim_modulation string array. The default "1" selects the
        // array's second entry, which is then parsed as the float multiplier.
        final int index = Integer.parseInt(sharedPreferences.getString(getResources().getString(R.string.preference_vitesse_anims_key), "1"));
        String[] tableALesTraduire = getResources().getStringArray(R.array.pref_vit_anim_modulation);
        modulationVitesseAnims = Float.parseFloat(tableALesTraduire[index]);
        // Replay pacing helper. jouerProchaineInteraction arms its delay, and
        // gererRejeuCloudInteraction waits until the delay has passed.
        temporisationReplayUtilitaire = new TemporisationReplayUtilitaire(this);
        printerTourDeJeu = new GameTextPrinter();
        printerTourDeJeu.setTextColor(Color.BLACK);
        // Text size and line spacing both scale with the screen's scaledDensity, so 16 means 16
        // sp-equivalent units on any device.
        printerTourDeJeu.setTextSize((int) (UIdefaultData.scaledDensity * 16));
        printerTourDeJeu.setLineSpaceing(16 * UIdefaultData.scaledDensity);
    }

    /**
     * Activity creation. Preferences, gesture listeners, the fullscreen flag, the optional layout
     * and broadcast receivers are all set up before super.onCreate; the notch padding view is
     * sized only after it, once the layout exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Dans un premier temps, lecture des shared preferences.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        clicSurCaseSelecBloqueClicJoueur = !sharedPreferences.getBoolean(getResources().getString(R.string.preference_fen_contextuelle_case_selec_avec_joueur_key), true);
        gestureListener = new GestureListener(this, clicSurCaseSelecBloqueClicJoueur);
        scaleGestureListener = new ScaleGestureListener(this);
        listeSelectionGraphiqueListeners = new ArrayList<>();
        // Keeps the screen on while playing, unless the matching preference is off.
        if (sharedPreferences.getBoolean(getResources().getString(R.string.preference_bloquerVeille_key), true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // e_fullscreen_mode and the surface view id must be chosen before super.onCreate builds
        // the engine view.
        e_fullscreen_mode = sharedPreferences.getBoolean(getResources().getString(R.string.preference_fullscreen_key), true);
        boolean displayUnderNotch = sharedPreferences.getBoolean(getResources().getString(R.string.preference_startundernotch_key), false);
        UIdefaultData.setTopScreenPadding(displayUnderNotch);
        // Under-notch display switches to a layout with an extra padding surface above the drawing
        // surface.
        if (displayUnderNotch) {
            setEngineSurfaceViewId(R.layout.moteurgraphique, R.id.drawingSurfaceView);
        }
        // Local broadcasts let other components toggle the two indicators without a direct
        // reference to this activity; onDestroy unregisters both.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiverIndicateurLiaisonServeur, new IntentFilter(BroadcastMsgInfos.INTENT_LIAISON_SERVEUR));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiverIndicateurNePasTuerLApp, new IntentFilter(BroadcastMsgInfos.INTENT_NE_PAS_TUER_LAPP));
        gestionnairePhaseChargement = new GestionnairePhaseChargement();
        sequencementTourDeJeu = new SequencementTourDeJeu();
        super.onCreate(savedInstanceState);
        if (displayUnderNotch) {
            // The padding surface gets the cutout's height, so the drawing surface starts just
            // below the notch.
            final SurfaceView paddingSurfaceView = (SurfaceView) findViewById(R.id.paddingSurfaceView);
            ViewGroup.LayoutParams layoutParams = paddingSurfaceView.getLayoutParams();
            layoutParams.height = UIdefaultData.topCutoutHeight;
            paddingSurfaceView.setLayoutParams(layoutParams);
        }
        // The accelerometer is only listened to while a dice throw is offered: tourDeJeu and
        // tourDeSynchronisation register it, and resultatDuLancer and onPause unregister it.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        detecteurMouvements = new DetecteurMouvements();
        detecteurMouvements.setOnShakeListener(new DetecteurMouvements.OnShakeListener() {
            @Override
            public void onShake(int count) {
                // count counts shakes detected in a row. Only a second shake or more, and only
                // while the dice panel is visible, starts the throw.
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

    /**
     * Unregisters the two local broadcast receivers after the engine's own teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiverIndicateurLiaisonServeur);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiverIndicateurNePasTuerLApp);
        StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "--- DESTROY ---");
    }

    /**
     * Becoming visible: registers for connectivity changes and, for an online game already known
     * to be online, resets the server error and takes the live queries. It also tags crash reports
     * with the current user and engine version.
     */
    @Override
    public void onStart() {
        super.onStart();
        StickyApp.afficherMessageParToastOnUIThread(this, getResources().getString(R.string.on_start));
        StickyAppConnectivityManager.addListener(this);
        if (partieCouranteEstEnLigne) {
            erreurDeConnexionAuServeur = ErreurConnexionServeur.PasDErreur;
            //Réception des Live Queries.
            LiveQueryReceiver.getInstance().setListenerLiveQuery(this);
            LiveQueryReceiver.getInstance().partieDemarree();
        }
        //Firebase enregistre le parseUser.
        if (ParseUser.getCurrentUser() != null) {
            // Each key value is prefixed with the current time in ms, so later reports show when
            // the value was recorded.
            FirebaseCrashlytics.getInstance().setCustomKey("00_parseUserId", Calendar.getInstance().getTimeInMillis() + " - " + ParseUser.getCurrentUser().getObjectId());
            FirebaseCrashlytics.getInstance().setCustomKey("00_parseUserName", Calendar.getInstance().getTimeInMillis() + " - " + UserInputValidator.decodeEscapedUserInput(ParseUser.getCurrentUser().getUsername()));
            FirebaseCrashlytics.getInstance().setCustomKey("00_versionMoteur", VersionsMoteurDeJeu.getDerniereVersion().toString());
        }
    }

    /**
     * Stopping the screen ends the game session for good. All of it runs under lockUpdateDraw so
     * no frame sees half-destroyed components. It stops the game engine, sets
     * enCoursDeDestruction, calls finDePartie on every UI component before setting it to null,
     * saves performance data and finishes the activity.
     */
    @Override
    public void onStop() {
        super.onStop();
        synchronized (lockUpdateDraw) {
            if (moteurDeJeu != null) {
                // The toast differs depending on whether the game had ended, telling the player
                // what happens to it.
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
            // Each component is null-checked because onStop can follow a load that failed before
            // creating them.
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
            requeteDerniereConnexion.orderDesc(PerformancesMoteur_.timestamp);
            long[] idResultats = requeteDerniereConnexion.build().findIds();
            if (idResultats.length > 10) {
                //Garde les 10 derniers résultats
                for (int index = 10; index < idResultats.length; index++) {
                    PerformancesMoteur.getBox().remove(idResultats[index]);
                }
            }
            EnginePerfs enginePerfs = getEnginePerfs();
            // Only sessions longer than 100 frames are recorded, so a quick open and close does
            // not skew the recommended FPS.
            if (enginePerfs.getNbFrames() > 100) {
                PerformancesMoteur performancesMoteur = new PerformancesMoteur(Calendar.getInstance().getTimeInMillis(), enginePerfs.getNbFrames(), enginePerfs.getDrawTimeAverage());
                PerformancesMoteur.getBox().put(performancesMoteur);
            }
            // The activity is closed if the system is not already finishing it, so returning to it
            // never resumes a torn-down game.
            if (!isFinishing())
                finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Stops shake detection while in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(detecteurMouvements);
    }

    /**
     * Registers a listener for selection changes; adding one that is already in the list does
     * nothing.
     */
    public void enregistrerListenerSelectionGraphique(SelectionGraphiqueListener selectionGraphiqueListener) {
        if (!listeSelectionGraphiqueListeners.contains(selectionGraphiqueListener))
            listeSelectionGraphiqueListeners.add(selectionGraphiqueListener);
    }

    /**
     * Engine version of the current game; 0 once teardown has begun.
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


    /**
     * Remembers the current default uncaught-exception handler, then installs
     * MoteurGraphiqueExceptionHandler on the engine.
     */
    @Override
    protected void onEngineStart() {
        firebaseUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        setUncaughtExceptionHandler(new MoteurGraphiqueExceptionHandler(this));
    }

    /**
     * Builds the whole game screen. It reads the intent to choose between a new local game, a new
     * online game and loading a saved game. It then creates and starts the game engine, builds
     * every UI component and the board geometry, and posts the first message to the engine. Any
     * decoding or start failure ends in the common error exit that stops the engine and finishes
     * the activity.
     */
    @Override
    public void load() {
        nbFPSMoyenSessionsPrecedentes = Math.round(PerformancesMoteur.calculerValeurFPSRecommandee() * 0.80f);

        idPartieACharger = getIntent().getLongExtra(EXTRA_ID_PARTIE_SVG, -1);
        boolean partieAChargerEstEnLigne = getIntent().getBooleanExtra(EXTRA_PARTIE_A_CHARGER_EST_EN_LIGNE, false);
        boolean partieAChargerEnReplay = getIntent().getBooleanExtra(EXTRA_PARTIE_A_CHARGER_EN_REPLAY, false);
        boolean partieEnLigneFinDePartiePubliee = getIntent().getBooleanExtra(EXTRA_ID_PARTIE_ENLIGNE_FIN_DE_PARTIE_PUBLIEE, false);
        String detailsPtsClassement = getIntent().getStringExtra(EXTRA_ID_PARTIE_ENLIGNE_DETAILS_PTS_DE_CLASSEMENT);
        String detailsPosGagnees = getIntent().getStringExtra(EXTRA_ID_PARTIE_ENLIGNE_DETAILS_POS_GAGNEES);
        String idPartieEnLigne = getIntent().getStringExtra(EXTRA_ID_PARTIE_ENLIGNE_ID_PARTIE);
        String detailsCases = getIntent().getStringExtra(EXTRA_ID_PARTIE_ENLIGNE_DETAILS_CASES);
        String nomPartie = getIntent().getStringExtra(EXTRA_NOM_PARTIE) ;
        String donneesDebutDePartie = null;
        int nbLignes = getIntent().getIntExtra(EXTRA_ID_PARTIE_ENLIGNE_NB_LIGNES, -1);
        int nbToursDeJeu = getIntent().getIntExtra(EXTRA_ID_PARTIE_ENLIGNE_NB_TOURS_DE_JEU, 0);
        String toursRepopObjets = getIntent().getStringExtra(EXTRA_ID_PARTIE_ENLIGNE_TOURS_REPOP_OBJETS);
        String idsObjetsDeDepart = getIntent().getStringExtra(EXTRA_ID_PARTIE_ENLIGNE_IDS_OBJETS_DE_DEPART);
        int versionMoteur = getIntent().getIntExtra(EXTRA_PARTIE_A_CHARGER_VERSION_MOTEUR, -1) ;
        int indexJoueurActif = getIntent().getIntExtra(EXTRA_ID_PARTIE_ENLIGNE_INDEX_JOUEUR_ACTIF, 0);
        int versionForceReset = getIntent().getIntExtra(EXTRA_ID_PARTIE_ENLIGNE_VERSION_FORCE_RESET, 0);
        boolean erreurDecodageInfosDebutDePartie = false;

        Map<String, Integer> dictPointsClassement = null;
        Map<String, Integer> dictPosFinales = null;
        JSONObject objetMsg;

        etatPrecedentConsoleInformative = EtatAffichageElementIHM.Affiche;
        etatPrecedentConsoleContextuelle = EtatAffichageElementIHM.Masque;

        String messageErreurDemarragePartie = null;

        // Case choice. An id of -1 means a new game, which may be online (JSON start data from the
        // intent) or local. Any other id loads a saved game. Only the online new-game path parses
        // objetMsg.
        if (idPartieACharger == -1) { //nouvelle partie
            lancerNouvellePartie = true;
            if (partieAChargerEstEnLigne) { //partie lancée en ligne
                donneesDebutDePartie = getIntent().getStringExtra(EXTRA_ID_PARTIE_ENLIGNE_INFOS_DEBUT_DE_PARTIE);
                // A malformed start payload does not throw further: it only flags the error and
                // picks the message shown by the exit path at the end.
                try {
                    objetMsg = new JSONObject(donneesDebutDePartie);
                } catch (JSONException exc) {
                    objetMsg = null;
                    erreurDecodageInfosDebutDePartie = true;
                    messageErreurDemarragePartie = getResources().getString(R.string.partie_en_ligne_erreur_decodage_donnees);
                }
            } else { //partie lancée en local
                objetMsg = null;
            }
        } else { //partie à charger
            lancerNouvellePartie = false;
            objetMsg = null;
        }

        if (!erreurDecodageInfosDebutDePartie) {
            // The engine is a single thread managed by MoteurDeJeuManager. If one from an earlier
            // screen is still alive, no game is started and the error exit shows the "waiting for
            // engine" message.
            if (!MoteurDeJeuManager.getInstance().threadMoteurDeJeuEnVie()) { //on ne lance une partie
                // que si le thread du moteur de jeu n'est pas déjà en vie

                StickyPartieDebugInfo.setDemarragePartie();

                moteurDeJeu = MoteurDeJeuManager.getInstance().creerEtDemarrerMoteur(this);

                // Ranking points arrive as a JSON object keyed "1", "2", … and are read until the
                // first missing number. For {"1":10,"2":6,"4":3}, only teams 1 and 2 are kept. A
                // parse error is reported to Crashlytics and keeps the entries read so far.
                if (detailsPtsClassement != null && !detailsPtsClassement.isEmpty()) {
                    try {
                        JSONObject jsonDetails = new JSONObject(detailsPtsClassement);
                        int compteurEquipe = 1;
                        dictPointsClassement = new HashMap<>();
                        // clés numérotées consécutivement à partir de 1
                        while (jsonDetails.has(String.valueOf(compteurEquipe))) {
                            dictPointsClassement.put(String.valueOf(compteurEquipe), jsonDetails.getInt(String.valueOf(compteurEquipe)));
                            compteurEquipe++;
                        }
                    } catch (JSONException exc) {
                        FirebaseCrashlytics.getInstance().recordException(exc);
                    }
                }

                // Final positions are read for every key present, whatever its name. A bad value
                // stops the loop, is reported, and keeps the entries read so far.
                if (detailsPosGagnees != null && !detailsPosGagnees.isEmpty()) {
                    try {
                        JSONObject jsonDetails = new JSONObject(detailsPosGagnees);
                        Iterator<String> cles = jsonDetails.keys();
                        dictPosFinales = new HashMap<>();
                        while (cles.hasNext()) {
                            String cle = cles.next();
                            dictPosFinales.put(cle, jsonDetails.getInt(cle));
                        }
                    } catch (JSONException exc) {
                        FirebaseCrashlytics.getInstance().recordException(exc);
                    }
                }

                boolean demarragePartieOK = true;

                // Starts the game in the engine. Only the online start can fail, and
                // demarragePartieOK stays true on the local and load paths.
                if (lancerNouvellePartie) {
                    if (partieAChargerEstEnLigne) { //si partie en ligne et que ce n'est pas une partie à charger
                        demarragePartieOK = moteurDeJeu.debutDePartieEnLigne(nomPartie, idPartieEnLigne, nbToursDeJeu, versionMoteur, toursRepopObjets, objetMsg, nbLignes, detailsCases, idsObjetsDeDepart, partieEnLigneFinDePartiePubliee, dictPointsClassement, dictPosFinales, indexJoueurActif, versionForceReset);
                    } else {
                        moteurDeJeu.debutDePartieLocale();
                    }
                } else { //on charge partie
                    moteurDeJeu.initChargementPartie(idPartieACharger, partieEnLigneFinDePartiePubliee, dictPointsClassement, dictPosFinales);
                }

                if (demarragePartieOK) {
                    // The online flag is taken from the engine rather than the intent, because a
                    // loaded save carries its own mode.
                    partieCouranteEstEnLigne = moteurDeJeu.partieEstEnLigne();
                    if (partieCouranteEstEnLigne) {
                        idPartieCouranteEnLigne = moteurDeJeu.getIdPartieEnLigne();
                        // Player notifications for this online game are cleared, since the game is
                        // now open.
                        GestionnaireNotifications.getInstance().supprimerNotifJoueurPourPartie(idPartieCouranteEnLigne);
                        gestionnaireRecupProchaineCI = new GestionnaireRecupProchaineCI(idPartieCouranteEnLigne);
                        // onStart ran before this load knew the game was online: the live queries
                        // are taken here.
                        LiveQueryReceiver.getInstance().setListenerLiveQuery(this);
                        LiveQueryReceiver.getInstance().partieDemarree();
                    }

                    selectionneurCases = new SelectionneurCases(this, this);
                    selectionneurChemin = new SelectionneurChemin(this, this);

                    gestionnaireInfobulles = new GestionnaireInfobulles(this);

                    // Board size: one column per player and the engine's row count. Both must be
                    // set before the zoom bound, the under-board heights and the board bitmap
                    // dimensions are computed below.
                    NB_COLONNES = moteurDeJeu.recupererListeJoueurs().size();
                    NB_LIGNES = moteurDeJeu.getNbLignes();
                    // Maximum zoom-out is the board width over 82% of the screen width. For
                    // example, 12 columns of 100 px on a 1000 px screen give 1200 / 820 ≈ 1.46.
                    FACTEUR_ZOOM_MAX = ((float) (LARGEUR_CASE * NB_COLONNES) / ((float) UIdefaultData.screenWidth * 0.82f));
                    if (isModeTablette() && NB_COLONNES < 10) {
                        FACTEUR_ZOOM_MAX = ((float) LARGEUR_CASE * 10 / ((float) UIdefaultData.screenWidth * 0.82f));
                    }
                    // Only queues the initial zoom; the first update applies it through
                    // updateScale(), clamped to [0.5, FACTEUR_ZOOM_MAX].
                    updateScale(FACTEUR_ZOOM_MAX);
                    recalculRectSrcPlateauNecessaire = true;

                    infosTourCourant = moteurDeJeu.recupererInfosTourCourant();

                    afficheurChoixKlaxon = new AfficheurChoixKlaxon(this);
                    afficheurChoixAction = new AfficheurChoixAction(this);

                    selectionneurObjets = new SelectionneurObjets(this, selectionneurChemin);
                    selectionneurObjets.setListener(this);

                    SpritesDes.chargerLesTextures(this);
                    lanceurDes = new LanceurDes(this);

                    consoleInformative = new ConsoleInformative(this);
                    bandeauSuperieur = new BandeauSuperieur(this, getCanvas());

                    // Cutout preference: "0" shifts the menu down to the cutout's bottom only when
                    // the menu rectangle overlaps the cutout, "1" always shifts it by 41% of the
                    // menu height (a 200 px menu gives 82 px), and any other value leaves it in
                    // place.
                    int modeAdaptationCutout = Integer.parseInt(sharedPreferences.getString(getResources().getString(R.string.preference_perfs_cutout_key), "0"));
                    int hauteurMenu = bandeauSuperieur.getHauteurMenu();
                    if (modeAdaptationCutout == 0) {// décalage seulement si l'encoche chevauche le menu
                        if (new Rect(0, 0, UIdefaultData.screenWidth, hauteurMenu).intersect(new Rect(UIdefaultData.topCutoutPosX, UIdefaultData.topCutoutPosY, UIdefaultData.topCutoutPosX + UIdefaultData.topCutoutWidth, UIdefaultData.topCutoutPosY + UIdefaultData.topCutoutHeight))) {
                            deltaYMenu = UIdefaultData.topCutoutPosY + UIdefaultData.topCutoutHeight;
                            bandeauSuperieur.setDeltaYMenu(deltaYMenu);
                        }
                    } else if (modeAdaptationCutout == 1) { // décalage proportionnel à la hauteur du menu
                        deltaYMenu = (int) (hauteurMenu * 0.41);
                        bandeauSuperieur.setDeltaYMenu(deltaYMenu);
                    }
                    // Info lines drawn by drawAfterSprite start just under the possibly shifted
                    // menu.
                    posYLigne1Infos = hauteurMenu + deltaYMenu;

                    indicateurClassement = new IndicateurClassement(this, bandeauSuperieur.getPosBasMenu(), getCanvas());

                    // Every kind of contextual content is registered with the console up front, so
                    // later afficherInfosContextuelles calls can be routed by information type.
                    consoleContextuelle = new ConsoleContextuelle(this);
                    consoleContextuelle.enregistrerContenuConsole(new ContexteCombat(consoleContextuelle, getCanvas()));
                    consoleContextuelle.enregistrerContenuConsole(new ContexteDetailsJoueursV2(consoleContextuelle, getCanvas(), moteurDeJeu.recupererListeJoueurs(), moteurDeJeu.getVersionMoteur()));
                    consoleContextuelle.enregistrerContenuConsole(new ContexteDetailsObstacle(consoleContextuelle, getCanvas(), InfosContextuelles.TypeInformationsContextuelle.DetailsObstacle));
                    consoleContextuelle.enregistrerContenuConsole(new ContexteDetailsObstacle(consoleContextuelle, getCanvas(), InfosContextuelles.TypeInformationsContextuelle.DetailsPiegeOuCrotte));
                    consoleContextuelle.enregistrerContenuConsole(new ContexteDetailsEquipesV2(consoleContextuelle, getCanvas()));
                    consoleContextuelle.enregistrerContenuConsole(new ContexteAvancePieces(consoleContextuelle, getCanvas()));
                    consoleContextuelle.enregistrerContenuConsole(new ContexteDoubleDetente(consoleContextuelle, getCanvas()));
                    consoleContextuelle.enregistrerContenuConsole(new ContextePestiferation(consoleContextuelle, getCanvas()));
                    consoleContextuelle.enregistrerContenuConsole(new ContexteInfection(consoleContextuelle, getCanvas()));
                    consoleContextuelle.enregistrerContenuConsole(new ContexteAimeLesCadeaux(consoleContextuelle, getCanvas()));

                    indicateurLiaisonServeur = new IndicateurLiaisonServeur(this);
                    indicateurNePasTuerLApp = new IndicateurNePasTuerLApp(this, indicateurLiaisonServeur);

                    // Chained assignment: both fields get the raw sum of the three panel heights;
                    // the next lines then set the minimum and scale the plain maximum by the zoom
                    // bound.
                    HAUTEUR_ZONE_SOUS_PLATEAU_MAX_FZ1 = HAUTEUR_ZONE_SOUS_PLATEAU_MAX = consoleInformative.getHauteurSpriteConsoleInformative() + consoleContextuelle.getHauteurSpriteConsole() + lanceurDes.getHauteurSpritePisteDes();
                    HAUTEUR_ZONE_SOUS_PLATEAU_MIN_FZ1 = consoleInformative.getHauteurSpriteConsoleInformative();
                    HAUTEUR_ZONE_SOUS_PLATEAU_MAX = (int) (HAUTEUR_ZONE_SOUS_PLATEAU_MAX * FACTEUR_ZOOM_MAX);
                    // The game starts with only the informative console below the board, which is
                    // the minimum height.
                    hauteurZoneSousPlateauCourante_FZ1 = consoleInformative.getHauteurSpriteConsoleInformative();
                    StickyApp.log(LOG_TAG, "DEBUG_JOL - init - ", " h : " + hauteurZoneSousPlateauCourante_FZ1, false);

                    LARGEUR_PLATEAU = (NB_COLONNES * LARGEUR_CASE) ;
                    HAUTEUR_PLATEAU = (HAUTEUR_CASE * NB_LIGNES);

                    gestionnaireSpritesObjets = new GestionnaireSpritesObjets(this, this);
                    gestionnaireStickys = new GestionnaireSpritesStickys(this, this, gestionnaireSpritesObjets);
                    gestionnaireSpritesIndicationsChoc = new GestionnaireSpritesIndicationsChoc(this);
                    gestionnaireSpritesAnimationChocs = new GestionnaireSpritesAnimationChocs(this, NB_COLONNES);


                    dessinateurPlateau = new DessinateurPlateau(this, moteurDeJeu.getPartieIdUnique(), moteurDeJeu.getNbLignes(), moteurDeJeu.getNbColonnes(), HAUTEUR_ZONE_SOUS_PLATEAU_MAX_FZ1);
                    cameraScroll = new CameraScroll(this);

                    Log.i(LOG_TAG, "Creation bitmap plateau de jeu, dim : " + LARGEUR_PLATEAU + " par " + (HAUTEUR_PLATEAU + HAUTEUR_ZONE_SOUS_PLATEAU_MAX) + "(" + HAUTEUR_PLATEAU + " + " + HAUTEUR_ZONE_SOUS_PLATEAU_MAX + ") pour " + NB_COLONNES + " colonnes et " + NB_LIGNES + " lignes");

                    // A zero width (no players) or zero height would make a zero-sized board
                    // bitmap, so load fails loudly here instead.
                    if (LARGEUR_PLATEAU == 0 || (HAUTEUR_PLATEAU + HAUTEUR_ZONE_SOUS_PLATEAU_MAX) == 0) {
                        throw new RuntimeException(new Exception("Erreur creation bitmap plateau de jeu, dim : " + LARGEUR_PLATEAU + " par " + (HAUTEUR_PLATEAU + HAUTEUR_ZONE_SOUS_PLATEAU_MAX) + "(" + HAUTEUR_PLATEAU + " + " + HAUTEUR_ZONE_SOUS_PLATEAU_MAX + ") pour " + NB_COLONNES + " colonnes et " + NB_LIGNES + " lignes"));
                    }

                    // Both source rectangles start at screen size at the origin;
                    // calculerRectSrcPlateau moves them on the first update, since the dirty flag
                    // was set above.
                    rectSrcPlateau = new Rect(0, 0, UIdefaultData.screenWidth, UIdefaultData.screenHeightWithoutStatusBar);
                    rectSrcPlateauAFacteurZoom1 = new Rect(0, 0, UIdefaultData.screenWidth, UIdefaultData.screenHeightWithoutStatusBar);
                    bgScroll = new SPoint(0, 0);
                    bgScrollCopy = new SPoint(0, 0);

                    // Gives CameraUtils the board size and menu height it needs to compute the
                    // scroll limits that the clamps read.
                    CameraUtils.initialiserValeursDeScroll(NB_LIGNES, NB_COLONNES, bandeauSuperieur.getHauteurMenu());

                    // Player stickies are created now, so updateChgtPartie can highlight and
                    // centre on them.
                    gestionnaireStickys.creerStickysSprites();

                    moteurDeJeu.getHandler().obtainMessage();

                    // First message to the engine. A new online game asks it to start, with arg1 =
                    // 1 in replay mode. A loaded game asks it to load idPartieACharger, online or
                    // local. A new local game needs no message and marks the engine's loading as
                    // done directly.
                    if (lancerNouvellePartie) {
                        if (partieAChargerEstEnLigne) {
                            envoyerMsgMoteurDeJeu(MoteurGraphiqueMoteurDeJeuMsgs.DemarrerPartieEnLigne.getMsgId(), OrigineEnvoiMsgMoteurDeJeu.LancerPartieEnLigne, partieAChargerEnReplay ? 1 : 0) ;
                        } else {
                            gestionnairePhaseChargement.setChargementMoteurDeJeuTermine();
                        }
                    } else {
                        if (partieAChargerEstEnLigne) {
                            envoyerMsgMoteurDeJeu(MoteurGraphiqueMoteurDeJeuMsgs.ChargerPartieEnLigne.getMsgId(), OrigineEnvoiMsgMoteurDeJeu.ChargerPartieEnLigne, idPartieACharger, partieAChargerEnReplay ? 1 : 0);
                        } else {
                            envoyerMsgMoteurDeJeu(MoteurGraphiqueMoteurDeJeuMsgs.ChargerPartieLocale.getMsgId(), OrigineEnvoiMsgMoteurDeJeu.ChargerPartieLocale, idPartieACharger, partieAChargerEnReplay ? 1 : 0);
                        }
                    }

                } else {
                    messageErreurDemarragePartie = getResources().getString(R.string.partie_en_ligne_erreur_debut_de_partie);
                    erreurDecodageInfosDebutDePartie = true;
                }
            } else {
                erreurDecodageInfosDebutDePartie = true;
                messageErreurDemarragePartie = getResources().getString(R.string.partie_en_ligne_en_attente_fin_moteur_de_jeu);
            }
        }

        // Common error exit. It pauses the engine, sets enCoursDeDestruction so update and the
        // accessors stop calling the engine, shows the chosen message, stops the engine thread and
        // closes the screen.
        if (erreurDecodageInfosDebutDePartie) {
                e_paused = true;
                enCoursDeDestruction = true;
                StickyApp.afficherMessageParToastOnUIThread(this, messageErreurDemarragePartie, 1);
                MoteurDeJeuManager.getInstance().stopperMoteur();
                finish();
        }
    } // fin methode load

    /**
     * Dice settings from the engine, or a default ParametrageDes once teardown has begun.
     */
    public ParametrageDes getParametrageDes() {
        if (!enCoursDeDestruction) {
            return moteurDeJeu.getParametrageDes();
        } else {
            return new ParametrageDes();
        }
    }

    public boolean isPartieCouranteEstEnLigne() {
        return partieCouranteEstEnLigne;
    }

    /**
     * This and the following accessors share one pattern: they ask the engine while the screen is
     * alive and return a neutral default (false, 1, empty list, null) once enCoursDeDestruction is
     * set, since moteurDeJeu is null by then.
     */
    public boolean isPartieCouranteEstEnEquipe(){
        if (!enCoursDeDestruction) {
            return moteurDeJeu.partieEstEnEquipe();
        } else {
            return false;
        }
    }

    public int nbJoueursParEquipe(){
        if (!enCoursDeDestruction) {
            return moteurDeJeu.nbJoueursParEquipe();
        } else {
            return 1;
        }
    }

    /**
     * Wrapped as unmodifiable, so callers cannot reorder the engine's list.
     */
    public List<Joueur> getListeOrdonneeProchainsJoueurs(){
        if (!enCoursDeDestruction) {
            return Collections.unmodifiableList(moteurDeJeu.getListeOrdonneeProchainsJoueurs());
        } else {
            return Collections.emptyList();
        }
    }

    public List<Joueur> getListeOrdonneeJoueurs(){
        if (!enCoursDeDestruction) {
            return Collections.unmodifiableList(moteurDeJeu.getListeOrdonneeJoueurs());
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Collects the players whose team id matches. The result is empty for games without teams and
     * during teardown, and is always unmodifiable.
     */
    public List<Joueur> getListeJoueursEquipe(long idEquipe){
        List<Joueur> listeJoueursEquipe = new ArrayList<>();
        if (!enCoursDeDestruction && isPartieCouranteEstEnEquipe()) {
            for (Joueur joueur : moteurDeJeu.recupererListeJoueurs()) {
                if (joueur.getEquipe() == idEquipe) {
                    listeJoueursEquipe.add(joueur);
                }
            }
        }
        return Collections.unmodifiableList(listeJoueursEquipe);
    }

    public String getIdPartieCouranteEnLigne() {
        return idPartieCouranteEnLigne;
    }

    /**
     * Frame rate used to size animation steps. The target is 80% of the preferred rate when that
     * rate is below the past-session average, otherwise the average. If the measured rate is below
     * the target, the average is returned instead. For example, with preferred 60, average 48 and
     * measured 30, the target is 48 and 48 is returned.
     */
    public int getCurrentFrameRate() {
        int fr = getE_current_framerate();
        //Cible : 80% du framerate préféré s'il est inférieur à la moyenne des sessions précédentes, sinon cette moyenne
        long valeurCible;
        if (getPreferedFrameRate() < nbFPSMoyenSessionsPrecedentes) {
            valeurCible = (long) (getPreferedFrameRate() * 0.8);
        } else {
            valeurCible = nbFPSMoyenSessionsPrecedentes;
        }
        if (valeurCible > fr) {
            fr = nbFPSMoyenSessionsPrecedentes;
        }
        return fr;
    }

    public CameraScroll getCameraScroll() {
        return cameraScroll;
    }

    public ConsoleInformative getConsoleInformative() {
        return consoleInformative;
    }

    public ConsoleContextuelle getConsoleContextuelle() {
        return consoleContextuelle;
    }

    public AfficheurChoixKlaxon getAfficheurChoixKlaxon() {
        return afficheurChoixKlaxon;
    }

    public AfficheurChoixAction getAfficheurChoixAction() {
        return afficheurChoixAction;
    }

    public LanceurDes getLanceurDes() {
        return lanceurDes;
    }

    public SelectionneurObjets getSelectionneurObjets() {
        return selectionneurObjets;
    }

    public SelectionneurChemin getSelectionneurChemin() {
        return selectionneurChemin;
    }

    /**
     * Grows the reserved area under the board by increment, capped at
     * HAUTEUR_ZONE_SOUS_PLATEAU_MAX_FZ1. If the active player's sticky would then sit in the
     * hidden area, the camera scrolls down by the same amount, converted to zoomed pixels.
     */
    public void incrementerHauteurZoneSousPlateauCourante_FZ1(int increment, float hauteurTotaleDisponible) {
        hauteurZoneSousPlateauCourante_FZ1 = Math.min(hauteurZoneSousPlateauCourante_FZ1 + increment, HAUTEUR_ZONE_SOUS_PLATEAU_MAX_FZ1);
        StickyApp.log(LOG_TAG, "DEBUG_JOL - " + "increment - ", " h : " + hauteurZoneSousPlateauCourante_FZ1 + " (increment " + increment + ")", false);

        //Décaler le background si sticky courant caché par plateau
        float hauteurTotaleAffichage = hauteurTotaleDisponible;
        if (consoleInformative.getEtatAffichageElementIHM() == EtatAffichageElementIHM.Affiche) {
            hauteurTotaleAffichage -= consoleInformative.getHauteurSpriteConsoleInformative();
        }
        SpriteJoueur spriteJoueur = gestionnaireStickys.getSpriteStickyEnCoursDeTour();
        int hauteurStickyEnCoursDeTour = Math.round(spriteJoueur.getHeight() / facteurZoom);
        if (consoleContextuelle.getEtatAffichageElementIHM() == EtatAffichageElementIHM.Affiche) {
            //Je vérifie si la position du joueur est potentiellement cachée par la console contextuelle
            int largeurJoueur = Math.round(spriteJoueur.getWidth() / facteurZoom);
            // Horizontal overlap test: the ranges are disjoint only if the sticky ends before the
            // console starts or starts after the console ends. For example, a sticky at x 100–160
            // and a console at 150–400 overlap.
            if (!((spriteJoueur.getPosition().x + largeurJoueur) < consoleContextuelle.getPosition().x || spriteJoueur.getPosition().x > consoleContextuelle.getPosition().x + consoleContextuelle.getLargeurConsole())) {
                hauteurTotaleAffichage -= consoleContextuelle.getHauteurSpriteConsole();
            }
        }
        // The sticky counts as hidden when its top plus 1.5 sticky heights reaches the usable
        // height. For example, a usable height of 900 with a sticky at y 820 and 60 px high gives
        // 820 + 90 = 910 ≥ 900, so the camera scrolls.
        if (hauteurTotaleAffichage <= spriteJoueur.getPosition().y + (hauteurStickyEnCoursDeTour * 1.50f)) {
            bgScroll.addY((int) (increment * facteurZoom));
            recalculRectSrcPlateauNecessaire = true;
        }
    }

    /**
     * Shrinks the reserved area, never below the informative console height, and asks for a
     * rectangle recalculation so the scroll limits follow.
     */
    public void decrementerHauteurZoneSousPlateauCourante_FZ1(int increment) {
        hauteurZoneSousPlateauCourante_FZ1 = Math.max(hauteurZoneSousPlateauCourante_FZ1 - increment, HAUTEUR_ZONE_SOUS_PLATEAU_MIN_FZ1);
        StickyApp.log(LOG_TAG, "DEBUG_JOL - " + "increment - ", " h : " + hauteurZoneSousPlateauCourante_FZ1 + " (decrement " + increment + ")", false);
        recalculRectSrcPlateauNecessaire = true;
    }

    /**
     * Writes to the informative console when it exists, so engine logs arriving before load or
     * after teardown are dropped.
     */
    public void logTexteDansConsole(String texte) {
        if (consoleInformative != null) {
            consoleInformative.afficherTexte(texte);
        }
    }

    public void afficherIndicateurLiaisonServeur() {
        if (indicateurLiaisonServeur != null) {
            indicateurLiaisonServeur.afficherIndicateur();
        }
    }

    public void masquerIndicateurLiaisonServeur() {
        if (indicateurLiaisonServeur != null) {
            indicateurLiaisonServeur.masquerIndicateur();
        }
    }

    public void afficherIndicateurNePasTuerLApp() {
        if (indicateurNePasTuerLApp != null) {
            indicateurNePasTuerLApp.afficherIndicateur();
        }
    }

    public void masquerIndicateurNePasTuerLApp() {
        if (indicateurNePasTuerLApp != null) {
            indicateurNePasTuerLApp.masquerIndicateur();
        }
    }

    /**
     * Runs each frame of the ChargementMoteurGraphique phase. For an online game with
     * synchronisation steps, it replays them without animation, picks the player to highlight and
     * the cell to centre on, and rebuilds gifts and ground obstacles. It then either plays the
     * computed step directly or waits for a camera move, and closes the loading phase accordingly.
     */
    private void updateChgtPartie() {
        ResultatsStepJeuSynchroPartie resultatsStepJeuSynchroPartie = moteurDeJeu.getResultatsStepJeuSynchroPartie();
        ResultatStepJeu resultatStepJeuSynchroCourant = moteurDeJeu.getResultatStepJeuCalcule();

        SPoint positionForcerCentrageCameraPourJoueurEnCours = null;
        Joueur joueurReelEnCours = null;
        Joueur joueurVisuelEnCours = null;

        numeroTourDeJeu = this.moteurDeJeu.numeroDuTour();
        nombreTourDeJeu = this.moteurDeJeu.nombreDeToursDeJeu();

        // If the last synchronisation step carries an interaction, the sequencer waits for graphic
        // processing, so gererRejeuCloudInteraction will replay it; otherwise the turn sequence
        // restarts.
        if (this.partieCouranteEstEnLigne && !resultatsStepJeuSynchroPartie.isEmpty()) {
            if (resultatsStepJeuSynchroPartie.isDernierResultatPossedeInteraction()) {
                //La dernière interaction reçue reste à traiter par le séquenceur graphique
                this.sequencementTourDeJeu.forceEtat(SequencementTourDeJeu.EtatsSequencementTourDeJeu.EnAttenteTraitementStepGraphique);
            } else {
                this.sequencementTourDeJeu.resetSequencement();
            }
            // Each step is applied instantly through tourDeSynchronisation. The last step that
            // names a player in interaction is remembered as a fallback for the highlight.
            for (ResultatStepJeu resultatStepJeuSynchro : resultatsStepJeuSynchroPartie) {
                tourDeSynchronisation(resultatStepJeuSynchro);
                if (resultatStepJeuSynchro.nouveauJoueurEnInteraction.getTarget() != null) {
                    joueurVisuelEnCours = resultatStepJeuSynchro.nouveauJoueurEnInteraction.getTarget();
                }
            }

            //Recherche, depuis la fin, du dernier step portant une interaction ou un joueur en interaction
            ListIterator<ResultatStepJeu> litr = resultatsStepJeuSynchroPartie.listIterator(resultatsStepJeuSynchroPartie.size());
            while (litr.hasPrevious()) {
                ResultatStepJeu step = litr.previous();
                if (step.getNouveauJoueurPourLequelEstJoueeLInteraction() != null) {
                    joueurReelEnCours = step.getNouveauJoueurPourLequelEstJoueeLInteraction();
                    joueurVisuelEnCours = step.getJoueurJouantLInteractionPourAdversaire();
                    positionForcerCentrageCameraPourJoueurEnCours = joueurReelEnCours.getPositionSurPlateau();
                    break;
                } else if (step.nouveauJoueurEnInteraction.getTarget() != null) {
                    joueurVisuelEnCours = step.nouveauJoueurEnInteraction.getTarget();
                    positionForcerCentrageCameraPourJoueurEnCours = joueurVisuelEnCours.getPositionSurPlateau();
                    break;
                }
            }
            // The surbrillance type depends on whether the visual player (the one acting for the
            // opponent) is local; the engine's local-player test decides between JoueurDistant and
            // JoueurDistantInteractionLocale.
            if (joueurReelEnCours != null) {
                GestionnaireSpritesStickys.TypesJoueurEnSurbrillance surbrillance = !this.moteurDeJeu.joueurEstUnJoueurLocal(joueurVisuelEnCours.getId())
                        ? GestionnaireSpritesStickys.TypesJoueurEnSurbrillance.JoueurDistant
                        : GestionnaireSpritesStickys.TypesJoueurEnSurbrillance.JoueurDistantInteractionLocale;
                gestionnaireStickys.setStickyEnCoursDeJeu(joueurReelEnCours.getId(), surbrillance);
                indicateurClassement.setIdJoueurEnCoursDeJeu(joueurReelEnCours.getId());
            } else if (joueurVisuelEnCours != null) {
                if (!this.moteurDeJeu.joueurEstUnJoueurLocal(joueurVisuelEnCours.getId())) {
                    gestionnaireStickys.setStickyEnCoursDeJeu(joueurVisuelEnCours.getId(), GestionnaireSpritesStickys.TypesJoueurEnSurbrillance.JoueurDistant);
                    indicateurClassement.setIdJoueurEnCoursDeJeu(joueurVisuelEnCours.getId());
                } else {
                    gestionnaireStickys.setStickyEnCoursDeJeu(joueurVisuelEnCours.getId(), GestionnaireSpritesStickys.TypesJoueurEnSurbrillance.JoueurLocal);
                    indicateurClassement.setIdJoueurEnCoursDeJeu(joueurVisuelEnCours.getId());
                }
            }

            // Centring uses cause ChargementPartie, so surDeplacementCameraTermine will close the
            // residual loading actions when the camera arrives.
            if (positionForcerCentrageCameraPourJoueurEnCours != null) {
                centrerCameraSurStickySurChgtPartie(positionForcerCentrageCameraPourJoueurEnCours);
            }
        }

        // Gifts on the board and gifts currently absent are recreated without animation, only if
        // their sprites are missing, so calling this each loading frame does not duplicate them.
        gestionnaireSpritesObjets.creerSpritesCaseCadeauxSiNonPresentsEtSansAnim(moteurDeJeu.recupererListeCasesCadeaux(), true);
        gestionnaireSpritesObjets.creerSpritesCaseCadeauxSiNonPresentsEtSansAnim(moteurDeJeu.recupererListeCasesCadeauxAbsents(), false);

        for (CaseObstacle caseObstacle : moteurDeJeu.recupererListeCaseAvecObstacle()) {
            // Life points decide the obstacle's look. More than 1 left means it can still take a
            // hit. Exactly 1 or fewer, with an initial value above 1, means it was already
            // damaged: an initial 3 with 1 left gives dejaEndommage = true.
            boolean seraDetruitSurCasePlusImportant = caseObstacle.getPointsDeVie() > 1;
            //Obstacle ayant déjà perdu des points de vie
            boolean dejaEndommage = !seraDetruitSurCasePlusImportant && caseObstacle.getPointsDeVieInitial() > 1;

            // Traps and droppings are ground objects and go through the object path with the
            // current sticky's id; every other obstacle type uses its sprite index.
            if (caseObstacle.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Piege)) {
                gestionnaireSpritesObjets.ajouterObjetAuSolSansAnimationSiNonPresent(Objet.TypeObjet.Piege, caseObstacle.getCoordonneesCase(), caseObstacle.isEstDetruit(), caseObstacle.isEstVisible(), caseObstacle.isEstInfecte(), seraDetruitSurCasePlusImportant, dejaEndommage, gestionnaireStickys.getIdStickyEnCoursDeTour());
            } else if (caseObstacle.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Crotte)) {
                gestionnaireSpritesObjets.ajouterObjetAuSolSansAnimationSiNonPresent(Objet.TypeObjet.Crotte, caseObstacle.getCoordonneesCase(), caseObstacle.isEstDetruit(), caseObstacle.isEstVisible(), caseObstacle.isEstInfecte(), seraDetruitSurCasePlusImportant, dejaEndommage, gestionnaireStickys.getIdStickyEnCoursDeTour());
            } else  {
                gestionnaireSpritesObjets.ajouterObstacleAuSolSansAnimationSiNonPresent(caseObstacle.getTypeObstacle().getNomObstacle(), caseObstacle.getIndexSprite(), caseObstacle.getCoordonneesCase(), caseObstacle.isEstDetruit(), caseObstacle.isEstInfecte());
            }
        }

        //Sans interaction en attente ni centrage caméra, le tour de jeu calculé est joué directement
        if (!this.partieCouranteEstEnLigne || resultatsStepJeuSynchroPartie.isEmpty() || !resultatsStepJeuSynchroPartie.isDernierResultatPossedeInteraction() ) {
            if (positionForcerCentrageCameraPourJoueurEnCours == null) {
                sequencementTourDeJeu.forceEtat(SequencementTourDeJeu.EtatsSequencementTourDeJeu.ResultatStepJeuPret);
                tourDeJeu(resultatStepJeuSynchroCourant);
            }
        }

        // Without a camera move, loading ends now; with one, the phase waits for
        // surDeplacementCameraTermine to report that the residual actions are done.
        if (positionForcerCentrageCameraPourJoueurEnCours == null) {
            gestionnairePhaseChargement.setChargementMoteurGraphiqueTermine();
        } else {
            gestionnairePhaseChargement.setChargementMoteurGraphiqueTermineAvecActionsResiduelles();
        }
    }

    public boolean joueurEstUnJoueurLocal(long idJoueur) {
        if (!enCoursDeDestruction) {
            return moteurDeJeu.joueurEstUnJoueurLocal(idJoueur);
        } else {
            return false;
        }
    }

    /**
     * Tests the engine's active player. During teardown it returns false without calling
     * getJoueurActif.
     */
    public boolean joueurActifEstUnJoueurLocal() {
        if (!enCoursDeDestruction) {
            return moteurDeJeu.joueurEstUnJoueurLocal(getJoueurActif().getId());
        } else {
            return false;
        }
    }

    public List<Joueur> recupererListeJoueurs() {
        if (!enCoursDeDestruction) {
            return moteurDeJeu.recupererListeJoueurs();
        } else {
            return Collections.emptyList();
        }
    }

    public Joueur getJoueurActif() {
        if (!enCoursDeDestruction) {
            return moteurDeJeu.getJoueurActif();
        } else {
            return null;
        }
    }

    public Joueur joueurDepuisIndex(int index) {
        if (!enCoursDeDestruction) {
            return moteurDeJeu.joueurDepuisIndex(index);
        } else {
            return null;
        }
    }

    public boolean joueurEstDeplace(Joueur joueur) {
        if (!enCoursDeDestruction) {
            return moteurDeJeu.joueurEstDeplace(joueur);
        } else {
            return false;
        }
    }

    /**
     * Linear search through the player list by id; returns null when no player matches, including
     * during teardown, when the list is empty.
     */
    public Joueur joueurDepuisId(long idJoueur) {
        Joueur joueurRecherche = null;

        for (Joueur jou : recupererListeJoueurs()) {
            if (jou.getId() == idJoueur) {
                joueurRecherche = jou;
                break;
            }
        }

        return joueurRecherche;
    }

    public int getClassementJoueur(long idJoueur) {
        if (!enCoursDeDestruction) {
            return moteurDeJeu.getClassementJoueur(idJoueur);
        } else {
            return 1;
        }
    }

    public List<Joueur> recupererListeJoueursOrdonneeSelonclassement() {
        if (!enCoursDeDestruction) {
            return moteurDeJeu.recupererListeJoueursOrdonneeSelonclassement();
        } else {
            return Collections.emptyList();
        }
    }

    public List<AbstractScoreEquipe> recupererListeEquipesOrdonneeSelonclassement() {
        if (!enCoursDeDestruction) {
            return moteurDeJeu.recupererListeEquipessOrdonneeSelonclassement();
        } else {
            return Collections.emptyList();
        }
    }


    /**
     * Id of the sticky currently highlighted as playing, taken from the sticky manager rather than
     * the engine.
     */
    public long recupererIdJoueurActif()
    {
        return gestionnaireStickys.getSpriteStickyEnCoursDeTour().getId();
    }

    /**
     * Hands a cloud interaction to the engine so it is saved with the game data; dropped during
     * teardown.
     */
    public void mettreCloudInteractionEnSauvegarde(CloudInteraction cloudInteraction)
    {
        if (!enCoursDeDestruction)
        {
            moteurDeJeu.ajouterCloudInteractionAuxDonneesASauvegarder(cloudInteraction);
        }
    }


    /**
     * Creates the scroll on/off icon and adds it to the engine's sprite group so it is drawn.
     */
    private void creerSpriteIconeScrollOn() {
            scrollOnOffSprite = new ScrollOnOffSprite(this);
            addToSpriteGroup(scrollOnOffSprite);
    }


    public final float getFacteurZoom() {
        return facteurZoom;
    }

    /**
     * Returns the shared copy refreshed with bgScroll's current values. A later call overwrites
     * it, so callers must read it right away.
     */
    public final SPoint getReadOnlyBgScroll() {
        bgScrollCopy.setX(bgScroll.getX());
        bgScrollCopy.setY(bgScroll.getY());
        return bgScrollCopy;
    }

    public Float2 getAgrandissementRectSrcPlatFZ1(){
        return agrandissementRectSrcPlatFZ1;
    }


    /**
     * Starts an animated camera move that brings the given board cell into the central screen
     * zone; the listener hears when it ends.
     */
    public void centrerCameraSurPoint(SPoint case_pour_centrer, CameraScroll.CauseDeplacementCamera cause,
                                      DeplacementCameraListener listener)
    {
        cameraScroll.initialiserScrollCameraCentrePlateauVersPoint(case_pour_centrer,
                                                                   CameraScroll.ZoneCibleEcran.ZoneCentrale,
                                                                   cause,
                                                                   listener);
    }

    /**
     * Same, but ignored while another camera move is running, so selecting a player cannot
     * interrupt an engine-driven move.
     */
    public void centrerCameraSurPointSiAucunScroll(SPoint case_pour_centrer,
                                        CameraScroll.CauseDeplacementCamera cause,
                                        DeplacementCameraListener listener)
    {
        if (cameraScroll.isScrollCameraEnCours()==false) {
            centrerCameraSurPoint(case_pour_centrer, cause, listener);
        }
    }


    /**
     * Engine-requested centring on a sticky. The camera is given the cell coordinates, and its
     * cause CentrerSurStickySurDemandeMoteurJeu makes surDeplacementCameraTermine post
     * FinDeplacementCamera back to the engine.
     */
    private void centrerCameraSurStickySurDemandeMoteur(SPoint case_avec_sticky_pour_centrer) {
        // la case (n) commence en pixel (n x HAUTEUR_CASE) et se termine en ((n+1) x HAUTEUR_CASE)
        // il faut donc ajouter la demi largeur et hauteur du sprite sticky
        // et en plus il faut prendre en compte le décallage pour centrer le sprite sticky dans la case
        int decallageX = (LARGEUR_CASE - SpritesUtils.TypeSprites.Sticky.getLargeur()) / 2;
        int decallageY = (HAUTEUR_CASE - SpritesUtils.TypeSprites.Sticky.getHauteur()) / 2;

        SPoint pixel_centre_case = new SPoint(
                decallageX + (case_avec_sticky_pour_centrer.getX() * LARGEUR_CASE)
                        + SpritesUtils.TypeSprites.Sticky.getLargeur()/2,
                decallageY + (case_avec_sticky_pour_centrer.getY() * HAUTEUR_CASE)
                        + SpritesUtils.TypeSprites.Sticky.getHauteur()/2);

        cameraScroll.initialiserScrollCameraCentrePlateauVersPoint(case_avec_sticky_pour_centrer,
                CameraScroll.ZoneCibleEcran.ZoneCentrale,
                CameraScroll.CauseDeplacementCamera.CentrerSurStickySurDemandeMoteurJeu, this);
    }

    /**
     * Loading-time centring on a sticky. The cause ChargementPartie makes the camera's end
     * callback close the residual loading actions.
     */
    private void centrerCameraSurStickySurChgtPartie(SPoint case_avec_sticky_pour_centrer) {
        // la case (n) commence en pixel (n x HAUTEUR_CASE) et se termine en ((n+1) x HAUTEUR_CASE)
        // il faut donc ajouter la demi largeur et hauteur du sprite sticky
        // et en plus il faut prendre en compte le décallage pour centrer le sprite sticky dans la case
        int decallageX = (LARGEUR_CASE - SpritesUtils.TypeSprites.Sticky.getLargeur()) / 2;
        int decallageY = (HAUTEUR_CASE - SpritesUtils.TypeSprites.Sticky.getHauteur()) / 2;

        SPoint pixel_centre_case = new SPoint(
                decallageX + (case_avec_sticky_pour_centrer.getX() * LARGEUR_CASE)
                        + SpritesUtils.TypeSprites.Sticky.getLargeur()/2,
                decallageY + (case_avec_sticky_pour_centrer.getY() * HAUTEUR_CASE)
                        + SpritesUtils.TypeSprites.Sticky.getHauteur()/2);

        cameraScroll.initialiserScrollCameraCentrePlateauVersPoint(case_avec_sticky_pour_centrer,
                CameraScroll.ZoneCibleEcran.ZoneCentrale,
                CameraScroll.CauseDeplacementCamera.ChargementPartie, this);
    }


    /**
     * Looks up the player in the local ObjectBox store and returns its online object id, which the
     * UI components use to tag interactions.
     */
    private String recupererObjectIdDuJoueur(long idJoueur)
    {
        Joueur joueur = (Joueur)Joueur.getBox().get(idJoueur);
        return joueur.getOnlineId();
    }


    /**
     * Envoie un message au moteur de jeu, sauf si on est en cours de destruction.
     */
    private void envoyerMsgMoteurDeJeu(int id, OrigineEnvoiMsgMoteurDeJeu origineEnvoiMessage) {
        envoyerMsgMoteurDeJeu(id, origineEnvoiMessage, null, null);
    }

    /**
     * Overload carrying only arg1.
     */
    private void envoyerMsgMoteurDeJeu(int id, OrigineEnvoiMsgMoteurDeJeu origineEnvoiMessage,
                                       Integer paramObj) {
        envoyerMsgMoteurDeJeu(id, origineEnvoiMessage, null, paramObj);
    }

    /**
     * Builds and posts a message to the engine thread's handler. what = message id, obj and arg1
     * only when given, arg2 = origin id. Logged locally and to Firebase. Once teardown has begun,
     * it only logs, because the engine reference is null.
     */
    private void envoyerMsgMoteurDeJeu(int id, OrigineEnvoiMsgMoteurDeJeu origineEnvoiMessage,
                                       Object paramObj, Integer param1) {
        StickyApp.logLocalEtFirebase(LOG_TAG,
                "MoteurGraphique - MultiThread - ",
                "PdJ envoie msg id : "
                        + MoteurGraphiqueMoteurDeJeuMsgs.fromId(id)
                        + " arg1 : " + param1 + ", orig : " + origineEnvoiMessage);
        if (!enCoursDeDestruction) {
            Handler handler = moteurDeJeu.getHandler();
            Message message = handler.obtainMessage();
            message.what = id;
            if (paramObj != null) {
                message.obj = paramObj;
            }
            if (param1 != null) {
                message.arg1 = param1;
            }
            message.arg2 = origineEnvoiMessage.getId();
            handler.sendMessage(message);

        } else {
            StickyApp.logLocalEtFirebase(LOG_TAG,
                    "MoteurGraphique - MultiThread - ",
                    "  -> en cours de destruction : on fait rien");

        }
    }


    /**
     * Chooses how an interaction is played. Offline, it is always local. Online, it is remote when
     * the player is not local, or when a remote interaction of this game has not been played yet,
     * so remote ones are always handled first.
     */
    private TypeInteraction calculerTypeInteractionPourJoueur(long idJoueur)
    {
        if (! partieCouranteEstEnLigne)
        {
            return TypeInteraction.Locale;
        }
        // en online, on commence toujours par faire d'abord les interactions distantes
        if (!moteurDeJeu.joueurEstUnJoueurLocal(idJoueur)
                || CloudInteraction.interactionDistanteNonJoueeExiste(getIdPartieCouranteEnLigne()))
        {
            return TypeInteraction.Distante;
        }
        else
        {
            return TypeInteraction.Locale;
        }
    }

    /**
     * Asks the engine for the cells with holes between two cells along a direction. There is no
     * teardown guard here.
     */
    public List<SPoint> recupererListeCaseAvecTrouEntre(SPoint case_depart, SPoint case_arrivee,
                                                        DirectionMouvement direction) {
        return moteurDeJeu.recupererListeCaseAvecTrouEntre(case_depart, case_arrivee, direction);
    }

    /**
     * Traitement du résultat d'un step du moteur de jeu.
     *
     * @param resultat Le résultat d'un step.
     */
    private void tourDeJeu(ResultatStepJeu resultat) {

        // Si on a des résultats à traiter
        if (null != resultat) {

            // Gére l'avancement dans la séquence de tour de jeu :
            // Si le résultat n'indique pas de solliciter le moteur graphique après le done du
            // moteur de jeu, on remet le séquenceur du tour de jeu à 0, sinon, on passe
            // à l'étape suivante
            if (!resultat.soliciteMoteurGraphique(moteurDeJeu.getVersionMoteur())) {

                // Rénitialisation du séquenceur de tour de jeu
                sequencementTourDeJeu.resetSequencement();
            } else {

                // Avancement dans le séquenceur de tour de jeu
                sequencementTourDeJeu.avancerSequencement();
            }

            // Logging des évènements sommaires.
            if (null != resultat.infosALogguer) {

                // Parcours des évènements à logguer
                for (String evenement : resultat.infosALogguer) {

                    // Logging du texte de l'évènement dans la console
                    logTexteDansConsole(evenement);
                }
            }

            // Si le début d'un nouveau tour serait censé être notifié
            if (resultat.isDebutNouveauTourDeJeu()) {

                // Enregistrement du nouveau numéro de tour de jeu
                numeroTourDeJeu = resultat.getNumeroNouveauTourDeJeu();

                // Enregistrement du numéro du nombre de tours de jeu.
                nombreTourDeJeu = resultat.getNombreTourDeJeu();
            }

            // Si on détecte que l'infocontextuelle doit basculer automatiquement vers les infos
            // du joueur en cours de déplacement
            if (sharedPreferences.getBoolean(getResources().getString(R.string.preference_fen_contextuelle_switch_joueur_auto_key),
                    true)) {

                // Si on a un joueur en cours d'interaction
                if (moteurDeJeu.getJoueurEnInteraction() != null) {
                    // When the auto-follow preference is on, the contextual info switches to the
                    // player now in interaction, but only if the contextual console is already
                    // showing.
                    afficherInfoscontextuellesJoueurSiConsolecontextuelleAffichee(moteurDeJeu.getJoueurEnInteraction().getId(), true);
                }
            }
            // Traitement du joueurJouantLInteraction
            if (null == resultat.getNouveauJoueurPourLequelEstJoueeLInteraction()) {

                // Set de la sticky en cours de déplacement
                if (null != resultat.nouveauJoueurEnInteraction.getTarget()) {

                    // par défaut, on considère qu'il s'agit d'un joueur local
                    GestionnaireSpritesStickys.TypesJoueurEnSurbrillance typeJoueurEnInteraction = GestionnaireSpritesStickys.TypesJoueurEnSurbrillance.JoueurLocal;

                    // Si le joueur n'est pas un joueur local
                    if (!moteurDeJeu.joueurEstUnJoueurLocal(resultat.nouveauJoueurEnInteraction.getTargetId())) {

                        // Il s'agit d'un joueur distant
                        typeJoueurEnInteraction = GestionnaireSpritesStickys.TypesJoueurEnSurbrillance.JoueurDistant;
                    }

                    // Mise en surbrillance du joueur sélectionné
                    gestionnaireStickys.setStickyEnCoursDeJeu(resultat.nouveauJoueurEnInteraction.getTargetId(), typeJoueurEnInteraction);

                    // Set de l'id du joueur en cours de tour
                    indicateurClassement.setIdJoueurEnCoursDeJeu(resultat.nouveauJoueurEnInteraction.getTargetId());
                }

                // Positionnement de la position de la camera sur la position
                // de la sticky du joueur avant de faire les actions
                if (null != resultat.centrerCameraSurSticky) {

                    // Centrage de la caméra sur la sticky
                    centrerCameraSurStickySurDemandeMoteur(resultat.centrerCameraSurSticky);
                }
            } else {

                // On considère que le joueur pour lequel l'interaction est jouée est distant
                GestionnaireSpritesStickys.TypesJoueurEnSurbrillance typeJoueurEnInteraction = GestionnaireSpritesStickys.TypesJoueurEnSurbrillance.JoueurDistantInteractionLocale;

                // Si le joueur n'est pas un joueur local
                if (!moteurDeJeu.joueurEstUnJoueurLocal(resultat.getJoueurJouantLInteractionPourAdversaire().getId())) {

                    // Il s'agit d'un joueur distant
                    typeJoueurEnInteraction = GestionnaireSpritesStickys.TypesJoueurEnSurbrillance.JoueurDistant;
                }

                // Mise en surbrillance du joueur sélectionné
                gestionnaireStickys.setStickyEnCoursDeJeu(resultat.getNouveauJoueurPourLequelEstJoueeLInteraction().getId(), typeJoueurEnInteraction);

                // Set de l'id du joueur en cours de tour
                indicateurClassement.setIdJoueurEnCoursDeJeu(resultat.getNouveauJoueurPourLequelEstJoueeLInteraction().getId());
            }

            // Choc ou raccourci en cours
            // Si on reçoit des infos concernant un choc ou un raccourci
            if (null != resultat.indicationsChocOuRaccourci) {

                // Affichage des indications choc ou raccourci via le gestionnaire
                gestionnaireSpritesIndicationsChoc.afficherIndicationsChoc(resultat.indicationsChocOuRaccourci);
            }
            // Si on reçoit l'ordre de cacher l'affichage des indications choc ou raccourci
            else if (resultat.effacerIndicationChocOuRaccourci) {

                // Demande de cacher l'indication de choc
                gestionnaireSpritesIndicationsChoc.masquerIndicationsChoc();
            }

            // Demande de lancer les dés
            if (null != resultat.desALancer) {

                // Enregistrement de l'instance du moteur graphique comme listener du lanceur de dés
                lanceurDes.setListener(this);

                // Gestion des modificateurs
                int typeModificateurLancerDes = 0;
                // modificateurDesPourLancer pairs the modifier object (first) with its type value
                // (second); without it, the throw uses type 0 and no modifier.
                ModificateurDes modificateurDes = null;
                if (null != resultat.modificateurDesPourLancer) {

                    // Récupération de la valeur du modificateur
                    typeModificateurLancerDes = resultat.modificateurDesPourLancer.second;

                    // Récupération de l'instance
                    modificateurDes = resultat.modificateurDesPourLancer.first;
                }

                // Activation de l'écoute des capteurs
                sensorManager.registerListener(detecteurMouvements, accelerometer, SensorManager.SENSOR_DELAY_UI);


                // Demande de lancement de dés au lanceur de dés :
                // Vérification qu'il ne s'agit pas d'une interaction jouée pour un adversaire
                if (!resultat.interactionJoueePourAdversaire) {

                    // Appel de la méthode de lancement de dés du lanceur de dés
                    long idJoueurEnInteraction = resultat.identifiantLancerDes.getTarget().getIdJoueur();
                    // For a throw played by the player, the thrower's id comes from the throw
                    // identifier. For a throw played on behalf of an opponent, the result's own id
                    // is used, and the extra true flag marks a remote throw.
                    String objectIdJoueurEnInteraction = recupererObjectIdDuJoueur(idJoueurEnInteraction);
                    TypeInteraction typeInteraction = calculerTypeInteractionPourJoueur(idJoueurEnInteraction);
                    lanceurDes.lancerLesDes(resultat.identifiantLancerDes.getTarget().getIdentifiantLancer(),
                            typeInteraction,
                            objectIdJoueurEnInteraction,
                            resultat.desALancer,
                            typeModificateurLancerDes,
                            modificateurDes,
                            resultat.getModificateurImplicite(),
                            resultat.idCloudInteractionDonneesAssociees,
                            resultat.getInfosContextuellesLancerDes());
                } else {

                    // Appel de la méthode de lancement de dés du lanceur de dés, en
                    // spécifiant qu'il s'agit d'un lancement de dés à distance.
                    long idJoueurLancantLesDesALaDistance = resultat.getIdJoueurLancantLesDes();
                    String objectIdJoueurLancantLesDesALaDistance = recupererObjectIdDuJoueur(idJoueurLancantLesDesALaDistance);
                    TypeInteraction typeInteraction = calculerTypeInteractionPourJoueur(idJoueurLancantLesDesALaDistance);
                    lanceurDes.lancerLesDes(resultat.identifiantLancerDes.getTarget().getIdentifiantLancer(),
                            typeInteraction,
                            objectIdJoueurLancantLesDesALaDistance,
                            resultat.desALancer,
                            typeModificateurLancerDes,
                            modificateurDes,
                            resultat.getModificateurImplicite(),
                            resultat.idCloudInteractionDonneesAssociees,
                            true,
                            resultat.getInfosContextuellesLancerDes());
                }
            }

            // Affichage des cases sélectionnables sur le plateau/minigrid
            // (s'il y a au moins une case sélectionnable)
            if (resultat.auMoinsUneCaseSelectionnable()) {

                // Ajout des cases sélectionnables
                long idJoueurSelectionnantCase = resultat.getIdJoueurSelectionnantCase();
                String objectIdJoueurSelectionnantCase = recupererObjectIdDuJoueur(idJoueurSelectionnantCase);
                TypeInteraction typeInteraction = calculerTypeInteractionPourJoueur(idJoueurSelectionnantCase);


                // An interaction played for an opponent with at most one proposed cell passes that
                // first cell alone with EtatSelectionAutomatique.Forcee; all other cases pass the
                // full list in Naturel mode.
                if (resultat.interactionJoueePourAdversaire && resultat.getDemanderSelectionCases().size() <= 1) {

                    selectionneurCases.ajouterCasesSelectionnables((CaseSelectionnableInformations) resultat.getDemanderSelectionCases().get(0),
                            objectIdJoueurSelectionnantCase, typeInteraction,
                            resultat.idCloudInteractionDonneesAssociees, SelectionneurCases.EtatSelectionAutomatique.Forcee);

                } else {
                    selectionneurCases.ajouterCasesSelectionnables(resultat.getDemanderSelectionCases(),
                            objectIdJoueurSelectionnantCase, typeInteraction,
                            resultat.idCloudInteractionDonneesAssociees, SelectionneurCases.EtatSelectionAutomatique.Naturel);
                }
            }

            // Déplacement de sticky
            if (null != resultat.deplacerSticky) {
                // Récupération des informations de la case sélectionnée :
                ResultatStepJeu.InformationsDeplacementSticky informationsDeplacementSticky = resultat.deplacerSticky;
                // The chosen cell is reloaded from ObjectBox by id. Its selected movement pairs
                // the movement type (first) with the direction (second), which both the offset
                // computation and the sticky animation need.
                CaseSelectionnableInformations caseSelectionnableInformations =
                        CaseSelectionnableInformations.getBox().get(informationsDeplacementSticky.caseSelectionnableInformationsId);

                // Calcul des coordonnées en X et en Y avec le moteur de jeu
                SPoint coordonneeX_Y_Selectionnee = calculerDeplacerEnXetY(caseSelectionnableInformations);

                // Demande gestionnaire de sticky de la faire avancer avec les coordonnées
                gestionnaireStickys.faireBougerStickyEnCoursDeTour(coordonneeX_Y_Selectionnee.getX(),
                        coordonneeX_Y_Selectionnee.getY(), (DirectionMouvement) caseSelectionnableInformations.getMouvementSelectionne().second,
                        (TypeMouvement) caseSelectionnableInformations.getMouvementSelectionne().first, informationsDeplacementSticky.estUnChoc,
                        informationsDeplacementSticky.estUnDerapage);
            }

            // Demande de suppression d'un cadeau de la liste des cadeaux, s'il s'agit d'un cadeau
            // que le joueur courant doit supprimer de son inventaire
            if (null != resultat.caseOuSupprimerObjet) {

                // Appel de la méthode de suppresseur de cadeau du gestionnaire de sprites
                gestionnaireSpritesObjets.supprimerSpriteCadeauDeLaCase(resultat.caseOuSupprimerObjet);
            }

            // Gestion de l'afficheur de choix d'action dans le cas où il est demandé
            if (null != resultat.choixPourAction) {

                // The same pattern repeats for every choice shown: resolve the acting player's
                // online id and the local or remote interaction type, then start the display with
                // the result's cloud-interaction ids.
                long idJoueurEnInteractionChoixAction = resultat.choixPourAction.idJoueur;
                String objectIdJoueurEnInteractionChoixAction = recupererObjectIdDuJoueur(idJoueurEnInteractionChoixAction);
                TypeInteraction typeInteraction = calculerTypeInteractionPourJoueur(idJoueurEnInteractionChoixAction);

                // Demande de démarrage de choix d'action par l'afficheur
                afficheurChoixAction.demarrerChoixAction(resultat.choixPourAction,
                        typeInteraction, objectIdJoueurEnInteractionChoixAction,
                        resultat.idCloudInteractionDonneesAssociees,
                        resultat.idCloudInteractionDeDelegationDonneesAssociees);
            }

            // Gestion de l'affichage du choix du klaxon
            if (resultat.isChoixPourKlaxon()) {

                // The horn choice reads its collision or shortcut type from
                // indicationsChocOuRaccourci, so a result asking for a horn choice must carry
                // those indications.
                long idJoueurEnInteractionChoixPourKlaxon = resultat.getIdJoueurChoixPourKlaxon();
                String objectIdJoueurEnInteractionChoixPourKlaxon = recupererObjectIdDuJoueur(idJoueurEnInteractionChoixPourKlaxon);
                TypeInteraction typeInteraction = calculerTypeInteractionPourJoueur(idJoueurEnInteractionChoixPourKlaxon);


                // Appel de la méthode de lancement du choix du klaxon par l'afficheur de choix klaxon
                afficheurChoixKlaxon.demarrerChoixKlaxon(typeInteraction,
                        objectIdJoueurEnInteractionChoixPourKlaxon,
                        resultat.indicationsChocOuRaccourci.getTypeChocOuRaccourci(),
                        resultat.idCloudInteractionDonneesAssociees,
                        resultat.getInfosContextuelles(),
                        resultat.getNbKlaxonsPossedes(),
                        resultat.isKlaxonPossedesParCoequipiers());

            }

            // Gestion de la sélection de cases selon un chemin.
            if (null != resultat.getCasesSelectionnablesParChemin()) {

                long idJoueurEnInteractionSelectionChemin = resultat.getIdJoueurSelectionnantChemin();
                String objectIdJoueurEnInteractionSelectionChemin = recupererObjectIdDuJoueur(idJoueurEnInteractionSelectionChemin);
                TypeInteraction typeInteraction = calculerTypeInteractionPourJoueur(idJoueurEnInteractionSelectionChemin);

                // Appel de la méthode de sélectionneur de chemin pour afficher les cases
                // sélectionnables selon un chemin.
                selectionneurChemin.ajouterCasesSelectionnablesParChemin(resultat.getCasesSelectionnablesParChemin(),
                        resultat.getOrigineSelectionChemin(), resultat.listeContraintesChemin,
                        objectIdJoueurEnInteractionSelectionChemin, typeInteraction,
                        resultat.idCloudInteractionDonneesAssociees);
            }

            // Gestion de l'animation d'un objet sur son chemin
            if (null != resultat.objetAAnimerSurChemin) {

                //Ajout de l'objet et lancement de l'animation
                gestionnaireSpritesObjets.ajouterObjetEtLancerMouvement(resultat.objetAAnimerSurChemin, resultat.getOrigineSelectionChemin(), resultat.cheminAnimationObjet);

                //Changement dynamique de la statecollidable de la sticky pour la rendre non collidable
                gestionnaireStickys.rendreStickyNonCollisionnable(resultat.nouveauJoueurEnInteraction.getTarget());
            }

            // Posing an object on the ground is animated and tagged with the current sticky's id.
            if (null != resultat.ajouterObjetAuSol) {
                gestionnaireSpritesObjets.ajouterObjetAuSolEtLancerAnimation(resultat.ajouterObjetAuSol, gestionnaireStickys.getIdStickyEnCoursDeTour());
            }

            // Gestion de l'infection d'un raccourci
            if (null != resultat.getRaccourciAInfecter()) {

                // Appel de la méthode du gestionnaire de sprites objets pour infecter ou désinfecter un raccourci :
                gestionnaireSpritesObjets.infecterOuDesinfecterRaccourci(resultat.getRaccourciAInfecter(), resultat.isRaccourciEstInfecte());
            }

            // Gestion d'objet au sol à supprimer
            if (null != resultat.objetAuSolASupprimer) {

                // Parcours des objets à supprimer
                for (Pair<SPoint, Objet.TypeObjet> objetASupprimer : resultat.objetAuSolASupprimer) {

                    // Appel de la méthode du gestionnaire de sprites objets pour supprimer l'objet au sol de la case
                    gestionnaireSpritesObjets.supprimerObstacleDeLaCase(objetASupprimer.first, TypeObstacle.nomObstacleDepuisObjet(objetASupprimer.second));
                }
            }

            // Gestion d'objet au sol dont la double détente a été piochée.
            if (null != resultat.doubleDetenteTermineeSurObjetAuSol) {

                // Parcours des double détentes à supprimer
                for (Pair<SPoint, Objet.TypeObjet> doubleDetente : resultat.doubleDetenteTermineeSurObjetAuSol) {

                    // Appel de la méthode du gestionnaire de sprites objets pour repasser l'objet en simple détente
                    gestionnaireSpritesObjets.passerObjetASimpleDetente(doubleDetente.first, TypeObstacle.nomObstacleDepuisObjet(doubleDetente.second));
                }
            }

            // Gestion des obstacles au sol à supprimer
            if (null != resultat.obstaclesAuSolASupprimer) {

                // Parcours des obstacles à supprimer
                for (Pair<SPoint, TypeObstacle.NomObstacle> obstacleASupprimer : resultat.obstaclesAuSolASupprimer) {

                    // Vérification s'il s'agit d'un mur
                    if (obstacleASupprimer.second != TypeObstacle.NomObstacle.Mur) {

                        // Appel de la méthode du gestionnaire de sprites objets pour supprimer l'obstacle de la case
                        gestionnaireSpritesObjets.supprimerObstacleDeLaCase(obstacleASupprimer.first, obstacleASupprimer.second);
                    } else {

                        // Appel de la méthode d'animation de destruction de mur du gestionnaire de sprites objets
                        gestionnaireSpritesObjets.declencherAnimDestructionMur(obstacleASupprimer.first);
                    }
                }
            }

            // Gestion de la suppression d'un cadeau au sol
            if (null != resultat.cadeauASupprimerDeCase) {

                // Appel de la méthode de suppression d'un cadeau de la case
                gestionnaireSpritesObjets.supprimerSpriteCadeauDeLaCase(resultat.cadeauASupprimerDeCase);

            }

            // Gestion de probabilité des objets et cadeaux
            if (null != resultat.cadeauxAAjouterAuSol) {

                // Ajout des cadeaux au sol à la position piochée
                gestionnaireSpritesObjets.creerSpritesCaseCadeauxAvecAnim_old(resultat.cadeauxAAjouterAuSol);
            }

            // Ajout des cadeaux selon probabilité (version dynamique)
            if (!resultat.getListeCadeauxAAjouterAuSol().isEmpty()) {

                // Ajout des cadeaux au sol à la position piochée
                gestionnaireSpritesObjets.creerSpritesCaseCadeauxAvecAnim(resultat.getListeCadeauxAAjouterAuSol());
            }

            // Gestion des chocs
            // Récupération de la liste des cases de choc
            List<SPoint> casesChoc = resultat.getChocsSurCases();

            // Récupération de la liste des types d'animations de choc.
            List<TypeAnimationChoc> typesAnimationChoc = resultat.getListeTypeAnimationChoc();

            // Récupération de la propriété indiquant si le moteur de jeu est en attente de la
            // fin d'animation de choc actuel.
            moteurDeJeuEnAttenteNotifFinAnimChoc = resultat.isMoteurDeJeuEnAttenteDeNotifFinAnimChoc();

            // Si on a des cases de choc
            if (null != casesChoc) {

                // Parcours des cases de choc
                int indexTypeAnimationChoc = 0;
                // Each collision cell takes its animation type from the per-cell list at the same
                // index, or the single result-wide type once the list runs out. For example, 3
                // cells with 2 types give the third cell getTypeAnimationChoc.
                for (SPoint caseChoc : casesChoc) {

                    // S'il y a une liste de types d'animation de choc, prendre depuis l'index actuel plutôt que le type récupéré du résultat
                    if (null != typesAnimationChoc && typesAnimationChoc.size() > indexTypeAnimationChoc) {

                        // Ajout de la case de choc au gestionnaire de sprites animations chocs, avec indication
                        // que le moteur de jeu est en attente d'une notification de fin d'animation de choc
                        gestionnaireSpritesAnimationChocs.afficherChocSurCase(caseChoc, typesAnimationChoc.get(indexTypeAnimationChoc), true);
                    } else {

                        // Ajout de la case de choc au gestionnaire de sprites animations chocs, avec indication
                        // que le moteur de jeu est en attente d'une notification de fin d'animation de choc
                        gestionnaireSpritesAnimationChocs.afficherChocSurCase(caseChoc, resultat.getTypeAnimationChoc(), true);
                    }
                    indexTypeAnimationChoc++;
                }
            }

            // Si l'animation de choc est celle des stickys qui entrent en collision
            boolean estAnimationStickyQuiEntreEnCollision = false;

            // Si on a une liste d'animations de choc, regarder si la première est l'animation de sticky qui entre en collision
            if (null != typesAnimationChoc && typesAnimationChoc.size() > 0) {
                // Sticky-collision reactions are triggered when the first listed animation type,
                // or else the single type, is Choc.
                estAnimationStickyQuiEntreEnCollision = typesAnimationChoc.get(0).equals(TypeAnimationChoc.Choc);
            }
            // Sinon, s'il n'y a pas d'éléments dans la liste, regarder l'animation choc sur le type d'animation simple
            else {
                if (null != resultat.getTypeAnimationChoc()) {

                    estAnimationStickyQuiEntreEnCollision = resultat.getTypeAnimationChoc().equals(TypeAnimationChoc.Choc);
                }
            }
            // Déclenchement comportemental des joueurs qui subissent le choc
            if (estAnimationStickyQuiEntreEnCollision) {

                // Récupération de la liste des joueurs qui subissent le choc
                List<Long> joueursSubissantChoc = resultat.getIdJoueursSubissantChoc();

                // S'il y a des joueurs qui subissent le choc
                if (null != joueursSubissantChoc) {

                    // Parcours des joueurs
                    for (long idJoueurSubissantChoc : joueursSubissantChoc) {
                        // Appel de la méthode de déclenchement du comportement de joueur réagissant au choc
                        this.gestionnaireStickys.declencherAnimationChocJoueur(idJoueurSubissantChoc);
                    }
                }
            }
        } else {

            // Rénitialisation du séquenceur de tours de jeu
            sequencementTourDeJeu.resetSequencement();
        }

    }

    /*************************************************** SYNCHRONISATION *********************************************************/

    private void tourDeSynchronisation(ResultatStepJeu resultat)
    {
        // Log
        if (resultat.infosALogguer != null)
        {
            for (String texte : resultat.infosALogguer)
            {
                logTexteDansConsole(texte);
            }
        }

        // Nouveau tour de jeu
        if (resultat.isDebutNouveauTourDeJeu())
        {
            numeroTourDeJeu = resultat.getNumeroNouveauTourDeJeu();
            nombreTourDeJeu = resultat.getNombreTourDeJeu();
        }

        // The target is read without being stored; highlighting here is driven by deplacerSticky
        // below.
        resultat.nouveauJoueurEnInteraction.getTarget();
        final SPoint centrerCameraSurSticky        = resultat.centrerCameraSurSticky;

        GestionnaireSpritesStickys.TypesJoueurEnSurbrillance typeSurbrillance = null;

        // Indications de choc ou de raccourci
        if (resultat.indicationsChocOuRaccourci != null)
        {
            gestionnaireSpritesIndicationsChoc.afficherIndicationsChoc(resultat.indicationsChocOuRaccourci);
        }
        else if (resultat.effacerIndicationChocOuRaccourci)
        {
            gestionnaireSpritesIndicationsChoc.masquerIndicationsChoc();
        }

        // Lancer de dés
        if (resultat.desALancer != null)
        {
            lanceurDes.setListener(this);

            int                 modificateurRelanceCaseActuelAdverse = 0;
            ModificateurDes modificateurDesRelanceCaseActuelAdverse;
            if (resultat.modificateurDesPourLancer != null)
            {
                modificateurRelanceCaseActuelAdverse = resultat.modificateurDesPourLancer.second;
                modificateurDesRelanceCaseActuelAdverse = resultat.modificateurDesPourLancer.first;
            }
            else
            {
                modificateurDesRelanceCaseActuelAdverse = null;
            }

            sensorManager.registerListener(detecteurMouvements, accelerometer, SensorManager.SENSOR_DELAY_UI);

            // Interaction jouée par le joueur
            if (!resultat.interactionJoueePourAdversaire)
            {
                final long          idJoueurRecupererNomTeam                 = resultat.identifiantLancerDes.getTarget().getIdJoueur();
                final String        pseudoTeam                = recupererObjectIdDuJoueur(idJoueurRecupererNomTeam);
                final TypeInteraction typeInteraction                               = calculerTypeInteractionPourJoueur(idJoueurRecupererNomTeam);
                final long          identifiantLancerDes             = resultat.identifiantLancerDes.getTarget().getIdentifiantLancer();

                lanceurDes.lancerLesDes(identifiantLancerDes,
                        typeInteraction,
                        pseudoTeam,
                        resultat.desALancer,
                        modificateurRelanceCaseActuelAdverse,
                        modificateurDesRelanceCaseActuelAdverse,
                        resultat.getModificateurImplicite(),
                        resultat.idCloudInteractionDonneesAssociees,
                        resultat.getInfosContextuellesLancerDes());
            }
            // Interaction jouée pour un adversaire
            else
            {
                final long          idJoueurLancantLesDes    = resultat.getIdJoueurLancantLesDes();
                final String        pseudoTeam                          = recupererObjectIdDuJoueur(idJoueurLancantLesDes);
                final TypeInteraction typeInteraction                 = calculerTypeInteractionPourJoueur(idJoueurLancantLesDes);
                final long          identifiantLancerDes  = resultat.identifiantLancerDes.getTarget().getIdentifiantLancer();

                lanceurDes.lancerLesDes(identifiantLancerDes,
                        typeInteraction,
                        pseudoTeam,
                        resultat.desALancer,
                        modificateurRelanceCaseActuelAdverse,
                        modificateurDesRelanceCaseActuelAdverse,
                        resultat.getModificateurImplicite(),
                        resultat.idCloudInteractionDonneesAssociees,
                        true,
                        resultat.getInfosContextuellesLancerDes());
            }
        }

        // Sélection de cases possibles
        if (resultat.auMoinsUneCaseSelectionnable())
        {
            final long          idJoueurConcerneSelection     = resultat.getIdJoueurSelectionnantCase();
            final String        pseudoJoueurConcerneSelection = recupererObjectIdDuJoueur(idJoueurConcerneSelection);
            final TypeInteraction typeInteraction               = calculerTypeInteractionPourJoueur(idJoueurConcerneSelection);

            selectionneurCases.ajouterCasesSelectionnables(resultat.getDemanderSelectionCases(),
                    pseudoJoueurConcerneSelection,
                    typeInteraction,
                    resultat.idCloudInteractionDonneesAssociees,
                    SelectionneurCases.EtatSelectionAutomatique.Naturel);
        }

        // Déplacement du sticky
        if (resultat.deplacerSticky != null)
        {
            final ResultatStepJeu.InformationsDeplacementSticky deplacerSticky = resultat.deplacerSticky;

            // The moved player becomes the highlighted one (local or distant), and its sticky is
            // teleported straight to the chosen cell instead of walking there.
            typeSurbrillance = GestionnaireSpritesStickys.TypesJoueurEnSurbrillance.JoueurLocal;
            if (moteurDeJeu.joueurEstUnJoueurLocal(deplacerSticky.idJoueur) == false)
                typeSurbrillance = GestionnaireSpritesStickys.TypesJoueurEnSurbrillance.JoueurDistant;

            gestionnaireStickys.setStickyEnCoursDeJeu(deplacerSticky.idJoueur, typeSurbrillance);
            indicateurClassement.setIdJoueurEnCoursDeJeu(deplacerSticky.idJoueur);

            CaseSelectionnableInformations caseSelectionnableInformations = (CaseSelectionnableInformations) CaseSelectionnableInformations.getBox().get(deplacerSticky.caseSelectionnableInformationsId);
            gestionnaireStickys.getSpriteStickyEnCoursDeTour().teleporter(caseSelectionnableInformations.getCoordonneesCase());
        }

        // Suppression de cadeau de case directement
        if (resultat.caseOuSupprimerObjet != null)
            gestionnaireSpritesObjets.supprimerSpriteCadeauDeLaCaseSansAnimation(resultat.caseOuSupprimerObjet);

        // Choix pour action
        if (resultat.choixPourAction != null)
        {
            final long                idJoueurDemandantChoixPourAction    = resultat.choixPourAction.idJoueur;
            final String              pseudoJoueurDemandantChoixPourAction = recupererObjectIdDuJoueur(idJoueurDemandantChoixPourAction);
            final TypeInteraction     typeInteraction                     = calculerTypeInteractionPourJoueur(idJoueurDemandantChoixPourAction);

            afficheurChoixAction.demarrerChoixAction(resultat.choixPourAction,
                    typeInteraction,
                    pseudoJoueurDemandantChoixPourAction,
                    resultat.idCloudInteractionDonneesAssociees,
                    resultat.idCloudInteractionDeDelegationDonneesAssociees);
        }

        // Choix pour klaxon
        if (resultat.isChoixPourKlaxon())
        {
            final long                idJoueurDemandantChoixPourKlaxon    = resultat.getIdJoueurChoixPourKlaxon();
            final String              pseudoJoueurDemandantChoixPourKlaxon = recupererObjectIdDuJoueur(idJoueurDemandantChoixPourKlaxon);
            final TypeInteraction     typeInteraction                     = calculerTypeInteractionPourJoueur(idJoueurDemandantChoixPourKlaxon);

            afficheurChoixKlaxon.demarrerChoixKlaxon(typeInteraction,
                    pseudoJoueurDemandantChoixPourKlaxon,
                    resultat.indicationsChocOuRaccourci.getTypeChocOuRaccourci(),
                    resultat.idCloudInteractionDonneesAssociees,
                    resultat.getInfosContextuelles(),
                    resultat.getNbKlaxonsPossedes(),
                    resultat.isKlaxonPossedesParCoequipiers());
        }

        // Sélection par chemin
        if (resultat.getCasesSelectionnablesParChemin() != null)
        {
            final long                idJoueurConcerneSelectionParChemin     = resultat.getIdJoueurSelectionnantChemin();
            final String              pseudoJoueurConcerneSelectionParChemin = recupererObjectIdDuJoueur(idJoueurConcerneSelectionParChemin);
            final TypeInteraction     typeInteraction                        = calculerTypeInteractionPourJoueur(idJoueurConcerneSelectionParChemin);

            selectionneurChemin.ajouterCasesSelectionnablesParChemin(resultat.getCasesSelectionnablesParChemin(),
                    resultat.getOrigineSelectionChemin(),
                    resultat.listeContraintesChemin,
                    pseudoJoueurConcerneSelectionParChemin,
                    typeInteraction,
                    resultat.idCloudInteractionDonneesAssociees);
        }

        // Objet sur chemin à animer
        final Objet.TypeObjet objetAAnimerSurChemin = resultat.objetAAnimerSurChemin;

        /***************************************** OBJETS SPRITES *********************************************/

        // Ajout d'objet directement au sol
        if (resultat.ajouterObjetAuSol != null)
        {
            // Détection de passage de double détente à simple détente
            final boolean estADoubleDetente  = resultat.ajouterObjetAuSol.isEstADoubleDetente();
            // An object counts as "was double-trigger" only if it is no longer double-trigger now,
            // so the two flags are never both true.
            final boolean etaitADoubleDetente = (!estADoubleDetente) && (resultat.ajouterObjetAuSol.isEtaitADoubleDetente());

            gestionnaireSpritesObjets.ajouterObjetAuSolSansAnimationSiNonPresent(resultat.ajouterObjetAuSol.getTypeObjet(),
                    resultat.ajouterObjetAuSol.getCoordonneesObstacle(),
                    resultat.ajouterObjetAuSol.isEstDetruit(),
                    resultat.ajouterObjetAuSol.isEstVisible(),
                    resultat.ajouterObjetAuSol.isEstInfecte(),
                    estADoubleDetente,
                    etaitADoubleDetente,
                    gestionnaireStickys.getIdStickyEnCoursDeTour());
        }

        // Objets au sol supprimés directement
        if (resultat.objetAuSolASupprimer != null)
        {
            for (Pair<SPoint, Objet.TypeObjet> obstacleASupprimer : resultat.objetAuSolASupprimer)
            {
                gestionnaireSpritesObjets.supprimerObstacleDeLaCaseSansAnimation(
                        obstacleASupprimer.first,
                        TypeObstacle.nomObstacleDepuisObjet(obstacleASupprimer.second));
            }
        }

        // Double détente terminée sur des objets au sol
        if (resultat.doubleDetenteTermineeSurObjetAuSol != null)
        {
            for (Pair<SPoint, Objet.TypeObjet> doubleDetenteTermineeSurObjetAuSol : resultat.doubleDetenteTermineeSurObjetAuSol)
            {
                gestionnaireSpritesObjets.passerObjetASimpleDetente(doubleDetenteTermineeSurObjetAuSol.first,
                        TypeObstacle.nomObstacleDepuisObjet(doubleDetenteTermineeSurObjetAuSol.second));
            }
        }

        // Obstacles supprimés directement
        if (resultat.obstaclesAuSolASupprimer != null)
        {
            for (Pair<SPoint, TypeObstacle.NomObstacle> obstacleASupprimer : resultat.obstaclesAuSolASupprimer)
                gestionnaireSpritesObjets.supprimerObstacleDeLaCaseSansAnimation(obstacleASupprimer.first, obstacleASupprimer.second);
        }


        // Suppression d'objet cadeau de case
        if (resultat.cadeauASupprimerDeCase != null)
            gestionnaireSpritesObjets.supprimerSpriteCadeauDeLaCaseSansAnimation(resultat.cadeauASupprimerDeCase);

        // Cadeaux à faire apparaître directement
        if (resultat.cadeauxAAjouterAuSol != null)
        {
            // Gifts are created only if not already present, so replaying several steps never
            // stacks duplicates.
            gestionnaireSpritesObjets.creerSpritesCaseCadeauxSiNonPresentsEtSansAnim_old(resultat.cadeauxAAjouterAuSol, true);
        }

        if (resultat.getListeCadeauxAAjouterAuSol().size() > 0)
        {
            gestionnaireSpritesObjets.creerSpritesCaseCadeauxSiNonPresentsEtSansAnim(resultat.getListeCadeauxAAjouterAuSol(), true);
        }

    }

    /***************************************** UTILS ****************************************/

    private SPoint calculerDeplacerEnXetY(CaseSelectionnableInformations caseSelectionnableInformations)
    {
        int deplacerEnX = 0;
        int deplacerEnY = 0;

        // Direction horizontale
        if (caseSelectionnableInformations.getCoordonneesCase().getX() != gestionnaireStickys.getPositionStickyEnCoursDeTour().getX())
        {
            if (((DirectionMouvement) caseSelectionnableInformations.getMouvementSelectionne().second).getDirectionMouvementHorizontal() == DirectionMouvementHorizontal.VersLaDroite)
                deplacerEnX = caseSelectionnableInformations.getCoordonneesCase().getX() > gestionnaireStickys.getPositionStickyEnCoursDeTour().getX() ? caseSelectionnableInformations.getCoordonneesCase().getX() - gestionnaireStickys.getPositionStickyEnCoursDeTour().getX() :
                        caseSelectionnableInformations.getCoordonneesCase().getX() + NB_COLONNES - gestionnaireStickys.getPositionStickyEnCoursDeTour().getX();
            else
                deplacerEnX = -(caseSelectionnableInformations.getCoordonneesCase().getX() < gestionnaireStickys.getPositionStickyEnCoursDeTour().getX() ? gestionnaireStickys.getPositionStickyEnCoursDeTour().getX() - caseSelectionnableInformations.getCoordonneesCase().getX() :
                        gestionnaireStickys.getPositionStickyEnCoursDeTour().getX() - (caseSelectionnableInformations.getCoordonneesCase().getX() - NB_COLONNES));
        }

        // Direction verticale
        if (caseSelectionnableInformations.getCoordonneesCase().getY() != gestionnaireStickys.getPositionStickyEnCoursDeTour().getY())
        {
            if (((DirectionMouvement) caseSelectionnableInformations.getMouvementSelectionne().second).getDirectionMouvementVertical() == DirectionMouvementVertical.VersLeBas)
                deplacerEnY = caseSelectionnableInformations.getCoordonneesCase().getY() > gestionnaireStickys.getPositionStickyEnCoursDeTour().getY() ? caseSelectionnableInformations.getCoordonneesCase().getY() - gestionnaireStickys.getPositionStickyEnCoursDeTour().getY() :
                        caseSelectionnableInformations.getCoordonneesCase().getY() + NB_LIGNES - gestionnaireStickys.getPositionStickyEnCoursDeTour().getY();
            else
                deplacerEnY = -(caseSelectionnableInformations.getCoordonneesCase().getY() < gestionnaireStickys.getPositionStickyEnCoursDeTour().getY() ? gestionnaireStickys.getPositionStickyEnCoursDeTour().getY() - caseSelectionnableInformations.getCoordonneesCase().getY() :
                        gestionnaireStickys.getPositionStickyEnCoursDeTour().getY() - (caseSelectionnableInformations.getCoordonneesCase().getY() - NB_LIGNES));
        }

        return new SPoint(deplacerEnX, deplacerEnY);
    }

    /**
     * User input is accepted only when the activity is not finishing, input is not explicitly
     * blocked, and no camera move, sticky move, object animation or loading is in progress.
     */
    protected boolean isActionUtilisateurPermise()
    {
        return !(isFinishing() ||                                           // Plus dans l'activité
               actionUtilisateurBloquee ||                                  // Bloquage demandé par le programmeur
               cameraScroll.isScrollCameraEnCours() ||                      // Déplacement de caméra demandé
               gestionnaireStickys.unStickyEstEnCoursDeDeplacement() ||     // Déplacement de sticky en cours
               gestionnaireSpritesObjets.uneAnimationEstEnCours() ||        // Animation d'objet en cours
               gestionnairePhaseChargement.estEnPhaseDeChargement());       // Chargement en cours
    }

    /***************************************** SimpleEngine : Surcharge de draw *********************************************************/

    @Override public Canvas getCanvas()
    {
        return canvas;
    }

    /**
     * Caches the engine's canvas for this frame and points the info printer at it.
     */
    @Override
    public void draw()
    {
        canvas = super.getCanvas();
        printerTourDeJeu.setCanvas(canvas);
    }

    /**
     * Draws the info lines over the sprites: the game name and the object-respawn turns. Each line
     * is measured on first draw and moved one line down if it overlaps the display cutout. Then
     * the contextual console is drawn. Everything runs under lockUpdateDraw and is skipped during
     * teardown.
     */
    @Override
    protected void drawAfterSprite() {
        synchronized (lockUpdateDraw) {
            if (!enCoursDeDestruction) {

                // Tours de réapparition des objets, calculés une seule fois
                if (infosRepopObjets == null) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("🎁 : ");
                    // Builds "🎁 : " followed by each turn and " - ", then drops the last 3
                    // characters, so turns 5 and 10 give "🎁 : 5 - 10". With no turns, the 3
                    // characters come off the prefix.
                    for (long leTour : moteurDeJeu.recupererToursRepopObjets()) {
                        builder.append(leTour).append(" - ");
                    }
                    infosRepopObjets = builder.substring(0, builder.length() - 3);
                }

                if (moteurDeJeu.getNomPartie() != null) {

                    // Mesure si 1ère itération. Idem juste après pour infos Repop
                    if (mesureInfosNomPartie.x == -1) {
                        // The measuring draw returns the text's width and height, which feed the
                        // overlap test against the cutout rectangle.
                        mesureInfosNomPartie = printerTourDeJeu.drawText(moteurDeJeu.getNomPartie(), 10, posYLigne1Infos, UIdefaultData.screenWidth, true, true);
                        //1st - Le texte ne doit pas être affiché sous la zone de coupe
                        if (new Rect(10, posYLigne1Infos, (int) (10 + mesureInfosNomPartie.x), (int) (posYLigne1Infos + mesureInfosNomPartie.y)).intersect(
                                new Rect(UIdefaultData.topCutoutPosX, UIdefaultData.topCutoutPosY, UIdefaultData.topCutoutPosX + UIdefaultData.topCutoutWidth, UIdefaultData.topCutoutPosY + UIdefaultData.topCutoutHeight))) {
                            //2nd - Le décalage doit être appliqué car il y a un intersections
                            posYLigne1Infos += hauteurLigne;
                            //3rd - Les coordonnées doivent être remesurées
                            mesureInfosNomPartie = new Float2(-1, -1);
                        }
                    } else {
                        printerTourDeJeu.drawText(moteurDeJeu.getNomPartie(), 10, posYLigne1Infos + deltaYMenu);
                    }
                }

                //Idem pour stat repop
                if (mesureInfosRepopObj.x == -1) {
                    // The respawn line also moves the shared first-line y down on overlap, and
                    // resets both its own measure and the turn line's, so the next frame
                    // re-measures from the new position.
                    mesureInfosRepopObj = printerTourDeJeu.drawText(infosRepopObjets, 10, posYLigne1Infos + hauteurLigne * 2, UIdefaultData.screenWidth, true, true);
                    //1st - Le texte ne doit pas être affiché sous la zone de coupe
                    if (new Rect(10, posYLigne1Infos, (int) (10 + mesureInfosRepopObj.x), (int) (posYLigne1Infos + mesureInfosRepopObj.y)).intersect(
                            new Rect(UIdefaultData.topCutoutPosX, UIdefaultData.topCutoutPosY, UIdefaultData.topCutoutPosX + UIdefaultData.topCutoutWidth, UIdefaultData.topCutoutPosY + UIdefaultData.topCutoutHeight))) {
                        //2nd - Le décalage doit être appliqué car il y a un intersections
                        posYLigne1Infos += hauteurLigne;
                        //3rd - Les coordonnées doivent être remesurées
                        mesureInfosTourDeJeu = new Float2(-1, -1);
                        //4th - L'hypothèse des calculs est fausse => elles doivent être invalidées
                        mesureInfosRepopObj = new Float2(-1, -1);
                    }
                } else {
                    printerTourDeJeu.drawText(infosRepopObjets, 10, posYLigne1Infos + hauteurLigne + deltaYMenu);
                }

                // Console contextuelle
                consoleContextuelle.draw();
            }
        }
    }

    /**
     * Infos contextuelles
     */
    public void afficherInfoscontextuelles(InfosContextuelles infosContextuelles, boolean masquerPrecedentes) {
        //On store uniquement l'infobulle pour allocation ensuite
        infosContextuellesAAfficher.add(new Pair<>(infosContextuelles, masquerPrecedentes));

        //Libération : Ne pas masquer si l'on doit afficher le même type
        if (!infosContextuellesAMasquer.isEmpty()) {
            int i = 0;
            int index = -1;
            for (InfosContextuelles infosContextuellesAMasquer : infosContextuellesAMasquer) {
                if (infosContextuellesAMasquer.getTypeInformations().equals(infosContextuelles.getTypeInformations())) {
                    listeInfosbullesAMasquer.add(infosContextuellesAMasquer.getListeInfobulles());
                    index = i;
                    break;
                }
                i++;
            }
            if (index != -1) {
                infosContextuellesAMasquer.remove(index);
            }
        }
    }

    /**
     * Queues a hide, unless a show of the same type is already queued or a pending player or team
     * request would rebuild that type this frame; otherwise the hide would erase what is about to
     * appear.
     */
    public void masquerInfoscontextuelles(InfosContextuelles infosContextuelles) {
        //A masquer si ce n'est pas ce que je viens d'afficher
        if ((infosContextuellesAAfficher.isEmpty() || !infosContextuellesAAfficherContientType(infosContextuelles)) &&
                (afficherInfosContextuelleJoueurId == -1 || !infosContextuelles.getTypeInformations().equals(InfosContextuelles.TypeInformationsContextuelle.DetailsJoueurs)) &&
                (afficherInfosContextuelleEquipeJoueurId == -1 || !infosContextuelles.getTypeInformations().equals(InfosContextuelles.TypeInformationsContextuelle.DetailsEquipe)) &&
                (afficherInfosContextuelleEquipeId == -1 || !infosContextuelles.getTypeInformations().equals(InfosContextuelles.TypeInformationsContextuelle.DetailsEquipe))) {
            infosContextuellesAMasquer.add(infosContextuelles);
        }
    }

    /**
     * True when a queued show has the same information type.
     */
    private boolean infosContextuellesAAfficherContientType(InfosContextuelles infosContextuelles) {
        for (Pair<InfosContextuelles, Boolean> couple : infosContextuellesAAfficher) {
            if (couple.first.getTypeInformations().equals(infosContextuelles.getTypeInformations())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks update to show the team of the given player, at a rank offset from it, and cancels a
     * pending team-details hide in the same way as afficherInfoscontextuelles.
     */
    public void afficherInfoscontextuellesEquipeDepuisJoueur(long joueurId, int deltaClassementRecherche, boolean affichageInfosContextuellesManuel) {
        afficherInfosContextuelleEquipeJoueurId = joueurId;
        deltaclassementInfosContextuelleJoueurAAfficher = deltaClassementRecherche;
        this.affichageInfosContextuellesManuel = affichageInfosContextuellesManuel;

        //Libération : Ne pas masquer si l'on doit afficher le même type
        if (!infosContextuellesAMasquer.isEmpty()) {
            int i = 0;
            int index = -1;
            for (InfosContextuelles infosContextuellesAMasquer : infosContextuellesAMasquer) {
                if (infosContextuellesAMasquer.getTypeInformations().equals(InfosContextuelles.TypeInformationsContextuelle.DetailsEquipe)) {
                    listeInfosbullesAMasquer.add(infosContextuellesAMasquer.getListeInfobulles());
                    index = i;
                    break;
                }
                i++;
            }
            if (index != -1) {
                infosContextuellesAMasquer.remove(index);
            }
        }
    }

    /**
     * Asks update to show a team by id. indexEquipe becomes the rank offset, and
     * afficherInfosEquipe is used as the "manual" flag.
     */
    public void afficherInfoscontextuellesEquipe(long equipeId, boolean afficherInfosEquipe, int indexEquipe) {
        afficherInfosContextuelleEquipeId = equipeId;
        affichageInfosContextuellesManuel = afficherInfosEquipe;
        deltaclassementInfosContextuelleEquipeAAfficher = indexEquipe;
        //Libération : Ne pas masquer si l'on doit afficher le même type
        if (!infosContextuellesAMasquer.isEmpty()) {
            int i = 0;
            int index = -1;
            for (InfosContextuelles infosContextuellesAMasquer : infosContextuellesAMasquer) {
                if (infosContextuellesAMasquer.getTypeInformations().equals(InfosContextuelles.TypeInformationsContextuelle.DetailsEquipe)) {
                    listeInfosbullesAMasquer.add(infosContextuellesAMasquer.getListeInfobulles());
                    index = i;
                    break;
                }
                i++;
            }
            if (index != -1) {
                infosContextuellesAMasquer.remove(index);
            }
        }
    }

    /**
     * Same request without a rank offset; whatever offset is already pending stays.
     */
    public void afficherInfoscontextuellesEquipeDepuisJoueur(long joueurId, boolean affichageInfosContextuellesManuel) {
        afficherInfosContextuelleEquipeJoueurId = joueurId;
        this.affichageInfosContextuellesManuel = affichageInfosContextuellesManuel;

        //Libération : Ne pas masquer si l'on doit afficher le même type
        if (!infosContextuellesAMasquer.isEmpty()) {
            int i = 0;
            int index = -1;
            for (InfosContextuelles infosContextuellesAMasquer : infosContextuellesAMasquer) {
                if (infosContextuellesAMasquer.getTypeInformations().equals(InfosContextuelles.TypeInformationsContextuelle.DetailsEquipe)) {
                    listeInfosbullesAMasquer.add(infosContextuellesAMasquer.getListeInfobulles());
                    index = i;
                    break;
                }
                i++;
            }
            if (index != -1) {
                infosContextuellesAMasquer.remove(index);
            }
        }
    }

    /**
     * Asks update to show a player's details at a rank offset, cancelling a pending player-details
     * hide.
     */
    public void afficherInfoscontextuellesJoueur(long joueurId, int indexJoueur, boolean affichageInfosContextuellesManuel) {
        afficherInfosContextuelleJoueurId = joueurId;
        deltaclassementInfosContextuelleJoueurAAfficher = indexJoueur;
        this.affichageInfosContextuellesManuel = affichageInfosContextuellesManuel;

        //Libération : Ne pas masquer si l'on doit afficher le même type
        if (!infosContextuellesAMasquer.isEmpty()) {
            int i = 0;
            int index = -1;
            for (InfosContextuelles infosContextuellesAMasquer : infosContextuellesAMasquer) {
                if (infosContextuellesAMasquer.getTypeInformations().equals(InfosContextuelles.TypeInformationsContextuelle.DetailsJoueurs)) {
                    listeInfosbullesAMasquer.add(infosContextuellesAMasquer.getListeInfobulles());
                    index = i;
                    break;
                }
                i++;
            }
            if (index != -1) {
                infosContextuellesAMasquer.remove(index);
            }
        }
    }

    /**
     * Same request without a rank offset.
     */
    public void afficherInfoscontextuellesJoueur(long joueurCourant, boolean affichageInfosContextuellesManuel) {
        afficherInfosContextuelleJoueurId = joueurCourant;
        this.affichageInfosContextuellesManuel = affichageInfosContextuellesManuel;

        //Libération : Ne pas masquer si l'on doit afficher le même type
        if (!infosContextuellesAMasquer.isEmpty()) {
            int i = 0;
            int index = -1;
            for (InfosContextuelles infosContextuellesAMasquer : infosContextuellesAMasquer) {
                if (infosContextuellesAMasquer.getTypeInformations().equals(InfosContextuelles.TypeInformationsContextuelle.DetailsJoueurs)) {
                    listeInfosbullesAMasquer.add(infosContextuellesAMasquer.getListeInfobulles());
                    index = i;
                    break;
                }
                i++;
            }
            if (index != -1) {
                infosContextuellesAMasquer.remove(index);
            }
        }
    }

    /**
     * Same as afficherInfoscontextuellesJoueur, but only while the contextual console is shown, so
     * the automatic player switch never opens it.
     */
    public void afficherInfoscontextuellesJoueurSiConsolecontextuelleAffichee(long joueurId, boolean affichageInfosContextuellesManuel) {
        if (consoleContextuelle.getEtatAffichageElementIHM() == EtatAffichageElementIHM.Affiche) {

            afficherInfosContextuelleJoueurId = joueurId;
            this.affichageInfosContextuellesManuel = affichageInfosContextuellesManuel;

            //Libération : Ne pas masquer si l'on doit afficher le même type
            if (!infosContextuellesAMasquer.isEmpty()) {
                int i = 0;
                int index = -1;
                for (InfosContextuelles infosContextuellesAMasquer : infosContextuellesAMasquer) {
                    if (infosContextuellesAMasquer.getTypeInformations().equals(InfosContextuelles.TypeInformationsContextuelle.DetailsJoueurs)) {
                        listeInfosbullesAMasquer.add(infosContextuellesAMasquer.getListeInfobulles());
                        index = i;
                        break;
                    }
                    i++;
                }
                if (index != -1) {
                    infosContextuellesAMasquer.remove(index);
                }
            }
        }
    }

    public boolean joueurIgnorePiegeSurCase(long joueurId, SPoint pieges) {
        if (!enCoursDeDestruction) {
            return moteurDeJeu.joueurIgnorePiegeSurCase(joueurId, pieges);
        } else {
            return false;
        }
    }

    /**
     * During teardown, returns a fresh V47+ team score built with id 1 instead of calling the
     * engine.
     */
    public AbstractScoreEquipe getScoreEquipeDepuisJoueur(long joueurId) {
        if (!enCoursDeDestruction) {
            return moteurDeJeu.getScoreEquipeDepuisJoueur(joueurId);
        } else {
            return new ScoreEquipeV47Plus(1);
        }
    }

    /**
     * During teardown, returns a fresh V47+ team score built with the requested id, narrowed to
     * int.
     */
    public AbstractScoreEquipe getScoreEquipe(long equipeId){
        if (!enCoursDeDestruction) {
            return moteurDeJeu.getScoreEquipe(equipeId);
        } else {
            return new ScoreEquipeV47Plus((int) equipeId);
        }
    }

    public List<Objet> getListeObjetsJoueur(Joueur joueur, boolean inclureInactif) {
        if (!enCoursDeDestruction) {
            return moteurDeJeu.getListeObjetsJoueur(joueur, inclureInactif);
        } else {
            return Collections.emptyList();
        }
    }

    public int compterObjet(Joueur joueur, Objet.TypeObjet typeObjet, boolean inclureInactif) {
        if (!enCoursDeDestruction) {
            return moteurDeJeu.compterObjet(joueur, typeObjet, inclureInactif);
        } else {
            return 0;
        }
    }

    public InfosContextuelles getInfosContextuelleObstacle(TypeObstacle.NomObstacle typeObstacle, SPoint spointObstacle) {
        if (!enCoursDeDestruction) {
            return moteurDeJeu.getInfosContextuelleObstacle(typeObstacle, spointObstacle);
        } else {
            return null;
        }
    }

    public InfosContextuelles getInfosContextuellesJoueur(long joueurId) {
        if (!enCoursDeDestruction) {
            return moteurDeJeu.getInfosContextuelleDetailsJoueur(joueurId);
        } else {
            return null;
        }
    }

    /**
     * @param joueurId - Id du joueur dont on souhaite récupérer les informations d'équipes
     */
    public InfosContextuelles getInfosContextuellesEquipe(long joueurId) {
        if (!enCoursDeDestruction) {
            return moteurDeJeu.getInfosContextuelleDetailsEquipeDepuisJoueur(joueurId);
        } else {
            return null;
        }
    }

    public InfosTourCourant getInfosTourCourant() {
        return infosTourCourant;
    }

    /**
     * Replays remote interactions for online games only when nothing else is moving and the replay
     * delay has elapsed. Fetching happens only while the sequencer waits for graphic processing,
     * but an interaction already fetched is played regardless of the sequencer state.
     */
    private void gererRejeuCloudInteraction() {
        // Partie en ligne : on rejoue la prochaine interaction distante lorsque rien ne bloque
        // (scroll de caméra, action utilisateur interdite, temporisation de rejeu)
        if ((partieCouranteEstEnLigne)
                && (!cameraScroll.isScrollCameraEnCours())
                && isActionUtilisateurPermise()
                && !temporisationReplayUtilitaire.isTemporisationRejeuEnCours()) {
            // En attente du traitement graphique : on récupère les interactions distantes
            if (sequencementTourDeJeu.getEtatCourant().equals(SequencementTourDeJeu.EtatsSequencementTourDeJeu.EnAttenteTraitementStepGraphique)) {
                gestionnaireRecupProchaineCI.gererInteractionsDistantes();
            }
            // Si j'ai une interaction en liste, je la rejoue dans tous les cas
            if (gestionnaireRecupProchaineCI.isInteractionPrete()) {
                jouerProchaineInteraction();
            }
        }
    }

    /**
     * Debug dump to logcat: the number of sprites per sprite type, then the number of sprites per
     * loaded texture with its bitmap size.
     */
    private void logSpriteDetails() {
        //Analyse des sprites par textures
        Map<Integer, Integer> compteursParId = new HashMap<>();
        Map<GameTexture, TextureDetails> details = new HashMap<>();
        for (BaseSub sprite : getSpriteGroup()) {
            if (sprite instanceof SSprite) {
                SSprite ssprite = (SSprite) sprite;
                GameTexture texture = ((SSprite) sprite).getTexture();
                //On incrémente le compteur par ressource
                if (!compteursParId.containsKey(((SSprite) sprite).getIdentifier())) {
                    compteursParId.put(((SSprite) sprite).getIdentifier(), 1);
                } else {
                    compteursParId.put(((SSprite) sprite).getIdentifier(), compteursParId.get(((SSprite) sprite).getIdentifier()) + 1);
                }
                //Comptage des occurrences par texture chargée
                if (texture != null && texture.getBitmap() != null) {
                    if (!details.containsKey(texture)) {
                        details.put(texture, new TextureDetails(ssprite.getIdentifier(), texture.getBitmap().getWidth(), texture.getBitmap().getHeight()));
                    } else {
                        // Each texture's count starts at 1 when first seen and grows on every
                        // other sprite sharing that texture.
                        TextureDetails detailsExistant = details.get(texture);
                        detailsExistant.occurences++;
                        details.put(texture, detailsExistant);
                    }
                }
            }
        }
        //Log
        Log.d("DEBUG_SPRITES", "==================================================");
        for (Integer cle : compteursParId.keySet()) {
            Log.d("DEBUG_SPRITES", SpritesUtils.TypeSprites.fromId(cle) + "," + compteursParId.get(cle));
        }
        Log.d("DEBUG_SPRITES", "");
        Log.d("DEBUG_SPRITES", "");
        Log.d("DEBUG_SPRITES", "");
        for (GameTexture key : details.keySet()) {
            TextureDetails leDetail = details.get(key);
            Log.d("DEBUG_SPRITES", SpritesUtils.TypeSprites.fromId(leDetail.spriteId) + "," + leDetail.occurences + "," + leDetail.w + "," + leDetail.h);
        }
        Log.d("DEBUG_SPRITES", "==================================================");
    }

    /**
     * Per-texture tally used by logSpriteDetails: the first sprite's type id, the number of
     * sprites using the texture, and the bitmap size.
     */
    private class TextureDetails {
        int spriteId;
        int occurences = 1;
        int w, h;

        TextureDetails(int spriteId, int w, int h) {
            this.spriteId = spriteId;
            this.w = w;
            this.h = h;
        }
    }

    ////Gestion du scroll///////////////////
    private static class BlocageScrollCamera {
        boolean blocageEnX = false;
        boolean blocageEnY = false;
        TypeBlocageScrollCameraX blocageScrollCameraX;
        TypeBlocageScrollCameraY blocageScrollCameraY;

        void setBlocageScrollCameraX(TypeBlocageScrollCameraX blocageScrollCameraX) {
            this.blocageEnX = true;
            this.blocageScrollCameraX = blocageScrollCameraX;
        }

        void setBlocageScrollCameraY(TypeBlocageScrollCameraY blocageScrollCameraY) {
            this.blocageEnY = true;
            this.blocageScrollCameraY = blocageScrollCameraY;
        }

        boolean unBlocageEnCours() {
            return blocageEnX || blocageEnY;
        }
    }

    /**
     * Per-frame update under lockUpdateDraw. It runs loading or the turn sequencer, refreshes turn
     * info, applies drags, zoom, queued clicks and remote replay, then moves the camera
     * (animation, followed sticky or locked object). It recomputes the board rectangle,
     * repositions every sprite family, drains the contextual-info queues, animates sliding panels,
     * and updates consoles and indicators. It returns at once during teardown.
     */
    @Override
    public void update() {
        synchronized (lockUpdateDraw) {
            if (enCoursDeDestruction) {
                return;
            }
            //Standard update  ------------------------------------------------------------------------------------------------------------------
            switch (gestionnairePhaseChargement.getPhaseActuelle()) {
                case ChargementMoteurGraphique:
                    updateChgtPartie();
                    break;
                case Jeu:
                    switch (sequencementTourDeJeu.getEtatCourant()) {
                        case StepJeuALancer:
                            // The step request is sent once; advancing the sequencer right after
                            // prevents the next frame from sending it again.
                            envoyerMsgMoteurDeJeu(MoteurGraphiqueMoteurDeJeuMsgs.JouerStep.getMsgId(), OrigineEnvoiMsgMoteurDeJeu.Update);

                            sequencementTourDeJeu.avancerSequencement();
                            break;
                        case ResultatStepJeuPret:
                            tourDeJeu(this.moteurDeJeu.getResultatStepJeuCalcule()); //depuis le moteur de jeu
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }

            //récupération des infos du tour courant depuis le moteur de jeu
            infosTourCourant = this.moteurDeJeu.recupererInfosTourCourant();

            //Scroll de l'écran ---------------------------------------------------------------------------------------------------------------
            if (xScrollBackground != 0 || yScrollBackground != 0) {
                scrollBackground();
            }

            //mise à jour du scale---------------------------------------------------------------------------------------------------------------
            if (newScale != Float.MIN_VALUE) {
                updateScale();
            }

            //clics latents---------------------------------------------------------------------------------------------------------------
            //clics simples
            for (ClicManager cm : clicsToPerforms) {
                cm.onClic();
                clicsToPerforms.remove(cm);
            }

            //double clics
            for (DoubleClicManager dcm : doubleClicsToPerforms) {
                dcm.onDoubleClic();
                doubleClicsToPerforms.remove(dcm);
            }

            //long clic
            for (LongClicManager lcm : longClicsToPerforms) {
                lcm.onLongClic();
                longClicsToPerforms.remove(lcm);
            }

            //////////////////////////////////////////// Actions longues ne devant pas être faites dans l'onTouch qui est dans le thread principal
            //rejeu simulé ou complet
            gererRejeuCloudInteraction();

            //recalcul du rectangle source du plateau
            if (recalculRectSrcPlateauNecessaire) {
                calculerRectSrcPlateau();
                recalculRectSrcPlateauNecessaire = false;
            }

            //vérification du déplacement de la caméra-----------------------------------------------------------------------------------------------------------------
            if (cinetiqueScroll.isMvtCinetiqueEnCours()) {
                // Inertia reports movement, so its last step is negated to become a scroll amount.
                cinetiqueScroll.jouerMvtCinetique();
                scrollBackground(-cinetiqueScroll.getLastXScroll(), -cinetiqueScroll.getLastYScroll()); //inverse les valeurs car se rapporte au scroll et non au déplacement
            }
            if (cameraScroll.isScrollCameraEnCours()) {
                SPoint scrollCameraActuel = cameraScroll.recupererProchainScrollSIlExiste();
                if (scrollCameraActuel != null) {
                    //valeurs utilisées par scrollBackground()
                    xScrollBackground = -scrollCameraActuel.getX();
                    yScrollBackground = -scrollCameraActuel.getY();

                    BlocageScrollCamera blocageScrollCamera = scrollBackground();
                    // An axis clamped at a limit can go no further, so that axis of the camera
                    // move is ended at once instead of waiting for a target it cannot reach.
                    if (blocageScrollCamera.unBlocageEnCours()) {
                        //on teste si le scroll s'est terminé immédaitement ( blocages ) : si oui on le clôt
                        if (blocageScrollCamera.blocageEnX) {
                            cameraScroll.terminerScrollX();
                        }
                        if (blocageScrollCamera.blocageEnY) {
                            cameraScroll.terminerScrollY();
                        }
                    }
                }
            } else {
                // Without a camera move, the view follows a moving sticky or else an object the
                // camera is locked on, placing the scroll directly and clamping it through
                // setBgScroll.
                if (gestionnaireStickys.unStickyEstEnCoursDeDeplacement()) {
                    SPoint positionStickyEnCoursDeDeplacement = gestionnaireStickys.faireSuivreStickyEnCoursDeTourParCamera();
                    if (positionStickyEnCoursDeDeplacement != null) {
                        setBgScroll(positionStickyEnCoursDeDeplacement.getX(), positionStickyEnCoursDeDeplacement.getY());
                    }
                } else if (gestionnaireSpritesObjets.cameraVerouilleeSurObjet()) {
                    SPoint cameraVerouilleSurPosition = gestionnaireSpritesObjets.faireSuivreObjetVerouilleParCamera();
                    if (cameraVerouilleSurPosition != null) {
                        setBgScroll(cameraVerouilleSurPosition.getX(), cameraVerouilleSurPosition.getY());
                    }
                }
            }

            //recalcul du rectangle source du plateau
            if (recalculRectSrcPlateauNecessaire) {
                calculerRectSrcPlateau();
                recalculRectSrcPlateauNecessaire = false;
            }

            //mise jour du plateau de jeu
            dessinateurPlateau.updatePlateau(rectSrcPlateau);

            //position des stickys à l'écran--------------------------------------------------------
            gestionnaireStickys.calculerPositionsDesStickyALEcran();

            //indicateurs de chocs
            gestionnaireSpritesIndicationsChoc.calculerPositionDesIndicationsALEcran();

            //animations de choc
            gestionnaireSpritesAnimationChocs.calculerPositionDesSpritesALEcran();

            //autres animations
            gestionnaireSpritesObjets.animerLesSpritesObjets();

            //mise à jour de la position des cases sélectionnables
            selectionneurCases.calculerPositionsDesCasesSelectionnablesALEcran();
            selectionneurChemin.calculerPositionsDesCasesSelectionnablesALEcran();

            // --------------------------------------------------------------------------------------------------------------------------
            // Infos contextuelles et infobulles
            // --------------------------------------------------------------------------------------------------------------------------
            //mise à jour des glisses des infobulles----------------------------------------------------
            gestionnaireInfobulles.update();

            //mise à jour du bandeau supérieur et des infos contextuelles----------------------------------------------------
            this.bandeauSuperieur.update();
            // Builds a pending player request: the player's details, at a rank offset when
            // non-zero, plus team details in the background for team games, and then resets the
            // request.
            if (afficherInfosContextuelleJoueurId != -1) {
                if (deltaclassementInfosContextuelleJoueurAAfficher == 0) {
                    InfosContextuelles infosContextuelles = this.moteurDeJeu.getInfosContextuelleDetailsJoueur(afficherInfosContextuelleJoueurId);
                    consoleContextuelle.afficherInfosContextuelles(infosContextuelles, affichageInfosContextuellesManuel);
                } else {
                    InfosContextuelles infosContextuelles = this.moteurDeJeu.getInfosContextuelleDetailsJoueur(afficherInfosContextuelleJoueurId, deltaclassementInfosContextuelleJoueurAAfficher);
                    consoleContextuelle.afficherInfosContextuelles(infosContextuelles, affichageInfosContextuellesManuel);
                }

                if (this.isPartieCouranteEstEnEquipe()) {
                    InfosContextuelles infosContextuellesEquipe;
                    if (deltaclassementInfosContextuelleJoueurAAfficher == 0) {
                        infosContextuellesEquipe = this.moteurDeJeu.getInfosContextuelleDetailsEquipeDepuisJoueur(afficherInfosContextuelleJoueurId);
                    } else {
                        infosContextuellesEquipe = this.moteurDeJeu.getInfosContextuelleDetailsEquipeDepuisJoueur(afficherInfosContextuelleJoueurId, deltaclassementInfosContextuelleJoueurAAfficher);
                    }
                    consoleContextuelle.ajouterInformationsContextuellesEnArrierePlan(infosContextuellesEquipe);
                }
                afficherInfosContextuelleJoueurId = -1;
                deltaclassementInfosContextuelleJoueurAAfficher = 0;
                affichageInfosContextuellesManuel = false;
            }
            // Builds a pending team request, from a player or from a team id. It shows the team,
            // then loads in the background the player whose id sits at index 1 of the team's
            // information list, and clears whichever request was served.
            if (afficherInfosContextuelleEquipeJoueurId != -1 || afficherInfosContextuelleEquipeId != -1) {
                InfosContextuelles infosContextuellesEquipe;
                if (deltaclassementInfosContextuelleJoueurAAfficher == 0) {
                    if (afficherInfosContextuelleEquipeJoueurId != -1) {
                        infosContextuellesEquipe = this.moteurDeJeu.getInfosContextuelleDetailsEquipeDepuisJoueur(afficherInfosContextuelleEquipeJoueurId);
                    } else {
                        infosContextuellesEquipe = this.moteurDeJeu.getInfosContextuelleDetailsEquipe(afficherInfosContextuelleEquipeId, deltaclassementInfosContextuelleEquipeAAfficher);
                        deltaclassementInfosContextuelleEquipeAAfficher = 0;
                    }
                } else {
                    if (afficherInfosContextuelleEquipeJoueurId != -1) {
                        infosContextuellesEquipe = this.moteurDeJeu.getInfosContextuelleDetailsEquipeDepuisJoueur(afficherInfosContextuelleEquipeJoueurId, deltaclassementInfosContextuelleJoueurAAfficher);
                    } else {
                        infosContextuellesEquipe = this.moteurDeJeu.getInfosContextuelleDetailsEquipe(afficherInfosContextuelleEquipeId, deltaclassementInfosContextuelleJoueurAAfficher);
                    }
                }
                consoleContextuelle.afficherInfosContextuelles(infosContextuellesEquipe, affichageInfosContextuellesManuel);

                long idChampJoueurIdPremierJoueur = 1;
                InfosContextuelles infosContextuellesJoueurEquipee = this.moteurDeJeu.getInfosContextuelleDetailsJoueur((long) infosContextuellesEquipe.getListeInformations().get((int) idChampJoueurIdPremierJoueur));
                consoleContextuelle.ajouterInformationsContextuellesEnArrierePlan(infosContextuellesJoueurEquipee);
                if (afficherInfosContextuelleEquipeJoueurId != -1) {
                    afficherInfosContextuelleEquipeJoueurId = -1;
                } else {
                    afficherInfosContextuelleEquipeId = -1;
                }
                deltaclassementInfosContextuelleJoueurAAfficher = 0;
                affichageInfosContextuellesManuel = false;
            }

            // Queued shows are applied in order, with their tooltips, then the queue is cleared.
            if (!infosContextuellesAAfficher.isEmpty()) {
                for (Pair<InfosContextuelles, Boolean> couple : infosContextuellesAAfficher) {
                    consoleContextuelle.afficherInfosContextuelles(couple.first, couple.second);
                    if (!couple.first.getListeInfobulles().isEmpty()) {
                        for (Pair<SPoint, TypeInfobulle> infoBulle : couple.first.getListeInfobulles()) {
                            if (infoBulle.second != null) {
                                gestionnaireInfobulles.afficherInfobulle(infoBulle.second, infoBulle.first);
                            }
                        }
                    }
                }
                infosContextuellesAAfficher.clear();
            }
            // Pending hides take priority; tooltip lists from cancelled hides are only handled on
            // a frame where no hide is pending.
            if (!infosContextuellesAMasquer.isEmpty()) {
                for (InfosContextuelles infosContextuelle : infosContextuellesAMasquer) {
                    consoleContextuelle.masquerInfosContextuelles(infosContextuelle);
                    if (!infosContextuelle.getListeInfobulles().isEmpty()) {
                        for (Pair<SPoint, TypeInfobulle> infoBulle : infosContextuelle.getListeInfobulles()) {
                            if (infoBulle.second != null) {
                                gestionnaireInfobulles.masquerInfobulle(infoBulle.second, infoBulle.first);
                            }
                        }
                    }
                }
                infosContextuellesAMasquer.clear();
            } else if (listeInfosbullesAMasquer != null) {
                for (List<Pair<SPoint, TypeInfobulle>> listeInfoBulle : listeInfosbullesAMasquer) {
                    for (Pair<SPoint, TypeInfobulle> infoBulle : listeInfoBulle) {
                        if (infoBulle.second != null) {
                            gestionnaireInfobulles.masquerInfobulle(infoBulle.second, infoBulle.first);
                        }
                    }
                }
                listeInfosbullesAMasquer.clear();
            }

            // --------------------------------------------------------------------------------------------------------------------------
            // Affichages temporaires divers
            // --------------------------------------------------------------------------------------------------------------------------
            //mise à jour du choixAction
            if (afficheurChoixAction.isSlideInEnCours()) {
                afficheurChoixAction.animerSlideIn();
            } else if (afficheurChoixAction.isSlideOutEnCours()) {
                afficheurChoixAction.animerSlideOut();
            }
            afficheurChoixAction.update();

            //mise à jour du choixKlaxon
            if (afficheurChoixKlaxon.isSlideInEnCours()) {
                afficheurChoixKlaxon.animerSlideIn();
            } else if (afficheurChoixKlaxon.isSlideOutEnCours()) {
                afficheurChoixKlaxon.animerSlideOut();
            }

            //mise à jour du lanceurDes
            if (lanceurDes.isSlideInEnCours()) {
                lanceurDes.animerSlideIn();
            } else if (lanceurDes.isSlideOutEnCours()) {
                lanceurDes.animerSlideOut();
            }

            // Object positions are only recomputed while an object selection is open.
            if (selectionneurObjets.isSelectionEnCours()) {
                if (selectionneurObjets.isSlideInEnCours()) {
                    selectionneurObjets.animerSlideIn();
                } else if (selectionneurObjets.isSlideOutEnCours()) {
                    selectionneurObjets.animerSlideOut();
                }

                //calcul de la position des objets sélectionnables
                selectionneurObjets.calculerPositionsDesObjetsSelectionnablesALEcran();
            }

            //classement
            indicateurClassement.update();

            //perte connexion serveur
            majIndicateurPerteConnexionServeur();

            //Affichages des textes-----------------------------------------------------------
            if (this.getCanvas() != null) {
                //consoles
                consoleInformative.update();
                consoleContextuelle.update();

                //indicateurs
                indicateurLiaisonServeur.update();
                indicateurNePasTuerLApp.update();
            }

        }

    }

    /**
     * Callbacks from the contextual console when it changes content. Each maps to a selection
     * change sent to the registered listeners.
     */
    public void surMasquageInfosContextuelles() {
        deselectionJoueurEquipeEtObstacle();
    }

    public void surAffichageInfosContextuellesJoueur(long joueurId) {
        selectionJoueur(joueurId);
    }

    public void surAffichageInfosContextuellesEquipe(long equipeId) {
        selectionEquipe(equipeId);
    }

    public void surAffichageInfosContextuellesCombat() {
        deselectionJoueurEquipeEtObstacle();
    }

    public void surAffichageInfosContextuellesPiegeDoubleDetente() {
        deselectionJoueurEquipeEtObstacle();
    }

    public void surAffichageInfosContextuellesDetailsObstacle(long objetId, SPoint coordo) {
        selectionObstacle(objetId, coordo);
    }

    public void surAffichageInfosContextuellesDetailsPieces() {
        deselectionJoueurEquipeEtObstacle();
    }

    /**
     * Selecting a player centres the camera on them unless a camera move is running, then tells
     * listeners to drop team and obstacle selections before selecting the player.
     */
    private void selectionJoueur(long idJoueur) {
        Joueur joueurSelectionne = joueurDepuisId(idJoueur);

        SPoint pointSurPlateau = joueurSelectionne.getPositionSurPlateau();
        centrerCameraSurPointSiAucunScroll(pointSurPlateau, CameraScroll.CauseDeplacementCamera.DeplacementLibre, null);

        for (SelectionGraphiqueListener sgl : listeSelectionGraphiqueListeners) {
            sgl.surDeselectionEquipe();
            sgl.surDeselectionObstacle();
            sgl.surSelectionJoueur(idJoueur);
        }
    }

    /**
     * Selecting a team clears player and obstacle selections first.
     */
    private void selectionEquipe(long idEquipe) {
        for (SelectionGraphiqueListener sgl : listeSelectionGraphiqueListeners) {
            sgl.surDeselectionJoueur();
            sgl.surDeselectionObstacle();
            sgl.surSelectionEquipe(idEquipe);
        }
    }

    /**
     * Selecting an obstacle clears team and player selections first.
     */
    private void selectionObstacle(long idObstacle, SPoint pointSurPlateau) {
        for (SelectionGraphiqueListener sgl : listeSelectionGraphiqueListeners) {
            sgl.surDeselectionEquipe();
            sgl.surDeselectionJoueur();
            sgl.surSelectionObstacle(idObstacle, pointSurPlateau);
        }
    }

    private void deselectionJoueurEquipeEtObstacle() {
        for (SelectionGraphiqueListener sgl : listeSelectionGraphiqueListeners) {
            sgl.surDeselectionEquipe();
            sgl.surDeselectionJoueur();
            sgl.surDeselectionObstacle();
        }
    }

    /**
     * Warning priority: server error with network, then no network, then retrieval progress with
     * its percentage; with none of these, the warning is removed.
     */
    private void majIndicateurPerteConnexionServeur() {
        if (erreurDeConnexionAuServeur == ErreurConnexionServeur.ErreurAvecConnexionDispo) {
            consoleInformative.afficherWarning(getResources().getString(R.string.reconnexion));
        } else if (erreurDeConnexionAuServeur == ErreurConnexionServeur.ErreurSansConnexionDispo) {
            consoleInformative.afficherWarning(getResources().getString(R.string.pas_de_reseau));
        } else if (recuperationCIEnCours) {
            String message = String.format(getResources().getString(R.string.recup_donnees_de_la_partie), pctAvancementRecupDonneesPartie);
            consoleInformative.afficherWarning(message);
        } else {
            consoleInformative.supprimerWarning();
        }
    }

    public void logDansConsoleInformative(String infos, boolean retDeLigne) {
        consoleInformative.afficherTexte(infos, retDeLigne);
    }

    public void logDansConsoleInformative(List<String> listeMessages) {
        consoleInformative.afficherTexte(listeMessages);
    }


    /**
     * Plays the next fetched remote interaction. It offers the interaction in turn to the dice
     * thrower, the cell selector, the path selector, the action chooser and the horn chooser. A
     * return value ≥ 0 means that component took it and gives the replay delay in ms. If a
     * selector first needs the camera to move, nothing is consumed this frame; the interaction
     * stays ready and is offered again once the camera stops.
     */
    private void jouerProchaineInteraction() {

        CloudInteraction prochaineCIAJouer = gestionnaireRecupProchaineCI.getProchaineCIAJouer();

        boolean miseEnAttenteDeTemporisation = false;
        int tempsAttente = 0;

        if (lanceurDes.isIhmEstVisible()) {

            tempsAttente = lanceurDes.recupererEtJouerInteractionDistante(prochaineCIAJouer);
            miseEnAttenteDeTemporisation = (tempsAttente >= 0);
        }

        // détermination de la case à mettre au centre
        if (!miseEnAttenteDeTemporisation) {

            SPoint pointCible = selectionneurCases.recupererPointProchaineInteractionDistante(prochaineCIAJouer);

            if (pointCible != null) {

                // A false return means the camera was already framing the cell, so the selector
                // can play the interaction immediately.
                if (!cameraScroll.initialiserScrollCameraCentrePlateauVersPoint(pointCible, CameraScroll.ZoneCibleEcran.GrandeZone, CameraScroll.CauseDeplacementCamera.CentrerSurProchainEndroitInteraction, this)) {
                    // si la caméra n'a pas bougé :
                    tempsAttente = selectionneurCases.recupererEtJouerInteractionDistante(prochaineCIAJouer);
                    miseEnAttenteDeTemporisation = (tempsAttente >= 0);
                }
            }
        }

        if (!miseEnAttenteDeTemporisation) {

            SPoint pointCible = selectionneurChemin.recupererPointProchaineInteractionDistante(prochaineCIAJouer);

            if (pointCible != null) {

                if (!cameraScroll.initialiserScrollCameraCentrePlateauVersPoint(pointCible, CameraScroll.ZoneCibleEcran.GrandeZone, CameraScroll.CauseDeplacementCamera.CentrerSurProchainEndroitInteraction, this)) {
                    // si la caméra n'a pas bougé :
                    tempsAttente = selectionneurChemin.recupererEtJouerInteractionDistante(prochaineCIAJouer);
                    miseEnAttenteDeTemporisation = (tempsAttente >= 0);
                }
            }
        }

        if (!miseEnAttenteDeTemporisation) {
            tempsAttente = afficheurChoixAction.recupererEtJouerInteractionDistante(prochaineCIAJouer);
            miseEnAttenteDeTemporisation = (tempsAttente >= 0);
        }

        if (!miseEnAttenteDeTemporisation) {
            tempsAttente = afficheurChoixKlaxon.recupererEtJouerInteractionDistante(prochaineCIAJouer);
            miseEnAttenteDeTemporisation = (tempsAttente >= 0);
        }


        // Once a component took the interaction, the delay is armed, the fetcher is told the
        // replay is done, and its details are recorded for debugging.
        if (miseEnAttenteDeTemporisation) {

            temporisationReplayUtilitaire.declencherTemporisation(tempsAttente);
            gestionnaireRecupProchaineCI.rejeuInteractionTermine();

            StickyPartieDebugInfo.addCIJouee(prochaineCIAJouer.getNomInteraction(),
                    prochaineCIAJouer.getObjectId(),
                    prochaineCIAJouer.getJsonDonneesAssociees().getJson(),
                    prochaineCIAJouer.getTypeInteraction().getId(),
                    prochaineCIAJouer.getIndex(),
                    prochaineCIAJouer.getTimestamp(),
                    prochaineCIAJouer.getIdJoueur(),
                    prochaineCIAJouer.getId(),
                    prochaineCIAJouer.getVersionCode(),
                    prochaineCIAJouer.getaEteJouee(),
                    prochaineCIAJouer.getaEtePostee(),
                    prochaineCIAJouer.getEstUneInteractionAutomatique(),
                    prochaineCIAJouer.getInteractionDeSynchronisation(),
                    prochaineCIAJouer.getPostDebute(),
                    prochaineCIAJouer.getOrigineInteraction().name());
        }

    }

    /**
     * X et Y sont les coordonnées en pixels dans le View
     */
    public SPoint trouverCaseCliquee(int x, int y) {
        if (!enCoursDeDestruction) {
            int xPixelReel = (int) (rectSrcPlateau.left + x * facteurZoom);
            int yPixelReel = (int) (rectSrcPlateau.top + y * facteurZoom);

            int colonne = (int) Math.floor(xPixelReel / (double) LARGEUR_CASE);
            int ligne = (int) Math.floor(yPixelReel / (double) HAUTEUR_CASE);

            if (colonne >= 0 && colonne < moteurDeJeu.getNbColonnes() && ligne >= 0 && ligne < moteurDeJeu.getNbLignes()) {
                return new SPoint(colonne, ligne);
            }
        }

        return null;
    }

    /**
     * True when the point lies on none of the overlay panels: contextual console, action and horn
     * choosers, object selector, dice panel or top menu.
     */
    protected boolean pointIsNotOnGUIElement(SPoint mPointCaseCliquee) {
        return !consoleContextuelle.contientPoint(mPointCaseCliquee) && !afficheurChoixAction.contientPoint(mPointCaseCliquee) && !afficheurChoixKlaxon.contientPoint(mPointCaseCliquee)
                && !selectionneurObjets.contientPoint(mPointCaseCliquee)
                && !lanceurDes.contientPoint(mPointCaseCliquee)
                && !bandeauSuperieur.contientPoint(mPointCaseCliquee);
    }

    protected void scrollBegan() {
        scrollBegan = true;
    }

    /**
     * Touch entry point. Both gesture detectors see every event first. ACTION_DOWN re-hides the
     * system bars and stops inertia. On ACTION_UP or ACTION_CANCEL after a drag, a board drag may
     * start inertia and a console drag is released, then the gesture listener is told the scroll
     * ended.
     */
    @Override
    public void touch(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                hideSystemBarsIfNeeded();
                cinetiqueScroll.stopMvtCinematique();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                if (scrollBegan) {
                    scrollBegan = false;

                    switch (gestureListener.getTypeScrollEnCours()) {
                        case PlateauDeJeu:
                            if (withKinetic) {
                                cinetiqueScroll.startMvtCinematique();
                            }
                            break;

                        case ConsoleInformative:
                            consoleInformative.surActionUP();
                            break;

                        default:
                            break;
                    }

                    gestureListener.onScrollEnd(event);
                }
                break;
        }

    }

    /**
     * Sprite collision handling. A moving object hitting a sticky or a ground obstacle shakes the
     * hit sprite and shows a collision on its cell. Hitting a wall starts its destruction and
     * makes it non-collidable, so it fires only once. Hitting a trap or droppings shows a
     * collision and makes that sprite fully transparent.
     */
    @Override
    public void collision(BaseSub mBaseSubOff) {
        BaseSprite offender = (BaseSprite) mBaseSubOff.getOffender();

        StickyApp.log(LOG_TAG, "MoteurGraphique - ", "Collision entres sprites" + ((BaseSprite) mBaseSubOff).getIdentifier() + " et " + offender.getIdentifier(), false);

        // obstacles/joueurs percutés par un objet en mouvement
        if ((offender.getIdentifier() == SpritesUtils.TypeSprites.Sticky.getSpriteGroupIdentifier() || SpritesUtils.estUnObstaclePoseAuSol(offender)) && SpritesUtils.estUnObjetEnMouvement(mBaseSubOff)) {
            SpriteSurPlateau spriteStationnaire = (SpriteSurPlateau) offender;
            spriteStationnaire.declencherAnimationChocSurPlace();
            gestionnaireSpritesAnimationChocs.afficherChocSurCase(spriteStationnaire.getPositionSurPlateau());
        }

        // mur sur trajectoire
        if (SpritesUtils.estUnObjetEnMouvement(mBaseSubOff) && offender.getIdentifier() == SpritesUtils.TypeSprites.ObstacleMur.getSpriteGroupIdentifier()) {
            SpriteSurPlateau spriteObstacleMur = (SpriteSurPlateau) offender;

            StickyApp.log(LOG_TAG, "StickyMoteur - ", "Declencher anim dest pour sprite " + spriteObstacleMur + " id : " + spriteObstacleMur.getIdentifier() + " baseSub : " + mBaseSubOff + ", id : " + mBaseSubOff.getIdentifier(), false);

            gestionnaireSpritesObjets.declencherAnimDestructionMur(spriteObstacleMur);
            spriteObstacleMur.setCollidable(false);
        }

        // piège ou crotte sur trajectoire
        if (SpritesUtils.estUnObjetEnMouvement(mBaseSubOff) && offender.getIdentifier() == SpritesUtils.TypeSprites.PiegeSurPlateau.getSpriteGroupIdentifier() ||
                (SpritesUtils.estUnObjetEnMouvement(mBaseSubOff) && offender.getIdentifier() == SpritesUtils.TypeSprites.PiegeSurPlateauInfecte.getSpriteGroupIdentifier()) ||
                (SpritesUtils.estUnObjetEnMouvement(mBaseSubOff) && offender.getIdentifier() == SpritesUtils.TypeSprites.CrotteSurPlateau.getSpriteGroupIdentifier())) {
            SpriteSurPlateau spriteCrotteInfectee = (SpriteSurPlateau) offender;
            gestionnaireSpritesAnimationChocs.afficherChocSurCase(spriteCrotteInfectee.getPositionSurPlateau());
            // on cache la crotte comme ca pas besoin de la supprimer immédiatement du plateau.
            spriteCrotteInfectee.setAlpha(0);
        }

    }

    /**
     * Returns a board sprite, reusing one from the engine's recycle group when available (reset to
     * no animation, no rotation, scale 1, opaque, frame size). Otherwise it builds one whose
     * texture frames are cut as a grid of nbFrameX × nbFrameY cells, read row by row. Either way
     * the sprite is made alive, displayed, placed on its layer and added to the sprite group.
     */
    public SpriteSurPlateau creerSpriteSurPlateau(long idPersonnage, FrameType typeAnim, SpritesUtils.TypeSprites typeSprite, GameTexture texture, SSprite.CoucheAffichage coucheEnCours) {

        SpriteSurPlateau spriteSurPlateau;

        if (getTypeSizeFromRecycleGroup(typeSprite.getSpriteGroupIdentifier()) > 0) {
            spriteSurPlateau = (SpriteSurPlateau) recycleSubFromGroup(typeSprite.getSpriteGroupIdentifier());
            spriteSurPlateau.clearAllAnimation();
            spriteSurPlateau.clearAllFixedAnimation();
            spriteSurPlateau.setRotation(0);
            spriteSurPlateau.setScale(1);
            spriteSurPlateau.setAlpha(255);
            spriteSurPlateau.setWidth(typeSprite.getLargeur() / typeSprite.getNbFrameX());
            spriteSurPlateau.setHeight(typeSprite.getHauteur() / typeSprite.getNbFrameY());

            removeFromRecycleGroup(spriteSurPlateau);
        } else {
            spriteSurPlateau = new SpriteSurPlateau(idPersonnage, this, typeAnim, typeSprite);
            spriteSurPlateau.setTexture(texture);
            int largeurFrameSprite = typeSprite.getBitmapLargeur() / typeSprite.getNbFrameX();
            int hauteurFrameSprite = typeSprite.getBitmapHauteur() / typeSprite.getNbFrameY();

            for (int indexNumeroLignePerso = 0; indexNumeroLignePerso < typeSprite.getNbFrameY(); indexNumeroLignePerso++) {
                for (int indexNumeroColonnePerso = 0; indexNumeroColonnePerso < typeSprite.getNbFrameX(); indexNumeroColonnePerso++) {

                    // Frames are added row by row while the linear index y × nbFrameX + x stays
                    // within getNbFramesTotal.
                    if (typeSprite.getNbFrameX() * indexNumeroLignePerso + indexNumeroColonnePerso <= typeSprite.getNbFramesTotal()) {
                        spriteSurPlateau.addRectFrame(
                                indexNumeroColonnePerso * largeurFrameSprite,
                                indexNumeroLignePerso * hauteurFrameSprite,
                                largeurFrameSprite,
                                hauteurFrameSprite);
                    }
                }

            }

            spriteSurPlateau.setFrame(0);

        }

        spriteSurPlateau.setAlive(true);
        spriteSurPlateau.setDisplayed(true);

        spriteSurPlateau.setZIndex(coucheEnCours);

        addToSpriteGroup(spriteSurPlateau);

        return spriteSurPlateau;
    }

    /**
     * Same as the single-texture version, but for characters with textures per size. Each frame is
     * registered at XSMALL (the base frame size), SMALL and NORMAL, scaled by each size's factor.
     * The texture for the current size is applied last, whether the sprite was reused or new.
     */
    public SpriteSurPlateau creerSpriteSurPlateau(long idPersonnage, FrameType typeAnim, SpritesUtils.TypeSprites typeSprite, Map<Personnage.SPRITE_SIZE, GameTexture> textures, SSprite.CoucheAffichage coucheEnCours) {

        SpriteSurPlateau spriteSurPlateau;

        if (getTypeSizeFromRecycleGroup(typeSprite.getSpriteGroupIdentifier()) > 0) {
            spriteSurPlateau = (SpriteSurPlateau) recycleSubFromGroup(typeSprite.getSpriteGroupIdentifier());
            spriteSurPlateau.clearAllAnimation();
            spriteSurPlateau.clearAllFixedAnimation();
            spriteSurPlateau.setRotation(0);
            spriteSurPlateau.setScale(1);
            spriteSurPlateau.setAlpha(255);
            spriteSurPlateau.setWidth(typeSprite.getLargeur() / typeSprite.getNbFrameX());
            spriteSurPlateau.setHeight(typeSprite.getHauteur() / typeSprite.getNbFrameY());

            removeFromRecycleGroup(spriteSurPlateau);
        } else {
            spriteSurPlateau = new SpriteSurPlateau(idPersonnage, this, typeAnim, typeSprite);
            spriteSurPlateau.setTextures(textures);

            int largeurFrameSprite = typeSprite.getBitmapLargeur() / typeSprite.getNbFrameX();
            int hauteurFrameSprite = typeSprite.getBitmapHauteur() / typeSprite.getNbFrameY();

            int largeurFrameSpriteSmall = (int) (largeurFrameSprite * Personnage.SPRITE_SIZE.SMALL.getFactor());
            int hauteurFrameSpriteSmall = (int) (hauteurFrameSprite * Personnage.SPRITE_SIZE.SMALL.getFactor());

            int largeurFrameSpriteNormal = (int) (largeurFrameSprite * Personnage.SPRITE_SIZE.NORMAL.getFactor());
            int hauteurFrameSpriteNormal = (int) (hauteurFrameSprite * Personnage.SPRITE_SIZE.NORMAL.getFactor());

            for (int indexNumeroLignePerso = 0; indexNumeroLignePerso < typeSprite.getNbFrameY(); indexNumeroLignePerso++) {
                for (int indexNumeroColonnePerso = 0; indexNumeroColonnePerso < typeSprite.getNbFrameX(); indexNumeroColonnePerso++) {

                    if (typeSprite.getNbFrameX() * indexNumeroLignePerso + indexNumeroColonnePerso <= typeSprite.getNbFramesTotal()) {
                        Rect rectXSmall = new Rect(
                                indexNumeroColonnePerso * largeurFrameSprite,
                                indexNumeroLignePerso * hauteurFrameSprite,
                                largeurFrameSprite,
                                hauteurFrameSprite);

                        Rect rectSmall = new Rect(
                                indexNumeroColonnePerso * largeurFrameSpriteSmall,
                                indexNumeroLignePerso * hauteurFrameSpriteSmall,
                                largeurFrameSpriteSmall,
                                hauteurFrameSpriteSmall);

                        Rect rectNormal = new Rect(
                                indexNumeroColonnePerso * largeurFrameSpriteNormal,
                                indexNumeroLignePerso * hauteurFrameSpriteNormal,
                                largeurFrameSpriteNormal,
                                hauteurFrameSpriteNormal);

                        spriteSurPlateau.addRectSize(Personnage.SPRITE_SIZE.XSMALL, rectXSmall);
                        spriteSurPlateau.addRectSize(Personnage.SPRITE_SIZE.SMALL, rectSmall);
                        spriteSurPlateau.addRectSize(Personnage.SPRITE_SIZE.NORMAL, rectNormal);
                    }
                }

            }

            spriteSurPlateau.setFrame(0);

        }
        spriteSurPlateau.setTexture(spriteSurPlateau.getTextureSprite(true));
        spriteSurPlateau.setAlive(true);
        spriteSurPlateau.setDisplayed(true);

        spriteSurPlateau.setZIndex(coucheEnCours);

        addToSpriteGroup(spriteSurPlateau);

        return spriteSurPlateau;
    }


    /************************/
    /** PRIMITIVES DE CREATION SSPRITES **/
    /***********************************/
    /**
     * Set les paramètres d'un SSprite et l'ajoute au groupe de sprites
     * @param identifiant Identifiant du sprite
     * @param type Type de sprite
     * @param sprites Typesprites du sprite
     * @param texture GameTexture cliente associée
     * @param affichage Couche d'affichage du sprite
     * @return SSprite généré et prêt à être affiché
     */
    public SSprite creerStickySSprite(long identifiant, FrameType type, SpritesUtils.TypeSprites sprites, GameTexture texture, SSprite.CoucheAffichage affichage) {
        // Recycling check: a reused sprite keeps its frames and texture but has animations,
        // rotation, scale and alpha reset before it leaves the recycle group.
        SSprite sprite;

        // On vérifie si un sprite est déjà recyclable (initialisé à sa création, c'est préférable).
        if (getTypeSizeFromRecycleGroup(sprites.getSpriteGroupIdentifier())>0)//Récupérer sprite
        {
            sprite = (SSprite) recycleSubFromGroup(sprites.getSpriteGroupIdentifier());
            sprite.clearAllAnimation();
            sprite.clearAllFixedAnimation();
            sprite.setRotation(0);
            sprite.setScale(1);
            sprite.setAlpha(255);
            removeFromRecycleGroup(sprite);
        } else // On crée un nouvel objet si besoin
        {
            sprite = new SSprite(identifiant, this, type, sprites);
            sprite.setTexture(texture);
            // Ajout des images du sprite
            int bitmapLargeur = sprites.getBitmapLargeur();
            int bitmapHauteur = sprites.getBitmapHauteur();
            int nbFrameX = sprites.getNbFrameX();
            int nbFrameY = sprites.getNbFrameY();


            // Frame size is the texture bitmap divided evenly by the frame grid. For example, a
            // 400 × 200 bitmap in a 4 × 2 grid gives 100 × 100 frames.
            int largeur = bitmapLargeur/nbFrameX;
            int hauteur = bitmapHauteur/nbFrameY;
            for (int y=0;y<nbFrameY;y++){
                for (int x=0;x<nbFrameX;x++){
                    if (((y*nbFrameX)+x)<= sprites.getNbFramesTotal()) {
                        sprite.addRectFrame(x * largeur, y * hauteur, largeur, hauteur);
                    }
                }
            }
            sprite.setFrame(0);
        }
        // Paramètres du sprite
        sprite.setZIndex(affichage);

        sprite.setAlive(true);
        sprite.setDisplayed(true);

        // Ajout au groupe de sprites
        addToSpriteGroup(sprite);
        return sprite;
    }

    /**
     * Set les paramètres d'un SpriteIconeObjet et l'ajoute au groupe de sprites
     * @param identifiant Identifiant du sprite
     * @param type Type de sprite
     * @param sprites Typesprites du sprite
     * @param texture GameTexture cliente associée
     * @param affichage Couche d'affichage du sprite
     * @param objet Objet représenté par l'icône
     * @return SpriteIconeObjet généré et prêt à être affiché
     */
    public SpriteIconeObjet creerSpriteIconeObjet(long identifiant, FrameType type, SpritesUtils.TypeSprites sprites, GameTexture texture, SSprite.CoucheAffichage affichage, Objet objet) {
        // Same recycle-or-build pattern for an item icon; the Objet is only passed to the
        // constructor when a new sprite is built.
        SpriteIconeObjet sprite;

        // On vérifie si un sprite est déjà recyclable (initialisé à sa création, c'est préférable).
        if (getTypeSizeFromRecycleGroup(sprites.getSpriteGroupIdentifier())>0)//Récupérer sprite
        {
            sprite = (SpriteIconeObjet) recycleSubFromGroup(sprites.getSpriteGroupIdentifier());
            sprite.clearAllAnimation();
            sprite.clearAllFixedAnimation();
            sprite.setRotation(0);
            sprite.setScale(1);
            sprite.setAlpha(255);
            removeFromRecycleGroup(sprite);
            StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - Sprites - ", "Un SpriteIconeObjet a été recyclé, group id : "+sprite.getTypeSprites());
        } else // On crée un nouvel objet si besoin
        {
            sprite = new SpriteIconeObjet(identifiant, this, type, sprites, objet);
            sprite.setTexture(texture);
            // Ajout des images du sprite
            int bitmapLargeur = sprites.getBitmapLargeur();
            int bitmapHauteur = sprites.getBitmapHauteur();
            int nbFrameX = sprites.getNbFrameX();
            int nbFrameY = sprites.getNbFrameY();


            int largeur = bitmapLargeur/nbFrameX;
            int hauteur = bitmapHauteur/nbFrameY;
            for (int y=0;y<nbFrameY;y++){
                for (int x=0;x<nbFrameX;x++){
                    if (((y*nbFrameX)+x)<= sprites.getNbFramesTotal()) { // On vérifie qu'on ne dépasse pas le nombre total de frames
                        sprite.addRectFrame(x * largeur, y * hauteur, largeur, hauteur);
                    }
                }
            }
            sprite.setFrame(0);
        }
        // Paramètres du sprite
        sprite.setZIndex(affichage);
        sprite.setAlive(true);
        sprite.setDisplayed(true);

        // Ajout au groupe de sprites
        addToSpriteGroup(sprite);
        return sprite;
    }

    /**
     * Set les paramètres d'un SSprite et l'ajoute au groupe de sprites
     * @param identifiant Identifiant du sprite
     * @param type Type de sprite
     * @param largeur Largeur du sprite (qui peut être différent de largeur du sprite dans le bitmap)
     * @param hauteur Hauteur du sprite (qui peut être différent de hauteur du sprite dans le bitmap)
     * @param sprites TypeSprites du sprite
     * @param texture GameTexture cliente associée
     * @param affichage Couche d'affichage du sprite
     * @return SSprite généré et prêt à être affiché
     */
    public SSprite creerStickySSprite(long identifiant, int largeur, int hauteur, FrameType type, SpritesUtils.TypeSprites sprites, GameTexture texture, SSprite.CoucheAffichage affichage) {
        // Sized variant: the display size can differ from the frame size in the bitmap, and a
        // reused sprite is resized to the requested width and height.
        SSprite sprite;

        // On vérifie si un sprite est déjà recyclable (initialisé à sa création, c'est préférable).
        if (getTypeSizeFromRecycleGroup(sprites.getSpriteGroupIdentifier())>0)//Récupérer sprite
        {
            sprite = (SSprite) recycleSubFromGroup(sprites.getSpriteGroupIdentifier());
            sprite.clearAllAnimation();
            sprite.clearAllFixedAnimation();
            sprite.setRotation(0);
            sprite.setScale(1);
            sprite.setAlpha(255);
            sprite.setWidth(largeur);
            sprite.setHeight(hauteur);
            removeFromRecycleGroup(sprite);
        } else // On crée un nouvel objet si besoin
        {
            sprite = new SSprite(identifiant, largeur, hauteur, this, type, sprites);
            sprite.setTexture(texture);
            // Ajout des images du sprite
            int bitmapLargeur = sprites.getBitmapLargeur();
            int bitmapHauteur = sprites.getBitmapHauteur();
            int nbFrameX = sprites.getNbFrameX();
            int nbFrameY = sprites.getNbFrameY();


            int largeurFrame = bitmapLargeur/nbFrameX;
            int hauteurFrame = bitmapHauteur/nbFrameY;
            for (int y=0;y<nbFrameY;y++){
                for (int x=0;x<nbFrameX;x++){
                    if (((y*nbFrameX)+x)<= sprites.getNbFramesTotal()) { // On vérifie qu'on ne dépasse pas le nombre total de frames
                        sprite.addRectFrame(x * largeurFrame, y * hauteurFrame, largeurFrame, hauteurFrame);
                    }
                }
            }
            sprite.setFrame(0);
        }
        // Paramètres du sprite
        sprite.setZIndex(affichage);
        sprite.setAlive(true);
        sprite.setDisplayed(true);

        // Ajout au groupe de sprites
        addToSpriteGroup(sprite);
        return sprite;
    }

    /**
     * Vérifie si un sprite recyclé existe et le renvoie en l'ajoutant au groupe de sprites.
     * @param idGroupe Identifiant du groupe recyclé
     * @return SSprite existant recyclable sinon null
     */
    public SSprite getRecycledSpriteIfExists(int idGroupe){
        // Revives a recycled sprite of the given group without any layer or texture set-up. Alpha
        // is left as it was. Returns null when the group has no sprite to recycle.
        SSprite sprite;

        // On vérifie si un sprite est déjà recyclable (initialisé à sa création, c'est préférable).
        if (getTypeSizeFromRecycleGroup(idGroupe)>0)//Récupérer sprite
        {
            sprite = (SSprite) recycleSubFromGroup(idGroupe);
            sprite.clearAllAnimation();
            sprite.clearAllFixedAnimation();
            sprite.setRotation(0);
            sprite.setScale(1);
            removeFromRecycleGroup(sprite);
        } else{
            return null;
        }

        sprite.setAlive(true);
        sprite.setDisplayed(true);

        // Ajout au groupe de sprites
        addToSpriteGroup(sprite);
        StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - Sprites - ", "Un sprite a été recyclé, group id : "+sprite.getTypeSprites());
        return sprite;
    }

    /**
     * Set les paramètres d'un SSpriteAvecTexte et l'ajoute au groupe de sprites
     * @param identifiant Identifiant du sprite
     * @param type Type de sprite
     * @param sprites TypeSprites du sprite
     * @param texture GameTexture cliente associée
     * @param affichage Couche d'affichage du sprite
     * @return SSpriteAvecTexte généré et prêt à être affiché
     */
    public SSpriteAvecTexte creerSSpriteAvecTexte(long identifiant, FrameType type, SpritesUtils.TypeSprites sprites, GameTexture texture, SSprite.CoucheAffichage affichage) {
        // Uses the sprite type's own display size for the text sprite.
        int largeur = sprites.getLargeur(), hauteur = sprites.getHauteur();
        return  creerSSpriteAvecTexte(identifiant, largeur, hauteur, type, sprites, texture, affichage);
    }

    /**
     * Set les paramètres d'un SSpriteAvecTexte et l'ajoute au groupe de sprites
     * @param identifiant Identifiant du sprite
     * @param type Type de sprite
     * @param sprites TypeSprites du sprite
     * @param texture GameTexture cliente associée
     * @param affichage Couche d'affichage du sprite
     * @return SSpriteAvecTexte généré et prêt à être affiché
     */
    public SSpriteAvecTexte creerSSpriteAvecTexte(long identifiant, final int largeur, final int hauteur, FrameType type, SpritesUtils.TypeSprites sprites, GameTexture texture, SSprite.CoucheAffichage affichage) {
        // Text-capable sprite. A reused one gets animations, rotation and scale reset. Only a
        // newly built one gets its texture, frames, first frame and layer, so a reused sprite
        // keeps the layer it had.
        SSpriteAvecTexte sprite;

        // On vérifie si un sprite est déjà recyclable (initialisé à sa création, c'est préférable).
        if (getTypeSizeFromRecycleGroup(sprites.getSpriteGroupIdentifier())>0)//Récupérer sprite
        {
            sprite = (SSpriteAvecTexte) recycleSubFromGroup(sprites.getSpriteGroupIdentifier());
            sprite.clearAllAnimation();
            sprite.clearAllFixedAnimation();
            sprite.setRotation(0);
            sprite.setScale(1);




            removeFromRecycleGroup(sprite);
            StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - Sprites - ", "Un SSpriteAvecTexte a été recyclé, group id : "+sprite.getTypeSprites());
        } else // On crée un nouvel objet si besoin
        {
            sprite = new SSpriteAvecTexte(identifiant, largeur, hauteur, this, type, sprites, getCanvas());

            sprite.setTexture(texture);
            // Ajout des images du sprite
            int bitmapLargeur = sprites.getBitmapLargeur();
            int bitmapHauteur = sprites.getBitmapHauteur();
            int nbFrameX = sprites.getNbFrameX();
            int nbFrameY = sprites.getNbFrameY();


            int largeurFrame = bitmapLargeur/nbFrameX;
            int hauteurFrame = bitmapHauteur/nbFrameY;
            for (int y=0;y<nbFrameY;y++){
                for (int x=0;x<nbFrameX;x++){
                    if (((y*nbFrameX)+x)<= sprites.getNbFramesTotal()) { // On vérifie qu'on ne dépasse pas le nombre total de frames
                        sprite.addRectFrame(x * largeurFrame, y * hauteurFrame, largeurFrame, hauteurFrame);
                    }
                }
            }
            sprite.setFrame(0);
            sprite.setZIndex(affichage);
        }
        // Paramètres du sprite

        sprite.setAlive(true);
        sprite.setDisplayed(true);

        // Ajout au groupe de sprites
        addToSpriteGroup(sprite);
        return sprite;
    }

    /**
     * Set les paramètres d'un SSpriteAvecHTML et l'ajoute au groupe de sprites
     * @param identifiant Identifiant du sprite
     * @param type Type de sprite
     * @param sprites TypeSprites du sprite
     * @param texture GameTexture cliente associée
     * @param affichage Couche d'affichage du sprite
     * @return SSpriteAvecHTML généré et prêt à être affiché
     */
    public SSpriteAvecHTML creerSSpriteAvecHTML(long identifiant, final int largeur, final int hauteur, FrameType type, SpritesUtils.TypeSprites sprites, GameTexture texture, SSprite.CoucheAffichage affichage) {
        // HTML-capable sprite with the same recycle rules as the text sprite.
        SSpriteAvecHTML sprite;

        // On vérifie si un sprite est déjà recyclable (initialisé à sa création, c'est préférable).
        if (getTypeSizeFromRecycleGroup(sprites.getSpriteGroupIdentifier())>0)//Récupérer sprite
        {
            sprite = (SSpriteAvecHTML) recycleSubFromGroup(sprites.getSpriteGroupIdentifier());
            sprite.clearAllAnimation();
            sprite.clearAllFixedAnimation();
            sprite.setRotation(0);
            sprite.setScale(1);

            removeFromRecycleGroup(sprite);
            StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - Sprites - ", "Un SSpriteAvecTexte a été recyclé, group id : "+sprite.getTypeSprites());
        } else // On crée un nouvel objet si besoin
        {
            sprite = new SSpriteAvecHTML(identifiant, largeur, hauteur, this, type, sprites, getCanvas());

            sprite.setTexture(texture);
            // Ajout des images du sprite
            int bitmapLargeur = sprites.getBitmapLargeur();
            int bitmapHauteur = sprites.getBitmapHauteur();
            int nbFrameX = sprites.getNbFrameX();
            int nbFrameY = sprites.getNbFrameY();


            int largeurFrame = bitmapLargeur/nbFrameX;
            int hauteurFrame = bitmapHauteur/nbFrameY;
            for (int y=0;y<nbFrameY;y++){
                for (int x=0;x<nbFrameX;x++){
                    if (((y*nbFrameX)+x)<= sprites.getNbFramesTotal()) { // On vérifie qu'on ne dépasse pas le nombre total de frames
                        sprite.addRectFrame(x * largeurFrame, y * hauteurFrame, largeurFrame, hauteurFrame);
                    }
                }
            }
            sprite.setFrame(0);
            sprite.setZIndex(affichage);
        }
        // Paramètres du sprite

        sprite.setAlive(true);
        sprite.setDisplayed(true);

        // Ajout au groupe de sprites
        addToSpriteGroup(sprite);
        return sprite;
    }

    /**
     * Player sprite, always built new. Each grid frame is registered at the XSMALL, SMALL and
     * NORMAL sizes, scaled by each size's factor from the type's bitmap size.
     */
    public SpriteJoueur creerSpriteJoueur(Joueur joueur, long identifiant, FrameType type, SpritesUtils.TypeSprites sprites, Map<Personnage.SPRITE_SIZE, Pair<GameTexture, GameTexture>> texturesMapJoueur, SSprite.CoucheAffichage affichage) {
        SpriteJoueur sprite = new SpriteJoueur(identifiant, this, type, joueur, texturesMapJoueur);

        // Ajout des images du sprite
        int bitmapLargeur = sprites.getBitmapLargeur();
        int bitmapHauteur = sprites.getBitmapHauteur();
        int bitmapLargeurSMALL = (int) (bitmapLargeur*Personnage.SPRITE_SIZE.SMALL.getFactor());
        int bitmapHauteurSMALL = (int) (bitmapHauteur*Personnage.SPRITE_SIZE.SMALL.getFactor());
        int bitmapLargeurNORMAL = (int) (bitmapLargeur*Personnage.SPRITE_SIZE.NORMAL.getFactor());
        int bitmapHauteurNORMAL = (int) (bitmapHauteur*Personnage.SPRITE_SIZE.NORMAL.getFactor());

        int nbFrameX = sprites.getNbFrameX();
        int nbFrameY = sprites.getNbFrameY();

        for (int y=0;y<nbFrameY;y++){
            for (int x=0;x<nbFrameX;x++){
                if (((y*nbFrameX)+x)<= sprites.getNbFramesTotal()) { // On vérifie qu'on ne dépasse pas le nombre total de frames
                    // Le rect qui définit la position de la frame (x ou y définit la position, puis ajoute le nombre de largeur/hauteur)
                    Rect positionRect = new Rect(x * bitmapLargeur, y * bitmapHauteur, bitmapLargeur, bitmapHauteur);
                    Rect positionSmallRect = new Rect(x * bitmapLargeurSMALL, y * bitmapHauteurSMALL, bitmapLargeurSMALL, bitmapHauteurSMALL);
                    Rect positionNormalRect = new Rect(x * bitmapLargeurNORMAL, y * bitmapHauteurNORMAL, bitmapLargeurNORMAL, bitmapHauteurNORMAL);
                    sprite.addRectSize(Personnage.SPRITE_SIZE.XSMALL, positionRect);
                    sprite.addRectSize(Personnage.SPRITE_SIZE.SMALL, positionSmallRect);
                    sprite.addRectSize(Personnage.SPRITE_SIZE.NORMAL, positionNormalRect);
                }
            }
        }
        sprite.setFrame(0);

        // Paramètres du sprite
        sprite.setZIndex(affichage);

        sprite.setAlive(true);
        sprite.setDisplayed(true);

        // Ajout au groupe de sprites
        addToSpriteGroup(sprite);
        return sprite;
    }

    /**
     * Animated player sprite: the same as creerSpriteJoueur, but the frame grid and frame count
     * come from the arguments instead of the sprite type.
     */
    public SpriteJoueur creerSpriteJoueurAnime(Joueur joueur, long identifiant, FrameType type, SpritesUtils.TypeSprites sprites,int nbFrameX, int nbFrameY, int nbFramesTotal, Map<Personnage.SPRITE_SIZE, Pair<GameTexture, GameTexture>> texturesMapJoueur, SSprite.CoucheAffichage affichage) {
        SpriteJoueur sprite = new SpriteJoueur(identifiant, this, type, joueur, texturesMapJoueur);

        // Ajout des images du sprite
        int bitmapLargeur = sprites.getBitmapLargeur();
        int bitmapHauteur = sprites.getBitmapHauteur();
        int bitmapLargeurSMALL = (int) (bitmapLargeur*Personnage.SPRITE_SIZE.SMALL.getFactor());
        int bitmapHauteurSMALL = (int) (bitmapHauteur*Personnage.SPRITE_SIZE.SMALL.getFactor());
        int bitmapLargeurNORMAL = (int) (bitmapLargeur*Personnage.SPRITE_SIZE.NORMAL.getFactor());
        int bitmapHauteurNORMAL = (int) (bitmapHauteur*Personnage.SPRITE_SIZE.NORMAL.getFactor());



        for (int y=0;y<nbFrameY;y++){
            for (int x=0;x<nbFrameX;x++){
                if (((y*nbFrameX)+x)<= nbFramesTotal) { // On vérifie qu'on ne dépasse pas le nombre total de frames
                    // Le rect qui définit la position de la frame (x ou y définit la position, puis ajoute le nombre de largeur/hauteur)
                    Rect positionRect = new Rect(x * bitmapLargeur, y * bitmapHauteur, bitmapLargeur, bitmapHauteur);
                    Rect positionSmallRect = new Rect(x * bitmapLargeurSMALL, y * bitmapHauteurSMALL, bitmapLargeurSMALL, bitmapHauteurSMALL);
                    Rect positionNormalRect = new Rect(x * bitmapLargeurNORMAL, y * bitmapHauteurNORMAL, bitmapLargeurNORMAL, bitmapHauteurNORMAL);
                    sprite.addRectSize(Personnage.SPRITE_SIZE.XSMALL, positionRect);
                    sprite.addRectSize(Personnage.SPRITE_SIZE.SMALL, positionSmallRect);
                    sprite.addRectSize(Personnage.SPRITE_SIZE.NORMAL, positionNormalRect);
                }
            }
        }
        sprite.setFrame(0);

        // Paramètres du sprite
        sprite.setZIndex(affichage);

        sprite.setAlive(true);
        sprite.setDisplayed(true);

        // Ajout au groupe de sprites
        addToSpriteGroup(sprite);
        return sprite;
    }


    /********************************/
    /** TESTS ET GESTION D'AFFICHAGE **/
    /**********************************/

    /**
     * Vérifie si les consoles doivent affecter la zone de scroll de la console contextuelle
     * @param etatConsoleInformative Etat d'une console informative à vérifier
     * @param etatConsoleContextuelle Etat d'une console contextuelle à vérifier
     * @return Renvoie true si les deux consoles sont affichées
     */
    private boolean zoneScrollConsoleContextuelle(EtatAffichageElementIHM etatConsoleInformative, EtatAffichageElementIHM etatConsoleContextuelle){
        return etatConsoleInformative == EtatAffichageElementIHM.Affiche && etatConsoleContextuelle == EtatAffichageElementIHM.Affiche;
    }

    /**
     * Vérifie si une console informative doit effecter la zone de scroll de console contextuelle
     * @return Renvoie modification nécessaire au niveau de la zone de scroll
     */
    private int calculerModifZoneScrollConsoleContextuelleNecessaire(){
        EtatAffichageElementIHM etatConsoleInformative = consoleInformative.getEtatAffichageElementIHM();
        EtatAffichageElementIHM etatConsoleContextuelle = consoleContextuelle.getEtatAffichageElementIHM();

        boolean etatPrecedentDesConsoles = zoneScrollConsoleContextuelle((this.etatPrecedentConsoleInformative), (this.etatPrecedentConsoleContextuelle));
        boolean situationActuelleDesConsoles = zoneScrollConsoleContextuelle(etatConsoleInformative, etatConsoleContextuelle);

        if (etatPrecedentDesConsoles != situationActuelleDesConsoles){ // Il y a eu un changement d'état des consoles
            if (etatPrecedentDesConsoles) return -1;

            else return 1;

        }


        return 0; // Aucun changement dans l'état des consoles
    }

    //L'enum commence a 0 donc BlocageMinX = 0 etc ...
    private enum TypeBlocageScrollCameraX
    {
        BlocageMinX,
        BlocageMaxX
    }

    //L'enum commence a 0 donc BlocageMinY = 0 etc ...
    private enum TypeBlocageScrollCameraY
    {
        BlocageMinY,
        BlocageMaxY
    }

    /*
    Recalcule la hauteur de la zone sous le plateau selon l'affichage de la console contextuelle,
    corrige la position du scroll puis recalcule le rectangle visible du plateau en tenant compte du facteur de zoom
     */
    private void calculerRectSrcPlateau()
    {
        /**
         * Prise en compte de l'état des consoles (Informative et contextuelle) pour moduler l'espace du plateau caché
         * - Si l'affichage de la console contextuelle a changé alors
         *   modification hauteur de la zone cachee + memorisation des etats
         */
        if(calculerModifZoneScrollConsoleContextuelleNecessaire() > 0)
        {
            //La console contextuelle s'est affichée => augmenter la taille de la zone cachée du plateau
            hauteurZoneSousPlateauCourante_FZ1 += consoleContextuelle.getHauteurSpriteConsole();
            // The grown height is capped at the maximum, so repeated appear events cannot push the
            // board above the panel stack.
            hauteurZoneSousPlateauCourante_FZ1 = Math.min(hauteurZoneSousPlateauCourante_FZ1, HAUTEUR_ZONE_SOUS_PLATEAU_MAX_FZ1);
            StickyApp.log(LOG_TAG, "DEBUG_JOL - modifZone - "," h : "+hauteurZoneSousPlateauCourante_FZ1 + " (increment " +consoleContextuelle.getHauteurSpriteConsole() + ")", false);

            etatPrecedentConsoleInformative = consoleInformative.getEtatAffichageElementIHM();
            etatPrecedentConsoleContextuelle = consoleContextuelle.getEtatAffichageElementIHM();
        }
        else if(calculerModifZoneScrollConsoleContextuelleNecessaire() < 0)
        {
            //la console contextuelle s'est désaffichee => réduire la taille de la zone cachée du plateau
            //uniquement si le scroll est au-dessus du bas du plateau visible
            if (bgScroll.getY() < CameraUtils.getScrollYBasPlateauVisible())
            {
                hauteurZoneSousPlateauCourante_FZ1 -= consoleContextuelle.getHauteurSpriteConsole();
                StickyApp.log(LOG_TAG, "DEBUG_JOL - modifZone - "," h : "+hauteurZoneSousPlateauCourante_FZ1 + " (decrement " +consoleContextuelle.getHauteurSpriteConsole() + ")", false);
                etatPrecedentConsoleInformative = consoleInformative.getEtatAffichageElementIHM();
                etatPrecedentConsoleContextuelle = consoleContextuelle.getEtatAffichageElementIHM();
            }
        }
        else
        {
            //Aucun changement de hauteur => mise a jour des etats precedents uniquement
            etatPrecedentConsoleInformative = consoleInformative.getEtatAffichageElementIHM();
            etatPrecedentConsoleContextuelle = consoleContextuelle.getEtatAffichageElementIHM();
        }

        agrandissementRectSrcPlatFZ1.x = (UIdefaultData.screenWidth * facteurZoom) - UIdefaultData.screenWidth;
        agrandissementRectSrcPlatFZ1.y = (UIdefaultData.screenHeightWithoutStatusBar * facteurZoom) - UIdefaultData.screenHeightWithoutStatusBar;

        //Mise a jour des valeurs de scroll du plateau de jeu
        CameraUtils.majValeursScroll(hauteurZoneSousPlateauCourante_FZ1, agrandissementRectSrcPlatFZ1, facteurZoom);

        //Correction de la position du scroll si on se situe en dehors de la zone du plateau à l'issue d'une
        //modification de la hauteur (necessaire apres la modification des valeurs de scrolls du plateau)
        bgScroll.setX(Math.max(CameraUtils.getMinScrollTopCutout().getX(), bgScroll.getX()));
        bgScroll.setX(Math.min(CameraUtils.getMaxScroll().getX(), bgScroll.getX()));
        bgScroll.setY(Math.max(CameraUtils.getMinScrollTopCutout().getY(), bgScroll.getY()));
        bgScroll.setY(Math.min(CameraUtils.getMaxScroll().getY(), bgScroll.getY()));

        //Mettre à jour la position du plateau (dessinateur plateau) et le facteur de zoom appliqué
        dessinateurPlateau.updateScroll(bgScroll);
        dessinateurPlateau.updateFacteurZoom(facteurZoom);

        cinetiqueScroll.setFacteurZoom(facteurZoom);

        //--------------------------- Mise à jour du rectangle visible du plateau ----------------------
        //On part du rectangle visible a FZ1
        rectSrcPlateauAFacteurZoom1.top = bgScroll.getY();
        // The bottom and right edges are inclusive, hence the −1. A 1920 px high screen with top 0
        // gives bottom 1919.
        rectSrcPlateauAFacteurZoom1.bottom = rectSrcPlateauAFacteurZoom1.top + (UIdefaultData.screenHeightWithoutStatusBar - 1);

        rectSrcPlateauAFacteurZoom1.left = bgScroll.getX();
        rectSrcPlateauAFacteurZoom1.right = rectSrcPlateauAFacteurZoom1.left + (UIdefaultData.screenWidth - 1);

        //Recalcul du rectangle visible du plateau en tenant compte du facteur de zoom
        //il peut etre plus grand que l'ecran car il tient compte du facteur de zoom
        rectSrcPlateau.top = (int) (rectSrcPlateauAFacteurZoom1.top - (agrandissementRectSrcPlatFZ1.y / 2));
        rectSrcPlateau.bottom = (int) (rectSrcPlateauAFacteurZoom1.bottom + (agrandissementRectSrcPlatFZ1.y / 2));

        rectSrcPlateau.left = (int) (rectSrcPlateauAFacteurZoom1.left - (agrandissementRectSrcPlatFZ1.x / 2));
        rectSrcPlateau.right = (int) (rectSrcPlateauAFacteurZoom1.right + (agrandissementRectSrcPlatFZ1.x / 2));
    }

    //Recuperation de la nouvelle valeur du zoom
    public void updateScale(float updateScale) { //Facteur de zoom / dezoom applique

        synchronized (mutexScale)
        {
            newScale = updateScale;
        }
    }

    //Mise à jour du facteur de zoom ; le rect source du plateau sera recalcule
    //Retourne true si le facteur de zoom a change
    public boolean updateScale() {

        synchronized (mutexScale)
        {
            float ancienFacteurZoom = facteurZoom;
            boolean miseAJourFacteurReussie = true;
            facteurZoom = Math.max(newScale, 0.5f); //borne minimale du facteur de zoom
            facteurZoom = Math.min(facteurZoom, FACTEUR_ZOOM_MAX);
            recalculRectSrcPlateauNecessaire = true;
            newScale = Float.MIN_VALUE;
            miseAJourFacteurReussie = !(facteurZoom == ancienFacteurZoom);
            return miseAJourFacteurReussie;
        }
    }

    /**
     * Accumulates a drag under the mutex. The fields are ints, so each call truncates the float
     * sum.
     */
    protected void scrollBackground(float distX, float distY) {
        synchronized (scrollBackgroundMutex)
        {
            xScrollBackground += distX;
            yScrollBackground += distY;
        }
    }
    /**
     * Applies the pending scroll to bgScroll and returns which bounds were hit. Amounts are scaled
     * by −facteurZoom, so the camera logic reasons in zoom-1 board pixels; an axis only moves if
     * it is not already at the bound it heads toward, and any overshoot is clamped and flagged.
     * The amounts are also fed to inertia when it is idle, then reset to 0.
     */
    private BlocageScrollCamera scrollBackground() {

        synchronized (scrollBackgroundMutex)
        {
            BlocageScrollCamera blocage = new BlocageScrollCamera();
            //Multiplier par le facteur de zoom. On effectue le raisonnement de la camera ainsi , comme si elle ne zoomait pas.
            //Plus tard, lors du calcul du rectangle du plateau dessine, on applique le facteur de zoom
            //sur le rectangle modele camera (sans facteur de zoom)
            yScrollBackground *= (-1 * facteurZoom); //Multiplier par -1 car orientation contraire a screenheight
            xScrollBackground *= (-1 * facteurZoom);

            // A zero X amount takes the "toward minimum" branch; adding 0 leaves bgScroll
            // unchanged unless it is already below the minimum.
            if(xScrollBackground > 0)
            {
                if(bgScroll.getX() < CameraUtils.getMaxScroll().getX()) //droite de X
                {
                    bgScroll.addX(xScrollBackground);
                    if(bgScroll.getX() > CameraUtils.getMaxScroll().getX()) //droite de X
                    {
                        bgScroll.setX(CameraUtils.getMaxScroll().getX());
                        blocage.setBlocageScrollCameraX(TypeBlocageScrollCameraX.BlocageMaxX);
                    }
                }
            }
            else
            {
                if(bgScroll.getX() > CameraUtils.getMinScrollTopCutout().getX())//gauche de X
                {
                    bgScroll.addX(xScrollBackground);
                    if(bgScroll.getX() < CameraUtils.getMinScrollTopCutout().getX())
                    {
                        bgScroll.setX(CameraUtils.getMinScrollTopCutout().getX());
                        blocage.setBlocageScrollCameraX(TypeBlocageScrollCameraX.BlocageMinX);
                    }
                }
            }


            if(yScrollBackground > 0)
            {
                if(bgScroll.getY() < CameraUtils.getMaxScroll().getY())//bas de Y
                {
                    bgScroll.addY(yScrollBackground);
                    if(bgScroll.getY() > CameraUtils.getMaxScroll().getY())//bas de Y
                    {
                        bgScroll.setY(CameraUtils.getMaxScroll().getY());
                        blocage.setBlocageScrollCameraY(TypeBlocageScrollCameraY.BlocageMaxY);
                    }
                }
            }
            else
            {
                if(bgScroll.getY() > CameraUtils.getMinScrollTopCutout().getY())//haut de Y
                {
                    bgScroll.addY(yScrollBackground);
                    if(bgScroll.getY() < CameraUtils.getMinScrollTopCutout().getY())//haut de Y
                    {
                        bgScroll.setY(CameraUtils.getMinScrollTopCutout().getY());
                        blocage.setBlocageScrollCameraY(TypeBlocageScrollCameraY.BlocageMinY);
                    }
                }
            }

            // While inertia is idle, each scroll stores its amount as energy, so touch can launch
            // inertia with the latest drag speed.
            if(!cinetiqueScroll.isMvtCinetiqueEnCours()) //si mouvement cinetique non enclenche alors lui transmettre l'energie du scroll
            {
                cinetiqueScroll.stockerEnergieCinetique(xScrollBackground, yScrollBackground);
            }

            //Penser a passer les valeurs de scroll au dessinateur plateau vu que l'on a fait tout un calcul dessus
            dessinateurPlateau.updateScroll(bgScroll);
            recalculRectSrcPlateauNecessaire = true;

            //Remise a 0 des deplacements cumules par l'utilisateur
            xScrollBackground = 0;
            yScrollBackground = 0;
            return blocage;
        }
    }

    /**
     * Places the scroll at an absolute position, truncated to int and clamped to the scroll
     * limits, and reports which bounds were hit.
     */
    private BlocageScrollCamera setBgScroll(float x, float y)
    {
        BlocageScrollCamera blocage = new BlocageScrollCamera();
        bgScroll.setX((int) x);
        if(bgScroll.getX() < CameraUtils.getMinScrollTopCutout().getX())//gauche de X
        {
            bgScroll.setX(CameraUtils.getMinScrollTopCutout().getX());
            blocage.setBlocageScrollCameraX(TypeBlocageScrollCameraX.BlocageMinX);
        }
        else if(bgScroll.getX() > CameraUtils.getMaxScroll().getX()) //droite de X
        {
            bgScroll.setX(CameraUtils.getMaxScroll().getX());
            blocage.setBlocageScrollCameraX(TypeBlocageScrollCameraX.BlocageMaxX);
        }

        bgScroll.setY((int) y);
        if (bgScroll.getY() < CameraUtils.getMinScrollTopCutout().getY())//haut de Y
        {
            bgScroll.setY(CameraUtils.getMinScrollTopCutout().getY());
            blocage.setBlocageScrollCameraY(TypeBlocageScrollCameraY.BlocageMinY);
        }
        else if (bgScroll.getY() > CameraUtils.getMaxScroll().getY())//bas de Y
        {
            bgScroll.setY(CameraUtils.getMaxScroll().getY());
            blocage.setBlocageScrollCameraY(TypeBlocageScrollCameraY.BlocageMaxY);
        }
        dessinateurPlateau.updateScroll(bgScroll);
        recalculRectSrcPlateauNecessaire = true;
        return blocage;
    }

    public void interdireActionUtilisateur() {actionUtilisateurBloquee = true;}

    public void autoriserActionUtilisateur() {actionUtilisateurBloquee = false;}

    /**
     * Camera-move end callback. A loading-time centring closes the residual loading actions; an
     * engine-requested centring posts FinDeplacementCamera so the engine can continue. Other
     * causes need no follow-up.
     */
    @Override
    public void surDeplacementCameraTermine(CameraScroll.CauseDeplacementCamera causeDeplacementCamera) {
        switch (causeDeplacementCamera)
        {
            case ChargementPartie:
                gestionnairePhaseChargement.setActionsResiduellesTerminees();
                break;
            case CentrerSurStickySurDemandeMoteurJeu:
                StickyApp.logLocalEtFirebase(LOG_TAG,"MoteurGraphique - MultiThread - ","PdJ surDeplacementCameraTermine");
                envoyerMsgMoteurDeJeu(MoteurGraphiqueMoteurDeJeuMsgs.FinDeplacementCamera.getMsgId(), OrigineEnvoiMsgMoteurDeJeu.DeplacementCameraTermine);
                break;
        }
    }

    /**
     * A sticky finished moving: the engine is told with FinDeplacementJoueur.
     */
    @Override
    public void surFinDeDeplacementJoueur(long idFirebaseInstance)
    {
        StickyApp.logLocalEtFirebase(LOG_TAG,"MoteurGraphique - MultiThread - ","PdJ surFinDeDeplacementJoueur");
        envoyerMsgMoteurDeJeu(MoteurGraphiqueMoteurDeJeuMsgs.FinDeplacementJoueur.getMsgId(), OrigineEnvoiMsgMoteurDeJeu.AnimationDepJoueurTerminee);
    }

    /**
     * Horn choice answer, sent as arg1 = 1 to use the horn and 0 to decline.
     */
    public void surChoixUtilisationKlaxon(boolean choixUtilisationKlaxon) {
        StickyApp.logLocalEtFirebase(LOG_TAG,"MoteurGraphique - MultiThread - ","PdJ surChoixUtilisationKlaxon");
        envoyerMsgMoteurDeJeu(MoteurGraphiqueMoteurDeJeuMsgs.ChoixUtilisationKlaxon.getMsgId(), OrigineEnvoiMsgMoteurDeJeu.ChoixKlaxon, (choixUtilisationKlaxon ? 1 : 0));
    }

    public void surActionNeRienFaire() {
        StickyApp.logLocalEtFirebase(LOG_TAG,"MoteurGraphique - MultiThread - ","PdJ surActionNeRienFaire");
        envoyerMsgMoteurDeJeu(MoteurGraphiqueMoteurDeJeuMsgs.ActionNeRienFaire.getMsgId(), OrigineEnvoiMsgMoteurDeJeu.ActionNeRienFaire);
    }

    /**
     * Selection callbacks store the choice in the engine before posting the message, so the engine
     * thread finds the data when the message arrives. During teardown they only log.
     */
    public void surActionDeplacementSelectionnee(CaseSelectionnableInformations caseSelectionnableInformations) {
        StickyApp.logLocalEtFirebase(LOG_TAG,"MoteurGraphique - MultiThread - ","PdJ surActionDeplacementSelectionnee");
        if(!this.enCoursDeDestruction)
        {
            moteurDeJeu.setResultatSelectionCase(caseSelectionnableInformations);
            envoyerMsgMoteurDeJeu(MoteurGraphiqueMoteurDeJeuMsgs.ActionDeplacement.getMsgId(), OrigineEnvoiMsgMoteurDeJeu.ActionDeplacement);
        }
        else
        {
            StickyApp.logLocalEtFirebase(LOG_TAG,"MoteurGraphique - MultiThread - "," -> moteur en cours de destruction : on fait rien");
        }
    }

    public void surActionPieceSelectionnee(CaseSelectionnableInformations caseSelectionnableInformations)
    {
        StickyApp.logLocalEtFirebase(LOG_TAG,"MoteurGraphique - MultiThread - ","PdJ surActionPieceSelectionnee");
        if(!this.enCoursDeDestruction)
        {
            moteurDeJeu.setResultatSelectionCase(caseSelectionnableInformations);
            envoyerMsgMoteurDeJeu(MoteurGraphiqueMoteurDeJeuMsgs.ActionPiece.getMsgId(), OrigineEnvoiMsgMoteurDeJeu.ActionPiece);
        }
        else
        {
            StickyApp.logLocalEtFirebase(LOG_TAG,"MoteurGraphique - MultiThread - "," -> moteur en cours de destruction : on fait rien");
        }
    }

    public void surActionUtilisationObjetActifSelectionnee(Objet.TypeObjet typeObjetMagiqueUtilisEnSelectionCases, long idObjetMagiqueUtilise) {
        StickyApp.logLocalEtFirebase(LOG_TAG,"MoteurGraphique - MultiThread - ","PdJ surActionUtilisationObjetActifSelectionnee");
        if(!this.enCoursDeDestruction)
        {
            // The object's id travels as the message object (a Long) and its type id as arg1.
            envoyerMsgMoteurDeJeu(MoteurGraphiqueMoteurDeJeuMsgs.ActionObjet.getMsgId(), OrigineEnvoiMsgMoteurDeJeu.ActionObvjet, new Long(idObjetMagiqueUtilise), Integer.valueOf(typeObjetMagiqueUtilisEnSelectionCases.getId()));
        }
        else
        {
            StickyApp.logLocalEtFirebase(LOG_TAG,"MoteurGraphique - MultiThread - "," -> moteur en cours de destruction : on fait rien");
        }
    }

    @Override
    public void surCasesSelectionnees(ArrayList<CaseSelectionnableInformations> lstCasesSelectionnees) {
        StickyApp.logLocalEtFirebase(LOG_TAG,"MoteurGraphique - MultiThread - ","PdJ surCasesSelectionnees");
        if(!this.enCoursDeDestruction)
        {
            moteurDeJeu.setResultatSelectionCases(lstCasesSelectionnees);
            envoyerMsgMoteurDeJeu(MoteurGraphiqueMoteurDeJeuMsgs.ResultatSelectionCase.getMsgId(), OrigineEnvoiMsgMoteurDeJeu.CaseSelectionnee);
        }
        else
        {
            StickyApp.logLocalEtFirebase(LOG_TAG,"MoteurGraphique - MultiThread - "," -> moteur en cours de destruction : on fait rien");
        }
    }

    @Override
    public void surCheminSelectionne(ArrayList<SPoint> cheminSelectionne) {
        StickyApp.logLocalEtFirebase(LOG_TAG,"MoteurGraphique - MultiThread - ","PdJ surCheminSelectionne");
        if(!this.enCoursDeDestruction)
        {
            moteurDeJeu.setResultatSelectionChemin(cheminSelectionne);
            envoyerMsgMoteurDeJeu(MoteurGraphiqueMoteurDeJeuMsgs.ResultatSelectionChemin.getMsgId(), OrigineEnvoiMsgMoteurDeJeu.CheminSelectionne);
        }
        else
        {
            StickyApp.logLocalEtFirebase(LOG_TAG,"MoteurGraphique - MultiThread - "," -> moteur en cours de destruction : on fait rien");
        }
    }


    /**
     * @param resultatDes : le résultat du lancer de Des
     */
    @Override
    public void resultatDuLancer(Map<TypeDes, List<ResultatDe>> resultatDes) {
        sensorManager.unregisterListener(detecteurMouvements);
        StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - MultiThread - ", "PdJ resultatDuLancer");
        if (!enCoursDeDestruction) {
            this.moteurDeJeu.setResultatDes(resultatDes);
            envoyerMsgMoteurDeJeu(MoteurGraphiqueMoteurDeJeuMsgs.ResultatLancerDeDes.getMsgId(), OrigineEnvoiMsgMoteurDeJeu.ResultatDes);
        } else {
            StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - MultiThread - ", " -> moteur en cours de destruction : on fait rien");
        }
    }


    /**
     * Listener levé quand une animation du GestionnaireObjets se termine.
     * Réinitialise le séquencement du tour de jeu après l'apparition des cadeaux ou d'un objet posé au sol.
     *
     * @param typeAnimation : le type d'animation terminée
     */
    @Override
    public void surAnimationObjetsTerminee(GestionnaireSpritesObjets.AnimationsGestionnaireObjets typeAnimation) {
        // ne concerne que les sprites objets
        switch (typeAnimation) {
            case ApparitionObjetPoseAuSol:
            case ApparitionCadeaux: {
                sequencementTourDeJeu.resetSequencement();
                break;
            }

            default: {
                break;
            }
        }
    }


    /**
     * Gère la fin de l'animation de choc
     */
    public void surAnimationChocTerminee() {

        if (moteurDeJeu.getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V58.getId() &&
                moteurDeJeuEnAttenteNotifFinAnimChoc) {
            envoyerMsgMoteurDeJeu(MoteurGraphiqueMoteurDeJeuMsgs.FinAnimationChocs.getMsgId(), OrigineEnvoiMsgMoteurDeJeu.AnimationObjTerminee);
        }
    }

    /**
     * Gère la fin de l'animation de mouvement d'un objet par le joueur courant
     */
    @Override
    public void surFinAnimationMouvementObjet() {
        gestionnaireStickys.remettreTousLesStickyCollisionnables();
        StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - MultiThread - ", "PdJ surFinAnimationMouvementObjet");
        envoyerMsgMoteurDeJeu(MoteurGraphiqueMoteurDeJeuMsgs.FinDeplacementObjet.getMsgId(), OrigineEnvoiMsgMoteurDeJeu.AnimationObjTerminee);
    }


    /**
     * Listener levé quand le LQR est actif et inscrit.
     * S'il y avait une erreur de connexion non désactivée lorsqu'on arrive ici, il faut relancer
     * la récupération des CI
     */
    @Override
    public void surAbonnementLQRActive() {
        StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - LiveQuery - CloudInteraction - ", "surAbonnementLQRActive");
        if (erreurDeConnexionAuServeur != ErreurConnexionServeur.PasDErreur) {
            lancerRecuperationCI();
            recuperationCIEnCours = true;
        }
        erreurDeConnexionAuServeur = ErreurConnexionServeur.PasDErreur;
    }

    /**
     * Listener levé quand l'inscription/abonnement au LQR a provoqué une erreur.
     */
    @Override
    public void surErreurAbonnementLQRActive(boolean connexionDispo) {
        StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - LiveQuery - CloudInteraction - ", "surErreurAbonnementLQRActive");
        if (connexionDispo) {
            erreurDeConnexionAuServeur = ErreurConnexionServeur.ErreurAvecConnexionDispo;
        } else {
            erreurDeConnexionAuServeur = ErreurConnexionServeur.ErreurSansConnexionDispo;
        }
    }

    /**
     * Listener levé quand le LQR est activé et commence à recevoir le 1er abonnement.
     */
    @Override
    public void surAbonnementLQDebute() {
        StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - LiveQuery - CloudInteraction - ", "surAbonnementLQDebute");
        erreurDeConnexionAuServeur = ErreurConnexionServeur.ErreurAvecConnexionDispo;
    }


    /**
     * Listener levé lorsqu'une erreur survient au niveau du socket du LQR
     *
     * @param connexionDispo : l'erreur s'est produite avec ou sans connexion au serveur disponible ?
     */
    @Override
    public void onSocketError(boolean connexionDispo) {
        StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - LiveQuery - CloudInteraction - ", "onSocketError");
        if (connexionDispo) {
            erreurDeConnexionAuServeur = ErreurConnexionServeur.ErreurAvecConnexionDispo;
        } else {
            erreurDeConnexionAuServeur = ErreurConnexionServeur.ErreurSansConnexionDispo;
        }

        if (recuperationCIEnCours) {
            erreurDeConnexionAuServeurPendantRecupCI = true;
        }
    }


    /**
     * Losing the network turns a "server error with network" into "without network"; regaining it
     * changes nothing here.
     */
    @Override
    public void onConnectivityChange(boolean isConnected) {
        if (!isConnected) {
            if (erreurDeConnexionAuServeur == ErreurConnexionServeur.ErreurAvecConnexionDispo) {
                erreurDeConnexionAuServeur = ErreurConnexionServeur.ErreurSansConnexionDispo;
            }
        }
    }


    /**
     * Méthode de callback pour la gestion des interactions CloudManager
     *
     * @param codeErreur          : le code d'erreur lié à l'erreur de connexion au serveur
     * @param interactionCloudMgr : la classe à l'origine du problème de connexion
     */
    public void surErreurDeConnexionAuServeur(int codeErreur, InteractionCloudManager interactionCloudMgr) {
        StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - LiveQuery - CloudInteraction - ", "surErreurDeConnexionAuServeur pour interacteur " + interactionCloudMgr.getClass().getSimpleName());
        // Le message n'apparaît que pour l'erreur ci-dessous autorisant à faire remonter l'erreur vers l'utilisateur
        if (codeErreur != ParseUtils.FantasyRacingErrorCode.COMMON_ERROR_APP_PAS_A_JOUR.getErrorCode()) {
            // Si la connexion au serveur est de nouveau nominale, on relance la résolution d'incohérence,
            // sinon on la garde en attente
            if (connexionServeurNominale()) {
                interactionCloudMgr.relancerResolutionIncohenre();
            } else {
                interactionCloudManager = interactionCloudMgr;
            }
        } else {
            StickyApp.afficherMessageParToastOnUIThread(this, getResources().getString(R.string.erreur_app_pas_a_jour), Toast.LENGTH_LONG);
            finish();
        }
    }

    /**
     * Fin d'un appel de fonction cloud : relance la récupération des CI ou la résolution d'incohérence en attente
     */
    @Override
    public void surAppelTermine(ParseUtils.CloudFunction cloudFunction) {
        StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - LiveQuery - CloudInteraction - ", "surAppelTermine pour CF " + cloudFunction);

        // Si une nouvelle erreur de connexion au serveur est survenue, on ne fait rien de plus ici
        if (erreurDeConnexionAuServeur == ErreurConnexionServeur.PasDErreur) {
            // Flag erreurDeConnexionAuServeurPendantRecupCI armé dans onSocketError : il faut relancer la récup.
            if (!erreurDeConnexionAuServeurPendantRecupCI) {
                recuperationCIEnCours = false;
                StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - LiveQuery - CloudInteraction - ", "  - recuperationCIEnCours mis à false");
                // On relance la résolution d'incohérence en attente
                if (interactionCloudManager != null) {
                    StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - LiveQuery - CloudInteraction - ", "  - relacement résol incohérence " + interactionCloudManager.getClass().getSimpleName());
                    interactionCloudManager.relancerResolutionIncohenre();
                    interactionCloudManager = null;
                }
            } else {
                StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - LiveQuery - CloudInteraction - ", "  - erreurDeConnexionAuServeurPendantRecupCI true : on relance la récup");
                erreurDeConnexionAuServeurPendantRecupCI = false;
                lancerRecuperationCI();
            }
        } else {
            StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - LiveQuery - CloudInteraction - ", "  - nouvelle erreur de connexion au serveur");
        }
    }


    /**
     * Stores the retrieval progress shown by majIndicateurPerteConnexionServeur.
     */
    @Override
    public void surAvancementTache(int pourcentage) {
        pctAvancementRecupDonneesPartie = pourcentage;
    }


    /**
     * A cloud function failed outright: the player is told and the screen closes.
     */
    @Override
    public void surErreur(ParseUtils.CloudFunction cloudFunction, int code) {
        StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - LiveQuery - CloudInteraction - ", "stop PlateauDeJeu surErreurDeConnexionAuServeur");
        StickyApp.afficherMessageParToastOnUIThread(this, getResources().getString(R.string.partie_en_cours_socket_error_tmp), Toast.LENGTH_LONG);
        finish();
    }

    /**
     * Relance un cycle de récupération si jamais on reçoit une exception via le listener
     *
     * @param cloudFunction : appel de CF ou récup ?
     * @param e             : l'exception remontée
     */
    @Override
    public void surParseException(ParseUtils.CloudFunction cloudFunction, ParseException e) {
        StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - LiveQuery - CloudInteraction - ", "surParseException");
        lancerRecuperationCI();
    }

    /**
     * Lance la récupération de la liste des CI de la partie
     */
    private void lancerRecuperationCI() {
        // La procédure de récupération n'est lancée que si une connexion réseau est disponible
        if (StickyAppConnectivityManager.connectionAvailable(this)) {
            StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - LiveQuery - CloudInteraction - ", "lancerRecuperationCI et connexion OK");
            RecuperateurCloudInteractions caller = new RecuperateurCloudInteractions(this, this, idPartieCouranteEnLigne, ((StickyApp) this.getApplication()).getVersionCode());
            caller.recupererToutesLesCIPourPartie();
        }
    }

    /**
     * Permet de savoir si la connexion au serveur est nominale
     *
     * @return true s'il n'y a pas d'erreur de connexion au serveur ni de récupération des CI en cours
     */
    public boolean connexionServeurNominale() {
        return erreurDeConnexionAuServeur == ErreurConnexionServeur.PasDErreur && !erreurDeConnexionAuServeurPendantRecupCI && !recuperationCIEnCours;
    }

    @Override
    public void debugDraw(RectF rectF) {

    }

    @Override
    public void surObjetSelectionne(Objet.TypeObjet typeObjet, long idObjet) {

    }

    @Override
    public void surAnnulationUtilisateur() {

    }

    @Override
    public void surAnnulationSelectionObjet() {

    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
