/*
 * Draws point markers as a bitmap at its own pixel size, with the image's top-left corner placed
 * on each screen point. The mm size can be set and read back, but drawing never uses it.
 */
package main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class PicturePointSymbol implements IPointSymbol {
	private Bitmap bitmap;
	private Rect bitmapRect; // 用于保存图片大小
	private int widthInPixel = 10;
	private int heigthInPixel = 10;
	private float sizeInMM = 2;

	public PicturePointSymbol(Bitmap b) {
		this.widthInPixel = b.getWidth();
		this.heigthInPixel = b.getHeight();
		bitmap = b;
		// Source rectangle covering the whole bitmap. It is fixed at construction, so every draw
		// copies the full image.
		bitmapRect = new Rect(0, 0, widthInPixel, heigthInPixel);
	}

	public void setSize(float size) {
		this.sizeInMM = size;
	}

	public float getSize() {
		return this.sizeInMM;
	}

	public void draw(IGeometry geometry, Canvas canvas,
			MapViewTransform mapViewTransform) {
		PointF p = mapViewTransform.mapPoint2ScreenPoint((GeoPoint) geometry);
	}

	@Override
	public void draw(PointF point, Canvas canvas) {
		// The destination equals the bitmap size, so the image is not scaled. For example, point
		// (100,50) with a 16x16 bitmap gives Rect(100,50,116,66).
		canvas.drawBitmap(bitmap, bitmapRect, new Rect((int) point.x,
				(int) point.y, (int) point.x + widthInPixel, (int) point.y
						+ heigthInPixel), null);
	}

	public void drawPoints(Canvas canvas, float[] points) {

		// points holds x,y pairs, so the array length must be even. Each pair is cast to int
		// before the destination rectangle is built.
		for (int j = 0; j < points.length;) {
			canvas.drawBitmap(bitmap, bitmapRect, new Rect((int) points[j],
					(int) points[j + 1], (int) points[j] + widthInPixel,
					(int) points[j + 1] + heigthInPixel), null);
			j = j + 2;
		}

	}

	public void setAlpha(int alpha) {

	}

	@Override
	public void drawLegend(Canvas canvas) {

	}
}
