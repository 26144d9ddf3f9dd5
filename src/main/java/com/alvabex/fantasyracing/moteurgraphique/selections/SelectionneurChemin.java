package com.alvabex.fantasyracing.moteurgraphique.selections;

import android.renderscript.Float2;
import android.view.Gravity;
import android.widget.Toast;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.decodeursjson.selectionneurchemin.SelectionneurCheminInfosDecodees;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.cloudcode.localdata.utils.SelectionneurCheminCloudInformation;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.selectionChemin.contraintes.ContraintePorteeMaximale;
import com.alvabex.fantasyracing.interfacesMoteurs.selectionChemin.contraintes.interfaces.ContrainteChemin;
import com.alvabex.fantasyracing.moteurgraphique.consoleinformative.ListenerAppDispConsoleInformative;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.jeu.TypeInteraction;
import com.alvabex.fantasyracing.moteurgraphique.selections.animations.CaseClignotementAnimation;
import com.alvabex.fantasyracing.moteurgraphique.selections.animations.CaseClignotementAnimationListener;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils.TypeSprites;
import com.alvabex.fantasyracing.moteurgraphique.utils.EtatAffichageElementIHM;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSpriteAvecTexte;
import com.alvabex.fantasyracing.moteurgraphique.utils.interaction.Interacteur;
import com.alvabex.fantasyracing.moteurgraphique.utils.interaction.ResultatClic;
import com.jalnoza.justweengine.anim.FrameAnimation;
import com.jalnoza.justweengine.anim.MoveAnimation;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;
import com.jalnoza.justweengine.engine.GameTexture;
import com.jalnoza.justweengine.info.UIdefaultData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses moteurGraphique and typeInteraction from Interacteur, set through init and the start call,
 * and registers itself as a console listener only while a selection is open.
 */
public class SelectionneurChemin extends Interacteur implements ListenerAppDispConsoleInformative {
    private static final String LOG_TAG = SelectionneurChemin.class.getCanonicalName();

    /**
     * Arrow shapes drawn on path cells: the four Centre values mark the last cell, seen from the
     * cell before it, while the other values mark an inner cell from both of its neighbours.
     */
    private enum DirectionsIndicationChemin {
        BasCentre(TypeSprites.DirectionCheminBasCentre),
        HautCentre(TypeSprites.DirectionCheminHautCentre),
        DroiteCentre(TypeSprites.DirectionCheminDroiteCentre),
        GaucheCentre(TypeSprites.DirectionCheminGaucheCentre),
        HautDroite(TypeSprites.DirectionCheminHautDroite),
        HautGauche(TypeSprites.DirectionCheminHautGauche),
        GaucheBas(TypeSprites.DirectionCheminGaucheBas),
        DroiteBas(TypeSprites.DirectionCheminDroiteBas),
        Horizontal(TypeSprites.DirectionCheminHorizontal),
        Vertical(TypeSprites.DirectionCheminVertical);

        private TypeSprites typeSprite;

        DirectionsIndicationChemin(TypeSprites typeSprite) {
            this.typeSprite = typeSprite;
        }

        public TypeSprites getTypeSprites() {
            return typeSprite;
        }
    }
    /**
     * Static and shared by all instances; initialiserLesTextures puts exactly one texture per enum
     * value here, and creerSpriteIndicationChemin reads it, so any new enum value needs its own
     * entry.
     */
    static HashMap<DirectionsIndicationChemin, GameTexture> mapDirectionCheminTexture = new HashMap<DirectionsIndicationChemin, GameTexture>();

    /**
     * Path cells in the order they were added, without the origin; the last element is the head
     * that calculerImpactCaseCliquee compares taps against.
     */
    ArrayList<SPoint> listeCasesChemin;
    /**
     * Start of the path; ajouterCaseChemin refuses it, so it never enters listeCasesChemin.
     */
    private SPoint origineTraceChemin;
    /**
     * Set once when the validation icon is first created: one fixed x, a y just above the console
     * for when it is shown, and a y near the screen bottom for when it is hidden.
     */
    private int xSpriteValidCible, ySpriteValidCibleHaut, ySpriteValidCibleBas;

    /**
     * One arrow sprite per path cell, keyed by cell; majSpritesIndicationChemin replaces the
     * entries for the last one or two cells after each change.
     */
    private final HashMap<SPoint, SSprite> mapAssocCaseSpritesIndicChemin;
    /**
     * One filled square per path cell, which can also show the remaining range as text.
     */
    private final HashMap<SPoint, SSpriteAvecTexte> mapSpritesCaseChemin;
    /**
     * Blinking highlight for each selectable cell, and the marker on a path cell that is also
     * selectable and can be validated.
     */
    private final HashMap<SPoint, SSprite> spritesCasesSurbrillance, spritesCasePreselectionnee;

    /**
     * When false, highlights use the dotted texture and clic ignores every tap, so the path can be
     * shown but not edited.
     */
    private boolean casesSontSelectionnables;
    /**
     * Kept free of duplicates by the contains check in ajouterCasesSelectionnablesParChemin.
     */
    private final List<SPoint> listeCasesSelectionnables;
    /**
     * Holds at most one cell: each add or remove clears it first, and ajouterCaseChemin then
     * re-adds the new cell only if it is selectable; a remote validation click must match an entry
     * here.
     */
    private final ArrayList<SPoint> listeCasesPreselectionnees;
    /**
     * True from the start call until validation or cancellation; clic, remote replay and
     * repositioning all do nothing while it is false.
     */
    private boolean selectionDeCheminEnCours;

    /**
     * Shared textures; textureSurbrillanceCase being null is the sign to load them all, and
     * finDePartie nulls them so the next instance reloads.
     */
    private static GameTexture textureSurbrillanceCase, textureSurbrillanceCasePointilles, textureValidationChemin, textureCasePreselectionnee, textureValiderCible;
    /**
     * Created on the first preselection and afterwards only hidden or shown, so its stored
     * coordinates stay valid.
     */
    private SSprite spriteValidationCible = null;
    private boolean updatesSpritesIndicationBloques = false;     // Bloque le recalcul des positions des sprites pendant une mise a jour du chemin

    /**
     * Checked in list order when a cell is added; the first one that fails stops the check and
     * supplies msgErreurContrainte.
     */
    private final ArrayList<ContrainteChemin> listeContraintes;
    private String msgErreurContrainte;

    // Variables concernant la gestion d'affichage du chemin
    int porteeMax = -1;     // != -1 => affichage de la portée restante sur les cases du chemin
    /**
     * Cells added minus cells removed; creerSpriteCaseChemin shows porteeMax minus this value, so
     * with a range of 5 the first added cell reads 4.
     */
    int distanceParcourue = 0;

    /**
     * Receives the finished path from declencherValidationChemin.
     */
    SelectionCasesListener listenerFinSelection;

    /**
     * Exists only in online games and stays null otherwise, so every call on it must sit behind an
     * online check.
     */
    SelectionneurCheminCloudManager selectionneurCheminCloudManager;
    /**
     * Remote interaction being replayed; a different CloudInteraction replaces it only after this
     * one was played, so an unplayed one is retried first.
     */
    private CloudInteraction cloudInteractionCourante;
    private boolean cloudInteractionCouranteAEteJouee;
    String objectIdJoueur;
    /**
     * Remains CaseInvalide whenever no post is pending, because both the success and the failure
     * callbacks reset it.
     */
    ImpactCaseCliquee impactCaseCliquee_partieEnLigne;                             // Ne sert qu'en ligne. Impact de la case cliquée, appliqué quand la publication de l'interaction revient OK.


    /**
     * init must run first because every later step and initialiserLesTextures use the inherited
     * moteurGraphique.
     */
    public SelectionneurChemin(MoteurGraphique _moteurGraphique, SelectionCasesListener _listenerFinSelection) {
        init(_moteurGraphique);

        listeCasesChemin = new ArrayList<SPoint>();
        listenerFinSelection = _listenerFinSelection;

        mapAssocCaseSpritesIndicChemin = new HashMap<SPoint, SSprite>();

        listeContraintes = new ArrayList<ContrainteChemin>();

        selectionDeCheminEnCours = false;

        mapSpritesCaseChemin = new HashMap<SPoint, SSpriteAvecTexte>();
        listeCasesSelectionnables = new ArrayList<SPoint>();

        spritesCasesSurbrillance = new HashMap<SPoint, SSprite>();
        spritesCasePreselectionnee = new HashMap<SPoint, SSprite>();
        listeCasesPreselectionnees = new ArrayList<SPoint>();

        // Only online games get the cloud manager, which posts taps and decodes remote moves.
        if(_moteurGraphique.isPartieCouranteEstEnLigne())
            selectionneurCheminCloudManager = new SelectionneurCheminCloudManager(this);

        // The static textures are loaded once for all instances, and loaded again after
        // finDePartie has nulled them.
        if(textureSurbrillanceCase == null)
            initialiserLesTextures();

    }

    /**
     * Each texture comes from "images/" plus the image name of its sprite type; any failure calls
     * fatalError, and all ten arrow textures are stored in mapDirectionCheminTexture.
     */
    private void initialiserLesTextures() {
        textureSurbrillanceCase = new GameTexture(moteurGraphique);
        if (!textureSurbrillanceCase.loadFromAsset("images/" + TypeSprites.SurbrillanceCase.getImgAssociee())) {
            moteurGraphique.fatalError("Error loading sprite");
        }

        textureSurbrillanceCasePointilles = new GameTexture(moteurGraphique);
        if (!textureSurbrillanceCasePointilles.loadFromAsset("images/" + TypeSprites.SurbrillanceCasePointilles.getImgAssociee())) {
            moteurGraphique.fatalError("Error loading sprite");
        }

        textureValidationChemin = new GameTexture(moteurGraphique);
        String nomSprite = "images/" + TypeSprites.DirectionCheminCible.getImgAssociee();
        if (!textureValidationChemin.loadFromAsset(nomSprite))
            moteurGraphique.fatalError("Error loading sprite");

        // Arrow textures, one fresh GameTexture per DirectionsIndicationChemin value, stored under
        // that value.
        GameTexture texture = new GameTexture(moteurGraphique);
        nomSprite = "images/" + DirectionsIndicationChemin.BasCentre.getTypeSprites().getImgAssociee();
        if (!texture.loadFromAsset(nomSprite))
            moteurGraphique.fatalError("Error loading sprite");
        mapDirectionCheminTexture.put(DirectionsIndicationChemin.BasCentre, texture);

        texture = new GameTexture(moteurGraphique);
        nomSprite = "images/" + DirectionsIndicationChemin.DroiteBas.getTypeSprites().getImgAssociee();
        if (!texture.loadFromAsset(nomSprite))
            moteurGraphique.fatalError("Error loading sprite");
        mapDirectionCheminTexture.put(DirectionsIndicationChemin.DroiteBas, texture);

        texture = new GameTexture(moteurGraphique);
        nomSprite = "images/" + DirectionsIndicationChemin.DroiteCentre.getTypeSprites().getImgAssociee();
        if (!texture.loadFromAsset(nomSprite))
            moteurGraphique.fatalError("Error loading sprite");
        mapDirectionCheminTexture.put(DirectionsIndicationChemin.DroiteCentre, texture);

        texture = new GameTexture(moteurGraphique);
        nomSprite = "images/" + DirectionsIndicationChemin.GaucheBas.getTypeSprites().getImgAssociee();
        if (!texture.loadFromAsset(nomSprite))
            moteurGraphique.fatalError("Error loading sprite");
        mapDirectionCheminTexture.put(DirectionsIndicationChemin.GaucheBas, texture);

        texture = new GameTexture(moteurGraphique);
        nomSprite = "images/" + DirectionsIndicationChemin.GaucheCentre.getTypeSprites().getImgAssociee();
        if (!texture.loadFromAsset(nomSprite))
            moteurGraphique.fatalError("Error loading sprite");
        mapDirectionCheminTexture.put(DirectionsIndicationChemin.GaucheCentre, texture);

        texture = new GameTexture(moteurGraphique);
        nomSprite = "images/" + DirectionsIndicationChemin.HautCentre.getTypeSprites().getImgAssociee();
        if (!texture.loadFromAsset(nomSprite))
            moteurGraphique.fatalError("Error loading sprite");
        mapDirectionCheminTexture.put(DirectionsIndicationChemin.HautCentre, texture);

        texture = new GameTexture(moteurGraphique);
        nomSprite = "images/" + DirectionsIndicationChemin.HautDroite.getTypeSprites().getImgAssociee();
        if (!texture.loadFromAsset(nomSprite))
            moteurGraphique.fatalError("Error loading sprite");
        mapDirectionCheminTexture.put(DirectionsIndicationChemin.HautDroite, texture);

        texture = new GameTexture(moteurGraphique);
        nomSprite = "images/" + DirectionsIndicationChemin.HautGauche.getTypeSprites().getImgAssociee();
        if (!texture.loadFromAsset(nomSprite))
            moteurGraphique.fatalError("Error loading sprite");
        mapDirectionCheminTexture.put(DirectionsIndicationChemin.HautGauche, texture);

        texture = new GameTexture(moteurGraphique);
        nomSprite = "images/" + DirectionsIndicationChemin.Horizontal.getTypeSprites().getImgAssociee();
        if (!texture.loadFromAsset(nomSprite))
            moteurGraphique.fatalError("Error loading sprite");
        mapDirectionCheminTexture.put(DirectionsIndicationChemin.Horizontal, texture);

        texture = new GameTexture(moteurGraphique);
        nomSprite = "images/" + DirectionsIndicationChemin.Vertical.getTypeSprites().getImgAssociee();
        if (!texture.loadFromAsset(nomSprite))
            moteurGraphique.fatalError("Error loading sprite");
        mapDirectionCheminTexture.put(DirectionsIndicationChemin.Vertical, texture);

        textureCasePreselectionnee = new GameTexture(moteurGraphique);
        nomSprite = "images/" + TypeSprites.CasePreselectionneePleine.getImgAssociee();
        if (!textureCasePreselectionnee.loadFromAsset(nomSprite)) {
            moteurGraphique.fatalError("Error loading sprite");
        }

        textureValiderCible = new GameTexture(moteurGraphique);
        nomSprite = "images/" + TypeSprites.IconeValiderCible.getImgAssociee();
        if (!textureValiderCible.loadFromAsset(nomSprite)) {
            moteurGraphique.fatalError("Error loading sprite");
        }
    }

    public MoteurGraphique getmoteurGraphique() { return moteurGraphique; }

    /**
     * Opens a selection. The cells passed in are merged into the existing selectable list, not
     * swapped for it, and highlight sprites are created only for cells that have none yet. The
     * constraints and porteeMax are then set, distanceParcourue is reset, and the console listener
     * is registered. A non-zero cloud interaction id replays the saved state of a reloaded game,
     * and local online selections also have their cloud state checked.
     */
    public void ajouterCasesSelectionnablesParChemin(List<SPoint> _listeCasesSelectionnables, SPoint _origineTraceChemin, List<ContrainteChemin> _listeContraintes, String _objectIdJoueur, TypeInteraction _typeInteraction, long _cloudInteractionId, boolean _casesSontSelectionnables) {
        selectionDeCheminEnCours = true;
        origineTraceChemin = _origineTraceChemin;
        typeInteraction = _typeInteraction;
        objectIdJoueur = _objectIdJoueur;
        casesSontSelectionnables = _casesSontSelectionnables;

        // Ajout des cases selectionnables en paramètres
        for(SPoint pointSelectionnable : _listeCasesSelectionnables) {
            if(!listeCasesSelectionnables.contains(pointSelectionnable))
                listeCasesSelectionnables.add(pointSelectionnable);
        }
        creerSpritesCasesSelectionnables();

        // Gestion des contraintes
        porteeMax = -1;
        if (_listeContraintes != null) {
            listeContraintes.clear();
            listeContraintes.addAll(_listeContraintes);
            for (ContrainteChemin contrainte : _listeContraintes) {
                if (contrainte instanceof ContraintePorteeMaximale)
                    porteeMax = contrainte.getParametresContrainte().shortValue();
            }
        }

        distanceParcourue = 0;

        // Removed again in declencherValidationChemin and annulerSelectionEnCours.
        moteurGraphique.getConsoleInformative().enregistrerListenerMvtConsoleInformative(this);

        // Replaying uses selectionneurCheminCloudManager, so this path needs an online game, where
        // the manager exists.
        if(_cloudInteractionId != 0) {
            // si _cloudInteractionId != 0 : la partie vient d'etre rechargée, il faut reprendre la selection de chemin à l'etat d'avant fermeture de l'app
            initialierSelectionCheminDansEtatSpecifique(CloudInteraction.getBox().get(_cloudInteractionId));
        }

        // Only the local player's selection in an online game gets the cloud consistency check.
        if(_typeInteraction == TypeInteraction.Locale && moteurGraphique.isPartieCouranteEstEnLigne()) {
            selectionneurCheminCloudManager.verifierEtCorrigerCIEnIncoherence(getmoteurGraphique());
        }
    }

    /**
     * Same as the full overload, with the cells selectable.
     */
    public void ajouterCasesSelectionnablesParChemin(List<SPoint> _listeCasesSelectionnables, SPoint _origineTraceChemin, List<ContrainteChemin> _listeContraintes, String _objectIdJoueur, TypeInteraction _typeInteraction, long _cloudInteractionId) {
        ajouterCasesSelectionnablesParChemin(_listeCasesSelectionnables, _origineTraceChemin, _listeContraintes, _objectIdJoueur, _typeInteraction, _cloudInteractionId, true);
    }

    /**
     * Rebuilds a saved selection by replaying it through the normal tap handlers, so constraints,
     * distanceParcourue and sprites end up as if each tap had just happened. The first decoded
     * cell goes through traiterPremierClicChemin and every later cell through
     * calculerImpactCaseCliquee and traiterClicChemin; invalid JSON throws a RuntimeException that
     * shows the raw data.
     */
    private void initialierSelectionCheminDansEtatSpecifique(CloudInteraction cloudInteraction) {
        try {
            SelectionneurCheminInfosDecodees infosDecodees = selectionneurCheminCloudManager.decoderJsonEtatDeLaSelection(new JSONObject(cloudInteraction.getJsonDonneesAssociees().getJson()));

            // Déclencher les cases du chemin, 1 par 1 en vérifiant que leur impact sont valides
            List<SPoint> listePoints = infosDecodees.getListeCasesChemin();
            for (int i = 0; i < listePoints.size(); i++) {
                SPoint point = listePoints.get(i);
                if (i == 0)
                    traiterPremierClicChemin(point);
                else
                    traiterClicChemin(point, calculerImpactCaseCliquee(point));
            }

            // A cell that was posted but not yet confirmed when the app closed is applied after
            // the path, as a first tap if the path is still empty.
            if (infosDecodees.getCaseImpactantChemin() != null) {
                // Déclencher la case impactant le chemin et verifier que son impact est valide
                if (listePoints.size() == 0)
                    traiterPremierClicChemin(infosDecodees.getCaseImpactantChemin());
                else {
                    final ImpactCaseCliquee impactCaseCliquee = calculerImpactCaseCliquee(infosDecodees.getCaseImpactantChemin());
                    traiterClicChemin(infosDecodees.getCaseImpactantChemin(), impactCaseCliquee);
                }
            }
        } catch (JSONException jsone) {
            throw new RuntimeException("SelectionneurChemin : initialierSelectionCheminDansEtatSpecifique json donnees associees non valide : " + cloudInteraction.getJsonDonneesAssociees().getJson());
        }

    }

    /**
     * The texture and sprite type follow casesSontSelectionnables: full highlight if true, dotted
     * if false. Cells that already have a sprite are skipped, so a repeated start call adds
     * sprites only for new cells, each with a blinking animation and a listener that handles its
     * end.
     */
    private void creerSpritesCasesSelectionnables() {
        GameTexture gameTexture = casesSontSelectionnables ? textureSurbrillanceCase : textureSurbrillanceCasePointilles;
        TypeSprites typeSprites = casesSontSelectionnables ? TypeSprites.SurbrillanceCase : TypeSprites.SurbrillanceCasePointilles;
        for (SPoint pointSelectionnable : listeCasesSelectionnables) {
            if (spritesCasesSurbrillance.containsKey(pointSelectionnable))
                continue;
            SSprite sprite = moteurGraphique.creerStickySSprite(-1,
                    FrameType.COMMON, typeSprites, gameTexture, SSprite.CoucheAffichage.BasHaut);
            calculerPositionALEcran(pointSelectionnable, sprite);

            CaseClignotementAnimation anim = new CaseClignotementAnimation();
            sprite.addfixedAnimation(CaseClignotementAnimation.NOM_ANIM, anim);
            sprite.setAfterAnimation(new CaseClignotementAnimationListener(sprite));

            spritesCasesSurbrillance.put(pointSelectionnable, sprite);
        }
    }

    /**
     * Decodes the cell of a remote interaction without applying it. It returns null when no
     * selection is open, when the selection is not remote, when the argument is null, when the
     * current interaction is still unplayed, or when the name matches no known interaction. Names
     * are matched against the JSON key for the current engine version.
     */
    public SPoint recupererPointProchaineInteractionDistante(CloudInteraction cloudInteraction) {
        SPoint retour = null;
        if(selectionDeCheminEnCours) {
            if(typeInteraction == TypeInteraction.Distante && cloudInteraction != null) {
                // Same switch rule as recupererEtJouerInteractionDistante, but nothing is stored
                // here.
                if(cloudInteractionCourante == null || (cloudInteractionCourante != cloudInteraction && cloudInteractionCouranteAEteJouee)) {
                    // Si auvune cloudInteraction ou si la cloudInteractionCourante est != de la cloudInteraction et a été jouée => changement (nouvelle cloudInteraction)
                    String interactionName = cloudInteraction.getNomInteraction();

                    SelectionneurCheminCloudInformation.SelectionneurCheminInteractionsDistante interactionDistante = null;
                    SelectionneurCheminCloudInformation.SelectionneurCheminInteractionsDistante[] tabInteractions = SelectionneurCheminCloudInformation.SelectionneurCheminInteractionsDistante.values();
                    for(SelectionneurCheminCloudInformation.SelectionneurCheminInteractionsDistante inter : tabInteractions) {
                        if(interactionName.equals(inter.getJsonDataKey(getVersionMoteurDeJeu()))) {
                            interactionDistante = inter;
                            break;
                        }
                    }
                    if(interactionDistante != null) {
                        try {
                            JSONObject infosObject = new JSONObject(cloudInteraction.getJsonDonneesAssociees().getJson());
                            switch (interactionDistante) {
                                case ClicSurCasePourChemin:
                                    retour = selectionneurCheminCloudManager.decoderJsonClicSurCasePourChemin(infosObject);
                                break;
                                case ClicPourValidationChemin:
                                    retour = selectionneurCheminCloudManager.decoderJsonClicPourValidationChemin(infosObject);
                                break;
                                default: retour = null;
                            }
                        } catch (JSONException jsone) {
                            throw new RuntimeException("SCh::recupererEtJouerInteractionDistante() : json associe non valide : " + interactionName + " json => " + cloudInteraction.getJsonDonneesAssociees().getJson() + " (objId : " + cloudInteraction.getObjectId() + ")");
                        }
                    }
                }
            }
        }
        return retour;
    }

    /**
     * Applies the next remote move and returns the result of surInteractionDistante, or -1 when
     * nothing was applied. If the current interaction is unplayed, it is replayed whatever the
     * argument is. A name that matches no known interaction, or invalid JSON, throws a
     * RuntimeException.
     */
    public int recupererEtJouerInteractionDistante(CloudInteraction cloudInteraction) {
        int retour = -1;
        if(selectionDeCheminEnCours) {
            if(typeInteraction == TypeInteraction.Distante) {
                if(cloudInteractionCourante == null || (cloudInteractionCourante != cloudInteraction && cloudInteractionCouranteAEteJouee)) {
                    // Si auvune cloudInteraction ou si la cloudInteractionCourante est != de la cloudInteraction et a été jouée => changement (nouvelle cloudInteraction)
                    cloudInteractionCourante = cloudInteraction;
                    cloudInteractionCouranteAEteJouee = false;
                }
                if(cloudInteractionCourante != null) {
                    String interactionName = cloudInteractionCourante.getNomInteraction();

                    StringBuilder logBuilder = new StringBuilder();
                    logBuilder.append("Rec CI selecChemin :  ").append(cloudInteraction.getObjectId()).append(" ").append(interactionName);

                    SelectionneurCheminCloudInformation.SelectionneurCheminInteractionsDistante interactionDistante = null;
                    SelectionneurCheminCloudInformation.SelectionneurCheminInteractionsDistante[] tabInteractions = SelectionneurCheminCloudInformation.SelectionneurCheminInteractionsDistante.values();
                    for(SelectionneurCheminCloudInformation.SelectionneurCheminInteractionsDistante inter : tabInteractions) {
                        if(interactionName.equals(inter.getJsonDataKey(getVersionMoteurDeJeu()))) {
                            interactionDistante = inter;
                            break;
                        }
                    }
                    logBuilder.append(", interSCh : ").append(interactionDistante);
                    StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", logBuilder.toString());
                    if(interactionDistante != null) {
                        try {
                            retour = surInteractionDistante(interactionDistante, cloudInteractionCourante);
                            // Set only after a successful replay, so a throw leaves the
                            // interaction to be retried.
                            cloudInteractionCouranteAEteJouee = true;
                        } catch (JSONException jsone) {
                            throw new RuntimeException("SCh::recupererEtJouerInteractionDistante() : json associe non valide : " + interactionName + " json => " + cloudInteractionCourante.getJsonDonneesAssociees().getJson() + " (objId : " + cloudInteractionCourante.getObjectId() + ")");
                        }
                    }
                    else {
                        throw new RuntimeException("SCh::recupererEtJouerInteractionDistante() : interaction recuperee ne concerne pas le SelectionneurCases : " + interactionName + " (objId : " + cloudInteractionCourante.getObjectId() + ", a ete jouee : " + cloudInteractionCourante.getaEteJouee() + ")");
                    }
                }
            }
        }
        return retour;
    }

    
    /**
     * Applies one decoded remote move and returns 0. A click on a cell becomes the first cell or
     * is applied by its computed impact; a click that would be CaseInvalide throws, with the path
     * in the message. A validation click must match a preselected cell, and then it closes the
     * selection. Both cases mark the interaction as played and persist it, so it is not replayed
     * after a restart.
     */
    int surInteractionDistante(SelectionneurCheminCloudInformation.SelectionneurCheminInteractionsDistante interactionDistante, CloudInteraction cloudInteraction) throws JSONException {
        int retour = 0;

        JSONObject infosObject = new JSONObject(cloudInteraction.getJsonDonneesAssociees().getJson());
        switch (interactionDistante) {
            case ClicSurCasePourChemin:
                StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "Recep. CI ClicSurCasePourChemin");

                SPoint point = selectionneurCheminCloudManager.decoderJsonClicSurCasePourChemin(infosObject);
                // An empty path means this click is the first one, which is judged from the origin
                // and not from a head cell.
                if(listeCasesChemin.size() == 0)
                    traiterPremierClicChemin(point);
                else {
                    final ImpactCaseCliquee impactCaseCliquee = calculerImpactCaseCliquee(point);
                    if(impactCaseCliquee != ImpactCaseCliquee.CaseInvalide)
                        traiterClicChemin(point, calculerImpactCaseCliquee(point));
                    else {
                        StringBuilder stb = new StringBuilder();
                        for(SPoint pointc : listeCasesChemin) {
                            stb.append(pointc.toStringLight()).append(" ");
                        }
                        throw new RuntimeException("SelectionneurChemin : reception d'un clic sur case " + point.toStringLight() + " qui n'a aucun impact sur le chemin : " + stb.toString());
                    }
                }

                // Stored in the CloudInteraction box together with its played flag.
                cloudInteractionCourante.setaEteJouee();
                CloudInteraction.getBox().put(cloudInteractionCourante);
                StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "  -> CI setaEteJouee()");
            break;

            case ClicPourValidationChemin:
                StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "Recep. CI ClicPourValidationChemin");

                SPoint pointClic = selectionneurCheminCloudManager.decoderJsonClicPourValidationChemin(infosObject);
                boolean caseTrouvee = false;
                // Equality with the one preselected cell is what proves that the remote player
                // validated the same path end.
                for(SPoint pointPreselectionne : listeCasesPreselectionnees) {
                    if(pointPreselectionne.equals(pointClic)) { caseTrouvee = true; break; }
                }

                if(caseTrouvee) {
                    declencherValidationChemin();

                    cloudInteractionCourante.setaEteJouee();
                    // A validation is persisted through the engine's save method, not stored in
                    // the box directly like cell clicks.
                    moteurGraphique.mettreCloudInteractionEnSauvegarde(cloudInteractionCourante);
                    StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "  -> CI mettreCloudInteractionEnSauvegarde()");
                }
                else {
                    StringBuilder stb = new StringBuilder();
                    for(SPoint pointc : listeCasesPreselectionnees) {
                        stb.append(pointc.toStringLight()).append(" ");
                    }
                    throw new RuntimeException("SelectionneurChemin : reception d'un clic de validation sur case " + pointClic.toStringLight() + " qui ne correspond a aucune case présélectionnée : " + stb.toString());
                }
            break;

            default: break;
        }

        return retour;
    }

    /**
     * Converts the screen point to a board cell, which can be null outside the board. A tap on the
     * validation icon moves it from frame 0 to frame 1 on the first tap and validates on the
     * second, so one stray tap cannot validate. Any other tap on a cell goes to
     * interactionSurCasePourChemin, and the result reports whether the tap was used.
     */
    @Override
    public ResultatClic clic(SPoint point) {
        SPoint planPoint = moteurGraphique.trouverCaseCliquee(point.getX(), point.getY());
        boolean interactionTraitee = false;

        // Taps count only when the base class allows interaction, a selection is open and the
        // cells are selectable.
        if(interactionAutorisee(selectionneurCheminCloudManager) && selectionDeCheminEnCours && casesSontSelectionnables) {
            if(spriteValidationCible != null && (spriteValidationCible.getDisplayed()) && spriteValidationCible.contientPoint(point)) {
                if(spriteValidationCible.getFrame() == 0) spriteValidationCible.setFrame(1);     // premier clic, affiche la 2e frame
                else validerChemin();                                                           // deuxieme clic, valide
                interactionTraitee = true;
            }
            // A tap already used by the icon is not also treated as a cell tap.
            if(!interactionTraitee && planPoint != null)
                interactionTraitee = interactionSurCasePourChemin(planPoint);
        }

        return new ResultatClic(interactionTraitee);
    }

    /**
     * Expects a non-empty path, since it reads the last cell first. It acts only for local
     * interactions: offline the path closes at once, while online the end cell is posted and the
     * selection closes in interactionClicPourValidationPostee. The flag stops repositioning while
     * the sprites change.
     */
    public void validerChemin() {
        SPoint pointfinal = listeCasesChemin.get(listeCasesChemin.size() - 1);

        // Parties locales -------------------------------------------------------------------------------------------
        if(typeInteraction == TypeInteraction.Locale) {
            // In an online game, nothing happens while an earlier post is still in progress, which
            // stops double posting.
            if((!moteurGraphique.isPartieCouranteEstEnLigne() || (moteurGraphique.isPartieCouranteEstEnLigne() && !selectionneurCheminCloudManager.liaisonServeurEnCours())) && selectionDeCheminEnCours) {
                updatesSpritesIndicationBloques = true;

                if(!moteurGraphique.isPartieCouranteEstEnLigne())
                    declencherValidationChemin();
                else {
                    // Kept by the cloud manager while the post is in progress and cleared when the
                    // post returns.
                    selectionneurCheminCloudManager.setFutureCaseClicLong(pointfinal);
                    selectionneurCheminCloudManager.posterInteractionClicPourValiderChemin(pointfinal);
                }

                updatesSpritesIndicationBloques = false;
            }
        }
    }

    /**
     * Handles a tap on a board cell. Offline, the change is applied at once; online, a valid tap
     * is only posted, and its impact waits in impactCaseCliquee_partieEnLigne until
     * interactionClicSurCasePostee. It returns false when the tap is rejected here, so online true
     * means posted, not yet applied.
     */
    private boolean interactionSurCasePourChemin(SPoint point) {
        boolean interactionTraitee = true;

        updatesSpritesIndicationBloques = true;

        if(listeCasesChemin.size() == 0) {
            if(!moteurGraphique.isPartieCouranteEstEnLigne())
                interactionTraitee = traiterPremierClicChemin(point);
            else {
                // Premier clic sur une case cible : case adjacente à l'origine, ou case sur la même ligne ou colonne
                if (caseAdjacenteACaseDOrigine(point, origineTraceChemin) || (origineTraceChemin.getX() == point.getX()) || (origineTraceChemin.getY() == point.getY())) {
                    selectionneurCheminCloudManager.setFutureCaseImpactantLeChemin(point);
                    selectionneurCheminCloudManager.posterInteractionClicSurCase(point);
                }
                else
                    interactionTraitee = false;
            }
        }
        else {
            // The impact is computed against the current path before posting and reused as is when
            // the post returns.
            final ImpactCaseCliquee impactCaseCliquee = calculerImpactCaseCliquee(point);
            if(!moteurGraphique.isPartieCouranteEstEnLigne()) {
                if (impactCaseCliquee != ImpactCaseCliquee.CaseInvalide)
                    traiterClicChemin(point, calculerImpactCaseCliquee(point));
                else
                    interactionTraitee = false;
            }
            else {
                if(impactCaseCliquee != ImpactCaseCliquee.CaseInvalide) {
                    impactCaseCliquee_partieEnLigne = impactCaseCliquee;

                    selectionneurCheminCloudManager.setFutureCaseImpactantLeChemin(point);
                    selectionneurCheminCloudManager.posterInteractionClicSurCase(point);
                }
                else
                    interactionTraitee = false;
            }
        }

        updatesSpritesIndicationBloques = false;

        return interactionTraitee;
    }

    /**
     * Possible results of a tap on a non-empty path, computed by calculerImpactCaseCliquee and
     * applied by traiterClicChemin.
     */
    enum ImpactCaseCliquee {
        CaseInvalide,
        RetirerPremiereCaseChemin,
        RetirerDerniereCaseChemin,
        AjouterCaseAuChemin,
        SelectionLigne,
        SelectionColonne
    }
    /**
     * Needs a non-empty path, since the head is the last cell. The checks run in order: the
     * origin, then a free neighbour of the head, then the head itself, then the head's column or
     * row. Example with origin (1,3) and path (2,3),(3,3): a tap on (4,3) gives
     * AjouterCaseAuChemin, (3,3) gives RetirerDerniereCaseChemin, (6,3) gives SelectionLigne, and
     * the origin gives CaseInvalide because the path has two cells.
     */
    ImpactCaseCliquee calculerImpactCaseCliquee(SPoint point) {
        ImpactCaseCliquee retour = ImpactCaseCliquee.CaseInvalide;

        SPoint surlign = listeCasesChemin.get(listeCasesChemin.size() - 1);
        boolean caseAdjacenteACaseCible = caseAdjacenteACaseDOrigine(point, surlign);
        boolean succesRetourColonnes, succesRetourLignes;

        // Only a path of exactly one cell can be undone by tapping the origin; a tap on the origin
        // in any other case has no effect.
        if(point.equals(origineTraceChemin)) {
            // Clic sur case origine => soit la supprime du chemin si c'est la première selectionnée, soit ne fait rien
            if(listeCasesChemin.size() == 1) retour = ImpactCaseCliquee.RetirerPremiereCaseChemin;
        }
        else {
            // Clic sur une case distante, 3 possibilités : 1/ ajout | 2/ supprime la derniere case du chemin (clic dessus) | 3/ sélectionne ou désélectionne les cases de la ligne ou colonne
            if(caseAdjacenteACaseCible && !listeCasesChemin.contains(point))
                retour = ImpactCaseCliquee.AjouterCaseAuChemin;
            else if(surlign.equals(point))
                retour = ImpactCaseCliquee.RetirerDerniereCaseChemin;
            else {
                // A tap in the head's column that is already on the path is valid only if the path
                // reaches it straight up that column. Example with path
                // (3,1),(4,1),(4,2),(3,2),(3,3) and a tap on (3,1): the walk meets (3,2), then
                // (4,2), whose x differs, so the result is CaseInvalide.
                if(surlign.getX() == point.getX()) {
                    // Parcours par colonne (pour enlever les cases appartenant a la même colonne)
                    succesRetourColonnes = true;

                    if(listeCasesChemin.contains(point)) {
                        // On stoppe si on trouve une case d'#x différente (cas ou l'utilisateur a selectionné une ligne précèdemment)
                        boolean stoppeParLigne = false, arriveAuPoint = false;
                        // The walk starts one before the head, since the head is the last cell.
                        int indexComparePt = listeCasesChemin.size() - 2;
                        while(!arriveAuPoint && !stoppeParLigne) {
                            if (indexComparePt >= 0) {
                                SPoint comparePt = listeCasesChemin.get(indexComparePt);
                                if (comparePt.equals(point)) arriveAuPoint = true;
                                else if (comparePt.getX() != point.getX())
                                    stoppeParLigne = true;
                                else
                                    indexComparePt--;
                            } else
                                arriveAuPoint = true; // securité
                        }
                        if(stoppeParLigne) {
                            succesRetourColonnes = false;
                        }
                    }

                    if(succesRetourColonnes) retour = ImpactCaseCliquee.SelectionColonne;
                }
                else if(surlign.getY() == point.getY()) {
                    // Parcours par ligne (pour enlever les cases appartenant a la même ligne)
                    succesRetourLignes = true;

                    if(listeCasesChemin.contains(point)) {
                        // On stoppe si on trouve une case d'#y différente (cas ou l'utilisateur a selectionné une colonne précèdemment)
                        boolean stoppeParColonne = false, arriveAuPoint = false;
                        int indexComparePt = listeCasesChemin.size() - 2;
                        while(!arriveAuPoint && !stoppeParColonne) {
                            if (indexComparePt >= 0) {
                                SPoint comparePt = listeCasesChemin.get(indexComparePt);
                                if (comparePt.equals(point)) arriveAuPoint = true;
                                else if (comparePt.getY() != point.getY())
                                    stoppeParColonne = true;
                                else
                                    indexComparePt--;
                            } else
                                arriveAuPoint = true; // securité
                        }
                        if(stoppeParColonne)
                            succesRetourLignes = false;
                    }

                    if(succesRetourLignes) retour = ImpactCaseCliquee.SelectionLigne;
                }
            }
        }
        return retour;
    }
    
    /**
     * Called when an online post fails: shows a toast and drops the pending cell and impact,
     * leaving the path unchanged.
     */
    void afficherErreurPublication() {
        String msgStr = moteurGraphique.getResources().getString(R.string.publication_cloud_echouee);
        StickyApp.afficherMessageParToastOnUIThread(moteurGraphique, msgStr, Toast.LENGTH_LONG);
        selectionneurCheminCloudManager.setFutureCaseImpactantLeChemin(null);
        impactCaseCliquee_partieEnLigne = ImpactCaseCliquee.CaseInvalide;
    }
    
    /**
     * Called when an online cell post succeeds: applies the pending cell with the impact saved at
     * tap time, as a first tap if the path is still empty. The pending state is then cleared, and
     * the flag stops repositioning while the sprites change.
     */
    void interactionClicSurCasePostee() {
        updatesSpritesIndicationBloques = true;
        if(listeCasesChemin.size() == 0)
            traiterPremierClicChemin(selectionneurCheminCloudManager.getFutureCaseImpactantLeChemin());
        else
            traiterClicChemin(selectionneurCheminCloudManager.getFutureCaseImpactantLeChemin(), impactCaseCliquee_partieEnLigne);
        selectionneurCheminCloudManager.setFutureCaseImpactantLeChemin(null);
        impactCaseCliquee_partieEnLigne = ImpactCaseCliquee.CaseInvalide;
        updatesSpritesIndicationBloques = false;
    }

    /**
     * Called when an online validation post succeeds; closes the selection and drops the stored
     * end cell.
     */
    void interactionClicPourValidationPostee() {
        declencherValidationChemin();
        selectionneurCheminCloudManager.setFutureCaseClicLong(null);
    }


    /**
     * The listener gets the live path list, which is cleared just after the call, so it must use
     * or copy the cells during the callback. The rest of the teardown matches
     * annulerSelectionEnCours.
     */
    void declencherValidationChemin() {
        moteurGraphique.getConsoleInformative().supprimerListenerMvtConsoleInformative(this);
        listenerFinSelection.surCheminSelectionne(listeCasesChemin);
        listeCasesChemin.clear();
        listeCasesPreselectionnees.clear();
        supprimerSpritesChemin();
        supprimerLesCasesPreselectionnees();
        supprimerLesCasesSelectionnables();
        supprimerTousLesSpriteIndicationChemin();
        listeCasesSelectionnables.clear();
        listeContraintes.clear();
        selectionDeCheminEnCours = false;
    }

    /**
     * CaseInvalide falls to default and does nothing. RetirerPremiereCaseChemin takes index 0,
     * which is the only cell, and row or column runs start from the current head.
     */
    private void traiterClicChemin(SPoint point, ImpactCaseCliquee impactCaseCliquee) {
        switch(impactCaseCliquee) {
            case AjouterCaseAuChemin:
                ajouterCaseChemin(point);
                break;
            case RetirerDerniereCaseChemin:
                retirerCaseChemin(point);
                break;
            case RetirerPremiereCaseChemin:
                retirerCaseChemin(listeCasesChemin.get(0));
                break;
            case SelectionColonne:
                verifierEtSelectionnerOuDeselectionnerColonne(listeCasesChemin.get(listeCasesChemin.size() - 1), point);
                break;
            case SelectionLigne:
                verifierEtSelectionnerOuDeselectionnerLigne(listeCasesChemin.get(listeCasesChemin.size() - 1), point);
                break;

            default: break;
        }
    }

    /**
     * The first tap is judged from the origin: a neighbour is added, a cell in the same column or
     * row starts a run from the origin, and any other cell returns false. The run branches return
     * true even if a constraint let no cell in.
     */
    private boolean traiterPremierClicChemin(SPoint point) {
        boolean retour = true;

        // Premier clic sur une case cible : case adjacente à l'origine, ou case sur la même colonne ou ligne
        if (caseAdjacenteACaseDOrigine(point, origineTraceChemin)) {
            retour = ajouterCaseChemin(point);
        }
        else if (origineTraceChemin.getX() == point.getX()) {
            verifierEtSelectionnerOuDeselectionnerColonne(origineTraceChemin, point);         // TODO : verifer le fonctionnement
        }
        else if (origineTraceChemin.getY() == point.getY()) {
            verifierEtSelectionnerOuDeselectionnerLigne(origineTraceChemin, point);           // TODO : verifer le fonctionnement
        }
        else
            retour = false;

        return retour;
    }

    /**
     * Adds or removes the straight run of cells between origine and choisie in one column.
     * Example: origine (2,2) and choisie (2,5) give pas 1 and ycible 3, so (2,3),(2,4),(2,5) are
     * added in order. With path ...(2,2),(2,3),(2,4), origine (2,4) and choisie (2,2), the run is
     * taken, so (2,4) and (2,3) are removed and (2,2) becomes the head.
     */
    private void verifierEtSelectionnerOuDeselectionnerColonne(SPoint origine, SPoint choisie) {
        // A jump between row 0 and the last row is treated as one step across the board edge, so
        // only choisie is added.
        if((origine.getY() == 0 && choisie.getY() == MoteurGraphique.NB_LIGNES-1) || (choisie.getY() == 0 && origine.getY() == MoteurGraphique.NB_LIGNES-1)) {
            // cas particulier de l'encerclage
            if(!listeCasesChemin.contains(choisie))
                ajouterCaseChemin(choisie);
        }
        else {
            // 1- Verifier qu'aucune case de la colonne n'est déjà dans le chemin
            int i, ys, ycible, yref, pas;
            boolean casesLibres = true, origineSurChemin = false, arretAjout;
            // The signed distance is turned into a step pas of +1 or -1 and a cell count ycible,
            // so each run cell is yref + i * pas.
            ycible = origine.getY() - choisie.getY();
            yref = origine.getY();
            if(ycible < 0) {
                // ligne du haut
                pas = 1;
                ycible *= -1;
            }
            else {
                // ligne du bas
                pas = -1;
            }

            // Scans from the first cell after origine up to choisie, to see whether any of them is
            // already on the path and whether the run would cross the origin.
            for(i = 1 ; i <= ycible ; i++) {
                ys = i * pas + yref;
                SPoint retourCase = new SPoint(choisie.getX(), ys);
                if(listeCasesChemin.contains(retourCase)) casesLibres = false;
                if(retourCase.equals(origineTraceChemin)) origineSurChemin = true;
            }

            // 2- Ajouter les cases de la colonne si libre et origine ne touche pas cette colonne
            if(!origineSurChemin) {
                if (casesLibres) {
                    i = 1;
                    arretAjout = false;
                    // Adds cells in order and stops at the first refusal, so a range constraint
                    // can cut the run short and keep the cells added before it.
                    while (i <= ycible && !arretAjout) {
                        ys = i * pas + yref;
                        SPoint retourCase = new SPoint(choisie.getX(), ys);

                        if (ajouterCaseChemin(retourCase))
                            i++;
                        else
                            arretAjout = true;      // Contrainte remplie, on arrete d'ajouter
                    }
                } else  // Si certaines cases sont déjà dans le chemin, on retire celles de la colonne quand toutes sont choisies
                {
                    // Removal happens only if every cell from origine (i = 0) to choisie is on the
                    // path; a partial overlap changes nothing.
                    boolean toutesLesCasesSontChoisies = true;

                    i = 0;
                    while (i <= ycible && toutesLesCasesSontChoisies) {
                        ys = i * pas + yref;
                        SPoint retourCase = new SPoint(choisie.getX(), ys);

                        if (!listeCasesChemin.contains(retourCase))
                            toutesLesCasesSontChoisies = false;
                        else
                            i++;
                    }
                    if (toutesLesCasesSontChoisies) {
                        // Removes from origine up to, but not including, choisie, so choisie
                        // remains as the new head.
                        for (i = 0; i < ycible; i++) {
                            ys = i * pas + yref;
                            retirerCaseChemin(new SPoint(choisie.getX(), ys));
                        }
                    }
                }
            }
        }
    }

    /**
     * Same as the column version, along one row: a jump between column 0 and the last column adds
     * only choisie, and otherwise the run is added, or removed when it is fully taken.
     */
    private void verifierEtSelectionnerOuDeselectionnerLigne(SPoint origine, SPoint choisie) {
        if((origine.getX() == 0 && choisie.getX() == MoteurGraphique.NB_COLONNES-1) || (choisie.getX() == 0 && origine.getX() == MoteurGraphique.NB_COLONNES-1)) {
            // cas particulier de l'encerclage
            if(!listeCasesChemin.contains(choisie))
                ajouterCaseChemin(choisie);
        }
        else {
            // 1- Verifier qu'aucune case de la ligne n'est déjà dans le chemin
            int i, xs, xcible, xref, pas;
            boolean casesLibres = true, origineSurChemin = false, arretAjout;
            xcible = origine.getX() - choisie.getX();
            xref = origine.getX();
            if(xcible < 0) {
                // ligne de droite
                pas = 1;
                xcible *= -1;
            }
            else {
                // ligne de gauche
                pas = -1;
            }

            for(i = 1 ; i <= xcible ; i++) {
                xs = i * pas + xref;
                SPoint retourCase = new SPoint(xs, choisie.getY());
                if(listeCasesChemin.contains(retourCase)) casesLibres = false;
                if(retourCase.equals(origineTraceChemin)) origineSurChemin = true;
            }

            // 2- Ajouter les cases de la ligne si libre et origine ne touche pas cette ligne
            if(!origineSurChemin) {
                if (casesLibres) {
                    i = 1;
                    arretAjout = false;
                    while (i <= xcible && !arretAjout) {
                        xs = i * pas + xref;
                        SPoint retourCase = new SPoint(xs, choisie.getY());

                        if (ajouterCaseChemin(retourCase))
                            i++;
                        else
                            arretAjout = true;      // Contrainte remplie, on arrete d'ajouter
                    }
                } else  // Si certaines cases sont déjà dans le chemin, on retire celles de la ligne quand toutes sont choisies
                {
                    boolean toutesLesCasesSontChoisies = true;

                    i = 0;
                    while (i <= xcible && toutesLesCasesSontChoisies) {
                        xs = i * pas + xref;
                        SPoint retourCase = new SPoint(xs, choisie.getY());

                        if (!listeCasesChemin.contains(retourCase))
                            toutesLesCasesSontChoisies = false;
                        else
                            i++;
                    }
                    if (toutesLesCasesSontChoisies) {
                        for (i = 0; i < xcible; i++) {
                            xs = i * pas + xref;
                            retirerCaseChemin(new SPoint(xs, choisie.getY()));
                        }
                    }
                }
            }
        }
    }

    /**
     * True only for the four direct neighbours; diagonal cells, the cell itself and cells across
     * the board edge all give false.
     */
    private boolean caseAdjacenteACaseDOrigine(SPoint point, SPoint origine) {
        // Cas du même axe x
        return ((point.getX() == origine.getX()) && (Math.abs(point.getY() - origine.getY()) == 1))
            ||  // Cas du même axe y
            ((point.getY() == origine.getY()) && (Math.abs(point.getX() - origine.getX()) == 1));
    }

    /**
     * Adds constraints that are not already in the list; porteeMax is not changed here, so no
     * range text appears if a range constraint is added this way.
     */
    public void ajouterContrainte(List<ContrainteChemin> _listeContraintes) {
        for(ContrainteChemin contrainte : _listeContraintes) {
            if(!listeContraintes.contains(contrainte))
                listeContraintes.add(contrainte);
        }
    }

    /** ****** Permet d'annuler la sélection en cours ******** */
    public void annulerSelectionEnCours() {
        // Same teardown as declencherValidationChemin, but the listener is not called, so the path
        // is discarded.
        moteurGraphique.getConsoleInformative().supprimerListenerMvtConsoleInformative(this);
        listeCasesChemin.clear();
        listeCasesPreselectionnees.clear();
        supprimerSpritesChemin();
        supprimerLesCasesPreselectionnees();
        supprimerLesCasesSelectionnables();
        supprimerTousLesSpriteIndicationChemin();
        listeCasesSelectionnables.clear();
        listeContraintes.clear();
        selectionDeCheminEnCours = false;
    }

    /**
     * Kills every sprite this instance created and clears the sprite maps, then nulls the shared
     * textures so the next constructor reloads them. The lists of cells are left as they are.
     */
    public void finDePartie() {
        if(selectionneurCheminCloudManager != null)
            selectionneurCheminCloudManager.finDePartie();

        for (SSprite sprite : mapAssocCaseSpritesIndicChemin.values()) {
            sprite.setAlive(false);
        }
        mapAssocCaseSpritesIndicChemin.clear();

        for (SSprite sprite : mapSpritesCaseChemin.values()) {
            sprite.setAlive(false);
        }
        mapSpritesCaseChemin.clear();

        for (SSprite caseS : spritesCasePreselectionnee.values()) {
            caseS.setAlive(false);
        }
        spritesCasePreselectionnee.clear();

        if(spriteValidationCible != null) {
            spriteValidationCible.clearAllAnimation();
            spriteValidationCible.setAlive(false);
            spriteValidationCible = null;
        }

        for(SSprite sSprite : spritesCasesSurbrillance.values())
            sSprite.setAlive(false);
        spritesCasesSurbrillance.clear();

        // Nulling textureSurbrillanceCase is what makes the next constructor call
        // initialiserLesTextures.
        textureCasePreselectionnee = null;
        textureSurbrillanceCasePointilles = null;
        textureValiderCible = null;
        textureSurbrillanceCase = null;
        textureValidationChemin = null;
    }
    
    /**
     * Each constraint receives the origin, the path before the addition, the candidate cell and
     * the selectable cells; the first failure sets msgErreurContrainte and stops the loop.
     */
    private boolean lesContraintesDuCheminSontSatisfaites(SPoint pointSelectionne) {
        boolean retour = true;

        for (ContrainteChemin contrainte : listeContraintes) {
            if(!contrainte.contrainteSatisfaite(origineTraceChemin, listeCasesChemin, pointSelectionne, listeCasesSelectionnables)) {
                msgErreurContrainte = contrainte.getDetailsErreur(moteurGraphique);
                retour = false;
                break;
            }
        }

        return retour;
    }

    /**
     * Returns false for the origin or for a failed constraint, and the failed case also shows the
     * constraint message as a toast. The row and column runs stop on that false.
     */
    private boolean ajouterCaseChemin(SPoint point){
        boolean casePourAjout = true;

        // La case cible ne peut pas être la case d'origine
        if(!point.equals(origineTraceChemin)) {
            if(lesContraintesDuCheminSontSatisfaites(point)) {
                // Counted before the square is created, so its text already shows the range left
                // after this step.
                ++distanceParcourue;
                StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "Ajout case " + point.getX() + ", " + point.getY());
                // Added to the list before any sprite work, because majSpritesIndicationChemin
                // reads the last cells from it.
                listeCasesChemin.add(point);
                creerSpriteCaseChemin(point);
                majSpritesIndicationChemin();
                // The old marker is cleared, and a new one is added only if the new head is a
                // selectable cell.
                supprimerLesCasesPreselectionnees();
                // Recherche si on a besoin de générer le cadre d'ajout à la case choisie
                for(SPoint pointSelec : listeCasesSelectionnables) {
                    if(pointSelec.equals(point))
                        ajouterCasePreselectionnee(pointSelec);
                }
            }
            else {
                StickyApp.afficherMessageParToastOnUIThread(moteurGraphique, msgErreurContrainte, Toast.LENGTH_LONG, Gravity.CENTER_VERTICAL);
                casePourAjout = false;
            }
        }
        else casePourAjout = false;

        return casePourAjout;
    }

    /**
     * Expects the cell to be on the path, since its square is fetched from mapSpritesCaseChemin
     * and used directly. Its own arrow is removed, and the arrows of the new last one or two cells
     * are redrawn.
     */
    private void retirerCaseChemin(SPoint point){
        --distanceParcourue;

        StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "Supp case " + point.getX() + ", " + point.getY());
        mapSpritesCaseChemin.get(point).setAlive(false);
        listeCasesChemin.remove(point);
        mapSpritesCaseChemin.remove(point);
        supprimerSpriteIndicationChemin(point);
        majSpritesIndicationChemin();
        supprimerLesCasesPreselectionnees();
    }

    /**
     * Draws the looping marker on a validatable cell, with each frame lasting the animation length
     * divided by the frame count. For local or offline play, the validation icon is created the
     * first time, or shown again at frame 0. Example on a 1080 px wide screen: the icon is 216 px,
     * the margin is 18 px, and x is 846.
     */
    private void creerSpriteCasePreselectionnee(SPoint point) {
        SSprite sSpriteCasePreselectionnee = moteurGraphique.creerStickySSprite(-1,
                FrameType.COMMON, TypeSprites.DirectionCheminCible, textureValidationChemin, SSprite.CoucheAffichage.HautHaut);
        sSpriteCasePreselectionnee.addAnimation(new FrameAnimation(0,
                TypeSprites.DirectionCheminCible.getNbFramesTotal()-1, 1, TypeSprites.DirectionCheminCible.getDureeAnimMs() / TypeSprites.DirectionCheminCible.getNbFramesTotal(), true));
        calculerPositionALEcran(point, sSpriteCasePreselectionnee);
        spritesCasePreselectionnee.put(point, sSpriteCasePreselectionnee);

        if(typeInteraction == TypeInteraction.Locale || !moteurGraphique.isPartieCouranteEstEnLigne()) {
            if (spriteValidationCible == null) {
                // Premier affichage d'une case preselectionnable a valider, alors on cree l'icone qui permet de la valider
                int wCible = (int) (0.2 * (float) (UIdefaultData.screenWidth));
                int offset = (int) (UIdefaultData.screenWidth * 0.01759f);

                spriteValidationCible = moteurGraphique.creerStickySSprite(-1,
                        FrameType.COMMON, TypeSprites.IconeValiderCible, textureValiderCible, SSprite.CoucheAffichage.ElementIHMHaut);
                spriteValidationCible.setWidth(wCible);
                spriteValidationCible.setHeight(wCible);
                spriteValidationCible.setFrame(0);

                xSpriteValidCible = UIdefaultData.screenWidth - wCible - offset;
                // Sits just above the console, so the icon does not cover it while it is shown.
                ySpriteValidCibleHaut = moteurGraphique.getConsoleInformative().getOrdonneeAffichage() - wCible;
                ySpriteValidCibleBas = UIdefaultData.screenHeight - wCible - offset;
            } else {
                spriteValidationCible.setDisplayed(true);
                spriteValidationCible.setFrame(0);
            }

            // The icon is placed according to whether the console is shown right now.
            if (moteurGraphique.getConsoleInformative().getEtatAffichageElementIHM() == EtatAffichageElementIHM.Affiche)
                spriteValidationCible.setPosition(xSpriteValidCible, ySpriteValidCibleHaut);
            else
                spriteValidationCible.setPosition(xSpriteValidCible, ySpriteValidCibleBas);
        }
    }

    /**
     * Arrow for the last cell, based on where the cell before it lies, with steps across the board
     * edge counted as neighbours. Example: courantPt (2,0) and suivantPt (2, NB_LIGNES-1) give
     * BasCentre. It returns null when the two cells are not neighbours.
     */
    private DirectionsIndicationChemin calculerDirectionIndicationChemin(SPoint courantPt, SPoint suivantPt) {
        if(courantPt.getX() == suivantPt.getX()) {
            if((courantPt.getY() == (suivantPt.getY()+1)) || ((courantPt.getY() == 0) && (suivantPt.getY() == MoteurGraphique.NB_LIGNES-1)))
                return DirectionsIndicationChemin.BasCentre;
            else if((courantPt.getY() == (suivantPt.getY()-1)) || ((courantPt.getY() == MoteurGraphique.NB_LIGNES-1) && (suivantPt.getY() == 0)))
                return DirectionsIndicationChemin.HautCentre;
        }
        else if(courantPt.getY() == suivantPt.getY()) {
            if((courantPt.getX() == (suivantPt.getX()+1)) || ((courantPt.getX() == 0) && (suivantPt.getX() == MoteurGraphique.NB_COLONNES-1)))
                return DirectionsIndicationChemin.DroiteCentre;
            else if((courantPt.getX() == (suivantPt.getX()-1)) || ((courantPt.getX() == MoteurGraphique.NB_COLONNES-1) && (suivantPt.getX() == 0)))
                return DirectionsIndicationChemin.GaucheCentre;
        }
        return null;
    }

    /**
     * Shape for an inner cell from both of its neighbours: Vertical when they share x, Horizontal
     * when they share y, and otherwise the corner set by the sides where precedentPt and suivantPt
     * lie, with steps across the board edge counted as neighbours.
     */
    private DirectionsIndicationChemin calculerDirectionIndicationChemin(SPoint precedentPt, SPoint courantPt, SPoint suivantPt) {
        if(precedentPt.getX() == suivantPt.getX())
            return DirectionsIndicationChemin.Vertical;
        else if(precedentPt.getY() == suivantPt.getY())
        	return DirectionsIndicationChemin.Horizontal;
        else if(precedentPt.getX() == courantPt.getX() && suivantPt.getY() == courantPt.getY()) {
            if ((precedentPt.getY() == courantPt.getY() - 1) || ((precedentPt.getY() == MoteurGraphique.NB_LIGNES-1) && (courantPt.getY() == 0)))
                // Precedent x== courantPt.x && y===courantPt.y-1   => haut
                if ((suivantPt.getX() == courantPt.getX() + 1) || ((suivantPt.getX() == 0) && (courantPt.getX() == MoteurGraphique.NB_COLONNES-1)))
                    // Precedent => Haut | Suivant => x === courantPt.x+1      => Droite
                    return DirectionsIndicationChemin.HautDroite;
                else
                    return DirectionsIndicationChemin.HautGauche;
            else {
                if ((suivantPt.getX() == courantPt.getX() + 1) || ((suivantPt.getX() == 0) && (courantPt.getX() == MoteurGraphique.NB_COLONNES-1)))
                    // Precedent => Bas  | Suivant => x === courantPt.x+1      => Droite
                    return DirectionsIndicationChemin.DroiteBas;
                else
                    return DirectionsIndicationChemin.GaucheBas;
            }
        } else if(precedentPt.getY() == courantPt.getY() && suivantPt.getX() == courantPt.getX()) {
            if ((precedentPt.getX() == courantPt.getX() - 1) || ((precedentPt.getX() == MoteurGraphique.NB_COLONNES-1) && (courantPt.getX() == 0)))
                // Precedent   => Gauche
                if ((suivantPt.getY() == courantPt.getY() + 1) || ((suivantPt.getY() == 0) && (courantPt.getY() == MoteurGraphique.NB_LIGNES-1)))
                    // Precedent => Gauche | Suivant => Bas      => Gauche Bas
                    return DirectionsIndicationChemin.GaucheBas;
                else
                    return DirectionsIndicationChemin.HautGauche;
            else {
                if ((suivantPt.getY() == courantPt.getY() + 1) || ((suivantPt.getY() == 0) && (courantPt.getY() == MoteurGraphique.NB_LIGNES-1)))
                    // Precedent => Droite | Suivant => Bas      => Droite Bas
                    return DirectionsIndicationChemin.DroiteBas;
                else
                    return DirectionsIndicationChemin.HautDroite;
            }
        }
        return null;
    }

    /**
     * Only the last one or two cells need new arrows, because adding or removing at the end does
     * not change the shape of earlier cells. For a single cell the origin is its reference, and
     * for two cells the origin is the previous point of the first cell. Example with four cells:
     * index 2 is redrawn from indices 1, 2 and 3, and index 3 gets the end arrow.
     */
    private void majSpritesIndicationChemin() {
        if(listeCasesChemin.size() == 1) {
            SPoint pt1 = listeCasesChemin.get(0);
            DirectionsIndicationChemin dCheminPt1 = calculerDirectionIndicationChemin(origineTraceChemin, pt1);
            // Suppression du sprite existant
            supprimerSpriteIndicationChemin(pt1);
            // Creation sprite avec positions et textures
            creerSpriteIndicationChemin(pt1, dCheminPt1);
        }
        else if(listeCasesChemin.size() == 2) {
            SPoint pt1 = listeCasesChemin.get(0);
            SPoint pt2 = listeCasesChemin.get(1);
            DirectionsIndicationChemin dCheminPt1 = calculerDirectionIndicationChemin(origineTraceChemin, pt1, pt2);
            
            // Traitement case 1
            // Suppression du sprite existant
            supprimerSpriteIndicationChemin(pt1);
            // Creation sprite avec positions et textures
            creerSpriteIndicationChemin(pt1, dCheminPt1);
            
            // Traitement case 2
            DirectionsIndicationChemin dCheminPt2 = calculerDirectionIndicationChemin(pt1, pt2);
            // Suppression du sprite existant
            supprimerSpriteIndicationChemin(pt2);
            // Creation sprite avec positions et textures
            creerSpriteIndicationChemin(pt2, dCheminPt2);
        }
        else if(listeCasesChemin.size() > 2) {
            int taille = listeCasesChemin.size();

            // Traiter courant
            SPoint pt1 = listeCasesChemin.get(taille-3);
            SPoint pt2 = listeCasesChemin.get(taille-2);
            SPoint pt3 = listeCasesChemin.get(taille-1);
            DirectionsIndicationChemin dCheminPt1 = calculerDirectionIndicationChemin(pt1, pt2, pt3);             // indication de l'avant-dernière case, entre la précédente et la suivante
            // Suppression du sprite existant
            supprimerSpriteIndicationChemin(pt2);
            // Creation sprite avec positions et textures
            creerSpriteIndicationChemin(pt2, dCheminPt1);

            // Traiter fleche suivante de courant
            DirectionsIndicationChemin dCheminPt2 = calculerDirectionIndicationChemin(pt2, pt3);             // indication de la dernière case
            // Suppression du sprite existant
            supprimerSpriteIndicationChemin(pt3);
            // Creation sprite avec positions et textures
            creerSpriteIndicationChemin(pt3, dCheminPt2);
        }
    }

    /**
     * Does nothing when the cell has no arrow, so it can be called before any arrow exists.
     */
    private void supprimerSpriteIndicationChemin(SPoint point) {
        if(mapAssocCaseSpritesIndicChemin.get(point) != null) {
            mapAssocCaseSpritesIndicChemin.get(point).setAlive(false);
            mapAssocCaseSpritesIndicChemin.remove(point);
        }
    }

    private void supprimerTousLesSpriteIndicationChemin() {
        for(SSprite sprite : mapAssocCaseSpritesIndicChemin.values()) {
            sprite.setAlive(false);
        }
        mapAssocCaseSpritesIndicChemin.clear();
    }

    /**
     * The texture comes from the static map, and the looping frame animation uses the same timing
     * rule as the preselection marker.
     */
    private void creerSpriteIndicationChemin(SPoint surlign, DirectionsIndicationChemin directionIndicationChemin) {
    	TypeSprites typeSprite = directionIndicationChemin.getTypeSprites();
    	GameTexture gameTexture = mapDirectionCheminTexture.get(directionIndicationChemin);
    	SSprite sprite = moteurGraphique.creerStickySSprite(-1,
                FrameType.COMMON, typeSprite, gameTexture, SSprite.CoucheAffichage.HautIntermediaire);
        sprite.addAnimation(new FrameAnimation(0,
        		typeSprite.getNbFramesTotal()-1, 1, typeSprite.getDureeAnimMs() / typeSprite.getNbFramesTotal(), true));
        calculerPositionALEcran(surlign, sprite);
        mapAssocCaseSpritesIndicChemin.put(surlign, sprite);
    }

    /**
     * The square scales with the engine zoom and shows the remaining range only when porteeMax is
     * set.
     */
    private void creerSpriteCaseChemin(SPoint point) {
        SSpriteAvecTexte sSpriteCaseChemin = moteurGraphique.creerSSpriteAvecTexte(-1,
                FrameType.COMMON, TypeSprites.CasePreselectionneePleine, textureCasePreselectionnee, SSprite.CoucheAffichage.HautIntermediaire);
        calculerPositionALEcran(point, sSpriteCaseChemin);
        sSpriteCaseChemin.setSensibleAuZoom(SSpriteAvecTexte.TypeZoom.MoteurGraphique);
        sSpriteCaseChemin.setDefaultMarginBottom(3);
        sSpriteCaseChemin.setTextSize(30);
        if(porteeMax != -1)
            sSpriteCaseChemin.resetAndSetText(String.valueOf(porteeMax - distanceParcourue));
        mapSpritesCaseChemin.put(point, sSpriteCaseChemin);
    }

    /**
     * Kills every path square and empties the map.
     */
    private void supprimerSpritesChemin() {
        for (SPoint point : mapSpritesCaseChemin.keySet()) {
            mapSpritesCaseChemin.get(point).setAlive(false);
        }
        mapSpritesCaseChemin.clear();
    }

    /**
     * Also clears the preselection, which hides the validation icon.
     */
    private void supprimerLesCasesSelectionnables() {
        listeCasesSelectionnables.clear();
        for(SPoint pte : spritesCasesSurbrillance.keySet()) {
            spritesCasesSurbrillance.get(pte).setAlive(false);
        }
        spritesCasesSurbrillance.clear();
        supprimerLesCasesPreselectionnees();
    }

    private void ajouterCasePreselectionnee(SPoint point) {
        listeCasesPreselectionnees.add(point);
        creerSpriteCasePreselectionnee(point);
    }

    /**
     * The validation icon loses its animations and is hidden but kept, so
     * creerSpriteCasePreselectionnee can show it again.
     */
    private void supprimerLesCasesPreselectionnees() {
        for(SPoint pte : spritesCasePreselectionnee.keySet()) {
            spritesCasePreselectionnee.get(pte).setAlive(false);
        }
        spritesCasePreselectionnee.clear();
        listeCasesPreselectionnees.clear();
        if(spriteValidationCible != null) {
            spriteValidationCible.clearAllAnimation();
            spriteValidationCible.setDisplayed(false);
        }
    }

    /**
     * Moves every sprite to match the current scroll and zoom and restarts the blinking on the
     * highlights. It is skipped outside a selection and while updatesSpritesIndicationBloques is
     * set during a path change.
     */
    public void calculerPositionsDesCasesSelectionnablesALEcran() {
        if(selectionDeCheminEnCours && !updatesSpritesIndicationBloques) {
            for(SPoint pointSelectionnable : mapAssocCaseSpritesIndicChemin.keySet())
            {
                calculerPositionALEcran(pointSelectionnable, mapAssocCaseSpritesIndicChemin.get(pointSelectionnable));
            }

            for(SPoint pointSelectionnable : mapSpritesCaseChemin.keySet())
            {
                calculerPositionALEcran(pointSelectionnable, mapSpritesCaseChemin.get(pointSelectionnable));
            }

            for(SPoint pointSelectionnable : spritesCasesSurbrillance.keySet())
            {
                calculerPositionALEcran(pointSelectionnable, spritesCasesSurbrillance.get(pointSelectionnable));

                // Ajout animation clignotement
                spritesCasesSurbrillance.get(pointSelectionnable).fixedAnimation(CaseClignotementAnimation.NOM_ANIM);
            }

            for(SPoint pointPreselectionnable : spritesCasePreselectionnee.keySet())
            {
                calculerPositionALEcran(pointPreselectionnable, spritesCasePreselectionnee.get(pointPreselectionnable));
            }
        }
    }


    /**
     * Turns a board cell into a screen position. The sprite is centred on the cell, the scroll is
     * subtracted, half the source enlargement is added, and the result is divided by the zoom,
     * with the sprite scaled by 1/zoom. Example: a sprite 20 px wider than LARGEUR_CASE on column
     * 3 gets x = 3 * LARGEUR_CASE - 10 - scroll x before the zoom.
     */
    private void calculerPositionALEcran(SPoint point, SSprite sprite) {
        SPoint m_scroll = moteurGraphique.getReadOnlyBgScroll();
        float m_scaleFactor = moteurGraphique.getFacteurZoom();

        int offCentreH = (sprite.getWidth() - MoteurGraphique.LARGEUR_CASE) / 2;
        int offCentreV = (sprite.getHeight() - MoteurGraphique.HAUTEUR_CASE) / 2;
        float posX = -offCentreH + point.getX() * MoteurGraphique.LARGEUR_CASE - m_scroll.getX();
        float posY = -offCentreV + point.getY() * MoteurGraphique.HAUTEUR_CASE - m_scroll.getY();

        sprite.setPosition((posX + moteurGraphique.getAgrandissementRectSrcPlatFZ1().x / 2.0f) / m_scaleFactor, (posY + moteurGraphique.getAgrandissementRectSrcPlatFZ1().y / 2.0f) / m_scaleFactor);
        sprite.setScale(1 / m_scaleFactor);
    }

    /*******************************************************************************/
    /********************** Callbacks de ConsoleInformative ***********************/
    /******************************************************************************/
    @Override
    public void surDebutApparitionConsole() {
        // Icone de validation de chemin ou de cible => suit la console pour ne pas couvrir la map
        if(spriteValidationCible != null) {
            // Sets the speed so the move takes about 200 ms. Example at 60 fps: round(12.0) gives
            // 12 frames, so a 240 px gap moves 20 px per frame.
            int fps = moteurGraphique.getCurrentFrameRate();
            int ydist = (int)Math.abs(spriteValidationCible.getPosition().y - ySpriteValidCibleHaut);
            float vitesse = (float)ydist / Math.round(((float)fps) * 0.200f);                // 200 ms pour atteindre destination
            MoveAnimation moveAnimation = new MoveAnimation(spriteValidationCible.getPosition().x, ySpriteValidCibleHaut, new Float2(0.0f, vitesse));
            spriteValidationCible.clearAllAnimation();      // supprimer toutes les anims !
            spriteValidationCible.addAnimation(moveAnimation);
        }
    }

    @Override
    public void surDebutDisparitionConsole() {
        // Icone de validation de chemin ou de cible => suit la console pour ne pas couvrir la map
        if(spriteValidationCible != null) {
            // Same 200 ms move as surDebutApparitionConsole, but down to the y used when the
            // console is hidden.
            int fps = moteurGraphique.getCurrentFrameRate();
            int ydist = (int)Math.abs(spriteValidationCible.getPosition().y - ySpriteValidCibleBas);
            float vitesse = (float)ydist / Math.round(((float)fps) * 0.200f);                // 200 ms pour atteindre destination
            MoveAnimation moveAnimation = new MoveAnimation(spriteValidationCible.getPosition().x, ySpriteValidCibleBas, new Float2(0.0f, vitesse));
            spriteValidationCible.clearAllAnimation();      // supprimer toutes les anims !
            spriteValidationCible.addAnimation(moveAnimation);
        }
    }

    /**
     * Nothing needs to happen when the console has finished appearing.
     */
    @Override
    public void surFinApparitionConsole() {}

    /**
     * Nothing needs to happen when the console has finished disappearing.
     */
    @Override
    public void surFinDisparitionConsole() {}
}
