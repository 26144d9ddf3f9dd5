/*
 * Checks that a local game, played and saved through the engine's own step loop, reads back from
 * ObjectBox with the same stored values. Each test builds its game with
 * partieLocaleJoueeJusquAuxDes, reloads entities by id and compares them property by property
 * through reflection (assertProprietesEgales, valeur, champ). The store is emptied before each
 * test, so counts such as the single stored game hold.
 */
package com.alvabex.fantasyracing.moteurdejeu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseCadeau_;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseObstacle_;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur_;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet_;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu_;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;

import org.json.JSONObject;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.relation.ToOne;

/**
 * A local game saved by the engine's own save path (jouerStep →
 * DonneesASauvegarder.sauvegarderLesDonnees) reads back from ObjectBox equal, with its players,
 * their items and the board cells.
 */
@RunWith(RobolectricTestRunner.class)
public class SauvegardePartieTest {

    @Before
    public void viderStockage() {
        // assumeNoException marks the test as skipped, not failed, when the native library cannot
        // load.
        try {
            ObjectBox.get().removeAllObjects();
        } catch (LinkageError e) {
            // ObjectBox serves its JVM native library for x86-64 only.
            Assume.assumeNoException(e);
        }
    }

    @Test
    public void partieSauvegardeeParJouerStepEstRelueEgale() throws Exception {
        // The game is already saved by each jouerStep call inside the helper; nothing here saves
        // it again.
        StickyMoteur moteur = partieLocaleJoueeJusquAuxDes();
        ResultatStepJeu resultat = moteur.resultatStepJeuCalcule;
        StickyPartie partie = moteur.stickyPartieCourante;

        StickyPartie relue = StickyPartie.getBox().get(partie.getId());
        // Comparing against an instance distinct from the engine's own makes the checks below test
        // what storage returned.
        assertNotSame(partie, relue);
        assertEquals(1, StickyPartie.getBox().count());
        assertTrue(relue.isSauvegardeEstIntegre());
        assertProprietesEgales(StickyPartie_.__INSTANCE, partie, relue);
        // The last step result is stored as a relation: its id must match, then its own properties
        // are compared.
        assertEquals(resultat.getId(), relue.getSvgDernierResultatStepJeuCalcule().getId());
        assertProprietesEgales(ResultatStepJeu_.__INSTANCE, resultat, relue.getSvgDernierResultatStepJeuCalcule());

        // Items are compared pairwise by index, so the save must keep each player's list order as
        // well as its size.
        assertEquals(6, relue.getNbJoueurs());
        for (Joueur joueur : partie.getListeJoueurs()) {
            Joueur joueurRelu = relue.joueurDepuisId(joueur.getId());
            assertProprietesEgales(Joueur_.__INSTANCE, joueur, joueurRelu);
            List<Objet> objets = joueur.getListeObjets(partie, false);
            List<Objet> objetsRelus = joueurRelu.getListeObjets(relue, false);
            assertEquals(objets.size(), objetsRelus.size());
            for (int j = 0; j < objets.size(); j++) {
                assertProprietesEgales(Objet_.__INSTANCE, objets.get(j), objetsRelus.get(j));
            }
        }
        // Enzo keeps his starting blue shell.
        Joueur enzo = relue.getListeJoueurs().stream().filter(j -> j.getNom().equals("Enzo")).findFirst().get();
        assertTrue(enzo.getListeObjets(relue, false).stream().anyMatch(o -> o.getTypeObjet() == Objet.TypeObjet.CarapaceBleue));

        assertEquals(12, relue.getListeCasesCadeaux().size());
        for (int i = 0; i < partie.getListeCasesCadeaux().size(); i++) {
            assertProprietesEgales(CaseCadeau_.__INSTANCE, partie.getListeCasesCadeaux().get(i), relue.getListeCasesCadeaux().get(i));
        }
        // Requiring a non-empty list makes sure the loop below compares at least one cell.
        assertEquals(partie.getListeToutesLesCasesObstacles().size(), relue.getListeToutesLesCasesObstacles().size());
        assertFalse(relue.getListeToutesLesCasesObstacles().isEmpty());
        for (int i = 0; i < partie.getListeToutesLesCasesObstacles().size(); i++) {
            assertProprietesEgales(CaseObstacle_.__INSTANCE, partie.getListeToutesLesCasesObstacles().get(i), relue.getListeToutesLesCasesObstacles().get(i));
        }
    }

    @Test
    public void chaqueAttenteDuMoteurEstRelueTelleQuelle() {
        StickyMoteur moteur = partieLocaleJoueeJusquAuxDes();
        // Every round saves again under the same game id, then loads that id into a new engine.
        for (StickyMoteur.RaisonAttenteRetourMoteurGraphique raison : StickyMoteur.RaisonAttenteRetourMoteurGraphique.values()) {
            // E.g. a player fallen into a hole, waiting for the exit cell when the game is left.
            moteur.setRaisonAttenteRetourMoteurGraphique(raison);
            moteur.ajouterPartieAuxDonneesASauvegarder();
            moteur.donneesASauvegarder.sauvegarderLesDonnees(new StringBuilder());

            // A fresh engine on a new activity means the value read can only come from storage,
            // not from moteur's fields.
            StickyMoteur recharge = new StickyMoteur(Robolectric.buildActivity(MoteurGraphique.class).get());
            recharge.initChargementPartie(moteur.stickyPartieCourante.getId(), false, null, null);
            assertEquals(raison, recharge.getRaisonAttenteRetourMoteurGraphique());
        }
    }

    @Test
    public void evenementDesInfosDeDebugEstReluAvecSesTypes() throws Exception {
        // A buffered event with an int and a nested object, taken by the first step's debug snapshot.
        StickyPartieDebugInfo.cache_gestureEvents.add(new JSONObject().put("nb", 3).put("loc", new JSONObject().put("x", 1)));
        StickyPartie partie = partieLocaleJoueeJusquAuxDes().stickyPartieCourante;

        List<JSONObject> evenementsRelus = StickyPartie.getBox().get(partie.getId()).stickyPartieDebugInfos.get(0).gestureEvents;
        JSONObject evenementRelu = evenementsRelus.get(evenementsRelus.size() - 1);
        // assertEquals(Object, Object) with a boxed Integer 3 passes only if the value reads back
        // as an Integer, not as a Long, Double or String.
        assertEquals(3, evenementRelu.get("nb"));
        assertEquals(1, evenementRelu.getJSONObject("loc").get("x"));
    }

    /**
     * A local game (SM.debutDePartieLocale), played step by step, each saved by jouerStep, up to
     * the first step that waits for the player: the first player's dice. Also used by the
     * saved-games screen's tests.
     */
    public static StickyMoteur partieLocaleJoueeJusquAuxDes() {
        StickyMoteur moteur = new StickyMoteur(Robolectric.buildActivity(MoteurGraphique.class).get());
        moteur.debutDePartieLocale();
        // The null test covers the first pass before any step; the bound of 20 steps stops a game
        // that never asks the player anything.
        for (int i = 0; i < 20 && (moteur.resultatStepJeuCalcule == null || !moteur.resultatStepJeuCalcule.demandeInteractionAuJoueur()); i++) {
            moteur.resultatStepJeuCalcule = moteur.jouerStep();
        }
        // The first request must be a dice roll; any other kind of interaction fails here.
        assertTrue(moteur.resultatStepJeuCalcule.desALancer != null);
        return moteur;
    }

    /**
     * Every stored property of the model, read from the entity's field (a relation id from its
     * ToOne).
     */
    private static <T> void assertProprietesEgales(EntityInfo<T> info, T attendu, T relu) throws Exception {
        // Every stored property of the entity is checked, so a newly added one is covered without
        // touching this test; the message names entity.property.
        for (Property<T> propriete : info.getAllProperties()) {
            assertEquals(info.getEntityName() + "." + propriete.name, valeur(attendu, propriete.name), valeur(relu, propriete.name));
        }
    }

    private static Object valeur(Object entite, String nom) throws Exception {
        // No field under a property's name means a relation id, such as a property named "xId"
        // whose ToOne sits in field "x"; the last two characters are dropped to find it.
        Field champ = champ(entite.getClass(), nom);
        if (champ == null) {
            // If the shortened name has no field either, champ is null and the next line throws,
            // failing the test.
            champ = champ(entite.getClass(), nom.substring(0, nom.length() - 2));
            champ.setAccessible(true);
            return ((ToOne<?>) champ.get(entite)).getTargetId();
        }
        champ.setAccessible(true);
        Object valeur = champ.get(entite);
        // Both sides pass through here, so a list that is null before the save and empty after it
        // counts as equal.
        if (valeur == null && Collection.class.isAssignableFrom(champ.getType())) {
            // The code's own list converters read an absent list back as an empty one.
            return Collections.emptyList();
        }
        // A ToOne is compared by its target id, since the saved and reloaded sides hold different
        // ToOne objects.
        return valeur instanceof ToOne ? ((ToOne<?>) valeur).getTargetId() : valeur;
    }

    private static Field champ(Class<?> classe, String nom) {
        try {
            // getDeclaredField looks only at this class, so a field declared in a superclass comes
            // back null and takes the relation path above.
            return classe.getDeclaredField(nom);
        } catch (NoSuchFieldException e) {
            return null;
        }
    }
}
