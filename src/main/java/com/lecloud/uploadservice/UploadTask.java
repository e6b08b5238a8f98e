/*
 * Base of one upload job. UploadService creates it, calls init with the start Intent, and runs it
 * on a pool thread. run checks connectivity, calls the subclass's upload, and sends one final
 * report: COMPLETED, CANCELLED or ERROR. It then tells UploadService.taskCompleted. shouldContinue
 * is shared between the thread that calls cancel and the running upload, and subclasses poll it
 * between steps.
 */
package com.lecloud.uploadservice;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.lecloud.uploadservice.exception.NetworkUnavailableException;

/**
 * One upload, run on UploadService's pool: checks the network, sends (subclass), and reports
 * progress, completion, error or cancellation through UploadService.sendBroadcast.
 */
public abstract class UploadTask implements Runnable {

    protected UploadTaskParameters params;
    /**
     * volatile, so a cancel from another thread is seen by the running upload loop.
     */
    protected volatile boolean shouldContinue = true;
    private long lastProgressNotificationTime;

    public UploadTask() {
    }

    /**
     * Must be called before run, because every report and the final taskCompleted read the id from
     * params.
     */
    protected void init(Intent intent) {
        params = UploadTaskParameters.fromBundle(intent.getBundleExtra(UploadService.PARAM_TASK_PARAMETERS));
    }

    /** Sends the upload; returns the server's answer. Stops early when shouldContinue turns false. */
    protected abstract CdeServerResponse upload() throws Exception;

    @Override
    public final void run() {
        try {
            if (!isNetworkConnected(UploadService.getContext())) {
                throw new NetworkUnavailableException();
            }
            CdeServerResponse response = upload();
            // A cancel can land after upload has returned, and that still counts as cancelled.
            // COMPLETED carries 1 of 1 bytes, so its percent reads 100.
            if (shouldContinue) {
                broadcast(new BroadcastData(BroadcastData.Status.COMPLETED, new UploadInfo(params.getId(), 1, 1))
                        .setServerResponse(response));
            } else {
                broadcast(new BroadcastData(BroadcastData.Status.CANCELLED, new UploadInfo(params.getId(), 0, 0)));
            }
        } catch (Exception e) {
            // An exception thrown after a cancel, for example from a stream cut short, is reported
            // as a cancellation, not an error.
            if (shouldContinue) {
                broadcast(new BroadcastData(BroadcastData.Status.ERROR, new UploadInfo(params.getId(), 0, 0))
                        .setException(e));
            } else {
                broadcast(new BroadcastData(BroadcastData.Status.CANCELLED, new UploadInfo(params.getId(), 0, 0)));
            }
        } finally {
            // Placed in finally, so the service hears that the task ended even when a report
            // throws.
            UploadService.taskCompleted(params.getId());
        }
    }

    public void cancel() {
        shouldContinue = false;
    }

    /**
     * Lets a subclass reset the throttle clock. Setting it to 0, for instance, lets the next
     * progress report through at once.
     */
    protected void setLastProgressNotificationTime(long time) {
        lastProgressNotificationTime = time;
    }

    /** Reports progress, at most once per PROGRESS_REPORT_INTERVAL, and always at the end. */
    protected void progress(long uploadedBytes, long totalBytes) {
        long now = SystemClock.uptimeMillis();
        // Drops a report that comes within PROGRESS_REPORT_INTERVAL of the last sent one while
        // bytes remain. A report with uploaded >= total always passes. For example, with the last
        // report at 1000 ms, a mid-upload call before 1000 + interval is skipped.
        if (uploadedBytes < totalBytes && now - lastProgressNotificationTime < UploadService.PROGRESS_REPORT_INTERVAL) {
            return;
        }
        lastProgressNotificationTime = now;
        broadcast(new BroadcastData(BroadcastData.Status.IN_PROGRESS, new UploadInfo(params.getId(), uploadedBytes, totalBytes)));
    }

    private void broadcast(BroadcastData data) {
        Intent intent = new Intent(UploadService.getActionBroadcast());
        intent.putExtra(UploadService.PARAM_BROADCAST_DATA, data);
        UploadService.sendBroadcast(intent);
    }

    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
