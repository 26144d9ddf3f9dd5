/*
 * Robolectric tests of the account-creation screen. Fields are filled through saisir and the
 * create button is tapped. The outcome is read from toasts, the current Parse user, the activity's
 * finishing state, its progress view and the server's _User records. One test shows that a refused
 * beta key stops creation with nothing stored. The other walks through each kind of bad input in
 * turn and checks that none reaches the server.
 */
package com.alvabex.fantasyracing.activities.cloud.gestioncompte;

import static com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud.attendre;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.ServeurParseRule;
import com.parse.ParseUser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreerCompteTest {

    @Rule
    public final ServeurParseRule serveurParse = new ServeurParseRule();

    @Test
    public void laCleBetaRefuseeNeCreeAucunCompte() {
        // No one is logged in beforehand, so getCurrentUser staying null proves the failed attempt
        // logged nobody in.
        CreerCompte creerCompte = Robolectric.buildActivity(CreerCompte.class).setup().get();
        saisir(creerCompte, "Zoella", "zoe@exemple.fr", "Motdepasse1", "Motdepasse1");
        ((EditText) creerCompte.findViewById(R.id.act_creer_compte_et_betakey)).setText("BETA-2024");

        creerCompte.findViewById(R.id.act_creer_compte_bt_creer).performClick();
        // The refusal comes back asynchronously, so the toast is polled.
        attendre(() -> ShadowToast.showedToast(creerCompte.getString(R.string.erreur_betakey_non_valide)));

        assertTrue(serveurParse.serveur.findObjects("_User", null).isEmpty());
        assertNull(ParseUser.getCurrentUser());
        assertFalse(creerCompte.isFinishing());
        // The progress view is hidden again after the failure, leaving the form ready for another
        // try.
        assertEquals(View.GONE, creerCompte.findViewById(R.id.act_creer_compte_chgt).getVisibility());
    }

    @Test
    public void lesSaisiesInvalidesSontSignaleesUneAUne() {
        CreerCompte creerCompte = Robolectric.buildActivity(CreerCompte.class).setup().get();
        View creer = creerCompte.findViewById(R.id.act_creer_compte_bt_creer);

        // Each step fixes the previous error and introduces the next one, so each toast pins a
        // single check: a three-letter pseudo, a '#' in it, an address without a domain suffix,
        // mismatched passwords, a password without a capital, then a four-character one.
        saisir(creerCompte, "Zoe", "zoe@exemple.fr", "Motdepasse1", "Motdepasse1");
        creer.performClick();
        assertTrue(ShadowToast.showedToast(creerCompte.getString(R.string.act_creer_compte_erreur_pseudo)));
        saisir(creerCompte, "Zo#e", "zoe@exemple.fr", "Motdepasse1", "Motdepasse1");
        creer.performClick();
        assertTrue(ShadowToast.showedToast(creerCompte.getString(R.string.act_creer_compte_erreur_pseudo_diese)));
        saisir(creerCompte, "Zoella", "zoe@exemple", "Motdepasse1", "Motdepasse1");
        creer.performClick();
        assertTrue(ShadowToast.showedToast(creerCompte.getString(R.string.act_creer_compte_erreur_email)));
        saisir(creerCompte, "Zoella", "zoe@exemple.fr", "Motdepasse1", "Motdepasse2");
        creer.performClick();
        assertTrue(ShadowToast.showedToast(creerCompte.getString(R.string.act_creer_compte_erreur_mdp_non_confirme)));
        saisir(creerCompte, "Zoella", "zoe@exemple.fr", "motdepasse1", "motdepasse1");
        creer.performClick();
        assertTrue(ShadowToast.showedToast(creerCompte.getString(R.string.act_creer_compte_erreur_mdp)));
        saisir(creerCompte, "Zoella", "zoe@exemple.fr", "Mdp1", "Mdp1");
        // The previous step already showed this same message, so the history is cleared and only
        // this tap can satisfy the check.
        ShadowToast.reset();
        creer.performClick();
        assertTrue(ShadowToast.showedToast(creerCompte.getString(R.string.act_creer_compte_erreur_mdp)));

        // No input error reached the server.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(serveurParse.serveur.findObjects("_User", null).isEmpty());
    }

    /**
     * Sets all four fields on every call, so each step replaces the whole form rather than keeping
     * earlier values.
     */
    private static void saisir(CreerCompte creerCompte, String pseudo, String email, String mdp, String confirmation) {
        ((EditText) creerCompte.findViewById(R.id.act_creer_compte_et_pseudo)).setText(pseudo);
        ((EditText) creerCompte.findViewById(R.id.act_creer_compte_et_email)).setText(email);
        ((EditText) creerCompte.findViewById(R.id.act_creer_compte_et_mdp)).setText(mdp);
        ((EditText) creerCompte.findViewById(R.id.act_creer_compte_et_mdp_confirm)).setText(confirmation);
    }
}
