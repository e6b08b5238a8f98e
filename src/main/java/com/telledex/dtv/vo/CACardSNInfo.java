package com.telledex.dtv.vo;

/**
 * The Class CACardSNInfo.
 */
public class CACardSNInfo {

    /** The s card state. */
    public short sCardState;

    /** The pcardsn. */
    public String pcardsn;

    /**
     * Instantiates a new cA card sn info.
     */
    public CACardSNInfo() {
        // The state starts at zero and the serial string starts empty, not null.
        sCardState = 0;
        pcardsn = "";
    }
}
