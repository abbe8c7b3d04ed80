/*
 * Pairs a render serial id with the view transform to draw with. The transform is fixed, while
 * setSerialId lets the serial change after creation.
 */
package main.cn.dradavo.mapzone.map_controls.gis.map;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/**
 * 功能描述 ：一次地图绘制任务：任务序号与绘制所用的视图变换
 */
public class MapRenderTask {
    private int serialId;
    private final MapViewTransform transform;

    public MapRenderTask(int serialId, MapViewTransform transform) {
        this.serialId = serialId;
        this.transform = transform;
    }

    public int getSerialId() {
        return serialId;
    }

    public void setSerialId(int serialId) {
        this.serialId = serialId;
    }

    public MapViewTransform getTransform() {
        return transform;
    }
}
