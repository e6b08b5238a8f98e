package com.android.letv.browser.liveTV.model;

import java.util.List;

/**
 * One group of the CA-box channel list.
 */
public class CABoxChannelListDataInfo {
    private List<CABoxChannelInfo> list;

    public List<CABoxChannelInfo> getList() {
        return list;
    }
}
