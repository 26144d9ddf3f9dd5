/*
 * Runs an on-screen text console sprite and a hand sprite drawn under it. Both are sized from the
 * screen width and kept moving together. Lines of text go straight to the console sprite, except
 * while a warning is shown: then they are held in listeTextesSvg and replayed in order once the
 * warning is removed. The horizontal position comes from a GestionnaireScrollHorizontal, driven by
 * scroll(), surActionUP() and a per-frame update(). The vertical position follows deltas received
 * through surMouvementSprite, which are also relayed to the registered animation listeners.
 * Appearance and disappearance transitions are reported to every registered
 * ListenerAppDispConsoleInformative.
 */
package com.alvabex.fantasyracing.moteurgraphique.consoleinformative;

import android.content.SharedPreferences;
import android.graphics.Color;

import androidx.core.util.Pair;
import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.utils.EtatAffichageElementIHM;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSpriteAvecHTML;
import com.alvabex.fantasyracing.moteurgraphique.utils.animations.GestionnaireScrollHorizontal;
import com.alvabex.fantasyracing.moteurgraphique.utils.animations.interfaces.AnimationEnCoursListener;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;
import com.jalnoza.justweengine.engine.GameTexture;
import com.jalnoza.justweengine.info.UIdefaultData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as an animation listener so that other UI elements can shift the console vertically. It
 * also relays those shifts to the elements drawn over it.
 */
public final class ConsoleInformative implements AnimationEnCoursListener {
    public static final String LOG_TAG = ConsoleInformative.class.getName();

    /**
     * Held weakly, so the console does not keep the engine alive. creerSpriteConsoleInformative
     * creates nothing when the reference has been cleared.
     */
    private final WeakReference<MoteurGraphique> plateauDeJeu;

    private int ordonneeAffichageSpriteConsoleInformative;
    /**
     * Fractional part of the vertical deltas that has not yet been applied to the integer
     * ordinate. It stays between -1 and 1 after each surMouvementSprite call.
     */
    private float resteDeltaOrdonneeConsole = 0F;
    private final int hauteurSpriteConsoleInformative;
    /**
     * Set to 89.4% of the full console height and exposed through
     * getHauteurSpriteConsoleInformativeSansMain.
     */
    private final int hauteurSpriteConsoleInformativeSansEspaceMainBas;
    private final int largeurSpriteConsoleInformative;

    /**
     * Set in creerSpriteConsoleInformative to the console height minus the hand height, so the
     * bottom edges of the two sprites line up.
     */
    private int decalageOrdonneeMainSousConsole;

    private SSpriteAvecHTML spriteConsole;
    private SSprite mainSousConsole;

    private final ArrayList<AnimationEnCoursListener> listeListenersAnimation;
    private final GestionnaireScrollHorizontal gestionnaireScrollHorizontal;
    private final List<ListenerAppDispConsoleInformative> listenerAppDispConsoleInformatives;

    /**
     * Hand width as a fraction of console width. With a 1080 px console: round(1080*0.24907)=269
     * px wide, then round(269*0.6208)=167 px tall through the next ratio.
     */
    private final float RAPPORT_LONGUEUR_SPRITE_MAIN_SPRITE_CONSOLE = 0.24907F;
    private final float RAPPORT_LONGUEUR_HAUTEUR_SPRITE_MAIN = 0.6208F;

    /**
     * Lines added while a warning is shown, each paired with its bold flag. supprimerWarning
     * replays them in insertion order and then empties the list.
     */
    List<Pair<String, Boolean>> listeTextesSvg = new ArrayList<>();
    boolean afficheWarning = false;
    String warningAffiche = "";
    /**
     * Set when a warning arrives while the console is hiding. update() then starts a reappearance
     * as soon as the hiding finishes, and clears the flag.
     */
    boolean reapparitionForcee = false;

    public final static float MARGIN_RIGHT_PCT = 0.01759F;

    public ConsoleInformative(MoteurGraphique plateauDeJeu) {
        this.plateauDeJeu = new WeakReference<>(plateauDeJeu);
        // When the sprite sizes are integers, dividing before the float step truncates the ratio
        // to hundredths. For example, 300 by 1000 gives 30000/1000=30, then 0.30.
        final float ratioHauteurLargeurSpriteConsole = SpritesUtils.TypeSprites.ConsoleInformative.getHauteur()*100/SpritesUtils.TypeSprites.ConsoleInformative.getLargeur()/100.0F;

        // In tablet mode the console takes only the left half of the screen. Elsewhere it spans
        // the full width.
        if(plateauDeJeu.isModeTablette())
            largeurSpriteConsoleInformative = UIdefaultData.screenWidth/2;
        else
            largeurSpriteConsoleInformative = UIdefaultData.screenWidth;

        // Example: width 1080 and ratio 0.30 give a height of 324, and the height without the hand
        // space is round(324*0.894)=290.
        hauteurSpriteConsoleInformative = Math.round(largeurSpriteConsoleInformative*ratioHauteurLargeurSpriteConsole);
        hauteurSpriteConsoleInformativeSansEspaceMainBas = Math.round(hauteurSpriteConsoleInformative*0.894F);

        // Places the console flush with the bottom of the area below the status bar. For example,
        // 1920-324=1596.
        ordonneeAffichageSpriteConsoleInformative = UIdefaultData.screenHeightWithoutStatusBar - hauteurSpriteConsoleInformative;
        listeListenersAnimation = new ArrayList<>();

        // Must be built before creerSpriteConsoleInformative, which reads getXScroll() for the
        // starting X of both sprites.
        gestionnaireScrollHorizontal = new GestionnaireScrollHorizontal(plateauDeJeu.getCurrentFrameRate(), largeurSpriteConsoleInformative);
        listenerAppDispConsoleInformatives = new ArrayList<>();

        // Hors mode tablette, la console suit les mouvements des autres éléments de l'IHM
        if(!plateauDeJeu.isModeTablette()) {
            // Only in this mode does the console receive surMouvementSprite deltas from these four
            // elements. In tablet mode its ordinate stays fixed.
            plateauDeJeu.getSelectionneurObjets().enregistrerAnimationListener(this);
            plateauDeJeu.getLanceurDes().enregistrerAnimationListener(this);
            plateauDeJeu.getAfficheurChoixAction().enregistrerAnimationListener(this);
            plateauDeJeu.getAfficheurChoixKlaxon().enregistrerAnimationListener(this);
        }

        // Needs the sizes and the scroll manager set above. The hiding preference below then moves
        // the sprites this call created.
        creerSpriteConsoleInformative();

        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(plateauDeJeu);
        final String keyVisibiliteParchemin = plateauDeJeu.getResources().getString(R.string.preference_visibilite_parchemin_key);

        // When the preference is true, the console starts hidden: both sprites are moved to the
        // end-of-disappearance X and the scroll state is set to masked. A missing preference
        // counts as false, so the console is shown.
        if (sharedPref.getBoolean(keyVisibiliteParchemin, false))
        {
            spriteConsole.setPositionX(gestionnaireScrollHorizontal.getValeurFinScrollDisparition());
            mainSousConsole.setPositionX(gestionnaireScrollHorizontal.getValeurFinScrollDisparition());
            gestionnaireScrollHorizontal.setEtatElementIHMMasque();
        }
    }

    /**
     * Only read in the Crashlytics messages below.
     */
    private static int DEBUG_nbReset;
    /**
     * Removes both sprites from the engine and drops them. contientPoint and clic check for a null
     * console and report it instead of dereferencing it.
     */
    public void finDePartie() {
        spriteConsole.setAlive(false);
        spriteConsole = null;
        mainSousConsole.setAlive(false);
        mainSousConsole = null;
    }

    /**
     * Only the first warning saves the current lines, switches to centred 18-size text and forces
     * the console into view. It triggers an immediate reappearance if the console is masked, or a
     * deferred one if it is still hiding. While a warning is active, later calls only replace the
     * text.
     */
    public void afficherWarning(String texte) {
        if(!afficheWarning)
        {
            afficheWarning = true;
            this.listeTextesSvg.addAll(spriteConsole.getListeTexte());
            spriteConsole.setTextSize(18);
            spriteConsole.setAlignementTexte(SSpriteAvecHTML.TextAlign.CENTER);

            if(getEtatAffichageElementIHM().equals(EtatAffichageElementIHM.Masque))
            {
                for (final ListenerAppDispConsoleInformative listenerAppDispConsoleInformative : listenerAppDispConsoleInformatives)
                {
                    listenerAppDispConsoleInformative.surDebutApparitionConsole();
                }
                this.gestionnaireScrollHorizontal.declencherReapparitionAuto();
            }
            else if(getEtatAffichageElementIHM().equals(EtatAffichageElementIHM.EnMasquage))
                reapparitionForcee = true;
        }

        // Skips resetting the sprite when the same warning is posted again. Only a different
        // string replaces the text.
        if(!warningAffiche.equals(texte))
        {
            this.warningAffiche = texte;
            spriteConsole.resetAndSetText(texte);
        }
    }

    /**
     * Does nothing unless a warning is active. It restores 12-size left-aligned text and rebuilds
     * the console from the saved lines, but does not scroll the console back out of view.
     */
    public void supprimerWarning() {
        if(afficheWarning)
        {
            afficheWarning = false;
            warningAffiche = "";
            reapparitionForcee = false;

            spriteConsole.setTextSize(12);
            spriteConsole.setAlignementTexte(SSpriteAvecHTML.TextAlign.LEFT);
            spriteConsole.resetText();

            for(Pair<String, Boolean> p : listeTextesSvg)
            {
                spriteConsole.ajouterTexteAAfficher(p.first, p.second);
            }

            listeTextesSvg.clear();
        }
    }

    /**
     * While a warning is active, the line is held back so that it does not overwrite the warning.
     * It is shown later by supprimerWarning.
     */
    public void afficherTexte(String texte, boolean isBold) {
        if(!afficheWarning)
            spriteConsole.ajouterTexteAAfficher(texte, isBold);
        else
            listeTextesSvg.add(new Pair<>(texte, isBold));

    }

    /**
     * Same routing as the bold variant. Lines held back are stored as not bold.
     */
    public void afficherTexte(String texte) {
        if(!afficheWarning)
            spriteConsole.ajouterTexteAAfficher(texte);
        else
            listeTextesSvg.add(new Pair<>(texte, false));
    }

    /**
     * Each string is routed like afficherTexte(String), so the list keeps its order whether it is
     * shown now or later.
     */
    public void afficherTexte(List<String> texte) {
        if(!afficheWarning)
            for(String s : texte)
                spriteConsole.ajouterTexteAAfficher(s);
        else
            for(String s : texte)
                listeTextesSvg.add(new Pair<>(s, false));
    }

    /**
     * No duplicate check: a listener registered twice is notified twice.
     */
    public void enregistrerListenerMvtConsoleInformative(ListenerAppDispConsoleInformative newListener) {
        listenerAppDispConsoleInformatives.add(newListener);
    }

    public void supprimerListenerMvtConsoleInformative(ListenerAppDispConsoleInformative listenerASupprimer) {
        // remove drops only the first occurrence of the listener.
        if(listenerAppDispConsoleInformatives.contains(listenerASupprimer))
            listenerAppDispConsoleInformatives.remove(listenerASupprimer);
    }

    /**
     * Returns false and reports to Crashlytics when the console sprite has been released by
     * finDePartie.
     */
    public boolean contientPoint(SPoint position) {
        boolean contientPoint = false;
        if(spriteConsole != null)
            contientPoint = spriteConsole.contientPoint(position);
        else
        {
            final String debugMsg = "ConsoleInformative::contientPoint() avec spriteConsole null, nb reset : "+DEBUG_nbReset+". Cf Firebase log.";

            StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "ConsoleInformative::contientPoint() spriteConsole null. this : "+this);
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException(debugMsg));
        }
        return contientPoint;
    }

    /**
     * The first result is discarded and only the second decides the return value. When the console
     * is shown, a double click in one half moves the last visible line by two.
     */
    public boolean doubleClic(SPoint point) {
        //Les deux clics seront traités séparément pour savoir si le clic a bien eu lieu sur la ConsoleInformative
        clic(point);
        return clic(point);
    }

    public boolean clic(SPoint point) {
        StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "consoleInformative clic");

        if(spriteConsole != null) {

            // La console info ne peut être cliquée en mode tablette que si elle est sur la moitié jeu de la page
            if(!plateauDeJeu.get().isModeTablette() || point.getX() <= largeurSpriteConsoleInformative) {

                // When the console is shown, the top half scrolls the text one line back and the
                // bottom half one line forward. Example: ordinate 1596 and height 324 give a
                // middle of 1758 and an end of 1920. So y=1700 gives -1, y=1800 gives +1, and y
                // below 1596 or above 1920 returns false.
                if (gestionnaireScrollHorizontal.getEtatAffichageElementIHM() == EtatAffichageElementIHM.Affiche) {
                    final int milieuConsole = ordonneeAffichageSpriteConsoleInformative + (hauteurSpriteConsoleInformative / 2);
                    final int finConsole = ordonneeAffichageSpriteConsoleInformative + (hauteurSpriteConsoleInformative);

                    if (point.getY() >= ordonneeAffichageSpriteConsoleInformative) {
                        if (point.getY() <= milieuConsole) {
                            spriteConsole.modifierDerniereLigneAAfficher(-1);
                            return true;
                        } else if (point.getY() <= finConsole) {
                            spriteConsole.modifierDerniereLigneAAfficher(1);
                            return true;
                        }
                    }
                } else if (gestionnaireScrollHorizontal.getEtatAffichageElementIHM() != EtatAffichageElementIHM.EnApparition) {
                    if (spriteConsole.contientPoint(point)) {
                        gestionnaireScrollHorizontal.declencherReapparitionAuto();

                        for (final ListenerAppDispConsoleInformative listenerAppDispConsoleInformative : listenerAppDispConsoleInformatives) {
                            listenerAppDispConsoleInformative.surDebutApparitionConsole();
                        }

                        return true;
                    }
                }
            }
        }else {
            final String debugMsg = "ConsoleInformative::clic() avec spriteConsole null, nb reset : "+DEBUG_nbReset+". Cf Firebase log.";

            StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "ConsoleInformative::clic() spriteConsole null. this : "+this);
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException(debugMsg));
        }
        return false;
    }

    //region AnimationListener
    public void enregistrerListener(AnimationEnCoursListener listener)
    {
        listeListenersAnimation.add(listener);
    }

    /**
     * Each texture load that fails calls fatalError. The console's text margins are then set as
     * fixed fractions of its size.
     */
    private void creerSpriteConsoleInformative()
    {
        final MoteurGraphique jeu = plateauDeJeu.get();

        if(jeu!= null)
        {
            final GameTexture texture = new GameTexture(jeu);
            boolean success = texture.loadFromAsset("images/" + SpritesUtils.TypeSprites.ConsoleInformative.getImgAssociee());

            if (!success)
                jeu.fatalError("Error loading sprite");

            StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "consoleInformative création spriteConsole");
            spriteConsole = jeu.creerSSpriteAvecHTML(-1,
                    largeurSpriteConsoleInformative, hauteurSpriteConsoleInformative,
                    FrameType.COMMON, SpritesUtils.TypeSprites.ConsoleInformative, texture, SSprite.CoucheAffichage.ElementIHMHautBas);

            // The starting X comes from the scroll manager, and the ordinate is the bottom-aligned
            // value computed in the constructor.
            spriteConsole.setPosition(gestionnaireScrollHorizontal.getXScroll(), ordonneeAffichageSpriteConsoleInformative);
            spriteConsole.setTextColor(Color.BLACK);

            // Example at 1080x324: top round(34.31)=34, bottom round(51.84)=52, right
            // round(87.05)=87, left round(15.98)=16 px.
            final int margeTop = Math.round(hauteurSpriteConsoleInformative*0.1059F);
            final int margeBot = Math.round(hauteurSpriteConsoleInformative*0.16000003F);
            final int margeRight = Math.round(largeurSpriteConsoleInformative*0.08060002F);
            final int margeLeft = Math.round(largeurSpriteConsoleInformative*0.0148F);

            spriteConsole.setTextSize(12);
            spriteConsole.setMarginLeftInPX(margeLeft);
            spriteConsole.setMarginRightInPX(margeRight);
            spriteConsole.setMarginTopInPX(margeTop);
            spriteConsole.setMarginBottomInPX(margeBot);

            final GameTexture textureMain = new GameTexture(jeu);
            success = textureMain.loadFromAsset("images/" + SpritesUtils.TypeSprites.MainSousConsoleInformative.getImgAssociee());

            if (!success)
                jeu.fatalError("Error loading sprite");

            final int largeurMainSSprite = Math.round(largeurSpriteConsoleInformative*RAPPORT_LONGUEUR_SPRITE_MAIN_SPRITE_CONSOLE);
            final int hauteurMainSSprite = Math.round(largeurMainSSprite*RAPPORT_LONGUEUR_HAUTEUR_SPRITE_MAIN);

            // Example: 324-167=157, so the hand's top sits 157 px below the console's top.
            decalageOrdonneeMainSousConsole = hauteurSpriteConsoleInformative - hauteurMainSSprite;

            // The hand uses the ElementIHMHaut layer, while the console uses ElementIHMHautBas.
            mainSousConsole = jeu.creerStickySSprite(-1,
                    largeurMainSSprite, hauteurMainSSprite,
                    FrameType.COMMON, SpritesUtils.TypeSprites.MainSousConsoleInformative, textureMain, SSprite.CoucheAffichage.ElementIHMHaut);

            mainSousConsole.setPosition(gestionnaireScrollHorizontal.getXScroll(), ordonneeAffichageSpriteConsoleInformative+decalageOrdonneeMainSousConsole);
        }
    }

    public int getOrdonneeAffichage() {
        return ordonneeAffichageSpriteConsoleInformative;
    }

    public int getHauteurSpriteConsoleInformative()
    {
        return hauteurSpriteConsoleInformative;
    }

    public int getHauteurSpriteConsoleInformativeSansMain()
    {
        return hauteurSpriteConsoleInformativeSansEspaceMainBas;
    }
    public int getLargeurSpriteConsoleInformative()
    {
        return largeurSpriteConsoleInformative;
    }

    @Override
    public void surMouvementSprite(float deltaX, float deltaY) {
        // The fractional part of each float delta is carried to the next frame, so the int
        // position does not drift.
        resteDeltaOrdonneeConsole += deltaY;
        // The cast truncates toward zero, so negative deltas work the same way. For example, 0.6
        // then 0.6 applies 0 then 1 and leaves 0.2, and -1.4 applies -1 and leaves -0.4.
        final int deltaEntierY = (int) resteDeltaOrdonneeConsole;
        resteDeltaOrdonneeConsole -= deltaEntierY;
        ordonneeAffichageSpriteConsoleInformative += deltaEntierY;
        // X is set to 0 here rather than to getXScroll(), while the hand keeps its fixed offset
        // below the console.
        spriteConsole.setPosition(0,ordonneeAffichageSpriteConsoleInformative);
        mainSousConsole.setPosition(0,ordonneeAffichageSpriteConsoleInformative+decalageOrdonneeMainSousConsole);

        //On déclenche à notre tour l'événement pour les autres élement en surimpression à la console info
        for(final AnimationEnCoursListener listener : listeListenersAnimation)
        {
            listener.surMouvementSprite(deltaX, deltaY);
        }
    }

    /**
     * Only a touch on the console moves it. Both sprites then take the scroll manager's new X, so
     * they scroll together.
     */
    public boolean scroll(SPoint position) {
        if(spriteConsole.contientPoint(position))
        {
            gestionnaireScrollHorizontal.scrollUtilisateur(position);
            spriteConsole.setPositionX(gestionnaireScrollHorizontal.getXScroll());
            mainSousConsole.setPositionX(gestionnaireScrollHorizontal.getXScroll());
            return true;
        }
        return false;
    }

    public void surActionUP()
    {
        // Only the start-of-appearance and start-of-disappearance events are forwarded. Any other
        // event is ignored here.
        final GestionnaireScrollHorizontal.EvenementScroll evenementScroll = gestionnaireScrollHorizontal.surActionUP();
        switch (evenementScroll)
        {
            case DebutApparition:
                for (final ListenerAppDispConsoleInformative listenerAppDispConsoleInformative : listenerAppDispConsoleInformatives)
                {
                    listenerAppDispConsoleInformative.surDebutApparitionConsole();
                }
                break;

            case DebutDisparition:
                for (final ListenerAppDispConsoleInformative listenerAppDispConsoleInformative : listenerAppDispConsoleInformatives)
                {
                    listenerAppDispConsoleInformative.surDebutDisparitionConsole();
                }
                break;
        }
    }

    public void update()
    {
        // Called each frame. Both sprites are placed at the current scroll X before the end events
        // are handled.
        final GestionnaireScrollHorizontal.EvenementScroll evenementScroll = gestionnaireScrollHorizontal.update();
        spriteConsole.setPositionX(gestionnaireScrollHorizontal.getXScroll());
        mainSousConsole.setPositionX(gestionnaireScrollHorizontal.getXScroll());
        switch (evenementScroll)
        {
            case FinApparition:
                for (final ListenerAppDispConsoleInformative listenerAppDispConsoleInformative : listenerAppDispConsoleInformatives)
                {
                    listenerAppDispConsoleInformative.surFinApparitionConsole();
                }
                break;
            case FinDisparition:
                for (final ListenerAppDispConsoleInformative listenerAppDispConsoleInformative : listenerAppDispConsoleInformatives)
                {
                    listenerAppDispConsoleInformative.surFinDisparitionConsole();
                }

                // Completes a warning that arrived while the console was hiding: as soon as it
                // finishes disappearing, it is brought back and the listeners are told it has
                // started appearing.
                if(reapparitionForcee)
                {
                    reapparitionForcee = false;
                    gestionnaireScrollHorizontal.declencherReapparitionAuto();
                    for (final ListenerAppDispConsoleInformative listenerAppDispConsoleInformative : listenerAppDispConsoleInformatives)
                    {
                        listenerAppDispConsoleInformative.surDebutApparitionConsole();
                    }
                }
                break;
        }
    }

    public void masquer()
    {
        // Only changes whether the sprites are drawn. The scroll state and positions are left as
        // they were.
        spriteConsole.setDisplayed(false);
        mainSousConsole.setDisplayed(false);
    }

    public void afficher()
    {
        spriteConsole.setDisplayed(true);
        mainSousConsole.setDisplayed(true);
    }

    public EtatAffichageElementIHM getEtatAffichageElementIHM()
    {
        // Delegates to the scroll manager, which owns the masked, hiding, appearing or shown
        // state.
        return this.gestionnaireScrollHorizontal.getEtatAffichageElementIHM();
    }
    //endregion
}
