package com.android.letv.browser.videoplayer.ability;

/**
 * The parse service's error answer, {"error":int,"code":str,"description":str}, as FLVCDTask
 * reads it and hands it to RequestCallBack.onError.
 */
public class Error {
	private int mError;
	private String mCode;
	private String mDescription;

	public int getError() {
		return mError;
	}

	public void setError(int error) {
		mError = error;
	}

	public String getCode() {
		return mCode;
	}

	public void setCode(String code) {
		mCode = code;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}
}
