/*
 * Tests whether a keyword appears in a string as an in-order subsequence, ignoring case; the
 * matched characters need not be adjacent. matcher chooses the text to scan: for an all-letter
 * keyword it uses the string returned by ChineseCharacterHelper.getAllFirstLetter, otherwise the
 * string itself. isMatcher then does a greedy left-to-right scan.
 */
package com.lorvetec.common.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 字符过滤工具类
 *
 */

public class WordsFilterUtils {


    private final static Pattern numberPattern = Pattern.compile("[0-9]*");
    private final static Pattern letterPattern = Pattern.compile("[a-zA-Z]*");

    /**
     * 判断字符串是否按顺序包含关键字的全部字符；关键字为纯字母时按字符串的汉字首字母匹配
     *
     * @param str 待搜索的字符串
     * @param keyword 关键字
     * @return 是否匹配
     */
    public static boolean matcher(String str, String keyword) {

        // An empty or null keyword matches any string.
        if (TextUtils.isEmpty(keyword) ) {
            return true;
        }
        keyword = keyword.toLowerCase();
        char[] keyCharArray = keyword.toCharArray();
        int keyworsLenth = keyCharArray.length;
        //如果输入的是字母
        if (letterPattern.matcher(keyword).matches()) {
            String firstCode = ChineseCharacterHelper.getAllFirstLetter(str);
            firstCode = firstCode.toLowerCase();
            // If the text is shorter than the keyword it cannot contain it, so the method falls
            // through to false.
            if (firstCode.length() >= keyworsLenth) {
                return isMatcher(keyCharArray, firstCode);
            }
        } else {
            if (str.length() >= keyworsLenth) {
                // str is lowercased like the keyword, so matching here ignores case.
                return isMatcher(keyCharArray, str.toLowerCase());
            }
        }
        return false;
    }

    public static boolean isMatcher(char[] keyCharArray, String str) {

        char[] firstCode = str.toCharArray();
        boolean isMatcher = false;
        int keyLenth = 0;
        // Each character that equals the next wanted key character advances keyLenth. For key "ac"
        // and text "abc", 'a' matches at 0 and 'c' at 2, so the result is true. Running out of
        // text returns false. matcher only ever passes a non-empty key array.
        for (char code : firstCode) {
            if (code == keyCharArray[keyLenth]) {
                keyLenth++;
                if (keyLenth >= keyCharArray.length) {
                    return true;
                }
            }
        }
        return isMatcher;
    }
}
