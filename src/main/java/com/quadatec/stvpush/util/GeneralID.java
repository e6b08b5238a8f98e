package com.quadatec.stvpush.util;

/**
 * Values the push client shares between its parts.
 */
public class GeneralID {
    /** Heartbeat interval in ms; the init reply's "hb" (seconds) replaces it. */
    public static int sHeartBeat = 240 * 1000;
}
