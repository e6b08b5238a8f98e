package com.quadatec.stvpush.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one thread that connects and writes to the push server, so frames go out in order.
 */
public class SenderExecutor {
    private static SenderExecutor sInstance;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static synchronized SenderExecutor getInstance() {
        if (sInstance == null) {
            sInstance = new SenderExecutor();
        }
        return sInstance;
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
