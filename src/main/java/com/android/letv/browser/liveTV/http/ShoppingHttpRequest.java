/*
 * The background step GETs mUrl with 10-second timeouts, reads the whole body, parses it as JSON
 * and returns its streamUrl. Then onPostExecute, which runs on the UI thread, writes a non-empty
 * result into the channel. Any failure yields null, which leaves the channel unchanged.
 */
package com.android.letv.browser.liveTV.http;

import android.os.AsyncTask;

import com.android.letv.browser.sdk.api.model.ChannelInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the stream address of a shopping channel ({"streamUrl":"..."}) and sets it on the
 * channel.
 */
public class ShoppingHttpRequest extends AsyncTask<Void, Void, String> {

    private final ChannelInfo mChannel;
    private final String mUrl;

    public ShoppingHttpRequest(ChannelInfo channel, String url) {
        mChannel = channel;
        mUrl = url;
    }

    @Override
    protected String doInBackground(Void... params) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200 gives up before the body is read.
            if (conn.getResponseCode() != 200) {
                return null;
            }
            in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads until read reports no more bytes.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 before it is parsed.
            JsonElement json = JsonParser.parseString(out.toString("UTF-8"));
            if (json.isJsonObject()) {
                JsonObject obj = json.getAsJsonObject();
                // A missing or JSON-null streamUrl, or a body that is not an object, falls through
                // to return null.
                if (obj.has("streamUrl") && !obj.get("streamUrl").isJsonNull()) {
                    return obj.get("streamUrl").getAsString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block releases the stream and the connection on every path.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String streamUrl) {
        // An empty address is not applied, so the channel keeps its previous streamUrl.
        if (streamUrl != null && streamUrl.length() > 0) {
            mChannel.streamUrl = streamUrl;
        }
    }
}
