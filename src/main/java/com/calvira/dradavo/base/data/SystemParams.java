/*
 * Supplies the current location and named system values on request.
 */
package com.calvira.dradavo.base.data;

import android.location.Location;

/**
 * 系统参数：当前位置及按名称取值的系统变量
 */
public interface SystemParams {

    Location getLocation();

    String getValue(String key);
}
