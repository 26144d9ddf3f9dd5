/*
 * Runs a local game on the real game screen under Robolectric and checks what the board shows and
 * how it answers taps, drags, pinches and broadcasts. Before each test the ObjectBox store is
 * emptied, the screen is opened through EcranDeJeu, and frames are drawn until the game is played
 * and the dice track takes taps. The selection tests install a new selector whose listener is an
 * Enregistreur, tap through EcranDeJeu and read what the listener received. The montre helpers
 * compare the textures on screen with asset images pixel by pixel. @After quits the screen and
 * waits for the engine thread to end, so no loop outlives its test.
 */
package com.alvabex.fantasyracing.moteurgraphique.jeu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alvabex.fantasyracing.cloudcode.interfaces.ServicePublicationNotificationJoueur;
import com.alvabex.fantasyracing.interfacesMoteurs.broadcast.BroadcastMsgInfos;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvement;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvementHorizontal;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvementVertical;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.TypeMouvement;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;
import com.alvabex.fantasyracing.moteurgraphique.lanceurdes.SpriteDe;
import com.alvabex.fantasyracing.moteurgraphique.objets.selections.SelectionneurObjets;
import com.alvabex.fantasyracing.moteurgraphique.objets.selections.interfaces.SelectionObjetListener;
import com.alvabex.fantasyracing.moteurgraphique.selections.SelectionCasesListener;
import com.alvabex.fantasyracing.moteurgraphique.selections.SelectionneurCases;
import com.alvabex.fantasyracing.moteurgraphique.selections.SelectionneurChemin;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpriteJoueur;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpriteSurPlateau;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils.TypeSprites;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The game screen of a local game, started as AccueilV2's local-game button starts it (no
 * extras), driven frame by frame as its loop thread would, touched as a player touches it.
 * Native graphics: the text layout of the consoles needs real font metrics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-mdpi")
public class MoteurGraphiqueTest {

    /**
     * Null when the ObjectBox assumption skips a test before the screen is built; quitter checks
     * for that.
     */
    private EcranDeJeu jeu;
    private MoteurGraphique mg;

    @Before
    public void demarrerPartieLocale() {
        try {
            // An empty store means the screen has no saved data to load, and each test starts a
            // new game.
            ObjectBox.get().removeAllObjects();
        } catch (LinkageError e) {
            Assume.assumeNoException("ObjectBox native library", e);
        }
        // An intent with no extras, which is how a local game is started.
        jeu = new EcranDeJeu(new Intent(RuntimeEnvironment.getApplication(), MoteurGraphique.class));
        mg = jeu.mg;
        // The track test follows the game test because the launcher only shows once the game phase
        // is reached.
        jeu.attendreLaPartie();
        jeu.attendreLeLanceurDeDes();
    }

    @After
    public void quitter() {
        // Null when setup was skipped; otherwise quitting waits for the engine thread, so the next
        // test starts with none running.
        if (jeu != null) {
            jeu.quitter();
        }
    }

    @Test
    public void partieLocaleAfficheLePlateauLesJoueursLesMenusEtLesConsoles() {
        List<Long> idsJoueursAffiches = new ArrayList<>();
        // Each player's Sticky sprite is collected by player id, and every id in the game must be
        // among them.
        for (SpriteJoueur sticky : jeu.affiches(SpriteJoueur.class, TypeSprites.Sticky)) {
            idsJoueursAffiches.add(sticky.getIdJoueur());
        }
        List<Long> idsJoueurs = new ArrayList<>();
        for (Joueur joueur : mg.recupererListeJoueurs()) {
            idsJoueurs.add(joueur.getId());
        }
        // Six players in a local game.
        assertEquals(6, idsJoueurs.size());
        assertTrue(idsJoueursAffiches.containsAll(idsJoueurs));
        // At least one cell of any of the nine board cell types must be shown.
        assertFalse(jeu.affiches(SpriteSurPlateau.class, TypeSprites.CasePlateau1, TypeSprites.CasePlateau2, TypeSprites.CasePlateau3,
                TypeSprites.CasePlateau4, TypeSprites.CasePlateau5, TypeSprites.CasePlateau6, TypeSprites.CasePlateau7,
                TypeSprites.CasePlateau8, TypeSprites.CasePlateau9).isEmpty());
        // A wall on every one of the 6 columns, row 12.
        assertEquals(6, jeu.affiches(SpriteSurPlateau.class, TypeSprites.ObstacleMur).size());
        assertFalse(jeu.affiches(SSprite.class, TypeSprites.BackgroundMenuHaut).isEmpty());
        assertFalse(jeu.affiches(SSprite.class, TypeSprites.PancarteJoueurActifMenuHaut).isEmpty());
        assertFalse(jeu.affiches(SSprite.class, TypeSprites.ConsoleInformative).isEmpty());
        assertFalse(jeu.affiches(SSprite.class, TypeSprites.PisteDeDes).isEmpty());
        assertFalse(mg.isFinishing());
        // The frame shows the active player where his sprite is, over the red background.
        RectF joueurActif = stickyActif().getBounds();
        // A single pixel at the centre of the active player's sprite in the drawn bitmap is enough
        // to show that the sprite was drawn over the background.
        assertNotEquals(Color.RED, jeu.ecran.getPixel((int) joueurActif.centerX(), (int) joueurActif.centerY()));
    }

    @Test
    public void toucherUnJoueurOuvreSesDetailsDansLaConsoleContextuelle() throws IOException {
        SpriteJoueur sticky = null;
        // Any player other than the active one; the loop keeps the last match.
        for (SpriteJoueur s : jeu.affiches(SpriteJoueur.class, TypeSprites.Sticky)) {
            if (s.getIdJoueur() != mg.getJoueurActif().getId()) {
                sticky = s;
            }
        }
        assertNotNull(sticky);
        Joueur joueur = null;
        // The Joueur whose id matches the chosen sprite, so that its character gives the expected
        // icon.
        for (Joueur j : mg.recupererListeJoueurs()) {
            if (j.getId() == sticky.getIdJoueur()) {
                joueur = j;
            }
        }
        // The expected icon is decoded from the same asset the sprite uses, so sameAs can compare
        // them pixel by pixel.
        Bitmap iconeDuJoueur = imageDesAssets(SpritesUtils.iconePersonnageDepuisIdPersonnage(joueur.getPersonnage().getId()).getImgAssociee());
        // Not shown before the tap, so the later assertion proves the tap opened it.
        assertFalse(montre(TypeSprites.AbstractIconeJoueur, iconeDuJoueur));

        jeu.toucher(sticky.getBounds().centerX(), sticky.getBounds().centerY());

        assertTrue(montre(TypeSprites.AbstractIconeJoueur, iconeDuJoueur));
    }

    @Test
    public void toucherUnObstacleOuvreSesDetailsDansLaConsoleContextuelle() throws IOException {
        Bitmap iconeTrou = imageDesAssets(TypeSprites.IconeObsFenContext_Trou.getImgAssociee());
        // The holes of row 7 lie under the consoles: the board is first dragged up.
        jeu.glisser(250, 400, 0, -250);
        // The first hole shown after the drag; tapping its centre hits it because it is no longer
        // under a console.
        SpriteSurPlateau trou = jeu.affiches(SpriteSurPlateau.class, TypeSprites.ObstacleTrou).get(0);
        assertFalse(montre(iconeTrou));

        jeu.toucher(trou.getBounds().centerX(), trou.getBounds().centerY());

        assertTrue(montre(iconeTrou));
        assertFalse(jeu.affiches(SSprite.class, TypeSprites.PageDetailsObstacle).isEmpty());
    }

    @Test
    public void glisserDeplaceLePlateauSousLeDoigt() {
        SpriteJoueur sticky = jeu.affiches(SpriteJoueur.class, TypeSprites.Sticky).get(0);
        float yAvant = sticky.getPosition().y;

        jeu.glisser(250, 400, 0, -150);

        // A 150 px drag must move the sprite up by more than 100 px.
        assertTrue(sticky.getPosition().y < yAvant - 100);
    }

    @Test
    public void ecarterDeuxDoigtsAgranditLePlateau() {
        SpriteJoueur sticky = jeu.affiches(SpriteJoueur.class, TypeSprites.Sticky).get(0);
        float largeurAvant = sticky.getBounds().width();
        float facteurAvant = mg.getFacteurZoom();

        // Fingers move from 100 px to 300 px apart; the zoom factor divides on-screen sizes
        // (HAUTEUR_CASE / factor), so spreading lowers it and enlarges the sprites.
        pincer(100, 300);

        assertTrue(mg.getFacteurZoom() < facteurAvant);
        // A spread of three times is expected to enlarge the sprite by at least one and a half
        // times.
        assertTrue(sticky.getBounds().width() > largeurAvant * 1.5f);
    }

    @Test
    public void uneCaseToucheeDeuxFoisEstDonneeAuListenerDeLaSelection() {
        SpriteJoueur sticky = stickyActif();
        SPoint origine = sticky.getPositionSurPlateau();
        // The target is the cell one row below the active player, reached by a downward move along
        // Y.
        SPoint cible = new SPoint(origine.getX(), origine.getY() + 1);
        Enregistreur enregistreur = new Enregistreur();
        mg.selectionneurCases = new SelectionneurCases(mg, enregistreur);
        mg.selectionneurCases.ajouterCasesSelectionnables(new CaseSelectionnableInformations(0, cible, origine,
                        new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, DirectionMouvementVertical.VersLeBas), TypeMouvement.DeplacementY),
                null, TypeInteraction.Locale, 0, SelectionneurCases.EtatSelectionAutomatique.Naturel);
        // Frames let the selector draw its cells before they are tapped.
        jeu.images(3);
        float x = sticky.getBounds().centerX();
        // One cell's height on screen is HAUTEUR_CASE divided by the zoom factor, so this is the
        // centre of the cell below the player.
        float y = sticky.getBounds().centerY() + MoteurGraphique.HAUTEUR_CASE / mg.getFacteurZoom();

        jeu.toucher(x, y);
        // The first tap only marks the cell; the listener is called on the second tap.
        assertTrue(enregistreur.cases.isEmpty());
        jeu.toucher(x, y);

        assertEquals(1, enregistreur.cases.size());
        assertEquals(cible, enregistreur.cases.get(0).getCoordonneesCase());
    }

    @Test
    public void uneSelectionAutomatiqueAnnuleeNeChoisitPasLaCaseDeLaSelectionSuivante() {
        Enregistreur enregistreur = new Enregistreur();
        CaseSelectionnableInformations caseSousLeJoueur = selectionAutomatiqueForceeSousLeJoueur(enregistreur);

        // Cancelled before its automatic choice (700 ms), then the next selection leaves the choice to the player.
        mg.selectionneurCases.annulerSelectionEnCours();
        mg.selectionneurCases.ajouterCasesSelectionnables(caseSousLeJoueur, null, TypeInteraction.Locale, 0, SelectionneurCases.EtatSelectionAutomatique.Bloquee);
        // 40 frames at about 25 ms each is about 1 s, past the 700 ms after which the cancelled
        // selection would have chosen automatically.
        jeu.images(40);

        // Nothing recorded: neither the cancelled selection nor the blocked one chose a cell.
        assertTrue(enregistreur.cases.isEmpty());
    }

    @Test
    public void uneSelectionAutomatiqueLocaleSeTermineSurLeFilDesImages() {
        Enregistreur enregistreur = new Enregistreur();
        CaseSelectionnableInformations caseSousLeJoueur = selectionAutomatiqueForceeSousLeJoueur(enregistreur);

        // The frames, and the taps they handle, run on this thread as on the loop thread.
        jeu.attendre(() -> !enregistreur.cases.isEmpty());

        // The listener was called on the thread that draws the frames, which here is the test
        // thread.
        assertEquals(Thread.currentThread(), enregistreur.filDeLaSelection);
        assertEquals(caseSousLeJoueur.getCoordonneesCase(), enregistreur.cases.get(0).getCoordonneesCase());
    }

    @Test
    public void unCheminTraceEtValideEstDonneAuListenerDeLaSelection() {
        SpriteJoueur sticky = stickyActif();
        SPoint origine = sticky.getPositionSurPlateau();
        List<SPoint> cases = new ArrayList<>();
        // Three cells straight below the player, from y+1 to y+3.
        for (int y = origine.getY() + 1; y < origine.getY() + 4; y++) {
            cases.add(new SPoint(origine.getX(), y));
        }
        Enregistreur enregistreur = new Enregistreur();
        mg.selectionneurChemin = new SelectionneurChemin(mg, enregistreur);
        mg.selectionneurChemin.ajouterCasesSelectionnablesParChemin(cases, origine, null, null, TypeInteraction.Locale, 0);
        jeu.images(3);
        float x = sticky.getBounds().centerX();
        float hauteurCase = MoteurGraphique.HAUTEUR_CASE / mg.getFacteurZoom();

        // Only the first two cells are tapped, so the path given to the listener must stop there.
        jeu.toucher(x, sticky.getBounds().centerY() + hauteurCase);
        jeu.toucher(x, sticky.getBounds().centerY() + 2 * hauteurCase);
        // The validation icon appears once a path has been traced.
        SSprite validation = jeu.affiches(SSprite.class, TypeSprites.IconeValiderCible).get(0);
        jeu.toucher(validation.getBounds().centerX(), validation.getBounds().centerY());
        // The first tap on the validation icon does not give the path to the listener; the second
        // one does.
        assertNull(enregistreur.chemin);
        jeu.toucher(validation.getBounds().centerX(), validation.getBounds().centerY());

        // Exactly the two tapped cells, in tapping order.
        assertEquals(cases.subList(0, 2), enregistreur.chemin);
    }

    @Test
    public void unObjetToucheDeuxFoisEstDonneAuListenerDeLaSelection() {
        Joueur joueur = mg.getJoueurActif();
        Enregistreur enregistreur = new Enregistreur();
        // A new objects selector that shares the screen's path selector, installed in the screen's
        // field so that taps reach it.
        SelectionneurObjets selectionneurObjets = new SelectionneurObjets(mg, mg.getSelectionneurChemin());
        selectionneurObjets.setListener(enregistreur);
        mg.selectionneurObjets = selectionneurObjets;
        List<Objet> objets = new ArrayList<>();
        objets.add(new Objet(Objet.TypeObjet.Champi, joueur));
        objets.add(new Objet(Objet.TypeObjet.CarapaceRouge, joueur));
        objets.add(new Objet(Objet.TypeObjet.CaliceDeSangNiv2, joueur));
        // The blood chalice a Dark Elf is given: its icon beside the player, its image in the panel.
        joueur.ajouterObjet(objets.get(2));
        // Frames are drawn until the chalice icon from ajouterObjet is shown beside the player.
        jeu.attendre(() -> !jeu.affiches(SSprite.class, TypeSprites.Icone_Objet_CaliceDeSangNiv2).isEmpty());
        // One list of cells per object, all empty, matching the three objects by position.
        List<List<SPoint>> cases = new ArrayList<>();
        cases.add(new ArrayList<>());
        cases.add(new ArrayList<>());
        cases.add(new ArrayList<>());
        selectionneurObjets.demarrerSelectionObjet(objets, cases, joueur.getId(), null, TypeInteraction.Locale, 0, null);
        // The panel has to finish sliding in, or the chalice's bounds would still be moving.
        jeu.attendre(() -> !selectionneurObjets.isSlideInEnCours());
        SSprite calice = jeu.affiches(SSprite.class, TypeSprites.Objet_CaliceDeSangNiv2).get(0);
        // The chalice's centre in screen coordinates, as the taps are given.
        SPoint point = new SPoint((int) calice.getBounds().centerX(), (int) calice.getBounds().centerY());

        // The taps as ClicManager hands them to the selector while a selection runs.
        selectionneurObjets.clic(point);
        // The second tap on the same object confirms it.
        selectionneurObjets.clic(point);
        // The choice reaches the listener during a later frame, so frames are drawn until it
        // arrives.
        jeu.attendre(() -> enregistreur.objet != null);

        assertEquals(Objet.TypeObjet.CaliceDeSangNiv2, enregistreur.objet);
        // The owner passed to the selection is the active player whose id was given to
        // demarrerSelectionObjet.
        assertEquals(joueur.getId(), enregistreur.idProprietaire);
    }

    @Test
    public void lesIndicateursReaffichesApresUnMasquageDiffereRestentAffiches() throws InterruptedException {
        // Shown, then hidden before their minimal display time: the hide is deferred, and its
        // timer fires between two frames, before they are shown again.
        diffuser(BroadcastMsgInfos.INTENT_LIAISON_SERVEUR, BroadcastMsgInfos.INTENT_LIAISON_SERVEUR_EXTRA_ONOFF, true);
        // Each broadcast is delivered synchronously, so the show, hide and show requests reach the
        // screen in exactly this order.
        diffuser(BroadcastMsgInfos.INTENT_NE_PAS_TUER_LAPP, BroadcastMsgInfos.INTENT_NE_PAS_TUER_LAPP_EXTRA_ONOFF, true);
        diffuser(BroadcastMsgInfos.INTENT_LIAISON_SERVEUR, BroadcastMsgInfos.INTENT_LIAISON_SERVEUR_EXTRA_ONOFF, false);
        diffuser(BroadcastMsgInfos.INTENT_NE_PAS_TUER_LAPP, BroadcastMsgInfos.INTENT_NE_PAS_TUER_LAPP_EXTRA_ONOFF, false);
        // The pause lets the deferred hide's timer fire while no frame is drawn.
        Thread.sleep(500);
        diffuser(BroadcastMsgInfos.INTENT_LIAISON_SERVEUR, BroadcastMsgInfos.INTENT_LIAISON_SERVEUR_EXTRA_ONOFF, true);
        diffuser(BroadcastMsgInfos.INTENT_NE_PAS_TUER_LAPP, BroadcastMsgInfos.INTENT_NE_PAS_TUER_LAPP_EXTRA_ONOFF, true);

        // Three frames are drawn only after the second show requests, so any hide still pending
        // would act in them.
        jeu.images(3);

        assertFalse(jeu.affiches(SSprite.class, TypeSprites.IndicateurLiaisonServeur).isEmpty());
        assertFalse(jeu.affiches(SSprite.class, TypeSprites.IndicateurNePasTuerLApp).isEmpty());
    }

    @Test
    public void lesDesDeLaPisteSontDessinesALaTailleDeLeurEmplacementDansLEcran() {
        // The height of the dice track in pixels; die heights are checked against it.
        int hauteurPiste = mg.lanceurDes.getHauteurSpritePisteDes();
        List<SSprite> des = new ArrayList<>();
        // Every shown sprite of any type, filtered down to dice.
        for (SSprite sprite : jeu.affiches(SSprite.class, TypeSprites.values())) {
            if (sprite instanceof SpriteDe) {
                des.add(sprite);
            }
        }
        assertFalse(des.isEmpty());
        for (SSprite de : des) {
            // A die is 27.5 % of the track high, 31 % for the large one, and lies on the track.
            RectF bornes = de.getBounds();
            // One pixel of tolerance on both bounds covers rounding: with a 200 px track a die
            // must measure between 54 and 63 px.
            assertTrue(bornes.height() + " / " + hauteurPiste, bornes.height() >= hauteurPiste * 0.275f - 1 && bornes.height() <= hauteurPiste * 0.31f + 1);
            // The die must end inside the 800 px high drawn bitmap.
            assertTrue(bornes.bottom + " / " + jeu.ecran.getHeight(), bornes.bottom <= jeu.ecran.getHeight());
        }
    }

    @Test
    public void leMoteurQuitteNEcoutePlusLesResultatsDePublicationDeNotification() {
        // quitter pauses, stops and destroys the activity, then waits for the engine thread to
        // end, so every receiver it unregisters is gone before the check.
        jeu.quitter();

        // No receiver left for the result: the engine's would keep it and the screen alive.
        assertFalse(LocalBroadcastManager.getInstance(mg).sendBroadcast(new Intent(ServicePublicationNotificationJoueur.INTENT_SERV_PUBLI_NOTIF_ACTION_RESULTAT)));
    }

    // ------------------------------------------------------------------ frames and touches

    /**
     * A local, forced automatic selection of the one case below the active player, for a new selector whose listener
     * is the given recorder.
     */
    private CaseSelectionnableInformations selectionAutomatiqueForceeSousLeJoueur(Enregistreur enregistreur) {
        // The active player's board position; the selected cell is the one just below it.
        SPoint origine = stickyActif().getPositionSurPlateau();
        CaseSelectionnableInformations caseSousLeJoueur = new CaseSelectionnableInformations(0, new SPoint(origine.getX(), origine.getY() + 1), origine,
                new DirectionMouvement(DirectionMouvementHorizontal.PasDeMouvement, DirectionMouvementVertical.VersLeBas), TypeMouvement.DeplacementY);
        // A new selector with the recorder as listener replaces the screen's, so no earlier
        // selection interferes.
        mg.selectionneurCases = new SelectionneurCases(mg, enregistreur);
        // Forcee asks for the automatic choice, which the tests let happen or cancel.
        mg.selectionneurCases.ajouterCasesSelectionnables(caseSousLeJoueur, null, TypeInteraction.Locale, 0, SelectionneurCases.EtatSelectionAutomatique.Forcee);
        return caseSousLeJoueur;
    }

    private SpriteJoueur stickyActif() {
        for (SpriteJoueur sticky : jeu.affiches(SpriteJoueur.class, TypeSprites.Sticky)) {
            if (sticky.getIdJoueur() == mg.getJoueurActif().getId()) {
                return sticky;
            }
        }
        // Thrown when no shown Sticky sprite belongs to the active player, which fails the calling
        // test.
        throw new AssertionError("aucun joueur actif sur le plateau");
    }

    /**
     * The end of a selection as its listener receives it (the selectors empty their lists after
     * the call, so the values are copied).
     */
    private static class Enregistreur implements SelectionCasesListener, SelectionObjetListener {
        /**
         * Filled by surCasesSelectionnees; addAll copies the items before the selector empties its
         * list.
         */
        final List<CaseSelectionnableInformations> cases = new ArrayList<>();
        /**
         * Recorded so a test can check which thread ran the selection's end.
         */
        Thread filDeLaSelection;
        List<SPoint> chemin;
        Objet.TypeObjet objet;
        /**
         * Only meaningful once objet is set; both are written together.
         */
        long idProprietaire;

        @Override
        public void surCasesSelectionnees(ArrayList<CaseSelectionnableInformations> casesSelectionnees) {
            filDeLaSelection = Thread.currentThread();
            cases.addAll(casesSelectionnees);
        }

        @Override
        public void surCheminSelectionne(ArrayList<SPoint> cheminSelectionne) {
            chemin = new ArrayList<>(cheminSelectionne);
        }

        @Override
        public void surObjetSelectionne(Objet.TypeObjet typeObjet, long idProprietaire) {
            this.objet = typeObjet;
            this.idProprietaire = idProprietaire;
        }

        @Override
        public void surAnnulationSelectionObjet() {
        }
    }

    /** The on/off broadcast that the game engine sends to the game screen. */
    private void diffuser(String action, String extraOnOff, boolean affiche) {
        Intent intent = new Intent(action);
        intent.putExtra(extraOnOff, affiche);
        // sendBroadcastSync runs the matching receivers before returning, so the screen has
        // handled the request by the next line.
        LocalBroadcastManager.getInstance(mg).sendBroadcastSync(intent);
    }

    /**
     * Two fingers on the board, apart by ecartDebut then, in ten moves, by ecartFin.
     */
    private void pincer(float ecartDebut, float ecartFin) {
        // Two pointers with ids 0 and 1; the default id is 0, so only the second one is set.
        MotionEvent.PointerProperties[] doigts = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        doigts[1].id = 1;
        long debut = SystemClock.uptimeMillis();
        // The first finger goes down alone: pointer count 1, using the first entry of each array.
        mg.dispatchTouchEvent(MotionEvent.obtain(debut, debut, MotionEvent.ACTION_DOWN, 1, doigts, positions(ecartDebut), 0, 0, 1, 1, 0, 0, 0, 0));
        // The second finger goes down at pointer index 1, encoded in the action's index bits, with
        // both pointers now counted.
        mg.dispatchTouchEvent(MotionEvent.obtain(debut, debut + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, doigts, positions(ecartDebut), 0, 0, 1, 1, 0, 0, 0, 0));
        for (int i = 1; i <= 10; i++) {
            // The spread is interpolated over ten moves: at i = 5 with 100 and 300 it is 100 + 200
            // × 5 / 10 = 200 px.
            mg.dispatchTouchEvent(MotionEvent.obtain(debut, debut + 10 + i * 20, MotionEvent.ACTION_MOVE, 2, doigts,
                    positions(ecartDebut + (ecartFin - ecartDebut) * i / 10), 0, 0, 1, 1, 0, 0, 0, 0));
            jeu.image();
        }
        // The second finger lifts first, then the first finger ends the gesture with ACTION_UP.
        mg.dispatchTouchEvent(MotionEvent.obtain(debut, debut + 230, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, doigts, positions(ecartFin), 0, 0, 1, 1, 0, 0, 0, 0));
        mg.dispatchTouchEvent(MotionEvent.obtain(debut, debut + 240, MotionEvent.ACTION_UP, 1, doigts, positions(ecartFin), 0, 0, 1, 1, 0, 0, 0, 0));
        jeu.images(3);
    }

    private static MotionEvent.PointerCoords[] positions(float ecart) {
        MotionEvent.PointerCoords[] positions = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // The fingers sit symmetrically around x = 200 on the row y = 300: a spread of 100 gives x
        // = 150 and x = 250.
        positions[0].x = 200 - ecart / 2;
        positions[1].x = 200 + ecart / 2;
        positions[0].y = positions[1].y = 300;
        // Non-zero pressure and size, as a real touch reports them.
        positions[0].pressure = positions[1].pressure = positions[0].size = positions[1].size = 1;
        return positions;
    }

    /**
     * Whether any sprite shown has this image.
     */
    private boolean montre(Bitmap image) {
        // Every type is scanned, so any shown sprite whose texture has this image counts.
        for (SSprite sprite : jeu.affiches(SSprite.class, TypeSprites.values())) {
            // Sprites without a texture or a bitmap are skipped; sameAs compares size,
            // configuration and every pixel.
            if (sprite.getTexture() != null && sprite.getTexture().getBitmap() != null && sprite.getTexture().getBitmap().sameAs(image)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a sprite of this type is shown with this image.
     */
    private boolean montre(TypeSprites type, Bitmap image) {
        // The same test as above, limited to sprites of one type.
        for (SSprite sprite : jeu.affiches(SSprite.class, type)) {
            if (sprite.getTexture() != null && sprite.getTexture().getBitmap() != null && sprite.getTexture().getBitmap().sameAs(image)) {
                return true;
            }
        }
        return false;
    }

    private Bitmap imageDesAssets(String chemin) throws IOException {
        // Asset images sit under images/, and the stream is closed once decoding ends.
        try (InputStream entree = mg.getAssets().open("images/" + chemin)) {
            return BitmapFactory.decodeStream(entree);
        }
    }
}
