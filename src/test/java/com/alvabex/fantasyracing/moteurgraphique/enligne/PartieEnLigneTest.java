/*
 * Drives the online game screen under Robolectric against the Parse server rule that the
 * superclass provides. TravauxDesServices is installed as the job scheduler shadow, so the
 * publication service's queued work actually runs. Each test creates a game on the server and
 * opens the screen through ouvrir with the start or the load button. It then plays the local turn,
 * or publishes the rival's moves through the ajouterInteraction cloud function, and waits frame by
 * frame until the screen, the phone's CloudInteraction box or the server shows the result.
 * LiaisonMorte and reseau cut the server link and report network changes by hand, and the liaison
 * field is released after each test.
 */
package com.alvabex.fantasyracing.moteurgraphique.enligne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.ServeurParseRule;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud;
import com.alvabex.fantasyracing.cloudcode.interfaces.LiveQueryReceiver;
import com.alvabex.fantasyracing.cloudcode.interfaces.ServicePublicationInteraction;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.cloudcode.localdata.JsonString;
import com.alvabex.fantasyracing.globalreceivers.StickyAppConnectivityManager;
import com.alvabex.fantasyracing.moteurgraphique.jeu.EcranDeJeu;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils.TypeSprites;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.google.gson.JsonObject;
import com.parse.ParseCloud;
import com.parse.ParseUser;
import com.parse.livequery.LiveQueryException;
import com.parse.livequery.ParseLiveQueryClient;
import com.parse.livequery.ParseLiveQueryClientCallbacks;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Online turns on the game screen, against the stand-in server: the player's moves are
 * published, the other player's reach the screen, a lost link is shown, a one against one game
 * made through the screens opens and plays (the end of the game: FinDePartieEnLigneTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-mdpi", shadows = TravauxDesServices.class)
public class PartieEnLigneTest extends DeuxJoueursEnLigne {

    private LiaisonMorte liaison;

    @After
    public void fermerLaLiaison() throws IOException {
        // fermer may run again after retablir has already run: closing a closed ServerSocket does
        // nothing, and the connection list was cleared then.
        if (liaison != null) {
            liaison.fermer();
            // The app's network state is static: the next test asks the system again.
            ReflectionHelpers.setStaticField(StickyAppConnectivityManager.class, "callbackRegistered", false);
        }
    }

    /** The moves of this game that the server holds, by their interaction names, in order. */
    private List<String> coupsSurLeServeur(String idPartie, String idJoueur) {
        // The server's moves are read back here rather than the phone's, so the assertions show
        // what was really published.
        List<String> noms = new ArrayList<>();
        // A null filter returns every CloudInteraction on the server; a move is kept only when
        // both of its pointers, idPartie and idJoueur, carry the given objectIds.
        for (JsonObject ci : serveurParse.serveur.findObjects("CloudInteraction", null)) {
            if (ci.getAsJsonObject("idPartie").get("objectId").getAsString().equals(idPartie)
                    && ci.getAsJsonObject("idJoueur").get("objectId").getAsString().equals(idJoueur)) {
                noms.add(ci.get("interaction").getAsString());
            }
        }
        return noms;
    }

    @Test
    public void monTourEstPublieCoupParCoupPuisLaMainPasseAuRival() throws Exception {
        // Moi is listed before Rival, and the screen opened with the start button finds Moi as the
        // active player.
        String idPartie = OutilsTestsCloud.creerPartie(serveurParse, "Course", 2, 2, idMoi, idRival);
        EcranDeJeu ecran = ouvrir("Course", R.id.adt_partie_en_ligne_bt_demarrer);
        assertEquals("Moi", ecran.mg.getJoueurActif().getNom());

        // jouerMonTour plays the whole local turn through the screen; attendreLaMainPour then
        // draws frames until the server gives the turn to Rival.
        PartieEnLigne.jouerMonTour(ecran);
        attendreLaMainPour(ecran, idPartie, idRival);

        // Roll, its validation, each cell (tap, then confirmation), then "do nothing" and its
        // validation: each tap went to the server before it was played.
        List<String> coups = coupsSurLeServeur(idPartie, idMoi);
        // The first two and the last two names are checked at their positions, while the cell
        // moves are only checked for presence, because their number depends on the roll.
        assertEquals("CPLLD", coups.get(0));
        assertEquals("CPTLL", coups.get(1));
        assertTrue(coups.toString(), coups.contains("ClcVldCase"));
        assertEquals(List.of("CSANRF", "CPVA"), coups.subList(coups.size() - 2, coups.size()));
        // Every move stored on the phone must be flagged as posted, which the publication service
        // sets once the server has answered.
        for (CloudInteraction ci : CloudInteraction.getBox().getAll()) {
            assertTrue(ci.getNomInteraction(), ci.getaEtePostee());
        }
        // Each move once on the phone, the live query's echo of them left out.
        assertEquals(coups.size(), CloudInteraction.getBox().count());
        assertEquals(2, serveurParse.serveur.getObject("StickyPartie", idPartie).get("indexJoueurActif").getAsInt());
        // The query filters on destinataire, so only the notifications sent to Rival are looked
        // at, and the first of them must be a TourDeJeu.
        JsonObject pourRival = new JsonObject();
        pourRival.addProperty("destinataire", idRival);
        assertEquals("TourDeJeu", serveurParse.serveur.findObjects("Notification", pourRival).get(0)
                .getAsJsonObject("data").get("idNotif").getAsString());
        assertTrue(ecran.console().contains("C'est au tour de Rival."));
    }

    @Test
    public void unUnContreUnCreeRejointEtDemarreParLesEcransSOuvreEtSeJoue() throws Exception {
        // The screens act for the Parse user who is logged in: Moi creates the game, the session
        // switches to Rival to join it, then back to Moi so that Moi opens the screen.
        PartieEnLigne.creerDepuisLEcran("Duel", 4);
        ParseUser.logIn("Rival", "mdp");
        PartieEnLigne.rejoindreDepuisLaListe("Duel");
        ParseUser.logIn("Moi", "mdp-Moi");
        EcranDeJeu ecran = ouvrir("Duel", R.id.adt_partie_en_ligne_bt_demarrer);
        // Each player's three characters make a team, numbered from 1.
        List<Integer> equipes = new ArrayList<>();
        // Players are listed with Moi's three characters first, so the teams read 1, 1, 1 and then
        // 2, 2, 2.
        ecran.mg.recupererListeJoueurs().forEach(joueur -> equipes.add(joueur.getEquipe()));
        assertEquals(List.of(1, 1, 1, 2, 2, 2), equipes);

        PartieEnLigne.jouerMonTour(ecran);
        // Screens return no game id, so the id is looked up on the server by the game's name.
        JsonObject where = new JsonObject();
        where.addProperty("nomPartie", "Duel");
        attendreLaMainPour(ecran, serveurParse.serveur.findObjects("StickyPartie", where).get(0).get("objectId").getAsString(), idRival);
    }

    /** A move as a phone publishes it (ajouterInteraction); returns its objectId on the server. */
    private static String publier(String idJoueur, String idPartie, long timestamp, long idLocal, int typeInteraction,
                                  String interaction, String json) throws Exception {
        // The parameters a phone sends for one move; the local id also serves as the index, so a
        // test's moves published as 1 and then 2 carry indexes 1 and 2.
        Map<String, Object> params = new HashMap<>();
        params.put("idJoueur", idJoueur);
        params.put("idPartie", idPartie);
        params.put("typeInteraction", typeInteraction);
        params.put("interaction", interaction);
        params.put("jsonDonneesAssociees", json);
        params.put("timestamp", timestamp);
        params.put("idLocalSurSmartphone", idLocal);
        params.put("index", idLocal);
        params.put("estUneInteractionAutomatique", false);
        params.put("versionCode", 384L);
        // The reply map wraps the function's result under "result", and the stored move's objectId
        // is inside it.
        Map<?, ?> reponse = ParseCloud.callFunction("ajouterInteraction", params);
        return (String) ((Map<?, ?>) reponse.get("result")).get("objectId");
    }

    @Test
    public void leLancerDuRivalPublieSurLeServeurSeJoueALEcran() throws Exception {
        // Rival is listed first and the game is started as Rival, so Moi loads it with Rival as
        // the active player.
        String idPartie = OutilsTestsCloud.creerPartie(serveurParse, "Course", 2, 2, idRival, idMoi);
        OutilsTestsCloud.demarrerPartie(idRival, idPartie);
        EcranDeJeu ecran = ouvrir("Course", R.id.adt_partie_en_ligne_bt_charger);
        assertEquals("Rival", ecran.mg.getJoueurActif().getNom());

        // Rival rolls 4 and 2, then validates the roll.
        publier(idRival, idPartie, System.currentTimeMillis(), 1, 1, "CPLLD", "{\"CPLLD\":{\"de0\":{\"typD\":\"D6\",\"resD\":\"4,4,2,2\"}}}");
        // The timestamp is one millisecond later, so the validation never shares the roll's
        // timestamp, even when both calls fall in the same millisecond.
        publier(idRival, idPartie, System.currentTimeMillis() + 1, 2, 2, "CPTLL", "{\"etaLnc\":{}}");

        // The live query delivers the moves asynchronously, so frames are drawn until the console
        // shows both dice of the roll.
        ecran.attendre(() -> ecran.console().contains("Il lance les dés : 4 et 2."));
        List<CloudInteraction> coups = CloudInteraction.getBox().getAll();
        // Each published move is stored on the phone exactly once, flagged as played and credited
        // to Rival.
        assertEquals(2, coups.size());
        for (CloudInteraction coup : coups) {
            assertEquals(idRival, coup.getIdJoueur());
            assertTrue(coup.getNomInteraction(), coup.getaEteJouee());
        }
        // After a roll and its validation the turn is still Rival's, so the screen must not hand
        // control to Moi.
        assertFalse(ecran.mg.joueurActifEstUnJoueurLocal());
    }

    @Test
    public void apresUneErreurDuLiveQueryLesAbonnementsReviennentEtLeCoupDuRivalArrive() throws Exception {
        String idPartie = OutilsTestsCloud.creerPartie(serveurParse, "Course", 2, 2, idRival, idMoi);
        OutilsTestsCloud.demarrerPartie(idRival, idPartie);
        EcranDeJeu ecran = ouvrir("Course", R.id.adt_partie_en_ligne_bt_charger);
        // The link must be nominal first; otherwise the drop caused by the error could not be told
        // apart from a connection still being set up.
        ecran.attendre(() -> ecran.mg.connexionServeurNominale());

        // The live-query server reports an error, as the client library hands it to its listeners.
        ParseLiveQueryClient client = ReflectionHelpers.getField(LiveQueryReceiver.getInstance(), "parseLiveQueryClient");
        // The exception is built by reflection, with a message and a null cause.
        LiveQueryException erreur = ReflectionHelpers.callConstructor(LiveQueryException.class,
                ClassParameter.from(String.class, "Server error"), ClassParameter.from(Throwable.class, null));
        // Every listener registered on the client receives the error, the app's own listener
        // included.
        for (ParseLiveQueryClientCallbacks rappel : ReflectionHelpers.<List<ParseLiveQueryClientCallbacks>>getField(client, "listeners")) {
            rappel.onLiveQueryError(client, erreur);
        }
        // Checked without drawing a frame: the error switches the state within the listener call.
        assertFalse(ecran.mg.connexionServeurNominale());

        // The game tables are subscribed again, and Rival's roll reaches the phone.
        ecran.attendre(() -> ecran.mg.connexionServeurNominale());
        // The move is published only after the subscriptions are back; otherwise its event could
        // arrive while nobody listens.
        publier(idRival, idPartie, System.currentTimeMillis(), 1, 1, "CPLLD", "{\"CPLLD\":{\"de0\":{\"typD\":\"D6\",\"resD\":\"4,4,2,2\"}}}");
        // A count of exactly one: the roll reaches the phone once, with no duplicate from the
        // resubscription.
        ecran.attendre(() -> CloudInteraction.getBox().count() == 1);
    }

    /**
     * A dead link to the server: its port held by a listener that takes connections and never
     * answers, until the link comes back.
     */
    private static final class LiaisonMorte {
        /**
         * Bound inside reessayer, because the port may still be held for a moment after the server
         * has stopped.
         */
        private ServerSocket ecoute;
        /**
         * The accept thread adds sockets while fermer iterates on the test thread, hence a
         * copy-on-write list.
         */
        private final List<Socket> connexions = new CopyOnWriteArrayList<>();

        LiaisonMorte(ServeurParseRule serveurParse) throws Exception {
            // The server is stopped first so that its port is free for the silent listener.
            serveurParse.serveur.stop();
            reessayer(() -> {
                ecoute = new ServerSocket();
                // Reuse is set before bind, so the port can be taken while the stopped server's
                // closed sockets linger on it.
                ecoute.setReuseAddress(true);
                // Loopback on the port of parse_server_url, so every request the app makes reaches
                // this listener instead of the server.
                ecoute.bind(new InetSocketAddress("127.0.0.1", port()));
            });
            // Connections are accepted and kept open but never read or answered, so each request
            // hangs until the link comes back.
            Thread fil = new Thread(() -> {
                try {
                    while (true) {
                        // accept blocks until ecoute.close() makes it throw, and that exception
                        // ends the loop and the thread.
                        connexions.add(ecoute.accept());
                    }
                } catch (IOException e) {
                    // closed: the link is back
                }
            });
            // A daemon thread, so a loop that is still running never keeps the JVM alive after the
            // tests.
            fil.setDaemon(true);
            fil.start();
        }

        /** The requests lost on the dead link fail (reset), then the server answers again. */
        void retablir(ServeurParseRule serveurParse) throws Exception {
            // Closing first resets the hanging connections so that their requests fail; the server
            // is then restarted on the same port so the app's retries get an answer.
            fermer();
            reessayer(() -> serveurParse.serveur.start(port()));
        }

        private interface Ouverture {
            void ouvrir() throws IOException;
        }

        /** A closed listener lets its port go a moment later. */
        private static void reessayer(Ouverture ouverture) throws Exception {
            // Only a BindException is retried, up to 50 tries 100 ms apart (about 5 s); any other
            // IOException propagates at once.
            for (int essai = 1; ; essai++) {
                try {
                    ouverture.ouvrir();
                    return;
                } catch (BindException e) {
                    // The 50th failure is rethrown, so a port that is never freed fails the test
                    // instead of looping forever.
                    if (essai == 50) {
                        throw e;
                    }
                    Thread.sleep(100);
                }
            }
        }

        void fermer() throws IOException {
            ecoute.close();
            for (Socket connexion : connexions) {
                // A zero linger timeout makes close send a reset rather than a normal close, so
                // the client sees its request fail instead of an empty reply.
                connexion.setSoLinger(true, 0);
                connexion.close();
            }
            // Cleared so that a second call to fermer does not touch the closed sockets again.
            connexions.clear();
        }

        private static int port() {
            // The listener and the restarted server take the port the app is configured to call.
            return URI.create(RuntimeEnvironment.getApplication().getString(R.string.parse_server_url)).getPort();
        }
    }

    /**
     * The system tells the app that its network is lost or back, through the callback the app
     * registered when it came to the foreground (with the first test's context in this JVM).
     */
    private static void reseau(boolean disponible) {
        // The callback is a private field of the app's connectivity manager, read by reflection
        // and invoked the way the system would invoke it.
        ConnectivityManager.NetworkCallback rappel = ReflectionHelpers.getField(
                StickyAppConnectivityManager.getInstance(RuntimeEnvironment.getApplication()), "stickyAppNetworkCallback");
        // The callback is handed the device's current active network, which is the network the app
        // registered for.
        Network reseau = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class).getActiveNetwork();
        if (disponible) {
            rappel.onAvailable(reseau);
        } else {
            rappel.onLost(reseau);
        }
    }

    private static boolean indicateurLiaisonServeurAffiche(EcranDeJeu ecran) {
        // The indicator counts as shown while its background sprite is alive and displayed.
        return !ecran.affiches(SSprite.class, TypeSprites.IndicateurLiaisonServeurBackground).isEmpty();
    }

    @Test
    public void uneLiaisonPerdueMontreLIndicateurPuisLeLancerPartAuRetourDuReseau() throws Exception {
        String idPartie = OutilsTestsCloud.creerPartie(serveurParse, "Course", 2, 2, idMoi, idRival);
        EcranDeJeu ecran = ouvrir("Course", R.id.adt_partie_en_ligne_bt_demarrer);
        // The dice track is fetched while the server still answers, since loading the screen needs
        // the server.
        ecran.attendreLeLanceurDeDes();
        SSprite piste = PartieEnLigne.premier(ecran, TypeSprites.PisteDeDes);
        // The link dies only once the screen is loaded, so the only request affected is the
        // publication of the tap.
        liaison = new LiaisonMorte(serveurParse);

        // Tapping the track rolls the dice, and publishing that roll hangs on the dead link.
        ecran.toucher(piste.getBounds().centerX(), piste.getBounds().centerY());
        ecran.attendre(() -> indicateurLiaisonServeurAffiche(ecran));
        reseau(false);
        ecran.attendre(() -> ecran.console().contains("Pas de réseau"));
        assertTrue(indicateurLiaisonServeurAffiche(ecran));
        // No move reached the server while the link was dead.
        assertTrue(coupsSurLeServeur(idPartie, idMoi).isEmpty());

        // The server is back before the network is announced, so the retry that reseau(true)
        // triggers finds it answering.
        liaison.retablir(serveurParse);
        reseau(true);
        // The roll's validation icon appears only once the roll has been published and played.
        ecran.attendre(() -> PartieEnLigne.premier(ecran, TypeSprites.ValidationLancerDes) != null);
        ecran.attendre(() -> !indicateurLiaisonServeurAffiche(ecran) && !ecran.console().contains("Pas de réseau"));
        // Exactly one roll on the server: the request lost on the dead link did not leave a second
        // copy.
        assertEquals(List.of("CPLLD"), coupsSurLeServeur(idPartie, idMoi));
        assertTrue(CloudInteraction.getBox().getAll().get(0).getaEtePostee());
    }

    @Test
    public void uneAppPlusAJourRefuseeParLeServeurLeDitEtQuitteLaPartie() throws Exception {
        OutilsTestsCloud.creerPartie(serveurParse, "Course", 2, 2, idMoi, idRival);
        EcranDeJeu ecran = ouvrir("Course", R.id.adt_partie_en_ligne_bt_demarrer);
        ecran.attendreLeLanceurDeDes();
        // From now on the server wants a newer version than this app's.
        serveurParse.serveur.setVersions(((StickyApp) ecran.mg.getApplication()).getVersionCode() + 1, 0);
        SSprite piste = PartieEnLigne.premier(ecran, TypeSprites.PisteDeDes);

        // Tapping the track publishes the roll; the server refuses it because of the version, and
        // the screen must close with the update message.
        ecran.toucher(piste.getBounds().centerX(), piste.getBounds().centerY());

        // Frames are drawn until the activity is finishing, and the latest toast is then the one
        // it left.
        ecran.attendre(() -> ecran.mg.isFinishing());
        assertEquals(ecran.mg.getString(R.string.erreur_app_pas_a_jour), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unCoupQueLeServeurAvaitDejaRecuEstTenuPourPublieSansDoublon() throws Exception {
        String idPartie = OutilsTestsCloud.creerPartie(serveurParse, "Course", 2, 2, idMoi, idRival);
        // A move stored as InteractionCloudManager stores it, whose first sending reached the
        // server but whose answer was lost.
        CloudInteraction coup = new CloudInteraction(idPartie, idMoi, CloudInteraction.TypeCloudInteraction.FinDInteraction,
                "CPTLL", new JsonString("{}"));
        // put gives the move its local id, which is then sent as idLocal, so the server holds a
        // record with this move's local id, timestamp and type.
        CloudInteraction.getBox().put(coup);
        String objectId = publier(idMoi, idPartie, coup.getTimestamp(), coup.getId(), coup.getTypeInteraction().getId(), "CPTLL", "{}");
        // The receiver is registered before the work is queued, so the result broadcast cannot be
        // missed.
        List<Intent> resultats = new ArrayList<>();
        Context app = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                resultats.add(intent);
            }
        }, new IntentFilter(ServicePublicationInteraction.INTENT_SERV_PUBL_INTERAC_ACTION_RESULTAT));

        // The TravauxDesServices shadow runs this work on the service's background thread.
        ServicePublicationInteraction.enqueueWork(app, new Intent(app, ServicePublicationInteraction.class)
                .putExtra(ServicePublicationInteraction.EXTRA_BUNDLE_KEY, coup));

        // No screen is open, so the wait polls instead of drawing frames.
        OutilsTestsCloud.attendre(() -> !resultats.isEmpty());
        // The service reports success and the objectId of the record already on the server, not a
        // new one.
        assertTrue(resultats.get(0).getBooleanExtra(ServicePublicationInteraction.INTENT_SERV_PUBL_INTERAC_ACTION_RESULTAT_EXTRA_PUBLICATION, false));
        assertEquals(objectId, resultats.get(0).getStringExtra(ServicePublicationInteraction.INTENT_SERV_PUBL_INTERAC_ACTION_RESULTAT_EXTRA_INTERACTION_OBJECT_ID));
        CloudInteraction surLeTelephone = CloudInteraction.getBox().get(coup.getId());
        assertTrue(surLeTelephone.getaEtePostee());
        assertEquals(objectId, surLeTelephone.getObjectId());
        // A single CPTLL on the server: sending the move again created no duplicate.
        assertEquals(List.of("CPTLL"), coupsSurLeServeur(idPartie, idMoi));
    }
}
