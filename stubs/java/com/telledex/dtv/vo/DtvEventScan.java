/*
 * Stand-in for the DTV scan event value com.telledex.dtv.vo.DtvEventScan, part of the TV tuner middleware that the device holds and no
 * registry serves. A device is not rebuilt: only the members the bindings name are here.
 */
package com.telledex.dtv.vo;

public class DtvEventScan {
}
