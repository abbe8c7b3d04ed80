/*
 * Holds a coordinate system for length and area measurement. addPoint and clearPoints keep no
 * points, so getLength, getPartLength and getArea return 0 for any unit or index.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.tool.measure;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

/**
 * 量算计算类
 */
public class MeasureCaculator {
	/**
	 * 坐标系统
	 */
	private CoordinateSystem coordSystem;
	
	/**
	 * 量算类型
	 */
	private MeasureType measureType;
	
	/**
	 * 设置坐标系统
	 * @param coordSystem 坐标系统
	 */
	public void setCoordinateSystem(CoordinateSystem coordSystem) {
		// Only the coordinate system has a setter; measureType is never assigned here.
		this.coordSystem = coordSystem;
	}
	
	/**
	 * 增加一个点 
	 */
	public void addPoint(double x, double y) {		
	}
	
	/**
	 * 清除所有点
	 */
	public void clearPoints(){		
	}
	
	/**
	 * 获取长度
	 */
	public double getLength(Unit unit) {
		// 默认返回0
		return 0f;
	}
	
	/**
	 * 获取局部长度
	 */
	public double getPartLength(Unit unit, int index) {
		// 默认返回0
		return 0f;
	}
	
	/**
	 * 获取面积
	 */
	public double getArea(Unit unit) {
		
		// 默认返回0
		return 0f;
	}
}
