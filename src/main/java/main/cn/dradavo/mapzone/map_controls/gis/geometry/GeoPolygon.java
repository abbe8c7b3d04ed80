/*
 * Wraps a polygon from the mz_core library together with a coordinate system and an integer id,
 * and lets callers build it ring by ring or read its points back. addPoints projects each input
 * point through CoordinateSystem.projectPoint and appends the results as one new ring. Point reads
 * address rings by a single index, where 0 is the exterior ring and n selects inner ring n - 1.
 * Measurements, envelope, simplicity and binary conversion all delegate to the wrapped polygon.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry;

import com.lorvetec.api.geometry.mzPolygon;
import com.lorvetec.api.geometry.mzRing;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.geojson.Polygon;
import main.cn.dradavo.mapzone.map_controls.geojson.Position;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;

/**
 * 多边形
 *
 */
public class GeoPolygon implements IGeometry {

	/**
	 * id
	 */
	private int id;
	/**
	 * mz_core库中的多边形
	 */
	private mzPolygon internalmzPolygon;
	/**
	 * 坐标系
	 */
	private CoordinateSystem coordSystem;

	/**
	 * 构造mzPolygon多边形
	 * 
	 * @param coordSystem 坐标系
	 */
	public GeoPolygon(CoordinateSystem coordSystem) {
		this.internalmzPolygon = new mzPolygon();
		this.coordSystem = coordSystem;
		// The srid comes from the coordinate system, so a null coordSystem throws here.
		this.internalmzPolygon.setSrid(coordSystem.getSrid());
	}

	/**
	 * 构造mzPolygon多边形
	 * 
	 * @param coordSystem        坐标系
	 * @param internalmzPolygon mz_core库中的多边形
	 */
	public GeoPolygon(CoordinateSystem coordSystem, mzPolygon internalmzPolygon) {
		this.internalmzPolygon = internalmzPolygon;
		this.coordSystem = coordSystem;
		// The passed polygon is changed in place: its srid is overwritten with this system's srid.
		// Clone and GeoMultiPolygon.getPolygon both depend on this step.
		this.internalmzPolygon.setSrid(coordSystem.getSrid());

	}

	public GeoPolygon(CoordinateSystem coordSystem, Polygon geojsonPolygon) {
		this.coordSystem = coordSystem;
	}

	/**
	 * 将点数组中的坐标点加入多边形对象
	 * 
	 * @param points 点数组
	 */
	public boolean addPoints(List<GeoPoint> points) {
		// One scratch point is reused for every projection, and the loop reads each projected
		// position back from it before the next call overwrites it.
		GeoPoint tempPoint = new GeoPoint(this.coordSystem, 0, 0);
		int len = points.size();
		// Each call appends exactly one ring, built from all the given points; an empty list still
		// adds a ring with no points.
		mzRing ring = new mzRing();
		ring.setSrid(this.coordSystem.getSrid());
		for (int i = 0; i < len; i++) {
			GeoPoint point = points.get(i);
			// 投影转换点坐标
			CoordinateSystem.projectPoint(point, tempPoint);
			ring.AddPoint(tempPoint.getX(), tempPoint.getY());
		}
		internalmzPolygon.AddRing(ring);
		return true;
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

	/**
	 * 获取外环点的个数
	 * 
	 */
	public int getExteriorPointsCount() {
		return internalmzPolygon.GetExteriorRing().getPointCount();
	}

	public int getRingCount() {
		return internalmzPolygon.getRingCount();
	}

	/**
	 * 获取指定环上点的x坐标
	 * 
	 * @param ringIndex  ring的下标
	 * @param pointIndex 点的下标
	 */
	public double getPointX(int ringIndex, int pointIndex) {
		// For example, getPointX(1, 3) reads the x of point 3 in inner ring 0.
		return getRingAt(ringIndex).GetPoint(pointIndex).getX();
	}

	private mzRing getRingAt(int ringIndex) {
		// For example, ringIndex 0 gives the exterior ring and ringIndex 2 gives GetInnerRing(1).
		return ringIndex == 0 ? internalmzPolygon.GetExteriorRing() : internalmzPolygon.GetInnerRing(ringIndex - 1);
	}

	/**
	 * 获取指定环上点的y坐标
	 * 
	 * @param ringIndex  ring的下标
	 * @param pointIndex 点的下标
	 */
	public double getPointY(int ringIndex, int pointIndex) {
		return getRingAt(ringIndex).GetPoint(pointIndex).getY();
	}

	/**
	 * 获取坐标系
	 *
	 */
	@Override
	public CoordinateSystem getCoordinateSystem() {
		return this.coordSystem;
	}

	/**
	 * 获得图形枚举,面
	 * 
	 */
	@Override
	public GeometryType getGeometryType() {
		return GeometryType.GeometryTypePolygon;
	}

	/**
	 * 获得外接矩形
	 * 
	 */
	@Override
	public Envelope getEnvelope() {
		Envelope env = GeometryUtils.getEnvelope(internalmzPolygon);
		return env;
	}

	/**
	 * 设置坐标系
	 * 
	 */
	@Override
	public void setCoordinateSystem(CoordinateSystem coordSystem) {
		// Only the field changes here; the srid written onto the wrapped polygon at construction
		// stays as it was.
		this.coordSystem = coordSystem;
	}

	/**
	 * 获取面积
	 */
	public double getArea() {
		return internalmzPolygon.getArea();
	}

	/**
	 * 根据zoneType获取面积
	 * 
	 * @param zoneType 分带类型
	 */
	public double getAreaEx(ZoneType zoneType) {
		return internalmzPolygon.GetAreaEx(zoneType.getValue());
	}

	/**
	 * 克隆
	 */
	@Override
	public IGeometry Clone() {
		mzPolygon op = (mzPolygon) internalmzPolygon.clone();
		// Going through the two-argument constructor stamps the current srid on the copy. The id
		// is not copied, so the clone reports 0.
		GeoPolygon geoPolygon = new GeoPolygon(coordSystem, op);
		return geoPolygon;
	}

	/**
	 * 获取图形对象的二进制数据
	 * 
	 */
	@Override
	public byte[] getBlob() {
		return GeoConverter.Geom2Blob(internalmzPolygon);
	}

	/**
	 * 是否简单
	 * 
	 */
	@Override
	public boolean isSimple() {
		return internalmzPolygon.IsSimple();
	}

	/**
	 * 获取图形对象的mz_core库中内部的多边形。本方法为内部接口方法，用户不应调用本方法。
	 * 
	 */
	@Override
	public Object getInternalObject() {
		return internalmzPolygon;
	}

	/**
	 * 获取长度
	 */
	public double getLength() {
		return internalmzPolygon.getLength();
	}

	/**
	 * 根据zoneType获取长度
	 * 
	 * @param zoneType 分带类型
	 */
	public double getLengthEx(ZoneType zoneType) {
		return internalmzPolygon.getLengthEx(zoneType.getValue());
	}

	/**
	 * 获取外环
	 */
	public mzRing GetExteriorRing() {
		return internalmzPolygon.GetExteriorRing();
	}

	/**
	 * 获取内环数量
	 */
	public int getInnerRingCount() {
		return internalmzPolygon.getInnerRingCount();
	}

	/**
	 * 获取内环
	 * 
	 */
	public mzRing GetInnerRing(int ringIdx) {
		// Indexes here start at 0 for the first inner ring, unlike getPointX and getPointY, where
		// 0 means the exterior ring.
		return internalmzPolygon.GetInnerRing(ringIdx);
	}

	public List<Position> getPointList(int pathIndex) {
		return null;
	}

	public double[] getPoints(int pathIndex) {
		return null;
	}

	/**
	 * 未实现，固定返回0
	 */
	public int getPointsCount() {
		return 0;
	}
}
