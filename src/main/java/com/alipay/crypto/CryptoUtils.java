/*
 * RSA and MD5 helpers working on text. They cover encryption with an X.509 public key, SHA1withRSA
 * signing with a PKCS#8 private key, verification of such signatures, and hashing to lowercase
 * hex. Keys and signatures travel as Base64 strings handled by Base64Codec, and message text is
 * encoded as UTF-8 in every method except md5. Each public method catches every exception, prints
 * it and returns null, or false for verification, so callers must check the result.
 */
package com.alipay.crypto;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class CryptoUtils {

    private static final String KEY_ALGORITHM = "RSA";
    public static final String SIGN_ALGORITHM = "SHA1WithRSA";

    /**
     * Decodes a Base64 X.509 SubjectPublicKeyInfo key and builds a public key for the given
     * algorithm; errors propagate to the caller.
     */
    private static PublicKey buildPublicKey(String algorithm, String key)
            throws NoSuchAlgorithmException, Exception {
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
        byte[] keyBytes;
        keyBytes = Base64Codec.decode(key);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        return publicKey;
    }

    public static String encryptByPublicKey(String content, String key) {
        String ret = null;
        try {
            PublicKey pubKey = buildPublicKey(KEY_ALGORITHM, key);
            // PKCS#1 v1.5 padding limits content to the key size in bytes minus 11, for example
            // 117 bytes of UTF-8 with a 1024-bit key; longer content makes doFinal throw, and the
            // method returns null.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            byte[] encryptedBytes = cipher.doFinal(content.getBytes("UTF-8"));
            ret = new String(Base64Codec.encode(encryptedBytes));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String signWithPrivateKey(String content, String key) {
        String ret = null;
        try {
            // The private key must be Base64 PKCS#8 DER; any other encoding fails in
            // generatePrivate, and the method returns null.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64Codec.decode(key));
            KeyFactory keyf = KeyFactory.getInstance("RSA");
            PrivateKey privateKey = keyf.generatePrivate(keySpec);
            Signature signature = Signature.getInstance(SIGN_ALGORITHM);
            signature.initSign(privateKey);
            signature.update(content.getBytes("UTF-8"));
            final byte[] signed = signature.sign();
            ret = Base64Codec.encode(signed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String md5(String content) {
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
                'e', 'f' };
        String ret = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() with no argument uses the platform default charset, unlike the UTF-8 of
            // the RSA methods.
            md.update(content.getBytes());
            byte tmp[] = md.digest();

            // Each of the 16 digest bytes becomes two hex digits, high nibble first: byte 0xA5
            // (-91) gives 'a' then '5'. The & 0xf after >>> 4 drops the sign bits that widening to
            // int brought in.
            char str[] = new char[16 * 2];
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte byte0 = tmp[i];
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }

            ret = new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static boolean verifySignature(String content, String signed, String key) {
        boolean bverified = false;

        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] encodedKey = Base64Codec.decode(key);
            PublicKey pubKey2 = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
            Signature signature = Signature.getInstance(SIGN_ALGORITHM);
            signature.initVerify(pubKey2);
            signature.update(content.getBytes("utf-8"));
            // Returns false both for a mismatched signature and when the key or signature cannot
            // be decoded or parsed, so the caller cannot tell these cases apart.
            bverified = signature.verify(Base64Codec.decode(signed));
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return bverified;
    }

}
