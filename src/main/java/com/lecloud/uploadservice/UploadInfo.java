/*
 * An immutable snapshot of one upload's byte counts under its id. BroadcastData parcels the
 * counts, and getProgressPercent turns them into a whole percent.
 */
package com.lecloud.uploadservice;

/** Where an upload stands. */
public class UploadInfo {

    private final String uploadId;
    private final long uploadedBytes;
    private final long totalBytes;

    public UploadInfo(String uploadId, long uploadedBytes, long totalBytes) {
        this.uploadId = uploadId;
        this.uploadedBytes = uploadedBytes;
        this.totalBytes = totalBytes;
    }

    public String getUploadId() {
        return uploadId;
    }

    public int getProgressPercent() {
        // Multiplies before dividing, in long arithmetic. For example, 512 of 2048 bytes gives
        // 51200 / 2048 = 25. A total of zero or less gives 0 rather than dividing by zero.
        return totalBytes <= 0 ? 0 : (int) (uploadedBytes * 100 / totalBytes);
    }

    long getUploadedBytes() {
        return uploadedBytes;
    }

    long getTotalBytes() {
        return totalBytes;
    }
}
