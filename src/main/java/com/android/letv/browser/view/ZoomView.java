/*
 * A zoom overlay for a tab's WebView. It has zoom-in and zoom-out buttons, a percentage label and
 * a gray backdrop. showZoomView binds the overlay to a tab, injects a script into the page and
 * starts a 10-second auto-hide timer that key presses restart. Below KitKat the buttons call the
 * WebView's own zoom methods. On newer versions the code keeps its own scale counter, applies it
 * with setInitialScale and stores it on the Tab. At init it requests the script from a remote
 * config through CustomHomePageAbilitys; the script arrives in onSucces, and a built-in script is
 * used until then or if the request fails.
 */
package com.android.letv.browser.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.Controller;
import com.android.letv.browser.R;
import com.android.letv.browser.Tab;
import com.android.letv.browser.common.core.javabase.Base64;
import com.android.letv.browser.suggestHomePage.CustomHomePageAbilitys;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoomView extends RelativeLayout implements CustomHomePageAbilitys.RequestCallBack{
    private Button mZoomInButton,mZoomOutButton;
    private TextView mScalePercent;
    private View mGrayView;
    /**
     * Initial-scale value, not the shown percentage: the label shows scale/1.5, so 150 is shown as
     * 100%.
     */
    private int mCurrentScale = DEFAULT_SCALE;
    private WebView mCurrentWebView;
    private Tab mCurrentTab;
    private boolean mIsLowserSDK = false;
    private Controller mController;
    /**
     * Each step changes the label by 10 points, and the limits 30 and 450 are shown as 20% and
     * 300%.
     */
    private static final int SCALE_STEP = 15;
    public static final int DEFAULT_SCALE = 150;
    public static final int MIN_SCALE = 30;
    public static final int MAX_SCALE = 450;
    //消息标识
    private static final int HIDE_ZOOMVIEW = 1;
    /**
     * Clears the name and content of every viewport meta tag and removes 'w1080' from the body's
     * class names, so the page no longer fixes its own width or scale.
     */
    private static final String OVER_SCALE_JS = "javascript:(function(d) {var meta=d.getElementsByTagName('meta');"
                                 +"for(var i=0;i<meta.length;i++){if(meta[i].name=='viewport'){"
                                 +"meta[i].content='';meta[i].name='';}}"
                                 +"d.body.className =d.body.className.replace('w1080','');"
                                 +"})(document);";
    /**
     * Decoded script from the remote config; it stays null until onSucces parses one and is set
     * back to null on a parse or decode error.
     */
    private String mJScontent;
    
    /**
     * Handles only the delayed HIDE_ZOOMVIEW message that the auto-hide timer sends.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDE_ZOOMVIEW:
                    hideZoomView();
                    break;
            }
        }
    };

    public ZoomView(Context context) {
        super(context);
    }

    public ZoomView(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }
    
    public void setController(Controller controller) {
        mController = controller;
    }
    
    private void init() {
        // The result is delivered later to onSucces, or onFailed, on this object.
        CustomHomePageAbilitys customerHomeAbilitysKey = new CustomHomePageAbilitys(getContext(), this, CustomHomePageAbilitys.RESPONSE_TYPE_JS_CONTENT);
        customerHomeAbilitysKey.execute((Void) null);//请求CMS对应的js代码
        //判断SDK版本，低于4.4使用WebView自带的缩放方法。
        int sdkVersion = Build.VERSION.SDK_INT;
        // KitKat and above use the custom scale counter; older versions use WebView.zoomIn and
        // zoomOut.
        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            mIsLowserSDK = false;
        }else {
            mIsLowserSDK = true;
        }
        // Inflating with this as the root attaches the layout directly to the overlay.
        View mZoomView = LayoutInflater.from(getContext()).inflate(R.layout.zoom_layout_web, this);
        mZoomInButton = (Button)mZoomView.findViewById(R.id.zoomin);
        mZoomOutButton = (Button)mZoomView.findViewById(R.id.zoomout);
        mScalePercent = (TextView)mZoomView.findViewById(R.id.scalePercent);
        mGrayView = mZoomView.findViewById(R.id.gray_view);

        mZoomInButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                zoomIn();
            }
        });
        
        mZoomOutButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                zoomOut();
            }
        });
        
        mGrayView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                hideZoomView();
            }
        });
    }
    
    private void zoomIn() {
        if (mIsLowserSDK) {
            // On the legacy path the WebView tracks the zoom limits itself, so no counter is
            // updated here.
            mCurrentWebView.canZoomIn();
            // 调用WebView的方法实现放大操作
            mCurrentWebView.zoomIn();
            // At the zoom-in limit, focus moves to the zoom-out button, the only action still
            // useful.
            if (!mCurrentWebView.canZoomIn()) {
                zoomoutFocus();
            }
        }else {
            // For example, 150 becomes 165 and the label shows 110%; from 450 the next value would
            // be 465, which is over the limit, so the label shows the max warning instead.
            int scale = mCurrentScale + SCALE_STEP;
            if (scale <= MAX_SCALE) {
                mCurrentWebView.setInitialScale(scale);
                mScalePercent.setText(((int)(scale/1.5)) + "%");
                mCurrentScale = scale;
                mCurrentTab.setCurrentScale(mCurrentScale);
                // The same pause and resume pair that hideZoomView uses to refresh the WebView so
                // the new scale takes effect.
                mCurrentWebView.onPause();
                mCurrentWebView.onResume();
            }else {
                mScalePercent.setText(getResources().getString(R.string.zoom_max_waring));
            }
        }
    }
    
    private void zoomOut() {
        if (mIsLowserSDK) {
            mCurrentWebView.canZoomOut();
            // 调用WebView的方法实现缩小操作
            mCurrentWebView.zoomOut();
            if (!mCurrentWebView.canZoomOut()) {
                zoominFocus();
            }
        }else {
            // For example, 45 becomes 30 and the label shows 20%; from 30 the result 15 is below
            // MIN_SCALE, so only the min warning is shown.
            int scale = mCurrentScale - SCALE_STEP;
            if(scale >= MIN_SCALE){
                mCurrentWebView.setInitialScale(scale);
                mScalePercent.setText(((int)(scale/1.5)) + "%");
                mCurrentScale = scale;
                mCurrentTab.setCurrentScale(mCurrentScale);
                mCurrentWebView.onPause();
                mCurrentWebView.onResume();
            }else{
                mScalePercent.setText(getResources().getString(R.string.zoom_min_waring));
            }
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Back hides on key release. Up, down, center and enter keep the overlay open. Any other
        // key hides it and is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            hideZoomView();
            return true;
        }else if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                  || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                  || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                  || keyCode == KeyEvent.KEYCODE_ENTER) {
            // Any navigation key restarts the 10-second auto-hide countdown.
            if (mHandler.hasMessages(HIDE_ZOOMVIEW)) {
                mHandler.removeMessages(HIDE_ZOOMVIEW);
            }
            mHandler.sendEmptyMessageDelayed(HIDE_ZOOMVIEW, 10000);
            // Up and down move focus between the two stacked buttons on key release; the event
            // still goes to super below.
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                      && event.getAction() == KeyEvent.ACTION_UP) {
                if (mZoomInButton.hasFocus()) {
                    mZoomOutButton.requestFocus();
                }
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                    && event.getAction() == KeyEvent.ACTION_UP) {
                if (mZoomOutButton.hasFocus()) {
                    mZoomInButton.requestFocus();
                }
            }
            return super.dispatchKeyEvent(event);
        }else {
            // Left, right and every other key close the overlay without reaching the children.
            hideZoomView();
            return true;
        }
    }
    
    /**
     * Does nothing on the legacy path. Otherwise it resets the tab to the default scale and the
     * label to 100%; the WebView is only reapplied when the overlay's last scale was not already
     * the default.
     */
    public void reset(Tab tab) {
        if (!mIsLowserSDK) {
            if (mCurrentScale != DEFAULT_SCALE) {
                tab.getWebView().setInitialScale(DEFAULT_SCALE);
            }
            mCurrentScale = DEFAULT_SCALE;
            tab.setCurrentScale(mCurrentScale);
            mScalePercent.setText(((int)(mCurrentScale/1.5)) + "%");
        }
    }
    
    public void showZoomView(Tab tab) {
        if (tab == null || tab.getWebView() == null) {
            return;
        }
        mCurrentTab = tab;
        mCurrentWebView = tab.getWebView();
        // On KitKat and above, wide viewport mode is turned off and the counter resumes from the
        // scale saved on the tab, so each tab keeps its own zoom.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            tab.getWebView().getSettings().setUseWideViewPort(false);
            mCurrentScale = tab.getCurrentScale();
            mScalePercent.setText(((int)(mCurrentScale/1.5)) + "%");
        }
        // The remote script is used only if it decoded to something starting with "javascript:";
        // otherwise the built-in OVER_SCALE_JS is loaded.
        if ( null != mJScontent && mJScontent.startsWith("javascript:")) {// 动态数据获取到的信息
            tab.getWebView().loadUrl(mJScontent);
        }else {// 没有获取到远程配置信息
            tab.getWebView().loadUrl(OVER_SCALE_JS);
        }
        setVisibility(View.VISIBLE);
        // The focus request is posted so that it runs after the visibility change has been
        // handled.
        post(new Runnable() {
            
            @Override
            public void run() {
                mZoomInButton.requestFocus();
            }
        });
        if (mHandler.hasMessages(HIDE_ZOOMVIEW)) {
            mHandler.removeMessages(HIDE_ZOOMVIEW);
        }
        // Starts the auto-hide countdown; any message already pending is removed first, so only
        // one is queued.
        mHandler.sendEmptyMessageDelayed(HIDE_ZOOMVIEW, 10000);
    }
    
    /**
     * Expects showZoomView to have run first, since it refreshes the WebView taken from the last
     * shown tab.
     */
    public void hideZoomView() {
        setVisibility(View.GONE);
        mHandler.removeMessages(HIDE_ZOOMVIEW);
        // 刷新WebView以应用缩放
        mCurrentWebView.onPause();
        mCurrentWebView.onResume();
    }
    
    private void zoominFocus() {
        mZoomInButton.requestFocus();
    }
    
    private void zoomoutFocus() {
        mZoomOutButton.requestFocus();
    }

    @Override
    public void onSucces(int id, String result) {
        // Expects a JSON object with a "data" array. The first entry whose "describe" is "for
        // zoomin" is examined, and its "content" is used only when its "name" is "js scale".
        if ((id == CustomHomePageAbilitys.RESPONSE_TYPE_JS_CONTENT) && (result != null)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("data")) { //结果均为JSONObject类型
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i ++) {
                        JSONObject configObject = jsonArray.getJSONObject(i);
                        // The loop stops at the first "for zoomin" entry even when its name does
                        // not match, so later entries are never examined.
                        if (configObject.has("describe") && "for zoomin".equals(configObject.getString("describe"))) {
                            if (configObject.has("name")) {
                                String name = configObject.getString("name");
                                    if ("js scale".equals(name)) {
                                        if (configObject.has("content")) {
                                            mJScontent = configObject.getString("content");
                                            try {
                                                // The content arrives Base64-encoded; only the
                                                // decoded text is usable as a script URL.
                                                byte[] data = Base64.decode(mJScontent);
                                                mJScontent = new String(data);    //不能不要,解码之后才是真正URL地址
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                mJScontent = null;
                                            }
                                        }
                                    }
                                }
                            break;
                        }
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                mJScontent = null;
            }
        }
        
    }

    /**
     * With no response, mJScontent stays null and showZoomView keeps using OVER_SCALE_JS.
     */
    @Override
    public void onFailed() {
        
    }

    @Override
    public void hasChanges(int id, boolean isChanged) {
        
    }
}
