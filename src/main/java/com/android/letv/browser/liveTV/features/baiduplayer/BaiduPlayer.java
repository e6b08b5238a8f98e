/*
 * Drives a Baidu BVideoView: it points the player at its native libraries and keys, registers the
 * view's callbacks, starts playback of a PlayArgs URI on a worker thread and sizes the view from a
 * saved display-mode preference. View events are turned into message codes on mHandler and
 * delivered to the one BaiduPlayerListener set through addBaiduPlayerListener; errors are the
 * exception and are delivered directly. Only the two-argument constructor stores a view and
 * registers its callbacks, so the methods that touch bVideoView require that constructor. Display
 * margins go out through the IChangeDisplayMode passed to setIChangeDisplayMode, which must be set
 * before play.
 */
package com.android.letv.browser.liveTV.features.baiduplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.android.letv.browser.liveTV.features.videoplayer.VideoPlayer;
import com.baidu.cyberplayer.core.BVideoView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class BaiduPlayer {

    private Context mContext;

    private BVideoView bVideoView;

    private IChangeDisplayMode cdm;

    private List<BaiduPlayerListener> baiduPlayerListeners;

    /**
     * Sole event receiver; mHandler and onErrorListener call it without a null check, so it must
     * be set before play.
     */
    private BaiduPlayerListener mListener;

    /**
     * True from onPrepared until onCompletion; neither stop nor release clears it.
     */
    private boolean isPrepared = false;

    private VideoPlayer.Parameters.PlayArgs mPlayArgs;

    /**
     * Message codes posted to mHandler; ON_ERROR is also posted from play's worker thread when
     * setup throws.
     */
    private static final int ON_PREPARED = 1;
    private static final int ON_SEEKCOMPLETE = 2;
    private static final int ON_COMPLETION = 3;
    private static final int ON_PLAY = 4;
    private static final int ON_ERROR = 5;

    private int mCurrentDuration;
    private boolean isCompletion = false;

    /**
     * Events from this class reach the listener on mHandler's thread, except onError from
     * onErrorListener, which arrives on whatever thread BVideoView reports errors on.
     */
    public static interface BaiduPlayerListener {
        public void onPrepared();

        public void onError();

        public void onPlaying(int mCurrentDuration);

        public void onBufferStart();

        public void onBufferEnd();

        public void onBuffering(int percent);

        public void onSeekComplete();

        public void onCompletion();

        public void onBaiduPlay();
    }

    /**
     * Receives margins in parameter order right, left, top, bottom; changeDisplayMode passes
     * either all zeros or one equal value in the second and fourth positions.
     */
    public static interface IChangeDisplayMode {
        public void changeDisplay(int right, int left, int top, int bottom);
    }

    /**
     * Requires a non-null view; the native directory and keys are set before the view's decode
     * mode and listeners.
     */
    public BaiduPlayer(Context context, BVideoView bVideoView) {
        this.mContext = context;
        this.bVideoView = bVideoView;
        baiduPlayerListeners = new ArrayList<BaiduPlayerListener>();
        initBVideoView();
        bVideoView.setDecodeMode(1);
        bVideoView.showCacheInfo(false);
        bVideoView.setOnPreparedListener(onPreparedListener);
        bVideoView.setOnErrorListener(onErrorListener);
        bVideoView.setOnPlayingBufferCacheListener(onPlayingBufferCacheListener);
        bVideoView.setOnSeekCompleteListener(onSeekCompleteListener);
        bVideoView.setOnCompletionListener(onCompletionListener);
    }

    /**
     * Stores no view, so isCreated returns false and no view callbacks are registered.
     */
    public BaiduPlayer(Context context) {
        this.mContext = context;
        baiduPlayerListeners = new ArrayList<BaiduPlayerListener>();
        initBVideoView();
    }

    private void initBVideoView() {

        // Static, process-wide settings; the files directory is where BaiduCpuSoChecker unzips its
        // downloaded libraries.
        BVideoView.setNativeLibsDirectory(mContext.getFilesDir().getAbsolutePath());
        BVideoView.setAKSK(BaiduPlayerConfigure.AK, BaiduPlayerConfigure.SK);
    }

    public void addBaiduPlayerListener(BaiduPlayerListener baiduPlayerListener) {
        // Replaces any earlier listener rather than adding to a list, so only the last one
        // receives events.
        mListener = baiduPlayerListener;
    }

    public void removeBaiduPlayerListener(BaiduPlayerListener baiduPlayerListener) {
    }

    public void setIChangeDisplayMode(IChangeDisplayMode changeDisplayMode) {
        cdm = changeDisplayMode;
    }

    /**
     * Unlike release, this also forgets the last PlayArgs.
     */
    public void stop() {
        release();
        mPlayArgs = null;
    }

    public void release() {
        if (bVideoView != null) {
            bVideoView.stopPlayback();
        }
    }

    public boolean isCreated() {
        return (bVideoView != null);
    }

    public boolean isPlaying() {
        return bVideoView.isPlaying();
    }

    public void seekTo(int duration) {
        bVideoView.seekTo(duration);
    }

    /**
     * Stores the args, then sets the path and starts playback on a new thread so the caller is not
     * blocked; every exception thrown there becomes ON_ERROR. changeDisplayMode runs on the
     * calling thread right away, possibly before the worker has set the path.
     */
    public void play(final VideoPlayer.Parameters.PlayArgs mPlayArgs) {// 播放

        this.mPlayArgs = mPlayArgs;
        new Thread() {

            @Override
            public void run() {
                try {
                    String videoSource = null;
                    Uri uriPath = mPlayArgs.uri;
                    if (uriPath != null) {
                        String scheme = uriPath.getScheme();
                        if (scheme != null) {
                            videoSource = uriPath.toString();
                        } else {
                            videoSource = uriPath.getPath();
                        }
                    }
                    bVideoView.setVideoPath(videoSource);
                    bVideoView.start();
                    // Posted once start returns, before onPrepared is reported.
                    mHandler.sendEmptyMessage(ON_PLAY);

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(ON_ERROR);
                } catch (SecurityException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(ON_ERROR);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(ON_ERROR);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(ON_ERROR);
                }
            }

        }.start();

        changeDisplayMode();

    }

    /**
     * Reads "pref_key_display_mode" from the "channel" preferences (default "0") and sets the
     * margins and the view's scaling mode; a value other than "0", "1" or "2" changes nothing.
     */
    public void changeDisplayMode() {
        SharedPreferences mpre = mContext.getSharedPreferences("channel",
                    Context.MODE_PRIVATE);
        String value = mpre.getString("pref_key_display_mode",
                    "0");
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        int deviceWidth = dm.widthPixels;
        int deviceHeight = dm.heightPixels;
        int width = bVideoView.getVideoWidth();
        int height = bVideoView.getVideoHeight();
        // Both ratios are height over width, so a smaller ratio means a wider picture.
        float deviceRate = (float)deviceHeight / deviceWidth;
        float rate = 0;
        // An unknown width leaves rate at 0 and avoids dividing by zero.
        if (width != 0) {
            rate = (float)height / width;
        }
        // "2": full screen, "1": 4:3, "0": adapt to the video's aspect ratio
        if (value.equals("2")) {

            cdm.changeDisplay(0, 0, 0, 0);
            bVideoView.setVideoScalingMode(1);
        } else if (value.equals("1")) {

            cdm.changeDisplay(0, 0, 0, 0);
            bVideoView.setVideoScalingMode(2);

        } else if (value.equals("0")) {

            if (width != 0 && height != 0) {
                // Example on a 1920x1080 display, where deviceRate is 0.5625: a 1280x544 video has
                // rate 0.425, so height becomes 1920*544/1280 = 816 and each margin is
                // (1080-816)/2 = 132. A 640x480 video has rate 0.75 and takes the zero-margin
                // branch instead.
                if (rate <= deviceRate) {
                    if (width != 0) {
                        // Multiplying before dividing keeps integer precision; the result is the
                        // video height when the video is scaled to the full device width.
                        height = deviceWidth * height / width;
                    }
                    cdm.changeDisplay(0, (deviceHeight - height) / 2, 0, (deviceHeight - height) / 2);
                    bVideoView.setVideoScalingMode(1);
                } else {
                    cdm.changeDisplay(0, 0, 0, 0);
                    bVideoView.setVideoScalingMode(1);

                }

            } else {
                // With unknown dimensions only the scaling mode is set, and cdm is not called.
                bVideoView.setVideoScalingMode(1);

            }

        }
    }

    private String convertVideoURI(String sourceUri) {

        Uri uri_player;
        StringBuilder videoSource = new StringBuilder();

        videoSource.append(sourceUri);
        videoSource.append("&pay=0&ostype=android&hwtype=");
        videoSource.append(android.os.Build.MODEL);
        videoSource.append("&termid=4");
        videoSource.append("&platid=10&splatid=1016");

        videoSource.append(".m3u8");

        String uriString;
        try {
            uriString = URLEncoder.encode(videoSource.toString(), "UTF-8");
        } catch (Exception e) {
            uriString = videoSource.toString().replaceAll(" ", "%20");
        }
        uri_player = Uri.parse(uriString);
        return uri_player.toString();
    }

    /**
     * @return the isPrepared
     */
    public boolean isPrepared() {
        return isPrepared;
    }

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs
     * BaiduPlayer; that thread must have one, and listener calls run on it.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case ON_PREPARED:
                mListener.onPrepared();
                break;
            case ON_COMPLETION:
                mListener.onCompletion();
                break;
            case ON_SEEKCOMPLETE:
                mListener.onSeekComplete();
                break;
            case ON_PLAY:
                mListener.onBaiduPlay();
                break;
            case ON_ERROR:
                mListener.onError();
            }
        }
    };

    /**
     * Clears the completion flag and marks the player prepared before notifying, so isPrepared is
     * already true when the listener runs.
     */
    BVideoView.OnPreparedListener onPreparedListener = new BVideoView.OnPreparedListener() {

        @Override
        public void onPrepared() {

            isCompletion = false;
            isPrepared = true;
            mHandler.sendEmptyMessage(ON_PREPARED);
        }
    };

    BVideoView.OnCompletionListener onCompletionListener = new BVideoView.OnCompletionListener() {

        @Override
        public void onCompletion() {

            isCompletion = true;
            isPrepared = false;
            mHandler.sendEmptyMessage(ON_COMPLETION);
        }
    };
    BVideoView.OnSeekCompleteListener onSeekCompleteListener =
                new BVideoView.OnSeekCompleteListener() {

                    @Override
                    public void onSeekComplete() {
                        // Resumes playback after every seek, then reports the seek.
                        bVideoView.resume();
                        mHandler.sendEmptyMessage(ON_SEEKCOMPLETE);
                    }
                };
    BVideoView.OnPlayingBufferCacheListener onPlayingBufferCacheListener =
                new BVideoView.OnPlayingBufferCacheListener() {

                    @Override
                    public void onPlayingBufferCache(int percent) {
                    }
                };
    /**
     * Calls the listener directly on the reporting thread instead of going through mHandler.
     */
    BVideoView.OnErrorListener onErrorListener = new BVideoView.OnErrorListener() {

        @Override
        public boolean onError(int what, int extra) {

            mListener.onError();
            return false;
        }
    };
    BVideoView.OnInfoListener onInfoListener = new BVideoView.OnInfoListener() {

        @Override
        public boolean onInfo(int what, int extra) {
            switch (extra) {
            default:
                break;
            }

            return true;
        }
    };

}
