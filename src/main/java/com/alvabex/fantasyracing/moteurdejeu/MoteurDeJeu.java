package com.alvabex.fantasyracing.moteurdejeu;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.interfacesMoteurs.des.InfosTourCourant;
import com.alvabex.fantasyracing.interfacesMoteurs.des.ParametrageDes;
import com.alvabex.fantasyracing.interfacesMoteurs.des.TypeDes;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.AbstractScoreEquipe;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseCadeau;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseObstacle;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.TypeObstacle;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvement;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatsStepJeuSynchroPartie;
import com.alvabex.fantasyracing.moteurdejeu.exceptions.PartieADemarreeException;
import com.alvabex.fantasyracing.moteurgraphique.lanceurdes.ResultatDe;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class MoteurDeJeu extends HandlerThread
{
    public MoteurDeJeu(final String threadName)
    {
        // Background priority keeps this thread's looper below UI-thread priority. Nothing runs
        // until start() is called.
        super(threadName, Process.THREAD_PRIORITY_BACKGROUND);
    }

    /**
     * This is package-private; MoteurDeJeuManager.stopperMoteur calls it just before quitSafely,
     * so the flag is set while queued messages can still run.
     */
    abstract void setPartieInterrompueParUtilisateur();

    /**
     * MoteurDeJeuManager uses this to decide whether to report getIdPartieEnLigne or an empty
     * string.
     */
    public abstract boolean partieEstEnLigne();

    /**
     * This plays one step and returns its result; it is only visible to subclasses and the
     * package.
     */
    protected abstract ResultatStepJeu jouerStep();

    /**
     * This is the Handler through which other threads post messages to this engine. A
     * HandlerThread only has a looper once started.
     */
    public abstract Handler getHandler();

    public abstract int getVersionMoteur();

    //region Getters pour informations publiques
    public abstract int getNbLignes();

    public abstract int getNbColonnes();

    /**
     * MoteurDeJeuManager reads this for the message when it refuses a second engine and for
     * recupererObjIdThreadActuel.
     */
    public abstract String getIdPartieEnLigne();

    public abstract Joueur getJoueurActif();

    /**
     * This is kept separate from getJoueurActif, so the player being asked to interact need not be
     * the active player.
     */
    public abstract Joueur getJoueurEnInteraction();

    public abstract String getPartieIdUnique();

    public abstract int numeroDuTour();

    public abstract int nombreDeToursDeJeu();

    public abstract int nbJoueursParEquipe();

    public abstract boolean partieEstEnEquipe();

    public abstract boolean joueurEstUnJoueurLocal(long idJoueur);

    /**
     * The order of the returned list is part of the contract, as its name and that of
     * getListeOrdonneeProchainsJoueurs show.
     */
    public abstract List<Joueur> getListeOrdonneeJoueurs();

    public abstract List<Joueur> getListeOrdonneeProchainsJoueurs();

    public abstract boolean partieADemarre();

    public abstract boolean partieEstTerminee();

    public abstract List<AbstractScoreEquipe> recupererListeEquipessOrdonneeSelonclassement() ;

    public abstract List<CaseCadeau> recupererListeCasesCadeaux();

    public abstract List<CaseCadeau> recupererListeCasesCadeauxAbsents();

    public abstract List<Long> recupererToursRepopObjets();

    public abstract List<Joueur> recupererListeJoueurs() ;

    public abstract List<Joueur> recupererListeJoueursOrdonneeSelonclassement();

    public abstract ParametrageDes getParametrageDes();

    public abstract AbstractScoreEquipe getScoreEquipe(long idEquipe);

    public abstract AbstractScoreEquipe getScoreEquipeDepuisJoueur(long idJoueur);

    public abstract String getNomPartie();

    public abstract Joueur joueurDepuisIndex(int index) ;

    public abstract boolean joueurEstDeplace(Joueur joueur);

    public abstract int getClassementJoueur(long id) ;

    public abstract boolean joueurIgnorePiegeSurCase(long id, SPoint pointCase);

    public abstract InfosTourCourant recupererInfosTourCourant();

    /**
     * The boolean chooses between two sets of the player's objects; getListeObjetsJoueur takes the
     * same flag.
     */
    public abstract int compterObjet(Joueur joueur, Objet.TypeObjet typeObjet, boolean objetsUtilises);

    public abstract List<Objet> getListeObjetsJoueur(Joueur joueur, boolean objetsUtilises) ;

    public abstract List<CaseObstacle> recupererListeCaseAvecObstacle() ;

    public abstract List<SPoint> recupererListeCaseAvecTrouEntre(SPoint departTeleportation, SPoint arriveeTeleportation, DirectionMouvement direction);

    public abstract InfosContextuelles getInfosContextuelleObstacle(TypeObstacle.NomObstacle nomObstacle, SPoint pointCase);

    public abstract InfosContextuelles getInfosContextuelleDetailsEquipeDepuisJoueur(long idJoueur);

    public abstract InfosContextuelles getInfosContextuelleDetailsEquipe(long id);

    /**
     * This overload and the other two-argument overloads add an int to the one-argument versions
     * above.
     */
    public abstract InfosContextuelles getInfosContextuelleDetailsEquipeDepuisJoueur(long idJoueur, int nbJoueur);

    public abstract InfosContextuelles getInfosContextuelleDetailsEquipe(long id, int nbJoueur);

    public abstract InfosContextuelles getInfosContextuelleDetailsJoueur(long id);

    public abstract InfosContextuelles getInfosContextuelleDetailsJoueur(long id, int classement);
    //endregion

    //region Getters pour informations partielles
    public abstract ResultatsStepJeuSynchroPartie getResultatsStepJeuSynchroPartie() ;

    /**
     * This and getResultatsStepJeuSynchroPartie give two views of results: a single computed
     * result, or the synchronization list that rejects duplicates and back-to-back interaction
     * results.
     */
    public abstract ResultatStepJeu getResultatStepJeuCalcule() ;
    //endregion

    //region Initialisation de la partie
    protected abstract void ajouterJoueur(Joueur joueur) throws PartieADemarreeException;

    /**
     * The players are passed as two maps keyed by string, one with Integer values for humans and
     * AIs, the other for each player's character id.
     */
    public abstract void initChargementPartie(long idPartie, boolean laCreerEnLigne, Map<String, Integer> idJoueursHumainsEtIa, Map<String, Integer> idPerssDesJoueurs);
    //endregion

    //region Réception de messages
    protected abstract void surActionDeplacement(CaseSelectionnableInformations caseCible);

    /**
     * The engine handles an action on a shared object type aimed at another player, given by id.
     */
    protected abstract void surActionObjetActif(Objet.TypeObjet typeObjet, long idJoueurAAffecter);

    protected abstract void surActionNeRienFaire() ;

    protected abstract void surResultatSelectionCase(CaseSelectionnableInformations caseCible);

    protected abstract void surResultatSelectionChemin(List<SPoint> chemin);

    /**
     * This gets the dice outcomes grouped by dice type; setResultatDes takes the same map from
     * outside the package.
     */
    protected abstract void surResultatDes(Map<TypeDes, List<ResultatDe>> resultats);

    protected abstract void surActionPiece(CaseSelectionnableInformations caseCible);

    protected abstract void surChoixUtilisationKlaxon(boolean joueurUtiliseLeKlaxon);

    /**
     * These four callbacks have no parameters and report only that a graphics animation has ended.
     */
    protected abstract void surFinDeDeplacementJoueur();

    protected abstract void surFinDeDeplacementCamera();

    protected abstract void surFinDeDeplacementObjet();

    protected abstract void surFinAnimationChocs();

    /**
     * These public set* methods hand selection and dice results in from outside the package,
     * unlike the protected sur* callbacks.
     */
    public abstract void setResultatSelectionCases(List<CaseSelectionnableInformations> cases);

    public abstract void setResultatSelectionCase(CaseSelectionnableInformations caseCible);

    public abstract void setResultatSelectionChemin(List<SPoint> chemin);

    public abstract void setResultatDes(Map<TypeDes, List<ResultatDe>> resultats);
    //endregion

    public abstract boolean debutDePartieEnLigne(String idPartieRecherchee, String nomPartie, int colonnes, int lignes, String idJoueurLocal, JSONObject caseEquipes,
                                                 int nbDeToursDeJeu, String idChefPartie, String pseudoChefPartie, boolean avecRechargement, Map<String, Integer> idJoueursHumainsEtIa, Map<String, Integer> idPerssDesJoueurs, int optionA, int optionB);

    /**
     * The local start takes no parameters, unlike the online start.
     */
    public abstract void debutDePartieLocale();

    /**
     * The boolean is passed on from the online start's reload flag, and the step results come back
     * in the synchronization list.
     */
    public abstract ResultatsStepJeuSynchroPartie synchroniserDebutDePartie(boolean avecRechargement);

    /**
     * A local load returns one step result, while chargerPartieEnLigne returns the whole
     * synchronization list.
     */
    public abstract ResultatStepJeu chargerPartieLocale(final long idPartie);

    public abstract ResultatsStepJeuSynchroPartie chargerPartieEnLigne(final long idPartie, boolean avecRechargement);

    /**
     * This queues a cloud interaction into the data the engine will save.
     */
    public abstract void ajouterCloudInteractionAuxDonneesASauvegarder(CloudInteraction cloudInteraction);

}
