/*
 * Defines a shared flow for fetching ads: build the URL from an AdReqParam, do an HTTP GET, parse
 * the JSON body as VAST, and let a subclass convert the result into items. The HTTP client and
 * request live in instance fields, so that closeConnection(), which is also reached through
 * destroy(), can abort a request that is still running. Every exit path returns null on failure
 * instead of throwing.
 */
package com.letv.adlib.model.services;

import android.util.Log;

import com.letv.adlib.model.ad.vast.VASTInfo;
import com.letv.adlib.model.parsers.VASTDataJSONParser;
import com.letv.adlib.model.request.AdReqParam;
import com.letv.adlib.model.utils.AdReqUrlUtil;
import com.letv.adlib.model.utils.HttpClientFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

abstract public class BaseAdService<E> implements IAdDataService<E>{

	/**
	 * Convert the parsed VAST document to ad items.
	 * @param vast
	 * @return
	 */
	abstract ArrayList<E> convertAdData(VASTInfo vast);
	
	@Override
	public ArrayList<E> getAdData(AdReqParam reqParam) {
		
		ArrayList<E> adList = null;
		// A new client is made on each call. The fields are overwritten, and closeConnection()
		// clears them again at the end.
		_httpClient = HttpClientFactory.createHttpClient();   
		
		String url = AdReqUrlUtil.generateReqUrl(reqParam);
		_request = new HttpGet(url);
		
		Log.v("Request Ad URL", url);
		
		HttpResponse response = null;
		try {
			response = _httpClient.execute(_request);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		
		// A network or protocol failure leaves response null. The connection is closed and null is
		// returned.
		if (response == null) {
			closeConnection();
			return adList;
		}
		
		InputStream is = null;
		try {
			is = response.getEntity().getContent();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
			closeConnection();
			return adList;
		} catch (IOException e1) {
			e1.printStackTrace();
			closeConnection();
			return adList;
		}
		
		try {
			VASTInfo vastInfo = VASTDataJSONParser.parseAd(is);

			adList = convertAdData(vastInfo);
			
		}catch(Exception ee){
			ee.printStackTrace();
			return adList;
		} finally {
			closeConnection();
		}
		
		return adList;
		
	}

	@Override
	public void destroy() {
		Log.v("Destroy AdDataService: ", "closing");
		closeConnection();
		Log.v("Destroy AdDataService: ", "closed");
	}
	
	/* Members */
	protected HttpClient _httpClient;
	protected HttpGet _request;

	/**
	 * Close Connection
	 */
	protected void closeConnection() {
		// The request is aborted before the connection manager is shut down, and each field is
		// nulled so that a repeated close does nothing.
		if(_request != null){
			_request.abort();
			_request = null;
		}
		
		if(_httpClient != null){
			_httpClient.getConnectionManager().shutdown();
			_httpClient = null;
		}
	}
	
	
	
}
