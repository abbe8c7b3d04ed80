/*
 * Polyline that wraps an mzPath. Points added through addPoint or addPoints first go through
 * CoordinateSystem.projectPoint into a reused scratch GeoPoint, and the projected x, y are
 * appended. Reads, lengths, simplicity and blob encoding go straight to the path. Both
 * constructors set the path's srid from the coordinate system given; setCoordinateSystem later
 * replaces only the Java reference. Clone copies the path and shares the coordinate system.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry;

import com.lorvetec.api.geometry.mzPath;
import com.lorvetec.api.geometry.mzPoint;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;

/**
 * 几何对象 线
 */
public class GeoLine implements IGeometry {
	private mzPath internalmzPath;
	/**
	 * Scratch target for projectPoint, created once per line so that no GeoPoint is allocated for
	 * each added point; every add overwrites it.
	 */
	private GeoPoint pointReUse;
	/**
	 * 坐标系
	 */
	private CoordinateSystem coordSystem;

	public GeoLine(CoordinateSystem coordSystem) {
		this.coordSystem = coordSystem;
		this.internalmzPath = new mzPath();
		this.internalmzPath.setSrid(coordSystem.getSrid());
		pointReUse = new GeoPoint(coordSystem, 0, 0);
	}

	public GeoLine(CoordinateSystem coordSystem, mzPath mzPath) {
		this.coordSystem = coordSystem;
		this.internalmzPath = mzPath;
		// The passed path is held, not copied, so setting the srid here changes the caller's path
		// object too.
		this.internalmzPath.setSrid(coordSystem.getSrid());
		pointReUse = new GeoPoint(coordSystem, 0, 0);
	}

	@Override
	public GeometryType getGeometryType() {
		return GeometryType.GeometryTypePolyline;
	}

	public double getPointX(int index) {
		return internalmzPath.GetPoint(index).getX();
	}

	public double getPointY(int index) {
		return internalmzPath.GetPoint(index).getY();
	}

	public int getPointCount() {
		return internalmzPath.getPointCount();
	}

	@Override
	public CoordinateSystem getCoordinateSystem() {
		return coordSystem;
	}

	@Override
	public Envelope getEnvelope() {
		return GeometryUtils.getEnvelope(this.internalmzPath);
	}

	public boolean addPoints(List<GeoPoint> lstPoints) {
		// Each point is projected and appended in list order; the method returns true whatever the
		// list holds, including an empty list.
		for (int index = 0; index < lstPoints.size(); index++) {
			CoordinateSystem.projectPoint(lstPoints.get(index), pointReUse);
			double x = pointReUse.getX();
			double y = pointReUse.getY();
			internalmzPath.AddPoint(x, y);
		}

		return true;
	}

	public boolean addPoint(GeoPoint point) {
		CoordinateSystem.projectPoint(point, pointReUse);
		double x = pointReUse.getX();
		double y = pointReUse.getY();
		internalmzPath.AddPoint(x, y);
		return true;
	}

	@Override
	public void setCoordinateSystem(CoordinateSystem coordSystem) {
		this.coordSystem = coordSystem;
	}

	public boolean replaceAllPoints(int nPointCount, double[] ptrPoints) {
		return internalmzPath.replaceAllPoints(nPointCount, ptrPoints);
	}

	public double[] getPoints() {
		return internalmzPath.GetPoints();
	}

	@Override
	public IGeometry Clone() {
		mzPath mzPath = (mzPath)this.internalmzPath.clone();
		return new GeoLine(coordSystem, mzPath);
	}

	@Override
	public byte[] getBlob() {
		byte[] blob = GeoConverter.Geom2Blob(this.internalmzPath);
		return blob;
	}

	@Override
	public Object getInternalObject() {
		return this.internalmzPath;
	}

	@Override
	public boolean isSimple() {
		return this.internalmzPath.IsSimple();
	}

	public double getLength() {
		return this.internalmzPath.getLength();
	}

	/**
	 * 获取长度
	 * 
	 * @param dstZoneType 目标分带
	 */
	public double getLengthEx(ZoneType dstZoneType) {
		return this.internalmzPath.getLengthEx(dstZoneType.getValue());
	}

	public void removeAll() {
		// Removes index 0 repeatedly and rereads the count each pass, stopping when the path
		// reports zero points.
		int nPoint = internalmzPath.getPointCount();
		while (nPoint > 0) {
			internalmzPath.RemovePoint(0);
			nPoint = internalmzPath.getPointCount();
		}
	}

	/**
	 * Each call builds a new GeoPoint around the path's point in this line's coordinate system.
	 */
	public GeoPoint getPoint(int index) {
		mzPoint mzpoint = internalmzPath.GetPoint(index);
		GeoPoint geoPoint = new GeoPoint(coordSystem, mzpoint);
		return geoPoint;
	}
}
