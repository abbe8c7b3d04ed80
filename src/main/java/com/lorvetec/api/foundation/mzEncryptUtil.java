/*
 * Thin static front for native byte-array encryption and decryption. Each public method forwards
 * its arguments unchanged to the private native method with the matching name and returns the
 * array that method gives back.
 */
package com.lorvetec.api.foundation;

public class mzEncryptUtil {

    public static byte[]	encryptDefault(byte[] src, int type){ return mzEncryptUtil_encryptDefault(src, type);}
    /**
     * The buffer, nSrc and method code are passed to native code exactly as given. No null, length
     * or range check happens in Java, for encrypt or for decrypt.
     */
    public static byte[]	encrypt(byte[] buff, int nSrc, int nEncMethod){ return mzEncryptUtil_encrypt(buff, nSrc, nEncMethod);}
    public static byte[]	decryptDefault(byte[] src, int type){ return mzEncryptUtil_decryptDefault(src, type);}
    public static byte[]	decrypt(byte[] buff, int nSrc, int nEncMethod){ return mzEncryptUtil_decrypt(buff, nSrc, nEncMethod);}

    private static native byte[] mzEncryptUtil_encryptDefault(byte[] src, int type);

    private static native byte[] mzEncryptUtil_encrypt(byte[] buff, int nSrc, int nEncMethod);

    private static native byte[] mzEncryptUtil_decryptDefault(byte[] src, int type);

    private static native byte[] mzEncryptUtil_decrypt(byte[] buff, int nSrc, int nEncMethod);

}
