package com.telledex.dtv.vo;

/**
 * The Class CaIPPVProgramInfo.
 */
public class CaIPPVProgramInfo {

    /** The wdw product id. */
    public int wdwProductID;

    /** The s book ed flag. */
    public short sBookEdFlag;

    /** The s can tape. */
    public short sCanTape;

    /** The s price. */
    public short sPrice;

    /** The s expired date. */
    public short sExpiredDate;

    /** The s slot id. */
    public short sSlotID;

    /**
     * Instantiates a new ca ipp v program info.
     */
    public CaIPPVProgramInfo() {
        // Every field starts at zero; the product ID is an int, while the other fields are shorts.
        wdwProductID = 0;
        sBookEdFlag = 0;
        sCanTape = 0;
        sPrice = 0;
        sExpiredDate = 0;
        sSlotID = 0;
    }

}
