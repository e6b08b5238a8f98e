/*
 * Checked exception with no state of its own; each of its four constructors forwards the optional
 * detail message and cause to Exception.
 */
package com.letv.adlib.model.exceptions;

public class AdParamsException extends Exception {

	public AdParamsException() {
		super();
	}

	public AdParamsException(String detailMessage) {
		super(detailMessage);
	}

	public AdParamsException(Throwable throwable) {
		super(throwable);
	}

	public AdParamsException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
