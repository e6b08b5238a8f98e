/*
 * Static registry that maps a package name to its CtrlCallBack. It is one HashMap with no
 * synchronization, so callers must keep their access on one thread or guard it themselves. Putting
 * a name that is already present replaces its callback.
 */
package com.quadatec.stvpush.manager;

import com.quadatec.stvpush.aidl.CtrlCallBack;

import java.util.HashMap;
import java.util.Map;

public class CtrlManager {

    /**
     * Initialized here and never set back to null by this class, so the null checks in each method
     * do not trigger in practice.
     */
    private static Map<String, CtrlCallBack> sCallbacks = new HashMap<String, CtrlCallBack>();

    public static boolean containsKey(String packageName) {
        return sCallbacks != null ? sCallbacks.containsKey(packageName) : false;
    }

    public static CtrlCallBack get(String packageName) {
        return sCallbacks != null ? sCallbacks.get(packageName) : null;
    }

    public static void put(String packageName, CtrlCallBack callback) {
        if (sCallbacks == null) {
            sCallbacks = new HashMap<String, CtrlCallBack>();
        }
        sCallbacks.put(packageName, callback);
    }

    /**
     * Returns the callback that was removed, or null if the name had none.
     */
    public static CtrlCallBack remove(String packageName) {
        return sCallbacks != null ? sCallbacks.remove(packageName) : null;
    }
}
