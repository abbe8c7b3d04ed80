/*
 * Mutable pixel rectangle whose fields are public and can be reset in place through setRect.
 */
package main.cn.dradavo.mapzone.map_controls.gis.label;

import android.graphics.PointF;

/**
 * 标注中一块文字或一组文字所占的矩形（屏幕像素）：左上角x,y，宽w，高h
 */
public class LabelRECT {
	public float x;
	public float y;
	public float w;
	public float h;

	public LabelRECT(float x, float y, float w, float h) {
		setRect(x, y, w, h);
	}

	public void setRect(float x, float y, float w, float h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	/**
	 * 矩形的中心
	 */
	public PointF getCenter() {
		// Returns a new PointF each call. Example: x=10, y=20, w=40, h=10 gives (30, 25).
		return new PointF(x + w / 2f, y + h / 2f);
	}
}
