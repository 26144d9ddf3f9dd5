/*
 * Checks the saved-games screen against games saved by the engine's own save path. Each test
 * clears ObjectBox first, plays a local game up to the dice step through SauvegardePartieTest,
 * then opens PartiesSauvegardees and reads or clicks the rows of its RecyclerView. The helpers
 * find the stored StickyPartie from the engine's id, build the screen and drain the main looper,
 * and fetch a bound row. After each test the engine singleton is stopped so no game carries over.
 */
package com.alvabex.fantasyracing.activities.partiessauvegardees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.interfacesMoteurs.des.InfosTourCourant;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseCadeau;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseCadeau_;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseObstacle;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseObstacle_;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur_;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu_;
import com.alvabex.fantasyracing.moteurdejeu.MoteurDeJeuManager;
import com.alvabex.fantasyracing.moteurdejeu.SauvegardePartieTest;
import com.alvabex.fantasyracing.moteurdejeu.StickyMoteur;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;
import com.alvabex.fantasyracing.moteurdejeu.utils.IntegriteSvgPartie;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.jeu.background.DetailsSpritesPlateau;
import com.alvabex.fantasyracing.moteurgraphique.jeu.background.DetailsSpritesPlateau_;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.objectbox.query.QueryBuilder;

/**
 * The saved-games screen (V1 list, V2 load into the game screen, V3 delete) on games saved by
 * the engine's own save path.
 */
@RunWith(RobolectricTestRunner.class)
public class PartiesSauvegardeesTest {

    /**
     * Empties every box so each test's row positions and counts come from its own saves only.
     */
    @Before
    public void viderStockage() {
        // Opening ObjectBox loads its native library, so a LinkageError here means the host cannot
        // run these tests and they are skipped rather than failed.
        try {
            ObjectBox.get().removeAllObjects();
        } catch (LinkageError e) {
            // ObjectBox serves its JVM native library for x86-64 only.
            Assume.assumeNoException(e);
        }
    }

    /**
     * The save helper leaves the shared engine manager running, so it must be stopped before the
     * next test builds its own game.
     */
    @After
    public void arreterMoteur() {
        MoteurDeJeuManager.getInstance().stopperMoteur();
    }

    @Test
    public void listeLaPartieSauvegardee() {
        StickyPartie partie = partie(SauvegardePartieTest.partieLocaleJoueeJusquAuxDes());

        View ligne = ligne(ecran(), 0);

        // The title is built from the stored id, the current turn number and the six players of
        // the saved game.
        assertEquals("Partie n°" + partie.getId() + " - tour " + partie.getNumeroTourCourant() + " - 6 joueurs", texte(ligne, R.id.tv_nom_partie));
        assertEquals("Partie locale : Partie sans nom", texte(ligne, R.id.tv_details_partie_en_ligne));
        // An intact save hides the corruption warning entirely (GONE, not just INVISIBLE).
        assertEquals(View.GONE, ligne.findViewById(R.id.adt_partie_svg_tv_svg_corrompue).getVisibility());
        assertEquals(View.VISIBLE, ligne.findViewById(R.id.bt_charger_partie).getVisibility());
    }

    @Test
    public void sauvegardeInterrompueEtPartieEnLigne() {
        // A save that stopped after its first put keeps the integrity flag false.
        StickyPartie partie = partie(SauvegardePartieTest.partieLocaleJoueeJusquAuxDes());
        partie.setSauvegardeEstIntegre(false);
        // A second game, stored as an online one.
        StickyPartie partieEnLigne = partie(SauvegardePartieTest.partieLocaleJoueeJusquAuxDes());
        partieEnLigne.setOnlineId("partieEnLigne1");
        // Only this put stores the online id, because setOnlineId changes just the loaded copy.
        StickyPartie.getBox().put(partieEnLigne);

        PartiesSauvegardees ecran = ecran();
        // Rows follow the order the two games were saved in, so position 0 is the first game and
        // position 1 the online one.
        View ligneCorrompue = ligne(ecran, 0);
        View ligneEnLigne = ligne(ecran, 1);

        assertEquals(View.VISIBLE, ligneCorrompue.findViewById(R.id.adt_partie_svg_tv_svg_corrompue).getVisibility());
        assertEquals(View.VISIBLE, ligneCorrompue.findViewById(R.id.bt_charger_partie).getVisibility());
        assertEquals("Partie en ligne : Partie sans nom", texte(ligneEnLigne, R.id.tv_details_partie_en_ligne));
        // An online game keeps its load button's space in the row but hides it (INVISIBLE), while
        // its warning is GONE.
        assertEquals(View.INVISIBLE, ligneEnLigne.findViewById(R.id.bt_charger_partie).getVisibility());
        assertEquals(View.GONE, ligneEnLigne.findViewById(R.id.adt_partie_svg_tv_svg_corrompue).getVisibility());
    }

    @Test
    public void chargeLaPartieDansLEcranDeJeuOuElleSEstArretee() {
        // The engine is kept so its players and turn can be compared after the reload.
        StickyMoteur moteur = SauvegardePartieTest.partieLocaleJoueeJusquAuxDes();
        // The turn state is captured before leaving, to check that the game resumes at the same
        // point.
        InfosTourCourant arret = moteur.recupererInfosTourCourant();
        PartiesSauvegardees ecran = ecran();

        ligne(ecran, 0).findViewById(R.id.bt_charger_partie).performClick();

        // The click does not start anything under Robolectric; it only records the intent, which
        // is read back here and then replayed.
        Intent intent = shadowOf(ecran).getNextStartedActivity();
        assertEquals(MoteurGraphique.class.getName(), intent.getComponent().getClassName());
        // The game screen finds the save through this extra; -1 is returned only when the extra is
        // missing.
        assertEquals(partie(moteur).getId(), intent.getLongExtra(MoteurGraphique.EXTRA_ID_PARTIE_SVG, -1));
        assertTrue(ecran.isFinishing());

        // The recorded intent is replayed into a real MoteurGraphique, and load() then restores
        // the game from the id it carries.
        MoteurGraphique jeu = Robolectric.buildActivity(MoteurGraphique.class, intent).setup().get();
        jeu.load();

        InfosTourCourant reprise = jeu.getInfosTourCourant();
        assertEquals(arret.getJoueurActif().getId(), reprise.getJoueurActif().getId());
        assertEquals(arret.getNumTourCourant(), reprise.getNumTourCourant());
        assertEquals(arret.getPhaseCourante(), reprise.getPhaseCourante());
        for (Joueur joueur : moteur.recupererListeJoueurs()) {
            // Players are matched by id, not by list position, because the reloaded list order is
            // not relied on.
            Joueur joueurRecharge = jeu.recupererListeJoueurs().stream().filter(j -> j.getId() == joueur.getId()).findFirst().get();
            assertEquals(joueur.getPositionSurPlateau(), joueurRecharge.getPositionSurPlateau());
            assertEquals(joueur.getListeObjets(null, false).size(), joueurRecharge.getListeObjets(null, false).size());
        }
    }

    @Test
    public void effaceLaPartieEtSesDonnees() {
        StickyPartie partie = partie(SauvegardePartieTest.partieLocaleJoueeJusquAuxDes());
        // The id is read now because the entity is gone once the delete runs.
        long id = partie.getId();
        // The board that the game screen stores for this game.
        DetailsSpritesPlateau plateau = new DetailsSpritesPlateau(partie.getPartieIdUnique(), 6, 15, 2);
        plateau.genererPlateau();
        DetailsSpritesPlateau.getBox().put(plateau);
        PartiesSauvegardees ecran = ecran();

        ligne(ecran, 0).findViewById(R.id.bt_effacer_partie).performClick();
        // The delete finishes through work posted to the main looper, so the looper is drained
        // before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView liste = ecran.findViewById(R.id.rv_liste_sauvegardes);
        assertEquals(0, liste.getAdapter().getItemCount());
        // Both the adapter and the laid-out children must be empty, so the row is gone from the
        // view as well as from the data.
        assertEquals(0, liste.getChildCount());
        assertNull(StickyPartie.getBox().get(id));
        assertEquals(0, Joueur.getBox().query().equal(Joueur_.stickyPartieId, id).build().count());
        // Objects and integrity records are counted over the whole box, which works because this
        // test stored only one game.
        assertEquals(0, Objet.getBox().count());
        assertEquals(0, CaseCadeau.getBox().query().equal(CaseCadeau_.stickyPartieId, id).build().count());
        assertEquals(0, CaseObstacle.getBox().query().equal(CaseObstacle_.stickyPartieId, id).build().count());
        assertEquals(0, ResultatStepJeu.getBox().query().equal(ResultatStepJeu_.stickyPartieId, id).build().count());
        assertEquals(0, IntegriteSvgPartie.getBox().count());
        assertEquals(0, DetailsSpritesPlateau.getBox().query().equal(DetailsSpritesPlateau_.objIdPartie, String.valueOf(id), QueryBuilder.StringOrder.CASE_SENSITIVE).build().count());
    }

    /**
     * The engine's unique game id is the decimal ObjectBox id of its StickyPartie, so it is parsed
     * back to load the entity.
     */
    private static StickyPartie partie(StickyMoteur moteur) {
        return StickyPartie.getBox().get(Long.parseLong(moteur.getPartieIdUnique()));
    }

    private static PartiesSauvegardees ecran() {
        // Idling after setup lets the list load and bind its rows, which happens on the main
        // looper.
        PartiesSauvegardees ecran = Robolectric.buildActivity(PartiesSauvegardees.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return ecran;
    }

    private static View ligne(PartiesSauvegardees ecran, int position) {
        RecyclerView liste = ecran.findViewById(R.id.rv_liste_sauvegardes);
        // This returns null for a position that is not bound or laid out, so the assert fails here
        // with a clear message instead of a later NullPointerException.
        RecyclerView.ViewHolder ligne = liste.findViewHolderForAdapterPosition(position);
        assertNotNull(ligne);
        return ligne.itemView;
    }

    private static String texte(View ligne, int id) {
        return ((TextView) ligne.findViewById(id)).getText().toString();
    }
}
