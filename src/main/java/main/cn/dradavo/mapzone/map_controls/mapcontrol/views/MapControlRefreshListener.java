/*
 * Callback through which a finished map drawing asks the control to refresh.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.views;

/**
 * 地图绘制完成后请求控件刷新
 */
public interface MapControlRefreshListener {
    void postRefresh();
}
