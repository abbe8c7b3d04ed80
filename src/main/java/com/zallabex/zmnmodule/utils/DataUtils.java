package com.zallabex.zmnmodule.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number helpers of the patrol screens.
 */
public class DataUtils {
    /** The value rounded half-up to six decimal places (coordinates). */
    public static double DecimalFormatSix(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return BigDecimal.valueOf(value).setScale(6, RoundingMode.HALF_UP).doubleValue();
    }
}
