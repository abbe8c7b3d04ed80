/*
 * Bridges the app's geometry wrappers (GeoPoint, GeoLine, GeoPolygon and their multi forms) and
 * the native mz geometry objects they hold, reached through getInternalObject() and tested with
 * instanceof before each cast. It offers label point placement, envelope conversion, rectangle
 * clipping, in-place extraction, conversion of native results back to wrappers, great-circle
 * distance, and building Android Paths for drawing. Polygons become Paths through two routes:
 * native rings are turned into screen points by a cloned MapViewTransform and clipped to the view
 * rectangle, while GeoJSON rings are first reprojected into the transform's coordinate system.
 * Native results come back as geometry type codes, and only the codes handled below become
 * wrappers; any other code gives null.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry.utils;

import android.graphics.Path;
import android.graphics.Rect;

import com.lorvetec.api.geometry.mzEnvelope;
import com.lorvetec.api.geometry.mzGeoClip;
import com.lorvetec.api.geometry.mzGeoExtract;
import com.lorvetec.api.geometry.mzGeometry;
import com.lorvetec.api.geometry.mzLabelPosition;
import com.lorvetec.api.geometry.mzMultiLineString;
import com.lorvetec.api.geometry.mzMultiPoint;
import com.lorvetec.api.geometry.mzMultiPolygon;
import com.lorvetec.api.geometry.mzPath;
import com.lorvetec.api.geometry.mzPoint;
import com.lorvetec.api.geometry.mzPolygon;
import com.lorvetec.api.geometry.mzRing;

import main.cn.dradavo.mapzone.map_controls.geojson.MultiPolygon;
import main.cn.dradavo.mapzone.map_controls.geojson.Polygon;
import main.cn.dradavo.mapzone.map_controls.geojson.Position;
import main.cn.dradavo.mapzone.map_controls.geojson.Ring;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.ISymbol;
import main.cn.dradavo.mapzone.map_controls.gis.tool.DrawSketch;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class GeometryUtils {
	/**
	 * WGS84 equatorial radius in metres; distanceTo multiplies the central angle in radians by it.
	 */
	public static final int RADIUS_EARTH_METERS = 6378137;
	public static final float PI = 3.1415927f;
	/**
	 * Float degree and radian factors, so their products carry float precision even inside double
	 * arithmetic.
	 */
	public static final float RAD2DEG = 57.29578f;
	public static final float DEG2RAD = 0.017453292f;

	/**
	 * Picks the helper by geometry type and casts to the matching wrapper class; any other type
	 * returns null.
	 */
	public static GeoPoint getLabelPoint(IGeometry geometry, mzLabelPosition labelPosition) {
		switch (geometry.getGeometryType()) {
		case GeometryTypePoint:
			return getLabelPointOfGeoPoint(((GeoPoint) geometry), labelPosition);
		case GeometryTypeMultiPoint:
			return getLabelPointOfGeoMultiPoint(((GeoMultiPoint) geometry), labelPosition);
		case GeometryTypePolyline:
			return getLabelPointOfGeoLine(((GeoLine) geometry), labelPosition);
		case GeometryTypeMultiPolyline:
			return getLabelPointOfGeoMultiLine(((GeoMultiLine) geometry), labelPosition);
		case GeometryTypePolygon:
			return getLabelPointOfGeoPolygon(((GeoPolygon) geometry), labelPosition);
		case GeometryTypeMultiPolygon:
			return getLabelPointOfGeoMultiPolygon(((GeoMultiPolygon) geometry), labelPosition);
		default:
			break;
		}
		return null;
	}

	/**
	 * Returns the very same instance, not a copy, so changing the label point moves the geometry.
	 */
	private static GeoPoint getLabelPointOfGeoPoint(GeoPoint geometry, mzLabelPosition labelPosition) {

		return geometry;
	}

	/**
	 * Each native-backed helper works the same way: start from (0,0) in the geometry's coordinate
	 * system and overwrite it only if the internal object is the expected native type, so a
	 * non-native geometry gets a label at the origin rather than null.
	 */
	private static GeoPoint getLabelPointOfGeoMultiPoint(GeoMultiPoint geometry, mzLabelPosition labelPosition) {
		Object obj = geometry.getInternalObject();
		GeoPoint resPoint = new GeoPoint(geometry.getCoordinateSystem(), 0.0, 0.0);
		if (obj instanceof mzMultiPoint) {
			mzMultiPoint multiPoint = (mzMultiPoint) obj;
			mzPoint p = labelPosition.GetLabelPoint(multiPoint);
			resPoint.setX(p.getX());
			resPoint.setY(p.getY());
		}
		return resPoint;
	}

	private static GeoPoint getLabelPointOfGeoLine(GeoLine geometry, mzLabelPosition labelPosition) {
		Object obj = geometry.getInternalObject();
		GeoPoint resPoint = new GeoPoint(geometry.getCoordinateSystem(), 0.0, 0.0);
		if (obj instanceof mzPath) {
			mzPath multiPoint = (mzPath) obj;
			mzPoint p = labelPosition.GetLabelPoint(multiPoint);
			resPoint.setX(p.getX());
			resPoint.setY(p.getY());
		}
		return resPoint;
	}

	private static GeoPoint getLabelPointOfGeoMultiLine(GeoMultiLine geometry, mzLabelPosition labelPosition) {
		Object obj = geometry.getInternalObject();
		GeoPoint resPoint = new GeoPoint(geometry.getCoordinateSystem(), 0.0, 0.0);
		if (obj instanceof mzMultiLineString) {
			mzMultiLineString multiPoint = (mzMultiLineString) obj;
			mzPoint p = labelPosition.GetLabelPoint(multiPoint);
			resPoint.setX(p.getX());
			resPoint.setY(p.getY());
		}
		return resPoint;
	}

	private static GeoPoint getLabelPointOfGeoPolygon(GeoPolygon geometry, mzLabelPosition labelPosition) {
		// Setting the scan method changes the caller's labelPosition, so the setting stays in
		// force for its later calls on other geometry types too.
		labelPosition.SetScanMethod((short) 3, 1.0, 0.1);
		Object obj = geometry.getInternalObject();
		GeoPoint resPoint = new GeoPoint(geometry.getCoordinateSystem(), 0.0, 0.0);
		if (obj instanceof mzPolygon) {
			mzPolygon multiPoint = (mzPolygon) obj;
			mzPoint p = labelPosition.GetLabelPoint(multiPoint);
			resPoint.setX(p.getX());
			resPoint.setY(p.getY());
		}
		return resPoint;
	}

	private static GeoPoint getLabelPointOfGeoMultiPolygon(GeoMultiPolygon geometry, mzLabelPosition labelPosition) {
		labelPosition.SetScanMethod((short) 3, 1.0, 0.1);
		Object obj = geometry.getInternalObject();
		GeoPoint resPoint = new GeoPoint(geometry.getCoordinateSystem(), 0.0, 0.0);
		if (obj instanceof mzMultiPolygon) {
			mzMultiPolygon multiPoint = (mzMultiPolygon) obj;
			mzPoint p = labelPosition.GetLabelPoint(multiPoint);
			resPoint.setX(p.getX());
			resPoint.setY(p.getY());
		}
		return resPoint;
	}

	public static Envelope getEnvelopeWithSymbol(IGeometry geometry, ISymbol symbol) {
		Envelope resEnvelope = geometry.getEnvelope();

		return resEnvelope;
	}

	/**
	 * Gives the same answer as envelope1.intersect(envelope2).
	 */
	public static boolean intersect(Envelope envelope1, Envelope envelope2) {
		if (envelope1.intersect(envelope2)) {
			return true;
		}
		return false;
	}

	/**
	 * Takes the coordinate system from the geometry's SRID; note that the Envelope constructor
	 * takes xMin, xMax, yMin, yMax in that order.
	 */
	public static Envelope getEnvelope(mzGeometry geometry) {
		mzEnvelope envelope = geometry.GetEnvelope();
		return new Envelope(CoordinateSystem.create(geometry.getSrid()), envelope.getXMin(), envelope.getXMax(),
				envelope.getYMin(), envelope.getYMax());
	}

	/**
	 * Appends each member polygon to the same path, so they form one shape. GeoJSON members do not
	 * use linePath or scale and are projected only through m.
	 */
	public static void geoMultiPolygonToPath(Path path, Path linePath, float scale, GeoMultiPolygon geo,
			MapViewTransform m, MapViewTransform mapScreenTransform) {
		Object obj = geo.getInternalObject();
		if (obj instanceof mzMultiPolygon) {
			mzMultiPolygon mzGeo = (mzMultiPolygon) obj;
			int polygonCount = mzGeo.getPolygonCount();
			for (int i = 0; i < polygonCount; i++) {
				mzPolygonToPath(path, linePath, scale, mzGeo.GetPolygon(i), m, mapScreenTransform);
			}
		} else if (obj instanceof MultiPolygon) {
			MultiPolygon mzGeo = (MultiPolygon) obj;
			int polygonCount = mzGeo.getPolygons().size();
			for (int i = 0; i < polygonCount; i++) {
				geoJSONPolygonToPath(path, mzGeo.getPolygons().get(i), m, geo.getCoordinateSystem());
			}
		}
	}

	/**
	 * Native polygons go through the view-clipped route with an optional outline path; GeoJSON
	 * polygons are only projected and appended to path.
	 */
	public static void geoPolygonToPath(Path path, Path linePath, float scale, GeoPolygon geo, MapViewTransform m,
			MapViewTransform mapScreenTransform) {
		Object obj = geo.getInternalObject();
		if (obj instanceof mzPolygon) {
			mzPolygon mzGeo = (mzPolygon) obj;
			mzPolygonToPath(path, linePath, scale, mzGeo, m, mapScreenTransform);
		} else if (obj instanceof Polygon) {
			Polygon mzGeo = (Polygon) obj;
			geoJSONPolygonToPath(path, mzGeo, m, geo.getCoordinateSystem());
		}
	}

	/**
	 * The exterior ring comes first, then each inner ring, all added to the same Path; whether
	 * inner rings show as holes depends on the fill type the caller sets.
	 */
	private static void mzPolygonToPath(Path path, Path linePath, float scale, mzPolygon geo, MapViewTransform m,
			MapViewTransform mapScreenTransform) {
		mzRing exRing = geo.GetExteriorRing();
		// Element 0 is appended to path and element 1 to linePath, so buildPath must return at
		// least two Paths.
		Path[] resPaths = mzRingToPath(exRing, m, mapScreenTransform, scale);
		path.addPath(resPaths[0]);
		// linePath may be null, in which case only the fill path is built.
		if (linePath != null) {
			linePath.addPath(resPaths[1]);
		}
		int count = geo.getInnerRingCount();
		for (int i = 0; i < count; i++) {
			resPaths = mzRingToPath(geo.GetInnerRing(i), m, mapScreenTransform, scale);
			path.addPath(resPaths[0]);
			if (linePath != null) {
				linePath.addPath(resPaths[1]);
			}
		}
	}

	/**
	 * Converts ring vertices to screen coordinates and hands them to DrawSketch.buildPath with a
	 * clip rectangle, marking the path open when the ring is not closed.
	 */
	private static Path[] mzRingToPath(mzRing ring, MapViewTransform m, MapViewTransform mapScreenTransform, float scale) {
		// Works on a clone so the conversion cannot change the caller's mapScreenTransform.
		MapViewTransform tranAfterRotate = mapScreenTransform.clone();
		float[] points = tranAfterRotate.mapPoints2ScreenPoints(ring.GetPoints());
		Rect viewRect = mapScreenTransform.getViewRect();
		if (m != null) {
			// limit the drawing area to the part of the view bound of m
			Envelope bound = m.getViewBound();
			float[] p1 = tranAfterRotate.mapPoints2ScreenPoints(new double[]{bound.getXMin(), bound.getYMin()});
			float[] p2 = tranAfterRotate.mapPoints2ScreenPoints(new double[]{bound.getXMax(), bound.getYMax()});
			// Screen y grows downward, so the map's yMax corner (p2) gives the top and yMin (p1)
			// the bottom. Example: view 0,0,1080,1920 with p1=(100,1500) and p2=(900,200) gives
			// the rect 100,200,900,1500.
			Rect rect = new Rect(Math.max(viewRect.left, (int) p1[0]), Math.max(viewRect.top, (int) p2[1]),
					Math.min(viewRect.right, (int) p2[0]), Math.min(viewRect.bottom, (int) p1[1]));
			viewRect = rect;
		}

		return DrawSketch.buildPath(points, !ring.getIsClosed(), viewRect, scale);
	}

	/**
	 * Each ring, outer or inner, is appended to the same path as a closed subpath.
	 */
	private static void geoJSONPolygonToPath(Path path, Polygon geo, MapViewTransform m,
			CoordinateSystem pointCoordinateSystem) {
		int count = geo.getRings().size();
		for (int i = 0; i < count; i++) {
			path.addPath(geoJSONRingToPath(geo.getRings().get(i), pointCoordinateSystem, m));
		}
	}

	/**
	 * Builds a flat x,y array of 2n doubles, reprojecting each position from the point's
	 * coordinate system into that of m before converting to screen points.
	 */
	private static Path geoJSONRingToPath(Ring ring, CoordinateSystem pointCoordinateSystem, MapViewTransform m) {
		MapViewTransform tranAfterRotate = m.clone();
		// A single two-element buffer is reused for every position; its values are copied into
		// points before the next iteration overwrites them.
		double[] point = new double[2]; 
		double[] points = new double[ring.getPositions().size() * 2];
		for (int i = 0; i < ring.getPositions().size(); i++) {
			point[0] = ring.getPositions().get(i).getLongitude();
			point[1] = ring.getPositions().get(i).getLatitude();
			// The code reads point back after this call, so the call must write the reprojected
			// values into point.
			CoordinateSystem.projectPoint(pointCoordinateSystem, m.getCoordinateSystem(), point);
			points[i * 2] = point[0];
			points[i * 2 + 1] = point[1];
		}
		
		// Always passes true, so GeoJSON rings are drawn as closed shapes, with no view clip
		// rectangle or scale.
		return DrawSketch.buildPath(tranAfterRotate.mapPoints2ScreenPoints(points), true);
	}

	/**
	 * Spherical law of cosines with X as longitude and Y as latitude in degrees. Example: (0,0) to
	 * (1,0) gives cos term cos(0.017453)=0.99985, acos of that is 0.017453 rad, times 6378137 is
	 * about 111319 m.
	 */
	public static double distanceTo(GeoPoint p1, GeoPoint p2) {
		double lat1 = (DEG2RAD * p1.getY()); // 纬度
		double lng1 = (DEG2RAD * p1.getX()); // 经度
		double lat2 = (DEG2RAD * p2.getY());
		double lng2 = (DEG2RAD * p2.getX());
		// Rounding can push the cosine sum just above 1 for identical or very close points;
		// clamping to 1.0 keeps acos from returning NaN, and the distance becomes 0.
		double dis = Math.acos(Math.min(1.0,
				Math.cos(lat1) * Math.cos(lat2) * Math.cos(lng1) * Math.cos(lng2) + Math.cos(lat1) * Math.sin(lng1)
						* Math.cos(lat2) * Math.sin(lng2) + Math.sin(lat1) * Math.sin(lat2)))
				* RADIUS_EARTH_METERS;
		return dis;
	}

	/**
	 * Returns a new point in the geographic coordinate system that goes with the input point's
	 * system, with the projected coordinates written into it.
	 */
	public static GeoPoint getPointWithGeographicCoordinateSystem(GeoPoint point) {
		GeoPoint mPoint = new GeoPoint(point.getCoordinateSystem().getGeographicCoordinateSystem(), 0.0, 0.0);
		CoordinateSystem.projectPoint(point, mPoint);
		return mPoint;
	}

	/**
	 * Casts to GeoLine, so a geometry of another class throws ClassCastException. Only
	 * native-backed lines are processed; nothing is returned.
	 */
	public static void extractPolyline(IGeometry geo, double accuracy, double unflatingFactor) {
		Object obj = ((GeoLine) geo).getInternalObject();
		if (obj instanceof mzPath) {
			mzPath polygon = (mzPath) obj;
			mzGeoExtract.geoExtract(polygon, accuracy, unflatingFactor);
		}

	}

	public static void extractMultiPolyline(IGeometry geo, double accuracy, double unflatingFactor) {
		Object obj = ((GeoMultiLine) geo).getInternalObject();
		if (obj instanceof mzMultiLineString) {
			mzMultiLineString polygon = (mzMultiLineString) obj;
			mzGeoExtract.geoExtract(polygon, accuracy, unflatingFactor);
		}
	}

	public static void extractPolygon(IGeometry geo, double accuracy, double unflatingFactor) {
		Object obj = ((GeoPolygon) geo).getInternalObject();
		if (obj instanceof mzPolygon) {
			mzPolygon polygon = (mzPolygon) obj;
			mzGeoExtract.geoExtract(polygon, accuracy, unflatingFactor);
		} else if (obj instanceof Polygon) {

		}

	}

	public static void extractMultiPolygon(IGeometry geo, double accuracy, double unflatingFactor) {
		Object obj = ((GeoMultiPolygon) geo).getInternalObject();
		if (obj instanceof mzMultiPolygon) {
			mzMultiPolygon polygon = (mzMultiPolygon) obj;
			mzGeoExtract.geoExtract(polygon, accuracy, unflatingFactor);
		} else if (obj instanceof Polygon) {

		}
	}

	/**
	 * Copies the Envelope into a native mzEnvelope for mzGeoClip. Clipping a polygon can split it,
	 * so the result is a GeoPolygon (code 6) or a GeoMultiPolygon (code 7), and null when nothing
	 * remains or the type is neither.
	 */
	public static IGeometry clipPolygon(IGeometry geo, Envelope envelope) {
		GeoPolygon geometry = (GeoPolygon) geo;
		Object obj = geometry.getInternalObject();
		mzEnvelope env = new mzEnvelope();
		env.setXMin(envelope.getXMin());
		env.setYMin(envelope.getYMin());
		env.setXMax(envelope.getXMax());
		env.setYMax(envelope.getYMax());

		if (obj instanceof mzPolygon) {
			mzPolygon polygon = (mzPolygon) obj;
			mzGeometry mzGeo = mzGeoClip.geoClip(polygon, env);
			// Disposed right after clipping, since the native envelope is not used again.
			env.dispose();

			if (mzGeo == null) {
				return null;
			}

			if (mzGeo.getGeometryType() == 6) { // polygon
				polygon = (mzPolygon) mzGeo;
				return new GeoPolygon(geometry.getCoordinateSystem(), polygon);
			} else if (mzGeo.getGeometryType() == 7) { // multi polygon
				mzMultiPolygon multiPolygon = (mzMultiPolygon) mzGeo;
				return new GeoMultiPolygon(geometry.getCoordinateSystem(), multiPolygon);
			}

		} else if (obj instanceof Polygon) {

		}

		return null;
	}

	/**
	 * Follows the same steps as clipPolygon for a multi polygon; the result may shrink to a single
	 * GeoPolygon when only one part survives.
	 */
	public static IGeometry clipMultiPolygon(IGeometry geo, Envelope envelope) {
		GeoMultiPolygon geometry = (GeoMultiPolygon) geo;
		Object obj = geometry.getInternalObject();
		mzEnvelope env = new mzEnvelope();
		env.setXMin(envelope.getXMin());
		env.setYMin(envelope.getYMin());
		env.setXMax(envelope.getXMax());
		env.setYMax(envelope.getYMax());

		if (obj instanceof mzMultiPolygon) {
			mzMultiPolygon multiPolygon = (mzMultiPolygon) obj;
			mzGeometry mzGeo = mzGeoClip.geoClip(multiPolygon, env);
			env.dispose();
			if (mzGeo == null) {
				return null;
			}

			if (mzGeo.getGeometryType() == 6) { // polygon
				mzPolygon polygon = (mzPolygon) mzGeo;
				return new GeoPolygon(geometry.getCoordinateSystem(), polygon);
			} else if (mzGeo.getGeometryType() == 7) { // multi polygon
				multiPolygon = (mzMultiPolygon) mzGeo;
				return new GeoMultiPolygon(geometry.getCoordinateSystem(), multiPolygon);
			}

		} else if (obj instanceof MultiPolygon) {

		}

		return null;
	}

	/**
	 * Maps native type codes to wrapper classes, taking the coordinate system from the geometry's
	 * SRID; null input or an unhandled code returns null.
	 */
	public static IGeometry mzGeometry2IGeometry(mzGeometry geo) {
		if (geo == null) {
			return null;
		}

		switch (geo.getGeometryType()) {
		case 1: // point
			return new GeoPoint(CoordinateSystem.create(geo.getSrid()), (mzPoint) geo);

		case 2: // multi point
			return new GeoMultiPoint(CoordinateSystem.create(geo.getSrid()), (mzMultiPoint) geo);

		case 3: // polyline
			return new GeoLine(CoordinateSystem.create(geo.getSrid()), (mzPath) geo);

		case 5: // multi polyline
			return new GeoMultiLine(CoordinateSystem.create(geo.getSrid()), (mzMultiLineString) geo);

		case 6: // polygon
			return new GeoPolygon(CoordinateSystem.create(geo.getSrid()), (mzPolygon) geo);

		case 7: // multi polygon
			return new GeoMultiPolygon(CoordinateSystem.create(geo.getSrid()), (mzMultiPolygon) geo);

		default:
			break;
		}

		return null;
	}

	/**
	 * Clips a line to the envelope; the result is a GeoLine (code 3) or, when the rectangle cuts
	 * it into pieces, a GeoMultiLine (code 5).
	 */
	public static IGeometry clipLine(IGeometry geo, Envelope envelope) {
		GeoLine geometry = (GeoLine) geo;
		Object obj = geometry.getInternalObject();
		mzEnvelope env = new mzEnvelope();
		env.setXMin(envelope.getXMin());
		env.setYMin(envelope.getYMin());
		env.setXMax(envelope.getXMax());
		env.setYMax(envelope.getYMax());

		if (obj instanceof mzPath) {
			mzPath polygon = (mzPath) obj;
			mzGeometry mzGeo = mzGeoClip.geoClip(polygon, env);
			env.dispose();
			if (mzGeo == null) {
				return null;
			}

			// Copies the source SRID onto the clip result before it is wrapped.
			mzGeo.setSrid(polygon.getSrid());

			if (mzGeo.getGeometryType() == 3) { // polyline
				polygon = (mzPath) mzGeo;
				return new GeoLine(geometry.getCoordinateSystem(), polygon);
			} else if (mzGeo.getGeometryType() == 5) { // multi polyline
				mzMultiLineString multiPolygon = (mzMultiLineString) mzGeo;
				return new GeoMultiLine(geometry.getCoordinateSystem(), multiPolygon);
			}

		}

		return null;
	}

	/**
	 * Same steps as clipLine for a multi-line; a single surviving piece comes back as a GeoLine.
	 */
	public static IGeometry clipMultiLine(IGeometry geo, Envelope envelope) {
		GeoMultiLine geometry = (GeoMultiLine) geo;
		Object obj = geometry.getInternalObject();
		mzEnvelope env = new mzEnvelope();
		env.setXMin(envelope.getXMin());
		env.setYMin(envelope.getYMin());
		env.setXMax(envelope.getXMax());
		env.setYMax(envelope.getYMax());

		if (obj instanceof mzMultiLineString) {
			mzMultiLineString multiPolygon = (mzMultiLineString) obj;
			mzGeometry mzGeo = mzGeoClip.geoClip(multiPolygon, env);
			env.dispose();
			if (mzGeo == null) {
				return null;
			}

			mzGeo.setSrid(multiPolygon.getSrid());
			if (mzGeo.getGeometryType() == 3) { // polyline
				mzPath polygon = (mzPath) mzGeo;
				return new GeoLine(geometry.getCoordinateSystem(), polygon);
			} else if (mzGeo.getGeometryType() == 5) { // multi polyline
				multiPolygon = (mzMultiLineString) mzGeo;
				return new GeoMultiLine(geometry.getCoordinateSystem(), multiPolygon);
			}
		}

		return null;
	}

	/**
	 * Wraps a line as a one-member multi-line in the same coordinate system.
	 */
	public static GeoMultiLine geoLine2GeoMultiLine(GeoLine geoLine) {
		// Adds a clone of the path, so the new multi-line does not hold the line's own native path
		// object.
		mzPath path = (mzPath) ((mzPath) geoLine.getInternalObject()).clone();
		mzMultiLineString multiLine = new mzMultiLineString();
		multiLine.AddPath(path);
		return new GeoMultiLine(geoLine.getCoordinateSystem(), multiLine);
	}

}
