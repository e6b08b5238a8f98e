package com.android.letv.browser.videoplayer.parser;

/**
 * Streams found for a page, in the shape VideoPlayerActivity takes as extras. A stream picked
 * up from the page itself has one segment and no known duration, thumbnail, ad or format
 * choice, so those stay empty.
 */
public class ParseUrlResult {

	private final String mUrl;
	private final String mFileName;
	private final String[] mVideoList;
	private int mDuration = 0;
	private String mVideoCapture;
	private String mAdUrl;
	private String mClickThrough;
	private String[] mFormatList;
	private String[] mFormatCodeList;
	private String mCurrentFormat;

	/**
	 * url is the page, fileName the title shown by the player, videoList the stream segments.
	 */
	public ParseUrlResult(String url, String fileName, String[] videoList) {
		mUrl = url;
		mFileName = fileName;
		mVideoList = videoList;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getFileName() {
		return mFileName;
	}

	public String[] getVideoList() {
		return mVideoList;
	}

	public int getDuration() {
		return mDuration;
	}

	public String getVideoCapture() {
		return mVideoCapture;
	}

	public String getAdUrl() {
		return mAdUrl;
	}

	public String getClickThrough() {
		return mClickThrough;
	}

	public String[] getFormatList() {
		return mFormatList;
	}

	public String[] getFormatCodeList() {
		return mFormatCodeList;
	}

	public String getCurrentFormat() {
		return mCurrentFormat;
	}
}
