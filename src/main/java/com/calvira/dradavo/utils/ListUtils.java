/*
 * Null-tolerant helpers that split a delimited string into trimmed items and join a string list
 * back with a separator.
 */
package com.calvira.dradavo.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    /**
     * 判断集合是否为空
     */
    public static boolean isEmpty(List<?> list) {
        if (list == null || list.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * 按照指定格式，将字符串分割成一个字符串列表，每项去除首尾空白
     *
     * @param value 将用于分割的字符串
     * @param con   以什么格式为分割标识
     * @return 分割的得到的结果
     */
    public static List<String> splitString(String value, String con) {
        List<String> results = new ArrayList<String>();
        if (!TextUtils.isEmpty(value)) {
            // con is a regular expression; the limit -1 keeps trailing empty items, so "a, b,,"
            // split on "," gives ["a", "b", "", ""].
            String[] split = value.split(con, -1);
            for (String s : split) {
                results.add(s.trim());
            }
        }
        return results;
    }

    /**
     * 将字符串列表用分隔符拼接成字符串
     */
    public static String list2String(List<String> keyList, String con) {
        StringBuilder sb = new StringBuilder();
        if (!ListUtils.isEmpty(keyList)) {
            for (int i = 0; i < keyList.size(); i++) {
                String key = keyList.get(i);
                // The separator goes only between items, so ["a", "b"] with "," gives "a,b"; a
                // null or empty list gives "".
                sb.append(i == 0 ? "" : con).append(key);
            }
        }
        return sb.toString();
    }
}
