package com.alvabex.fantasyracing.moteurgraphique.jeu;
import android.graphics.Rect;

import androidx.core.util.Pair;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.CallbackCloudFunction;
import com.alvabex.fantasyracing.cloudcode.interfaces.LiveQueryReceiverListener;
import com.alvabex.fantasyracing.globalreceivers.ConnectivityChangeListener;
import com.alvabex.fantasyracing.interfacesMoteurs.des.InfosTourCourant;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles;
import com.alvabex.fantasyracing.interfacesMoteurs.threadsmessages.MoteurGraphiqueMoteurDeJeuMsgs;
import com.alvabex.fantasyracing.interfacesMoteurs.threadsmessages.OrigineEnvoiMsgMoteurDeJeu;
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
import com.alvabex.fantasyracing.moteurgraphique.stickys.GestionnaireSpritesStickys;
import com.jalnoza.justweengine.engine.SimpleEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Graphics engine built on SimpleEngine. update() runs one frame: it advances the turn sequencing,
 * applies pending scroll, zoom and clicks, moves the camera, repositions every sprite layer, and
 * then serves the queued contextual-info requests. Each pass runs entirely under lockUpdateDraw.
 */
public class MoteurGraphique extends SimpleEngine implements ConnectivityChangeListener, DeplacementCameraListener, TourDeJeuListener, SelectionCasesListener, LanceurDesListener, SelectionObjetListener, AnimationsGestionnaireSpritesObjetsListener, LiveQueryReceiverListener, CallbackCloudFunction {

    protected SelectionneurCases selectionneurCases;
    protected SelectionneurChemin selectionneurChemin;
    DessinateurPlateau dessinateurPlateau;
    protected GestionnaireSpritesObjets gestionnaireSpritesObjets;
    private GestionnaireSpritesIndicationsChoc gestionnaireSpritesIndicationsChoc;
    private GestionnaireSpritesAnimationChocs gestionnaireSpritesAnimationChocs;
    protected GestionnaireSpritesStickys gestionnaireStickys;

    ConsoleInformative consoleInformative;
    ConsoleContextuelle consoleContextuelle;
    BandeauSuperieur bandeauSuperieur;
    GestionnaireInfobulles gestionnaireInfobulles;

    LanceurDes lanceurDes;
    AfficheurChoixAction afficheurChoixAction;
    AfficheurChoixKlaxon afficheurChoixKlaxon;
    IndicateurClassement indicateurClassement;
    SelectionneurObjets selectionneurObjets;

    IndicateurLiaisonServeur indicateurLiaisonServeur;
    IndicateurNePasTuerLApp indicateurNePasTuerLApp;

    GestionnairePhaseChargement gestionnairePhaseChargement;
    SequencementTourDeJeu sequencementTourDeJeu;

    private MoteurDeJeu moteurDeJeu;
    InfosTourCourant infosTourCourant;

    CameraScroll cameraScroll;

    /**
     * Read under the lock at the top of update(). Once it is true, every later pass returns before
     * touching any component.
     */
    boolean enCoursDeDestruction = false;
    private boolean recalculRectSrcPlateauNecessaire = false;
    private Rect rectSrcPlateau;
    /**
     * update() holds this lock for its whole pass. Any other code that changes the fields update()
     * reads should hold it too, so a frame never sees half-applied state.
     */
    private final Object lockUpdateDraw = new Objet();

    ////Gestion du scroll///////////////////
    private static class BlocageScrollCamera {
        /**
         * Result of one scrollBackground() call. Each flag records that the matching axis hit a
         * limit and could not move. The flags are only ever raised, never lowered, so each scroll
         * needs a fresh instance.
         */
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
     * Float.MIN_VALUE is the sentinel for "no pending zoom". Any other value makes the next
     * update() call updateScale().
     */
    private float newScale = Float.MIN_VALUE;

    List<Pair<InfosContextuelles, Boolean>> infosContextuellesAAfficher = new ArrayList<>();
    List<InfosContextuelles> infosContextuellesAMasquer = new ArrayList<>();
    List<List<Pair<SPoint, TypeInfobulle>>> listeInfosbullesAMasquer = new ArrayList<>();

    int xScrollBackground = 0;
    int yScrollBackground = 0;
    /**
     * Copy-on-write lists, so other threads can queue clicks while update() iterates. Each loop
     * walks a snapshot of the list taken when the loop starts.
     */
    List<ClicManager> clicsToPerforms = new CopyOnWriteArrayList<>();
    List<DoubleClicManager> doubleClicsToPerforms = new CopyOnWriteArrayList<>();
    List<LongClicManager> longClicsToPerforms = new CopyOnWriteArrayList<>();
    /**
     * -1 in these three ids means no display request is pending. Each id is a one-shot request,
     * reset to -1 once update() has served it.
     */
    long afficherInfosContextuelleJoueurId = -1;
    long afficherInfosContextuelleEquipeJoueurId = -1;
    long afficherInfosContextuelleEquipeId = -1;
    int deltaclassementInfosContextuelleJoueurAAfficher = 0;
    int deltaclassementInfosContextuelleEquipeAAfficher = 0;
    boolean affichageInfosContextuellesManuel = false;
    CinetiqueScroll cinetiqueScroll = new CinetiqueScroll();

    @Override
    public void update() {
        synchronized (lockUpdateDraw) {
            if (enCoursDeDestruction) {
                return;
            }
            //Standard update  ------------------------------------------------------------------------------------------------------------------
            switch (gestionnairePhaseChargement.getPhaseActuelle()) {
                // While the graphics engine is still loading, only the loading step runs here. The
                // rest of the frame below still executes.
                case ChargementMoteurGraphique:
                    updateChgtPartie();
                    break;
                case Jeu:
                    switch (sequencementTourDeJeu.getEtatCourant()) {
                        case StepJeuALancer:
                            // The step request is sent once and the sequencing is advanced
                            // straight away. This keeps the next frames from sending JouerStep
                            // again while the game engine computes.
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
            }
            clicsToPerforms.clear();

            //double clics
            for (DoubleClicManager dcm : doubleClicsToPerforms) {
                dcm.onDoubleClic();
            }
            doubleClicsToPerforms.clear();

            //long clic
            for (LongClicManager lcm : longClicsToPerforms) {
                lcm.onLongClic();
            }
            longClicsToPerforms.clear();

            //////////////////////////////////////////// Actions longues ne devant pas être faites dans l'onTouch qui est dans le thread principal
            //rejeu simulé ou complet
            gererRejeuCloudInteraction();

            //recalcul du rectangle source du plateau
            if (recalculRectSrcPlateauNecessaire) {
                // Done before the camera moves so that a request raised earlier in the frame is
                // served here. It is checked again further down.
                calculerRectSrcPlateau();
                recalculRectSrcPlateauNecessaire = false;
            }

            //vérification du déplacement de la caméra-----------------------------------------------------------------------------------------------------------------
            if (cinetiqueScroll.isMvtCinetiqueEnCours()) {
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
                    // If an axis is blocked as soon as it is applied, that axis of the camera
                    // scroll is closed. Otherwise the camera would keep asking for a move that can
                    // never happen.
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
                // Following is considered only when no camera scroll is running. A moving sticky
                // takes priority over an object the camera is locked on.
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
                // Checked again so a recalculation requested by this frame's camera movement
                // reaches rectSrcPlateau before the board is updated with it.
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
            // Player request: a delta of 0 uses the overload without a ranking offset. In a team
            // game, the team panel is added behind the player panel.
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
                // All three fields are reset together so the request is served once. Resetting the
                // player delta here means the team block below sees 0 when both requests arrive in
                // the same frame.
                afficherInfosContextuelleJoueurId = -1;
                deltaclassementInfosContextuelleJoueurAAfficher = 0;
                affichageInfosContextuellesManuel = false;
            }
            // Team request, given either by a member player id or by a team id. The team delta is
            // used, and then reset, only when the player delta is 0 and only a team id was given.
            // Otherwise the player delta is used.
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

                // Entry 1 of the team info list is taken as the id of the team's first player.
                // That player's panel is shown behind the team panel. The list must therefore hold
                // at least two entries.
                long idChampJoueurIdPremierJoueur = 1;
                InfosContextuelles infosContextuellesJoueurEquipee = this.moteurDeJeu.getInfosContextuelleDetailsJoueur((long) infosContextuellesEquipe.getListeInformations().get((int) idChampJoueurIdPremierJoueur));
                consoleContextuelle.ajouterInformationsContextuellesEnArrierePlan(infosContextuellesJoueurEquipee);
                // Only one of the two ids is cleared per frame. If both were set, the player-based
                // one is served now and the team id is served on the next frame.
                if (afficherInfosContextuelleEquipeJoueurId != -1) {
                    afficherInfosContextuelleEquipeJoueurId = -1;
                } else {
                    afficherInfosContextuelleEquipeId = -1;
                }
                deltaclassementInfosContextuelleJoueurAAfficher = 0;
                affichageInfosContextuellesManuel = false;
            }

            // Queued display requests. The Boolean is the manual-display flag passed through to
            // the console. Infobulles with a null type are skipped.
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

            // The object selector is animated and repositioned only while a selection is in
            // progress.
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
     * Hiding the contextual info clears any highlighted player, team or obstacle.
     */
    public void surMasquageInfosContextuelles() {
        deselectionJoueurEquipeEtObstacle();
    }

    /**
     * Showing a player's details highlights that player on the board.
     */
    public void surAffichageInfosContextuellesJoueur(long joueurId) {
        selectionJoueur(joueurId);
    }

    public void surAffichageInfosContextuellesEquipe(long equipeId) {
        selectionEquipe(equipeId);
    }

    /**
     * Combat details concern no single player, team or obstacle, so the current highlight is
     * cleared.
     */
    public void surAffichageInfosContextuellesCombat() {
        deselectionJoueurEquipeEtObstacle();
    }

    public void surAffichageInfosContextuellesPiegeDoubleDetente() {
        deselectionJoueurEquipeEtObstacle();
    }

    /**
     * The obstacle is highlighted using both its id and its board coordinates.
     */
    public void surAffichageInfosContextuellesDetailsObstacle(long objetId, SPoint coordo) {
        selectionObstacle(objetId, coordo);
    }

    public void surAffichageInfosContextuellesDetailsPieces() {
        deselectionJoueurEquipeEtObstacle();
    }
}
