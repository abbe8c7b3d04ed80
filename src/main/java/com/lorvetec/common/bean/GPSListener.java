/*
 * Callback interface that receives each location change as a GPSPanel.LocationBean.
 */
package com.lorvetec.common.bean;

import com.lorvetec.common.panel.GPSPanel;

public interface GPSListener {
    /**
     * 位置变化监听
     *
     * @param location 位置信息
     */
    void onLocationChange(GPSPanel.LocationBean location);
}
