/*
 * Prints to standard output the MD5-encoded form of the sample password "123456", salted with
 * FS_SALT.
 */
package com.test;

import com.dradavo.encode.Md5PasswordEncoder;

public class Test {

    static String FS_SALT = "SALT_PLACEHOLDER"; //md5加密盐

    public static void main(String[] args) {
        System.out.println("加密后：" + new Md5PasswordEncoder().encodePassword("123456", FS_SALT));
    }
}
