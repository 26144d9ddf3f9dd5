package com.alvabex.fantasyracing.moteurgraphique.jeu;

import android.graphics.Rect;
import android.renderscript.Float2;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.CallbackCloudFunction;
import com.alvabex.fantasyracing.cloudcode.interfaces.LiveQueryReceiverListener;
import com.alvabex.fantasyracing.globalreceivers.ConnectivityChangeListener;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.threadsmessages.MoteurGraphiqueMoteurDeJeuMsgs;
import com.alvabex.fantasyracing.interfacesMoteurs.threadsmessages.OrigineEnvoiMsgMoteurDeJeu;
import com.alvabex.fantasyracing.moteurdejeu.MoteurDeJeu;
import com.alvabex.fantasyracing.moteurgraphique.camera.CameraScroll;
import com.alvabex.fantasyracing.moteurgraphique.camera.CameraUtils;
import com.alvabex.fantasyracing.moteurgraphique.camera.CinetiqueScroll;
import com.alvabex.fantasyracing.moteurgraphique.camera.interfaces.DeplacementCameraListener;
import com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle.ConsoleContextuelle;
import com.alvabex.fantasyracing.moteurgraphique.consoleinformative.ConsoleInformative;
import com.alvabex.fantasyracing.moteurgraphique.jeu.interfaces.TourDeJeuListener;
import com.alvabex.fantasyracing.moteurgraphique.lanceurdes.interfaces.LanceurDesListener;
import com.alvabex.fantasyracing.moteurgraphique.objets.plateau.interfaces.AnimationsGestionnaireSpritesObjetsListener;
import com.alvabex.fantasyracing.moteurgraphique.objets.selections.interfaces.SelectionObjetListener;
import com.alvabex.fantasyracing.moteurgraphique.plateaudejeu.DessinateurPlateau;
import com.alvabex.fantasyracing.moteurgraphique.selections.SelectionCasesListener;
import com.alvabex.fantasyracing.moteurgraphique.utils.EtatAffichageElementIHM;
import com.jalnoza.justweengine.engine.SimpleEngine;
import com.jalnoza.justweengine.info.UIdefaultData;

import java.util.ArrayList;

public class MoteurGraphique extends SimpleEngine implements ConnectivityChangeListener, DeplacementCameraListener, TourDeJeuListener,
        SelectionCasesListener, LanceurDesListener, SelectionObjetListener,
        AnimationsGestionnaireSpritesObjetsListener, LiveQueryReceiverListener, CallbackCloudFunction {

    public static final String LOG_TAG;
    private static float FACTEUR_ZOOM_MAX;
    GestionnairePhaseChargement gestionnairePhaseChargement;
    DessinateurPlateau dessinateurPlateau;
    ConsoleInformative consoleInformative;
    private MoteurDeJeu moteurDeJeu;
    public int HAUTEUR_ZONE_SOUS_PLATEAU_MAX_FZ1; //Hauteur maximale de la zone sous le plateau (facteur de zoom 1)
    public int hauteurZoneSousPlateauCourante_FZ1; //Hauteur courante de la zone sous le plateau (facteur de zoom 1)
    ConsoleContextuelle consoleContextuelle;
    private EtatAffichageElementIHM etatPrecedentConsoleInformative, etatPrecedentConsoleContextuelle;

    //Position courante du scroll de la camera sur le plateau
    private SPoint bgScroll;

    //facteur de zoom a appliquer a la totalite des elements du plateau lors de leur dessin
    private float facteurZoom = 1f;

    private Rect rectSrcPlateauAFacteurZoom1; //Rectangle contenant le plateau visible sur l'ecran qui ne tient pas compte du facteur de zoom.
    private Rect rectSrcPlateau; //Rectangle contenant le plateau visible sur l'ecran

    //Agrandissement total du rectangle visible du plateau du fait du facteur de zoom
    //C'est a partir de rectSrcPlateauAFacteurZoom1 et de cet agrandissement que rectSrcPlateau est calcule
    private Float2 agrandissementRectSrcPlatFZ1 = new Float2(1,1);


    private boolean actionUtilisateurBloquee = false; //True si les actions de l'utilisateur sont interdites

    /**
     * Result of a single scroll update. A Type field means something only when its matching
     * blocageEn flag is true.
     */
    private static class BlocageScrollCamera
    {
        TypeBlocageScrollCameraX blocageScrollCameraX; //Type de blocage constate au niveau de l'axe x
        TypeBlocageScrollCameraY blocageScrollCameraY; //Type de blocage constate au niveau de l'axe y
        boolean blocageEnX = false, blocageEnY = false;

        void setBlocageScrollCameraX(TypeBlocageScrollCameraX typeBlocage)
        {
            blocageEnX = true;
            blocageScrollCameraX = typeBlocage;
        }

        void setBlocageScrollCameraY(TypeBlocageScrollCameraY typeBlocage)
        {
            blocageEnY = true;
            blocageScrollCameraY = typeBlocage;
        }

        boolean unBlocageEnCours(){return blocageEnX || blocageEnY;}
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
            // Growth of the hidden zone is capped at HAUTEUR_ZONE_SOUS_PLATEAU_MAX_FZ1. The
            // decrement below has no matching floor.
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

        // Extra size of the visible area caused by the zoom: screen size times (zoom - 1). For
        // example, a width of 1080 at zoom 1.5 gives 540, and at zoom 0.5 gives -540, which
        // shrinks the area.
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

        // The kinetic scroll is given the same zoom as the board drawing.
        cinetiqueScroll.setFacteurZoom(facteurZoom);

        //--------------------------- Mise à jour du rectangle visible du plateau ----------------------
        //On part du rectangle visible a FZ1
        rectSrcPlateauAFacteurZoom1.top = bgScroll.getY();
        // Inclusive bottom edge: top + height - 1. For example, a top of 100 with a height of 1920
        // gives 2019.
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

    private final Object mutexScale = new Object();
    /**
     * Float.MIN_VALUE is the smallest positive float, not a negative one, so the 0.5 floor in
     * updateScale() applies to it.
     */
    private float newScale = Float.MIN_VALUE;
    private boolean recalculRectSrcPlateauNecessaire = false;

    //Recuperation de la nouvelle valeur du zoom
    public void updateScale(float updateScale) { //Facteur de zoom / dezoom applique

        // newScale is written here and read in updateScale(), both under mutexScale.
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
            // The zoom is kept within [0.5, FACTEUR_ZOOM_MAX], applied in that order.
            facteurZoom = Math.max(newScale, 0.5f); //borne minimale du facteur de zoom
            facteurZoom = Math.min(facteurZoom, FACTEUR_ZOOM_MAX);
            // The rectangle is flagged for recalculation even when the clamped zoom is unchanged.
            recalculRectSrcPlateauNecessaire = true;
            // The pending value is consumed, so a later call without updateScale(float) works from
            // Float.MIN_VALUE.
            newScale = Float.MIN_VALUE;
            // True only when the clamped value differs from the previous zoom.
            miseAJourFacteurReussie = !(facteurZoom == ancienFacteurZoom);
            return miseAJourFacteurReussie;
        }
    }

    private final Object scrollBackgroundMutex = new Object();

    int xScrollBackground = 0, yScrollBackground = 0;

    protected void scrollBackground(float distX, float distY) {
        synchronized (scrollBackgroundMutex)
        {
            // Compound assignment into an int drops the fractional part on each call. For example,
            // adding 0.7 to 0 leaves 0.
            xScrollBackground += distX;
            yScrollBackground += distY;
        }
    }

    //Variable utilisee lorsqu'il y a eu un mouvement de scroll par l'utilisateur
    CinetiqueScroll cinetiqueScroll = new CinetiqueScroll();
    /**
     * Applies the accumulated drag to bgScroll in one step, clamped to the camera bounds. Returns
     * which bound was hit during this step.
     */
    private BlocageScrollCamera scrollBackground() {

        synchronized (scrollBackgroundMutex)
        {
            BlocageScrollCamera blocage = new BlocageScrollCamera();
            //Multiplier par le facteur de zoom. On effectue le raisonnement de la camera ainsi , comme si elle ne zoomait pas.
            //Plus tard, lors du calcul du rectangle du plateau dessine, on applique le facteur de zoom
            //sur le rectangle modele camera (sans facteur de zoom)
            yScrollBackground *= (-1 * facteurZoom); //Multiplier par -1 car orientation contraire a screenheight
            // The int fields are multiplied in place, so the product is truncated toward zero. For
            // example, a drag of 10 at zoom 1.5 becomes -15. The sign flip makes the scroll move
            // opposite to the finger.
            xScrollBackground *= (-1 * facteurZoom);

            // A zero delta falls into the else branch, where adding 0 changes nothing.
            if(xScrollBackground > 0)
            {
                // Moves only if not already at the bound. A scroll already resting on the bound
                // reports no blocking.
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

            // The requested delta, not the clamped one, is given to the kinetic scroll, and only
            // when no kinetic movement is running.
            if(!cinetiqueScroll.isMvtCinetiqueEnCours()) //si mouvement cinetique non enclenche alors lui transmettre l'energie du scroll
            {
                cinetiqueScroll.stockerEnergieCinetique(xScrollBackground, yScrollBackground);
            }

            //Penser a passer les valeurs de scroll au dessinateur plateau vu que l'on a fait tout un calcul dessus
            dessinateurPlateau.updateScroll(bgScroll);
            // The visible rectangle is marked for recalculation because bgScroll moved.
            recalculRectSrcPlateauNecessaire = true;

            //Remise a 0 des deplacements cumules par l'utilisateur
            xScrollBackground = 0;
            yScrollBackground = 0;
            return blocage;
        }
    }

    /**
     * Places the scroll at an absolute position. The int cast truncates, and each axis is clamped
     * separately, reporting the bound that was hit. Unlike scrollBackground(), this does not take
     * scrollBackgroundMutex.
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

    boolean enCoursDeDestruction = false;

    /**
     * Sets the flag read as actionUtilisateurBloquee.
     */
    public void interdireActionUtilisateur() {actionUtilisateurBloquee = true;}

    public void autoriserActionUtilisateur() {actionUtilisateurBloquee = false;}

    @Override
    public void surDeplacementCameraTermine(CameraScroll.CauseDeplacementCamera causeDeplacementCamera) {
        // Any other cause is ignored.
        switch (causeDeplacementCamera)
        {
            case ChargementPartie:
                // The end of the loading camera move closes the residual actions of the loading
                // phase.
                gestionnairePhaseChargement.setActionsResiduellesTerminees();
                break;
            case CentrerSurStickySurDemandeMoteurJeu:
                StickyApp.logLocalEtFirebase(LOG_TAG,"MoteurGraphique - MultiThread - ","PdJ surDeplacementCameraTermine");
                envoyerMsgMoteurDeJeu(MoteurGraphiqueMoteurDeJeuMsgs.FinDeplacementCamera.getMsgId(), OrigineEnvoiMsgMoteurDeJeu.DeplacementCameraTermine);
                break;
        }
    }

    @Override
    public void surFinDeDeplacementJoueur(long idFirebaseInstance)
    {
        StickyApp.logLocalEtFirebase(LOG_TAG,"MoteurGraphique - MultiThread - ","PdJ surFinDeDeplacementJoueur");
        envoyerMsgMoteurDeJeu(MoteurGraphiqueMoteurDeJeuMsgs.FinDeplacementJoueur.getMsgId(), OrigineEnvoiMsgMoteurDeJeu.AnimationDepJoueurTerminee);
    }

    public void surChoixUtilisationKlaxon(boolean choixUtilisationKlaxon) {
        StickyApp.logLocalEtFirebase(LOG_TAG,"MoteurGraphique - MultiThread - ","PdJ surChoixUtilisationKlaxon");
        // The boolean is sent as 1 or 0.
        envoyerMsgMoteurDeJeu(MoteurGraphiqueMoteurDeJeuMsgs.ChoixUtilisationKlaxon.getMsgId(), OrigineEnvoiMsgMoteurDeJeu.ChoixKlaxon, (choixUtilisationKlaxon ? 1 : 0));
    }

    public void surActionNeRienFaire() {
        StickyApp.logLocalEtFirebase(LOG_TAG,"MoteurGraphique - MultiThread - ","PdJ surActionNeRienFaire");
        envoyerMsgMoteurDeJeu(MoteurGraphiqueMoteurDeJeuMsgs.ActionNeRienFaire.getMsgId(), OrigineEnvoiMsgMoteurDeJeu.ActionNeRienFaire);
    }

    public void surActionDeplacementSelectionnee(CaseSelectionnableInformations caseSelectionnableInformations) {
        StickyApp.logLocalEtFirebase(LOG_TAG,"MoteurGraphique - MultiThread - ","PdJ surActionDeplacementSelectionnee");
        // Once destruction has started, nothing is stored and no message is sent to the game
        // engine.
        if(!this.enCoursDeDestruction)
        {
            // The selection is stored before the message is sent so it is in place when the
            // message is handled.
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
            // The object id and the object type id are sent as message arguments, not stored on
            // the game engine.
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
            // The whole list is handed over as is. No copy is made here.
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

}
