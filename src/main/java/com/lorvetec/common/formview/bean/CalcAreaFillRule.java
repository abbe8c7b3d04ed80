/*
 * A calc-area fill rule carrying an area unit code and a rounding digit count; str2Unit turns a
 * unit name into that code and getUnitName turns the code into a display name.
 */
package com.lorvetec.common.formview.bean;

import android.text.TextUtils;

/**
 * 计算面积规则
 */
public class CalcAreaFillRule extends FillRule {

    public static final int UNIT_MU = 1;
    public static final int UNIT_HA = 2;

    private int unit;
    private int digits;

    public CalcAreaFillRule(String dataKey, int unit, int digits) {
        super(dataKey, FillRule.RULE_TYPE_CALC_AREA);
        this.unit = unit;
        this.digits = digits;
    }

    /**
     * Matching ignores case: "mu" or "Mu" gives 1 (UNIT_MU) and "ha" gives 2 (UNIT_HA); null,
     * empty or any other text gives -1.
     */
    public static int str2Unit(String unitName) {
        int unit = -1;

        if (TextUtils.isEmpty(unitName)) {
            return unit;
        }

        switch (unitName.toUpperCase()) {
            case "MU":
                unit = 1;
                break;
            case "HA":
                unit = 2;
                break;
        }

        return unit;
    }

    public String getUnitName() {
        // Any code other than 1 or 2, including the -1 from str2Unit, falls back to the
        // square-metre name.
        switch (unit) {
            case 1:
                return "亩";
            case 2:
                return "公顷";
            default:
                return "平方米";
        }
    }

    public int getUnit() {
        return unit;
    }

    public int getDigits() {
        return digits;
    }
}
