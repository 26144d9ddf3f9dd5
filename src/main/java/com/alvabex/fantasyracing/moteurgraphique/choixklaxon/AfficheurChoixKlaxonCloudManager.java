package com.alvabex.fantasyracing.moteurgraphique.choixklaxon;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.decodeursjson.choixklaxon.ChoixKlaxonDecodeurJson;
import com.alvabex.fantasyracing.cloudcode.decodeursjson.choixklaxon.ChoixKlaxonInfosDecodeesJson;
import com.alvabex.fantasyracing.cloudcode.gestionincoherences.GestionnaireIncoherenceCloudInteractionLocale;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.cloudcode.localdata.JsonString;
import com.alvabex.fantasyracing.cloudcode.localdata.utils.ChoixKlaxonCloudInformation;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.utils.InteractionCloudManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AfficheurChoixKlaxon : gestion des accès au cloud, publications etc
 */

@SuppressWarnings({"SpellCheckingInspection", "FieldCanBeLocal"})
public class AfficheurChoixKlaxonCloudManager extends InteractionCloudManager
{
    // Tag used for the local and Firebase logs of inconsistency handling.
    private final static String LOG_TAG = AfficheurChoixKlaxonCloudManager.class.getSimpleName();

    // Infos prov pour mém tampon les infos nécessaires à l'interaction choix action : avant de les
    // poster
    ChoixKlaxonCloudInformation.ChoixKlaxonDisponibles choixActionEnPublication;

    // type interaction en cours de traitement ( preselection / validation )
    ChoixKlaxonCloudInformation.ChoixKlaxonInteractionsDistante interactionEnAttenteDePublication;

    // Owning displayer. It supplies the engine version, the player id and the graphics engine, and
    // receives every outcome callback.
    AfficheurChoixKlaxon afficheurChoixKlaxon;

    public AfficheurChoixKlaxonCloudManager(AfficheurChoixKlaxon afficheurChoixKlaxon )
    {
        // The displayer is dereferenced before any assignment, so it must be non-null. Its
        // graphics engine is handed to the base manager.
        super(afficheurChoixKlaxon.getMoteurGraphique());
        this.afficheurChoixKlaxon = afficheurChoixKlaxon;
    }

    // ----------------------------------------------------------------------------------------
    // -----------  publication d'une interaction choix de l'action
    // ----------------------------------------------------------------------------------------

    /**
     * Publier l'interaction du joueur
     * @param choixActionEnPublication : choix du joueur
     */
    void posterInteractionClicSurActionKlaxon(ChoixKlaxonCloudInformation.ChoixKlaxonDisponibles
            choixActionEnPublication)
    {

        // info infos publi
        this.choixActionEnPublication = choixActionEnPublication;

        // json donnees
        String jsonAction = ecrireJsonClicSurAction( choixActionEnPublication) ;
        JsonString donneesJson = new JsonString() ;
        // Wrapping the single pair in braces yields a one-key object, e.g. {"<clic key>":"<action
        // name>"}. Both parts depend on the engine version.
        donneesJson.setJson("{" + jsonAction + "}");

        // set var d'état pour réception broadcast : d'abord rappel des nouvelles infos :
        // type interaction en attente de publication
        interactionEnAttenteDePublication = ChoixKlaxonCloudInformation.ChoixKlaxonInteractionsDistante.ClicPreselection ;

        // The pending type and its data key are recorded before posting, so the state is already
        // in place when the save broadcast arrives.
        jsonDataKeyInteractionEnAttenteDePublication =
                interactionEnAttenteDePublication.getJsonDataKey
                        (afficheurChoixKlaxon.getVersionMoteurDeJeu()) ;

        // publi
        posterCloudInteraction(new CloudInteraction(afficheurChoixKlaxon.getMoteurGraphique()
                .getIdPartieCouranteEnLigne(), afficheurChoixKlaxon.objectIdJoueur,
                interactionEnAttenteDePublication.getTypeCloudInteraction(),
                interactionEnAttenteDePublication.getJsonDataKey
                        (afficheurChoixKlaxon.getVersionMoteurDeJeu()), donneesJson)) ;

    }

    // Publishes the player's validation click. It sends the same one-key payload as a
    // preselection, but as a ClicPourValidationChoixKlaxon interaction.
    void posterInteractionClicPourValidationKlaxon( ChoixKlaxonCloudInformation
                                                            .ChoixKlaxonDisponibles
            choixActionEnPublication)
    {

        // info infos publi
        this.choixActionEnPublication = choixActionEnPublication;

        // json donnees
        String jsonAction = ecrireJsonClicSurAction( choixActionEnPublication) ;
        JsonString donneesJson = new JsonString() ;
        donneesJson.setJson("{" + jsonAction + "}");

        // set var d'état pour réception broadcast : d'abord rappel des nouvelles infos :
        // type interaction en attente de publication
        interactionEnAttenteDePublication =
                ChoixKlaxonCloudInformation.ChoixKlaxonInteractionsDistante
                        .ClicPourValidationChoixKlaxon ;

        // As for preselection, the data key is recorded before posting so the broadcast handler
        // finds a matching state.
        jsonDataKeyInteractionEnAttenteDePublication =
                interactionEnAttenteDePublication.getJsonDataKey
                        (afficheurChoixKlaxon.getVersionMoteurDeJeu()) ;

        // publi
        posterCloudInteraction(new CloudInteraction(afficheurChoixKlaxon.getMoteurGraphique()
                .getIdPartieCouranteEnLigne(), afficheurChoixKlaxon.objectIdJoueur,
                interactionEnAttenteDePublication.getTypeCloudInteraction(),
                interactionEnAttenteDePublication.getJsonDataKey
                        (afficheurChoixKlaxon.getVersionMoteurDeJeu()), donneesJson)) ;

    }

    /**
     * Ecrire le json pour une interaction : choix de l'action
     * @param choixUtilisationInfosProvisoiresPostageDequeue : choix du joueur
     * @return : json
     */
    private String ecrireJsonClicSurAction(ChoixKlaxonCloudInformation
                                                   .ChoixKlaxonDisponibles
                                                   choixUtilisationInfosProvisoiresPostageDequeue)
    {

        // Returns one quoted key/value pair without braces, so callers must add them. The action
        // name is inserted as-is between the quotes.
        String json = "\"" +
                ChoixKlaxonCloudInformation.getJsonKeyClicSurKlaxon
                        (afficheurChoixKlaxon.getVersionMoteurDeJeu()) +
                "\":\"" +
                choixUtilisationInfosProvisoiresPostageDequeue.getJsonNomAction(
                        afficheurChoixKlaxon.getVersionMoteurDeJeu()) +
                "\"" ;
        return json ;

    }

    // ----------------------------------------------------------------------------------------
    // ----------- enregistrement de l'interaction CI (broadcast reçu de sauvegarde ok)
    // ----------------------------------------------------------------------------------------

    /**
     * Décoder le json d'une interaction : preselection
     * @param jsonAssociee : json
     * @return : infos décodées : ici le choix action
     * @throws JSONException : erreurs décodage DEQ
     */
    public ChoixKlaxonInfosDecodeesJson decoderJsonClicPreselection(JSONObject jsonAssociee) throws JSONException
    {
        // Keys depend on the engine version, so decoding uses the version currently reported by
        // the displayer.
        return ChoixKlaxonDecodeurJson.decoderJsonClicPreselection(jsonAssociee,
                afficheurChoixKlaxon.getVersionMoteurDeJeu()) ;
    }

    // Decodes a validation click with the preselection decoder, for the current engine version.
    public ChoixKlaxonInfosDecodeesJson decoderJsonClicPourValidationKlaxon(JSONObject jsonAssociee) throws JSONException
    {
        return ChoixKlaxonDecodeurJson.decoderJsonClicPreselection(jsonAssociee,
                afficheurChoixKlaxon.getVersionMoteurDeJeu()) ;
    }

    /**
     * name action en attente de publication
     */
    @Override
    protected String getNomInteractionEnAttenteDePublication ()
    {
        // Requires a prior post or an inconsistency restore to have set the pending interaction.
        // Before that it is null, and name() throws.
        return this.interactionEnAttenteDePublication.name();
    }

    /**
     * Action suite réception broadcast fin publication
     *
     * @param nomInteraction    : action en cours de traitement (Cool)
     * @param idPublication     : id publication
     * @param succes            : sauvegarde cool (-> 1 objet Cloud créé et en local)
     * @param idCloudInteractionSauvegardee : objectId de CI si sauvegarde ok
     */
    @Override
    protected void surReceptionBroadcastPublicationInteraction (String nomInteraction, long
                                                                        idPublication,
                                                                boolean succes,
                                                                String idCloudInteractionSauvegardee)
    {
        // Dispatch uses the stored pending interaction, not the nomInteraction parameter, so the
        // outcome is routed by whichever type was last posted or restored. This field must be set
        // beforehand; switching on a null enum throws a NullPointerException.
        switch (this.interactionEnAttenteDePublication)
        {
            // -------- preselection action klaxon ---------------------------------
            case ClicPreselection:

                // On success the local interaction is marked as played before the replay is
                // advanced. On failure the displayer is told and nothing is marked.
                if (succes)
                {
                    // MAJ "aEteJouee" de la CloudInteraction locale
                    // timing de la MAJ : ici, ou après décodage succès de l'interaction en attente
                    // Réfléchir en fonction des gestions d'incohérences, et de leur scénarios
                    majAEteJoueeCloudInteraction(idCloudInteractionSauvegardee);

                    // répercussion action :
                    // - faire avancer le rejeu du moteur de jeu
                    afficheurChoixKlaxon.interactionPreselectionActionKlaxonPostee();
                }
                else
                {
                    // répercussion action
                    afficheurChoixKlaxon.surErreurDePublication();
                }

                break;

            // -------- clic pour validation de l'action klaxon -----------------------
            case ClicPourValidationChoixKlaxon:

                // Unlike preselection, a successful validation prepares the interaction for saving
                // instead of marking it as played here.
                if (succes)
                {
                    // prépa CIPR pour sauvegarde (set account id ...)
                    // & lancera mettreCloudInteraction()
                    preparerCloudInteractionPourSauvegarde(afficheurChoixKlaxon.getMoteurGraphique(),
                            idCloudInteractionSauvegardee);

                    // répercussion action :
                    // - [tps de la répercussion : après preparerCloudInteractionPourSauvegarde ?]
                    // - faire avancer le rejeu du moteur de jeu
                    afficheurChoixKlaxon.interactionClicPourValidationKlaxonPostee();
                }
                else
                {
                    // répercussion action
                    afficheurChoixKlaxon.surErreurDePublication();
                }

                break;

            // Any other pending type is ignored, but the choice being published is still cleared
            // below.
            default:
                break;
        }

        // maj etat
        this.choixActionEnPublication = null ;

    }

    // ----------------------------------------------------------------------------------------
    // -----------  gestion des incohérences
    // ----------------------------------------------------------------------------------------

    /**
     * Verif cohérence des CI sauvegardées et locales, activation & lancement procedures de
     * résolution si besoin,
     * Dans l'activité où l'objet est lié, en FCT INIT de la partie jeu en ligne (après traitements
     * logiques de synchro)
     */
    @Override
    protected boolean verifierEtCorrigerCIEnIncoherence(MoteurGraphique
                                                                    moteurGraphique)
    {
        // log action méthode
        StickyApp.logLocalEtFirebase(LOG_TAG,"MoteurGraphique - GestInco - ","AfficheurChoixKlaxon : " +
                "init, verif des incohérences") ;

        // est-on en incohérence ? (cause : gestion incoh rejeu etc ...)
        GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence typeIncoherence =
                verifierCoherenceInteractions() ;

        // With no inconsistency nothing is replayed, and true is returned directly.
        if (typeIncoherence != GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence.Aucune)
        {
            // récupérer la CI en incohérence
            CloudInteraction cloudInteractionEnIncoherence = recupererCIEnIncoherence();

            StickyApp.logLocalEtFirebase(LOG_TAG,"MoteurGraphique - GestInco - ",
                    "CI en incohérence : " + cloudInteractionEnIncoherence.getNomInteraction()) ;

            // interaction incohérente enregistrée par AfficheurChoixKlaxon lui-même
            ChoixKlaxonCloudInformation.ChoixKlaxonInteractionsDistante
                    interactionEnIncoherence = ChoixKlaxonCloudInformation
                    .ChoixKlaxonInteractionsDistante.estUneInteractionChoixKlaxon(
                            cloudInteractionEnIncoherence.getNomInteraction(),
                            afficheurChoixKlaxon.getVersionMoteurDeJeu()) ;

            // The inconsistent interaction must belong to this displayer. Otherwise this stops
            // with a RuntimeException carrying its name and objectId.
            if (interactionEnIncoherence == null)
            {
                // Fails hard rather than replaying an interaction that belongs to another
                // displayer.
                throw new RuntimeException("AfficheurChoixKlaxon : verifierEtCorrigerCIEnIncoherence CI " +
                        "incoherente récupérée ne concerne le pas : " +
                        cloudInteractionEnIncoherence.getNomInteraction() + " / " +
                        cloudInteractionEnIncoherence.getObjectId());
            }
            else
            {
                // type éncoh 1 ou 2 ?
                if (typeIncoherence == GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence.Type1)
                {
                    // log
                    StickyApp.logLocalEtFirebase(LOG_TAG,"MoteurGraphique - GestInco - ",
                            "incohérence type 1, lct procédure résolution...") ;


                    // set var AfficheurChoixKlaxon : pour rendre prêt si pas encore fait
                    this.interactionEnAttenteDePublication = interactionEnIncoherence ;

                    // déco json

                    try
                    {
                        // Stored JSON that cannot be parsed raises JSONException, which is
                        // rethrown below as a RuntimeException.
                        JSONObject jsonAssocieeCloudInteractionEnIncoherence = new JSONObject
                                (cloudInteractionEnIncoherence.getJsonDonneesAssociees().getJson
                                        ());
                        // Assigned only when the interaction name equals one of the two keys
                        // below, each computed for the current engine version.
                        ChoixKlaxonInfosDecodeesJson infosDecodeesJson = null;

                        // décodage suivant le type d'interaction
                        if (cloudInteractionEnIncoherence.getNomInteraction()
                                .equals(ChoixKlaxonCloudInformation.ChoixKlaxonInteractionsDistante
                                        .ClicPreselection.getJsonDataKey(
                                                afficheurChoixKlaxon.getVersionMoteurDeJeu())))
                        {
                            // décodage
                            infosDecodeesJson = decoderJsonClicPreselection
                                    (jsonAssocieeCloudInteractionEnIncoherence);
                            // + set var infosInteractionEnAttente
                            this.choixActionEnPublication = infosDecodeesJson
                                    .getChoixUtilisationKlaxon() ;
                        }

                        else if (cloudInteractionEnIncoherence.getNomInteraction()
                                .equals(ChoixKlaxonCloudInformation.ChoixKlaxonInteractionsDistante
                                        .ClicPourValidationChoixKlaxon
                                        .getJsonDataKey(afficheurChoixKlaxon.getVersionMoteurDeJeu
                                                ())))
                        {
                            // décodage
                            infosDecodeesJson = decoderJsonClicPourValidationKlaxon
                                    (jsonAssocieeCloudInteractionEnIncoherence);
                            // + set var infosInteractionEnAttente
                            this.choixActionEnPublication = infosDecodeesJson
                                    .getChoixUtilisationKlaxon() ;
                        }

                        // gestion état AfficheurActionEncours en fonction de json décodé
                        switch (infosDecodeesJson.getChoixUtilisationKlaxon())
                        {
                            case Utiliser :
                                // Index 1 stands for Utiliser and 2 for NePasUtiliser. Any other
                                // choice leaves the previously pressed index untouched.
                                this.afficheurChoixKlaxon.partieEnLigne_indexBoutonAppuye = 1 ;
                                break;
                            case NePasUtiliser :
                                this.afficheurChoixKlaxon.partieEnLigne_indexBoutonAppuye = 2 ;
                                break;
                            default:
                                break;
                        }

                        // exec procédure résolution incohérence type 1 + callback fin afficheur
                        // (lancera mettreCloudInteraction()
                        lancerResolutionIncoherenceType1();
                    }
                    catch (JSONException e)
                    {
                        // A parse or decode failure during type 1 replay aborts initialisation
                        // with the JSON error message.
                        throw new RuntimeException("AfficheurChoixAction" +
                                " : erreur rejeu CI locale incoherente type 1 : " +
                                e.getMessage()) ;
                    }
                }

                else if (typeIncoherence == GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence.Type2)
                {
                    // log
                    StickyApp.logLocalEtFirebase(LOG_TAG,"MoteurGraphique - GestInco - ",
                            "incohérence type 2, on joue l'interaction") ;

                    // set Afficheur en fonction de la CI récup + préparer enregistrement CI avec
                    // intégrité (set etc) si besoin (fonction au cas par cas suivant type de CI)

                    try
                    {
                        // décodage json
                        JSONObject jsonAssocieeCloudInteractionEnIncoherence = new JSONObject
                                (cloudInteractionEnIncoherence.getJsonDonneesAssociees().getJson
                                        ());

                        // Names are compared against version-dependent keys, so the same engine
                        // version must be used as at publication time.
                        if (cloudInteractionEnIncoherence.getNomInteraction()
                                .equals(ChoixKlaxonCloudInformation.ChoixKlaxonInteractionsDistante
                                        .ClicPreselection.getJsonDataKey(
                                                afficheurChoixKlaxon.getVersionMoteurDeJeu())))
                        {
                            // décodage json
                            ChoixKlaxonInfosDecodeesJson infosDecodeesJson =
                                    decoderJsonClicPreselection(jsonAssocieeCloudInteractionEnIncoherence);

                            // gestion AfficheurChoixKlaxon.action en fonction du json
                            switch (infosDecodeesJson.getChoixUtilisationKlaxon()){
                                case Utiliser:
                                    // Same mapping as in the type 1 path: 1 for Utiliser, 2 for
                                    // NePasUtiliser.
                                    this.afficheurChoixKlaxon.partieEnLigne_indexBoutonAppuye = 1 ;
                                    break;
                                case NePasUtiliser:
                                    this.afficheurChoixKlaxon.partieEnLigne_indexBoutonAppuye = 2 ;
                                    break;
                                default:
                                    break;
                            }

                            // repercussion
                            afficheurChoixKlaxon.interactionPreselectionActionKlaxonPostee();

                            // maj "aEteJouee" de la CloudInteraction
                            cloudInteractionEnIncoherence.setaEteJouee();

                            // enregistra CI localement, comme si enregistrée avec succès (SDK) en
                            // cloud -> la sauvegarde sera ensuite effectuée avec le prochain clic
                            // bouton valider action
                            CloudInteraction.getBox().put(cloudInteractionEnIncoherence) ;

                            // The preselection replay is stored locally as played and reported as
                            // resolved. Its cloud save is left to the next validation click.
                            return true ;
                        }

                        else if (cloudInteractionEnIncoherence.getNomInteraction()
                                .equals(ChoixKlaxonCloudInformation.ChoixKlaxonInteractionsDistante
                                        .ClicPourValidationChoixKlaxon.getJsonDataKey(
                                                afficheurChoixKlaxon.getVersionMoteurDeJeu())))
                        {
                            // This inner handler repeats the outer one's message, so a decode
                            // failure here reports the same text as one at the outer parse.
                            try
                            {
                                // MAJ "aEteJouee" de la CloudInteraction
                                cloudInteractionEnIncoherence.setaEteJouee();

                                // CIPR déjà prête, sera box.put() par le moteurGraphique lors de
                                // la MAJ PartieClouf suite à publi action terminée

                                // préparer CPR pour sauvegarde et lancer sauvegarde (SDK) en cloud
                                // + MAJ locale (callback broadcast)
                                moteurGraphique.mettreCloudInteractionEnSauvegarde
                                        (cloudInteractionEnIncoherence) ;

                                // décodage json
                                ChoixKlaxonInfosDecodeesJson infosDecodeesJson =
                                        decoderJsonClicPreselection(jsonAssocieeCloudInteractionEnIncoherence);

                                // gestion AfficheurChoixKlaxon.action en fonction du json
                                switch (infosDecodeesJson.getChoixUtilisationKlaxon())
                                {
                                    case Utiliser:
                                        // Same mapping as in the type 1 path: 1 for Utiliser, 2
                                        // for NePasUtiliser. Set after the save request has been
                                        // made and before the replay advances.
                                        this.afficheurChoixKlaxon.partieEnLigne_indexBoutonAppuye = 1 ;
                                        break;
                                    case NePasUtiliser:
                                        this.afficheurChoixKlaxon.partieEnLigne_indexBoutonAppuye = 2 ;
                                        break;
                                    default:
                                        break;
                                }

                                // répercussion publication action dans le déroulement du jeu :
                                // faire avancer le rejeu du moteur de jeu
                                this.afficheurChoixKlaxon.interactionClicPourValidationKlaxonPostee();

                            }
                            catch (JSONException e)
                            {
                                throw new RuntimeException("AfficheurChoixKlaxon" +
                                        " : erreur rejeu CI locale incoherente type 2 : " +
                                        e.getMessage()) ;
                            }
                        }

                    }
                    catch (JSONException e)
                    {
                        // A parse or decode failure during type 2 replay aborts initialisation
                        // with the JSON error message.
                        throw new RuntimeException("AfficheurChoixKlaxon" +
                                " : erreur rejeu CI locale incoherente type 2 : " +
                                e.getMessage()) ;
                    }
                }

                // Reached after a type 1 resolution has been launched, after a type 2 validation
                // click has been replayed, or when a type 2 name matches neither key. Only the
                // type 2 preselection branch returns true.
                return false ;
            }
        }

        else
        {
            return true ;
        }
    }

    /**
     * Actions à mener pour résoudre l'incohérence, à déterminer par classe dérivée
     * @param typeIncoherence : type incohérence
     * A ne lancer qu'après que l'objet soit créé et prêt à publier
     */
    @Override
    protected void surResolutionIncoherence(GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence typeIncoherence)
    {
        // rien à faire ici ?
    }

}
