package com.zallabex.zmnmodule.utils;

import java.util.regex.Pattern;

/**
 * Checks of user input: a mainland mobile number, a plain number.
 */
public class CheckPhoneUtils {
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern NUMBER = Pattern.compile("^-?\\d+(\\.\\d+)?$");

    /** An 11-digit mobile number starting with 13..19. */
    public static boolean checkPhoneLegal(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /** Digits, optionally signed and with a decimal part. */
    public static boolean isNumber(String str) {
        return str != null && NUMBER.matcher(str.trim()).matches();
    }
}
