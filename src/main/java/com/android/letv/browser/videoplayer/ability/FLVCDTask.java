/*
 * Turns a page URL into playable video addresses in the background by querying a parsing service
 * and, separately, an ad lookup, then delivers a Response or an Error on the UI thread.
 * doInBackground fetches both replies, and parseResponse turns the service JSON into a Response
 * and merges the ad fields into it. For replies typed CUSTOM it fetches further pages and extracts
 * the real addresses using start and end markers or a Base64-encoded pattern. mError, isError and
 * mResponse are shared by these helpers and read by onPostExecute, and adaptYouku reuses
 * mRequestUrl from requestFLVCD.
 */
package com.android.letv.browser.videoplayer.ability;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.android.letv.browser.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FLVCDTask extends AsyncTask<Void, Void, Void> {
	
	private String RESPONSE_URL = "http://vpsea.flvcd.com/parse-ios.php?url=";
	private String AD_URL = "http://ad.example/call.php?url=";
	private static final String FORMAT = "&format=";
	private static final String DIRECT = "DIRECT";
	private static final String CUSTOM = "CUSTOM";
	public static final String HONEYCOMB_USERAGENT = "Mozilla/5.0 (Windows NT 6.1; rv:26.0) Gecko/20100101 Firefox/26.0"; 
	public static final String NOT_SUPPORT_URL = "NOT_SUPPORT_URL";
	public static final String NEED_PAY = "NEED_PAY";
	private Error mError;
	private String mUrl;
	private String mFormat;
	private Response mResponse;
	private String mResult;
	private RequestCallBack mCallback;
	/**
	 * Set on every failure path; onPostExecute uses it to choose which callback to invoke.
	 */
	private boolean isError = false;
	private String mADResult;
	/**
	 * Appended to the raw page URL before hashing to build the key query parameter.
	 */
	private String letvAndFlvcd = "KEY_SALT_PLACEHOLDER";
	private Context mContext;
	/**
	 * Holds the full query URL of the last requestFLVCD call so adaptYouku can POST back to it.
	 */
	private String mRequestUrl;
	
	public interface RequestCallBack {
		void onSuccess(Response response);
		void onError(Error e);
	}
	
	public FLVCDTask(String url, String format, RequestCallBack callback, Context context) {
		mUrl = url;
		mFormat = format;
		mCallback = callback;
		mContext = context;
	}
	
	protected Void doInBackground(Void... params) {
		if(!isCancelled()) {
			mResult = requestFLVCD(mUrl, mFormat);
			// The ad request runs even if the main request failed. It must finish before
			// parseResponse, because parseADJson reads mADResult.
			mADResult = requestAD(mUrl);
			// Null means a transport failure or a non-200 status, and in that case the Error
			// carries no fields.
			if(mResult == null) {
				mError = new Error();
				isError = true;
			} else {
				parseResponse(mResult);
			}
		}
		return null;
	}
	
	protected void onPostExecute(Void result) {
		
		// A cancelled task delivers neither callback.
		if(!isCancelled()){
			if(isError) {
				mCallback.onError(mError);
			} else {
				mCallback.onSuccess(mResponse);
			}
		}
	};
	
	private String requestFLVCD(String url, String format) {
		String result = null;
		String postUrl;
		String url_head = RESPONSE_URL;
		String url_body = URLEncoder.encode(url);
		String url_format = URLEncoder.encode(format);
		// The key is the MD5 of the unencoded URL plus the salt, while the URL itself is sent
		// encoded.
		String temp = GenerateMD5.getMD5(url+letvAndFlvcd);
		String url_key = "&key="+temp;
		postUrl = url_head + url_body + FORMAT + url_format + url_key;
		mRequestUrl = postUrl;
		HttpGet httpRequest = new HttpGet(postUrl);
		httpRequest.addHeader("User-Agent", HONEYCOMB_USERAGENT);
		HttpClient httpclient = new DefaultHttpClient();
		
		try {
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// A non-200 status leaves result null, exactly as an exception does, so callers cannot
			// tell the two apart.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResponse.getEntity());
			} 
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private String requestAD(String url) {
		String result = null;
		String url_head = AD_URL;
		String url_body = URLEncoder.encode(url);
		String postUrl = url_head + url_body;
		HttpGet httpRequest = new HttpGet(postUrl);
		httpRequest.addHeader("User-Agent", HONEYCOMB_USERAGENT);
		HttpClient httpclient = new DefaultHttpClient();
		
		try {
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResponse.getEntity());
			} 
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private String requestCustomFLVCD(String url) {
		String result = null;
		HttpGet httpRequest = new HttpGet(url);
		HttpClient httpclient = new DefaultHttpClient();
		httpRequest.addHeader("User-Agent", HONEYCOMB_USERAGENT);
		// Sends the original page URL as the Referer for the follow-up fetch.
		httpRequest.addHeader("Referer", mUrl);
		try {
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResponse.getEntity());
			} 
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private void parseResponse(String result) {
		try {
			JSONObject json = new JSONObject(result);
			// Any reply containing an error key is treated as a failure, whatever other fields it
			// has.
			if (json.has("error")) {
				mError = parseErrorResponse(json);
				isError = true;
			} else {
				isError = false;
				mResponse = parseJsonResponse(null, json);
				// Ad fields are added on top of the parsed response. A missing or malformed ad
				// reply leaves the response unchanged.
				mResponse = parseADJson(mResponse, mADResult);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mError = new Error();
			isError = true;
		}
	}
	
	private Response parseADJson(Response originResponse, String result) {
		Response response;
		if (originResponse == null){
			response = null;
		} else {
			response = originResponse;
			if(result != null) {
				try {
					JSONObject json = new JSONObject(result);
					if (!json.has("error")) {
						if (json.has("ad_url")) {
							response.setADUrl(json.getString("ad_url"));
						}
						if (json.has("clickthrough")) {
							response.setADClickThrough(json.getString("clickthrough"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return response;
	}
	
	/**
	 * Extracts an address from a fetched page. It takes the text between the first ts and the next
	 * te, or, only when ts is absent and pt is non-null, group 1 of the Base64-decoded pt pattern.
	 * Example: ts src=" and te " on the page x src="v.mp4" y yield v.mp4.
	 */
	private String getCustomResponseRealUrl(String ts, String te, String pt, String response) {
		String result = null;
		if (response == null || response.equals("")) {
			
		} else {
			try {
				int offset = ts.length();
				int tsIndex = response.indexOf(ts);
				if (tsIndex != -1) {
					String tail = response.substring(tsIndex+offset, response.length());
					int teIndex = tail.indexOf(te);
					if (teIndex != -1) {
						result = tail.substring(0, teIndex);
					}
				} else {
					if (pt != null) {
						String tempPt = decodeBase64(pt);
						Pattern p = Pattern.compile(tempPt);
			            Matcher m = p.matcher(response);
			            if (m.find()){
			            	result = m.group(1);
			            	result = result.replace("\\", "");
			            }
					}
				}
				// Strips every remaining backslash, then unescapes HTML entities. changHtmlTo
				// turns a blank result into null.
				if (result != null && result.contains("\\")) {
					result = result.replaceAll("\\\\", "");
				}
				result = ReplaceSpecialCharacter.changHtmlTo(result);
			} catch (Exception e) {
				e.printStackTrace();
				mError = new Error();
				isError = true;
			}
		}
		return result;
	}

	private String decodeBase64(String pt) {
		String temp = pt;
		temp = new String(Base64.decode(temp, Base64.DEFAULT));
		return temp;
	}
	
	
	/**
	 * Fills either a new Response or the one passed in, so adaptYouku can parse a second reply
	 * into the same object. Fields missing from the JSON keep their earlier values; only the URL
	 * is always overwritten.
	 */
	private Response parseJsonResponse(Response originResponse, JSONObject json) {
		Response response;
		if (originResponse == null) {
			response = new Response();
		} else {
			response = originResponse;
		}
		try {
			if (json.has("source")) {
				response.setSource(json.getString("source"));
			}
			response.setUrl(mUrl);
			if (json.has("title")) {
				response.setTitle(ReplaceSpecialCharacter.changHtmlTo(json.getString("title")));
			}
			if (json.has("formatList")) {
				String formatList = json.getString("formatList");
				// Lists are pipe-separated. split takes a regex, so the pipe is escaped; for
				// example, SD|HD gives SD and HD.
				String[] temp = formatList.split("\\|");
				response.setFormatList(temp);
			}
			if (json.has("formatCodeList")) {
				String formatCodeList = json.getString("formatCodeList");
				String[] temp = formatCodeList.split("\\|");
				response.setFormatCodeList(temp);
			}
			if (json.has("format")) {
				response.setCurrentFormat(json.getString("format"));
			}
			if (json.has("total_duration")) {
				response.setDuration(json.getInt("total_duration"));
			}
			if (json.has("thumb")) {
				response.setThumbUrl(json.getString("thumb"));
			}
			if (json.has("V")) {
				JSONArray jsonArray = json.getJSONArray("V");
				// Entries without a U key stay null, so positions remain aligned with the JSON
				// array.
				String[] videoUrl = new String[jsonArray.length()];
				for (int i=0; i<jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					if (obj.has("U")) {
						videoUrl[i] = ReplaceSpecialCharacter.changHtmlTo(obj.getString("U"));
					}
				}
				response.setVideoList(videoUrl);
			}
			if (json.has("pt")) {
				response.setPt(json.getString("pt"));
			}
			if (json.has("C")) {
				response.setCnote(json.getString("C"));
			}
			if (json.has("REFERER")) {
				response.setReferer(json.getString("REFERER"));
			}
			if (json.has("HEADER")) {
				JSONObject jobj = json.getJSONObject("HEADER");
				response.setHeader(jobj);
			}
			if (json.has("TYPE")) {
				String type = json.getString("TYPE");
				response.setType(type);
				// Only CUSTOM replies need extra fetching; other types use the V addresses as
				// given.
				if (CUSTOM.equals(type)) {
					if (json.has("ts")) {
						response.setTs(json.getString("ts"));
					}
					if (json.has("te")) {
						response.setTe(json.getString("te"));
					}
					
					// The adapter is chosen by the source string; the second comparison uses a
					// localized string resource.
					if (response.getSource().equals("PPTV")) {
						response = adaptPPTV(response);
					} else if (response.getSource().equals(mContext.getResources().getString(R.string.youku))){
						response = adaptYouku(response);
					} else {
						String cNote = response.getCnote();
						
						// With a C note, one page is fetched from it and the list becomes that
						// single extracted address. Otherwise each V entry is fetched and replaced
						// by its extracted address in the same order.
						if(cNote!=null){
							String[] realList = new String[1];
							for (int i=0; i<realList.length; i++) {
								String customResponse = requestCustomFLVCD(cNote);
								String realUrl = getCustomResponseRealUrl(response.getTs(), 
										response.getTe(), response.getPt(), customResponse);
								realList[i] = realUrl;
							}
							response.setVideoList(realList);
						}else{
							String[] videoList = response.getVideoList();
							if (videoList != null) {
								String[] realList = new String[videoList.length];
								for (int i=0; i<realList.length; i++) {
									String customResponse = requestCustomFLVCD(videoList[i]);
									String realUrl = getCustomResponseRealUrl(response.getTs(), 
											response.getTe(), response.getPt(), customResponse);
									realList[i] = realUrl;
								}
								response.setVideoList(realList);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}
	
	private Response adaptPPTV(Response response) {
		Response res = response;
		String customResponse = requestCustomFLVCD(res.getCnote());
		String host = getCustomResponseRealUrl(res.getTs(), res.getTe(), res.getPt(), customResponse);
		String[] videoList = res.getVideoList();
		for (int i = 0; i < videoList.length; i++) {
			String url = videoList[i];
			String scheme = url.substring(0, url.indexOf("://") + "://".length());
			url = url.substring(scheme.length(), url.length());
			// If no host was found, or an address has no path after the host, that entry is left
			// unchanged.
			if (host != null && url.indexOf("/") != -1) {
				String hostOrg = url.substring(0, url.indexOf("/"));
				url = url.substring(hostOrg.length(), url.length());
				videoList[i] = scheme + host + url;
			}
		}
		return res;
	}
	
	/**
	 * Resolves in two steps: it GETs the C note with headers from HEADER, each value
	 * Base64-decoded. It then POSTs that body as the data field back to the query URL and parses
	 * the reply into the same Response.
	 */
	private Response adaptYouku(Response response) {
		Response res = response;
		HttpGet httpRequest1 = new HttpGet(res.getCnote());
		JSONObject json = res.getHeader();
		Iterator<?> keys = json.keys();
		while(keys.hasNext()){
			String key = (String)keys.next();
			if(json.has(key)){
				try {
					String value = new String(Base64.decode(json.getString(key), Base64.DEFAULT));
					httpRequest1.addHeader(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		HttpClient httpClient = new DefaultHttpClient();
		String mResult = null;
		try {
			org.apache.http.HttpResponse httpResponse = httpClient.execute(httpRequest1);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				mResult = EntityUtils.toString(httpResponse.getEntity());
			} 
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        HttpPost httpPost = new HttpPost(mRequestUrl);  
        httpPost.addHeader("User-Agent", HONEYCOMB_USERAGENT);
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();  
        nvps.add(new BasicNameValuePair("data", mResult));
        // Cleared so that a failed POST leaves null instead of the GET body.
        mResult = null;
        org.apache.http.HttpResponse httpResponse;
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nvps));
			httpResponse = new DefaultHttpClient().execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpResponse.getEntity();
				mResult = EntityUtils.toString(entity);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		JSONObject jsonObj;
		try {
			// A null reply becomes an empty string, which JSONObject rejects, so a failed POST
			// ends as an error.
			jsonObj = new JSONObject(mResult == null ? "" : mResult);
			response = parseJsonResponse(response, jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
			mError = new Error();
			isError = true;
		}
		
		return response;
	}
	
	/**
	 * Builds an Error from whichever of error, code and description are present. A type mismatch
	 * stops the filling, but the partial Error is still returned.
	 */
	private Error parseErrorResponse(JSONObject json) {
		Error error = new Error();
		try {
			if (json.has("error")) {
				error.setError(json.getInt("error"));
			}
			if (json.has("code")) {
				error.setCode(json.getString("code"));
			}
			if (json.has("description")) {
				error.setDescription(json.getString("description"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return error;
	}
	
	/**
	 * Does simple HTML entity unescaping for titles and addresses; blank input returns null.
	 */
	static class ReplaceSpecialCharacter {
		public static String changHtmlTo(String str) {
			if (isTrimEmpty(str)) {
				return null;
			}
			String temp = new String(str);
			// &amp; is replaced first, so &amp;lt; becomes &lt; and then becomes <.
			temp = replace(temp, "&amp;", "&");
			temp = replace(temp, "&lt;", "<");
			temp = replace(temp, "&gt;", ">");
			temp = replace(temp, "&nbsp;"," ");
			temp = replace(temp, "&quot;", "\"");
			return temp;
		}
		public static boolean isTrimEmpty(String astr) {
			return astr == null || astr.length() == 0 || isBlank(astr.trim());
		}
		public static boolean isBlank(String astr) {
			return astr == null || astr.length() == 0;
		}
		public static String replace(String strSource, String strFrom,
				String strTo) {
			// A missing or empty search string would loop forever, so leave the source unchanged
			if (strFrom == null || strFrom.equals("")) {
				return strSource;
			}

			String strDest = "";
			int intFromLen = strFrom.length();
			int intPos;

			// Copies text up to each match into strDest, so replaced text is never scanned again.
			// Example: a&amp;b with &amp; replaced by & gives a&b.
			while ((intPos = strSource.indexOf(strFrom)) != -1) {
				strDest = strDest + strSource.substring(0, intPos);
				strDest = strDest + strTo;
				strSource = strSource.substring(intPos + intFromLen);
			}
			strDest = strDest + strSource;
			return strDest;
		} 
	}
}
