/*
 * Keeps the signed-in user's profile and login state as key/value entries through
 * SharePreferenceProperties, and reads them back with the defaults given in each call. login saves
 * a parsed User, sets the login flag and then broadcasts INTENT_LOGIN. logout overwrites the
 * entries with defaults and then broadcasts INTENT_LOGOUT. Both broadcasts go through
 * LocalBroadcastManager, so they stay inside the app process. The saveX helpers each write one
 * entry, and only for non-empty text. toJson and getUserJSONObject export the stored profile as a
 * Gson string and an org.json object.
 */
package com.android.letv.browser.sdk.userinfo;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.letv.browser.common.app.BaseApplication;
import com.android.letv.browser.common.modules.property.PhoneProperties;
import com.android.letv.browser.common.modules.property.SharePreferenceProperties;
import com.android.letv.browser.common.utils.StringUtils;
import com.android.letv.browser.sdk.api.model.User;
import com.android.letv.browser.sdk.api.model.UserInfo;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProperties {

    public static final String INTENT_NEW_NOTES = "com.youxuepi.app.intent_new_notes";
    public static final String INTENT_DELETE_NOTES = "com.youxuepi.app.intent_delete_notes";

    /**
     * Actions of the broadcasts sent at the end of logout and login. By the time receivers get
     * them, the entries here are already updated.
     */
    public static final String INTENT_LOGOUT = "com.youxuepi.app.intent_logout";
    public static final String INTENT_LOGIN = "com.youxuepi.app.intent_login";
    /**
     * Key for the background picture URL; save fills it from UserInfo.getBackgroundPic.
     */
    public static final String USER_BACKGROUND_PIC = "user_background_pic";
    /**
     * 用户ID
     * <p>
     * 该属性在SharePreference文件中的key
     * <p>
     * 类型 : int
     * <p>
     * 默认值：-1
     */
    public static final String USER_ID = "user_id";

    /**
     * 用户登录后获得的token
     * <p>
     * 该属性在在SharePreference文件中的key
     * <p>
     * 类型 : String
     * <p>
     * 默认值：""
     */
    public static final String USER_TOKEN = "user_token";

    /**
     * 用户 openId
     * <p>
     * 该属性在SharePreference文件中的key
     * <p>
     * 类型 : String
     * <p>
     * 默认值：""
     */
    public static final String USER_OPEN_ID = "user_open_id";


    /**
     * 用于判断用户是否处于登录状态。登录状态时值为true，未登录状态值为false。
     * <p>
     * 该属性在SharePreference文件中的key
     * <p>
     * 类型 : boolean
     * <p>
     * 默认值：false
     */
    public static final String USER_IS_LOGIN = "user_is_login";

    /**
     * 用户昵称
     * <p>
     * 该属性在SharePreference文件中的key
     * <p>
     * 类型 : String
     * <p>
     * 默认值：""
     */
    public static final String USER_NAME = "user_name";

    /**
     * 用户头像url
     * <p>
     * 该属性在SharePreference文件中的key
     * <p>
     * 类型 : String
     * <p>
     * 默认值：""
     */
    public static final String USER_AVATAR = "user_avatar";

    /**
     * 用户出生年月
     * <p>
     * 该属性在SharePreference文件中的key
     * <p>
     * 类型 : String
     * <p>
     * 默认值：""
     */
    public static final String USER_BIRTHDAY = "user_birthday";

    /**
     * 用户所在城市、地区
     * <p>
     * 该属性在SharePreference文件中的key
     * <p>
     * 类型 : String
     * <p>
     * 默认值：""
     */
    public static final String USER_CITY = "user_city";


    /**
     * 用户注册时登录的方式
     * <p>
     * 该属性在SharePreference文件中的key
     * <p>
     * 类型 : String
     * <p>
     * 默认值：""
     */
    public static final String USER_LOGINSTYLE = "user_loginstyle";

    /**
     * 用户性别,0：未知；1：男；2：女
     * <p>
     * 该属性在SharePreference文件中的key
     * <p>
     * 类型 : int
     * <p>
     * 默认值：0
     */
    public static final String USER_GENDER = "user_gender";
    /**
     * Display texts returned by getUserGender for codes 1 and 2. Code 0, and any code without a
     * case, yields the empty USER_GENDER_X.
     */
    public static final String USER_GENDER_BOY = "男";
    public static final String USER_GENDER_GIRL = "女";
    public static final int USER_GENDER_BOY_CODE = 1;
    public static final int USER_GENDER_GIRL_CODE = 2;
    private static final String USER_GENDER_X = "";
    private static final int USER_GENDER_X_CODE = 0;

    /**
     * 用户 签名
     */
    public static final String USER_SIGNATURE = "user_signature";


    /**
     * 用户IM聊天服务器推送会话ID
     */
    public static final String CHAT_SESSION_ID = "chat_session_id";
    /**
     * 用户登录时用于sdk显示用户账号的标记
     */
    public static final String USER_CURRENT_ACCOUNT_TYPE = "user_current_account_type";


    public static final String USER_EMAIL = "user_email";
    //用户电话
    public static final String USER_PHONE = "user_phone";
    //用户QQ
    public static final String USER_QQ = "user_qq";

    //用户WeiXin
    public static final String USER_WEIXIN = "user_weixin";

    //用户WeiBo
    public static final String USER_WEIBO = "user_weibo";

    public static final String USER_LOGIN_STATE_QQ = "qq";
    public static final String USER_LOGIN_STATE_WEIXIN = "weixin";
    public static final String USER_LOGIN_STATE_WEIBO = "weibo";

    public static int ordinaryUser=1;
    public static int masterUser = 2;

    /**
     * 获取用户在聊天服务器上的推送ID
     */

    public static String getUserChatSessionId() {
        // Empty until saveSessionId stores a non-empty id, and empty again after logout.
        return String.valueOf(SharePreferenceProperties.get(CHAT_SESSION_ID, ""));
    }


    /**
     * 获取用户ID
     */
    public static int getUserId() {
        // -1 means no user id is stored, and logout writes -1 back.
        return (int) SharePreferenceProperties.get(USER_ID, -1);
    }

    /**
     * 获取用户登录后申请的动态token码
     */
    public static String getUserToken() {
        // save writes User.getToken() here; logout resets it to empty.
        return String.valueOf(SharePreferenceProperties.get(USER_TOKEN, ""));
    }

    /**
     * 获取用户登录当前时选择的登录方式
     */
    public static String getUserCurrentAccountType() {
        // Read here and reset by logout; no method in this class sets it to anything else.
        return String.valueOf(SharePreferenceProperties.get(USER_CURRENT_ACCOUNT_TYPE, ""));
    }

    /**
     * 获取用户 openId
     */
    public static String getUserOpenId() {
        return String.valueOf(SharePreferenceProperties.get(USER_OPEN_ID, ""));
    }

    /**
     * 获取当前用户是否登录
     *
     * @return 用户登录了就返回true, 否则返回false
     */
    public static boolean isLogin() {
        // Within this class, login is what sets this to true, and only when the User's
        // getStatusState() is 0. logout resets it to false.
        return (boolean) SharePreferenceProperties.get(USER_IS_LOGIN, false);
    }

    /**
     * 获取用户昵称
     */
    public static String getUserName() {
        return String.valueOf(SharePreferenceProperties.get(USER_NAME, ""));
    }

    /**
     * 获取用户头像
     */
    public static String getUserAvatar() {
        return String.valueOf(SharePreferenceProperties.get(USER_AVATAR, ""));
    }

    /**
     * 获取用户背景图片
     */
    public static String getUserBackgroundPic() {
        // Written by save; logout does not reset this entry.
        return String.valueOf(SharePreferenceProperties.get(USER_BACKGROUND_PIC, ""));
    }

    /**
     * 获取用户个性签名
     */
    public static String getUserSignature() {
        return String.valueOf(SharePreferenceProperties.get(USER_SIGNATURE, ""));
    }

    /**
     * 获取用户出生年月
     */
    public static String getUserBirthday() {
        return String.valueOf(SharePreferenceProperties.get(USER_BIRTHDAY, ""));
    }

    /**
     * 获取用户所在城市、地区
     */
    public static String getUserCity() {
        return String.valueOf(SharePreferenceProperties.get(USER_CITY, ""));
    }

    /**
     * 获取用户注册登录方式
     */
    public static String getUserLoginstyle() {
        return String.valueOf(SharePreferenceProperties.get(USER_LOGINSTYLE, ""));
    }

    /**
     * 获取用户性别
     */
    public static String getUserGender() {
        // Reads the stored numeric code (default 0) and maps it to text: 1 gives "男", 2 gives "女".
        // Both 0 and an unexpected code such as 5 fall to the empty string.
        int genderCode = (int) SharePreferenceProperties.get(USER_GENDER, USER_GENDER_X_CODE);
        String gender;
        switch (genderCode) {
            case USER_GENDER_X_CODE:
                gender = USER_GENDER_X;
                break;
            case USER_GENDER_BOY_CODE:
                gender = USER_GENDER_BOY;
                break;
            case USER_GENDER_GIRL_CODE:
                gender = USER_GENDER_GIRL;
                break;
            default:
                gender = USER_GENDER_X;
                break;
        }
        return gender;

    }

    /***
     * 退出登录
     */
    public static void logout() {
        // Entries are cleared before the broadcast so that receivers reading them see the
        // logged-out state. USER_SIGNATURE and USER_BACKGROUND_PIC, both written by save, are not
        // among the entries reset here.
        SharePreferenceProperties.set(USER_IS_LOGIN, false);
        SharePreferenceProperties.set(USER_ID, -1);
        SharePreferenceProperties.set(USER_TOKEN, "");
        SharePreferenceProperties.set(USER_NAME, "");
        SharePreferenceProperties.set(USER_AVATAR, "");
        SharePreferenceProperties.set(USER_GENDER, USER_GENDER_X_CODE);
        SharePreferenceProperties.set(USER_BIRTHDAY, "");
        SharePreferenceProperties.set(USER_CITY, "");
        SharePreferenceProperties.set(USER_LOGINSTYLE, "");
        SharePreferenceProperties.set(USER_EMAIL, "");
        SharePreferenceProperties.set(USER_QQ, "");
        SharePreferenceProperties.set(USER_WEIXIN, "");
        SharePreferenceProperties.set(USER_WEIBO, "");
        SharePreferenceProperties.set(USER_PHONE, "");
        SharePreferenceProperties.set(CHAT_SESSION_ID, "");
        SharePreferenceProperties.set(USER_CURRENT_ACCOUNT_TYPE, "");
        SharePreferenceProperties.set(USER_OPEN_ID, "");

        Intent intent = new Intent(INTENT_LOGOUT);
        LocalBroadcastManager.getInstance(BaseApplication.getApplication()).sendBroadcast(intent);
    }

    /***
     * 登陆
     */
    public static void login(User user) {
        // A null user changes nothing and sends no INTENT_LOGIN.
        if (user != null) {
            // The profile entries are saved whatever the status. Only the login flag depends on
            // getStatusState() being 0, and the broadcast goes out either way.
            save(user);
            SharePreferenceProperties.set(USER_IS_LOGIN, user.getStatusState()==0);

            Intent intent = new Intent(INTENT_LOGIN);
            LocalBroadcastManager.getInstance(BaseApplication.getApplication()).sendBroadcast(intent);
        }
    }

    /***
     * 保存SharedPreferences
     */
    public static void save(User user) {
        if (user != null) {
            // The User must carry a UserInfo; a null one throws NullPointerException at the first
            // getter, before any entry is written.
            UserInfo userInfo = user.getUserInfo();
            SharePreferenceProperties.set(USER_ID, userInfo.getUserId());
            // Only the token comes from User itself; the rest come from its UserInfo. The address
            // is stored as the city, and the numeric sex code as the gender.
            SharePreferenceProperties.set(USER_TOKEN, user.getToken());
            SharePreferenceProperties.set(USER_NAME, userInfo.getNickName());
            SharePreferenceProperties.set(USER_AVATAR, userInfo.getHeadPic());
            SharePreferenceProperties.set(USER_SIGNATURE, userInfo.getSignature());
            SharePreferenceProperties.set(USER_BACKGROUND_PIC, userInfo.getBackgroundPic());
            SharePreferenceProperties.set(USER_CITY, userInfo.getAddress());
            SharePreferenceProperties.set(USER_GENDER, userInfo.getSex());

        }
    }

    public static void saveQQ(String qq) {
        // Input that StringUtils.isEmpty reports as empty leaves the earlier stored value in
        // place. Every save helper from here through saveLoginStyle uses this same guard.
        if (!StringUtils.isEmpty(qq)) {
            SharePreferenceProperties.set(USER_QQ, qq);
        }
    }

    public static void saveUserOpenId(String openId) {
        if (!StringUtils.isEmpty(openId)) {
            SharePreferenceProperties.set(USER_OPEN_ID, openId);
        }
    }

    public static void saveWeiXin(String weiXin) {
        if (!StringUtils.isEmpty(weiXin)) {
            SharePreferenceProperties.set(USER_WEIXIN, weiXin);
        }
    }


    public static void savePhone(String phone) {
        if (!StringUtils.isEmpty(phone)) {
            SharePreferenceProperties.set(USER_PHONE, phone);
        }
    }


    public static void saveWeiBo(String weiBo) {
        if (!StringUtils.isEmpty(weiBo)) {
            SharePreferenceProperties.set(USER_WEIBO, weiBo);
        }
    }


    public static void saveAvatar(String avatar) {
        if (!StringUtils.isEmpty(avatar)) {
            SharePreferenceProperties.set(USER_AVATAR, avatar);
        }
    }


    public static void saveSessionId(String sessionId) {
        if (!StringUtils.isEmpty(sessionId)) {
            SharePreferenceProperties.set(CHAT_SESSION_ID, sessionId);
        }
    }


    public static void saveLoginStyle(String loginStyle) {
        if (!StringUtils.isEmpty(loginStyle)) {
            SharePreferenceProperties.set(USER_LOGINSTYLE, loginStyle);
        }
    }

    /**
     * Builds a new UserInfo holding only the stored avatar and nickname. Every other field keeps
     * its default; for example, userId is 0 rather than the stored id.
     */
    public static UserInfo getUser() {
        UserInfo user = new UserInfo();
        user.setHeadPic(getUserAvatar());
        user.setNickName(getUserName());

        return user;
    }

    /**
     * Gson shapes for the toJson output; the SerializedName values become the JSON keys.
     */
    private static class OutJson {
        @SerializedName("status")
        private int status;
        @SerializedName("info")
        private String info;
        @SerializedName("result")
        private Result result;
    }

    private static class Result {
        @SerializedName("avatar")
        private String avatar;
        @SerializedName("nickname")
        private String nickname;
        /**
         * toJson fills wid with the device id from PhoneProperties. uid, gender, birthday and
         * loginStyle are never assigned.
         */
        @SerializedName("wid")
        private String wid;
        @SerializedName("uid")
        private String uid;
        @SerializedName("gender")
        private String gender;
        @SerializedName("birthday")
        private String birthday;
        @SerializedName("dpw")
        private String loginStyle;
    }

    /**
     * Logged in, the output has this shape:
     * {"status":1,"info":"success","result":{"avatar":"a.png","nickname":"n1","wid":"d1"}}. Gson
     * leaves out null fields by default, so the unset Result fields do not appear. Logged out,
     * result stays null and the output is {"status":0,"info":"no login"}.
     */
    public static String toJson() {
        OutJson outJson = new OutJson();
        if (isLogin()) {
            outJson.status = 1;
            outJson.info = "success";

            Result result = new Result();
            UserInfo user = getUser();
            result.avatar = user.getHeadPic();
            result.nickname = user.getNickName();
            result.wid = PhoneProperties.getDeviceId();
            outJson.result = result;
        } else {
            outJson.status = 0;
            outJson.info = "no login";
        }

        Gson gson = new Gson();
        return gson.toJson(outJson);
    }


    /**
     * 获取用户信息的JSONObject对象
     */
    public static JSONObject getUserJSONObject() {
        // These keys differ from the preference keys: name holds the nickname, mobile the phone
        // and location the city. gender is the display text from getUserGender, not the numeric
        // code.
        JSONObject userObject = new JSONObject();
        try {
            userObject.put("avatar", getUserAvatar());   //用户头像String[URL]
            userObject.put("name", getUserName());   //用户昵称
            userObject.put("gender", getUserGender()); //用户性别
            userObject.put("email", getUserEmail()); //用户邮箱
            userObject.put("mobile", getUserPhone()); //用户手机号
            userObject.put("qq", getUserQQ()); //用户QQ
            userObject.put("weixin", getUserWeiXin()); //用户微信
            userObject.put("weibo", getUserWeiBo()); //用户微博
            userObject.put("location", getUserCity()); //用户地区
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userObject;
    }

    /**
     * 获取用户邮箱
     */
    private static String getUserEmail() {
        return String.valueOf(SharePreferenceProperties.get(USER_EMAIL, ""));
    }

    /**
     * 获取用户手机号
     */
    public static String getUserPhone() {
        return String.valueOf(SharePreferenceProperties.get(USER_PHONE, ""));

    }

    /**
     * 获取用户QQ
     */
    private static String getUserQQ() {
        return String.valueOf(SharePreferenceProperties.get(USER_QQ, ""));
    }

    /**
     * 获取用户微信
     */
    private static String getUserWeiXin() {
        return String.valueOf(SharePreferenceProperties.get(USER_WEIXIN, ""));

    }

    /**
     * 获取用户微博
     */
    private static String getUserWeiBo() {
        return String.valueOf(SharePreferenceProperties.get(USER_WEIBO, ""));
    }

}
