/*
 * Turns a line geometry into Android canvas strokes, and draws map legends and rubber-band dashed
 * segments with the same settings. draw checks the geometry type: a single GeoLine goes to
 * drawPolyline, and a multi-line goes to drawMultiPolyline, which calls drawPolyline once for each
 * part. Widths arrive in millimetres and SymbolUtils converts them to pixels. The mm values are
 * kept for the getters, and the pixel values feed three Paint objects. Each colour and width
 * setter calls rebuildPaint, so the paints always hold the current values.
 */
package main.cn.dradavo.mapzone.map_controls.gis.symbol.linesymbol;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.util.TypedValue;

import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class SimplePolylineSymbol implements IPolylineSymbol {
	// 将毫米转换为pixel的单位
	private float preLineWidth ; // 毫米宽度
	/**
	 * Pixel stroke width for linePaint and dashLinePaint. setFillWidth writes it directly with no
	 * mm conversion and leaves preLineWidth unchanged.
	 */
	private float lineWidth ; // 以像素为单位
	private int lineColor;
	private float borderMMWidth;
	/**
	 * The constructor converts line width plus border width to get this, so the border stroke is
	 * wider than the line and shows the extra as a rim split over both sides.
	 */
	private float borderWidth; // 以像素为单位
	private int borderColor;
	private boolean withBorder;

	/**
	 * Each paint is created once and then reconfigured in place by rebuildPaint, so a Paint
	 * returned by getLinePaint or getBorderLinePaint picks up later changes.
	 */
	private Paint linePaint = new Paint();
	private Paint borderLinePaint = new Paint();
	private Paint dashLinePaint = new Paint(); // 橡皮筋虚线


	/**
	 * rebuildPaint applies this to all three paints after their colours are set, because setColor
	 * also overwrites the paint's alpha.
	 */
	private int alpha = 255;

	public SimplePolylineSymbol(float lineWidth, int lineColor,
			boolean withBorder, float borderWidth, int borderColor) {
		//solidline width (mm)
		this.preLineWidth = lineWidth;
		this.lineWidth = SymbolUtils.complexToDimensionPixelSize(
						TypedValue.COMPLEX_UNIT_MM, lineWidth);
		this.lineColor = lineColor;
		this.withBorder = withBorder;
		// For example, a 1 mm line with a 0.5 mm border gives a border stroke converted from 1.5
		// mm.
		this.borderWidth =SymbolUtils.complexToDimensionPixelSize(
						TypedValue.COMPLEX_UNIT_MM, lineWidth + borderWidth);
		this.borderMMWidth = borderWidth;
		this.borderColor = borderColor;

		// This runs after every field is assigned, because rebuildPaint reads widths and colours
		// straight from the fields.
		rebuildPaint();
	}

	public Paint getLinePaint() {
		return linePaint;
	}

	public Paint getBorderLinePaint() {
		return borderLinePaint;
	}

	private void rebuildPaint() {
		borderLinePaint.setStyle(Style.STROKE);
		borderLinePaint.setStrokeWidth(borderWidth);
		borderLinePaint.setColor(borderColor);
		borderLinePaint.setAlpha(alpha);

		linePaint.setStyle(Style.STROKE);
		// Math.abs keeps the stroke width non-negative when setFillWidth has stored a negative
		// value.
		linePaint.setStrokeWidth(Math.abs(lineWidth));
		linePaint.setColor(lineColor);
		linePaint.setAlpha(alpha);

		dashLinePaint.setStyle(Style.STROKE);
		dashLinePaint.setStrokeWidth(Math.abs(lineWidth));
		dashLinePaint.setColor(lineColor);
		dashLinePaint.setAlpha(alpha);
	}

	public void draw(IGeometry geometry, Canvas canvas,
			MapViewTransform mapViewTransform) {
		if (geometry.getGeometryType() == GeometryType.GeometryTypePolyline) {
			drawPolyline(geometry, canvas, mapViewTransform);
		} else if (geometry.getGeometryType() == GeometryType.GeometryTypeMultiPolyline) {
			drawMultiPolyline(geometry, canvas, mapViewTransform);
		}
	}

	public void drawPolyline(IGeometry geometry, Canvas canvas,
			MapViewTransform mapViewTransform) {
		 GeoLine geoLine = (GeoLine) geometry; // 这个函数用于绘画Poly Line

		Path polyline = new Path();
		polyline.rewind();
		boolean firstPoint = true; // Poly Line是否是第一个点
		int numPoint = geoLine.getPointCount();

		PointF slinePoint = new PointF(); // 每次生成的一个新点
		// One GeoPoint carries the line's coordinate system and is refilled for every vertex
		// instead of allocating a new point each time.
		GeoPoint linePoint = new GeoPoint(geoLine.getCoordinateSystem(), 0, 0); // 传入参数中的点
		// Coordinates are stored flat as x,y pairs, so vertex i sits at indices 2i and 2i+1. The
		// array needs at least 2*numPoint entries.
		double[] lineCoordinate = geoLine.getPoints();
		for (int i = 0; i < numPoint; i++) {
			linePoint.setX(lineCoordinate[2 * i]);
			linePoint.setY(lineCoordinate[2 * i + 1]);

			PointF pointF =mapViewTransform.mapPoint2ScreenPoint(linePoint);
			// The first vertex starts the subpath and each later vertex adds a segment. With zero
			// points the path stays empty and nothing is drawn.
			if (firstPoint) {
				firstPoint = false;
				polyline.moveTo(pointF.x, pointF.y);
			} else {
				polyline.lineTo(pointF.x, pointF.y);
			}

		}

		// The wider border is stroked first so the line then covers its centre.
		if (withBorder) {
			canvas.drawPath(polyline, borderLinePaint);
		}
		canvas.drawPath(polyline, this.linePaint);
	}

	public void drawPolyline(ArrayList<GeoPoint> exteriorPoints, Canvas canvas,
			MapViewTransform mapViewTransform) {

		Path polyline = new Path();
		polyline.rewind();
		boolean firstPoint = true; // Poly Line是否是第一个点

		PointF slinePoint = new PointF(); // 每次生成的一个新点

		// Holds the list's monitor while reading, so other code that synchronizes on the same list
		// cannot change it during the loop.
		synchronized (exteriorPoints) {
			for (int i = 0; i < exteriorPoints.size(); i++) {

				PointF pointF =mapViewTransform.mapPoint2ScreenPoint(exteriorPoints.get(i));

				if (firstPoint) {
					firstPoint = false;
					polyline.moveTo(pointF.x, pointF.y);
				} else {
					polyline.lineTo(pointF.x, pointF.y);
				}

			}
		}

		// In this overload both strokes are drawn regardless of withBorder.
		canvas.drawPath(polyline, borderLinePaint);
		canvas.drawPath(polyline, this.linePaint);
	}

	public void drawPolyDashLine(GeoPoint point0, GeoPoint point1,
			Canvas canvas, MapViewTransform transform) {
		PointF screenPoint0 = new PointF();
		screenPoint0 =transform.mapPoint2ScreenPoint(point0);

		PointF screenPoint1 = new PointF();
		screenPoint1 =transform.mapPoint2ScreenPoint(point1);

		Path path = new Path();
		path.rewind();
		path.reset();

		path.moveTo(screenPoint0.x, screenPoint0.y);
		path.lineTo(screenPoint1.x, screenPoint1.y);

		// The pattern is 10 px dash and 10 px gap, starting 1 px into the pattern.
		PathEffect pathEffect = new DashPathEffect(new float[] { 10, 10 }, 1);
		// The effect stays on the shared dashLinePaint for later draws, because rebuildPaint never
		// clears it.
		dashLinePaint.setPathEffect(pathEffect);

		canvas.drawPath(path, dashLinePaint);
	}

	/**
	 * ( draw a multi Polyline)
	 * 
	 * @param geometry
	 * @param canvas
	 * @param mapViewTransform
	 */
	public void drawMultiPolyline(IGeometry geometry, Canvas canvas,
			MapViewTransform mapViewTransform) {
		GeoMultiLine geoMultiLine = (GeoMultiLine) geometry;
		// Each part becomes a separate Path through drawPolyline, so the end of one part is never
		// joined to the start of the next.
		for (int l = 0; l < geoMultiLine.getGeoLineCount(); l++) {
			drawPolyline(geoMultiLine.getGeoLine(l), canvas, mapViewTransform);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void setFillWidth(float width) {
		// The width is taken as pixels, not millimetres.
		this.lineWidth = width;
		rebuildPaint();
	}

	@Override
	public void drawLegend(Canvas canvas) {
		Paint fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.WHITE);

		// Fills the whole legend canvas white before the sample line is drawn.
		Path filledPath = new Path();
		filledPath.moveTo(0, 0);
		filledPath.lineTo(canvas.getWidth(), 0);
		filledPath.lineTo(canvas.getWidth(), canvas.getHeight());
		filledPath.lineTo(0, canvas.getHeight());
		filledPath.close();
		canvas.drawPath(filledPath, fillPaint);

		Path path = new Path();
		// Integer division puts the sample line on the middle row. For example, a height of 25
		// gives y = 12.
		path.moveTo(0, canvas.getHeight() / 2);
		path.lineTo(canvas.getWidth(), canvas.getHeight() / 2);

		canvas.drawPath(path, borderLinePaint);
		canvas.drawPath(path, linePaint);

	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
		rebuildPaint();
	}

	public int getLineColor() {
		return this.lineColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
		rebuildPaint();
	}

	public int getBorderColor() {
		return this.borderColor;
	}


	/**
	 * Keeps the mm value for getLineWidth and its pixel conversion for drawing. The border stroke
	 * changes by the same number of pixels as the line, so its rim keeps its width.
	 */
	public void setLineWidthToMM(float width) {
		this.preLineWidth = width;
		float oldLineWidth = this.lineWidth;
		this.lineWidth =SymbolUtils.complexToDimensionPixelSize(
				TypedValue.COMPLEX_UNIT_MM, width);
		// For example, with the line at 4 px and the border at 6 px, a new 8 px line moves the
		// border to 10 px.
		this.borderWidth += this.lineWidth - oldLineWidth;
		
		rebuildPaint();
		
	}

	@Override
	public float getLineWidth() {
		// Returns the millimetre value, not the pixel stroke width.
		return this.preLineWidth;
	}

	public void setBorderWidthToMM(float width) {
		this.borderMMWidth = width;
		// Converts only the given mm value, so the border stroke becomes exactly that wide in
		// pixels, whatever the current line width is.
		this.borderWidth =SymbolUtils.complexToDimensionPixelSize(
				TypedValue.COMPLEX_UNIT_MM, width);
		rebuildPaint();
	}

	@Override
	public float getBorderWidth() {
		return this.borderMMWidth;
	}
	
	

}
