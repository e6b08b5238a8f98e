package com.android.letv.browser.videoplayer.parser;

/**
 * Receives the outcome of finding the playable streams of a web page.
 */
public interface ParseUrlListener {
	void onSuccess(ParseUrlResult result);

	void onError(ParseUrlError error);
}
