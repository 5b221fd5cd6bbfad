package cc.miterio.wioi.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * View animations.
 */
public class AnimationUtil {

	/**
	 * Makes a view blink (fade out and in, repeating) until its animation is cleared.
	 */
	public static void alphaAnimation(View view) {
		if (view == null) {
			return;
		}
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.1f);
		animation.setDuration(500);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		view.startAnimation(animation);
	}
}
