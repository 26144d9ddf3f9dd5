/*
 * Builds and drives the on-screen sprites for one die result: the rolled die in three looks
 * (normal, unchanged, abandoned), the modified result in two looks (modifiable, preselected), an
 * optional highlight and three arrow looks. The static textures must be loaded through
 * chargerLesTextures before any instance is built, because the constructor's helpers read them.
 * The constructor reuses sprites recycled by MoteurGraphique when it can, otherwise creates and
 * registers new ones, then places them and picks their frames from the ResultatDe. Later calls
 * change which looks are displayed and update two state enums, and some of these calls throw when
 * the state does not allow them. finDePartie or supprimerLesSprites end the sprites' life.
 */
package com.alvabex.fantasyracing.moteurgraphique.lanceurdes;

import android.renderscript.Float2;

import com.alvabex.fantasyracing.interfacesMoteurs.des.TypeDes;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils.TypeSprites;
import com.alvabex.fantasyracing.moteurgraphique.utils.SClickableSprite;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.alvabex.fantasyracing.moteurgraphique.utils.animations.AlphaAnimApresDisparitionSSprite;
import com.alvabex.fantasyracing.moteurgraphique.utils.animations.RandomFrameAnimation;
import com.jalnoza.justweengine.anim.AlphaAnimation;
import com.jalnoza.justweengine.anim.MoveAnimation;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;
import com.jalnoza.justweengine.engine.GameTexture;
import com.jalnoza.justweengine.info.UIdefaultData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SpritesDes {
	/**
	 * Base y of the die row: the screen height without status bar plus the constructor's
	 * positionYSpriteDesDepuisBasEcran. The abandoned die and the arrows sit on it, and so does
	 * the rolled die once presenterDeModifiable has moved it.
	 */
	private final int ordonneeSpriteDes;
	private final int abscisseSpriteDes;
	/**
	 * Extra y offset at which the rolled die first appears. Presenting the modifiable die
	 * subtracts it again, which brings the rolled die back onto ordonneeSpriteDes. The 0
	 * initializer is always overwritten in the constructor.
	 */
	private int deltaYSpriteDeDuLancerAvantModification = 0;
	/**
	 * Subtracted from both x and y of the highlight sprite, so the highlight starts that many
	 * pixels before the modifiable die on each axis.
	 */
	private final int decalageXYSpriteSurbrillance;

	/**
	 * Always 0, so the three arrows sit exactly on ordonneeSpriteDes.
	 */
	private final int deltaYSpritesFlechesIndication;
	/**
	 * Offset from the base y to the modifiable die looks: espacementDes plus 11% of the die
	 * height. Example: spacing 20 and height 100 give 20 + 11 = 31.
	 */
	private final int deltaYSpritesDeModifiable;
	/**
	 * The three arrow sprites share one scale and one position, so only their display flags decide
	 * which arrow is seen.
	 */
	private SpriteElementModificationResultatDe spriteFlecheIndicationModification;
	private SpriteElementModificationResultatDe spriteFlecheIndicationModificationPreselectionne;
	private SpriteElementModificationResultatDe spriteFlecheIndicationModificationDesactive;
	/**
	 * The rolled die: created displayed, and the sprite the random-frame animation runs on.
	 */
	private SpriteElementModificationResultatDe spriteResultatDe;
	private SpriteElementModificationResultatDe spriteResultatDeNonModifie;
	private SpriteElementModificationResultatDe spriteResultatDeAbandonne;
	/**
	 * The modifiable and preselected looks always receive the same frame, so swapping between them
	 * never changes the face shown.
	 */
	private SpriteElementModificationResultatDe spriteResultatDeModifiable;
	private SpriteElementModificationResultatDe spriteResultatDeModifiablePreselectionne;
	private ResultatDe resultatDe;
	private MoteurGraphique moteurGraphique;
	/**
	 * Stays null when the die type supplies no highlight sprite type, which is why every use
	 * outside D6-specific code checks for null.
	 */
	private SSprite spriteSurbrillanceDeModifiable;
	/**
	 * The die sprite width for this die type, scaled by the zoom; added to abscisseSpriteDes to
	 * place the arrows.
	 */
	private final int deltaXSpritesFlechesIndication;
	boolean afficherDetailsResultatDes;
	float facteurZoom;
	/**
	 * Switched between Normal and ResultatAbandonne only by preselectionnerDeModifibale and
	 * annulerPreselectionDeModifibale.
	 */
	EtatSpriteDeDuLancer etatSpriteDeDuLancer;
	/**
	 * Starts at Masque. The present methods move it to ResultatModifiable, and preselection,
	 * deactivation and reactivation move it further. desactiver and reactiver check it before
	 * acting.
	 */
	EtatSpriteDeModifiables etatSpriteDeModifiables;
	/**
	 * Guards the present methods so each instance presents the modifiable die only once. No method
	 * here sets it back to false.
	 */
	boolean deModifiablePresenteALEcran;

	/**
	 * Fraction of the die height used in the rolled die's starting offset. Example: height 100
	 * gives 65.3 before the other terms are applied.
	 */
	private static final float PCT_CENTRAGE_VERTICAL_SPRITE_DE_SANS_MODIFICATEUR = 0.653f;
	/** nombre de frames visé pour les animations des sprites */
	public static final int NB_FRAMES_CIBLE_ANIMATIONS_SPRTES = 10;
	/** Hauteur de la flèche de modification d'un dé, en pourcentage de la hauteur du sprite de dé */
	static final float RAPPORT_HAUTEUR_SPRITE_FLECHE_HAUTEUR_SPRITE_PISTE_DES = 65.306f;
	/**
	 * Normal while the rolled result counts; ResultatAbandonne while the modifiable die is
	 * preselected and the abandoned look is shown.
	 */
	public static enum EtatSpriteDeDuLancer {ResultatAbandonne, Normal};
	/**
	 * Masque until the modifiable die is presented. ResultatModifiable and
	 * ResultatModifiablePreselectionne alternate through preselection and its cancel.
	 * ResultatModifiableDesactive can only be reached from ResultatModifiable.
	 */
	public static enum EtatSpriteDeModifiables {Masque, ResultatModifiable, ResultatModifiablePreselectionne, ResultatModifiableDesactive};

	/**
	 * Shared by every instance. These are set by chargerLesTextures and given only to freshly
	 * created arrow sprites; recycled arrows keep the texture they already have.
	 */
	static GameTexture textureFlecheModificationDe;
	static GameTexture textureFlecheModificationDe_Desactivee;
	static GameTexture textureFlecheModificationDe_Preselectionnee;
	/**
	 * Keyed by each sprite type's group identifier, the same key creerSpritesDes uses to look a
	 * texture up. The map stays null until chargerLesTextures runs.
	 */
	private static Map<Integer, GameTexture> texturesSpritesDes;

	/**
	 * Loads every die-look texture and the three arrow textures from "images/" plus each type's
	 * asset name. Each load failure is reported through the engine's fatalError.
	 */
	public static void chargerLesTextures(MoteurGraphique moteurGraphique)
	{
		GameTexture temptxture = new GameTexture(moteurGraphique);
		// A new map is created on every call, so calling this again replaces all die textures that
		// were loaded before.
		texturesSpritesDes = new HashMap<Integer, GameTexture>();
		if (!temptxture.loadFromAsset("images/" + TypeSprites.D3.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		// Stored even when the load failed, so what happens afterwards depends on what fatalError
		// does. The same pattern repeats for every die look below.
		texturesSpritesDes.put(TypeSprites.D3.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.D3_ABANDONNE.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.D3_ABANDONNE.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.D3_MODIFIABLE.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.D3_MODIFIABLE.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.D3_NONMODIFIE.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.D3_NONMODIFIE.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.D3_PRESELECTIONNE.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.D3_PRESELECTIONNE.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.D6.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.D6.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.D6_ABANDONNE.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.D6_ABANDONNE.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.D6_MODIFIABLE.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.D6_MODIFIABLE.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.D6_NONMODIFIE.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.D6_NONMODIFIE.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.D6_PRESELECTIONNE.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.D6_PRESELECTIONNE.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		// Surbrillance_D6 is the only highlight texture loaded, so a highlight sprite for any
		// other type would find no texture in the map.
		if (!temptxture.loadFromAsset("images/" + TypeSprites.Surbrillance_D6.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.Surbrillance_D6.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.D6_BIERE.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.D6_BIERE.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.D6_BIERE_ABANDONNE.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.D6_BIERE_ABANDONNE.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.D6_BIERE_MODIFIABLE.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.D6_BIERE_MODIFIABLE.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.D6_BIERE_NONMODIFIE.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.D6_BIERE_NONMODIFIE.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.D6_BIERE_PRESELECTIONNE.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.D6_BIERE_PRESELECTIONNE.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.D10.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.D10.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.D10_ABANDONNE.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.D10_ABANDONNE.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.D10_MODIFIABLE.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.D10_MODIFIABLE.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.D10_NONMODIFIE.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.D10_NONMODIFIE.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.D10_PRESELECTIONNE.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.D10_PRESELECTIONNE.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.DKDO.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.DKDO.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.DKDO_ABANDONNE.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.DKDO_ABANDONNE.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.DKDO_MODIFIABLE.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.DKDO_MODIFIABLE.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.DKDO_NONMODIFIE.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.DKDO_NONMODIFIE.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.DKDO_PRESELECTIONNE.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.DKDO_PRESELECTIONNE.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.DCOMBAT.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.DCOMBAT.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.DCOMBAT_ABANDONNE.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.DCOMBAT_ABANDONNE.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.DCOMBAT_MODIFIABLE.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.DCOMBAT_MODIFIABLE.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.DCOMBAT_NONMODIFIE.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.DCOMBAT_NONMODIFIE.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.DCOMBAT_PRESELECTIONNE.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.DCOMBAT_PRESELECTIONNE.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.DVOL.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.DVOL.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.DVOL_ABANDONNE.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.DVOL_ABANDONNE.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.DVOL_MODIFIABLE.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.DVOL_MODIFIABLE.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.DVOL_NONMODIFIE.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.DVOL_NONMODIFIE.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.DVOL_PRESELECTIONNE.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.DVOL_PRESELECTIONNE.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.DRAPID.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.DRAPID.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.DRAPID_ABANDONNE.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.DRAPID_ABANDONNE.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.DRAPID_MODIFIABLE.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.DRAPID_MODIFIABLE.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.DRAPID_NONMODIFIE.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.DRAPID_NONMODIFIE.getSpriteGroupIdentifier(), temptxture);
		temptxture = new GameTexture(moteurGraphique);
		if (!temptxture.loadFromAsset("images/" + TypeSprites.DRAPID_PRESELECTIONNE.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		texturesSpritesDes.put(TypeSprites.DRAPID_PRESELECTIONNE.getSpriteGroupIdentifier(), temptxture);

		// The arrow textures go to dedicated static fields rather than the map, because
		// creerSpriteFleche picks them by look instead of by group identifier.
		textureFlecheModificationDe = new GameTexture(moteurGraphique);
		if(!textureFlecheModificationDe.loadFromAsset("images/" + TypeSprites.FlecheModificationDe.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		textureFlecheModificationDe_Desactivee = new GameTexture(moteurGraphique);
		if(!textureFlecheModificationDe_Desactivee.loadFromAsset("images/" + TypeSprites.FlecheModificationDe_Desactivee.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
		textureFlecheModificationDe_Preselectionnee = new GameTexture(moteurGraphique);
		if(!textureFlecheModificationDe_Preselectionnee.loadFromAsset("images/" + TypeSprites.FlecheModificationDe_Preselectionnee.getImgAssociee()))
		{
			moteurGraphique.fatalError("Error loading sprite");
		}
	}

	/**
	 * Order matters here: the offsets and deltaXSpritesFlechesIndication are computed first,
	 * because creerSpritesDes and creerSpriteFleche place sprites with them. The frames are set
	 * only after spriteResultatDe and its sibling looks exist.
	 */
	public SpritesDes(MoteurGraphique moteurGraphique,
			ResultatDe resultatDe,
			int hauteurSpriteDes,
			int espacementDes,
			int abscisseSpriteDe,
			int positionYSpriteDesDepuisBasEcran,
			int decalageXYSpriteSurbrillance,
			float facteurZoom,
			boolean afficherDetailsResultatDes)
	{
		this.moteurGraphique = moteurGraphique;
		this.facteurZoom = facteurZoom;
		this.afficherDetailsResultatDes = afficherDetailsResultatDes;
		this.etatSpriteDeDuLancer = EtatSpriteDeDuLancer.Normal;
		this.etatSpriteDeModifiables = EtatSpriteDeModifiables.Masque;
		this.deModifiablePresenteALEcran = false;
		// A negative positionYSpriteDesDepuisBasEcran places the row above the bottom edge.
		// Example: screen height 1200 and offset -200 give 1000.
		this.ordonneeSpriteDes = UIdefaultData.screenHeightWithoutStatusBar + positionYSpriteDesDepuisBasEcran;
		this.abscisseSpriteDes = abscisseSpriteDe;
		this.decalageXYSpriteSurbrillance = decalageXYSpriteSurbrillance;
		final float hauteurDuSprite = hauteurSpriteDes;
		// The arrow height is 65.306% of the die height, truncated to an int. Example: height 98
		// gives 63.99988, which becomes 63.
		final int hauteurSpriteFleche = (int)(RAPPORT_HAUTEUR_SPRITE_FLECHE_HAUTEUR_SPRITE_PISTE_DES
				* hauteurDuSprite / 100);
		// Arrow scale is the plain ratio of target arrow height to arrow texture height. Example:
		// target 65 and texture height 130 give 0.5. The int division is avoided by the * 1f.
		final float echelle = hauteurSpriteFleche/ (TypeSprites.FlecheModificationDe.getHauteur() * 1f);
		this.deltaYSpritesFlechesIndication = 0;
		// Example: height 100, offset -200 and spacing 20 give 65.3 + 200 - 10 = 255.3, which
		// truncates to 255. The spacing is halved with int division, so a spacing of 21 also takes
		// off 10.
		this.deltaYSpriteDeDuLancerAvantModification =
			(int)(hauteurDuSprite * PCT_CENTRAGE_VERTICAL_SPRITE_DE_SANS_MODIFICATEUR -
			positionYSpriteDesDepuisBasEcran - espacementDes/2);
		// hauteurSpriteDes*11 is an int product divided as a float before the cast. Example:
		// height 95 gives 10.45, which becomes 10.
		this.deltaYSpritesDeModifiable = espacementDes + (int)(hauteurSpriteDes*(11)/100.0f);
		this.resultatDe = resultatDe;
		// The arrow's x offset is the die type's sprite width times the zoom. Example: width 80
		// and zoom 2 give 160. It must be computed before creerSpriteFleche, which places all
		// three arrows with it.
		this.deltaXSpritesFlechesIndication =
			(int)(SpritesUtils.recupererSpriteDeDepuisType(resultatDe.getTypeDes()).getLargeur()
					*facteurZoom);

		// get(0) through get(5) need a list of at least six entries, or get throws. The sixth
		// entry is the highlight type, which creerSpritesDes accepts as null.
		List<TypeSprites> typeTexturesDesSurLaPiste = SpritesUtils.recupererTousLesSpritesDeDepuisType(resultatDe.getTypeDes());
		int nbFaceDe = resultatDe.getTypeDes().nombresDeFacesTotal();
		creerSpritesDes(nbFaceDe, typeTexturesDesSurLaPiste.get(0), typeTexturesDesSurLaPiste.get(1),
				typeTexturesDesSurLaPiste.get(2),
				typeTexturesDesSurLaPiste.get(3),
				typeTexturesDesSurLaPiste.get(4),
				typeTexturesDesSurLaPiste.get(5));
		// Before any result exists, types flagged for a special pre-roll face show their last
		// frame. Example: 6 faces gives frame 5.
		if(!resultatDe.unResultatAEtePositionne() && resultatDe.getTypeDes().isFaceSpecialeAvantLancer())
		{
			spriteResultatDe.setFrame(nbFaceDe-1);
		}
		creerSpriteFleche(echelle);
		if(resultatDe.unResultatAEtePositionne())
		{
			// Non-parametrable types map the result to a face themselves. Parametrable ones ask
			// the engine's dice settings. The modifiable looks are left untouched because no
			// modified result exists yet.
			final int frameDuResultat = (!resultatDe.getTypeDes().isParametrable() ?
					resultatDe.getTypeDes().indexFacePourResultat(resultatDe.getResultatOrigine())
					: moteurGraphique.getParametrageDes()
					.facePourResultat(resultatDe.getTypeDes(), resultatDe.getResultatOrigine()));
			spriteResultatDe.setFrame(frameDuResultat);
			spriteResultatDeNonModifie.setFrame(frameDuResultat);
			spriteResultatDeAbandonne.setFrame(frameDuResultat);
		}
	}

	public ResultatDe getResultatDe()
	{
		return this.resultatDe;
	}

	/**
	 * Kills each sprite and drops the reference. This must be the last call on the instance: a
	 * second call, or clic, presenter and the others afterwards, dereference a null field.
	 */
	public void finDePartie()
	{
		spriteResultatDe.setAlive(false);
		spriteResultatDe = null;
		spriteResultatDeNonModifie.setAlive(false);
		spriteResultatDeNonModifie = null;
		spriteResultatDeAbandonne.setAlive(false);
		spriteResultatDeAbandonne = null;
		spriteResultatDeModifiable.setAlive(false);
		spriteResultatDeModifiable = null;
		if(spriteSurbrillanceDeModifiable != null)
		{
			spriteSurbrillanceDeModifiable.setAlive(false);
			spriteSurbrillanceDeModifiable = null;
		}
		spriteResultatDeModifiablePreselectionne.setAlive(false);
		spriteResultatDeModifiablePreselectionne = null;
		spriteFlecheIndicationModification.setAlive(false);
		spriteFlecheIndicationModification = null;
		spriteFlecheIndicationModificationDesactive.setAlive(false);
		spriteFlecheIndicationModificationDesactive = null;
		spriteFlecheIndicationModificationPreselectionne.setAlive(false);
		spriteFlecheIndicationModificationPreselectionne = null;
	}

	/**
	 * Tries the eight sprites in a fixed order and stops at the first whose performClick returns
	 * true, so at most one sprite handles a click. The highlight is not in the list and never
	 * receives clicks.
	 */
	public boolean clic(SPoint pointClic)
	{
		List<SClickableSprite> sprites = new ArrayList<SClickableSprite>();
		sprites.add(spriteResultatDe);
		sprites.add(spriteResultatDeNonModifie);
		sprites.add(spriteResultatDeAbandonne);
		sprites.add(spriteResultatDeModifiable);
		sprites.add(spriteResultatDeModifiablePreselectionne);
		sprites.add(spriteFlecheIndicationModification);
		sprites.add(spriteFlecheIndicationModificationDesactive);
		sprites.add(spriteFlecheIndicationModificationPreselectionne);
		boolean toutrouve = false;
		for(SClickableSprite s : sprites)
		{
			if(s.performClick(pointClic))
			{
				toutrouve = true;
				break;
			}
		}
		return toutrouve;
	}

	/**
	 * Same order as clic, but only tests containment and triggers nothing. Returns false when no
	 * listed sprite contains the point.
	 */
	public boolean contientPoint(SPoint point)
	{
		List<SClickableSprite> sprites = new ArrayList<SClickableSprite>();
		sprites.add(spriteResultatDe);
		sprites.add(spriteResultatDeNonModifie);
		sprites.add(spriteResultatDeAbandonne);
		sprites.add(spriteResultatDeModifiable);
		sprites.add(spriteResultatDeModifiablePreselectionne);
		sprites.add(spriteFlecheIndicationModification);
		sprites.add(spriteFlecheIndicationModificationDesactive);
		sprites.add(spriteFlecheIndicationModificationPreselectionne);
		boolean toutrouve = false;
		for(SClickableSprite s : sprites)
		{
			if(s.contientPoint(point))
			{
				toutrouve = true;
				break;
			}
		}
		return toutrouve;
	}

	/**
	 * The first sprite containing the point decides the answer by itself. A later sprite that
	 * overlaps it is never asked, even if it would allow the modification.
	 */
	public boolean clicSurDePossible(SPoint pointClic)
	{
		List<SpriteElementModificationResultatDe> sprites = new ArrayList<SpriteElementModificationResultatDe>();
		sprites.add(spriteResultatDe);
		sprites.add(spriteResultatDeNonModifie);
		sprites.add(spriteResultatDeAbandonne);
		sprites.add(spriteResultatDeModifiable);
		sprites.add(spriteResultatDeModifiablePreselectionne);
		sprites.add(spriteFlecheIndicationModification);
		sprites.add(spriteFlecheIndicationModificationDesactive);
		sprites.add(spriteFlecheIndicationModificationPreselectionne);
		for(SpriteElementModificationResultatDe s : sprites)
		{
			if(s.contientPoint(pointClic))
			{
				return s.clicPourModificationEstPossible();
			}
		}
		return false;
	}

	/**
	 * Does nothing once ResultatDe reports a result as set. Otherwise the three rolled-die looks
	 * take the face for resultatDuLancer before the result and its list are recorded, using the
	 * same face lookup as the constructor.
	 */
	public void setResultatDeDuLancer(int resultatDuLancer, List<Integer> listeResultats)
	{
		if(!resultatDe.unResultatAEtePositionne()){
			final int frame = (!resultatDe.getTypeDes().isParametrable() ?
					resultatDe.getTypeDes().indexFacePourResultat(resultatDuLancer)
					: moteurGraphique.getParametrageDes()
					.facePourResultat(resultatDe.getTypeDes(), resultatDuLancer));
			spriteResultatDe.setFrame(frame);
			spriteResultatDeNonModifie.setFrame(frame);
			spriteResultatDeAbandonne.setFrame(frame);
			resultatDe.setPremierResultat(resultatDuLancer, listeResultats);
		}
	}

	/**
	 * Runs only once per instance. It shows the modifiable die and the normal arrow starting from
	 * alpha 0. The rolled die and its unchanged look both move by
	 * -deltaYSpriteDeDuLancerAvantModification with alpha steps of opposite sign (-25 and 25), so
	 * the unchanged look takes the rolled die's place. The method then sets the modified face and,
	 * if asked, prints the details.
	 */
	public void presenterDeModifiable(boolean relacherPourModif)
	{
		if(!deModifiablePresenteALEcran)
		{
			deModifiablePresenteALEcran = true;
			// The modified result is only simulated here; what it is depends on ResultatDe.
			final int resultatModifie = resultatDe.simulerModificateur();

			spriteResultatDeModifiable.setDisplayed(true);
			spriteResultatDeModifiable.setAlpha(0);
			spriteResultatDeModifiable.addAnimation(new AlphaAnimation(255, 0, 25));
			spriteFlecheIndicationModification.setDisplayed(true);
			spriteFlecheIndicationModification.setAlpha(0);
			spriteFlecheIndicationModification.addAnimation(new AlphaAnimation(255, 0, 25));
			// The target is the rolled die's current position shifted back by the starting offset,
			// which lands it on ordonneeSpriteDes where the abandoned look already sits.
			final int abscisseFinale = (int)spriteResultatDe.getPosition().x;
			final float ordonneeFinale = spriteResultatDe.getPosition().y;
			spriteResultatDe.addAnimation(new MoveAnimation(abscisseFinale,
					(int)(ordonneeFinale - deltaYSpriteDeDuLancerAvantModification),
					new Float2(0, deltaYSpriteDeDuLancerAvantModification/NB_FRAMES_CIBLE_ANIMATIONS_SPRTES)));
			spriteResultatDe.addAnimation(new AlphaAnimation(-25));
			// The after-animation step is attached to the rolled die only, the sprite that is
			// fading out.
			spriteResultatDe.setAfterAnimation(new AlphaAnimApresDisparitionSSprite(spriteResultatDe, true));
			spriteResultatDeNonModifie.setDisplayed(true);
			spriteResultatDeNonModifie.addAnimation(new MoveAnimation(abscisseFinale,
					(int)(ordonneeFinale - deltaYSpriteDeDuLancerAvantModification),
					new Float2(0, deltaYSpriteDeDuLancerAvantModification/NB_FRAMES_CIBLE_ANIMATIONS_SPRTES)));
			spriteResultatDeNonModifie.addAnimation(new AlphaAnimation(25));

			final int frame = (!resultatDe.getTypeDes().isParametrable() ?
					resultatDe.getTypeDes().indexFacePourResultat(resultatModifie)
					: moteurGraphique.getParametrageDes()
					.facePourResultat(resultatDe.getTypeDes(), resultatModifie));
			spriteResultatDeModifiable.setFrame(frame);
			spriteResultatDeModifiablePreselectionne.setFrame(frame);
			// Setting this state is what allows desactiverResultatModifiable and preselection to
			// follow.
			etatSpriteDeModifiables = EtatSpriteDeModifiables.ResultatModifiable;

			// Details are printed only when the caller asks for them and the instance was built
			// with afficherDetailsResultatDes.
			if(relacherPourModif && afficherDetailsResultatDes)
			{
				// For DKDO the modified result is turned into an object type whose details are
				// shown. The active player's character is passed when there is an active player,
				// and null otherwise.
				if(resultatDe.getTypeDes().equals(TypeDes.DKDO))
				{
					final Objet.TypeObjet baguetteDeFeu = Objet.TypeObjet.BaguetteDeFeu;
					final Objet.TypeObjet resultat = Objet.TypeObjet.typeObjetDepuisResultatDes(resultatModifie);
					Objet.TypeObjet.afficherDetailsObjetDansConsole(moteurGraphique, resultat.getId(),
							(moteurGraphique.getJoueurActif() != null ?
									moteurGraphique.getJoueurActif().getPersonnage() : null),
									moteurGraphique.getVersionMoteurDeJeu());
				}
				else
				{
					TypeDes.afficherDetailsFaceDeDansConsole(moteurGraphique,
							resultatDe.getTypeDes(), resultatModifie);
				}
			}
		}
	}

	/**
	 * Reaches the same end state as presenterDeModifiable with no animation and without printing
	 * details. The rolled die is moved but left displayed at alpha 0, while its unchanged look
	 * appears at the same spot at alpha 255.
	 */
	public void presenterDeModifiableSansAnimation()
	{
		if(!deModifiablePresenteALEcran)
		{
			deModifiablePresenteALEcran = true;
			final int resultatModifie = resultatDe.simulerModificateur();

			spriteResultatDeModifiable.setDisplayed(true);
			spriteResultatDeModifiable.setAlpha(255);
			spriteFlecheIndicationModification.setDisplayed(true);
			spriteFlecheIndicationModification.setAlpha(255);
			final int abscisseFinale = (int)this.spriteResultatDe.getPosition().x;
			final int ordonneeFinale = (int)(this.spriteResultatDe.getPosition().y - deltaYSpriteDeDuLancerAvantModification);
			this.spriteResultatDe.setPosition(abscisseFinale, ordonneeFinale);
			this.spriteResultatDe.setAlpha(0);
			spriteResultatDeNonModifie.setDisplayed(true);
			spriteResultatDeNonModifie.setPosition(abscisseFinale, ordonneeFinale);
			spriteResultatDeNonModifie.setAlpha(255);

			// For non-parametrable types the frame comes from the type's own result-to-face
			// mapping, as in presenterDeModifiable.
			final int frame = (!resultatDe.getTypeDes().isParametrable() ?
					resultatDe.getTypeDes().indexFacePourResultat(resultatModifie)
					: moteurGraphique.getParametrageDes()
					.facePourResultat(resultatDe.getTypeDes(), resultatModifie));
			spriteResultatDeModifiable.setFrame(frame);
			spriteResultatDeModifiablePreselectionne.setFrame(frame);
			etatSpriteDeModifiables = EtatSpriteDeModifiables.ResultatModifiable;
		}
	}

	/**
	 * Does not check the current state. For D6 it assumes the highlight sprite was created,
	 * because the highlight is dereferenced without a null check. It swaps in the preselected die
	 * and arrow, and replaces the unchanged rolled die with its abandoned look.
	 */
	void preselectionnerDeModifibale()
	{
		spriteResultatDeModifiable.setDisplayed(false);
		spriteResultatDeModifiablePreselectionne.setDisplayed(true);
		if(resultatDe.getTypeDes().equals(TypeDes.D6))
		{
			spriteSurbrillanceDeModifiable.setDisplayed(true);
		}
		spriteFlecheIndicationModificationPreselectionne.setDisplayed(true);
		spriteFlecheIndicationModification.setDisplayed(false);
		spriteResultatDeNonModifie.setDisplayed(false);
		spriteResultatDeAbandonne.setDisplayed(true);
		etatSpriteDeModifiables = EtatSpriteDeModifiables.ResultatModifiablePreselectionne;
		etatSpriteDeDuLancer = EtatSpriteDeDuLancer.ResultatAbandonne;
	}

	/**
	 * Exact inverse of preselectionnerDeModifibale: every display flag and both states go back to
	 * what presentation set. It carries the same D6 highlight assumption.
	 */
	void annulerPreselectionDeModifibale()
	{
		spriteResultatDeModifiable.setDisplayed(true);
		spriteResultatDeModifiablePreselectionne.setDisplayed(false);
		if(resultatDe.getTypeDes().equals(TypeDes.D6))
		{
			spriteSurbrillanceDeModifiable.setDisplayed(false);
		}
		spriteFlecheIndicationModificationPreselectionne.setDisplayed(false);
		spriteFlecheIndicationModification.setDisplayed(true);
		spriteResultatDeNonModifie.setDisplayed(true);
		spriteResultatDeAbandonne.setDisplayed(false);
		etatSpriteDeModifiables = EtatSpriteDeModifiables.ResultatModifiable;
		etatSpriteDeDuLancer = EtatSpriteDeDuLancer.Normal;
	}

	/**
	 * Allowed only from ResultatModifiable; any other state, including preselected, throws
	 * RuntimeException. It swaps the normal arrow for the disabled one and leaves the preselected
	 * arrow's flag untouched.
	 */
	public void desactiverResultatModifiable()
	{
		if(etatSpriteDeModifiables==EtatSpriteDeModifiables.ResultatModifiable)
		{
			etatSpriteDeModifiables = EtatSpriteDeModifiables.ResultatModifiableDesactive;
			spriteFlecheIndicationModificationDesactive.setDisplayed(true);
			spriteFlecheIndicationModification.setDisplayed(false);
			spriteResultatDeModifiablePreselectionne.setDisplayed(false);
		}else throw new RuntimeException("SpritesDes::desactiverResultatModifiable() alors que " +
				"etatSpriteDeModifiables vaut : " + etatSpriteDeModifiables);
	}

	/**
	 * Accepts ResultatModifiable as well as ResultatModifiableDesactive, so calling it twice is
	 * harmless. It throws from Masque or ResultatModifiablePreselectionne.
	 */
	public void reactiverResultatModifiable()
	{
		if(etatSpriteDeModifiables==EtatSpriteDeModifiables.ResultatModifiableDesactive ||
				etatSpriteDeModifiables==EtatSpriteDeModifiables.ResultatModifiable)
		{

			etatSpriteDeModifiables = EtatSpriteDeModifiables.ResultatModifiable;
			spriteFlecheIndicationModificationDesactive.setDisplayed(false);
			spriteFlecheIndicationModification.setDisplayed(true);
			spriteResultatDeModifiablePreselectionne.setDisplayed(false);
		}else throw new RuntimeException("SpritesDes::reactiverResultatModifiable() alors que " +
				"etatSpriteDeModifiables vaut : " + etatSpriteDeModifiables);
	}

	/**
	 * The animation runs on spriteResultatDe only, not on the unchanged or abandoned looks.
	 */
	public void animerAleatoirementDeDuLancer(RandomFrameAnimation animationFrameAleatoire)
	{
		this.spriteResultatDe.addAnimation(animationFrameAleatoire);
	}

	/**
	 * Clears every animation on the rolled die, not just the random-frame one.
	 */
	public void arreterAnimationAleatoireDeDuLancer()
	{
		this.spriteResultatDe.clearAllAnimation();
	}

	/**
	 * Supprime les sprites.
	 */
	public void supprimerLesSprites()
	{
		// Unlike finDePartie, the references are kept, so recupererTousLesSprites and the other
		// getters still return the now-dead sprites.
		spriteResultatDe.setAlive(false);
		spriteResultatDeNonModifie.setAlive(false);
		spriteResultatDeAbandonne.setAlive(false);
		spriteResultatDeModifiable.setAlive(false);
		if(spriteSurbrillanceDeModifiable != null){
			spriteSurbrillanceDeModifiable.setAlive(false);
		}
		spriteResultatDeModifiablePreselectionne.setAlive(false);
		spriteFlecheIndicationModification.setAlive(false);
		spriteFlecheIndicationModificationDesactive.setAlive(false);
		spriteFlecheIndicationModificationPreselectionne.setAlive(false);
	}

	/**
	 * Always returns the eight sprites in the same order clic uses, followed by the highlight as a
	 * ninth entry when one exists.
	 */
	public ArrayList<SSprite> recupererTousLesSprites()
	{
		ArrayList<SSprite> tousLesSprites = new ArrayList<SSprite>();
		tousLesSprites.add(spriteResultatDe);
		tousLesSprites.add(spriteResultatDeNonModifie);
		tousLesSprites.add(spriteResultatDeAbandonne);
		tousLesSprites.add(spriteResultatDeModifiable);
		tousLesSprites.add(spriteResultatDeModifiablePreselectionne);
		tousLesSprites.add(spriteFlecheIndicationModification);
		tousLesSprites.add(spriteFlecheIndicationModificationDesactive);
		tousLesSprites.add(spriteFlecheIndicationModificationPreselectionne);
		if(spriteSurbrillanceDeModifiable != null)
		{
			tousLesSprites.add(spriteSurbrillanceDeModifiable);
		}
		return tousLesSprites;
	}

	/**
	 * Before presentation the rolled die is the visible one. Afterwards the unchanged look has
	 * taken its place, so that look is returned instead.
	 */
	public SSprite recupererSpriteDeNormal()
	{
		if(!deModifiablePresenteALEcran)
		{
			return spriteResultatDe;
		}else{
			return spriteResultatDeNonModifie;
		}
	}

	/**
	 * For each of the three arrow looks, a sprite recycled by the engine under that look's group
	 * identifier is reused; otherwise a new SpriteFleche is textured, made alive, layered and
	 * registered. A reused one is only rebound to this ResultatDe and to this owner. Both paths
	 * then get the same scale, the position to the right of the die, and hidden display.
	 */
	private void creerSpriteFleche(float echelle)
	{
		//flèche normale
		SpriteElementModificationResultatDe recycledSprite = (SpriteFleche)moteurGraphique.
				getRecycledSpriteIfExists(TypeSprites.FlecheModificationDe.getSpriteGroupIdentifier());
		if(recycledSprite == null)
		{
			spriteFlecheIndicationModification = new SpriteFleche(-1, moteurGraphique,
					FrameType.SIMPLE, TypeSprites.FlecheModificationDe, resultatDe, this,
					moteurGraphique);
			spriteFlecheIndicationModification.setTexture(textureFlecheModificationDe);
			spriteFlecheIndicationModification.setAlive(true);
			spriteFlecheIndicationModification.setZIndex(SSprite.CoucheAffichage.ElementIHMMilieu);
			moteurGraphique.addToSpriteGroup(spriteFlecheIndicationModification);
		}else{
			spriteFlecheIndicationModification = recycledSprite;
			recycledSprite.setResultatDe(resultatDe);
			spriteFlecheIndicationModification.setSpritesDes(this);
		}
		spriteFlecheIndicationModification.setScale(echelle);
		// Example: die x 100 with deltaXSpritesFlechesIndication 160 puts the arrow at x 260, on
		// ordonneeSpriteDes since the y delta is 0.
		spriteFlecheIndicationModification.setPosition(abscisseSpriteDes + deltaXSpritesFlechesIndication,
				ordonneeSpriteDes + deltaYSpritesFlechesIndication);
		spriteFlecheIndicationModification.setDisplayed(false);

		//flèche preselectionnee
		recycledSprite = (SpriteFleche)moteurGraphique.
				getRecycledSpriteIfExists(TypeSprites.FlecheModificationDe_Preselectionnee.getSpriteGroupIdentifier());
		if(recycledSprite == null)
		{
			spriteFlecheIndicationModificationPreselectionne = new SpriteFleche(-1, moteurGraphique,
					FrameType.SIMPLE, TypeSprites.FlecheModificationDe_Preselectionnee, resultatDe, this,
					moteurGraphique);
			spriteFlecheIndicationModificationPreselectionne.setTexture(textureFlecheModificationDe_Preselectionnee);
			spriteFlecheIndicationModificationPreselectionne.setAlive(true);
			spriteFlecheIndicationModificationPreselectionne.setZIndex(SSprite.CoucheAffichage.ElementIHMMilieu);
			moteurGraphique.addToSpriteGroup(spriteFlecheIndicationModificationPreselectionne);
		}else{
			spriteFlecheIndicationModificationPreselectionne = recycledSprite;
			recycledSprite.setResultatDe(resultatDe);
			spriteFlecheIndicationModificationPreselectionne.setSpritesDes(this);
		}
		spriteFlecheIndicationModificationPreselectionne.setScale(echelle);
		spriteFlecheIndicationModificationPreselectionne.setPosition(abscisseSpriteDes + deltaXSpritesFlechesIndication,
				ordonneeSpriteDes + deltaYSpritesFlechesIndication);
		spriteFlecheIndicationModificationPreselectionne.setDisplayed(false);

		//flèche désactivée
		recycledSprite = (SpriteFleche)moteurGraphique.
				getRecycledSpriteIfExists(TypeSprites.FlecheModificationDe_Desactivee.getSpriteGroupIdentifier());
		if(recycledSprite == null)
		{
			spriteFlecheIndicationModificationDesactive =
					new SpriteFleche(-1, moteurGraphique,
							FrameType.SIMPLE, TypeSprites.FlecheModificationDe_Desactivee, resultatDe, this,
							moteurGraphique);
			spriteFlecheIndicationModificationDesactive.setTexture(textureFlecheModificationDe_Desactivee);
			spriteFlecheIndicationModificationDesactive.setAlive(true);
			spriteFlecheIndicationModificationDesactive.setZIndex(SSprite.CoucheAffichage.ElementIHMMilieu);
			moteurGraphique.addToSpriteGroup(spriteFlecheIndicationModificationDesactive);
		}else{
			spriteFlecheIndicationModificationDesactive = recycledSprite;
			recycledSprite.setResultatDe(resultatDe);
			spriteFlecheIndicationModificationDesactive.setSpritesDes(this);
		}
		spriteFlecheIndicationModificationDesactive.setScale(echelle);
		spriteFlecheIndicationModificationDesactive.setPosition(abscisseSpriteDes + deltaXSpritesFlechesIndication,
				ordonneeSpriteDes + deltaYSpritesFlechesIndication);
		spriteFlecheIndicationModificationDesactive.setDisplayed(false);
	}

	/**
	 * Creates or reuses each die look the same way creerSpriteFleche does, reading textures from
	 * the static map, so chargerLesTextures must have run first. Only the rolled die starts
	 * displayed. Every look gets alpha 255 because a recycled sprite may come back faded.
	 */
	private void creerSpritesDes(int nombreFaces, TypeSprites spriteResultat, TypeSprites spriteNonModifie,
			TypeSprites spriteAbandonne, TypeSprites spriteModifiable, TypeSprites spriteModifiablePreselection,
			TypeSprites spriteSurbrillance)
	{
		// Example: base 1000 and a starting offset of 255 put the rolled die and its unchanged
		// look at y 1255.
		int ordonneeAbsolueSpriteDe = ordonneeSpriteDes + deltaYSpriteDeDuLancerAvantModification;
		final int abscisseAbsoluueSpriteDeNonModifiable = (abscisseSpriteDes);
		SpriteElementModificationResultatDe recycledSprite = (SpriteDe)moteurGraphique.
				getRecycledSpriteIfExists(spriteResultat.getSpriteGroupIdentifier());
		if(recycledSprite == null)
		{
			GameTexture texture = texturesSpritesDes.get(spriteResultat.getSpriteGroupIdentifier());
			spriteResultatDe = new SpriteDe(-1,
					moteurGraphique, spriteResultat, nombreFaces, true, resultatDe, this, moteurGraphique);
			spriteResultatDe.setTexture(texture);
			spriteResultatDe.setAlive(true);
			spriteResultatDe.setZIndex(SSprite.CoucheAffichage.ElementIHMMilieu);
			moteurGraphique.addToSpriteGroup(spriteResultatDe);
		}else{
			spriteResultatDe = recycledSprite;
			recycledSprite.setResultatDe(resultatDe);
			spriteResultatDe.setSpritesDes(this);
		}
		spriteResultatDe.setScale(facteurZoom);
		spriteResultatDe.setPosition(abscisseAbsoluueSpriteDeNonModifiable, ordonneeAbsolueSpriteDe);
		spriteResultatDe.setDisplayed(true);
		spriteResultatDe.setAlpha(255);

		recycledSprite = (SpriteDe)moteurGraphique.
				getRecycledSpriteIfExists(spriteNonModifie.getSpriteGroupIdentifier());
		if(recycledSprite == null)
		{
			GameTexture texture = texturesSpritesDes.get(spriteNonModifie.getSpriteGroupIdentifier());
			spriteResultatDeNonModifie = new SpriteDe(-1,
					moteurGraphique, spriteNonModifie, nombreFaces, true, resultatDe, this, moteurGraphique);
			spriteResultatDeNonModifie.setTexture(texture);
			spriteResultatDeNonModifie.setAlive(true);
			spriteResultatDeNonModifie.setZIndex(SSprite.CoucheAffichage.ElementIHMMilieu);
			moteurGraphique.addToSpriteGroup(spriteResultatDeNonModifie);
		}else{
			spriteResultatDeNonModifie = recycledSprite;
			recycledSprite.setResultatDe(resultatDe);
			spriteResultatDeNonModifie.setSpritesDes(this);
		}
		spriteResultatDeNonModifie.setScale(facteurZoom);
		spriteResultatDeNonModifie.setPosition(abscisseAbsoluueSpriteDeNonModifiable, ordonneeAbsolueSpriteDe);
		spriteResultatDeNonModifie.setDisplayed(false);
		spriteResultatDeNonModifie.setAlpha(255);

		recycledSprite = (SpriteDe)moteurGraphique.
				getRecycledSpriteIfExists(spriteAbandonne.getSpriteGroupIdentifier());
		if(recycledSprite == null)
		{
			GameTexture texture = texturesSpritesDes.get(spriteAbandonne.getSpriteGroupIdentifier());
			spriteResultatDeAbandonne = new SpriteDe(-1,
					moteurGraphique, spriteAbandonne, nombreFaces, true, resultatDe, this, moteurGraphique);
			spriteResultatDeAbandonne.setTexture(texture);
			spriteResultatDeAbandonne.setAlive(true);
			spriteResultatDeAbandonne.setZIndex(SSprite.CoucheAffichage.ElementIHMMilieu);
			moteurGraphique.addToSpriteGroup(spriteResultatDeAbandonne);
		}else{
			spriteResultatDeAbandonne = recycledSprite;
			recycledSprite.setResultatDe(resultatDe);
			spriteResultatDeAbandonne.setSpritesDes(this);
		}
		spriteResultatDeAbandonne.setScale(facteurZoom);
		// The abandoned look sits on the base y, where the rolled die ends after presentation, so
		// swapping the two does not shift the die.
		spriteResultatDeAbandonne.setPosition(abscisseAbsoluueSpriteDeNonModifiable, ordonneeSpriteDes);
		spriteResultatDeAbandonne.setDisplayed(false);
		spriteResultatDeAbandonne.setAlpha(255);

		recycledSprite = (SpriteDe)moteurGraphique.
				getRecycledSpriteIfExists(spriteModifiable.getSpriteGroupIdentifier());
		if(recycledSprite == null)
		{
			GameTexture texture = texturesSpritesDes.get(spriteModifiable.getSpriteGroupIdentifier());
			spriteResultatDeModifiable = new SpriteDe(-1,
					moteurGraphique, spriteModifiable, nombreFaces, false, resultatDe, this, moteurGraphique);
			spriteResultatDeModifiable.setTexture(texture);
			spriteResultatDeModifiable.setAlive(true);
			spriteResultatDeModifiable.setZIndex(SSprite.CoucheAffichage.ElementIHMMilieu);
			moteurGraphique.addToSpriteGroup(spriteResultatDeModifiable);
		}else{
			spriteResultatDeModifiable = recycledSprite;
			recycledSprite.setResultatDe(resultatDe);
			spriteResultatDeModifiable.setSpritesDes(this);
		}
		spriteResultatDeModifiable.setScale(facteurZoom);
		// The modifiable and preselected looks share this spot so preselection only toggles
		// display. Example: base 1000 and delta 31 give y 1031.
		spriteResultatDeModifiable.setPosition(abscisseAbsoluueSpriteDeNonModifiable, ordonneeSpriteDes +
				deltaYSpritesDeModifiable);
		spriteResultatDeModifiable.setDisplayed(false);
		spriteResultatDeModifiable.setAlpha(255);

		recycledSprite = (SpriteDe)moteurGraphique.
				getRecycledSpriteIfExists(spriteModifiablePreselection.getSpriteGroupIdentifier());
		if(recycledSprite == null)
		{
			GameTexture texture = texturesSpritesDes.get(spriteModifiablePreselection.getSpriteGroupIdentifier());
			spriteResultatDeModifiablePreselectionne = new SpriteDe(-1,
					moteurGraphique, spriteModifiablePreselection, nombreFaces, false,
					resultatDe, this, moteurGraphique);
			spriteResultatDeModifiablePreselectionne.setTexture(texture);
			spriteResultatDeModifiablePreselectionne.setAlive(true);
			spriteResultatDeModifiablePreselectionne.setZIndex(SSprite.CoucheAffichage.ElementIHMMilieu);
			moteurGraphique.addToSpriteGroup(spriteResultatDeModifiablePreselectionne);
		}else{
			spriteResultatDeModifiablePreselectionne = recycledSprite;
			recycledSprite.setResultatDe(resultatDe);
			spriteResultatDeModifiablePreselectionne.setSpritesDes(this);
		}
		spriteResultatDeModifiablePreselectionne.setScale(facteurZoom);
		spriteResultatDeModifiablePreselectionne.setPosition(abscisseAbsoluueSpriteDeNonModifiable,
				ordonneeSpriteDes + deltaYSpritesDeModifiable);
		spriteResultatDeModifiablePreselectionne.setDisplayed(false);
		spriteResultatDeModifiablePreselectionne.setAlpha(255);

		// Skipped when the die type has no highlight type, which leaves
		// spriteSurbrillanceDeModifiable null.
		if(spriteSurbrillance != null)
		{
			// A recycled highlight is kept as is, without rebinding its ResultatDe or owner; only
			// scale, position, display and alpha are reset below.
			spriteSurbrillanceDeModifiable = (SpriteDe)moteurGraphique.
					getRecycledSpriteIfExists(spriteSurbrillance.getSpriteGroupIdentifier());

			if(spriteSurbrillanceDeModifiable == null)
			{
				GameTexture texture = texturesSpritesDes.get(spriteSurbrillance.getSpriteGroupIdentifier());
				spriteSurbrillanceDeModifiable = new SpriteDe(-1, moteurGraphique, spriteSurbrillance,
						nombreFaces, false, resultatDe, this, moteurGraphique);
				spriteSurbrillanceDeModifiable.setTexture(texture);
				spriteSurbrillanceDeModifiable.setAlive(true);
				spriteSurbrillanceDeModifiable.setZIndex(SSprite.CoucheAffichage.ElementIHMMilieu);
				moteurGraphique.addToSpriteGroup(spriteSurbrillanceDeModifiable);
			}
			spriteSurbrillanceDeModifiable.setScale(facteurZoom);
			// Example: x 100, decalage 8, base 1000 and delta 31 give (92, 1023), which frames the
			// modifiable die.
			spriteSurbrillanceDeModifiable.setPosition(abscisseSpriteDes-decalageXYSpriteSurbrillance,
					ordonneeSpriteDes + deltaYSpritesDeModifiable - decalageXYSpriteSurbrillance);
			spriteSurbrillanceDeModifiable.setDisplayed(false);
			spriteSurbrillanceDeModifiable.setAlpha(255);
		}
	}
}
