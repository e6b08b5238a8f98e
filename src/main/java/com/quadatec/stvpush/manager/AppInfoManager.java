/*
 * Holds an in-memory list of registered app entities, loaded from AsyncDbOpertor, and finds one
 * entry by app id, package name or reg id. Every lookup returns null until initApps has run, or
 * when the key is null or empty. Each lookup scans in order and returns the first match.
 */
package com.quadatec.stvpush.manager;

import android.content.Context;

import com.quadatec.stvpush.db.AsyncDbOpertor;
import com.quadatec.stvpush.model.AppEntity;

import java.util.Vector;

public class AppInfoManager {
    /**
     * Replaced as a whole by each initApps call. Lookups see whichever list was assigned last.
     */
    private static Vector<AppEntity> sApps;

    /**
     * Synchronous load. It must run before any lookup, or the lookups return null.
     */
    public static void initApps(Context context) {
        AsyncDbOpertor operator = AsyncDbOpertor.getInstance(context);
        sApps = operator.getAppEntities();
    }

    public static Vector<AppEntity> getApps() {
        return sApps;
    }

    public static AppEntity getAppByAppID(String appId) {
        if (appId == null || appId.length() == 0 || sApps == null) {
            return null;
        }
        for (AppEntity app : sApps) {
            if (appId.equals(app.getAppId())) {
                return app;
            }
        }
        return null;
    }

    public static AppEntity getAppByPkg(String pkg) {
        if (pkg == null || pkg.length() == 0 || sApps == null) {
            return null;
        }
        for (AppEntity app : sApps) {
            if (pkg.equals(app.getPackageName())) {
                return app;
            }
        }
        return null;
    }

    public static AppEntity getAppByRegId(String regId) {
        if (regId == null || regId.length() == 0 || sApps == null) {
            return null;
        }
        for (AppEntity app : sApps) {
            // Compares from the entry's side, calling getRegId() on each app rather than on the
            // argument.
            if (app.getRegId().equals(regId)) {
                return app;
            }
        }
        return null;
    }
}
