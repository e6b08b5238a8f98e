package com.android.letv.browser.liveTV.model;

/**
 * A CA-box channel of the CA-box channel list.
 */
public class CABoxChannelInfo {
    private String aliasName;
    private Integer tvId;

    public String getAliasName() {
        return aliasName;
    }
}
