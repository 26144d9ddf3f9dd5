// Stand-in for the game's Parse server (not part of this project): the class queries of the
// Parse REST API (`where` with equality, $in, $nin, $ne, $gt, $gte, $lt, $lte, $exists and $or;
// `order`, `limit`, `skip`, `count`) over the objects that the stand-in holds in memory.
package com.alvabex.fantasyracing.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class RequeteParse {
    /** Parse's default page size when the query names no limit. */
    private static final int LIMITE_PAR_DEFAUT = 100;

    private RequeteParse() {
    }

    /** Runs a query (its REST parameters) and returns the REST answer {"results":[…],"count":n}. */
    static JsonObject executer(Collection<JsonObject> objets, JsonObject parametres, Function<JsonObject, JsonObject> sortie) {
        JsonObject where = objetJson(parametres.get("where"));
        List<JsonObject> trouves = filtrer(objets, where);

        String ordre = texte(parametres.get("order"));
        if (ordre != null && !ordre.isEmpty()) {
            Comparator<JsonObject> comparateur = null;
            for (String cle : ordre.split(",")) {
                boolean descendant = cle.startsWith("-");
                String champ = descendant ? cle.substring(1) : cle;
                // A dotted order key such as a.b is looked up as one flat field name, so it does
                // not reach into sub-objects as it does on Parse.
                Comparator<JsonObject> c = (a, b) -> comparer(a.get(champ), b.get(champ));
                c = descendant ? c.reversed() : c;
                comparateur = comparateur == null ? c : comparateur.thenComparing(c);
            }
            trouves.sort(comparateur);
        }

        JsonObject reponse = new JsonObject();
        if (parametres.has("count") && entier(parametres.get("count"), 0) == 1) {
            reponse.addProperty("count", trouves.size());
        }
        int skip = entier(parametres.get("skip"), 0);
        int limite = entier(parametres.get("limit"), LIMITE_PAR_DEFAUT);
        JsonArray resultats = new JsonArray();
        for (int i = skip; i < trouves.size() && i < skip + limite; i++) {
            resultats.add(sortie.apply(trouves.get(i)));
        }
        reponse.add("results", resultats);
        return reponse;
    }

    /** The objects that match `where` (all of them when it is null), in store order. */
    static List<JsonObject> filtrer(Collection<JsonObject> objets, JsonObject where) {
        List<JsonObject> trouves = new ArrayList<>();
        for (JsonObject objet : objets) {
            if (where == null || correspond(objet, where)) {
                trouves.add(objet);
            }
        }
        return trouves;
    }

    static boolean correspond(JsonObject objet, JsonObject where) {
        // Only $or is treated as a query-level operator here; a top-level $and or $nor is looked
        // up as an ordinary field and matches nothing, whereas Parse applies them as logical
        // operators.
        for (Map.Entry<String, JsonElement> contrainte : where.entrySet()) {
            if (contrainte.getKey().equals("$or")) {
                boolean uneCorrespond = false;
                for (JsonElement sousRequete : contrainte.getValue().getAsJsonArray()) {
                    uneCorrespond |= correspond(objet, sousRequete.getAsJsonObject());
                }
                if (!uneCorrespond) {
                    return false;
                }
            } else if (!satisfait(objet.get(contrainte.getKey()), contrainte.getValue())) {
                return false;
            }
        }
        return true;
    }

    private static boolean satisfait(JsonElement valeur, JsonElement contrainte) {
        if (!estOperateurs(contrainte)) {
            return egal(valeur, contrainte);
        }
        for (Map.Entry<String, JsonElement> operateur : contrainte.getAsJsonObject().entrySet()) {
            JsonElement attendu = operateur.getValue();
            boolean ok;
            switch (operateur.getKey()) {
                case "$ne":
                    ok = !egal(valeur, attendu);
                    break;
                case "$in":
                    ok = dans(valeur, attendu.getAsJsonArray());
                    break;
                case "$nin":
                    ok = !dans(valeur, attendu.getAsJsonArray());
                    break;
                case "$exists":
                    ok = (valeur != null && !valeur.isJsonNull()) == attendu.getAsBoolean();
                    break;
                case "$gt":
                    ok = valeur != null && comparer(valeur, attendu) > 0;
                    break;
                case "$gte":
                    ok = valeur != null && comparer(valeur, attendu) >= 0;
                    break;
                case "$lt":
                    ok = valeur != null && comparer(valeur, attendu) < 0;
                    break;
                case "$lte":
                    ok = valeur != null && comparer(valeur, attendu) <= 0;
                    break;
                default:
                    // Operators that Parse supports but this stub does not, such as $regex, $all
                    // or $select, end here with error 102 instead of being applied.
                    throw new ServeurParse.ErreurParse(102, "Unsupported query operator " + operateur.getKey());
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    private static boolean estOperateurs(JsonElement contrainte) {
        if (!contrainte.isJsonObject() || contrainte.getAsJsonObject().size() == 0) {
            return false;
        }
        for (String cle : contrainte.getAsJsonObject().keySet()) {
            if (!cle.startsWith("$")) {
                return false;
            }
        }
        return true;
    }

    private static boolean dans(JsonElement valeur, JsonArray liste) {
        for (JsonElement element : liste) {
            if (egal(valeur, element)) {
                return true;
            }
        }
        return false;
    }

    /** Parse equality: an array field matches when one of its elements is equal. */
    private static boolean egal(JsonElement valeur, JsonElement attendu) {
        if (valeur == null || valeur.isJsonNull()) {
            return attendu == null || attendu.isJsonNull();
        }
        if (valeur.isJsonArray() && !attendu.isJsonArray()) {
            return dans(attendu, valeur.getAsJsonArray());
        }
        if (estPointeur(valeur) && estPointeur(attendu)) {
            return valeur.getAsJsonObject().get("objectId").equals(attendu.getAsJsonObject().get("objectId"));
        }
        if (valeur.isJsonPrimitive() && attendu.isJsonPrimitive()) {
            return comparer(valeur, attendu) == 0;
        }
        return valeur.equals(attendu);
    }

    private static boolean estPointeur(JsonElement e) {
        return e != null && e.isJsonObject() && "Pointer".equals(texte(e.getAsJsonObject().get("__type")));
    }

    /** Orders numbers by value, dates (Date objects or createdAt/updatedAt texts) by time, the rest as texts. */
    static int comparer(JsonElement a, JsonElement b) {
        a = dateEnTexte(a);
        b = dateEnTexte(b);
        if (a == null || a.isJsonNull() || b == null || b.isJsonNull()) {
            return Boolean.compare(a != null && !a.isJsonNull(), b != null && !b.isJsonNull());
        }
        if (a.isJsonPrimitive() && b.isJsonPrimitive()) {
            JsonPrimitive pa = a.getAsJsonPrimitive();
            JsonPrimitive pb = b.getAsJsonPrimitive();
            if (pa.isNumber() && pb.isNumber()) {
                return Double.compare(pa.getAsDouble(), pb.getAsDouble());
            }
            if (pa.isBoolean() && pb.isBoolean()) {
                return Boolean.compare(pa.getAsBoolean(), pb.getAsBoolean());
            }
            return pa.getAsString().compareTo(pb.getAsString());
        }
        return a.toString().compareTo(b.toString());
    }

    /** Dates all share one fixed-width ISO format, so their texts order like the times. */
    private static JsonElement dateEnTexte(JsonElement e) {
        if (e != null && e.isJsonObject() && "Date".equals(texte(e.getAsJsonObject().get("__type")))) {
            return e.getAsJsonObject().get("iso");
        }
        return e;
    }

    /** A REST parameter that the SDK sends either as JSON or as JSON text. */
    private static JsonObject objetJson(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonObject() ? e.getAsJsonObject() : JsonParser.parseString(e.getAsString()).getAsJsonObject();
    }

    private static String texte(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int entier(JsonElement e, int parDefaut) {
        return e == null || e.isJsonNull() ? parDefaut : e.getAsInt();
    }
}
