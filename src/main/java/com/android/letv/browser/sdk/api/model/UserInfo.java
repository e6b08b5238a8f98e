/*
 * Holds one user's profile as parsed from a JSON object: id, names, pictures, follow and
 * new-message flags, and follow, fan and friend counts. parseJson reads each key on its own:
 * number keys go through Gson's getAsInt, boolean keys through getAsBoolean, and the rest through
 * getAsString. A key that is absent or JSON null leaves its field untouched. UserProperties.save
 * copies several of these fields into preferences. UserProperties.getUser builds a new instance
 * through the setters, with only the head picture and nickname filled.
 */
package com.android.letv.browser.sdk.api.model;

import com.android.letv.browser.common.core.internet.ApiModel;
import com.android.letv.browser.common.utils.JsonUtils;
import com.android.letv.browser.common.utils.StringUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;

public class UserInfo extends ApiModel{

    /**
     * Filled from the Id key.
     */
    private int userId;
    private String nickName;
    private String signature;
    private String headPic;
    private boolean isAtt;  //用户是否被关注过
    private boolean hasNewMessage; //新消息
    private String backgroundPic;   //背景
    private String summary;  //用户摘要
    /**
     * UserProperties.save stores this under USER_CITY, so it comes back from getUserCity.
     */
    private String address; //用户地址
    private int attUserNumber; //关注数
    private int fansNumber; //粉丝数
    /**
     * Filled from the FrendNumber key, not from a key matching the field name.
     */
    private int friendNumber;
    /**
     * UserProperties.save stores this code under USER_GENDER, and getUserGender turns it back into
     * display text.
     */
    private int sex;  //0:未知,1:男,2:女
    private int userType;

    public int getSex() {
        return sex;
    }

    public String getAddress() {
        return address;
    }

    public boolean isHasNewMessage() {
        return hasNewMessage;
    }

    public String getSummary() {
        return summary;
    }

    public String getBackgroundPic() {
        return backgroundPic;
    }

    /**
     * Input that is not an object changes nothing. Fields are not reset first, so parsing twice
     * into one instance merges the second response over the first.
     */
    @Override
    public void parseJson(String json) throws JSONException {

        if (JsonUtils.isJsonObject(json)){
            JsonObject jsonObject = JsonUtils.getJsonObject(json);
            if (jsonObject.has("Id")){
                JsonElement jsonElement = jsonObject.get("Id");
                // The emptiness test uses getAsString, so a quoted id like "42" passes and
                // getAsInt yields 42. A value like "abc" throws NumberFormatException from
                // getAsInt.
                if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.getAsString())){
                    userId = jsonElement.getAsInt();
                }
            }

            if (jsonObject.has("NickName")){
                JsonElement jsonElement = jsonObject.get("NickName");
                // String keys run the emptiness test on the element's JSON text from toString
                // before storing getAsString.
                if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.toString())){
                    nickName = jsonElement.getAsString();
                }
            }
            if (jsonObject.has("Signature")){
                JsonElement jsonElement = jsonObject.get("Signature");
                if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.toString())){
                    signature = jsonElement.getAsString();
                }
            }
            if (jsonObject.has("HeadPic")){
                JsonElement jsonElement = jsonObject.get("HeadPic");
                if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.toString())){
                    headPic = jsonElement.getAsString();
                }
            }
            if (jsonObject.has("IsAtt")){
                JsonElement jsonElement = jsonObject.get("IsAtt");
                if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.toString())){
                    // getAsBoolean returns a JSON boolean directly. Any other primitive is parsed
                    // from its text, so the string "true" gives true while the number 1 gives
                    // false.
                    isAtt = jsonElement.getAsBoolean();
                }
            }
            if (jsonObject.has("HasNewMessage")){
                JsonElement jsonElement = jsonObject.get("HasNewMessage");
                if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.toString())){
                    hasNewMessage = jsonElement.getAsBoolean();
                }
            }
            if (jsonObject.has("BackgroundPic")){
                JsonElement jsonElement = jsonObject.get("BackgroundPic");
                if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.toString())){
                    backgroundPic = jsonElement.getAsString();
                }
            }
            if (jsonObject.has("Summary")){
                JsonElement jsonElement = jsonObject.get("Summary");
                if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.toString())){
                    summary = jsonElement.getAsString();
                }
            }
            if (jsonObject.has("Address")){
                JsonElement jsonElement = jsonObject.get("Address");
                if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.toString())){
                    address = jsonElement.getAsString();
                }
            }
            if (jsonObject.has("AttUserNumber")){
                JsonElement jsonElement = jsonObject.get("AttUserNumber");
                if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.getAsString())){
                    attUserNumber = jsonElement.getAsInt();
                }
            }
            if (jsonObject.has("FansNumber")){
                JsonElement jsonElement = jsonObject.get("FansNumber");
                if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.getAsString())){
                    fansNumber = jsonElement.getAsInt();
                }
            }
            // The count comes from the key spelled FrendNumber.
            if (jsonObject.has("FrendNumber")){
                JsonElement jsonElement = jsonObject.get("FrendNumber");
                if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.getAsString())){
                    friendNumber = jsonElement.getAsInt();
                }
            }

            if (jsonObject.has("UserType")){
                JsonElement jsonElement = jsonObject.get("UserType");
                if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.getAsString())){
                    userType = jsonElement.getAsInt();
                }
            }
            if (jsonObject.has("Sex")){
                JsonElement jsonElement = jsonObject.get("Sex");
                // Codes 0, 1 and 2 are the ones getUserGender maps to text; any other number is
                // still stored as given.
                if (!jsonElement.isJsonNull() && !StringUtils.isEmpty(jsonElement.getAsString())){
                    sex = jsonElement.getAsInt();
                }
            }
        }
    }


    public int getUserId() {
        return userId;
    }

    /**
     * setUserId, setNickName, setSignature and setHeadPic are the only setters. All other fields
     * change only through parseJson.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getHeadPic() {
        return headPic;
    }

    public boolean isAtt() {
        return isAtt;
    }

    public int getAttUserNumber() {
        return attUserNumber;
    }

    public int getFansNumber() {
        return fansNumber;
    }

    public int getFriendNumber() {
        return friendNumber;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public int getUserType() {
        return userType;
    }
}
