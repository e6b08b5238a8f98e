package com.telledex.dtv.vo;

/**
 * The Class CaUrgencyBroadInfo.
 */
public class CaUrgencyBroadInfo {

    /** The original network ID. */
    public int u16OriNetID;

    /** The TS ID */
    public int u16TSID;

    /** The service ID */
    public int u16ServiceID;

    /** The duration */
    public int u16Duration;

    /**
     * Instantiates a new ca urgency broad info.
     */
    public CaUrgencyBroadInfo() {
        // These are held in ints despite the u16 prefix, so values up to 65535 fit without going
        // negative.
        u16OriNetID = 0;
        u16TSID = 0;
        u16ServiceID = 0;
        u16Duration = 0;
    }

}
