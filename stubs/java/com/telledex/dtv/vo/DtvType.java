/*
 * Stand-in for the DTV type holder com.telledex.dtv.vo.DtvType (its audio-mode enum), part of the TV tuner middleware that the device holds and no
 * registry serves. A device is not rebuilt: only the members the bindings name are here.
 */
package com.telledex.dtv.vo;

public class DtvType {
    public enum EnumDtvSetAudioMode {
    }
}
