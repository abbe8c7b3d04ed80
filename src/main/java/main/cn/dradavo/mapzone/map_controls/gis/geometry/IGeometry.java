/*
 * Contract for wrapped geometries: coordinate system, type, envelope, cloning, blob serialization
 * and a simplicity test. The wrapped core object is reachable through getInternalObject.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

/**
 * 图形对象接口：mz_core库中图形对象的包装类都实现本接口
 */
public interface IGeometry {

	CoordinateSystem getCoordinateSystem();

	void setCoordinateSystem(CoordinateSystem coordSystem);

	GeometryType getGeometryType();

	Envelope getEnvelope();

	IGeometry Clone();

	byte[] getBlob();

	/**
	 * mz_core库中的图形对象。本方法为内部接口方法
	 */
	Object getInternalObject();

	boolean isSimple();
}
