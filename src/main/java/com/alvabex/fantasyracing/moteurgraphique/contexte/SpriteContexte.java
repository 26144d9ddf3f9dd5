/*
 * Holds one sprite of a context with the data used to place it: its offset from the context
 * background and whether it is shown in the context. It also keeps the names of referent sprites,
 * the extra offset used when one of them is shown, step values and a sprite type.
 * AbstractContexteConsoleContextuelle.update reads these to set each sprite's screen position.
 * Equality and hashing depend only on the wrapped sprite.
 */
package com.alvabex.fantasyracing.moteurgraphique.contexte;

import com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle.TypeSpriteContexte;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SpriteContexte
{
	SSprite sprite;
	boolean afficheDsContexte;
	int posXRelative, posYRelative;
	float pasX, pasY;
	TypeSpriteContexte typeSpriteContexte;

	//Si pour un contexte donné on retrouve dans la liste de sprites "ReferentPresents" un ou plusieurs des sprites contenus dans cette liste, les coordonnées relatives du sprite contexte sont modifiées
	//de deltaXSiSpritesReferentsPresents (...Y)
	List<String> nomsSpritesReferents;
	/**
	 * Added to the relative position only when at least one referent sprite is shown in the
	 * context; otherwise the plain relative position is used.
	 */
	int deltaXSiSpritesReferentsPresents, deltaYSiSpritesReferentsPresents;

	public boolean isAfficheDsContexte()
	{
		return afficheDsContexte;
	}

	public void setAfficheDsContexte(boolean afficheDsContexte)
	{
		this.afficheDsContexte = afficheDsContexte;
	}

	//Getters / Setters

	public SSprite getSprite()
	{
		return sprite;
	}

	public int getPosXRelative()
	{
		return posXRelative;
	}

	public int getPosYRelative()
	{
		return posYRelative;
	}

	public void setPosXRelative(int posXRelative)
	{
		this.posXRelative = posXRelative;
	}

	public void setPosYRelative(int posYRelative)
	{
		this.posYRelative = posYRelative;
	}

	public float getPasX()
	{
		return pasX;
	}

	public float getPasY()
	{
		return pasY;
	}

	public TypeSpriteContexte getTypeSpriteContexte()
	{
		return typeSpriteContexte;
	}


	public List<String> getNomsSpritesReferents()
	{
		return nomsSpritesReferents;
	}

	public int getDeltaXSiSpritesReferentsPresents()
	{
		return deltaXSiSpritesReferentsPresents;
	}

	public int getDeltaYSiSpritesReferentsPresents()
	{
		return deltaYSiSpritesReferentsPresents;
	}

	//Constructeur

	public SpriteContexte(SSprite sprite, int posXRelative, int posYRelative, boolean afficheDsContexte, List<String> nomsSpritesReferents, int deltaXSiSpritesReferentsPresents, int deltaYSiSpritesReferentsPresents, float pasX, float pasY, TypeSpriteContexte typeSpriteContexte)
	{
		this.sprite = sprite;
		this.posXRelative = posXRelative;
		this.posYRelative = posYRelative;
		this.afficheDsContexte = afficheDsContexte;
		// The referent names are copied into a new list, so later changes to the caller's list do
		// not affect this object; the argument must not be null, since addAll would throw.
		this.nomsSpritesReferents = new ArrayList<>();
		this.nomsSpritesReferents.addAll(nomsSpritesReferents);
		this.deltaXSiSpritesReferentsPresents = deltaXSiSpritesReferentsPresents;
		this.deltaYSiSpritesReferentsPresents = deltaYSiSpritesReferentsPresents;
		this.pasX = pasX;
		this.pasY = pasY;
		this.typeSpriteContexte = typeSpriteContexte;
	}

	/**
	 * Two instances are equal when their sprites are equal, whatever their positions, deltas or
	 * type. hashCode hashes the same sprite, so the two stay consistent in hash-based collections.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		SpriteContexte that = (SpriteContexte) o;
		return getSprite().equals(that.getSprite());
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(getSprite());
	}
}
