/*
 * Multi-point geometry that wraps an mzMultiPoint. Envelope, blob, count and per-index reads go to
 * the wrapped object, and each getGeoPoint call returns a new GeoPoint in this object's coordinate
 * system. setPointXY edits coordinates in place by index. isSimple returns true without consulting
 * the wrapped object.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry;

import com.lorvetec.api.geometry.mzMultiPoint;
import com.lorvetec.api.geometry.mzPoint;

import main.cn.dradavo.mapzone.map_controls.geojson.MultiPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;

public class GeoMultiPoint implements IGeometry {
	private mzMultiPoint m_mzMultiPoint;

	public GeoMultiPoint(CoordinateSystem coordSystem, MultiPoint multiPoint) {

	}

	/**
	 * Stores the given multi-point without changing its srid.
	 */
	public GeoMultiPoint(CoordinateSystem coordSystem, mzMultiPoint mzMultiPoint) {
		this.coordSystem = coordSystem;
		this.m_mzMultiPoint = mzMultiPoint;
	}

	private CoordinateSystem coordSystem;

	@Override
	public GeometryType getGeometryType() {
		return GeometryType.GeometryTypeMultiPoint;
	}

	@Override
	public CoordinateSystem getCoordinateSystem() {
		return this.coordSystem;
	}

	@Override
	public Envelope getEnvelope() {
		return GeometryUtils.getEnvelope(this.m_mzMultiPoint);
	}

	@Override
	public void setCoordinateSystem(CoordinateSystem coordSystem) {
		this.coordSystem = coordSystem;
	}

	@Override
	public IGeometry Clone() {
		// The cast clone is wrapped with the same coordinate system reference.
		mzMultiPoint mzMultiPoint = (mzMultiPoint) this.m_mzMultiPoint.clone();
		return new GeoMultiPoint(coordSystem, mzMultiPoint);
	}

	@Override
	public byte[] getBlob() {
		byte[] blob = GeoConverter.Geom2Blob(this.m_mzMultiPoint);
		return blob;
	}

	@Override
	public Object getInternalObject() {
		return this.m_mzMultiPoint;
	}

	public int getGeoPointCount() {
		return m_mzMultiPoint.getPointCount();
	}

	public GeoPoint getGeoPoint(int nIndex) {
		mzPoint mzPoint = m_mzMultiPoint.GetPoint(nIndex);
		return new GeoPoint(coordSystem, mzPoint);
	}

	public boolean setPointXY(int nIndex, double x, double y) {
		// Example: with 3 points, index 3 returns false at once and index 2 goes on to GetPoint.
		if (nIndex >= m_mzMultiPoint.getPointCount()) {
			return false;
		}

		// Returns true only when GetPoint gives a non-null point whose x and y were then set.
		mzPoint mzPoint = m_mzMultiPoint.GetPoint(nIndex);
		if (mzPoint != null) {
			mzPoint.setX(x);
			mzPoint.setY(y);
			return true;
		}

		return false;
	}

	public float getX() {
		return 0;
	}

	public float getY() {
		return 0;
	}

	@Override
	public boolean isSimple() {
		return true;
	}

	@SuppressWarnings("unused")
	public void setX(double x) {
	}

	@SuppressWarnings("unused")
	public void setY(double y) {
	}

}
