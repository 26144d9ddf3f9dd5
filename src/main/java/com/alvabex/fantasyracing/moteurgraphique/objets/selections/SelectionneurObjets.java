/*
 * Shows a bottom panel of selectable game items, lets the player scroll it four items at a time,
 * preselect one item and then confirm it or go back. Preselecting raises, enlarges and brightens
 * the item and highlights its target cells through the path selector. In local games clicks act
 * directly. In online games a click is posted through SelectionneurObjetsCloudManager and its
 * effect is applied by the interaction...Postee methods, while the other player's clicks arrive as
 * CloudInteraction records replayed by recupererEtJouerInteractionDistante and
 * surInteractionDistante. demarrerSelectionObjet builds the sprites and starts the slide-in,
 * calculerPositionsDesObjetsSelectionnablesALEcran advances scroll and animations on each call,
 * and actionSurFinSlideOut reports the chosen item or the cancellation to the listener and tears
 * the sprites down.
 */
package com.alvabex.fantasyracing.moteurgraphique.objets.selections;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.renderscript.Float2;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.decodeursjson.selectionneurobjet.SelectionneurObjetInfosDecodees;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.cloudcode.localdata.utils.SelectionneurObjetCloudInformation;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersonnageInformations;
import com.alvabex.fantasyracing.moteurgraphique.choixaction.AfficheurChoixAction;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.jeu.TypeInteraction;
import com.alvabex.fantasyracing.moteurgraphique.objets.ValidateurSelectionObjet;
import com.alvabex.fantasyracing.moteurgraphique.objets.ValidateurSelectionObjetListener;
import com.alvabex.fantasyracing.moteurgraphique.objets.selections.interfaces.SelectionObjetListener;
import com.alvabex.fantasyracing.moteurgraphique.selections.SelectionneurChemin;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSpriteAvecTexte;
import com.alvabex.fantasyracing.moteurgraphique.utils.animations.SMoveAnimationVerticaleParIntervalle;
import com.alvabex.fantasyracing.moteurgraphique.utils.animations.SZoomAnimationCentrageHorizontal;
import com.alvabex.fantasyracing.moteurgraphique.utils.interaction.IHMSousEcran;
import com.alvabex.fantasyracing.moteurgraphique.utils.interaction.ResultatClic;
import com.jalnoza.justweengine.anim.AlphaAnimation;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;
import com.jalnoza.justweengine.engine.GameTexture;
import com.jalnoza.justweengine.info.UIdefaultData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ValidateurSelectionObjetListener so that a validator consulted on confirmation can
 * answer through autorisationSelectionObjet, interdictionSelectionObjets or
 * forcerSelectionObjetPreselectionne. The enAttenteAutorisationValidationSelection flag blocks
 * every click until one of the first two answers.
 */
public final class SelectionneurObjets extends IHMSousEcran implements ValidateurSelectionObjetListener {
    /**
     * Tag passed to StickyApp.logLocalEtFirebase for every remote-interaction trace written below.
     */
    public static final String LOG_TAG = SelectionneurObjets.class.getCanonicalName();

    /**
     * Vertical offsets of the item sprites and of the scroll arrows, as fractions of the panel
     * height. With a 400 px panel they give 121 px and 161 px after the int casts in the
     * constructor.
     */
    private static final float DECALAGE_Y_SPRITES_OBJ_PCT_PISTE = 0.303f;
    private static final float DECALAGE_Y_SPRITES_FLECHES_PCT_PISTE = 0.403f;
    /**
     * Keys under which the move, zoom and alpha animations are attached to an item sprite.
     * calculerPositionsDesObjetsSelectionnablesALEcran looks each key up and advances the
     * animation found there.
     */
    private static final String MOVE_ANIM_NAME = "MOVE";
    private static final String ZOOM_ANIM_NAME = "ZOOM";
    private static final String ALPHA_ANIM_NAME = "ALPHA";

    /**
     * At most four items are shown side by side. The 167 ms scroll duration is converted to frames
     * with the current frame rate, for example 60 * 167 / 1000 = 10 frames in integer arithmetic.
     */
    private final int NB_OBJ_MAX_A_LECRAN = 4;
    private final int DUREE_ANIM_SCROLL_HORIZ_MS = 167;
    /**
     * Read once from the default shared preferences in the constructor, defaulting to true. When
     * set, a local preselection or a posted ClicSurObjet also prints the item's details to the
     * console.
     */
    private final boolean afficherDetailsObjSurPreselection;

    /**
     * Static cache of loaded textures by sprite type, shared by every instance and filled by
     * recupererTexturePourObjet. finDePartie empties it, so the next lookups load each asset
     * again.
     */
    private static HashMap<SpritesUtils.TypeSprites, GameTexture> mapAssociationTypeObjetTexture = new HashMap<>();

    private SelectionObjetListener listener;

    private SSprite spritePisteObjets = null;
    private SSprite spriteAnnulerSelection = null;

    /**
     * Each displayed item sprite mapped to its metadata. The key set is the set of clickable items
     * and is iterated for hit tests, for matching remote interactions and for layout. HashMap
     * order, not display order, drives these loops, so layout relies on
     * InformationsObjet.indexObjet for placement.
     */
    private HashMap<SSprite, InformationsObjet> mapSpriteObjets;

    private final SelectionneurChemin selectionneurChemin;

    /**
     * cloudInteractionCouranteAEteJouee is true while no remote interaction is in progress. It
     * turns false when recupererEtJouerInteractionDistante adopts one, and back to true only in
     * finTraitementCloudInteractionCourante, which also notifies and forgets
     * interacteurDeDelegation.
     */
    private boolean cloudInteractionCouranteAEteJouee = true;
    private CloudInteraction cloudInteractionCourante;
    private AfficheurChoixAction interacteurDeDelegation;

    /**
     * Layout sizes in pixels, all derived in the constructor or in
     * creerSpriteAnnulerSelectionObjet from the panel width and the asset proportions.
     */
    private int ordonneeSpriteRetour;
    private int hauteurSpritePisteObjets;
    private int largeurSpritePisteObjets;
    private int decalageYSpritesObjets;
    private int decalageYSpritesFleches;

    /**
     * spriteObjetEnCoursDePublication holds the clicked item while its ClicSurObjet post is
     * pending, until interactionClicSurObjetPostee or surErreurDePublication clears it.
     * objetPreselectionne is the raised, enlarged item, the only one a second click confirms.
     */
    SSprite spriteObjetEnCoursDePublication;
    SSprite objetPreselectionne;

    /**
     * selectionEnCours spans demarrerSelectionObjet to the end of the slide-out.
     * validateurSelectionObjet may be null, in which case online confirmations are posted straight
     * away.
     */
    private boolean selectionEnCours;
    private boolean enAttenteAutorisationValidationSelection = false;
    ValidateurSelectionObjet validateurSelectionObjet;

    /**
     * tailleSpriteObjetALecran is the square side of an item sprite. marginLeftSpritesObj and
     * intervalleXAffichageSprite are set per selection in creerSpritesObjets. The deltaX values
     * are half widths used to center sprites on their slot. tailleSpriteIndicateur is set only
     * when some item has several occurrences.
     */
    private int tailleSpriteObjetALecran;
    private int marginLeftSpritesObj = 0;
    private long intervalleXAffichageSprite;
    private int largeurSpriteNomProprietaire;
    private int hauteurSpriteNomProprietaire;
    private int deltaXSpriteObjet;
    private int deltaXSpriteNomProprietaire;
    private int tailleSpriteIndicateur;

    /**
     * Local player identifiers given to demarrerSelectionObjet. idJoueur decides whether an owner
     * label is drawn, and objectIdJoueur is passed to the path selector.
     */
    String objectIdJoueur;
    long idJoueur;

    /**
     * Horizontal scroll state. scrollCourantHorizontal is the pixel offset added to every item; it
     * is zero or negative, and a whole number of slot widths once a scroll ends.
     * scrollHorizontalRestant is the signed distance still to travel and stepScrollHorizontal the
     * per-call step. indexPremierObjetVisible is the zero-based index of the leftmost visible slot
     * and is updated as soon as a scroll starts.
     */
    private long scrollHorizontalRestant;
    private boolean scrollHorizontalEnCours = false;
    private int scrollCourantHorizontal = 0;
    private long stepScrollHorizontal;
    private int indexPremierObjetVisible = 0;
    /**
     * Number of distinct entries after grouping identical items, not the number of items received.
     */
    private int nbObjetsTotal;

    /**
     * Left edge of the panel: 0 on phones, and half the screen width in tablet mode, where the
     * panel occupies the right half.
     */
    private int xSpritePisteObjet = 0;

    /**
     * Created only when there are more than four entries. Frame 1 is shown on an arrow whose
     * direction cannot scroll further, and frame 0 otherwise.
     */
    private SSprite spriteFlecheDrte;
    private SSprite spriteFlecheGche;
    /**
     * Set when a remote click targets an item outside the visible window. The click is then
     * replayed by calculerPositionsDesObjetsSelectionnablesALEcran once the scroll it triggered
     * has finished.
     */
    private boolean interactionClicSurObjEnAttenteFinScroll = false;
    private boolean interactionClicPourValiderObjEnAttenteFinScroll = false;
    /**
     * Chooses, in actionSurFinSlideOut, between reporting the chosen item and reporting a
     * cancellation.
     */
    private RaisonSlideOutSelectionneurObjet raisonSlideOutSelectionneurObjet;
    /**
     * Created only when the current game is online; it stays null otherwise.
     */
    SelectionneurObjetsCloudManager selectionneurObjetsCloudManager;
    /**
     * Item matched by a remote ClicSurObjet, kept until jouerInteractionClicSurObjet has
     * preselected it, possibly after a scroll.
     */
    private SSprite spriteObjPourInteractionClicSurObjet;

    /**
     * Derives all layout from the screen size. On a 1080 px wide phone whose panel comes out 400
     * px high, items are 100 px squares, owner labels are 130 x 50 px, and the half widths used
     * for centering are 50 and 65 px. It then creates the hidden panel sprite and preloads the
     * item textures into the static cache.
     */
    public SelectionneurObjets(MoteurGraphique graphique, SelectionneurChemin selectionneurChemin) {
        super();
        this.selectionneurChemin = selectionneurChemin;

        // Tablet mode halves the panel width and shifts the panel to the right half of the screen.
        largeurSpritePisteObjets = !graphique.isModeTablette() ? UIdefaultData.screenWidth : UIdefaultData.screenWidth / 2;
        if (graphique.isModeTablette()) {
            xSpritePisteObjet = UIdefaultData.screenWidth / 2;
        }
        // Keeps the plank asset's aspect ratio: height = width * assetHeight / assetWidth,
        // truncated to int.
        hauteurSpritePisteObjets = (int)  (largeurSpritePisteObjets * ((float) SpritesUtils.TypeSprites.PlancheSelectionObjet.getHauteur() / (float) SpritesUtils.TypeSprites.PlancheSelectionObjet.getLargeur()));
        decalageYSpritesObjets = (int) (hauteurSpritePisteObjets * DECALAGE_Y_SPRITES_OBJ_PCT_PISTE);
        decalageYSpritesFleches = (int) (hauteurSpritePisteObjets * DECALAGE_Y_SPRITES_FLECHES_PCT_PISTE);

        // On-screen top of the panel once slid in. The sprites themselves are first placed below
        // the screen, at screenHeightWithoutStatusBar.
        ordonneeAffichageSpritesSousEcran = UIdefaultData.screenHeightWithoutStatusBar - hauteurSpritePisteObjets;
        selectionEnCours = false;
        mapSpriteObjets = new HashMap<>();
        listenersAnimation = new ArrayList<>();
        validateurSelectionObjet = null;

        tailleSpriteObjetALecran = (int) (hauteurSpritePisteObjets * 0.25f);

        largeurSpriteNomProprietaire = Math.round(tailleSpriteObjetALecran * 1.3f);
        hauteurSpriteNomProprietaire = Math.round(largeurSpriteNomProprietaire * 0.3846f);

        deltaXSpriteObjet = (int) (tailleSpriteObjetALecran / 2.0);
        deltaXSpriteNomProprietaire = (int) (largeurSpriteNomProprietaire / 2.0);

        // Kept before the sprite and texture creation below, which goes through the inherited
        // moteurGraphique rather than the graphique parameter.
        init(graphique);

        if(graphique.isPartieCouranteEstEnLigne()) {
            selectionneurObjetsCloudManager = new SelectionneurObjetsCloudManager(this);
        }

        creerSpritePisteDeSelection();

        // Preloads the item textures so that creerSpritesObjets finds them in the static cache.
        // Other types, such as the occurrence badges and arrows, are loaded on first use.
        recupererTexturePourObjet(SpritesUtils.TypeSprites.Objet_Banane);
        recupererTexturePourObjet(SpritesUtils.TypeSprites.Objet_CarapaceBleue);
        recupererTexturePourObjet(SpritesUtils.TypeSprites.Objet_CarapaceRouge);
        recupererTexturePourObjet(SpritesUtils.TypeSprites.Objet_CarapaceVerte);
        recupererTexturePourObjet(SpritesUtils.TypeSprites.Objet_Champi);
        recupererTexturePourObjet(SpritesUtils.TypeSprites.Objet_ChampiDore);
        recupererTexturePourObjet(SpritesUtils.TypeSprites.Objet_Eclair);
        recupererTexturePourObjet(SpritesUtils.TypeSprites.Objet_Etoile);
        recupererTexturePourObjet(SpritesUtils.TypeSprites.Objet_Klaxon);
        recupererTexturePourObjet(SpritesUtils.TypeSprites.Objet_Piece);
        recupererTexturePourObjet(SpritesUtils.TypeSprites.Objet_BaguetteDeFeu);
        recupererTexturePourObjet(SpritesUtils.TypeSprites.Objet_BaguetteDeTp);

        // Reads the user preference through moteurGraphique as context; an unset preference counts
        // as true.
        SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(moteurGraphique);
        afficherDetailsObjSurPreselection = sh.getBoolean(moteurGraphique.getResources().getString(R.string.preference_afficherDetailsObjSurPreselection_key), true);

    }

    /**
     * Destroys the sprites held by the selector, including the panel and back button that the end
     * of a selection only hides, then empties the static texture cache and the sprite list.
     * afficherPisteDeSelection expects spritePisteObjets to exist, and only the constructor
     * creates it.
     */
    public void finDePartie() {
        if(spriteAnnulerSelection != null) {
            spriteAnnulerSelection.setAlive(false);
            spriteAnnulerSelection = null;
        }

        if(spriteObjetEnCoursDePublication != null) {
            spriteObjetEnCoursDePublication.setAlive(false);
            spriteObjetEnCoursDePublication = null;
        }

        if(spritePisteObjets != null) {
            spritePisteObjets.setAlive(false);
            spritePisteObjets = null;
        }
        if(objetPreselectionne != null) {
            objetPreselectionne.setAlive(false);
            objetPreselectionne = null;
        }

        for(SSprite spriteAlive : mapSpriteObjets.keySet()) {
            spriteAlive.setAlive(false);
        }
        mapSpriteObjets.clear();

        mapAssociationTypeObjetTexture.clear();

        detruireFleches();
        listeSpritesSousEcran.clear();
    }

    /**
     * Kills both arrows and nulls them, so the null checks in clic skip them until
     * creerSpritesObjets makes new ones.
     */
    private void detruireFleches() {
        if(spriteFlecheDrte != null) {
            spriteFlecheDrte.setAlive(false);
            spriteFlecheDrte = null;
        }
        if(spriteFlecheGche != null) {
            spriteFlecheGche.setAlive(false);
            spriteFlecheGche = null;
        }
    }

    public void setListener(SelectionObjetListener selectionObjetListener) {
        this.listener = selectionObjetListener;
    }

    public boolean isSelectionEnCours() {
        return selectionEnCours;
    }

    /**
     * Starts a selection: records who plays and how (Locale or Distante), resets the scroll to the
     * first slot, shows the panel, builds one sprite per distinct entry, shows the back button and
     * starts the slide-in. listesCasesObjSelectionnables must be parallel to
     * listeObjetsSelectionnables, with one list of target cells per item. A non-zero
     * idCloudInteractionCourante names a stored cloud interaction whose state is restored at once,
     * with any needed scroll applied instantly.
     */
    public void demarrerSelectionObjet(List<Objet> listeObjetsSelectionnables, List<List<SPoint>> listesCasesObjSelectionnables, long idJoueur, String objectIdJoueur, TypeInteraction typeInteraction, long idCloudInteractionCourante, ValidateurSelectionObjet validateurSelection) {
        this.objectIdJoueur = objectIdJoueur;
        this.idJoueur = idJoueur;
        this.typeInteraction = typeInteraction;
        this.selectionEnCours = true;
        this.validateurSelectionObjet = validateurSelection;

        // Both must be reset before creerSpritesObjets and before the restore below, which offsets
        // the scroll from these values.
        scrollCourantHorizontal = 0;
        indexPremierObjetVisible = 0;

        afficherPisteDeSelection();

        creerSpritesObjets(listeObjetsSelectionnables, listesCasesObjSelectionnables);
        creerSpriteAnnulerSelectionObjet();
        demarrerAnimationSlideIn();

        // Zero means there is no pending interaction to restore; otherwise the record is loaded by
        // id from the CloudInteraction box.
        if (idCloudInteractionCourante != 0) {
            initialierSelectionObjetDansEtatSpecifique(CloudInteraction.getBox().get(idCloudInteractionCourante));
        }
    }

    /*** Place la sélection dans l'état décrit par une CI en attente
     * @param cloudInteraction CI en attente
     */
    private void initialierSelectionObjetDansEtatSpecifique(CloudInteraction cloudInteraction) {
        // Resolves the stored interaction's name, for the current engine version, to a remote
        // interaction kind. Only ClicSurObjet and ClicBoutonRetour can be restored here; any other
        // kind, and any unreadable JSON, throws a RuntimeException.
        SelectionneurObjetCloudInformation.SelectionneurObjetInteractionsDistante typeInteractionDistante;
        try {
            typeInteractionDistante = SelectionneurObjetCloudInformation.SelectionneurObjetInteractionsDistante.estUneInteractionChoixObjet(cloudInteraction.getNomInteraction(), getVersionMoteurDeJeu());
            SelectionneurObjetInfosDecodees infosObjet = null;

            switch(typeInteractionDistante) {
                case ClicSurObjet :
                    // Decodes which item the remote player preselected. A null item type means the
                    // JSON did not describe a known item, and the restore aborts.
                    infosObjet = selectionneurObjetsCloudManager.decoderJsonObjetPreselectionne(new JSONObject(cloudInteraction.getJsonDonneesAssociees().getJson()));

                    if(infosObjet.getObjetDecode() == null) {
                        throw new RuntimeException("SelectionneurObjets : initialierSelectionCasesDansEtatSpecifique obj décodé est null : " + cloudInteraction.getJsonDonneesAssociees().getJson());
                    }

                    // Matching rule shared with surInteractionDistante and recupererSpriteObjet.
                    // The item type must always match. In team games the owner objectId must also
                    // match, and so must the character index unless the decoded one is -1. The
                    // first match wins, and no match leaves the selection unchanged.
                    for(SSprite spriteObj : mapSpriteObjets.keySet()) {
                        if(SpritesUtils.recupererObjetDepuisTypeSprite(mapSpriteObjets.get(spriteObj).typesObjet).equals(infosObjet.getObjetDecode())
                                && (!moteurGraphique.isPartieCouranteEstEnEquipe()
                                    || (mapSpriteObjets.get(spriteObj).objIdProprietaire.equals(infosObjet.getObjIdProprietaire())
                                        && (infosObjet.getIndexPersonnageProprietaire() == -1 || mapSpriteObjets.get(spriteObj).indexPersonnageProprietaire == infosObjet.getIndexPersonnageProprietaire())))) {
                            preselectionnerObjet(spriteObj);

                            final int indexObjetAAfficherCloudInteraction = mapSpriteObjets.get(spriteObj).indexObjet - 1; // position a l'écran en attendant scroll
                            final int indexDernierObjetVisibleTrouvesAAfficher = indexPremierObjetVisible + NB_OBJ_MAX_A_LECRAN - 1;
                            // Only a target right of the window needs restoring, since the window
                            // starts at slot 0. Example: with six entries, indexObjet 6 gives
                            // index 5 against a last visible index of 3, so the offset becomes -2
                            // slot widths and the first visible index becomes 2. The arrows exist
                            // here, because the target lies beyond four entries.
                            if(indexObjetAAfficherCloudInteraction > indexDernierObjetVisibleTrouvesAAfficher) {
                                scrollCourantHorizontal = -(int)(intervalleXAffichageSprite * (indexObjetAAfficherCloudInteraction - indexDernierObjetVisibleTrouvesAAfficher));
                                indexPremierObjetVisible += (indexObjetAAfficherCloudInteraction - indexDernierObjetVisibleTrouvesAAfficher);

                                spriteFlecheGche.setFrame(0);
                                if(indexPremierObjetVisible + NB_OBJ_MAX_A_LECRAN >= nbObjetsTotal) {
                                    spriteFlecheDrte.setFrame(1);
                                }
                            }

                            break;
                        }
                    }
                    break;
                // A stored back click replays the cancellation, which starts the slide-out right
                // after the slide-in was started.
                case ClicBoutonRetour :
                    declencherAnnulation();
                    break;
                default :
                    throw new RuntimeException("SelectionneurObjets : initialierSelectionCasesDansEtatSpecifique interaction reçue non valide : " + typeInteractionDistante);
            }
        } catch (JSONException e) {
            throw new RuntimeException("SelectionneurObjets : initialierSelectionCasesDansEtatSpecifique json donnees associees non valide : " + cloudInteraction.getJsonDonneesAssociees().getJson());
        }
    }

    /**
     * Records the reason before starting the slide-out, because actionSurFinSlideOut reads it to
     * call annulerLaSelection instead of terminerLaSelection.
     */
    void declencherAnnulation() {
        raisonSlideOutSelectionneurObjet =  RaisonSlideOutSelectionneurObjet.SelectionAnnulee;
        demarrerAnimationSlideOut();
    }

    /**
     * Same as declencherAnnulation, but leads to terminerLaSelection, which requires
     * objetPreselectionne to be set.
     */
    private void validerSelectionObjet() {
        raisonSlideOutSelectionneurObjet = RaisonSlideOutSelectionneurObjet.ObjetSelectionne;
        demarrerAnimationSlideOut();
    }

    /**
     * Makes spriteClique the preselected item and puts every other item back in the resting state.
     * The selected item gets an alpha animation between 255 and 150 with positive speed, a zoom
     * from 1 to 1.5 and an upward move; the others get the reverse animations. The flags in
     * ObjetAnimationInformation let an animation start only when its state actually changes, and a
     * call for the sprite already preselected does nothing.
     */
    private void preselectionnerObjet(SSprite spriteClique) {
        if(objetPreselectionne != spriteClique) {
            objetPreselectionne = spriteClique;

            final InformationsObjet infosObjetPreselectionne = mapSpriteObjets.get(spriteClique);

            final ObjetAnimationInformation objetAnimationInformation = infosObjetPreselectionne.objetAnimationInformation;
            if(objetAnimationInformation.estTransparent) {
                spriteClique.addfixedAnimation(ALPHA_ANIM_NAME, new AlphaAnimation(ObjetAnimationInformation.maxAlpha, ObjetAnimationInformation.minAlpha, ObjetAnimationInformation.vitesseAnimAlpha));
                objetAnimationInformation.estTransparent = false;
            }
            if(objetAnimationInformation.facteurZoomActuel == 1) {
                spriteClique.addfixedAnimation(ZOOM_ANIM_NAME, new SZoomAnimationCentrageHorizontal(1, ObjetAnimationInformation.facteurZoomCible, ObjetAnimationInformation.vitesseZoom, spriteClique));
                objetAnimationInformation.facteurZoomActuel = ObjetAnimationInformation.facteurZoomCible;
            }
            if(!objetAnimationInformation.estEnHaut) {
                // The move distance is positionInitiale.y - positioncible.y, minus one vertical
                // offset, for example -121 px with a 400 px panel, travelled at negative speed.
                spriteClique.addfixedAnimation(MOVE_ANIM_NAME, new SMoveAnimationVerticaleParIntervalle((int) (objetAnimationInformation.positionInitiale.y - objetAnimationInformation.positioncible.y), -ObjetAnimationInformation.vitesseAnimDeplacement));
                objetAnimationInformation.estEnHaut = true;
            }

            // Clearing first removes the cells of any previously preselected item. An item without
            // a cell list highlights nothing.
            selectionneurChemin.annulerSelectionEnCours();
            if(infosObjetPreselectionne.listeCasesSelectionnables != null) {
                selectionneurChemin.ajouterCasesSelectionnablesParChemin(infosObjetPreselectionne.listeCasesSelectionnables, null, null, objectIdJoueur, TypeInteraction.Locale,0, false);
            }

            for (SSprite spriteCourant : mapSpriteObjets.keySet()) {
                if (spriteCourant != objetPreselectionne) {
                    final ObjetAnimationInformation objetAnimationInformationSpriteCourant = mapSpriteObjets.get(spriteCourant).objetAnimationInformation;

                    if(!objetAnimationInformationSpriteCourant.estTransparent) {
                        spriteCourant.addfixedAnimation(ALPHA_ANIM_NAME, new AlphaAnimation(ObjetAnimationInformation.maxAlpha, ObjetAnimationInformation.minAlpha, -ObjetAnimationInformation.vitesseAnimAlpha));
                        objetAnimationInformationSpriteCourant.estTransparent = true;
                    }
                    if(objetAnimationInformationSpriteCourant.estEnHaut) {
                        spriteCourant.addfixedAnimation(MOVE_ANIM_NAME, new SMoveAnimationVerticaleParIntervalle((int) (objetAnimationInformationSpriteCourant.positioncible.y - objetAnimationInformationSpriteCourant.positionInitiale.y), ObjetAnimationInformation.vitesseAnimDeplacement));
                        objetAnimationInformationSpriteCourant.estEnHaut = false;
                    }
                    if(objetAnimationInformationSpriteCourant.facteurZoomActuel != 1) {
                        spriteCourant.addfixedAnimation(ZOOM_ANIM_NAME, new SZoomAnimationCentrageHorizontal(objetAnimationInformationSpriteCourant.facteurZoomActuel, 1, ObjetAnimationInformation.vitesseZoom, spriteCourant));
                        objetAnimationInformationSpriteCourant.facteurZoomActuel = 1;
                    }
                }
            }
        }
    }

    /**
     * Replays one remote interaction and returns the delay in ms before the caller's next action.
     * It returns -1 when nothing was played: during a slide animation, when no selection runs,
     * when the selection is local, or while a previously adopted interaction is still being
     * processed. A name that matches no selector kind, or JSON that cannot be parsed, throws.
     */
    public int recupererEtJouerInteractionDistante(CloudInteraction cloudInteractionCouranteArg, AfficheurChoixAction interacteurDeDelegation) {
        if(!uneAnimationDeSlideEstEnCours()) {
            if (selectionEnCours && this.typeInteraction == TypeInteraction.Distante) {
                if(cloudInteractionCouranteAEteJouee) {
                    // A new interaction is adopted only when none is current. Once it is adopted,
                    // cloudInteractionCouranteAEteJouee stays false until
                    // finTraitementCloudInteractionCourante, so later calls return -1 instead of
                    // replaying it twice.
                    if(cloudInteractionCourante == null || (cloudInteractionCourante != cloudInteractionCouranteArg && cloudInteractionCouranteAEteJouee)) {
                        cloudInteractionCourante = cloudInteractionCouranteArg;
                        cloudInteractionCouranteAEteJouee = false;
                    }

                    if(cloudInteractionCourante != null) {
                        this.interacteurDeDelegation = interacteurDeDelegation;

                        String nomNomInteractionDistanteRecue = cloudInteractionCourante.getNomInteraction();

                        SelectionneurObjetCloudInformation.SelectionneurObjetInteractionsDistante interSO = null;
                        // Finds the kind whose JSON key, for the current engine version, equals
                        // the interaction name; the first equal key wins.
                        for(SelectionneurObjetCloudInformation.SelectionneurObjetInteractionsDistante keyIS : SelectionneurObjetCloudInformation.SelectionneurObjetInteractionsDistante.values()) {
                            if(nomNomInteractionDistanteRecue.equals(keyIS.getJsonDataKey(getVersionMoteurDeJeu()))) {
                                interSO = keyIS;
                                break;
                            }
                        }

                        StringBuilder sb = new StringBuilder();
                        sb.append("Rec CI selecObjet : ");
                        sb.append(nomNomInteractionDistanteRecue);
                        sb.append(", interSO : ");
                        sb.append(interSO);
                        StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", sb.toString());

                        if(interSO != null) {
                            try {
                                return surInteractionDistante(interSO, cloudInteractionCourante);
                            } catch (JSONException e) {
                                throw new RuntimeException("SO::recupererEtJouerInteractionDistante() : json associe non valide : " + nomNomInteractionDistanteRecue + " json => " + cloudInteractionCourante.getJsonDonneesAssociees().getJson() + " (objId : " + cloudInteractionCourante.getObjectId() + ")");
                            }
                        } else {
                            throw new RuntimeException("SO::recupererEtJouerInteractionDistante() : interaction recuperee ne concerne pas le SelectionneurObjets : " + nomNomInteractionDistanteRecue + " (objId : " + cloudInteractionCourante.getObjectId() + ", a ete jouee : " + cloudInteractionCourante.getaEteJouee() + ")");
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Releases the current remote interaction so the next one can be adopted, then notifies the
     * delegating AfficheurChoixAction once and forgets it. It runs after a preselection replay and
     * at the end of every slide-out.
     */
    private void finTraitementCloudInteractionCourante() {
        cloudInteractionCouranteAEteJouee = true;
        cloudInteractionCourante = null;
        if(interacteurDeDelegation != null) {
            interacteurDeDelegation.surFinTraitementCloudInteractionInteracteurDelegue();
            interacteurDeDelegation = null;
        }
    }

    /**
     * Scrolls the row left by n slots to reveal later items, so the remaining travel is negative.
     * Example: two 173 px slots give -346 px, split into 10 steps of -34 px at 60 fps. The first
     * visible index moves at once, and the arrow frames are updated.
     */
    private void declencherScrollHorizontalGauche(int nombreObjetsDeScroll) {
        scrollHorizontalEnCours = true;
        scrollHorizontalRestant = -(intervalleXAffichageSprite * nombreObjetsDeScroll);
        final int nombreFramesScrollHorizontal = moteurGraphique.getCurrentFrameRate() * DUREE_ANIM_SCROLL_HORIZ_MS / 1000;
        stepScrollHorizontal = scrollHorizontalRestant / nombreFramesScrollHorizontal;

        indexPremierObjetVisible += nombreObjetsDeScroll;
        spriteFlecheGche.setFrame(0);
        if(indexPremierObjetVisible + NB_OBJ_MAX_A_LECRAN >= nbObjetsTotal) {
            spriteFlecheDrte.setFrame(1);
        }
    }

    /**
     * Mirror of the left scroll: the travel is positive and the first visible index decreases. The
     * left arrow turns to frame 1 when slot 0 becomes first.
     */
    private void declencherScrollHorizontalDroite(int nombreObjetsDeScroll) {
        scrollHorizontalEnCours = true;
        scrollHorizontalRestant = intervalleXAffichageSprite * nombreObjetsDeScroll;
        final int nombreFramesScrollHorizontal = moteurGraphique.getCurrentFrameRate() * DUREE_ANIM_SCROLL_HORIZ_MS / 1000;
        stepScrollHorizontal = scrollHorizontalRestant / nombreFramesScrollHorizontal;

        indexPremierObjetVisible -= nombreObjetsDeScroll;
        spriteFlecheDrte.setFrame(0);
        if(indexPremierObjetVisible <= 0) {
            spriteFlecheGche.setFrame(1);
        }
    }

    /**
     * Completes a remote ClicSurObjet: preselects the matched sprite, marks the interaction as
     * played and stores it in the CloudInteraction box, then releases it.
     * spriteObjPourInteractionClicSurObjet and cloudInteractionCourante must be set. It runs
     * either directly from surInteractionDistante or after the scroll, from
     * calculerPositionsDesObjetsSelectionnablesALEcran.
     */
    private void jouerInteractionClicSurObjet() {
        preselectionnerObjet(spriteObjPourInteractionClicSurObjet);

        cloudInteractionCourante.setaEteJouee();
        CloudInteraction.getBox().put(cloudInteractionCourante);
        StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "  -> CI setaEteJouee()");
        finTraitementCloudInteractionCourante();

        spriteObjPourInteractionClicSurObjet = null;
    }

    /**
     * Applies a decoded remote interaction and returns the delay the caller should wait. A back
     * click starts the cancellation and waits 1000 ms. A validation waits 500 ms, plus 167 ms when
     * a scroll must come first. A preselection waits 0 or 167 ms plus 5000 / frame rate, for
     * example 83 ms at 60 fps. Kinds ending in a slide-out are released by actionSurFinSlideOut,
     * and a preselection by jouerInteractionClicSurObjet.
     */
    int surInteractionDistante(SelectionneurObjetCloudInformation.SelectionneurObjetInteractionsDistante typeInterSO, CloudInteraction cloudInteraction) throws JSONException {
        JSONObject jsonDonneesAssociees = new JSONObject(cloudInteraction.getJsonDonneesAssociees().getJson());

        SelectionneurObjetInfosDecodees infosObjet = null;

        int delaiAvantProchaineActionMs = 0;

        switch(typeInterSO) {
            case ClicBoutonRetour:
                StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "Recep. CI ClicBoutonRetour " + cloudInteraction.getObjectId());
                declencherAnnulation();
                delaiAvantProchaineActionMs = 1000;
                // Marked as played and saved immediately. Releasing the current interaction waits
                // for actionSurFinSlideOut.
                cloudInteractionCourante.setaEteJouee();
                CloudInteraction.getBox().put(cloudInteractionCourante);
                StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "  -> CI setaEteJouee()");
                break;
            case ClicPourValiderObjet:
                StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "Recep. CI ClicPourValiderObjet " + cloudInteraction.getObjectId());
                infosObjet = selectionneurObjetsCloudManager.decoderJsonObjetSelectionne(jsonDonneesAssociees);

                delaiAvantProchaineActionMs = 500;
                Objet.TypeObjet typeObjetAValider = infosObjet.getObjetDecode();
                String objIdProprietaire = infosObjet.getObjIdProprietaire();

                // Validation relies on a prior preselection: objetPreselectionne must be set. Its
                // type, and in team games its owner objectId, must equal the decoded ones,
                // otherwise the mismatch throws.
                final SpritesUtils.TypeSprites typeSpriteObjPreselectionne = mapSpriteObjets.get(objetPreselectionne).typesObjet;
                final Objet.TypeObjet typeObjetPreselectionne = SpritesUtils.recupererObjetDepuisTypeSprite(typeSpriteObjPreselectionne);
                final String objIdProprietairePreselectionne = mapSpriteObjets.get(objetPreselectionne).objIdProprietaire;

                if(typeObjetPreselectionne == typeObjetAValider && (!moteurGraphique.isPartieCouranteEstEnEquipe() || objIdProprietaire.equals(objIdProprietairePreselectionne))) {
                    final int indexObjetAAfficherCloudInteraction = mapSpriteObjets.get(objetPreselectionne).indexObjet - 1; // position a l'écran en attendant scroll
                    final int indexDernierObjetVisibleTrouvesAAfficher = indexPremierObjetVisible + NB_OBJ_MAX_A_LECRAN - 1;
                    // Example: with slots 2 to 5 visible, an item with indexObjet 2 (index 1) lies
                    // left of the window. The row scrolls right by one slot, and the validation
                    // waits for the end of the scroll.
                    if(indexObjetAAfficherCloudInteraction >= indexPremierObjetVisible && indexObjetAAfficherCloudInteraction <= indexDernierObjetVisibleTrouvesAAfficher) {
                        validerSelectionObjet();
                    } else {
                        interactionClicPourValiderObjEnAttenteFinScroll = true;
                        delaiAvantProchaineActionMs += DUREE_ANIM_SCROLL_HORIZ_MS;
                        if(indexObjetAAfficherCloudInteraction < indexPremierObjetVisible) {
                            declencherScrollHorizontalDroite(indexPremierObjetVisible - indexObjetAAfficherCloudInteraction);
                        } else {
                            declencherScrollHorizontalGauche(indexObjetAAfficherCloudInteraction - indexDernierObjetVisibleTrouvesAAfficher);
                        }
                    }
                } else {
                    throw new RuntimeException("SelectionneurObjets : surInteractionDistante ClicPourValiderObjet, typeObj présélec. différent de l'objet sélec : " + typeObjetPreselectionne + " - " + typeObjetAValider + " / objIdProprietaire obj préselec : " + objIdProprietairePreselectionne + " et objIdProp issu del'interaction : " + objIdProprietaire);
                }
                // Unlike the other two kinds, this one is handed to
                // moteurGraphique.mettreCloudInteractionEnSauvegarde instead of being put in the
                // box directly.
                cloudInteractionCourante.setaEteJouee();
                moteurGraphique.mettreCloudInteractionEnSauvegarde(cloudInteractionCourante);
                StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "  -> CI mettreCloudInteractionEnSauvegarde()");
                break;
            case ClicSurObjet:
                StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "Recep. CI ClicSurObjet " + cloudInteraction.getObjectId());
                infosObjet = selectionneurObjetsCloudManager.decoderJsonObjetPreselectionne(jsonDonneesAssociees);

                Objet.TypeObjet objetAPreselectionner = infosObjet.getObjetDecode();
                String objIdProprietairePourClicSurObj = infosObjet.getObjIdProprietaire();
                int indexPersonnageProprietaire = infosObjet.getIndexPersonnageProprietaire();

                if(objetAPreselectionner == null) {
                    throw new RuntimeException("SelectionneurObjets : surInteractionDistante obj décodé est null : " + cloudInteraction.getJsonDonneesAssociees().getJson());
                }

                // Same matching rule as the restore path: type always, and in team games the owner
                // objectId plus the character index, where -1 accepts any.
                boolean objetTrouve = false;
                for(SSprite sprite : mapSpriteObjets.keySet()) {
                    if (SpritesUtils.recupererObjetDepuisTypeSprite(mapSpriteObjets.get(sprite).typesObjet).equals(objetAPreselectionner)
                            && (!moteurGraphique.isPartieCouranteEstEnEquipe()
                                || (mapSpriteObjets.get(sprite).objIdProprietaire.equals(objIdProprietairePourClicSurObj)
                                    && (indexPersonnageProprietaire == -1 || mapSpriteObjets.get(sprite).indexPersonnageProprietaire == indexPersonnageProprietaire)))) {
                        spriteObjPourInteractionClicSurObjet = sprite;

                        final int indexObjetAAfficherCloudInteraction = mapSpriteObjets.get(sprite).indexObjet - 1; // position a l'écran en attendant scroll
                        final int indexDernierObjetVisibleTrouvesAAfficher = indexPremierObjetVisible + NB_OBJ_MAX_A_LECRAN - 1;
                        if(indexObjetAAfficherCloudInteraction >= indexPremierObjetVisible && indexObjetAAfficherCloudInteraction <= indexDernierObjetVisibleTrouvesAAfficher) {
                            jouerInteractionClicSurObjet();
                        } else {
                            interactionClicSurObjEnAttenteFinScroll = true;
                            // Assigned rather than added, since the delay is still 0 here. The
                            // frame-based margin below is added in both branches.
                            delaiAvantProchaineActionMs = DUREE_ANIM_SCROLL_HORIZ_MS;
                            if(indexObjetAAfficherCloudInteraction < indexPremierObjetVisible) {
                                declencherScrollHorizontalDroite(indexPremierObjetVisible - indexObjetAAfficherCloudInteraction);
                            } else {
                                declencherScrollHorizontalGauche(indexObjetAAfficherCloudInteraction - indexDernierObjetVisibleTrouvesAAfficher);
                            }
                        }

                        delaiAvantProchaineActionMs += (int) (5000.0f / moteurGraphique.getCurrentFrameRate());
                        objetTrouve = true;

                        break;
                    }
                }

                // When nothing matches, the message lists the item types currently on the panel.
                if(!objetTrouve) {
                    String logMsg = "";
                    for(SSprite sprite : mapSpriteObjets.keySet()) {
                        logMsg += SpritesUtils.recupererObjetDepuisTypeSprite(mapSpriteObjets.get(sprite).typesObjet) + ", ";
                    }

                    throw new RuntimeException("SelectionneurObjets : jeu interaction ClicSurObjet (" + cloudInteraction.getObjectId() + ") mais objet non trouvé. Objs : " + logMsg);
                }
                break;
        }
        return delaiAvantProchaineActionMs;
    }

    /**
     * Returns the first item sprite matching the type and, in team games, the owner objectId and
     * the character index (-1 accepts any), or null when none matches.
     */
    protected SSprite recupererSpriteObjet(Objet.TypeObjet typeObjet, String objIdProprietaire, int indexPersonnage) {
        for(SSprite sprite : mapSpriteObjets.keySet()) {
            if (SpritesUtils.recupererObjetDepuisTypeSprite(mapSpriteObjets.get(sprite).typesObjet).equals(typeObjet)
                    && (!moteurGraphique.isPartieCouranteEstEnEquipe()
                    || (objIdProprietaire.equals(mapSpriteObjets.get(sprite).objIdProprietaire)
                        && (indexPersonnage == -1 || indexPersonnage == mapSpriteObjets.get(sprite).indexPersonnageProprietaire)))) {
                return sprite;
            }
        }
        return null;
    }

    /**
     * True only while a selection runs and the point lies at or below the panel's current top,
     * and, in tablet mode, to the right of the panel's left edge.
     */
    public boolean contientPoint(SPoint point) {
        return isSelectionEnCours()
                && (!moteurGraphique.isModeTablette() || point.getX() > xSpritePisteObjet)
                && point.getY() >= spritePisteObjets.getPosition().y;
    }

    /**
     * Handles a tap, and only while interaction is allowed and no validator answer is awaited.
     * During a scroll, arrows, items and the back button are ignored. An arrow tap scrolls one
     * slot when possible; an item tap preselects the item, or confirms it if already preselected;
     * a back tap cancels. Online games post each action instead of performing it.
     */
    @Override
    public ResultatClic clic(SPoint point) {
        boolean stopPropag = false;
        if(interactionAutorisee(selectionneurObjetsCloudManager) && !enAttenteAutorisationValidationSelection) {
            if (!scrollHorizontalEnCours) {
                if (spriteFlecheDrte != null && spriteFlecheDrte.contientPoint(point)) {
                    // Right arrow works only if a slot remains beyond the window. For example,
                    // first visible 2 with six entries shows slots 2 to 5, and 2 + 4 < 6 fails.
                    // Otherwise the row moves one slot left, and the right arrow switches to frame
                    // 1 at the last position.
                    if (indexPremierObjetVisible + NB_OBJ_MAX_A_LECRAN < nbObjetsTotal) {
                        scrollHorizontalEnCours = true;
                        scrollHorizontalRestant = -intervalleXAffichageSprite;
                        final int nombreFramesScrollHorizontal = moteurGraphique.getCurrentFrameRate() * DUREE_ANIM_SCROLL_HORIZ_MS / 1000;
                        stepScrollHorizontal = scrollHorizontalRestant / nombreFramesScrollHorizontal;

                        indexPremierObjetVisible++;
                        spriteFlecheGche.setFrame(0);
                        if(indexPremierObjetVisible + NB_OBJ_MAX_A_LECRAN >= nbObjetsTotal) {
                            spriteFlecheDrte.setFrame(1);
                        }
                    }
                } else if (spriteFlecheGche != null && spriteFlecheGche.contientPoint(point)) {
                    // Left arrow works only when the window is not at slot 0. The row moves one
                    // slot right, and the left arrow switches to frame 1 on returning to slot 0.
                    if (indexPremierObjetVisible > 0) {
                        scrollHorizontalEnCours = true;
                        scrollHorizontalRestant = intervalleXAffichageSprite;
                        final int nombreFramesScrollHorizontal = moteurGraphique.getCurrentFrameRate() * DUREE_ANIM_SCROLL_HORIZ_MS / 1000;
                        stepScrollHorizontal = scrollHorizontalRestant / nombreFramesScrollHorizontal;

                        indexPremierObjetVisible--;
                        spriteFlecheDrte.setFrame(0);
                        if(indexPremierObjetVisible <= 0) {
                            spriteFlecheGche.setFrame(1);
                        }
                    }
                } else {
                    // The loop does not stop at the first hit: each sprite containing the point is
                    // handled and sets stopPropag.
                    for (SSprite sprite : mapSpriteObjets.keySet()) {
                        if (sprite.contientPoint(point)) {
                            if (sprite == objetPreselectionne) {
                                if(!moteurGraphique.isPartieCouranteEstEnLigne()) {
                                    validerSelectionObjet();
                                } else {
                                    // Without a validator the confirmation is posted at once. With
                                    // one, clicks are frozen until it answers through
                                    // autorisationSelectionObjet or interdictionSelectionObjets.
                                    if(validateurSelectionObjet == null) {
                                        selectionneurObjetsCloudManager.posterInteractionClicPourValiderObjet(SpritesUtils.recupererObjetDepuisTypeSprite(mapSpriteObjets.get(sprite).typesObjet), mapSpriteObjets.get(sprite).objIdProprietaire, mapSpriteObjets.get(sprite).indexPersonnageProprietaire);
                                    } else {
                                        enAttenteAutorisationValidationSelection = true;
                                        validateurSelectionObjet.selectionObjetEnAttenteDeValidation(SpritesUtils.recupererObjetDepuisTypeSprite(mapSpriteObjets.get(sprite).typesObjet), mapSpriteObjets.get(sprite).objIdProprietaire, mapSpriteObjets.get(sprite).indexPersonnageProprietaire);
                                    }
                                }
                            } else {
                                if(!moteurGraphique.isPartieCouranteEstEnLigne()) {
                                    preselectionnerObjet(sprite);

                                    if(afficherDetailsObjSurPreselection) {
                                        final Objet.TypeObjet typeObjet = SpritesUtils.recupererObjetDepuisTypeSprite(mapSpriteObjets.get(sprite).typesObjet);
                                        Objet.TypeObjet.afficherDetailsObjetDansConsole(moteurGraphique, typeObjet.getId(), moteurGraphique.getJoueurActif() != null ? moteurGraphique.getJoueurActif().getPersonnage() : null, getVersionMoteurDeJeu());
                                    }
                                } else {
                                    // Remembers the sprite so that interactionClicSurObjetPostee
                                    // can preselect it once the post succeeds.
                                    spriteObjetEnCoursDePublication = sprite;
                                    selectionneurObjetsCloudManager.posterInteractionClicSurObjet(SpritesUtils.recupererObjetDepuisTypeSprite(mapSpriteObjets.get(sprite).typesObjet), mapSpriteObjets.get(sprite).objIdProprietaire, mapSpriteObjets.get(sprite).indexPersonnageProprietaire);
                                }
                            }
                            stopPropag = true;
                        }
                    }

                    // Checked only when no item was hit, so an item overlapping the back button
                    // takes priority.
                    if (!stopPropag && spriteAnnulerSelection.contientPoint(point)) {
                        if(!moteurGraphique.isPartieCouranteEstEnLigne()) {
                            declencherAnnulation();
                        } else {
                            selectionneurObjetsCloudManager.posterInteractionClicSurBoutonRetour();
                        }
                        stopPropag = true;
                    }
                }
            }
            // Arrow taps never set stopPropag themselves. Like any tap during a scroll, they are
            // consumed here when they fall within the panel's height.
            if(!stopPropag) {
                if (point.getY() >= spritePisteObjets.getPosition().y) {
                    stopPropag = true; // ne pas laisser déclencher un action au dessous du selectionneur
                }
            }
        }

        return new ResultatClic(stopPropag);
    }

    /**
     * Runs once a validation has been posted; from here the slide-out follows the same path as in
     * an offline game.
     */
    void interactionClicPourValiderObjetPostee() {
        validerSelectionObjet();
    }

    /**
     * Applies a successfully posted ClicSurObjet locally; spriteObjetEnCoursDePublication must
     * still hold the clicked sprite.
     */
    void interactionClicSurObjetPostee() {
        preselectionnerObjet(spriteObjetEnCoursDePublication);

        if(afficherDetailsObjSurPreselection) {
            final Objet.TypeObjet typeObjet = SpritesUtils.recupererObjetDepuisTypeSprite(mapSpriteObjets.get(spriteObjetEnCoursDePublication).typesObjet);
            Objet.TypeObjet.afficherDetailsObjetDansConsole(moteurGraphique, typeObjet.getId(), moteurGraphique.getJoueurActif() != null ? moteurGraphique.getJoueurActif().getPersonnage() : null, getVersionMoteurDeJeu());
        }

        spriteObjetEnCoursDePublication = null;
    }

    /**
     * Applies a posted back click by cancelling locally, as an offline tap would.
     */
    void interactionClicSurBoutonRetourPostee() {
        declencherAnnulation();
    }

    /**
     * Shows the failure message as a long toast on the UI thread and forgets the pending sprite,
     * so no preselection happens and the selection stays open for another tap.
     */
    void surErreurDePublication() {
        final String msgErreur = moteurGraphique.getResources().getString(R.string.publication_cloud_echouee);
        StickyApp.afficherMessageParToastOnUIThread(moteurGraphique, msgErreur, Toast.LENGTH_LONG);
        spriteObjetEnCoursDePublication = null;
    }

    /**
     * Calculer la position de chaque objet selon le scroll horizontal
     */
    public void calculerPositionsDesObjetsSelectionnablesALEcran() {
        // A positive step adds min(step, remaining) and a negative one adds max(step, remaining),
        // so the last step is shortened and the total is exact. Example: -173 px over 10 frames
        // gives a step of -17. After ten calls -3 px remain, the eleventh call adds -3, and the
        // following call sees 0 and ends the scroll.
        if(scrollHorizontalEnCours && scrollHorizontalRestant != 0 && stepScrollHorizontal > 0) {
            scrollCourantHorizontal += Math.min(stepScrollHorizontal, scrollHorizontalRestant);
            scrollHorizontalRestant = Math.max((scrollHorizontalRestant - stepScrollHorizontal), 0);
        } else if(scrollHorizontalEnCours && scrollHorizontalRestant != 0 && stepScrollHorizontal <= 0) {
            scrollCourantHorizontal += Math.max(stepScrollHorizontal, scrollHorizontalRestant);
            scrollHorizontalRestant = Math.min((scrollHorizontalRestant - stepScrollHorizontal), 0);
        } else if(scrollHorizontalEnCours){
            scrollHorizontalEnCours = false;

            if(interactionClicPourValiderObjEnAttenteFinScroll) {
                interactionClicPourValiderObjEnAttenteFinScroll = false;
                validerSelectionObjet();
            } else if(interactionClicSurObjEnAttenteFinScroll) {
                interactionClicSurObjEnAttenteFinScroll = false;
                jouerInteractionClicSurObjet();
            }
        }

        // Each item is advanced and repositioned on every call, whether or not a scroll runs,
        // because the zoom changes its scaled width.
        for(SSprite sprite : mapSpriteObjets.keySet()) {
            final InformationsObjet spriteInfo = mapSpriteObjets.get(sprite);
            // Each animation is stepped only while one is attached under its key.
            if(sprite.getFixedAnimation(ZOOM_ANIM_NAME) != null) {
                sprite.fixedAnimation(ZOOM_ANIM_NAME);
            }
            if(sprite.getFixedAnimation(MOVE_ANIM_NAME) != null) {
                sprite.fixedAnimation(MOVE_ANIM_NAME);
            }
            if(sprite.getFixedAnimation(ALPHA_ANIM_NAME) != null) {
                sprite.fixedAnimation(ALPHA_ANIM_NAME);
            }

            // centrage horizontal sprite au réferentiel monde
            final int spriteWidth = sprite.getWidth();
            // Half the extra width added by the zoom. Subtracting it keeps a zoomed sprite
            // centered on its slot: a 100 px sprite with a scaled width of 150 px moves 25 px
            // left.
            final int deltaXCentrerSprite = Math.round(( sprite.getWidthWithScale() - spriteWidth) / 2.f);

            // Slot center minus half the sprite, plus the scroll offset. Example on a 1080 px
            // phone with four visible slots and no scroll: 0 + 108 + 173 * 1 - 50 = 231 for the
            // first item, 750 for the fourth and 923 for the fifth.
            long absxSprite = (xSpritePisteObjet + marginLeftSpritesObj + (intervalleXAffichageSprite * spriteInfo.indexObjet)) - deltaXSpriteObjet + scrollCourantHorizontal;
            final long finalXPositionSprite = absxSprite - deltaXCentrerSprite;

            sprite.setPositionX(finalXPositionSprite);

            final SSprite spriteIndicateurNbOccurences = spriteInfo.spriteIndicateurNbOccurences;
            final SSprite spriteNomProprietaire = spriteInfo.spriteNomProprietaire;

            // afficher ou pas sprites selon position x du sprite spriteInfo
            if(sprite.getPosition().x <= xSpritePisteObjet + marginLeftSpritesObj
                    || sprite.getPosition().x > xSpritePisteObjet + marginLeftSpritesObj + (intervalleXAffichageSprite * NB_OBJ_MAX_A_LECRAN) - deltaXSpriteObjet) {
                sprite.setDisplayed(false);

                if(spriteIndicateurNbOccurences != null) {
                    spriteIndicateurNbOccurences.setDisplayed(false);
                }
                if(spriteNomProprietaire != null) {
                    spriteNomProprietaire.setDisplayed(false);
                }
            }
            if(sprite.getPosition().x > xSpritePisteObjet + marginLeftSpritesObj
                    && sprite.getPosition().x <= xSpritePisteObjet + marginLeftSpritesObj + (intervalleXAffichageSprite * NB_OBJ_MAX_A_LECRAN) - deltaXSpriteObjet) {
                sprite.setDisplayed(true);

                if(spriteIndicateurNbOccurences != null) {
                    spriteIndicateurNbOccurences.setDisplayed(true);
                }
                if(spriteNomProprietaire != null) {
                    spriteNomProprietaire.setDisplayed(true);
                }
            }

            if(spriteIndicateurNbOccurences != null) {
                // The occurrence badge sits in the bottom-right corner of the scaled item, for
                // example x = 231 + 100 - 50 = 281 at scale 1. This overwrites the position set
                // when the badge was created.
                spriteIndicateurNbOccurences.setPosition(finalXPositionSprite + sprite.getWidthWithScale() - tailleSpriteIndicateur, sprite.getPosition().y + Math.round(tailleSpriteObjetALecran * sprite.getScale().y) - tailleSpriteIndicateur);
            }

            if(spriteNomProprietaire != null) {
                // The owner label is centered horizontally under the scaled item and follows its
                // vertical movement.
                final int deltaXCentrerSpriteNomProp = Math.round((sprite.getWidthWithScale() - spriteNomProprietaire.getWidth()) / 2.f);
                spriteNomProprietaire.setPosition(sprite.getPosition().x + deltaXCentrerSpriteNomProp, sprite.getPosition().y + Math.round(tailleSpriteObjetALecran * sprite.getScale().y));
            }
        }
    }

    /**
     * Creates the back button once and later selections only show it again. It is sized by the
     * ratio of the Retour asset to the plank asset and placed 7% of the panel width from the
     * panel's left edge. In both cases it is added to listeSpritesSousEcran, which the teardown
     * clears.
     */
    private void creerSpriteAnnulerSelectionObjet() {
        if(spriteAnnulerSelection == null) {
            GameTexture annulerSelectionObjetTexture = new GameTexture(moteurGraphique);
            final String assetName = "images/" + SpritesUtils.TypeSprites.Retour.getImgAssociee();
            if (!annulerSelectionObjetTexture.loadFromAsset(assetName)) {
                moteurGraphique.fatalError("Error loading sprite");
            }

            final float facteurLargeur = (float) SpritesUtils.TypeSprites.Retour.getLargeur() / (float) SpritesUtils.TypeSprites.PlancheSelectionObjet.getLargeur();
            final float facteurHauteur = (float) SpritesUtils.TypeSprites.Retour.getHauteur() / (float) SpritesUtils.TypeSprites.PlancheSelectionObjet.getHauteur();

            int largeurSpriteRetour = (int) (largeurSpritePisteObjets * facteurLargeur);
            int hauteurSpriteRetour = (int) (hauteurSpritePisteObjets * facteurHauteur);
            // The button's bottom sits 10% of its height above the panel's bottom edge, measured
            // with the panel at its starting position below the screen. Example: 1080 + 400 - 60 *
            // 1.1 = 1414 for a 60 px button on a 1080 px screen height.
            ordonneeSpriteRetour = (int) (UIdefaultData.screenHeightWithoutStatusBar + hauteurSpritePisteObjets - hauteurSpriteRetour * 1.1);

            final int deltaXSprite = (int) (largeurSpritePisteObjets * 0.07f);

            spriteAnnulerSelection = moteurGraphique.creerStickySSprite(-1, largeurSpriteRetour, hauteurSpriteRetour, FrameType.COMMON, SpritesUtils.TypeSprites.Retour, annulerSelectionObjetTexture, SSprite.CoucheAffichage.ElementIHMMilieu);
            spriteAnnulerSelection.setPosition(xSpritePisteObjet + deltaXSprite, ordonneeSpriteRetour);
        } else {
            spriteAnnulerSelection.setDisplayed(true);
        }

        listeSpritesSousEcran.add(spriteAnnulerSelection);
    }

    /**
     * Builds the hidden panel sprite once. Tablet mode loads the mirrored plank image but keeps
     * the PlancheSelectionObjet type and size. A failed asset load goes to
     * moteurGraphique.fatalError.
     */
    private void creerSpritePisteDeSelection() {
        if(spritePisteObjets == null) {
            GameTexture pisteAffichageObjetTexture = new GameTexture(moteurGraphique);
            if(!moteurGraphique.isModeTablette()) {
                final String assetName = "images/" + SpritesUtils.TypeSprites.PlancheSelectionObjet.getImgAssociee();
                if (!pisteAffichageObjetTexture.loadFromAsset(assetName)) {
                    moteurGraphique.fatalError("Error loading sprite");
                }
            } else {
                final String assetName = "images/" + SpritesUtils.TypeSprites.PlancheSelectionObjetMiroir.getImgAssociee();
                if (!pisteAffichageObjetTexture.loadFromAsset(assetName)) {
                    moteurGraphique.fatalError("Error loading sprite");
                }
            }

            spritePisteObjets = moteurGraphique.creerStickySSprite(-1, largeurSpritePisteObjets, hauteurSpritePisteObjets, FrameType.COMMON, SpritesUtils.TypeSprites.PlancheSelectionObjet, pisteAffichageObjetTexture, SSprite.CoucheAffichage.ElementIHMBas);
            spritePisteObjets.setDisplayed(false);
        }
    }

    /**
     * Shows the panel at its starting position, with its top edge at the screen bottom, and
     * registers it in listeSpritesSousEcran.
     */
    private void afficherPisteDeSelection() {
        spritePisteObjets.setDisplayed(true);
        listeSpritesSousEcran.add(spritePisteObjets);
        spritePisteObjets.setPosition(xSpritePisteObjet, UIdefaultData.screenHeightWithoutStatusBar);
    }

    /*** Mutualisation des textures par type de sprite
     * @param spriteObj type de sprite demandé
     * @return texture
     */
    private GameTexture recupererTexturePourObjet(SpritesUtils.TypeSprites spriteObj) {
        // Each sprite type's texture is loaded at most once until finDePartie clears the cache.
        // After a failed load the fatal error is reported and the texture is still cached.
        GameTexture texture = mapAssociationTypeObjetTexture.get(spriteObj);
        if(texture == null) {
            texture = new GameTexture(moteurGraphique);
            final String assetName = "images/" + spriteObj.getImgAssociee();
            if (!texture.loadFromAsset(assetName)) {
                moteurGraphique.fatalError("Error loading sprite");
            }
            mapAssociationTypeObjetTexture.put(spriteObj, texture);
        }
        return texture;
    }

    /**
     * Groups identical items, then creates one sprite per group with its optional occurrence badge
     * and owner label, all registered in listeSpritesSousEcran and mapSpriteObjets. Groups past
     * the fourth start hidden and make the scroll arrows appear. Slots are 1-based: group k lands
     * in slot k.
     */
    private void creerSpritesObjets(List<Objet> listeObjetsSelectionnables, List<List<SPoint>> listesCasesObjetsSelectionnables) {
        List<DetailsObjet> listeObjDetails = new ArrayList<>();
        // Two items form one group when their type id, owner id and character index are equal. The
        // group keeps the first item's target cells and counts the others. For example, two
        // bananas held by the same owner and character give one entry with two occurrences.
        for(int i = 1; i <= listeObjetsSelectionnables.size(); i++) {
            final int indexObjetNiveauDifeente = i - 1;
            Objet objetSelectionnable = listeObjetsSelectionnables.get(indexObjetNiveauDifeente);

            String nomProprietaire = objetSelectionnable.getNomProprietaire();
            String objIdProprietaire = objetSelectionnable.getObjIdProprietaire();
            long idProprietaire = objetSelectionnable.getProprietaireId();
            int indexPersonnageProprietaire = objetSelectionnable.getIndexPersonnageProprietaire();

            DetailsObjet detailsObjet = new DetailsObjet(objetSelectionnable.getTypeObjet().getId(), idProprietaire, indexPersonnageProprietaire, objIdProprietaire, nomProprietaire, objetSelectionnable, listesCasesObjetsSelectionnables.get(indexObjetNiveauDifeente));

            if(!listeObjDetails.contains(detailsObjet)) {
                listeObjDetails.add(detailsObjet);
            } else {
                listeObjDetails.get(listeObjDetails.indexOf(detailsObjet)).ajouterOccurence();
            }
        }
        nbObjetsTotal = listeObjDetails.size();

        final int nombreObjAAfficher = Math.min(NB_OBJ_MAX_A_LECRAN, listeObjDetails.size());

        // The slot width divides 80% of the panel into n + 1 parts for n visible slots, leaving a
        // 10% margin on each side. Four slots on 1080 px give round(864 / 5) = 173, and two slots
        // give 288.
        intervalleXAffichageSprite = Math.round((largeurSpritePisteObjets * 0.8f) / (nombreObjAAfficher + 1.0));
        marginLeftSpritesObj = Math.round(largeurSpritePisteObjets * 0.1f);

        boolean afficherFleches = false;
        int i = 1;
        boolean SSpriteDisplayed = true;
        for(int indexSSprite = 0; indexSSprite < listeObjDetails.size(); indexSSprite++) {
            final DetailsObjet objDetails = listeObjDetails.get(indexSSprite);
            // From the fifth group on, sprites start hidden and the arrows become necessary.
            if(i > nombreObjAAfficher) {
                afficherFleches = true;
                SSpriteDisplayed = false;
            }
            final Objet objetSelectionnable = objDetails.getObjet();
            SpritesUtils.TypeSprites typeSpriteCourant = SpritesUtils.recupererSpriteDepuisTypeObjet(objetSelectionnable.getTypeObjet());

            GameTexture pieceTexture = recupererTexturePourObjet(typeSpriteCourant);

            SSprite spriteObjet = moteurGraphique.creerSSpriteAvecTexte(-1, tailleSpriteObjetALecran, tailleSpriteObjetALecran, FrameType.COMMON, typeSpriteCourant, pieceTexture, SSprite.CoucheAffichage.ElementIHMMilieu);
            // Starts below the screen, two vertical offsets under the panel's starting top.
            spriteObjet.setPosition(xSpritePisteObjet + marginLeftSpritesObj + (intervalleXAffichageSprite * i) - deltaXSpriteObjet, UIdefaultData.screenHeightWithoutStatusBar + decalageYSpritesObjets * 2.f);
            spriteObjet.setDisplayed(SSpriteDisplayed);

            final InformationsObjet infosObjet = new InformationsObjet();

            ObjetAnimationInformation objAnimInfos = new ObjetAnimationInformation();
            // positionInitiale is the raised y, one offset under the panel's on-screen top, and
            // positioncible is the resting y, two offsets under it. With a 400 px panel these are
            // top + 121 and top + 242; preselectionnerObjet moves between them.
            objAnimInfos.positionInitiale = new Float2(spriteObjet.getPosition().x, ordonneeAffichageSpritesSousEcran + decalageYSpritesObjets);
            objAnimInfos.positioncible = new Float2(spriteObjet.getPosition().x, ordonneeAffichageSpritesSousEcran + decalageYSpritesObjets * 2.f);
            // Every item starts in the resting state (alpha 150, not raised, transparent, scale
            // 1), which the flags in preselectionnerObjet rely on.
            spriteObjet.setAlpha(ObjetAnimationInformation.minAlpha);
            objAnimInfos.estEnHaut = false;
            objAnimInfos.estTransparent = true;
            objAnimInfos.facteurZoomActuel = 1;
            infosObjet.typesObjet = typeSpriteCourant;

            infosObjet.objetAnimationInformation = objAnimInfos;
            infosObjet.idProprietaire = objetSelectionnable.getProprietaireId();
            infosObjet.objIdProprietaire = objetSelectionnable.getObjIdProprietaire();
            infosObjet.indexPersonnageProprietaire = objetSelectionnable.getIndexPersonnageProprietaire();
            // 1-based display slot, used for layout and for the visible-window tests, which
            // subtract 1.
            infosObjet.indexObjet = i;
            infosObjet.listeCasesSelectionnables = objDetails.listeCasesSelectionnables;

            mapSpriteObjets.put(spriteObjet, infosObjet);

            listeSpritesSousEcran.add(spriteObjet);

            //-- affichage indicateur d'occurence s'il y a plusieurs objets identiques : x2, x3...
            if(objDetails.getNbOccurences() > 1) {
                SpritesUtils.TypeSprites typeSpriteIndicateurNbOccurences;
                GameTexture indicateurNbTexture;
                // The badge follows the count: 2, 3 and 4 each have their own icon, and 5 or more
                // share one.
                switch(objDetails.getNbOccurences()) {
                    case 2:
                        typeSpriteIndicateurNbOccurences = SpritesUtils.TypeSprites.IconeIndicateurNbObjetsX2;
                        indicateurNbTexture = recupererTexturePourObjet(typeSpriteIndicateurNbOccurences);
                        break;
                    case 3:
                        typeSpriteIndicateurNbOccurences = SpritesUtils.TypeSprites.IconeIndicateurNbObjetsX3;
                        indicateurNbTexture = recupererTexturePourObjet(typeSpriteIndicateurNbOccurences);
                        break;
                    case 4:
                        typeSpriteIndicateurNbOccurences = SpritesUtils.TypeSprites.IconeIndicateurNbObjetsX4;
                        indicateurNbTexture = recupererTexturePourObjet(typeSpriteIndicateurNbOccurences);
                        break;
                    default:
                        typeSpriteIndicateurNbOccurences = SpritesUtils.TypeSprites.IconeIndicateurNbObjets5P;
                        indicateurNbTexture = recupererTexturePourObjet(typeSpriteIndicateurNbOccurences);
                        break;
                }

                // Badges are half the item size, for example 50 px for 100 px items.
                tailleSpriteIndicateur = Math.round(tailleSpriteObjetALecran * 0.5f);

                SSprite spriteIndicateurNbOccurences = moteurGraphique.creerStickySSprite(-1, tailleSpriteIndicateur, tailleSpriteIndicateur, FrameType.COMMON, typeSpriteIndicateurNbOccurences, indicateurNbTexture, SSprite.CoucheAffichage.ElementIHMMilieu);
                spriteIndicateurNbOccurences.setPosition(xSpritePisteObjet + (intervalleXAffichageSprite * i) - deltaXSpriteObjet + tailleSpriteObjetALecran - tailleSpriteIndicateur, UIdefaultData.screenHeightWithoutStatusBar + decalageYSpritesObjets * 2.f + tailleSpriteObjetALecran - tailleSpriteIndicateur);

                infosObjet.spriteIndicateurNbOccurences = spriteIndicateurNbOccurences;
                spriteIndicateurNbOccurences.setDisplayed(SSpriteDisplayed);
                listeSpritesSousEcran.add(spriteIndicateurNbOccurences);
            }

            // The owner label is skipped only for the local player's own item held by the
            // character at the active player's first-turn position. Otherwise it shows the owner's
            // name, or, for another character of the local player, that character's race name.
            if(objDetails.idProprietaire != idJoueur || objDetails.indexPersonnageProprietaire != moteurGraphique.getJoueurActif().getPositionPremierTourDeJeu()) {

                GameTexture nomProprietaireTexture = recupererTexturePourObjet(SpritesUtils.TypeSprites.IndicateurProprietaireObjet);
                SSpriteAvecTexte indicateurProprietaireText = moteurGraphique.creerSSpriteAvecTexte(-1, largeurSpriteNomProprietaire, hauteurSpriteNomProprietaire, FrameType.COMMON, SpritesUtils.TypeSprites.IndicateurProprietaireObjet, nomProprietaireTexture, SSprite.CoucheAffichage.ElementIHMMilieu);
                indicateurProprietaireText.setPosition(xSpritePisteObjet + (intervalleXAffichageSprite * i) - deltaXSpriteNomProprietaire, UIdefaultData.screenHeightWithoutStatusBar + decalageYSpritesObjets * 2.f + tailleSpriteObjetALecran);

                indicateurProprietaireText.setTextColor(Color.BLACK);
                indicateurProprietaireText.setTextSize(12);
                // The text keeps 14% inner margins on each side and is truncated to a single line.
                indicateurProprietaireText.setDefaultMarginLeftInPX(Math.round(largeurSpriteNomProprietaire * 0.14f));
                indicateurProprietaireText.setDefaultMarginRightInPX(Math.round(largeurSpriteNomProprietaire * 0.14f));
                indicateurProprietaireText.setCouperTexteSurPlusieursLigne(false);
                indicateurProprietaireText.setTronquerTexte(true);
                indicateurProprietaireText.setAlignementVertical(SSpriteAvecTexte.VerticalAlign.MIDDLE_SINGLELINETEXT);

                if (objDetails.idProprietaire != idJoueur) {
                    indicateurProprietaireText.ajouterTexteAAfficher(objDetails.nomProprietaire);
                } else {
                    Joueur proprietaire = moteurGraphique.joueurDepuisIndex(objDetails.indexPersonnageProprietaire);
                    final int idNomRacePropietaire = PersonnageInformations.RacePersonnage.getFromId(proprietaire.getPersonnage().getId()).getResIdNomPerso();
                    final String nomPersoProprietaire = moteurGraphique.getResources().getString(idNomRacePropietaire);
                    indicateurProprietaireText.ajouterTexteAAfficher(nomPersoProprietaire);
                }

                indicateurProprietaireText.setDisplayed(SSpriteDisplayed);

                infosObjet.spriteNomProprietaire = indicateurProprietaireText;
                listeSpritesSousEcran.add(indicateurProprietaireText);
            }

            i++;
        }

        // Arrow width is 9.06% of the panel and the height keeps the asset ratio, so 1080 px gives
        // 98 x 204 px. Each arrow is centered on an outer edge of the slot area, at x = 923 on the
        // right and 59 on the left. The left arrow starts on frame 1 because the row starts at
        // slot 0.
        if(afficherFleches) {
            final int largeurSpriteFleche = Math.round(largeurSpritePisteObjets * 0.0906f);
            final int hauteurSpriteFleche = Math.round(largeurSpriteFleche / 0.4813f);

            GameTexture texture = recupererTexturePourObjet(SpritesUtils.TypeSprites.IndicateurObjetFlecheDrte);
            spriteFlecheDrte = moteurGraphique.creerStickySSprite(-1, largeurSpriteFleche, hauteurSpriteFleche, FrameType.COMMON, SpritesUtils.TypeSprites.IndicateurObjetFlecheDrte, texture, SSprite.CoucheAffichage.ElementIHMMilieu);
            spriteFlecheDrte.setPosition(xSpritePisteObjet + largeurSpritePisteObjets - marginLeftSpritesObj - largeurSpriteFleche + Math.round(largeurSpriteFleche / 2.f), UIdefaultData.screenHeightWithoutStatusBar + decalageYSpritesFleches);
            spriteFlecheDrte.setFrame(0);

            GameTexture textureGche = recupererTexturePourObjet(SpritesUtils.TypeSprites.IndicateurObjetFlecheGche);
            spriteFlecheGche = moteurGraphique.creerStickySSprite(-1, largeurSpriteFleche, hauteurSpriteFleche, FrameType.COMMON, SpritesUtils.TypeSprites.IndicateurObjetFlecheGche, textureGche, SSprite.CoucheAffichage.ElementIHMMilieu);
            spriteFlecheGche.setPosition(xSpritePisteObjet + marginLeftSpritesObj - Math.round(largeurSpriteFleche / 2.f), UIdefaultData.screenHeightWithoutStatusBar + decalageYSpritesFleches);
            spriteFlecheGche.setFrame(1);

            listeSpritesSousEcran.add(spriteFlecheGche);
            listeSpritesSousEcran.add(spriteFlecheDrte);
        }
    }

    /**
     * Once the panel is in, a locally driven online selection asks the cloud manager to check and
     * correct inconsistent cloud interactions.
     */
    @Override
    protected void actionSurFinSlideIn() {
        if(typeInteraction == TypeInteraction.Locale && moteurGraphique.isPartieCouranteEstEnLigne()) {
            selectionneurObjetsCloudManager.verifierEtCorrigerCIEnIncoherence(getMoteurGraphique());
        }
    }

    /**
     * Once the panel is out, the highlighted cells are cleared and the selection is reported and
     * torn down according to the recorded reason. Then the current remote interaction is released
     * and any delegate is notified.
     */
    @Override
    protected void actionSurFinSlideOut() {
        selectionneurChemin.annulerSelectionEnCours();
        if(raisonSlideOutSelectionneurObjet == RaisonSlideOutSelectionneurObjet.ObjetSelectionne) {
            terminerLaSelection();
        } else {
            annulerLaSelection();
        }

        finTraitementCloudInteractionCourante();
    }

    /**
     * Notifies the listener first, then kills the arrows, item sprites, badges and labels. The
     * panel and back button are only hidden so they can be reused. The selection state is reset so
     * that a new demarrerSelectionObjet can start.
     */
    private void annulerLaSelection() {
        listener.surAnnulationSelectionObjet();
        detruireFleches();

        spritePisteObjets.setDisplayed(false);
        spriteAnnulerSelection.setDisplayed(false);

        for(SSprite sprite : mapSpriteObjets.keySet()) {
            if(mapSpriteObjets.get(sprite).spriteIndicateurNbOccurences != null) {
                mapSpriteObjets.get(sprite).spriteIndicateurNbOccurences.setAlive(false);
            }

            if(mapSpriteObjets.get(sprite).spriteNomProprietaire != null) {
                mapSpriteObjets.get(sprite).spriteNomProprietaire.setAlive(false);
            }

            sprite.setAlive(false);
        }
        mapSpriteObjets.clear();
        listeSpritesSousEcran.clear();

        objetPreselectionne = null;
        selectionEnCours = false;
        validateurSelectionObjet = null;
    }

    /**
     * Same teardown as annulerLaSelection, except that the listener receives the preselected
     * item's type and owner id, read before the map is cleared. objetPreselectionne must be set.
     */
    private void terminerLaSelection() {
        final InformationsObjet informationsObjetSelectionne = mapSpriteObjets.get(objetPreselectionne);
        listener.surObjetSelectionne(SpritesUtils.recupererObjetDepuisTypeSprite(informationsObjetSelectionne.typesObjet), informationsObjetSelectionne.idProprietaire);
        detruireFleches();

        spritePisteObjets.setDisplayed(false);
        spriteAnnulerSelection.setDisplayed(false);

        for(SSprite sprite : mapSpriteObjets.keySet()) {
            if(mapSpriteObjets.get(sprite).spriteIndicateurNbOccurences != null) {
                mapSpriteObjets.get(sprite).spriteIndicateurNbOccurences.setAlive(false);
            }

            if(mapSpriteObjets.get(sprite).spriteNomProprietaire != null) {
                mapSpriteObjets.get(sprite).spriteNomProprietaire.setAlive(false);
            }

            sprite.setAlive(false);
        }
        mapSpriteObjets.clear();
        listeSpritesSousEcran.clear();

        objetPreselectionne = null;
        selectionEnCours = false;
        validateurSelectionObjet = null;
    }

    /**
     * Validator's approval. When it reports the cloud manager as initialised, the confirmation is
     * posted and applied on its callback; otherwise the slide-out starts at once. Clicks are
     * unblocked in both cases.
     */
    @Override
    public void autorisationSelectionObjet(boolean selectionneurObjetsCloudManagerEstIntialise) {
        if(selectionneurObjetsCloudManagerEstIntialise) {
            selectionneurObjetsCloudManager.posterInteractionClicPourValiderObjet(SpritesUtils.recupererObjetDepuisTypeSprite(mapSpriteObjets.get(objetPreselectionne).typesObjet), mapSpriteObjets.get(objetPreselectionne).objIdProprietaire, mapSpriteObjets.get(objetPreselectionne).indexPersonnageProprietaire);
        } else {
            validerSelectionObjet();
        }
        enAttenteAutorisationValidationSelection = false;
    }

    /*** Appelé suite à une interdiction de sélection d'objet
     */
    @Override
    public void interdictionSelectionObjets() {
        // A refusal is reported like a failed post: a toast is shown, the pending sprite is
        // forgotten, and clicks are unblocked.
        surErreurDePublication();
        enAttenteAutorisationValidationSelection = false;
    }

    /**
     * Confirms the current preselection without a click. The delegate is notified through
     * finTraitementCloudInteractionCourante when the slide-out ends, and objetPreselectionne must
     * be set for terminerLaSelection.
     */
    @Override
    public void forcerSelectionObjetPreselectionne(AfficheurChoixAction interacteurDeDelegation) {
        this.interacteurDeDelegation = interacteurDeDelegation;
        validerSelectionObjet();
    }

    /**
     * Per-sprite record: the item's sprite type, its animation state, the owner identifiers used
     * for team matching and for the listener, its 1-based slot, its optional badge and owner
     * label, and the target cells handed to the path selector.
     */
    private class InformationsObjet {
        private SpritesUtils.TypeSprites typesObjet;
        private ObjetAnimationInformation objetAnimationInformation;
        private long idProprietaire;
        private String objIdProprietaire;
        private int indexPersonnageProprietaire;
        private int indexObjet;
        private SSprite spriteIndicateurNbOccurences = null;
        private SSprite spriteNomProprietaire = null;
        private List<SPoint> listeCasesSelectionnables;
    }

    /**
     * Shared animation tuning plus per-item state. The three state fields record where each item
     * stands, so preselectionnerObjet starts only the animations that change it. Their defaults
     * here are overwritten in creerSpritesObjets.
     */
    private class ObjetAnimationInformation {
        private static final int minAlpha = 150;
        private static final int maxAlpha = 255;
        private static final int vitesseAnimAlpha = 30;
        private static final int vitesseAnimDeplacement = 50;
        private static final float vitesseZoom = 0.1f;
        private static final float facteurZoomCible = 1.5f;

        private Float2 positionInitiale;
        private Float2 positioncible;
        private float facteurZoomActuel = 1;
        private boolean estEnHaut = true;
        private boolean estTransparent = false;
    }

    /**
     * Grouping key for creerSpritesObjets: one instance per distinct item, counting how many
     * received items it stands for, starting at 1.
     */
    private class DetailsObjet {
        int idTypeObjet;
        long idProprietaire;
        String objIdProprietaire;
        int indexPersonnageProprietaire;
        String nomProprietaire;
        Objet objet;
        int nbOccurences;
        List<SPoint> listeCasesSelectionnables;

        public DetailsObjet(int idTypeObjet, long idProprietaire, int indexPersonnageProprietaire, String objIdProprietaire, String nomProprietaire, Objet objet, List<SPoint> listeCasesSelectionnables) {
            this.idTypeObjet = idTypeObjet;
            this.idProprietaire = idProprietaire;
            this.objIdProprietaire = objIdProprietaire;
            this.indexPersonnageProprietaire = indexPersonnageProprietaire;
            this.nomProprietaire = nomProprietaire;
            this.objet = objet;
            this.nbOccurences = 1;
            this.listeCasesSelectionnables = listeCasesSelectionnables;
        }

        public Objet getObjet() {
            return objet;
        }

        public int getIdTypeObjet() {
            return idTypeObjet;
        }

        public String getObjIdProprietaire() {
            return objIdProprietaire;
        }

        public String getNomProprietaire() {
            return nomProprietaire;
        }

        public int getNbOccurences() {
            return nbOccurences;
        }

        public void ajouterOccurence() {
            nbOccurences++;
        }

        @Override
        public boolean equals(Object o) {
            // Equality over type id, numeric owner id and character index; the ArrayList contains
            // and indexOf calls in creerSpritesObjets use it for grouping. The owner name,
            // objectId and cell list do not count.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            DetailsObjet that = (DetailsObjet) o;
            return idTypeObjet == that.idTypeObjet && idProprietaire == that.idProprietaire && indexPersonnageProprietaire == that.indexPersonnageProprietaire;
        }

        @Override
        public int hashCode() {
            return Objects.hash(idTypeObjet, objIdProprietaire, indexPersonnageProprietaire);
        }
    }

    /**
     * Why the panel slides out; read in actionSurFinSlideOut.
     */
    private enum RaisonSlideOutSelectionneurObjet {
        ObjetSelectionne,
        SelectionAnnulee;
    }
}
