/*
 * Robolectric tests of logging in against the rule's server. The first logs in from the home
 * screen, which starts the login screen for a result and then shows the player's name and gold.
 * The others cover a wrong password and the address checks of the forgotten-password flow. Local
 * player data lives in ObjectBox, which is emptied before each test. Where its native library
 * cannot load, the tests are skipped rather than failed.
 */
package com.alvabex.fantasyracing.activities.cloud.gestioncompte;

import static com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud.attendre;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.ServeurParseRule;
import com.alvabex.fantasyracing.activities.accueil.AccueilV2;
import com.alvabex.fantasyracing.cloudcode.localdata.InfosJoueur;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;
import com.parse.ParseUser;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SeConnecterTest {

    @Rule
    public final ServeurParseRule serveurParse = new ServeurParseRule();

    @Before
    public void preparer() {
        try {
            ObjectBox.get().removeAllObjects();
        } catch (LinkageError e) {
            // Marks the test as skipped rather than failed when the native library cannot be
            // linked.
            Assume.assumeNoException("ObjectBox native library", e);
        }
    }

    @Test
    public void seConnecterDepuisLAccueilMontreLaJoueuseEtSonOr() {
        // Created with 75 gold on the server, while the device's stored balance stays 0 until the
        // home screen syncs after login.
        String id = serveurParse.serveur.createUser("Zoe", "Motdepasse1", "zoe@exemple.fr", 75);
        AccueilV2 accueil = Robolectric.buildActivity(AccueilV2.class).setup().get();
        // Lets the home screen finish its startup work before the connect button is tapped.
        shadowOf(Looper.getMainLooper()).idle();

        accueil.findViewById(R.id.act_acc_v2_back_bt_connexion).performClick();
        // The home screen waits for a result, so the login screen is built from the exact intent
        // it asked for.
        ShadowActivity.IntentForResult demande = shadowOf(accueil).getNextStartedActivityForResult();
        assertEquals(SeConnecter.class.getName(), demande.intent.getComponent().getClassName());

        SeConnecter seConnecter = Robolectric.buildActivity(SeConnecter.class, demande.intent).setup().get();
        ((EditText) seConnecter.findViewById(R.id.act_se_connecter_et_pseudo)).setText("Zoe");
        ((EditText) seConnecter.findViewById(R.id.act_se_connecter_et_mdp)).setText("Motdepasse1");
        seConnecter.findViewById(R.id.act_se_connecter_bt_se_connecter).performClick();
        // Login is asynchronous; the screen finishing is the signal that it succeeded.
        attendre(seConnecter::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(seConnecter).getResultCode());
        Intent resultat = shadowOf(seConnecter).getResultIntent();
        assertEquals("Zoe", resultat.getStringExtra(SeConnecter.EXTRA_CONNEX_OK_NOM_UTIL));
        assertEquals(id, ParseUser.getCurrentUser().getObjectId());
        // Login alone does not copy the gold to the device, so the local balance is still 0.
        assertEquals(0, InfosJoueur.getSoldeJoueur(id));

        // Robolectric does not route the result by itself, so it is handed back to the home screen
        // explicitly.
        shadowOf(accueil).receiveResult(demande.intent, Activity.RESULT_OK, resultat);
        assertTrue(ShadowToast.showedToast("Bienvenue Zoe, tu es connecté !"));
        TextView tvPO = accueil.findViewById(R.id.act_acc_v2_tv_po);
        // The gold is fetched only after the result arrives, so the label is polled until it shows
        // 75.
        attendre(() -> "75".equals(tvPO.getText().toString()));
        assertEquals("Zoe", ((TextView) accueil.findViewById(R.id.act_acc_v2_tv_nom_joueur)).getText().toString());
        assertEquals(View.GONE, accueil.findViewById(R.id.act_acc_v2_cl_bt_connexion).getVisibility());
        // By now the home screen's sync has stored the server's 75 locally.
        assertEquals(75, InfosJoueur.getSoldeJoueur(id));
    }

    @Test
    public void unMauvaisMotDePasseEstRefuse() {
        serveurParse.serveur.createUser("Zoe", "Motdepasse1", null, 0);
        SeConnecter seConnecter = Robolectric.buildActivity(SeConnecter.class).setup().get();
        ((EditText) seConnecter.findViewById(R.id.act_se_connecter_et_pseudo)).setText("Zoe");
        ((EditText) seConnecter.findViewById(R.id.act_se_connecter_et_mdp)).setText("Motdepasse2");
        seConnecter.findViewById(R.id.act_se_connecter_bt_se_connecter).performClick();
        attendre(() -> ShadowToast.showedToast(seConnecter.getString(R.string.erreur_login)));

        assertNull(ParseUser.getCurrentUser());
        assertFalse(seConnecter.isFinishing());
        // The failed attempt logs nobody in, keeps the screen open and hides its progress view.
        assertEquals(View.GONE, seConnecter.findViewById(R.id.act_se_connecter_chgt).getVisibility());
    }

    @Test
    public void motDePasseOublieVerifieLAdresseAvantDEnvoyer() {
        serveurParse.serveur.createUser("Zoe", "Motdepasse1", "zoe@exemple.fr", 0);
        SeConnecter seConnecter = Robolectric.buildActivity(SeConnecter.class).setup().get();
        EditText email = seConnecter.findViewById(R.id.act_se_connecter_et_email);
        View reinitialiser = seConnecter.findViewById(R.id.act_se_connecter_mdp_oublie);

        // Each tap meets a different check, and the address is changed between taps: empty,
        // malformed, belonging to no account, then that of the account created above, which gets
        // the sent message.
        reinitialiser.performClick();
        attendre(() -> ShadowToast.showedToast(seConnecter.getString(R.string.erreur_mdp_oublie_email_vide)));
        email.setText("zoe-exemple.fr");
        reinitialiser.performClick();
        attendre(() -> ShadowToast.showedToast(seConnecter.getString(R.string.act_creer_compte_erreur_email)));
        email.setText("bob@exemple.fr");
        reinitialiser.performClick();
        attendre(() -> ShadowToast.showedToast(seConnecter.getString(R.string.erreur_mdp_oublie_email_invalide)));
        email.setText("zoe@exemple.fr");
        reinitialiser.performClick();
        attendre(() -> ShadowToast.showedToast(seConnecter.getString(R.string.act_se_connecter_mdp_oublie_mail_envoye)));
    }
}
