/*
 * Stand-in for the ad SDK's HTTP client factory (HttpClientFactory), which no registry serves.
 * Gives a plain Apache HttpClient (httpclient from Maven Central) with short timeouts.
 */
package com.letv.adlib.model.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientFactory {
    public static HttpClient createHttpClient() {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        return client;
    }
}
