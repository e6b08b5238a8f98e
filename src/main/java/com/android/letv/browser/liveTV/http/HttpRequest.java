/*
 * Runs one HTTP request off the main thread and reports its outcome to an HttpRequestCallback.
 * doInBackground picks the request kind (request code 100, the signed program GET, plain GET or
 * form POST), and each of these stores its outcome in shared fields: mSuccess, mErrorCode,
 * mJsonObject, mMessage and mHttpResponse. onPostExecute then reads those fields and calls
 * onSuccess or onError, and onCancelled calls onCancel. When a file path is given, the body is
 * written to a ".tmp" sibling, which is renamed into place on success and deleted on failure or
 * cancel. All instances share one static Apache HttpClient.
 */
package com.android.letv.browser.liveTV.http;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.letv.browser.common.core.debug.logger.Logger;
import com.android.letv.browser.common.utils.DateUtil;
import com.android.letv.browser.liveTV.util.JsonUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpRequest extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "HttpRequest";
    /**
     * Parsed body from JsonUtil.parse; onPostExecute delivers it only when mParseJson is true and
     * no file path is set.
     */
    private Object mJsonObject;

    private int mRequestCode;
    private String mUrlPath;
    private HttpRequestCallback mNetworkCallback;
    private HashMap<String, Object> mHttpParams;
    private boolean mPost;

    private String mIdentifier;
    private String mFilePath;
    /**
     * Upper bound of the attempt loop in doInBackground; since it stays 1, each task makes one
     * attempt.
     */
    private int mRetryCount = 1;

    /**
     * Stays -1 unless a request method records a failure kind, so onError can receive -1, for
     * example when the URL is empty.
     */
    private int mErrorCode = -1;
    /**
     * Delay in milliseconds before the request; -1 means no delay.
     */
    private int mInterval = -1;
    private boolean mSuccess = false;
    private boolean mCancel = false;
    /**
     * True before execute and after onPostExecute, false while doInBackground runs; isTaskEnd
     * exposes it.
     */
    private boolean mTaskEnd = true;
    private boolean mIsCAProgram = false;
    private boolean mParseJson = true;	//true: parse mJsonObject, false: parse mMessage
    private String mMessage;
    /**
     * Suffix appended to mFilePath for the in-progress download, so a partial body never occupies
     * mFilePath itself.
     */
    private String mTmpSuff = ".tmp";

    private static final String ACCESS_KEY = "YOUR_ACCESS_KEY";
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";

    /**
     * Kept so onCancelled can close the response stream and stop a read that is in progress.
     */
    private HttpResponse mHttpResponse;
    /**
     * Static, so every HttpRequest instance uses the same client and connection pool once
     * getHttpClient has built it.
     */
    private static HttpClient mHttpClient;

    /**
     * Plain request with no signing, no file target and no delay.
     */
    public HttpRequest(HttpRequestCallback networkCallback, String url, HashMap<String, Object> params, int requestCode, boolean isPost) {
        mNetworkCallback = networkCallback;
        mUrlPath = url;
        mHttpParams = params;
        mRequestCode = requestCode;
        mPost = isPost;
        mIsCAProgram = false;
    }

    /**
     * When isAuth is true, doInBackground sends the request through doGetProgram, which signs it,
     * instead of doGet or doPost.
     */
    public HttpRequest(HttpRequestCallback networkCallback, String url, HashMap<String, Object> params, int requestCode, boolean isPost, boolean isAuth) {
        mNetworkCallback = networkCallback;
        mUrlPath = url;
        mHttpParams = params;
        mRequestCode = requestCode;
        mPost = isPost;
        mIsCAProgram = isAuth;
    }

    /**
     * Writes the body to filePath (through the ".tmp" file) instead of parsing it; onSuccess then
     * receives the path.
     */
    public HttpRequest(HttpRequestCallback networkCallback, String url,
            HashMap<String, Object> params, int requestCode, boolean isPost, String filePath) {
        this(networkCallback, url, params, requestCode, isPost);
        mFilePath = filePath;
    }

    /**
     * Sleeps for interval milliseconds in doInBackground before sending.
     */
    public HttpRequest(HttpRequestCallback networkCallback, String url,
                       HashMap<String, Object> params, int requestCode, boolean isPost, int interval) {
        this(networkCallback, url, params, requestCode, isPost);
        mInterval = interval;
    }

    public void setIdentifier(String networkIdentifier) {
        mIdentifier = networkIdentifier;
    }

    /**
     * With false, the body is read as a String into mMessage and delivered in place of a parsed
     * object.
     */
    public void setParseJson(boolean isParseJson) {
        mParseJson = isParseJson;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mNetworkCallback != null) {
            // Runs on the main thread before doInBackground, so onStart always comes before
            // onSuccess, onError or onCancel.
            mNetworkCallback.onStart(mRequestCode);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        Logger.d("doInBackground");
        mTaskEnd = false;
        // An empty URL returns at once with mSuccess false, so onPostExecute reports onError with
        // mErrorCode still -1.
        if (TextUtils.isEmpty(mUrlPath)) {
            return null;
        }
        if (mInterval != -1) {
            try {
                // An interrupt ends the sleep early; the request is still sent.
                Thread.sleep(mInterval);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (!mUrlPath.startsWith("http://") && !mUrlPath.startsWith("https://")) {
            mUrlPath = "http://" + mUrlPath;
        }
        if(mUrlPath.startsWith("https://")){
            trustAllHosts();
        }
        int counter = 0;
        // Ends after mRetryCount attempts, or as soon as a method sets mSuccess, or once mCancel
        // is set.
        while (mRetryCount > counter && !mSuccess && !mCancel) {
            counter++;
            // Request code 100 and signed requests return after a single attempt, whatever the
            // outcome.
            if(mRequestCode == 100){
                doGetLetvCurrentProgram();
                return null;
            }
            if (mIsCAProgram) {
                doGetProgram();
                return null;
            } else if (mPost) {
                doPost();
            } else {
                doGet();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the main thread after doInBackground, so it reads the fields set there without
        // further locking.
        Logger.d("onPostExecute" + mRequestCode + ", onPostExecute " + mSuccess);
        mTaskEnd = true;
        if (mSuccess) {
            // The branch order matters: a file path wins over mParseJson, so a download is always
            // reported as its path.
            if (!TextUtils.isEmpty(mFilePath)) {
                renameTmpFile();
                if(mNetworkCallback != null){
                    mNetworkCallback.onSuccess(mRequestCode, mIdentifier, mFilePath);
                }
            } else if(mParseJson){
                // A null object or a missing callback ends the task silently, with neither
                // onSuccess nor onError.
                if (mJsonObject != null && mNetworkCallback != null) {
                    mNetworkCallback.onSuccess(mRequestCode, mIdentifier, mJsonObject);
                }
            }else if(!TextUtils.isEmpty(mMessage)){
                if(mNetworkCallback != null){
                    mNetworkCallback.onSuccess(mRequestCode, mIdentifier, mMessage);
                }
            }
        } else {
            Logger.d("Http request onError! mRequestCode: " + mRequestCode + ", mErrorCode: " +  mErrorCode);
            if (!TextUtils.isEmpty(mFilePath)) {
                deleteTmpFile();
            }
            if (mNetworkCallback != null) {
                mNetworkCallback.onError(mRequestCode, mErrorCode);
           }
        }
    }

    @Override
    protected void onCancelled() {
        // Only sets the flag; this method closes the response stream but does not abort the
        // request itself.
        mCancel = true;
        if (mHttpResponse != null) {
            HttpEntity httpEntity = mHttpResponse.getEntity();
            if (httpEntity != null) {
                InputStream inputStream = null;
                try {
                    // Getting the content stream and closing it releases the response body; any
                    // failure in either step is ignored.
                    inputStream = httpEntity.getContent();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        if (mNetworkCallback != null) {
            mNetworkCallback.onCancel(mRequestCode);
        }
        // A cancelled download leaves no ".tmp" file behind; mFilePath itself is not touched.
        if (!TextUtils.isEmpty(mFilePath)) {
            deleteTmpFile();
        }
    }

    private void renameTmpFile() {
        // Does nothing when the ".tmp" file is absent, for example after a successful request code
        // 100 call that wrote no file.
        File file = new File(mFilePath + mTmpSuff);
        if (file.exists()) {
            File mainFile = new File(mFilePath);
            // The old target is removed first so the rename replaces it instead of running into an
            // existing file.
            if (mainFile.exists()) {
                mainFile.delete();
            }
            file.renameTo(mainFile);
        }
    }

    private void deleteTmpFile() {
        File file = new File(mFilePath + mTmpSuff);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * The client is built once and kept in the static mHttpClient, so its connection pool is
     * shared between requests.
     */
    private synchronized HttpClient getHttpClient() {
        if (mHttpClient != null) {
            return mHttpClient;
        }
        // Runs once per process: the first call builds the client, and later calls return the
        // cached one.
        HttpParams httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
        // 设置连接超时和 Socket 超时
        HttpProtocolParams.setUseExpectContinue(httpParams, true);
        HttpProtocolParams.setUserAgent(
                httpParams,
                "Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) "
                        + "Version/4.0 Mobile Safari/533.1");
        // The pool-wait, connect and socket-read timeouts are all 30000 ms, and each route is
        // capped at 10 pooled connections.
        ConnManagerParams.setTimeout(httpParams, 30000);
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(10));
        HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
        HttpConnectionParams.setSoTimeout(httpParams, 30000);
        // 设置我们的 HttpClient 支持 HTTP 和 HTTPS 两种模式
        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // 使用线程安全的连接管理来创建 HttpClient
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(httpParams, schReg);
        mHttpClient = new DefaultHttpClient(conMgr, httpParams);
        return mHttpClient;
    }

    /**
     * Sends a bare GET of mUrlPath with no parameters and no file output, and parses the body as
     * JSON.
     */
    public void doGetLetvCurrentProgram() {
        HttpGet httpRequest = new HttpGet(mUrlPath);
        try {
            mHttpResponse = getHttpClient().execute(httpRequest);
            if (mHttpResponse.getStatusLine().getStatusCode() == 200) {
                // A null result is treated as failure with mErrorCode 5, and the request is
                // aborted to release the connection.
                mJsonObject = JsonUtil.parse(mRequestCode, mHttpResponse.getEntity().getContent());
                if (mJsonObject == null) {
                    httpRequest.abort();
                    mSuccess = false;
                    mErrorCode = 5;
                } else {
                    mSuccess = true;
                }

            } else {
                // A non-200 status leaves mErrorCode unchanged; an IOException is only printed.
                httpRequest.abort();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a GET whose Authorization header is signed with the key pair. The parameters only feed
     * the signature; the URL is sent as mUrlPath with nothing added.
     */
    public void doGetProgram() {
        try {
            HttpGet httpRequest = new HttpGet(mUrlPath);
            String uriPath;
            uriPath = new URL(mUrlPath).getPath();
            String httpmethod = "GET";
            String content_type = null;
            Date date = new Date();
            // The same GMT string goes into both the signature and the Date header, so the two
            // always match.
            String dateString = DateUtil.getGMTString(date);// 获取gmt时间
            List<NameValuePair> requestParams = null;
            if (mHttpParams != null) {
                Iterator<String> iterator = mHttpParams.keySet().iterator();
                requestParams = new ArrayList<NameValuePair>();
                while(iterator.hasNext()){
                    String key = iterator.next();
                    Object value = mHttpParams.get(key);
                    // Null or empty values are left out. The cast expects String values; any other
                    // type throws ClassCastException, and the final catch turns it into mErrorCode
                    // 7.
                    if(value != null && !TextUtils.isEmpty(String.valueOf(value))){
                        requestParams.add(new BasicNameValuePair(key, (String)value));
                    }
                }
            }
            // Method "GET" and a null content type are passed because this request has no body.
            String sig = Signature.sign2(SECRET_KEY, httpmethod, uriPath, content_type,
                    dateString, requestParams);
            // Header form: "LETV <access key> <signature>".
            String authorValue = String.format("LETV %s %s", ACCESS_KEY, sig);
            httpRequest.addHeader("Authorization", authorValue);
            httpRequest.addHeader("Date", dateString);
            httpRequest.addHeader("User-Agent",
                    URLEncoder.encode("Letv browser"));
            Logger.d("HttpRequest doGetProgram url: " + httpRequest.getURI().toString());
            mHttpResponse = getHttpClient().execute(httpRequest);
            if (mHttpResponse.getStatusLine().getStatusCode() == 200) {
                // Without a file path the body is parsed or read as text; with one it is streamed
                // to the ".tmp" file.
                if (TextUtils.isEmpty(mFilePath)) {
                    if(mParseJson){
                        mJsonObject = JsonUtil.parse(mRequestCode, mHttpResponse.getEntity().getContent());
                        if (mJsonObject == null) {
                            httpRequest.abort();
                            mSuccess = false;
                            mErrorCode = 5;
                            return;
                        }
                    }else{
                        mMessage = EntityUtils.toString(mHttpResponse.getEntity());
                    }
                    mSuccess = true;

                } else {
                    FileOutputStream fileOut = null;
                    try {
                        // A failed write leaves mSuccess false and is swallowed; onPostExecute
                        // then deletes the partial ".tmp" file.
                        fileOut = new FileOutputStream(mFilePath + mTmpSuff);
                        mHttpResponse.getEntity().writeTo(fileOut);
                        mSuccess = true;
                    } catch (Exception e) {
                    } finally {
                        try {
                            if (fileOut != null) {
                                fileOut.close();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } else {
                // A non-200 status aborts the request to free the pooled connection and records
                // mErrorCode 5.
                httpRequest.abort();
                mErrorCode = 5;
            }
        } catch (ClientProtocolException e) {
            Logger.d(TAG, "Erro while processing http request.", e);
            e.printStackTrace();
        } catch (UnknownHostException e) {
            Logger.d(TAG, "Erro while processing http request.", e);
            mErrorCode = 5;
        } catch (ConnectTimeoutException e) {
            Logger.d(TAG, "Erro while processing http request.", e);
            mErrorCode = 6;
        } catch (InterruptedIOException e) {
            Logger.d(TAG, "Erro while processing http request.", e);
            mErrorCode = 6;
        } catch (IOException e) {
            Logger.d(TAG, "Erro while processing http request.", e);
        } catch (Exception e) {
            Logger.d(TAG, "Erro while processing http request.", e);
            mErrorCode = 7;
        }

    }

    public void doGet() {
        // Builds the query string from mHttpParams. For example, {a: "1 2", b: ""} gives "?a=1+2",
        // since b is empty and skipped. Parameter order follows HashMap iteration, so it is not
        // fixed.
        StringBuilder sb = new StringBuilder("");

        if (mHttpParams != null) {
            Iterator<String> iterator = mHttpParams.keySet().iterator();
            while(iterator.hasNext()){
                String key = iterator.next();
                Object value = mHttpParams.get(key);
                if(value != null && !TextUtils.isEmpty(String.valueOf(value))){
                    if (sb.length() == 0) {
                        sb.append("?");
                    } else {
                        sb.append("&");
                    }
                    sb.append(key);
                    sb.append("=");
                    try {
                        // Values are UTF-8 URL-encoded; keys are appended as given.
                        sb.append(URLEncoder.encode(String.valueOf(value), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        // A failed encoding falls back to the raw value text.
                        sb.append(value.toString());
                    }
                }
            }
        }

        try {
            // mUrlPath is expected to carry no query of its own, since the builder always starts
            // with "?".
            HttpGet httpRequest = new HttpGet(mUrlPath + sb.toString());
            mHttpResponse = getHttpClient().execute(httpRequest);
            // Logs the full URL with the status before the status is checked.
            Logger.d("HttpRequest Get url: " + httpRequest.getURI().toString() + "\nResponseCode:" + mHttpResponse.getStatusLine().getStatusCode());
            if (mHttpResponse.getStatusLine().getStatusCode() == 200) {
                if (TextUtils.isEmpty(mFilePath)) {
                    if(mParseJson){
                        mJsonObject = JsonUtil.parse(mRequestCode, mHttpResponse.getEntity().getContent());
                        // A body JSON cannot parse counts as failure with mErrorCode 5, even
                        // though the status was 200.
                        if (mJsonObject == null) {
                            httpRequest.abort();
                            mSuccess = false;
                            mErrorCode = 5;
                            return;
                        }
                    }else{
                        mMessage = EntityUtils.toString(mHttpResponse.getEntity());
                    }
                    mSuccess = true;
                } else {
                    FileOutputStream fileOut = null;
                    try {
                        fileOut = new FileOutputStream(mFilePath + mTmpSuff);
                        mHttpResponse.getEntity().writeTo(fileOut);
                        mSuccess = true;
                    } catch (Exception e) {
                    } finally {
                        try {
                            if (fileOut != null) {
                                fileOut.close();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }else{
                // Non-200 replies abort the request and return mErrorCode 5, as doGetProgram does.
                httpRequest.abort();
                mErrorCode = 5;
                return;
            }
        } catch (ClientProtocolException e) {
            Logger.d("HttpRequest Erro while processing http request.", e);
            e.printStackTrace();
        } catch (UnknownHostException e) {
            Logger.d("HttpRequest Erro while processing http request.", e);
            mErrorCode = 5;
        } catch (ConnectTimeoutException e) {
            Logger.d("HttpRequest Erro while processing http request.", e);
            mErrorCode = 6;
        } catch (InterruptedIOException e) {
            Logger.d("HttpRequest Erro while processing http request.", e);
            mErrorCode = 6;
        } catch (IOException e) {
            Logger.d("HttpRequest Erro while processing http request.", e);
        } catch (Exception e) {
            Logger.d("HttpRequest Erro while processing http request.", e);
            mErrorCode = 7;
        }

    }

    public void doPost() {
        HttpPost httpRequest = new HttpPost(mUrlPath);
        // Form fields use the same filter as doGet: null or empty values are dropped, and the rest
        // are sent as String.valueOf(value).
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        if (mHttpParams != null) {
            Iterator<String> iterator = mHttpParams.keySet().iterator();
            while(iterator.hasNext()){
                String key = iterator.next();
                Object value = mHttpParams.get(key);
                if(value != null && !TextUtils.isEmpty(String.valueOf(value))){
                    params.add(new BasicNameValuePair(key, String.valueOf(value)));
                }
            }
        }

        HttpEntity httpentity;
        try {
            // The body is sent as application/x-www-form-urlencoded in UTF-8; if that encoding is
            // unavailable, nothing is sent and mSuccess stays false.
            httpentity = new UrlEncodedFormEntity(params, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        try {
            httpRequest.setEntity(httpentity);
            mHttpResponse = getHttpClient().execute(httpRequest);
            if (mHttpResponse.getStatusLine().getStatusCode() == 200) {
                if (TextUtils.isEmpty(mFilePath)) {
                    try {
                        if (mParseJson) {
                            mJsonObject = JsonUtil.parse(mRequestCode, mHttpResponse.getEntity().getContent());
                            // Sets mErrorCode 5 and leaves mSuccess false, so onPostExecute
                            // reports onError with 5.
                            if (mJsonObject == null) {
                                httpRequest.abort();
                                mErrorCode = 5;
                                return;
                            }
                        } else {
                            mMessage = EntityUtils.toString(mHttpResponse.getEntity());
                        }
                        mSuccess = true;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    FileOutputStream fileOut = null;
                    try {
                        // POST downloads also go to the .tmp file, which onPostExecute renames
                        // only on success, so a failed POST never replaces an existing mFilePath.
                        fileOut = new FileOutputStream(mFilePath + mTmpSuff);
                        mHttpResponse.getEntity().writeTo(fileOut);
                        mSuccess = true;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fileOut != null) {
                            try {
                                fileOut.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }else{
                // Unlike doGet, a non-200 POST does not set mErrorCode.
                httpRequest.abort();
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Installs the platform's default certificate validation for HttpsURLConnection
    private void trustAllHosts() {
        try {
            // Passing null key and trust managers to init uses the platform defaults. The setting
            // is process-wide and applies to HttpsURLConnection; requests here go through the
            // https scheme registered in getHttpClient.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Lets a caller tell whether a task has finished before starting or reusing one.
     */
    public boolean isTaskEnd(){
        return mTaskEnd;
    }
}
