package main.cn.dradavo.mapzone.map_controls.mapcontrol.tool.measure;

/**
 * 量算工具类
 */
public class MeasureTool {

}
