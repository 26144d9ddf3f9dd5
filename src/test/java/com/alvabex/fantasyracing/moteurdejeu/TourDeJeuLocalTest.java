package com.alvabex.fantasyracing.moteurdejeu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alvabex.fantasyracing.interfacesMoteurs.des.TypeDes;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * A turn of the local game: the dice, the cell, the skid, an object thrown along a path at a player
 * who answers with his horn, then the next player's turn.
 */
@RunWith(RobolectricTestRunner.class)
public class TourDeJeuLocalTest {

    @Test
    public void unTourDeJeu() {
        PartieLocale partie = new PartieLocale();

        ResultatStepJeu demande = partie.attendreInteraction();
        // The game opens on turn 1, announced as the start of the game.
        assertEquals(1, partie.moteur.recupererInfosTourCourant().getNumTourCourant());
        assertEquals("Début de la partie ! Voici l'ordre de jeu :", partie.console.get(0));
        Joueur actif = partie.moteur.getJoueurActif();
        int x = actif.getPositionSurPlateau().getX();
        assertEquals(Integer.valueOf(2), demande.desALancer.get(TypeDes.D6));

        // Each die is a move of its own, straight ahead.
        partie.lancerLesDes(demande, 2, 5, 2);
        demande = partie.attendreInteraction();
        assertTrue(PartieLocale.coordonnees(demande.getDemanderSelectionCases()).containsAll(
                Arrays.asList(new SPoint(x, 2), new SPoint(x, 5))));
        partie.selectionnerCase(demande, new SPoint(x, 5));

        // The skid: the player keeps his place.
        demande = partie.attendreInteraction();
        assertEquals(new SPoint(x, 5), PartieLocale.joueurEnregistre(actif).getPositionSurPlateau());
        assertTrue(partie.console.toString(), partie.console.stream().anyMatch(l -> l.endsWith("avance de 5 case(s).")));
        partie.selectionnerCase(demande, new SPoint(x, 5));

        // The next player stands just ahead, with a horn; the active player holds a blue shell.
        Joueur cible = partie.moteur.getListeOrdonneeJoueurs().get(1);
        cible.setPositionSurPlateau(new SPoint(x, 6));
        cible.ajouterObjet(new Objet(Objet.TypeObjet.Klaxon, cible));
        Joueur.getBox().put(cible);
        actif.ajouterObjet(new Objet(Objet.TypeObjet.CarapaceBleue, actif));
        Joueur.getBox().put(actif);
        int carapaces = actif.compterObjet(partie.moteur.stickyPartieCourante, Objet.TypeObjet.CarapaceBleue, false);

        demande = partie.attendreInteraction();
        assertNotNull(demande.choixPourAction);
        partie.utiliserObjet(Objet.TypeObjet.CarapaceBleue, actif);
        demande = partie.attendreInteraction();
        assertEquals(new SPoint(x, 5), demande.getOrigineSelectionChemin());
        assertTrue(demande.getCasesSelectionnablesParChemin().contains(new SPoint(x, 6)));

        partie.selectionnerChemin(new SPoint(x, 6));
        demande = partie.attendreInteraction();
        assertTrue(demande.isChoixPourKlaxon());
        assertEquals(cible.getId(), demande.getIdJoueurChoixPourKlaxon());

        // The horn takes the hit: it is spent and the target stays where it was.
        partie.choisirKlaxon(true);
        demande = partie.attendreInteraction();
        while (demande.choixPourAction != null && partie.moteur.getJoueurActif() == actif) {
            partie.neRienFaire();
            demande = partie.attendreInteraction();
        }
        Joueur cibleEnregistree = PartieLocale.joueurEnregistre(cible);
        assertEquals(new SPoint(x, 6), cibleEnregistree.getPositionSurPlateau());
        assertEquals(0, cibleEnregistree.compterObjet(partie.moteur.stickyPartieCourante, Objet.TypeObjet.Klaxon, false));
        assertEquals(carapaces - 1, PartieLocale.joueurEnregistre(actif).compterObjet(partie.moteur.stickyPartieCourante, Objet.TypeObjet.CarapaceBleue, false));

        // The next player in the order rolls.
        assertEquals(cible.getId(), partie.moteur.getJoueurActif().getId());
        assertNotNull(demande.desALancer);
        assertEquals(cible.getId(), demande.identifiantLancerDes.getTarget().getIdJoueur());
    }
}
