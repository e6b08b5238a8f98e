/*
 * Wraps Android system services for the push client's questions about the device, the network and
 * packages. Only the choice of the shared push service is remembered, in a static field guarded by
 * the class lock. Everything else reads fresh system state on each call. The power and
 * connectivity helpers treat a missing system service as absent (null, false or "NONE") instead of
 * failing.
 */
package com.quadatec.stvpush.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.quadatec.stvpush.service.StvPushService;

import java.util.List;

public class SystemUtils {

    /** The action every app hosting the push service declares on it. */
    private static final String ACTION_SERVICE_PUSH = "com.quadatec.stvpush.ACTION_SERVICE_PUSH";

    /**
     * Guarded by the class lock: both methods that touch it are static synchronized.
     */
    private static ComponentName sPushComponent;

    /**
     * The push service all apps on the device share: among the installed services declaring
     * ACTION_SERVICE_PUSH, the one of the app installed first; this app's own service when none is
     * found. Kept until refreshPushComponent.
     */
    public static synchronized ComponentName getPushComponent(Context context) {
        if (sPushComponent == null) {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> services = pm.queryIntentServices(new Intent(ACTION_SERVICE_PUSH), 0);
            // Holds the earliest install time seen so far; starting at Long.MAX_VALUE lets any
            // real time win.
            long first = Long.MAX_VALUE;
            if (services != null) {
                for (ResolveInfo info : services) {
                    // A package that cannot be looked up gets MAX_VALUE - 1. It loses to any
                    // service with a real install time and to an earlier failed one, but wins when
                    // it is the only candidate.
                    long installed = Long.MAX_VALUE - 1;
                    try {
                        installed = pm.getPackageInfo(info.serviceInfo.packageName, 0).firstInstallTime;
                    } catch (PackageManager.NameNotFoundException e) {
                        LogUtils.e(e);
                    }
                    // Strict < keeps the earlier-listed service when two share an install time.
                    if (installed < first) {
                        first = installed;
                        sPushComponent = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
                    }
                }
            }
            // Reached when the query finds nothing. This fallback is cached as well, until
            // refreshPushComponent clears it.
            if (sPushComponent == null) {
                sPushComponent = new ComponentName(context.getPackageName(), StvPushService.class.getName());
            }
        }
        return sPushComponent;
    }

    /** Forgets the chosen push service, e.g. when its app was removed. */
    public static synchronized void refreshPushComponent() {
        sPushComponent = null;
    }

    /**
     * Makes a new, not yet acquired lock on each call; the caller acquires and releases it.
     */
    public static PowerManager.WakeLock getWakeLock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return null;
        }
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "StvPush:socket");
        // Not reference counted: one release undoes any number of acquire calls.
        wakeLock.setReferenceCounted(false);
        return wakeLock;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // An active network that is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isPowerSaveMode(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isPowerSaveMode();
    }

    /** "WIFI", "MOBILE", "ETHERNET" ..., or "NONE" without a network. */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null ? "NONE" : info.getTypeName();
    }

    /** Who provides the network: the Wi-Fi network's name, the mobile operator, or the type. Never null. */
    public static String getNetworkVendor(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null) {
            return "NONE";
        }
        String vendor = null;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifi = wm == null ? null : wm.getConnectionInfo();
            vendor = wifi == null ? null : wifi.getSSID();
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            vendor = tm == null ? null : tm.getNetworkOperator();
        }
        // An empty SSID or operator falls back to the type name, for example "WIFI". The result is
        // "NONE" only with no active network or a null type name.
        if (vendor == null || vendor.length() == 0) {
            vendor = info.getTypeName();
        }
        return vendor == null ? "NONE" : vendor;
    }

    /** Whether this app's push service is running. */
    @SuppressWarnings("deprecation")
    public static boolean isRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Deprecated. On newer Android it returns only the caller's own services, which still
        // covers this check, because only this app's service is looked for.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                // Package and class must both match, so the same service class running in another
                // hosting app does not count.
                if (info.service != null && context.getPackageName().equals(info.service.getPackageName())
                        && StvPushService.class.getName().equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether a process of the package is in the foreground. */
    public static boolean isRunningForeground(Context context, String pkg) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null process list or a null package name gives false without looping.
        if (processes != null && pkg != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Only IMPORTANCE_FOREGROUND counts; a process that is merely visible does not.
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && info.pkgList != null) {
                    // One process can host several packages, so each entry of pkgList is compared.
                    for (String p : info.pkgList) {
                        if (pkg.equals(p)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static boolean packageExist(Context context, String pkg) {
        // Null or empty names are rejected before the PackageManager is asked.
        if (pkg == null || pkg.length() == 0) {
            return false;
        }
        try {
            // Only whether the lookup throws matters; flags 0 fetch no extra details.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
