package com.telledex.dtv.vo;

/**
 * The Class CaSlotInfo.
 */
public class CaSlotInfo {

    /** The s slot info state. */
    public short sSlotInfoState;

    /** The w credit limit. */
    public int wCreditLimit;

    /** The w balance. */
    public int wBalance;

    /**
     * Instantiates a new ca slot info.
     */
    public CaSlotInfo() {
        // The credit limit and the balance both start at zero until they are filled in.
        sSlotInfoState= 0;
        wCreditLimit = 0;
        wBalance = 0;
    }
}
