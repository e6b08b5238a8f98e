/*
 * Opens a page URL from the launching intent in a full-screen WebView, with JavaScript on and a
 * fixed tablet user agent, and hands playback off to VideoPlayerActivity when a parse result
 * arrives through the ParseUrlListener callbacks. onSuccess copies each field of the result into
 * instance fields, and startPlayer then packs those fields into the player intent, so the fields
 * must be filled before startPlayer runs.
 */
package com.android.letv.browser.suggestHomePage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.letv.browser.videoplayer.VideoPlayerActivity;
import com.android.letv.browser.videoplayer.parser.ParseUrlError;
import com.android.letv.browser.videoplayer.parser.ParseUrlListener;
import com.android.letv.browser.videoplayer.parser.ParseUrlResult;

public class FilmTvPlayAct extends Activity implements ParseUrlListener {

	private String[] videoList;
	private String fileName;
	private String adUrl;
	private String videoCapture;
	private String clickThrough;
	private int duration;
	private String url;
	String defaultQuality = "high";
	private String currentFormat;
	private String[] formatList;
	private String[] formatCodeList;
	private String userAgent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("nqy", "FilmTvPlayAct onCreate");
		WebView webView = new WebView(this);
		setContentView(webView);
		Intent intent = getIntent();
		// The "data" extra must be a PlayData; if it is absent, the cast yields null and reading
		// its url throws.
		PlayData extra = (PlayData) intent.getExtra("data");
		webView.loadUrl(extra.url);
		Log.d("nqy", "FilmTvPlayAct url:" + extra.url);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.2; en-us; Xoom Build/HMJ25) AppleWebKit/535.13 (KHTML, like Gecko) Version/4.0 Safari/535.13");
		webView.setWebChromeClient(new FilmTvChromeClient(this));
		webView.setWebViewClient(new FilmTvWebViewClient(this));
	}

	private void startPlayer(int part) {
		Log.d("nqy", "FilmTvPlayAct startPlayer");
		// Each stored parse field travels under its own key, and part is passed through as given:
		// onSuccess passes -1.
		Intent i = new Intent(this, VideoPlayerActivity.class);
		i.putExtra("file_name", fileName);
		i.putExtra("duration", duration);
		i.putExtra("videoList", videoList);
		i.putExtra("ad_url", adUrl);
		i.putExtra("clickthrough", clickThrough);
		i.putExtra("ua", userAgent);
		i.putExtra("video_capture", videoCapture);
		i.putExtra("url", url);
		i.putExtra("part", part);
		i.putExtra("formatList", formatList);
		i.putExtra("formatCodeList", formatCodeList);
		i.putExtra("currentFormat", currentFormat);
		startActivity(i);
		// Finishing removes this page activity, so backing out of the player does not return to
		// it.
		finish();
	}

	@Override
	public void onSuccess(ParseUrlResult parseUrlResult) {
		if (parseUrlResult != null) {
			Log.d("nqy", "FilmTvPlayAct onSuccess");
			videoList = parseUrlResult.getVideoList();
			fileName = parseUrlResult.getFileName();
			duration = parseUrlResult.getDuration();
			videoCapture = parseUrlResult.getVideoCapture();
			formatList = parseUrlResult.getFormatList();
			adUrl = parseUrlResult.getAdUrl();
			clickThrough = parseUrlResult.getClickThrough();
			formatCodeList = parseUrlResult.getFormatCodeList();
			currentFormat = parseUrlResult.getCurrentFormat();
			url = parseUrlResult.getUrl();
			// With no video list, the player is not started and the activity does not finish, so
			// the page stays open.
			if (videoList == null)
				return;
			startPlayer(-1);
		} else {
			// A null result goes through the error callback with no error object, then a short
			// toast is shown and finish closes the activity.
			onError((ParseUrlError) null);
			Toast.makeText(this, "sorry,the video can't play", Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	@Override
	public void onError(ParseUrlError error) {
	}

}
