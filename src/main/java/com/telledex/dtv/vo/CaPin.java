package com.telledex.dtv.vo;

/**
 * The Class CaPin.
 */
public class CaPin {

    /** The len. */
    public byte Len;

    /** The pin[8]. */
    public char[] Pin;

    /**
     * Instantiates a new ca pin.
     */
    public CaPin() {
        Len = 0;
        // The PIN buffer is always eight chars, and Len starts at zero.
        Pin = new char[8];
        for (int i = 0; i < 8; i++) {
            Pin[i] = 0;
        }
    }
}
