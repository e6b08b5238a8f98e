package com.telledex.dtv.vo;

/**
 * The Class CaAreaInfo.
 */
public class CaAreaInfo {
    /** The Card Area. */
    public long CardArea;
    /** The Set Card Area Time. */
    public long SetCardAreaTime;
    /** The Start Flag. */
    public char StartFlag;
    /** The Set Flag Time. */
    public long SetFlagTime;
    /** The Set Stream Time. */
    public long SetStreamTime;
    /** The Interval Time */
    public long IntervalTime;
    /** The Stream Min Area */
    public long StreamMinArea;
    /** The Stream Max Area */
    public long StreamMaxArea;

    /**
     * Instantiates a new caAreaInfo.
     */
    public CaAreaInfo() {
        // Every field starts at zero, including StartFlag, which is the char with code 0 rather
        // than '0'.
        CardArea = 0;
        SetCardAreaTime = 0;
        StartFlag = 0;
        SetFlagTime = 0;
        SetStreamTime = 0;
        IntervalTime = 0;
        // The stream area range starts as 0 to 0.
        StreamMinArea = 0;
        StreamMaxArea = 0;
    }
}
