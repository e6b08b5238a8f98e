package com.telledex.dtv.vo;

/**
 * The Class CaManuInfo.
 */
public class CaManuInfo {

    /** The card id. */
    public long cardId;

    /** The serial n o[64]. */
    public char[] serialNO;

    /** The sc cas manu name. */
    public String SCCASManuName;

    /** The sc cas ver. */
    public long SCCASVer;

    /** The sc cos ver. */
    public long SCCOSVer;

    /** The sc expire date. */
    public long SCExpireDate;

    /** The stb casver. */
    public long STBCASVer;

    /**
     * Instantiates a new ca manu info.
     */
    public CaManuInfo() {
        cardId = 0;
        // The serial number buffer is always 64 chars, all set to code 0.
        serialNO = new char[64];
        for (int i = 0; i < 64; i++) {
            serialNO[i] = 0;
        }
        // The manufacturer name starts as an empty string, not null.
        SCCASManuName = "";
        SCCASVer = 0;
        SCCOSVer = 0;
        SCExpireDate = 0;
    }
}
