package com.alvabex.fantasyracing.moteurgraphique.selections;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.decodeursjson.choixaction.ChoixActionDecodeurJson;
import com.alvabex.fantasyracing.cloudcode.decodeursjson.selectionneurcases.SelectionneurCasesDecodeurJson;
import com.alvabex.fantasyracing.cloudcode.decodeursjson.selectionneurcases.SelectionneurCasesInfosDecodees;
import com.alvabex.fantasyracing.cloudcode.gestionincoherences.GestionnaireIncoherenceCloudInteractionLocale;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.cloudcode.localdata.JsonString;
import com.alvabex.fantasyracing.cloudcode.localdata.utils.ChoixActionCloudInformation;
import com.alvabex.fantasyracing.cloudcode.localdata.utils.SelectionneurCasesCloudInformation;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.utils.InteractionCloudManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds, posts and replays the two SelectionneurCases CloudInteractions, clic sur case and clic
 * pour validation case. At startup, it also resolves a locally incoherent CloudInteraction before
 * selection resumes.
 */
public class SelectionneurCasesCloudManager extends InteractionCloudManager {

    private static final String LOG_TAG = SelectionneurCasesCloudManager.class.getSimpleName();

    /**
     * Référence au SelectionneurCases concerné par cette classe. Permet entre autres de récuperer la référence au MoteurGraphique
     * concerné etc.
     */
    SelectionneurCases selectionneurCases;

    /**
     * Future case sélectionnée par le joueur, récupérée lors de la lecture de la CloudInteraction.
     */
    CaseSelectionnableInformations futureCasePreselectionnee;

    /**
     * Future case cliquee par le joueur, dans le cas ou elle n'est pas une vraie case sélectionnable
     * (null si futureCasePreselectionnee est non null).
     */
    SPoint futureCasePourChoixChemin;

    /**
     * Quel type d'interaction est en cours d'envoi ?
     */
    SelectionneurCasesCloudInformation.SelectionneurCasesInteractionsDistante interactionEnAttenteDePublication;

    /******************************************** Constructeur **********************************************/

    /**
     * Construction SCCManager
     * @param selectionneurCases : le selectionneur de case
     */
    SelectionneurCasesCloudManager(SelectionneurCases selectionneurCases)
    {
        // selectionneurCases must be non-null, since its MoteurGraphique is read before the field
        // is stored.
        super(selectionneurCases.getMoteurGraphique());
        this.selectionneurCases = selectionneurCases;
    }

    /******************************************** Méthodes Abstraites Overrides **********************************************/


    @Override
    protected void surResolutionIncoherence(GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence typeIncoherence)
    {
        selectionneurCases.surResolutionIncoherence();
    }

    @Override
    protected String getNomInteractionEnAttenteDePublication()
    {
        // Relies on interactionEnAttenteDePublication having been set by a post or by type 1
        // recovery.
        return interactionEnAttenteDePublication.name();
    }

    @Override
    protected void surReceptionBroadcastPublicationInteraction(String nomInteractionPostee, long delaiReponse, boolean succes,
                                                               String hook_jsonData)
    {
        // The branch is chosen from interactionEnAttenteDePublication, not from
        // nomInteractionPostee, so that field must be set before any publication, including the
        // type 1 republication below. On success, a clic sur case is only marked as played, while
        // a validation is also prepared for saving. On failure, both show the same publication
        // error.
        switch (interactionEnAttenteDePublication)
        {
            case ClicSurCase:
                if (succes)
                {
                    majAEteJoueeCloudInteraction(hook_jsonData);
                    selectionneurCases.interactionClicSurCasePostee();
                }
                else
                {
                    selectionneurCases.afficherErreurPublication();
                }

                break;

            case ClicPourValidationCase:
                if (succes)
                {
                    preparerCloudInteractionPourSauvegarde(selectionneurCases.getMoteurGraphique(), hook_jsonData);
                    selectionneurCases.interactionClicPourValidationPostee();
                }
                else
                {
                    selectionneurCases.afficherErreurPublication();
                }

                break;
                default:
                    break;
        }
    }

    /**
     * Returns true only when there is no incoherence, or when a type 2 clic sur case was replayed
     * with manual selection (the early return below). Every other handled incoherence returns
     * false. An unrelated CloudInteraction, a JSON error during a type 2 replay and a choix action
     * case that cannot be found all throw RuntimeException. A JSON error in type 1 for a
     * SelectionneurCases interaction is only printed.
     */
    @Override
    protected boolean verifierEtCorrigerCIEnIncoherence(MoteurGraphique moteurGraphique)
    {
        StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - GestInco - ", "SelectionneurCase : init, verif des incohérences");

        //Vrai uniquement s'il n'y a aucune incohérence (ou rejeu d'un clic sur case en sélection manuelle)
        boolean resultat = true;

        GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence typeIncoherence = verifierCoherenceInteractions();

        if(typeIncoherence != GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence.Aucune)
        {
            //Incohérence lors de la création de Selectionneur Cases : une CloudInteraction est en incohérence,
            // il faut soit la republier soit l'annuler et rejouer l'interaction
            CloudInteraction cloudInteractionEnIncoherence = recupererCIEnIncoherence();

            StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - GestInco - ", "en incohérence : " +
                    cloudInteractionEnIncoherence.getNomInteraction());

            //Est-ce qu'il s'agit d'une interaction de SelectionneurCases ?
            SelectionneurCasesCloudInformation.SelectionneurCasesInteractionsDistante interactionCSC =
                    SelectionneurCasesCloudInformation.SelectionneurCasesInteractionsDistante.estUneInteractionSelectionneurCases(
                            cloudInteractionEnIncoherence.getNomInteraction(), selectionneurCases.getVersionMoteurDeJeu()
                    );

            if(interactionCSC != null)
            {
                if(typeIncoherence == GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence.Type1)
                {
                    //S'il s'agit d'une incohérence CloudInteractionLocale de type 1, il faut on a une procédure générique
                    // pour la résoudre
                    StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - GestInco - ", "incohérence type 1, lct procédure résolution...");
                    // Set before lancerResolutionIncoherenceType1 so the broadcast that follows
                    // the republication is routed to the right case in
                    // surReceptionBroadcastPublicationInteraction.
                    interactionEnAttenteDePublication = interactionCSC;
                    JSONObject jsonObjectDonneesIntercation;

                    try
                    {
                        jsonObjectDonneesIntercation = new JSONObject(cloudInteractionEnIncoherence.getJsonDonneesAssociees().getJson());

                        SPoint coordsCasePreselectionnee = null;

                        // The interaction name is compared with the JSON data key for the current
                        // engine version, so both must come from the same version.
                        if(cloudInteractionEnIncoherence.getNomInteraction().equals(
                                SelectionneurCasesCloudInformation.SelectionneurCasesInteractionsDistante.ClicSurCase
                                        .getJsonDataKey(selectionneurCases.getVersionMoteurDeJeu())))
                        {
                            //Il s'agit d'un clic sur case, on veut récupérer la case sélectionnée, puis si elle est sélectionnable
                            // ou non (dans le but de remplir futureCasePreselectionnee ou futureCasePourChoixChemin
                            coordsCasePreselectionnee = decoderJsonPreselectionCase(jsonObjectDonneesIntercation);

                            CaseSelectionnableInformations caseSelectionnableInformations =
                                    selectionneurCases.caseEstSelectionnable(coordsCasePreselectionnee);

                            // The two future fields are kept mutually exclusive. A selectable case
                            // fills futureCasePreselectionnee, and any other clicked case fills
                            // futureCasePourChoixChemin. The validation posted later reads both
                            // and throws if both are null.
                            if(caseSelectionnableInformations != null)
                            {
                                //Il s'agit d'une vraie case sélectionnable
                                futureCasePreselectionnee = caseSelectionnableInformations;
                                futureCasePourChoixChemin = null;
                            }
                            else
                            {
                                //Il s'agit d'une case cliquée mais pas sélectionnable (c'est à dire qu'elle a été cliquée
                                //pour le choix d'un chemin multiple)
                                futureCasePreselectionnee = null;
                                futureCasePourChoixChemin = coordsCasePreselectionnee;
                            }
                        }
                        else if(cloudInteractionEnIncoherence.getNomInteraction().equals(
                                SelectionneurCasesCloudInformation.SelectionneurCasesInteractionsDistante.ClicPourValidationCase
                                        .getJsonDataKey(selectionneurCases.getVersionMoteurDeJeu())))
                        {
                            //Il s'agit d'un clic pour validation de case, on veut récupérer la case sélectionnée
                            SelectionneurCasesInfosDecodees infosDecodees =
                                    decoderJsonClicPourValidationCase(jsonObjectDonneesIntercation);

                            // For a validation, only the coordinates are restored here. The two
                            // future fields are left as they were.
                            coordsCasePreselectionnee = infosDecodees.getCasePreselectionnee();
                        }

                        //Case cliquée, on fait maj graphique
                        selectionneurCases.partieEnLigne_caseCliquee = coordsCasePreselectionnee;
                        // If the name matches neither key, partieEnLigne_caseCliquee is set to
                        // null before resolution starts.
                        lancerResolutionIncoherenceType1();
                    }
                    catch(JSONException jsonException)
                    {
                        // On a JSON error, resolution is not launched, yet the method still falls
                        // through and returns false.
                        jsonException.printStackTrace();
                    }
                }
                else if(typeIncoherence == GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence.Type2)
                {
                    StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - GestInco - ", "incohérence type 2, on joue l'interaction");
                    //Cas spécifique à chaque interaction : MAJ Modèle puis MAJ Graphisme
                    if(cloudInteractionEnIncoherence.getNomInteraction().equals(
                            SelectionneurCasesCloudInformation.SelectionneurCasesInteractionsDistante.ClicSurCase
                                    .getJsonDataKey(selectionneurCases.getVersionMoteurDeJeu())))
                    {
                        //Si l'interaction est un clic sur case
                        try {
                            //Rejeu clic sur case
                            JSONObject donneesJsonInteraction = new JSONObject(cloudInteractionEnIncoherence.getJsonDonneesAssociees()
                                    .getJson());
                            SPoint coordsCaseCliquee = decoderJsonPreselectionCase(donneesJsonInteraction);
                            selectionneurCases.partieEnLigne_caseCliquee = coordsCaseCliquee;

                            // On regarde si la case cliquée est une case sélectionnable, auquel cas on doit définir futureCasePreselectionnee.
                            CaseSelectionnableInformations caseSelectionnable =
                                    selectionneurCases.caseEstSelectionnable(selectionneurCases.partieEnLigne_caseCliquee);

                            // Same rule as in type 1: exactly one of the two future fields is left
                            // non-null.
                            if(caseSelectionnable != null)
                            {
                                //Il s'agit d'une vraie case sélectionnable
                                futureCasePreselectionnee = caseSelectionnable;
                                futureCasePourChoixChemin = null;
                            }
                            else
                            {
                                //Il s'agit d'une case cliquée mais pas sélectionnable (c'est à dire qu'elle a été cliquée
                                //pour le choix d'un chemin multiple)
                                futureCasePreselectionnee = null;
                                futureCasePourChoixChemin = selectionneurCases.partieEnLigne_caseCliquee;
                            }
                            //Publication Interaction Graphique puis Maj Cloud
                            selectionneurCases.interactionClicSurCasePostee();
                            // Reset after the replayed click has been applied graphically.
                            selectionneurCases.majGraphSuiteAClic_nvCheminSelectionne = false;
                            cloudInteractionEnIncoherence.setaEteJouee();
                            // Unlike the validation replay, this CloudInteraction is written
                            // straight to the local box rather than through
                            // mettreCloudInteractionEnSauvegarde.
                            CloudInteraction.getBox().put(cloudInteractionEnIncoherence);

                            //Vrai si la sélection de case est manuelle
                            return !selectionneurCases.selectionAutomatique;
                        } catch (JSONException e) {
                            // During a type 2 replay, a JSON error is fatal, unlike in type 1.
                            throw new RuntimeException("SelectionneurCase : erreur rejeu CI locale incoherente type 2 : "+e.getMessage());
                        }
                    }
                    else if(cloudInteractionEnIncoherence.getNomInteraction().equals(
                            SelectionneurCasesCloudInformation.SelectionneurCasesInteractionsDistante.ClicPourValidationCase
                                    .getJsonDataKey(selectionneurCases.getVersionMoteurDeJeu())))
                    {
                        //Rejeu clic pour validation case
                        try
                        {
                            JSONObject donneesJsonInteraction = new JSONObject(cloudInteractionEnIncoherence.getJsonDonneesAssociees()
                                    .getJson());
                            //Maj CI puis mise en sauvegarde
                            cloudInteractionEnIncoherence.setaEteJouee();
                            // The CloudInteraction is flagged as played before it is handed over
                            // for saving, so the saved copy carries the flag. The graphical update
                            // comes only after the save.
                            moteurGraphique.mettreCloudInteractionEnSauvegarde(cloudInteractionEnIncoherence);

                            SelectionneurCasesInfosDecodees infosDecodees =
                                    decoderJsonClicPourValidationCase(donneesJsonInteraction);
                            //Maj Graphique
                            selectionneurCases.partieEnLigne_caseCliquee = infosDecodees.getCasePreselectionnee();
                            selectionneurCases.interactionClicPourValidationPostee();
                        }
                        catch (JSONException e)
                        {
                            throw new RuntimeException("SelectionneurCase : erreur rejeu2 CI locale incoherente type 2 : "
                            +e.getMessage());
                        }

                    }
                }
            }
            else if(ChoixActionCloudInformation.ChoixActionInteractionsDistante.estUneInteractionChoixAction(
                    cloudInteractionEnIncoherence.getNomInteraction(), selectionneurCases.getVersionMoteurDeJeu()
            ) != null)
            {
                //CloudInteraction concerne interraction de ChoixAction, il faut transférer la gestion de l'incohérence
                if(typeIncoherence == GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence.Type1)
                {
                    StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - GestInco - ", "incohérence type 1, pour" +
                            " délégation choix action, lct procédure résolution...");
                    //On veut recup la case sélectionnée
                    JSONObject jsonObjectDonneesIntercation;
                    try
                    {
                        jsonObjectDonneesIntercation = new JSONObject(cloudInteractionEnIncoherence.getJsonDonneesAssociees().getJson());
                        SPoint caseSelectionnee =
                                ChoixActionDecodeurJson.decoderJsonClicPourValidationAction(
                                        jsonObjectDonneesIntercation, selectionneurCases.getVersionMoteurDeJeu()).getCaseSelectionnee();

                        //On récupère la case sélectionnable coorespondante dans la liste
                        CaseSelectionnableInformations caseSelectionnableInformations = null;
                        // Linear search on coordinate equality. The first selectable case whose
                        // coordinates equal the decoded case wins.
                        for(CaseSelectionnableInformations infosCourantes : selectionneurCases.listeCasesSelectionnables)
                        {
                            if(infosCourantes.getCoordonneesCase().equals(caseSelectionnee))
                            {
                                //S'il s'agit de la case sélectionnable décodée du json
                                caseSelectionnableInformations = infosCourantes;
                                break;
                            }
                        }

                        if(caseSelectionnableInformations != null)
                        {
                            //TODO si la case sélectionnable ne se retrouve pas : il faudrait normalement delete la CI incohérente + rester en pause,
                            // mais c'est une CI de ChoixActionSelectionneurCases, que selectionneurCases ne peut pas delete.
                            selectionneurCases.partieEnLigne_caseCliquee =
                                    caseSelectionnableInformations.getCoordonneesCase();
                        }
                        else
                        {
                            // A choix action validation whose case is not among the selectable
                            // cases is fatal. This manager does not delete that CloudInteraction.
                            throw new RuntimeException("SelectionneurCase : clicPourValidationAction, caseSelectionnee non retrouvée : "
                                    +caseSelectionnee.toStringLight());
                        }
                    }
                    catch (JSONException e)
                    {
                        throw new RuntimeException("SelectionneurCase : erreur décodage json CI clicPourValidationAction "+e.getMessage());
                    }
                }
                else if(typeIncoherence == GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence.Type2)
                {
                    // A type 2 choix action incoherence needs no work here, but the method still
                    // returns false.
                    StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - GestInco - ", "incohérence type 2, pour" +
                            " délégation choix action, RAS");
                    // Rien de plus à faire ici
                }
            }
            else
            {
                // A CloudInteraction that belongs neither to SelectionneurCases nor to ChoixAction
                // cannot be handled here and stops execution.
                throw new RuntimeException("SelectionneurCase : verifierEtCorrigerCIEnIncoherence CI incoherente " +
                        "récupérée ne concerne le pas : "+
                        cloudInteractionEnIncoherence.getNomInteraction() +" / "+
                        cloudInteractionEnIncoherence.getObjectId());
            }

            // Reached by every handled incoherence except the manual type 2 clic sur case, which
            // returned earlier.
            resultat = false;
        }

        return resultat;
    }



    /******************************************** Méthodes spécifiques SCCManager **********************************************/


    void posterInteractionManuelleClicSurCase(SPoint coordonneesCaseCliquee)
    {
        // Manual click: the CloudInteraction is posted with the automatic flag false.
        posterInteractionClicSurCase(coordonneesCaseCliquee, false);
    }

    void posterInteractionAutomatiqueClicSurCase(SPoint coordonneesCaseCliquee)
    {
        // Automatic click: the same builder is used with the flag true.
        posterInteractionClicSurCase(coordonneesCaseCliquee, true);
    }

    /**
     * Construction CI clic sur case et préparation pour sauvegarde via CIM.
     * @param coordonneesCaseCliquee : la case cliquée
     * @param interactionAutomatique : vrai si l'interaction est automatique
     */
    private void posterInteractionClicSurCase(SPoint coordonneesCaseCliquee, boolean interactionAutomatique)
    {
        //On met à jour les données de SelectionneurCases correspondant au clic sur case :
        // La JsonDataKey correspondant à la case cliquée et celle correspondant à l'etatDeLaSelection

        String jsonDataAssociee = ecrireJsonClicSurCase(coordonneesCaseCliquee);
        // The two fragments are joined with a comma and wrapped in braces at the next step, giving
        // {"<cleClic>":"x,y","<cleIndex>":"n", "<cleEtat>":{...}}.
        jsonDataAssociee += ", "+ecrireJsonEtatDeLaSelection();

        JsonString jsonString = new JsonString();
        jsonString.setJson("{" + jsonDataAssociee + "}");
        //On applique l'interactionEnAttenteDePublication
        interactionEnAttenteDePublication = SelectionneurCasesCloudInformation.SelectionneurCasesInteractionsDistante.ClicSurCase;

        // Kept equal to the key given to the CloudInteraction just below. Both use the current
        // engine version.
        jsonDataKeyInteractionEnAttenteDePublication =
                interactionEnAttenteDePublication.getJsonDataKey(selectionneurCases.getVersionMoteurDeJeu());

        CloudInteraction cloudInteraction = new CloudInteraction(
                selectionneurCases.getMoteurGraphique().getIdPartieCouranteEnLigne(),
                selectionneurCases.objectIdJoueur,
                interactionEnAttenteDePublication.getTypeCloudInteraction(),
                interactionEnAttenteDePublication.getJsonDataKey(selectionneurCases.getVersionMoteurDeJeu()),
                jsonString);

        // Marks whether the click was made by the player or by automatic selection. Both paths
        // share this builder.
        cloudInteraction.setEstUneInteractionAutomatique(interactionAutomatique);

        //On va la sauvegarder en cloud et la jouer graphiquement
        posterCloudInteraction(cloudInteraction);
    }


    void posterInteractionManuelleClicPourValidationCase()
    {
        posterInteractionClicPourValidationCase(false);
    }

    void posterInteractionAutomatiqueClicPourValidationCase()
    {
        posterInteractionClicPourValidationCase(true);
    }

    /**
     * Construction CI clic pour validation case et préparation pour sauvegarde via CIM.
     */
    private void posterInteractionClicPourValidationCase(boolean interactionAutomatique)
    {
        // Precondition: a previous clic sur case, or the incoherence recovery above, must have set
        // exactly one of futureCasePreselectionnee or futureCasePourChoixChemin. With neither set,
        // the validation JSON would carry no case at all.
        if(futureCasePourChoixChemin == null && futureCasePreselectionnee == null)
        {
            throw new RuntimeException("SelectionneurCasesCloudManager : posterInteractionClicPourValidationCase() avec " +
                    "futureCasePourChoixChemin et futureCasePreselectionnee null");
        }

        String jsonDataAssociee = ecrireJsonClicPourValidationCase();

        JsonString jsonString = new JsonString();
        jsonString.setJson("{" + jsonDataAssociee + "}");
        interactionEnAttenteDePublication = SelectionneurCasesCloudInformation.SelectionneurCasesInteractionsDistante.ClicPourValidationCase;

        jsonDataKeyInteractionEnAttenteDePublication =
                interactionEnAttenteDePublication.getJsonDataKey(selectionneurCases.getVersionMoteurDeJeu());

        CloudInteraction cloudInteraction = new CloudInteraction(
                selectionneurCases.getMoteurGraphique().getIdPartieCouranteEnLigne(),
                selectionneurCases.objectIdJoueur,
                interactionEnAttenteDePublication.getTypeCloudInteraction(),
                interactionEnAttenteDePublication.getJsonDataKey(selectionneurCases.getVersionMoteurDeJeu()),
                jsonString);

        cloudInteraction.setEstUneInteractionAutomatique(interactionAutomatique);

        //On va la sauvegarder en cloud et la jouer graphiquement
        posterCloudInteraction(cloudInteraction);
    }


    /**
     * Décode la case préselectionnée depuis le json d'une interaction clic sur case.
     * @param jsonObject : le jsonObject correspondant à la CIM correspondante.
     * @return les coordonnées de la case préselectionnée
     * @throws JSONException
     */
    SPoint decoderJsonPreselectionCase(JSONObject jsonObject) throws JSONException
    {
        // Only the preselected case is returned from the decoded clic sur case. Use
        // decoderJsonDetailsPreselectionCase to get the other decoded fields.
        SelectionneurCasesInfosDecodees infosDecodees = SelectionneurCasesDecodeurJson.decoderJsonClicSurCase(jsonObject,
                selectionneurCases.getVersionMoteurDeJeu());

        return infosDecodees.getCasePreselectionnee();
    }

    SelectionneurCasesInfosDecodees decoderJsonDetailsPreselectionCase(JSONObject jsonObject) throws JSONException
    {
        return SelectionneurCasesDecodeurJson.decoderJsonClicSurCase(jsonObject,
                selectionneurCases.getVersionMoteurDeJeu());

    }

    SelectionneurCasesInfosDecodees decoderJsonClicPourValidationCase(JSONObject jsonObject) throws JSONException
    {
        return SelectionneurCasesDecodeurJson.decoderJsonClicPourValidationCase(jsonObject,
                selectionneurCases.getVersionMoteurDeJeu());
    }

    SelectionneurCasesInfosDecodees decoderJsonEtatDeLaSelection(JSONObject jsonObject) throws JSONException
    {
        return SelectionneurCasesDecodeurJson.decoderJsonEtatDeLaSelection(jsonObject,
                selectionneurCases.getVersionMoteurDeJeu());
    }

    /**
     * Construit le JSON correspondant à l'enregistrement d'une CI en base locale.
     * @param coordonneesCaseCliquee : la case cliquée
     */
    private String ecrireJsonClicSurCase(SPoint coordonneesCaseCliquee)
    {
        // Builds two comma-separated pairs, without braces. For case (3,5) and no path case, this
        // gives "<cleClic>":"3,5","<cleIndex>":"0". The index depends on futureCasePourChoixChemin
        // as it stands when this is called.
        String jsonDataCasePreselectionnee;
        //Case préselectionnée
        jsonDataCasePreselectionnee = "\"" +
                SelectionneurCasesCloudInformation.SelectionneurCasesInteractionsDistante.ClicSurCase
                        .getJsonDataKey(selectionneurCases.getVersionMoteurDeJeu())
                +"\":\""+coordonneesCaseCliquee.getX()+","+coordonneesCaseCliquee.getY()+"\"";

        //indexChemin selectionné associé à la CasePreselectionnee
        jsonDataCasePreselectionnee += ",\""+SelectionneurCasesCloudInformation.getJsonKeyIndexChemin(
                selectionneurCases.getVersionMoteurDeJeu()
        );

        // Stays 0 when futureCasePourChoixChemin is null, that is, when a selectable case or
        // nothing is pending.
        int indexInfoMouvementAAjouterSurCase = 0;

        //On détermine l'indexInfoMouvement à envoyer qui sera utilisé en cas de trajectoire multiple
        //Si future clic sur case correspond à l'une des cases sélectionnables : on doit definir l'infoMouvement courant
        // Regarde si la case cliquée est une case sélectionnable
        if(futureCasePourChoixChemin != null)
        {
            // The map lookup relies on SPoint equality. A non-null list is read at index 0, so it
            // is expected to be non-empty.
            List<SelectionneurCases.Association_SpriteIndicMvt_IndexMvt> listeAssociations = selectionneurCases.mapAssoc_Case_SpritesIndicMvt.get(futureCasePourChoixChemin);

            if (listeAssociations != null) {
                //S'il s'agit d'une case sélectionnable on a le bon indexChemin
                indexInfoMouvementAAjouterSurCase = listeAssociations.get(0).indexChemin;
            } else {
                //Si la case n'est pas sélectionnable mais correspond à un choix de chemin, on incrémente le indexChemin courant
                indexInfoMouvementAAjouterSurCase =
                        selectionneurCases.indexInfosMouvementSelectionnees + 1;

                // The path index wraps around. With indexInfosMouvementSelectionnees 2 and max 2,
                // the result is 3 > 2, so it becomes 0. With index 1 and max 2, the result is 2.
                if (indexInfoMouvementAAjouterSurCase > selectionneurCases.indexInfosMouvementSelectionneesMax) {
                    indexInfoMouvementAAjouterSurCase = 0;
                }
            }
        }

        // Closes the quote left open after the index key name, giving "<cleIndex>":"n". The index
        // is written as a JSON string, not a number.
        jsonDataCasePreselectionnee += "\":\"" + indexInfoMouvementAAjouterSurCase+"\"";

        return jsonDataCasePreselectionnee;
    }

    /**
     *
     * Construire la chaîne de caractères Json correspondant à l'interaction clic sur la case de validation.
     * La CloudInteraction clic sur case validation contient la case déjà au préalable préselectionnées,
     * et si elle n'est pas une vraie cible sélectionnable telle que définie par SelectionneurCases
     * (futureCasePretselectionnee null) alors il faut mettre la vraie case cliquée (futureCasePourChoixChemin qui ne doit pas être null)
     *
     * @return le json de l'interaction clic pour validation case
     */
    private String ecrireJsonClicPourValidationCase()
    {
        // Shape: "<cleValidation>":{"<cleCase>":"x,y","<cleChemin>":"x,y","<cleIndex>":"n"}, with
        // no outer braces. An empty case is written as the quoted string "null", not as JSON null.
        StringBuilder builder = new StringBuilder();

        builder.append("\"");
        builder.append(SelectionneurCasesCloudInformation.SelectionneurCasesInteractionsDistante.ClicPourValidationCase.
                getJsonDataKey(selectionneurCases.getVersionMoteurDeJeu()));
        builder.append("\":{");

        //Ajout futureCasePreselectionnee
        builder.append("\"");
        builder.append(SelectionneurCasesCloudInformation.getJsonKeyCasePreselectionnee(selectionneurCases.getVersionMoteurDeJeu()));
        builder.append("\":\"");

        // Coordinates are written as "x,y" with no space. For example, case (3,5) gives "3,5".
        if(futureCasePreselectionnee != null)
        {
            //Cas d'une vraie case sélectionnable
            builder.append(futureCasePreselectionnee.getCoordonneesCase().getX());
            builder.append(",");
            builder.append(futureCasePreselectionnee.getCoordonneesCase().getY());
        }
        else
        {
            builder.append("null");
        }

        builder.append("\",\"");

        //Ajout futureCasePourChoixChemin
        builder.append(SelectionneurCasesCloudInformation.getJsonKeyCasePourChemin(selectionneurCases.getVersionMoteurDeJeu()));
        builder.append("\":\"");

        if(futureCasePourChoixChemin != null)
        {
            //Cas d'une vraie case rentrée par choixChemin
            builder.append(futureCasePourChoixChemin.getX());
            builder.append(",");
            builder.append(futureCasePourChoixChemin.getY());
        }
        else
        {
            builder.append("null");
        }

        builder.append("\",\"");

        //Ajout indexChemin
        builder.append(SelectionneurCasesCloudInformation.getJsonKeyIndexChemin(selectionneurCases.getVersionMoteurDeJeu()));
        builder.append("\":\"");

        // Here the current indexInfosMouvementSelectionnees is sent as is, with no increment or
        // wrap. The state JSON and the clic sur case JSON compute the index differently.
        if(futureCasePourChoixChemin != null)
        {
            //Cas d'une vraie case rentrée par choixChemin
            builder.append(selectionneurCases.indexInfosMouvementSelectionnees);
        }
        else
        {
            // With no path case, the index is always the string "0".
            builder.append("0");
        }

        builder.append("\"}");

        return builder.toString();
    }

    /**
     * Ecrit la clé correspondant à l'état de la selection des cases (casePreselectionnee, casePourChemin (null si futureCasePretselectionnee plain)
     * et indexChemin
     *
     * @return le json de l'état de la sélection
     */
    private String ecrireJsonEtatDeLaSelection()
    {
        // Same three-field shape as the validation JSON but under the state key. The index follows
        // the same rule as in ecrireJsonClicSurCase: it is taken from the map, or the current
        // index + 1 with a wrap to 0.
        StringBuilder builder = new StringBuilder();

        builder.append("\"");
        builder.append(SelectionneurCasesCloudInformation.getJsonKeyEtatDeLaSelection(selectionneurCases.getVersionMoteurDeJeu()));
        builder.append("\":{");

        //Ajout futureCasePreselectionnee
        builder.append("\"");
        builder.append(SelectionneurCasesCloudInformation.getJsonKeyCasePreselectionnee(selectionneurCases.getVersionMoteurDeJeu()));
        builder.append("\":\"");

        if(futureCasePreselectionnee != null)
        {
            //Cas d'une vraie case sélectionnable
            builder.append(futureCasePreselectionnee.getCoordonneesCase().getX());
            builder.append(",");
            builder.append(futureCasePreselectionnee.getCoordonneesCase().getY());
        }
        else
        {
            builder.append("null");
        }

        builder.append("\",\"");

        //Ajout futureCasePourChoixChemin
        builder.append(SelectionneurCasesCloudInformation.getJsonKeyCasePourChemin(selectionneurCases.getVersionMoteurDeJeu()));
        builder.append("\":\"");

        if(futureCasePourChoixChemin != null)
        {
            //Cas d'une vraie case rentrée par choixChemin
            builder.append(futureCasePourChoixChemin.getX());
            builder.append(",");
            builder.append(futureCasePourChoixChemin.getY());
        }
        else
        {
            builder.append("null");
        }

        builder.append("\",\"");

        //Ajout indexChemin
        builder.append(SelectionneurCasesCloudInformation.getJsonKeyIndexChemin(selectionneurCases.getVersionMoteurDeJeu()));
        builder.append("\":\"");

        int indexInfoMouvementFuturCourant = 0;

        //On détermine l'indexInfoMouvement à envoyer qui sera utilisé en cas de trajectoire multiple
        //Si future clic sur case correspond à l'une des cases sélectionnables : on doit definir l'infoMouvement courant
        // Regarde si la case cliquée est une case sélectionnable
        if(futureCasePourChoixChemin != null)
        {
            List<SelectionneurCases.Association_SpriteIndicMvt_IndexMvt> listeAssociations =
                    selectionneurCases.mapAssoc_Case_SpritesIndicMvt.get(futureCasePourChoixChemin);

            if(listeAssociations != null)
            {
                //S'il s'agit d'une case sélectionnable on a le bon indexChemin
                indexInfoMouvementFuturCourant = listeAssociations.get(0).indexChemin;
            }
            else
            {
                //Si la case n'est pas sélectionnable mais correspond à un choix de chemin, on incrémente le indexChemin courant
                indexInfoMouvementFuturCourant = selectionneurCases.indexInfosMouvementSelectionnees
                        + 1;

                // Wraps like the clic sur case JSON. With index 2 and max 2, this writes 0.
                if(indexInfoMouvementFuturCourant > selectionneurCases.indexInfosMouvementSelectionneesMax)
                {
                    indexInfoMouvementFuturCourant = 0;
                }
            }
        }

        builder.append(indexInfoMouvementFuturCourant);
        builder.append("\"}");

        return builder.toString();
    }

}
