/*
 * Robolectric tests of the scroll shop screen, run against the Parse server that the rule
 * provides. Each test empties ObjectBox and logs a player in with 150 gold. It then opens the
 * shop, waits for its list and buys the first row through the row's confirm dialog. One test
 * follows a successful purchase on screen and in the stored user. The other makes the server's
 * balance differ from the screen's, so the server refuses first and the refreshed screen then
 * refuses by itself.
 */
package com.alvabex.fantasyracing.activities.cloud.achats;

import static com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud.attendre;
import static com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud.connecter;
import static com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud.texteDialogue;
import static com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud.textes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.ServeurParseRule;
import com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EchoppeTest {

    /**
     * The rule supplies the server each test talks to; its serveur field is read and written
     * directly to seed data and to check what was stored.
     */
    @Rule
    public final ServeurParseRule serveurParse = new ServeurParseRule();

    private String idJoueur;

    @Before
    public void connecterJoueur() throws Exception {
        OutilsTestsCloud.viderObjectBox();
        // The returned object id is kept so this player's _User record can be read back from the
        // server after a purchase.
        idJoueur = connecter(serveurParse, "Marchand", 150);
    }

    private Echoppe ouvrirEchoppe() {
        // setup() drives the activity through create, start and resume, so its views exist once
        // get() returns.
        Echoppe echoppe = Robolectric.buildActivity(Echoppe.class).setup().get();
        RecyclerView rv = echoppe.findViewById(R.id.act_echoppe_rv);
        // The list fills asynchronously; polling until a row is bound keeps later getChildAt(0)
        // calls from returning null.
        attendre(() -> rv.getChildCount() > 0);
        return echoppe;
    }

    /** The first row, ParcheminBucolique (id 1), bought at the stand-in's price of 100 gold. */
    private void acheterPremierParchemin(Echoppe echoppe) {
        RecyclerView rv = echoppe.findViewById(R.id.act_echoppe_rv);
        // Tapping the row only opens a confirm dialog; the purchase is sent when that dialog's
        // positive button is clicked.
        rv.getChildAt(0).findViewById(R.id.adapter_parchemin_ll_global).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void acheterUnParcheminAvecSonOrFaitBaisserLeSoldeEtMonterLeNombrePossede() {
        Echoppe echoppe = ouvrirEchoppe();
        TextView tvSolde = echoppe.findViewById(R.id.act_echoppe_tv_solde);
        RecyclerView rv = echoppe.findViewById(R.id.act_echoppe_rv);
        assertEquals("Ton solde : 150 PO", tvSolde.getText().toString());
        String ligne = textes(rv.getChildAt(0));
        assertTrue(ligne, ligne.contains("Parchemin bucolique") && ligne.contains("En ta possession : 0"));

        acheterPremierParchemin(echoppe);
        // The result dialog appears only after the server answers, so its text is polled rather
        // than read at once.
        attendre(() -> texteDialogue().contains("Parchemin acheté"));

        // Traced: 150 gold minus the 100-gold price leaves 50, and the owned count goes from 0 to
        // 1.
        assertTrue(texteDialogue(), texteDialogue().contains("Tu possèdes maintenant 1 exemplaire(s) de ce parchemin. Il te reste 50 PO."));
        assertEquals("Ton solde : 50 PO", tvSolde.getText().toString());
        assertTrue(textes(rv.getChildAt(0)), textes(rv.getChildAt(0)).contains("En ta possession : 1"));
        // The purchase is the server's: a new visit shows what it stored.
        assertEquals(1, serveurParse.serveur.getObject("_User", idJoueur).getAsJsonObject("parcheminsPossedes").get("1").getAsInt());
    }

    @Test
    public void sansAssezDOrLAchatEstRefuseParLEchoppePuisParLeServeur() {
        Echoppe echoppe = ouvrirEchoppe();
        // The gold went elsewhere after the list was shown: the screen's check passes, the server's does not.
        JsonObject joueur = new JsonObject();
        joueur.addProperty("objectId", idJoueur);
        // 40 is below the 100-gold price, while the screen still holds the 150 it loaded.
        joueur.addProperty("nbPOs", 40);
        serveurParse.serveur.putObject("_User", joueur);

        acheterPremierParchemin(echoppe);
        attendre(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server's refusal arrives as a toast and leaves the displayed balance at 150.
        assertEquals(echoppe.getString(R.string.parse_erreur_parchemin_pas_assez_dor), ShadowToast.getTextOfLatestToast());
        assertEquals("Ton solde : 150 PO", ((TextView) echoppe.findViewById(R.id.act_echoppe_tv_solde)).getText().toString());

        // Refreshed, the screen knows the balance and refuses by itself.
        echoppe.findViewById(R.id.act_echoppe_bt_rafraichir).performClick();
        // The second tap must wait for the refreshed balance, so the screen's own check compares
        // 100 against 40.
        attendre(() -> ((TextView) echoppe.findViewById(R.id.act_echoppe_tv_solde)).getText().toString().contains("40"));
        ((RecyclerView) echoppe.findViewById(R.id.act_echoppe_rv)).getChildAt(0).findViewById(R.id.adapter_parchemin_ll_global).performClick();
        assertTrue(texteDialogue(), texteDialogue().contains("coûte 100 PO, mais tu n'as que 40 PO"));
        // Neither refusal wrote anything, so the player's owned-scrolls object stays empty.
        assertEquals(0, serveurParse.serveur.getObject("_User", idJoueur).getAsJsonObject("parcheminsPossedes").size());
    }
}
