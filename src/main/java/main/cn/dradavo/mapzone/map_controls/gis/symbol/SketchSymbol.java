/*
 * Draws an in-progress sketch on an Android Canvas as a polygon, a measurement polygon, a polyline
 * or a set of points. Each draw method takes geometry points and reprojects each one from its own
 * coordinate system into the transform's system. It then converts the whole coordinate array to
 * screen floats through the transform, strokes a path and stamps vertex symbols. The four Paint
 * objects are configured once from the constructor's width, colors and fill flag, and every later
 * draw call shares them. Head and tail symbols are drawn last, so they sit on top of the path and
 * the ordinary vertex marks.
 */
package main.cn.dradavo.mapzone.map_controls.gis.symbol;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoNodePoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol.SimplePointSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.tool.DrawSketch;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/**
 * 草图符号
 */

public class SketchSymbol implements ISymbol {
	/**
	 * 边框画笔
	 */
	private Paint paint = new Paint();
	/**
	 * 边框内部画笔
	 */
	private Paint brushPaint = new Paint();

	/**
	 * Stroke paint for the dashed closing segment of a measurement polygon. It gets the same width
	 * and color as paint, and its dash effect is attached during each measurement draw.
	 */
	Paint dottedPaint = new Paint();

	/**
	 * Companion to dottedPaint that takes the fill settings. It is drawn along the same dashed
	 * closing segment right after dottedPaint.
	 */
	Paint dottedBrushPaint = new Paint();

	/**
	 * 拐点符号
	 */
	private SimplePointSymbol vertexSymbol = SymbolUtils.createVertexSymbol();

	/**
	 * 临时点、首部点符号
	 */
	private SimplePointSymbol vertexHeadSymbol = SymbolUtils
			.createVertexHeadSymbol();

	/**
	 * 尾部点符号
	 */
	private SimplePointSymbol vertexTailSymbol = SymbolUtils
			.createVertexTailSymbol();
	/**
	 * 线或面边框宽度
	 */
	private float borderWidth;
	/**
	 * 是否填充
	 */
	private boolean isFill;
	/**
	 * 边框颜色
	 */
	private int borderColor;
	/**
	 * 填充颜色
	 */
	private int fillColor;


	/***
	 * 构造方法
	 * 
	 * @param borderWidth
	 *            边框宽度
	 * @param borderColor
	 *            边框颜色
	 * @param isFill
	 *            边框内部是否要填充
	 * @param fillColor
	 *            边框填充颜色
	 */
	public SketchSymbol(float borderWidth, int borderColor, boolean isFill,
			int fillColor) {

		this.borderWidth = borderWidth;
		this.isFill = isFill;
		this.borderColor = borderColor;
		this.fillColor = fillColor;
		// The paints are configured only here, so the stored width, colors and fill flag take
		// effect once. Changing the fields later would not reach the paints without another
		// rebuildPaint call.
		rebuildPaint();
	}

	/**
	 * 内部方法，根据参数重新设置边框画笔和边框内部画笔
	 */
	private void rebuildPaint() {
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeWidth(this.borderWidth);
		this.paint.setColor(this.borderColor);

		this.dottedPaint.setStyle(Paint.Style.STROKE);
		this.dottedPaint.setStrokeWidth(this.borderWidth);
		this.dottedPaint.setColor(this.borderColor);

		// When isFill is false, brushPaint and dottedBrushPaint get STROKE style and are given no
		// color, so drawing with them traces the outline instead of filling the area.
		if (this.isFill) {
			// 填充
			this.brushPaint.setStyle(Paint.Style.FILL);
			this.brushPaint.setColor(this.fillColor);

			this.dottedBrushPaint.setStyle(Paint.Style.FILL);
			this.dottedBrushPaint.setColor(this.fillColor);
		} else {
			// 不填充，也就是空心
			this.brushPaint.setStyle(Paint.Style.STROKE);

			this.dottedBrushPaint.setStyle(Paint.Style.STROKE);
		}

	}

	/**
	 * 根据草图将要形成的面的顶点坐标，绘制面
	 * 
	 * @param mapPoints
	 *            图上点坐标
	 * @param canvas
	 *            画布
	 * @param transform
	 *            坐标变换
	 * @param drawVertices
	 *            是否绘制节点
	 */
	public void drawPolygon(List<GeoPoint> mapPoints, Canvas canvas,
			MapViewTransform transform, boolean drawVertices) {
		// An empty list draws nothing. From one point upward, the vertex, head and tail symbols
		// are drawn, even though a path needs at least two points.
		int size = mapPoints.size();
		if (size == 0) {
			return;
		}

		// A scratch pair reused for every point. Its values are handed to projectPoint, read back
		// from the same array afterwards, and then copied into the interleaved x,y array.
		double[] screenPoints1 = new double[2];// 临时的，转换为Double类型的
		double[] screenPoints = new double[size * 2];
		for (int i = 0; i < size; i++) {
			screenPoints1[0] = mapPoints.get(i).getX();
			screenPoints1[1] = mapPoints.get(i).getY();
			CoordinateSystem.projectPoint(mapPoints.get(i).getCoordinateSystem(),
					transform.getCoordinateSystem(),
					screenPoints1);
			screenPoints[i * 2] = screenPoints1[0];
			screenPoints[i * 2 + 1] = screenPoints1[1];
		}

		// 将所有的点从地图上的坐标变换成屏幕上的坐标
		float[] screenPoints2 = transform.mapPoints2ScreenPoints(screenPoints);

		// A single point has no edge to draw, so only its markers appear.
		if (size > 1) {

			// 形成边框及内部区域
			Path path = DrawSketch.buildPath(screenPoints2, true);
			// The border is stroked first and the same path is then drawn with brushPaint, so the
			// fill or hollow outline is laid over the border.
			canvas.drawPath(path, this.paint);
			canvas.drawPath(path, this.brushPaint);
		}

		// 绘制节点符号，也就是小红点
		if (drawVertices) {
			this.vertexSymbol.drawPoints(canvas, screenPoints2);
		}
		// 绘制尾部点
		int length = screenPoints2.length - 1;
		// The variable length holds the last index of the screen array, so the tail pair sits at
		// length-1 and length. For three points the array holds six floats and the tail uses
		// indices 4 and 5. With one point, head and tail land on the same spot.
		float[] screenPoints3 = { screenPoints2[length - 1],
				screenPoints2[length] };

		this.vertexTailSymbol.drawPoints(canvas, screenPoints3);

		// 绘制第一个点
		float[] screenPoints4 = { screenPoints2[0], screenPoints2[1] };
		// The head symbol is drawn after the tail, so with a single point the head mark is painted
		// over the tail mark.
		this.vertexHeadSymbol.drawPoints(canvas, screenPoints4);
	}

	/**
	 * 绘制测量用的面，首尾两点之间以虚线相连
	 * 
	 * @param mapPoints
	 *            图上点坐标
	 * @param canvas
	 *            画布
	 * @param transform
	 *            坐标变换
	 * @param drawVertices
	 *            是否绘制节点
	 */
	public void drawMeasurementPolygon(List<GeoPoint> mapPoints, Canvas canvas,
			MapViewTransform transform, boolean drawVertices) {
		int size = mapPoints.size();
		if (size == 0) {
			return;
		}
		double[] screenPoints1 = new double[2];// 临时的，转换为Double类型的
		double[] screenPoints = new double[size * 2];
		for (int i = 0; i < size; i++) {
			screenPoints1[0] = mapPoints.get(i).getX();
			screenPoints1[1] = mapPoints.get(i).getY();
			CoordinateSystem.projectPoint(mapPoints.get(i).getCoordinateSystem(),
					transform.getCoordinateSystem(),
					screenPoints1);
			screenPoints[i * 2] = screenPoints1[0];
			screenPoints[i * 2 + 1] = screenPoints1[1];
		}

		// 将所有的点从地图上的坐标变换成屏幕上的坐标
		float[] screenPoints2 = transform.mapPoints2ScreenPoints(screenPoints);

		// Here buildPath receives false where drawPolygon passes true. The first-to-last edge is
		// drawn instead as a dashed line below, once there are three or more points.
		if (size > 1) {

			// 形成边框及内部区域
			Path path = DrawSketch.buildPath(screenPoints2, false);
			canvas.drawPath(path, this.paint);
			canvas.drawPath(path, this.brushPaint);

			// 形成闭合区域
			if (size > 2) {
				// Only three or more points enclose an area, so two points get no dashed closing
				// segment. The dash intervals alternate on and off lengths of 1, 2, 4 and 8
				// pixels, starting at phase 1. The effect stays set on both dotted paints after
				// this call.
				PathEffect pathEffect = new DashPathEffect(new float[] { 1, 2,
						4, 8 }, 1);
				this.dottedBrushPaint.setAntiAlias(true);
				this.dottedBrushPaint.setPathEffect(pathEffect);
				this.dottedPaint.setAntiAlias(true);
				this.dottedPaint.setPathEffect(pathEffect);
				// Both dotted paints trace the same segment, from the first screen point to the
				// last one.
				canvas.drawLine(screenPoints2[0], screenPoints2[1],
						screenPoints2[screenPoints2.length - 2],
						screenPoints2[screenPoints2.length - 1],
						this.dottedPaint);
				canvas.drawLine(screenPoints2[0], screenPoints2[1],
						screenPoints2[screenPoints2.length - 2],
						screenPoints2[screenPoints2.length - 1],
						this.dottedBrushPaint);
			}
		}

		// 绘制节点符号，也就是小红点
		if (drawVertices) {
			this.vertexSymbol.drawPoints(canvas, screenPoints2);
		}
		// 绘制尾部点
		int length = screenPoints2.length - 1;
		float[] screenPoints3 = { screenPoints2[length - 1],
				screenPoints2[length] };

		this.vertexTailSymbol.drawPoints(canvas, screenPoints3);

		// 绘制第一个点
		float[] screenPoints4 = { screenPoints2[0], screenPoints2[1] };
		this.vertexHeadSymbol.drawPoints(canvas, screenPoints4);
	}

	/**
	 * 根据草图将要形成的线的顶点坐标，绘制线
	 * 
	 * @param mapPoints
	 *            图上点坐标
	 * @param canvas
	 *            画布
	 * @param transform
	 *            坐标变换
	 * @param drawVertices
	 *            是否绘制节点
	 */
	public void drawPolyline(List<GeoPoint> mapPoints, Canvas canvas,
			MapViewTransform transform, boolean drawVertices) {
		int size = mapPoints.size();
		if (size == 0) {
			return;
		}
		double[] screenPoints1 = new double[2];// 临时的，转换为Double类型的
		double[] screenPoints = new double[size * 2];
		GeoPoint geoPoint=null;
		// Holds the indices of points that are GeoNodePoint instances. Their screen positions are
		// collected after conversion and marked with a catch-point symbol.
		List<Integer> notchCatchPoint=new ArrayList<Integer>();
		for (int i = 0; i < size; i++) {
			geoPoint=mapPoints.get(i);
			if(geoPoint instanceof GeoNodePoint){
				notchCatchPoint.add(i);
			}
			screenPoints1[0] = geoPoint.getX();
			screenPoints1[1] = geoPoint.getY();
			CoordinateSystem.projectPoint(
					geoPoint.getCoordinateSystem(),
					transform.getCoordinateSystem(),
					screenPoints1);
			screenPoints[i * 2] = screenPoints1[0];
			screenPoints[i * 2 + 1] = screenPoints1[1];
		}

		// 将所有的点从地图上的坐标变换成屏幕上的坐标
		float[] screenPoints2 = transform.mapPoints2ScreenPoints(screenPoints);

		if (size > 1) {

			// 形成线
			Path path = DrawSketch.buildPath(screenPoints2, false);
			canvas.drawPath(path, this.paint);
		}

		// 绘制节点符号，也就是小红点
		if (drawVertices) {
			// More than four floats means more than two points. The overload is then given offset
			// 2, so the first x,y pair is skipped and the ends are left to the head and tail
			// symbols. For three points the arguments are 2 and 3.
			if (screenPoints2.length > 4) {// 多于两个点时只绘制首尾之间的节点
				this.vertexSymbol.drawPoints(canvas, screenPoints2, 2,
						screenPoints2.length - 2 - 1);
			} else {
				this.vertexSymbol.drawPoints(canvas, screenPoints2);
			}
		}

		// Builds a compact x,y array from the recorded indices. For example, if points 1 and 3 are
		// node points, it holds the floats at positions 2, 3 and 6, 7 of the screen array.
		int notchCatchPointSize=notchCatchPoint.size();
		if(notchCatchPointSize>0){
			float[] screenPointCatchPoint=new float[notchCatchPointSize*2];
			int catchPointIndex=0;
			for (int i = 0; i < notchCatchPointSize; i++) {
				catchPointIndex=notchCatchPoint.get(i);
				screenPointCatchPoint[i*2] = screenPoints2[catchPointIndex*2];
				screenPointCatchPoint[i*2+1] = screenPoints2[catchPointIndex*2+1];
			}
			// A new catch-point symbol is created on each call rather than kept in a field.
			SimplePointSymbol simplePointSymbol = SymbolUtils.createVertexCatchPotionSymbol();
			simplePointSymbol.drawPoints(canvas, screenPointCatchPoint);
		}

		// 绘制尾部点
		int length = screenPoints2.length - 1;
		float[] screenPoints3 = { screenPoints2[length - 1],
				screenPoints2[length] };

		this.vertexTailSymbol.drawPoints(canvas, screenPoints3);

		// 绘制第一个点
		float[] screenPoints4 = { screenPoints2[0], screenPoints2[1] };
		this.vertexHeadSymbol.drawPoints(canvas, screenPoints4);
	}

	/**
	 * 绘制开始点和结束点空心圆
	 * 
	 */
	public void drawStartAndEndNavagationPoint(PointF start, PointF end,
			Canvas canvas) {
		// Takes positions already in screen space, so no projection or transform is applied. The
		// start point gets the head symbol and the end point gets the tail symbol.
		vertexHeadSymbol.drawHollowCircle(canvas, start);
		vertexTailSymbol.drawHollowCircle(canvas, end);
	}

	/**
	 * 根据草图的顶点坐标，绘制点
	 * 
	 * @param mapPoints
	 *            图上点坐标
	 * @param canvas
	 *            画布
	 * @param transform
	 *            坐标变换
	 */
	public void drawPoint(List<GeoPoint> mapPoints, Canvas canvas,
			MapViewTransform transform) {

		int size = mapPoints.size();
		if (size == 0) {
			return;
		}
		double[] screenPoints1 = new double[2];// 临时的，转换为Double类型的
		double[] screenPoints = new double[size * 2];
		for (int i = 0; i < size; i++) {
			screenPoints1[0] = mapPoints.get(i).getX();
			screenPoints1[1] = mapPoints.get(i).getY();
			CoordinateSystem.projectPoint(mapPoints.get(i).getCoordinateSystem(),
					transform.getCoordinateSystem(),
					screenPoints1);
			screenPoints[i * 2] = screenPoints1[0];
			screenPoints[i * 2 + 1] = screenPoints1[1];
		}

		// 将所有的点从地图上的坐标变换成屏幕上的坐标
		float[] screenPoints2 = transform.mapPoints2ScreenPoints(screenPoints);

		// Unlike the other draw methods, this one gives every point the same vertex symbol, with
		// no separate head or tail marks.
		this.vertexSymbol.drawPoints(canvas, screenPoints2);
	}

	@Override
	public void draw(IGeometry geometry, Canvas canvas,
			MapViewTransform transform) {

	}

	@Override
	public void drawLegend(Canvas canvas) {

	}

	@Override
	public void setAlpha(int alpha) {

	}

}
