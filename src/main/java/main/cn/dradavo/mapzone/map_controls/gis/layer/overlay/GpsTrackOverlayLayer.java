/*
 * Draws the track recorded by TrackManager as a polyline, plus a dashed segment from the last
 * track point to the latest device location. The constructor registers the layer for location
 * callbacks with the map's GpsLocationProvider. Each locationChanged, while draw is true, stores a
 * corrected copy of the location, then refreshLayer clones the manager's points into newGeoPoints,
 * shifts them by the GPS correction offsets when auto-fixing is on, and asks the map control to
 * redraw. stopTrack turns drawing off and clears the copy. draw is a public field, so drawing is
 * re-enabled by setting it directly.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;

import com.calvira.dradavo.Interface.MzLocationCallBack;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.map.UpdateTrackShowDataListener;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.linesymbol.SimplePolylineSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/**
 * GPS轨迹叠加层：绘制已记录的轨迹线，以及最后一个轨迹点到当前位置的虚线
 */
public class GpsTrackOverlayLayer extends VectorLayer implements MzLocationCallBack {

	public static int STATE_START = 1; //轨迹状态，开始记录轨迹
	public static int STATE_PAUSE = 2;  //轨迹状态，暂停
	public MapControl mapControl;
	private UpdateTrackShowDataListener updateTrackShowDataListener;
	/**
	 * 复制后的轨迹点，用于绘制
	 */
	public ArrayList<GeoPoint> newGeoPoints = new ArrayList<GeoPoint>();
	/**
	 * 默认轨迹样式
	 */
	public static float trackLineWidth = 1.0f;// 轨迹线的宽度（线的宽度）
	public static float trackBorderWidth = 1.3f;// 轨迹线的宽度（线边界宽度）
	/**
	 * Applied as the symbol's border colour; the line's own colour is set through
	 * setTrackLineFillColor.
	 */
	public int trackLineColor = Color.argb(255, 255, 0, 255);// 轨迹线的颜色(线的颜色)
	public SimplePolylineSymbol trackLineSymbol;

	public int trackFrequency; //	轨迹生成频率
	public int trackStepDistance;//	轨迹移动点步长
	public TrackManager track;
	public Location mLocation;
	public boolean draw = true;  //表示是否绘制轨迹
	private int state = 0;

	public GpsTrackOverlayLayer(Context context, MapControl mapControl) {
		super();
		// Registration uses the constructor parameter because the field is only assigned further
		// down.
		mapControl.getGeoMap().getGpsLocationProvider().registerCallBack(this);
		trackLineSymbol = (SimplePolylineSymbol) SymbolUtils.createDefaultLineSymbol();
		trackLineSymbol.setLineWidthToMM(trackLineWidth);
		trackLineSymbol.setBorderWidthToMM(trackBorderWidth);
		trackLineSymbol.setBorderColor(trackLineColor);
		track = TrackManager.getInstance();
		// Must be assigned before refreshLayer, which calls mapControl.refreshAll when the track
		// has points.
		this.mapControl = mapControl;
		// Shows a track already recorded in TrackManager right away; with no points it returns
		// without redrawing.
		refreshLayer();
	}


	public void setState(int state) {
		this.state = state;
	}

	public void stopTrack() {
		draw = false;
		newGeoPoints.clear();
	}


	@Override
	public void draw(Canvas canvas, MapViewTransform mapViewTransform, ICancel cancel) {
		if (draw) {
			trackLineSymbol.drawPolyline(newGeoPoints, canvas, mapViewTransform);
			// The dashed segment needs at least one track point and one received location.
			if (newGeoPoints.size() > 0 && mLocation != null) {
				GeoPoint lastOneGeoPoint = newGeoPoints.get(newGeoPoints.size() - 1);
				// The location goes into WGS84 with longitude as X and latitude as Y.
				GeoPoint locationGeoPoint = new GeoPoint(CoordinateSystem.createWGS84(), mLocation.getLongitude(), mLocation.getLatitude());
				trackLineSymbol.drawPolyDashLine(lastOneGeoPoint, locationGeoPoint, canvas, mapViewTransform);
			}
		}
	}

	/**
	 * <br>方法描述： 在GPS纠偏时，给new GeoPoints加上纠偏偏移量
	 */
	private void setGeoPointGPSAutoFix() {
		// The correction runs on the clones made in refreshLayer, and each refresh clones fresh
		// points, so offsets are never added twice and the manager's own points stay unchanged.
		if (newGeoPoints != null && newGeoPoints.size() != 0 && GpsLocationProvider.isInGPSAutoFixing()) {
			for (GeoPoint newGeoPoint : newGeoPoints) {
				GeoPoint geoPointWgs = new GeoPoint(CoordinateSystem.createWGS84(), 0, 0);
				// The point is projected to WGS84 so the offsets can be added in degrees, e.g. lon
				// 116.0, lat 39.0 with offsets 0.001 and 0.002 becomes 116.001, 39.002, and is
				// then projected back into the point's own system.
				CoordinateSystem.projectPoint(newGeoPoint, geoPointWgs);
				geoPointWgs.setX(geoPointWgs.getX() + GpsLocationProvider.gpsOffsetLng);
				geoPointWgs.setY(geoPointWgs.getY() + GpsLocationProvider.gpsOffsetLat);

				GeoPoint geoPointCgcs = new GeoPoint(newGeoPoint.getCoordinateSystem(), 0, 0);
				CoordinateSystem.projectPoint(geoPointWgs, geoPointCgcs);
				newGeoPoint.setX(geoPointCgcs.getX());
				newGeoPoint.setY(geoPointCgcs.getY());
			}
		}
	}

	public void setTrackFrequency(int trackFrequency) {
		this.trackFrequency = trackFrequency;
	}

	public void setTrackStepDistance(int trackStepDistance) {
		this.trackStepDistance = trackStepDistance;
	}

	public void setTrackLineWidth(float trackLineWidth) {
		// trackLineWidth is static, so this assignment changes the value seen by every instance,
		// though only this layer's symbol is updated.
		this.trackLineWidth = trackLineWidth;
		trackLineSymbol.setLineWidthToMM(this.trackLineWidth);
	}

	public void setTrackLineColor(int trackLineColor) {
		this.trackLineColor = trackLineColor;
		trackLineSymbol.setBorderColor(this.trackLineColor);
	}

	public void setTrackLineFillColor(int trackFillColor) {
		trackLineSymbol.setLineColor(trackFillColor);
	}

	public int getTrackStepDistance() {
		return trackStepDistance;
	}

	public int getTrackFrequency() {
		return trackFrequency;
	}

	/**
	 * 更新轨迹时的数据显示监听
	 */
	public void setUpdateTrackShowDataListener(UpdateTrackShowDataListener updateTrackShowDataListener) {
		this.updateTrackShowDataListener = updateTrackShowDataListener;
	}


	@Override
	public void locationChanged(Location location) {
		// After stopTrack, location updates are ignored, so neither mLocation nor the cloned
		// points change.
		if (!draw) {
			return;
		}
		updateLocation(location);
		//刷新图层
		refreshLayer();
	}

	public void refreshLayer() {
		ArrayList<GeoPoint> geoPoints = track.getGeoPoints();
		// A missing or empty track skips both cloning and the redraw, so newGeoPoints keeps its
		// previous contents.
		if (geoPoints == null || geoPoints.size() == 0) {
			return;
		}
		//复制一份轨迹点
		cloneGeoPoints(geoPoints);
		//坐标转换
		setGeoPointGPSAutoFix();
		mapControl.refreshAll();
	}

	/**
	 * [方法描述]
	 * 功能：复制一份GeoPoints，保存起来
	 *
	 * @param points 需要复制的原GeopPoints， 因为数据传递之间是使用引用传递下来，这里需要单独保存起来
	 */
	private void cloneGeoPoints(ArrayList<GeoPoint> points) {
		// A new list of clones is built rather than holding the manager's list, so the in-place
		// offset correction cannot alter the recorded track.
		newGeoPoints = new ArrayList<GeoPoint>();
		for (int i = 0; i < points.size(); i++) {
			GeoPoint geoPoint = points.get(i).clone();
			newGeoPoints.add(geoPoint);
		}
	}

	public void updateLocation(Location location) {
		if (location == null) {
			return;
		}

		// Copying the location keeps the offset from changing the caller's Location object.
		mLocation = new Location(location);
		// The same offsets as the track points are used, so the dashed segment ends where the
		// corrected track would continue.
		if (GpsLocationProvider.isInGPSAutoFixing()) {
			mLocation.setLatitude(location.getLatitude() + GpsLocationProvider.gpsOffsetLat);
			mLocation.setLongitude(location.getLongitude() + GpsLocationProvider.gpsOffsetLng);
		}
	}

	@Override
	public void gpsStatusChanged(int event, int svUsedInFixCount) {

	}

	@Override
	public void gpsStatusNmeaChanged(long timestamp, String nmeaSentence) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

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
	public CoordinateSystem getCoordinateSystem() {
		return null;
	}

	@Override
	public boolean getProjectable() {
		return true;
	}

}
