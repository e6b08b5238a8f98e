/*
 * Fetches one kind of TV home-page suggestion data per task run, from the HTTP endpoint picked by
 * the response type given to the constructor. It caches the body as a JSON file under the app's
 * files folder, and compares a fresh body with that cache to decide whether the data changed; when
 * the network fails, it falls back to the cached copy. Three types take their own path: the
 * suggestion database is downloaded only when the server version is newer, the ad switch is stored
 * in shared preferences, and the boot image is fetched or deleted. Results reach the caller
 * through RequestCallBack: hasChanges runs on the worker thread, while onSucces and onFailed run
 * on the UI thread. The static parse methods turn a cached or fresh JSON string into beans for the
 * views.
 */
package com.android.letv.browser.suggestHomePage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.letv.browser.Browser;
import com.android.letv.browser.R;
import com.android.letv.browser.suggestHomePage.CategorySuggestView.CATEGORY_LABEL;
import com.android.letv.browser.versionManage.VersionConfigue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is a single-use AsyncTask: the network and file work runs in doInBackground, and
 * the fields below carry state from there to onPostExecute on the UI thread.
 */
public class CustomHomePageAbilitys extends AsyncTask<Void, Void, Void> {

    /**
     * Response types select the endpoint in response() and the cache file name in isHasChanged,
     * getLocalJson and downloadJson; not every type has a case in every switch.
     */
    public static final int RESPONSE_TYPE_WEB = 0;
    public static final int RESPONSE_TYPE_VIDEO = 1;
    public static final int RESPONSE_TYPE_OTHERS = 2;
    public static final int RESPONSE_TYPE_VIDEO_HOT = 3;
    public static final int RESPONSE_TYPE_VIDEO_ALBUM = 4;
    public static final int RESPONSE_TYPE_VIDEO_LIST = 5;
    public static final int RESPONSE_TYPE_BOOT_IMAGE = 6;
    public static final int RESPONSE_TYPE_SUGGEST_DB = 7;// TV特荐数据库
    public static final int RESPONSE_TYPE_JS_CONTENT = 8; // 获取js content

    /**
     * Message code handled by mHandler; on receipt it starts the icon download for the task's
     * current response type.
     */
    public static final int PARSE_END = 0;
    public static final int PARSE_WEB_END = 100;
    public static final int PARSE_OTHER_END = 101;
    public static final int PARSE_VIDEO_END = 102;

    public static final String URL_WEB_SUGGEST = "http://suggest.example/api/v2/tv/site/hot?browser_type=1";
    public static final String URL_VIDEO_ALBUM = "http://suggest.example/api/v2/tv/video/album";
    public static final String URL_VIDEO_LIST = "http://suggest.example/api/v2/tv/video/item";
    public static final String URL_BOOT_IMAGE = "http://suggest.example/api/v2/tv/bootscreen/show?browser_type=1";
    public static final String URL_VIDEO_HOT = "http://suggest.example/api/v2/tv/video/hot";
    public static final String URL_SUGGEST_DB = "http://suggest.example/api/v2/tv/file/detail";
    public static final String URL_JS_CONTENT = "http://suggest.example/api/v1/ini/tvluru?type=1";

    public static final String RESPONSE_URL = "http://navigator.example/iptv/api/box/getNavigator.json?type=";
	
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";
    private static final String ACCESS_KEY = "YOUR_ACCESS_KEY";
    /**
     * Fixed for the task's life; every switch in doInBackground, clearCache and the callbacks is
     * keyed on it.
     */
    private int mResponseType;
    private Context mContext;
    private RequestCallBack mCallback;
    /**
     * Set on the worker thread and read in onPostExecute; it may end up holding the server body,
     * the cached JSON, or an error body that was passed through unchanged.
     */
    private String mResult;
    /**
     * Read by downloadImageIcons with keys 1..n, so entries are expected to be numbered from 1
     * without gaps.
     */
    private Map<Integer, SuggestPageItem> mWebList; 
    private List<VideoSuggest> mVideoList;
    private List<OtherSuggest> mOtherList;
    private static final String TAG = "com.android.browser";
    private static final String SUFFIX = ".jpg";

    private static final String WEB_JSON = "web.json";
    private static final String VIDEO_JSON = "video.json";
    private static final String OTHER_JSON = "other.json";
    private static final String VIDEO_HOT_JSON = "video_hot.json";
    private static final String VIDEO_ALBUM_JSON = "video_album.json";
    private static final String VIDEO_LIST_JSON = "video_list.json";
    private static final String BOOT_IMAGE_JSON = "boot_image.json";
    private static final String SUGGEST_DB_JSON = "suggest_db.json";
    
    /**
     * Root of every cache path used below, namely json/, icon/webs/, icon/videos/ and bootimage/;
     * it always ends without a separator, so each caller appends one.
     */
    private String extenal_path;
    /**
     * Baseline used in place of the local version when no cached database JSON gives one; the
     * server version must be strictly greater than this before hot.db is downloaded.
     */
    private double HOT_DB_VERSION = 1442891187;
    /**
     * A Handler built with the no-argument constructor binds to the Looper of the thread that
     * constructs this task, so the task must be created on a thread that has one, such as the UI
     * thread.
     */
    private Handler mHandler = new Handler(){
        @Override public void handleMessage(Message msg) {
            switch(msg.what){
            case PARSE_END:
                downloadImageIcons(mResponseType);
                break;
            default:
                break;
            }
        }
    };

    public CustomHomePageAbilitys(Context mContext, RequestCallBack mCallback, int mResponseType) {
        this.mContext = mContext;
        this.mCallback = mCallback;
        this.mResponseType = mResponseType;
        // Resolved once here so that background methods do not need to call back into the Context
        // for the base path.
        extenal_path = mContext.getFilesDir().getAbsolutePath();
    }

    /**
     * Returns the response body only when the status is 200; any other status, a timeout or any
     * exception gives null, which doInBackground treats as "use the local cache".
     */
    private String response(int type) {
        String result = null;
        String urlPath = null;
        List<NameValuePair> mParmas;
        // Only the endpoint URL is chosen here; the parameters already sit in the URL constants'
        // query strings.
        switch (type) {
        case RESPONSE_TYPE_WEB:
            urlPath = URL_WEB_SUGGEST;
            mParmas = new ArrayList<NameValuePair>();
            mParmas.add(new BasicNameValuePair("browser_type", "1"));
            break;
        
        /** VIDEO HOT **/
        case RESPONSE_TYPE_VIDEO_HOT:
            urlPath = URL_VIDEO_HOT;
            break;
        
        /** VIDEO ALBUM **/
        case RESPONSE_TYPE_VIDEO_ALBUM:
            urlPath = URL_VIDEO_ALBUM;
            break;

        case RESPONSE_TYPE_VIDEO_LIST:
            urlPath = URL_VIDEO_LIST;
            break;

        case RESPONSE_TYPE_BOOT_IMAGE:
            urlPath = URL_BOOT_IMAGE;
            mParmas = new ArrayList<NameValuePair>();
            mParmas.add(new BasicNameValuePair("browser_type", "1"));
            break;

        case RESPONSE_TYPE_SUGGEST_DB:
            urlPath = URL_SUGGEST_DB;
            break;
            
        case RESPONSE_TYPE_JS_CONTENT:
        	urlPath = URL_JS_CONTENT;
        	mParmas = new ArrayList<NameValuePair>();
        	mParmas.add(new BasicNameValuePair("type", "1"));
        	break;
            
        default:
            break;
        }

        HttpGet httpRequest = new HttpGet(urlPath);

        HttpClient httpclient = new DefaultHttpClient();

        try {
            // Both the connect timeout and the read timeout are 3000 ms, so a stalled server fails
            // the request after about three seconds per phase instead of blocking the worker
            // thread.
            httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
            httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 3000);
            HttpResponse httpResponse = httpclient.execute(httpRequest);

            /***
             * HttpStatus.SC_OK = 200; 
             */
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // EntityUtils decodes the body with the entity's declared charset, or its default
                // when none is declared.
                result = EntityUtils.toString(httpResponse.getEntity());
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns true, meaning changed, unless a cache file exists for the type and its bytes decode
     * to exactly preString. A missing file, or a read error, therefore counts as changed, which
     * makes the first run always rewrite the cache.
     */
    private boolean isHasChanged(String preString, int type) {
        boolean isHasChanged = true;
        String json_path = null;
        switch (type) {
        case RESPONSE_TYPE_WEB:
            json_path = extenal_path + "/json/" + WEB_JSON;
            break;
        case RESPONSE_TYPE_OTHERS:
            json_path = extenal_path + "/json/" + OTHER_JSON;
            break;

        case RESPONSE_TYPE_VIDEO:
            json_path = extenal_path + "/json/" + VIDEO_JSON;
            break;

        case RESPONSE_TYPE_VIDEO_HOT:
            json_path = extenal_path + "/json/" + VIDEO_HOT_JSON;
            break;

        case RESPONSE_TYPE_VIDEO_ALBUM:
            json_path = extenal_path + "/json/" + VIDEO_ALBUM_JSON;
            break;

        case RESPONSE_TYPE_VIDEO_LIST:
            json_path = extenal_path + "/json/" + VIDEO_LIST_JSON;
            break;

        case RESPONSE_TYPE_BOOT_IMAGE:
            json_path = extenal_path + "/json/" + BOOT_IMAGE_JSON;
            break;

        default:
            break;
        }

        // The cache file name is chosen by the switch above, so this method is only valid for the
        // types it lists.
        File file = new File(json_path);
        if (file.exists()) {
            FileInputStream in;
            try {
                in = new FileInputStream(file);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                int i = -1;

                // Reads one byte at a time into memory; OutOfMemoryError is caught below, and in
                // that case the method still reports true.
                while ((i = in.read()) != -1) {
                    baos.write(i);
                }

                // Decoded with the platform default charset, while downloadJson writes UTF-8; the
                // two agree for byte-identical ASCII bodies.
                String curString = baos.toString();

                if (curString.equals(preString)) {
                    isHasChanged = false;
                } else {
                    isHasChanged = true;
                }

                in.close();
                baos.flush();
                baos.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return isHasChanged;
    }

    /**
     * Returns the cached JSON for the type, or null when the file is absent or unreadable. Because
     * readFromFile joins lines without separators, a file holding "a\nb" comes back as "ab".
     */
    private String getLocalJson(int type) {
        String result = null;
        switch (type) {
        case RESPONSE_TYPE_WEB:
            result = readFromFile(new File(mContext.getFilesDir().getAbsolutePath() + "/json/"
                    + WEB_JSON));
            break;
        case RESPONSE_TYPE_OTHERS:
            result = readFromFile(new File(mContext.getFilesDir().getAbsolutePath() + "/json/"
                    + OTHER_JSON));
            break;

        case RESPONSE_TYPE_VIDEO:
            result = readFromFile(new File(mContext.getFilesDir().getAbsolutePath() + "/json/"
                    + VIDEO_JSON));
            break;

        case RESPONSE_TYPE_VIDEO_HOT:
            result = readFromFile(new File(mContext.getFilesDir().getAbsolutePath() + "/json/"
                    + VIDEO_HOT_JSON));
            break;

        case RESPONSE_TYPE_VIDEO_ALBUM:
            result = readFromFile(new File(mContext.getFilesDir().getAbsolutePath() + "/json/"
                    + VIDEO_ALBUM_JSON));
            break;

        case RESPONSE_TYPE_VIDEO_LIST:
            result = readFromFile(new File(mContext.getFilesDir().getAbsolutePath() + "/json/"
                    + VIDEO_LIST_JSON));
            break;

        case RESPONSE_TYPE_BOOT_IMAGE:
            result = readFromFile(new File(mContext.getFilesDir().getAbsolutePath() + "/json/"
                    + BOOT_IMAGE_JSON));
            break;
        case RESPONSE_TYPE_SUGGEST_DB:
            result = readFromFile(new File(mContext.getFilesDir().getAbsolutePath() + "/json/"
                    + SUGGEST_DB_JSON));
            break;
        default:
            break;
        }
        return result;
    }
    

    /**
     * Runs on the worker thread. The three-way branch separates the database-version path, the
     * ad-switch path and the generic cache-and-compare path used by the other types.
     */
    @Override
    protected Void doInBackground(Void... params) {
        // A task cancelled before it starts skips all work and leaves mResult null.
        if (!this.isCancelled()) {
            mResult = response(mResponseType);
            boolean isHasChange = false;
            // For the database type, nothing falls back to the cache and hasChanges is never
            // called; onPostExecute still receives the raw server body.
            if(null != mResult && mResponseType == RESPONSE_TYPE_SUGGEST_DB){
                //hot.db  判断版本号并下载文件
                if (!isErrorJson(mResult)) {
                    // 获取当前数据库版本号
                    SuggestInfo mCurrent = parseSuggestInfo(getLocalJson(RESPONSE_TYPE_SUGGEST_DB));
                    // 获取服务器 数据库版本号
                    SuggestInfo mServer = parseSuggestInfo(mResult);

                    // A missing or unreadable local JSON parses to version 0.0, so the hard-coded
                    // baseline stands in for it. Example: with no cache and a server version of
                    // 1442891200, 1442891200 > 1442891187, so hot.db is fetched.
                    if(0.0 == mCurrent.version){
                        mCurrent.version = HOT_DB_VERSION;
                    }
                    // The new JSON is written only after hot.db is fully saved. If the download
                    // fails, the old version stays on disk, and the next run sees the server as
                    // newer and tries again.
                    if(mServer.version > mCurrent.version){
                        //下载到/data/data/com.android.letv.browser/databases/
                        if (downloadFile(mServer.downloadUrl, "/data/data/" + mContext.getPackageName() + "/databases/", "hot.db")) {
                            //下载json
                            downloadJson(mResult, RESPONSE_TYPE_SUGGEST_DB);
                        }
                    }
                }
            }else if(null != mResult && mResponseType == RESPONSE_TYPE_JS_CONTENT){
            	//获取js 中的广告可用状态和内容
            	if(!isErrorJson(mResult)){
            		// Only the preference is written here; no cache file or change flag is
            		// produced for this type.
            		parseADEnable(mResult);
            	}
            } else {
                if (null != mResult) {
                    // An error body from the server counts as no change. A boot-image error other
                    // than "not found" leaves the error body in mResult, while other types replace
                    // it with the cached JSON.
                    if (isErrorJson(mResult)) {
                        // 联网时json出错且没有新的开机壁纸，删除壁纸
                        if (mResponseType == RESPONSE_TYPE_BOOT_IMAGE) {
                            // Only the exact "not found" reply clears the boot image. Returning
                            // here skips hasChanges, but onPostExecute still runs with the error
                            // body.
                            if (isNoNewBoot(mResult)) {
                                clearBootImageCache(); // 主动清除缓存和json文件
                                return null;
                            }
                        } else {
                            mResult = getLocalJson(mResponseType);
                        }
                    } else {
                        // Only a well-formed success body can set the flag, so a network failure
                        // or server error never clears or overwrites the cache.
                        isHasChange = isHasChanged(mResult, mResponseType);
                    }
                } else {
                    /** if null get local json */
                    mResult = getLocalJson(mResponseType);
                }

                // Old icons are deleted before listeners hear of the change and before the new
                // JSON is written, so nothing reads stale icons against new data.
                if (isHasChange) {
                    clearCache(mResponseType);
                }
                //通知首页
                if (mCallback != null) {
                    // Called on the worker thread, not the UI thread, and for both true and false;
                    // implementations must not touch views directly.
                    mCallback.hasChanges(mResponseType, isHasChange);
                }
                if (isHasChange) {
                    // The cache is rewritten only on change, so the next isHasChanged compares
                    // against this body.
                    downloadJson(mResult, mResponseType);
                }
    
                if (isHasChange && mResponseType == RESPONSE_TYPE_BOOT_IMAGE) {
                    BootImage bootImage = paserBootImageJson(mResult);
    
                    // When the JSON has no image field, downLoadUrl is null and downloadFile
                    // returns false without opening a connection.
                    downloadFile(bootImage.downLoadUrl, extenal_path + "/bootimage/", "bootimage.png");
                }
            }
        }

        return null;
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls onCancelled instead of onPostExecute after cancel(), so this is the only
        // callback a cancelled task delivers.
        if (mCallback != null) {
            mCallback.onFailed();
        }
        super.onCancelled();
    }

    
    /**
     * Scans the data array for the first entry whose describe is "ad_enable" and stores true only
     * when its content is the integer 1; any other number stores false. The loop stops at that
     * entry even when it has no content, leaving the preference unchanged, and a non-numeric
     * content throws and is caught, likewise leaving it unchanged.
     */
    private void parseADEnable(String result) {
    	try {
    		JSONObject jsonObject = new JSONObject(result);
    		if(jsonObject.has("data")){
    			JSONArray jsonArray = jsonObject.getJSONArray("data");
    			for(int i=0; i<jsonArray.length(); i++){
    				JSONObject object = jsonArray.getJSONObject(i);
    				if(object.has("describe") && "ad_enable".equals(object.getString("describe"))){
    					if(object.has("content")){
    						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
    						SharedPreferences.Editor ed = sp.edit();
    						int value = object.getInt("content");
    						if(value == 1){//广告开关开启
    							ed.putBoolean("tvadvertisement_switch", true).apply();
    						}else{
    							ed.putBoolean("tvadvertisement_switch", false).apply();
    						}
    					}
    					break;
    				}
    			}
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/** True once the whole file is saved. */
	private boolean downloadFile(String imgUrl, String path, String name) {
        // Returns false for a null URL, a non-200 status or any I/O exception; the caller relies
        // on this to decide whether to record the new database version.
        boolean saved = false;
        if (imgUrl != null) {
            try {
                URL url = new URL(imgUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(3000);
                conn.setDoInput(true);
                conn.setUseCaches(false);

                // On a non-200 reply, no folder or file is created or touched.
                if (conn.getResponseCode() == HttpStatus.SC_OK) {
                    InputStream is = conn.getInputStream();
                    File file = new File(path);
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    // path is joined to name directly, so it must end with a separator, for
                    // example ".../databases/" + "hot.db".
                    File file1 = new File(path + name);
                    if (!file1.exists()) {
                        file1.createNewFile();
                    } else {
                        file1.delete();
                        file1.createNewFile();
                    }

                    FileOutputStream fos = new FileOutputStream(file1);
                    byte[] buffer = new byte[2048];
                    int len = -1;
                    // Copies in 2048-byte chunks; saved becomes true only after the whole stream
                    // has been read to end-of-stream.
                    while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    is.close();
                    fos.close();
                    saved = true;
                } 
                conn.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return saved;
    } 

    /**
     * Deletes each file directly inside the icon folder for the task's response type, web or
     * video; other types delete nothing. Subfolders are not walked, and a missing folder is
     * skipped.
     */
    public void clearCache(int type) {
        switch (mResponseType) {
        case RESPONSE_TYPE_WEB: {
            File file = new File(extenal_path + "/icon/webs/");
            if (file.exists()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
        }
            break;

        case RESPONSE_TYPE_VIDEO: {
            File file = new File(extenal_path + "/icon/videos/");
            if (file.exists()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
        }
            break;

        default:
            break;
        }
    }

    /**
     * Removes both the downloaded boot image and its cached JSON, so the next run treats any
     * future boot image as changed.
     */
    private void clearBootImageCache() {
        File file = new File(extenal_path + "/bootimage/bootimage.png");
        if (file.exists()) {
            file.delete();
        }
        File f = new File(extenal_path + "/json/boot_image.json");
        if (f.exists()) {
            f.delete();
        }
    }
    

    /**
     * A body counts as an error when it is not valid JSON, or when it has an errno other than
     * 10000; a valid body with no errno passes. Examples: {"errno":10000} is not an error,
     * {"errno":10404} is, and "abc" is.
     */
    private boolean isErrorJson(String result) {
        boolean isError = false;
        try {
            JSONObject json = new JSONObject(result);
            if (json.has("errno")) {
                int errno = json.getInt("errno");
                if (errno != 10000) {
                    isError = true;
                    Log.e("ifacebrowser", "errno = " + errno + " " + mResponseType);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Unparseable text is treated the same as a server error, which sends the generic path
            // to the cache.
            isError = true;
        }
        return isError;
    }

    /**
     * True only when errno is 10404 and errmsg matches the literal exactly; a missing errmsg
     * throws, is caught, and yields false.
     */
    private boolean isNoNewBoot(String result) {
        boolean isNoNewBoot = false;
        try {
            JSONObject json = new JSONObject(result);
            if (json.has("errno")) {
                int errno = json.getInt("errno");
                String msg = json.getString("errmsg");
                if (errno == 10404 && "BOOTSCREEN NOT FOUND".equals(msg)) {
                    isNoNewBoot = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNoNewBoot;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The isCancelled check is a second guard; AsyncTask already skips onPostExecute for
        // cancelled tasks. mResult may be null here when both the network and the cache failed.
        if (!isCancelled() && mCallback != null) {
            mCallback.onSucces(mResponseType, mResult);
        }
    }

    /**
     * Returns null for null, empty or invalid JSON, or for an errno that is missing or not 10000.
     * Once errno is 10000, an empty map is returned if any of the five arrays, or any field of an
     * item, is missing, because the lists are put in only at the end.
     */
    public static Map<CATEGORY_LABEL, List<FilmTvBean>> parseVideoCategoryJson(String json) {
        Map<CATEGORY_LABEL, List<FilmTvBean>> dataMap = null;
        if (json != null && !"".equals(json)) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                /** get errno */
                if (jsonObj.has("errno")) {
                    int errno = jsonObj.getInt("errno");
                    if (errno == 10000) {
                        dataMap = new HashMap<CATEGORY_LABEL, List<FilmTvBean>>();
                        if (jsonObj.has("data")) {
                            JSONObject dataJson = jsonObj.getJSONObject("data");
                            // Every category key must be present, since getJSONArray throws on a
                            // missing one and the whole result stays empty.
                            JSONArray movies = dataJson.getJSONArray("movie");
                            JSONArray tvs = dataJson.getJSONArray("teleplay");
                            JSONArray varietys = dataJson.getJSONArray("art");
                            JSONArray cartoons = dataJson.getJSONArray("comic");
                            JSONArray childs = dataJson.getJSONArray("child");

                            List<FilmTvBean> mvList = new ArrayList<FilmTvBean>();
                            for (int i = 0; i < movies.length(); i++) {
                                jsonObj = movies.getJSONObject(i);
                                FilmTvBean b = new FilmTvBean();
                                b.title = jsonObj.getString("name");
                                b.imageUrl = jsonObj.getString("image");
                                b.url = jsonObj.getString("url");
                                b.score = jsonObj.getString("score");
                                b.category_label = CATEGORY_LABEL.MOVIE;
                                mvList.add(b);
                            }

                            List<FilmTvBean> tvList = new ArrayList<FilmTvBean>();
                            for (int i = 0; i < tvs.length(); i++) {
                                jsonObj = tvs.getJSONObject(i);
                                FilmTvBean b = new FilmTvBean();
                                b.title = jsonObj.getString("name");
                                b.imageUrl = jsonObj.getString("image");
                                b.url = jsonObj.getString("url");
                                b.score = jsonObj.getString("score");
                                b.category_label = CATEGORY_LABEL.TV;
                                tvList.add(b);
                            }

                            List<FilmTvBean> visList = new ArrayList<FilmTvBean>();
                            for (int i = 0; i < varietys.length(); i++) {
                                jsonObj = varietys.getJSONObject(i);
                                FilmTvBean b = new FilmTvBean();
                                b.title = jsonObj.getString("name");
                                b.imageUrl = jsonObj.getString("image");
                                b.url = jsonObj.getString("url");
                                b.score = jsonObj.getString("score");
                                b.category_label = CATEGORY_LABEL.VARIETY;
                                visList.add(b);
                            }

                            List<FilmTvBean> ctList = new ArrayList<FilmTvBean>();
                            for (int i = 0; i < cartoons.length(); i++) {
                                jsonObj = cartoons.getJSONObject(i);
                                FilmTvBean b = new FilmTvBean();
                                b.title = jsonObj.getString("name");
                                b.imageUrl = jsonObj.getString("image");
                                b.url = jsonObj.getString("url");
                                b.score = jsonObj.getString("score");
                                b.category_label = CATEGORY_LABEL.CARTOON;
                                ctList.add(b);
                            }

                            List<FilmTvBean> childList = new ArrayList<FilmTvBean>();
                            for (int i = 0; i < childs.length(); i++) {
                                jsonObj = childs.getJSONObject(i);
                                FilmTvBean b = new FilmTvBean();
                                b.title = jsonObj.getString("name");
                                b.imageUrl = jsonObj.getString("image");
                                b.url = jsonObj.getString("url");
                                b.score = jsonObj.getString("score");
                                b.category_label = CATEGORY_LABEL.CHILDREN;
                                childList.add(b);
                            }

                            // Each category maps to its own list, possibly empty, and each bean
                            // carries the matching label as well.
                            dataMap.put(CATEGORY_LABEL.MOVIE, mvList);
                            dataMap.put(CATEGORY_LABEL.TV, tvList);
                            dataMap.put(CATEGORY_LABEL.VARIETY, visList);
                            dataMap.put(CATEGORY_LABEL.CARTOON, ctList);
                            dataMap.put(CATEGORY_LABEL.CHILDREN, childList);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dataMap;
    }

    /**
     * Returns null unless errno is 10000. Items are added one by one, so a malformed entry stops
     * parsing and returns the items read before it.
     */
    public static List<FilmTvBean> parseVideoHotJson(String json) {
        List<FilmTvBean> hots = null;
        if (json != null && !"".equals(json)) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                /** get errno */
                if (jsonObj.has("errno")) {
                    int errno = jsonObj.getInt("errno");
                    if (errno == 10000) {
                        hots = new ArrayList<FilmTvBean>();
                        if (jsonObj.has("data")) {
                            JSONArray jsonArray = jsonObj.getJSONArray("data");
                            // Hot items get no category label, unlike those from
                            // parseVideoCategoryJson.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObj = jsonArray.getJSONObject(i);
                                FilmTvBean b = new FilmTvBean();
                                b.title = jsonObj.getString("name");
                                b.imageUrl = jsonObj.getString("image");
                                b.url = jsonObj.getString("url");
                                b.score = jsonObj.getString("score");
                                hots.add(b);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hots;
    }

    /**
     * Returns null unless errno is 10000. Otherwise the map holds "cover" (a bean with the album
     * name and its feature image), "album_bg" (the background image URL string) and "videos" (a
     * List of beans). Keys are added in that order, so a failure part-way leaves only the earlier
     * keys.
     */
    public static Map<String, Object> parseVideoAlbumJson(String json) {
        Map<String, Object> dataMap = null;
        try {
            JSONObject jsonObj;
            if (json != null && !"".equals(json)) {
                jsonObj = new JSONObject(json);
                /** get errno */
                if (jsonObj.has("errno")) {
                    int errno = jsonObj.getInt("errno");
                    if (errno == 10000) {
                        dataMap = new HashMap<String, Object>();
                        if (jsonObj.has("data")) {

                            JSONObject dataJson = jsonObj.getJSONObject("data");

                            JSONObject imgJson = dataJson.getJSONObject("image");
                            FilmTvBean bean = new FilmTvBean();
                            bean.title = dataJson.getString("name");
                            bean.imageUrl = imgJson.getString("feature");
                            dataMap.put("cover", bean);

                            dataMap.put("album_bg",
                                    imgJson.getString("background"));

                            List<FilmTvBean> videos = new ArrayList<FilmTvBean>();
                            JSONArray jsonArray = dataJson.getJSONArray("videos");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObj = jsonArray.getJSONObject(i);
                                FilmTvBean b = new FilmTvBean();
                                // Each episode bean repeats the album's name and description, so a
                                // single bean is enough to show album context.
                                b.albumName = dataJson.getString("name");
                                b.title = jsonObj.getString("name");
                                b.imageUrl = jsonObj.getString("image");
                                b.url = jsonObj.getString("url");
                                b.score = jsonObj.getString("score");
                                b.description = dataJson.getString("description");
                                videos.add(b);
                            }

                            dataMap.put("videos", videos);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataMap;
    }

    /**
     * Never returns null: a null input gives an empty list. A body without a data array also gives
     * an empty list, because the array is read before the placeholder is added.
     */
    public static ArrayList<SuggestPageItem> parseWebJson(String json) {
        ArrayList<SuggestPageItem> weblist = new ArrayList<SuggestPageItem>();
        if (null != json) {

            try {
                JSONObject jsonObj = new JSONObject(json);
                if (jsonObj.has("errno")) {
                
                }
                // getJSONArray throws when data is missing or not an array, which skips the
                // placeholder and returns an empty list.
                JSONArray jsonArray =  jsonObj.getJSONArray("data");
                // The placeholder tile has order 0 and a null URL, so after sorting by order it
                // comes first.
                SuggestPageItem mostVisitItem = new SuggestPageItem();
                mostVisitItem.setUrl(null);
                mostVisitItem.setOrderNum(0);
                mostVisitItem.setDrawableId(R.drawable.suggest_most_visit);
                weblist.add(mostVisitItem);
                // The id, url, image, name and sequence fields are each optional when the edition
                // is multipurpose.
                for(int i=0;i<jsonArray.length();i++) {
                    SuggestPageItem item = new SuggestPageItem();
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    if(jsonItem.has("id")) {
                        item.setId(jsonItem.getInt("id"));
                    }
                    if(jsonItem.has("url")) {
                        item.setUrl(jsonItem.getString("url"));
                    }
                    if(jsonItem.has("image")) {
                    	item.setImageUrl(jsonItem.getString("image"));
                    }
                    if(jsonItem.has("name")) {
                        item.setTitle(jsonItem.getString("name"));
                    }
                    if(jsonItem.has("sequence")){
                        item.setOrderNum(jsonItem.getInt("sequence"));
                    }

                    // 非多用途版本按发布渠道替换固定位置的推荐
                    if (!VersionConfigue.isMultipurposeVersion()
                            && VersionConfigue.getFixedPosition().contains(
                                    jsonItem.getInt("sequence"))) {

                        // Sequence values here are compared against fixedPosition entries plus
                        // one. A match replaces the parsed item with a channel-specific item,
                        // dropping the server's id, url and title for that slot; with no matching
                        // channel, the server item is kept.
                        if (jsonItem.getInt("sequence") == VersionConfigue.fixedPosition[0] + 1) {
                            if ("SHAFA".equals(VersionConfigue.getPublishChanel())) {
                                item = VersionConfigue.getNewShafa();
                            }
                            if ("DANGBEI".equals(VersionConfigue.getPublishChanel())) {
                                item = VersionConfigue.getNewDangbei();
                            }
                            if ("DIANSHIZHIJIA".equals(VersionConfigue.getPublishChanel())) {
                                item = VersionConfigue.getNewXiangkanzhushou();
                            }
                            if ("AIJIA".equals(VersionConfigue.getPublishChanel())) {
                                item = VersionConfigue.getAiJia();
                            }
                            if ("QIPO".equals(VersionConfigue.getPublishChanel())) {
                                item = VersionConfigue.getQiPo();
                            }
                            if ("HUANSHANGDIAN".equals(VersionConfigue.getPublishChanel())) {
                                item = VersionConfigue.getHuanShangDian();
                            }
                            if ("360".equals(VersionConfigue.getPublishChanel())) {
                                item = VersionConfigue.get360();
                            }

                            if ("DUOLESHICHANG".equals(VersionConfigue.getPublishChanel())) {
                                item = VersionConfigue.getDuoleshichang();
                            }
                            if ("ALI".equals(VersionConfigue.getPublishChanel())) {
                                item = VersionConfigue.getALI();
                            }
                            if ("ZHUOYING".equals(VersionConfigue.getPublishChanel())) {
                                item = VersionConfigue.getPengFuWang();
                            }

                        }
                        // For the second fixed slot, every channel gets a replacement; the else
                        // branch supplies a default item.
                        if (jsonItem.getInt("sequence") == VersionConfigue.fixedPosition[1] + 1) {
                            if ("HUANSHANGDIAN".equals(VersionConfigue.getPublishChanel())) {
                                item = VersionConfigue.getHuanSheQu();
                            } else if ("ALI".equals(VersionConfigue.getPublishChanel())) {
                                item = VersionConfigue.getSuNingYiGou();
                            } else {
                                item = VersionConfigue.getQSP();
                            }
                        }
                        // The third fixed slot also always gets a replacement, chosen by channel
                        // with a default.
                        if (jsonItem.getInt("sequence") == VersionConfigue.fixedPosition[2] + 1) {
                            if ("ALI".equals(VersionConfigue.getPublishChanel())) {
                                item = VersionConfigue.getPengFuWang();
                            } else if ("DANGBEI".equals(VersionConfigue.getPublishChanel())) {
                                item = VersionConfigue.getYingshisouso();
                            } else {
                                item = VersionConfigue.getLetvYunpan();
                            }
                        }
                    }
                    // Outside the multipurpose edition, an entry without a sequence throws in the
                    // check above. That ends the loop and skips the sort, so the list keeps only
                    // the items before it, in server order.
                    weblist.add(item);
                }
                // Ordered by SuggestPageItem's own natural ordering, which places the order-0
                // placeholder relative to the server items.
                Collections.sort(weblist);
                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return weblist;
    }

    /**
     * Categories are placed by their own orderNum, which must run 1..n. Example: three categories
     * numbered 2, 1 and 5 give keys 1 to 3 in the loop below, so the result is [1, 2] and category
     * 5 is dropped. A duplicate number keeps the later category.
     */
    public static List<OtherSuggest> parseOtherJson(String json) {

        List<OtherSuggest> otherList = new ArrayList<OtherSuggest>();
        // Built first and read by the ordering loop, so the output follows orderNum and not the
        // response order.
        Map<Integer, OtherSuggest> mOrderMap = new HashMap<Integer, OtherSuggest>();
        if (null != json) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                if (jsonObj.has("response")) {
                    JSONArray jsonArray = jsonObj.getJSONArray("response");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        OtherSuggest item = new OtherSuggest();
                        jsonObj = jsonArray.getJSONObject(i);
                        if (jsonObj.has("categoryName")) {
                            item.setCategory(jsonObj.getString("categoryName"));
                        }
                        if(jsonObj.has("navigator")){
                            Map<Integer,OtherSuggestItem> content = new HashMap<Integer,OtherSuggestItem>();
                            JSONArray array = jsonObj.getJSONArray("navigator");
                            for(int j=0;j<array.length();j++){
                                OtherSuggestItem contentItem = new OtherSuggestItem();
                                JSONObject obj = array.getJSONObject(j);
                                if(obj.has("url")){
                                    contentItem.setUrl(obj.getString("url"));
                                }
                                if(obj.has("name")){
                                    contentItem.setTitle(obj.getString("name"));
                                }
                                if(obj.has("orderNum")){
                                    contentItem.setOrderNum(obj.getInt("orderNum"));
                                }
                                if (obj.has("id")) {
                                    contentItem.setId(obj.getInt("id"));
                                }
                                // Items are keyed by their orderNum, so two items with the same
                                // number leave only the later one.
                                content.put(contentItem.getOrderNum(), contentItem);
                            }
                            item.setOtherList(content);
                        }
                        
                        /**
                         * 多用途版本显示全部单元
                         */
                        if (VersionConfigue.isMultipurposeVersion()) {

                            // The category-level orderNum is required; getInt throws if it is
                            // missing, which ends parsing with the categories sorted so far
                            // discarded.
                            mOrderMap.put(jsonObj.getInt("orderNum"),
                                    item);
                            // 非多用途版本不显示论坛单元
                        } else {

                            // Outside the multipurpose edition, a category whose name equals the
                            // forum string resource is left out. Its number then leaves a gap that
                            // the ordering loop skips.
                            if (!Browser
                                    .getBrowserApp()
                                    .getResources()
                                    .getString(R.string.forum_sort_other_suggest)
                                    .equals(item.getCategory())) {
                                mOrderMap.put(
                                        jsonObj.getInt("orderNum"),
                                        item);
                            }
                        }
                    }
                    /**
                     * for sort list
                     */
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // The loop bound is the raw array length, not the map size, so numbers
                        // above the number of categories received are never reached.
                        if (mOrderMap.containsKey(i + 1)) {
                            otherList.add(mOrderMap.get(i + 1));
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e("com.android.browser", "parseOtherJson err");
                e.printStackTrace();
            }       
        }
        return otherList;        
    }
    
    /**
     * Categories keep the response order with no filtering. A JSON error stops parsing and returns
     * the categories completed so far, and a null input gives an empty list.
     */
    public static List<VideoSuggest> parseVideoJson(String json) {
        List<VideoSuggest> videoList = new ArrayList<VideoSuggest>();

        if (null != json) {
            try {
            JSONObject jsonObj = new JSONObject(json);
            if(jsonObj.has("response")){
                JSONArray jsonArray = jsonObj.getJSONArray("response");
                for(int i=0;i<jsonArray.length();i++){
                    VideoSuggest item = new VideoSuggest();
                    jsonObj = jsonArray.getJSONObject(i);
                    if(jsonObj.has("categoryName")){
                        item.setCategory(jsonObj.getString("categoryName"));
                     }
                    if(jsonObj.has("navigator")){
                        Map<Integer,VideoSuggestItem> content = new HashMap<Integer,VideoSuggestItem>();
                        JSONArray array = jsonObj.getJSONArray("navigator");
                        for(int j=0;j<array.length();j++){
                            VideoSuggestItem contentItem = new VideoSuggestItem();
                            JSONObject obj = array.getJSONObject(j);
                            if(obj.has("url")){
                                contentItem.setUrl(obj.getString("url"));
                            }
                            if(obj.has("name")){
                                contentItem.setTitle(obj.getString("name"));
                            }

                            if(obj.has("imgUrl")){
                                contentItem.setImageUrl(obj.getString("imgUrl"));
                            }

                            if(obj.has("source")){
                                contentItem.setSource(obj.getString("source"));
                            }

                            if(obj.has("orderNum")){
                                contentItem.setOrderNum(obj.getInt("orderNum"));
                            }
                            if (obj.has("id")) {
                                contentItem.setId(obj.getInt("id"));
                            }
                            
                            // Items are keyed by orderNum, as in parseOtherJson, and
                            // downloadImageIcons later reads these keys as 1..n.
                            content.put(contentItem.getOrderNum(), contentItem);
                        }
                        item.setVideoList(content);
                    }
                    videoList.add(item);
                }
            }
            } catch (JSONException e) {
                Log.e("com.android.browser", "parseOtherJson err");
                e.printStackTrace();
            }       
        }
        return videoList;
    }

    /**
     * Returns null when the file is missing or a read fails. Reads with the platform default
     * charset and drops line terminators, so a file holding "{\n}" returns "{}".
     */
    public static String readFromFile(File src) {
        String s = null;
        try {
            if (src.exists()) {
                BufferedReader bufferedReader = new BufferedReader(new FileReader(src));

                StringBuilder stringBuilder = new StringBuilder();
                String content;
                while ((content = bufferedReader.readLine()) != null) {
                    stringBuilder.append(content);
                }
                bufferedReader.close();
                return stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * No status code is checked; the decoder reads whatever the stream holds, and a body it cannot
     * decode gives a null Bitmap. Connection and I/O errors also return null.
     */
    public static Bitmap getBitmap(String imgUrl) {
        Bitmap bit = null;
        try {
            URL url = new URL(imgUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3000);
            conn.setDoInput(true);
            // This method allows the platform HTTP cache to be used, unlike downloadFile and
            // downloadImageIcon.
            conn.setUseCaches(true);

            InputStream is = conn.getInputStream();
            bit = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bit;
    }

    /**
     * Writes json as the new cache for the type, overwriting any old file; null input writes
     * nothing. The json folder is created first so that the first run can save.
     */
    private void downloadJson(String json, int type) {

        if (json != null) {
            try {
                File file = new File(extenal_path + "/json/");
                if (!file.exists()) {
                    file.mkdirs();
                } 
                switch (type) {
                case RESPONSE_TYPE_WEB:
                    file = new File(extenal_path + "/json/" + WEB_JSON);
                    break;

                case RESPONSE_TYPE_OTHERS:
                    file = new File(extenal_path + "/json/" + OTHER_JSON);
                    break;

                case RESPONSE_TYPE_VIDEO:
                    file = new File(extenal_path + "/json/" + VIDEO_JSON);
                    break;

                case RESPONSE_TYPE_VIDEO_HOT:
                    file = new File(extenal_path + "/json/" + VIDEO_HOT_JSON);
                    break;

                case RESPONSE_TYPE_VIDEO_ALBUM:
                    file = new File(extenal_path + "/json/" + VIDEO_ALBUM_JSON);
                    break;

                case RESPONSE_TYPE_VIDEO_LIST:
                    file = new File(extenal_path + "/json/" + VIDEO_LIST_JSON);
                    break;

                case RESPONSE_TYPE_BOOT_IMAGE:
                    file = new File(extenal_path + "/json/" + BOOT_IMAGE_JSON);
                    break;
                case RESPONSE_TYPE_SUGGEST_DB:
                    file = new File(extenal_path + "/json/" + SUGGEST_DB_JSON);
                    break;
                default:
                    break;
                }

                if (!file.exists()) {
                    file.createNewFile();
                }

                FileOutputStream out = new FileOutputStream(file);

                // UTF-8 is fixed here, independent of the platform default used by the readers.
                Writer os = new OutputStreamWriter(out, "UTF-8");
                os.write(json);
                // The writer buffers encoded characters, so this flush must come before closing
                // the underlying stream, or the tail of the JSON is lost.
                os.flush();
                out.close();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Runs on a new plain thread, so the callers of this method, including mHandler on the UI
     * thread, are not blocked by the network. Each icon is fetched on its own, and one failure
     * does not stop the rest.
     */
    private void downloadImageIcons(final int type) {
        new Thread() {
            @Override
            public void run() {
                switch (type) {
                case CustomHomePageAbilitys.RESPONSE_TYPE_WEB:
                    if (mWebList != null && mWebList.keySet() != null) {
                        // Keys are assumed to run 1..size. A missing key makes get() return null,
                        // which throws inside the try and skips only that entry.
                        for (int i = 0; i < mWebList.keySet().size(); i++) {
                            try {
                                // The web item's id becomes the file name, so ids must be positive
                                // and unique per folder.
                                downloadImageIcon(mWebList.get(i + 1).getId(),
                                        mWebList.get(i + 1).getImageUrl(), extenal_path
                                                + "/icon/webs/");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;

                case CustomHomePageAbilitys.RESPONSE_TYPE_VIDEO:
                    if (mVideoList != null) {
                        for (int i = 0; i < mVideoList.size(); i++) {
                            // For each video category, items are looked up by keys 1..count,
                            // matching the orderNum keys built in parseVideoJson.
                            for (int j = 0; j < mVideoList.get(i).getVideoList().keySet().size(); j++) {
                                try {
                                    downloadImageIcon(mVideoList.get(i).getVideoList().get(j + 1)
                                            .getId(), mVideoList.get(i).getVideoList().get(j + 1)
                                            .getImageUrl(), extenal_path + "/icon/videos/");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    break;

                default:
                    break;
                }
            }
        }.start();
    }

    /**
     * Saves the image as path + name + ".jpg", for example ".../icon/webs/" with id 12 giving
     * ".../icon/webs/12.jpg". A non-positive name or a null URL does nothing, and a non-200 reply
     * writes no file.
     */
    public static void downloadImageIcon(int name, String imgUrl, String path) {
        if (name > 0 && imgUrl != null) {
            try {
                URL url = new URL(imgUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(3000);
                conn.setDoInput(true);
                conn.setUseCaches(false);

                if (conn.getResponseCode() == HttpStatus.SC_OK) {
                    InputStream is = conn.getInputStream();
                    File file = new File(path);
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    // An existing file is deleted and recreated before writing, so a repeated
                    // download for the same id replaces the old image instead of appending to it.
                    File file1 = new File(path + name + SUFFIX);
                    if (!file1.exists()) {
                        file1.createNewFile();
                    } else {
                        // same webpage has more than one icon
                        file1.delete();
                        file1.createNewFile();
                    }

                    FileOutputStream fos = new FileOutputStream(file1);
                    byte[] buffer = new byte[2048];
                    int len = -1;
                    while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    is.close();
                    fos.close();
                } 

                conn.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Missing fields are left null instead of throwing. A null downLoadUrl later makes
     * downloadFile return false without any network call.
     */
    private BootImage paserBootImageJson(String string) {
        BootImage bootImage = new BootImage();
        try {
            JSONObject jObj = new JSONObject(string);
            if (jObj.has("data")) {
                JSONObject obj = jObj.getJSONObject("data");
                if (obj.has("name")) {
                    bootImage.name = obj.getString("name");
                }
                if (obj.has("image")) {
                    bootImage.downLoadUrl = obj.getString("image");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bootImage;
    }
    
    /**
     * A null string, a missing data object or a missing version leaves version at 0.0. For the
     * local copy that selects the baseline; for the server copy, 0.0 never exceeds it, so nothing
     * is downloaded.
     */
    private SuggestInfo parseSuggestInfo(String string) {
        SuggestInfo suggestInfo = new SuggestInfo();
        if(null != string){
            try {
                JSONObject jObj = new JSONObject(string);
                if (jObj.has("data")) {
                    JSONObject obj = jObj.getJSONObject("data");
                    if (obj.has("version")) {
                        suggestInfo.version = obj.getDouble("version");
                    }
                    if (obj.has("url")) {
                        suggestInfo.downloadUrl = obj.getString("url");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return suggestInfo;
    }
    
    /**
     * Inner (non-static) holder for the boot-image name and download URL read from the data
     * object.
     */
    class BootImage {
        public String name;
        public String downLoadUrl;
    }
    
    /**
     * Inner holder pairing a database version with its download URL; only the server copy's URL is
     * used.
     */
    class SuggestInfo{
        public double version;
        public String  downloadUrl;
    }

    /**
     * Contract between the task and its caller, covering changes, results and failures.
     */
    public interface RequestCallBack {
        /**
         * Called on the UI thread after a run that was not cancelled; result can be fresh JSON,
         * cached JSON, an error body or null.
         */
        public void onSucces(int type, String result);

        /**
         * Called on the UI thread only when the task is cancelled; a network failure goes to
         * onSucces with cached data instead.
         */
        public void onFailed();

        /**
         * Called on the worker thread for the generic types only, just after stale icons are
         * cleared and before the new JSON is written.
         */
        public void hasChanges(int type, boolean hasChanges);
    }

}
