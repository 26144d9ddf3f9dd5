package com.alvabex.fantasyracing.moteurdejeu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvabex.fantasyracing.interfacesMoteurs.des.TypeDes;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SousScoreJoueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ReglesSpeciales;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * The rules a player meets on the board of the local game: the thief's start, a gift chest, a hole
 * and the combat on the way out of it; then the branches they rest on: doubles and the Rapide die,
 * the wall and the shortcut, a crushing victory on a horn holder, the initiative of the player on the
 * cell, and answers the engine did not ask.
 */
@RunWith(RobolectricTestRunner.class)
public class ReglesDuParcoursTest {

    @Test
    public void cadeauEtTrouSurLeChemin() {
        PartieLocale partie = new PartieLocale();
        Joueur hector = partie.joueur("Hector");
        hector.ajouterRegleSpeciale(ReglesSpeciales.Voleur.getId());
        Joueur.getBox().put(hector);

        ResultatStepJeu demande = partie.attendreInteraction();
        // A thief starts with 1 + turns / 3 throwing stars.
        assertEquals(2, PartieLocale.joueurEnregistre(hector).compterObjet(partie.moteur.stickyPartieCourante, Objet.TypeObjet.EtoileDeLancer, false));

        // Column 0: a chest on row 6, a hole on row 7; an opponent waits on the chest.
        Joueur actif = partie.moteur.getJoueurActif();
        Joueur adversaire = partie.adversaire();
        actif.setPositionSurPlateau(new SPoint(0, 2));
        adversaire.setPositionSurPlateau(new SPoint(0, 6));
        Joueur.getBox().put(actif);
        Joueur.getBox().put(adversaire);

        partie.lancerLesDes(demande, 2, 5, 2);
        partie.selectionnerCase(partie.attendreInteraction(), new SPoint(0, 7));

        // Passing the chest stops the player, who rolls for his gift.
        demande = partie.attendreInteraction();
        assertEquals(Integer.valueOf(1), demande.desALancer.get(TypeDes.DKDO));
        partie.lancerLesDes(demande, 7);

        // Then he falls into the hole and climbs back out onto the chest's cell.
        demande = partie.attendreInteraction();
        assertTrue(partie.console.contains(actif.getNom() + " tombe dans un trou !"));
        assertEquals(1, (int) PartieLocale.joueurEnregistre(actif).getSousScore(SousScoreJoueur.MalusTrous).first);
        assertTrue(PartieLocale.joueurEnregistre(actif).possedeObjet(partie.moteur.stickyPartieCourante, Objet.TypeObjet.typeObjetDepuisResultatDes(7), false));
    }

    @Test
    public void desDeDeplacementDoublesEtRapide() {
        PartieLocale partie = new PartieLocale();
        // Rapide: a third die, of which the two highest are kept.
        for (Joueur joueur : partie.moteur.recupererListeJoueurs()) {
            joueur.ajouterRegleSpeciale(ReglesSpeciales.Rapide.getId());
            Joueur.getBox().put(joueur);
        }
        ResultatStepJeu demande = partie.attendreInteraction();
        Joueur premier = partie.moteur.getJoueurActif();
        int x = premier.getPositionSurPlateau().getX();
        assertEquals(Integer.valueOf(1), demande.desALancer.get(TypeDes.DRAPIDE));

        // Double 6, the maximum: two coins, and a 6 opens every cell 6 moves away, sideways too.
        partie.lancerLesDes(demande, 6, 6, 2);
        demande = partie.attendreInteraction();
        assertTrue(partie.console.stream().anyMatch(l -> l.endsWith("lance les dés : 6, 6 et 2.")));
        assertTrue(partie.console.stream().anyMatch(l -> l.startsWith("Double 6, le maximum !")));
        assertEquals(2, PartieLocale.joueurEnregistre(premier).compterObjet(partie.moteur.stickyPartieCourante, Objet.TypeObjet.Piece, false));
        assertTrue(PartieLocale.coordonnees(demande.getDemanderSelectionCases()).containsAll(
                Arrays.asList(new SPoint(x, 6), new SPoint((x + 1) % 6, 5), new SPoint((x + 5) % 6, 5))));
        partie.selectionnerCase(demande, new SPoint((x + 1) % 6, 5));
        demande = partie.attendreInteraction();
        partie.selectionnerCase(demande, new SPoint((x + 1) % 6, 5));
        partie.attendreInteraction();
        partie.neRienFaire();

        // Any other double: one coin, and a single die's move.
        demande = partie.attendreInteraction();
        Joueur second = partie.moteur.getJoueurActif();
        int x2 = second.getPositionSurPlateau().getX();
        partie.lancerLesDes(demande, 4, 4, 2);
        demande = partie.attendreInteraction();
        assertEquals(1, PartieLocale.joueurEnregistre(second).compterObjet(partie.moteur.stickyPartieCourante, Objet.TypeObjet.Piece, false));
        assertEquals(Collections.singletonList(new SPoint(x2, 4)), PartieLocale.coordonnees(demande.getDemanderSelectionCases()));
    }

    @Test
    public void murEtRaccourci() {
        PartieLocale partie = new PartieLocale();
        ResultatStepJeu demande = partie.attendreInteraction();
        Joueur actif = partie.moteur.getJoueurActif();
        Joueur hector = partie.joueur("Hector");
        if (actif != hector) {
            hector.setPositionSurPlateau(new SPoint(1, 0));
            Joueur.getBox().put(hector);
        }
        actif.setPositionSurPlateau(new SPoint(0, 9));
        Joueur.getBox().put(actif);

        // The wall of row 12 stops the 5: both dice lead to the shortcut of row 11.
        partie.lancerLesDes(demande, 2, 5, 2);
        demande = partie.attendreInteraction();
        assertEquals(Collections.singletonList(new SPoint(0, 11)), PartieLocale.coordonnees(demande.getDemanderSelectionCases()));
        partie.selectionnerCase(demande, new SPoint(0, 11));

        // The shortcut's D10: a 7 jumps 3 rows ahead, over the wall.
        demande = partie.attendreInteraction();
        assertEquals(Integer.valueOf(1), demande.desALancer.get(TypeDes.D10));
        assertTrue(partie.console.contains(actif.getNom() + " emprunte un raccourci !"));
        partie.lancerLesDes(demande, 7);
        demande = partie.attendreInteraction();
        assertEquals(Collections.singletonList(new SPoint(0, 14)), PartieLocale.coordonnees(demande.getDemanderSelectionCases()));
        partie.selectionnerCase(demande, new SPoint(0, 14));
        partie.attendreInteraction();
        assertEquals(new SPoint(0, 14), PartieLocale.joueurEnregistre(actif).getPositionSurPlateau());
    }

    @Test
    public void victoireEcrasanteEtKlaxonRefuse() {
        PartieLocale partie = new PartieLocale();
        ResultatStepJeu demande = partie.attendreInteraction();
        Joueur actif = partie.moteur.getJoueurActif();
        Joueur adversaire = partie.adversaire();
        int x = actif.getPositionSurPlateau().getX();
        adversaire.setPositionSurPlateau(new SPoint(x, 5));
        adversaire.ajouterObjet(new Objet(Objet.TypeObjet.Klaxon, adversaire));
        Joueur.getBox().put(adversaire);

        // Ending on a player who has played starts a combat; 100 is a crushing victory.
        partie.lancerLesDes(demande, 2, 5, 2);
        partie.selectionnerCase(partie.attendreInteraction(), new SPoint(x, 5));
        demande = partie.attendreInteraction();
        assertEquals(actif.getId(), demande.identifiantLancerDes.getTarget().getIdJoueur());
        partie.lancerLesDes(demande, 100);
        partie.selectionnerCase(partie.attendreInteraction(), new SPoint(x, 5));

        // The loser may raise his horn; he keeps it and takes the big shock: a 4 throws him 3 rows back.
        demande = partie.attendreInteraction();
        assertEquals(adversaire.getId(), demande.getIdJoueurChoixPourKlaxon());
        partie.choisirKlaxon(false);
        demande = partie.attendreInteraction();
        assertEquals(Integer.valueOf(1), demande.desALancer.get(TypeDes.D10));
        partie.lancerLesDes(demande, 4);
        partie.selectionnerCase(partie.attendreInteraction(), new SPoint(x, 2));
        partie.attendreInteraction();
        Joueur adversaireEnregistre = PartieLocale.joueurEnregistre(adversaire);
        assertEquals(new SPoint(x, 2), adversaireEnregistre.getPositionSurPlateau());
        assertEquals(1, adversaireEnregistre.compterObjet(partie.moteur.stickyPartieCourante, Objet.TypeObjet.Klaxon, false));
        assertEquals(1, (int) PartieLocale.joueurEnregistre(actif).getSousScore(SousScoreJoueur.GrosChocs).first);
    }

    @Test
    public void initiativeDuJoueurSurLaCase() {
        PartieLocale partie = new PartieLocale();
        ResultatStepJeu demande = partie.attendreInteraction();
        Joueur actif = partie.moteur.getJoueurActif();
        Joueur adversaire = partie.adversaire();
        int x = actif.getPositionSurPlateau().getX();
        adversaire.setPositionSurPlateau(new SPoint(x, 5));
        adversaire.ajouterRegleSpeciale(ReglesSpeciales.Initiative.getId());
        Joueur.getBox().put(adversaire);
        // Only the player on the cell has the initiative, even when the Elf (who has it too) moves.
        actif.getPersonnage().getListeReglesSpeciales(partie.moteur.getVersionMoteur()).remove(ReglesSpeciales.Initiative);

        // A plain move onto a player who has the initiative: he attacks first, at the initiative's 35 %.
        partie.lancerLesDes(demande, 2, 5, 2);
        partie.selectionnerCase(partie.attendreInteraction(), new SPoint(x, 5));
        demande = partie.attendreInteraction();
        assertEquals(adversaire.getId(), demande.identifiantLancerDes.getTarget().getIdJoueur());
        assertTrue(partie.console.contains(actif.getNom() + " arrive sur la case de " + adversaire.getNom() + ", mais "
                + adversaire.getNom() + " a l'initiative et attaque le premier !"));
        assertEquals(66, (int) partie.moteur.getParametrageDes().getParametrageDes(TypeDes.DCOMBAT).get(0));
    }

    @Test
    public void reponsesHorsDeProposRefusees() {
        PartieLocale partie = new PartieLocale();
        ResultatStepJeu demande = partie.attendreInteraction();

        // A path while the engine waits for dice.
        try {
            partie.selectionnerChemin(new SPoint(0, 1));
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("surResultatSelectionChemin alors que nous n'etions pas en attente"));
        }
        // A gift die outside 2..12.
        Joueur actif = partie.moteur.getJoueurActif();
        actif.setPositionSurPlateau(new SPoint(actif.getPositionSurPlateau().getX(), 4));
        Joueur.getBox().put(actif);
        partie.lancerLesDes(demande, 2, 5, 2);
        partie.selectionnerCase(partie.attendreInteraction(), new SPoint(actif.getPositionSurPlateau().getX(), 6));
        demande = partie.attendreInteraction();
        try {
            partie.lancerLesDes(demande, 13);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("resultat des dé <2 ou > 12 : 13"));
        }
    }
}
