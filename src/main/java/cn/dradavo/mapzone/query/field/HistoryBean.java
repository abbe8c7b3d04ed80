/*
 * Parses and rebuilds a search-history entry of the form alias～aliasFilter！table～filter. ！
 * separates the display part from the table part, and ～ separates a name from its filter within
 * each part.
 */
package cn.dradavo.mapzone.query.field;

import android.text.TextUtils;

public class HistoryBean {
    public String aliasName;
    public String aliasFilter;
    public String tableName;
    public String fitler;
    /**
     * Both separators are used as regex patterns in split, but neither is a metacharacter, so they
     * match literally.
     */
    public static final String SPLIT_CHAR_NAME_ALIAS = "！";
    public static final String SPLIT_CHAR_TABLE_FIELD = "～";

    public HistoryBean(String historyStr) {
        // Empty input leaves all four fields null, so toHistoryStr then gives
        // "null～null！null～null".
        if (TextUtils.isEmpty(historyStr)) {
            return;
        }
        // Anything after a second separator is dropped. A trailing separator such as "a～" yields
        // an empty second part, so aliasFilter becomes "".
        String[] split = historyStr.split(SPLIT_CHAR_NAME_ALIAS);
        String[] first = split[0].split(SPLIT_CHAR_TABLE_FIELD, -1);
        aliasName = first[0];
        if (first.length >= 2) {
            aliasFilter = first[1];
        } else {
            aliasFilter = "";
        }

        // Without a ！, tableName and fitler stay null.
        if (split.length >= 2) {
            // There is no -1 limit, so trailing empties are dropped: "t～" splits to just "t" and
            // fitler becomes "".
            String[] second = split[1].split(SPLIT_CHAR_TABLE_FIELD);
            tableName = second[0];
            if (second.length >= 2) {
                fitler = second[1];
            } else {
                fitler = "";
            }
        }
    }

    @Override
    public String toString() {
        // Only the display part is shown, e.g. "a:b" for "a～b！t～f".
        return aliasName + ":" + aliasFilter;
    }

    /**
     * Rebuilds the stored form, so "a～b！t～f" parses and comes back unchanged.
     */
    public String toHistoryStr() {
        return aliasName + SPLIT_CHAR_TABLE_FIELD + aliasFilter
                + SPLIT_CHAR_NAME_ALIAS + tableName + SPLIT_CHAR_TABLE_FIELD + fitler;
    }
}
