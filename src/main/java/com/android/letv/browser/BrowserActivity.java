package com.android.letv.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

/** The browser window: hands its life cycle, keys and results to the Controller. */
public class BrowserActivity extends Activity {

    /** Sent by the settings' reset row: the browser starts again with the new preferences. */
    public static final String ACTION_RESTART = "--restart--";

    private Controller mController;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mController = new Controller(this);
        mController.start(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (ACTION_RESTART.equals(intent.getAction())) {
            recreate();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mController.onResume();
    }

    @Override
    protected void onPause() {
        mController.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mController.onDestroy();
        super.onDestroy();
    }

    /** In mouse mode the pointer takes the D-pad and ENTER before the views do. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return mController.dispatchMouseKey(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mController.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mController.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        mController.goBackOnePageOrQuit();
    }
}
