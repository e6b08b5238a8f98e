package com.lecloud.uploadservice;

import android.content.Intent;

import java.util.Map;
import java.util.UUID;

/** An upload of one file with form fields to a server, started on UploadService's pool. */
public class MultipartUploadRequest {

    protected final UploadTaskParameters params;
    protected UploadStatusListener listener;
    private final String serverUrl;

    public MultipartUploadRequest(String uploadId, String serverUrl) {
        this.serverUrl = serverUrl;
        this.params = new UploadTaskParameters(uploadId == null ? UUID.randomUUID().toString() : uploadId,
                serverUrl, null, null, null);
    }

    /** Queues the upload of filePath (sent as fileName) with the fields; returns the upload id. */
    public String startUpload(String filePath, String fileName, Map<String, String> fields) {
        UploadTaskParameters task = new UploadTaskParameters(params.getId(), serverUrl, filePath, fileName, fields);
        Intent intent = new Intent(UploadService.getActionUpload());
        intent.putExtra(UploadService.PARAM_TASK_CLASS, MultipartUploadTask.class.getName());
        intent.putExtra(UploadService.PARAM_TASK_PARAMETERS, task.toBundle());
        UploadService.setUploadStatusListener(params.getId(), listener);
        UploadService.onStartCommand(intent);
        return params.getId();
    }
}
