package com.android.letv.browser.liveTV.model;

import java.util.List;

/**
 * Answer of the CA-box programme-list request; errno 10000 means success, one entry per channel.
 */
public class CABoxProgramListJson {
    private int errno;
    private List<TVmaoProgramInfoData> data;

    public int getErrno() {
        return errno;
    }

    public List<TVmaoProgramInfoData> getData() {
        return data;
    }
}
