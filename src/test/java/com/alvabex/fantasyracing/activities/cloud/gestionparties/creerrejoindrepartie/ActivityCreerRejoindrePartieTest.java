/*
 * Robolectric tests of the screen that both creates online games and joins existing ones, run
 * against the rule's server with ObjectBox emptied, a host account and a logged-in player.
 * Creation tests page through the form with pageSuivante and set spinners with choisir. They
 * confirm the summary dialog with creer and read the stored StickyPartie back by name. Join tests
 * create a game server-side and open it from the open-games list, so the screen gets that list's
 * intent, then tap join. Other tests cover form warnings, what the spinners offer, scroll rules
 * and refusals that only the server detects.
 */
package com.alvabex.fantasyracing.activities.cloud.gestionparties.creerrejoindrepartie;

import static com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud.attendre;
import static com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud.connecter;
import static com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud.texteDialogue;
import static com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud.textes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.ServeurParseRule;
import com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.listepartiesenligne.ListePartiesEnLigne;
import com.alvabex.fantasyracing.cloudcode.localdata.InfosJoueur;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.parse.ParseCloud;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ActivityCreerRejoindrePartieTest {

    @Rule
    public final ServeurParseRule serveurParse = new ServeurParseRule();

    private String idMoi;
    /**
     * Creator of the games this player joins, created with 0 gold and no scrolls.
     */
    private String idHote;

    @Before
    public void connecterJoueur() throws Exception {
        OutilsTestsCloud.viderObjectBox();
        idHote = serveurParse.serveur.createUser("Hote", "mdp", null, 0);
        // The logged-in player's id, used to find its sign-ups and scroll counts.
        idMoi = connecter(serveurParse, "Moi", 0);
    }

    /** Scrolls owned on the server, and as the home screen's sync leaves them on the device. */
    private void posseder(String jsonParchemins) {
        JsonObject moi = new JsonObject();
        moi.addProperty("objectId", idMoi);
        // The scrolls map is keyed by scroll id as a string, with the count owned as value.
        moi.add("parcheminsPossedes", JsonParser.parseString(jsonParchemins));
        serveurParse.serveur.putObject("_User", moi);
        // The same JSON is mirrored on the device, which the scroll spinners read from; the server
        // checks ownership against its own copy.
        InfosJoueur.majParcheminsPossede(idMoi, jsonParchemins);
    }

    private static void choisir(ActivityCreerRejoindrePartie activite, int idSpinner, int position) {
        ((Spinner) activite.findViewById(idSpinner)).setSelection(position);
        // Spinner listeners run through the main looper, so idling applies a selection before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pageSuivante(ActivityCreerRejoindrePartie activite) {
        activite.findViewById(R.id.act_test_bt_suiv).performClick();
        // Advances the looper a second after the tap, so the next page is shown before its widgets
        // are used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static ActivityCreerRejoindrePartie creation() {
        ActivityCreerRejoindrePartie activite = Robolectric.buildActivity(ActivityCreerRejoindrePartie.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activite;
    }

    /** "Créer" then the summary's "Créer"; returns the summary's texts. */
    private static String creer(ActivityCreerRejoindrePartie activite) {
        activite.findViewById(R.id.act_test_bt_creer).performClick();
        // The summary is read before confirming, since the positive button dismisses the dialog.
        String resume = texteDialogue();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Success or refusal arrives as a toast, so the helper waits for any toast; a toast left
        // over from earlier would end the wait at once.
        attendre(() -> ShadowToast.getTextOfLatestToast() != null);
        return resume;
    }

    private JsonObject partie(String nom) {
        JsonObject where = new JsonObject();
        where.addProperty("nomPartie", nom);
        // Takes the first game with that name; get(0) throws if the server stored none.
        return serveurParse.serveur.findObjects("StickyPartie", where).get(0);
    }

    /** The open games, as the home screen's "Rejoindre" shows them, then the row's join button. */
    private ActivityCreerRejoindrePartie rejoindreDepuisLaListe(String nomPartie) {
        // Going through the list gives the screen the join intent that the list builds, rather
        // than one made by hand.
        ListePartiesEnLigne liste = OutilsTestsCloud.ouvrirPartiesOuvertes();
        RecyclerView rv = liste.findViewById(R.id.act_liste_parties_en_ligne_rv);
        View ligne = rv.getChildAt(0);
        // Each join test has a single open game, so it is the first row.
        assertTrue(textes(ligne), textes(ligne).contains(nomPartie) && textes(ligne).contains("Hote"));
        ligne.findViewById(R.id.adt_partie_en_ligne_bt_rejoindre).performClick();
        Intent rejoindre = shadowOf(liste).getNextStartedActivity();
        ActivityCreerRejoindrePartie activite = Robolectric.buildActivity(ActivityCreerRejoindrePartie.class, rejoindre).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The join page shows the game's name, which proves the screen loaded that game.
        assertEquals(nomPartie, ((TextView) activite.findViewById(R.id.act_test_tab3_tv1)).getText().toString());
        return activite;
    }

    private static void rejoindre(ActivityCreerRejoindrePartie activite) {
        activite.findViewById(R.id.act_test_bt_rejoindre).performClick();
        attendre(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    private JsonArray inscription(JsonObject partie, String idJoueur) {
        // Sign-ups map each player id to an array with one object per character that player
        // brings.
        return partie.getAsJsonObject("inscriptions").getAsJsonArray(idJoueur);
    }

    @Test
    public void creerUnePartieChacunPourSoiAvecUnParchemin() {
        // Two copies of scroll 1, so one remains after the game is created.
        posseder("{\"1\":2}");
        ActivityCreerRejoindrePartie activite = creation();
        ((EditText) activite.findViewById(R.id.act_creer_partie_et_nom_partie)).setText("Course du soir");
        pageSuivante(activite);
        // Spinners are set by position; the stored counts checked below show that positions 2 and
        // 4 become 8 and 10 players.
        choisir(activite, R.id.act_creer_partie_sp_nb_joueurs_min, 2);
        choisir(activite, R.id.act_creer_partie_sp_nb_joueurs_max, 4);
        pageSuivante(activite);
        // Position 1 is the Elfe, stored as character id 4 according to the checks below.
        choisir(activite, R.id.act_creer_partie_sp_personnage1, 1);
        // Position 0 of the scroll spinner means no scroll, so position 1 is the first scroll
        // owned.
        choisir(activite, R.id.act_creer_partie_sp_personnage1_parchemin, 1);

        String resume = creer(activite);

        assertTrue(resume, resume.contains("Course du soir") && resume.contains("Chacun pour soi") && resume.contains("Elfe"));
        assertEquals(activite.getString(R.string.creation_partie_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(activite.isFinishing());
        JsonObject partie = partie("Course du soir");
        assertEquals(8, partie.get("nbJoueursMin").getAsInt());
        assertEquals(10, partie.get("nbJoueursMax").getAsInt());
        JsonObject perso = inscription(partie, idMoi).get(0).getAsJsonObject();
        assertEquals(4, perso.get("perso").getAsInt());
        // The character carries its chosen scrolls as an array of ids.
        assertEquals("[1]", perso.get("parchemins").toString());
        // The scroll is spent on the server and on the device.
        assertEquals(1, serveurParse.serveur.getObject("_User", idMoi).getAsJsonObject("parcheminsPossedes").get("1").getAsInt());
        // 2 owned minus 1 spent leaves 1, on the server and on the device alike.
        assertEquals("{\"1\":1}", InfosJoueur.getJSONParcheminsPossedes(idMoi).toString());
    }

    @Test
    public void creerUnePartieEnUnContreUnATroisPersonnages() {
        ActivityCreerRejoindrePartie activite = creation();
        ((EditText) activite.findViewById(R.id.act_creer_partie_et_nom_partie)).setText("Duel");
        // Position 4 of the game-type spinner is one versus one with three characters, as the
        // summary check confirms.
        choisir(activite, R.id.act_creer_partie_sp_type_partie, 4);
        pageSuivante(activite);
        // In this mode the player count is fixed at 2 and shown as text instead of spinners.
        assertEquals(activite.getString(R.string.act_creer_partie_nb_joueurs_fixe, 2),
                ((TextView) activite.findViewById(R.id.act_creer_partie_tv_nb_joueurs_fixe)).getText().toString());
        assertEquals(View.VISIBLE, activite.findViewById(R.id.act_creer_partie_tv_nb_joueurs_fixe).getVisibility());
        pageSuivante(activite);
        assertEquals(View.VISIBLE, activite.findViewById(R.id.act_creer_partie_ll_personnages_1V1).getVisibility());
        choisir(activite, R.id.act_creer_partie_sp_personnage2, 2);
        choisir(activite, R.id.act_creer_partie_sp_personnage3, 3);

        String resume = creer(activite);

        assertTrue(resume, resume.contains("1 contre 1 (3 personnages)"));
        assertEquals(activite.getString(R.string.creation_partie_ok), ShadowToast.getTextOfLatestToast());
        JsonObject partie = partie("Duel");
        assertTrue(partie.get("partieEnUnContreUn").getAsBoolean());
        JsonArray persos = inscription(partie, idMoi);
        // Characters are stored in slot order: slots 2 and 3 took positions 2 and 3, stored as ids
        // 5 and 2.
        assertEquals(3, persos.size());
        assertEquals(5, persos.get(1).getAsJsonObject().get("perso").getAsInt());
        assertEquals(2, persos.get(2).getAsJsonObject().get("perso").getAsInt());
    }

    @Test
    public void leFormulaireSignaleSesIncoherencesEtNeProposeQueCeQueLeJoueurPeut() {
        // A 40-minute turn-time median, in milliseconds, which limits the turn durations offered.
        InfosJoueur.majMediane80Joueur(idMoi, 40 * 60 * 1000);
        // One copy of scroll 3, so the scroll spinner holds the no-scroll entry plus that one.
        posseder("{\"3\":1}");
        ActivityCreerRejoindrePartie activite = creation();
        pageSuivante(activite);
        View avertissement = activite.findViewById(R.id.act_creer_partie_tv_warning_nb_joueurs_incoherents);
        // With the minimum at position 3 and the maximum untouched the warning shows, and setting
        // the maximum to the same position hides it.
        choisir(activite, R.id.act_creer_partie_sp_nb_joueurs_min, 3);
        assertEquals(View.VISIBLE, avertissement.getVisibility());
        choisir(activite, R.id.act_creer_partie_sp_nb_joueurs_max, 3);
        assertEquals(View.GONE, avertissement.getVisibility());
        // A player whose turns take 40 min is offered no shorter limit.
        Spinner durees = activite.findViewById(R.id.act_creer_partie_sp_mediane80);
        // Five durations remain, and position 1 is already 45 minutes, above the 40-minute median.
        assertEquals(5, durees.getCount());
        assertEquals("45 minutes", durees.getItemAtPosition(1).toString());

        pageSuivante(activite);
        Spinner parchemins = activite.findViewById(R.id.act_creer_partie_sp_personnage1_parchemin);
        assertEquals(2, parchemins.getCount());
        assertTrue(parchemins.getItemAtPosition(1).toString().startsWith("Parchemin pointu (x1)"));
        activite.findViewById(R.id.act_creer_partie_iv_infos_personnage1_parchemin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Asking for scroll details with no scroll selected gives an explanatory toast instead.
        assertEquals("Aucun parchemin sélectionné.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leNombreDeToursChoisiResteApresUnAllerRetourDuTypeDePlateau() {
        ActivityCreerRejoindrePartie activite = creation();
        ((EditText) activite.findViewById(R.id.act_creer_partie_et_nom_partie)).setText("Longue course");
        pageSuivante(activite);
        // Position 3 of the laps spinner is stored as 8 laps, per the final check.
        choisir(activite, R.id.act_creer_partie_sp_nb_tours, 3);
        // Custom board, then back to a random one.
        choisir(activite, R.id.act_creer_partie_sp_type_plateau, 1);
        choisir(activite, R.id.act_creer_partie_sp_type_plateau, 0);
        // Switching the board type and back must not reset the laps choice.
        assertEquals(3, ((Spinner) activite.findViewById(R.id.act_creer_partie_sp_nb_tours)).getSelectedItemPosition());
        pageSuivante(activite);

        creer(activite);

        assertEquals(8, partie("Longue course").get("nbToursDeJeu").getAsInt());
    }

    @Test
    public void unParcheminInutilisableEstRefuseMemeSiUnAutreEmplacementEnPorteUnBon() {
        // Two scrolls owned, giving entries at positions 1 and 2 after the no-scroll entry.
        posseder("{\"1\":1,\"9\":1}");
        ActivityCreerRejoindrePartie activite = creation();
        choisir(activite, R.id.act_creer_partie_sp_type_partie, 4);
        // Two page turns reach the character page, where the one-versus-one type shows three
        // slots.
        pageSuivante(activite);
        pageSuivante(activite);
        Spinner parchemin1 = activite.findViewById(R.id.act_creer_partie_sp_personnage1_parchemin);
        assertTrue(parchemin1.getItemAtPosition(2).toString().startsWith("Parchemin à boire"));
        // The third character carries a scroll that anyone may use.
        choisir(activite, R.id.act_creer_partie_sp_personnage3_parchemin, 1);
        assertEquals(1, ((Spinner) activite.findViewById(R.id.act_creer_partie_sp_personnage3_parchemin)).getSelectedItemPosition());

        // An Elfe has no wand, which the scroll to drink needs.
        choisir(activite, R.id.act_creer_partie_sp_personnage1, 1);
        // Choosing a scroll the Elfe cannot use opens a warning dialog, even though slot 3 holds a
        // valid one.
        choisir(activite, R.id.act_creer_partie_sp_personnage1_parchemin, 2);

        assertTrue(texteDialogue(), texteDialogue().contains("Parchemin inutilisable"));
        // The refused choice is undone back to the no-scroll entry.
        assertEquals(0, parchemin1.getSelectedItemPosition());
    }

    @Test
    public void rejoindreUnePartieOuverteDepuisLaListe() throws Exception {
        // A game with only the host signed up, open for joining.
        OutilsTestsCloud.creerPartie(serveurParse, "Partie de Hote", 2, 3, idHote);
        ActivityCreerRejoindrePartie activite = rejoindreDepuisLaListe("Partie de Hote");
        // Without scrolls, the scroll choice is not offered.
        assertEquals(View.GONE, activite.findViewById(R.id.act_creer_partie_sp_personnage1_parchemin).getVisibility());
        Spinner persos = activite.findViewById(R.id.act_creer_partie_sp_personnage1);
        int orc = 0;
        // Finds the Orc by its label rather than relying on a fixed spinner position.
        while (!persos.getItemAtPosition(orc).toString().equals("Orc")) {
            orc++;
        }
        choisir(activite, R.id.act_creer_partie_sp_personnage1, orc);

        rejoindre(activite);

        assertEquals("Tu es inscrit à la partie !", ShadowToast.getTextOfLatestToast());
        assertTrue(activite.isFinishing());
        // The Orc is stored as character id 1.
        assertEquals(1, inscription(partie("Partie de Hote"), idMoi).get(0).getAsJsonObject().get("perso").getAsInt());
    }

    @Test
    public void rejoindreUnePartieEnUnContreUn() throws Exception {
        // Creates the one-versus-one game through the cloud function directly, so the host's three
        // characters are set up without the creation screen.
        Map<String, Object> params = new HashMap<>();
        params.put("nomPartie", "Duel de Hote");
        params.put("isPublic", true);
        params.put("idCreateurPartie", idHote);
        params.put("typePartie", "quotidienne");
        params.put("dureeMaxDeJeu", Integer.MAX_VALUE);
        params.put("freqRepopObj", 3);
        params.put("obj1", 0);
        params.put("obj2", 0);
        params.put("nbJoueursEquipe", 3);
        params.put("jsonIdsPersonnages", "{\"0\":{\"id\":0,\"RS\":\"[13]\",\"parch\":\"[]\"},\"1\":{\"id\":1,\"RS\":\"[13]\",\"parch\":\"[]\"},\"2\":{\"id\":3,\"RS\":\"[13]\",\"parch\":\"[]\"}}");
        params.put("versionCode", 384);
        ParseCloud.callFunction("creerPartieUnContreUn", params);
        ActivityCreerRejoindrePartie activite = rejoindreDepuisLaListe("Duel de Hote");
        assertEquals(View.VISIBLE, activite.findViewById(R.id.act_creer_partie_ll_personnages_1V1).getVisibility());
        // With three characters per side, the four-character block stays hidden.
        assertEquals(View.GONE, activite.findViewById(R.id.act_creer_partie_ll_personnages_1V1_4persos).getVisibility());

        rejoindre(activite);

        assertEquals("Tu es inscrit à la partie !", ShadowToast.getTextOfLatestToast());
        JsonObject partie = partie("Duel de Hote");
        // Joining adds three characters for this player, and with that second player the game is
        // complete.
        assertEquals(3, inscription(partie, idMoi).size());
        assertTrue(partie.get("estComplete").getAsBoolean());
    }

    @Test
    public void rejoindreUnePartieDEquilibrageDonneUnPersonnageAttribue() throws Exception {
        // Created as a normal game, then flagged for balancing by writing partieDEquilibrage onto
        // the same record.
        String idPartie = OutilsTestsCloud.creerPartie(serveurParse, "Equilibrage", 2, 4, idHote);
        JsonObject equilibrage = new JsonObject();
        equilibrage.addProperty("objectId", idPartie);
        equilibrage.addProperty("partieDEquilibrage", true);
        serveurParse.serveur.putObject("StickyPartie", equilibrage);
        ActivityCreerRejoindrePartie activite = rejoindreDepuisLaListe("Equilibrage");
        // No character choice is offered; a notice takes its place.
        assertEquals(View.GONE, activite.findViewById(R.id.act_creer_partie_ll_personnage1).getVisibility());
        assertEquals("Partie d'équilibrage : ton personnage est attribué automatiquement.",
                ((TextView) activite.findViewById(R.id.act_test_tab3_tv_rejoindre_partie)).getText().toString());

        rejoindre(activite);

        assertEquals("Tu es inscrit à la partie !", ShadowToast.getTextOfLatestToast());
        // The host plays a Nain: the server balances with an Orc.
        assertEquals(1, inscription(partie("Equilibrage"), idMoi).get(0).getAsJsonObject().get("perso").getAsInt());
    }

    @Test
    public void leServeurRefuseCeQueLEcranCroyaitPossible() throws Exception {
        // The device still counts a scroll that the server knows is spent.
        InfosJoueur.majParcheminsPossede(idMoi, "{\"1\":1}");
        // Only the device copy was set, so the screen offers the scroll and the server refuses it.
        ActivityCreerRejoindrePartie creation = creation();
        pageSuivante(creation);
        pageSuivante(creation);
        choisir(creation, R.id.act_creer_partie_sp_personnage1_parchemin, 1);
        creer(creation);
        assertEquals("Tu ne possèdes pas ce parchemin.", ShadowToast.getTextOfLatestToast());
        // After the refusal the screen stays open and no game is stored.
        assertFalse(creation.isFinishing());
        assertTrue(serveurParse.serveur.findObjects("StickyPartie", null).isEmpty());

        // The game filled up while the player chose a character.
        String idPartie = OutilsTestsCloud.creerPartie(serveurParse, "Presque pleine", 2, 2, idHote);
        // Clears the earlier refusal toast, so that rejoindre waits for the new one instead of
        // returning at once.
        ShadowToast.reset();
        ActivityCreerRejoindrePartie rejoindre = rejoindreDepuisLaListe("Presque pleine");
        Map<String, Object> ajout = new HashMap<>();
        ajout.put("idJoueur", serveurParse.serveur.createUser("Rapide", "mdp", null, 0));
        ajout.put("idPartie", idPartie);
        ajout.put("idPersonnage", 0);
        ajout.put("versionCode", 384);
        // Another player takes the last seat through the cloud function after the screen has
        // loaded the game, so the screen still shows it as joinable.
        ParseCloud.callFunction("ajouterJoueurAPartie", ajout);
        rejoindre(rejoindre);
        assertEquals("Cette partie est complète.", ShadowToast.getTextOfLatestToast());
        // A refused join also leaves the screen open.
        assertFalse(rejoindre.isFinishing());
    }
}
