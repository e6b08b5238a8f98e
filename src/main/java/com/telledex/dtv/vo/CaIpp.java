package com.telledex.dtv.vo;

/**
 * The Class CaIpp.
 */
public class CaIpp {
    /** The TV stream ID. */
    public int TVSID;

    /** The Ippt product ID. */
    public int ProdID;

    /** The IPP Slot ID. */
    public short SlotID;

    /** The Product name. */
    public String ProdName;

    /**
     * StartTime and Duration are ints here, while CaViewedIpp stores the same values as longs.
     */
    public int StartTime;

    public int Duration;

    /**
     * ServiceName starts as an empty string, like ProdName, so it is never null after
     * construction.
     */
    public String ServiceName;

    /** The Current ippt tapable price */
    public int CurTppTapPrice;

    /** The Current Ippt not tapable price */
    public int CurTppNoTapPrice;

    /** The Current Cppt tapable price */
    public int CurCppTapPrice;

    /** The Current Cppt not tapable price */
    public int CurCppNoTapPrice;

    /** The booked price */
    public int BookedPrice;

    /** The booked price type(Cppt or Ippt) */
    public short BookedPriceType;

    /** The booked interval */
    public short BookedInterval;

    /** The Current interval */
    public short CurInterval;

    /** The ipp status(0:OK  1:book fail, wait to book) */
    public short IppStatus;

    /** The charge unit */
    public short Unit;

    /** The advanced book time(second) */
    public int IpptPeriod;

    /**
     * Instantiates a new caIppt info.
     */
    public CaIpp() {
        // Every numeric field starts at zero, so IppStatus begins as 0, which its comment reads as
        // OK.
        TVSID = 0;
        ProdID = 0;
        SlotID = 0;
        ProdName = "";
        StartTime = 0;
        Duration = 0;
        ServiceName = "";
        CurTppTapPrice = 0;
        CurTppNoTapPrice = 0;
        CurCppTapPrice = 0;
        CurCppNoTapPrice = 0;
        BookedPrice = 0;
        BookedPriceType = 0;
        BookedInterval = 0;
        CurInterval = 0;
        IppStatus = 0;
        Unit = 0;
        IpptPeriod = 0;
    }

}
