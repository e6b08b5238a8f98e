package com.android.letv.browser.common.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Cleans channel names and derives ids from them. */
public final class CharUtil {

    private CharUtil() {
    }

    /** Keeps letters (Chinese ones too), digits, '+', '-' and '_'; drops marks, spaces and control characters. */
    public static String removeIllegalCharacter(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '+' || c == '-' || c == '_') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The MD5 of the text's UTF-8 bytes, as 32 lower-case hex digits. */
    public static String stringToMD5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
