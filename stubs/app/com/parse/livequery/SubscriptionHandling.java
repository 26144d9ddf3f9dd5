// Stand-in for the com.parse.livequery client library, which no registry serves: one subscription
// of ParseLiveQueryClient. Each poll runs its ParseQuery through the Parse SDK and compares the
// answer with the previous one: a new object is a CREATE, a changed updatedAt an UPDATE, and an
// object that no longer matches (fetched again for its current state) a LEAVE.
package com.parse.livequery;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SubscriptionHandling<T extends ParseObject> {

    /** Objects read per request while polling. */
    private static final int TAILLE_PAGE = 1000;

    public enum Event {
        CREATE, UPDATE, LEAVE
    }

    public interface HandleEventCallback<T extends ParseObject> {
        void onEvent(ParseQuery<T> query, T object);
    }

    public interface HandleErrorCallback<T extends ParseObject> {
        void onError(ParseQuery<T> query, LiveQueryException exception);
    }

    public interface HandleSubscribeCallback<T extends ParseObject> {
        void onSubscribe(ParseQuery<T> query);
    }

    public interface HandleUnsubscribeCallback<T extends ParseObject> {
        void onUnsubscribe(ParseQuery<T> query);
    }

    private final ParseQuery<T> query;
    private final Map<Event, List<HandleEventCallback<T>>> handlersEvenements = new EnumMap<>(Event.class);
    private final List<HandleErrorCallback<T>> handlersErreur = new ArrayList<>();
    private final List<HandleSubscribeCallback<T>> handlersAbonnement = new ArrayList<>();
    private final List<HandleUnsubscribeCallback<T>> handlersDesabonnement = new ArrayList<>();

    /** updatedAt of each object matched at the last poll, by objectId; null before the first. */
    private Map<String, Date> etatPrecedent;
    /** Set once the subscription is confirmed, or has failed: a handler added later hears it at once. */
    private boolean abonne;
    private LiveQueryException erreur;

    SubscriptionHandling(ParseQuery<T> query) {
        this.query = query;
    }

    ParseQuery<T> getQuery() {
        return query;
    }

    public void handleEvent(Event event, HandleEventCallback<T> callback) {
        synchronized (this) {
            handlersEvenements.computeIfAbsent(event, e -> new ArrayList<>()).add(callback);
        }
    }

    public void handleError(HandleErrorCallback<T> callback) {
        LiveQueryException dejaSurvenue;
        synchronized (this) {
            handlersErreur.add(callback);
            dejaSurvenue = erreur;
        }
        if (dejaSurvenue != null) {
            callback.onError(query, dejaSurvenue);
        }
    }

    public void handleSubscribe(HandleSubscribeCallback<T> callback) {
        boolean dejaAbonne;
        synchronized (this) {
            handlersAbonnement.add(callback);
            dejaAbonne = abonne;
        }
        if (dejaAbonne) {
            callback.onSubscribe(query);
        }
    }

    public void handleUnsubscribe(HandleUnsubscribeCallback<T> callback) {
        synchronized (this) {
            handlersDesabonnement.add(callback);
        }
    }

    /**
     * One poll, on the client's thread. Handlers are called outside the lock, so that they may
     * take their own locks.
     */
    void interroger() throws ParseException {
        Map<String, T> resultats = chercherTout();
        if (etatPrecedent == null) {
            etatPrecedent = datesDeMiseAJour(resultats);
            List<HandleSubscribeCallback<T>> handlers;
            synchronized (this) {
                abonne = true;
                handlers = new ArrayList<>(handlersAbonnement);
            }
            for (HandleSubscribeCallback<T> handler : handlers) {
                handler.onSubscribe(query);
            }
            return;
        }
        for (T objet : resultats.values()) {
            if (!etatPrecedent.containsKey(objet.getObjectId())) {
                delivrer(Event.CREATE, objet);
            } else if (!Objects.equals(etatPrecedent.get(objet.getObjectId()), objet.getUpdatedAt())) {
                delivrer(Event.UPDATE, objet);
            }
        }
        for (String objectId : etatPrecedent.keySet()) {
            if (!resultats.containsKey(objectId)) {
                T objet = chercherUn(objectId);
                // An object deleted from the server leaves without a LEAVE.
                if (objet != null) {
                    delivrer(Event.LEAVE, objet);
                }
            }
        }
        etatPrecedent = datesDeMiseAJour(resultats);
    }

    void surErreur(LiveQueryException exception) {
        List<HandleErrorCallback<T>> handlers;
        synchronized (this) {
            erreur = exception;
            handlers = new ArrayList<>(handlersErreur);
        }
        for (HandleErrorCallback<T> handler : handlers) {
            handler.onError(query, exception);
        }
    }

    void surDesabonnement() {
        List<HandleUnsubscribeCallback<T>> handlers;
        synchronized (this) {
            handlers = new ArrayList<>(handlersDesabonnement);
        }
        for (HandleUnsubscribeCallback<T> handler : handlers) {
            handler.onUnsubscribe(query);
        }
    }

    private void delivrer(Event event, T objet) {
        List<HandleEventCallback<T>> handlers;
        synchronized (this) {
            handlers = new ArrayList<>(handlersEvenements.getOrDefault(event, new ArrayList<>()));
        }
        for (HandleEventCallback<T> handler : handlers) {
            handler.onEvent(query, objet);
        }
    }

    /**
     * Every object the query matches, page after page, by objectId. A copy of the query is paged,
     * so the caller's query is left as it is.
     */
    private Map<String, T> chercherTout() throws ParseException {
        Map<String, T> resultats = new LinkedHashMap<>();
        ParseQuery<T> page = new ParseQuery<>(query);
        page.setLimit(TAILLE_PAGE);
        for (int skip = 0; ; skip += TAILLE_PAGE) {
            page.setSkip(skip);
            List<T> objets = page.find();
            int nbAvant = resultats.size();
            for (T objet : objets) {
                resultats.put(objet.getObjectId(), objet);
            }
            if (objets.size() < TAILLE_PAGE || resultats.size() == nbAvant) {
                return resultats;
            }
        }
    }

    /**
     * The current state of an object of the query's class, or null when it no longer exists.
     */
    private T chercherUn(String objectId) throws ParseException {
        try {
            return ParseQuery.<T>getQuery(query.getClassName()).get(objectId);
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            }
            throw e;
        }
    }

    private Map<String, Date> datesDeMiseAJour(Map<String, T> objets) {
        Map<String, Date> dates = new HashMap<>();
        for (T objet : objets.values()) {
            dates.put(objet.getObjectId(), objet.getUpdatedAt());
        }
        return dates;
    }
}
