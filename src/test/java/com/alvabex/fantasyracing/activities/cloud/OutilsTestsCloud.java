package com.alvabex.fantasyracing.activities.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.ServeurParseRule;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.listepartiesenligne.ListePartiesEnLigne;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import org.junit.Assume;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the cloud screens' tests share: an account made on the stand-in server and logged in through
 * the Parse SDK, a clean ObjectBox store, and a bounded wait for the background Parse calls.
 */
public final class OutilsTestsCloud {

    private OutilsTestsCloud() {
    }

    /** Creates the player on the stand-in with this much gold and logs them in; returns the objectId. */
    public static String connecter(ServeurParseRule serveurParse, String nom, int nbPOs) throws ParseException {
        String objectId = serveurParse.serveur.createUser(nom, "mdp-" + nom, nom + "@exemple.test", nbPOs);
        ParseUser.logIn(nom, "mdp-" + nom);
        return objectId;
    }

    /**
     * A free-for-all game made on the stand-in through the cloud functions the app calls (creerPartie, then
     * ajouterJoueurAPartie for each other player, each with a Nain); returns its objectId.
     */
    public static String creerPartie(ServeurParseRule serveurParse, String nom, int nbJoueursMin, int nbJoueursMax,
                                     String idCreateur, String... idsAutresJoueurs) throws ParseException {
        Map<String, Object> params = new HashMap<>();
        params.put("nomPartie", nom);
        params.put("isPublic", true);
        params.put("nbJoueursMin", nbJoueursMin);
        params.put("nbJoueursMax", nbJoueursMax);
        params.put("idCreateurPartie", idCreateur);
        params.put("typePartie", "quotidienne");
        params.put("idPersonnage", 0);
        params.put("dureeMaxDeJeu", Integer.MAX_VALUE);
        params.put("nbToursDeJeu", 10);
        params.put("freqRepopObj", 3);
        params.put("obj1", 0);
        params.put("obj2", 0);
        params.put("idParchemin", -1);
        params.put("jsonRegSpe", "[]");
        params.put("nbJoueursEquipe", 1);
        params.put("versionCode", 384);
        ParseCloud.callFunction("creerPartie", params);
        JsonObject where = new JsonObject();
        where.addProperty("nomPartie", nom);
        String idPartie = serveurParse.serveur.findObjects("StickyPartie", where).get(0).get("objectId").getAsString();
        for (String idJoueur : idsAutresJoueurs) {
            Map<String, Object> ajout = new HashMap<>();
            ajout.put("idJoueur", idJoueur);
            ajout.put("idPartie", idPartie);
            ajout.put("idPersonnage", 0);
            ajout.put("jsonRegSpe", "[]");
            ajout.put("idParchemin", -1);
            ajout.put("versionCode", 384);
            ParseCloud.callFunction("ajouterJoueurAPartie", ajout);
        }
        return idPartie;
    }

    /**
     * Bonuses that the next sync of the home screen pays to the winner at once: a 1V1 game won
     * yesterday, and a finished championship whose only game the winner won.
     */
    public static void bonus1V1EtMensuel(ServeurParseRule serveurParse, String idGagnant, String idPerdant, int bonus1V1, int bonusMensuel) {
        JsonObject duel = new JsonObject();
        duel.addProperty("estTerminee", true);
        duel.addProperty("partieEnUnContreUn", true);
        duel.addProperty("timestampFinDePartie", System.currentTimeMillis() - Duration.ofDays(1).toMillis());
        duel.add("gainsPC", JsonParser.parseString("{\"" + idGagnant + "\":" + bonus1V1 + ",\"" + idPerdant + "\":0}"));
        serveurParse.serveur.putObject("StickyPartie", duel);
        String idChamp = serveurParse.serveur.putObject("Championnat",
                JsonParser.parseString("{\"dateFin\":1,\"listeJoueurs\":[{\"idJoueur\":\"" + idGagnant + "\"}]}").getAsJsonObject());
        JsonObject manche = new JsonObject();
        manche.addProperty("championnat", idChamp);
        manche.addProperty("estTerminee", true);
        manche.addProperty("timestampFinDePartie", System.currentTimeMillis());
        manche.add("gainsPC", JsonParser.parseString("{\"" + idGagnant + "\":" + bonusMensuel + "}"));
        manche.add("rangs", JsonParser.parseString("{\"" + idGagnant + "\":1}"));
        serveurParse.serveur.putObject("StickyPartie", manche);
    }

    /** Starts a game on the stand-in as its creator's "Démarrer" does (demarrerPartie). */
    public static void demarrerPartie(String idCreateur, String idPartie) throws ParseException {
        Map<String, Object> params = new HashMap<>();
        params.put("idJoueur", idCreateur);
        params.put("idPartie", idPartie);
        params.put("moteurVersion", 58);
        params.put("versionCode", 384);
        ParseCloud.callFunction("demarrerPartie", params);
    }

    /** The screens keep their local data in ObjectBox; its JVM library ships for x86-64 only. */
    public static void viderObjectBox() {
        try {
            ObjectBox.get().removeAllObjects();
        } catch (LinkageError e) {
            Assume.assumeNoException(e);
        }
    }

    /**
     * The open games' list, as the home screen's "Rejoindre" opens it, once its rows are shown and
     * its taps count (a second after it starts).
     */
    public static ListePartiesEnLigne ouvrirPartiesOuvertes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListePartiesEnLigne.class)
                .putExtra(ListePartiesEnLigne.INTENT_EXTRA_INIT_PARTIES_OUVERTES_A_LINSCRIPTION, true);
        ListePartiesEnLigne liste = Robolectric.buildActivity(ListePartiesEnLigne.class, intent).setup().get();
        ViewGroup rv = liste.findViewById(R.id.act_liste_parties_en_ligne_rv);
        attendre(() -> rv.getChildCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return liste;
    }

    /** Runs the main looper until the condition holds, for up to 10 s. */
    public static void attendre(BooleanSupplier condition) {
        long fin = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > fin) {
                throw new AssertionError("condition non remplie après 10 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a view shows, its visible TextViews joined with " | ". */
    public static String textes(View vue) {
        StringBuilder texte = new StringBuilder();
        ajouterTextes(vue, texte);
        return texte.toString();
    }

    private static void ajouterTextes(View vue, StringBuilder texte) {
        if (vue.getVisibility() != View.VISIBLE) {
            return;
        }
        if (vue instanceof TextView && ((TextView) vue).getText().length() > 0) {
            texte.append(texte.length() > 0 ? " | " : "").append(((TextView) vue).getText());
        }
        if (vue instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vue).getChildCount(); i++) {
                ajouterTextes(((ViewGroup) vue).getChildAt(i), texte);
            }
        }
    }

    /** The texts of the dialog last shown, if it is still showing; "" otherwise. */
    public static String texteDialogue() {
        Dialog dialogue = ShadowDialog.getLatestDialog();
        return dialogue != null && dialogue.isShowing() ? textes(dialogue.getWindow().getDecorView()) : "";
    }
}
