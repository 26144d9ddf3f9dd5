// Stand-in for the com.parse.livequery client library, which no registry serves: the client that
// LiveQueryReceiver uses. Instead of a web socket it reaches the live-query URL once, then polls each
// subscribed ParseQuery through the Parse SDK (so against the server and session that
// Parse.initialize set) and hands the changes to the subscriptions' handlers.
package com.parse.livequery;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class ParseLiveQueryClient {

    /** Pause between two polls of the subscribed queries. */
    private static final long INTERVALLE_MS = 1000;
    private static final int DELAI_CONNEXION_MS = 5000;

    public static class Factory {
        public static ParseLiveQueryClient getClient(URI uri) {
            return new ParseLiveQueryClient(uri);
        }
    }

    private final URI uri;
    private final List<ParseLiveQueryClientCallbacks> listeners = new CopyOnWriteArrayList<>();
    private final List<SubscriptionHandling<?>> abonnements = new CopyOnWriteArrayList<>();
    /** Ended subscriptions whose handlers still have to hear it, from the polling thread. */
    private final ConcurrentLinkedQueue<SubscriptionHandling<?>> desabonnements = new ConcurrentLinkedQueue<>();
    private final Object attente = new Object();

    /** Thread of the current connection; null when there is none. A replaced thread stops. */
    private volatile Thread fil;

    private ParseLiveQueryClient(URI uri) {
        this.uri = uri;
    }

    public void registerListener(ParseLiveQueryClientCallbacks listener) {
        listeners.add(listener);
    }

    /**
     * Opens the connection unless one is open or opening. The listeners hear
     * onLiveQueryClientConnected, or onSocketError when the server cannot be reached.
     */
    public synchronized void connectIfNeeded() {
        if (fil == null) {
            fil = new Thread(this::connecterPuisInterroger, "ParseLiveQueryClient");
            fil.setDaemon(true);
            fil.start();
        }
    }

    /**
     * Closes the connection: the subscriptions end without callbacks, and the listeners hear
     * onLiveQueryClientDisconnected if a connection was open or opening.
     */
    public void disconnect() {
        Thread filFerme;
        synchronized (this) {
            filFerme = fil;
            fil = null;
            abonnements.clear();
            desabonnements.clear();
        }
        if (filFerme != null) {
            synchronized (attente) {
                attente.notifyAll();
            }
            for (ParseLiveQueryClientCallbacks listener : listeners) {
                listener.onLiveQueryClientDisconnected(this, true);
            }
        }
    }

    /**
     * The first poll after this call records what the query matches and confirms the subscription;
     * the following ones deliver the changes.
     */
    public <T extends ParseObject> SubscriptionHandling<T> subscribe(ParseQuery<T> query) {
        SubscriptionHandling<T> abonnement = new SubscriptionHandling<>(query);
        abonnements.add(abonnement);
        return abonnement;
    }

    public <T extends ParseObject> void unsubscribe(ParseQuery<T> query) {
        for (SubscriptionHandling<?> abonnement : abonnements) {
            if (abonnement.getQuery() == query) {
                abonnements.remove(abonnement);
                if (fil != null) {
                    desabonnements.add(abonnement);
                }
            }
        }
    }

    private void connecterPuisInterroger() {
        Thread moi = Thread.currentThread();
        try {
            joindreServeur();
        } catch (IOException e) {
            perteConnexion(moi, e);
            return;
        }
        if (fil != moi) {
            return;
        }
        for (ParseLiveQueryClientCallbacks listener : listeners) {
            listener.onLiveQueryClientConnected(this);
        }
        while (fil == moi) {
            SubscriptionHandling<?> desabonnement;
            while ((desabonnement = desabonnements.poll()) != null) {
                desabonnement.surDesabonnement();
            }
            for (SubscriptionHandling<?> abonnement : abonnements) {
                if (fil != moi) {
                    return;
                }
                try {
                    abonnement.interroger();
                } catch (ParseException e) {
                    if (e.getCode() == ParseException.CONNECTION_FAILED) {
                        perteConnexion(moi, e);
                        return;
                    }
                    // The server refused this query: the subscription ends in error.
                    abonnements.remove(abonnement);
                    abonnement.surErreur(new LiveQueryException(e.getMessage(), e));
                }
            }
            synchronized (attente) {
                try {
                    attente.wait(INTERVALLE_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * Any HTTP answer from the live-query URL (ws and wss read as http and https) means the server
     * is there.
     */
    private void joindreServeur() throws IOException {
        String schema = "wss".equals(uri.getScheme()) ? "https" : "http";
        URL url = new URL(schema + uri.toString().substring(uri.getScheme().length()));
        HttpURLConnection connexion = (HttpURLConnection) url.openConnection();
        connexion.setConnectTimeout(DELAI_CONNEXION_MS);
        connexion.setReadTimeout(DELAI_CONNEXION_MS);
        try {
            connexion.getResponseCode();
        } finally {
            connexion.disconnect();
        }
    }

    private void perteConnexion(Thread moi, Throwable raison) {
        synchronized (this) {
            if (fil != moi) {
                return;
            }
            fil = null;
            abonnements.clear();
            desabonnements.clear();
        }
        for (ParseLiveQueryClientCallbacks listener : listeners) {
            listener.onSocketError(this, raison);
        }
    }
}
