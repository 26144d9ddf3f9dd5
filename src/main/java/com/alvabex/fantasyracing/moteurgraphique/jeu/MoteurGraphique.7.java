package com.alvabex.fantasyracing.moteurgraphique.jeu;

import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import androidx.core.util.Pair;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.CallbackCloudFunction;
import com.alvabex.fantasyracing.cloudcode.interfaces.LiveQueryReceiverListener;
import com.alvabex.fantasyracing.globalreceivers.ConnectivityChangeListener;
import com.alvabex.fantasyracing.interfacesMoteurs.des.ModificateurDes;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.TypeObstacle;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvement;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvementHorizontal;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvementVertical;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.moteurdejeu.MoteurDeJeu;
import com.alvabex.fantasyracing.moteurgraphique.camera.CameraScroll;
import com.alvabex.fantasyracing.moteurgraphique.camera.interfaces.DeplacementCameraListener;
import com.alvabex.fantasyracing.moteurgraphique.chocs.GestionnaireSpritesIndicationsChoc;
import com.alvabex.fantasyracing.moteurgraphique.choixaction.AfficheurChoixAction;
import com.alvabex.fantasyracing.moteurgraphique.choixklaxon.AfficheurChoixKlaxon;
import com.alvabex.fantasyracing.moteurgraphique.indicateurclassement.IndicateurClassement;
import com.alvabex.fantasyracing.moteurgraphique.jeu.interfaces.TourDeJeuListener;
import com.alvabex.fantasyracing.moteurgraphique.lanceurdes.LanceurDes;
import com.alvabex.fantasyracing.moteurgraphique.lanceurdes.interfaces.LanceurDesListener;
import com.alvabex.fantasyracing.moteurgraphique.objets.plateau.GestionnaireSpritesObjets;
import com.alvabex.fantasyracing.moteurgraphique.objets.plateau.interfaces.AnimationsGestionnaireSpritesObjetsListener;
import com.alvabex.fantasyracing.moteurgraphique.objets.selections.interfaces.SelectionObjetListener;
import com.alvabex.fantasyracing.moteurgraphique.selections.SelectionCasesListener;
import com.alvabex.fantasyracing.moteurgraphique.selections.SelectionneurCases;
import com.alvabex.fantasyracing.moteurgraphique.selections.SelectionneurChemin;
import com.alvabex.fantasyracing.moteurgraphique.stickys.GestionnaireSpritesStickys;
import com.alvabex.fantasyracing.moteurgraphique.utils.DetecteurMouvements;
import com.jalnoza.justweengine.engine.GameTextPrinter;
import com.jalnoza.justweengine.engine.SimpleEngine;

public class MoteurGraphique extends SimpleEngine implements ConnectivityChangeListener, DeplacementCameraListener, TourDeJeuListener, SelectionCasesListener, LanceurDesListener,
        SelectionObjetListener, AnimationsGestionnaireSpritesObjetsListener, LiveQueryReceiverListener, CallbackCloudFunction
{
    /**
     * Board size used by calculerDeplacerEnXetY to wrap moves across the edges. It must be set
     * before any displacement is computed.
     */
    public static int                      NB_COLONNES;
    public static int                      NB_LIGNES;

    // Gestionnaires
    private      MoteurDeJeu               moteurDeJeu;
    GestionnairePhaseChargement gestionnairePhaseChargement;
    CameraScroll                cameraScroll;
    GameTextPrinter             printerTourDeJeu;
    Canvas canvas                              = null;
    /**
     * When true, isActionUtilisateurPermise refuses all user actions regardless of animation
     * state.
     */
    private   boolean                      actionUtilisateurBloquee          = false;

    /**
     * Turns are numbered from 1.
     */
    int         numeroTourDeJeu         = 1;
    int         nombreTourDeJeu         = 0;

    private GestionnaireSpritesIndicationsChoc gestionnaireSpritesIndicationsChoc;

    LanceurDes                  lanceurDes;
    protected GestionnaireSpritesStickys gestionnaireStickys;
    protected GestionnaireSpritesObjets  gestionnaireSpritesObjets;

    protected SelectionneurCases  selectionneurCases;
    protected SelectionneurChemin selectionneurChemin;
    AfficheurChoixAction  afficheurChoixAction;
    AfficheurChoixKlaxon  afficheurChoixKlaxon;
    IndicateurClassement  indicateurClassement;

    private DetecteurMouvements detecteurMouvements;

    private SensorManager sensorManager;

    private Sensor accelerometer;

    /*************************************************** SYNCHRONISATION *********************************************************/

    private void tourDeSynchronisation(ResultatStepJeu resultat)
    {
        // Log
        if (resultat.infosALogguer != null)
        {
            // Messages are logged in the order the game engine supplied them.
            for (String texte : resultat.infosALogguer)
            {
                logTexteDansConsole(texte);
            }
        }

        // Nouveau tour de jeu
        if (resultat.isDebutNouveauTourDeJeu())
        {
            // Turn number and turn count change only when the result marks the start of a new
            // turn. Otherwise the previous values are kept.
            numeroTourDeJeu = resultat.getNumeroNouveauTourDeJeu();
            nombreTourDeJeu = resultat.getNombreTourDeJeu();
        }

        // The target is read here and the returned value is not kept.
        resultat.nouveauJoueurEnInteraction.getTarget();
        final SPoint centrerCameraSurSticky        = resultat.centrerCameraSurSticky;

        GestionnaireSpritesStickys.TypesJoueurEnSurbrillance typeSurbrillance = null;

        // Indications de choc ou de raccourci
        if (resultat.indicationsChocOuRaccourci != null)
        {
            // New shock or shortcut indications take precedence. The clear flag is only honoured
            // when none are supplied.
            gestionnaireSpritesIndicationsChoc.afficherIndicationsChoc(resultat.indicationsChocOuRaccourci);
        }
        else if (resultat.effacerIndicationChocOuRaccourci)
        {
            gestionnaireSpritesIndicationsChoc.masquerIndicationsChoc();
        }

        // Lancer de dés
        if (resultat.desALancer != null)
        {
            // Set before the throw so that dice results come back to this engine.
            lanceurDes.setListener(this);

            int                 modificateurRelanceCaseActuelAdverse = 0;
            ModificateurDes modificateurDesRelanceCaseActuelAdverse;
            // The pair holds the dice modifier in first and its value in second. With no pair, the
            // value is 0 and the modifier is null.
            if (resultat.modificateurDesPourLancer != null)
            {
                modificateurRelanceCaseActuelAdverse = resultat.modificateurDesPourLancer.second;
                modificateurDesRelanceCaseActuelAdverse = resultat.modificateurDesPourLancer.first;
            }
            else
            {
                modificateurDesRelanceCaseActuelAdverse = null;
            }

            // The accelerometer is registered with the motion detector before the dice are thrown,
            // at UI rate, each time dice are requested.
            sensorManager.registerListener(detecteurMouvements, accelerometer, SensorManager.SENSOR_DELAY_UI);

            // Interaction jouée par le joueur
            if (!resultat.interactionJoueePourAdversaire)
            {
                // For the player's own interaction, the thrower comes from the throw identifier's
                // target. For an adversary, it comes from getIdJoueurLancantLesDes, and the extra
                // true argument marks the throw as played on the adversary's behalf.
                final long          idJoueurRecupererNomTeam                 = resultat.identifiantLancerDes.getTarget().getIdJoueur();
                final String        pseudoTeam                = recupererObjectIdDuJoueur(idJoueurRecupererNomTeam);
                final TypeInteraction typeInteraction                               = calculerTypeInteractionPourJoueur(idJoueurRecupererNomTeam);
                final int           identifiantLancerDes             = resultat.identifiantLancerDes.getTarget().getIdentifiantLancer();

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
                final int           identifiantLancerDes  = resultat.identifiantLancerDes.getTarget().getIdentifiantLancer();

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

            // Highlight defaults to local and switches to distant only when the engine says the
            // player is not local.
            typeSurbrillance = GestionnaireSpritesStickys.TypesJoueurEnSurbrillance.JoueurLocal;
            if (moteurDeJeu.joueurEstUnJoueurLocal(deplacerSticky.idJoueur) == false)
                typeSurbrillance = GestionnaireSpritesStickys.TypesJoueurEnSurbrillance.JoueurDistant;

            // The current sticky must be set before getSpriteStickyEnCoursDeTour is called, so
            // that the teleported sprite is the moving player's. Later steps in this method also
            // read the current sticky id.
            gestionnaireStickys.setStickyEnCoursDeJeu(deplacerSticky.idJoueur, typeSurbrillance);
            indicateurClassement.setIdJoueurEnCoursDeJeu(deplacerSticky.idJoueur);

            // The case is looked up by id in the box and moved with teleporter. The sticky jumps
            // straight to the case's coordinates.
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
            // True only when the object has just gone from double to single trigger. It is never
            // true while the object is still double-trigger.
            final boolean etaitADoubleDetente = (!estADoubleDetente) && (resultat.ajouterObjetAuSol.isEtaitADoubleDetente());

            // Uses the id of the sticky current after any move applied earlier in this step. The
            // sprite is only created if none is already present.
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
            // Ground objects are mapped to their obstacle name before removal, so that they go
            // through the same removal as plain obstacles.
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
                // Each listed ground object is switched to single trigger in place, without being
                // removed.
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
            // Both gift sources are applied in turn and independently. Sprites are created without
            // animation and only where missing.
            gestionnaireSpritesObjets.creerSpritesCaseCadeauxSiNonPresentsEtSansAnim_old(resultat.cadeauxAAjouterAuSol, true);
        }

        // getListeCadeauxAAjouterAuSol is read without a null check, so it must return a list,
        // possibly empty.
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
            // A move to the right whose target column is at or left of the sticky must have
            // wrapped past the last column, so NB_COLONNES is added. Leftward moves are negated so
            // that the sign always matches the direction.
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
            // Same rule for rows: downward is positive and wraps by NB_LIGNES, upward is negative.
            // An unchanged coordinate stays 0 on that axis.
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
     * User input is refused while the activity is finishing, while input is explicitly blocked,
     * while the camera scrolls, while a sticky moves, while an object animates, or during loading.
     * Any one of these is enough.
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
        // Returns the canvas captured by the last draw. It is null until draw has run once.
        return canvas;
    }

    @Override
    public void draw()
    {
        // The canvas is fetched once per frame and shared with the turn text printer, so that both
        // draw on the same surface.
        canvas = super.getCanvas();
        printerTourDeJeu.setCanvas(canvas);
    }
}
