package com.android.letv.browser.suggestHomePage;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.letv.browser.videoplayer.parser.ParseUrlError;
import com.android.letv.browser.videoplayer.parser.ParseUrlResult;

import java.util.Locale;

/**
 * Keeps navigation inside the WebView of FilmTvPlayAct and watches the resources the page
 * loads. The first one that is a video stream is reported to the activity as the result; a
 * failure of the main page is reported as an error.
 */
public class FilmTvWebViewClient extends WebViewClient {

	private static final String[] VIDEO_SUFFIXES = { ".mp4", ".m3u8", ".flv", ".3gp", ".webm", ".mkv" };

	private FilmTvPlayAct mActivity;
	private boolean mReported = false;

	public FilmTvWebViewClient(FilmTvPlayAct activity) {
		mActivity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
		if (!mReported && isVideo(url)) {
			mReported = true;
			mActivity.onSuccess(new ParseUrlResult(view.getUrl(), view.getTitle(), new String[] { url }));
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		if (!mReported) {
			mReported = true;
			mActivity.onError(new ParseUrlError(errorCode + " " + description + ": " + failingUrl));
		}
	}

	private static boolean isVideo(String url) {
		String path = Uri.parse(url).getPath();
		if (path == null) {
			return false;
		}
		path = path.toLowerCase(Locale.US);
		for (String suffix : VIDEO_SUFFIXES) {
			if (path.endsWith(suffix)) {
				return true;
			}
		}
		return false;
	}
}
