package com.lecloud.uploadservice.exception;

/** An upload that cannot be prepared, e.g. files that cannot be zipped or are too large. */
public class UploadException extends Exception {

    public UploadException(String message) {
        super(message);
    }

    public UploadException(String message, Throwable cause) {
        super(message, cause);
    }
}
