package com.android.letv.browser.liveTV.model;

/**
 * The programme a LeLive channel is showing now ("cur" of the current-programme list).
 */
public class LetvCurrentProgram {
    private String title;

    public String getTitle() {
        return title;
    }
}
