/*
 * Broadcast receiver that redirects each incoming push intent to PushIntentHandler in this same
 * package and starts it through the base class's wakeful start.
 */
package com.android.letv.browser.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.letv.android.lcm.LetvPushWakefulReceiver;

public class PushMessageReceiver extends LetvPushWakefulReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String actionName = intent.getAction();
        Log.d("LetvBrowserPush", "onHandleIntent:action=" + actionName);

        // Setting the component makes the intent explicit, so it reaches only PushIntentHandler,
        // whatever action it carried.
        ComponentName comp = new ComponentName(context.getPackageName(),
                PushIntentHandler.class.getName());
        startWakefulService(context, intent.setComponent(comp));
    }

}
