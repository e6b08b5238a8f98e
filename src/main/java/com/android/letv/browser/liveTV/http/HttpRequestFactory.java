/*
 * Builds request URLs and parameter maps for live-TV channel lists, program lists, images and a
 * playback-state query to the device itself. Each HttpRequest is started at once on one shared
 * ten-thread pool and then returned, so callers get a handle to a request already under way.
 * Results reach the caller only through the supplied HttpRequestCallback, tagged by one of the
 * integer type codes declared here. Several builders return null instead of a request when their
 * input is empty or does not apply, so callers must check. getHost and getGeneralParams supply the
 * host and the device query string used by the play-list builder.
 */
package com.android.letv.browser.liveTV.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.letv.browser.common.core.debug.logger.Logger;
import com.android.letv.browser.liveTV.R;
import com.android.letv.browser.liveTV.util.Utilities;
import com.android.letv.browser.sdk.api.model.ChannelInfo;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpRequestFactory {
	
	/**
	 * Type codes given to each HttpRequest below. Codes are shared: PLAYLIST is used by both
	 * play-list builders, and CCTV_TVID by all three channellist builders, so a callback cannot
	 * tell those apart by type alone.
	 */
	public static final int WEATHER = 0;

	public static final int IMAGE = 3;
	
	public static final int CHANNELLIST = 4;
	
	public static final int PLAYLIST = 5;
	
	public static final int MESSAGE = 6;
	
	public static final int ALBUMID = 8;
	
	public static final int STOP_DOWNLOAD = 9;
	
	public static final int PLAY_SPEED = 10;
	
	public static final int RECOMMEND_APP = 13;
	
	public static final int HOT_SEARCH_LIST = 14;
	
	public static final int MOVIE_RANKING_LIST = 15;
	
	public static final int SOAP_OPERA_RANKING_LIST = 16;
	
	public static final int ANIME_RANKING_LIST = 17;
	
	public static final int VARIETY_RANKING_LIST = 18;
	
	public static final int YOU_LIKE_RANKING_LIST = 19;
	
	public static final int DESKTOP_ICON = 20;
	
	public static final int UPGRADE_INFO = 21;
	
	public static final int MOVIE_DETAIL = 22;
	
	public static final int MOVIE_EPISODE_LIST = 23;
	
	public static final int MOVIE_SOURCE = 24;
	
	public static final int PLAYLIST_CCTV = 25;
	
	public static final int CCTV_TVID = 26;
	
	public static final int CURRENT_PROGRAM = 27;
	
	public static final int LETV_CURRENT_PROGRAM = 100;

	public static final String GET_TVID_TEST_URL =
			"http://dev-tv.example:8005/iptv/api/cabox/channellist";
	public static final String GET_TVID_TRUE_URL =
			"http://hdtv-api.example/iptv/api/cabox/channellist";
	public static final String GET_LIST_TEST_URL =
	    	    "http://dev-tv.example:8005/iptv/api/cabox/tvBatchProgramList";
	public static final String GET_CURRENT_PROGRAM_TEST_URL =
	    	    "http://test-api.example/iptv/api/cabox/currentProgram";
	public static final String GET_LIST_TRUE_URL =
			"http://interact.example/api/v1/InteractProgram/tvBatchProgramList";
	public static final String GET_CURRENT_PROGRAM_TRUE_URL =
			"http://interact.example/api/v1/InteractProgram/currentProgram";
	/**
	 * createLetvProgramListHttpRequest appends the channel id straight after the trailing slash,
	 * e.g. id 42 gives .../wholeday/1016/42.
	 */
	public static final String GET_LETV_PROGRAM_URL = 
			"http://live-api.example/v1/playbill/wholeday/1016/";
	public static final String GET_LETV_CURRENT_PROGRAM_URL = 
			"http://live-api.example/v1/playbill/all";
	/**
	 * Executor handed to every request started below; a fixed pool runs at most ten tasks at once
	 * and queues the rest.
	 */
	private static ExecutorService mThreadPool = Executors.newFixedThreadPool(10);
	
	public static HttpRequest createImageHttpRequest(HttpRequestCallback requestCallback, String imgUrl, String tempUrl) {
		// imgUrl is trimmed first, so a null imgUrl throws NullPointerException before any request
		// exists; tempUrl is passed on untouched.
		HttpRequest request = new HttpRequest(requestCallback, imgUrl.trim(), null, IMAGE, false, tempUrl);
		
		// Same start-up pattern in every builder: the request is launched on the shared pool
		// before it is returned, so the caller receives an already started request.
		if (mThreadPool != null) {
			request.executeOnExecutor(mThreadPool, (Void) null);
		} else {
			request.execute((Void) null);
		}

		return request;
	}
	public static HttpRequest createChannelListHttpRequest(HttpRequestCallback requestCallback, String mArea) {
		String host = getHost();

		String url = host+"/iptv/api/live/playlist/channellist.json?sourceId=2,5,7&";
		Logger.d("get channel url:"+url);
		HttpRequest request = new HttpRequest(requestCallback, url, null, CHANNELLIST, false);
		if (mThreadPool != null) {
			request.executeOnExecutor(mThreadPool, (Void) null);
		} else {
			request.execute((Void) null);
		}

		return request;
	}
	
	
	public static HttpRequest createLetvProgramListHttpRequest(HttpRequestCallback requestCallback, String id, String ename) {
		HttpRequest request = null;
		// A null or empty id returns null and starts nothing; ename only tags the request through
		// setIdentifier and does not enter the URL.
		if(!TextUtils.isEmpty(id)){
			String url = GET_LETV_PROGRAM_URL+id;
			request = new HttpRequest(requestCallback, url, null, PLAYLIST, false,400);
			request.setIdentifier(ename);
			if (mThreadPool != null) {
				request.executeOnExecutor(mThreadPool, (Void) null);
			} else {
				request.execute((Void) null);
			}
		}

		return request;
	}
	
	
	public static HttpRequest createLetvCurrentProgramListRequest(HttpRequestCallback requestCallback) {
		HttpRequest request = null;
			String url = GET_LETV_CURRENT_PROGRAM_URL;
			// Fixed URL with no parameters, so every call fetches the same resource, typed
			// LETV_CURRENT_PROGRAM.
			request = new HttpRequest(requestCallback, url, null, LETV_CURRENT_PROGRAM, false);
			if (mThreadPool != null) {
				request.executeOnExecutor(mThreadPool, (Void) null);
			} else {
				request.execute((Void) null);
			}
		

		return request;
	}
	
	public static HttpRequest createPlayListHttpRequest(HttpRequestCallback requestCallback, String ename) {
		HttpRequest request = null;
		String host = getHost();
		String generalParams = getGeneralParams();
		StringBuilder builder = new StringBuilder();
		// A null or empty ename returns null without a request, so callers must null-check the
		// result.
		if(!TextUtils.isEmpty(ename)){
			
			builder.append(host);
			builder.append("/iptv/api/live/playlist/liveLetvTv/");
			builder.append(ename);
			// The suffix joins ename without a separator: ename "abc" yields
			// .../liveLetvTv/abc3d.json?sn=...&version=...&model=....
			builder.append("3d.json");
			builder.append("?");
			builder.append(generalParams);
			String url = builder.toString();
			request = new HttpRequest(requestCallback, url, null, PLAYLIST, false,400);
			request.setIdentifier(ename);
			if (mThreadPool != null) {
				request.executeOnExecutor(mThreadPool, (Void) null);
			} else {
				request.execute((Void) null);
			}
		}

		return request;
	}
	
	public static HttpRequest createCNTVPlayListHttpRequest(HttpRequestCallback requestCallback, String aliasName) {
		// Trimming dereferences aliasName, so null throws NullPointerException before the URL is
		// built.
		aliasName = aliasName.trim();
		String url = "http://hdtv-api.example/iptv/api/cabox/channellist?aliasName="+aliasName;
		HttpRequest request = new HttpRequest(requestCallback, url, null, CCTV_TVID, false,600);
		if (mThreadPool != null) {
			request.executeOnExecutor(mThreadPool, (Void) null);
		} else {
			request.execute((Void) null);
		}

		return request;
	}
	
	public static HttpRequest createCNTVPlayListHttpRequest(HttpRequestCallback requestCallback, List<String> latestChannelNames) {
		StringBuilder builder = new StringBuilder();
		String url = "http://hdtv-api.example/iptv/api/cabox/channellist";
		builder.append(url);
		builder.append("?");
		// Every name but the last is followed by '&', so ["A ", " B"] gives
		// ...channellist?aliasName=A&aliasName=B. An empty list leaves the URL ending in '?', and
		// a null list throws on size().
		for(int i = 0;i<latestChannelNames.size();i++){
			if (i == latestChannelNames.size()-1) {
				builder.append("aliasName=");
				builder.append(latestChannelNames.get(i).trim());
			} else {
				builder.append("aliasName=");
				builder.append(latestChannelNames.get(i).trim());
				builder.append("&");
			}
		}
		HttpRequest request = new HttpRequest(requestCallback, builder.toString(), null, CCTV_TVID, false,600);
		if (mThreadPool != null) {
			request.executeOnExecutor(mThreadPool, (Void) null);
		} else {
			request.execute((Void) null);
		}

		return request;
	}
	
	public static HttpRequest createPlaySpeedHttpRequest(HttpRequestCallback requestCallback, String url) {
		
		
		// Targets a service on port 6990 of the same device; the stream url and format=json are
		// handed over in the params map, not appended to the path.
		String path = "http://127.0.0.1:6990/state/play";
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("url", url);
		params.put("format", "json");

		HttpRequest request = new HttpRequest(requestCallback, path, params, PLAY_SPEED, false);
		if (mThreadPool != null) {
			request.executeOnExecutor(mThreadPool, (Void) null);
		} else {
			request.execute((Void) null);
		}

		return request;
	}
	
	public static String getHost() {
		return "http://hdtv-api.example";
	}
	
	/**
	 * Builds sn=<Build.SERIAL>&version=<Build.ID>&model=<Build.MODEL>, each value run through
	 * Utilities.encodeUrl, with no leading or trailing separator; the caller supplies the '?'
	 * before it.
	 */
	public static String getGeneralParams() {
		String mGeneralParam = null;
		if (mGeneralParam == null) {
		
			String aSerialCode = android.os.Build.SERIAL;
			String aVersion = android.os.Build.ID;
			String aProduct = android.os.Build.MODEL;
			
			aSerialCode = Utilities.encodeUrl(aSerialCode);
			aVersion = Utilities.encodeUrl(aVersion);
			aProduct = Utilities.encodeUrl(aProduct);
			
			StringBuilder builder = new StringBuilder();
			builder.append("sn=");
			builder.append(aSerialCode);
			builder.append("&");
			
			builder.append("version=");
			builder.append(aVersion);
			builder.append("&");
			
			builder.append("model=");
			builder.append(aProduct);
			mGeneralParam = builder.toString();
		}
		
		return mGeneralParam;
	}
	/**
	 * Opens each CA-box query right after '?', so every later parameter here begins with '&'.
	 */
	public static final String SOURCE_ID = "source=03";
	 public static HttpRequest createCABoxChannelList(HttpRequestCallback callback, List<String> aliasNameList) {
		 // A null or empty list returns null and sends nothing. Names are appended as given,
		 // without trimming, e.g. [X, Y] gives ?source=03&aliasName=X&aliasName=Y.
		 if(aliasNameList!=null && !aliasNameList.isEmpty()){
			StringBuilder builder = new StringBuilder();
			builder.append("http://hdtv-api.example/iptv/api/cabox/channellist");
			builder.append("?");
			builder.append(SOURCE_ID);
			//&aliasName=北京卫视&aliasName=北京卫视&aliasName=北京卫视
			for(String aliasName : aliasNameList){
				builder.append(String.format("&aliasName=%s", aliasName));
			}
			
			HttpRequest request = new HttpRequest(callback, builder.toString(), null, CCTV_TVID, false);
			if (mThreadPool != null) {
				request.executeOnExecutor(mThreadPool, (Void) null);
			} else {
				request.execute((Void) null);
			}
			
			return request;
		 }
		 return null;
	 }
	 
	 public static HttpRequest createCABoxProgramList(HttpRequestCallback callback, ChannelInfo mChannel,Context mContext) {
		 // Only CA-box channels get a request; for others the method returns null, and a null
		 // mChannel throws on isCaBox().
		 if(mChannel.isCaBox()){
			StringBuilder builder = new StringBuilder();
			builder.append("http://interact.example/api/v1/InteractProgram/tvBatchProgramList");
			builder.append("?");
			builder.append(SOURCE_ID);
			String aliasName = mChannel.channelName;
			// A channel named exactly as the zongyi_gaoqing string resource is queried under the
			// zongyi resource string instead; any other name, or null, passes through unchanged.
			if(aliasName != null && aliasName.equals(mContext.getResources().getString(R.string.zongyi_gaoqing))){
				aliasName = mContext.getResources().getString(R.string.zongyi);
			}
			// The alias name is carried twice: in the query string and in the params map, together
			// with source=03, which matches the source=03 already in the URL.
			builder.append(String.format("&aliasNames=%s", aliasName));
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("source", "03");
			params.put("aliasNames", aliasName);
			
			HttpRequest request = new HttpRequest(callback, builder.toString(), params, PLAYLIST_CCTV, false,true);
			if (mThreadPool != null) {
				request.executeOnExecutor(mThreadPool, (Void) null);
			} else {
				request.execute((Void) null);
			}
			
			return request;
		 }
		 return null;
	 }
	 
	 public static HttpRequest getCurrentProgramByAliasName(HttpRequestCallback callback, String aliasNames) {
		StringBuilder builder = new StringBuilder();
		builder.append('&');
		builder.append("aliasNames");
		builder.append('=');
		// Only the query copy is URL-encoded and the params map keeps the raw text, so for "A B"
		// the URL ends aliasNames=A+B while params holds "A B".
		builder.append(URLEncoder.encode(aliasNames));
		String urlParameters  = builder.toString();

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("source", "03");
		params.put("aliasNames", aliasNames);
		
		// The leading '&' built above joins directly onto SOURCE_ID, giving
		// GET_CURRENT_PROGRAM_TRUE_URL?source=03&aliasNames=....
		HttpRequest request = new HttpRequest(callback,GET_CURRENT_PROGRAM_TRUE_URL+"?"+SOURCE_ID+urlParameters, params, CURRENT_PROGRAM, false,true);
		if (mThreadPool != null) {
			request.executeOnExecutor(mThreadPool, (Void) null);
		} else {
			request.execute((Void) null);
		}
		return request;
	}
}
