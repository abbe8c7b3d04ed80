/*
 * Base fill rule pairing a data key with a rule type; str2Type turns a type name into one of the
 * two type constants.
 */
package com.lorvetec.common.formview.bean;

import android.text.TextUtils;

import java.util.Locale;

public class FillRule {

    public static final int RULE_TYPE_CALC_AREA = 1;
    public static final int RULE_TYPE_AUTO_FILL = 2;

    private String dataKey;
    private int type;

    public FillRule(String dataKey, int type) {
        this.dataKey = dataKey;
        this.type = type;
    }

    /**
     * Matching ignores case and uses Locale.ROOT: "calcArea" gives 1 (RULE_TYPE_CALC_AREA) and
     * "autoRetrieve" gives 2 (RULE_TYPE_AUTO_FILL); null, empty or unknown names give -1.
     */
    public static int str2Type(String typeStr) {
        int type = -1;
        if (TextUtils.isEmpty(typeStr)) {
            return type;
        }

        switch (typeStr.toUpperCase(Locale.ROOT)) {
            case "CALCAREA":
                type = RULE_TYPE_CALC_AREA;
                break;
            case "AUTORETRIEVE":
                type = RULE_TYPE_AUTO_FILL;
                break;
        }

        return type;
    }

    public String getDataKey() {
        return dataKey;
    }

    public int getType() {
        return type;
    }
}
