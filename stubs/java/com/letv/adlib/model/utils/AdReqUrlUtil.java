/*
 * Stand-in for the ad SDK's request-URL builder (AdReqUrlUtil), part of an ad service that no
 * registry serves. An ad service is not rebuilt: the request goes to the stand-in ad server
 * (ark.letv.com, mapped to 127.0.0.1 by stubs/hosts.sh), whose data answers with no ads.
 */
package com.letv.adlib.model.utils;

import com.letv.adlib.model.request.AdReqParam;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AdReqUrlUtil {
    private static final String DEFAULT_ENDPOINT = "http://ark.letv.com/s";

    /** The endpoint (the request's own, else the ad server's) with the set fields as its query. */
    public static String generateReqUrl(AdReqParam reqParam) {
        StringBuilder url = new StringBuilder(reqParam.apiEndpoint != null ? reqParam.apiEndpoint : DEFAULT_ENDPOINT);
        char sep = url.indexOf("?") < 0 ? '?' : '&';
        String[][] params = {
                {"ark", reqParam.ark},
                {"ct", reqParam.ct == null ? null : reqParam.ct.name()},
                {"n", reqParam.n == null ? null : reqParam.n.name()},
                {"res", reqParam.res == null ? null : reqParam.res.name()},
                {"cuid", reqParam.cuid},
                {"vid", reqParam.vid},
        };
        for (String[] param : params) {
            if (param[1] == null) {
                continue;
            }
            url.append(sep).append(param[0]).append('=').append(encode(param[1]));
            sep = '&';
        }
        return url.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
