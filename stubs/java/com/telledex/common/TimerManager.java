/*
 * Stand-in for the middleware's timer manager com.telledex.common.TimerManager (its period enum), part of the TV tuner middleware that the device holds and no
 * registry serves. A device is not rebuilt: only the members the bindings name are here.
 */
package com.telledex.common;

public class TimerManager {
    public enum EnumTimerPeriod {
    }
}
