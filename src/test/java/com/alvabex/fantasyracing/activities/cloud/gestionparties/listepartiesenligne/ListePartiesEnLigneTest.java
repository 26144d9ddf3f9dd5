/*
 * Drives the online games list screen under Robolectric against a Parse server run by a JUnit
 * rule, and checks what each row shows and what each of its buttons does. Each test seeds users
 * and games on the server, and sometimes a local ObjectBox save. It then opens the screen through
 * mesParties, finds a row by its text with ligne, taps it, and checks the game intent taken by
 * jeuLance or the server record afterwards. Rows and popup buttons accept one tap a second, so
 * tests move the main looper clock on by a second between taps.
 */
package com.alvabex.fantasyracing.activities.cloud.gestionparties.listepartiesenligne;

import static com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud.attendre;
import static com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud.connecter;
import static com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud.textes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.ServeurParseRule;
import com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.interfaces.ServicePublicationNotificationJoueur;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersonnageInformations;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;
import com.google.gson.JsonObject;
import com.parse.ParseCloud;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ListePartiesEnLigneTest {

    @Rule
    public final ServeurParseRule serveurParse = new ServeurParseRule();

    /**
     * Server ids of the logged-in player and of the second player, set before each test.
     */
    private String idMoi;
    private String idRival;

    @Before
    public void connecterJoueur() throws Exception {
        // The local store is emptied first, so games, players and moves saved by an earlier test
        // cannot appear in this test's list or among its queued moves.
        OutilsTestsCloud.viderObjectBox();
        // Rival is only created on the server while Moi is logged in, so the device acts as Moi
        // and everything Rival does goes through direct server calls.
        idRival = serveurParse.serveur.createUser("Rival", "mdp", null, 0);
        idMoi = connecter(serveurParse, "Moi", 0);
    }

    private ListePartiesEnLigne mesParties() {
        // The screen runs its full lifecycle, but its rows come from an asynchronous server fetch,
        // so the wait below holds until at least one row is laid out; a test expecting an empty
        // list would time out here.
        ListePartiesEnLigne liste = Robolectric.buildActivity(ListePartiesEnLigne.class,
                new Intent(RuntimeEnvironment.getApplication(), ListePartiesEnLigne.class)).setup().get();
        RecyclerView rv = liste.findViewById(R.id.act_liste_parties_en_ligne_rv);
        attendre(() -> rv.getChildCount() > 0);
        // A row's buttons answer one tap a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return liste;
    }

    private static View ligne(ListePartiesEnLigne liste, String nomPartie) {
        RecyclerView rv = liste.findViewById(R.id.act_liste_parties_en_ligne_rv);
        // Only rows currently attached to the RecyclerView are searched, and the failure message
        // lists every text on screen, so a missing or renamed game shows what was there instead.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (textes(rv.getChildAt(i)).contains(nomPartie)) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError(nomPartie + " absente de : " + textes(rv));
    }

    private static Intent jeuLance(ListePartiesEnLigne liste) {
        // The game starts only after server calls finish, so this peeks until an intent exists and
        // then takes it; taking it removes it from the queue, so a later check for no started
        // activity is not fooled by it.
        attendre(() -> shadowOf(liste).peekNextStartedActivity() != null);
        Intent jeu = shadowOf(liste).getNextStartedActivity();
        assertEquals(MoteurGraphique.class.getName(), jeu.getComponent().getClassName());
        return jeu;
    }

    /**
     * Moi, listed first, creates "Pleine" with exactly its minimum and maximum of two players, so
     * it is full and can be started; "En attente" comes from Rival and has two of at least three
     * players, so it shows its counts and waiting text and no start button.
     */
    @Test
    public void mesPartiesMontrentLEtatDeChacuneEtLeCreateurDemarreUnePartiePleine() throws Exception {
        String idPleine = OutilsTestsCloud.creerPartie(serveurParse, "Pleine", 2, 2, idMoi, idRival);
        OutilsTestsCloud.creerPartie(serveurParse, "En attente", 3, 4, idRival, idMoi);
        ListePartiesEnLigne liste = mesParties();

        String attente = textes(ligne(liste, "En attente"));
        assertTrue(attente, attente.contains("Rival") && attente.contains("2 (min 3, max 4)") && attente.contains("En attente d'autres joueurs."));
        View pleine = ligne(liste, "Pleine");
        assertEquals(View.VISIBLE, pleine.findViewById(R.id.adt_partie_en_ligne_bt_demarrer).getVisibility());
        assertEquals(View.GONE, ligne(liste, "En attente").findViewById(R.id.adt_partie_en_ligne_bt_demarrer).getVisibility());

        // Start goes through a confirmation popup, and only its yes button sends the request and
        // then launches the game.
        pleine.findViewById(R.id.adt_partie_en_ligne_bt_demarrer).performClick();
        assertTrue(textes(liste.findViewById(R.id.act_mesparties_menupopup_generique)).contains("Démarrer la partie"));
        liste.findViewById(R.id.menupopup_generique_cl_oui).performClick();
        Intent jeu = jeuLance(liste);

        assertEquals(idPleine, jeu.getStringExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_ID_PARTIE));
        assertTrue(jeu.getBooleanExtra(MoteurGraphique.EXTRA_PARTIE_A_CHARGER_EST_EN_LIGNE, false));
        assertEquals(58, jeu.getIntExtra(MoteurGraphique.EXTRA_PARTIE_A_CHARGER_VERSION_MOTEUR, -1));
        // Moi is listed first in the game and is the player to move, index 0.
        assertEquals(0, jeu.getIntExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_INDEX_JOUEUR_ACTIF, -1));
        assertEquals(15, jeu.getIntExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_NB_LIGNES, -1));
        assertEquals(10, jeu.getIntExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_NB_TOURS_DE_JEU, -1));
        // The start info is a JSON object keyed by player id; Rival, listed second, gets starting
        // position 1.
        JSONObject infos = new JSONObject(jeu.getStringExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_INFOS_DEBUT_DE_PARTIE));
        assertEquals("Moi", infos.getJSONObject(idMoi).getString("nom"));
        assertEquals(1, infos.getJSONObject(idRival).getInt("posDepart"));
        // The server record must change too: the game is flagged as started, and its board sprite
        // list holds 30 comma-separated ids, twice the 15 rows sent to the game.
        JsonObject partie = serveurParse.serveur.getObject("StickyPartie", idPleine);
        assertTrue(partie.get("partieADemarre").getAsBoolean());
        assertEquals(2 * 15, partie.get("idsSpritesPlateau").getAsString().split(",").length);
    }

    /** The local save of an online game, as MoteurGraphique leaves it: the game and its other player. */
    private static long sauvegardeLocale(String idPartie, String idJoueur, String nomJoueur) {
        // ObjectBox assigns the save its id on put, so the save is stored before the player is
        // linked to it through that id; the returned id is the one the screen must pass to the
        // game.
        StickyPartie sauvegarde = new StickyPartie();
        sauvegarde.setOnlineId(idPartie);
        StickyPartie.getBox().put(sauvegarde);
        Joueur joueur = new Joueur(nomJoueur, Joueur.Sexe.Masculin, PersonnageInformations.RacePersonnage.Nain, 58);
        joueur.setOnlineId(idJoueur);
        joueur.setStickyPartieId(sauvegarde.getId());
        Joueur.getBox().put(joueur);
        return sauvegarde.getId();
    }

    private String partieEnCours(String nom) throws Exception {
        // Rival creates a two-player game with Moi and starts it at once, giving the in-progress
        // game that the tests below load, remind about or end.
        String idPartie = OutilsTestsCloud.creerPartie(serveurParse, nom, 2, 2, idRival, idMoi);
        OutilsTestsCloud.demarrerPartie(idRival, idPartie);
        return idPartie;
    }

    /** A move published by the other player (ajouterInteraction), as their device sends it. */
    private void coupDuRival(String idPartie) throws Exception {
        // Sends the same parameters a device would send to ajouterInteraction, as Rival and as the
        // game's first interaction, index 0, stamped with the current time.
        Map<String, Object> params = new HashMap<>();
        params.put("idJoueur", idRival);
        params.put("idPartie", idPartie);
        params.put("typeInteraction", 2);
        params.put("interaction", "FinDeTour");
        params.put("jsonDonneesAssociees", "{}");
        params.put("timestamp", System.currentTimeMillis());
        params.put("idLocalSurSmartphone", 1L);
        params.put("index", 0L);
        params.put("estUneInteractionAutomatique", false);
        params.put("versionCode", 384L);
        ParseCloud.callFunction("ajouterInteraction", params);
    }

    /**
     * One move by Rival is on the server before the list opens, so the row reads "1 coup"; loading
     * then fetches that move into the local CloudInteraction box before opening the game on the
     * local save made here.
     */
    @Test
    public void continuerUnePartieSauvegardeeRecupereLesCoupsDesAutresPuisLanceLeJeu() throws Exception {
        String idPartie = partieEnCours("En cours");
        long idSauvegarde = sauvegardeLocale(idPartie, idRival, "Rival");
        coupDuRival(idPartie);
        ListePartiesEnLigne liste = mesParties();
        View enCours = ligne(liste, "En cours");
        assertTrue(textes(enCours), textes(enCours).contains("1 coup"));

        enCours.findViewById(R.id.adt_partie_en_ligne_bt_charger).performClick();
        Intent jeu = jeuLance(liste);

        // The intent points at the local save, online, as normal play rather than a replay, with
        // no end of game published yet.
        assertEquals(idSauvegarde, jeu.getLongExtra(MoteurGraphique.EXTRA_ID_PARTIE_SVG, -1));
        assertTrue(jeu.getBooleanExtra(MoteurGraphique.EXTRA_PARTIE_A_CHARGER_EST_EN_LIGNE, false));
        assertFalse(jeu.getBooleanExtra(MoteurGraphique.EXTRA_PARTIE_A_CHARGER_EN_REPLAY, true));
        assertFalse(jeu.getBooleanExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_FIN_DE_PARTIE_PUBLIEE, true));
        // The other player's move now waits on the device, to be played by the game screen.
        List<CloudInteraction> coups = CloudInteraction.getBox().getAll();
        assertEquals(1, coups.size());
        assertEquals(idRival, coups.get(0).getIdJoueur());
    }

    /**
     * Both extras carry the game id along with its name; each pass builds a fresh screen from such
     * an intent and expects it to launch the game straight away with that name, with no row tap.
     */
    @Test
    public void toucherLaNotificationDeTourLanceLeJeuAvecLeNomDeLaPartie() throws Exception {
        String idPartie = partieEnCours("A toi");
        // The taps on the "your turn" notification (NotificationTourDeJeu) and on the end-of-game "replay" action.
        for (String mode : new String[]{ListePartiesEnLigne.INTENT_EXTRA_DEMARRER_PARTIE_MODE_INVERSE, ListePartiesEnLigne.INTENT_EXTRA_DEMARRER_PARTIE_MODE_REPLAY}) {
            // The list takes one action a second, counted from the clock's start.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent notification = new Intent(RuntimeEnvironment.getApplication(), ListePartiesEnLigne.class)
                    .putExtra(mode, idPartie)
                    .putExtra(ListePartiesEnLigne.INTENT_EXTRA_NOM_PARTIE_A_DEMARRER, "A toi");
            Intent jeu = jeuLance(Robolectric.buildActivity(ListePartiesEnLigne.class, notification).setup().get());
            assertEquals("A toi", jeu.getStringExtra(MoteurGraphique.EXTRA_NOM_PARTIE));
        }
    }

    @Test
    public void relancerLeJoueurActif() throws Exception {
        String idPartie = partieEnCours("Lente");
        // The local save records Rival by name as the other player of this server game.
        sauvegardeLocale(idPartie, idRival, "Rival");
        ListePartiesEnLigne liste = mesParties();
        View lente = ligne(liste, "Lente");
        View relancer = lente.findViewById(R.id.adt_partie_en_ligne_notifier_joueur_actif);
        // The reminder button appears only once the row's own data has arrived, hence the wait
        // before reading and tapping it.
        attendre(() -> relancer.getVisibility() == View.VISIBLE);
        assertTrue(textes(lente), textes(lente).contains("Rival"));

        relancer.performClick();
        String confirmation = textes(liste.findViewById(R.id.act_mesparties_menupopup_generique));
        assertTrue(confirmation, confirmation.contains("Envoyer une notification à Rival"));
        // After confirming, the popup must close and a job for
        // ServicePublicationNotificationJoueur must be queued under its fixed job id; only the
        // queued job is checked, not its delivery.
        liste.findViewById(R.id.menupopup_generique_cl_oui).performClick();

        assertEquals(View.GONE, liste.findViewById(R.id.act_mesparties_menupopup_generique).getVisibility());
        JobScheduler planificateur = (JobScheduler) liste.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo envoi = planificateur.getPendingJob(StickyApp.JobIds.ServicePublicationNotificationJoueurJobId.getId());
        assertEquals(ServicePublicationNotificationJoueur.class.getName(), envoi.getService().getClassName());
    }

    @Test
    public void rejouerUnePartieTermineeEtVoirSonClassement() throws Exception {
        String idPartie = partieEnCours("Finie");
        // Ends the game through terminerPartie as Rival, with Moi ranked first on 40 points and 7
        // pieces, and Rival second on 25 points and 2 pieces.
        Map<String, Object> params = new HashMap<>();
        params.put("idJoueurActif", idRival);
        params.put("idPartie", idPartie);
        params.put("classement", "[{\"id\":\"" + idMoi + "\",\"idPers\":0,\"classement\":1,\"scoreJoueur\":40,\"equipeJoueur\":-1,\"nbPieces\":7,\"objUtilises\":[]},"
                + "{\"id\":\"" + idRival + "\",\"idPers\":0,\"classement\":2,\"scoreJoueur\":25,\"equipeJoueur\":-1,\"nbPieces\":2,\"objUtilises\":[]}]");
        params.put("versionCode", 384L);
        ParseCloud.callFunction("terminerPartie", params);
        ListePartiesEnLigne liste = mesParties();
        View finie = ligne(liste, "Finie");

        finie.findViewById(R.id.adt_partie_en_ligne_tv_voir_classement).performClick();
        RecyclerView rangs = liste.findViewById(R.id.menupopup_clsstpartie_rv);
        // The ranking popup fills after a server reply, so the test waits for both rows; in Moi's
        // row, 40 and 7 are the score and pieces sent above, and 10 is the ranking points for
        // first place, which the replay intent below lists as {"1":10,"2":0}.
        attendre(() -> rangs.getChildCount() == 2);
        // Rank, name, score, ranking points, gold won.
        assertEquals("1 | Moi | 40 | 10 | 7", textes(rangs.getChildAt(0)));
        assertTrue(textes(rangs.getChildAt(1)), textes(rangs.getChildAt(1)).startsWith("2 | Rival"));

        // The ranking tap used up this second's allowance, so the clock moves on before the replay
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        finie.findViewById(R.id.adt_partie_en_ligne_bt_replay).performClick();
        Intent jeu = jeuLance(liste);

        // Replay carries the published end of game, the ranking points by rank and the server game
        // id.
        assertTrue(jeu.getBooleanExtra(MoteurGraphique.EXTRA_PARTIE_A_CHARGER_EN_REPLAY, false));
        assertTrue(jeu.getBooleanExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_FIN_DE_PARTIE_PUBLIEE, false));
        assertEquals("{\"1\":10,\"2\":0}", jeu.getStringExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_DETAILS_PTS_DE_CLASSEMENT));
        assertEquals(idPartie, jeu.getStringExtra(MoteurGraphique.EXTRA_ID_PARTIE_ENLIGNE_ID_PARTIE));
    }

    @Test
    public void lesDetailsDUnePartieMontrentSesJoueursEtLImageDeSonPlateau() throws Exception {
        // A 30 by 20 PNG is stored base64-encoded as a custom board, and the game is then pointed
        // at that board by writing plateauDeJeu onto its server record.
        BufferedImage image = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        JsonObject plateau = new JsonObject();
        plateau.addProperty("nom", "Marais");
        plateau.addProperty("img64", Base64.getEncoder().encodeToString(png.toByteArray()));
        String idPlateau = serveurParse.serveur.putObject("PlateauPerso", plateau);
        String idPartie = OutilsTestsCloud.creerPartie(serveurParse, "Au marais", 3, 4, idRival, idMoi);
        JsonObject surLePlateau = new JsonObject();
        surLePlateau.addProperty("objectId", idPartie);
        surLePlateau.addProperty("plateauDeJeu", idPlateau);
        serveurParse.serveur.putObject("StickyPartie", surLePlateau);
        ListePartiesEnLigne liste = mesParties();

        ligne(liste, "Au marais").findViewById(R.id.adt_partie_en_ligne_iv_details_partie).performClick();
        View details = liste.findViewById(R.id.act_mesparties_menupopup_details_partie);
        String texte = textes(details);
        // The details popup lists each player on its own line, the 3 - 4 player range and the
        // custom-board label.
        assertTrue(texte, texte.contains("Rival\n") && texte.contains("Moi\n") && texte.contains("3 - 4") && texte.contains(liste.getString(R.string.bd_detailspartie_plateauperso)));
        details.findViewById(R.id.bd_details_partie_tv_voir_plateau).performClick();
        ImageView ivPlateau = details.findViewById(R.id.bd_details_partie_iv_plateau);
        // The board image appears only after it has loaded, so the test waits; a bitmap still
        // measuring 30 by 20 shows that the stored image itself is the one displayed.
        attendre(() -> ivPlateau.getVisibility() == View.VISIBLE);

        Bitmap affichee = ((BitmapDrawable) ivPlateau.getDrawable()).getBitmap();
        assertEquals(30, affichee.getWidth());
        assertEquals(20, affichee.getHeight());
    }

    @Test
    public void masquerUnePartieInterrompue() throws Exception {
        // Two games are in progress; marking the first as interrupted on the server makes its row
        // show the interrupted marker.
        String idPartie = partieEnCours("Abandonnee");
        partieEnCours("Autre");
        JsonObject interrompue = new JsonObject();
        interrompue.addProperty("objectId", idPartie);
        interrompue.addProperty("estInterrompue", true);
        serveurParse.serveur.putObject("StickyPartie", interrompue);
        ListePartiesEnLigne liste = mesParties();
        View abandonnee = ligne(liste, "Abandonnee");
        assertEquals(View.VISIBLE, abandonnee.findViewById(R.id.adt_partie_en_ligne_est_interrompue).getVisibility());

        abandonnee.findViewById(R.id.adt_partie_en_ligne_bt_masquer).performClick();
        liste.findViewById(R.id.menupopup_generique_cl_oui).performClick();
        // Runs the queued main-thread work, so the list has dropped the hidden row before it is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView rv = liste.findViewById(R.id.act_liste_parties_en_ligne_rv);
        assertEquals(1, rv.getAdapter().getItemCount());
        // It stays hidden when the list is fetched again.
        ListePartiesEnLigne deNouveau = mesParties();
        RecyclerView rv2 = deNouveau.findViewById(R.id.act_liste_parties_en_ligne_rv);
        assertEquals(1, rv2.getAdapter().getItemCount());
        assertTrue(textes(rv2).contains("Autre"));
    }

    @Test
    public void leServeurRefuseDeDemarrerOuDeChargerCeQueLaListeMontrait() throws Exception {
        // A three-player game that allows two to four players is then set to teams of two on the
        // server, which the start request must refuse.
        String idTiers = serveurParse.serveur.createUser("Tiers", "mdp", null, 0);
        String idEquipes = OutilsTestsCloud.creerPartie(serveurParse, "Equipes", 2, 4, idMoi, idRival, idTiers);
        JsonObject parDeux = new JsonObject();
        parDeux.addProperty("objectId", idEquipes);
        parDeux.addProperty("nbJoueursEquipe", 2);
        serveurParse.serveur.putObject("StickyPartie", parDeux);
        String idPartie = partieEnCours("Bientot interrompue");
        sauvegardeLocale(idPartie, idRival, "Rival");
        ListePartiesEnLigne liste = mesParties();

        // Three players cannot make teams of two.
        ligne(liste, "Equipes").findViewById(R.id.adt_partie_en_ligne_bt_demarrer).performClick();
        // The server's refusal shows as a toast with the team-size message, the loading popup
        // closes, and the game stays not started.
        liste.findViewById(R.id.menupopup_generique_cl_oui).performClick();
        attendre(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(liste.getString(R.string.parse_erreur_nb_joueurs_incompatible_equipe), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, liste.findViewById(R.id.act_mesparties_menupopup_chgt_partie).getVisibility());
        assertFalse(serveurParse.serveur.getObject("StickyPartie", idEquipes).get("partieADemarre").getAsBoolean());

        // The game was stopped after the list was shown.
        JsonObject interrompue = new JsonObject();
        interrompue.addProperty("objectId", idPartie);
        interrompue.addProperty("estInterrompue", true);
        serveurParse.serveur.putObject("StickyPartie", interrompue);
        // Toast history is cleared so the wait below sees only the next toast, and the clock moves
        // on a second so the load tap is not throttled.
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ligne(liste, "Bientot interrompue").findViewById(R.id.adt_partie_en_ligne_bt_charger).performClick();
        attendre(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(liste.getString(R.string.parse_erreur_partie_interrompue), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, liste.findViewById(R.id.act_mesparties_menupopup_chgt_partie).getVisibility());
        // No game intent may be queued after the refusal.
        assertEquals(null, shadowOf(liste).getNextStartedActivity());
    }
}
