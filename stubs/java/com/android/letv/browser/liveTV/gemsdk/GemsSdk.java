/*
 * Stand-in for the vendor custom-channel SDK (liveTV.gemsdk.GemsSdk), which no registry serves.
 * The device's channel source is not rebuilt: the channels come from the file
 * files/gems_channels.json that a run gives ({"retCode":0,"channels":[{"title":..,"streamList":[..]}]});
 * without it the list is empty.
 */
package com.android.letv.browser.liveTV.gemsdk;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class GemsSdk {
    public static final String FILE_NAME = "gems_channels.json";

    private static File sFile;

    public static void initGemsSDK(Context context) {
        sFile = new File(context.getFilesDir(), FILE_NAME);
    }

    public static CustomChannelListJson queryChannelList() {
        CustomChannelListJson json = null;
        if (sFile != null && sFile.exists()) {
            try {
                Reader reader = new InputStreamReader(new FileInputStream(sFile), "UTF-8");
                json = new Gson().fromJson(reader, CustomChannelListJson.class);
                reader.close();
            } catch (Exception e) {
                json = null;
            }
        }
        if (json == null) {
            json = new CustomChannelListJson();
        }
        if (json.channels == null) {
            json.channels = new java.util.ArrayList<CustomChannelListEntry>();
        }
        return json;
    }
}
