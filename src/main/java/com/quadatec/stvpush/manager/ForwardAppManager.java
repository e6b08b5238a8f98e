/*
 * Caches the forward-app entities loaded from AsyncDbOpertor and finds one by service id or by
 * package name. initApps must run first. Until then, and for null or empty keys, both lookups
 * return null. Each lookup returns the first entry in list order that matches.
 */
package com.quadatec.stvpush.manager;

import android.content.Context;

import com.quadatec.stvpush.db.AsyncDbOpertor;
import com.quadatec.stvpush.model.ForwardAppEntity;

import java.util.Vector;

public class ForwardAppManager {

    /**
     * Replaced as a whole on each initApps call. Nothing here adds or removes single entries.
     */
    private static Vector<ForwardAppEntity> sApps;

    public static void initApps(Context context) {
        AsyncDbOpertor operator = AsyncDbOpertor.getInstance(context);
        sApps = operator.getForwardAppEntities();
    }

    public static Vector<ForwardAppEntity> getApps() {
        return sApps;
    }

    /**
     * Exact, case-sensitive match against each entry's service id.
     */
    public static ForwardAppEntity getEntityByServiceId(String servieceId) {
        if (servieceId == null || servieceId.length() == 0 || sApps == null) {
            return null;
        }
        for(ForwardAppEntity app : sApps) {
            if (servieceId.equals(app.getServiceId())) {
                return app;
            }
        }
        return null;
    }

    public static ForwardAppEntity getEntityByPkg(String pkg) {
        if (pkg == null || pkg.length() == 0 || sApps == null) {
            return null;
        }
        for(ForwardAppEntity app : sApps) {
            if (pkg.equals(app.getPackageName())) {
                return app;
            }
        }
        return null;
    }
}
