/*
 * Factory for new view animations: four slides measured in fractions of the parent, each 300 ms on
 * an accelerating curve, and two 1000 ms alpha fades on the default interpolator.
 */
package com.obriren.android.sdk.util;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public final class ObrirenAnimation {
	
	/** Animation from bottom to top (s = f(t)). */
	public static Animation inFromBottomAnimation() {
		// Arguments are fromX, toX, fromY, toY; a Y of 1.0 is one full parent height below the
		// resting position, so the view rises from out of view to 0.
		Animation animation = new TranslateAnimation(
		        Animation.RELATIVE_TO_PARENT, 0.0f,
		        Animation.RELATIVE_TO_PARENT, 0.0f,
		        Animation.RELATIVE_TO_PARENT, 1.0f,
		        Animation.RELATIVE_TO_PARENT, 0.0f
		);
		animation.setDuration(300);
		animation.setInterpolator(new AccelerateInterpolator());

		return animation;
	}

	/** Animation from top to bottom (s = f(t)). */
	public static Animation inFromTopAnimation() {
		// A Y of -1.0 starts one parent height above, so the view drops down into place.
		Animation animation = new TranslateAnimation(
		        Animation.RELATIVE_TO_PARENT, 0.0f,
		        Animation.RELATIVE_TO_PARENT, 0.0f,
		        Animation.RELATIVE_TO_PARENT, -1.0f,
		        Animation.RELATIVE_TO_PARENT, 0.0f
		);
		animation.setDuration(300);
		animation.setInterpolator(new AccelerateInterpolator());

		return animation;
	}

	/** Translate an object to top.  */
	public static Animation outToTopAnimation() {
		// Moves from the resting position up by one parent height, the mirror of
		// inFromTopAnimation.
		Animation animation = new TranslateAnimation(
		        Animation.RELATIVE_TO_PARENT, 0.0f,
		        Animation.RELATIVE_TO_PARENT, 0.0f,
		        Animation.RELATIVE_TO_PARENT, 0.0f,
		        Animation.RELATIVE_TO_PARENT, -1.0f
		);
		animation.setDuration(300);
		animation.setInterpolator(new AccelerateInterpolator());

		return animation;
	}
	
	/** Translate an object to bottom.  */
	public static Animation outToBottomAnimation() {
		// Moves from the resting position down by one parent height, the mirror of
		// inFromBottomAnimation.
		Animation animation = new TranslateAnimation(
		        Animation.RELATIVE_TO_PARENT, 0.0f,
		        Animation.RELATIVE_TO_PARENT, 0.0f,
		        Animation.RELATIVE_TO_PARENT, 0.0f,
		        Animation.RELATIVE_TO_PARENT, 1.0f
		);
		animation.setDuration(300);
		animation.setInterpolator(new AccelerateInterpolator());


		return animation;
	}
	
	/** Fades the object in. (Set opaque).  */
	public static Animation fadeIn() {
		// Alpha runs from fully transparent to opaque over one second.
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(1000);

		return animation;
	}

	/** Fades the object out. (Set transparent).  */
	public static Animation fadeOut() {
		// Alpha runs from opaque to fully transparent over one second.
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(1000);
		
		return animation;
	}
}
