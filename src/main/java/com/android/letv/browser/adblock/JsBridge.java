/*
 * Loads ad-block scripts from the app's assets and builds JavaScript that hides ad elements. A
 * lazily created singleton keeps static caches: the base script is read on first need, and its
 * placeholder is replaced with a CSS data URL built from the selectors. A patch script is loaded
 * only for a few URLs, and verifyElementHidingSelectors prunes unusable entries from a selector
 * list.
 */
package com.android.letv.browser.adblock;

import android.util.Log;

import com.android.letv.browser.Browser;
import com.android.letv.browser.BrowserWebView;
import com.google.common.base.Joiner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

public class JsBridge {

	private static JsBridge mInstance;
	private static boolean   mIsInit = false;
	private static String    gNightModeJavaScript;
    private static String    gNightModeJavaScript_VideoFix;	
	private static String    adblock_js = null;
	private static String    adblock_patch_js = null;
	private static String    main_resource_load = null;
	private static String    errorpage_show_button = null;
	
	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static JsBridge getInstance(){
		if(mInstance == null){
			mInstance = new JsBridge();
		}
		return mInstance;
	}
	
	private JsBridge(){
	}
	/**
	 * @return the ad-block script read from the assets
	 */
	public String readAdBlockJs() {
		adblock_js = readFileFromeAssert("javascript/adblock.js");
		return adblock_js;
	}

	/**
	 * Reads the whole asset into memory in 8 KB chunks and decodes it with the platform default
	 * charset; any failure is logged and yields null.
	 */
	private String readFileFromeAssert(String fileName) {
		InputStream is = null;
		ByteArrayOutputStream out = null;
		String result = null;
		try {
			is = Browser.getBrowserApp().getApplicationContext().getResources()
					.getAssets().open(fileName);
			out = new ByteArrayOutputStream();
			byte[] buff = new byte[8192];
			while (true) {
				int numread = is.read(buff);
				// A count of -1 marks end of stream, and a zero count also ends the loop.
				if (numread <= 0) {
					break;
				}
				out.write(buff, 0, numread);
			}
			result = out.toString();
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public String buildABPElementHidingJS(List<String> selectors, String url) {
		String cssData = "";
		String js = "";
		try {
			String joined = Joiner.on(",").join(selectors);
			// Example: ["#ad", "div[id=\"x\"]"] joins to #ad,div[id="x"], which becomes
			// #ad,div[id=\"x\"]; cssData is then data:text/css,#ad,div[id=\"x\"]{ display: none
			// !important;}.
			String jsString = joined.replace("\"", "\\\"");
			cssData = "data:text/css," + jsString
					+ "{ display: none !important;}";
		} catch (OutOfMemoryError e) {
			return js;
		}
		if (adblock_js == null) {
			readAdBlockJs();
		}
		// String.replace substitutes every occurrence of the placeholder, not just the first.
		js = adblock_js.replace("replaceMeByCss", cssData);

		return js;
	}


	public void doABPhideElementPatch(BrowserWebView view, String url) {
		Log.i("insertAdblockPatch", "url:"+url);
		// The URL must be non-null; for any URL that matches none of these tests, nothing happens.
		if (url.indexOf("sina.cn") != -1 || "http://xueqiu.com/".equals(url) || url.indexOf("m.qidian.com") != -1) {
			if(adblock_patch_js == null){
				adblock_patch_js = readAdBlockPatchJs();
			}
			view.loadUrl(adblock_patch_js);
		}
	}

	/**
	 * @return the ad-block patch script read from the assets
	 */
	public String readAdBlockPatchJs() {
		adblock_patch_js = readFileFromeAssert("javascript/adblock_patch.js");
		return adblock_patch_js;
	}


	/**
	 * This mutates the caller's list in place, so the list must support Iterator.remove. Example:
	 * ["#ad", "", "undefined"] becomes ["#ad"] and the method returns true.
	 */
	public boolean verifyElementHidingSelectors(List<String> selectors){
		if (selectors == null || selectors.size() == 0) {
			return false;
		}
		Iterator<String> iter = selectors.iterator();
		while (iter.hasNext()) {
			String selector = iter.next();
			if (selector == null || "".equals(selector.toString()) || "undefined".equals(selector.toString())) {
				iter.remove();
			} 
		}
		if (selectors.size() > 0) {
			return true;
		}
		return false;
	}
}
