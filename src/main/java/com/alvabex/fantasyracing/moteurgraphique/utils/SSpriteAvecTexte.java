package com.alvabex.fantasyracing.moteurgraphique.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;
import com.jalnoza.justweengine.engine.GameTextPrinter;
import com.jalnoza.justweengine.info.UIdefaultData;

import java.util.ArrayList;

/**
 * Sprite sur lequel sont affichées des lignes de texte
 *
 */
public class SSpriteAvecTexte extends SSprite {

	private static final String LOG_TAG = "SSpriteAvecTexte";
	
	GameTextPrinter printer;
	
	private static final int DEFAULT_MARGIN_LEFT_RIGHT_SP=3;
	
	// tailles de texte et d'interligne en sp pour un facteur de zoom de 1 ; lors des appels à setTextSize
	// et des changements de zoom, la taille de texte est adaptée si le sprite est sensible au zoom
	int textSizeInSpFZ1;	// taille des lignes de texte à FacteurZoom = 1
	int interligneSpFZ1;	
	
	private final int TEXT_SIZE_IN_SP = 18;
	private final int MIN_TEXT_SIZE_IN_SP=12;
	private final int INTERLIGNE_IN_SP=5;
	
	// taille en pixels des textes et interlignes de textes
	private int TEXT_SIZE_IN_PX;	
	private int INTERLIGNE_IN_PX;
	int nbMaxLignesAffichees=1;
	int deltaDerniereLigneAAfficher=0;
	int marginTopBottom=0;
	int deltaMarginTopBottom=0;
	int deltaMarginLeft=0;
	// marginLeftRightInPx : marge dynamique in px (en fonction de alignment)
	// default Margin In Px : marges à utiliser quand dynamique il n'y a pas
	int marginLeftRightInPx;
	int defaultMarginLeftInPx;
	int defaultMarginRightInPx;
	int defaultMarginBottom=0;
	int defaultMarginTop=0;
	int largeurMinPixels=0;
	/**
	 * largeur de la zone de texte, -1 tant qu'elle est à recalculer
	 */
	int largeurZoneTextePixels=-1;

	/**
	 * Horizontal shift used to center the text box when it is widened to largeurMinPixels.
	 * Set in largeurAvecFacteurZoom()
	 */
	int deltaPourCentrerHorizontalementZoneTexte = -1;

	boolean couperTexteSurPlusieursLigne=true;

	protected TextAlign alignementTexte = TextAlign.LEFT;
    protected VerticalAlign alignementVertical = VerticalAlign.BOTTOM;	

	protected boolean sensibleAuZoom=false;
	protected float previousFacteurZoom = -1;	// facteur de zoom précédent, par défaut -1
	private TypeZoom sensibleAQuelZoom;
	private float userFontScale;
	private boolean printHTMLText=false;
	private boolean tronquerTexte=false;
	private int maxWidthText=0;
	
	public static enum TypeZoom {MoteurGraphique,ZoomPropre};
	
	MoteurGraphique plateauDeJeu;
		
	ArrayList<TextAndDisplayInfo> listeTextes;
	Paint paint;
	
	public static enum TextAlign {LEFT, RIGHT, CENTER;}
	public static enum VerticalAlign {
		UNDER_SPRITE, 
		
		/** Le bas de la ligne la plus basse affichée est à marginBottom */
		BOTTOM, 

		/** Le centre du texte est à middle */
		MIDDLE, 
		
		MIDDLE_SINGLELINETEXT, 
		
		/** Texte qui s'écrit vers le haut */
		TOP;}
			
	private class TextAndDisplayInfo {
		public String text;
		public int marginLeft;
		public TextAndDisplayInfo(String t, int mL) {
			text = t;
			marginLeft = mL;
		}
	}

	private class ImageGetter implements Html.ImageGetter {
		@Override
		public Drawable getDrawable(String source) {
			Drawable d = null;
			// Only this source name yields a drawable; any other gives null.
			if (source.equals("jim.png")) {
				d = plateauDeJeu.getResources().getDrawable(R.drawable.alice); 
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			}
			return d;
		}
	}
	
	public SSpriteAvecTexte(long id, MoteurGraphique plateauDeJeu, FrameType type, SpritesUtils.TypeSprites enumImgAssociee, Canvas canvas) {
		super(id, plateauDeJeu, type, enumImgAssociee);
		this.plateauDeJeu = plateauDeJeu;
		init(canvas);
	}
	
	public SSpriteAvecTexte(long id, int x, int y, MoteurGraphique plateauDeJeu, FrameType type, SpritesUtils.TypeSprites enumImgAssociee, Canvas canvas){
		super(id, x, y, plateauDeJeu, type, enumImgAssociee);
		this.plateauDeJeu = plateauDeJeu;
		init(canvas);
	}
	
	private void init(Canvas canvas){
		listeTextes = new ArrayList<TextAndDisplayInfo>();
		userFontScale =  plateauDeJeu.getResources().getConfiguration().fontScale;

		// tailles par défaut, pour un facteur de zoom de 1
		textSizeInSpFZ1=TEXT_SIZE_IN_SP;
		interligneSpFZ1=INTERLIGNE_IN_SP;
		// The pixel size here includes the user's font scale; the interligne does not.
		TEXT_SIZE_IN_PX = (int) (TEXT_SIZE_IN_SP*UIdefaultData.scaledDensity*userFontScale);
		INTERLIGNE_IN_PX = (int) (INTERLIGNE_IN_SP*UIdefaultData.scaledDensity);
		marginLeftRightInPx = (int) (DEFAULT_MARGIN_LEFT_RIGHT_SP*UIdefaultData.scaledDensity);
		defaultMarginLeftInPx = (int) (DEFAULT_MARGIN_LEFT_RIGHT_SP*UIdefaultData.scaledDensity);
		defaultMarginRightInPx = (int) (DEFAULT_MARGIN_LEFT_RIGHT_SP*UIdefaultData.scaledDensity);
		printer = new GameTextPrinter();
		printer.setCanvas(canvas);
		printer.setTextColor(Color.WHITE);
		printer.setTextSize(TEXT_SIZE_IN_PX);
		paint=new Paint();
		paint.setTextSize(TEXT_SIZE_IN_PX);

		// Needs TEXT_SIZE_IN_PX and INTERLIGNE_IN_PX set above, and s_height set by the super
		// constructor.
		setAlignementVertical(VerticalAlign.BOTTOM);
		// Centres nbMaxLignesAffichees lines. Example: s_height 100, 2 lines of 36 + 10: (100 -
		// 92)/2 = 4.
		marginTopBottom = (s_height - (nbMaxLignesAffichees)*(TEXT_SIZE_IN_PX+INTERLIGNE_IN_PX))/2;
		maxWidthText = s_width;
	}

	public void setPrintHTMLText(boolean printHTMLText) {
		this.printHTMLText = printHTMLText;
		// The image getter is installed whatever the flag value.
		printer.setHtmlImgGetter(new ImageGetter());
	}

	public void setDefaultMarginLeft(int defaultMarginLeft) {
		this.defaultMarginLeftInPx = (int)(defaultMarginLeft*UIdefaultData.density);
	}
	
	public void setDefaultMarginLeftInPX(int defaultMarginLeftInPx) {
		this.defaultMarginLeftInPx = defaultMarginLeftInPx;
	}
	
	public void setDefaultMarginRight(int defaultMarginRight) {
		this.defaultMarginRightInPx = (int)(defaultMarginRight*UIdefaultData.density);
	}
	
	public void setDefaultMarginRightInPX(int defaultMarginRightInPx) {
		this.defaultMarginRightInPx = defaultMarginRightInPx;
	}
	
  public void setDefaultMarginBottom(int defaultMarginBottom) {
    // Given in dp (times density); changing a margin recounts the displayable lines.
    this.defaultMarginBottom = (int)(defaultMarginBottom*UIdefaultData.density);
    setAlignementVertical(alignementVertical);
  }
  public void setDefaultMarginBottomInPX(int defaultMarginBottomInPX) {
    this.defaultMarginBottom = defaultMarginBottomInPX;
    setAlignementVertical(alignementVertical);
  }
  
  public void setDefaultMarginTop(int defaultMarginTop) {
    this.defaultMarginTop = (int)(defaultMarginTop*UIdefaultData.density);
    setAlignementVertical(alignementVertical);
  }
  public void setDefaultMarginTopInPX(int defaultMarginTopInPX) {
    this.defaultMarginTop = defaultMarginTopInPX;
    setAlignementVertical(alignementVertical);
  }

	/**
	 * align text vertically
	 * trying to display max no of lines I can display.
	 * TEXT_SIZE and INTERLINE must already have been defined.
	 */
	public void setAlignementVertical(VerticalAlign alignementVertical) {
	  this.alignementVertical = alignementVertical;

    switch (this.alignementVertical) {
    case MIDDLE_SINGLELINETEXT:
      // for one line text only
      nbMaxLignesAffichees = 1;
      break;
    case TOP:
    case MIDDLE:
    case BOTTOM:
      // Example: s_height 200, no margins, text 36 + interligne 10: floor(200/46) = 4 lines. This
      // can be 0 or negative when the margins take up the height.
      nbMaxLignesAffichees = (int) Math.floor((float)(s_height-defaultMarginBottom-defaultMarginTop)/ (TEXT_SIZE_IN_PX+INTERLIGNE_IN_PX));
      break;
    case UNDER_SPRITE:
      nbMaxLignesAffichees = 2;
      break;
    default:
      break;
    }
	}
	
	public void setAlignementTexte(TextAlign alignementTexte) {
		this.alignementTexte = alignementTexte;
	}
	
	public void setTextColor(int textColor){
		printer.setTextColor(textColor);
	}
	
	/**
	 * Important nota bene, si la typeface n'est pas changé juste après l'appel au constructeur de SSprite
	 * alors elle ne sera (au moins son information de taille de texte) pas prise en compte lors des 
	 * troncage pour affichage
	 * @param typeface
	 */
	public void setTypeface(Typeface typeface){
	  printer.setTypeface(typeface);
	  paint.setTypeface(typeface);
	}
	
	public void setDeltaMarginTopBottom(int deltaMarginTopBottom) {
		this.deltaMarginTopBottom = deltaMarginTopBottom;
	}
	public void setDeltaMarginLeft(int deltaMarginLeft) {
		this.deltaMarginLeft = deltaMarginLeft;
	}

	public void setTextSize(int textSize) {
		textSizeInSpFZ1 = Math.max(textSize,MIN_TEXT_SIZE_IN_SP);
		
		int newInterligne = interligneSpFZ1;
		int newSize = textSize;
		String logLine="MoteurGraphique - ";
		StickyApp.log(LOG_TAG, logLine, "setTextSize, size sp : "+textSize, false);
		if (sensibleAuZoom && sensibleAQuelZoom == TypeZoom.MoteurGraphique) {
			float coeffZoom = plateauDeJeu.getFacteurZoom();
			// Example: 18 sp at zoom 2 gives 9, raised to the 12 sp floor.
			newSize = Math.max((int)(textSize/coeffZoom),MIN_TEXT_SIZE_IN_SP);
			newInterligne = (int)(interligneSpFZ1/coeffZoom);
			StickyApp.log(LOG_TAG, logLine, "             size maj : "+newSize, false);
		}
		StickyApp.log(LOG_TAG, logLine, "             textSizeInSpFZ1 : "+textSizeInSpFZ1, false);
		
		printer.setTextSize( (int)(newSize*UIdefaultData.scaledDensity) );
		paint.setTextSize( (int)(newSize*UIdefaultData.scaledDensity) );
		TEXT_SIZE_IN_PX = (int) (newSize*UIdefaultData.scaledDensity);
		StickyApp.log(LOG_TAG, logLine, "             TEXT_SIZE_IN_PX : "+TEXT_SIZE_IN_PX, false);

    // nbMaxLignesAffichees is not recounted here; call setAlignementVertical afterwards so it uses
    // the new size.
    INTERLIGNE_IN_PX = (int) (newInterligne*UIdefaultData.scaledDensity);
	}
	
	/**
	 * recalcule la taille du texte et de l'interligne selon le facteur de zoom courant
	 * @param zoomCourant facteur de zoom courant du moteur graphique
	 */
	private void majTailleTexteSelonFacteurZoom(float zoomCourant) {
		String logLine ="MoteurGraphique - ";
		StickyApp.log(LOG_TAG, logLine, "majTailleTexteSelonFacteurZoom, textSizeInSpFZ1 : "+textSizeInSpFZ1, false);
		StickyApp.log(LOG_TAG, logLine, "                                zoomCourant : "+zoomCourant, false);
		
    // Example: 18 sp at zoom 1.5 gives 12; at zoom 0.5 it gives 36 and the interligne goes from 5
    // to 10.
    int sizeSP = Math.max(Math.round(textSizeInSpFZ1/zoomCourant), MIN_TEXT_SIZE_IN_SP);
    StickyApp.log(LOG_TAG, logLine, "                                size sp : "+sizeSP, false);
    int newInterligne = (int)(interligneSpFZ1/zoomCourant);
    
		printer.setTextSize( (int)(sizeSP*UIdefaultData.scaledDensity) );
		paint.setTextSize( (int)(sizeSP*UIdefaultData.scaledDensity) );
		TEXT_SIZE_IN_PX = (int) (sizeSP*UIdefaultData.scaledDensity);
		StickyApp.log(LOG_TAG, logLine, "                                TEXT_SIZE_IN_PX : "+TEXT_SIZE_IN_PX, false);
		INTERLIGNE_IN_PX = (int) (newInterligne*UIdefaultData.scaledDensity);
	}
	
	/**
	 * @param t type de zoom auquel la taille du texte est adaptée automatiquement
	 */
	public void setSensibleAuZoom(TypeZoom t) {
		// One-way: nothing here turns zoom sensitivity off. Call before adding text, since the
		// width cached by largeurAvecFacteurZoom is not reset here.
		sensibleAuZoom=true;
		sensibleAQuelZoom=t;
	}
	
	public void setLargeurMinPixels(int largeurMinPixels) {
		// Only takes effect when the cached width is next recomputed, which draw does on a zoom
		// change.
		this.largeurMinPixels=largeurMinPixels;
	}

	public void setCouperTexteSurPlusieursLigne(boolean b){
		couperTexteSurPlusieursLigne=b;
	}
	
	public void setTronquerTexte(boolean b){
	  tronquerTexte=b;
	  
	  //set maxWidthText to 92% of the width between the default margins
	  maxWidthText = Math.round((s_width - defaultMarginLeftInPx - defaultMarginRightInPx) * 0.92f);
	}

	public void setTronquerTexte(boolean b, float ratio){
	  tronquerTexte=b;
	  
	  //set maxWidthText to ratio's % of sprite width
	  maxWidthText = Math.round(s_width * ratio);

	}
	
	
	/**
	 * @return largeur disponible pour écrire les textes
	 * on met à jour (lors de la 1ere invocation de méthode après le changement) la valeur de largeurZoneTextePixels
	 */
	private int largeurAvecFacteurZoom(){
		if (largeurZoneTextePixels==-1) {
			if (sensibleAuZoom) {
				if (sensibleAQuelZoom==TypeZoom.MoteurGraphique) {
					// Example: width 300 at zoom 2: 150 px.
					largeurZoneTextePixels=(int)(s_width/plateauDeJeu.getFacteurZoom());
				} else if (sensibleAQuelZoom==TypeZoom.ZoomPropre) {
					largeurZoneTextePixels=(int)(s_width*getScale().x);
				}
			} else {
				largeurZoneTextePixels=s_width;
			}
			// applique la largeur minimale si besoin
			int tmpLargeur = largeurZoneTextePixels;
			largeurZoneTextePixels=Math.max(largeurMinPixels,largeurZoneTextePixels);
			// Example: computed 150, minimum 200: the width becomes 200 and the shift is 25, which
			// draw subtracts from x. The shift is 0 when the width already meets the minimum.
			deltaPourCentrerHorizontalementZoneTexte = (largeurZoneTextePixels-tmpLargeur)/2;
		}
		return largeurZoneTextePixels;
	}
	
	/**
	 * @return hauteur disponible pour écrire les textes
	 * (utile concrètement pour savoir où placer verticalement les textes)
	 */
	private int hauteurAvecFacteurZoom(){
		if (sensibleAuZoom) {
			if (sensibleAQuelZoom==TypeZoom.MoteurGraphique) {
				return (int)(s_height/plateauDeJeu.getFacteurZoom());
			} else if (sensibleAQuelZoom==TypeZoom.ZoomPropre) {
				return (int)(s_height*getScale().y);
			}
		}
		return s_height;
	}
	
	/**
	 * calcule la marge gauche du texte selon son alignement
	 * @param toDraw texte à afficher
	 * @return la marge gauche en pixels
	 */
	protected int calculerMarginLeftRight(String toDraw) {
		switch (alignementTexte) {
		case CENTER:
			// The width is capped at maxWidthText. Example: zone 200, text 120: margin 40. Without
			// truncation the margin goes negative for text wider than the zone.
			float contentWidthPixels = (paint.measureText(toDraw)>maxWidthText?maxWidthText:paint.measureText(toDraw));
			marginLeftRightInPx = (int) ((largeurAvecFacteurZoom()-contentWidthPixels)/2);
			if (tronquerTexte) {
        // Must be set to at least 0, otherwise some letters will not be drawn
			  marginLeftRightInPx = Math.max(0,marginLeftRightInPx);
			}
 			break;
		case LEFT:
			marginLeftRightInPx = defaultMarginLeftInPx;
			break;
		case RIGHT:
			marginLeftRightInPx = defaultMarginRightInPx;	
			break;
		default:
			break;
		}
		
		return marginLeftRightInPx;
	}
	
	protected void calculerMarginTopBottom(int idxNumLine, int nbLinesTxt) {
		switch (alignementVertical) {
		case BOTTOM:
			// Offsets are relative to the bottom of the text area; i = 0 is the lowest line drawn.
			// Example: text 36 px, interligne 10 px, i = 1, no bottom margin: -56.
			marginTopBottom = -(idxNumLine*(TEXT_SIZE_IN_PX+INTERLIGNE_IN_PX) + INTERLIGNE_IN_PX) - defaultMarginBottom;
			break;
		case TOP:
			// Example: height 200, no top margin, text 36 px, i = 0: -164, so the baseline sits 36
			// px below the top.
			marginTopBottom = -(hauteurAvecFacteurZoom()-defaultMarginTop) + TEXT_SIZE_IN_PX + idxNumLine*(TEXT_SIZE_IN_PX+INTERLIGNE_IN_PX);
			break;
		case MIDDLE:
			// TEXT_SIZE_IN_PX/2 is an integer division done first. Example: s_height 200, text 36,
			// 3 lines, i = 0: -100 + 18*(-2) = -136.
			marginTopBottom = -hauteurAvecFacteurZoom()/2 + defaultMarginTop + TEXT_SIZE_IN_PX/2*(1-nbLinesTxt) + idxNumLine*(TEXT_SIZE_IN_PX+INTERLIGNE_IN_PX);
			break;
		case MIDDLE_SINGLELINETEXT:
			marginTopBottom = -s_height/2 + TEXT_SIZE_IN_PX/2;
			break;
		case UNDER_SPRITE:
			// Positive offsets, so the lines are placed below the text area.
			marginTopBottom = INTERLIGNE_IN_PX + idxNumLine*(TEXT_SIZE_IN_PX+INTERLIGNE_IN_PX);
			break;

		}
	}
	
	/**
	 * 
	 * @param margeDroiteImage the margin added to the width caused by the text, because of the picture !
	 * @return le nvl s_width
	 */
	public int ajusterLargeurSpriteAuTexte(float margeDroiteImage) {
		float newWidth=0;
		float widthContent;
		for (TextAndDisplayInfo textAndInfos : listeTextes) {
			widthContent = paint.measureText(textAndInfos.text);
			newWidth = Math.max(newWidth, widthContent+textAndInfos.marginLeft+margeDroiteImage);
		}
		s_width=(int)newWidth;
		return s_width;
	}
	
	public void ajouterTexteAAfficher(String toDraw) {
    // Must run before breakText: besides the returned value, it sets marginLeftRightInPx, which
    // the break width below reads. Example: zone 200 px, margin 6 px, so breakText gets 188 px.
    int tmpMarginLeftRightInPx = calculerMarginLeftRight(toDraw);
    
		int nbMot = toDraw.length();
		if (couperTexteSurPlusieursLigne) {
		  	nbMot = paint.breakText(toDraw.toCharArray(), 
				    0, 
				    toDraw.length(), 
            largeurAvecFacteurZoom()-(2*marginLeftRightInPx), // limits to this width, in pixels
            null );
		}
		
		// HTML text is always kept as one entry; at draw time the printer lays it out with
		// largeurZoneTextePixels and nbMaxLignesAffichees. An empty string also lands here as one
		// empty line.
		if (printHTMLText || nbMot==toDraw.length()) { 
			// Une seule ligne : texte HTML ou texte tenant dans la largeur
			if (alignementVertical==VerticalAlign.TOP || alignementVertical==VerticalAlign.MIDDLE) {
				listeTextes.add(0,new TextAndDisplayInfo(toDraw, tmpMarginLeftRightInPx));
			} else {				
				listeTextes.add(new TextAndDisplayInfo(toDraw, tmpMarginLeftRightInPx));
			}
		} else  {
			// This is the usual case, the string is split in order to print it on multiple lines
			int nbMotAffiche = 0;

			// When nothing fits (zero or negative width, or a first char wider than the zone), no
			// line is added.
			if (nbMot>0) {
				
				String toDrawStr = new String(toDraw);
				
				int nbLoops=0;
				while (nbMot!=toDrawStr.length()) {
					String toDrawTmp = new String(toDrawStr);
					// partie du texte qui tient sur la ligne
					String toDrawTo = toDrawTmp.substring(0, nbMot);
					// coupe au dernier espace
					int lastOfFound = toDrawTo.lastIndexOf(" ");
					// Cuts at the last space and drops it. Example: "ab cd ef" with 5 chars
					// fitting gives "ab" and the remainder "cd ef". With no space the line is cut
					// mid-word at nbMot.
					if (lastOfFound!=-1) {
						toDrawTo = toDrawTo.substring(0, lastOfFound);
						nbMotAffiche = lastOfFound+1;
					} else {
						nbMotAffiche = nbMot;
					}
					
					// Margin of the line just cut; the breakText call below measures the remainder
					// against the remainder's own margins.
					tmpMarginLeftRightInPx = calculerMarginLeftRight(toDrawTo);
					
					// For TOP and MIDDLE the list is stored in reverse reading order: draw walks it from the
					// end, so the first line read is drawn at i = 0, nearest the top.
					if (alignementVertical==VerticalAlign.TOP || alignementVertical==VerticalAlign.MIDDLE) {
						listeTextes.add(0,new TextAndDisplayInfo(toDrawTo, tmpMarginLeftRightInPx));
					} else {				
						listeTextes.add(new TextAndDisplayInfo(toDrawTo, tmpMarginLeftRightInPx));
					}
					
					// reste du texte à traiter
					toDrawStr = toDrawTmp.substring(nbMotAffiche, toDrawTmp.length()); 
					
					nbMot = paint.breakText(toDrawStr.toCharArray(), 
						    0, 
						    toDrawStr.length(), 
						    largeurAvecFacteurZoom()-(2*calculerMarginLeftRight(toDrawStr)), // limits to this width, in pixels
	                null );
					
					// garde-fou contre une boucle infinie
					if (++nbLoops==100){
						throw new RuntimeException("EXCEPTION_TEXT_JOL - On est parti en boucle infinie ajouterTexteAAfficher() pour texte : #"+toDraw+"#");
					}
				}
				tmpMarginLeftRightInPx = calculerMarginLeftRight(toDrawStr);
				if (alignementVertical==VerticalAlign.TOP || alignementVertical==VerticalAlign.MIDDLE) {
					listeTextes.add(0,new TextAndDisplayInfo(toDrawStr, tmpMarginLeftRightInPx));
				} else {				
					listeTextes.add(new TextAndDisplayInfo(toDrawStr, tmpMarginLeftRightInPx));
				}
			}		
		}
		// New text resets scrolling so the last line is shown again.
		deltaDerniereLigneAAfficher=0;
	}
	
	public void resetText() {
		listeTextes.clear();
	}
	public void resetAndSetText(String toDraw) {
		resetText();
		ajouterTexteAAfficher(toDraw);
	}
	
	/**
	 * Décale la dernière ligne affichée : +1 affiche la ligne d'avant, -1 celle d'après
	 * @param num décalage à appliquer
	 */
	public void modifierDerniereLigneAAfficher(int num) {
		if (num<0)
			if (deltaDerniereLigneAAfficher>=Math.abs(num)) {
				deltaDerniereLigneAAfficher+=num;
			} else {
				deltaDerniereLigneAAfficher=0;
			}				
		else {
			int idxDerniereLigneAffichable = listeTextes.size()-1;
			// Keeps the scroll offset within 0 to size - 1. Example: 5 lines, offset 3, +2 gives
			// 4; offset 3, -5 gives 0.
			if (deltaDerniereLigneAAfficher<=idxDerniereLigneAffichable-num)
				deltaDerniereLigneAAfficher+=num;
			else {
				deltaDerniereLigneAAfficher=idxDerniereLigneAffichable;
			}
		}
	}
	/**
	 * Set the angle of rotation.
	 * @param angle the angle of rotation
	 */
	public void setRotationAngle(float angle){
		printer.setRotationAngle(angle);
	}

	/**
	 * Sets the x-coordinate of the center of rotation. 
	 * @param x the x-coordinate of the center of rotation
	 */
	public void setRotationCenterX(float x){
		printer.setRotationCenterX(x);
	}

	/**
	 * Sets the y-coordinate of the center of rotation. 
	 * @param y the y-coordinate of the center of rotation
	 */
	public void setRotationCenterY(float y){
		printer.setRotationCenterY(y);
	}
	
	@Override
	public void draw() {	
		printer.setCanvas(plateauDeJeu.getCanvas());
		super.draw();
		if (!listeTextes.isEmpty()) {
			int idxDerniereLigneAffichable = listeTextes.size()-1;
			// Index of the lowest line shown; lines are drawn from it backwards, and negative
			// indices are skipped when scrolled back.
			int idxIndiceJ = idxDerniereLigneAffichable - deltaDerniereLigneAAfficher;

			// Get the bottom of the text area
			float leMilieuDuSprite = s_position.y+hauteurAvecFacteurZoom();
			
			float zoom = plateauDeJeu.getFacteurZoom();
			int nbLinesDisplayable = Math.min(nbMaxLignesAffichees, listeTextes.size());
			
			for (int i = 0; i < nbLinesDisplayable; i++) {
				int lastIndex = idxIndiceJ-i;				
				if (lastIndex>=0) {		
					// Si zoom different, il faut re-positionner les textes du sprite
					if (zoom!=previousFacteurZoom) {	
						if (sensibleAuZoom && sensibleAQuelZoom == TypeZoom.MoteurGraphique) {
							majTailleTexteSelonFacteurZoom(zoom);
						}						
						// Forces largeurAvecFacteurZoom to recompute its cached width and centring
						// shift for the new zoom.
						largeurZoneTextePixels = -1;
						largeurAvecFacteurZoom();
						int tmpMarginLeftRightInPx = calculerMarginLeftRight(listeTextes.get(lastIndex).text);
						listeTextes.get(lastIndex).marginLeft = tmpMarginLeftRightInPx;
					}
											
					String toDraw = listeTextes.get(lastIndex).text;
					calculerMarginTopBottom(i,Math.min(nbMaxLignesAffichees, listeTextes.size()));
					
					if (!printHTMLText)
					{
					  if (!tronquerTexte)
					  {
					    printer.drawText(toDraw,
  								s_position.x-deltaPourCentrerHorizontalementZoneTexte + listeTextes.get(lastIndex).marginLeft + deltaMarginLeft,
  								marginTopBottom + leMilieuDuSprite + deltaMarginTopBottom);
					  }
					  else
					  {
					    printer.drawText(toDraw,
                 s_position.x-deltaPourCentrerHorizontalementZoneTexte + listeTextes.get(lastIndex).marginLeft + deltaMarginLeft,
               marginTopBottom + leMilieuDuSprite + deltaMarginTopBottom,
              maxWidthText,
              false,
              true);          
					  }
					} 
					else
					{
						printer.drawHTMLText(toDraw, s_position.x-deltaPourCentrerHorizontalementZoneTexte + listeTextes.get(lastIndex).marginLeft + deltaMarginLeft, marginTopBottom + leMilieuDuSprite + deltaMarginTopBottom, largeurZoneTextePixels, nbMaxLignesAffichees);
					}
				}
			}			
			// Updated only after the loop so that every line drawn in this frame sees the zoom
			// change and gets its size and margin recomputed.
			if (zoom!=previousFacteurZoom)
				previousFacteurZoom=zoom;
		}
	}
}
