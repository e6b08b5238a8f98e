package com.telledex.dtv.vo;

/**
 * The Class CaSlotIDs.
 */
public class CaSlotIDs{

    /** The s slot i ds state. */
    public short sSlotIDsState;

    /** The byslot id. */
    public String pbySlotID;

    /**
     * Instantiates a new ca slot i ds.
     */
    public CaSlotIDs() {
        // The state starts at zero and the slot ID string starts empty.
        sSlotIDsState= 0;
        pbySlotID = "";
    }
}
