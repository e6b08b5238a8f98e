/*
 * Stores a power-off timer period as its enum ordinal, extending Time.
 */
package com.telledex.common.vo;

import com.telledex.common.TimerManager;

public class TimerPowerOffModeStatus extends Time {
	/**
	 * Ordinal index into EnumTimerPeriod.values(); left at 0, the getter returns the first
	 * constant.
	 */
	private int enTimerPeriod;
	public TimerPowerOffModeStatus() {
		super();
	}

    public TimerManager.EnumTimerPeriod getTimerPeriod() {
        return TimerManager.EnumTimerPeriod.values()[enTimerPeriod];
    }

    public void setTimerPeriod(TimerManager.EnumTimerPeriod enTimerPeriod) {
        this.enTimerPeriod = enTimerPeriod.ordinal();
    }	
}
