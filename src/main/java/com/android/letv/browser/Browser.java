/*
 * Sets up process-wide services when the app process starts and keeps the few shared objects other
 * components reach through the static instance. onCreate runs a fixed sequence: crash handler,
 * cookie sync, browser settings, channel sort parsing, the download service, push, a background
 * copy of the bundled suggestion database, the usage tracker and log recorder, a one-time seed of
 * live-TV history, and the ad SDK. getBrowserApp returns null until onCreate has stored the
 * instance. The Volley queue is built lazily, while the controller and the live-TV flag are held
 * here for other code to set and read.
 */
package com.android.letv.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.webkit.CookieSyncManager;

import com.android.letv.browser.common.app.BaseApplication;
import com.android.letv.browser.common.modules.IModule;
import com.android.letv.browser.common.utils.DevicesInfo;
import com.android.letv.browser.crashhandler.CrashHandler;
import com.android.letv.browser.download.service.DownloadService;
import com.android.letv.browser.liveTV.data.LiveTvDataManager;
import com.android.letv.browser.liveTV.logpost.LogPostJsonAbility;
import com.android.letv.browser.liveTV.util.LoadAssets;
import com.android.letv.browser.versionManage.VersionConfigue;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.db.android.api.AdSystem;
import com.letv.tracker2.agnes.Agnes;
import com.letv.tracker2.enums.Area;
import com.letv.tracker2.enums.HwType;
import com.quadatec.stvpush.PushApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressLint("SdCardPath")
public class Browser extends BaseApplication {
    private static final String APP_KEY             = "YOUR_APP_KEY";
    private static final String SECRET_KEY          = "YOUR_SECRET_KEY";
    private static final String APP_KEY_SHAFA       = "YOUR_SHAFA_APP_KEY";
    private static final String SECRET_KEY_SHAFA    = "YOUR_SHAFA_SECRET_KEY";

    /**
     * Package-visible compile-time switches: debug logging on, verbose logging off.
     */
    static final boolean        LOGD_ENABLED        = true;

    static final boolean        LOGV_ENABLED        = false;

    private static final String LOGTAG              = "browser";

    /**
     * Left non-final so onCreate can switch it on from the system property; nothing shown here
     * sets it back to false.
     */
    static boolean              WTA_PERF_LOG        = false;

    /**
     * Assigned at the start of onCreate, so it stays null for code that runs earlier, such as
     * attachBaseContext.
     */
    private static Browser       mInstance;

    private static String        mVideoMac;

    /**
     * Built on the first getVolleyRequestQueue call and reused after that.
     */
    private RequestQueue         requestQueue;

    /**
     * Null until another component calls setController.
     */
    private Controller           controller;



    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded during startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so the init steps that follow can already reach the app through
        // getBrowserApp.
        mInstance = this;
        CrashHandler.getInstance().init(this);
        // Creates the cookie sync singleton that later CookieSyncManager.getInstance calls depend
        // on.
        CookieSyncManager.createInstance(this);

        BrowserSettings.initialize(getApplicationContext());
        LoadAssets.parseChannelClassSort(getApplicationContext(), "channel_class_sort.xml");


        // The property is read with a default of false, so the flag is only turned on when the
        // property is set.
        if (SystemProperties.getBoolean("wta.perf.logging", false)) {
            Browser.WTA_PERF_LOG = true;
        }

        Intent intent = new Intent(this, DownloadService.class);
        intent.setAction("com.android.letv.browser.download.service.DownloadService");
        // The explicit component plus an action string starts the download service once per
        // process start.
        startService(intent);

        // The push client's start in its host app: the app cache, then the push service.
        PushApplication.getInstance(this).init();

        // Returns at once; any copying happens on its own thread.
        copyHotDB();

        // The device check only chooses the hardware type; both branches register the tracker with
        // the same area.
        if (DevicesInfo.isLetvDevice()) {
            Agnes.getInstance(HwType.TV_LETV, Area.CN).setContext(this);
        } else {
            Agnes.getInstance(HwType.TV_COMMON, Area.CN).setContext(this);
        }
        // The device facts the usage logs carry (and the play-video heartbeat's id) are read once here.
        LogPostJsonAbility.getInstance().initDevicesInfo();
        com.android.letv.browser.liveTV.logpost.LogPostExecutor.getInstance().startUpRecordInformation();

        SharedPreferences userPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key reads as true, so the block runs only on first launch. The flag is written
        // straight away rather than after the worker thread finishes, so a failed seed is not
        // retried.
        boolean isFirstSaveLive = userPref.getBoolean("save_live", true);
        if (isFirstSaveLive) {
            // Decoding the drawable and writing three history entries happen off the main thread.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    LiveTvDataManager.getInstance().updateVisitedHistory("zhibo.ifacetv.com");
                    LiveTvDataManager.getInstance().updateThumbnailHistory("zhibo.ifacetv.com", BitmapFactory.decodeResource(getResources(),
                            R.drawable.livetv_zhibo));
                    LiveTvDataManager.getInstance().updateTitleHistory("zhibo.ifacetv.com", getResources().getString(R.string.title_guide_livetv));
                }
            }.start();

            SharedPreferences.Editor et = userPref.edit();
            et.putBoolean("save_live", false);
            et.apply();
        }
        // Written on every launch, so any stored adblock value is replaced with false.
        SharedPreferences.Editor et = userPref.edit();
        et.putBoolean("adblock", false);
        et.apply();

        // A NameNotFoundException from the ad SDK init is printed and startup carries on.
        try {
            if ("com.android.letv.browser".equals("tv.fs.browser")) {
                AdSystem.getInstance(this).init("YOUR_SHAFA_APP_KEY", "YOUR_SHAFA_SECRET_KEY",
                        VersionConfigue.getPublishChanel());
            } else {
                AdSystem.getInstance(this).init("YOUR_APP_KEY", "YOUR_SECRET_KEY",
                        VersionConfigue.getPublishChanel());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // SDK logging is switched off after init.
        AdSystem.setLogState(false);
    }

    /**
     * Empty module hook; nothing is prepared per module here.
     */
    @Override
    public void onPrepareModule(Context context, IModule module) {

    }

    public RequestQueue getVolleyRequestQueue() {
        if (requestQueue == null) {
            // The application context keeps the queue from holding on to any Activity.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    /**
     * Empty hook.
     */
    public void onStart() {

    }

    // Copies the bundled suggestion database from assets into the app's databases folder if it is missing.
    private void copyHotDB() {
        // Picks the first entry under assets/suggest. If assets/suggest holds x.db, the target is
        // /data/data/<package>/databases/x.db, and nothing is copied when that file already
        // exists.
        final AssetManager assetManager = getResources().getAssets();
        String hotDB = null;
        File existedHotDB = null;
        try {
            String[] fileNames = assetManager.list("suggest");
            if (fileNames != null && fileNames.length > 0) {
                hotDB = fileNames[0];
            }
            if (hotDB == null)
                return;

            existedHotDB = new File("/data/data/" + getPackageName() + "/databases/" + hotDB);
            if (existedHotDB.exists())
                return;

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Final copies so the anonymous Runnable can capture them.
        final String dbAsset = hotDB;
        final File finalDB = existedHotDB;
        Runnable copyRunnable = new Runnable() {

            @Override
            public void run() {
                InputStream is = null;
                OutputStream os = null;
                try {
                    File hotDBFolder = new File("/data/data/" + getPackageName() + "/databases/");
                    // Creates the databases folder on first install, before the file is opened for
                    // writing.
                    if (!hotDBFolder.exists()) {
                        hotDBFolder.mkdirs();
                    }
                    if (!finalDB.exists()) {
                        finalDB.createNewFile();
                    }
                    is = assetManager.open("suggest/" + dbAsset);
                    os = new FileOutputStream(finalDB);
                    // Streams the asset in 1024-byte chunks until read returns -1.
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = is.read(buffer)) != -1) {
                        os.write(buffer, 0, length);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Deletes a partly written file so the existence check on the next launch does
                    // not skip the copy.
                    finalDB.delete();
                } finally {
                    // Both streams are closed whether the copy succeeded or failed.
                    try {
                        if (is != null)
                            is.close();
                        if (os != null)
                            os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        Thread t = new Thread(copyRunnable);
        t.start();
    }

    /**
     * Returns null before onCreate has run.
     */
    public static Browser getBrowserApp() {
        return mInstance;
    }

    /**
     * Makes sure keys exist across several preference files. Where an int or boolean key is
     * missing, the default the read already returned is written back, which puts the key in the
     * file explicitly.
     */
    public void checkSharedPreferences() {
        SharedPreferences share = getSharedPreferences("mouse_setting",
                MODE_PRIVATE);
        if (share.getInt("mouse_sensitivity", 0) == 0) {
            SharedPreferences.Editor editor = share.edit();
            editor.putInt("mouse_sensitivity", 0);
            editor.commit();
        }
        share = getSharedPreferences("generated_mac", MODE_PRIVATE);
        if ("".equals(share.getString("generated_mac", ""))) {
            SharedPreferences.Editor editor = share.edit();
            editor.putString("generated_mac", "");
            editor.commit();
        }

        share = getSharedPreferences("baidu_player_sharepreferences", MODE_PRIVATE);
        if (share.getInt("baidu_default_setting", 0) == 0) {
            SharedPreferences.Editor editor = share.edit();
            editor.putInt("baidu_default_setting", 0);
            editor.commit();
        }

        share = getSharedPreferences("channel", MODE_PRIVATE);
        // An empty or missing stream mode is set to "2".
        if ("".equals(share.getString("pref_key_stream_mode", ""))) {
            SharedPreferences.Editor editor = share.edit();
            editor.putString("pref_key_stream_mode", "2");
            editor.commit();
        }
        share = getSharedPreferences("channel_pre_add", MODE_PRIVATE);
        // Channels are initialised once; storing 1 stops initChannel from running on later calls.
        if (share.getInt("channel_pre_has_added", 0) == 0) {
            LiveTvDataManager details = LiveTvDataManager.getInstance();
            details.initChannel();

            SharedPreferences.Editor editor = share.edit();
            editor.putInt("channel_pre_has_added", 1);
            editor.commit();
        }

        share = getSharedPreferences("utp_setting", MODE_PRIVATE);
        if (!share.getBoolean("start_utp", false)) {
            SharedPreferences.Editor editor = share.edit();
            editor.putBoolean("start_utp", false);
            editor.commit();
        }

        share = getSharedPreferences("upgrade_version_management", MODE_PRIVATE);
        String versionName = "";
        // If the package lookup fails, versionName stays "" and is compared as that.
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Stores the current version name whenever it differs from the stored one, for example on
        // the first call after an upgrade.
        if (!versionName.equals(share.getString("not_mind_upgrade_version", ""))) {
            SharedPreferences.Editor editor = share.edit();
            editor.putString("not_mind_upgrade_version", versionName);
            editor.commit();
        }
    }

    /**
     * Starts false; other components set it through setCanStartLiveTV and read it through
     * canStartLiveTV.
     */
    private boolean canStartLiveTV = false;

    public void setCanStartLiveTV(boolean canStart) {
        this.canStartLiveTV = canStart;
    }

    public boolean canStartLiveTV() {
        return canStartLiveTV;
    }

    public void setController(Controller controller) {
        this.controller = controller;
    }

    public Controller getController() {
        return controller;
    }

}
