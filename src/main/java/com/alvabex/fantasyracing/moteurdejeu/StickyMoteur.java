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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickyMoteur extends MoteurDeJeu {
    private static final String LOG_TAG = StickyMoteur.class.getSimpleName();
    public static final int NB_TOURS_DECLENCHANT_FIN_DE_PARTIE_EQUIPE = 2;

    private MoteurGraphique moteurGraphique;
    private StickyMoteurHandler mHandler;

    StickyPartie stickyPartieCourante;

    private boolean pushNotificationNouveauJoueurActifAutorisee;

    boolean partieInterrompueParUtilisateur;

    public enum AttenteRetourServeur {
        PasEnAttente(0),
        PostNouveauJoueurActif(1);
        int id;
        AttenteRetourServeur(int id)
        {
            this.id = id;
        }
    }

    SequencementSteps sequencementSteps;

    DonneesASauvegarder donneesASauvegarder;
    CalculateurStepDeJeu calculateurStepDeJeu;

    //GESTIONNAIRES
    GestionnaireUtilisationObjet gestionnaireUtilisationObjet;
    GestionnaireFinDeDeplacement gestionnaireFinDeDeplacement;
    GestionnaireResultatSelectionCase gestionnaireResultatSelectionCase ;
    GestionnaireResultatLancerDes gestionnaireResultatLancerDes;
    GestionnaireObtentionObjets gestionnaireObtentionObjets;
    GestionnaireCombat gestionnaireCombat;
    GestionnaireObstacles gestionnaireObstacles;
    InfosContextuellesUtils infosContextuellesUtils; //utilitaire pour les gestionnaires

    ResultatStepJeu resultatStepJeuPartieChargee = null;
    Map<TypeDes, List<ResultatDe>> resultatsDes;
    ResultatStepJeu resultatStepJeuCalcule;
    ResultatsStepJeuSynchroPartie resultatsStepJeuSynchroPartie;
    boolean enAttenteResultatInteraction = false;

    CaseSelectionnableInformations caseSelectionnee;
    List<CaseSelectionnableInformations> listeCasesSelectionnees;
    List<SPoint> cheminSelectionne;

    static int firebase_resultatStepJeu_idkey = 0;
    static int firebase_SvgDonnees_EndJouerStepId = 0;
    private static int firebaseEnd_DebutDePartieId = 0;

    private static int firebaseStart_ChargerPartieId = 0;
    private static int firebaseEnd_ChargerPartieId = 0;
    private static final int FIREBASE_RESULTAT_STEP_JEU_MAXID = 10;
    static int firebaseEnd_JouerStepId = 0;
    static int firebaseStart_JouerStepId = 0;
    private static int firebaseStart_DebutDePartieId = 0;

    StickyMoteur(MoteurGraphique moteurGraphique) {
        super(StickyMoteur.class.getSimpleName() + "Thread");
        this.moteurGraphique = moteurGraphique;
        donneesASauvegarder = DonneesASauvegarder.getInstance();
        this.partieInterrompueParUtilisateur = false;
        calculateurStepDeJeu = new CalculateurStepDeJeu(this);
        // Uncaught exceptions on this thread go to a handler that also receives the graphics
        // engine and its Firebase handler.
        setUncaughtExceptionHandler(new StickyMoteurExceptionHandler(moteurGraphique, com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique.firebaseUncaughtExceptionHandler));
        abonnerBroadcastReceiver();
    }

    @Override
    public Handler getHandler() {
        // Null until onLooperPrepared has run on this thread; callers that post before then get no
        // handler.
        return mHandler;
    }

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

    @Override
    public void setResultatDes(Map<TypeDes, List<ResultatDe>> resultatsDes)
    {
        // Each list is copied into a new map, so later changes to the caller's lists do not reach
        // the engine. The ResultatDe elements themselves are shared. A null map or null list
        // throws.
        this.resultatsDes = new HashMap<>();
        for (TypeDes typeDes : resultatsDes.keySet())
        {
            List<ResultatDe> serviceResultatDes = new ArrayList<>(resultatsDes.get(typeDes));
            this.resultatsDes.put(typeDes, serviceResultatDes) ;
        }

    }

    @Override
    public void setResultatSelectionCase(CaseSelectionnableInformations caseSelectionnee)
    {
        // Keeps a new instance built from the caller's object rather than the caller's reference.
        this.caseSelectionnee = new CaseSelectionnableInformations(caseSelectionnee);
    }

    @Override
    public void setResultatSelectionCases(List<CaseSelectionnableInformations> listeCasesSelectionnees)
    {
        // Shallow copy: later changes to the caller's list are not seen, but the elements are
        // shared. A null list throws.
        this.listeCasesSelectionnees = new ArrayList<>(listeCasesSelectionnees);
    }

    @Override
    public void setResultatSelectionChemin(List<SPoint> cheminSelectionne) {
        // Shallow copy of the path; a null list throws.
        this.cheminSelectionne = new ArrayList<>(cheminSelectionne);
    }

    private void initHandler()
    {
        // Bound to this thread's looper, so messages sent to it run on the engine thread, not the
        // caller's.
        mHandler = new StickyMoteurHandler(getLooper(), this, this.moteurGraphique);
    }

    /**
     * LocalBroadcastManager delivers on the main thread, not the engine thread, and this touches
     * stickyPartieCourante from there.
     */
    private BroadcastReceiver publicationNotifJoueurBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean actionAboutie = intent.getBooleanExtra(ServicePublicationNotificationJoueur.INTENT_SERV_PUBLI_NOTIF_ACTION_RESULTAT_EXTRA_PUBLICATION, false);
            if(actionAboutie){
                // The wait is cleared only on success. On failure the state stays
                // PostNouveauJoueurActif, so a later chargerPartieEnLigne announces the new active
                // player again. A missing extra counts as a failure.
                stickyPartieCourante.setAttenteServeurCourante(AttenteRetourServeur.PasEnAttente);
            }
            else
            {
                envoyerMsgErreurReseauMoteurGraphique();
            }
        }
    };

    private void envoyerMsgErreurReseauMoteurGraphique(){
        // The message is taken from the graphics engine's handler so it is handled on that
        // engine's thread.
        Message message = moteurGraphique.getHandler().obtainMessage();
        message.what = MoteurDeJeuMoteurGraphiqueMsgs.ErreurConnexionReseau.getMsgId();
        moteurGraphique.getHandler().sendMessage(message);
    }

    void abonnerBroadcastReceiver()
    {
        // Registered at construction, before any game is loaded; moteurGraphique serves as the
        // Context.
        LocalBroadcastManager.getInstance(moteurGraphique).registerReceiver(publicationNotifJoueurBroadcastReceiver,
                new IntentFilter(ServicePublicationNotificationJoueur.INTENT_SERV_PUBLI_NOTIF_ACTION_RESULTAT));
    }

    public long getStickyPartieId() {return stickyPartieCourante.getId();}

    @Override
    public boolean partieADemarre() {return stickyPartieCourante.getNumeroTourCourant() > 0;}

    @Override
    public boolean partieEstTerminee() {return stickyPartieCourante.isPartieEsTerminee();}

    @Override
    void setPartieInterrompueParUtilisateur() {
        this.partieInterrompueParUtilisateur = true;
    }

    /**
     * Rebuilds every handler for the loaded game, so stickyPartieCourante must already be set. The
     * order matters: obstacles and combat come first because the item-use handler takes obstacles;
     * item use and item obtaining must exist before the dice and tile-selection handlers take
     * them; end of movement needs item obtaining.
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

        // Only a load restores the saved last step and records it in a Crashlytics key together
        // with the graphics-engine wait reason.
        if(infoAjoutee)
        {
            resultatStepJeuPartieChargee = stickyPartieCourante.getSvgDernierResultatStepJeuCalcule();
            String resultatStep = (resultatStepJeuPartieChargee != null)?resultatStepJeuPartieChargee.toString():"null";
            FirebaseCrashlytics.getInstance().setCustomKey("chgt partie : resultatSetpJeu", Calendar.getInstance().getTimeInMillis() +" - raisonAttMG : " + stickyPartieCourante.getRaisonAttenteRetourMoteurGraphique() + " - " + resultatStep);
        }
    }

    @Override
    public ResultatStepJeu chargerPartieLocale(long stickyPartieId) {
        // Start and end counters are static and increment on every load. A start value with no
        // matching end in a crash report shows a load that never finished.
        FirebaseCrashlytics.getInstance().setCustomKey("chargerPartie_Start", Calendar.getInstance().getTimeInMillis() + " - " + firebaseStart_ChargerPartieId++);

        Joueur joueurActif = stickyPartieCourante.getJoueurActif();
        Joueur joueurEnCoursDeResolutionDAction = null;
        joueurEnCoursDeResolutionDAction = getAndNotResetJoueurEnCoursDeResolutionDAction();
        Joueur joueurEnDeplacement = stickyPartieCourante.recupererJoueurEnDeplacement();

        String infoAjouteeLigne2 = null;
        // Same priority as in chargerPartieEnLigne: resolving player, then moving player, then
        // stored active player. The chosen player becomes the target of the returned step.
        if ((joueurEnCoursDeResolutionDAction != null) && (joueurEnCoursDeResolutionDAction != joueurActif))
        {
            //modalité : partie en cours quand joueur non actif en action
            infoAjouteeLigne2 = String.format(moteurGraphique.getResources().getString(R.string.chargement_partie_reprise_2_joueur_non_actif_en_action), joueurActif.getNom(), joueurEnCoursDeResolutionDAction.getNom());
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

        ResultatStepJeu resultatStepJeu = null;

        // With no active player at all, no resume step is built and null is returned.
        if (joueurActif != null )
        {
            resultatStepJeu = new ResultatStepJeu();
            resultatStepJeu.nouveauJoueurEnInteraction.setTarget(joueurActif);
            resultatStepJeu.centrerCameraSurSticky = joueurActif.getPositionSurPlateau();

            if (resultatStepJeu.infosALogguer == null){
                resultatStepJeu.infosALogguer = new ArrayList<>();
            }

            List<String> infoListe = new ArrayList();
            infoListe.add(moteurGraphique.getResources().getString(R.string.chargement_partie_reprise_1));
            infoListe.add(infoAjouteeLigne2);

            // Index 0 puts the two resume lines ahead of any log entries the step may already
            // hold.
            resultatStepJeu.infosALogguer.addAll(0, infoListe);
        }

        FirebaseCrashlytics.getInstance().setCustomKey("stickyPartieId",Calendar.getInstance().getTimeInMillis() + " - " + stickyPartieCourante.id );
        FirebaseCrashlytics.getInstance().setCustomKey("chargerPartie_End", Calendar.getInstance().getTimeInMillis() + " - " + firebaseEnd_ChargerPartieId++);
        return resultatStepJeu;
    }

    @Override
    public void initChargementPartie(long stickyPartieId, boolean finDePartiePubliee, Map<String, Integer> etapeWeeklyRankMap, Map<String, Integer> etapeWinLooseMap) {

        // Clears save data left by a previous game before this one is read.
        DonneesASauvegarder.getInstance().reset();

        // Pushes stay off for the whole load; chargerPartieEnLigne turns them back on at its end.
        this.pushNotificationNouveauJoueurActifAutorisee = false;

        stickyPartieCourante = StickyPartie.getStickyPartie(stickyPartieId);

        // Built from the saved step, turn and player numbers so the step sequence resumes where
        // the saved game stopped.
        sequencementSteps = new SequencementSteps(stickyPartieCourante.getNbToursDeJeu(), stickyPartieCourante.getNbJoueurs(),
                stickyPartieCourante.getStepJeuCourant(),
                stickyPartieCourante.getNumeroTourCourant(),
                stickyPartieCourante.getNumeroJoueurCourant());

        // Read before reinitialiserPourNouvellePartie because the item-use handler is built from
        // these values and the active player.
        Objet.TypeObjet typeObjetEnCoursDUtilisation = stickyPartieCourante.getObjetEnCoursDUtilisationParJoueur();
        List<SPoint> cheminPourObjetEnCoursDUtilisation = stickyPartieCourante.getCheminPourObjetEnCoursDUtilisation();
        int porteeMaximaleObjetEnCoursDUtilisation = stickyPartieCourante.getPorteeMaximaleObjetEnCoursDUtilisation();
        Joueur joueurActif = stickyPartieCourante.getJoueurActif();
        
        // Publishes the end of game only when the stored flag disagrees with the caller's flag, so
        // a repeated load does not publish it twice.
        if (stickyPartieCourante.isFinDePartiePubliee() != finDePartiePubliee)
        {
            stickyPartieCourante.setAndPutFinDePartiePubliee(etapeWeeklyRankMap, etapeWinLooseMap);
        }
        reinitialiserPourNouvellePartie(true, joueurActif, typeObjetEnCoursDUtilisation, cheminPourObjetEnCoursDUtilisation, porteeMaximaleObjetEnCoursDUtilisation);

    }

    @Override
    public ResultatsStepJeuSynchroPartie chargerPartieEnLigne(long stickyPartieId, boolean chargerEnBackground) {

        FirebaseCrashlytics.getInstance().setCustomKey("chargerPartie_Start", Calendar.getInstance().getTimeInMillis() + " - " + firebaseStart_ChargerPartieId++);
        FirebaseCrashlytics.getInstance().setCustomKey("chargerEnBackground", Calendar.getInstance().getTimeInMillis() + " - " + chargerEnBackground);

        Joueur joueurActif = stickyPartieCourante.getJoueurActif();
        // synchro de la partie
        ResultatsStepJeuSynchroPartie resultatsStepJeuSynchroPartie = synchroniserPartieEnLigne(chargerEnBackground);

        //récupération du dernier step de la liste
        ResultatStepJeu dernierResultat=null;
        // An empty synchro leaves dernierResultat null, and the interaction-for-opponent case is
        // then skipped.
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
                // Each item's owner index is re-stamped from the player's first-turn position,
                // then written back through the box so the stored items match.
                for(Objet objet: joueur.getListeObjets(stickyPartieCourante, false)){
                    objet.setIndexPersonnageProprietaire(joueur.getPositionPremierTourDeJeu());
                    Objet.getBox().put(objet);
                }
            }

            ResultatStepJeu resultatStepJeu = new ResultatStepJeu();

            // Priority is: player resolving an action, then player moving, then active player. The
            // message always names the stored active player first. joueurActif is then replaced so
            // camera and interaction target the player who must act.
            if ((joueurEnCoursDeResolutionDAction != null) && (joueurEnCoursDeResolutionDAction != joueurActif))
            {
                //modalité : partie en cours quand joueur non actif en action
                infoAjouteeLigne2 = String.format(moteurGraphique.getResources().getString(R.string.chargement_partie_reprise_2_joueur_non_actif_en_action), joueurActif.getNom(), joueurEnCoursDeResolutionDAction.getNom());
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
                // While a new-active-player post is still pending on the server, the step
                // re-announces that player. When the interaction was played for the opponent,
                // getJoueurActif() goes first and the resolving player second.
                if(stickyPartieCourante.getAttenteServeurCourante() == AttenteRetourServeur.PostNouveauJoueurActif){

                    if(!resultatStepJeu.interactionJoueePourAdversaire) {
                        resultatStepJeu = setNouveauJoueurEnInteraction(resultatStepJeu, joueurActif, null, true);
                    }
                    else {
                        resultatStepJeu = setNouveauJoueurEnInteraction(resultatStepJeu, getJoueurActif(), joueurActif, true);
                    }
                    // remplacement des infos du step chargé par celle du joueur actif
                    resultatStepJeuPartieChargee.infosALogguer.clear();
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

                // Inserted at index 0 so the resume step plays before every synced step. The
                // end-of-game step, by contrast, is appended after them.
                resultatsStepJeuSynchroPartie.add(0, resultatStepJeu);
            }
        }
        else
        {
            ResultatStepJeu resultatStepJeu = new ResultatStepJeu();
            ArrayList<String> listeCommentaires = new ArrayList<String>();
            // A finished game gets a single step holding only the end-of-game comments.
            ajouterCommentairesFinDePartie(listeCommentaires);
            resultatStepJeu.infosALogguer = new ArrayList<String>();
            resultatStepJeu.infosALogguer.addAll(listeCommentaires);
            resultatsStepJeuSynchroPartie.add(resultatStepJeu);
        }

        FirebaseCrashlytics.getInstance().setCustomKey("stickyPartieId", Calendar.getInstance().getTimeInMillis() + " - " + stickyPartieCourante.id);
        FirebaseCrashlytics.getInstance().setCustomKey("chargerPartie_End", Calendar.getInstance().getTimeInMillis() + " - " + firebaseEnd_ChargerPartieId++);

        // Re-enabled only at the end of a load that completes. If anything above throws, pushes
        // stay disabled until the next full load.
        this.pushNotificationNouveauJoueurActifAutorisee = true;

        return resultatsStepJeuSynchroPartie;
    }


    
}
