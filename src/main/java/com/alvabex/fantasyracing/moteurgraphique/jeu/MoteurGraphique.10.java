package com.alvabex.fantasyracing.moteurgraphique.jeu;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.CallbackCloudFunction;
import com.alvabex.fantasyracing.cloudcode.interfaces.LiveQueryReceiverListener;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.globalreceivers.ConnectivityChangeListener;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.Personnage;
import com.alvabex.fantasyracing.moteurdejeu.MoteurDeJeu;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartieDebugInfo;
import com.alvabex.fantasyracing.moteurgraphique.camera.CameraScroll;
import com.alvabex.fantasyracing.moteurgraphique.camera.CinetiqueScroll;
import com.alvabex.fantasyracing.moteurgraphique.camera.interfaces.DeplacementCameraListener;
import com.alvabex.fantasyracing.moteurgraphique.chocs.GestionnaireSpritesAnimationChocs;
import com.alvabex.fantasyracing.moteurgraphique.choixaction.AfficheurChoixAction;
import com.alvabex.fantasyracing.moteurgraphique.choixklaxon.AfficheurChoixKlaxon;
import com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle.ConsoleContextuelle;
import com.alvabex.fantasyracing.moteurgraphique.consoleinformative.ConsoleInformative;
import com.alvabex.fantasyracing.moteurgraphique.jeu.interfaces.TourDeJeuListener;
import com.alvabex.fantasyracing.moteurgraphique.jeu.selectiongraphique.SelectionGraphiqueListener;
import com.alvabex.fantasyracing.moteurgraphique.lanceurdes.LanceurDes;
import com.alvabex.fantasyracing.moteurgraphique.lanceurdes.interfaces.LanceurDesListener;
import com.alvabex.fantasyracing.moteurgraphique.menusuperieur.BandeauSuperieur;
import com.alvabex.fantasyracing.moteurgraphique.objets.plateau.GestionnaireSpritesObjets;
import com.alvabex.fantasyracing.moteurgraphique.objets.plateau.interfaces.AnimationsGestionnaireSpritesObjetsListener;
import com.alvabex.fantasyracing.moteurgraphique.objets.selections.SelectionneurObjets;
import com.alvabex.fantasyracing.moteurgraphique.objets.selections.interfaces.SelectionObjetListener;
import com.alvabex.fantasyracing.moteurgraphique.selections.SelectionCasesListener;
import com.alvabex.fantasyracing.moteurgraphique.selections.SelectionneurCases;
import com.alvabex.fantasyracing.moteurgraphique.selections.SelectionneurChemin;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpriteSurPlateau;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.alvabex.fantasyracing.moteurgraphique.utils.interaction.GestionnaireRecupProchaineCI;
import com.jalnoza.justweengine.drawable.Sprite.BaseSprite;
import com.jalnoza.justweengine.drawable.Sprite.BaseSub;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;
import com.jalnoza.justweengine.engine.GameTexture;
import com.jalnoza.justweengine.engine.SimpleEngine;
import java.util.List;
import java.util.Map;

public class MoteurGraphique extends SimpleEngine implements ConnectivityChangeListener, DeplacementCameraListener, TourDeJeuListener, SelectionCasesListener, LanceurDesListener, SelectionObjetListener, AnimationsGestionnaireSpritesObjetsListener, LiveQueryReceiverListener, CallbackCloudFunction {
    public static final String LOG_TAG;
    public static final int LARGEUR_CASE;
    public static final int HAUTEUR_CASE;

    ConsoleInformative consoleInformative;
    ConsoleContextuelle consoleContextuelle;
    AfficheurChoixAction afficheurChoixAction;
    AfficheurChoixKlaxon afficheurChoixKlaxon;
    SelectionneurObjets selectionneurObjets;
    LanceurDes lanceurDes;
    BandeauSuperieur bandeauSuperieur;
    CameraScroll cameraScroll;
    int pctAvancementRecupDonneesPartie;
    protected SelectionneurCases selectionneurCases;
    protected SelectionneurChemin selectionneurChemin;
    protected GestionnaireSpritesObjets gestionnaireSpritesObjets;
    /**
     * Coefficient de zoom à 1 = 1 pixel Android = 1 pixel du bitmap du terrain
     **/
    private float facteurZoom = 1;
    private Rect rectSrcPlateau;
    private GestionnaireSpritesAnimationChocs gestionnaireSpritesAnimationChocs;
    TemporisationReplayUtilitaire temporisationReplayUtilitaire;

    private GestionnaireRecupProchaineCI gestionnaireRecupProchaineCI;
    private List<SelectionGraphiqueListener> listeSelectionGraphiqueListeners;
    private MoteurDeJeu moteurDeJeu;

    ScaleGestureDetector scaleGestureDetector;
    GestureDetector gestureDetector;
    GestureListener gestureListener;
    boolean withKinetic = true;

    // autres
    boolean enCoursDeDestruction = false;

    // gestion perte connexion
    private enum ErreurConnexionServeur {ErreurAvecConnexionDispo, ErreurSansConnexionDispo, PasDErreur}

    /**
     * Starts with no error, so no connection warning shows until an error is reported.
     */
    ErreurConnexionServeur erreurDeConnexionAuServeur = ErreurConnexionServeur.PasDErreur;
    boolean recuperationCIEnCours = false;

    boolean scrollBegan = false;
    CinetiqueScroll cinetiqueScroll = new CinetiqueScroll();

    /**
     * Before the new selection, each listener is told to drop team and obstacle selections, so
     * only one kind of selection is active at a time.
     */
    private void selectionJoueur(long idJoueur) {
        Joueur joueurSelectionne = joueurDepuisId(idJoueur);

        SPoint pointSurPlateau = joueurSelectionne.getPositionSurPlateau();
        centrerCameraSurPointSiAucunScroll(pointSurPlateau, CameraScroll.CauseDeplacementCamera.DeplacementLibre, null);

        for (SelectionGraphiqueListener sgl : listeSelectionGraphiqueListeners) {
            sgl.surDeselectionEquipe();
            sgl.surDeselectionObstacle();
            sgl.surSelectionJoueur(idJoueur);
        }
    }

    /**
     * Same rule: player and obstacle selections are cleared before the team is selected.
     */
    private void selectionEquipe(long idEquipe) {
        for (SelectionGraphiqueListener sgl : listeSelectionGraphiqueListeners) {
            sgl.surDeselectionJoueur();
            sgl.surDeselectionObstacle();
            sgl.surSelectionEquipe(idEquipe);
        }
    }

    /**
     * Same rule: team and player selections are cleared before the obstacle is selected.
     */
    private void selectionObstacle(long idObstacle, SPoint pointSurPlateau) {
        for (SelectionGraphiqueListener sgl : listeSelectionGraphiqueListeners) {
            sgl.surDeselectionEquipe();
            sgl.surDeselectionJoueur();
            sgl.surSelectionObstacle(idObstacle, pointSurPlateau);
        }
    }

    private void deselectionJoueurEquipeEtObstacle() {
        for (SelectionGraphiqueListener sgl : listeSelectionGraphiqueListeners) {
            sgl.surDeselectionEquipe();
            sgl.surDeselectionJoueur();
            sgl.surDeselectionObstacle();
        }
    }

    /**
     * Priority order for the single warning slot: server error while the network is available,
     * then no network, then data retrieval progress. The warning is removed only when none
     * applies.
     */
    private void majIndicateurPerteConnexionServeur() {
        if (erreurDeConnexionAuServeur == ErreurConnexionServeur.ErreurAvecConnexionDispo) {
            consoleInformative.afficherWarning(getResources().getString(R.string.reconnexion));
        } else if (erreurDeConnexionAuServeur == ErreurConnexionServeur.ErreurSansConnexionDispo) {
            consoleInformative.afficherWarning(getResources().getString(R.string.pas_de_reseau));
        } else if (recuperationCIEnCours) {
            // The retrieval message is formatted with the current progress percentage.
            String message = String.format(getResources().getString(R.string.recup_donnees_de_la_partie), pctAvancementRecupDonneesPartie);
            consoleInformative.afficherWarning(message);
        } else {
            consoleInformative.supprimerWarning();
        }
    }

    public void logDansConsoleInformative(String infos, boolean retDeLigne) {
        consoleInformative.afficherTexte(infos, retDeLigne);
    }

    public void logDansConsoleInformative(List<String> listeMessages) {
        consoleInformative.afficherTexte(listeMessages);
    }


    private void jouerProchaineInteraction() {

        CloudInteraction prochaineCIAJouer = gestionnaireRecupProchaineCI.getProchaineCIAJouer();

        boolean miseEnAttenteDeTemporisation = false;
        int tempsAttente = 0;

        // Handlers are tried in a fixed order. Each returns a wait time of 0 or more when it took
        // the interaction, and a negative value when it did not. The first one that takes it stops
        // the cascade.
        if (lanceurDes.isIhmEstVisible()) {

            tempsAttente = lanceurDes.recupererEtJouerInteractionDistante(prochaineCIAJouer);
            miseEnAttenteDeTemporisation = (tempsAttente >= 0);
        }

        // détermination de la case à mettre au centre
        if (!miseEnAttenteDeTemporisation) {

            SPoint pointCible = selectionneurCases.recupererPointProchaineInteractionDistante(prochaineCIAJouer);

            if (pointCible != null) {

                // When the camera has to scroll first, the cell selector does not play the
                // interaction here and the flag stays false. The cascade then goes on to the later
                // handlers.
                if (!cameraScroll.initialiserScrollCameraCentrePlateauVersPoint(pointCible, CameraScroll.ZoneCibleEcran.GrandeZone, CameraScroll.CauseDeplacementCamera.CentrerSurProchainEndroitInteraction, this)) {
                    // si la caméra n'a pas bougé :
                    tempsAttente = selectionneurCases.recupererEtJouerInteractionDistante(prochaineCIAJouer);
                    miseEnAttenteDeTemporisation = (tempsAttente >= 0);
                }
            }
        }

        if (!miseEnAttenteDeTemporisation) {

            SPoint pointCible = selectionneurChemin.recupererPointProchaineInteractionDistante(prochaineCIAJouer);

            if (pointCible != null) {

                // Same rule as for the cells: a starting scroll means the path selector does not
                // play the interaction in this call.
                if (!cameraScroll.initialiserScrollCameraCentrePlateauVersPoint(pointCible, CameraScroll.ZoneCibleEcran.GrandeZone, CameraScroll.CauseDeplacementCamera.CentrerSurProchainEndroitInteraction, this)) {
                    // si la caméra n'a pas bougé :
                    tempsAttente = selectionneurChemin.recupererEtJouerInteractionDistante(prochaineCIAJouer);
                    miseEnAttenteDeTemporisation = (tempsAttente >= 0);
                }
            }
        }

        if (!miseEnAttenteDeTemporisation) {
            tempsAttente = afficheurChoixAction.recupererEtJouerInteractionDistante(prochaineCIAJouer);
            miseEnAttenteDeTemporisation = (tempsAttente >= 0);
        }

        if (!miseEnAttenteDeTemporisation) {
            tempsAttente = afficheurChoixKlaxon.recupererEtJouerInteractionDistante(prochaineCIAJouer);
            miseEnAttenteDeTemporisation = (tempsAttente >= 0);
        }


        // The interaction is marked as finished and recorded only when some handler accepted it.
        // Otherwise nothing is marked, and the same interaction is fetched again next time.
        if (miseEnAttenteDeTemporisation) {

            temporisationReplayUtilitaire.declencherTemporisation(tempsAttente);
            gestionnaireRecupProchaineCI.rejeuInteractionTermine();

            StickyPartieDebugInfo.addCIJouee(prochaineCIAJouer.getNomInteraction(),
                    prochaineCIAJouer.getObjectId(),
                    prochaineCIAJouer.getJsonDonneesAssociees().getJson(),
                    prochaineCIAJouer.getTypeInteraction().getId(),
                    prochaineCIAJouer.getIndex(),
                    prochaineCIAJouer.getTimestamp(),
                    prochaineCIAJouer.getIdJoueur(),
                    prochaineCIAJouer.getId(),
                    prochaineCIAJouer.getVersionCode(),
                    prochaineCIAJouer.getaEteJouee(),
                    prochaineCIAJouer.getaEtePostee(),
                    prochaineCIAJouer.getEstUneInteractionAutomatique(),
                    prochaineCIAJouer.getInteractionDeSynchronisation(),
                    prochaineCIAJouer.getPostDebute(),
                    prochaineCIAJouer.getOrigineInteraction().name());
        }

    }

    /**
     * X et Y sont les coordonnées en pixels dans le View
     */
    public SPoint trouverCaseCliquee(int x, int y) {
        // Returns null while the engine is being destroyed, or when the point falls outside the
        // nbColonnes x nbLignes grid.
        if (!enCoursDeDestruction) {
            // Converts view pixels to board bitmap pixels: offset of the visible source rectangle
            // plus x scaled by the zoom. For example, left = 100, x = 50 and facteurZoom = 2 give
            // xPixelReel = 100 + 50 * 2 = 200.
            int xPixelReel = (int) (rectSrcPlateau.left + x * facteurZoom);
            int yPixelReel = (int) (rectSrcPlateau.top + y * facteurZoom);

            // Math.floor on a double division keeps a point left of or above the board negative:
            // -10 / width floors to -1 and is rejected. Plain int division would truncate it to 0
            // and accept column 0.
            int colonne = (int) Math.floor(xPixelReel / (double) LARGEUR_CASE);
            int ligne = (int) Math.floor(yPixelReel / (double) HAUTEUR_CASE);

            if (colonne >= 0 && colonne < moteurDeJeu.getNbColonnes() && ligne >= 0 && ligne < moteurDeJeu.getNbLignes()) {
                return new SPoint(colonne, ligne);
            }
        }

        return null;
    }

    /**
     * True only when none of the overlay elements (consoles, choice panels, object selector, dice
     * launcher, top banner) contains the point.
     */
    protected boolean pointIsNotOnGUIElement(SPoint mPointCaseCliquee) {
        return !consoleContextuelle.contientPoint(mPointCaseCliquee) && !afficheurChoixAction.contientPoint(mPointCaseCliquee) && !afficheurChoixKlaxon.contientPoint(mPointCaseCliquee)
                && !selectionneurObjets.contientPoint(mPointCaseCliquee)
                && !lanceurDes.contientPoint(mPointCaseCliquee)
                && !bandeauSuperieur.contientPoint(mPointCaseCliquee);
    }

    protected void scrollBegan() {
        scrollBegan = true;
    }

    @Override
    public void touch(MotionEvent event) {
        // Both detectors receive every event, including DOWN and UP, before the switch below
        // reacts to it. They need the whole gesture to recognise scrolls and pinches.
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        // ACTION_MASK strips the pointer index, so multi-touch variants of DOWN, UP and CANCEL
        // compare equal to the plain constants.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                hideSystemBarsIfNeeded();
                // A new touch stops any kinetic scroll still running from the previous fling.
                cinetiqueScroll.stopMvtCinematique();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                // UP and CANCEL only act when a scroll actually started. The flag is cleared first
                // so that a later UP does not end the same scroll twice.
                if (scrollBegan) {
                    scrollBegan = false;

                    switch (gestureListener.getTypeScrollEnCours()) {
                        case PlateauDeJeu:
                            if (withKinetic) {
                                cinetiqueScroll.startMvtCinematique();
                            }
                            break;

                        case ConsoleInformative:
                            consoleInformative.surActionUP();
                            break;

                        default:
                            break;
                    }

                    // Called for every scroll type, after the type-specific handling above.
                    gestureListener.onScrollEnd(event);
                }
                break;
        }

    }

    @Override
    public void collision(BaseSub mBaseSubOff) {
        BaseSprite offender = (BaseSprite) mBaseSubOff.getOffender();

        StickyApp.log(LOG_TAG, "MoteurGraphique - ", "Collision entres sprites" + ((BaseSprite) mBaseSubOff).getIdentifier() + " et " + offender.getIdentifier(), false);

        // obstacles/joueurs percutés par un objet en mouvement
        if ((offender.getIdentifier() == SpritesUtils.TypeSprites.Sticky.getSpriteGroupIdentifier() || SpritesUtils.estUnObstaclePoseAuSol(offender)) && SpritesUtils.estUnObjetEnMouvement(mBaseSubOff)) {
            SpriteSurPlateau spriteStationnaire = (SpriteSurPlateau) offender;
            spriteStationnaire.declencherAnimationChocSurPlace();
            gestionnaireSpritesAnimationChocs.afficherChocSurCase(spriteStationnaire.getPositionSurPlateau());
        }

        // mur sur trajectoire
        if (SpritesUtils.estUnObjetEnMouvement(mBaseSubOff) && offender.getIdentifier() == SpritesUtils.TypeSprites.ObstacleMur.getSpriteGroupIdentifier()) {
            SpriteSurPlateau spriteObstacleMur = (SpriteSurPlateau) offender;

            StickyApp.log(LOG_TAG, "StickyMoteur - ", "Declencher anim dest pour sprite " + spriteObstacleMur + " id : " + spriteObstacleMur.getIdentifier() + " baseSub : " + mBaseSubOff + ", id : " + mBaseSubOff.getIdentifier(), false);

            gestionnaireSpritesObjets.declencherAnimDestructionMur(spriteObstacleMur);
            // Making the wall non-collidable keeps further frames of the same contact from
            // restarting the destruction animation.
            spriteObstacleMur.setCollidable(false);
        }

        // piège ou crotte sur trajectoire
        if (SpritesUtils.estUnObjetEnMouvement(mBaseSubOff) && offender.getIdentifier() == SpritesUtils.TypeSprites.PiegeSurPlateau.getSpriteGroupIdentifier() ||
                (SpritesUtils.estUnObjetEnMouvement(mBaseSubOff) && offender.getIdentifier() == SpritesUtils.TypeSprites.PiegeSurPlateauInfecte.getSpriteGroupIdentifier()) ||
                (SpritesUtils.estUnObjetEnMouvement(mBaseSubOff) && offender.getIdentifier() == SpritesUtils.TypeSprites.CrotteSurPlateau.getSpriteGroupIdentifier())) {
            SpriteSurPlateau spriteCrotteInfectee = (SpriteSurPlateau) offender;
            gestionnaireSpritesAnimationChocs.afficherChocSurCase(spriteCrotteInfectee.getPositionSurPlateau());
            // on cache la crotte comme ca pas besoin de la supprimer immédiatement du plateau.
            spriteCrotteInfectee.setAlpha(0);
        }

    }

    public SpriteSurPlateau creerSpriteSurPlateau(long idPersonnage, FrameType typeAnim, SpritesUtils.TypeSprites typeSprite, GameTexture texture, SSprite.CoucheAffichage coucheEnCours) {

        SpriteSurPlateau spriteSurPlateau;

        // A sprite of the same group is reused when the recycle group has one. Its transient state
        // (animations, rotation, scale, alpha, size) is reset, because a previous use may have
        // changed it.
        if (getTypeSizeFromRecycleGroup(typeSprite.getSpriteGroupIdentifier()) > 0) {
            // A recycled sprite keeps the frames and texture it already had. The texture argument
            // is used only for a newly built sprite.
            spriteSurPlateau = (SpriteSurPlateau) recycleSubFromGroup(typeSprite.getSpriteGroupIdentifier());
            spriteSurPlateau.clearAllAnimation();
            spriteSurPlateau.clearAllFixedAnimation();
            spriteSurPlateau.setRotation(0);
            spriteSurPlateau.setScale(1);
            spriteSurPlateau.setAlpha(255);
            spriteSurPlateau.setWidth(typeSprite.getLargeur() / typeSprite.getNbFrameX());
            spriteSurPlateau.setHeight(typeSprite.getHauteur() / typeSprite.getNbFrameY());

            // Taken out of the recycle group so it cannot be handed out a second time while in
            // use.
            removeFromRecycleGroup(spriteSurPlateau);
        } else {
            spriteSurPlateau = new SpriteSurPlateau(idPersonnage, this, typeAnim, typeSprite);
            spriteSurPlateau.setTexture(texture);
            int largeurFrameSprite = typeSprite.getBitmapLargeur() / typeSprite.getNbFrameX();
            int hauteurFrameSprite = typeSprite.getBitmapHauteur() / typeSprite.getNbFrameY();

            for (int indexNumeroLignePerso = 0; indexNumeroLignePerso < typeSprite.getNbFrameY(); indexNumeroLignePerso++) {
                for (int indexNumeroColonnePerso = 0; indexNumeroColonnePerso < typeSprite.getNbFrameX(); indexNumeroColonnePerso++) {

                    // Frames are numbered row by row: index = nbFrameX * row + column. For
                    // example, with nbFrameX = 4, row 1 and column 2 give index 6. Cells whose
                    // index is above nbFramesTotal get no frame.
                    if (typeSprite.getNbFrameX() * indexNumeroLignePerso + indexNumeroColonnePerso <= typeSprite.getNbFramesTotal()) {
                        spriteSurPlateau.addRectFrame(
                                indexNumeroColonnePerso * largeurFrameSprite,
                                indexNumeroLignePerso * hauteurFrameSprite,
                                largeurFrameSprite,
                                hauteurFrameSprite);
                    }
                }

            }

            spriteSurPlateau.setFrame(0);

        }

        spriteSurPlateau.setAlive(true);
        spriteSurPlateau.setDisplayed(true);

        // The z-index is set on both the recycled and the new path, so a reused sprite can change
        // layer.
        spriteSurPlateau.setZIndex(coucheEnCours);

        addToSpriteGroup(spriteSurPlateau);

        return spriteSurPlateau;
    }

    public SpriteSurPlateau creerSpriteSurPlateau(long idPersonnage, FrameType typeAnim, SpritesUtils.TypeSprites typeSprite, Map<Personnage.SPRITE_SIZE, GameTexture> textures, SSprite.CoucheAffichage coucheEnCours) {

        SpriteSurPlateau spriteSurPlateau;

        // Same recycling rules as the single-texture overload. Here the texture is chosen again
        // after either path.
        if (getTypeSizeFromRecycleGroup(typeSprite.getSpriteGroupIdentifier()) > 0) {
            spriteSurPlateau = (SpriteSurPlateau) recycleSubFromGroup(typeSprite.getSpriteGroupIdentifier());
            spriteSurPlateau.clearAllAnimation();
            spriteSurPlateau.clearAllFixedAnimation();
            spriteSurPlateau.setRotation(0);
            spriteSurPlateau.setScale(1);
            spriteSurPlateau.setAlpha(255);
            spriteSurPlateau.setWidth(typeSprite.getLargeur() / typeSprite.getNbFrameX());
            spriteSurPlateau.setHeight(typeSprite.getHauteur() / typeSprite.getNbFrameY());

            removeFromRecycleGroup(spriteSurPlateau);
        } else {
            spriteSurPlateau = new SpriteSurPlateau(idPersonnage, this, typeAnim, typeSprite);
            spriteSurPlateau.setTextures(textures);

            int largeurFrameSprite = typeSprite.getBitmapLargeur() / typeSprite.getNbFrameX();
            int hauteurFrameSprite = typeSprite.getBitmapHauteur() / typeSprite.getNbFrameY();

            // Each frame is registered in three sizes. SMALL and NORMAL rectangles are the base
            // frame size scaled by their factor, and XSMALL uses the base size unscaled.
            int largeurFrameSpriteSmall = (int) (largeurFrameSprite * Personnage.SPRITE_SIZE.SMALL.getFactor());
            int hauteurFrameSpriteSmall = (int) (hauteurFrameSprite * Personnage.SPRITE_SIZE.SMALL.getFactor());

            int largeurFrameSpriteNormal = (int) (largeurFrameSprite * Personnage.SPRITE_SIZE.NORMAL.getFactor());
            int hauteurFrameSpriteNormal = (int) (hauteurFrameSprite * Personnage.SPRITE_SIZE.NORMAL.getFactor());

            for (int indexNumeroLignePerso = 0; indexNumeroLignePerso < typeSprite.getNbFrameY(); indexNumeroLignePerso++) {
                for (int indexNumeroColonnePerso = 0; indexNumeroColonnePerso < typeSprite.getNbFrameX(); indexNumeroColonnePerso++) {

                    if (typeSprite.getNbFrameX() * indexNumeroLignePerso + indexNumeroColonnePerso <= typeSprite.getNbFramesTotal()) {
                        Rect rectXSmall = new Rect(
                                indexNumeroColonnePerso * largeurFrameSprite,
                                indexNumeroLignePerso * hauteurFrameSprite,
                                largeurFrameSprite,
                                hauteurFrameSprite);

                        Rect rectSmall = new Rect(
                                indexNumeroColonnePerso * largeurFrameSpriteSmall,
                                indexNumeroLignePerso * hauteurFrameSpriteSmall,
                                largeurFrameSpriteSmall,
                                hauteurFrameSpriteSmall);

                        Rect rectNormal = new Rect(
                                indexNumeroColonnePerso * largeurFrameSpriteNormal,
                                indexNumeroLignePerso * hauteurFrameSpriteNormal,
                                largeurFrameSpriteNormal,
                                hauteurFrameSpriteNormal);

                        spriteSurPlateau.addRectSize(Personnage.SPRITE_SIZE.XSMALL, rectXSmall);
                        spriteSurPlateau.addRectSize(Personnage.SPRITE_SIZE.SMALL, rectSmall);
                        spriteSurPlateau.addRectSize(Personnage.SPRITE_SIZE.NORMAL, rectNormal);
                    }
                }

            }

            spriteSurPlateau.setFrame(0);

        }
        // Applied after both paths, so a recycled sprite also gets its texture from its own size
        // map.
        spriteSurPlateau.setTexture(spriteSurPlateau.getTextureSprite(true));
        spriteSurPlateau.setAlive(true);
        spriteSurPlateau.setDisplayed(true);

        spriteSurPlateau.setZIndex(coucheEnCours);

        addToSpriteGroup(spriteSurPlateau);

        return spriteSurPlateau;
    }


}
