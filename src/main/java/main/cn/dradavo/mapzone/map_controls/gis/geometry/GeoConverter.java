/*
 * Converts between byte blobs and geometries through one shared static mzConverter. Blob2Geom
 * wraps the decoded mzGeometry via GeometryUtils, and Geom2Blob passes -1 as the converter's
 * second argument.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry;

import com.lorvetec.api.geometry.mzConverter;
import com.lorvetec.api.geometry.mzGeometry;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;

public class GeoConverter {
	public static mzConverter m_mzConverter = new mzConverter();

	public GeoConverter() {
	}

	public static IGeometry Blob2Geom(byte[] blob) {
		return GeometryUtils.mzGeometry2IGeometry(m_mzConverter.Blob2mzGeom(blob));
	}

	public static byte[] Geom2Blob(mzGeometry mzGeom) {
		return m_mzConverter.mzGeom2Blob(mzGeom, -1);
	}
}
