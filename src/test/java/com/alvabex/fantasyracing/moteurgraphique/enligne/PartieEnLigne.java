package com.alvabex.fantasyracing.moteurgraphique.enligne;

import static com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud.attendre;
import static com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud.ouvrirPartiesOuvertes;
import static com.alvabex.fantasyracing.activities.cloud.OutilsTestsCloud.textes;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.creerrejoindrepartie.ActivityCreerRejoindrePartie;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.listepartiesenligne.ListePartiesEnLigne;
import com.alvabex.fantasyracing.moteurgraphique.jeu.EcranDeJeu;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils.TypeSprites;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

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
     * Creates a game on the creation screen as the logged-in player: its name, this kind ("type de
     * partie" position), the first values offered elsewhere, then "Créer" and the summary's "Créer".
     */
    static void creerDepuisLEcran(String nomPartie, int positionTypePartie) {
        ActivityCreerRejoindrePartie activite = Robolectric.buildActivity(ActivityCreerRejoindrePartie.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activite.findViewById(R.id.act_creer_partie_et_nom_partie)).setText(nomPartie);
        ((Spinner) activite.findViewById(R.id.act_creer_partie_sp_type_partie)).setSelection(positionTypePartie);
        shadowOf(Looper.getMainLooper()).idle();
        activite.findViewById(R.id.act_test_bt_creer).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        attendre(activite::isFinishing);
    }

    /** Joins the game as the logged-in player from the open games' list, with the characters offered first. */
    static void rejoindreDepuisLaListe(String nomPartie) {
        ListePartiesEnLigne liste = ouvrirPartiesOuvertes();
        RecyclerView rv = liste.findViewById(R.id.act_liste_parties_en_ligne_rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (textes(rv.getChildAt(i)).contains(nomPartie)) {
                rv.getChildAt(i).findViewById(R.id.adt_partie_en_ligne_bt_rejoindre).performClick();
            }
        }
        ActivityCreerRejoindrePartie activite = Robolectric.buildActivity(ActivityCreerRejoindrePartie.class,
                shadowOf(liste).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activite.findViewById(R.id.act_test_bt_rejoindre).performClick();
        attendre(activite::isFinishing);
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
        long fin = 0;
        long idJoueur = -1;
        while (ecran.mg.joueurActifEstUnJoueurLocal() && !ecran.console().contains(finDePartie) && !ecran.console().contains(combat)) {
            // 40 s for each local character (three or four of them in one against one).
            if (ecran.mg.getJoueurActif().getId() != idJoueur) {
                idJoueur = ecran.mg.getJoueurActif().getId();
                fin = System.currentTimeMillis() + 40_000;
            }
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
