/*
 * Sets up the push process through a process-wide singleton that keeps the first context it is
 * given. init asks SystemUtils which component hosts the push service. When that package is not
 * the built-in one, init schedules a one-shot check alarm and registers AlarmReceiver for the
 * reinit and check actions. When the host is this app, init loads the registered apps, installs a
 * crash handler, prunes old logs and starts the service component.
 */
package com.quadatec.stvpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.quadatec.stvpush.manager.AppInfoManager;
import com.quadatec.stvpush.receiver.AlarmReceiver;
import com.quadatec.stvpush.receiver.StvPushReceiver;
import com.quadatec.stvpush.util.LogUtils;
import com.quadatec.stvpush.util.StorageUtils;
import com.quadatec.stvpush.util.StringUtils;
import com.quadatec.stvpush.util.SystemUtils;

import java.io.File;

public class PushApplication {
    private Context                 mContext;
    private AlarmReceiver mAlarmReceiver = new AlarmReceiver();
    private StvPushReceiver       mPushReceiver = new StvPushReceiver();
    private static PushApplication  sInstance;
    
    private PushApplication(Context context) {
        mContext = context;
    }
    
    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public synchronized static PushApplication getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushApplication(context);
        }
        return sInstance;
    }
    
    public void init() {
        //如果推送包不是内置包，注册广播；如果推送包为本应用，启动服务
        ComponentName name = SystemUtils.getPushComponent(mContext);
        LogUtils.i("The push package name is : " + name.getPackageName());
        if(!"com.quadatec.stvpush".equals(name.getPackageName())){
            setCheckRunning(mContext);
            registerCommonReceiver(mContext);
        }
        
        // This check is independent of the one above: both branches run when the host is this app
        // and its package differs from the built-in name.
        if (mContext.getPackageName().equals(name.getPackageName())) {
            AppInfoManager.initApps(mContext);
            // Installed before the service starts, so from here on uncaught exceptions in this
            // process go to ExceptionHandler.
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(mContext));
            handleLog(); 
            
            //启动服务
            Intent intent = new Intent();
            intent.setComponent(name);
            mContext.startService(intent);
        }
    }
    
    
    private void registerCommonReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(context.getPackageName()
                + ".ACTION_REINIT");
        filter.addAction(context.getPackageName()
                + ".ACTION_CHECK_RUNNING");
        // Android 8+: the app's own alarms and clicks only (Android 14 requires the mark)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(mAlarmReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mAlarmReceiver, filter);
        }
    }
    
    /**
     * 10分钟后检查推送服务是否运行
     */
    private void setCheckRunning(Context context) {
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        intent.setAction(context.getPackageName()
                + ".ACTION_CHECK_RUNNING");
        // Request code 0 with the same action yields the same PendingIntent on each call, so a
        // later init replaces the pending alarm instead of adding a second one.
        PendingIntent pendIntent = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // 10 × 60 × 1000 = 600,000 ms after now on the boot-relative clock, which keeps counting
        // during sleep; the wakeup type wakes the device to deliver the alarm once.
        long firstime = SystemClock.elapsedRealtime() + 10 * 60 * 1000;
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime,
                pendIntent);
    }
    
    // 删除超过7天或名称不是日期的日志文件
    private void handleLog(){
        String path = StorageUtils.getLogDir();
        if(path != null){
            File dir = new File(path);
            if(dir.exists() && dir.isDirectory()){
                File[] subFiles = dir.listFiles();
                for(File file : subFiles){
                    String name = file.getName();
                    // A name of exactly eight characters is parsed as a yyyyMMdd day; a parse
                    // result of 0 is treated the same as an expired file.
                    if(name != null && 8 == name.length()){
                        long timestamp = StringUtils.parseDate(name, "yyyyMMdd");
                        // 1000 × 60 × 60 × 24 × 7 = 604,800,000 ms, which still fits in an int.
                        if(0 == timestamp || (System.currentTimeMillis() - timestamp) >= 1000 * 60 * 60 * 24 * 7){
                            file.delete();
                        }
                    }else{
                        file.delete();
                    }
                    
                }
            }
        }
    }
}
