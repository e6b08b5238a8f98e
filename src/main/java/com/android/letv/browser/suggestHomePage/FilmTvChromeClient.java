package com.android.letv.browser.suggestHomePage;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the title of the page being searched for a video as the title of FilmTvPlayAct.
 */
public class FilmTvChromeClient extends WebChromeClient {

	private FilmTvPlayAct mActivity;

	public FilmTvChromeClient(FilmTvPlayAct activity) {
		mActivity = activity;
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		mActivity.setTitle(title);
	}
}
