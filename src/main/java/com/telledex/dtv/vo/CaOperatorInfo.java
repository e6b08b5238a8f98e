package com.telledex.dtv.vo;

/**
 * The Class CaOperatorInfo.
 */
public class CaOperatorInfo {

    /** The s tvs id. */
    public short sTVSID;

    /** The s operator info state. */
    public short sOperatorInfoState;

    /** The p tvs priinfo. */
    public String pTVSPriInfo;

    /**
     * Instantiates a new ca operator info.
     */
    public CaOperatorInfo() {
        // The TV stream ID and the state start at zero, and the info string starts empty.
        sTVSID = 0;
        sOperatorInfoState = 0;
        pTVSPriInfo = "";
    }
}
