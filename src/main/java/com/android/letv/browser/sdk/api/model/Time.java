/*
 * Reads the stime value of a JSON object into a string that getTime returns.
 */
package com.android.letv.browser.sdk.api.model;

import com.android.letv.browser.common.core.internet.ApiModel;
import com.android.letv.browser.common.utils.JsonUtils;
import com.android.letv.browser.common.utils.StringUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;

public class Time extends ApiModel{
    /**
     * -1 stays when the input is not an object, or stime is missing or JSON null.
     */
    private String time = "-1";

    @Override
    public void parseJson(String json) throws JSONException {
        if (JsonUtils.isJsonObject(json)){
            JsonObject jsonObject = JsonUtils.getJsonObject(json);
            if (jsonObject.has("stime")){
                JsonElement jsonElement = jsonObject.get("stime");
                if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.toString())){
                    // getAsString also returns a numeric stime as text, so 1234 becomes "1234".
                    time = jsonElement.getAsString();
                }
            }
        }
    }

    public String getTime() {
        return time;
    }
}
