package com.android.letv.browser.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads home-page tile images into ImageViews. The view shows the default image at once; the
 * download runs on a small thread pool and is applied only if the view's tag still equals the
 * url, so a view reused for another item never gets a stale picture. Bitmaps stay in a memory
 * cache keyed by url.
 */
public class ImageDownloadManager2 {
	private static final String TAG = ImageDownloadManager2.class.getSimpleName();

	private static final int TIMEOUT = 15000;

	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);

	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	/**
	 * A quarter of the heap, counted in kilobytes.
	 */
	private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 4)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight() / 1024;
		}
	};

	/**
	 * Tags the view with url and shows the cached bitmap, or defaultResId while the download
	 * runs. A failed download leaves the default image.
	 */
	public static void get(final ImageView imageView, final String url, final int defaultResId) {
		if (imageView == null) {
			return;
		}
		imageView.setTag(url);
		Bitmap cached = TextUtils.isEmpty(url) ? null : sCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(defaultResId);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap == null) {
					return;
				}
				sCache.put(url, bitmap);
				sHandler.post(new Runnable() {

					@Override
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = conn.getInputStream();
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			Log.w(TAG, "image download failed: " + url, e);
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
