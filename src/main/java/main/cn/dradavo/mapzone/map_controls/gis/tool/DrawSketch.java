/*
 * Renders an editing sketch on an Android canvas from a flat x,y float array. The sketch has an
 * outline path, a fill when the sketch is submitted, and vertex dots drawn as a large point with a
 * smaller point on top. Helpers turn PointF lists into the flat pair arrays and segment arrays
 * that Canvas.drawPoints and Canvas.drawLines take. They also build Path objects by moving to the
 * first vertex and drawing lines to each later one. Every Paint is created fresh per call, so no
 * state is shared between draws.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.List;

public class DrawSketch {

	/**
	 * Passes every argument unchanged to drawPath, so pointsxy is read as x0,y0,x1,y1,... in
	 * screen pixels.
	 */
	public static void drawPolygon(Canvas canvas, float[] pointsxy,
			int pointColor, int pointSize, int innerPointColor,
			int xianColor, int xianWidth, boolean submit, int ringColor) {
		drawPath(canvas, pointsxy, pointColor, pointSize,innerPointColor, xianColor, xianWidth, submit, ringColor);
	}

	private static void drawLines(Canvas canvas, List<PointF> pointsxyScreen) {
		float xianWidth = 16.0f;
		Paint linePaint = getBorderPaint(Color.RED, xianWidth);
		Paint pointPaint = getPointPaint(xianWidth + 4,Color.RED);
		Paint pointFillPaint = getPointPaint(16, Color.WHITE);
		if (pointsxyScreen.size() > 1) {
			float[] pts = buildLinesArray(pointsxyScreen);
			canvas.drawLines(pts, linePaint);
		}

		if (pointsxyScreen.size() > 0) {
			float[] xy = buildXYArray(pointsxyScreen);
			canvas.drawPoints(xy, pointPaint);
			canvas.drawPoints(xy, pointFillPaint);
		}

	}

	private static void drawPath(Canvas canvas, float[] pointsxy,
								 int pointColor, int pointSize,  int innerPointColor,
								 int xianColor, int xianWidth, boolean submit, int ringColor) {

		Paint linePaint = getBorderPaint(xianColor,xianWidth);

		// At least two vertices (four floats) are needed for an outline; with one vertex only its
		// dot is drawn, and an odd trailing float is dropped by the integer division.
		if (pointsxy.length / 2 > 1) {
			Path drawPath = buildPath(pointsxy, true);
			// The fill is painted before the stroke so the outline stays visible on top of it.
			if(submit){
				Paint ringPaint = getFillPaint(ringColor);
				canvas.drawPath(drawPath, ringPaint);
			}

			canvas.drawPath(drawPath, linePaint);
		}
		// Each vertex gets an outer dot of pointSize and an inner dot 6 pixels smaller painted
		// over it; size 20 gives a 20 px dot in pointColor with a 14 px centre in innerPointColor,
		// which only works in this call order.
		if (pointsxy.length / 2 > 0) {
			Paint outsPointPaint = getPointPaint(pointSize,pointColor);
			Paint innerpointPaint = getPointPaint(pointSize - 6,innerPointColor);
			canvas.drawPoints(pointsxy, outsPointPaint);
			canvas.drawPoints(pointsxy, innerpointPaint);
		}
	}

	/**
	 * Reads the array in x,y pairs: the first pair starts the contour with moveTo and later pairs
	 * extend it with lineTo, and close() adds the segment back to the first vertex. An empty array
	 * yields an empty Path.
	 */
	public static Path buildPath(float[] pointsxy, boolean closed) {
		Path drawPath = new Path();
		for (int i = 0; i < pointsxy.length / 2; i++) {
			float x = pointsxy[i * 2];
			float y = pointsxy[i * 2 + 1];
			if (i == 0) {
				drawPath.moveTo(x, y);
			} else {
				drawPath.lineTo(x, y);
			}
		}
		if (closed) {
			drawPath.close();
		}
		return drawPath;
	}

	/**
	 * Builds two paths over the same vertices: visiblePath joins every vertex, while inVisiblePath
	 * draws a segment only when the previous or the current vertex tests false in isInBounds, and
	 * otherwise lifts the pen with moveTo.
	 */
	public static Path[] buildPath(float[] pointsxy, boolean closed, Rect screenRect, float screenBuffer) {
		Path visiblePath = new Path();
		Path inVisiblePath = new Path();
		boolean inBounds = false;
		for (int i = 0; i < pointsxy.length / 2; i++) {
			float x = pointsxy[i * 2];
			float y = pointsxy[i * 2 + 1];
			if (i == 0) {
				visiblePath.moveTo(x, y);
				inVisiblePath.moveTo(x, y);
				inBounds = isInBounds(x, y, screenRect, screenBuffer);
			} else {
				if (inBounds && isInBounds(x, y, screenRect, screenBuffer)) {
					inVisiblePath.moveTo(x, y);
				} else {
					inVisiblePath.lineTo(x, y);
				}
				// Refreshed after the test so the next vertex is compared with this one.
				inBounds = isInBounds(x, y, screenRect, screenBuffer);
				visiblePath.lineTo(x, y);
			}
		}
		if (closed) {
			visiblePath.close();
			inVisiblePath.close();
		}
		return new Path[] { visiblePath, visiblePath };
	}

	/**
	 * True when the point is within buffer of any screen edge or beyond it, i.e. outside the
	 * rectangle shrunk inward by buffer; with rect 0,0,100,100 and buffer 10, x=5 or x=95 gives
	 * true and (50,50) gives false.
	 */
	private static boolean isInBounds(float x, float y, Rect screenRect, float buffer) {
		return x <= screenRect.left + buffer || y <= screenRect.top + buffer || x >= screenRect.right - buffer || y >= screenRect.bottom - buffer;
	}

	/**
	 * Canvas.drawLines takes independent four-float segments, so each consecutive pair of points
	 * becomes x1,y1,x2,y2; n points give 4(n-1) floats, and an empty list gives a negative length
	 * and NegativeArraySizeException.
	 */
	private static float[] buildLinesArray(List<PointF> pointfs) {
		float[] lines = new float[(pointfs.size() - 1) * 4];
		for (int j = 0; j < pointfs.size() - 1; j++) {
			lines[j * 4] = pointfs.get(j).x;
			lines[j * 4 + 1] = pointfs.get(j).y;
			lines[j * 4 + 2] = pointfs.get(j + 1).x;
			lines[j * 4 + 3] = pointfs.get(j + 1).y;
		}
		return lines;
	}

	/**
	 * Flattens the list into x0,y0,x1,y1,... as Canvas.drawPoints expects; an empty list yields an
	 * empty array.
	 */
	public static float[] buildXYArray(List<PointF> pointfs) {
		float[] arrays = new float[pointfs.size() * 2];
		for (int i = 0; i < pointfs.size(); i++) {
			arrays[i * 2] = pointfs.get(i).x;
			arrays[i * 2 + 1] = pointfs.get(i).y;
		}
		return arrays;
	}

	private static Paint getBorderPaint(int color,float xianWidth) {
		Paint borderPaint = new Paint();
		borderPaint.setColor(color);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(xianWidth);
		return borderPaint;
	}

	private static Paint getFillPaint(int ringColor) {
		Paint fillPaint = new Paint();
		fillPaint.setColor(ringColor);
		fillPaint.setStyle(Paint.Style.FILL);
		return fillPaint;
	}


	private static Paint getPointFillPaint(int fillColor) {
		Paint ptFillPaint = new Paint();
		ptFillPaint.setColor(fillColor);
		ptFillPaint.setStyle(Paint.Style.FILL);
		return ptFillPaint;
	}


	/**
	 * Canvas.drawPoints uses the stroke width as the dot size, so pointSize sets how large each
	 * vertex appears.
	 */
	private static Paint getPointPaint(float pointSize, int pointColor) {
		Paint ptLinePaint = new Paint();
		ptLinePaint.setColor(pointColor);
		ptLinePaint.setStyle(Paint.Style.FILL);
		ptLinePaint.setStrokeWidth(pointSize);
		return ptLinePaint;
	}

	/**
	 * One midpoint per segment; points (0,0) and (10,4) give 5,2. An empty list gives a negative
	 * array length and throws.
	 */
	public static float[] buildMidPointXYArray(List<PointF> pointsxyScreen) {
		float[] midPointXY = new float[(pointsxyScreen.size() - 1) * 2];
		for (int i = 1; i < pointsxyScreen.size(); i++) {
			float x = (pointsxyScreen.get(i - 1).x + pointsxyScreen.get(i).x)/ 2.0f;
			float y = (pointsxyScreen.get(i - 1).y + pointsxyScreen.get(i).y)/ 2.0f;
			midPointXY[(i - 1) * 2] = x;
			midPointXY[(i - 1) * 2 + 1] = y;
		}
		return midPointXY;
	}
}
