/*
 * Draws the point pairs held in GPSParameterCalculationBean entries as crosses with labels: each
 * entry's form point in red labelled "s" plus its 1-based list position, and its to point in blue
 * labelled "e" plus the same position. Callers maintain the list with add, edit, remove and setter
 * methods, and draw reads it afresh on every repaint. Cross size, stroke width, text size and
 * label offset are converted from millimetres to pixels when the layer is constructed. Selection,
 * label hit-test and envelope queries all return null.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.GPSParameterCalculationBean;
import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class GPSParameterCalculationLayer extends VectorLayer {

	/**
	 * These statics hold placeholder values that each constructor call overwrites, so every
	 * instance shares the last converted sizes.
	 */
	private static float MAPCENTER_CROSS_STROKEWIDTH_INPIXEL = 6.0f;
	private static float MAPCENTER_CROSS_SIZE_INPIXEL = 50.0f;
	private static float MAPCENTER_POINT_DEVIATION = 6.0F;
	private List<GPSParameterCalculationBean> gpsParameterCalculationBeans = new ArrayList<>();
	private static float MAPCENTER_CROSS_TEXTSIZE = 6.0f;

	/**
	 * toPaint draws to points in blue and formPaint draws form points in red, with the same stroke
	 * width and text size.
	 */
	Paint toPaint;
	Paint formPaint;

	public GPSParameterCalculationLayer() {
		// Converts 1 mm (label offset), 3 mm (text size), 2 mm (cross half-length) and 0.4 mm
		// (stroke) to pixels; this must run before the paints copy stroke width and text size
		// below.
		MAPCENTER_POINT_DEVIATION = SymbolUtils.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1f);
		MAPCENTER_CROSS_TEXTSIZE = SymbolUtils.applyDimension(TypedValue.COMPLEX_UNIT_MM, 3f);
		MAPCENTER_CROSS_SIZE_INPIXEL = SymbolUtils.applyDimension(TypedValue.COMPLEX_UNIT_MM, 2f);
		MAPCENTER_CROSS_STROKEWIDTH_INPIXEL = SymbolUtils.applyDimension(TypedValue.COMPLEX_UNIT_MM, 0.4f);

		toPaint = new Paint();
		toPaint.setColor(Color.BLUE);
		toPaint.setStrokeWidth(MAPCENTER_CROSS_STROKEWIDTH_INPIXEL);
		toPaint.setTextSize(MAPCENTER_CROSS_TEXTSIZE);

		formPaint = new Paint();
		formPaint.setColor(Color.RED);
		formPaint.setStrokeWidth(MAPCENTER_CROSS_STROKEWIDTH_INPIXEL);
		formPaint.setTextSize(MAPCENTER_CROSS_TEXTSIZE);
	}

	@Override
	public CoordinateSystem getCoordinateSystem() {
		return null;
	}

	@Override
	public boolean getProjectable() {
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapViewTransform mapViewTransform, ICancel cancel) {
		PointF screenPoint = null;
		// The counter advances for every entry even when both points are null, so labels keep
		// matching list positions, e.g. a third entry is labelled s3/e3 even if the second drew
		// nothing.
		int i = 1;
		for (GPSParameterCalculationBean gpsParameterCalculationBean : gpsParameterCalculationBeans) {
			if (gpsParameterCalculationBean.getFormGeoPoints() != null) {
				screenPoint = mapViewTransform.mapPoint2ScreenPoint(gpsParameterCalculationBean.getFormGeoPoints());
				drawCircle(canvas, screenPoint, formPaint);
				drawText(canvas, screenPoint, formPaint, i, true);
			}
			if (gpsParameterCalculationBean.getToGeoPoints() != null) {
				screenPoint = mapViewTransform.mapPoint2ScreenPoint(gpsParameterCalculationBean.getToGeoPoints());
				drawCircle(canvas, screenPoint, toPaint);
				drawText(canvas, screenPoint, toPaint, i, false);
			}
			i += 1;
		}
	}

	private void drawText(Canvas canvas, PointF screenPoint, Paint paint, int i, boolean isForm) {
		/**
		 * 绘制文字
		 */
		if (isForm) {
			// The label sits to the right of and above the point by the offset, since screen y
			// grows downward.
			canvas.drawText("s" + i, screenPoint.x + MAPCENTER_POINT_DEVIATION, screenPoint.y - MAPCENTER_POINT_DEVIATION, paint);
		} else {
			canvas.drawText("e" + i, screenPoint.x + MAPCENTER_POINT_DEVIATION, screenPoint.y - MAPCENTER_POINT_DEVIATION, paint);
		}
	}

	private void drawCircle(Canvas canvas, PointF screenPoint, Paint paint) {
		/**
		 * 绘制一个点符号
		 */
		canvas.drawLine(screenPoint.x, screenPoint.y - MAPCENTER_CROSS_SIZE_INPIXEL, screenPoint.x, screenPoint.y + MAPCENTER_CROSS_SIZE_INPIXEL, paint);
		canvas.drawLine(screenPoint.x - MAPCENTER_CROSS_SIZE_INPIXEL, screenPoint.y, screenPoint.x + MAPCENTER_CROSS_SIZE_INPIXEL, screenPoint.y, paint);
	}

	public void addGeoBeans(GPSParameterCalculationBean gpsParameterCalculationBean) {
		gpsParameterCalculationBeans.add(gpsParameterCalculationBean);
	}

	public void editBeans(GPSParameterCalculationBean gpsParameterCalculationBean, int position) {
		// List.set replaces the entry in place and throws IndexOutOfBoundsException for a position
		// outside the list.
		gpsParameterCalculationBeans.set(position, gpsParameterCalculationBean);
	}

	public void removeGeoPoint(int position) {
		// Removing by index shifts later entries down, so their s/e numbers drop by one on the
		// next draw.
		gpsParameterCalculationBeans.remove(position);
	}

	public void removeGeoPoint(GPSParameterCalculationBean gpsParameterCalculationBean) {
		// This overload removes the first entry equal to the argument and does nothing if none
		// matches.
		gpsParameterCalculationBeans.remove(gpsParameterCalculationBean);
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
	public List<MapSelectedObject> mapSelect(Envelope env, SelectMode selectMode) {
		return null;
	}

	@Override
	public MapSelectedObject mapSelectOne(Envelope env) {
		return null;
	}

	public List<GPSParameterCalculationBean> getGpsParameterCalculationBeans() {
		// Returns the live list, so changes the caller makes show up on the next draw.
		return gpsParameterCalculationBeans;
	}

	public void setGpsParameterCalculationBeans(List<GPSParameterCalculationBean> gpsParameterCalculationBeans) {
		// Replaces the list reference, so later add, edit and remove calls change the caller's
		// list.
		this.gpsParameterCalculationBeans = gpsParameterCalculationBeans;
	}

}
