/*
 * Turns a video link into a playable URL through the CDE helper. The link first gets extra query
 * parameters: the app type, the browser's version name, an id from a new video-play record in the
 * tracker, and a hardware type chosen by DevicesInfo.isLetvDevice(). The helper then converts it
 * to a linkshell URL and that to a play URL.
 */
package com.android.letv.browser;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.WebChromeClient;

import com.android.letv.browser.common.utils.DevicesInfo;
import com.letv.pp.func.CdeHelper;
import com.letv.tracker2.agnes.Agnes;
import com.letv.tracker2.agnes.App;
import com.letv.tracker2.enums.AppType;

public class FsWebChromeClient extends WebChromeClient {
    /**
     * 根据传入的url使用CDE解析成播放地址
     *
     * @param url
     * @return
     */
    public String getCdeUrl(String url) {
        if (url == null) {
            return null;
        }
        // If any step here throws, nothing is appended, because the concatenation is the last
        // statement, and the bare url is still resolved below.
        try {
            AppType appName = AppType.IfaceBrowser;
            PackageManager manager;
            PackageInfo info = null;
            manager = Browser.getBrowserApp().getPackageManager();
            info = manager.getPackageInfo(Browser.getBrowserApp().getPackageName(), 0);
            String verName = info.versionName;

            Agnes agnes = Agnes.getInstance();
            App app = agnes.getApp(appName);
            String uuid = app.createVideoPlay().getId();

            int hwtype = DevicesInfo.isLetvDevice() ? 0x10 : 0x11;

            url += "&app_name=" + appName + "&app_ver=" + verName + "&uuid=" + uuid +
                    "&hwtype=" + hwtype;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 调用SDK提供的接口解析URL
        String playUrl = null;

        String app_id = "30";

        String requestString = "port=6991&app_id=" + app_id + "&ostype=android" +
                "&channel_default_multi=0";
        CdeHelper cdeHelper = CdeHelper.getInstance(Browser.getBrowserApp(), requestString);
        // Returns null when the helper is not ready, so callers must handle a null play URL as
        // well as a null input.
        if (cdeHelper.isReady()) {
            String params = cdeHelper.getLinkshellUrl(url);
            playUrl = cdeHelper.getPlayUrl(params);
        } else {
            playUrl = null;
        }
        return playUrl;
    }
}
