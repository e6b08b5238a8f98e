/*
 * Holds a fixed pool of 300 service entitlement records with a state code and product count; the
 * constructor fills every slot with a zeroed record, so no element is null.
 */
package com.telledex.dtv.vo;

/**
 * The Class CaServiceEntitles.
 */
public class CaServiceEntitles {
    private static final int CA_MAX_ENTITLED_PROGRAM_NUM = 300;
    public CaServiceEntitle[] cEntitles;
    public short sEntitlesState;
    public short sProductCount;

    public CaServiceEntitles() {
        cEntitles = new CaServiceEntitle[CA_MAX_ENTITLED_PROGRAM_NUM];
        for (int i = 0; i < CA_MAX_ENTITLED_PROGRAM_NUM; i++) {
            cEntitles[i] = new CaServiceEntitle();
        }
        sEntitlesState = 0;
        // The count starts at 0 even though all 300 slots exist, so the array length alone does
        // not show how many entries hold data.
        sProductCount = 0;
    }
}
