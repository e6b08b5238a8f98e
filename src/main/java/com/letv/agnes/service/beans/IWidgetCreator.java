package com.letv.agnes.service.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * IWidget's CREATOR: reads id, title, subtitle and extras in the order writeToParcel writes them.
 */
class IWidgetCreator implements Parcelable.Creator<IWidget> {
	@Override
	public IWidget createFromParcel(Parcel source) {
		long id = source.readLong();
		String title = source.readString();
		String subtitle = source.readString();
		Map extras = source.readHashMap(IWidget.class.getClassLoader());
		return new IWidget(id, title, subtitle, extras);
	}

	@Override
	public IWidget[] newArray(int size) {
		return new IWidget[size];
	}
}
