package com.alvabex.fantasyracing.moteurgraphique.choixklaxon;

import android.widget.Toast;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.decodeursjson.choixklaxon.ChoixKlaxonInfosDecodeesJson;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.cloudcode.localdata.utils.ChoixKlaxonCloudInformation;
import com.alvabex.fantasyracing.interfacesMoteurs.chocs.IndicationsChocOuRaccourci;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.jeu.TypeInteraction;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesBouton;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.alvabex.fantasyracing.moteurgraphique.utils.interaction.IHMSousEcran;
import com.alvabex.fantasyracing.moteurgraphique.utils.interaction.ResultatClic;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;
import com.jalnoza.justweengine.engine.GameTexture;
import com.jalnoza.justweengine.info.UIdefaultData;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IHM de sous-ecran proposant au joueur d'utiliser un klaxon ou de subir le choc.
 * - Sa partie cloud se base sur les interactions cloud ChoixKlaxonInteractionsDistante.
 * - Sa partie IHM se base sur les clics.
 */
public final class AfficheurChoixKlaxon extends IHMSousEcran {

    public static final String LOG_TAG = AfficheurChoixKlaxon.class.getCanonicalName();

    // boutons de l'IHM :
    private final static int NB_BOUTONS = 2;
    private final static int INDEX_AUCUN_BOUTON = 0;
    final static int INDEX_BOUTON_KLAXON = 1;
    final static int INDEX_BOUTON_CHOC = 2;

    // les boutons de l'IHM :
    SpritesBouton spritesBoutonKlaxon = null; // utiliser ou pas le klaxon
    SpritesBouton spritesBoutonGrosChoc = null; // bouton de choc affiche selon typeChoc
    SpritesBouton spritesBoutonPetitChoc = null;
    SpritesBouton boutonActuellementPreselectionne;
    private SSprite spriteIcNbKlaxons;
    private SSprite spriteIcKlaxonsCoequipiers;

    // ces attributs sont valorises lors du declenchement de l'IHM (au trigger de l'interaction) :
    IndicationsChocOuRaccourci.TypeChocOuRaccourci typeChoc;
    List<InfosContextuelles> listeInfosContextuelles;
    private int nbKlaxonsPossedes;
    private boolean klaxonsPossedesParCoequipiers;
    private boolean klaxonEstChoisi;
    String objectIdJoueur;

    boolean choixKlaxonEnCours;
    int indexBoutonActuellementPreselectionne; // (index) du bouton actuellement preselectionne
    int partieEnLigne_indexBoutonAppuye; // (index) du bouton clique (interaction reseau en cours)

    /**
     * CLOUD :
     */
    private CloudInteraction cloudInteractionCourante = null;
    private boolean cloudInteractionCouranteAEteJouee = true;

    /**
     * IHM :
     * NOTE : l'IHM a une largeur qui correspond a la moitie de l'ecran en mode tablette.
     */
    private static HashMap<SpritesUtils.TypeSprites, GameTexture> mapAssociationTypeBoutonTexture = new HashMap<>();
    final static float LARGEUR_SPRITE_IC_NB_KLAXONS_PCT_SPRITE_BOUTON = 0.2963f;
    final static float POS_X_SPRITE_IC_NB_KLAXONS_PCT_SPRITE_BOUTON = 0.6400f;
    final static float POS_Y_SPRITE_IC_NB_KLAXONS_PCT_SPRITE_BOUTON = 0.3733f;
    final static float LARGEUR_SPRITE_IC_KLAXON_COEQUIPIER_PCT_SPRITE_BOUTON = 0.1537f;
    final static float POS_X_SPRITE_IC_KLAXON_COEQUIPIER_PCT_SPRITE_BOUTON = 0.1222f;
    final static float POS_Y_SPRITE_IC_KLAXON_COEQUIPIER_PCT_SPRITE_BOUTON = 0.4433f;

    // dimensions et positions des sprites :
    private final int largeurSpriteBouton;
    private final int largeurSpriteIcNbKlaxons;
    private final int hauteurSpriteIcNbKlaxons;
    private final int largeurSpriteIcKlaxonCoequipier;
    private final int hauteurSpriteIcKlaxonCoequipier;
    private final int hauteurSpriteBouton;
    private final int espacementSpriteBoutonsEnX;
    private int xStartAfficheur = 0;

    /**
     * Cloud interaction manager
     */
    AfficheurChoixKlaxonCloudManager afficheurChoixKlaxonCloudManager;

    // ------------------------------------------------------------------------------------------------
    //          METHODES
    // ------------------------------------------------------------------------------------------------

    public AfficheurChoixKlaxon(
            MoteurGraphique moteur)
    {
        // IHM
        // --------------
        // la taille de la barre :
        int largeurEcranDestinationDessin = (moteur.isModeTablette())?UIdefaultData.screenWidth/2:UIdefaultData.screenWidth;
        // Tablet mode uses the right half of the screen. xStartAfficheur offsets every x position
        // and hit test by half the screen width.
        if (moteur.isModeTablette())
            xStartAfficheur = UIdefaultData.screenWidth/2;
        // Two buttons side by side fill the drawing width. Example: 1080 px gives 540 px per
        // button. The horn-count icon is then round(540*0.2963)=160 px square. The team icon is
        // round(540*0.1537)=83 px wide and round(83*1.2651)=105 px high.
        largeurSpriteBouton = largeurEcranDestinationDessin/NB_BOUTONS;
        largeurSpriteIcNbKlaxons = Math.round(largeurSpriteBouton * LARGEUR_SPRITE_IC_NB_KLAXONS_PCT_SPRITE_BOUTON);
        hauteurSpriteIcNbKlaxons = largeurSpriteIcNbKlaxons;
        largeurSpriteIcKlaxonCoequipier = Math.round(largeurSpriteBouton * LARGEUR_SPRITE_IC_KLAXON_COEQUIPIER_PCT_SPRITE_BOUTON);
        hauteurSpriteIcKlaxonCoequipier = Math.round(largeurSpriteIcKlaxonCoequipier * 1.2651f);
        // The button height follows the aspect ratio of the UtiliserKlaxonOn image. All buttons
        // share this size.
        hauteurSpriteBouton = (int)( (float) largeurSpriteBouton * ((float) SpritesUtils.TypeSprites.UtiliserKlaxonOn.getHauteur()/SpritesUtils.TypeSprites.UtiliserKlaxonOn.getLargeur()) );
        espacementSpriteBoutonsEnX = largeurSpriteBouton;
        // The buttons are displayed flush with the bottom edge. This y is also the top limit for
        // clicks in contientPoint and clic.
        ordonneeAffichageSpritesSousEcran = (UIdefaultData.screenHeightWithoutStatusBar-hauteurSpriteBouton);

        // Must run after the sizes above are computed, because sprite creation reads them. The
        // cloud manager is created afterwards and is null in offline games.
        init(moteur);

        // CLOUD
        // --------------
        if (moteur.isPartieCouranteEstEnLigne()) {
            afficheurChoixKlaxonCloudManager = new AfficheurChoixKlaxonCloudManager(this);
        }
    }

    @Override
    protected void init(MoteurGraphique moteurGraphique) {
        super.init(moteurGraphique);
        // Cree l'ensemble des sprites
        creerSpritesBoutonsSelection();
    }

    /**
     * Methode a appeler lors de la fin de partie, pour que les ressources cloud ou autres soient
     * liberees.
     */
    public void finDePartie() {
        // The cloud manager exists only in online games. The button fields are nulled, so the
        // buttons are not used again after this call.
        if (afficheurChoixKlaxonCloudManager != null) {
            afficheurChoixKlaxonCloudManager.finDePartie();
        }
        spritesBoutonKlaxon.finDePartie();
        spritesBoutonKlaxon = null;
        spritesBoutonGrosChoc.finDePartie();
        spritesBoutonGrosChoc = null;
        spritesBoutonPetitChoc.finDePartie();
        spritesBoutonPetitChoc = null;
        boutonActuellementPreselectionne = null;
        mapAssociationTypeBoutonTexture.clear();
        listeSpritesSousEcran.clear();
    }

    /**
     * Methode appelee quand l'IHM est declenchee :
     * => configure les boutons.
     * => restaure eventuellement la preselection depuis une CloudInteraction existante.
     * => demarre l'animation d'apparition de l'IHM.
     * @param typeInteraction : (Locale ou Distante)
     * @param objectIdJoueur : (joueur qui declenche cette interaction)
     * @param typeChoc : GrosChoc ou PetitChoc, determine le bouton de choc affiche.
     * @param cloudInteractionId : si different de zero, id de la CloudInteraction dont la preselection est restauree
     * @param listeInfosContextuelles : infos contextuelles affichees lors de la preselection du klaxon (peut etre null)
     */
    public void demarrerChoixKlaxon(
            TypeInteraction typeInteraction,
            String objectIdJoueur,
            IndicationsChocOuRaccourci.TypeChocOuRaccourci typeChoc,
            long cloudInteractionId,
            List<InfosContextuelles> listeInfosContextuelles,
            int nbKlaxonsPossedes,
            boolean klaxonsPossedesParCoequipiers)
    {
        // Reset to no button on every trigger, so the first click always preselects and never
        // validates. boutonActuellementPreselectionne may still point to the previous button. It
        // is read only when this index is not INDEX_AUCUN_BOUTON.
        this.indexBoutonActuellementPreselectionne = INDEX_AUCUN_BOUTON;
        this.typeInteraction = typeInteraction;
        this.objectIdJoueur = objectIdJoueur;
        this.choixKlaxonEnCours = true;
        this.listeInfosContextuelles = listeInfosContextuelles;
        this.nbKlaxonsPossedes = nbKlaxonsPossedes;
        this.klaxonsPossedesParCoequipiers = klaxonsPossedesParCoequipiers;
        this.typeChoc = typeChoc;

        // l'index du sprite de nombre de klaxons possede :
        spriteIcNbKlaxons.setFrame(Math.min(5, nbKlaxonsPossedes));
        // icone klaxons possede par des coequipiers
        spriteIcKlaxonsCoequipiers.setDisplayed(klaxonsPossedesParCoequipiers);

        // on deselectionne tous les boutons (a chaque declenchement le choix se remet a zero) :
        spritesBoutonKlaxon.deselectionner();
        // Depends on typeChoc, which is assigned just above. Calling spriteChocAffiche before that
        // assignment would use the previous trigger's shock type.
        spriteChocAffiche().deselectionner();

        // interaction cloud existante : restauration de la preselection
        if (cloudInteractionId != 0) {
            CloudInteraction cloudInteractionSearch = CloudInteraction.getBox().get(cloudInteractionId);
            initialierSelectionActionDansEtatSpecifique(cloudInteractionSearch);
        }

        // demarrage slide :
        demarrerAnimationSlideIn();
    }

    /**
     * @return le bouton de choc affiche en fonction du typeChoc
     */
    private SpritesBouton spriteChocAffiche() {
        switch(typeChoc) {
            case GrosChoc:
                return spritesBoutonGrosChoc;
            case PetitChoc:
                return spritesBoutonPetitChoc;
            default:
                // Only GrosChoc and PetitChoc have a button. Any other type triggered into this
                // panel fails here.
                throw new RuntimeException("AfficheurChoixKlaxon : typeChoc n'est ni GrosChoc ni PetitChoc ("+typeChoc+")");
        }
    }

    /**
     * Methode pour preselectionner le bouton correspondant aux donnees json associees
     * a la CloudInteraction en parametre.
     * @param cloudInteractionSearch : CloudInteraction de preselection
     */
    private void initialierSelectionActionDansEtatSpecifique(
            CloudInteraction cloudInteractionSearch)
    {
        try {
            JSONObject jsonactionBouton =
                    new JSONObject(cloudInteractionSearch.getJsonDonneesAssociees().getJson());
            ChoixKlaxonInfosDecodeesJson infosDecodeesJson =
                    afficheurChoixKlaxonCloudManager.decoderJsonClicPreselection(jsonactionBouton);
            // No default branch, so any other decoded choice leaves the selection unchanged.
            switch (infosDecodeesJson.getChoixUtilisationKlaxon()) {
                case Utiliser:
                    preselectionOuSelectionAction(INDEX_BOUTON_KLAXON, false);
                    break;
                case NePasUtiliser:
                    preselectionOuSelectionAction(INDEX_BOUTON_CHOC, false);
                    break;
            }
        } catch (JSONException e) {
            throw new RuntimeException("AfficheurChoixKlaxon : initialierSelectionActionDansEtatSpecifique " +
                    "json donnees associees non valide : "+cloudInteractionSearch.getJsonDonneesAssociees().getJson());
        }
    }

    // --------------------------------------------------------------------------------------
    //          IAfficheurInteractionCloud
    // --------------------------------------------------------------------------------------

    /**
     * Dans le cas d'une interaction "Distante", le AfficheurChoixKlaxon ne processe que les
     * CloudInteraction dont le champ "nomInteraction" fait partie de la liste :
     *   - ClicPreselection
     *   - ClicPourValidationChoixKlaxon
     *
     * @return le delai, en millisecondes, qui doit s'ecouler avant d'appeler de nouveau la methode,
     * ou -1 si aucune interaction n'a ete jouee.
     */
    public int recupererEtJouerInteractionDistante(CloudInteraction cloudInteractionSearch) {
        // Guard against processing twice. The flag goes false just before surInteractionDistante
        // runs. Only a ClicPreselection sets it back to true right away. After a
        // ClicPourValidationChoixKlaxon it stays false until actionSurFinSlideOut, so no remote
        // interaction is handled while the panel slides out. Otherwise the method returns -1.
        if (choixKlaxonEnCours
                && typeInteraction == TypeInteraction.Distante
                && cloudInteractionCouranteAEteJouee) // evite un probleme de double execution du traitement !
        {
            // Reception CloudInteraction
            if (cloudInteractionSearch != null
                    && (cloudInteractionCourante==null || cloudInteractionCourante!=cloudInteractionSearch))
            {
                cloudInteractionCourante = cloudInteractionSearch;
            }

            if (cloudInteractionCourante != null) {
                String nomInteraction = cloudInteractionCourante.getNomInteraction();
                StringBuilder log = new StringBuilder("Rec CI choixKlaxon : ");
                log.append(cloudInteractionCourante.getObjectId());
                ChoixKlaxonCloudInformation.ChoixKlaxonInteractionsDistante interAck = null;
                for (ChoixKlaxonCloudInformation.ChoixKlaxonInteractionsDistante interAckIter :
                        ChoixKlaxonCloudInformation.ChoixKlaxonInteractionsDistante.values())
                {
                    // Names are matched against the key for the current engine version, so one
                    // interaction enum covers several protocol versions. A name with no match is
                    // treated as an error, not ignored.
                    if (nomInteraction.equals(interAckIter.getJsonDataKey(getVersionMoteurDeJeu()))) {
                        interAck = interAckIter;
                        break;
                    }
                }
                log.append(", interACK : ").append(interAck);
                StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", log.toString());
                // ETAPE 1 : controle nom interaction OK
                if (interAck == null) {
                    throw new RuntimeException("ACK::recupererEtJouerInteractionDistante() : " +
                            "interaction recuperee ne concerne pas le AfficheurChoixKlaxon : "
                            + nomInteraction + " (objId : " + cloudInteractionCourante.getObjectId()+ ", a ete jouee : " + cloudInteractionCourante.getaEteJouee() + ")");
                }
                else {
                    try {
                        // Cleared before processing so a re-entrant or repeated call during this
                        // interaction falls through to -1. If surInteractionDistante throws, the
                        // flag stays false and the RuntimeException propagates.
                        this.cloudInteractionCouranteAEteJouee = false;
                        // ETAPE 2 : traitement de l'interaction declenchee
                        return surInteractionDistante(interAck, cloudInteractionCourante);
                    } catch (JSONException e) {
                        // json associe a l'interaction non valide
                        throw new RuntimeException("ACK::recupererEtJouerInteractionDistante() : json associe non valide : "
                                +nomInteraction+" json => "+cloudInteractionCourante.getJsonDonneesAssociees().getJson()
                                + " (objId : " + cloudInteractionCourante.getObjectId()+ ")");
                    }
                }
            }
        }
        // -1 also covers the cases where the panel is closed, the interaction is local, an
        // interaction is already in progress, or nothing is held.
        return -1;
    }

    /**
     * Methode de traitement d'une interaction distante.
     * @param interAck : interaction recue
     * @param interaction : l'interaction cloud
     * @return le delai, en millisecondes, qui doit s'ecouler avant d'appeler de nouveau la methode.
     */
    int surInteractionDistante(ChoixKlaxonCloudInformation.ChoixKlaxonInteractionsDistante interAck, CloudInteraction interaction)
            throws JSONException
    {
        JSONObject jsonactionBouton = new JSONObject(interaction.getJsonDonneesAssociees().getJson());
        int indexBoutonAppuye = -1;
        int delaiAppelOtherIHM = 0;

        switch (interAck) {
            /*************************
             * interAck : ClicPreselection
             *************************/
            case ClicPreselection:
                StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "Recep. CI ClicPreselection");
                ChoixKlaxonInfosDecodeesJson infosDecodeesJson =
                        afficheurChoixKlaxonCloudManager.decoderJsonClicPreselection(jsonactionBouton);
                switch (infosDecodeesJson.getChoixUtilisationKlaxon()) {
                    case Utiliser:
                        indexBoutonAppuye = INDEX_BOUTON_KLAXON;
                        preselectionOuSelectionAction(indexBoutonAppuye, false);
                        break;
                    case NePasUtiliser:
                        indexBoutonAppuye = INDEX_BOUTON_CHOC;
                        preselectionOuSelectionAction(indexBoutonAppuye, false);
                        break;
                    default:
                        throw new RuntimeException("Erreur : reception interaction "+infosDecodeesJson.getChoixUtilisationKlaxon()+" typée ClicPreselection");
                }
                // A preselection is marked played and stored directly in the local box. Clearing
                // cloudInteractionCourante lets the next call pick up a new interaction.
                this.cloudInteractionCourante.setaEteJouee();
                CloudInteraction.getBox().put(this.cloudInteractionCourante);
                StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "  -> CI setaEteJouee()");
                this.cloudInteractionCouranteAEteJouee = true;
                this.cloudInteractionCourante = null;
                break;
            /********************************
             * interAck : ClicPourValidationChoixKlaxon
             *******************************/
            case ClicPourValidationChoixKlaxon:
                StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "Recep. CI ClicPourValidationChoixKlaxon");
                ChoixKlaxonInfosDecodeesJson infosDecodeesJson2 =
                        afficheurChoixKlaxonCloudManager.decoderJsonClicPourValidationKlaxon(jsonactionBouton);
                switch (infosDecodeesJson2.getChoixUtilisationKlaxon()) {
                    case Utiliser:
                        indexBoutonAppuye = INDEX_BOUTON_KLAXON;
                        preselectionOuSelectionAction(indexBoutonAppuye, true);
                        break;
                    case NePasUtiliser:
                        indexBoutonAppuye = INDEX_BOUTON_CHOC;
                        preselectionOuSelectionAction(indexBoutonAppuye, true);
                        break;
                    default:
                        throw new RuntimeException("Erreur : reception interaction "+infosDecodeesJson2.getChoixUtilisationKlaxon()+" typée ClicPourValidationChoixKlaxon");
                }
                // A validation is handed to the engine for saving instead of being put in the box
                // here. cloudInteractionCourante and the guard flag are left set until
                // actionSurFinSlideOut resets them.
                this.cloudInteractionCourante.setaEteJouee();

                this.moteurGraphique.mettreCloudInteractionEnSauvegarde(this.cloudInteractionCourante);
                StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "  -> CI mettreCloudInteractionEnSauvegarde()");

                // delai avant le prochain appel, le temps que l'IHM se retire
                delaiAppelOtherIHM = 500; // ms
                break;
        }

        return delaiAppelOtherIHM;
    }

    // --------------------------------------------------------------------------------------
    //          GESTION CLIC
    // --------------------------------------------------------------------------------------

    /**
     * @return true si l'IHM est visible et que le point est dans la zone de l'IHM
     */
    public boolean contientPoint(SPoint point) {
        return isIhmEstVisible()
                && (!moteurGraphique.isModeTablette() || point.getX() > xStartAfficheur)
                && point.getY() >= ordonneeAffichageSpritesSousEcran;
    }

    /**
     * Traite un clic sur l'IHM : preselection ou validation du bouton clique
     * (directement hors ligne, via une interaction cloud en ligne).
     */
    @Override
    public ResultatClic clic(SPoint point) {
        boolean clicConsomme = false;
        boolean infosContextuellesAffichees = false;

        if (interactionAutorisee(afficheurChoixKlaxonCloudManager)) {
            int indexBoutonAppuye;
            if (!moteurGraphique.isModeTablette() || point.getX() > xStartAfficheur) {
                if (point.getY() >= ordonneeAffichageSpritesSousEcran) {
                    // Column index starting at 1, because 0 is INDEX_AUCUN_BOUTON. Example, tablet
                    // with a 2048 px screen: xStartAfficheur=1024 and button width 512. A click at
                    // x=1600 gives floor(576/512)+1 = 2, the shock button. On a 1080 px phone
                    // (width 540), x=300 gives 1, the horn button.
                    indexBoutonAppuye = (int) Math.floor((point.getX() - xStartAfficheur) / (float) largeurSpriteBouton)+1;
                    if (!moteurGraphique.isPartieCouranteEstEnLigne()) {
                        // Records whether contextual infos were shown. The next line forces
                        // clicConsomme to true even when preselectionOuSelectionAction changed
                        // nothing. An index of 3 (a click at the right edge) matches no button, so
                        // the state stays unchanged.
                        clicConsomme = infosContextuellesAffichees = preselectionOuSelectionAction(indexBoutonAppuye, true);

                        // pour repercuter le changement de sprite :
                        clicConsomme = true;
                    }
                    else {
                        // partie en ligne : gestion click EN LIGNE
                        ChoixKlaxonCloudInformation.ChoixKlaxonDisponibles cloudChoixKlaxon;
                        switch (indexBoutonAppuye) {
                            case INDEX_BOUTON_KLAXON:
                                cloudChoixKlaxon = ChoixKlaxonCloudInformation.ChoixKlaxonDisponibles.Utiliser;
                                break;
                            case INDEX_BOUTON_CHOC:
                                cloudChoixKlaxon = ChoixKlaxonCloudInformation.ChoixKlaxonDisponibles.NePasUtiliser;
                                break;
                            default:
                                throw new RuntimeException("AfficheurChoixKlaxon::clic() indexBoutonAppuye hors valeurs : "+indexBoutonAppuye);
                        }

                        // Kept until the cloud manager reports the post result.
                        // interactionPreselectionActionKlaxonPostee,
                        // interactionClicPourValidationKlaxonPostee and surErreurDePublication all
                        // reset it to -1.
                        partieEnLigne_indexBoutonAppuye = indexBoutonAppuye;
                        // selon l'etat courant associe a l'index du bouton clique,
                        // on enverra une interaction specifique au cloud :
                        if (indexBoutonAppuye != indexBoutonActuellementPreselectionne) {
                            // envoie interaction cloud de preselection
                            afficheurChoixKlaxonCloudManager.posterInteractionClicSurActionKlaxon(cloudChoixKlaxon);
                            clicConsomme = true;
                            // Reported from the list alone, before the preselection is confirmed
                            // by the post callback. A validation click never shows infos.
                            if (listeInfosContextuelles != null)
                                infosContextuellesAffichees = true;
                            else
                                infosContextuellesAffichees = false;
                        }
                        else {
                            // envoie interaction cloud pour validation des choix
                            afficheurChoixKlaxonCloudManager.posterInteractionClicPourValidationKlaxon(cloudChoixKlaxon);
                            clicConsomme = true;
                            infosContextuellesAffichees = false;
                        }
                    }
                }
            }
        }
        return new ResultatClic(clicConsomme, infosContextuellesAffichees);
    }

    /**
     * Methode appelee une fois l'interaction de preselection postee.
     */
    void interactionPreselectionActionKlaxonPostee() {
        // The preselection post succeeded, so the local display now follows what was sent.
        preselectionOuSelectionAction(partieEnLigne_indexBoutonAppuye, false);
        partieEnLigne_indexBoutonAppuye = -1;
    }
    void interactionClicPourValidationKlaxonPostee() {
        preselectionOuSelectionAction(partieEnLigne_indexBoutonAppuye, true);
        partieEnLigne_indexBoutonAppuye = -1;
    }
    /**
     * The post failed. The preselection is left unchanged and only the pending index is dropped,
     * so the player can click again.
     */
    void surErreurDePublication() {
        String msg = moteurGraphique.getResources().getString(R.string.publication_cloud_echouee);
        StickyApp.afficherMessageParToastOnUIThread(moteurGraphique, msg, Toast.LENGTH_LONG);
        partieEnLigne_indexBoutonAppuye = -1;
    }

    /**
     * Cette methode s'occupe d'effectuer les actions de l'IHM en fonction du bouton appuye :
     * - preselection du bouton appuye s'il n'est pas deja preselectionne,
     * - sinon validation du choix si demande.
     * @param indexBoutonAppuye : bouton appuye
     * @param effectuerSelectionDesactlement : si a true et que le bouton est deja preselectionne,
     * le choix est valide et l'IHM se retire ; sinon seule la preselection est effectuee.
     * @return true si des infos contextuelles ont ete affichees
     */
    private boolean preselectionOuSelectionAction(
            int indexBoutonAppuye, boolean effectuerSelectionDesactlement)
    {
        boolean infosContextuellesAffichees = false;

        // si ce bouton n'est pas déjà celui selectionne, on dé-selectionne le bouton actuel
        // et on restaure le sprite nbKlaxons
        if (indexBoutonAppuye!=indexBoutonActuellementPreselectionne
                && indexBoutonActuellementPreselectionne!=INDEX_AUCUN_BOUTON
        )
        {
            boutonActuellementPreselectionne.deselectionner();
            if (indexBoutonActuellementPreselectionne==INDEX_BOUTON_KLAXON) {
                spriteIcNbKlaxons.setFrame(Math.min(5, nbKlaxonsPossedes));
            }
        }

        // bouton utilisation klaxon : si le klaxon est deja preselectionne on ne decremente pas le sprite
        if (indexBoutonAppuye==INDEX_BOUTON_KLAXON) {
            if (indexBoutonActuellementPreselectionne!=INDEX_BOUTON_KLAXON) {
                spriteIcNbKlaxons.setFrame(Math.max(0, Math.min(5, nbKlaxonsPossedes-1))); // decrementer le sprite de 1
                spritesBoutonKlaxon.selectionner();
                boutonActuellementPreselectionne = spritesBoutonKlaxon;
                indexBoutonActuellementPreselectionne = INDEX_BOUTON_KLAXON;
                // Contextual infos appear only while the horn is preselected. Preselecting or
                // validating the shock hides them.
                infosContextuellesAffichees = afficherInfosContextuelles();
            } else if (effectuerSelectionDesactlement) {
                // pour indiquer la selection à la partie :
                klaxonEstChoisi = true;
                masquerInfosContextuelles();
                demarrerAnimationSlideOut(); // demontage IHM
            }
        }

        // bouton chocs : en fonction de l'etat du flag grosChoc vs petitChoc
        else if (indexBoutonAppuye==INDEX_BOUTON_CHOC) {
            if (indexBoutonActuellementPreselectionne!=INDEX_BOUTON_CHOC) {
                spriteChocAffiche().selectionner();
                masquerInfosContextuelles();
                boutonActuellementPreselectionne = spriteChocAffiche();
                indexBoutonActuellementPreselectionne = INDEX_BOUTON_CHOC;
            } else if (effectuerSelectionDesactlement) {
                // pour indiquer la selection à la partie :
                klaxonEstChoisi = false;
                masquerInfosContextuelles();
                demarrerAnimationSlideOut();
            }
        }

        return infosContextuellesAffichees;
    }

    private boolean afficherInfosContextuelles() {
        if (listeInfosContextuelles!=null) {
            for (InfosContextuelles infosContextuelles : listeInfosContextuelles) {
                moteurGraphique.afficherInfoscontextuelles(infosContextuelles, false);
            }
            return true;
        }
        return false;
    }

    private void masquerInfosContextuelles() {
        if (listeInfosContextuelles!=null) {
            for (InfosContextuelles infosContextuelles : listeInfosContextuelles) {
                moteurGraphique.masquerInfoscontextuelles(infosContextuelles);
            }
        }
    }

    // --------------------
    //   IHM (sprites, boutons et clics)
    // --------------------

    /**
     * @return la texture associee au type de sprite (chargee une seule fois puis mise en cache)
     */
    private GameTexture recupererTexturePourBouton(
            SpritesUtils.TypeSprites typeSprites)
    {
        GameTexture texture = mapAssociationTypeBoutonTexture.get(typeSprites);
        if (texture==null) {
            texture = new GameTexture(moteurGraphique);
            // On failure the engine's fatalError is called, and the texture is still cached under
            // its type.
            if (!texture.loadFromAsset("images/" + typeSprites.getImgAssociee()))
                moteurGraphique.fatalError("Error loading sprite");
            mapAssociationTypeBoutonTexture.put(typeSprites, texture);
        }
        return texture;
    }

    /**
     * Cree les boutons et icones permettant la selection dans l'AfficheurChoixKlaxon.
     */
    private void creerSpritesBoutonsSelection()
    {
        // Sprites are built only once per instance. A second call just hides the buttons.
        if(spritesBoutonKlaxon == null) {
            // Index minus one gives the 0-based column. The horn button sits at xStartAfficheur,
            // and the shock button one button width to the right.
            float xBoutonKlaxon = xStartAfficheur + espacementSpriteBoutonsEnX*(INDEX_BOUTON_KLAXON-1);
            float xBoutonChoc = xStartAfficheur + espacementSpriteBoutonsEnX*(INDEX_BOUTON_CHOC-1);
            // Sprites are created with their top at the bottom edge of the screen, one button
            // height below ordonneeAffichageSpritesSousEcran.
            float yBoutons = UIdefaultData.screenHeightWithoutStatusBar;
            // Icon offsets are fractions of the horn button's size. Example with a 540 px button:
            // the count icon sits round(0.64*540)=346 px to the right of the button's left edge.
            float xIcNbKlakons = Math.round(xBoutonKlaxon+POS_X_SPRITE_IC_NB_KLAXONS_PCT_SPRITE_BOUTON*largeurSpriteBouton);
            float yIcNbKlakons = Math.round(yBoutons+POS_Y_SPRITE_IC_NB_KLAXONS_PCT_SPRITE_BOUTON*hauteurSpriteBouton);
            float xIcKlaxonCoequipier = Math.round(xBoutonKlaxon+POS_X_SPRITE_IC_KLAXON_COEQUIPIER_PCT_SPRITE_BOUTON*largeurSpriteBouton);
            float yIcKlaxonCoequipier = Math.round(yBoutons+POS_Y_SPRITE_IC_KLAXON_COEQUIPIER_PCT_SPRITE_BOUTON*hauteurSpriteBouton);

            // Sprite nombre de klaxons du joueur :
            GameTexture texture = recupererTexturePourBouton(SpritesUtils.TypeSprites.UtilKlaxonIcNbKlaxons);
            spriteIcNbKlaxons = moteurGraphique.creerStickySSprite(-1,
                    largeurSpriteIcNbKlaxons, hauteurSpriteIcNbKlaxons,
                    FrameType.COMMON, SpritesUtils.TypeSprites.UtilKlaxonIcNbKlaxons,
                    texture, SSprite.CoucheAffichage.ElementIHMMilieuHaut);
            spriteIcNbKlaxons.setPosition(xIcNbKlakons, yIcNbKlakons);

            // Sprite klaxon possede par un des coequipiers du joueur :
            GameTexture textureKlaxonCoequipier = recupererTexturePourBouton(SpritesUtils.TypeSprites.UtilKlaxonIcEquipe);
            spriteIcKlaxonsCoequipiers = moteurGraphique.creerStickySSprite(-1,
                    largeurSpriteIcKlaxonCoequipier, hauteurSpriteIcKlaxonCoequipier,
                    FrameType.COMMON, SpritesUtils.TypeSprites.UtilKlaxonIcEquipe,
                    textureKlaxonCoequipier, SSprite.CoucheAffichage.ElementIHMMilieuHaut);
            spriteIcKlaxonsCoequipiers.setPosition(xIcKlaxonCoequipier, yIcKlaxonCoequipier);

            // Les boutons :
            // - Klaxon :
            GameTexture texture1 = recupererTexturePourBouton(SpritesUtils.TypeSprites.UtiliserKlaxonOn);
            SSprite spriteKlaxonOn = moteurGraphique.creerStickySSprite(-1,
                    largeurSpriteBouton, hauteurSpriteBouton,
                    FrameType.COMMON, SpritesUtils.TypeSprites.UtiliserKlaxonOn,
                    texture1, SSprite.CoucheAffichage.ElementIHMMilieu);
            spriteKlaxonOn.setPosition(xBoutonKlaxon, yBoutons);
            // Every state sprite starts hidden. SpritesBouton then shows the off or on sprite as
            // the button is deselected or selected.
            spriteKlaxonOn.setDisplayed(false);
            GameTexture texture2 = recupererTexturePourBouton(SpritesUtils.TypeSprites.UtiliserKlaxonOff);
            SSprite spriteKlaxonOff = moteurGraphique.creerStickySSprite(-1,
                    largeurSpriteBouton, hauteurSpriteBouton,
                    FrameType.COMMON, SpritesUtils.TypeSprites.UtiliserKlaxonOff,
                    texture2, SSprite.CoucheAffichage.ElementIHMMilieu);
            spriteKlaxonOff.setPosition(xBoutonKlaxon, yBoutons);
            spriteKlaxonOff.setDisplayed(false);
            spritesBoutonKlaxon = new SpritesBouton(spriteKlaxonOff, spriteKlaxonOn, null);

            // - Gros choc :
            GameTexture texture3 = recupererTexturePourBouton(SpritesUtils.TypeSprites.PasUtiliserKlaxonGrosChocOn);
            // The big and small shock buttons share the same position. spriteChocAffiche picks
            // which one is used for each trigger.
            SSprite spriteChocOn = moteurGraphique.creerStickySSprite(-1,
                    largeurSpriteBouton, hauteurSpriteBouton,
                    FrameType.COMMON, SpritesUtils.TypeSprites.PasUtiliserKlaxonGrosChocOn,
                    texture3, SSprite.CoucheAffichage.ElementIHMMilieu);
            spriteChocOn.setPosition(xBoutonChoc, yBoutons);
            spriteChocOn.setDisplayed(false);
            GameTexture texture4 = recupererTexturePourBouton(SpritesUtils.TypeSprites.PasUtiliserKlaxonGrosChocOff);
            SSprite spriteChocOff = moteurGraphique.creerStickySSprite(-1,
                    largeurSpriteBouton, hauteurSpriteBouton,
                    FrameType.COMMON, SpritesUtils.TypeSprites.PasUtiliserKlaxonGrosChocOff,
                    texture4, SSprite.CoucheAffichage.ElementIHMMilieu);
            spriteChocOff.setPosition(xBoutonChoc, yBoutons);
            spriteChocOff.setDisplayed(false);
            spritesBoutonGrosChoc = new SpritesBouton(spriteChocOff, spriteChocOn, null);

            // - Petit choc :
            GameTexture texture5 = recupererTexturePourBouton(SpritesUtils.TypeSprites.PasUtiliserKlaxonPetitChocOn);
            SSprite spriteChocOn2 = moteurGraphique.creerStickySSprite(-1,
                    largeurSpriteBouton, hauteurSpriteBouton,
                    FrameType.COMMON, SpritesUtils.TypeSprites.PasUtiliserKlaxonPetitChocOn,
                    texture5, SSprite.CoucheAffichage.ElementIHMMilieu);
            spriteChocOn2.setPosition(xBoutonChoc, yBoutons);
            spriteChocOn2.setDisplayed(false);
            GameTexture texture6 = recupererTexturePourBouton(SpritesUtils.TypeSprites.PasUtiliserKlaxonPetitChocOff);
            SSprite spriteChocOff2 = moteurGraphique.creerStickySSprite(-1,
                    largeurSpriteBouton, hauteurSpriteBouton,
                    FrameType.COMMON, SpritesUtils.TypeSprites.PasUtiliserKlaxonPetitChocOff,
                    texture6, SSprite.CoucheAffichage.ElementIHMMilieu);
            spriteChocOff2.setPosition(xBoutonChoc, yBoutons);
            spriteChocOff2.setDisplayed(false);
            spritesBoutonPetitChoc = new SpritesBouton(spriteChocOff2, spriteChocOn2, null);

            // Registered in listeSpritesSousEcran, which finDePartie clears.
            listeSpritesSousEcran.add(spriteIcNbKlaxons);
            listeSpritesSousEcran.add(spriteIcKlaxonsCoequipiers);

            listeSpritesSousEcran.add(spriteKlaxonOn);
            listeSpritesSousEcran.add(spriteKlaxonOff);
            listeSpritesSousEcran.add(spriteChocOff);
            listeSpritesSousEcran.add(spriteChocOn);
            listeSpritesSousEcran.add(spriteChocOff2);
            listeSpritesSousEcran.add(spriteChocOn2);
        }
        else {
            // sprites deja crees : on masque simplement les boutons
            spritesBoutonKlaxon.masquerBouton();
            spritesBoutonGrosChoc.masquerBouton();
            spritesBoutonPetitChoc.masquerBouton();
        }
    }

    /**
     * En fin d'apparition, pour une interaction locale en partie en ligne,
     * verifie et corrige les CloudInteraction en incoherence.
     */
    @Override
    protected void actionSurFinSlideIn() {
        // Only the local player's side of an online game runs the consistency check.
        // afficheurChoixKlaxonCloudManager is non-null in that case.
        if (typeInteraction==TypeInteraction.Locale && moteurGraphique.isPartieCouranteEstEnLigne()) {
            afficheurChoixKlaxonCloudManager.verifierEtCorrigerCIEnIncoherence(getMoteurGraphique());
        }
    }

    @Override
    protected void actionSurFinSlideOut() {
        // masquage des boutons
        spritesBoutonKlaxon.masquerBouton();
        spriteChocAffiche().masquerBouton();
        // on notifie le moteur :
        moteurGraphique.surChoixUtilisationKlaxon(klaxonEstChoisi);

        // fermeture IHM :
        choixKlaxonEnCours = false;
        cloudInteractionCourante = null;
        cloudInteractionCouranteAEteJouee = true;
    }

}
