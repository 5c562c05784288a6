/*
 * Hashes the UTF-8 bytes; masking each byte with 0xff turns negative bytes into two hex digits, so
 * every digest is 32 characters.
 */
package com.caltezo.util;

import java.security.MessageDigest;

/**
 * 请求头 sign 的签名：内容的 MD5（小写十六进制）
 */
public class SignUtil {

    public String sign(String content) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] digest = md.digest(content.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
