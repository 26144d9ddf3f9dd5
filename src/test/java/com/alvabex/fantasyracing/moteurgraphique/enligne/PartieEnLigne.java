package com.alvabex.fantasyracing.moteurgraphique.enligne;

import static com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud.attendre;
import static com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud.textes;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.listepartiesenligne.ListePartiesEnLigne;
import com.alvabex.fantasyracing.moteurgraphique.jeu.EcranDeJeu;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils.TypeSprites;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/**
 * An online game as the player reaches it: from "Mes parties" (ListePartiesEnLigne), a row's
 * button opens the game screen with the extras the list gives it; there the player taps through
 * whatever the screen asks during a turn.
 */
final class PartieEnLigne {

    private PartieEnLigne() {
    }

    /**
     * Taps this button of the game's row ("Démarrer" is confirmed in its popup); returns the
     * intent of the game screen that the list starts, the list going to the background.
     */
    static Intent jeuLanceDepuisLaListe(String nomPartie, int idBouton) {
        ActivityController<ListePartiesEnLigne> controleur = Robolectric.buildActivity(ListePartiesEnLigne.class,
                new Intent(RuntimeEnvironment.getApplication(), ListePartiesEnLigne.class)).setup();
        ListePartiesEnLigne liste = controleur.get();
        RecyclerView rv = liste.findViewById(R.id.act_liste_parties_en_ligne_rv);
        attendre(() -> rv.getChildCount() > 0);
        // A row's buttons answer one tap a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (textes(rv.getChildAt(i)).contains(nomPartie)) {
                rv.getChildAt(i).findViewById(idBouton).performClick();
            }
        }
        // The popup may come only once a game screen still closing has let its engine go.
        attendre(() -> {
            if (liste.findViewById(R.id.act_mesparties_menupopup_generique).getVisibility() == View.VISIBLE) {
                liste.findViewById(R.id.menupopup_generique_cl_oui).performClick();
            }
            return shadowOf(liste).peekNextStartedActivity() != null;
        });
        Intent jeu = shadowOf(liste).getNextStartedActivity();
        controleur.pause().stop();
        return jeu;
    }

    /**
     * The local player's turn, tapped through: the dice track and its validation, an offered cell
     * twice (the board dragged first so that it lies above the consoles) and "do nothing" twice
     * as the action. Ends when the active player is no longer local, with the game, or with a
     * fight (whose outcome may wait for the other player's phone).
     */
    static void jouerMonTour(EcranDeJeu ecran) {
        String finDePartie = ecran.mg.getString(R.string.partie_terminee_1);
        String combat = ecran.mg.getString(R.string.partie_en_cours_declenche_combat_m);
        long fin = System.currentTimeMillis() + 40_000;
        while (ecran.mg.joueurActifEstUnJoueurLocal() && !ecran.console().contains(finDePartie) && !ecran.console().contains(combat)) {
            if (System.currentTimeMillis() > fin) {
                throw new AssertionError("tour sans fin : " + ecran.console());
            }
            ecran.image();
            if (!ecran.actionPermise()) {
                continue;
            }
            SSprite cible = premier(ecran, TypeSprites.ValidationLancerDes, TypeSprites.ActionDormirOff, TypeSprites.ActionDormirOn);
            if (cible == null) {
                // A cell within the board's width (sideways moves may point past its edges), a
                // plain one first: green and red ones hold a fight, a shock or a hole.
                for (TypeSprites surbrillances : List.of(TypeSprites.SurbrillanceCase, TypeSprites.SurbrillanceCaseVerte,
                        TypeSprites.SurbrillanceCaseRouge)) {
                    for (SSprite surbrillance : ecran.affiches(SSprite.class, surbrillances)) {
                        if (cible == null && surbrillance.getBounds().centerX() > 0 && surbrillance.getBounds().centerX() < 400) {
                            cible = surbrillance;
                            ecran.glisser(200, 300, 0, 300 - cible.getBounds().centerY());
                        }
                    }
                }
            }
            if (cible == null) {
                cible = premier(ecran, TypeSprites.PisteDeDes);
            }
            if (cible != null) {
                ecran.toucher(cible.getBounds().centerX(), cible.getBounds().centerY());
            }
        }
    }

    static SSprite premier(EcranDeJeu ecran, TypeSprites... types) {
        for (TypeSprites type : types) {
            List<SSprite> sprites = ecran.affiches(SSprite.class, type);
            if (!sprites.isEmpty()) {
                return sprites.get(0);
            }
        }
        return null;
    }
}
