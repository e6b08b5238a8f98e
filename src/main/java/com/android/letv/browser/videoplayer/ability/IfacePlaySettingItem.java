package com.android.letv.browser.videoplayer.ability;

/**
 * One row of the play settings (IfacePlaySettingParser): a site (name, address area), whether its
 * videos play in the browser's player (state), and the user agents to parse and to visit it with.
 */
public class IfacePlaySettingItem {
	private String mName;
	private boolean mState;
	private String mAreaName;
	private String mUA;
	private String mVisitUA;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public boolean getState() {
		return mState;
	}

	public void setState(boolean state) {
		mState = state;
	}

	public String getAreaName() {
		return mAreaName;
	}

	public void setAreaName(String areaName) {
		mAreaName = areaName;
	}

	public String getUA() {
		return mUA;
	}

	public void setUA(String ua) {
		mUA = ua;
	}

	public String getVisitUA() {
		return mVisitUA;
	}

	public void setVisitUA(String visitUA) {
		mVisitUA = visitUA;
	}
}
