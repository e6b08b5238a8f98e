/*
 * Stand-in for the Baidu CyberPlayer SDK's video view (com.baidu.cyberplayer.core.BVideoView), which
 * no registry serves. The player engine is not rebuilt: the view keeps the path and settings it is
 * given, and start() reports the stream prepared on the next turn of the main looper, as a host
 * without a decoder does; it draws nothing.
 */
package com.baidu.cyberplayer.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BVideoView extends View {

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete();
    }

    public interface OnPlayingBufferCacheListener {
        void onPlayingBufferCache(int percent);
    }

    public interface OnErrorListener {
        boolean onError(int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(int what, int extra);
    }

    private static String sNativeLibsDirectory;
    private static String sAK;
    private static String sSK;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private String mPath;
    private boolean mPlaying;
    private int mScalingMode;

    public BVideoView(Context context) {
        super(context);
    }

    public BVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setNativeLibsDirectory(String dir) {
        sNativeLibsDirectory = dir;
    }

    public static void setAKSK(String ak, String sk) {
        sAK = ak;
        sSK = sk;
    }

    public void setDecodeMode(int mode) {
    }

    public void showCacheInfo(boolean show) {
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnPlayingBufferCacheListener(OnPlayingBufferCacheListener l) {
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
    }

    public void setVideoPath(String path) {
        mPath = path;
    }

    public void start() {
        if (mPath == null) {
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(1, 0);
            }
            return;
        }
        mPlaying = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (mPlaying && mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared();
                }
            }
        });
    }

    public void resume() {
        mPlaying = mPath != null;
    }

    public void stopPlayback() {
        boolean wasPlaying = mPlaying;
        mPlaying = false;
        if (wasPlaying && mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion();
        }
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void seekTo(int position) {
    }

    /**
     * Always 0 in this stub, since nothing is decoded; a real player view reports the video's size
     * once the stream is prepared.
     */
    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public void setVideoScalingMode(int mode) {
        mScalingMode = mode;
    }
}
