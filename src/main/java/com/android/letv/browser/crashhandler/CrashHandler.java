package com.android.letv.browser.crashhandler;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.android.letv.browser.feedback.ErrorLogFeedBackAbilitys;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Catches what no thread of the app catches: writes the stack trace to the crash-log folder that
 * ErrorLogFeedBackAbilitys uploads, opens CrashActivity with it in the "log" extra, and ends the
 * process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler sInstance = new CrashHandler();

    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        String log = trace.toString();
        new ErrorLogFeedBackAbilitys(mContext, log).saveCrashLogToFile(log);

        Intent intent = new Intent(mContext, CrashActivity.class);
        intent.putExtra("log", log);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);

        Process.killProcess(Process.myPid());
    }
}
