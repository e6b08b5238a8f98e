/*
 * Stand-in for the ad SDK's tracking sender (AdTrackingService), part of an ad service that no
 * registry serves. Sends one GET to the tracking URL, with the signed ark fields as its query when
 * set; the answer is not read.
 */
package com.letv.adlib.model.services;

import android.util.Log;

import com.letv.adlib.model.request.TrackingReqArkInfo;
import com.letv.adlib.model.request.TrackingReqParam;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdTrackingService {
    public static void sendTracking(TrackingReqParam param) {
        String url = param.trackingURL;
        TrackingReqArkInfo ark = param.arkInfo;
        if (ark != null) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + "rt=" + ark.rt + "&oid=" + ark.oid + "&im=" + ark.im
                    + "&cuid=" + ark.cuid + "&t=" + ark.t + "&data=" + ark.data + "&s=" + ark.s;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            Log.v("Tracking", url + " -> " + conn.getResponseCode());
        } catch (IOException e) {
            Log.e("Tracking", url + ": " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
