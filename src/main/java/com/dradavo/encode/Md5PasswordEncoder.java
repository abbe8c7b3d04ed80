package com.dradavo.encode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Salted MD5 of a password: the lower-case hex MD5 of password{salt} (the password alone when
 * the salt is empty).
 */
public class Md5PasswordEncoder {

    public String encodePassword(String rawPass, Object salt) {
        String pass = rawPass == null ? "" : rawPass;
        String merged = (salt == null || "".equals(salt.toString())) ? pass : pass + "{" + salt + "}";
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(merged.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
