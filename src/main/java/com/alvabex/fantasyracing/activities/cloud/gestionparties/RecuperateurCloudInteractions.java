package com.alvabex.fantasyracing.activities.cloud.gestionparties;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.gestionincoherences.GestionnaireIncoherenceCloudInteractionLocale;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction_;
import com.alvabex.fantasyracing.cloudcode.localdata.JsonString;
import com.alvabex.fantasyracing.cloudcode.parse.tableutils.ParseUtils;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import io.objectbox.exception.NonUniqueResultException;
import io.objectbox.query.QueryBuilder;

import java.util.HashMap;

/** Encapsulation de toute la logique de récupération des CloudInteractions du serveur
*/

public class RecuperateurCloudInteractions {
    private static final String LOG_TAG = "RecuperateurCloudInteractions";

    // Pour déclencher le traitement des résultats en UI ou à part
    private final boolean usageAsynchrone;
    private boolean chargementAsynchroneInterrompu;

    // Champs utiles pour réaliser les appels dans les cloud functions
    private String cloudFunctionName;
    private HashMap<String, Object> params;

    // Callback
    CallbackCloudFunction callbackCloudFunction;

    // Contexte en cours pour affichage de toasts
    Context context;

    // Champs modifiés et consommés par la réception de la réponse CF
    int index;
    String idPartieEnInteraction;
    long versionCode;
    /**
     * This running total of CIs received across packets, whether inserted or not, is used only for
     * progress.
     */
    int cumulNbCIsRecuperees;

    // Infos reçues à la première réponse de la cloud function
    int nbTotalCIARecuperer;
    int taillePaquetCI;

    /**
     * Constructeur à utiliser pour les appels cloud function asynchrones
     */
    public RecuperateurCloudInteractions (Activity context, CallbackCloudFunction callbackCloudFunction, String idPartieEnInteraction, long versionCode) {
        super();
        this.context = context;
        this.idPartieEnInteraction = idPartieEnInteraction;
        this.versionCode = versionCode;
        this.callbackCloudFunction = callbackCloudFunction;
        this.usageAsynchrone = true;
        this.chargementAsynchroneInterrompu = false;
        this.index = 0;
        this.cumulNbCIsRecuperees = 0;
    }

    /**
     * Constructeur à utiliser pour les appels synchrones
     */
    public RecuperateurCloudInteractions (Context context, String idPartieEnInteraction, long versionCode) {
        super();
        this.context = context;
        this.idPartieEnInteraction = idPartieEnInteraction;
        this.versionCode = versionCode;
        this.callbackCloudFunction = null;
        this.usageAsynchrone = false;
        this.index = 0;
        this.cumulNbCIsRecuperees = 0;
    }

    private void construireNomEtArgumentCF () {

        // With no local CI for this game, timestampDepart is 0 and the server sends the game's CIs
        // from the start.
        long time = 0;

        // On cherche la dernière interaction présente en bdd locale
        CloudInteraction ci = CloudInteraction.getBox().query()
                .equal( CloudInteraction_.stickyPartieOnlineId, idPartieEnInteraction, QueryBuilder.StringOrder.CASE_SENSITIVE )
                .order(CloudInteraction_.timestampServeur, QueryBuilder.DESCENDING)
                .build()
                .findFirst();

        if (ci != null) {
            time = ci.getTimestampServeur();
        }

        // Construction des paramètres et du nom de la cloud function à appeler
        // pour récupérer les CI du serveur
        params = new HashMap<>();
        params.put("idPartie", idPartieEnInteraction);
        params.put("timestampDepart", time);
        params.put("index", index);
        params.put("versionCode", versionCode );

        cloudFunctionName = "recupererToutesLesCloudInteractionsDepuis";
    }

    /**
     * Point d'entrée de la récupération des CI depuis le serveur
     */
    public int recupererToutesLesCIPourPartie () {
        return recupererToutesLesCIPourPartie( true );
    }

    /**
     * Follow-up calls pass false so that the params prepared by traiterResultatCF for the next
     * packet are kept. Rebuilding them would restart from the newest local timestamp and drop
     * taillePaquet and nbInteractions.
     */
    private int recupererToutesLesCIPourPartie (boolean paramsNonConstruit ) {

        if (paramsNonConstruit) {
            // si l'attribut params n'a pas déjà été construit auparavant...
            construireNomEtArgumentCF();
        }

        if ( usageAsynchrone ) {

            StickyApp.logLocalEtFirebase( LOG_TAG, "ChgtPartie - SynchroPEL - ", "Appel CF recupererToutesLesCloudInteractionsDepuis ASYNCHRONE avec params : idP " + idPartieEnInteraction + ", time " + params.get("timestampDepart") + ", index " + index + ", VC : " + versionCode );

            ParseCloud.callFunctionInBackground(cloudFunctionName, params, callbackRecupTtesLesCI);

            // The asynchronous path returns at once. Counts and errors reach the caller only
            // through callbackCloudFunction.
            return 0;

        } else {

            try {

                StickyApp.logLocalEtFirebase( LOG_TAG, "SynchroPEL - ", "Appel CF recupererToutesLesCloudInteractionsDepuis SYNCHRONE avec params : idP " + idPartieEnInteraction + ", time " + params.get("timestampDepart") + ", index " + index + ", VC : " + versionCode );
                // appel synchrone de la cloud function
                ResultatCloudFunction resultat = traiterResultatCF( ParseCloud.<HashMap>callFunction(cloudFunctionName, params) );
                StickyApp.logLocalEtFirebase( LOG_TAG, "SynchroPEL - ", "      - resultat : " + resultat.typeResultatCloudFunction );
                // Les traitements à réaliser sont quasiment les mêmes que dans l'implémentation
                // du callback asynchrone, à cette
                // notable exception près : pas d'interaction avec les systèmes UI
                switch (resultat.typeResultatCloudFunction) {
                    // Synchronous result: -1 on a cloud function error or a ParseException,
                    // otherwise the number of CIs inserted across all packets.
                    case Erreur: return -1;
                    case ToutesLesCIsRecuperees: return resultat.nbCIRecup;
                    case DAutreCIsARecuperer:
                        // In synchronous mode an interruption is only seen between packets. This
                        // packet's inserted CIs stay in the local box but are not added to the
                        // returned count. Earlier packets are still summed by the calling frames.
                        if ( !this.chargementAsynchroneInterrompu ) {
                            // Si la synchro se poursuit après un appel (et donc un traitement du résultat)
                            // on la relance et on ajoute au retour le nombre de CI récupérées qu'on
                            // additionne.
                            return resultat.nbCIRecup + recupererToutesLesCIPourPartie ( false );
                        } else {
                            // Le chargement est interrompu
                            return 0;
                        }
                }
            } catch (ParseException exParseParis) {
                return -1;
            }
        }

        return 0;
    }

    /**
     * Callback de la cloud function, réceptionnant le résultat. L'essence de l'algo itératif
     * où l'on recommence la cloud function tant qu'il reste des CI à récupérer sur le serveur
     */
    FunctionCallback<HashMap> callbackRecupTtesLesCI = new FunctionCallback<HashMap>() {
        public void done (HashMap reponse, ParseException exParseParis ) {

            StickyApp.log( LOG_TAG, "ChgtPartie - ", "  - done recupToutesLesCI", false );

            // An interruption is only noticed when a response arrives. The call already in flight
            // completes, and its response is then discarded without being stored.
            if (chargementAsynchroneInterrompu) {
                callbackCloudFunction.surAnnulationUtilisateur();
            } else {
                if (exParseParis == null) {

                    ResultatCloudFunction resultatCF = traiterResultatCF(reponse);

                    switch (resultatCF.typeResultatCloudFunction) {
                        case DAutreCIsARecuperer:
                            // Si la synchro se poursuit, on signale l'avancement et on relance la cloud function
                            callbackCloudFunction.surAvancementTache(resultatCF.avancement);
                            // This reuses the params that traiterResultatCF just rebuilt for the
                            // next packet, with the index already incremented.
                            ParseCloud.callFunctionInBackground( cloudFunctionName, params, callbackRecupTtesLesCI );
                        break;
                        case ToutesLesCIsRecuperees:
                            // Si la synchro a été menée à son terme, on fait un appel direct à la callbackFunction
                            callbackCloudFunction.surAvancementTache(resultatCF.avancement);
                            // Traitement fini : on appelle la callback tout court
                            callbackCloudFunction.surAppelTermine(ParseUtils.CloudFunction.RecupererCloudInteractions);
                        break;
                        case Erreur:
                            // Erreur dans la cloud function
                            callbackCloudFunction.surErreur( ParseUtils.CloudFunction.RecupererCloudInteractions, resultatCF.codeErreur);
                        break;
                    }
                } else {
                    // Problème serveur : on l'affiche dans un toast
                    StickyApp.log( LOG_TAG, "ChgtPartie - ", "  - échec !", false );
                    callbackCloudFunction.surParseException( ParseUtils.CloudFunction.RecupererCloudInteractions, exParseParis);
                    // The message shown is the localized erreur format filled with the
                    // ParseException text.
                    String message = String.format(context.getResources().getString(R.string.erreur), exParseParis.getMessage());
                    StickyApp.afficherMessageParToastOnUIThread(context, message, Toast.LENGTH_LONG);
                }
            }
        }
    };

    public void interrompre () {
        // Est traité par la boucle de synchro
        chargementAsynchroneInterrompu = true;
    }

    private ResultatCloudFunction traiterResultatCF (HashMap reponse) {

        ResultatCloudFunction resultat = new ResultatCloudFunction();

        StickyApp.log(LOG_TAG, "ChgtPartie - ", "  - pas d'exception", false);

        // Traiter le résultat
        Integer code_erreur_retour = (Integer) reponse.get("error");
        HashMap donnees = (HashMap) reponse.get("result");

        // Only NO_ERROR counts as success. Any other code is passed on unchanged as codeErreur.
        boolean successCloudFunction = ( code_erreur_retour == ParseUtils.FantasyRacingErrorCode.NO_ERROR.getErrorCode());

        if (successCloudFunction) {

            if (donnees != null) {

                // Mémorisation de l'index distant du joueur actif pour la partie
                int idJoueurDistant = (int) donnees.get("indexJoueurActif");
                // The active player index is stored for every packet, so the last response
                // received wins.
                StickyPartie.putIdJoueurEnInteractionDistant(idPartieEnInteraction, idJoueurDistant);

                boolean dAutresCIARecuperer = (boolean) donnees.get("dAutresCIARecuperer");

                // Infos supplémentaires à la première réception
                if (index == 0) {
                    nbTotalCIARecuperer = (int) donnees.get("nbInteractionsARecuperer");
                    taillePaquetCI = (int) donnees.get("taillePaquet");
                    StickyApp.logLocalEtFirebase( LOG_TAG, "SynchroPEL - ", "index 0, nbTotalCI : " + nbTotalCIARecuperer + " et taillePaquet : " + taillePaquetCI );
                }

                // Debug
                if ( donnees.containsKey("indexCITimestamp") ) {
                    StickyApp.logLocalEtFirebase( LOG_TAG, "SynchroPEL - ", "indexCITimestamp : " + (int) donnees.get("indexCITimestamp") );
                }

                int nbCloudInteractionsRecuperees = 0;
                int nbCloudInteractionsInserees = 0;
                long timestampServeur = 0;

                // Traitement des interactions (récupération)
                CloudInteraction cloudInteraction;
                HashMap donneesCIblock;

                // Vérification du couple idPartie/ci local avec objet distant pour détection d'incohérence
                CloudInteraction objetEnIncoherenceDetecte = null;
                GestionnaireIncoherenceCloudInteractionLocale gestionnaireIncoherenceCI = new GestionnaireIncoherenceCloudInteractionLocale(context, idPartieEnInteraction);

                // Si une incohérence de type 1 est détectée, on essaie de trouver localement l'objet en incohérence
                if ( gestionnaireIncoherenceCI.detecterIncoherences(false).equals( GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence.Type1 ) ) {
                    objetEnIncoherenceDetecte = gestionnaireIncoherenceCI.recupererCIEnIncoherence();
                }

                // CIs in a block are keyed cloudInteraction0, cloudInteraction1 and so on. The
                // loop stops at the first missing index, so a gap hides every CI after it.
                String cloudInteractionActuelle = "cloudInteraction" + nbCloudInteractionsRecuperees;

                while ( donnees.containsKey( cloudInteractionActuelle ) ) {

                    donneesCIblock = (HashMap) donnees.get( cloudInteractionActuelle );
                    String idCloudInteraction = (String) donneesCIblock.get("idCloudInteraction");

                    // Timestamp serveur de la CI, repris comme départ du prochain appel
                    timestampServeur = Long.valueOf((String) donneesCIblock.get("timestampServeur"));

                    // Vérifier qu'elle est pas déjà présente localement
                    try {
                        cloudInteraction = CloudInteraction.getBox().query()
                                .equal(CloudInteraction_.objectId, idCloudInteraction, QueryBuilder.StringOrder.CASE_SENSITIVE)
                                .build()
                                .findUnique();

                        // A CI already present locally is only logged. It is not updated and not
                        // counted as inserted.
                        if ( cloudInteraction != null ) {
                            if ( cloudInteraction.getaEteJouee() ) {
                                StickyApp.logLocalEtFirebase( LOG_TAG, "SynchroPEL - ", "Recup CI " + cloudInteraction.getNomInteraction() + " déjà en base et ayant déjà été jouée (" + cloudInteraction.getObjectId() + ")" );
                            } else {
                                StickyApp.logLocalEtFirebase( LOG_TAG, "SynchroPEL - ", "Recup CI " + cloudInteraction.getNomInteraction() + " déjà en base (" + cloudInteraction.getObjectId() + ")" );
                            }
                        } else {
                            // Désérialisation à encapsuler
                            String idJoueurCloudInteraction = (String) donneesCIblock.get("idJoueur");
                            String stringTypeInteraction = (String) donneesCIblock.get("typeInteraction");
                            int intTypeInteractionBis = Integer.valueOf(stringTypeInteraction);
                            String nomInteraction = (String) donneesCIblock.get("interaction");
                            String jsonDonneesAssociees = (String) donneesCIblock.get("jsonDonneesAssociees");

                            // Une chaîne de caractères contenant du JSON n'est pas un objet json
                            JsonString jsonDonneesAssocieesString = new JsonString( jsonDonneesAssociees );

                            long timestamp = Long.valueOf((String) donneesCIblock.get("timestamp"));
                            long idLocalSurSmartphone = Long.valueOf((String) donneesCIblock.get("idLocalSurSmartphone"));

                            String estUneInteractionAutomatiqueTampon = (String) donneesCIblock.get("estUneInteractionAutomatique");
                            // The literal "undefined" means false. Any other value is true only if
                            // it reads "true", ignoring case.
                            boolean estUneInteractionAutomatique = estUneInteractionAutomatiqueTampon.equals("undefined") ? false : Boolean.valueOf(estUneInteractionAutomatiqueTampon);

                            // Convertir le type numérique en type fortement typé
                            CloudInteraction.TypeCloudInteraction typeInteractionConverti = CloudInteraction.TypeCloudInteraction.Inconnue;

                            // A type id that matches no enum value leaves the CI typed as
                            // Inconnue.
                            for ( CloudInteraction.TypeCloudInteraction typeInteraction : CloudInteraction.TypeCloudInteraction.values() ) {
                                if ( typeInteraction.getId() == intTypeInteractionBis ) {
                                    typeInteractionConverti = typeInteraction;
                                    break;
                                }
                            }

                            // Si la CI est celle en incohérence locale, on l'ignore
                            boolean ciIgnoree = false;

                            // A server CI is skipped only when both its player id and its local id
                            // match the object found in a Type 1 incoherence.
                            if (objetEnIncoherenceDetecte != null && objetEnIncoherenceDetecte.getIdJoueur().equals(idJoueurCloudInteraction) && objetEnIncoherenceDetecte.getId() == idLocalSurSmartphone ) {
                                StickyApp.logLocalEtFirebase(LOG_TAG, "GestInco - ", "CI récup depuis le serveur " + nomInteraction + ", id local " + idLocalSurSmartphone + " existe localement en incohérence : on l'ignore");
                                ciIgnoree = true;
                            }

                            // On intègre la CI en local si et seulement si elle ne fait pas partie d'une incohérence
                            if ( !ciIgnoree ) {

                                cloudInteraction = new CloudInteraction(idCloudInteraction, idPartieEnInteraction, idJoueurCloudInteraction, typeInteractionConverti, timestampServeur, timestamp, nomInteraction, jsonDonneesAssocieesString, estUneInteractionAutomatique, idLocalSurSmartphone );

                                CloudInteraction.putInBoxIfNotPresent( cloudInteraction );
                                nbCloudInteractionsInserees ++;
                                StickyApp.logLocalEtFirebase( LOG_TAG, "SynchroPEL - ", "    - insertion en base CI " + cloudInteraction.getObjectId() + " nom : " + cloudInteraction.getNomInteraction() + " (index " + cloudInteraction.getIndex() + ")" );
                            }
                        }
                    } catch (NonUniqueResultException e) {
                        // findUnique fails when several local CIs share this objectId. The failure
                        // is rethrown unchecked with the CI id and the current user id.
                        throw new RuntimeException(e.getMessage() + " # CI : " + idCloudInteraction + " # idUser : " + ParseUser.getCurrentUser().getObjectId());
                    }

                    // This counts every CI in the block, including ones already present or
                    // ignored, and drives progress. Only nbCloudInteractionsInserees is returned
                    // as nbCIRecup.
                    nbCloudInteractionsRecuperees ++;

                    cloudInteractionActuelle = "cloudInteraction" + nbCloudInteractionsRecuperees;
                }

                if ( !dAutresCIARecuperer ) {
                    // Plus de synchro : on arrête tout
                    resultat.typeResultatCloudFunction = TypeResultatCloudFunction.ToutesLesCIsRecuperees;
                    // Avancement à 100
                    resultat.avancement = 100;
                } else {
                    // On continue la synchro : on prépare l'appel de la cloud function pour le paquet suivant
                    cumulNbCIsRecuperees += nbCloudInteractionsRecuperees;
                    // Progress is a whole percentage of the announced total. For example, 40 CIs
                    // of 120 gives 4000 / 120 = 33.3, rounded to 33.
                    int avancement = Math.round(   ( (float) ( cumulNbCIsRecuperees * 100) / nbTotalCIARecuperer) );

                    // The synchronous constructor leaves the callback null, so progress is
                    // reported here only in asynchronous mode.
                    if (callbackCloudFunction != null)
                        callbackCloudFunction.surAvancementTache(avancement);

                    index++;

                    params = new HashMap<>();
                    params.put("idPartie", idPartieEnInteraction);
                    // The next packet starts from the server timestamp of the last CI in this
                    // block, whether it was inserted, already present or ignored. If the block
                    // held no CI, this stays 0.
                    params.put("timestampDepart", timestampServeur);
                    params.put("index", index);
                    // taillePaquet and nbInteractions are sent only on follow-up calls. Their
                    // values come from the first response, index 0.
                    params.put("taillePaquet", taillePaquetCI);
                    params.put("nbInteractions", nbTotalCIARecuperer);
                    params.put("versionCode", versionCode);

                    StickyApp.logLocalEtFirebase( LOG_TAG, "ChgtPartie - SynchroPEL - ", "    RecupererCloudInteractionsWorker Appel CF recupererToutesLesCloudInteractionsDepuis avec params : idP " + idPartieEnInteraction + ", time " + timestampServeur + ", index " + index + ", taillePaquet : " + taillePaquetCI + ", nbInter : " + nbTotalCIARecuperer + ", VC : " + versionCode );
                    resultat.typeResultatCloudFunction = TypeResultatCloudFunction.DAutreCIsARecuperer;
                    resultat.avancement = avancement;

                }

                // Fin du traitement de la réponse, on met à jour le nombre de CI récupérées
                resultat.nbCIRecup = nbCloudInteractionsInserees;

            } else {
                // Pas de clé result : erreur
                resultat.typeResultatCloudFunction = TypeResultatCloudFunction.Erreur;
                // -1 marks a response without a result map, as opposed to an error code returned
                // by the server.
                resultat.codeErreur = -1;
            }
        } else {
            // Erreur cloud function
            resultat.typeResultatCloudFunction = TypeResultatCloudFunction.Erreur;
            resultat.codeErreur = code_erreur_retour;
        }

        return resultat;
    }

    // Type de résultat de la cloud function
    private enum TypeResultatCloudFunction {
        DAutreCIsARecuperer, ToutesLesCIsRecuperees, Erreur, ParseException
    }

    /**
     * Holds the outcome of one packet. avancement runs from 0 to 100, and nbCIRecup counts only
     * the CIs inserted from this packet.
     */
    private static class ResultatCloudFunction {
        int avancement;
        TypeResultatCloudFunction typeResultatCloudFunction;
        int codeErreur;
        int nbCIRecup = 0;
    }

}
