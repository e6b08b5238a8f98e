/*
 * Pairs an integer channel id with its current program, a LetvCurrentProgram, through plain
 * getters and setters.
 */
package com.android.letv.browser.liveTV.model;

public class LetvProgramInfo {
    private int channelId; //use for channelID
    private LetvCurrentProgram cur;

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public LetvCurrentProgram getCurrentProgram() {
        return cur;
    }

    public void setCurrentProgram(LetvCurrentProgram cur) {
        this.cur = cur;
    }

}
