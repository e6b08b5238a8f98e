package com.telledex.dtv.vo;

/**
 * The Class CaDetitleChkNums.
 */
public class CaDetitleChkNums {

    /** The p entitle ids. */
    public int[] pdwEntitleIds;

    /** The s detitle chk nums state. */
    public short sDetitleChkNumsState;

    /** The b read flag. */
    public boolean bReadFlag;

    /**
     * Instantiates a new ca detitle chk nums.
     */
    public CaDetitleChkNums() {
        // This holds exactly five entitle IDs, and the size is fixed here rather than by a
        // constant.
        pdwEntitleIds = new int[5];
        for (int i = 0; i < 5; i++) {
            pdwEntitleIds[i] = 0;
        }
        sDetitleChkNumsState = 0;
        bReadFlag = false;
    }
}
