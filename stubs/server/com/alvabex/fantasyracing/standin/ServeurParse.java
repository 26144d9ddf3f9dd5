// Stand-in for the game's Parse server and its cloud code (not part of this project): a small HTTP
// server on 127.0.0.1 (default http://127.0.0.1:1337/parse/) speaking the Parse REST calls that the
// Parse Android SDK 1.17.3 makes for this app: sign-up, login, logout, users/me, sessions/me,
// requestPasswordReset, class queries and saves (_Installation included), events and
// functions/<name> (see FonctionsCloud). Its state lives in memory, as Parse classes of objects.
package com.alvabex.fantasyracing.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServeurParse {
    public static final int PORT_PAR_DEFAUT = 1337;
    public static final String CHEMIN = "/parse/";
    /** Sessions outlive the client's 7-day check (Accueil / AccueilV2). */
    private static final long DUREE_SESSION_MS = 365L * 24 * 3600 * 1000;
    /** Parse's date format; the SDK parses exactly this pattern. */
    private static final DateTimeFormatter FORMAT_DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /** A Parse error, answered as HTTP 400 {"code":…,"error":…}. */
    static class ErreurParse extends RuntimeException {
        final int code;

        ErreurParse(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Map<String, Map<String, JsonObject>> classes = new LinkedHashMap<>();
    private final FonctionsCloud fonctions = new FonctionsCloud(this);
    private final SecureRandom aleatoire = new SecureRandom();
    /** Oldest app versionCode that the cloud functions accept. */
    long versionMinimale;
    /** Raising it makes every app wipe its local online games once (verifierVersionAppEstAJour). */
    int versionForceResetParties;
    private HttpServer serveur;
    private ExecutorService executeur;

    public ServeurParse() {
        reset();
    }

    /** Starts listening on 127.0.0.1 (port 0 = any free port) and returns the bound port. */
    public synchronized int start(int port) throws IOException {
        serveur = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        serveur.createContext(CHEMIN, this::traiter);
        executeur = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ServeurParse");
            t.setDaemon(true);
            return t;
        });
        serveur.setExecutor(executeur);
        serveur.start();
        return serveur.getAddress().getPort();
    }

    public synchronized void stop() {
        if (serveur != null) {
            serveur.stop(0);
            executeur.shutdownNow();
            serveur = null;
        }
    }

    /** Forgets every object and setting, then puts back the shop catalogue. */
    public synchronized void reset() {
        classes.clear();
        versionMinimale = 0;
        versionForceResetParties = 0;
        fonctions.initialiserCatalogue();
    }

    /** Creates an account directly, without sign-up and its beta-key gate; returns its objectId. */
    public synchronized String createUser(String username, String password, String email, int nbPOs) {
        JsonObject utilisateur = nouvelUtilisateur(username, password, email);
        utilisateur.addProperty("nbPOs", nbPOs);
        return creer("_User", utilisateur).get("objectId").getAsString();
    }

    /** Stores an object of any class (a given objectId updates that object); returns its objectId. */
    public synchronized String putObject(String className, JsonObject champs) {
        JsonObject existant = champs.has("objectId") ? get(className, champs.get("objectId").getAsString()) : null;
        if (existant == null) {
            return creer(className, champs.deepCopy()).get("objectId").getAsString();
        }
        champs.entrySet().forEach(e -> existant.add(e.getKey(), e.getValue().deepCopy()));
        toucher(existant);
        return existant.get("objectId").getAsString();
    }

    /** A copy of one stored object, or null. */
    public synchronized JsonObject getObject(String className, String objectId) {
        JsonObject objet = get(className, objectId);
        return objet == null ? null : objet.deepCopy();
    }

    /** Copies of the objects of a class that match a Parse `where` (null = all), in creation order. */
    public synchronized List<JsonObject> findObjects(String className, JsonObject where) {
        List<JsonObject> copies = new ArrayList<>();
        RequeteParse.filtrer(objets(className), where).forEach(o -> copies.add(o.deepCopy()));
        return copies;
    }

    public synchronized void setVersions(long versionMinimale, int versionForceResetParties) {
        this.versionMinimale = versionMinimale;
        this.versionForceResetParties = versionForceResetParties;
    }

    /** Runs the stand-in alone: `java … ServeurParse [port]` (default 1337), until killed. */
    public static void main(String[] args) throws IOException, InterruptedException {
        int port = new ServeurParse().start(args.length > 0 ? Integer.parseInt(args[0]) : PORT_PAR_DEFAUT);
        System.out.println("Parse stand-in listening on http://127.0.0.1:" + port + CHEMIN);
        Thread.currentThread().join();
    }

    // ----- Store -----

    Collection<JsonObject> objets(String className) {
        return classes.computeIfAbsent(className, c -> new LinkedHashMap<>()).values();
    }

    JsonObject get(String className, String objectId) {
        return objectId == null ? null : classes.computeIfAbsent(className, c -> new LinkedHashMap<>()).get(objectId);
    }

    JsonObject creer(String className, JsonObject objet) {
        String maintenant = FORMAT_DATE.format(Instant.now());
        if (!objet.has("objectId")) {
            objet.addProperty("objectId", aleatoire(10));
        }
        objet.addProperty("createdAt", maintenant);
        objet.addProperty("updatedAt", maintenant);
        classes.computeIfAbsent(className, c -> new LinkedHashMap<>()).put(objet.get("objectId").getAsString(), objet);
        return objet;
    }

    void toucher(JsonObject objet) {
        objet.addProperty("updatedAt", FORMAT_DATE.format(Instant.now()));
    }

    static JsonObject pointeur(String className, String objectId) {
        JsonObject pointeur = new JsonObject();
        pointeur.addProperty("__type", "Pointer");
        pointeur.addProperty("className", className);
        pointeur.addProperty("objectId", objectId);
        return pointeur;
    }

    static JsonObject date(long ms) {
        JsonObject date = new JsonObject();
        date.addProperty("__type", "Date");
        date.addProperty("iso", FORMAT_DATE.format(Instant.ofEpochMilli(ms)));
        return date;
    }

    private String aleatoire(int longueur) {
        StringBuilder texte = new StringBuilder();
        for (int i = 0; i < longueur; i++) {
            texte.append(ALPHABET.charAt(aleatoire.nextInt(ALPHABET.length())));
        }
        return texte.toString();
    }

    private JsonObject nouvelUtilisateur(String username, String password, String email) {
        JsonObject utilisateur = new JsonObject();
        utilisateur.addProperty("username", username);
        // The password is stored and later compared exactly as sent, unlike Parse Server, which
        // keeps only a bcrypt hash of it and never stores the plain text.
        utilisateur.addProperty("password", password);
        if (email != null) {
            utilisateur.addProperty("email", email);
        }
        utilisateur.addProperty("Sexe", 0);
        // Seconds, read by the client with a bare (double) cast: kept non-integral until turns set it.
        utilisateur.addProperty("medianeDureeTourDeJeu", 0.5);
        utilisateur.addProperty("nbPOs", 0);
        utilisateur.add("parcheminsPossedes", new JsonObject());
        utilisateur.addProperty("score", 0);
        utilisateur.addProperty("scoreMax", 0);
        utilisateur.addProperty("classementPrecedent", 0);
        return utilisateur;
    }

    // ----- HTTP -----

    private void traiter(HttpExchange echange) throws IOException {
        int statut = 200;
        JsonElement reponse;
        try {
            String chemin = echange.getRequestURI().getPath().substring(CHEMIN.length());
            String texte = new String(echange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject corps = texte.isBlank() ? new JsonObject() : JsonParser.parseString(texte).getAsJsonObject();
            String requete = echange.getRequestURI().getRawQuery();
            if (requete != null) {
                for (String paire : requete.split("&")) {
                    String[] cleValeur = paire.split("=", 2);
                    corps.addProperty(URLDecoder.decode(cleValeur[0], StandardCharsets.UTF_8),
                            cleValeur.length > 1 ? URLDecoder.decode(cleValeur[1], StandardCharsets.UTF_8) : "");
                }
            }
            // The SDK sends a GET that has parameters as a POST carrying "_method":"GET".
            String methode = corps.has("_method") ? corps.remove("_method").getAsString() : echange.getRequestMethod();
            // Only the session token header is read; the application id and keys are ignored,
            // unlike Parse Server, which answers 403 unauthorized when X-Parse-Application-Id is
            // missing or wrong.
            String jeton = echange.getRequestHeaders().getFirst("X-Parse-Session-Token");
            synchronized (this) {
                JsonObject session = jeton == null ? null : sessionParJeton(jeton);
                if (jeton != null && session == null && !chemin.equals("logout")) {
                    throw new ErreurParse(209, "Invalid session token");
                }
                reponse = router(methode, chemin.split("/"), corps, session);
            }
        } catch (ErreurParse e) {
            // Every ErreurParse is sent as HTTP 400, including code 101 (object not found, bad
            // login), which Parse Server sends as HTTP 404.
            statut = 400;
            reponse = erreur(e.code, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            statut = 400;
            reponse = erreur(141, String.valueOf(e));
        }
        byte[] octets = reponse.toString().getBytes(StandardCharsets.UTF_8);
        echange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        echange.sendResponseHeaders(statut, octets.length);
        try (OutputStream sortie = echange.getResponseBody()) {
            sortie.write(octets);
        }
    }

    private static JsonObject erreur(int code, String message) {
        JsonObject erreur = new JsonObject();
        erreur.addProperty("code", code);
        erreur.addProperty("error", message);
        return erreur;
    }

    private JsonElement router(String methode, String[] chemin, JsonObject corps, JsonObject session) {
        switch (chemin[0]) {
            case "functions":
                JsonObject resultat = new JsonObject();
                resultat.add("result", fonctions.appeler(chemin[1], corps));
                return resultat;
            case "login":
                return connecter(corps);
            case "logout":
                if (session != null) {
                    objets("_Session").remove(session);
                }
                return new JsonObject();
            case "requestPasswordReset":
                String email = corps.has("email") ? corps.get("email").getAsString() : "";
                if (trouver("_User", "email", email) == null) {
                    throw new ErreurParse(205, "No user found with email " + email + ".");
                }
                // No mail leaves this machine: the request is only checked.
                return new JsonObject();
            case "events":
                return new JsonObject();
            case "sessions":
                if (session == null) {
                    throw new ErreurParse(209, "Invalid session token");
                }
                return session.deepCopy();
            case "users":
                if (chemin.length == 1 && methode.equals("POST")) {
                    return inscrire(corps);
                }
                if (chemin.length == 2 && chemin[1].equals("me")) {
                    if (session == null) {
                        throw new ErreurParse(209, "Invalid session token");
                    }
                    JsonObject moi = sortie(get("_User", session.getAsJsonObject("user").get("objectId").getAsString()));
                    moi.addProperty("sessionToken", session.get("sessionToken").getAsString());
                    return moi;
                }
                return classe(methode, "_User", chemin.length > 1 ? chemin[1] : null, corps);
            case "classes":
                return classe(methode, chemin[1], chemin.length > 2 ? chemin[2] : null, corps);
            default:
                throw new ErreurParse(1, "Unknown path " + String.join("/", chemin));
        }
    }

    /**
     * No ACL, class-level permission or session check is made here, so any caller can read, change
     * or delete any object, _User included, unlike Parse Server, where by default a user can be
     * changed or deleted only with that user's own session or the master key.
     */
    private JsonElement classe(String methode, String className, String objectId, JsonObject corps) {
        if (objectId == null && methode.equals("GET")) {
            return RequeteParse.executer(objets(className), corps, this::sortie);
        }
        if (objectId == null && methode.equals("POST")) {
            if (className.equals("_User")) {
                return inscrire(corps);
            }
            JsonObject objet = className.equals("_Installation") && corps.has("installationId")
                    ? trouver(className, "installationId", corps.get("installationId").getAsString()) : null;
            if (objet == null) {
                objet = creer(className, corps.deepCopy());
            } else {
                fusionner(objet, corps);
            }
            JsonObject reponse = new JsonObject();
            for (String cle : new String[]{"objectId", "createdAt", "updatedAt"}) {
                reponse.add(cle, objet.get(cle));
            }
            return reponse;
        }
        JsonObject objet = get(className, objectId);
        if (objet == null) {
            throw new ErreurParse(101, "Object not found.");
        }
        switch (methode) {
            case "GET":
                return sortie(objet);
            case "PUT":
                fusionner(objet, corps);
                JsonObject reponse = new JsonObject();
                reponse.add("updatedAt", objet.get("updatedAt"));
                return reponse;
            case "DELETE":
                objets(className).remove(objet);
                return new JsonObject();
            default:
                throw new ErreurParse(1, "Unsupported method " + methode);
        }
    }

    /**
     * Values are copied as they arrive, so Parse operation objects such as {"__op":"Increment"} or
     * {"__op":"Delete"} are stored literally instead of being applied as Parse Server applies
     * them.
     */
    private void fusionner(JsonObject objet, JsonObject champs) {
        for (Map.Entry<String, JsonElement> champ : champs.entrySet()) {
            if (!champ.getKey().equals("objectId")) {
                objet.add(champ.getKey(), champ.getValue().deepCopy());
            }
        }
        toucher(objet);
    }

    /** The object as the REST API shows it: a copy without the password. */
    private JsonObject sortie(JsonObject objet) {
        JsonObject copie = objet.deepCopy();
        copie.remove("password");
        return copie;
    }

    JsonObject trouver(String className, String champ, String valeur) {
        for (JsonObject objet : objets(className)) {
            if (objet.has(champ) && objet.get(champ).isJsonPrimitive() && objet.get(champ).getAsString().equals(valeur)) {
                return objet;
            }
        }
        return null;
    }

    /**
     * The session's expiresAt is never compared with the current time, unlike Parse Server, which
     * refuses an expired token with error 209; here a session stays valid as long as its row and
     * its user exist.
     */
    private JsonObject sessionParJeton(String jeton) {
        JsonObject session = trouver("_Session", "sessionToken", jeton);
        return session != null && get("_User", session.getAsJsonObject("user").get("objectId").getAsString()) != null ? session : null;
    }

    // ----- Accounts -----

    private JsonObject inscrire(JsonObject corps) {
        String username = corps.has("username") ? corps.get("username").getAsString() : "";
        String password = corps.has("password") ? corps.get("password").getAsString() : "";
        String email = corps.has("email") ? corps.get("email").getAsString() : null;
        if (username.isEmpty()) {
            throw new ErreurParse(200, "bad or missing username");
        }
        if (password.isEmpty()) {
            throw new ErreurParse(201, "password is required.");
        }
        if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ErreurParse(125, "Email address format is invalid.");
        }
        if (trouver("_User", "username", username) != null) {
            throw new ErreurParse(202, "Account already exists for this username.");
        }
        if (email != null && trouver("_User", "email", email) != null) {
            throw new ErreurParse(203, "Account already exists for this email address.");
        }
        JsonObject utilisateur = nouvelUtilisateur(username, password, email);
        fusionner(utilisateur, corps);
        creer("_User", utilisateur);
        JsonObject reponse = new JsonObject();
        reponse.add("objectId", utilisateur.get("objectId"));
        reponse.add("createdAt", utilisateur.get("createdAt"));
        reponse.addProperty("sessionToken", nouvelleSession(utilisateur, "signup"));
        return reponse;
    }

    private JsonObject connecter(JsonObject corps) {
        JsonObject utilisateur = corps.has("username") ? trouver("_User", "username", corps.get("username").getAsString()) : null;
        if (utilisateur == null || !corps.has("password")
                || !utilisateur.get("password").getAsString().equals(corps.get("password").getAsString())) {
            throw new ErreurParse(101, "Invalid username/password.");
        }
        JsonObject reponse = sortie(utilisateur);
        reponse.addProperty("sessionToken", nouvelleSession(utilisateur, "login"));
        return reponse;
    }

    private String nouvelleSession(JsonObject utilisateur, String action) {
        JsonObject session = new JsonObject();
        session.addProperty("sessionToken", "r:" + aleatoire(32));
        session.add("user", pointeur("_User", utilisateur.get("objectId").getAsString()));
        JsonObject creeAvec = new JsonObject();
        creeAvec.addProperty("action", action);
        creeAvec.addProperty("authProvider", "password");
        session.add("createdWith", creeAvec);
        session.addProperty("restricted", false);
        session.add("expiresAt", date(System.currentTimeMillis() + DUREE_SESSION_MS));
        return creer("_Session", session).get("sessionToken").getAsString();
    }
}
