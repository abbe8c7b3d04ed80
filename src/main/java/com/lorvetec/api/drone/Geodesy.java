package com.lorvetec.api.drone;

public class Geodesy {
    public static final double WGS84_A = 6378137.0;
    public static final double WGS84_B = 6356752.314245;
    public static final double WGS84_E = 0.0818191908;
    // WGS84 扁率
    public static final double f = 0.0033528106643315515;

    static class Point3D {
        double x;
        double y;
        double z;

        Point3D(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;

        }
    }

    public static double square(double x) {
        return Math.pow(x, 2);
    }

    public static double D2R(double angle) {
        return angle * Math.PI / 180.0;
    }

    static double R2D(double angle) {
        return angle / Math.PI * 180;
    }

    /**
     * Function to convert Latitude, Longitude and Altitude
     * into ECEF Coordinates (with X, Y & Z axes being fixed wrt Earth)
     * <p>
     * lat: Latitude in degrees.
     * lon: Longitude in degrees.
     * alt: Altitude in meters
     * return: Corresponding ECEF coordinate vector accessed by (.x, .y, .z)
     */
    public static Point3D lla_to_ecef(double lat, double lon, double alt) {
        //Convert all to radians
        lat = D2R(lat);
        lon = D2R(lon);
        double clat = Math.cos(lat);
        double slat = Math.sin(lat);
        double clon = Math.cos(lon);
        double slon = Math.sin(lon);
        double a2 = square(WGS84_A);
        double b2 = square(WGS84_B);
        // N = a²k is the prime-vertical radius. The z term uses b²k, which equals N(1 − e²). At
        // lat 0, lon 0 this gives x = a + alt.
        double k = 1.0 / Math.sqrt(square(clat) * a2 + square(slat) * b2);
        double N = a2 * k;
        double x = (N + alt) * clat * clon;
        double y = (N + alt) * clat * slon;
        double z = (b2 * k + alt) * slat;
        Point3D point3d = new Point3D(x, y, z);
        return point3d;
    }

    /**
     Function to convert ECEF (Earth Centered Earth Fixed) to
     Latitude, Longitude and Altitude.
     <p>
     x: ECEF x-coordinate in meters
     y: ECEF y-coordinate in meters
     z: ECEF z-coordinate in meters
     return: 地平坐标系统 Vector accessed by (.x, .y, .z) as Latitude, Longitude and Altitude in (degrees, degrees, meters).
     */
    public static Point3D ecef_to_lla(double x, double y, double z)
    {
        // b = sqrt(a^2 * (1 - e^2))
        double b = Math.sqrt(4.040829998494517E13);
        double b2 = b * b;
        double a2 = WGS84_A * WGS84_A;
        double ep = Math.sqrt((a2 - b2) / b2);
        double r = Math.hypot(x, y);

        // Latitude and height (north +)
        double theta = Math.atan2(z * WGS84_A, b * r);

        // Longitude (east +)
        double longitude = Math.atan2(y, x);

        // 42697.67266269557 = e^2 * a
        double latitude = Math.atan2(z + ep * ep * b * Math.pow(Math.sin(theta), 3),
                r - Math.pow(Math.cos(theta), 3) * 42697.67266269557);

        // Compute height above ellipsoid, 0.006694379983166804 = e^2
        double N = WGS84_A / Math.sqrt(1.0 - Math.sin(latitude) * 0.006694379983166804 * Math.sin(latitude));
        double alt = r / Math.cos(latitude) - N;

        // Fields come out as latitude, longitude, altitude. That is the reverse of the (lon, lat)
        // order FireLocation uses for Point2D.
        Point3D point3d = new Point3D(R2D(latitude), R2D(longitude), alt);
        return point3d;

    }

}
