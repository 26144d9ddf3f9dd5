package com.alvabex.fantasyracing.moteurgraphique.utils.animations;

import android.renderscript.Float2;

import com.jalnoza.justweengine.anim.AnimType;
import com.jalnoza.justweengine.anim.BaseAnim;

/**
 * move animation jusqu'à une certaine valeur
 */
public class SMoveAnimationVerticaleParIntervalle extends BaseAnim {

	// object velocity
	private Float2 velocity;
	// y interval to move
	private float intervalleY;
	// intervalle en y déjà joué (compte rendu)
	private float intervalleJoue;

	/**
	 * Creates a new move
	 * @param intervalleY the interval en y
	 * @param velocity objects movement velocity
	 */
	public SMoveAnimationVerticaleParIntervalle(int intervalleY, int velocity) {
		// Only the y component moves; x stays 0.
		this.velocity = new Float2(0, velocity);
		this.intervalleJoue = 0;
		this.animating = true;
		this.animType = AnimType.POSITION;

		// The distance is made positive, so the direction comes only from the sign of velocity.
		this.intervalleY = Math.abs(intervalleY);
	}

	/*
	 * adjust the postion to the final position, when the interval is covered,
	 * the animation is end
	 */
	@Override
	public Float2 adjustPosition(Float2 position) {

		position.y += this.velocity.y;
		intervalleJoue += this.velocity.y;

		// An overshoot is pulled back by the excess. Example: distance 10, step 4, counts 4, 8
		// then 12, so y goes back by 2 and the net move is exactly 10.
		if (Math.abs(intervalleJoue) > intervalleY) {
			// The correction runs against the movement: back up for a positive velocity, back down
			// for a negative one.
			if (velocity.y> 0) {
				position.y -= Math.abs(intervalleJoue) - intervalleY;
			} else {
				position.y += Math.abs(intervalleJoue) - intervalleY;
			}
			this.animating = false;

		}

		return position;
	}
}
