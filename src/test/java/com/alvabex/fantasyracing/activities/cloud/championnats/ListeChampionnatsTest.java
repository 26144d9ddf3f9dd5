/*
 * Robolectric tests of the championship list screen, fed by Championnat records written straight
 * into the rule's server with times relative to the current clock. An intent flag opens the screen
 * in one of two modes: championships open for sign-up, or the player's own. Helpers build the
 * records and open the screen, waiting for rows and for the one-second tap delay. Tests cover
 * signing up and going from one's championship to its ranking and spectator games, down to the
 * engine's intent. They also check how a past end time is formatted and the outdated-app warning.
 */
package com.alvabex.fantasyracing.activities.cloud.championnats;

import static com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud.attendre;
import static com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud.connecter;
import static com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud.textes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.ServeurParseRule;
import com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.listepartiesenligne.ListePartiesEnLigne;
import com.alvabex.fantasyracing.activities.cloud.social.ListeUtilisateurs;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class ListeChampionnatsTest {

    /**
     * One day in milliseconds, the unit for the start and end offsets given to championnat().
     */
    private static final long JOUR = 86_400_000L;

    @Rule
    public final ServeurParseRule serveurParse = new ServeurParseRule();

    private String idMoi;

    @Before
    public void connecterJoueur() throws Exception {
        // Starts with 0 gold; the id is listed as an entrant and compared with the server's
        // sign-up record.
        idMoi = connecter(serveurParse, "Moi", 0);
    }

    /**
     * Stores a Championnat with epoch-millisecond start and end and one listeJoueurs entry per
     * given player id, in argument order, and returns the new object id.
     */
    private String championnat(String nom, long debut, long fin, String... inscrits) {
        JsonObject champ = new JsonObject();
        champ.addProperty("nom", nom);
        champ.addProperty("dateDebut", debut);
        champ.addProperty("dateFin", fin);
        JsonArray liste = new JsonArray();
        for (String id : inscrits) {
            JsonObject inscrit = new JsonObject();
            inscrit.addProperty("idJoueur", id);
            liste.add(inscrit);
        }
        champ.add("listeJoueurs", liste);
        return serveurParse.serveur.putObject("Championnat", champ);
    }

    private static ListeChampionnats ouvrir(boolean ouvertsALInscription) {
        // The boolean extra selects the listing: true for championships open to sign-up, false for
        // the player's own.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListeChampionnats.class)
                .putExtra(ListeChampionnats.INTENT_EXTRA_AFFICHER_CHAMP_OUVERTS_A_L_INSCRIPTION, ouvertsALInscription);
        ListeChampionnats liste = Robolectric.buildActivity(ListeChampionnats.class, intent).setup().get();
        RecyclerView rv = liste.findViewById(R.id.act_liste_championnats_rv);
        // Rows come from the server after setup, so the first bound row is awaited before any is
        // touched.
        attendre(() -> rv.getChildCount() > 0);
        // Taps count only a second after the screen starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return liste;
    }

    @Test
    public void sInscrireAUnChampionnatOuvert() {
        long maintenant = System.currentTimeMillis();
        // Starts in two days, so it is open; the second championship has already begun and lists
        // this player, and the open listing is expected to leave it out.
        String idPrintemps = championnat("Coupe de printemps", maintenant + 2 * JOUR, maintenant + 30 * JOUR);
        championnat("Coupe d'hiver", maintenant - JOUR, maintenant + JOUR, idMoi);
        ListeChampionnats liste = ouvrir(true);
        RecyclerView rv = liste.findViewById(R.id.act_liste_championnats_rv);

        assertEquals(1, rv.getAdapter().getItemCount());
        View ligne = rv.getChildAt(0);
        // The start is two days ahead, but some milliseconds pass before the row is drawn, so the
        // countdown reads 1 j 23 h rather than 2 j 0 h.
        assertTrue(textes(ligne), textes(ligne).startsWith("Coupe de printemps | 0 | Débute dans : | 1 j 23 h"));
        ligne.findViewById(R.id.adp_champ_bt_s_inscrire).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        attendre(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Tu es inscrit au championnat !", ShadowToast.getTextOfLatestToast());
        // Once this player is signed up the championship no longer qualifies, so the adapter
        // empties.
        assertEquals(0, rv.getAdapter().getItemCount());
        // The sign-up is checked on the server: the entrant list, empty at creation, now holds
        // this player first.
        JsonObject inscrit = serveurParse.serveur.getObject("Championnat", idPrintemps).getAsJsonArray("listeJoueurs").get(0).getAsJsonObject();
        assertEquals(idMoi, inscrit.get("idJoueur").getAsString());
    }

    @Test
    public void mesChampionnatsMenentASonClassementEtASesPartiesQueJeRegardeEnSpectateur() throws Exception {
        // The list of games keeps its local saves in ObjectBox.
        OutilsTestsCloud.viderObjectBox();
        long maintenant = System.currentTimeMillis();
        // Two more accounts fill the championship and play the game this player will watch.
        String idRival = serveurParse.serveur.createUser("Rival", "mdp", null, 0);
        String idTiers = serveurParse.serveur.createUser("Tiers", "mdp", null, 0);
        String idHiver = championnat("Coupe d'hiver", maintenant - JOUR, maintenant + JOUR, idMoi, idRival, idTiers);
        championnat("Coupe de printemps", maintenant + 2 * JOUR, maintenant + 30 * JOUR);
        // The game is created with the two other players only, so this player can reach it solely
        // as a spectator.
        String idPartie = OutilsTestsCloud.creerPartie(serveurParse, "Manche 1", 2, 2, idRival, idTiers);
        OutilsTestsCloud.demarrerPartie(idRival, idPartie);
        // Ties the game to the championship through its championnat field, writing onto the record
        // that has the game's objectId.
        JsonObject manche = new JsonObject();
        manche.addProperty("objectId", idPartie);
        manche.addProperty("championnat", idHiver);
        serveurParse.serveur.putObject("StickyPartie", manche);
        ListeChampionnats liste = ouvrir(false);
        RecyclerView rv = liste.findViewById(R.id.act_liste_championnats_rv);

        assertEquals(1, rv.getAdapter().getItemCount());
        View ligne = rv.getChildAt(0);
        // Three entrants; the end is one day ahead minus elapsed milliseconds, which reads 0 j 23
        // h.
        assertTrue(textes(ligne), textes(ligne).startsWith("Coupe d'hiver | 3 | Se termine dans : | 0 j 23 h"));
        ligne.findViewById(R.id.adp_champ_bt_voir_les_joueurs).performClick();
        // getNextStartedActivity removes the recorded intent, so the next call returns the one
        // started by the spectator button.
        Intent classement = shadowOf(liste).getNextStartedActivity();
        assertEquals(ListeUtilisateurs.class.getName(), classement.getComponent().getClassName());
        assertEquals(idHiver, classement.getStringExtra(ListeUtilisateurs.EXTRA_OBJID_CHAMP));
        assertTrue(classement.getBooleanExtra(ListeUtilisateurs.EXTRA_AFFICHER_CLASSEMENT_DE_CHAMP, false));

        // Advances the main looper another second before the second tap on the same row, as ouvrir
        // does before the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ligne.findViewById(R.id.adp_champ_bt_voir_mode_spectateur).performClick();
        Intent spectateur = shadowOf(liste).getNextStartedActivity();
        assertEquals(idHiver, spectateur.getStringExtra(ListePartiesEnLigne.INTENT_EXTRA_EN_MODE_SPECTATEUR_ID_CHAMP));
        // The spectator list is built from the very intent the championship list started, so the
        // championship id reaches it unchanged.
        ListePartiesEnLigne parties = Robolectric.buildActivity(ListePartiesEnLigne.class, spectateur).setup().get();
        RecyclerView rvParties = parties.findViewById(R.id.act_liste_parties_en_ligne_rv);
        attendre(() -> rvParties.getChildCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View partie = rvParties.getChildAt(0);
        assertTrue(textes(partie), textes(partie).contains("Manche 1"));
        partie.findViewById(R.id.adt_partie_en_ligne_bt_charger).performClick();
        // Loading a game answers only after a server round trip, so the test polls until an
        // activity has been started.
        attendre(() -> shadowOf(parties).peekNextStartedActivity() != null);

        // Never played here: the game starts from the server's start data.
        Intent jeu = shadowOf(parties).getNextStartedActivity();
        assertEquals(MoteurGraphique.class.getName(), jeu.getComponent().getClassName());
        assertEquals(idPartie, jeu.getStringExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_ID_PARTIE));
        assertEquals("Manche 1", jeu.getStringExtra(MoteurGraphique.EXTRA_NOM_PARTIE));
        // Checks the exact engine-version extra that the loader puts into the intent.
        assertEquals(58, jeu.getIntExtra(MoteurGraphique.EXTRA_PARTIE_A_CHARGER_VERSION_MOTEUR, -1));
        JSONObject infos = new JSONObject(jeu.getStringExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_INFOS_DEBUT_DE_PARTIE));
        // The start data is a JSON object keyed by player id, each entry holding at least that
        // player's name.
        assertEquals("Tiers", infos.getJSONObject(idTiers).getString("nom"));
        // The board details must be passed on exactly as the server stores them.
        assertEquals(serveurParse.serveur.getObject("StickyPartie", idPartie).get("detailsCases").getAsString(),
                jeu.getStringExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_DETAILS_CASES));
    }

    @Test
    public void unChampionnatFiniLApresMidiDonneSonHeureSur24Heures() {
        // Yesterday at 15:30 local time, so the end is already past; the afternoon hour checks
        // 24-hour formatting, 15 rather than 3.
        LocalDateTime fin = LocalDate.now().minusDays(1).atTime(15, 30);
        // Converted with the system zone, so the expected text matches whatever zone the tests run
        // in.
        long finMs = fin.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        championnat("Coupe d'automne", finMs - 30 * JOUR, finMs, idMoi);
        ListeChampionnats liste = ouvrir(false);
        View ligne = ((RecyclerView) liste.findViewById(R.id.act_liste_championnats_rv)).getChildAt(0);

        // The expected text uses the same pattern: zero-padded day, unpadded month, year, then the
        // time with seconds.
        assertEquals(fin.format(DateTimeFormatter.ofPattern("dd-M-yyyy")) + " 15:30:00",
                ((TextView) ligne.findViewById(R.id.adp_champ_date)).getText().toString());
    }

    @Test
    public void uneApplicationPasAJourEstPrevenue() {
        // Sets the server's versions so that this build counts as outdated.
        serveurParse.serveur.setVersions(1000, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListeChampionnats.class)
                .putExtra(ListeChampionnats.INTENT_EXTRA_AFFICHER_CHAMP_OUVERTS_A_L_INSCRIPTION, true);
        ListeChampionnats liste = Robolectric.buildActivity(ListeChampionnats.class, intent).setup().get();
        // No rows are awaited here; the error shows up as a toast once the load is refused.
        attendre(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(liste.getString(R.string.parse_erreur_common_app_pas_a_jour), ShadowToast.getTextOfLatestToast());
    }
}
