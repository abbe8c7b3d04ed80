package com.lorvetec.common.util;

import java.nio.charset.Charset;

/**
 * First letters of the pinyin of Chinese text (for search and sorting), found by the GB2312 code
 * of each character: the level-1 characters are sorted by pinyin, so the code range tells the letter.
 * Other characters are kept as they are.
 */
public class ChineseCharacterHelper {
    private static final int[] LETTER_START = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA,
            0xCDDA, 0xCDDA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    private static final char[] LETTERS = {
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q',
            'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'};

    /**
     * @return the first letter of each character of str (lower case), "" for null
     */
    public static String getAllFirstLetter(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            sb.append(getFirstLetter(str.charAt(i)));
        }
        return sb.toString();
    }

    private static char getFirstLetter(char ch) {
        if (ch < 0x80) {
            return ch;
        }
        byte[] bytes;
        try {
            bytes = String.valueOf(ch).getBytes(Charset.forName("GB2312"));
        } catch (Exception e) {
            return ch;
        }
        if (bytes.length < 2) {
            return ch;
        }
        int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
        if (code < LETTER_START[0] || code >= LETTER_START[26]) {
            return ch;
        }
        for (int i = 0; i < 26; i++) {
            if (code >= LETTER_START[i] && code < LETTER_START[i + 1]) {
                // 'i', 'u', 'v' start no pinyin: their ranges are empty
                return LETTERS[i];
            }
        }
        return ch;
    }
}
