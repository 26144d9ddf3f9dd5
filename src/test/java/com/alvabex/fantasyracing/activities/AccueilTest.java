/*
 * Robolectric tests of the older Accueil home screen, run against the Parse server that
 * ServeurParseRule provides. Each test seeds users and objects through serveurParse.serveur, logs
 * in with ParseUser.logIn when it needs a player, then builds the activity. It waits with attendre
 * until a text that only the server sync can produce appears, and only then checks labels and
 * visibilities. The local ObjectBox store is emptied before every test so screens never see
 * another test's local data.
 */
package com.alvabex.fantasyracing.activities;

import static com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud.attendre;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.ServeurParseRule;
import com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.parse.ParseUser;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The older home screen, kept beside AccueilV2.
 */
@RunWith(RobolectricTestRunner.class)
public class AccueilTest {

    /**
     * The tests create users and objects through serveurParse.serveur; the app then reads them
     * back through the Parse SDK.
     */
    @Rule
    public final ServeurParseRule serveurParse = new ServeurParseRule();

    @Before
    public void preparer() {
        try {
            // Empties the local store so data saved by an earlier test cannot show on this screen.
            ObjectBox.get().removeAllObjects();
        } catch (LinkageError e) {
            // A LinkageError means the ObjectBox native library could not load on this JVM; the
            // assumption turns that into a skipped test instead of a failure.
            Assume.assumeNoException("ObjectBox native library", e);
        }
    }

    @Test
    public void connecteLAccueilMontreLaJoueuseSonOrEtLesPartiesOuvertes() throws Exception {
        // Bob exists only as the creator and sole player of the open game; Zoe is the one who logs
        // in.
        String idCreateur = serveurParse.serveur.createUser("Bob", "Motdepasse1", null, 0);
        JsonObject createur = new JsonObject();
        // The Parse REST pointer form, so createurPartie and listeJoueurs reference Bob's _User
        // record.
        createur.addProperty("__type", "Pointer");
        createur.addProperty("className", "_User");
        createur.addProperty("objectId", idCreateur);
        JsonArray joueurs = new JsonArray();
        joueurs.add(createur);
        JsonObject partie = new JsonObject();
        partie.addProperty("isPublic", true);
        partie.addProperty("dureeMaxDeJeu", 3600000);
        partie.add("createurPartie", createur);
        partie.add("listeJoueurs", joueurs);
        serveurParse.serveur.putObject("StickyPartie", partie);
        JsonObject zoe = new JsonObject();
        // The 120 is Zoe's gold, which the screen later shows as "120 PO".
        zoe.addProperty("objectId", serveurParse.serveur.createUser("Zoe", "Motdepasse1", null, 120));
        // A second write with Zoe's objectId adds Sexe to her record; the expected label then uses
        // the feminine "Connectée".
        zoe.addProperty("Sexe", 2);
        serveurParse.serveur.putObject("_User", zoe);
        ParseUser.logIn("Zoe", "Motdepasse1");

        Accueil accueil = Robolectric.buildActivity(Accueil.class).setup().get();
        TextView tvPO = accueil.findViewById(R.id.act_accueil_tv_nb_pos);
        // The gold label is filled by the server sync, so waiting on it ensures the other labels
        // are set before they are checked.
        attendre(() -> "120 PO".equals(tvPO.getText().toString()));

        assertEquals("Connectée : Zoe", ((TextView) accueil.findViewById(R.id.act_accueil_tv_joueur_connecte)).getText().toString());
        assertEquals(View.VISIBLE, tvPO.getVisibility());
        assertEquals(View.GONE, accueil.findViewById(R.id.act_accueil_bt_se_connecter).getVisibility());
        // The single public game seeded above gives the count of 1, in the button's wording.
        assertEquals("Rejoindre une partie (1 ouvertes)",
                ((TextView) accueil.findViewById(R.id.act_accueil_bt_voir_les_parties_non_demarrees)).getText().toString());
    }

    @Test
    public void laChampionneDuMoisSeReconnaitEtVoitSonSoldeAvantLesBonus() throws Exception {
        String idZoe = serveurParse.serveur.createUser("Zoe", "Motdepasse1", null, 250);
        String idBob = serveurParse.serveur.createUser("Bob", "Motdepasse1", null, 0);
        // Zoe starts at 250, wins a 20 bonus for a 1V1 game and a 40 monthly bonus, so her sync
        // ends at 310.
        OutilsTestsCloud.bonus1V1EtMensuel(serveurParse, idZoe, idBob, 20, 40);
        ParseUser.logIn("Zoe", "Motdepasse1");

        Accueil accueil = Robolectric.buildActivity(Accueil.class).setup().get();
        TextView tvPO = accueil.findViewById(R.id.act_accueil_tv_nb_pos);
        // 250 + 20 + 40 = 310.
        attendre(() -> "310 PO".equals(tvPO.getText().toString()));

        assertEquals("Champion du mois : c'est toi !", ((TextView) accueil.findViewById(R.id.act_accueil_tv_meilleur_joueur_du_mois)).getText().toString());
        String dialogues = "";
        // Joins the texts of every dialog shown so far, so the assertion message lists them all if
        // the expected sentence is missing.
        for (Dialog dialogue : ShadowDialog.getShownDialogs()) {
            dialogues += OutilsTestsCloud.textes(dialogue.getWindow().getDecorView()) + "\n";
        }
        // The monthly dialog counts from the balance before any bonus: 250 to 290, not 270 to 310.
        assertTrue(dialogues, dialogues.contains("tu gagnes 40 pièces d'or ! Ton solde passe de 250 à 290 PO."));
    }

    @Test
    public void deconnecteLAccueilCacheLOrEtLEchoppe() {
        // No login here, so there is no current user.
        Accueil accueil = Robolectric.buildActivity(Accueil.class).setup().get();
        // Runs the tasks posted on the main looper so the logged-out visibilities are applied.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, accueil.findViewById(R.id.act_accueil_bt_creer_compte).getVisibility());
        assertEquals(View.VISIBLE, accueil.findViewById(R.id.act_accueil_bt_se_connecter).getVisibility());
        // INVISIBLE rather than GONE: the gold and shop views keep their place in the layout.
        assertEquals(View.INVISIBLE, accueil.findViewById(R.id.act_accueil_tv_nb_pos).getVisibility());
        assertEquals(View.INVISIBLE, accueil.findViewById(R.id.act_accueil_tv_echoppe).getVisibility());
        assertEquals(View.GONE, accueil.findViewById(R.id.act_accueil_bt_creer_partie).getVisibility());
    }
}
