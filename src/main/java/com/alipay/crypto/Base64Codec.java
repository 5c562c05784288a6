package com.alipay.crypto;

/**
 * Base64 of keys and signatures, on one line.
 */
public class Base64Codec {
    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
