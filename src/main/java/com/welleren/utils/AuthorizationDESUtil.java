/*
 * Encrypts strings with Triple DES and wraps the ciphertext in Base64, and reverses that for
 * reading. Both public entry points use the one static key string, which build3DesKey turns into a
 * 24-byte key, so text from get3DesString can only be read back by getDe3DesString with the same
 * key string. Null or empty input gives null instead of a converted value.
 */
package com.welleren.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * des加密
 */
public abstract class AuthorizationDESUtil {

    /**
     * 加密key
     */
    private static String Key = "YOUR_3DES_KEY";
    /**
     * 加密方式
     */
    private final static String Algorithm = "DESede";

    /**
     * Encrypts the platform-default-charset bytes of s, then Base64-encodes them with DEFAULT
     * flags, which insert line breaks into longer output.
     */
    public static String get3DesString(String s) {
        String base64Str = null;
        if (!TextUtils.isEmpty(s)) {
            byte[] secret = encryptMode(Key, s.getBytes());
            base64Str = Base64.encodeToString(secret, Base64.DEFAULT);
        }
        return base64Str;
    }

    /**
     * 3des 加密
     *
     * @param keyStr 加盐 根据自己的需求进行改写
     * @param src    需要加密的内容
     * @return
     */
    private static byte[] encryptMode(String keyStr, byte[] src) {
        try {
            // Uses the same key derivation as decryptMode, so both directions work from identical
            // 24 key bytes.
            byte[] key = build3DesKey(keyStr);
            SecretKeySpec spec = new SecretKeySpec(key, Algorithm);
            Cipher cipher = Cipher.getInstance(Algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, spec);
            return cipher.doFinal(src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Inverse of get3DesString: Base64-decodes s, decrypts the bytes and builds the String with
     * the platform default charset.
     */
    public static String getDe3DesString(String s) {
        String base64Str = null;
        if (!TextUtils.isEmpty(s)) {
            byte[] src = Base64.decode(s, Base64.DEFAULT);
            byte[] secret = decryptMode(Key, src);
            base64Str = new String(secret);
        }
        return base64Str;
    }

    /**
     * 解密
     *
     * @param keyStr  密钥
     * @param message 解密字符串
     * @return
     */
    private static byte[] decryptMode(String keyStr, byte[] message) {
        try {
            final byte[] keyData = build3DesKey(keyStr);
            SecretKeySpec deskey = new SecretKeySpec(keyData, Algorithm);
            Cipher cipher = Cipher.getInstance(Algorithm);
            cipher.init(Cipher.DECRYPT_MODE, deskey);
            return cipher.doFinal(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 钥匙
     *
     * @throws UnsupportedEncodingException
     */
    private static byte[] build3DesKey(String keyStr) throws UnsupportedEncodingException {
        // DESede takes 24 key bytes, three 8-byte DES keys, and any unfilled tail stays zero.
        // Example: a 10-byte key string fills indices 0–9 and leaves 10–23 as 0, while a 30-byte
        // string is cut to its first 24 bytes.
        byte[] key = new byte[24];    //声明一个24位的字节数组，默认里面都是0
        byte[] temp = keyStr.getBytes("UTF-8");    //将字符串转成字节数组

        /*
         * 执行数组拷贝
         * System.arraycopy(源数组，从源数组哪里开始拷贝，目标数组，拷贝多少位)
         */
        //如果temp不够24位，则拷贝temp数组整个长度的内容到key数组中
        if (key.length > temp.length) {
            System.arraycopy(temp, 0, key, 0, temp.length);
        } else {
            //如果temp长度大于等于24位则拷贝24个
            System.arraycopy(temp, 0, key, 0, key.length);
        }
        return key;
    }

}
