package com.alvabex.fantasyracing.moteurgraphique.jeu;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import androidx.core.util.Pair;
import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.CallbackCloudFunction;
import com.alvabex.fantasyracing.cloudcode.interfaces.LiveQueryReceiverListener;
import com.alvabex.fantasyracing.globalreceivers.ConnectivityChangeListener;
import com.alvabex.fantasyracing.interfacesMoteurs.chocs.TypeAnimationChoc;
import com.alvabex.fantasyracing.interfacesMoteurs.des.ModificateurDes;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.TypeObstacle;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvement;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.TypeMouvement;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.moteurdejeu.MoteurDeJeu;
import com.alvabex.fantasyracing.moteurgraphique.camera.interfaces.DeplacementCameraListener;
import com.alvabex.fantasyracing.moteurgraphique.chocs.GestionnaireSpritesAnimationChocs;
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
import com.jalnoza.justweengine.engine.SimpleEngine;
import java.util.List;

/**
 * Graphic engine built on SimpleEngine. It implements the camera, turn, case-selection, dice,
 * object, animation, live-query, connectivity and cloud-callback listeners, so one instance is the
 * callback target for all of those sources. tourDeJeu() turns each filled field of a
 * ResultatStepJeu into the matching sprite, selector or display call, in a fixed order.
 */
public class MoteurGraphique extends SimpleEngine implements ConnectivityChangeListener, DeplacementCameraListener, TourDeJeuListener, SelectionCasesListener, LanceurDesListener, SelectionObjetListener, AnimationsGestionnaireSpritesObjetsListener,
        LiveQueryReceiverListener, CallbackCloudFunction {


    //Gestionnaire des sprites des stickys
    protected GestionnaireSpritesStickys gestionnaireStickys;

    //Gestionnaire des sprites des cadeaux
    protected GestionnaireSpritesObjets gestionnaireSpritesObjets;

    //Gestionnnaire d'animations de chocs dans le moteur graphique
    private GestionnaireSpritesAnimationChocs gestionnaireSpritesAnimationChocs;

    //Gestionnaire d'indication de chocs dans le moteur graphique.
    private GestionnaireSpritesIndicationsChoc gestionnaireSpritesIndicationsChoc;

    // Propriété indiquant si le moteur de jeu en attente de la notification de fin d'animation choc pour continuer
    boolean moteurDeJeuEnAttenteNotifFinAnimChoc;

    //Indicateur de classement des joueurs.
    IndicateurClassement indicateurClassement;

    //Lanceur de Dés
    LanceurDes lanceurDes;

    //Détecteur de mouvements
    private DetecteurMouvements detecteurMouvements;

    // Séquenceur du tour de jeu
    SequencementTourDeJeu sequencementTourDeJeu;

    // Propriété SharedPreferences.
    private SharedPreferences sharedPreferences;

    // Numéro de ronde en cours.
    int numeroTourDeJeu = 1;

    // Nombre de ronde.
    int nombreTourDeJeu = 0;


    // Linker de Moteur de Jeu
    private MoteurDeJeu moteurDeJeu;

    // Sélectionneur de cases
    protected SelectionneurCases selectionneurCases;

    // Sélectionneur de chemin
    protected SelectionneurChemin selectionneurChemin;


    // Afficheur de choix d'action
    AfficheurChoixAction afficheurChoixAction;

    // Afficheur de choix de klaxon.
    AfficheurChoixKlaxon afficheurChoixKlaxon;


    /*** Eléments de capteur ***/
    // Capteur accéléromètre
    private Sensor accelerometer;
    // Gestionnaire de capteurs.
    private SensorManager sensorManager;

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
                    // This runs only while the preference is true. The preference counts as true
                    // when it has never been set, so the automatic switch is on by default.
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
                // With no modifier in the step, the dice are thrown with type 0 and a null
                // ModificateurDes instance.
                ModificateurDes modificateurDes = null;
                // In the pair, first is the ModificateurDes instance and second is the int value
                // passed as typeModificateurLancerDes.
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
                    // For a local throw, the player comes from the target of identifiantLancerDes.
                    // The remote branch uses getIdJoueurLancantLesDes() instead.
                    String objectIdJoueurEnInteraction = recupererObjectIdDuJoueur(idJoueurEnInteraction);
                    // The interaction type is computed from the same id as the object id. Both
                    // must describe the same player, or the dice would be shown for one player and
                    // tagged for another.
                    TypeInteraction typeInteraction = calculerTypeInteractionPourJoueur(idJoueurEnInteraction);
                    // Local overload: no distance flag is passed. The throw identifier comes from
                    // identifiantLancerDes in both branches.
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
                    // For a throw played on behalf of an opponent, the throwing player is given
                    // explicitly by the step and not read from identifiantLancerDes.
                    String objectIdJoueurLancantLesDesALaDistance = recupererObjectIdDuJoueur(idJoueurLancantLesDesALaDistance);
                    // Derived from the same remote id as the object id above, so the two stay
                    // consistent.
                    TypeInteraction typeInteraction = calculerTypeInteractionPourJoueur(idJoueurLancantLesDesALaDistance);
                    // Same arguments as the local call, plus true to mark the throw as made at a
                    // distance.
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
                // The selecting player's id comes from the step, not from the highlighted sticky,
                // because the selector may differ from the player being moved.
                String objectIdJoueurSelectionnantCase = recupererObjectIdDuJoueur(idJoueurSelectionnantCase);
                // The type is computed from the same id as the object id, so both describe the
                // same player.
                TypeInteraction typeInteraction = calculerTypeInteractionPourJoueur(idJoueurSelectionnantCase);


                // When the step is played for an opponent and asks for at most one case, only the
                // first entry is handed over, cast to CaseSelectionnableInformations, and its
                // selection is forced rather than left to the player. This relies on the enclosing
                // auMoinsUneCaseSelectionnable() check meaning the list has an entry, since get(0)
                // needs at least one element.
                if (resultat.interactionJoueePourAdversaire && resultat.getDemanderSelectionCases().size() <= 1) {

                    // Single-case overload: the selectionneur receives one
                    // CaseSelectionnableInformations instead of the list, with
                    // EtatSelectionAutomatique.Forcee.
                    selectionneurCases.ajouterCasesSelectionnables((CaseSelectionnableInformations) resultat.getDemanderSelectionCases().get(0),
                            objectIdJoueurSelectionnantCase, typeInteraction,
                            resultat.idCloudInteractionDonneesAssociees, SelectionneurCases.EtatSelectionAutomatique.Forcee);

                } else {
                    // Every other combination, including a local interaction with a single case,
                    // passes the whole list with EtatSelectionAutomatique.Naturel.
                    selectionneurCases.ajouterCasesSelectionnables(resultat.getDemanderSelectionCases(),
                            objectIdJoueurSelectionnantCase, typeInteraction,
                            resultat.idCloudInteractionDonneesAssociees, SelectionneurCases.EtatSelectionAutomatique.Naturel);
                }
            }

            // Déplacement de sticky
            if (null != resultat.deplacerSticky) {
                // Récupération des informations de la case sélectionnée :
                ResultatStepJeu.InformationsDeplacementSticky informationsDeplacementSticky = resultat.deplacerSticky;
                // The stored case is fetched again by id from the store returned by getBox(). Its
                // getMouvementSelectionne() pair holds the TypeMouvement in first and the
                // DirectionMouvement in second, and the casts below depend on that layout.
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

                // The player making the action choice comes from choixPourAction itself, which can
                // differ from the player being moved in this step.
                long idJoueurEnInteractionChoixAction = resultat.choixPourAction.idJoueur;
                // The object id and the interaction type are both derived from this single id.
                String objectIdJoueurEnInteractionChoixAction = recupererObjectIdDuJoueur(idJoueurEnInteractionChoixAction);
                // demarrerChoixAction receives the delegation id in addition to the main cloud
                // interaction id.
                TypeInteraction typeInteraction = calculerTypeInteractionPourJoueur(idJoueurEnInteractionChoixAction);

                // Demande de démarrage de choix d'action par l'afficheur
                afficheurChoixAction.demarrerChoixAction(resultat.choixPourAction,
                        typeInteraction, objectIdJoueurEnInteractionChoixAction,
                        resultat.idCloudInteractionDonneesAssociees,
                        resultat.idCloudInteractionDeDelegationDonneesAssociees);
            }

            // Gestion de l'affichage du choix du klaxon
            if (resultat.isChoixPourKlaxon()) {

                // Building the klaxon choice reads resultat.indicationsChocOuRaccourci without a
                // null check. A step that sets isChoixPourKlaxon() must therefore also carry choc
                // or raccourci indications, or this call throws.
                long idJoueurEnInteractionChoixPourKlaxon = resultat.getIdJoueurChoixPourKlaxon();
                // The object id and the interaction type are taken from the klaxon chooser's id,
                // which is kept apart from the moving player's id.
                String objectIdJoueurEnInteractionChoixPourKlaxon = recupererObjectIdDuJoueur(idJoueurEnInteractionChoixPourKlaxon);
                // The interaction type is computed from the same id as the object id above.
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

                // The path selection has its own player id. Its origin,
                // getOrigineSelectionChemin(), is also reused below when an object is animated
                // along a path.
                long idJoueurEnInteractionSelectionChemin = resultat.getIdJoueurSelectionnantChemin();
                // The object id and the interaction type are both derived from this id.
                String objectIdJoueurEnInteractionSelectionChemin = recupererObjectIdDuJoueur(idJoueurEnInteractionSelectionChemin);
                // The interaction type passed to the path selector comes from the same id as the
                // object id.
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

            // The ground object is attached to whatever getIdStickyEnCoursDeTour() returns at this
            // point. This is read after setStickyEnCoursDeJeu earlier in this method may already
            // have switched the highlighted sticky for this step.
            if (null != resultat.ajouterObjetAuSol) {
                // Moving this call above the highlight update would make it read the sticky from
                // the previous step instead.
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
                // Each choc case is paired by position with typesAnimationChoc. A case past the
                // end of that list, or every case when the list is null, falls back to the single
                // getTypeAnimationChoc(). For example, 3 cases and 2 types give types[0],
                // types[1], then the single type. The third argument is always true, whatever
                // moteurDeJeuEnAttenteNotifFinAnimChoc was set to just above.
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
                    // The index advances on every case, including fallback ones, so it always
                    // equals the position of the next case.
                    indexTypeAnimationChoc++;
                }
            }

            // Si l'animation de choc est celle des stickys qui entrent en collision
            boolean estAnimationStickyQuiEntreEnCollision = false;

            // Si on a une liste d'animations de choc, regarder si la première est l'animation de sticky qui entre en collision
            if (null != typesAnimationChoc && typesAnimationChoc.size() > 0) {
                // Only the first type in the list decides whether the players hit by the choc get
                // their reaction animation. A later Choc entry does not trigger it if the first
                // entry is something else.
                estAnimationStickyQuiEntreEnCollision = typesAnimationChoc.get(0).equals(TypeAnimationChoc.Choc);
            }
            // Sinon, s'il n'y a pas d'éléments dans la liste, regarder l'animation choc sur le type d'animation simple
            else {
                // This branch is reached when typesAnimationChoc is null or empty. The null check
                // keeps equals() from being called on a missing single type, which leaves the flag
                // false.
                if (null != resultat.getTypeAnimationChoc()) {

                    // Called on the value returned by getTypeAnimationChoc(), so a null result is
                    // excluded by the check above.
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


}
