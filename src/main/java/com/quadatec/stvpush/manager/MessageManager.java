/*
 * Tracks which package each pending request id belongs to, and hands out increasing sequence ids.
 * Only the sequence counter is locked. The request map is accessed without synchronization.
 */
package com.quadatec.stvpush.manager;

import android.util.SparseArray;

public class MessageManager {
    /**
     * SparseArray keyed by message id. Putting an id that already exists overwrites its package.
     */
    private static SparseArray<String> sReqMessages = new SparseArray<String>();
    private static int sSeqId;

    public static void addMessage(int msgId, String pkg) {
        if (sReqMessages != null) {
            sReqMessages.put(msgId, pkg);
        }
    }

    public static String get(int message) {
        return sReqMessages != null ? sReqMessages.get(message) : null;
    }

    public static void remove(int message) {
        if (sReqMessages != null) {
            sReqMessages.remove(message);
        }
    }

    private static Object lock = new Object();

    /**
     * Pre-increments, so the first call returns 1. When the counter reaches Integer.MAX_VALUE it
     * is set to 0 and 0 is returned, so ids run 1 to MAX_VALUE − 1, then 0, 1 and on, and never
     * overflow.
     */
    public static int optSeqId() {
        synchronized (lock) {
            if (Integer.MAX_VALUE == ++sSeqId) {
                sSeqId = 0;
            }
            return sSeqId;
        }
    }
}
