package com.lecloud.uploadservice.exception;

/** The device has no connected network when an upload is to start. */
public class NetworkUnavailableException extends Exception {

    public NetworkUnavailableException() {
        super("network unavailable");
    }
}
