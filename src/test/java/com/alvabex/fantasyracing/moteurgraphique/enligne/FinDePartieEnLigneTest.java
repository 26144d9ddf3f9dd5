package com.alvabex.fantasyracing.moteurgraphique.enligne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud;
import com.alvabex.fantasyracing.moteurgraphique.jeu.EcranDeJeu;
import com.google.gson.JsonObject;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The end of an online game: published once by the last player, its ranking shown. A class of
 * its own, so in a JVM of its own: it is the one test that switches the phone's Parse user while
 * a game's live queries run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-mdpi", shadows = TravauxDesServices.class)
public class FinDePartieEnLigneTest extends DeuxJoueursEnLigne {

    /**
     * A one-turn game, Rival first: Rival's phone starts it, plays its turn and leaves; my phone
     * loads it for the first time, replays Rival's turn and plays the last one. Returns its id.
     */
    private String finaleJouee(String nomPartie) throws Exception {
        String idPartie = OutilsTestsCloud.creerPartie(serveurParse, nomPartie, 2, 2, idRival, idMoi);
        JsonObject unSeulTour = new JsonObject();
        unSeulTour.addProperty("objectId", idPartie);
        unSeulTour.addProperty("nbToursDeJeu", 1);
        serveurParse.serveur.putObject("StickyPartie", unSeulTour);
        ParseUser.logIn("Rival", "mdp");
        EcranDeJeu ecranRival = ouvrir(nomPartie, R.id.adt_partie_en_ligne_bt_demarrer);
        PartieEnLigne.jouerMonTour(ecranRival);
        attendreLaMainPour(ecranRival, idPartie, idMoi);
        ecranRival.quitter();
        ParseUser.logIn("Moi", "mdp-Moi");
        OutilsTestsCloud.viderObjectBox();
        EcranDeJeu ecran = ouvrir(nomPartie, R.id.adt_partie_en_ligne_bt_charger);
        ecran.attendre(() -> ecran.mg.joueurActifEstUnJoueurLocal());
        assertTrue(ecran.console().contains("Rival a terminé sa phase d'action."));
        PartieEnLigne.jouerMonTour(ecran);
        return idPartie;
    }

    @Test
    public void laFinDePartieEstPublieeParLeDernierJoueurEtSonClassementAffiche() throws Exception {
        // A fight in my turn may wait for Rival's answer (his shield, his bonus move), and his
        // phone has left; and a turn may offer what the taps of PartieEnLigne do not play: the game
        // is then played again, up to four times (fights keep their own test).
        String combat = RuntimeEnvironment.getApplication().getString(R.string.partie_en_cours_declenche_combat_m);
        String idPartie = null;
        for (int essai = 1; idPartie == null; essai++) {
            try {
                idPartie = finaleJouee("Finale " + essai);
            } catch (AssertionError e) {
                if (essai == 4) {
                    throw e;
                }
            }
            if (idPartie != null && ecrans.get(ecrans.size() - 1).console().contains(combat) && essai < 4) {
                idPartie = null;
            }
            if (idPartie == null) {
                quitter();
            }
        }
        EcranDeJeu ecran = ecrans.get(ecrans.size() - 1);
        ecran.attendre(() -> ecran.console().contains("PO)"));

        JsonObject partie = serveurParse.serveur.getObject("StickyPartie", idPartie);
        assertTrue(partie.get("finDePartiePubliee").getAsBoolean());
        assertEquals(1, serveurParse.serveur.findObjects("FinDePartie", null).size());
        // The ranking with the points and gold that the server gave: 10 PC to the winner.
        String console = ecran.console();
        String classement = console.substring(console.indexOf("Classement final :"));
        String premier = partie.getAsJsonObject("classement").getAsJsonObject("1").get("pseudo").getAsString();
        assertTrue(classement, classement.contains("\n" + premier + " : "));
        assertTrue(classement, classement.indexOf("(+10 PC") < classement.indexOf("(+0 PC"));
    }
}
