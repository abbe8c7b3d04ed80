/*
 * Builds an RSA public key from raw modulus and exponent bytes, encrypts data with it in chunks,
 * and turns bytes into hex text. A caller makes the key with generateRSAPublicKey, passes it to
 * encrypt, and can hex-encode the output with bytesToHexString.
 */
package cn.dradavo.mapzoneloginmodule;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with a public key given as modulus and exponent (raw RSA, no padding, as the login server's
 * javascript-style keys expect).
 */
public class RSAUtil {

    public static RSAPublicKey generateRSAPublicKey(byte[] modulus, byte[] publicExponent) throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // The signum 1 reads each array as an unsigned big-endian magnitude, so a modulus whose
        // first byte has its high bit set is not taken as negative.
        RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(1, modulus), new BigInteger(1, publicExponent));
        return (RSAPublicKey) keyFactory.generatePublic(spec);
    }

    public static byte[] encrypt(RSAPublicKey publicKey, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // Block size is the modulus length in bytes, rounded up. For a 1024-bit modulus it is 128,
        // so chunks hold 117 bytes. A 300-byte input splits into 117, 117 and 66 bytes; each comes
        // out as a 128-byte block, giving 384 bytes. Empty data skips the loop and yields an empty
        // array.
        int blockSize = (publicKey.getModulus().bitLength() + 7) / 8;
        int chunk = blockSize - 11;
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += chunk) {
            int len = Math.min(chunk, data.length - i);
            byte[] block = new byte[len];
            System.arraycopy(data, i, block, 0, len);
            out.write(cipher.doFinal(block));
        }
        return out.toByteArray();
    }

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes == null) {
            return "";
        }
        for (byte b : bytes) {
            // Masking with 0xFF drops the sign, so -1 prints as ff. A one-digit result such as 5
            // gets a leading 0, giving two lower-case digits per byte.
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() < 2) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }
}
