/*
 * Calls WebView, BrowserWebView, CookieManager, WebSettings and Activity methods by name through
 * reflection, so a method the running class lacks costs only a log line instead of a crash. Each
 * helper looks the name up with getMethod on the object's runtime class, invokes it with the given
 * arguments, and catches every exception. On failure the boolean helpers return false and the int
 * helpers return 0, so callers cannot tell a missing method from a real false or 0 result. The
 * method name is always passed in by the caller.
 */
package com.android.letv.browser;

import android.app.Activity;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Method;

public class ReflectionWrapper {
    private static final String TAG = "ReflectionWrapper";

    /**
     * Same lookup as webViewBooleanMethod: a no-argument public method is found, including
     * inherited ones. If it returns null, unboxing throws, the exception is caught and the result
     * is false.
     */
    public static boolean getShouldGobackOnepage(WebView webview, String method) {
        boolean setValue = false;
        try {
            Class WebView = webview.getClass();
            Method goBackOneStep = WebView.getMethod(method);
            setValue = (Boolean) goBackOneStep.invoke(webview);
        } catch(Exception e) {
            Log.d(TAG, "No such method " + method);
        }
        return setValue;
    }

    /**
     * The method's return value, if any, is discarded.
     */
    public static void webViewVoidMethod(WebView webview, String method){
        try{
            Class WebView = webview.getClass();
            Method goBackOneStep = WebView.getMethod(method);
            goBackOneStep.invoke(webview);
        }catch (Exception e){
            Log.d(TAG, "No such method " + method);
        }
    }

    public static boolean webViewBooleanMethod(WebView webview, String method){
        boolean setValue = false;
        try{
            Class WebView = webview.getClass();
            Method goBackOneStep = WebView.getMethod(method);
            setValue = (Boolean) goBackOneStep.invoke(webview);
        }catch (Exception e){
            Log.d(TAG, "No such method " + method);
        }
        return setValue;
    }

    /**
     * The parameter type is looked up as primitive boolean, so a method taking Boolean would not
     * be found.
     */
    public static void setShouldGobackOnepage(WebView webview, String method, boolean back){
        try{
            Class WebView = webview.getClass();
            Method goBackOneStep = WebView.getMethod(method, boolean.class);
            goBackOneStep.invoke(webview, back);
        }catch (Exception e){
            Log.d(TAG, "No such method " + method);
        }
    }

    /**
     * The return value goes through String.valueOf and parseInt, so any result whose text is an
     * integer works, e.g. an Integer 5 gives 5; a null result turns into the text "null", which
     * fails to parse and yields 0.
     */
    public static int browserWebViewIntegerMethod(BrowserWebView webview, String method){
        int setValue = 0;
        try{
            Class WebView = webview.getClass();
            Method clearform = WebView.getMethod(method);
            setValue = Integer.parseInt(String.valueOf(clearform.invoke(webview)));
        }catch (Exception e){
            Log.d(TAG, "No such method " + method);
        }
        return setValue;
    }

    public static void setNetWorkType(WebView webview, String method, String networkType, String subNetworkType){
        try{
            Class WebView = webview.getClass();
            Method clearform = WebView.getMethod(method, String.class, String.class);
            clearform.invoke(webview, networkType, subNetworkType);
        }catch (Exception e){
            Log.d(TAG, "No such method " + method);
        }
    }

    /**
     * The second argument, the ValueCallback, is always null, so no result is delivered back.
     * Unlike the other helpers, failures are printed as a stack trace rather than logged under the
     * tag.
     */
    public static void loadJs(WebView webview, String databaseJs, String method){
        try{
            Class WebView = webview.getClass();
            Method clearform = WebView.getMethod(method, String.class, ValueCallback.class);
            clearform.invoke(webview, databaseJs, null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The lookup needs a public method taking exactly a WebView and a primitive boolean.
     */
    public static void setAcceptThirdPartCookies(CookieManager cookieManager, String method, WebView webView,
                                                 boolean allow) {
        try{
            Class CookieManager = cookieManager.getClass();
            Method clearform = CookieManager.getMethod(method, WebView.class, boolean.class);
            clearform.invoke(cookieManager,webView, allow);
        }catch (Exception e){
            Log.d(TAG, "No such method " + method, e);
        }
    }

    /**
     * The mode is passed unchanged as a primitive int.
     */
    public static void setMixedContentMode(int mode, WebSettings settings, String method) {
        try{
            Class WebSettings = settings.getClass();
            Method clearform = WebSettings.getMethod(method, int.class);
            clearform.invoke(settings, mode);
        }catch (Exception e){
            Log.d(TAG, "No such method " + method, e);
        }
    }

    /**
     * Always asks for WRITE_EXTERNAL_STORAGE only, whatever the caller wants; the request code
     * comes back to the activity's result callback.
     */
    public static void requestPermissions(Activity activity,
                                          String method, int requestCode){
        try {
            Class Activity = activity.getClass();
            Method requestPermissions = Activity.getMethod(method
                    , String[].class, int.class);
            requestPermissions.invoke(activity,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
         } catch (Exception e) {
                Log.d(TAG, "No such method " + method, e);
         }
    }
    /**
     * The result is converted the same way as in browserWebViewIntegerMethod, and the checked
     * permission is always WRITE_EXTERNAL_STORAGE. A missing method or failed call returns 0.
     */
    public static int checkSelfPermission(Activity activity, String method){
           int resultCode = 0;
            try {
                Class Activity = activity.getClass();
                Method checkSelfPermission = Activity.getMethod(method
                        , String.class);
                resultCode = Integer.parseInt(String.valueOf(checkSelfPermission.invoke(
                        activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)));
            } catch (Exception e) {
                    Log.d(TAG, "No such method " + method, e);
           }
         return resultCode;
    }
}
