/*
 * Process-wide connection state kept in two volatile static fields, so any thread reads the latest
 * value written. setState accepts any int and does not check the order of transitions. getStateDes
 * turns the state into a name for logs.
 */
package com.quadatec.stvpush.socket;

/**
 * State of the push server connection: 0 closed, 1 connecting, 2 connected, 3 initialized,
 * 4 reconnect pending.
 */
public class ConnectionState {
    private static final String[] DES = { "CLOSED", "CONNECTING", "CONNECTED", "INITIALIZED", "RECONNECT_PENDING" };

    private static volatile int sState = 0;
    private static volatile boolean sSocketClosing = false;

    public static int getState() {
        return sState;
    }

    public static void setState(int state) {
        sState = state;
    }

    public static String getStateDes() {
        int state = sState;
        // An out-of-range value prints as its number; for example, 7 gives "7".
        return state >= 0 && state < DES.length ? DES[state] : String.valueOf(state);
    }

    public static boolean isSocketClosing() {
        return sSocketClosing;
    }

    public static void setSocketClosing(boolean closing) {
        sSocketClosing = closing;
    }
}
