/*
 * Caches two kinds of ad-block lookup for AdBlockHelper: element-hiding selectors keyed by page
 * host, and block answers keyed by URL, referrer and accept value. Each public method checks its
 * HashMap first and, on a miss, asks the AdBlock reached through the helper, then stores the
 * answer. Nothing in the class removes entries, so both maps only grow.
 */
package org.adblockplus;

import android.util.Log;

import com.android.letv.browser.adblock.JsBridge;
import com.android.letv.browser.util.UrlUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ABPCacheHelper {
	public static final String TAG = ABPCacheHelper.class.getSimpleName();
	/**
	 * Holds both true and false answers, so a "not blocked" result is cached as well as a
	 * "blocked" one.
	 */
	private Map<String, Boolean> mMatchesCache;
	/**
	 * Keyed by host alone, so every page on one host gets the selector list fetched for the first
	 * page of that host.
	 */
	private Map<String, List<String>> mElementHidingCache;
	private AdBlockHelper mAdBlockHelper;

	public ABPCacheHelper(AdBlockHelper adBlockHelper) {
		this.mAdBlockHelper = adBlockHelper;
		mMatchesCache = new HashMap();
		mElementHidingCache = new HashMap();
	}

	public List<String> getElementHidingSelectors(String baseUrl) {
		List<String> selectors;

		if (hasElementHidingCache(baseUrl)) {
			Log.i(TAG, "getElementHidingSelectors---------------------->>>从缓存中取到");
			return mElementHidingCache.get(UrlUtil.getHostFrom(baseUrl));
		}
		selectors = mAdBlockHelper.getAdBlock().getElementHidingSelectors(baseUrl);
		// Null or empty lists are not stored, so hosts without selectors are asked again on every
		// call.
		if (selectors != null && selectors.size() > 0) {
			saveElementHidingSelectors(baseUrl, selectors);
		}

		return selectors;
	}

	private void saveElementHidingSelectors(String baseUrl, List<String> selectors) {
		mElementHidingCache.put(UrlUtil.getHostFrom(baseUrl), selectors);
	}

	public String getElementHidingJS(String baseUrl) {
		List<String> cssSelectors = getElementHidingSelectors(baseUrl);
		// Returns null when the bridge rejects the selector list; otherwise it builds the script
		// from the selectors and the page URL.
		return (JsBridge.getInstance().verifyElementHidingSelectors(cssSelectors)) ? JsBridge.getInstance()
				.buildABPElementHidingJS(cssSelectors, baseUrl) : null;
	}

	public boolean matches(String fullUrl, String referrer, String accept) {
		boolean result = false;

		// The key combines the full URL with the referrer and accept values, so each combination
		// gets its own answer.
		String cacheKey = fullUrl + "\n" + referrer + "\n" + accept;
		if (hasMatchCache(cacheKey)) {
			Log.i(TAG, "matches---------------------->>>从缓存中取到");
			return mMatchesCache.get(cacheKey);
		}
		try {
			
			// The query argument is null, so AdBlock uses fullUrl unchanged as the request URL.
			result = mAdBlockHelper.getAdBlock().matches(fullUrl, null, referrer, accept);
			saveMatchesResult(cacheKey, result);
			
		} catch (Exception e) {
			// If the lookup throws, nothing is cached and false is returned, so the request goes
			// through and is looked up again next time.
			e.printStackTrace();
		}

		return result;
	}

	private void saveMatchesResult(String cacheKey, boolean result) {
		mMatchesCache.put(cacheKey, result);
	}

	private boolean hasElementHidingCache(String baseUrl) {
		return mElementHidingCache.containsKey(UrlUtil.getHostFrom(baseUrl));
	}

	private boolean hasMatchCache(String cacheKey) {
		return mMatchesCache.containsKey(cacheKey);
	}
}
