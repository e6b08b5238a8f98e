package com.android.letv.browser.liveTV.model;

import java.util.List;

/**
 * The day's programmes of one CA-box channel, named by its alias.
 */
public class TVmaoProgramInfoData {
    private String aliasName;
    private List<TVmaoProgramInfo> programList;

    public String getAliasName() {
        return aliasName;
    }

    public List<TVmaoProgramInfo> getTVmaoProgramList() {
        return programList;
    }
}
