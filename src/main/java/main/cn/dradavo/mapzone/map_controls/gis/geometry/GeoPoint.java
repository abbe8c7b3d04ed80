package main.cn.dradavo.mapzone.map_controls.gis.geometry;

import com.lorvetec.api.geometry.mzPoint;
import com.calvira.dradavo.utils.MZLog;

import main.cn.dradavo.mapzone.map_controls.geojson.Point;
import main.cn.dradavo.mapzone.map_controls.geojson.Position;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

/**
 * 点：mz_core库里点对象的包装类
 * 
 */
public class GeoPoint implements IGeometry {

	/**
	 * 外接矩形
	 */
	private Envelope envelope;
	/**
	 * 坐标系
	 */
	private CoordinateSystem coordSystem;
	/**
	 * mz_core库中的点
	 */
	private mzPoint m_mzPoint;

	/**
	 * 构造点
	 * 
	 * @param x x坐标
	 * @param y y坐标
	 */

	public GeoPoint(CoordinateSystem coordSystem, double x, double y) {
		// A null coordinate system is logged but accepted. The SRID is then not set on the new
		// point.
		if (coordSystem == null) {
			MZLog.MZStabilityLog("GeoPoint1 coordSystem=null");
		}
		this.coordSystem = coordSystem;
		m_mzPoint = new mzPoint(x, y);

		if (coordSystem != null) {
			m_mzPoint.setSrid(coordSystem.getSrid());
		}
	}

	/**
	 * 构造点
	 * 
	 * @param coordSystem 坐标系
	 * @param _mzPoint    mz_core库中的点
	 */
	public GeoPoint(CoordinateSystem coordSystem, com.lorvetec.api.geometry.mzPoint _mzPoint) {
		if (coordSystem == null) {
			MZLog.MZStabilityLog("GeoPoint2 coordSystem=null");
		}
		this.coordSystem = coordSystem;
		// _mzPoint is kept by reference, so later setX/setY calls change the caller's object too.
		// The SRID is not set from coordSystem here.
		m_mzPoint = _mzPoint;
	}

	public GeoPoint(CoordinateSystem coordSystem, Point point) {
		if (coordSystem == null) {
			MZLog.MZStabilityLog("GeoPoint3 coordSystem=null");
		}
		this.coordSystem = coordSystem;
		if (point != null && point.getPosition() != null) {
			Position position = point.getPosition();
			// GeoJSON order: longitude becomes x and latitude becomes y.
			m_mzPoint = new mzPoint(position.getLongitude(), position.getLatitude());
		} else {
			// A missing point or position falls back to (0, 0) instead of failing. This
			// constructor never sets the SRID.
			m_mzPoint = new mzPoint(0.0, 0.0);
		}
	}

	/**
	 * 克隆点
	 */
	@Override
	public GeoPoint clone() {
		// This builds a fresh mzPoint from x and y, so only the coordinates and coordSystem's SRID
		// carry over. Clone instead copies the internal point itself.
		GeoPoint point = new GeoPoint(this.coordSystem, this.getX(), this.getY());
		return point;
	}

	/**
	 * 获取坐标系
	 */
	@Override
	public CoordinateSystem getCoordinateSystem() {
		return this.coordSystem;
	}

	/**
	 * 设置坐标系
	 */
	@Override
	public void setCoordinateSystem(CoordinateSystem coordSystem) {
		if (coordSystem == null) {
			MZLog.MZStabilityLog("setCoordinateSystem coordSystem=null");
		}
		this.coordSystem = coordSystem;
	}

	/**
	 * 更新x,y的值
	 * 
	 * @param x x坐标
	 * @param y y坐标
	 */
	public void setXY(double x, double y) {
		m_mzPoint.setX(x);
		m_mzPoint.setY(y);
		envelope = null;
	}

	/**
	 * 设置x
	 * 
	 * @param x x坐标
	 */
	public void setX(double x) {
		m_mzPoint.setX(x);
		envelope = null;
	}

	/**
	 * 设置y
	 * 
	 * @param y y坐标
	 */
	public void setY(double y) {
		m_mzPoint.setY(y);
		envelope = null;
	}

	/**
	 * 获得x
	 */
	public double getX() {
		return m_mzPoint.getX();
	}

	/**
	 * 获得y
	 */
	public double getY() {
		return m_mzPoint.getY();
	}

	/**
	 * 获得对象类型枚举
	 */
	@Override
	public GeometryType getGeometryType() {
		return GeometryType.GeometryTypePoint;
	}

	/**
	 * 获得外接矩形
	 */
	@Override
	public Envelope getEnvelope() {
		// The envelope is built once as a zero-size box at the point. For example, (3, 5) gives x
		// 3..3 and y 5..5. Later calls return the same object until the point is moved.
		if (envelope == null) {
			double x = getX();
			double y = getY();
			envelope = new Envelope(coordSystem, x, x, y, y);
		}
		return envelope;
	}

	/**
	 * 克隆点
	 */
	@Override
	public IGeometry Clone() {
		mzPoint mzpoint = (mzPoint) m_mzPoint.clone();
		GeoPoint geoPoint = new GeoPoint(coordSystem, mzpoint);
		return geoPoint;
	}

	/**
	 * 获取图形对象的二进制数据
	 * 
	 */
	@Override
	public byte[] getBlob() {
		return GeoConverter.Geom2Blob(m_mzPoint);
	}

	/**
	 * 获取图形对象的mz_core库中的点对象。本方法为内部接口方法，用户不应调用本方法。
	 * 
	 */
	@Override
	public Object getInternalObject() {
		return m_mzPoint;
	}

	/**
	 * 点必是简单的
	 */
	@Override
	public boolean isSimple() {
		return true;
	}

}
