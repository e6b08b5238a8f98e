package com.lecloud.uploadservice.http;

import java.io.IOException;
import java.net.HttpURLConnection;

/** Opens the HTTP connections that upload tasks send their requests on. */
public interface HttpStack {

    HttpURLConnection createConnection(String method, String url) throws IOException;
}
