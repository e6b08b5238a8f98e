package com.android.letv.browser.liveTV.model;

import java.util.List;

/**
 * Answer of the CA-box current-programme request; errorno 10000 means success.
 */
public class CABoxCurrentProgramListJson {
    private int errorno;
    private List<CABoxCurrentProgramInfoData> data;

    public int getErrorno() {
        return errorno;
    }

    public List<CABoxCurrentProgramInfoData> getData() {
        return data;
    }
}
