/*
 * Keeps a list of points added by callers and draws each as a red circle, with "X:… Y:…"
 * coordinate labels whose presence depends on a mode integer set through setOverlayerType. In mode
 * 1 a single point is drawn unlabelled, and with several points every point but the last is
 * labelled. In mode 2 the next draw drops the last point from the list, labels the rest and
 * switches to mode 3, which labels every point. clearGeoPoints empties the list and resets the
 * mode to 0, in which nothing is drawn. hitTest turns a screen position into a selection envelope
 * and returns the first stored point inside it, while the generic selection and envelope overrides
 * return null.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;

import com.lorvetec.api.geometry.mzPoint;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.SpatialAnylize;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol.SimplePointSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.textsymbol.SimpleTextSymbol;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/**
 * [坐标定位叠加层]绘制添加的坐标点，并检测点选位置是否与这些点相交
 */
public class CoordinateLocationOverlayLayer extends VectorLayer {
	/**
	 * Most recent point passed to setCoordinateLocationPoint; drawing and hit testing use the list
	 * instead.
	 */
	private GeoPoint geoPoint;
	private float  borderWidth  = 0.2f;
	private float  width= 2.0f;
	private int    pointColor = Color.argb(255, 255,0, 0);
	private int    pointColor2 = Color.argb(255, 0,255, 0);
	private SimplePointSymbol  simplePointSymbol;
	private ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
	/**
	 * Drawing mode: 1, 2 and 3 select branches in draw, and 0 (the default) or any other value
	 * draws nothing.
	 */
	private int overlayerType;
	public MapControl mapControl;

	public CoordinateLocationOverlayLayer(MapControl mapControl) {
		super();
		this.mapControl = mapControl;
		// Circle symbol of size width (2.0) with a 0.2 border, using red for both fill and border
		// colours.
		simplePointSymbol = new SimplePointSymbol("circle", width, borderWidth, pointColor, true, pointColor);
	}

	@Override
	public List<MapSelectedObject> mapSelect(Envelope env, SelectMode selectMode) {
		return null;
	}

	@Override
	public MapSelectedObject mapSelectOne(Envelope env) {
		return null;
	}

	@Override
	public Envelope getEnvelope() {
		return null;
	}

	@Override
	public MapSelectedObject labelHitTest(PointF point) {
		return null;
	}

	@Override
	public MapSelectedObject mapLabelSelectOne(PointF point) {
		return null;
	}

	@Override
	public void draw(Canvas canvas, MapViewTransform mapViewTransform, ICancel cancel) {
		// An empty list skips every mode, so mode 2 never switches to 3 while no points are
		// stored.
		if (geoPoints.size() != 0) {
			if (overlayerType == 1 ) {
				if(geoPoints.size() ==1 ) {
					GeoPoint geoPoint = geoPoints.get(0);
					simplePointSymbol.draw(geoPoint, canvas, mapViewTransform);
				}else{
					for (int i = 0; i < geoPoints.size(); i++) {
						GeoPoint geoPoint = geoPoints.get(i);
						simplePointSymbol.draw(geoPoint, canvas, mapViewTransform);
						// The final point gets no label, e.g. with 3 points indices 0 and 1 are
						// labelled and index 2 is not.
						if (i != geoPoints.size() - 1) {
							PointF targetPoint = mapViewTransform.mapPoint2ScreenPoint(geoPoint);
							testSymbol.setTextSize(10);
							testSymbol.setColor(Color.RED);
							double x = geoPoint.getX();
							double y = geoPoint.getY();
							testSymbol.draw(canvas, targetPoint, "  X:" + df.format(x) + " Y:" + df.format(y));
						}
					}
				}
			}else if (overlayerType == 2) {
				if(geoPoints.size() > 0 ) {
					// The point is removed from the list itself, not just skipped, so it stays
					// gone after later draws; e.g. 4 points become 3, all labelled.
					geoPoints.remove(geoPoints.size() - 1);
					if(geoPoints.size() > 0) {
						for (int i = 0; i < geoPoints.size(); i++) {
							GeoPoint geoPoint = geoPoints.get(i);
							simplePointSymbol.draw(geoPoint, canvas, mapViewTransform);
							PointF targetPoint = mapViewTransform.mapPoint2ScreenPoint(geoPoint);
							testSymbol.setTextSize(10);
							testSymbol.setColor(Color.RED);
							double x = geoPoint.getX();
							double y = geoPoint.getY();
							testSymbol.draw(canvas, targetPoint, "  X:" + df.format(x) + " Y:" + df.format(y));
						}
					}
				}
				// Leaving mode 2 right away makes the removal happen on one draw only, instead of
				// dropping a point on every repaint.
				overlayerType = 3;
			}else if(overlayerType == 3){
				if(geoPoints.size() > 0) {
					for (int i = 0; i < geoPoints.size(); i++) {
						GeoPoint geoPoint = geoPoints.get(i);
						simplePointSymbol.draw(geoPoint, canvas, mapViewTransform);
						PointF targetPoint = mapViewTransform.mapPoint2ScreenPoint(geoPoint);
						testSymbol.setTextSize(10);
						testSymbol.setColor(Color.RED);
						double x = geoPoint.getX();
						double y = geoPoint.getY();
						testSymbol.draw(canvas, targetPoint, "  X:" + df.format(x) + " Y:" + df.format(y));
					}
				}
			}
		}
	}

	@Override
	public CoordinateSystem getCoordinateSystem() {
		return null;
	}

	@Override
	public boolean getProjectable() {
		return false;
	}


	/**
	 * 设置坐标检测位置
	 */
	public void setCoordinateLocationPoint(GeoPoint geoPoint) {
		this.geoPoint = geoPoint;
		if(geoPoints == null ) {
			geoPoints = new ArrayList<GeoPoint>();
        }
		// Points are appended without duplicate checks, so drawing and hit testing follow
		// insertion order.
		geoPoints.add(geoPoint);
	}

	/**
	 *	 清空数据
	 */
	public void clearGeoPoints() {
		// Resetting the mode to 0 stops drawing until a caller sets a mode again.
		overlayerType = 0;
		if( geoPoints != null) {
			geoPoints.clear();
        }
	}


	/**
	 * 碰撞检测
	 */
	public GeoPoint hitTest(PointF screenPoint) {
		// The selection envelope comes from the map control, which must be set through the
		// constructor before hitTest is called.
		Envelope env = mapControl.getGeoMap().createSelectEnvelope(screenPoint);
		if(geoPoints != null) {
			for (GeoPoint geoPoint : geoPoints) {
				GeoPoint testPoint = geoPoint;
				// When the point has no internal geometry, a temporary point with the same X, Y
				// and SRID is built for the intersection test, but the stored point is what gets
				// returned.
				mzPoint point = (mzPoint) geoPoint.getInternalObject();
				if (point == null) {
					point = new mzPoint();
					point.setX(geoPoint.getX());
					point.setY(geoPoint.getY());
					point.setSrid(geoPoint.getCoordinateSystem().getSrid());
					testPoint = new GeoPoint(geoPoint.getCoordinateSystem(), point);
				}
				if (SpatialAnylize.IsIntersect(testPoint, env)) {
					// The first match in insertion order wins, even if later points also fall
					// inside the envelope.
					return geoPoint;
				}
			}
		}
		return null;
	}

	public void setOverlayerType(int overlayerType) {
		this.overlayerType = overlayerType;
	}

	private final SimpleTextSymbol testSymbol = new SimpleTextSymbol();
	/**
	 * Pattern ".######" keeps up to six fraction digits and no forced integer digit, e.g.
	 * 123.4567891 gives "123.456789" and 0.5 gives ".5".
	 */
	private final DecimalFormat df = new DecimalFormat(".######");
}
