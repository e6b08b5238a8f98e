/*
 * Applies an advertising switch carried in a push message's JSON, storing it in the default shared
 * preferences under tvadvertisement_switch.
 */
package com.android.letv.browser.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告控制推送
 */
public class ADControl {
    public static void handleADControlMessage(Context ctx, String message){
        try{
            JSONObject o=new JSONObject(message);
            if (o.has("tvadvertisement_switch")) {
                // Only the value 1 turns the switch on. A non-integer value or malformed JSON
                // throws JSONException, which is logged and leaves the stored setting unchanged.
                boolean open=o.getInt("tvadvertisement_switch")==1?true:false;
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
                sp.edit().putBoolean("tvadvertisement_switch", open).apply();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
