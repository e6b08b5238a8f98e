/*
 * Process-wide singleton that owns one AdBlock and its ABPCacheHelper, and is the entry point for
 * testing requests and fetching element-hiding data. Each query first turns away empty URLs and
 * URLs whose host is empty, an IP literal or on the allow list, then delegates to the cache
 * helper, which calls back into getAdBlock. The mIsStart flag pairs start with stop, so the engine
 * is started or disposed once per change, and rule updates are only logged while it is stopped.
 */
package org.adblockplus;

import android.text.TextUtils;
import android.util.Log;

import com.android.letv.browser.Browser;
import com.android.letv.browser.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.adblockplus.android.AdBlock;
import org.apache.http.conn.util.InetAddressUtils;

public class AdBlockHelper {
	public static final String TAG = AdBlockHelper.class.getSimpleName();

	public static final String SUBSCRIPTION_RULE_URL = "https://raw.githubusercontent.com/cjx82630/cjxlist/master/cjxlist.txt";
	public static final String SUBSCRIPTION_CJX_LIST = "https://raw.githubusercontent.com/cjx82630/cjxlist/master/cjxlist.txt";
	public static final String SUBSCRIPTION_EASY_CHINA_LIST = "https://easylist-downloads.adblockplus.org/easylistchina.txt";
	public static final String SUBSCRIPTION_CHINA_LIST_EASY_LIST = "https://easylist-downloads.adblockplus.org/chinalist+easylist.txt";

	public static final String SUBSCRIPTION_ADS_FILTER_LIST = "http://adblocklist.sinaapp.com/filter.txt";
	/**
	 * 3,600,000 and 86,400,000 milliseconds, both within int range.
	 */
	public static final int ONE_HOUR_MILLS = 1 * 60 * 60 * 1000;
	public static final int ONE_DAY_MILLS = 24 * 60 * 60 * 1000;

	private static AdBlockHelper sInstance;
	private static boolean sLoadLibrarySuccess = false;
	private boolean mIsStart = false;
	private List<String> mABPWhiteList = new ArrayList<String>();
	/**
	 * Built during field initialization, before the constructor body, so the application context
	 * must be available when getInstance first runs.
	 */
	private AdBlock mAdBlock = new AdBlock(Browser.getBrowserApp().getApplicationContext());
	/**
	 * ABPCacheHelper only stores this reference in its constructor, so the half-built helper is
	 * not called during construction.
	 */
	private ABPCacheHelper mABPCacheHelper = new ABPCacheHelper(this);

	public static final int MESSAGE_AD_BLOCK_TRY_UPDATE = 201;
	public static final int MESSAGE_AD_BLOCK_UPDATE = 202;

	/**
	 * Lazily created under the class lock. The first call also starts the engine.
	 */
	public static synchronized AdBlockHelper getInstance() {
		if (sInstance == null) {
			sInstance = new AdBlockHelper();
		}
		return sInstance;
	}

	private AdBlockHelper() {
		loadLibrary();
		Log.i("abp_debug", "success = " + sLoadLibrarySuccess);
		if (sLoadLibrarySuccess) {
			try {
				initABPWhiteList();
				start();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Records that the engine's library is there: the engine is the Java ABPEngine, which needs no
	 * native "adblockplus-jni" library to be loaded.
	 */
	public void loadLibrary() {
		sLoadLibrarySuccess = true;
	}

	public void start() {
		if (!mIsStart) {
			mAdBlock.startEngine();
			mIsStart = true;

		}
	}

	public void updateAdBlockRules() {
		updateAdBlockRules(SUBSCRIPTION_RULE_URL);
	}

	public void stop() {
		if (mIsStart) {
			mIsStart = false;
			mAdBlock.stopEngine();
		}
	}

	public List<String> getElementHidingSelectors(String baseUrl) {
		if (TextUtils.isEmpty(baseUrl) || mAdBlock == null || isInABPWhiteList(baseUrl)) {
			return null;
		}
		return mABPCacheHelper.getElementHidingSelectors(baseUrl);
	}

	public String getElementHidingJS(String baseUrl) {
		if (TextUtils.isEmpty(baseUrl) || mAdBlock == null || isInABPWhiteList(baseUrl)) {
			return null;
		}
		return mABPCacheHelper.getElementHidingJS(baseUrl);
	}

	public boolean matches(String fullUrl, String referrer, String accept) {
		// False means "not blocked", so empty or allow-listed URLs always load.
		if (TextUtils.isEmpty(fullUrl) || mAdBlock == null || isInABPWhiteList(fullUrl)) {
			return false;
		}
		return mABPCacheHelper.matches(fullUrl, referrer, accept);
	}

	public void updateAdBlockRules(String rulesUrl) {
		if (mIsStart) {
			mAdBlock.refreshSubscription(rulesUrl);
		} else {
			Log.i(TAG, "updateAdBlockRules:this does not start !");
		}
	}

	/**
	 * Only clears the list; nothing in this class adds entries, so isInABPWhiteList decides on its
	 * host checks.
	 */
	private void initABPWhiteList() {
		if (mABPWhiteList.size() > 0) {
			mABPWhiteList.clear();
		}
	}

	public boolean isInABPWhiteList(String urlString) {
		String host = UrlUtil.getHostFrom(urlString);
		if (TextUtils.isEmpty(host) || InetAddressUtils.isIPv4Address(host) || InetAddressUtils.isIPv6Address(host)) {
			return true;
		}
		// Compares the whole URL string, not the host, so an entry only matches that exact URL.
		return mABPWhiteList.contains(urlString);
	}

	public AdBlock getAdBlock() {
		return mAdBlock;
	}
}
