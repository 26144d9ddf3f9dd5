/*
 * Drives the player list screen under Robolectric against a Parse server rule in its three modes:
 * plain list, overall ranking and championship ranking. Helpers create users with a score and a
 * median turn time, and write finished games in the shape the screen reads, with the points each
 * player won, their initial points and their ranks. ouvrir opens the screen from an intent and
 * waits for the first rows. Tests then read row texts, tap "see more" to load further pages of 20,
 * or tap a name for a points detail dialog or an error toast.
 */
package com.alvabex.fantasyracing.activities.cloud.social;

import static com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud.attendre;
import static com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud.connecter;
import static com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud.texteDialogue;
import static com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud.textes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.ServeurParseRule;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListeUtilisateursTest {

    @Rule
    public final ServeurParseRule serveurParse = new ServeurParseRule();

    private String idMoi;

    @Before
    public void connecterJoueur() throws Exception {
        // Only Moi exists at first; as a registered user, Moi counts in every list and ranking
        // below.
        idMoi = connecter(serveurParse, "Moi", 0);
    }

    private String joueur(String nom, int score, double mediane) {
        // Creates the user, then writes the score and median turn time onto that same record
        // through its objectId; the returned id is the one the other helpers take.
        JsonObject joueur = new JsonObject();
        joueur.addProperty("objectId", serveurParse.serveur.createUser(nom, "mdp", null, 0));
        joueur.addProperty("score", score);
        joueur.addProperty("medianeDureeTourDeJeu", mediane);
        return serveurParse.serveur.putObject("_User", joueur);
    }

    /** A finished game on the stand-in, as terminerPartie leaves it, where each player won `gains` points. */
    private void partieTerminee(String nom, String idChampionnat, String... idsEtGains) {
        // Arguments come in id and points pairs, so nbGroupes is half their count; every player
        // starts from 100 points, and ranks follow argument order, so the first id is ranked 1.
        JsonObject partie = new JsonObject();
        partie.addProperty("nomPartie", nom);
        partie.addProperty("estTerminee", true);
        partie.addProperty("nbGroupes", idsEtGains.length / 2);
        if (idChampionnat != null) {
            partie.addProperty("championnat", idChampionnat);
        }
        JsonObject gains = new JsonObject(), initiaux = new JsonObject(), rangs = new JsonObject();
        for (int k = 0; k < idsEtGains.length; k += 2) {
            gains.addProperty(idsEtGains[k], Integer.parseInt(idsEtGains[k + 1]));
            initiaux.addProperty(idsEtGains[k], 100);
            rangs.addProperty(idsEtGains[k], k / 2 + 1);
        }
        partie.add("gainsPC", gains);
        partie.add("scoresInitiaux", initiaux);
        partie.add("rangs", rangs);
        serveurParse.serveur.putObject("StickyPartie", partie);
    }

    private static ListeUtilisateurs ouvrir(Intent intent) {
        ListeUtilisateurs liste = Robolectric.buildActivity(ListeUtilisateurs.class, intent).setup().get();
        RecyclerView rv = liste.findViewById(R.id.act_liste_utilisateur_rv);
        // Waits for the first server reply; a screen whose list stays empty would time out here.
        attendre(() -> rv.getChildCount() > 0);
        return liste;
    }

    /**
     * Opens ranking mode; adding the championship extras turns it into that championship's
     * ranking.
     */
    private static Intent classement() {
        return new Intent(RuntimeEnvironment.getApplication(), ListeUtilisateurs.class)
                .putExtra(ListeUtilisateurs.EXTRA_AFFICHER_CLASSEMENT, true);
    }

    @Test
    public void laListeMontreLesJoueursInscritsEtLeurTempsDeJeu() {
        // Bob's median of 5400.5 seconds is 90 minutes, shown as 1 h 30 min, while Moi's row shows
        // the name alone.
        joueur("Bob", 0, 5400.5);
        ListeUtilisateurs liste = ouvrir(new Intent(RuntimeEnvironment.getApplication(), ListeUtilisateurs.class));

        String ecran = textes(liste.findViewById(R.id.act_liste_utilisateur_rv));
        assertEquals("Moi | Bob (joue en moyenne en 1 h 30 min)", ecran);
        assertEquals(liste.getString(R.string.act_liste_joueurs_titre),
                ((TextView) liste.findViewById(R.id.act_liste_utilisateur_tv_titre)).getText().toString());
    }

    @Test
    public void leClassementSeLitParPagesEtDonneLeDetailDesPointsDUnJoueur() {
        // With Moi, the 20 players and Alice, there are 22 users; the first page holds 20 with
        // Alice leading on 900, and one tap on see more brings the last two and disables the
        // button.
        for (int k = 0; k < 20; k++) {
            joueur("Joueur" + k, 500 - k, 0.5);
        }
        String idAlice = joueur("Alice", 900, 0.5);
        partieTerminee("Course du soir", null, idAlice, "30");
        ListeUtilisateurs liste = ouvrir(classement());
        RecyclerView rv = liste.findViewById(R.id.act_liste_utilisateur_rv);

        assertEquals(20, rv.getAdapter().getItemCount());
        assertTrue(textes(rv.getChildAt(0)), textes(rv.getChildAt(0)).startsWith("Alice | 900 PC | +900"));
        liste.findViewById(R.id.act_liste_utilisateur_bt_voir_plus).performClick();
        attendre(() -> rv.getAdapter().getItemCount() == 22);
        assertFalse(liste.findViewById(R.id.act_liste_utilisateur_bt_voir_plus).isEnabled());

        // Alice has a finished game worth 30 points from an initial 100, which her dialog shows;
        // the second row, Joueur0 on 500, has no finished game and gets the no-points toast.
        rv.getChildAt(0).findViewById(R.id.adt_classement_utilisateur_tv_nom).performClick();
        attendre(() -> texteDialogue().contains("Points de Alice"));
        assertTrue(texteDialogue(), texteDialogue().contains("Course du soir | - Points actuels: 30\n- Points initiaux: 100"));

        // A ranked player without a finished game has no detail to show.
        rv.getChildAt(1).findViewById(R.id.adt_classement_utilisateur_tv_nom).performClick();
        attendre(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(liste.getString(R.string.parse_erreur_pas_de_point_pour_joueur), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leClassementDUnChampionnatMontreSesInscritsParPoints() {
        // Alice and Moi are registered in a championship that runs from a day ago to a day ahead,
        // and each of its two rounds gives Alice 20 and Moi 10, so Alice ranks first on 40 PC and
        // Moi second on 20.
        String idAlice = joueur("Alice", 0, 0.5);
        JsonObject champ = new JsonObject();
        champ.addProperty("nom", "Coupe d'hiver");
        champ.addProperty("dateDebut", System.currentTimeMillis() - 86_400_000L);
        champ.addProperty("dateFin", System.currentTimeMillis() + 86_400_000L);
        JsonArray inscrits = new JsonArray();
        for (String id : new String[]{idMoi, idAlice}) {
            JsonObject inscrit = new JsonObject();
            inscrit.addProperty("idJoueur", id);
            inscrits.add(inscrit);
        }
        champ.add("listeJoueurs", inscrits);
        String idChamp = serveurParse.serveur.putObject("Championnat", champ);
        partieTerminee("Manche 1", idChamp, idAlice, "20", idMoi, "10");
        partieTerminee("Manche 2", idChamp, idAlice, "20", idMoi, "10");

        ListeUtilisateurs liste = ouvrir(classement()
                .putExtra(ListeUtilisateurs.EXTRA_AFFICHER_CLASSEMENT_DE_CHAMP, true)
                .putExtra(ListeUtilisateurs.EXTRA_OBJID_CHAMP, idChamp)
                .putExtra(ListeUtilisateurs.EXTRA_NOM_CHAMP, "Coupe d'hiver"));
        RecyclerView rv = liste.findViewById(R.id.act_liste_utilisateur_rv);

        assertEquals("Classement du championnat Coupe d'hiver",
                ((TextView) liste.findViewById(R.id.act_liste_utilisateur_tv_titre)).getText().toString());
        assertEquals(2, rv.getAdapter().getItemCount());
        String alice = textes(rv.getChildAt(0));
        assertTrue(alice, alice.startsWith("1 | Alice | 40 PC"));
        assertTrue(textes(rv.getChildAt(1)), textes(rv.getChildAt(1)).contains("20 PC"));
    }

    @Test
    public void deuxAppuisRapidesSurVoirPlusAjoutentLesDeuxPagesSuivantes() {
        JsonArray inscrits = new JsonArray();
        // All 41 created players are registered in a championship with no dates, and together with
        // Moi they make the overall ranking's users.
        for (int k = 0; k < 41; k++) {
            JsonObject inscrit = new JsonObject();
            inscrit.addProperty("idJoueur", joueur("Joueur" + k, 500 - k, 0.5));
            inscrits.add(inscrit);
        }
        JsonObject champ = new JsonObject();
        champ.addProperty("nom", "Coupe d'hiver");
        champ.add("listeJoueurs", inscrits);
        String idChamp = serveurParse.serveur.putObject("Championnat", champ);

        // The second tap comes before the reply to the first: 42 players in all, 20 a page.
        ListeUtilisateurs liste = ouvrir(classement());
        RecyclerView rv = liste.findViewById(R.id.act_liste_utilisateur_rv);
        liste.findViewById(R.id.act_liste_utilisateur_bt_voir_plus).performClick();
        liste.findViewById(R.id.act_liste_utilisateur_bt_voir_plus).performClick();
        // Pages two and three, of 20 and 2 rows, must both be added, neither dropped nor doubled.
        attendre(() -> rv.getAdapter().getItemCount() == 42);

        // The same in a championship's ranking, with its 41 registered players.
        ListeUtilisateurs classementChamp = ouvrir(classement()
                .putExtra(ListeUtilisateurs.EXTRA_AFFICHER_CLASSEMENT_DE_CHAMP, true)
                .putExtra(ListeUtilisateurs.EXTRA_OBJID_CHAMP, idChamp)
                .putExtra(ListeUtilisateurs.EXTRA_NOM_CHAMP, "Coupe d'hiver"));
        RecyclerView rvChamp = classementChamp.findViewById(R.id.act_liste_utilisateur_rv);
        classementChamp.findViewById(R.id.act_liste_utilisateur_bt_voir_plus).performClick();
        classementChamp.findViewById(R.id.act_liste_utilisateur_bt_voir_plus).performClick();
        // Only the 41 registered players count here, in pages of 20, 20 and 1.
        attendre(() -> rvChamp.getAdapter().getItemCount() == 41);
    }
}
