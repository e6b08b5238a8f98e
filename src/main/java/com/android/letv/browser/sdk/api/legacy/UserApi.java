package com.android.letv.browser.sdk.api.legacy;

import com.android.letv.browser.common.core.internet.Api;
import com.android.letv.browser.common.core.internet.ApiCallback;
import com.android.letv.browser.sdk.api.model.State;
import com.android.letv.browser.sdk.api.model.User;
import com.android.letv.browser.sdk.userinfo.UserProperties;

/**
 * 用户管理接口
 */
public class UserApi extends Api {

	/** 登陆 */
	public static void login(String phoneNum, String pwd,
			ApiCallback<User> callback) {
		get(UserApi.class).with("/Users/PostLogin")
				.addParams("MobilePhone", phoneNum).addParams("Password", pwd)
				.toModel(new User()).setApiCallback(callback).executePost();
	}

	/** 第三方登陆 */
	public static void thirdLogin(int platform, String openId,
			String accessToken, String nickName, String headPic,
			String province, String city, ApiCallback<User> callback) {
		get(UserApi.class).with("/Users/PostUserOAuthRegister")
				.addParams("Platform", platform).addParams("OpenId", openId)
				.addParams("AccessToken", accessToken)
				.addParams("NickName", nickName).addParams("HeadPic", headPic)
				.addParams("province", province).addParams("city", city)
				.toModel(new User()).setApiCallback(callback).executePost();
	}

	/** 获取验证码 */
	public static void getVerifyCode(String phoneNum, int codeType,
			ApiCallback<State> callback) {
		get(UserApi.class).with("/Smss/PostPush")
				.addParams("MobilePhone", phoneNum).addParams("Type", codeType)
				.toModel(new State()).setApiCallback(callback).executePost();
	}

	/** 验证验证码 */
	public static void verifyCode(String phoneNum, int codeType, String code,
			ApiCallback<State> callback) {
		get(UserApi.class).with("/Smss/PostCheckSms")
				.addParams("MobilePhone", phoneNum).addParams("Type", codeType)
				.addParams("Code", code).toModel(new State())
				.setApiCallback(callback).executePost();
	}

	/** 注册 */
	public static void register(String nickName, String phoneNum, String pwd,
			String headPic, String code, ApiCallback<User> callback) {
		get(UserApi.class).with("Users/PostRegister")
				.addParams("NickName", nickName)
				.addParams("MobilePhone", phoneNum).addParams("Password", pwd)
				.addParams("HeadPic", headPic).addParams("code", code)
				.toModel(new User()).setApiCallback(callback).executePost();

	}

	/** 获得用户信息 */
	public static void getMySelfInfo(int releaseType, int pageIndex,
			ApiCallback<User> callback) {
		get(UserApi.class).with("/Homes/getMyUserIndex")
				.addParams("releaseType", releaseType)
				.addParams("pageIndex", pageIndex)
				.setAuthorization(UserProperties.getUserToken())
				.toModel(new User()).setApiCallback(callback).executeGet();
	}

	/** 获得用户信息 */
	public static void getUserInfo(int viewUserId, int pageIndex,
			ApiCallback<User> callback) {
		get(UserApi.class).with("/Homes/getUserIndex")
				.addParams("pageIndex", pageIndex)
				.addParams("viewUserId", viewUserId)
				.setAuthorization(UserProperties.getUserToken())
				.toModel(new User()).setApiCallback(callback).executeGet();
	}

	/** 修改密码 */
	public static void changePwd(String oldPassword, String newPassword,
			ApiCallback<State> callback) {
		get(UserApi.class).with("/Users/updatePassword")
				.addParams("OldPassword", oldPassword)
				.addParams("NewPassword", newPassword)
				.setAuthorization(UserProperties.getUserToken())
				.toModel(new State()).setApiCallback(callback).executePut();
	}

	/** 重置密码 */
	public static void resetPassword(String password, String mobilePhone,
			String code, int type, ApiCallback<State> callback) {
		get(UserApi.class).with("/Users/PostResetPassword")
				.addParams("Password", password)
				.addParams("MobilePhone", mobilePhone).addParams("Code", code)
				.addParams("Type", type).toModel(new State())
				.setApiCallback(callback).executePost();
	}

	/** 关注 */
	public static void attUser(int attUserId, ApiCallback<State> callback) {
		get(UserApi.class).with("/AttUser/Post")
				.addParams("AttUserId", String.valueOf(attUserId))
				.toModel(new State())
				.setAuthorization(UserProperties.getUserToken())
				.setApiCallback(callback).executePost();
	}

	/** 修改用户信息 */
	public static void updateUserInfo(String nickName, String headPic,
			String bgPic, String signature, int sex, int countryId,
			int provinceId, int cityId, String address, int level,
			String summary, String feteDay, ApiCallback<State> callback) {
		get(UserApi.class).with("/Users/Put")
				.addParams("NickName", nickName).addParams("HeadPic", headPic)
				.addParams("BackgroundPic", bgPic)
				.addParams("Signature", signature)
				.addParams("Sex", String.valueOf(sex))
				.addParams("CountryID", String.valueOf(countryId))
				.addParams("ProvinceID", String.valueOf(provinceId))
				.addParams("CityID", String.valueOf(cityId))
				.addParams("Address", address)
				.addParams("Level", String.valueOf(level))
				.addParams("Summary", summary).addParams("FeteDay", feteDay)
				.setAuthorization(UserProperties.getUserToken())
				.toModel(new State()).setApiCallback(callback).executePut();
	}
}
