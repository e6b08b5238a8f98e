/*
 * Launches the rank list screen and shuts the SDK's screens down again. The init call stores the
 * application context in a static field and starts RankListActivity; quit finishes every Activity
 * that BaseActivity has registered in its shared list and then empties it.
 */
package com.letv.tvos.appstore.ranklistsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.letv.tvos.appstore.ranklistsdk.application.activity.BaseActivity;
import com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist.RankListActivity;

/**
 * 用于启动乐视应用排行榜的入口
 * 
 */

public class LetvStoreSDK {

    private static String SDK_TAG = "LetvStoreSDK";

    public static Context letvPaycontext;

    /**
     * 使用前必须初始化SDK的一些参数, 直接将Activity的Context传过来就可以了
     * 
     */
    public static void initAndStartLetvStoreSdk(Context context) {

        if (context == null) {

            Log.e(SDK_TAG, "Please set context not null!!");

            throw new RuntimeException(
                    "startSDK(Context) context can not be null");
        }
        letvPaycontext = context.getApplicationContext();
        Intent intent = new Intent(context,RankListActivity.class);
        // Needed because the context may be a non-Activity context, and starting an activity from
        // one requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 调用此方法后，会将SDK当前已打开的Activity都结束掉
     * 
     */
    public static void quit() {

        for (Activity activity : BaseActivity.activities) {

            if (activity != null) {

                activity.finish();
                activity.overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }
        }
        // Clearing here empties the list at once; each later onDestroy removal then finds nothing
        // to remove.
        BaseActivity.activities.clear();
    }

}
