package com.telledex.dtv.vo;

/**
 * The Class CaEntitleIDs.
 */
public class CaEntitleIDs {

    /** The Constant CA_MAX_ENTITLED_PROGRAM_NUM. */
    private static final int CA_MAX_ENTITLED_PROGRAM_NUM = 300;
    public int[] pdwEntitleIds;
    public short sEntitleIDsState;

    /**
     * Instantiates a new ca entitle i ds.
     */
    public CaEntitleIDs() {
        // This always allocates 300 slots, so callers can index 0 to 299 without a null check.
        pdwEntitleIds = new int[CA_MAX_ENTITLED_PROGRAM_NUM];
        for (int i = 0; i < CA_MAX_ENTITLED_PROGRAM_NUM; i++) {
            pdwEntitleIds[i] = 0;
        }
        sEntitleIDsState = 0;
    }

}
