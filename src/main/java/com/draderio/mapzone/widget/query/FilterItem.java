/*
 * Holds one query condition (a stored field name, an SQL operator symbol and a value) and renders
 * it as an SQL predicate string. It can be rebuilt from JSON or written back to it. The Chinese
 * display labels and the operator symbols below are paired constants. getRelation maps a symbol to
 * its label, and ItemReflect.getOPerator maps a label back to its symbol.
 */
package com.draderio.mapzone.widget.query;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterItem implements Serializable {

    private static final long serialVersionUID = 122L;
    public static final String EQUAL = "等于";
    public static final String CONTAIN = "包含";
    public static final String GREATER_THAN = "大于";
    public static final String LESS_THAN = "小于";
    public static final String EQUAL_OR_GREATER_THAN = "大于等于";
    public static final String EQUAL_OR_LESSER_THAN = "小于等于";
    /**
     * Symbols kept in relation; the "in" symbol is never emitted itself, because toSql renders it
     * as a LIKE pattern.
     */
    public static final String FILTER_OP_EQUAL = "=";
    public static final String FILTER_OP_CONTAIN = "in";
    public static final String FILTER_OP_GREATER_THAN = ">";
    public static final String FILTER_OP_LESS_THAN = "<";
    public static final String FILTER_OP_EQUAL_OR_GREATER_THAN = ">=";
    public static final String FILTER_OP_EQUAL_OR_LESSER_THAN = "<=";

    public String field = "";// 根据这个字段查询
    public String relation = "";//关系：大于、小于...
    public String values = "";//值：1、2、3...
    private boolean isTextField;//是否是文本型字段

    public FilterItem() {
    }

    public FilterItem(String field, String relation, String values, boolean isTextField) {
        super();
        this.field = field;
        this.relation = relation;
        this.values = values;
        this.isTextField = isTextField;
    }

    /**
     * A numeric value on a non-text field goes out bare; anything else is single-quoted with inner
     * quotes doubled. For example, AREA, ">", "12.5" on a number field gives AREA > 12.5, while
     * NAME, "=", "O'Hara" on a text field gives NAME = 'O''Hara'.
     */
    public String toSql() {
        String split = "";
        String value = values;
        if (isTextField || !isNumber(values)) {
            split = "'";
            value = quoteText(values);
        }
        switch (relation) {
            case FILTER_OP_CONTAIN:
                // The contain case ignores split and value and always wraps the escaped text in %
                // wildcards.
                return field + " like '%" + quoteText(values) + "%'";
            default:
                return field + " " + relation + " " + split + value + split;
        }
    }

    private static String quoteText(String text) {
        // String.valueOf turns null into the text "null" instead of throwing.
        return String.valueOf(text).replace("'", "''");
    }

    private static boolean isNumber(String text) {
        if (text == null) {
            return false;
        }
        try {
            double d = Double.parseDouble(text);
            // Strings that parse to NaN or Infinity are treated as non-numbers, so they get quoted
            // as text.
            return !Double.isNaN(d) && !Double.isInfinite(d);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public String getRelation() {
        switch (relation) {
            case FILTER_OP_EQUAL:
                return EQUAL;
            case FILTER_OP_CONTAIN:
                return CONTAIN;
            case FILTER_OP_GREATER_THAN:
                return GREATER_THAN;
            case FILTER_OP_LESS_THAN:
                return LESS_THAN;
            case FILTER_OP_EQUAL_OR_GREATER_THAN:
                return EQUAL_OR_GREATER_THAN;
            case FILTER_OP_EQUAL_OR_LESSER_THAN:
                return EQUAL_OR_LESSER_THAN;
        }
        // An unknown or empty symbol gives an empty label, which matches no entry in FilterView's
        // operator list.
        return "";
    }

    //为空判断
    public boolean isEmpty() {
        // An empty values string still counts as filled; only null values make the item empty.
        return TextUtils.isEmpty(field) || TextUtils.isEmpty(relation) || values == null;
    }

    public static FilterItem fromJson(JSONObject json) {
        try {
            String field = json.getString("field");
            String relation = json.getString("relation");
            String values = json.getString("values");
            boolean isTextField = false;
            // Any string other than "true" or "false" leaves isTextField false; any missing key
            // throws, and the method returns null.
            switch (json.getString("isTextField")) {
                case "true":
                    isTextField = true;
                    break;
                case "false":
                    isTextField = false;
                    break;
            }
            return new FilterItem(field, relation, values, isTextField);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("field", field);
            json.put("relation", relation);
            // An empty value is saved as the FilterView.EMPTY placeholder, which
            // FilterView.getQueryItem maps back to an empty string.
            if (TextUtils.isEmpty(values)) {
                json.put("values", FilterView.EMPTY);
            } else {
                json.put("values", values);
            }
            json.put("isTextField", isTextField);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
