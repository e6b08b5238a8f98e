package com.telledex.dtv.vo;

/**
 * The Class CaOperatorChildStatus.
 */
public class CaOperatorChildStatus {

    /** The s operator child state. */
    public short sOperatorChildState;

    /** The s is child. */
    public short sIsChild;

    /** The s delay time. */
    public short sDelayTime;

    /** The w last feed time. */
    public int wLastFeedTime;

    /** The p parent card sn. */
    public String pParentCardSN;

    /** The b is can feed. */
    public boolean bIsCanFeed;

    /**
     * Instantiates a new caOperator child status.
     */
    public CaOperatorChildStatus() {
        // All the numbers start at zero, the parent card serial starts empty, and bIsCanFeed is
        // false until it is set.
        sOperatorChildState = 0;
        sIsChild = 0;
        sDelayTime = 0;
        wLastFeedTime = 0;
        pParentCardSN = "";
        bIsCanFeed = false;
    }
}
