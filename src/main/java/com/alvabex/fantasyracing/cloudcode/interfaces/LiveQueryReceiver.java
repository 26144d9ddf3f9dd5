/*
 * Keeps one Parse LiveQuery client for the app and manages its subscriptions: one to public,
 * incomplete StickyPartie rows, and three per running game (CloudInteraction and FinDePartie rows
 * pointing to the game, plus the game's own StickyPartie row). Client callbacks and connectivity
 * changes drive a Disconnected/InProgress/Connected state. On loss, the game subscription state is
 * wiped, the listener is told, and a one-second timer rebuilds the client. Game subscription
 * requests made while not connected are parked and replayed when the client connects. The three
 * per-table outcomes are gathered in flags, and once every table has answered, the listener is
 * notified or the subscriptions are undone or relaunched. setContext must run before getInstance,
 * and the game state setters must follow the graphics engine.
 */
package com.alvabex.fantasyracing.cloudcode.interfaces;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.interfaces.cloudinteraction.CallbackAbtCloudInteraction;
import com.alvabex.fantasyracing.cloudcode.interfaces.cloudinteraction.CloudInteractionHandleErrorCallback;
import com.alvabex.fantasyracing.cloudcode.interfaces.cloudinteraction.CloudInteractionHandleSubscribeCallback;
import com.alvabex.fantasyracing.cloudcode.interfaces.cloudinteraction.CloudInteractionHandleUnsubscribeCallback;
import com.alvabex.fantasyracing.cloudcode.interfaces.findepartie.CallbackAbtFinDePartie;
import com.alvabex.fantasyracing.cloudcode.interfaces.findepartie.FinDePartieHandleErrorCallback;
import com.alvabex.fantasyracing.cloudcode.interfaces.findepartie.FinDePartieHandleSubscribeCallback;
import com.alvabex.fantasyracing.cloudcode.interfaces.findepartie.FinDePartieHandleUnsubscribeCallback;
import com.alvabex.fantasyracing.cloudcode.interfaces.partiesnondemarrees.CallbackAbtPartiesNonDemarrees;
import com.alvabex.fantasyracing.cloudcode.interfaces.partiesnondemarrees.PartiesNonDemarreesHandleErrorCallback;
import com.alvabex.fantasyracing.cloudcode.interfaces.partiesnondemarrees.PartiesNonDemarreesHandleSubscribeCallback;
import com.alvabex.fantasyracing.cloudcode.interfaces.partiesnondemarrees.PartiesNonDemarreesHandleUnsubscribeCallback;
import com.alvabex.fantasyracing.cloudcode.interfaces.stickypartie.CallbackAbtStickyPartie;
import com.alvabex.fantasyracing.cloudcode.interfaces.stickypartie.StickyPartieHandleErrorCallback;
import com.alvabex.fantasyracing.cloudcode.interfaces.stickypartie.StickyPartieHandleSubscribeCallback;
import com.alvabex.fantasyracing.cloudcode.interfaces.stickypartie.StickyPartieHandleUnsubscribeCallback;
import com.alvabex.fantasyracing.cloudcode.parse.tableutils.ParseUtils;
import com.alvabex.fantasyracing.globalreceivers.ConnectivityChangeListener;
import com.alvabex.fantasyracing.globalreceivers.StickyAppConnectivityManager;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.livequery.LiveQueryException;
import com.parse.livequery.ParseLiveQueryClient;
import com.parse.livequery.ParseLiveQueryClientCallbacks;
import com.parse.livequery.SubscriptionHandling;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as a connectivity listener in its constructor, so network changes reach
 * onConnectivityChange for the app's whole lifetime.
 */
public class LiveQueryReceiver implements ConnectivityChangeListener {

	/**
	 * Lifecycle of the graphics engine as reported by lancementPartieEnCours, partieDemarree and
	 * partieStoppee; EnDemarrage and Demarre both count as a game in progress for resubscription
	 * decisions.
	 */
	public enum EtatMoteurGraphique {
		JamaisDemarre,
		EnDemarrage,
		Demarre,
		Stoppe
	}

	/**
	 * Identifies which subscription a per-table outcome refers to; PartiesNonDemarrees has no case
	 * in the three outcome switches, so reporting it there changes no flag.
	 */
	public enum AbonnementTable {
		CloudInteraction,
		FinDePartie,
		StickyPartie,
		PartiesNonDemarrees
	}

	// Singleton
	private static LiveQueryReceiver instance = null;

	/**
	 * Used as the log tag in every StickyApp log call of this class.
	 */
	private static final String LOG_TAG = LiveQueryReceiver.class.getName();

	// Lien relatif vers le Listener d'activité (écouteurs de méthodes de réception de LiveQueries).
	private WeakReference<LiveQueryReceiverListener> listenerLiveQuery;

	// LiveQuery
    ParseLiveQueryClient parseLiveQueryClient = null;

    // Requêtes
    //  CloudInteraction & FinDePartie utilisées par le MG et StickyPartie
	String idPartieAbonnement = null;

    /**
     * Each game query stays non-null while its subscription is considered active; the
     * desabonnement methods and abonnementsAuxTablesDeJeuPerdus set it back to null, and that null
     * test is what guards against double unsubscription.
     */
    ParseQuery<ParseObject> requeteAbonnementCloudInteraction;
    /**
     * Event callbacks are created once and reused by every resubscription, so they outlive any
     * single client or query.
     */
    CallbackAbtCloudInteraction callbackAbtCloudInteraction = new CallbackAbtCloudInteraction();
    ParseQuery<ParseObject> requeteAbonnementFinDePartie;
    CallbackAbtFinDePartie callbackAbtFinDePartie = new CallbackAbtFinDePartie();
    ParseQuery<ParseObject> requeteAbonnementStickyPartie;
    CallbackAbtStickyPartie callbackAbtStickyPartie = new CallbackAbtStickyPartie();
    // (Parties non démarrées)
    ParseQuery<ParseObject> requeteAbonnementPartiesNonDemarrees;
    /**
     * Receives CREATE and LEAVE events of the open-games subscription.
     */
    CallbackAbtPartiesNonDemarrees callbackAbtPartiesNonDemarrees = new CallbackAbtPartiesNonDemarrees();

	// Etat moteur graphique ( pour gérer le déclenchement d'un abonnement uniquement si la partie est en cours)
	//  Attention, nécessaire de synchroniser cet etat avec le moteur graphique
    private EtatMoteurGraphique etatMoteurGraphique = EtatMoteurGraphique.JamaisDemarre;

    // Abonnements tables
    private boolean abtTableCloudInteractionOK = false;
    /**
     * For each game table there are three flags: OK when the subscription is confirmed, desabt
     * when an unsubscription is reported, and erreur when subscribing failed.
     * surNouvelEtatAbonnementTable combines them.
     */
    private boolean abtTableFinDePartieOK = false;
    private boolean abtTableStickyPartieOK = false;
	private boolean desabtTableFinDePartie = false;
	private boolean desabtTableStickyPartie = false;
	private boolean desabtTableCloudInteraction = false;
	private boolean erreurAbtTableFinDePartie = false;
	private boolean erreurAbtTableStickyPartie = false;
	private boolean erreurAbtTableCloudInteraction = false;
	/**
	 * True from the moment the three game subscriptions are sent until all three have answered; it
	 * stops the connectivity and reconnect paths from launching a second round meanwhile.
	 */
	private boolean abtAuxTablesDeJeuEnCours = false;

	// Connexion au client ParseLiveQuery
	private enum LiveQueryClientConnectionState {
		Disconnected,
		InProgress,
		Connected
	}
	/**
	 * InProgress is set just before connectIfNeeded and blocks createParseLiveQueryClient from
	 * building a second client until a callback moves the state to Connected or Disconnected.
	 */
	private LiveQueryClientConnectionState parseLiveQueryClientConnectionState = LiveQueryClientConnectionState.Disconnected;
	// Si demande d'abonnement aux tables de jeu en attente
	private boolean demandeAbtTablesDeJeuEnAttente = false;
	/**
	 * Set by the first error of a burst so surPerteConnexion runs once. It is cleared only in
	 * onLiveQueryClientConnected, so later errors stay silent until a connection succeeds.
	 */
	private boolean premiereErreurDeConnexion = false;
	
	/**
	 * Guards the game queries, their flags and the reconnect timer across the connectivity, timer
	 * and client callback threads.
	 */
	private final Object requeteAbtLock = new Object();

	/**
	 * Non-null only while a reconnect check is pending; it keeps surPerteConnexion from stacking
	 * several timers.
	 */
	private Timer timerReconnexion = null;


	/**
	 * Holder idiom: the JVM builds the instance on first access to this class, so getInstance
	 * needs no locking.
	 */
	private static class LiveQueryReceiverInit {
		private static final LiveQueryReceiver instance = new LiveQueryReceiver();
	}

	/**
	 * Building the client here means the first getInstance call already starts the LiveQuery
	 * connection.
	 */
	private LiveQueryReceiver() {
		// Exemple de Singleton par lequel on n'a pas besoin de synchroniser le getInstance().
		createParseLiveQueryClient(1);
		StickyAppConnectivityManager.addListener(this);
	}

	// Sans synchronisation
	private static Context context;
	/**
	 * Fails fast when setContext has not been called, because the connectivity checks in
	 * partieStoppee, surPerteConnexion and the reconnect task all read the static context.
	 */
	public static LiveQueryReceiver getInstance()
	{
		if (context == null) {
			throw new RuntimeException("LiveQueryReceiver::getInstance() mais context non initialisé");
		}
		return LiveQueryReceiverInit.instance;
	}
	/**
	 * Must be called before getInstance. The context is kept in a static field and is not released
	 * afterwards.
	 */
	public static void setContext(Context ctx) {
		context = ctx;
	}

	/**
	 *
	 * @param idCaller : idCaller pour debug
	 */
	private void createParseLiveQueryClient(int idCaller) {
		StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQueryClient - LiveQuery - ", "createParseLiveQueryClient (parseLiveQueryClientConnected : " + parseLiveQueryClientConnectionState + " - idCaller : " + idCaller + ")");
		// Only a Disconnected state builds a new client, so calls made while InProgress or
		// Connected just log. Example: the reconnect timer firing during a connection attempt
		// creates nothing.
		if (parseLiveQueryClientConnectionState == LiveQueryClientConnectionState.Disconnected) {
			if (parseLiveQueryClient != null) {
				StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", "  -> parseLiveQueryClient != null, disconnect");
				// Disconnects the previous client before replacing it; its later disconnect
				// callback is ignored because onLiveQueryClientDisconnected compares against the
				// current field.
				parseLiveQueryClient.disconnect();
			}
			URI wssUri = null;
			try {
				wssUri = new URI(ParseUtils.getWssServerUrl());
			} catch (URISyntaxException e) {
				// A malformed server URL is a configuration error, so it is rethrown unchecked
				// instead of being retried.
				throw new RuntimeException(e);
			}
			// The client returned here is the one whose callbacks below update the shared
			// connection state.
			parseLiveQueryClient = ParseLiveQueryClient.Factory.getClient(wssUri);
			parseLiveQueryClient.registerListener(new ParseLiveQueryClientCallbacks() {
				@Override
				public void onLiveQueryClientConnected(ParseLiveQueryClient client) {
					parseLiveQueryClientConnectionState = LiveQueryClientConnectionState.Connected;
					premiereErreurDeConnexion = false;

					long tmEnd = Calendar.getInstance().getTimeInMillis();
					StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQueryClient - LiveQuery - ", "LiveQueryReceiver : onLiveQueryClientConnected (" + (tmEnd - tmStart) + " ms. Demande abt parties non démarrées");
					// Runs on every successful connection. After a loss,
					// abonnementsAuxTablesDeJeuPerdus nulls the open-games query, so this call
					// subscribes it again on the new client.
					lancerAbonnementPartiesNonDemarrees();

					// Replays a game subscription asked for while not connected; the flag is
					// cleared first so the replay cannot loop if it parks the request again.
					if (demandeAbtTablesDeJeuEnAttente) {
						demandeAbtTablesDeJeuEnAttente = false;
						if (idPartieAbonnement != null) {
							StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", "  - une demande d'abt aux tables de jeu était en attente : on déclenche");
							// The stored game id and the currently held listener are reused,
							// because the parked request kept no arguments of its own.
							lancerAbonnementCloudInteractionsPourPartie(idPartieAbonnement, listenerLiveQuery.get());
						}
						else {
							StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", "parseLiveQueryClient connecté avec demande abt mais idPartieAbonnement null");
						}
					}
				}

				@Override
				public void onLiveQueryClientDisconnected(ParseLiveQueryClient client, boolean userInitiated) {
					// Only the current client may reset the state, so a stale client's late
					// disconnect cannot wipe a newer connection's subscriptions.
					if (client == parseLiveQueryClient) {
						parseLiveQueryClientConnectionState = LiveQueryClientConnectionState.Disconnected;
						abonnementsAuxTablesDeJeuPerdus();
					}
					StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQueryClient - LiveQuery - ", "LiveQueryReceiver : onLiveQueryClientDisconnected, userInitiated : " + userInitiated);
				}

				@Override
				public void onLiveQueryError(ParseLiveQueryClient client, LiveQueryException reason) {
					// As in onSocketError: the reconnect check then rebuilds the client, which resubscribes.
					parseLiveQueryClientConnectionState = LiveQueryClientConnectionState.Disconnected;
					// tmStart is the time of the last game subscription request, so this duration
					// measures from that request, not from the connection attempt.
					long tmEnd = Calendar.getInstance().getTimeInMillis();
					StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQueryClient - LiveQuery - ", "LiveQueryReceiver : onLiveQueryError (" + (tmEnd - tmStart) + "ms.)");
					// Only the first error of a burst triggers surPerteConnexion; the flag is
					// cleared only by a successful connection.
					if (!premiereErreurDeConnexion) {
						premiereErreurDeConnexion = true;
						surPerteConnexion(reason);
					}
				}

				@Override
				public void onSocketError(ParseLiveQueryClient client, Throwable reason) {
					// Marking the client Disconnected lets the reconnect task, or a later
					// connectivity change, build a fresh client.
					parseLiveQueryClientConnectionState = LiveQueryClientConnectionState.Disconnected;
					long tmEnd = Calendar.getInstance().getTimeInMillis();
					StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQueryClient - LiveQuery - ", "LiveQueryReceiver : onSocketError (" + (tmEnd - tmStart) + "ms.)");
					// On ne déclenche surPerteConnexion() qu'une fois en cas d'erreurs en rafale.
					if (!premiereErreurDeConnexion) {
						premiereErreurDeConnexion = true;
						surPerteConnexion(reason);
					}
				}
			});

			parseLiveQueryClientConnectionState = LiveQueryClientConnectionState.InProgress;
			parseLiveQueryClient.connectIfNeeded();
		}
	}

	@Override
	public void onConnectivityChange(boolean haveConnectivity) {
		StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQueryClient - LiveQuery - ", "onConnectivityChange, internet : " + haveConnectivity);

		synchronized(requeteAbtLock) {
		if (!haveConnectivity) {
			// Losing the network forces the Disconnected state right away without waiting for a
			// socket error, and shares the once-per-burst guard with the client callbacks.
			parseLiveQueryClientConnectionState = LiveQueryClientConnectionState.Disconnected;
			if (!premiereErreurDeConnexion) {
				premiereErreurDeConnexion = true;
				surPerteConnexion("StickyAppConnectivityManager : onConnectivityChange, connection is lost.");
			}
		}
		else {
			// When the state is still InProgress or Connected this call does nothing, and the
			// existing client is kept.
			createParseLiveQueryClient(2);
			// Resubscribes only when a game is starting or running and no subscription round is
			// already waiting for answers.
			if (unePartieEstEnCours()) {
				if (!abtAuxTablesDeJeuEnCours) {
					StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQueryClient - LiveQuery - ", "onConnectiviyChange : connexion OK (état MG : " + etatMoteurGraphique + ")");
					// If the new client is not yet connected, this parks the request and it is
					// replayed in onLiveQueryClientConnected.
					abonnementCloudInteractionsPourPartie(idPartieAbonnement, listenerLiveQuery.get());
				}
				else {
					StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQueryClient - LiveQuery - ", "onConnectiviyChange : connexion OK (état MG : " + etatMoteurGraphique + ") mais abt déjà en cours");
				}
			}
			else {
				StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQueryClient - LiveQuery - ", "onConnectiviyChange : connexion OK, mais MG stoppé.");
			}
		}
		}
	}

	/**
	 * Static and written on each game subscription request; read only for the elapsed times in the
	 * connection callback logs.
	 */
	static long tmStart = 0;

	/**
	 * These three setters keep etatMoteurGraphique in step with the graphics engine; this class
	 * never changes that state on its own.
	 */
	public void lancementPartieEnCours() {
		etatMoteurGraphique = EtatMoteurGraphique.EnDemarrage;
	}
	public void partieDemarree() {
		etatMoteurGraphique = EtatMoteurGraphique.Demarre;
	}
	public void partieStoppee() {
		etatMoteurGraphique = EtatMoteurGraphique.Stoppe;
		// Clearing the game id means a replay of a parked request after this point logs and
		// subscribes nothing.
		idPartieAbonnement = null;
		// Sans connexion, il n'y a pas d'abonnement dont se désabonner : seul l'état compte.
		if (StickyAppConnectivityManager.connectionAvailable(context)) {
			desabonnementStickyPartie();
			desabonnementCloudInteraction();
			desabonnementFinDePartie();
		}
	}

	/**
	 * A game counts as in progress from lancementPartieEnCours through partieDemarree until
	 * partieStoppee.
	 */
	private boolean unePartieEstEnCours() {
		return (etatMoteurGraphique == EtatMoteurGraphique.Demarre
				|| etatMoteurGraphique == EtatMoteurGraphique.EnDemarrage);
	}

	
	private void surPerteConnexion(Throwable reason) {
		// The throwable's message is only used for logging.
		surPerteConnexion(reason.getMessage());
	}
	
	private void surPerteConnexion(String reason) {
		// The listener gets whether the device still has network, so it can tell a server problem
		// from a lost connection.
		boolean connectionAvailable = StickyAppConnectivityManager.connectionAvailable(context);
		if (listenerLiveQuery != null) {
			LiveQueryReceiverListener listener = listenerLiveQuery.get();
			if (listener != null) {
				listener.onSocketError(connectionAvailable);
				StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQueryClient - LiveQuery - ", "LiveQueryReceiver : surPerteConnexion. Reason : " + reason + ". listener : "
                        + listener.getClass().getSimpleName());
			} else {
				StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQueryClient - LiveQuery - ", "LiveQueryReceiver : surPerteConnexion mais listenerLiveQuery null. Reason : " + reason);
			}
		}

		// Subscriptions are gone with the socket, so every query is nulled to let the next
		// connection subscribe again from scratch.
		abonnementsAuxTablesDeJeuPerdus();

		// One pending check at a time: a second loss before the timer fires schedules nothing new.
		if (timerReconnexion == null) {
			timerReconnexion = new Timer();
			// Waits one second before checking the network and rebuilding the client.
			timerReconnexion.schedule(new CheckConnectionForReconnect(), 1000);
		}
	}

	/**
	 * Resets the game queries and all nine flags without calling unsubscribe, since the socket
	 * holding them is already lost.
	 */
	private void abonnementsAuxTablesDeJeuPerdus() {
		synchronized(requeteAbtLock) {
				requeteAbonnementStickyPartie = null;
				abtTableStickyPartieOK = false;
				desabtTableStickyPartie = false;
				erreurAbtTableStickyPartie = false;
				StickyApp.log(LOG_TAG, "LiveQuery - ", "abonnementsAuxTablesDeJeuPerdus : reset requeteAbonnementCloudInteraction", false);
				requeteAbonnementCloudInteraction = null;
				abtTableCloudInteractionOK = false;
				desabtTableCloudInteraction = false;
				erreurAbtTableCloudInteraction = false;
				requeteAbonnementFinDePartie = null;
				abtTableFinDePartieOK = false;
				desabtTableFinDePartie = false;
				erreurAbtTableFinDePartie = false;

				// Also nulls the open-games query so lancerAbonnementPartiesNonDemarrees runs its
				// subscription again on the next connection.
				requeteAbonnementPartiesNonDemarrees = null;
		}
	}

	public void setListenerLiveQuery(LiveQueryReceiverListener listenerLiveQuery) {
		StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", "setListenerLiveQuery : " + listenerLiveQuery.getClass().getSimpleName());
		// Held weakly so the activity can be collected; every later use of get() may return null.
		this.listenerLiveQuery = new WeakReference<>(listenerLiveQuery);
	}
	
	public void resetListenerLiveQuery() {
		StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", "resetListenerLiveQuery : " + listenerLiveQuery.getClass().getSimpleName());
		// Clears the reference instead of replacing it, so later calls see get() return null.
		listenerLiveQuery.clear();
	}

	
	/**
	 * Subscribes at most once per connection, because the query stays non-null until a connection
	 * loss resets it; with no logged-in user, nothing is subscribed and the next connection tries
	 * again.
	 */
	private void lancerAbonnementPartiesNonDemarrees() {
		if (requeteAbonnementPartiesNonDemarrees == null) {
			StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", "LiveQueryReceiver : demande d'abonnement parties non démarrées");
			if (ParseUser.getCurrentUser() != null) {
                // Converts the user's median turn length to the unit of dureeMaxDeJeu: a median of
                // 45.0 gives 45000.0, and only games whose dureeMaxDeJeu is at least that match.
                Double dureeMaxDeJeu = 1000 * ParseUser.getCurrentUser().getDouble("medianeDureeTourDeJeu");
				requeteAbonnementPartiesNonDemarrees = new ParseQuery<>("StickyPartie");
				requeteAbonnementPartiesNonDemarrees.whereEqualTo("estComplete", false);
				requeteAbonnementPartiesNonDemarrees.whereEqualTo("isPublic", true);
				requeteAbonnementPartiesNonDemarrees.whereGreaterThanOrEqualTo("dureeMaxDeJeu", dureeMaxDeJeu);

                SubscriptionHandling<ParseObject> subscriptionHandling =
                        parseLiveQueryClient.subscribe(requeteAbonnementPartiesNonDemarrees);
                subscriptionHandling.handleSubscribe(new PartiesNonDemarreesHandleSubscribeCallback(this));
                subscriptionHandling.handleError(new PartiesNonDemarreesHandleErrorCallback(this));
                subscriptionHandling.handleUnsubscribe(new PartiesNonDemarreesHandleUnsubscribeCallback(this));
                // CREATE reports a newly created matching game and LEAVE reports a game that stops
                // matching, for example once estComplete becomes true.
                subscriptionHandling.handleEvent(SubscriptionHandling.Event.CREATE, callbackAbtPartiesNonDemarrees);
                subscriptionHandling.handleEvent(SubscriptionHandling.Event.LEAVE, callbackAbtPartiesNonDemarrees);
			}
		}
	}

	/**
	 * Public entry point for the graphics engine, and also used by the connectivity and reconnect
	 * paths to relaunch the game subscriptions.
	 */
	public void abonnementCloudInteractionsPourPartie(String idPartie, LiveQueryReceiverListener listenerLiveQuery) {
		lancerAbonnementCloudInteractionsPourPartie(idPartie, listenerLiveQuery);
	}
	
	private void lancerAbonnementCloudInteractionsPourPartie(String idPartie, LiveQueryReceiverListener listenerLiveQuery) {
		// The whole request runs under requeteAbtLock so that the queries, flags and game id are
		// updated together.
		synchronized(requeteAbtLock) {
			String idPartieAbonnementOld = idPartieAbonnement;
            // The game id is stored even when not connected, because a parked request and the
            // reconnect paths read it from this field.
            idPartieAbonnement = idPartie;
			StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", "LiveQueryReceiver : setListenerLiveQuery : " + ((listenerLiveQuery != null) ? listenerLiveQuery.getClass().getSimpleName() : "null"));
			// The listener passed here replaces any listener set with setListenerLiveQuery.
			this.listenerLiveQuery = new WeakReference<>(listenerLiveQuery);
	
			if (parseLiveQueryClientConnectionState == LiveQueryClientConnectionState.Connected) {
				// Marked before sending, so that connectivity and reconnect paths skip
				// resubscribing until all three tables have answered.
				abtAuxTablesDeJeuEnCours = true;
                // A leftover query means an earlier subscription was never closed; it is recorded
                // and unsubscribed so the same client does not carry two subscriptions for one
                // table.
                if (requeteAbonnementCloudInteraction != null) {
					StickyApp.log(LOG_TAG, "LiveQuery - ", "LiveQueryReceiver : demande d'abonnement CI alors qu'un abonnement est déjà en cours a la partie " + idPartieAbonnementOld + " (et demande :" + idPartie + ")", false);
					FirebaseCrashlytics.getInstance().recordException(new Exception("LiveQueryReceiver : demande d'abonnement CI alors qu'un abonnement est déjà en cours a la partie " + idPartieAbonnementOld + " (et demande :" + idPartie + ")"));
					// Pour éviter de laisser perdurer un abonnement qui ne répond plus, on
					//  force le désabonnement.
					desabonnementCloudInteraction();
				}
                if (requeteAbonnementFinDePartie != null) {
					StickyApp.log(LOG_TAG, "LiveQuery - ", "LiveQueryReceiver : demande d'abonnement FdP alors qu'un abonnement est déjà en cours a la partie " + idPartieAbonnementOld + " (et demande :" + idPartie + ")", false);
					FirebaseCrashlytics.getInstance().recordException(new Exception("LiveQueryReceiver : demande d'abonnement FdP alors qu'un abonnement est déjà en cours a la partie " + idPartieAbonnementOld + " (et demande :" + idPartie + ")"));
					// Cf désabtCloudInteraction ci-dessus
					desabonnementFinDePartie();
				}
                if (requeteAbonnementStickyPartie != null) {
					StickyApp.log(LOG_TAG, "LiveQuery - ", "LiveQueryReceiver : demande d'abonnement SP alors qu'un abonnement est déjà en cours a la partie " + idPartieAbonnementOld + " (et demande :" + idPartie + ")", false);
					FirebaseCrashlytics.getInstance().recordException(new Exception("LiveQueryReceiver : demande d'abonnement SP alors qu'un abonnement est déjà en cours a la partie " + idPartieAbonnementOld + " (et demande :" + idPartie + ")"));
					// Cf désabtCloudInteraction ci-dessus
					desabonnementStickyPartie();
				}
	
				StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", "LiveQueryReceiver : demande d'abonnement partie " + idPartie);
				// A pointer built from the id alone is enough for the idPartie equality
				// constraints below.
				ParseObject partie = ParseObject.createWithoutData("StickyPartie", idPartieAbonnement);
                requeteAbonnementCloudInteraction = new ParseQuery<>("CloudInteraction");
				requeteAbonnementCloudInteraction.whereEqualTo("idPartie", partie);

                requeteAbonnementFinDePartie = new ParseQuery<>("FinDePartie");
				requeteAbonnementFinDePartie.whereEqualTo("idPartie", partie);

                requeteAbonnementStickyPartie = new ParseQuery<>("StickyPartie");
				requeteAbonnementStickyPartie.whereEqualTo("objectId", idPartieAbonnement);

                // Initialisations liées aux abonnements
				tmStart = Calendar.getInstance().getTimeInMillis();

                // All nine flags start from false for this round, so answers left over from a
                // previous round cannot complete it.
                abtTableCloudInteractionOK = false;
                desabtTableCloudInteraction = false;
                erreurAbtTableCloudInteraction = false;
                abtTableFinDePartieOK = false;
                desabtTableFinDePartie = false;
                erreurAbtTableFinDePartie = false;
                abtTableStickyPartieOK = false;
                desabtTableStickyPartie = false;
                erreurAbtTableStickyPartie = false;

                // Demande d'abonnement
				StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", "parseLiveQueryClient : demande d'abonnement (" + requeteAbonnementCloudInteraction + ")");
				SubscriptionHandling<ParseObject> subscriptionHandling = 
						parseLiveQueryClient.subscribe(requeteAbonnementCloudInteraction);
                subscriptionHandling.handleSubscribe(new CloudInteractionHandleSubscribeCallback(this));
                subscriptionHandling.handleError(new CloudInteractionHandleErrorCallback(this));
                subscriptionHandling.handleUnsubscribe(new CloudInteractionHandleUnsubscribeCallback(this));
                // Only CREATE is handled for CloudInteraction and FinDePartie, meaning new rows
                // for the game, whereas the game's StickyPartie row is followed through UPDATE.
                subscriptionHandling.handleEvent(SubscriptionHandling.Event.CREATE, callbackAbtCloudInteraction);

                SubscriptionHandling<ParseObject> subscriptionHandling2 =
                        parseLiveQueryClient.subscribe(requeteAbonnementFinDePartie);
                subscriptionHandling2.handleSubscribe(new FinDePartieHandleSubscribeCallback(this));
                subscriptionHandling2.handleError(new FinDePartieHandleErrorCallback(this));
                subscriptionHandling2.handleUnsubscribe(new FinDePartieHandleUnsubscribeCallback(this));
                subscriptionHandling2.handleEvent(SubscriptionHandling.Event.CREATE, callbackAbtFinDePartie);

                SubscriptionHandling<ParseObject> subscriptionHandlingStickyPartie =
                        parseLiveQueryClient.subscribe(requeteAbonnementStickyPartie);
                subscriptionHandlingStickyPartie.handleSubscribe(new StickyPartieHandleSubscribeCallback(this));
                subscriptionHandlingStickyPartie.handleError(new StickyPartieHandleErrorCallback(this));
                subscriptionHandlingStickyPartie.handleUnsubscribe(new StickyPartieHandleUnsubscribeCallback(this));
                subscriptionHandlingStickyPartie.handleEvent(SubscriptionHandling.Event.UPDATE, callbackAbtStickyPartie);
			}
			else {
				StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", "LiveQueryReceiver : demande d'abonnement aux tables de jeu mais parseLiveQueryClientConnected = false : set demandeAbtTablesDeJeuEnAttente");
				// The request is parked and replayed by onLiveQueryClientConnected with the stored
				// id and listener.
				demandeAbtTablesDeJeuEnAttente = true;
				// While a connection is InProgress no new client is built, and its connected
				// callback will pick up the parked request.
				if (parseLiveQueryClientConnectionState != LiveQueryClientConnectionState.InProgress) {
					createParseLiveQueryClient(4);
				}
			}
		}
	}
	
	/**
	 * This and the other two outcome methods lock on the instance, not on requeteAbtLock;
	 * lancerAbonnementCloudInteractionsPourPartie and the desabonnement methods they reach take
	 * requeteAbtLock themselves.
	 */
	public synchronized void surAbonnementTable(AbonnementTable abonnementTable) {
		StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", "LiveQueryReceiver : surAbonnementTable : " + abonnementTable);
		switch (abonnementTable) {
			case FinDePartie:
                abtTableFinDePartieOK = true;
				surNouvelEtatAbonnementTable();
				break;
			case CloudInteraction:
                abtTableCloudInteractionOK = true;
				surNouvelEtatAbonnementTable();
				break;
			case StickyPartie:
                abtTableStickyPartieOK = true;
				surNouvelEtatAbonnementTable();
				break;
		}
	}

	/**
	 * Sets the error flag for the table. A null reason would fail in the log line before any flag
	 * is set.
	 */
	public synchronized void surErreurAbonnement(AbonnementTable abonnementTable, Throwable reason) {
		StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", "LiveQueryReceiver : surErreurAbonnement. Reason : " + reason.getMessage() + ". abonnementTable : " + abonnementTable);
		switch (abonnementTable) {
			case FinDePartie:
				erreurAbtTableFinDePartie = true;
				surNouvelEtatAbonnementTable();
				break;
			case CloudInteraction:
				erreurAbtTableCloudInteraction = true;
				surNouvelEtatAbonnementTable();
				break;
			case StickyPartie:
				erreurAbtTableStickyPartie = true;
				surNouvelEtatAbonnementTable();
				break;
		}
	}

	/**
	 * Unsubscription reports count toward toutesLesTablesEnErreur, which treats an unsubscribed
	 * table like a failed one.
	 */
	public synchronized void surDesabonnementTable(AbonnementTable abonnementTable) {
		StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", "LiveQueryReceiver : surDesabonnementTable : " + abonnementTable);
		switch (abonnementTable) {
			case FinDePartie:
                desabtTableFinDePartie = true;
				surNouvelEtatAbonnementTable();
				break;
			case CloudInteraction:
                desabtTableCloudInteraction = true;
                surNouvelEtatAbonnementTable();
				break;
			case StickyPartie:
                desabtTableStickyPartie = true;
                surNouvelEtatAbonnementTable();
				break;
		}
	}

	/**
	 * Nothing happens until every table is OK or in error. Example: CI and FdP OK but SP still
	 * pending leaves abtAuxTablesDeJeuEnCours true, and the decision waits for SP's answer.
	 */
	private void surNouvelEtatAbonnementTable() {
		if (tousLesAbonnementsTraites()) {
			// tous les abonnements déclenchés ont confirmé leur statut (OK ou en erreur)
			abtAuxTablesDeJeuEnCours = false;
			if (toutesLesTablesAbonnees()) {
				// All three tables are subscribed. During a game the listener is told the live
				// updates are active; once the game has stopped, the fresh subscriptions are
				// undone at once.
				if (unePartieEstEnCours()) {
					if (listenerLiveQuery.get() != null) {
						StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", "LiveQueryReceiver : surNouvelEtatAbonnementTable, ttes les tables abonnées, etatMG : " + etatMoteurGraphique + " : on notifie le MG");
						listenerLiveQuery.get().surAbonnementLQRActive();
					}
					else {
						FirebaseCrashlytics.getInstance().recordException(new Exception("LiveQueryReceiver : surNouvelEtatAbonnementTable, ttes les tables abonnées, etatMG : " + etatMoteurGraphique + " mais listenerLiveQuery null"));
					}
				}
				else {
					StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", "LiveQueryReceiver : surNouvelEtatAbonnementTable, ttes les tables abonnées, mais MG stoppé : on se désabonne");
					desabonnementStickyPartie();
					desabonnementCloudInteraction();
					desabonnementFinDePartie();
				}
			}
			else if (toutesLesTablesEnErreur()) {
				if (unePartieEstEnCours()) {
					if (listenerLiveQuery.get() != null) {
						StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", "LiveQueryReceiver : surNouvelEtatAbonnementTable, ttes les tables en erreur, etatMG : " + etatMoteurGraphique + " : on se réabonne");
						// Runs under the instance lock and also takes requeteAbtLock; a
						// disconnected client parks the request instead.
						lancerAbonnementCloudInteractionsPourPartie(idPartieAbonnement, listenerLiveQuery.get());
					}
					else {
						FirebaseCrashlytics.getInstance().recordException(new Exception("LiveQueryReceiver : surNouvelEtatAbonnementTable, ttes les tables en erreur, etatMG : " + etatMoteurGraphique + " mais listenerLiveQuery null"));
					}
				}
				else {
					StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", "LiveQueryReceiver : surNouvelEtatAbonnementTable, ttes les tables en erreur, MG stoppé : on ne fait rien");
				}
			}
			else {
				// Certaines tables ont des erreurs : il faut quand même se désabonner des tables abonnées
				if (abtTableStickyPartieOK) {
					desabonnementStickyPartie();
				}
				if (abtTableFinDePartieOK) {
					desabonnementFinDePartie();
				}
				if (abtTableCloudInteractionOK) {
					desabonnementCloudInteraction();
				}
			}
		}
	}

	/**
	 * A table is handled once it is confirmed or has failed. Its unsubscription alone does not
	 * count, and desabonnement clears the OK flag.
	 */
	private boolean tousLesAbonnementsTraites() {
		boolean cloudInteractionTraite = abtTableCloudInteractionOK || erreurAbtTableCloudInteraction;
		boolean finDePartieTraite = abtTableFinDePartieOK || erreurAbtTableFinDePartie;
		boolean stickyMatchTraite = abtTableStickyPartieOK || erreurAbtTableStickyPartie;
		return (cloudInteractionTraite && finDePartieTraite && stickyMatchTraite);
	}
	/**
	 * Plain & on booleans evaluates all three flags, with the same result as &&.
	 */
	private boolean toutesLesTablesAbonnees() {
		return (abtTableCloudInteractionOK
				& abtTableFinDePartieOK
				& abtTableStickyPartieOK);
	}
	/**
	 * Here unsubscription counts like an error, so a round where every table either failed or was
	 * closed is treated as fully failed.
	 */
	private boolean toutesLesTablesEnErreur() {
		boolean cloudInteractionTraite = desabtTableCloudInteraction || erreurAbtTableCloudInteraction;
		boolean finDePartieTraite = desabtTableFinDePartie || erreurAbtTableFinDePartie;
		boolean stickyMatchTraite = desabtTableStickyPartie || erreurAbtTableStickyPartie;
		return (cloudInteractionTraite && finDePartieTraite && stickyMatchTraite);
	}

	/**
	 * The null check makes a second call a logged no-op. Only the OK flag is cleared, so the
	 * desabt flag is left for the unsubscribe report to set.
	 */
	public void desabonnementCloudInteraction() {
		synchronized(requeteAbtLock) {
            if (requeteAbonnementCloudInteraction != null) {
				StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", "parseLiveQueryClient : desabonnementCloudInteraction()");
				// Uses the current client. If that client was replaced, the query may be unknown
				// to it, but the field is still cleared.
				parseLiveQueryClient.unsubscribe(requeteAbonnementCloudInteraction);
                requeteAbonnementCloudInteraction = null;
                abtTableCloudInteractionOK = false;
			}
			else {
				StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", "LiveQueryReceiver : demande de désabonnement a CloudInteraction alors qu'aucun abonnement n'est en cours.");
				FirebaseCrashlytics.getInstance().recordException(new Exception("LiveQueryReceiver : demande de désabonnement a CloudInteraction alors qu'aucun abonnement n'est en cours."));
			}
		}
	}
	/**
	 * Same contract as desabonnementCloudInteraction, applied to the FinDePartie subscription.
	 */
	public void desabonnementFinDePartie() {
		synchronized(requeteAbtLock) {
            if (requeteAbonnementFinDePartie != null) {
				StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", "parseLiveQueryClient : desabonnementFinDePartie()");
				parseLiveQueryClient.unsubscribe(requeteAbonnementFinDePartie);
                requeteAbonnementFinDePartie = null;
                abtTableFinDePartieOK = false;
			}
			else {
				StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", "LiveQueryReceiver : demande de désabonnement a FinDePartie alors qu'aucun abonnement n'est en cours.");
				FirebaseCrashlytics.getInstance().recordException(new Exception("LiveQueryReceiver : demande de désabonnement a FinDePartie alors qu'aucun abonnement n'est en cours."));
			}
		}
	}
	/**
	 * Same contract as desabonnementCloudInteraction, applied to the game's StickyPartie
	 * subscription.
	 */
	public void desabonnementStickyPartie() {
		synchronized(requeteAbtLock) {
            if (requeteAbonnementStickyPartie != null) {
				StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", "parseLiveQueryClient : desabonnementFinDePartie()");
				parseLiveQueryClient.unsubscribe(requeteAbonnementStickyPartie);
                requeteAbonnementStickyPartie = null;
                abtTableStickyPartieOK = false;
			}
			else {
				StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", "LiveQueryReceiver : demande de désabonnement a StickyPartie alors qu'aucun abonnement n'est en cours.");
				FirebaseCrashlytics.getInstance().recordException(new Exception("LiveQueryReceiver : demande de désabonnement a StickyPartie alors qu'aucun abonnement n'est en cours."));
			}
		}
	}

	/**
	 * One-shot check scheduled one second after a connection loss. It rebuilds the client and
	 * resubscribes the game tables if a game is running and the network is back.
	 */
	private class CheckConnectionForReconnect extends TimerTask {
		@Override
		public void run() {
			synchronized(requeteAbtLock) {
			// Clears the field before cancelling so that a new loss can schedule a fresh check;
			// cancel also ends this timer's own background thread.
			Timer timer = timerReconnexion;
			timerReconnexion = null;
			if (timer != null) {
				timer.cancel();
			}
			// Without network nothing more is scheduled here, and a later onConnectivityChange
			// takes over.
			if (StickyAppConnectivityManager.connectionAvailable(context)) {
				// After this call the state is usually InProgress, which lets the test below go
				// on.
				createParseLiveQueryClient(3);
				if (unePartieEstEnCours()) {
					if (!abtAuxTablesDeJeuEnCours) {
						// With the client not yet Connected, the call below only parks the request
						// and does not build a second client, and the connected callback then
						// sends the subscriptions.
						if (parseLiveQueryClientConnectionState != LiveQueryClientConnectionState.Connected) {
							StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", "LiveQueryReceiver : surPerteConnexion mais connexion OK (état MG : " + etatMoteurGraphique + ")");
							abonnementCloudInteractionsPourPartie(idPartieAbonnement, listenerLiveQuery.get());
						}
					}
				}
				else {
					StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", "LiveQueryReceiver : surPerteConnexion mais connexion OK, mais MG stoppé : on ne s'abonne pas");
				}
			}
			}
		}
	}
}
