/*
 * Checks each path constraint on its own through contrainteSatisfaite, which receives the
 * character's cell, the cells already chosen, the candidate cell and the opponents' cells. The
 * accepte helper fixes the origin at (2, 5) with no opponents, and chemin builds the mutable path
 * list the method takes. The board height is the static MoteurGraphique.NB_LIGNES. It is set
 * before each test and restored after, so its value does not leak into other tests in the same
 * JVM. The last test sends a constraint list through the ResultatStepJeu property converter and
 * back.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.selectionChemin.contraintes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.selectionChemin.contraintes.interfaces.ContrainteChemin;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The rules a path traced cell by cell must keep, as SelectionneurChemin asks them before adding a
 * cell (a refusal shows the constraint's message), on a board of 15 rows.
 */
@RunWith(RobolectricTestRunner.class)
public class ContraintesCheminTest {

    /**
     * Column 2, row 5: the start of every path unless a test passes another origin.
     */
    private static final SPoint ORIGINE = new SPoint(2, 5);
    private static final List<SPoint> AUCUN_ADVERSAIRE = Collections.emptyList();
    /**
     * Holds NB_LIGNES as it was before the test, since the field is static and shared.
     */
    private int nbLignesAvant;

    @Before
    public void plateau() {
        nbLignesAvant = MoteurGraphique.NB_LIGNES;
        MoteurGraphique.NB_LIGNES = 15;
    }

    @After
    public void remettre() {
        MoteurGraphique.NB_LIGNES = nbLignesAvant;
    }

    @Test
    public void ligneDroiteEtPortee() {
        ContrainteChemin ligneDroite = new ContrainteLigneDroite();
        // From (2, 5), (2, 6) is on the column and (3, 5) on the row; the diagonal (3, 6) is
        // refused.
        assertTrue(accepte(ligneDroite, chemin(), new SPoint(2, 6)));
        assertTrue(accepte(ligneDroite, chemin(), new SPoint(3, 5)));
        assertFalse(accepte(ligneDroite, chemin(), new SPoint(3, 6)));
        // The first cell sets the line: down the column, then nothing off it.
        assertTrue(accepte(ligneDroite, chemin(new SPoint(2, 6)), new SPoint(2, 7)));
        assertFalse(accepte(ligneDroite, chemin(new SPoint(2, 6)), new SPoint(3, 6)));

        ContrainteChemin portee = new ContraintePorteeMaximale((short) 3);
        // With a range of 3, a path of two cells takes a third. With three cells already, (2, 9)
        // would be the fourth and is refused.
        assertTrue(accepte(portee, chemin(new SPoint(2, 6), new SPoint(2, 7)), new SPoint(2, 8)));
        assertFalse(accepte(portee, chemin(new SPoint(2, 6), new SPoint(2, 7), new SPoint(2, 8)), new SPoint(2, 9)));
        // The refusal message carries the range passed to the constructor.
        assertEquals("Portée maximale : 3 cases.", portee.getDetailsErreur(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void devantLePersonnageEtSansRetourEnArriere() {
        ContrainteChemin devant = new ContrainteDevantPersonnage();
        // Only (2, 6), one row ahead, passes. The side cell (3, 5), the cell behind (2, 4), and a
        // step from (2, 6) back to the origin's row are refused.
        assertTrue(accepte(devant, chemin(), new SPoint(2, 6)));
        assertFalse(accepte(devant, chemin(), new SPoint(3, 5)));
        assertFalse(accepte(devant, chemin(), new SPoint(2, 4)));
        assertFalse(accepte(devant, chemin(new SPoint(2, 6)), new SPoint(2, 5)));
        // From the last row, row 0 is still ahead.
        assertTrue(devant.contrainteSatisfaite(new SPoint(2, 14), chemin(), new SPoint(2, 0), AUCUN_ADVERSAIRE));

        ContrainteChemin retour = new ContrainteRetourSurLigne();
        // Moving along a row is allowed, and so is going on from a side step to a higher row.
        // Coming back from row 6 to row 5 is refused.
        assertTrue(accepte(retour, chemin(new SPoint(3, 5)), new SPoint(4, 5)));
        assertTrue(accepte(retour, chemin(new SPoint(2, 6)), new SPoint(3, 6)));
        assertTrue(accepte(retour, chemin(new SPoint(2, 6), new SPoint(3, 6)), new SPoint(3, 7)));
        assertFalse(accepte(retour, chemin(new SPoint(2, 6), new SPoint(3, 6)), new SPoint(3, 5)));
        // With 15 rows, going from 14 to 0 counts as moving forward, not back.
        assertTrue(retour.contrainteSatisfaite(new SPoint(2, 13), chemin(new SPoint(2, 14)), new SPoint(2, 0), AUCUN_ADVERSAIRE));
    }

    @Test
    public void ciblesEtRochers() {
        // Opponents stand on (2, 6) and (2, 8), in the path's column.
        List<SPoint> adversaires = Arrays.asList(new SPoint(2, 6), new SPoint(2, 8));
        ContrainteChemin unique = new ContrainteSelectionUnique();
        assertTrue(unique.contrainteSatisfaite(ORIGINE, chemin(new SPoint(2, 6)), new SPoint(2, 7), AUCUN_ADVERSAIRE));
        // The same path is refused once its cell (2, 6) holds an opponent, so a single target ends
        // the path.
        assertFalse(unique.contrainteSatisfaite(ORIGINE, chemin(new SPoint(2, 6)), new SPoint(2, 7), adversaires));

        ContrainteChemin deuxCibles = new ContrainteXCiblesMax((short) 2);
        // The candidate (2, 8) is the second opponent, which the limit of 2 still allows. With
        // both opponents already in the path, (2, 9) is refused.
        assertTrue(deuxCibles.contrainteSatisfaite(ORIGINE, chemin(new SPoint(2, 6), new SPoint(2, 7)), new SPoint(2, 8), adversaires));
        assertFalse(deuxCibles.contrainteSatisfaite(ORIGINE, chemin(new SPoint(2, 6), new SPoint(2, 7), new SPoint(2, 8)), new SPoint(2, 9), adversaires));

        ContrainteChemin rochers = new ContrainteBloqueParRocher(Arrays.asList(new SPoint(2, 7), new SPoint(4, 1)));
        assertTrue(accepte(rochers, chemin(), new SPoint(2, 6)));
        // (2, 6) is free, but the path cannot step onto the rock at (2, 7).
        assertFalse(accepte(rochers, chemin(new SPoint(2, 6)), new SPoint(2, 7)));
    }

    /** A path request is saved with the game's step and comes back with the same rules. */
    @Test
    public void conserveesAvecLeStepDeJeu() {
        // The converter ObjectBox uses for the constraint list of a game step. Each entry must
        // come back with its type and parameters.
        ResultatStepJeu.ListContraintesCheminPropertyConverter convertisseur = new ResultatStepJeu.ListContraintesCheminPropertyConverter();
        List<ContrainteChemin> relues = convertisseur.convertToEntityProperty(convertisseur.convertToDatabaseValue(Arrays.asList(
                new ContraintePorteeMaximale((short) 3),
                new ContrainteBloqueParRocher(Arrays.asList(new SPoint(2, 7), new SPoint(4, 1))),
                new ContrainteXCiblesMax((short) 2))));

        assertEquals(3, relues.size());
        assertFalse(accepte(relues.get(0), chemin(new SPoint(2, 6), new SPoint(2, 7), new SPoint(2, 8)), new SPoint(2, 9)));
        // The rock list survives the trip: (4, 1), the second rock, is still refused.
        assertFalse(accepte(relues.get(1), chemin(), new SPoint(4, 1)));
        assertTrue(accepte(relues.get(1), chemin(), new SPoint(2, 6)));
        assertEquals(Short.valueOf((short) 2), relues.get(2).getParametresContrainte());
        // A null list is stored so that it reads back as an empty list.
        assertTrue(convertisseur.convertToEntityProperty(convertisseur.convertToDatabaseValue(null)).isEmpty());
    }

    private static boolean accepte(ContrainteChemin contrainte, ArrayList<SPoint> chemin, SPoint caseSelectionnee) {
        return contrainte.contrainteSatisfaite(ORIGINE, chemin, caseSelectionnee, AUCUN_ADVERSAIRE);
    }

    /**
     * Copies into an ArrayList, the type contrainteSatisfaite takes, so the list is also mutable.
     */
    private static ArrayList<SPoint> chemin(SPoint... cases) {
        return new ArrayList<>(Arrays.asList(cases));
    }
}
