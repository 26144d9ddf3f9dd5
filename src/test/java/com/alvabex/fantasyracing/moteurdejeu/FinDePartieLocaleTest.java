/*
 * Plays a complete local game through PartieLocale, giving the simplest answer to each request
 * until attendreInteraction returns null. The checks then cover the turn count, the end-of-game
 * console lines, the ranking and its order, the JSON that FinDePartie builds from that ranking,
 * and the stored game state. caseLibre and jouerSimplement pick the answers: dice values, a free
 * cell, doing nothing, and refusing the horn.
 */
package com.alvabex.fantasyracing.moteurdejeu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvabex.fantasyracing.interfacesMoteurs.des.TypeDes;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The whole local game, up to its last turn and the final ranking.
 */
@RunWith(RobolectricTestRunner.class)
public class FinDePartieLocaleTest {

    @Test
    public void dernierTourEtClassement() {
        PartieLocale partie = new PartieLocale();
        ResultatStepJeu demande = partie.attendreInteraction();
        // The 1000-request cap stops a game that never ends, and the assertNull below then fails.
        for (int i = 0; i < 1000 && demande != null; i++) {
            jouerSimplement(partie, demande);
            demande = partie.attendreInteraction();
        }
        assertNull(demande);

        assertTrue(partie.console.contains("Tour 5 : voici l'ordre de jeu."));
        // The game ends during turn 5, the turn the console last announced.
        assertEquals(5, partie.moteur.numeroDuTour());
        List<Joueur> classement = partie.moteur.recupererListeJoueursOrdonneeSelonclassement();
        // After the end line come the winner, a header, and then one line per player in ranking
        // order.
        int fin = partie.console.indexOf("La partie est terminée !");
        assertEquals("Victoire de " + classement.get(0).getNom() + ", bravo !", partie.console.get(fin + 1));
        assertEquals("Classement final :", partie.console.get(fin + 2));
        for (int i = 0; i < classement.size(); i++) {
            assertEquals(classement.get(i).getNom() + " : " + classement.get(i).getScore() + " points", partie.console.get(fin + 3 + i));
            // getClassementJoueur gives 1-based ranks, matching the ranking list's order.
            assertEquals(i + 1, partie.moteur.getClassementJoueur(classement.get(i).getId()));
        }
        for (int i = 1; i < classement.size(); i++) {
            // Scores never increase down the ranking; equal scores are allowed.
            assertTrue(classement.get(i - 1).getScore() >= classement.get(i).getScore());
        }
        // What an online game publishes: the same ranking, rank by rank.
        JsonArray publie = JsonParser.parseString(new FinDePartie(classement).build(partie.moteur.stickyPartieCourante)).getAsJsonArray();
        // One entry per player, six in all; the last one holds the lowest score and rank 6.
        assertEquals(6, publie.size());
        assertEquals(classement.get(5).getScore(), publie.get(5).getAsJsonObject().get("scoreJoueur").getAsInt());
        assertEquals(6, publie.get(5).getAsJsonObject().get("classement").getAsInt());

        // The game is stored as over, and nothing more is played.
        assertTrue(StickyPartie.getBox().get(partie.moteur.getStickyPartieId()).isPartieEsTerminee());
        // Once the game is over, another step produces no result.
        assertNull(partie.moteur.jouerStep());
    }

    /** The first cell offered where no other player stands, so that no combat starts again and again. */
    private static SPoint caseLibre(PartieLocale partie, ResultatStepJeu demande) {
        List<SPoint> occupees = new ArrayList<>();
        for (Joueur joueur : partie.moteur.recupererListeJoueurs()) {
            if (joueur.getId() != demande.getIdJoueurSelectionnantCase()) {
                occupees.add(joueur.getPositionSurPlateau());
            }
        }
        for (SPoint offerte : PartieLocale.coordonnees(demande.getDemanderSelectionCases())) {
            if (!occupees.contains(offerte)) {
                return offerte;
            }
        }
        return demande.getDemanderSelectionCases().get(0).getCoordonneesCase();
    }

    /** The plainest answers: small dice, the first cell offered, no action, no horn. */
    private static void jouerSimplement(PartieLocale partie, ResultatStepJeu demande) {
        if (demande.desALancer != null) {
            List<Integer> valeurs = new ArrayList<>();
            for (TypeDes type : TypeDes.values()) {
                for (int n = 0; n < demande.desALancer.getOrDefault(type, 0); n++) {
                    // A gift die always gets 7 and a combat die 50. Each other die gets its
                    // minimum plus its index, so two dice of one type (for example 1 and 2 from a
                    // minimum of 1) never show the same value.
                    valeurs.add(type == TypeDes.DKDO ? 7 : type == TypeDes.DCOMBAT ? 50 : type.getValeurMin() + n);
                }
            }
            // The values follow TypeDes order, the same order PartieLocale.lancerLesDes uses to
            // assign them.
            partie.lancerLesDes(demande, valeurs.stream().mapToInt(Integer::intValue).toArray());
        } else if (demande.auMoinsUneCaseSelectionnable()) {
            partie.selectionnerCase(demande, caseLibre(partie, demande));
        } else if (demande.choixPourAction != null) {
            partie.neRienFaire();
        } else if (demande.isChoixPourKlaxon()) {
            partie.choisirKlaxon(false);
        } else {
            fail("demande inattendue : " + demande);
        }
    }
}
