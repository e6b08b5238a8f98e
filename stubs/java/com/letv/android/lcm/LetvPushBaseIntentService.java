/*
 * Stand-in for the vendor push SDK's LetvPushBaseIntentService (com.letv.android.lcm), which no
 * registry serves. An IntentService: each intent a LetvPushWakefulReceiver hands it is handled on
 * the worker thread; the pushed message, the string extra "value_message" (the extra the push
 * client com.quadatec.stvpush broadcasts it in), goes to onMessage, then the wake lock is released.
 */
package com.letv.android.lcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class LetvPushBaseIntentService extends IntentService {

    public LetvPushBaseIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            String message = intent.getStringExtra("value_message");
            if (message != null) {
                onMessage(this, message);
            }
        } finally {
            LetvPushWakefulReceiver.completeWakefulIntent(intent);
        }
    }

    protected void onMessage(Context context, String message) {
        Log.d("LetvPush", "message handled: " + message);
    }
}
