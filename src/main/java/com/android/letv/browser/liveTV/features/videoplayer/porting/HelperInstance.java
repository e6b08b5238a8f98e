/*
 * Hands out one DefaultHelper for the whole app. Its setDisplayMode picks an aspect ratio and fits
 * the surface into its parent, touching the largest box of that ratio on the limiting side.
 */
package com.android.letv.browser.liveTV.features.videoplayer.porting;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Hands out the device's MediaPlayerInterface. The default one sizes the surface by the display
 * mode kept in the "channel" preferences (pref_key_display_mode): "1" 4:3 inside the parent,
 * "2" the whole parent, anything else the video's own aspect inside the parent.
 */
public class HelperInstance {

    private static HelperInstance sInstance;

    private final MediaPlayerInterface mHelper = new DefaultHelper();

    public static synchronized HelperInstance getInstance() {
        if (sInstance == null) {
            sInstance = new HelperInstance();
        }
        return sInstance;
    }

    public MediaPlayerInterface getHelper() {
        return mHelper;
    }

    private static class DefaultHelper implements MediaPlayerInterface {
        @Override
        public void setDisplayMode(Parameters args) {
            // If any input is missing, the layout is left untouched.
            if (args == null || args.surfaceView == null || args.context == null) {
                return;
            }
            String mode = args.context.getSharedPreferences("channel", Context.MODE_PRIVATE)
                    .getString("pref_key_display_mode", "0");
            ViewGroup parent = (ViewGroup) args.surfaceView.getParent();
            ViewGroup.LayoutParams lp = args.surfaceView.getLayoutParams();
            // A surface that is not attached to a parent, or has no layout params, cannot be
            // sized.
            if (parent == null || lp == null) {
                return;
            }
            int pw = parent.getWidth();
            int ph = parent.getHeight();
            int vw = 0;
            int vh = 0;
            if ("1".equals(mode)) {
                vw = 4;
                vh = 3;
            } else if (!"2".equals(mode) && args.player != null) {
                try {
                    vw = args.player.getVideoWidth();
                    vh = args.player.getVideoHeight();
                } catch (IllegalStateException e) {
                    vw = 0;
                }
            }
            // Mode "2" also ends here, because vw and vh stay 0, so the surface fills the parent.
            if (vw <= 0 || vh <= 0 || pw <= 0 || ph <= 0) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (pw * vh > ph * vw) {
                lp.height = ph;
                lp.width = ph * vw / vh;
            } else {
                // For a 1000x1000 parent and a 1280x720 video, the width is bound to 1000, and the
                // height is 1000*720/1280 = 562.
                lp.width = pw;
                lp.height = pw * vh / vw;
            }
            args.surfaceView.setLayoutParams(lp);
        }
    }
}
