/*
 * Static pass-throughs to the shared AdBlockHelper instance for element-hiding selectors,
 * element-hiding script and URL blocking checks.
 */
package com.android.letv.browser.adblock;

import java.util.List;

import org.adblockplus.AdBlockHelper;

public class AdBlocker {
	public static List<String> getElementHidingSelectors(String url)
			throws RuntimeException {
		return AdBlockHelper.getInstance().getElementHidingSelectors(url);
	}
	
	public static String getElementHidingJS(String url){
		return AdBlockHelper.getInstance().getElementHidingJS(url);
	}
	/**
	 * Tests one request, given its full URL, referrer and Accept value, against the helper's
	 * filters.
	 */
	public static boolean matches(String fullUrl, String referrer, String accept)
			throws RuntimeException {
		return AdBlockHelper.getInstance().matches(fullUrl, referrer,accept);
	}

}
