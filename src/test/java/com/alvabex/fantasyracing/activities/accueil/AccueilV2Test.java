/*
 * Robolectric tests of the AccueilV2 home screen against the Parse server that ServeurParseRule
 * provides. Each test seeds users, games, championships, sessions, notifications or versions
 * through serveurParse.serveur, logs in through ParseUser when needed, builds the activity, and
 * waits with attendre for a text, toast or dialog that only the background server work produces.
 * The checks cover labels, visibilities, the server records afterwards, shared preferences and the
 * local StickyPartie box. The helpers at the end build finished games and find a shown dialog by
 * its title.
 */
package com.alvabex.fantasyracing.activities.accueil;

import static com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud.attendre;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.ServeurParseRule;
import com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud;
import com.alvabex.fantasyracing.activities.utils.UserInputValidator;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.parse.ParseUser;

import org.junit.Assume;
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
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class AccueilV2Test {

    /**
     * The tests seed data through serveurParse.serveur and read server records back from it to
     * check what the screen wrote.
     */
    @Rule
    public final ServeurParseRule serveurParse = new ServeurParseRule();

    @Before
    public void preparer() {
        try {
            // Empties the local store so a game saved by one test cannot show up in another.
            ObjectBox.get().removeAllObjects();
        } catch (LinkageError e) {
            // If the ObjectBox native library cannot load, the test is skipped rather than failed.
            Assume.assumeNoException("ObjectBox native library", e);
        }
    }

    @Test
    public void connecteLAccueilMontreLeNomEtLOrDuServeur() throws Exception {
        String idZoe = serveurParse.serveur.createUser("Zoe", "Motdepasse1", "zoe@exemple.fr", 250);
        String idBob = serveurParse.serveur.createUser("Bob", "Motdepasse1", null, 0);
        // Games finished today make the best players of the day.
        serveurParse.serveur.putObject("StickyPartie", partieTerminee(false, idZoe, 30, idBob, 10));
        // A 1V1 game Bob won with 20 PC; Zoe gets 0, so Bob is the day's 1V1 best player.
        serveurParse.serveur.putObject("StickyPartie", partieTerminee(true, idBob, 20, idZoe, 0));
        // A finished championship that Zoe alone entered: she is the month's winner.
        serveurParse.serveur.putObject("Championnat", JsonParser.parseString("{\"dateFin\":1,\"listeJoueurs\":[{\"idJoueur\":\"" + idZoe + "\"}]}").getAsJsonObject());
        ParseUser.logIn("Zoe", "Motdepasse1");

        AccueilV2 accueil = Robolectric.buildActivity(AccueilV2.class).setup().get();
        TextView tvPO = accueil.findViewById(R.id.act_acc_v2_tv_po);
        // The gold label comes from the server sync; once it reads 250 the best-player labels are
        // filled too.
        attendre(() -> "250".equals(tvPO.getText().toString()));
        // In the free-for-all game, Zoe's 30 PC beats Bob's 10, so the screen names her.
        assertEquals("C'est toi !", texte(accueil, R.id.act_acc_v2_tv_cps));
        assertEquals("30 PC", texte(accueil, R.id.act_acc_v2_tv_cps_pc));
        assertEquals("Bob", texte(accueil, R.id.act_acc_v2_tv_1v1));
        assertEquals("20 PC", texte(accueil, R.id.act_acc_v2_tv_1v1_pc));
        assertEquals("C'est toi !", texte(accueil, R.id.act_acc_v2_tv_nom_joueur_mois));

        TextView tvNom = accueil.findViewById(R.id.act_acc_v2_tv_nom_joueur);
        assertEquals("Zoe", tvNom.getText().toString());
        assertEquals(View.VISIBLE, tvNom.getVisibility());
        assertEquals(View.GONE, accueil.findViewById(R.id.act_acc_v2_cl_bt_connexion).getVisibility());
        assertEquals(View.VISIBLE, accueil.findViewById(R.id.act_acc_v2_cl_bt_creer).getVisibility());
        // With the default version values the label is expected to say the app is up to date.
        assertTrue(((TextView) accueil.findViewById(R.id.act_acc_v2_tv_version)).getText().toString().endsWith("(à jour)"));
    }

    @Test
    public void leMeilleurJoueurDHierRecoitSonBonusJournalier() throws Exception {
        String idZoe = serveurParse.serveur.createUser("Zoe", "Motdepasse1", null, 250);
        String idBob = serveurParse.serveur.createUser("Bob", "Motdepasse1", null, 0);
        JsonObject hier = partieTerminee(false, idZoe, 30, idBob, 10);
        // Ending one day earlier makes Zoe, with 30 PC, yesterday's best free-for-all player.
        hier.addProperty("timestampFinDePartie", System.currentTimeMillis() - Duration.ofDays(1).toMillis());
        serveurParse.serveur.putObject("StickyPartie", hier);
        ParseUser.logIn("Zoe", "Motdepasse1");

        AccueilV2 accueil = Robolectric.buildActivity(AccueilV2.class).setup().get();
        Dialog dialogue = attendreDialogue(accueil, R.string.act_accueil_bd_bonus_journalier_titre);

        // 250 + 30 = 280, the same figure the gold label and the server record must show.
        assertEquals("Tu étais le meilleur joueur en chacun pour soi hier : tu gagnes 30 pièces d'or ! Ton solde passe de 250 à 280 PO.",
                ((TextView) dialogue.findViewById(android.R.id.message)).getText().toString());
        assertEquals("280", texte(accueil, R.id.act_acc_v2_tv_po));
        // Checks that the bonus was written to the server, not only displayed.
        assertEquals(280, serveurParse.serveur.getObject("_User", idZoe).get("nbPOs").getAsInt());
    }

    @Test
    public void unBonus1V1EtUnBonusMensuelPartentDuSoldeSansBonus() throws Exception {
        String idZoe = serveurParse.serveur.createUser("Zoe", "Motdepasse1", null, 250);
        String idBob = serveurParse.serveur.createUser("Bob", "Motdepasse1", null, 0);
        // A 20 bonus for a 1V1 game and a 40 monthly bonus on a 250 balance.
        OutilsTestsCloud.bonus1V1EtMensuel(serveurParse, idZoe, idBob, 20, 40);
        ParseUser.logIn("Zoe", "Motdepasse1");

        AccueilV2 accueil = Robolectric.buildActivity(AccueilV2.class).setup().get();
        Dialog dialogue = attendreDialogue(accueil, R.string.act_accueil_bd_bonus_mensuel_titre);

        // The monthly dialog starts from the balance without bonuses (250 to 290), while the
        // server ends at 250 + 20 + 40 = 310.
        assertEquals("Bravo, tu as remporté le championnat du mois : tu gagnes 40 pièces d'or ! Ton solde passe de 250 à 290 PO.",
                ((TextView) dialogue.findViewById(android.R.id.message)).getText().toString());
        assertEquals(310, serveurParse.serveur.getObject("_User", idZoe).get("nbPOs").getAsInt());
    }

    @Test
    public void unNomAccentueSAfficheTelQuIlAEteTape() throws Exception {
        // Names are stored escaped, as the sign-up and login screens send them.
        String nom = UserInputValidator.escapeUserInput("Zoé");
        serveurParse.serveur.createUser(nom, "Motdepasse1", null, 0);
        // Logs in with the escaped name, as it is stored.
        ParseUser.logIn(nom, "Motdepasse1");

        AccueilV2 accueil = Robolectric.buildActivity(AccueilV2.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The screen must show the name as typed, not in its escaped form.
        assertEquals("Zoé", texte(accueil, R.id.act_acc_v2_tv_nom_joueur));
    }

    @Test
    public void deconnecteLAccueilMontreLesBoutonsDeCompte() {
        AccueilV2 accueil = Robolectric.buildActivity(AccueilV2.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, accueil.findViewById(R.id.act_acc_v2_cl_bt_creer_compte).getVisibility());
        assertEquals(View.VISIBLE, accueil.findViewById(R.id.act_acc_v2_cl_bt_connexion).getVisibility());
        assertEquals(View.VISIBLE, accueil.findViewById(R.id.act_acc_v2_tv_deco).getVisibility());
        assertEquals(View.GONE, accueil.findViewById(R.id.act_acc_v2_tv_nom_joueur).getVisibility());
        assertEquals(View.GONE, accueil.findViewById(R.id.act_acc_v2_cl_bt_creer).getVisibility());
        // The shop needs a player: the purse opens nothing.
        shadowOf(accueil).clearNextStartedActivities();
        accueil.findViewById(R.id.act_acc_v2_iv_bourse).performClick();
        assertNull(shadowOf(accueil).getNextStartedActivity());
    }

    @Test
    public void uneSessionQuiExpireDansMoinsDeSeptJoursDeconnecte() throws Exception {
        serveurParse.serveur.createUser("Zoe", "Motdepasse1", null, 0);
        ParseUser.logIn("Zoe", "Motdepasse1");
        // The login just made created the only session, hence index 0.
        JsonObject session = serveurParse.serveur.findObjects("_Session", null).get(0);
        JsonObject expire = new JsonObject();
        expire.addProperty("objectId", session.get("objectId").getAsString());
        JsonObject date = new JsonObject();
        date.addProperty("__type", "Date");
        // The Parse JSON date form, an ISO UTC timestamp with milliseconds.
        date.addProperty("iso", DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
                .format(Instant.now().plus(Duration.ofDays(3))));
        expire.add("expiresAt", date);
        serveurParse.serveur.putObject("_Session", expire);

        AccueilV2 accueil = Robolectric.buildActivity(AccueilV2.class).setup().get();
        attendre(() -> ShadowToast.showedToast(accueil.getString(R.string.parse_erreur_session_expiree)));

        // The logout is local as well: the SDK has no current user left.
        assertNull(ParseUser.getCurrentUser());
        assertEquals(View.VISIBLE, accueil.findViewById(R.id.act_acc_v2_cl_bt_connexion).getVisibility());
    }

    @Test
    public void uneAppPasAJourLeDitSansRienBloquer() throws Exception {
        serveurParse.serveur.createUser("Zoe", "Motdepasse1", null, 40);
        // With these version values the screen is expected to warn that the app is out of date.
        serveurParse.serveur.setVersions(100000, 0);
        ParseUser.logIn("Zoe", "Motdepasse1");

        AccueilV2 accueil = Robolectric.buildActivity(AccueilV2.class).setup().get();
        attendre(() -> ShadowToast.showedToast(accueil.getString(R.string.erreur_app_pas_a_jour)));

        assertTrue(((TextView) accueil.findViewById(R.id.act_acc_v2_tv_version)).getText().toString().endsWith("mise à jour disponible !"));
        // The gold still loads, so the outdated version blocks nothing.
        assertEquals("40", ((TextView) accueil.findViewById(R.id.act_acc_v2_tv_po)).getText().toString());
    }

    @Test
    public void peuDeNotificationsArriveesProposeDeReactiverLaVerification() throws Exception {
        String id = serveurParse.serveur.createUser("Zoe", "Motdepasse1", null, 0);
        // Two pushes sent, one acknowledged: 50 % arrived.
        for (int i = 0; i < 2; i++) {
            JsonObject notification = new JsonObject();
            notification.addProperty("destinataire", id);
            serveurParse.serveur.putObject("Notification", notification);
        }
        JsonObject recues = new JsonObject();
        recues.addProperty("objectId", id);
        // One acknowledged out of the two notifications seeded above: 1 / 2 = 50%.
        recues.addProperty("nbNotifsRecues", 1);
        serveurParse.serveur.putObject("_User", recues);
        String cleWorker = RuntimeEnvironment.getApplication().getString(R.string.preference_worker_verif_joueur_activer_key);
        // Turning the worker preference off is what makes the screen offer to turn it back on;
        // commit writes it before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(cleWorker, false).commit();
        ParseUser.logIn("Zoe", "Motdepasse1");

        AccueilV2 accueil = Robolectric.buildActivity(AccueilV2.class).setup().get();
        Dialog dialogue = attendreDialogue(accueil, R.string.act_accueil_bd_reactiver_worker_verif_tour_de_jeu_titre);
        assertTrue(((TextView) dialogue.findViewById(R.id.bd_pb_notif_tv)).getText().toString().contains("50%"));

        ((androidx.appcompat.app.AlertDialog) dialogue).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the positive button's work so the preference is stored before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(accueil).getBoolean(cleWorker, false));
    }

    @Test
    public void uneRemiseAZeroImposeeEffaceLesPartiesEnLigneUneFois() throws Exception {
        // One game with an online id and one purely local game, so the reset can be seen to remove
        // only the first.
        StickyPartie enLigne = new StickyPartie();
        enLigne.setOnlineId("partieEnLigne");
        StickyPartie.getBox().put(enLigne);
        StickyPartie locale = new StickyPartie();
        StickyPartie.getBox().put(locale);
        serveurParse.serveur.createUser("Zoe", "Motdepasse1", null, 0);
        // The test expects the screen to store this second value, 1, in its forced-reset
        // preference.
        serveurParse.serveur.setVersions(0, 1);
        ParseUser.logIn("Zoe", "Motdepasse1");

        AccueilV2 accueil = Robolectric.buildActivity(AccueilV2.class).setup().get();
        attendre(() -> ShadowToast.showedToast(accueil.getString(R.string.reset_toutes_les_parties_en_ligne)));

        // The online game is gone and the local one stays, so the box holds exactly 1.
        assertNull(StickyPartie.getBox().get(enLigne.getId()));
        assertEquals(1, StickyPartie.getBox().count());
        // The stored 1 matches the server value, which is what keeps the reset from running again.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(accueil)
                .getInt(accueil.getString(R.string.preference_key_version_force_reset_parties), 0));
    }

    @Test
    public void leBoutonSonCoupeEtRemetLeSon() {
        AccueilV2 accueil = Robolectric.buildActivity(AccueilV2.class).setup().get();
        String cle = accueil.getString(R.string.preference_sons_actives);

        // Each click toggles the preference; the getBoolean defaults are the opposite of the
        // expected values, so a missing write fails the check.
        accueil.findViewById(R.id.act_acc_v2_iv_son).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(accueil).getBoolean(cle, true));
        accueil.findViewById(R.id.act_acc_v2_iv_son).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(accueil).getBoolean(cle, false));
    }

    @Test
    public void quitterFermeLAccueil() {
        AccueilV2 accueil = Robolectric.buildActivity(AccueilV2.class).setup().get();
        accueil.findViewById(R.id.act_acc_v2_iv_close).performClick();
        // The close icon finishes the activity.
        assertTrue(accueil.isFinishing());
    }

    @Test
    public void seDeconnecterRevientAuxBoutonsDeCompte() throws Exception {
        serveurParse.serveur.createUser("Zoe", "Motdepasse1", null, 0);
        ParseUser.logIn("Zoe", "Motdepasse1");
        AccueilV2 accueil = Robolectric.buildActivity(AccueilV2.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        accueil.findViewById(R.id.act_acc_v2_iv_deco).performClick();
        // The goodbye toast carries the player's name.
        attendre(() -> ShadowToast.showedToast("Au revoir Zoe, tu es déconnecté."));

        assertNull(ParseUser.getCurrentUser());
        assertEquals(View.VISIBLE, accueil.findViewById(R.id.act_acc_v2_cl_bt_connexion).getVisibility());
        // Logging out also deletes the session on the server.
        assertTrue(serveurParse.serveur.findObjects("_Session", null).isEmpty());
    }

    /**
     * Builds a finished game ending now, so it counts for today; gainsPC maps each player's
     * objectId to the PC they scored.
     */
    private static JsonObject partieTerminee(boolean unContreUn, String idPremier, int pcPremier, String idSecond, int pcSecond) {
        JsonObject gains = new JsonObject();
        gains.addProperty(idPremier, pcPremier);
        gains.addProperty(idSecond, pcSecond);
        JsonObject partie = new JsonObject();
        partie.addProperty("estTerminee", true);
        partie.addProperty("partieEnUnContreUn", unContreUn);
        partie.addProperty("timestampFinDePartie", System.currentTimeMillis());
        partie.add("gainsPC", gains);
        return partie;
    }

    private static String texte(AccueilV2 accueil, int id) {
        return ((TextView) accueil.findViewById(id)).getText().toString();
    }

    /** Waits until the dialog with this title is shown, and gives it. */
    private static Dialog attendreDialogue(AccueilV2 accueil, int idTitre) {
        // Resolves the title once, since the condition is polled many times.
        String titre = accueil.getString(idTitre);
        // The lambda can only report whether the dialog exists, so the dialog is looked up again
        // on the next line.
        attendre(() -> dialogueTitre(titre) != null);
        return dialogueTitre(titre);
    }

    private static Dialog dialogueTitre(String titre) {
        for (Dialog dialogue : ShadowDialog.getShownDialogs()) {
            // The title view of an AppCompat AlertDialog; other dialogs have none and give null.
            TextView tvTitre = dialogue.findViewById(androidx.appcompat.R.id.alertTitle);
            // getShownDialogs also keeps dismissed dialogs, so only the one still showing matches.
            if (dialogue.isShowing() && tvTitre != null && titre.equals(tvTitre.getText().toString())) {
                return dialogue;
            }
        }
        // Null when no showing dialog has this title, which keeps attendreDialogue polling.
        return null;
    }
}
