package com.android.letv.browser.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking image loader for background work (the blurred album background). A downloaded image
 * is kept as a file under the cache directory, named by the md5 of its url, and read from there
 * on later calls. Must not be called on the UI thread.
 */
public class ImageDownloadManager {
	private static final String TAG = ImageDownloadManager.class.getSimpleName();

	private static final int TIMEOUT = 15000;

	private static ImageDownloadManager sInstance;

	private final File mCacheDir;

	private ImageDownloadManager(Context context) {
		mCacheDir = new File(context.getCacheDir(), "images");
	}

	public static synchronized ImageDownloadManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ImageDownloadManager(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * Returns the image at url from the file cache, or downloads and caches it. Null when url is
	 * empty or the image cannot be fetched or decoded.
	 */
	public Bitmap getBitmap(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		File file = new File(mCacheDir, DigestUtils.md5(url));
		if (file.exists()) {
			Bitmap cached = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (cached != null) {
				return cached;
			}
			file.delete();
		}
		if (!download(url, file)) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	private boolean download(String url, File file) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		File tmp = new File(file.getAbsolutePath() + ".tmp");
		try {
			if (!mCacheDir.exists() && !mCacheDir.mkdirs()) {
				return false;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			out = null;
			// Renamed only when complete, so a broken transfer never looks like a cached image.
			return tmp.renameTo(file);
		} catch (Exception e) {
			Log.w(TAG, "image download failed: " + url, e);
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
			tmp.delete();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
