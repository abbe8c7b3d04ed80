/*
 * Extra drawing a tool adds on top of the map, given the canvas and the current MapViewTransform.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.toolbase;

import android.graphics.Canvas;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/**
 * 工具在地图上的附加绘制
 */
public interface IDecoration {
	void draw(Canvas canvas, MapViewTransform transform);
}
