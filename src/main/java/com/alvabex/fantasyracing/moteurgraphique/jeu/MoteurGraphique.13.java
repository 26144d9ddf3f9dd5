package com.alvabex.fantasyracing.moteurgraphique.jeu;
import android.graphics.RectF;
import android.hardware.SensorManager;
import android.widget.Toast;
import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.CallbackCloudFunction;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.RecuperateurCloudInteractions;
import com.alvabex.fantasyracing.cloudcode.interfaces.LiveQueryReceiverListener;
import com.alvabex.fantasyracing.cloudcode.parse.tableutils.ParseUtils;
import com.alvabex.fantasyracing.globalreceivers.ConnectivityChangeListener;
import com.alvabex.fantasyracing.globalreceivers.StickyAppConnectivityManager;
import com.alvabex.fantasyracing.interfacesMoteurs.des.TypeDes;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.threadsmessages.MoteurGraphiqueMoteurDeJeuMsgs;
import com.alvabex.fantasyracing.interfacesMoteurs.threadsmessages.OrigineEnvoiMsgMoteurDeJeu;
import com.alvabex.fantasyracing.moteurdejeu.MoteurDeJeu;
import com.alvabex.fantasyracing.moteurgraphique.camera.interfaces.DeplacementCameraListener;
import com.alvabex.fantasyracing.moteurgraphique.jeu.interfaces.TourDeJeuListener;
import com.alvabex.fantasyracing.moteurgraphique.lanceurdes.ResultatDe;
import com.alvabex.fantasyracing.moteurgraphique.lanceurdes.interfaces.LanceurDesListener;
import com.alvabex.fantasyracing.moteurgraphique.objets.plateau.GestionnaireSpritesObjets;
import com.alvabex.fantasyracing.moteurgraphique.objets.plateau.interfaces.AnimationsGestionnaireSpritesObjetsListener;
import com.alvabex.fantasyracing.moteurgraphique.objets.selections.interfaces.SelectionObjetListener;
import com.alvabex.fantasyracing.moteurgraphique.selections.SelectionCasesListener;
import com.alvabex.fantasyracing.moteurgraphique.stickys.GestionnaireSpritesStickys;
import com.alvabex.fantasyracing.moteurgraphique.utils.DetecteurMouvements;
import com.alvabex.fantasyracing.moteurgraphique.utils.InteractionCloudManager;
import com.jalnoza.justweengine.engine.SimpleEngine;
import com.parse.ParseException;
import java.util.List;
import java.util.Map;

public class MoteurGraphique extends SimpleEngine implements ConnectivityChangeListener, DeplacementCameraListener,
        TourDeJeuListener, SelectionCasesListener, LanceurDesListener, SelectionObjetListener, AnimationsGestionnaireSpritesObjetsListener,
        LiveQueryReceiverListener, CallbackCloudFunction {

    public static final String LOG_TAG;

    boolean enCoursDeDestruction = false;
    boolean moteurDeJeuEnAttenteNotifFinAnimChoc;
    ErreurConnexionServeur erreurDeConnexionAuServeur = ErreurConnexionServeur.PasDErreur;
    boolean erreurDeConnexionAuServeurPendantRecupCI = false;
    InteractionCloudManager interactionCloudManager = null;
    boolean recuperationCIEnCours = false;
    String idPartieCouranteEnLigne;

    protected GestionnaireSpritesStickys gestionnaireStickys;

    SequencementTourDeJeu sequencementTourDeJeu;

    int pctAvancementRecupDonneesPartie;

    private MoteurDeJeu moteurDeJeu;

    private SensorManager sensorManager;
    private DetecteurMouvements detecteurMouvements;


    /**
     * @param resultatDes : le résultat du lancer de Des
     */
    @Override
    public void resultatDuLancer(Map<TypeDes, List<ResultatDe>> resultatDes) {
        // The motion detector is unregistered first, even while the engine is being destroyed, so
        // the sensor stops sending events once the dice result is in.
        sensorManager.unregisterListener(detecteurMouvements);
        StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - MultiThread - ", "PdJ resultatDuLancer");
        // During destruction, the result is dropped and the game engine gets no message.
        if (!enCoursDeDestruction) {
            // The result is stored on the game engine before the message is sent, so it is already
            // there when the message is handled.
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
            // Both animation types fall through to the same reset. Every other type is ignored.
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

        // The message is sent only for engine versions V58 and later, and only when the engine is
        // waiting for it. Otherwise the end of the animation is not reported.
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
        // The stickies become collisionable again before the engine is told the move has ended.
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
        // An error recorded before the subscription became active means some CI may have been
        // missed, so the whole list is fetched again. The in-progress flag is set even when
        // lancerRecuperationCI() skipped the fetch for lack of network.
        if (erreurDeConnexionAuServeur != ErreurConnexionServeur.PasDErreur) {
            lancerRecuperationCI();
            recuperationCIEnCours = true;
        }
        // The error is cleared whether or not a fetch was launched. This is the only place that
        // brings the state back to PasDErreur.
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
        // The start of the subscription counts as a connection error until surAbonnementLQRActive
        // clears it, so connexionServeurNominale() returns false while the subscription is being
        // set up.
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

        // A socket error during a fetch arms this flag. surAppelTermine then starts another fetch
        // instead of treating the current one as complete.
        if (recuperationCIEnCours) {
            erreurDeConnexionAuServeurPendantRecupCI = true;
        }
    }


    @Override
    public void onConnectivityChange(boolean isConnected) {
        // Losing connectivity only downgrades an existing error to ErreurSansConnexionDispo.
        // Getting connectivity back changes nothing here; the error stays until the subscription
        // is active again.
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
                // Only one pending manager is kept. A later error arriving while the connection is
                // not nominal replaces the one parked before.
                interactionCloudMgr.relancerResolutionIncohenre();
            } else {
                interactionCloudManager = interactionCloudMgr;
            }
        } else {
            // This code is the only one shown to the user. The activity ends after the toast.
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
                // The fetch is complete only if no socket error happened during it. Only after
                // that can the parked resolution be restarted.
                recuperationCIEnCours = false;
                StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - LiveQuery - CloudInteraction - ", "  - recuperationCIEnCours mis à false");
                // On relance la résolution d'incohérence en attente
                if (interactionCloudManager != null) {
                    StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - LiveQuery - CloudInteraction - ", "  - relacement résol incohérence " + interactionCloudManager.getClass().getSimpleName());
                    // The parked manager is restarted once and then dropped, so a later call does
                    // not restart it again.
                    interactionCloudManager.relancerResolutionIncohenre();
                    interactionCloudManager = null;
                }
            } else {
                StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - LiveQuery - CloudInteraction - ", "  - erreurDeConnexionAuServeurPendantRecupCI true : on relance la récup");
                // The flag is cleared before the new fetch, so a socket error during that fetch
                // arms it again. recuperationCIEnCours stays true for the whole cycle.
                erreurDeConnexionAuServeurPendantRecupCI = false;
                lancerRecuperationCI();
            }
        } else {
            StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - LiveQuery - CloudInteraction - ", "  - nouvelle erreur de connexion au serveur");
        }
    }


    @Override
    public void surAvancementTache(int pourcentage) {
        // Only the latest percentage is kept.
        pctAvancementRecupDonneesPartie = pourcentage;
    }


    @Override
    public void surErreur(ParseUtils.CloudFunction cloudFunction, int code) {
        // Any cloud function error ends the activity after a toast, with no retry.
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
        // The fetch is retried on every exception with no limit. It runs only if a network
        // connection is available.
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
        // All three conditions are required: no recorded error, no socket error during a fetch,
        // and no fetch running.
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

    /**
     * A flag is set to true together with its type and is never reset here. A type is meaningful
     * only when its flag is true.
     */
    private static class BlocageScrollCamera {
        boolean blocageEnX, blocageEnY;
        TypeBlocageScrollCameraX blocageScrollCameraX;
        TypeBlocageScrollCameraY blocageScrollCameraY;


        {
            // The instance initializer sets both flags to false, the same as the Java default.
            blocageEnX = blocageEnY = false;
        }

        void setBlocageScrollCameraX(TypeBlocageScrollCameraX blocage) {
            blocageEnX = true;
            blocageScrollCameraX = blocage;
        }

        void setBlocageScrollCameraY(TypeBlocageScrollCameraY blocage) {
            blocageEnY = true;
            blocageScrollCameraY = blocage;
        }

        boolean unBlocageEnCours() {
            return blocageEnX || blocageEnY;
        }
    }

    private enum TypeBlocageScrollCameraX {BlocageMinX, BlocageMaxX;}

    private enum TypeBlocageScrollCameraY {BlocageMinY, BlocageMaxY;}


    /**
     * PasDErreur is the only state in which the server connection can be nominal.
     */
    private enum ErreurConnexionServeur {
        ErreurAvecConnexionDispo,
        ErreurSansConnexionDispo,
        PasDErreur
    }


    private class TextureDetails {
        int spriteId;
        int w, h;
        /**
         * A texture starts with one occurrence when it is created.
         */
        int occurences = 1;

        TextureDetails(int spriteId, int w, int h) {
            this.spriteId = spriteId;
            this.w = w;
            this.h = h;
        }
    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
