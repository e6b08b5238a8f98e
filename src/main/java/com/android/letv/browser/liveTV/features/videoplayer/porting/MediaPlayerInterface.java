package com.android.letv.browser.liveTV.features.videoplayer.porting;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceView;

/**
 * Device hook of the live player: how the picture of a player is laid out on its surface.
 */
public interface MediaPlayerInterface {

    class Parameters {
        public Context context;
        public MediaPlayer player;
        public SurfaceView surfaceView;
    }

    void setDisplayMode(Parameters args);
}
