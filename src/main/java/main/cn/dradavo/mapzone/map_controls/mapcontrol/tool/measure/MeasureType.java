package main.cn.dradavo.mapzone.map_controls.mapcontrol.tool.measure;

/**
 * 量算类型
 */
public enum MeasureType {
	/**
	 * 测量长度
	 */
	MeasureLength, 

	/**
	 * 测量面积
	 */
	MeasureArea, 

	/**
	 * 测量面积和长度
	 */
	MeasureAreaAndLength
}
