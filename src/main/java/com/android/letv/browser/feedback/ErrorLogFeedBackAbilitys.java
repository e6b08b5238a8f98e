/*
 * Saves an error text to a timestamped file in a crash directory on external storage, zips that
 * whole directory into one archive, and uploads the archive together with a JSON summary of the
 * app version, time and device model, all on an AsyncTask background thread. doInBackground runs
 * the save and then the upload, so the uploaded archive already holds the newest log. The upload
 * is a multipart POST whose URL carries an access key, a millisecond timestamp and a signature
 * built from them. When the background work ends, onPostExecute reports to the RequestCallBack on
 * the UI thread. clearLogFiles is separate and removes the individual crash files.
 */
package com.android.letv.browser.feedback;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorLogFeedBackAbilitys extends AsyncTask<Void, Void, Void> {

    private final static String PACKAGE_NAME = "com.android.letv.browser";
    private static final String PACKAGE_VERSIONCODE = "package_versioncode";
    private static final String PACKAGE_VERSIONNAME = "package_versionname";
    private static final String ERROR_TIME = "error_time";
    private static final String DEVICE_INFO = "device_info";
    /**
     * Ends with "?", so addSafetyCheck appends its query parameters directly without adding a
     * separator.
     */
    private static final String URL = "http://upload.example/api/v1/feedback?";
    private static final String KEY_AK = "YOUR_ACCESS_KEY";
    private static final String KEY_SK = "YOUR_SECRET_KEY";
    private static final String DATA = "data";
    private static final String LOG = "log";
    public static final int FEEDBACK_TYPE = 101;
    /**
     * 1048576 bytes (1024 * 1024), allocated afresh on each zipFile call, including each recursive
     * call for a subdirectory.
     */
    private static final int BUFF_SIZE = 1048576;
    private Context mContext;
    /**
     * onPostExecute calls this without a null check, so it has to be set before the task finishes.
     */
    private RequestCallBack mCallback;
    /**
     * The text that doInBackground passes to saveCrashLogToFile.
     */
    private String mErrorLog;
    
    public void setRequestCallBack(RequestCallBack callback) {
        mCallback = callback;
    }
    
    public ErrorLogFeedBackAbilitys(Context context, String errorLog) {
        mContext = context;
        mErrorLog = errorLog;
    }
    
    /**
     * the feed back, add safety check.
     * */
    private String addSafetyCheck(){
        // The same millisecond value goes into the _time parameter and into the signature, so the
        // two always agree.
        long timestamp = System.currentTimeMillis();
        
        String url = URL + "_ak=" + KEY_AK + "&_time=" + timestamp
                + "&_sign=" + LeSignature.getSignature(KEY_AK, KEY_SK, null, timestamp);
        return url;
    }

    /**
     * upload the feedback data and the zipped error log.
     * */
    private void feedBackLogs() {
        // Every call builds a new timestamp and signature, so each upload gets its own signed URL.
        String url = addSafetyCheck();
        HttpPost httppost = new HttpPost(url);
        MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
        multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        multipartEntityBuilder.addTextBody("type", String.valueOf(FEEDBACK_TYPE));
        // The data part is the getData JSON, sent as plain text with an explicit UTF-8 charset.
        StringBody stringBuilder = new StringBody(getData().toString(), ContentType.create(
                ContentType.DEFAULT_TEXT.getMimeType(), Charset.forName("UTF-8")));
        multipartEntityBuilder.addPart(DATA, stringBuilder);
        String errorLogPath = Environment.getExternalStorageDirectory().getPath()
                + "/letvBrowserErrorlog.zip";
        File file = new File(errorLogPath);
        // The log part is only added when the archive exists, for example not when storage was
        // unmounted during the save. In that case the request carries only the type and data
        // parts.
        if (file.exists()) {
            multipartEntityBuilder.addBinaryBody(LOG, file);
        }

        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse httpResonse;
        // Times are in milliseconds: 10 s to connect and 21 s to wait for data on the socket.
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 21000);
        org.apache.http.HttpEntity httpEntity = multipartEntityBuilder.build();
        httppost.setEntity(httpEntity);
        try {
            // The response body and status code are only logged. Protocol and I/O failures are
            // printed and swallowed, so the task ends normally and onPostExecute still runs either
            // way.
            httpResonse = httpClient.execute(httppost);
            String result = EntityUtils.toString(httpResonse.getEntity());
            Log.v("feedback", "result " + result);
            int statusCode = httpResonse.getStatusLine().getStatusCode();
            Log.v("feedback", "statusCode " + statusCode);

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, releasing the client's connections after each
            // upload.
            httpClient.getConnectionManager().shutdown();
        }
    }
    
    /**
     * If a put throws, the keys added before it are still returned.
     */
    private JSONObject getData() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put(PACKAGE_VERSIONCODE, getPackageVersionCode());
            jObj.put(PACKAGE_VERSIONNAME, getPackageVersionName());
            jObj.put(ERROR_TIME, getCurrentTime());
            jObj.put(DEVICE_INFO, getDeviceInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObj;
    }
    
    private int getPackageVersionCode() {
        // Stays -1 when the package is not found.
        int versionCode = -1;
        try {
           versionCode = mContext.getPackageManager().getPackageInfo(PACKAGE_NAME, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        return versionCode;
    }
    
    private String getPackageVersionName() {
        // Stays null when the package is not found. JSONObject.put with a null value leaves the
        // key out of the data part.
        String versionName = null;
        try {
            versionName = mContext.getPackageManager().getPackageInfo(PACKAGE_NAME, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
    
    private String getDeviceInfo() {
        return Build.MODEL;
    }

    private String getCurrentTime() {
        // The pattern uses only digits and dashes, so the result can be used directly in the crash
        // file name.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        return str;

    }

    /**
     * save the error log to file.
     * */
    public void saveCrashLogToFile(String log) {
        try {
            String time = getCurrentTime();
            // The name has one-second resolution, so two saves in the same second write to the
            // same file, and the second one replaces the first.
            String fileName = "crash-" + time + ".log";
            // When external storage is not mounted, nothing is written or zipped. Any exception
            // here is printed and swallowed.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String path = Environment.getExternalStorageDirectory().getPath() 
                        + "/letvBrowsercrash/";
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(path + fileName);
                try {
                    // getBytes uses the platform default charset.
                    fos.write(log.getBytes());
                } finally {
                    fos.close();
                }
                String zipPath = Environment.getExternalStorageDirectory().getPath()
                        + "/letvBrowserErrorlog.zip";
                // Zips the whole crash directory, not just the new file, so the archive holds
                // every log saved since the last clearLogFiles.
                doZip(path, zipPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * the function zip the files
     * */
    public File doZip(String sourceFilePath, String zipFilePath) throws IOException {
        // Deletes any existing archive first so that the result reflects only the current source.
        // basePath makes entry names relative: for a directory source, entries are named from
        // inside it (e.g. "crash-x.log"); for a single file source, the entry is just the file's
        // name.
        File sourceFile = new File(sourceFilePath);
        File zipFileName = new File(zipFilePath);
        if (zipFileName.exists()) {
            zipFileName.delete();
        }
        OutputStream os = new FileOutputStream(zipFileName);
        BufferedOutputStream bos = new BufferedOutputStream(os);
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(bos);
            String basePath = null;
            if (sourceFile.isDirectory()) {
                basePath = sourceFile.getPath();
            } else {
                basePath = sourceFile.getParent();
            }
            zipFile(sourceFile, basePath, zos);
        } finally {
            if (zos != null) {
                // Closes the last open entry and then the stream, which also closes the buffered
                // and file streams beneath it.
                zos.closeEntry();
                zos.close();
            }
        }

        return zipFileName;
    }

    private void zipFile(File file, String basePath, ZipOutputStream zos) throws IOException {
        File[] files = null;
        if (file.isDirectory()) {
            files = file.listFiles();
        } else {
            files = new File[1];
            files[0] = file;
        }
        String pathName;
        InputStream is = null;
        BufferedInputStream bis;
        byte[] buf = new byte[BUFF_SIZE];
        int len;
        try {
            for (File f : files) {
                if (f.isDirectory()) {
                    // Strips basePath plus one separator. With basePath "/sdcard/letvBrowsercrash"
                    // and file "/sdcard/letvBrowsercrash/sub", this gives "sub/"; the trailing
                    // slash marks the entry as a directory.
                    pathName = f.getPath().substring(basePath.length() + 1) + "/";
                    zos.putNextEntry(new ZipEntry(pathName));
                    zipFile(f, basePath, zos);
                } else {
                    pathName = f.getPath().substring(basePath.length() + 1);
                    is = new FileInputStream(f);
                    bis = new BufferedInputStream(is);
                    zos.putNextEntry(new ZipEntry(pathName));
                    // Copies in chunks of up to BUFF_SIZE bytes until read reports end of stream.
                    while ((len = bis.read(buf)) > 0) {
                        zos.write(buf, 0, len);
                    }
                    bis.close();
                }

            }
        } finally {
            if (is != null) {
                is.close();
            }
        }

    }

    /**
     * clear the error log files.
     * */
    public void clearLogFiles () {
        // The same directory that saveCrashLogToFile writes to. Only entries directly inside it
        // are deleted; the zip archive lives outside it and is kept.
        String path = Environment.getExternalStorageDirectory().getPath() 
                + "/letvBrowsercrash/";
        File logDir = new File(path);
        if (logDir.isDirectory()) {
            File [] logFiles = logDir.listFiles();
            for (File f : logFiles) {
                if (f.exists()) {
                    f.delete();
                }
            }
        }
    }
    
    @Override
    protected Void doInBackground(Void... arg0) {
        // If the task was cancelled before starting, nothing is saved or sent.
        if (!isCancelled()) {
            saveCrashLogToFile(mErrorLog);
            feedBackLogs();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the UI thread after doInBackground, whether or not the upload succeeded.
        mCallback.seedBackComplete();
    }
     
    public interface RequestCallBack {
        public void seedBackComplete();
    }
}
