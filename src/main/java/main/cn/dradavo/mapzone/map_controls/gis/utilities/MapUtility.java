/*
 * Computes the distance in metres along a sphere of radius EARTH_RADIUS between two points given
 * in degrees. It places both points in 3D, measures the straight chord between them and turns that
 * chord into an arc through the law of cosines.
 */
package main.cn.dradavo.mapzone.map_controls.gis.utilities;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;

public class MapUtility {
    private static final double EARTH_RADIUS = 6378137;//赤道半径(单位m)

    /**
     * 计算两点位置的距离，返回两点的距离，单位：米
     *  @param firstLatLong
     * @param secondGeoPoint
     * @return 两点的距离，单位：米
     */
    public static double geoPointDistance(GeoPoint firstLatLong, GeoPoint secondGeoPoint) {
        // X is taken as longitude and Y as latitude.
        return LantitudeLongitudeDist(firstLatLong.getX(), firstLatLong.getY(), secondGeoPoint.getX(), secondGeoPoint.getY());

    }

    private static double LantitudeLongitudeDist(double lon1, double lat1, double lon2, double lat2) {

        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double radLon1 = rad(lon1);
        double radLon2 = rad(lon2);
        // Both branches give the angle from the north pole, which is π/2 minus the signed
        // latitude; for example −30° becomes 120°.
        if (radLat1 < 0) radLat1 = Math.abs(radLat1) + Math.PI/2; // south
        else radLat1 = Math.PI/2 - Math.abs(radLat1);// north
        // Adding a full turn to a negative longitude leaves the sine and cosine used below
        // unchanged.
        if (radLon1 < 0) radLon1 =Math.PI*2-Math.abs(radLon1);// west
        if (radLat2 < 0) radLat2 = Math.abs(radLat2) + Math.PI/2;// south
        else radLat2 = Math.PI/2 - Math.abs(radLat2);// north
        if (radLon2 < 0) radLon2 = Math.PI*2 -Math.abs(radLon2);// west
        double x1 = EARTH_RADIUS * Math.cos(radLon1) * Math.sin(radLat1);
        double y1 = EARTH_RADIUS * Math.sin(radLon1) * Math.sin(radLat1);
        double z1 = EARTH_RADIUS * Math.cos(radLat1);
        double x2 = EARTH_RADIUS * Math.cos(radLon2) * Math.sin(radLat2);
        double y2 = EARTH_RADIUS * Math.sin(radLon2) * Math.sin(radLat2);
        double z2 = EARTH_RADIUS * Math.cos(radLat2);
        double d = Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2)+(z1-z2)*(z1-z2));
        //余弦定理求夹角
        double theta = Math.acos((EARTH_RADIUS*EARTH_RADIUS+EARTH_RADIUS*EARTH_RADIUS-d*d)/(2*EARTH_RADIUS*EARTH_RADIUS));
        // For two equator points 90° apart, d is R√2, the cosine is 0 and theta is π/2, so the
        // result is about 10,018,754 m.
        return theta*EARTH_RADIUS;
    }

    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }
}
