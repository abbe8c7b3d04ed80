/*
 * Hashes a password with MD5 after appending a fixed suffix and returns the digest as lowercase
 * hex text. It also decodes Base64 text into a String. getMD5 passes its digest to encode, which
 * also works on any byte array by itself.
 */
package com.zallabex.zmnmodule.utils.string;

import android.util.Base64;

import java.security.MessageDigest;

public class CryptographyUtil {
	
    /** 十六进制字符表 **/
    private static final char[] HEX = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * MD5 gives 16 bytes, so a successful result is always 32 hex characters. On any exception the
     * stack trace is printed and the empty string is returned instead.
     */
    public static String getMD5(String password) {
        password += "{fs_dlwy}";
        String resultData = "";
        try {
            byte[] pwdByte = password.getBytes("utf-8");
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(pwdByte);
            resultData = new String(encode(digest));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultData;
    }

    public static char[] encode(byte[] input) {
        char[] chars = new char[2 * input.length];
        int i = 0;
        for (int x = 0; x < input.length; x++) {
            // Each byte becomes two characters, high nibble first. For example, byte 0xA7 masks to
            // 0xA0 and shifts to 10, giving 'a', then its low nibble gives '7', so the result is
            // "a7". Masking before the shift keeps a negative byte's sign bits out of the index.
            chars[i++] = HEX[(input[x] & (0xf0)) >>> 4];
            chars[i++] = HEX[input[x] & 0xf];
        }
        return chars;
    }




    /**
     * @param str base64 编码的字符串
     * @return 解码后 的字符串，解码失败返回 "101"
     */
    public static String convertBase64ToString(String str){
        try {
            // Decoded bytes become text in the platform default charset. Malformed Base64 makes
            // decode throw, which is caught and leads to the "101" return.
            return new String(Base64.decode(str, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "101";
    }
}
