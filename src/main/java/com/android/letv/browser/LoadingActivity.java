/*
 * A splash screen that shows a locally stored boot image if present, starts three background loads
 * and opens BrowserActivity after one second. The loads run on a three-thread pool created with
 * the activity, so they run side by side. The pool is shut down in onDestroy, which stops new
 * tasks but lets running ones finish.
 */
package com.android.letv.browser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.android.letv.browser.suggestHomePage.CustomHomePageAbilitys;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 功能：Loading界面
 */
public class LoadingActivity extends Activity {

    private ImageView mBgView;
    private View mTest;    // 方便测试

    private ExecutorService pool;

    public LoadingActivity() {
        pool = Executors.newFixedThreadPool(3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_layout);
        mBgView = (ImageView) findViewById(R.id.bg_view);
        mTest = findViewById(R.id.app_loading_test);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The image is read from the app's files folder; if the file is absent, the view keeps
        // whatever the layout gave it.
        String path = getFilesDir().getAbsolutePath() + "/bootimage/bootimage.png";
        File file = new File(path);
        if (file.exists()) {
            mBgView.setImageBitmap(BitmapFactory.decodeFile(path));
        }
        new CustomHomePageAbilitys(LoadingActivity.this, null, CustomHomePageAbilitys.RESPONSE_TYPE_BOOT_IMAGE)
                .executeOnExecutor(pool, (Void) null);
        new CustomHomePageAbilitys(LoadingActivity.this, null, CustomHomePageAbilitys.RESPONSE_TYPE_SUGGEST_DB)
                .executeOnExecutor(pool, (Void) null);
        new CustomHomePageAbilitys(LoadingActivity.this, null, CustomHomePageAbilitys.RESPONSE_TYPE_JS_CONTENT)
                .executeOnExecutor(pool, (Void) null);
        // Navigation waits a fixed 1000 ms, not for the three loads, so they may still be running
        // when BrowserActivity starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(LoadingActivity.this, BrowserActivity.class);
                startActivity(intent);
                finish();
            }
        }, 1000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pool.shutdown();
    }
}
