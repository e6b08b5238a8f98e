package com.android.letv.browser.videoplayer.parser;

/**
 * Why a page gave no playable stream; the message describes the failure.
 */
public class ParseUrlError extends Exception {

	private static final long serialVersionUID = 1L;

	public ParseUrlError(String description) {
		super(description);
	}
}
