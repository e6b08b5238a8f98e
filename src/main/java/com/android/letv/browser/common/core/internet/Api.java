/*
 * Each Api object builds one HTTP request through chained setters. The URL is either passed
 * straight to executeGet(url) or built from the static configer's root plus the path. Parameters
 * keep their insertion order and are form-encoded into the query for GET or the body for POST and
 * PUT. execute copies the fields it needs, then does the network work on a new thread and posts
 * the callback to the main looper.
 */
package com.android.letv.browser.common.core.internet;

import android.os.Handler;
import android.os.Looper;

import com.android.letv.browser.common.core.debug.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 接口请求基类: get(SomeApi.class).toModel(model).setApiCallback(callback).executeGet(url) fetches
 * the address on a worker thread, fills the model from the body and hands it to the callback on
 * the main thread. The model's status state is 0 when the answer was HTTP 200 and parsed, else the
 * HTTP code (or -1 when no answer came).
 */
public class Api {

    /**
     * Used for both the connect timeout and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 10000;
    /**
     * Bound to the main looper, so callbacks run on the main thread whichever thread started the
     * request.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private ApiModel mModel;
    private ApiCallback mCallback;

    /**
     * Makes a new instance through the class's no-argument constructor; any reflective failure is
     * rethrown as IllegalStateException.
     */
    public static <A extends Api> A get(Class<A> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + clazz, e);
        }
    }

    public Api toModel(ApiModel model) {
        mModel = model;
        return this;
    }

    public Api setApiCallback(ApiCallback callback) {
        mCallback = callback;
        return this;
    }

    /** Where paths given to with() are rooted: the configured service's root. */
    private static ApiConfiger sConfiger;

    private String mPath;
    /**
     * A LinkedHashMap keeps the order in which keys were added; adding a key again replaces its
     * value but keeps its first position.
     */
    private final Map<String, Object> mParams = new LinkedHashMap<String, Object>();
    private String mAuthorization;

    public static void setConfiger(ApiConfiger configer) {
        sConfiger = configer;
    }

    /** The request's path under the service root. */
    public Api with(String path) {
        mPath = path;
        return this;
    }

    public Api addParams(String key, Object value) {
        mParams.put(key, value);
        return this;
    }

    /** Sent as the Authorization header. */
    public Api setAuthorization(String token) {
        mAuthorization = token;
        return this;
    }

    /** GET of the path with the parameters in the query. */
    public void executeGet() {
        String query = encodeParams();
        // With no parameters, the path URL is used without a trailing "?".
        executeGet(query.isEmpty() ? pathUrl() : pathUrl() + "?" + query);
    }

    /** POST of the parameters, form-encoded, to the path. */
    public void executePost() {
        execute("POST", pathUrl(), encodeParams());
    }

    /** PUT of the parameters, form-encoded, to the path. */
    public void executePut() {
        execute("PUT", pathUrl(), encodeParams());
    }

    private String pathUrl() {
        String root = sConfiger == null ? "" : sConfiger.getService();
        if (root.endsWith("/") && mPath.startsWith("/")) {
            return root + mPath.substring(1);
        }
        if (!root.isEmpty() && !root.endsWith("/") && !mPath.startsWith("/")) {
            return root + "/" + mPath;
        }
        return root + mPath;
    }

    /**
     * Keys and values are URL-encoded as UTF-8, and String.valueOf turns a null value into "null".
     * Example: q="a b" and n=2 give "q=a+b&n=2".
     */
    private String encodeParams() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, Object> e : mParams.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    public void executeGet(final String url) {
        execute("GET", url, null);
    }

    private void execute(final String method, final String url, final String body) {
        // Copies the fields into final locals, so changing the Api after this call does not affect
        // the request that is already running.
        final String authorization = mAuthorization;
        final ApiModel model = mModel;
        final ApiCallback callback = mCallback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 if an exception happens before a response code is read.
                int state = -1;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setRequestMethod(method);
                    if (authorization != null) {
                        conn.setRequestProperty("Authorization", authorization);
                    }
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream os = conn.getOutputStream();
                        try {
                            os.write(body.getBytes("UTF-8"));
                        } finally {
                            os.close();
                        }
                    }
                    // This call sends the request and waits for the status line.
                    int code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        try {
                            byte[] buf = new byte[4096];
                            int n;
                            while ((n = in.read(buf)) > 0) {
                                out.write(buf, 0, n);
                            }
                        } finally {
                            in.close();
                        }
                        // The body is parsed only for HTTP 200. If parseJson throws, the catch
                        // below leaves state at -1.
                        if (model != null) {
                            model.parseJson(out.toString("UTF-8"));
                        }
                        state = 0;
                    } else {
                        state = code;
                    }
                } catch (Exception e) {
                    // The failure is only logged; the code still sets the state and posts the
                    // callback below.
                    Logger.d("Api", "request failed " + url + " " + e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                if (model != null) {
                    // The state is set on the worker thread before the callback is posted, so the
                    // callback already sees it.
                    model.setStatusState(state);
                }
                sMainHandler.post(new Runnable() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        // The callback runs on failure too, and receives the same model, which may
                        // be null.
                        if (callback != null) {
                            callback.onResult(model);
                        }
                    }
                });
            }
        }, "Api").start();
    }
}
