package com.android.letv.browser.liveTV.model;

import java.util.List;

/**
 * Answer of the CA-box channel-list request; errorCode 0 means success.
 */
public class CABoxChannelListJson {
    private int errorCode;
    private List<CABoxChannelListDataInfo> data;

    public int getErrorCode() {
        return errorCode;
    }

    public List<CABoxChannelListDataInfo> getData() {
        return data;
    }
}
