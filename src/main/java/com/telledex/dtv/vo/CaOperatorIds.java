package com.telledex.dtv.vo;

/**
 * The Class CaOperatorIds.
 */
public class CaOperatorIds {

    /** The s operator id state. */
    public short sOperatorIdState;

    /** The operato rid. */
    public short[] OperatorId;

    /**
     * Instantiates a new ca operator ids.
     */
    public CaOperatorIds() {
        // Only the state is set here, and it starts at zero.
        sOperatorIdState = 0;
    }
}
