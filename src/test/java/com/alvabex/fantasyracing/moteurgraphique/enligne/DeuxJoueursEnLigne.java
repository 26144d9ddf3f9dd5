package com.alvabex.fantasyracing.moteurgraphique.enligne;

import static com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud.connecter;

import com.alvabex.fantasyracing.ServeurParseRule;
import com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud;
import com.alvabex.fantasyracing.moteurdejeu.StickyMoteur;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie_;
import com.alvabex.fantasyracing.moteurgraphique.jeu.EcranDeJeu;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;

import java.util.ArrayList;
import java.util.List;

/**
 * Two players of an online game, "Moi" logged in and "Rival", against the stand-in server; each
 * phone is the app on this JVM, logged in as its player. Game screens opened are left after the
 * test.
 */
abstract class DeuxJoueursEnLigne {

    @Rule
    public final ServeurParseRule serveurParse = new ServeurParseRule();

    String idMoi;
    String idRival;
    final List<EcranDeJeu> ecrans = new ArrayList<>();

    @Before
    public void connecterJoueur() throws Exception {
        OutilsTestsCloud.viderObjectBox();
        idRival = serveurParse.serveur.createUser("Rival", "mdp", null, 0);
        idMoi = connecter(serveurParse, "Moi", 0);
    }

    @After
    public void quitter() {
        for (EcranDeJeu ecran : ecrans) {
            ecran.quitter();
        }
    }

    /** The game screen that the list opens from this button of the game's row. */
    EcranDeJeu ouvrir(String nomPartie, int idBouton) {
        EcranDeJeu ecran = new EcranDeJeu(PartieEnLigne.jeuLanceDepuisLaListe(nomPartie, idBouton));
        ecrans.add(ecran);
        ecran.attendreLaPartie();
        return ecran;
    }

    /**
     * Frames until the server holds this player as the game's active player, and the phone no
     * longer waits for that answer.
     */
    void attendreLaMainPour(EcranDeJeu ecran, String idPartie, String idJoueur) {
        ecran.attendre(() -> serveurParse.serveur.getObject("StickyPartie", idPartie).get("joueurActif").getAsString().equals(idJoueur)
                && StickyPartie.getBox().query(StickyPartie_.onlineId.equal(idPartie)).build().findFirst()
                .getAttenteServeurCourante() == StickyMoteur.AttenteRetourServeur.PasEnAttente);
    }
}
