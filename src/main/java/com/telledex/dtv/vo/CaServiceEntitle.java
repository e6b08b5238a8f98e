package com.telledex.dtv.vo;

/**
 * The Class CaServiceEntitle.
 */
public class CaServiceEntitle {

    /** The ww product id. */
    public int wwProductID;

    /** The begin date. */
    public long sBeginDate;

    /** The expire date. */
    public long sExpireDate;

    /** The b can tape. */
    public short m_bCanTape;

    /** The product name. */
    public String m_productName;

    /**
     * Instantiates a new ca service entitle.
     */
    public CaServiceEntitle() {
        wwProductID = 0;
        // Both dates are longs starting at zero, and the product name starts empty rather than
        // null.
        sBeginDate = 0L;
        sExpireDate = 0;
        m_bCanTape = 0;
        m_productName = "";
    }

}
