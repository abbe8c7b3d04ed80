package main.cn.dradavo.mapzone.map_controls.gis.map;

/**
 * 轨迹显示数据更新的监听（GpsTrackOverlayLayer 持有）
 */
public interface UpdateTrackShowDataListener {
}
