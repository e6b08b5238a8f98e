package com.telledex.dtv.vo;

/**
 * The Class CaWorkTimeInfo.
 */
public class CaWorkTimeInfo {

    /** The s work time state. -1失败，0开始，1结束*/
    public short sWorkTimeState;

    /** The s start hour. */
    public short sStartHour;

    /** The sy start min. */
    public short syStartMin;

    /** The sy start sec. */
    public short syStartSec;

    /** The sy end hour. */
    public short syEndHour;

    /** The sy end min. */
    public short syEndMin;

    /** The sy end sec. */
    public short syEndSec;

    /**
     * Instantiates a new ca work time info.
     */
    public CaWorkTimeInfo() {
        // The state starts at -1, which the field comment reads as failure, rather than at 0 as in
        // the other value classes.
        sWorkTimeState = -1;
        sStartHour = 0;
        syStartMin = 0;
        syStartSec = 0;
        syEndHour = 0;
        syEndMin = 0;
        syEndSec = 0;
    }
}
