/*
 * Makes one HTTP GET for the server list. run opens the connection with 10-second connect and read
 * timeouts, reads the whole body on HTTP 200, parses it as a JSON array and keeps its trimmed,
 * non-blank entries. Every failure ends in the same empty list: a network error, a non-200 reply
 * or a body that is not an array. The handler therefore sees only the 1001 or 1002 outcome, never
 * the cause.
 */
package com.quadatec.stvpush.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quadatec.stvpush.util.LogUtils;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the push directory service for the push server addresses: a JSON array of "host" or
 * "host:port". Posts 1001 with the list, or 1002 when there is none.
 */
public class RequestIpTask implements Runnable {
    private static final String IP_URL = "http://push.stvpush.example/iplist";

    private final Context mContext;
    private final Handler mHandler;

    public RequestIpTask(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    @Override
    public void run() {
        List<String> ips = new ArrayList<String>();
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(IP_URL).openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            // getResponseCode sends the request; HttpURLConnection uses GET by default.
            if (con.getResponseCode() == 200) {
                InputStream in = con.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                JSONArray array = new JSONArray(out.toString("UTF-8"));
                for (int i = 0; i < array.length(); i++) {
                    // Non-string elements are turned into text, and blank ones are dropped; for
                    // example, ["a.b:9000", " "] gives one address.
                    String ip = array.optString(i);
                    if (ip != null && ip.trim().length() > 0) {
                        ips.add(ip.trim());
                    }
                }
            } else {
                LogUtils.w("Request ip: HTTP " + con.getResponseCode());
            }
        } catch (Exception e) {
            LogUtils.e("Request ip failed: " + e.getMessage());
        } finally {
            // Runs on every path, including after an exception.
            if (con != null) {
                con.disconnect();
            }
        }
        // Sent after the connection is closed. An empty list, whatever the cause, becomes 1002.
        if (ips.isEmpty()) {
            mHandler.sendEmptyMessage(1002);
        } else {
            Message msg = mHandler.obtainMessage(1001, ips);
            mHandler.sendMessage(msg);
        }
    }
}
