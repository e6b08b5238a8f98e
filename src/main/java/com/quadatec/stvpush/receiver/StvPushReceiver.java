/*
 * Reacts to three system broadcasts: package removal, connectivity change and power-save mode
 * change. A connectivity change starts whichever component SystemUtils reports as the push
 * component, while a power-save change starts this app's StvPushService; both carry the
 * net-changed value. On removal, if the removed package hosted the push component, the component
 * is refreshed and a reinit alarm is scheduled after a random delay under 3 seconds; AlarmReceiver
 * handles that alarm by calling PushApplication init. A true uninstall of a known app is also
 * passed to StvPushService for unregistration.
 */
package com.quadatec.stvpush.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.quadatec.stvpush.manager.AppInfoManager;
import com.quadatec.stvpush.model.AppEntity;
import com.quadatec.stvpush.service.StvPushService;
import com.quadatec.stvpush.util.LogUtils;
import com.quadatec.stvpush.util.SystemUtils;

import java.util.Random;

public class StvPushReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.v(context.getPackageName() + " receiver Broadcast Action : " + action);
        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            handleRemove(context, intent);
        }
        else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            ComponentName pushComp = SystemUtils.getPushComponent(context);
            if (!"com.quadatec.stvpush.ACTION_SERVICE_PUSH".equals(pushComp.getPackageName())) {
                Intent i = new Intent();
                i.setComponent(pushComp);
                i.putExtra("extra_push", "com.quadatec.stvpush.EXTRA_VALUE_NET_CHANGED");
                context.startService(i);
            }
        }
        else if ("android.os.action.POWER_SAVE_MODE_CHANGED".equals(action)) {
            Intent i = new Intent(context, StvPushService.class);
            i.putExtra("extra_push", "com.quadatec.stvpush.EXTRA_VALUE_NET_CHANGED");
            context.startService(i);
        }
    }

    private void handleRemove(Context context, Intent intent) {
        // Removal handling is skipped entirely while the push component's package is
        // com.quadatec.stvpush itself.
        if ("com.quadatec.stvpush".equals(SystemUtils.getPushComponent(context).getPackageName())) {
            return;
        }
        Bundle bundle = intent.getExtras();
        String dataString = intent.getDataString();
        if (dataString != null) {
            // Package broadcasts carry data of the form "package:<name>", so stripping the prefix
            // leaves the bare name, e.g. "package:com.example.tv" becomes "com.example.tv".
            String packageName = dataString.replace("package:", "");
            // the uninstall app is running push service, need refresh it.
            ComponentName pushComponent = SystemUtils.getPushComponent(context);
            LogUtils.i("pkg:" + packageName + "   pushcomp:" + pushComponent.getPackageName());
            if (pushComponent != null && packageName != null
                    && pushComponent.getPackageName().equals(packageName)) {
                LogUtils.i("The app of running push service is removed.");
                SystemUtils.refreshPushComponent();
                
                // random delay of up to 3 seconds before starting the new push service
                Random random = new Random();
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent i = new Intent(context.getPackageName() + ".ACTION_REINIT");
                PendingIntent pi = PendingIntent.getBroadcast(context, 0, i,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // nextInt(3000) gives 0 to 2999 ms; request code 0 with FLAG_UPDATE_CURRENT means
                // a second removal replaces a pending reinit rather than adding another one.
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                        + random.nextInt(3000), pi);
            }
            
            // EXTRA_REPLACING is true when the removal is part of an app update, in which case the
            // app's registration is kept and only a full uninstall is reported.
            boolean replacing = bundle.getBoolean(Intent.EXTRA_REPLACING);
            LogUtils.v("Receiver Broadcast Action : remove replacing=" + replacing);
            if (!replacing) {// remove
                AppEntity app = AppInfoManager.getAppByPkg(packageName);
                if (app != null) {
                    LogUtils.i("remove package name is " + packageName);
                    Intent ii = new Intent(context, StvPushService.class);
                    ii.putExtra("extra_push",
                            "com.quadatec.stvpush.EXTRA_VALUE_REMOVE_PKG");
                    ii.putExtra("app_id", app.getAppId());
                    ii.putExtra("pkg", packageName);
                    ii.putExtra("app_key", "");
                    ii.putExtra("value_regid", app.getRegId());
                    context.startService(ii);
                }
            }
        }
    }

}
