/*
 * Stand-in for the DTV audio info value com.telledex.dtv.vo.DtvAudioInfo, part of the TV tuner middleware that the device holds and no
 * registry serves. A device is not rebuilt: only the members the bindings name are here.
 */
package com.telledex.dtv.vo;

public class DtvAudioInfo {
}
