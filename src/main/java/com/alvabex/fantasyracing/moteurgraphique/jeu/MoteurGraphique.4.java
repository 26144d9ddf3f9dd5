package com.alvabex.fantasyracing.moteurgraphique.jeu;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.CallbackCloudFunction;
import com.alvabex.fantasyracing.cloudcode.interfaces.LiveQueryReceiverListener;
import com.alvabex.fantasyracing.globalreceivers.ConnectivityChangeListener;
import com.alvabex.fantasyracing.interfacesMoteurs.des.ParametrageDes;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.AbstractScoreEquipe;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseObstacle;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.TypeObstacle;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatsStepJeuSynchroPartie;
import com.alvabex.fantasyracing.moteurdejeu.MoteurDeJeu;
import com.alvabex.fantasyracing.moteurgraphique.camera.CameraScroll;
import com.alvabex.fantasyracing.moteurgraphique.camera.interfaces.DeplacementCameraListener;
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
import com.alvabex.fantasyracing.moteurgraphique.objets.plateau.GestionnaireSpritesObjets;
import com.alvabex.fantasyracing.moteurgraphique.objets.plateau.interfaces.AnimationsGestionnaireSpritesObjetsListener;
import com.alvabex.fantasyracing.moteurgraphique.objets.selections.SelectionneurObjets;
import com.alvabex.fantasyracing.moteurgraphique.objets.selections.interfaces.SelectionObjetListener;
import com.alvabex.fantasyracing.moteurgraphique.selections.SelectionCasesListener;
import com.alvabex.fantasyracing.moteurgraphique.selections.SelectionneurChemin;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpriteJoueur;
import com.alvabex.fantasyracing.moteurgraphique.stickys.GestionnaireSpritesStickys;
import com.alvabex.fantasyracing.moteurgraphique.utils.EtatAffichageElementIHM;
import com.jalnoza.justweengine.engine.SimpleEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

/**
 * Graphic engine of a game. Once enCoursDeDestruction is set, accessors stop querying moteurDeJeu
 * and return neutral values: false, 1, empty lists or null.
 */
public class MoteurGraphique extends SimpleEngine implements ConnectivityChangeListener, DeplacementCameraListener, TourDeJeuListener, SelectionCasesListener, LanceurDesListener, SelectionObjetListener, AnimationsGestionnaireSpritesObjetsListener, LiveQueryReceiverListener, CallbackCloudFunction {

    public static final String LOG_TAG;

    private MoteurDeJeu moteurDeJeu;

    IndicateurLiaisonServeur indicateurLiaisonServeur;
    IndicateurNePasTuerLApp indicateurNePasTuerLApp;
    private int nbFPSMoyenSessionsPrecedentes;
    private SPoint bgScroll;

    private float facteurZoom = 1;

    public int HAUTEUR_ZONE_SOUS_PLATEAU_MIN_FZ1;
    public int HAUTEUR_ZONE_SOUS_PLATEAU_MAX_FZ1;
    public int hauteurZoneSousPlateauCourante_FZ1;
    private boolean recalculRectSrcPlateauNecessaire = false;

    boolean partieCouranteEstEnLigne;
    String idPartieCouranteEnLigne;
    boolean enCoursDeDestruction = false;

    CameraScroll cameraScroll;

    ConsoleInformative consoleInformative;
    ConsoleContextuelle consoleContextuelle;
    AfficheurChoixKlaxon afficheurChoixKlaxon;
    AfficheurChoixAction afficheurChoixAction;
    LanceurDes lanceurDes;

    IndicateurClassement indicateurClassement;

    SelectionneurObjets selectionneurObjets;
    protected SelectionneurChemin selectionneurChemin;
    int numeroTourDeJeu = 1;
    int nombreTourDeJeu = 0;

    SequencementTourDeJeu sequencementTourDeJeu;

    GestionnairePhaseChargement gestionnairePhaseChargement;

    protected GestionnaireSpritesObjets gestionnaireSpritesObjets;
    protected GestionnaireSpritesStickys gestionnaireStickys;

    public ParametrageDes getParametrageDes() {
        if (!enCoursDeDestruction) {
            return moteurDeJeu.getParametrageDes();
        } else {
            // A default dice setup is returned during destruction instead of the engine's.
            return new ParametrageDes();
        }
    }

    public boolean isPartieCouranteEstEnLigne() {
        return partieCouranteEstEnLigne;
    }

    public boolean isPartieCouranteEstEnEquipe(){
        if (!enCoursDeDestruction) {
            return moteurDeJeu.partieEstEnEquipe();
        } else {
            return false;
        }
    }

    public int nbJoueursParEquipe(){
        if (!enCoursDeDestruction) {
            return moteurDeJeu.nbJoueursParEquipe();
        } else {
            return 1;
        }
    }

    public List<Joueur> getListeOrdonneeProchainsJoueurs(){
        if (!enCoursDeDestruction) {
            // Read-only view of the engine list; callers cannot modify it.
            return Collections.unmodifiableList(moteurDeJeu.getListeOrdonneeProchainsJoueurs());
        } else {
            return Collections.emptyList();
        }
    }

    public List<Joueur> getListeOrdonneeJoueurs(){
        if (!enCoursDeDestruction) {
            return Collections.unmodifiableList(moteurDeJeu.getListeOrdonneeJoueurs());
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Always a new read-only list. It is empty for a non-team game, during destruction, or when no
     * player has this team id.
     */
    public List<Joueur> getListeJoueursEquipe(long idEquipe){
        List<Joueur> listeJoueursEquipe = new ArrayList<>();
        if (!enCoursDeDestruction && isPartieCouranteEstEnEquipe()) {
            for (Joueur joueur : moteurDeJeu.recupererListeJoueurs()) {
                if (joueur.getEquipe() == idEquipe) {
                    listeJoueursEquipe.add(joueur);
                }
            }
        }
        return Collections.unmodifiableList(listeJoueursEquipe);
    }

    public String getIdPartieCouranteEnLigne() {
        return idPartieCouranteEnLigne;
    }

    /**
     * Measured rate, but replaced by the average of previous sessions when it falls below a
     * target. The target is 80% of the preferred rate when that rate is below the average,
     * otherwise the average itself. Example: preferred 30, average 50 gives target 24, so a
     * measured 20 returns 50 and a measured 25 returns 25. The replacement is the average, not the
     * target.
     */
    public int getCurrentFrameRate() {
        int fr = getE_current_framerate();
        //Cible : 80% du framerate préféré s'il est inférieur à la moyenne des sessions précédentes, sinon cette moyenne
        long valeurCible;
        if (getPreferedFrameRate() < nbFPSMoyenSessionsPrecedentes) {
            valeurCible = (long) (getPreferedFrameRate() * 0.8);
        } else {
            valeurCible = nbFPSMoyenSessionsPrecedentes;
        }
        if (valeurCible > fr) {
            fr = nbFPSMoyenSessionsPrecedentes;
        }
        return fr;
    }

    public CameraScroll getCameraScroll() {
        return cameraScroll;
    }

    public ConsoleInformative getConsoleInformative() {
        return consoleInformative;
    }

    public ConsoleContextuelle getConsoleContextuelle() {
        return consoleContextuelle;
    }

    public AfficheurChoixKlaxon getAfficheurChoixKlaxon() {
        return afficheurChoixKlaxon;
    }

    public AfficheurChoixAction getAfficheurChoixAction() {
        return afficheurChoixAction;
    }

    public LanceurDes getLanceurDes() {
        return lanceurDes;
    }

    public SelectionneurObjets getSelectionneurObjets() {
        return selectionneurObjets;
    }

    public SelectionneurChemin getSelectionneurChemin() {
        return selectionneurChemin;
    }

    public void incrementerHauteurZoneSousPlateauCourante_FZ1(int increment, float hauteurTotaleDisponible) {
        // Grows the zone but never beyond the maximum.
        hauteurZoneSousPlateauCourante_FZ1 = Math.min(hauteurZoneSousPlateauCourante_FZ1 + increment, HAUTEUR_ZONE_SOUS_PLATEAU_MAX_FZ1);
        StickyApp.log(LOG_TAG, "DEBUG_JOL - " + "increment - ", " h : " + hauteurZoneSousPlateauCourante_FZ1 + " (increment " + increment + ")", false);

        //Décaler le background si sticky courant caché par plateau
        float hauteurTotaleAffichage = hauteurTotaleDisponible;
        if (consoleInformative.getEtatAffichageElementIHM() == EtatAffichageElementIHM.Affiche) {
            hauteurTotaleAffichage -= consoleInformative.getHauteurSpriteConsoleInformative();
        }
        SpriteJoueur spriteJoueur = gestionnaireStickys.getSpriteStickyEnCoursDeTour();
        // Sprite size is divided by the zoom to compare it in zoom-1 units, like the positions.
        int hauteurStickyEnCoursDeTour = Math.round(spriteJoueur.getHeight() / facteurZoom);
        if (consoleContextuelle.getEtatAffichageElementIHM() == EtatAffichageElementIHM.Affiche) {
            //Je vérifie si la position du joueur est potentiellement cachée par la console contextuelle
            int largeurJoueur = Math.round(spriteJoueur.getWidth() / facteurZoom);
            // Horizontal overlap test. The contextual console counts only if the sticky's span
            // touches or overlaps the console's span; edges that are exactly equal count as
            // overlapping.
            if (!((spriteJoueur.getPosition().x + largeurJoueur) < consoleContextuelle.getPosition().x || spriteJoueur.getPosition().x > consoleContextuelle.getPosition().x + consoleContextuelle.getLargeurConsole())) {
                hauteurTotaleAffichage -= consoleContextuelle.getHauteurSpriteConsole();
            }
        }
        // Scroll only when the current sticky, extended to 1.5 times its height, reaches the
        // usable height. Usable height is what remains after the shown consoles.
        if (hauteurTotaleAffichage <= spriteJoueur.getPosition().y + (hauteurStickyEnCoursDeTour * 1.50f)) {
            // The increment is in zoom-1 units, so it is scaled to the zoom for the background.
            // Example: increment 10 at zoom 2 scrolls by 20.
            bgScroll.addY((int) (increment * facteurZoom));
            recalculRectSrcPlateauNecessaire = true;
        }
    }

    public void decrementerHauteurZoneSousPlateauCourante_FZ1(int increment) {
        // Never below the minimum. A plate recompute is requested even when the clamp leaves the
        // height unchanged.
        hauteurZoneSousPlateauCourante_FZ1 = Math.max(hauteurZoneSousPlateauCourante_FZ1 - increment, HAUTEUR_ZONE_SOUS_PLATEAU_MIN_FZ1);
        StickyApp.log(LOG_TAG, "DEBUG_JOL - " + "increment - ", " h : " + hauteurZoneSousPlateauCourante_FZ1 + " (decrement " + increment + ")", false);
        recalculRectSrcPlateauNecessaire = true;
    }

    public void logTexteDansConsole(String texte) {
        // The console may not exist yet; the text is then dropped.
        if (consoleInformative != null) {
            consoleInformative.afficherTexte(texte);
        }
    }

    public void afficherIndicateurLiaisonServeur() {
        // Each indicator call is a no-op while the indicator is absent.
        if (indicateurLiaisonServeur != null) {
            indicateurLiaisonServeur.afficherIndicateur();
        }
    }

    public void masquerIndicateurLiaisonServeur() {
        if (indicateurLiaisonServeur != null) {
            indicateurLiaisonServeur.masquerIndicateur();
        }
    }

    public void afficherIndicateurNePasTuerLApp() {
        if (indicateurNePasTuerLApp != null) {
            indicateurNePasTuerLApp.afficherIndicateur();
        }
    }

    public void masquerIndicateurNePasTuerLApp() {
        if (indicateurNePasTuerLApp != null) {
            indicateurNePasTuerLApp.masquerIndicateur();
        }
    }

    private void updateChgtPartie() {
        ResultatsStepJeuSynchroPartie resultatsStepJeuSynchroPartie = moteurDeJeu.getResultatsStepJeuSynchroPartie();
        ResultatStepJeu resultatStepJeuSynchroCourant = moteurDeJeu.getResultatStepJeuCalcule();

        SPoint positionForcerCentrageCameraPourJoueurEnCours = null;
        Joueur joueurReeldEnCours = null;
        Joueur joueurVisuelEnCours = null;

        // Turn counters are refreshed before any step is replayed.
        numeroTourDeJeu = this.moteurDeJeu.numeroDuTour();
        nombreTourDeJeu = this.moteurDeJeu.nombreDeToursDeJeu();

        // Synchro steps are replayed only for an online game with pending results. An offline game
        // goes straight to rebuilding the board objects.
        if (this.partieCouranteEstEnLigne && !resultatsStepJeuSynchroPartie.isEmpty()) {
            // Last step with an interaction keeps the sequencer waiting for its graphic step;
            // otherwise sequencing restarts from scratch.
            if (resultatsStepJeuSynchroPartie.isDernierResultatPossedeInteraction()) {
                //La dernière interaction reçue reste à traiter par le séquenceur graphique
                this.sequencementTourDeJeu.forceEtat(SequencementTourDeJeu.EtatsSequencementTourDeJeu.EnAttenteTraitementStepGraphique);
            } else {
                this.sequencementTourDeJeu.resetSequencement();
            }
            // Steps are replayed in received order. The last non-null player in interaction is
            // kept as the visual player.
            for (ResultatStepJeu resultatStepJeuSynchro : resultatsStepJeuSynchroPartie) {
                tourDeSynchronisation(resultatStepJeuSynchro);
                if (resultatStepJeuSynchro.nouveauJoueurEnInteraction.getTarget() != null) {
                    joueurVisuelEnCours = resultatStepJeuSynchro.nouveauJoueurEnInteraction.getTarget();
                }
            }

            //Recherche, depuis la fin, du dernier step portant une interaction ou un joueur en interaction
            ListIterator<ResultatStepJeu> litr = resultatsStepJeuSynchroPartie.listIterator(resultatsStepJeuSynchroPartie.size());
            while (litr.hasPrevious()) {
                ResultatStepJeu step = litr.previous();
                // Within one step, the player the interaction is played for takes priority over
                // the new player in interaction. The first match from the end wins and overrides
                // the visual player picked in the forward loop.
                if (step.getNouveauJoueurPourLequelEstJoueeLInteraction() != null) {
                    joueurReeldEnCours = step.getNouveauJoueurPourLequelEstJoueeLInteraction();
                    joueurVisuelEnCours = step.getJoueurJouantLInteractionPourAdversaire();
                    positionForcerCentrageCameraPourJoueurEnCours = joueurReeldEnCours.getPositionSurPlateau();
                    break;
                } else if (step.nouveauJoueurEnInteraction.getTarget() != null) {
                    joueurVisuelEnCours = step.nouveauJoueurEnInteraction.getTarget();
                    positionForcerCentrageCameraPourJoueurEnCours = joueurVisuelEnCours.getPositionSurPlateau();
                    break;
                }
            }
            if (joueurReeldEnCours != null) {
                // The sticky and ranking always follow the real player. The highlight depends on
                // the visual player: a remote one gives JoueurDistant, a local one gives
                // JoueurDistantInteractionLocale.
                GestionnaireSpritesStickys.TypesJoueurEnSurbrillance surbrillance = !this.moteurDeJeu.joueurEstUnJoueurLocal(joueurVisuelEnCours.getId())
                        ? GestionnaireSpritesStickys.TypesJoueurEnSurbrillance.JoueurDistant
                        : GestionnaireSpritesStickys.TypesJoueurEnSurbrillance.JoueurDistantInteractionLocale;
                gestionnaireStickys.setStickyEnCoursDeJeu(joueurReeldEnCours.getId(), surbrillance);
                indicateurClassement.setIdJoueurEnCoursDeJeu(joueurReeldEnCours.getId());
            } else if (joueurVisuelEnCours != null) {
                if (!this.moteurDeJeu.joueurEstUnJoueurLocal(joueurVisuelEnCours.getId())) {
                    gestionnaireStickys.setStickyEnCoursDeJeu(joueurVisuelEnCours.getId(), GestionnaireSpritesStickys.TypesJoueurEnSurbrillance.JoueurDistant);
                    indicateurClassement.setIdJoueurEnCoursDeJeu(joueurVisuelEnCours.getId());
                } else {
                    gestionnaireStickys.setStickyEnCoursDeJeu(joueurVisuelEnCours.getId(), GestionnaireSpritesStickys.TypesJoueurEnSurbrillance.JoueurLocal);
                    indicateurClassement.setIdJoueurEnCoursDeJeu(joueurVisuelEnCours.getId());
                }
            }

            // The camera is centered only when the reverse search found a step with a player.
            if (positionForcerCentrageCameraPourJoueurEnCours != null) {
                centrerCameraSurStickySurChgtPartie(positionForcerCentrageCameraPourJoueurEnCours);
            }
        }

        // Present gifts are created as shown and absent ones as not shown, both without animation
        // and only if missing.
        gestionnaireSpritesObjets.creerSpritesCaseCadeauxSiNonPresentsEtSansAnim(moteurDeJeu.recupererListeCasesCadeaux(), true);
        gestionnaireSpritesObjets.creerSpritesCaseCadeauxSiNonPresentsEtSansAnim(moteurDeJeu.recupererListeCasesCadeauxAbsents(), false);

        for (CaseObstacle caseObstacle : moteurDeJeu.recupererListeCaseAvecObstacle()) {
            // More than 1 HP left means it is flagged as destroyed on a more important hit.
            // Damaged means at most 1 HP left with more than 1 initially. Example: initial 3 and
            // current 1 is damaged; current 2 is not.
            boolean seraDetruitSurCasePlusImportant = caseObstacle.getPointsDeVie() > 1;
            //Obstacle ayant déjà perdu des points de vie
            boolean dejaEndommage = !seraDetruitSurCasePlusImportant && caseObstacle.getPointsDeVieInitial() > 1;

            // Traps and droppings are drawn as ground objects tied to the sticky in turn. Every
            // other obstacle type uses its own sprite index.
            if (caseObstacle.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Piege)) {
                gestionnaireSpritesObjets.ajouterObjetAuSolSansAnimationSiNonPresent(Objet.TypeObjet.Piege, caseObstacle.getCoordonneesCase(), caseObstacle.isEstDetruit(), caseObstacle.isEstVisible(), caseObstacle.isEstInfecte(), seraDetruitSurCasePlusImportant, dejaEndommage, gestionnaireStickys.getIdStickyEnCoursDeTour());
            } else if (caseObstacle.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Crotte)) {
                gestionnaireSpritesObjets.ajouterObjetAuSolSansAnimationSiNonPresent(Objet.TypeObjet.Crotte, caseObstacle.getCoordonneesCase(), caseObstacle.isEstDetruit(), caseObstacle.isEstVisible(), caseObstacle.isEstInfecte(), seraDetruitSurCasePlusImportant, dejaEndommage, gestionnaireStickys.getIdStickyEnCoursDeTour());
            } else  {
                gestionnaireSpritesObjets.ajouterObstacleAuSolSansAnimationSiNonPresent(caseObstacle.getTypeObstacle().getNomObstacle(), caseObstacle.getIndexSprite(), caseObstacle.getCoordonneesCase(), caseObstacle.isEstDetruit(), caseObstacle.isEstInfecte());
            }
        }

        //Sans interaction en attente ni centrage caméra, le tour de jeu calculé est joué directement
        if (!this.partieCouranteEstEnLigne || resultatsStepJeuSynchroPartie.isEmpty() || !resultatsStepJeuSynchroPartie.isDernierResultatPossedeInteraction() ) {
            // The computed step is played directly only when no camera centering is pending.
            // Otherwise the turn is left to the sequencer, which was put in a waiting state above.
            if (positionForcerCentrageCameraPourJoueurEnCours == null) {
                sequencementTourDeJeu.forceEtat(SequencementTourDeJeu.EtatsSequencementTourDeJeu.ResultatStepJeuPret);
                tourDeJeu(resultatStepJeuSynchroCourant);
            }
        }

        // A pending camera centering means loading ends with residual actions still to run.
        if (positionForcerCentrageCameraPourJoueurEnCours == null) {
            gestionnairePhaseChargement.setChargementMoteurGraphiqueTermine();
        } else {
            gestionnairePhaseChargement.setChargementMoteurGraphiqueTermineAvecActionsResiduelles();
        }
    }

    public boolean joueurEstUnJoueurLocal(long idJoueur) {
        if (!enCoursDeDestruction) {
            return moteurDeJeu.joueurEstUnJoueurLocal(idJoueur);
        } else {
            return false;
        }
    }

    public boolean joueurActifEstUnJoueurLocal() {
        if (!enCoursDeDestruction) {
            // Checked before getJoueurActif, which returns null during destruction.
            return moteurDeJeu.joueurEstUnJoueurLocal(getJoueurActif().getId());
        } else {
            return false;
        }
    }

    public List<Joueur> recupererListeJoueurs() {
        if (!enCoursDeDestruction) {
            return moteurDeJeu.recupererListeJoueurs();
        } else {
            return Collections.emptyList();
        }
    }

    public Joueur getJoueurActif() {
        if (!enCoursDeDestruction) {
            return moteurDeJeu.getJoueurActif();
        } else {
            // Callers must handle null during destruction.
            return null;
        }
    }

    public Joueur joueurDepuisIndex(int index) {
        if (!enCoursDeDestruction) {
            return moteurDeJeu.joueurDepuisIndex(index);
        } else {
            return null;
        }
    }

    public boolean joueurEstDeplace(Joueur joueur) {
        if (!enCoursDeDestruction) {
            return moteurDeJeu.joueurEstDeplace(joueur);
        } else {
            return false;
        }
    }

    /**
     * First player with this id, or null when absent. Also null during destruction, since the list
     * is then empty.
     */
    public Joueur joueurDepuisId(long idJoueur) {
        Joueur joueurRecherche = null;

        for (Joueur jou : recupererListeJoueurs()) {
            if (jou.getId() == idJoueur) {
                joueurRecherche = jou;
                break;
            }
        }

        return joueurRecherche;
    }

    public int getClassementJoueur(long idJoueur) {
        if (!enCoursDeDestruction) {
            return moteurDeJeu.getClassementJoueur(idJoueur);
        } else {
            // Every player is ranked first during destruction.
            return 1;
        }
    }

    public List<Joueur> recupererListeJoueursOrdonneeSelonclassement() {
        if (!enCoursDeDestruction) {
            return moteurDeJeu.recupererListeJoueursOrdonneeSelonclassement();
        } else {
            return Collections.emptyList();
        }
    }

    public List<AbstractScoreEquipe> recupererListeEquipesOrdonneeSelonclassement() {
        if (!enCoursDeDestruction) {
            return moteurDeJeu.recupererListeEquipessOrdonneeSelonclassement();
        } else {
            return Collections.emptyList();
        }
    }
}
