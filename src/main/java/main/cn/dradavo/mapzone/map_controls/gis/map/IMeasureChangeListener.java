package main.cn.dradavo.mapzone.map_controls.gis.map;

/**
 * 量算结果变化的监听（已不再使用，见 SketchTool.setMeasureChangeListener）
 */
public interface IMeasureChangeListener {
}
