/*
 * Detects, for one online game, a locally created CloudInteraction that is either not yet posted
 * (Type1) or posted but not yet played (Type2), caches it in a field, and drives the resolution of
 * a Type1 through two background services. A resolution starts with detecterIncoherences(true) or
 * lancerResolutionIncoherenceType1, which ask ServiceVerificationCloudInteractionExiste whether
 * the server already holds the interaction. The single broadcastReceiver then enqueues
 * ServicePublicationInteraction, promotes the cached Type1 to Type2, or asks again. Verification
 * and publication failures share one counter, and when it passes the limit or the app is reported
 * out of date, listeners get a failure with the error code. The flags traitementEnCours,
 * publicationEchecEnCours and relancerResolutionApresEchec stop a new detection from starting a
 * second chain while one runs, and they queue a restart requested while a failure is being
 * published.
 */
package com.alvabex.fantasyracing.cloudcode.gestionincoherences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.interfaces.ServicePublicationInteraction;
import com.alvabex.fantasyracing.cloudcode.interfaces.ServiceVerificationCloudInteractionExiste;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction_;
import com.alvabex.fantasyracing.cloudcode.parse.tableutils.ParseUtils;
import com.alvabex.fantasyracing.interfacesMoteurs.broadcast.BroadcastMsgInfos;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartieDebugInfo;

import io.objectbox.exception.NonUniqueResultException;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GestionnaireIncoherenceCloudInteractionLocale {
    private static final String LOG_TAG = GestionnaireIncoherenceCloudInteractionLocale.class.getSimpleName();
    /**
     * Limit on consecutive failures, compared with a strict greater-than. With 3, the first three
     * failures (counter 1, 2, 3) each trigger a new server check, and the fourth (counter 4) sends
     * the failure to listeners, unless an out-of-date app code ends the loop earlier.
     */
    private static final int NB_TENTATIVES_CONN_MAX = 3;
    /**
     * Set by finDePartie. Once it is true, the receiver still unregisters itself on each result
     * but takes no further action, so the chain stops there.
     */
    boolean partieQuittee;
    /**
     * Online game id given to the constructor. Both queries filter on it case-sensitively, and it
     * is sent to the verification service.
     */
    String objectIdPartieEnLigne;

    // il s'agit de :
    // - CI non postée
    // - interaction locale
    Query<CloudInteraction> incoherenceType1Query;
    /**
     * Cached result of the last Type1 query. The receiver and both notification paths read it, so
     * it must stay set from the start of a resolution until its success, where it is nulled only
     * after the listeners have been told.
     */
    CloudInteraction incoherenceCIType1;

    // il s'agit de :
    // - CI postée
    // - CI non jouée
    // - interaction locale
    Query<CloudInteraction> incoherenceType2Query;
    /**
     * Cached Type2 interaction. The Type2 query sets it only when no Type1 was found, and a
     * successful resolution sets it by moving the resolved Type1 object here.
     */
    CloudInteraction incoherenceCIType2;

    // Quand un traitement est en cours les détections d'incohérence
    // n'entrainent pas un lancement de traitement supplémentaire
    boolean traitementEnCours;

    /**
     * True from the start of publierEchecResolution until the end of gestionPublicationErreur, a
     * window that covers the listener callbacks. A detecterIncoherences(true) call made during
     * that window records relancerResolutionApresEchec instead of starting a new server check.
     */
    boolean publicationEchecEnCours = false;
    // Si relancerResolutionApresEchec est à true, quand la résolution est suivie d'un échec
    // (de connexion au serveur) une relance de la résolution est lancée
    boolean relancerResolutionApresEchec = false;
    /**
     * Consecutive failures of the current chain, counting both verification answers with a false
     * status and failed publications. Each start and restart resets it to 0; a success does not.
     */
    int nbEchecsConsecutifsConnexionServeur;

    /**
     * Weak, so the manager does not keep the Context alive. Once the Context has been collected,
     * interrogerServeurCIExiste and publierInteraction enqueue nothing and register no receiver,
     * so no result comes back.
     */
    WeakReference<Context> context;
    /**
     * Listeners told of each success and failure. ajouterListener skips duplicates and finDePartie
     * empties the list.
     */
    List<ResolutionIncoherenceListener> resolutionIncoherenceListenerList;

    /**
     * One receiver serves both services. It is registered for the action of whichever service was
     * just enqueued and unregisters itself on the first result, so each request gets at most one
     * callback. The chain only moves on by registering again before the next enqueue.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context pContext, Intent intent) {
            // retrait immédiat du receiver
            LocalBroadcastManager.getInstance(pContext).unregisterReceiver(broadcastReceiver);

            // After finDePartie the result is dropped, which ends the chain without notifying
            // anyone.
            if(!partieQuittee) {

                // The two result kinds are told apart by their extras, not by the intent action.
                // An intent carrying neither extra is ignored.
                if (intent.hasExtra(ServicePublicationInteraction.INTENT_SERV_PUBL_INTERAC_ACTION_RESULTAT_EXTRA_PUBLICATION)) {
                    boolean publiee = intent.getBooleanExtra(ServicePublicationInteraction.INTENT_SERV_PUBL_INTERAC_ACTION_RESULTAT_EXTRA_PUBLICATION,
                            false);
                    // A missing code counts as NO_ERROR, which is not the out-of-date code, so it
                    // leads to a retry rather than an immediate failure.
                    int codeErreurPublication = intent.getIntExtra(ServicePublicationInteraction.INTENT_SERV_PUBL_INTERAC_ACTION_RESULTAT_EXTRA_CODE_ERREUR,
                            ParseUtils.FantasyRacingErrorCode.NO_ERROR.getErrorCode());
                    StickyApp.logLocalEtFirebase(LOG_TAG, "GestInco - ", "Resultat ServicePublicationCI, publiée : " + publiee);

                    //   - réussite :
                    //       - changement de l'état de l'interaction en incohérence de Type2
                    if (publiee) {
                        StickyApp.logLocalEtFirebase(LOG_TAG, "GestInco - ", "incoherence devient de type 2");

                        // The server-assigned objectId is copied onto the cached object, which is
                        // then reused as the Type2 instance.
                        String objectId = intent.getStringExtra(ServicePublicationInteraction.INTENT_SERV_PUBL_INTERAC_ACTION_RESULTAT_EXTRA_INTERACTION_OBJECT_ID);
                        incoherenceCIType1.setObjectId(objectId);
                        incoherenceCIType2 = incoherenceCIType1;
                        StickyPartieDebugInfo.addCIEnIncoherence(incoherenceCIType2.getNomInteraction(),
                                TypeIncoherence.Type2.name(), incoherenceCIType2.getObjectId(),
                                incoherenceCIType2.getJsonDonneesAssociees().getJson(),
                                incoherenceCIType2.getTypeInteraction().getId(), incoherenceCIType2.getIndex(),
                                incoherenceCIType2.getTimestamp(), incoherenceCIType2.getIdJoueur(),
                                incoherenceCIType2.getId(), incoherenceCIType2.getVersionCode(),
                                incoherenceCIType2.getaEteJouee(), incoherenceCIType2.getaEtePostee(),
                                incoherenceCIType2.getEstUneInteractionAutomatique(), incoherenceCIType2.getInteractionDeSynchronisation(),
                                incoherenceCIType2.getPostDebute(), incoherenceCIType2.getOrigineInteraction().name());
                        // Listeners are told before incoherenceCIType1 is cleared, because
                        // publierReussiteResolution passes that field to each listener.
                        publierReussiteResolution();
                        incoherenceCIType1 = null;
                        // Clearing the flag lets the next detecterIncoherences(true) start a new
                        // chain. The failure counter keeps its value until that start resets it.
                        traitementEnCours = false;
                    } else {
                        //   - publication échec :
                        //       - interrogation du serveur pour savoir si la CI a quand même été postée
                        //           - en cas d'échec de connexion au serveur augmentation du compteur, nouvelle interrogation reprise à ce point
                        //           - si le compteur de nombre d'échecs dépasse 3, envoi du résultat d'échec à la partie
                        nbEchecsConsecutifsConnexionServeur++;
                        // The boolean argument is true unless the service reported the out-of-date
                        // app code, which is the case where a retry is still possible below.
                        StickyPartieDebugInfo.addEchecPublicCI(incoherenceCIType1.getNomInteraction(),
                                TypeIncoherence.Type1.name(),
                                incoherenceCIType1.getObjectId(),
                                nbEchecsConsecutifsConnexionServeur, NB_TENTATIVES_CONN_MAX,
                                (codeErreurPublication != ParseUtils.FantasyRacingErrorCode.COMMON_ERROR_APP_PAS_A_JOUR.getErrorCode()),
                                incoherenceCIType1.getJsonDonneesAssociees().getJson(),
                                incoherenceCIType1.getTypeInteraction().getId(), incoherenceCIType1.getIndex(),
                                incoherenceCIType1.getTimestamp(), incoherenceCIType1.getIdJoueur(),
                                incoherenceCIType1.getId(), incoherenceCIType1.getVersionCode(),
                                incoherenceCIType1.getaEteJouee(), incoherenceCIType1.getaEtePostee(),
                                incoherenceCIType1.getEstUneInteractionAutomatique(), incoherenceCIType1.getInteractionDeSynchronisation(),
                                incoherenceCIType1.getPostDebute(), incoherenceCIType1.getOrigineInteraction().name());
                        // This check comes first, so reaching the limit ends the chain whatever
                        // the error code. Example: on the fourth consecutive failure the counter
                        // is 4, and 4 > 3 sends the failure.
                        if(nbEchecsConsecutifsConnexionServeur > NB_TENTATIVES_CONN_MAX) {
                            StickyApp.logLocalEtFirebase(LOG_TAG, "GestInco - ", "nb tentative max, envoi échec");
                            gestionPublicationErreur(codeErreurPublication);
                        } else if(codeErreurPublication != ParseUtils.FantasyRacingErrorCode.COMMON_ERROR_APP_PAS_A_JOUR.getErrorCode()) {
                            StickyApp.logLocalEtFirebase(LOG_TAG, "GestInco - ", "nb tentative : " + nbEchecsConsecutifsConnexionServeur + ", on revérifie si la CI n'existe pas sur le serveur");
                            // A failed publication may still have reached the server, so the chain
                            // goes back to the existence check instead of publishing again
                            // directly. It publishes again only if that check says the interaction
                            // is absent.
                            interrogerServeurCIExiste(incoherenceCIType1.getId(), incoherenceCIType1.getIdJoueur(), incoherenceCIType1.getTimestamp());
                        } else { // si l'app n'est pas à jour, échec et il faut sortir la boucle d'interrogation
                            // With an out-of-date app, retrying cannot succeed, so the failure is
                            // sent at once, even after the first attempt.
                            StickyApp.logLocalEtFirebase(LOG_TAG, "GestInco - ", nbEchecsConsecutifsConnexionServeur + " tentative(s) et app pas à jour : envoi échec");
                            gestionPublicationErreur(codeErreurPublication);
                        }
                    }
                }
                else if (intent.hasExtra(ServiceVerificationCloudInteractionExiste.INTENT_SERV_VERIF_CI_EXISTE_ACTION_RESULTAT_EXTRA_STATUS)) {
                    // The status tells whether the server could be queried at all, and only when
                    // it is true is the existe extra read.
                    boolean statusRequeted = intent.getBooleanExtra(ServiceVerificationCloudInteractionExiste.INTENT_SERV_VERIF_CI_EXISTE_ACTION_RESULTAT_EXTRA_STATUS,
                            false);
                    int codeErreurRequetage = intent.getIntExtra(ServiceVerificationCloudInteractionExiste.INTENT_SERV_VERIF_CI_EXISTE_ACTION_RESULTAT_EXTRA_CODE_ERREUR,
                            ParseUtils.FantasyRacingErrorCode.NO_ERROR.getErrorCode());

                    StickyApp.logLocalEtFirebase(LOG_TAG, "GestInco - ", "Resultat ServiceVerifCIExiste, status : " + statusRequeted);

                    if(statusRequeted) {
                        boolean ciExiste = intent.getBooleanExtra(ServiceVerificationCloudInteractionExiste.INTENT_SERV_VERIF_CI_EXISTE_ACTION_RESULTAT_EXTRA_EXISTE,
                                false);
                        StickyApp.logLocalEtFirebase(LOG_TAG, "GestInco - ", "Resultat ServiceVerifCIExiste, ciExiste : " + ciExiste);
                        //   - la CI n'existe pas
                        //       - lancement de la publication
                        if(!ciExiste) {
                            StickyApp.logLocalEtFirebase(LOG_TAG, "GestInco - ", "Resultat ServiceVerifCIExiste, lancement publication...");

                            // The interaction is absent on the server, so it is published. The
                            // counter is not reset here, so failures before and after this step
                            // add up toward the same limit.
                            publierInteraction(incoherenceCIType1);
                        }
                        else {
                            //   - la CI existe :
                            //       - interruption de la boucle d'interrogation
                            //       - changement de la CI en incohérence de Type2
                            String cloudInteractionObjectId = intent.getStringExtra(ServiceVerificationCloudInteractionExiste.INTENT_SERV_VERIF_CI_EXISTE_ACTION_RESULTAT_EXTRA_OBJECTID);
                            // If the service left out the server timestamp, -1 is stored.
                            long cloudInteractionServeurTstmp = intent.getLongExtra(ServiceVerificationCloudInteractionExiste.INTENT_SERV_VERIF_CI_EXISTE_ACTION_RESULTAT_EXTRA_TIMESTAMP_SERVEUR, -1);

                            // The interaction is marked posted and saved to the box. From then on
                            // the Type1 query (aEtePostee false) no longer returns it, and the
                            // Type2 query does as long as it is unplayed.
                            incoherenceCIType1.setaEtePostee();
                            incoherenceCIType1.setObjectId(cloudInteractionObjectId);
                            incoherenceCIType1.setTimestampServeur(cloudInteractionServeurTstmp);
                            CloudInteraction.getBox().put(incoherenceCIType1);
                            StickyPartieDebugInfo.addCIEnIncoherence(incoherenceCIType1.getNomInteraction(),
                                    TypeIncoherence.Type2.name(), incoherenceCIType1.getObjectId(),
                                    incoherenceCIType1.getJsonDonneesAssociees().getJson(),
                                    incoherenceCIType1.getTypeInteraction().getId(), incoherenceCIType1.getIndex(),
                                    incoherenceCIType1.getTimestamp(), incoherenceCIType1.getIdJoueur(),
                                    incoherenceCIType1.getId(), incoherenceCIType1.getVersionCode(),
                                    incoherenceCIType1.getaEteJouee(), incoherenceCIType1.getaEtePostee(),
                                    incoherenceCIType1.getEstUneInteractionAutomatique(), incoherenceCIType1.getInteractionDeSynchronisation(),
                                    incoherenceCIType1.getPostDebute(), incoherenceCIType1.getOrigineInteraction().name());

                            // Listeners receive the interaction as Type1 before it moves to
                            // incoherenceCIType2, for the same reason as in the publication
                            // branch.
                            publierReussiteResolution();
                            incoherenceCIType2 = incoherenceCIType1;
                            incoherenceCIType1 = null;
                            traitementEnCours = false;

                            LocalBroadcastManager.getInstance(pContext).unregisterReceiver(broadcastReceiver);
                        }
                    }
                    else {
                        //   - le serveur ne répond pas
                        //       - augmentation du compteur de nombre d'échecs
                        //       - si le compteur de nombre d'échecs dépasse 3, envoi du résultat d'échec à la partie
                        nbEchecsConsecutifsConnexionServeur++;
                        // Same failure handling as a failed publication, except that a retry here
                        // repeats only the existence check.
                        StickyPartieDebugInfo.addEchecVerifCIExiste(incoherenceCIType1.getNomInteraction(),
                                TypeIncoherence.Type1.name(),
                                incoherenceCIType1.getObjectId(),
                                nbEchecsConsecutifsConnexionServeur,
                                NB_TENTATIVES_CONN_MAX,
                                (codeErreurRequetage != ParseUtils.FantasyRacingErrorCode.COMMON_ERROR_APP_PAS_A_JOUR.getErrorCode()),
                                incoherenceCIType1.getJsonDonneesAssociees().getJson(),
                                incoherenceCIType1.getTypeInteraction().getId(), incoherenceCIType1.getIndex(),
                                incoherenceCIType1.getTimestamp(), incoherenceCIType1.getIdJoueur(),
                                incoherenceCIType1.getId(), incoherenceCIType1.getVersionCode(),
                                incoherenceCIType1.getaEteJouee(), incoherenceCIType1.getaEtePostee(),
                                incoherenceCIType1.getEstUneInteractionAutomatique(),
                                incoherenceCIType1.getInteractionDeSynchronisation(),
                                incoherenceCIType1.getPostDebute(), incoherenceCIType1.getOrigineInteraction().name());
                        if(nbEchecsConsecutifsConnexionServeur > NB_TENTATIVES_CONN_MAX) {
                            StickyApp.logLocalEtFirebase(LOG_TAG, "GestInco - ", "nb tentative max, envoi échec");
                            gestionPublicationErreur(codeErreurRequetage);
                        } else if(codeErreurRequetage != ParseUtils.FantasyRacingErrorCode.COMMON_ERROR_APP_PAS_A_JOUR.getErrorCode()) {
                            StickyApp.logLocalEtFirebase(LOG_TAG, "GestInco - ", "nb tentative : " + nbEchecsConsecutifsConnexionServeur + ", nvlle tentative...");
                            // The retry sends the cached interaction's id, player and local
                            // timestamp, the same three values as the first check.
                            interrogerServeurCIExiste(incoherenceCIType1.getId(), incoherenceCIType1.getIdJoueur(), incoherenceCIType1.getTimestamp());
                        } else {
                            StickyApp.logLocalEtFirebase(LOG_TAG, "GestInco - ", nbEchecsConsecutifsConnexionServeur + " tentative(s) et app pas à jour : envoi échec");
                            gestionPublicationErreur(codeErreurRequetage);
                        }
                    }
                }
            }
        }
    };

    /**
     * The instance is bound to one online game: the queries built by init filter on this id for
     * the whole life of the object.
     */
    public GestionnaireIncoherenceCloudInteractionLocale(Context context, String stickyPartieOnlineId) {
        StickyApp.logLocalEtFirebase(LOG_TAG, "GestInco - ", "constructeur GestionnaireIncoherenceCloudInteractionLocale pour partie "
                + stickyPartieOnlineId);
        this.context = new WeakReference<>(context);
        objectIdPartieEnLigne = stickyPartieOnlineId;
        init();
    }

    /**
     * Builds the two queries once, and each detection reruns them. Type1 is ordered by local
     * timestamp and Type2 by server timestamp. Both are read with findUnique, so the order only
     * shows up in the list built for the exception message.
     */
    private void init() {
        partieQuittee = false;
        resolutionIncoherenceListenerList = new ArrayList<>();

        QueryBuilder<CloudInteraction> queryBuilder = CloudInteraction.getBox().query();
        queryBuilder.equal(CloudInteraction_.stickyPartieOnlineId, objectIdPartieEnLigne, QueryBuilder.StringOrder.CASE_SENSITIVE );
        queryBuilder.equal(CloudInteraction_.aEtePostee, false);
        queryBuilder.equal(CloudInteraction_.origineInteraction,
                CloudInteraction.OrigineCloudInteraction.Locale.getId());
        queryBuilder.order(CloudInteraction_.timestamp);
        incoherenceType1Query = queryBuilder.build();

        QueryBuilder<CloudInteraction> queryBuilder2 = CloudInteraction.getBox().query();
        queryBuilder2.equal(CloudInteraction_.stickyPartieOnlineId, objectIdPartieEnLigne, QueryBuilder.StringOrder.CASE_SENSITIVE );
        queryBuilder2.equal(CloudInteraction_.aEtePostee, true);
        queryBuilder2.equal(CloudInteraction_.aEteJouee, false);
        queryBuilder2.equal(CloudInteraction_.origineInteraction,
                CloudInteraction.OrigineCloudInteraction.Locale.getId());
        queryBuilder2.order(CloudInteraction_.timestampServeur);
        incoherenceType2Query = queryBuilder2.build();
    }

    /**
     * Runs when a chain ends in failure. Listeners are notified first, and any detection made
     * during their callbacks can only set relancerResolutionApresEchec, which is checked
     * afterwards. A restart reuses whatever incoherenceCIType1 holds at that point, which a
     * detecterIncoherences call made from a callback may have refreshed. traitementEnCours stays
     * true across the restart, so no other chain starts in between.
     */
    private void gestionPublicationErreur(int codeErreurPublication) {
        publierEchecResolution(codeErreurPublication);
        // on réessaie la résolution si il y a eu une nvlle incohérence de type 1
        // détectée pendant la publication en échec
        if(!relancerResolutionApresEchec) {
            traitementEnCours = false;
        } else {
            relancerResolutionApresEchec = false;
            traitementEnCours = true;
            nbEchecsConsecutifsConnexionServeur = 0;
            // vérification première
            interrogerServeurCIExiste(incoherenceCIType1.getId(), incoherenceCIType1.getIdJoueur(), incoherenceCIType1.getTimestamp());
            StickyApp.logLocalEtFirebase(LOG_TAG, "GestInco - ", " - après échec : on relance la résolution : interrogation serveur CI existe...");
        }
        // Cleared last, after the restart decision, so all requests arriving during the callbacks
        // fold into one deferred restart.
        publicationEchecEnCours = false;
    }

    /**
     * Sets publicationEchecEnCours before calling the listeners, so detection requests made from
     * inside echecResolutionIncoherence are deferred instead of started. Each listener receives
     * the error code, the cached Type1 interaction and Type1.
     */
    private void publierEchecResolution(int codeErreurPublication) {
        publicationEchecEnCours = true;
        StickyApp.logLocalEtFirebase(LOG_TAG, "GestInco - ", "  - envoi échec aux listeners ");
        for(ResolutionIncoherenceListener resolutionIncoherenceListener : resolutionIncoherenceListenerList) {
            StickyApp.logLocalEtFirebase(LOG_TAG, "GestInco - ", "  - envoi échec à listener " + resolutionIncoherenceListener.getClass().getSimpleName());
            resolutionIncoherenceListener.echecResolutionIncoherence(codeErreurPublication,
                incoherenceCIType1, TypeIncoherence.Type1);
        }
        // envoyer un event pour éteindre l'indicateur de connexion
        Context contextLocal = context.get();
        if (contextLocal != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(contextLocal);
            Intent intent = new Intent(BroadcastMsgInfos.INTENT_LIAISON_SERVEUR);
            intent.putExtra(BroadcastMsgInfos.INTENT_LIAISON_SERVEUR_EXTRA_ONOFF, false);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Passes the resolved interaction with Type1 to each listener. Callers must invoke it while
     * incoherenceCIType1 still holds the resolved object.
     */
    private void publierReussiteResolution() {
        StickyApp.logLocalEtFirebase(LOG_TAG, "GestInco - ", "  - envoi réussite aux listeners ");
        // A copy: a listener leaves the list when its resolution succeeds.
        for(ResolutionIncoherenceListener resolutionIncoherenceListener : new ArrayList<>(resolutionIncoherenceListenerList)) {
            StickyApp.logLocalEtFirebase(LOG_TAG, "GestInco - ", "  - envoi réussite à listener " + resolutionIncoherenceListener.getClass().getSimpleName());
            // ici l'incohérence est de type 1 car c'est une publi de CI locale déclenchée par
            // une détection d'incohérence de type 1 qui d'une sorte est pour le coup résolue
            resolutionIncoherenceListener.surResolutionIncoherence(incoherenceCIType1, TypeIncoherence.Type1);
        }
        // envoyer un event pour éteindre l'indicateur de connexion
        Context contextLocal = context.get();
        if (contextLocal != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(contextLocal);
            Intent intent = new Intent(BroadcastMsgInfos.INTENT_LIAISON_SERVEUR);
            intent.putExtra(BroadcastMsgInfos.INTENT_LIAISON_SERVEUR_EXTRA_ONOFF, false);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Adding a listener that is already present has no effect, so a listener is called once per
     * outcome.
     */
    public void ajouterListener(ResolutionIncoherenceListener resolutionIncoherenceListener) {
        if(!resolutionIncoherenceListenerList.contains(resolutionIncoherenceListener))
            resolutionIncoherenceListenerList.add(resolutionIncoherenceListener);
    }

    /**
     * Removing a listener that is not in the list does nothing.
     */
    public void supprimerListener(ResolutionIncoherenceListener resolutionIncoherenceListener) {
        if(resolutionIncoherenceListenerList.contains(resolutionIncoherenceListener))
            resolutionIncoherenceListenerList.remove(resolutionIncoherenceListener);
    }

    /**
     * Empties the listeners and makes the receiver drop later results, so the result of a request
     * already enqueued, if one arrives, is ignored. traitementEnCours is left as it is.
     */
    public void finDePartie() {
        resolutionIncoherenceListenerList.clear();
        partieQuittee = true;
    }

    /**
     * Refreshes incoherenceCIType1 from the Type1 query, and the null check that follows treats no
     * match as none. More than one match is a broken state: the id, name, timestamp, JSON data,
     * played flag and game id of each match go into a RuntimeException that reaches the caller.
     */
    private void getIncoherenceCIType1() {
        try {
            incoherenceCIType1 = incoherenceType1Query.findUnique();
        } catch(NonUniqueResultException nonUniqueResultException) {
            StringBuilder stringBuilder = new StringBuilder("Plusieurs incohérence de type 1 : ");
            List<CloudInteraction> ciList = incoherenceType1Query.find();
            for(CloudInteraction cloudInteraction : ciList) {
                stringBuilder.append(cloudInteraction.getId()).append(" ");
                stringBuilder.append(cloudInteraction.getNomInteraction()).append(" ");
                stringBuilder.append(cloudInteraction.getTimestamp()).append(" ");
                stringBuilder.append(cloudInteraction.getJsonDonneesAssociees().getJson()).append(" ");
                stringBuilder.append(cloudInteraction.getaEteJouee()).append(" ");
                stringBuilder.append(cloudInteraction.getStickyPartieOnlineId()).append(" ");
                stringBuilder.append(" ====== ");
            }
            throw new RuntimeException(stringBuilder.toString());
        }
    }

    /**
     * Works like getIncoherenceCIType1 for the Type2 query. It runs only when no Type1 was found,
     * so incoherenceCIType2 keeps any earlier value while a Type1 exists.
     */
    private void getIncoherenceCIType2() {
        try {
            incoherenceCIType2 = incoherenceType2Query.findUnique();
        } catch(NonUniqueResultException nonUniqueResultException) {
            StringBuilder stringBuilder = new StringBuilder("Plusieurs incohérence de type 2 : ");
            List<CloudInteraction> ciList = incoherenceType2Query.find();
            for(CloudInteraction cloudInteraction : ciList) {
                stringBuilder.append(cloudInteraction.getId()).append(" ");
                stringBuilder.append(cloudInteraction.getNomInteraction()).append(" ");
                stringBuilder.append(cloudInteraction.getTimestamp()).append(" ");
                stringBuilder.append(cloudInteraction.getJsonDonneesAssociees().getJson()).append(" ");
                stringBuilder.append(cloudInteraction.getaEteJouee()).append(" ");
                stringBuilder.append(cloudInteraction.getStickyPartieOnlineId()).append(" ");
                stringBuilder.append(" ====== ");
            }
            throw new RuntimeException(stringBuilder.toString());
        }
    }

    /**
     * Type1 takes precedence, and Type2 is looked up only when no Type1 exists. With
     * lancerAutoResolution true the resolution starts only when no processing is in progress. It is
     * deferred while a failure is being published.
     */
    public TypeIncoherence detecterIncoherences(boolean lancerAutoResolution) {
        StickyApp.logLocalEtFirebase(LOG_TAG, "GestInco - ", "detecterIncoherence()");
        TypeIncoherence typeIncoherence = TypeIncoherence.Aucune;
        // CI locale non postée
        getIncoherenceCIType1();
        // A Type1 is returned even when no resolution starts, for example when
        // lancerAutoResolution is false or a chain is already running.
        if(incoherenceCIType1 != null) {
            typeIncoherence = TypeIncoherence.Type1;
            StickyPartieDebugInfo.addCIEnIncoherence(incoherenceCIType1.getNomInteraction(),
                    TypeIncoherence.Type1.name(), incoherenceCIType1.getObjectId(),
                    incoherenceCIType1.getJsonDonneesAssociees().getJson(),
                    incoherenceCIType1.getTypeInteraction().getId(), incoherenceCIType1.getIndex(),
                    incoherenceCIType1.getTimestamp(), incoherenceCIType1.getIdJoueur(),
                    incoherenceCIType1.getId(), incoherenceCIType1.getVersionCode(),
                    incoherenceCIType1.getaEteJouee(), incoherenceCIType1.getaEtePostee(),
                    incoherenceCIType1.getEstUneInteractionAutomatique(),
                    incoherenceCIType1.getInteractionDeSynchronisation(),
                    incoherenceCIType1.getPostDebute(), incoherenceCIType1.getOrigineInteraction().name());
            StickyApp.logLocalEtFirebase(LOG_TAG, "GestInco - ", " - type 1 détectée (" + incoherenceCIType1.getId() + ", " +
                    incoherenceCIType1.getNomInteraction() + ", " + incoherenceCIType1.getTimestamp() +
                    ", postée : " + incoherenceCIType1.getaEtePostee() + ")");

            if(lancerAutoResolution) {
                // Three cases. With nothing running, a chain starts. While a failure is being
                // published, a restart is deferred. When a chain is already running otherwise, it
                // is left to finish and the request is dropped.
                if (!publicationEchecEnCours && !traitementEnCours) {
                    traitementEnCours = true;
                    // Each new chain starts with a fresh failure budget.
                    nbEchecsConsecutifsConnexionServeur = 0;
                    // vérification première
                    interrogerServeurCIExiste(incoherenceCIType1.getId(),
                            incoherenceCIType1.getIdJoueur(),
                            incoherenceCIType1.getTimestamp());
                    StickyApp.logLocalEtFirebase(LOG_TAG, "GestInco - ", " - lancement procedure resolution. Interrogation serveur en cours...");
                } else if (publicationEchecEnCours) {
                    // gestionPublicationErreur picks up the deferred restart once listeners have
                    // been told of the failure.
                    relancerResolutionApresEchec = true;
                    StickyApp.logLocalEtFirebase(LOG_TAG, "GestInco - ", " - lancement procedure resolution différé après la fin de publication de l'échec.");
                }
            }
        } else {
            // CI postée mais pas encore jouée
            getIncoherenceCIType2();
            // A Type2 starts no server request here; it is only reported and logged.
            if(incoherenceCIType2 != null) {
                typeIncoherence = TypeIncoherence.Type2;
                StickyPartieDebugInfo.addCIEnIncoherence(incoherenceCIType2.getNomInteraction(),
                        TypeIncoherence.Type2.name(), incoherenceCIType2.getObjectId(),
                        incoherenceCIType2.getJsonDonneesAssociees().getJson(),
                        incoherenceCIType2.getTypeInteraction().getId(), incoherenceCIType2.getIndex(),
                        incoherenceCIType2.getTimestamp(), incoherenceCIType2.getIdJoueur(),
                        incoherenceCIType2.getId(), incoherenceCIType2.getVersionCode(),
                        incoherenceCIType2.getaEteJouee(), incoherenceCIType2.getaEtePostee(),
                        incoherenceCIType2.getEstUneInteractionAutomatique(),
                        incoherenceCIType2.getInteractionDeSynchronisation(),
                        incoherenceCIType2.getPostDebute(), incoherenceCIType2.getOrigineInteraction().name());
                StickyApp.logLocalEtFirebase(LOG_TAG, "GestInco - ", " - type 2 détectée (" + incoherenceCIType2.getId() + ", " +
                        incoherenceCIType2.getNomInteraction() + ", " + incoherenceCIType2.getTimestamp() +
                        ", postée : " + incoherenceCIType2.getaEtePostee() + ")");
            }
            else {
                StickyApp.logLocalEtFirebase(LOG_TAG, "GestInco - ", " - aucune incohérence");
            }
        }
        // Aucune is returned only when neither query found a match.
        return typeIncoherence;
    }

    /**
     * Starts a resolution on the Type1 cached by the last detection, without querying the box
     * again. Nothing happens when no Type1 is cached or traitementEnCours is true. If a failure is
     * being published with no chain running, the call becomes a deferred restart.
     */
    public void lancerResolutionIncoherenceType1() {
        if(incoherenceCIType1 != null) {
            if(!traitementEnCours) {
                if (!publicationEchecEnCours) {
                    traitementEnCours = true;
                    nbEchecsConsecutifsConnexionServeur = 0;
                    // vérification première
                    interrogerServeurCIExiste(incoherenceCIType1.getId(),
                            incoherenceCIType1.getIdJoueur(),
                            incoherenceCIType1.getTimestamp());
                    StickyApp.logLocalEtFirebase(LOG_TAG, "GestInco - ", " - lancerResolutionIncoherenceType1");
                } else {
                    relancerResolutionApresEchec = true;
                    StickyApp.logLocalEtFirebase(LOG_TAG, "GestInco - ", " - lancerResolutionIncoherenceType1 : lancement procedure resolution différé après la fin de publication de l'échec.");
                }
            }
        }
    }

    /**
     * Answers from the cached fields only, without querying, so it reflects the last detection or
     * resolution outcome. Type1 wins when both fields are set.
     */
    public TypeIncoherence desIncoherencesExistent() {
        TypeIncoherence typeIncoherence = TypeIncoherence.Aucune;
        if(incoherenceCIType1 != null) {
            typeIncoherence = TypeIncoherence.Type1;
        }
        else if(incoherenceCIType2 != null) {
            typeIncoherence = TypeIncoherence.Type2;
        }
        return typeIncoherence;
    }

    /**
     * Returns the interaction that desIncoherencesExistent reports on, with Type1 taking
     * precedence, or null when neither field is set.
     */
    public CloudInteraction recupererCIEnIncoherence() {
        if(incoherenceCIType1 != null) {
            return incoherenceCIType1;
        }
        else if(incoherenceCIType2 != null) {
            return incoherenceCIType2;
        }
        return null;
    }

    public boolean traitementEnCours() {
        return traitementEnCours;
    }

    /**
     * Registers the receiver before enqueuing, so the result broadcast cannot arrive while nobody
     * is listening. The request carries the game id, the local timestamp, the player id and the
     * local box id, and the answer comes back through broadcastReceiver.
     */
    private void interrogerServeurCIExiste(long idCI, String idJoueur, long timestampCI) {
        Context pContext = this.context.get();
        if(pContext != null) {
            StickyApp.logLocalEtFirebase(LOG_TAG, "CloudInteraction - ", "Gestion inco : enqueueWork ServiceVerificationCloudInteractionExiste " +
                    "(timestampCI CI " + timestampCI + ")");
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(pContext);
            localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter(ServiceVerificationCloudInteractionExiste.INTENT_SERV_VERIF_CI_EXISTE_ACTION_RESULTAT));

            Intent serviceIntent = new Intent(pContext, ServiceVerificationCloudInteractionExiste.class);
            serviceIntent.putExtra(ServiceVerificationCloudInteractionExiste.INTENT_SERV_VERIF_CI_EXISTE_PARAM_ID_PARTIE, objectIdPartieEnLigne);
            serviceIntent.putExtra(ServiceVerificationCloudInteractionExiste.INTENT_SERV_VERIF_CI_EXISTE_PARAM_TIMESTAMP_CI, timestampCI);
            serviceIntent.putExtra(ServiceVerificationCloudInteractionExiste.INTENT_SERV_VERIF_CI_EXISTE_PARAM_ID_JOUEUR_CI, idJoueur);
            serviceIntent.putExtra(ServiceVerificationCloudInteractionExiste.INTENT_SERV_VERIF_CI_EXISTE_PARAM_ID_CI, idCI);
            ServiceVerificationCloudInteractionExiste.enqueueWork(pContext, serviceIntent);
        }
    }

    /**
     * Sends the whole interaction as an extra under the key CloudInteractionBundle, registering
     * the receiver for the publication result first. The objectId extra of that result is what the
     * receiver copies onto the cached interaction.
     */
    private void publierInteraction(CloudInteraction cloudInteraction) {
        Context pContext = this.context.get();
        if(pContext != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(pContext);
            localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter(ServicePublicationInteraction.INTENT_SERV_PUBL_INTERAC_ACTION_RESULTAT));

            Intent serviceIntent = new Intent(pContext, ServicePublicationInteraction.class);
            serviceIntent.putExtra("CloudInteractionBundle", cloudInteraction);
            StickyApp.logLocalEtFirebase(LOG_TAG, "CloudInteraction - ", "Gestion inco : enqueueWork ServicePublicationCI (id CI " + cloudInteraction.getId() +
                    " nom : " + cloudInteraction.getNomInteraction() + ")");
            ServicePublicationInteraction.enqueueWork(pContext, serviceIntent);
        }
    }

    /**
     * Aucune is what detection and the cached-state queries return when neither kind is present.
     * Listeners always receive Type1 from this class, on success and on failure.
     */
    public enum TypeIncoherence {
        Type1, Type2, Aucune;
    }
}
