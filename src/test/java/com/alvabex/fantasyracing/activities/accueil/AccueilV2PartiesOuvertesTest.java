package com.alvabex.fantasyracing.activities.accueil;

import static com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud.attendre;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.ServeurParseRule;
import com.alvabex.fantasyracing.activities.utils.ProprietesGlobales;
import com.alvabex.fantasyracing.cloudcode.interfaces.partiesnondemarrees.CallbackAbtPartiesNonDemarrees;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The open-games count kept live on the home screen. The live query client is one per process,
 * started by the home screen with the user of that moment, so this test has its class (and JVM) to
 * itself.
 */
@RunWith(RobolectricTestRunner.class)
public class AccueilV2PartiesOuvertesTest {

    @Rule
    public final ServeurParseRule serveurParse = new ServeurParseRule();

    @Test
    public void lesPartiesOuvertesFontClignoterLIconeTantQuEllesRestentOuvertes() throws Exception {
        try {
            ObjectBox.get().removeAllObjects();
        } catch (LinkageError e) {
            Assume.assumeNoException("ObjectBox native library", e);
        }
        String idCreateur = serveurParse.serveur.createUser("Bob", "Motdepasse1", null, 0);
        String idPartie = serveurParse.serveur.putObject("StickyPartie", partieOuverte("Course du soir", idCreateur));
        serveurParse.serveur.createUser("Zoe", "Motdepasse1", null, 0);
        ParseUser.logIn("Zoe", "Motdepasse1");

        AccueilV2 accueil = Robolectric.buildActivity(AccueilV2.class).setup().get();
        View icone = accueil.findViewById(R.id.menu_acc_v2_notif_parties_ouvertes);
        attendre(() -> icone.getVisibility() == View.VISIBLE);
        // Leaves the live query time to subscribe (it polls the stand-in every second).
        long finAbonnement = System.currentTimeMillis() + 3000;
        attendre(() -> System.currentTimeMillis() > finAbonnement);

        // The game fills up on the server: the live query takes it out of the count.
        JsonObject complete = new JsonObject();
        complete.addProperty("objectId", idPartie);
        complete.addProperty("estComplete", true);
        serveurParse.serveur.putObject("StickyPartie", complete);
        attendre(() -> icone.getVisibility() == View.GONE);
    }

    @Test
    public void unePartieOuverteCreeeEstCompteePourUnJoueurAuTourMedianEnSecondesEntieres() throws Exception {
        String idCreateur = serveurParse.serveur.createUser("Bob", "Motdepasse1", null, 0);
        String idJoueur = serveurParse.serveur.createUser("Zoe", "Motdepasse1", null, 0);
        // Her median turn is a whole number of seconds, as the server stores it once her turns set it.
        JsonObject mediane = new JsonObject();
        mediane.addProperty("objectId", idJoueur);
        mediane.addProperty("medianeDureeTourDeJeu", 30);
        serveurParse.serveur.putObject("_User", mediane);
        ParseUser.logIn("Zoe", "Motdepasse1");
        int partiesOuvertes = ProprietesGlobales.getInstance().getListePartiesNonDemarrees();

        // The game Bob opens reaches her as the live query hands on its CREATE event.
        String idPartie = serveurParse.serveur.putObject("StickyPartie", partieOuverte("Course du matin", idCreateur));
        ParseObject partie = ParseQuery.getQuery("StickyPartie").get(idPartie);
        new CallbackAbtPartiesNonDemarrees().onEvent(ParseQuery.getQuery("StickyPartie"), partie);

        assertEquals(partiesOuvertes + 1, ProprietesGlobales.getInstance().getListePartiesNonDemarrees());
    }

    private static JsonObject partieOuverte(String nom, String idCreateur) {
        JsonObject createur = new JsonObject();
        createur.addProperty("__type", "Pointer");
        createur.addProperty("className", "_User");
        createur.addProperty("objectId", idCreateur);
        JsonArray joueurs = new JsonArray();
        joueurs.add(createur);
        JsonObject partie = new JsonObject();
        partie.addProperty("nomPartie", nom);
        partie.addProperty("isPublic", true);
        partie.addProperty("partieADemarre", false);
        partie.addProperty("estInterrompue", false);
        partie.addProperty("estComplete", false);
        partie.addProperty("dureeMaxDeJeu", 3600000);
        partie.add("createurPartie", createur);
        partie.add("listeJoueurs", joueurs);
        return partie;
    }
}
