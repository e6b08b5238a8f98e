package com.telledex.dtv.vo;

/**
 * The Class CARatingInfo.
 */
public class CARatingInfo {

    /** The s rating state. */
    public short sRatingState;

    /** The pby rating. */
    public short pbyRating;

    /**
     * Instantiates a new cA rating info.
     */
    public CARatingInfo() {
        // Both the state and the rating start at zero until they are filled in.
        sRatingState = 0;
        pbyRating = 0;
    }
}
