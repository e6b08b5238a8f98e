/*
 * Wraps a list of LetvProgramInfo entries in rows, which stays null until it is assigned.
 */
package com.android.letv.browser.liveTV.model;

import java.util.List;

public class LetvProgramInfoList {
    private List<LetvProgramInfo> rows;

    public List<LetvProgramInfo> getRows() {
        return rows;
    }

    public void setRows(List<LetvProgramInfo> rows) {
        this.rows = rows;
    }
}
