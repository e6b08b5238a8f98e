/*
 * Stand-in for the Nielsen OTT audience-measurement SDK's reporter (com.ncc.ott.a_2), which no
 * registry serves. A measurement service is not rebuilt: records are accepted and sent nowhere.
 */
package com.ncc.ott;

public class a_2 {

    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    /** Takes one JSON record. */
    public void a(String record) {
    }
}
