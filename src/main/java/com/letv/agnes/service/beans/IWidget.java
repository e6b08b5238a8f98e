/*
 * Carries a widget's id, title, subtitle and untyped extras map across process boundaries as a
 * Parcelable, with CREATOR rebuilding instances from a parcel.
 */
package com.letv.agnes.service.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class IWidget implements Parcelable {
	private long id;

	private String title;

	private String subtitle;

	private Map extras;

	public Map getExtras() {
		return extras;
	}

	public IWidget() {
	}

	public IWidget(long id, String title, String subtitle, Map extras) {
		this.id = id;
		this.title = title;
		this.subtitle = subtitle;
		this.extras = extras;

	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(title);
		dest.writeString(subtitle);
		dest.writeMap(extras);

	}

	public static final Creator<IWidget> CREATOR = new IWidgetCreator();
}
