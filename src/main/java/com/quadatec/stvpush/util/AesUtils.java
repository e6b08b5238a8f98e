package com.quadatec.stvpush.util;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The frame bodies between the push client and its server are AES (ECB, PKCS5 padding) under the
 * key both sides share.
 */
public class AesUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final byte[] KEY = "qdt-stvpush-key!".getBytes(UTF8);
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static AesUtils sInstance;

    private final SecretKeySpec mKey = new SecretKeySpec(KEY, "AES");

    public static synchronized AesUtils getInstance() {
        if (sInstance == null) {
            sInstance = new AesUtils();
        }
        return sInstance;
    }

    private byte[] doFinal(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, mKey);
        return cipher.doFinal(data);
    }

    public byte[] encrypt(String text) {
        return encrypt(text.getBytes(UTF8));
    }

    public byte[] encrypt(byte[] data) {
        try {
            return doFinal(Cipher.ENCRYPT_MODE, data);
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        }
    }

    /** The body as text; empty when it does not decrypt, so the reader drops it as unparsable. */
    public String decrypt(byte[] data) {
        return new String(decrypt2Array(data), UTF8);
    }

    /** The plain bytes; empty when the body does not decrypt. */
    public byte[] decrypt2Array(byte[] data) {
        try {
            return doFinal(Cipher.DECRYPT_MODE, data);
        } catch (Exception e) {
            LogUtils.e(e);
            return new byte[0];
        }
    }
}
