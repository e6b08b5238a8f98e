/*
 * A plain holder for one registered app's row, with a getter and a setter per column and no checks
 * on the values. The appId setter is spelled setAppID while its getter is getAppId, so code that
 * looks up accessors by name must use both spellings.
 */
package com.quadatec.stvpush.model;

/**
 * An app registered with the push server (table RegisterInfo). regStatus: 0 none, 1 normal, 2 paused.
 */
public class AppEntity {
    private String appId;
    private String appKey;
    private String token;
    private String packageName;
    private String regId;
    private int sdkVersion;
    /**
     * Ints default to 0, so a new entity reads as status 0 until set.
     */
    private int regStatus;
    /**
     * msgID and timeStamp start at 0 until set.
     */
    private long msgID;
    private long timeStamp;

    public String getAppId() {
        return appId;
    }

    public void setAppID(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getRegId() {
        return regId;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public int getRegStatus() {
        return regStatus;
    }

    public void setRegStatus(int regStatus) {
        this.regStatus = regStatus;
    }

    public long getMsgID() {
        return msgID;
    }

    public void setMsgID(long msgID) {
        this.msgID = msgID;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
