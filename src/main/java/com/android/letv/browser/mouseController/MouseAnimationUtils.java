package com.android.letv.browser.mouseController;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/** The virtual mouse's animations. */
public class MouseAnimationUtils {

	/** The click: the pointer shrinks about its centre and grows back (MouseController.startAnimation). */
	public static Animation getMouseScaleAnimation() {
		ScaleAnimation anim = new ScaleAnimation(1f, 0.7f, 1f, 0.7f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(150);
		anim.setRepeatCount(1);
		anim.setRepeatMode(Animation.REVERSE);
		return anim;
	}
}
