package com.android.letv.browser.common.modules.asynchandler;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a job's background part on a worker thread and then its UI part on the main thread,
 * after a delay; a job that has not finished yet can be taken back.
 */
public class AsyncUIHandler {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor();

    /** run() is called on the worker thread, then postUi() on the main thread. */
    public abstract static class AsyncJob {
        private volatile boolean mCancelled;
        private final Runnable mStart = new Runnable() {
            @Override
            public void run() {
                sWorker.execute(mBackground);
            }
        };
        private final Runnable mBackground = new Runnable() {
            @Override
            public void run() {
                AsyncJob.this.run();
                sMainHandler.post(mUi);
            }
        };
        private final Runnable mUi = new Runnable() {
            @Override
            public void run() {
                if (!mCancelled) {
                    postUi();
                }
            }
        };

        public abstract void run();

        public abstract void postUi();
    }

    public static void postDelayed(AsyncJob job, int delayMillis) {
        job.mCancelled = false;
        sMainHandler.postDelayed(job.mStart, delayMillis);
    }

    /** Takes back the job's pending start and its pending UI part. */
    public static void removeCallbacks(AsyncJob job) {
        if (job == null) {
            return;
        }
        job.mCancelled = true;
        sMainHandler.removeCallbacks(job.mStart);
        sMainHandler.removeCallbacks(job.mUi);
    }
}
