package com.alvabex.fantasyracing.moteurgraphique.jeu;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.CallbackCloudFunction;
import com.alvabex.fantasyracing.cloudcode.interfaces.LiveQueryReceiverListener;
import com.alvabex.fantasyracing.globalreceivers.ConnectivityChangeListener;
import com.alvabex.fantasyracing.interfacesMoteurs.des.InfosTourCourant;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles;
import com.alvabex.fantasyracing.interfacesMoteurs.threadsmessages.MoteurGraphiqueMoteurDeJeuMsgs;
import com.alvabex.fantasyracing.interfacesMoteurs.threadsmessages.OrigineEnvoiMsgMoteurDeJeu;
import com.alvabex.fantasyracing.moteurdejeu.MoteurDeJeu;
import com.alvabex.fantasyracing.moteurdejeu.MoteurDeJeuManager;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartieDebugInfo;
import com.alvabex.fantasyracing.moteurgraphique.camera.CameraScroll;
import com.alvabex.fantasyracing.moteurgraphique.camera.CameraUtils;
import com.alvabex.fantasyracing.moteurgraphique.camera.interfaces.DeplacementCameraListener;
import com.alvabex.fantasyracing.moteurgraphique.chocs.GestionnaireSpritesAnimationChocs;
import com.alvabex.fantasyracing.moteurgraphique.chocs.GestionnaireSpritesIndicationsChoc;
import com.alvabex.fantasyracing.moteurgraphique.choixaction.AfficheurChoixAction;
import com.alvabex.fantasyracing.moteurgraphique.choixklaxon.AfficheurChoixKlaxon;
import com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle.ConsoleContextuelle;
import com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle.ContexteAimeLesCadeaux;
import com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle.ContexteAvancePieces;
import com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle.ContexteCombat;
import com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle.ContexteDetailsEquipesV2;
import com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle.ContexteDetailsJoueursV2;
import com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle.ContexteDetailsObstacle;
import com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle.ContexteDoubleDetente;
import com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle.ContexteInfection;
import com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle.ContextePestiferation;
import com.alvabex.fantasyracing.moteurgraphique.consoleinformative.ConsoleInformative;
import com.alvabex.fantasyracing.moteurgraphique.indicateurclassement.IndicateurClassement;
import com.alvabex.fantasyracing.moteurgraphique.indicateurs.IndicateurLiaisonServeur;
import com.alvabex.fantasyracing.moteurgraphique.indicateurs.IndicateurNePasTuerLApp;
import com.alvabex.fantasyracing.moteurgraphique.jeu.interfaces.TourDeJeuListener;
import com.alvabex.fantasyracing.moteurgraphique.lanceurdes.LanceurDes;
import com.alvabex.fantasyracing.moteurgraphique.lanceurdes.SpritesDes;
import com.alvabex.fantasyracing.moteurgraphique.lanceurdes.interfaces.LanceurDesListener;
import com.alvabex.fantasyracing.moteurgraphique.menusuperieur.BandeauSuperieur;
import com.alvabex.fantasyracing.moteurgraphique.objets.plateau.GestionnaireSpritesObjets;
import com.alvabex.fantasyracing.moteurgraphique.objets.plateau.interfaces.AnimationsGestionnaireSpritesObjetsListener;
import com.alvabex.fantasyracing.moteurgraphique.objets.selections.SelectionneurObjets;
import com.alvabex.fantasyracing.moteurgraphique.objets.selections.interfaces.SelectionObjetListener;
import com.alvabex.fantasyracing.moteurgraphique.perfs.PerformancesMoteur;
import com.alvabex.fantasyracing.moteurgraphique.plateaudejeu.DessinateurPlateau;
import com.alvabex.fantasyracing.moteurgraphique.selections.SelectionCasesListener;
import com.alvabex.fantasyracing.moteurgraphique.selections.SelectionneurCases;
import com.alvabex.fantasyracing.moteurgraphique.selections.SelectionneurChemin;
import com.alvabex.fantasyracing.moteurgraphique.selections.infobulles.GestionnaireInfobulles;
import com.alvabex.fantasyracing.moteurgraphique.stickys.GestionnaireSpritesStickys;
import com.alvabex.fantasyracing.moteurgraphique.utils.EtatAffichageElementIHM;
import com.alvabex.fantasyracing.moteurgraphique.utils.interaction.GestionnaireRecupProchaineCI;
import com.alvabex.fantasyracing.notifications.GestionnaireNotifications;
import com.jalnoza.justweengine.engine.SimpleEngine;
import com.jalnoza.justweengine.info.UIdefaultData;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoteurGraphique extends SimpleEngine implements ConnectivityChangeListener, DeplacementCameraListener,
        TourDeJeuListener, SelectionCasesListener,
        LanceurDesListener, SelectionObjetListener, AnimationsGestionnaireSpritesObjetsListener, LiveQueryReceiverListener, CallbackCloudFunction  {

    public static final String LOG_TAG;

    public static final String EXTRA_ID_PARTIE_SVG;
    public static final String EXTRA_NOM_PARTIE;
    public static final String EXTRA_PARTIE_A_CHARGER_EST_EN_LIGNE;
    public static final String EXTRA_PARTIE_A_CHARGER_VERSION_MOTEUR;
    public static final String EXTRA_PARTIE_A_CHARGER_EN_REPLAY;

    public static final String EXTRA_ID_PARTIE_ENLIGNE_INFOS_DEBUT_DE_PARTIE;

    public static final String EXTRA_ID_PARTIE_ENLIGNE_NB_LIGNES;
    public static final String EXTRA_ID_PARTIE_ENLIGNE_DETAILS_CASES;
    public static final String EXTRA_ID_PARTIE_ENLIGNE_NB_TOURS_DE_JEU;
    public static final String EXTRA_ID_PARTIE_ENLIGNE_TOURS_REPOP_OBJETS;
    public static final String EXTRA_ID_PARTIE_ENLIGNE_IDS_OBJETS_DE_DEPART;

    public static final String EXTRA_ID_PARTIE_ENLIGNE_ID_PARTIE;
    public static final String EXTRA_ID_PARTIE_ENLIGNE_FIN_DE_PARTIE_PUBLIEE;
    public static final String EXTRA_ID_PARTIE_ENLIGNE_DETAILS_PTS_DE_CLASSEMENT;
    public static final String EXTRA_ID_PARTIE_ENLIGNE_DETAILS_POS_GAGNEES;
    public static final String EXTRA_ID_PARTIE_ENLIGNE_INDEX_JOUEUR_ACTIF;
    public static final String EXTRA_ID_PARTIE_ENLIGNE_VERSION_FORCE_RESET;

    /**
     * Static values, overwritten by every call to load from the current game's player and line
     * counts.
     */
    public static int NB_COLONNES; // dépend du nombre de joueurs
    public static int NB_LIGNES; //initialisé avec le nombre de lignes dans le niveau
    public static final int LARGEUR_CASE;
    public static final int HAUTEUR_CASE;

    /**
     * Static, so the last computed value is shared by every instance.
     */
    private static float FACTEUR_ZOOM_MAX; // calculé automatiquement dans la methode "load"

    /**
     * This maximum is multiplied by FACTEUR_ZOOM_MAX once computed in load.
     */
    public int HAUTEUR_ZONE_SOUS_PLATEAU_MAX; //calculé automatiquement au démarrage,
    // hauteur console piste + hauteur console contextuelle + hauteur console infos
    public int hauteurZoneSousPlateauCourante_FZ1;
    public int HAUTEUR_ZONE_SOUS_PLATEAU_MAX_FZ1; //idem sauf qu'on n'applique pas le facteur de zoom
    public int HAUTEUR_ZONE_SOUS_PLATEAU_MIN_FZ1;
    public int LARGEUR_PLATEAU = 0;
    /**
     * Evaluated when the instance is created, from whatever NB_LIGNES holds then; load recomputes
     * it.
     */
    public int HAUTEUR_PLATEAU = HAUTEUR_CASE * NB_LIGNES; //partie plateau qui ne contient que les cases ( sans la zone infos )

    boolean enCoursDeDestruction = false;

    protected SelectionneurCases selectionneurCases;
    protected SelectionneurChemin selectionneurChemin;
    LanceurDes lanceurDes;

    protected GestionnaireSpritesObjets gestionnaireSpritesObjets;
    protected GestionnaireSpritesStickys gestionnaireStickys;

    private GestionnaireSpritesIndicationsChoc gestionnaireSpritesIndicationsChoc;
    private GestionnaireSpritesAnimationChocs gestionnaireSpritesAnimationChocs;

    SelectionneurObjets selectionneurObjets;

    CameraScroll cameraScroll;
    ConsoleInformative consoleInformative;
    ConsoleContextuelle consoleContextuelle;

    InfosTourCourant infosTourCourant;

    AfficheurChoixKlaxon afficheurChoixKlaxon;
    AfficheurChoixAction afficheurChoixAction;

    private MoteurDeJeu moteurDeJeu;
    IndicateurLiaisonServeur indicateurLiaisonServeur;
    IndicateurNePasTuerLApp indicateurNePasTuerLApp;
    private GestionnaireRecupProchaineCI gestionnaireRecupProchaineCI;



    IndicateurClassement indicateurClassement;

    BandeauSuperieur bandeauSuperieur;

    GestionnaireInfobulles gestionnaireInfobulles;

    private SharedPreferences sharedPreferences;

    DessinateurPlateau dessinateurPlateau;
    /**
     * Placeholder until load places it below the top banner.
     */
    int posYLigne1Infos = 250;
    int deltaYMenu = 0;

    boolean partieCouranteEstEnLigne;
    String idPartieCouranteEnLigne;

    private Rect rectSrcPlateau;
    private Rect rectSrcPlateauAFacteurZoom1;
    private SPoint bgScroll;
    private SPoint bgScrollCopy;


    private EtatAffichageElementIHM etatPrecedentConsoleInformative;
    private EtatAffichageElementIHM etatPrecedentConsoleContextuelle;

    private boolean recalculRectSrcPlateauNecessaire = false;
    private int nbFPSMoyenSessionsPrecedentes;

    GestionnairePhaseChargement gestionnairePhaseChargement;

    long idPartieACharger;
    boolean lancerNouvellePartie;

    /**
     * Reads the launch extras and starts or loads a game in the engine. It then builds every
     * display component in dependency order and sends the first message to the engine thread.
     */
    @Override
    public void load() {
        // Target frame rate is 80% of the recommended value, rounded; for example a recommendation
        // of 60 gives 48.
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

        // At start the informative console is shown and the contextual console hidden.
        etatPrecedentConsoleInformative = EtatAffichageElementIHM.Affiche;
        etatPrecedentConsoleContextuelle = EtatAffichageElementIHM.Masque;

        String messageErreurDemarragePartie = null;

        // -1 is the default of the save id extra and means a new game; any other value is an id of
        // a saved game to load.
        if (idPartieACharger == -1) { //nouvelle partie
            lancerNouvellePartie = true;
            if (partieAChargerEstEnLigne) { //partie lancée en ligne
                donneesDebutDePartie = getIntent().getStringExtra(EXTRA_ID_PARTIE_ENLIGNE_INFOS_DEBUT_DE_PARTIE);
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
            // A new engine is started only when no engine thread is still alive. Otherwise the
            // start fails with the "waiting for the engine to end" message.
            if (!MoteurDeJeuManager.getInstance().threadMoteurDeJeuEnVie()) { //on ne lance une partie
                // que si le thread du moteur de jeu n'est pas déjà en vie

                StickyPartieDebugInfo.setDemarragePartie();

                // The engine is created before the ranking maps are parsed. If the online start
                // later returns false, the error path below stops it.
                moteurDeJeu = MoteurDeJeuManager.getInstance().creerEtDemarrerMoteur(this);

                // Reading stops at the first missing number, so keys "1", "3" keep only "1". If a
                // value is not an int, the exception is recorded and the map keeps the entries
                // read before it.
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

                // Unlike the ranking points, any key is accepted here. A non-int value stops the
                // copy and leaves a partial, non-null map.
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

                // Only the online start can report failure; local starts and loads are taken as
                // successful.
                boolean demarragePartieOK = true;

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
                    partieCouranteEstEnLigne = moteurDeJeu.partieEstEnLigne();
                    if (partieCouranteEstEnLigne) {
                        idPartieCouranteEnLigne = moteurDeJeu.getIdPartieEnLigne();
                        // Clears this player's notifications for the game now being opened.
                        GestionnaireNotifications.getInstance().supprimerNotifJoueurPourPartie(idPartieCouranteEnLigne);
                        gestionnaireRecupProchaineCI = new GestionnaireRecupProchaineCI(idPartieCouranteEnLigne);
                    }

                    selectionneurCases = new SelectionneurCases(this, this);
                    selectionneurChemin = new SelectionneurChemin(this, this);

                    gestionnaireInfobulles = new GestionnaireInfobulles(this);

                    // One column per player, so the board width follows the player count.
                    NB_COLONNES = moteurDeJeu.recupererListeJoueurs().size();
                    NB_LIGNES = moteurDeJeu.getNbLignes();
                    // Board width over 82% of the screen width. For example, 6 columns of 100 px
                    // on a 1080 px screen give 600 / 885.6 ≈ 0.68.
                    FACTEUR_ZOOM_MAX = ((float) (LARGEUR_CASE * NB_COLONNES) / ((float) UIdefaultData.screenWidth * 0.82f));
                    // On tablets with fewer than 10 columns, the factor is computed as if there
                    // were 10. The zoom then matches a 10-column board.
                    if (isModeTablette() && NB_COLONNES < 10) {
                        FACTEUR_ZOOM_MAX = ((float) LARGEUR_CASE * 10 / ((float) UIdefaultData.screenWidth * 0.82f));
                    }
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

                    // The preference is stored as a string and parsed here; "0" is used when it is
                    // absent.
                    int modeAdaptationCutout = Integer.parseInt(sharedPreferences.getString(getResources().getString(R.string.preference_perfs_cutout_key), "0"));
                    int hauteurMenu = bandeauSuperieur.getHauteurMenu();
                    // Any mode other than 0 or 1 leaves deltaYMenu at 0.
                    if (modeAdaptationCutout == 0) {// décalage seulement si l'encoche chevauche le menu
                        if (new Rect(0, 0, UIdefaultData.screenWidth, hauteurMenu).intersect(new Rect(UIdefaultData.topCutoutPosX, UIdefaultData.topCutoutPosY, UIdefaultData.topCutoutPosX + UIdefaultData.topCutoutWidth, UIdefaultData.topCutoutPosY + UIdefaultData.topCutoutHeight))) {
                            deltaYMenu = UIdefaultData.topCutoutPosY + UIdefaultData.topCutoutPosY + UIdefaultData.topCutoutHeight;
                            bandeauSuperieur.setDeltaYMenu(deltaYMenu);
                        }
                    } else if (modeAdaptationCutout == 1) { // décalage proportionnel à la hauteur du menu
                        // For example, a 120 px menu gives a 49 px shift.
                        deltaYMenu = (int) (hauteurMenu * 0.41);
                        bandeauSuperieur.setDeltaYMenu(deltaYMenu);
                    }
                    // The first info line starts just below the menu, including any cutout shift.
                    posYLigne1Infos = hauteurMenu + deltaYMenu;

                    // Must come after the top banner is built, since it is placed at the banner's
                    // bottom edge.
                    indicateurClassement = new IndicateurClassement(this, bandeauSuperieur.getPosBasMenu(), getCanvas());

                    consoleContextuelle = new ConsoleContextuelle(this);
                    consoleContextuelle.enregistrerContenuConsole(new ContexteCombat(consoleContextuelle, getCanvas()));
                    consoleContextuelle.enregistrerContenuConsole(new ContexteDetailsJoueursV2(consoleContextuelle, getCanvas(), moteurDeJeu.recupererListeJoueurs(), moteurDeJeu.getVersionMoteur()));
                    // The same context class is registered twice, once per information type
                    // (obstacle, trap or dropping).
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

                    // The chained assignment gives both fields the unscaled sum of the three
                    // console heights. The _FZ1 value must be captured here, before the next line
                    // scales the other one.
                    HAUTEUR_ZONE_SOUS_PLATEAU_MAX_FZ1 = HAUTEUR_ZONE_SOUS_PLATEAU_MAX = consoleInformative.getHauteurSpriteConsoleInformative() + consoleContextuelle.getHauteurSpriteConsole() + lanceurDes.getHauteurSpritePisteDes();
                    HAUTEUR_ZONE_SOUS_PLATEAU_MIN_FZ1 = consoleInformative.getHauteurSpriteConsoleInformative();
                    // Only the MAX field carries the zoom factor; the _FZ1 fields stay at zoom 1.
                    HAUTEUR_ZONE_SOUS_PLATEAU_MAX = (int) (HAUTEUR_ZONE_SOUS_PLATEAU_MAX * FACTEUR_ZOOM_MAX);
                    // The zone under the board starts at its minimum, the informative console
                    // alone.
                    hauteurZoneSousPlateauCourante_FZ1 = consoleInformative.getHauteurSpriteConsoleInformative();
                    StickyApp.log(LOG_TAG, "DEBUG_JOL - init - ", " h : " + hauteurZoneSousPlateauCourante_FZ1, false);

                    LARGEUR_PLATEAU = (NB_COLONNES * LARGEUR_CASE) ;
                    // Recomputed here because the field initializer ran before NB_LIGNES was set
                    // for this game.
                    HAUTEUR_PLATEAU = (HAUTEUR_CASE * NB_LIGNES);

                    gestionnaireSpritesObjets = new GestionnaireSpritesObjets(this, this);
                    gestionnaireStickys = new GestionnaireSpritesStickys(this, this, gestionnaireSpritesObjets);
                    gestionnaireSpritesIndicationsChoc = new GestionnaireSpritesIndicationsChoc(this);
                    gestionnaireSpritesAnimationChocs = new GestionnaireSpritesAnimationChocs(this, NB_COLONNES);


                    // The board drawer receives the unscaled height of the zone under the board.
                    dessinateurPlateau = new DessinateurPlateau(this, moteurDeJeu.getPartieIdUnique(), moteurDeJeu.getNbLignes(), moteurDeJeu.getNbColonnes(), HAUTEUR_ZONE_SOUS_PLATEAU_MAX_FZ1);
                    cameraScroll = new CameraScroll(this);

                    Log.i(LOG_TAG, "Creation bitmap plateau de jeu, dim : " + LARGEUR_PLATEAU + " par " + (HAUTEUR_PLATEAU + HAUTEUR_ZONE_SOUS_PLATEAU_MAX) + "(" + HAUTEUR_PLATEAU + " + " + HAUTEUR_ZONE_SOUS_PLATEAU_MAX + ") pour " + NB_COLONNES + " colonnes et " + NB_LIGNES + " lignes");

                    // A zero width (no players) or zero total height cannot produce a board image.
                    // The throw stops the load with the dimensions in the message.
                    if (LARGEUR_PLATEAU == 0 || (HAUTEUR_PLATEAU + HAUTEUR_ZONE_SOUS_PLATEAU_MAX) == 0) {
                        throw new RuntimeException(new Exception("Erreur creation bitmap plateau de jeu, dim : " + LARGEUR_PLATEAU + " par " + (HAUTEUR_PLATEAU + HAUTEUR_ZONE_SOUS_PLATEAU_MAX) + "(" + HAUTEUR_PLATEAU + " + " + HAUTEUR_ZONE_SOUS_PLATEAU_MAX + ") pour " + NB_COLONNES + " colonnes et " + NB_LIGNES + " lignes"));
                    }

                    rectSrcPlateau = new Rect(0, 0, UIdefaultData.screenWidth, UIdefaultData.screenHeightWithoutStatusBar);
                    rectSrcPlateauAFacteurZoom1 = new Rect(0, 0, UIdefaultData.screenWidth, UIdefaultData.screenHeightWithoutStatusBar);
                    bgScroll = new SPoint(0, 0);
                    bgScrollCopy = new SPoint(0, 0);

                    // Must run after NB_LIGNES, NB_COLONNES and the top banner are set.
                    CameraUtils.initialiserValeursDeScroll(NB_LIGNES, NB_COLONNES, bandeauSuperieur.getHauteurMenu());

                    gestionnaireStickys.creerStickysSprites();

                    moteurDeJeu.getHandler().obtainMessage();

                    // New online games and all loads send a message to the engine thread, with the
                    // replay flag as 1 or 0. A new local game needs no message and marks the
                    // engine loading as finished directly.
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

        // Shared failure path for three causes: unreadable start data, an online start refused by
        // the engine, or an engine thread still alive. The screen is paused and marked as being
        // destroyed, the message is shown, the engine is stopped and the activity finishes.
        if (erreurDecodageInfosDebutDePartie) {
                e_paused = true;
                enCoursDeDestruction = true;
                StickyApp.afficherMessageParToastOnUIThread(this, messageErreurDemarragePartie, 1);
                MoteurDeJeuManager.getInstance().stopperMoteur();
                finish();
        }
    } // fin methode load
}
