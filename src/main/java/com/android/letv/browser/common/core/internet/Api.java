package com.android.letv.browser.common.core.internet;

import android.os.Handler;
import android.os.Looper;

import com.android.letv.browser.common.core.debug.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 接口请求基类: get(SomeApi.class).toModel(model).setApiCallback(callback).executeGet(url) fetches
 * the address on a worker thread, fills the model from the body and hands it to the callback on
 * the main thread. The model's status state is 0 when the answer was HTTP 200 and parsed, else the
 * HTTP code (or -1 when no answer came).
 */
public class Api {

    private static final int TIMEOUT = 10000;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private ApiModel mModel;
    private ApiCallback mCallback;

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

    public void executeGet(final String url) {
        final ApiModel model = mModel;
        final ApiCallback callback = mCallback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int state = -1;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    int code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                        in.close();
                        if (model != null) {
                            model.parseJson(out.toString("UTF-8"));
                        }
                        state = 0;
                    } else {
                        state = code;
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    Logger.d("Api", "request failed " + url + " " + e);
                }
                if (model != null) {
                    model.setStatusState(state);
                }
                sMainHandler.post(new Runnable() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        if (callback != null) {
                            callback.onResult(model);
                        }
                    }
                });
            }
        }, "Api").start();
    }
}
