/*
 * Finds where a tower camera's line of sight meets terrain read from a DEM raster. Compute steps
 * along the pan bearing 5 m at a time, turns each distance into a lon/lat with a flat per-degree
 * approximation, reads ground height there from the DEM and compares it with the line's height.
 * When no sample within 20 km is close enough, it widens the tolerance by 1 m and searches again.
 * GetAltByDEM reprojects WGS84 points into the raster's reference when they differ and maps them
 * to a pixel through the inverse geotransform.
 */
package com.lorvetec.api.drone;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;
import org.gdal.osr.CoordinateTransformation;
import org.gdal.osr.SpatialReference;
import org.gdal.osr.osr;

public class FireLocation {
    private String sDEMFile;
    private double dLat;
    private double dLon;
    private double dAlt;
    private double dTowerHeight;
    private double dPan;
    private double dTilt;

    /**
     * Arguments arrive lon before lat; angles are in degrees, and since
     * Compute_ViewPoint_Horizontal_2 puts sin(pan) on longitude and cos(pan) on latitude, pan 0
     * faces north and 90 faces east.
     */
    public FireLocation(String path, double lon, double lat, double alt, double height, double pan, double tilt) {
        this.sDEMFile = path;
        this.dLon = lon;
        this.dLat = lat;
        this.dAlt = alt;
        this.dTowerHeight = height;
        this.dPan = pan;
        this.dTilt = tilt;
    }

    // 计算视线与地形的交点（焦点坐标），找不到时逐步放宽精度
    public Point2D Compute() {
        Point2D point = new Point2D(0, 0);
        // Horizontal distance at which a downward sight line from tower height reaches the base
        // level. For example, 30 m at 30° gives 30 / tan 30° = 51.96 m. A tilt of 0 would make this
        // infinite, so it is held to the 20 km search limit.
        double dDistanceY = dTowerHeight / Math.tan(Geodesy.D2R(Math.abs(dTilt)));
        if (Double.isInfinite(dDistanceY))
            dDistanceY = 20 * 1000;
        // Line start height is DEM ground under the tower plus tower height, so it compares in
        // absolute elevations like the DEM values.
        double dH = GetAltByDEM(new Point2D(dLon, dLat)) + dTowerHeight;
        // Positive tilt takes the upward search; zero or negative takes the downward one.
        if (dTilt > 0) {
            double dDistance = 0;
            double dPrecision = 1;
            double dZ = 0;
            // Samples run from 5 m to 20 000 m, 4000 in all; the first within dPrecision ends the
            // search, otherwise the sweep restarts from 0 with 1 m more tolerance.
            while (true) {
                if (dDistance < 20 * 1000) {
                    dDistance += 5;
                    point = Compute_ViewPoint_Horizontal_2(dDistance);
                    dZ = dH + dDistance * Math.tan(Geodesy.D2R(dTilt));
                    if (Math.abs(dZ - GetAltByDEM(point)) < dPrecision)
                        break;
                } else {
                    dDistance = 0;
                    dPrecision += 1;
                }
            }
            return point;
        } else {
            double dPrecision = 1;
            int iFlag = 0;
            double dD = 0;
            do {
                // The downward tilt is taken as a positive angle for every pass. The field keeps
                // its sign.
                double dTiltDown = -dTilt;
                iFlag = 0;
                dD = 0;
                List<Point2D> arrPoint2D = new ArrayList<Point2D>();
                for (; dD < dDistanceY; ) {
                    dD += 5;
                    // Walks from the base-level crossing back toward the tower: with dDistanceY
                    // 51.96, dD runs 5 to 55, so sample distances go 46.96 down to −3.04.
                    point = Compute_ViewPoint_Horizontal_2(dDistanceY - dD);
                    double dZ = dH + dD * Math.tan(Geodesy.D2R(dTiltDown));
                    if (Math.abs(dZ - GetAltByDEM(point)) < dPrecision) {
                        arrPoint2D.add(point);
                        iFlag = 1;
                    }
                }
                // Returns the last match added, the one sampled nearest the tower.
                if (iFlag == 1)
                    return arrPoint2D.get(arrPoint2D.size() - 1);
                else {
                    dD = 0;
                    // Continues beyond dDistanceY to 20 km total with the height falling by the
                    // same slope and returns the first match; a clamped 20 km dDistanceY leaves
                    // this pass with no samples.
                    while (dD < 20 * 1000 - dDistanceY) {
                        dD += 5;
                        point = Compute_ViewPoint_Horizontal_2(dDistanceY + dD);
                        double dZ = dH - dD * Math.tan(Geodesy.D2R(dTiltDown));
                        if (Math.abs(dZ - GetAltByDEM(point)) < dPrecision) {
                            iFlag = 1;
                            break;
                        }
                    }
                    if (iFlag == 1)
                        return point;
                }
                // Neither pass matched, so both rerun with a 1 m wider tolerance; the method
                // returns only from inside the loop.
                dPrecision += 1;
            } while (true);
        }
    }

    /**
     * @param dDistance - 焦点到视点在理论上的水平距离
     * @return 假设焦点的海拔高度就是视点的海拔高度，得到左右扩展不太大的焦点区域。
     */
    Point2D Compute_ViewPoint_Horizontal_1(double dDistance) {
        // Solves the geodesic direct problem on the WGS84 ellipsoid in Vincenty's series form,
        // using pan as starting azimuth; it is the slower ellipsoidal counterpart of
        // Compute_ViewPoint_Horizontal_2.
        double alpha1 = Geodesy.D2R(dPan);
        double sinAlpha1 = Math.sin(alpha1);
        double cosAlpha1 = Math.cos(alpha1);

        double tanU = (1 - Geodesy.f) * Math.tan(Geodesy.D2R(dLat));
        double cosU1 = 1 / Math.sqrt(1 + tanU * tanU);
        double sinU1 = cosU1 * tanU;

        double sigma1 = Math.atan2(tanU, cosAlpha1);
        double sinAlpha = cosU1 * sinAlpha1;
        double sin2Alpha = sinAlpha * sinAlpha;

        double cos2Alpha = 1 - sin2Alpha;
        double u2 = (Geodesy.square(Geodesy.WGS84_A) - Geodesy.square(Geodesy.WGS84_B)) * cos2Alpha / Geodesy.square(Geodesy.WGS84_B);
        double A = u2 / 16384 * (((320 - 175 * u2) * u2 - 768) * u2 + 4096) + 1;
        double B = u2 / 1024 * (u2 * ((74 - 47 * u2) * u2 - 128) + 256);
        // 赋初值
        double dm = dDistance / (A * Geodesy.WGS84_B);
        double sigma = dm;
        double cos2SigmaM = 0.0;
        // Starting at 2π, far from the small arc of a short distance, keeps the convergence test
        // from ending the loop before the first correction.
        double sigmaLast = 6.283185307179586;
        double sinSigma = 0.0;
        double cosSigma = 0.0;
        while (Math.abs(sigma - sigmaLast) > 1e-12) {
            sigmaLast = sigma;
            cos2SigmaM = Math.cos(2 * sigma1 + sigma);
            sinSigma = Math.sin(sigma);
            cosSigma = Math.cos(sigma);
            double m = B * sinSigma * (cos2SigmaM + B / 4 * ((2 * cos2SigmaM * cos2SigmaM - 1) * cosSigma - B / 6 * cos2SigmaM * (4 * sinSigma * sinSigma - 3) * (4 * cos2SigmaM * cos2SigmaM - 3)));
            sigma = dm + m;
        }

        double y1 = sinU1 * sinSigma - cosU1 * cosSigma * cosAlpha1;
        double x1 = sinU1 * cosSigma + cosU1 * sinSigma * cosAlpha1;

        double phi2 = Math.atan2(x1, Math.sqrt(sin2Alpha + y1 * y1) * (1 - Geodesy.f));
        double lambda = Math.atan2(sinSigma * sinAlpha1, cosU1 * cosSigma - sinU1 * sinSigma * cosAlpha1);  // alpha-azimuth
        double C = Geodesy.f / 16 * cos2Alpha * ((4 - cos2Alpha * 3) * Geodesy.f + 4);
        // 终点方位角，结果未使用
        Math.atan2(sinAlpha, -y1);

        double lon = dLon + Geodesy.R2D(lambda - (1 - C) * Geodesy.f * sinAlpha * (sigma + sinSigma * C * (cos2SigmaM + C * cosSigma * (2 * cos2SigmaM * cos2SigmaM - 1))));
        double lat = Geodesy.R2D(phi2);

        return new Point2D(lon, lat);
    }

    /**
     * @param dDistance - 焦点到视点在理论上的水平距离
     * @return 按每度约111公里近似求焦点坐标，计算用时短。
     */
    Point2D Compute_ViewPoint_Horizontal_2(double dDistance) {
        // E.g. pan 90, lat 0, 111 000 m gives +1° longitude and a latitude change near zero; at
        // lat 60 the same distance gives +2°, as the divisor shrinks with cos(lat).
        double lon = dDistance * Math.sin(dPan * Math.PI / 180) / (111 * 1000 * Math.cos(dLat * Math.PI / 180));
        double lat = dDistance * Math.cos(dPan * Math.PI / 180) / (111 * 1000);
        lon += dLon;
        lat += dLat;
        Point2D point = new Point2D(lon, lat);
        return point;
    }

    /**
     * @param point    - 地面上任一点，是WGS坐标
     * @return 从数字高程模型中，得到地面点高程
     */
    double GetAltByDEM(Point2D point) {
        double alt = 0;
        // Every call registers drivers, opens the DEM and releases it, so one 4000-sample sweep
        // opens the file 4000 times.
        gdal.AllRegister();
        gdal.SetConfigOption("GDAL_FILENAME_IS_UTF8", "NO");
        Dataset ds = gdal.Open(sDEMFile, gdalconstConstants.GA_ReadOnly);
        double[] geotrans = ds.GetGeoTransform();
        String projection = ds.GetProjectionRef();
        SpatialReference sr4322 = new SpatialReference();
        SpatialReference sr = new SpatialReference();
        sr4322.ImportFromWkt("GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\",SPHEROID[\"WGS 84\",6378137,298.257223563,AUTHORITY[\"EPSG\",\"7030\"]],AUTHORITY[\"EPSG\",\"6326\"]],PRIMEM[\"Greenwich\",0,AUTHORITY[\"EPSG\",\"8901\"]],UNIT[\"degree\",0.0174532925199433,AUTHORITY[\"EPSG\",\"9122\"]],AUTHORITY[\"EPSG\",\"4326\"]]");
        sr.ImportFromWkt(projection);
        // IsSame returns 1 for a matching reference, so any other result sends the point through a
        // WGS84-to-DEM transformation first.
        if (sr4322.IsSame(sr) != 1) {
            // 如果数字高程模型的坐标不是WGS84坐标系统，那么要将坐标点转换到数字高程模型的坐标系统里
            CoordinateTransformation ct = osr.CreateCoordinateTransformation(sr4322, sr);
            double[] pointIn = {point.x, point.y, 0};
            double[] pointOut = ct.TransformPoint(pointIn[0], pointIn[1], pointIn[2]);
            // Uses a new Point2D, so the caller's point keeps its WGS84 coordinates.
            point = new Point2D(pointOut[0], pointOut[1]);
        }
        Point pointRC = Projection2ImageRowCol(geotrans, point.x, point.y);
        Band band = ds.GetRasterBand(1);
        float[] pImage = new float[2];
        // Reads a 1×1 window at column x, row y of band 1, so pImage[0] holds the elevation.
        band.ReadRaster(pointRC.x, pointRC.y, 1, 1, pImage);
        alt = pImage[0];
        band.delete();
        ds.delete();
        return alt;
    }

    /**
     * 根据坐标变换参数，平面坐标转换为行列号
     */
    Point Projection2ImageRowCol(double[] GeoTransform, double dProjectionX, double dProjectionY) {
        // Solves X = GT0 + col·GT1 + row·GT2, Y = GT3 + col·GT4 + row·GT5 for col and row by
        // Cramer's rule, returning col as x and row as y.
        int x = 0;
        int y = 0;
        // 通过向前转换矩阵的逆转换，从投影坐标到图像行和列
        double det = GeoTransform[1] * GeoTransform[5] - GeoTransform[2] * GeoTransform[4];
        // Math.floor gives the index of the cell that contains the point, for negative results too.
        x = (int) Math.floor((GeoTransform[5] * (dProjectionX - GeoTransform[0]) - GeoTransform[2] * (dProjectionY - GeoTransform[3])) / det);
        // E.g. GT {100, 10, 0, 500, 0, −10} and point (125, 480): det is −100, col =
        // floor(−250/−100) = 2, row = floor(−200/−100) = 2.
        y = (int) Math.floor((GeoTransform[1] * (dProjectionY - GeoTransform[3]) - GeoTransform[4] * (dProjectionX - GeoTransform[0])) / det);
        return new Point(x, y);
    }

    // 读取GDAL投影转换参数的系数abcdef，dX,dY为投影坐标,iCol,iRow对应列和行；不做换算
    void ImageRowCol2Projection(double[] GeoTransform, int iCol, int iRow, double dX, double dY) {
        double a = GeoTransform[0];
        double b = GeoTransform[1];
        double c = GeoTransform[2];
        double d = GeoTransform[3];
        double e = GeoTransform[4];
        double f = GeoTransform[5];
    }


}
