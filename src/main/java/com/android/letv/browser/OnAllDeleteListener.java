/*
 * Callback fired when the play history list is found empty.
 */
package com.android.letv.browser;

interface OnAllDeleteListener {
	void onAllDelete();
}
