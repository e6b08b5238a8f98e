package com.lecloud.uploadservice;

/** Hears how an upload goes; every call names the upload by its id. */
public interface UploadStatusListener {

    void onProgress(String uploadId, int percent);

    /** code: 5 zip error, 6 server error, 17 no network, 18 other upload error. */
    void onError(String uploadId, int code, String message);

    void onCompleted(String uploadId);

    void onCancelled(String uploadId);
}
