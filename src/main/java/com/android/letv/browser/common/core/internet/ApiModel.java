package com.android.letv.browser.common.core.internet;

import org.json.JSONException;

/**
 * 接口返回数据模型
 * <p>
 * A request fills its model with parseJson and records how it ended with setStatusState. Until
 * then the state is -1 and available() is false.
 */
public abstract class ApiModel {

    /**
     * 0 when the request succeeded; -1 until a request has set it. Transient, as it describes the
     * response and not the model's data.
     */
    private transient int mStatusState = -1;

    /**
     * Reads the response body into this model.
     */
    public abstract void parseJson(String json) throws JSONException;

    /** 获取请求状态 */
    public int getStatusState() {
        return mStatusState;
    }

    /** 设置请求状态, called by Api once the response is parsed */
    public void setStatusState(int statusState) {
        mStatusState = statusState;
    }

    /**
     * True when the request that filled this model succeeded (status state 0).
     */
    public boolean available() {
        return mStatusState == 0;
    }
}
