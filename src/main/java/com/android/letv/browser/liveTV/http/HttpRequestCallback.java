/*
 * Receives lifecycle events of an HTTP request, each tagged with its integer request type.
 */
package com.android.letv.browser.liveTV.http;

public interface HttpRequestCallback {
	public abstract void onStart(int type);
	public abstract void onSuccess(int type, String result, Object extraInformation);
	public abstract void onError(int type, int error);
	public abstract void onCancel(int type);
}
