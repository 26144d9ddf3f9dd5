/*
 * Sends a turn reminder through ServicePublicationNotificationJoueur against the test Parse server
 * provided by ServeurParseRule. A two-player game is created and started, the service's work
 * method is called directly with the extras the online games list uses, and a local broadcast
 * receiver records the result flag. The test then checks the Notification object stored for the
 * active player and that the game's turn has not moved.
 */
package com.alvabex.fantasyracing.cloudcode.interfaces;

import static com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud.connecter;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alvabex.fantasyracing.ServeurParseRule;
import com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServicePublicationNotificationJoueurTest {

    @Rule
    public final ServeurParseRule serveurParse = new ServeurParseRule();

    @Test
    public void unRappelDepuisLaListePrevientLeJoueurActifSansAvancerLaPartie() throws Exception {
        String idRival = serveurParse.serveur.createUser("Rival", "mdp", null, 0);
        String idMoi = connecter(serveurParse, "Moi", 0);
        // The rival is listed first, so once started the game has the rival as its active player
        // at index 0.
        String idPartie = OutilsTestsCloud.creerPartie(serveurParse, "Lente", 2, 2, idRival, idMoi);
        OutilsTestsCloud.demarrerPartie(idRival, idPartie);
        ServicePublicationNotificationJoueur service = Robolectric.setupService(ServicePublicationNotificationJoueur.class);
        List<Boolean> resultats = new ArrayList<>();
        LocalBroadcastManager.getInstance(service).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra reads as false, so only an explicit success is recorded as true.
                resultats.add(intent.getBooleanExtra(ServicePublicationNotificationJoueur.INTENT_SERV_PUBLI_NOTIF_ACTION_RESULTAT_EXTRA_PUBLICATION, false));
            }
        }, new IntentFilter(ServicePublicationNotificationJoueur.INTENT_SERV_PUBLI_NOTIF_ACTION_RESULTAT));

        // The extras that ListePartiesEnLigne.confirmerEnvoiNotifJoueur enqueues.
        service.onHandleWork(new Intent()
                .putExtra(ServicePublicationNotificationJoueur.INTENT_SERV_PUBLI_NOTIF_JOUEUR_PARAM_ID_JOUEUR, idRival)
                .putExtra(ServicePublicationNotificationJoueur.INTENT_SERV_PUBLI_NOTIF_JOUEUR_PARAM_ID_PARTIE, idPartie)
                .putExtra(ServicePublicationNotificationJoueur.INTENT_SERV_PUBLI_NOTIF_JOUEUR_PARAM_NOTIF_MOTEUR_DE_JEU, false));

        // Local broadcasts are delivered through the main looper, so it is drained before the
        // results are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one result, and it is true: a second broadcast or a failure would change the
        // list.
        assertEquals(List.of(true), resultats);
        JsonObject pour = new JsonObject();
        pour.addProperty("destinataire", idRival);
        List<JsonObject> notifications = serveurParse.serveur.findObjects("Notification", pour);
        // The newest notification for the rival is taken, since earlier steps may already have
        // stored others for the same player.
        JsonObject data = notifications.get(notifications.size() - 1).getAsJsonObject("data");
        assertEquals("TourDeJeu", data.get("idNotif").getAsString());
        assertEquals(idPartie, data.get("objIdPartie").getAsString());
        JsonObject partie = serveurParse.serveur.getObject("StickyPartie", idPartie);
        // The index and active player are unchanged, which shows the reminder only notifies and
        // does not end the turn.
        assertEquals(0, partie.get("indexJoueurActif").getAsInt());
        assertEquals(idRival, partie.get("joueurActif").getAsString());
    }
}
