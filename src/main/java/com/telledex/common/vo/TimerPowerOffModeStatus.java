package com.telledex.common.vo;

import com.telledex.common.TimerManager;

/**
 * Time plus a timer period.
 */
public class TimerPowerOffModeStatus extends Time {
	/**
	 * Held as an int, while the accessors exchange TimerManager.EnumTimerPeriod values.
	 */
	private int enTimerPeriod;
	public TimerPowerOffModeStatus() {
		super();
		throw new Error("Unresolved compilation problem: \n\tThe import android cannot be resolved\n");
	}

    public TimerManager.EnumTimerPeriod getTimerPeriod() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void setTimerPeriod(TimerManager.EnumTimerPeriod enTimerPeriod) {
        throw new Error("Unresolved compilation problem: \n");
    }	
}
