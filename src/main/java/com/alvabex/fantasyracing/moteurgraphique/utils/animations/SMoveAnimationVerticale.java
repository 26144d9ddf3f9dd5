package com.alvabex.fantasyracing.moteurgraphique.utils.animations;

import android.renderscript.Float2;

import com.jalnoza.justweengine.anim.MoveAnimation;

/**
 * new animation seulement verticale
 */
public class SMoveAnimationVerticale extends MoveAnimation {
	// to y position
	private float toY;
	// object velocity
	private Float2 velocity;
	
	/**
	 * Creates a new SMoveAnimationVerticale
	 * @param toY the finl y position
	 * @param velocity objects movement velocity
	 */
	public SMoveAnimationVerticale(float toY, Float2 velocity) {
		// The x target passed to the parent is 0, but the overridden adjustPosition never changes
		// x.
		super(0, toY, velocity);
		this.toY = toY;
		this.velocity = velocity;
	}
		
	/*
	 * adjust the postion to the final position, when the object arrives,
	 * the animation is end
	 */
	@Override
	public Float2 adjustPosition(Float2 position) {
		// velocity.y is used as a positive step size; the direction comes only from comparing y
		// with toY.
		if (position.y != this.toY) {
			if (position.y > this.toY) {
				position.y -= this.velocity.y;
			} else {
				position.y += this.velocity.y;
			}
		}
		// Snaps to the target once the gap is under one step, so y never oscillates around toY.
		// Example: toY 100, step 3, y 99 moves to 102, the gap is 2, so y becomes 100 and the
		// animation stops.
		if (Math.abs(position.y - toY) < this.velocity.y) {
			position.y = this.toY;
			this.animating = false;
		}
		return position;
	}
}
