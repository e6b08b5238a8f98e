/*
 * Handles a tap on a push notification: the "action" extra selects what to open (0 or any unknown
 * value: the package's launch intent; 1: an intent parsed from a URI; 2: a web URL; 3: a scheme
 * URI). The chosen Intent is started only if some activity resolves it. Afterwards, if
 * AppInfoManager knows the package, the click is reported to the current push component through a
 * service start. That report is sent whether or not an activity was started.
 */
package com.quadatec.stvpush.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.net.URISyntaxException;

import com.quadatec.stvpush.manager.AppInfoManager;
import com.quadatec.stvpush.model.AppEntity;
import com.quadatec.stvpush.util.LogUtils;
import com.quadatec.stvpush.util.SystemUtils;

public class ClickNoticeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.i("receive click notification event.");
        Intent actIntent = null;
        // A missing "action" extra defaults to 0, which behaves as launching the app.
        int act = intent.getIntExtra("action", 0);
        String appId = intent.getStringExtra("app_id");
        long msgId = intent.getLongExtra("msg_id", 0);
        String packageName = intent.getStringExtra("pkg");
        switch (act) {
            case 0:// start app
                // getLaunchIntentForPackage returns null for a package without a launcher
                // activity, leaving actIntent null so nothing is started.
                actIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                break;
            case 1:// custom intent
                String intentUri = intent.getStringExtra("intent_uri");
                if (intentUri != null) {
                    try {
                        actIntent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
                        // setFlags replaces any flags parsed from the URI; NEW_TASK is required
                        // because the activity is started from a receiver context, not an
                        // activity.
                        actIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } catch (URISyntaxException e) {
                        // On a parse failure actIntent stays null, so no activity starts, but the
                        // click is still reported below.
                        LogUtils.d("bad intent uri : " + intentUri);
                    }
                }
                break;
            case 2:// open web page in browser
                String webUri = intent.getStringExtra("web_uri");
                actIntent = new Intent(Intent.ACTION_VIEW);
                actIntent.setData(Uri.parse(webUri));
                actIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case 3:// scheme
                String scheme = intent.getStringExtra("scheme_uri");
                LogUtils.d("scheme : " + scheme);
                if (scheme != null) {
                    actIntent = new Intent(Intent.ACTION_VIEW);
                    actIntent.setData(Uri.parse(scheme));
                    actIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                break;
            default:
                actIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                break;

        }
        // check intent can be started
        PackageManager pm =  context.getPackageManager();
        ComponentName cn = null;
        if (actIntent != null) {
            // resolveActivity returns null when no installed activity matches, which prevents
            // startActivity from throwing ActivityNotFoundException.
            cn = actIntent.resolveActivity(pm);
        }
        if (cn != null) {
            context.startActivity(actIntent);
        }
        // Only packages registered with AppInfoManager get a click report.
        AppEntity app = AppInfoManager.getAppByPkg(packageName);
        if (app != null) {
            Intent i = new Intent();
            i.setComponent(SystemUtils.getPushComponent(context));
            i.putExtra("app_id", appId);
            i.putExtra("msg_id", msgId);
            i.putExtra("pkg", packageName);
            i.putExtra("extra_push", "com.quadatec.stvpush.EXTRA_VALUE_CLICKNOTICE");
            context.startService(i);
        }
        
    }

}
