/*
 * Sends a string body by HTTP POST with a JSON content type, in two forms: one returns the
 * response text, the other records only the response code in a RecordInformation and returns it.
 * Each reqForPost builds the header Properties and delegates to its requestPost, which turns every
 * property into a request header. Exceptions are caught and printed inside requestPost. Failures
 * therefore show up as a null or partial result, or an unchanged RecordInformation, rather than as
 * a thrown exception.
 */
package com.android.letv.browser.liveTV.logpost;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.Properties;

public class LogPost {

	public static String reqForPost(String _url, String _requestcontext)
			throws Exception {
		
		
		Properties pt = new Properties();
		pt.setProperty("Content-Type","application/json; charset=utf-8");
		
		return requestPost(_url, _requestcontext, pt);
	}
	
	public static  String requestPost(String _postURL,
		String _requestcontext, Properties _properties) throws Exception {
	java.net.HttpURLConnection httpUrlConn = null; // 基于HTTP协议的URLConnection
	StringBuffer jsonString = null; // 服务器响应内容
	BufferedReader in = null;
	OutputStreamWriter wr = null;
	try {
		URL url = new URL(_postURL);
		URLConnection conn = url.openConnection();
		httpUrlConn = (HttpURLConnection) conn;
		// Only connecting is limited, to three seconds; both senders use the same 3 * 1000 ms.
		httpUrlConn.setConnectTimeout(3 * 1000);
		// 设置传输参数
		httpUrlConn.setDoInput(true);
		httpUrlConn.setDoOutput(true);
		// 不使用缓存
		httpUrlConn.setUseCaches(false);
		// 使用POST
		httpUrlConn.setRequestMethod("POST");
		
		// Each property becomes one header via setRequestProperty; null or empty Properties add
		// none.
		if (_properties != null && _properties.size() > 0) {
    		for (Map.Entry<Object, Object> entry : _properties.entrySet()) { 
    		 String key = String.valueOf(entry.getKey());
    		 String value = String.valueOf(entry.getValue());
    		 httpUrlConn.setRequestProperty(key, value);
    		}
		}
		
		wr = new OutputStreamWriter(httpUrlConn.getOutputStream());
		wr.write(_requestcontext);
		wr.flush();
		in = new BufferedReader(new InputStreamReader(httpUrlConn
				.getInputStream()));
		String temp = null;
		jsonString = new StringBuffer();
		// readLine drops line terminators, so a body of "{" and "}" on two lines comes back as
		// "{}".
		while ((temp = in.readLine()) != null) {
			jsonString.append(temp);
		}
		wr.close();
		in.close();
		return jsonString.toString();
	} catch (Exception e) {
		e.printStackTrace();
	} finally {
		if (httpUrlConn != null)
			httpUrlConn.disconnect();
	}
	// Reached only after an exception: null if it struck before reading began, otherwise whatever
	// lines were read so far.
	return jsonString == null ? null : jsonString.toString();
}
	
	
	public static RecordInformation reqForPost(RecordInformation _ri)
			throws Exception {

		Properties pt = new Properties();
		pt.setProperty("Content-Type", "application/json; charset=utf-8");

		return requestPost(_ri, pt);
	}
	
	public static RecordInformation requestPost(RecordInformation _ri,
			Properties _properties) throws Exception {
		java.net.HttpURLConnection httpUrlConn = null; // 基于HTTP协议的URLConnection
		try {
			// Both the target URL and the body come from _ri.
			URL url = new URL(_ri.getmIdentifyUrl());
			URLConnection conn = url.openConnection();
			httpUrlConn = (HttpURLConnection) conn;
			httpUrlConn.setConnectTimeout(3 * 1000);
			// 设置传输参数
			httpUrlConn.setDoInput(true);
			httpUrlConn.setDoOutput(true);
			// 不使用缓存
			httpUrlConn.setUseCaches(false);
			// 使用POST
			httpUrlConn.setRequestMethod("POST");
			

			
			if (_properties != null && _properties.size() > 0) {
	    		for (Map.Entry<Object, Object> entry : _properties.entrySet()) { 
	    		 String key = String.valueOf(entry.getKey());
	    		 String value = String.valueOf(entry.getValue());
	    		 httpUrlConn.setRequestProperty(key, value);
	    		}
			}

			OutputStreamWriter wr = new OutputStreamWriter(httpUrlConn
					.getOutputStream());
			wr.write(_ri.getJsonString());
			wr.flush();
			// Asking for the response code completes the exchange and the body is never read; on
			// failure _ri is returned without a new code.
			_ri.setResponseCode(httpUrlConn.getResponseCode());
			wr.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpUrlConn != null)
				httpUrlConn.disconnect();
		}
		return _ri;
	}	
}
