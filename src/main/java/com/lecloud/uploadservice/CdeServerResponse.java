package com.lecloud.uploadservice;

import java.io.Serializable;

/** The upload server's answer: its HTTP status and body. */
public class CdeServerResponse implements Serializable {

    private final int code;
    private final String body;

    public CdeServerResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }

    public String getBody() {
        return body;
    }
}
