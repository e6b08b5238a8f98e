package com.telledex.dtv.vo;

/**
 * The Class CaFeedDataInfo.
 */
public class CaFeedDataInfo {

    /** The s feed data state. */
    public short sFeedDataState;
    
    /**
     * The length field starts at zero, alongside a feed data string that is empty rather than
     * null.
     */
    public short sdataLen;    

    /** The pby feed data. */
    public String pbyFeedData;

    /**
     * Instantiates a new ca feed data info.
     */
    public CaFeedDataInfo() {
        sFeedDataState = 0;
        sdataLen = 0;
        pbyFeedData = "";
    }
}
