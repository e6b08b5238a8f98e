package com.telledex.dtv.vo;

/**
 * The Class CaIPPVProgramInfos.
 */
public class CaIPPVProgramInfos {

    /** The Constant IPPV_PROGRAM_INFO_MAX_NUMBER. */
    private static final int IPPV_PROGRAM_INFO_MAX_NUMBER = 300;
    public CaIPPVProgramInfo[] IPPVProgramInfo;

    /** The s ipp v info state. */
    public short sIPPVInfoState;

    /** The s number. */
    public short sNumber;

    /**
     * Instantiates a new caIPPV program infos.
     */
    public CaIPPVProgramInfos() {
        // Every one of the 300 slots gets its own object, so entries are never null; sNumber
        // starts at zero.
        IPPVProgramInfo = new CaIPPVProgramInfo[IPPV_PROGRAM_INFO_MAX_NUMBER];
        for (int i = 0; i < IPPV_PROGRAM_INFO_MAX_NUMBER; i++) {
            IPPVProgramInfo[i] = new CaIPPVProgramInfo();
        }
        sIPPVInfoState = 0;
        sNumber = 0;
    }
}
