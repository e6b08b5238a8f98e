/*
 * Parses a friend-list response into an ApiModelList of Friend entries. The outer parseJson looks
 * for a UserList entry in a JSON object, builds a new ApiModelList from a fresh Friend instance,
 * and hands it that entry's JSON text. Friend.parseJson reads one friend's JSON object into its
 * id, type, avatar, nickname, guid and signature fields. Callers read the results through
 * getFriendApiModelList and the Friend getters. sortLetters is the one Friend field not taken from
 * JSON.
 */
package com.android.letv.browser.sdk.api.model;

import com.android.letv.browser.common.core.internet.ApiModel;
import com.android.letv.browser.common.core.internet.ApiModelList;
import com.android.letv.browser.common.utils.JsonUtils;
import com.android.letv.browser.common.utils.StringUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;

public class FriendList extends ApiModel{
    /**
     * Null until a parse finds a UserList entry. Input that is not an object, or has no UserList
     * key, leaves any earlier list in place rather than clearing it.
     */
    private ApiModelList<Friend> friendApiModelList;

    @Override
    public void parseJson(String json) throws JSONException {
        if (JsonUtils.isJsonObject(json)){
            JsonObject jsonObject = JsonUtils.getJsonObject(json);
            if (jsonObject != null) {
                if (jsonObject.has("UserList")){
                    friendApiModelList = new ApiModelList<Friend>(new Friend());
                    // The UserList value goes back to text through toString, because the list
                    // model's parseJson takes a String, as every model here does.
                    friendApiModelList.parseJson(jsonObject.get("UserList").toString());
                }
            }
        }
    }

    /**
     * One friend entry; each key is read independently, so the order of keys in the JSON does not
     * matter.
     */
    public static class Friend extends ApiModel{
        private int id;
        private int userType;
        private String headPic;
        private String nickName;
        private String userGuid;
        private String signature;
        //用户姓名首字母的大写
        private String sortLetters;
        @Override
        public void parseJson(String json) throws JSONException {
            if (JsonUtils.isJsonObject(json)){
                JsonObject jsonObject = JsonUtils.getJsonObject(json);
                // Number keys test emptiness on getAsString. A quoted number such as "12"
                // therefore passes, and Gson's getAsInt parses it to 12. A non-numeric string such
                // as "abc" makes getAsInt throw NumberFormatException.
                if (jsonObject.has("Id")){
                    JsonElement element = jsonObject.get("Id");
                    if (!element.isJsonNull() && !StringUtils.isEmpty(element.getAsString())){
                        id = element.getAsInt();
                    }
                }
                if (jsonObject.has("UserType")){
                    JsonElement element = jsonObject.get("UserType");
                    if (!element.isJsonNull() && !StringUtils.isEmpty(element.getAsString())){
                        userType = element.getAsInt();
                    }
                }
                // String keys run the emptiness test on the element's JSON text from toString,
                // then store getAsString. An absent key or JSON null leaves the field at its prior
                // value, which is null on a fresh Friend.
                if (jsonObject.has("UserGuid")){
                    JsonElement element = jsonObject.get("UserGuid");
                    if (!element.isJsonNull() && !StringUtils.isEmpty(element.toString())){
                        userGuid = element.getAsString();
                    }
                }
                if (jsonObject.has("Signature")){
                    JsonElement element = jsonObject.get("Signature");
                    if (!element.isJsonNull() && !StringUtils.isEmpty(element.toString())){
                        signature = element.getAsString();
                    }
                }
                if (jsonObject.has("HeadPic")){
                    JsonElement element = jsonObject.get("HeadPic");
                    if (!element.isJsonNull() && !StringUtils.isEmpty(element.toString())){
                        headPic = element.getAsString();
                    }
                }
                if (jsonObject.has("NickName")){
                    JsonElement element = jsonObject.get("NickName");
                    if (!element.isJsonNull() && !StringUtils.isEmpty(element.toString())){
                        nickName = element.getAsString();
                    }
                }

            }
        }

        public int getId() {
            return id;
        }

        public int getUserType() {
            return userType;
        }

        public String getHeadPic() {
            return headPic;
        }

        public String getNickName() {
            return nickName;
        }

        public String getUserGuid() {
            return userGuid;
        }

        public String getSignature() {
            return signature;
        }

        public String getSortLetters() {
            return sortLetters;
        }

        /**
         * parseJson never writes sortLetters, so it holds whatever the last setSortLetters call
         * gave it, or null.
         */
        public void setSortLetters(String sortLetters) {
            this.sortLetters = sortLetters;
        }
    }
    
    /**
     * Returns null when no parse has yet found a UserList entry.
     */
    public ApiModelList<Friend> getFriendApiModelList() {
        return friendApiModelList;
    }
}
