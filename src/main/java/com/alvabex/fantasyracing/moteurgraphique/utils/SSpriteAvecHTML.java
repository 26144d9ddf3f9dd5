/*
 * Keeps an ordered list of HTML text fragments and draws a window of them inside the sprite
 * through a GameTextPrinter. With TOP alignment, adding a fragment recomputes how many lines fit.
 * calculerIndexPremiereLignePourAfficherLigne then measures candidate windows with
 * printer.getLinesCount and shrinks them until the wrapped text fits the sprite height minus the
 * top and bottom margins, storing the first and last visible indexes. draw() reads those indexes,
 * rebuilds one HTML string with recent fragments wrapped in a colour tag, and prints it offset by
 * the margins. The text width is cached and only recomputed after largeurZoneTextePixels is reset
 * to -1.
 */
package com.alvabex.fantasyracing.moteurgraphique.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.core.util.Pair;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;
import com.jalnoza.justweengine.engine.GameTextPrinter;
import com.jalnoza.justweengine.info.UIdefaultData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Sprite affichant une liste de lignes de texte HTML dans sa zone.<br/>
 * Gère les marges, le défilement des lignes et l'adaptation de la taille du texte au zoom.<br/>
 */
public class SSpriteAvecHTML extends SSprite {
    private static final String LOG_TAG = "SSpriteAvecHTML";

    /**
     * Multiplied by scaledDensity in init to give pixels, e.g. 3 at scaledDensity 2.0 gives 6 px
     * on each side.
     */
    private static final int DEFAULT_MARGIN_LEFT_RIGHT_SP = 3;
    /**
     * Starting text size; setTextSize later replaces it and keeps the requested value in
     * textSizeInSpFZ1.
     */
    private static final int DEFAULT_TEXT_SIZE_IN_SP = 18;

    /**
     * TOP appends new fragments at the end and scrolls to them, the other values insert at index
     * 0; TOP and BOTTOM derive the line count from the height, UNDER_SPRITE fixes it at 2 and
     * MIDDLE_SINGLELINETEXT at 1.
     */
    public enum VerticalAlign {UNDER_SPRITE, BOTTOM, MIDDLE_SINGLELINETEXT, TOP};
    public enum TextAlign {LEFT, RIGHT, CENTER};
    /**
     * MoteurGraphique divides the text width and text size by the engine zoom factor; ZoomPropre
     * multiplies the text width by the sprite's own scale.
     */
    public enum TypeZoom {MoteurGraphique, ZoomPropre};

    // Représente une ligne à afficher
    private class TextAndDisplayInfo {
        /**
         * Fragments are concatenated with no separator when drawn, so any line break must be
         * inside the fragment itself.
         */
        public String text;
        public int marginLeft;
        /**
         * When false, draw never wraps this fragment in the highlight font tag.
         */
        public boolean colorUpdatable;
        public TextAndDisplayInfo(String theText, int theLeft) {
            text = theText;
            marginLeft = theLeft;
            colorUpdatable = true;
        }
        public TextAndDisplayInfo(String theText, int theLeft, boolean theColorUpdatable) {
            text = theText;
            marginLeft = theLeft;
            colorUpdatable = theColorUpdatable;
        }
    }

    /**
     * With TOP alignment index 0 is the oldest fragment; with the other alignments it is the
     * newest, since those insert at the head.
     */
    ArrayList<TextAndDisplayInfo> listeTextes;
    /**
     * Used both to draw and to measure; its canvas is replaced by the engine's canvas at the start
     * of every draw.
     */
    GameTextPrinter printer;
    /**
     * Kept at the same pixel size as the printer and used only to measure widths in
     * ajusterLargeurSpriteAuTexte.
     */
    Paint paint;

    /**
     * Requested size at zoom factor 1, never below MIN_TEXT_SIZE_IN_SP;
     * majTailleTexteSelonFacteurZoom divides it by the current zoom.
     */
    int textSizeInSpFZ1 = DEFAULT_TEXT_SIZE_IN_SP;
    /**
     * Line height in pixels reported by the printer, the divisor used to count how many lines fit.
     */
    private float testSizeInPX;
    int nbMaxLignesAffichees = 1;
    /**
     * The visible window runs from this index to indexDerniereLigneVisible, inclusive.
     */
    int indexPremiereLigneAAfficher = 0;
    int indexDerniereLigneAAfficher;
    /**
     * Can exceed indexDerniereLigneAAfficher when later fragments still fit below the requested
     * window.
     */
    int indexDerniereLigneVisible = 0;
    /**
     * Fragment count seen by the previous draw, used to detect additions.
     */
    int listeTexteTaille = 0;
    /**
     * Fragments from this index onward are drawn in the highlight colour.
     */
    int indexPremNvLigne = 0;
    /**
     * Time in milliseconds when indexPremNvLigne was last moved.
     */
    long tpsDernierUpdateTailleListe = 0;
    int marginTop = 0;
    int marginBottom = 0;
    int marginLeftInPx = 0;
    int marginRightInPx = 0;
    int largeurMinPixels = 0;
    private final int MIN_TEXT_SIZE_IN_SP = 12;

    /**
     * -1 means the width must be recomputed by largeurAvecFacteurZoom before use.
     */
    int largeurZoneTextePixels = -1;
    /**
     * Half of the extra width added by largeurMinPixels, subtracted from x in draw to keep the
     * widened zone centred.
     */
    int deltaPourCentrerHorizontalementZoneTexte = -1;
    boolean couperTexteSurPlusieursLigne = true;

    MoteurGraphique plateauDeJeu;
    protected TextAlign alignementTexte = TextAlign.LEFT;
    protected VerticalAlign alignementVertical = VerticalAlign.TOP;
    protected boolean sensibleAuZoom = false; // non par défaut
    private TypeZoom sensibleAQuelZoom;
    /**
     * Starts at -1 so the first draw always recomputes the zoom-dependent sizes.
     */
    protected float previousFacteurZoom = -1;

    public SSpriteAvecHTML(long idRessourceGraphique, MoteurGraphique moteur,
                           FrameType couleurFrame, SpritesUtils.TypeSprites typeSprites, Canvas canvas) {
        super(idRessourceGraphique, moteur, couleurFrame, typeSprites);
        plateauDeJeu = moteur;
        init(canvas);
    }

    public SSpriteAvecHTML(long idRessourceGraphique, int width, int height, MoteurGraphique moteur,
                           FrameType couleurFrame, SpritesUtils.TypeSprites typeSprites, Canvas canvas) {
        super(idRessourceGraphique, width, height, moteur, couleurFrame, typeSprites);
        plateauDeJeu = moteur;
        init(canvas);
    }

    /**
     * plateauDeJeu is assigned before init in both constructors because the image getter is built
     * from it; testSizeInPX must be read before setAlignementVertical, which divides by it.
     */
    private void init(Canvas canvas) {
        this.listeTextes = new ArrayList<>();
        this.textSizeInSpFZ1 = DEFAULT_TEXT_SIZE_IN_SP;
        this.marginLeftInPx = (int)(DEFAULT_MARGIN_LEFT_RIGHT_SP*UIdefaultData.scaledDensity);
        this.marginRightInPx = (int)(DEFAULT_MARGIN_LEFT_RIGHT_SP*UIdefaultData.scaledDensity);
        this.marginTop = 0;
        this.marginBottom = 0;

        printer = new GameTextPrinter();
        printer.setCanvas(canvas);
        printer.setTextColor(Color.WHITE);
        printer.setTextSize(DEFAULT_TEXT_SIZE_IN_SP);
        this.paint = new Paint();
        paint.setTextSize(DEFAULT_TEXT_SIZE_IN_SP);
        testSizeInPX = printer.getTextPaintLigneHeight();
        setAlignementVertical(VerticalAlign.TOP);
        printer.setHtmlImgGetter(new LocalImageGetter(plateauDeJeu));
    }

    // Marges si texte à gauche/droite à afficher sur le sprite = vraies bordures du sprite
    public void setMarginLeft(int margeDp) {
        // Converts dp with density, then resets the width cache and recomputes it at once.
        this.marginLeftInPx = (int) (margeDp*UIdefaultData.density);
        this.largeurZoneTextePixels = -1;
        largeurAvecFacteurZoom();
    }
    public void setMarginLeftInPX(int margeInPX) {
        // Keeps the cached width, so this margin reaches largeurZoneTextePixels only when the
        // cache is next reset.
        this.marginLeftInPx = margeInPX;
    }
    public void setMarginRight(int margeDp) {
        this.marginRightInPx = (int) (margeDp*UIdefaultData.density);
        this.largeurZoneTextePixels = -1;
        largeurAvecFacteurZoom();
    }
    public void setMarginRightInPX(int margeInPX) { this.marginRightInPx = margeInPX; }
    public void setMarginBottom(int margeDp) {
        this.marginBottom = (int) (margeDp*UIdefaultData.density);
        // Top and bottom margins shrink the usable height, hence the line count is recomputed.
        calculNbLignesMaxAffichees();
    }
    public void setMarginBottomInPX(int margeInPX) {
        this.marginBottom = margeInPX;
        calculNbLignesMaxAffichees();
    }
    public void setMarginTop(int margeDp) {
        this.marginTop = (int) (margeDp*UIdefaultData.density);
        calculNbLignesMaxAffichees();
    }
    public void setMarginTopInPX(int margePX) {
        this.marginTop = margePX;
        calculNbLignesMaxAffichees();
    }

    public void setAlignementVertical(VerticalAlign alignement) {
        this.alignementVertical = alignement;
        calculNbLignesMaxAffichees();
    }

    /**
     * TOP targets the last fragment and other alignments the first; the overload below uses only
     * alignementVertical.
     */
    private void calculNbLignesMaxAffichees() {
        if (this.alignementVertical == VerticalAlign.TOP) {
            calculNbLignesMaxAffichees(listeTextes.size()-1);
        } else {
            calculNbLignesMaxAffichees(0);
        }
    }

    private void calculNbLignesMaxAffichees(int indexDerniereLigneAAfficher) {
        switch (alignementVertical) {
            case BOTTOM:
            case TOP:
                // Example: height 200, margins 10 and 10, line height 36 px give round(180 / 36) =
                // 5 lines; with height 210 it is round(5.28) = 5.
                this.nbMaxLignesAffichees = Math.round((s_height-marginBottom-marginTop)/testSizeInPX);
                break;
            case UNDER_SPRITE :
                this.nbMaxLignesAffichees = 2;// Hardcodé
                break;
            case MIDDLE_SINGLELINETEXT :
                this.nbMaxLignesAffichees = 1;
                break;
        }
    }

    public void setAlignementTexte(TextAlign alignement) {
        this.alignementTexte = alignement;
    }
    public void setTextColor(int couleur) {
        printer.setTextColor(couleur);
    }
    public void setTextSize(int size){// en sp
        // The stored value is clamped; the size sent to the printer is clamped only in the zoom
        // branch below.
        textSizeInSpFZ1 = Math.max(size, MIN_TEXT_SIZE_IN_SP);
        StickyApp.log(LOG_TAG, "MoteurGraphique - ", "setTextSize, size sp : "+size, false);

        if (sensibleAuZoom && sensibleAQuelZoom == TypeZoom.MoteurGraphique) {
            // Example: 24 sp at zoom 2 gives 12 sp; at zoom 4 it gives 6, raised to 12.
            size = (int)(size / plateauDeJeu.getFacteurZoom());
            size = Math.max(size, MIN_TEXT_SIZE_IN_SP);
            StickyApp.log(LOG_TAG, "MoteurGraphique - ", "             size maj : "+size, false);
        }
        StickyApp.log(LOG_TAG, "MoteurGraphique - ", "             textSizeInSpFZ1 : "+textSizeInSpFZ1, false);

        // Converts sp to pixels, e.g. 18 sp at scaledDensity 2.0 gives 36 px.
        printer.setTextSize((int) (size * UIdefaultData.scaledDensity));
        paint.setTextSize((int) (size * UIdefaultData.scaledDensity));
        testSizeInPX = printer.getTextPaintLigneHeight();
        StickyApp.log(LOG_TAG, "MoteurGraphique - ", "             TEXT_SIZE_IN_PX : "+testSizeInPX, false);

        // Reapplying the alignment recomputes nbMaxLignesAffichees with the new line height.
        setAlignementVertical(alignementVertical);
    }

    private void majTailleTexteSelonFacteurZoom(float facteurZoomNV) {
        StickyApp.log(LOG_TAG, "MoteurGraphique - ", "majTailleTexteSelonFacteurZoom, textSizeInSpFZ1 : "+textSizeInSpFZ1, false);
        StickyApp.log(LOG_TAG, "MoteurGraphique - ", "                                zoomCourant : "+facteurZoomNV, false);
        // Example: 18 sp at zoom 1.5 gives 12, at zoom 0.5 gives 36; the caller in draw then
        // recomputes the line count.
        int textSize = Math.round(textSizeInSpFZ1 / facteurZoomNV);
        textSize = Math.max(textSize, MIN_TEXT_SIZE_IN_SP);
        StickyApp.log(LOG_TAG, "MoteurGraphique - ", "                                size sp : "+textSize, false);
        printer.setTextSize((int) (textSize * UIdefaultData.scaledDensity));
        paint.setTextSize((int) (textSize * UIdefaultData.scaledDensity));
        testSizeInPX = printer.getTextPaintLigneHeight();
        StickyApp.log(LOG_TAG, "MoteurGraphique - ", "                                TEXT_SIZE_IN_PX : "+testSizeInPX, false);
    }

    /**
     * Nothing is resized here; draw applies the zoom on its next pass because previousFacteurZoom
     * differs.
     */
    public void setSensibleAuZoom(TypeZoom typeZoom) {
        this.sensibleAuZoom = true;
        this.sensibleAQuelZoom = typeZoom;
    }
    public void setLargeurMinPixels(int largeurPixels) { this.largeurMinPixels = largeurPixels; }
    public void setCouperTexteSurPlusieursLigne(boolean couperLesLignesTropLongues) {
        this.couperTexteSurPlusieursLigne = couperLesLignesTropLongues;
    }

    /*------------------------------------------------*
     * Dimensions de la zone de texte selon le zoom *
     *------------------------------------------------*/
    private int largeurAvecFacteurZoom() {
        // Only recomputed when invalidated; every path below ends with a value, min width and
        // centring offset together.
        if (largeurZoneTextePixels == -1) {
            int largeurCourante = s_width - marginLeftInPx - marginRightInPx;

            // Sprite sensible au zoom du MoteurGraphique ou au zoom appliqué au Sprite au niveau Java ?
            if (sensibleAuZoom) {
                if (sensibleAQuelZoom == TypeZoom.MoteurGraphique) {
                    // Example: 300 px of usable width at engine zoom 2 gives 150 px.
                    largeurZoneTextePixels = (int) (largeurCourante / plateauDeJeu.getFacteurZoom());
                } else if (sensibleAQuelZoom == TypeZoom.ZoomPropre) {
                    largeurZoneTextePixels = (int) (largeurCourante * getScale().x);
                }
            } else {
                largeurZoneTextePixels = largeurCourante;
            }

            int largeurDemandePixels = largeurZoneTextePixels;
            // Example: a computed 100 px with largeurMinPixels 160 becomes 160, and the centring
            // offset is (160 - 100) / 2 = 30.
            largeurZoneTextePixels = Math.max(largeurMinPixels, largeurZoneTextePixels);
            deltaPourCentrerHorizontalementZoneTexte = (largeurZoneTextePixels - largeurDemandePixels) / 2;
        }
        return largeurZoneTextePixels;
    }

    private int hauteurAvecFacteurZoom() {
        int hauteurCourante;
        if (sensibleAuZoom) {
            if (sensibleAQuelZoom == TypeZoom.MoteurGraphique) {
                hauteurCourante = (int) (s_height / plateauDeJeu.getFacteurZoom());
            } else if (sensibleAQuelZoom == TypeZoom.ZoomPropre) {
                hauteurCourante = (int) (s_width * getScale().y);
            } else {
                // Type de zoom non défini
                hauteurCourante = s_height;
            }
        } else {
            hauteurCourante = s_height;
        }

        return hauteurCourante;
    }

    /*------------------------------*
     * Méthodes publiques perso *
     *-----------------------------*/
    public void ajusterLargeurSpriteAuTexte(float padding) {
        // Measures each stored string with paint, adds its marginLeft and the padding, and keeps
        // the largest; an empty list gives width 0.
        float nouvelleLargeur = 0;
        for (TextAndDisplayInfo text : listeTextes) {
            nouvelleLargeur = Math.max(nouvelleLargeur, paint.measureText(text.text)+text.marginLeft+padding);
        }
        this.s_width = (int)nouvelleLargeur;
        // The sprite width changed, so the cached text width is invalidated and rebuilt
        // immediately.
        this.largeurZoneTextePixels = -1;
        largeurAvecFacteurZoom();
    }

    public void ajouterTexteAAfficher(String nvTexteAAjouter, boolean colorUpdatable) {
        // With TOP, the fragment goes to the end and the window scrolls so that it is visible;
        // otherwise it is inserted at index 0 with colorUpdatable true and the window is left as
        // it was.
        if (this.alignementVertical == VerticalAlign.TOP) {
            listeTextes.add(new TextAndDisplayInfo(nvTexteAAjouter, 0, colorUpdatable));
            calculNbLignesMaxAffichees();
            calculerIndexPremiereLignePourAfficherLigne(listeTextes.size() - 1, true);
        } else {
            listeTextes.add(0, new TextAndDisplayInfo(nvTexteAAjouter, 0));
        }
    }

    public void ajouterTexteAAfficher(String nvTexteAAjouter) {
        this.ajouterTexteAAfficher(nvTexteAAjouter, true);
    }

    /**
     * Builds a new list of (text, colorUpdatable) pairs, so changing it leaves the sprite
     * unchanged.
     */
    public List<Pair<String, Boolean>> getListeTexte() {
        List<Pair<String, Boolean>> listeTextes = new ArrayList<>();
        for (TextAndDisplayInfo text : this.listeTextes) {
            listeTextes.add(new Pair<>(text.text, text.colorUpdatable));
        }
        return listeTextes;
    }

    public void resetText() {
        // The window indexes are left as they were; draw bounds each index by the list size, so
        // stale indexes draw nothing.
        listeTextes.clear();
        this.listeTexteTaille = 0;
    }

    public void resetAndSetText(String nvTexteAAfficher) {
        resetText();
        ajouterTexteAAfficher(nvTexteAAfficher);
    }

    public void resetAndSetText(List<String> listeNvsTextesAafficher) {
        resetText();
        // Each call to ajouterTexteAAfficher reapplies the alignment rule, so with TOP the window
        // ends on the last fragment and with other alignments the list ends up in reverse order.
        for (String textAafficher : listeNvsTextesAafficher) {
            ajouterTexteAAfficher(textAafficher);
        }
    }

    // Méthode permettant de modifier la ligne à afficher
    // difference :
    //   * -1 VERS LE HAUT : la dernière ligne est la précédente
    //   * 0 : affiche sur la même période
    //   * 1 : la dernière ligne est la suivante
    // On ne peut modifier que DANS la plage des [premièreLIgneVisible, dernièreLigneVisible]
    public void modifierDerniereLigneAAfficher(int difference) {
        // Cas KO : on ne peut modifier la dernière ligne affichée
        // *** si : la dernière ligne est affichée ET on veut aller plus loin
        // *** ou : la première ligne est affichée ET on veut aller plus loin
        if ((difference > 0 && indexDerniereLigneVisible == listeTextes.size()-1)
                || (difference < 0 && indexPremiereLigneAAfficher <= 0)) {
            // Nothing moves when scrolling down with the last fragment already visible or
            // scrolling up with the first one already shown.
            return;
        }

        // On ajuste la valeur de difference selon la plage [premièreLigne, dernièreLigneVisible]
        // VERS LE BAS
        if (difference > 0) {
            if (indexDerniereLigneAAfficher + difference <= indexDerniereLigneVisible) {
                // A step that stays inside the visible window becomes a jump just past it, e.g.
                // last to show 5, visible up to 7, difference 1 gives 7 - 5 + 1 = 3, target 8.
                difference = indexDerniereLigneVisible - indexDerniereLigneAAfficher + 1;
            }
        }
        // VERS LE HAUT
        else if (difference < 0) {
            if (indexDerniereLigneAAfficher + difference >= indexPremiereLigneAAfficher) {
                // Upward, e.g. last to show 7, first 3, difference -1 gives -(7 - 3 + 1) = -5,
                // target 2, which then becomes the first fragment of the new window.
                difference = -(indexDerniereLigneAAfficher - indexPremiereLigneAAfficher + 1);
            }
        }

        calculNbLignesMaxAffichees(indexDerniereLigneAAfficher + difference);
        // A positive step lays the window out ending on the target; zero or negative lays it out
        // starting there.
        calculerIndexPremiereLignePourAfficherLigne(indexDerniereLigneAAfficher + difference, difference <= 0 ? false : true);
    }

    private void calculerIndexPremiereLignePourAfficherLigne(int indexDerniereLigneAAfficher, boolean versFin) {
        // Clamps the target into the list, so an empty list or a negative target yields 0.
        indexDerniereLigneAAfficher = Math.min(listeTextes.size()-1, indexDerniereLigneAAfficher);
        indexDerniereLigneAAfficher = Math.max(0, indexDerniereLigneAAfficher);
        if (largeurZoneTextePixels == -1) {
            largeurAvecFacteurZoom();
        }
        int hauteurNecessaire;
        // La ligne maximale qu'on peut afficher est limité par la hauteur du sprite
        int nbMaxLignesAdmissibles = nbMaxLignesAffichees;

        StickyApp.log(LOG_TAG, "MoteurGraphique - ",
                "XYZ DEBUG nbMaxLignesAffichees : "+nbMaxLignesAffichees+" et indexLigne : "+ indexDerniereLigneAAfficher, false);

        // Tries the largest window first and drops one fragment per failed attempt; if none fits,
        // the stored indexes stay unchanged.
        while (nbMaxLignesAdmissibles > 0) {
            StringBuilder nbMaxLignesAdmissibleTexte = new StringBuilder();
            // Example: target 9 with 4 admissible fragments tries fragments 6 to 9.
            int indexNvPremiereLigne = indexDerniereLigneAAfficher - nbMaxLignesAdmissibles + 1;
            indexNvPremiereLigne = Math.max(0, indexNvPremiereLigne);
            int indexDerniereLigneCourante = Math.min(listeTextes.size(), indexDerniereLigneAAfficher+1);

            // Dans le cas d'un affichage où la zone de texte défile AUTOMATIQUEMENT vers le BAS à chaque ajout de dernière ligne = true
            if (!versFin) {
                // Example: target 2 with 4 admissible fragments tries fragments 2 to 5, stopping
                // at the list end.
                indexDerniereLigneCourante = Math.min(listeTextes.size(), indexDerniereLigneAAfficher+nbMaxLignesAdmissibles);
                indexNvPremiereLigne = indexDerniereLigneAAfficher; // On est déjà à la première ligne donc déjà ok
            }
            // On construit le texte en ajoutant le maximum de ligne(s) sans dépasser la hauteur maximale
            for (int i = indexNvPremiereLigne ; i < indexDerniereLigneCourante ; i++) {
                nbMaxLignesAdmissibleTexte.append(listeTextes.get(i).text);
            }
            // On fait sauter toutes les lignes vides en fin de texte afin de ne pas augmenter le padding inférieur
            while (nbMaxLignesAdmissibleTexte.length() >= 5
                    && nbMaxLignesAdmissibleTexte.substring(nbMaxLignesAdmissibleTexte.length()-5, nbMaxLignesAdmissibleTexte.length()).equals("<br/>")) {
                nbMaxLignesAdmissibleTexte.delete(nbMaxLignesAdmissibleTexte.length()-5, nbMaxLignesAdmissibleTexte.length());
            }

            android.util.Pair<android.util.Pair<Integer, Integer>, Integer> linesCount = printer.getLinesCount(nbMaxLignesAdmissibleTexte.toString(),
                    largeurZoneTextePixels, nbMaxLignesAffichees + 2);
            int nbLigneNeeded = linesCount.first.first;
            int indexFirstLineUsed = linesCount.first.second;
            hauteurNecessaire = linesCount.second;
            // 2 CONDITIONS IMPORTANTES POUR QUE ÇA PASSE
            // 1) On ne dépasse pas le nombre MAX de lignes
            // 2) La première ligne utilisée = 0 --> ce qui permet de s'assurer que toutes les lignes du HTML sont affichées
            // et pas seulement les dernières
            // --> Ex. : on fait la demande pour afficher les 5 dernières (dont %3, %4 et %5) et qu'au final uniquement %3 et %5 s'affichent sur 2 lignes (car la taille de %4 n'est pas assez grande)
            if (nbLigneNeeded <= nbMaxLignesAffichees+1 && indexFirstLineUsed == 0 && hauteurNecessaire <= s_height-marginBottom-marginTop) {
                // Le texte rentre tout dans la zone admissible :-)
                StickyApp.log(LOG_TAG, "MoteurGraphique - ",
                        "XYZ DEBUG ça passe ! "+hauteurNecessaire+" <= "+(s_height-marginBottom-marginTop), false);
                StickyApp.log(LOG_TAG, "MoteurGraphique - ",
                        "XYZ DEBUG texte : "+nbMaxLignesAdmissibleTexte, false);
                if (versFin) {
                    this.indexPremiereLigneAAfficher = Math.max(0, indexNvPremiereLigne);
                    this.indexPremiereLigneAAfficher = Math.min(listeTextes.size()-1, this.indexPremiereLigneAAfficher);
                    // Example: fragments 6 to 9 give 6 + (10 - 6) - 1 = 9.
                    this.indexDerniereLigneAAfficher = this.indexPremiereLigneAAfficher + (indexDerniereLigneCourante - indexNvPremiereLigne) - 1;
                } else {
                    this.indexPremiereLigneAAfficher = indexDerniereLigneAAfficher;
                    // -1 car la dernière ligne est la dernière ligne visible !
                    this.indexDerniereLigneAAfficher = indexDerniereLigneCourante - 1;
                }
                // Starts equal to the requested last fragment; the loop below may push it further.
                this.indexDerniereLigneVisible = this.indexDerniereLigneAAfficher;
                StickyApp.log(LOG_TAG, "MoteurGraphique - ",
                        "XYZ DEBUG indexPremiereLigneAAfficher : "+this.indexPremiereLigneAAfficher, false);
                StickyApp.log(LOG_TAG, "MoteurGraphique - ",
                        "XYZ DEBUG indexDernierLigneVisible : "+this.indexDerniereLigneAAfficher, false);
                StickyApp.log(LOG_TAG, "MoteurGraphique - ",
                        "XYZ DEBUG ---", false);

                // On peut vérifier si l'affichage du texte avec une ligne l'autorise !
                if (versFin && this.indexDerniereLigneVisible < listeTextes.size()-1) {
                    // Keeps appending later fragments and re-measuring while the height still
                    // fits, counting each one that fits; reaching the list end returns at once.
                    int indexDerniereLigneCourante2 = this.indexDerniereLigneVisible;
                    while (hauteurNecessaire <= s_height-marginBottom-marginTop
                            && this.indexDerniereLigneVisible < listeTextes.size()-1) {
                        indexDerniereLigneCourante2++;
                        if (indexDerniereLigneCourante2 == listeTextes.size()) {
                            return;
                        }
                        // A double break separates the appended fragment from the text before it.
                        nbMaxLignesAdmissibleTexte.append("<br/><br/>");
                        nbMaxLignesAdmissibleTexte.append(listeTextes.get(indexDerniereLigneCourante2).text);
                        while (nbMaxLignesAdmissibleTexte.length() >= 5
                                && nbMaxLignesAdmissibleTexte.substring(nbMaxLignesAdmissibleTexte.length()-5,
                                nbMaxLignesAdmissibleTexte.length()).equals("<br/>")) {
                            nbMaxLignesAdmissibleTexte.delete(nbMaxLignesAdmissibleTexte.length()-5,
                                    nbMaxLignesAdmissibleTexte.length());
                        }
                        linesCount = printer.getLinesCount(nbMaxLignesAdmissibleTexte.toString(),
                                largeurZoneTextePixels, nbMaxLignesAffichees + 2);
                        nbLigneNeeded = linesCount.first.first;
                        indexFirstLineUsed = linesCount.first.second;
                        hauteurNecessaire = linesCount.second;
                        if (nbLigneNeeded <= nbMaxLignesAffichees+1  && indexFirstLineUsed == 0
                                && hauteurNecessaire <= s_height-marginBottom-marginTop) {
                            this.indexDerniereLigneVisible++;
                        }
                    }
                } // FIN if (versFin && this.indexDerniereLigneVisible < listeTextes.size()-1)

                // A window was accepted, so the smaller sizes are not tried.
                return;
            }
            nbMaxLignesAdmissibles--;
        }
    }

    /*-----------------*
     * Cycle de dessin *
     *-----------------*/

    @Override
    public void draw() {
        // The canvas is taken from the engine on every frame before anything is drawn.
        printer.setCanvas(plateauDeJeu.getCanvas());
        super.draw();

        float zoomCourant = plateauDeJeu.getFacteurZoom();
        // Changement de zoom sur le MoteurGraphique utilisé par le Sprite ?
        if (zoomCourant != this.previousFacteurZoom) {
            if (sensibleAuZoom) {
                if (sensibleAQuelZoom == TypeZoom.MoteurGraphique) {
                    majTailleTexteSelonFacteurZoom(zoomCourant);
                    calculNbLignesMaxAffichees();
                }
            }
            largeurZoneTextePixels = -1;
            largeurAvecFacteurZoom();
        }
        StringBuilder texteAecrire = new StringBuilder();
        int nbNouvellesLigne = listeTextes.size() - listeTexteTaille;
        long tpsCourant = Calendar.getInstance().getTimeInMillis();
        long difference = tpsCourant - tpsDernierUpdateTailleListe;
        // Example: 5 fragments last frame and 7 now, 1500 ms after the last move, set
        // indexPremNvLigne to 5 so fragments 5 and 6 are highlighted; additions within 1000 ms
        // keep the older start and extend the highlight.
        if (nbNouvellesLigne > 0) {
            this.listeTexteTaille = listeTextes.size();
            if (difference > 1000) {
                indexPremNvLigne = listeTextes.size()-nbNouvellesLigne;
                tpsDernierUpdateTailleListe = tpsCourant;
            }

        }
        // Walks the window set by calculerIndexPremiereLignePourAfficherLigne, skipping negative
        // or out-of-range indexes.
        for (int i = indexPremiereLigneAAfficher; i <= indexDerniereLigneVisible && i < listeTextes.size() ; i++) {
            if (i >= 0) {
                if (i >= indexPremNvLigne && listeTextes.get(i).colorUpdatable) {
                    texteAecrire.append("<font color=\"#800000\">");// Affichage des nouvelles lignes en Marron !
                }
                texteAecrire.append(listeTextes.get(i).text);
                if (i >= indexPremNvLigne && listeTextes.get(i).colorUpdatable) {
                    texteAecrire.append("</font>");
                }
            }
        }
        // Example: x 100, centring offset 30, left margin 6 give a text x of 76; the line limit is
        // nbMaxLignesAffichees.
        printer.drawHTMLText(texteAecrire.toString(),
                // En X: on prend en compte le décalage pour centrer la zoneDeTexte + padding auBordGauche
                s_position.x - deltaPourCentrerHorizontalementZoneTexte + marginLeftInPx,
                s_position.y + marginTop,
                largeurZoneTextePixels, nbMaxLignesAffichees
        );

        // Stored only after drawing, so both zoom checks in this frame see the same change.
        if (zoomCourant != this.previousFacteurZoom) {
            this.previousFacteurZoom = zoomCourant;
        }
    }
}
