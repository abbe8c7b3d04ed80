/*
 * Wraps a multipolygon from the mz_core library together with a coordinate system and an integer
 * id, and exposes it through IGeometry. Area, length, envelope, simplicity and binary conversion
 * each delegate to the wrapped object on every call, and nothing is cached here. getPolygon hands
 * out members as new GeoPolygon wrappers that share this object's coordinate system.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry;

import com.lorvetec.api.geometry.mzMultiPolygon;
import com.lorvetec.api.geometry.mzPolygon;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;

/**
 * 多面实现
 *
 */
public class GeoMultiPolygon implements IGeometry {

	/**
	 * id
	 */
	private int id;
	/**
	 * 坐标系
	 */
	private CoordinateSystem coordSystem;
	/**
	 * 内部多面
	 */
	private mzMultiPolygon internalmzMultiPolygon;

	/**
	 * 构造多面
	 * 
	 * @param coordSystem             坐标系
	 * @param internalmzMultiPolygon mzMultiPolygon多面
	 */
	public GeoMultiPolygon(CoordinateSystem coordSystem, mzMultiPolygon internalmzMultiPolygon) {
		// Unlike GeoPolygon's constructors, this one writes no srid onto the wrapped multipolygon,
		// so it keeps whatever srid it already carries. The id stays 0 until setId is called.
		this.coordSystem = coordSystem;
		this.internalmzMultiPolygon = internalmzMultiPolygon;
	}

	/**
	 * 设置id
	 * 
	 * @param id
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * 获取id
	 * 
	 */
	public int getId() {
		return this.id;
	}

	@Override
	public GeometryType getGeometryType() {
		return GeometryType.GeometryTypeMultiPolygon;
	}

	@Override
	public CoordinateSystem getCoordinateSystem() {
		return this.coordSystem;
	}

	@Override
	public Envelope getEnvelope() {
		// Recomputed from the wrapped geometry on every call, so it reflects any change made
		// through the object returned by getInternalObject.
		Envelope env = GeometryUtils.getEnvelope(internalmzMultiPolygon);
		return env;
	}

	@Override
	public void setCoordinateSystem(CoordinateSystem coordSystem) {
		// Only the field changes here; the wrapped multipolygon's srid is left as it was.
		this.coordSystem = coordSystem;
	}

	/**
	 * 获取面积
	 */
	public double getArea() {
		return internalmzMultiPolygon.getArea();
	}

	/**
	 * 根据zoneType获取面积
	 * 
	 * @param zoneType 分带类型
	 */
	public double getAreaEx(ZoneType zoneType) {
		// The zone type is passed on as its integer value, so a null zoneType throws before the
		// library is reached.
		return internalmzMultiPolygon.GetAreaEx(zoneType.getValue());
	}

	@Override
	public IGeometry Clone() {
		// The copy is wrapped with the same CoordinateSystem reference. The id is not carried
		// over, so the clone reports 0.
		mzMultiPolygon op = (mzMultiPolygon) internalmzMultiPolygon.clone();
		GeoMultiPolygon geoMultiPolygon = new GeoMultiPolygon(coordSystem, op);
		return geoMultiPolygon;
	}

	/**
	 * 获取图形对象的二进制数据
	 * 
	 */
	@Override
	public byte[] getBlob() {
		return GeoConverter.Geom2Blob(internalmzMultiPolygon);
	}

	/**
	 * 获取图形对象的mz_core库中内部的多面。本方法为内部接口方法，用户不应调用本方法。
	 * 
	 */
	@Override
	public Object getInternalObject() {
		return internalmzMultiPolygon;
	}

	@Override
	public boolean isSimple() {
		return internalmzMultiPolygon.IsSimple();
	}

	/**
	 * 获取多面中面的个数
	 * 
	 */
	public int getPolygonCount() {
		return internalmzMultiPolygon.getPolygonCount();
	}

	/**
	 * 获取以unitIndex为下标的单个面图形.
	 * 
	 * @param unitIndex 面的下标
	 */
	public GeoPolygon getPolygon(int unitIndex) {
		// Each call builds a new GeoPolygon, and that constructor writes this object's srid onto
		// the returned member polygon, so coordSystem must not be null here.
		mzPolygon mzPolygon = internalmzMultiPolygon.GetPolygon(unitIndex);
		GeoPolygon geoPolygon = new GeoPolygon(this.coordSystem, mzPolygon);
		return geoPolygon;
	}

	/**
	 * 获取长度
	 */
	public double getLength() {
		return internalmzMultiPolygon.getLength();
	}

	/**
	 * 根据zoneType获取长度
	 * 
	 * @param zoneType 分带类型
	 */
	public double getLengthEx(ZoneType zoneType) {
		return internalmzMultiPolygon.getLengthEx(zoneType.getValue());
	}

	/**
	 * 未实现，固定返回0
	 */
	public int getExteriorRingCount() {
		return 0;
	}

	/**
	 * 未实现，固定返回null
	 */
	public double[] getExteriorRingPoints(int polygonIndex, int ringIndex) {
		return null;
	}

	/**
	 * 未实现，固定返回0
	 */
	public int getInnerRingCount(int polygonIndex) {
		return 0;
	}

	/**
	 * 未实现，固定返回null
	 */
	public double[] getInnerRingPoints(int polygonIndex, int ringIndex) {
		return null;
	}

	/**
	 * 未实现，固定返回null
	 */
	public double[] getPoints(int polygonIndex, int ringIndex) {
		return null;
	}

	/**
	 * 未实现，固定返回0
	 */
	public int getPointsCount() {
		return 0;
	}

	/**
	 * 未实现，固定返回null
	 */
	public int[] getRingsPointCount() {
		return null;
	}

}
