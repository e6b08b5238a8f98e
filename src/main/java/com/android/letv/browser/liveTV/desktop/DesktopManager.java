/*
 * Holds a single shared instance, created lazily by get, that remembers the name of the channel
 * currently playing; the context passed to get is not stored. It also defines the numeric desktop
 * identifiers, the valid index range and the intent extra keys that other code uses to switch
 * desktops.
 */
package com.android.letv.browser.liveTV.desktop;

import android.content.Context;

public class DesktopManager {
    public static final String SERVICE_NAME = "desktop_manager";
    private static final String TAG = "DesktopManager";
    private static final boolean DEBUG = false;

    /**
     * Created on the first call to get and returned unchanged by every later call.
     */
    private static DesktopManager sDesktopManager;

    public static final int DESKTOP_SIGNAL = 0,
            DESKTOP_SEARCH = 1,
            DESKTOP_TV = 2,
            DESKTOP_APP = 3,
            DESKTOP_INVALID = -1;

    protected static final int DESKTOP_INDEX_MAX = 3;
    /**
     * The valid index range runs from DESKTOP_SEARCH (1) to 3, so DESKTOP_SIGNAL (0) and
     * DESKTOP_INVALID (-1) fall outside it.
     */
    protected static final int DESKTOP_INDEX_MIN = DESKTOP_SEARCH;

    /**
     * Intent extra: index of the destination desktop.
     */
    public static final String EXTRA_DESKTOP_INDEX = "toDesktopIndex";
    /**
     * Intent extra: with animation or not.
     */
    public static final String EXTRA_WITH_ANIM = "extraWithAnim";

    /**
     * Starts empty rather than null, so getCurrentPlayChannel returns a non-null string before any
     * channel is set.
     */
    private String mChannel="";

    private DesktopManager(Context context) {

    }

    public static DesktopManager get(Context context) {
        if (sDesktopManager == null) {
            sDesktopManager = new DesktopManager(context);
        }

        return sDesktopManager;
    }

   
    public void setCurrentPlayChannel(String channel){
        
        mChannel=channel;
    }
    
    public String getCurrentPlayChannel(){
        
        return mChannel;
    }

}
