/*
 * Multi-polyline that wraps an mzMultiLineString and sends envelope, simplicity, blob and length
 * work to it. getGeoLine wraps one member path in a new GeoLine, and that GeoLine constructor sets
 * the path's srid to this object's coordinate system. Only the one-argument constructor sets the
 * srid on the wrapped string, so an instance built from an existing string keeps that string's own
 * srid.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry;

import com.lorvetec.api.geometry.mzMultiLineString;
import com.lorvetec.api.geometry.mzPath;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;

/**
 * 几何对象 复线
 */
public class GeoMultiLine implements IGeometry {
	private mzMultiLineString internalmzMultiLineString;
	private double[][] points;
	private int[] linesPointsCount;
	/**
	 * 坐标系
	 */
	private CoordinateSystem coordSystem;

	public GeoMultiLine(CoordinateSystem coordSystem) {
		this.coordSystem = coordSystem;
		this.internalmzMultiLineString = new mzMultiLineString();
		this.internalmzMultiLineString.setSrid(coordSystem.getSrid());
	}

	/**
	 * The given string is held as is, and its srid is left unchanged, unlike the other
	 * constructor.
	 */
	public GeoMultiLine(CoordinateSystem coordSystem, mzMultiLineString mutiLine) {
		this.coordSystem = coordSystem;
		this.internalmzMultiLineString = mutiLine;
	}

	@Override
	public GeometryType getGeometryType() {
		return GeometryType.GeometryTypeMultiPolyline;
	}

	@Override
	public CoordinateSystem getCoordinateSystem() {
		return this.coordSystem;
	}

	@Override
	public Envelope getEnvelope() {
		return GeometryUtils.getEnvelope(this.internalmzMultiLineString);
	}

	@Override
	public void setCoordinateSystem(CoordinateSystem coordSystem) {
		this.coordSystem = coordSystem;
	}

	public GeoLine getGeoLine(int nPathIndex) {
		// Each call returns a new GeoLine around the member path, and building it writes this
		// multi-line's srid onto that path object.
		mzPath mzPath = internalmzMultiLineString.GetPath(nPathIndex);
		return new GeoLine(this.coordSystem, mzPath);

	}

	public int getGeoLineCount() {
		return this.internalmzMultiLineString.getPathCount();
	}

	@Override
	public IGeometry Clone() {
		// The cast result of clone is wrapped with the same coordinate system reference, and its
		// srid is left as the clone carries it.
		mzMultiLineString mzMultiLine = (mzMultiLineString) this.internalmzMultiLineString.clone();
		return new GeoMultiLine(coordSystem, mzMultiLine);
	}

	@Override
	public byte[] getBlob() {
		byte[] blob = GeoConverter.Geom2Blob(this.internalmzMultiLineString);
		return blob;
	}

	@Override
	public Object getInternalObject() {
		return this.internalmzMultiLineString;
	}

	@Override
	public boolean isSimple() {
		return this.internalmzMultiLineString.IsSimple();
	}

	/**
	 * 获取长度
	 */
	public double getLength() {
		return this.internalmzMultiLineString.getLength();
	}

	/**
	 * 获取长度
	 * 
	 * @param dstZoneType 目标分带
	 */
	public double getLengthEx(ZoneType dstZoneType) {
		// The zone type goes to the native call as its integer value.
		return this.internalmzMultiLineString.getLengthEx(dstZoneType.getValue());
	}
}
