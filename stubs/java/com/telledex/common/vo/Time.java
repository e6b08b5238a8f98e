/*
 * Stand-in for the middleware's time value com.telledex.common.vo.Time (TimerPowerOffModeStatus extends it), part of the TV tuner middleware that the device holds and no
 * registry serves. A device is not rebuilt: only the members the bindings name are here.
 */
package com.telledex.common.vo;

public class Time {
    public Time() {
    }
}
