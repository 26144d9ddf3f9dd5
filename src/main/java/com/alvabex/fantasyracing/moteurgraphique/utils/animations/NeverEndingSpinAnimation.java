package com.alvabex.fantasyracing.moteurgraphique.utils.animations;

import android.util.Log;

import com.jalnoza.justweengine.anim.AnimType;
import com.jalnoza.justweengine.anim.BaseAnim;

/**
 * Rotation animation without end detection
 */
public final class NeverEndingSpinAnimation extends BaseAnim {

	private float velocity;

	/**
	 * Creates a new NeverEndingSpinAnimation
	 *
	 * @param velocity angle added at each update
	 */
	public NeverEndingSpinAnimation(float velocity) {
		// Starts animating at construction, and no code here ever sets it back to false.
		animating = true;
		this.velocity = velocity;
		this.animType = AnimType.ROTATION;
		Log.d("NeverEndingSpinAnimation","nouvelle never ending spin animation, vitesse : "+velocity);
	}

	/**
	 * updates the velocity
	 *
	 * @param velocity angle added at each update
	 */
	public void updateVelocity(float velocity) {
		this.velocity = velocity;
	}

	/*
	 * adjust the rotation, this animation will never
	 * detect the end
	 */
	@Override
	public float adjustRotation(float angle) {
		// The angle is never wrapped at 360; it keeps growing by velocity on every update, and a
		// negative velocity spins the other way.
		return angle + this.velocity;
	}
}
