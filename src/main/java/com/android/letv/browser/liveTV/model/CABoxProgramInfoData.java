/*
 * Groups the program records of one channel under its integer tvId.
 */
package com.android.letv.browser.liveTV.model;

import java.util.ArrayList;
import java.util.List;

public class CABoxProgramInfoData {
    private int tvId;
    private List<CABoxProgramInfo> caboxProgramList;

    /**
     * The list starts empty rather than null, so callers can add to getCaboxProgramList() at once.
     */
    public CABoxProgramInfoData() {
        caboxProgramList = new ArrayList<CABoxProgramInfo>();
    }

    public int getTvId() {
        return tvId;
    }

    public void setTvId(int tvId) {
        this.tvId = tvId;
    }

    public List<CABoxProgramInfo> getCaboxProgramList() {
        return caboxProgramList;
    }

    /**
     * Stores the given reference itself, so later changes through either reference show in both.
     */
    public void setCaboxProgramList(List<CABoxProgramInfo> caboxProgramList) {
        this.caboxProgramList = caboxProgramList;
    }
}
