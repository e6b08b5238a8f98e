/*
 * Parses the channel-list response that ChannelApi.getChannelList requests: the top-level
 * "channellist" array becomes ChannelWrap items. Each item holds a stream URL, a ChannelInfo
 * filled from its "channel" object and a list of Stream entries, and each Stream may hold a
 * Platform. Control runs top down: each level's parseJson creates or reuses its child model and
 * hands it the raw JSON text of that subtree. Results are read through getters after parsing;
 * lists and the platform stay null when their key is missing.
 */
package com.android.letv.browser.sdk.api.model;

import com.android.letv.browser.common.core.internet.ApiModel;
import com.android.letv.browser.common.core.internet.ApiModelList;
import com.android.letv.browser.common.utils.JsonUtils;
import com.android.letv.browser.common.utils.StringUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;

/**
 * 频道列表模型
 */
public class ChannelWrapList extends ApiModel {

	/** 频道包装类列表 */
	private ApiModelList<ChannelWrap> mChannelWrapApiModelList;

	/**
	 * A new list is built only when "channellist" is present, given a ChannelWrap as its element
	 * model and the array's JSON text. Without that key the field keeps its previous value, which
	 * is null on a new instance.
	 */
	@Override
	public void parseJson(String json) throws JSONException {
		if (JsonUtils.isJsonObject(json)) {
			JsonObject jsonObject = JsonUtils.getJsonObject(json);
			if (jsonObject != null && jsonObject.has("channellist")) {
				mChannelWrapApiModelList = new ApiModelList<ChannelWrap>(
						new ChannelWrap());
				mChannelWrapApiModelList.parseJson(jsonObject.get("channellist")
						.toString());
			}
		}
	}

	public ApiModelList<ChannelWrap> getChannelWrapApiModelList() {
		// Returns null if no parsed response contained "channellist".
		return mChannelWrapApiModelList;
	}

	/**
	 * 频道包装类
	 */
	public static class ChannelWrap extends ApiModel {

		/** 流地址 */
		private String mStreamUrl = "";

		/** 频道信息 */
		private ChannelInfo mChannelInfo = new ChannelInfo();

		/** 流列表 */
		private ApiModelList<Stream> mStreamApiModelList;

		/**
		 * Fills one list item: the streamUrl text, the nested "channel" object parsed into the
		 * ChannelInfo already held, and the "stream" array parsed into a fresh Stream list.
		 */
		@Override
		public void parseJson(String json) throws JSONException {
			if (JsonUtils.isJsonObject(json)) {
				JsonObject jsonObject = JsonUtils.getJsonObject(json);
				if (jsonObject != null && jsonObject.has("streamUrl")) {
					JsonElement jele = jsonObject.get("streamUrl");
					if (!jele.isJsonNull() && !StringUtils.isEmpty(jele.toString())) {
						mStreamUrl = jele.getAsString();
					}
				}
				
				if (jsonObject != null && jsonObject.has("channel")) {
					JsonElement jele = jsonObject.get("channel");
					if (!StringUtils.isEmpty(jele.toString())) {
						// Parses into the instance already held, so values set earlier, by
						// setChannelInfo or a previous parse, remain for keys this JSON lacks.
						mChannelInfo.parseJson(jele.toString());
					}
				}
				
				if (jsonObject != null && jsonObject.has("stream")) {
					// Replaced on every parse that has a "stream" key; without it the previous
					// list, or null, remains.
					mStreamApiModelList = new ApiModelList<Stream>(new Stream());
					mStreamApiModelList.parseJson(jsonObject.get("stream")
							.toString());
				}
			}
		}

		/** 获取频道信息 */
		public ChannelInfo getChannelInfo() {
			// Starts as an empty ChannelInfo, so it is non-null unless setChannelInfo was given
			// null.
			return mChannelInfo;
		}

		/** 设置频道信息 */
		public void setChannelInfo(ChannelInfo channelInfo) {
			// Later calls to parseJson write their channel fields into the instance set here.
			mChannelInfo = channelInfo;
		}

		/** 获取流列表 */
		public ApiModelList<Stream> getStreamApiModelList() {
			// Null until a parse sees "stream" or the setter supplies a list.
			return mStreamApiModelList;
		}

		/** 设置流列表 */
		public void setStreamApiModelList(
				ApiModelList<Stream> streamApiModelList) {
			mStreamApiModelList = streamApiModelList;
		}

		/** 获取流地址 */
		public String getStreamUrl() {
			// An empty string, not null, when no streamUrl was parsed or set.
			return mStreamUrl;
		}

		/** 设置流地址 */
		public void setStreamUrl(String streamUrl) {
			mStreamUrl = streamUrl;
		}

		/**
		 * 流类
		 */
		public static class Stream extends ApiModel {

			/** 平台 */
			public Platform mPlatform;

			/** 码率 */
			public String mRate = "";

			/** 码率类型 */
			public String mRateType = "";

			/** 码率名字 */
			public String mRateName = "";

			/** 流名称 */
			public String mStreamName = "";

			/** 封锁标志 */
			public String mShield = "";

			/**
			 * Copies the five text keys; each keeps its previous value, "" by default, when the
			 * key is absent or JSON null.
			 */
			@Override
			public void parseJson(String json) throws JSONException {
				if (JsonUtils.isJsonObject(json)) {
					JsonObject jsonObject = JsonUtils.getJsonObject(json);
					if (jsonObject != null && jsonObject.has("rate_name")) {
						JsonElement jele = jsonObject.get("rate_name");
						if (!jele.isJsonNull() && !StringUtils.isEmpty(jele.toString())) {
							mRateName = jele.getAsString();
						}
					}
					if (jsonObject != null && jsonObject.has("rate_type")) {
						JsonElement jele = jsonObject.get("rate_type");
						if (!jele.isJsonNull() && !StringUtils.isEmpty(jele.toString())) {
							mRateType = jele.getAsString();
						}
					}
					if (jsonObject != null && jsonObject.has("rate")) {
						JsonElement jele = jsonObject.get("rate");
						if (!jele.isJsonNull() && !StringUtils.isEmpty(jele.toString())) {
							mRate = jele.getAsString();
						}
					}
					if (jsonObject != null && jsonObject.has("stream_name")) {
						JsonElement jele = jsonObject.get("stream_name");
						if (!jele.isJsonNull() && !StringUtils.isEmpty(jele.toString())) {
							mStreamName = jele.getAsString();
						}
					}
					if (jsonObject != null && jsonObject.has("shield")) {
						JsonElement jele = jsonObject.get("shield");
						if (!jele.isJsonNull() && !StringUtils.isEmpty(jele.toString())) {
							mShield = jele.getAsString();
						}
					}
					if (jsonObject != null && jsonObject.has("platform")) {
						// A new Platform is made on each parse that has "platform", so mPlatform
						// stays null for items without that key.
						mPlatform = new Platform();
						mPlatform.parseJson(jsonObject.get("platform")
								.toString());
					}
				}
			}

			/** 获取平台 */
			public Platform getPlatform() {
				// Null when the item had no "platform" key and nothing was set.
				return mPlatform;
			}

			/** 设置平台 */
			public void setPlatform(Platform platform) {
				mPlatform = platform;
			}

			/** 获取码率 */
			public String getRate() {
				return mRate;
			}

			/** 设置码率 */
			public void setRate(String rate) {
				mRate = rate;
			}

			/** 获取码率类型 */
			public String getRateType() {
				return mRateType;
			}

			/** 设置码率类型 */
			public void setRateType(String rateType) {
				mRateType = rateType;
			}

			/** 获取码率名字 */
			public String getRateName() {
				return mRateName;
			}

			/** 设置码率名字 */
			public void setRateName(String rateName) {
				mRateName = rateName;
			}

			/** 获取流名称 */
			public String getStreamName() {
				return mStreamName;
			}

			/** 设置流名称 */
			public void setStreamName(String streamName) {
				mStreamName = streamName;
			}

			/** 获取封锁标志 */
			public String getShield() {
				return mShield;
			}

			/** 设置封锁标志 */
			public void setShield(String shield) {
				mShield = shield;
			}

			/**
			 * 平台类
			 */
			public static class Platform extends ApiModel {

				/** 电视机 */
				public String mTV = "";

				/** 电脑 */
				public String mPC = "";

				/** 手机 */
				public String mPhone = "";

				/**
				 * Only the "tv" key is read; mPC and mPhone change only through their setters and
				 * otherwise stay "".
				 */
				@Override
				public void parseJson(String json) throws JSONException {
					if (JsonUtils.isJsonObject(json)) {
						JsonObject jsonObject = JsonUtils.getJsonObject(json);
						if (jsonObject != null && jsonObject.has("tv")) {
							JsonElement jele = jsonObject.get("tv");
							if (!jele.isJsonNull() && !StringUtils.isEmpty(jele.toString())) {
								mTV = jele.getAsString();
							}
						}
					}
				}

				/** 获取电视机 */
				public String getTV() {
					return mTV;
				}

				/** 设置电视机 */
				public void setTV(String TV) {
					mTV = TV;
				}

				/** 获取电脑 */
				public String getPC() {
					return mPC;
				}

				/** 设置电脑 */
				public void setPC(String PC) {
					mPC = PC;
				}

				/** 获取手机 */
				public String getPhone() {
					return mPhone;
				}

				/** 设置手机 */
				public void setPhone(String phone) {
					mPhone = phone;
				}
			}
		}
	}
}
