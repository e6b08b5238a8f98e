/*
 * A plain holder for one heartbeat row: a network type, an interval and a time value, each with a
 * getter and a setter and no checks.
 */
package com.quadatec.stvpush.model;

/**
 * The heartbeat interval found for a network type (table HbData).
 */
public class HbDataEntity {
    private String networkType;
    private int hbInterval;
    /**
     * The field and both its accessors are spelled timetimeStamp.
     */
    private long timetimeStamp;

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public int getHbInterval() {
        return hbInterval;
    }

    public void setHbInterval(int hbInterval) {
        this.hbInterval = hbInterval;
    }

    public long getTimetimeStamp() {
        return timetimeStamp;
    }

    public void setTimetimeStamp(long timetimeStamp) {
        this.timetimeStamp = timetimeStamp;
    }
}
