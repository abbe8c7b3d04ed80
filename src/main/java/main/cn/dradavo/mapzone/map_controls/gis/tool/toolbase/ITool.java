/*
 * Base for map tools that own a list of decorations; draw paints each one onto the canvas with the
 * current map transform.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.toolbase;

import android.graphics.Canvas;

import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/**
 * 地图操作工具基类
 * 
 */
public abstract class ITool {

	public ArrayList<IDecoration> decorations = new ArrayList<IDecoration>();

	/** 添加 */
	public void addDecoration(IDecoration dec) {
		decorations.add(dec);
	}

	public void draw(Canvas canvas, MapViewTransform transform) {
		// Paints in insertion order, so a decoration added later is drawn after the earlier ones.
		for (IDecoration dec : decorations) {
			dec.draw(canvas, transform);
		}
	}

	/**
	 * 激活
	 * 
	 * @param mapControl
	 */
	public boolean active(MapControl mapControl) {
		return true;
	}

	/**
	 * 反激活
	 */
	public boolean deActive() {
		return false;
	}
}
