package com.alvabex.fantasyracing.moteurgraphique.objets.selections;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.decodeursjson.choixaction.ChoixActionDecodeurJson;
import com.alvabex.fantasyracing.cloudcode.decodeursjson.choixaction.ChoixActionInfosDecodeesJson;
import com.alvabex.fantasyracing.cloudcode.decodeursjson.selectionneurobjet.SelectionneurObjetDecodeurJson;
import com.alvabex.fantasyracing.cloudcode.decodeursjson.selectionneurobjet.SelectionneurObjetInfosDecodees;
import com.alvabex.fantasyracing.cloudcode.gestionincoherences.GestionnaireIncoherenceCloudInteractionLocale;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.cloudcode.localdata.JsonString;
import com.alvabex.fantasyracing.cloudcode.localdata.utils.ChoixActionCloudInformation;
import com.alvabex.fantasyracing.cloudcode.localdata.utils.SelectionneurObjetCloudInformation;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.utils.InteractionCloudManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe de SelectionneurObjets directement liée à la gestion des publications de CloudInteractions
 * et des jsons associés
 */
public class SelectionneurObjetsCloudManager extends InteractionCloudManager {

    /**
     * Tag used for all the incoherence logs sent through StickyApp.
     */
    private static final String LOG_TAG = SelectionneurObjetsCloudManager.class.getSimpleName();

    /**
     * Référence au selectionneur d'objets pour communiquer avec
     */
    SelectionneurObjets selectionneurObjets;


    /**
     * Dernière clé de CloudInteraction postée et attendue
     */
    SelectionneurObjetCloudInformation.SelectionneurObjetInteractionsDistante interactionEnAttenteDePublication;
    /**
     * type d'objet de l'interaction en cours de publication
     */
    Objet.TypeObjet typeObjetEnPublication;



    /**
     * Constructeur de SelectionneurObjetsCloudManager
     * @param selectObjets instance du selectionneur objet auquel ce CinteractionManager s'addresse
     */
    public SelectionneurObjetsCloudManager(SelectionneurObjets selectObjets) {
        super(selectObjets.getMoteurGraphique());
        this.selectionneurObjets = selectObjets;

    }


    /*************** DECODEUR JSON *************/


    /**
     * Déclenche la procédure de décodage du json d'une CI ClicSurObjet embarqué dans sa donnée associéé
     * @param jsonObjet : L'objet json embarqué dans la CI
     *
     * @return Les informations décodées du json
     */
    SelectionneurObjetInfosDecodees decoderJsonObjetPreselectionne(JSONObject jsonObjet) throws JSONException {

        // Keys are read for the current game engine version, the same version used when the json
        // was written.
        return SelectionneurObjetDecodeurJson.decoderJsonClicSurObjet(jsonObjet,selectionneurObjets.getVersionMoteurDeJeu());

    }

    /**
     * Déclenche la procédure de décodage du json d'une CI ClicPourValiderObjet embarqué dans sa donnée associéé
     * @param jsonObjet : L'objet json embarqué dans la CI
     *
     * @return Les informations décodées du json
     */
    SelectionneurObjetInfosDecodees decoderJsonObjetSelectionne(JSONObject jsonObjet)throws JSONException{

        return SelectionneurObjetDecodeurJson.decoderJsonSelectionObjet(jsonObjet,selectionneurObjets.getVersionMoteurDeJeu());
    }



    /*********** GESTION DES INTERACTIONS CLOUD SORTANTES **********/





    /**
     * Procédure de POST d'une CI de type ClicSurObjet
     * poste une CloudInteraction avec json de donnée associée correspondant
     * @param typeObjet type d'objet sélectionné pour la publication
     * @param idProprietaire ID proprio dont c'est l'objet sur lequel le joueur a cliqué
     * @param indexPersonnage index du personnage concerné
     */
    void posterInteractionClicSurObjet(Objet.TypeObjet typeObjet, String idProprietaire,int indexPersonnage){
        // Held until the publication broadcast arrives, which always clears it whether or not the
        // post succeeded.
        typeObjetEnPublication=typeObjet;
        String jsonString = ecrireJsonClicSurObjet(typeObjet,idProprietaire,indexPersonnage);
        JsonString jsonStringJsonStringJoue = new JsonString();
        // The writer returns bare members without braces, so they are wrapped here into one
        // object, for example {"key":"type","idProp":"id","indexPers":"2"}.
        jsonStringJsonStringJoue.setJson("{"+jsonString+"}");
        // Must be set before posting: the broadcast handler chooses its branch from this field and
        // not from the name it receives.
        interactionEnAttenteDePublication = SelectionneurObjetCloudInformation.SelectionneurObjetInteractionsDistante.ClicSurObjet;
        jsonDataKeyInteractionEnAttenteDePublication = interactionEnAttenteDePublication.getJsonDataKey(selectionneurObjets.getVersionMoteurDeJeu());
        CloudInteraction interactionEnCours = new CloudInteraction(selectionneurObjets.getMoteurGraphique().getIdPartieCouranteEnLigne(),selectionneurObjets.objectIdJoueur,interactionEnAttenteDePublication.getTypeCloudInteraction(),interactionEnAttenteDePublication.getJsonDataKey(selectionneurObjets.getVersionMoteurDeJeu()),jsonStringJsonStringJoue);

        posterCloudInteraction(interactionEnCours);
    }

    /**
     * Procédure de POST d'une CI de type ClicPourValiderObjet
     * poste une CloudInteraction avec json de donnée associée correspondant
     * @param objetDecode objet en cours de selection par le joueur pour validation
     * @param idProprietaire Id du propriétaire de l'objet sélectionné
     * @param indexPersonnageProprietaire index du propriétaire de l'objet
     */
    void posterInteractionClicPourValiderObjet(Objet.TypeObjet objetDecode, String idProprietaire, int indexPersonnageProprietaire){
        typeObjetEnPublication = objetDecode;
        String jsonString = ecrireJsonClicPourValiderObjet(objetDecode,idProprietaire,indexPersonnageProprietaire);
        JsonString jsonStringJsonStringJoue = new JsonString();
        jsonStringJsonStringJoue.setJson("{"+jsonString+"}");
        interactionEnAttenteDePublication = SelectionneurObjetCloudInformation.SelectionneurObjetInteractionsDistante.ClicPourValiderObjet;
        jsonDataKeyInteractionEnAttenteDePublication = interactionEnAttenteDePublication.getJsonDataKey(selectionneurObjets.getVersionMoteurDeJeu());
        CloudInteraction interactionEnCours = new CloudInteraction(selectionneurObjets.getMoteurGraphique().getIdPartieCouranteEnLigne(),selectionneurObjets.objectIdJoueur,interactionEnAttenteDePublication.getTypeCloudInteraction(),interactionEnAttenteDePublication.getJsonDataKey(selectionneurObjets.getVersionMoteurDeJeu()),jsonStringJsonStringJoue);

        posterCloudInteraction(interactionEnCours);

    }

    /**
     * Procédure de POST d'une CI de type ClicSurBoutonRetour
     * poste une CloudInteraction avec json de donnée associée correspondant
     */
    void posterInteractionClicSurBoutonRetour(){
        String jsonString = ecrireJsonClicSurBoutonRetour();
        JsonString jsonStringJsonStringJoue = new JsonString();
        jsonStringJsonStringJoue.setJson("{"+jsonString+"}");
        // No object type is published for a return click, so typeObjetEnPublication keeps its
        // previous value.
        interactionEnAttenteDePublication = SelectionneurObjetCloudInformation.SelectionneurObjetInteractionsDistante.ClicBoutonRetour;
        jsonDataKeyInteractionEnAttenteDePublication = interactionEnAttenteDePublication.getJsonDataKey(selectionneurObjets.getVersionMoteurDeJeu());
        CloudInteraction interactionEnCours = new CloudInteraction(selectionneurObjets.getMoteurGraphique().getIdPartieCouranteEnLigne(),selectionneurObjets.objectIdJoueur,interactionEnAttenteDePublication.getTypeCloudInteraction(),interactionEnAttenteDePublication.getJsonDataKey(selectionneurObjets.getVersionMoteurDeJeu()),jsonStringJsonStringJoue);

        posterCloudInteraction(interactionEnCours);
    }




    /************** JSON *************/


    /**
     * Création du json de donnée associée à la CI de dé-selection de l'objet courant pour le joueur de cet interactionManager
     * @param typeObjet type d'objet sélectionné
     * @param idProprietaire ID proprio de l'objet sur leauqel le joeur aclique
     * @param indexPerso index du personnage concerné du propriétaire
     * @return le json au format String dispo pour mise dans le json de donnée associée
     */
    private String ecrireJsonClicSurObjet(Objet.TypeObjet typeObjet, String idProprietaire, int indexPerso){

        // indexPers is written as a quoted string, for example "indexPers":"0", and not as a json
        // number.
        return"\""+SelectionneurObjetCloudInformation.SelectionneurObjetInteractionsDistante.ClicSurObjet.getJsonDataKey(selectionneurObjets.getVersionMoteurDeJeu())+"\":\""+typeObjet.getJsonDataKey()+"\""+
                        ",\"idProp\":\""+idProprietaire+"\""+
                        ",\"indexPers\":\""+indexPerso+"\"";


    }

    /**
     * Création du json de donnée associée à la CI selection de l'objet
     * @param typeObjet type d'objet sélectionné pour la publication
     * @param idProprietaire ID du proprio de l'objet sélectionné
     * @param indexPerso index du personnage peossesseur de l'objet selectionné : 0 si commun
     * @return le json au format String dispo pour mise dans le json de donnée associée
     */
    private String ecrireJsonClicPourValiderObjet(Objet.TypeObjet typeObjet, String idProprietaire, int indexPerso){

        return "\""+SelectionneurObjetCloudInformation.SelectionneurObjetInteractionsDistante.ClicPourValiderObjet.getJsonDataKey(selectionneurObjets.getVersionMoteurDeJeu())+"\":\""+typeObjet.getJsonDataKey()+"\""+
                ",\"idProp\":\""+idProprietaire+"\""+
                ",\"indexPers\":\""+indexPerso+"\"";

    }

    /**
     * Création du json de donnée associée à la CI précisant que le joueur a cliqué sur l'interface de selection des objets SANS selectionner d'objet
     * @return le json au format String dispo pour mise dans le json de donnée associée
     */
    private String ecrireJsonClicSurBoutonRetour(){

        // The return click carries only its key with an empty string value.
        return "\""+SelectionneurObjetCloudInformation.SelectionneurObjetInteractionsDistante.ClicBoutonRetour.getJsonDataKey(selectionneurObjets.getVersionMoteurDeJeu())+"\":\"\"";

    }


    /**
     * Procédure récupérant la clé String de l'interaction en cours de publication
     * @return la clé String
     */
    @Override
    protected String getNomInteractionEnAttenteDePublication() {
        // Returns the enum constant name, not the version-dependent json data key; an interaction
        // must be pending.
        return interactionEnAttenteDePublication.name();
    }


    /**
     * Procédure appelée à réception d'informations de publication broadcastées par un CloudInteractionManager qui a publique une interaction avant toi : toi aussi tu publies une interaction sur la même partie
     * @param nomInteractionCloud type de la CI publiée
     * @param heureCloud heure de l'event cloud
     * @param succesPublication boolean true si on a réussi à sauvegarder l'interaction false sinon
     * @param idCloudInteraction objectId de la CI si réussi
     */
    @Override
    protected void surReceptionBroadcastPublicationInteraction(String nomInteractionCloud, long heureCloud, boolean succesPublication, String idCloudInteraction) {

        // The branch comes from the pending interaction, so nomInteractionCloud is not consulted.
        switch (interactionEnAttenteDePublication){

            case ClicSurObjet:
                if (succesPublication){
                    majAEteJoueeCloudInteraction(idCloudInteraction);
                    selectionneurObjets.interactionClicSurObjetPostee();
                }else selectionneurObjets.surErreurDePublication();
                break;

            case ClicPourValiderObjet:
                if(succesPublication) {
                    // A validation click is prepared for saving through the graphics engine rather
                    // than simply marked as played like the other two clicks.
                    preparerCloudInteractionPourSauvegarde(selectionneurObjets.getMoteurGraphique(),idCloudInteraction);
                    selectionneurObjets.interactionClicPourValiderObjetPostee();
                }else selectionneurObjets.surErreurDePublication();
                break;

            case ClicBoutonRetour:
                if(succesPublication) {
                    majAEteJoueeCloudInteraction(idCloudInteraction);
                    selectionneurObjets.interactionClicSurBoutonRetourPostee();
                } else selectionneurObjets.surErreurDePublication();
                break;

        }

        //On spécifie que l'on a fini la procédure de publication de l'interaction : on accepte true ou false le processus est fini (juste, on lui dit si ça réussi bien ou pas en fonction
        typeObjetEnPublication = null;

    }



    /*************** GESTION DES INCOHERENCES DE CLOUD INTERACTIONS LOCALES : ***********/




    @Override
    protected boolean verifierEtCorrigerCIEnIncoherence(MoteurGraphique moteurGraphique) {
        // Returns true when no incoherence is found, false otherwise, except for a type 2
        // ClicSurObjet replay, which returns true directly.
        StickyApp.logLocalEtFirebase(LOG_TAG,"MoteurGraphique - GestInco - ", "SelectionneurObjet : init, verif des incohérences");

        boolean resultat = true;

        GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence incoherence = verifierCoherenceInteractions();

        if (incoherence != GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence.Aucune){

            resultat = false;

            CloudInteraction ciRecuperee = recupererCIEnIncoherence();

            StickyApp.logLocalEtFirebase(LOG_TAG,"MoteurGraphique - GestInco - ", "CI en incohérence : "+ciRecuperee.getNomInteraction());


            // Null means the CI is not an object selection interaction; the action choice
            // interactions are tried next.
            SelectionneurObjetCloudInformation.SelectionneurObjetInteractionsDistante interactionSObjet =
                    SelectionneurObjetCloudInformation.SelectionneurObjetInteractionsDistante.estUneInteractionChoixObjet(ciRecuperee.getNomInteraction(),selectionneurObjets.getVersionMoteurDeJeu());

            if (interactionSObjet != null) {

                if (incoherence == GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence.Type1) {

                    StickyApp.logLocalEtFirebase(LOG_TAG,"MoteurGraphique - GestInco - ", "incohérence type 1, lct procédure résolution...");
                    //On se prépare à relire un CI sauvegardée, on initialise les infos depuis l'interaction dans la OmniBox
                    interactionEnAttenteDePublication = interactionSObjet;

                    //L'incohérence est de type 1 : résolution en appelant le broadcast d'un client distant (récupération des informations contenues dans la CI distante et simulation de sa réception)


                    try {
                        //On récupère l'objet json de la donnée de la CI
                        JSONObject jsonObjetAssocie = new JSONObject(ciRecuperee.getJsonDonneesAssociees().getJson());

                        // Names are compared with the json data key for the engine version, which
                        // is how interactions are named when they are posted.
                        if (ciRecuperee.getNomInteraction().equals(SelectionneurObjetCloudInformation.SelectionneurObjetInteractionsDistante.ClicSurObjet.getJsonDataKey(selectionneurObjets.getVersionMoteurDeJeu()))) {

                            SelectionneurObjetInfosDecodees objetDecode = decoderJsonObjetPreselectionne(jsonObjetAssocie);
                            // A replayed ClicSurObjet restores the sprite being published; a
                            // ClicPourValiderObjet restores the preselected object; a return click
                            // needs nothing restored.
                            selectionneurObjets.spriteObjetEnCoursDePublication = selectionneurObjets.recupererSpriteObjet(objetDecode.getObjetDecode(), objetDecode.getObjIdProprietaire(), objetDecode.getIndexPersonnageProprietaire());
                        } else if (ciRecuperee.getNomInteraction().equals(SelectionneurObjetCloudInformation.SelectionneurObjetInteractionsDistante.ClicPourValiderObjet.getJsonDataKey(selectionneurObjets.getVersionMoteurDeJeu()))) {

                            SelectionneurObjetInfosDecodees objetDecode = decoderJsonObjetSelectionne(jsonObjetAssocie);
                            selectionneurObjets.objetPreselectionne = selectionneurObjets.recupererSpriteObjet(objetDecode.getObjetDecode(), objetDecode.getObjIdProprietaire(), objetDecode.getIndexPersonnageProprietaire());

                        } else if (ciRecuperee.getNomInteraction().equals(SelectionneurObjetCloudInformation.SelectionneurObjetInteractionsDistante.ClicBoutonRetour.getJsonDataKey(selectionneurObjets.getVersionMoteurDeJeu()))) {

                        }

                        // Runs only after interactionEnAttenteDePublication and the sprite fields
                        // are restored, because the simulated broadcast reads them.
                        lancerResolutionIncoherenceType1();
                    } catch (JSONException e) {
                        // A json error here is only printed: resolution is not started and the
                        // method still returns false.
                        e.printStackTrace();
                    }

                } else if (incoherence == GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence.Type2) {

                    StickyApp.logLocalEtFirebase(LOG_TAG,"MoteurGraphique - GestInco - ", "incohérence type 2, on joue l'interaction");
                    //L'incohérence est de type 2 : résolution en rejouant les informations de la CI depuis un event local

                    JSONObject jsonObjetAssocie;

                    try {
                        // Unlike type 1, a json error in type 2 stops execution with an exception.
                        jsonObjetAssocie = new JSONObject(ciRecuperee.getJsonDonneesAssociees().getJson());
                    } catch (JSONException e) {
                        throw new RuntimeException("SelectionneurObjets : décodage json CI locale incoherente type 2 : " + e.getMessage());
                    }

                    if (ciRecuperee.getNomInteraction().equals(SelectionneurObjetCloudInformation.SelectionneurObjetInteractionsDistante.ClicSurObjet.getJsonDataKey(selectionneurObjets.getVersionMoteurDeJeu()))) {

                        try {
                            SelectionneurObjetInfosDecodees objetDecode = decoderJsonObjetPreselectionne(jsonObjetAssocie);
                            selectionneurObjets.spriteObjetEnCoursDePublication = selectionneurObjets.recupererSpriteObjet(objetDecode.getObjetDecode(), objetDecode.getObjIdProprietaire(), objetDecode.getIndexPersonnageProprietaire());

                            //On appelle directement la procédure de callback à la publication de l'interaction
                            selectionneurObjets.interactionClicSurObjetPostee();
                            // The CI is marked as played and stored only after the callback has
                            // run.
                            ciRecuperee.setaEteJouee();
                            CloudInteraction.getBox().put(ciRecuperee);
                            return true;
                        } catch (JSONException e) {
                            throw new RuntimeException("SelectionneurObjets : erreur rejeu CI locale incoherente type 2 : " + e.getMessage());
                        }

                    } else if (ciRecuperee.getNomInteraction().equals(SelectionneurObjetCloudInformation.SelectionneurObjetInteractionsDistante.ClicPourValiderObjet.getJsonDataKey(selectionneurObjets.getVersionMoteurDeJeu()))) {

                        try {
                            SelectionneurObjetInfosDecodees objetDecode = decoderJsonObjetSelectionne(jsonObjetAssocie);
                            // The validation CI is marked as played and sent for saving before the
                            // sprite is restored and the callback runs.
                            ciRecuperee.setaEteJouee();
                            moteurGraphique.mettreCloudInteractionEnSauvegarde(ciRecuperee);
                            selectionneurObjets.objetPreselectionne = selectionneurObjets.recupererSpriteObjet(objetDecode.getObjetDecode(), objetDecode.getObjIdProprietaire(), objetDecode.getIndexPersonnageProprietaire());

                            //On appelle directement la procédure de callback à la publication de l'interaction
                            selectionneurObjets.interactionClicPourValiderObjetPostee();
                        } catch (JSONException e) {
                            throw new RuntimeException("SelectionneurObjets : erreur rejeu CI locale incoherente type 2 : " + e.getMessage());
                        }

                    }else if (ciRecuperee.getNomInteraction().equals(SelectionneurObjetCloudInformation.SelectionneurObjetInteractionsDistante.ClicBoutonRetour.getJsonDataKey(selectionneurObjets.getVersionMoteurDeJeu()))) {
                        // The cancellation is played before the CI is marked as played and stored.
                        selectionneurObjets.declencherAnnulation();
                        ciRecuperee.setaEteJouee();
                        CloudInteraction.getBox().put(ciRecuperee);
                    }

                }


            } else{

                // Sinon, on vérifie si c'est une interaction de choix d'action :

                ChoixActionCloudInformation.ChoixActionInteractionsDistante interactionCActionEnIncoherence =
                        ChoixActionCloudInformation.ChoixActionInteractionsDistante.estUneInteractionChoixAction(ciRecuperee.getNomInteraction(),selectionneurObjets.getVersionMoteurDeJeu());

                if (interactionCActionEnIncoherence == null){
                    // A CI that is neither an object selection nor an action choice is not handled
                    // by this selector.
                    throw new RuntimeException("SelectionneurObjets : verifierEtCorrigerCIEnIncoherence CI incoherente recupérée ne concerne le pas : "+ciRecuperee.getNomInteraction()+" / "+ciRecuperee.getObjectId());
                }


                if (incoherence == GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence.Type1) {

                    StickyApp.logLocalEtFirebase(LOG_TAG,"MoteurGraphique - GestInco - ", "incohérence type 1, pour délégation choix action, lct procédure résolution...");

                    // A) Décodage JSON de la donnée associée à la CI

                    try {

                        JSONObject jsonObjetAssocie = new JSONObject(ciRecuperee.getJsonDonneesAssociees().getJson());

                        //décodage
                        ChoixActionInfosDecodeesJson actionDecodee = ChoixActionDecodeurJson.decoderJsonClicPourValidationAction(jsonObjetAssocie,selectionneurObjets.getVersionMoteurDeJeu());
                        // A validation that names no object cannot be replayed by the object
                        // selector.
                        if (actionDecodee.getObjetSelectionne() == null)
                            throw new RuntimeException("SelectionneurObjets : clicPourValidationAction, objetDecode non retrouvée ");

                        //B) Sauvegarde de l'info pour relatie de la CI
                        selectionneurObjets.objetPreselectionne = selectionneurObjets.recupererSpriteObjet(actionDecodee.getObjetSelectionne(), actionDecodee.getObjIdProprietaire(),actionDecodee.getIndexProprietaireObjet());

                        // C) délégation rejeu de l'action aau validateur des choix d'actions si correspond à la selection déjà déclenché : ChoixAction redéclenche
                        selectionneurObjets.validateurSelectionObjet.selectionObjetEnIncoherence(actionDecodee.getObjetSelectionne());

                    } catch (JSONException e) {
                        throw new RuntimeException("SelectionneurObjets : erreur décodage json CI clicPourValidationAction "+e.getMessage());
                    }


                } else if (incoherence == GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence.Type2) {

                    StickyApp.logLocalEtFirebase(LOG_TAG,"MoteurGraphique - GestInco - ", "incohérence type 2, pour délégation choix action, on joue l'interaction");

                    //Type 2 : on termine la procédure en (re)jouant l'interaction localement
                    selectionneurObjets.autorisationSelectionObjet(false);
                }
            }

        }

        return resultat;
    }

    /**
     * No extra step is taken here once an incoherence is resolved.
     */
    @Override
    protected void surResolutionIncoherence(GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence typeIncoherence) {
    }
}
