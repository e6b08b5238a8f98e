/*
 * Push service that logs each incoming message, passes it to ADControl to update the advertising
 * switch, then hands it to the base class.
 */
package com.android.letv.browser.push;

import android.content.Context;
import android.util.Log;

import com.letv.android.lcm.LetvPushBaseIntentService;

public class PushIntentHandler extends LetvPushBaseIntentService{

    static final String TAG = "PushIntentHandler";
    
    public PushIntentHandler(String name) {
        super(name);
    }

    /**
     * The no-argument constructor lets Android create the service from its manifest entry.
     */
    public PushIntentHandler() {
        super("PushIntentHandler");
    }

    @Override
    protected void onMessage(Context context, String message) {
        Log.v("LetvBrowserPush", "message = "+message);
        ADControl.handleADControlMessage(context, message);
        super.onMessage(context, message);
    }

}
