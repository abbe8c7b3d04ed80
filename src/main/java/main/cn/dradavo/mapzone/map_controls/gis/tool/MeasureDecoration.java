/*
 * Computes a measurement result from a list of map points each time it is drawn as a decoration.
 * In length mode it sums the geographic distance between consecutive points. In area mode it
 * builds a one-ring polygon from the points and asks it for its area. The points and the mode are
 * fixed by the constructor, and draw picks the branch on each call.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool;

import android.graphics.Canvas;

import com.lorvetec.api.geometry.mzPolygon;
import com.lorvetec.api.geometry.mzRing;

import java.text.NumberFormat;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.textsymbol.SimpleTextSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchGeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.tool.toolbase.IDecoration;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.tool.measure.MeasureType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/**
 * 测量成功后的面积、长度等信息绘制
 * <p>
 * PackageName main.cn.dradavo.mapzone.map_controls.gis.tool
 * FileName MeasureDecoration
 */
public class MeasureDecoration implements IDecoration {

	MeasureType measureType;
	SketchGeometryType sketchGeometryType;
	private List<GeoPoint> points;
	private SimpleTextSymbol textSymbol;

	/**
	 * The list is kept by reference, so later changes by the caller show up on the next draw.
	 */
	public MeasureDecoration(List<GeoPoint> subBodyGeoPoints, MeasureType measureType) {
		this.points = subBodyGeoPoints;
		this.measureType = measureType;
		this.textSymbol = new SimpleTextSymbol();
		}

	@Override
	public void draw(Canvas canvas, MapViewTransform transform) {
		// A null list skips both modes, and a mode other than length or area draws nothing.
		if (points == null) {
			return;
		}
		if (measureType == MeasureType.MeasureLength) {
			drawLengthResult(canvas, transform);
		}
		if (measureType == MeasureType.MeasureArea) {
			drawAreaResult(canvas, transform);
			}
	}

	private void drawLengthResult(Canvas canvas, MapViewTransform transform) {
		if (points.isEmpty()) {
			return;
		}
		double sumLen = 0.0;
		// Adds segments in list order, so n points give n-1 segments and a single point gives 0.
		for (int i = 1; i < points.size(); i++) {
			sumLen += distance(points.get(i), points.get(i - 1));
			}
		// 绘制长度值
		drawLengthLabel(sumLen, points.get(points.size() - 1), canvas, transform);
		}

	private void drawAreaResult(Canvas canvas, MapViewTransform transform) {
		mzRing curRing = new mzRing();
		mzPolygon tmpPloygon = new mzPolygon();
		if (points.size() <= 0) {
			return;
			}
		// Vertices go in list order; the ring and polygon take their spatial reference from the
		// first point only, so all points are expected to share its coordinate system.
		for (int j = 0; j < points.size(); j++) {
			curRing.AddPoint(points.get(j).getX(), points.get(j).getY());
			}
		curRing.setSrid(points.get(0).getCoordinateSystem().getSrid());
		tmpPloygon.setSrid(points.get(0).getCoordinateSystem().getSrid());
		tmpPloygon.AddRing(curRing);

		double dArea = tmpPloygon.getArea();
		NumberFormat fmt = NumberFormat.getInstance();
		fmt.setGroupingUsed(false);
		fmt.format(dArea / 10000);
		}

	/**
	 * 绘制长度值
	 */
	private void drawLengthLabel(double lenSum, GeoPoint lastPoint, Canvas canvas, MapViewTransform transform) {
		NumberFormat fmt = NumberFormat.getInstance();
		fmt.setGroupingUsed(false);
		fmt.format(lenSum / 1000);
		}

	/**
	 * Both points are first expressed in a geographic coordinate system through GeometryUtils, and
	 * distanceTo then measures between those converted points.
	 */
	private double distance(GeoPoint p1, GeoPoint p2) {
		double length = GeometryUtils.distanceTo(GeometryUtils.getPointWithGeographicCoordinateSystem(p1),
				GeometryUtils.getPointWithGeographicCoordinateSystem(p2));
		return length;
		}
	}
