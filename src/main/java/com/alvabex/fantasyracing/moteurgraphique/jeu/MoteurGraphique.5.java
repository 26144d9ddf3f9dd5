package com.alvabex.fantasyracing.moteurgraphique.jeu;

import android.os.Handler;
import android.os.Message;
import android.renderscript.Float2;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.CallbackCloudFunction;
import com.alvabex.fantasyracing.cloudcode.interfaces.LiveQueryReceiverListener;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.globalreceivers.ConnectivityChangeListener;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvement;
import com.alvabex.fantasyracing.interfacesMoteurs.threadsmessages.MoteurGraphiqueMoteurDeJeuMsgs;
import com.alvabex.fantasyracing.interfacesMoteurs.threadsmessages.OrigineEnvoiMsgMoteurDeJeu;
import com.alvabex.fantasyracing.moteurdejeu.MoteurDeJeu;
import com.alvabex.fantasyracing.moteurgraphique.camera.CameraScroll;
import com.alvabex.fantasyracing.moteurgraphique.camera.interfaces.DeplacementCameraListener;
import com.alvabex.fantasyracing.moteurgraphique.jeu.interfaces.TourDeJeuListener;
import com.alvabex.fantasyracing.moteurgraphique.jeu.sprites.ScrollOnOffSprite;
import com.alvabex.fantasyracing.moteurgraphique.lanceurdes.interfaces.LanceurDesListener;
import com.alvabex.fantasyracing.moteurgraphique.objets.plateau.interfaces.AnimationsGestionnaireSpritesObjetsListener;
import com.alvabex.fantasyracing.moteurgraphique.objets.selections.interfaces.SelectionObjetListener;
import com.alvabex.fantasyracing.moteurgraphique.selections.SelectionCasesListener;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.stickys.GestionnaireSpritesStickys;
import com.jalnoza.justweengine.engine.SimpleEngine;
import java.util.List;

public class MoteurGraphique extends SimpleEngine implements
                                                  ConnectivityChangeListener,
                                                  DeplacementCameraListener,
                                                  TourDeJeuListener,
                                                  SelectionCasesListener,
                                                  LanceurDesListener,
                                                  SelectionObjetListener,
                                                  AnimationsGestionnaireSpritesObjetsListener,
                                                  LiveQueryReceiverListener,
                                                  CallbackCloudFunction
{
    public final static String LOG_TAG;
    public final static int LARGEUR_CASE;
    public final static int HAUTEUR_CASE;

    CameraScroll cameraScroll;
    private float facteurZoom = 1.0f;

    private SPoint bgScroll;
    private SPoint bgScrollCopy;

    /**
     * The getter hands out this instance itself, and Float2 fields are public, so a change by a
     * caller changes the engine's value. It starts at 1.0 on both axes.
     */
    private Float2 agrandissementRectSrcPlatFZ1 = new Float2(1.0f, 1.0f);

    protected GestionnaireSpritesStickys gestionnaireStickys;
    private MoteurDeJeu moteurDeJeu;
    private ScrollOnOffSprite scrollOnOffSprite;
    /**
     * Read by calculerTypeInteractionPourJoueur: when false, every player is treated as local.
     */
    boolean partieCouranteEstEnLigne;
    // pendant la destruction, on ne doit plus traiter de messages :
    // tous les envois de messages verifient auparavant qu'on est pas en cours de destruction
    boolean enCoursDeDestruction = false;


    public long recupererIdJoueurActif()
    {
        return gestionnaireStickys.getSpriteStickyEnCoursDeTour().getId();
    }

    /**
     * During destruction the interaction is dropped without notice instead of being queued for
     * saving.
     */
    public void mettreCloudInteractionEnSauvegarde(CloudInteraction cloudInteraction)
    {
        if (!enCoursDeDestruction)
        {
            moteurDeJeu.ajouterCloudInteractionAuxDonneesASauvegarder(cloudInteraction);
        }
    }


    private void creerSpriteIconeScrollOn() {
            // Added to the sprite group so the engine draws and updates it with the other sprites.
            scrollOnOffSprite = new ScrollOnOffSprite(this);
            addToSpriteGroup(scrollOnOffSprite);
    }


    public final float getFacteurZoom() {
        return facteurZoom;
    }

    /**
     * Returns the same bgScrollCopy instance on every call, overwritten with the current scroll. A
     * caller that keeps it sees it change on the next call, and writing to it never moves
     * bgScroll.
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
     * Targets the central zone of the screen, and the given listener is told about the move.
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
     * Leaves a camera scroll already in progress untouched, so the request is lost rather than
     * queued.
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
     * Same centering as centrerCameraSurStickySurChgtPartie, but tagged with the game-engine
     * cause. This engine is the listener, so it receives the end of the scroll.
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
     * Tagged with the ChargementPartie cause, so the listener (this engine) can tell a game-load
     * centering from one requested by the game engine.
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
     * Maps the local player id to the player's online id through the Joueur box.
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
        // Sends only the message id and its origin, with no obj and no arg1.
        envoyerMsgMoteurDeJeu(id, origineEnvoiMessage, null, null);
    }

    private void envoyerMsgMoteurDeJeu(int id, OrigineEnvoiMsgMoteurDeJeu origineEnvoiMessage,
                                       Integer paramObj) {
        // The Integer is forwarded as arg1, with no obj attached.
        envoyerMsgMoteurDeJeu(id, origineEnvoiMessage, null, paramObj);
    }

    /**
     * The log line is written even during destruction. Only the send is skipped.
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
            // obj and arg1 are set only when given, so a null argument leaves the default of the
            // obtained message.
            if (paramObj != null) {
                message.obj = paramObj;
            }
            if (param1 != null) {
                message.arg1 = param1;
            }
            // arg2 always carries the origin of the message, whatever the other parameters.
            message.arg2 = origineEnvoiMessage.getId();
            handler.sendMessage(message);

        } else {
            StickyApp.logLocalEtFirebase(LOG_TAG,
                    "MoteurGraphique - MultiThread - ",
                    "  -> en cours de destruction : on fait rien");

        }
    }


    /**
     * Offline, every interaction is local. Online, a non-local player always gives Distante. A
     * local player also gets Distante while any unplayed remote interaction exists for the current
     * game, so those are replayed before local play resumes.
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

    public List<SPoint> recupererListeCaseAvecTrouEntre(SPoint case_depart, SPoint case_arrivee,
                                                        DirectionMouvement direction) {
        return moteurDeJeu.recupererListeCaseAvecTrouEntre(case_depart, case_arrivee, direction);
    }

}
