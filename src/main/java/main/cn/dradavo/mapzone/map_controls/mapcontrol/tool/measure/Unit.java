package main.cn.dradavo.mapzone.map_controls.mapcontrol.tool.measure;

/**
 * 长度单位
 */
public enum Unit {
	/**
	 * 米
	 */
	Meter, 

	/**
	 * 千米
	 */
	Kilometer
}
