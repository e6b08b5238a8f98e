package com.telledex.dtv.vo;

/**
 * The Class CaViewedIpp.
 */
public class CaViewedIpp {
    /** The TV stream ID. */
    public int TVSID;

    /** The product name. */
    public String ProdName;

    /** The start time(UTC). */
    public long StartTime;

    /** The duration. */
    public long Duration;

    /** The booked price */
    public int BookedPrice;

    /** The booked price type(Cppt or Ippt) */
    public short BookedPriceType;

    /** The booked interval */
    public short BookedInterval;

    /** The charge unit */
    public short Unit;

    /** The other reserved info */
    public char[] OtherInfo;

    /**
     * This is the size of the reserved OtherInfo buffer, fixed at 44 chars.
     */
    private final static int VIEWEDIPP_LENGTH = 44;

    /**
     * Instantiates a new cA viewed ipp.
     */
    public CaViewedIpp() {
        TVSID = 0;
        ProdName = "";
        // StartTime and Duration are longs here, unlike the int fields of the same name in CaIpp.
        StartTime = 0;
        Duration = 0;
        BookedPrice = 0;
        BookedPriceType = 0;
        BookedInterval = 0;
        Unit = 0;
        // The buffer is allocated in full and then zero-filled.
        OtherInfo = new char[VIEWEDIPP_LENGTH];
        for (int i = 0; i < VIEWEDIPP_LENGTH; i++) {
            OtherInfo[i] = 0;
        }
    }
}
