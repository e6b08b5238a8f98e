package com.android.letv.browser.liveTV.model;

/**
 * The programme a CA-box channel is showing now ("current" of the current-programme list).
 */
public class CABoxCurrentProgramInfo {
    private String programName;

    public String getProgramName() {
        return programName;
    }
}
