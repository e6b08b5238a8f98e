/*
 * Process-wide singleton that tracks how long to wait before reconnecting, and before retrying IP,
 * domain and sync requests. Connection errors grow the wait exponentially from a level counter,
 * capped at delayMax. Errors that come in quick succession switch to a fixed five-minute wait and
 * request an IP change. Request failures are counted per kind and switch from a short wait to five
 * minutes after three in a row. A change of network type resets all of these counters.
 */
package com.quadatec.stvpush.manager;

import android.os.SystemClock;

import com.quadatec.stvpush.util.LogUtils;

public class ConnectDelay {

    private static ConnectDelay sInstance;
    /**
     * Last computed reconnect wait in milliseconds, read through getConnectDelay.
     */
    private long connectDelay = 0;
    /**
     * Base of the exponent. With level n the wait is 2^n seconds.
     */
    private int delayStep = 2;
    public int delayMax = 60 * 1000;
    private int level;

    private boolean changeIp;

    /**
     * Count of consecutive errors that each came within 60 s after the previous error's delay
     * ended.
     */
    private int exceptionNum;
    private long preErrorTime;
    /**
     * Five minutes, used by every back-off path once its failure count crosses its threshold.
     */
    private static final long EXCEPTIONAL_DELAY_TIME = 5 * 60 * 1000;

    private String preNetworkType;
    private String preNetworkVendor;

    private int reqIpNum;
    private int reqDomainNum;
    private int syncNum;

    private ConnectDelay() {
    }

    public synchronized static ConnectDelay getInstance() {
        if (sInstance == null) {
            sInstance = new ConnectDelay();
        }
        return sInstance;
    }

    public long getConnectDelay() {
        return connectDelay;
    }

    /**
     * Clears only the exponent. connectDelay keeps its last value until the next error or network
     * change.
     */
    public void resetConnectDelay() {
        level = 0;
    }

    /**
     * Uses the current level, then increments it. For example, levels 0 through 5 give 1, 2, 4, 8,
     * 16 and 32 s, and level 6 gives 64000 ms, which is capped to 60000 ms by default. Always
     * requests an IP change.
     */
    public void connectionError() {
        long delay = (long) (Math.pow(delayStep, level++) * 1000);
        if (delay > delayMax) {
            delay = delayMax;
        }
        connectionError(delay, true);
    }

    public void connectionError(boolean changeIp) {
        long delay = (long) (Math.pow(delayStep, level++) * 1000);
        if (delay > delayMax) {
            delay = delayMax;
        }
        connectionError(delay, changeIp);
    }

    public void connectionError(long delay, boolean changeIp) {
        this.changeIp = changeIp;
        // Time since the previous error, minus the delay already waited. For example, an error at
        // 10 s after a 4 s delay, followed by one at 20 s, gives 20 − 10 − 4 = 6 s, which is under
        // 60 s, so it counts as rapid.
        if (SystemClock.elapsedRealtime() - preErrorTime - connectDelay < 60 * 1000) {
            exceptionNum++;
            // The fifth rapid error in a row overrides the computed delay with five minutes and
            // forces changeIp to true. Later rapid errors keep taking this branch until a slow
            // error or a network change resets the count.
            if (exceptionNum >= 5) {
                LogUtils.i("The connect is exceptional, use exceptional time for reconnect.");
                connectDelay = EXCEPTIONAL_DELAY_TIME;
                this.changeIp = true;
                preErrorTime = SystemClock.elapsedRealtime();
                return;
            }
        } else {
            exceptionNum = 0;
        }
        connectDelay = delay;
        preErrorTime = SystemClock.elapsedRealtime();
    }

    public boolean isChangeIp() {
        return changeIp;
    }

    public long getReqIpDelay() {
        // 5 s for the first three failures, then five minutes until reqIpSuccess or a network
        // change clears the count. getSyncDelay and getReqDomainDelay follow the same scheme, with
        // 0 and 5 s.
        return reqIpNum < 3 ? 5000 : EXCEPTIONAL_DELAY_TIME;
    }

    public void reqIpError() {
        reqIpNum++;
    }

    public void reqIpSuccess() {
        reqIpNum = 0;
    }

    public long getSyncDelay() {
        return syncNum < 3 ? 0 : EXCEPTIONAL_DELAY_TIME;
    }

    public long getReqDomainDelay() {
        return reqDomainNum < 3 ? 5000 : EXCEPTIONAL_DELAY_TIME;
    }

    public void reqSyncError() {
        syncNum++;
    }

    public void reqSyncSuccess() {
        syncNum = 0;
    }

    public void reqDomainError() {
        reqDomainNum++;
    }

    public void reqDomainSuccess() {
        reqDomainNum = 0;
    }

    public void setDelayMax(int delayMax) {
        this.delayMax = delayMax;
    }

    /**
     * A null type, or one equal to the last seen type, changes nothing. The first non-null call
     * always counts as a change, because preNetworkType starts null. syncNum is not reset here.
     */
    public void changeNetwork(String networkType) {
        if (networkType != null && !networkType.equals(preNetworkType)) {
            LogUtils.i("network type is changed, preNetworkType: " + preNetworkType +
                    ", curNetworkType: " + networkType + "; reset delay parameters");
            preNetworkType = networkType;
            reqIpNum = 0;
            reqDomainNum = 0;
            level = 0;
            exceptionNum = 0;
            connectDelay = 0;
        }
    }

    /**
     * Case-insensitive comparison that also stores the new vendor. The first call returns true,
     * because the stored vendor starts null.
     */
    public boolean isNetworkVendorChanged(String networkVendor) {
        boolean isChanged = false;
        if (!networkVendor.equalsIgnoreCase(preNetworkVendor)) {
            preNetworkVendor = networkVendor;
            isChanged = true;
        }
        return isChanged;
    }
}
