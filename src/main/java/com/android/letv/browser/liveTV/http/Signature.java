/*
 * Builds the text to sign as four newline-terminated lines (method, path, content type, date),
 * followed by the parameters sorted by name. A null content type or date becomes an empty line.
 */
package com.android.letv.browser.liveTV.http;

import android.util.Base64;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a programme-guide request: HMAC-SHA1 with the secret key over the method, path, content
 * type, date and the parameters sorted by name, Base64-encoded.
 */
public class Signature {

    public static String sign2(String secret, String method, String path, String contentType,
            String date, List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        sb.append(method).append('\n');
        sb.append(path).append('\n');
        sb.append(contentType == null ? "" : contentType).append('\n');
        sb.append(date == null ? "" : date).append('\n');
        if (params != null) {
            List<NameValuePair> sorted = new ArrayList<NameValuePair>(params);
            // Only names are compared, and Collections.sort is stable, so parameters with the same
            // name keep their given order.
            Collections.sort(sorted, new Comparator<NameValuePair>() {
                @Override
                public int compare(NameValuePair a, NameValuePair b) {
                    return a.getName().compareTo(b.getName());
                }
            });
            // The pairs are joined with '&' and no '&' is added at the end. For example, b=2 and
            // a=1 give "a=1&b=2".
            for (int i = 0; i < sorted.size(); i++) {
                if (i > 0) {
                    sb.append('&');
                }
                sb.append(sorted.get(i).getName()).append('=').append(sorted.get(i).getValue());
            }
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1"));
            byte[] raw = mac.doFinal(sb.toString().getBytes("UTF-8"));
            // NO_WRAP keeps the signature on a single line.
            return Base64.encodeToString(raw, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
