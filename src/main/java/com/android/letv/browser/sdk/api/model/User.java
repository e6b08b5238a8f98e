/*
 * Parses a login-style response into a token string and a nested UserInfo. The nested UserInfo
 * receives its own JSON text and parses it itself. UserProperties.save and login take both values
 * from here.
 */
package com.android.letv.browser.sdk.api.model;

import com.android.letv.browser.common.core.internet.ApiModel;
import com.android.letv.browser.common.utils.JsonUtils;
import com.android.letv.browser.common.utils.StringUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;

public class User extends ApiModel{
    private String token;
    private UserInfo userInfo;

    @Override
    public void parseJson(String json) throws JSONException {
        if (JsonUtils.isJsonObject(json)){
            JsonObject jsonObject = JsonUtils.getJsonObject(json);
            if (jsonObject.has("Token")){
                JsonElement jsonElement = jsonObject.get("Token");
                if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.toString())){
                    token = jsonElement.getAsString();
                }
            }
            if (jsonObject.has("UserInfo")){
                // A UserInfo exists only when the key is present; otherwise getUserInfo returns
                // null, which UserProperties.save cannot accept.
                userInfo = new UserInfo();
                userInfo.parseJson(jsonObject.get("UserInfo").toString());
            }
        }
    }
    
    public String getToken() {
        return token;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
