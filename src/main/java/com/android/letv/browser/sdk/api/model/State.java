/*
 * A model whose parseJson reads nothing, so parsing leaves it unchanged.
 */
package com.android.letv.browser.sdk.api.model;

import com.android.letv.browser.common.core.internet.ApiModel;

import org.json.JSONException;

public class State extends ApiModel{
    @Override
    public void parseJson(String json) throws JSONException {
    }
}
