/*
 * Opens an HttpURLConnection for a method and URL, set to send a body and read the answer. Caching
 * is off, with a 15 s connect timeout and a 30 s read timeout, and the connection comes back
 * unopened for the caller to write to.
 */
package com.lecloud.uploadservice.http.impl;

import com.lecloud.uploadservice.http.HttpStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** HttpStack on HttpURLConnection, streaming the request body in chunks. */
public class HurlStack implements HttpStack {

    @Override
    public HttpURLConnection createConnection(String method, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        // A chunk length of 0 takes the default chunk size. The body is sent as it is written
        // instead of being buffered whole to find a Content-Length, so a large file need not fit
        // in memory.
        connection.setChunkedStreamingMode(0);
        return connection;
    }
}
