/*
 * An uncaught-exception handler. It logs the throwable, appends a header line and the stack trace
 * to a per-day file, then hands off to the handler that was the default when it was built.
 */
package com.quadatec.stvpush;

import android.content.Context;

import com.quadatec.stvpush.util.LogUtils;
import com.quadatec.stvpush.util.StorageUtils;
import com.quadatec.stvpush.util.StringUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes an uncaught exception to the day's log file (log dir, named yyyyMMdd), then lets the
 * handler that was there before end the process.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Context mContext;
    private final Thread.UncaughtExceptionHandler mDefault;

    public ExceptionHandler(Context context) {
        mContext = context;
        // Captured at construction. Installing this object as the default afterwards leaves this
        // reference on the earlier handler.
        mDefault = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtils.e(ex);
        long now = System.currentTimeMillis();
        File log = new File(StorageUtils.getLogDir(), StringUtils.formatDate(now, "yyyyMMdd"));
        PrintWriter out = null;
        try {
            // Opens in append mode, so several crashes on one day add to the same file. The day's
            // file name and the header come from the same timestamp.
            out = new PrintWriter(new FileWriter(log, true));
            out.println(StringUtils.formatDate(now, "yyyy-MM-dd HH:mm:ss") + " " + mContext.getPackageName()
                    + " thread " + thread.getName());
            ex.printStackTrace(out);
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            if (out != null) {
                out.close();
            }
        }
        // With no earlier handler, nothing more is done here.
        if (mDefault != null) {
            mDefault.uncaughtException(thread, ex);
        }
    }
}
