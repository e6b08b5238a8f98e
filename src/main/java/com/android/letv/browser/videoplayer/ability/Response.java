/*
 * A plain mutable holder for one video lookup result: titles and URLs, format and video lists, ad
 * fields, a referer and a JSON header object. Each setter stores the reference it is given and
 * each getter returns that same reference, so whoever fills it and whoever reads it share the
 * arrays and the JSONObject. Every field starts unset until a setter runs, and no method checks or
 * converts values.
 */
package com.android.letv.browser.videoplayer.ability;

import org.json.JSONObject;

public class Response {

	private String mSource;
	private String mUrl;
	private String mTitle;
	private String mCnote;
	private String mThumbUrl;
	private String mType;
	private String mTs;
	private String mTe;
	private String mCurrentFormat;
	private String mPt;
	/**
	 * Unlike the object fields, which start as null, the duration starts at 0 until setDuration is
	 * called.
	 */
	private int mDuration;
	
	/**
	 * The three arrays are stored exactly as passed, so a change made later to the caller's array
	 * shows up through the getter.
	 */
	private String[] mVideoList;
	private String[] mFormatList;
	private String[] mFormatCodeList;
	private String mADUrl;
	private String mADClickThrough;
	
	private String mReferer;
	/**
	 * Kept as a parsed JSONObject rather than text, so readers can query keys without parsing
	 * again.
	 */
	private JSONObject mHeader;

	public String getSource() {
		return mSource;
	}

	public void setSource(String mSource) {
		this.mSource = mSource;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	
	public String[] getFormatList() {
		return mFormatList;
	}

	public void setFormatList(String[] mFormatList) {
		this.mFormatList = mFormatList;
	}

	public String[] getFormatCodeList() {
		return mFormatCodeList;
	}

	public void setFormatCodeList(String[] mFormatCodeList) {
		this.mFormatCodeList = mFormatCodeList;
	}

	public String getType() {
		return mType;
	}

	public void setType(String mType) {
		this.mType = mType;
	}

	public String[] getVideoList() {
		return mVideoList;
	}

	public void setVideoList(String[] mVideoList) {
		this.mVideoList = mVideoList;
	}

	public String getTs() {
		return mTs;
	}

	public void setTs(String mTs) {
		this.mTs = mTs;
	}

	public String getTe() {
		return mTe;
	}

	public void setTe(String mTe) {
		this.mTe = mTe;
	}

	public int getDuration() {
		return mDuration;
	}

	public void setDuration(int mDuration) {
		this.mDuration = mDuration;
	}

	public String getCnote() {
		return mCnote;
	}

	public void setCnote(String mCnote) {
		this.mCnote = mCnote;
	}

	public String getThumbUrl() {
		return mThumbUrl;
	}

	public void setThumbUrl(String mThumbUrl) {
		this.mThumbUrl = mThumbUrl;
	}

	public String getCurrentFormat() {
		return mCurrentFormat;
	}

	public void setCurrentFormat(String mCurrentFormat) {
		this.mCurrentFormat = mCurrentFormat;
	}
	
	public String getPt() {
		return mPt;
	}

	public void setPt(String mPt) {
		this.mPt = mPt;
	}

	public String getADUrl() {
		return mADUrl;
	}

	public void setADUrl(String mADUrl) {
		this.mADUrl = mADUrl;
	}

	public String getADClickThrough() {
		return mADClickThrough;
	}

	public void setADClickThrough(String mADClickThrough) {
		this.mADClickThrough = mADClickThrough;
	}

	public String getReferer() {
		return mReferer;
	}

	public void setReferer(String mReferer) {
		this.mReferer = mReferer;
	}

	public JSONObject getHeader() {
		return mHeader;
	}

	public void setHeader(JSONObject mHeader) {
		this.mHeader = mHeader;
	}
}
