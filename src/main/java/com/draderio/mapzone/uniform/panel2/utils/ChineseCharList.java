/*
 * Filters dictionary items against typed text in three ways, tried in order: the code starts with
 * the text, the name contains it, or the name's initials contain it, all compared in upper case.
 * Initials come from getFirstLetter, which encodes a Chinese character as GB2312 and looks up its
 * two-byte code in the GB_BOUNDS ranges.
 */
package com.draderio.mapzone.uniform.panel2.utils;

import android.text.TextUtils;

import com.draderio.mapzone.data.dictionary.DictionaryItem;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 按输入过滤字典项：代码以输入开头、名称包含输入，或名称的拼音首字母包含输入（如 "ms" 匹配 "马尾松"）。
 */
public class ChineseCharList {
    /**
     * GB2312 一级汉字按拼音首字母分段的起始区位码
     */
    private static final int[] GB_BOUNDS = {45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614,
            48119, 49062, 49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698,
            52980, 53689, 54481, 55290};
    /**
     * GB_LETTERS[i] is the letter for codes from GB_BOUNDS[i] up to, but not including,
     * GB_BOUNDS[i+1]. GB_BOUNDS has one more entry than this array, so i+1 stays in range.
     */
    private static final char[] GB_LETTERS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L',
            'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z'};
    /**
     * Looked up on first use in getFirstLetter and reused afterwards.
     */
    private static Charset gb2312;

    public static ArrayList<DictionaryItem> listFilter(ArrayList<DictionaryItem> items, String filter) {
        // Copies the filtered result into a new ArrayList for callers that need that type.
        return new ArrayList<>(filterDictionary(items, filter));
    }

    public static List<DictionaryItem> filterDictionary(List<DictionaryItem> items, String filter) {
        List<DictionaryItem> result = new ArrayList<>();
        // A null list gives an empty result rather than null.
        if (items == null) {
            return result;
        }
        // A null or empty filter returns a copy of every item, unfiltered.
        if (TextUtils.isEmpty(filter)) {
            result.addAll(items);
            return result;
        }
        for (DictionaryItem item : items) {
            if (isMatch(item, filter)) {
                result.add(item);
            }
        }
        return result;
    }

    private static boolean isMatch(DictionaryItem item, String filter) {
        // Upper-casing both sides with Locale.ROOT makes Latin matching case-insensitive; for
        // example, ab matches code AB01.
        String upper = filter.toUpperCase(Locale.ROOT);
        if (item.code != null && item.code.toUpperCase(Locale.ROOT).startsWith(upper)) {
            return true;
        }
        if (item.name != null) {
            if (item.name.toUpperCase(Locale.ROOT).contains(upper)) {
                return true;
            }
            // Checked only after the plain name test fails. Initials are built on each call, one
            // per name character, so their positions line up with the name.
            return getFirstLetters(item.name).contains(upper);
        }
        return false;
    }

    /**
     * 汉字取拼音首字母，其他字符原样（转为大写）
     */
    public static String getFirstLetters(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            sb.append(getFirstLetter(text.charAt(i)));
        }
        return sb.toString();
    }

    private static char getFirstLetter(char c) {
        // ASCII characters are kept and upper-cased, so names that mix Latin letters and Chinese
        // still produce searchable initials.
        if (c < 0x80) {
            return Character.toUpperCase(c);
        }
        try {
            if (gb2312 == null) {
                gb2312 = Charset.forName("GB2312");
            }
            byte[] bytes = String.valueOf(c).getBytes(gb2312);
            // A character GB2312 cannot encode becomes a one-byte substitute, so it is returned
            // unchanged here.
            if (bytes.length < 2) {
                return c;
            }
            // Combines the two bytes as unsigned values into one big-endian code before the range
            // search.
            int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
            // Linear search over the ranges. A code below the first bound, or at or above the
            // last, matches none and falls through to return c.
            for (int i = 0; i < GB_LETTERS.length; i++) {
                if (code >= GB_BOUNDS[i] && code < GB_BOUNDS[i + 1]) {
                    return GB_LETTERS[i];
                }
            }
        } catch (Exception e) {
            // Any encoding error also leaves the character as it is.
            return c;
        }
        return c;
    }
}
