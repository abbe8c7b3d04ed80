package com.draderio.mapzone.uniform.panel;

import android.location.Location;

/**
 * 把定位结果换算为地图坐标显示
 */
public interface DisplayWorldToPixelPointListener {
    /**
     * @return {x, y}，不能换算时为 null
     */
    float[] getPixelPoint(Location location);
}
