package com.telledex.dtv.vo;

/**
 * The Class CaACListInfo.
 */
public class CaACListInfo {

    private static final int ACLISTINFO_NUMBER = 18;

    /** The p ac array. */
    public int[] pACArray;

    /** The s list info state. */
    public short sACListInfoState;

    /**
     * Instantiates a new caAC list info.
     */
    public CaACListInfo() {
        // This always allocates all 18 slots, so the array is never null or shorter.
        pACArray = new int[ACLISTINFO_NUMBER];
        for (int i = 0; i < ACLISTINFO_NUMBER; i++) {
            pACArray[i] = 0;
        }
        sACListInfoState = 0;
    }
}
