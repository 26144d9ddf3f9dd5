package com.alvabex.fantasyracing.moteurdejeu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.cloudcode.interfaces.ServicePublicationNotificationJoueur;
import com.alvabex.fantasyracing.interfacesMoteurs.des.TypeDes;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.sauvegarde.DonneesASauvegarder;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatsStepJeuSynchroPartie;
import com.alvabex.fantasyracing.interfacesMoteurs.threadsmessages.MoteurDeJeuMoteurGraphiqueMsgs;
import com.alvabex.fantasyracing.moteurdejeu.gestionnaires.GestionnaireCombat;
import com.alvabex.fantasyracing.moteurdejeu.gestionnaires.GestionnaireFinDeDeplacement;
import com.alvabex.fantasyracing.moteurdejeu.gestionnaires.GestionnaireObstacles;
import com.alvabex.fantasyracing.moteurdejeu.gestionnaires.GestionnaireObtentionObjets;
import com.alvabex.fantasyracing.moteurdejeu.gestionnaires.GestionnaireResultatLancerDes;
import com.alvabex.fantasyracing.moteurdejeu.gestionnaires.GestionnaireResultatSelectionCase;
import com.alvabex.fantasyracing.moteurdejeu.gestionnaires.GestionnaireUtilisationObjet;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.lanceurdes.ResultatDe;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.parse.tableutils.UserUtil;
import com.alvabex.fantasyracing.interfacesMoteurs.des.ParametrageDes;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseCadeau;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.TypeObstacle;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersonnageInformations;
import com.alvabex.fantasyracing.moteurdejeu.exceptions.PartieADemarreeException;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SousScoreJoueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ReglesSpeciales;
import com.alvabex.fantasyracing.moteurdejeu.utils.CptNvJoueurEnInteractionDistant;
import com.alvabex.fantasyracing.moteurdejeu.utils.CptNvJoueurEnInteractionDistant_;
import com.parse.ParseUser;
import io.objectbox.query.QueryBuilder;
import android.widget.Toast;
import com.alvabex.fantasyracing.cloudcode.parse.tableutils.ParseUtils;
import com.alvabex.fantasyracing.interfacesMoteurs.broadcast.BroadcastMsgInfos;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.AbstractScoreEquipe;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseObstacle;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ReglesSpecialesUtils;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import androidx.core.util.Pair;
import com.alvabex.fantasyracing.interfacesMoteurs.chocs.TypeAnimationChoc;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.TypesDeplacement;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvement;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvementHorizontal;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvementVertical;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.TypeMouvement;
import com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques.DeplacementProvoque;
import com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques.TypesDeplacementsProvoques;
import com.alvabex.fantasyracing.moteurdejeu.utils.PhaseActionUtilitaire;
import com.alvabex.fantasyracing.moteurdejeu.utils.UtilitaireMouvements;
import com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques.DeplacementsProvoquesJoueur;
import com.alvabex.fantasyracing.interfacesMoteurs.des.InfosTourCourant;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles;
import com.alvabex.fantasyracing.interfacesMoteurs.des.IdentifiantLancerDes;
import com.alvabex.fantasyracing.interfacesMoteurs.des.ModificateurDes;
import com.alvabex.fantasyracing.interfacesMoteurs.des.ModificateurRetournerLeDe;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ProfilPersonnage;
import io.objectbox.converter.PropertyConverter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Iterator;
import java.util.Random;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.Collections;
import java.util.Arrays;

/**
 * Game engine that builds the current StickyPartie, either from an online description or as a
 * fixed local test game, and stores it and its players through their boxes.
 *
 * Game engine for Sticky games: starts each turn, announces the active player, publishes the end
 * of the game to the server and builds the end-of-game summary.
 *
 * Moteur de jeu de la partie en cours.
 *
 * Game engine side of each interaction with the graphical engine. Every callback below turns the
 * user's answer or an animation end into a ResultatStepJeu and stores it on stickyPartieCourante
 * as the next step to play.
 *
 * Classe principale contenant la logique de gestion du jeu.
 */
public class StickyMoteur extends MoteurDeJeu {
    private static final String LOG_TAG = StickyMoteur.class.getSimpleName();
    public static final int NB_TOURS_DECLENCHANT_FIN_DE_PARTIE_EQUIPE = 2;

    //permet la modification des elements graphiques
    private MoteurGraphique moteurGraphique;
    /**
     * Created only in onLooperPrepared, so it stays null until the engine thread's looper is
     * running. getHandler returns this field as it is, so a caller that posts before then gets
     * null.
     */
    private StickyMoteurHandler mHandler;

    //partie en cours
    // Partie à laquelle se réfère ce moteur
    //StickyPartie courante presente partout
    StickyPartie stickyPartieCourante;

    //Autorise les notifications push lorsqu'un nouveau joueur devient actif
    private boolean pushNotificationNouveauJoueurActifAutorisee;

    /**
     * Set by setPartieInterrompueParUtilisateur and cleared again by
     * reinitialiserPourNouvellePartie, so it only describes the game currently held in
     * stickyPartieCourante.
     */
    boolean partieInterrompueParUtilisateur;

    /**
     * Pending server round trip, stored on the game by its int id through
     * AttenteRetourServeurConverter, so the ids must stay stable once games are saved.
     * setNouveauJoueurEnInteraction sets PostNouveauJoueurActif when it queues a player-change
     * publication, and publicationNotifJoueurBroadcastReceiver sets it back to PasEnAttente only
     * when the service reports success.
     */
    public enum AttenteRetourServeur {
        PasEnAttente(0),
        PostNouveauJoueurActif(1);
        int id;
        AttenteRetourServeur(int id)
        {
            this.id = id;
        }
    }

    /**
     * Step sequencer built from the turn and player counts. On a reload it also gets the saved
     * step, turn number and player index, so play resumes where it stopped.
     * recupererInfosTourCourant reads its current step to name the phase shown to the user.
     */
    SequencementSteps sequencementSteps;

    //permet la sauvegarde des donnees
    // Squelette des données à sauvegarder de la partie en cours
    DonneesASauvegarder donneesASauvegarder;
    /**
     * Holds the per-step dispatch. jouerStep only forwards to it, and it is built with this engine
     * so it can call back the phase methods of this class.
     */
    CalculateurStepDeJeu calculateurStepDeJeu;

    //GESTIONNAIRES
    //divers gestionnaires de la partie
    GestionnaireUtilisationObjet gestionnaireUtilisationObjet;
    /**
     * reinitialiserPourNouvellePartie rebuilds all these managers together. They keep references
     * to this engine and, for several of them, to the game object current at that moment. They
     * stay null until a game has been started or loaded.
     */
    GestionnaireFinDeDeplacement gestionnaireFinDeDeplacement;
    GestionnaireResultatSelectionCase gestionnaireResultatSelectionCase ;
    GestionnaireResultatLancerDes gestionnaireResultatLancerDes;
    GestionnaireObtentionObjets gestionnaireObtentionObjets;
    GestionnaireCombat gestionnaireCombat;
    GestionnaireObstacles gestionnaireObstacles;
    /**
     * Built with the obstacle manager of the same reset, so it belongs to one call of
     * reinitialiserPourNouvellePartie and is replaced by the next one.
     */
    InfosContextuellesUtils infosContextuellesUtils; //utilitaire pour les gestionnaires

    /**
     * Last computed step saved with the game. It is restored only when a load calls
     * reinitialiserPourNouvellePartie with infoAjoutee true. chargerPartieEnLigne overwrites its
     * log lines when a player-change publication was still pending.
     */
    ResultatStepJeu resultatStepJeuPartieChargee = null;
    /**
     * Filled by setResultatDes with one copied list per die type.
     */
    Map<TypeDes, List<ResultatDe>> resultatsDes;
    ResultatStepJeu resultatStepJeuCalcule;
    ResultatsStepJeuSynchroPartie resultatsStepJeuSynchroPartie;
    /**
     * Cleared by the user-answer callbacks once they have stored the next step, and reset to false
     * for each new or reloaded game.
     */
    boolean enAttenteResultatInteraction = false;

    /**
     * Copies made by the three setResultatSelection methods, so later edits by the graphical
     * engine to its own objects do not show here.
     */
    CaseSelectionnableInformations caseSelectionnee;
    List<CaseSelectionnableInformations> listeCasesSelectionnees;
    List<SPoint> cheminSelectionne;

    /**
     * Static counters appended to crash-report custom keys, so that successive start and end
     * entries of the same operation can be told apart. Being static, they are shared by every
     * engine instance. They only ever grow, except this one, which
     * getFirebase_resultatStepJeu_idkey wraps.
     */
    static int firebase_resultatStepJeu_idkey = 0;
    static int firebase_SvgDonnees_EndJouerStepId = 0;
    private static int firebaseEnd_DebutDePartieId = 0;

    private static int firebaseStart_ChargerPartieId = 0;
    private static int firebaseEnd_ChargerPartieId = 0;
    private static final int FIREBASE_RESULTAT_STEP_JEU_MAXID = 10;
    static int firebaseEnd_JouerStepId = 0;
    static int firebaseStart_JouerStepId = 0;
    private static int firebaseStart_DebutDePartieId = 0;

    /**
     * The thread is named after the class with Thread appended. The save skeleton is the shared
     * DonneesASauvegarder singleton. The publication receiver is registered immediately, before
     * any game exists; its callback dereferences stickyPartieCourante, so a publication result
     * must not arrive before a game is set.
     */
    StickyMoteur(MoteurGraphique moteurGraphique) {
        super(StickyMoteur.class.getSimpleName() + "Thread");
        this.moteurGraphique = moteurGraphique;
        donneesASauvegarder = DonneesASauvegarder.getInstance();
        this.partieInterrompueParUtilisateur = false;
        calculateurStepDeJeu = new CalculateurStepDeJeu(this);
        // Uncaught exceptions on the engine thread go to a handler built with the graphical engine
        // and with a handler object that MoteurGraphique holds statically.
        setUncaughtExceptionHandler(new StickyMoteurExceptionHandler(moteurGraphique, com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique.firebaseUncaughtExceptionHandler));
        abonnerBroadcastReceiver();
    }

    /**
     * Returns null until onLooperPrepared has run on the engine thread.
     */
    @Override
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Called on the engine thread once its looper is prepared. Only from this point can messages
     * sent to the engine be handled.
     */
    @Override
    protected void onLooperPrepared() {
        initHandler();
    }


    @Override
    public ResultatsStepJeuSynchroPartie getResultatsStepJeuSynchroPartie() {
        return resultatsStepJeuSynchroPartie;
    }

    @Override
    public ResultatStepJeu getResultatStepJeuCalcule() {
        return resultatStepJeuCalcule;
    }

    /**
     * Copies the map and each list, so the caller can reuse or clear its own collections
     * afterwards; the ResultatDe elements are shared, not copied. A null map, or a null list under
     * a key, throws NullPointerException.
     */
    @Override
    public void setResultatDes(Map<TypeDes, List<ResultatDe>> resultatsDes)
    {
        this.resultatsDes = new HashMap<>();
        for (TypeDes typeDes : resultatsDes.keySet())
        {
            List<ResultatDe> serviceResultatDes = new ArrayList<>(resultatsDes.get(typeDes));
            this.resultatsDes.put(typeDes, serviceResultatDes) ;
        }

    }

    /**
     * Stored through the copy constructor, so the graphical engine's instance can change
     * afterwards without affecting the engine's copy.
     */
    @Override
    public void setResultatSelectionCase(CaseSelectionnableInformations caseSelectionnee)
    {
        this.caseSelectionnee = new CaseSelectionnableInformations(caseSelectionnee);
    }

    /**
     * Shallow copy of the list: the CaseSelectionnableInformations objects are shared. A null
     * argument throws NullPointerException from the ArrayList constructor.
     */
    @Override
    public void setResultatSelectionCases(List<CaseSelectionnableInformations> listeCasesSelectionnees)
    {
        this.listeCasesSelectionnees = new ArrayList<>(listeCasesSelectionnees);
    }

    /**
     * Shallow copy of the path points; a null argument throws NullPointerException.
     */
    @Override
    public void setResultatSelectionChemin(List<SPoint> cheminSelectionne) {
        this.cheminSelectionne = new ArrayList<>(cheminSelectionne);
    }

    /**
     * Binds the handler to this thread's looper, so messages sent to getHandler are processed on
     * the engine thread. The handler gets both this engine and the graphical engine.
     */
    private void initHandler()
    {
        mHandler = new StickyMoteurHandler(getLooper(), this, this.moteurGraphique);
    }

    /**
     * Receives the outcome broadcast by the notification publication service. A missing extra
     * reads as false and so counts as a failure. On success only the pending-server flag is
     * cleared. On failure the graphical engine is told about a network error and the game stays in
     * PostNouveauJoueurActif, which makes a later chargerPartieEnLigne post the player change
     * again.
     */
    private BroadcastReceiver publicationNotifJoueurBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean actionAboutie = intent.getBooleanExtra(ServicePublicationNotificationJoueur.INTENT_SERV_PUBLI_NOTIF_ACTION_RESULTAT_EXTRA_PUBLICATION, false);
            if(actionAboutie){
                stickyPartieCourante.setAttenteServeurCourante(AttenteRetourServeur.PasEnAttente);
            }
            else
            {
                envoyerMsgErreurReseauMoteurGraphique();
            }
        }
    };

    /**
     * The message is taken from the graphical engine's own handler, so it is processed on that
     * handler's thread. Only its what code is set; it carries no payload.
     */
    private void envoyerMsgErreurReseauMoteurGraphique(){
        Message message = moteurGraphique.getHandler().obtainMessage();
        message.what = MoteurDeJeuMoteurGraphiqueMsgs.ErreurConnexionReseau.getMsgId();
        moteurGraphique.getHandler().sendMessage(message);
    }

    void abonnerBroadcastReceiver()
    {
        // Registered at construction, before any game is loaded; moteurGraphique serves as the
        // Context. Unregistered in setPartieInterrompueParUtilisateur.
        LocalBroadcastManager.getInstance(moteurGraphique).registerReceiver(publicationNotifJoueurBroadcastReceiver,
                new IntentFilter(ServicePublicationNotificationJoueur.INTENT_SERV_PUBLI_NOTIF_ACTION_RESULTAT));
    }

    /**
     * Local database id of the current game. Throws NullPointerException if no game has been
     * started or loaded yet.
     */
    public long getStickyPartieId() {return stickyPartieCourante.getId();}

    /**
     * A turn number of zero means debutDuTour has not run yet. ajouterJoueur relies on this to
     * refuse new players once play has begun.
     */
    @Override
    public boolean partieADemarre() {return stickyPartieCourante.getNumeroTourCourant() > 0;}

    @Override
    public boolean partieEstTerminee() {return stickyPartieCourante.isPartieEsTerminee();}

    @Override
    void setPartieInterrompueParUtilisateur() {
        this.partieInterrompueParUtilisateur = true;
        // The engine stops for good here, so the receiver registered at construction goes too.
        LocalBroadcastManager.getInstance(moteurGraphique).unregisterReceiver(publicationNotifJoueurBroadcastReceiver);
    }

    /**
     * Clears the interaction flags and rebuilds every manager against the current
     * stickyPartieCourante, so that field must be set first. The build order is required:
     * obstacles and combat come first because the object-use manager takes the obstacle manager,
     * and the dice-result and case-selection managers then take the object-use manager. The last
     * four arguments restore an object use that was in progress when the game was saved; new games
     * pass null, null, null and -1.
     */
    private void reinitialiserPourNouvellePartie(boolean infoAjoutee, Joueur joueurActif, Objet.TypeObjet typeObjetEnCoursDUtilisation, List<SPoint> cheminPourObjetEnCoursDUtilisation, int porteeMaximaleObjetEnCoursDUtilisation)
    {
        this.enAttenteResultatInteraction = false;
        this.partieInterrompueParUtilisateur = false;

        this.gestionnaireObstacles = new GestionnaireObstacles(StickyMoteur.this, stickyPartieCourante);
        this.gestionnaireCombat = new GestionnaireCombat(StickyMoteur.this, stickyPartieCourante);
        this.gestionnaireObtentionObjets = new GestionnaireObtentionObjets(moteurGraphique, StickyMoteur.this);
        this.gestionnaireUtilisationObjet = new GestionnaireUtilisationObjet(moteurGraphique, stickyPartieCourante.getListeJoueurs(), StickyMoteur.this, gestionnaireObstacles, typeObjetEnCoursDUtilisation, cheminPourObjetEnCoursDUtilisation, porteeMaximaleObjetEnCoursDUtilisation, joueurActif);
        this.gestionnaireResultatLancerDes = new GestionnaireResultatLancerDes (StickyMoteur.this, gestionnaireUtilisationObjet, gestionnaireCombat, gestionnaireObtentionObjets, gestionnaireObstacles);
        this.gestionnaireResultatSelectionCase = new GestionnaireResultatSelectionCase (StickyMoteur.this, gestionnaireUtilisationObjet);
        this.gestionnaireFinDeDeplacement = new GestionnaireFinDeDeplacement (StickyMoteur.this, gestionnaireObtentionObjets);
        this.infosContextuellesUtils = new InfosContextuellesUtils(StickyMoteur.this, stickyPartieCourante, gestionnaireObstacles);

        // Only loads pass true. The saved last step is then kept for chargerPartieEnLigne and
        // written into a crash-report key together with the current time and the waiting reason;
        // "null" is written when no step was saved.
        if(infoAjoutee)
        {
            resultatStepJeuPartieChargee = stickyPartieCourante.getSvgDernierResultatStepJeuCalcule();
            String resultatStep = (resultatStepJeuPartieChargee != null)?resultatStepJeuPartieChargee.toString():"null";
            FirebaseCrashlytics.getInstance().setCustomKey("chgt partie : resultatSetpJeu", Calendar.getInstance().getTimeInMillis() +" - raisonAttMG : " + stickyPartieCourante.getRaisonAttenteRetourMoteurGraphique() + " - " + resultatStep);
        }
    }

    /**
     * Builds the single step that resumes an offline game, reading the stickyPartieCourante set by
     * initChargementPartie. The player who gets the interaction is picked by priority: first a
     * player still resolving an action, then a player in the middle of a move, then the active
     * player. For example, when A is active but B is still resolving an action, B gets the
     * interaction and the camera, and the second message names both A and B.
     */
    @Override
    public ResultatStepJeu chargerPartieLocale(long stickyPartieId) {
        // The start counter is incremented after its value has been written into the key.
        FirebaseCrashlytics.getInstance().setCustomKey("chargerPartie_Start", Calendar.getInstance().getTimeInMillis() + " - " + firebaseStart_ChargerPartieId++);

        Joueur joueurActif = stickyPartieCourante.getJoueurActif();
        Joueur joueurEnCoursDeResolutionDAction = null;
        joueurEnCoursDeResolutionDAction = getAndNotResetJoueurEnCoursDeResolutionDAction();
        Joueur joueurEnDeplacement = stickyPartieCourante.recupererJoueurEnDeplacement();

        String infoAjouteeLigne2 = null;
        // These != tests compare object references, not player ids.
        if ((joueurEnCoursDeResolutionDAction != null) && (joueurEnCoursDeResolutionDAction != joueurActif))
        {
            //modalité : partie en cours quand joueur non actif en action
            infoAjouteeLigne2 = String.format(moteurGraphique.getResources().getString(R.string.chargement_partie_reprise_2_joueur_non_actif_en_action), joueurActif.getNom(), joueurEnCoursDeResolutionDAction.getNom());
            // From here on, joueurActif means the player who gets the interaction and the camera,
            // not the game's active player. The message above was formatted first, so it still
            // names both players.
            joueurActif = joueurEnCoursDeResolutionDAction;
        }
        else if ((joueurEnDeplacement != null) && (joueurEnDeplacement != joueurActif))
        {
            //modalité : partie en cours quand joueur non actif en déplacement
            infoAjouteeLigne2 =String.format(moteurGraphique.getResources().getString(R.string.chargement_partie_reprise_2_joueur_non_actif_en_deplacement), joueurActif.getNom(), joueurEnDeplacement.getNom());
            joueurActif = joueurEnDeplacement;
        }
        else if (joueurActif != null) {
            //modalité : partie en cours avec le joueur actif
            infoAjouteeLigne2 = String.format(moteurGraphique.getResources().getString(R.string.chargement_partie_reprise_2), joueurActif.getNom());
        }

        // Stays null when no player can be resumed, and the caller then receives null.
        ResultatStepJeu resultatStepJeu = null;

        if (joueurActif != null )
        {
            resultatStepJeu = new ResultatStepJeu();
            resultatStepJeu.nouveauJoueurEnInteraction.setTarget(joueurActif);
            // The camera is centred on the chosen player's current board cell.
            resultatStepJeu.centrerCameraSurSticky = joueurActif.getPositionSurPlateau();

            if (resultatStepJeu.infosALogguer == null){
                resultatStepJeu.infosALogguer = new ArrayList<>();
            }

            List<String> infoListe = new ArrayList();
            infoListe.add(moteurGraphique.getResources().getString(R.string.chargement_partie_reprise_1));
            infoListe.add(infoAjouteeLigne2);

            // Inserted at index 0 so the two resume lines come before any lines the new step
            // already carries.
            resultatStepJeu.infosALogguer.addAll(0, infoListe);
        }

        FirebaseCrashlytics.getInstance().setCustomKey("stickyPartieId",Calendar.getInstance().getTimeInMillis() + " - " + stickyPartieCourante.id );
        FirebaseCrashlytics.getInstance().setCustomKey("chargerPartie_End", Calendar.getInstance().getTimeInMillis() + " - " + firebaseEnd_ChargerPartieId++);
        return resultatStepJeu;
    }

    /**
     * Prepares a saved game for reloading, before chargerPartieLocale or chargerPartieEnLigne
     * runs. The save skeleton is emptied, and push publication of player changes is switched off
     * until chargerPartieEnLigne finishes. The game is then read from its box by id, and the
     * sequencer is positioned on the saved step, turn and player.
     */
    @Override
    public void initChargementPartie(long stickyPartieId, boolean finDePartiePubliee, Map<String, Integer> etapeWeeklyRankMap, Map<String, Integer> etapeWinLooseMap) {

        DonneesASauvegarder.getInstance().reset();

        // Stays false for the whole reload, so setNouveauJoueurEnInteraction calls made while
        // steps are replayed queue no publication. Only chargerPartieEnLigne sets it back to true.
        this.pushNotificationNouveauJoueurActifAutorisee = false;

        stickyPartieCourante = StickyPartie.getStickyPartie(stickyPartieId);

        // The saved step, turn and player index let the sequencer continue from the interrupted
        // step instead of from the start of a turn.
        sequencementSteps = new SequencementSteps(stickyPartieCourante.getNbToursDeJeu(), stickyPartieCourante.getNbJoueurs(),
                stickyPartieCourante.getStepJeuCourant(),
                stickyPartieCourante.getNumeroTourCourant(),
                stickyPartieCourante.getNumeroJoueurCourant());

        // Read before reinitialiserPourNouvellePartie, because the rebuilt object-use manager
        // takes these values as constructor arguments and carries on with the interrupted use.
        Objet.TypeObjet typeObjetEnCoursDUtilisation = stickyPartieCourante.getObjetEnCoursDUtilisationParJoueur();
        List<SPoint> cheminPourObjetEnCoursDUtilisation = stickyPartieCourante.getCheminPourObjetEnCoursDUtilisation();
        int porteeMaximaleObjetEnCoursDUtilisation = stickyPartieCourante.getPorteeMaximaleObjetEnCoursDUtilisation();
        Joueur joueurActif = stickyPartieCourante.getJoueurActif();
        
        // Only a mismatch between the stored flag and the caller's flag writes the supplied maps.
        // They go into the same two slots as the ranking points by rank and the per-player POs
        // that a publication stores.
        if (stickyPartieCourante.isFinDePartiePubliee() != finDePartiePubliee)
        {
            stickyPartieCourante.setAndPutFinDePartiePubliee(etapeWeeklyRankMap, etapeWinLooseMap);
        }
        reinitialiserPourNouvellePartie(true, joueurActif, typeObjetEnCoursDUtilisation, cheminPourObjetEnCoursDUtilisation, porteeMaximaleObjetEnCoursDUtilisation);

    }

    /**
     * Reloads an online game. It first synchronises with the server, then puts a resume step in
     * front of the replayed steps, or appends the end-of-game summary when the game is over.
     * joueurActif is captured before synchronisation, while the resolving and moving players are
     * read after it. Push publication is switched back on only at the very end, so nothing done
     * during the reload is published except the explicit re-post below.
     */
    @Override
    public ResultatsStepJeuSynchroPartie chargerPartieEnLigne(long stickyPartieId, boolean chargerEnBackground) {

        FirebaseCrashlytics.getInstance().setCustomKey("chargerPartie_Start", Calendar.getInstance().getTimeInMillis() + " - " + firebaseStart_ChargerPartieId++);
        FirebaseCrashlytics.getInstance().setCustomKey("chargerEnBackground", Calendar.getInstance().getTimeInMillis() + " - " + chargerEnBackground);

        Joueur joueurActif = stickyPartieCourante.getJoueurActif();
        // synchro de la partie
        ResultatsStepJeuSynchroPartie resultatsStepJeuSynchroPartie = synchroniserPartieEnLigne(chargerEnBackground);

        //récupération du dernier step de la liste
        ResultatStepJeu dernierResultat=null;
        // The last replayed step, if any, tells whether the pending interaction was being played
        // by the active player on behalf of someone else.
        if(resultatsStepJeuSynchroPartie.size() > 0) {
            dernierResultat = resultatsStepJeuSynchroPartie.get(resultatsStepJeuSynchroPartie.size() - 1);
        }
        Joueur joueurEnCoursDeResolutionDAction = null;
        joueurEnCoursDeResolutionDAction = getAndNotResetJoueurEnCoursDeResolutionDAction();
        Joueur joueurEnDeplacement = stickyPartieCourante.recupererJoueurEnDeplacement();
        String infoAjouteeLigne2 = null;

        if (!stickyPartieCourante.isPartieEsTerminee())
        {
            //mise à jour des objets de chaque joueur
            for(Joueur joueur: stickyPartieCourante.getListeJoueurs()){
                for(Objet objet: joueur.getListeObjets(stickyPartieCourante, false)){
                    objet.setIndexPersonnageProprietaire(joueur.getPositionPremierTourDeJeu());
                    Objet.getBox().put(objet);
                }
            }

            ResultatStepJeu resultatStepJeu = new ResultatStepJeu();

            // Same priority as chargerPartieLocale: resolving player, then moving player, then the
            // active player.
            if ((joueurEnCoursDeResolutionDAction != null) && (joueurEnCoursDeResolutionDAction != joueurActif))
            {
                //modalité : partie en cours quand joueur non actif en action
                infoAjouteeLigne2 = String.format(moteurGraphique.getResources().getString(R.string.chargement_partie_reprise_2_joueur_non_actif_en_action), joueurActif.getNom(), joueurEnCoursDeResolutionDAction.getNom());
                // When the last replayed step was played on an opponent's behalf, the resume step
                // is flagged the same way, with the game's active player acting for the resolving
                // player.
                if ((dernierResultat != null) && dernierResultat.interactionJoueePourAdversaire)
                {
                    //si l'interaction a été jouée pour l'adversaire
                    resultatStepJeu.interactionJoueePourAdversaire = true;
                    resultatStepJeu.setInformationsInteractionJoueePourAdversaire(getJoueurActif(), joueurEnCoursDeResolutionDAction);
                }
                //si une action est en cours y compris d'un autre joueur que le joueur actif, alors le joueur en cours devient le joueur actif.
                joueurActif = joueurEnCoursDeResolutionDAction;
            }
            else if ((joueurEnDeplacement != null) && (joueurEnDeplacement != joueurActif))
            {
                //modalité : partie en cours quand joueur non actif en déplacement
                infoAjouteeLigne2 = String.format(moteurGraphique.getResources().getString(R.string.chargement_partie_reprise_2_joueur_non_actif_en_deplacement), joueurActif.getNom(), joueurEnDeplacement.getNom());

                //si un déplacement est en cours d'un autre joueur que le joueur actif, alors ce joueur devient le joueur actif.
                joueurActif = joueurEnDeplacement;
            }
            else if (joueurActif != null) {
                //modalité : partie en cours avec le joueur actif
                infoAjouteeLigne2 = String.format(moteurGraphique.getResources().getString(R.string.chargement_partie_reprise_2), joueurActif.getNom());
            }

            if ((joueurActif != null) )
            {
                // A player change was queued but the server never confirmed it. With chgtPartie
                // true, setNouveauJoueurEnInteraction skips its validity check and queues the
                // publication again whatever the push setting; what it returns is a fresh step
                // that only carries the waiting message. When the interaction is played for an
                // opponent, the active player gets it and the camera goes to the resolving player.
                if(stickyPartieCourante.getAttenteServeurCourante() == AttenteRetourServeur.PostNouveauJoueurActif){

                    if(!resultatStepJeu.interactionJoueePourAdversaire) {
                        resultatStepJeu = setNouveauJoueurEnInteraction(resultatStepJeu, joueurActif, null, true);
                    }
                    else {
                        resultatStepJeu = setNouveauJoueurEnInteraction(resultatStepJeu, getJoueurActif(), joueurActif, true);
                    }
                    // remplacement des infos du step chargé par celle du joueur actif
                    resultatStepJeuPartieChargee.infosALogguer.clear();
                    // The masculine or feminine resource is picked according to the player.
                    String infoAjouteeLigne3 = String.format(moteurGraphique.getResources().getString(joueurActif.ressourceSelonSexe(R.string.partie_en_cours_joueur_actif_m, R.string.partie_en_cours_joueur_actif_f)), joueurActif.getNom());
                    resultatStepJeuPartieChargee.infosALogguer.add(infoAjouteeLigne3);
                }
                else
                {
                    resultatStepJeu.nouveauJoueurEnInteraction.setTarget(joueurActif);
                    resultatStepJeu.centrerCameraSurSticky = joueurActif.getPositionSurPlateau();
                }

                if (resultatStepJeu.infosALogguer == null)
                {
                    resultatStepJeu.infosALogguer = new ArrayList<>();
                }

                List<String> infoListe = new ArrayList();
                infoListe.add(moteurGraphique.getResources().getString(R.string.chargement_partie_reprise_1));
                infoListe.add(infoAjouteeLigne2);

                resultatStepJeu.infosALogguer.addAll(0, infoListe);

                // Index 0, so the resume step plays before the steps replayed by synchronisation.
                resultatsStepJeuSynchroPartie.add(0, resultatStepJeu);
            }
        }
        else
        {
            // Finished game: a single summary step with the winner and the scores is appended
            // after the replayed steps.
            ResultatStepJeu resultatStepJeu = new ResultatStepJeu();
            // ajouterCommentairesFinDePartie sorts the players before writing, so the lines come
            // in final ranking order.
            ArrayList<String> listeCommentaires = new ArrayList<String>();
            ajouterCommentairesFinDePartie(listeCommentaires);
            resultatStepJeu.infosALogguer = new ArrayList<String>();
            resultatStepJeu.infosALogguer.addAll(listeCommentaires);
            resultatsStepJeuSynchroPartie.add(resultatStepJeu);
        }

        FirebaseCrashlytics.getInstance().setCustomKey("stickyPartieId", Calendar.getInstance().getTimeInMillis() + " - " + stickyPartieCourante.id);
        FirebaseCrashlytics.getInstance().setCustomKey("chargerPartie_End", Calendar.getInstance().getTimeInMillis() + " - " + firebaseEnd_ChargerPartieId++);

        // From here on, player changes made during normal play can be published again.
        this.pushNotificationNouveauJoueurActifAutorisee = true;

        return resultatsStepJeuSynchroPartie;
    }

    /**
     * Creates a new local game from the server's description and persists it. The result is false
     * when a player's JSON is malformed or a player cannot be added, which stops reading further
     * players. It is also false when a scroll is refused, which only stops that player's scrolls.
     * In every case obstacles are still placed and the game is saved, so the return value is the
     * only sign of failure; player keys are read in the order the JSONObject iterator yields them.
     */
    @Override
    public boolean debutDePartieEnLigne(String nomPartie, String idPartieEnLigne, int nbToursDeJeu, int numeroVersionMoteurParJoueur,
                                        String listeToursRepopObjets, JSONObject descriptionJoueurs, int nbJoueurs,
                                        String descriptionObstacles, String idsObjets, boolean m_est_mode_special, Map<String, Integer> m_map_types_parties,
                                        Map<String, Integer> m_map_shield_parties, int idJoueurEnInteractionActuellement, int m_numero_contre_un) {
        DonneesASauvegarder.getInstance().reset();

        //Partie déjà présente dans la BDD pour cet ID en ligne
        if(StickyPartie.getBox().query(StickyPartie_.onlineId.equal(idPartieEnLigne)).build().findIds().length > 0) {
            StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "debutDePartieEnLigne() pour partie " + idPartieEnLigne + " alors qu'elle existe déjà en base locale. Stack :");

            //Stack
            for (StackTraceElement ligneStack : Thread.currentThread().getStackTrace()
            ) {
                StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", ligneStack.toString());
            }

            //Record max d'infos dans Firebase
            FirebaseCrashlytics.getInstance().recordException(new Throwable("debutDePartieEnLigne() pour partie " + idPartieEnLigne + " alors qu'elle existe déjà en base locale. Cf log Firebase"));
        }

        stickyPartieCourante = new StickyPartie(nomPartie, nbToursDeJeu, nbJoueurs, numeroVersionMoteurParJoueur,
                m_est_mode_special, m_numero_contre_un, m_map_types_parties, m_map_shield_parties);

        stickyPartieCourante.setOnlineId(idPartieEnLigne);

        // The dice settings object is attached to the game now, but it is linked back to the game
        // only at the end, once the game has been put and has an id.
        ParametrageDes parametrageDes = new ParametrageDes();
        stickyPartieCourante.setParametrageDes(parametrageDes);

        //Tours de répop objets
        if (!listeToursRepopObjets.isEmpty()) {
            if (listeToursRepopObjets.contains(",")) {
                //Tours séparés par une virgule
                String[] tours = listeToursRepopObjets.split(",");

                for (String tour : tours) {
                    tour = tour.trim();
                    stickyPartieCourante.ajouterTourRepopObjet(Long.parseLong(tour));
                }
            } else {
                //Qu'un seul tour
                listeToursRepopObjets = listeToursRepopObjets.trim();
                stickyPartieCourante.ajouterTourRepopObjet(Long.parseLong(listeToursRepopObjets));
            }
        }

        //Objets
        List<Objet.TypeObjet> typesObjets = new ArrayList();

        // Object ids use the same comma format, but their tokens are not trimmed, so they must be
        // written without spaces: "2,5" works, while "2, 5" throws NumberFormatException on " 5".
        // Each id is mapped to its type through TypeObjet.fromId.
        if (!idsObjets.isEmpty()) {
            if (idsObjets.contains(",")) {
                //Ids séparés par une virgule
                String[] idsA = idsObjets.split(",");

                for (String id : idsA
                ) {
                    Objet.TypeObjet typeObjet = Objet.TypeObjet.fromId(Integer.valueOf(id));
                    typesObjets.add(typeObjet);
                }
            } else {
                //Qu'un seul id
                Objet.TypeObjet typeObjet = Objet.TypeObjet.fromId(Integer.valueOf(idsObjets));
                typesObjets.add(typeObjet);
            }
        }

        // First put, needed so the game has an id before players are created with
        // setStickyPartieId. The remote interaction counter is stored both under the online id and
        // on the game; enAttenteMajDistanteCptJoueurEnInteraction later compares it with the local
        // counter.
        StickyPartie.getBox().put(stickyPartieCourante);
        //On conserve l'id du joueur en interaction distant pour cette partie
        StickyPartie.putIdJoueurEnInteractionDistant(idPartieEnLigne, idJoueurEnInteractionActuellement);
        stickyPartieCourante.setCptJoueurEnInteractionDistant(idJoueurEnInteractionActuellement);

        //Timestamp de création commun à tous les joueurs de la partie
        long commonCreationTimeStamp = Calendar.getInstance().getTimeInMillis();

        boolean resultatInitialisation = true;

        // posDepart counts the players created so far and becomes each player's first-turn
        // position. It is not the JSON posDepart, which becomes the board column. For example, a
        // player read second with JSON posDepart 4 gets first-turn position 1 and starts at cell
        // (4, 0).
        Iterator<String> iteratorJoueurs = descriptionJoueurs.keys();
        boolean partieEnEquipe = false;
        int posDepart = 0;
        while (iteratorJoueurs.hasNext()) {
            String nomTechniqueJoueur = iteratorJoueurs.next();

            String nomId = nomTechniqueJoueur;
            // A key such as "abc#2" gives the online id "abc". The same account can therefore
            // appear under two keys, and any key with a "#" marks the game as one against one.
            if(nomTechniqueJoueur.contains("#")){
                //Partie en un contre un : on ne garde que la partie de la clé avant le "#" comme id du joueur
                nomId = nomTechniqueJoueur.substring(0, nomTechniqueJoueur.indexOf("#"));

                stickyPartieCourante.setPartieEnUnContreUn();
            }

            try {
                JSONObject description = descriptionJoueurs.getJSONObject(nomTechniqueJoueur);
                // getString and getInt throw JSONException for a missing key; the catch below
                // records it and stops reading players.
                String nomJoueur = description.getString("nom");
                int sexe = description.getInt("sexe");
                int position = description.getInt("posDepart");
                // The character id arrives as a string and is parsed. A non-numeric value makes
                // Integer.valueOf throw NumberFormatException, which the JSONException catch below
                // does not handle.
                int idRace = Integer.valueOf(description.getString("perso"));
                // idEq -1 means no team; any other value puts the player in that team and makes
                // the game a team game.
                int idEquipe = description.getInt("idEq");
                JSONArray reglesSpe = null;
                JSONArray parchemins = null;

                // Both arrays are optional in a player's description and stay null when absent.
                if(description.has("reglesSpe")) {
                    reglesSpe = description.getJSONArray("reglesSpe");
                }

                if (description.has("parchemins")) {
                    parchemins = description.getJSONArray("parchemins");
                }

                // Sex codes that UserUtil does not map to feminine or masculine become Unknown
                // through the default branch.
                Joueur.Sexe sexeJoueur;
                UserUtil.PropertySexeValue propertySexeValue = UserUtil.PropertySexeValue.getPropertySexeValue(sexe);
                switch (propertySexeValue) {
                    case Feminin:
                        sexeJoueur = Joueur.Sexe.Feminin;
                        break;
                    case Masculin:
                        sexeJoueur = Joueur.Sexe.Masculin;
                        break;
                    default:
                        sexeJoueur = Joueur.Sexe.Unknown;
                }

                // The race comes from idRace and the engine version from this method's argument,
                // the same for every player.
                Joueur joueur = new Joueur(nomJoueur, sexeJoueur, PersonnageInformations.RacePersonnage.getFromId(idRace), numeroVersionMoteurParJoueur);
                joueur.setOnlineId(nomId);
                joueur.setStickyPartieId(stickyPartieCourante.getId());
                joueur.setTimestampCreation(commonCreationTimeStamp);
                // First-turn position from the running counter, not from the JSON.
                joueur.setPositionPremierTourDeJeu(posDepart);

                if (idEquipe != -1) {
                    partieEnEquipe = true;
                    //Pour partie en équipe
                    joueur.setEquipe(idEquipe);
                }

                //Pour chaque joueur : ajouter ses règles spéciales et ses parchemins

                if (reglesSpe != null) {
                    // Elements are read as Number, so integers stored as long or double in the
                    // JSON are accepted and truncated by intValue.
                    for (int i = 0; i < reglesSpe.length(); i++) {
                        int numeroRegle = ((Number) reglesSpe.get(i)).intValue();
                        joueur.ajouterRegleSpeciale(numeroRegle);
                    }
                }

                if (parchemins != null) {
                    for (int i = 0; i < parchemins.length(); i++) {
                        int numeroParchemin = ((Number) parchemins.get(i)).intValue();
                        // A refused scroll marks the whole initialisation as failed, but this
                        // break only leaves the scroll loop: the player still gets its objects and
                        // is added to the game.
                        boolean resultatAjout = joueur.ajouterParchemin(numeroParchemin);

                        if (!resultatAjout) {
                            resultatInitialisation = false;
                            break;
                        }
                    }
                }

                //Objets
                if (!typesObjets.isEmpty()) {
                    for (Objet.TypeObjet typeObjet : typesObjets
                    ) {
                        joueur.ajouterObjet(new Objet(typeObjet, joueur));
                    }
                }

                // ajouterJoueur refuses players once turn 1 has started. A fresh game is normally
                // at turn 0, so the exception only appears if the game has already advanced.
                try {
                    //Ajout à la partie
                    ajouterJoueur(joueur);
                    // Board position is the JSON column on row 0. It is set after the player joins
                    // the game, and the player is then stored in its box.
                    joueur.setPositionSurPlateau(new SPoint(position, 0));
                    Joueur.getBox().put(joueur);
                    StickyApp.log(LOG_TAG, "MultiThread - ", "Joueur " + joueur.getNom() + " id " + joueur.getId(), false);
                } catch (PartieADemarreeException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    resultatInitialisation = false;
                    break;
                }
            } catch (JSONException e) {
                // Stops reading players at the first malformed entry; the method still goes on to
                // obstacles and saving.
                FirebaseCrashlytics.getInstance().recordException(e);
                resultatInitialisation = false;
                break;
            }

            //Pour écrire les positions de départ séquentiellement
            posDepart++;
        }

        if(partieEnEquipe) {
            stickyPartieCourante.setPartieEnEquipe(true);
        }

        stickyPartieCourante.setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.PasEnAttente);

        // Fresh sequencer starting from the first step, with no saved turn or player.
        sequencementSteps = new SequencementSteps(stickyPartieCourante.getNbToursDeJeu(), stickyPartieCourante.getNbJoueurs());

        // Must run before the obstacles are read, because it creates gestionnaireObstacles; the
        // null arguments mean no object use is in progress.
        reinitialiserPourNouvellePartie(false, null, null, null, -1);

        //Les obstacles en ligne
        String[] obstacles = descriptionObstacles.split("#");
        // Obstacles arrive as entries separated by '#', each written NAME-x,y, for example
        // "M-3,5#C2-1,4". Every entry needs a dash followed by two comma-separated integers,
        // otherwise indexing or parsing throws; an empty description gives one empty entry and
        // throws as well.
        for (String obstacle : obstacles) {
            String[] infos = obstacle.split("-");
            String nomObstacle = infos[0];
            String[] pos = infos[1].split(",");
            int posX = Integer.parseInt(pos[0]);
            int posY = Integer.parseInt(pos[1]);
            int idVerglas = 0;

            // From engine V4 on, the first digit found after the first character of the name gives
            // the ice id: "VB2" gives 2 and "C3" gives 3. A name without such a digit, and any
            // name before V4, keeps 0.
            if (numeroVersionMoteurParJoueur >= VersionsMoteurDeJeu.VersionsMoteur.V4.getId()) {
                //Valeur 0 par défaut : premier chiffre trouvé dans le nom de l'obstacle
                if (nomObstacle.length() > 1) {
                    String derniersCaracteres = nomObstacle.substring(1);
                    for (int i = 0; i < derniersCaracteres.length(); i++) {
                        char caractere = derniersCaracteres.charAt(i);
                        if (Character.isDigit(caractere)) {
                            idVerglas = Character.getNumericValue(caractere);
                            break;
                        }
                    }
                }
            }

            // Gift cells: the second character picks the kind. A digit means a chest, and B, P or
            // T pick the three other kinds; any other character gives a null kind. A name made of
            // "C" alone throws StringIndexOutOfBoundsException. Names that match none of the
            // prefixes below are skipped without any message.
            if (nomObstacle.startsWith("C")) {
                char idTypeCadeau = nomObstacle.charAt(1);
                //Cadeau : le type est déduit du second caractère
                CaseCadeau.TypeCadeau typeCadeau;

                //Coffre
                if (Character.isDigit(idTypeCadeau)) {
                    typeCadeau = CaseCadeau.TypeCadeau.Coffre;
                } else if (idTypeCadeau == 'B') {
                    typeCadeau = CaseCadeau.TypeCadeau.Bouclier;
                } else if (idTypeCadeau == 'P') {
                    typeCadeau = CaseCadeau.TypeCadeau.Piece;
                } else if (idTypeCadeau == 'T') {
                    typeCadeau = CaseCadeau.TypeCadeau.Trefle;
                } else {
                    typeCadeau = null;
                }

                CaseCadeau caseCadeau = new CaseCadeau(new SPoint(posX, posY), typeCadeau, idVerglas);
                stickyPartieCourante.ajouterCaseCadeau(caseCadeau);
            } else if (nomObstacle.startsWith("M")) {
                //Mur
                gestionnaireObstacles.ajouterObstacle(new SPoint(posX, posY), TypeObstacle.NomObstacle.Mur, idVerglas);
            } else if (nomObstacle.startsWith("T")) {
                //Trou
                gestionnaireObstacles.ajouterObstacle(new SPoint(posX, posY), TypeObstacle.NomObstacle.Trou, idVerglas);
            } else if (nomObstacle.startsWith("R")) {
                //Raccourci
                gestionnaireObstacles.ajouterObstacle(new SPoint(posX, posY), TypeObstacle.NomObstacle.Raccourci, idVerglas);
            } else if (nomObstacle.startsWith("O")) {
                //Rocher
                gestionnaireObstacles.ajouterObstacle(new SPoint(posX, posY), TypeObstacle.NomObstacle.Rocher, idVerglas);
            } else if (nomObstacle.startsWith("VB")) {
                //Verglas Bas
               gestionnaireObstacles.ajouterObstacle(new SPoint(posX, posY), TypeObstacle.NomObstacle.VerglasBas, idVerglas);
            } else if (nomObstacle.startsWith("VH")) {
                //Verglas Haut
                gestionnaireObstacles.ajouterObstacle(new SPoint(posX, posY), TypeObstacle.NomObstacle.VerglasHaut, idVerglas);
            } else if (nomObstacle.startsWith("VG")) {
                //Verglas Gauche
                gestionnaireObstacles.ajouterObstacle(new SPoint(posX, posY), TypeObstacle.NomObstacle.VerglasGauche, idVerglas);
            } else if (nomObstacle.startsWith("VD")) {
                //Verglas Droite
                gestionnaireObstacles.ajouterObstacle(new SPoint(posX, posY), TypeObstacle.NomObstacle.VerglasDroite, idVerglas);
            }
        }

        // Second put, storing what was added after the first one, such as the gift cells. The dice
        // settings can now reference the game's id.
        StickyPartie.getBox().put(stickyPartieCourante);
        parametrageDes.setStickyPartie(stickyPartieCourante.getId());
        ParametrageDes.getBox().put(parametrageDes);

        // The matching start key for online games is written by synchroniserDebutDePartie, not
        // here.
        FirebaseCrashlytics.getInstance().setCustomKey("stickyOnlinePartieId",  Calendar.getInstance().getTimeInMillis() + " - " + stickyPartieCourante.getId());
        FirebaseCrashlytics.getInstance().setCustomKey("debutDeOnlinePartie_End", Calendar.getInstance().getTimeInMillis() + " - " + firebaseEnd_DebutDePartieId++);

        return resultatInitialisation;
    }

    /**
     * Push publication is forced off during the synchronisation and forced on afterwards, whatever
     * its value was before.
     */
    @Override
    public ResultatsStepJeuSynchroPartie synchroniserDebutDePartie(boolean chargementEnBackground) {
        FirebaseCrashlytics.getInstance().setCustomKey("debutDeOnlinePartie_Start",  Calendar.getInstance().getTimeInMillis() + " - " + firebaseStart_DebutDePartieId++);
        FirebaseCrashlytics.getInstance().setCustomKey("chargerEnBackground",  Calendar.getInstance().getTimeInMillis() + " - " + chargementEnBackground);

        //Notifications push désactivées pendant la synchronisation du début de partie
        pushNotificationNouveauJoueurActifAutorisee = false;
        ResultatsStepJeuSynchroPartie resultatsStepJeuSynchroPartie = synchroniserPartieEnLigne(chargementEnBackground);
        pushNotificationNouveauJoueurActifAutorisee = true;

        return resultatsStepJeuSynchroPartie;
    }

    @Override
    public String getNomPartie() {
        return stickyPartieCourante.getNomPartie();
    }

    /**
     * Builds a fixed offline test game: the constructor receives 5 and 15 as turn and player
     * counts, and gifts reappear on turns 3 and 5. Six players, two rows of gifts and a regular
     * pattern of obstacles are added. Each player starts on row 0, in the column matching its
     * place in the order set by determinerOrdreJoueurs.
     */
    @Override
    public void debutDePartieLocale () {
       FirebaseCrashlytics.getInstance().setCustomKey("debutDePartie_Start",  Calendar.getInstance().getTimeInMillis() + " - " + firebaseStart_DebutDePartieId++);

        DonneesASauvegarder.getInstance().reset();

        new Random();

        String nomPartie = moteurGraphique.getResources().getString(R.string.partie_sans_nom);
        // The version is the latest engine version. The special mode is off, the one-against-one
        // number is 0, and no type or shield maps are given.
        stickyPartieCourante = new StickyPartie(nomPartie, 5, 15, VersionsMoteurDeJeu.getDerniereVersion().getId(), false, 0, null, null);
        stickyPartieCourante.ajouterTourRepopObjet(3L);
        stickyPartieCourante.ajouterTourRepopObjet(5L);
        ParametrageDes parametrageDes = new ParametrageDes();
        stickyPartieCourante.setParametrageDes(parametrageDes);
        // Put early so the game has an id for its players and gift cells.
        StickyPartie.getBox().put(stickyPartieCourante);

        stickyPartieCourante.setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.PasEnAttente);

        // Players must exist before the sequencer is built, since it takes the player count from
        // the game.
        ajouterLesJoueurs();

        sequencementSteps = new SequencementSteps(stickyPartieCourante.getNbToursDeJeu(), stickyPartieCourante.getNbJoueurs());

        // The order is fixed before positions are set. Start columns then follow getListeJoueurs
        // order: 0, 1, 2...
        determinerOrdreJoueurs();
        int i = 0;
        for (Joueur joueur : stickyPartieCourante.getListeJoueurs()) {
            joueur.setPositionSurPlateau(new SPoint(i, 0));

            //aDejaJoue passe à true
            joueur.setaDejaJoue();

            Joueur.getBox().put(joueur);
            i++;
        }

        for (int a = 0; a < stickyPartieCourante.getNbJoueurs(); a++) {
        }

        //Placer une ligne de cadeaux par joueur
        for (int a = 0; a < stickyPartieCourante.getNbJoueurs(); a++) {
            // One gift per column on row 6, and another row of gifts on row 13 below.
            stickyPartieCourante.ajouterCaseCadeau(new CaseCadeau(new SPoint(a, 6)));
        }
        for(int a = 0; a < stickyPartieCourante.getNbJoueurs(); a++) {
            stickyPartieCourante.ajouterCaseCadeau(new CaseCadeau(new SPoint(a, 13)));
        }

        // Rebuilds the managers before any obstacle is placed, since obstacles go through
        // gestionnaireObstacles.
        reinitialiserPourNouvellePartie(false, null, null, null, -1);

        //Placer des obstacles
        for (i = 0; i < stickyPartieCourante.getNbJoueurs(); i++) {
            //Un trou une case sur deux
            if(i % 2 == 0) {
                // Columns come from the player count. With six columns, holes fall on columns 0, 2
                // and 4 of row 7, walls fill row 12, and shortcuts go on columns 0 and 3 of row
                // 11.
                gestionnaireObstacles.ajouterObstacle(new SPoint(i, 7), TypeObstacle.NomObstacle.Trou);
            }

            gestionnaireObstacles.ajouterObstacle(new SPoint(i, 12), TypeObstacle.NomObstacle.Mur);

            if(i % 3 == 0) {
                gestionnaireObstacles.ajouterObstacle(new SPoint(i, 11), TypeObstacle.NomObstacle.Raccourci);

            }
        }

        // Final put, after obstacles and gifts, then the dice settings are linked to the game id.
        StickyPartie.getBox().put(stickyPartieCourante);
        parametrageDes.setStickyPartie(stickyPartieCourante.getId());
        ParametrageDes.getBox().put(parametrageDes);

        FirebaseCrashlytics.getInstance().setCustomKey("stickyPartieId",  Calendar.getInstance().getTimeInMillis() + " - " + stickyPartieCourante.getId());
        FirebaseCrashlytics.getInstance().setCustomKey("debutDePartie_End", Calendar.getInstance().getTimeInMillis() + " - " + firebaseEnd_DebutDePartieId++);
    }

    /**
     * A new synchroniser is created for every call and given this engine.
     */
    private ResultatsStepJeuSynchroPartie synchroniserPartieEnLigne(boolean enBackgroundThread) {
        SynchronisateurPartieEnLigne synchronisateurPartieEnLigne = new SynchronisateurPartieEnLigne(this);

        return synchronisateurPartieEnLigne.synchroniserPartieEnLigne(enBackgroundThread);
    }

    @Override
    public int nombreDeToursDeJeu() {
        return stickyPartieCourante.getNbToursDeJeu();
    }

    @Override
    public List<Long> recupererToursRepopObjets () {
        return stickyPartieCourante.recupererListeToursRepopObjets();
    }

    /**
     * Six test players join the game through ajouterJoueur, in the order listed at the bottom;
     * that is not the play order, which determinerOrdreJoueurs fixes afterwards. The other players
     * built here only receive the game id. One player starts with a CarapaceBleue object.
     */
    private void ajouterLesJoueurs() {
        new Joueur("Bastien", Joueur.Sexe.Masculin, PersonnageInformations.RacePersonnage.HommeBete, getVersionMoteur())
                .setStickyPartieId(stickyPartieCourante.getId());

        Joueur joueurElfe = new Joueur("Clara", Joueur.Sexe.Feminin, PersonnageInformations.RacePersonnage.Elfe, getVersionMoteur());
        joueurElfe.setStickyPartieId(stickyPartieCourante.getId());

        new Joueur("Dorian", Joueur.Sexe.Masculin, PersonnageInformations.RacePersonnage.ElfeNoir, getVersionMoteur())
                .setStickyPartieId(stickyPartieCourante.getId());

        //Un objet de départ pour ce joueur
        Joueur joueurGobelin = new Joueur("Enzo", Joueur.Sexe.Masculin, PersonnageInformations.RacePersonnage.Gobelin, getVersionMoteur());
        Objet carapaceBleue = new Objet(Objet.TypeObjet.CarapaceBleue, joueurGobelin);
        joueurGobelin.ajouterObjet(carapaceBleue);
        joueurGobelin.setStickyPartieId(stickyPartieCourante.getId());

        new Joueur("Fabien", Joueur.Sexe.Masculin, PersonnageInformations.RacePersonnage.BebeHybride, getVersionMoteur())
                .setStickyPartieId(stickyPartieCourante.getId());

        new Joueur("Gaston", Joueur.Sexe.Masculin, PersonnageInformations.RacePersonnage.HommeLezard, getVersionMoteur())
                .setStickyPartieId(stickyPartieCourante.getId());

        Joueur joueurHumain = new Joueur("Hector", Joueur.Sexe.Masculin, PersonnageInformations.RacePersonnage.Humain, getVersionMoteur());
        joueurHumain.setStickyPartieId(stickyPartieCourante.getId());

        Joueur joueurMagicien = new Joueur("Ivan", Joueur.Sexe.Masculin, PersonnageInformations.RacePersonnage.Magicien, getVersionMoteur());
        joueurMagicien.setStickyPartieId(stickyPartieCourante.getId());

        Joueur joueurNain = new Joueur("Jade", Joueur.Sexe.Masculin, PersonnageInformations.RacePersonnage.Nain, getVersionMoteur());
        joueurNain.setStickyPartieId(stickyPartieCourante.getId());

        Joueur joueurOrc = new Joueur("Lena", Joueur.Sexe.Masculin, PersonnageInformations.RacePersonnage.Orc, getVersionMoteur());
        joueurOrc.setStickyPartieId(stickyPartieCourante.getId());

        new Joueur("Lena", Joueur.Sexe.Masculin, PersonnageInformations.RacePersonnage.Voleur, getVersionMoteur())
                .setStickyPartieId(stickyPartieCourante.getId());

        // ajouterJoueur raises this only when the turn number is above 0. If it does, the stack
        // trace is printed and the remaining players are not added.
        try {
            ajouterJoueur(joueurHumain);
            ajouterJoueur(joueurElfe);
            ajouterJoueur(joueurNain);
            ajouterJoueur(joueurGobelin);
            ajouterJoueur(joueurOrc);
            ajouterJoueur(joueurMagicien);

            // Put again so the game stores its updated player list.
            StickyPartie.getBox().put(stickyPartieCourante);
        } catch (PartieADemarreeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the whole current game in the shared save skeleton.
     */
    public void ajouterPartieAuxDonneesASauvegarder() {
        donneesASauvegarder.setStickyPartie(stickyPartieCourante);
    }

    @Override
    public boolean partieEstEnLigne() {
        return stickyPartieCourante.partieEstEnLigne();
    }

    @Override
    public boolean partieEstEnEquipe() {
        return stickyPartieCourante.isPartieEnEquipe();
    }

    public void ajouterJoueurEnAttenteDeChoc(Joueur joueurAPousserLePlusLoin) {
        stickyPartieCourante.ajouterJoueurEnAttenteDeChoc(joueurAPousserLePlusLoin);
    }


    /**
     * Size of the largest team, teams being numbered from 1 to getNbEquipes. Teams of 2 and 3
     * players give 3; a game without teams gives 0.
     */
    @Override
    public int nbJoueursParEquipe() {
        if (partieEstEnEquipe()) {
            int max = 0;
            for (int i = 1 ; i <= stickyPartieCourante.getNbEquipes() ; ++i) {
                max = Math.max(max, stickyPartieCourante.getListeJoueursEquipe(i).size());
            }
            return max;
        } else {
            return 0;
        }
    }

    /**
     * Tells whether this device has announced more player changes than the server is known to have
     * seen. Offline games never wait. When the local counter is ahead, the remote counter stored
     * for this online id is read again and adopted if it is higher; only if the local counter is
     * still ahead is true returned. For example, local 5, known remote 4 and stored 5: the stored
     * 5 is adopted and the result is false.
     */
    boolean enAttenteMajDistanteCptJoueurEnInteraction() {
        StickyApp.log(LOG_TAG, "StickyMoteur - IndexJoueurActif - ", "enAttenteMajDistanteCptJoueurEnInteraction", false);
        boolean enAttente = false;
        if (stickyPartieCourante.partieEstEnLigne()) {
            int cptNvJoueurEnInteraction = stickyPartieCourante.getCptNvJoueurEnInteraction();
            int cptJoueurEnInteractionDistant = stickyPartieCourante.getCptJoueurEnInteractionDistant();
            if (cptNvJoueurEnInteraction > cptJoueurEnInteractionDistant) {
                // Le compteur distant a pu être mis à jour en base entre-temps
                QueryBuilder<CptNvJoueurEnInteractionDistant> builder = CptNvJoueurEnInteractionDistant.getBox().query();
                builder.equal(CptNvJoueurEnInteractionDistant_.stickyPartieObjectId, stickyPartieCourante.getOnlineId(), QueryBuilder.StringOrder.CASE_SENSITIVE);
                // findUnique expects at most one stored row for this game. With none it returns
                // null, and the comparison below then throws NullPointerException.
                CptNvJoueurEnInteractionDistant cptDistantEnBase = (CptNvJoueurEnInteractionDistant) builder.build().findUnique();
                if (cptJoueurEnInteractionDistant < cptDistantEnBase.getCptDistant()) {
                    StickyApp.log(LOG_TAG, "StickyMoteur - IndexJoueurActif - ", "    - valeur en BDD maj : putCptNvJoueurEnInteractionDistant ** ENTITY **", false);
                    cptJoueurEnInteractionDistant = cptDistantEnBase.getCptDistant();
                    stickyPartieCourante.setCptJoueurEnInteractionDistant(cptJoueurEnInteractionDistant);
                }
            }
            if (cptNvJoueurEnInteraction > cptJoueurEnInteractionDistant) {
                StickyApp.log(LOG_TAG, "StickyMoteur - IndexJoueurActif - ", "    - en attente indexJoueurActif ** ENTITY ** , " + cptNvJoueurEnInteraction + " VS " + cptJoueurEnInteractionDistant, true);
                enAttente = true;
            }
        }
        return enAttente;
    }

    /**
     * Each step is computed by CalculateurStepDeJeu, which calls back the phase methods of this
     * class.
     */
    @Override
    protected ResultatStepJeu jouerStep() {
        return calculateurStepDeJeu.jouerStep();
    }

    public void ajouterInfosContextuellesACaseSelectionnable(CaseSelectionnableInformations infosCase) {
        infosContextuellesUtils.ajouterInfosContextuellesACaseSelectionnable(infosCase);
    }

    public void ajouterInfosContextuellesCombatSiBouclier(ResultatStepJeu resultat, Joueur joueur) {
        infosContextuellesUtils.ajouterInfosContextuellesCombatSiBouclier(resultat, joueur);
    }

    public void ajouterInfosContextuellesDoubleDetenteSiBouclier(ResultatStepJeu resultat, Joueur joueur) {
        infosContextuellesUtils.ajouterInfosContextuellesDoubleDetenteSiBouclier(resultat, joueur);
    }

    public void setIdJoueurVictimeDUnVol(long idVictimeDUnVol) {
        // Si null, mettre -1 sera interprété comme null
        stickyPartieCourante.setIdJoueurVictimeDUnVol(idVictimeDUnVol);
    }

    /**
     * Only online games have an online id; asking for it on an offline game throws.
     */
    @Override
    public String getIdPartieEnLigne() {
        if (!stickyPartieCourante.partieEstEnLigne()) {
            throw new RuntimeException("Demande d'un id de partie en-ligne pour une partie locale");
        } else {
            return stickyPartieCourante.getOnlineId();
        }
    }

    public long getIdJoueurEnInteraction() {
        return stickyPartieCourante.getIdJoueurEnInteraction();
    }

    @Override
    public int getVersionMoteur() {
        return stickyPartieCourante.getMoteurVersion();
    }
    @Override
    public String getPartieIdUnique() {
        return stickyPartieCourante.getPartieIdUnique();
    }

    /**
     * Checks that no resolution, move or attack is left pending. The resolving and attacked
     * players are read through their get-and-reset accessors before any test, so both are cleared
     * even when an exception follows. The checks run in the order attacked, moving, resolving, and
     * the first non-null one throws.
     */
    void verifierJoueursNull() {
        Joueur joueurEnDeplacement =  getAndResetJoueurEnCoursDeResolutionDAction();
        Joueur joueurEnChargeDuDeplacement =  getJoueurEnDeplacement();
        Joueur joueurAttaque =  getAndResetJoueurAttaque();

        if (joueurAttaque != null) {
            throw new RuntimeException("StickyMoteur::checkAndLogJoueurs() - joueurAttaque non null : " + joueurAttaque.getNom());
        }

        if (joueurEnChargeDuDeplacement != null) {
            throw new RuntimeException("StickyMoteur::checkAndLogJoueurs() - joueurEnDeplacement non null : " + joueurEnChargeDuDeplacement.getNom());
        }

        if (joueurEnDeplacement != null) {
            throw new RuntimeException("StickyMoteur::checkAndLogJoueurs() - joueurEnCoursDeResolutionDAction non null : " + joueurEnDeplacement.getNom());
        }
    }



    /**
     * -1 stands for no victim. A stored victim is returned once and the field is reset to -1, so a
     * second call returns null.
     */
    public Joueur getAndResetJoueurVictimeDUnVol() {
        Joueur resultat = null;
        long idJoueurVictimeDUnVol = stickyPartieCourante.getIdJoueurVictimeDUnVol();
        if (idJoueurVictimeDUnVol != -1) {
            resultat = stickyPartieCourante.joueurDepuisId(idJoueurVictimeDUnVol);
            stickyPartieCourante.setIdJoueurVictimeDUnVol(-1);
        }
        return resultat;
    }


    /**
     * Cycles through 1 to 10: the first call returns 1, the tenth returns 10 and the eleventh
     * returns 1 again, so at most ten custom keys are reused. The counter is static and shared by
     * all engines.
     */
    static int getFirebase_resultatStepJeu_idkey() {

        ++firebase_resultatStepJeu_idkey;
        if (firebase_resultatStepJeu_idkey > 10) {
            // On se limite à 10 clés max pour les log sur Firebase
            firebase_resultatStepJeu_idkey = 1;
        }
        return firebase_resultatStepJeu_idkey;
    }

    /**
     * Overloads used during normal play: no loading flag, and the camera goes to the new player
     * unless another player is named.
     */
    public ResultatStepJeu setNouveauJoueurEnInteraction(ResultatStepJeu resultat, Joueur nouveauJoueurActif) {
        return setNouveauJoueurEnInteraction(resultat, nouveauJoueurActif, null, false);
    }
    public ResultatStepJeu setNouveauJoueurEnInteraction(ResultatStepJeu resultat, Joueur nouveauJoueurActif, Joueur centrerCameraSur) {
        return setNouveauJoueurEnInteraction(resultat, nouveauJoueurActif, centrerCameraSur, false);
    }
    // chgtPartie : chargement d'une partie en attente du retour PostNouveauJoueurActif
    public ResultatStepJeu setNouveauJoueurEnInteraction(ResultatStepJeu resultat, Joueur nouveauJoueurActif, Joueur centrerCameraSur, boolean chgtPartie) {

        // The loading flag is only accepted while a player-change publication is pending;
        // otherwise this throws.
        if (chgtPartie && stickyPartieCourante.getAttenteServeurCourante() != StickyMoteur.AttenteRetourServeur.PostNouveauJoueurActif) {
            throw new RuntimeException ("setNouveauJoueurEnInteraction : chgtPartie = true mais attenteServeurCourante ne vaut pas PostNouveauJoueurActif");
        }

        StickyApp.log(LOG_TAG, "StickyMoteur - ", "setNouveauJoueurEnInteraction : " + nouveauJoueurActif.getNom() + "(chgt ? " + chgtPartie +  ")", false);

        // Si chgtPartie, la validité a déjà été testée lors de l'appel initial
        if (!chgtPartie) {
            // Outside a reload, either the step passed in or the stored future step must request
            // an interaction, otherwise testValiditeNouveauJoueurEnInteraction throws. Callers
            // therefore store the future step before calling this, as the phase methods do.
            testValiditeNouveauJoueurEnInteraction(nouveauJoueurActif, resultat);
        }

        boolean demandeChangementAuServeur = false;
        boolean postSurServeurNecessaire = false;
        // A real change of interaction player increments the local change counter. If a previous
        // player was set, the server is asked to record the change only when that previous player
        // belongs to this device. If no player was set yet, an online game posts only when the
        // remote counter is still 0, that is, for the game's first interaction.
        if (stickyPartieCourante.getIdJoueurEnInteraction() != nouveauJoueurActif.getId()) {
            // Changement de joueur en interaction

            stickyPartieCourante.incrementerCptNvJoueurEnInteraction();

            if ((stickyPartieCourante.getIdJoueurEnInteraction() != -1)){
                // L'ancien joueur en interaction était-il local ?
                postSurServeurNecessaire = false;

                // joueurEstUnJoueurLocal reads the previous player from its box by id.
                demandeChangementAuServeur = joueurEstUnJoueurLocal(stickyPartieCourante.getIdJoueurEnInteraction());
            } else if (stickyPartieCourante.partieEstEnLigne()) {
                postSurServeurNecessaire = (stickyPartieCourante.getCptJoueurEnInteractionDistant() == 0);
            }

            stickyPartieCourante.setIdJoueurEnInteraction(nouveauJoueurActif.getId());
        }


        //////////////////////////////////////
        // PUBLICATION DE LA NOTIFICATION SUR LE SERVEUR SI NECESSAIRE
        //////////////////////////////////////
        boolean notificationPubliee = false;
        // && binds tighter than ||, so the test reads (server update or first post) and push
        // allowed and online and no unplayed remote interaction, or else chgtPartie. A reload with
        // chgtPartie therefore always publishes, even with push switched off. Example: an online
        // game whose previous player is local, with push allowed and nothing pending remotely,
        // queues a publication; the same change made during a reload before chargerPartieEnLigne
        // ends queues nothing, because push is off.
        if (
            (demandeChangementAuServeur // Ancien joueur local : enregistrer cette maj de la partie
            || postSurServeurNecessaire) // premier joueur en interaction de cette partie en-ligne : notifier le joueur distant
            &&
            pushNotificationNouveauJoueurActifAutorisee
            && stickyPartieCourante.partieEstEnLigne() && !CloudInteraction.interactionDistanteNonJoueeExiste(stickyPartieCourante.getOnlineId())
            || chgtPartie) {
            // The game now waits for the server; publicationNotifJoueurBroadcastReceiver clears
            // this on success.
            stickyPartieCourante.setAttenteServeurCourante(StickyMoteur.AttenteRetourServeur.PostNouveauJoueurActif);

            StickyApp.log(LOG_TAG, "StickyMoteur - ", "setNouveauJoueurEnInteraction postSurServeurNecessaire : true", false);

            // The service receives the new player's online id, both game ids, the update flag, the
            // change counter and the engine-origin flag, and answers through the local broadcast
            // handled above.
            Intent publierInfosNouveauJoueurActifServiceIntent = new Intent(moteurGraphique, ServicePublicationNotificationJoueur.class);
            publierInfosNouveauJoueurActifServiceIntent.putExtra(ServicePublicationNotificationJoueur.INTENT_SERV_PUBLI_NOTIF_JOUEUR_PARAM_ID_JOUEUR, nouveauJoueurActif.getOnlineId());
            publierInfosNouveauJoueurActifServiceIntent.putExtra(ServicePublicationNotificationJoueur.INTENT_SERV_PUBLI_NOTIF_JOUEUR_PARAM_ID_PARTIE, this.stickyPartieCourante.onlineId);
            publierInfosNouveauJoueurActifServiceIntent.putExtra(ServicePublicationNotificationJoueur.INTENT_SERV_PUBLI_NOTIF_JOUEUR_PARAM_ID_LOCAL_PARTIE, this.stickyPartieCourante.id);
            publierInfosNouveauJoueurActifServiceIntent.putExtra(ServicePublicationNotificationJoueur.INTENT_SERV_PUBLI_NOTIF_JOUEUR_PARAM_MAJ_PARTIE, true);
            // The counter sent is its value after the increment above, or unchanged when the
            // interaction player did not change.
            publierInfosNouveauJoueurActifServiceIntent.putExtra(ServicePublicationNotificationJoueur.INTENT_SERV_PUBLI_NOTIF_JOUEUR_PARAM_INDEX_JOUEUR_ACTIF, this.stickyPartieCourante.getCptNvJoueurEnInteraction());
            publierInfosNouveauJoueurActifServiceIntent.putExtra(ServicePublicationNotificationJoueur.INTENT_SERV_PUBLI_NOTIF_JOUEUR_PARAM_NOTIF_MOTEUR_DE_JEU, true);
            ServicePublicationNotificationJoueur.enqueueWork(moteurGraphique, publierInfosNouveauJoueurActifServiceIntent);
            notificationPubliee = true;
        }

        // resultatCourant is the caller's object, so the interaction target and the camera are
        // written into the caller's step even when a different object is returned.
        ResultatStepJeu resultatCourant = resultat;
        resultatCourant.nouveauJoueurEnInteraction.setTarget(nouveauJoueurActif);
        // The camera goes to the new player unless another player is named, as when the active
        // player acts for an opponent and the camera follows that opponent.
        if (centrerCameraSur == null) {
            resultatCourant.centrerCameraSurSticky = nouveauJoueurActif.getPositionSurPlateau();
        } else {
            resultatCourant.centrerCameraSurSticky = centrerCameraSur.getPositionSurPlateau();
        }
        if (chgtPartie) {
            StickyApp.log(LOG_TAG, "StickyMoteur - ", "cas de chargement d'une partie : true", false);
        }

        // After a publication the caller receives a new step that only says the game waits for the
        // server. The real step is saved on the game, to be played once the server has answered.
        // Callers must therefore always use the returned step.
        if (notificationPubliee) {
            resultat = new ResultatStepJeu();
            resultat.infosALogguer = new ArrayList<>();
            resultat.infosALogguer.add(moteurGraphique.getResources().getString(R.string.partie_en_cours_phase_post_nouveau_joueur_actif));

            // Sauvegarde du résultat courant
            stickyPartieCourante.setResultatStepJeuPostPubNvJoueurActif(resultatCourant);
        }
        return resultat;
    }



    /**
     * Both steps are logged locally and to crash reports before throwing, so the inconsistent call
     * can be traced.
     */
    private void testValiditeNouveauJoueurEnInteraction(Joueur nouveauJoueurActif, ResultatStepJeu resultatCourant) {
        if (!resultatCourant.demandeInteractionAuJoueur() && !(stickyPartieCourante.getFuturResultatStepJeu() != null && stickyPartieCourante.getFuturResultatStepJeu().demandeInteractionAuJoueur())) {
            StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "setNouveauJoueurEnInteraction() appelé pour joueur " + nouveauJoueurActif.getNom());
            StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "resultatStepJeu : " + resultatCourant.toString());
            StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "futurResultatStepJeu : " + (this.stickyPartieCourante.getFuturResultatStepJeu() == null ? "null" : "non null"));
            if (stickyPartieCourante.getFuturResultatStepJeu() != null) {
                StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "futurResultatStepJeu : " + this.stickyPartieCourante.getFuturResultatStepJeu().toString());
            }
            throw new RuntimeException("setNouveauJoueurEnInteraction appelé alors qu'aucune interaction n'est prévue");
        }
    }

    /**
     * The player is read from its box, so the id must exist, otherwise get returns null and this
     * throws. A player without an online id, as in offline games, counts as local. Otherwise the
     * player is local only when its online id equals the logged-in Parse user's object id, which
     * requires a current user.
     */
    @Override
    public boolean joueurEstUnJoueurLocal(final long idJoueur) {

        String onlineIdJoueurActif = Joueur.getBox().get(idJoueur).getOnlineId();
        final boolean joueurEstIndetermine = onlineIdJoueurActif == null;
        if (!joueurEstIndetermine) {
            String onlineId = ParseUser.getCurrentUser().getObjectId();
            if (onlineIdJoueurActif.equals(onlineId)) {
                return true;
            }
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * A player can be made plague-ridden only when it lacks the Pestifere rule itself and has
     * already played. On versions after V47, a non-beneficial provoked move also protects it. For
     * example, a player with such a move can be affected on V47 but not on later versions.
     */
    boolean joueurPeutEtrePestifere(Joueur joueur) {

        return !joueur.getPersonnage().getListeReglesSpeciales(getVersionMoteur()).contains(ReglesSpeciales.Pestifere)
                && joueur.isaDejaJoue()
                && // Après V47 : pas de pestifère si le joueur a subi un déplacement provoqué non bénéfique
                (getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V47.getId() || !stickyPartieCourante.joueurAUnDeplacementProvoqueNonBenefique(joueur));
    }

    /**
     * Up to V47 only the Infecte rule protects. Later versions add the same two conditions as
     * joueurPeutEtrePestifere: having played, and having no non-beneficial provoked move.
     */
    public boolean joueurPeutEtreInfecte(Joueur joueur) {
        if (getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V47.getId()) {
            return !joueur.getPersonnage().getListeReglesSpeciales(getVersionMoteur()).contains(ReglesSpeciales.Infecte);
        }
        return !joueur.getPersonnage().getListeReglesSpeciales(getVersionMoteur()).contains(ReglesSpeciales.Infecte)
                && joueur.isaDejaJoue()
                && // Après V47 : pas d'infection si le joueur a subi un déplacement provoqué non bénéfique
                    !stickyPartieCourante.joueurAUnDeplacementProvoqueNonBenefique(joueur);
    }


    /**
     * Ends the game. In team games the players returned as most advanced earn the end bonus when
     * the first of them has at least 2 laps; solo games never give it. The game is then marked
     * over. An offline game is also closed and gets its summary lines, while an online game
     * publishes its result if that has not been done yet.
     */
    ResultatStepJeu finDePartie() {

        // Log list created here so the bonus and summary lines can be appended.
        ResultatStepJeu resultat = new ResultatStepJeu();
        resultat.infosALogguer = new ArrayList<>();

        // En équipe, les joueurs les plus avancés (au moins 2 tours) reçoivent le bonus de fin de partie
        List<Joueur> listeJoueursBonusFinDePartie = new ArrayList<>();

        if (this.partieEstEnEquipe()) {
            List<Joueur> listeJoueursLesPlusAvances = stickyPartieCourante.getListeJoueursLesPlusAvances();
            // The most-advanced list must not be empty, as get(0) is read unconditionally.
            if (listeJoueursLesPlusAvances.get(0).getNombreTours() >= 2) {
                listeJoueursBonusFinDePartie = listeJoueursLesPlusAvances;
            }
        }

        // Both bonus messages show the value 2 and the version's coefficient for the end-bonus
        // sub-score.
        int nbTrainsBonus = 0;
        if (listeJoueursBonusFinDePartie.size() == 1) {
            nbTrainsBonus = 2;
            listeJoueursBonusFinDePartie.get(0).setBonusFinDePartie();
            DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(listeJoueursBonusFinDePartie.get(0));
            String msgBonus = String.format(getMoteurGraphique().getResources().getString(R.string.partie_terminee_bonus_1_joueur),
                    listeJoueursBonusFinDePartie.get(0).getNom(), nbTrainsBonus, SousScoreJoueur.getCoefSousScoreJoueur(SousScoreJoueur.BonusFinDePartie, getVersionMoteur()));
            resultat.infosALogguer.add(msgBonus);
        } else if (listeJoueursBonusFinDePartie.size() > 1) {
            nbTrainsBonus = 2;
            StringBuilder sb = new StringBuilder();
            for (Joueur joueurBonus : listeJoueursBonusFinDePartie) {
                joueurBonus.setBonusFinDePartie();
                DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurBonus);
                sb.append(joueurBonus.getNom()).append(", ");
            }
            // Drops the trailing ", ": "A, B, " becomes "A, B".
            sb.setLength(sb.length() - 2);
            String msgBonus = String.format(getMoteurGraphique().getResources().getString(R.string.partie_terminee_bonus_x_joueurs),
                    sb, nbTrainsBonus, SousScoreJoueur.getCoefSousScoreJoueur(SousScoreJoueur.BonusFinDePartie, getVersionMoteur()));
            resultat.infosALogguer.add(msgBonus);
        }

        // Marked over before branching, so the offline and online paths both see a finished game.
        stickyPartieCourante.setPartieEsTerminee();
        // Offline games close at once and show the final ranking; online games go through
        // publication, which fills in ranking points and POs.
        if (!stickyPartieCourante.partieEstEnLigne()) {
            stickyPartieCourante.setPartieEstClose();
            // Ajouter les commentaires à la fin de la partie
            List<String> commentairesUtilisables = new ArrayList<>();
            ajouterCommentairesFinDePartie(commentairesUtilisables);
            resultat.infosALogguer.addAll(commentairesUtilisables);
        } else {
            if (!stickyPartieCourante.isFinDePartiePubliee()) {
                // En ligne : publier la fin de partie si pas encore fait
                StickyApp.log(LOG_TAG, "StickyMoteur - ", "FinDePartie - DebutDuTour : fin de partie ! ", false);

                publierFinDePartieEtStatsSiJoueurLocal();
            }
        }

        return resultat;
    }

    /**
     * Gives characters their starting items before the first turn. Only the first matching rule
     * applies, because the tests are chained with else. Voleur gets 1 plus turns/3 rounded down,
     * capped at 5 throwing stars, so 5 turns give 2 and 15 give 5. BuveurDePotionMagique gets 1
     * plus turns/5, minus one when the turn count is a multiple of 5, so 7 turns give 2 and 10
     * give 2. VicieuxHommeBete gets one trap; VicieuxGobelin from V40 gets traps by the potion
     * formula without the minus one, capped at 5; PorteurDeCaliceDeSang from V55 gains one chalice
     * level. The result is always null.
     */
    ResultatStepJeu debutDuPremierTour() {
        long nbToursDeJeu = stickyPartieCourante.getNbToursDeJeu();
        long nbObjetsVoleur;
        for (Joueur joueurEnCoursDeTraitement : stickyPartieCourante.listeJoueurs) {
            if (joueurEnCoursDeTraitement.getPersonnage().getListeReglesSpeciales(getVersionMoteur()).contains(ReglesSpeciales.Voleur)) {
                nbObjetsVoleur = 1+ (long) Math.floor(((float) nbToursDeJeu)/3f);
                nbObjetsVoleur = Math.min(5, nbObjetsVoleur);
                for (int i = 0 ; i < nbObjetsVoleur ; ++i) {
                    joueurEnCoursDeTraitement.ajouterObjet(new Objet(Objet.TypeObjet.EtoileDeLancer, joueurEnCoursDeTraitement));
                }
                DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurEnCoursDeTraitement);
            } else if (joueurEnCoursDeTraitement.getPersonnage().getListeReglesSpeciales(getVersionMoteur()).contains(ReglesSpeciales.BuveurDePotionMagique)) {
                nbObjetsVoleur = 1+ (long) Math.floor(((float) nbToursDeJeu)/5f);

                // Une potion de moins quand le nombre de tours est un multiple de 5
                if (stickyPartieCourante.getNbToursDeJeu() % 5 == 0) {
                    nbObjetsVoleur--;
                }

                for (int i = 0 ; i < nbObjetsVoleur ; ++i) {
                    joueurEnCoursDeTraitement.ajouterObjet(new Objet(Objet.TypeObjet.PotionDeRechargeMagique, joueurEnCoursDeTraitement));
                }
                DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurEnCoursDeTraitement);
            } else if (joueurEnCoursDeTraitement.getPersonnage().getListeReglesSpeciales(getVersionMoteur()).contains(ReglesSpeciales.VicieuxHommeBete)) {
                joueurEnCoursDeTraitement.ajouterObjet(new Objet(Objet.TypeObjet.Piege, joueurEnCoursDeTraitement));
                DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurEnCoursDeTraitement);
            } else if (joueurEnCoursDeTraitement.getPersonnage().getListeReglesSpeciales(getVersionMoteur()).contains(ReglesSpeciales.VicieuxGobelin)) {
                // Pièges du vicieux gobelin à partir de la V40
                if (this.getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V40.getId()) {
                    nbObjetsVoleur = 1+ (long) Math.floor(((float) nbToursDeJeu)/5f);
                    nbObjetsVoleur = Math.min(5, nbObjetsVoleur);

                    for (int i = 0 ; i < nbObjetsVoleur ; ++i) {
                        joueurEnCoursDeTraitement.ajouterObjet(new Objet(Objet.TypeObjet.Piege, joueurEnCoursDeTraitement));
                    }
                    DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurEnCoursDeTraitement);
                }
            } else if (joueurEnCoursDeTraitement.getPersonnage().getListeReglesSpeciales(getVersionMoteur()).contains(ReglesSpeciales.PorteurDeCaliceDeSang)) {
                if (this.getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V55.getId()) {
                    joueurEnCoursDeTraitement.incrementerNiveauCaliceDeSang();
                    DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurEnCoursDeTraitement);
                }
            }
        }

        return null;
    }

    /**
     * Starts a turn. The order is fixed before the turn number is incremented, because
     * determinerOrdreJoueurs only shuffles while that number is below 1. The step's log ends up as
     * the intro lines, then the HTML list of players in playing order, then the gift and bonus
     * messages gathered during the method.
     */
    ResultatStepJeu debutDuTour() {
        ResultatStepJeu resultatStepJeu = new ResultatStepJeu();
        resultatStepJeu.infosALogguer = new ArrayList<>();

        determinerOrdreJoueurs(); // détermine l'ordre de jeu comme demandé

        // The active player index restarts at the first player of the new order.
        stickyPartieCourante.incrementerNumeroDuTour(); //incrémente la valeur du tour
        stickyPartieCourante.resetIndexJoueurActif();

        // Built as HTML, each name dark red and bold, with the names separated by " - ".
        StringBuilder resumeJoueursString = new StringBuilder();

        // on parcourt la liste des joueurs et on factorise les actions à effectuer par tous
        // ex. des objets, etc. pour chacun.
        for (Joueur joueur : stickyPartieCourante.getListeOrdonneeJoueurs()) {

            // on affiche la liste des joueurs dans cet ordre
            resumeJoueursString.append("<font color=\"#800000\"><b>").append(joueur.getNom()).append("</b>");

            // S'il s'agit d'une partie en 1c1, on affiche également le personnage joué par le joueur
            if (stickyPartieCourante.partieEnUnContreUn) {
                // In one-against-one games the character name is shown too, since one account
                // plays two characters.
                int idNomPerso = PersonnageInformations.RacePersonnage.getFromId(joueur.getPersonnage().getId()).getResIdNomPerso();
                resumeJoueursString.append("<i> (").append(moteurGraphique.getResources().getString(idNomPerso)).append(")</i>");
            }
            resumeJoueursString.append("</font> - ");

            // =============
            // Porteur baguette de feu
            // Ajout d'une baguette si le Porteur de Baguette n'a plus de baguette,
            // au premier tour ou une fois le temps de reprise écoulé.
            // =============
            if (joueur.getPersonnage().getListeReglesSpeciales(getVersionMoteur()).contains(ReglesSpeciales.PorteurDeBaguetteDeFeu)) {
                // A wand comes back only when the player holds none: on turn 1, or once more turns
                // than the reuse frequency have passed since its last use. If that frequency were
                // 2 and the wand was last used on turn 4, it would return on turn 7, since 7 - 4 =
                // 3 > 2, but not on turn 6.
                if (!joueur.possedeObjet(stickyPartieCourante, Objet.TypeObjet.BaguetteDeFeu, false)) {
                    //Ajouter une baguette de feu si le temps de reprise est écoulé
                    int tourDerniereUtilisationBaguette = joueur.tourDerniereUtilisationObjet(Objet.TypeObjet.BaguetteDeFeu);

                    //Le joueur a le temps de reprise
                    if (numeroDuTour() == 1 || numeroDuTour() - tourDerniereUtilisationBaguette > ReglesSpecialesUtils.frequenceReutilisationBaguettes(getVersionMoteur())) {
                        //Ajout d'une baguette de feu au sac du joueur
                        joueur.ajouterObjet(new Objet(Objet.TypeObjet.BaguetteDeFeu, joueur));
                    }
                }
            }

            // =============
            // Porteur baguette de téléportation
            // Ajout d'une baguette si le Porteur de Baguette n'a plus de baguette,
            // au premier tour ou une fois le temps de reprise écoulé.
            // =============
            if (joueur.getPersonnage().getListeReglesSpeciales(getVersionMoteur()).contains(ReglesSpeciales.PorteurDeBaguetteDeTp)) {
                // Same refill rule and same frequency as the fire wand.
                if (!joueur.possedeObjet(stickyPartieCourante, Objet.TypeObjet.BaguetteDeTeleportation, false)) {
                    //Ajouter une baguette de TP
                    int tourDerniereBaguetteTeleportation = joueur.tourDerniereUtilisationObjet(Objet.TypeObjet.BaguetteDeTeleportation);
                    if (numeroDuTour() == 1 || numeroDuTour() - tourDerniereBaguetteTeleportation > ReglesSpecialesUtils.frequenceReutilisationBaguettes(getVersionMoteur())) {
                        //Ajout au sac du joueur
                        joueur.ajouterObjet(new Objet(Objet.TypeObjet.BaguetteDeTeleportation, joueur));
                    }
                }
            }

            // =============
            // Les personnages qui aiment les cadeaux peuvent de nouveau utiliser cette règle à ce tour
            // =============
            if (joueur.getPersonnage().getListeReglesSpeciales(getVersionMoteur()).contains(ReglesSpeciales.AimeLesCadeaux)) {
                // Makes the once-per-turn AimeLesCadeaux rule available again.
                joueur.setaUtiliseAimeLesCadeaux(false);
            }
        }

        //l'affichage des joueurs du prochain tour
        resumeJoueursString = new StringBuilder(resumeJoueursString.substring(0, resumeJoueursString.length() - 3)); //on enlève le dernier " - "
        resumeJoueursString.append("<br/><br/>");

        // on vérifie s'il s'agit du tout premier tour de jeu
        ArrayList<String> intros = new ArrayList<>();

        // Both branches set the turn number and total. Only later turns can restore gifts and
        // switch on the object bonus and malus.
        if (numeroDuTour() == 1) { //si c'est le premier tour
            //on indique la liste des joueurs dans l'ordre de passage
            resultatStepJeu.setDebutNouveauTourDeJeu(numeroDuTour(), stickyPartieCourante.getNbToursDeJeu());
            intros.add(moteurGraphique.getResources().getString(R.string.debut_partie_ordre_de_jeu));
        }
        //pour les autres tours de jeu voici le début du tour
        else {

            resultatStepJeu.setDebutNouveauTourDeJeu(numeroDuTour(), stickyPartieCourante.getNbToursDeJeu());

            //on indique l'ordre de jeu pour ce tour
            intros.add(String.format(
                    moteurGraphique.getResources().getString(R.string.partie_en_cours_ordre_de_jeu),
                    String.valueOf(numeroDuTour())));

            //au tour x on replace les objets qu'il y avait au début
            if (stickyPartieCourante.objetsReapparaissentAuTour(numeroDuTour())) {
                //on recherche chaque case cadeau où le cadeau est absent et qu'il n'y a pas d'obstacle
                boolean cadeauxRedisposes = false;
                // Gifts return only on the turns listed when the game was created. A missing gift
                // is restored unless a non-destroyed obstacle sits on its cell, and one message
                // covers all restored gifts.
                for (CaseCadeau caseCadeau : stickyPartieCourante.getListeCasesCadeaux()) {
                    if (!caseCadeau.isCadeauEstPresent()) {
                        //il faut vérifier qu'il n'y a pas d'obstacle
                        boolean obstacle = false;
                        for (CaseObstacle caseObstacle : gestionnaireObstacles.getListeCasesAvecObstacleNonDetruit()) {
                            if (caseCadeau.getCoordonneesCase().equals(caseObstacle.getCoordonneesCase())) {
                                obstacle = true;
                                break;
                            }
                        }
                        if (!obstacle) { //il n'y a pas d'obstacle donc on remet un cadeau
                            // Restores the gift, stores the cell in its box, and lists it in the
                            // step so the graphical engine can show it again.
                            caseCadeau.setCadeauEstPresentEtPousserBox(true);
                            resultatStepJeu.ajouterCaseCadeauAuSol(caseCadeau);

                            //pour n'afficher un message qu'une seule fois s'il s'agit de plusieurs cadeaux
                            cadeauxRedisposes = true;
                        }
                    }
                }
                if (cadeauxRedisposes) {
                    resultatStepJeu.infosALogguer.add(moteurGraphique.getResources().getString(R.string.partie_en_cours_reapparition_cadeaux));
                }
            }

            // =============
            // Bonus Malus objets
            // =============
            if (!stickyPartieCourante.isBonusMalusObjetsActives() && gestionnaireObtentionObjets.bonusMalusActivables()) {
                // Si certaines conditions sont réunies pour activer les BM objets, on informe les joueurs,
                // on met en place quelques modifs, et on log le message d'information

                //on indique le début des bonus + malus objets
                stickyPartieCourante.setBonusMalusObjetsActives();
                // Object bonus and malus are switched on at most once per game, once the
                // acquisition manager allows it. The flag is saved with the game, and the message
                // names the players with the lowest score, singular for one player and plural
                // otherwise.
                donneesASauvegarder.setStickyPartie(stickyPartieCourante);

                // On affiche les noms des derniers joueurs séparés par une virgule
                List<Joueur> listeJoueursDerniersPlaces = getDerniersJoueurs();
                if (listeJoueursDerniersPlaces.size() == 1) {
                    Joueur dernierJoueur = listeJoueursDerniersPlaces.get(0);
                    int idResStringSelonSexe = dernierJoueur.ressourceSelonSexe(R.string.partie_en_cours_activation_bonus_malus_1j_m, R.string.partie_en_cours_activation_bonus_malus_1j_f);
                    resultatStepJeu.infosALogguer.add(String.format(
                            moteurGraphique.getResources().getString(idResStringSelonSexe),
                            dernierJoueur.getNom()));
                } else {
                    StringBuilder nomsderniersJ = new StringBuilder("");
                    boolean lesDerniersSontTousDesFilles = true;
                    for (Joueur dernierJoueur : listeJoueursDerniersPlaces) {
                        nomsderniersJ.append(dernierJoueur.getNom()).append(", ");
                        // The plural message takes the feminine form only when every named player
                        // is feminine.
                        if (!dernierJoueur.getSexe().equals(Joueur.Sexe.Feminin)) lesDerniersSontTousDesFilles = false;
                    }
                    // Drops the trailing ", " left by the loop.
                    nomsderniersJ = new StringBuilder(nomsderniersJ.substring(0, nomsderniersJ.length() - 2));

                    String messageBonusMalus = lesDerniersSontTousDesFilles ?
                            moteurGraphique.getResources().getString(R.string.partie_en_cours_activation_bonus_malus_xj_f) :
                            moteurGraphique.getResources().getString(R.string.partie_en_cours_activation_bonus_malus_xj_m);

                    resultatStepJeu.infosALogguer.add(String.format(messageBonusMalus, nomsderniersJ.toString()));
                }
            }
        }

        //affichage des messages d'intro, suivis des informations du tour
        List<String> infosDuTour = resultatStepJeu.infosALogguer;
        // The messages collected so far are moved behind the intros and the player list.
        resultatStepJeu.infosALogguer = new ArrayList<>();
        resultatStepJeu.infosALogguer.addAll(intros);

        //affichage des joueurs du prochain tour
        resultatStepJeu.infosALogguer.add(resumeJoueursString.toString()); //affiche les noms des joueurs du prochain tour.
        resultatStepJeu.infosALogguer.addAll(infosDuTour);

        // Every player starts the turn as not having played and is queued for saving.
        for (Joueur joueur : stickyPartieCourante.getListeJoueurs()) {
            //tous les joueurs n'ont pas encore joué
            joueur.setEtatDsLeTour(Joueur.EtatDsLeTour.NAPasJoue);
            //on enregistre le joueur
            donneesASauvegarder.ajouterJoueurASauvegarder(joueur);
        }

        return resultatStepJeu;
    }

    /**
     * Publie la fin de partie sur le serveur si le joueur en interaction est un joueur local de l'appareil
     */
    void publierFinDePartieEtStatsSiJoueurLocal(){

        // Publication depends on whether the interaction player, not the active player, belongs to
        // this device.
        boolean joueurActifDeCetAppareil = joueurEstUnJoueurLocal(stickyPartieCourante.getIdJoueurEnInteraction());

        // On ne publie le résultat que si le joueur en interaction est un joueur local de l'appareil
        if (joueurActifDeCetAppareil) {
            StickyApp.log(LOG_TAG, "StickyMoteur - ", "FinDePartie - Lancement publication fin de partie", false);
            // Set before the call and cleared in the callback whatever the outcome.
            stickyPartieCourante.setPublicationDesResultatsEnCours(true);

            // The broadcast manager is captured so the callback can send the closing broadcast.
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getMoteurGraphique());
            //on notifie que la liaison est en cours
            Intent intentOnOff = new Intent(BroadcastMsgInfos.INTENT_LIAISON_SERVEUR);
            // Broadcast on here and off in the callback, around the server exchange.
            intentOnOff.putExtra(BroadcastMsgInfos.INTENT_LIAISON_SERVEUR_EXTRA_ONOFF, true);
            localBroadcastManager.sendBroadcast(intentOnOff);

            // Préparer les données à envoyer
            stickyPartieCourante.trierListeJoueursPourClassementFinal();
            FinDePartie finDePartie;
            // Players are sorted first, so FinDePartie gets the final order; team games use the
            // order derived from team scores.
            if (!stickyPartieCourante.partieEnEquipe) {
                finDePartie = new FinDePartie(stickyPartieCourante.getListeOrdonneeJoueurs());
            } else {
                finDePartie = new FinDePartie(stickyPartieCourante.getListeJoueursOrdonneeSelonScoresEquipes());
            }

            // Classement final de la partie
            String classement = finDePartie.build(stickyPartieCourante);

            // On lance la publication de manière asynchrone via une Cloud Function
            HashMap<String, Object> params = new HashMap<>();
            // The active player's online id is sent, together with the game's unique id, the
            // ranking string and the app version code.
            params.put("idJoueurActif", stickyPartieCourante.getJoueurActif().getOnlineId());
            params.put("idPartie", stickyPartieCourante.getPartieIdUnique());
            params.put("classement", classement);
            params.put("versionCode", ((StickyApp) StickyMoteur.this.moteurGraphique.getApplication()).getVersionCode());
            // Asynchronous: this method returns before the server answers, with the in-progress
            // flag still true.
            ParseCloud.callFunctionInBackground("terminerPartie", params, new FunctionCallback<HashMap>() {
                @Override
                public void done(HashMap resultat, ParseException parseException) {
                    StickyApp.log(LOG_TAG, "StickyMoteur - ", "FinDePartie - Done publication fin de partie", false);

                    // The response must hold an Integer under "error"; if it is missing, unboxing
                    // it for the comparisons throws NullPointerException inside the callback.
                    if (parseException == null) {
                        // Switch sur code erreur qui est dans le résultat de type HashMap
                        Integer errorCodeEnum = (Integer) resultat.get("error");

                        // Pas d'erreur, la publication s'est correctement déroulée, on met à jour les POs de la partie
                        if (errorCodeEnum == ParseUtils.FantasyRacingErrorCode.NO_ERROR.getErrorCode()) {
                            StickyApp.log(LOG_TAG, "StickyMoteur - ", "FinDePartie - Publication a reussi", false);

                            // Ranking points are read by rank starting from "1" until a rank is
                            // missing, so {"1": 30, "2": 10} gives two entries. POs are looked up
                            // for every player by online id and stored as null when absent.
                            Map<String, Integer> detailsPointsClassementPublies = new HashMap<>();
                            Map<String, Integer> detailsPOsPublies = new HashMap<>();
                            int rang = 1;
                            // The result must be a map holding details_pc and details_po maps,
                            // otherwise the casts or lookups throw.
                            HashMap<String, Object> resultatMap = (HashMap<String, Object>) resultat.get("result");

                            // Détail des points de classement par rang
                            HashMap<String, Integer> detailsPointsClassementMap = (HashMap<String, Integer>) resultatMap.get("details_pc");
                            while (detailsPointsClassementMap.containsKey(String.valueOf(rang))) {
                                detailsPointsClassementPublies.put(String.valueOf(rang), detailsPointsClassementMap.get(String.valueOf(rang)));
                                rang++;
                            }

                            // Détail des POs gagnés par joueur
                            HashMap<String, Integer> detailsPOsGagnees = (HashMap<String, Integer>) resultatMap.get("details_po");
                            for (Joueur joueur : getListeJoueurs()) {
                                detailsPOsPublies.put(
                                        joueur.getOnlineId(),
                                        detailsPOsGagnees.get(joueur.getOnlineId()));
                            }

                            // On met à jour les détails des points de classement et des POs gagnées par joueur
                            stickyPartieCourante.setAndPutFinDePartiePubliee(detailsPointsClassementPublies, detailsPOsPublies);

                        }

                        // La partie n'existe pas sur le serveur
                        else if (errorCodeEnum == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_PARTIE_NEXISTE_PAS.getErrorCode()){

                            // Game unknown on the server: only a toast is shown, and the published
                            // flag stays unset.
                            StickyApp.log(LOG_TAG, "StickyMoteur - ", "FinDePartie - Publication a \u00e9chou\u00e9 #1", false);
                            String messageErreur = moteurGraphique.getResources().getString(R.string.parse_erreur_partie_inexistante);
                            StickyApp.afficherMessageParToastOnUIThread(moteurGraphique, messageErreur);
                        }

                        // La fin de partie a déjà été publiée
                        else if (errorCodeEnum == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_PARTIE_DEJA_SAUVEGARDEE.getErrorCode()){

                            // On remonte l'erreur à Crashlytics aussi
                            FirebaseCrashlytics.getInstance().recordException(new Exception("PublierFinDePartie : STICKY_PARTIE_ERREUR_PARTIE_DEJA_SAUVEGARDEE pour partie " +
                                    stickyPartieCourante.getOnlineId() +
                                    " par joueur " +
                                    stickyPartieCourante.getJoueurActif().getNom()));

                            // Already published: after the non-fatal record, the game is marked
                            // published with no details, so no POs or ranking points are shown for
                            // it.
                            StickyApp.log(LOG_TAG, "StickyMoteur - ", "FinDePartie - Publication a reussi avec erreur STICKY_PARTIE_ERREUR_PARTIE_DEJA_SAUVEGARDEE", false);

                            // On n'attribue pas de nouveaux POs. On positionne simplement
                            // le flag qui indique que la fin de partie est publiée
                            stickyPartieCourante.setAndPutFinDePartiePubliee(null, null);
                        }
                    }

                    // La publication n'a pas pu être effectuée, on affiche l'erreur
                    else {
                        // Network or server failure: an error toast is shown and nothing is marked
                        // published, so the game still counts as unpublished.
                        StickyApp.log(LOG_TAG, "StickyMoteur - ", "FinDePartie - Publication a \u00e9chou\u00e9 #2", false);
                        String messageErreurReseau = String.format(moteurGraphique.getResources().getString(R.string.erreur), parseException.getMessage());
                        StickyApp.afficherMessageParToastOnUIThread(moteurGraphique, messageErreurReseau, Toast.LENGTH_LONG);
                    }

                    stickyPartieCourante.setPublicationDesResultatsEnCours(false);

                    // On notifie que la liaison avec le serveur est terminée
                    Intent intentOnOff = new Intent(BroadcastMsgInfos.INTENT_LIAISON_SERVEUR);
                    intentOnOff.putExtra(BroadcastMsgInfos.INTENT_LIAISON_SERVEUR_EXTRA_ONOFF, false);
                    localBroadcastManager.sendBroadcast(intentOnOff);
                }
            });
        }
    }

    /**
     * Construit les commentaires à afficher en fin de partie : vainqueur, scores,
     * points de classement et POs gagnées s'ils sont connus
     */
    void ajouterCommentairesFinDePartie(List<String> intros) {

        // Sorting first makes the first player, or the team ranked first, the winner.
        stickyPartieCourante.trierListeJoueursPourClassementFinal();

        // Annonce du vainqueur
        intros.add(moteurGraphique.getResources().getString(R.string.partie_terminee_1));

        // dans une partie en équipe
        String nomVainqueur;
        if (!stickyPartieCourante.partieEnEquipe){
            nomVainqueur  = stickyPartieCourante.getPremierJoueur().getNom();
        } else {
            // Team winner: the first member of the team ranked 1.
            int idEquipe = stickyPartieCourante.getIdEquipeClassee(1);
            // on prend le premier joueur de l'équipe gagnante
            nomVainqueur = stickyPartieCourante.getListeJoueursEquipe(idEquipe).get(0).getNom();
        }

        intros.add(String.format(moteurGraphique.getResources().getString(R.string.partie_terminee_2), nomVainqueur));

        intros.add(moteurGraphique.getResources().getString(R.string.partie_terminee_3));

        // Détail des points de classement et des POs
        Map<String, Integer> detailsPointsClassement= stickyPartieCourante.getDetailsPointsClassement();
        // Either map may be null; every use below checks for that.
        Map<String, Integer> detailsPOsGagnees = stickyPartieCourante.getDetailsPOsGagnees();

        // Afficher la liste classée des joueurs + POs
        if (!stickyPartieCourante.isPartieEnEquipe()) {
            // Solo games: one line per player in ranking order. Ranking points are keyed by the
            // rank as a string, and a value of -1 or a missing value gives the plain score line.
            // POs are added only when known and not -1. With details {"1": 30} and POs known for
            // the winner, the winner gets the full line and the second player gets the plain one.
            int rang = 1;
            for (Joueur joueur : stickyPartieCourante.getListeOrdonneeJoueurs()) {

                // S'il y a un détail des points de classement/POs, on les affiche tous deux si possible
                if (detailsPointsClassement != null){
                    Integer pointsClassement = detailsPointsClassement.get(String.valueOf(rang));
                    if  (pointsClassement != null && pointsClassement != -1){
                        boolean detailsPO_affiches = false;
                        Integer pos;
                        if (detailsPOsGagnees != null && (pos = detailsPOsGagnees.get(joueur.getOnlineId())) != null && pos != -1) {
                            intros.add(String.format(
                                    moteurGraphique.getResources().getString(R.string.partie_terminee_score_joueur_avec_pts_classement_et_POs),
                                    joueur.getNom(),
                                    joueur.getScore(),
                                    pointsClassement, pos));
                            detailsPO_affiches = true;
                        }

                        // Si on a pas a afficher les POs en + du score, on affiche simplement le score et pts classement
                        if (!detailsPO_affiches) {
                            intros.add(String.format(
                                    moteurGraphique.getResources().getString(R.string.partie_terminee_score_joueur_avec_pts_classement),
                                    joueur.getNom(),
                                    joueur.getScore(),
                                    pointsClassement));
                        }
                    }

                    // S'il n'y a pas de détail à afficher, on loggue simplement les joueurs et leurs scores
                    else {
                        intros.add(String.format(
                                moteurGraphique.getResources().getString(R.string.partie_terminee_score_joueur),
                                joueur.getNom(),
                                joueur.getScore()));
                    }

                    // The rank only advances when details exist; without them it is not read.
                    rang++;
                }

                // Pas de détail à afficher, on loggue simplement les joueurs et leurs scores > mode classique
                else {
                    intros.add(String.format(
                            moteurGraphique.getResources().getString(R.string.partie_terminee_score_joueur),
                            joueur.getNom(),
                            joueur.getScore()));
                }
            }
        }

        // cas d'une partie en équipe
        // afficher le score d'équipe et les joueurs de chaque équipe
        else {

            // Team games: one score line per team in ranking order, followed by its members.
            // Members are deduplicated by online id, because in one-against-one games a single
            // account appears twice, and a <br/> separates the teams.
            int rang = 1;

            // On affiche les équipes dans l'ordre du classement
            for (AbstractScoreEquipe scoreEquipe : stickyPartieCourante.getListeScoresEquipesOrdonnee()) {

                // Team ranks use the same string keys as player ranks.
                Integer pointsClassement = detailsPointsClassement != null ? detailsPointsClassement.get(String.valueOf(rang)) : null;
                if (pointsClassement != null && pointsClassement != -1){
                    intros.add(String.format(moteurGraphique.getResources().getString(R.string.partie_terminee_score_equipe_avec_pts_classement), scoreEquipe.getIdEquipe(), scoreEquipe.getScore(), pointsClassement));
                } else {
                    intros.add(String.format(moteurGraphique.getResources().getString(R.string.partie_terminee_score_equipe), scoreEquipe.getIdEquipe(), scoreEquipe.getScore()));
                }

                // On affiche le nom des joueurs de cette équipe, et les POs s'il y a lieu
                // (chaque joueur n'est affiché qu'une seule fois)
                List<String> idJoueurListeDejaTraite = new ArrayList<>();
                for (Joueur joueur : stickyPartieCourante.getListeJoueursEquipe(scoreEquipe.getIdEquipe())) {
                    if (!idJoueurListeDejaTraite.contains(joueur.getOnlineId())) {
                        idJoueurListeDejaTraite.add(joueur.getOnlineId());

                        // On affiche également le détail des POs gagnées par chaque joueur s'il y a lieu
                        boolean detailsPO_affiches = false;
                        Integer pos;
                        if (detailsPOsGagnees != null && (pos = detailsPOsGagnees.get(joueur.getOnlineId())) != null && pos != -1) {
                            intros.add(String.format(
                                    moteurGraphique.getResources().getString(R.string.partie_terminee_score_equipe_details_joueur_POs),
                                    joueur.getNom(), pos));
                            detailsPO_affiches = true;
                        }

                        if (!detailsPO_affiches) {
                            intros.add(String.format(
                                    moteurGraphique.getResources().getString(R.string.partie_terminee_score_equipe_details_joueur),
                                    joueur.getNom()));
                        }
                    }
                }
                // Blank line between two teams' blocks.
                intros.add("<br/>");

                rang++;
            }
        }
    }

    /**
     * Marks the active player as having played, queues it for saving and announces it with the
     * masculine or feminine message.
     */
    ResultatStepJeu determinerJoueurActif(){
        //le joueur actif est marqué comme ayant joué, et on annonce son tour
        ResultatStepJeu resultatStepJeu = new ResultatStepJeu();

        Joueur joueurActif = stickyPartieCourante.getJoueurActif();
        joueurActif.setaDejaJoue();
        donneesASauvegarder.ajouterJoueurASauvegarder(joueurActif);

        resultatStepJeu.infosALogguer = new ArrayList<>();
        int idResStringSelonSexe = joueurActif.ressourceSelonSexe(R.string.partie_en_cours_joueur_actif_m, R.string.partie_en_cours_joueur_actif_f);
        resultatStepJeu.infosALogguer.add(String.format(moteurGraphique.getResources().getString(idResStringSelonSexe), joueurActif.getNom()));
        return resultatStepJeu;
    }

    /**
     * Retourner le nombre et le type de D à lancer en début de phase de déplacement.
     */
    public List<Pair<TypeDes, Integer>> desALancerPourDeplacement(ResultatStepJeu resultatStepJeuAAlimenter) {
        // The integer paired with the die type, which the dice maps elsewhere in this class use as
        // a number of dice, starts at 2, or 3 for Rapide up to V39. Poison lowers it by 1, with a
        // floor of 1, and reduces the poison. So a poisoned Rapide on V39 gets 2, and any poisoned
        // player from V40 gets 1. The baby's beer turn up to V40 swaps D6 for D6BIERE, and from
        // V40 Rapide gets one DRAPIDE die instead of the higher number.
        List<Pair<TypeDes, Integer>> listeDes = new ArrayList<>();

        //valeur pour le D
        int valeurDe = 2;
        if (getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V39.getId()) {
            //jusqu'à la V39, un sticky rapide a une valeur de 3
            if (stickyPartieCourante.getJoueurActif().getPersonnage().getListeReglesSpeciales(getVersionMoteur()).contains(ReglesSpeciales.Rapide)) {
                valeurDe = 3;
            }
        }

        String messageJoueurEmpoisonne = null;
        //si le joueur est empoisonné : valeur diminuée de 1, avec un minimum de 1
        if (stickyPartieCourante.getJoueurActif().estEmpoisonne()) {
            valeurDe--;
            valeurDe = Math.max(1, valeurDe);

            int idRessourcePourLog = stickyPartieCourante.getJoueurActif().ressourceSelonSexe(
                    R.string.partie_en_cours_deplacement_joueur_empoisonne_m,
                    R.string.partie_en_cours_deplacement_joueur_empoisonne_f
            );

            messageJoueurEmpoisonne = String.format(
                    moteurGraphique.getResources().getString(idRessourcePourLog),
                    stickyPartieCourante.getJoueurActif().getNom()
            );

            //réduire l'empoisonnement du joueur
            stickyPartieCourante.getJoueurActif().reduireEmpoisonnement();
        }

        //sticky bébé selon le tour :
        //total % 4 = 1 boit
        //total % 4 = 2 gaspillage crottes
        //total % 4 = 3 dort
        //total % 4 = 0 pleure
        //jusqu'à la V40, le biberon de bière du bébé est traité ici (ensuite en phase de pré-déplacement)
        if (getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V40.getId()
                && stickyPartieCourante.getJoueurActif().getPersonnage().getListeReglesSpeciales(getVersionMoteur()).contains(ReglesSpeciales.Bebe)
                && stickyPartieCourante.getNumeroTourCourant() % 4 == 1) {
            // Beer lines are written only when a step to fill was given; the die type is swapped
            // either way.
            if (resultatStepJeuAAlimenter != null) {
                if (resultatStepJeuAAlimenter.infosALogguer == null) {
                    resultatStepJeuAAlimenter.infosALogguer = new ArrayList<>();
                }
                resultatStepJeuAAlimenter.infosALogguer.add(
                        moteurGraphique.getResources().getString(
                                R.string.partie_en_cours_deplacement_bebe_boit_biere
                        )
                );
                resultatStepJeuAAlimenter.infosALogguer.add(
                        moteurGraphique.getResources().getString(
                                R.string.partie_en_cours_deplacement_bebe_boit_biere_2
                        )
                );

                //si joueur également empoisonné, écrire à la suite de ca
                if (messageJoueurEmpoisonne != null) {
                    resultatStepJeuAAlimenter.infosALogguer.add(messageJoueurEmpoisonne);
                }

            }
            listeDes.add(new Pair<TypeDes, Integer>(TypeDes.D6BIERE, valeurDe));
        } else {
            listeDes.add(new Pair<TypeDes, Integer>(TypeDes.D6, valeurDe));
        }

        //à partir de la V40, un sticky rapide lance en plus le D rapide
        if (getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V40.getId()
                && stickyPartieCourante.getJoueurActif().getPersonnage().getListeReglesSpeciales(getVersionMoteur()).contains(ReglesSpeciales.Rapide)) {
            // The V39 and V40 thresholds do not overlap: a Rapide gets either the higher number or
            // the extra die, never both.
            listeDes.add(new Pair<TypeDes, Integer>(TypeDes.DRAPIDE, 1));
        }

        //on enregistre le message qui va informer du déplacement du joueur empoisonné
        if (resultatStepJeuAAlimenter != null && messageJoueurEmpoisonne != null) {
            // The poison message, if any, is appended to the given step.
            if (resultatStepJeuAAlimenter.infosALogguer == null) {
                resultatStepJeuAAlimenter.infosALogguer = new ArrayList<>();
            }
            resultatStepJeuAAlimenter.infosALogguer.add(messageJoueurEmpoisonne);
        }

        return listeDes;
    }


    /**
     * Movement pre-phase. From V41, on a baby's beer turn, the baby picks where to move among
     * staying put, one or two cells straight down, or one cell left or right; duplicate candidates
     * from the movement helpers are skipped through contains. The choice step is stored as the
     * future step before setNouveauJoueurEnInteraction runs, because its validity check needs it.
     * The waiting reason and the moving player are recorded too, so the selection callback and a
     * reload know what is under way. In every other case the result is null.
     */
    ResultatStepJeu jouerPrePhaseDeDeplacement() {
        resetCasesObstaclesSubiesParJoueurs();

        ResultatStepJeu resultatStepJeuPrePhaseDemarragePourCameraBebe = new ResultatStepJeu();
        //à partir de la V41, si le joueur actif est bébé et que c'est son tour de boire, il boit sa bière
        Joueur joueurActif = stickyPartieCourante.getJoueurActif();
        if (getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V41.getId()
                && joueurActif.getPersonnage().getListeReglesSpeciales(getVersionMoteur()).contains(ReglesSpeciales.Bebe)
                && stickyPartieCourante.getNumeroTourCourant() % 4 == 1) {

            //déclenche une demande de sélection de case pour le déplacement
            List<CaseSelectionnableInformations> casesPourBiberonBiere = new ArrayList<>();

            // Zero advance: the current cell is both origin and destination, with no movement
            // direction.
            CaseSelectionnableInformations informationsCaseSelectionnableAvecAvanceeNulle = new CaseSelectionnableInformations(
                    getStickyPartieId(),
                    joueurActif.getPositionSurPlateau(),
                    joueurActif.getPositionSurPlateau(),
                    new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, DirectionMouvementVertical.PasDeMouvement),
                    TypeMouvement.DeplacementsSimultanes
            );
            casesPourBiberonBiere.add(informationsCaseSelectionnableAvecAvanceeNulle);

            //cases possibles en avancée de 1 et de 2 en ligne droite vers le bas
            for (int avancee = 1; avancee < 3; avancee++) {
                CaseSelectionnableInformations informationsAvancee = UtilitaireMouvements.casesAtteignalesEnLigneDroiteVerticaleBas(
                        getStickyPartieId(),
                        joueurActif,
                        avancee,
                        getNbLignes(),
                        getNbColonnes(),
                        gestionnaireObstacles
                );
                if (! casesPourBiberonBiere.contains(informationsAvancee)) {
                    casesPourBiberonBiere.add(informationsAvancee);
                }
            }

            //case possible en avancée de 1 vers la gauche
            CaseSelectionnableInformations informationsAvanceeDiagonaleGauche = UtilitaireMouvements.casesAtteignalesEnLigneDroiteHorizontale(
                    getStickyPartieId(),
                    joueurActif,
                    1,
                    DirectionMouvementHorizontal.VersLaGauche,
                    getNbLignes(),
                    getNbColonnes(),
                    gestionnaireObstacles
            );
            if (! casesPourBiberonBiere.contains(informationsAvanceeDiagonaleGauche)) {
                casesPourBiberonBiere.add(informationsAvanceeDiagonaleGauche);
            }

            //case possible en avancée de 1 vers la droite
            CaseSelectionnableInformations caseAvanceeDiagonaleDroite = UtilitaireMouvements.casesAtteignalesEnLigneDroiteHorizontale(
                    getStickyPartieId(),
                    joueurActif,
                    1,
                    DirectionMouvementHorizontal.VersLaDroite,
                    getNbLignes(),
                    getNbColonnes(),
                    gestionnaireObstacles
            );
            if (! casesPourBiberonBiere.contains(caseAvanceeDiagonaleDroite)) {
                casesPourBiberonBiere.add(caseAvanceeDiagonaleDroite);
            }

            // The baby itself selects the cell.
            resultatStepJeuPrePhaseDemarragePourCameraBebe.demanderSelectionCases(casesPourBiberonBiere, joueurActif.getId());
            //hack pour positionner la caméra au moment de demander la sélection de case
            resultatStepJeuPrePhaseDemarragePourCameraBebe.nouveauJoueurEnInteraction.setTarget(joueurActif);

            resultatStepJeuPrePhaseDemarragePourCameraBebe.infosALogguer = new ArrayList<>();
            resultatStepJeuPrePhaseDemarragePourCameraBebe.infosALogguer.add(
                    moteurGraphique.getResources().getString(
                            R.string.partie_en_cours_deplacement_bebe_boit_biere_v41plus
                    )
            );

            resultatStepJeuPrePhaseDemarragePourCameraBebe.infosALogguer.add(
                    moteurGraphique.getResources().getString(
                            R.string.partie_en_cours_deplacement_bebe_boit_biere_2
                    )
            );

            setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_BiberonBiere);
            setJoueurEnDeplacement(joueurActif, TypesDeplacement.BiberonDeBiere);
            //on enregistre l'information afin de la fournir à notre callback de sélection de case
            this.setFuturResultatStepJeu(resultatStepJeuPrePhaseDemarragePourCameraBebe);
            // The step returned by setNouveauJoueurEnInteraction, not the stored future step, goes
            // back to the caller.
            resultatStepJeuPrePhaseDemarragePourCameraBebe = this.setNouveauJoueurEnInteraction(new ResultatStepJeu(), stickyPartieCourante.getJoueurActif());
        } else {
            resultatStepJeuPrePhaseDemarragePourCameraBebe = null;
        }

        return resultatStepJeuPrePhaseDemarragePourCameraBebe;
    }


    /**
     * Phase de déplacement : demande le lancer des D de déplacement du joueur actif.
     */
    ResultatStepJeu jouerPhaseDeDeplacement() {
        // The moving player is recorded before anything is asked, so a reload during the throw
        // knows who is moving.
        StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "synchroPEL - setJoueurEnDeplacement : jouerPhaseDeDeplacement");
        setJoueurEnDeplacement(stickyPartieCourante.getJoueurActif(), TypesDeplacement.PhaseDeplacement);

        //préserver une place pour le Résultat de step de jeu correspondant aux D à lancer
        ResultatStepJeu stepJeuLancerDes = new ResultatStepJeu();
        //préserver une place pour le Résultat de step de jeu qui sera appelé après avoir terminé le lancer des D
        ResultatStepJeu resultatStepAFaire = new ResultatStepJeu();

        // Two steps are used: the returned one carries messages such as poison and receives the
        // interaction, while the future one carries the dice request. The die list is turned into
        // a map by die type.
        HashMap<TypeDes, Integer> desALancer = new HashMap<>();
        for (Pair<TypeDes, Integer> listeDe: desALancerPourDeplacement(stepJeuLancerDes)) {
            desALancer.put(listeDe.first, listeDe.second);
        }

        ajouterLancerDeDesAResultatStepJeu(
                desALancer,
                stickyPartieCourante.getJoueurActif(),
                resultatStepAFaire
        );

        //on enregistre l'information afin de la fournir à notre callback qui lancera les D
        this.setFuturResultatStepJeu(resultatStepAFaire);
        stepJeuLancerDes = this.setNouveauJoueurEnInteraction(stepJeuLancerDes, stickyPartieCourante.getJoueurActif());
        // Set after the interaction is assigned, so the dice callback treats the result as a
        // movement throw.
        stickyPartieCourante.setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_deplacement);


        return stepJeuLancerDes;
    }


    /**
     * Only clears each player's record of obstacles suffered. The skid has no pre-phase step, so
     * null is returned.
     */
    ResultatStepJeu jouerPrePhaseDeDerapage() {
        resetCasesObstaclesSubiesParJoueurs();

        ResultatStepJeu stepJeuPreDerapage = null;
        return stepJeuPreDerapage;
    }


    /**
     * Phase de dérapage : demande la sélection d'une case de dérapage, sauf si le bébé dort.
     */
    ResultatStepJeu jouerPhaseDeDerapage() {
        //préserver une place pour le Résultat de step de jeu retourné
        ResultatStepJeu stepJeuDemanderSelectionCases = new ResultatStepJeu();
        //préserver une place pour le Résultat de step de jeu portant la demande de sélection des cases
        ResultatStepJeu resultatStepAFaire = new ResultatStepJeu();
        // The log list is created up front because both branches add to it.
        resultatStepAFaire.infosALogguer = new ArrayList<>();

        boolean estBebe = stickyPartieCourante.getJoueurActif().getPersonnage().getListeReglesSpeciales(getVersionMoteur()).contains(ReglesSpeciales.Bebe);

        //pas de dérapage pour le bébé quand il dort
        boolean bebeDort = estBebe && stickyPartieCourante.getNumeroTourCourant() % 4 == 3;

        // Turn remainder 3 for the baby means no skid: only the two messages and a camera move,
        // with no selection requested and no change of interaction.
        if (bebeDort) {
            resultatStepAFaire.infosALogguer.add(
                    moteurGraphique.getResources().getString(
                            R.string.partie_en_cours_phase_derapage_bebe_dort
                    )
            );

            resultatStepAFaire.infosALogguer.add(
                    moteurGraphique.getResources().getString(
                            R.string.partie_en_cours_phase_derapage_bebe_dort_2
                    )
            );

            this.setFuturResultatStepJeu(resultatStepAFaire);
            //centrer la caméra sur le joueur actif
            stepJeuDemanderSelectionCases.centrerCameraSurSticky = stickyPartieCourante.getJoueurActif().getPositionSurPlateau();
        } else {
            // Otherwise the player picks a skid cell among those computed from its position, the
            // engine version, the board size and the obstacles.
            setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_derapage);

            StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "synchroPEL - setJoueurEnDeplacement : jouerPhaseDeDerapage");
            setJoueurEnDeplacement(stickyPartieCourante.getJoueurActif(), TypesDeplacement.Derapage);
            //on regarde quelles cases sont actuellement disponibles
            ArrayList<CaseSelectionnableInformations> casesPourDerapage =
                    UtilitaireMouvements.caseAtteignaleSuiteADerapage(
                            stickyPartieCourante.getId(),
                            stickyPartieCourante.getMoteurVersion(),
                            stickyPartieCourante.getJoueurActif(),
                            getNbLignes(),
                            getNbColonnes(),
                            gestionnaireObstacles
                    );

            int idRessourcePourLog = stickyPartieCourante.getJoueurActif().ressourceSelonSexe(
                    R.string.partie_en_cours_phase_derapage_m,
                    R.string.partie_en_cours_phase_derapage_f
            );

            //définir un message à afficher
            String message = moteurGraphique.getResources().getString(
                    idRessourcePourLog
            );
            resultatStepAFaire.infosALogguer.add(message);

            //alimenter le résultat à faire avec ces cases de manière à former une demande de sélection de cases
            resultatStepAFaire.demanderSelectionCases(casesPourDerapage, this.getJoueurActif().getId());
            //on enregistre l'information afin de la fournir à notre callback qui demandera de sélectionner les cases lors de la phase de dérapage
            this.setFuturResultatStepJeu(resultatStepAFaire);
            stepJeuDemanderSelectionCases = this.setNouveauJoueurEnInteraction(stepJeuDemanderSelectionCases, stickyPartieCourante.getJoueurActif());

        }

        return stepJeuDemanderSelectionCases;
    }


    /**
     * Runs at the start of each pre-phase, so the obstacles recorded as suffered only cover the
     * current phase. Every player is queued for saving.
     */
    private void resetCasesObstaclesSubiesParJoueurs() {
        for (Joueur joueur: getListeJoueurs()) {
            joueur.resetCasesObstaclesSubies();
            DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueur);
        }
    }

    /**
     * Pré-phase d'action : effets du bébé (gaspillage de crotte ou pleurs) selon le tour.
     */
    ResultatStepJeu jouerPrePhaseAction() {
        ResultatStepJeu stepJeuJouerPrePhase = null;

        resetCasesObstaclesSubiesParJoueurs();

        // Only the baby has an action pre-phase: remainder 2 drops a dropping and remainder 0
        // cries. Other players and other turns give null.
        boolean estBebe = stickyPartieCourante.getJoueurActif().getPersonnage().getListeReglesSpeciales(getVersionMoteur()).contains(ReglesSpeciales.Bebe);

        //si joueur actif = sticky bébé
        if (estBebe) {
            Joueur joueurActif = stickyPartieCourante.getJoueurActif();
            //tour où le bébé dépose une crotte
            if (stickyPartieCourante.getNumeroTourCourant() % 4 == 2) {
                stepJeuJouerPrePhase = new ResultatStepJeu();

                // Up to V39 the dropping goes straight onto the cell one row up when the pose test
                // accepts it; otherwise it is wasted with a message. No interaction is asked
                // either way.
                if (getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V39.getId()) {
                    ResultatStepJeu stepJeuDepotCrotteVersionsPrecedentes = new ResultatStepJeu();

                    //case derrière le joueur (bornée au plateau), testée via les infos de case sélectionnable
                    SPoint positionDepotBombeCrotte = new SPoint(stickyPartieCourante.getJoueurActif().getPositionSurPlateau());
                    positionDepotBombeCrotte.addY(-1, 0, getNbLignes() - 1);

                    ArrayList<CaseSelectionnableInformations> caseSelectionnablePourCrotte = new ArrayList<>();
                    // A list holding exactly one candidate after the test means the cell can take
                    // the dropping.
                    gestionnaireUtilisationObjet.testerCasePourPosePiegeOuCrotte(positionDepotBombeCrotte, caseSelectionnablePourCrotte);

                    //si il y avait effectivement une case selectionnable fournie pour le dépôt, on ajoutera l'obstacle crotte au niveau de cette zone
                    if (caseSelectionnablePourCrotte.size() == 1) {
                        stepJeuDepotCrotteVersionsPrecedentes.infosALogguer = new ArrayList<>();
                        gestionnaireObstacles.ajouterObstacle(stepJeuDepotCrotteVersionsPrecedentes, this.stickyPartieCourante.getJoueurActif(), positionDepotBombeCrotte, TypeObstacle.NomObstacle.Crotte);
                    }
                    //aucune case n'était sélectionnable pour le dépôt...
                    else {
                        //gaspillage de crotte
                        String resLog = moteurGraphique.getResources().getString(R.string.partie_en_cours_gaspillage_crotte);
                        String msg = String.format(resLog, stickyPartieCourante.getJoueurActif().getNom());
                        stepJeuDepotCrotteVersionsPrecedentes.infosALogguer = new ArrayList<>();
                        stepJeuDepotCrotteVersionsPrecedentes.infosALogguer.add(msg);
                    }

                    this.setFuturResultatStepJeu(stepJeuDepotCrotteVersionsPrecedentes);
                    //forcer la caméra à se retourner sur le joueur actuel
                    stepJeuJouerPrePhase.centrerCameraSurSticky = joueurActif.getPositionSurPlateau();
                } else {
                    //déclenchement d'un dépôt de crotte
                    ResultatStepJeu stepJeuDepotCrotte = gestionnaireUtilisationObjet.demarrerUtilisationObjet(joueurActif, Objet.TypeObjet.Crotte);
                    // From V40 the dropping goes through the normal object-use flow. Its step is
                    // stored as the future step before deciding who gets the interaction.
                    this.setFuturResultatStepJeu(stepJeuDepotCrotte);
                    //si le dépôt demande une interaction, le joueur actif doit sélectionner la case
                    if (stepJeuDepotCrotte.demandeInteractionAuJoueur()) {
                        stepJeuJouerPrePhase = this.setNouveauJoueurEnInteraction(stepJeuJouerPrePhase, this.stickyPartieCourante.getJoueurActif());
                    }
                    //sinon juste forcer la caméra à se retourner sur le sticky le temps de l'animation
                    else {
                        stepJeuJouerPrePhase.centrerCameraSurSticky = joueurActif.getPositionSurPlateau();
                    }
                }
            }
            //tour où le bébé pleure
            else if (stickyPartieCourante.getNumeroTourCourant() % 4 == 0) {
                // Crying: every player within the baby's crying range gets a PetitChoc attributed
                // to the baby, in the natural order of Joueur. Up to V45 it also counts as a
                // dropping hit. Up to V31 the shock goes at the end of the target's list, later at
                // its head. With targets A and B, the message lists "A, B" once the trailing comma
                // is removed.
                stepJeuJouerPrePhase = new ResultatStepJeu();

                ResultatStepJeu stepJeuJouerChocAvecPleursDeBebe = new ResultatStepJeu();

                //joueurs à portée des pleurs du bébé : ils subissent un petit choc
                List<Joueur> adversairesAXCasesOuMoins = stickyPartieCourante.getJoueursAXCasesOuMoins(joueurActif, stickyPartieCourante.getJoueurActif().getPersonnage().getPorteePleurs(getVersionMoteur()));
                Collections.sort(adversairesAXCasesOuMoins);

                //construire un message affichant la liste de ces adversaires
                String messageZoneEffetPleursDeBebe = null;

                //aucun adversaire choqué
                if (adversairesAXCasesOuMoins.isEmpty()) {
                    messageZoneEffetPleursDeBebe = moteurGraphique.getResources().getString(R.string.partie_en_cours_phase_action_bebe_pleure_aucune_cible);
                }
                //sinon construire ce message
                else {
                    StringBuilder etatLogAdversairesChoques = new StringBuilder();

                    for (Joueur adversaireConcerne : adversairesAXCasesOuMoins) {
                        etatLogAdversairesChoques.append(adversaireConcerne.getNom()).append(", ");
                        // Each shock carries the baby's id, which
                        // majStatsJoueursInfligeantDeplacementProvoque later credits.
                        DeplacementProvoque provoquerChocAvecPleursDeBebe = new DeplacementProvoque(TypesDeplacementsProvoques.PetitChoc, adversaireConcerne.getPersonnage(), getVersionMoteur(), joueurActif.getId());

                        //jusqu'à la V45, le choc est un encrottage
                        if (getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V45.getId() ) {
                            provoquerChocAvecPleursDeBebe.setEstUnEncrottage(true);
                        }

                        boolean jouerImmediatement = (getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V31.getId());
                        //jusqu'à la V31 ajouter en fin de liste, ensuite en tête de liste
                        if (jouerImmediatement) {
                            ajouterDeplacementProvoqueEnFinDeListe(provoquerChocAvecPleursDeBebe, adversaireConcerne);
                        } else {
                            ajouterDeplacementProvoqueEnTeteDeListe(provoquerChocAvecPleursDeBebe, adversaireConcerne);
                        }

                        //ajouter une alerte de choc en contrepartie
                        stepJeuJouerChocAvecPleursDeBebe.ajouterChocSurCaseEtJoueur(TypeAnimationChoc.Choc, adversaireConcerne.getPositionSurPlateau(), adversaireConcerne.getId());
                    }

                    String tempChaine = null;
                    //si un seul adversaire choqué
                    if (adversairesAXCasesOuMoins.size() == 1)
                        tempChaine = moteurGraphique.getResources().getString(R.string.partie_en_cours_phase_action_bebe_pleure_1_cible);
                        //sinon au pluriel
                    else
                        tempChaine = moteurGraphique.getResources().getString(R.string.partie_en_cours_phase_action_bebe_pleure_x_cibles);

                    //formater le texte sans la dernière virgule
                    messageZoneEffetPleursDeBebe = String.format(tempChaine, etatLogAdversairesChoques.substring(0, etatLogAdversairesChoques.length() - 2));
                }

                stepJeuJouerChocAvecPleursDeBebe.infosALogguer = new ArrayList<>();
                stepJeuJouerChocAvecPleursDeBebe.infosALogguer.add(messageZoneEffetPleursDeBebe);

                // Stored as the future step; the returned step only moves the camera to the baby.
                this.setFuturResultatStepJeu(stepJeuJouerChocAvecPleursDeBebe);
                stepJeuJouerPrePhase.centrerCameraSurSticky = joueurActif.getPositionSurPlateau();
            }
        }

        return stepJeuJouerPrePhase;
    }


    /**
     * Phase d'action : démarre ou poursuit la phase d'action du joueur actif et propose les actions disponibles,
     * ou termine la phase d'action.
     */
    ResultatStepJeu jouerPhaseAction(StringBuilder etatLog) {
        // Action phase, called again after each action. On the first call the phase is started for
        // the active player and its available actions are computed. Later calls recompute the
        // actions, since the previous action may have changed the board, and the phase may end.
        // While the phase goes on, the choices are stored in the future step, the game waits for
        // ChoixAction, and the active player receives the interaction.
        ResultatStepJeu resultatStepJeuJouerPhaseAction = new ResultatStepJeu();
        resultatStepJeuJouerPhaseAction.infosALogguer = new ArrayList<>();
        ResultatStepJeu.ChoixPourAction choixPourAction = new ResultatStepJeu.ChoixPourAction();
        boolean finPhaseAction = false;
        PhaseActionUtilitaire.DetailsPhaseAction detailsPhaseAction = null;

        Joueur joueur = stickyPartieCourante.getJoueurActif();

        if (!stickyPartieCourante.phaseActionEnCours()){
            etatLog.append("    - début phase action");
            stickyPartieCourante.demarrerPhaseActionPourJoueur(joueur, gestionnaireObstacles, gestionnaireUtilisationObjet);

            //récupérer un texte log

            String messageLog;

            messageLog = String.format(
                    moteurGraphique.getResources().getString(
                            R.string.partie_en_cours_phase_action
                    ),
                    joueur.getNom());
            resultatStepJeuJouerPhaseAction.infosALogguer.add(messageLog);

            detailsPhaseAction = stickyPartieCourante.recupererDetailsPhaseAction();
        }
        else {
            etatLog.append("    - phase action en cours");

            //prise en compte d'une éventuelle modification lors de la phase d'action
            stickyPartieCourante.calculerLesActionsDisponibles(gestionnaireObstacles, gestionnaireUtilisationObjet);

            if (stickyPartieCourante.phaseDActionEstTerminee()) {
                etatLog.append("      => fin de la phase d'action");
                finPhaseAction = true;
            }
            else {
                etatLog.append("      phase d'action non terminée");

                String messageActionEffectueeDepuisLaDerniereMiseAJour;
                //récupérer un texte log

                detailsPhaseAction = stickyPartieCourante.recupererDetailsPhaseAction();


                // The game picks the message resource from what was done since the last update.
                int idRessourcePourLog = stickyPartieCourante.recupererResIdDetailsPhaseAction(joueur, detailsPhaseAction);

                messageActionEffectueeDepuisLaDerniereMiseAJour = String.format(
                        moteurGraphique.getResources().getString(
                                idRessourcePourLog
                        ),
                        stickyPartieCourante.getJoueurActif().getNom());
                resultatStepJeuJouerPhaseAction.infosALogguer.add(messageActionEffectueeDepuisLaDerniereMiseAJour);

            }
        }

        if (!finPhaseAction) {
            // tuples de case possibles
            choixPourAction.listeIdsCaseSelectionnablePourActionDeplacement = detailsPhaseAction.listeIdCasesAtteignablesParDeplacement;
            // idObjets et tuple des cases possibles
            choixPourAction.listeIdsObjetsUtilisables = detailsPhaseAction.listeIdsObjetsActifsUtilisables;
            choixPourAction.listeCasesSelectionnablesParObjet = detailsPhaseAction.listeCasesSelectionnablesParObjet;
            // pièce et tuple des cases possibles de la pièce
            choixPourAction.objetPassifUtilisable = Objet.TypeObjet.Piece;
            // Piece is the only passive object offered. It counts as held when at least one cell
            // is reachable by pieces.
            choixPourAction.unObjetPassifUtilisableDetenu =  detailsPhaseAction.listeIdCasesAtteignablesParPiece.size() > 0;
            choixPourAction.listeIdsCaseSelectionnablePourUtilisationObjetPassif = detailsPhaseAction.listeIdCasesAtteignablesParPiece;

            choixPourAction.idJoueur = stickyPartieCourante.getJoueurActif().getId();

            stickyPartieCourante.setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ChoixAction);
            resultatStepJeuJouerPhaseAction.choixPourAction = choixPourAction;
            // The future step is set before setNouveauJoueurEnInteraction, whose check accepts a
            // future step that asks for an interaction.
            setFuturResultatStepJeu(resultatStepJeuJouerPhaseAction);

            resultatStepJeuJouerPhaseAction = setNouveauJoueurEnInteraction(new ResultatStepJeu(), stickyPartieCourante.getJoueurActif());
        }
        else
        {
            // End of phase: only the closing message, with no interaction.
            stickyPartieCourante.terminerPhaseAction();

            String messageActionEffectuee;

            //récupérer un texte log

            messageActionEffectuee = String.format(
                    moteurGraphique.getResources().getString(
                            R.string.partie_en_cours_phase_action_terminee
                    ),
                    joueur.getNom());
            resultatStepJeuJouerPhaseAction.infosALogguer.add(messageActionEffectuee);
        }
        return resultatStepJeuJouerPhaseAction;
    }

    //region Enums
    public enum RaisonSelectionCaseDurantPhaseAction {
        /**
         * Tells the case-selection manager whether a selection made during the action phase was a
         * move or a use of pieces.
         */
        ActionDeplacement,
        ActionPiece
    }

    //endregion

    //region Gestion des résultats d'interaction

    @Override
    public void surResultatDes(Map<TypeDes, List<ResultatDe>> listeLancersDesAAfficher) {
        // Stars used are paid by the player resolving an action, or else by the moving player, or
        // else by the active player.
        Joueur joueurResolutionEffets = getAndNotResetJoueurEnCoursDeResolutionDAction();
        if (joueurResolutionEffets == null) {
            joueurResolutionEffets = getJoueurEnDeplacement();
            if (joueurResolutionEffets == null) {
                joueurResolutionEffets = stickyPartieCourante.getJoueurActif();
            }
        }

        // Chaque résultat de dé modifié correspond à une étoile utilisée.
        int nombreEtoiles = 0;
        // Every die result marked as modified stands for one star spent. The (original, new) pairs
        // are grouped by die type for the log.
        Map<TypeDes, ArrayList<Pair<Integer, Integer>>> listeModificationsEtoiles = new HashMap<>();
        for (TypeDes de : listeLancersDesAAfficher.keySet()) {
            for (ResultatDe resultatDe : listeLancersDesAAfficher.get(de)) {
                if (resultatDe.isResultatEstModifie()) {
                    nombreEtoiles++;
                    if (listeModificationsEtoiles.containsKey(de)) {
                        listeModificationsEtoiles
                                .get(de)
                                .add(new Pair<>(resultatDe.getResultatOrigine(), resultatDe.getResultat()));
                    } else {
                        ArrayList<Pair<Integer, Integer>> listeIntermediaire = new ArrayList<>();
                        listeIntermediaire.add(new Pair<>(resultatDe.getResultatOrigine(), resultatDe.getResultat()));
                        listeModificationsEtoiles.put(de, listeIntermediaire);
                    }
                }
            }
        }
        List<String> infosGestionEtoiles = new ArrayList<>();
        // Stars are removed from the paying player with the current turn number, and the player is
        // queued for saving. One star gives one detail; several give their details joined by ", ".
        // For example, a D6 changed from 3 to 5 and a D10 from 2 to 9 give two details and a
        // second closing line.
        if (nombreEtoiles > 0) {
            // On met à jour le supply de Joueur, sa sauvegarde...
            joueurResolutionEffets.retirerPlusieursObjetsSuiteAUtilisation(stickyPartieCourante,
                    Objet.TypeObjet.Etoile,
                    nombreEtoiles,
                    numeroDuTour(),
                    joueurResolutionEffets.getId());
            donneesASauvegarder.ajouterJoueurASauvegarder(joueurResolutionEffets);
            // Gestion des logs de l'utilisation de l'objet.
            String details = "";
            if (nombreEtoiles == 1) {
                String ressourceStringAGetterUnClone = moteurGraphique.getResources().getString(R.string.partie_en_cours_utilisation_1_etoile);
                StringBuilder sb = new StringBuilder();
                for (TypeDes de : listeModificationsEtoiles.keySet()) {
                    String nomDe = de.getNom();
                    // With a single star there is one modified die, so this loop sees exactly one
                    // key with one pair.
                    int dJ1 = listeModificationsEtoiles.get(de).get(0).first;
                    int dJ2 = listeModificationsEtoiles.get(de).get(0).second;
                    details = String.format(moteurGraphique.getResources().getString(R.string.partie_en_cours_utilisation_etoile_details_modif), dJ1, dJ2, nomDe);
                }
                sb.append(String.format(ressourceStringAGetterUnClone, joueurResolutionEffets.getNom(), details));
                infosGestionEtoiles.add(sb.toString());
            } else if (nombreEtoiles > 1) {
                String ressourceStringAGetterUnClone = moteurGraphique.getResources().getString(R.string.partie_en_cours_utilisation_X_etoiles);
                for (TypeDes de : listeModificationsEtoiles.keySet()) {
                    String nomDe = de.getNom();
                    for (Pair<Integer, Integer> pairOrigineANouveau : listeModificationsEtoiles.get(de)) {
                        int dJ1 = pairOrigineANouveau.first;
                        int dJ2 = pairOrigineANouveau.second;
                        String detailActuel = String.format(moteurGraphique.getResources().getString(R.string.partie_en_cours_utilisation_etoile_details_modif), dJ1, dJ2, nomDe);
                        details = details + detailActuel + ", ";
                    }
                }
                details = details.substring(0, details.length() - 2); // On retire la virgule et l'espace à la fin, dus au traitement dans la boucle for ci dessus.
                infosGestionEtoiles.add(String.format(ressourceStringAGetterUnClone, joueurResolutionEffets.getNom(), nombreEtoiles, details));
                // The second closing line is added only when several stars were used.
                infosGestionEtoiles.add(moteurGraphique.getResources().getString(R.string.partie_en_cours_utilisation_X_etoiles_bob));
            }
        }
        // The dice manager computes the actual outcome from the waiting reason. Its step must
        // carry a log list, since the star lines are put in front of it.
        ResultatStepJeu resultatDes = gestionnaireResultatLancerDes.surResultatDes(listeLancersDesAAfficher, stickyPartieCourante.getRaisonAttenteRetourMoteurGraphique());

        resultatDes.infosALogguer.addAll(0, infosGestionEtoiles);

        // As in every callback below, the next step is written between an unlock and a relock of
        // the game's next-step slot, and the interaction flag is cleared.
        enAttenteResultatInteraction = false;
        stickyPartieCourante.setProchainResultatStepJeuVerouille(false);
        stickyPartieCourante.setProchainResultatStepJeu(resultatDes);
        stickyPartieCourante.setProchainResultatStepJeuVerouille(true);
    }


    /**
     * Move chosen in the action phase: the moving player and the phase flag are recorded before
     * the selection manager computes the movement.
     */
    @Override
    public void surActionDeplacement(CaseSelectionnableInformations caseSelectionnee) {
        // On sauvegarde que le joueur va se déplacer.
        setJoueurEnDeplacement(stickyPartieCourante.getJoueurActif(), TypesDeplacement.Vitesse);
        // On indique que la phase action est passée (vu que c'est un déplacement)
        stickyPartieCourante.phaseActionDeplacementAEteEffectue();

        ResultatStepJeu resultat = gestionnaireResultatSelectionCase.surSelectionCaseDurantPhaseAction(caseSelectionnee, RaisonSelectionCaseDurantPhaseAction.ActionDeplacement, stickyPartieCourante.getRaisonAttenteRetourMoteurGraphique());
        enAttenteResultatInteraction = false;
        stickyPartieCourante.setProchainResultatStepJeuVerouille(false);
        stickyPartieCourante.setProchainResultatStepJeu(resultat);
        stickyPartieCourante.setProchainResultatStepJeuVerouille(true);

    }

    /**
     * Pieces move: the type and quantity of objects needed are read from the cell before the
     * manager runs, and removed from the active player after it has computed the step.
     */
    @Override
    public void surActionPiece(CaseSelectionnableInformations caseSelectionnee) {
        // On sauvegarde que le joueur va se déplacer.
        setJoueurEnDeplacement(stickyPartieCourante.getJoueurActif(), TypesDeplacement.ActionPieces);
        // On récupère l'objet nécessaire (type et quantité) pour le retirer au joueur après la sélection de la case.
        Pair<Objet.TypeObjet, Integer> objetNecessaire = caseSelectionnee.getObjetNecessaire();

        // On indique que la phase action est passée
        stickyPartieCourante.phaseActionPiecesOntEteUtilisees();
        ResultatStepJeu resultat = gestionnaireResultatSelectionCase.surSelectionCaseDurantPhaseAction(caseSelectionnee, RaisonSelectionCaseDurantPhaseAction.ActionPiece, stickyPartieCourante.getRaisonAttenteRetourMoteurGraphique());
        stickyPartieCourante.getJoueurActif().retirerPlusieursObjetsSuiteAUtilisation( stickyPartieCourante, objetNecessaire.first, objetNecessaire.second, numeroDuTour(), stickyPartieCourante.getJoueurActif().getId());

        enAttenteResultatInteraction = false;
        stickyPartieCourante.setProchainResultatStepJeuVerouille(false);
        stickyPartieCourante.setProchainResultatStepJeu(resultat);
        stickyPartieCourante.setProchainResultatStepJeuVerouille(true);

        donneesASauvegarder.ajouterJoueurASauvegarder(stickyPartieCourante.getJoueurActif());
    }

    /**
     * Cell selections outside the action phase are routed by the current waiting reason.
     */
    @Override
    public void surResultatSelectionCase(CaseSelectionnableInformations caseSelectionnee) {
        ResultatStepJeu resultat = gestionnaireResultatSelectionCase.surSelectionCase(caseSelectionnee, stickyPartieCourante.getRaisonAttenteRetourMoteurGraphique());
        enAttenteResultatInteraction = false;
        stickyPartieCourante.setProchainResultatStepJeuVerouille(false);
        stickyPartieCourante.setProchainResultatStepJeu(resultat);
        stickyPartieCourante.setProchainResultatStepJeuVerouille(true);
    }

    /**
     * Path chosen for an object use. It is only accepted while waiting for that path; otherwise
     * this throws. The object animation is stored as the future step, the object manager keeps the
     * path, and the game then waits for the end of the object's movement, which
     * surFinDeDeplacementObjet handles. The step returned now only recentres the camera.
     */
    @Override
    public void surResultatSelectionChemin(List<SPoint> chemin) {
        ResultatStepJeu resultatFinMouvement = new ResultatStepJeu();
        // On vérifie qu'on est bien en attente de la sélection d'un chemin pour l'utilisation d'un objet.
        if (stickyPartieCourante.getRaisonAttenteRetourMoteurGraphique() == RaisonAttenteRetourMoteurGraphique.ResultatSelectionChemin_UtilisationObjet) {

            final Joueur joueurCourant = stickyPartieCourante.getJoueurActif();
            resultatFinMouvement.centrerCameraSurSticky = joueurCourant.getPositionSurPlateau();

            // On ajoute l'objet à animer sur chemin.
            ResultatStepJeu resultat = new ResultatStepJeu();
            resultat.cheminAnimationObjet = new ArrayList<>();
            // The path is copied into the animation step.
            resultat.cheminAnimationObjet.addAll(chemin);
            // On indique l'origine du déplacement.
            resultat.setOrigineSelectionChemin(joueurCourant.getPositionSurPlateau());
            resultat.objetAAnimerSurChemin = gestionnaireUtilisationObjet.getObjetEnCoursDUtilisation();
            resultat.nouveauJoueurEnInteraction.setTarget(joueurCourant);
            setFuturResultatStepJeu(resultat);
            // On transmet le chemin sélectionné, puis on attend la fin du déplacement de l'objet.
            gestionnaireUtilisationObjet.setCheminSelectionne(chemin);
            setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.FinDeDeplacementObjet);
        } else {
            throw new RuntimeException("surResultatSelectionChemin alors que nous n'etions pas en attente (" + stickyPartieCourante.getRaisonAttenteRetourMoteurGraphique() +")");
        }

        enAttenteResultatInteraction = false;
        stickyPartieCourante.setProchainResultatStepJeuVerouille(false);
        stickyPartieCourante.setProchainResultatStepJeu(resultatFinMouvement);
        stickyPartieCourante.setProchainResultatStepJeuVerouille(true);
    }

    /**
     * A free object use does not count as the phase action. When the object belongs to another
     * player, it is taken from that player and recorded as used on the active player's behalf.
     */
    @Override
    public void surActionObjetActif(Objet.TypeObjet objetActif, long idJoueurActuel) {
        Joueur joueurCourant = stickyPartieCourante.getJoueurActif();

        if (! joueurCourant.getPersonnage().objetActifSUtiliseGratuitement(getVersionMoteur(), objetActif)) {
            // On indique que l'action a été effectuée.
            stickyPartieCourante.phaseActionObjetAEteUtilise();
        }
        if (idJoueurActuel == joueurCourant.getId()) {
            joueurCourant.retirerObjetSuiteAUtilisation(stickyPartieCourante, objetActif, numeroDuTour(), joueurCourant.getId());
        } else {
            // L'objet est détenu par un autre joueur : on le lui retire, au nom du joueur courant.
            Joueur joueurImmobilisePar = stickyPartieCourante.joueurDepuisId(idJoueurActuel);
            joueurImmobilisePar.retirerObjetSuiteAUtilisation(stickyPartieCourante, objetActif, numeroDuTour(), joueurCourant.getId());
            donneesASauvegarder.ajouterJoueurASauvegarder(joueurImmobilisePar);
        }
        ResultatStepJeu resultat = gestionnaireUtilisationObjet.demarrerUtilisationObjet(joueurCourant, objetActif);
        enAttenteResultatInteraction = false;
        stickyPartieCourante.setProchainResultatStepJeuVerouille(false);
        stickyPartieCourante.setProchainResultatStepJeu(resultat);
        stickyPartieCourante.setProchainResultatStepJeuVerouille(true);
        donneesASauvegarder.ajouterJoueurASauvegarder(joueurCourant);
    }

    /**
     * Choosing nothing ends the action with a single masculine or feminine message.
     */
    @Override
    public void surActionNeRienFaire() {
        stickyPartieCourante.phaseActionNeRienFaireAEteChoici();

        ResultatStepJeu result = new ResultatStepJeu();

        StringBuilder sb = null;
        // Message indiquant qu'aucune action n'a été choisie.
        int idMsg = stickyPartieCourante.getJoueurActif().ressourceSelonSexe( R.string.partie_en_cours_phase_action_aucune_action_m, R.string.partie_en_cours_phase_action_aucune_action_f);
        sb = new StringBuilder();
        sb.append(moteurGraphique.getResources().getString(idMsg));
        result.infosALogguer = new ArrayList<>();
        result.infosALogguer.add(sb.toString());

        enAttenteResultatInteraction = false;
        stickyPartieCourante.setProchainResultatStepJeuVerouille(false);
        stickyPartieCourante.setProchainResultatStepJeu(result);
        stickyPartieCourante.setProchainResultatStepJeuVerouille(true);

    }

    /**
     * Vérifie s'il y a déclenchement d'un combat, et déclenche le cas échéant le combat dans la foulée.
     * @param joueurDeplace Joueur devant vérifier si un combat doit se déclencher.
     * @return Un ResultatStepJeu s'il y a combat, nul sinon.
     */
    public ResultatStepJeu verifierDeclenchementCombat(Joueur joueurDeplace) {
        ResultatStepJeu resultat = null;
        // The fight is with the first other player on the cell in ranking order, and only if that
        // player has not moved and has no pending provoked moves. The combat step's log list is
        // replaced by an empty one, so callers add their own lines to it.
        List<Joueur> joueursEnCollisionAvecJoueurDeplace = getAutresJoueursSurCase(joueurDeplace);
        if (joueursEnCollisionAvecJoueurDeplace.size() > 0 ) {
            Joueur joueurPresent = joueursEnCollisionAvecJoueurDeplace.get(0);
            DeplacementsProvoquesJoueur deplacementsProvoques = stickyPartieCourante.getDeplacementsProvoquesPourJoueur(joueurPresent);
            if (!( stickyPartieCourante.joueurSEstDeplace(joueurPresent) || deplacementsProvoques != null )) {
                GestionnaireCombat.InformationsCombat infosCombat = GestionnaireCombat.determinerAttaquantDefenseur(getVersionMoteur(), joueurDeplace, joueurPresent);
                resultat = declencherCombatEntreJoueurs(infosCombat);
                resultat.infosALogguer = new ArrayList<>();
            }
        }
        return resultat;
    }

    /**
     * Answer to the klaxon question. The resolving player is read and cleared, and the pending
     * provoked move is queued for deletion either way. Using the klaxon removes one, restores
     * suspended provoked moves and, from V37, checks the obstacle on the cell and then any combat,
     * each later result replacing the earlier one. Declining sets the resolving player again,
     * drops the suspended moves, triggers the big or small shock stored with the question and
     * counts it in the inflicter's statistics.
     */
    @Override
    public void surChoixUtilisationKlaxon(boolean cliqueUtilisation) {
        ResultatStepJeu resultat = new ResultatStepJeu();
        resultat.infosALogguer = new ArrayList<>();
        Joueur joueurResolution = getAndResetJoueurEnCoursDeResolutionDAction();

        // Loaded by the id saved when the question was asked; the log shows "null !" when nothing
        // was found.
        DeplacementProvoque deplacementProvoqueConcerne = DeplacementProvoque.getBox().get(stickyPartieCourante.getIdDeplacementProvoqueEnAttenteDeKlaxon());
        // On ajoute, dans tous les cas, le dep pro à la liste des dep pro supprimés.
        DonneesASauvegarder.getInstance().ajouterDeplacementProvoqueSupprime(deplacementProvoqueConcerne);
        StickyApp.logLocalEtFirebase(LOG_TAG,
                "StickyMoteur - ",
                "surChoixUtilisationKlaxon ("
                        + cliqueUtilisation
                        + "), recup DepPro en attente d'id "
                        +  stickyPartieCourante.getIdDeplacementProvoqueEnAttenteDeKlaxon()
                        + ". DepProv : "
                        + (deplacementProvoqueConcerne != null ? deplacementProvoqueConcerne.toString() : "null !")
        );
        if (cliqueUtilisation) {
            // On indique qu'il a utilisé son klaxon (dans sa classe) et que sa sauvegarde a été modifiée.
            joueurResolution.retirerObjetSuiteAUtilisation(stickyPartieCourante, Objet.TypeObjet.Klaxon, numeroDuTour(), joueurResolution.getId());
            donneesASauvegarder.ajouterJoueurASauvegarder(joueurResolution);

            // On régénère tous les dep pro sursis, s'il y en avait.
            boolean deplacementsProvoquesSconserves = stickyPartieCourante.retablirDeplacementsProvoquesEnSursisPourJoueur(joueurResolution);
            // Before V37 only the combat check below runs.
            if (getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V37.getId()) {
                // On vérifie d'abord l'obstacle, puis le combat.
                ResultatStepJeu resultatDefenseur = getGestionnaireObstacles().traiterObstacleSurCaseJoueur_V23Plus(joueurResolution.getPositionSurPlateau(), joueurResolution);
                resultat = resultatDefenseur != null ? resultatDefenseur : resultat;
            }
            // On log
            String strLog = (deplacementsProvoquesSconserves)
                    ? moteurGraphique.getResources().getString(joueurResolution.ressourceSelonSexe(R.string.partie_en_cours_klaxon_utilise_dep_bonus_conserve_m, R.string.partie_en_cours_klaxon_utilise_dep_bonus_conserve_m))
                    : moteurGraphique.getResources().getString(joueurResolution.ressourceSelonSexe(R.string.partie_en_cours_klaxon_utilise_m, R.string.partie_en_cours_klaxon_utilise_f));
            // A combat step, if there is one, replaces the obstacle step, and its empty log then
            // receives the klaxon line at the front.
            ResultatStepJeu resultatCombats = verifierDeclenchementCombat(joueurResolution);
            resultat = (resultatCombats != null) ? resultatCombats : resultat;
            resultat.infosALogguer.add(0, strLog);
            // Asks the graphical engine to clear the shock or shortcut hints shown with the
            // question.
            resultat.effacerIndicationChocOuRaccourci = true;
        } else {
            // On indique que c'est le joueur concerné qu'il faudra déplacer une fois son trajet connu.
            setJoueurEnCoursDeResolutionDAction(joueurResolution);
            // On supprime les dep pro sursis du joueur.
            boolean deplacementsProvoquesSursis = stickyPartieCourante.supprimerDeplacementsProvoquesEnSursisPourJoueur(joueurResolution);
            // On log
            String strLog = (deplacementsProvoquesSursis)
                    ? moteurGraphique.getResources().getString(joueurResolution.ressourceSelonSexe(R.string.partie_en_cours_klaxon_non_utilise_dep_bonus_perdus_m, R.string.partie_en_cours_klaxon_non_utilise_dep_bonus_perdus_f))
                    : moteurGraphique.getResources().getString(joueurResolution.ressourceSelonSexe(R.string.partie_en_cours_klaxon_non_utilise_m, R.string.partie_en_cours_klaxon_non_utilise_f));
            if (stickyPartieCourante.isChocEnAttenteDeKlaxonEstUnGrosChoc()) {
                declencherGrosChoc(resultat, joueurResolution);
            } else {
                declencherPetitChoc(resultat, joueurResolution);
            }
            resultat.infosALogguer.add(0, strLog);

            majStatsJoueursInfligeantDeplacementProvoque(joueurResolution, deplacementProvoqueConcerne);
            // 0 marks that no provoked move is waiting for a klaxon answer.
            stickyPartieCourante.setIdDeplacementProvoqueEnAttenteDeKlaxon(0L);
        }

        enAttenteResultatInteraction = false;
        stickyPartieCourante.setProchainResultatStepJeuVerouille(false);
        stickyPartieCourante.setProchainResultatStepJeu(resultat);
        stickyPartieCourante.setProchainResultatStepJeuVerouille(true);
    }

    /**
     * End of a player's movement animation, resolved by the end-of-move manager according to the
     * waiting reason. The interaction flag is left as it is.
     */
    @Override
    public void surFinDeDeplacementJoueur() {
        ResultatStepJeu resultat = gestionnaireFinDeDeplacement.surFinDeDeplacement(stickyPartieCourante.getRaisonAttenteRetourMoteurGraphique());
        stickyPartieCourante.setProchainResultatStepJeuVerouille(false);
        stickyPartieCourante.setProchainResultatStepJeu(resultat);
        stickyPartieCourante.setProchainResultatStepJeuVerouille(true);
    }

    @Override
    public void surFinDeDeplacementObjet() {
        ResultatStepJeu resultat = gestionnaireUtilisationObjet.surFinAnimationObjet(stickyPartieCourante.getRaisonAttenteRetourMoteurGraphique());
        stickyPartieCourante.setProchainResultatStepJeuVerouille(false);
        stickyPartieCourante.setProchainResultatStepJeu(resultat);
        stickyPartieCourante.setProchainResultatStepJeuVerouille(true);
    }

    /**
     * Shocks are resolved for every player waiting on the animation; that list is then emptied and
     * an empty step is queued.
     */
    @Override
    protected void surFinAnimationChocs() {
        gestionnaireUtilisationObjet.surFinAnimationChoc(stickyPartieCourante.getRaisonAttenteRetourMoteurGraphique(), stickyPartieCourante.getListeIdsJoueursEnAttenteChoc());
        stickyPartieCourante.viderListeIdsJoueursEnAttenteChoc();
        stickyPartieCourante.setProchainResultatStepJeuVerouille(false);
        stickyPartieCourante.setProchainResultatStepJeu(new ResultatStepJeu());
        stickyPartieCourante.setProchainResultatStepJeuVerouille(true);

    }


    //end region

    public Joueur joueurDepuisId(long id) {
        return stickyPartieCourante.joueurDepuisId(id);
    }

    // Déclenche un déplacement provoqué pour un joueur (à partir de la version v23) et renvoie le résultat de step du moteur
    ResultatStepJeu declencherDeplacementProvoque_V23Plus(Joueur joueur, DeplacementProvoque deplacementProvoque) {
        // Triggers one provoked move for a player, from V23. The player is first set as resolving.
        // The cell-selection branches take and clear it, while AsDuVolant, the shocks and the
        // shortcut leave it set; surChoixUtilisationKlaxon reads it back for the shocks.
        // Afterwards, if the move may be played by the active player for the affected one, control
        // goes to the active player; otherwise it goes to the affected player.
        TypesDeplacementsProvoques typesDeplacementsProvoques = deplacementProvoque.getTypeDeplacementProvoque();
        int nbCasesImpact = deplacementProvoque.getNbCasesDeplacementFixe();

        // Résultats de step
        ResultatStepJeu resultatStepJeu = new ResultatStepJeu();
        ResultatStepJeu resultatInteraction = new ResultatStepJeu();

        boolean interactionPeutEtreJoueePourAdversaire = false;
        // Le joueur devant se déplacer devient celui en cours de résolution
        setJoueurEnCoursDeResolutionDAction(joueur);
        switch (typesDeplacementsProvoques) {
            // Hole exit: the player goes back to a cell chosen by the obstacle manager and its
            // fall count grows. No held object prevents the move from being played for the player.
            case SortieTrou: {
                Joueur joueurEnResolution = getAndResetJoueurEnCoursDeResolutionDAction();

                // On détermine la case de recul pour la sortie du trou
                setJoueurEnDeplacement(joueurEnResolution, TypesDeplacement.SortieTrou);
                CaseSelectionnableInformations infosSelecCaseintoTrou = gestionnaireObstacles.identifierCaseReculPourTrou(joueurEnResolution, joueurEnResolution.getPositionSurPlateau(), getNbLignes(), getNbColonnes());

                resultatInteraction.infosALogguer = new ArrayList<>();
                String messageTrou = getMoteurGraphique().getResources().getString(joueurEnResolution.ressourceSelonSexe(R.string.partie_en_cours_sortie_trou_m, R.string.partie_en_cours_sortie_trou_f));
                resultatInteraction.infosALogguer.add(messageTrou);
                resultatInteraction.setIdJoueurSubissantTrou(joueurEnResolution.getId());
                resultatInteraction.demanderSelectionCases(infosSelecCaseintoTrou, joueurEnResolution.getId());

                // An empty list: no held object prevents playing the move for the player.
                interactionPeutEtreJoueePourAdversaire = interactionPeutEtreJoueePourAdversaire(joueurEnResolution, Collections.emptyList());
                joueurEnResolution.incrementerNombreChutesTrous();

                setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_ChuteTrou);
                break;
            }
            // Ice exits: the direction picks both the exit cell and the waiting reason. The
            // movement type recorded is SortieTrou for every ice direction.
            case SortieVerglasDroite:
            case SortieVerglasBas:
            case SortieVerglasGauche:
            case SortieVerglasHaut: {
                // La case de sortie du verglas est à sélectionner selon le sens du verglas
                Joueur joueurEnResolution = getAndResetJoueurEnCoursDeResolutionDAction();
                setJoueurEnDeplacement(joueurEnResolution, TypesDeplacement.SortieTrou);
                CaseSelectionnableInformations caseSelectionnableInformations;
                RaisonAttenteRetourMoteurGraphique raisonAttenteRetourMoteurGraphique;

                switch (typesDeplacementsProvoques) {
                    case SortieVerglasBas:
                        caseSelectionnableInformations = gestionnaireObstacles.identifierCaseSortiePourVerglasBas(joueurEnResolution, joueurEnResolution.getPositionSurPlateau(), getNbLignes(), getNbColonnes());
                        raisonAttenteRetourMoteurGraphique = RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_VerglasBas;
                        break;
                    case SortieVerglasDroite:
                        caseSelectionnableInformations = gestionnaireObstacles.identifierCaseSortiePourVerglasDroite(joueurEnResolution, joueurEnResolution.getPositionSurPlateau(), getNbLignes(), getNbColonnes());
                        raisonAttenteRetourMoteurGraphique = RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_VerglasDroite;
                        break;
                    case SortieVerglasGauche:
                        caseSelectionnableInformations = gestionnaireObstacles.identifierCaseSortiePourVerglasGauche(joueurEnResolution, joueurEnResolution.getPositionSurPlateau(), getNbLignes(), getNbColonnes());
                        raisonAttenteRetourMoteurGraphique = RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_VerglasGauche;
                        break;
                    default:
                        caseSelectionnableInformations = gestionnaireObstacles.identifierCaseSortiePourVerglasHaut(joueurEnResolution, joueurEnResolution.getPositionSurPlateau(), getNbLignes(), getNbColonnes());
                        raisonAttenteRetourMoteurGraphique = RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_VerglasHaut;
                        break;
                }

                resultatInteraction.infosALogguer = new ArrayList<>();
                String messageVerglas = getMoteurGraphique().getResources().getString(R.string.partie_en_cours_sortie_verglas);
                resultatInteraction.infosALogguer.add(messageVerglas);
                resultatInteraction.demanderSelectionCases(caseSelectionnableInformations, joueurEnResolution.getId());

                interactionPeutEtreJoueePourAdversaire = interactionPeutEtreJoueePourAdversaire(joueurEnResolution, Collections.emptyList());
                setRaisonAttenteRetourMoteurGraphique(raisonAttenteRetourMoteurGraphique);
                break;
            }
            // Fixed impacts: suspended moves are dropped, and the target is nbCasesImpact rows up,
            // clamped to the board and then corrected by any obstacle on the way; only that cell
            // is offered. From row 8 an impact of 3 aims at row 5, and from row 1 it aims at row
            // 0.
            case Pestiferation:
            case Eclair:
            case ImpactEtoileDeLancer: {
                Joueur joueurEnResolution = getAndResetJoueurEnCoursDeResolutionDAction();
                if (typesDeplacementsProvoques == TypesDeplacementsProvoques.Eclair) {
                    setJoueurEnDeplacement(joueurEnResolution, TypesDeplacement.Eclair);
                }
                else if (typesDeplacementsProvoques == TypesDeplacementsProvoques.Pestiferation) {
                    setJoueurEnDeplacement(joueurEnResolution, TypesDeplacement.Pestiferation);
                } else {
                    setJoueurEnDeplacement(joueurEnResolution, TypesDeplacement.ImpactEtoileDeLancer);
                }

                // On supprime les déplacements provoqués en sursis pour le joueur s'il y en avait
                stickyPartieCourante.supprimerDeplacementsProvoquesEnSursisPourJoueur(joueur);

                // The target starts from a copy of the current cell, so the player's own position
                // is not changed here.
                int nbCasesSaut = nbCasesImpact;
                SPoint destination = new SPoint(joueurEnResolution.getPositionSurPlateau());
                destination.addY(-nbCasesSaut, 0, getNbLignes() -1);

                TypeMouvement typeMouvement = TypeMouvement.DeplacementY;
                DirectionMouvement directionMouvement = new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, DirectionMouvementVertical.VersLeHaut);

                // On regarde si le saut provoque une collision avec des obstacles
                GestionnaireObstacles.CaseDestinationMvtModifiee caseDestinationMvtModifiee = gestionnaireObstacles.modifierCaseAtteignableSiObstacleSurChemin(joueurEnResolution, destination, joueurEnResolution.getPositionSurPlateau(), directionMouvement, typeMouvement, stickyPartieCourante.getNbLignes(), getNbColonnes());
                // The obstacle manager may shorten or redirect the jump, and returns null when
                // nothing is in the way.
                if (caseDestinationMvtModifiee != null) {
                    destination = caseDestinationMvtModifiee.getNouvelleDestination();
                    directionMouvement = caseDestinationMvtModifiee.getNouvelleDirectionMouvement();
                }

                CaseSelectionnableInformations infosSelecCaseImpact = new CaseSelectionnableInformations(stickyPartieCourante.getId(), destination, joueurEnResolution.getPositionSurPlateau(), directionMouvement, typeMouvement);

                String messageImpact;
                resultatInteraction.infosALogguer = new ArrayList<>();
                if (typesDeplacementsProvoques == TypesDeplacementsProvoques.Eclair) {
                    int ressourceUtilisationEclair = joueur.ressourceSelonSexe(R.string.partie_en_cours_utilisation_eclair_tour_joueur_m, R.string.partie_en_cours_utilisation_eclair_tour_joueur_f);
                    messageImpact = String.format(moteurGraphique.getResources().getString(ressourceUtilisationEclair, joueurEnResolution.getNom(), nbCasesImpact));
                } else if (typesDeplacementsProvoques == TypesDeplacementsProvoques.ImpactEtoileDeLancer) {
                    messageImpact = moteurGraphique.getResources().getString(R.string.partie_en_cours_recul_etoile_de_lancer);
                } else { // Pestiferation
                    // An ordinary plague hit adds a line naming the player who caused it before
                    // the generic line; an infection only gets the generic line.
                    if (!deplacementProvoque.isEstUneInfection()) {
                        Joueur joueurInfligeant = stickyPartieCourante.joueurDepuisId(deplacementProvoque.getIdJoueurInfligeant());
                        messageImpact = String.format(moteurGraphique.getResources().getString(R.string.partie_en_cours_pestiferation), joueurEnResolution.getNom(), joueurInfligeant.getNom());
                        resultatInteraction.infosALogguer.add(messageImpact);
                    }
                    messageImpact = String.format(moteurGraphique.getResources().getString(R.string.partie_en_cours_pestiferation_2));
                }
                resultatInteraction.infosALogguer.add(messageImpact);

                // Pour l'impact, seule la case de destination est sélectionnable
                resultatInteraction.demanderSelectionCases(infosSelecCaseImpact, joueur.getId());

                interactionPeutEtreJoueePourAdversaire = interactionPeutEtreJoueePourAdversaire(joueur, Collections.emptyList());

                if (typesDeplacementsProvoques == TypesDeplacementsProvoques.Eclair) {
                    setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_ImpactEclair);
                } else if (typesDeplacementsProvoques == TypesDeplacementsProvoques.ImpactEtoileDeLancer) {
                    setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_ImpactEtoileDeLancer);
                } else { // Pestiferation
                    setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_Pestiferation);
                }
                majStatsJoueursInfligeantDeplacementProvoque(joueur, deplacementProvoque);
                break;
            }
            // AsDuVolant: one D3 throw. The resolving player stays set and the move is never
            // played for an opponent.
            case AsDuVolant:
                    String messageAsDuVolant = moteurGraphique.getResources().getString(R.string.partie_en_cours_deplacement_deplacementbonus_asduvolant);
                    resultatInteraction.infosALogguer = new ArrayList<>();
                    resultatInteraction.infosALogguer.add(messageAsDuVolant);
                    HashMap<TypeDes, Integer> typeDesNbLances = new HashMap<>();
                    typeDesNbLances.put(TypeDes.D3, 1);
                    ajouterLancerDeDesAResultatStepJeu(typeDesNbLances, joueur, resultatInteraction);
                    stickyPartieCourante.setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_deplacementbonus1D3_asduvolant);
                    majStatsJoueursInfligeantDeplacementProvoque(joueur, deplacementProvoque);
                break;

            // Tactical move after a won combat: the winner picks among cells computed from the
            // opponents' positions and its own character.
            case DeplacementTactique: {
                Joueur joueurEnResolution = getAndResetJoueurEnCoursDeResolutionDAction();
                setJoueurEnDeplacement(joueurEnResolution, TypesDeplacement.DeplacementTactique);
                ArrayList<CaseSelectionnableInformations> caseSortieVainqueur = UtilitaireMouvements.caseAtteignaleSuiteAVictoireEnCombat(getStickyPartieId(),
                        getVersionMoteur(), joueurEnResolution,
                        stickyPartieCourante.getPositionsAdversairesJoueur(joueurEnResolution),
                        joueurEnResolution.getPersonnage(), getNbLignes(), getNbColonnes(),
                        getGestionnaireObstacles());

                String messageTactique = String.format(moteurGraphique.getResources().getString(R.string.partie_en_cours_deplacement_deplacementbonus_victoirecombat), joueur.getNom());
                resultatInteraction.demanderSelectionCases(caseSortieVainqueur, joueur.getId());
                resultatInteraction.infosALogguer = new ArrayList<>();
                resultatInteraction.infosALogguer.add(messageTactique);
                stickyPartieCourante.setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_victoireCombat);
                break;
            }

            // Gros choc : le joueur peut s'en protéger avec un klaxon si c'est possible
            case GrosChoc:
                    // Big shock. When compterObjet with its flag true finds a klaxon and the move
                    // allows a shield, the player is asked; a copy of the move goes into its box
                    // and its id is kept until the answer. Otherwise the shock is thrown at once
                    // and counted for the inflicter, and it may be played for the player only if
                    // the player holds neither a star nor a klaxon.
                    int nbKlaxons = joueur.compterObjet(stickyPartieCourante, Objet.TypeObjet.Klaxon, true);
                    int nbKlaxonsRestants = joueur.compterObjet(stickyPartieCourante, Objet.TypeObjet.Klaxon, false);

                    resultatInteraction.infosALogguer = new ArrayList<>();
                    if (nbKlaxons > 0 && deplacementProvoque.isUtilisationBouclierPossible()) {
                        // Le joueur décide (via le moteur graphique) s'il souhaite utiliser le klaxon et, le cas échéant,
                        // en utiliser combien
                        String messageGrosChocAvecKlaxon;
                        if (nbKlaxons == 1) {
                            int ressourceGrosChocKlaxon = joueur.ressourceSelonSexe(R.string.partie_en_cours_gros_choc_subi_avec_1_klaxon_m, R.string.partie_en_cours_gros_choc_subi_avec_1_klaxon_f);
                            messageGrosChocAvecKlaxon = String.format(moteurGraphique.getResources().getString(ressourceGrosChocKlaxon), joueur.getNom());
                        }
                        else {
                            int ressourceGrosChocKlaxon = joueur.ressourceSelonSexe(R.string.partie_en_cours_gros_choc_subi_avec_x_klaxons_m, R.string.partie_en_cours_gros_choc_subi_avec_x_klaxons_f);
                            messageGrosChocAvecKlaxon = String.format(moteurGraphique.getResources().getString(ressourceGrosChocKlaxon), joueur.getNom(), nbKlaxons);
                        }
                        resultatInteraction.infosALogguer.add(messageGrosChocAvecKlaxon);

                        resultatInteraction.demanderChoixKlaxon(joueur.getId(), UtilitaireMouvements.calculerIndicationsGrosChoc(this, joueur, getNbLignes(), getNbColonnes()), nbKlaxons, nbKlaxonsRestants == 0);
                        stickyPartieCourante.setChocEnAttenteDeKlaxonEstUnGrosChoc(true);
                        // On enregistre le déplacement provoqué en attente de l'utilisation du ou des klaxons
                        long deplacementProvoqueEnSursis = DeplacementProvoque.getBox().put(new DeplacementProvoque(deplacementProvoque, false));
                        // The copy is built with false, and surChoixUtilisationKlaxon finds it
                        // again through this id.
                        stickyPartieCourante.setIdDeplacementProvoqueEnAttenteDeKlaxon(deplacementProvoqueEnSursis);
                        stickyPartieCourante.setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ChoixUtilisationKlaxon);
                    } else {
                        stickyPartieCourante.supprimerDeplacementsProvoquesEnSursisPourJoueur(joueur);
                        declencherGrosChoc(resultatInteraction, joueur);
                        majStatsJoueursInfligeantDeplacementProvoque(joueur, deplacementProvoque);
                        interactionPeutEtreJoueePourAdversaire = interactionPeutEtreJoueePourAdversaire(joueur, Arrays.asList(Objet.TypeObjet.Etoile, Objet.TypeObjet.Klaxon));
                    }
                break;

            // Petit choc : le joueur peut s'en protéger avec un klaxon si c'est possible
            case PetitChoc:
                    // Small shock: the same flow as the big shock, with the small-shock flag and a
                    // D6 throw.
                    int nbKlaxonsJV = joueur.compterObjet(stickyPartieCourante, Objet.TypeObjet.Klaxon, true);
                    int nbKlaxonsRestantsJV = joueur.compterObjet(stickyPartieCourante, Objet.TypeObjet.Klaxon, false);

                    resultatInteraction.infosALogguer = new ArrayList<>();
                    if (nbKlaxonsJV > 0 && deplacementProvoque.isUtilisationBouclierPossible()) {
                        // Le joueur décide (via le moteur graphique) s'il souhaite utiliser le klaxon et, le cas échéant,
                        // en utiliser combien
                        String messagePetitChocAvecKlaxon;
                        if (nbKlaxonsJV == 1) {
                            int ressourcePetitChocKlaxon = joueur.ressourceSelonSexe(R.string.partie_en_cours_petit_choc_subi_avec_1_klaxon_m, R.string.partie_en_cours_petit_choc_subi_avec_1_klaxon_f);
                            messagePetitChocAvecKlaxon = String.format(moteurGraphique.getResources().getString(ressourcePetitChocKlaxon), joueur.getNom());
                        }
                        else {
                            int ressourcePetitChocKlaxon = joueur.ressourceSelonSexe(R.string.partie_en_cours_petit_choc_subi_avec_x_klaxons_m, R.string.partie_en_cours_petit_choc_subi_avec_x_klaxons_f);
                            messagePetitChocAvecKlaxon = String.format(moteurGraphique.getResources().getString(ressourcePetitChocKlaxon), joueur.getNom(), nbKlaxonsJV);
                        }
                        resultatInteraction.infosALogguer.add(messagePetitChocAvecKlaxon);

                        resultatInteraction.demanderChoixKlaxon(joueur.getId(), UtilitaireMouvements.calculerIndicationsPetitChoc(this, joueur, this.getNbLignes(), this.getNbColonnes()), nbKlaxonsJV, nbKlaxonsRestantsJV == 0);
                        stickyPartieCourante.setChocEnAttenteDeKlaxonEstUnGrosChoc(false);

                        // On enregistre le déplacement provoqué en attente de l'utilisation du ou des klaxons
                        long deplacementProvoqueEnSursis = DeplacementProvoque.getBox().put(new DeplacementProvoque(deplacementProvoque, false));
                        stickyPartieCourante.setIdDeplacementProvoqueEnAttenteDeKlaxon(deplacementProvoqueEnSursis);
                        stickyPartieCourante.setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ChoixUtilisationKlaxon);
                    } else {
                        stickyPartieCourante.supprimerDeplacementsProvoquesEnSursisPourJoueur(joueur);
                        declencherPetitChoc(resultatInteraction, joueur);
                        majStatsJoueursInfligeantDeplacementProvoque(joueur, deplacementProvoque);
                        interactionPeutEtreJoueePourAdversaire = interactionPeutEtreJoueePourAdversaire(joueur, Arrays.asList(Objet.TypeObjet.Etoile, Objet.TypeObjet.Klaxon));
                    }
                break;

            // Shortcut: thrown at once, and played for the player unless the player holds a star.
            case PriseRaccourci:
                declencherDeplacementRaccourci(resultatInteraction, joueur);
                interactionPeutEtreJoueePourAdversaire = interactionPeutEtreJoueePourAdversaire(joueur, Arrays.asList(Objet.TypeObjet.Etoile));
                break;
        }

        // Mémorisation de l'état du résultat en sortie du step
        setFuturResultatStepJeu(resultatInteraction);

        // The future step is stored first; then control goes either to the active player acting
        // for the affected one or to the affected player.
        ResultatStepJeu resultat;
        if (interactionPeutEtreJoueePourAdversaire) {
            resultat = majResultatStepJeuPourInteractionJoueeParAdversaire(resultatStepJeu, resultatInteraction, joueur);
        } else {
           // Sinon, la main passe au joueur/à l'IA
           resultat = setNouveauJoueurEnInteraction(resultatStepJeu, joueur);
        }

        // The game is queued for saving once, whatever branch ran.
        donneesASauvegarder.setStickyPartie(stickyPartieCourante);
        return resultat;
    }

    /**
     * Older provoked-move path. It has no branch for hole, ice or throwing-star impacts, which
     * leave an empty future step, and it offers the klaxon on the klaxon count alone. For
     * lightning and plague, the active player selects the cell on the moved player's behalf and
     * gets the interaction.
     */
    @Deprecated
    ResultatStepJeu declencherDeplacementProvoque(Joueur joueurProcessantDeplacement, DeplacementProvoque deplacementProvoque) {
        Joueur joueurEnInteraction = joueurProcessantDeplacement;
        TypesDeplacementsProvoques typeDeplacement = deplacementProvoque.getTypeDeplacementProvoque();
        int nbCasesFixe = deplacementProvoque.getNbCasesDeplacementFixe();

        ResultatStepJeu resultat = new ResultatStepJeu();
        ResultatStepJeu futurResultat = new ResultatStepJeu();
        // The resolving player is set first; some branches take and clear it.
        setJoueurEnCoursDeResolutionDAction(joueurProcessantDeplacement);

        switch (typeDeplacement) {
            case PriseRaccourci:
                declencherDeplacementRaccourci(futurResultat, joueurProcessantDeplacement);
                break;
            case GrosChoc: {
                // Calcul du nombre de klaxons du joueur
                int nbKlaxons = joueurProcessantDeplacement.compterObjet(stickyPartieCourante, Objet.TypeObjet.Klaxon, true);
                int nbKlaxonsNonUtilisables = joueurProcessantDeplacement.compterObjet(stickyPartieCourante, Objet.TypeObjet.Klaxon, false);

                futurResultat.infosALogguer = new ArrayList<>();
                // Le joueur a des klaxons, on lui demande s'il veut les utiliser
                if (nbKlaxons > 0) {
                    String infoChoixGrosChoc;
                    if (nbKlaxons == 1) {
                        infoChoixGrosChoc = String.format(moteurGraphique.getResources().getString(
                                joueurProcessantDeplacement.ressourceSelonSexe(R.string.partie_en_cours_gros_choc_subi_avec_1_klaxon_m, R.string.partie_en_cours_gros_choc_subi_avec_1_klaxon_f)),
                                joueurProcessantDeplacement.getNom());
                    } else {
                        infoChoixGrosChoc = String.format(moteurGraphique.getResources().getString(
                                joueurProcessantDeplacement.ressourceSelonSexe(R.string.partie_en_cours_gros_choc_subi_avec_x_klaxons_m, R.string.partie_en_cours_gros_choc_subi_avec_x_klaxons_f)),
                                joueurProcessantDeplacement.getNom(), nbKlaxons);
                    }

                    futurResultat.infosALogguer.add(infoChoixGrosChoc);

                    futurResultat.demanderChoixKlaxon(
                            joueurProcessantDeplacement.getId(),
                            UtilitaireMouvements.calculerIndicationsGrosChoc(this, joueurProcessantDeplacement, getNbLignes(), getNbColonnes()),
                            nbKlaxons, nbKlaxonsNonUtilisables == 0);

                    stickyPartieCourante.setChocEnAttenteDeKlaxonEstUnGrosChoc(true);
                    // Persister le deplacement provoque dans la box et son id dans stickyPartieCourante
                    long idDeplacement = DeplacementProvoque.getBox().put(new DeplacementProvoque(deplacementProvoque, false));
                    stickyPartieCourante.setIdDeplacementProvoqueEnAttenteDeKlaxon(idDeplacement);
                    stickyPartieCourante.setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ChoixUtilisationKlaxon);
                    break;
                } else {
                    // Pas de klaxons chez le joueur, appliquer directement les effets du gros choc
                    stickyPartieCourante.supprimerDeplacementsProvoquesEnSursisPourJoueur(joueurProcessantDeplacement);
                    declencherGrosChoc(futurResultat, joueurProcessantDeplacement);
                    // Update des statistiques
                    majStatsJoueursInfligeantDeplacementProvoque(joueurProcessantDeplacement, deplacementProvoque);
                    break;
                }
            }
            case PetitChoc: {
                // Calcul du nombre de klaxons du joueur
                int nbKlaxons = joueurProcessantDeplacement.compterObjet(stickyPartieCourante, Objet.TypeObjet.Klaxon, true);
                int nbKlaxonsNonUtilisables = joueurProcessantDeplacement.compterObjet(stickyPartieCourante, Objet.TypeObjet.Klaxon, false);
                futurResultat.infosALogguer = new ArrayList<>();
                // Le joueur a des klaxons, on lui demande s'il veut les utiliser
                if (nbKlaxons > 0) {
                    String infoChoixPetitChoc;
                    if (nbKlaxons == 1) {
                        infoChoixPetitChoc = String.format(moteurGraphique.getResources().getString(
                                joueurProcessantDeplacement.ressourceSelonSexe(R.string.partie_en_cours_petit_choc_subi_avec_1_klaxon_m, R.string.partie_en_cours_petit_choc_subi_avec_1_klaxon_f)),
                                joueurProcessantDeplacement.getNom());
                    } else {
                        infoChoixPetitChoc = String.format(moteurGraphique.getResources().getString(
                                joueurProcessantDeplacement.ressourceSelonSexe(R.string.partie_en_cours_petit_choc_subi_avec_x_klaxons_m, R.string.partie_en_cours_petit_choc_subi_avec_x_klaxons_f)),
                                joueurProcessantDeplacement.getNom(), nbKlaxons);
                    }

                    futurResultat.infosALogguer.add(infoChoixPetitChoc);
                    futurResultat.demanderChoixKlaxon(
                            joueurProcessantDeplacement.getId(),
                            UtilitaireMouvements.calculerIndicationsPetitChoc(this, joueurProcessantDeplacement, getNbLignes(), getNbColonnes()),
                            nbKlaxons, nbKlaxonsNonUtilisables == 0);

                    stickyPartieCourante.setChocEnAttenteDeKlaxonEstUnGrosChoc(false);
                    // Persister le deplacement provoque dans la box et son id dans stickyPartieCourante
                    long idDeplacement = DeplacementProvoque.getBox().put(new DeplacementProvoque(deplacementProvoque, false));
                    stickyPartieCourante.setIdDeplacementProvoqueEnAttenteDeKlaxon(idDeplacement);
                    stickyPartieCourante.setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ChoixUtilisationKlaxon);
                    break;
                } else {
                    // Pas de klaxons chez le joueur, appliquer directement les effets du petit choc
                    stickyPartieCourante.supprimerDeplacementsProvoquesEnSursisPourJoueur(joueurProcessantDeplacement);
                    declencherPetitChoc(futurResultat, joueurProcessantDeplacement);
                    // Update des statistiques
                    majStatsJoueursInfligeantDeplacementProvoque(joueurProcessantDeplacement, deplacementProvoque);
                    break;
                }
            }
            case DeplacementTactique: {
                // Le joueur possède un "déplacement tactique" à jouer suite à sa victoire en combat
                // On affiche la selection des cases disponibles sur le plateau
                Joueur joueurEnCoursDeplacementTactique = getAndResetJoueurEnCoursDeResolutionDAction();
                setJoueurEnDeplacement(joueurEnCoursDeplacementTactique, TypesDeplacement.DeplacementTactique);

                ArrayList<CaseSelectionnableInformations> listeCasesAtteignablesDTactique =
                        UtilitaireMouvements.caseAtteignaleSuiteAVictoireEnCombat(
                                getStickyPartieId(), getVersionMoteur(), joueurEnCoursDeplacementTactique,
                                stickyPartieCourante.getPositionsAdversairesJoueur(joueurEnCoursDeplacementTactique),
                                joueurEnCoursDeplacementTactique.getPersonnage(), getNbLignes(), getNbColonnes(),
                                getGestionnaireObstacles()
                        );

                // Message contextuel pour le deplacement tactique
                String messageContextuel = String.format(moteurGraphique.getResources().getString(
                        R.string.partie_en_cours_deplacement_deplacementbonus_victoirecombat), joueurProcessantDeplacement.getNom());
                // On place l'affichage des cases possibles.
                futurResultat.demanderSelectionCases(listeCasesAtteignablesDTactique, joueurProcessantDeplacement.getId());
                futurResultat.infosALogguer = new ArrayList<>();
                futurResultat.infosALogguer.add(messageContextuel);
                stickyPartieCourante.setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_victoireCombat);
                break;
            }
            case AsDuVolant: {
                // Déplacement bonus "As du volant" : lancer d'1D3
                futurResultat.infosALogguer = new ArrayList<>();
                futurResultat.infosALogguer.add(moteurGraphique.getResources().getString(
                        R.string.partie_en_cours_deplacement_deplacementbonus_asduvolant));
                HashMap<TypeDes, Integer> desALancer = new HashMap<>();
                desALancer.put(TypeDes.D3, 1);
                ajouterLancerDeDesAResultatStepJeu(desALancer, joueurProcessantDeplacement, futurResultat);

                stickyPartieCourante.setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_deplacementbonus1D3_asduvolant);
                // Update des statistiques
                majStatsJoueursInfligeantDeplacementProvoque(joueurProcessantDeplacement, deplacementProvoque);
                break;
            }
            case Eclair:
            case Pestiferation: {
                // Eclair ou Pestiferation : déplacement d'un nombre fixe de cases,
                // la case de destination est sélectionnée par le joueur actif
                Joueur joueurEnCoursDeDeplacement = getAndResetJoueurEnCoursDeResolutionDAction();
                if (typeDeplacement == TypesDeplacementsProvoques.Eclair) {
                    setJoueurEnDeplacement(joueurEnCoursDeDeplacement, TypesDeplacement.Eclair);
                } else {
                    setJoueurEnDeplacement(joueurEnCoursDeDeplacement, TypesDeplacement.Pestiferation);
                }


                // Supprimer l'événement de déplacement provoqué de la sticky partie, puisqu'il va être maintenant traité
                stickyPartieCourante.supprimerDeplacementsProvoquesEnSursisPourJoueur(joueurProcessantDeplacement);

                SPoint positionArrivee = new SPoint(joueurEnCoursDeDeplacement.getPositionSurPlateau());
                // Déplacement de nbCasesFixe cases vers le haut, borné au plateau
                positionArrivee.addY(-nbCasesFixe, 0, getNbLignes() - 1);
                TypeMouvement typeMouvement = TypeMouvement.DeplacementY;
                DirectionMouvement directionMouvement = new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, DirectionMouvementVertical.VersLeHaut);
                // On vérifie si un obstacle sur le parcours modifie la destination
                GestionnaireObstacles.CaseDestinationMvtModifiee caseDestinationModifieeCausePrsOuKbbSurChemin =
                        gestionnaireObstacles.modifierCaseAtteignableSiObstacleSurChemin(joueurEnCoursDeDeplacement, positionArrivee, joueurEnCoursDeDeplacement.getPositionSurPlateau(), directionMouvement, typeMouvement, stickyPartieCourante.getNbLignes(), getNbColonnes());
                if (caseDestinationModifieeCausePrsOuKbbSurChemin != null) {
                    // Obstacle sur le parcours, la destination et la direction sont modifiées
                    positionArrivee = caseDestinationModifieeCausePrsOuKbbSurChemin.getNouvelleDestination();
                    directionMouvement = caseDestinationModifieeCausePrsOuKbbSurChemin.getNouvelleDirectionMouvement();
                }
                // La nouvelle position est calculée, on l'envoie au moteurGraphique via la fonction demanderSelectionCases du futurResultat
                CaseSelectionnableInformations uniquePositionDestinationPrsOuECl = new CaseSelectionnableInformations(
                        stickyPartieCourante.getId(),
                        positionArrivee,
                        joueurEnCoursDeDeplacement.getPositionSurPlateau(),
                        directionMouvement,
                        typeMouvement
                );
                String messageDeplacementProvoque;
                if (typeDeplacement == TypesDeplacementsProvoques.Eclair) {
                    int idRessourceAccordeAuSexeJoueur = joueurProcessantDeplacement.ressourceSelonSexe(R.string.partie_en_cours_utilisation_eclair_tour_joueur_m, R.string.partie_en_cours_utilisation_eclair_tour_joueur_f);
                    messageDeplacementProvoque = String.format(moteurGraphique.getResources().getString(
                            idRessourceAccordeAuSexeJoueur, joueurEnCoursDeDeplacement.getNom(), nbCasesFixe));
                    futurResultat.infosALogguer = new ArrayList<>();
                } else {
                    Joueur joueurProvocateur = stickyPartieCourante.joueurDepuisId(deplacementProvoque.getIdJoueurInfligeant());

                    String joueurInteractionPestiferation = String.format(moteurGraphique.getResources().getString(
                            R.string.partie_en_cours_pestiferation),
                            joueurEnCoursDeDeplacement.getNom(), joueurProvocateur.getNom());

                    futurResultat.infosALogguer = new ArrayList<>();
                    futurResultat.infosALogguer.add(joueurInteractionPestiferation);
                    messageDeplacementProvoque = String.format(moteurGraphique.getResources().getString(
                            R.string.partie_en_cours_pestiferation_2));
                }
                futurResultat.infosALogguer.add(messageDeplacementProvoque);
                // On place l'affichage des cases possibles.
                futurResultat.demanderSelectionCases(uniquePositionDestinationPrsOuECl, getJoueurActif().getId());
                // L'interaction est jouée par le joueur actif pour le joueur déplacé
                futurResultat.interactionJoueePourAdversaire = true;
                futurResultat.setInformationsInteractionJoueePourAdversaire(stickyPartieCourante.getJoueurActif(), joueurEnCoursDeDeplacement);
                // Le joueur actif devient le joueur en interaction
                joueurEnInteraction = stickyPartieCourante.getJoueurActif();

                if (typeDeplacement == TypesDeplacementsProvoques.Eclair) {
                    setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_ImpactEclair);
                } else {
                    setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_Pestiferation);
                }
                // Update des statistiques
                majStatsJoueursInfligeantDeplacementProvoque(joueurProcessantDeplacement, deplacementProvoque);
                break;
            }
        }
        setFuturResultatStepJeu(futurResultat);
        // Control goes to joueurEnInteraction, which is the active player for lightning and plague
        // and the moved player otherwise.
        resultat = setNouveauJoueurEnInteraction(resultat, joueurEnInteraction);
        donneesASauvegarder.setStickyPartie(stickyPartieCourante);
        return resultat;
    }

    @Deprecated
    ResultatStepJeu declencherCombatSiCaseContientAutreJoueur(Joueur joueurProcessantDeplacement) {
        return gestionnaireCombat.declencherCombatSiCaseContientAutreJoueur(joueurProcessantDeplacement);
    }

    public ResultatStepJeu declencherCombatEntreJoueurs(GestionnaireCombat.InformationsCombat informationsCombat) {
        return gestionnaireCombat.declencherCombatEntreJoueurs(informationsCombat);
    }

    public ResultatStepJeu declencherAttaqueDansLeDos(Joueur attaquant, Joueur defenseur) {
        return gestionnaireCombat.declencherAttaqueDansLeDos(attaquant, defenseur);
    }

    /**
     * The defender leaves the list of moved players before the bite combat.
     */
    public ResultatStepJeu declencherAttaqueDeMorsure(Joueur attaquant, Joueur defenseur) {
        // Le défenseur n'est plus considéré comme joueur déplacé
        this.stickyPartieCourante.supprimerJoueurDeplace(defenseur);
        return gestionnaireCombat.declencherAttaqueDeMorsure(attaquant, defenseur);
    }

    /**
     * Shortcut: one D10 throw, or two with MaitriseDesRaccourcis. The landing hints are computed
     * from the current position, and the waiting reason routes the result to the shortcut
     * handling.
     */
    private void declencherDeplacementRaccourci(ResultatStepJeu futurResultatStepJeu, Joueur joueurProcessantDeplacement) {
        // Le joueur possède un "déplacement provoqué" à jouer : une prise de raccourci
        futurResultatStepJeu.infosALogguer = new ArrayList<>();
        int idRessourceAccordeAuSexeJoueur = joueurProcessantDeplacement.ressourceSelonSexe(R.string.partie_en_cours_raccourci_subi_m, R.string.partie_en_cours_raccourci_subi_f);
        String messageDeplacementProvoque = String.format(moteurGraphique.getResources().getString(idRessourceAccordeAuSexeJoueur), joueurProcessantDeplacement.getNom());
        futurResultatStepJeu.infosALogguer.add(messageDeplacementProvoque);

        HashMap<TypeDes, Integer> desALancer = new HashMap<>();
        // La maîtrise des raccourcis donne un D10 supplémentaire
        if (joueurProcessantDeplacement.getPersonnage().getListeReglesSpeciales(this.getVersionMoteur()).contains(ReglesSpeciales.MaitriseDesRaccourcis)) {
            desALancer.put(TypeDes.D10, 2);
        } else {
            desALancer.put(TypeDes.D10, 1);
        }
        ajouterLancerDeDesAResultatStepJeu(desALancer, joueurProcessantDeplacement, futurResultatStepJeu);

        futurResultatStepJeu.indicationsChocOuRaccourci = UtilitaireMouvements.calculerIndicationsRaccourci(this, joueurProcessantDeplacement.getPositionSurPlateau(), getNbLignes(), getNbColonnes());
        stickyPartieCourante.setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_Raccourci);
    }

    /**
     * Big shock: one D10 throw with its hint cells; the waiting reason routes the result to the
     * big-shock handling.
     */
    private void declencherGrosChoc(ResultatStepJeu futurResultatStepJeu, Joueur joueurProcessantDeplacement) {
        // Le joueur subit un "gros choc" : lancer d'1D10
        futurResultatStepJeu.infosALogguer = new ArrayList<>();
        String messageDeplacementProvoque = String.format(moteurGraphique.getResources().getString(R.string.partie_en_cours_gros_choc_subi), joueurProcessantDeplacement.getNom());
        futurResultatStepJeu.infosALogguer.add(messageDeplacementProvoque);

        HashMap<TypeDes, Integer> desALancer = new HashMap<>();
        desALancer.put(TypeDes.D10, 1);
        ajouterLancerDeDesAResultatStepJeu(desALancer, joueurProcessantDeplacement, futurResultatStepJeu);

        futurResultatStepJeu.indicationsChocOuRaccourci = UtilitaireMouvements.calculerIndicationsGrosChoc(this, joueurProcessantDeplacement, getNbLignes(), getNbColonnes());
        stickyPartieCourante.setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_GrosChoc);
    }

    /**
     * Small shock: one D6 throw with its hint cells and its own waiting reason.
     */
    private void declencherPetitChoc(ResultatStepJeu futurResultatStepJeu, Joueur joueurProcessantDeplacement) {
        // Le joueur subit un "petit choc" : lancer d'1D6
        futurResultatStepJeu.infosALogguer = new ArrayList<>();
        String messageDeplacementProvoque = String.format(moteurGraphique.getResources().getString(R.string.partie_en_cours_petit_choc_subi), joueurProcessantDeplacement.getNom());
        futurResultatStepJeu.infosALogguer.add(messageDeplacementProvoque);

        HashMap<TypeDes, Integer> desALancer = new HashMap<>();
        desALancer.put(TypeDes.D6, 1);
        ajouterLancerDeDesAResultatStepJeu(desALancer, joueurProcessantDeplacement, futurResultatStepJeu);

        futurResultatStepJeu.indicationsChocOuRaccourci = UtilitaireMouvements.calculerIndicationsPetitChoc(this, joueurProcessantDeplacement, getNbLignes(), getNbColonnes());
        stickyPartieCourante.setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_PetitChoc);
    }


    // Gestion des interactions jouées par le joueur actif pour un adversaire
    public boolean interactionPeutEtreJoueePourAdversaire(Joueur joueurEnAttenteInteraction, List<Objet.TypeObjet> typeObjetsAverifier) {
        // Playing for an opponent is only possible in online games from V23 with the option
        // enabled, for a player who is neither active nor the interaction player, and who holds
        // none of the listed objects; an empty list blocks nothing.
        boolean interactionPeutEtreJouee = true;
        // Uniquement en ligne, à partir de la V23, si l'option est activée et si le joueur n'est ni actif ni en interaction
        if (!stickyPartieCourante.partieEstEnLigne() ||
                getVersionMoteur() < VersionsMoteurDeJeu.VersionsMoteur.V23.getId() ||
                !stickyPartieCourante.isJouerDepProvoquesPourAdversaires() ||
                joueurEnAttenteInteraction.getId() == stickyPartieCourante.getJoueurActif().getId() ||
                joueurEnAttenteInteraction.getId() == stickyPartieCourante.getIdJoueurEnInteraction()
        ) {
            return false;
        }

        // Impossible si le joueur possède l'un des objets passés en paramètre
        for (Objet.TypeObjet typeObjetAVerifier : typeObjetsAverifier) {
            // possedeObjet is called with its flag true.
            if (joueurEnAttenteInteraction.possedeObjet(this.stickyPartieCourante, typeObjetAVerifier, true)) {
                interactionPeutEtreJouee = false;
                break;
            }
        }
        return interactionPeutEtreJouee;
    }

    /**
     * Hands an opponent's interaction to the active player: cell selection and dice, when present,
     * are attributed to the active player, the step becomes the future step, and the camera
     * follows the opponent.
     */
    public ResultatStepJeu majResultatStepJeuPourInteractionJoueeParAdversaire(ResultatStepJeu resultatActuel, ResultatStepJeu resultatAdversaire, Joueur joueurEnAttenteInteraction) {
        // Les sélections de cases et lancers de dés sont confiés au joueur actif
        resultatAdversaire.setInformationsInteractionJoueePourAdversaire(getJoueurActif(), joueurEnAttenteInteraction);
        resultatAdversaire.interactionJoueePourAdversaire = true;
        // Only the requests actually present are redirected.
        if (!resultatAdversaire.getDemanderSelectionCases().isEmpty()) {
            resultatAdversaire.setIdJoueurSelectionnantCase(getJoueurActif().getId());
        }
        if (resultatAdversaire.desALancer != null) {
            resultatAdversaire.setIdJoueurLancantLesDes(getJoueurActif().getId());
        }

        setFuturResultatStepJeu(resultatAdversaire);
        return setNouveauJoueurEnInteraction(resultatActuel, getJoueurActif(), joueurEnAttenteInteraction);
    }


    // CHANGEMENT DE TOUR
    ResultatStepJeu finDuJoueurActif() {
        // Ends the active player's turn: its state is set to played, the index is advanced, and
        // the game and the player are queued for saving. The returned step is empty.
        ResultatStepJeu resultatStepJeu = new ResultatStepJeu();

        Joueur joueurActif = this.stickyPartieCourante.getJoueurActif();
        joueurActif.setEtatDsLeTour(Joueur.EtatDsLeTour.AJoue);

        stickyPartieCourante.incrementerIndexJoueurActif();

        // On a terminé les actions pour le joueur actif, on sauvegarde la partie et son état
        donneesASauvegarder.setStickyPartie(stickyPartieCourante);
        donneesASauvegarder.ajouterJoueurASauvegarder(joueurActif);
        return resultatStepJeu;
    }

    @Override
    public int numeroDuTour() {
        return this.stickyPartieCourante.getNumeroTourCourant();
    }

    /**
     * Players can only join before turn 1.
     */
    @Override
    protected void ajouterJoueur(Joueur joueur) throws PartieADemarreeException {
        if (partieADemarre()) {
            throw new PartieADemarreeException();
        } else {
            stickyPartieCourante.ajouterJoueur(joueur);
        }
    }

    /**
     * The first trap on the cell decides, through the player's own obstacle rule; no trap gives
     * false. The player is looked up in the game's list, so an unknown id with a trap on the cell
     * throws NullPointerException.
     */
    @Override
    public boolean joueurIgnorePiegeSurCase(long joueurId, SPoint position) {
        List<CaseObstacle> listeCasesObstacleCourant = gestionnaireObstacles.getCasesObstacleNonDetruitSurPoint(position);
        Joueur joueurCourant = null;
        for (Joueur joueurCorrespondantId : stickyPartieCourante.getListeJoueurs()) {
            if (joueurCorrespondantId.getId() == joueurId) {
                joueurCourant = joueurCorrespondantId;
                break;
            }
        }
        boolean ignore = false;
        for (CaseObstacle caseObstacle : listeCasesObstacleCourant) {
            if (caseObstacle.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Piege)) {
                ignore = joueurCourant.ignoreObstacle(caseObstacle, getVersionMoteur());
                break;
            }
        }
        return ignore;
    }

    /************************************************/
    /******        getInfosContextuelle*************/
    /**********************************************/

    @Override
    public InfosContextuelles getInfosContextuelleObstacle(TypeObstacle.NomObstacle nom, SPoint positionReferenceCase) {
        // The contextual-info getters only forward to infosContextuellesUtils, which
        // reinitialiserPourNouvellePartie builds.
        return infosContextuellesUtils.getInfosContextuelleObstacleSurCase(nom, positionReferenceCase);
    }

    @Override
    public InfosContextuelles getInfosContextuelleDetailsJoueur(long idJoueur, int laQuelle) {
        return infosContextuellesUtils.getInfosContextuelleDetailsJoueur(idJoueur, laQuelle);
    }

    @Override
    public InfosContextuelles getInfosContextuelleDetailsEquipeDepuisJoueur(long idJoueur, int laQuelle) {
        return infosContextuellesUtils.getInfosContextuelleDetailsEquipeDepuisJoueur(idJoueur, laQuelle);
    }

    @Override
    public InfosContextuelles getInfosContextuelleDetailsEquipe(long idEquipe) {
        return infosContextuellesUtils.getInfosContextuelleDetailsEquipe(idEquipe);
    }

    @Override
    public InfosContextuelles getInfosContextuelleDetailsEquipe(long idJoueur, int laQuelle) {
        return infosContextuellesUtils.getInfosContextuelleDetailsEquipe(idJoueur, laQuelle);
    }

    @Override
    public InfosContextuelles getInfosContextuelleDetailsJoueur(long idJoueur) {
        return infosContextuellesUtils.getInfosContextuelleDetailsJoueur(idJoueur);
    }

    @Override
    public InfosContextuelles getInfosContextuelleDetailsEquipeDepuisJoueur(long idJoueur) {
        return infosContextuellesUtils.getInfosContextuelleDetailsEquipeDepuisJoueur(idJoueur);
    }
    @Override
    public List<Joueur> recupererListeJoueurs() {
        return stickyPartieCourante.getListeJoueurs();
    }

    @Override
    public List<Joueur> recupererListeJoueursOrdonneeSelonclassement() {
        return stickyPartieCourante.getListeJoueursOrdonneeSelonClassement();
    }
    /*********
     * Récupération de donnees
     ************************************************/

    @Override
    public List<AbstractScoreEquipe> recupererListeEquipessOrdonneeSelonclassement() {
        return stickyPartieCourante.getListeScoresEquipesOrdonnee();
    }

    /***********************************************/
    /** GESTION CASES CADEAUX                    **/
    /*********************************************/
    @Override
    public List<Objet> getListeObjetsJoueur(Joueur joueurCourant, boolean obligatoirementDeclenchable) {
        return joueurCourant.getListeObjets(stickyPartieCourante, obligatoirementDeclenchable);
    }

    @Override
    public int compterObjet(Joueur joueur, Objet.TypeObjet typeObjet, boolean avecObstruction) {
        return joueur.compterObjet(stickyPartieCourante, typeObjet, avecObstruction);
    }

    @Override
    public void ajouterCloudInteractionAuxDonneesASauvegarder(CloudInteraction cloudInteraction) {
        donneesASauvegarder.setCloudInteraction(cloudInteraction);
    }

    /**
     * New list of the gift cells whose gift is present; the next method returns the other cells.
     */
    @Override
    public List<CaseCadeau> recupererListeCasesCadeaux() {
        List<CaseCadeau> listeCasesCadeaux = new ArrayList<>();
        for (CaseCadeau caseCadeau : stickyPartieCourante.getListeCasesCadeaux()) {
            if (caseCadeau.isCadeauEstPresent())
                listeCasesCadeaux.add(caseCadeau);
        }
        return listeCasesCadeaux;
    }

    @Override
    public List<CaseCadeau> recupererListeCasesCadeauxAbsents() {
        List<CaseCadeau> listeCasesCadeaux = new ArrayList<>();
        for (CaseCadeau caseCadeau : stickyPartieCourante.getListeCasesCadeaux()) {
            if (!caseCadeau.isCadeauEstPresent())
                listeCasesCadeaux.add(caseCadeau);
        }
        return listeCasesCadeaux;
    }

    @Override
    public List<CaseObstacle> recupererListeCaseAvecObstacle() {
        return stickyPartieCourante.getListeToutesLesCasesObstacles();
    }

    /**
     * Lists, along one column, the cell just before each run of holes and the first cell after it,
     * scanning from start to end in the given direction. When the end lies behind the start, the
     * scan wraps around the board in two segments that pass through the off-board rows -1 and
     * getNbLignes. Different columns, or other directions, give an empty list. Example going down
     * column 2 from row 2 to row 8 with holes on rows 4 and 5: row 3 is added on entering the run
     * and row 6 on leaving it.
     */
    @Override
    public List<SPoint> recupererListeCaseAvecTrouEntre(SPoint positionDebut, SPoint positionFin, DirectionMouvement directionMouvement) {
        // Hole coordinates are fetched once; contains relies on SPoint equality.
        List<SPoint> listeCasesAvecTrous = new ArrayList<>();
        List<SPoint> listeCoordonneesCaseAvecTrous = stickyPartieCourante.getListeCoordonneesCasesAvecObstacle(TypeObstacle.NomObstacle.Trou);
        SPoint casePrecedente;
        if (positionDebut.getX() == positionFin.getX()) {
            if (directionMouvement.getDirectionMouvementVertical().equals(DirectionMouvementVertical.VersLeBas)) {
                // le parcours repasse par le haut du plateau quand l'arrivee est au-dessus du depart
                boolean versLeBas = positionDebut.getY() > positionFin.getY();
                int yDepart = positionDebut.getY(), yArrivee1, yDepart2, yArrivee2;
                // Moving down with the end above the start: the first segment runs to row
                // getNbLignes and the second from -1 to the end row. Otherwise there is a single
                // segment, and the Integer.MAX_VALUE marker keeps the second pair out.
                yArrivee1 = versLeBas ? getNbLignes() : positionFin.getY();
                yDepart2 = versLeBas ? -1 : Integer.MAX_VALUE;
                yArrivee2 = versLeBas ? positionFin.getY() : Integer.MAX_VALUE;
                List<Pair<Integer, Integer>> listeSegments = new ArrayList<>();
                listeSegments.add(new Pair<>(yDepart, yArrivee1));
                if (yDepart2 != Integer.MAX_VALUE)
                    listeSegments.add(new Pair<>(yDepart2, yArrivee2));
                // casePrecedente is not reset between the two segments, so a run can carry across
                // the wrap. A hole on the start row has no previous cell and is not reported.
                casePrecedente = null;
                boolean enTrou;
                for (Pair<Integer, Integer> segment : listeSegments) {
                    int ySegmentI = segment.first, ySegmentDestination = segment.second;
                    enTrou = false;
                    while (ySegmentI <= ySegmentDestination) {
                        SPoint pointCourant = new SPoint(positionDebut.getX(), ySegmentI);
                        if (listeCoordonneesCaseAvecTrous.contains(pointCourant)) {
                            if (casePrecedente != null && !listeCoordonneesCaseAvecTrous.contains(casePrecedente)) {
                                listeCasesAvecTrous.add(casePrecedente);
                                enTrou = true;
                            }
                        } else {
                            if (enTrou && listeCoordonneesCaseAvecTrous.contains(casePrecedente)) {
                                listeCasesAvecTrous.add(pointCourant);
                                enTrou = false;
                            }
                        }
                        ySegmentI++;
                        casePrecedente = pointCourant;
                    }
                    // A run still open when a segment ends is closed on the last scanned row
                    // (ySegmentI was already incremented past it).
                    if (enTrou)
                        listeCasesAvecTrous.add(new SPoint(positionDebut.getX(), ySegmentI - 1));
                }
            } else if (directionMouvement.getDirectionMouvementVertical().equals(DirectionMouvementVertical.VersLeHaut)) {
                // le parcours repasse par le bas du plateau quand l'arrivee est au-dessous du depart
                boolean versLeHaut = positionDebut.getY() < positionFin.getY();

                // Mirror of the downward case with decreasing rows: from the start down to -1,
                // then from getNbLignes down to the end.
                int yDepart = positionDebut.getY(), yArrivee1, yDepart2, yArrivee2;
                yArrivee1 = versLeHaut ? -1 : positionFin.getY();
                yDepart2 = versLeHaut ? getNbLignes() : Integer.MAX_VALUE;
                yArrivee2 = versLeHaut ? positionFin.getY() : Integer.MAX_VALUE;
                List<Pair<Integer, Integer>> listeSegments = new ArrayList<>();
                listeSegments.add(new Pair<>(yDepart, yArrivee1));
                if (yDepart2 != Integer.MAX_VALUE)
                    listeSegments.add(new Pair<>(yDepart2, yArrivee2));
                casePrecedente = null;
                boolean enTrou;
                for (Pair<Integer, Integer> segment : listeSegments) {
                    int ySegmentI = segment.first, ySegmentDestination = segment.second;
                    enTrou = false;
                    while (ySegmentI >= ySegmentDestination) {
                        SPoint pointCourant = new SPoint(positionDebut.getX(), ySegmentI);
                        if (listeCoordonneesCaseAvecTrous.contains(pointCourant)) {
                            if (casePrecedente != null && !listeCoordonneesCaseAvecTrous.contains(casePrecedente)) {
                                listeCasesAvecTrous.add(casePrecedente);
                                enTrou = true;
                            }
                        } else {
                            if (enTrou && listeCoordonneesCaseAvecTrous.contains(casePrecedente)) {
                                listeCasesAvecTrous.add(pointCourant);
                                enTrou = false;
                            }
                        }
                        ySegmentI--;
                        casePrecedente = pointCourant;
                    }
                    // The last scanned row is ySegmentI + 1 because the loop already decremented
                    // past it.
                    if (enTrou)
                        listeCasesAvecTrous.add(new SPoint(positionDebut.getX(), ySegmentI + 1));
                }
            }
        }
        return listeCasesAvecTrous;
    }

    /**
     * Each pre-phase maps to the same displayed phase as its phase; every other step is HorsPhase.
     */
    @Override
    public InfosTourCourant recupererInfosTourCourant() {
        int tourCourant = stickyPartieCourante.getNumeroTourCourant();
        int tourMax = stickyPartieCourante.getNbToursDeJeu();
        Joueur joueurActif = stickyPartieCourante.getJoueurActif();
        InfosTourCourant.InfoPhaseTour phaseTour;
        switch (sequencementSteps.stepCourant) {
            case PrePhaseDAction:
            case PhaseDAction:
                phaseTour = InfosTourCourant.InfoPhaseTour.PhaseDAction;
                break;
            case PrePhaseDeDeplacement:
            case PhaseDeDeplacement:
                phaseTour = InfosTourCourant.InfoPhaseTour.PhaseDeDeplacement;
                break;
            case PrePhaseDeDerapage:
            case PhaseDeDerapage:
                phaseTour = InfosTourCourant.InfoPhaseTour.PhaseDeDerapage;
                break;
            default:
                phaseTour = InfosTourCourant.InfoPhaseTour.HorsPhase;
        }
        return new InfosTourCourant(joueurActif, tourCourant, tourMax, phaseTour);
    }

    @Override
    public List<Joueur> getListeOrdonneeProchainsJoueurs() {
        return stickyPartieCourante.getListeOrdonneeProchainsJoueurs();
    }

    @Override
    public List<Joueur> getListeOrdonneeJoueurs() {
        return stickyPartieCourante.getListeOrdonneeJoueurs();
    }

    public List<CaseObstacle> getCasesObstaclesSurCase(SPoint position) {
        return stickyPartieCourante.getCasesObstaclesSurCase(position);
    }

    @Override
    public AbstractScoreEquipe getScoreEquipeDepuisJoueur(long idJoueur) {
        return stickyPartieCourante.getScoreEquipeDepuisJoueur(idJoueur);
    }

    @Override
    public AbstractScoreEquipe getScoreEquipe(long idEquipe) {
        return stickyPartieCourante.getScoreEquipe(idEquipe);
    }

    public int getClassementEquipe(int indexEquipe) {
        return stickyPartieCourante.getClassementEquipe(indexEquipe);
    }

    public int getNbEquipes() {
        return stickyPartieCourante.getNbEquipes();
    }

    public int getNbJoueurs() {
        return stickyPartieCourante.getNbJoueurs();
    }

    public int getIdEquipeClassee(int indexEquipeClassee) {
        return stickyPartieCourante.getIdEquipeClassee(indexEquipeClassee);
    }

    public List<Joueur> getListeCoequipiersJoueur(Joueur joueurCourant) {
        return stickyPartieCourante.getListeCoequipiersJoueur(joueurCourant);
    }


    // others
    public boolean obstacleAppartientAJoueurOuCoequipier(CaseObstacle caseObstacle, Joueur joueur) {
        return gestionnaireObstacles.obstacleAppartientAJoueurOuCoequipier(caseObstacle, joueur);
    }

    /**
     * Players are shuffled only for the first turn (turn number still 0) of an offline game.
     * Online games and later turns use the sorted order, so every device gets the same order.
     */
    private void determinerOrdreJoueurs() {
        if (stickyPartieCourante.getNumeroTourCourant() < 1 && !stickyPartieCourante.partieEstEnLigne())
            stickyPartieCourante.melangerListeJoueurs();
        else
            stickyPartieCourante.trierListeJoueursPourNouveauTour();
    }

    /******************************************************************/
    /*                        SETTERS ET GETTERS                     */
    public void majPositionJoueur(Joueur joueur, SPoint positionFinale, int nombreDeTours) {
        // Sets the new cell and adds the laps. When object bonus and malus are active, or on V2
        // and earlier, every player's gift bonus or malus is recomputed, as positions have
        // changed.
        joueur.setPositionSurPlateau(positionFinale);
        joueur.incrementerNombresTours(nombreDeTours);
        if (stickyPartieCourante.isBonusMalusObjetsActives() || getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V2.getId()) {
            for (Joueur joueurCourant : stickyPartieCourante.getListeJoueurs())
                joueurCourant.setBonusMalusObtentionCadeau(gestionnaireObtentionObjets.calculerBonusMalusPourJoueur(joueurCourant));
        }
    }



    /**
     * The graphical engine doubles as the Android Context for resources and broadcasts.
     */
    public Context getMoteurGraphique() {
        return moteurGraphique;
    }




    public List<Joueur> getListeJoueurs() {
        return stickyPartieCourante.getListeJoueurs();
    }

    public List<Joueur> getListeJoueursEquipe(int idEquipe) {
        return stickyPartieCourante.getListeJoueursEquipe(idEquipe);
    }

    public List<Joueur> getJoueursSurCaseAdjacente(Joueur joueurCourant) {
        return stickyPartieCourante.getJoueursSurCaseAdjacente(joueurCourant);
    }

    public List<Joueur> getAdversairesSurCaseAdjacente(Joueur joueurCourant) {
        return stickyPartieCourante.getAdversairesSurCaseAdjacente(joueurCourant);
    }

    /**
     * First player on the cell in ranking order, or null when the cell is empty.
     */
    public Joueur getJoueurSurCase(SPoint casePointe) {
        Joueur joueurASelectionner = null;
        for (Joueur joueur : stickyPartieCourante.getListeJoueursOrdonneeSelonClassement()) {
            if (joueur.getPositionSurPlateau().equals(casePointe)) {
                joueurASelectionner = joueur;
                break;
            }
        }
        return joueurASelectionner;
    }

    public List<Joueur> getListeAdversairessJoueur(Joueur joueurCourant) {
        return stickyPartieCourante.getListeAdversairessJoueur(joueurCourant);
    }

    /**
     * Ranking order matters: verifierDeclenchementCombat fights the first player of this list.
     */
    public List<Joueur> getAutresJoueursSurCase(Joueur joueurCourant) {
        List<Joueur> autresJoueurs = new ArrayList<>();
        for (Joueur joueur : stickyPartieCourante.getListeJoueursOrdonneeSelonClassement()) {
            if (joueur.getId() != joueurCourant.getId() && joueur.getPositionSurPlateau().equals(joueurCourant.getPositionSurPlateau()))
                autresJoueurs.add(joueur);
        }
        return autresJoueurs;
    }

    /**
     * Cell one row below, clamped to the board. On the last row it stays on the same row, so the
     * players sharing the current cell are returned instead.
     */
    public List<Joueur> getAutresJoueursSurCaseSous(Joueur joueurCourant) {
        List<Joueur> autresJoueurs = new ArrayList<>();
        SPoint casePositionnee = new SPoint(joueurCourant.getPositionSurPlateau());
        casePositionnee.addY(1, 0, getNbLignes() - 1);
        for (Joueur joueur : stickyPartieCourante.getListeJoueursOrdonneeSelonClassement()) {
            if (joueur.getId() != joueurCourant.getId() && joueur.getPositionSurPlateau().equals(casePositionnee))
                autresJoueurs.add(joueur);
        }
        return autresJoueurs;
    }

    /**
     * Same as getAutresJoueursSurCaseSous, except that teammates are left out in team games.
     */
    public List<Joueur> getAdversairesSurCaseSous(Joueur joueurCourant) {
        List<Joueur> autresJoueurs = new ArrayList<>();
        SPoint casePositionnee = new SPoint(joueurCourant.getPositionSurPlateau());
        casePositionnee.addY(1, 0, getNbLignes() - 1);
        for (Joueur joueur : stickyPartieCourante.getListeJoueursOrdonneeSelonClassement()) {
            if (joueur.getId() != joueurCourant.getId() && (!stickyPartieCourante.isPartieEnEquipe() || joueur.getEquipe() != joueurCourant.getEquipe()) && joueur.getPositionSurPlateau().equals(casePositionnee))
                autresJoueurs.add(joueur);
        }
        return autresJoueurs;
    }

    /**
     * All players tied for the lowest score; an empty player list gives an empty result.
     */
    public List<Joueur> getDerniersJoueurs() {
        List<Joueur> joueurs = new ArrayList<>();
        int scoreMin = Integer.MAX_VALUE;
        for (Joueur joueur : getListeJoueurs()) {
            if (scoreMin > joueur.getScore())
                scoreMin = joueur.getScore();
        }
        for (Joueur joueur : getListeJoueurs()) {
            if (joueur.getScore() == scoreMin)
                joueurs.add(joueur);
        }
        return joueurs;
    }

    @Override
    public Joueur getJoueurActif() {
        return stickyPartieCourante.getJoueurActif();
    }

    @Override
    public Joueur getJoueurEnInteraction() {
        return stickyPartieCourante.getJoueurEnInteraction();
    }

    @Override
    public boolean joueurEstDeplace(Joueur joueur) {
        return stickyPartieCourante.joueurEstDeplace(joueur);
    }

    public boolean joueurPossedeObjet(Joueur joueur, Objet.TypeObjet nomObjet, boolean obligatoirementDeclenchable) {
        return joueur.possedeObjet(stickyPartieCourante, nomObjet, obligatoirementDeclenchable);
    }

    @Override
    public Joueur joueurDepuisIndex(int index) {
        return stickyPartieCourante.joueurDepuisIndex(index);
    }

    /**
     * 1-based rank in ranking order; an unknown id gives the player count plus one.
     */
    @Override
    public int getClassementJoueur(long idJoueur) {
        int position = 1;
        for (Joueur joueur : stickyPartieCourante.getListeJoueursOrdonneeSelonClassement()) {
            if (joueur.getId() == idJoueur)
                break;
            else
                position++;
        }
        return position;
    }

    /**
     * Returns and clears the resolving player; the next method only reads it.
     */
    public Joueur getAndResetJoueurEnCoursDeResolutionDAction() {
        return stickyPartieCourante.getAndResetJoueurEnCoursDeResolutionDAction();
    }

    public Joueur getAndNotResetJoueurEnCoursDeResolutionDAction(){
        return stickyPartieCourante.getJoueurEnCoursDeResolutionDAction();
    }

    /**
     * Every change to the resolving, attacked or moving player queues the game for saving again.
     */
    public void setJoueurEnCoursDeResolutionDAction(Joueur joueurEnCoursDeResolutionDAction) {
        stickyPartieCourante.setJoueurEnCoursDeResolutionDAction(joueurEnCoursDeResolutionDAction);
        donneesASauvegarder.setStickyPartie(stickyPartieCourante);
    }

    /**
     * The game is queued for saving before the attacked player is read and cleared.
     */
    public Joueur getAndResetJoueurAttaque() {
        donneesASauvegarder.setStickyPartie(stickyPartieCourante);
        return stickyPartieCourante.getAndResetJoueurAttaque();
    }


    public void setJoueurAttaque(Joueur joueurAttaque) {
        stickyPartieCourante.setJoueurAttaque(joueurAttaque);
        donneesASauvegarder.setStickyPartie(stickyPartieCourante);
    }


    public Joueur getJoueurEnDeplacement() {
        return stickyPartieCourante.recupererJoueurEnDeplacement();
    }

    /**
     * null clears the moving player. Otherwise the player also records its last movement type and
     * is queued for saving.
     */
    public void setJoueurEnDeplacement(Joueur joueurEnDeplacement, TypesDeplacement dernierDeplacement) {
        stickyPartieCourante.setJoueurEnDeplacement(joueurEnDeplacement);
        if (joueurEnDeplacement != null) {
            joueurEnDeplacement.setDernierDeplacement(dernierDeplacement);
            donneesASauvegarder.ajouterJoueurASauvegarder(joueurEnDeplacement);
        }
        donneesASauvegarder.setStickyPartie(stickyPartieCourante);
    }

    @Deprecated
    public void ajouterDeplacementProvoque(DeplacementProvoque deplacementProvoque, Joueur joueur) {
        stickyPartieCourante.ajouterDeplacementProvoquePourJoueur(joueur, deplacementProvoque);
    }

    public void ajouterDeplacementProvoqueEnFinDeListe(DeplacementProvoque deplacementProvoque, Joueur joueur) {
        stickyPartieCourante.ajouterDeplacementProvoqueEnFinDeListePourJoueur(joueur, deplacementProvoque);
    }

    public void ajouterDeplacementProvoqueEnTeteDeListe(DeplacementProvoque deplacementProvoque, Joueur joueur) {
        stickyPartieCourante.ajouterDeplacementProvoqueEnTeteDeListePourJoueur(joueur, deplacementProvoque);
    }

    public void ajouterDeplacementProvoquePourJoueurALIndex(DeplacementProvoque deplacementProvoque, Joueur joueur, int index) {
        stickyPartieCourante.ajouterDeplacementProvoquePourJoueurALIndex(joueur, deplacementProvoque, index);
    }
    /*******************************************************************/

    public enum RaisonAttenteRetourMoteurGraphique {
        /**
         * The ids, not the ordinals, are what RaisonAttenteRetourMoteurGraphiqueConverter stores.
         * They are unique but not in declaration order, and saved games depend on them. The second
         * value links each cell-selection reason to the movement type it resolves; the other
         * reasons carry null.
         */
        PasEnAttente(0, null),
        ResultatLancerDeDes_deplacement(1, null),
        ResultatLancerDeDes_deplacementbonus1D3_asduvolant(2, null),
        ResultatLancerDeDes_deplacementbonus1D3_victoirecombat(3, null),
        ResultatLancerDeDes_recuperationObjet_durantDeplacement(4, null),
        ResultatLancerDeDes_Combat(6, null),
        ResultatLancerDeDes_Combat_attaqueDansLeDos(37, null),
        ResultatLancerDeDes_Combat_attaqueDeMorsure(39, null),
        ResultatLancerDeDes_GrosChoc(7, null),
        ResultatLancerDeDes_PetitChoc(8, null),
        ResultatLancerDeDes_UtilisationObjet(9, null),
        ResultatSelectionCase_deplacementNormal(10, TypesDeplacement.PhaseDeplacement),
        ResultatSelectionCase_victoireCombat(25, TypesDeplacement.DeplacementTactique),
        ResultatSelectionCase_choc(11, TypesDeplacement.GrosChoc),
        ResultatSelectionCase_derapage(12, TypesDeplacement.Derapage),
        ResultatSelectionCase_UtilisationObjet(13, TypesDeplacement.Objet),
        ResultatSelectionCase_ImpactEclair(14, TypesDeplacement.Eclair),
        ResultatSelectionCase_AdversaireMordable(38, TypesDeplacement.Aucun),
        ResultatSelectionCase_BiberonBiere(40, TypesDeplacement.BiberonDeBiere),
        ResultatSelectionCase_AimeLesCadeaux(41, TypesDeplacement.AimeLesCadeaux),
        ResultatSelectionCase_VerglasHaut(42, TypesDeplacement.SortieVerglasHaut),
        ResultatSelectionCase_VerglasBas(43, TypesDeplacement.SortieVerglasBas),
        ResultatSelectionCase_VerglasGauche(44, TypesDeplacement.SortieVerglasGauche),
        ResultatSelectionCase_VerglasDroite(45, TypesDeplacement.SortieVerglasDroite),
        ResultatSelectionChemin_UtilisationObjet(15, null),
        FinDeDeplacementIntermediaire_surCaseObjet(16, null),
        FinDeDeplacement(17, null),
        FinDeDerapage(18, null),
        FinDeDeplacementEnPhaseDAction(19, null),
        FinDeDeplacementUtilisationChampi(20, null),
        FinDeDeplacementImpactEclair(21, null),
        ChoixAction(22, null),
        ChoixUtilisationKlaxon(23, null),
        FinDeDeplacementObjet(24, null),
        ResultatSelectionCase_ChuteTrou(47, TypesDeplacement.SortieTrou),
        ResultatLancerDeDes_Raccourci(26, null),
        ResultatSelectionCase_Raccourci(27, TypesDeplacement.PriseRaccourci),
        FinDeDeplacementRaccourci(28, null),
        FinDeDeplacementNonBenefique(29, null),
        ResultatSelectionCase_Pestiferation(30, TypesDeplacement.Pestiferation),
        FinDeDeplacementPestiferation(31, null),
        FinDeDeplacementBaguetteTeleportation(32, null),
        ResultatLancerDeDes_VolPiege(33, null),
        ResultatLancerDeDes_VolObjet(34, null),
        ResultatSelectionCase_ImpactEtoileDeLancer(35, TypesDeplacement.ImpactEtoileDeLancer),
        FinDeDeplacementImpactEtoileDeLancer(36, null),
        FinAnimationChoc(46, null);

        int id;

        RaisonAttenteRetourMoteurGraphique(int id, TypesDeplacement typeDeplacementAssocie) {
            this.id = id;
            this.typeDeplacementAssocie = typeDeplacementAssocie;
        }

        TypesDeplacement typeDeplacementAssocie;

        public TypesDeplacement getTypeDeplacementAssocie(){return typeDeplacementAssocie;}
    }

    void finDuTour() {
    }

    @Override
    public void surFinDeDeplacementCamera() {
    }

    @Override
    public int getNbLignes() {
        return stickyPartieCourante.getNbLignes();
    }

    @Override
    public int getNbColonnes() {
        // The board has one column per player, taken from the game's player count.
        return stickyPartieCourante.getNbJoueurs();
    }

    public void setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique raison) {
        stickyPartieCourante.setRaisonAttenteRetourMoteurGraphique(raison);
    }

    /**
     * Null before any game is set, unlike most getters here, which throw then.
     */
    public StickyMoteur.RaisonAttenteRetourMoteurGraphique getRaisonAttenteRetourMoteurGraphique() {
        if (stickyPartieCourante != null) {
            return stickyPartieCourante.getRaisonAttenteRetourMoteurGraphique();
        }

        return null;
    }

    public void setListeCasesArretPourCadeau(List<CaseSelectionnableInformations> tableauCases) {
        stickyPartieCourante.ajouterListeCasesArretPourCadeau(tableauCases);
    }

    public List<CaseSelectionnableInformations> getListeCasesArretPourCadeau() {
        return stickyPartieCourante.getListeCasesArretPourCadeau();
    }

    public void supprimerPremiereCaseDeListeCasesArretPourCadeau() {
        stickyPartieCourante.supprimerPremiereCaseDeListeCasesArretPourCadeau();
    }

    public CaseSelectionnableInformations getFinDeplacementJoueur() {
        return stickyPartieCourante.getFinDeplacementJoueur();
    }

    public void setOrigineDeplacementJoueur(SPoint couple) {
        stickyPartieCourante.setOrigineDeplacementJoueur(couple);
    }

    public void setFinDeplacementJoueur(CaseSelectionnableInformations couple) {
        stickyPartieCourante.setFinDeplacementJoueur(couple);
    }

    public List<CaseCadeau> getListeCasesCadeaux() {
        return stickyPartieCourante.getListeCasesCadeaux();
    }

    public SPoint getOrigineDeplacementJoueur() {

        return stickyPartieCourante.getOrigineDeplacementJoueur();
    }

    public void ajouterJoueurDeplace(Joueur joueurCourant, boolean deplaceALIndexZero ) {

        if (deplaceALIndexZero) {
            stickyPartieCourante.ajouterJoueurDeplaceALIndexZero(joueurCourant);
        } else {
            stickyPartieCourante.ajouterJoueurDeplaceEnFinDeListe(joueurCourant);
        }
    }

    public RaisonAttenteRetourMoteurGraphique getTypeFinDeDeplacementEnCours() {

        return stickyPartieCourante.getTypeFinDeDeplacementEnCours();
    }

    public void setFinTypeDeDeplacementEnCours(RaisonAttenteRetourMoteurGraphique raison) {
        stickyPartieCourante.setTypeFinDeDeplacementEnCours(raison);
    }

    public GestionnaireObstacles getGestionnaireObstacles() {
        return gestionnaireObstacles;
    }

    /**
     * Stored on the game, not on the engine; setNouveauJoueurEnInteraction reads it back for its
     * validity check.
     */
    public void setFuturResultatStepJeu(ResultatStepJeu resultatStepJeu) {
        stickyPartieCourante.setFuturResultatStepJeu(resultatStepJeu);
    }

    public void ajouterLancerDeDesAResultatStepJeu(HashMap<TypeDes, Integer> desALancer, Joueur joueurPourDes, ResultatStepJeu stepJeu) {

        ajouterLancerDeDesAResultatStepJeu(desALancer, joueurPourDes, stepJeu, null);
    }

    /**
     * Prepares a dice request. The reroll modifier uses the Offensif profile up to V10 and the
     * thrower's character profile after that; it is offered only when the thrower holds stars,
     * paired with their count. The dice map is copied, and a throw identifier made of game id,
     * thrower id and current time is registered in the save skeleton and linked to the step.
     */
    public void ajouterLancerDeDesAResultatStepJeu(HashMap<TypeDes, Integer> desALancer, Joueur joueurPourDes, ResultatStepJeu stepJeu, ModificateurDes modificateurImplicite) {

        ModificateurRetournerLeDe modificateurRetournerLeDe;

        if (getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V10.getId()) {

            modificateurRetournerLeDe = new ModificateurRetournerLeDe(ProfilPersonnage.Offensif);
        } else {

            modificateurRetournerLeDe = new ModificateurRetournerLeDe(joueurPourDes.getPersonnage().getProfil(getVersionMoteur( )) );
        }
        int nbEtoilesEnMain = joueurPourDes.compterObjet(stickyPartieCourante, Objet.TypeObjet.Etoile, true);
        if (nbEtoilesEnMain > 0) {

            stepJeu.modificateurDesPourLancer = new Pair<>(modificateurRetournerLeDe, nbEtoilesEnMain);
        }

        if (modificateurImplicite != null) {

            stepJeu.setModificateurImplicite(modificateurImplicite);
        }
        stepJeu.desALancer = new HashMap<>(desALancer);

        // Wall-clock time: two requests for the same thrower in the same millisecond get equal
        // identifiers.
        long realTime = Calendar.getInstance().getTimeInMillis();
        IdentifiantLancerDes identifiantLancerDes = new IdentifiantLancerDes(stickyPartieCourante.getId(), joueurPourDes.getId(), realTime);
        donneesASauvegarder.setIdentifiantLancerDes(identifiantLancerDes);
        stepJeu.identifiantLancerDes.setTarget(identifiantLancerDes);
    }

    public void objetEnCoursDUtilisationParJoueur(Objet.TypeObjet typeObjet) {
        stickyPartieCourante.setObjetEnCoursDUtilisationParJoueur(typeObjet);
    }

    public void cheminSelectionnePourObjetEnCoursDUtilisation(List<SPoint> chemin) {
        stickyPartieCourante.setCheminPourObjetEnCoursDUtilisation(chemin);
    }

    public void setPorteeObjetEnCoursDUtilisation(int porteeMaxPourClick) {
        stickyPartieCourante.setPorteeMaximaleObjetEnCoursDUtilisation(porteeMaxPourClick);
    }

    @Override
    public ParametrageDes getParametrageDes() {
        return stickyPartieCourante.getParametrageDes();
    }

    /**
     * Counts a provoked move in the statistics of its main inflicter and any additional ones. This
     * applies from V5, only to players found in the game, and never between teammates. Each move
     * type has its own counter, and from V41 a dropping hit also counts as one.
     */
    private void majStatsJoueursInfligeantDeplacementProvoque(Joueur joueurVictime, DeplacementProvoque deplacementProvoque) {

        List<Long> listeJoueursInfligeant = new ArrayList<>();
        listeJoueursInfligeant.add(deplacementProvoque.getIdJoueurInfligeant());
        listeJoueursInfligeant.addAll(deplacementProvoque.getIdsJoueursInfligeantsSupplementaires());
        for (long idJoueur : listeJoueursInfligeant) {
            Joueur joueurInfligeant = stickyPartieCourante.joueurDepuisId(idJoueur);
            if (getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V5.getId() && joueurInfligeant != null) {
                if (!stickyPartieCourante.partieEnEquipe || (joueurVictime.getEquipe() != joueurInfligeant.getEquipe())) {
                    if (deplacementProvoque.getTypeDeplacementProvoque().equals(TypesDeplacementsProvoques.GrosChoc)) {
                        joueurInfligeant.incrementerNbGrosChocsInfliges(getVersionMoteur());
                        DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurInfligeant);
                    } else if (deplacementProvoque.getTypeDeplacementProvoque().equals(TypesDeplacementsProvoques.PetitChoc)) {
                        joueurInfligeant.incrementerNbPetitsChocsInfliges();
                        DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurInfligeant);
                    } else if (deplacementProvoque.getTypeDeplacementProvoque().equals(TypesDeplacementsProvoques.Eclair)) {
                        joueurInfligeant.incrementerNbReculsEclairsInfliges();
                        DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurInfligeant);
                    } else if (deplacementProvoque.getTypeDeplacementProvoque().equals(TypesDeplacementsProvoques.Pestiferation)) {
                        joueurInfligeant.incrementerNbPestiferations();
                        DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurInfligeant);
                    } else if (deplacementProvoque.getTypeDeplacementProvoque().equals(TypesDeplacementsProvoques.ImpactEtoileDeLancer)) {
                        joueurInfligeant.incrementerNbImpactsEtoilesDeLancer();
                        DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurInfligeant);
                    }
                    if (deplacementProvoque.isEstUnEncrottage() && getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V41.getId()) {
                        joueurInfligeant.incrementerNbEncrottage();
                        DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurInfligeant);
                    }
                }
            }
        }
    }

    /**
     * Maps the enum to its stored id. null stays null both ways, and an unknown stored id throws,
     * so ids must not be renumbered once games are saved.
     */
    public static class AttenteRetourServeurConverter implements PropertyConverter<AttenteRetourServeur, Integer> {

        @Override
        public AttenteRetourServeur convertToEntityProperty(Integer databaseValue) {
            if (databaseValue == null) {
                return null;
            }
            for (AttenteRetourServeur raison : AttenteRetourServeur.values()) {
                if (raison.id == databaseValue) {
                    return raison;
                }
            }
            throw new RuntimeException("AttenteRetourServeur : valeur de base de donnees (" + databaseValue + ") non identifiee dans l'enum");
        }

        @Override
        public Integer convertToDatabaseValue(AttenteRetourServeur entityProperty) {
            return entityProperty == null ? null : entityProperty.id;
        }
    }

    /**
     * Same mapping for the waiting reason; the loop returns the first constant that has the stored
     * id.
     */
    public static class RaisonAttenteRetourMoteurGraphiqueConverter implements PropertyConverter<RaisonAttenteRetourMoteurGraphique, Integer> {

        @Override
        public RaisonAttenteRetourMoteurGraphique convertToEntityProperty(Integer databaseValue) {
            if (databaseValue == null) {
                return null;
            }
            for (RaisonAttenteRetourMoteurGraphique raison : RaisonAttenteRetourMoteurGraphique.values()) {
                if (raison.id == databaseValue) {
                    return raison;
                }
            }
            throw new RuntimeException("RaisonAttenteRetourMoteurGraphiqueConverter : valeur de base de donnees (" + databaseValue + ") non identifiee dans l'enum");
        }

        @Override
        public Integer convertToDatabaseValue(RaisonAttenteRetourMoteurGraphique entityProperty) {
            return entityProperty == null ? null : entityProperty.id;
        }
    }
}
