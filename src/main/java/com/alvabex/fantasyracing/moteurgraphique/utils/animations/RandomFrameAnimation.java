package com.alvabex.fantasyracing.moteurgraphique.utils.animations;

import com.jalnoza.justweengine.anim.AnimType;
import com.jalnoza.justweengine.anim.BaseAnim;
import com.jalnoza.justweengine.engine.GameTimer;

import java.util.Random;

/**
 * animation sur un sprite
 */
public class RandomFrameAnimation extends BaseAnim {
	private int firstFrame, lastFrame, interval;
	private GameTimer timer;
	
	/**
	 * Creates a new RandomFrameAnimation
	 * @param firstFrame the min frame of the animation
	 * @param lastFrame the max frame of the animation
	 * @param interval interval to change an other frame
	 */
	public RandomFrameAnimation(int firstFrame, int lastFrame, int interval) {
		// Both bounds are included in the random draw.
		this.firstFrame = firstFrame;
		this.lastFrame = lastFrame;
		this.animType = AnimType.FRAME;
		this.animating = true;
		this.interval = interval;
		timer = new GameTimer();
	}

	/*
	 * adjust the frame form the current frame, 
	 * the new frame will always be different to the current when the range holds more than one frame
	 * RandomFrameAnimation  will never detect the end
	 */
	@Override
	public int adjustFrame(int currentFrame) {
		// A new frame is drawn only when the timer reports the interval as elapsed; otherwise the
		// current frame is kept.
		if (timer.stopWatch(interval)) {
			Random random = new Random();
			// Draws until the result differs from the current frame, when the range holds more than one frame. Example: 2 to 5 gives
			// nextInt(4), so 0 to 3, which is frames 2 to 5.
			int newFrame;
			while((newFrame = firstFrame + random.nextInt((lastFrame - firstFrame) + 1)) == currentFrame && lastFrame != firstFrame);
			return newFrame;
		}
		return currentFrame;
	}
}
