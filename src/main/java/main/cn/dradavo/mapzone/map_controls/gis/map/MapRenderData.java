/*
 * Immutable record naming the render serial that produced a finished result.
 */
package main.cn.dradavo.mapzone.map_controls.gis.map;

/**
 * 一次完成的地图绘制的结果（完成的任务序号）
 */
public class MapRenderData {
    private final int serialId;

    public MapRenderData(int serialId) {
        this.serialId = serialId;
    }

    public int getSerialId() {
        return serialId;
    }
}
