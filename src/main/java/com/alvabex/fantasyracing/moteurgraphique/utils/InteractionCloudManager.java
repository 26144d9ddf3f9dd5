/*
 * Sends CloudInteraction records to the server for game-side subclasses and reacts to the outcome.
 * posterCloudInteraction stores the interaction in the local box, registers a local broadcast
 * receiver and enqueues the publishing service. The receiver hands a matching success to the
 * subclass through surReceptionBroadcastPublicationInteraction; on a failure it asks the shared
 * inconsistency manager what went wrong. Type 1 inconsistencies come back through the
 * ResolutionIncoherenceListener callbacks, which replay the interaction as if it had been
 * published. The inconsistency manager and the subscriber count are static, so all instances share
 * them until finDePartie clears the manager.
 */
package com.alvabex.fantasyracing.moteurgraphique.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.gestionincoherences.GestionnaireIncoherenceCloudInteractionLocale;
import com.alvabex.fantasyracing.cloudcode.gestionincoherences.GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence;
import com.alvabex.fantasyracing.cloudcode.gestionincoherences.ResolutionIncoherenceListener;
import com.alvabex.fantasyracing.cloudcode.interfaces.ServicePublicationInteraction;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction_;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartieDebugInfo;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;

import io.objectbox.query.QueryBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class InteractionCloudManager implements ResolutionIncoherenceListener {
    private static final String LOG_TAG = InteractionCloudManager.class.getSimpleName();

    /**
     * Weak, so this manager does not keep the engine alive; each use calls get() again.
     */
    WeakReference<MoteurGraphique> plateauDeJeu;
    /**
     * A success broadcast is handled only when its name equals this key and its id equals
     * idInteractionEnAttenteDePlublication, so the subclass sets the key before posting.
     */
    protected String jsonDataKeyInteractionEnAttenteDePublication;
    /**
     * Both values are overwritten by each post, so only the latest post is awaited: its local box
     * id and the wall-clock time it was enqueued.
     */
    protected long idInteractionEnAttenteDePlublication, timestampEnvoiInteraction;

    /**
     * Only the constructor sets it false and only finDePartie sets it true.
     */
    protected boolean partieTerminee;

    // nombre d'interactions en cours d'envoi au serveur.
    // Incrementé avant l'appel du service d'envoi et décrementé après le callback de publication.
    private int publicationEnCours;

    /**
     * Shared by every instance; each method that delegates to it, as well as liaisonServeurEnCours
     * and the failure path of the receiver, depends on it being set.
     */
    private static GestionnaireIncoherenceCloudInteractionLocale gestionnaireIncoherenceCI;

    public InteractionCloudManager(MoteurGraphique plateauDeJeu) {
        // Built once, from the engine and online game id of the first instance created after a
        // reset; later instances reuse it whatever engine they hold.
        if (gestionnaireIncoherenceCI == null) {
            gestionnaireIncoherenceCI =
                    new GestionnaireIncoherenceCloudInteractionLocale(plateauDeJeu,
                            plateauDeJeu.getIdPartieCouranteEnLigne());
        }
        this.plateauDeJeu = new WeakReference<>(plateauDeJeu);
        partieTerminee = false;
    }

    /**
     * Nothing happens once the engine is gone. The counter and the receiver are set up before the
     * work is enqueued, since onReceive ignores results while publicationEnCours is 0 and an
     * unregistered receiver gets nothing.
     */
    protected void posterCloudInteraction(CloudInteraction cloudInteraction) {
        MoteurGraphique plateauDeJeu = this.plateauDeJeu.get();
        if (plateauDeJeu != null) {
            publicationEnCours++;
            abonnementServicePublicationInteraction(plateauDeJeu);
            // put() assigns and returns the local id, which the receiver later compares with the
            // id carried by the result broadcast.
            idInteractionEnAttenteDePlublication = CloudInteraction.getBox().put(cloudInteraction);
            Intent intent = new Intent(plateauDeJeu, ServicePublicationInteraction.class);
            intent.putExtra("CloudInteractionBundle", cloudInteraction);
            StickyApp.logLocalEtFirebase(LOG_TAG, "CloudInteraction - ",
                    "InteractionCloudManager : enqueueWork ServicePublicationCI (id CI " +
                            cloudInteraction.getId() + " nom : " + cloudInteraction.getNomInteraction()
                            + ")");
            ServicePublicationInteraction.enqueueWork(plateauDeJeu, intent);
            timestampEnvoiInteraction = Calendar.getInstance().getTimeInMillis();
        }
    }

    /**
     * Unregisters this instance, then ends and drops the shared manager, so the next instance
     * constructed builds a fresh one.
     */
    public void finDePartie() {
        partieTerminee = true;
        desabonnementServicePublicationInteraction(plateauDeJeu.get());

        if (gestionnaireIncoherenceCI != null) {
            gestionnaireIncoherenceCI.finDePartie();
            gestionnaireIncoherenceCI = null;
        }
    }

    /**
     * Passes false, while the failure path and relancerResolutionIncohenre pass true.
     */
    public TypeIncoherence verifierCoherenceInteractions() {
        return gestionnaireIncoherenceCI.detecterIncoherences(false);
    }

    public CloudInteraction recupererCIEnIncoherence() {
        return gestionnaireIncoherenceCI.recupererCIEnIncoherence();
    }

    /**
     * The flag makes surResolutionIncoherence accept the resolved interaction without matching it
     * against the pending id and name.
     */
    public void lancerResolutionIncoherenceType1() {
        gestionnaireIncoherenceCI.ajouterListener(this);
        gestionnaireIncoherenceCI.lancerResolutionIncoherenceType1();
        enAttenteResolutionIncoherenceType1 = true;
    }

    /**
     * Per-instance guard that keeps registration and unregistration paired, so several posts
     * register the receiver only once.
     */
    private boolean broadcastReceiverPublicationInteractionAbonne = false;
    /**
     * Static count and list of class names of registered instances, used only for logging;
     * List.remove drops one occurrence, so two instances of one class leave one entry after the
     * first unregisters.
     */
    private static int nbInstancesAbonneesAuServPublicationInteraction = 0;
    private static List<String> nomInstanceAbonneeAuServPublicationInteraction =
            new ArrayList<>();

    private void abonnementServicePublicationInteraction(Context context) {
        if (!broadcastReceiverPublicationInteractionAbonne) {
            nbInstancesAbonneesAuServPublicationInteraction++;
            nomInstanceAbonneeAuServPublicationInteraction.add(this.getClass().getSimpleName());
            StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ",
                    "Abt InteractionCloudManager : " + this.getClass().getSimpleName() + " - " +
                            nbInstancesAbonneesAuServPublicationInteraction + " abts actifs");
            // Two or more subscribers mean several instances receive the same result broadcasts,
            // so each registered name is logged.
            if (nbInstancesAbonneesAuServPublicationInteraction > 1) {
                for (String nomInstance: nomInstanceAbonneeAuServPublicationInteraction) {
                    StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ",
                            "  -" + nomInstance + " est abonné");
                }
            }
            broadcastReceiverPublicationInteractionAbonne = true;
            LocalBroadcastManager.getInstance(context).registerReceiver(
                    broadcastReceiverServicePublicationInteraction,
                    new IntentFilter(
                            ServicePublicationInteraction.INTENT_SERV_PUBL_INTERAC_ACTION_RESULTAT));
        }
    }

    /**
     * Also reached from finDePartie; the flag stops a second unregister when the receiver has
     * already done it.
     */
    private void desabonnementServicePublicationInteraction(Context context) {
        if (broadcastReceiverPublicationInteractionAbonne) {
            nbInstancesAbonneesAuServPublicationInteraction--;
            nomInstanceAbonneeAuServPublicationInteraction.remove(this.getClass().getSimpleName());
            StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ",
                    "Desabt InteractionCloudManager : " + this.getClass().getSimpleName() + " - " +
                            nbInstancesAbonneesAuServPublicationInteraction + " abts actifs");
            broadcastReceiverPublicationInteractionAbonne = false;
            LocalBroadcastManager.getInstance(context).unregisterReceiver(
                    broadcastReceiverServicePublicationInteraction);
        }
    }

    /**
     * True while this instance has a post awaiting a result or the shared manager is still
     * working; a success that does not match the pending id and name leaves the counter raised.
     */
    public boolean liaisonServeurEnCours() {
        return publicationEnCours > 0 || gestionnaireIncoherenceCI.traitementEnCours();
    }

    /**
     * Set by lancerResolutionIncoherenceType1 and cleared once surResolutionIncoherence replays a
     * type 1 resolution.
     */
    private boolean enAttenteResolutionIncoherenceType1 = false;

    private static int debug_nbOk_avantRuntimeException;

    /**
     * Handles the publishing service's result broadcasts while registered, but only when this
     * instance has a post in flight. A success counts only when it matches the pending
     * interaction. A failure is treated as a possible inconsistency and checked with forced
     * detection.
     */
    private BroadcastReceiver broadcastReceiverServicePublicationInteraction =
            new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (publicationEnCours > 0) {
                String nomInteraction = intent.getStringExtra(ServicePublicationInteraction
                        .INTENT_SERV_PUBL_INTERAC_ACTION_RESULTAT_EXTRA_INTERACTION_NAME);
                long idInteraction = intent.getLongExtra(ServicePublicationInteraction
                        .INTENT_SERV_PUBL_INTERAC_ACTION_RESULTAT_EXTRA_INTERACTION_ID, -1);
                // The false default sends a broadcast lacking this extra down the failure path.
                boolean publication = intent.getBooleanExtra(ServicePublicationInteraction
                        .INTENT_SERV_PUBL_INTERAC_ACTION_RESULTAT_EXTRA_PUBLICATION, false);
                String objectId = intent.getStringExtra(ServicePublicationInteraction
                        .INTENT_SERV_PUBL_INTERAC_ACTION_RESULTAT_EXTRA_INTERACTION_OBJECT_ID);
                if (publication) {
                    // Example: after posting id 42 with the key set to its name, a success for id
                    // 41, or for 42 under another name, is ignored and the receiver stays
                    // registered.
                    if (idInteraction == idInteractionEnAttenteDePlublication
                            && nomInteraction.equals(jsonDataKeyInteractionEnAttenteDePublication)) {
                        // Unregistered on the matching success or on a failure. Nothing more is
                        // received until the next post registers again.
                        desabonnementServicePublicationInteraction(plateauDeJeu.get());
                        // Reloads the stored interaction by local id only to fill the debug
                        // record; if it is gone, -1, false and "unknown" placeholders are
                        // recorded.
                        CloudInteraction cIPostee = CloudInteraction.getBox().get(
                                idInteraction);
                        String jsonData;
                        long timestamp, versionCodePhoneJoueur;
                        String origineInteraction;
                        int nomInteractionCI; boolean aEteJouee, aEtePostee,
                                estUneInteractionAutomatique, interactionDeSynchronisation, postDebute;
                        String idJoueurDeLInteraction = "unknown";
                        long indexInteractionLog = -1;
                        if (cIPostee != null) {
                            jsonData = cIPostee.getJsonDonneesAssociees().getJson();
                            nomInteractionCI = cIPostee.getTypeInteraction().getId();
                            indexInteractionLog = cIPostee.getIndex();
                            timestamp = cIPostee.getTimestamp();
                            idJoueurDeLInteraction = cIPostee.getIdJoueur();
                            versionCodePhoneJoueur = cIPostee.getVersionCode();
                            aEteJouee = cIPostee.getaEteJouee();
                            aEtePostee = cIPostee.getaEtePostee();
                            estUneInteractionAutomatique = cIPostee.getEstUneInteractionAutomatique();
                            interactionDeSynchronisation = cIPostee.getInteractionDeSynchronisation();
                            postDebute = cIPostee.getPostDebute();
                            origineInteraction = cIPostee.getOrigineInteraction().name();
                        } else {
                            jsonData = "unknown";
                            nomInteractionCI = -1;
                            timestamp = -1;
                            idJoueurDeLInteraction = "unknown";
                            origineInteraction = "unknown";
                            versionCodePhoneJoueur = -1;
                            aEteJouee = false;
                            aEtePostee = false;
                            estUneInteractionAutomatique = false;
                            interactionDeSynchronisation = false;
                            postDebute = false;
                        }
                        StickyPartieDebugInfo.addCICreeeEtPostee(
                                nomInteraction,
                                objectId, jsonData, nomInteractionCI, indexInteractionLog, timestamp,
                                idJoueurDeLInteraction, idInteraction, versionCodePhoneJoueur,
                                aEteJouee, aEtePostee, estUneInteractionAutomatique,
                                interactionDeSynchronisation, postDebute, origineInteraction,
                                InteractionCloudManager.this.getClass().getSimpleName(),
                                getNomInteractionEnAttenteDePublication());
                        // The subclass is notified before the counter drops, so
                        // liaisonServeurEnCours still reports a link in progress during that
                        // callback.
                        surReceptionBroadcastPublicationInteraction(nomInteraction, idInteraction,
                                true, objectId);
                        publicationEnCours--;
                    }
                } else { // echec de publication : on vérifie que la CI a bien été postée
                    desabonnementServicePublicationInteraction(plateauDeJeu.get());
                    StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - GestInco - ",
                            "pb lors de la publication...");
                    // Registering before detection lets the manager's resolution callbacks reach
                    // this instance.
                    gestionnaireIncoherenceCI.ajouterListener(InteractionCloudManager.this);
                    TypeIncoherence typeIncoherence = gestionnaireIncoherenceCI.detecterIncoherences(
                            true);
                    // Decremented whatever the detected type, before any exception below is
                    // thrown.
                    publicationEnCours--;
                    switch (typeIncoherence) {
                        case Type1:
                            StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ",
                                    "incoherence détectée type 1");
                            CloudInteraction cIEnIncoherence =
                                    gestionnaireIncoherenceCI.recupererCIEnIncoherence();
                            // Only the interaction this instance was waiting on is an acceptable
                            // type 1 case; any other id throws, naming both ids and the subclass.
                            if (cIEnIncoherence.getId() != idInteractionEnAttenteDePlublication) {
                                throw new RuntimeException("InteractionCloudManager." +
                                        "broadcastReceiver::onReceive() une incoherence de type 1 " +
                                        "ne correspond pas a l'interaction en attente de " +
                                        "publication : " + cIEnIncoherence.getNomInteraction() +
                                        "(id " + cIEnIncoherence.getId() + " vs " +
                                        idInteractionEnAttenteDePlublication + "). this : " +
                                        InteractionCloudManager.this.getClass().getSimpleName());
                            }
                            break;
                        // A failed post with a type 2 result, or with no inconsistency found, is
                        // not handled here and throws.
                        case Type2:
                        case Aucune:
                            throw new RuntimeException("InteractionCloudManager.broadcastReceiver" +
                                    "::onReceive() un pb a eu lieu lors du post et incohérence " +
                                    "récupérée : " + typeIncoherence);
                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * Appelée quand la CI a été publiée sur le serveur.
     * @param nomInteraction nom de l'interaction publiée
     * @param idInteraction id local de l'interaction publiée
     * @param publication résultat de la publication
     * @param objectId objectId de l'interaction publiée
     */
    protected abstract void surReceptionBroadcastPublicationInteraction(String nomInteraction,
                                                                        long idInteraction,
                                                                        boolean publication,
                                                                        String objectId);

    /**
     * Read only for the debug record written on a successful publication.
     */
    protected abstract String getNomInteractionEnAttenteDePublication();

    /**
     * Verifie que la CI en incoherence se rapporte bien au fragment courant (à surcharger).
     * @param plateauDeJeu moteur de jeu
     * @return true si la CI en incoherence se rapporte bien au fragment courant.
     */
    protected abstract boolean verifierEtCorrigerCIEnIncoherence(MoteurGraphique plateauDeJeu);

    /**
     * Marque comme jouée la CI correspondant à l'objectId et l'enregistre dans la box locale.
     * @param objectIdTampon objectId de la CI
     */
    protected void majAEteJoueeCloudInteraction(String objectIdTampon) {
        CloudInteraction.getBox().query().equal(
                CloudInteraction_.objectId, objectIdTampon,
                QueryBuilder.StringOrder.CASE_SENSITIVE).build().find();

        // The objectId match is case-sensitive and findUnique expects a single stored interaction;
        // the updated record is then written back to the box.
        CloudInteraction cIAUpdaterSansId = CloudInteraction.getBox().query().equal(
                CloudInteraction_.objectId, objectIdTampon,
                QueryBuilder.StringOrder.CASE_SENSITIVE).build().findUnique();
        cIAUpdaterSansId.setaEteJouee();
        CloudInteraction.getBox().put(cIAUpdaterSansId);
    }

    // Marque la CI comme jouée et la confie au moteur pour la sauvegarde de partie.
    protected void preparerCloudInteractionPourSauvegarde(MoteurGraphique plateauDeJeu,
                                                          String cloudInteractionObjectId) {
        // Unlike majAEteJoueeCloudInteraction, the interaction is not put back into the box here;
        // it goes to the engine already marked as played.
        CloudInteraction ciTrouvee = CloudInteraction.getBox().query().equal(
                CloudInteraction_.objectId, cloudInteractionObjectId,
                QueryBuilder.StringOrder.CASE_SENSITIVE).build().findUnique();
        ciTrouvee.setaEteJouee();
        plateauDeJeu.mettreCloudInteractionEnSauvegarde(ciTrouvee);
    }

    /**
     * Acts only on type 1. The interaction is replayed when lancerResolutionIncoherenceType1 asked
     * for it, or when it matches the pending id and name; && binds tighter than ||, so the flag
     * alone is enough. The subclass hook runs first, then the success callback with the resolved
     * objectId, as if a success broadcast had arrived. The listener is removed after every type 1
     * result, matched or not.
     */
    @Override
    public void surResolutionIncoherence(CloudInteraction cloudInteractionEnIncoherence,
                                         TypeIncoherence typeIncoherence) {
        switch (typeIncoherence) {
            case Type1:
                StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - GestInco - ",
                        "Incoherence type 1 résolue, on la joue localement...");
                if (enAttenteResolutionIncoherenceType1 ||
                        cloudInteractionEnIncoherence.getId() == idInteractionEnAttenteDePlublication &&
                                cloudInteractionEnIncoherence.getNomInteraction().equals(jsonDataKeyInteractionEnAttenteDePublication)) {
                    enAttenteResolutionIncoherenceType1 = false;
                    surResolutionIncoherence(TypeIncoherence.Type1);
                    surReceptionBroadcastPublicationInteraction(
                            cloudInteractionEnIncoherence.getNomInteraction(), cloudInteractionEnIncoherence.getId(),
                            true, cloudInteractionEnIncoherence.getObjectId());
                }
                gestionnaireIncoherenceCI.supprimerListener(this);
                break;
            default:
                break;
        }
    }

    /**
     * Appelée lorsqu'une incohérence du type donné a été résolue.
     * @param typeIncoherence type d'incoherence résolue
     */
    protected abstract void surResolutionIncoherence(TypeIncoherence typeIncoherence);

    /**
     * Reports the error code to the engine along with this manager when the engine still exists;
     * the listener stays registered.
     */
    @Override
    public void echecResolutionIncoherence(int codeErreur,
                                           CloudInteraction cloudInteractionEnIncoherence,
                                           TypeIncoherence typeIncoherence) {
        if (plateauDeJeu.get() != null) {
            plateauDeJeu.get().surErreurDeConnexionAuServeur(codeErreur, this);
        }
    }

    /**
     * Re-runs forced detection and accepts only a type 1 result, throwing on any other; it neither
     * registers a listener nor starts a resolution itself.
     */
    public void relancerResolutionIncohenre() {
        // Seule une incohérence de type 1 est attendue ici.
        TypeIncoherence typeIncoherence = gestionnaireIncoherenceCI.detecterIncoherences(true);
        switch (typeIncoherence) {
            case Type1:
                break;
            default:
                throw new RuntimeException("InteractionCloudManager : demande de relancerResolutionIncohenre" +
                        " mais CI en incohérence pas de type 1 : " + typeIncoherence);
        }
    }
}
