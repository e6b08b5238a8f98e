package com.android.letv.browser.uikit.animator;

import android.view.View;

/**
 * Scale animations of focused controls.
 */
public class AnimationUtils {

    private static final float ENLARGE_SCALE = 1.1f;
    private static final int DURATION = 150;

    /** Grows the view a little (it gains focus). */
    public static void enlargeAnim(View v) {
        startAmplificationAnimation(v, ENLARGE_SCALE, ENLARGE_SCALE, DURATION);
    }

    /** Brings the view back to its size (it loses focus). */
    public static void reduceAnim(View v) {
        startLessenScaleAnimation(v, ENLARGE_SCALE, ENLARGE_SCALE, DURATION);
    }

    /** Scales the view up to scaleX / scaleY. */
    public static void startAmplificationAnimation(View v, float scaleX, float scaleY, int duration) {
        v.animate().scaleX(scaleX).scaleY(scaleY).setDuration(duration).start();
    }

    /** Scales the view from scaleX / scaleY back to its own size. */
    public static void startLessenScaleAnimation(View v, float scaleX, float scaleY, int duration) {
        v.setScaleX(scaleX);
        v.setScaleY(scaleY);
        v.animate().scaleX(1f).scaleY(1f).setDuration(duration).start();
    }
}
