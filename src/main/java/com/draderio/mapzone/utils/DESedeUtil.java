/*
 * Provides a reversible string cipher based on Triple DES, with a key held in this class that
 * differs from the one in AdvancedSettingsDESUtil. get3DesString turns the string's
 * default-charset bytes into cipher text and then into Base64. getDe3DesString Base64-decodes,
 * decrypts and rebuilds the string with the same default charset. Each call builds a fresh
 * SecretKeySpec and Cipher, so the static methods share only the key field. Empty or null input
 * yields null.
 */
package com.draderio.mapzone.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class DESedeUtil {
    private static final String Algorithm = "DESede"; //定义 加密算法,可用 DES,DESede,Blowfish
    private static String Key = "YOUR_LOGIN_3DES_KEY";
    public static String get3DesString(String string) {
        if (!TextUtils.isEmpty(string)) {
            // Both directions use String.getBytes() and new String(bytes) without naming a
            // charset, so text round-trips only when both ends share a default charset.
            byte[] desbytes = encryptMode(Key, string.getBytes());
            return Base64.encodeToString(desbytes, Base64.DEFAULT);
        }
        return null;
    }

    /**
     * 加密模式
     *
     * @param key
     * @param src
     * @return
     */
    private static byte[] encryptMode(String key, byte[] src) {
        try {
            SecretKey deskey = new SecretKeySpec(build3DesKey(key), Algorithm);

            Cipher c1 = Cipher.getInstance(Algorithm);
            c1.init(Cipher.ENCRYPT_MODE, deskey);
            return c1.doFinal(src);
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        return null;
    }
    public static String getDe3DesString(String string) {
        if (!TextUtils.isEmpty(string)) {
            // Base64.decode tolerates the line breaks that Base64.DEFAULT adds when encoding, but
            // it throws IllegalArgumentException on malformed text.
            byte[] encrypted = Base64.decode(string, Base64.DEFAULT);
            byte[] srcBytes = decryptMode(Key, encrypted);
            if (srcBytes == null) {
                return null;
            }
            String des3 = new String(srcBytes);
            return des3;
        }
        return null;
    }

    /**
     * 解密函数
     *
     * @param src
     *            byte[] 待解密的字节数组
     * @return byte[] 解密后的字节数组
     */

    private static byte[] decryptMode(String key, byte[] src) {
        // Every failure, from an unknown algorithm to bad padding under a wrong key, is printed
        // and turned into a null result.
        try {
            // 生成密钥
            SecretKey deskey = new SecretKeySpec(build3DesKey(key), Algorithm);
            // 实例化Cipher对象，它用于完成实际的加密操作
            Cipher c1 = Cipher.getInstance(Algorithm);
            // 初始化Cipher对象，设置为解密模式
            c1.init(Cipher.DECRYPT_MODE, deskey);
            // 执行解密操作
            return c1.doFinal(src);
        } catch (java.security.NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (javax.crypto.NoSuchPaddingException e2) {
            e2.printStackTrace();
        } catch (java.lang.Exception e3) {
            e3.printStackTrace();
        }
        return null;
    }

    /**
     * 根据字符串生成密钥字节数组
     * @param keyStr 密钥字符串
     * @return
     * @throws UnsupportedEncodingException
     */
    private static byte[] build3DesKey(String keyStr)
            throws UnsupportedEncodingException {
        // The key is always 24 bytes, zero-padded or truncated; for example, a 30-byte UTF-8 key
        // keeps bytes 0–23 and drops bytes 24–29.
        byte[] key = new byte[24]; // 声明一个24位的字节数组，默认里面都是0
        byte[] temp = keyStr.getBytes("UTF-8"); // 将字符串转成字节数组

     /*执行数组拷贝
      * 参数1 原数组
      * 参数2 源数组中的起始位置
      * 参数3 目标数组
      * 参数4 目标数据中的起始位置
      * 参数5 要copy的数组的长度
      */
        if (key.length > temp.length) {
            //如果temp不够24位，则拷贝temp数组整个长度的内容到key数组中
            System.arraycopy(temp, 0, key, 0, temp.length);
        } else {
            //如果temp大于24位，则拷贝temp数组24个长度的内容到key数组中
            System.arraycopy(temp, 0, key, 0, key.length);
        }
        return key;
    }
}
