package com.alvabex.fantasyracing.moteurgraphique.jeu;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartieDebugInfo;
import com.jalnoza.justweengine.info.UIdefaultData;

import org.json.JSONException;

/**
 * Listener relatif au traitement des gesture utilisateurs sur le plateau de jeu (click, double click, click long, scroll).
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {
    private static final String LOG_TAG = GestureListener.class.getSimpleName();

    /**
     * Set on the first scroll event of a gesture and kept until onScrollEnd resets it to Aucun.
     * This way one gesture never switches between the console and the board.
     */
    private TypesScroll typeScrollEnCours = TypesScroll.Aucun;
    SPoint clickedPoint;
    SPoint clickedPointOnGameboard;

    private final MoteurGraphique moteurGraphique;
    private final boolean clicSurCaseSelecBloqueClicJoueur;

    /**
     * Cf type d'action mémorisé par la Gesture courante.
     */
    public enum TypesScroll {
        Aucun,
        PlateauDeJeu,
        ConsoleInformative,
    }

    public enum GestureEvent {
        SimpleClick,
        LongClick,
        DoubleClick,
        Scroll,
    }

    /**
     * Constructeur.
     */
    public GestureListener(MoteurGraphique jeu, boolean clicSurCaseSelecBloqueClicJoueur) {
        this.moteurGraphique = jeu;
        this.clicSurCaseSelecBloqueClicJoueur = clicSurCaseSelecBloqueClicJoueur;
    }

    /**
     * GestureDetector only confirms a single tap once the double-tap timeout has passed, so a
     * double tap never also produces a single click.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        this.onClic(e);
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        this.onDoubleClic(e);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        this.onLongClic(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Distances are rounded to whole pixels. For example, 2.6 becomes 3 and -2.4 becomes -2.
        return onScroll(Math.round(distanceX), Math.round(distanceY), e1, e2);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return super.onSingleTapUp(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public void onShowPress(MotionEvent e) {
        super.onShowPress(e);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return super.onDown(e);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {

        return super.onDoubleTapEvent(e);

    }



    /**
     * Raw coordinates are screen-absolute. They are truncated to int and shifted by the engine's
     * top padding. For example, rawY 500 with padding 80 gives y 420. clickedPointOnGameboard is
     * null when no cell is under the point.
     */
    private void computeClikedPoint(MotionEvent e2) {
        // Transformation en coordonnées écran
        float xScreenCoordinate = e2.getRawX();
        float yScreenCoordinate = e2.getRawY();

        xScreenCoordinate = (int) xScreenCoordinate;
        yScreenCoordinate = (int) yScreenCoordinate;

        // Passage en référentiel local au plateau de jeu / Prise en compte des insets haut
        // JUSTWE as his own "top padding"
        yScreenCoordinate -= UIdefaultData.getTopScreenPadding();

        // A new SPoint is built on every call, so a manager already queued keeps its own point.
        clickedPoint = new SPoint((int) xScreenCoordinate, (int) yScreenCoordinate);
        clickedPointOnGameboard = this.moteurGraphique.trouverCaseCliquee((int)xScreenCoordinate, (int)yScreenCoordinate);
    }

    protected TypesScroll getTypeScrollEnCours() {
        return typeScrollEnCours;
    }


    /**
     * Must be called by the owner at the end of each scroll gesture. Otherwise the next gesture
     * inherits the current scroll type.
     */
    public void onScrollEnd(MotionEvent e) {
        computeClikedPoint(e);
        try {
            StickyPartieDebugInfo.addGestureScrollEventInfo(false, clickedPoint, typeScrollEnCours);
        } catch (JSONException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        typeScrollEnCours = TypesScroll.Aucun;
    }

    private boolean onScroll(int x, int y, MotionEvent e1, MotionEvent e2) {

        boolean scrollEffectue = false;


        // Without a current event there is no point to use, so nothing scrolls.
        if(e2 != null) {
            computeClikedPoint(e2);
        } else {
            return false;
        }

        boolean pointIsNotOnGUIElement = true;

        // What lies under the finger is only checked when the gesture starts. Later events
        // continue the typed scroll regardless. A null start event counts as not being on a GUI
        // element.
        if(typeScrollEnCours == TypesScroll.Aucun) {
            if(e1 != null) {
                pointIsNotOnGUIElement = this.moteurGraphique.pointIsNotOnGUIElement(clickedPoint);
            }
        }

        // Si l'on n'est pas encore dans une Gesture de scroll et qu'aucun objet n'est affiché où l'on est en cours de Gesture de scroll amorcé par la console informative
        if (
                (typeScrollEnCours == TypesScroll.Aucun && pointIsNotOnGUIElement)
                        ||
                        typeScrollEnCours == TypesScroll.ConsoleInformative) {

            // On tente le scroll
            scrollEffectue = moteurGraphique.consoleInformative.scroll(clickedPoint);

            // Le scroll a été amorcé mais n'était pas encore typé
            if(scrollEffectue && typeScrollEnCours == TypesScroll.Aucun) {

                this.moteurGraphique.scrollBegan();

                typeScrollEnCours = TypesScroll.ConsoleInformative;

                try {
                    StickyPartieDebugInfo.addGestureScrollEventInfo(true, clickedPoint, typeScrollEnCours);
                } catch (JSONException ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }

        }

        // Si le scroll n'a pas été effectué sur la console informative et que l'on n'a pas encore de typage de Gesture et qu'aucun objet clicable n'était affiché
        // ou si l'on est déjà engagé dans une Gesture typée "scroll sur plateau de jeu"
        if (
                (!scrollEffectue && typeScrollEnCours == TypesScroll.Aucun && pointIsNotOnGUIElement)
                        ||
                        typeScrollEnCours == TypesScroll.PlateauDeJeu) {

            StickyApp.log(LOG_TAG, "Gesture - ", "onScroll : "+x+", "+y, false);

            // Scroll du plateau
            moteurGraphique.scrollBackground(-x, -y);

            this.moteurGraphique.scrollBegan();

            if(typeScrollEnCours == TypesScroll.Aucun) {
                typeScrollEnCours = TypesScroll.PlateauDeJeu;

                try {
                    StickyPartieDebugInfo.addGestureScrollEventInfo(true, clickedPoint, typeScrollEnCours);
                } catch (JSONException ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }

            // A board scroll always reports the event as handled.
            scrollEffectue = true;

        }

        return scrollEffectue;
    }

    /**
     * Appui long sur la zone de jeu.
     */
    private void onLongClic(MotionEvent e) {

        computeClikedPoint(e);

        try {
            StickyPartieDebugInfo.addGestureEventInfo(GestureEvent.LongClick, clickedPoint, clickedPointOnGameboard, clicSurCaseSelecBloqueClicJoueur);
        } catch (JSONException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        // Gestures are queued on moteurGraphique rather than handled on the input callback.
        LongClicManager longClicManager = new LongClicManager(this.moteurGraphique, clickedPoint, clicSurCaseSelecBloqueClicJoueur);
        this.moteurGraphique.longClicsToPerforms.add(longClicManager);

    }

    /**
     * Double click sur la zone de jeu.
     */
    private void onDoubleClic(MotionEvent e) {

        computeClikedPoint(e);

        try {
            StickyPartieDebugInfo.addGestureEventInfo(GestureEvent.DoubleClick, clickedPoint, clickedPointOnGameboard, clicSurCaseSelecBloqueClicJoueur);
        } catch (JSONException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        DoubleClicManager clicManager = new DoubleClicManager(this.moteurGraphique, clickedPoint, clicSurCaseSelecBloqueClicJoueur);
        this.moteurGraphique.doubleClicsToPerforms.add(clicManager);

    }

    /**
     * Click sur la zone de jeu.
     * A noter que si l'utilisateur fait bouger son doigt en doit ou en vitesse en tentant de réaliser un click, cela sera interprété comme un scroll (voir onScroll()).
     */
    private void onClic(MotionEvent e) {

        computeClikedPoint(e);

        try {
            StickyPartieDebugInfo.addGestureEventInfo(GestureEvent.SimpleClick, clickedPoint, clickedPointOnGameboard, clicSurCaseSelecBloqueClicJoueur);
        } catch (JSONException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        ClicManager clicManager = new ClicManager(this.moteurGraphique, clickedPoint, clicSurCaseSelecBloqueClicJoueur);
        this.moteurGraphique.clicsToPerforms.add(clicManager);
    }

}
