/*
 * Models a spatial reference identified by an integer SRID and keeps a static registry of
 * GeoTransformer objects keyed by "source->target" strings. create(int) caches instances in a
 * shared sparse array. The classification methods sort each SRID into one of four geographic
 * codes, the Web Mercator codes, or numeric ranges of Gauss zone codes, and they turn a zone range
 * back into its base datum, name and zone type. getTransformer builds a missing transformer from
 * the parameters of the geographic pair underneath the two systems, and registTransformer stores
 * both directions at once. projectPoint and transform run coordinates through those transformers.
 * The file also has spherical distance, Web Mercator conversion, and extent clamping.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem;

import android.util.SparseArray;

import com.calvira.dradavo.utils.MZLog;

import java.util.HashMap;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;

/**
 * Identity is the SRID alone, so instances from the uncached factories still compare equal to
 * cached ones through equals.
 */
public class CoordinateSystem {
    public static final float DEG2RAD = 0.017453292F;
    public static final float RAD2DEG = 57.29578F;
    /**
     * Equatorial radius in meters, the same value pointDistanceToPoint multiplies by as a literal.
     */
    public static final int RADIUS_EARTH_METERS = 6378137;
    private static final int SRID_BJ54 = 4214;
    private static final int SRID_CGCS2000 = 4490;
    private static final int SRID_MERCATOR = 900913;
    private static final int SRID_WGS84 = 4326;
    private static final int SRID_XIAN80 = 4610;
    /**
     * Read only when getTransformer builds a new transformer, so changing it does not touch
     * transformers already in mapTransformers.
     */
    private static boolean isAllGeoCoordTransParamsEnabled = true;
    private CoordinateUnit coordUnit;
    private String name;
    private int srid;
    /**
     * Instance cache filled only by create(int). createWGS84, createBeijing1954, createXian1980
     * and createCGCS2000 return fresh uncached objects.
     */
    private static SparseArray<CoordinateSystem> coordSystemMap = new SparseArray();
    /**
     * A WGS84 geographic instance built at class load with createWGS84, so it is not in
     * coordSystemMap.
     */
    private static CoordinateSystem WGS84LngLat = createWGS84();
    /**
     * Holds each registered direction as its own entry, for example "4490->4326" and "4326->4490"
     * after a single registTransformer call.
     */
    private static Map<String, GeoTransformer> mapTransformers = new HashMap();

    private CoordinateSystem(int srid) {
        this.srid = srid;
    }

    /**
     * For SRIDs 4326 and 900913 this gives "4326->900913".
     * projectCoordTransCopyParamFromGeoSR2GeoSR splits keys on "->" to get both SRIDs back, so the
     * format must stay in step with it.
     */
    private static String getTransformerKey(CoordinateSystem source, CoordinateSystem target) {
        return String.valueOf(source.getSrid()) + "->" + String.valueOf(target.getSrid());
    }

    public static void setAllGeoCoordTransParamsEnable(boolean bEnable) {
        isAllGeoCoordTransParamsEnabled = bEnable;
    }

    /**
     * On a cache miss the parameters come from the geographic pair under both systems and may be
     * null. registTransformer then stores this direction and its reverse. Only the forward
     * transformer gets the use-parameters flag here; a later request for the reverse hits the
     * cache and returns it as it was stored.
     */
    public static GeoTransformer getTransformer(CoordinateSystem source, CoordinateSystem target) {
        String strKey = getTransformerKey(source, target);
        if (mapTransformers.containsKey(strKey)) {
            return mapTransformers.get(strKey);
        }
        double[] dParam = getBaseSphereTransPrarameters(source, target);
        registTransformer(source, target, EllipsoidTransParamType.EllipsoidTransNull, dParam);
        GeoTransformer transformer = mapTransformers.get(strKey);
        transformer.setUseParameters(isAllGeoCoordTransParamsEnabled);
        return transformer;
    }

    /**
     * A projected side is replaced by its base datum. For 4513 to 4326 the lookup key is
     * "4490->4326". The result is null when either base is unknown, because
     * getGeographicCoordinateSystem returned null, or when that geographic pair was never
     * registered.
     */
    private static double[] getBaseSphereTransPrarameters(CoordinateSystem source, CoordinateSystem target) {
        if (source.isProjectCoordinateSystem()) {
            source = source.getGeographicCoordinateSystem();
        }
        if (target.isProjectCoordinateSystem()) {
            target = target.getGeographicCoordinateSystem();
        }
        double[] result = null;
        if (!(source == null || target == null)) {
            String key = getTransformerKey(source, target);
            if (mapTransformers.containsKey(key)) {
                result = mapTransformers.get(key).getParams();
            }
        }
        return result;
    }

    /**
     * Overwrites any existing entries for both directions. This method always returns true.
     */
    public static boolean registTransformer(CoordinateSystem source, CoordinateSystem target, EllipsoidTransParamType sourceEllipsoidType, double[] parameters) {
        String key = getTransformerKey(source, target);
        mapTransformers.put(key, new GeoTransformer(source, target, sourceEllipsoidType, parameters));
        // Runs after the forward put, because the copy step reads the stored parameters back
        // through mapTransformers.get(key).
        projectCoordTransCopyParamFromGeoSR2GeoSR(source, target, parameters, key);
        key = getTransformerKey(target, source);
        // The reverse direction gets a negated copy in a fixed seven-slot array. A shorter input
        // leaves the trailing slots at zero, and an input longer than seven throws
        // ArrayIndexOutOfBoundsException. A null input gives the reverse an all-zero array, while
        // the forward direction keeps null.
        double[] newParams = new double[7];
        if (parameters != null) {
            for (int i = 0; i < parameters.length; i++) {
                newParams[i] = -parameters[i];
            }
        }
        mapTransformers.put(key, new GeoTransformer(target, source, sourceEllipsoidType, newParams));
        projectCoordTransCopyParamFromGeoSR2GeoSR(target, source, newParams, key);
        return true;
    }

    /**
     * Acts only when a geographic-to-geographic pair receives non-null parameters. It then
     * rebuilds both SRIDs of every stored key. When a key involves a projected system and its
     * base-datum key matches, it gets the new parameters, so "4513->4326" follows updates to
     * "4490->4326". Only values change during the loop, and create() writes to coordSystemMap
     * rather than mapTransformers, so iterating the key set does not hit a concurrent
     * modification.
     */
    private static void projectCoordTransCopyParamFromGeoSR2GeoSR(CoordinateSystem source, CoordinateSystem target, double[] parameters, String key) {
        if (source.isGeographicCoordinateSystem() && target.isGeographicCoordinateSystem() && parameters != null) {
            for (String str : mapTransformers.keySet()) {
                String[] tmps = str.split("->");
                CoordinateSystem pSrc = create(Integer.parseInt(tmps[0]));
                CoordinateSystem pTar = create(Integer.parseInt(tmps[1]));
                if (pSrc.isProjectCoordinateSystem() || pTar.isProjectCoordinateSystem()) {
                    CoordinateSystem gSrc = pSrc.getGeographicCoordinateSystem();
                    CoordinateSystem gTar = pTar.getGeographicCoordinateSystem();
                    // A geographic side maps to itself here, so keys that mix one projected and
                    // one geographic system are matched too.
                    if (gSrc != null && gTar != null && getTransformerKey(gSrc, gTar).compareToIgnoreCase(key) == 0) {
                        mapTransformers.get(str).setParameters(mapTransformers.get(key).getParams());
                    }
                }
            }
        }
    }

    /**
     * Spherical law of cosines on longitude x and latitude y in degrees. The sum reduces to
     * cosLat1·cosLat2·cos(lon1−lon2) + sinLat1·sinLat2. From (0,0) to (1,0) this is acos(cos 1°) =
     * 0.0174533 rad, times 6378137 is 111319.49, and the int cast truncates that to 111319 meters.
     * Rounding can push the acos argument just above 1 for identical points, and the resulting NaN
     * becomes 0 through the int cast.
     */
    public static double pointDistanceToPoint(double x, double y, double x1, double y1) {
        // Degrees-to-radians factor at float precision, just below pi/180.
        double lat1 = y * 0.01745329238474369d;
        double lon1 = x * 0.01745329238474369d;
        double lat2 = y1 * 0.01745329238474369d;
        double lon2 = x1 * 0.01745329238474369d;
        double cosLat1 = Math.cos(lat1);
        double cosLat2 = Math.cos(lat2);
        return (int) (Math.acos(Math.cos(lon1) * cosLat1 * cosLat2 * Math.cos(lon2) + cosLat1 * Math.sin(lon1) * cosLat2 * Math.sin(lon2)
                + Math.sin(lat1) * Math.sin(lat2)) * 6378137.0d);
    }

    /**
     * Goes through the cache, unlike createWGS84 and the other datum factories.
     */
    public static CoordinateSystem createMercator() {
        return create(900913);
    }

    /**
     * Only the four datum codes count. Web Mercator 900913 is not geographic.
     */
    public boolean isGeographicCoordinateSystem() {
        switch (this.srid) {
            case 4214:
            case 4326:
            case 4490:
            case 4610:
                return true;
            default:
                return false;
        }
    }

    public boolean baseOnBeijing54() {
        return false;
    }

    public boolean baseOnXian80() {
        return false;
    }

    public boolean equalsEllipsoid(CoordinateSystem other) {
        return false;
    }

    /**
     * The exact complement of isGeographicCoordinateSystem, so Web Mercator and any unrecognized
     * SRID both count as projected.
     */
    public boolean isProjectCoordinateSystem() {
        if (this.srid == SRID_WGS84) {
            return false;
        }
        if (this.srid == SRID_BJ54) {
            return false;
        }
        if (this.srid == SRID_XIAN80) {
            return false;
        }
        if (this.srid == SRID_CGCS2000) {
            return false;
        }
        return true;
    }

    /**
     * Repeated calls with one SRID return the same instance. There is no locking around the
     * check-then-put on the SparseArray, and any int is accepted, even one no classifier
     * recognizes.
     */
    public static CoordinateSystem create(int srid) {
        MZLog.MZStabilityLog("CoordinateSystem->  srid:" + srid);
        CoordinateSystem coordinateSystem = coordSystemMap.get(srid);
        if (coordinateSystem != null) {
            return coordinateSystem;
        }
        MZLog.MZStabilityLog("CoordinateSystem->  coordinateSystem = null");
        CoordinateSystem coordinateSystem2 = new CoordinateSystem(srid);
        coordSystemMap.put(srid, coordinateSystem2);
        return coordinateSystem2;
    }

    public static CoordinateSystem createBeijing1954() {
        return new CoordinateSystem(SRID_BJ54);
    }

    /**
     * The SRID is base + nZone − OFFSET. For 3-degree banded zone 25 that is 2400+25−24 = 2401,
     * which getCoordinateSystemName reads back as zone 25. For 6-degree banded zone 13 it is
     * 21412+13−12 = 21413. Zone types other than ZoneType3 and ZoneType6 fall back to the 3-degree
     * banded base. A zone outside the expected range still creates an instance, with an SRID the
     * classifiers may not recognize.
     */
    public static CoordinateSystem createProjectBeijing1954(ZoneType zoneType, int nZone, boolean bBand) {
        int srid;
        int OFFSET;
        switch (zoneType) {
            case ZoneType3:
                if (bBand) {
                    srid = 2400;
                } else {
                    srid = 2421;
                }
                OFFSET = 24;
                break;
            case ZoneType6:
                if (bBand) {
                    srid = 21412;
                } else {
                    srid = 21452;
                }
                OFFSET = 12;
                break;
            default:
                srid = 2400;
                OFFSET = 24;
                break;
        }
        return create((srid + nZone) - OFFSET);
    }

    public static CoordinateSystem createXian1980() {
        return new CoordinateSystem(SRID_XIAN80);
    }

    /**
     * Same scheme with other bases: 3-degree banded zone 25 gives 2349, and 6-degree banded zone
     * 13 gives 2326+13−12 = 2327.
     */
    public static CoordinateSystem createProjectXian1980(ZoneType zoneType, int nZone, boolean bBand) {
        int srid;
        int OFFSET;
        switch (zoneType) {
            case ZoneType3:
                if (bBand) {
                    srid = 2348;
                } else {
                    srid = 2369;
                }
                OFFSET = 24;
                break;
            case ZoneType6:
                if (bBand) {
                    srid = 2326;
                } else {
                    srid = 2337;
                }
                OFFSET = 12;
                break;
            default:
                srid = 2348;
                OFFSET = 24;
                break;
        }
        return create((srid + nZone) - OFFSET);
    }

    public static CoordinateSystem createWGS84() {
        return new CoordinateSystem(4326);
    }

    /**
     * Projected WGS84 codes start above 1000000, for example 3-degree banded zone 25 gives
     * 1000022+25−24 = 1000023.
     */
    public static CoordinateSystem createProjectWGS84(ZoneType zoneType, int nZone, boolean bBand) {
        int srid;
        int OFFSET;
        switch (zoneType) {
            case ZoneType3:
                if (bBand) {
                    srid = 1000022;
                } else {
                    srid = 1000043;
                }
                OFFSET = 24;
                break;
            case ZoneType6:
                if (bBand) {
                    srid = 1000000;
                } else {
                    srid = 1000011;
                }
                OFFSET = 12;
                break;
            default:
                srid = 1000022;
                OFFSET = 24;
                break;
        }
        return create((srid + nZone) - OFFSET);
    }

    public static CoordinateSystem createCGCS2000() {
        return new CoordinateSystem(SRID_CGCS2000);
    }

    /**
     * For 3-degree banded zone 39 this gives 4512+39−24 = 4527. The 6-degree banded base is the
     * geographic code 4490 itself, so zone 12 would produce 4490 and come back as the geographic
     * system.
     */
    public static CoordinateSystem createProjectCGCS2000(ZoneType zoneType, int nZone, boolean bBand) {
        int srid;
        int OFFSET;
        switch (zoneType) {
            case ZoneType3:
                if (bBand) {
                    srid = 4512;
                } else {
                    srid = 4533;
                }
                OFFSET = 24;
                break;
            case ZoneType6:
                if (bBand) {
                    srid = 4490;
                } else {
                    srid = 4501;
                }
                OFFSET = 12;
                break;
            default:
                srid = 4512;
                OFFSET = 24;
                break;
        }
        return create((srid + nZone) - OFFSET);
    }

    /**
     * Compares SRIDs only, so two separately constructed WGS84 objects are equal.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        if (!(object instanceof CoordinateSystem)) {
            return false;
        }
        return getSrid() == ((CoordinateSystem) object).getSrid();
    }

    public static double calculateArea(IGeometry geometry) {
        return 0.0d;
    }

    public int getSrid() {
        return this.srid;
    }

    /**
     * Transforms point in place. A null system is only logged and leaves the point untouched, and
     * equal SRIDs skip the work. Otherwise getTransformer may create and cache transformers as a
     * side effect.
     */
    public static void projectPoint(CoordinateSystem sourceCoordinateSystem, CoordinateSystem targetCoordinateSystem, double[] point) {
        if (sourceCoordinateSystem == null) {
            MZLog.MZStabilityLog("from == null");
        } else if (targetCoordinateSystem == null) {
            MZLog.MZStabilityLog("to == null");
        } else if (sourceCoordinateSystem.srid != targetCoordinateSystem.srid) {
            getTransformer(sourceCoordinateSystem, targetCoordinateSystem).transform(point);
        }
    }

    public static void projectPointsArray(double[] dbPoints, int nPointsCount) {
    }

    /**
     * The reference check catches shared cached instances. Distinct objects with the same SRID
     * fall through, and the SRID check in the overload above still copies the values unchanged.
     * The result uses a temporary array, so sourcePoint is never modified.
     */
    public static void projectPoint(GeoPoint sourcePoint, GeoPoint targetPoint) {
        CoordinateSystem from_cs = sourcePoint.getCoordinateSystem();
        CoordinateSystem to_cs = targetPoint.getCoordinateSystem();
        if (from_cs == to_cs) {
            targetPoint.setX(sourcePoint.getX());
            targetPoint.setY(sourcePoint.getY());
            return;
        }
        double[] point = new double[]{sourcePoint.getX(), sourcePoint.getY()};
        projectPoint(from_cs, to_cs, point);
        targetPoint.setX(point[0]);
        targetPoint.setY(point[1]);
    }

    /**
     * Converts each [lon, lat] row in place to Web Mercator meters; each row needs at least two
     * entries. y = ln(tan((lat+90)·π/360)) in degrees times 111319.49, the meters per degree at
     * the equator. Latitude 0 gives tan(π/4) = 1 and ln 1 = 0. Longitude 180 gives 20037508.34.
     * Latitude −90 gives log(0), which is negative infinity.
     */
    public static void lonLat2Mercator(double[][] lonlat) {
        for (int i = 0; i < lonlat.length; i++) {
            lonlat[i][0] = (lonlat[i][0] * 20037508.3427892d) / 180.0d;
            lonlat[i][1] = lonlat[i][1] + 90.0d;
            lonlat[i][1] = lonlat[i][1] * 3.141592653589793d;
            lonlat[i][1] = lonlat[i][1] / 360.0d;
            lonlat[i][1] = Math.tan(lonlat[i][1]);
            lonlat[i][1] = Math.log(lonlat[i][1]);
            lonlat[i][1] = lonlat[i][1] / 0.017453292519943295d;
            double[] dArr = lonlat[i];
            dArr[1] = dArr[1] * 111319.49082162222d;
        }
    }

    /**
     * The inverse, in place: lon = x/20037508.347892·180, and lat =
     * (2·atan(exp(y·π/20037508.347892)) − π/2) in degrees. For y = 0, exp gives 1, atan gives π/4,
     * doubling gives π/2, so the latitude is 0.
     */
    public static void Mercator2lonLat(double[][] mercator) {
        for (int i = 0; i < mercator.length; i++) {
            mercator[i][0] = (mercator[i][0] / 20037508.347892d) * 180.0d;
            mercator[i][1] = (mercator[i][1] / 20037508.347892d) * 180.0d;
            mercator[i][1] = (mercator[i][1] * 3.141592653589793d) / 180.0d;
            mercator[i][1] = Math.exp(mercator[i][1]);
            mercator[i][1] = Math.atan(mercator[i][1]);
            mercator[i][1] = mercator[i][1] * 2.0d;
            mercator[i][1] = mercator[i][1] - 1.5707963267948966d;
            mercator[i][1] = mercator[i][1] * 57.29577951308232d;
        }
    }

    /**
     * x and y arrive by value, so pnt may be the same array the inputs were read from; pnt needs
     * length two or more.
     */
    public static void lonLat2Mercator(double x, double y, double[] pnt) {
        double dx = (y + 90.0d) * 3.141592653589793d;
        dx /= 360.0d;
        dx = Math.tan(dx);
        dx = Math.log(dx);
        dx /= 0.017453292519943295d;
        pnt[0] = (x * 20037508.347892d) / 180.0d;
        pnt[1] = dx * 111319.49082162222d;
    }

    /**
     * Latitude goes into dy before pnt is written, so pnt can also hold the input here.
     */
    public static void Mercator2lonLat(double x, double y, double[] pnt) {
        double dy = (y / 20037508.347892d) * 180.0d;
        dy = (dy * 3.141592653589793d) / 180.0d;
        dy = Math.exp(dy);
        dy = Math.atan(dy);
        dy = dy * 2.0d;
        pnt[0] = (x / 20037508.347892d) * 180.0d;
        pnt[1] = (dy - 1.5707963267948966d) * 57.29577951308232d;
    }

    public boolean baseOnWGS84() {
        return this.srid == 4326;
    }

    public boolean baseOnCGCS2000() {
        return this.srid == 4490;
    }

    /**
     * Only 900913 counts. The other Mercator codes that getGeographicCoordinateSystem also maps to
     * WGS84, such as 3857, return false here.
     */
    public boolean isWebMercator() {
        return this.srid == 900913;
    }

    /**
     * Mercator codes resolve to WGS84, and the four datum codes return this object. Zone codes
     * resolve by range to a fresh, uncached datum object. The bounds are exclusive, so the base
     * codes themselves are not matched: 2400 falls through and returns null, while 2425 lands in
     * the second range and returns Beijing 1954.
     */
    public CoordinateSystem getGeographicCoordinateSystem() {
        if (this.srid == 900913) {
            return createWGS84();
        }
        switch (this.srid) {
            case 3395:
            case 3857:
            case 54004:
            case 900913:
            case 102100:
            case 102113:
                return createWGS84();
            case 4214:
            case 4326:
            case 4490:
            case 4610:
                return this;
            default:
                if (this.srid > 2400 && this.srid < 2422) {
                    return createBeijing1954();
                } else if (this.srid > 2421 && this.srid < 2443) {
                    return createBeijing1954();
                } else if (this.srid > 21412 && this.srid < 21424) {
                    return createBeijing1954();
                } else if (this.srid > 21452 && this.srid < 21464) {
                    return createBeijing1954();
                } else if (this.srid > 2348 && this.srid < 2370) {
                    return createXian1980();
                } else if (this.srid > 2369 && this.srid < 2391) {
                    return createXian1980();
                } else if (this.srid > 2326 && this.srid < 2338) {
                    return createXian1980();
                } else if (this.srid > 2337 && this.srid < 2349) {
                    return createXian1980();
                } else if (this.srid > 4512 && this.srid < 4534) {
                    return createCGCS2000();
                } else if (this.srid > 4533 && this.srid < 4555) {
                    return createCGCS2000();
                } else if (this.srid > 4490 && this.srid < 4502) {
                    return createCGCS2000();
                } else if (this.srid > 4501 && this.srid < 4513) {
                    return createCGCS2000();
                } else if (this.srid > 1000022 && this.srid < 1000044) {
                    return createWGS84();
                } else if (this.srid > 1000043 && this.srid < 1000065) {
                    return createWGS84();
                } else if (this.srid > 1000000 && this.srid < 1000012) {
                    return createWGS84();
                } else if (this.srid > 1000011 && this.srid < 1000023) {
                    return createWGS84();
                } else if (this.srid == 1000000) {
                    return createBeijing1954();
                } else {
                    return null;
                }
        }
    }

    /**
     * The zone number is srid − base + offset, for example 4513 − 4512 + 24 = 25. The two suffixes
     * tell a banded code range from a non-banded one. The ranges match
     * getGeographicCoordinateSystem, and anything unrecognized returns null.
     */
    public static String getCoordinateSystemName(int srid) {
        switch (srid) {
            case 3395:
            case 3857:
            case 54004:
            case 900913:
            case 102100:
            case 102113:
                return "世界墨卡托投影坐标系";
            case 4214:
                return "北京1954坐标系 经纬度";
            case 4326:
                return "WGS84坐标系 经纬度";
            case 4490:
                return "国家2000坐标系 经纬度";
            case 4610:
                return "西安1980坐标系 经纬度";
            default:
                if (srid > 2400 && srid < 2422) {
                    return "北京54坐标系3度分带" + String.valueOf((srid - 2400) + 24) + "带(加带号)";
                } else if (srid > 2421 && srid < 2443) {
                    return "北京54坐标系3度分带" + String.valueOf((srid - 2421) + 24) + "带(不加带号)";
                } else if (srid > 21412 && srid < 21424) {
                    return "北京54坐标系6度分带" + String.valueOf((srid - 21412) + 12) + "带(加带号)";
                } else if (srid > 21452 && srid < 21464) {
                    return "北京54坐标系6度分带" + String.valueOf((srid - 21452) + 12) + "带(不加带号)";
                } else if (srid > 2348 && srid < 2370) {
                    return "西安80坐标系3度分带" + String.valueOf((srid - 2348) + 24) + "带(加带号)";
                } else if (srid > 2369 && srid < 2391) {
                    return "西安80坐标系3度分带" + String.valueOf((srid - 2369) + 24) + "带(不加带号)";
                } else if (srid > 2326 && srid < 2338) {
                    return "西安80坐标系6度分带" + String.valueOf((srid - 2326) + 12) + "带(加带号)";
                } else if (srid > 2337 && srid < 2349) {
                    return "西安80坐标系6度分带" + String.valueOf((srid - 2337) + 12) + "带(不加带号)";
                } else if (srid > 4512 && srid < 4534) {
                    return "国家2000坐标系3度分带" + String.valueOf((srid - 4512) + 24) + "带(加带号)";
                } else if (srid > 4533 && srid < 4555) {
                    return "国家2000坐标系3度分带" + String.valueOf((srid - 4533) + 24) + "带(不加带号)";
                } else if (srid > 4490 && srid < 4502) {
                    return "国家2000坐标系6度分带" + String.valueOf((srid - 4490) + 12) + "带(加带号)";
                } else if (srid > 4501 && srid < 4513) {
                    return "国家2000坐标系6度分带" + String.valueOf((srid - 4501) + 12) + "带(不加带号)";
                } else if (srid > 1000022 && srid < 1000044) {
                    return "WGS84高斯投影坐标系3度分带" + (((srid - 1000022) + 24) + "带(加带号)");
                } else if (srid > 1000043 && srid < 1000065) {
                    return "WGS84高斯投影坐标系3度分带" + (((srid - 1000043) + 24) + "带(不加带号)");
                } else if (srid > 1000000 && srid < 1000012) {
                    return "WGS84高斯投影坐标系6度分带" + (((srid - 1000000) + 12) + "带(加带号)");
                } else if (srid > 1000011 && srid < 1000023) {
                    return "WGS84高斯投影坐标系6度分带" + (((srid - 1000011) + 12) + "带(不加带号)");
                } else if (srid == 1000000) {
                    return "北京地方坐标系";
                } else {
                    return null;
                }
        }
    }

    /**
     * The four datum codes and the Mercator codes have no zones. Each zone range maps to its zone
     * type with the same bounds as the other classifiers. The last test keeps only
     * 1000012..1000022 as six-degree, so 1000000 and every other code come back as ZoneTypeUnKnow.
     */
    public static ZoneType getCoordinateSystemZoneType(int srid) {
        ZoneType zoneType = ZoneType.ZoneTypeUnKnow;
        switch (srid) {
            case SRID_WGS84 /*4326*/:
            case SRID_BJ54 /*4214*/:
            case SRID_XIAN80 /*4610*/:
            case SRID_CGCS2000 /*4490*/:
            case 900913:
            case 3395:
            case 3857:
            case 54004:
            case 102100:
            case 102113:
                return ZoneType.ZoneTypeUnKnow;
            default:
                if (srid > 2400 && srid < 2422) {
                    return ZoneType.ZoneType3;
                }
                if (srid > 2421 && srid < 2443) {
                    return ZoneType.ZoneType3;
                }
                if (srid > 21412 && srid < 21424) {
                    return ZoneType.ZoneType6;
                }
                if (srid > 21452 && srid < 21464) {
                    return ZoneType.ZoneType6;
                }
                if (srid > 2348 && srid < 2370) {
                    return ZoneType.ZoneType3;
                }
                if (srid > 2369 && srid < 2391) {
                    return ZoneType.ZoneType3;
                }
                if (srid > 2326 && srid < 2338) {
                    return ZoneType.ZoneType6;
                }
                if (srid > 2337 && srid < 2349) {
                    return ZoneType.ZoneType6;
                }
                if (srid > 4512 && srid < 4534) {
                    return ZoneType.ZoneType3;
                }
                if (srid > 4533 && srid < 4555) {
                    return ZoneType.ZoneType3;
                }
                if (srid > 4490 && srid < 4502) {
                    return ZoneType.ZoneType6;
                }
                if (srid > 4501 && srid < 4513) {
                    return ZoneType.ZoneType6;
                }
                if (srid > 1000022 && srid < 1000044) {
                    return ZoneType.ZoneType3;
                }
                if (srid > 1000043 && srid < 1000065) {
                    return ZoneType.ZoneType3;
                }
                if (srid > 1000000 && srid < 1000012) {
                    return ZoneType.ZoneType6;
                }
                if (srid <= 1000011 || srid >= 1000023) {
                    return zoneType;
                }
                return ZoneType.ZoneType6;
        }
    }

    /**
     * For Web Mercator the bound is ±20037508.342789 on each axis. Every other system gets
     * ±999999999, wide enough to act as no bound.
     */
    public double getXMin() {
        if (isWebMercator()) {
            return -2.0037508342789E7d;
        }
        return -9.99999999E8d;
    }

    public double getXMax() {
        if (isWebMercator()) {
            return 2.0037508342789E7d;
        }
        return 9.99999999E8d;
    }

    public double getYMin() {
        if (isWebMercator()) {
            return -2.0037508342789E7d;
        }
        return -9.99999999E8d;
    }

    public double getYMax() {
        if (isWebMercator()) {
            return 2.0037508342789E7d;
        }
        return 9.99999999E8d;
    }

    /**
     * Projects only the top-left corner (xmin, ymax) and the bottom-right corner (xmax, ymin). The
     * new envelope takes its first x and last y from the projected top-left, and its second x and
     * third y from the projected bottom-right.
     */
    public static Envelope transform(CoordinateSystem sourceSR, CoordinateSystem targetSR, Envelope envelope) {
        GeoPoint engPntMin = new GeoPoint(sourceSR, envelope.getXMin(), envelope.getYMax());
        GeoPoint engPntMax = new GeoPoint(sourceSR, envelope.getXMax(), envelope.getYMin());
        GeoPoint engPntMinTarget = new GeoPoint(targetSR, 0.0d, 0.0d);
        GeoPoint stretchLTTarget = new GeoPoint(targetSR, 0.0d, 0.0d);
        projectPoint(engPntMin, engPntMinTarget);
        projectPoint(engPntMax, stretchLTTarget);
        return new Envelope(targetSR, engPntMinTarget.getX(), stretchLTTarget.getX(), stretchLTTarget.getY(), engPntMinTarget.getY());
    }

    /**
     * The cast applies before the integer division, so for longitude 116.4 the 3-degree formula
     * gives (int)114.9/3 = 38 and the 6-degree formula gives 116/6 = 19; adding 1 below makes
     * zones 39 and 20. Any zone type other than ZoneType3 uses the six-degree formula. Systems
     * that are not one of the four datums come back unchanged.
     */
    public static CoordinateSystem getPlaneCoordinaSystem(CoordinateSystem coordinateSystem, double dLongitutde, ZoneType zoneType, boolean bBand) {
        int nZone;
        if (zoneType == ZoneType.ZoneType3) {
            nZone = (int) (dLongitutde - 1.5d) / 3;
        } else {
            nZone = (int) dLongitutde / 6;
        }
        switch (coordinateSystem.getSrid()) {
            case 4214:
                return createProjectBeijing1954(zoneType, nZone + 1, bBand);
            case SRID_WGS84 /*4326*/:
                return createProjectWGS84(zoneType, nZone + 1, bBand);
            case SRID_CGCS2000 /*4490*/:
                return createProjectCGCS2000(zoneType, nZone + 1, bBand);
            case SRID_XIAN80 /*4610*/:
                return createProjectXian1980(zoneType, nZone + 1, bBand);
            default:
                return coordinateSystem;
        }
    }

    /**
     * The description comes from CoordinateSystemHelper, not from getCoordinateSystemName.
     */
    public String getName() {
        return CoordinateSystemHelper.GetCoordDescription(this.srid);
    }

    /**
     * Clamps the extent in place. A value outside the range on either side is replaced by the
     * bound for its own field, so an xMin of 200 becomes −180, not 180. Projected systems other
     * than Web Mercator are left untouched.
     */
    public void limitExtent(Envelope extent) {
        double xMin = extent.getXMin();
        double xMax = extent.getXMax();
        double yMin = extent.getYMin();
        double yMax = extent.getYMax();
        if (isGeographicCoordinateSystem()) {
            double newxMin = xMin < -180.0d || xMin > 180.0d ? -180.0d : xMin;
            double newxMax = xMax < -180.0d || xMax > 180.0d ? 180.0d : xMax;
            double newyMin = yMin < -90.0d || yMin > 90.0d ? -90.0d : yMin;
            double newyMax = yMax < -90.0d || yMax > 90.0d ? 90.0d : yMax;
            extent.setXMin(newxMin);
            extent.setXMax(newxMax);
            extent.setYMin(newyMin);
            extent.setYMax(newyMax);
        } else if (isWebMercator()) {
            double newxMin = xMin < -2.0037508342789E7d || xMin > 2.0037508342789E7d ? -2.0037508342789E7d : xMin;
            double newxMax = xMax < -2.0037508342789E7d || xMax > 2.0037508342789E7d ? 2.0037508342789E7d : xMax;
            double newyMin = yMin < -2.0037508342789E7d || yMin > 2.0037508342789E7d ? -2.0037508342789E7d : yMin;
            double newyMax = yMax < -2.0037508342789E7d || yMax > 2.0037508342789E7d ? 2.0037508342789E7d : yMax;
            extent.setXMin(newxMin);
            extent.setXMax(newxMax);
            extent.setYMin(newyMin);
            extent.setYMax(newyMax);
        }
    }
}
