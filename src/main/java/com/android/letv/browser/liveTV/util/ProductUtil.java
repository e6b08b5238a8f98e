/*
 * Exposes build-specific feature switches as static getters, each reading a boolean or integer
 * resource through the given Context, so values can differ by resource configuration. Nothing is
 * cached, and each call reads the resource again. showLeso is the only field and has no resource
 * behind it.
 */
package com.android.letv.browser.liveTV.util;

import android.content.Context;

import com.android.letv.browser.liveTV.R;

/**
 * Product feature switches read from the resource configuration.
 */
public class ProductUtil {
    /**
     * Public and non-final, so it can be reassigned at run time; it starts as false.
     */
    public static boolean showLeso = false;

    /**
     * Like every getter here, this throws Resources.NotFoundException if the named resource is
     * missing for the current configuration.
     */
    public static boolean showRemoteControllerViewnotChannelInfoView(Context context) {
        return context.getResources().getBoolean(R.bool.livetv_config_remoteControllerView_channelInfoView);
    }

    public static boolean partingPlayer(Context context) {
        return context.getResources().getBoolean(R.bool.livetv_config_parting_player);
    }

    public static boolean checkBuffer(Context context) {
        return context.getResources().getBoolean(R.bool.livetv_config_bufferCheck);
    }

    public static boolean showPip(Context context) {
        return context.getResources().getBoolean(R.bool.livetv_config_show_pip);
    }

    public static boolean highlightAngle(Context context) {
        return context.getResources().getBoolean(R.bool.livetv_config_highlight_angle);
    }

    public static boolean isMstar801(Context context) {
        return context.getResources().getBoolean(R.bool.livetv_config_Mstar801);
    }

    public static boolean resizeBuffer(Context context) {
        return context.getResources().getBoolean(R.bool.livetv_config_bufferSize);
    }

    public static boolean resetDefaultDisplay(Context context) {
        return context.getResources().getBoolean(R.bool.livetv_config_reset_defaultDisplay);
    }

    public static boolean enterChannel(Context context) {
        return context.getResources().getBoolean(R.bool.livetv_config_operations_enter_channel);
    }

    public static boolean showAnimation(Context context) {
        return context.getResources().getBoolean(R.bool.livetv_config_show_animaition);
    }

    public static boolean showLeftSlip(Context context) {
        return context.getResources().getBoolean(R.bool.livetv_config_show_leftSlip);
    }

    public static boolean bufferPercent(Context context) {
        return context.getResources().getBoolean(R.bool.livetv_config_bufferPercent);
    }

    public static boolean firstFrame(Context context) {
        return context.getResources().getBoolean(R.bool.livetv_config_firstFrame);
    }

    public static boolean hideSignalImage(Context context) {
        return context.getResources().getBoolean(R.bool.livetv_config_hide_signalImage);
    }

    public static boolean resizeVideo(Context context) {
        return context.getResources().getBoolean(R.bool.livetv_config_resize_video);
    }

    public static boolean hideVerifyText(Context context) {
        return context.getResources().getBoolean(R.bool.livetv_config_hide_verifyText);
    }

    /**
     * Independent of the showLeso field: this reads a resource and never consults or updates that
     * flag.
     */
    public static boolean showLesoinDock(Context context) {
        return context.getResources().getBoolean(R.bool.livetv_config_dock_leso);
    }

    public static boolean hasSignal(Context context) {
        return context.getResources().getBoolean(R.bool.livetv_config_has_signal);
    }

    /**
     * The only integer setting, read with getInteger, so its resource must be an integer rather
     * than a bool.
     */
    public static int terminalID(Context context) {
        return context.getResources().getInteger(R.integer.livetv_config_terminalID);
    }

    public static boolean firstVideoSizeChange(Context context) {
        return context.getResources().getBoolean(R.bool.livetv_config_first_videosize_change);
    }
    
}
